/*
 * Mutable bean for one row of the T_ADMIN_MSG_TOPIC table, named with key column XH by its
 * TableAnnotation; its fields follow the same layout as the queue bean, with ZT-prefixed names.
 */
package com.fenrito.platform.config.activemq.bean;

import com.fenrito.platform.generator.TableAnnotation;

@TableAnnotation(tableName="T_ADMIN_MSG_TOPIC", key="XH")
public class TAdminMsgTopic {

	private String xh;
	private String ztbz;
	private String ztmc;
	/**
	 * Boxed Integer, so the field may stay null until it is set.
	 */
	private Integer pxh;
	private String ztms;
	public void setXh(String xh){
		this.xh=xh;
	}
	public String getXh(){
		return this.xh;
	}
	public void setZtbz(String ztbz){
		this.ztbz=ztbz;
	}
	public String getZtbz(){
		return this.ztbz;
	}
	public void setZtmc(String ztmc){
		this.ztmc=ztmc;
	}
	public String getZtmc(){
		return this.ztmc;
	}
	public void setPxh(Integer pxh){
		this.pxh=pxh;
	}
	public Integer getPxh(){
		return this.pxh;
	}
	public void setZtms(String ztms){
		this.ztms=ztms;
	}
	public String getZtms(){
		return this.ztms;
	}
}
