package com.fenrito.platform.system.bean;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户系统配置信息
 *
 */
public class UserSystemConfig implements Serializable {
    /**
     * 序列号
     */
    @NonMappingField
    private static final long serialVersionUID = 307322728358905107L;
    /**
     * 编号
     */
    private String bh;
    /**
     * 用户ID
     */
    private String yhbh;
    /**
     * 用户称谓
     */
    private String yhcw;
    /**
     * 系统皮肤
     */
    private String xtpf = "default";
    /**
     * 用户状态
     */
    private String yhzt;
    /**
     * 其他信息
     */
    private String qtxx;
    /**
     * 用户头像
     */
    private String yhtx;
    /**
     * 用户部件
     */
    private String yhbj;
    /**
     * 用户当前状态
     */
    private String yhdqzt;
    /**
     * 创建时间
     */
    private Date cjsj;
    /**
     * 创建人
     */
    private String cjr;
    /**
     * 修改时间
     */
    private Date xgsj;
    /**
     * 修改人
     */
    private String xgr;
    /**
     * 所属单位
     */
    private String orgid;
    /**
     * 系统名称
     */
    private String xtmc;

    /**
     * 用户主页 即用户登录后点击首页后的信息
     */
    private String yhzy;
    /**
     * 系统主页 即用户登录找不到默认的用户主页后显示的主页
     */
    private String xtzy;

    /**
     * 返回 编号
     *
     * @return 编号
     */
    public String getBh() {
        // Instances are stored in the HTTP session under USER_SYSTEM_CONFIG by
        // UserSystemConfigHandler, so any field added here must also be serializable.
        return bh;
    }

    /**
     * 设置 编号
     *
     * @param bh 编号
     */
    public void setBh(String bh) {
        // An empty bh means the config has not been stored yet. In that case
        // updateUserSystemConfig sets this to "US" plus a 14-digit timestamp and inserts the row;
        // any other value leads to an update. On login, a config with an empty bh is inserted at
        // once.
        this.bh = bh;
    }

    /**
     * 返回 用户ID
     *
     * @return 用户ID
     */
    public String getYhbh() {
        return yhbh;
    }

    /**
     * 设置 用户ID
     *
     * @param yhbh 用户ID
     */
    public void setYhbh(String yhbh) {
        // This is the user id that selectedByYhbh looks the config up by. Both login and session
        // lookup pass the action helper's id.
        this.yhbh = yhbh;
    }

    /**
     * 返回 系统皮肤
     *
     * @return 系统皮肤
     */
    public String getXtpf() {
        return xtpf;
    }

    /**
     * 设置 系统皮肤
     *
     * @param xtpf 系统皮肤
     */
    public void setXtpf(String xtpf) {
        // New instances start with the skin "default". Passing null here removes that default
        // instead of restoring it.
        this.xtpf = xtpf;
    }

    /**
     * 返回 用户状态
     *
     * @return 用户状态
     */
    public String getYhzt() {
        return yhzt;
    }

    /**
     * 设置 用户状态
     *
     * @param yhzt 用户状态
     */
    public void setYhzt(String yhzt) {
        this.yhzt = yhzt;
    }

    /**
     * 返回 其他信息
     *
     * @return 其他信息
     */
    public String getQtxx() {
        return qtxx;
    }

    /**
     * 设置 其他信息
     *
     * @param qtxx 其他信息
     */
    public void setQtxx(String qtxx) {
        this.qtxx = qtxx;
    }

    /**
     * 返回 用户头像
     *
     * @return 用户头像
     */
    public String getYhtx() {
        return yhtx;
    }

    /**
     * 设置 用户头像
     *
     * @param yhtx 用户头像
     */
    public void setYhtx(String yhtx) {
        this.yhtx = yhtx;
    }

    /**
     * 返回 用户部件
     *
     * @return 用户部件
     */
    public String getYhbj() {
        return yhbj;
    }

    /**
     * 设置 用户部件
     *
     * @param yhbj 用户部件
     */
    public void setYhbj(String yhbj) {
        this.yhbj = yhbj;
    }

    /**
     * 返回 用户当前状态
     *
     * @return 用户当前状态
     */
    public String getYhdqzt() {
        return yhdqzt;
    }

    /**
     * 设置 用户当前状态
     *
     * @param yhdqzt 用户当前状态
     */
    public void setYhdqzt(String yhdqzt) {
        this.yhdqzt = yhdqzt;
    }

    /**
     * 返回 创建时间
     *
     * @return 创建时间
     */
    public Date getCjsj() {
        return cjsj;
    }

    /**
     * 设置 创建时间
     *
     * @param cjsj 创建时间
     */
    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    /**
     * 返回 创建人
     *
     * @return 创建人
     */
    public String getCjr() {
        return cjr;
    }

    /**
     * 设置 创建人
     *
     * @param cjr 创建人
     */
    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    /**
     * 返回 修改时间
     *
     * @return 修改时间
     */
    public Date getXgsj() {
        return xgsj;
    }

    /**
     * 设置 修改时间
     *
     * @param xgsj 修改时间
     */
    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    /**
     * 返回 修改人
     *
     * @return 修改人
     */
    public String getXgr() {
        return xgr;
    }

    /**
     * 设置 修改人
     *
     * @param xgr 修改人
     */
    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    /**
     * 返回 所属单位
     *
     * @return 所属单位
     */
    public String getOrgid() {
        return orgid;
    }

    /**
     * 设置 所属单位
     *
     * @param orgid 所属单位
     */
    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    /**
     * 返回 系统名称
     *
     * @return 系统名称
     */
    public String getXtmc() {
        return xtmc;
    }

    /**
     * 设置 系统名称
     *
     * @param xtmc 系统名称
     */
    public void setXtmc(String xtmc) {
        this.xtmc = xtmc;
    }

    /**
     * 返回 用户称谓
     *
     * @return 用户称谓
     */
    public String getYhcw() {
        return yhcw;
    }

    /**
     * 设置 用户称谓
     *
     * @param yhcw 用户称谓
     */
    public void setYhcw(String yhcw) {
        this.yhcw = yhcw;
    }

    /**
     * 返回 用户主页 即用户登录后点击首页后的信息
     *
     * @return 用户主页 即用户登录后点击首页后的信息
     */
    public String getYhzy() {
        return yhzy;
    }

    /**
     * 设置 用户主页 即用户登录后点击首页后的信息
     *
     * @param yhzy 用户主页 即用户登录后点击首页后的信息
     */
    public void setYhzy(String yhzy) {
        // On login, an empty value is filled with the system's default user index only after the
        // insert or update has run. That filled value lives in the session copy and is not saved.
        this.yhzy = yhzy;
    }

    /**
     * 返回 系统主页 即用户登录找不到默认的用户主页后显示的主页
     *
     * @return 系统主页 即用户登录找不到默认的用户主页后显示的主页
     */
    public String getXtzy() {
        return xtzy;
    }

    /**
     * 设置 系统主页 即用户登录找不到默认的用户主页后显示的主页
     *
     * @param xtzy 系统主页 即用户登录找不到默认的用户主页后显示的主页
     */
    public void setXtzy(String xtzy) {
        this.xtzy = xtzy;
    }
}
