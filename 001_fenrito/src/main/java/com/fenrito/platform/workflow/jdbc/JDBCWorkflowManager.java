/*
 * Stores and queries workflow runtime data over JDBC for IWorkflowManager: instance rows, step
 * rows and the link tables between steps, variables, messages, attachments, dispatch records,
 * parent/child instance relations, countersign and joint-process records, and start records. Every
 * statement is built as a QueryHelper and run through a JdbcDAO, mostly the shared static dao.
 * Most methods run on the caller's Connection and leave commit and rollback to it; a few open
 * their own transaction when given no usable connection, and the dispatching and
 * definition-deletion methods always open their own. Finishing a step is the central path:
 * processStep, saveTransition and the help and sendback methods call finishStep. finishStep
 * rewrites the step's links, updates its row and moves it from T_WORKFLOW_DQBZ to T_WORKFLOW_LSBZ,
 * checking row counts at each stage. Within this class the only mutable instance state is
 * startableWorkflowCache, which only the two refresh methods touch.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.workflow.definition.CountersignInfo;
import com.fenrito.platform.workflow.definition.CountersignOpinion;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowManager;
import com.fenrito.platform.workflow.definition.JointProcessInfo;
import com.fenrito.platform.workflow.definition.JointProcessOpinion;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowDispatchingInfo;
import com.fenrito.platform.workflow.definition.WorkflowInfo;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowMessageType;
import com.fenrito.platform.workflow.definition.WorkflowParameter;
import com.fenrito.platform.workflow.definition.WorkflowParameterType;
import com.fenrito.platform.workflow.definition.WorkflowReferenceDefinition;
import com.fenrito.platform.workflow.definition.WorkflowReferenceRelation;
import com.fenrito.platform.workflow.definition.WorkflowReferenceStatus;
import com.fenrito.platform.workflow.definition.WorkflowReferenceType;
import com.fenrito.platform.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.workflow.definition.WorkflowStartRecord;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * <p>工作流管理类实现.</p>
 */
public class JDBCWorkflowManager implements IWorkflowManager {
    
    /**
     * Created once when the class loads, from WorkflowFactory's data source, and shared by every
     * instance and thread. Methods that declare a local JdbcDAO named dao, such as the countersign
     * and joint-process methods and isExistRelateWorkflow, shadow this field and do not use it.
     */
    private final static JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
    private static final long serialVersionUID = -5589414019904755725L;
    
    /* 用户可以发起流程缓存 */
    protected final Map<String,Map<String, Boolean>> startableWorkflowCache = new HashMap<String, Map<String, Boolean>>();
    
    /**
     * Column list used by loadWorkflowStep, loadWorkflowSteps, loadChildrenSteps and
     * loadUnderwayStep. It selects from V_WORKFLOW_BZXX with no WHERE and ends in a newline, so a
     * caller can append a WHERE clause or, as loadChildrenSteps does, a table alias.
     * fillWorkflowStep reads these columns by name, including SFDQBZ, so any column it reads must
     * also be listed here.
     */
    private final static String WORKFLOW_STEP_SQL = new StringBuilder(200)
    .append(" SELECT BZBH,LCSLBH,BZDYBH,CLR,SFZB,")
    .append('\n')
    .append("    KSSJ,FZBH,SFZBH,JSSJ,DQZT,QX,CLRYJ,BZ,")
    .append("    CBXXBH,CSXXBH,DBXXBH,DBXXBH2,DBXXBH3,")
    .append('\n')
    .append("    QZJG,CJR,CJSJ,XGR,XGSJ,SFDQBZ,BBH,BLBM,HQBZFZ,SCYDSJ,HBBZFZ,YCLR,BZSCFS ")
    .append('\n')
    .append(" FROM V_WORKFLOW_BZXX  ")
    .append('\n')
    .toString();
    
    /**
     * Returns every link row from V_WORKFLOW_BZGX whose BZBH step belongs to the given instance.
     * The inner join to V_WORKFLOW_BZXX is what ties a link to an instance, because the link view
     * itself holds only the two step ids.
     */
    @Override
    public List<StepRelation> loadWorkflowStepRelations(Connection connection, String workflowId) {
	List<StepRelation> relations = new ArrayList<StepRelation>();
	String buffer = new StringBuilder(100)
	.append(" SELECT G.BZBH,G.FBZBH ")
	.append('\n')
	.append(" FROM V_WORKFLOW_BZGX G ")
	.append('\n')
	.append(" INNER JOIN V_WORKFLOW_BZXX B ON G.BZBH = B.BZBH ")
	.append('\n')
	.append(" WHERE B.LCSLBH = ? ")
	.append('\n')
	.toString();
	QueryHelper helper = new QueryHelper(buffer.toString());
	helper.addParameter(Types.VARCHAR, workflowId);
	// Runs on the caller's connection as given; this method neither opens nor commits one.
	List<DynaBean> beans = dao.getListValue(connection, helper);
	// When no rows come back, the empty list created above is returned, not null.
	if(!BeanUtils.emptyCollection(beans)){
	    for (DynaBean bean : beans) {
		StepRelation relation = new StepRelation();
		relation.setBzbh(BeanUtils.getString(bean, "BZBH"));
		relation.setFbzbh(BeanUtils.getString(bean, "FBZBH"));
		relations.add(relation);
	    }
	}
	
	return relations;
    }

    /**
     * Loads only the instance header row; business data, steps, parameters and attachments stay
     * unloaded.
     */
    @Override
    public IWorkflow loadWorkflow(Connection connection, String workflowId) {
	return loadWorkflow(connection, workflowId, false);
    }

    /**
     * A connection counts as supplied only when it is non-null and still open. Otherwise the
     * method opens its own connection from the data source with auto-commit off, then commits,
     * rolls back and closes it itself. A caller's connection is never committed, rolled back or
     * closed here.
     */
    @Override
    public IWorkflow loadWorkflow(Connection connection, String workflowId, boolean fatchAllInfo) {
	IWorkflow workflow = null;
	boolean hasConnection = false;
	
	IWorkflowDefinition workflowDefinition = null;
	
	// 流程信息
	WorkflowInfo info = null;	
	try {
	    // isClosed() is checked as well as null, so a closed connection passed in is replaced
	    // rather than used.
	    hasConnection = connection != null && !connection.isClosed();
	    
	    if (!hasConnection) {
		connection = dao.getConnection(WorkflowFactory.getDataSource());
		connection.setAutoCommit(false);
	    }
	    info = loadWorkflowInfo(connection, workflowId);
	    // An unknown workflowId returns null. The finally block still runs on this early return,
	    // so a connection opened here is closed.
	    if (info == null) return null;
	    
	    // The LCLXBH value read from the instance row selects the registered definition, and that
	    // definition builds the concrete IWorkflow object that receives the info.
	    workflowDefinition = WorkflowFactory.getWorkflowDefinition(info.getFlowType());
	    workflow = workflowDefinition.createNewWorkflow();
	    workflow.setWorkflowInfo(info);
	    
	    // 加载业务信息
	    if(fatchAllInfo) {

		// The four loads run in this order on the same connection, so with an owned connection
		// they all read inside one transaction.
		workflow.loadBusiness(connection);
	    
		// 加载步骤信息
		workflow.loadStepInfo(connection);
	    
		// 流程绑定信息
		workflow.loadParameters(connection);
	    
		// 流程附件信息
		workflow.loadAttachments(connection);
	    }
	    
	    // Commits only a connection that this method opened; the loads only read, so the commit
	    // just ends that transaction.
	    if (!hasConnection) {
		connection.commit();
	    }
	} catch (Exception e) {
	    // On any failure, including a definition lookup that leaves workflowDefinition null, an
	    // owned connection is rolled back and the cause is wrapped in a WorkflowException carrying
	    // its message.
	    if (!hasConnection) {
		JdbcDAO.rollback(connection);
	    }
	    throw new WorkflowException("加载流程实例信息时发生异常：" + e.getMessage(), e);
	} finally {
	    // Closes only a connection this method opened.
	    if (!hasConnection) {
		CloseUtils.closeConnections(connection);
	    }
	}
	
	return workflow;
    }

    /**
     * Reads one instance row from T_WORKFLOW_GZLCSL, left-joined to T_WORKFLOW_LCSLGXB where this
     * instance is the child (ZLCSLBH). FLCSLBH is therefore non-null only when a parent relation
     * exists whose two state columns are both "Underway". Returns null when no instance row
     * matches.
     */
    public WorkflowInfo loadWorkflowInfo(Connection connection, String workflowId) {

	WorkflowInfo workflowInfo = null;
	
	// The state filters sit in the ON clause rather than the WHERE clause, so an instance with no
	// matching relation still returns its row with FLCSLBH null.
	String sql = new StringBuilder(150)
	.append(" SELECT G.BH,G.LCLXBH,G.YWXTBH,G.SLR,G.KSSJ,")
	.append('\n')
	.append("        G.ZT,G.YWZT,G.BJR,G.BJSJ,G.FWR,")
	.append('\n')
	.append("        G.JSSJ,G.RWQX,G.BZ,G.ORGID,L.FLCSLBH ")
	.append('\n')
	.append(" FROM T_WORKFLOW_GZLCSL G LEFT JOIN T_WORKFLOW_LCSLGXB L ON ")
	.append('\n')
	.append("      G.BH = L.ZLCSLBH AND L.FLCYYZT = ? AND L.ZLCYXZT = ?")
	.append('\n')
	.append(" WHERE G.BH = ?")
	.append('\n')
	.toString();
	
	QueryHelper helper = new QueryHelper(sql);
	// These two bindings fill FLCYYZT and ZLCYXZT in the ON clause; a relation in any other state
	// is left unmatched, so existsUnderwayParent becomes false.
	helper.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
	helper.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
	helper.addParameter(Types.VARCHAR, workflowId);
	DynaBean bean = dao.getSingleRow(connection, helper);
	if (bean == null) {
	    return null;
	}
	workflowInfo = new WorkflowInfo();
	workflowInfo.setWorkflowId(BeanUtils.getString(bean, "BH"));
	workflowInfo.setFlowType(BeanUtils.getString(bean, "LCLXBH"));
	workflowInfo.setBusinessId(BeanUtils.getString(bean, "YWXTBH"));
	workflowInfo.setStarter(BeanUtils.getString(bean, "SLR"));
	workflowInfo.setStartDate(BeanUtils.getDateValue(bean, "KSSJ"));
	workflowInfo.setFinisher(BeanUtils.getString(bean, "BJR"));
	workflowInfo.setFinishDate(BeanUtils.getDateValue(bean, "BJSJ"));
	workflowInfo.setDesc(BeanUtils.getString(bean, "BZ"));
	workflowInfo.setState(BeanUtils.getString(bean, "ZT"));
	String flowState = BeanUtils.getString(bean, "YWZT");
	workflowInfo.setDispatcher(BeanUtils.getString(bean, "FWR"));
	workflowInfo.setDispatchDate(BeanUtils.getDateValue(bean, "JSSJ"));
	workflowInfo.setOrgId(BeanUtils.getString(bean, "ORGID"));
	workflowInfo.setTimeLimit(BeanUtils.getDateValue(bean, "RWQX"));
	// For example, FLCSLBH null or "" gives existsUnderwayParent false, and any non-empty parent
	// id gives true.
	String flcslbh = BeanUtils.getString(bean, "FLCSLBH");
	workflowInfo.setExistsUnderwayParent(!StringUtils.isEmpty(flcslbh));
	// WorkflowState.valueOf throws for a null or unknown YWZT value; either case is recorded as
	// Underway instead of failing the load.
	try {
	    workflowInfo.setWorkflowState(WorkflowState.valueOf(flowState));
	} catch (Exception e) {
	    workflowInfo.setWorkflowState(WorkflowState.Underway);
	}
	
	return workflowInfo;
    }

    /**
     * Inserts the instance header and the business fields into T_WORKFLOW_GZLCSL and returns the
     * inserted row count. The 32 placeholders are bound by the names "1" to "32" in the column
     * order of the statement, so adding a column means adding both a placeholder and a binding in
     * matching positions. instance.getBusiness() and info.getWorkflowState() must be non-null
     * because both are dereferenced.
     */
    @Override
    public int saveWorkflow(Connection connection, IWorkflow instance) {
	QueryHelper helper = new QueryHelper(new StringBuilder(100)
		.append(" INSERT INTO T_WORKFLOW_GZLCSL(")
		.append(" BH,LCLXBH,YWXTBH,SLR,KSSJ,")
		.append(" ZT,RWQX,BZ,B_RWMS,B_YWBM,")// 5
		.append(" B_DWMC,B_DWDZ,B_DWBH,B_DWYB,B_XZQH,")
		.append(" B_JDB,B_FRDB,B_FRDH,B_FRSJ,B_FRYX,")// 5
		.append(" B_LXR,B_LXRDH,B_LXRSJ,B_LXRYX,ORGID,")
		.append(" CJR,CJSJ,XGR,XGSJ,YWZT,CJBM,WORKDAY)VALUES(").append("")
		.append(" ?,?,?,?,?,")
		.append(" ?,?,?,?,?,")
		.append(" ?,?,?,?,?,")
		.append(" ?,?,?,?,?,")
		.append(" ?,?,?,?,?,")
		.append(" ?,?,?,?,?,?,?)")
		.toString());
	
	WorkflowInfo info = instance.getWorkflowInfo();
	IBusiness busi = instance.getBusiness();
	// The trailing "// 5" markers in the column list group columns five at a time to help keep
	// these bindings aligned.
	helper.addParameter("1", Types.VARCHAR, info.getWorkflowId());
	// The flow type comes from the instance's definition, not from info.getFlowType().
	helper.addParameter("2", Types.VARCHAR, instance.getWorkflowDefinition().getFlowType());
	helper.addParameter("3", Types.VARCHAR, info.getBusinessId());
	helper.addParameter("4", Types.VARCHAR, info.getStarter());
	helper.addParameter("5", Types.DATE, info.getStartDate());
	helper.addParameter("6", Types.VARCHAR, info.getState());
	helper.addParameter("7", Types.DATE, info.getTimeLimit());
	helper.addParameter("8", Types.VARCHAR, info.getDesc());
	helper.addParameter("9", Types.VARCHAR, busi.getRwms());
	helper.addParameter("10", Types.VARCHAR, busi.getYwbm());
	helper.addParameter("11", Types.VARCHAR, busi.getDwmc());
	helper.addParameter("12", Types.VARCHAR, busi.getDwdz());
	helper.addParameter("13", Types.VARCHAR, busi.getDwbh());
	// Column B_DWYB takes the value of getYzbm(); updateBusinessInfo uses the same pairing.
	helper.addParameter("14", Types.VARCHAR, busi.getYzbm());
	helper.addParameter("15", Types.VARCHAR, busi.getXzqh());
	helper.addParameter("16", Types.VARCHAR, busi.getJdb());
	helper.addParameter("17", Types.VARCHAR, busi.getFrdb());
	helper.addParameter("18", Types.VARCHAR, busi.getFrdh());
	helper.addParameter("19", Types.VARCHAR, busi.getFrsj());
	helper.addParameter("20", Types.VARCHAR, busi.getFryx());
	helper.addParameter("21", Types.VARCHAR, busi.getLxr());
	helper.addParameter("22", Types.VARCHAR, busi.getLxrdh());
	helper.addParameter("23", Types.VARCHAR, busi.getLxrsj());
	helper.addParameter("24", Types.VARCHAR, busi.getLxryx());
	// When the instance has no ORGID, the org id from ActionHelper is stored instead.
	helper.addParameter("25", Types.VARCHAR, StringUtils.isEmpty(info.getOrgId()) ? ActionHelper.getShareOrgId():info.getOrgId());
	// Bindings 26 to 29 fill CJR, CJSJ, XGR and XGSJ: a new instance records its starter and start
	// date as both creator and last modifier.
	helper.addParameter("26", Types.VARCHAR, info.getStarter());
	helper.addParameter("27", Types.DATE, info.getStartDate());
	helper.addParameter("28", Types.VARCHAR, info.getStarter());
	helper.addParameter("29", Types.DATE, info.getStartDate());
	// YWZT holds the enum state, while ZT (binding 6) holds the separate string state from
	// getState(); loadWorkflowInfo reads them back into those two fields.
	helper.addParameter("30", Types.VARCHAR, info.getWorkflowState().toString());
	helper.addParameter("31", Types.VARCHAR, info.getDepartment());
	helper.addParameter("32", Types.INTEGER, info.getWorkDay());
	// Runs on the caller's connection; commit is left to the caller.
	return dao.executeSQL(connection, helper);
    }

    /**
     * Writes nothing and returns false for every input.
     */
    @Override
    public boolean saveWorkflowNoBusiness(Connection conn, IWorkflow instance) {
	return false;
    }
    
    /**
     * Loads the business object through the instance first, then writes 14 of its fields back into
     * T_WORKFLOW_GZLCSL, keyed by the business object's workflow id. B_RWMS and B_YWBM are not
     * part of this update. Returns true when at least one row changed.
     */
    @Override
    public boolean updateBusinessInfo(Connection connection, IWorkflow instance) {
	// The values written are those returned by loadBusiness on this same connection.
	IBusiness business = instance.loadBusiness(connection);
	StringBuilder buffer = new StringBuilder(300)
	.append(" UPDATE T_WORKFLOW_GZLCSL SET B_DWMC = ?,B_DWDZ = ?,B_DWBH = ?,B_DWYB = ?,B_XZQH = ?,")
	.append(" B_JDB = ?,B_FRDB = ?,B_FRDH = ?,B_FRSJ = ?,B_FRYX = ?,B_LXR = ?,B_LXRDH = ?,B_LXRSJ = ?,")
	.append(" B_LXRYX = ? WHERE BH = ?");
	QueryHelper helper = new QueryHelper(buffer.toString());
	helper.addParameter("1", Types.VARCHAR, business.getDwmc());
	helper.addParameter("2", Types.VARCHAR, business.getDwdz());
	helper.addParameter("3", Types.VARCHAR, business.getDwbh());
    	helper.addParameter("4", Types.VARCHAR, business.getYzbm());
    	helper.addParameter("5", Types.VARCHAR, business.getXzqh());
    	helper.addParameter("6", Types.VARCHAR, business.getJdb());
    	helper.addParameter("7", Types.VARCHAR, business.getFrdb());
    	helper.addParameter("8", Types.VARCHAR, business.getFrdh());
    	helper.addParameter("9", Types.VARCHAR, business.getFrsj());
    	helper.addParameter("10", Types.VARCHAR, business.getFryx());
    	helper.addParameter("11", Types.VARCHAR, business.getLxr());
    	helper.addParameter("12", Types.VARCHAR, business.getLxrdh());
    	helper.addParameter("13", Types.VARCHAR, business.getLxrsj());
    	helper.addParameter("14", Types.VARCHAR, business.getLxryx());
    	// The key comes from the business object, not from instance.getWorkflowInfo().
    	helper.addParameter("15", Types.VARCHAR, business.getWorkflowId());
	int cnt = dao.executeSQL(connection, helper);
	// For example, an unknown workflow id updates 0 rows and returns false rather than throwing.
	return cnt > 0;
    }

