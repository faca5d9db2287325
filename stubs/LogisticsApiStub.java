/*
 * 替身（stand-in）：代替 QA 环境的物流接口 qa-logistics-api，那台服务器在这里连不上。
 * 只实现本项目调用的接口，任务和主订单写进同一个 MariaDB；验证码、token、调度、装箱、到达只记在内存里。
 * 监听 hosts.properties 里 qa-logistics-api 指向的地址；车辆和司机来自 stubs/logistics-stub-data.json。
 * 手动启动（在项目根目录）：mvn test-compile exec:java
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quadanix.gdata.util.HostUtils;
import com.quadanix.gdata.util.JDBCUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogisticsApiStub {
    private static Logger LOG = LoggerFactory.getLogger(LogisticsApiStub.class);
    /**
     * QA 环境的短信验证码
     */
    private static final String SMS_CODE = "0000";
    private static final String DISTRIBUTOR = "804";
    private static final String DRIVER = "805";
    /**
     * 主订单 -> 一级任务 -> 二级任务 -> 子任务 -> 子任务站点的生产计划明细（每条明细是一个箱子）
     */
    private static final String ORDER_ITEMS = "SELECT o.main_order_id, o.task_id, k.plan_id FROM logistics_center_db.logistics_main_order o"
            + " JOIN logistics_center_db.logistics_task_seconds s ON s.task_one_id = o.task_id"
            + " JOIN logistics_center_db.logistics_plan p ON p.task_second_id = s.id"
            + " JOIN production_db.prd_station_sku k ON k.prd_plan_id = p.prd_plan_id AND k.station_sn = p.station_sn";

    private final JSONArray cars;
    private final JSONArray drivers;
    // appcode -> 收到验证码的手机号
    private final Map<String, Set<String>> smsSent = new HashMap<>();
    // token -> 登录时的 appcode
    private final Map<String, String> tokens = new HashMap<>();
    // 任务 id -> 调度的司机 id
    private final Map<Integer, Integer> secondDispatch = new HashMap<>();
    private final Map<Integer, Integer> firstDispatch = new HashMap<>();
    // 主订单 id -> 已装箱的箱子 id
    private final Map<Integer, Set<Integer>> boxed = new HashMap<>();
    private final Set<Integer> arrived = new HashSet<>();

    private LogisticsApiStub(JSONObject data) {
        this.cars = data.getJSONArray("cars");
        this.drivers = data.getJSONArray("drivers");
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    public static HttpServer start() throws IOException {
        URI address = URI.create(new HostUtils().getURL("qa-logistics-api"));
        LogisticsApiStub stub = new LogisticsApiStub(JSON.parseObject(Files.readString(Paths.get("stubs", "logistics-stub-data.json"))));
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", stub::handle);
        server.start();
        LOG.info("物流接口替身已启动：{}", address);
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object data = answer(exchange.getRequestURI(), exchange.getRequestHeaders(), body.isEmpty() ? new JSONObject() : JSON.parseObject(body));
            answer.fluentPut("resCode", 200).fluentPut("data", data);
        } catch (Refusal e) {
            answer.fluentPut("resCode", e.code).fluentPut("msg", e.getMessage());
        } catch (SQLException | RuntimeException e) {
            LOG.error("处理请求失败：{}", exchange.getRequestURI(), e);
            answer.fluentPut("resCode", 500).fluentPut("msg", e.toString());
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONArray onDuty(JSONArray roster, JSONObject body) {
        return LocalDate.now().toString().equals(body.getString("dateStr")) ? roster : new JSONArray();
    }

    private Object answer(URI uri, Headers headers, JSONObject body) throws SQLException {
        String path = uri.getPath();
        String appcode = headers.getFirst("appcode");
        if (path.equals("/sendSms")) {
            smsSent.computeIfAbsent(appcode, k -> new HashSet<>()).add(body.getString("phone"));
            return null;
        }
        if (path.equals("/login")) {
            return login(appcode, body.getString("phone"), body.getString("smsCode"));
        }
        String platform = path.startsWith("/boss/") ? DISTRIBUTOR : path.startsWith("/driver/") ? DRIVER : null;
        if (platform == null || !platform.equals(tokens.get(headers.getFirst("atoken")))) {
            throw new Refusal(401, "未登录或token无效");
        }
        switch (path) {
            case "/boss/v1.0/distribution/secondTask/addLogisticsTaskSecond":
                return addTaskSecond(queryId(uri));
            // 替身只排了今天的车辆和司机，别的日期查到空列表
            case "/boss/v1.0/distribution/car/search":
                return new JSONObject().fluentPut("items", onDuty(cars, body));
            case "/boss/v1.0/distribution/member/search":
                return new JSONObject().fluentPut("items", onDuty(drivers, body));
            case "/boss/v1.0/distribution/secondTask/saveDispatcher":
                return dispatch(secondDispatch, "SELECT id FROM logistics_center_db.logistics_task_seconds WHERE id = ?", body);
            case "/boss/v1.0/distribution/firstTask/saveDispatcher":
                return dispatch(firstDispatch, "SELECT task_id FROM logistics_center_db.logistics_main_order WHERE task_id = ?", body);
            case "/boss/v1.0/distribution/firstTask/addLogisticsTaskFirst":
                return addTaskFirst(queryId(uri));
            case "/driver/v1.0/mainOrder/get":
                return mainOrder(queryId(uri));
            case "/driver/v1.0/mainOrder/updateStatusYzc":
                return box(body.getInteger("id"), body.getInteger("driverId"));
            case "/driver/v1.0/mainOrder/updateStatusYsd":
                return arrive(body.getInteger("orderId"), body.getInteger("driverId"));
            default:
                throw new Refusal(404, "接口不存在：" + path);
        }
    }

    private JSONObject login(String appcode, String phone, String smsCode) {
        if (!smsSent.getOrDefault(appcode, Collections.emptySet()).contains(phone)) {
            throw new Refusal(400, "请先获取验证码");
        }
        if (!SMS_CODE.equals(smsCode)) {
            throw new Refusal(400, "验证码错误");
        }
        if (DRIVER.equals(appcode) && find(drivers, "mobile", phone) == null) {
            throw new Refusal(400, "该手机号不是司机：" + phone);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, appcode);
        return new JSONObject().fluentPut("token", token);
    }

    /**
     * 生成二级任务：子任务必须存在且还没有二级任务
     */
    private Object addTaskSecond(int subTaskId) throws SQLException {
        List<Integer[]> plan = rows("SELECT task_second_id FROM logistics_center_db.logistics_plan WHERE id = ?", subTaskId);
        if (plan.isEmpty()) {
            throw new Refusal(400, "子任务不存在：" + subTaskId);
        }
        if (plan.get(0)[0] != null) {
            throw new Refusal(400, "子任务已生成二级任务：" + subTaskId);
        }
        int taskSecondId = execute("INSERT INTO logistics_center_db.logistics_task_seconds (task_one_id) VALUES (NULL)");
        execute("UPDATE logistics_center_db.logistics_plan SET task_second_id = ? WHERE id = ?", taskSecondId, subTaskId);
        return null;
    }

    /**
     * 调度司机和车辆：任务、车辆、司机都必须存在
     */
    private Object dispatch(Map<Integer, Integer> dispatches, String taskSql, JSONObject body) throws SQLException {
        Integer taskId = body.getInteger("taskId");
        if (rows(taskSql, taskId).isEmpty()) {
            throw new Refusal(400, "任务不存在：" + taskId);
        }
        if (find(cars, "id", body.getString("carId")) == null) {
            throw new Refusal(400, "车辆不存在：" + body.getString("carId"));
        }
        if (find(drivers, "id", body.getString("driverId")) == null) {
            throw new Refusal(400, "司机不存在：" + body.getString("driverId"));
        }
        dispatches.put(taskId, body.getInteger("driverId"));
        return null;
    }

    /**
     * 生成一级任务和它的主订单：二级任务必须存在、已调度且还没有一级任务
     */
    private Object addTaskFirst(int taskSecondId) throws SQLException {
        List<Integer[]> second = rows("SELECT task_one_id FROM logistics_center_db.logistics_task_seconds WHERE id = ?", taskSecondId);
        if (second.isEmpty()) {
            throw new Refusal(400, "二级任务不存在：" + taskSecondId);
        }
        if (!secondDispatch.containsKey(taskSecondId)) {
            throw new Refusal(400, "二级任务还未调度司机和车辆：" + taskSecondId);
        }
        if (second.get(0)[0] != null) {
            throw new Refusal(400, "二级任务已生成一级任务：" + taskSecondId);
        }
        int taskOneId = rows("SELECT COALESCE(MAX(task_id), 0) + 1 FROM logistics_center_db.logistics_main_order").get(0)[0];
        execute("UPDATE logistics_center_db.logistics_task_seconds SET task_one_id = ? WHERE id = ?", taskOneId, taskSecondId);
        execute("INSERT INTO logistics_center_db.logistics_main_order (task_id) VALUES (?)", taskOneId);
        return null;
    }

    private JSONObject mainOrder(int mainOrderId) throws SQLException {
        JSONArray itemList = new JSONArray();
        for (Integer[] item : orderItems(mainOrderId)) {
            itemList.add(new JSONObject().fluentPut("id", item[2]));
        }
        return new JSONObject().fluentPut("mainOrderId", mainOrderId).fluentPut("arrived", arrived.contains(mainOrderId)).fluentPut("itemList", itemList);
    }

    /**
     * 装箱：箱子所在主订单的一级任务必须调度给这个司机
     */
    private Object box(Integer itemId, Integer driverId) throws SQLException {
        List<Integer[]> orders = rows(ORDER_ITEMS + " WHERE k.plan_id = ? ORDER BY o.main_order_id DESC", itemId);
        if (orders.isEmpty()) {
            throw new Refusal(400, "箱子不属于任何主订单：" + itemId);
        }
        checkDriver(orders.get(0)[1], driverId);
        boxed.computeIfAbsent(orders.get(0)[0], k -> new HashSet<>()).add(itemId);
        return null;
    }

    /**
     * 到达集散地：主订单的箱子必须都已装箱
     */
    private Object arrive(Integer mainOrderId, Integer driverId) throws SQLException {
        List<Integer[]> items = orderItems(mainOrderId);
        checkDriver(items.get(0)[1], driverId);
        Set<Integer> done = boxed.getOrDefault(mainOrderId, Collections.emptySet());
        for (Integer[] item : items) {
            if (!done.contains(item[2])) {
                throw new Refusal(400, "还有箱子未装箱：" + item[2]);
            }
        }
        arrived.add(mainOrderId);
        LOG.info("主订单{}已到达集散地", mainOrderId);
        return null;
    }

    private List<Integer[]> orderItems(Integer mainOrderId) throws SQLException {
        List<Integer[]> items = rows(ORDER_ITEMS + " WHERE o.main_order_id = ?", mainOrderId);
        if (items.isEmpty()) {
            throw new Refusal(400, "主订单不存在：" + mainOrderId);
        }
        return items;
    }

    private void checkDriver(Integer taskOneId, Integer driverId) {
        if (driverId == null || !driverId.equals(firstDispatch.get(taskOneId))) {
            throw new Refusal(403, "不是该主订单调度的司机：" + driverId);
        }
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static int queryId(URI uri) {
        String query = uri.getQuery();
        return Integer.parseInt(query.substring(query.indexOf('=') + 1));
    }

    /**
     * 查询，每行的各列按整数返回（NULL 为 null）
     */
    private static List<Integer[]> rows(String sql, Object... params) throws SQLException {
        try (Connection conn = JDBCUtils.getConnection(); PreparedStatement pstmt = prepare(conn, sql, params); ResultSet rs = pstmt.executeQuery()) {
            List<Integer[]> rows = new ArrayList<>();
            while (rs.next()) {
                Integer[] row = new Integer[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    int value = rs.getInt(i + 1);
                    row[i] = rs.wasNull() ? null : value;
                }
                rows.add(row);
            }
            return rows;
        }
    }

    /**
     * 执行写操作，返回自增 id（没有时为 0）
     */
    private static int execute(String sql, Object... params) throws SQLException {
        try (Connection conn = JDBCUtils.getConnection(); PreparedStatement pstmt = prepare(conn, sql, params)) {
            pstmt.executeUpdate();
            try (ResultSet keys = pstmt.getGeneratedKeys()) {
                return keys.next() ? keys.getInt(1) : 0;
            }
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) {
            pstmt.setObject(i + 1, params[i]);
        }
        return pstmt;
    }

    private static class Refusal extends RuntimeException {
        private final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
