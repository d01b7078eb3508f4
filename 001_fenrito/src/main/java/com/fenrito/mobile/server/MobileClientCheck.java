/*
 * Decides whether a mobile client may register by checking its device number, SIM number and user
 * number against the whitelist lookups of MobileClientCache. The check mode is read from
 * configuration once, at class load, and loginCheck hands it to checkByType. checkByType picks
 * exactly one branch by exact string match on the mode and builds a single result string: empty
 * when the check passes, "TRUE" when checking is switched off, otherwise a rejection message.
 * Every check also logs its result and a diagnostic from getCheckMsg, which reports each
 * identifier's whitelist status whatever the mode.
 */
package com.fenrito.mobile.server;

import com.fenrito.mobile.server.system.bean.MobileClient;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.util.List;

import org.apache.log4j.Logger;

public class MobileClientCheck {
	private static Logger log = Logger.getLogger(MobileClientCheck.class);
	/**
	 * Mode string for loginCheck, filled in the static block; the default "B|S" passes when either
	 * the device or the SIM is whitelisted.
	 */
	private static String CLIENT_LOGIN_CHECK_TYPE = "";    // 注册验证类型
	/**
	 * Only the exact string "true" makes user-number comparison case-insensitive; the default is
	 * "false".
	 */
	private static String CLIENT_LOGIN_CHECK_CASE = "";    // 大小写验证
	
