/*
 * Tracks online logins in a static map. Each entry is a map whose ZXZT value is 1 for online and 0
 * for offline, and whose ZHFWSJ Date is the point idle time is measured from. On system start a
 * timer runs every configured number of minutes, removes entries that are offline or idle too
 * long, and records each removed login as logged off through UserLoginRecordService. On stop it
 * cancels the timer and logs off every remaining entry. The static query methods read the same
 * map, and getOnlineUserList also marks idle entries offline so that the next timer run removes
 * them.
 */
package com.fenrito.platform.v3.util.onlineuser;

import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.v3.system.services.UserLoginRecordService;
import com.fenrito.platform.v3.util.listener.ISystemResourceLoader;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContextEvent;

/**
 * 作用说明：系统在线用户资源加载类，定时根据在线用户Map将离线用户的登录记录更新为已退出
 */
public class SystemOnlineUserLoader implements ISystemResourceLoader{

	/**
	 * Keys are login ids: releaseOnlineUserList and updateUserLoginStateByLoginID treat each key
	 * as the login id.
	 */
	public static final Map<String, Map> onlineUserMap = new ConcurrentHashMap<String, Map>();//在线用户Map
	private Timer timer;
	
	public static final Map<String, String> exitUserMap = new HashMap<String, String>();//退出用户Map
	
	@Override
	public void onSystemStart(ServletContextEvent sce) {
		timer = new Timer();
		int releaseTime = Integer.parseInt(Configuration.getProperty(
				"release.cache.time", "1"));
		// The period is release.cache.time in minutes, default 1. A setting of 3 gives 3 * 60 *
		// 1000 = 180000 ms. The first run starts immediately.
		timer.schedule(new Task(), 0, releaseTime * 60 * 1000);
	}

