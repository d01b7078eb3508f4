/*
 * Bean for a row of T_TABLE_DEFINE keyed by XH, holding a target table's name, its comma-separated
 * key columns in zj and a list of field definitions in properties. From these it builds
 * parameterised SQL text: an insert, an update, a select whose WHERE uses flagged fields or else
 * the key columns, and a logical delete that sets SFYX to '0'. properties must be filled through
 * setProperties before getInsert, getUpdate or getSelect, which reject an empty list or a blank
 * table name. The ? placeholders follow field order and then key order, so callers must bind
 * values in that same order.
 */
package com.fenrito.platform.datachange.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@TableAnnotation(tableName = "T_TABLE_DEFINE", key = "XH")
public class TComnSjjhDefine implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = 383537890490361607L;

	/**
	 * 序号
	 */
	private  String xh;
	/**
	 * 主键（多个以逗号分隔）
	 */
	private  String zj;
	/**
	 * 表KEY
	 */
	private  String tkey;
	/**
	 * 表名
	 */
	private  String tname;
	/**
	 * 系统类型
	 */
	private  String xtlx;
	/**
	 * 描述信息
	 */
	private  String msxx;
	/**
	 * 业务类型
	 */
	private  String ywlx;
	/**
	 * 归属单位
	 */
	private  String orgid;
	/**
	 * 创建人
	 */
	private  String cjr;
	/**
	 * 创建时间
	 */
	private  java.util.Date cjsj;
	/**
	 * 修改人
	 */
	private  String xgr;
	/**
	 * 修改时间
	 */
	private  java.util.Date xgsj;
	/**
	 * 是否有效
	 */
	private  String sfyx;
	/**
	 * 备注
	 */
	private  String bz;

    /**
     * Annotated NonMappingField, unlike the fields above; it starts empty, so valid rejects a
     * fresh bean until setProperties supplies fields.
     */
    @NonMappingField
    protected List<TComnSjjhProperties> properties = new ArrayList<>();

	public void setXh(String xh) {
		this.xh = xh;
	}
	public String getXh() {
		return this.xh;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}
	public String getTname() {
		return this.tname;
	}

	public void setXtlx(String xtlx) {
		this.xtlx = xtlx;
	}
	public String getXtlx() {
		return this.xtlx;
	}

	public void setMsxx(String msxx) {
		this.msxx = msxx;
	}
	public String getMsxx() {
		return this.msxx;
	}

	public void setYwlx(String ywlx) {
		this.ywlx = ywlx;
	}
	public String getYwlx() {
		return this.ywlx;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getOrgid() {
		return this.orgid;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public String getCjr() {
		return this.cjr;
	}

	public void setCjsj(java.util.Date cjsj) {
		this.cjsj = cjsj;
	}
	public java.util.Date getCjsj() {
		return this.cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getXgr() {
		return this.xgr;
	}

	public void setXgsj(java.util.Date xgsj) {
		this.xgsj = xgsj;
	}
	public java.util.Date getXgsj() {
		return this.xgsj;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}
	public String getSfyx() {
		return this.sfyx;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getBz() {
		return this.bz;
	}

	public String getZj() {
		return zj;
	}

	public void setZj(String zj) {
		this.zj = zj;
	}

	/**
	 * SELECT 语句
	 */
	public String getSelect() {

		valid("insert");

		// i only decides whether a comma goes before the column, so null entries are skipped
		// without leaving an empty slot in the list.
		int i = 0;
		String clm = "";// 需要查询的表字段
		String ctn = "";// 查询条件

		for (TComnSjjhProperties p : properties) {
			if (p != null) {
				clm += i == 0 ? p.getFname() : "," + p.getFname();
				// Each field whose sfsywtj is "1" adds one AND equality; for example, a flagged
				// HJXF gives " AND HJXF =? ".
				ctn += "1".equals(p.getSfsywtj()) ? " AND "
						+ p.getFname() + " =? " : "";
				i++;
			}
		}

		// When no field has the flag "1", the condition is built from the zj key columns instead.
		if (StringUtils.isEmpty(ctn)) {
			// zj must be set on this path; with zj "ZJ1,ZJ2" the condition becomes " AND ZJ1 = ?
			// AND ZJ2 = ? ".
			for (String k : this.getZj().split(",")) {
				ctn += " AND " + k + " = ? ";
			}
		}
		// WHERE 1 = 1 lets every generated condition start with AND.
		return String.format(" SELECT %1$s FROM %2$s WHERE 1 = 1 %3$s ", clm,
				tname, ctn);
	}

	/**
	 * 逻辑删除语句（置 SFYX 为 0）
	 */
	public String getDel() {
		// Checks tname and zj itself rather than calling valid, so it works even with an empty
		// properties list.
		if (null == tname || StringUtils.isEmpty(tname)) {
			throw new PlatformException("生成insert语句失败，表名为空！");
		}
		if (null == zj || StringUtils.isEmpty(zj)) {
			throw new PlatformException("生成insert语句失败，表字段定义信息为空！");
		}

		String ctn = "";// 主键条件
		int count = 0;
		String[] keys = this.getZj().split(",");
		// The first key gets no AND prefix and later ones do, so "ZJ1,ZJ2" gives "ZJ1 = ?  AND ZJ2
		// = ? "; key names are not trimmed, so spaces after commas stay in the SQL.
		for (String k : keys) {
			if (count > 0) {
				ctn += " AND " + k + " = ? ";
			} else {
				ctn += k + " = ? ";
			}
			count++;
		}

		return String.format(" UPDATE %1$s SET SFYX = '0' WHERE %2$s  ",
				tname, ctn);
	}

	/**
	 * UPDATE 语句
	 */
	public String getUpdate() {

		valid("update");

		String clm = "";// 修改表字段
		String ctn = "";// 主键条件

		int count = 0;

		String[] keys = this.getZj().split(",");
		for (String k : keys) {
			if (count > 0) {
				ctn += " AND " + k + " = ? ";
			} else {
				ctn += k + " = ? ";
			}
			count++;
		}

		int i = 0;

		for (TComnSjjhProperties p : properties) {

			// A field is left out of SET only when its name equals the whole zj string, so a
			// single key column is skipped, but with zj "ZJ1,ZJ2" no field matches and all fields
			// are set.
			if (p != null && !getZj().equals(p.getFname())) {
				clm += i == 0 ? p.getFname() + "=?" : "," + p.getFname() + "=?";
				i++;
			}
		}

		// SET placeholders come before WHERE placeholders, so field values are bound first and key
		// values after them.
		return String.format(" UPDATE %1$s SET %2$s WHERE %3$s  ", tname, clm,
				ctn);
	}

	/**
	 * INSERT 语句
	 */
	public String getInsert() {

		valid("insert");

		String clm = "";// 插入表字段
		String ctn = "";// 占位符 ? ,
		int i = 0;

		for (TComnSjjhProperties p : properties) {

			// Each non-null field adds one column and one ?, which keeps the column and value
			// lists the same length.
			if (p != null) {
				clm += i == 0 ? p.getFname() : "," + p.getFname();
				ctn += i == 0 ? "?" : ",?";
				i++;
			}
		}

		return String.format(" INSERT INTO %1$s (%2$s) VALUES (%3$s) ", tname,
				clm, ctn);
	}

	/**
	 * type only fills in the error text; it throws when tname is null or empty, or when properties
	 * is null or empty.
	 */
	private void valid(String type) throws PlatformException {
		if (null == tname || StringUtils.isEmpty(tname)) {
			throw new PlatformException("生成" + type + "语句失败，表名为空！");
		}
		if (null == properties || properties.size() == 0) {
			throw new PlatformException("生成" + type + "语句失败，表字段定义信息为空！");
		}
	}

	/**
	 * Prints all four statements for T_HJXF_JBXX; setSfsywtj is called on ss1, so only HJXF is
	 * flagged, the select condition is " AND HJXF =? ", and the update sets HJXF, SFYX and SFPC
	 * where ZJ1 and ZJ2 match.
	 */
	public static void main(String[] args) {
		TComnSjjhProperties ss1 = new TComnSjjhProperties();
		ss1.setFname("HJXF");

		TComnSjjhProperties ss2 = new TComnSjjhProperties();
		ss2.setFname("SFYX");
		ss1.setSfsywtj("1");

		TComnSjjhProperties ss3 = new TComnSjjhProperties();
		ss3.setFname("SFPC");

		List<TComnSjjhProperties> ss = new ArrayList<TComnSjjhProperties>();
		ss.add(ss1);
		ss.add(ss2);
		ss.add(ss3);

		TComnSjjhDefine table = new TComnSjjhDefine();
		table.setTname("T_HJXF_JBXX");
		table.setZj("ZJ1,ZJ2");
		table.setProperties(ss);

		try {
			System.out.println(table.getDel() + "\n" + table.getInsert()
					+ "\n" + table.getUpdate() + "\n" + table.getSelect());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public List<TComnSjjhProperties> getProperties() {
		return properties;
	}
	/**
	 * Replaces the list reference, so a null argument makes valid throw on the next build.
	 */
	public void setProperties(List<TComnSjjhProperties> props) {
		this.properties = props;
	}
	public String getTkey() {
		return tkey;
	}
	public void setTkey(String tkey) {
		this.tkey = tkey;
	}
	
}
