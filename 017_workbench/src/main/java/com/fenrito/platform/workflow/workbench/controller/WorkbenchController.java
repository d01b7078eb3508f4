/*
 * Spring MVC controller for the workflow workbench: the GET handlers copy request parameters into
 * the model and return view names, while the POST and JSON handlers delegate queries to
 * IWorkbenchService and return its results as response bodies. Many data handlers accept an
 * optional WTYHID and pass it through resolveUserId, which returns either the current user's id or
 * an id that user is entrusted with, and throws otherwise. The count handlers add date bounds read
 * from WTKSSJ and WTJSSJ via formatDate. Rows are tagged "freeflow" or "workflow" by asking
 * FreeflowFactory's manager, with WorkflowFactory as a check for the second kind. Besides the two
 * injected services, the controller keeps no state of its own.
 */
package com.fenrito.platform.workflow.workbench.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.DateFormatUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.rms.user.exception.UserException;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.workbench.exception.WorkbenchException;
import com.fenrito.platform.workflow.workbench.service.IWorkbenchService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/workflow/workbench/workbenchcontroller")
public class WorkbenchController extends BaseController {
    /**
     * Parameter and model keys shared by several handlers; the upper-case ones double as keys in
     * JSON bodies and in the view model.
     */
    private static final String PAGETYPE = "pageType";

    private static final String PAGESIZE = "pageSize";

    private static final String PAGENUM = "pageNum";

    private static final String LCLXBH = "LCLXBH";

    private static final String BZBH = "BZBH";

    private static final String WTYHID = "WTYHID";

    /**
     * Used both as the log text and as the message of the rethrown UserException in formatDate.
     */
    private static final String FORMAT_DATE_EXCEPTION_MSG = "格式化日期异常";

    @Autowired
    private IWorkbenchService workbenchService;

    @Autowired
    private IUserService userService;

    /**
     * Renders the pending-work main page, copying the filter and paging parameters into the model
     * unchanged.
     */
    @RequestMapping(value = "/underwaymain", method = RequestMethod.GET)
    public String underwayMain(ModelMap modelMap) throws WorkbenchException {
        HttpServletRequest request = getRequest();
        String lclxbh = request.getParameter("lclxbh");
        String bzbh = request.getParameter("bzbh");
        // A blank or missing pageType becomes "more", the same literal that queryUnderwayWorkflow
        // treats as "do not cap rows per group".
        String pageType = StringUtils.isEmpty(request.getParameter(PAGETYPE)) ? "more" : request.getParameter(PAGETYPE);
        String pageSize = request.getParameter(PAGESIZE);
        modelMap.addAttribute(LCLXBH, lclxbh);
        modelMap.addAttribute(BZBH, bzbh);
        modelMap.addAttribute("PAGE_TYPE", pageType);
        modelMap.addAttribute("PAGE_SIZE", pageSize);
        return "/platform/workflow/workbench/underwaymain";
    }

    /**
     * Same as underwayMain, but it also carries the WTYHID parameter so the page can show another
     * user's work.
     */
    @RequestMapping(value = "/underwaymainv4", method = RequestMethod.GET)
    public String underwayMainv4(ModelMap modelMap) throws WorkbenchException {
        HttpServletRequest request = getRequest();
        String lclxbh = request.getParameter("lclxbh");
        String bzbh = request.getParameter("bzbh");
        String wtyhid = request.getParameter("wtyhid");
        String pageType = StringUtils.isEmpty(request.getParameter(PAGETYPE)) ? "more" : request.getParameter(PAGETYPE);
        String pageSize = request.getParameter(PAGESIZE);
        modelMap.addAttribute(LCLXBH, lclxbh);
        modelMap.addAttribute(BZBH, bzbh);
        modelMap.addAttribute(WTYHID, wtyhid);
        // The display name is looked up only when an id was given, so WTYHMC is absent from the
        // model otherwise.
        if (StringUtils.hasText(wtyhid)) {
            modelMap.addAttribute("WTYHMC", UserHelper.getUser(wtyhid).getYhmc());
        }
        modelMap.addAttribute("PAGE_TYPE", pageType);
        modelMap.addAttribute("PAGE_SIZE", pageSize);
        return "/platform/workflow/workbench/underwaymainv4";
    }

