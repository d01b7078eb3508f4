/*
 * Loads departments, users, extra user–department links, start permissions and organizations from
 * the database into one shared in-memory cache, and links users to a department tree by their type
 * codes. getInstance runs reload once. reload clears all state and then loads departments, users
 * and extra links before processRelations. That step needs all three to find the single ROOT
 * department and the single ORG_LEADER, build the tree and bind users to it. Derived lists such as
 * all department leaders, speakers and workers, and sub, sibling and parent workers, are built on
 * first request and dropped by clear on the next reload. fillUserList turns a '#'-separated filter
 * string into ProcesserFilterType values and collects the matching users with no repeats by user
 * id.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.ProcesserFilterType;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;

/**
 * 用户缓存，根据用户的类型已经建立好了
 * 用户的缓存结构。该类从数据库预加载所有
 * 用户，并根据用户的类型建立用户的索引。<br/>
 * 
 */
public class JDBCUsersCache {
	
	// 单态实例
	private static JDBCUsersCache INSTANCE = new JDBCUsersCache();
	// 用户缓存
	private final Map<String, IUser> CACHE = new LinkedHashMap<String, IUser>();
	// 用户部门缓存
	private final Map<String, IDepartment> DEPT_CACHE = new LinkedHashMap<String, IDepartment>();

	// 用户与部门的多对多关系
	private final Map<String, Map<String, String>> extraUserDeptRelation = new HashMap<String, Map<String, String>>();
	
	// 用户可启动的流程
	private final Map<String, List<String>> userWorkflows = new LinkedHashMap<String, List<String>>();
	
	// 机构
	private final Map<String, String> orgs = new LinkedHashMap<String, String>();

	// 顶级部门
	private IDepartment root = null;
	// 机构主要负责人
	private IUser leader = null;
	// 机构领导
	private List<IUser> otherLeaders = new ArrayList<IUser>();
	// 机构的所有领导
	private List<IUser> allLeaders = new ArrayList<IUser>();
	// 机构的所有部门领导
	private List<IUser> allDeptLeaders;// 包括部门主,次要负责人
	/**
	 * Null means not yet computed; processAllDeptLeaders builds this list together with
	 * allDeptLeaders, allDeptSLeaders and allSpeakers, and clear sets all of them back to null.
	 */
	private List<IUser> allDeptHLeaders;// 仅部门主要负责人
	private List<IUser> allDeptSLeaders;// 仅部门次要负责人
	private List<IUser> allSpeakers;// 所有部门发言人

	// 比较器
	private UserComparator comparator = new UserComparator();
	// 所有部门的工作人员
	private List<IUser> allWorkers;

	// 某部门/机构的下级部门人力,缓存结果是为了提高效率,不必再次计算
	private final Map<String, List<IUser>> subDeptWorkers = new HashMap<String, List<IUser>>();// 某部门/机构的下级部门人力
	// 某部门的同级部门人力缓存
	private final Map<String, List<IUser>> broDeptWorkers = new HashMap<String, List<IUser>>();
	// 某部门/人力的上级部门人力缓存
	private final Map<String, List<IUser>> supDeptWorkers = new HashMap<String, List<IUser>>();

	/**
	 * 私有构造函数
	 */
	private JDBCUsersCache(){
	}
	/**
	 * Read and written only inside the synchronized getInstance. It is set after reload returns,
	 * so a reload that throws leaves it false and the next call tries again.
	 */
	private static boolean load = false;
	/**
	 * 获取实例
	 * @return
	 */
	public final synchronized static JDBCUsersCache getInstance(){
		// Only the first successful call loads from the database; later calls return the already
		// built instance without reloading.
		if(!load){
			INSTANCE.reload();
			load = true;
		}
		return INSTANCE;
	}

	
	/**
	 * 加载缓存
	 */
	public void reload(){
		
		// 清空缓存
		clear();
		// 加载部门
		loadDepartments();
		// 加载用户
		loadUsers();
		// 加载用户和部门的多对多关系
		loadExtraUserDeptRelation();
		// 建立关系
		processRelations();
		// 加载用户参与的流程
		loadUserWorkflow();
		// 加载机构
		loadOrgs();
	}

	// 加载用户和部门的多对多关系
	private void loadExtraUserDeptRelation(){
		// The map is rebuilt from scratch. Its key is a user id and its value maps a department id
		// to that row's SFLD text, which bindUserToDept later splits on '#' into extra type codes.
		extraUserDeptRelation.clear();
		
		JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
		String sql = "SELECT YHID, BMBH, SFLD FROM T_ADMIN_RMS_YHBMGX WHERE SFYX = '1'";
		QueryHelper query = new QueryHelper(sql);
		List<DynaBean> beans = dao.getListValue(null, query);
		if(!BeanUtils.emptyCollection(beans)){
			
			for(DynaBean bean : beans){
				String userId =BeanUtils.getString(bean, "YHID");
				String deptId = BeanUtils.getString(bean, "BMBH");
				String isLeader = BeanUtils.getString(bean, "SFLD");
				
				// Rows without a user or a department cannot be indexed and are skipped.
				if( StringUtils.isEmpty(userId) || StringUtils.isEmpty(deptId) ){
					continue;
				}
				
				if(extraUserDeptRelation.containsKey(userId)){
					// A repeated (user, department) pair overwrites the earlier SFLD value, so the
					// last row read wins.
					extraUserDeptRelation.get(userId).put(deptId, isLeader);
					
				}else{
					Map<String, String> depts = new HashMap<String, String>();
					depts.put(deptId, isLeader);
					extraUserDeptRelation.put(userId, depts);
				}
				
			}
		}
	}
	
	// 加载机构
	private void loadOrgs(){
		// Emptied first so that a call from getOrgName after a cache miss rebuilds the whole map
		// instead of merging into it.
		orgs.clear();
		
		JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
		String sql = "SELECT ORGID,ORGMC FROM T_PD_ORGANIZATION ORDER BY PXH";
		QueryHelper helper = new QueryHelper(sql);
		List<DynaBean> beans = dao.getListValue(null, helper);
		helper.clearParameters();
		if(!BeanUtils.emptyCollection(beans)){
			for(DynaBean bean : beans){
				String orgid = BeanUtils.getString(bean, "ORGID");
				String orgmc = BeanUtils.getString(bean, "ORGMC");
				// The LinkedHashMap keeps PXH order; a repeated ORGID keeps its first position but
				// takes the name from the last row.
				orgs.put(orgid, orgmc);
			}
		}
	}
	
