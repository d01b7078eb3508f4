/*
 * Bean for one T_WORKFLOW_TZCL row keyed by DYBH. Five fields marked @NonMappingField are held on
 * the object alongside the column fields. Three String flags start at "0", matching the 0/1
 * storage the class comment describes, and all other fields start null. Accessors only store and
 * return values, so nothing ties the flags, the text fields or the Float values together.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

/**
 * 通知处理表，通知三种类型，数据库存储使用0/1表示
 * 1.必须通知，2.邮件通知，3.短信通知
 */
@TableAnnotation(tableName = "T_WORKFLOW_TZCL", key = "DYBH")
public class TWorkflowTzcl {
    private String dybh;

    /**
     * Each of these three flags defaults to "0" on a new instance. A setter can overwrite it with
     * any string or null, and nothing here restricts it to "0" or "1".
     */
    private String sfdxtz = "0";

    private String sfyjtz = "0";

    private String sfmqtz = "0";

    private String tznr;

    private String bz;

    private String cjr;

    private Date cjsj;

    private String xgr;

    private Date xgsj;

    @NonMappingField
    private String bzbh;

    @NonMappingField
    private String sftz;

    @NonMappingField
    private String sftzType;

    @NonMappingField
    private Float cssj;

    @NonMappingField
    private String cssjdw;

    /**
     * tzsj, like cssj, is a boxed Float: it can hold fractions and stays null until set, so
     * unboxing an unset value throws NullPointerException.
     */
    private Float tzsj;
    
    private String tzsjdw;
    
    private String tzr;
    
    private String tzrlx;
    
    public void setDybh(String dybh) {
        this.dybh = dybh;
    }

    public String getDybh() {
        return dybh;
    }

    public void setSfdxtz(String sfdxtz) {
        this.sfdxtz = sfdxtz;
    }

    public String getSfdxtz() {
        return sfdxtz;
    }

    public void setSfyjtz(String sfyjtz) {
        this.sfyjtz = sfyjtz;
    }

    public String getSfyjtz() {
        return sfyjtz;
    }

    public void setSfmqtz(String sfmqtz) {
        this.sfmqtz = sfmqtz;
    }

    public String getSfmqtz() {
        return sfmqtz;
    }

    public void setTznr(String tznr) {
        this.tznr = tznr;
    }

    public String getTznr() {
        return tznr;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getBz() {
        return bz;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public String getCjr() {
        return cjr;
    }

    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    public Date getCjsj() {
        return cjsj;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public String getXgr() {
        return xgr;
    }

    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    public Date getXgsj() {
        return xgsj;
    }

    public String getBzbh() {
        return bzbh;
    }

    public void setBzbh(String bzbh) {
        this.bzbh = bzbh;
    }

    public String getSftz() {
        return sftz;
    }

    public void setSftz(String sftz) {
        this.sftz = sftz;
    }

    public Float getCssj() {
        return cssj;
    }

    public void setCssj(Float cssj) {
        this.cssj = cssj;
    }

    public String getCssjdw() {
        return cssjdw;
    }

    public void setCssjdw(String cssjdw) {
        this.cssjdw = cssjdw;
    }

    public String getSftzType() {
        return sftzType;
    }

    public void setSftzType(String sftzType) {
        this.sftzType = sftzType;
    }

	public Float getTzsj() {
		return tzsj;
	}

	public void setTzsj(Float tzsj) {
		this.tzsj = tzsj;
	}

	public String getTzsjdw() {
		return tzsjdw;
	}

	public void setTzsjdw(String tzsjdw) {
		this.tzsjdw = tzsjdw;
	}

	public String getTzr() {
		return tzr;
	}
	public void setTzr(String tzr) {
		this.tzr = tzr;
	}
	public String getTzrlx() {
		return tzrlx;
	}
	public void setTzrlx(String tzrlx) {
		this.tzrlx = tzrlx;
	}
}
