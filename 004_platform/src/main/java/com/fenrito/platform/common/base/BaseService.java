/*
 * Base for services. It reads the logged-in user from the current request's session and stamps
 * audit columns onto row maps before insert or update.
 */
package com.fenrito.platform.common.base;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.Date;
import java.util.Map;

/**
 * 服务基类
 */
public class BaseService {
	/**
	 * 获取当前登录用户信息
	 * */
	protected UserVO getCurrUser(){
		try {
			Object user = Toolkit.getRequest().getSession().getAttribute("SESSION_USER");
			if (user == null){
				return null;
			}else{
				return (UserVO) user;
			}
		}
		catch (Exception e){
			// Any failure while reaching the session is logged and treated as no user.
			LoggerUtil.info(this.getClass(), "Session中用户对象不存在！");
			return null;
		}
	}
	
	/** 
	 * 设置基础信息（创建时）
	 * @param data 数据
	 */
	protected void createBaseInfo(Map<String, Object> data) {
		//在基础数据中填写创建人（CJR）、创建时间（CJSJ）、修改人（XGR）和修改时间（XGSJ）
		Date currDate = new Date();
		// Creation and change times share one Date, so a new row has equal CJSJ and XGSJ.
		data.put("CJSJ", currDate);
		data.put("XGSJ", currDate);
		UserVO user = null;
		try {
			user = this.getCurrUser();
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "无法获取到当前用户信息");
		}
		if (null != user) {
			data.put("CJR", user.getYhid());
			data.put("XGR", user.getYhid());
		} else {
			// Without a user, the creator and modifier columns hold empty strings, not null.
			data.put("CJR", "");
			data.put("XGR", "");
		}
		String orgid = MapUtils.getString(data, "ORGID");
		// ORGID is filled from configuration only when it is missing or blank, so a value supplied
		// by the caller is kept.
		if (!StringUtils.hasText(orgid)) {
			//从项目配置中获取当前单位ID
			data.put("ORGID", Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", "需要修改配置项"));
		}
	}

	/** 
	 * 设置基础信息（更新时）
	 * @param data 数据
	 */
	protected void updateBaseInfo(Map<String, Object> data) {
		//在基础数据中填写修改人（XGR）和修改时间（XGSJ）
		Date currDate = new Date();
		data.put("XGSJ", currDate);
		UserVO user = null;
		try {
			user = this.getCurrUser();
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "无法获取到当前用户信息");
		}
		if (null != user) {
			data.put("XGR", user.getYhid());
		} else {
			data.put("XGR", "");
		}
	}

}
