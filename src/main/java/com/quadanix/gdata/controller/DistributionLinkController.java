/*
 * Exposes two POST endpoints that build completed-delivery test data, one starting from a
 * production plan id and one from a sub-task id, and wraps the service's result string in a
 * success response.
 */
package com.quadanix.gdata.controller;

import com.quadanix.gdata.common.ResponseResult;
import com.quadanix.gdata.service.ExecuteTaskService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(value = "gdata",tags ="构造测试数据",description = "构造测试数据")
public class DistributionLinkController {
    @Autowired
    private ExecuteTaskService executeTaskService;

    @PostMapping("/completeDelivery")
    @ApiOperation(value = "输入生产计划id构造配送完成数据")
    @ApiResponses({
            @ApiResponse(code = 200, message = "成功！"),
            @ApiResponse(code = 401, message = "未授权"),
            @ApiResponse(code = 404, message = "请求路径不存在"),
            @ApiResponse(code = 5000, message = "保存失败"),
            @ApiResponse(code = 500, message = "服务器内部错误"),

    })
    public ResponseResult deliveryComplete(@RequestParam int plan_id) {
        // The service's final message is returned as data under a success code, whether reaching
        // the distribution center succeeded or failed; exceptions from the lookups propagate out
        // of this method.
        return ResponseResult.successWithData(executeTaskService.DistributionLevelTasks(plan_id));
    }


    @PostMapping("/constructDistributionComplete")
    @ApiOperation(value = "输入子任务id构造配送完成数据")
    @ApiResponses({
            @ApiResponse(code = 200, message = "成功！"),
            @ApiResponse(code = 401, message = "未授权"),
            @ApiResponse(code = 404, message = "请求路径不存在"),
            @ApiResponse(code = 5000, message = "保存失败"),
            @ApiResponse(code = 500, message = "服务器内部错误"),

    })
    public ResponseResult constructDistributionComplete(@RequestParam int sub_task_id){
        // Skips the plan-to-sub-task database lookup, so the given id goes straight to
        // second-level task generation.
        return ResponseResult.successWithData(executeTaskService.constructDistributionComplete(sub_task_id));
    }
}
