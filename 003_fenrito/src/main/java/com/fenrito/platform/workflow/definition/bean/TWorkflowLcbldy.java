package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * TWORKFLOWLCBLDY的javabean类<br>
 */
public class TWorkflowLcbldy {
    /**
     * Definition of one workflow variable. lcdybh ties it to a workflow definition, and value rows
     * refer to it through bldybh.
     */
    private String bldybh;
    private String lcdybh;
    /**
     * The variable name is stored as given; its uniqueness within a workflow definition is not
     * checked here.
     */
    private String blm;
    private String blms;
    /**
     * The data type is a string code from "1" to "4", not an int, so compare it as a string, for
     * example "1".equals(sjlx). The setter does not check the range.
     */
    private String sjlx;
    private String bz;
    private String cjr;
    /**
     * The Date fields hold the caller's object rather than a copy.
     */
    private Date cjsj;
    private String xgr;
    private Date xgsj;

    /**
     * 设置 变量定义编号
     * 
     * @param bldybh
     *            变量定义编号
     */
    public void setBldybh(String bldybh) {
        this.bldybh = bldybh;
    }

    /**
     * 
     * @return 返回 变量定义编号
     */
    public String getBldybh() {
        return this.bldybh;
    }

    /**
     * 设置 流程定义编号
     * 
     * @param lcdybh
     *            流程定义编号
     */
    public void setLcdybh(String lcdybh) {
        this.lcdybh = lcdybh;
    }

    /**
     * 
     * @return 返回 流程定义编号
     */
    public String getLcdybh() {
        return this.lcdybh;
    }

    /**
     * 设置 变量名
     * 
     * @param blm
     *            变量名
     */
    public void setBlm(String blm) {
        this.blm = blm;
    }

    /**
     * 
     * @return 返回 变量名
     */
    public String getBlm() {
        return this.blm;
    }

    /**
     * 设置 变量描述
     * 
     * @param blms
     *            变量描述
     */
    public void setBlms(String blms) {
        this.blms = blms;
    }

    /**
     * 
     * @return 返回 变量描述
     */
    public String getBlms() {
        return this.blms;
    }

    /**
     * 设置 数据类型 1:整型 2:浮点型 3:字符型 4:日期型
     * 
     * @param sjlx
     *            数据类型
     */
    public void setSjlx(String sjlx) {
        this.sjlx = sjlx;
    }

    /**
     * 
     * @return 返回 数据类型
     */
    public String getSjlx() {
        return this.sjlx;
    }

    /**
     * 设置 备注
     * 
     * @param bz
     *            备注
     */
    public void setBz(String bz) {
        this.bz = bz;
    }

    /**
     * 
     * @return 返回 备注
     */
    public String getBz() {
        return this.bz;
    }

    /**
     * 设置 创建人
     * 
     * @param cjr
     *            创建人
     */
    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    /**
     * 
     * @return 返回 创建人
     */
    public String getCjr() {
        return this.cjr;
    }

    /**
     * 设置 创建时间
     * 
     * @param cjsj
     *            创建时间
     */
    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    /**
     * 
     * @return 返回 创建时间
     */
    public Date getCjsj() {
        return this.cjsj;
    }

    /**
     * 设置 修改人
     * 
     * @param xgr
     *            修改人
     */
    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    /**
     * 
     * @return 返回 修改人
     */
    public String getXgr() {
        return this.xgr;
    }

    /**
     * 设置 修改时间
     * 
     * @param xgsj
     *            修改时间
     */
    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    /**
     * 
     * @return 返回 修改时间
     */
    public Date getXgsj() {
        return this.xgsj;
    }
}
