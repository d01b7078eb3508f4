/*
 * Helper routines for workflow definitions and running workflow steps. Exported definitions are
 * written as a GZIP-compressed Java object stream. They are read back through an object stream
 * that only resolves classes under java. and primitive arrays. Transition info is built by
 * splitting comma-separated user ID strings into master, helper and reader processors. The
 * remaining static methods query the database through JdbcDAO to report outstanding step actions
 * and mandatory attachments, and to count the current user's tasks by deadline or by workflow
 * type.
 */
package com.fenrito.platform.workflow.definition.utils;

import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepAttachmentDefinition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.beanutils.DynaBean;

/**
 * 流程定义的辅助工具类<br>
 *
 * 此类是用户方法直接调用类的一家门户。
 *
 */
public class WorkflowUtils {

    /**
     * 将导入导出流程的定义转换成压缩的字节流存放
     *
     * @param lstMap
     *            导出的流程定义
     * @param os
     *            定义存放的流
     */
    @SuppressWarnings("unchecked")
    public static void serializeDefinition(List<Map<String, Object>> lstMap,
                                           OutputStream os) {
        // A null stream is rejected before the empty-list check, so a null stream fails even when
        // there is nothing to write.
        if (null == os) {
            throw new NullPointerException("无法将数据存入为null的流中!");
        }
        // An empty or null list writes nothing at all, not even a GZIP header, so reading such
        // output back through deserializeDefinition fails in GZIPInputStream.
        if (CollectionUtils.isEmpty(lstMap)) {
            return;
        }
        // 将目标串行化成GZIP格式
        try {
            GZIPOutputStream zos = new GZIPOutputStream(os);
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(lstMap);
            oos.flush();
            zos.flush();
            // finish writes the GZIP trailer without closing os, so the caller keeps ownership of
            // the stream and must close it; skipping finish would leave an incomplete archive.
            zos.finish();
        } catch (Exception e) {
            // Any failure while writing is reported as a BaseException carrying only a message.
            throw new BaseException("导出工作流定义出错");
        }
    }

