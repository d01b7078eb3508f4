/*
 * Builds one user's permission snapshot from the permissions database and a shared menu cache. The
 * public load(userId, systemId) opens a connection from the configured DAO and passes it to the
 * connection-taking load. That method resolves the system code to its XH key, then reads the user
 * row, roles, cached menus, a URL index over those menus and the department level attribute into
 * one NewRmsUserPermissions. Roles and menus use the resolved XH key, while the user keeps the
 * code the caller passed.
 */
package com.fenrito.platform.v3.util.permissions;

import com.fenrito.component.log.cmommon.utils.JsonHelper;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.v3.dts.Entity;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.workflow.definition.IUser;
import com.fenrito.platform.v3.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

public class NewRmsPermissionsLoader implements IPermissionsLoader {
	
	private static final Logger log = Logger.getLogger(NewRmsPermissionsLoader.class);
	
	/**
	 * DAO chosen once in the constructor; every query here runs through it except the department
	 * level query in load, which builds its own default JdbcDAO on the same connection.
	 */
	private final JdbcDAO dao;
	
	public NewRmsPermissionsLoader() {
		// A blank or unset platform.permissions.database.jndi falls back to the no-argument
		// JdbcDAO.
		String jndi = Configuration.getProperty("platform.permissions.database.jndi", "");
		if(!StringUtils.isBlank(jndi)) {
			dao = new JdbcDAO(jndi);
		} else {
			dao = new JdbcDAO();
		}
		log.info("权限体系查询数据使用的jndi[" + dao.getDsJndi() + "]");
	}
	
