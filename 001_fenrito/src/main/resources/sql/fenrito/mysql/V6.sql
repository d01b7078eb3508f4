-- 001_fenrito, module fenrito, version 6: seed rows of the sibling system, the web desktop and the seal folder.
-- Every statement may run on a database that already has the row.

-- ---------------------------------------------------------------------------------------------
-- 兄弟系统（SystemFileFactory 取文件：XTDZ 加 /requestFile.jsp）：本系统 fenrito 即 bin/start.sh 所起的本程序
-- ---------------------------------------------------------------------------------------------
UPDATE T_ADMIN_RMS_XT SET XTDZ = 'http://localhost:8080' WHERE XTBH = 'fenrito' AND XTDZ = '/';

-- ---------------------------------------------------------------------------------------------
-- WEB 桌面（pages/platform/webdesktop/webDesktop.jsp）：管理员可安装的应用（T_ADMIN_YZM_CD，有效的全部可装）和一个主题
-- ---------------------------------------------------------------------------------------------
INSERT INTO T_ADMIN_YZM_CD (BH, MC, DZ, PXH, SFYX, ORGID, CJR, CJSJ)
SELECT 'YZMCD_SC', '我的收藏', '/pages/platform/favorites/favorites.jsp', 1, '1', '1001', 'admin', NOW() FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM T_ADMIN_YZM_CD WHERE BH = 'YZMCD_SC');
INSERT INTO T_ADMIN_YZM_CD (BH, MC, DZ, PXH, SFYX, ORGID, CJR, CJSJ)
SELECT 'YZMCD_JS', '全文检索', '/pages/platform/search/search.jsp', 2, '1', '1001', 'admin', NOW() FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM T_ADMIN_YZM_CD WHERE BH = 'YZMCD_JS');
INSERT INTO T_ADMIN_YZM_ZT (BH, MC, DZ, YLDZ, ORGID, CJR, CJSJ)
SELECT 'YZMZT_DEFAULT', '默认', '/skins/default', '/skins/default/effect.png', '1001', 'admin', NOW() FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM T_ADMIN_YZM_ZT WHERE BH = 'YZMZT_DEFAULT');

-- ---------------------------------------------------------------------------------------------
-- 印章（JGYZ）和手写签名（SCQMZ）图片的文件夹：按业务类型上传（/fileSteamUpload?id=…&type=JGYZ）时存于此
-- ---------------------------------------------------------------------------------------------
INSERT INTO T_XTGL_WDZX_WJJ (XH, WJJMC, SJWJJXH, SFSK, WJJLJ, GXXWJJLJ, PXH, SCR, SCSJ, CJR, ORGID)
SELECT 'WJJ_QZ', '印章与签名', 'ROOT', '0', 'WJJ_QZ', 'WJJ_QZ', 0, 'admin', NOW(), 'admin', '1001' FROM DUAL
 WHERE NOT EXISTS (SELECT 1 FROM T_XTGL_WDZX_WJJ WHERE XH = 'WJJ_QZ');
UPDATE T_XTGL_WDZX_YWLX SET WJJXH = 'WJJ_QZ' WHERE LXBH IN ('JGYZ', 'SCQMZ') AND WJJXH = 'ROOT';
