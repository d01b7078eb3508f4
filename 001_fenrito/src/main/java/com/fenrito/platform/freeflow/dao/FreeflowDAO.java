/*
 * Reads free-flow definitions, and reads and writes free-flow instance, step, parameter and sign
 * records over JDBC. Definition reads load a named SQL text from DBHelper's config, fill its
 * #WHERESTRING# placeholder with bound filters, and convert the rows to domain beans, running on a
 * null connection. Writes take the caller's Connection, so several statements can run on one
 * connection. A step row is inserted into T_WORKFLOW_DQBZ by saveStep, updated by
 * finishCurrentStep, copied to T_WORKFLOW_LSBZ by moveCurrentStep and removed by
 * deleteCurrentStep, in that order. deleteFreeflow copies an instance and its steps into backup
 * tables before clearing the related tables.
 */
package com.fenrito.platform.freeflow.dao;

import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.domain.FreeflowActionDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowAttachmentDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowOpinionTypeDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowParameterDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowProcessorDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.domain.FreeflowSignatureDefinition;
import com.fenrito.platform.freeflow.engine.Freeflow;
import com.fenrito.platform.freeflow.engine.FreeflowStep;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;
import com.fenrito.platform.mvc.ConfigSql;
import com.fenrito.platform.mvc.DBHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * Holds no state beyond the shared JdbcDAO. The current user and org ids come from ActionHelper at
 * call time, so saveStep, setParameter and the time-limit updates depend on the calling context.
 */
