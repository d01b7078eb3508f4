/*
 * Default mobile login: checks the user and password against an SQL statement taken from
 * configuration and loads the user's permissions with a configurable loader. It then synchronises
 * menu data for the client, caches an ActionHelper in MobileClientFactory, and returns a JSON
 * string that combines the matched user row with the synchronised data. The system id used for
 * permissions and menus depends on MobileClientType.isIpad for the given client type.
 */
package com.fenrito.platform.mobile.server.login;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.mobile.server.MobileClientType;
import com.fenrito.platform.mobile.server.datasync.SyncMenusDataProcess;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.permissions.IPermissionsLoader;
import com.fenrito.platform.v3.util.permissions.IUserPermissions;
import com.fenrito.platform.v3.util.permissions.PermissionsMenu;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.security.PasswordHelper;

import java.sql.Types;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * 移动平台登录实例
 * @see com.fenrito.platform.mobile.server.login.IClientLogin 
 */
public class DefaultClientLogin implements IClientLogin {

  /**
   * Configuration key, not SQL: the statement text is read from this property at each login.
   */
  private static final String MOBLIE_LOGIN_SQL = "authentication.moblie.client.sql";
  /**
   * 认证 authentication.moblie.client.sql
   * @param userId
   * @param passWord
   * @param syncDate
   * @param clientType
   * @return
   * @throws PlatformException 
   */
  @Override
  public String authenticate(String userId, String passWord, Date syncDate,String clientType) throws PlatformException 
  {
    //当前系统的编号
    String sytemId = Configuration.getProperty("emop.sytem.id","emop");
    // For matching client types, the ipad.sytem.id property, default ipad, replaces emop.sytem.id.
    if(MobileClientType.isIpad(clientType)){
      sytemId = Configuration.getProperty("ipad.sytem.id","ipad");
    }
    JdbcDAO jdbc = new JdbcDAO();
    // Boolean.valueOf gives true only for the text true, ignoring case, and false for anything
    // else; the default is true.
    boolean isEncrypt = Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt","true"));
    String workflowId = Configuration.getProperty("emop.xczf.workflow.id","");
    QueryHelper query = new QueryHelper(Configuration.getProperty(MOBLIE_LOGIN_SQL,""));
    // The four parameters bind in this order to the configured statement's placeholders: workflow
    // id, user id twice, then the password, which is hashed unless encryption is switched off.
    query.addParameter(Types.VARCHAR, workflowId);
    query.addParameter(Types.VARCHAR, userId);
    query.addParameter(Types.VARCHAR, userId);
    query.addParameter(Types.VARCHAR, isEncrypt ? PasswordHelper.encryptString(passWord):passWord);
    // 判断登录用户是否存在
    DynaBean bean = jdbc.getSingleRow(null,query);
    // No matching row means an unknown user or a wrong password; both surface as PlatformException
    // with message 404.
    if(bean == null){
      //当前用户不存在
      throw new PlatformException("404");
    }
    // The loader class named by permission.loader is instantiated reflectively; if either the
    // class or an instance cannot be loaded, a NullPointerException naming the class is thrown.
    String className = Configuration.getProperty("permission.loader","com.fenrito.platform.v3.util.permissions.DefaultPermissionsLoader");
	Class<?> classObject = BeanUtils.loadClass(className);
	if (null == classObject) {
		throw new NullPointerException(String.format("不能加载类[%1$s]", className));
	}
	Object o = BeanUtils.loadInstance(classObject);
	if (null == o) {
		throw new NullPointerException(String.format("不能加载实例，从[%1$s]", className));
	}
	IPermissionsLoader loader = (IPermissionsLoader)o;
	// Permissions are keyed by the YHID column of the matched row, not by the userId argument.
	IUserPermissions userPermissions = loader.load(BeanUtils.getString(bean, "YHID"), sytemId);
	List<PermissionsMenu> menus = userPermissions.getMenuList();
    SyncMenusDataProcess process = new SyncMenusDataProcess();
    // 业务数据处理
    String jsonStr = process.syncMobileMenusData(menus, userId,syncDate,sytemId);
    //菜单处理
    process.syncServerMenuData(menus, userId,sytemId);
    // Caching is best effort: any failure is logged and the login still succeeds.
    try{
		ActionHelper helper = new ActionHelper();
		helper.setUserPermissions(userPermissions);
    	MobileClientFactory.cache(helper);
    } catch (Exception e){
    	SysLog.error(getClass(), e.getMessage());
    }
    // jsonStr is spliced in after a comma, so it must be one or more key-value pairs without
    // braces; for example "menus":[] yields {"user":{...},"menus":[]}.
    StringBuffer json = new StringBuffer();
    json.append("{\"user\":"+JSONObject.fromObject(bean)+",");
    json.append(jsonStr+"}");
    return json.toString();
  }

  /**
   * Not implemented here; always returns null.
   */
  @Override
  public String modifyUserPass(String userId, String oldPass, String newPass)
      throws PlatformException
  {
    return null;
  }

}