    /**
     * Finishes the current step and inserts each following step, linking each new step to the
     * finished one in T_WORKFLOW_DQBZGX. Here a connection counts as supplied whenever it is
     * non-null, without the isClosed() check that loadWorkflow uses. With no connection, the
     * method opens, commits, rolls back and closes its own.
     */
    @Override
    public void saveTransition(Connection connection, WorkflowStep step, List<WorkflowStep> nextSteps) {
	boolean hasConnection = connection != null;
	try {
	    if(!hasConnection) {
		connection = dao.getConnection();
		connection.setAutoCommit(false);
	    }
	    // The current step must be finished before the new steps are inserted. finishStep rewrites
	    // and moves the current step's links, so running it afterwards would also move the links
	    // just created for the new steps.
	    finishStep(connection,step);
	    if(!BeanUtils.emptyCollection(nextSteps)){
	
		for (WorkflowStep nstep : nextSteps) {
		    // Each next step goes through saveWorkflowStep, so checkValid(true) runs on it and its
		    // department may be filled from the user cache.
		    int inserted = saveWorkflowStep(connection, nstep);
		    int refCnt = buildCurrentRef(connection, step.getStepId(), nstep.getStepId());
		    // Both counts are normally 1; any mismatch throws. With a caller's connection, the
		    // rows already written stay in the caller's transaction, and undoing them is the
		    // caller's job.
		    if (inserted != refCnt)
			throw new WorkflowException("流转后的步骤无法与当前流转的步骤建立起关系！");
		}
	    }
	    if(!hasConnection) {
		connection.commit();
	    }
	} catch (Exception e) {
	    // Rolls back only a connection opened here; every exception, including the mismatch above,
	    // is rewrapped in a WorkflowException.
	    if (!hasConnection) {
		JdbcDAO.rollback(connection);
	    }
	    throw new WorkflowException("步骤流转是发生异常：" + e.getMessage(), e);
	} finally {
	    if (!hasConnection) {
		CloseUtils.closeConnections(connection);
	    }
	}
    }

    /**
     * Argument order is parent then child (fbzbh, bzbh), the reverse of the column order in the
     * statement. The link gets a random UUID as its BH, and the call returns the inserted row
     * count, normally 1.
     */
    @Override
    public int buildCurrentRef(Connection connection, String fbzbh, String bzbh) {
	QueryHelper helper = new QueryHelper("INSERT INTO T_WORKFLOW_DQBZGX(BH,BZBH,FBZBH)VALUES(?,?,?)");
	helper.addParameter("1", Types.VARCHAR, UUID.randomUUID().toString());
	helper.addParameter("2", Types.VARCHAR, bzbh);
	helper.addParameter("3", Types.VARCHAR, fbzbh);
	return dao.executeSQL(connection, helper);
    }

    /**
     * Removes the step's row from T_WORKFLOW_DQBZ and returns the deleted count; finishStep calls
     * it only after moveCurrentStep has copied the row to T_WORKFLOW_LSBZ.
     */
    protected int deleteCurrentStep(Connection connection, WorkflowStep step) {
	QueryHelper helper = new QueryHelper(" DELETE FROM T_WORKFLOW_DQBZ WHERE BZBH = ? ");
	helper.addParameter("1",Types.VARCHAR,step.getStepId());
	return dao.executeSQL(connection, helper);
    }

    /**
     * Inserts one T_WORKFLOW_LCLSBZGX link for each bean, keeping its BZBH and FBZBH orientation,
     * and returns the summed insert counts. An empty list returns 0, and a null list throws
     * NullPointerException in the loop.
     */
    @Override
    public int reBuildHistoryRefs(Connection connection, List<DynaBean> parents) {
	int result = 0;
	for (DynaBean bean : parents) {
	    result += reBuildHistoryRef(connection, BeanUtils.getString(bean, "BZBH"), BeanUtils.getString(bean, "FBZBH"));
	}
	return result;
    }

    /**
     * Unlike buildCurrentRef, arguments come in column order: child (bzbh) first, then parent
     * (fbzbh).
     */
    @Override
    public int reBuildHistoryRef(Connection connection, String bzbh, String fbzbh) {
	QueryHelper helper = new QueryHelper(" INSERT INTO T_WORKFLOW_LCLSBZGX(BH,BZBH,FBZBH) VALUES(?,?,?)");
	helper.addParameter("1",Types.VARCHAR,UUID.randomUUID().toString());
	helper.addParameter("2",Types.VARCHAR,bzbh);
	helper.addParameter("3",Types.VARCHAR,fbzbh);
	return dao.executeSQL(connection, helper);
    }

    /**
     * Sets a T_WORKFLOW_DQBZ row back to Underway, stamping the current ActionHelper user and time
     * as modifier; the updated row count is not checked, so an unknown stepId changes nothing
     * silently.
     */
    @Override
    public void activeWaitWorkflowStep(Connection connection, String stepId) {
	StringBuilder buffer = new StringBuilder(200)
	.append(" UPDATE T_WORKFLOW_DQBZ SET XGR = ?,XGSJ = ?,DQZT = ? WHERE BZBH = ? ");
	QueryHelper helper = new QueryHelper(buffer.toString());
	helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
	helper.addParameter(Types.DATE, new Date());
	helper.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
	helper.addParameter(Types.VARCHAR, stepId);
	dao.executeSQL(connection, helper);
    }

    /**
     * Copies the step's row from T_WORKFLOW_DQBZ into T_WORKFLOW_LSBZ with one INSERT ... SELECT
     * and returns the copied count, 1 when the row exists and 0 otherwise.
     */
    protected int moveCurrentStep(Connection connection, WorkflowStep step) {
        
	// The copy reads the row as it stands, so finishStep runs finishCurrentStep first to get the
	// final state, end time and signature into history, and deleteCurrentStep only afterwards.
	StringBuilder buffer = new StringBuilder(300)
	.append(" INSERT INTO T_WORKFLOW_LSBZ(BZBH,LCSLBH,BZDYBH,CLR,")
        .append("        SFZB,KSSJ,JSSJ,DQZT,FZBH,SFZBH,CBXXBH,CSXXBH,DBXXBH,DBXXBH2,DBXXBH3,")
        .append("        QX,QZJG,CLRYJ,BZ,")
        .append("        CJR,CJSJ,XGR,XGSJ,BBH,BLBM,HQBZFZ,SCYDSJ,HBBZFZ,YCLR,BZSCFS) ")
        .append(" SELECT BZBH,LCSLBH,BZDYBH,CLR,SFZB,KSSJ,JSSJ,DQZT,FZBH,SFZBH,CBXXBH,CSXXBH,DBXXBH,DBXXBH2,DBXXBH3,")
        .append("        QX,QZJG,CLRYJ,BZ,")
        .append("        CJR,CJSJ,XGR,XGSJ,BBH,BLBM,HQBZFZ,SCYDSJ,HBBZFZ,YCLR,BZSCFS ")
        .append(" FROM T_WORKFLOW_DQBZ")
        .append(" WHERE BZBH = ?");
        QueryHelper helper = new QueryHelper(buffer.toString());
	helper.addParameter("1", Types.VARCHAR, step.getStepId());
	return dao.executeSQL(connection, helper);
    }

    /**
     * Updates the step's row in place: modifier, modify time, state, end time, signature and
     * processing opinion. For a MakeRevoke feedback it also writes the version number and the
     * processer. The step's state is taken from the object, so callers set it before calling.
     */
    protected int finishCurrentStep(Connection connection, WorkflowStep step) {
	StringBuilder buffer = new StringBuilder(200)
	.append(" UPDATE T_WORKFLOW_DQBZ SET XGR = ?,XGSJ = ? ,")
	.append(" DQZT = ?,JSSJ = ?,QZJG = ?,CLRYJ = ? ");
	// The same MakeRevoke test appears again before the bindings; both tests must stay identical,
	// or the two extra placeholders and their values fall out of step.
	if(step.getFeedbackType() != null&&step.getFeedbackType().getType()==FeedbackType.Type.MakeRevoke){
		 buffer.append(" ,BBH=? ,CLR = ? ");
	}
        buffer.append(" WHERE BZBH = ?");
        QueryHelper helper = new QueryHelper(buffer.toString());
    	helper.addParameter(Types.VARCHAR, step.getXgr());
    	helper.addParameter(Types.DATE, step.getXgsj());
    	helper.addParameter(Types.VARCHAR, step.getState().toString());
        // A missing end time is stored as the current time.
        helper.addParameter(Types.DATE, step.getEnd() == null ? new Date() : step.getEnd());
        helper.addParameter(Types.VARCHAR, step.getSignature());
        helper.addParameter(Types.VARCHAR, step.getDescription());
        // Bindings are positional, so these two come after CLRYJ and before the WHERE key,
        // matching where the extra SET clause was appended.
        if(step.getFeedbackType() != null&&step.getFeedbackType().getType()==FeedbackType.Type.MakeRevoke){
		 helper.addParameter(Types.VARCHAR, step.getVersionNumber());
		 helper.addParameter(Types.VARCHAR, step.getProcesser());
        }
        helper.addParameter(Types.VARCHAR, step.getStepId());
        return dao.executeSQL(connection, helper);
    }

    /**
     * Deletes the T_WORKFLOW_DQBZGX rows where this step is the child (BZBH), that is the links
     * from its parents, and returns the deleted count.
     */
    @Override
    public int deleteCurrentParentsRef(Connection connection, String stepId) {
	QueryHelper helper = new QueryHelper(" DELETE FROM T_WORKFLOW_DQBZGX WHERE BZBH = ? ");
	helper.addParameter("1",Types.VARCHAR, stepId);
	return dao.executeSQL(connection, helper);
    }

    /**
     * Returns the T_WORKFLOW_DQBZGX rows where this step is the child; finishStep reads them
     * before deleting so it can recreate them in T_WORKFLOW_LCLSBZGX.
     */
    @Override
    public List<DynaBean> findCurrentParents(Connection connection, String stepId) {
	QueryHelper helper = new QueryHelper(" SELECT BZBH,FBZBH FROM T_WORKFLOW_DQBZGX WHERE BZBH = ? ");
	helper.addParameter("1",Types.VARCHAR, stepId);
	return dao.getListValue(connection, helper);
    }

    /**
     * Validates the step and inserts it into T_WORKFLOW_DQBZ, returning the inserted count. The
     * step object is modified as a side effect when its processing department is empty.
     */
    @Override
    public int saveWorkflowStep(Connection connection, WorkflowStep firstStep) {
	// Runs before any SQL, so a step that fails validation writes nothing.
	firstStep.checkValid(true);
	
	StringBuilder buffer = new StringBuilder(200)
	.append(" INSERT INTO T_WORKFLOW_DQBZ")
	.append("        (BZBH,LCSLBH,BZDYBH,CLR,SFZB,")
	.append("        KSSJ,JSSJ,DQZT,QX,QZJG,")
	.append("        CLRYJ,BZ,CJR,CJSJ,XGR,XGSJ,FZBH,SFZBH,WORKDAY,BLBM,HQBZFZ,HBBZFZ,BZSCFS)")
	.append(" VALUES(?,?,?,?,?,").append("        ?,?,?,?,?,")
	.append("        ?,?,?,?,?,?,?,?,?,?,?,?,?)");
	QueryHelper helper = new QueryHelper(buffer.toString());
	helper.addParameter(Types.VARCHAR, firstStep.getStepId());
	helper.addParameter(Types.VARCHAR, firstStep.getWorkflowId());
	helper.addParameter(Types.VARCHAR, firstStep.getStepDefId());
	helper.addParameter(Types.VARCHAR, firstStep.getProcesser());
	helper.addParameter(Types.VARCHAR, firstStep.getProcessType().toString());
	helper.addParameter(Types.DATE, firstStep.getBegin());
	helper.addParameter(Types.DATE, firstStep.getEnd());
	helper.addParameter(Types.VARCHAR, firstStep.getState().toString());
	helper.addParameter(Types.DATE, firstStep.getTimeLimit());
	helper.addParameter(Types.VARCHAR, firstStep.getSignature());
	helper.addParameter(Types.VARCHAR, firstStep.getDescription());
	helper.addParameter(Types.VARCHAR, firstStep.getRemark());
	helper.addParameter(Types.VARCHAR, firstStep.getCjr());
	helper.addParameter(Types.DATE, firstStep.getCjsj());
	helper.addParameter(Types.VARCHAR, firstStep.getXgr());
	helper.addParameter(Types.DATE, firstStep.getXgsj());
	// Null traces are stored as empty strings. fillWorkflowStep turns blank trace columns back
	// into WorkflowStackTrace(""), so after a round trip a null trace comes back as an empty
	// trace, not null.
	final String fzbh = firstStep.getStackTrace() == null ? "" : firstStep.getStackTrace().toString();
	helper.addParameter(Types.VARCHAR, fzbh);
	final String sfzbh = firstStep.getSubflowTrace() == null ? "" : firstStep.getSubflowTrace().toString();
	helper.addParameter(Types.VARCHAR, sfzbh);
	helper.addParameter(Types.INTEGER, firstStep.getWorkDay());
	// 未指定办理部门时取处理人所在部门
	if(StringUtils.isEmpty(firstStep.getProcessDepartment())) {
	    // The department is taken from the cached user record for the processer. For an unknown
	    // user it stays empty, and the empty value is what gets stored.
	    IUser user = JDBCUsersCache.getInstance().getUser(firstStep.getProcesser());
	    if(user != null) {
		firstStep.setProcessDepartment(user.getDepartment());
	    }
	}
	helper.addParameter(Types.VARCHAR, firstStep.getProcessDepartment());
	// The last three columns are HQBZFZ, HBBZFZ and BZSCFS, which fillWorkflowStep reads into the
	// countersign trace, joint-process trace and generate type.
	helper.addParameter(Types.VARCHAR, firstStep.getCountersignStepTrace() == null ? "" : firstStep.getCountersignStepTrace().toString());
	helper.addParameter(Types.VARCHAR, firstStep.getJointProcessStepTrace() == null ? "" : firstStep.getJointProcessStepTrace().toString());
	helper.addParameter(Types.VARCHAR, firstStep.getGenerateType());
	return dao.executeSQL(connection, helper);
    }

    /**
     * Writes a raw status string into ZT together with the modifier and the current time; this
     * overload leaves YWZT unchanged.
     */
    @Override
    public int updateWorkflowStatus(Connection connection,String workflowId, String statusCode, String updater) {
	// A blank status returns 0 before any SQL runs.
	if(StringUtils.isBlank(statusCode)) {
	    return 0;
	}
	QueryHelper helper = new QueryHelper(" UPDATE T_WORKFLOW_GZLCSL SET ZT = ?,XGR = ?,XGSJ = ? WHERE BH = ? ");
	helper.addParameter("1",Types.VARCHAR, statusCode);
	helper.addParameter("2",Types.VARCHAR, updater);
	helper.addParameter("3",Types.DATE, new Date());
	helper.addParameter("4",Types.VARCHAR, workflowId);
	return dao.executeSQL(connection, helper);
    }
    
    /**
     * A null state returns 0 without SQL. Note that this overload also writes into ZT, not YWZT,
     * using the enum's toString().
     */
    @Override
    public int updateWorkflowStatus(Connection connection,String workflowId, WorkflowState workflowState, String updater){
    	if(workflowState == null) {
    	    return 0;
    	}
    	QueryHelper helper = new QueryHelper(" UPDATE T_WORKFLOW_GZLCSL SET ZT = ?,XGR = ?,XGSJ = ? WHERE BH = ? ");
    	helper.addParameter("1",Types.VARCHAR, workflowState.toString());
    	helper.addParameter("2",Types.VARCHAR, updater);
    	helper.addParameter("3",Types.DATE, new Date());
    	helper.addParameter("4",Types.VARCHAR, workflowId);
    	return dao.executeSQL(connection, helper);
    }

    /**
     * Looks a step up by id in V_WORKFLOW_BZXX, which holds both current and historical steps, and
     * returns null when none matches.
     */
    @Override
    public WorkflowStep loadWorkflowStep(Connection connection, String stepId) {
	WorkflowStep step = null;
	QueryHelper helper = new QueryHelper(new StringBuilder(200)
		.append(WORKFLOW_STEP_SQL)
		.append(" WHERE BZBH = ? ")
		.append('\n')
		.append(" ORDER BY KSSJ,BZBH ")
		.append('\n')
		.toString());
	helper.addParameter("1", Types.VARCHAR, stepId);
	DynaBean bean = dao.getSingleRow(connection, helper);
	if (bean != null) step = fillWorkflowStep(connection,bean);
	return step;
    }

    /**
     * Builds a message from its T_WORKFLOW_MESSAGE row and returns null when the id is unknown.
     */
    public WorkflowMessage loadWorkflowMessage(Connection connection,String messageId){
	String sql = " SELECT XXBH,XXLX,XXFSSJ,XXNR,MQTZJG,YJTZJG,DXTZJG,BZ FROM T_WORKFLOW_MESSAGE WHERE XXBH = ?";
	QueryHelper helper = new QueryHelper(sql);
	helper.addParameter(Types.VARCHAR, messageId);
	DynaBean bean = dao.getSingleRow(connection, helper);
	WorkflowMessage message = null;
	if(bean != null){
	    message = new WorkflowMessage();
	    message.setMessageId(BeanUtils.getString(bean, "XXBH"));
	    // A null or unrecognised XXLX value becomes GeneralMessage rather than an error.
	    WorkflowMessageType messageType = WorkflowMessageType.GeneralMessage;
	    try{
		messageType = WorkflowMessageType.valueOf(BeanUtils.getString(bean, "XXLX"));
	    } catch (Exception e){
		messageType = WorkflowMessageType.GeneralMessage;
	    }
	    message.setMessageType(messageType);
	    message.setSendTime(BeanUtils.getDateValue(bean, "XXFSSJ"));
	    message.setMessageContent(BeanUtils.getString(bean, "XXNR"));
	    String mqtzjg = BeanUtils.getString(bean, "MQTZJG");
	    String yjtzjg = BeanUtils.getString(bean, "YJTZJG");
	    String dxtzjg = BeanUtils.getString(bean, "DXTZJG");
	    message.setMailMessageRes(yjtzjg);
	    message.setShortMessageRes(dxtzjg);
	    message.setMqMessageRes(mqtzjg);
	    message.setRemark(BeanUtils.getString(bean, "BZ"));
	}
	// Used by fillWorkflowStep for each message id column that is set on a step row.
	return message;
    }