    /**
     * 从压缩的流中读取流程的定义并反序列化成<br>
     * List&lt;Map&lt;String,List &lt;Map&lt;String,Object&gt;&gt;&gt;<br>
     * 类型的对象返回
     * </p>
     *
     * @param is
     *            字节流
     * @return List&lt;Map&lt;String,List &lt;Map&lt;String,Object&gt;&gt;&gt;
     *
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, List<Map<String, Object>>>> deserializeDefinition(
            InputStream is) {
        GZIPInputStream gis = null;
        ObjectInputStream ois = null;
        try {
            gis = new GZIPInputStream(is);
            // The object stream sits on top of the GZIP stream, so bytes are decompressed before
            // being read as objects.
            ois = createDefinitionInputStream(gis);
            Object o = ois.readObject();
            if (null == o) {
                return null;
            }
            // The cast is unchecked, so the element types inside the list are only checked when
            // callers read them.
            return (List<Map<String, List<Map<String, Object>>>>) o;
        } catch (Exception e) {
            LoggerUtil.error(WorkflowUtils.class, "导入流程定义反序列化时出错", e);
            // Every failure is logged and rethrown as a BaseException, including a corrupt GZIP
            // header and a class rejected by resolveClass.
            throw new BaseException("导入流程定义反序列化时出错", e);
        }
    }

    /**
     * 创建读取流程定义的对象流，只解析JDK标准类型及基本类型数组
     *
     * @param in
     *            字节流
     * @return ObjectInputStream 对象流
     */
    private static ObjectInputStream createDefinitionInputStream(InputStream in)
            throws IOException {
        // The anonymous subclass overrides resolveClass, so every class descriptor in the stream
        // passes this name check before it is loaded.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                int dims = 0;
                // Leading '[' characters count the array dimensions, e.g. "[[Ljava.lang.String;"
                // gives dims 2 and element "Ljava.lang.String;".
                while (dims < name.length() && name.charAt(dims) == '[') {
                    dims++;
                }
                String element = name.substring(dims);
                if (dims > 0) {
                    // A one-character element after '[' is a primitive type code such as "I" in
                    // "[I", so primitive arrays of any dimension are accepted.
                    if (element.length() == 1) {
                        return super.resolveClass(desc);
                    }
                    if (element.startsWith("L") && element.endsWith(";")) {
                        // Object array element names are wrapped as "L...;", which is stripped so
                        // that "[Ljava.util.HashMap;" is checked as "java.util.HashMap".
                        element = element.substring(1, element.length() - 1);
                    }
                }
                if (!element.startsWith("java.")) {
                    // Any class outside the java. package, or array of such a class, stops
                    // deserialization with InvalidClassException.
                    throw new InvalidClassException(name, "流程定义中包含不支持的类型");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * 构建一个流转信息对象
     *
     * @param nextStepId
     *            目标步骤ID
     * @param nextProcessType
     *            目标步骤处理类型
     * @param masterUser
     *            目标步骤卡定负责人ID
     * @param helperUser
     *            目标步骤协办人ID
     * @param readerUser
     *            目标步骤相关阅读人ID
     * @return WorkflowTransitionInfo 流转信息
     */
    public static WorkflowTransitionInfo buildTransitionInfo(
            String nextStepId, ProcessType nextProcessType, String masterUser,
            String helperUser, String readerUser) {
        // 如果下一步标识或处理类型为空，或负责人和相关阅读人都是空则无法构建
        if ((StringUtils.isEmpty(nextStepId)) || nextProcessType == null
                || (StringUtils.isEmpty(masterUser))
                && (StringUtils.isEmpty(readerUser))) {
            // Because && binds tighter than ||, this returns null when the step ID is empty, the
            // type is null, or both the master and reader strings are empty; a helper string alone
            // is not enough.
            return null;
        }

        WorkflowTransitionInfo transInfo = new WorkflowTransitionInfo();
        // 设置节点标识
        transInfo.setStepDefId(nextStepId);
        // 构建流转到下一步的卡定负责人
        List<String> sprocs = buildProcessersList(masterUser);
        // 构建流转到下一步的相关阅读人
        List<String> readerList = buildProcessersList(readerUser);

        // 如果卡定负责人和相关阅读人都是空则无法构建
        if (BeanUtils.emptyCollection(sprocs)
                && BeanUtils.emptyCollection(readerList)) {
            // Reached when the strings hold only separators, e.g. masterUser ",," splits to no
            // entries and readerUser is empty.
            return null;
        }

        // 构建流转信息中的处理人列表
        List<WorkflowProcesser> procList = new ArrayList<WorkflowProcesser>();
        // 设置卡定负责人
        if (!BeanUtils.emptyCollection(sprocs)) {
            for (String s : sprocs) {
                // Any process type other than MULTI_MASTER makes each master a SINGLE_MASTER
                // processor.
                WorkflowProcesser proces = new WorkflowProcesser(
                        s,
                        (nextProcessType == ProcessType.MULTI_MASTER) ? ProcessType.MULTI_MASTER
                                : ProcessType.SINGLE_MASTER);
                procList.add(proces);
            }
        }
        transInfo.setProcessers(procList);

        // 如果有协办人则要加入
        List<String> helperList = buildProcessersList(helperUser);
        if (!BeanUtils.emptyCollection(helperList)) {
            for (String s : helperList) {
                // 如果卡定负责人中没有该人则将其加入为协办人
                if (sprocs == null || !sprocs.contains(s)) {
                    WorkflowProcesser proces = new WorkflowProcesser(s,
                            ProcessType.HELPER);
                    transInfo.getProcessers().add(proces);
                }
            }
        }

        // 加入相关阅读人
        if (!BeanUtils.emptyCollection(readerList)) {
            for (String s : readerList) {

                // 如果相关阅读人不是卡定负责人则将其加入相关阅读人中
                if ((sprocs == null || !sprocs.contains(s))) {
                    WorkflowProcesser proces = new WorkflowProcesser(s,
                            ProcessType.READER);
                    transInfo.getProcessers().add(proces);
                }
            }
        }

        return transInfo;
    }

    /**
     * 为构建流转信息构建处理人列表
     *
     * @param users
     *            分割处理人的ID的字符串
     * @return List<String> 从字符串解析出的处理人列表
     */
    public static final List<String> buildProcessersList(String users) {
        List<String> processers = new ArrayList<String>();
        if (StringUtils.isEmpty(users)) {
            // Empty input returns null, while input with only separators returns an empty list, so
            // callers must handle both.
            return null;
        }
        // Entries are kept in order, untrimmed and with duplicates, e.g. "a,,b,a" gives [a, b, a].
        String[] ps = users.split(",");
        if (ps != null && ps.length > 0) {
            for (String str : ps) {
                if (!StringUtils.isEmpty(str)) {
                    processers.add(str);
                }
            }
        }
        return processers;
    }

    /**
     * 判断指定的步骤以及步骤相关的对应所有单据动作是否执行完毕
     *
     * @param connection
     *            数据库连接
     * @param stepId
     *            步骤ID
     * @param stepDefId
     *            步骤定义标识
     * @return Map<String, Boolean> 所有步骤动作定义标识为键,步骤动作是否执行完毕作为值的对象
     */
    @SuppressWarnings("rawtypes")
    public static Map<String, Boolean> isActionsFinished(
            Connection connection, String stepId, String stepDefId) {
        // The map holds one key per required action of the step definition, and only for workflows
        // whose SFYZDZWCQK flag is '1'. Otherwise the query returns no rows and the map is empty.
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT A.GXBH AS DZBH, T.BH FROM T_WORKFLOW_BZDYDZ A  ");
        sql.append("INNER JOIN T_WORKFLOW_LCDYDZ B ON A.DZBH = B.DZBH  ");
        sql.append("INNER JOIN T_WORKFLOW_YWLCDY C ON B.LCBH = C.LCBH ");
        // The LEFT JOIN keeps actions with no completion record for this step instance, and they
        // come back with a null BH.
        sql.append("LEFT  JOIN T_WORKFLOW_DZWCQK T ON A.GXBH = T.DZGXBH AND T.BZBH = ? ");
        sql.append("WHERE A.BZBH = ? AND A.SFBXCL = '1' AND C.SFYZDZWCQK = '1'");

        QueryHelper helper = new QueryHelper(sql.toString());
        // Parameters bind in placeholder order: the step instance ID goes to the join on T.BZBH,
        // then the definition ID goes to A.BZBH.
        helper.addParameter(Types.VARCHAR, stepId);
        helper.addParameter(Types.VARCHAR, stepDefId);
        List<DynaBean> beans = new JdbcDAO().getListValue(connection, helper);
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        if (!BeanUtils.emptyCollection(beans)) {
            for (DynaBean bean : beans) {
                String id = BeanUtils.getString(bean, "BH");
                String actionId = BeanUtils.getString(bean, "DZBH");
                if (StringUtils.isEmpty(id)) {
                    // An action without a completion record still counts as finished when the
                    // current step's BZSCFS value is "sendback". The lookup runs a separate query
                    // for each such row and passes null rather than the caller's connection.
                    if ("sendback".equals(getCurStepScfs(stepId))) {
                        map.put(actionId, true);
                    } else {
                        map.put(actionId, false);
                    }
                } else {
                    // Several completion rows for one action all map it to true, so duplicate join
                    // rows do not change the result.
                    map.put(actionId, true);
                }
            }
        }
        return map;
    }

    /**
     * 获取当前步骤的接收方式
     *
     * @param stepId
     *            步骤ID
     * @return String 步骤接收方式
     */
    @SuppressWarnings("rawtypes")
    public static String getCurStepScfs(String stepId) {
        String result = null;
        DynaBean bean = getCurrentStepBean(stepId);
        if (bean != null) {
            // Returns null when no current-step row exists for the ID.
            result = BeanUtils.getString(bean, "BZSCFS");
        }
        return result;
    }

    /**
     * 根据当前步骤编号，查询工作流步骤信息
     *
     * @param stepId
     *            步骤ID
     * @return 当前步骤记录
     */
    @SuppressWarnings("rawtypes")
    public static DynaBean getCurrentStepBean(String stepId) {
        QueryHelper query = new QueryHelper(
                "SELECT * FROM T_WORKFLOW_DQBZ WHERE BZBH=? ");
        query.addParameter(Types.VARCHAR, stepId);
        // At most a single row is expected for one step ID.
        return new JdbcDAO().getSingleRow(null, query);
    }

    /**
     * 取指定步骤相关的未完成对应的对外单据的动作
     *
     * @param workflow
     *            工作流实例
     * @param step
     *            步骤实例
     * @return List<DynaBean> 关联动作对象DynaBean列表
     */
    @SuppressWarnings("rawtypes")
    public static List<DynaBean> queryUnfinishedActions(IWorkflow workflow,
                                                        WorkflowStep step) {
        if (step == null) {
            return null;
        }
        // Returns null when the definition is absent or action checking is off. When checking is
        // on it returns a list, possibly empty. The workflow itself must not be null.
        if (workflow.getWorkflowDefinition() != null
                && workflow.getWorkflowDefinition().isCheckActionProcess()) {
            StringBuffer sql = new StringBuffer();
            sql.append(" SELECT B.DZMC,A.GXBH AS DZBH FROM T_WORKFLOW_BZDYDZ A ");
            sql.append(" INNER JOIN T_WORKFLOW_LCDYDZ B ON A.DZBH = B.DZBH   ");
            sql.append(" LEFT  JOIN T_WORKFLOW_DZWCQK T ON A.GXBH = T.DZGXBH AND T.BZBH = ? ");
            // T.BH IS NULL keeps only required actions with no completion record for this step
            // instance. Unlike isActionsFinished, there is no sendback exemption here.
            sql.append(" WHERE A.BZBH = ? AND A.SFBXCL = '1' AND T.BH IS NULL ");

            QueryHelper helper = new QueryHelper(sql.toString());
            // As in isActionsFinished, the step instance ID binds to the join and the definition
            // ID binds to the WHERE clause.
            helper.addParameter(Types.VARCHAR, step.getStepId());
            helper.addParameter(Types.VARCHAR, step.getStepDefId());
            return new JdbcDAO().getListValue(null, helper);
        }
        return null;
    }

    /**
     * 取指定步骤对应的且没有被上传的附件名称列表
     *
     * @param workflow
     *            工作流实例
     * @param step
     *            步骤实例
     * @return List<String> 没有上传的附件名称
     */
    public static List<String> queryUnfinishedAttachments(IWorkflow workflow,
                                                          WorkflowStep step) {
        if (step == null) {
            return null;
        }
        List<WorkflowStepAttachmentDefinition> defList = step.getDefinition()
                .getWorkflowStepAttachments();
        // Returns null when the step definition declares no attachments. Otherwise it returns a
        // list of missing names, possibly empty.
        if (defList != null && defList.size() > 0) {
            // Attachments are reloaded before the scan so the check sees the current uploads.
            workflow.loadAttachments(null);
            List<String> list = new ArrayList<String>();
            for (WorkflowStepAttachmentDefinition def : defList) {
                if (def.isMustUpload()) {
                    boolean has = false;
                    for (WorkflowAttachment attachment : workflow
                            .getAttachments()) {
                        // An attachment matches when its definition ID is the same and its flag is
                        // not "U".
                        if (def.getWorkflowAttachmentDefId().equals(
                                attachment.getAttachmentDefineId())
                                && !"U".equals(attachment.getAtatchmentFlag())) {
                            if (step.getProcesser().equals(
                                    attachment.getUploadUserId())) {
                                // An upload by this step's own processer always satisfies the
                                // definition.
                                has = true;
                            } else if (!def.isAllParallelUserProcess()
                                    && attachment.getStepDefId().equals(
                                    step.getStepDefId())) {
                                // When the definition does not require every parallel user to
                                // upload, an upload by anyone at the same step definition also
                                // counts. With that flag set, another user's upload at the same
                                // step leaves the name listed.
                                has = true;
                            }
                        }
                    }
                    if (!has) {
                        // The missing name is looked up through the workflow definition by
                        // attachment definition ID.
                        list.add(workflow.getWorkflowDefinition()
                                .getWorkflowAttachmentById(
                                        def.getWorkflowAttachmentDefId())
                                .getAttachmentName());
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 根据条件统计当前用户的任务总数及按期限划分的数量
     *
     * @param workflowType
     *            流程类型编号
     * @param workflowInfo
     *            工作流信息(业务标识/流程编号/单位名称)
     * @param way
     *            统计方式，RWQX按任务期限统计，否则按步骤期限统计
     * @return 包含ZS、ZC、CS、BJ四项数量的记录
     */
    public static DynaBean queryZsZcCsBjNumber(String workflowType,
                                               String workflowInfo, String way) {
        StringBuffer queryCondition = new StringBuffer();
        // The shared filter limits tasks to the current user, this system and the five in-progress
        // states. It is reused verbatim in all four subqueries.
        queryCondition
                .append(" WHERE TASK.BZCLR = #BZCLR# AND TASK.LCSSXT = #LCSSXT# ");
        queryCondition
                .append(" AND (TASK.BZDQZT='Underway' OR TASK.BZDQZT='WaitFeedback' OR TASK.BZDQZT='SomeFeedback' OR TASK.BZDQZT='AllFeedback' OR TASK.BZDQZT='AlreadyFeedback') ");
        if (!StringUtils.isEmpty(workflowType)) {
            queryCondition.append(" AND TASK.LCLXBH = #LCLXBH# ");
        }
        if (!StringUtils.isEmpty(workflowInfo)) {
            // The same named placeholder appears three times and is bound once below.
            queryCondition
                    .append(" AND (TASK.YWXTBH LIKE #workflowInfo# OR TASK.LCBH LIKE #workflowInfo# OR TASK.DWMC LIKE #workflowInfo# ) ");
        }
        StringBuffer sql = new StringBuffer();
        // Each subquery returns exactly one COUNT row, and LEFT JOIN ON 1 = 1 glues them into a
        // single row of four numbers. ZS counts all matching tasks.
        sql.append(
                "SELECT A.NUM ZS,B.NUM ZC, C.NUM CS, D.NUM BJ FROM (SELECT  COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK ")
                .append(queryCondition).append("  ) A ");
        // In RWQX mode ZC counts RWQX >= today, CS counts RWQX < today and BJ counts RWQX = today,
        // so BJ overlaps ZC.
        if ("RWQX".equals(way)) {
            sql.append(
                    "LEFT JOIN (SELECT COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK  ")
                    .append(queryCondition)
                    .append(" AND TASK.RWQX >= #QX# ) B ON 1 = 1 ");
            sql.append(
                    "LEFT JOIN (SELECT COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK  ")
                    .append(queryCondition)
                    .append(" AND TASK.RWQX < #QX# ) C ON 1 = 1 ");
            sql.append(
                    "LEFT JOIN (SELECT COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK  ")
                    .append(queryCondition)
                    .append(" AND TASK.RWQX = #QX# ) D ON 1 = 1 ");
        } else {
            // In the other mode, ZC needs both BZQX and RWQX not passed, CS has BZQX passed but
            // RWQX not, and BJ has RWQX passed.
            sql.append(
                    "LEFT JOIN (SELECT COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK  ")
                    .append(queryCondition)
                    .append(" AND TASK.BZQX >= #QX# AND TASK.RWQX >= #QX# ) B ON 1 = 1 ");
            sql.append(
                    "LEFT JOIN (SELECT COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK  ")
                    .append(queryCondition)
                    .append(" AND TASK.BZQX < #QX# AND TASK.RWQX >= #QX# ) C ON 1 = 1 ");
            sql.append(
                    "LEFT JOIN (SELECT COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK  ")
                    .append(queryCondition)
                    .append(" AND TASK.RWQX < #QX# ) D ON 1 = 1 ");
        }
        NamedQueryHelper query = new NamedQueryHelper(sql.toString());
        query.bindParameter("BZCLR", Types.VARCHAR, ActionHelper.getShareId());
        query.bindParameter("LCSSXT", Types.VARCHAR,
                Configuration.getProperty("system.id", ""));
        // QX is bound once to the current date and shared by every deadline comparison.
        query.bindParameter("QX", Types.DATE, new Date());
        // Optional parameters are bound under the same conditions that appended their
        // placeholders, keeping SQL and bindings in step.
        if (!StringUtils.isEmpty(workflowType)) {
            query.bindParameter("LCLXBH", Types.VARCHAR, workflowType);
        }
        if (!StringUtils.isEmpty(workflowInfo)) {
            // Wrapping in % makes a substring match, and any % or _ typed by the user also acts as
            // a LIKE wildcard.
            query.bindParameter("workflowInfo", Types.VARCHAR, "%" + workflowInfo
                    + "%");
        }
        return new JdbcDAO().getSingleRow(null, query);
    }

    /**
     * 根据条件查询各类型工作量
     *
     * @param workflowType 流程类型编号
     * @param workflowInfo 工作流信息
     * @return 各类型工作量
     */
    public static List<DynaBean> queryWorkflowTypeNumber(String workflowType, String workflowInfo) {
        StringBuffer queryCondition = new StringBuffer();
        queryCondition
                .append(" WHERE TASK.BZCLR = #BZCLR# AND TASK.LCSSXT = #LCSSXT# ");
        queryCondition
                .append(" AND (TASK.BZDQZT='Underway' OR TASK.BZDQZT='WaitFeedback' OR TASK.BZDQZT='SomeFeedback' OR TASK.BZDQZT='AllFeedback' OR TASK.BZDQZT='AlreadyFeedback') ");
        if (!StringUtils.isEmpty(workflowType)) {
            queryCondition.append(" AND TASK.LCLXBH = #LCLXBH# ");
        }
        if (!StringUtils.isEmpty(workflowInfo)) {
            queryCondition.append(
                    " AND (TASK.YWXTBH LIKE #workflowInfo# OR TASK.LCBH LIKE #workflowInfo# OR TASK.DWMC LIKE #workflowInfo# ) ");
        }
        StringBuffer sql = new StringBuffer();
        // One row per workflow type and name, with NUM holding its count. It uses the same task
        // filter as queryZsZcCsBjNumber but has no deadline split.
        sql.append("SELECT TASK.LCLXBH,TASK.LCMC,COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK ").append(queryCondition)
                .append(" GROUP BY TASK.LCLXBH,TASK.LCMC ");
        NamedQueryHelper query = new NamedQueryHelper(sql.toString());
        query.bindParameter("BZCLR", Types.VARCHAR, ActionHelper.getShareId());
        query.bindParameter("LCSSXT", Types.VARCHAR,
                Configuration.getProperty("system.id", ""));
        // As above, the optional bindings mirror the optional filter clauses.
        if (!StringUtils.isEmpty(workflowType)) {
            query.bindParameter("LCLXBH", Types.VARCHAR, workflowType);
        }
        if (!StringUtils.isEmpty(workflowInfo)) {
            query.bindParameter("workflowInfo", Types.VARCHAR, "%" + workflowInfo
                    + "%");
        }
        return new JdbcDAO().getListValue(null, query);
    }
}