	@Override
	public void onSystemStop(ServletContextEvent sce) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		releaseOnlineUserList();
	}

	@Override
	public boolean throwException() {
		return false;
	}
	
	public class Task extends TimerTask{

		@Override
		public void run() {
			updateOnlineUsers();
		}

		public void updateOnlineUsers() {
			List<Map> userList = getOfflineUserList();
			if (userList != null && userList.size() > 0) {
				//更新数据库
				batchUpdate(userList);
			}
		}
	}
	
	private void batchUpdate(List<Map> userList) {
		UserLoginRecordService userLoginRecordService = new UserLoginRecordService();
		for (Map user : userList) {
			// Entries without a LOGINID value, or with an empty one, are skipped.
			Object loginID = user.get("LOGINID");
			if (loginID != null && !"".equals(loginID))
				userLoginRecordService.loginOff(loginID.toString());
		}
	}

	/**
	 * Every entry still in the map, online or not, is logged off before the map is emptied.
	 */
	private void releaseOnlineUserList(){
		UserLoginRecordService userLoginRecordService = new UserLoginRecordService();
		Iterator lt = onlineUserMap.keySet().iterator();
		while(lt.hasNext()){
			Object loginID = lt.next();
			if (loginID != null && !"".equals(loginID))
				userLoginRecordService.loginOff(loginID.toString());
		}
		onlineUserMap.clear();
	}
	
	/**
	 * 方法说明：将在线用户map中的离线用户踢出，并返回踢出的用户列表userList
	 * 
	 * @return
	 */
	public static List<Map> getOfflineUserList() {
		List<Map> offlineUserList = new ArrayList<Map>();
		Iterator lt = onlineUserMap.keySet().iterator();
		while(lt.hasNext()){
			Object key = lt.next();
			Map onlineUser = onlineUserMap.get(key);
			//将需要离线的用户踢出map,并加入离线用户List中
			if (Integer.parseInt(onlineUser.get("ZXZT").toString()) == 1) {
				Date now = new Date();
				// Counts whole minutes since ZHFWSJ, rounded down, so 150 seconds gives 2. An
				// entry is marked offline here only when this exceeds offline.time.interval
				// (default 1), so with the default it goes after 2 full minutes. getOnlineUserList
				// already treats 1 minute as idle.
				int minute = (int)((now.getTime() - ((Date) onlineUser.get("ZHFWSJ")).getTime()) / 1000 / 60);
				if (minute > Integer.parseInt(Configuration.getProperty("offline.time.interval", "1")))
					onlineUser.put("ZXZT", 0);
			}
			// Checked again after the idle test, so an entry just marked offline is removed in the
			// same pass. Removing through the key-set iterator removes it from the map.
			if (Integer.parseInt(onlineUser.get("ZXZT").toString()) == 0) {
				offlineUserList.add(onlineUser);
				lt.remove();
			}
		}
		return offlineUserList;
	}

	/**
	 * 方法说明：返回在线用户map中处于在线状态的用户，超时的用户标记为离线
	 * 
	 * @return
	 */
	public static List<Map> getOnlineUserList() {
		List<Map> onlineUserList = new ArrayList<Map>();
		for (Object key : onlineUserMap.keySet()) {
			Map onlineUser = onlineUserMap.get(key);
			// Refreshes department code, department name and PXH from the user record on every
			// call.
			UserVO user = UserHelper.getUser(onlineUser.get("YHID").toString());
			onlineUser.put("BMBH", user.getBmbh());
			onlineUser.put("BMMC", user.getBmmc());
			onlineUser.put("PXH", user.getPxh());
			if (Integer.parseInt(onlineUser.get("ZXZT").toString()) == 1) {
				Date now = new Date();
				int minute = (int)((now.getTime() - ((Date) onlineUser.get("ZHFWSJ")).getTime()) / 1000 / 60);
				// Here an idle time equal to the interval already counts as offline. Such entries
				// stay in the map, marked 0, until the timer removes them, and offline entries are
				// left out of the result.
				if (minute >= Integer.parseInt(Configuration.getProperty("offline.time.interval", "1"))){
					onlineUser.put("ZXZT", 0);
					onlineUserMap.put(key.toString(), onlineUser);
				}
				else
					onlineUserList.add(onlineUser);
			}
		}
		return onlineUserList;
	}

	/**
	 * 获得在线人数
	 * 
	 * @return
	 */
	public static int getOnlineUserNum() {
		int num = 0 ;
		List<Map> onlineUserList = getOnlineUserList();
		ArrayList<String> onlineYhidList = new ArrayList<String>();
		// A user logged in from several places has several entries, so the YHID list ensures each
		// user is counted once.
		for(int i=0; i<onlineUserList.size(); i++){
			Map user = onlineUserList.get(i);
			if(!onlineYhidList.contains(user.get("YHID").toString())){
				onlineYhidList.add(user.get("YHID").toString());
				num++;
			}
		}
		return num;
	}
	
	/**
	 * 判断用户是否已经登录
	 * 
	 * @param userId
	 * @return
	 */
	public static boolean checkLoginUser(String userId) {
		boolean flag = false;
		List<Map> onlineUserList = getOnlineUserList();
		for (int i = 0; i < onlineUserList.size(); i++) {
			Map user = onlineUserList.get(i);
			// Matches on YHID among entries that are online right now. Calling this also marks
			// idle entries offline, as getOnlineUserList does.
			if (userId.equals(user.get("YHID").toString())){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 根据登录流水ID修正用户登录状态，使用户下线
	 * @param loginID
	 */
	public static void updateUserLoginStateByLoginID(String loginID)
	{
		if (loginID == null)
			return;
		Iterator lt = onlineUserMap.keySet().iterator();
		while(lt.hasNext()){
			Object key = lt.next();
			Map onlineUser = onlineUserMap.get(key);
			// Only an entry that is still online and whose key equals the login id is changed. It
			// is marked offline but left in the map for the timer to remove and log off.
			if (Integer.parseInt(onlineUser.get("ZXZT").toString()) == 1 && loginID.equals(key)) {
				onlineUser.put("ZXZT", 0);
				onlineUserMap.put(key.toString(), onlineUser);
				break;
			}
		}
	}
	
	/**
	 * 根据用户编码，查询map中的在线用户
	 */
	public static Map getOnlineUserByYhid(String userId) {
		Map rtv = null;
		for (Object key : onlineUserMap.keySet()) {
			Map onlineUser = onlineUserMap.get(key);
			if (Integer.parseInt(onlineUser.get("ZXZT").toString()) == 1){
				// Returns the first online entry with this YHID in map iteration order, or null if
				// none is found. Idle time is not checked here.
				if(onlineUser.get("YHID").equals(userId)){
					rtv = onlineUser;
					break;
				}
			}
		}
		return rtv;
	}
	
}