	/*
	 * 加载用户可启动的流程，按流程排序号排序
	 */
	public void loadUserWorkflow(){
		// Entries are built as "processId_order" strings so that UserWorkflowsComparator can sort
		// them by the order number after the underscore before they are reduced to bare process
		// ids.
		userWorkflows.clear();
		Map<String,List<String>> tempUserWorkflows = new HashMap<String,List<String>>();
		
		JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
		
		String sql = "SELECT QX.YHBH,QX.LCBH,DY.PXH FROM V_WORKFLOW_QDQX QX JOIN T_WORKFLOW_YWLCDY DY ON QX.LCBH = DY.LCBH";
		QueryHelper helper = new QueryHelper(sql);
		List<DynaBean> beans = dao.getListValue(null, helper);
		helper.clearParameters();
		if(!BeanUtils.emptyCollection(beans)){
			for(DynaBean bean : beans){
				String lcbh = BeanUtils.getString(bean, "LCBH");
				String yhid = BeanUtils.getString(bean, "YHBH");
				int pxh = BeanUtils.getIntValue(bean, "PXH");
				// Example: process LC01 with PXH 3 gives "LC01_3".
				String value = lcbh+"_"+pxh;
				if(!tempUserWorkflows.containsKey(yhid)){
					List<String> list = new ArrayList<String>();
					list.add(value);
					tempUserWorkflows.put(yhid, list);
				}else{
					// The same process can reach a user through several rows, so an entry is added
					// only if it is not there yet.
					if(!tempUserWorkflows.get(yhid).contains(value)){
						tempUserWorkflows.get(yhid).add(value);
					}
				}
			}
		}
		
		// The second source grants start rights by department and role: BMBH is a comma-separated
		// list of department ids and BMJS is a filter string for fillUserList. This relies on
		// processRelations having already built the tree and leader lists, which is why reload
		// calls this method after it.
		helper.setHql("SELECT QX.LCBH,QX.BMBH,QX.BMJS,DY.PXH FROM T_WORKFLOW_QDRDY QX JOIN T_WORKFLOW_YWLCDY DY ON QX.LCBH = DY.LCBH");
		List<DynaBean> datainfo = dao.getListValue(null, helper);
		Map<String,List<IUser>> map = new HashMap<String,List<IUser>>();
		if(datainfo != null && datainfo.size() > 0){
			//查询流程启动权限的人员
			for (DynaBean bean : datainfo) {
				String lcbh = (String) bean.get("LCBH");
				String bmbh = (String) bean.get("BMBH");
				String bmjs = (String) bean.get("BMJS");
				int pxh = BeanUtils.getIntValue(bean, "PXH");
				Set<IDepartment> departments = new HashSet<IDepartment>(); 
				String[] bmbhs = bmbh == null ? new String[0] : bmbh.split(",");
				for (String bh : bmbhs) {
					// An unknown id puts null into the set; the per-department branches of
					// fillUserList skip null departments.
					IDepartment dept = INSTANCE.getDepartment(bh);
					departments.add(dept);
				}
				String key = lcbh+"_"+pxh;
				if(!map.containsKey(key)){
					List<IUser> results = new ArrayList<IUser>();
					// Each row gets a fresh id set, so the same user can be added to one key's
					// list more than once; the contains check further down keeps each user's
					// workflow list free of repeats.
					Set<String> set = new HashSet<String>();
					fillUserList(results, set, departments, bmjs);
					map.put(key, results);
				}else{
					List<IUser> results = map.get(key);
					Set<String> set = new HashSet<String>();
					fillUserList(results, set, departments, bmjs);
					map.put(key,results);
				}
			}
		}
		// Turns the process-to-users map into a user-to-processes map and merges it with the
		// direct grants from the first query.
		Set<String> set = map.keySet();
		if(set != null && set.size() > 0){
			for (String key : set) {
				List<IUser> users = map.get(key);
				for (IUser user : users) {
					String id = user.getUserId();
					if(!tempUserWorkflows.containsKey(id)){
						List<String> list = new ArrayList<String>();
						list.add(key);
						tempUserWorkflows.put(id, list);
					}else{
						if(!tempUserWorkflows.get(id).contains(key)){
							tempUserWorkflows.get(id).add(key);
						}
					}
				}
			}
		}
		
		if(tempUserWorkflows != null && tempUserWorkflows.size() > 0){
			for (String yhid : tempUserWorkflows.keySet()) {
				List<String> list = tempUserWorkflows.get(yhid);
				// Example: ["LC02_5", "LC01_2"] sorts to ["LC01_2", "LC02_5"] and is then reduced
				// to ["LC01", "LC02"].
				Collections.sort(list, new UserWorkflowsComparator());
				List<String> list2 = new ArrayList<String>();
				if(list != null && list.size() > 0){
					for (String s : list) {
						list2.add(s.split("_")[0]);
					}
				}
				userWorkflows.put(yhid, list2);
			}
		}
	}

	
	/**
	 * 清空缓存
	 */
	private void clear(){
		
		// The fixed lists are cleared in place, while the lazy lists are set to null so that their
		// getters rebuild them from the new data.
		root = null;
		leader = null;
		CACHE.clear();
		DEPT_CACHE.clear();
		
		if(otherLeaders != null){
			otherLeaders.clear();
		}
		if(allLeaders != null){
			allLeaders.clear();
		}
		
		if(allDeptHLeaders != null){
			allDeptHLeaders.clear();
			allDeptHLeaders = null;
		}
		
		if(allDeptLeaders != null){
			allDeptLeaders.clear();
			allDeptLeaders = null;
		}
		
		if(allDeptSLeaders != null){
			allDeptSLeaders.clear();
			allDeptSLeaders = null;
		}
		
		if(allSpeakers != null){
			allSpeakers.clear();
			allSpeakers = null;
		}
		if(allWorkers != null){
			allWorkers.clear();
			allWorkers = null;
		}
		subDeptWorkers.clear();
		broDeptWorkers.clear();
		supDeptWorkers.clear();
	}
	
	
	/**
	 * Turns the flat department and user caches into an organization: it fixes the root and the
	 * head leader, collects the other leaders, links parents to children, and then attaches users
	 * to each department.
	 */
	protected void processRelations(){
		
		// 查找所有的根
		List<IDepartment> roots = findRoots();
		// Exactly one department may have an empty parent and the id "ROOT"; with none or several,
		// the load stops with a PlatformException.
		if(roots.size() != 1){
			throw new PlatformException("组织机构表中，根部门数量不正确,判断是否为根部门 的标志是[SJZZXH='',ZZBH='ROOT'],注意区分大小写!");
		}
		// 确定根已经出来了
		root = roots.get(0);
		 // 一. 确定机构的主要负责人
		List<IUser> hleaders = findUsers("ORG_LEADER");
		// Likewise exactly one user must carry the ORG_LEADER type.
		if(hleaders.size() != 1){
			throw new PlatformException("用户中类型为[组织主要领导]的用户数量不正确，一个组织只能有一个[SFLD='ORG_LEADER']");
		}
		leader = hleaders.get(0);
		// 二. 其它领导
		otherLeaders = findUsers("ORG_LEADERS");
		// allLeaders starts with the head leader. Other leaders are added only if their id
		// differs, so a user who holds both types appears once, and the list is then sorted by
		// order.
		allLeaders.add(leader);
		if(otherLeaders != null && otherLeaders.size() > 0){
			for(IUser user : otherLeaders){
				if(!leader.getUserId().equals(user.getUserId())){
					allLeaders.add(user);
				}
			}
		}
		// 排序1下
		Collections.sort(allLeaders, comparator);
		Collections.sort(otherLeaders, comparator);
		 // 三. 将用户关联到部门上
		buildDepartmentTree(root);
		bindUserToDept(root);
		
	}
	
