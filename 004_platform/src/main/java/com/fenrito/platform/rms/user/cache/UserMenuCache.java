/*
 * Builds a menu list and a button list for each user and stores them as JSON in two hashes keyed
 * by the user's id. loadData queries the menu, button and relation tables once and then puts one
 * queue entry per user. Each entry carries that user and references to the same shared lists.
 * handle is the queue callback for an entry: it combines role, department-role, position and
 * common grants into the user's menus with their ancestors and into the user's buttons, and then
 * writes both hashes. reload therefore returns once the entries are queued, before any user's
 * lists are written, and the single-entry template methods do nothing.
 */
package com.fenrito.platform.rms.user.cache;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.queue.service.IQueue;
import com.fenrito.platform.common.queue.service.IQueueProcess;
import com.fenrito.platform.common.queue.vo.QueueDataVO;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.rms.menu.service.IMenuService;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.rms.user.utils.UserUtil;
import com.fenrito.platform.soa.rpc.ICache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用户菜单按钮缓存
 */
@Component("UserMenuCache")
public class UserMenuCache extends CacheTemplate<Map<String, Object>> implements IQueueProcess<Map<String, Object>> {
    /**
     * Both hashes use userVO.getId() as the field and a JSON array of row maps as the value.
     */
    private static final String CACHE_USER_MENU = "CACHE_USER_MENU";
    private static final String CACHE_USER_BUTTON = "CACHE_USER_BUTTON";

    @Autowired
    private ICache cache;
    @Autowired
    private IUserService userService;
    @Autowired
    private IMenuService menuService;
    @Autowired
    private IQueue<Map<String, Object>> queue;

    long start = 0;
    long end = 0;

    /**
     * 判断缓存是否存在，不存在，需要缓存
     */
    public boolean init() {
        boolean result = true;
        // Only the menu hash is checked, so the button hash is not rebuilt here when the menu hash
        // already exists.
        if (cache.isNotExists(CACHE_USER_MENU)) {
            // false means loadData caught an exception while querying or enqueuing.
            result = loadData();
        }
        return result;
    }

    /**
     * 重新加载缓存，
     * 即删除已有缓存，然后加载
     */
    @Override
    public boolean reload() {
        // The old entries are removed first; new ones appear one user at a time as handle runs.
        cache.deleteCache(CACHE_USER_MENU);
        cache.deleteCache(CACHE_USER_BUTTON);
        return this.loadData();
    }

    private boolean loadData() {
        try {
            start = System.currentTimeMillis();

            //查询菜单信息
            Map<String, Object> paramTemp = new HashMap<String, Object>();
            paramTemp.put("SFYX", 1);
            List<Map<String, Object>> allMenu = menuService.findMenu(paramTemp);
            // The filter map is cleared so that the relation queries run without the SFYX filter.
            paramTemp.clear();
            List<Map<String, Object>> menuDeptRoleRel = menuService.findMenuDeptRoleRel(paramTemp);
            List<Map<String, Object>> userRoleMenu = userService.findUserRoleMenu(paramTemp);
            List<Map<String, Object>> roleDeptRoleMenu = userService.findRoleDeptRoleMenu(paramTemp);
            // The second menu query adds SFSQCD "0" to SFYX 1, and its rows become the common
            // menus that every user receives.
            paramTemp.put("SFSQCD", "0");
            paramTemp.put("SFYX", 1);
            List<Map<String, Object>> commonMenu = menuService.findMenu(paramTemp);

            //查询按钮信息
            paramTemp.clear();
            List<Map<String, Object>> allBtn = userService.findBtn(paramTemp);
            List<Map<String, Object>> roleBtn = userService.findRoleBtn(paramTemp);
            List<Map<String, Object>> deptRoleBtn = userService.findDeptRoleBtn(paramTemp);
            List<Map<String, Object>> roleDeptRoleBtn = userService.findRoleDeptRoleBtn(paramTemp);

            List<Map<String, Object>> users = userService.getAllUser();
            UserUtil util = new UserUtil();
            for (Map<String, Object> user : users) {
                UserVO userVO = util.map2UserVO(user);

                QueueDataVO<Map<String, Object>> queueVO = new QueueDataVO<Map<String, Object>>();
                // This matches the @Component name of this class, whose handle consumes the entry.
                queueVO.setHandleBean("UserMenuCache");
                Map<String, Object> queueData = new HashMap<String, Object>();
                queueData.put("user", userVO);

                // The same list objects go into every user's entry; they are not copied per user.
                queueData.put("allMenu", allMenu);
                queueData.put("menuDeptRoleRel", menuDeptRoleRel);
                queueData.put("userRoleMenu", userRoleMenu);
                queueData.put("roleDeptRoleMenu", roleDeptRoleMenu);
                queueData.put("commonMenu", commonMenu);

                queueData.put("allBtn", allBtn);
                queueData.put("roleBtn", roleBtn);
                queueData.put("deptRoleBtn", deptRoleBtn);
                queueData.put("roleDeptRoleBtn", roleDeptRoleBtn);
                queueVO.setData(queueData);

                // One entry is queued per user, and true is returned once all are queued, not once
                // the caches are written.
                queue.put(queueVO);
            }
            return true;
        } catch (Exception ex) {
            LoggerUtil.error(this.getClass(), "缓存用户菜单失败。", ex);
        }
        return false;
    }

