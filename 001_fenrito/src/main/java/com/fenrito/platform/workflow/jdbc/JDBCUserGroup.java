/*
 * Workflow user group read from the V_WORKFLOW_YHZ and V_WORKFLOW_YHZHYH views. load must follow
 * setGroupId because every query binds groupId. It reads the name and description, swaps the
 * default user for the cached instance, and then replaces the member list with user ids ordered by
 * PXH. Members are kept as ids and looked up in JDBCUsersCache on every getUsers call. listUsers
 * builds a list with the default user first, optionally filtered by department.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IUserGroup;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 *  工作流用户用户组信息 
 */
public class JDBCUserGroup implements IUserGroup {

	private static final long serialVersionUID = 6653158520559543935L;
	/**
	 * 缺省用戶
	 */
	private IUser defaultUser;
	/**
	 * 組編號
	 */
	private String groupId;
	/**
	 * 組名稱
	 */
	private String groupName;
	/**
	 * 排序號
	 */
	private int pxh;
	/**
	 * 描述
	 */
	private String description;
	/**
	 * 小組成員
	 */
	private List<String> users = new ArrayList<String>();

	@Override
	public IUser getDefaultUser() {
		return defaultUser;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	@Override
	public List<IUser> getUsers() {
		// Builds a new list on every call by looking up each stored id in the shared cache, so the
		// result follows the cache's current entries.
		List<IUser> iusers = new ArrayList<IUser>();
		if(users != null && users.size() > 0){
			for(String user : users){
				iusers.add(JDBCUsersCache.getInstance().getUser(user));
			}
		}
		return iusers;
	}

	@Override
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public int getPxh() {
		return pxh;
	}

	@Override
	public void setPxh(int pxh) {
		this.pxh = pxh;
	}

	@Override
	public void setUserList(List<String> userList) {
		// The given list reference is stored, replacing any ids loaded earlier.
		this.users = userList;
	}

	@Override
	public void setDefaultUser(IUser user) {
		this.defaultUser = user;
	}

	@Override
	public void load(JdbcDAO dao, Connection conn) {
		//加载用户组的基本信息。
		loadBaseInfo(dao,conn);
		//加载默认用户
		loadDefaultUser(dao,conn);
		//加载用户
		loadUserList(dao,conn);
	}

	private void loadUserList(JdbcDAO dao, Connection conn) {
		StringBuilder hql = new StringBuilder();
		hql.append(" SELECT GX.YHBH FROM V_WORKFLOW_YHZ YHZ ");
		hql.append(" INNER JOIN V_WORKFLOW_YHZHYH GX ON YHZ.ZBH = GX.ZBH ");
		hql.append(" WHERE YHZ.ZBH = ? ORDER BY GX.PXH ASC ");
		QueryHelper helper = new QueryHelper(hql.toString());
		helper.addParameter("1", Types.VARCHAR, groupId);
		List<String> tusers = new ArrayList<String>();
		List<DynaBean> beans = dao.getListValue(conn,helper);
		if(beans!=null&&beans.size()>0){
			for(DynaBean bean:beans){
				tusers.add(BeanUtils.getString(bean,"YHBH"));
			}
		}
		this.users = tusers;
	}

	private void loadDefaultUser(JdbcDAO dao, Connection conn) {
		if(this.defaultUser != null){
			String userId = defaultUser.getUserId();
			// This is a reference comparison: when the cache holds a different object for the same
			// user id, the group switches to the cached object.
			if(this.defaultUser != JDBCUsersCache.getInstance().getUser(userId)){
				this.defaultUser = JDBCUsersCache.getInstance().getUser(userId);
			}
		}
	}

	public void loadBaseInfo(JdbcDAO dao, Connection conn) {
		StringBuilder hql = new StringBuilder();
		hql.append(" SELECT YHZ.ZBH,YHZ.ZMC,YHZ.SFYX,YHZ.ZMS ");
		hql.append(" FROM V_WORKFLOW_YHZ YHZ ");
		hql.append(" WHERE YHZ.ZBH = ? ");
		QueryHelper helper = new QueryHelper(hql.toString());
		helper.addParameter("1", Types.VARCHAR, this.groupId);
		DynaBean bean = dao.getSingleRow(conn, helper);
		// A missing group row stops load with a RuntimeException before the default user or the
		// members are read.
		if(bean == null){
			throw new RuntimeException("无法查找编号为["+this.getGroupId()+"]的用户组,请确认该组是否存在!");
		}
		setGroupName(BeanUtils.getString(bean, "ZMC"));
		setDescription(BeanUtils.getString(bean, "ZMS"));
	}

	public String getDescription() {
		
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public List<IUser> listUsers() {
		return listUsers(null);
	}

	@Override
	public List<IUser> listUsers(String department) {
		List<IUser> temp = new ArrayList<IUser>();
		List<IUser> users = getUsers();
		// A null or blank department means no filtering.
		boolean selfDepartment = !StringUtils.isBlank(department);
		if(!selfDepartment){
			if(defaultUser != null){
				temp.add(defaultUser);
			}
		}else{
			// When a department is given, the default user is included only if it belongs to that
			// department. For example, a default user in D2 is left out when the department is D1.
			if(defaultUser != null && department.equals(defaultUser.getDepartment())){
				temp.add(defaultUser);
			}
		}
		if(!BeanUtils.emptyCollection(users)){
			for(IUser user : users){
				// Null lookups are skipped. The default user, already handled above, is not added
				// a second time, and this check uses IUser.equals.
				if(user != null && !user.equals(defaultUser)){
					if(selfDepartment){
						if(department.equals(user.getDepartment())){
							temp.add(user);
						}
					}else{
						temp.add(user);
					}
				}
			}
		}
		return temp;
	}
}
