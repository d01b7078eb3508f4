/*
 * Holds one workflow step's definition, read over JDBC, and answers the engine's questions about
 * it. Callers set stepId and the owning workflow definition, then call load, which fills fields
 * from the step row, its actions, SQL scripts, option data, content form and attachments in that
 * order. Links to previous and next steps are injected by setters, and getChildrens sorts the next
 * steps lazily by the workflow's step relation map. Routing predicates such as canTransition,
 * canFinish and mustFinish come from those links, while the notification, countersign and
 * relation-limit settings are plain values captured during load.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.CountersignType;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcesserSelectType;
import com.fenrito.platform.workflow.definition.TaskNotifyDefinition;
import com.fenrito.platform.workflow.definition.TimeoutType;
import com.fenrito.platform.workflow.definition.URLWorkflowAction;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;
import com.fenrito.platform.workflow.definition.WorkflowFormType;
import com.fenrito.platform.workflow.definition.WorkflowJoinType;
import com.fenrito.platform.workflow.definition.WorkflowProcessersDefinition;
import com.fenrito.platform.workflow.definition.WorkflowReferenceDefinition;
import com.fenrito.platform.workflow.definition.WorkflowSqlScriptInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepAttachmentDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStepOptDefinition;
import com.fenrito.platform.workflow.definition.WorkflowTimeLimitDefinition;
import com.fenrito.platform.workflow.definition.WorkflowTimeType;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 基于JDBC技术实现的流程步骤定义对象封装
 */