    public String getKey() {
        return CACHE_USER_MENU;
    }

    /**
     * The empty bodies mean per-message saves and deletes leave both hashes unchanged; they change
     * only through loadData and handle.
     */
    @Override
    public void saveCache(Map<String, Object> message) {
    }

    @Override
    public void deleteCache(Map<String, Object> message) {
    }


    /**
     * null is returned for any field, so the cached lists are not read back through this class.
     */
    @Override
    public Map<String, Object> getCache(String field) {
        return null;
    }

    public List<Map<String, Object>> getAll() {
        return null;
    }


    /**
     * 获取登陆用户菜单信息
     */
    private List<Map<String, Object>> getUserMenuList(UserVO userVO, List<Map<String, Object>> userRoleMenu, List<Map<String, Object>> menuDeptRoleRel
            , List<Map<String, Object>> commonMenu, List<Map<String, Object>> roleDeptRoleMenu, List<Map<String, Object>> allMenu) {
        // Menu ids from four sources are first gathered into a set. userMenuList then collects the
        // matching menus plus their ancestors, with repeats, and is deduplicated by XH and sorted
        // by PXH at the end.
        List<Map<String, Object>> userMenuList = new ArrayList<Map<String, Object>>();
        HashSet<String> userMenuSet = new HashSet<String>();

        // 1、角色菜单
        if (CollectionUtils.isNotEmpty(userRoleMenu)) {
            for (Map<String, Object> map : userRoleMenu) {
                // userRoleMenu rows give their id in CDXH, while the department-role and position
                // rows use CDBH; all of them are later compared with the menu's XH.
                if (userVO.getYhid().equals(MapUtils.getString(map, "YHID"))) {
                    userMenuSet.add(MapUtils.getString(map, "CDXH"));
                }
            }
        }

        // 2、部门角色菜单
        String deptRoleStr = userVO.getSfld();
        if (StringUtils.hasText(deptRoleStr)) {
            // SFLD holds several department-role codes joined by "#", so for example "A#B" is
            // checked as "A" and then as "B".
            List<String> deptRoleList = CollectionUtils.arrayToList(deptRoleStr.split("#"));
            if (CollectionUtils.isNotEmpty(menuDeptRoleRel) && CollectionUtils.isNotEmpty(deptRoleList)) {
                for (String deptRole : deptRoleList) {
                    for (Map<String, Object> map : menuDeptRoleRel) {
                        // 2.1部门角色为分管领导和公司领导
                        if ("ORG_LEADER".equals(deptRole) || "ORG_LEADERS".equals(deptRole)) {
                            if ("ORG".equals(MapUtils.getString(map, "BMBH"))
                                    && deptRole.equals(MapUtils.getString(map, "BMJSDM"))) {
                                userMenuSet.add(MapUtils.getString(map, "CDBH"));
                            }
                        } else {
                            // 2.2其他部门角色
                            if (userVO.getBmbh().equals(MapUtils.getString(map, "BMBH")) && deptRole.equals(MapUtils.getString(map, "BMJSDM"))) {
                                userMenuSet.add(MapUtils.getString(map, "CDBH"));
                            }
                        }
                    }
                }
            }
        }

        // 3、人员岗位菜单
        if (CollectionUtils.isNotEmpty(roleDeptRoleMenu)) {
            for (Map<String, Object> map : roleDeptRoleMenu) {
                if (userVO.getYhid().equals(MapUtils.getString(map, "YHID"))) {
                    userMenuSet.add(MapUtils.getString(map, "CDBH"));
                }
            }
        }

        // 4、公共菜单
        if (CollectionUtils.isNotEmpty(commonMenu)) {
            for (Map<String, Object> menu : commonMenu) {
                // Common menus are added for every user without any YHID check.
                userMenuSet.add(MapUtils.getString(menu, "XH"));
            }
        }

        // 5、获取菜单列表结构
        if (CollectionUtils.isNotEmpty(allMenu) && CollectionUtils.isNotEmpty(userMenuSet)) {
            // Every granted id is compared with every menu, and the set's iteration order is
            // arbitrary, so order only becomes meaningful after the sort below.
            for (String cdxh : userMenuSet) {
                for (Map<String, Object> menu : allMenu) {
                    if (cdxh.equals(MapUtils.getString(menu, "XH"))) {
                        userMenuList.add(menu);
                        // Each match appends its ancestor chain, so menus that share parents are
                        // appended several times; the pass below removes the repeats.
                        getMenuStructure(menu, userMenuList, allMenu);
                    }
                }
            }
        }

        //去重
        LinkedList<Map<String, Object>> resultMenuList = new LinkedList<Map<String, Object>>();
        // The first occurrence of each XH is kept and later ones are skipped, with a linear scan
        // of the result for every entry.
        for (int i = 0; i < userMenuList.size(); i++) {
            Map<String, Object> menu = userMenuList.get(i);
            boolean flag = true;
            if (CollectionUtils.isNotEmpty(resultMenuList)) {
                for (int j = 0; j < resultMenuList.size(); j++) {
                    if (menu.get("XH").toString().equals(resultMenuList.get(j).get("XH"))) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    resultMenuList.add(menu);
                }
            } else {
                resultMenuList.add(menu);
            }
        }

        //排序
        for (int i = 0; i < resultMenuList.size() - 1; i++) {
            for (int j = 0; j < resultMenuList.size() - i - 1; j++) {
                Map<String, Object> map1 = resultMenuList.get(j);
                Map<String, Object> map2 = resultMenuList.get(j + 1);
                int pxh1;
                // BigDecimal values are truncated by intValue, so 2.7 becomes 2; any other type
                // goes through MapUtils.getInt.
                if (map1.get("PXH") instanceof java.math.BigDecimal) {
                    pxh1 = ((BigDecimal) map1.get("PXH")).intValue();
                } else {
                    pxh1 = MapUtils.getInt(map1, "PXH");
                }
                int pxh2;
                if (map2.get("PXH") instanceof java.math.BigDecimal) {
                    pxh2 = ((BigDecimal) map2.get("PXH")).intValue();
                } else {
                    pxh2 = MapUtils.getInt(map2, "PXH");
                }
                if (pxh1 > pxh2) {
                    // These four calls swap neighbours in place. Tracing [a, b]: remove(0) gives
                    // [b], add(0, b) gives [b, b], remove(1) gives [b], and add(1, a) gives [b,
                    // a].
                    resultMenuList.remove(j);
                    resultMenuList.add(j, map2);
                    resultMenuList.remove(j + 1);
                    resultMenuList.add(j + 1, map1);
                }
            }
        }
        userMenuList = resultMenuList;
        return userMenuList;
    }

