/*
 * Plain data holder tied by @TableAnnotation to table T_ADMIN_SOFT_UPDATE with key column BH.
 * Besides gnbh and the fields about the function change, it carries creation and modification
 * fields for the record itself. It also has a chooser field, the only one marked @NonMappingField;
 * every field has a plain getter and setter.
 */
package com.fenrito.platform.config.xtgl.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

/**
 * @介绍 	：更新履历
 */
@TableAnnotation(tableName="T_ADMIN_SOFT_UPDATE" ,key ="BH")
public class TAdminSoftUpdate {

	private String bh;           		// 编号
	private String gnbh;       		// 功能编号
	/**
	 * gnxgsj and gnxgr are kept apart from xgsj and xgr: the first pair belongs to the function
	 * change, the second to this record's own last edit.
	 */
	private java.util.Date gnxgsj;        	// 功能修改时间
	private String gnxgr;        		// 功能修改人
	private String xgyy;         	// 修改原因
	private String xgnr;         	// 修改内容
	private String xgwj;        	// 修改文件
	private String cjr;        		// 创建人
	private java.util.Date cjsj;        	// 创建时间
	private String xgr;        		// 修改人
	private java.util.Date xgsj;        	// 修改时间
	
	@NonMappingField
	private String chooser;

	public String getChooser() {
		return chooser;
	}
	public void setChooser(String chooser) {
		this.chooser = chooser;
	}
	public TAdminSoftUpdate(){}

	public void setBh(String bh){
		this.bh = bh;
	}

	public String getBh(){
		return bh;
	}
	public void setGnbh(String gnbh){
		this.gnbh = gnbh;
	}

	public String getGnbh(){
		return gnbh;
	}
	public void setGnxgsj(java.util.Date gnxgsj){
		this.gnxgsj = gnxgsj;
	}

	public java.util.Date getGnxgsj(){
		return gnxgsj;
	}
	public void setGnxgr(String gnxgr){
		this.gnxgr = gnxgr;
	}

	public String getGnxgr(){
		return gnxgr;
	}
	public void setXgyy(String xgyy){
		this.xgyy = xgyy;
	}

	public String getXgyy(){
		return xgyy;
	}
	public void setXgnr(String xgnr){
		this.xgnr = xgnr;
	}

	public String getXgnr(){
		return xgnr;
	}
	public void setXgwj(String xgwj){
		this.xgwj = xgwj;
	}

	public String getXgwj(){
		return xgwj;
	}
	public void setCjr(String cjr){
		this.cjr = cjr;
	}

	public String getCjr(){
		return cjr;
	}
	/**
	 * cjsj, xgsj and gnxgsj setters keep the caller's Date object itself, so later changes to it
	 * are seen through this bean.
	 */
	public void setCjsj(java.util.Date cjsj){
		this.cjsj = cjsj;
	}

	public java.util.Date getCjsj(){
		return cjsj;
	}
	public void setXgr(String xgr){
		this.xgr = xgr;
	}

	public String getXgr(){
		return xgr;
	}
	public void setXgsj(java.util.Date xgsj){
		this.xgsj = xgsj;
	}

	public java.util.Date getXgsj(){
		return xgsj;
	}





}
