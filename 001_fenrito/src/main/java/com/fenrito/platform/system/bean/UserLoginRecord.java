package com.fenrito.platform.system.bean;

import com.fenrito.platform.generator.ColumnAnnotation;
import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 用户记录持久化实体类
 *
 */
@TableAnnotation(tableName = "T_PD_SYS_HISTORY", key = "DLBH")
public class UserLoginRecord {
    /**
     * 记录编号
     */
    @ColumnAnnotation(columnName = "SH_LOGID")
    private String shLogid;
    /**
     * 登陆时间
     */
    @ColumnAnnotation(columnName = "SH_LOGIN")
    private Date shLogin;
    /**
     * 登出时间
     */
    @ColumnAnnotation(columnName = "SH_LOGOFF")
    private Date shLogoff;
    /**
     * 备注
     */
    @ColumnAnnotation(columnName = "SH_REMARK")
    private String shRemark;
    /**
     * 创建人
     */
    private String cjr;
    /**
     * 创建时间
     */
    private Date cjsj;
    /**
     * 修改人
     */
    private String xgr;
    /**
     * 修改时间
     */
    private Date xgsj;
    /**
     * 用户所属部门
     */
    private String orgid;
    /**
     * 登录编号
     */
    private String dlbh;
    /**
     * 登录机器IP
     */
    private String dljqip;
    /**
     * 所属系统
     */
    private String ssxt;

    /**
     * 设置 记录编号
     * @param shLogid 记录编号
     */
    public void setShLogid(String shLogid) {
        // The key column named in @TableAnnotation is DLBH, so dlbh holds the record key. The
        // adapter's onLogin puts the logged-in user's id here from the action helper, not a
        // generated number.
        this.shLogid = shLogid;
    }

    /**
     * 返回 记录编号
     * @return 记录编号
     */
    public String getShLogid() {
        return shLogid;
    }

    /**
     * 设置 登陆时间
     * @param shLogin 登陆时间
     */
    public void setShLogin(Date shLogin) {
        // onLogin sets this to the moment the record is built, just before the insert.
        this.shLogin = shLogin;
    }

    /**
     * 返回 登陆时间
     * @return 登陆时间
     */
    public Date getShLogin() {
        return shLogin;
    }

    /**
     * 设置 登出时间
     * @param shLogoff 登出时间
     */
    public void setShLogoff(Date shLogoff) {
        // onLogin leaves this unset, so a newly inserted record has no logoff time.
        this.shLogoff = shLogoff;
    }

    /**
     * 返回 登出时间
     * @return 登出时间
     */
    public Date getShLogoff() {
        return shLogoff;
    }

    /**
     * 设置 备注
     * @param shRemark 备注
     */
    public void setShRemark(String shRemark) {
        // onLogin puts the logged-in user's name from the action helper here.
        this.shRemark = shRemark;
    }

    /**
     * 返回 备注
     * @return 备注
     */
    public String getShRemark() {
        return shRemark;
    }

    /**
     * 设置 创建人
     * @param cjr 创建人
     */
    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    /**
     * 返回 创建人
     * @return 创建人
     */
    public String getCjr() {
        return cjr;
    }

    /**
     * 设置 创建时间
     * @param cjsj 创建时间
     */
    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    /**
     * 返回 创建时间
     * @return 创建时间
     */
    public Date getCjsj() {
        return cjsj;
    }

    /**
     * 设置 修改人
     * @param xgr 修改人
     */
    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    /**
     * 返回 修改人
     * @return 修改人
     */
    public String getXgr() {
        return xgr;
    }

    /**
     * 设置 修改时间
     * @param xgsj 修改时间
     */
    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    /**
     * 返回 修改时间
     * @return 修改时间
     */
    public Date getXgsj() {
        return xgsj;
    }

    /**
     * 设置 用户所属部门
     * @param orgid 用户所属部门
     */
    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    /**
     * 返回 用户所属部门
     * @return 用户所属部门
     */
    public String getOrgid() {
        return orgid;
    }

    /**
     * 设置 登录编号
     * @param dlbh 登录编号
     */
    public void setDlbh(String dlbh) {
        // onLogin sets this to "DL" plus a 14-digit timestamp, 16 characters in all. The same
        // value is kept in the session as SYSTEM_LOGIN_ID and passed to loginOff at logout.
        this.dlbh = dlbh;
    }

    /**
     * 返回 登录编号
     * @return 登录编号
     */
    public String getDlbh() {
        return dlbh;
    }

    /**
     * 设置 登录机器IP
     * @param dljqip 登录机器IP
     */
    public void setDljqip(String dljqip) {
        this.dljqip = dljqip;
    }

    /**
     * 返回 登录机器IP
     * @return 登录机器IP
     */
    public String getDljqip() {
        return dljqip;
    }

    /**
     * 设置 所属系统
     * @param ssxt 所属系统
     */
    public void setSsxt(String ssxt) {
        // onLogin fills this from the "system.id" configuration property, which is null when the
        // property is absent.
        this.ssxt = ssxt;
    }

    /**
     * 返回 所属系统
     * @return 所属系统
     */
    public String getSsxt() {
        return ssxt;
    }
}
