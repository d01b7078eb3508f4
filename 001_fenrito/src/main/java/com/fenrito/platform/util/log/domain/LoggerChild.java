/*
 * Holds one child entry of a Logger. Its module, type, level, content and extra fields are its
 * own, while the ID, user, department, time and IP are copied from the parent logger. Logger.init
 * calls init and Logger.check calls check on each child, and Logger.parseToEntities converts each
 * child to an Entity row. A child has no save of its own.
 */
package com.fenrito.platform.util.log.domain;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoggerChild {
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
	private Map<String,Object> fields = new HashMap<String,Object>();
	
	/**
	 * The parent, set through setLogger. It must be set before init runs, because init
	 * dereferences it and would otherwise fail with NullPointerException.
	 */
	private Logger logger;
	
	public LoggerChild(String module,String type,LogLevel level){
		this.module = module;
		this.type = type;
		this.level = level;
	}
	
	public LoggerChild setContent(String content){
		this.content = content;
		return this;
	}
	
	public LoggerChild addField(String field, Object value){
		this.fields.put(field, value);
		return this;
	}
	
	/**
	 * Copies the parent's values, so it must run after the parent has set its own; Logger.init
	 * ensures this by calling it last. The module, type, level, content and fields are left
	 * untouched.
	 */
	void init(){
		this.id = this.logger.getId();
		
		this.deptId = this.logger.getDeptId();
		this.deptName = this.logger.getDeptName();
		
		this.userId = this.logger.getUserId();
		this.userName = this.logger.getUserName();
		
		this.time = this.logger.getTime();
		this.ip = this.logger.getIp();
	}
	
	/**
	 * Uses the same rules as the parent's check. Since the ID, user and department come from the
	 * parent, a parent that passes its own check also passes those three here. That leaves the
	 * module, type, level and content as the child's own requirements.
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
	}
	
	/**
	 * Uses the same column layout as Logger's row, with the flag column set to "0".
	 * Logger.parseToEntities adds the PXH order number afterwards.
	 */
	public Entity parseToEntity(){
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
		entity.put("SFCZRZ", "0");
		
		
		// Extra fields are written last and can overwrite a fixed column with the same key.
		if(this.fields!=null && this.fields.size()>0){
			Iterator<String>  iter = this.fields.keySet().iterator();
			while( iter.hasNext()){
				String key = iter.next();
				entity.put(key, this.fields.get(key));
			}
		}
		return entity;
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

	public Logger getLogger() {
		return this.logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}
}