    /**
     * 获取每个菜单的完整路径，含父节点、根节点
     */
    private void getMenuStructure(Map<String, Object> menu, List<Map<String, Object>> userMenuList, List<Map<String, Object>> allMenu) {
        // The loop follows FCDXH to the row whose XH matches, appends that parent and repeats from
        // it. It stops at a menu whose FCDXH is "ROOT" or when no parent is found. For the chain
        // C→B→A→ROOT, starting from C it appends B and A, and the step after the loop appends A
        // once more.
        boolean isExist = true;
        while (isExist && !CollectionUtils.isEmpty(menu) && !"ROOT".equals(menu.get("FCDXH"))) {
            isExist = false;
            for (Map<String, Object> menuTemp : allMenu) {
                if (MapUtils.getString(menu, "FCDXH").equals(MapUtils.getString(menuTemp, "XH"))) {
                    userMenuList.add(menuTemp);
                    menu = menuTemp;
                    isExist = true;
                }
            }
        }
        // A menu that reached ROOT is appended again, including a starting menu that was itself a
        // root; the deduplication pass removes these repeats.
        if (!CollectionUtils.isEmpty(menu) && "ROOT".equals(menu.get("FCDXH"))) {
            userMenuList.add(menu);
        }
    }

    /**
     * 获取用户按钮列表
     */
    private List<Map<String, Object>> getUserBtnList(UserVO userVO, List<Map<String, Object>> allBtn, List<Map<String, Object>> roleBtn
            , List<Map<String, Object>> deptRoleBtn, List<Map<String, Object>> roleDeptRoleBtn) {
        // Grants are held as "CDXH-ANXH" keys, so the same button granted through two sources is
        // matched against allBtn only once.
        List<Map<String, Object>> userBtnList = new ArrayList<Map<String, Object>>();
        HashSet<String> userBtnSet = new HashSet<String>();

        // 1、角色按钮
        if (CollectionUtils.isNotEmpty(roleBtn)) {
            for (Map<String, Object> map : roleBtn) {
                if (userVO.getYhid().equals(MapUtils.getString(map, "YHID"))) {
                    userBtnSet.add(strJoint(MapUtils.getString(map, "CDXH"), MapUtils.getString(map, "ANXH")));
                }
            }
        }

        // 2、部门角色按钮
        String deptRoleStr = userVO.getSfld();
        if (StringUtils.hasText(deptRoleStr)) {
            List<String> deptRoleList = CollectionUtils.arrayToList(deptRoleStr.split("#"));
            if (CollectionUtils.isNotEmpty(deptRoleBtn) && CollectionUtils.isNotEmpty(deptRoleList)) {
                for (String deptRole : deptRoleList) {
                    for (Map<String, Object> map : deptRoleBtn) {
                        // 2.1部门角色为分管领导和公司领导
                        if ("ORG_LEADER".equals(deptRole) || "ORG_LEADERS".equals(deptRole)) {
                            if ("ORG".equals(MapUtils.getString(map, "BMBH"))
                                    && deptRole.equals(MapUtils.getString(map, "BMJSDM"))) {
                                userBtnSet.add(strJoint(MapUtils.getString(map, "CDXH"), MapUtils.getString(map, "ANXH")));
                            }
                        } else {
                            // 2.2其他部门角色
                            if (userVO.getBmbh().equals(MapUtils.getString(map, "BMBH")) && deptRole.equals(MapUtils.getString(map, "BMJSDM"))) {
                                userBtnSet.add(strJoint(MapUtils.getString(map, "CDXH"), MapUtils.getString(map, "ANXH")));
                            }
                        }
                    }
                }
            }
        }

        // 3、人员岗位按钮
        if (CollectionUtils.isNotEmpty(roleDeptRoleBtn)) {
            for (Map<String, Object> map : roleDeptRoleBtn) {
                if (userVO.getYhid().equals(MapUtils.getString(map, "YHID"))) {
                    userBtnSet.add(strJoint(MapUtils.getString(map, "CDXH"), MapUtils.getString(map, "ANXH")));
                }
            }
        }

        // 4、获取按钮列表结构
        if (CollectionUtils.isNotEmpty(allBtn) && CollectionUtils.isNotEmpty(userBtnSet)) {
            for (String userBtn : userBtnSet) {
                // The joined key is split back on "-", so "12-3" gives CDXH "12" and ANXH "3".
                String cdxh = userBtn.split("-")[0];
                String anxh = userBtn.split("-")[1];
                for (Map<String, Object> btn : allBtn) {
                    if (cdxh.equals(MapUtils.getString(btn, "CDXH")) && anxh.equals(MapUtils.getString(btn, "ANXH"))) {
                        userBtnList.add(btn);
                    }
                }
            }
        }
        return userBtnList;
    }

