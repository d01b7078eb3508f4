/*
 * Reads rows from an Excel sheet through ChineseToSpell.jxExcelMain and loads them into the
 * organization, user and user-role tables. insertExcel drives the flow: it loads the known
 * department short names once, inserts any department it has not seen, and then, for each row that
 * has a user name, inserts the user and then a link to the role named 系统默认角色. insertUsers stores
 * the last inserted name and ID in two fields that insertPower reads, so insertPower must follow
 * the matching insertUsers call. Every query goes through getListValue or getSingleRow, which bind
 * each argument as VARCHAR and wrap failures in PlatformException.
 */
package com.fenrito.platform.util;

import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 
 * Excel导入用户数据
 */
public class ImportUserInfo {

	// 最近一次插入的用户名称与用户ID
	private String lastUserName;
	/**
	 * Set only after insertUsers executes its insert. Two users with the same name get different
	 * IDs from getUserId, so insertPower can look up the row just inserted by this ID instead of
	 * by name.
	 */
	private String lastUserId;

	/**
	 * 得到excel当前文件下的内容
	 */
	public List<ArrayList<String>> getExcelList(String path, int sheetIndex, int startRow, int cols) throws PlatformException {
		// insertExcel calls this with sheet 0, start row 0 and 6 columns, then drops the first row
		// itself as the header.
		return ChineseToSpell.jxExcelMain(path, sheetIndex, startRow, cols);

	}

	/**
	 * 导入excel文档中的部门、人员和权限信息到数据库中
	 */
	public void insertExcel(String path) {
		// 开始插入数据
		List<ArrayList<String>> excls = getExcelList(path, 0, 0, 6);
		// 去掉excel的头部信息
		excls.remove(0);
		// The list grows as departments are inserted, so a department name repeated in later rows
		// is inserted only once.
		List<String> depts = getZZJG();
		// deptName keeps its value across rows, so a row with a blank department cell reuses the
		// department from the row above.
		String deptName = "";
		String yhzw = "";
		String sex = "";
		String phone = "";
		String bgdh = "";
		// Column layout: 0 department, 1 position, 2 user name, 3 sex, 4 mobile, 5 office phone.
		for (List list : excls) {
			if (null != list.get(0) && !"".equals(list.get(0))) {
				deptName = list.get(0).toString();
			}
			if (!depts.contains(deptName)) {
				insertDept(deptName);
				depts.add(deptName);
			}
			// A row with no user name only ensures that its department exists.
			if (null != list.get(2) && !"".equals(list.get(2))) {
				yhzw = null == list.get(1) || "".equals(list.get(1)) ? "" : list.get(1).toString();
				// Only an exact 男 gives 1; any other value, including null, gives 0.
				sex = null != list.get(3) && "男".equals(list.get(3)) ? "1" : "0";
				phone = null == list.get(4) || "".equals(list.get(4)) ? "" : list.get(4).toString();
				bgdh = null == list.get(5) || "".equals(list.get(5)) ? "" : list.get(5).toString();
				insertUsers(deptName, yhzw, list.get(2).toString(), sex, phone, bgdh);
				// insertPower strips whitespace the same way insertUsers does, so this raw name
				// matches lastUserName.
				insertPower(list.get(2).toString());
			}
		}
	}

