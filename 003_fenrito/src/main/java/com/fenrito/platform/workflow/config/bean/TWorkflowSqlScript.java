/*
 * Holds one T_WORKFLOW_SQL_SCRIPT row keyed by BH, plus an in-memory String array that carries the
 * @NonMappingField marker. A new instance already has sslx set to "TRANSITION", every other field
 * starts null, and all accessors simply store or return values.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_SQL_SCRIPT", key = "BH")
public class TWorkflowSqlScript {
    private String bh;

    private String bzbh;
    
    private String lcbh;

    /**
     * Callers that never call setSslx get "TRANSITION"; calling setSslx(null) clears that default
     * rather than restoring it.
     */
    private String sslx = "TRANSITION";//所属类型

    private String sqljb;

    private String sqlvalues;

    private Date cjsj;

    private String cjr;

    private Date xgsj;

    private String xgr;

    /**
     * This array starts null, not empty, so readers must check for null. setSqlParamArray keeps
     * the caller's array and getSqlParamArray returns that same array, so element changes are
     * visible on both sides.
     */
    @NonMappingField
    private String[] sqlParamArray = null;

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getBh() {
        return bh;
    }

    public void setBzbh(String bzbh) {
        this.bzbh = bzbh;
    }

    public String getBzbh() {
        return bzbh;
    }

    public void setSqljb(String sqljb) {
        this.sqljb = sqljb;
    }

    public String getSqljb() {
        return sqljb;
    }

    public void setSqlvalues(String sqlvalues) {
        this.sqlvalues = sqlvalues;
    }

    public String getSqlvalues() {
        return sqlvalues;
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

    public String[] getSqlParamArray() {
        return sqlParamArray;
    }

    public void setSqlParamArray(String[] sqlParamArray) {
        this.sqlParamArray = sqlParamArray;
    }

	public String getLcbh() {
		return lcbh;
	}

	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}

	public String getSslx() {
		return sslx;
	}

	public void setSslx(String sslx) {
		this.sslx = sslx;
	}


}
