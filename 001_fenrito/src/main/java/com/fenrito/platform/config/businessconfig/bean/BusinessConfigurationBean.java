/*
 * A row holder for T_COMN_YWPZ with a getter and setter for each field. The TableAnnotation gives
 * the table name and XH as the key column, so xh identifies a row, while mklx and pzlx are
 * ordinary fields here.
 */
package com.fenrito.platform.config.businessconfig.bean;

import com.fenrito.platform.generator.TableAnnotation;

/**
 * 业务配置（T_COMN_YWPZ）：模块类型MKLX、配置类型PZLX下的取值Y1~Y6及备注。
 */
@TableAnnotation(tableName="T_COMN_YWPZ" ,key ="XH")
public class BusinessConfigurationBean {

	private String xh;
	private String mklx;
	private String pzlx;
	/**
	 * y1 to y6 are untyped strings; this class checks none of them and gives them no order or
	 * meaning.
	 */
	private String y1;
	private String y2;
	private String y3;
	private String y4;
	private String y5;
	private String y6;
	private String bz;

	/**
	 * The explicit no-argument constructor lets code create an empty bean and fill it field by
	 * field.
	 */
	public BusinessConfigurationBean(){}

	public void setXh(String xh){
		this.xh = xh;
	}

	public String getXh(){
		return xh;
	}

	public void setMklx(String mklx){
		this.mklx = mklx;
	}

	public String getMklx(){
		return mklx;
	}

	public void setPzlx(String pzlx){
		this.pzlx = pzlx;
	}

	public String getPzlx(){
		return pzlx;
	}

	public void setY1(String y1){
		this.y1 = y1;
	}

	public String getY1(){
		return y1;
	}

	public void setY2(String y2){
		this.y2 = y2;
	}

	public String getY2(){
		return y2;
	}

	public void setY3(String y3){
		this.y3 = y3;
	}

	public String getY3(){
		return y3;
	}

	public void setY4(String y4){
		this.y4 = y4;
	}

	public String getY4(){
		return y4;
	}

	public void setY5(String y5){
		this.y5 = y5;
	}

	public String getY5(){
		return y5;
	}

	public void setY6(String y6){
		this.y6 = y6;
	}

	public String getY6(){
		return y6;
	}

	public void setBz(String bz){
		this.bz = bz;
	}

	public String getBz(){
		return bz;
	}

}
