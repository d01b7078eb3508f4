/*
 * Holds one record's values as a mutable bean whose TableAnnotation names table T_EMOP_FBBBXX and
 * key XH, which xh holds. Each field has a one-line setter and getter that check nothing, so every
 * field starts null. Alongside these values it carries a Struts FormFile, the file uploaded with a
 * multipart form request; this is the only field marked NonMappingField.
 */
package com.fenrito.mobile.server.system.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

import org.apache.struts.upload.FormFile;

/**
 * Mobile端发布app信息
 */
@TableAnnotation(tableName = "T_EMOP_FBBBXX",key="XH" )
public class PublishVersion {

    private String xh;
    public void setXh(String xh){ this.xh=xh;}
    public String getXh(){ return this.xh;}

    private String bbmc;
    public void setBbmc(String bbmc){ this.bbmc=bbmc;}
    public String getBbmc(){ return this.bbmc;}

    private String bbh;
    public void setBbh(String bbh){ this.bbh=bbh;}
    public String getBbh(){ return this.bbh;}

    /**
     * bbdx is a boxed Float and xzcs a boxed Integer, so either may be null, and unboxing an unset
     * one throws NullPointerException.
     */
    private Float bbdx;
    public void setBbdx(Float bbdx){ this.bbdx=bbdx;}
    public Float getBbdx(){ return this.bbdx;}

    private String bz;
    public void setBz(String bz){ this.bz=bz;}
    public String getBz(){ return this.bz;}

    private Integer xzcs;
    public void setXzcs(Integer xzcs){ this.xzcs=xzcs;}
    public Integer getXzcs(){ return this.xzcs;}

    private String xzdz;
    public void setXzdz(String xzdz){ this.xzdz=xzdz;}
    public String getXzdz(){ return this.xzdz;}

    private Date cjsj;
    public void setCjsj(Date cjsj){ this.cjsj=cjsj;}

    public Date getCjsj(){ return this.cjsj;}

    private String cjr;
    public void setCjr(String cjr){ this.cjr=cjr;}
    public String getCjr(){ return this.cjr;}

    private Date xgsj;
    public void setXgsj(Date xgsj){ this.xgsj=xgsj;}

    public Date getXgsj(){ return this.xgsj;}

    private String xgr;
    public void setXgr(String xgr){ this.xgr=xgr;}
    public String getXgr(){ return this.xgr;}

    private String orgid;
    public void setOrgid(String orgid){ this.orgid=orgid;}
    public String getOrgid(){ return this.orgid;}

    
    //上传文件
    @NonMappingField
    private FormFile apkfile;
	/**
	 * Returns the FormFile exactly as it was set; nothing in this class reads its contents or
	 * fills xzdz or bbdx from it.
	 */
	public FormFile getApkfile() {
		return apkfile;
	}
	public void setApkfile(FormFile apkfile) {
		this.apkfile = apkfile;
	}
    
    


}
