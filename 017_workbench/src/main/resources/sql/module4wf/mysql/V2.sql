-- 工作台（017_workbench）对 module4wf 的补充：待办步骤的已读标记；工作台按所属系统筛选流程所用的系统标识。

-- 当前步骤已读标记（1 为已读），工作台打开待办时写入
ALTER TABLE T_WORKFLOW_DQBZ ADD COLUMN IF NOT EXISTS SFYD VARCHAR(10);

-- 系统标识：与流程定义的所属系统 SSXT 比较（示例流程为 fenrito）；平台数据中已有时不再写入
INSERT INTO T_PLATFORM_XTPZ (PZXID, FPZXID, PZKEY, PZZ, MC, MS, TYPE, PXH, CJSJ)
SELECT 'C0110', 'C01', 'bd.sys.platform.config.systemConfig.base.systemId', 'fenrito', '系统标识', '当前系统标识（流程定义的所属系统）', 'text', 10, NOW() FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_PLATFORM_XTPZ WHERE PZKEY = 'bd.sys.platform.config.systemConfig.base.systemId');
