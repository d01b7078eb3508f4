/*
 * A serializable record for one system parameter: its code, name, type, default value, current
 * value, description, creation and modification details, plus an orgid. The class annotation names
 * SYS_PARAM_CONFIG as its table and BH as its key column. SystemParamConfigCache reads the code,
 * value and default value from it.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>系统参数配置.</p>
 * 
 */
@TableAnnotation(tableName="SYS_PARAM_CONFIG",key="BH")
public class SystemParamConfig implements Serializable{

	@NonMappingField
	private static final long serialVersionUID = -4529594928926960054L;
	//编号
	private String bh;
	//参数代码
	private String csdm;
	//参数名称
	private String csmc;
	//参数类型
	private String cslx;
	//参数默认值
	private String csmrz;
	//参数值
	private String csz;
	//参数描述
	private String csms;
	//创建时间
	private Date cjsj;
	//创建人
	private String cjr;
	//修改时间
	private Date xgsj;
	//修改人
	private String xgr;
	
	private String orgid;
	
	/**
	 * Fills only the code and the value and leaves every other field null; if the value given is
	 * empty, the cache falls back to csmrz, which is still null here.
	 */
	public SystemParamConfig(String csdm, String csz){
		super();
		this.csdm = csdm;
		this.csz = csz;
	}
	
	/**
	 * Leaves every field null, for filling through the setters.
	 */
	public SystemParamConfig(){
		super();
	}
	
	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getBh() {
		return bh;
	}

	public void setCsmc(String csmc) {
		this.csmc = csmc;
	}

	public String getCsmc() {
		return csmc;
	}

	public void setCslx(String cslx) {
		this.cslx = cslx;
	}

	public String getCslx() {
		return cslx;
	}

	public void setCsmrz(String csmrz) {
		this.csmrz = csmrz;
	}

	public String getCsmrz() {
		return csmrz;
	}

	public void setCsz(String csz) {
		this.csz = csz;
	}

	public String getCsz() {
		return csz;
	}

	public void setCsms(String csms) {
		this.csms = csms;
	}

	public String getCsms() {
		return csms;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return cjr;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return xgr;
	}
	public String getCsdm() {
		return csdm;
	}
	public void setCsdm(String csdm) {
		this.csdm = csdm;
	}
	public String getOrgid() {
		return orgid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	
}
