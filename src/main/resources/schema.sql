-- 构造数据读写的表，只含 SQL 用到的列；可重复执行
CREATE DATABASE IF NOT EXISTS production_db DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS logistics_center_db DEFAULT CHARACTER SET utf8mb4;

CREATE TABLE IF NOT EXISTS production_db.prd_plan (
    prd_plan_id INT NOT NULL PRIMARY KEY,
    production_time DATE NOT NULL
);

CREATE TABLE IF NOT EXISTS production_db.prd_station_sku (
    plan_id INT NOT NULL PRIMARY KEY,
    prd_plan_id INT NOT NULL,
    station_sn VARCHAR(64) NOT NULL,
    KEY idx_prd_plan_station (prd_plan_id, station_sn)
);

CREATE TABLE IF NOT EXISTS logistics_center_db.logistics_plan (
    id INT NOT NULL PRIMARY KEY,
    prd_plan_id INT NOT NULL,
    station_sn VARCHAR(64) NOT NULL,
    task_second_id INT NULL,
    KEY idx_prd_plan_station (prd_plan_id, station_sn)
);

CREATE TABLE IF NOT EXISTS logistics_center_db.logistics_task_seconds (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    task_one_id INT NULL
);

CREATE TABLE IF NOT EXISTS logistics_center_db.logistics_main_order (
    main_order_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    task_id INT NOT NULL,
    KEY idx_task_id (task_id)
);