    /**
     * Returns every step of the instance, current and historical, from V_WORKFLOW_BZXX, in
     * whatever order the database returns them. Each step can cost up to five further message
     * queries inside fillWorkflowStep.
     */
    @Override
    public List<WorkflowStep> loadWorkflowSteps(Connection connection, String workflowId) {
	List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
	String sql = new StringBuilder(200)
	.append(WORKFLOW_STEP_SQL)
	.append(" WHERE LCSLBH = ? ")
	.append('\n')
	.toString();
	QueryHelper helper = new QueryHelper(sql.toString());
	helper.addParameter("1", Types.VARCHAR, workflowId);
	// A row that fails to map throws from fillWorkflowStep, for example on a bad SFZB value; the
	// null check below only covers a null bean.
	List<DynaBean> beans = dao.getListValue(connection, helper);
	if(!BeanUtils.emptyCollection(beans)){
	    for (DynaBean dynaBean : beans) {
		WorkflowStep step = fillWorkflowStep(connection, dynaBean);
		if (step != null)
		    steps.add(step);
	    }
	}
	return steps;
    }

    /**
     * Maps one V_WORKFLOW_BZXX row onto a new WorkflowStep, loading its linked messages on the
     * same connection. Returns null only for a null bean.
     */
    private WorkflowStep fillWorkflowStep(Connection connection,DynaBean bean) {
	if (bean == null)
	    return null;
	WorkflowStep step = new WorkflowStep();
	String bzbh = BeanUtils.getString(bean, "BZBH");
	String lcslbh = BeanUtils.getString(bean, "LCSLBH");
	String bzdybh = BeanUtils.getString(bean, "BZDYBH");
	String clr = BeanUtils.getString(bean, "CLR");
	String sfzb = BeanUtils.getString(bean, "SFZB");
	Date kssj = BeanUtils.getDateValue(bean, "KSSJ");
	Date jssj = BeanUtils.getDateValue(bean, "JSSJ");
	Date scydsj = BeanUtils.getDateValue(bean, "SCYDSJ");
	String dqzt = BeanUtils.getString(bean, "DQZT");
	Date qx = BeanUtils.getDateValue(bean, "QX");
	String clryj = BeanUtils.getString(bean, "CLRYJ");
	String bz = BeanUtils.getString(bean, "BZ");
	String cjr = BeanUtils.getString(bean, "CJR");
	Date cjsj = BeanUtils.getDateValue(bean, "CJSJ");
	String xgr = BeanUtils.getString(bean, "XGR");
	Date xgsj = BeanUtils.getDateValue(bean, "XGSJ");
	String qzjg = BeanUtils.getString(bean, "QZJG");
	// Only the exact value "1" marks a current step; "0", null or anything else gives false.
	boolean isCurrentStep = "1".equals(BeanUtils.getString(bean, "SFDQBZ"));
	step.setStepId(bzbh);
	step.setWorkflowId(lcslbh);
	step.setStepDefId(bzdybh);
	step.setProcesser(clr);
	// An unreadable process type fails the whole load, while an unreadable state a few lines below
	// falls back to Underway.
	try {
	    step.setProcessType(ProcessType.valueOf(sfzb));
	} catch (Exception e) {
	    throw new WorkflowException("步骤信息["+step.getStepId()+"]信息不完整，处理类型字段值不正确.", e);
	}
	step.setBegin(kssj);
	step.setEnd(jssj);
	step.setFirstReadTime(scydsj);
	// For example, DQZT null gives a step in state Underway.
	try {
	    step.setState(WorkflowStepState.valueOf(dqzt));
	} catch(Exception e) {
	    step.setState(WorkflowStepState.Underway);
	}
	step.setTimeLimit(qx);
	step.setDescription(clryj);
	step.setRemark(bz);
	// Blank FZBH or SFZBH (null, "" or whitespace) yields an empty trace, so these two traces are
	// never null on a loaded step.
	String fzbh = BeanUtils.getString(bean, "FZBH");
	String sfzbh = BeanUtils.getString(bean, "SFZBH");
	if(!StringUtils.isBlank(fzbh)) {
	    WorkflowStackTrace stackTrace = new WorkflowStackTrace(fzbh);
	    step.setStackTrace(stackTrace);
	} else {
	  step.setStackTrace(new WorkflowStackTrace(""));  
	}
	if(!StringUtils.isBlank(sfzbh)) {
	    WorkflowStackTrace subflowTrace = new WorkflowStackTrace(sfzbh); 
	    step.setSubflowTrace(subflowTrace);
	} else {
	    step.setSubflowTrace(new WorkflowStackTrace(""));
	}
	
	// Each non-blank message id costs one loadWorkflowMessage query: a row with CBXXBH and DBXXBH
	// set makes two extra queries. An id with no message row leaves that setter holding null.
	String strPressMessage = BeanUtils.getString(bean, "CBXXBH");
	if(!StringUtils.isBlank(strPressMessage)){
	    WorkflowMessage pressMessage = loadWorkflowMessage(connection,strPressMessage);
	    step.setPressMessage(pressMessage);
	}
	String strOvertimeMessage = BeanUtils.getString(bean,"CSXXBH");
	if(!StringUtils.isBlank(strOvertimeMessage)){
	    WorkflowMessage overtimeMessage = loadWorkflowMessage(connection,strOvertimeMessage);
	    step.setOvertimeMessage(overtimeMessage);
	}
	String strSupervisedMessage = BeanUtils.getString(bean,"DBXXBH");
	if(!StringUtils.isBlank(strSupervisedMessage)){
	    WorkflowMessage supervisedMessage = loadWorkflowMessage(connection,strSupervisedMessage);
	    step.setSupervisedMessage(supervisedMessage);
	}
	String strSupervisedMessage2 = BeanUtils.getString(bean,"DBXXBH2");
	if(!StringUtils.isBlank(strSupervisedMessage2)){
	    WorkflowMessage supervisedMessage2 = loadWorkflowMessage(connection,strSupervisedMessage2);
	    step.setSupervisedMessage2(supervisedMessage2);
	}
	String strSupervisedMessage3 = BeanUtils.getString(bean,"DBXXBH3");
	if(!StringUtils.isBlank(strSupervisedMessage3)){
	    WorkflowMessage supervisedMessage3 = loadWorkflowMessage(connection,strSupervisedMessage3);
	    step.setSupervisedMessage3(supervisedMessage3);
	}
	step.setCjr(cjr);
	step.setCjsj(cjsj);
	step.setXgr(xgr);
	step.setXgsj(xgsj);
	step.setSignature(qzjg);
	step.setCurrentStep(isCurrentStep);
	step.setVersionNumber(BeanUtils.getString(bean, "BBH"));
	step.setProcessDepartment(BeanUtils.getString(bean, "BLBM"));
	// These two traces are tested only for null, not blank: "" and whitespace are passed to
	// WorkflowStackTrace unchanged.
	step.setCountersignStepTrace(new WorkflowStackTrace(BeanUtils.getString(bean, "HQBZFZ")==null? "":BeanUtils.getString(bean, "HQBZFZ")));
	step.setJointProcessStepTrace(new WorkflowStackTrace(BeanUtils.getString(bean, "HBBZFZ")==null? "":BeanUtils.getString(bean, "HBBZFZ")));
	step.setOriginalProcesser(BeanUtils.getString(bean, "YCLR"));
	step.setGenerateType(BeanUtils.getString(bean, "BZSCFS"));
	return step;
    }

    /**
     * For each step definition with master-type rows in T_WORKFLOW_LSBZ for this instance, takes
     * the row with the greatest BZBH. It keeps those rows from the view that are historical
     * (SFDQBZ '0'), master-type and of a different definition than the given step. That step's
     * definition is looked up in T_WORKFLOW_DQBZ, so the given step must still be current.
     */
    @Override
    public List<WorkflowStep> loadParentSteps(Connection connection, String workflowId, String stepId) {
	List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
	// The first workflowId binding feeds the GROUP BY subquery, the second the outer WHERE, and
	// stepId the definition subquery.
	QueryHelper helper = new QueryHelper(new StringBuilder(200)
		.append("SELECT A.* FROM V_WORKFLOW_BZXX A \n")
		.append(" INNER JOIN ( SELECT BZDYBH,MAX(BZBH) LKEY FROM T_WORKFLOW_LSBZ WHERE LCSLBH = ? ")
		.append(" AND SFZB IN ('SINGLE_MASTER','MULTI_MASTER') ")
		.append(" GROUP BY BZDYBH ) T \n")
		.append(" ON T.LKEY = A.BZBH \n")
		.append(" WHERE A.SFDQBZ = '0' AND A.LCSLBH = ?  \n")
		.append(" AND A.BZDYBH != (SELECT BZDYBH FROM T_WORKFLOW_DQBZ WHERE BZBH = ?) AND A.SFZB IN ('SINGLE_MASTER','MULTI_MASTER') ")
		.toString());
	// For example, if definition D1 has historical master rows S3 and S7 and S7 sorts higher, only
	// S7 is returned for D1.
	helper.addParameter(Types.VARCHAR, workflowId);
	helper.addParameter(Types.VARCHAR, workflowId);
	helper.addParameter(Types.VARCHAR, stepId);
	List<DynaBean> beans = dao.getListValue(connection, helper);
	if(!BeanUtils.emptyCollection(beans)){
	    for (DynaBean dynaBean : beans) {
		steps.add(fillWorkflowStep(connection, dynaBean));
	    }
	}
	return steps;
    }

    /**
     * Returns the steps that V_WORKFLOW_BZGX lists as children of stepId. Only stepId is bound;
     * the workflowId argument does not reach the query.
     */
    @Override
    public List<WorkflowStep> loadChildrenSteps(Connection connection, String workflowId, String stepId) {
	List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
	// The alias A is appended straight after the view name that ends WORKFLOW_STEP_SQL, so the
	// EXISTS subquery can correlate on A.BZBH.
	QueryHelper helper = new QueryHelper(new StringBuilder(200)
		.append(WORKFLOW_STEP_SQL)
		.append(" A WHERE EXISTS ( SELECT 1 FROM V_WORKFLOW_BZGX BB WHERE  FBZBH = ? AND BB.BZBH = A.BZBH )")
		.append('\n')
		.toString());
	// The returned beans are never null, so fillWorkflowStep never returns null here and each one
	// is added directly.
	helper.addParameter("1", Types.VARCHAR, stepId);
	List<DynaBean> beans = dao.getListValue(connection, helper);
	if(!BeanUtils.emptyCollection(beans)){
	    for (DynaBean dynaBean : beans) {
		steps.add(fillWorkflowStep(connection, dynaBean));
	    }
	}
	return steps;
    }

    /**
     * Closes brotherStep on behalf of step: it copies step's processer and opinion, sets Finished
     * and uses the same timestamp for modify time and end. It then finishes brotherStep and links
     * it, as child, to step in T_WORKFLOW_LCLSBZGX.
     */
    @Override
    public int finishSendbackedStep(Connection connection, WorkflowStep step, WorkflowStep brotherStep) {
	brotherStep.setXgr(step.getProcesser());
	brotherStep.setXgsj(new Date());
	brotherStep.setState(WorkflowStepState.Finished);
	brotherStep.setDescription(step.getDescription());
	// End time equals the modify time set above, so finishCurrentStep stores that value instead of
	// its default of "now".
	brotherStep.setEnd(brotherStep.getXgsj());
	
	finishStep(connection, brotherStep);
	// Anything other than exactly one inserted link throws, and the finish above stays in the
	// caller's transaction until the caller rolls back.
	int relationed = reBuildHistoryRef(connection, brotherStep.getStepId(), step.getStepId());
	if(relationed != 1)
	    throw new WorkflowException("结束已经撤回的协办信息时没有成功！");
	return relationed;
    }

    /**
     * Finishes helpStep, then links joinStep as its child. The state on the joinStep object
     * decides the table: Finished uses T_WORKFLOW_LCLSBZGX, any other state uses
     * T_WORKFLOW_DQBZGX. The state is taken from the object passed in and is not reloaded. Returns
     * finishStep's count, which is 1 whenever no exception is thrown.
     */
    @Override
    public int finishHelpStep(Connection connection, WorkflowStep helpStep, WorkflowStep joinStep) {
	int finished = finishStep(connection,helpStep);
	// 建立步骤之间的关系
	int relationed = -1;
	// Both calls store joinStep as BZBH and helpStep as FBZBH; they differ only in argument order,
	// because buildCurrentRef takes the parent first.
	if(WorkflowStepState.Finished == joinStep.getState())
	    relationed = reBuildHistoryRef(connection, joinStep.getStepId(), helpStep.getStepId());
	else
	    relationed = buildCurrentRef(connection, helpStep.getStepId(), joinStep.getStepId());
	
	if(relationed != 1)
	    throw new WorkflowException("创建步骤之间的关系时出现异常，无法创建步骤之间的关系");
	// The link insert must return exactly 1, otherwise a WorkflowException is thrown.
	return finished;
    }

    /**
     * Retires a current step. It first reads all four kinds of links that touch the step, then
     * deletes them, updates the step row, copies it to T_WORKFLOW_LSBZ and deletes it from
     * T_WORKFLOW_DQBZ. Last, it recreates each link in the table for the new current/history
     * pairing. Every recreated set must match the deleted count, and the step row operations must
     * each affect exactly one row, or a WorkflowException is thrown. Commit and rollback belong to
     * the caller.
     */
    protected int finishStep(Connection connection,WorkflowStep step){
	
	// 查找父节点，并删除与父节点之间的关系
	List<DynaBean> parents = findCurrentParents(connection, step.getStepId());
	boolean hasParents1 = !BeanUtils.emptyCollection(parents);
	// 查找子节点，并删除与子节点之间的关系
	List<DynaBean> childrens = findCurrentChildrens(connection, step.getStepId());
	boolean hasRelation2 = !BeanUtils.emptyCollection(childrens);
	// 查找父节点,删除父节点对当前步骤的引用
	List<DynaBean> parents2 = findCurrentParents2(connection, step.getStepId());
	boolean hasRelation3 = !BeanUtils.emptyCollection(parents2);
	// 查找子节点,删除子节点对当前步骤的应用
	List<DynaBean> childrens2 = findHistoryChildrens(connection, step.getStepId());
	boolean hasRelation5 = !BeanUtils.emptyCollection(childrens2);
	
	// -1 only marks "not deleted"; each count is compared only when its list was non-empty, and
	// then it holds the real delete count.
	int delRef1 = -1;
	if(hasParents1) {
	    delRef1 = deleteCurrentParentsRef(connection, step.getStepId());
	}
	int delRef2 = -1;
	if(hasRelation2) {
	    delRef2 = deleteCurrentChildrensRef(connection, step.getStepId());
	}
	int delRef3 = -1;
	if(hasRelation3) {
	    delRef3 = deleteCurrentParentsRef2(connection, step.getStepId());
	}
	int delRef5 = -1;
	if(hasRelation5){
	    delRef5 = deleteHistoryChildrensRef(connection, step.getStepId());
	}
	// 完成当前步骤，并且将当前步骤转移到历史步骤中
	int finished = finishCurrentStep(connection,step);
	int moved = moveCurrentStep(connection,step);
	int deleted = deleteCurrentStep(connection,step);
	// DQBZGX links from parents become T_WORKFLOW_LCLSBZGX links with the same orientation. For
	// example, two parent rows deleted need two inserts, or the method throws.
	if(hasParents1) {
	    int rebRef1 = reBuildHistoryRefs(connection,parents);
	    if(rebRef1 != delRef1) {
		throw new WorkflowException("步骤流转时存在逻辑错误，无法将当前步骤记录转为历史步骤记录,建立与父步骤之间的关系没成功！");
	    }
	}
	// ZBJDGX rows where this step is the parent become T_WORKFLOW_DQBZGX rows with the same BZBH
	// and FBZBH.
	if(hasRelation2) {
	    // 将子节点补录为父历史节点
	    int rebRef2 = reBuildCurrentHistoryRefs(connection, childrens);
	    if(rebRef2 != delRef2) {
		throw new WorkflowException("步骤流转时存在逻辑错误，无法将对当前步骤的应用转换为对历史步骤的应用,建立与父步骤之间的关系没成功！");
	    }
	}
	// ZBJDGX rows where this step is the child become T_WORKFLOW_LSBZYDQGX rows with the same
	// orientation.
	if(hasRelation3) {
	    // 删除父节点，并将父节点与当前步骤的关系转换为父节点与历史步骤的关系
	    int rebRef3 = reBuildHistoryCurrentRefs(connection, parents2);
	    if(delRef3 != rebRef3) {
		throw new WorkflowException("步骤流转时存在逻辑错误，无法将当前步骤对当前步骤的引用转换为历史步骤对当前步骤的应用");
	    }
	}
	
	// T_WORKFLOW_LSBZYDQGX rows where this step is the parent become T_WORKFLOW_LCLSBZGX rows.
	if(hasRelation5) {
	    // 删除子节点，将子节点对当前节点的引用 转为 历史节点对历史节点的引用
	    int rebRef5 = reBuildHistoryRefs(connection, childrens2);
	    if(delRef5 != rebRef5) {
		throw new WorkflowException("步骤流转是存在逻辑错误，无法将历史步骤对当前步骤的引用转换为历史步骤对历史步骤的引用");
	    }
	}
	
	// Checked only after all the link work, so a missing step row still runs the link rewrites
	// before this exception is thrown.
	boolean valid = finished == 1 && moved == 1 && deleted == 1;
	if(!valid)
	    throw new WorkflowException("步骤流转时存在逻辑错误，无法将当前步骤记录转为历史步骤记录,从当前步骤中删除的记录和在历史步骤中建立的步骤数量不一致！");
	return finished;
    }

