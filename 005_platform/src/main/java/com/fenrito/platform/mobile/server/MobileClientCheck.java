/*
 * Checks a login's device IMEI, user number and SIM number against the whitelist in
 * MobileClientCache. The check type and the case switch are read once from Configuration when the
 * class loads, defaulting to "B|S" and "false". loginCheck forwards these settings to checkByType,
 * which selects one branch by exact string comparison and collects the outcome in a StringBuffer.
 * It then logs that outcome together with getCheckMsg's per-field report and returns it, so the
 * caller tells acceptance from refusal by the returned text.
 */
package com.fenrito.platform.mobile.server;

import com.fenrito.platform.mobile.server.system.bean.MobileClient;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Description:移动终设备验证类
 */
public class MobileClientCheck {
	private static Logger log = Logger.getLogger(MobileClientCheck.class);
	
	/** 登录白名单验证类型. */
	private static String clientLoginCheckType = "";
	
	/*** 用户编号大小写匹配开关.*/
	private static String clientLoginCheckCase = "";

	static {
		// client.login.check.type 移动端用户登录白名单验证类型：B 设备，S SIM卡，U 用户，可用 |、&、+ 组合；FALSE 不验证，直接返回TRUE
		clientLoginCheckType = Configuration.getProperty("client.login.check.type", "B|S");
		// checkByType only ignores case when this value is exactly "true". Any other value keeps
		// user number matching case-sensitive.
		clientLoginCheckCase = Configuration.getProperty("client.login.check.case", "false");
	}

	/**
	 * 验证类型取自配置文件。
	 * */
	public static String loginCheck(String imei, String userCode, String sim) {
		return checkByType(imei, userCode, sim, clientLoginCheckType,clientLoginCheckCase);		
	}

	/**
	 * Returns "" when the check passes, "TRUE" when checking is off, and otherwise a message. The
	 * type must be one of the exact spellings below. Any other value, such as "b|s", "U" or
	 * "S+B+U" written with spaces, is refused with a message that the type is not supported.
	 */
	public static String checkByType(String imei, String userCode, String sim, String type, String caseType) {
		StringBuffer json = new StringBuffer();
		boolean typecase=false;
		// Only these two spellings turn checking off. "False" reaches the unsupported-type branch.
		if ("FALSE".equals(type) || "false".equals(type)) {
			json.append("TRUE");
		}else if ("B".equals(type)) {
			if (MobileClientCache.getInstance().get(imei) != null) {
				json.append("");
			}else{
				json.append("设备编号:" + imei + "不在白名单中");
			}
		}else if ("S".equals(type)) {
			if (MobileClientCache.getInstance().getBySim(sim) != null) {
				json.append("");
			}else{
				json.append("SIM卡号:" + sim + "不在白名单中");
			}
		}else if ("B|S".equals(type) || "S|B".equals(type)) {
			// Either whitelist hit is enough. For example, a known IMEI with an unknown SIM still
			// returns "".
			if (MobileClientCache.getInstance().get(imei) == null && MobileClientCache.getInstance().getBySim(sim) == null) {
				json.append("SIM卡号:" + sim + "设备编号:" + imei+ "都不在白名单记录中");
			} else {
				json.append("");
			}
		}else if ("B&S".equals(type)|| "S&B".equals(type)) {
			// Both must be found, but they may come from different whitelist records.
			if (MobileClientCache.getInstance().get(imei) == null || MobileClientCache.getInstance().getBySim(sim) == null) {
				json.append("SIM卡号:" + sim + "设备编号:" + imei+ "并不都在白名单记录中");
			} else {
				json.append("");
			}
		}else if ("B+S".equals(type) || "S+B".equals(type)) {
			MobileClient client = MobileClientCache.getInstance().get(imei);
			// The SIM must belong to the very record found by IMEI, not just to some record.
			if (client == null) {
				json.append("设备编号:" + imei + "不在白名单中");
			} else {
				//客户端上传的 sim卡号和白名单的 则sim卡号都不为空且相同
				if (StringUtils.isNotEmpty(client.getSjh()) && client.getSjh().equals(sim)) {
					json.append("");
				} else {
					json.append("设备编号：" + imei + "sim卡号:" + sim + "不在同一条白名单记录中。 ");
				}
			}
		}else if ("U+S+B".equals(type)|| "S+U+B".equals(type)|| "B+S+U".equals(type)|| "U+B+S".equals(type)|| "S+B+U".equals(type)|| "B+U+S".equals(type)) {
			// 设备、用户、SIM卡号须在同一条白名单记录中，用户编号按 caseType 决定是否忽略大小写
			MobileClient client = MobileClientCache.getInstance().get(imei);
			if (client == null) {
				json.append("设备编号:" + imei + "不在白名单中");
			} else {
				// User numbers follow caseType here.
				if("true".equals(caseType)){
					// A null userCode fails both here and in the case-sensitive branch, because
					// equals(null) is false.
					typecase=client.getYhbh()!=null && userCode!=null && client.getYhbh().toUpperCase().equals(userCode.toUpperCase());
				}else{
					typecase=client.getYhbh()!=null && client.getYhbh().equals(userCode);
				}
				if(typecase){
					//客户端上传的 IMEI号、用户编号、 sim卡号全都有且相同
					if (StringUtils.isNotEmpty(client.getSjh()) && client.getSjh().equals(sim) && StringUtils.isNotEmpty(client.getYhbh())) {
						json.append("");
					} else {
						json.append("设备编号、用户编号、sim卡号不在一条白名单记录中。 ");
					}
				}else{
					json.append("用户不在白名单中，请重新输入! ");
				}
			}
		}else if ("S+U".equals(type)|| "U+S".equals(type)) {
			// The record is looked up by SIM only, so the IMEI is never checked in this branch and
			// appears only in the message.
			MobileClient client = MobileClientCache.getInstance().getBySim(sim);
			if (client == null) {
				json.append("SIM卡号:" + sim + "不在白名单中");
			} else {
				if("true".equals(caseType)){
					typecase=client.getYhbh()!=null && userCode!=null && client.getYhbh().toUpperCase().equals(userCode.toUpperCase());
				}else{
					typecase=client.getYhbh()!=null && client.getYhbh().equals(userCode);
				}
				if(typecase){
					//客户端上传的 用户编号、 sim卡号全都有且相同
					if (StringUtils.isNotEmpty(client.getYhbh())) {
						json.append("");
					} else {
						json.append("SIM卡号：" + sim + "设备编号："+imei+"不在一条白名单记录中。 ");
					}
				}else{
					json.append("用户不在白名单中，请重新输入! ");
				}
			}
		}else if ("B+U".equals(type)|| "U+B".equals(type)) {
			// Looked up by IMEI, so the SIM is not checked in this branch.
			MobileClient client = MobileClientCache.getInstance().get(imei);
			if (client == null) {
				json.append("设备编号:" + imei + "不在白名单中");
			} else {
				if("true".equals(caseType)){
					typecase=client.getYhbh()!=null && userCode!=null && client.getYhbh().toUpperCase().equals(userCode.toUpperCase());
				}else{
					typecase=client.getYhbh()!=null && client.getYhbh().equals(userCode);
				}
				if(typecase){
					//客户端上传的 用户编号、 IMEI号全都有且相同
					if (StringUtils.isNotEmpty(client.getYhbh())) {
						json.append("");
					} else {
						json.append("用户编号："+userCode+"设备编号："+imei+"不在一条白名单记录中。 ");
					}
				}else{
					json.append("用户不在白名单中，请重新输入! ");	
				}
			}
		}else if ("B&U".equals(type)|| "U&B".equals(type)) {
			// The device and the user may sit in different records. getByYhbh returns an empty
			// list for an empty userCode, so that case is refused.
			if (MobileClientCache.getInstance().get(imei) == null || MobileClientCache.getInstance().getByYhbh(userCode,caseType).isEmpty()) {
				json.append("用户编号："+userCode+"或设备编号：" + imei+ "并不都在白名单记录中。 ");
			} else {
				json.append("");
			}
		}else if ("S&U".equals(type)|| "U&S".equals(type)) {
			if (MobileClientCache.getInstance().getBySim(sim) == null || MobileClientCache.getInstance().getByYhbh(userCode,caseType).isEmpty()) {
				json.append("SIM卡号："+userCode+"或设备编号：" + imei+ "并不都在白名单记录中。 ");
			} else {
				json.append("");
			}
		}else{
			// A null type also lands here and is shown as "null" in the message.
			json.append("登录验证类型："+type+"不支持。 ");
		}
		log.info("验证类型 "+ type +"\t设备编号： "+imei+"\t用户编号： "+userCode+"\tSIM卡号："+sim+"\t验证结果："+json.toString());
		// getCheckMsg repeats all three cache lookups, so each check scans the cache again for
		// logging.
		log.info(getCheckMsg(imei, userCode, sim, caseType));
		return json.toString();
	}
	
