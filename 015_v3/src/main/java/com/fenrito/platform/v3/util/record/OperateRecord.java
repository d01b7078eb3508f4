/*
 * Collects one user operation and its row-level details, then on save fills in who and when,
 * validates, and hands itself to a RecordTask. addDetail links details both ways, and their
 * toEntity reads the record id back through that link. toEntity flattens the header fields only.
 * save runs a fixed order: init, then check, then queueing the task.
 */
package com.fenrito.platform.v3.util.record;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.v3.dts.Entity;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.thread.ThreadFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperateRecord {

	private String id;
	private String type;
	private String userId;
	private String userName;
	private String deptId;
	private String deptName;
	private Date time;
	private Entity entity;
	private String remark;
	private List<IRecordDetail> details = new ArrayList<IRecordDetail>();
	
	public OperateRecord(String type){
		// This form generates the id with Toolkit.getID; the two-argument form takes the caller's
		// id, which check later rejects if empty.
		this.id = Toolkit.getID();
		this.type = type;
	}
	
	public OperateRecord(String id, String type){
		this.id = id;
		this.type = type;
	}
	
	public OperateRecord addDetail(IRecordDetail detail){
		if(detail!=null){
			this.details.add(detail);
			detail.setRecord(this);
		}
		return this;
	}
	
	/**
	 * Null or empty lists are ignored; otherwise every entry is appended and pointed back at this
	 * record.
	 */
	public OperateRecord addDetail(List<IRecordDetail> lstDetails){
		if(lstDetails!=null&&lstDetails.size()>0){
			this.details.addAll(lstDetails);
			for (IRecordDetail detail : lstDetails) {
				detail.setRecord(this);
			}
		}
		return this;
	}	
	
	public Entity toEntity(){
		Entity objEntity = new Entity();
		objEntity.put("XH", id);
		objEntity.put("JLLX", type);
		objEntity.put("BMBH", deptId);
		objEntity.put("BMMC", deptName);
		objEntity.put("YHID", userId);
		objEntity.put("YHMC", userName);
		objEntity.put("JLSJ", time);
		objEntity.put("BZ", remark);
		objEntity.put("GJXX", entity);
		return objEntity;
	}
	
	public OperateRecord save(){
		init();
		check();
		// The task is created only after check passes, so a record lacking user id or department
		// number never reaches RecordTask.
		ThreadFactory.getInstance().execute(new RecordTask(this));
		return this;
	}
	
	private void init(){
		// If no user is found for the share id, the user and department fields stay null and check
		// then throws for the empty user id; the time is stamped either way.
		String strUserId = ActionHelper.getShareId();
        UserVO user = UserHelper.getUser(strUserId);
        if(user!=null){
        	this.deptId = user.getBmbh();
        	this.deptName = user.getBmmc();
        	this.userId = strUserId;
        	this.userName = user.getYhmc();
        }
        this.time = new Date();
	}
	
	private void check(){
		if(StringUtils.isEmpty(this.id)){
			throw new PlatformException("必须设置操作记录ID！");
		}
		if(StringUtils.isEmpty(this.type)){
			throw new PlatformException("必须设置操作类型！");
		}
		if(StringUtils.isEmpty(this.userId)){
			throw new PlatformException("操作记录的用户ID为空！");
		}
		if(StringUtils.isEmpty(this.deptId)){
			throw new PlatformException("操作记录的部门编号为空！");
		}
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public Date getTime() {
		return time;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<IRecordDetail> getDetails() {
		return details;
	}
	
}
