/*
 * Resolves the users who should handle a workflow step, from a definition row loaded by its id.
 * load reads the definition table and turns its coded columns into enums, falling back to
 * defaults. It then loads the ordered group list and the ordered user id list. listProcesser picks
 * one strategy by select type: parameter expression, script, fixed users, groups or organization.
 * The first four pass their candidates through the department filter, and the fixed-user path also
 * through the data-limit filter. The shared user cache supplies users, departments and the final
 * sort order, so results depend on its current contents.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.script.IScript;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.engine.WorkflowEnvironment;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUserGroup;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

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

public class WorkflowProcessersDefinition {
    /**
     * Process-wide cache singleton used for the user, department and filter lookups here;
     * processSelect and loadUserGroups fetch it again through getInstance.
     */
    private JDBCUsersCache cache = JDBCUsersCache.getInstance();
    private String id;// 处理人定义编号
    /**
     * Back-reference set by callers and copied by clone; no method in this class reads it.
     */
    private Object owner = null;
    private ProcesserSelectType selectType;// 处理人选择方式
    private ProcessType processType;// 处理类型：单人处理、并行处理 、串行处理、组内处理、组内并行处理
    private List<IUserGroup> groups = new ArrayList<IUserGroup>();// 处理人组
    /**
     * Parsed by WorkflowEnvironment.parse; the parsed text is expected to hold user ids joined by
     * '#'.
     */
    private String parameter;// 参数计算处理人时的参数表达式
    private MultiProcessType multiType;// 组处理中的多人处理方式：并行、串行；
    /**
     * Raw text of the department filter column; load parses it into groupsFilters, and setting it
     * later does not update the parsed list.
     */
    private String strGroupsFilter;
    /**
     * Raw organization filter text; besides being parsed into organizationFilters, it is passed
     * unparsed to the cache when organization users are filled.
     */
    private String strOrganizationFilter;
    private List<ProcesserFilterType> groupsFilters = new ArrayList<ProcesserFilterType>();// 角色过滤类型
    private List<ProcesserFilterType> organizationFilters = new ArrayList<ProcesserFilterType>();// 机构过滤类型
    /**
     * Script id looked up through ScriptEngineBuilder; when the select type is Script and this is
     * empty, processScript throws.
     */
    private String scriptId = null;
    /**
     * Chooses which departments the organization strategy starts from; PARENT_STEP is also the
     * fallback when the stored code cannot be parsed.
     */
    private DepartmentSelectType deptSelectType = DepartmentSelectType.PARENT_STEP;
    private String strDepartments = null;
    /**
     * Department ids from the comma-separated column, read only by the SELECT department mode.
     */
    private Set<String> departments = new HashSet<String>();
    /**
     * Ordered user ids for the Select strategy, in stored sort order; local lists named users in
     * other methods shadow this field.
     */
    private List<String> users = new ArrayList<String>();
    /**
     * Null leaves the fixed-user list unfiltered, the same as DATALIMIT_ALL.
     */
    private DataLimitType dataLimitType = null;

    public enum DepartmentSelectType {
        PARENT_STEP, // 上一步骤所在部门
        STARTER, // 流程启动人所在部门
        SELECT // 指定部门
    }
    
    public enum DataLimitType {
        DATALIMIT_ALL, // 不限制数据权限
        DATALIMIT_THIS, // 仅当前数据权限
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    /**
     * @return the groups
     */
    public List<IUserGroup> getGroups() {
        return groups;
    }

    /**
     * @param groups
     *            the groups to set
     */
    public void setGroups(List<IUserGroup> groups) {
        this.groups = groups;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ProcessType getProcessType() {
        return processType;
    }

    public void setProcessType(ProcessType processType) {
        this.processType = processType;
    }

    public ProcesserSelectType getSelectType() {
        return selectType;
    }

    public void setSelectType(ProcesserSelectType selectType) {
        this.selectType = selectType;
    }

    /**
     * Same as the three-argument form with a null department id.
     */
    public List<IUser> listProcesser(IWorkflow workflow, WorkflowStep step) {
        return listProcesser(null, workflow, step);
    }

    /**
     * Dispatches on selectType; a null or unhandled type leaves users null, and null is returned.
     * An empty list from a strategy is returned as is. A non-null result is sorted in place with
     * the cache's comparator, so callers get the cache's ordering rather than the configured
     * order.
     */
    public List<IUser> listProcesser(String department, IWorkflow workflow, WorkflowStep step) {
        List<IUser> users = null;
        if (this.selectType == ProcesserSelectType.Organization)
            users = this.processOranization(department, workflow, step);
        else if (this.selectType == ProcesserSelectType.Script)
            users = this.processScript(department, workflow, step);
        else if (this.selectType == ProcesserSelectType.Select)
            users = this.processSelect( department, workflow, step);
        else if (this.selectType == ProcesserSelectType.Groups)
            users = this.processGroup( department, workflow, step);
        else if (this.selectType == ProcesserSelectType.Parameter)
            users = this.processParameter(department, workflow, step);
        if(users != null)
        {
        	Collections.sort(users,this.cache.getUserComparator());
        }
        return users;
    }

    /**
     * Loads the business data first when it is absent, so the expression can use it, then parses
     * the parameter; a blank result throws. The text is split on '#', each part is resolved for
     * the definition's flow type, and repeats are dropped by user id: "u1#u2#u1" gives u1 then u2
     * when both are available. Parts the cache resolves to null are skipped.
     */
    private List<IUser> processParameter(String deptId, IWorkflow workflow, WorkflowStep step) {
        List<IUser> users = new ArrayList<IUser>();
        Set<String> setUsers = new HashSet<String>();
        WorkflowEnvironment we = new WorkflowEnvironment();
        we.setWorkflow(workflow);
        we.setStep(step);
        if (workflow.getBusiness() == null)
            workflow.loadBusiness(null);
        we.setBusiness(workflow.getBusiness());
        String strProcessers = we.parse(this.parameter);
        if (StringUtils.isBlank(strProcessers)) {
            throw new WorkflowException("无法使用参数表达式[" + this.parameter + "]获得步骤处理人信息");
        }
        String[] procs = strProcessers.split("#");
        if (procs != null && procs.length > 0) {
            for (String str : procs) {
                IUser muser = cache.getAvailableUser(str,workflow.getWorkflowDefinition().getFlowType());
                if (muser != null && !setUsers.contains(muser.getUserId())) {
                    users.add(muser);
                    setUsers.add(muser.getUserId());
                }
            }
        }
        return this.processGroupFilter(deptId, workflow, step, users);
    }

    /**
     * Reads the field users, the stored id list, not a local; a null or empty list yields null,
     * which listProcesser returns unsorted. Each id is looked up without an availability check,
     * then the department filter runs before the data-limit filter.
     */
    private List<IUser> processSelect(String department, IWorkflow workflow, WorkflowStep step) {
        if (users == null || users.size() == 0)
            return null;
        List<IUser> usersList = new ArrayList<>();
        for (String userId : users) {
            usersList.add(JDBCUsersCache.getInstance().getUser(userId));
        }
        return this.processDataLimitFilter(
                this.processGroupFilter(department, workflow, step, usersList));
    }
    
    /**
     * With DATALIMIT_THIS, keeps users whose data limit equals the shared value from ActionHelper:
     * for shared value "A", users with limits A, B, A leave the first and third. An empty shared
     * value returns every user unchanged, and a null or empty input list is returned as given.
     */
    private List<IUser> processDataLimitFilter(List<IUser> users) {
        if(users == null || users.size() < 1) return users;
        if(dataLimitType == null) return users;
        if(dataLimitType == DataLimitType.DATALIMIT_ALL) {
            return users;
        }else if(dataLimitType == DataLimitType.DATALIMIT_THIS) {
            String dataLimit = ActionHelper.getShareDataLimit();
            List<IUser> results = new ArrayList<IUser>();
            if(StringUtils.isEmpty(dataLimit)) return users;
            for(IUser user : users) {
                if(dataLimit.equals(user.getDataLimit())) {
                    results.add(user);
                }
            }
            return results;
        }else {
            return users;
        }
    }

    /**
     * Concatenates the members of each non-null group in group order, keeping only the first
     * occurrence of each user id, then applies the department filter; no groups gives an empty
     * list run through the same filter.
     */
    private List<IUser> processGroup(String department, IWorkflow workflow, WorkflowStep step) {
        List<IUser> users = new ArrayList<IUser>();
        Set<String> setUsers = new HashSet<String>();
        if (BeanUtils.emptyCollection(groups))
            return this.processGroupFilter(department, workflow, step, users);
        for (IUserGroup group : groups) {
            if (group != null) {
                for (IUser user : group.getUsers()) {
                    if (user != null && !setUsers.contains(user.getUserId())) {
                        users.add(user);
                        setUsers.add(user.getUserId());
                    }
                }
            }
        }
        return this.processGroupFilter(department, workflow, step, users);
    }

    /**
     * Returns the input unchanged when it is empty, when there are no filters, when any filter is
     * GROUPS_ALL, or when the cache has no department for deptId. Otherwise it builds a set of
     * allowed department ids from the chosen relations of that department. It keeps users whose
     * main department or any extra department is in that set.
     */
    private List<IUser> processGroupFilter(String deptId, IWorkflow workflow, WorkflowStep step, List<IUser> users) {
        if (users == null || users.size() < 1)
            return users;
        if (groupsFilters == null || groupsFilters.size() < 1)
            return users;
        // 过滤出用户列表
        if(hasGroupsAll()) return users;
        List<IUser> results = new ArrayList<IUser>();
        // Local set of allowed ids; it shadows the field that holds the configured departments.
        Set<String> departments = new HashSet<String>();
        // 根据当前处理人，过滤部门
        IDepartment department = this.cache.getDepartment(deptId);
        if (department != null) {// 部门实体是否存在
            for (ProcesserFilterType type : groupsFilters) {
                // Filters THIS_DEPT and SUB_DEPT on department D with children C1 and C2 allow {D,
                // C1, C2}. A user whose main department is X but who also holds D is kept through
                // the extra-department check.
                if (type == ProcesserFilterType.GROUPS_ALL) {
                    // 不过滤
                    continue;
                } else if (type == ProcesserFilterType.GROUPS_BRO_DEPT) {
                    // 当前部门的兄弟部门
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
            	//增加了人员兼职部门的控制
            	Set<String> extraDepts = this.cache.getExtraDepts(user.getUserId());
                // The main department is checked first and extra departments only on a miss; break
                // stops at the first match, so a user is added at most once.
                if (departments.contains(user.getDepartment())) {
                    results.add(user);
                    continue;
                }
                else if(extraDepts != null &&  extraDepts.size() >0){
                	for(String s : extraDepts) {
                		if (departments.contains(s)) {
                            results.add(user);
                            break;
                        }
                    }
                }
            }
            return results;
        }
        return users;
    }

    /**
     * True for a null or empty filter list as well as when GROUPS_ALL is present; either case
     * means no department filtering.
     */
    private boolean hasGroupsAll() {
        if (groupsFilters == null || groupsFilters.size() == 0)
            return true;
        if (groupsFilters.size() > 0) {
            for (ProcesserFilterType type : this.groupsFilters) {
                if (type == ProcesserFilterType.GROUPS_ALL)
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs the script in the workflow's engine for this step, with this definition, the user cache
     * and the department id bound as processDef, usersCache and deptId. A null result counts as
     * empty, and an empty result returns the empty list without the department filter. Otherwise
     * the '#'-separated ids are resolved and deduplicated as in processParameter. Script errors
     * are rethrown as PlatformException with the script id.
     */
    private List<IUser> processScript(String deptId, IWorkflow workflow, WorkflowStep step) {
        List<IUser> users = new ArrayList<IUser>();
        Set<String> setUsers = new HashSet<String>();
        if (StringUtils.isEmpty(this.scriptId))
            throw new PlatformException("运行脚本计算处理人时，必须指定脚本编号!");
        ScriptEngine engine = workflow.getScriptEngine(step);
        engine.put("processDef", this);
        engine.put("usersCache", this.cache);
        engine.put("deptId", deptId);
        IScript st = ScriptEngineBuilder.getInstance().getIScript(this.scriptId);
        String result = "";
        try {
            Object o = engine.eval(st.getScript());
            result = o == null ? "" : o.toString();
        } catch (ScriptException f) {
            throw new PlatformException("使用脚本[" + scriptId + "]渲染时发生异常!", f);
        }
        if (StringUtils.isEmpty(result))
            return users;
        String[] procs = result.split("#");
        if (procs != null && procs.length > 0) {
            for (String str : procs) {
                IUser muser = cache.getAvailableUser(str,workflow.getWorkflowDefinition().getFlowType());
                if (muser != null && !setUsers.contains(muser.getUserId())) {
                    users.add(muser);
                    setUsers.add(muser.getUserId());
                }
            }
        }
        return this.processGroupFilter(deptId, workflow, step, users);
    }

    /**
     * Returns an empty list when no organization filters are configured. By deptSelectType, the
     * starting departments are all departments of the previous step's processer, the configured
     * department ids, or all departments of the workflow starter. The cache then fills results and
     * its id set from them, using the raw organization filter text and the shared id from
     * ActionHelper.
     */
    private List<IUser> processOranization(String deptId, IWorkflow workflow, WorkflowStep step) {
        List<IUser> results = new ArrayList<IUser>();
        Set<String> set = new HashSet<String>();
        if (organizationFilters == null || organizationFilters.size() < 1) {
            return results;
        }
        Set<IDepartment> departments = new HashSet<IDepartment>();
        if (this.deptSelectType == DepartmentSelectType.PARENT_STEP) {
            String processer = step.getProcesser();
            IUser user = cache.getUser(processer);
            departments.addAll(user.getAllDepartments());
        } else if (this.deptSelectType == DepartmentSelectType.SELECT) {
            for (String str : this.departments) {
                IDepartment dept = this.cache.getDepartment(str);
                departments.add(dept);
            }
        } else if (this.deptSelectType == DepartmentSelectType.STARTER) {
            String processer = workflow.getWorkflowInfo().getStarter();
            IUser user = cache.getUser(processer);
            departments.addAll(user.getAllDepartments());
        }
        this.cache.fillUserList(results, set, departments, this.strOrganizationFilter, ActionHelper.getShareId());
        return results;
    }

    /**
     * Reads the row for this id and throws WorkflowException when none exists. Each code column
     * goes through valueOf, so a null or unknown value falls back to a default: Groups,
     * SINGLE_MASTER, MULTI_MASTER, PARENT_STEP and DATALIMIT_ALL. Groups and user ids load after
     * the scalar fields, and the validity check runs only when checkValid is set, once everything
     * is loaded.
     */
    public void load(JdbcDAO dao, Connection conn, boolean checkValid) {
        String sql = "SELECT DYBH,CLRXZFS,SFZYXBBMCL,CLLX,CSMC,BXCLLX,JBBH,ZZJGXZDY,BBMDY,BBMDYCS,SJQX FROM T_WORKFLOW_CLRDY WHERE DYBH = ?";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, this.id);
        DynaBean bean = dao.getSingleRow(conn, helper);
        if (bean != null) {
            this.strGroupsFilter = BeanUtils.getString(bean, "SFZYXBBMCL");
            this.strOrganizationFilter = BeanUtils.getString(bean, "ZZJGXZDY");
            // Both filter lists are replaced by the cache's parse of the raw text, not merged with
            // earlier values.
            this.groupsFilters = this.cache.parseFilters(strGroupsFilter);
            this.organizationFilters = this.cache.parseFilters(strOrganizationFilter);

            try {
                this.selectType = ProcesserSelectType.valueOf(BeanUtils.getString(bean, "CLRXZFS"));
            } catch (Exception e) {
                this.selectType = ProcesserSelectType.Groups;
            }
            try {
                this.processType = ProcessType.valueOf(BeanUtils.getString(bean, "CLLX"));
            } catch (Exception e) {
                this.processType = ProcessType.SINGLE_MASTER;
            }
            try {
                this.multiType = MultiProcessType.valueOf(BeanUtils.getString(bean, "BXCLLX"));
            } catch (Exception e) {
                this.multiType = MultiProcessType.MULTI_MASTER;
            }
            this.parameter = BeanUtils.getString(bean, "CSMC");
            this.scriptId = BeanUtils.getString(bean, "JBBH");
            this.strDepartments = BeanUtils.getString(bean, "BBMDYCS");
            // Splits on commas and drops empty parts, so "D1,,D2" adds D1 and D2; ids are added to
            // the existing set.
            try {
                if (!StringUtils.isEmpty(this.strDepartments)) {
                    String[] depts = this.strDepartments.split(",");
                    for (String str : depts) {
                        if (!StringUtils.isEmpty(str)) {
                            this.departments.add(str);
                        }
                    }
                }
            } catch (Exception f) {
            }
            try {
                this.deptSelectType = DepartmentSelectType.valueOf(BeanUtils.getString(bean, "BBMDY"));
            } catch (Exception f) {
                this.deptSelectType = DepartmentSelectType.PARENT_STEP;
            }
            
            try {
                this.dataLimitType = DataLimitType.valueOf(BeanUtils.getString(bean, "SJQX"));
            } catch (Exception e) {
                this.dataLimitType = DataLimitType.DATALIMIT_ALL;
            }
            // Both loaders clear their list first, so a second load replaces groups and user ids
            // rather than appending to them.
            this.loadUserGroups(dao, conn);
            this.loadUsers(dao, conn);
            if (checkValid) {
                WorkflowCheckResult result = this.check();
                if (!result.isValid())
                    throw new WorkflowException("检查处理人定义[" + this.id + "]的有效性没有通过，请认真检查流程配置!,详细检查结果：" + result.getDescription());
            }
        } else {
            throw new WorkflowException("指定的处理人定义不存在[" + this.id + "],请检查配置是否正确!");
        }
    }

    /**
     * 加载用户列表
     * 
     * @param dao
     * @param conn
     */
    private void loadUsers(JdbcDAO dao, Connection conn) {
        // Ids come back ordered by PXH, which fixes the order of the Select strategy's input
        // before listProcesser's final sort.
        String sql = "SELECT YHID FROM T_WORKFLOW_LCBZCLR WHERE DYBH = ? ORDER BY PXH ";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, this.id);
        List<DynaBean> beans = dao.getListValue(conn, helper);
        this.users.clear();
        if (beans != null && beans.size() > 0)
            for (DynaBean bean : beans) {
                this.users.add(BeanUtils.getString(bean, "YHID"));
            }
    }

    private void loadUserGroups(JdbcDAO dao, Connection conn) {
        // Joins the definition to its group links and the group view, ordered by link PXH. Each
        // row becomes a JDBCUserGroup with its id, its default user resolved from MRCLR through
        // the cache, and its sort number. The group then loads its own data on the same connection
        // before it is added.
        String sql = new StringBuilder(256).append(" SELECT YHZ.ZBH,YHZ.ZMC,GX.PXH,GX.MRCLR,GX.PXH")
                .append(" FROM T_WORKFLOW_CLRDY CLR ")
                .append("      INNER JOIN T_WORKFLOW_LCBZCLRY GX ON CLR.DYBH = GX.DYBH")
                .append("      INNER JOIN V_WORKFLOW_YHZ YHZ ON YHZ.ZBH = GX.YHZBH")
                .append(" WHERE CLR.DYBH = ?").append(" ORDER BY GX.PXH ASC ").toString();
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, this.id);
        List<DynaBean> beans = dao.getListValue(conn, helper);
        this.groups.clear();
        if (beans != null && beans.size() > 0)
            for (DynaBean bean : beans) {
                IUserGroup group = new JDBCUserGroup();
                group.setGroupId(BeanUtils.getString(bean, "ZBH"));
                group.setDefaultUser(JDBCUsersCache.getInstance().getUser(BeanUtils.getString(bean, "MRCLR")));
                group.setPxh(BeanUtils.getIntValue(bean, "PXH"));
                group.load(dao, conn);
                this.groups.add(group);
            }
    }

    /**
     * Returns a result marked valid; load throws only when a result comes back invalid, with its
     * description appended to the message.
     */
    public WorkflowCheckResult check() {
        WorkflowCheckResult res = new WorkflowCheckResult();
        res.setValid(true);
        // 如果检查结果为false，那么标记对象结果为无效，同时在description中说明原因
        return res;
    }

    /**
     * @return the parameter
     */
    public String getParameter() {
        return parameter;
    }

    /**
     * @param parameter
     *            the parameter to set
     */
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * @return the multiType
     */
    public MultiProcessType getMultiType() {
        return multiType;
    }

    /**
     * @param multiType
     *            the multiType to set
     */
    public void setMultiType(MultiProcessType multiType) {
        this.multiType = multiType;
    }

    /**
     * @return the strGroupsFilter
     */
    public String getStrGroupsFilter() {
        return strGroupsFilter;
    }

    /**
     * @param strGroupsFilter
     *            the strGroupsFilter to set
     */
    public void setStrGroupsFilter(String strGroupsFilter) {
        this.strGroupsFilter = strGroupsFilter;
    }

    /**
     * @return the strOrganizationFilter
     */
    public String getStrOrganizationFilter() {
        return strOrganizationFilter;
    }

    /**
     * @param strOrganizationFilter
     *            the strOrganizationFilter to set
     */
    public void setStrOrganizationFilter(String strOrganizationFilter) {
        this.strOrganizationFilter = strOrganizationFilter;
    }

    /**
     * @return the groupsFilters
     */
    public List<ProcesserFilterType> getGroupsFilters() {
        return groupsFilters;
    }

    /**
     * @param groupsFilters
     *            the groupsFilters to set
     */
    public void setGroupsFilters(List<ProcesserFilterType> groupsFilters) {
        this.groupsFilters = groupsFilters;
    }

    /**
     * @return the organizationFilters
     */
    public List<ProcesserFilterType> getOrganizationFilters() {
        return organizationFilters;
    }

    /**
     * @param organizationFilters
     *            the organizationFilters to set
     */
    public void setOrganizationFilters(List<ProcesserFilterType> organizationFilters) {
        this.organizationFilters = organizationFilters;
    }

    /**
     * Builds a new instance through setters rather than Object.clone. The group list and both
     * filter lists are the same instances as in the original, so changing their contents affects
     * both. Fields not set here keep the new instance's defaults.
     */
    @Override
    public WorkflowProcessersDefinition clone() throws CloneNotSupportedException {
        WorkflowProcessersDefinition other = new WorkflowProcessersDefinition();
        other.setId(this.id);
        other.setOwner(this.owner);
        other.setStrGroupsFilter(this.strGroupsFilter);
        other.setStrOrganizationFilter(this.strOrganizationFilter);
        other.setGroupsFilters(groupsFilters);
        other.setOrganizationFilters(organizationFilters);
        other.setSelectType(this.selectType);
        other.setProcessType(this.processType);
        other.setGroups(this.groups);
        other.setParameter(this.parameter);
        return other;
    }
    
    /**
     * 取默认处理人
     * @param department
     * @param workflow
     * @param step
     * @return
     */
    public List<IUser> getDefaultUsers(String department, IWorkflow workflow, WorkflowStep step){
    	// Only the Groups strategy has defaults; any other select type returns an empty list. A
    	// group's default user is kept only if it is in the department-filtered member list,
    	// checked with contains, so a default outside the allowed departments is dropped. The
    	// order follows the groups.
    	List<IUser> defaultUsers = new ArrayList<>();
    	if(this.selectType == ProcesserSelectType.Groups) {
    		List<IUser> users = processGroup(department, workflow, step);
    		if(users!= null && users.size()>0) {
    			for (IUserGroup group : this.groups) {
					IUser user = group.getDefaultUser();
					if(user != null && users.contains(user))
						defaultUsers.add(user);
				}
    		}
    	}
    	return defaultUsers;
    }
}
