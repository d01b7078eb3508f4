package com.fenrito.platform.v3.system.bean;

import com.fenrito.platform.v3.util.generator.ColumnAnnotation;
import com.fenrito.platform.v3.util.generator.TableAnnotation;

import java.util.Date;

/**
 * 类名： UserLoginRecord
 * 描述: 用户登陆日志  对应表:T_PD_SYS_HISTORY
 */
@TableAnnotation(tableName = "T_PD_SYS_HISTORY", key="DLBH")
public class UserLoginRecord {
	@ColumnAnnotation(columnName="SH_LOGID")
	private String shLogid; //登陆（登出）用户ID
	/**
	 * Login and logout times are separate fields, so a record can hold a login with no logout set.
	 */
	@ColumnAnnotation(columnName="SH_LOGIN")
	private Date shLogin; //登陆日期（时间）
	@ColumnAnnotation(columnName="SH_LOGOFF")
	private Date shLogoff; //登出日期（时间）
	@ColumnAnnotation(columnName="SH_REMARK")
	private String shRemark; //备注
	private String cjr; //创建人
	private Date cjsj; //创建时间
	private String xgr; //修改人
	private Date xgsj; //修改时间
	private String orgid; //所属组织机构
	private String dlbh; //登陆编号
	private String dljqip; //登陆计算机IP
	private String ssxt; //所属系统

    /**
     * 设置[登陆（登出）用户ID]字段值:登陆（登出）用户ID。
     * @param shLogid 登陆（登出）用户ID。
     */
    public void setShLogid( String shLogid ) {
        this.shLogid = shLogid;
    }

    /**
     * 获取[登陆（登出）用户ID]字段值:登陆（登出）用户ID。
     * @return 登陆（登出）用户ID。
     */
    public String getShLogid() {
        return this.shLogid;
    }

    /**
     * 设置[登陆日期（时间）]字段值:登陆日期（时间）。
     * @param shLogin 登陆日期（时间）。
     */
    public void setShLogin( Date shLogin ) {
        // The Date is kept as passed, not copied, so later changes to the caller's object show
        // through here.
        this.shLogin = shLogin;
    }

    /**
     * 获取[登陆日期（时间）]字段值:登陆日期（时间）。
     * @return 登陆日期（时间）。
     */
    public Date getShLogin() {
        return this.shLogin;
    }

    /**
     * 设置[登出日期（时间）]字段值:登出日期（时间）。
     * @param shLogoff 登出日期（时间）。
     */
    public void setShLogoff( Date shLogoff ) {
        // Stored by reference like the login time; the getter returns the same object.
        this.shLogoff = shLogoff;
    }

    /**
     * 获取[登出日期（时间）]字段值:登出日期（时间）。
     * @return 登出日期（时间）。
     */
    public Date getShLogoff() {
        return this.shLogoff;
    }

    /**
     * 设置[备注]字段值:备注。
     * @param shRemark 备注。
     */
    public void setShRemark( String shRemark ) {
        this.shRemark = shRemark;
    }

    /**
     * 获取[备注]字段值:备注。
     * @return 备注。
     */
    public String getShRemark() {
        return this.shRemark;
    }

    /**
     * 设置[创建人]字段值:创建人。
     * @param cjr 创建人。
     */
    public void setCjr( String cjr ) {
        this.cjr = cjr;
    }

    /**
     * 获取[创建人]字段值:创建人。
     * @return 创建人。
     */
    public String getCjr() {
        return this.cjr;
    }

    /**
     * 设置[创建时间]字段值:创建时间。
     * @param cjsj 创建时间。
     */
    public void setCjsj( Date cjsj ) {
        // Stored by reference; changing the returned Date changes this record.
        this.cjsj = cjsj;
    }

    /**
     * 获取[创建时间]字段值:创建时间。
     * @return 创建时间。
     */
    public Date getCjsj() {
        return this.cjsj;
    }

    /**
     * 设置[修改人]字段值:修改人。
     * @param xgr 修改人。
     */
    public void setXgr( String xgr ) {
        this.xgr = xgr;
    }

    /**
     * 获取[修改人]字段值:修改人。
     * @return 修改人。
     */
    public String getXgr() {
        return this.xgr;
    }

    /**
     * 设置[修改时间]字段值:修改时间。
     * @param xgsj 修改时间。
     */
    public void setXgsj( Date xgsj ) {
        // Stored by reference; changing the returned Date changes this record.
        this.xgsj = xgsj;
    }

    /**
     * 获取[修改时间]字段值:修改时间。
     * @return 修改时间。
     */
    public Date getXgsj() {
        return this.xgsj;
    }

    /**
     * 设置[所属组织机构]字段值:所属组织机构。
     * @param orgid 所属组织机构。
     */
    public void setOrgid( String orgid ) {
        this.orgid = orgid;
    }

    /**
     * 获取[所属组织机构]字段值:所属组织机构。
     * @return 所属组织机构。
     */
    public String getOrgid() {
        return this.orgid;
    }

    /**
     * 设置[登陆编号]字段值:登陆编号。
     * @param dlbh 登陆编号。
     */
    public void setDlbh( String dlbh ) {
        // This value fills the DLBH column named as key in the table annotation.
        this.dlbh = dlbh;
    }

    /**
     * 获取[登陆编号]字段值:登陆编号。
     * @return 登陆编号。
     */
    public String getDlbh() {
        return this.dlbh;
    }

    /**
     * 设置[登陆计算机IP]字段值:登陆计算机IP。
     * @param dljqip 登陆计算机IP。
     */
    public void setDljqip( String dljqip ) {
        this.dljqip = dljqip;
    }

    /**
     * 获取[登陆计算机IP]字段值:登陆计算机IP。
     * @return 登陆计算机IP。
     */
    public String getDljqip() {
        return this.dljqip;
    }

    /**
     * 设置[所属系统]字段值:所属系统。
     * @param ssxt 所属系统。
     */
    public void setSsxt( String ssxt ) {
        this.ssxt = ssxt;
    }

    /**
     * 获取[所属系统]字段值:所属系统。
     * @return 所属系统。
     */
    public String getSsxt() {
        return this.ssxt;
    }

}