	/**
	 * 根据用户的类型查找用户
	 * @param userType
	 * @return
	 */
	private List<IUser> findUsers(String userType){
		// Linear scan of every cached user. Collections.sort is stable, so users with equal order
		// keep the cache's insertion order, which follows the BMBH and PXH order of the user
		// query.
		List<IUser> users = new ArrayList<IUser>();
		for(String key : CACHE.keySet()){
			IUser user = CACHE.get(key);
			if(user.hasUserType(userType)){
				users.add(user);
			}
		}
		// 排序一下
		Collections.sort(users, new UserComparator());
		return users;
	}
	
	
	/**
	 * 将用户绑定在部门上
	 * @param dept
	 */
	private void bindUserToDept(IDepartment dept){
		
		// The cast requires every cached department to be a JDBCWorkflowDepartment, which is what
		// fetchDeptInfo creates.
		JDBCWorkflowDepartment jwd = (JDBCWorkflowDepartment)dept;
		
		// 1. 本部门的用户
		List<IUser> users = findDeptUsers(dept.getDeptId());
		// 分管部门领导
		if(!StringUtils.isEmpty(jwd.getDirectorString())){
			// FGBMLD holds a single user id. The director also records this department as one it
			// manages, which the *_MANAGE_DEPT filters of fillUserList read later.
			IUser user = getUser(jwd.getDirectorString());
			jwd.setDirector(user);
			if(user != null){
				user.addManageDept(jwd);
			}
		}
		// 权限管理人员
		if(!StringUtils.isEmpty(jwd.getRightMgString())){
			// QXGLRY is a '#'-separated list of user ids and is resolved through getUsers.
			jwd.setAllRightManagers(getUsers(jwd.getRightMgString()));
		}
		
		if(users != null && users.size() > 0){
			for(IUser user : users){
				if(user != null){
					// first makes sure a user is added as a worker at most once. Users with no
					// type or with WORKER are workers, and org leaders with no worker type are
					// added as workers too. Example: "ORG_LEADER#ORG_LEADERS" is added once by the
					// ORG_LEADER check, and the ORG_LEADERS check is then skipped.
					boolean first = true;
					if(StringUtils.isEmpty(user.getUserTypeString())
							|| user.hasUserType("WORKER")){
						jwd.addWorkder(user);
						first = false;
					}
					if(user.hasUserType("DEPT_LEADER")){
						jwd.setLeader(user);
					}
					if(user.hasUserType("DEPT_LEADERS")){
						jwd.addOtherLeader(user);
					}
					if(user.hasUserType("DEPT_SPEAKER")){
						jwd.addSpeaker(user);
					}
					if(user.hasUserType("ORG_LEADER") && first){
						jwd.addWorkder(user);
						first = false;
					}
					if(user.hasUserType("ORG_LEADERS") && first){
						jwd.addWorkder(user);
					}
					
				}
			}
		}

		// 1. 当前部门的用户是否还以用户类型以外的身份位于此部门
		List<IUser> extraUsers = findExtraDeptUsers(dept.getDeptId());
		if(extraUsers != null && extraUsers.size() > 0){
			for(IUser user : extraUsers ){
				if(user != null){
					// This reads the role string stored for this user and this department by
					// loadExtraUserDeptRelation. An empty value means plain worker; otherwise the
					// '#'-separated codes apply. Example: "WORKER#DEPT_SPEAKER" adds the user as
					// both worker and speaker. Org-level codes have no effect here.
					String strExtraTypes = extraUserDeptRelation.get(user.getUserId()).get(dept.getDeptId());
					List<String> extraTypes = null;
					if(!StringUtils.isEmpty(strExtraTypes)){
						extraTypes = Arrays.asList(strExtraTypes.split("#"));
					}
					if(StringUtils.isEmpty(strExtraTypes) || extraTypes.contains("WORKER")){
						jwd.addWorkder(user);
					}
					if (extraTypes != null && extraTypes.size() > 0) {
						if(extraTypes.contains("DEPT_LEADER")){
							jwd.setLeader(user);
						}
						if(extraTypes.contains("DEPT_LEADERS")){
							jwd.addOtherLeader(user);
						}
						if(extraTypes.contains("DEPT_SPEAKER")){
							jwd.addSpeaker(user);
						}
					}
				}
			}
		}
		
		// 排序一下
		if(!BeanUtils.emptyCollection(jwd.getOtherLeaders())){
			// The sorting runs after both passes so that home-department members and extra members
			// are merged by order.
			Collections.sort(jwd.getOtherLeaders(), comparator);
		}
		if(!BeanUtils.emptyCollection(jwd.getWorkers())){
			Collections.sort(jwd.getWorkers(), comparator);
		}
		// 2. 继续找下级部门
		if(jwd.hasChildren()){
			// Depth-first: each child is bound only after this department is complete.
			List<IDepartment> childrens = jwd.getChildrens();
			for(IDepartment children : childrens){
				bindUserToDept(children);
			}
		}
		
	}
	
	
	/**
	 * 查找本部门的用户
	 * @param deptId
	 * @return
	 */
	private List<IUser> findDeptUsers(String deptId){
		List<IUser> users = new ArrayList<IUser>();
		for(String key : CACHE.keySet()){
			IUser user = CACHE.get(key);
			// Matches on the user's own BMBH; extra memberships are handled by findExtraDeptUsers.
			if(deptId.equals(user.getDepartment())){
				users.add(user);
			}
		}
		// 排序一下
		Collections.sort(users, new UserComparator());
		return users;
	}
	
