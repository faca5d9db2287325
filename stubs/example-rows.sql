-- 替身：代替生产系统写入今天的示例数据（一个生产计划，站点 ST-A 两条 SKU、站点 ST-B 一条，各一个子任务）
-- 可重复执行：REPLACE 会把子任务的二级任务清空，之后可以重新构造
REPLACE INTO production_db.prd_plan (prd_plan_id, production_time) VALUES (100, CURRENT_DATE());
REPLACE INTO production_db.prd_station_sku (plan_id, prd_plan_id, station_sn) VALUES
    (1001, 100, 'ST-A'),
    (1002, 100, 'ST-A'),
    (1003, 100, 'ST-B');
REPLACE INTO logistics_center_db.logistics_plan (id, prd_plan_id, station_sn, task_second_id) VALUES
    (501, 100, 'ST-A', NULL),
    (502, 100, 'ST-B', NULL);
