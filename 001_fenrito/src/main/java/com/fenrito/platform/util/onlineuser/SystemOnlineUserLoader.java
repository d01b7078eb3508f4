/*
 * Keeps a static, shared cache of online-user entries keyed by login id, and a timer that logs
 * stale entries off. onSystemStart schedules Task, which calls getOfflineUserList. That call
 * removes every entry whose ZXZT is 0, or whose ZHFWSJ time is older than offline.time.interval
 * minutes. batchUpdate then closes each removed entry's login record. onSystemStop cancels the
 * timer, closes the record for every remaining key and empties the cache. The static query methods
 * read the same map, and some also set ZXZT to 0 on entries they find stale.
 */
package com.fenrito.platform.util.onlineuser;

import com.fenrito.platform.system.services.UserLoginRecordService;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.listener.ISystemResourceLoader;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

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
 * <b><code>SystemOnlineUserLoader</code></b>
 * <p>
 * 系统在线用户缓存，用来记录系统的用户信息
 * </p>
 */

public class SystemOnlineUserLoader implements ISystemResourceLoader 
{
	/**
	 * Each key is used as a login id, and each value is a map holding ZXZT (1 online, 0 offline),
	 * ZHFWSJ as a Date, YHID, LOGINID and HELPER.
	 */
	public static final Map<String ,Map> onlineUserMap = new ConcurrentHashMap<String,Map>();
	/**
	 * Set only by onSystemStart and nulled by onSystemStop.
	 */
	private Timer timer;
	public static final Map<String ,String> exitUserMap = new HashMap<String,String>();
	
	@Override
	public void onSystemStart(ServletContextEvent servletContextEvent) 
	{
		timer = new Timer();
		// 定时任务间隔调度时间（分钟）
		int releaseTime = Integer.parseInt(Configuration.getProperty("release.cache.time", "1"));
		// The first run has no delay, and the period is in milliseconds: the default "1" gives
		// 1*60*1000 = 60000 ms.
		timer.schedule(new Task(), 0, releaseTime * 60 * 1000);
	}
	
	@Override
	public void onSystemStop(ServletContextEvent servletContextEvent) 
	{
		// The check lets a stop without a prior start pass.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		releaseOnlineUserList();
	}
	
	public class Task extends TimerTask
	{
		@Override
		public void run() 
		{
			this.updateOnlineUsers();
		}
		
		public void updateOnlineUsers()
		{
			List<Map> offlineUserList = getOfflineUserList();
			if(offlineUserList != null && offlineUserList.size() > 0){
				// 将已下线用户的登陆记录更新为下线状态
				SystemOnlineUserLoader.this.batchUpdate(offlineUserList);
			}
		}	
	}
	
	/**
	 * Entries with a null or empty LOGINID are skipped, so no loginOff is called for them.
	 */
	private void batchUpdate(List<Map> userList){
		UserLoginRecordService userLoginRecordService = new UserLoginRecordService();
		for(Map user : userList){
			Object loginID = user.get("LOGINID");
			if(loginID != null && !"".equals(loginID)){
				// loginOff closes the record of the current user (share id); the timer thread acts as the user it logs off
				ActionHelperAuditor.getInstance().setAuditorInfo((ActionHelper) user.get("HELPER"));
				//修改用户登陆记录为下线状态
				userLoginRecordService.loginOff(loginID.toString());
			}
		}
	}
	
	private void releaseOnlineUserList()
	{
		UserLoginRecordService userLoginRecordService = new UserLoginRecordService();
		// Unlike batchUpdate, this uses the map key itself as the login id and sets no auditor
		// info.
		for(Object key : onlineUserMap.keySet()){
			Object loginID = key;
			if(loginID != null && !"".equals(loginID)){
				userLoginRecordService.loginOff(loginID.toString());
			}
		}
		// Clearing only after the loop means every key gets loginOff before the cache empties.
		onlineUserMap.clear();
	}

	/**
	 * 用户刷新后不主动更新在线缓存，由定时器自动更新
	 * 
	 * @return List<Map> 已下线并从缓存中移除的用户
	 */
	public static List<Map> getOfflineUserList()
	{
		List<Map> offlineUserList = new ArrayList<Map>();
		
		for(Iterator it = onlineUserMap.keySet().iterator();it.hasNext();){
			Object key = it.next();
			Map mapValue = onlineUserMap.get(key);
			
			// The value is parsed via toString, so both an Integer 1 and a String "1" match.
			if(Integer.parseInt(mapValue.get("ZXZT").toString()) == 1) {
				// 超过配置的分钟数未刷新的用户处理为下线
				Date currentTime = new Date();
				long diff = currentTime.getTime() - ((Date)mapValue.get("ZHFWSJ")).getTime();
				// Integer division truncates: a gap of 150000 ms gives 2 minutes, which exceeds
				// the default 1, so the entry is marked 0. A gap of 60000 ms gives 1, which is not
				// greater than 1, so the entry stays.
				int doffTime = (int)(diff  / (1000 * 60));
				if(doffTime > Integer.parseInt(Configuration.getProperty("offline.time.interval", "1"))){
					mapValue.put("ZXZT", 0);
				}			
			}
			
			// This also collects entries already set to 0 by updateUserLoginStateByLoginID or
			// getOnlineUserList.
			if(Integer.parseInt(mapValue.get("ZXZT").toString()) == 0){
				offlineUserList.add(mapValue);
				// Removing through the key-set iterator removes the mapping from onlineUserMap
				// itself.
				it.remove();
			}
		}
		return offlineUserList;
	}
	
