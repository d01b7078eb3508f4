/*
 * Spring MVC controller under /platform/rms/menucontroller that passes menu queries and writes to
 * IMenuService. Every write endpoint first checks the request map with validToken and returns
 * getFailMap() on failure without touching data. After a write it reloads MenuCache so cached
 * menus reflect the change; addMenu reloads only when a row was inserted, the other writes
 * regardless of their count. addMenuAccess stamps the current user onto a menu visit, decodes and
 * trims the page address, writes an action log entry and then saves the visit.
 */
package com.fenrito.platform.rms.menu.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.actionlog.ActionLog;
import com.fenrito.component.log.actionlog.model.AccessMenuLogVO;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.menu.exception.MenuException;
import com.fenrito.platform.rms.menu.menuCache.MenuCache;
import com.fenrito.platform.rms.menu.service.IMenuService;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import java.util.Base64;

/**
 * 菜单管理controller
 */
@Controller
@RequestMapping(value = "/platform/rms/menucontroller")
public class MenuController extends BaseController {

    /**
     * Runs every menu query and write; the controller itself only adds token checks, keys and user
     * data.
     */
    @Autowired
    private IMenuService menuService;
    /**
     * Rebuilt with reload() after writes so readers of the cache see the changed menus.
     */
    @Autowired
    private MenuCache menuCache;

    /**
     * 菜单管理界面
     * @return 菜单管理界面路径
     * @throws MenuException
     */
    @RequestMapping(value = "/menumanagement")
    public String menuManagement() throws MenuException {
        // Issues a token before the page renders; the write endpoints below check requests with
        // validToken. The returned token is not used here.
        setToken();
        return "/platform/rms/menu/menumanagement";
    }

    /**
     * 加载菜单树
     * @param menuMap(创建人名称)
     * @return 菜单list
     * @throws MenuException
     */
    @RequestMapping(value = "/findmenu")
    @ResponseBody
    public List<Map<String, Object>> findMenu(@RequestBody Map<String, Object> menuMap) throws MenuException {
        return menuService.findMenu(menuMap);
    }

    /**
     * 菜单信息单条加载
     * @param xh 菜单序号
     * @return 菜单表单
     * @throws MenuException
     */
    @RequestMapping(value = "/getmenubyxh")
    @ResponseBody
    public Map<String, Object> getMenuByXH(String xh) throws MenuException {
        // xh comes from a request parameter, not from a JSON body.
        return menuService.getMenuByXH(xh);
    }

    /**
     * 新增菜单
     * @param menuMap (菜单MAP)
     * @return result (保存后菜单form表单MAP，以及结果返回消息)
     * @throws MenuException
     */
    @RequestMapping(value = "/addmenu")
    @ResponseBody
    public Map<String, Object> addMenu(@RequestBody Map<String, Object> menuMap) throws MenuException {
        // The token is checked first, so a failed check returns getFailMap() with nothing written.
        if (!validToken(menuMap)) {
            return getFailMap();
        }
        // The key is generated here so the same CDXH can be used to read the new row back and to
        // link its buttons.
        String cdxh = Toolkit.getID();
        menuMap.put("CDXH", cdxh);
        // Records the current user's id as the creator.
        menuMap.put("CURRENTYHID", getCurrUser().getYhid());
        int count = menuService.addMenu(menuMap);
        Map<String, Object> result = new HashMap<String, Object>();
        // count is the service's insert result; only a positive value reloads the row, saves
        // button links and refreshes the cache.
        if (count > 0) {
            // The result map is replaced by the stored row, so the form gets the values as saved.
            result = menuService.getMenuByXH(cdxh);
            // Button links are saved only after the menu exists, with menuMap now carrying the new
            // CDXH.
            result.put("checkedBtns", menuService.addMenuButtonRels(menuMap));
            result.put("resp_msg", "操作成功");
            menuCache.reload();
        } else {
            result.put("resp_msg", "操作失败");
        }
        // A fresh token is returned on both outcomes so the client can send its next write.
        result.put("token", setToken());
        return result;
    }

    /**
     * 更新菜单
     * @param menuMap(更新菜单map)
     * @return result(操作结果标志)
     * @throws MenuException
     */
    @RequestMapping(value = "/updatemenu")
    @ResponseBody
    public Map<String, Object> updateMenu(@RequestBody Map<String, Object> menuMap) throws MenuException {
        if (!validToken(menuMap)) {
            return getFailMap();
        }
        // getResultMap turns the update count into the result flag; button links are updated and
        // the cache reloaded whatever that count is.
        Map<String, Object> result = getResultMap(menuService.updateMenu(menuMap));
        result.put("checkedBtns", menuService.updateMenuButtonRels(menuMap));
        menuCache.reload();
        return result;
    }