	/**
	 * 查找人员部门与组织部门多对多用户
	 * @param deptId 部门编号
	 * @return List<IUser>
	 */
	private List<IUser> findExtraDeptUsers(String deptId){
		List<IUser> users = new ArrayList<IUser>();
		
		if(extraUserDeptRelation != null && extraUserDeptRelation.size() > 0){
			Iterator<Map.Entry<String, Map<String, String>>> iterator = extraUserDeptRelation.entrySet().iterator();
			
			while(iterator.hasNext()){
				Map.Entry<String, Map<String, String>> userDepts = iterator.next();
				
				String userId = userDepts.getKey();
				Map<String, String> depts = userDepts.getValue();
				
				if(StringUtils.isEmpty(userId) || depts == null || depts.size() <= 0){
					continue;
				}
				
				// Any user whose extra link map contains this department is included, whatever
				// role text is stored for it.
				if(depts.containsKey(deptId)){
					IUser user = CACHE.get(userId);
					users.add(user);
				}
			}
		}
		
		// 排序一下
		Collections.sort(users, new UserComparator());
		
		return users;
	}
	
	/**
	 * 构建部门树
	 * @param dept
	 */
	private void buildDepartmentTree(IDepartment dept){
		// Each call scans the whole department cache for children, so the build is quadratic in
		// the number of departments. Children are added in PXH order because the cache keeps query
		// order. Departments that cannot be reached from ROOT never join the tree and get no users
		// bound.
		JDBCWorkflowDepartment jwd = (JDBCWorkflowDepartment)dept;
		for(String key : DEPT_CACHE.keySet()){
			JDBCWorkflowDepartment d = (JDBCWorkflowDepartment)DEPT_CACHE.get(key);
			if(jwd.getDeptId().equals(d.getParentId())){
				jwd.addChildren(d);
				d.setParent(jwd);
				buildDepartmentTree(d);
			}
		}
	}
	
	/**
	 * 查找根
	 * @return
	 */
	private List<IDepartment> findRoots(){
		List<IDepartment> roots = new ArrayList<IDepartment>(4);
		for(String key : DEPT_CACHE.keySet()){
			IDepartment dept = DEPT_CACHE.get(key);
			// Both conditions are required, and the id comparison is case sensitive.
			if(StringUtils.isEmpty(dept.getParentId())
					&& "ROOT".equals(dept.getDeptId())){
				roots.add(dept);
			}
		}
		return roots;
	}
	
	/**
	 * 从数据库加载部门
	 */
	protected void loadDepartments(){
		JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
		String sql = 
				" SELECT ZZBH,ZZJC,ZZQC,ZZDH,SJZZXH,SFYX,PXH,PYJX,FGBMLD,SJQX,QXGLRY,ZZLX FROM T_ADMIN_RMS_ZZJG ORDER BY PXH ASC ";
		QueryHelper helper = new QueryHelper(sql);
		
		List<DynaBean> beans = dao.getListValue(null, helper);
		if(beans != null && beans.size() > 0){
			// The cache is cleared only when the query returns rows; within reload it has already
			// been emptied by clear. A repeated ZZBH replaces the earlier department.
			DEPT_CACHE.clear();
			for(DynaBean bean : beans){
				if(bean != null){
					IDepartment department = fetchDeptInfo(bean);
					DEPT_CACHE.put(department.getDeptId(), department);
				}
			}
		}
	}
	
	private IDepartment fetchDeptInfo(DynaBean bean){
		JDBCWorkflowDepartment dept = new JDBCWorkflowDepartment();
		// SFYX equal to "1" marks the department active; any other value, including null, makes it
		// inactive.
		dept.setActive("1".equals(BeanUtils.getString(bean, "SFYX")));
		dept.setDeptId(BeanUtils.getString(bean, "ZZBH"));
		dept.setDeptName(BeanUtils.getString(bean, "ZZQC"));
		dept.setDeptShortName(BeanUtils.getString(bean, "ZZJC"));
		dept.setParentId(BeanUtils.getString(bean, "SJZZXH"));
		dept.setOrder(BeanUtils.getIntValue(bean, "PXH"));
		
		dept.setDirectorString(BeanUtils.getString(bean, "FGBMLD"));
		dept.setRightMgString(BeanUtils.getString(bean, "QXGLRY"));
		dept.setDataLimit(BeanUtils.getString(bean, "SJQX"));
		dept.setDeptType(BeanUtils.getString(bean, "ZZLX"));
		
		return dept;
	}
	
	/**
	 * 获取用户的缓存Map
	 * @return
	 */
	public Map<String, IUser> getUserCache(){
		// Returns the live map itself, so changes made by callers change the cache.
		return CACHE;
	}
	
	/**
	 * 重新加载用户
	 */
	public void loadUsers(){
		JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());

		// Users are read in department and then PXH order, and CACHE keeps that order for every
		// later scan.
		String sql = new StringBuffer(" SELECT A.YHID AS YHBH,A.YHMC AS YHM,A.BMBH,A.PXH,A.YHBJ,A.SFYX,A.SFZG,")
		.append(" A.WWYX AS YXDZ,A.BGDH,A.YHSJ,A.YHZW,A.XB,A.YHCW,A.SFLD,Z.ZZJC,Z.SJQX,A.SFWTRW,A.SQKSSJ,A.SQJZSJ,A.YHDH ")
		.append(" FROM T_ADMIN_RMS_YH A ").append(" LEFT JOIN T_ADMIN_RMS_ZZJG Z ON A.BMBH = Z.ZZBH ")
		.append(" ORDER BY A.BMBH ASC,A.PXH ASC").toString();
		
		QueryHelper helper = new QueryHelper(sql);
		
