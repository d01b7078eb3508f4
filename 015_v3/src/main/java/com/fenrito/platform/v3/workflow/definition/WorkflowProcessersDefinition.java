/*
 * Resolves who should handle a workflow step from a processor definition row in T_WORKFLOW_CLRDY.
 * load reads that row, parses its filter strings and enum columns, then loads the linked user
 * groups and the explicitly listed user ids; listProcesser relies on that state. listProcesser
 * picks one strategy by select type: organization, script, fixed selection, groups, parameter
 * expression or another step's handlers. It then sorts the result with the users cache's
 * comparator. The group, parameter, script and select strategies narrow their users with the
 * shared group filter, and all user and department lookups go through the JDBCUsersCache
 * singleton.
 */
package com.fenrito.platform.v3.workflow.definition;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.v3.script.IScript;
import com.fenrito.platform.v3.script.ScriptEngineBuilder;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.workflow.engine.WorkflowEnvironment;
import com.fenrito.platform.v3.workflow.exception.WorkflowException;
import com.fenrito.platform.v3.workflow.jdbc.JDBCUserGroup;
import com.fenrito.platform.v3.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.apache.commons.beanutils.DynaBean;

/**
 * @描述 ：流程处理人定义对象
 *
 */
public class WorkflowProcessersDefinition {

	/**
	 * 用户缓存对象
	 */
	private JDBCUsersCache cache = JDBCUsersCache.getInstance();
	/**
	 * 定义编号
	 */
	private String id;
	/**
	 * 所属对象
	 */
	private Object owner = null;
	/**
	 * 处理人选择方式
	 */
	private ProcesserSelectType selectType;
	/**
	 * 处理类型
	 */
	private ProcessType processType;
	/**
	 * 用户组
	 */
	private List<IUserGroup> groups = new ArrayList<IUserGroup>();

	/**
	 * 参数设置，Parameter方式必须项
	 */
	private String parameter;
	/**
	 * 多人处理类型
	 */
	private MultiProcessType multiType;
	/**
	 * 分组 过滤器
	 */
	private String strGroupsFilter;
	/**
	 * 组织机构过滤器
	 */
	private String strOrganizationFilter;
	/**
	 * 分组器解释过来的
	 */
	private List<ProcesserFilterType> groupsFilters = new ArrayList<ProcesserFilterType>();
	/**
	 * 组织机构过滤器解释过来的
	 */
	private List<ProcesserFilterType> organizationFilters = new ArrayList<ProcesserFilterType>();
	/**
	 * 脚本编号
	 */
	private String scriptId = null;
	/**
	 * 部门选择方式
	 */
	private DepartmentSelectType deptSelectType = DepartmentSelectType.PARENT_STEP;
	/**
	 * Raw comma-separated department list from column BBMDYCS; load splits it into departments.
	 */
	private String strDepartments = null;
	/**
	 * Department entries used only by the SELECT department mode; entries may carry a bracketed id
	 * that fetchDeptBh extracts before lookup.
	 */
	private Set<String> departments = new HashSet<String>();
	/**
	 * User ids for Select mode, kept in the PXH order returned by loadUsers and resolved to IUser
	 * only when processSelect runs.
	 */
	private List<String> users = new ArrayList<String>();
	/**
	 * Null or DATALIMIT_ALL leaves selected users untouched; only DATALIMIT_THIS filters, and only
	 * in processSelect.
	 */
	private DataLimitType dataLimitType = null;