	/**
	 * Maps a system code (XTBH) to its row key XH in T_ADMIN_RMS_XT, passing null rather than a
	 * caller's connection to getSingleRow. Any exception while querying or reading the row ends in
	 * an empty string, as does a null or empty XH, and callers pass that on as the system key.
	 */
	public String getSystemId(String xtbh) {
		try {
			String sql = "SELECT * FROM T_ADMIN_RMS_XT WHERE XTBH = ?";
			QueryHelper helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, xtbh);
			DynaBean bean = dao.getSingleRow(null, helper);
			String xh=(String)bean.get("XH");
			if (xh==null||"".equals(xh)) {
				return "";
			}
			return xh;
		} catch (Exception ex) {
			return "";
		}
	}
	
	@Override
	public IUserPermissions load(String userId, String systemId) {
		Connection conn = null;
		try {
		conn = dao.getConnection();
			return this.load(conn, userId, systemId);
		} catch (Exception e) {
			throw new PlatformException(e);
		} finally {
			CloseUtils.closeConnections(conn);
		}
	}
	
	/**
	 * Default user query, replaceable through platform.permissions.user.sql; it takes a single
	 * VARCHAR user id and returns the department's SJQX as ORGID, while the user's own ORGID
	 * column comes back as YH_ORGID.
	 */
	private static final String DEFAULT_USER_LOAD_SQL = " SELECT YH.YHID AS ID,YH.YHMC AS NAME,YH.BMBH AS DEPARTMENT, YH.BGDH AS TELEPHONE,YH.YHSJ AS MOBILE,YH.YHZW AS JOB,  YH.ZDYS AS SKIN,YH.YHJB,YH.YHCW,YH.ORGID AS YH_ORGID,JG.SJQX AS ORGID,JG.SJQX  FROM V_ADMIN_RMS_YH YH  LEFT JOIN V_ADMIN_RMS_ZZJG JG ON YH.BMBH = JG.ZZBH  WHERE YHID = ? ";

	@Override
	public PermissionsUser loadUserInfo(Connection conn, String userId) {
		// A replacement SQL must keep one positional parameter for the user id and return the same
		// column aliases, since those columns are what BeanUtils.convertDybeanToModel copies into
		// PermissionsUser.
		String sql = Configuration.getProperty("platform.permissions.user.sql", DEFAULT_USER_LOAD_SQL);

		if(log.isInfoEnabled()) {
			log.info("加载用户基本信息的SQL语句[" + sql +"]");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, userId);
		DynaBean bean = dao.getSingleRow(conn, helper);
		// No row gives null here; the connection-taking load turns that into a PlatformException
		// naming the user id.
		if(bean == null) {
			return null;
		}
		PermissionsUser user = BeanUtils.convertDybeanToModel(bean, PermissionsUser.class, false);
		String orgid = user.getOrgid();
		// When the department join gives no org (no matching department or an empty SJQX),
		// system.orgid from configuration is used, defaulting to an empty string.
		if(StringUtils.isEmpty(orgid)) {
			user.setOrgid(Configuration.getProperty("system.orgid", ""));
		}
		return user;
	}
	
	@Override
	public IUserPermissions load(Connection conn, String userId, String systemId) {
		// The resolved XH key drives the role and menu lookups below, while the user object keeps
		// the caller's system code.
		String realSystemId=getSystemId(systemId);
		NewRmsUserPermissions userPermissions = new NewRmsUserPermissions();
		PermissionsUser user = this.loadUserInfo(conn, userId);
		if(user == null) {
			throw new PlatformException("未找到用户信息[" + userId + "]");
		}
		user.setSystemId(systemId);
		userPermissions.setUser(user);
		userPermissions.setRoles(this.loadAllRoles(conn, userId, realSystemId));
		userPermissions.setMenus(this.loadAllMenus(conn, userId, realSystemId));
		// The URI index is derived from the menus map just stored, so menus must be set before
		// this line.
		userPermissions.setUriMenus(this.convertMenusToUriMenus(userPermissions.getMenus()));
		// loadAllFunctions returns null, so the functions map is null, and hasFunction answers
		// false through its null check.
		userPermissions.setFunctions(this.loadAllFunctions(conn, userId, realSystemId));
		//加载该用户本部的部门级别

		try {
			StringBuffer sbSql = new StringBuffer(10000);
			sbSql.append("select zzjg.* \n");
			sbSql.append("  from v_admin_rms_zzjg zzjg \n");
			sbSql.append("  left join v_admin_rms_yh yh on zzjg.zzbh = yh.bmbh \n");
			sbSql.append(" where yh.yhid = ?  \n");
			String bmjbSelectSql = sbSql.toString();
			// Department level lookup: a fresh default JdbcDAO runs on the caller's connection. A
			// missing row leaves BMJB unset, and any exception is only printed, so the rest of the
			// permissions are still returned.
			JdbcDAO objDAO = new JdbcDAO();
			QueryHelper qHelper = new QueryHelper(bmjbSelectSql);
			qHelper.addParameter(Types.VARCHAR, userId);
			DynaBean zzjgDb = objDAO.getSingleRow(conn, qHelper);
			if(zzjgDb != null) {
				String BMJB = BeanUtils.getString(zzjgDb, "BMJB");
				userPermissions.setAttribute("BMJB", BMJB);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return userPermissions;
	}
	
	/**
	 * Indexes menus by a normalised request path so one URI can reach every menu pointing at it.
	 * Each non-empty URL is trimmed, given a leading slash, then cut just after the first ".do",
	 * else just after the first ".jsp", else just before the first "?". For example
	 * "sys/user.do?act=1" becomes "/sys/user.do", and "/x/list?p=2" becomes "/x/list". Menus with
	 * empty URLs are left out, menus sharing a path share one list, and a null menus map gives
	 * null.
	 */
	private Map<String, List<PermissionsMenu>> convertMenusToUriMenus(Map<String, PermissionsMenu> menus) {
		if(menus != null) {
			Map<String, List<PermissionsMenu>> uriMenus = new HashMap<String, List<PermissionsMenu>>();
			Set<String> keySet = menus.keySet();
			for(String key : keySet) {
				PermissionsMenu menu = menus.get(key);
				String url = menu.getUrl();
				if(!StringUtils.isEmpty(url)) {
					url = url.trim();
					if(!url.startsWith("/")) 
						url = "/" + url;
					if(url.contains(".do")) {
						url = url.substring(0, url.indexOf(".do") + 3);
					} else if(url.contains(".jsp")) {
						url = url.substring(0, url.indexOf(".jsp") + 4);
					} else if(url.contains("?")) {
						url = url.substring(0, url.indexOf("?"));
					}
					
					if(!uriMenus.containsKey(url)) {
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
		} else {
			return null;
		}
		
	}
	
	/**
	 * 加载所有的功能集合
	 */
	private Map<String, PermissionsFunction> loadAllFunctions(Connection conn, String userId, String systemId) {
		return null;
	}
	
	
	// 从缓存加载菜单
	private Map<String, PermissionsMenu> loadAllMenus(Connection conn, String userId, String systemId) {
		Map<String, PermissionsMenu> menus = new HashMap<String, PermissionsMenu>();
		IUser user = JDBCUsersCache.getInstance().getUser(userId);
		new StringBuilder();
		
		if (user == null) {
			return menus;
		}
		
		List<DynaBean> beans = new LinkedList<DynaBean>();
		
		// 从缓存获取
		ICache userMenuCahce = (ICache) Toolkit.getBean("CacheBean", ICache.class);
		String userMenusJson = (String) userMenuCahce.getCache("CACHE_USER_MENU", userId);
		List<Map<String, Object>> lstUserMenus = JsonHelper.jsonArrayString2List(userMenusJson);
		// Every cached menu gets LEVEL 1 and all seven operation powers set to "1", so no per-menu
		// restriction comes from the cache.
		for (Map<String, Object> menu : lstUserMenus) {
			DynaBean menuBean = new Entity();
			/**
			 * 字段：XH-------->MENUID
			 *      CDMC-------->MENUNAME
			 *      
			 *      PXH-------->SERIALNO
			 *      SFYX-------->VALID
			 *      FCDXH-------->PARENTID
			 *      ZCDJZFS-------->CHILDLOADWAY
			 *      ZCDJZCS-------->CHILDLOADPARAM
			 *      LJDZ-------->URL
			 *      
			 *      SSXT-------->SYSTEMID
			 *      BZ-------->REMARK
			 *      
			 */
			for (String key : menu.keySet()) {
				String beanKey = null;
				if ("XH".equalsIgnoreCase(key)) {
					beanKey = "MENUID";
				} else if ("CDMC".equalsIgnoreCase(key)) {
					beanKey = "MENUNAME";
				} else if ("PXH".equalsIgnoreCase(key)) {
					beanKey = "SERIALNO";
				} else if ("SFYX".equalsIgnoreCase(key)) {
					beanKey = "VALID";
				} else if ("FCDXH".equalsIgnoreCase(key)) {
					beanKey = "PARENTID";
				} else if ("ZCDJZFS".equalsIgnoreCase(key)) {
					beanKey = "CHILDLOADWAY";
				} else if ("ZCDJZCS".equalsIgnoreCase(key)) {
					beanKey = "CHILDLOADPARAM";
				} else if ("LJDZ".equalsIgnoreCase(key)) {
					beanKey = "URL";
				} else if ("SSXT".equalsIgnoreCase(key)) {
					beanKey = "SYSTEMID";
				} else if ("BZ".equalsIgnoreCase(key)) {
					beanKey = "REMARK";
				}
				menuBean.set(beanKey, menu.get(key));
			}
			menuBean.set("LEVEL", 1);
			menuBean.set("SAVEPOWER", "1");
			menuBean.set("UPDATEPOWER", "1");
			menuBean.set("DELETEPOWER", "1");
			menuBean.set("PRINTPOWER", "1");
			menuBean.set("EXPORTPOWER", "1");
			menuBean.set("UPLOADPOWER", "1");
			menuBean.set("OTHERPOWER", "1");
			
			beans.add(menuBean);
		}

		// 添加根节点
		DynaBean rootMenuBean = new Entity();
		// A synthetic ROOT menu goes in after all cached menus, named from
		// bd.sys.platform.config.systemConfig.base.systemName with a fixed fallback. Because it is
		// put into the map last, it replaces any cached menu whose id is also ROOT.
		rootMenuBean.set("MENUID", "ROOT");
		rootMenuBean.set("MENUNAME", Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemName", "基础开发平台"));
		rootMenuBean.set("SERIALNO", 1);
		rootMenuBean.set("VALID", 1);
		rootMenuBean.set("LJXT", "1");
		rootMenuBean.set("SAVEPOWER", "1");
		rootMenuBean.set("UPDATEPOWER", "1");
		rootMenuBean.set("DELETEPOWER", "1");
		rootMenuBean.set("PRINTPOWER", "1");
		rootMenuBean.set("EXPORTPOWER", "1");
		rootMenuBean.set("UPLOADPOWER", "1");
		rootMenuBean.set("OTHERPOWER", "1");
		beans.add(rootMenuBean);
		if(beans != null && beans.size() > 0) {
			for(DynaBean bean : beans) {
				// The power strings become booleans on the model, where "1" gives true; an
				// exception while setting them is ignored and leaves the flags as the converter
				// set them. Menus are keyed by MENUID, so a later bean with the same id overwrites
				// an earlier one.
				PermissionsMenu menu = BeanUtils.convertDybeanToModel(bean, PermissionsMenu.class, false);
				try {
					menu.setSavePower("1".equals(BeanUtils.getString(bean, "SAVEPOWER")));
					menu.setUpdatePower("1".equals(BeanUtils.getString(bean, "UPDATEPOWER")));
					menu.setDeletePower("1".equals(BeanUtils.getString(bean, "DELETEPOWER")));
					menu.setPrintPower("1".equals(BeanUtils.getString(bean, "PRINTPOWER")));
					menu.setExportPower("1".equals(BeanUtils.getString(bean, "EXPORTPOWER")));
					menu.setUploadPower("1".equals(BeanUtils.getString(bean, "UPLOADPOWER")));
					menu.setOtherPower("1".equals(BeanUtils.getString(bean, "OTHERPOWER")));
				} catch(Exception ex) {
					
				}
				menus.put(menu.getMenuId(), menu);
			}
		}
		return menus;
	}
	
	/**
	 * Turns the user's "#"-separated type string into a quoted comma list, e.g. "A#B" gives
	 * "'A','B'". Null, empty, or nothing left after splitting gives "'WORKER'". The trailing comma
	 * is dropped by cutting the last character.
	 */
	public String getUserDeptRole(IUser user) {
		  String udr=user.getUserTypeString();
		  StringBuilder builder=new StringBuilder();
		  if (udr != null && !StringUtils.isEmpty(udr)) {
			  String deptRoles[]=udr.split("#");
			  for (String role : deptRoles) {
				  builder.append("'").append(role).append("'").append(",");
			  }
		  }
		  if (builder.length()>0) {
			  return builder.toString().substring(0, builder.length()-1);
		  }
		  return builder.append("'WORKER'").toString();
	}
	
	/**
	 * 加载所有的角色
	 */
	private Map<String, PermissionsRole> loadAllRoles(Connection conn, String userId, String systemId) {
		// Roles come from the user-role link table joined to T_ADMIN_RMS_JS, with systemId written
		// into every row as SYSTEMID. The result is keyed by ROLEID, and no rows gives an empty
		// map rather than null.
		String sql = "SELECT JS.XH AS ROLEID,JSMC AS ROLENAME,'" + systemId + "' AS SYSTEMID,JSXH AS ROLESEQ FROM T_ADMIN_RMS_JS JS INNER JOIN  T_ADMIN_RMS_YHYJSGXB GX ON JS.XH = GX.JSBH WHERE GX.YHID = ? ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, userId);
		List<DynaBean> beans = dao.getListValue(conn, helper);
		
		Map<String, PermissionsRole> roles = new HashMap<String, PermissionsRole>();
		if(beans != null && beans.size()> 0) {
			for(DynaBean bean : beans) {
				PermissionsRole role = BeanUtils.convertDybeanToModel(bean, PermissionsRole.class, false);
				roles.put(role.getRoleId(), role);
			}
		}
		return roles;
	}
}