    @RequestMapping("/underwaylist")
    public String underwayList() throws WorkbenchException {
        // Calls the inherited setToken before rendering the list page.
        setToken();
        return "/platform/workflow/workbench/underwaylist";
    }

    @RequestMapping("/workflowinfo/{bzbh}")
    public String workflowInfo(@PathVariable String bzbh, Model model) throws WorkbenchException {
        // The path segment is exposed to the view under the name "stepId", not BZBH.
        model.addAttribute("stepId", bzbh);
        return "/platform/workflow/workbench/workflowInfo";
    }

    @RequestMapping("/workflowshistory/{lclxbh}/{flowType}")
    public String workflowsHistory(@PathVariable String lclxbh, @PathVariable String flowType, Model model)
            throws WorkbenchException {
        // Filter values from the path and query string reach the view as raw strings; none of them
        // is parsed or checked here.
        model.addAttribute(LCLXBH, lclxbh);
        model.addAttribute("flowType", flowType);
        model.addAttribute("processStatus", getRequest().getParameter("processStatus"));
        model.addAttribute(WTYHID, getRequest().getParameter(WTYHID));
        model.addAttribute("WTKSSJ", getRequest().getParameter("WTKSSJ"));
        model.addAttribute("WTJSSJ", getRequest().getParameter("WTJSSJ"));
        return "/platform/workflow/workbench/workflowshistory";
    }

