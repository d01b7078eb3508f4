/*
 * Keeps three cache hashes built from the rows returned by the user service: CACHE_USER maps YHID
 * to the row as JSON, CACHE_USER_LOGIN maps "XTZH#SFYX" to YHMM, and CACHE_USER_ACCOUNT_REL maps
 * XTZH to YHID. init fills them only when CACHE_USER is absent and then registers this bean with
 * the notice service. reload queries all users, rebuilds the three hashes and then calls
 * reloadUsers on a class found by name. saveCache and deleteCache update one user's entries in all
 * three hashes at once, and getCache and getAll read CACHE_USER back as maps.
 */
package com.fenrito.platform.rms.user.cache;

import cn.hutool.json.JSONUtil;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.soa.rpc.ICache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用户缓存
 * key：YHID
 */
@Component("UserCache")
public class UserCache extends CacheTemplate<Map<String, Object>> {
    private static final String CACHE_NAME = "CACHE_USER";
    private static final String CACHE_NAME_LOGIN = "CACHE_USER_LOGIN";
    private static final String CACHE_USER_ACCOUNT_REL = "CACHE_USER_ACCOUNT_REL";//用户账号和id的关系缓存

    @Autowired
    private ICache cache;
    @Autowired
    private IUserService userService;

    @Resource(name = "UserNoticeServiceImpl")
    private INoticeService<Map<String, Object>> noticeService;

    /**
     *  判断缓存是否存在，不存在，需要缓存
     * */
    public boolean init() {
        // Only CACHE_USER is checked, so if it exists the login and relation hashes are not
        // rebuilt here even when they are absent.
        if(cache.isNotExists(CACHE_NAME)){
            loadData();
        }
        // The listener is registered on every call, after the optional load and whether or not the
        // load succeeded.
        noticeService.addListener(this);
        return true;
    }

    /**
     * 重新加载缓存，
     * 即删除已有缓存，然后加载
     * */
    @Override
    public boolean reload() {
        // The users are queried first; the three caches are only deleted and rebuilt once they
        // are loaded. If loading fails, the error is logged, the caches are kept and this method
        // returns false.
        List<Map<String, Object>> lstUsers;
        try {
            // Page 1 with a page size of Integer.MAX_VALUE makes the single page hold every user.
            lstUsers = userService.getAllUser(1 , Integer.MAX_VALUE ,null).getList();
        } catch (Exception ex) {
            LoggerUtil.error(this.getClass() , "缓存用户列表失败。" ,ex );
            return false;
        }
        cache.deleteCache(CACHE_NAME);
        cache.deleteCache(CACHE_NAME_LOGIN);
        cache.deleteCache(CACHE_USER_ACCOUNT_REL);
        saveData(lstUsers);
        //添加v3用户缓存
        try {
            // The 001 cache class is looked up by name, so its absence is caught and logged and reload
            // still returns true.
            Class<?> cacheUtilsClazz = Class.forName("com.fenrito.platform.util.resources.CacheUtils");
            if(null != cacheUtilsClazz){
                // A null parameter-type array selects the no-argument reloadUsers, and invoke with
                // a null target calls it as a static method.
                Method method = cacheUtilsClazz.getMethod("reloadUsers", null);
                if(null != method) {
                    method.invoke(null, null);
                }
            }
        } catch(Exception e) {
            LoggerUtil.error(this.getClass(), "属性v3用户缓存失败："+e.getMessage(), e);
        }

        return true;
    }

    private void loadData() {
        // Errors are logged and swallowed, so init still returns true and the three hashes stay
        // unwritten.
        try{
            saveData(userService.getAllUser(1 , Integer.MAX_VALUE ,null).getList());
        }catch (Exception ex){
            LoggerUtil.error(this.getClass() , "缓存用户列表失败。" ,ex );
        }
    }

