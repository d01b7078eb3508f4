/*
 * Holds an in-memory map of whitelisted mobile clients, keyed by each client's getKhdbh value and
 * filled from MobileClientService when the single shared instance is built. reload() rebuilds the
 * whole map and reload(imei) refreshes or drops one entry. get looks up by key, while getBySim and
 * getByYhbh scan every entry for a matching SIM number or user number.
 */
package com.fenrito.platform.mobile.server;

import com.fenrito.platform.mobile.server.system.bean.MobileClient;
import com.fenrito.platform.mobile.server.system.service.MobileClientService;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>描述 ：移动终端信息缓存类。</p>
 */
public class MobileClientCache {
	/**
	 * Created eagerly, so the whole client list is loaded the first time the class is used.
	 */
	private static final MobileClientCache INSTANCE = new MobileClientCache(); 
	
	private MobileClientService service = new MobileClientService();
	
	private final Map<String, MobileClient> cache = new HashMap<String, MobileClient>();
	
	private MobileClientCache() {
		// Field initializers run before this body, so service is already set when reload runs.
		reload();
	}
	
	public void reload() {
		List<MobileClient> clients = service.listAllClients();
		// The list is fetched before clearing, so if listAllClients throws, the old entries stay
		// in place.
		cache.clear();
		if (!BeanUtils.emptyCollection(clients)) {
			for (MobileClient mc: clients) {
				if (mc != null) {
					// When two clients share a key, the later one in the list replaces the earlier
					// one.
					cache.put(mc.getKhdbh(), mc);
				}
			}
		}
	}
	
	public void reload(String imei) {
		MobileClient mc = new MobileClient();
		mc.setKhdbh(imei);
		MobileClient mc2 = (MobileClient)service.selected(mc);
		if (mc2 == null) {
			// A client that no longer exists in the service is dropped from the map.
			cache.remove(imei);
		} else {
			cache.put(imei, mc2);
		}
	}
	
	public static MobileClientCache getInstance() {
		return INSTANCE;
	}
	
	public MobileClient get(String imei) {
		return cache.get(imei);
	}
	
	public MobileClient getBySim(String sim) {
		MobileClient mc = null;
		for (String imei: cache.keySet()) {
			// An empty SIM never matches. With duplicate SIM numbers, the match returned depends
			// on HashMap iteration order.
			if (StringUtils.isNotEmpty(sim) && sim.equals(get(imei).getSjh())) {
				mc = get(imei);
				break;
			}
		}
		return mc;
	}
	
	/**
	 * yhbh 用户编号；type：大小写匹配开关
	 * */
	public List<MobileClient> getByYhbh(String yhbh, String type) {
		List<MobileClient> list = new ArrayList<MobileClient>();
		boolean casetype=false;
		if (StringUtils.isNotEmpty(yhbh)) {
			for (String imei: cache.keySet()) {
				MobileClient mc=get(imei);
				// Only the exact string "true" enables case-insensitive matching, so "AB12" then
				// matches "ab12". Entries with a null user number never match.
				if("true".equals(type)){
					casetype=mc.getYhbh() != null && yhbh.toUpperCase().equals(mc.getYhbh().toUpperCase());
				}else{
					casetype=yhbh.equals(mc.getYhbh());
				}
				if (casetype) {
					list.add(mc);
				}
			}
		}
		return list;
	}
}
