/*
 * Registers a mobile device for a user. It resolves the login name, optionally mapping a phone
 * number to a user id through getUserId. It then checks the name and password with the
 * authentication query from configuration. On a match it inserts a row carrying the device's IMEI,
 * phone number, OS and the user's name and department, then reloads MobileClientCache. Replies
 * carry status_code "0" on success, "1" on wrong credentials, or "-1" with the exception message
 * when any step throws.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.mobile.server.MobileClientCache;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.PhoneFormatCheckUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 保存白名单申请信息
 */
@Api(value = "基础：保存白名单申请信息", tags = "基础：保存白名单申请信息")
@Controller("SAVE_BMDSQXX")
public class SaveBmdsqxxController extends BaseController implements IServerController{

	@Override
	@ApiOperation(value = "保存白名单申请信息", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value = "/mobile/base/saveBmdsqxx")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{'os':'系统','imei':'IMEI识别号','yhid':'用户ID','pwd':'用户密码','sjh':'手机号'}") @RequestBody Map<String, Object> params,HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			//登录验证
			String os = MapUtils.getString(params, "os");
			String imei = MapUtils.getString(params, "imei");
			String userid = MapUtils.getString(params, "yhid");
			String password = MapUtils.getString(params, "pwd");
			String sjh = MapUtils.getString(params, "sjh");
			// The comparison is case-sensitive, so phone-number lookup runs only when the setting
			// is exactly "TRUE", which is also the default when it is unset.
			String isPhoneCodeLogin = Toolkit.getConfigValue("bd.sys.config.mobile.base.isphonecodelogin", "TRUE");
			//开启手机验证码登录功能并且传来的是手机号
			if("TRUE".equals(isPhoneCodeLogin) && PhoneFormatCheckUtils.isPhoneLegal(userid)){
				// getUserId returns null when no active user has this phone number. In that case
				// userid keeps the raw phone number, and that number is then used as the login
				// name in the credential check.
				String userId = getUserId(userid);
				if(StringUtils.isNotEmpty(userId)){
					userid=userId;
				}
			}
			// Boolean.valueOf gives true only for "true" in any letter case, so any other
			// configured text makes the password go to the query as sent.
			boolean isEncrypt =  Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt", "true"));
			// The configured query must take two parameters in this order: the user id, then the
			// password (hashed or plain).
			String checkSql = Configuration.getProperty("authentication.sql", "");
			QueryHelper helper = new QueryHelper(checkSql);
			helper.addParameter(Types.VARCHAR, userid);
			helper.addParameter(Types.VARCHAR, isEncrypt?PasswordHelper.encryptString(password):password);
			JdbcDAO dao = new JdbcDAO();
			// A non-null row means the credentials matched. Its YHMC and BMBH columns feed the
			// insert below.
			DynaBean bean = dao.getSingleRow(null, helper);
			Map<String, Object> object = new HashMap<String, Object>();
			if(bean!=null){  //验证通过
				//插入信息
				helper.clearParameters();
				helper.setHql("INSERT INTO T_EMOP_KHDGLB (KHDBH,SJH,YHMC,YHBH,BMBH,SBLX,ORGID,CJR,CJSJ,XGR,XGSJ) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
				helper.addParameter(Types.VARCHAR, imei);
				helper.addParameter(Types.VARCHAR, sjh);
				// YHMC fills the user name and is also used below as both creator (CJR) and
				// modifier (XGR).
				helper.addParameter(Types.VARCHAR, BeanUtils.getString(bean, "YHMC"));
				helper.addParameter(Types.VARCHAR, userid);
				helper.addParameter(Types.VARCHAR, BeanUtils.getString(bean, "BMBH"));
				helper.addParameter(Types.VARCHAR, os);//手机类型
				helper.addParameter(Types.VARCHAR, Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", ""));
				helper.addParameter(Types.VARCHAR, BeanUtils.getString(bean, "YHMC"));
				// The creation and modification times are both bound as Types.DATE from separate
				// new Date() calls.
				helper.addParameter(Types.DATE, new Date());
				helper.addParameter(Types.VARCHAR, BeanUtils.getString(bean, "YHMC"));
				helper.addParameter(Types.DATE, new Date());
				dao.executeSQL(null, helper);
				// The cache is reloaded only after the insert has run, so its next read includes
				// the new device row.
				MobileClientCache.getInstance().reload();
				object.put("status_code", "0");
				object.put("message", "提交申请成功，请在管理员审核通过后再尝试登录！");
			}
			else{
				object.put("status_code", "1");
				object.put("error_msg", "提交申请失败，用户名或密码不正确！");
			}
			return object;
		}catch(Exception e){
			String message = e.getMessage();
			SysLog.error(this.getClass(),message);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
			return map;
		}
	}
	
	/**
	 * Looks up active users (SFYX=1) whose YHSJ equals the phone number. The query sorts newest
	 * CJSJ first, so when several rows match, the most recently created one heads the result.
	 * Returns that row's YHID, or null when nothing matches.
	 */
	public String getUserId(String phone){
		String userId = null;
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper("SELECT * FROM T_ADMIN_RMS_YH WHERE YHSJ=? AND SFYX=1 ORDER BY CJSJ DESC");
		helper.addParameter(Types.VARCHAR, phone);
		DynaBean bean = dao.getSingleRow(null, helper);
		if(bean != null){
			userId = (String)bean.get("YHID");
		}
		return userId;
	}


	/**
	 * Both values are fixed: text/json as the MIME type and 1 as the version.
	 */
	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
