/*
 * End-to-end tests of the two distribution job endpoints. The class starts a LogisticsApiStub HTTP
 * server and seeds production and logistics rows through JDBC once. The tests then post to the
 * running Spring Boot app, or call DistributionStepByStep directly, and read the resulting task
 * chain back with QueryDistributionInformation. Plan 900 is dated today and plan 901 yesterday,
 * and each test works on its own sub task.
 */
package com.quadanix.gdata;

import com.alibaba.fastjson.JSONObject;
import com.quadanix.gdata.config.QueryDistributionInformation;
import com.quadanix.gdata.service.DistributionStepByStep;
import com.quadanix.gdata.util.JDBCUtils;
import com.sun.net.httpserver.HttpServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import stubs.LogisticsApiStub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 两个构造任务经 controller 跑通；物流接口由 stubs/ 里的替身代替，数据写进本机 MariaDB（需先加载 schema.sql）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DistributionJobsTest {
    private static HttpServer stub;

    @Autowired
    private TestRestTemplate rest;

    @BeforeAll
    static void startStubAndInsertTodaysRows() throws Exception {
        // The server listens on the qa-logistics-api address from hosts.properties and must be up
        // before any request reaches the app.
        stub = LogisticsApiStub.start();
        // 生产计划 900 今天生产，901 昨天生产；站点 T-A 两条明细，T-B、T-C、T-D 各一条
        sql("REPLACE INTO production_db.prd_plan (prd_plan_id, production_time) VALUES (?, CURRENT_DATE()), (?, CURRENT_DATE() - INTERVAL 1 DAY)", 900, 901);
        sql("REPLACE INTO production_db.prd_station_sku (plan_id, prd_plan_id, station_sn) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                9001, 900, "T-A", 9002, 900, "T-A", 9003, 900, "T-B", 9004, 900, "T-C", 9005, 900, "T-D", 9011, 901, "T-A");
        // Every sub task starts with a NULL task_second_id, which the stub's addTaskSecond
        // requires before it will create a second-level task.
        sql("REPLACE INTO logistics_center_db.logistics_plan (id, prd_plan_id, station_sn, task_second_id) VALUES (?, ?, ?, NULL), (?, ?, ?, NULL), (?, ?, ?, NULL), (?, ?, ?, NULL), (?, ?, ?, NULL)",
                9101, 900, "T-A", 9102, 900, "T-B", 9103, 900, "T-C", 9104, 900, "T-D", 9111, 901, "T-A");
    }

    @AfterAll
    static void stopStub() {
        stub.stop(0);
    }

    @Test
    void completeDeliveryBoxesBothItemsAndArrives() {
        // Item 9001 belongs to station T-A of plan 900, whose sub task is 9101. That sub task
        // covers both T-A items, 9001 and 9002.
        assertJobArrives("/completeDelivery?plan_id=9001", 9101);
    }

    @Test
    void constructDistributionCompleteArrivesFromSubTask() {
        assertJobArrives("/constructDistributionComplete?sub_task_id=9102", 9102);
    }

    @Test
    void constructDistributionCompleteSearchesOnTheDayOfTheRequest() {
        // 换到日期与启动时不同的时区，相当于服务跑过了午夜才收到请求
        TimeZone startup = TimeZone.getDefault();
        // UTC+14 and UTC-12 are 26 hours apart, so their dates always differ. If UTC+14 shares
        // today's date, UTC-12 cannot, so the chosen zone always gives a date different from the
        // startup zone.
        boolean aheadIsSameDay = LocalDate.now(ZoneOffset.ofHours(14)).equals(LocalDate.now());
        // The default zone is JVM-wide, so the app that SpringBootTest runs in this JVM also sees
        // the shifted date.
        TimeZone.setDefault(TimeZone.getTimeZone(aheadIsSameDay ? ZoneOffset.ofHours(-12) : ZoneOffset.ofHours(14)));
        try {
            assertJobArrives("/constructDistributionComplete?sub_task_id=9104", 9104);
        } finally {
            // Restores the startup zone so later tests see the original date again.
            TimeZone.setDefault(startup);
        }
    }

    @Test
    void completeDeliveryFailsForPlanNotProducedToday() {
        // Item 9011 belongs to plan 901, produced yesterday, so a 5xx is expected and sub task
        // 9111 must still have no second-level task.
        ResponseEntity<String> response = rest.postForEntity("/completeDelivery?plan_id=9011", null, String.class);
        assertTrue(response.getStatusCode().is5xxServerError());
        assertNull(QueryDistributionInformation.getSecondTaskId(9111));
    }

    @Test
    void getCenterAnswersRefusalWhileItemUnboxed() {
        // Sub task 9103 covers station T-C, whose only item is 9004. The answer is therefore
        // expected to start with the arrival-failure prefix and name 9004.
        DistributionStepByStep steps = new DistributionStepByStep();
        steps.generateSecondaryTask(9103);
        int taskSecondId = Integer.parseInt(QueryDistributionInformation.getSecondTaskId(9103));
        steps.schedulingDriversVehicles(taskSecondId, 1);
        steps.buildLevelTasks(taskSecondId);
        int taskOneId = Integer.parseInt(QueryDistributionInformation.getLevelTaskId(taskSecondId));
        steps.schedulingDriversVehicles(taskOneId, 2);
        int mainOrderId = Integer.parseInt(QueryDistributionInformation.getMainOrderId(taskOneId));
        JSONObject driver = steps.getDriverInformation().getJSONObject(0);
        String answer = steps.getCenter(driver.getString("mobile"), mainOrderId, driver.getIntValue("id"));
        assertTrue(answer.startsWith("到达集散地失败：") && answer.contains("9004"), answer);
    }

    /**
     * 接口答复成功到达集散地，并且物流接口写下了二级任务、一级任务和主订单
     */
    private void assertJobArrives(String url, int subTaskId) {
        JSONObject answer = JSONObject.parseObject(rest.postForObject(url, null, String.class));
        assertEquals(0, answer.getIntValue("code"));
        assertEquals("===========成功到达集散地==============", answer.getString("data"));
        // Follows the chain from sub task to second-level task, first-level task and main order.
        // parseInt on a missing link throws, which fails the test.
        int taskSecondId = Integer.parseInt(QueryDistributionInformation.getSecondTaskId(subTaskId));
        int taskOneId = Integer.parseInt(QueryDistributionInformation.getLevelTaskId(taskSecondId));
        assertFalse(QueryDistributionInformation.getMainOrderId(taskOneId).isEmpty());
    }

    /**
     * Runs one parameterised write, binding the params by position starting at index 1.
     */
    private static void sql(String sql, Object... params) throws SQLException {
        try (Connection conn = JDBCUtils.getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                pstmt.setObject(i + 1, params[i]);
            }
            pstmt.executeUpdate();
        }
    }
}
