/*
 * Loads one workflow definition from relational tables and keeps it in memory as an
 * IWorkflowDefinition. load(flowType) opens one connection from WorkflowFactory's data source and
 * reads, in this order, the base row, variables, listeners, attachments, the start form, step
 * relations and active steps. It then links each step to its parent and child steps and checks
 * that the graph has exactly one start step and one end step. Step relations are held twice: as
 * StepRelation objects for findStepRelation, and as "child#parent" keys in stepRelationsMap for
 * the parent and child lookups. Getters return the live lists and maps, and clone() makes a
 * shallow copy, so clones share them.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.TaskNotifyDefinition;
import com.fenrito.platform.workflow.definition.WorkflowAttachmentDefinition;
import com.fenrito.platform.workflow.definition.WorkflowCheckResult;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;
import com.fenrito.platform.workflow.definition.WorkflowFormType;
import com.fenrito.platform.workflow.definition.WorkflowParameterDefinition;
import com.fenrito.platform.workflow.definition.WorkflowParameterType;
import com.fenrito.platform.workflow.definition.WorkflowTimeType;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.event.IWorkflowListener;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 基于关系数据库表定义模型实现流程定义的加载. 
 *
 */
public class JDBCWorkflowDefinition implements IWorkflowDefinition, Cloneable {

    /**
     * One logger for all instances; load failures and listener registration are written to it.
     */
    private static final Logger log = Logger.getLogger(JDBCWorkflowDefinition.class);

    private static final long serialVersionUID = -7652940394008759998L;

    // 基本信息
    private String flowType = null;
    /**
     * Display name from LCMC. Listener and implementation error messages include it, so
     * loadBaseInfo has to set it before loadListeners runs.
     */
    private String flowDesc = null;
    private String render = null;
    /**
     * Class that loadBaseInfo or setFlowImp has checked can be instantiated as an IWorkflow.
     * createNewWorkflow falls back to the factory default when this is null.
     */
    private Class<IWorkflow> clsWorkflowImp = null;
    private String flowImp = null;
    private String viewName;
    /**
     * Stays -1 until loadBaseInfo copies the LCQX column into it.
     */
    private int timeLimit = -1;
    private String businessType;
    private String contentPage;
    private String startPage;
    private String businessMobliePage;
    private String moblieImplClass;
    /**
     * True only when SFYXZDYLZ holds exactly "1"; canUserDefine returns it.
     */
    private boolean userDefine = false;
    /**
     * True only when SFYZDZWCQK holds exactly "1"; isCheckActionProcess returns it.
     */
    private boolean checkActions = false;
    // 额外信息描述
    private String description;
    /**
     * Defaults to WorkingDay, and loadBaseInfo keeps that default when QXDW is empty.
     */
    private WorkflowTimeType timeType = WorkflowTimeType.WorkingDay;
    private boolean isDispatch;
    private boolean isAdvanceNotify;
    private boolean isTimeoutNotify;
    /**
     * Created and loaded only when isAdvanceNotify is true, so after a first load it is null
     * whenever advance notification is off. timeoutNotify follows the same rule with
     * isTimeoutNotify.
     */
    private TaskNotifyDefinition advanceNotify;
    private TaskNotifyDefinition timeoutNotify;
    private String systemId;
    private String picture;
    /**
     * Start page kind from QDYMLX. loadFormRelations reads a start form only when this equals
     * "FORM".
     */
    private String startType;
    private WorkflowFormInfo startForm;
    private String indexType;
    private String contentType;
    private String module;