	/**
	 * 插入部门信息
	 */
	public Boolean insertDept(String zzjc) {
		int affectedRows = 0;
		String sql = "INSERT INTO T_ADMIN_RMS_ZZJG"
				+ "(XH,ZZBH,ZZJC,ZZQC,ZZDH,SFYX,PYJX,CJR,CJSJ,XGR,XGSJ)" + "VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		try {
			// Computed from the current maximum before the insert, so departments must be inserted
			// one at a time for the numbers to stay unique.
			String zzbh = getDeptMaxId();
			String zzdh = Configuration.getProperty("system.orgid", "");
			String pyjx = ChineseToSpell.converterToSpell(zzjc);
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper(sql);
			// 序号
			query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
			// 组织编号
			query.addParameter(Types.VARCHAR, zzbh);
			// 组织机构简称
			query.addParameter(Types.VARCHAR, zzjc);
			// 组织机构全称
			query.addParameter(Types.VARCHAR, zzjc);
			// 组织代号
			query.addParameter(Types.VARCHAR, zzdh);
			// 是否有效
			query.addParameter(Types.INTEGER, 1);
			// 拼音简写
			query.addParameter(Types.VARCHAR, pyjx);
			// 创建人
			query.addParameter(Types.VARCHAR, "系统管理员");
			// 创建时间
			query.addParameter(Types.DATE, new Date());
			// 修改人
			query.addParameter(Types.VARCHAR, "系统管理员");
			// 修改时间
			query.addParameter(Types.DATE, new Date());

			// The DAO returns the affected row count; any count above zero is reported as success.
			affectedRows = dao.executeSQL(null, query);
			return affectedRows > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one from getDeptMaxId, surfaces only as this message; the
			// cause is printed to stderr.
			throw new PlatformException("导入部门信息失败！");
		}

	}

	/**
	 * 得到新部门的ZZBH（当前最大ZZBH的末四位加一）
	 */
	public String getDeptMaxId() throws Exception {
		// The system.orgid value is the prefix of every generated department number.
		String str = Configuration.getProperty("system.orgid", "");
		String sql = " SELECT max(zzbh) MAX FROM T_ADMIN_RMS_ZZJG WHERE zzbh <> 'ROOT' ";
		DynaBean bean = getSingleRow(sql);
		String index = "";
		System.out.println(bean.get("MAX"));
		// A null value and the text null are both treated as an empty table.
		if (null != bean.get("MAX") && !"null".equals(bean.get("MAX"))) {
			String s = bean.get("MAX").toString();
			// Example: with prefix ORG and current max ORG0041, the last four characters 0041 give
			// 42, which is padded with two zeros to ORG0042. If the last four characters are not
			// digits, parseInt throws. From 9999 onward the number has five digits and gets no
			// padding.
			index = (Integer.parseInt(s.substring(s.length() - 4, s.length())) + 1) + "";
			for (int i = index.length(); i < 4; i++) {
				str = str + "0";
			}
			str = str + index;
		} else {
			// With no department except ROOT, numbering starts at prefix plus 0001.
			str = str + "0001";
		}
		return str;
	}

	/**
	 * 插入人员信息
	 */
	public Boolean insertUsers(String deptName, String yhzw, String userName, String sex, String phone, String bgdh) {
		int affectedRows = 0;
		String name = "";
		String sql = "INSERT INTO T_ADMIN_RMS_YH"
				+ "(YHID,YHMC,YHMM,YHZW,YHSJ,PYJX,BMBH,XB,SFYX,SFZG,BGDH,ORGID,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			// All whitespace is removed, so the stored name and the lookup in insertPower agree.
			name = userName.replaceAll("\\s*", "");
			String yhid = getUserId(name);
			String yhmm = getUserPwd();
			String deptId = getDeptId(deptName);
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper(sql);
			// 用户ID
			query.addParameter(Types.VARCHAR, yhid);
			// 用户名称
			query.addParameter(Types.VARCHAR, name);
			// 用户密码
			query.addParameter(Types.VARCHAR, yhmm);
			// 用户职务
			query.addParameter(Types.VARCHAR, yhzw);
			// 用户手机
			query.addParameter(Types.VARCHAR, phone);
			// 拼音简写
			query.addParameter(Types.VARCHAR, yhid);
			// 部门编号
			query.addParameter(Types.VARCHAR, deptId);
			// 性别
			query.addParameter(Types.VARCHAR, sex);
			// 是否有效
			query.addParameter(Types.INTEGER, 1);
			// 是否主管
			query.addParameter(Types.INTEGER, 1);
			// 办公电话
			query.addParameter(Types.VARCHAR, bgdh);
			// 用户单位
			query.addParameter(Types.VARCHAR, Configuration.getProperty("system.orgid", ""));
			// 创建人
			query.addParameter(Types.VARCHAR, "系统管理员");
			// 创建时间
			query.addParameter(Types.DATE, new Date());
			// 修改人
			query.addParameter(Types.VARCHAR, "系统管理员");
			// 修改时间
			query.addParameter(Types.DATE, new Date());

			affectedRows = dao.executeSQL(null, query);
			// If the insert throws, these fields keep the previous user's values.
			lastUserName = name;
			lastUserId = yhid;
			return affectedRows > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("导入用户信息失败！");
		}
	}

	/**
	 * 插入人员权限信息到系统默认角色
	 */
	public Boolean insertPower(String userName) {
		String name = "";
		int affectedRows = 0;
		String sql = "INSERT INTO T_ADMIN_RMS_YHYJSGXB" + "(XH,YHID,JSBH,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?)";
		try {
			name = userName.replaceAll("\\s*", "");
			// The just-inserted user is found by ID; any other name is looked up by YHMC.
			DynaBean user = name.equals(lastUserName)
					? getSingleRow("SELECT * FROM T_ADMIN_RMS_YH WHERE YHID = ?", lastUserId)
					: getSingleRow("SELECT * FROM T_ADMIN_RMS_YH WHERE YHMC = ?", name);
			// The role is found by its fixed name, and its XH becomes the link's JSBH.
			DynaBean bean = getSingleRow("SELECT * FROM T_ADMIN_RMS_JS WHERE JSMC = '系统默认角色'");
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper(sql);
			// 序号
			query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
			// 用户ID
			query.addParameter(Types.VARCHAR, user.get("YHID"));
			// 角色编号
			query.addParameter(Types.VARCHAR, bean.get("XH"));
			//创建人
			query.addParameter(Types.VARCHAR, "系统管理员");
			// 创建时间
			query.addParameter(Types.DATE, new Date());
			// 修改人
			query.addParameter(Types.VARCHAR, "系统管理员");
			// 修改时间
			query.addParameter(Types.DATE, new Date());
			affectedRows = dao.executeSQL(null, query);
			return affectedRows > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("导入用户权限信息失败！");
		}
	}

	/**
	 * 得到所有组织机构的简称
	 */
	public List<String> getZZJG() {
		List<String> list = new ArrayList<String>();
		String sql = " SELECT * FROM T_ADMIN_RMS_ZZJG ";
		List<DynaBean> bean = getListValue(sql);
		for (DynaBean b : bean) {
			// Returns short names only; insertExcel matches department cells against them exactly.
			list.add(b.get("ZZJC").toString());
		}
		return list;
	}

	/**
	 * 得到组织机构的id
	 */
	public String getDeptId(String zzjc) throws Exception {
		String id = "";
		String sql = "SELECT * FROM T_ADMIN_RMS_ZZJG WHERE ZZJC = ?";
		DynaBean bean = getSingleRow(sql, zzjc);
		// An unknown department yields an empty ID, which insertUsers stores as the user's BMBH.
		if (null != bean) {
			id = bean.get("ZZBH").toString();
		}
		return id;
	}

	/**
	 * 得到用户密码
	 */
	public String getUserPwd() {
		String pwd = "";
		// Defaults to DES_NET when the property is unset; any type other than the two listed gives
		// an empty password.
		String encryption = Configuration.getProperty("system.password.encrypt.type", "DES_NET");
		if ("DES_NET".equals(encryption)) {
			pwd = "29B31C9706983D5E";
		} else if ("DES".equals(encryption)) {
			pwd = "a7bfyCYP8OM=";
		}

		return pwd;
	}

	/**
	 * 由用户名的拼音生成用户ID，已有同前缀的ID时追加序号
	 */
	public String getUserId(String userName) throws Exception {
		String name = "";
		name = userName.replaceAll("\\s*", "");
		// The ID is the pinyin of the name as returned by ChineseToSpell.
		name = ChineseToSpell.converterToSpell(userName);

		String sql = "SELECT * FROM T_ADMIN_RMS_YH WHERE YHID LIKE ?";
		List<DynaBean> bean = getListValue(sql, name + "%");
		// Example: if zhangsan and zhangsan2 exist, the prefix query returns 2 rows and the new ID
		// is zhangsan3. The prefix match also counts IDs such as zhangsanfeng.
		if (bean.size() > 0) {
			name = name + (bean.size() + 1);
		}

		return name;
	}

	/**
	 * 删除人员信息、权限信息和部门信息
	 */
	public Boolean deleteUserinfo() {
		try {
			// Removes all users and role links except those for system or SYSTEM, and all
			// departments except ROOT, resetting the tables before a re-import.
			String sql = "DELETE T_ADMIN_RMS_YH WHERE YHID <> 'system' AND YHID <> 'SYSTEM' ";
			String sql1 = "DELETE T_ADMIN_RMS_ZZJG WHERE ZZBH <> 'ROOT' ";
			String sql2 = "DELETE T_ADMIN_RMS_YHYJSGXB WHERE YHID <> 'system' AND YHID <> 'SYSTEM'";
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper();
			query.setHql(sql);
			dao.executeSQL(null, query);
			// The same QueryHelper is reused, so its parameters are cleared before the next
			// statement is set.
			query.clearParameters();
			query.setHql(sql1);
			dao.executeSQL(null, query);
			query.clearParameters();
			query.setHql(sql2);
			dao.executeSQL(null, query);
			query.clearParameters();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("删除用户信息失败！");
		}
	}

	/**
	 * 获得指定查询条件的多行结果集
	 * 
	 * @param sql
	 *            sql查询语句
	 * @param params
	 *            按顺序绑定的字符串参数
	 * @return 多行结果集
	 */
	private List<DynaBean> getListValue(String sql, Object... params) {
		try {
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper(sql);
			// Parameters bind in the order given, all as VARCHAR, matching the question marks in
			// the SQL.
			for (Object param : params) {
				query.addParameter(Types.VARCHAR, param);
			}
			return dao.getListValue(null, query);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("执法SQl语句失败！");
		}
	}

	/**
	 * 获得指定查询条件的单行结果集(实体类意义上的单行数据)
	 * 
	 * @param sql
	 *            sql查询语句
	 * @param params
	 *            按顺序绑定的字符串参数
	 * @return 单行结果集
	 */
	private DynaBean getSingleRow(String sql, Object... params) {
		try {
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper(sql);
			for (Object param : params) {
				query.addParameter(Types.VARCHAR, param);
			}
			return dao.getSingleRow(null, query);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("执法SQl语句失败！");
		}
	}

}
