/*
 * Builds one operation log record plus any number of child records, fills in who, when and where
 * at save time, validates them and hands them off for persistence. Callers create it through
 * getInstance, set the content and extra fields, add children with newChild, and then call save.
 * save runs init, which stamps the user, department, time, IP and a generated ID on the parent and
 * then copies those values onto every child. It then runs check, which rejects missing values on
 * the parent and on each child. parseToEntities turns the parent and its children into ordered
 * Entity rows.
 */
package com.fenrito.platform.util.log.domain;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.thread.ThreadFactory;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Logger {
	private String id;
	private String module;
	
	private String type;
	private LogLevel level;
	
	private String deptId;
	private String deptName;
	
	private String userId;
	private String userName;
	
	private Date time;
	private String ip;
	
	private String content;
	/**
	 * Extra columns that parseToEntity merges after the fixed ones, so a key equal to a fixed
	 * column name replaces that column's value.
	 */
	private Map<String,Object> fields = new HashMap<String,Object>();
	
	/**
	 * Child records created through newChild. Once init has run, they share this logger's ID,
	 * user, department, time and IP.
	 */
	private List<LoggerChild> children = new ArrayList<LoggerChild>();
	
	/**
	 * Private, so instances come only from getInstance. The ID, user, time and IP stay null until
	 * init runs.
	 */
	private Logger(String module,String type,LogLevel level){
		this.module = module;
		this.type = type;
		this.level = level;
	}
	
	/**
	 * The level defaults to BUSINESS.
	 */
	public static Logger getInstance(String module, String type){
		return getInstance(module, type, LogLevel.BUSINESS);
	}
	
	public static Logger getInstance(String module, String type, LogLevel level){
		return new Logger(module, type, level);
	}
	
	public Logger setContent(String content){
		this.content = content;
		return this;
	}
	
	public Logger addField(String field, Object value){
		this.fields.put(field, value);
		return this;
	}
	
	/**
	 * Children default to the parent's module and type with level PROCESS. Each variant links the
	 * child back to this logger so that the child's init can copy the parent's stamped values.
	 */
	public LoggerChild newChild(){
		LoggerChild child = new LoggerChild(this.module, this.type, LogLevel.PROCESS);
		child.setLogger(this);
		this.children.add(child);
		return child;
	}
	
	public LoggerChild newChild(String type){
		LoggerChild child = new LoggerChild(this.module, type, LogLevel.PROCESS);
		child.setLogger(this);
		this.children.add(child);
		return child;
	}
	
	public LoggerChild newChild(String type,LogLevel level){
		LoggerChild child = new LoggerChild(this.module, type, level);
		child.setLogger(this);
		this.children.add(child);
		return child;
	}
	
	/**
	 * Fills the audit fields from the current action helper. If the user cache has no match, the
	 * user and department stay null and check later throws.
	 */
	void init(ActionHelper actionHelper){
		String userId = actionHelper.getId();
		IUser user = JDBCUsersCache.getInstance().getUser(userId);
		if(user!=null){
			this.deptId = user.getDepartment();
			this.deptName = user.getDepartmentName();
			
			this.userId = user.getUserId();
			this.userName = user.getUserName();
		}
		
		this.time = new Date();
		this.ip = actionHelper.getIp();
		// The ID must be generated before the child loop, because each child's init copies it.
		// Swapping the order would leave every child with a null ID.
		this.id = UniqueIDGenerator.getInstance().generate();
		
		if(this.children!=null && this.children.size()>0){
			for(LoggerChild child:this.children){
				child.init();
			}
		}
	}
	
	/**
	 * Stops at the first missing value by throwing PlatformException. Children are checked only
	 * after the parent passes.
	 */
	void check(){
		if(StringUtils.isEmpty(this.id)){
			throw new PlatformException("必须为日志设置ID！");
		}
		
		if(StringUtils.isEmpty(this.module)){
			throw new PlatformException("必须为日志设置日志模块！");
		}
		
		if(StringUtils.isEmpty(this.type)){
			throw new PlatformException("必须为日志设置日志类别！");
		}
		
		if(this.level==null){
			throw new PlatformException("必须为日志设置日志级别！");
		}
		
		if(StringUtils.isEmpty(this.content)){
			throw new PlatformException("必须为日志设置日志内容！");
		}
		
		if(StringUtils.isEmpty(this.userId)){
			throw new PlatformException("操作日志的用户ID为空！");
		}
		
		if(StringUtils.isEmpty(this.deptId)){
			throw new PlatformException("操作日志的部门编号为空！");
		}
		
		if(this.children!=null && this.children.size()>0){
			for(LoggerChild child:this.children){
				child.check();
			}
		}
	}

	/**
	 * Order matters here: init supplies the ID, user and department that check requires. The
	 * returned logger is the same object that is passed to LogTask.
	 */
	public Logger save(){
		init(ActionHelperAuditor.getInstance().getActionHelper());
		check();
		ThreadFactory.getInstance().execute(new LogTask(this));
		return this;
	}
	
	/**
	 * Maps fields to fixed column keys. The flag column is "1" here and "0" in
	 * LoggerChild.parseToEntity, so parent rows and child rows differ in that column. Calls
	 * level.name(), so level must be non-null.
	 */
	private Entity parseToEntity(){
		Entity entity = new Entity();
		entity.put("RZXH", this.id);
		entity.put("RZMK", this.module);
		
		entity.put("RZLX", this.type);
		entity.put("RZJB", this.level.name());
		
		entity.put("BMBH", this.deptId);
		entity.put("BMMC", this.deptName);
		
		entity.put("YHID", this.userId);
		entity.put("YHMC", this.userName);
		
		entity.put("RZSJ", this.time);
		entity.put("IP", this.ip);
		
		entity.put("RZNR", this.content);
		entity.put("SFCZRZ", "1");
		
		// Applied last, so a field named like a fixed key, for example "IP", overrides that key's
		// value.
		if(this.fields!=null && this.fields.size()>0){
			Iterator<String>  iter = this.fields.keySet().iterator();
			while( iter.hasNext()){
				String key = iter.next();
				entity.put(key, this.fields.get(key));
			}
		}
		
		return entity;
	}
	
	/**
	 * Produces the parent row with PXH 0, followed by one row per child numbered from 1 in the
	 * order the children were added. With two children, the PXH values are 0, 1 and 2, and all
	 * three rows carry the same ID.
	 */
	public List<Entity> parseToEntities(){
		List<Entity> entities = new ArrayList<Entity>();
		if(this!=null){
			Entity e = parseToEntity();
			e.put("PXH", 0);
			entities.add(e);
			
			List<LoggerChild> children = getChildren();
			if(children!=null && children.size()>0){
				int i = 1;
				for(LoggerChild child:children){
					e = child.parseToEntity();
					e.put("PXH", i);
					entities.add(e);
					i++;
				}
			}
		}
		return entities;
	}

	public String getModule() {
		return this.module;
	}

	public String getType() {
		return this.type;
	}

	public LogLevel getLevel() {
		return this.level;
	}

	public String getDeptId() {
		return this.deptId;
	}

	public String getDeptName() {
		return this.deptName;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getUserName() {
		return this.userName;
	}

	public Date getTime() {
		return this.time;
	}

	public String getContent() {
		return this.content;
	}

	public Map<String,Object> getFields() {
		return this.fields;
	}

	public String getId() {
		return this.id;
	}

	public String getIp() {
		return this.ip;
	}

	public List<LoggerChild> getChildren() {
		return this.children;
	}

	/**
	 * Replacing the list changes which children init, check and parseToEntities visit. Those loops
	 * skip a null list.
	 */
	public void setChildren(List<LoggerChild> children) {
		this.children = children;
	}
}
