/*
 * Serves the workflow-definition screens of a Spring MVC web app. Page handlers copy request
 * parameters such as lcbh, bzbh and lcslbh into request attributes and return view names. JSON
 * handlers refresh the definition cache, list, create, edit and delete definitions, export and
 * import them as a file, and read or save a definition's step graph through
 * IWorkflowDefineService. saveWorkflow first loads the steps and relations into
 * IWorkflowConfigService and then runs its no-argument checks. Those checks read what the first
 * two calls set up, so that order must be kept.
 */
package com.fenrito.platform.workflow.definition.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateFormatUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.engine.WorkflowDefinitionCache;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;
import com.fenrito.platform.workflow.definition.service.IWorkflowConfigService;
import com.fenrito.platform.workflow.definition.service.IWorkflowDefineService;
import com.fenrito.platform.workflow.definition.utils.WorkflowUtils;
import com.fenrito.platform.workflow.jdbc.JDBCWorkflowDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * All handler paths are relative to this base mapping, and most handlers use BaseController
 * helpers for the current request, response, user and token.
 */
@Controller
@RequestMapping("/platform/workflow/definition/workflowdefinecontroller")
public class WorkflowDefineController extends BaseController {

    /**
     * Carries out the definition queries and writes: listing, insert, delete, export lookup,
     * import and graph save.
     */
    @Autowired
    private IWorkflowDefineService workflowService;

    /**
     * Generic table updater, used only when an existing definition's basic info is edited.
     */
    @Autowired
    private IDynamicFormService dynamicFormService;

    /**
     * Holds the steps and relations that saveWorkflow loads and then checks.
     */
    @Autowired
    private IWorkflowConfigService workflowConfigService;

    /**
     * Opens the configuration page; bzbh is exposed only when lcbh is non-empty, so a step number
     * without a workflow number is dropped.
     */
    @RequestMapping("/workflowconfig")
    public String workflowConfig() throws Exception {
        this.setToken();
        HttpServletRequest request = this.getRequest();
        // The system id from the platform configuration is exposed to the page under the attribute
        // systemId.
        String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
        request.setAttribute("systemId", systemId);
        String lcbh = request.getParameter("lcbh");
        String bzbh = request.getParameter("bzbh");
        if (StringUtils.isNotEmpty(lcbh)) {
            request.setAttribute("lcbh", lcbh);
            request.setAttribute("bzbh", bzbh);
        }
        return "platform/workflow/definition/workflowconfig";
    }
    @RequestMapping("/workflowdefineList")
    public String workflowDefineList() throws Exception {
        this.setToken();
        return "platform/workflow/definition/workflowdefinelist";
    }

    @RequestMapping("/editworkflownotice")
    public String editWorkflowNotice() throws Exception {
        this.setToken();
        return "platform/workflow/definition/editworkflownotice";
    }

    @RequestMapping("/editworkflownoticeconfig")
    public String editWorkflowNoticeConfig() throws Exception {
        this.setToken();
        return "platform/workflow/definition/editworkflownoticeconfig";
    }

    /**
     * The two path segments are the source and target steps of a connecting line; the page
     * receives them as fbzbh (source) and bzbh (target).
     */
    @RequestMapping("/editworkflowstepline/{sourceId}/{targetId}")
    public String editWorkflowStepLine(@PathVariable("sourceId") String sourceId,
                                       @PathVariable("targetId") String targetId) throws Exception {
        this.setToken();
        this.getRequest().setAttribute("fbzbh", sourceId);
        this.getRequest().setAttribute("bzbh", targetId);
        return "platform/workflow/definition/editworkflowstepline";
    }

    /**
     * Exposes the configured system id and, when present, the workflow number to the definition
     * view.
     */
    @RequestMapping("/workflowdefintion")
    public String workflowDefinthion() throws Exception {
        HttpServletRequest request = this.getRequest();
        String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
        request.setAttribute("systemId", systemId);
        String lcbh = request.getParameter("lcbh");
        if (StringUtils.isNotEmpty(lcbh)) {
            request.setAttribute("lcbh", lcbh);
        }
        return "platform/workflow/definition/workflowdefintion";
    }

    @RequestMapping("/toWorkflowDefine")
    public String toWorkflowDefine() throws Exception {
        this.setToken();
        HttpServletRequest request = this.getRequest();
        String lcbh = request.getParameter("lcbh");
        if (StringUtils.isNotEmpty(lcbh)) {
            request.setAttribute("lcbh", lcbh);
        }
        return "platform/workflow/definition/workflowdefine";
    }