    /**
     * Inserts one T_WORKFLOW_LSBZYDQGX link per bean, keeping its orientation, and returns the
     * summed insert count; an empty list gives 0.
     */
    @Override
    public int reBuildHistoryCurrentRefs(Connection connection, List<DynaBean> parents2) {
	int result = 0;
	for (DynaBean bean : parents2) {
	    result += buildHistoryCurrentRef(connection, BeanUtils.getString(bean, "BZBH"), BeanUtils.getString(bean, "FBZBH"));
	}
	return result;
    }

    /**
     * Argument order is child (bzbh) then parent (fbzbh), matching the columns, unlike
     * buildCurrentRef.
     */
    @Override
    public int buildHistoryCurrentRef(Connection connection, String bzbh, String fbzbh) {
	QueryHelper helper = new QueryHelper("INSERT INTO T_WORKFLOW_LSBZYDQGX(BH,BZBH,FBZBH)VALUES(?,?,?)");
	helper.addParameter("1",Types.VARCHAR, UUID.randomUUID().toString());
	helper.addParameter("2",Types.VARCHAR, bzbh);
	helper.addParameter("3",Types.VARCHAR, fbzbh);
	return dao.executeSQL(connection, helper);
    }

    /**
     * Inserts one T_WORKFLOW_DQBZGX link per bean and returns the summed count.
     */
    @Override
    public int reBuildCurrentHistoryRefs(Connection connection, List<DynaBean> childrens) {
	int result = 0;
	for (DynaBean bean : childrens) {
	    // FBZBH is passed first because buildCurrentRef takes the parent first; this keeps each
	    // bean's orientation unchanged.
	    result += buildCurrentRef(connection, BeanUtils.getString(bean, "FBZBH"), BeanUtils.getString(bean, "BZBH"));
	}
	return result;
    }

    /**
     * Deletes the T_WORKFLOW_LSBZYDQGX rows where the step is the parent (FBZBH) and returns the
     * count.
     */
    @Override
    public int deleteHistoryChildrensRef(Connection connection, String stepId) {
	QueryHelper helper = new QueryHelper(" DELETE FROM T_WORKFLOW_LSBZYDQGX WHERE FBZBH = ? ");
	helper.addParameter("1",Types.VARCHAR, stepId);
	return dao.executeSQL(connection, helper);
    }

    /**
     * Deletes the T_WORKFLOW_ZBJDGX rows where the step is the parent (FBZBH) and returns the
     * count.
     */
    @Override
    public int deleteCurrentChildrensRef(Connection connection, String stepId) {
	QueryHelper helper = new QueryHelper(" DELETE FROM T_WORKFLOW_ZBJDGX WHERE FBZBH = ? ");
	helper.addParameter("1",Types.VARCHAR, stepId);
	return dao.executeSQL(connection, helper);
    }

    /**
     * Deletes the T_WORKFLOW_ZBJDGX rows where the step is the child (BZBH) and returns the count.
     */
    @Override
    public int deleteCurrentParentsRef2(Connection connection, String stepId) {
	QueryHelper helper = new QueryHelper(" DELETE FROM T_WORKFLOW_ZBJDGX WHERE BZBH = ? ");
	helper.addParameter("1",Types.VARCHAR, stepId);
	return dao.executeSQL(connection, helper);
    }

    /**
     * Lists the T_WORKFLOW_LSBZYDQGX rows where the step is the parent, as BZBH and FBZBH beans
     * for reBuildHistoryRefs.
     */
    @Override
    public List<DynaBean> findHistoryChildrens(Connection connection, String stepId) {
	QueryHelper helper = new QueryHelper(" SELECT BZBH,FBZBH FROM T_WORKFLOW_LSBZYDQGX WHERE FBZBH = ? ");
	helper.addParameter("1",Types.VARCHAR, stepId);
	return dao.getListValue(connection, helper);
    }

    /**
     * Lists the T_WORKFLOW_ZBJDGX rows where the step is the child.
     */
    @Override
    public List<DynaBean> findCurrentParents2(Connection connection, String stepId) {
	QueryHelper helper = new QueryHelper(" SELECT BZBH,FBZBH FROM T_WORKFLOW_ZBJDGX WHERE BZBH = ? ");
	helper.addParameter("1",Types.VARCHAR, stepId);
	return dao.getListValue(connection, helper);
    }

    /**
     * Lists the T_WORKFLOW_ZBJDGX rows where the step is the parent.
     */
    @Override
    public List<DynaBean> findCurrentChildrens(Connection connection, String stepId) {
	QueryHelper helper = new QueryHelper(" SELECT BZBH,FBZBH FROM T_WORKFLOW_ZBJDGX WHERE FBZBH = ? ");
	helper.addParameter("1",Types.VARCHAR, stepId);
	return dao.getListValue(connection, helper);
    }

    /**
     * Writes the step's fields onto its T_WORKFLOW_DQBZ row in place; the row stays current and
     * its links are untouched. The state written is whatever the step object holds.
     */
    @Override
    public void setHelpStepWait(Connection connection, WorkflowStep step) {
	finishCurrentStep(connection,step);
    }

    /**
     * Builds the instance's variables from V_WORKFLOW_LCBL into a map keyed by variable name
     * (BLM). When two rows share a name, the later row replaces the earlier. No definition is set
     * on the parameters built here, and updateWorkflowParameters rejects any parameter whose
     * definition is null.
     */
    @Override
    public Map<String, WorkflowParameter> loadParameters(Connection conn, String workflowId) {
	
	String sql = new StringBuilder(100)
	.append(" SELECT LCSLBH,BLBH,BLM,BLMS,SJLX,ZSZ,FDSZ,ZFCZ,RQLXZ ")
	.append(" FROM V_WORKFLOW_LCBL ")
	.append(" WHERE LCSLBH = ? ")
	.toString();
	
	QueryHelper helper = new QueryHelper(sql);
	helper.addParameter(Types.VARCHAR, workflowId);
	
	List<DynaBean> beans = dao.getListValue(conn, helper);
	
	// The map is filled from the DAO result without the emptyCollection check used elsewhere in
	// this class.
	Map<String, WorkflowParameter> parameters = new HashMap<String, WorkflowParameter>();
	
	for (DynaBean bean : beans) {
	    WorkflowParameter parameter = new WorkflowParameter();
	    parameter.setParameterId(BeanUtils.getString(bean, "BLBH"));
	    parameter.setName(BeanUtils.getString(bean, "BLM"));
	    // A null or unknown SJLX value gives STRING.
	    WorkflowParameterType parameterType = WorkflowParameterType.STRING;
	    try{
		parameterType = WorkflowParameterType.valueOf(BeanUtils.getString(bean, "SJLX"));
	    } catch (Exception e) {
		parameterType = WorkflowParameterType.STRING;
	    }
	    parameter.setParameterType(parameterType);
	    parameter.setIntValue(BeanUtils.getIntValue(bean, "ZSZ"));
	    // FDSZ is read with getFloatValue and stored through setDoubleValue.
	    parameter.setDoubleValue(BeanUtils.getFloatValue(bean, "FDSZ"));
	    parameter.setStrValue(BeanUtils.getString(bean, "ZFCZ"));
	    parameter.setDateValue(BeanUtils.getDateValue(bean, "RQLXZ"));
            // Keyed by name, not by BLBH, so callers look variables up by name.
            parameters.put(parameter.getName(), parameter);
	}
	
	return parameters;
    }

    /**
     * Saves each variable in the map in key-iteration order. A null or empty map writes nothing. A
     * parameter with no definition throws, but the writes for parameters already handled stay on
     * the connection until the caller rolls back.
     */
    @Override
    public void updateWorkflowParameters(Connection conn, Map<String, WorkflowParameter> parameters, String workflowId) {
	if (parameters != null && parameters.size() > 0) {
            for (String parameterName : parameters.keySet()) {
        	WorkflowParameter parameter = parameters.get(parameterName);
        	// The definition is required because processInsertParameter stores its id in BLDYBH.
        	if(parameter.getParameterDefinition() == null){
        	    throw new WorkflowException("为流程["+workflowId+"]指定的变量["+parameterName+"]没有定义信息，无法持久化！");
        	}
        	updateWorkflowParameter(conn,parameter,workflowId);
            }
        }
    }

    /**
     * A blank parameter id means the variable is new. A fresh id is generated and set on the
     * object before inserting, so a later save of the same object takes the update path.
     */
    private void updateWorkflowParameter(Connection conn,WorkflowParameter parameter,String workflowId) {
	
	// isBlank covers null, "" and whitespace ids alike.
	if (StringUtils.isBlank(parameter.getParameterId())) {
	    parameter.setParameterId(WorkflowFactory.getWorkflowIDGenerator().generateStepId());
	    processInsertParameter(conn,parameter,workflowId);
	} else {
	    processUpdateParameter(conn, parameter,workflowId);
	}
    }

    /**
     * Inserts the variable into T_WORKFLOW_LCBLB with all four typed values, whatever the
     * parameter type is.
     */
    private void processInsertParameter(Connection conn, WorkflowParameter parameter, String workflowId) {

	String sql = new StringBuilder(100)
	.append(" INSERT INTO T_WORKFLOW_LCBLB(BLBH,LCSLBH,BLDYBH,ZSZ,FDSZ,ZFCZ,RQLXZ,CJR,CJSJ)")
	.append("VALUES(?,?,?,?,?,?,?,?,?)")
	.toString();
	
	QueryHelper helper = new QueryHelper(sql);
	helper.addParameter(Types.VARCHAR, parameter.getParameterId());
	helper.addParameter(Types.VARCHAR, workflowId);
	helper.addParameter(Types.VARCHAR, parameter.getParameterDefinition().getId());
	helper.addParameter(Types.INTEGER, Integer.valueOf(parameter.getIntValue()));
	helper.addParameter(Types.DOUBLE, Double.valueOf(parameter.getDoubleValue()));
	helper.addParameter(Types.VARCHAR, parameter.getStrValue());
	helper.addParameter(Types.DATE, parameter.getDateValue());
	// CJR is stored as an empty string; the creation time is the current time.
	helper.addParameter(Types.VARCHAR, "");
	helper.addParameter(Types.DATE, new Date());
	
	dao.executeSQL(conn, helper);
    }

    /**
     * Overwrites all four value columns of the row with id BLBH. Its instance and definition
     * columns are left as they are, and XGR is set to an empty string.
     */
    private void processUpdateParameter(Connection conn, WorkflowParameter parameter, String workflowId) {
	String sql = "UPDATE T_WORKFLOW_LCBLB SET ZSZ = ?,FDSZ = ?,ZFCZ = ?,RQLXZ = ?,XGR = ?,XGSJ = ? WHERE BLBH = ? ";
	QueryHelper helper = new QueryHelper(sql);
	helper.addParameter(Types.INTEGER, Integer.valueOf(parameter.getIntValue()));
	helper.addParameter(Types.DOUBLE, Double.valueOf(parameter.getDoubleValue()));
	helper.addParameter(Types.VARCHAR, parameter.getStrValue());
	helper.addParameter(Types.DATE, parameter.getDateValue());
	helper.addParameter(Types.VARCHAR, "");
	helper.addParameter(Types.DATE, new Date());
	helper.addParameter(Types.VARCHAR, parameter.getParameterId());
	
	dao.executeSQL(conn, helper);
    }

    /**
     * Same insert as buildCurrentRef (parent first), with the row count dropped.
     */
    @Override
    public void buildRelation(Connection connection, String fbzbh, String bzbh) {
	buildCurrentRef(connection, fbzbh, bzbh);
    }

    /**
     * Applies the step's feedback type. The step is first reloaded from the database to check that
     * it exists and, for most types, that it is current. getFeedbackType() must be non-null. A
     * type not matched by any branch does nothing.
     */
    @Override
    public void processStep(Connection connection, WorkflowStep current) {
	// stepTemp is the database view of the step; the rest of the method writes from current, the
	// object passed in.
	WorkflowStep stepTemp = loadWorkflowStep(connection, current.getStepId());
	if (current.getFeedbackType().getType() == FeedbackType.Type.MakeFinish || 
			current.getFeedbackType().getType()==FeedbackType.Type.MakeRevoke) {
	    if (stepTemp == null) {
		throw new WorkflowException("当前步骤[" + current.getStepId()
			+ "]不存在，无法设置为完成状态，请检查系统流转逻辑!");
	    }
	    // isCurrentStep comes from SFDQBZ in the view, so a step that finishStep has already moved
	    // to history fails this check.
	    if (!stepTemp.isCurrentStep()) {
		throw new WorkflowException("当前步骤[" + current.getStepId()
			+ "]不是正在处理中，无法设置为完成状态，请检查系统流转逻辑!");
	    }
	    current.setState(WorkflowStepState.Finished);
	    finishStep(connection,current);
	} else if (current.getFeedbackType().getType() == FeedbackType.Type.MakeWait) {
	    if (stepTemp == null) {
		throw new WorkflowException("当前步骤[" + current.getStepId()
			+ "]不存在，无法设置为等待状态，请检查系统流转逻辑!");
	    }
	    if (!stepTemp.isCurrentStep()) {
		throw new WorkflowException("当前步骤[" + current.getStepId()
			+ "]不是正在处理中，无法设置为等待状态，请检查系统流转逻辑!");
	    }
	    current.setState(WorkflowStepState.Wait);
	    finishCurrentStep(connection, current);
	} else if (current.getFeedbackType().getType() == FeedbackType.Type.MakeUnderway) {
	    // MakeUnderway inserts a new step, so the step must not exist yet and a parent must be
	    // named and must exist.
	    if (stepTemp != null) {
		throw new WorkflowException("步骤[" + current.getStepId()
			+ "]已经存在，无法设置为待办状态...");
	    }
	    if (current.getFeedbackType().getParent() == null) {
		throw new WorkflowException("需要将步骤[" + current.getStepId()
			+ "]设置为待办状态，但是没有指定其父步骤");
	    }
	    
	    // The parent is read from the database so that its current or historical status decides
	    // which link table is used.
	    WorkflowStep parentStep = loadWorkflowStep(
		    connection, current.getFeedbackType().getParent().getStepId());
	    if (parentStep == null) {
		throw new WorkflowException("为节点指定的父步骤不存！");
	    }

	    current.setState(WorkflowStepState.Underway);
	    saveWorkflowStep(connection, current);
	    // A current parent gets a T_WORKFLOW_ZBJDGX link; a historical parent gets a
	    // T_WORKFLOW_DQBZGX link through buildRelation.
	    if (parentStep.isCurrentStep()) {
		buildCurrentSelfRef(connection, parentStep.getStepId(), current.getStepId());
	    } else {
		buildRelation(connection, parentStep.getStepId(), current.getStepId());
	    }
	} else if(current.getFeedbackType().getType() == FeedbackType.Type.MakeFinishAndJoin) {
		// Same preconditions as MakeFinish, checked in one test with one message.
		if (stepTemp == null || !stepTemp.isCurrentStep()) {
		    throw new WorkflowException("当前步骤不存在或已经完成，无法设置为完成状态，请检查系统流转逻辑!");
		}
		
		current.setState(WorkflowStepState.Finished);
		finishStep(connection, current);
		
		// The child is loaded after this step is finished, so the link recorded depends on the
		// child's status at that moment.
		WorkflowStep childrenStep = loadWorkflowStep(
			connection, current.getFeedbackType().getChildren().getStepId());
		if(childrenStep.isCurrentStep()) {
		    // 子节点仍然在当前步骤中
		    buildCurrentRef(connection, current.getStepId(), childrenStep.getStepId());
		} else {
		    // 子节点已经在历史步骤中了，需要反向建立
		    reBuildHistoryRef(connection, childrenStep.getStepId(), current.getStepId());
		}
	} else if(current.getFeedbackType().getType() == FeedbackType.Type.MakeWaitFeedback){
		if (stepTemp == null) {
		    throw new WorkflowException("当前步骤[" + current.getStepId()
			    + "]不存在，无法设置为等待反馈状态，请检查系统流转逻辑!");
		}
		if (!stepTemp.isCurrentStep()) {
		    throw new WorkflowException("当前步骤[" + current.getStepId()
			    + "]不是正在处理中，无法设置为等待反馈状态，请检查系统流转逻辑!");
		}
		current.setState(WorkflowStepState.WaitFeedback);
		finishCurrentStep(connection, current);
	}
    }

    @Override
    public int buildCurrentSelfRef(Connection connection, String fbzbh, String bzbh) {
	QueryHelper helper = new QueryHelper("INSERT INTO T_WORKFLOW_ZBJDGX(BH,BZBH,FBZBH)VALUES(?,?,?)");
	helper.addParameter("1",Types.VARCHAR, UUID.randomUUID().toString());
	helper.addParameter("2",Types.VARCHAR, bzbh);
	helper.addParameter("3",Types.VARCHAR, fbzbh);
	return dao.executeSQL(connection, helper);
    }

    /**
     * Returns the current master-type step (SINGLE_MASTER or MULTI_MASTER) in state Underway for
     * this instance, definition and processer, or null when there is none.
     */
    @Override
    public WorkflowStep loadUnderwayStep(Connection connection,
	    String workflowId, String stepDefId, String processer) {
	
	WorkflowStep step = null;
	
	// DQZT is compared with the literal 'Underway', the name that the other methods write through
	// WorkflowStepState.Underway.name().
	QueryHelper helper = new QueryHelper(new StringBuilder(200)
	.append(WORKFLOW_STEP_SQL)
	.append(" WHERE LCSLBH = ? AND BZDYBH = ? AND CLR = ? ")
	.append(" AND DQZT = 'Underway' AND (SFZB = 'SINGLE_MASTER' OR SFZB = 'MULTI_MASTER') \n")
	.toString());
	
	helper.addParameter(Types.VARCHAR, workflowId);
	helper.addParameter(Types.VARCHAR, stepDefId);
	helper.addParameter(Types.VARCHAR, processer);
	
	DynaBean bean = dao.getSingleRow(connection, helper);
	if (bean != null) {
	    step = fillWorkflowStep(connection, bean);
	}
	
	return step;
    }

