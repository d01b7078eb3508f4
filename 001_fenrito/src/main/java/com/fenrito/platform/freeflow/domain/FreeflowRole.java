/*
 * Represents a role of the free-form flow together with the users assigned to it. fromDynaBean
 * copies the role's columns from a DynaBean. Only when the bean's class declares a YHID property
 * does it resolve each comma-separated user id through the shared JDBCUsersCache singleton.
 * containsUser later scans that resolved list by user id.
 */
package com.fenrito.platform.freeflow.domain;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CheckResult;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

public class FreeflowRole implements IConvertable<FreeflowRole> {

	private String id;

	private String name;

	private String code;

	private String remark;

	private int order;

	private List<IUser> users;

	/**
	 * False only when SFYX is exactly "0".
	 */
	private boolean isValid;

	public CheckResult check() {
		CheckResult result = new CheckResult();
		result.checkTrue(StringUtils.isEmpty(id), "自由流程角色编号不能为空");
		result.checkTrue(StringUtils.isEmpty(name), "自由流程角色名称不能为空");
		return result;
	}

	@Override
	public FreeflowRole fromDynaBean(DynaBean dynaBean) {
		if (null != dynaBean) {
			setId(BeanUtils.getString(dynaBean, "BH"));
			setName(BeanUtils.getString(dynaBean, "JSMC"));
			setOrder(BeanUtils.getIntValue(dynaBean, "PXH"));
			setRemark(BeanUtils.getString(dynaBean, "BZ"));
			setValid(!"0".equals(BeanUtils.getString(dynaBean, "SFYX")));
			// The property is looked up on the DynaClass first, so beans built from rows without a
			// YHID column are handled without touching the users field.
			DynaProperty property = dynaBean.getDynaClass().getDynaProperty(
					"YHID");
			if (null != property) {
				String yhids = BeanUtils.getString(dynaBean, "YHID");
				List<IUser> users = new ArrayList<IUser>();
				// When YHID is empty the new list is discarded and users keeps its previous value,
				// which is null for a fresh object.
				if (StringUtils.isNotEmpty(yhids)) {
					for (String yhid : StringUtils.split(yhids, ",")) {
						IUser user = JDBCUsersCache.getInstance().getUser(yhid);
						// List.contains uses the equals method of the IUser objects, so a repeated
						// id that the cache resolves to an equal object is added only once.
						if (!users.contains(user))
							users.add(user);
					}
					setUsers(users);
				}
			}
			setCode(BeanUtils.getString(dynaBean, "JSDM"));
		}
		return this;
	}

	public boolean containsUser(String userId) {
		List<IUser> users = getUsers();
		// An unset or empty user list, as fromDynaBean can leave it, gives false.
		if (!BeanUtils.emptyCollection(users)) {
			for (IUser user : users) {
				String id = user.getUserId();
				if (userId.equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Map<String, Object> toMap() {
		throw new PlatformException("暂不支持FreeflowRole的toMap方法！");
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public List<IUser> getUsers() {
		return users;
	}

	public void setUsers(List<IUser> users) {
		this.users = users;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
