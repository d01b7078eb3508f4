/*
 * Mutable bean for rows of table T_PD_SYS_FUNCTION_QUERY with key XH, offering a no-argument
 * constructor and an unchecked getter and setter per field. Each sf-prefixed field carries a
 * ColumnAnnotation naming its column, such as SF_TYPE. The remaining fields cjr, cjsj, xgr, xgsj,
 * orgid and xh carry none. Every field is null until set.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.ColumnAnnotation;
import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 系统功能查询配置（T_PD_SYS_FUNCTION_QUERY）。
 */
@TableAnnotation(tableName="T_PD_SYS_FUNCTION_QUERY" ,key ="XH")
public class TPdSysFunctionQuery {

	/**
	 * Each ColumnAnnotation names the column for the field declared right below it. The names
	 * follow one pattern: camel case becomes upper case with underscores, so sfFuncId maps to
	 * SF_FUNC_ID, sfParm1 to SF_PARM1 and sfObjectName2 to SF_OBJECT_NAME2. A new sf field added
	 * here should carry its own annotation in the same style.
	 */
	@ColumnAnnotation(columnName="SF_TYPE")
	private String sfType;
	@ColumnAnnotation(columnName="SF_FUNC_ID")
	private String sfFuncId;
	@ColumnAnnotation(columnName="SF_FUNC_DESC")
	private String sfFuncDesc;
	@ColumnAnnotation(columnName="SF_FUN")
	private String sfFun;
	@ColumnAnnotation(columnName="SF_MENU_ID")
	private String sfMenuId;
	/**
	 * sfOrderNo is an Integer, so getSfOrderNo can return null. Unboxing that null into an int
	 * throws NullPointerException, so ordering by this value has to allow for null.
	 */
	@ColumnAnnotation(columnName="SF_ORDER_NO")
	private Integer sfOrderNo;
	@ColumnAnnotation(columnName="SF_OBJECT_NAME")
	private String sfObjectName;
	@ColumnAnnotation(columnName="SF_PARM")
	private String sfParm;
	@ColumnAnnotation(columnName="SF_PARM1")
	private String sfParm1;
	@ColumnAnnotation(columnName="SF_PARM2")
	private String sfParm2;
	@ColumnAnnotation(columnName="SF_PICTURE")
	private String sfPicture;
	/**
	 * sfValid is a String rather than a boolean, and this bean does not restrict it to any set of
	 * values.
	 */
	@ColumnAnnotation(columnName="SF_VALID")
	private String sfValid;
	@ColumnAnnotation(columnName="SF_OBJECT_NAME2")
	private String sfObjectName2;
	/**
	 * Unlike the sf fields above, these six fields have no ColumnAnnotation. xh matches by name
	 * the key XH from the TableAnnotation.
	 */
	private String cjr;
	/**
	 * cjsj and xgsj are mutable java.util.Date objects, stored and returned by reference.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String orgid;
	private String xh;

	public TPdSysFunctionQuery(){}

	public void setSfType(String sfType){
		this.sfType = sfType;
	}

	public String getSfType(){
		return sfType;
	}

	public void setSfFuncId(String sfFuncId){
		this.sfFuncId = sfFuncId;
	}

	public String getSfFuncId(){
		return sfFuncId;
	}

	public void setSfFuncDesc(String sfFuncDesc){
		this.sfFuncDesc = sfFuncDesc;
	}

	public String getSfFuncDesc(){
		return sfFuncDesc;
	}

	public void setSfFun(String sfFun){
		this.sfFun = sfFun;
	}

	public String getSfFun(){
		return sfFun;
	}

	public void setSfMenuId(String sfMenuId){
		this.sfMenuId = sfMenuId;
	}

	public String getSfMenuId(){
		return sfMenuId;
	}

	public void setSfOrderNo(Integer sfOrderNo){
		this.sfOrderNo = sfOrderNo;
	}

	public Integer getSfOrderNo(){
		return sfOrderNo;
	}

	public void setSfObjectName(String sfObjectName){
		this.sfObjectName = sfObjectName;
	}

	public String getSfObjectName(){
		return sfObjectName;
	}

	public void setSfParm(String sfParm){
		this.sfParm = sfParm;
	}

	public String getSfParm(){
		return sfParm;
	}

	public void setSfParm1(String sfParm1){
		this.sfParm1 = sfParm1;
	}

	public String getSfParm1(){
		return sfParm1;
	}

	public void setSfParm2(String sfParm2){
		this.sfParm2 = sfParm2;
	}

	public String getSfParm2(){
		return sfParm2;
	}

	public void setSfPicture(String sfPicture){
		this.sfPicture = sfPicture;
	}

	public String getSfPicture(){
		return sfPicture;
	}

	public void setSfValid(String sfValid){
		this.sfValid = sfValid;
	}

	public String getSfValid(){
		return sfValid;
	}

	public void setSfObjectName2(String sfObjectName2){
		this.sfObjectName2 = sfObjectName2;
	}

	public String getSfObjectName2(){
		return sfObjectName2;
	}

	public void setCjr(String cjr){
		this.cjr = cjr;
	}

	public String getCjr(){
		return cjr;
	}

	public void setCjsj(Date cjsj){
		this.cjsj = cjsj;
	}

	public Date getCjsj(){
		return cjsj;
	}

	public void setXgr(String xgr){
		this.xgr = xgr;
	}

	public String getXgr(){
		return xgr;
	}

	public void setXgsj(Date xgsj){
		this.xgsj = xgsj;
	}

	public Date getXgsj(){
		return xgsj;
	}

	public void setOrgid(String orgid){
		this.orgid = orgid;
	}

	public String getOrgid(){
		return orgid;
	}

	public void setXh(String xh){
		this.xh = xh;
	}

	public String getXh(){
		return xh;
	}

}