    /**
     * Writes finisher, finish date, ZT and YWZT from the instance's info onto its
     * T_WORKFLOW_GZLCSL row. The caller fills those info fields first; getWorkflowState() must be
     * non-null. The row count is not checked.
     */
    @Override
    public void finishWorkflow(Connection connection, IWorkflow workflow) {
	QueryHelper helper = new QueryHelper(new StringBuilder(100)
		.append(" UPDATE T_WORKFLOW_GZLCSL SET BJR = ?,BJSJ = ?,ZT=?,YWZT=?,XGR=?,XGSJ=? ")
		.append(" WHERE BH = ?")
		.toString());
	WorkflowInfo info = workflow.getWorkflowInfo();
	helper.addParameter(Types.VARCHAR, info.getFinisher());
	helper.addParameter(Types.DATE, info.getFinishDate());
	helper.addParameter(Types.VARCHAR, info.getState());
	helper.addParameter(Types.VARCHAR, info.getWorkflowState().toString());
	// The modifier columns reuse the finisher and the finish date rather than the current user and
	// time.
	helper.addParameter(Types.VARCHAR, info.getFinisher());
	helper.addParameter(Types.DATE, info.getFinishDate());
	helper.addParameter(Types.VARCHAR, info.getWorkflowId());
	dao.executeSQL(connection, helper);
    }

    /**
     * Backs up an instance and its steps, then deletes the instance and everything keyed to it, on
     * the caller's connection without committing. Each statement has exactly one placeholder, for
     * the instance id, so one helper is reused and setHql swaps the SQL while that binding stays.
     */
    @Override
    public void deleteWorkflow(Connection connection, IWorkflow workflow) {
	
	// The backups must run first, since they copy the rows that the deletes below remove.
	String backup1 = new StringBuilder()
	.append(" INSERT INTO T_WORKFLOW_GZLCSL_BF ")
	.append(" (BH,LCLXBH,YWXTBH,SLR,KSSJ,ZT,YWZT,BJR,BJSJ,FWR,JSSJ,")
	.append(" RWQX,BZ,B_RWMS,B_YWBM,B_DWMC,B_DWDZ,B_DWBH,B_DWYB,")
	.append(" B_XZQH,B_JDB,B_FRDB,B_FRDH,B_FRSJ,B_FRYX,B_LXR,B_LXRDH,")
	.append(" B_LXRSJ,B_LXRYX,ORGID,CJR,CJSJ,XGR,XGSJ,CJBM ) ")
	.append(" SELECT BH,LCLXBH,YWXTBH,SLR,KSSJ,ZT,YWZT,BJR,BJSJ,FWR,JSSJ,RWQX,")
	.append(" BZ,B_RWMS,B_YWBM,B_DWMC,B_DWDZ,B_DWBH,B_DWYB,B_XZQH,B_JDB,B_FRDB,")
	.append(" B_FRDH,B_FRSJ,B_FRYX,B_LXR,B_LXRDH,B_LXRSJ,B_LXRYX,ORGID,CJR,CJSJ,")
	.append(" XGR,XGSJ,CJBM FROM T_WORKFLOW_GZLCSL WHERE BH=?").toString();
	
	// Copies every step of the instance, current and historical, from V_WORKFLOW_BZXX into
	// T_WORKFLOW_LCBZ_BF.
	String backup2 = new StringBuilder()
	.append(" INSERT INTO T_WORKFLOW_LCBZ_BF ")
	.append(" (BZBH,LCSLBH,BZDYBH,CLR,SFZB,KSSJ,JSSJ,FZBH,SFZBH,")
	.append(" BBH,DQZT,QX,QZJG,CLRYJ,BZ,CBXXBH,CSXXBH,DBXXBH,")
	.append(" DBXXBH2,DBXXBH3,CJR,CJSJ,XGR,XGSJ,BLBM,SFDQBZ,HQBZFZ,HBBZFZ)")
	.append(" SELECT BZBH,LCSLBH,BZDYBH,CLR,SFZB,KSSJ,JSSJ,")
	.append(" FZBH,SFZBH,BBH,DQZT,QX,QZJG,CLRYJ,BZ,")
	.append(" CBXXBH,CSXXBH,DBXXBH,DBXXBH2,DBXXBH3,")
	.append(" CJR,CJSJ,XGR,XGSJ,BLBM,SFDQBZ,HQBZFZ,HBBZFZ ")
	.append(" FROM V_WORKFLOW_BZXX X WHERE X.LCSLBH = ?").toString();
	
	// Each of these step-level deletes finds its step ids through V_WORKFLOW_BZXX by LCSLBH. The
	// link and action tables are run before the T_WORKFLOW_LSBZ and T_WORKFLOW_DQBZ deletes.
	String sql = " DELETE FROM T_WORKFLOW_DZWCQK WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
	String sql2 = " DELETE FROM T_WORKFLOW_LCLSBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
	String sql3 = " DELETE FROM T_WORKFLOW_DQBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
	String sql5 = " DELETE FROM T_WORKFLOW_LSBZYDQGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
	String sql6 = " DELETE FROM T_WORKFLOW_ZBJDGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
	String sql7 = " DELETE FROM T_WORKFLOW_LSBZ WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
	String sql8 = " DELETE FROM T_WORKFLOW_DQBZ WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
	String sql9 = " DELETE FROM T_WORKFLOW_LCBLB WHERE LCSLBH = ? ";
	String sql11 = " DELETE FROM T_WORKFLOW_BZFJ WHERE LCSLBH = ? ";
	String sql10 = " DELETE FROM T_WORKFLOW_GZLCSL WHERE BH = ? ";
	String sql12 = " DELETE FROM T_WORKFLOW_GZLCFQJL WHERE LCSLBH = ?";
	
	// The instance id bound here serves every later statement, since setHql keeps the parameter
	// list.
	QueryHelper helper = new QueryHelper(backup1);
	helper.addParameter(Types.VARCHAR, workflow.getWorkflowInfo().getWorkflowId());
	dao.executeSQL(connection, helper);
	
	// Execution order: backups, then action records, then the four link tables, then historical
	// and current steps, then variables, attachments, the instance row and start records.
	helper.setHql(backup2);
	dao.executeSQL(connection, helper);
	
	helper.setHql(sql);
	dao.executeSQL(connection, helper);
	helper.setHql(sql2);
	dao.executeSQL(connection, helper);
	helper.setHql(sql3);
	dao.executeSQL(connection, helper);
	helper.setHql(sql5);
	dao.executeSQL(connection, helper);
	helper.setHql(sql6);
	dao.executeSQL(connection, helper);
	helper.setHql(sql7);
	dao.executeSQL(connection, helper);
	helper.setHql(sql8);
	dao.executeSQL(connection, helper);
	helper.setHql(sql9);
	dao.executeSQL(connection, helper);
	helper.setHql(sql11);
	dao.executeSQL(connection, helper);
	helper.setHql(sql10);
	dao.executeSQL(connection, helper);
	helper.setHql(sql12);
	dao.executeSQL(connection, helper);
    }

    /**
     * Inserts a message with a newly generated id and returns that id, or null when no row was
     * inserted. It takes no connection and passes null to executeSQL, unlike the step methods that
     * run on the caller's connection.
     */
    @Override
    public String saveWorkflowMessage(WorkflowMessage message) {
	String sql = new StringBuilder(256)
			.append(" INSERT INTO T_WORKFLOW_MESSAGE(")
			.append(" XXBH,XXLX,XXFSSJ,XXNR,MQTZJG,YJTZJG,")
			.append(" DXTZJG,FSR,BZ,BZBH,CJR,CJSJ,XGR,XGSJ)")
			.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
			.toString();
	QueryHelper helper = new QueryHelper(sql);
	// The id comes from the ID generator's generateStepId, the same method used for new variable
	// ids.
	String messageId = WorkflowFactory.getWorkflowIDGenerator().generateStepId();
	helper.addParameter(Types.VARCHAR, messageId);
	helper.addParameter(Types.VARCHAR, message.getMessageType().toString());
	helper.addParameter(Types.DATE, message.getSendTime());
	helper.addParameter(Types.VARCHAR, message.getMessageContent());
	helper.addParameter(Types.VARCHAR, message.getMqMessageRes());
	helper.addParameter(Types.VARCHAR, message.getMailMessageRes());
	helper.addParameter(Types.VARCHAR, message.getShortMessageRes());
	helper.addParameter(Types.VARCHAR, message.getSender());
	helper.addParameter(Types.VARCHAR, message.getRemark());
	helper.addParameter(Types.VARCHAR, message.getStepId());
	helper.addParameter(Types.VARCHAR, "流程引擎");
	Date current = new Date();
	helper.addParameter(Types.DATE, current);
	helper.addParameter(Types.VARCHAR, "流程引擎");
	helper.addParameter(Types.DATE, current);
	// Creator and modifier are a fixed literal and share one timestamp.
	int res = dao.executeSQL(null, helper);
	// A zero insert count gives null rather than an exception.
	return res > 0 ? messageId : null;
    }

    /**
     * Reads the flow types this user may start from JDBCUsersCache and turns a null result into an
     * empty list. startableWorkflowCache is not consulted.
     */
    @Override
    public List<String> listStartableFlows(String yhid) {
	List<String> list = JDBCUsersCache.getInstance().getUserWorkflows(yhid);
	if(list == null) {
	    list = new ArrayList<String>();
	}
	return list;
    }

    /**
     * True only when the cached list for the user is non-empty and contains flowType; the
     * connection argument is not used.
     */
    @Override
    public boolean canStart(Connection connection, String yhid, String flowType) {
	List<String> list = JDBCUsersCache.getInstance().getUserWorkflows(yhid);
	if(list == null || list.size() < 1) {
	    return false;
	} else {
	    if(!JDBCUsersCache.getInstance().getUserWorkflows(yhid).contains(flowType))
		return false;
	    else return true;
	}
    }

    /**
     * Records that action actionId was done on step bzbh by blr. An existing row for that pair has
     * its handler and end time updated; otherwise a new row is inserted with start and end both
     * set to now.
     */
    @Override
    public void saveActionInfo(Connection connection, String actionId, String bzbh, String blr) {
	String sql = " SELECT BH FROM T_WORKFLOW_DZWCQK WHERE BZBH = ? AND DZGXBH = ? ";
	QueryHelper helper = new QueryHelper(sql);
	helper.addParameter(Types.VARCHAR, bzbh);
	helper.addParameter(Types.VARCHAR, actionId);
	DynaBean bean = dao.getSingleRow(connection, helper);
	
	// The pair (BZBH, DZGXBH) is the lookup key, so repeated calls for one pair update one row
	// rather than adding rows.
	if(bean != null){
	    sql = " UPDATE T_WORKFLOW_DZWCQK SET BLR = ?,JSSJ = ?,XGR = ?,XGSJ = ? WHERE BZBH = ? AND DZGXBH = ? ";
	    helper = new QueryHelper(sql);
	    helper.addParameter(Types.VARCHAR, blr);
	    helper.addParameter(Types.DATE,new Date());
	    helper.addParameter(Types.VARCHAR, blr);
	    helper.addParameter(Types.DATE,new Date());
	    helper.addParameter(Types.VARCHAR, bzbh);
	    helper.addParameter(Types.VARCHAR, actionId);
	    dao.executeSQL(connection, helper);
	} else {
	    // getUnfinishedActions treats an action as done as soon as this row exists.
	    sql = " INSERT INTO T_WORKFLOW_DZWCQK(BH,BZBH,DZGXBH,BLR,KSSJ,JSSJ,CJR,CJSJ) VALUES(?,?,?,?,?,?,?,?) ";
	    helper = new QueryHelper(sql);
	    helper.addParameter(Types.VARCHAR,UUID.randomUUID().toString());
	    helper.addParameter(Types.VARCHAR,bzbh);
	    helper.addParameter(Types.VARCHAR,actionId);
	    helper.addParameter(Types.VARCHAR,blr);
	    helper.addParameter(Types.DATE,new Date());
	    helper.addParameter(Types.DATE,new Date());
	    helper.addParameter(Types.VARCHAR,blr);
	    helper.addParameter(Types.DATE,new Date());
	    dao.executeSQL(connection, helper);
	}
    }

    /**
     * Loads the instance's attachment rows ordered by creation time. Any failure prints its stack
     * trace and is rethrown as a PlatformException naming the instance.
     */
    @Override
    public List<WorkflowAttachment> loadAttachments(Connection conn, String workflowId) {
	try {
	    List<WorkflowAttachment> list = new ArrayList<WorkflowAttachment>();
	    String sql = "SELECT * FROM T_WORKFLOW_BZFJ WHERE LCSLBH = ? ORDER BY CJSJ";
	    QueryHelper helper = new QueryHelper(sql);
	    helper.addParameter(Types.VARCHAR,workflowId);
	    
	    List<DynaBean> beans = dao.getListValue(conn,helper);
	    if(!BeanUtils.emptyCollection(beans)){
		for (DynaBean bean : beans) {
		    WorkflowAttachment attachment = new WorkflowAttachment();
		    attachment.setBh(BeanUtils.getString(bean, "BH"));
		    attachment.setAtatchmentFlag(BeanUtils.getString(bean, "FJBS"));
		    attachment.setWorkflowID(workflowId);
		    attachment.setWorkflowStepID(BeanUtils.getString(bean, "BZSLBH"));
		    attachment.setAttachmentName(BeanUtils.getString(bean, "FJM"));
		    attachment.setAttachmentPath(BeanUtils.getString(bean, "FJLJ"));
		    // The SFBJ and SFBXSC flags are true only for the string "1".
		    attachment.setEidt("1".equals(BeanUtils.getString(bean, "SFBJ")));
		    attachment.setMustUpload("1".equals(BeanUtils.getString(bean, "SFBXSC")));
		    attachment.setCjr(BeanUtils.getString(bean, "CJR"));
		    attachment.setXgr(BeanUtils.getString(bean, "XGR"));
		    attachment.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
		    attachment.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
		    attachment.setAttachmentDefineId(BeanUtils.getString(bean,"FJDYBH"));
		    attachment.setStepDefId(BeanUtils.getString(bean, "BZDYBH"));
		    attachment.setUploadUserId(BeanUtils.getString(bean, "SCR"));
		    // A null FJDX leaves the attachment's size at its default.
		    Long size = BeanUtils.getLong(bean,"FJDX");
		    if(size != null){
			attachment.setSize(size);
		    }
		    list.add(attachment);
		}
	    }
	    
	    return list;
	} catch(Exception e){
	    e.printStackTrace();
	    throw new PlatformException("加载流程["+workflowId+"]的附件信息出错!", e);
	}
    }

