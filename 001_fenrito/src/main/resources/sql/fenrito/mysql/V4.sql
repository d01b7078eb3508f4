-- 001_fenrito, module fenrito, version 4: tables, views and seed rows of the util jobs
-- (com.fenrito.platform.util: USB-key login, single sign-on server, short messages, task deadlines).
-- Every statement may run on a database that already has the object; the tables of V1 (logs, events,
-- seals, revisions, holidays, work times) serve the other util jobs unchanged.

-- ---------------------------------------------------------------------------------------------
-- 密钥(USB Key)登录：用户密钥表与用户信息视图 V_ADMIN_RMS_YHXXST
-- (ikey.select.user.sql；IKeyAuthenticationAction 用 YHMM 还原密码计算密钥摘要，IKEYSFYX=1 为密钥已激活。
--  登录密码仍为 T_ADMIN_RMS_YH.YHMM；密钥密码按 system.security.des.key 以 DES 加密保存)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS T_ADMIN_RMS_IKEY (
  YHID VARCHAR(64) NOT NULL,
  IKEYMM VARCHAR(200),
  IKEYSFYX CHAR(1) DEFAULT '0',
  CJR VARCHAR(64),
  CJSJ DATETIME,
  XGR VARCHAR(64),
  XGSJ DATETIME,
  PRIMARY KEY (YHID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE OR REPLACE VIEW V_ADMIN_RMS_YHXXST AS
SELECT Y.YHID, Y.XTZH, Y.YHMC, Y.BMBH, Z.ZZJC AS BMMC, Y.BGDH, Y.YHSJ, Y.YHZW,
       (SELECT MAX(C.XTPF) FROM T_USER_SYS_CONFIG C WHERE C.YHBH = Y.YHID) AS SKIN,
       Y.YHJB, Y.YHCW, Y.ORGID, K.IKEYMM AS YHMM, IFNULL(K.IKEYSFYX, '0') AS IKEYSFYX
  FROM T_ADMIN_RMS_YH Y
  LEFT JOIN T_ADMIN_RMS_ZZJG Z ON Z.ZZBH = Y.BMBH
  LEFT JOIN T_ADMIN_RMS_IKEY K ON K.YHID = Y.YHID
 WHERE Y.SFYX = '1';

-- 平台管理员 fenrito 的密钥（密钥密码 fenrito）
INSERT IGNORE INTO T_ADMIN_RMS_IKEY (YHID, IKEYMM, IKEYSFYX, CJR, CJSJ) VALUES ('fenrito', 'DFE489CF4765AEEA', '1', 'admin', NOW());

-- ---------------------------------------------------------------------------------------------
-- 单点登录服务：应用系统用户与认证服务器用户的关联（platform.sso.server.relation.* / localuser.id）
-- ---------------------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS T_ADMIN_SSO_YHGX (
  XH VARCHAR(64) NOT NULL,
  RZYHID VARCHAR(64) NOT NULL,
  YYXTBH VARCHAR(64) NOT NULL,
  BDYHID VARCHAR(64) NOT NULL,
  CJR VARCHAR(64),
  CJSJ DATETIME,
  XGR VARCHAR(64),
  XGSJ DATETIME,
  PRIMARY KEY (XH),
  UNIQUE KEY UK_SSO_YHGX_BDYH (YYXTBH, BDYHID),
  KEY IDX_SSO_YHGX_RZYH (YYXTBH, RZYHID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- 短信发件箱（BaseMessageSender 写入，由短信网关读取发送）
-- ---------------------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS T_SHORTMESSAGE_TEMP (
  XH VARCHAR(64) NOT NULL,
  DESTADDR VARCHAR(50) NOT NULL,
  SOURCEADDR VARCHAR(50),
  CONTENT VARCHAR(2000),
  SENDTIME DATETIME,
  PRIMARY KEY (XH),
  KEY IDX_SHORTMESSAGE_TEMP_SENDTIME (SENDTIME)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- 任务计时（util.timer，platform.taskTime.*）：任务类型、阶段、步骤定义，任务实例、步骤实例、步骤变更记录。
-- 步骤实例表在 U_ADMIN 库（TaskDAO 以 u_admin.T_WORKFLOW_BZB 访问）。
-- QXLX：1 自然日 2 工作日；ZT：TaskStatus 名称（Underway、Finished ...）
-- ---------------------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS T_WORKFLOW_ZDYB (
  RWLX VARCHAR(64) NOT NULL,
  ORGID VARCHAR(64) NOT NULL,
  MC VARCHAR(200),
  QX INT DEFAULT 0,
  QXLX CHAR(1) DEFAULT '1',
  SXL VARCHAR(200),
  CJR VARCHAR(64),
  CJSJ DATETIME,
  XGR VARCHAR(64),
  XGSJ DATETIME,
  PRIMARY KEY (RWLX, ORGID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS T_WORKFLOW_JDYB (
  JDBH VARCHAR(64) NOT NULL,
  JDMC VARCHAR(200),
  RWLX VARCHAR(64) NOT NULL,
  PXH INT DEFAULT 0,
  ORGID VARCHAR(64) NOT NULL,
  CJR VARCHAR(64),
  CJSJ DATETIME,
  XGR VARCHAR(64),
  XGSJ DATETIME,
  PRIMARY KEY (JDBH, RWLX, ORGID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS T_WORKFLOW_BZDYB (
  BZBH VARCHAR(64) NOT NULL,
  BZMC VARCHAR(200),
  RWLX VARCHAR(64) NOT NULL,
  JDBH VARCHAR(64),
  QX INT DEFAULT 0,
  QXLX CHAR(1) DEFAULT '1',
  SFBX CHAR(1) DEFAULT '1',
  PXH INT DEFAULT 0,
  ORGID VARCHAR(64) NOT NULL,
  CJR VARCHAR(64),
  CJSJ DATETIME,
  XGR VARCHAR(64),
  XGSJ DATETIME,
  PRIMARY KEY (BZBH, RWLX, ORGID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS T_WORKFLOW_JSSLB (
  RWBH VARCHAR(64) NOT NULL,
  RWLX VARCHAR(64),
  KSSJ DATETIME,
  JSSJ DATETIME,
  QX INT DEFAULT 0,
  ZT VARCHAR(32),
  CZZ VARCHAR(64),
  ORGID VARCHAR(64),
  CJR VARCHAR(64),
  CJSJ DATETIME,
  XGR VARCHAR(64),
  XGSJ DATETIME,
  PRIMARY KEY (RWBH),
  KEY IDX_WORKFLOW_JSSLB_RWLX (RWLX)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE DATABASE IF NOT EXISTS U_ADMIN DEFAULT CHARACTER SET utf8mb4;

CREATE TABLE IF NOT EXISTS U_ADMIN.T_WORKFLOW_BZB (
  BZBH VARCHAR(64) NOT NULL,
  RWBH VARCHAR(64) NOT NULL,
  BZDYBH VARCHAR(64),
  KSSJ DATETIME,
  QX INT DEFAULT 0,
  JSSJ DATETIME,
  CLHS INT DEFAULT 0,
  ZT VARCHAR(32),
  CZZ VARCHAR(64),
  ORGID VARCHAR(64),
  CJR VARCHAR(64),
  CJSJ DATETIME,
  XGSJ DATETIME,
  XGR VARCHAR(64),
  PRIMARY KEY (BZBH),
  KEY IDX_WORKFLOW_BZB_RWBH (RWBH)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS T_WORKFLOW_BZZB (
  BZZBH VARCHAR(64) NOT NULL,
  BZBH VARCHAR(64) NOT NULL,
  FSSJ DATETIME,
  ZT VARCHAR(32),
  CZZ VARCHAR(64),
  ORGID VARCHAR(64),
  CJR VARCHAR(64),
  CJSJ DATETIME,
  XGR VARCHAR(64),
  XGSJ DATETIME,
  PRIMARY KEY (BZZBH),
  KEY IDX_WORKFLOW_BZZB_BZBH (BZBH)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 示例任务类型：行政许可审批（总期限 20 个工作日；受理 2 个自然日，审查 15 个工作日，办结 3 个工作日）
INSERT IGNORE INTO T_WORKFLOW_ZDYB (RWLX, ORGID, MC, QX, QXLX, SXL, CJR, CJSJ) VALUES ('XZXK', '1001', '行政许可审批', 20, '2', NULL, 'admin', NOW());
INSERT IGNORE INTO T_WORKFLOW_JDYB (JDBH, JDMC, RWLX, PXH, ORGID, CJR, CJSJ) VALUES ('SL', '受理阶段', 'XZXK', 1, '1001', 'admin', NOW());
INSERT IGNORE INTO T_WORKFLOW_JDYB (JDBH, JDMC, RWLX, PXH, ORGID, CJR, CJSJ) VALUES ('SC', '审查阶段', 'XZXK', 2, '1001', 'admin', NOW());
INSERT IGNORE INTO T_WORKFLOW_BZDYB (BZBH, BZMC, RWLX, JDBH, QX, QXLX, SFBX, PXH, ORGID, CJR, CJSJ) VALUES ('SLDJ', '受理登记', 'XZXK', 'SL', 2, '1', '1', 1, '1001', 'admin', NOW());
INSERT IGNORE INTO T_WORKFLOW_BZDYB (BZBH, BZMC, RWLX, JDBH, QX, QXLX, SFBX, PXH, ORGID, CJR, CJSJ) VALUES ('JSSC', '技术审查', 'XZXK', 'SC', 15, '2', '1', 2, '1001', 'admin', NOW());
INSERT IGNORE INTO T_WORKFLOW_BZDYB (BZBH, BZMC, RWLX, JDBH, QX, QXLX, SFBX, PXH, ORGID, CJR, CJSJ) VALUES ('BJ', '办结', 'XZXK', 'SC', 3, '2', '1', 3, '1001', 'admin', NOW());

-- ---------------------------------------------------------------------------------------------
-- 系统日志（SystemLogger，platform.log_insert_sql）：T_PD_XTRZXX 补充 IP、堆栈、创建/操作人、机构、模块
-- (BH 序号、JB 级别、RZXX 信息、CWNR 异常内容、CZSJ 操作时间沿用；JB=8 的记录供系统监控读取)
-- ---------------------------------------------------------------------------------------------
ALTER TABLE T_PD_XTRZXX ADD COLUMN IF NOT EXISTS JQIP VARCHAR(64), ADD COLUMN IF NOT EXISTS RZDZ TEXT,
  ADD COLUMN IF NOT EXISTS CJR VARCHAR(64), ADD COLUMN IF NOT EXISTS CJSJ DATETIME, ADD COLUMN IF NOT EXISTS CZR VARCHAR(64),
  ADD COLUMN IF NOT EXISTS ORGID VARCHAR(64), ADD COLUMN IF NOT EXISTS MK VARCHAR(200);

-- ---------------------------------------------------------------------------------------------
-- Excel 导入用户（ImportUserInfo）：导入的用户关联到“系统默认角色”（无菜单授权）；
-- 导入语句不写登录账号 XTZH，缺省取用户ID
-- ---------------------------------------------------------------------------------------------
CREATE TRIGGER IF NOT EXISTS TRG_ADMIN_RMS_YH_XTZH BEFORE INSERT ON T_ADMIN_RMS_YH FOR EACH ROW SET NEW.XTZH = IFNULL(NEW.XTZH, NEW.YHID);

INSERT INTO T_ADMIN_RMS_JS (XH, JSXH, JSMC, SSXT, PXH, BZ, SFYX, ORGID, CJR, CJSJ)
SELECT 'R_DEFAULT', 'default', '系统默认角色', '8', 99, 'Excel导入用户的缺省角色', '1', '1001', 'admin', NOW() FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM T_ADMIN_RMS_JS WHERE JSMC = '系统默认角色');

-- ---------------------------------------------------------------------------------------------
-- 行政区划下拉（PowerDivisionTag 按 XZJB 行政级别筛选，缺省 3 区县）：已有区划的级别取自 XZH
-- ---------------------------------------------------------------------------------------------
UPDATE T_COMN_XZQHDM SET XZJB = XZH WHERE XZJB IS NULL AND XZH IS NOT NULL;

-- ---------------------------------------------------------------------------------------------
-- 污染源变更历史（xtpz SystemConfigService.saveWryBgls）：插入语句不写序号 XH，缺省取 UUID
-- ---------------------------------------------------------------------------------------------
CREATE TRIGGER IF NOT EXISTS TRG_WRY_BG_XH BEFORE INSERT ON T_WRY_BG FOR EACH ROW SET NEW.XH = IF(NEW.XH IS NULL OR NEW.XH = '', REPLACE(UUID(), '-', ''), NEW.XH);

-- ---------------------------------------------------------------------------------------------
-- 软件功能编号规则（TAdminSoftFunctionService 按登录用户的 ORGID 取名称为“系统功能编号”的规则生成 BH）；已有时不再写入
-- ---------------------------------------------------------------------------------------------
INSERT INTO T_ADMIN_XTGL_SXHDY (SXBH, BHMC, QZGS, HZGS, LSHGS, ZXZ, ZDZ, BZ, SFYX, ORGID, CJR, CJSJ)
SELECT 'XTGNBH_1001', '系统功能编号', 'GN#YEAR#', '', '00000', 1, 99999, '软件功能编号', '1', '1001', 'admin', NOW() FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_ADMIN_XTGL_SXHDY WHERE BHMC = '系统功能编号' AND ORGID = '1001');

-- ---------------------------------------------------------------------------------------------
-- 文档中心新建文件夹（CreateFolderProcessor，pages/platform/document/folderForm.jsp）取名称为“文件夹排序号”的序列号
-- ---------------------------------------------------------------------------------------------
INSERT INTO T_ADMIN_XTGL_SXHDY (SXBH, BHMC, QZGS, HZGS, LSHGS, ZXZ, ZDZ, BZ, SFYX, ORGID, CJR, CJSJ)
SELECT 'WJJPXH_1001', '文件夹排序号', '', '', '000000', 1, 999999, '文档中心文件夹排序号', '1', '1001', 'admin', NOW() FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM T_ADMIN_XTGL_SXHDY WHERE BHMC = '文件夹排序号' AND ORGID = '1001');

-- ---------------------------------------------------------------------------------------------
-- 推送服务控制台客户端（push/client/MobileTcpMinaClient.main）登录所用的用户 test4（密码 1）及其白名单设备
-- ---------------------------------------------------------------------------------------------
INSERT INTO T_ADMIN_RMS_YH (YHID, XTZH, YHMC, YHMM, MMXGSJ, YHZW, PYJX, BMBH, XB, SFYX, SFZG, PXH, SFLD, CWCS, ORGID, CJR, CJSJ, XGR, XGSJ)
SELECT 'test4', 'test4', '推送测试', MD5('1'), NOW(), '测试', 'TSCS', '1001', '1', '1', '1', 4, 'WORKER', 0, '1001', 'admin', NOW(), 'admin', NOW() FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_ADMIN_RMS_YH WHERE YHID = 'test4');
INSERT INTO T_EMOP_KHDGLB (KHDBH, SJH, SBLX, YHMC, YHBH, BMBH, SFYXQQ, CJSJ, CJR, ORGID)
SELECT '00:00:5E:00:53:01', '', 'IPAD', '推送测试', 'test4', '1001', '1', NOW(), 'admin', '1001' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_EMOP_KHDGLB WHERE KHDBH = '00:00:5E:00:53:01');