		List<DynaBean> beans = dao.getListValue(null, helper);
		if(beans != null && beans.size() > 0){
			// As with departments, the existing entries are replaced only when the query returns
			// at least one row.
			CACHE.clear();
			for(DynaBean bean : beans){
				if(bean != null){
					IUser user = fetchUserInfo(bean);
					CACHE.put(user.getUserId(), user);
				}
			}
		}
	}
	
	/**
	 * 重新加载单个用户之用
	 * @param yhbh
	 * @return
	 */
	public synchronized IUser loadUser(String yhbh){
		JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
		String sql = new StringBuffer(" SELECT A.YHID AS YHBH,A.YHMC AS YHM,A.BMBH,A.PXH,A.YHBJ,A.SFYX,A.SFZG, ")
		.append(" A.WWYX AS YXDZ,A.BGDH,A.YHSJ,A.YHZW,A.XB,A.YHCW,A.SFLD,Z.ZZJC,Z.SJQX,A.SFWTRW,A.SQKSSJ,A.SQJZSJ,A.YHDH ")
		.append(" FROM T_ADMIN_RMS_YH A ").append(" LEFT JOIN T_ADMIN_RMS_ZZJG Z ON A.BMBH = Z.ZZBH ")
		.append(" WHERE A.YHID = ? ").toString();
		
		QueryHelper helper = new QueryHelper(sql);
		// The id is bound as a parameter instead of being joined into the SQL text.
		helper.addParameter("1", Types.VARCHAR, yhbh);
		DynaBean bean = dao.getSingleRow(null, helper);
		if(bean != null){
			IUser user = fetchUserInfo(bean);
			// The user is cached but not bound to any department, so a user loaded this way is
			// missing from the department lists until the next reload.
			CACHE.put(user.getUserId(), user);
			return user;
		}
		return null;
	}
	
	//根据流程获取用户
	public IUser getAvailableUser(String userId, String flowType){
		IUser user = getUser(userId);
		if(user == null){
			return null;
		}
		
		// 用户不可用时考虑委托关系
		if(user.isActive() && user.isValid()){
			return user;
		}
		return getDelegateUser(userId);
	}
	
	/**
	 * 获取委托的用户
	 * @param yhbh
	 * @return
	 */
	public IUser getDelegateUser(String yhbh){
		IUser self =  getUser(yhbh);
		if(self == null){
			return null;
		}
		// Follows the YHBJ delegate chain starting from the user's own delegate. It returns the
		// first user who is valid, active and not in delegation, or null when the chain ends or
		// comes back to a user already visited.
		IUser delegate = getUser(self.getDelegate());
		Set<String> visited = new HashSet<String>();
		while(delegate !=null && visited.add(delegate.getUserId())){
			if(delegate.isValid() && delegate.isActive() && !delegate.isInDelegate()){
				return delegate;
			}else{
				delegate = getUser(delegate.getDelegate());
			}
		}
		return null;
	}
	
	/**
	 * 按人员编号获取人员
	 * @param yhbh
	 * @return
	 */
	public synchronized IUser getUser(String yhbh){
		// On a miss this goes to the database. A failed lookup is not cached, so an unknown id is
		// queried again on every call.
		if(CACHE.get(yhbh) != null){
			return CACHE.get(yhbh);
		}else{
			return loadUser(yhbh);
		}
	}
	
	/**
	 * 按人员ID获取人员
	 * @param yhbh
	 * @return
	 */
	public List<IUser> getUsers(String yhbh){
		if (StringUtils.isNotEmpty(yhbh)) {
			// Example: "U1#U2" gives two lookups. An unknown id leaves a null entry in its place,
			// and empty input returns null rather than an empty list.
			String[] bhs = yhbh.split("#");
			List<IUser> users = new ArrayList<IUser> (bhs.length);
			for (String bh : bhs) {
				users.add(getUser(bh));
			}
			return users;
		}
		return null;
		
	}
	
	/**
	 * 从DynaBean中获取用户
	 * @param bean
	 * @return
	 */
	private final IUser fetchUserInfo(DynaBean bean){
		IUser user = new JDBCWorkflowUser();
		user.setUserId(BeanUtils.getString(bean, "YHBH"));
		user.setUserName(BeanUtils.getString(bean, "YHM"));
		user.setDepartment(BeanUtils.getString(bean, "BMBH"));
		user.setOrder(BeanUtils.getIntValue(bean, "PXH"));
		user.setDelegate(BeanUtils.getString(bean, "YHBJ"));
		// SFYX sets the valid flag and SFZG the active flag, and each is true only for the text
		// "1".
		user.setValid("1".equals(BeanUtils.getString(bean, "SFYX")));
		user.setActive("1".equals(BeanUtils.getString(bean, "SFZG")));
		user.setMailAddress(BeanUtils.getString(bean, "YXDZ"));
		user.setTelephone(BeanUtils.getString(bean, "BGDH"));
		user.setMobile(BeanUtils.getString(bean, "YHSJ"));
		user.setYhcw(BeanUtils.getString(bean, "YHCW"));
		user.setDepartmentName(BeanUtils.getString(bean, "ZZJC"));
		user.setUserTypeString(BeanUtils.getString(bean, "SFLD"));
		// Only that exact value passes false; any other value, including null, passes true.
		user.setUserSex(!"女".equals(BeanUtils.getString(bean, "XB")));	
		// A user with no type string is treated as a plain worker.
		if(StringUtils.isEmpty(user.getUserTypeString())){
			user.addUserType("WORKER");
		}else{
			try{
				// Codes are split on '#'; empty pieces and codes outside the six known ones are
				// ignored.
				String[] userTypes = user.getUserTypeString().split("[#]");
				for(String userType : userTypes){
					if(StringUtils.isEmpty(userType)){
						continue;
					}
					if("WORKER".equals(userType)){
						user.addUserType("WORKER");
					}else if("DEPT_LEADER".equals(userType)){
						user.addUserType("DEPT_LEADER");
					}else if("DEPT_LEADERS".equals(userType)){
						user.addUserType("DEPT_LEADERS");
					}else if("DEPT_SPEAKER".equals(userType)){
						user.addUserType("DEPT_SPEAKER");
					}else if("ORG_LEADER".equals(userType)){
						user.addUserType("ORG_LEADER");
					}else if("ORG_LEADERS".equals(userType)){
						user.addUserType("ORG_LEADERS");
					}
				}
			}catch (Exception f) {}
		}

		user.setDataLimit(BeanUtils.getString(bean, "SJQX"));

		user.setDelegateTask("1".equals(BeanUtils.getString(bean, "SFWTRW")));// 是否委托任务
		user.setAuthBeginDate(BeanUtils.getDateValue(bean, "SQKSSJ"));
		user.setAuthEndDate(BeanUtils.getDateValue(bean, "SQJZSJ"));// 授权截止时间
		user.setUserCode(BeanUtils.getString(bean, "YHDH"));// 用户代号

		return user;
	}
	
	/**
	 * 获取根部门
	 * @return
	 */
	public IDepartment getRootDepartment(){
		return root;
	}
	
	/**
	 * 查找部门信息
	 * @param deptId
	 * @return
	 */
	public IDepartment findDepartment(String deptId){
		return DEPT_CACHE.get(deptId);
	}
	
	// 用户比较器
	public final static class UserComparator implements Comparator<IUser>{
		/**
		 * Orders users by ascending order number.
		 */
		public int compare(IUser o1, IUser o2) {
			int pxh1 = o1.getOrder();
			int pxh2 = o2.getOrder();
			return pxh1 - pxh2;
		}
	}
	
	// 用户流程比较器
	public final static class UserWorkflowsComparator implements Comparator<String>{
		public int compare(String s1, String s2) {
			// Expects "processId_order" strings as built by loadUserWorkflow and compares the
			// number after the underscore.
			int pxh1 = Integer.parseInt(s1.split("_")[1]);
			int pxh2 = Integer.parseInt(s2.split("_")[1]);
			return pxh1 - pxh2;
		}
	}
	
	public IDepartment getRoot(){
		return root;
	}
	
	// 获取组织主要领导
	public IUser getLeader(){
		return leader;
	}
	
	// 获取组织其它领导
	public List<IUser> getOtherLeaders(){
		return otherLeaders;
	}
	
	// 获取组织所有领导,包括主要领导/次要领导
	public List<IUser> getAllLeaders(){
		return allLeaders;
	}
	
	public IDepartment getDepartment(String department) {
		return DEPT_CACHE.get(department);
	}
	// 获取全部的部门领导
	public List<IUser> getAllDeptLeaders(){
		// Any of the three leader getters, or getAllSpeakers, triggers processAllDeptLeaders,
		// which builds all four lists at once.
		if(allDeptLeaders == null){
			processAllDeptLeaders();
		}
		return allDeptLeaders;
	}
	// 获取全部的部门主要领导
	public List<IUser> getAllHDeptLeaders(){
		if(allDeptHLeaders == null){
			processAllDeptLeaders();
		}
		return allDeptHLeaders;
	}
	
	// 获取全部的部门次要领导
	public List<IUser> getAllSDeptLeaders(){
		if(allDeptSLeaders == null){
			processAllDeptLeaders();
		}
		return allDeptSLeaders;
	}
	
	// 计算
	private synchronized void processAllDeptLeaders(){
		allDeptHLeaders = new ArrayList<IUser>();
		allDeptSLeaders = new ArrayList<IUser>();
		allDeptLeaders = new ArrayList<IUser>();
		allSpeakers = new ArrayList<IUser>();

		for(IDepartment dept : DEPT_CACHE.values()){
			if(dept == null){
				continue;// 不应该这样子的啦
			}
			IUser user = dept.getLeader();
			if(user != null){
				allDeptLeaders.add(dept.getLeader());
				allDeptHLeaders.add(dept.getLeader());
			}
			allDeptLeaders.addAll(dept.getOtherLeaders());// 次要负责人
			allDeptSLeaders.addAll(dept.getOtherLeaders());
			
			allSpeakers.addAll(dept.getSpeakers());
		}
		Collections.sort(allSpeakers, comparator);
		Collections.sort(allDeptLeaders, comparator);
		Collections.sort(allDeptHLeaders, comparator);
		Collections.sort(allDeptSLeaders, comparator);
	}
	
	/**
	 * 获取所有部门的工作人员
	 * @return
	 */
	public synchronized List<IUser> getAllDeptWorkers(){
		// Built once after each reload from every department's workers; a user who works in
		// several departments appears once for each.
		if(allWorkers == null){
			allWorkers = new ArrayList<IUser>();
			for(IDepartment dept : DEPT_CACHE.values()){
				if(dept == null){
					continue;// 不应该这样子的啦
				}
				allWorkers.addAll(dept.getWorkers());
			}
			Collections.sort(allWorkers, comparator);
		}
		return allWorkers;
	}
	/**
	 * 获取某部门的下级部门工作人员列表
	 * @param deptId
	 * @return
	 */
	public synchronized List<IUser> getSubDeptWorkers(String deptId){
		// Only direct children are included, not deeper levels. The result is cached per id,
		// including an empty list for unknown ids, and the cached list itself is what callers
		// receive.
		if(!subDeptWorkers.containsKey(deptId)){
			List<IUser> users = new ArrayList<IUser>();
			subDeptWorkers.put(deptId, users);
			JDBCWorkflowDepartment dept = (JDBCWorkflowDepartment)DEPT_CACHE.get(deptId);
			if(dept != null && dept.hasChildren()){
				for (IDepartment d : dept.getChildrens()) {
					users.addAll(d.getWorkers());
				}
			}
			Collections.sort(users, comparator);
		}
		return subDeptWorkers.get(deptId);
	}
	
	/**
	 * 获取某部门的平级部门工作人员列表
	 * @param deptId
	 * @return
	 */
	public synchronized List<IUser> getBroDeptWorkers(String deptId){
		if(!broDeptWorkers.containsKey(deptId)){
			List<IUser> users = new ArrayList<IUser>();
			broDeptWorkers.put(deptId, users);
			JDBCWorkflowDepartment dept = (JDBCWorkflowDepartment)DEPT_CACHE.get(deptId);
			if(dept != null){
				JDBCWorkflowDepartment parent = (JDBCWorkflowDepartment)dept.getParent();
				if(parent != null && parent.hasChildren()){
					for (IDepartment d : parent.getChildrens()) {
						// Siblings are compared by object identity, so the department itself is
						// left out. The root has no parent, so its list is empty.
						if(d != dept){
							users.addAll(d.getWorkers());
						}
					}
				}
			}
			Collections.sort(users, comparator);
		}
		return broDeptWorkers.get(deptId);
	}
	
	/**
	 * 上级人员
	 * @param deptId
	 * @return
	 */
	public synchronized List<IUser> getSupDeptWorkers(String deptId){
		if(!supDeptWorkers.containsKey(deptId)){
			List<IUser> users = new ArrayList<IUser>();
			supDeptWorkers.put(deptId, users);
			JDBCWorkflowDepartment dept = (JDBCWorkflowDepartment)DEPT_CACHE.get(deptId);
			if(dept != null ){
				JDBCWorkflowDepartment parent = (JDBCWorkflowDepartment)dept.getParent();// 上级部门
				if(parent != null ){
					// Only the direct parent's workers are included, not those of higher levels.
					users.addAll(parent.getWorkers());// 直接加入进来
				}
			}
			Collections.sort(users, comparator);
		}
		return supDeptWorkers.get(deptId);
	}
	
	// 获取用户比较器
	public Comparator<IUser> getUserComparator(){
		return comparator;
	}
	
	public List<IUser> getAllSpeakers() {
		// allSpeakers is filled only by processAllDeptLeaders(), which runs here whenever the
		// list has not been built since the last reload.
		if (allSpeakers == null) {
			processAllDeptLeaders();
			
		}
		return allSpeakers;
	}
	
	/*
	 * 获取用户参与到的流程
	 */
	public List<String> getUserWorkflows(String userId){
		if(userWorkflows != null){
			return userWorkflows.get(userId);
		}
		return null;
	}
	
	/*
	 * @param results
	 * @param set
	 * @param departments
	 * @param roles
	 */
	public void fillUserList(List<IUser> results, Set<String> set,
			Set<IDepartment> departments, String roles) {
		// With no manager id, the *_MANAGE_DEPT filters add nothing.
		fillUserList(results, set, departments, roles, null);
	}

	/**
	 * 根据参与者集合和用户ID，获取所有参与者
	 * @param results 结果用户集合
	 * @param set 已经存在的用户ID集合
	 * @param departments 部门集合
	 * @param roles 用户角色
	 * @param managerId 用户ID
	 */
	public void fillUserList(List<IUser> results, Set<String> set,
			Set<IDepartment> departments, String roles, String managerId) {
		// Returns null for an empty filter string, in which case nothing is added. Users come out
		// in the order the filters are listed.
		List<ProcesserFilterType> organizationFilters = parseFilters(roles);
		if (organizationFilters == null) {
			return;
		}
		for (ProcesserFilterType type : organizationFilters) {
			if (ProcesserFilterType.LEADER_ORG_ALL == type) {
				// The org-wide filters ignore the departments argument.
				checkUniqueAndAdd(results, set, getAllLeaders());
				// ================== 本组织领导[ORG]======================== //
			} else if (ProcesserFilterType.LEADER_ORG_H == type) {
				checkUniqueAndAdd(results, set, getLeader());
			} else if (ProcesserFilterType.LEADER_ORG_S == type) {
				checkUniqueAndAdd(results, set, getOtherLeaders());
				// ===================================================== //
				// ================== 所有部门领导[DEPT]=================== //
			} else if (ProcesserFilterType.LEADER_DEPT_S == type) {
				checkUniqueAndAdd(results, set, getAllSDeptLeaders());
			} else if (ProcesserFilterType.LEADER_DEPT_H == type) {
				checkUniqueAndAdd(results, set, getAllHDeptLeaders());
			} else if (ProcesserFilterType.LEADER_DEPT_ALL == type) {
				checkUniqueAndAdd(results, set, getAllDeptLeaders());
			} else if (ProcesserFilterType.DEPT_SPEAKER == type) {
				checkUniqueAndAdd(results, set, getAllSpeakers());
			} else if (ProcesserFilterType.WORKER_DEPT_ALL == type) {
				checkUniqueAndAdd(results, set, getAllDeptWorkers());
				// ===================================================== //
			}
			
			else if(ProcesserFilterType.LEADER_MANAGE_DEPT_S == type || ProcesserFilterType.LEADER_MANAGE_DEPT_H == type || ProcesserFilterType.SPEAKER_MANAGE_DEPT == type || ProcesserFilterType.WORKER_MANAGE_DEPT == type) {
				if(!StringUtils.isEmpty(managerId)){
					IUser user = getUser(managerId);
					// These are the departments whose FGBMLD named this user, as recorded by
					// bindUserToDept.
					Set<IDepartment> depts = user.getManageDepts();
					
					if(depts != null && depts.size() > 0){
						for(IDepartment dept : depts){
							if(ProcesserFilterType.LEADER_MANAGE_DEPT_S == type){
								checkUniqueAndAdd(results, set, dept.getOtherLeaders());
							}else if (ProcesserFilterType.LEADER_MANAGE_DEPT_H == type) {
								checkUniqueAndAdd(results, set, dept.getLeader());
							}else if (ProcesserFilterType.SPEAKER_MANAGE_DEPT == type) {
								checkUniqueAndAdd(results, set, dept.getSpeakers());
							} else if (ProcesserFilterType.WORKER_MANAGE_DEPT == type) {
								checkUniqueAndAdd(results, set, dept.getWorkers());
							}
						}
					}
				}
			} else {
				// Every remaining filter is applied to each given department in turn, and null
				// departments are skipped.
				for (IDepartment department : departments) {
					// ==================本部门 ====================== //
					if (ProcesserFilterType.LEADER_THIS_DEPT_S == type) {
						if (department != null) {
							checkUniqueAndAdd(results, set, department.getOtherLeaders());
						}
					} else if (ProcesserFilterType.LEADER_THIS_DEPT_H == type) {
						if (department != null) {
							checkUniqueAndAdd(results, set, department.getLeader());
						}
					} else if (ProcesserFilterType.LEADER_THIS_DEPT_ALL == type) {
						if (department != null) {
							checkUniqueAndAdd(results, set, department.getAllLeaders());
						}
					} else if (ProcesserFilterType.THIS_DEPT_SPEAKER == type) {
						if (department != null) {
							checkUniqueAndAdd(results, set, department.getSpeakers());
						}
					} else if (ProcesserFilterType.WORKER_SUB_DEPT == type) {
						if (department != null) {
							checkUniqueAndAdd(results, set, getSubDeptWorkers(department.getDeptId()));
						}
					} else if (ProcesserFilterType.WORKER_BRO_DEPT == type) {
						if (department != null && getBroDeptWorkers(department.getDeptId()) != null) {
							checkUniqueAndAdd(results, set, getBroDeptWorkers(department.getDeptId()));
						}
					} else if (ProcesserFilterType.WORKER_SUP_DEPT == type) {
						if (department != null && getSupDeptWorkers(department.getDeptId()) != null) {
							checkUniqueAndAdd(results, set, getSupDeptWorkers(department.getDeptId()));
						}
					} else if (ProcesserFilterType.WORKER_THIS_DEPT == type) {
						if (department != null) {
							checkUniqueAndAdd(results, set, department.getWorkers());
						}
					} else if (ProcesserFilterType.LEADER_ORG_B == type) {
						if (department != null) {
							// LEADER_ORG_B resolves to the department's director (FGBMLD), not to
							// its leader.
							checkUniqueAndAdd(results, set, department.getDirector());
						}
					}
				}
			}
		}
	}

	/**
	 * 判断当前用户不在临时用户列表中，若不在，则在临时用户列表加上此用户
	 * @param list
	 * @param set
	 * @param user
	 */
	private void checkUniqueAndAdd(List<IUser> list, Set<String> set, IUser user) {
		// set holds the ids already in list, so the first occurrence of a user is kept and later
		// ones are dropped.
		if (user != null && !set.contains(user.getUserId())) {
			set.add(user.getUserId());
			list.add(user);
		}
	}

	/**
	 * 判断用户集合中的用户是否在临时用户列表中，若不在，则在临时用户列表加上此用户
	 * @param list
	 * @param set
	 * @param users
	 */
	private void checkUniqueAndAdd(List<IUser> list, Set<String> set, List<IUser> users) {
		if (users != null && users.size() > 0) {
			for (IUser user : users) {
				checkUniqueAndAdd(list, set, user);
			}
		}
	}
	
	/**
	 * 将过滤条件字符串转化为枚举类型
	 * @param strFilters
	 * @return List<ProcesserFilterType>
	 */
	public List<ProcesserFilterType> parseFilters(String strFilters){
		List<ProcesserFilterType> types = null;
		if(!StringUtils.isEmpty(strFilters)){
			types = new ArrayList<ProcesserFilterType>();
			String[] filters = strFilters.split("[#]");
			if(filters != null && filters.length > 0){
				for(String s : filters){
					try{
						// valueOf throws for a name that is not a ProcesserFilterType, and the
						// catch just skips that name. Example: "LEADER_ORG_H#FOO#WORKER_THIS_DEPT"
						// gives two filters. Input made only of bad names gives an empty list, and
						// empty input gives null.
						ProcesserFilterType type = ProcesserFilterType.valueOf(s);
						if(type != null){
							types.add(type);
						}
					}catch (Exception fff) {}
				}
			}
		}
		return types;
	}
	/**
	 * 获取所有部门
	 * @return
	 */
	public Map<String,IDepartment> getAllDepartments(){
		// Returns the live department map in PXH order.
		return DEPT_CACHE;
	}
	
	/**
	 * 获取人物对象集合
	 * @param departments 部门ID集合
	 * @param roles 角色
	 * @return 人物对象集合
	 */
	public List<IUser> getUserList(String departments,String roles){
		List<IUser> results = new ArrayList<IUser>();
		Set<String> set = new HashSet<String>();
        Set<IDepartment> dept = new HashSet<IDepartment>();
        
        // Department ids are '#'-separated; unknown ids add null, which fillUserList skips.
        String[] deptArr = departments.split("#");
        if(deptArr != null && deptArr.length > 0){
        	for(String s :deptArr){
        		dept.add(DEPT_CACHE.get(s));
        	}
        }
        
        fillUserList(results, set, dept, roles);
		return results;
	}
	
	//根据机构id获取机构名称
	public String getOrgName(String orgId){
		// A miss reloads every organization from the database, so an unknown id costs one query
		// per call.
		if(orgs.get(orgId) == null){
			loadOrgs();
		}
		return orgs.get(orgId);
	}
	
	/**
	 * 该部门是不是父部门的子部门
	 * @param childDeptId
	 * @param parentDeptId
	 * @return boolean
	 */
	public boolean isChildDept(String childDeptId,String parentDeptId){
		return isChildDept(childDeptId, DEPT_CACHE.get(parentDeptId));
	}
	
	/**
	 * 该部门是不是父部门的子部门
	 * @param childDeptId
	 * @param parent
	 * @return boolean
	 */
	public boolean isChildDept(String childDeptId,IDepartment parent){
		// Depth-first search through all descendants at any depth, stopping at the first match. A
		// department counts as its own child only if its id also appears below itself.
		boolean flag = false;
		if(parent != null && parent.hasChildren()){
			List<IDepartment> childrens = parent.getChildrens();
			for(IDepartment dept : childrens){
				if(dept.getDeptId().equals(childDeptId)){
					flag = true;
				}else{
					flag =  isChildDept(childDeptId, dept);
				}
				if(flag){
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 根据用户集合获取部门用户映射集合
	 * @param users 用户集合
	 * @return Map<IDepartment,List<IUser>> 部门用户映射集合
	 */
	public Map<IDepartment, List<IUser>> getUsersByDept(List<IUser> users) {
		if (users == null || users.size() == 0)
			return null;
		Map<String, IDepartment> allDepts = JDBCUsersCache.getInstance().getAllDepartments();
		Map<IDepartment, List<IUser>> deptMap = new LinkedHashMap<IDepartment, List<IUser>>();

		Iterator<String> iter = allDepts.keySet().iterator();
		while (iter.hasNext()) {
			IDepartment dept = allDepts.get(iter.next());
			// Inactive departments are skipped. A user found in several departments is listed
			// under each one, and invalid users are dropped. Map order follows the department
			// cache, and the method returns an empty map when nothing matches.
			if (!dept.active())
				continue;
			List<IUser> list = dept.getAllUsers();
			if (list == null || list.size() <= 0)
				continue;

			for (IUser user : users) {
				if (!user.isValid() || !list.contains(user))
					continue;

				if (!deptMap.containsKey(dept)) {
					List<IUser> l = new ArrayList<IUser>();
					l.add(user);
					deptMap.put(dept, l);
				} else {
					deptMap.get(dept).add(user);
				}
			}
		}
		return deptMap;
	}

	/**
	 * 获取当前机构所有用户
	 * @return List<IUser> 机构用户集合
	 */
	public List<IUser> getAllUsers() {
		// A new list, so callers may change it without touching the cache.
		List<IUser> users = new ArrayList<IUser>();
		for (IUser user : CACHE.values()) {
			users.add(user);
		}
		return users;
	}
	
	/**
	 * 根据ID获取人员与部门的多对多部门集合
	 * @param userId
	 * @return Set<String>
	 */
	public Set<String> getExtraDepts(String userId){
		Map<String, String> map = extraUserDeptRelation.get(userId);
		if(map != null && map.size() > 0){
			// Returns the key set of the stored inner map, not a copy. The result is null, not
			// empty, when the user has no extra links.
			return map.keySet();
		}
		
		return null;
	}
}