    /**
     * Clears the dispatch columns on the instance row and deletes its T_WORKFLOW_FWXX row in one
     * transaction of its own. It returns true on success; every failure is rolled back and thrown,
     * so false is never returned.
     */
    @Override
    public boolean cancelDispatching(WorkflowDispatchingInfo dispatchingInfo) {
	Connection conn = null;
	boolean isOk = false;
	try {
	    conn = dao.getConnection(WorkflowFactory.getDataSource());
	    conn.setAutoCommit(false);
	    QueryHelper helper = new QueryHelper(" UPDATE T_WORKFLOW_GZLCSL SET FWR = NULL,JSSJ = NULL,XGR = ?,XGSJ = ? WHERE BH = ?");
	    helper.addParameter(Types.VARCHAR,ActionHelper.getShareName());
	    helper.addParameter(Types.DATE,new Date());
	    helper.addParameter(Types.VARCHAR,dispatchingInfo.getWorkflowId());
	    dao.executeSQL(conn, helper);
	    
	    QueryHelper helper2 = new QueryHelper(" DELETE FROM T_WORKFLOW_FWXX WHERE LCSLBH = ? ");
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getWorkflowId());
	    dao.executeSQL(conn, helper2);
	    
	    conn.commit();
	    isOk = true;
	} catch(Exception e){
	    isOk = false;
	    JdbcDAO.rollback(conn);
	    throw new WorkflowException("取消发文时发生异常："+ e.getMessage(), e);
	} finally {
	    CloseUtils.closeConnections(conn);
	}
	return isOk;
    }

    /**
     * Sets dispatcher and dispatch time on the instance row and inserts a T_WORKFLOW_FWXX row,
     * both in one transaction of its own. It returns true or throws. The current user name from
     * ActionHelper is recorded as creator and modifier.
     */
    @Override
    public boolean dispatching(WorkflowDispatchingInfo dispatchingInfo) {
	String workflowId = dispatchingInfo.getWorkflowId();
	Connection conn = null;
	boolean isOk = false;
	try {
	    String userName = ActionHelper.getShareName();
	    conn = dao.getConnection(WorkflowFactory.getDataSource());
	    conn.setAutoCommit(false);
	    QueryHelper helper = new QueryHelper(" UPDATE T_WORKFLOW_GZLCSL SET FWR = ?,JSSJ = ?,XGR = ?,XGSJ = ? WHERE BH = ?");
	    helper.addParameter(Types.VARCHAR,dispatchingInfo.getDispatcher());
	    helper.addParameter(Types.DATE,dispatchingInfo.getDispatchTime());
	    helper.addParameter(Types.VARCHAR,userName);
	    helper.addParameter(Types.DATE,new Date());
	    helper.addParameter(Types.VARCHAR,workflowId);
	    dao.executeSQL(conn, helper);
	    
	    // 15 placeholders bound positionally in column order; LWSJ and FWBM are the only columns
	    // not refilled by updateDispatching.
	    QueryHelper helper2 = new QueryHelper(" INSERT INTO T_WORKFLOW_FWXX(LCSLBH,FWR,FWSJ,LWR,LWSJ,SFZH,XM,LXDH,YX,SJ,CJR,CJSJ,XGR,XGSJ,FWBM)"+
	    						"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
	    helper2.addParameter(Types.VARCHAR,workflowId);
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getDispatcher());
	    helper2.addParameter(Types.DATE,dispatchingInfo.getDispatchTime());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getReceiver());
	    helper2.addParameter(Types.DATE,dispatchingInfo.getReceiveTime());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getReceiverId());
	    // getReceiver() fills both LWR and XM.
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getReceiver());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getTelephone());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getEmail());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getMobile());
	    helper2.addParameter(Types.VARCHAR,userName);
	    helper2.addParameter(Types.DATE,new Date());
	    helper2.addParameter(Types.VARCHAR,userName);
	    helper2.addParameter(Types.DATE,new Date());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getDispatchDepartment());
	    
	    dao.executeSQL(conn, helper2);
	    
	    conn.commit();
	    
	    isOk = true;
	} catch(Exception e){
	    isOk = false;
	    JdbcDAO.rollback(conn);
	    throw new WorkflowException("进行发文操作时发生异常："+ e.getMessage(), e);
	} finally {
	    CloseUtils.closeConnections(conn);
	}
	
	return isOk;
    }

    /**
     * Updates the receiver contact fields of the instance's T_WORKFLOW_FWXX row and stamps the
     * instance row as modified, in one transaction of its own.
     */
    @Override
    public void updateDispatching(WorkflowDispatchingInfo dispatchingInfo) {
	String workflowId = dispatchingInfo.getWorkflowId();
	Connection conn = null;
	try {
	    String userName = ActionHelper.getShareName();
	    conn = dao.getConnection(WorkflowFactory.getDataSource());
	    conn.setAutoCommit(false);
	    QueryHelper helper = new QueryHelper(" UPDATE T_WORKFLOW_GZLCSL SET XGR = ?,XGSJ = ? WHERE BH = ?");
	    helper.addParameter(Types.VARCHAR,userName);
	    helper.addParameter(Types.DATE,new Date());
	    helper.addParameter(Types.VARCHAR,workflowId);
	    dao.executeSQL(conn, helper);
	    
	    QueryHelper helper2 = new QueryHelper(" UPDATE T_WORKFLOW_FWXX SET LWR=?,SFZH=?,LXDH=?,YX=?,SJ=?,XGSJ=?,XGR=? WHERE LCSLBH = ? ");
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getReceiver());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getReceiverId());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getTelephone());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getEmail());
	    helper2.addParameter(Types.VARCHAR,dispatchingInfo.getMobile());
	    helper2.addParameter(Types.DATE,new Date());
	    helper2.addParameter(Types.VARCHAR,userName);
	    helper2.addParameter(Types.VARCHAR,workflowId);
	    dao.executeSQL(conn, helper2);
	    
	    conn.commit();
	} catch(Exception e){
	    JdbcDAO.rollback(conn);
	    throw new WorkflowException("修改发文操作时发生异常："+ e.getMessage(), e);
	} finally {
	    CloseUtils.closeConnections(conn);
	}
    }

    /**
     * Reads the dispatch row with a null connection and returns null when the instance has none.
     * FWBM and XM are not read back.
     */
    @Override
    public WorkflowDispatchingInfo loadDispatchingInfo(String workflowId) {
	QueryHelper helper = new QueryHelper(" SELECT LCSLBH,FWR,FWSJ,LWR,LWSJ,SFZH,XM,LXDH,YX,SJ FROM T_WORKFLOW_FWXX WHERE LCSLBH = ?");
	helper.addParameter(Types.VARCHAR,workflowId);
	DynaBean bean = dao.getSingleRow(null, helper);
	WorkflowDispatchingInfo info = null;
	if(bean != null){
	    info = new WorkflowDispatchingInfo(workflowId);
	    info.setDispatcher(BeanUtils.getString(bean, "FWR"));
	    info.setDispatchTime(BeanUtils.getDateValue(bean, "FWSJ"));
	    info.setReceiver(BeanUtils.getString(bean, "LWR"));
	    info.setReceiveTime(BeanUtils.getDateValue(bean, "LWSJ"));
	    info.setReceiverId(BeanUtils.getString(bean, "SFZH"));
	    info.setTelephone(BeanUtils.getString(bean, "LXDH"));
	    info.setEmail(BeanUtils.getString(bean, "YX"));
	    info.setMobile(BeanUtils.getString(bean, "SJ"));
	}
	return info;
    }

    /**
     * Returns the names of required actions (SFBXCL '1') of step definition bzdybh that have no
     * completion row in T_WORKFLOW_DZWCQK for step bzbh. For example, if X and Y are required and
     * saveActionInfo recorded only X, the list holds Y's name.
     */
    @Override
    public List<String> getUnfinishedActions(Connection connection, String bzbh, String bzdybh) {
	List<String> listActions = new ArrayList<String>();
	StringBuffer sql = new StringBuffer();
        sql.append(" SELECT B.DZMC,T.BH FROM T_WORKFLOW_BZDYDZ A ");
        sql.append(" INNER JOIN T_WORKFLOW_LCDYDZ B ON A.DZBH = B.DZBH   ");
        // The step id filters inside the LEFT JOIN, not in WHERE, so an action missing a
        // completion row still appears, with T.BH null.
        sql.append(" LEFT  JOIN T_WORKFLOW_DZWCQK T ON A.GXBH = T.DZGXBH AND T.BZBH = ? ");
        sql.append(" WHERE A.BZBH = ? AND A.SFBXCL = '1'");
        QueryHelper helper = new QueryHelper(sql.toString());
        helper.addParameter(Types.VARCHAR, bzbh);
        helper.addParameter(Types.VARCHAR, bzdybh);
        List<DynaBean> beans = dao.getListValue(connection, helper);
        if (!BeanUtils.emptyCollection(beans)) {
	    for (DynaBean bean : beans) {
		// StringUtils.isEmpty on BH is what marks an action as unfinished.
		String wcdzbh = BeanUtils.getProperty(bean, "BH");
		if (StringUtils.isEmpty(wcdzbh)) {
		   listActions.add(BeanUtils.getProperty(bean, "DZMC"));
		}
	    }
	}
        
        return listActions;
    }

    /**
     * Stamps one version number on a set of historical and current steps of the instance. The
     * version is "V" followed by 14 digits: year, month, day, hour, minute and second of now. The
     * subflow trace decides which rows are stamped, and getSubflowTrace() must be non-null.
     */
    @Override
    public void addBackVersionNumber(Connection connection, WorkflowStep current) {
	// Two calls within the same second produce the same version string.
	String versionNumber = "V"+DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS");
	String subflowStack = current.getSubflowTrace().toString();
	StringBuffer sql1 = new StringBuffer();
	StringBuffer sql2 = new StringBuffer();
	QueryHelper query1 = null;
	QueryHelper query2 = null;
	// With no subflow trace, rows are chosen by time against the newest row of the step's
	// definition in T_WORKFLOW_LSBZ: historical rows by XGSJ, current rows by CJSJ.
	if(StringUtils.isEmpty(subflowStack)){
	    // MySQL rejects an UPDATE whose subquery reads the table being updated, so the MySQL form
	    // wraps the MAX query in the derived table A.
	    if(DatabaseType.MYSQL.equals(dao.getDatabaseType(connection))){
		sql1.append("UPDATE T_WORKFLOW_LSBZ SET BBH = ? WHERE XGSJ >= (SELECT MAX(XGSJ) FROM (SELECT XGSJ FROM T_WORKFLOW_LSBZ WHERE BZDYBH = ? ) A ) AND LCSLBH = ? ");
		sql2.append("UPDATE T_WORKFLOW_DQBZ SET BBH = ? WHERE CJSJ >= (SELECT MAX(CJSJ) FROM (SELECT CJSJ FROM T_WORKFLOW_LSBZ WHERE BZDYBH = ? ) A ) AND LCSLBH = ? ");
	    } else {
		sql1.append("UPDATE T_WORKFLOW_LSBZ SET BBH = ? WHERE XGSJ >= (SELECT MAX(XGSJ) FROM T_WORKFLOW_LSBZ WHERE BZDYBH = ? ) AND LCSLBH = ? ");
		sql2.append("UPDATE T_WORKFLOW_DQBZ SET BBH = ? WHERE CJSJ >= (SELECT MAX(CJSJ) FROM T_WORKFLOW_LSBZ WHERE BZDYBH = ? ) AND LCSLBH = ? ");
	    }
	    query1 = new QueryHelper(sql1.toString());
	    query1.addParameter(Types.VARCHAR,versionNumber);
	    query1.addParameter(Types.VARCHAR,current.getStepDefId());
	    query1.addParameter(Types.VARCHAR,current.getWorkflowId());
	    query2 = new QueryHelper(sql2.toString());
	    query2.addParameter(Types.VARCHAR,versionNumber);
	    query2.addParameter(Types.VARCHAR,current.getStepDefId());
	    query2.addParameter(Types.VARCHAR,current.getWorkflowId());
	} else {
	    // Inside a subflow, the trace is used as a LIKE prefix: every row whose SFZBH starts with
	    // it is stamped, plus the historical row of this step itself.
	    sql1.append("UPDATE T_WORKFLOW_LSBZ SET BBH = ? WHERE (SFZBH LIKE ? OR BZBH = ?) AND LCSLBH = ? ");
	    sql2.append("UPDATE T_WORKFLOW_DQBZ SET BBH = ? WHERE SFZBH LIKE ? AND LCSLBH = ?  ");
	    query1 = new QueryHelper(sql1.toString());
	    query1.addParameter(Types.VARCHAR,versionNumber);
	    query1.addParameter(Types.VARCHAR,current.getSubflowTrace().toString()+"%");
	    query1.addParameter(Types.VARCHAR,current.getStepId());
	    query1.addParameter(Types.VARCHAR,current.getWorkflowId());
	    query2 = new QueryHelper(sql2.toString());
	    query2.addParameter(Types.VARCHAR,versionNumber);
	    query2.addParameter(Types.VARCHAR,current.getSubflowTrace().toString()+"%");
	    query2.addParameter(Types.VARCHAR,current.getWorkflowId());
	}
	dao.executeSQL(connection,query1);
	dao.executeSQL(connection,query2);
    }

    /**
     * Writes the instance's time limit from its info, stamping the current ActionHelper user and
     * time.
     */
    @Override
    public void updateWorkflowLimitDate(Connection conn, IWorkflow workflow) {
	QueryHelper helper = new QueryHelper(" UPDATE T_WORKFLOW_GZLCSL SET RWQX = ?,XGSJ=?,XGR=? WHERE BH = ? ");
	
	helper.addParameter(Types.DATE, workflow.getWorkflowInfo().getTimeLimit());
	helper.addParameter(Types.DATE, new Date());
	helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
	helper.addParameter(Types.VARCHAR, workflow.getWorkflowInfo().getWorkflowId());
	
	dao.executeSQL(conn, helper);
    }

    /**
     * Returns the relation in which this instance is the child and both state columns are
     * "Underway", or null when there is none.
     */
    @Override
    public WorkflowReferenceRelation getWorkflowRefrenceRelation(Connection conn, String workflowId) {
	StringBuffer sql  = new StringBuffer("SELECT * FROM ")
		.append(" T_WORKFLOW_LCSLGXB WHERE ZLCSLBH = ? AND FLCYYZT = ? AND ZLCYXZT = ? ");
	QueryHelper query = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR, workflowId);
	query.addParameter(Types.VARCHAR,WorkflowStepState.Underway.name());
	query.addParameter(Types.VARCHAR,WorkflowStepState.Underway.name());
	
	BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(conn, query);
	WorkflowReferenceRelation referenceRelation = null;
	if(bean != null){
	    referenceRelation = new WorkflowReferenceRelation();
	    referenceRelation.setId(BeanUtils.getString(bean, "BH"));
	    referenceRelation.setMainWorkflowId(BeanUtils.getString(bean, "FLCSLBH"));
	    referenceRelation.setMainWorkflowStepId(BeanUtils.getString(bean, "FLCBZBH"));
	    referenceRelation.setMainWorkflowStepDinfintionId(BeanUtils.getString(bean, "FLCBZDYBH"));
	    referenceRelation.setWorkflowId(BeanUtils.getString(bean, "ZLCSLBH"));
	    referenceRelation.setWorkflowStartStepId(BeanUtils.getString(bean, "ZLCQSBZBH"));
	    // The query only matches rows where both state columns equal "Underway", so these valueOf
	    // calls always see that name.
	    referenceRelation.setWorkflowStatus(WorkflowStepState.valueOf(BeanUtils.getString(bean, "ZLCYXZT")));
	    referenceRelation.setMailWorkflowStatus(WorkflowStepState.valueOf(BeanUtils.getString(bean, "FLCYYZT")));
	    referenceRelation.setCreateDate(BeanUtils.getDateValue(bean, "CJSJ"));
	    referenceRelation.setUpdateDate(BeanUtils.getDateValue(bean, "XGSJ"));
	    referenceRelation.setCreater(BeanUtils.getString(bean, "CJR"));
	    referenceRelation.setUpdater(BeanUtils.getString(bean, "XGR"));
	}
	return referenceRelation;
    }

    /**
     * Counts the child relations of a parent instance whose two state columns are both "Underway";
     * no rows gives 0.
     */
    @Override
    public int getUnderWarySonWorkflowCount(Connection conn, String mainworkflowId) {
	StringBuffer sql = new StringBuffer("SELECT ZLCSLBH FROM T_WORKFLOW_LCSLGXB ")
	.append("WHERE FLCSLBH =? AND ZLCYXZT = ? AND FLCYYZT = ?  ");
	QueryHelper query = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR, mainworkflowId);
	query.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
	query.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
	
	List<DynaBean> beans = dao.getListValue(conn, query);
	
	return BeanUtils.emptyCollection(beans) ? 0 : beans.size();
    }

    /**
     * True only when the parent has exactly one child relation in the Underway/Underway state and
     * that child is workflowId.
     */
    @Override
    public boolean isFinishOtherWorkflowRefrence(Connection conn, String mainworkflowId, String workflowId) {
	StringBuffer sql = new StringBuffer("SELECT ZLCSLBH FROM T_WORKFLOW_LCSLGXB ")
	.append("WHERE FLCSLBH =? AND ZLCYXZT = ? AND FLCYYZT = ?  ");
	QueryHelper query = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR, mainworkflowId);
	query.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
	query.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
	
	List<DynaBean> beans = dao.getListValue(conn, query);
	
	// For example, children {W1} with workflowId W1 gives true; {W1, W2} or none at all gives
	// false.
	if(BeanUtils.emptyCollection(beans) || beans.size() != 1){
	    //说明有其它的主流程在等待引用
	    return false;
	} else {
	    return workflowId.equals(BeanUtils.getString(beans.get(0), "ZLCSLBH"));
	}
    }

    /**
     * Records that mainWorkflowStep's instance started startWorkflowStep's instance as a child,
     * with both state columns set to "Underway". Those are the values that loadWorkflowInfo and
     * the relation queries above look for.
     */
    @Override
    public void saveWorkflowReferenceRelaction(Connection conn, WorkflowStep mainWorkflowStep, WorkflowStep startWorkflowStep) {
	StringBuffer sql = new StringBuffer("INSERT INTO T_WORKFLOW_LCSLGXB(BH,FLCSLBH,ZLCSLBH,FLCBZBH,FLCBZDYBH,ZLCQSBZBH,FLCYYZT,ZLCYXZT,CJSJ,CJR,XGSJ,XGR,ORGID) ")
	.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
	QueryHelper query = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR, UUID.randomUUID().toString());
	query.addParameter(Types.VARCHAR, mainWorkflowStep.getWorkflowId());
	query.addParameter(Types.VARCHAR, startWorkflowStep.getWorkflowId());
	query.addParameter(Types.VARCHAR, mainWorkflowStep.getStepId());
	query.addParameter(Types.VARCHAR, mainWorkflowStep.getStepDefId());
	query.addParameter(Types.VARCHAR, startWorkflowStep.getStepId());
	// ZLCQSBZBH stores the child's starting step.
	query.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
	query.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
	query.addParameter(Types.DATE, new Date());
	query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
	query.addParameter(Types.DATE, new Date());
	query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
	query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
	dao.executeSQL(conn, query);
    }

    /**
     * Reads the sub-workflow definition attached to a step definition, or null when there is none.
     */
    @Override
    public WorkflowReferenceDefinition loadWorkflowReferencDefinition(Connection conn, String stepDefId) {
	StringBuffer sql = new StringBuffer("SELECT * FROM T_WORKFLOW_BZZLCDY WHERE BZBH = ?  ");
	QueryHelper query = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR, stepDefId);
	BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(conn, query);
	WorkflowReferenceDefinition referenceDefinition = null;
	if(bean != null){
	   referenceDefinition = new WorkflowReferenceDefinition();
	   referenceDefinition.setStepDefinitionId(BeanUtils.getString(bean, "BZBH"));
	   referenceDefinition.setWorklfowDefinitionId(BeanUtils.getString(bean, "ZLCBH"));
	   // The three enum columns are parsed without a fallback, so a null or unknown value throws
	   // instead of defaulting.
	   referenceDefinition.setStartStatus(WorkflowReferenceStatus.valueOf(BeanUtils.getString(bean, "QDLCZT")));
	   referenceDefinition.setRuntoStepDefinitionId(BeanUtils.getString(bean, "ZLCYXBZ"));
	   referenceDefinition.setRunedStatus(WorkflowReferenceStatus.valueOf(BeanUtils.getString(bean, "YZHLCZT")));
	   referenceDefinition.setProcessType(WorkflowReferenceType.valueOf(BeanUtils.getString(bean, "ZLCYXZK")));
	   referenceDefinition.setValid("1".equals(BeanUtils.getString(bean, "SFYX")));
	}
	return referenceDefinition;
    }

    /**
     * Writes status into ZLCYXZT for one parent/child pair. Any value other than "Underway"
     * removes the pair from the queries that require both states to be Underway.
     */
    @Override
    public void updateWorkflowReferenceStatus(Connection conn, String mainWorklfowId, String workflowId, String status) {
                StringBuffer sql = new StringBuffer("UPDATE T_WORKFLOW_LCSLGXB SET ZLCYXZT = ? WHERE FLCSLBH = ? AND ZLCSLBH = ? ");
                QueryHelper query = new QueryHelper(sql.toString());
                query.addParameter(Types.VARCHAR, status);
                query.addParameter(Types.VARCHAR, mainWorklfowId);
                query.addParameter(Types.VARCHAR, workflowId);
                dao.executeSQL(conn, query);
    }

    /**
     * Marks FLCYYZT Finished on every relation of the parent, after which none of them matches the
     * Underway/Underway queries.
     */
    @Override
    public void finishWorkflowReference(Connection conn, String mainWorkflowid) {
    	StringBuffer sql = new StringBuffer("UPDATE T_WORKFLOW_LCSLGXB SET FLCYYZT = ? WHERE FLCSLBH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, WorkflowStepState.Finished.name());
        query.addParameter(Types.VARCHAR, mainWorkflowid);
		dao.executeSQL(conn, query);
    }

    /**
     * Deletes the relation rows for one parent/child pair.
     */
    @Override
    public void deleteWorkflowRelation(Connection conn, String mailWorkflowId, String sonWorkflowid) {
	StringBuffer sql = new StringBuffer(" DELETE FROM T_WORKFLOW_LCSLGXB WHERE FLCSLBH =? AND ZLCSLBH = ? ");
	QueryHelper query = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR,  mailWorkflowId);
	query.addParameter(Types.VARCHAR,  sonWorkflowid);
	dao.executeSQL(conn, query);
    }

    /**
     * True when at least one relation exists for the parent instance and step, whatever its state.
     */
    @Override
    public boolean isStartWorkflowReference(Connection con, String mainWorflowId, String mainStepId) {
	StringBuffer sql = new StringBuffer("SELECT COUNT(0) NUMC FROM T_WORKFLOW_LCSLGXB WHERE FLCSLBH=? AND FLCBZBH=?  ");
	QueryHelper query = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR, mainWorflowId);
	query.addParameter(Types.VARCHAR, mainStepId);
	BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(con, query);
	if(bean != null){
	    return BeanUtils.getInteger(bean, "NUMC").intValue() > 0;
	} else {
	    return false;
	}
    }

    /**
     * Looks for sibling MULTI_MASTER steps of the same definition, sharing a parent with the
     * current step in V_WORKFLOW_BZGX, whose DQZT is not "Underway" and whose version matches. It
     * returns true when there are none. The current step is not excluded by id, so it is one of
     * the candidates itself.
     */
    @Override
    public boolean isBrotherTransaction(Connection connection,WorkflowStep current) {
	StringBuffer sql = new StringBuffer(" SELECT DISTINCT(BZGX.BZBH) FROM V_WORKFLOW_BZGX BZGX ")
	.append(" INNER JOIN  V_WORKFLOW_BZXX BZ ON BZGX.BZBH = BZ.BZBH ")
	.append(" WHERE BZGX.FBZBH IN (SELECT FBZBH FROM V_WORKFLOW_BZGX WHERE BZBH = ? ) ")
	.append(" AND BZ.DQZT != ? AND BZ.BZDYBH = ? AND BZ.SFZB = ? ");
	// An empty version matches BBH IS NULL with no extra placeholder; a set version adds a fifth
	// placeholder.
	if(StringUtils.isEmpty(current.getVersionNumber())){
	    sql.append(" AND BZ.BBH IS NULL ");
	} else {
	    sql.append(" AND BZ.BBH = ? ");
	}
	QueryHelper query = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR, current.getStepId());
	query.addParameter(Types.VARCHAR, WorkflowState.Underway.name());
	query.addParameter(Types.VARCHAR, current.getStepDefId());
	query.addParameter(Types.VARCHAR, ProcessType.MULTI_MASTER.name());
	// This test must stay the same as the one that built the SQL, or the placeholder count and the
	// bindings disagree.
	if(!StringUtils.isEmpty(current.getVersionNumber())){
	    query.addParameter(Types.VARCHAR, current.getVersionNumber());
	}
	
	// True means the query found no rows.
	List<DynaBean> beans = dao.getListValue(connection, query);
	return BeanUtils.emptyCollection(beans);
    }

    /**
     * Finds the parent of workflowId in T_WORKFLOW_LCSLGXB, whatever the relation's state, and
     * loads only its header. loadWorkflow opens its own connection because null is passed. Returns
     * null when there is no relation.
     */
    @Override
    public IWorkflow getParentWorkflow(String workflowId) {
	StringBuffer sql = new StringBuffer("SELECT FLCSLBH FROM T_WORKFLOW_LCSLGXB WHERE ZLCSLBH = ? ");
	QueryHelper query  = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR, workflowId);
	DynaBean dynabeans = dao.getSingleRow(null, query);
	if(dynabeans != null) {
	    String parentWorkflowId = BeanUtils.getString(dynabeans, "FLCSLBH");
	    return loadWorkflow(null, parentWorkflowId);
	} else {
	    return null;
	}
    }

    /**
     * Loads fully, with business, steps, parameters and attachments, every child instance started
     * from stepdefinitionId of the parent. The relation lookup itself uses a null connection.
     */
    @Override
    public List<IWorkflow> getSonWorkflows(Connection connection, String workflowId, String stepdefinitionId) {
	StringBuffer sql = new StringBuffer("SELECT ZLCSLBH FROM T_WORKFLOW_LCSLGXB WHERE FLCSLBH = ? AND FLCBZDYBH=? ");
	QueryHelper  query = new QueryHelper(sql.toString());
	query.addParameter(Types.VARCHAR, workflowId);
	query.addParameter(Types.VARCHAR, stepdefinitionId);
	List<IWorkflow>  workflos = new ArrayList<IWorkflow>();
	List<DynaBean> dynabeans = dao.getListValue(null, query);
	if(!BeanUtils.emptyCollection(dynabeans)) {
	    for (DynaBean bean : dynabeans) {
		String zlcslbh = BeanUtils.getString(bean, "ZLCSLBH");
		// A relation whose child instance no longer exists adds a null entry, since loadWorkflow
		// returns null for it.
		workflos.add(loadWorkflow(connection, zlcslbh, true));
	    }
	}
	return workflos;
    }

    /**
     * Reassigns one current step to processer and sets BLBM to that user's department, or "" when
     * the user is unknown. The old CLR is appended to YCLR with a comma. The concatenation syntax
     * depends on the database.
     */
    @Override
    public void updateCurrentWorkflowStepProcesser(String stepid, String processer) {
	String sql = "";
	// Oracle uses ||, MySQL uses CONCAT, and any other type uses +. On Oracle, YCLR 'a' and CLR
	// 'b' reassigned to 'c' give CLR 'c' and YCLR 'a,b'.
	if(DatabaseType.ORACLE == dao.getDatabaseType()) {
		sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ?, BLBM = ?, "
					+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN YCLR||','||CLR ELSE CLR END) WHERE BZBH = ? ";
	} else if (DatabaseType.MYSQL == dao.getDatabaseType()) {
		sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ?, BLBM = ?, "
					+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN CONCAT(YCLR,',',CLR) ELSE CLR END) WHERE BZBH = ? ";
	} else {
		sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ?, BLBM = ?, "
					+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN YCLR+','+CLR ELSE CLR END) WHERE BZBH = ? ";
	}
	QueryHelper query  = new QueryHelper(sql);
	// The user lookup only supplies the department; the processer id is stored as given.
	IUser  user= JDBCUsersCache.getInstance().getUser(processer);
	query.addParameter(Types.VARCHAR, processer);
	query.addParameter(Types.VARCHAR, user == null ? "" : user.getDepartment());
	query.addParameter(Types.VARCHAR, stepid);
	dao.executeSQL(query);
    }

    /**
     * Same reassignment as above, but for every row in T_WORKFLOW_DQBZ with this step definition,
     * across all instances, and with no connection argument.
     */
    @Override
    public void updateWorkflowStepsProcesser(String stepdefinitionId, String processer) {
    String sql;
    if(DatabaseType.ORACLE == dao.getDatabaseType()) {
        sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ? , BLBM=?, "
		+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN YCLR||','||CLR ELSE CLR END) WHERE BZDYBH = ? ";
    } else if (DatabaseType.MYSQL == dao.getDatabaseType()) {
        sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ? , BLBM=?, "
		+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN CONCAT(YCLR,',',CLR) ELSE CLR END) WHERE BZDYBH = ? ";
    } else {
        sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ? , BLBM=?, "
		+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN YCLR+','+CLR ELSE CLR END) WHERE BZDYBH = ? ";
        
    }
	QueryHelper query  = new QueryHelper(sql);
	IUser  user= JDBCUsersCache.getInstance().getUser(processer);
	query.addParameter(Types.VARCHAR, processer);
	query.addParameter(Types.VARCHAR, user == null ? "" : user.getDepartment());
	query.addParameter(Types.VARCHAR, stepdefinitionId);
	dao.executeSQL(query);
    }
    
    /**
     * Deletes a flow type's runtime data and then its definition tables in one transaction of its
     * own. It returns true only when the last delete, on T_WORKFLOW_YWLCDY, removed exactly one
     * row. Each statement binds the single flowType value, so one helper is reused throughout.
     */
    @Override
    public boolean deleteWorkflowDefinition(String flowType) {
	
	boolean result = false;
	
	String sql1 = " DELETE FROM T_WORKFLOW_DZWCQK WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ? ) )   ";
	String sql2 = " DELETE FROM T_WORKFLOW_LCLSBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ? ) )  ";
	String sql3 = " DELETE FROM T_WORKFLOW_DQBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ? ) )    ";
	String sql4 = " DELETE FROM T_WORKFLOW_LSBZYDQGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ? ) ) ";
	String sql5 = " DELETE FROM T_WORKFLOW_ZBJDGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ? ) )    ";
	String sql6 = " DELETE FROM T_WORKFLOW_LSBZ WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ? ) )      ";
	String sql7 = " DELETE FROM T_WORKFLOW_DQBZ WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ? ) )      ";
	String sql8 = " DELETE FROM T_WORKFLOW_LCBLB WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ? ) ";
	String sql9 = " DELETE FROM T_WORKFLOW_BZFJ WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ? ) ";
	// The instance ids are read through the derived table B, the same MySQL workaround for an
	// UPDATE or DELETE whose subquery reads the table being changed. This delete runs after the
	// earlier ones because they find their instances through this table.
	String sql10= " DELETE FROM T_WORKFLOW_GZLCSL WHERE BH IN (SELECT BH FROM (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = ?) B ) ";
	
	String sql12 = " DELETE FROM T_WORKFLOW_LCBLDY WHERE LCDYBH = ? ";
	String sql14 = " DELETE FROM T_WORKFLOW_YWLCJTCXDY WHERE LCXH = ?  ";
	String sql16 = " DELETE FROM T_WORKFLOW_SCQXDY WHERE LCBH = ? ";
	String sql18 = " DELETE FROM T_WORKFLOW_QDQX WHERE LCBH = ?  ";
	String sql20 = "  DELETE FROM T_WORKFLOW_FJDY WHERE LCBH = ? ";
	// Runs before the T_WORKFLOW_LCDYDZ delete, since it finds its rows through that table; the
	// same holds for T_WORKFLOW_BZYFBZGX before T_WORKFLOW_LCBZDY.
	String sql22 = " DELETE FROM T_WORKFLOW_BZDYDZ WHERE DZBH IN (SELECT DZBH FROM T_WORKFLOW_LCDYDZ WHERE LCBH = ? )  ";
	String sql24 = " DELETE FROM T_WORKFLOW_LCDYDZ WHERE LCBH = ?   ";
	String sql26 = " DELETE FROM  T_WORKFLOW_BZYFBZGX WHERE BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? ) ";
	String sql28 = " DELETE FROM T_WORKFLOW_LCBZDY WHERE LCBH = ?   ";
	String sql29 = " DELETE FROM T_WORKFLOW_YWLCDY WHERE LCBH = ?   ";
	
	Connection connection = null;
	
	try {
	    // Uses the DAO's default connection, not the WorkflowFactory data source passed explicitly
	    // elsewhere.
	    connection = dao.getConnection();
	    connection.setAutoCommit(false);
	    
	    QueryHelper helper = new QueryHelper(sql1);
	    helper.addParameter(Types.VARCHAR, flowType);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql2);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql3);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql4);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql5);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql6);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql7);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql8);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql9);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql10);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql12);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql14);
	    dao.executeSQL(connection, helper);
	    
	    // A failure of this one delete is caught and ignored, so the remaining deletes and the
	    // commit still run.
	    try{
		helper.setHql(sql16);
		dao.executeSQL(connection, helper);
	    } catch(Exception f) {
		
	    }
	    
	    helper.setHql(sql18);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql20);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql22);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql24);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql26);
	    dao.executeSQL(connection, helper);
	    
	    helper.setHql(sql28);
	    dao.executeSQL(connection, helper);
	    
	    // 最后一条语句，为了设置结果
	    helper.setHql(sql29);
	    // For example, a type with no T_WORKFLOW_YWLCDY row commits all the other deletes and
	    // still returns false.
	    int cnt = dao.executeSQL(connection, helper);
	    result = cnt == 1;
	    
	    connection.commit();
	} catch(Exception f) {
	    JdbcDAO.rollback(connection);
	    throw new WorkflowException("删除流程定义是发生异常：" + f.getMessage(), f);
	} finally {
	    CloseUtils.closeConnections(connection);
	}
	return result;
    }

    /**
     * Sets the instance's time limit to date on the caller's connection; the row count is not
     * checked.
     */
    @Override
    public void delayWorkflow(Connection connection, String workflowId, Date date) {
	QueryHelper helper = new QueryHelper();
	String hql = "UPDATE  T_WORKFLOW_GZLCSL LCSL SET  LCSL.RWQX = ?  WHERE LCSL.BH = ? ";
	helper.setHql(hql);
	helper.addParameter(Types.DATE, date);
	helper.addParameter(Types.VARCHAR, workflowId);
	dao.executeSQL(connection, helper);
    }
    /**
     * After updating QX for one step, copies the same limit to the other current steps of the
     * instance that share its definition and both traces. Nothing further happens when the first
     * update matches no row.
     */
    @Override
    public void delayWorkflowStep(Connection connection,String workflowId, String stepId, Date date) { // 同步方式的更新流程步骤，为了保持各个步骤限制时间一致
	String sql = " UPDATE T_WORKFLOW_DQBZ DQBZ SET DQBZ.QX =? WHERE DQBZ.BZBH = ? AND DQBZ.LCSLBH = ? ";
	QueryHelper helper = new QueryHelper(sql);
	helper.addParameter(Types.DATE, date);
	helper.addParameter(Types.VARCHAR, stepId);
	helper.addParameter(Types.VARCHAR, workflowId);
	int result = dao.executeSQL(connection, helper);
	if(result > 0){
	    // 获取父步骤编号，子步骤编号，步骤对应的定义信息
	    helper.clearParameters();
	    // Parameters are cleared before each reuse because every statement has a different number
	    // of placeholders.
	    helper.setHql(" SELECT LCSLBH,FZBH,SFZBH,BZDYBH FROM T_WORKFLOW_DQBZ WHERE BZBH = ? ");
	    helper.addParameter(Types.VARCHAR, stepId);
	    DynaBean bean = dao.getSingleRow(connection, helper);
	    String fzbh = BeanUtils.getString(bean, "FZBH");
	    String sfzbh = BeanUtils.getString(bean, "SFZBH");
	    String bzdybh = BeanUtils.getString(bean, "BZDYBH");
	    //更新数据
	    helper.clearParameters();
	    // A NULL FZBH or SFZBH in the step row matches nothing with "=", so then only the first
	    // step is changed. saveWorkflowStep stores empty strings rather than NULL for missing
	    // traces.
	    helper.setHql(" UPDATE T_WORKFLOW_DQBZ SET QX = ? WHERE LCSLBH = ? AND BZDYBH = ? AND FZBH = ? AND SFZBH = ? AND BZBH <> ? ");
	    helper.addParameter(Types.DATE, date);
	    helper.addParameter(Types.VARCHAR, workflowId);
	    helper.addParameter(Types.VARCHAR, bzdybh);
	    helper.addParameter(Types.VARCHAR, fzbh);
	    helper.addParameter(Types.VARCHAR, sfzbh);
	    helper.addParameter(Types.VARCHAR, stepId);
	    dao.executeSQL(connection, helper);
	}
    }

	/**
	 * Returns one bean with the step's definition id, instance id and flow type, or null for an
	 * empty stepId or an unknown step.
	 */
	@Override
	public DynaBean getWorkflowStepInfo(Connection connection, String stepId) {
		if(StringUtils.isEmpty(stepId)) {
			return null;
		}
		String sql = "SELECT BZXX.BZDYBH,BZXX.LCSLBH,LCSL.LCLXBH FROM V_WORKFLOW_BZXX BZXX " +
							"JOIN T_WORKFLOW_GZLCSL LCSL ON BZXX.LCSLBH = LCSL.BH " +
									"WHERE BZXX.BZBH = ? ";
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(Types.VARCHAR, stepId);
		return dao.getSingleRow(connection, query);
	}

	/**
	 * Drops one user's entry from startableWorkflowCache after clearing its inner map.
	 * JDBCUsersCache, which listStartableFlows and canStart read, is not touched.
	 */
	@Override
	public void refresh(String user) {
	    if(startableWorkflowCache.containsKey(user)) {
		Map<String, Boolean> cache = startableWorkflowCache.get(user);
		if(cache != null) {
		    cache.clear();
		}
		cache = null;
	    }
	    startableWorkflowCache.remove(user);
	}

	/**
	 * Clears every inner map and then the outer map.
	 */
	@Override
	public void refresh() {
	    for (Map<String, Boolean> cache : startableWorkflowCache.values()) {
		cache.clear();
	    }
	    startableWorkflowCache.clear();
	}

	/**
	 * Inserts a countersign record whose processors are joined with '#': [a, b, c] becomes
	 * "a#b#c", and an empty list becomes "". It runs through a local JdbcDAO built with the
	 * default constructor, on the caller's connection.
	 */
	@Override
	public void saveCountersignInfo(Connection connection,CountersignInfo countersignInfo) {
		String processors = "";
		// The separator is added only when the joined string is non-empty, so an empty first
		// processer id shifts the '#' placement.
		for(String processer : countersignInfo.getProcessors()) {
			if(!StringUtils.isEmpty(processors)) {
				processors = processors + "#";
			}
			processors = processors + processer;
		}
		String sql = "INSERT INTO T_WORKFLOW_HQXX(BH,BZBH,LX,ZT,JHSJ,CLR,CJR,CJSJ,XGR,XGSJ,YJHZR) " +
		"VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(Types.VARCHAR, UniqueIDGenerator.getInstance().generate());
		query.addParameter(Types.VARCHAR, countersignInfo.getStepId());
		query.addParameter(Types.VARCHAR, countersignInfo.getType().name());
		query.addParameter(Types.VARCHAR, countersignInfo.getStatus());
		query.addParameter(Types.VARCHAR, countersignInfo.getActivePoint());
		query.addParameter(Types.VARCHAR, processors);
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, countersignInfo.getOpinionProcessor());
		dao.executeSQL(connection, query);
	}
	
	/**
	 * Moves the countersign rows of the given comma-separated steps into T_WORKFLOW_HQXX_LSJL and
	 * returns the moved count. An empty argument returns 0 without SQL.
	 */
	@Override
	public int moveCountersignInfo(Connection connection, String moveStepIds) {
		if(StringUtils.isEmpty(moveStepIds)) {
			return 0;
		}
		// 按逗号拆分步骤编号，以绑定参数方式构造 IN 条件
		String[] stepIds = moveStepIds.split(",", -1);
		// The limit -1 in split keeps trailing empties, so "s1,s2," gives three ids and
		// "IN(?,?,?)"; each id is bound, not pasted into the SQL.
		StringBuilder placeholders = new StringBuilder();
		for(int k = 0; k < stepIds.length; k++) {
			if(k > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
		}
		String inClause = placeholders.toString();
		// SELECT * relies on the history table having the same columns in the same order.
		String sql = "INSERT INTO T_WORKFLOW_HQXX_LSJL SELECT * FROM T_WORKFLOW_HQXX WHERE BZBH IN("+inClause+")";
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(sql);
		for(String stepId : stepIds) {
			query.addParameter(Types.VARCHAR, stepId);
		}
		int i = dao.executeSQL(connection, query);
		query.clearParameters();
		query.setHql("DELETE FROM T_WORKFLOW_HQXX WHERE BZBH IN("+inClause+")");
		for(String stepId : stepIds) {
			query.addParameter(Types.VARCHAR, stepId);
		}
		int j = dao.executeSQL(connection,query);
		// The copy and the delete must count the same rows; for example, 3 copied and 2 deleted
		// throws, leaving both writes for the caller to roll back.
		if(i != j) {
			throw new WorkflowException("移入会签历史表的记录数与删除的记录数不一致!"); 
		}
		return i;
	}

	/**
	 * Sets SCYDSJ, which fillWorkflowStep reads as firstReadTime, to now. Each call overwrites the
	 * earlier value.
	 */
	@Override
	public void updateWorkflowStepFrtime(Connection connection, String bzbh) {
		QueryHelper helper = new QueryHelper();
		String hql = "UPDATE  T_WORKFLOW_DQBZ  SET  SCYDSJ = ?  WHERE BZBH = ?";
		helper.setHql(hql);
		helper.addParameter(Types.DATE, new Date());
		helper.addParameter(Types.VARCHAR, bzbh);
		dao.executeSQL(connection, helper);
	}

	/**
	 * Inserts a countersign opinion row through a local JdbcDAO; the HQYJ text is left for
	 * updateCountersignOpinion.
	 */
	@Override
	public void saveCountersignOpinion(Connection connection,CountersignOpinion opinion) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("INSERT INTO T_WORKFLOW_HQYJ(BH,FQHQBZBH,BZBH,BZCLR,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?)");
		query.addParameter(Types.VARCHAR, UniqueIDGenerator.getInstance().generate());
		query.addParameter(Types.VARCHAR, opinion.getStartStepId());
		query.addParameter(Types.VARCHAR, opinion.getStepId());
		query.addParameter(Types.VARCHAR, opinion.getProcessor());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(connection, query);
	}

	/**
	 * Writes the child's opinion onto the parent opinion row, then inserts the child row under the
	 * parent's id. The helper is reused, with its parameters cleared in between.
	 */
	@Override
	public void updateCountersignOpinion(Connection connection,CountersignOpinion.Child child) {
		JdbcDAO dao = new JdbcDAO();
		// 更新父
		QueryHelper query = new QueryHelper("UPDATE T_WORKFLOW_HQYJ SET HQYJ = ?, XGR = ?, XGSJ = ? WHERE BH = ?");
		query.addParameter(Types.VARCHAR, child.getOpioion());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, child.getParent().getBh());
		dao.executeSQL(connection, query);
		// 添加子
		query.clearParameters();
		query.setHql("INSERT INTO T_WORKFLOW_HQYJZB(BH,HQYJBH,BZBH,BZCLR,HQYJ,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?)");
		query.addParameter(Types.VARCHAR, UniqueIDGenerator.getInstance().generate());
		query.addParameter(Types.VARCHAR, child.getParent().getBh());
		query.addParameter(Types.VARCHAR, child.getStepId());
		query.addParameter(Types.VARCHAR, child.getProcessor());
		query.addParameter(Types.VARCHAR, child.getOpioion());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(connection, query);
	}
	
	
	/**
	 * Links a step to a related instance only when the pair is not already stored; an existing
	 * pair is left unchanged.
	 */
	@Override
	public void saveStepRelateWorkflow(Connection connection, String bzbh, String lcslbh) {
		QueryHelper query = new QueryHelper("SELECT BH FROM T_WORKFLOW_BZGLRW WHERE BZBH = ? AND GLLCBH = ?");
		query.addParameter(Types.VARCHAR, bzbh);
		query.addParameter(Types.VARCHAR, lcslbh);
		DynaBean bean = dao.getSingleRow(connection, query);
		query.clearParameters();
		// Parameters were cleared above, so the insert binds its own eight values.
		if(bean == null) {
			query.setHql(" INSERT INTO T_WORKFLOW_BZGLRW (BH,BZBH,GLLCBH,CJR,CJSJ,XGR,XGSJ,ORGID) VALUES(?,?,?,?,?,?,?,?)");
			query.addParameter(Types.VARCHAR, UniqueIDGenerator.getInstance().generate());
			query.addParameter(Types.VARCHAR, bzbh);
			query.addParameter(Types.VARCHAR, lcslbh);
			query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
			query.addParameter(Types.DATE, new Date());
			query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
			query.addParameter(Types.DATE, new Date());
			query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
			dao.executeSQL(connection, query);
		}
	}

	/**
	 * Deletes the pair and returns the count, 0 when it was absent.
	 */
	@Override
	public int deleteStepRelateWorkflow(Connection connection, String bzbh, String lcslbh) {
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZGLRW WHERE BZBH = ? AND GLLCBH = ?");
		query.addParameter(Types.VARCHAR, bzbh);
		query.addParameter(Types.VARCHAR, lcslbh);
		return dao.executeSQL(connection, query);
	}

	/**
	 * True as soon as one instance related to the step exists and is not Finished. Related ids
	 * with no instance row are skipped. An empty stepId returns false without SQL.
	 */
	@Override
	public boolean isExistRelateWorkflow(Connection connection, String stepId) {
		if(StringUtils.isEmpty(stepId)) {
		    return false;
		}
		JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
		StringBuffer sql = new StringBuffer("SELECT GLLCBH FROM T_WORKFLOW_BZGLRW WHERE BZBH = ? ");
		QueryHelper query  = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, stepId);
		List<DynaBean> list = dao.getListValue(connection, query);
		if(list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				// Each related id costs one loadWorkflowInfo query, whose unknown or null YWZT
				// reads as Underway and so counts as not finished.
				WorkflowInfo workflowInfo = loadWorkflowInfo(connection, BeanUtils.getString(bean, "GLLCBH"));
				if(workflowInfo != null && workflowInfo.getWorkflowState() != WorkflowState.Finished) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Inserts a joint-process opinion row, storing the process type through toString().
	 */
	@Override
	public void saveJointProcessOpinion(Connection connection, JointProcessOpinion opinion) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("INSERT INTO T_WORKFLOW_HBYJ(BH,FQHBBZBH,BZBH,BZCLR,SFZB,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?)");
		query.addParameter(Types.VARCHAR, UniqueIDGenerator.getInstance().generate());
		query.addParameter(Types.VARCHAR, opinion.getStartStepId());
		query.addParameter(Types.VARCHAR, opinion.getStepId());
		query.addParameter(Types.VARCHAR, opinion.getProcessor());
		query.addParameter(Types.VARCHAR, opinion.getProcessType().toString());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(connection, query);
	}

	/**
	 * Inserts a joint-process record with processors joined by '#' in the same way as
	 * saveCountersignInfo.
	 */
	@Override
	public void saveJointProcessInfo(Connection connection, JointProcessInfo jointProcessInfo) {
		String processors = "";
		for(String processer : jointProcessInfo.getProcessors()) {
			if(!StringUtils.isEmpty(processors)) {
				processors = processors + "#";
			}
			processors = processors + processer;
		}
		String sql = "INSERT INTO T_WORKFLOW_HBXX(BH,BZBH,CLR,SFXYHZ,YJHZR,CJR,CJSJ,XGR,XGSJ) " +
		"VALUES(?,?,?,?,?,?,?,?,?)";
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(Types.VARCHAR, UniqueIDGenerator.getInstance().generate());
		query.addParameter(Types.VARCHAR, jointProcessInfo.getStepId());
		query.addParameter(Types.VARCHAR, processors);
		// The collect flag is stored as "1" or "0".
		query.addParameter(Types.VARCHAR, jointProcessInfo.isCollect() ? "1" : "0");
		query.addParameter(Types.VARCHAR, jointProcessInfo.getOpinionProcessor());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(connection, query);
	}

	/**
	 * Updates only the state of a current step row, stamping the ActionHelper user and time; the
	 * row is not moved and links are untouched.
	 */
	@Override
	public void updateWorkflowStepState(Connection connection, WorkflowStep step) {
		StringBuilder buffer = new StringBuilder(200)
    	.append(" UPDATE T_WORKFLOW_DQBZ SET XGR = ?,XGSJ = ?,DQZT = ? WHERE BZBH = ? ");
        QueryHelper helper = new QueryHelper(buffer.toString());
    	helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
    	helper.addParameter(Types.DATE, new Date());
    	helper.addParameter(Types.VARCHAR, step.getState());
        helper.addParameter(Types.VARCHAR, step.getStepId());
        dao.executeSQL(connection, helper);
	}

	/**
	 * Sets the opinion on every T_WORKFLOW_HBYJ row of the step, not just one.
	 */
	@Override
	public void updateJointProcessOpinion(Connection connection, String stepId, String opinion) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("UPDATE T_WORKFLOW_HBYJ SET HBYJ = ?, XGR = ?, XGSJ = ? WHERE BZBH = ?");
		query.addParameter(Types.VARCHAR, opinion);
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, stepId);
		dao.executeSQL(connection, query);
		query.clearParameters();
	}
	
	/**
	 * Same reassignment as the connection-less overload, but run on the caller's connection.
	 */
	@Override
	public void updateCurrentWorkflowStepProcesser(Connection connection,  String stepId, String processer) {
	String sql;
	if(DatabaseType.ORACLE == dao.getDatabaseType()) {
		sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ?, BLBM = ?, "
					+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN YCLR||','||CLR ELSE CLR END) WHERE BZBH = ? ";
	} else if (DatabaseType.MYSQL == dao.getDatabaseType()) {
		sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ?, BLBM = ?, "
					+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN CONCAT(YCLR,',',CLR) ELSE CLR END) WHERE BZBH = ? ";
	} else {
		sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ?, BLBM = ?, "
					+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN YCLR+','+CLR ELSE CLR END) WHERE BZBH = ? ";
	}
	QueryHelper query  = new QueryHelper(sql);
	IUser  user= JDBCUsersCache.getInstance().getUser(processer);
	query.addParameter(Types.VARCHAR, processer);
	query.addParameter(Types.VARCHAR, user == null ? "" : user.getDepartment());
	query.addParameter(Types.VARCHAR, stepId);
	dao.executeSQL(connection,query);
    }

    /**
     * Same definition-wide reassignment as the connection-less overload, on the caller's
     * connection.
     */
    @Override
	public void updateWorkflowStepsProcesser(Connection connection, String stepDefinitionId, String processer) {
		  String sql;
		    if(DatabaseType.ORACLE == dao.getDatabaseType()) {
			sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ? , BLBM = ?, "
				+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN YCLR||','||CLR ELSE CLR END) WHERE BZDYBH = ? ";
		    } else if (DatabaseType.MYSQL == dao.getDatabaseType()) {
			sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ? , BLBM = ?, "
				+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN CONCAT(YCLR,',',CLR) ELSE CLR END) WHERE BZDYBH = ? ";
		    } else {
			sql = " UPDATE T_WORKFLOW_DQBZ SET CLR = ? , BLBM = ?, "
				+ "YCLR = (CASE WHEN YCLR IS NOT NULL THEN YCLR+','+CLR ELSE CLR END) WHERE BZDYBH = ? ";
		        
		    }
			QueryHelper query  = new QueryHelper(sql);
			IUser  user= JDBCUsersCache.getInstance().getUser(processer);
			query.addParameter(Types.VARCHAR, processer);
			query.addParameter(Types.VARCHAR, user == null ? "" : user.getDepartment());
			query.addParameter(Types.VARCHAR, stepDefinitionId);
			dao.executeSQL(connection,query);
	}

	/**
	 * Upserts a start record keyed by task and flow type. An existing record keeps its XH; a new
	 * one gets a fresh XH and ZT "0". When workflowId is given, the record gets the instance id
	 * and ZT "1", plus a start time if none is stored yet. Whether FormBeanDAO.save inserts or
	 * updates is decided inside FormBeanDAO.
	 */
	@Override
	public void saveStartRecord(Connection connection, String taskId, String taskName, String userId, String workflowDefId, String workflowId) {
		QueryHelper query = new QueryHelper("SELECT XH,FQSJ FROM T_WORKFLOW_GZLCFQJL WHERE RWBH = ? AND LCLXBH = ?");
		query.addParameter(Types.VARCHAR, taskId);
		query.addParameter(Types.VARCHAR, workflowDefId);
		DynaBean bean = dao.getSingleRow(connection, query);
		Map<String, Object> map = new HashMap<String, Object>();
		// For an existing record with no workflowId, ZT is not put into the map.
		if(bean != null) {
			map.put("XH", BeanUtils.getString(bean, "XH"));
		} else {
			map.put("XH", UniqueIDGenerator.getInstance().generate());
			map.put("ZT", "0");
		}
		map.put("RWBH", taskId);
		map.put("RWMC", taskName);
		map.put("LCLXBH", workflowDefId);
		if(!StringUtils.isEmpty(userId)) {
			IUser user = JDBCUsersCache.getInstance().getUser(userId);
			map.put("YHID", userId);
			if(user != null) {
				map.put("YHMC", user.getUserName());
				map.put("BMBH",user.getDepartment());
			}
		}
		if(!StringUtils.isEmpty(workflowId)) {
			map.put("LCSLBH", workflowId);
			// A record started earlier keeps its first FQSJ; for example, a second start for the
			// same task does not move the start time.
			if(bean == null || bean.get("FQSJ") == null) {
				map.put("FQSJ", new Date());
			} 
			map.put("ZT", "1");
		}
		// The map keys are the column names of T_WORKFLOW_GZLCFQJL.
		new FormBeanDAO(WorkflowFactory.getDataSource()).save(connection, "T_WORKFLOW_GZLCFQJL", map);
	}

	/**
	 * Saves a start record from the object's fields as given, generating an XH only when the id is
	 * empty.
	 */
	@Override
	public void saveStartRecord(Connection connection, WorkflowStartRecord startRecord) {
		Map<String, Object> map = new HashMap<String, Object>();
		if(StringUtils.isEmpty(startRecord.getId())) {
			map.put("XH", UniqueIDGenerator.getInstance().generate());
		} else {
			map.put("XH", startRecord.getId());
		}
		if(!StringUtils.isEmpty(startRecord.getUserId())) {
			IUser user = JDBCUsersCache.getInstance().getUser(startRecord.getUserId());
			map.put("YHID", startRecord.getUserId());
			if(user != null) {
				map.put("YHMC", user.getUserName());
				map.put("BMBH",user.getDepartment());
			}
		}
		map.put("RWBH", startRecord.getTaskId());
		map.put("RWMC", startRecord.getTaskName());
		map.put("LCLXBH", startRecord.getWorkflowDefId());
		map.put("LCSLBH", startRecord.getWorkflowId());
		// FQSJ is taken as given and may be null, unlike the other overload, which sets it to now.
		map.put("FQSJ", startRecord.getStartTime());
		map.put("ZT", startRecord.isStarted() ? "1" : "0");
		new FormBeanDAO(WorkflowFactory.getDataSource()).save(connection, "T_WORKFLOW_GZLCFQJL", map);
	}

	/**
	 * Sets the must-upload flag of the instance's attachment with file name fileName. A non-null
	 * connection counts as supplied; otherwise the method uses its own connection and transaction.
	 * Zero matching rows is not an error.
	 */
	@Override
	public void updateWorkflowAttachmentMustUpload(Connection connection, String workflowId, String fileName, boolean isMustUpload) {
	    boolean hasConnection = connection != null;
	    try{
		if(!hasConnection) {
		    connection = dao.getConnection();
		    connection.setAutoCommit(false);
		}
		
		QueryHelper query = new QueryHelper("UPDATE T_WORKFLOW_BZFJ SET SFBXSC = ? WHERE LCSLBH = ? AND FJM = ?");
		query.addParameter(Types.VARCHAR, isMustUpload ? "1" : "0");
		query.addParameter(Types.VARCHAR, workflowId);
		query.addParameter(Types.VARCHAR, fileName);
		int i = dao.executeSQL(connection, query);
		// More than one matching attachment rolls the connection back, even a caller's, and
		// throws. The catch below then rewraps that exception.
		if(i > 1) {
		    JdbcDAO.rollback(connection);
		    throw new PlatformException(StringUtils.joint("根据流程实例编号[",workflowId,"],文件名[",fileName,"]查找到",i+"","条记录，修改流程附件必须上传状态失败！"));
		}
	    	if(!hasConnection){
		    connection.commit();
		}
	    } catch(Exception e) {
		if(!hasConnection) {
		    JdbcDAO.rollback(connection);
		}
		// Every failure surfaces as a PlatformException naming the instance and file, with the
		// cause's message appended.
		throw new PlatformException(StringUtils.joint("根据流程实例编号[",workflowId,"],文件名[",fileName,"]修改流程附件必须上传状态失败！"+e.getMessage()), e);
	    } finally {
		if (!hasConnection) {
		    CloseUtils.closeConnections(connection);
		}
	    }
	}

	/**
	 * Returns the ids of the instance's steps in T_WORKFLOW_DQBZ.
	 */
	@Override
	public List<String> queryCurrentStepIds(Connection connection, String workflowId) {
		QueryHelper query = new QueryHelper("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ?");
		query.addParameter(Types.VARCHAR, workflowId);
		List<DynaBean> list = dao.getListValue(connection, query);
		if(list != null && list.size() > 0) {
			List<String> steps = new ArrayList<String>();
			for (DynaBean bean : list) {
				steps.add(BeanUtils.getString(bean, "BZBH"));
			}
			return steps;
		} else {
			// No current steps gives null, not an empty list, so callers must check for null.
			return null;
		}
	}
}
