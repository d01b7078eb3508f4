/*
 * Lighter mobile login that only checks credentials. It runs the configured login statement with
 * the user id and a password hashed by a configurable algorithm. It then loads the user's
 * permissions and caches an ActionHelper in MobileClientFactory, but synchronises no menus and
 * returns an empty string. A return without an exception therefore means the credentials matched.
 */
package com.fenrito.platform.mobile.server.login;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.mobile.server.MobileClientType;
import com.fenrito.mobile.server.login.IClientLogin;
import com.fenrito.mobile.server.login.MobileClientFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.IPermissionsLoader;
import com.fenrito.platform.util.permissions.IUserPermissions;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Types;
import java.util.Date;

import org.apache.commons.beanutils.DynaBean;

public class MobileClientLogin implements IClientLogin {
	
	  /**
	   * Property key holding the statement text; here the statement is bound with two parameters,
	   * user id then password, unlike DefaultClientLogin's four.
	   */
	  private static final String MOBLIE_LOGIN_SQL = "authentication.moblie.client.sql";
	  
	  
	  @Override
	  /**
	   * 只是验证用户信息是否存在
	   */
	  public String authenticate(String userId, String passWord, Date syncDate,String clientType) throws PlatformException 
	  {
	    String sytemId = Configuration.getProperty("emop.sytem.id","emop");
	    // Matching client types switch to the ipad.sytem.id property, default ipad.
	    if(MobileClientType.isIpad(clientType)){
	      sytemId = Configuration.getProperty("ipad.sytem.id","ipad");
	    }
	    JdbcDAO jdbc = new JdbcDAO();
	    boolean isEncrypt = Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt","true"));
	    QueryHelper query = new QueryHelper(Configuration.getProperty(MOBLIE_LOGIN_SQL,""));
	    query.addParameter(Types.VARCHAR, userId);
	    // Hash algorithm name from configuration, default MD5; it is used only when
	    // system.login.validate.encrypt is true.
	    String config = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.login.algorithm", "MD5");
	    String encryptPassword=isEncrypt ? PasswordHelper.encryptString(passWord,config):passWord;
	    query.addParameter(Types.VARCHAR, encryptPassword);
	    // 判断登录用户是否存在
	    DynaBean bean = jdbc.getSingleRow(null,query);
	    // A missing row, whether from an unknown user or a wrong password, raises
	    // PlatformException 404.
	    if(bean == null){
	      //当前用户不存在
	      throw new PlatformException("404");
	    }
	    // Same reflective loader lookup as DefaultClientLogin, but with a default class from a
	    // different package.
	    String className = Configuration.getProperty("permission.loader","com.fenrito.platform.util.permissions.DefaultPermissionsLoader");
	    Class<?> classObject = BeanUtils.loadClass(className);
	    if (null == classObject) {
	    	throw new NullPointerException(String.format("不能加载类[%1$s]", className));
	    }
	    Object o = BeanUtils.loadInstance(classObject);
	    if (null == o) {
	    	throw new NullPointerException(String.format("不能加载实例，从[%1$s]", className));
	    }
	    IPermissionsLoader loader = (IPermissionsLoader)o;
	    IUserPermissions userPermissions = loader.load(BeanUtils.getString(bean, "YHID"), sytemId);
	    // A failure to cache is logged and does not fail the login.
	    try{
	    	ActionHelper helper = new ActionHelper();
	    	helper.setUserPermissions(userPermissions);
	    	MobileClientFactory.cache(helper);
	    } catch (Exception e){
	    	SysLog.error(getClass(), e.getMessage());
	    }
	    // The buffer is never filled, so a successful login always returns an empty string.
	    StringBuffer json = new StringBuffer();
	    return json.toString();
	  }

	  /**
	   * Not implemented; always returns null.
	   */
	  @Override
	  public String modifyUserPass(String userId, String oldPass, String newPass)
	      throws PlatformException
	  {
	    return null;
	  }
}