    /**
     * 字段拼接
     */
    private String strJoint(String fild1, String fild2) {
        // StringBuffer appends a null argument as the text "null", so (null, "3") gives "null-3".
        StringBuffer fild = new StringBuffer();
        fild.append(fild1).append("-").append(fild2);
        return fild.toString();
    }

    @Override
    public void handle(Map<String, Object> queueData) {

        // The keys and casts must match the map that loadData built for this entry.
        UserVO userVO = (UserVO) queueData.get("user");

        //读取数据
        List<Map<String, Object>> allMenu = (List<Map<String, Object>>) queueData.get("allMenu");
        List<Map<String, Object>> menuDeptRoleRel = (List<Map<String, Object>>) queueData.get("menuDeptRoleRel");
        List<Map<String, Object>> userRoleMenu = (List<Map<String, Object>>) queueData.get("userRoleMenu");
        List<Map<String, Object>> roleDeptRoleMenu = (List<Map<String, Object>>) queueData.get("roleDeptRoleMenu");
        List<Map<String, Object>> commonMenu = (List<Map<String, Object>>) queueData.get("commonMenu");
        List<Map<String, Object>> allBtn = (List<Map<String, Object>>) queueData.get("allBtn");
        List<Map<String, Object>> roleBtn = (List<Map<String, Object>>) queueData.get("roleBtn");
        List<Map<String, Object>> deptRoleBtn = (List<Map<String, Object>>) queueData.get("deptRoleBtn");
        List<Map<String, Object>> roleDeptRoleBtn = (List<Map<String, Object>>) queueData.get("roleDeptRoleBtn");

        //设置用户按钮
        List<Map<String, Object>> userButtonList = getUserBtnList(userVO, allBtn, roleBtn, deptRoleBtn, roleDeptRoleBtn);
        // Buttons are computed and stored before menus, each under the user's id as a JSON array.
        cache.saveCache(CACHE_USER_BUTTON, userVO.getId(), JsonHelper.parseObject(userButtonList));

        //设置用户菜单
        List<Map<String, Object>> userMenuList = this.getUserMenuList(userVO, userRoleMenu, menuDeptRoleRel, commonMenu, roleDeptRoleMenu, allMenu);
        cache.saveCache(CACHE_USER_MENU, userVO.getId(), JsonHelper.parseObject(userMenuList));

        end = System.currentTimeMillis();
    }
}
