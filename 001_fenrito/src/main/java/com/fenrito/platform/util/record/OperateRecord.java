/*
 * Collects one user action as a typed record with optional detail items, then saves it in the
 * background. Callers build the record, add details and may set a linked entity and remark. save()
 * then fills in the acting user, department and time from the current shared user, validates the
 * required fields and hands a RecordTask to the thread pool. That task turns the record and each
 * detail into entities through toEntity and inserts them.
 */
package com.fenrito.platform.util.record;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.thread.ThreadFactory;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户操作记录
 *
 */
public class OperateRecord {
	/**
	 * 日志ID
	 */
	private String id;
	/**
	 * 日志类型
	 */
	private String type;
	/**
	 * 操作人员
	 */
	private String userId;
	/**
	 * 操作人员姓名
	 */
	private String userName;
	/**
	 * 部门ID
	 */
	private String deptId;
	/**
	 * 部门名称
	 */
	private String deptName;
	/**
	 * 操作时间
	 */
	private Date time;
	/**
	 * 关联的流程信息
	 */
	private Entity entity;
	/**
	 * 制作备注信息
	 */
	private String remark;
	/**
	 * 记录详细信息
	 */
	private List<IRecordDetail> details = new ArrayList<IRecordDetail>();
	
	
	/**
	 * Gets a fresh id from UniqueIDGenerator, so only the type has to be supplied.
	 */
	public OperateRecord(String type){
		this.id = UniqueIDGenerator.getInstance().generate();
		this.type = type;
	}
	
	/**
	 * Uses the caller's id as given; check() rejects it at save time if it is empty.
	 */
	public OperateRecord(String id, String type){
		this.id = id;
		this.type = type;
	}
	
	/**
	 * A null detail is ignored. Otherwise the detail is appended and pointed back at this record,
	 * and this is returned so calls can be chained.
	 */
	public OperateRecord addDetail(IRecordDetail detail){
		if(detail != null){
			this.details.add(detail);
			detail.setRecord(this);
		}
		return this;
	}
	
	/**
	 * Null or empty lists are ignored. Duplicates are not filtered, so a detail added twice is
	 * inserted twice.
	 */
	public OperateRecord addDetail(List<IRecordDetail> details){
		if(details != null && details.size() > 0){
			this.details.addAll(details);
			for(IRecordDetail detail : details){
				detail.setRecord(this);
			}
		}
		return this;
	}
	
	/**
	 * Maps each field to its storage key, e.g. id to XH and type to JLLX, and nests the linked
	 * entity under GJXX. Fields that save() has not yet filled are passed as null.
	 */
	public Entity toEntity(){
		Entity entity = new Entity();
		entity.put("XH", this.id);
		entity.put("JLLX", this.type);
		entity.put("BMBH", this.deptId);
		entity.put("BMMC", this.deptName);
		entity.put("YHID", this.userId);
		entity.put("YHMC", this.userName);
		entity.put("JLSJ", this.time);
		entity.put("BZ", this.remark);
		entity.put("GJXX", this.entity);
		
		return entity;
	}
	
	/**
	 * init must run before check, because check needs the user and department ids that init sets.
	 * A validation failure throws before any task is queued.
	 */
	public OperateRecord save(){
		this.init();
		this.check();
		ThreadFactory.getInstance().execute(new RecordTask(this));
		return this;
	}
	
	private void init(){
		// If no cached user matches the shared id, the user and department fields stay unset and
		// check then fails on the user id.
		String userId = ActionHelper.getShareId();
		IUser user = JDBCUsersCache.getInstance().getUser(userId);
		if(user != null){
			this.deptId = user.getDepartment();
			this.deptName = user.getDepartmentName();
			this.userId = user.getUserId();
			this.userName = user.getUserName();
		}
		
		// Each save stamps a new time, replacing any earlier value.
		this.time = new Date();
	}
	
	private void check(){
		// Checked in the order id, type, user id, department id; only the first missing field is
		// reported.
		if(StringUtils.isEmpty(id)){
			throw new PlatformException("必须设置操作记录ID！");
		}else if(StringUtils.isEmpty(type)){
			throw new PlatformException("必须设置操作类型！");
		}else if(StringUtils.isEmpty(userId)){
			throw new PlatformException("操作记录的用户ID为空！");
		}else if(StringUtils.isEmpty(deptId)){
			throw new PlatformException("操作记录的部门编号为空！");
		}
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the deptId
	 */
	public String getDeptId() {
		return deptId;
	}

	/**
	 * @return the deptName
	 */
	public String getDeptName() {
		return deptName;
	}

	/**
	 * @return the time
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * @return the entity
	 */
	public Entity getEntity() {
		return entity;
	}

	/**
	 * @param entity the entity to set
	 */
	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the details
	 */
	public List<IRecordDetail> getDetails() {
		return details;
	}
	

	
}
