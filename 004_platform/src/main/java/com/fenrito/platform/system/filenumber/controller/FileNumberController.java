/*
 * Exposes the HTTP endpoints for file-number rules and archived file numbers, binding JSON bodies
 * to maps that are passed to IFileNumberService. Page endpoints call setToken before returning a
 * view path, and each write endpoint answers with getFailMap when validToken rejects the body.
 * Writes stamp the current user's id and the current time into that same map, and the add and both
 * update endpoints reply with a result map that also carries a preview number under YLBH.
 */
package com.fenrito.platform.system.filenumber.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.filenumber.exception.FileNumberException;
import com.fenrito.platform.system.filenumber.service.IFileNumberService;

import java.util.Date;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 文号管理页面请求处理类
 *
 */
@Controller
@RequestMapping("/platform/system/filenumbercontroller")
public class FileNumberController extends BaseController {
    /**
     * The single service used by every endpoint here; all data access goes through it.
     */
    @Autowired
    private IFileNumberService filenumberService;

    /**
     * 跳转到文号定义主页面
     *
     * @return 页面路径
     */
    @RequestMapping("/filenumberconfigmanagement")
    public String filenumberManagement() throws FileNumberException {
        setToken();
        return "/platform/system/filenumber/filenumberconfigmanagement";
    }

    /**
     * 跳转到业务预览编号页面
     *
     * @param sxbh  实现表编号
     * @param model
     * @return 页面路径
     */
    @RequestMapping(value = "/tofilenumbermanagement", method = RequestMethod.GET)
    public String toForecastDetail(String sxbh, Model model) throws FileNumberException {
        setToken();
        model.addAttribute("SXBH", sxbh);
        return "/platform/system/filenumber/filenumbermanagement";
    }

    /**
     * 获取文号规则信息
     *
     * @param filenumberMap
     * @return 分页的文号规则
     * @throws FileNumberException
     */
    @RequestMapping("/findfilenumberrules")
    @ResponseBody
    public PageInfo<Map<String, Object>> findFileNumberRules(@RequestBody Map<String, Object> filenumberMap)
            throws FileNumberException {
        // pageNum and pageSize are cast to Integer and unboxed to int, so a missing key throws
        // NullPointerException and a value not bound as Integer throws ClassCastException before
        // the service runs.
        return filenumberService.findFileNumberRules(filenumberMap,
                (Integer) filenumberMap.get("pageNum"), (Integer) filenumberMap.get("pageSize"));
    }

    /**
     * 新增文号信息
     *
     * @param filenumberMap
     * @return 返回map，map中有状态码 成功/失败
     * @throws FileNumberException
     */
    @RequestMapping("/addfilenumberrule")
    @ResponseBody
    public Map<String, Object> addFileNumberRule(@RequestBody Map<String, Object> filenumberMap)
            throws FileNumberException {
        // A failed token check returns the fail map without reaching the service.
        if (!validToken(filenumberMap))
            return getFailMap();
        // The new rule id is generated here and written into SXBH before the insert, so the same
        // value can be handed back through getSuccessMap.
        String xh = Toolkit.getID();
        filenumberMap.put("SXBH", xh);
        Date now = new Date(System.currentTimeMillis());
        filenumberMap.put("CJR", getCurrUser().getYhid());
        filenumberMap.put("CJSJ", now);
        try {
            filenumberService.addFileNumberRule(filenumberMap);
            Map<String, Object> result = getSuccessMap(xh);
            // The preview is built from this same request map, so viewFileNumberRule4ID reads
            // ORGID, BHMC and ZXZ as the client sent them and looks the rule up only when BHMC is
            // empty.
            result.put("YLBH", filenumberService.viewFileNumberRule4ID(filenumberMap));
            return result;
        } catch (FileNumberException e) {
            // A FileNumberException raised by the service becomes a plain fail map, so the caller
            // sees no error detail.
            return getFailMap();
        }
    }

    /**
     * 修改文号信息
     *
     * @param filenumberMap
     * @return 返回map，map中有状态码 成功/失败
     * @throws FileNumberException
     */
    @RequestMapping("/updatefilenumberrule")
    @ResponseBody
    public Map<String, Object> updateFileNumberRule(@RequestBody Map<String, Object> filenumberMap)
            throws FileNumberException {
        if (!validToken(filenumberMap))
            return getFailMap();
        Date now = new Date(System.currentTimeMillis());
        filenumberMap.put("XGR", getCurrUser().getYhid());
        filenumberMap.put("XGSJ", now);
        // Unlike the add endpoint there is no try block here, so a FileNumberException from the
        // update propagates out of the handler instead of becoming a fail map.
        Map<String, Object> result = getResultMap(filenumberService.updateFileNumberRule(filenumberMap));
        // 根据规则实时生成预览编号
        result.put("YLBH", filenumberService.viewFileNumberRule4ID(filenumberMap));
        return result;
    }

    /**
     * 删除文号信息
     *
     * @param filenumberMap
     * @return 返回map，map中有状态码 成功/失败
     * @throws FileNumberException
     */
    @RequestMapping("/deletefilenumberrules")
    @ResponseBody
    public Map<String, Object> deleteFileNumberRules(@RequestBody Map<String, Object> filenumberMap)
            throws FileNumberException {
        if (!validToken(filenumberMap))
            return getFailMap();
        // The body map is the delete's only input; the reply is built from the affected-row count.
        return getResultMap(filenumberService.deleteFileNumberRules(filenumberMap));
    }

    /**
     * 获取已归档的文号信息
     *
     * @param filenumberMap
     * @return 分页的文号信息
     * @throws FileNumberException
     */
    @RequestMapping("/findfilenumber")
    @ResponseBody
    public PageInfo<Map<String, Object>> findFileNumber(@RequestBody Map<String, Object> filenumberMap)
            throws FileNumberException {
        return filenumberService.findFileNumber(filenumberMap,
                (Integer) filenumberMap.get("pageNum"), (Integer) filenumberMap.get("pageSize"));
    }

    /**
     * 修改已归档文号信息
     *
     * @param filenumberMap
     * @return 返回map，map中有状态码 成功/失败
     * @throws FileNumberException
     */
    @RequestMapping("/updatefilenumber")
    @ResponseBody
    public Map<String, Object> updateFileNumber(@RequestBody Map<String, Object> filenumberMap)
            throws FileNumberException {
        if (!validToken(filenumberMap))
            return getFailMap();
        Date now = new Date(System.currentTimeMillis());
        filenumberMap.put("XGR", getCurrUser().getYhid());
        filenumberMap.put("XGSJ", now);
        // Same steps as the rule update: stamp XGR and XGSJ, update, then attach a YLBH preview.
        Map<String, Object> result = getResultMap(filenumberService.updateFileNumber(filenumberMap));
        // 根据规则实时生成预览编号
        result.put("YLBH", filenumberService.viewFileNumberRule4ID(filenumberMap));
        return result;
    }
}