	public Object getOwner() {
		return this.owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public List<IUserGroup> getGroups() {
		return this.groups;
	}

	public void setGroups(List<IUserGroup> groups) {
		this.groups = groups;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ProcessType getProcessType() {
		return this.processType;
	}

	public void setProcessType(ProcessType processType) {
		this.processType = processType;
	}

	public ProcesserSelectType getSelectType() {
		return this.selectType;
	}

	public void setSelectType(ProcesserSelectType selectType) {
		this.selectType = selectType;
	}

	/**
	 * Passes null as the department id to whichever strategy the select type picks.
	 */
	public List<IUser> listProcesser(IWorkflow workflow, WorkflowStep step) {
		return this.listProcesser(null, workflow, step);
	}

	public List<IUser> listProcesser(String deptId, IWorkflow workflow,
			WorkflowStep step) {
		// 处理人的排序，按照用户定义的顺序进行排序Comparator
		List<IUser> users = null;
		// Returns null when the select type matches no branch or when Select mode has no
		// configured users; otherwise the list built by the chosen strategy.
		if (this.selectType == ProcesserSelectType.Organization)
			users = this.processOranization(deptId, workflow, step);
		else if (this.selectType == ProcesserSelectType.Script)
			users = this.processScript(deptId, workflow, step);
		else if (this.selectType == ProcesserSelectType.Select)
			users = this.processSelect(deptId, workflow, step);
		else if (this.selectType == ProcesserSelectType.Groups)
			users = this.processGroup(deptId, workflow, step);
		else if (this.selectType == ProcesserSelectType.Parameter)
			users = this.processParameter(deptId, workflow, step);
		else if (this.selectType == ProcesserSelectType.otherStepUser) {
			users = this.processOtherStepUser(deptId, workflow, step);
		}
		// Sorting is in place and comes last, so any order a strategy produced, such as PXH order
		// or the order of ids in a script result, is replaced by the cache comparator's order; the
		// null check covers the unmatched and empty-Select cases.
		if (users != null) {
			Collections.sort(users, this.cache.getUserComparator());
		}
		return users;
	}

	/**
	 * 按照参数解释方式选择用户
	 * 
	 * @param deptId
	 * @param workflow
	 * @param step
	 * @return
	 */
	private List<IUser> processParameter(String deptId, IWorkflow workflow,
			WorkflowStep step) {
		List<IUser> users = new ArrayList<IUser>();
		Set<String> setUsers = new HashSet<String>();
		// 调用参数解释
		WorkflowEnvironment we = new WorkflowEnvironment();
		we.setWorkflow(workflow);
		we.setStep(step);
		// The parameter expression may read business data, so the business is loaded lazily before
		// it is handed to the environment.
		if (workflow.getBusiness() == null) {
			workflow.loadBusiness();
		}
		we.setBusiness(workflow.getBusiness());

		String strProcessers = we.parse(this.parameter);
		// An expression that evaluates to blank is a configuration error and throws, whereas
		// script mode returns an empty list for an empty result.
		if (StringUtils.isBlank(strProcessers)) {
			throw new WorkflowException("无法使用参数表达式[" + strProcessers
					+ "]获得步骤处理人信息");
		}
		// Tokens are '#'-separated and resolved with the workflow definition's flow type;
		// unavailable ids are skipped and repeats dropped by user id, so 'u1#u2#u1' yields u1 then
		// u2.
		String[] procs = strProcessers.split("#");
		if (procs != null && procs.length > 0) {
			for (String str : procs) {
				IUser muser = this.cache.getAvailableUser(str, workflow
						.getWorkflowDefinition().getFlowType());
				if (muser == null || setUsers.contains(muser.getUserId())) {
					continue;
				}
				users.add(muser);
				setUsers.add(muser.getUserId());
			}
		}

		return this.processGroupFilter(deptId, workflow, step, users);
	}

	/**
	 * 按其他步骤的处理人选择用户
	 * 
	 * @param department
	 * @param workflow
	 * @param step
	 * @return
	 */
	private List<IUser> processOtherStepUser(String department,
			IWorkflow workflow, WorkflowStep step) {
		JdbcDAO dao = new JdbcDAO();
		// For this mode the ZZJGXZDY column of the definition row is read as a comma-separated
		// list of step definition ids.
		String sqlClr = "select ZZJGXZDY from  T_WORKFLOW_CLRDY where dybh =? and CLRXZFS ='otherStepUser' ";
		QueryHelper clrHelper = new QueryHelper(sqlClr);
		clrHelper.addParameter(Types.VARCHAR, this.id);
		DynaBean clrBean = dao.getSingleRow(null, clrHelper);
		List<IUser> userlist = new ArrayList<IUser>();
		Set<String> setUsers = new HashSet<String>();
		if (clrBean != null) {
			String clrStrpStr = BeanUtils.getString(clrBean, "ZZJGXZDY");
			String[] clrSteps = clrStrpStr.split(",");
			for (String stepid : clrSteps) {
				// For each listed step definition, every recorded step of the current workflow
				// instance is read, so a step run several times adds each distinct handler once.
				String sql = "      select BZBH,CLR from V_WORKFLOW_BZXX where  LCSLBH =?  and bzdybh = ? ";
				QueryHelper helper = new QueryHelper(sql);
				helper.addParameter(Types.VARCHAR, workflow
						.getWorkflowInfo().getWorkflowId());
				helper.addParameter(Types.VARCHAR, stepid);
				List<DynaBean> beans = dao.getListValue(null, helper);
				if (beans != null) {
					for (DynaBean bean : beans) {
						String clr = BeanUtils.getString(bean, "CLR");
						// Users are resolved with getUser rather than getAvailableUser, and no
						// group or data-limit filter is applied to this mode's result.
						IUser user = JDBCUsersCache.getInstance().getUser(clr);
						if (user == null || setUsers.contains(user.getUserId())) {
							continue;
						}
						userlist.add(user);
						setUsers.add(user.getUserId());
					}
				}
			}
		}

		return userlist;
	}

	/**
	 * 选择方式处理
	 * 
	 * @param deptId
	 * @param workflow
	 * @param step
	 * @return
	 */
	private List<IUser> processSelect(String deptId, IWorkflow workflow,
			WorkflowStep step) {
		// A null return skips the sort in listProcesser; callers get null, not an empty list, when
		// no users are configured.
		if (CollectionUtils.isEmpty(this.users)) {
			return null;
		}

		List<IUser> usersList = new ArrayList<IUser>();
		// 首先将ID解析成用户
		for (String userId : this.users) {
			// Ids the cache cannot resolve are dropped; duplicate ids in users are not removed
			// here.
			IUser user = JDBCUsersCache.getInstance().getUser(userId);
			if (null != user) {
				usersList.add(user);
			}
		}
		// Select is the only mode that applies both the group filter and the data-limit filter, in
		// that order.
		usersList = this.processGroupFilter(deptId, workflow, step, usersList);
		usersList = this.processDataLimitFilter(usersList);
		return usersList;
	}

	/**
	 * 数据权限过滤
	 * 
	 * @param users
	 * @return
	 */
	private List<IUser> processDataLimitFilter(List<IUser> users) {
		if (users == null || users.size() < 1) {
			return users;
		}
		if (this.dataLimitType == null) {
			return users;
		}
		// Only DATALIMIT_THIS filters: a user is kept when their data limit equals the shared data
		// limit from ActionHelper, and an empty shared limit keeps everyone.
		if (this.dataLimitType == DataLimitType.DATALIMIT_ALL) {
			return users;
		} else if (this.dataLimitType == DataLimitType.DATALIMIT_THIS) {
			String dataLimit = ActionHelper.getShareDataLimit();
			List<IUser> results = new ArrayList<IUser>();
			if (StringUtils.isEmpty(dataLimit)) {
				return users;
			}
			for (IUser user : users) {
				if (dataLimit.equals(user.getDataLimit())) {
					results.add(user);
				}
			}
			return results;
		} else {
			return users;
		}
	}

	/**
	 * 组方式处理
	 * 
	 * @param department
	 * @param workflow
	 * @param step
	 * @return
	 */
	private List<IUser> processGroup(String department, IWorkflow workflow,
			WorkflowStep step) {
		List<IUser> users = new ArrayList<IUser>();
		Set<String> setUsers = new HashSet<String>();
		// A null or empty group list yields an empty list, not null.
		if (BeanUtils.emptyCollection(this.groups)) {
			return users;
		}

		for (IUserGroup group : this.groups) {
			if (group == null) {
				continue;
			}
			// Groups are walked in the PXH order set by loadUserGroups; a user in several groups
			// keeps the position of its first appearance.
			for (IUser user : group.getUsers()) {
				if (user == null || setUsers.contains(user.getUserId())) {
					continue;
				}
				users.add(user);
				setUsers.add(user.getUserId());
			}
		}

		return this.processGroupFilter(department, workflow, step, users);
	}

	/**
	 * @描述：对选择的处理人进行组分析
	 * @param deptId
	 * @param workflow
	 * @param step
	 * @param users
	 * @return List<IUser>
	 */
	private List<IUser> processGroupFilter(String deptId, IWorkflow workflow,
			WorkflowStep step, List<IUser> users) {
		// The input comes back unchanged when there are no users, no group filters, a GROUPS_ALL
		// filter, or a department id the cache cannot resolve; otherwise a new list keeps only
		// users whose primary or extra department is in the collected set.
		if (users == null || users.size() < 1) {
			return users;
		}
		if (this.groupsFilters == null || this.groupsFilters.size() < 1) {
			return users;
		}

		// 首先判断是否包含 GROUPS_ALL 一旦包含这个，则直接返回
		if (this.hasGroupsAll()) {
			return users;
		}

		List<IUser> results = new ArrayList<IUser>();
		// 此处部门如果存在，那么将进行处理
		Set<String> departments = new HashSet<String>();

		// Example: filters [GROUPS_THIS_DEPT, GROUPS_SUB_DEPT] with deptId D1 whose children are
		// D2 and D3 give {D1, D2, D3}; a user in D4 with extra department D3 is kept, a user only
		// in D4 is dropped.
		IDepartment department = this.cache.getDepartment(deptId);
		if (department == null) {
			return users;
		}
		// Filters combine as a union: GROUPS_BRO_DEPT adds siblings, GROUPS_SUB_DEPT adds
		// children, GROUPS_THIS_DEPT adds the given id itself.
		for (ProcesserFilterType type : this.groupsFilters) {
			if (type == ProcesserFilterType.GROUPS_ALL) {
				continue;
			} else if (type == ProcesserFilterType.GROUPS_BRO_DEPT) {
				if (department.getBrothers() != null) {
					for (IDepartment dept : department.getBrothers()) {
						departments.add(dept.getDeptId());
					}
				}
			} else if (type == ProcesserFilterType.GROUPS_SUB_DEPT) {
				if (department.hasChildren()) {
					for (IDepartment dept : department.getChildrens()) {
						departments.add(dept.getDeptId());
					}
				}
			} else if (type == ProcesserFilterType.GROUPS_THIS_DEPT) {
				departments.add(deptId);
			}
		}

		for (IUser user : users) {
			// Extra departments come from the cache per user; the break stops at the first match
			// so each user is added at most once.
			Set<String> extraDepts = this.cache.getExtraDepts(user.getUserId());
			if (departments.contains(user.getDepartment())) {
				results.add(user);
			} else if (extraDepts != null && extraDepts.size() > 0) {
				for (String s : extraDepts) {
					if (departments.contains(s)) {
						results.add(user);
						break;
					}
				}
			}
		}

		return results;
	}

	/**
	 * @描述：是否包含分组处理中的ALL
	 * @return boolean
	 */
	private boolean hasGroupsAll() {
		// A null or empty filter list counts as all, matching processGroupFilter's early return
		// for the same case.
		if (this.groupsFilters == null || this.groupsFilters.size() == 0) {
			return true;
		}
		if (this.groupsFilters.size() > 0) {
			for (ProcesserFilterType type : this.groupsFilters) {
				if (type == ProcesserFilterType.GROUPS_ALL) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @描述：脚本处理方式
	 * @param deptId
	 * @param workflow
	 * @param step
	 * @return List<IUser>
	 */
	private List<IUser> processScript(String deptId, IWorkflow workflow,
			WorkflowStep step) {
		List<IUser> users = new ArrayList<IUser>();
		Set<String> setUsers = new HashSet<String>();

		// A missing script id throws before any engine is obtained.
		if (StringUtils.isEmpty(this.scriptId)) {
			throw new PlatformException("运行脚本计算处理人时，必须指定脚本编号!");
		}
		// The step's engine receives this definition, the users cache and the department id as the
		// bindings processDef, usersCache and deptId for the script to read.
		ScriptEngine engine = workflow.getScriptEngine(step);
		// 此处将对象传递下去
		engine.put("processDef", this);
		engine.put("usersCache", this.cache);
		engine.put("deptId", deptId);
		IScript script = ScriptEngineBuilder.getInstance().getIScript(
				this.scriptId);
		String result = "";
		try {
			Object o = engine.eval(script.getScript());
			// The script value is taken with toString; a null value becomes an empty string, and
			// then an empty list is returned without filtering.
			result = (o == null) ? "" : o.toString();
		} catch (ScriptException f) {
			// Only ScriptException is wrapped, with the script id in the message; runtime
			// exceptions from eval pass through as they are.
			throw new PlatformException("使用脚本[" + this.scriptId + "]渲染时发生异常!", f);
		}
		if (StringUtils.isEmpty(result)) {
			return users;
		}
		// Parsing matches processParameter: '#'-separated ids resolved with the flow type,
		// unavailable ones skipped, repeats dropped by user id.
		String[] procs = result.split("#");
		if (procs != null && procs.length > 0) {
			for (String str : procs) {
				IUser muser = this.cache.getAvailableUser(str, workflow
						.getWorkflowDefinition().getFlowType());
				if (muser == null || setUsers.contains(muser.getUserId())) {
					continue;
				}
				users.add(muser);
				setUsers.add(muser.getUserId());
			}
		}

		return this.processGroupFilter(deptId, workflow, step, users);

	}

	/**
	 * @描述：组织机构方式处理
	 * @param deptId
	 * @param workflow
	 * @return List<IUser>
	 */
	private List<IUser> processOranization(String deptId, IWorkflow workflow,
			WorkflowStep step) {
		List<IUser> results = new ArrayList<IUser>();
		Set<String> set = new HashSet<String>();
		// Without organization filters this mode returns an empty list, whatever the department
		// mode.
		if (this.organizationFilters == null
				|| this.organizationFilters.size() < 1) {
			return results;
		} else {
			Set<IDepartment> departments = new HashSet<IDepartment>();
			// PARENT_STEP and STARTER take all of the user's departments, the two PARENT_DEPT
			// modes take only the parent of the user's primary department, and nothing is added
			// when the user, department or parent is not found.
			if (this.deptSelectType == DepartmentSelectType.PARENT_STEP) {
				// 父级流程处理人
				String processer = step.getProcesser();
				IUser user = this.cache.getUser(processer);
				if (user != null) {
					departments.addAll(user.getAllDepartments());
				}
			} else if (this.deptSelectType == DepartmentSelectType.PARENT_STEP_PARENT_DEPT) {
				// 父级流程处理人的父部门
				String processer = step.getProcesser();
				IUser user = this.cache.getUser(processer);
				if (user != null) {
					IDepartment dept = cache.getDepartment(user.getDepartment());
					if (dept != null) {
						IDepartment parentDept = dept.getParent();
						if (null != parentDept) {
							departments.add(parentDept);
						}
					}
				}
			} else if (this.deptSelectType == DepartmentSelectType.SELECT) {
				// Configured entries may be labels such as 'Finance[D01]'; fetchDeptBh reduces
				// that to 'D01' before lookup.
				for (String str : this.departments) {
					str = this.fetchDeptBh(str);
					IDepartment dept = this.cache.getDepartment(str);
					departments.add(dept);
				}
			} else if (this.deptSelectType == DepartmentSelectType.STARTER) {
				// 发起人
				String processer = workflow.getWorkflowInfo().getStarter();
				IUser user = this.cache.getUser(processer);
				if (user != null) {
					departments.addAll(user.getAllDepartments());
				}
			} else if (this.deptSelectType == DepartmentSelectType.STARTER_PARENT_DEPT) {
				// 发起人处理人的父部门
				String processer = workflow.getWorkflowInfo().getStarter();
				IUser user = this.cache.getUser(processer);
				if (user != null) {
					IDepartment dept = this.cache.getDepartment(user
							.getDepartment());
					if (dept != null) {
						IDepartment parentDept = dept.getParent();
						if (null != parentDept) {
							departments.add(parentDept);
						}
					}
				}
			}
			// The cache fills results from the collected departments, given the set, the raw
			// organization filter string and the current share id; no group or data-limit filter
			// follows.
			this.cache.fillUserList(results, set, departments,this.strOrganizationFilter, ActionHelper.getShareId());
		}
		return results;
	}

	/**
	 * @描述：装载方法
	 * @param dao
	 * @param conn
	 * @param checkValid
	 *            void
	 */
	public void load(JdbcDAO dao, Connection conn, boolean checkValid) {
		// Reads the single definition row keyed by id, so id must be set before load; a missing
		// row throws.
		String sql = "SELECT DYBH,CLRXZFS,SFZYXBBMCL,CLLX,CSMC,BXCLLX,JBBH,ZZJGXZDY,BBMDY,BBMDYCS,SJQX FROM T_WORKFLOW_CLRDY WHERE DYBH = ?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, this.id);
		DynaBean bean = dao.getSingleRow(conn, helper);
		if (bean == null) {
			throw new WorkflowException("指定的处理人定义不存在[" + this.id + "],请检查配置是否正确!");
		} else {
			this.strGroupsFilter = BeanUtils.getString(bean, "SFZYXBBMCL");
			this.strOrganizationFilter = BeanUtils.getString(bean, "ZZJGXZDY");
			// Both filter strings are kept raw and also parsed into filter lists; the raw
			// organization string is later passed to fillUserList.
			this.groupsFilters = this.cache.parseFilters(this.strGroupsFilter);
			this.organizationFilters = this.cache
					.parseFilters(this.strOrganizationFilter);

			// Each enum column is parsed with valueOf, so stored text must match a constant name
			// exactly; a null or unknown value falls back to Groups, SINGLE_MASTER, MULTI_MASTER,
			// PARENT_STEP or DATALIMIT_ALL respectively.
			try {
				this.selectType = ProcesserSelectType.valueOf(BeanUtils
						.getString(bean, "CLRXZFS"));
			} catch (Exception e) {
				this.selectType = ProcesserSelectType.Groups;
			}
			try {
				this.processType = ProcessType.valueOf(BeanUtils.getString(
						bean, "CLLX"));
			} catch (Exception e) {
				this.processType = ProcessType.SINGLE_MASTER;
			}
			try {
				this.multiType = MultiProcessType.valueOf(BeanUtils.getString(
						bean, "BXCLLX"));
			} catch (Exception e) {
				this.multiType = MultiProcessType.MULTI_MASTER;
			}
			this.parameter = BeanUtils.getString(bean, "CSMC");
			this.scriptId = BeanUtils.getString(bean, "JBBH");
			this.strDepartments = BeanUtils.getString(bean, "BBMDYCS");
			// Blank pieces between commas are skipped, so 'D1,,D2' adds D1 and D2.
			try {
				if (!StringUtils.isEmpty(this.strDepartments)) {
					String[] depts = this.strDepartments.split(",");
					for (String str : depts) {
						if (!StringUtils.isEmpty(str)) {
							this.departments.add(str);
						}
					}
				}
			} catch (Exception e) {
			}
			// 部门获取
			try {
				this.deptSelectType = DepartmentSelectType.valueOf(BeanUtils
						.getString(bean, "BBMDY"));
			} catch (Exception f) {
				this.deptSelectType = DepartmentSelectType.PARENT_STEP;
			}
			try {
				this.dataLimitType = DataLimitType.valueOf(BeanUtils.getString(
						bean, "SJQX"));
			} catch (Exception e) {
				this.dataLimitType = DataLimitType.DATALIMIT_ALL;
			}
			// 用户数据获取
			this.loadUserGroups(dao, conn);
			this.loadUsers(dao, conn);

			// Validation runs only on request and after everything is loaded; check as written
			// always reports valid.
			if (checkValid) {
				WorkflowCheckResult result = this.check();
				if (!result.isValid()) {
					throw new WorkflowException("检查处理人定义[" + this.id
							+ "]的有效性没有通过，请认真检查流程配置!,详细检查结果："
							+ result.getDescription());
				}
			}
		}
	}

	private void loadUsers(JdbcDAO dao, Connection conn) {
		// Ordered by PXH so users keeps the configured order until listProcesser sorts the final
		// result.
		String sql = "SELECT YHID FROM T_WORKFLOW_LCBZCLR WHERE DYBH = ? ORDER BY PXH ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, this.id);
		List<DynaBean> beans = dao.getListValue(conn, helper);
		this.users.clear();
		if (beans != null && beans.size() > 0) {
			for (DynaBean bean : beans) {
				this.users.add(BeanUtils.getString(bean, "YHID"));
			}
		}
	}

	private void loadUserGroups(JdbcDAO dao, Connection conn) {
		// Joins the definition to its group links and the group view; PXH orders the groups and
		// MRCLR names each group's default handler.
		String sql = new StringBuilder(256)
				.append(" SELECT YHZ.ZBH,YHZ.ZMC,GX.PXH,GX.MRCLR,GX.PXH")
				.append(" FROM T_WORKFLOW_CLRDY CLR ")
				.append("      INNER JOIN T_WORKFLOW_LCBZCLRY GX ON CLR.DYBH = GX.DYBH")
				.append("      INNER JOIN V_WORKFLOW_YHZ YHZ ON YHZ.ZBH = GX.YHZBH")
				.append(" WHERE CLR.DYBH = ?").append(" ORDER BY GX.PXH ASC ")
				.toString();
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, this.id);
		List<DynaBean> beans = dao.getListValue(conn, helper);
		this.groups.clear();
		if (beans != null && beans.size() > 0) {
			for (DynaBean bean : beans) {
				IUserGroup group = new JDBCUserGroup();
				group.setGroupId(BeanUtils.getString(bean, "ZBH"));
				group.setDefaultUser(JDBCUsersCache.getInstance().getUser(
						BeanUtils.getString(bean, "MRCLR")));
				group.setPxh(BeanUtils.getIntValue(bean, "PXH"));
				// Each group loads its own members with the same DAO and connection, after its id,
				// default user and order are set.
				group.load(dao, conn);
				// 添加分组
				this.groups.add(group);
			}
		}
	}

	/**
	 * Builds a result marked valid with no further checks, so every definition passes.
	 */
	public WorkflowCheckResult check() {
		WorkflowCheckResult res = new WorkflowCheckResult();

		res.setValid(true);
		return res;
	}

	public String getParameter() {
		return this.parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public MultiProcessType getMultiType() {
		return multiType;
	}

	public void setMultiType(MultiProcessType multiType) {
		this.multiType = multiType;
	}

	public String getStrGroupsFilter() {
		return strGroupsFilter;
	}

	public void setStrGroupsFilter(String strGroupsFilter) {
		this.strGroupsFilter = strGroupsFilter;
	}

	public String getStrOrganizationFilter() {
		return strOrganizationFilter;
	}

	public void setStrOrganizationFilter(String strOrganizationFilter) {
		this.strOrganizationFilter = strOrganizationFilter;
	}

	public List<ProcesserFilterType> getGroupsFilters() {
		return groupsFilters;
	}

	public void setGroupsFilters(List<ProcesserFilterType> groupsFilters) {
		this.groupsFilters = groupsFilters;
	}

	public List<ProcesserFilterType> getOrganizationFilters() {
		return organizationFilters;
	}

	public void setOrganizationFilters(
			List<ProcesserFilterType> organizationFilters) {
		this.organizationFilters = organizationFilters;
	}

	@Override
	public WorkflowProcessersDefinition clone() throws CloneNotSupportedException {
		// Copies id, owner, filter strings, select and process types and parameter; the filter
		// lists and group list are shared by reference, so changing their contents affects both
		// objects.
		WorkflowProcessersDefinition other = new WorkflowProcessersDefinition();
		other.setId(this.id);
		other.setOwner(this.owner);//所属对象
		other.setStrGroupsFilter(this.strGroupsFilter);// 分组过滤器
		other.setStrOrganizationFilter(this.strOrganizationFilter);// 组织机构过滤器
		other.setGroupsFilters(groupsFilters);// 分组器解释过来的
		other.setOrganizationFilters(organizationFilters);	// 组织机构过滤器解释过来的
		other.setSelectType(selectType);	//处理人选择方式
		other.setProcessType(processType);	//处理类型
		other.setGroups(groups);	//用户组
		other.setParameter(parameter);	// 参数设置，Parameter方式必须项
		return other;
	}

	/**
	 * 部门选择方式
	 */
	public static enum DepartmentSelectType {
		/**
		 * Constant names are matched against the BBMDY column by valueOf in load;
		 * processOranization shows how each mode picks departments.
		 */
		PARENT_STEP,
		PARENT_STEP_PARENT_DEPT,
		STARTER_PARENT_DEPT,
		STARTER,
		SELECT
	}

	public static enum DataLimitType {
		/**
		 * Matched against the SJQX column by valueOf in load; only DATALIMIT_THIS changes the
		 * selected users.
		 */
		DATALIMIT_ALL,
		DATALIMIT_THIS,
	}

	/**
	 * Returns an empty list except in Groups mode, where each group's default user is kept only if
	 * it survived the group filter; results follow group order, are not sorted, and a user who is
	 * default for two groups appears twice.
	 */
	public List<IUser> getDefaultUsers(String department, IWorkflow workflow,
			WorkflowStep step) {
		List<IUser> defaultUsers = new ArrayList<IUser>();
		if (this.selectType == ProcesserSelectType.Groups) {
			List<IUser> users = this.processGroup(department, workflow, step);
			if (users != null && users.size() > 0) {
				for (IUserGroup group : this.groups) {
					IUser user = group.getDefaultUser();
					// contains relies on IUser equality between the cached default user and the
					// users gathered from the groups.
					if (user != null && users.contains(user)) {
						defaultUsers.add(user);
					}
				}
			}
		}
		return defaultUsers;
	}

	/**
	 * Returns the text between the first '[' and the last ']', so 'Sales[D01]' gives 'D01'; empty
	 * or unbracketed input, or ']' before '[' as in 'a]b[', comes back unchanged.
	 */
	private String fetchDeptBh(String deptBh) {
		if (StringUtils.isEmpty(deptBh)) {
			return deptBh;
		}
		if (deptBh.contains("[") && deptBh.contains("]")) {
			int head = deptBh.indexOf('[');
			int foot = deptBh.lastIndexOf(']');
			if (foot >= head) {
				return deptBh.substring(head + 1, foot);
			}
		}
		return deptBh;
	}

}
