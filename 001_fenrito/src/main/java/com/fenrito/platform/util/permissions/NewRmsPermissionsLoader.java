/*
 * Loads one user's permission set from the RMS tables through a JdbcDAO whose data source is
 * chosen in the constructor from configuration. The public load(userId, systemId) opens and closes
 * a connection around load(conn, ...), which fills a NewRmsUserPermissions in a fixed order: user
 * row, roles, menus, then a URI index built from those menus, then functions. The system code
 * passed in is first mapped by getSystemId to the XH column of T_ADMIN_RMS_XT, and that mapped id
 * filters roles and menus. Menu rights come either as full rights for members of the
 * 'administrator' role or as a UNION of leader, role, department-role and per-user grants, with
 * the seven power flags OR-ed per menu.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 新的权限体系<br>
 * 采用配置的方式查询
 */
public class NewRmsPermissionsLoader implements IPermissionsLoader {

	private static final Logger log = Logger
			.getLogger(NewRmsPermissionsLoader.class);
	// 使用的数据源
	private final JdbcDAO dao;

	private static final String DEFAULT_USER_LOAD_SQL = " SELECT YH.YHID AS ID,YH.YHMC AS NAME,YH.BMBH AS DEPARTMENT, YH.BGDH AS TELEPHONE,YH.YHSJ AS MOBILE,YH.YHZW AS JOB,  YH.ZDYS AS SKIN,YH.YHJB,YH.YHCW,YH.ORGID,JG.SJQX  FROM T_ADMIN_RMS_YH YH  LEFT JOIN T_ADMIN_RMS_ZZJG JG ON YH.BMBH = JG.ZZBH  WHERE YHID = ? ";

	public NewRmsPermissionsLoader() {
		// A blank or missing platform.permissions.database.jndi falls back to the JdbcDAO
		// no-argument constructor; the log line shows which JNDI name ended up in use.
		String jndi = com.fenrito.platform.util.resources.Configuration
				.getProperty("platform.permissions.database.jndi", "");
		if (!StringUtils.isBlank(jndi)) {
			dao = new JdbcDAO(jndi);
		} else {
			dao = new JdbcDAO();
		}
		log.info("权限体系查询数据使用的jndi[" + dao.getDsJndi() + "]");
	}
 
	/**
	 * Maps a system code (XTBH) to its XH key. Any exception during lookup or read yields an empty
	 * string, as does a null or empty XH, so callers never get null.
	 */
	public String getSystemId(String xtbh) {		
		try {
			String sql = "SELECT * FROM T_ADMIN_RMS_XT WHERE XTBH = ?";
			QueryHelper helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, xtbh);
			DynaBean bean = dao.getSingleRow(null, helper);
			String xh = (String) bean.get("XH");
			if (xh == null || "".equals(xh)) {
				return "";
			} else {
				return xh;
			}
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public IUserPermissions load(String userId, String systemId) {
		Connection conn = null;
		try {
			conn = dao.getConnection();
			return load(conn, userId, systemId);
		} catch (Exception e) {
			throw new PlatformException(e);
		} finally {
			CloseUtils.closeConnections(conn);
		}
	}

	@Override
	public PermissionsUser loadUserInfo(Connection conn, String userId) {

		// The query can be replaced through platform.permissions.user.sql; any replacement must
		// take exactly one VARCHAR parameter, the user id, and return columns that
		// convertDybeanToModel maps onto PermissionsUser.
		String sql = com.fenrito.platform.util.resources.Configuration
				.getProperty(
						"platform.permissions.user.sql",
						" SELECT YH.YHID AS ID,YH.YHMC AS NAME,"
								+ "YH.BMBH AS DEPARTMENT, YH.BGDH AS TELEPHONE,"
								+ "YH.YHSJ AS MOBILE,YH.YHZW AS JOB,  YH.ZDYS AS SKIN,"
								+ "YH.YHJB,YH.YHCW,YH.ORGID,JG.SJQX "
								+ " FROM T_ADMIN_RMS_YH YH  LEFT JOIN T_ADMIN_RMS_ZZJG JG ON YH.BMBH = JG.ZZBH  WHERE YHID = ? ");
		if (log.isInfoEnabled()) {
			log.info("加载用户基本信息的SQL语句[" + sql + "]");
		}

		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, userId);
		DynaBean bean = dao.getSingleRow(conn, helper);
		// No matching row gives null, which load(conn, ...) turns into an exception.
		if (bean == null) {
			return null;
		}
		PermissionsUser user = null;
		user = BeanUtils.convertDybeanToModel(bean,
				PermissionsUser.class, false);
		return user;
	}

