/*
 * Gives the push server three checks against configuration and data. loadProcessClass turns the
 * comma-separated push.server.services list into service instances, and validateDeviceId looks a
 * device up in MobileClientCache, first by device ID and then by SIM. validateLogin runs the
 * configured authentication.sql with the user and password. Rejection shows up as a shorter list
 * or as null.
 */
package com.fenrito.mobile.server.push;

import com.fenrito.mobile.server.MobileClientCache;
import com.fenrito.mobile.server.system.bean.MobileClient;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.security.PasswordHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 推送服务的配置管理类：装载推送消息的服务类，校验设备和登录用户
 */
public class ProcessService {

	private final Logger logger = Logger.getLogger(ProcessService.class);

	/** 推送消息服务类的配置名（多个类名以逗号分隔） */
	public static final String PUSH_SERVER_SERVICES = "push.server.services";

	/** 默认的推送消息服务类 */
	public static final String DEFAULT_PUSH_SERVER_SERVICE = "com.fenrito.mobile.server.push.DefaultPushServerService";

	/**
	 * 装载配置的推送消息服务类，无法装载的类记录日志后跳过
	 * @return 推送消息服务对象集合
	 */
	public List<IPushServerService> loadProcessClass() {
		List<IPushServerService> services = new ArrayList<IPushServerService>();
		List<String> classNames = Configuration.getPropertyList(PUSH_SERVER_SERVICES, DEFAULT_PUSH_SERVER_SERVICE, ",");
		if (!BeanUtils.emptyCollection(classNames)) {
			for (String className : classNames) {
				// Trimming lets an entry such as " b" load as "b"; blank entries are skipped.
				if (StringUtils.isEmpty(className.trim())) {
					continue;
				}
				try {
					services.add((IPushServerService) BeanUtils.loadIntstanceByClass(className.trim()));
				} catch (Exception e) {
					logger.error("装载推送消息服务类【" + className + "】出错：" + e.getMessage(), e);
				}
			}
		}
		return services;
	}

	/**
	 * 校验设备是否已登记在白名单中并允许请求
	 * @param deviceId 设备编号
	 * @param sim SIM卡号，设备编号找不到时按SIM卡号查找
	 * @return 已登记的终端，未登记或不允许请求时返回null
	 */
	public MobileClient validateDeviceId(String deviceId, String sim) {
		MobileClient client = null;
		if (!StringUtils.isEmpty(deviceId)) {
			client = MobileClientCache.getInstance().get(deviceId);
		}
		// The SIM is tried only when the device ID is empty or not found in the cache, so a known
		// device ID wins even if the SIM would match another client.
		if (client == null && !StringUtils.isEmpty(sim)) {
			client = MobileClientCache.getInstance().getBySim(sim);
		}
		// A registered client whose isCanRequest is false is rejected exactly like an unknown one.
		return client != null && client.isCanRequest() ? client : null;
	}

	/**
	 * 按系统登录语句（authentication.sql，参数依次为用户和密码）校验用户名和密码
	 * @param user 用户
	 * @param password 密码
	 * @return 校验通过时返回用户ID，否则返回null
	 */
	public String validateLogin(String user, String password) {
		if (StringUtils.isEmpty(user) || password == null) {
			return null;
		}
		// Boolean.valueOf ignores case, and any value other than "true" turns encryption off, so
		// the password then goes into the query as given.
		boolean isEncrypt = Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt", "true"));
		QueryHelper query = new QueryHelper(Configuration.getProperty("authentication.sql", ""));
		query.addParameter(Types.VARCHAR, user);
		query.addParameter(Types.VARCHAR, isEncrypt ? PasswordHelper.encryptString(password) : password);
		DynaBean bean = new JdbcDAO().getSingleRow(null, query);
		if (bean == null) {
			logger.info("推送用户【" + user + "】登录校验未通过");
			return null;
		}
		String yhid = BeanUtils.getString(bean, "YHID");
		// When the row has no YHID value, the login name itself is returned as the ID.
		return StringUtils.isEmpty(yhid) ? user : yhid;
	}
}
