/*
 * Holds one topic's fields and a cache of its message types keyed by type xh, filled from
 * T_ADMIN_MSG_TYPE through a JdbcDAO whose data source is named by the
 * platform.activemq.dataSource property. getTypeMap() returns the cache as it stands, while
 * getTypeMap(true) first reloads every type whose FLBXH equals this topic's xh. getMessageType
 * reads the cache, and on a miss it queries that one row by XH and caches any hit. The forceUpdate
 * variant queries first and then refreshes the cache entry. All loads read xh, so setXh must come
 * before them.
 */
package com.fenrito.platform.activemq;

import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

public class TopicDescription {
	
	private Logger log = Logger.getLogger(getClass());
	private JdbcDAO dao;
	private String xh;
	private String bz;
	private String mc;
	private String ms;
	private Integer pxh;
	
	/**
	 * Shared by the bulk reload and the single-type lookups; it starts empty and only those calls
	 * fill it.
	 */
	private Map<String,MessageType> typeMap = new HashMap<String,MessageType>();
	
	public TopicDescription(){
		dao = new JdbcDAO(Configuration.getProperty("platform.activemq.dataSource", ""));
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMs() {
		return ms;
	}

	public void setMs(String ms) {
		this.ms = ms;
	}

	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public Map<String, MessageType> getTypeMap() {
		return typeMap;
	}

	public Map<String, MessageType> getTypeMap(boolean forceUpdate) {
		if(forceUpdate){
			load(null);
		}
		return typeMap;
	}
	
	private void load(Connection conn) {
		log.info(String.format("加载主题的所有类型[%1$s]", xh));
		// Cleared first so that types removed from the table do not survive a reload.
		typeMap.clear();
		String sql = "SELECT * FROM T_ADMIN_MSG_TYPE WHERE FLBXH = ? ORDER BY PXH";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, xh);
		@SuppressWarnings("unchecked")
		List<DynaBean> l = dao.getListValue(conn, helper);
		if (null != l) {
			for (DynaBean db : l) {
				MessageType mt = new MessageType();
				mt.setXh((String) db.get("XH"));
				mt.setMc((String) db.get("MC"));
				// Requires PXH to be non-null and to come back from the DAO as a BigDecimal before
				// it is narrowed to int.
				mt.setPxh(((BigDecimal)db.get("PXH")).intValue());
				mt.setMessageHandler((String) db.get("HANDLER"));
				typeMap.put(mt.getXh(), mt);
			}
		}
	}
	
	/**
	 * Matches on XH alone and returns null when no row is found, leaving the caching decision to
	 * the caller.
	 */
	private MessageType load(Connection conn,String typeXh) {
		log.info(String.format("加载主题[%1$s]中的类型[%2$s]", xh, typeXh));
		MessageType type = new MessageType();
		QueryHelper helper = null;
		helper = new QueryHelper("SELECT * FROM T_ADMIN_MSG_TYPE WHERE XH = ?");
		helper.addParameter(Types.VARCHAR, typeXh);
		DynaBean db = dao.getSingleRow(conn, helper);
		if(null == db){
			log.info(String.format("主题[%1$s]中不存在类型[%2$s]", xh, typeXh));
			return null;
		}
		type.setXh((String) db.get("XH"));
		type.setMc((String) db.get("MC"));
		type.setPxh(((BigDecimal)db.get("PXH")).intValue());
		type.setMessageHandler((String) db.get("HANDLER"));
		return type;
	}
	
	public MessageType getMessageType(String typeXh) {
		log.info(String.format("获取主题[%1$s]中的类型[%2$s]", xh, typeXh));
		MessageType type = this.typeMap.get(typeXh);
		if(null == type){
			type = load(null, typeXh);
			if(null != type){
				// Misses are not cached, so repeated lookups of an absent type query the table
				// each time.
				this.typeMap.put(typeXh, type);
			}
		}
		return type;
	}
	
	public MessageType getMessageType(String typeXh, boolean forceUpdate) {
		if (forceUpdate) {
			log.info(String.format("强制更新并获取主题[%1$s]中的类型[%2$s]", xh, typeXh));
			// A forced miss returns null but leaves any older cached entry for typeXh in place.
			MessageType type = load(null, typeXh);
			if (null != type) {
				this.typeMap.put(typeXh, type);
			}
			return type;
		}
		return getMessageType(typeXh);
	}
}
