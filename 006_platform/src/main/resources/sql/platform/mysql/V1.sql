-- 平台核心(006_platform)：数据库版本表
-- DatabaseVersionManage 按模块(XTLX)记录已执行的升级脚本：BBH 版本号(V<n>.sql 的 n)，MC 版本名称(V<n>)，
-- SJSJ 升级时间，JBZXJG 脚本执行结果(1 正确执行，2 存在错误)，XH 序号
-- 本脚本逐行执行，语句以行尾的分号结束

CREATE TABLE IF NOT EXISTS T_PLATFORM_XTBB (
  XH VARCHAR(64) NOT NULL,
  BBH INT NOT NULL,
  MC VARCHAR(64),
  SJSJ DATETIME,
  XTLX VARCHAR(64) NOT NULL,
  JBZXJG INT,
  PRIMARY KEY (XH),
  KEY IDX_PLATFORM_XTBB_XTLX (XTLX, BBH)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
