/*
 * Holds one free-flow definition read from a database row, plus its child definitions (starter
 * roles, processors, signatures, attachments, actions, parameters, opinion types), which are set
 * separately through setters. fromDynaBean fills the scalar fields from the row's columns. check()
 * then validates the filled object against its implementation class and the business table's
 * metadata. The find methods filter the attached action and attachment lists or expand starter
 * roles into users. findStarts does not read this object's own starters but looks the definition
 * up again in FreeflowCache by id, so id must be set before calling it.
 */
package com.fenrito.platform.freeflow.domain;

import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.engine.Freeflow;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CheckResult;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.WorkflowTimeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 描述: 自由流程定义对象
 */
public class FreeflowDefinition implements IConvertable<FreeflowDefinition> {

    private String id;// 流程编号
    private String name;// 流程名称
    private String module;// 所属模块
    private Integer timeLimit;// 流程期限
    private Integer firstStepTimeLimit; //第一步表单办理时限
    private WorkflowTimeType timeType;// 期限单位
    private String startPage;// 发起页面
    private String contentPage;// 业务录入页面
    /**
     * Class name text taken from the LCSXL column; check() only tests the implementation class
     * when this and clazz are both set, and fromDynaBean sets them together.
     */
    private String clazzStr;
    /**
     * Raw Class; the getter and setter expose it as Class<IFreeflow> through an unchecked
     * conversion.
     */
    private Class clazz;// 流程实现类
    private String tableName; // 所关联的业务主表名
    private String systemId;// 所属系统
    private String remark;// 备注
    private Integer order; // 排序号
    /**
     * Defaults to false, and fromDynaBean changes it only when SFYX is non-empty.
     */
    private boolean isValid; // 是否有效
    private List<FreeflowRole> starters; // 启动人
    private List<FreeflowProcessorDefinition> processors; // 处理器定义
    private List<FreeflowSignatureDefinition> signatures; // 会签环节定义
    private List<FreeflowAttachmentDefinition> attachments; // 附件定义
    private List<FreeflowActionDefinition> actions; // 动作定义
    private List<FreeflowParameterDefinition> parameters; // 参数定义
    /**
     * Starts as an empty map, so getFieldRelations returns non-null unless setFieldRelations is
     * given null.
     */
    private Map<String, String> fieldRelations = new HashMap<String, String>();
    private List<FreeflowOpinionTypeDefinition> opinionTypeDefs; //意见类型定义
    private String signMode;//签名方式
    private String userSelectMode;//人员选择方式
    private boolean showOpinion;//是否展示过往所有意见
    private boolean needMobilephone;//是否需要发送短信处理

    /**
     * Collects every failed rule rather than stopping at the first: each checkTrue call gets a
     * condition that is true when the rule is broken, together with its message. For a definition
     * with no id and no table name, both of those messages are passed, and the remaining checks
     * still run.
     */
    public CheckResult check() {
        CheckResult result = new CheckResult();
        result.checkTrue(StringUtils.isEmpty(this.id), "流程编号不能为空");
        result.checkTrue(StringUtils.isEmpty(this.name), "流程名称不能为空");
        result.checkTrue(null == this.timeLimit, "流程期限不能为空");
        // The class is instantiated and tested only when both the name and the loaded Class are
        // present; with either missing this test is skipped, so having no implementation class is
        // not reported.
        if (StringUtils.isNotEmpty(this.clazzStr) && null != this.clazz) {
            // Builds an instance so that the type test sees the actual runtime class.
            Object workflowObj = BeanUtils.loadInstance(this.clazz);
            if (!(workflowObj instanceof Freeflow)) {
                result.checkTrue(true, "实现类Class未继承或者实现AbstractOaWorkflow");
            }
        }
        if (StringUtils.isEmpty(this.tableName)) {
            result.checkTrue(true, "流程主表名不能为空");
        } else {
            // Reads the table's metadata through the data source named by JdbcDAO's JNDI name,
            // passing null as the second argument; a table that is not found or reports zero
            // columns is treated as absent.
            DataTable dataTable = DataTable.findDataTable(new JdbcDAO().getDsJndi(), null, this.tableName);
            if (null == dataTable || dataTable.getColumns().size() == 0) {
                result.checkTrue(true, "流程主表不存在");
            }
        }
        return result;
    }