public class FreeflowDAO{
	/**
	 * Built once per instance on the workflow data source. Every method runs through it except
	 * writeBussinessId, queryBusinessBean and saveSingRecord, which create their own DAO.
	 */
	JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());

	/**
	 * 查找角色与用户对应
	 * @return
	 */
	public List<FreeflowRole> queryRoles(String roleId){
		// An empty or null roleId adds no filter. The placeholder then becomes an empty string,
		// and every row of the queryFreeflowRoles SQL is returned.
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryFreeflowRoles");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotEmpty(roleId))
			builder.append(DBHelper.bindWhere(query, "BH", roleId,  Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		// Each role row costs one more query. queryUsersInGroup fetches the members for the row's
		// BH, and getYhmfreeflow joins their YHID values into one comma-separated string. That
		// string is set back on the bean as YHID before conversion, so FreeflowRole can pick it
		// up.
		List<DynaBean> rolebeans = dao.getListValue(null, query);
		// A null or empty result skips the member lookup and goes straight to BeanUtils.convert.
		if (null != rolebeans && !rolebeans.isEmpty()){
			for (DynaBean bean : rolebeans){
				Map<String, String> yhfreeflow = getYhmfreeflow(queryUsersInGroup(BeanUtils.getString(bean, "BH"), null));
				bean.set("YHID", yhfreeflow.get("YHID"));
			}
		}
		return BeanUtils.convert(rolebeans, FreeflowRole.class);
	}

	/**
	 * Returns a one-entry map whose YHID value is the list's YHID values joined by commas. For
	 * example, users U1 and U2 build "U1,U2,", and the trailing comma is then dropped to leave
	 * "U1,U2". An empty list leaves the buffer empty, so the value is an empty string, not null.
	 * The list is iterated directly, so it must not be null.
	 */
	private Map<String, String> getYhmfreeflow(List<DynaBean> yhbeans) {
		StringBuffer yhidBuffer = new StringBuffer();
		Map<String, String> yhfreeflow = new HashMap<String, String>();
		for(DynaBean dynaBean: yhbeans) {
			yhidBuffer.append(BeanUtils.getString(dynaBean, "YHID"))
					.append(",");
		}
		yhfreeflow.put("YHID", yhidBuffer.length() > 0 ? yhidBuffer.deleteCharAt(yhidBuffer.length() - 1).toString() : "");
		return yhfreeflow;
	}

	/**
	 * Unlike the optional filters elsewhere, the JS.BH filter is always bound, even for an empty
	 * yhzid. conn may be null, as both callers in this class pass it.
	 */
	public List<DynaBean> queryUsersInGroup(String yhzid, Connection conn){
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryUsersInRole");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		builder.append(DBHelper.bindWhere(query, "JS.BH", yhzid,  Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		return dao.getListValue(conn, query);
	}

	/**
	 * 查找自由流程定义
	 * @param freeflowDefId
	 * @return
	 */
	public List<FreeflowDefinition> queryFreeflowDefs(String freeflowDefId){
		// Follows the queryRoles pattern without the member lookup: an empty id returns every
		// definition from the queryFreeflows SQL.
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryFreeflows");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotEmpty(freeflowDefId))
			builder.append(DBHelper.bindWhere(query, "LCBH", freeflowDefId,  Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		List<DynaBean> freeflowDefbeans = dao.getListValue(null, query);
		return BeanUtils.convert(freeflowDefbeans, FreeflowDefinition.class);
	}
	/**
	 * 起草人定义
	 * @param freeflowDefId
	 * @return
	 */
	public List<DynaBean> queryStarterDefs(String freeflowDefId){
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryLcQdrInfo");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		// The filter column is qualified as LCDY.LCBH, so it has to match an alias in the
		// queryLcQdrInfo SQL. An empty id leaves the rows unfiltered.
		if (StringUtils.isNotEmpty(freeflowDefId))
			builder.append(DBHelper.bindWhere(query, "LCDY.LCBH", freeflowDefId,  Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		// The rows stay DynaBeans. As in queryRoles, each one is given a YHID string of the
		// members found for its BH.
		List<DynaBean> rolebeans = dao.getListValue(null, query);
		if (null != rolebeans && !rolebeans.isEmpty()){
			for (DynaBean bean : rolebeans){
				Map<String, String> yhfreeflow = getYhmfreeflow(queryUsersInGroup(BeanUtils.getString(bean, "BH"), null));
				bean.set("YHID", yhfreeflow.get("YHID"));
			}
		}
		return rolebeans;
	}
	/**
	 * 查找自由流程处理人定义
	 * @param freeflowDefId
	 * @return
	 */
	public List<FreeflowProcessorDefinition> queryProcessorDefs(String freeflowDefId){
		// Returns the processor definitions of one definition, or of all definitions when the id
		// is empty. The rows are converted to FreeflowProcessorDefinition by BeanUtils.
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryLcclrInfo");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotEmpty(freeflowDefId))
			builder.append(DBHelper.bindWhere(query, "LCBH", freeflowDefId,  Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		List<DynaBean> freeflowProcessbeans = dao.getListValue(null, query);
		return BeanUtils.convert(freeflowProcessbeans, FreeflowProcessorDefinition.class);
	}

	/**
	 *
	 * 方法功能说明：根据流程定义编号查询相应的流程动作
	 * @param freeflowDefId
	 * @return
	 */
	public List<FreeflowActionDefinition> queryActionDefs(String freeflowDefId){
		// Same filter rule on LCBH. The rows of the queryLcdzInfo SQL become
		// FreeflowActionDefinition beans.
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryLcdzInfo");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotEmpty(freeflowDefId))
			builder.append(DBHelper.bindWhere(query, "LCBH", freeflowDefId,  Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		List<DynaBean> freeflowActonbeans = dao.getListValue(null, query);
		return BeanUtils.convert(freeflowActonbeans, FreeflowActionDefinition.class);
	}

	/**
	 *
	 * 方法功能说明：查询自由流程的附件定义信息
	 * @param freeflowDefId
	 * @return
	 */
	public List<FreeflowAttachmentDefinition> queryAttachmentDefs(String freeflowDefId){
		// Same filter rule on LCBH. The rows of the queryLcfjInfo SQL become
		// FreeflowAttachmentDefinition beans.
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryLcfjInfo");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotEmpty(freeflowDefId))
			builder.append(DBHelper.bindWhere(query, "LCBH", freeflowDefId,  Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		List<DynaBean> freeflowAttachbeans = dao.getListValue(null, query);
		return BeanUtils.convert(freeflowAttachbeans, FreeflowAttachmentDefinition.class);
	}
	/**
	 *
	 * 方法功能说明：根据流程定义编号查询相应的环节参数信息
	 * @param freeflowDefId
	 * @return
	 */
	public List<FreeflowParameterDefinition> queryParameterDefs(String freeflowDefId){
		// Same filter rule on LCBH. The rows of the queryLcBlInfo SQL become
		// FreeflowParameterDefinition beans.
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryLcBlInfo");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotEmpty(freeflowDefId))
			builder.append(DBHelper.bindWhere(query, "LCBH", freeflowDefId,  Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		List<DynaBean> freeflowParmbeans = dao.getListValue(null, query);
		return BeanUtils.convert(freeflowParmbeans, FreeflowParameterDefinition.class);
	}
	
	/**
	 *
	 * 方法功能说明：查找业务字段对应关系
	 * @param freeflowDefId
	 * @return
	 */
	public List<DynaBean> queryFieldRelation(String freeflowDefId){
		// Filters on the qualified LCDY.LCBH column and returns raw DynaBeans without conversion.
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryLcYwzddyInfo");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotEmpty(freeflowDefId))
			builder.append(DBHelper.bindWhere(query, "LCDY.LCBH", freeflowDefId,  Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		return dao.getListValue(null, query);
	}
	
	/**
	 * Builds "UPDATE <table> SET <workflow column> = ? WHERE <business column> = ?" from the
	 * IBusiness names. The table and column names are concatenated into the text, and only the two
	 * ids are bound. For example, table T with columns W and B writes the workflow id into W of
	 * each row whose B equals the business id.
	 */
	public void writeBussinessId(Connection connection, IBusiness business) {
		String sql = StringUtils.joint("UPDATE ", business.getTableName(), " SET ",
				business.getWorkflowColumn(), " = ? WHERE ", business.getBusinessColumn(), " = ?");
		QueryHelper query = new QueryHelper(sql);
		JdbcDAO dao = new JdbcDAO();
		query.addParameter(Types.VARCHAR, business.getWorkflowId());
		query.addParameter(Types.VARCHAR, business.getBusinessId());
		// Runs on the caller's connection through a JdbcDAO created here rather than the shared
		// field.
		dao.executeSQL(connection, query);
	}

	/**
	 *
	 * 方法功能说明：插入一条工作流程数据
	 * @param connection
	 * @param freeflow
	 */
	public int saveFreeflow(Connection connection, IFreeflow freeflow){
		// The 33 columns match 33 placeholders, bound by position in the column-list order. Adding
		// a column means adding a placeholder and a parameter at the same position.
		QueryHelper query = new QueryHelper(new StringBuilder(100).
				append(" INSERT INTO T_WORKFLOW_GZLCSL(").
				append(" BH,LCLXBH,YWXTBH,SLR,KSSJ,").
				append(" ZT,RWQX,BZ,B_RWMS,B_YWBM,").
				append(" B_DWMC,B_DWDZ,B_DWBH,B_DWYB,B_XZQH,").
				append(" B_JDB,B_FRDB,B_FRDH,B_FRSJ,B_FRYX,").
				append(" B_LXR,B_LXRDH,B_LXRSJ,B_LXRYX,ORGID,").
				append(" CJR,CJSJ,XGR,XGSJ,YWZT,CJBM,WORKDAY,SFZYLC)").
				append("VALUES(").append(" ?,?,?,?,?,").
				append(" ?,?,?,?,?,").append(" ?,?,?,?,?,").
				append(" ?,?,?,?,?,").append(" ?,?,?,?,?,").
				append(" ?,?,?,?,?,?,?,?)")
				.toString());
		// Every B_ column below is read from this object, so it must not be null. An empty org id
		// falls back to ActionHelper.getShareOrgId(). The starter and start date are reused for
		// the creator and modifier columns. SFZYLC is always written as "1", the value
		// isFreeflowStep and isFreeflowInstance test for.
		IBusiness business = freeflow.getBusiness();
		//BH
		query.addParameter("1", Types.VARCHAR, freeflow.getFreeflowId());
		//LCLXBH
		query.addParameter("2", Types.VARCHAR, freeflow.getFreeflowDefId());
		//YWXTBH
		query.addParameter("3", Types.VARCHAR, freeflow.getBusinessId());
		//SLR
		query.addParameter("4", Types.VARCHAR, freeflow.getStarter());
		//KSSJ
		query.addParameter("5", Types.DATE, freeflow.getStartDate());
		//ZT
		query.addParameter("6", Types.VARCHAR, freeflow.getState());
		//RWQX
		query.addParameter("7", Types.DATE, freeflow.getTimeLimit());
		//BZ
		query.addParameter("8", Types.VARCHAR, null);
		//B_RWMS
		query.addParameter("9", Types.VARCHAR, business.getRwms());
		//B_YWBM
		query.addParameter("10", Types.VARCHAR, business.getYwbm());
		//B_DWMC
		query.addParameter("11", Types.VARCHAR, business.getDwmc());
		//B_DWDZ
		query.addParameter("12", Types.VARCHAR, business.getDwdz());
		//B_DWBH
		query.addParameter("13", Types.VARCHAR, business.getDwbh());
		//B_DWYB
		query.addParameter("14", Types.VARCHAR, business.getYzbm());
		//B_XZQH
		query.addParameter("15", Types.VARCHAR, business.getXzqh());
		//B_JDB
		query.addParameter("16", Types.VARCHAR, business.getJdb());
		//B_FRDB
		query.addParameter("17", Types.VARCHAR, business.getFrdb());
		//B_FRDH
		query.addParameter("18", Types.VARCHAR, business.getFrdh());
		//B_FRSJ
		query.addParameter("19", Types.VARCHAR, business.getFrsj());
		//B_FRYX
		query.addParameter("20", Types.VARCHAR, business.getFryx());
		//B_LXR
		query.addParameter("21", Types.VARCHAR, business.getLxr());
		//B_LXRDH
		query.addParameter("22", Types.VARCHAR, business.getLxrdh());
		//B_LXRSJ
		query.addParameter("23", Types.VARCHAR, business.getLxrsj());
		//B_LXRYX
		query.addParameter("24", Types.VARCHAR, business.getLxryx());
		//ORGID
		query.addParameter("25", Types.VARCHAR, StringUtils.isEmpty(freeflow.getOrgId()) ? 
				ActionHelper.getShareOrgId() : freeflow.getOrgId());
		//CJR
		query.addParameter("26", Types.VARCHAR, freeflow.getStarter());
		//CJSJ
		query.addParameter("27", Types.DATE, freeflow.getStartDate());
		//XGR
		query.addParameter("28", Types.VARCHAR, freeflow.getStarter());
		//XGSJ
		query.addParameter("29", Types.DATE, freeflow.getStartDate());
		//YWZT
		query.addParameter("30", Types.VARCHAR, freeflow.getFreeflowState().toString());
		//CJBM
		query.addParameter("31", Types.VARCHAR, freeflow.getDepartment());
		//WORKDAY
		query.addParameter("32", Types.INTEGER, freeflow.getWorkDay());
		//SFZYLC
		query.addParameter("33", Types.VARCHAR, "1");
		// Returns the count reported by executeSQL for the single insert.
		return dao.executeSQL(connection, query);
	}
	/**
	 * 保存流程步骤
	 * @param connection
	 * @param step
	 */
	public int saveStep(Connection connection, IFreeflowStep step){
		// There are 21 columns and 21 placeholders, bound by position below. BZDYBH, QZJG, CLRYJ,
		// BZ, FZBH and SFZBH are inserted as null.
		StringBuilder buffer = new StringBuilder(200).append(" INSERT INTO T_WORKFLOW_DQBZ").
		append("        (BZBH,LCSLBH,BZDYBH,CLR,SFZB,").
		append("        KSSJ,JSSJ,DQZT,QX,QZJG,").
		append("        CLRYJ,BZ,CJR,CJSJ,XGR,XGSJ,FZBH,SFZBH,WORKDAY,BLBM,BZSCFS)").
		append(" VALUES(?,?,?,?,?,").append("        ?,?,?,?,?,").
		append("        ?,?,?,?,?,?,?,?,?,?,?)");
		QueryHelper query = new QueryHelper(buffer.toString());
		query.addParameter(Types.VARCHAR, step.getStepId());
		query.addParameter(Types.VARCHAR, step.getFreeflowId());
		query.addParameter(Types.VARCHAR, null);
		query.addParameter(Types.VARCHAR, step.getProcessor());
		query.addParameter(Types.VARCHAR, step.getProcessType().toString());
		query.addParameter(Types.DATE, step.getBegin());
		query.addParameter(Types.DATE, step.getEnd());
		query.addParameter(Types.VARCHAR, step.getState().toString());
		query.addParameter(Types.DATE, step.getTimeLimit());
		query.addParameter(Types.VARCHAR, null);
		query.addParameter(Types.VARCHAR, null);
		query.addParameter(Types.VARCHAR, null);
		// The creator and modifier are the current shared user with one shared timestamp, not the
		// step's processor.
		String userId = ActionHelper.getShareId();
		Date date = new Date();
		query.addParameter(Types.VARCHAR, userId);
		query.addParameter(Types.DATE, date);
		query.addParameter(Types.VARCHAR, userId);
		query.addParameter(Types.DATE, date);
		query.addParameter(Types.VARCHAR, null);
		query.addParameter(Types.VARCHAR, null);
		query.addParameter(Types.INTEGER, step.getWorkDay());
		// When the step has no department, it is read from the cached user record of the processor
		// and written back onto the step object, so the caller also sees it after the call. An
		// unknown processor leaves the department unchanged.
		if (StringUtils.isEmpty(step.getProcessDepartment())) {
			IUser user = JDBCUsersCache.getInstance().getUser(step.getProcessor());
			if (user != null) {
				step.setProcessDepartment(user.getDepartment());
			}
		}
		query.addParameter(Types.VARCHAR, step.getProcessDepartment());
		query.addParameter(Types.VARCHAR, step.getGenerateType());
		return dao.executeSQL(connection, query);
	}
	/**
	 * 查询工作流程
	 * @param connection
	 * @param freeflowId
	 * @return
	 */
	public IFreeflow queryFreeflow(Connection connection, String freeflowId){
		QueryHelper helper = new QueryHelper("SELECT * FROM T_WORKFLOW_GZLCSL WHERE BH = ?");
		helper.addParameter(Types.VARCHAR, freeflowId);
		DynaBean bean = dao.getSingleRow(connection, helper);
		if (bean != null){
			String freeflowDefId = BeanUtils.getString(bean, "LCLXBH");
			// The row's LCLXBH picks the definition the factory builds from. The cast relies on
			// the factory returning a Freeflow, and fromDynaBean then copies the row's columns
			// into it.
			Freeflow freeflow = (Freeflow) FreeflowFactory.createFreeflow(freeflowDefId);
			freeflow.fromDynaBean(bean);
			return freeflow;
		}else{
			// An id with no instance row gives null rather than an empty object.
			return null;
		}
	}
	/**
	 * 查询工作流程流程步骤
	 * @param connection
	 * @param freeflowId
	 * @return
	 */
	public List<IFreeflowStep> queryFreeflowSteps(Connection connection, String freeflowId){
		// Ascending KSSJ returns the steps in start order. A null or empty result gives an empty
		// list, never null.
		QueryHelper helper = new QueryHelper("SELECT * FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? ORDER BY KSSJ ASC");
		helper.addParameter(Types.VARCHAR, freeflowId);
		List<DynaBean> beans = dao.getListValue(connection, helper);
		List<IFreeflowStep> steps = new ArrayList<IFreeflowStep>();
		if (!BeanUtils.emptyCollection(beans)){
			for(DynaBean bean : beans){
				steps.add(BeanUtils.convert(bean, FreeflowStep.class));
			}
		}
		return steps;
	}
	/**
	 * 结束当前步骤
	 * @param connection
	 * @param step
	 * @return
	 */
	public int finishCurrentStep(Connection connection, IFreeflowStep step){
		// Updates only the step row in T_WORKFLOW_DQBZ keyed by BZBH. The step's description goes
		// to CLRYJ, its signature to QZJG and its remark to BZ.
		StringBuilder buffer = new StringBuilder(200).
		append(" UPDATE T_WORKFLOW_DQBZ SET XGR = ?, XGSJ = ?,").
		append(" DQZT = ?,JSSJ = ?, CLRYJ = ?, QZJG = ?, BZ = ? ").
		append(" WHERE BZBH = ?");
		QueryHelper helper = new QueryHelper(buffer.toString());
		helper.addParameter(Types.VARCHAR, step.getXgr());
		helper.addParameter(Types.DATE, step.getXgsj());
		helper.addParameter(Types.VARCHAR, step.getState().toString());
		// A step with no end time is closed at the current time.
		helper.addParameter(Types.DATE, step.getEnd() == null ? new Date() : step.getEnd());
		helper.addParameter(Types.VARCHAR, step.getDescription());
		helper.addParameter(Types.VARCHAR, step.getSignature());
		helper.addParameter(Types.VARCHAR, step.getRemark());
		helper.addParameter(Types.VARCHAR, step.getStepId());
		return dao.executeSQL(connection, helper);
	}
	/**
	 * 转移到历史
	 * @param connection
	 * @param step
	 * @return
	 */
	public int moveCurrentStep(Connection connection, IFreeflowStep step){
		// Copies the step's current row into T_WORKFLOW_LSBZ without removing it. It must run
		// after finishCurrentStep, or the history row misses the final state. It must run before
		// deleteCurrentStep, or nothing is copied.
		StringBuilder buffer = new StringBuilder(300).
		append(" INSERT INTO T_WORKFLOW_LSBZ(BZBH,LCSLBH,BZDYBH,CLR,").
		append("        SFZB,KSSJ,JSSJ,DQZT,FZBH,SFZBH,CBXXBH,CSXXBH,DBXXBH,DBXXBH2,DBXXBH3,").
		append("        QX,QZJG,CLRYJ,BZ,").
		append("        CJR,CJSJ,XGR,XGSJ,BBH,BLBM,HQBZFZ,SCYDSJ,HBBZFZ,YCLR,BZSCFS) ").
		append(" SELECT BZBH,LCSLBH,BZDYBH,CLR,SFZB,KSSJ,JSSJ,DQZT,FZBH,SFZBH,CBXXBH,CSXXBH,DBXXBH,DBXXBH2,DBXXBH3,").
		append("        QX,QZJG,CLRYJ,BZ,").
		append("        CJR,CJSJ,XGR,XGSJ,BBH,BLBM,HQBZFZ,SCYDSJ,HBBZFZ,YCLR,BZSCFS ").
		append(" FROM T_WORKFLOW_DQBZ").append(" WHERE BZBH = ?");
		QueryHelper helper = new QueryHelper(buffer.toString());
		helper.addParameter("1", Types.VARCHAR, step.getStepId());
		return dao.executeSQL(connection, helper);
	}
	/**
	 * 删除当前步骤
	 * @param connection
	 * @param step
	 * @return
	 */
	public int deleteCurrentStep(Connection connection, IFreeflowStep step){
		// Removes only the current-step row. Call moveCurrentStep first if a history row is
		// needed.
		QueryHelper helper = new QueryHelper(" DELETE FROM T_WORKFLOW_DQBZ WHERE BZBH = ? ");
		helper.addParameter("1", Types.VARCHAR, step.getStepId());
		return dao.executeSQL(connection, helper);
	}
	/**
	 * 查询正在进行的步骤
	 * @param connection
	 * @param freeflowId
	 * @param processor
	 * @return
	 */
	public IFreeflowStep queryUnderwayStep(Connection connection, String freeflowId, String processor){
		 // Adds a literal SFDQBZ of '1' so the converted step is marked as current. The match is
		 // by instance and processor in T_WORKFLOW_DQBZ only, so steps already deleted from that
		 // table are not found.
		 QueryHelper helper = new QueryHelper("SELECT BZ.*, '1' AS SFDQBZ FROM T_WORKFLOW_DQBZ BZ WHERE BZ.LCSLBH = ? AND BZ.CLR = ?");
		 helper.addParameter(Types.VARCHAR, freeflowId);
		 helper.addParameter(Types.VARCHAR, processor);
		 DynaBean bean = dao.getSingleRow(connection, helper);
		 if (bean != null){
			 return BeanUtils.convert(bean, FreeflowStep.class);
		 }
		 // No open step for this processor gives null.
		 return null;
	}
	/**
	 * 查询当前步骤对应的流程ID
	 * @param connection
	 * @param stepId
	 * @return
	 */
	public	String queryFreeflowId(Connection connection, String stepId){
		// Looks the step up in V_WORKFLOW_BZXX and returns its LCSLBH, or null when the step id is
		// unknown.
		QueryHelper query = new QueryHelper("SELECT LCSLBH FROM V_WORKFLOW_BZXX WHERE BZBH = ?");
		query.addParameter("1", Types.VARCHAR, stepId);
		DynaBean bean = dao.getSingleRow(connection, query);
		if (bean != null){
			return BeanUtils.getString(bean, "LCSLBH");
		}
		return null;
	}
	/**
	 * 完成工作流程
	 * @param connection
	 * @param freeflow
	 */
	public void finishWorkflow(Connection connection, IFreeflow freeflow){
		// Writes the finisher and finish date both to BJR/BJSJ and to the modifier columns
		// XGR/XGSJ. The execution count is not returned.
		QueryHelper helper = new QueryHelper("UPDATE T_WORKFLOW_GZLCSL SET BJR = ?,BJSJ = ?,ZT=?,YWZT=?,XGR=?,XGSJ=? WHERE BH = ?");
		helper.addParameter(Types.VARCHAR, freeflow.getFinisher());
		helper.addParameter(Types.DATE, freeflow.getFinishDate());
		helper.addParameter(Types.VARCHAR, freeflow.getState());
		helper.addParameter(Types.VARCHAR, freeflow.getFreeflowState().toString());
		helper.addParameter(Types.VARCHAR, freeflow.getFinisher());
		helper.addParameter(Types.DATE, freeflow.getFinishDate());
		helper.addParameter(Types.VARCHAR, freeflow.getFreeflowId());
		dao.executeSQL(connection, helper);
	}
	/**
	 * @deprecated
	 * @param connection
	 * @param freeflowId
	 * @param processor
	 * @return
	 */
	@Deprecated
	public List<String> queryFinishedActions(Connection connection, String freeflowId, String processor){
		// Collects the DZGXBH of each matching row; no rows give an empty list.
		QueryHelper helper = new QueryHelper("SELECT DZGXBH FROM T_WORKFLOW_DZWCQK WHERE BZBH = ? AND BLR = ?");
		helper.addParameter(Types.VARCHAR, freeflowId);
		helper.addParameter(Types.VARCHAR, processor);
		List<DynaBean> beans = dao.getListValue(connection, helper);
		List<String> results = new ArrayList<String>();
		if(!BeanUtils.emptyCollection(beans)){
			for(DynaBean bean : beans){
				results.add(BeanUtils.getString(bean, "DZGXBH"));
			}
		}
		return results;
	}
	/**
	 * 更新流程的时限
	 * @param connection
	 * @param freeflowId
	 * @param timeLimit
	 */
	public void updateFreeflowTimeLimit(Connection connection, String freeflowId, Date timeLimit){
		// The modifier columns take the current time and the shared user id, not values supplied
		// by the caller.
		QueryHelper helper = new QueryHelper("UPDATE T_WORKFLOW_GZLCSL SET RWQX = ?,XGSJ=?,XGR=? WHERE BH = ? ");
		helper.addParameter(Types.DATE, timeLimit);
		helper.addParameter(Types.DATE, new Date());
		helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		helper.addParameter(Types.VARCHAR, freeflowId);
		dao.executeSQL(connection, helper);
	}
	
	public void updateFreeflowStepTimeLimit(Connection connection, String freeflowStepId, Date timeLimit){
		// The step-level counterpart of updateFreeflowTimeLimit: it sets QX on the T_WORKFLOW_DQBZ
		// row keyed by BZBH, with the same modifier handling.
		QueryHelper helper = new QueryHelper("UPDATE T_WORKFLOW_DQBZ SET QX=?, XGSJ=?, XGR=? WHERE BZBH = ? ");
		helper.addParameter(Types.DATE, timeLimit);
		helper.addParameter(Types.DATE, new Date());
		helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		helper.addParameter(Types.VARCHAR, freeflowStepId);
		dao.executeSQL(connection, helper);
	}
	/**
	 * 查询当前步骤是否为自由流程步骤
	 * @param connection
	 * @param stepId
	 * @return
	 */
	public boolean isFreeflowStep(Connection connection, String stepId){
		// Joins the step, through V_WORKFLOW_BZXX, to its instance row and tests SFZYLC. Only the
		// value "1" counts, and an unknown step gives false.
		QueryHelper helper = new QueryHelper("SELECT SFZYLC FROM T_WORKFLOW_GZLCSL LC JOIN V_WORKFLOW_BZXX BZXX ON LC.BH = BZXX.LCSLBH WHERE BZXX.BZBH = ?");
		helper.addParameter(Types.VARCHAR, stepId);
		DynaBean bean = dao.getSingleRow(connection, helper);
		if (bean != null){
			return "1".equals(BeanUtils.getString(bean, "SFZYLC"));
		}else{
			return false;
		}
	}
	/**
	 * 查询流程实例是否为自由流实例（实例保存时 SFZYLC 写为 "1"）
	 * @param connection
	 * @param freeflowId
	 * @return
	 */
	public boolean isFreeflowInstance(Connection connection, String freeflowId){
		QueryHelper helper = new QueryHelper("SELECT SFZYLC FROM T_WORKFLOW_GZLCSL WHERE BH = ?");
		helper.addParameter(Types.VARCHAR, freeflowId);
		DynaBean bean = dao.getSingleRow(connection, helper);
		// A missing instance row gives false, the same as any SFZYLC value other than "1".
		return bean != null && "1".equals(BeanUtils.getString(bean, "SFZYLC"));
	}
	/**
	 * 查询流程定义是否为自由流程
	 * @param connection
	 * @param freeflowDefId
	 * @return
	 */
	public boolean isFreeflow(Connection connection,  String freeflowDefId){
		// Only checks that a row with this LCBH exists in T_WORKFLOW_ZYLC_LCDY; no column value is
		// inspected.
		QueryHelper helper = new QueryHelper("SELECT LCBH FROM T_WORKFLOW_ZYLC_LCDY WHERE LCBH = ?");
		helper.addParameter(Types.VARCHAR, freeflowDefId);
		DynaBean bean = dao.getSingleRow(connection, helper);
		if (bean != null){
			return true;
		}else{
			return false;
		}
	}

	public List<DynaBean> queryUnderwayFreeflow(Connection connection, String freeflowDefId) {
		// Defaults the user to the current shared user id.
		return queryUnderwayFreeflow(connection, freeflowDefId, ActionHelper.getShareId());
	}

	/**
	 * 查询某用户在某自由流定义下的在途任务
	 */
	public List<DynaBean> queryUnderwayFreeflow(Connection connection, String freeflowDefId, String userId) {
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryUnderwayFreeflow");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		// Both filters are bound unconditionally, one on the definition id and one on the task's
		// BZCLR user.
		builder.append(DBHelper.bindWhere(query, "TASK.LCLXBH", freeflowDefId,  Types.VARCHAR, LogicSymbol.Equals));
		builder.append(DBHelper.bindWhere(query, "TASK.BZCLR", userId, Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		return dao.getListValue(connection, query);
	}
	
	public DynaBean queryBusinessBean(Connection connection, String tableName, String businessColumn, String businessId){
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, String> map = new HashMap<String, String>();
		// The column name is upper-cased as the map key before FormBeanDAO selects from tableName.
		// The business id value is passed as given.
		map.put(businessColumn.toUpperCase(), businessId);
		return dao.select(connection, tableName, map);
	}
	
	/**
	 * 更新业务信息
	 * @param connection
	 * @param freeflow
	 * @return
	 */
	public boolean updateBusinessInfo(Connection connection, IFreeflow freeflow){
		StringBuilder buffer = new StringBuilder(300).
		append(" UPDATE T_WORKFLOW_GZLCSL SET B_DWMC = ?,B_DWDZ = ?,B_DWBH = ?,B_DWYB = ?,B_XZQH = ?,").
		append(" B_JDB = ?,B_FRDB = ?,B_FRDH = ?,B_FRSJ = ?,B_FRYX = ?,B_LXR = ?,B_LXRDH = ?,B_LXRSJ = ?,").
		append(" B_LXRYX = ?, B_RWMS = ? WHERE BH = ?");
		QueryHelper helper = new QueryHelper(buffer.toString());
		// Matches the instance row by business.getWorkflowId(), whereas saveFreeflow sets BH from
		// freeflow.getFreeflowId(). B_DWYB takes getYzbm here, as it does in saveFreeflow.
		IBusiness business = freeflow.getBusiness();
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
		helper.addParameter("15", Types.VARCHAR, business.getRwms()); // 任务描述
		
		helper.addParameter("16", Types.VARCHAR, business.getWorkflowId());
		int cnt = dao.executeSQL(connection, helper);
		// True when at least one row changed, so false means no instance row had that id.
		return cnt > 0;
	}
	/**
	 * 查询已完成动作信息
	 * @param connection
	 * @param freeflowId
	 * @return
	 */
	public List<DynaBean> queryFinishedActions(Connection connection, String freeflowId) {
		ConfigSql configSql = DBHelper.getConfigSql(FreeflowDAO.class, "queryFinishedActions");
		NamedQueryHelper query = new NamedQueryHelper();
		StringBuilder builder = new StringBuilder();
		// The SL.BH filter is always bound, so the queryFinishedActions SQL must expose that
		// alias.
		builder.append(DBHelper.bindWhere(query, "SL.BH", freeflowId, Types.VARCHAR, LogicSymbol.Equals));
		query.setUsql(configSql.getSql().replace("#WHERESTRING#", builder.toString()));
		return dao.getListValue(connection, query);
	}
	/**
	 * 保存自由流程参数值
	 * @param connection
	 * @param freeflowId
	 * @param name
	 * @param value
	 */
	public void setParameter(Connection connection, String freeflowId, String name, String value){
		Date d = new Date();
		String userId = ActionHelper.getShareId();
		// Looks for an existing value keyed by instance, parameter name and the current user as
		// creator. The same name set by two users therefore yields two rows.
		String sql = " SELECT BH FROM T_WORKFLOW_ZYLC_LCBL WHERE LCSLBH = ? AND BLM = ? AND CJR = ? ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, freeflowId);
		helper.addParameter(Types.VARCHAR, name);
		helper.addParameter(Types.VARCHAR, userId);
		DynaBean bean = dao.getSingleRow(connection, helper);
		// For an existing row, only the value and modifier columns change, matched on the same
		// three keys.
		if (bean != null){
			sql = " UPDATE T_WORKFLOW_ZYLC_LCBL SET BLZ = ?,XGR = ?,XGSJ = ? WHERE LCSLBH = ? AND BLM = ? AND CJR = ? ";
			helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, value);
			helper.addParameter(Types.VARCHAR, userId);
			helper.addParameter(Types.DATE, d);
			
			helper.addParameter(Types.VARCHAR, freeflowId);
			helper.addParameter(Types.VARCHAR, name);
			helper.addParameter(Types.VARCHAR, userId);
			dao.executeSQL(connection, helper);
		}else{
			// With no row yet, it inserts a row with a generated BH, the same user and timestamp
			// as creator and modifier, and the shared org id.
			sql = " INSERT INTO T_WORKFLOW_ZYLC_LCBL(BH,LCSLBH,BLM,BLZ,CJR,CJSJ,XGR,XGSJ,ORGID) VALUES(?,?,?,?,?,?,?,?,?) "; 
			helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, UniqueIDGenerator.getInstance().generate());
			helper.addParameter(Types.VARCHAR, freeflowId);
			helper.addParameter(Types.VARCHAR, name);
			helper.addParameter(Types.VARCHAR, value);
			helper.addParameter(Types.VARCHAR, userId);
			helper.addParameter(Types.DATE, d);
			helper.addParameter(Types.VARCHAR, userId);
			helper.addParameter(Types.DATE, d);
			helper.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
			dao.executeSQL(connection, helper);
		}
	}
	/**
	 * 删除流程数据
	 * @param connection
	 * @param freeflowId
	 */
	public void deleteFreeflow(Connection connection, String freeflowId){
		// Copies the instance row into T_WORKFLOW_GZLCSL_BF, listing its columns explicitly in
		// matching order.
		String backup1 = new StringBuilder().
		append(" INSERT INTO T_WORKFLOW_GZLCSL_BF ").
		append(" (BH,LCLXBH,YWXTBH,SLR,KSSJ,ZT,YWZT,BJR,BJSJ,FWR,JSSJ,").
		append(" RWQX,BZ,B_RWMS,B_YWBM,B_DWMC,B_DWDZ,B_DWBH,B_DWYB,") .
		append(" B_XZQH,B_JDB,B_FRDB,B_FRDH,B_FRSJ,B_FRYX,B_LXR,B_LXRDH,").
		append(" B_LXRSJ,B_LXRYX,ORGID,CJR,CJSJ,XGR,XGSJ,CJBM ) ").
		append(" SELECT BH,LCLXBH,YWXTBH,SLR,KSSJ,ZT,YWZT,BJR,BJSJ,FWR,JSSJ,RWQX,").
		append(" BZ,B_RWMS,B_YWBM,B_DWMC,B_DWDZ,B_DWBH,B_DWYB,B_XZQH,B_JDB,B_FRDB,").
		append(" B_FRDH,B_FRSJ,B_FRYX,B_LXR,B_LXRDH,B_LXRSJ,B_LXRYX,ORGID,CJR,CJSJ,").
		append(" XGR,XGSJ,CJBM FROM T_WORKFLOW_GZLCSL WHERE BH=?").toString();
		// Copies every step of the instance, read through V_WORKFLOW_BZXX, into
		// T_WORKFLOW_LCBZ_BF, including the view's SFDQBZ column.
		String backup2 = new StringBuilder().
		append(" INSERT INTO T_WORKFLOW_LCBZ_BF ").
		append(" (BZBH,LCSLBH,BZDYBH,CLR,SFZB,KSSJ,JSSJ,FZBH,SFZBH,").
		append(" BBH,DQZT,QX,QZJG,CLRYJ,BZ,CBXXBH,CSXXBH,DBXXBH,").
		append(" DBXXBH2,DBXXBH3,CJR,CJSJ,XGR,XGSJ,BLBM,SFDQBZ,HQBZFZ,HBBZFZ)"). 
		append(" SELECT BZBH,LCSLBH,BZDYBH,CLR,SFZB,KSSJ,JSSJ,").
		append(" FZBH,SFZBH,BBH,DQZT,QX,QZJG,CLRYJ,BZ,").
		append(" CBXXBH,CSXXBH,DBXXBH,DBXXBH2,DBXXBH3,").
		append(" CJR,CJSJ,XGR,XGSJ,BLBM,SFDQBZ,HQBZFZ,HBBZFZ ").
		append(" FROM V_WORKFLOW_BZXX X WHERE X.LCSLBH = ?").toString();
		// The link-table deletes select step ids by instance through V_WORKFLOW_BZXX. They run
		// before the T_WORKFLOW_LSBZ and T_WORKFLOW_DQBZ deletes in sql7 and sql8.
		String sql = " DELETE FROM T_WORKFLOW_DZWCQK WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
		String sql2= " DELETE FROM T_WORKFLOW_LCLSBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
		String sql3 = " DELETE FROM T_WORKFLOW_DQBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
		String sql5 = " DELETE FROM T_WORKFLOW_LSBZYDQGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
		String sql6 = " DELETE FROM T_WORKFLOW_ZBJDGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
		String sql7 = " DELETE FROM T_WORKFLOW_LSBZ WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
		String sql8 = " DELETE FROM T_WORKFLOW_DQBZ WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ? )";
		String sql9 = " DELETE FROM T_WORKFLOW_LCBLB WHERE LCSLBH = ? ";
		String sql11 = " DELETE FROM T_WORKFLOW_BZFJ WHERE LCSLBH = ? "; 
		// The variable numbering does not follow run order: sql11 runs before sql10, and there is
		// no sql4.
		String sql10 = " DELETE FROM T_WORKFLOW_GZLCSL WHERE BH = ? ";
		String sql12 = " DELETE FROM T_WORKFLOW_GZLCFQJL WHERE LCSLBH = ?";
		// One helper carries the single freeflowId parameter for all thirteen statements, and only
		// its SQL text is swapped. Every statement here must therefore have exactly one
		// placeholder. The two backups run first, so they copy the rows before any delete.
		QueryHelper helper = new QueryHelper(backup1);
		helper.addParameter(Types.VARCHAR, freeflowId);
		dao.executeSQL(connection, helper);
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
		// The instance row is removed only after its steps, links, variables and attachments.
		helper.setHql(sql10);
		dao.executeSQL(connection, helper);
		helper.setHql(sql12);
		dao.executeSQL(connection, helper);
	}
	
	/**
	 * The WHERE clause and its parameter are added under the same test, so the placeholder and
	 * parameter counts always agree. An empty id returns every signature definition.
	 */
	public List<FreeflowSignatureDefinition> querySignatureDefs(Connection connection, String freeflowDefId){
		QueryHelper query = new QueryHelper();
		String sql = "SELECT * FROM T_WORKFLOW_ZYLC_QZDY";
		if (!StringUtils.isEmpty(freeflowDefId))
			sql += " WHERE LCBH = ? ";
		query.setHql(sql);
		if (!StringUtils.isEmpty(freeflowDefId))
			query.addParameter(Types.VARCHAR, freeflowDefId);
		List<DynaBean> beans = dao.getListValue(connection, query);
		return BeanUtils.convert(beans, FreeflowSignatureDefinition.class);
	}
	
	/**
	 * Passes a caller-built named query straight to the shared JdbcDAO on the given connection.
	 */
	public void executeSQL(Connection connection, NamedQueryHelper query){
		dao.executeSQL(connection, query);
	}
	
	public List<FreeflowOpinionTypeDefinition> queryOpinionTypeDefs(Connection connection, String freeflowDefId){
		QueryHelper query = new QueryHelper();
		// Only rows with SFYX = '1' are returned. The optional definition filter is added with AND
		// under the same guard as its parameter.
		String sql = "SELECT * FROM T_WORKFLOW_ZYLC_YJLXDY WHERE SFYX = '1' ";
		if (!StringUtils.isEmpty(freeflowDefId))
			sql += " AND LCBH = ? ";
		query.setHql(sql);
		if (!StringUtils.isEmpty(freeflowDefId))
			query.addParameter(Types.VARCHAR, freeflowDefId);
		List<DynaBean> beans = dao.getListValue(connection, query);
		return BeanUtils.convert(beans, FreeflowOpinionTypeDefinition.class);
	}
	
	/**
	 * Each call inserts one row with a fresh BH, so a second call for the same step adds another
	 * row.
	 */
	public void saveSingRecord(Connection connection, String freeflowId, String stepId){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("BH", UniqueIDGenerator.getInstance().generate());
		map.put("LCSLBH", freeflowId);
		map.put("BZBH", stepId);
		new FormBeanDAO().insert(connection, "T_WORKFLOW_ZYLC_QSJL", map);
	}
	
	public List<DynaBean> queryFinishSignSteps(Connection connection, String freeflowId){
		QueryHelper query = new QueryHelper();
		// Returns the BZBH of every row saveSingRecord stored for the instance, one entry per
		// stored row.
		query.setHql("SELECT BZBH FROM T_WORKFLOW_ZYLC_QSJL WHERE LCSLBH = ?");
		query.addParameter(Types.VARCHAR, freeflowId);
		return dao.getListValue(connection, query);
	}
	
	
}
