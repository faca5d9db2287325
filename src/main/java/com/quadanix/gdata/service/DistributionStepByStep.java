/*
 * Carries out each step of the distribution flow as HTTP calls against one logistics API host:
 * generating second- and first-level tasks, looking up today's vehicles and drivers, dispatching
 * them to a task, loading boxes and reporting arrival at the distribution center. Each call builds
 * a fresh distributor or driver header, so every request is preceded by a token login. A step
 * counts as successful when the response has a resCode of "200"; most steps only log a failure,
 * and getCenter returns its outcome as a message.
 */
package com.quadanix.gdata.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quadanix.gdata.config.RequestHeaders;
import com.quadanix.gdata.entity.VehicleInformation;
import com.quadanix.gdata.util.HostUtils;
import com.quadanix.gdata.util.HttpClient;
import com.quadanix.gdata.util.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分销端每一步骤的实现
 */
public class DistributionStepByStep {
    private static Logger LOG = LoggerFactory.getLogger(DistributionStepByStep.class);
    private static HostUtils hostUtils = new HostUtils();
    private static HttpClient hs = new HttpClient();
    /**
     * Static and shared by all instances; the host is resolved once when the class loads.
     */
    private static String logisticsApiHost = hostUtils.getURL("qa-logistics-api");
    private static ResponseUtil rsp = new ResponseUtil();

    /**
     * 生成二级任务
     *
     * @param subTaskId
     */
    public void generateSecondaryTask(int subTaskId) {
        // The sub-task id travels as a query parameter, and the POST carries no body.
        String url = logisticsApiHost + "/boss/v1.0/distribution/secondTask/addLogisticsTaskSecond?taskIds=" + subTaskId + "";
        String responseParams = hs.post(url, RequestHeaders.distributionHeader());
        LOG.info(responseParams);
        if (ResponseUtil.getOneKeyValue(responseParams, "resCode").equals("200")) {
            LOG.info("============生成二级任务成功================");
        } else {
            // A failure is only logged, so the caller goes on to its next step regardless.
            LOG.info("生成二级任务失败：{}", rsp.getOneKeyValue(responseParams, "msg"));
        }
    }

    /**
     * Id：车辆id    boxNum：车辆可装箱数      Name：车辆名称
     */
    public Set<VehicleInformation> getVehicleList() {

        String url = logisticsApiHost + "/boss/v1.0/distribution/car/search";
        // 每次请求时取当天日期，服务跑过午夜也按请求当天查询
        String data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String params = "{\"dateStr\":\"" + data + "\"}";
        String content = hs.post(url, RequestHeaders.distributionHeader(), params);
        JSONObject jsonContent = JSONObject.parseObject(content);
        LOG.info(content);
        // Expects the vehicles under data.items; boxNum, id and name are read from each item, and
        // boxNum and id are parsed as ints.
        JSONArray arr = jsonContent.getJSONObject("data").getJSONArray("items");
        // A TreeSet orders and deduplicates by VehicleInformation's comparison, which decides
        // which vehicle iterator().next() yields in schedulingDriversVehicles.
        Set<VehicleInformation> set = new TreeSet<>();
        for (int i = 0; i < arr.size(); i++) {
            set.add(new VehicleInformation(Integer.parseInt(arr.getJSONObject(i).get("boxNum").toString()), Integer.parseInt(arr.getJSONObject(i).get("id").toString()),
                    arr.getJSONObject(i).get("name").toString()));
        }
        LOG.info("获取车辆信息：{}", set.toString());
        return set;
    }

    /**
     * 获取司机信息,JSON数组，取第一个司机信息
     */
    public JSONArray getDriverInformation() {
        String url = logisticsApiHost + "/boss/v1.0/distribution/member/search";
        // 每次请求时取当天日期，服务跑过午夜也按请求当天查询
        String data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String params = "{\"dateStr\":\"" + data + "\"}";
        String content = hs.post(url, RequestHeaders.distributionHeader(), params);
        LOG.info(content);
        JSONObject jsonContent = JSONObject.parseObject(content);
        // Returned unfiltered; callers take element 0 as the driver to use.
        JSONArray jsonArray = jsonContent.getJSONObject("data").getJSONArray("items");
        LOG.info("获取司机信息：{}", jsonArray.toString());
        return jsonArray;
    }