	@Override
	public IUserPermissions load(Connection conn, String userId, String systemId) {
		// The passed code is kept on the user (systemId) while the mapped XH value filters roles
		// and menus; if mapping fails, realSystemId is an empty string.
		String realSystemId = this.getSystemId(systemId);
		NewRmsUserPermissions userPermissions = new NewRmsUserPermissions();
		// 加载用户信息,基本信息,非核心要素
		PermissionsUser user = loadUserInfo(conn, userId);
		if (user == null) {
			throw new PlatformException(new IllegalArgumentException(
					"user not found: " + userId));
		}
		user.setSystemId(systemId);
		userPermissions.setUser(user);
		// 加载所有的角色信息
		userPermissions.setRoles(loadAllRoles(conn, userId, realSystemId));
		// 加载所有的菜单信息
		userPermissions.setMenus(loadAllMenus(conn, userId, realSystemId));
		// Must follow setMenus, because it reads the menus just stored.
		userPermissions.setUriMenus(convertMenusToUriMenus(userPermissions
				.getMenus()));
		// 加载所有的功能
		userPermissions
				.setFunctions(loadAllFunctions(conn, userId, realSystemId));

		return userPermissions;
	}

	/**
	 * 将menu的对象转化为key为url，值为一个对象的list，这样就可以处理一个对多个菜单的
	 */
	private Map<String, List<PermissionsMenu>> convertMenusToUriMenus(
			Map<String, PermissionsMenu> menus) {
		// Builds an index from normalised URL to every menu with that URL. A null map gives null
		// and menus with empty URLs are skipped. Example: " app/list.do?id=3 " is trimmed,
		// prefixed to "/app/list.do?id=3" and cut after ".do" to "/app/list.do"; "/x/y?a=1" has
		// neither suffix and is cut at "?" to "/x/y". The ".do" test runs before ".jsp" and "?",
		// so the first matching rule wins.
		if (menus != null) {
			Map<String, List<PermissionsMenu>> uriMenus = new HashMap<String, List<PermissionsMenu>>();
			Set<String> keySet = menus.keySet();
			for (String key : keySet) {
				PermissionsMenu menu = menus.get(key);
				String url = menu.getUrl();
				if (!StringUtils.isEmpty(url)) {
					url = url.trim();
					if (!url.startsWith("/")) { // 如果不是以/打头，则加上/
						url = "/" + url;
					}
					if (url.contains(".do")) { // 如果包含.do,则去掉后面的参数
						url = url.substring(0, url.indexOf(".do") + 3);
					} else if (url.contains(".jsp")) { // 如果包含.jsp,则去掉后面的参数
						url = url.substring(0, url.indexOf(".jsp") + 4);
					} else if (url.contains("?")) { // 如果包含?,则去掉后面的参数
						url = url.substring(0, url.indexOf("?"));
					}
					// Two menus that normalise to the same URL share one list, in keySet iteration
					// order.
					if (!uriMenus.containsKey(url)) {
						List<PermissionsMenu> list = new ArrayList<PermissionsMenu>();
						list.add(menu);
						uriMenus.put(url, list);
					} else {
						List<PermissionsMenu> list = uriMenus.get(url);
						list.add(menu);
					}
				}

			}
			return uriMenus;
		}
		return null;
	}

	/**
	 * 加载所有的功能信息
	 * 
	 * @param conn
	 *            jdbc连接
	 * @param userId
	 *            用户标识
	 * @param systemId
	 *            系统标识
	 * @return Map (key:功能标识, 值:功能对象)
	 */
	private Map<String, PermissionsFunction> loadAllFunctions(Connection conn,
			String userId, String systemId) {
		return null;
	}

