/*
 * Keeps an in-memory map of the mobile client records, keyed by their khdbh value, which the
 * lookups use as the device IMEI. A single instance is created and filled when the class is
 * initialized. Every instance method is synchronized on it, so reloads and lookups never
 * interleave. The whole map can be refilled, or one entry can be refreshed or dropped.
 */
package com.fenrito.mobile.server;

import com.fenrito.mobile.server.system.bean.MobileClient;
import com.fenrito.mobile.server.system.service.MobileClientService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileClientCache {
	private static final MobileClientCache INSTANCE = new MobileClientCache();
	private MobileClientService service=new MobileClientService();
	private final Map<String,MobileClient> cache = new HashMap<String, MobileClient>();
	
	private MobileClientCache(){
		this.reload();
	}

	public synchronized void reload(){
		List<MobileClient> clients = service.listAllClients();
		// The map is cleared after the fetch, so a null or empty result leaves it empty rather
		// than stale.
		cache.clear();
		if(BeanUtils.emptyCollection(clients))
			return;
		for (MobileClient mc : clients) {
			if(mc==null)
				continue;
			cache.put(mc.getKhdbh(), mc);
		}
	}
	
	public synchronized void reload(String imei){
		MobileClient mc=new MobileClient();
		mc.setKhdbh(imei);
		MobileClient mc2=(MobileClient) service.selected(mc);
		// A record that no longer exists is removed; otherwise the fresh copy replaces the cached
		// one.
		if(mc2==null)
			cache.remove(imei);
		else
			cache.put(imei, mc2);
	}
	
	public static MobileClientCache getInstance(){
		return INSTANCE;
	}
	
	/**
	 * 根据终端设备编号获取终端
	 * @param imei
	 * @return
	 */
	public synchronized MobileClient get(String imei){
		return cache.get(imei);
	}
	/**
	 * 根据终端设备手机号获取终端
	 * @param sim
	 * @return
	 */
	public synchronized MobileClient getBySim(String sim) {
		MobileClient mc = null;
		// Linear scan that returns the first client whose sjh equals sim; an empty sim always
		// gives null.
		for (String imei : cache.keySet()) {
			if (StringUtils.isNotEmpty(sim)
					&& sim.equals(this.get(imei).getSjh())) {
				mc = this.get(imei);
				break;
			}
		}
		return mc;
	}
	/**
	 * 根据用户编号查找所有的使用该用户编号的终端设备
	 * @param yhbh 用户编号
	 * @param type 为 "true" 时不区分大小写
	 * @return 终端设备（列表）
	 */
	public synchronized List<MobileClient> getByYhbh(String yhbh,String type) {
		List<MobileClient> list = new ArrayList<MobileClient>();
		boolean casetype = false;
		if (StringUtils.isNotEmpty(yhbh)) {
			for (String imei : cache.keySet()) {
				MobileClient mc = this.get(imei);
				// With type "true", both sides are upper-cased before comparing, so abc matches
				// ABC; otherwise the match is exact.
				if("true".equals(type)){
					casetype = mc.getYhbh() != null && yhbh.toUpperCase().equals(mc.getYhbh().toUpperCase());
				}else{
					casetype = yhbh.equals(mc.getYhbh());
				}
				if(casetype){
					list.add(mc);
				}
			}
		}
		return list;
	}
	
}