    @RequestMapping(value = "/getNewTaskList", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getNewTaskList() {
        return null;
    }

    /**
     * 标记步骤已读，并判断该步骤是否为自由流步骤
     */
    @RequestMapping(value = "/judgefreeflow", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> judgeFreeflow(@RequestBody Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        workbenchService.updateReadStatus(params.get("BZBH") == null ? "" : params.get("BZBH").toString());
        String stepId = params.get("BZBH") == null ? "" : params.get("BZBH").toString();
        if (FreeflowFactory.getManager().isFreeflowStep(null, stepId)) {
            result.put("result", true);
        } else {
            result.put("result", false);
        }
        return result;
    }

    /**
     * 查询流程类型对应的总数、正常、超时、报警的数量
     *
     * @param param
     * @return
     */
    @RequestMapping(value = "/queryWorkflowCount", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> queryWorkflowCount(@RequestBody Map<String, String> param) {
        // The entrustment check in resolveUserId runs outside the try block, so a refused WTYHID
        // surfaces as a UserException instead of an empty map.
        String workflowType = param.get("LCLXBH");
        String workflowInfo = param.get("RWXX");
        String wtyhid = param.get(WTYHID);
        String userId = resolveUserId(wtyhid);
        param.put("userId", userId);
        Map<String, Object> map = new HashMap<>();
        // Both service calls must succeed before either result is put into the map, so any failure
        // is logged and an empty map is returned.
        try {
            Map<String, Object> bean = this.workbenchService.queryZsZcCsBjNumber(workflowType, workflowInfo, userId);
            List<Map<String, Object>> list = this.workbenchService.queryWorkflowTypeNumber(workflowType, workflowInfo,
                    userId);
            map.put("YJSJ", bean);
            map.put("LCLXSJ", list);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询总数、正常、超时、报警的数量出错", e);
        }
        return map;
    }

    /**
     * 查询用户的待办流程
     *
     * @param param
     * @return
     */
    @RequestMapping(value = "/queryUnderwayWorkflow", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> queryUnderwayWorkflow(@RequestBody Map<String, Object> param) {
        // Default cap of rows per workflow group, used unless the body carries pageSize or type is
        // "more".
        int pageSize = 5;
        Map<String, Object> result = new HashMap<>();
        // A non-numeric pageSize, a refused WTYHID or any service failure are all logged and
        // rethrown wrapped in a UserException with the same message.
        try {
            String type = MapUtils.getString(param, "type");
            if (StringUtils.isNotEmpty(param.get(PAGESIZE))) {
                pageSize = Integer.parseInt(param.get(PAGESIZE).toString());
            }
            String wtyhid = MapUtils.getString(param, WTYHID);
            String userId = resolveUserId(wtyhid);
            // The current time is written into the query parameters as CURRENTTIME before the
            // service call.
            Date now = new Date(System.currentTimeMillis());
            param.put("CURRENTTIME", now);
            List<Map<String, Object>> lstMap = this.workbenchService.queryUnderwayWorkflow(param, userId);
            Date cur = new Date();
            // An empty or null result list yields a map holding only "result": false, so callers
            // must tell that shape apart from the grouped one.
            if (!CollectionUtils.isEmpty(lstMap)) {
                for (Map<String, Object> rowMap : lstMap) {
                    Date bzqx = (Date) rowMap.get("BZQX_DATE");
                    // The hours left before the step deadline go into STEPREMAIN_HOUR, and the
                    // deadline itself is formatted to minute precision for display.
                    int hour = DateUtils.getDateDiff(cur, bzqx, 10);
                    rowMap.put("STEPREMAIN_HOUR", hour);
                    rowMap.put("BZQX_MINUTE", DateFormatUtils.format(bzqx, "yyyy-MM-dd HH:mm"));
                    String workflowDefId = (String) rowMap.get("LCBH");
                    String workflowDefName = (String) rowMap.get("LCMC");
                    String flowType = FreeflowFactory.getManager().isFreeflow(null, workflowDefId) ? "freeflow"
                            : "workflow";
                    // Rows are grouped by definition id, definition name and flow kind joined with
                    // "###"; each group holds a "rows" list and a "total" counter.
                    String key = workflowDefId + "###" + workflowDefName + "###" + flowType;
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> entity = (HashMap<String, Object>) result.get(key);
                    // The group entry is created the first time its key appears, so the insertion
                    // order of rows inside a group follows the service result.
                    if (entity == null) {
                        entity = new HashMap<>();
                        entity.put("rows", new ArrayList<Map<String, Object>>());
                        entity.put("total", 0);
                        result.put(key, entity);
                    }
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> lstRows = (List<Map<String, Object>>) entity.get("rows");
                    // With type "more" every row is kept; otherwise rows beyond pageSize are
                    // dropped but still counted. For example, with pageSize 5 and 8 rows of one
                    // definition, "rows" holds 5 and "total" reaches 8.
                    if ("more".equals(type)) {
                        lstRows.add(rowMap);
                    } else if (lstRows.size() < pageSize) {
                        lstRows.add(rowMap);
                    }
                    entity.put("total", (Integer) entity.get("total") + 1);
                }
            } else {
                result.put("result", false);
            }
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询代办任务失败", e);
            throw new UserException("查询代办任务失败", e);
        }
        return result;
    }

    /**
     * Pages the user's finished workflows; USER_ID is set to the resolved id and paging comes from
     * pageNum and pageSize in the body.
     */
    @RequestMapping(value = "/queryfinishedworkflow", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> queryFinishedWorkflow(@RequestBody Map<String, Object> param)
            throws WorkbenchException {
        String wtyhid = MapUtils.getString(param, WTYHID);
        String userId = resolveUserId(wtyhid);
        param.put("USER_ID", userId);
        return this.workbenchService.queryFinishedWorkflow(param, MapUtils.getInt(param, PAGENUM),
                MapUtils.getInt(param, PAGESIZE));
    }

    /**
     * Same pattern as queryFinishedWorkflow, against the processed-workflow query.
     */
    @RequestMapping(value = "/queryprocessedworkflow", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> queryProcessedWorkflow(@RequestBody Map<String, Object> param)
            throws WorkbenchException {
        String wtyhid = MapUtils.getString(param, WTYHID);
        String userId = resolveUserId(wtyhid);
        param.put("USER_ID", userId);
        return this.workbenchService.queryProcessedWorkflow(param, MapUtils.getInt(param, PAGENUM),
                MapUtils.getInt(param, PAGESIZE));
    }

    /**
     * Counts finished workflows for the current user or for an entrusting user named in WTYHID.
     */
    @RequestMapping(value = "/queryFinishedWorkflowCount", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> queryFinishedWorkflowCount() throws WorkbenchException {
        String wtyhid = getRequest().getParameter(WTYHID);
        // Only the WTYHID branch builds a map with date bounds from formatDate; without it the
        // service gets just the user id, with no date filter.
        if (StringUtils.hasText(wtyhid)) {
            Map<String, Object> queryParam = new HashMap<>();
            queryParam.put("USER_ID", resolveUserId(wtyhid));
            formatDate(queryParam);
            return this.workbenchService.queryFinishedWorkflowCount(queryParam);
        } else {
            String userId = getCurrUser().getYhid();
            return this.workbenchService.queryFinishedWorkflowCount(userId);
        }
    }

    /**
     * Mirror of queryFinishedWorkflowCount for processed workflows, with the same split between
     * the map and the plain-id service call.
     */
    @RequestMapping(value = "/queryProcessedWorkflowCount", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> queryProcessedWorkflowCount() throws WorkbenchException {
        String wtyhid = getRequest().getParameter(WTYHID);
        if (StringUtils.hasText(wtyhid)) {
            Map<String, Object> queryParam = new HashMap<>();
            queryParam.put("USER_ID", resolveUserId(wtyhid));
            formatDate(queryParam);
            return this.workbenchService.queryProcessedWorkflowCount(queryParam);
        } else {
            String userId = getCurrUser().getYhid();
            return this.workbenchService.queryProcessedWorkflowCount(userId);
        }
    }

    /**
     * 统计界面，跳转到事项跟踪界面，查询待办数据.
     *
     * @return
     * @throws WorkbenchException
     */
    @RequestMapping("/querybtunderwayworkflow")
    @ResponseBody
    public Map<String, List<Map<String, Object>>> queryBTUnderwayWorkflow(@RequestBody Map<String, Object> map)
            throws WorkbenchException {
        // The resolved user id is stored as CURRENTYHID in the caller's map, which is then passed
        // to the service as the whole query.
        String wtyhid = MapUtils.getString(map, WTYHID);
        String userId = resolveUserId(wtyhid);
        map.put("CURRENTYHID", userId);
        return workbenchService.queryBTUnderwayWorkflow(map);
    }

    /**
     * 统计界面，跳转到事项跟踪界面，查询待办数据左列流程类型.
     *
     * @return
     * @throws WorkbenchException
     */
    @RequestMapping("/querybtunderwayworkflowtypes")
    @ResponseBody
    public List<Map<String, Object>> queryBTUnderwayWorkflowTypes() throws WorkbenchException {
        // WTYHID here comes from the query string, not from a JSON body, unlike
        // queryBTUnderwayWorkflow.
        String wtyhid = getRequest().getParameter(WTYHID);
        String userId = resolveUserId(wtyhid);
        Map<String, Object> map = new HashMap<>();
        map.put("CURRENTYHID", userId);
        return workbenchService.queryBTUnderwayWorkflowTypes(map);
    }

    /**
     * 获取流程办理步骤信息
     *
     * @param map
     * @return
     * @throws WorkbenchException
     */
    @RequestMapping("/findworkflowstepinfo")
    @ResponseBody
    public Map<String, Object> findWorkflowStepInfo(@RequestBody Map<String, Object> map) throws WorkbenchException {
        // Passes the body straight through, with no user resolution.
        return workbenchService.findWorkflowStepInfo(map);
    }

    /**
     * 获取流程办理信息
     *
     * @param map
     * @return
     * @throws WorkbenchException
     */
    @RequestMapping("/findworkflowinfo")
    @ResponseBody
    public Map<String, Object> findWorkflowInfo(@RequestBody Map<String, Object> map) throws WorkbenchException {
        // The service also receives the servlet context path as webRoot in addition to the
        // resolved user id.
        String wtyhid = MapUtils.getString(map, WTYHID);
        String userId = resolveUserId(wtyhid);
        map.put("CURRENTYHID", userId);
        map.put("webRoot", getRequest().getContextPath());
        return workbenchService.findWorkflowInfo(map);
    }

    /**
     * 点击表单名称，查询对应表单详细信息
     *
     * @param map
     * @return
     * @throws WorkbenchException
     */
    @RequestMapping("/findcontentpage")
    @ResponseBody
    public Map<String, Object> findContentPage(@RequestBody Map<String, Object> map) throws WorkbenchException {
        // Passes the body straight through to the service.
        return workbenchService.findContentPage(map);
    }

    /**
     * 查询流程的详细url
     *
     * @param map
     * @return
     * @throws WorkbenchException
     */
    @RequestMapping("/getdetailurl")
    @ResponseBody
    public Map<String, Object> getDetailUrl(@RequestBody Map<String, Object> map) throws WorkbenchException {
        // Passes the body straight through to the service.
        return workbenchService.getDetailUrl(map);
    }

    /**
     * 查询用户开始的流程
     *
     * @return
     * @throws WorkbenchException
     */
    @RequestMapping("/userstartworkflow")
    @ResponseBody
    public Map<String, Object> loadUserStartWorkflow() throws WorkbenchException {
        Map<String, Object> result = new HashMap<>();
        String wtyhid = getRequest().getParameter(WTYHID);
        String yhid = getCurrUser().getYhid();
        List<Map<String, Object>> finishedTask = null;
        List<Map<String, Object>> processedTask = null;
        // When WTYHID is given, yhid is replaced by the resolved id, so all three lists, including
        // startWorkflow, are for that user and the counts get date bounds.
        if (StringUtils.hasText(wtyhid)) {
            yhid = resolveUserId(wtyhid);
            Map<String, Object> queryParam = new HashMap<>();
            queryParam.put("USER_ID", yhid);
            formatDate(queryParam);
            finishedTask = this.workbenchService.queryFinishedWorkflowCount(queryParam);
            processedTask = this.workbenchService.queryProcessedWorkflowCount(queryParam);
        } else {
            finishedTask = this.workbenchService.queryFinishedWorkflowCount(yhid);
            processedTask = this.workbenchService.queryProcessedWorkflowCount(yhid);
            // Active entrustments are loaded only in the current-user branch, so "entrustments" is
            // missing from the result when WTYHID is given.
            Map<String, Object> param = new HashMap<>();
            param.put("BWTYHID", yhid);
            param.put("SFYX", '1');
            param.put("TODAY", DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
            List<Map<String, Object>> entrustments = userService.findUserEntrustment(param);
            result.put("entrustments", entrustments);
        }
        List<Map<String, Object>> startWorkflow = this.workbenchService.loadUserStartWorkflow(yhid);
        result.put("startWorkflow", startWorkflow);
        // fillFlowType changes the lists in place before they are stored in the result.
        fillFlowType(finishedTask);
        result.put("finishedTask", finishedTask);
        fillFlowType(processedTask);
        result.put("processedTask", processedTask);
        return result;
    }

    @RequestMapping("/userstartrecord")
    @ResponseBody
    public PageInfo<Map<String, Object>> loadUserStartWorkflowRecord(@RequestBody Map<String, Object> params)
            throws WorkbenchException {
        // Missing SEARCH, LCLXBH and ZT become empty strings, and the user id always comes from
        // the current user, never from the body.
        Map<String, Object> searchInfo = new HashMap<>();
        String search = params.get("SEARCH") == null ? "" : params.get("SEARCH").toString();
        String lclxbh = params.get(LCLXBH) == null ? "" : params.get(LCLXBH).toString();
        String zt = params.get("ZT") == null ? "" : params.get("ZT").toString();
        searchInfo.put("YHID", getCurrUser().getYhid());
        searchInfo.put("SEARCH", search);
        searchInfo.put(LCLXBH, lclxbh);
        searchInfo.put("ZT", zt);
        // Missing paging values are converted from empty strings by NumberUtils.toInt.
        int pageNum = NumberUtils.toInt(params.get(PAGENUM) == null ? "" : params.get(PAGENUM).toString());
        int pageSize = NumberUtils.toInt(params.get(PAGESIZE) == null ? "" : params.get(PAGESIZE).toString());
        return this.workbenchService.loadUserStartWorkflowRecord(pageNum, pageSize, searchInfo);
    }

    @RequestMapping("/userstarttype")
    @ResponseBody
    public List<Map<String, Object>> loadUserStartWorkflowType() {
        String yhid = getCurrUser().getYhid();
        return this.workbenchService.loadUserStartWorkflowType(yhid);
    }

    /**
     * Adds "flowType" to each task: "freeflow" if the manager knows the LCLXBH as a freeflow,
     * otherwise "workflow" if WorkflowFactory can load its definition.
     */
    private void fillFlowType(List<Map<String, Object>> tasks) {
        // A null or empty list is left untouched.
        if (CollectionUtils.isEmpty(tasks)) {
            return;
        }
        for (Map<String, Object> task : tasks) {
            String lclxbh = task.get(LCLXBH) == null ? "" : task.get(LCLXBH).toString();
            if (FreeflowFactory.getManager().isFreeflow(null, lclxbh)) {
                task.put("flowType", "freeflow");
            } else {
                // Loading the definition serves only as a check; its return value is ignored.
                try {
                    WorkflowFactory.getWorkflowDefinition(lclxbh);
                } catch (Exception e) {
                    LoggerUtil.error(this.getClass(), "加载流程定义异常", e);
                    continue;
                }
                task.put("flowType", "workflow");
            }
        }
    }

    /**
     * Decides whose data a request may see: a blank WTYHID or one equal to the current user's id
     * returns that user's id with no lookup.
     */
    private String resolveUserId(String wtyhid) {
        String yhid = getCurrUser().getYhid();
        if (!StringUtils.hasText(wtyhid) || wtyhid.equals(yhid)) {
            return yhid;
        }
        // Looks up entrustments where the current user is BWTYHID, SFYX is the character '1', and
        // TODAY is the current date cut to midnight by DateUtils.truncate.
        Map<String, Object> param = new HashMap<>();
        param.put("BWTYHID", yhid);
        param.put("SFYX", '1');
        param.put("TODAY", DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
        List<Map<String, Object>> entrustments = userService.findUserEntrustment(param);
        // Returns WTYHID only if one of those rows has a matching WTYHID. For example, if current
        // user A asks for B and none of A's rows lists B, the loop ends and the exception below is
        // thrown.
        if (!CollectionUtils.isEmpty(entrustments)) {
            for (Map<String, Object> row : entrustments) {
                if (wtyhid.equals(MapUtils.getString(row, WTYHID))) {
                    return wtyhid;
                }
            }
        }
        throw new UserException("无权查看该用户的流程");
    }

    /**
     * Fills SL_KSSJ from WTKSSJ and SL_XGSJ from WTJSSJ, read from the request's parameters, not
     * from the map it fills.
     */
    private void formatDate(Map<String, Object> queryParam) {
        try {
            String startDate = getRequest().getParameter("WTKSSJ");
            // Parsing is strict with the single pattern yyyy-MM-dd, so an impossible value such as
            // month 13, or any other format, raises ParseException instead of rolling over.
            if (StringUtils.hasText(startDate)) {
                queryParam.put("SL_KSSJ", DateUtils.parseDateStrictly(startDate, new String[]{"yyyy-MM-dd"}));
            } else {
                // Blank inputs still put the key with a null value, so both keys are always
                // present after a successful call.
                queryParam.put("SL_KSSJ", null);
            }
            String endDate = getRequest().getParameter("WTJSSJ");
            if (StringUtils.hasText(endDate)) {
                queryParam.put("SL_XGSJ", DateUtils.parseDateStrictly(endDate, new String[]{"yyyy-MM-dd"}));
            } else {
                queryParam.put("SL_XGSJ", null);
            }
        } catch (ParseException e) {
            LoggerUtil.error(this.getClass(), FORMAT_DATE_EXCEPTION_MSG, e);
            throw new UserException(FORMAT_DATE_EXCEPTION_MSG, e);
        }
    }
}
