/*
 * Runs the whole distribution flow end to end, mixing database lookups from
 * QueryDistributionInformation with API steps from DistributionStepByStep. Each lookup needs the
 * step before it to have written its data, so the order is fixed: generate the second-level task,
 * read its id, dispatch, generate the first-level task, read its id, dispatch, read the main
 * order, load boxes and report arrival. API failures are only logged, so a failed step can show up
 * later as a NumberFormatException when the next lookup returns "".
 */
package com.quadanix.gdata.service;

import com.quadanix.gdata.config.QueryDistributionInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 构造测试数据
 */
@Service
public class ExecuteTaskService {
    private static Logger LOG = LoggerFactory.getLogger(ExecuteTaskService.class);
    /**
     * One DistributionStepByStep per service bean; it reads the date on each search.
     */
    DistributionStepByStep distributionStepByStep = new DistributionStepByStep();

    /**
     * 输入生产计划id构造配送完成数据
     * @param plan_id
     */
    public String DistributionLevelTasks(int plan_id) {
        //根据生产计划id查询子任务id
        int subTaskId = Integer.valueOf(QueryDistributionInformation.getSubtasksId(plan_id));
        //生成二级任务
        distributionStepByStep.generateSecondaryTask(subTaskId);
        //根据子任务ID查询二级任务id
        int taskSecondId = Integer.valueOf(QueryDistributionInformation.getSecondTaskId(subTaskId));
        LOG.info("=================获取二级任务任务id：{}===============", taskSecondId);
        //获取司机信息,去JSON数组中的第一个司机
        String secondMobile = distributionStepByStep.getDriverInformation().getJSONObject(0).get("mobile").toString();
        // The mobile and the id come from two separate driver searches, each with its own token
        // login; both take the first element of the list.
        int secondId = Integer.valueOf(distributionStepByStep.getDriverInformation().getJSONObject(0).get("id").toString());
        LOG.info("================二级任务司机电话：{}==================", secondMobile);
        //调度司机和车辆
        distributionStepByStep.schedulingDriversVehicles(taskSecondId, 1);
        //生成一级任务
        distributionStepByStep.buildLevelTasks(taskSecondId);
        //获取司机信息
        String levelMobile = distributionStepByStep.getDriverInformation().getJSONObject(0).get("mobile").toString();
        // levelMobile and levelId pick the driver whose token and id are used for loading and
        // arrival below, so they must describe the same person, yet each reads element 0 of a
        // separate search.
        int levelId = Integer.valueOf(distributionStepByStep.getDriverInformation().getJSONObject(0).get("id").toString());
        //根据二级任务id查询一级任务id
        int levelTaskId = Integer.valueOf(QueryDistributionInformation.getLevelTaskId(taskSecondId));
        //调度司机和车辆
        distributionStepByStep.schedulingDriversVehicles(levelTaskId, 2);
        //根据一级任务id,获取主订单id
        int mainOrderId = Integer.valueOf(QueryDistributionInformation.getMainOrderId(levelTaskId));
        //获取详情，装箱
        distributionStepByStep.getLevelTaskDetails(levelMobile, mainOrderId, levelId);
        //到达集散地
        return distributionStepByStep.getCenter(levelMobile,mainOrderId,levelId);
    }
    /**
     * Runs the same sequence as DistributionLevelTasks, but starts from a known sub-task id
     * instead of deriving it from a production plan.
     */
    public String constructDistributionComplete(int subTaskId){
        //生成二级任务
        distributionStepByStep.generateSecondaryTask(subTaskId);
        //根据子任务ID查询二级任务id
        int taskSecondId = Integer.valueOf(QueryDistributionInformation.getSecondTaskId(subTaskId));
        LOG.info("=================获取二级任务任务id：{}===============", taskSecondId);
        //获取司机信息,去JSON数组中的第一个司机
        String secondMobile = distributionStepByStep.getDriverInformation().getJSONObject(0).get("mobile").toString();
        int secondId = Integer.valueOf(distributionStepByStep.getDriverInformation().getJSONObject(0).get("id").toString());
        LOG.info("================二级任务司机电话：{}==================", secondMobile);
        //调度司机和车辆
        distributionStepByStep.schedulingDriversVehicles(taskSecondId, 1);
        //生成一级任务
        distributionStepByStep.buildLevelTasks(taskSecondId);
        //获取司机信息
        String levelMobile = distributionStepByStep.getDriverInformation().getJSONObject(0).get("mobile").toString();
        // These driver details come from a fresh search made after the first-level task is built,
        // not reused from the second-level ones.
        int levelId = Integer.valueOf(distributionStepByStep.getDriverInformation().getJSONObject(0).get("id").toString());
        //根据二级任务id查询一级任务id
        int levelTaskId = Integer.valueOf(QueryDistributionInformation.getLevelTaskId(taskSecondId));
        //调度司机和车辆
        distributionStepByStep.schedulingDriversVehicles(levelTaskId, 2);
        //根据一级任务id,获取主订单id
        int mainOrderId = Integer.valueOf(QueryDistributionInformation.getMainOrderId(levelTaskId));
        //获取详情，装箱
        distributionStepByStep.getLevelTaskDetails(levelMobile, mainOrderId, levelId);
        //到达集散地
        return distributionStepByStep.getCenter(levelMobile,mainOrderId,levelId);
    }
}