	static{
		// Runs once at class load, so later changes to these properties are not seen by
		// loginCheck.
		CLIENT_LOGIN_CHECK_TYPE = Configuration.getProperty("client.login.check.type", "B|S");
		CLIENT_LOGIN_CHECK_CASE = Configuration.getProperty("client.login.check.case", "false");
	}
	
	
	/*
	 *  注册SIM卡号和设备编号验证
	 */
	public static String loginCheck(String deviceNo, String userNo, String simNo){
		return checkByType(deviceNo, userNo, simNo, CLIENT_LOGIN_CHECK_TYPE, CLIENT_LOGIN_CHECK_CASE);
	}
	
	
	/**
	 * 验证注册是否符合白名单要求
	 * @param deviceNo
	 * @param userNo
	 * @param simNo
	 * @param checkType：注册验证方式 
	 *        B:针对设备编号列表发放注册码，若设备编号不在注册码发放的列表中，则拒绝注册, 
	 *        S注册时通过校验SIM卡号，若SIM卡号不在白名单中，则不允许注册。
	 *        FALSE不进行校验.
	 *        多种方式以|分割(或)，&分割(且)
	 * @param caseTag 为"true"时用户编号比较不区分大小写
	 */
	public static String checkByType(String deviceNo, String userNo, String simNo, String checkType, String caseTag){
		// Each branch below appends exactly once, so the returned string is that single outcome.
		StringBuffer json = new StringBuffer();
		boolean tag = false;
		// 不验证
		if("FALSE".equals(checkType) || "false".equals(checkType)){
			json.append("TRUE");																			// 白名单验证标志
		}
		else if("B".equals(checkType)){
			if(MobileClientCache.getInstance().get(deviceNo) != null){
				json.append("");
			}else{
				json.append("设备编号:"+deviceNo+"不在白名单中");
			}
		}
		else if("S".equals(checkType)){
			if(MobileClientCache.getInstance().getBySim(simNo) != null){
				json.append("");
			}else{
				json.append("SIM卡号:"+simNo+"不在白名单中");
			}
		}
		else if("B|S".equals(checkType) || "S|B".equals(checkType)){
			// OR mode: a device found in the whitelist passes even if the SIM is unknown, and the
			// reverse also passes.
			if(MobileClientCache.getInstance().get(deviceNo) != null || MobileClientCache.getInstance().getBySim(simNo) != null){
				json.append("");
			}else{
				json.append("SIM卡号:"+simNo+"设备编号:"+deviceNo+"都不在白名单记录中");
			}
		}
		else if("B&S".equals(checkType) || "S&B".equals(checkType)){
			// Both lookups must succeed, but they may hit different whitelist records; B+S below
			// requires a single record.
			if(MobileClientCache.getInstance().get(deviceNo) != null && MobileClientCache.getInstance().getBySim(simNo) != null){
				json.append("");
			}else{
				json.append("SIM卡号:"+simNo+"设备编号:"+deviceNo+"并不都在白名单记录中");
			}
		}
		else if("B+S".equals(checkType)  || "S+B".equals(checkType)){
			// The record found by device number must also carry this SIM. For example, a record
			// for the device with sjh "X", checked with simNo "Y", is rejected even if "Y" is
			// whitelisted on another record.
			MobileClient mobileClient = MobileClientCache.getInstance().get(deviceNo);
			if(mobileClient == null){
				json.append("设备编号:"+deviceNo+"不在白名单中");
			}else{
				// A record with an empty sjh always fails this mode.
				if(StringUtils.isNotEmpty(mobileClient.getSjh()) && mobileClient.getSjh().equals(simNo)){
					json.append("");
				}else{
					json.append("设备编号："+deviceNo+"sim卡号:"+simNo+"不在同一条白名单记录中。 ");
				}
			}
		}
		// 设备编号+用户账号+SIM卡号
		else if("U+S+B".equals(checkType) || "S+U+B".equals(checkType)
				|| "B+S+U".equals(checkType) || "U+B+S".equals(checkType)
				|| "S+B+U".equals(checkType) || "B+U+S".equals(checkType)){
			// The record found by device number must match both the user number and the SIM.
			MobileClient mobileClient = MobileClientCache.getInstance().get(deviceNo);
			if(mobileClient == null){
				json.append("设备编号:"+deviceNo+"不在白名单中");
			}else{
				// With caseTag "true" both sides are upper-cased, so "abc" matches "ABC". In
				// either case a null userNo or a record without yhbh leaves tag false.
				if("true".equals(caseTag))
					tag = mobileClient.getYhbh() != null && userNo != null && mobileClient.getYhbh().toUpperCase().equals(userNo.toUpperCase());
				else
					tag = mobileClient.getYhbh() != null && mobileClient.getYhbh().equals(userNo);
				
				// 用户登录验证正确
				if(tag){
					// The isNotEmpty check on yhbh rejects the case where an empty record user
					// number matched an empty userNo.
					if(StringUtils.isNotEmpty(mobileClient.getSjh()) && mobileClient.getSjh().equals(simNo) && StringUtils.isNotEmpty(mobileClient.getYhbh())){
						json.append("");
					}else{
						json.append("设备编号、用户编号、sim卡号不在一条白名单记录中。 ");
					}
				}else{
					json.append("用户不在白名单中，请重新输入! ");
				}
			}
		}
		//用户验证
		else if("B+U".equals(checkType) || "U+B".equals(checkType)){
			// Same as the three-way check, but without the SIM.
			MobileClient mobileClient = MobileClientCache.getInstance().get(deviceNo);
			if(mobileClient == null){
				json.append("设备编号:"+deviceNo+"不在白名单中");
			}else{
				if("true".equals(caseTag))
					tag = mobileClient.getYhbh() != null && userNo != null && mobileClient.getYhbh().toUpperCase().equals(userNo.toUpperCase());
				else
					tag = mobileClient.getYhbh() != null && mobileClient.getYhbh().equals(userNo);
				
				// 用户登录验证正确
				if(tag){
					// Only reachable with tag true, so this rejects just the empty-equals-empty
					// user number match.
					if(StringUtils.isNotEmpty(mobileClient.getYhbh())){
						json.append("");
					}else{
						json.append("用户编号："+userNo+"设备编号："+deviceNo+"不在一条白名单记录中。 ");
					}
				}else{
					json.append("用户不在白名单中，请重新输入! ");
				}
			}
		}else if("S+U".equals(checkType) || "U+S".equals(checkType)){
			// Here the record is located by SIM number instead of device number.
			MobileClient mobileClient = MobileClientCache.getInstance().getBySim(simNo);
			if(mobileClient == null){
				json.append("SIM卡号:"+simNo+"不在白名单中");
			}else{
				if("true".equals(caseTag))
					tag = mobileClient.getYhbh() != null && userNo != null && mobileClient.getYhbh().toUpperCase().equals(userNo.toUpperCase());
				else
					tag = mobileClient.getYhbh() != null && mobileClient.getYhbh().equals(userNo);
				
				// 用户登录验证正确
				if(tag){
					if(StringUtils.isNotEmpty(mobileClient.getYhbh())){
						json.append("");
					}else{
						json.append("SIM卡号："+simNo+"设备编号："+deviceNo+"不在一条白名单记录中。 ");
					}
				}else{
					json.append("用户不在白名单中，请重新输入! ");
				}
			}
		}else if("B&U".equals(checkType) || "U&B".equals(checkType)){
			// The device and the user number must each be whitelisted, possibly on different
			// records; hasYhbh applies caseTag.
			if(MobileClientCache.getInstance().get(deviceNo) != null && hasYhbh(userNo, caseTag)){
				json.append("");
			}else{
				json.append("用户编号："+userNo+"或设备编号："+deviceNo+"并不都在白名单记录中。 ");
			}
		}else if("S&U".equals(checkType) || "U&S".equals(checkType)){
			if(MobileClientCache.getInstance().getBySim(simNo) != null && hasYhbh(userNo, caseTag)){
				json.append("");
			}else{
				json.append("SIM卡号："+simNo+"或用户编号："+userNo+"并不都在白名单记录中。 ");
			}
			
		}else{
			// Any other mode, including a null checkType, ends here and echoes the mode in the
			// message.
			json.append("注册验证类型："+checkType+"不支持。 ");
		}
		log.info("验证类型 "+ checkType +"\t设备编号： "+ deviceNo +"\t用户编号： "  + userNo + "\tSIM卡号："+ simNo + "\t验证结果："+json.toString());
		// getCheckMsg repeats its own cache lookups on every call, independently of the mode just
		// checked.
		log.info(getCheckMsg(deviceNo, userNo, simNo, caseTag));
		return json.toString();
	};
	
