/*
 * Looks up the chain of distribution ids in the database: production plan to sub-task, then
 * second-level task, first-level task and main order, each method taking the id returned by the
 * one before. Every method opens its own connection through JDBCUtils, binds its id to a prepared
 * statement, keeps the last row read, and releases its resources in finally. Results come back as
 * strings, "" when nothing matched, and SQL failures are rethrown as an unchecked
 * IllegalStateException.
 */
package com.quadanix.gdata.config;

import com.quadanix.gdata.util.JDBCUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryDistributionInformation {
    private static Logger LOG = LoggerFactory.getLogger(QueryDistributionInformation.class);
    /**
     * Returns the last matching logistics_plan id, or "" when nothing matches; a failed query throws;
     * callers pass the result to Integer.valueOf, which throws NumberFormatException on "".
     */
    public static String getSubtasksId(int plan_id) {
        // Declared outside the try so the finally block can hand them to release even when an
        // earlier step threw and the later ones are still null.
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String id = "";
        try {
            conn = JDBCUtils.getConnection();
            // Both subqueries only look at plans whose production_time is today, so a plan id from
            // another day finds nothing; each subquery must yield at most one row or the "="
            // comparison fails with an SQL error, which is thrown on to the caller.
            String sql = "SELECT\n" +
                    "\tid\n" +
                    "FROM\n" +
                    "\tlogistics_center_db.logistics_plan\n" +
                    "WHERE\n" +
                    "\tprd_plan_id = (\n" +
                    "\t\tSELECT\n" +
                    "\t\t\tb.prd_plan_id\n" +
                    "\t\tFROM\n" +
                    "\t\t\tproduction_db.prd_station_sku a,\n" +
                    "\t\t\tproduction_db.prd_plan b\n" +
                    "\t\tWHERE\n" +
                    "\t\t\ta.prd_plan_id = b.prd_plan_id\n" +
                    "\t\tAND b.production_time = CURRENT_DATE ()\n" +
                    "\t\tAND a.plan_id = ?\n" +
                    "\t)\n" +
                    "AND station_sn = (\n" +
                    "\tSELECT\n" +
                    "\t\ta.station_sn\n" +
                    "\tFROM\n" +
                    "\t\tproduction_db.prd_station_sku a,\n" +
                    "\t\tproduction_db.prd_plan b\n" +
                    "\tWHERE\n" +
                    "\t\ta.prd_plan_id = b.prd_plan_id\n" +
                    "\tAND b.production_time = CURRENT_DATE ()\n" +
                    "\tAND a.plan_id = ?\n" +
                    ")";
            pstmt = conn.prepareStatement(sql);
            // The same plan id fills both placeholders, one per subquery, so the production plan
            // and the station are both looked up for that one plan id.
            pstmt.setLong(1, plan_id);
            pstmt.setLong(2, plan_id);
            rs = pstmt.executeQuery();
            // With several matches each iteration overwrites id, and since the query has no ORDER
            // BY, the database decides which row ends up returned.
            while (rs.next()) {
                id = rs.getString("id");
                LOG.info("==============查询子任务id:{}=============", id);
            }
        } catch (SQLException e) {
            // Wrapping in an unchecked exception lets the service and controller call this without
            // declaring SQLException.
            throw new IllegalStateException("查询失败", e);
        } finally {
            // Runs on the normal path and on the exception path alike, so release is reached
            // either way.
            JDBCUtils.release(conn, pstmt, rs);
        }
        return id;
    }

    /**
     * Returns task_second_id for the sub-task, or "" if the row is absent; "" then fails
     * Integer.valueOf in the caller, and a failed query throws.
     */
    public static String getSecondTaskId(int subtasksId) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String task_second_id = "";
        try {
            conn = JDBCUtils.getConnection();
            String sql = "SELECT task_second_id from logistics_center_db.logistics_plan  WHERE id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setLong(1, subtasksId);
            rs = pstmt.executeQuery();
            // A NULL task_second_id column comes back from getString as null rather than "", and
            // Integer.valueOf in the caller rejects that too.
            while (rs.next()) {
                task_second_id = rs.getString("task_second_id");
                LOG.info("==============查询二级任务id:{}=============", task_second_id);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("查询失败", e);
        } finally {
            JDBCUtils.release(conn, pstmt, rs);
        }
        return task_second_id;
    }
    /**
     * Returns task_one_id from logistics_task_seconds for the given second-level task id, or ""
     * when no row has that id; the last row read wins, and a failed query throws
     * IllegalStateException.
     */
    public static String getLevelTaskId(int taskSecondId) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String task_one_id = "";
        try {
            conn = JDBCUtils.getConnection();
            String sql = "SELECT task_one_id from logistics_center_db.logistics_task_seconds  WHERE id=?  ";
            pstmt = conn.prepareStatement(sql);
            // Bound with setInt, whereas the sibling lookups use setLong; the value passed in is
            // an int either way.
            pstmt.setInt(1, taskSecondId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                task_one_id = rs.getString("task_one_id");
                LOG.info("==============获取一级任务id:{}=============", task_one_id);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("查询失败", e);
        } finally {
            JDBCUtils.release(conn, pstmt, rs);
        }
        return task_one_id;
    }

    /**
     * Returns the last main_order_id whose task_id is the given first-level task id, or "" when
     * none.
     */
    public static String getMainOrderId(int levelTaskId) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String main_order_id = "";
        try {
            conn = JDBCUtils.getConnection();
            // Several orders may share a task_id; the loop below returns only the one read last.
            String sql = "SELECT main_order_id from logistics_center_db.logistics_main_order  WHERE task_id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setLong(1, levelTaskId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                main_order_id = rs.getString("main_order_id");
                LOG.info("==============查询的子任务id:{}=============", main_order_id);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("查询失败", e);
        } finally {
            JDBCUtils.release(conn, pstmt, rs);
        }
        return main_order_id;
    }
}