    /**
     * Rows that share a key overwrite each other, so the last row wins; for example, two users
     * with XTZH "abc" leave the relation entry pointing at the later YHID. With SFYX "1", XTZH
     * "abc" gives the login key "abc#1".
     */
    private void saveData(List<Map<String, Object>> lstUsers) {
            //用户缓存，以YHID为key
            Map<String, String> userCache = new HashMap<String, String>();
            //登录缓存
            Map<String, String> userLoginCache = new HashMap<String, String>();
            //用户账号id缓存
            Map<String, String> userAccountRelCache = new HashMap<String, String>();

            for(Map<String, Object> userInfo : lstUsers) {
                String yhid = MapUtils.getString(userInfo, "YHID");
                userCache.put(yhid, JsonHelper.parseObject(userInfo));

                //用户登录缓存和用户账号id关系缓存
                String xtzh = MapUtils.getString(userInfo, "XTZH");
                String yhmm = MapUtils.getString(userInfo, "YHMM");
                String sfyx = MapUtils.getString(userInfo, "SFYX");
                String key = xtzh + "#" + sfyx;
                userLoginCache.put(key, yhmm);
                userAccountRelCache.put(xtzh, yhid);
            }

            // The three caches are written only after the loop.
            cache.saveCache(CACHE_NAME, userCache);
            cache.saveCache(CACHE_NAME_LOGIN, userLoginCache);
            cache.saveCache(CACHE_USER_ACCOUNT_REL, userAccountRelCache);
    }

    public String getKey() {
        return CACHE_NAME;
    }

    @Override
    public void saveCache(Map<String, Object> message) {
        String yhid = MapUtils.getString(message, "YHID");
        //用户缓存，以YHID为key
        Map<String, String> data = new HashMap<String, String>();
        // The row is stored as a JSON string, and getCache decodes it back into a map.
        data.put(yhid, JsonHelper.parseObject(message));


        //用户登录缓存
        Map<String, String> userLoginCache = new HashMap<String, String>();

        //用户账号id信息缓存
        Map<String, String> userAccountRelCache = new HashMap<String, String>();


        String xtzh = MapUtils.getString(message, "XTZH");
        String yhmm = MapUtils.getString(message, "YHMM");
        String sfyx = MapUtils.getString(message, "SFYX");
        String key = xtzh + "#" + sfyx;
        // The login key is built the same way as in saveData, so that deleteCache can rebuild it.
        userLoginCache.put(key, yhmm);

        userAccountRelCache.put(xtzh, yhid);

        cache.saveCache(CACHE_NAME, data);
        cache.saveCache(CACHE_NAME_LOGIN, userLoginCache);
        cache.saveCache(CACHE_USER_ACCOUNT_REL, userAccountRelCache);
    }

    @Override
    public void deleteCache(Map<String, Object> message) {

        //删除用户缓存、登录缓存和账号id关系缓存
        String yhid = MapUtils.getString(message, "YHID");
        // XTZH and SFYX are read from the stored row rather than from the message, so the keys
        // match what was saved even when the message carries only YHID. This read must come before
        // the CACHE_USER entry is deleted.
        Map<String, Object> userInfo = getCache(yhid);
        String xtzh = MapUtils.getString(userInfo, "XTZH");
        String sfyx = MapUtils.getString(userInfo, "SFYX");
        String key = xtzh + "#" + sfyx;
        cache.deleteCache(CACHE_NAME_LOGIN, key);
        cache.deleteCache(CACHE_NAME, yhid);
        cache.deleteCache(CACHE_USER_ACCOUNT_REL, xtzh);
    }

    @Override
    public Map<String, Object> getCache(String userId) {
        String data = (String)cache.getCache(CACHE_NAME, userId);
        return JsonHelper.jsonString2Map(data);
    }

    public List<Map<String, Object>> getAll() {
        List<String> userList = cache.getAll(CACHE_NAME);
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        // Each stored JSON string is parsed with hutool; the resulting JSONObject is a Map<String,
        // Object>, so it is added as it is, in the order that cache.getAll returns the values.
        for(String user : userList) {
            users.add(JSONUtil.parseObj(user));
        }
        return users;
    }
}