public class JDBCWorkflowStepDefinition implements IWorkflowStepDefinition,
        Cloneable {

    private static final long serialVersionUID = 901247731722723825L;

    private String stepId;// 步骤编号

    private String stepDesc; // 步骤说明（即步骤名称）

    private int timeLimit;// 步骤期限

    /**
     * Typed as the JDBC implementation because setWorkflowDefinition casts to it. getChildrens
     * needs its step relation map and loadSqlScripts its flow type, so it must be set before load
     * or before the first getChildrens call.
     */
    private JDBCWorkflowDefinition workflowDefinition = null;// 所属流程定义

    private boolean canStop = false; // 是否允许结束流程

    /**
     * Holds only actions not flagged for mobile handling. loadActionsInfo routes mobile ones to
     * moblieActions instead, so one loaded action never appears in both lists.
     */
    private List<IWorkflowAction> actions = new ArrayList<IWorkflowAction>(); // 流程办文对应的Action对象

    /**
     * Null until setParents is called, unlike childrens, which starts as an empty list. hasParents
     * treats null and empty alike, so a step with neither counts as the first step.
     */
    private List<IWorkflowStepDefinition> parents = null; // 上一步骤列表

    private List<IWorkflowStepDefinition> childrens = new ArrayList<IWorkflowStepDefinition>(); // 下一步骤列表

    private boolean canGoBack = false; // 是否允许退回
    private String canGoBackStepDefIds; // 可退回的步骤定义编号，逗号分隔，为空表示不限

    private WorkflowTimeType timeType = WorkflowTimeType.WorkingDay; // 期限类型

    private boolean signature; // 是否允许签名,默认false

    private boolean canSplit; // 是否可分支,默认false

    /**
     * Set by the first getChildrens call and never reset in this class, so the list is sorted at
     * most once per object.
     */
    private boolean orderd = false; // 是否排序过了

    /**
     * Package-private, unlike the other fields. Set from the step row in loadBaseInfo and stays
     * false when no row is found.
     */
    boolean valid = false;// 是否有效

    private WorkflowJoinType joinType = null; // 合并类型

    /**
     * Defaults to true, and loadBaseInfo keeps it true for any stored value except "0", including
     * a null column.
     */
    private boolean antoTransable = true; // 是否具备自动流转能力

    /**
     * Fallback label. loadBaseInfo replaces it with the stored text whenever that text is not
     * blank.
     */
    private String actionDesc = "办理";// 步骤动作描述文本

    private boolean canRevoke = false;// 是否允许撤回

    private boolean canSingleFinish = false;// 是否允许本步骤完毕

    // 流程SQL执行脚本，默认为一个空列表
    private List<WorkflowSqlScriptInfo> workflowSqlScripts = new ArrayList<WorkflowSqlScriptInfo>();

    // 步骤退回SQL执行脚本，默认为一个空列表
    private List<WorkflowSqlScriptInfo> sendBackSqlScrpts = new ArrayList<WorkflowSqlScriptInfo>();

    private String statusCode;// 步骤对应的流程状态码编号

    private WorkflowProcessersDefinition procDefinition;// 步骤办理人定义

    private boolean margeMulti;//是否可以合并多条主数据
    private boolean deptMerge;//是否按部门合并

    private WorkflowJoinType subFlowJoinType;// 子流程合并类型定义

    private boolean timeoutNotify;		 /**超时后是否提醒**/

    private Float timeout;				 /**超时时间**/

    private TimeoutType timeoutType;     /**超时时间类型**/

    private TaskNotifyDefinition timeoutNotifyDefinition; /**超时时间通知方式**/

    private boolean taskNotify;

    private TaskNotifyDefinition taskNotifyDefinition; // [流程实例的步骤详细信息同步到任务]来自任务定义

    private boolean backedNotify;
    private TaskNotifyDefinition backedNotifyDefinition; // [步骤任务详细信息]退回时通知方式


    private boolean advanceNotify;

    private TaskNotifyDefinition advanceNotifyDefinition;  //步骤任务详细信息提前通知

    private TimeoutType advanceType; //提前提醒时间类型

    private Float advance; //提前提醒时间

    private String signatureDesc;//办理签名提示文本

    private String agreeDesc;//办理同意提示文本

    private String noAgreeDesc;//办理不同意提示文本

    private boolean subFlowJoin;   //启动子流程并合并到主流程

    private boolean moblieProcess = false; //是否有效参与移动端处理

    private WorkflowTimeLimitDefinition workflowTimeLimit; // 期限对象

    private WorkflowReferenceDefinition workflowReferenceDefinition; // 流程引用对象

    private List<IWorkflowAction> moblieActions = new ArrayList<IWorkflowAction>();  //移动端自定义动作


    private WorkflowStepOptDefinition workflowStepOpt; // 步骤定义自定义数据对象

    private boolean countersignStep;  //是否会签步骤

    private String countersignStepStatus;  //该步骤对于的流程状态码

    private String countersignStepActive;  //会签步骤激活时机定义,参与CountersignActiveType类型计算

    private CountersignType countersignType; //该步骤的会签类型

    private int order;  //该步骤的排序号

    private boolean revokeNotify;                        /**撤回时是否提醒**/

    private TaskNotifyDefinition revokeNotifyDefinition; /**撤回时通知方式定义**/

    private boolean finishNotify;						 /**结束时是否提醒**/

    private TaskNotifyDefinition finishNotifyDefinition; /**结束时通知方式定义**/

    private String feedbackStepId;  //反馈办理人所在的步骤编号
    private String feedbackUserId; //默认反馈办理人,用户编号，基于feedbackUserType定义
    private ProcesserSelectType feedbackUserType;// 默认办理人类型，取决与ProcesserSelectType类型的枚举类型定义

    private WorkflowFormInfo contentForm; //绑定表单

    private boolean relateWorkflow;//是否关联到其他流程
    /**
     * 引用范围:[null]不限,
     * [LZ]禁止流转,
     * [TH]禁止退回,
     * [CH]禁止撤回,
     * [JS]禁止结束
     * 可多选以逗号分隔
     */
    private String relateWorkflowLimit;

    /**
     * The four limit flags are only ever switched on, by the parsing of relateWorkflowLimit in
     * loadBaseInfo. Nothing in this class sets them back to false.
     */
    private boolean limitTransition;     //[禁止流转]

    private boolean limitSendback;       // [禁止退回]

    private boolean limitRevoke;         // [禁止撤回]

    private boolean limitFinish;         // [禁止结束]

    private boolean jointProcessStep;   //是否并联步骤

    private boolean collect;   //是否允许存档

    private boolean canTurnDeal;    //允许转办
    private boolean canSendShortMessage;    //允许发短信

    private boolean userDefine = false;//动态指定登陆用户处理

    //步骤附件定义
    private List<WorkflowStepAttachmentDefinition> workflowStepAttachments = new ArrayList<WorkflowStepAttachmentDefinition>();

    /**
     * Non-null after load, because loadStepOpt always installs a fresh object; null before the
     * first load.
     */
    public WorkflowStepOptDefinition getWorkflowStepOpt() {
        return this.workflowStepOpt;
    }

    /**
     * 返回步骤是否可以结束业务流程
     * @return boolean
     */
    public boolean canStopWorkflow() {
        return this.canStop;
    }

    /**
     * Returns the live list, which excludes mobile actions, in the query's sort order.
     */
    public List<IWorkflowAction> getActions() {
        return actions;
    }

    /**
     * 返回该步骤定义的编号
     * @return java.lang.String
     */
    public String getStepId() {
        return stepId;
    }

    /**
     * 返回该步骤定义的期限
     * @return int
     */
    public int getTimeLimit() {
        // The raw limit count from the step row; the unit it is counted in is held in timeType.
        return timeLimit;
    }

    /**
     * 返回该步骤定义所属的流程定义
     * @return com.fenrito.platform.workflow.definition.IWorkflowDefinition
     */
    public IWorkflowDefinition getWorkflowDefinition() {
        return workflowDefinition;
    }

    /**
     * Always false, whatever the step graph looks like.
     */
    public boolean hasBrotherStep() {
        return false;
    }

    public boolean isFirstStep() {
        // A step whose parents are null or empty is treated as the first step.
        return !hasParents();
    }

    public boolean isLastStep() {
        // A step with no next steps ends the flow. canTransition, canFinish and mustFinish apply
        // this test to each child.
        return !hasChildens();
    }

    /**
     * 根据流程步骤编号，加载流程步骤信息
     *
     * @param conn
     *            Connection 数据库连接
     */
    public boolean load(Connection conn) {
        // One DAO is built from the factory's data source and shared by every loader, while all
        // queries run on the caller's connection. Order matters: loadBaseInfo fills the scalar
        // settings first, and loadSqlScripts and loadFormRelations dereference the workflow
        // definition, so stepId and the definition must already be set.
        JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
        // 加载基本业务信息
        this.loadBaseInfo(dao, conn);
        // 加载动作定义
        this.loadActionsInfo(dao, conn);
        // 加载SQL脚本
        this.loadSqlScripts(dao, conn);
        // 自定业务数据加载
        this.loadStepOpt(dao, conn);

        //同步步骤表单
        this.loadFormRelations(dao, conn);

        //加载步骤附件定义
        this.loadAttachments(dao, conn);
        // Returns true unconditionally, so the result does not tell whether a step row was found.
        // A missing row just leaves the defaults in place.
        return true;
    }

    /**
     * Rebuilds workflowStepAttachments from the attachment rows bound to this step id. The list is
     * cleared before rows are added, so repeated calls replace rather than append, and no rows
     * leaves it empty.
     */
    public void loadAttachments(JdbcDAO dao, Connection conn) {
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_WORKFLOW_BZFJDY WHERE BZDYBH = ? ");
        helper.addParameter(Types.VARCHAR, this.stepId);
        List<DynaBean> lists = dao.getListValue(conn, helper);
        workflowStepAttachments.clear();
        if (lists != null && lists.size() > 0) {

            for (DynaBean bean : lists) {

                WorkflowStepAttachmentDefinition attachmentDefinition = new WorkflowStepAttachmentDefinition();

                attachmentDefinition.setId(BeanUtils.getString(bean, "BH"));

                attachmentDefinition.setWorkflowDefId(BeanUtils.getString(bean, "LCBH"));

                // The step id comes from this object rather than from the row, which already
                // matched it in the WHERE clause.
                attachmentDefinition.setStepDefId(this.stepId);

                attachmentDefinition.setWorkflowAttachmentDefId(BeanUtils.getString(bean, "LCFJDYBH"));

                // These flags are true only for the exact string "1"; null, "0" or any other value
                // gives false.
                attachmentDefinition.setMustUpload("1".equals(BeanUtils.getString(bean, "SFBXSC") ));

                attachmentDefinition.setAllParallelUserProcess("1".equals(BeanUtils.getString(bean, "SFBXRYDCL") ));

                // The view flag works the other way round: only "0" turns it off, so a null or
                // missing value yields true.
                attachmentDefinition.setCanLook( !"0".equals(BeanUtils.getString(bean, "SFKYCK") ));

                attachmentDefinition.setCanEdit("1".equals(BeanUtils.getString(bean, "SFKYBJ") ));

                attachmentDefinition.setCanUpload("1".equals(BeanUtils.getString(bean, "SFKYSC") ));

                attachmentDefinition.setCanDownload("1".equals(BeanUtils.getString(bean, "SFKYXZ") ));

                attachmentDefinition.setCanDelete("1".equals(BeanUtils.getString(bean, "SFKYSCU") ));

                attachmentDefinition.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));

                attachmentDefinition.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));

                attachmentDefinition.setCjr(BeanUtils.getString(bean, "CJR"));

                attachmentDefinition.setXgr(BeanUtils.getString(bean, "XGR"));

                workflowStepAttachments.add(attachmentDefinition);
            }
        }

    }



    /**
     * Binds the step's content form only when the owning workflow's content type is "FORM". For
     * other types contentForm keeps whatever value it already had.
     */
    private void loadFormRelations(JdbcDAO dao, Connection conn) {
        // 内容表单定义
        if ("FORM".equals(this.getWorkflowDefinition().getContentType()) ) {
            QueryHelper helper = new QueryHelper();
            helper.setHql("SELECT XH,BDXH FROM T_WORKFLOW_LCBDGX WHERE LX = ? AND GLBH = ?");
            helper.addParameter(Types.VARCHAR, WorkflowFormType.STEP_CONTENT.name());
            helper.addParameter(Types.VARCHAR, this.stepId); //步骤编号
            DynaBean db = dao.getSingleRow(conn, helper);

            // There are three outcomes. A row with a non-empty id builds a STEP_CONTENT form tied
            // to this step. A row with an empty id leaves contentForm unchanged. No row falls back
            // to the workflow's start form.
            if (db != null) {
                String id = BeanUtils.getString(db, "XH");

                if (!StringUtils.isEmpty(id)) {
                    WorkflowFormInfo info = new WorkflowFormInfo();
                    info.setId(id);
                    info.setType(WorkflowFormType.STEP_CONTENT);
                    info.setRelateId(this.stepId);
                    info.setFormId(BeanUtils.getString(db, "BDXH"));
                    info.loadColumnInfo();
                    this.setContentForm(info);
                }

            }
            else {
                this.setContentForm(this.getWorkflowDefinition().getStartForm());
            }
        }
    }

    /**
     * Always replaces workflowStepOpt with a new object, even when no option row exists, so
     * earlier option data is dropped on reload.
     */
    private void loadStepOpt(JdbcDAO dao, Connection conn) {
        String sql = new StringBuilder(256).append(" SELECT XH,BZBH,THDY,ZDLZDY,SGLZDY,CSDY,LCLBDY,LCSTDY,FJXXDY,LWYYDY,BLWBDY,XBBLWBDY,JSLCDY,BZXZDY,SFYX,CLRXSFS,BBZLZDZDY,JBDY")
            .append(" FROM T_WORKFLOW_BZZDYXX WHERE BZBH = ? ").toString();
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, this.stepId);
        DynaBean bean = dao.getSingleRow(conn, helper);
        this.workflowStepOpt = new WorkflowStepOptDefinition();
        if (bean != null) {
            this.workflowStepOpt.setXh(BeanUtils.getString(bean, "XH"));
            this.workflowStepOpt.setBzbh(BeanUtils.getString(bean, "BZBH"));
            this.workflowStepOpt.setThdy(BeanUtils.getString(bean, "THDY"));
            this.workflowStepOpt.setZdlzdy(BeanUtils.getString(bean, "ZDLZDY"));
            this.workflowStepOpt.setSglzdy(BeanUtils.getString(bean, "SGLZDY"));
            this.workflowStepOpt.setCsdy(BeanUtils.getString(bean, "CSDY"));
            this.workflowStepOpt.setLclbdy(BeanUtils.getString(bean, "LCLBDY"));
            this.workflowStepOpt.setLcstdy( BeanUtils.getString(bean, "LCSTDY") );
            this.workflowStepOpt.setFjxxdy(BeanUtils.getString(bean, "FJXXDY"));
            this.workflowStepOpt.setLwyydy(BeanUtils.getString(bean, "LWYYDY"));
            this.workflowStepOpt.setBlwbdy(BeanUtils.getString(bean, "BLWBDY"));
            this.workflowStepOpt.setXbblwbdy(BeanUtils.getString(bean, "XBBLWBDY"));
            this.workflowStepOpt.setJslcdy(BeanUtils.getString(bean, "JSLCDY"));
            this.workflowStepOpt.setBzxzdy(BeanUtils.getString(bean, "BZXZDY"));
            // valid is true unless the stored flag is exactly "0", while showAllUsers is true only
            // for "1". When no row exists, neither setter runs and the object keeps its own
            // defaults.
            this.workflowStepOpt.setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
            this.workflowStepOpt.setShowAllUsers("1".equals(BeanUtils.getString(bean, "CLRXSFS")));
            this.workflowStepOpt.setBbzlzdzdy(BeanUtils.getString(bean, "BBZLZDZDY"));
            this.workflowStepOpt.setJbdy(BeanUtils.getString(bean, "JBDY"));
        }

        // process(true) runs whether or not a row was found, so it also sees an empty object.
        this.workflowStepOpt.process(true);
    }

    /**
     * 加载步骤Action 动作
     *
     */
    private void loadActionsInfo(JdbcDAO dao, Connection conn) {
        // Joins each step-action link to its action and to two optional form bindings, one on the
        // action itself and one on the link. DZ.SFZD is aliased ZSZD so it does not clash with
        // GX.SFZD. The ORDER BY puts rows whose action-level SFZD is "1" last (key 9 versus 1),
        // then sorts by the link's PXH. For example, link A (flag 0, PXH 2) comes before link B
        // (flag 1, PXH 1).
        String sql = new StringBuilder(256)
                .append(" SELECT GX.GXBH,DZ.DZBH,DZ.DZMC,DZ.DZMS,DZ.DZLX,DZ.DZLJ,GX.SFBXCL,GX.PXH,DZ.SFYX,DZ.SFZD ZSZD,")
                .append(" GX.SFZD,DZ.SFYXSJCL,DZ.DZDM,LCDZBDGX.XH AS LCDZBDGXXH,BZDZBDGX.XH AS BZDZBDGXXH,LCDZBDGX.BDXH,BZDZBDGX.BDXH AS BZDZBDGXBDXH ")
                .append(" FROM T_WORKFLOW_LCDYDZ DZ ")
                .append(" INNER JOIN T_WORKFLOW_BZDYDZ GX ON DZ.DZBH = GX.DZBH ")
                .append(" LEFT JOIN T_WORKFLOW_LCBDGX LCDZBDGX ON DZ.DZBH = LCDZBDGX.GLBH AND LCDZBDGX.LX = ? ")
                .append(" LEFT JOIN T_WORKFLOW_LCBDGX BZDZBDGX ON GX.GXBH = BZDZBDGX.GLBH AND BZDZBDGX.LX = ? ")
                .append(" WHERE GX.BZBH = ?")
                .append(" ORDER BY (CASE WHEN DZ.SFZD = '1' THEN 9 ELSE 1 END),GX.PXH ")
                .toString();
        QueryHelper helper = new QueryHelper(sql);
        // The three parameters must follow placeholder order. The first fills the workflow-level
        // form join, the second the step-level form join, and the third the WHERE on the step id.
        helper.addParameter(Types.VARCHAR, WorkflowFormType.WORKFLOW_ACTION.name());
        helper.addParameter(Types.VARCHAR, WorkflowFormType.STEP_ACTION.name());
        helper.addParameter(Types.VARCHAR, this.stepId);
        List<DynaBean> lists = dao.getListValue(conn, helper);
        // Both lists are cleared first, so a reload replaces rather than duplicates actions. With
        // no rows, both stay empty.
        this.actions.clear();
        this.moblieActions.clear();
        if (lists != null && lists.size() > 0) {
            for (DynaBean bean : lists) {
                // Every action is built as a URLWorkflowAction, whatever its stored type column
                // holds.
                IWorkflowAction action = new URLWorkflowAction();

                action.setActionId(BeanUtils.getString(bean, "GXBH"));//动作编号

                action.setId(BeanUtils.getString(bean, "DZBH"));//全局唯一动作编号

                action.setActionName(BeanUtils.getString(bean, "DZMC"));//动作名称

                action.setActionDesc(BeanUtils.getString(bean, "DZMS"));//动作描述

                action.setActionType(BeanUtils.getString(bean, "DZLX"));//动作类型(暂时支持URL类型)

                action.setActionDefinitionUrl(BeanUtils.getString(bean, "DZLJ"));//动作路径

                action.setPxh(BeanUtils.getIntValue(bean, "PXH")); //排序号

                action.setValid("1".equals(BeanUtils.getString(bean, "SFYX")));//是否有效

                action.setMustProcess("1".equals(BeanUtils.getString(bean, "SFBXCL")));//是否必须处理

                // readonly comes from the step-action link's flag, while selfReadOnly comes from
                // the action's own flag through the ZSZD alias.
                action.setReadonly("1".equals(BeanUtils.getString(bean, "SFZD")));//是否置灰

                action.setSelfReadOnly("1".equals(BeanUtils.getString(bean, "ZSZD")));//是否置灰

                // Each action keeps a back reference to this step definition.
                action.setStepDefinition(this);

                action.setMoblieAction("1".equals(BeanUtils.getString(bean, "SFYXSJCL")));//是否具备移动端处理能力

                action.setActionCode(BeanUtils.getIntValue(bean, "DZDM"));

                // Mobile-capable actions go only to moblieActions and the rest only to actions;
                // within each list the query's order is kept.
                if (action.isMoblieAction()) {
                    //动作属于移动端动作
                    this.moblieActions.add(action);
                }
                else {
                    this.actions.add(action);
                }

                //步骤与动作绑定表单
                String id = BeanUtils.getString(bean, "BZDZBDGXXH");
                if (!StringUtils.isEmpty(id)) {
                    //添加步骤的动作表单
                    WorkflowFormInfo info = new WorkflowFormInfo();
                    info.setId(id);
                    info.setType(WorkflowFormType.STEP_ACTION);
                    info.setRelateId(action.getActionId());
                    info.setFormId(BeanUtils.getString(bean, "BZDZBDGXBDXH"));
                    info.loadColumnInfo();
                    action.setActionForm(info);
                }
                else {
                    id = BeanUtils.getString(bean, "LCDZBDGXXH");
                    if (!StringUtils.isEmpty(id)) {
                        //添加流程动作表单
                        WorkflowFormInfo info = new WorkflowFormInfo();
                        info.setId(id);
                        info.setType(WorkflowFormType.WORKFLOW_ACTION);
                        info.setRelateId(action.getId());
                        info.setFormId(BeanUtils.getString(bean, "BDXH"));
                        info.loadColumnInfo();
                        action.setActionForm(info);
                    }

                }
            }
        }
    }

    /**
     * 步骤基本信息定义,
     *
     * @param conn
     *            Connection
     */
    private void loadBaseInfo(JdbcDAO dao, Connection conn) {
        // Reads the step's definition row and maps its columns into most of this object's scalar
        // settings. The newline characters only break the SQL text into lines. When no row
        // matches, nothing is assigned and every field keeps its prior value or default.
        StringBuilder sql = new StringBuilder(200)
                .append(" SELECT BZBH,LCBH,BZMC,BZQX,QXDW, ").append('\n')
                .append(" LCZTM,SFYX,SFTXFZ,SFYXQZ,BLDZMS,").append('\n')
                .append(" SFYXTH,SFKYHBBX,HBLX,ZLCHBLX,SFKYJSLC,").append('\n')
                .append(" CLRDYBH,CSSFTZ,CSSJ,CSSJDW,CSTZFS,").append('\n')
                .append(" XRWSFTZ,XRWTZFS,THSFTZ,THTZFS,SFYXZDLZ,").append('\n')
                .append(" QZZD,TYZD,BTYZD,SFTQTX,TQTXFS,TQSJ,TQSJDW,SFZLCHBD, ").append('\n')
                .append(" BZQXBL,BZBDS,SFYXSJCL,SFKYCH,SFKYCLWB,SFHQBZ,FQHQBZZT,FQHQBZJHSJ,HQLX,PXH, ").append('\n')
                .append(" CHSFTZ,CHTZFS,JSSFTZ,JSTZFS,HQFHBZ,HQFHR,HQFHRLX,SFGLRW,GLRWXZGN,SFHBBZ,SFXYHZ,SFYXJB,SFYXFDX,SFYXZDYLZ, ").append('\n')
                .append(" KTHBZDYBH,SFABMHB ").append('\n')
                .append(" FROM T_WORKFLOW_LCBZDY WHERE BZBH = ? ORDER BY PXH ").append('\n');
        QueryHelper helper = new QueryHelper(sql.toString());
        helper.addParameter("1", Types.VARCHAR, this.stepId);
        DynaBean bean = dao.getSingleRow(conn, helper);
        helper.clearParameters();
        if (bean != null) {

            this.stepDesc = BeanUtils.getString(bean, "BZMC");//步骤名称

            // Boolean columns in this method use the string "1" for true, and anything else,
            // including null, gives false, except where a comment says otherwise.
            this.canStop = "1".equals(BeanUtils.getString(bean, "SFKYJSLC"));//是否允许结束流程
            this.timeLimit = BeanUtils.getIntValue(bean, "BZQX");//步骤期限

            this.canGoBack = "1".equals(BeanUtils.getString(bean, "SFYXTH"));//是否允许退回
            this.canGoBackStepDefIds = BeanUtils.getString(bean, "KTHBZDYBH");

            this.statusCode = BeanUtils.getString(bean, "LCZTM");//流程状态值

            // valueOf throws for a null or unrecognised name, and both cases fall back to
            // WorkingDay. For example, a stored value that matches no constant name yields
            // WorkingDay.
            try {
                this.timeType = WorkflowTimeType.valueOf(BeanUtils.getString(bean, "QXDW"));// 期限类型
            } catch (Exception e) {
                this.timeType = WorkflowTimeType.WorkingDay;// 如果找不到期限类型，则设置为默认的工作日
            }

            //期限变量值定义
            String param = BeanUtils.getString(bean, "BZQXBL");
            //期限表达式
            String expression = BeanUtils.getString(bean, "BZBDS");

            //步骤期限定义对象
            this.workflowTimeLimit = new WorkflowTimeLimitDefinition(this.timeLimit,this.timeType .name(),param,expression);

            this.valid = "1".equals(BeanUtils.getString(bean, "SFYX"));//是否有效

            this.canSplit = "1".equals(BeanUtils.getString(bean, "SFTXFZ"));//是否允许分支

            this.signature = "1".equals(BeanUtils.getString(bean, "SFYXQZ"));//是否允许签名

            this.margeMulti = "1".equals(BeanUtils.getString(bean, "SFKYHBBX"));//是否可以合并多条主数据
            this.deptMerge = "1".equals(BeanUtils.getString(bean, "SFABMHB"));//是否按部门合并

            this.subFlowJoin = "1".equals(BeanUtils.getString(bean, "SFZLCHBD"));//是否打开并合并子流程
            //子流程的合并类型，流程引擎的默认类型
            try {
                this.subFlowJoinType = WorkflowJoinType.valueOf(BeanUtils.getString(bean, "ZLCHBLX"));
            } catch (Exception e) {
                this.subFlowJoinType = WorkflowJoinType.LastStepJoin;// 如果找不到合并类型，则设置为默认的合并类型
            }
            //是否允许结束业务流程

            this.canStop = "1".equals(BeanUtils.getString(bean, "SFKYJSLC"));//是否允许结束流程

            this.canSingleFinish = "1".equals(BeanUtils.getString(bean, "SFKYCLWB"));//是否允许完毕本步骤

            this.antoTransable = !"0".equals(BeanUtils.getString(bean, "SFYXZDLZ"));//是否允许自动流转,只有在设定为0时，才设置为false值

            this.canRevoke = "1".equals(BeanUtils.getString(bean, "SFKYCH"));//是否允许撤回

            try {
                this.joinType = WorkflowJoinType.valueOf(BeanUtils.getString(bean, "HBLX"));
            } catch (Exception e) {
                this.joinType = WorkflowJoinType.LastStepJoin;
            }
            // 设置流程的办理人定义信息
            String clrbh = BeanUtils.getString(bean, "CLRDYBH");//办理人编号
            // The processer definition is loaded with the same DAO and connection only for a
            // non-blank id. Otherwise procDefinition keeps its existing value, which is null after
            // construction.
            if (!StringUtils.isBlank(clrbh)) {
                this.procDefinition = new WorkflowProcessersDefinition();
                this.procDefinition.setId(clrbh);
                this.procDefinition.load(dao, conn, true);
            }

            //办理动作描述文本
            String bldzms = BeanUtils.getString(bean, "BLDZMS");
            // Values that StringUtils.isBlank rejects are replaced by the built-in default text.
            // The three signature prompts below follow the same rule.
            this.actionDesc = StringUtils.isBlank(bldzms) ? "办理" : bldzms;
            //签名文本
            String signature = BeanUtils.getString(bean, "QZZD");
            //同意签名文本
            String agree = BeanUtils.getString(bean, "TYZD");

            String noagree = BeanUtils.getString(bean, "BTYZD");


            this.signatureDesc = StringUtils.isBlank(signature)? "是否同意" : signature;
            this.agreeDesc = StringUtils.isBlank(agree)? "同意" : agree;
            this.noAgreeDesc = StringUtils.isBlank(noagree)? "不同意": noagree;

            this.timeoutNotify = "1".equals(BeanUtils.getString(bean, "CSSFTZ"));
            // The timeout amount, unit and notification definition are read only when the flag is
            // "1"; otherwise they keep their previous values, null after construction. A null or
            // unknown unit falls back to Day.
            if (this.timeoutNotify) {
                this.timeout = BeanUtils.getFloatValue(bean, "CSSJ");

                try {
                    this.timeoutType = TimeoutType.valueOf(BeanUtils.getString(bean, "CSSJDW"));
                } catch (Exception e) {
                    this.timeoutType = TimeoutType.Day;
                }

                String strNotiryProc = BeanUtils.getString(bean, "CSTZFS");
                // Each notification definition is created with just the stored id and then loads
                // its own details through the shared DAO and connection. The task, sendback,
                // advance, revoke and finish notifications below follow this pattern, each only
                // when its flag is "1".
                this.timeoutNotifyDefinition = new TaskNotifyDefinition();
                this.timeoutNotifyDefinition.setId(strNotiryProc);

                this.timeoutNotifyDefinition.load(dao, conn, true);
            }


            //[流程实例的步骤详细信息同步到任务]是否提醒(设定是则将在生成任务的同时生成任务提醒)
            this.taskNotify = "1".equals(BeanUtils.getString(bean, "XRWSFTZ"));
            if (this.taskNotify) {
                //[流程实例的步骤详细信息同步到任务]提醒方式编号
                this.taskNotifyDefinition = new TaskNotifyDefinition();
                String taskNotifyId = BeanUtils.getString(bean, "XRWTZFS");
                this.taskNotifyDefinition.setId(taskNotifyId);
                this.taskNotifyDefinition.load(dao, conn, true);
            }

            //是否步骤被退回通知
            this.backedNotify = "1".equals(BeanUtils.getString(bean, "THSFTZ"));
            if (backedNotify) {
                this.backedNotifyDefinition = new TaskNotifyDefinition();
                String backedNotifyId = BeanUtils.getString(bean, "THTZFS");
                backedNotifyDefinition.setId(backedNotifyId);
                backedNotifyDefinition.load(dao, conn, true);
            }

            //是否提前提醒
            this.advanceNotify = "1".equals(BeanUtils.getString(bean, "SFTQTX"));
            if (this.advanceNotify) {
                // Advance reminders mirror the timeout block: amount, unit with Day as fallback,
                // and a notification definition. The local variable named advanceType holds the
                // notification id, not the unit.
                this.advance = BeanUtils.getFloatValue(bean, "TQSJ");

                try {
                    this.advanceType = TimeoutType.valueOf(BeanUtils.getString(bean, "TQSJDW"));
                }
                catch (Exception e) {
                    this.advanceType = TimeoutType.Day;
                }

                String advanceType = BeanUtils.getString(bean, "TQTXFS");
                this.advanceNotifyDefinition = new TaskNotifyDefinition();
                advanceNotifyDefinition.setId(advanceType);
                this.advanceNotifyDefinition.load(dao, conn, true);
            }

            // Looked up by step id through the workflow manager on the same connection.
            // isWorkflowReference later checks it for null and validity.
            this.workflowReferenceDefinition =  WorkflowFactory.getWorkflowManager().loadWorkflowReferencDefinition(conn, this.stepId);

            //是否具备移动端处理能力
            this.moblieProcess = "1".equals(BeanUtils.getString(bean, "SFYXSJCL"));

            this.countersignStep = "1".equals(BeanUtils.getString(bean, "SFHQBZ"));

            this.countersignStepStatus = BeanUtils.getString(bean, "FQHQBZZT");

            this.countersignStepActive = BeanUtils.getString(bean, "FQHQBZJHSJ");

            // A null or unknown countersign type falls back to PARALLEL.
            try {
                this.countersignType = CountersignType.valueOf(BeanUtils.getString(bean, "HQLX"));
            } catch (Exception e) {
                this.countersignType =  CountersignType.PARALLEL;
            }

            // Any exception while reading the sort number leaves order at 0.
            try {
                this.order = BeanUtils.getIntValue(bean, "PXH");
            } catch (Exception e) {
                this.order = 0;
            }

            this.revokeNotify = "1".equals(BeanUtils.getString(bean, "CHSFTZ"));
            if (revokeNotify) {
                this.revokeNotifyDefinition = new TaskNotifyDefinition();
                String revokeNotifyId = BeanUtils.getString(bean, "CHTZFS");
                this.revokeNotifyDefinition.setId(revokeNotifyId);
                this.revokeNotifyDefinition.load(dao, conn, true);
            }

            this.finishNotify = "1".equals(BeanUtils.getString(bean, "JSSFTZ"));
            if (finishNotify) {
                this.finishNotifyDefinition = new TaskNotifyDefinition();
                String finishNotifyId = BeanUtils.getString(bean, "JSTZFS");
                this.finishNotifyDefinition.setId(finishNotifyId);
                this.finishNotifyDefinition.load(dao, conn, true);
            }

            this.feedbackStepId = BeanUtils.getString(bean, "HQFHBZ");

            this.feedbackUserId = BeanUtils.getString(bean, "HQFHR");

            // Unlike the other enum columns, this one has no default: a null or unknown value
            // leaves feedbackUserType unchanged, which is null after construction.
            try {
                this.feedbackUserType = ProcesserSelectType.valueOf(BeanUtils.getString(bean, "HQFHRLX"));
            } catch (Exception e) {}


            this.relateWorkflow = "1".equals(BeanUtils.getString(bean, "SFGLRW"));

            this.relateWorkflowLimit = BeanUtils.getString(bean, "GLRWXZGN");
            // Limits are parsed only when the relation flag is on and the list is non-empty. The
            // string is split on commas and each token must match exactly. So "LZ,JS" sets
            // limitTransition and limitFinish, while a token with spaces such as " TH", or an
            // unknown code, is ignored.
            if (this.relateWorkflow && !StringUtils.isEmpty(this.relateWorkflowLimit)) {
                //流程关联操作限制信息分析及定义
                String[] ops = this.relateWorkflowLimit.split(",");
                for (String op : ops) {
                    if ("LZ".equals(op)) {
                        limitTransition = true;
                    }
                    else if ("TH".equals(op) ) {
                        limitSendback = true;
                    }
                    else if ("CH".equals(op)) {
                        limitRevoke = true;
                    }
                    else if ("JS".equals(op) ) {
                        limitFinish = true;
                    }
                }
            }


          // The remaining switches use the same "1"-only rule.
          this.jointProcessStep = "1".equals(BeanUtils.getString(bean, "SFHBBZ"));
          this.collect = "1".equals(BeanUtils.getString(bean, "SFXYHZ"));
          this.canTurnDeal = "1".equals(BeanUtils.getString(bean, "SFYXJB"));
          this.canSendShortMessage = "1".equals(BeanUtils.getString(bean, "SFYXFDX"));
          this.userDefine = "1".equals(BeanUtils.getString(bean, "SFYXZDYLZ"));
        }

    }

    /**
     * 步骤绑定SQL语句
     * @param conn Connection
     */
    private void loadSqlScripts(JdbcDAO dao, Connection conn) {
        // Loads the SQL scripts bound to this step, filtered by the workflow's flow type and the
        // step id. Both lists are cleared first, so a reload replaces their contents.
        String sql = new StringBuilder(256)
                .append(" SELECT BH,LCBH,BZBH,SQLJB,SQLVALUES,CJSJ,CJR,XGSJ,XGR,SSLX")
                .append(" FROM T_WORKFLOW_SQL_SCRIPT  ")
                .append(" WHERE LCBH = ? AND BZBH=? ").toString();
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, this.workflowDefinition.getFlowType());
        helper.addParameter(Types.VARCHAR, this.stepId);
        List<DynaBean> lists = dao.getListValue(conn, helper);
        this.workflowSqlScripts.clear();
        this.sendBackSqlScrpts.clear();
        if (lists != null && lists.size() > 0) {

            for (DynaBean bean : lists) {
                WorkflowSqlScriptInfo sqlscript = new WorkflowSqlScriptInfo();
                sqlscript.setUpdateArgsValue(BeanUtils.getString(bean, "SQLVALUES"));
                sqlscript.setUpdateSQL(BeanUtils.getString(bean, "SQLJB"));
                String sqlType = BeanUtils.getString(bean, "SSLX");
                //设置脚本执行所属的执行类型值
                if (StringUtils.isEmpty(sqlType)
                        || "TRANSITION".equals(sqlType) ) {
                    //流转以及删除与插入该步骤是默认执行的脚本
                    this.workflowSqlScripts.add(sqlscript);
                }
                else if ("SENDBACK".equals(sqlType) ) {
                    //退回类型执行脚本
                    this.sendBackSqlScrpts.add(sqlscript);
                }
            }
        }
    }

    /**
     * 设置该步骤的唯一编号
     *
     * @param stepId
     *            java.lang.String
     */
    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    /**
     * 设置该步骤设定的期限
     *
     * @param timeLimit
     *            int
     */
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * 设置该步骤所属的流程定义
     *
     * @param workflowDefinition
     *            com.fenrito.platform.workflow.definition.IWorkflowDefinition
     */
    public void setWorkflowDefinition(IWorkflowDefinition workflowDefinition) {
        // The cast requires the JDBC implementation, so any other IWorkflowDefinition throws
        // ClassCastException here; null passes the cast unchanged.
        this.workflowDefinition = (JDBCWorkflowDefinition) workflowDefinition;
    }

    public String getStepDesc() {
        return stepDesc;
    }

    public void setStepDesc(String stepDesc) {
        this.stepDesc = stepDesc;
    }

    public boolean canGoBack() {
        return canGoBack;
    }

    /**
     * Returns the raw comma-separated id string from the step row, without splitting it.
     */
    public String getCanGoBackStepDefIds() {
        return canGoBackStepDefIds;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public WorkflowTimeType getTimeType() {
        return timeType;
    }

    public void setTimeType(WorkflowTimeType timeType) {
        this.timeType = timeType;
    }

    /**
     * Sorts the next steps in place on the first call, using JdbcStepComparator seeded with this
     * step's id and the workflow's step relation map. Lists of zero or one element are not sorted
     * but are still marked as ordered. The returned list is the same object held in childrens.
     */
    public List<IWorkflowStepDefinition> getChildrens() {

        if (!this.orderd) {
            if (this.childrens.size() > 1) {
                //排序规则需要绑定到流程启动时的步骤规则顺序
                Map<String, Integer> relations = ((JDBCWorkflowDefinition)this.getWorkflowDefinition()).getStepRelationMap();
                Collections.sort(this.childrens, new JdbcStepComparator(this.getStepId(), relations));
            }
            this.orderd = true;
        }
        return childrens;
    }

    public List<IWorkflowStepDefinition> getParents() {
        // May return null when setParents was never called.
        return parents;
    }

    public boolean hasChildens() {
        // Tolerates a null list, which setChildrens can install.
        return this.childrens != null && this.childrens.size() > 0;
    }

    public boolean hasParents() {
        return this.parents != null && this.parents.size() > 0;
    }

    public void setChildrens(List<IWorkflowStepDefinition> childrens) {
        // Replaces the list without clearing orderd, so a list set after the first getChildrens
        // call is returned in the order given.
        this.childrens = childrens;
    }

    public void setParents(List<IWorkflowStepDefinition> parents) {
        this.parents = parents;
    }

    /**
     * 构建工作流
     */
    public void buildStep() {
    }

    /**
     * 是否有签名，默认为false
     */
    public boolean canSignature() {
        return signature;
    }

    public void setSignature(boolean signature) {
        this.signature = signature;
    }

    /**
     * 是否可以分支 ，默认为false
     */
    public boolean canSplit() {
        return canSplit;
    }

    /**
     * 设置是否可以分支
     *
     * @param canSplit
     *            boolean
     */
    public void setSplit(boolean canSplit) {
        this.canSplit = canSplit;
    }

    /**
     * 查看该步骤定义是否有效
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * 设置该步骤定义是否有效
     *
     * @param valid
     *            boolean 是否有效
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Multi-line diagnostic summary of the id, name, limit and its unit, and the stop, go-back,
     * signature, split and validity flags.
     */
    public String toString() {
        return new StringBuilder(200)
                .append("步骤定义[").append(this.getStepId()).append("]的详细信息如下：\n")
                .append("步骤编号[").append(this.getStepId()).append("]\n")
                .append("步骤名称[").append(this.getStepDesc()).append("]\n")
                .append("步骤期限[").append(this.getTimeLimit()).append("]\n")
                .append("期限类型[").append(this.timeType)
                .append("](注：Working 工作日 Day 自然日)\n")
                .append("是否可以结束办文[").append(this.canStop).append("]\n")
                .append("是否允许撤回[").append(this.canGoBack).append("]\n")
                .append("是否允许签名[").append(this.canSignature()).append("]\n")
                .append("是否允许分支[").append(this.canSplit).append("]\n")
                .append("步骤是否有效[").append(this.isValid()).append("]\n")
                .toString();
    }

    public WorkflowJoinType getJoinType() {
        return joinType;
    }

    public void setJoinType(WorkflowJoinType joinType) {
        this.joinType = joinType;
    }

    public WorkflowProcessersDefinition getProcDefinition() {
        return procDefinition;
    }

    public void setProcDefinition(WorkflowProcessersDefinition procDefinition) {
        this.procDefinition = procDefinition;
    }

    public boolean isBackedNotify() {
        return this.backedNotify;
    }

    public void setBackedNotify(boolean backedNotify) {
        this.backedNotify = backedNotify;
    }

    public TaskNotifyDefinition getBackedNotifyDefinition() {
        return this.backedNotifyDefinition;
    }

    public void setBackedNotifyDefinition(TaskNotifyDefinition backedNotifyDefinition) {
        this.backedNotifyDefinition = backedNotifyDefinition;
    }

    public boolean isTaskNotify() {
        return this.taskNotify;
    }

    public void setTaskNotify(boolean taskNotify) {
        this.taskNotify = taskNotify;
    }

    public TaskNotifyDefinition getTaskNotifyDefinition() {
        return this.taskNotifyDefinition;
    }

    public void setTaskNotifyDefinition(TaskNotifyDefinition taskNotifyDefinition) {
        this.taskNotifyDefinition = taskNotifyDefinition;
    }

    public Float getTimeout() {
        // Null unless the timeout flag was on during load or a value was set directly.
        return this.timeout;
    }

    public void setTimeout(Float timeout) {
        this.timeout = timeout;
    }

    public boolean isTimeoutNotify() {
        return this.timeoutNotify;
    }

    public void setTimeoutNotify(boolean timeoutNotify) {
        this.timeoutNotify = timeoutNotify;
    }

    public TaskNotifyDefinition getTimeoutNotifyDefinition() {
        return this.timeoutNotifyDefinition;
    }

    public void setTimeoutNotifyDefinition(TaskNotifyDefinition timeoutNotifyDefinition) {
        this.timeoutNotifyDefinition = timeoutNotifyDefinition;
    }

    public WorkflowJoinType getSubFlowJoinType() {
        return this.subFlowJoinType;
    }

    public void setSubFlowJoinType(WorkflowJoinType subFlowJoinType) {
        this.subFlowJoinType = subFlowJoinType;
    }

    public TimeoutType getTimeoutType() {
        return this.timeoutType;
    }

    public void setTimeoutType(TimeoutType timeoutType) {
        this.timeoutType = timeoutType;
    }

    /**
     * 是否可以合并多条主数据
     */
    public boolean isMargeMulti() {
        return this.margeMulti;
    }

    public void setMargeMulti(boolean margeMulti) {
        this.margeMulti = margeMulti;
    }

    /**
     * 是否按部门合并
     */
    public boolean isDeptMerge() {
        return this.deptMerge;
    }

    public void setDeptMerge(boolean deptMerge) {
        this.deptMerge = deptMerge;
    }

    /**
     * True only when at least one next step is not itself a last step; no children gives false.
     * For example, next steps [end] give false, while [review, end], where review has children,
     * give true.
     */
    public boolean canTransition() {
        boolean valid1 = hasChildens();
        boolean valid2 = false;
        if (valid1) {
            //是否有下一节点是非流程终止节点
            for (IWorkflowStepDefinition stepDefinition : this.getChildrens()) {
                if (!stepDefinition.isLastStep()) {
                    valid2 = true;
                    break;
                }
            }
        }

        return valid1 && valid2;
    }

    /**
     * canStop alone is enough. Otherwise at least one next step must be a last step: [review, end]
     * gives true with canStop false, and [review] alone gives false.
     */
    public boolean canFinish() {
        boolean valid1 = this.hasChildens();
        boolean valid2 = false;
        if (valid1) {
            for (IWorkflowStepDefinition stepDefinition : this.getChildrens()) {
                if (stepDefinition.isLastStep()) {
                    valid2 = true;
                    break;
                }
            }
        }

        return this.canStop || valid1 && valid2;
    }

    public boolean isAutoTransable() {

        return this.antoTransable;
    }

    public String getActionDesc() {

        return this.actionDesc;
    }

    /**
     * True only when there is exactly one next step and it is a last step. Two children give false
     * even when both are final.
     */
    public boolean mustFinish() {
        return hasChildens()
                && getChildrens().size() == 1
                && getChildrens().get(0).isLastStep();
    }

    /**
     * Holds the scripts whose type was empty or TRANSITION; the send-back ones are returned by
     * getWorkflowSendBackSqlScripts.
     */
    public List<WorkflowSqlScriptInfo> getWorkflowSqlScripts() {
        return this.workflowSqlScripts;
    }

    public Float getAdvance() {
        // Null unless advance reminders were on during load or a value was set directly.
        return this.advance;
    }

    public TaskNotifyDefinition getAdvanceNotifyDefinition() {
        return this.advanceNotifyDefinition;
    }

    public TimeoutType getAdvanceType() {
        return this.advanceType;
    }

    public boolean isAdvanceNotify() {
        return this.advanceNotify;
    }

    public void setAdvanceNotify(boolean advanceNotify) {
        this.advanceNotify = advanceNotify;
    }

    public void setAdvanceNotifyDefinition(TaskNotifyDefinition advanceNotifyDefinition) {
        this.advanceNotifyDefinition = advanceNotifyDefinition;
    }

    public void setAdvanceType(TimeoutType advanceType) {
        this.advanceType = advanceType;
    }

    public void setAdvance(Float advance) {
        this.advance = advance;
    }

    public String getAgreeDesc() {
        return this.agreeDesc;
    }

    public String getNoAgreeDesc() {
        return this.noAgreeDesc;
    }

    public String getSignatureDesc() {
        return this.signatureDesc;
    }

    public void setSignatureDesc(String signatureDesc) {
        this.signatureDesc = signatureDesc;
    }

    public void setAgreeDesc(String agreeDesc) {
        this.agreeDesc = agreeDesc;
    }

    public void setNoAgreeDesc(String noAgreeDesc) {
        this.noAgreeDesc = noAgreeDesc;
    }

    public boolean isSubFlowJoin() {
        return this.subFlowJoin;
    }

    public WorkflowTimeLimitDefinition getWorkflowTimeLimit() {
        return this.workflowTimeLimit;
    }

    public void setWorkflowTimeLimit(WorkflowTimeLimitDefinition workflowTimeLimit) {
        this.workflowTimeLimit = workflowTimeLimit;
    }

    public WorkflowReferenceDefinition getWorkflowReferenceDefinition() {

        return this.workflowReferenceDefinition;
    }

    public boolean isWorkflowReference() {

        // True only when a reference definition was loaded and it reports itself valid.
        return this.workflowReferenceDefinition != null && this.workflowReferenceDefinition.isValid();
    }

    /**
     * Object.clone makes a shallow copy: the lists, such as childrens, actions and both script
     * lists, and every referenced definition are shared with the original, so list changes made
     * through one copy show in the other. Because the class implements Cloneable, the catch branch
     * does not run in practice; if it did, the method would return null.
     */
    protected Object clone() {
        Object o = null;

        try {

            o = super.clone();
        } catch (CloneNotSupportedException e) {

            e.printStackTrace();
        }

        return o;
    }

    public IWorkflowStepDefinition cloneStepDefinition() {
        // Exposes the protected clone through the interface type.
        return (IWorkflowStepDefinition)this.clone();
    }

    public List<WorkflowSqlScriptInfo> getWorkflowSendBackSqlScripts() {
        return this.sendBackSqlScrpts;
    }

    public boolean canMoblieProcess() {

        // Step-level mobile flag, separate from the per-action mobile flags that split actions
        // from moblieActions.
        return this.moblieProcess;
    }

    public List<IWorkflowAction> getMoblieActions() {
        return this.moblieActions;
    }

    public boolean canRevoke() {

        return this.canRevoke;
    }

    public boolean noNextStep() {
        // For a non-null list, gives the same answer as mustFinish: exactly one next step, and
        // that step is a last step.
        return this.getChildrens() != null
                && this.getChildrens().size() == 1
                && this.getChildrens().get(0).isLastStep();
    }

    public boolean canSingleFinish() {

        return this.canSingleFinish;
    }

    public boolean isCountersignStep() {
        return this.countersignStep;
    }

    public void setCountersignStep(boolean countersignStep) {
        this.countersignStep = countersignStep;
    }

    public String getCountersignStepStatus() {
        return this.countersignStepStatus;
    }

    public void setCountersignStepStatus(String countersignStepStatus) {
        this.countersignStepStatus = countersignStepStatus;
    }

    public String getCountersignStepActive() {
        return this.countersignStepActive;
    }

    public void setCountersignStepActive(String countersignStepActive) {
        this.countersignStepActive = countersignStepActive;
    }

    public CountersignType getCountersignType() {
        return countersignType;
    }

    public void setCountersignType(CountersignType countersignType) {
        this.countersignType = countersignType;
    }

    public int getOrder() {
        // The step's sort number from the step row, or 0 when it could not be read.
        return this.order;
    }

    public boolean isRevokeNotify() {
        return this.revokeNotify;
    }

    public TaskNotifyDefinition getRevokeNotifyDefinition() {
        return this.revokeNotifyDefinition;
    }

    public boolean isFinishNotify() {
        return this.finishNotify;
    }

    public TaskNotifyDefinition getFinishNotifyDefinition() {
        return this.finishNotifyDefinition;
    }

    public String getFeedbackStepId() {
        return this.feedbackStepId;
    }

    public String getFeedbackUserId() {
        return this.feedbackUserId;
    }

    public ProcesserSelectType getFeedbackUserType() {
        // May be null, because the loader has no fallback for this enum.
        return this.feedbackUserType;
    }

    public WorkflowFormInfo getContentForm() {
        // The step's own bound form, the workflow's start form when no binding row exists, or
        // whatever was there before when the content type is not FORM.
        return this.contentForm;
    }

    public void setContentForm(WorkflowFormInfo contentForm) {
        this.contentForm = contentForm;
    }

    public boolean isRelateWorkflow() {
        return this.relateWorkflow;
    }

    public String getRelateWorkflowLimit() {
        // The raw comma-separated limit codes; the parsed result is exposed by the four isLimit
        // methods.
        return this.relateWorkflowLimit;
    }

    public boolean isLimitTransition() {
        // Set only from an LZ token, and only when relateWorkflow is true.
        return this.limitTransition;
    }

    public boolean isLimitSendback() {
        return this.limitSendback;
    }

    public boolean isLimitRevoke() {
        return this.limitRevoke;
    }

    public boolean isLimitFinish() {
        return this.limitFinish;
    }

    public boolean isJointProcessStep() {
        return this.jointProcessStep;
    }

    public boolean isCollect() {

        return this.collect;
    }

    public boolean canTurnDeal() {
        return this.canTurnDeal;
    }

    public boolean canSendShortMessage() {
        return this.canSendShortMessage;
    }

    public boolean canUserDefine() {
        return this.userDefine;
    }

    public List<WorkflowStepAttachmentDefinition> getWorkflowStepAttachments() {

        // Holds whatever the last loadAttachments call built; the list is empty before any load.
        return this.workflowStepAttachments;
    }
}
