-- 全文检索(012_search)：索引配置表。SJLY=SYSQL 时 SYSQL 须返回 ID、TITLE、SUMMARY、LINKURL、DATARANGE、CREATEDATE 列；
-- SJLY=SERVICE 时 SERVICENAME 为实现 ISearchIndexService 的类名。SFFJ=1 时 SUMMARY 取 WJID=ID 的附件正文。
-- 使用 Elasticsearch 时索引按 SYLX（小写）建立，SYHM 应与 SYLX 相同；使用 Solr 时 SYHM 为 Solr 核心名。

CREATE TABLE IF NOT EXISTS T_PLATFORM_QWJS_SYPZ (
  XH VARCHAR(64) NOT NULL,
  SYLX VARCHAR(100) NOT NULL,
  SYHM VARCHAR(100),
  MKLX VARCHAR(50),
  SFFJ CHAR(1) NOT NULL DEFAULT '0',
  SJLY VARCHAR(20) NOT NULL DEFAULT 'SYSQL',
  SYSQL TEXT,
  SERVICENAME VARCHAR(300),
  BZ VARCHAR(500),
  ORGID VARCHAR(64),
  CJR VARCHAR(64),
  CJSJ DATETIME,
  XGR VARCHAR(64),
  XGSJ DATETIME,
  PRIMARY KEY (XH),
  KEY IDX_QWJS_SYPZ_SYLX (SYLX)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 附件正文索引：每个有效附件一条，正文由 Tika 从附件中提取
INSERT INTO T_PLATFORM_QWJS_SYPZ (XH, SYLX, SYHM, MKLX, SFFJ, SJLY, SYSQL, BZ, CJSJ, XGSJ)
VALUES ('QWJS_SYPZ_FJXX', 'fjxx', 'fjxx', 'fjxx', '1', 'SYSQL',
  'SELECT WJID AS ID, WJMC AS TITLE, WJMC AS SUMMARY, CONCAT(''/platform/file/filemanagecontroller/downloadfilebyid/'', WJID) AS LINKURL, '''' AS DATARANGE, SCSJ AS CREATEDATE FROM T_PLATFORM_WJ_WJXX WHERE SFYX = 1',
  '附件正文', NOW(), NOW());

-- 全文检索配置（平台配置表）
INSERT INTO T_PLATFORM_XTPZ (PZXID, FPZXID, PZKEY, PZZ, MC, MS, TYPE, PXH, CJSJ) VALUES ('S01', 'ROOT', 'bd.sys.platform.config.systemConfig.search', NULL, '全文检索', '全文检索配置', 'dir', 21, NOW());
INSERT INTO T_PLATFORM_XTPZ (PZXID, FPZXID, PZKEY, PZZ, MC, MS, TYPE, PXH, CJSJ) VALUES ('S0101', 'S01', 'bd.sys.platform.config.systemConfig.search.enable', 'true', '启用检索', '为true时业务数据变化后重建索引', 'text', 1, NOW());
INSERT INTO T_PLATFORM_XTPZ (PZXID, FPZXID, PZKEY, PZZ, MC, MS, TYPE, PXH, CJSJ) VALUES ('S0102', 'S01', 'bd.sys.platform.config.systemConfig.search.esHosts', 'http://localhost:9200', 'ES地址', 'Elasticsearch 地址，逗号分隔', 'text', 2, NOW());
INSERT INTO T_PLATFORM_XTPZ (PZXID, FPZXID, PZKEY, PZZ, MC, MS, TYPE, PXH, CJSJ) VALUES ('S0103', 'S01', 'bd.sys.platform.config.systemConfig.search.coreUrl', 'http://localhost:8983/solr/', 'Solr地址', 'Solr 地址，后接核心名', 'text', 3, NOW());
INSERT INTO T_PLATFORM_XTPZ (PZXID, FPZXID, PZKEY, PZZ, MC, MS, TYPE, PXH, CJSJ) VALUES ('S0104', 'S01', 'bd.sys.platform.config.systemConfig.search.default_core_name', 'collection1', 'Solr核心', '检索页查询的核心', 'text', 4, NOW());
INSERT INTO T_PLATFORM_XTPZ (PZXID, FPZXID, PZKEY, PZZ, MC, MS, TYPE, PXH, CJSJ) VALUES ('S0105', 'S01', 'bd.sys.platform.config.systemConfig.search.index_filetype', 'TXT,PDF,DOC,DOCX,XLS,XLSX,', '索引文件类型', '大写，每个后缀后接逗号', 'text', 5, NOW());
INSERT INTO T_PLATFORM_XTPZ (PZXID, FPZXID, PZKEY, PZZ, MC, MS, TYPE, PXH, CJSJ) VALUES ('S0106', 'S01', 'bd.sys.platform.config.systemConfig.search.permission', 'false', '检索权限', '是否按权限过滤', 'text', 6, NOW());