    @Override
    public FreeflowDefinition fromDynaBean(DynaBean bean) {
        if (null != bean) {
            this.setId(BeanUtils.getString(bean, "LCBH"));
            this.setName(BeanUtils.getString(bean, "LCMC"));
            this.setModule(BeanUtils.getString(bean, "LCMK"));
            this.setTimeLimit(BeanUtils.getInteger(bean, "LCQX"));
            String qxdw = BeanUtils.getString(bean, "QXDW");
            // An empty QXDW leaves timeType unchanged instead of passing an empty name to valueOf.
            if (StringUtils.isNotEmpty(qxdw)) {
                this.setTimeType(WorkflowTimeType.valueOf(qxdw));
            }
            this.setStartPage(BeanUtils.getString(bean, "QDYM"));
            this.setContentPage(BeanUtils.getString(bean, "YWLRYM"));
            String lcsxl = BeanUtils.getString(bean, "LCSXL");
            if (StringUtils.isNotEmpty(lcsxl)) {
                // The class is loaded before either field is assigned, and both are set together,
                // so clazzStr and clazz name the same class.
                Class workflowClass = BeanUtils.loadClass(lcsxl);
                this.setClazzStr(lcsxl);
                this.setClazz(workflowClass);
            }
            this.setTableName(BeanUtils.getString(bean, "YWZB"));
            this.setSystemId(BeanUtils.getString(bean, "SSXT"));
            this.setRemark(BeanUtils.getString(bean, "BZ"));
            this.setOrder(BeanUtils.getInteger(bean, "PXH"));
            String sfyx = BeanUtils.getString(bean, "SFYX");
            // "0" means invalid and any other non-empty text, such as "1", means valid; an empty
            // SFYX keeps the current value.
            if (StringUtils.isNotEmpty(sfyx)) {
                this.setValid(!"0".equals(sfyx));
            }
            this.setSignMode(BeanUtils.getString(bean, "QSFS"));
            this.setUserSelectMode(BeanUtils.getString(bean, "RYXZFS"));
            // The two flags default in opposite ways: SFXSGGYJ is true for anything but "0",
            // including an empty or missing value, while SFYXSJCL is true only for exactly "1". A
            // row with both columns empty therefore shows past opinions but does not need mobile
            // phone handling.
            this.setShowOpinion(!"0".equals(BeanUtils.getString(bean, "SFXSGGYJ")));
            this.setNeedMobilephone("1".equals(BeanUtils.getString(bean, "SFYXSJCL")));
        }
        return this;
    }

    public Map<String, Object> toMap() {
        return null;
    }


    /**
     * 查找流程定义常用动作
     */
    public List<FreeflowActionDefinition> findCommonActions() {
        // Stays null when there are no actions at all, so callers get null for a null or empty
        // list, but an empty list when actions exist and none is common.
        List<FreeflowActionDefinition> actionDefinitions = null;
        if (null != this) {
            List<FreeflowActionDefinition> actionList = this.getActions();
            if (null != actionList && !actionList.isEmpty()) {
                actionDefinitions = new ArrayList<FreeflowActionDefinition>();
                // Keeps the original order: for actions [A common, B not, C common] the result is
                // [A, C].
                for (FreeflowActionDefinition freeflowActionDefinition : actionList) {
                    if (freeflowActionDefinition.isCommon()) {
                        actionDefinitions.add(freeflowActionDefinition);
                    }
                }
            }
        }
        return actionDefinitions;
    }

    /**
     * 查找流程定义只读的动作
     */
    public List<FreeflowActionDefinition> findReadonlyActions() {
        // Follows the same null-versus-empty rule as findCommonActions, filtering on isReadonly
        // instead of isCommon.
        List<FreeflowActionDefinition> actionDefinitions = null;
        if (null != this) {
            List<FreeflowActionDefinition> actionList = this.getActions();
            if (null != actionList && !actionList.isEmpty()) {
                actionDefinitions = new ArrayList<FreeflowActionDefinition>();
                for (FreeflowActionDefinition freeflowActionDefinition : actionList) {
                    if (freeflowActionDefinition.isReadonly()) {
                        actionDefinitions.add(freeflowActionDefinition);
                    }
                }
            }
        }
        return actionDefinitions;
    }

    /**
     * 查找流程定义常用附件
     */
    public List<FreeflowAttachmentDefinition> findCommonAttachments() {
        // Null when no attachments are defined; otherwise the attachments flagged common, in their
        // original order, which may be an empty list.
        List<FreeflowAttachmentDefinition> freeflowAttachmentDefinitions = null;
        if (null != this) {
            List<FreeflowAttachmentDefinition> attachmentDefinitions = this.getAttachments();
            if (null != attachmentDefinitions && !attachmentDefinitions.isEmpty()) {
                freeflowAttachmentDefinitions = new ArrayList<FreeflowAttachmentDefinition>();
                for (FreeflowAttachmentDefinition ffad : attachmentDefinitions) {
                    if (ffad.isCommon()) {
                        freeflowAttachmentDefinitions.add(ffad);
                    }
                }
            }
        }
        return freeflowAttachmentDefinitions;
    }