	/**
	 * 加载所有的菜单信息
	 * 
	 * @param conn
	 *            jdbc连接
	 * @param userId
	 *            用户标识
	 * @param systemId
	 *            系统标识
	 * @return Map(key:菜单标识, 值:给菜单对象)
	 */
	private Map<String, PermissionsMenu> loadAllMenus(Connection conn,
			String userId, String systemId) {
		// Holds per-menu power flags across result rows so that rights from several grant paths
		// add up rather than overwrite.
		Map<String, PermissionsMenu> menus = new HashMap<String, PermissionsMenu>();
		Map<String, boolean[]> powers = new HashMap<String, boolean[]>();

		// The cached IUser supplies the leader flags and department role string used below; an
		// unknown user gets an empty map, not null.
		IUser user = JDBCUsersCache.getInstance().getUser(userId);
		StringBuilder sql = new StringBuilder();
		if (user == null) {
			return menus;
		}
		String isAdminSql = "SELECT YHJSGX.* FROM  T_ADMIN_RMS_YHYJSGXB YHJSGX INNER JOIN T_ADMIN_RMS_JS JS ON YHJSGX.JSBH = JS.XH INNER JOIN T_ADMIN_RMS_YH YH ON YH.YHID = YHJSGX.YHID WHERE JS.JSXH = 'administrator' and YH.YHID = #USERID# ";
		NamedQueryHelper helper = new NamedQueryHelper(isAdminSql);
		helper.bindParameter("USERID", Types.VARCHAR, userId);
		// Any row here means the user holds the role whose JSXH is 'administrator'.
		List<DynaBean> beans = dao.getListValue(conn, helper);

		String select = "";
		if (beans != null && beans.size() > 0) {
			// 当是管理员时,直接划拨所有的菜单权限
			select = " SELECT CD.XH AS MENUID,CD.CDMC AS MENUNAME,CD.PXH AS SERIALNO,CD.SFYX AS VALID,CD.FCDXH AS PARENTID,CD.ZCDJZFS AS CHILDLOADWAY,CD.ZCDJZCS AS CHILDLOADPARAM, '1' AS SAVEPOWER,'1' AS UPDATEPOWER,'1' AS DELETEPOWER,'1' AS PRINTPOWER,'1' AS EXPORTPOWER,'1' AS UPLOADPOWER,'1' AS OTHERPOWER,  CD.LJDZ AS URL,CD.SSXT AS SYSTEMID,1 AS \"LEVEL\",CD.LJXT,CD.BZ AS REMARK,CD.TPWZ,CD.CDXH FROM T_ADMIN_RMS_CD CD WHERE CD.SSXT = #SYSTEMID# ";

		} else {
			// Each grant source adds one UNION branch; the length checks put " UNION " only
			// between branches, so the branch for department leaders (FGBMLD) always comes after
			// any optional leader branches.
			if (user.isOrgLeader()) { // 如果是单位领导
				sql.append(" SELECT DISTINCT CDBH AS MENUID,SAVEPOWER,UPDATEPOWER,DELETEPOWER,PRINTPOWER,EXPORTPOWER,UPLOADPOWER,OTHERPOWER FROM T_ADMIN_RMS_BMJSYCDGXB WHERE BMJSDM = 'ORG_LEADER' AND BMBH = 'ORG' ");
			}
			if (user.isOrgLeaders()) {
				if (sql.length() > 0) {
					sql.append(" UNION ");
				}
				sql.append(" SELECT DISTINCT CDBH AS MENUID,SAVEPOWER,UPDATEPOWER,DELETEPOWER,PRINTPOWER,EXPORTPOWER,UPLOADPOWER,OTHERPOWER FROM T_ADMIN_RMS_BMJSYCDGXB WHERE BMJSDM = 'ORG_LEADERS' AND BMBH = 'ORG' ");
			}

			if (sql.length() > 0) {
				sql.append(" UNION ");
			}
			sql.append(" SELECT DISTINCT CDBH AS MENUID,SAVEPOWER,UPDATEPOWER,DELETEPOWER,PRINTPOWER,EXPORTPOWER,UPLOADPOWER,OTHERPOWER FROM T_ADMIN_RMS_BMJSYCDGXB WHERE BMJSDM = 'ORG_DEPT_LEADER' AND BMBH  IN (SELECT ZZBH FROM T_ADMIN_RMS_ZZJG WHERE FGBMLD = #USERID#)");
			// 用户角色
			sql.append(" UNION SELECT DISTINCT JC.CDXH AS MENUID,JC.SAVEPOWER,JC.UPDATEPOWER,JC.DELETEPOWER,JC.PRINTPOWER,JC.EXPORTPOWER,JC.UPLOADPOWER,JC.OTHERPOWER FROM T_ADMIN_RMS_YHYJSGXB GX INNER JOIN T_ADMIN_RMS_JSYCDGXB JC  ON GX.JSBH = JC.JSXH WHERE GX.YHID = #USERID# ");
			// 部门角色
			sql.append(" UNION SELECT DISTINCT JS.CDXH AS MENUID,JS.SAVEPOWER,JS.UPDATEPOWER,JS.DELETEPOWER,JS.PRINTPOWER,JS.EXPORTPOWER,JS.UPLOADPOWER,JS.OTHERPOWER  FROM T_ADMIN_RMS_YH YH INNER JOIN T_ADMIN_RMS_JSYBMJSGXB JSYBMJS ON  JSYBMJS.BMBH = YH.BMBH AND JSYBMJS.BMJSDM IN  (");
			// getUserDeptRole returns a quoted, comma-separated list, so it is spliced into the IN
			// clause as SQL text, not bound as a parameter.
			sql.append(getUserDeptRole(user)).append(
					")  INNER JOIN T_ADMIN_RMS_JSYCDGXB JS ON JSYBMJS.JSXH = JS.JSXH  WHERE YH.YHID = #USERID# ");

			sql.append(
					" UNION SELECT DISTINCT BMJS.CDBH AS MENUID,BMJS.SAVEPOWER,BMJS.UPDATEPOWER,BMJS.DELETEPOWER,BMJS.PRINTPOWER,BMJS.EXPORTPOWER,BMJS.UPLOADPOWER,BMJS.OTHERPOWER FROM T_ADMIN_RMS_BMJSYCDGXB BMJS INNER JOIN T_ADMIN_RMS_YH YH ON YH.BMBH = BMJS.BMBH AND YH.YHID = #USERID# AND BMJSDM IN (")
					.append(getUserDeptRole(user)).append(")");

			sql.append(" UNION SELECT DISTINCT JC.CDXH AS MENUID,JC.SAVEPOWER,JC.UPDATEPOWER,JC.DELETEPOWER,JC.PRINTPOWER,JC.EXPORTPOWER,JC.UPLOADPOWER,JC.OTHERPOWER FROM T_ADMIN_RMS_YHYJSGXB YG INNER JOIN T_ADMIN_RMS_JSYCDGXB JC ON YG.JSBH = JC.JSXH WHERE YG.YHID = #USERID# ");
			sql.append(" UNION SELECT DISTINCT CDBH AS MENUID,SAVEPOWER,UPDATEPOWER,DELETEPOWER,PRINTPOWER,EXPORTPOWER,UPLOADPOWER,OTHERPOWER FROM T_ADMIN_RMS_BMYHYCDGXB WHERE YHID = #USERID# ");
			// Joins the union of granted menu ids back to T_ADMIN_RMS_CD for menu details, keeping
			// only menus of the requested system.
			select = " SELECT CD.XH AS MENUID,T.SAVEPOWER,T.UPDATEPOWER,T.DELETEPOWER,T.PRINTPOWER,T.EXPORTPOWER,T.UPLOADPOWER,T.OTHERPOWER,"
					+ "CD.CDMC AS MENUNAME,CD.PXH AS SERIALNO,CD.SFYX AS VALID,CD.FCDXH AS PARENTID,CD.ZCDJZFS AS CHILDLOADWAY,CD.ZCDJZCS AS CHILDLOADPARAM,"
					+ " CD.LJDZ AS URL,CD.SSXT AS SYSTEMID,1 AS \"LEVEL\",CD.LJXT,CD.BZ AS REMARK,CD.TPWZ,CD.CDXH  FROM T_ADMIN_RMS_CD CD JOIN ("
					+ sql.toString()
					+ " ) T ON CD.XH = T.MENUID WHERE CD.SSXT = #SYSTEMID#";
		}
		// The admin-check helper is reused with the new SQL, and both named parameters are bound
		// after setUsql.
		helper.setUsql(select);
		helper.bindParameter("USERID", Types.VARCHAR, userId);
		helper.bindParameter("SYSTEMID", Types.VARCHAR, systemId);
		beans = dao.getListValue(conn, helper);
		if (beans != null && beans.size() > 0) {
			for (DynaBean bean : beans) {
				PermissionsMenu menu = null;
				menu = BeanUtils.convertDybeanToModel(bean,
						PermissionsMenu.class, false);
				try {
					boolean[] p = powers.get(menu.getMenuId());
					if (p == null) {
						p = new boolean[7];
						powers.put(menu.getMenuId(), p);
					}
					// Each flag is true if any row seen so far for this MENUID had "1". Example:
					// one row with SAVEPOWER '1' and a later row with '0' still leave savePower
					// true. An exception while reading flags is swallowed and the menu is stored
					// with whatever flags were already set.
					menu.setSavePower(p[0] |= "1".equals(BeanUtils.getString(bean,
							"SAVEPOWER")));
					menu.setUpdatePower(p[1] |= "1".equals(BeanUtils.getString(bean,
							"UPDATEPOWER")));
					menu.setDeletePower(p[2] |= "1".equals(BeanUtils.getString(bean,
							"DELETEPOWER")));
					menu.setPrintPower(p[3] |= "1".equals(BeanUtils.getString(bean,
							"PRINTPOWER")));
					menu.setExportPower(p[4] |= "1".equals(BeanUtils.getString(bean,
							"EXPORTPOWER")));
					menu.setUploadPower(p[5] |= "1".equals(BeanUtils.getString(bean,
							"UPLOADPOWER")));
					menu.setOtherPower(p[6] |= "1".equals(BeanUtils.getString(bean,
							"OTHERPOWER")));
				} catch (Exception e) {
				}
				// Keyed by MENUID. UNION removes only identical rows, so the powers of all rows
				// read for the same menu are combined.
				menus.put(menu.getMenuId(), menu);
			}
		}
		return menus;
	}

