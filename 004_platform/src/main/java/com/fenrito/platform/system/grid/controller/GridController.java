/*
 * Spring MVC endpoints for per-user grid (list) layout settings. findGrid and updateGrid take a
 * JSON map, stamp it with the current user's YHID and pass it to IGridService. togGridManagement
 * only renders the management page with the requested gridName. Both JSON endpoints depend on
 * getCurrUser() returning a user.
 */
package com.fenrito.platform.system.grid.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.system.grid.exception.GridException;
import com.fenrito.platform.system.grid.service.IGridService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/** 
* @ClassName: GridController 
* @Description: 表格属性的controller 
*/
@Controller
@RequestMapping(value = "/platform/system/grid/gridcontroller")
public class GridController extends BaseController {

    @Autowired
    private IGridService gridService;

    /**
     * 列表配置_显示自定义配置或默认配置
     *
     * @param gridMap
     * @return
     * @throws GridException
     * @Title: findGrid
     */
    @RequestMapping(value = "/findgrid")
    @ResponseBody
    public Map<String, Object> findGrid(@RequestBody Map<String, Object> gridMap) throws GridException {
    	// Any YHID sent in the body is replaced by the session user's value before the lookup.
    	gridMap.put("YHID", this.getCurrUser().getYhid());
        Map<String, Object> result = gridService.findGrid(gridMap);
        // The service returns null when neither a user row nor a default row is found. An empty
        // map is used instead, so the response still carries LBMC.
        if (result == null) {
            result = new HashMap<String, Object>();
        }
        result.put("LBMC", gridMap.get("LBMC"));
        return result;
    }

    /**
     * 列表配置界面 
     * @Title: togGridManagement 
     * @param gridName
     * @param model
     * @return
     * @throws GridException
     */
    @RequestMapping(value = "/togridmanagement")
    public String togGridManagement(String gridName, Model model) throws GridException {
        model.addAttribute("gridName", gridName);
        return "platform/system/grid/gridmanagement";
    }

    /**
     * 列表配置_更改自定义配置
     * @Title: updateGrid 
     * @param gridMap
     * @return
     * @throws GridException
     */
    @RequestMapping(value = "/updategrid")
    @ResponseBody
    public int updateGrid(@RequestBody Map<String, Object> gridMap) throws GridException {
    	// As in findGrid, the session user's YHID replaces any client value, so both the service's
    	// lookup and its write use it.
    	gridMap.put("YHID", this.getCurrUser().getYhid());
        return gridService.updateGrid(gridMap);
    }
}
