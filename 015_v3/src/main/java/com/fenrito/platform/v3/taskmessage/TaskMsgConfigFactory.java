/*
 * Keeps an in-memory map of active task message configurations, loaded from T_XTGL_TASKMSG_CONFIG
 * and keyed by the YWXH column. The single instance is created lazily by getInstance, which fills
 * the map once. After that, lookups read only the map until reload is called again. Access to the
 * map goes through methods synchronized on the instance, so a reload and lookups do not
 * interleave.
 */
package com.fenrito.platform.v3.taskmessage;

import com.fenrito.platform.v3.taskmessage.bean.TaskMessageConfig;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 任务消息配置工厂类
 *
 */
public class TaskMsgConfigFactory {
	
	private static TaskMsgConfigFactory INSTANCE = null;
	
	private Map<String,TaskMessageConfig> configMap = new HashMap<String,TaskMessageConfig>();
	
	private TaskMsgConfigFactory(){}
	
	/**
	 * Synchronized on the class, so concurrent first calls create and load only one instance.
	 */
	public static synchronized TaskMsgConfigFactory getInstance(){
		if(INSTANCE == null){
			INSTANCE = new TaskMsgConfigFactory();
			INSTANCE.reload();
		}
		return INSTANCE;
	}
	
	public void reload(){
		loadMsgConfig();
	}
	
	public synchronized void loadMsgConfig(){
		// Clearing first removes rows deactivated or deleted since the last load. It also drops
		// anything added through putMsgConfig.
		this.configMap.clear();
		JdbcDAO dao = new JdbcDAO();
		// Only rows with SFYX = '1' are loaded.
		QueryHelper query = new QueryHelper("SELECT * FROM T_XTGL_TASKMSG_CONFIG WHERE SFYX = '1'");
		List<DynaBean> list = dao.getListValue(null, query);
		if(list != null && list.size() > 0){
			for(DynaBean bean:list){
				TaskMessageConfig config = this.convertToConfig(bean);
				// If two active rows share a YWXH, the one later in the query result overwrites
				// the earlier one.
				configMap.put(config.getBusinessId(), config); 
			}
		}
		
	}
	
	/**
	 * 获取消息配置
	 * @param businessId 业务id
	 * @return <li>1.存在：返回配置对象 2.不存在，以空对象返回。
	 */
	public synchronized TaskMessageConfig getMsgConfig(String businessId){
		// HashMap.get returns null for an unknown businessId; hasMsgConfig can tell a missing key
		// apart.
		return configMap.get(businessId);
	}
	
	public synchronized void putMsgConfig(String businessId, TaskMessageConfig config){
		// The key is taken from config.getBusinessId(), not from the businessId argument. The
		// entry lasts only until the next loadMsgConfig.
		configMap.put(config.getBusinessId(), config);
	}
	
	/**
	 * 是否存在配置对象
	 * @param businessId 业务标识
	 * @return boolean
	 */
	public synchronized boolean hasMsgConfig(String businessId){
		return configMap.containsKey(businessId);
	}

	private TaskMessageConfig convertToConfig(DynaBean bean){
		TaskMessageConfig config = new TaskMessageConfig();
		config.setId(BeanUtils.getString(bean, "XH"));
		config.setBusinessId(BeanUtils.getString(bean, "YWXH"));
		config.setBusinessType(BeanUtils.getString(bean, "YWLX"));
		config.setMessageType(BeanUtils.getString(bean, "XXLX"));
		config.setPath(BeanUtils.getString(bean, "XQLJ"));
		config.setPromptWay(BeanUtils.getString(bean, "TSFS"));
		// Each flag column becomes true only when its integer value is 1; any other value gives
		// false.
		config.setSfyx(BeanUtils.getInteger(bean, "SFYX") == 1);
		config.setSendShortMessage(BeanUtils.getInteger(bean, "SFFDX") == 1);
		config.setSendSystemMessage(BeanUtils.getInteger(bean, "SFFXTXX") == 1);
		config.setSendEmail(BeanUtils.getInteger(bean, "SFFYJ") == 1);
		config.setWarmWay(BeanUtils.getString(bean, "TXFS"));
		// TXZQ is read with getIntValue, unlike the flag columns, which are read with getInteger.
		config.setWarmDay(BeanUtils.getIntValue(bean, "TXZQ"));
		config.setConfirmType(BeanUtils.getString(bean, "QRFS"));
		config.setMark(BeanUtils.getString(bean, "BZ"));
		config.setMark1(BeanUtils.getString(bean, "BZ1"));
		config.setMark2(BeanUtils.getString(bean, "BZ2"));
		config.setMark3(BeanUtils.getString(bean, "BZ3"));
		config.setMark4(BeanUtils.getString(bean, "BZ4"));
		return config;
	}
}
