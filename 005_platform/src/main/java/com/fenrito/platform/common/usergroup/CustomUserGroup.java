/*
 * Fills a user group from a database row held in a DynaBean, reading the id, name, owner and
 * sort-number columns. It turns the comma-separated member column into IUser objects looked up in
 * JDBCUsersCache, keeping only members the cache returns and reports valid. Converting back to a
 * map is not supported.
 */
package com.fenrito.platform.common.usergroup;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * <code>CustomUserGroup</code>表示该类为[自定义用户组]实体类，描述用户组实体属性及组装用户组实体对象
 * 
 */
public class CustomUserGroup implements IConvertable<CustomUserGroup>{
	private String groupId;
	private String groupName;
	private String groupOwner;
	private int orderNum;
	private List<IUser> groupUsers;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupOwner() {
		return groupOwner;
	}

	public void setGroupOwner(String groupOwner) {
		this.groupOwner = groupOwner;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public List<IUser> getGroupUsers() {
		return groupUsers;
	}

	public void setGroupUsers(List<IUser> groupUsers) {
		this.groupUsers = groupUsers;
	}

	@Override
	public CustomUserGroup fromDynaBean(DynaBean bean) {
		if(null != bean){
			this.setGroupId(BeanUtils.getString(bean, "XH"));
			this.setGroupName(BeanUtils.getString(bean, "YHZMC"));
			this.setGroupOwner(BeanUtils.getString(bean, "SSR"));
			this.setOrderNum(BeanUtils.getInteger(bean, "PXH"));
			// For example, "u1,u2" gives two ids that are looked up in turn, and a value with no
			// comma yields a single id.
			String[] userIds = BeanUtils.getString(bean, "YHZRY").split(",");
			List<IUser> userList = new ArrayList<IUser>();
			for(String userId:userIds){
				IUser user = JDBCUsersCache.getInstance().getUser(userId);
				// Ids the cache does not know, or whose user is not valid, are dropped silently,
				// so the list may be shorter than the id list or even empty.
				if(user!=null && user.isValid()){
					userList.add(user);
				}
			}
			this.setGroupUsers(userList);
		}
		return this;
	}

	public Map<String, Object> toMap() {
		// Always throws, whatever the object's state.
		throw new PlatformException("暂不支持toMap方法！");
	}
	
}