    // 关联的信息
    private List<IWorkflowStepDefinition> steps = new ArrayList<IWorkflowStepDefinition>(10);
    private List<IWorkflowListener> listeners = new ArrayList<IWorkflowListener>();
    private List<WorkflowAttachmentDefinition> attachments = new ArrayList<WorkflowAttachmentDefinition>();
    /**
     * Filled on demand by getFirstStep; lastStep is filled the same way by getLastStep. Each keeps
     * the first step found.
     */
    private IWorkflowStepDefinition firstStep = null;
    private IWorkflowStepDefinition lastStep = null;
    /**
     * One StepRelation per relation row, duplicates included; findStepRelation scans this list in
     * order.
     */
    private List<StepRelation> stepRelations = new ArrayList<StepRelation>(16);
    /**
     * Maps "childId#parentId" to the row's PXH. A repeated pair keeps the PXH of the last row
     * read. findParentSteps and findChildrenSteps split these keys.
     */
    private Map<String, Integer> stepRelationsMap = new HashMap<String, Integer>(16);
    /**
     * Step id to step, for active steps of this flow only. Relation ends that are inactive or
     * belong to another flow resolve to null here and are skipped.
     */
    private Map<String, IWorkflowStepDefinition> mapSteps = new HashMap<String, IWorkflowStepDefinition>(16);
    /**
     * Keyed by variable name, so a later row with the same BLM replaces an earlier one.
     */
    private Map<String, WorkflowParameterDefinition> parameters = new HashMap<String, WorkflowParameterDefinition>(16);

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getSteps()
     */
    @Override
    public List<IWorkflowStepDefinition> getSteps() {
        // Returns the live list, so changes made by a caller change this definition and every
        // clone of it.
        return steps;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getWorkflowImpl()
     */
    @Override
    public Class<IWorkflow> getWorkflowImpl() {
        return clsWorkflowImp;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getWorkflowListener()
     */
    @Override
    public List<IWorkflowListener> getWorkflowListener() {
        return listeners;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getWorkflowAttachment()
     */
    @Override
    public List<WorkflowAttachmentDefinition> getWorkflowAttachment() {
        return attachments;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#load(java.lang.String)
     */
    @Override
    public void load(String flowType) {
        // Stored first because every loader binds it as a query parameter. loadBaseInfo later
        // overwrites it with the LCBH value read from the table.
        this.flowType = flowType;
        JdbcDAO dao = null;
        Connection conn = null;
        try {
            // Every loader below shares this one DAO and connection, and the finally block closes
            // the connection.
            dao = new JdbcDAO(WorkflowFactory.getDataSource());
            conn = dao.getConnection(WorkflowFactory.getDataSource());
            // 加载基础信息
            loadBaseInfo(dao, conn);
            // 加载业务流程变量定义信息
            loadParameters(dao, conn);
            // 加载业务监听器
            loadListeners(dao, conn);
            // 加载业务附件
            loadAttachments(dao, conn);
            // 加载表单业务关系
            loadFormRelations(dao, conn);
            // 加载流程步骤关系
            loadStepRelations(dao, conn);
            // 加载流程步骤定义信息
            loadSteps(dao, conn);
            // 生成流程步骤的连接关系
            buildSteps();
        } catch (Exception e) {
            // Every exception, including a WorkflowException raised by a loader, is logged and
            // rethrown in a new WorkflowException that names the flow type. Fields already filled
            // before the failure stay on the object.
            log.error("加载流程编号为[" + flowType + "]的流程定义信息时发生异常：" + e.getMessage(), e);
            throw new WorkflowException("加载流程编号为[" + flowType + "]的流程定义信息时发生异常：" + e.getMessage(), e);
        } finally {
            // Runs after success and after failure, so the check below works only on data already
            // in memory.
            CloseUtils.closeConnections(conn);
        }
        // Outside the try, so a failed check is not wrapped: its WorkflowException message is the
        // full check description, including the dump of every step.
        WorkflowCheckResult result = checkValid();
        if (!result.isValid()) {
            throw new WorkflowException(result.getDescription());
        }
    }

    /**
     * 加载表单定义信息.
     * 
     * @param dao
     * @param conn
     */
    private void loadFormRelations(JdbcDAO dao, Connection conn) {
        // Only a start type equal to "FORM" triggers the query. A null or any other value leaves
        // startForm unchanged.
        if ("FORM".equals(getStartType())) {
            QueryHelper query = new QueryHelper("SELECT XH,BDXH FROM T_WORKFLOW_LCBDGX WHERE LX = ? AND GLBH = ? ");
            query.addParameter(Types.VARCHAR, WorkflowFormType.WORKFLOW_START.name());
            query.addParameter(Types.VARCHAR, flowType);
            // Expects at most one row for the pair (WORKFLOW_START, flow type). When there is no
            // row, startForm keeps its current value.
            DynaBean bean = dao.getSingleRow(conn, query);
            if (bean != null) {
                WorkflowFormInfo info = new WorkflowFormInfo();
                info.setId(BeanUtils.getString(bean, "XH"));
                info.setType(WorkflowFormType.WORKFLOW_START);
                info.setRelateId(flowType);
                info.setFormId(BeanUtils.getString(bean, "BDXH"));
                // The form info is attached before loadColumnInfo runs, so if column loading
                // throws, startForm already points at this partly filled object.
                this.setStartForm(info);
                info.loadColumnInfo();
            }
        }
    }

    /**
     * 加载流程定义的变量信息.
     * 
     * @param dao 数据访问对象
     * @param conn JDBC连接
     */
    private void loadParameters(JdbcDAO dao, Connection conn) {
        QueryHelper helper = new QueryHelper(" SELECT BLDYBH,BLM,BLMS,SJLX,BZ FROM T_WORKFLOW_LCBLDY WHERE LCDYBH = ? ");
        helper.addParameter(Types.VARCHAR, flowType);
        List<DynaBean> beans = dao.getListValue(conn, helper);
        // Cleared only after the query has run, so a reload drops variables that were removed from
        // the table.
        parameters.clear();
        if (!BeanUtils.emptyCollection(beans)) {
            for (DynaBean bean : beans) {
                String paramId = BeanUtils.getString(bean, "BLDYBH");
                String paramName = BeanUtils.getString(bean, "BLM");
                String paramDesc = BeanUtils.getString(bean, "BLMS");
                String strParamType = BeanUtils.getString(bean, "SJLX");
                String remark = BeanUtils.getString(bean, "BZ");
                WorkflowParameterType paramType = WorkflowParameterType.STRING;
                // SJLX must name a WorkflowParameterType constant exactly. Enum.valueOf throws for
                // an unknown name or null, and the catch falls back to STRING, so a bad type never
                // fails the load.
                try {
                    paramType = WorkflowParameterType.valueOf(strParamType);
                } catch (Exception e) {
                    paramType = WorkflowParameterType.STRING;
                }
                WorkflowParameterDefinition paramDefinition = new WorkflowParameterDefinition();
                // Every variable definition keeps a back reference to this definition object.
                paramDefinition.setDefinition(this);
                paramDefinition.setName(paramName);
                paramDefinition.setParameterType(paramType);
                paramDefinition.setDesc(paramDesc);
                paramDefinition.setRemark(remark);
                paramDefinition.setId(paramId);
                parameters.put(paramName, paramDefinition);
            }
        }
    }

    /**
     * 加载步骤关系定义信息.
     * 
     * @param dao 数据访问对象
     * @param conn JDBC连接
     */
    private void loadStepRelations(JdbcDAO dao, Connection conn) {
        stepRelations.clear();
        stepRelationsMap.clear();
        // Picks each relation where either the step (BZBH) or its parent (FBZBH) belongs to this
        // flow, so relations reaching into other flows are read too. Their outside ends are
        // dropped later because mapSteps holds only this flow's active steps.
        StringBuilder buffer = new StringBuilder(160)
                .append(" SELECT BZBH,FBZBH,PXH,KZJB ").append('\n')
                .append(" FROM T_WORKFLOW_BZYFBZGX ").append('\n')
                .append(" WHERE BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ?)  ").append('\n')
                .append(" OR FBZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ?) ").append('\n');
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, flowType);
        helper.addParameter(Types.VARCHAR, flowType);
        List<DynaBean> lists = dao.getListValue(conn, helper);
        if (lists != null && lists.size() > 0) {
            for (DynaBean bean : lists) {
                String bzbh = BeanUtils.getString(bean, "BZBH");
                String fbzbh = BeanUtils.getString(bean, "FBZBH");
                String controlScript = BeanUtils.getString(bean, "KZJB");
                // PXH goes only into stepRelationsMap. Each StepRelation holds just the two ids
                // and the KZJB control script.
                int pxh = BeanUtils.getIntValue(bean, "PXH");
                stepRelations.add(new StepRelation(bzbh, fbzbh, controlScript));
                // The "child#parent" key layout written here is what findParentSteps and
                // findChildrenSteps parse back into ids.
                stepRelationsMap.put(bzbh + "#" + fbzbh, pxh);
            }
        }
    }

    /**
     * 加载流程步骤信息.
     * 
     * @param dao 数据访问对象
     * @param conn JDBC连接
     */
    private void loadSteps(JdbcDAO dao, Connection conn) {
        steps.clear();
        mapSteps.clear();
        // 对加载的步骤进行排序
        QueryHelper helper = new QueryHelper(" SELECT BZBH,BZMC FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? AND SFYX = ? ORDER BY PXH ASC ");
        // Binds the flow type and the SFYX value "1", so only rows with SFYX = "1" become steps.
        // ORDER BY PXH fixes the order of the steps list.
        helper.addParameter("1", Types.VARCHAR, flowType);
        helper.addParameter("2", Types.VARCHAR, "1");
        List<DynaBean> lists = dao.getListValue(conn, helper);
        if (lists != null && lists.size() > 0) {
            for (DynaBean bean : lists) {
                IWorkflowStepDefinition step = new JDBCWorkflowStepDefinition();
                step.setStepId(BeanUtils.getString(bean, "BZBH"));
                step.setWorkflowDefinition(this);
                // Each step gets its id and this definition before its own load runs on the shared
                // connection. Only after that is it added to steps and mapSteps.
                step.load(conn);
                steps.add(step);
                mapSteps.put(step.getStepId(), step);
            }
        }
    }

    /**
     * 生成流程定义的步骤间的关系.
     */
    private void buildSteps() {
        // With no steps there is nothing to link, and checkValid then counts zero start and zero
        // end steps.
        if (!hasSteps()) {
            return;
        }
        for (IWorkflowStepDefinition step : steps) {
            // Invalid steps receive no links. The find helpers also leave invalid steps out of
            // every other step's parents and children.
            if (step != null && step.isValid()) {
                List<IWorkflowStepDefinition> parents = findParentSteps(step.getStepId());
                // Empty results are not set, so a step without relations keeps whatever parent and
                // child lists it had before.
                if (parents != null && parents.size() > 0) {
                    step.setParents(parents);
                }
                List<IWorkflowStepDefinition> childrens = findChildrenSteps(step.getStepId());
                if (childrens != null && childrens.size() > 0) {
                    step.setChildrens(childrens);
                }
            }
        }
    }

    /**
     * 加载业务流程关联的监听器.
     * 
     * @param dao 数据访问对象
     * @param conn JDBC连接
     */
    private void loadListeners(JdbcDAO dao, Connection conn) {
        // 查询监听器
        QueryHelper helper = new QueryHelper(
                " SELECT CX.SXL FROM T_WORKFLOW_YWLCJTCXDY DY INNER JOIN T_WORKFLOW_LCJTCX CX ON DY.JTCXBH = CX.JTCXBH WHERE DY.LCXH = ? ORDER BY DY.PXH ASC ");
        helper.addParameter(Types.VARCHAR, flowType);
        List<DynaBean> lists = dao.getListValue(conn, helper);
        // Cleared after the query, so listener rows removed from the table disappear on reload.
        listeners.clear();
        if (lists != null && lists.size() > 0) {
            for (DynaBean bean : lists) {
                String sxl = BeanUtils.getString(bean, "SXL");
                // SXL holds a class name. The class must load, be instantiable and implement
                // IWorkflowListener. Any row that fails aborts the whole definition load with a
                // WorkflowException.
                Class cls = BeanUtils.loadClass(sxl);
                if (cls == null) {
                    throw new WorkflowException("无法加载为流程[" + flowDesc + "]指定的监听程序[" + sxl + "]...");
                }
                Object instance = BeanUtils.loadInstance(cls);
                if (instance == null) {
                    throw new WorkflowException("无法实例化为流程[" + flowDesc + "]指定的监听程序[" + sxl + "]...");
                }
                if (!(instance instanceof IWorkflowListener)) {
                    throw new WorkflowException("为工作流程流程[" + flowDesc + "]指定的监听程序[" + sxl + "]没有实现[IWorkflowListener]接口...");
                }
                log.info("为流程[" + flowDesc + "]增加监听器程序[" + sxl + "]");
                // Listeners are appended in DY.PXH order, which fixes the order they are
                // registered in.
                listeners.add((IWorkflowListener) instance);
            }
        }
    }

    /**
     * 加载业务流程关联的附件.
     * 
     * @param dao 数据访问对象
     * @param conn JDBC连接
     **/
    private void loadAttachments(JdbcDAO dao, Connection conn) {
        // SELECT * returns every column, but only the columns read below are mapped onto the
        // attachment.
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_WORKFLOW_FJDY WHERE LCBH = ? ");
        helper.addParameter(Types.VARCHAR, flowType);
        List<DynaBean> lists = dao.getListValue(conn, helper);
        attachments.clear();
        if (lists != null && lists.size() > 0) {
            for (DynaBean bean : lists) {
                WorkflowAttachmentDefinition attachmentDefinition = new WorkflowAttachmentDefinition();
                attachmentDefinition.setId(BeanUtils.getString(bean, "BH"));
                attachmentDefinition.setAttachmentName(BeanUtils.getString(bean, "FJMC"));
                attachmentDefinition.setAttachmentPath(BeanUtils.getString(bean, "FJLJ"));
                // Each flag is true only for the exact text "1"; null, "0" or any other value
                // gives false.
                attachmentDefinition.setMust("1".equals(BeanUtils.getString(bean, "SFBD")));
                attachmentDefinition.setEdit("1".equals(BeanUtils.getString(bean, "SFKYBJ")));
                attachmentDefinition.setMustUpload("1".equals(BeanUtils.getString(bean, "SFBXSC")));
                attachmentDefinition.setWorkflowID(flowType);
                attachmentDefinition.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
                attachmentDefinition.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
                attachmentDefinition.setCjr(BeanUtils.getString(bean, "CJR"));
                attachmentDefinition.setXgr(BeanUtils.getString(bean, "XGR"));
                attachments.add(attachmentDefinition);
            }
        }
    }

    /**
     * 加载流程基础配置数据.
     * 
     * @param dao 数据访问对象
     * @param conn JDBC连接
     */
    private void loadBaseInfo(JdbcDAO dao, Connection conn) {
        QueryHelper helper = new QueryHelper(
                " SELECT LCBH,LCMC,YWLX,XRYMLJ,YWXXSTMC,LCQX,QXDW,LCSXL,YWLRYM,QDYM,BZ,SFFW,SFTQTX,SFCSTX,TQTXFS,CSTXFS,SSXT,SJYWNRYM,SJJKSXL,SFYXZDYLZ,SFYZDZWCQK,XSTPLJ,QDYMLX,YWNRYMLX,XRYMLX,LCMK FROM T_WORKFLOW_YWLCDY WHERE LCBH = ? ");
        helper.addParameter(Types.VARCHAR, flowType);
        DynaBean bean = dao.getSingleRow(conn, helper);
        // A missing base row throws a plain RuntimeException, which load wraps into a
        // WorkflowException.
        if (bean == null) {
            throw new RuntimeException("不存在流程编号为[" + flowType + "]的流程信息定义");
        }
        // Replaces the requested id with the stored LCBH, so the loaders that run afterwards bind
        // the value read from the table.
        flowType = BeanUtils.getString(bean, "LCBH");
        flowDesc = BeanUtils.getString(bean, "LCMC");
        businessType = BeanUtils.getString(bean, "YWLX");
        render = BeanUtils.getString(bean, "XRYMLJ");
        viewName = BeanUtils.getString(bean, "YWXXSTMC");
        timeLimit = BeanUtils.getIntValue(bean, "LCQX");
        flowImp = BeanUtils.getString(bean, "LCSXL");
        // An empty QXDW keeps WorkingDay. Any other text must exactly match a WorkflowTimeType
        // constant name, or Enum.valueOf throws IllegalArgumentException and the load fails.
        timeType = StringUtils.isEmpty(BeanUtils.getString(bean, "QXDW")) ? WorkflowTimeType.WorkingDay : WorkflowTimeType.valueOf(BeanUtils
                .getString(bean, "QXDW"));
        contentPage = BeanUtils.getString(bean, "YWLRYM");
        startPage = BeanUtils.getString(bean, "QDYM");
        description = BeanUtils.getString(bean, "BZ");
        isDispatch = "1".equals(BeanUtils.getString(bean, "SFFW"));
        userDefine = "1".equals(BeanUtils.getString(bean, "SFYXZDYLZ"));
        checkActions = "1".equals(BeanUtils.getString(bean, "SFYZDZWCQK"));
        // 提前提醒和超时提醒的信息
        isAdvanceNotify = "1".equals(BeanUtils.getString(bean, "SFTQTX"));
        // TQTXFS is read in every case but used only when SFTQTX is "1". The notification then
        // loads its own details over the same dao and connection.
        String tqtxfs = BeanUtils.getProperty(bean, "TQTXFS");
        if (isAdvanceNotify) {
            advanceNotify = new TaskNotifyDefinition();
            advanceNotify.setId(tqtxfs);
            advanceNotify.load(dao, conn, true);
        }

        isTimeoutNotify = "1".equals(BeanUtils.getString(bean, "SFCSTX"));
        // The timeout notification follows the same pattern, driven by SFCSTX and CSTXFS.
        String cstxfs = BeanUtils.getProperty(bean, "CSTXFS");
        if (isTimeoutNotify) {
            timeoutNotify = new TaskNotifyDefinition();
            timeoutNotify.setId(cstxfs);
            timeoutNotify.load(dao, conn, true);
        }
        // 所属系统
        systemId = BeanUtils.getString(bean, "SSXT");
        picture = BeanUtils.getString(bean, "XSTPLJ");

        // An implementation class is required here. An empty LCSXL, a class that cannot load, a
        // failed instantiation or a class not implementing IWorkflow each abort the load. The test
        // instance is thrown away and only the class is kept.
        if (StringUtils.isEmpty(flowImp)) {
            throw new WorkflowException("没有为工作流程[" + flowDesc + "]指定实现类");
        }
        Class cls = BeanUtils.loadClass(flowImp);
        if (cls == null) {
            throw new WorkflowException("无法加载为工作流程[" + flowDesc + "]指定的实现类");
        }
        Object instance = BeanUtils.loadInstance(cls);
        if (instance == null) {
            throw new WorkflowException("无法实例化为工作流程[" + flowDesc + "]指定的实现类");
        }
        if (!(instance instanceof IWorkflow)) {
            throw new WorkflowException("指定的流程实现类并没有实现IWorkflow接口!");
        }
        this.clsWorkflowImp = cls;
        // The mobile page, mobile class, page types and module below are assigned only if the
        // implementation check above passed.
        businessMobliePage = BeanUtils.getString(bean, "SJYWNRYM");
        moblieImplClass = BeanUtils.getString(bean, "SJJKSXL");
        startType = BeanUtils.getString(bean, "QDYMLX");
        indexType = BeanUtils.getString(bean, "XRYMLX");
        contentType = BeanUtils.getString(bean, "YWNRYMLX");
        module = BeanUtils.getString(bean, "LCMK");
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#createNewWorkflow()
     */
    @Override
    public IWorkflow createNewWorkflow() {
        Class<com.fenrito.platform.workflow.definition.IWorkflow> cls = getWorkflowImpl();
        // Null when no implementation class was set, for example on a definition that was never
        // loaded; the factory's default class is then used.
        if (cls == null) {
            cls = WorkflowFactory.getDefaultWorkflowImp();
        }
        if (cls == null) {
            throw new IllegalArgumentException("加载IWorkflow的实现类失败,请检查配置文件是否正确");
        }
        // Each call creates a new instance bound to this definition, so workflows built from one
        // definition share only the definition.
        IWorkflow workflow = BeanUtils.loadInstance(cls);
        if (workflow == null) {
            throw new IllegalArgumentException("无法实例化IWorkflow[" + cls.getName() + "]");
        }
        workflow.setWorkflowDefinition(this);
        return workflow;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getFlowType()
     */
    @Override
    public String getFlowType() {
        return flowType;
    }

    @Override
    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getRender()
     */
    @Override
    public String getRender() {
        return render;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getViewName()
     */
    @Override
    public String getViewName() {
        return viewName;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getFirstStep()
     */
    @Override
    public IWorkflowStepDefinition getFirstStep() {
        // Scans in PXH order for the first valid step without parents and caches it. If no step
        // matches, the result stays null and the next call scans again.
        if (firstStep == null && hasSteps()) {
            for (IWorkflowStepDefinition step : steps) {
                if (!step.hasParents() && step.isValid()) {
                    firstStep = step;
                    break;
                }
            }
        }
        return firstStep;
    }

    /**
     * 查询指定步骤的所有父步骤节点.
     * 
     * @param stepId
     * @return
     */
    private List<IWorkflowStepDefinition> findParentSteps(String stepId) {
        // Always returns a list, which may be empty. Parents come out in HashMap key iteration
        // order, which is not specified, and unlike children they are not sorted.
        List<IWorkflowStepDefinition> temp = new ArrayList<IWorkflowStepDefinition>();
        if (hasStepRelations()) {
            for (String relation : stepRelationsMap.keySet()) {
                // Relation keys have the form "BZBH#FBZBH", step first and parent second. A key
                // starting with stepId followed by "#" names this step as the child, and removing
                // that part leaves the parent id. For example, with stepId "S2" the key "S2#S1"
                // yields parent "S1".
                if (relation.startsWith(stepId + "#")) {
                    String fbzbh = relation.substring(stepId.length() + 1);
                    IWorkflowStepDefinition fbz = findStepDefinition(fbzbh);
                    if (fbz != null && fbz.isValid()) {
                        temp.add(fbz);
                    }
                }
            }
        }
        // An id that appears in no key, or whose parents are all inactive or invalid, gets an
        // empty list.
        return temp;
    }

    /**
     * 查询指定步骤的子步骤.
     * 
     * @param stepId
     * @return
     */
    private List<IWorkflowStepDefinition> findChildrenSteps(String stepId) {
        List<IWorkflowStepDefinition> temp = new ArrayList<IWorkflowStepDefinition>();
        if (hasStepRelations()) {
            for (String relation : stepRelationsMap.keySet()) {
                // The mirror of findParentSteps: a key ending with "#" followed by stepId names
                // this step as the parent, and what is left is the child id. For example, with
                // stepId "S1" the key "S2#S1" yields child "S2".
                if (relation.endsWith("#" + stepId)) {
                    String zbzbh = relation.substring(0, relation.length() - stepId.length() - 1);
                    IWorkflowStepDefinition zbz = findStepDefinition(zbzbh);
                    if (zbz != null && zbz.isValid()) {
                        temp.add(zbz);
                    }
                }
            }
        }
        // 对找到的子步骤进行排序
        Collections.sort(temp, new Comparator<IWorkflowStepDefinition>() {
            @Override
            public int compare(IWorkflowStepDefinition step1, IWorkflowStepDefinition step2) {
                return step1.getOrder() - step2.getOrder();
            }
        });
        return temp;
    }

    private boolean hasSteps() {
        return steps != null && steps.size() > 0;
    }

    /**
     * Tests the list, while both lookups iterate the map. loadStepRelations fills the two
     * together, so on a loaded definition they agree.
     */
    private boolean hasStepRelations() {
        return stepRelations != null && stepRelations.size() > 0;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getLastStep()
     */
    @Override
    public IWorkflowStepDefinition getLastStep() {
        // Mirror of getFirstStep: caches the first valid step in PXH order that has no children,
        // or rescans on the next call when none is found.
        if (lastStep == null && hasSteps()) {
            for (IWorkflowStepDefinition step : steps) {
                if (!step.hasChildens() && step.isValid()) {
                    lastStep = step;
                    break;
                }
            }
        }
        return lastStep;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#setFlowDesc(java.lang.String)
     */
    @Override
    public void setFlowDesc(String flowDesc) {
        this.flowDesc = flowDesc;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getFlowDesc()
     */
    @Override
    public String getFlowDesc() {
        return flowDesc;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getTimeLimit()
     */
    @Override
    public int getTimeLimit() {
        return this.timeLimit;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#setTimeLimit(int)
     */
    @Override
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#setRender(java.lang.String)
     */
    @Override
    public void setRender(String render) {
        this.render = render;
    }

    /**
     * Runs the same load, instantiate and interface checks as loadBaseInfo. flowImp is assigned
     * before the checks, so after a failure it holds the new name while clsWorkflowImp still holds
     * the earlier class.
     */
    private void setFlowImp(String flowImp) {
        this.flowImp = flowImp;
        Class cls = BeanUtils.loadClass(flowImp);
        if (cls == null) {
            throw new WorkflowException("指定的工作流程实现[" + flowImp + "]无法加载...");
        }
        Object instance = BeanUtils.loadInstance(cls);
        if (instance == null) {
            throw new WorkflowException("指定的工作流程实现[" + flowImp + "]无法实例化...");
        }
        if (!(instance instanceof IWorkflow)) {
            throw new WorkflowException("指定的工作流程实现[" + flowImp + "]没有实现[IWorkflow]接口...");
        }
        this.clsWorkflowImp = cls;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#findStepDefinition(java.lang.String)
     */
    @Override
    public IWorkflowStepDefinition findStepDefinition(String stepId) {
        // Plain map lookup; it returns null for unknown ids, for inactive steps and before
        // loadSteps has run.
        return mapSteps.get(stepId);
    }

    /**
     * @return the timeType
     * @see {@link #timeType}
     */
    @Override
    public WorkflowTimeType getTimeType() {
        return timeType;
    }

    public List<StepRelation> getStepRelations() {
        return stepRelations;
    }

    /**
     * Replaces only the list. stepRelationsMap, which the parent and child lookups read, keeps its
     * previous contents.
     */
    public void setStepRelations(List<StepRelation> stepRelations) {
        this.stepRelations = stepRelations;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#checkValid()
     */
    @Override
    public WorkflowCheckResult checkValid() {
        List<IWorkflowStepDefinition> noParentSteps = new ArrayList<IWorkflowStepDefinition>();
        List<IWorkflowStepDefinition> noChildrenSteps = new ArrayList<IWorkflowStepDefinition>();
        StringBuilder stepsBuffer = new StringBuilder(1000);
        StringBuilder defineBuffer = new StringBuilder(1000);
        WorkflowCheckResult result = new WorkflowCheckResult();
        if (this.hasSteps()) {
            for (IWorkflowStepDefinition step : this.steps) {
                // A start step is valid, has no parents and has at least one child. An end step is
                // valid, has no children and has at least one parent. An isolated step counts as
                // neither.
                if (!step.hasParents() && step.isValid() && step.hasChildens()) {
                    noParentSteps.add(step);
                }
                if (!step.hasChildens() && step.isValid() && step.hasParents()) {
                    noChildrenSteps.add(step);
                }
                stepsBuffer.append(step.toString()).append('\n');
            }
        }
        // Valid only with exactly one of each. For example, the chain A→B→C gives start A and end
        // C, so 1 and 1 passes. A single step with no relations gives 0 and 0 and fails, and a
        // fork whose two branches never rejoin gives two end steps and fails.
        if (noParentSteps.size() == 1 && noChildrenSteps.size() == 1) {
            defineBuffer.append(">>>验证流程配置结果：流程配置正常").append('\n');
            result.setValid(true);
        } else {
            defineBuffer.append("<<<验证流程配置结果：配置存在异常：").append('\n');
            defineBuffer.append("<<<流程中存在[").append(noParentSteps.size()).append("]个开始节点和[").append(noChildrenSteps.size())
            .append("]个结束节点！");
            result.setValid(false);
        }
        // Whatever the outcome, the description ends with this definition's toString and one
        // toString line for each step.
        defineBuffer.append(this.toString());
        defineBuffer.append(stepsBuffer.toString());
        result.setDescription(defineBuffer.toString());
        return result;
    }

    /**
     * 获取流程中定义的步骤间关系.
     * 
     * @return
     */
    public Map<String, Integer> getStepRelationMap() {
        // Returns the live map of "child#parent" keys to PXH values.
        return stepRelationsMap;
    }

    /**
     * @return
     * @see {@link #contentPage}
     */
    @Override
    public String getContentPage() {
        return contentPage;
    }

    /**
     * @return the parameters
     * @see {@link #parameters}
     */
    @Override
    public Map<String, WorkflowParameterDefinition> getParameters() {
        // Returns the live map keyed by variable name.
        return parameters;
    }

    /**
     * @param contentPage
     * @see {@link #contentPage}
     */
    @Override
    public void setContentPage(String contentPage) {
        this.contentPage = contentPage;
    }

    @Override
    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getDescription()
     */
    @Override
    public String getDescription() {
        return description;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getBusinessType()
     */
    @Override
    public String getBusinessType() {
        return businessType;
    }

    /**
     * @param isDispatch
     * @see {@link #isDispatch}
     */
    public void setDispatch(boolean isDispatch) {
        this.isDispatch = isDispatch;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone copies fields shallowly. The clone therefore shares steps, relations,
            // maps, listeners and attachments with this object, and the shared steps still point
            // back to this object. Because the class implements Cloneable, the catch branch does
            // not run here.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * 克隆工作流程定义.
     * 
     * @return
     */
    @Override
    public IWorkflowDefinition cloneDefinition() {
        // Returns the shallow copy made by clone(), so the clone shares state with this definition
        // as described there.
        return (IWorkflowDefinition) this.clone();
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#isDispatch()
     */
    @Override
    public boolean isDispatch() {
        return isDispatch;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#setTimeType(com.fenrito.platform.workflow.definition.WorkflowTimeType)
     */
    @Override
    public void setTimeType(WorkflowTimeType timeType) {
        this.timeType = timeType;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getAdvanceNotifyDefinition()
     */
    @Override
    public TaskNotifyDefinition getAdvanceNotifyDefinition() {
        return advanceNotify;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getTimeoutNotifyDefinition()
     */
    @Override
    public TaskNotifyDefinition getTimeoutNotifyDefinition() {
        return timeoutNotify;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#isAdvanceNotify()
     */
    @Override
    public boolean isAdvanceNotify() {
        return this.isAdvanceNotify;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#isTimeoutNotify()
     */
    @Override
    public boolean isTimeoutNotify() {
        return this.isTimeoutNotify;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getSystemId()
     */
    @Override
    public String getSystemId() {
        return systemId;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getWorkflowAttachmentById(java.lang.String)
     */
    @Override
    public WorkflowAttachmentDefinition getWorkflowAttachmentById(String attachmentDefineId) {
        WorkflowAttachmentDefinition attachment = null;
        // Scans every attachment without stopping early, so when ids repeat the last match wins.
        // Returns null when nothing matches.
        if (!BeanUtils.emptyCollection(attachments)) {
            for (WorkflowAttachmentDefinition tmpAttachment : attachments) {
                if (tmpAttachment.getId().equals(attachmentDefineId)) {
                    attachment = tmpAttachment;
                }
            }
        }
        return attachment;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getMoblieContentPage()
     */
    @Override
    public String getMoblieContentPage() {
        return businessMobliePage;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#getMolieImplClass()
     */
    @Override
    public String getMolieImplClass() {
        return moblieImplClass;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#canUserDefine()
     */
    @Override
    public boolean canUserDefine() {
        return this.userDefine;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#deleteDefinition()
     */
    @Override
    public boolean deleteDefinition() {
        // Returns false and reads or deletes nothing.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.workflow.definition.IWorkflowDefinition#isCheckActionProcess()
     */
    @Override
    public boolean isCheckActionProcess() {
        return this.checkActions;
    }

    /**
     * @return
     * @see {@link #picture}
     */
    @Override
    public String getPicture() {
        return picture;
    }

    /**
     * @param picture
     * @see {@link #picture}
     */
    @Override
    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * @return
     * @see {@link #startType}
     */
    @Override
    public String getStartType() {
        return startType;
    }

    /**
     * @param startType
     * @see {@link #startType}
     */
    @Override
    public void setStartType(String startType) {
        this.startType = startType;
    }

    /**
     * @return
     * @see {@link #startForm}
     */
    @Override
    public WorkflowFormInfo getStartForm() {
        return startForm;
    }

    /**
     * @param startForm
     * @see {@link #startForm}
     */
    @Override
    public void setStartForm(WorkflowFormInfo startForm) {
        this.startForm = startForm;
    }

    /**
     * @return
     * @see {@link #indexType}
     */
    @Override
    public String getIndexType() {
        return indexType;
    }

    /**
     * @param indexType
     * @see {@link #indexType}
     */
    @Override
    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    /**
     * @return
     * @see {@link #contentType}
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * @param contentType
     * @see {@link #contentType}
     */
    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @return
     * @see {@link #module}
     */
    @Override
    public String getModule() {
        return module;
    }

    /**
     * @param module
     * @see {@link #module}
     */
    @Override
    public void setModule(String module) {
        this.module = module;
    }

    /**
     * 查找指定步骤与父步骤之间的关系.
     * 
     * @param stepId
     * @param parentStepId
     * @return
     */
    @Override
    public StepRelation findStepRelation(String stepId, String parentStepId) {
        // Linear scan that returns the first relation matching both ids, or null. Unlike
        // stepRelationsMap this list keeps duplicate pairs, and the earliest row wins. stepId is
        // dereferenced on every entry, so it must not be null whenever relations exist.
        if (stepRelations != null && stepRelations.size() > 0) {
            for (StepRelation stepRelation : stepRelations) {
                if (stepId.equals(stepRelation.getBzbh()) && parentStepId.equals(stepRelation.getFbzbh())) {
                    return stepRelation;
                }
            }
        }
        return null;
    }
}