    /**
     * 更新菜单(级联编码变更)
     * @param menuMap(更新菜单map)
     * @return result(操作结果标志)
     * @throws MenuException
     */
    @RequestMapping(value = "/updatemenucascade")
    @ResponseBody
    public Map<String, Object> updateMenuCascade(@RequestBody Map<String, Object> menuMap) throws MenuException {
        if (!validToken(menuMap)) {
            return getFailMap();
        }
        // Same steps as updateMenu, but the menu change goes through the service's cascade update.
        Map<String, Object> result = getResultMap(menuService.updateMenuCascade(menuMap));
        result.put("checkedBtns", menuService.updateMenuButtonRels(menuMap));
        menuCache.reload();
        return result;
    }

    /**
     * 单条菜单删除
     * @param menuMap(删除菜单序号)
     * @return result(操作结果标志)
     * @throws MenuException
     */
    @RequestMapping(value = "/deletemenu")
    @ResponseBody
    public Map<String, Object> deleteMenu(@RequestBody Map<String, Object> menuMap) throws MenuException {
        if (!validToken(menuMap)) {
            return getFailMap();
        }
        // The cache is reloaded even when the delete count is zero.
        Map<String, Object> result = getResultMap(menuService.deleteMenu(menuMap));
        menuCache.reload();
        return result;
    }

    /**
     * 菜单批量删除
     * @param menuMap(删除菜单序号，英文逗号间隔)
     * @return result(操作结果标志)
     * @throws MenuException
     */
    @RequestMapping(value = "/delmenubatch")
    @ResponseBody
    public Map<String, Object> delMenuBatch(@RequestBody Map<String, Object> menuMap) throws MenuException {
        if (!validToken(menuMap)) {
            return getFailMap();
        }
        Map<String, Object> result = getResultMap(menuService.delMenuBatch(menuMap));
        menuCache.reload();
        return result;
    }

    /**
     * 加载菜单关联的按钮
     * @param map (菜单序号)
     * @return findMenuButtonRel (关联按钮)
     * @throws MenuException
     */
    @RequestMapping(value = "/findmenubuttonrel")
    @ResponseBody
    public List<Map<String, Object>> findMenuButtonRel(@RequestBody Map<String, Object> map) throws MenuException {
        return menuService.findMenuButtonRel(map);
    }

    /**
     * 保存菜单访问记录
     * @param map (菜单信息MAP)
     * @return  menuService.addMenuAccess(map) (操作结果标志)
     * @throws MenuException
     * @throws IOException
     */
    @RequestMapping(value = "/addmenuaccess")
    @ResponseBody
    public int addMenuAccess(@RequestBody Map<String, Object> map) throws MenuException, IOException {
        // User and department fields come from getCurrUser(), so these values in the request body
        // are overwritten.
        UserVO userVO = getCurrUser();
        // 访问记录主键
        map.put("XH", Toolkit.getID());
        // 设置用户相关信息
        map.put("YHBH", userVO.getYhid());
        map.put("YHMC", userVO.getYhmc());
        map.put("BMBH", userVO.getBmbh());
        map.put("BMMC", userVO.getBmmc());
        // 页面地址经Base64编码传入，解码后截断
        String ym = map.get("YM").toString();
        // The MIME decoder accepts Base64 broken by line breaks; the bytes become a string in the
        // platform's default charset.
        ym = new String(Base64.getMimeDecoder().decode(ym));
        // Decoded addresses are cut to 50 characters: an 80-character path keeps only its first
        // 50.
        if (StringUtils.isNotEmpty(ym) && ym.length() > 50) {
            ym = ym.substring(0, 50);
        }
        map.put("YM", ym);
        // 菜单编号过长时截断
        String cdbh = map.get("CDBH").toString();
        // CDBH gets the same 50-character cut and is written back only when it was cut.
        if (StringUtils.isNotEmpty(cdbh) && cdbh.length() > 50) {
            cdbh = cdbh.substring(0, 50);
            map.put("CDBH", cdbh);
        }

        //访问菜单日志
        AccessMenuLogVO accessMenuLog = new AccessMenuLogVO();
        // The log's menu key comes from the possibly cut CDBH, and the action log is written
        // before the visit row is saved.
        accessMenuLog.setCdxh(MapUtils.getString(map, "CDBH"));
        accessMenuLog.setCdmc(MapUtils.getString(map, "CDMC"));
        accessMenuLog.setXdlj(MapUtils.getString(map, "XDLJ"));
        ActionLog.accessMenu(accessMenuLog);

        //保存访问菜单
        return menuService.addMenuAccess(map);
    }

    /**
     * 加载用户常用菜单
     * @return map (用户常用菜单)
     * @throws MenuException
     */
    @RequestMapping(value = "/findcommonmenu")
    @ResponseBody
    public PageInfo<Map<String, Object>> findCommonMenu(@RequestBody Map<String, Object> param) throws MenuException {
        // YHBH is overwritten with the current user, so the query always runs for the caller.
        param.put("YHBH", getCurrUser().getYhid());
        // pageNum and pageSize are cast straight to Integer, so they must arrive as JSON whole
        // numbers.
        return menuService.findCommonMenu(param, (Integer) param.get("pageNum"), (Integer) param.get("pageSize"));
    }
}
