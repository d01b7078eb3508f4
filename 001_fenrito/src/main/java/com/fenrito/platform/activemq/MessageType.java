package com.fenrito.platform.activemq;

import com.fenrito.platform.activemq.interfaces.IMessageHandler;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

/**   
 * @ClassName: MessageType
 */
public class MessageType implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = -3190239597032055289L;
	
	private JdbcDAO dao;
	
	private String xh;
	private String mc;
	private Integer pxh;
	private String messageHandler;
	
	private List<MQUser> users;

	public MessageType(){
		// Both constructors open a DAO on the same configured data source.
		dao = new JdbcDAO(Configuration.getProperty("platform.activemq.dataSource", ""));
	}
	
	public MessageType(String xh, String mc, Integer pxh, String messageHandler){
		this.xh = xh;
		this.mc = mc;
		this.pxh = pxh;
		this.messageHandler = messageHandler;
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

	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public String getMessageHandler() {
		return messageHandler;
	}

	public void setMessageHandler(String messageHandler) {
		this.messageHandler = messageHandler;
	}

	public List<MQUser> getUsers() {
		// This stays null until getUsers(true) has run at least once.
		return users;
	}

	public List<MQUser> getUsers(boolean forceUpdate){
		if(forceUpdate){
			this.load(null);
		}
		return this.users;
	}
	
	private void load(Connection conn){
		// The same list object is cleared and refilled, so a caller holding the earlier reference
		// sees the new users.
		if(null == users){
			users = new ArrayList<MQUser>();
		}
		users.clear();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT S.XXLBXH, U.XH, U.MC ");
		sb.append("FROM T_ADMIN_MSG_SUBSCRIPTION S ");
		// Because of the LEFT JOIN, a subscription whose user is missing from V_ADMIN_USER still
		// yields an MQUser with null XH and MC.
		sb.append("    LEFT JOIN V_ADMIN_USER U ON U.XH = S.YHXH ");
		sb.append("WHERE XXLBXH = ? ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(Types.VARCHAR, xh);
		List<DynaBean> l = dao.getListValue(conn, helper);
		for(DynaBean db : l){
			users.add(new MQUser((String)db.get("XH"), (String)db.get("MC")));
		}
	}
	
	public IMessageHandler getMessageHandlerInstance(){
		// The handler is created from the class name in messageHandler, with a new instance on
		// every call. It returns null when the name is empty or the class cannot be loaded.
		if(StringUtils.isNotEmpty(messageHandler)){
			Class<?> c = BeanUtils.loadClass(messageHandler);
			if(null!=c){
				return (IMessageHandler)BeanUtils.loadInstance(c);
			}
		}
		return null;
	}
}