	/**
	 * True only when the user-number lookup returns a non-null, non-empty list.
	 */
	private static boolean hasYhbh(String userNo, String caseTag){
		List<MobileClient> list = MobileClientCache.getInstance().getByYhbh(userNo, caseTag);
		return list != null && !list.isEmpty();
	}
	
	
	
	/**
	 * 查询设备编号、SIM卡号、用户编号在白名单中的情况，返回说明消息
	 * @param deviceNo
	 * @param userNo
	 * @param simNo
	 * @param caseTag 为"true"时用户编号比较不区分大小写
	 */
	public static String getCheckMsg(String deviceNo, String userNo, String simNo, String caseTag){
		// Appends, in a fixed order, the device, SIM and user statuses, then at most one sentence
		// about a shared record.
		String msg = "";
		MobileClient client = MobileClientCache.getInstance().get(deviceNo);
		MobileClient clientBySim = MobileClientCache.getInstance().getBySim(simNo);
		// All three lookups run before the emptiness checks, even for empty inputs.
		List<MobileClient> byCache = MobileClientCache.getInstance().getByYhbh(userNo, caseTag);
		if(StringUtils.isNotEmpty(deviceNo)){
			if(client == null){
				msg = "设备编号： " + deviceNo + "\t不在白名单中！";
			}else{
				msg = "设备编号： " + deviceNo + "\t在白名单中！";
			}
		}else{
			msg = "设备编号为空！";
		}
		if(StringUtils.isNotEmpty(simNo)){
			if(clientBySim == null){
				msg += "SIM卡号： " + simNo + "\t不在白名单中！";
			}else{
				msg += "SIM卡号： " + simNo + "\t在白名单中！";
			}
		}else{
			msg += "SIM卡号为空！";
		}
		if(StringUtils.isNotEmpty(userNo)){
			if(byCache == null || byCache.size() == 0){
				msg += "用户编号： " + userNo + "\t不在白名单中！";
			}else{
				msg += "用户编号： " + userNo + "\t在白名单中！";
			}
		}else{
			msg += "用户编号为空！";
		}
		// The shared-record tests compare userNo with exact equals, ignoring caseTag. Only the
		// first matching sentence is added: all three, then device+SIM, then device+user.
		if(client != null && StringUtils.isNotEmpty(simNo) && simNo.equals(client.getSjh()) && StringUtils.isNotEmpty(userNo) && userNo.equals(client.getYhbh())){
			msg += "设备编号、用户编号、sim卡号同时在一条白名单记录中。";
		}else if(client != null && StringUtils.isNotEmpty(simNo) && simNo.equals(client.getSjh())){
			msg += "设备编号、sim卡号同时在一条白名单记录中。";
		}else if(client != null && StringUtils.isNotEmpty(userNo) && userNo.equals(client.getYhbh())){
			msg += "设备编号、用户编号同时在一条白名单记录中。";
		}
		return msg;
	}
}