    /**
     * 调度司机和车辆,type 1代表二级任务，2代表一级任务
     */
    public void schedulingDriversVehicles(int taskId, int taskType) {
        // Fetched once here, so driverName and driverId below come from the same response.
        JSONArray jsonArray = getDriverInformation();
        String url = "";
        // Any taskType other than 1 goes to the first-level task dispatcher endpoint.
        if (taskType == 1) {
            url = logisticsApiHost + "/boss/v1.0/distribution/secondTask/saveDispatcher";

        } else {
            url = logisticsApiHost + "/boss/v1.0/distribution/firstTask/saveDispatcher";
        }
        Map<String, Object> params = new HashMap<>();

        // Each getVehicleList call sends its own search, so carId and carName come from two
        // separate responses and two token logins.
        params.put("carId", getVehicleList().iterator().next().getId());
        params.put("carName", getVehicleList().iterator().next().getName());
        params.put("driverName", jsonArray.getJSONObject(0).get("fullName"));
        params.put("driverId", jsonArray.getJSONObject(0).get("id"));
        params.put("taskId", taskId);
        // Sends the map as a JSON body; dispatch receives the fields carId, carName, driverName,
        // driverId and taskId.
        String content = hs.postJsonObject(url, RequestHeaders.distributionHeader(), params);
        if (ResponseUtil.getOneKeyValue(content, "resCode").equals("200")) {
            LOG.info("==============调度司机和车辆成功：{}，taskId:{}============", content, taskId);
            LOG.info("=========车辆名称：{}，车辆id：{}；司机：{}，司机电话：{}",params.get("carName"), params.get("carId"), params.get("driverName"), jsonArray.getJSONObject(0).get("mobile"));
        } else {
            LOG.info("==============调度司机和车辆失败，失败原因,{}==============", ResponseUtil.getOneKeyValue(content, "msg"));
        }
    }

    /**
     * 生成一级任务
     *
     * @param taskSecondId
     */
    public void buildLevelTasks(int taskSecondId) {
        String url = logisticsApiHost + "/boss/v1.0/distribution/firstTask/addLogisticsTaskFirst?taskIds=" + taskSecondId + "";
        String content = hs.post(url, RequestHeaders.distributionHeader());
        if (ResponseUtil.getOneKeyValue(content, "resCode").equals("200")) {
            LOG.info("==========生成一级任务成功================");
        } else {
            LOG.info("==========生成一级任务失败================");
        }
    }

    /**
     * 获取详情，装箱
     */
    public void getLevelTaskDetails(String mobile,int mainOrderId,int driverId) {
        //获取详情
        String url = logisticsApiHost + "/driver/v1.0/mainOrder/get?mainOrderId=" + mainOrderId + "";
        String content = hs.post(url, RequestHeaders.driverSideHeader(mobile));
        LOG.info(content);
        // Collects the id of each entry under itemList; each box is loaded in its own request
        // below.
        Set set = rsp.getValues(content,"itemList","id");
        //装箱
        String url1 = logisticsApiHost + "/driver/v1.0/mainOrder/updateStatusYzc";
        Map<String, Object> params = new HashMap<>();
        params.put("driverId", driverId);
        params.put("driverUuid", String.valueOf(driverId));
        // Every box is reported with a real box count of 1.
        params.put("realBoxCount", "1");
        for (Object ids : set) {
            params.put("id", ids);
            // A new driver header, and so a new driver login, is built for every box.
            String resParams = hs.postJsonObject(url1, RequestHeaders.driverSideHeader(mobile), params);
            if (rsp.getOneKeyValue(resParams, "resCode").equals("200")) {
                LOG.info("============装箱成功================");
            } else {
                LOG.info("=========装箱失败，失败原因：{},箱子id：{}==========", rsp.getOneKeyValue(resParams, "msg"), ids);
            }
            // Clears the id so that, once the loop ends, the shared map holds only the driver
            // fields.
            params.remove("id");
        }
        LOG.info(set.toString());
    }

    /**
     * 集散地
     */
    public String getCenter(String mobile,int mainOrderId,int driverId) {
        //到达集散地
        String url = logisticsApiHost + "/driver/v1.0/mainOrder/updateStatusYsd";
        Map<String, Object> params = new HashMap<>();
        params.put("driverId", driverId);
        params.put("driverUuid", String.valueOf(driverId));
        // Arrival is reported for the whole main order, unlike loading, which goes box by box.
        params.put("orderId", mainOrderId);
        String content = hs.postJsonObject(url, RequestHeaders.driverSideHeader(mobile), params);
        if (rsp.getOneKeyValue(content, "resCode").equals("200")) {
            LOG.info("===========成功到达集散地：{}==============", content);
            // The message string, not an exception, carries success or failure back to the service
            // and controller.
            return "===========成功到达集散地==============";
        } else {
            LOG.info("到达集散地失败：" + rsp.getOneKeyValue(content, "msg") + "");
            return "到达集散地失败：" + rsp.getOneKeyValue(content, "msg") + "";
        }
    }
}