    public List<IUser> findStarts() {
        // Uses the cached definition for this id, not this instance's starters, so starters set
        // only on an uncached copy are ignored.
        FreeflowDefinition freeflowDefinition = FreeflowCache.getInstance().getFreeflowDef(this.id);
        // Null when the cache has no entry for the id or that entry has no starter roles.
        List<IUser> starts = null;
        if (null != freeflowDefinition) {
            List<FreeflowRole> startroles = freeflowDefinition.getStarters();
            if (null != startroles && !startroles.isEmpty()) {
                starts = new ArrayList<IUser>();
                for (FreeflowRole freeflowRole : startroles) {
                    // Users are appended role by role without removing duplicates, so a user in
                    // two starter roles appears twice.
                    starts.addAll(freeflowRole.getUsers());
                }
            }
        }
        return starts;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Integer getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }

    public Integer getFirstStepTimeLimit() {
        return firstStepTimeLimit;
    }

    public void setFirstStepTimeLimit(Integer firstStepTimeLimit) {
        this.firstStepTimeLimit = firstStepTimeLimit;
    }

    public WorkflowTimeType getTimeType() {
        return timeType;
    }

    public void setTimeType(WorkflowTimeType timeType) {
        this.timeType = timeType;
    }

    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    public String getContentPage() {
        return contentPage;
    }

    public void setContentPage(String contentPage) {
        this.contentPage = contentPage;
    }

    public String getClazzStr() {
        return clazzStr;
    }

    public void setClazzStr(String clazzStr) {
        this.clazzStr = clazzStr;
    }

    /**
     * Returns the raw field as Class<IFreeflow>; the generic type is not checked when the value is
     * stored.
     */
    public Class<IFreeflow> getClazz() {
        return clazz;
    }

    public void setClazz(Class<IFreeflow> clazz) {
        this.clazz = clazz;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public List<FreeflowRole> getStarters() {
        return starters;
    }

    public void setStarters(List<FreeflowRole> starters) {
        this.starters = starters;
    }

    public List<FreeflowProcessorDefinition> getProcessors() {
        return processors;
    }

    public void setProcessors(List<FreeflowProcessorDefinition> processors) {
        this.processors = processors;
    }

    public List<FreeflowAttachmentDefinition> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<FreeflowAttachmentDefinition> attachments) {
        this.attachments = attachments;
    }

    public List<FreeflowActionDefinition> getActions() {
        return actions;
    }

    public void setActions(List<FreeflowActionDefinition> actions) {
        this.actions = actions;
    }

    public List<FreeflowParameterDefinition> getParameters() {
        return parameters;
    }

    public void setParameters(List<FreeflowParameterDefinition> parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns the map itself, so changes a caller makes to it change this definition.
     */
    public Map<String, String> getFieldRelations() {
        return fieldRelations;
    }

    public void setFieldRelations(Map<String, String> fieldRelations) {
        this.fieldRelations = fieldRelations;
    }

    public List<FreeflowSignatureDefinition> getSignatures() {
        return signatures;
    }

    public void setSignatures(List<FreeflowSignatureDefinition> signatures) {
        this.signatures = signatures;
    }

    public List<FreeflowOpinionTypeDefinition> getOpinionTypeDefs() {
        return opinionTypeDefs;
    }

    public void setOpinionTypeDefs(List<FreeflowOpinionTypeDefinition> opinionTypeDefs) {
        this.opinionTypeDefs = opinionTypeDefs;
    }

    public String getSignMode() {
        return signMode;
    }

    public void setSignMode(String signMode) {
        this.signMode = signMode;
    }

    public String getUserSelectMode() {
        return userSelectMode;
    }

    public void setUserSelectMode(String userSelectMode) {
        this.userSelectMode = userSelectMode;
    }

    public boolean isShowOpinion() {
        return showOpinion;
    }

    public void setShowOpinion(boolean showOpinion) {
        this.showOpinion = showOpinion;
    }

    public boolean isNeedMobilephone() {
        return needMobilephone;
    }

    public void setNeedMobilephone(boolean needMobilephone) {
        this.needMobilephone = needMobilephone;
    }

}
