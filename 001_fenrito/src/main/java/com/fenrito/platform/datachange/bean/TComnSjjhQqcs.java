/*
 * Holds one row of T_TABLE_QQCS keyed by XH. The two-argument constructor fills qqbh and qqnr but
 * leaves xh null. TComnSjjhLog passes its own xh as qqbh and the request XML as qqnr.
 */
package com.fenrito.platform.datachange.bean;

import com.fenrito.platform.generator.TableAnnotation;

@TableAnnotation(tableName = "T_TABLE_QQCS", key = "XH")
public class TComnSjjhQqcs {

	private String xh;
	private String qqbh;
	private String qqnr;

	public TComnSjjhQqcs() {
	}

	public TComnSjjhQqcs(String qqbh, String qqnr) {
		this.qqbh = qqbh;
		this.qqnr = qqnr;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXh() {
		return this.xh;
	}

	public void setQqbh(String qqbh) {
		this.qqbh = qqbh;
	}

	public String getQqbh() {
		return this.qqbh;
	}

	public void setQqnr(String qqnr) {
		this.qqnr = qqnr;
	}

	public String getQqnr() {
		return this.qqnr;
	}

}