	/**
	 * 用户刷新后不主动更新在线缓存，由定时器自动更新
	 * 
	 * @return List<Map> 当前在线的用户
	 */
	public static List<Map> getOnlineUserList()
	{
		List<Map> onlineUserList = new ArrayList<Map>();
		for (Object key : onlineUserMap.keySet()) {
			Map mapValue = onlineUserMap.get(key);
			
			// Department fields are refreshed from the user cache on every entry before the status
			// check, including entries about to be marked offline.
			IUser user = JDBCUsersCache.getInstance().getUser(mapValue.get("YHID").toString());
			mapValue.put("BMBH", user.getDepartment());
			mapValue.put("BMMC", user.getDepartmentName());
			mapValue.put("PXH", user.getOrder());
			
			if(Integer.parseInt(mapValue.get("ZXZT").toString()) == 1) {
				// 超过配置的分钟数未刷新的用户处理为下线
				Date currentTime = new Date();
				long diff = currentTime.getTime() - ((Date)mapValue.get("ZHFWSJ")).getTime();
				int doffTime = (int)(diff  / (1000 * 60));
				// This check uses >=, so a 60000 ms gap gives 1 >= 1 and the entry counts as
				// offline here.
				if(doffTime >= Integer.parseInt(Configuration.getProperty("offline.time.interval", "1"))){
					mapValue.put("ZXZT", 0);
					onlineUserMap.put(key.toString(), mapValue);
					// The stale entry is left out of the result but stays in the map until the
					// timer task removes it.
					continue ;
				}
				onlineUserList.add(mapValue);
			}			
		}
		
		return onlineUserList;
	}
	
	/**
	 * 获取当前在线用户数
	 * 
	 * @return int
	 */
	public static int getOnlineUserNum()
	{
		int num = 0;
		// One user may hold several login ids, so entries are deduplicated by YHID. For example,
		// two entries with the same YHID count as 1.
		List<Map> onlineUserList = getOnlineUserList();
		ArrayList<String> onlineYhidList = new ArrayList<String>();
		for(int i = 0; i < onlineUserList.size(); i++){
			Map mapValue = onlineUserList.get(i);
			if(!onlineYhidList.contains(mapValue.get("YHID").toString())){
				onlineYhidList.add(mapValue.get("YHID").toString());
				num++;
			}
		}
 		return num;
 	}
	
	/**
	 * 查看用户是否登陆
	 * @param userId
	 * @return
	 */
	public static boolean checkLoginUser(String userId) {
		boolean flag = false;
		// Going through getOnlineUserList means stale entries are marked offline as a side effect
		// of this check.
		List<Map> onlineUserList = SystemOnlineUserLoader.getOnlineUserList() ;
		for (int i = 0; i < onlineUserList.size(); i++) {
			Map mapValue = onlineUserList.get(i);
			if(userId.equals(mapValue.get("YHID").toString())){
				flag = true ;
				break ;
			}
		}
		return flag ;
	}
	
	/**
	 * 将指定登陆标识的在线用户置为下线
	 * @param loginID
	 */
	public static void updateUserLoginStateByLoginID(String loginID){
		if(loginID != null){
			for (Iterator it = onlineUserMap.keySet().iterator();it.hasNext();) {
				Object key = it.next();
				Map mapValue = onlineUserMap.get(key);
				// The flag is flipped only when the entry is currently 1. The timer task later
				// removes the entry and closes its record.
				if(Integer.parseInt(mapValue.get("ZXZT").toString()) == 1 && loginID.equals(key)){
					mapValue.put("ZXZT", 0) ;
					onlineUserMap.put(key.toString(), mapValue);
					break ;
				}
			}
		}
	}
	
	public static Map getOnlineUserByYhid(String yhid){
		Map map = null ;
		for (Object key : onlineUserMap.keySet()) {
			Map mapValue = onlineUserMap.get(key);
			// This returns the first online match in map iteration order, or null if none is
			// found.
			if(Integer.parseInt(mapValue.get("ZXZT").toString()) == 1 && mapValue.get("YHID").equals(yhid)){
				map = mapValue ;
				break ;
			}
		}
		return map ;
	}

	@Override
	public boolean throwException() {
		return false;
	}

}