    /**
     * Opens the process-flow view for one workflow instance given by lcslbh; lcslbh is set as an
     * attribute even when it is null.
     */
    @RequestMapping("/toProcessFlow")
    public String toProcessFlow() throws Exception {
        this.setToken();
        HttpServletRequest request = this.getRequest();
        String lcbh = request.getParameter("lcbh");
        String lcslbh = request.getParameter("lcslbh");
        if (StringUtils.isNotEmpty(lcbh)) {
            request.setAttribute("lcbh", lcbh);
        }
        request.setAttribute("lcslbh", lcslbh);
        // A null result leaves workflowName and workflowDefName unset, and the page still renders.
        IWorkflow workflow = WorkflowFactory.loadWorkflow(lcslbh);
        if (null != workflow) {
            request.setAttribute("workflowName", workflow.getBusiness().getDwmc());
            // Only JDBC-backed definitions provide a flow description, so other definition types
            // leave workflowDefName unset.
            if (workflow.getWorkflowDefinition() instanceof JDBCWorkflowDefinition) {
                request.setAttribute("workflowDefName", ((JDBCWorkflowDefinition) workflow.getWorkflowDefinition()).getFlowDesc());
            }
        }
        return "platform/workflow/definition/processflow";
    }

    /**
     * Refreshes the definition cache for the LCBH numbers given, or for all definitions when the
     * list is missing or empty. In both cases the per-user workflow cache is loaded again
     * afterwards.
     */
    @RequestMapping("/reload")
    @ResponseBody
    public Map<String, Object> reload(@RequestBody Map<String, Object> param) throws Exception {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<String> lstLcbh = (List<String>) param.get("LCBH");
        if (CollectionUtils.isNotEmpty(lstLcbh)) {
            // The whole loop shares one try block, so a failure on one number stops the rest and
            // returns that exception's message as resp_msg.
            try {
                for (String lcbh : lstLcbh) {
                    WorkflowDefinitionCache.getInstance().reload(lcbh);
                }
                JDBCUsersCache.getInstance().loadUserWorkflow();
                resultMap.put("resp_msg", "成功加载流程定义");
            } catch (Exception e) {
                resultMap.put("resp_msg", e.getMessage());
                LoggerUtil.error(this.getClass(), "重新加载流程失败" , e);
            }
        } else {
            try {
                WorkflowDefinitionCache.getInstance().reload();
                JDBCUsersCache.getInstance().loadUserWorkflow();
                resultMap.put("resp_msg", "成功加载流程定义");
            } catch (Exception e) {
                resultMap.put("resp_msg", e.getMessage());
                LoggerUtil.error(this.getClass(), "重新加载流程失败", e);
            }
        }
        return resultMap;
    }

    /**
     * Passes the posted filter map straight to the service and returns one page of definition
     * rows.
     */
    @RequestMapping(value = "/queryWorkflowDefineList", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> queryWorkflowDefineList(@RequestBody Map<String, Object> param) throws Exception {
        return workflowService.queryWorkflowDefineList(param);
    }



    /**
     * Creates or updates a definition's basic info, chosen by whether LCBH is present. Editor,
     * edit time and ORGID are stamped on both paths. On any exception the reply holds only
     * result=failed and no resp_msg.
     */
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> save(@RequestBody Map<String, Object> param) throws Exception {
        boolean sucess = true;
        Map<String, Object> retrunMap = new HashMap<String, Object>();
        String lcbh = (String) param.get("LCBH");
        String userName = this.getCurrUser().getYhmc();
        String orgId = this.getCurrUser().getOrgid();
        Date curDate = new Date();
        param.put("XGR", userName);
        param.put("XGSJ", curDate);
        param.put("ORGID", orgId);

        // The token entry is taken out so that it is not passed on as data to the insert or the
        // dynamic-form update.
        param.remove("token");
        try {
            // An empty or missing LCBH means a new record. Example: {"LCBH":"","YWLX":"X"} is
            // inserted under a freshly generated id, and the reply holds that id with type=new.
            if (StringUtils.isEmpty(lcbh)) {//新增
                // A false result also covers a missing YWLX or a failed lookup, yet the reply
                // always says the business type is duplicated.
                if (!checkBeforeSave(param)) {
                    retrunMap.put("resp_msg", "业务类型重复");
                    return retrunMap;
                }
                lcbh = Toolkit.getID();
                // When the system id is not configured, the new record's SSXT falls back to
                // "ebcm".
                String ssxt = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId", "ebcm");
                String sfyx = "1";
                param.put("LCBH", lcbh);
                param.put("CJR", userName);
                param.put("CJSJ", curDate);
                param.put("SSXT", ssxt);
                param.put("SFYX", sfyx);
                workflowService.insertDefinition(param);
                retrunMap.put("resp_msg", "保存成功");
                retrunMap.put("lcbh", lcbh);
                retrunMap.put("type", "new");
            } else {//编辑
                // Removing the key and creation fields keeps the update from changing the primary
                // key, creator, creation time, owning system or validity flag.
                param.remove("LCBH");
                param.remove("CJR");
                param.remove("CJSJ");
                param.remove("SSXT");
                param.remove("SFYX");
                // Builds the structure the dynamic-form update expects: target table, primary-key
                // column and value, and the remaining fields as info.
                Map<String, Object> dynaform = new HashMap<String, Object>();
                dynaform.put("table", "T_WORKFLOW_YWLCDY");
                dynaform.put("primaryColumn", "LCBH");
                dynaform.put("primaryValue", lcbh);
                dynaform.put("info", param);
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("dynaform", dynaform);
                //更新
                dynamicFormService.update(data);
                retrunMap.put("resp_msg", "保存成功");
            }
            sucess = true;
        } catch (Exception e) {
            sucess = false;
            LoggerUtil.error(this.getClass(), "保存流程定义基础信息失败" , e);
        }
        if (!sucess) {
            retrunMap.put("result", "failed");
        }
        return retrunMap;
    }

    /**
     * 保存前检查是否业务类型重复
     * @param param 参数
     */
    private boolean checkBeforeSave(Map<String, Object> param) {
        // Returns true only when YWLX is non-empty and no existing definition has that business
        // type. An empty YWLX, any match, or a query exception gives false.
        String strYwlx = (String) param.get("YWLX");
        if (StringUtils.isEmpty(strYwlx)) {
            return false;
        }
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("YWLX", strYwlx);
        try {
            PageInfo<Map<String, Object>> pageMap = workflowService.queryWorkflowDefineList(query);
            if (!CollectionUtils.isEmpty(pageMap.getList())) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "新增流程基本信息业务类型检查" , e);
        }
        return false;
    }