	/**
	 * 获取详细验证信息。
	 */
	public static String getCheckMsg(String imei, String userCode, String sim, String caseType){
		String msg="";
		// All three lookups run up front, even for fields that are empty.
		MobileClient client = MobileClientCache.getInstance().get(imei);
		MobileClient simClient = MobileClientCache.getInstance().getBySim(sim);
		List<MobileClient> userClients=MobileClientCache.getInstance().getByYhbh(userCode, caseType);
		if(StringUtils.isNotEmpty(imei)){
			if(client==null){
				msg="设备编号： "+imei+"\t不在白名单中！";
			}else{
				msg="设备编号： "+imei+"\t在白名单中！";
			}
		}else{
			msg="设备编号为空！";
		}
		if(StringUtils.isNotEmpty(sim)){
			if(simClient==null){
				msg+="SIM卡号： "+sim+"\t不在白名单中！";
			}else{
				msg+="SIM卡号： "+sim+"\t在白名单中！";
			}
		}else{
			msg+="SIM卡号为空！";
		}
		if(StringUtils.isNotEmpty(userCode)){
			if(userClients.isEmpty()){
				msg+="用户编号： "+userCode+"\t不在白名单中！";
			}else{
				msg+="用户编号： "+userCode+"\t在白名单中！";
			}
		}else{
			msg+="用户编号为空！";
		}
		// The most specific same-record case is tested first. The user number comparison here is
		// always case-sensitive, whatever caseType says.
		if(client!=null&&StringUtils.isNotEmpty(sim)&&sim.equals(client.getSjh())&&StringUtils.isNotEmpty(userCode)&&userCode.equals(client.getYhbh())){
			msg+="设备编号、用户编号、sim卡号同时在一条白名单记录中。";
		}else if(client!=null&&StringUtils.isNotEmpty(sim)&&sim.equals(client.getSjh())){
			msg+="设备编号、sim卡号同时在一条白名单记录中。";
		}else if(client!=null&&StringUtils.isNotEmpty(userCode)&&userCode.equals(client.getYhbh())){
			msg+="设备编号、用户编号同时在一条白名单记录中。";
		}
		return msg;
	}

}
