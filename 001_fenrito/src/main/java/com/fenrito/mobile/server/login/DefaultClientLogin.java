/*
 * Checks a mobile user's id and password against a configured SQL query, then loads that user's
 * permissions through a loader class named in configuration. The permission menus are turned into
 * a JSON fragment for the device and also synced on the server side. An ActionHelper holding the
 * permissions is cached in MobileClientFactory for later requests. The reply is one JSON object
 * joining the matched user row with the menu fragment.
 */
package com.fenrito.mobile.server.login;

import com.fenrito.mobile.server.MobileClientType;
import com.fenrito.mobile.server.datasync.SyncMenusDataProcess;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.IPermissionsLoader;
import com.fenrito.platform.util.permissions.IUserPermissions;
import com.fenrito.platform.util.permissions.PermissionsMenu;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.security.PasswordHelper;

import java.sql.Types;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public class DefaultClientLogin implements IClientLogin{


	/**
	 * Configuration key whose value is the login SQL text, which must have four placeholders in
	 * the order bound in authenticate.
	 */
	private static final String MOBLIE_LOGIN_SQL = "authentication.moblie.client.sql";


	@Override
	public String authenticate(String userId, String passWord, Date syncDate,
			String clientType) throws PlatformException {
		// The system id selects which menu set is loaded and synced: iPad clients use their own
		// id, and all other client types use the default one.
		String sytemId = Configuration.getProperty("emop.sytem.id", "emop");
		if(MobileClientType.isIpad(clientType)){
			sytemId = Configuration.getProperty("ipad.sytem.id", "ipad");
		}
		JdbcDAO jdbc = new JdbcDAO();
		// Boolean.valueOf is true only for the text "true" in any letter case, so any other
		// configured value puts the password into the query as given.
		boolean isEncrypt = Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt","true"));
		String workflowId = Configuration.getProperty("emop.xczf.workflow.id","");
		QueryHelper query = new QueryHelper(Configuration.getProperty(MOBLIE_LOGIN_SQL, ""));
		//查询参数依次为执法流程的id、两次用户id、密码
		query.addParameter(Types.VARCHAR,workflowId);
		query.addParameter(Types.VARCHAR,userId);
		query.addParameter(Types.VARCHAR,userId);
		query.addParameter(Types.VARCHAR,isEncrypt ? PasswordHelper.encryptString(passWord) : passWord);
		// If the query returns no row, the login ends with a PlatformException carrying "404",
		// before any permissions are loaded or anything is cached.
		DynaBean bean = jdbc.getSingleRow(null, query);
		if( bean == null)
		{
            throw new PlatformException("404");//用户名或密码错误
		}
        // The loader class can be swapped through configuration; a class or instance that cannot
        // be loaded ends the login with a NullPointerException naming the class.
        String className = Configuration.getProperty("permission.loader", "com.fenrito.platform.util.permissions.DefaultPermissionsLoader");
        //加载权限加载器类
        Class classObject = BeanUtils.loadClass(className);
        if(null == classObject)
        {
            throw new NullPointerException(String.format("不能加载类[%1$s]", className));
        }

        //加载实例
        Object instance = BeanUtils.loadInstance(classObject);
        if(null == instance)
        {
            throw new NullPointerException(String.format("不能加载实例，从[%1$s]", className));
        }

        IPermissionsLoader loader = (IPermissionsLoader)instance;
        //加载登录人的权限信息
        IUserPermissions userPermissions = loader.load(BeanUtils.getString(bean, "YHID"),sytemId);
        List<PermissionsMenu> menus = userPermissions.getMenuList();
        SyncMenusDataProcess process = new SyncMenusDataProcess();
        //将menu信息传递给手机端
        String jsonStr = process.syncMobileMenusData(menus, userId, syncDate, sytemId);
        process.syncServerMenuData(menus, userId, sytemId);
        // A failure here is only printed, so the login still succeeds, but later requests for this
        // user then find no cached helper.
        try{
        	ActionHelper helper = new ActionHelper(); 
            helper.setUserPermissions(userPermissions);
            MobileClientFactory.cache(helper);
        }catch(Exception e){
        	e.printStackTrace();
        }
		StringBuffer json = new StringBuffer();
		// The reply is built by joining text, so jsonStr must be a bare member list without
		// braces; for example, a user row {"YHID":"a"} and jsonStr "k":[] give
		// {"user":{"YHID":"a"},"k":[]}.
		json.append("{\"user\":"+ JSONObject.fromObject(bean) +",");
		json.append(jsonStr+"}");
		System.out.println("json内容："+json.toString());
		return json.toString();
	}

	@Override
	public String modifyUserPass(String userId, String oldPass, String newPass)
			throws PlatformException {

		return null;
	}

}