    /**
     * Deletes each LCBH in the posted list, one at a time, and reports how many succeeded.
     */
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> delete(@RequestBody Map<String, Object> data) throws Exception {
        ArrayList<String> arrayList = (ArrayList<String>) data.get("LCBH");
        List<String> lcbhs = arrayList;
        Map<String, Object> returnMap = new HashMap<String, Object>();
        String message = "共删除了0个流程!";
        int size = 0;
        int count = 0;
        if (CollectionUtils.isNotEmpty(lcbhs)) {
            size = lcbhs.size();
            for (String flowType : lcbhs) {
                // Each deletion has its own try block, so one failure is logged and counted as not
                // done while the loop continues.
                try {
                    boolean success = workflowService.deleteWorkflow(flowType);
                    count += success ? 1 : 0;
                } catch (Exception f) {
                    LoggerUtil.error(this.getClass(), "删除流程[" + flowType + "]时发生异常：" + f.getMessage() , f);
                }
            }
            // Example: 3 requested and 3 deleted gives "共删除了3个流程!". 3 requested and 2 deleted
            // gives the mismatch message with size 3 and count 2. An empty list keeps the zero
            // message.
            if (count == size) {
                message = "共删除了" + count + "个流程!";
            } else {
                message = "共需要删除[" + size + "]个流程信息,实际完成删除[" + count + "]个!";
            }
        }
        returnMap.put("resp_msg", message);
        return returnMap;
    }

