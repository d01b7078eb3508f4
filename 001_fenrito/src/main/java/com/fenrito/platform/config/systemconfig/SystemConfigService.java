/*
 * Saves a batch of system settings posted as a JSON array in the request parameter "data". Each
 * entry is written as a type "S" row for the configured system.id into SYS_PARAM_CONFIG through
 * SystemConfigUtils. All entries share one connection with auto-commit off, so the batch is
 * committed together or rolled back together. The response body is a JSON object whose result is
 * "success" or "fail". Settings are reloaded from the database afterwards whether the save worked
 * or not.
 */
package com.fenrito.platform.config.systemconfig;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfig;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SystemConfigService {
	
	public void saveSystemConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Stays "success" unless some step in the try block throws; the catch then replaces it
		// with "fail".
		String message = "{\"result\" : \"success\"}";
		Connection connection = null;
		try {
			String data = request.getParameter("data");
	        JSONArray arr = JSONArray.fromObject(data);	        
	        connection = new JdbcDAO().getConnection();
	        // With auto-commit off, an exception on, say, the third of five entries also undoes
	        // the first two.
	        connection.setAutoCommit(false);
	        String orgid = Configuration.getProperty("system.id", null);
	        // A missing or empty system.id throws inside the try block, so it ends as a rollback
	        // and a "fail" reply rather than escaping the method.
	        if (StringUtils.isEmpty(orgid)) {
	        	throw new PlatformException("保存系统配置时，没有获取到ORGID的值!");
	        }
	        // Every entry of the batch gets the same timestamp and the same user id as both
	        // creator and modifier.
	        Date date = new Date();
	        String userId = ActionHelper.getShareId(); //获取登录用户id
	        for (int i = 0; i < arr.size(); i++) {
	        	JSONObject obj = arr.getJSONObject(i);
	        	String key = obj.getString("key");
	        	String name = obj.getString("name");
	        	String value = obj.getString("value");
	        	SystemParamConfig config = new SystemParamConfig();
	        	config.setCslx("S");
	        	config.setCsdm(key);
	        	config.setCsz(value);
	        	config.setCsmc(name);
	        	config.setCjr(userId);
	        	config.setCjsj(date);
	        	config.setXgr(userId);
	        	config.setXgsj(date);
	        	config.setOrgid(orgid);
	        	
	        	// Looks up an existing row by type, key and orgid: a found BH means update, none
	        	// means insert under a newly generated BH. A later entry that repeats a key sees
	        	// the row an earlier entry wrote on this same connection, so it updates that row.
	        	String id = SystemConfigUtils.querySystemConfigId(connection, "S", key, orgid);
				if (!StringUtils.isEmpty(id)) {
					config.setBh(id);
					SystemConfigUtils.updateSystemConfig(connection, config);
				}
				else {
					config.setBh(IDGenerator.getInstance().generate());
					SystemConfigUtils.insertSystemConfig(connection, config);
				}
			}
	        connection.commit();
		}
		catch(Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			message = "{\"result\" : \"fail\"}";
        } finally {
        	CloseUtils.close(connection);
        }
		// Runs after the finally block, so settings are reloaded from the database on success and
		// on failure alike.
		Configuration.loadPropertiesFromDatabase();
		response.getWriter().print(message);
	}		
}