	/**
	 * Turns the user's '#'-separated type string into SQL literals: "A#B" becomes "'A','B'". A
	 * null or empty string gives "'WORKER'", so the IN lists above never end up empty.
	 */
	public String getUserDeptRole(IUser user) {
		String udr = user.getUserTypeString();

		StringBuilder builder = new StringBuilder();
		if (udr != null && !StringUtils.isEmpty(udr)) {
			String deptRoles[] = udr.split("#");
			for (String role : deptRoles) {
				builder.append("'").append(role).append("',");
			}

		}
		if (builder.length() > 0) {
			// Drops the trailing comma left by the loop.
			return builder.toString().substring(0, builder.length() - 1);
		} else {

			return builder.append("'WORKER'").toString();
		}
	}

	/**
	 * 加载所有的角色信息
	 * 
	 * @param conn
	 *            jdbc连接
	 * @param userId
	 *            用户标识
	 * @param systemId
	 *            系统标识
	 * @return Map(key:角色标识, 值:角色对象)
	 */
	private Map<String, PermissionsRole> loadAllRoles(Connection conn,
			String userId, String systemId) {
		// The system id is written into the SQL as a constant SYSTEMID column, so every role row
		// carries it. Roles are keyed by ROLEID; a role returned twice keeps only the last row.
		String sql = "SELECT JS.XH AS ROLEID,JSMC AS ROLENAME,'"
				+ systemId
				+ "' AS SYSTEMID,JSXH AS ROLESEQ FROM T_ADMIN_RMS_JS JS INNER JOIN  "
				+ "T_ADMIN_RMS_YHYJSGXB GX ON JS.XH = GX.JSBH WHERE GX.YHID = ? ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, userId);
		List<DynaBean> beans = dao.getListValue(conn, helper);
		Map<String, PermissionsRole> roles = new HashMap<String, PermissionsRole>();
		if (beans != null && beans.size() > 0) {
			for (DynaBean bean : beans) {
				PermissionsRole role = null;
				role = BeanUtils.convertDybeanToModel(bean,
						PermissionsRole.class, false);
				roles.put(role.getRoleId(), role);
			}
		}
		return roles;
	}

}