    /**
     * 流程导出
     *
     * @throws Exception
     */
    @RequestMapping(value = "/exportDefinition/{lcbhs}", method = RequestMethod.GET)
    @ResponseBody
    public String exportDefinition(@PathVariable("lcbhs") String lcbh) throws Exception {
        // Exports the comma-separated workflow numbers from the path into a single download
        // written straight to the response stream. It returns null because the body is already
        // written.
        List<Map<String, Object>> lstMap = new ArrayList<Map<String, Object>>();
        // Empty pieces are skipped. Example: "A,,B" exports A and B only.
        String[] lcbhs = lcbh.split(",");
        try {
            for (String flowType : lcbhs) {
                if (StringUtils.isNotEmpty(flowType)) {
                    Map<String, Object> map = workflowService.queryWorkflowById(flowType);
                    lstMap.add(map);
                }
            }
            HttpServletResponse response = this.getResponse();
            // The download name is the current time as yyyyMMddHHmmss with a .rar suffix, for
            // example 20240101120000.rar.
            response.setHeader("Content-Disposition", "attachment;filename=" + DateFormatUtils.format(new Date(), "yyyyMMddHHmmss") + ".rar");
            WorkflowUtils.serializeDefinition(lstMap, response.getOutputStream());
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "导出流程出错", e);
            // The exception is logged and then rethrown, so the caller sees the failure instead of
            // an empty download.
            throw e;
        }
        return null;
    }

    /**
     * 流程导入
     *
     * @return 跳转至流程导入页面
     * @throws Exception
     */
    @RequestMapping(value = "/toImport", method = RequestMethod.GET)
    public String toImport() throws Exception {
        // Returns the import page view.
        return "platform/workflow/definition/import";
    }


    /**
     * 导入流程
     *
     * @param request 请求信息
     * @throws Exception 异常
     */
    @RequestMapping(value = "/importDefinition", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> importDefinition(HttpServletRequest request) throws Exception {
        // Reads the uploaded part named file, turns it back into definitions and inserts them.
        // result is true only when the request is multipart, the file exists and the service
        // reports success.
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(
                request.getSession().getServletContext());
        Map<String, Object> mapInfo = new HashMap<String, Object>();
        boolean success = false;
        //判断 request 是否有文件上传,即多部分请求...
        if (multipartResolver.isMultipart(request)) {
            //转换成多部分request
            try {
                // If the request is not a multipart wrapper, this cast throws inside the try
                // block, and the import is reported as failed.
                MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
                //取得名为file的上传文件
                MultipartFile file = multiRequest.getFile("file");
                if (null != file) {
                    long begin = System.currentTimeMillis();
                    List<Map<String, List<Map<String, Object>>>> lstMap = WorkflowUtils.deserializeDefinition(file.getInputStream());
                    success = workflowService.insertWorkflowlist(lstMap);
                    long end = System.currentTimeMillis();
                    long use = end - begin;
                    // Elapsed time is converted to seconds. Example: 1500 ms becomes 1.5, stored
                    // as the request attribute use.
                    double d = use / 1000.0;
                    request.setAttribute("use", d);
                }
            } catch (Exception e) {
                LoggerUtil.error(this.getClass(), "导入流程失败", e);
            }
        }
        mapInfo.put("result", success);
        if (success) {
            mapInfo.put("message", "导入成功");
        } else {
            mapInfo.put("message", "导入失败");
        }
        return mapInfo;
    }

    /**
     * 读取流程信息
     *
     * @param lcbh 流程编号
     * @return 返回map封装的流程信息
     * @throws Exception 异常
     */
    @RequestMapping(value = "/readWorkflow/{lcbh}", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, ?> readWorkflowInfo(@PathVariable("lcbh") String lcbh) throws Exception {
        // Returns the service's map for the definition given by lcbh.
        return workflowService.readWorkflowInfo(lcbh);
    }

    @RequestMapping(value = "/readworkflowstepinfo/{lcbh}/{lcslbh}", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, List<Map<String, Object>>> readWorkflowStepInfo(@PathVariable String lcbh, @PathVariable String lcslbh) throws DefinitionException {
        // Returns the steps for a definition and one of its instances, grouped into lists under
        // map keys.
        return workflowService.readWorkflowStepInfo(lcbh, lcslbh);
    }

    @RequestMapping(value = "/saveWorkflow", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> saveWorkflow(@RequestBody Map<String, Object> data) throws Exception {
        boolean needCheck = true;
        List<String> errors = new ArrayList<String>();
        if (needCheck) {
            //构建步骤
            String lcbh = MapUtils.getString(data, "LCBH");
            List<Map<String, Object>> validSteps = (List<Map<String, Object>>) data.get("steps");
            // Steps must be loaded before relations are built, and both must be done before the
            // check calls below, which take no arguments.
            workflowConfigService.initSteps(lcbh, validSteps);
            List<Map<String, Object>> relations = (List<Map<String, Object>>) data.get("relations");
            workflowConfigService.buildStepRelations(relations);
            // A non-empty start-step message becomes the first error. Step, processor and form
            // errors are then appended in that order.
            String startInfos = workflowConfigService.checkStartInfo();
            if (!StringUtils.isEmpty(startInfos)) {
                errors.add(startInfos);
            }
            errors.addAll(workflowConfigService.checkStepsInfo());
            errors.addAll(workflowConfigService.checkStepsProcessor());
            errors.addAll(workflowConfigService.checkWorkflowForms());
        }
        boolean flag = workflowService.saveWorkflow(data);
        if (flag) {
            data.put("result", "success");
            data.put("positions", data.get("positions"));
        } else {
            data.put("result", "failed");
            // A failed save puts its own message at the front of the error list, ahead of any
            // check errors.
            errors.add(0, "流程保存失败!");
        }
        data.put("errorMsg", errors);
        return data;
    }

    @RequestMapping(value = "/insertLcbz", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> insertLcbz(@RequestBody Map<String, Object> data) throws Exception {
        // The current user is handed to the service together with the posted step data, and the
        // same map is sent back.
        UserVO userVO = getCurrUser();
        workflowService.insertLcbz(data, userVO);
        return data;
    }


    @RequestMapping(value = "/readLcbzgx", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> readLcbzgx(@RequestBody Map<String, Object> params) throws Exception {
        // Looks up step relations by the step number in the posted parameters and returns the
        // service's result.
        return workflowService.readLcbzgxByBzbh(params);
    }



}
