/*
 * Serves the free-flow workflow screens and their JSON actions under the mapped path. Page
 * handlers load a flow instance and its step through FreeflowFactory's manager and put them into
 * request attributes, together with cache-derived data such as next processors, signature
 * definitions, opinion types, and action and attachment definitions. They then return a view name.
 * The JSON POST handlers copy selected body keys into a string map, hand it to IFreeflowService
 * and return its result map. canOperate gates the transition and sendback pages and every handler
 * that accepts WTYHID, letting the logged-in user act for themselves or for any user who entrusted
 * them.
 */
package com.fenrito.platform.freeflow.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.domain.FreeflowActionDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowAttachmentDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.engine.FreeflowEnvironment;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;
import com.fenrito.platform.freeflow.exception.FreeflowException;
import com.fenrito.platform.freeflow.service.IFreeflowService;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.service.WorkflowUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 自由流程入口控制层
 */
@Controller
@RequestMapping("/platform/freeflow/freeflowcontroller")
public class FreeflowController extends BaseController {

    /**
     * Delegate for every JSON action handler; each handler builds a Map<String, String> of only
     * the keys that service call reads.
     */
    @Autowired
    private IFreeflowService freeflowService;

    /**
     * Prefix for configurable button labels; a suffix such as "transition" yields the key
     * "bd.sys.config.flow.freeflow.operate.transition", and Toolkit falls back to the given
     * default label when the key is not configured.
     */
    private static final String BTN_CONFIG_KEY = "bd.sys.config.flow.freeflow.operate.";

    private static final String STR_FREEFLOWID = "freeflowId";

    private static final String STR_STEPIDS = "stepIds";

    /**
     *流程请求请求域参数
     */
    private static final String STR_CURRENT = "current";
    private static final String STR_CURRENTSTR = "currentStr";
    private static final String STR_LCLXBH = "LCLXBH";
    private static final String STR_SIGNARURE = "signature";
    private static final String STR_STEPID = "stepId";
    private static final String STR_OPINION = "opinion";
    private static final String STR_NEXTPROCESSORS = "nextProcessors";
    private static final String STR_FREEFLOW = "freeflow";
    private static final String STR_BZBH = "BZBH";
    private static final String STR_OPTDESC = "optDesc";
    private static final String STR_FREEFLOWDEFID = "freeflowDefId";

    /**
     * Used only by canOperate to look up the entrustments held by the logged-in user.
     */
    @Autowired
    private IUserService userService;

    /**
     * 跳转到显示自由流程历史步骤界面
     * @param lcbh 流程编号
     * @return 显示自由流程历史步骤界面
     */
    @RequestMapping("/stephistory/{lcbh}")
    public String stepHistory(@PathVariable String lcbh) throws FreeflowException {
        // The flow is loaded with the third argument true, the same as freeflowInfo and unlike the
        // step-action pages, which pass false.
        String freeflowId = lcbh;
        HttpServletRequest request = this.getRequest();
        //加载流程实例
        IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, true);
        // loadFreeflow can return null here; the actions and steps attributes are then skipped,
        // but "freeflow" is still set, to null.
        if (freeflow != null) {
            request.setAttribute("actions", freeflow.getFreeflowDef().findReadonlyActions());
            request.setAttribute("steps", freeflow.getSteps());
        }
        request.setAttribute("freeflow", freeflow);
        request.setAttribute("currentUserId", getCurrUser().getYhid());
        //查询流程中所有已完成的签封步骤
        request.setAttribute("signSteps", FreeflowFactory.getManager().queryFinishSignSteps(null, freeflowId));
        // Only the exact parameter value "yes" turns actions on; a missing parameter or any other
        // value gives false.
        if("yes".equals(request.getParameter("showAction"))){
            request.setAttribute("showAction",true);
        }else {
            request.setAttribute("showAction",false);
        }
        return "/platform/freeflow/stephistory";
    }

    /**
     * 跳转到显示自由流程步骤流转界面
     * @param bzbh 步骤编号或步骤编号列表
     * @param batch 批量标志
     * @return 显示自由流程步骤流转界面
     */
    @RequestMapping("/transitionpage/{bzbh}/{batch}")
    public String transitionPage(@PathVariable String bzbh, @PathVariable String batch) throws FreeflowException {
        // Every failure below, including the non-processor PlatformException, is caught so the
        // transition view still renders and can show the error.
        HttpServletRequest request = this.getRequest();
        Exception exception = null;
        try {
            //若批量标识为true，则bzbh代表的是步骤编号列表
            String stepIds = bzbh;
            // With batch "true" and bzbh "12,34,56", stepId becomes "12" and is used to resolve
            // the flow, while the full list "12,34,56" is kept in the stepIds attribute for the
            // batch submit.
            String stepId = stepIds;
            if ("true".equals(batch)) {
                //多个步骤编号以逗号分隔，取第一个
                stepId = stepIds.split(",")[0];
            }
            // The flow id is resolved from the step, so the page needs only step ids in its path.
            String freeflowId = FreeflowFactory.getManager().queryFreeflowId(null, stepId);
            //加载流程实例和当前操作步骤
            IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, false);
            IFreeflowStep current = freeflow.loadStep(null, stepId);
            request.setAttribute(STR_FREEFLOW, freeflow);
            request.setAttribute(STR_CURRENT, current);
            request.setAttribute(STR_LCLXBH, freeflow.getFreeflowDef().getId());
            request.setAttribute(STR_CURRENTSTR, current.getProcessor());
            // isFirstStep is set only when the flow has exactly one step; otherwise the attribute
            // is absent rather than false.
            if (freeflow.getSteps().size() == 1) {
                request.setAttribute("isFirstStep", true);
            }
            String loginUser = getCurrUser().getYhid();
            // These two user lookups serve only the error message below, which shows display names
            // instead of raw ids.
            IUser user = JDBCUsersCache.getInstance().getUser(current.getProcessor());
            IUser logUser = JDBCUsersCache.getInstance().getUser(loginUser);

            // The step processor must be the logged-in user or one of the users who entrusted
            // them; see canOperate.
            if(!canOperate(current.getProcessor())){
                throw new PlatformException("当前登录人为["+logUser.getUserName()+"],待流转步骤的处理人为["+user.getUserName()+"],非流程处理人不允许进行流转操作!");
            }

            // Next-step candidates grouped by role, computed for the logged-in user rather than
            // for the step processor.
            List<FreeflowRole> roleUsers = FreeflowFactory.getCache().getNextRoleProcessors(freeflow, loginUser);
            request.setAttribute("ROLE_USERS", roleUsers);
            request.setAttribute(STR_STEPIDS, stepIds);
            request.setAttribute(STR_CURRENT, current);
            // Renders the flow time limit as four-digit year, two-digit month and day, and 24-hour
            // hour, minute and second, separated by dashes and colons.
            request.setAttribute("freeflowTimeLimit", DateUtils.stringFormat(freeflow.getTimeLimit(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS"));
            //用户选择模式
            request.setAttribute("userSelectMode", freeflow.getFreeflowDef().getUserSelectMode());
            //获取流程当前处理人的签章定义
            request.setAttribute("freeflowSignatureDef", FreeflowFactory.getCache().getFreeflowSignatureDef(freeflow.getFreeflowDef(), loginUser));
            //意见类型
            request.setAttribute("opinionTypes", FreeflowFactory.getCache().findUserOpinionTypes(freeflow.getFreeflowDef(), loginUser));
            //自由流程按钮的描述
            String optDesc = Toolkit.getConfigValue(BTN_CONFIG_KEY + "transition", "流转");
            request.setAttribute(STR_OPTDESC, optDesc);
        } catch (Exception e) {
            // Only a fixed message is logged here; the exception object itself reaches the view
            // through the "exception" attribute.
            LoggerUtil.error(this.getClass(), "计算流程步骤流转信息异常");
            exception = e;
        }
        // Always set, so the view can test for null to decide between the form and the error
        // display.
        request.setAttribute("exception", exception);
        return "/platform/freeflow/transition";
    }

    /**
     * 跳转到显示自由流程步骤退回界面
     * @param bzbh 步骤编号
     * @return 显示自由流程步骤退回界面
     */
    @RequestMapping("/sendbackpage/{bzbh}")
    public String sendbackPage(@PathVariable String bzbh) throws FreeflowException {
        // Unlike transitionPage, nothing here is wrapped, so a lookup failure or the non-processor
        // PlatformException propagates out of the handler.
        String stepId = bzbh;
        String freeflowId = FreeflowFactory.getManager().queryFreeflowId(null, stepId);
        //加载流程实例和当前操作步骤
        IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, false);
        IFreeflowStep current = freeflow.loadStep(null, stepId);

        String loginUser = getCurrUser().getYhid();

        // This message shows raw user ids, whereas the transition page's message resolves them to
        // names.
        if(!canOperate(current.getProcessor())){
            throw new PlatformException("当前登录人为["+loginUser+"],待退回步骤的处理人为["+current.getProcessor()+"],非流程处理人不允许进行退回操作!");
        }

        HttpServletRequest request = this.getRequest();
        // The send-back targets are the processors of the current step's parent steps, trimmed
        // before lookup; one user is added per parent, so duplicates are kept.
        List<IFreeflowStep> parents = current.getParents();
        List<IUser> users = new ArrayList<IUser>();
        for(IFreeflowStep step : parents){
            String clr = StringUtils.trim(step.getProcessor());
            IUser user = JDBCUsersCache.getInstance().getUser(clr);
            users.add(user);
        }
        // depts and userNum are set only when at least one parent processor was found; the view
        // receives them grouped by department through the users cache.
        if(!BeanUtils.emptyCollection(users)){
            Map<IDepartment, List<IUser>> deptsMap = JDBCUsersCache.getInstance().getUsersByDept(users);
            request.setAttribute("depts", deptsMap);
            request.setAttribute("userNum", users.size());
        }
        request.setAttribute(STR_CURRENT, current);
        request.setAttribute(STR_LCLXBH, freeflow.getFreeflowDef().getId());
        request.setAttribute(STR_CURRENTSTR, current.getProcessor());
        //自由流程按钮的描述
        String optDesc = Toolkit.getConfigValue(BTN_CONFIG_KEY + "sendback", "退回");
        request.setAttribute(STR_OPTDESC, optDesc);
        return "/platform/freeflow/sendback";
    }

    /**
     * 跳转到显示自由流程步骤结束界面
     * @param bzbh 步骤编号
     * @return 显示自由流程步骤结束界面
     */
    @RequestMapping("/finishpage/{bzbh}")
    public String finishPage(@PathVariable String bzbh) throws FreeflowException {
        // Same catch-and-expose pattern as transitionPage: any failure is stored in the
        // "exception" attribute and the finish view is still returned.
        HttpServletRequest request = this.getRequest();
        Exception exception = null;
        try {
            String stepId = bzbh;
            String freeflowId = FreeflowFactory.getManager().queryFreeflowId(null, stepId);
            //加载流程实例和当前操作步骤
            IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, false);
            IFreeflowStep current = freeflow.loadStep(null, stepId);
            request.setAttribute(STR_FREEFLOW, freeflow);
            request.setAttribute(STR_CURRENT, current);
            //获取流程当前处理人的签章定义
            String loginUser = this.getCurrUser().getYhid();
            // The signature definition is resolved for the logged-in user and the flow's
            // definition, matching what the finish POST records under loginUser.
            request.setAttribute("freeflowSignatureDef", FreeflowFactory.getCache().getFreeflowSignatureDef(freeflow.getFreeflowDef(), loginUser));
            //自由流程按钮的描述
            String optDesc = Toolkit.getConfigValue(BTN_CONFIG_KEY + "finishPage", "结束");
            request.setAttribute(STR_OPTDESC, optDesc);
        } catch (Exception e) {
            // As on the transition page, the log carries only a fixed message; the view gets the
            // exception itself.
            LoggerUtil.error(this.getClass(), "计算流程结束信息时异常");
            exception = e;
        }
        request.setAttribute("exception", exception);
        return "/platform/freeflow/finish";
    }

    /**
     * 跳转到显示自由流程步骤抄送处理界面
     * @param bzbh 步骤编号
     * @return 显示自由流程步骤抄送处理界面
     */
    @RequestMapping("/copyreaderpage/{bzbh}")
    public String copyReaderPage(@PathVariable String bzbh) throws FreeflowException {
        // The view receives only the current step, the flow type id and the processor; no
        // permission check is made before the copy-to-readers page is shown.
        String stepId = bzbh;
        HttpServletRequest request = this.getRequest();
        String freeflowId = FreeflowFactory.getManager().queryFreeflowId(null, stepId);
        //加载流程实例和当前操作步骤
        IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, false);
        IFreeflowStep current = freeflow.loadStep(null, stepId);
        request.setAttribute(STR_CURRENT, current);
        request.setAttribute(STR_LCLXBH, freeflow.getFreeflowDef().getId());
        request.setAttribute(STR_CURRENTSTR, current.getProcessor());
        //自由流程按钮的描述
        String optDesc = Toolkit.getConfigValue(BTN_CONFIG_KEY + "copyreader", "抄送");
        request.setAttribute(STR_OPTDESC, optDesc);
        return "/platform/freeflow/copyreader";
    }

    /**
     * 跳转到显示自由流程批量流转处理界面
     * @param lclxbh 流程类型编号
     * @return 显示自由流程批量流转处理界面
     */
    @RequestMapping("/batchtransitionpage/{lclxbh}")
    public String batchTransitionPage(@PathVariable String lclxbh) throws FreeflowException {
        // The path variable is a flow type id, not a step or flow id; the page lists every
        // underway task of that type for one user.
        String freeflowDefId = lclxbh;
        HttpServletRequest request = this.getRequest();
        //查询某个流程类型下当前登录人所处理的所有步骤
        String wtyhid = request.getParameter("WTYHID");
        // A WTYHID parameter is honoured only if it has text and canOperate accepts it, that is,
        // the login user is that user or was entrusted by them; otherwise the login user's own
        // tasks are listed without an error.
        String loginUserId = StringUtils.hasText(wtyhid) && canOperate(wtyhid) ? wtyhid : getCurrUser().getYhid();
        request.setAttribute("tasks", FreeflowFactory.getManager().queryUnderwayFreeflow(null, freeflowDefId, loginUserId));
        //流程类型
        List<DynaBean> beanList = WorkflowUtils.queryUnderwayWorkflowTypes();
        // Each DynaBean is converted to a plain map first, so the list can be serialized as the
        // JSON string the view reads.
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        for (DynaBean bean : beanList) {
            mapList.add(BeanUtils.convertDynaBeanToMap(bean));
        }
        request.setAttribute("workflowTypes", JsonHelper.parseObject(mapList));
        //加载自由流程定义，获取内容页面
        if (StringUtils.isNotEmpty(freeflowDefId)) {
            FreeflowDefinition def = FreeflowFactory.getCache().getFreeflowDef(freeflowDefId);
            if (def != null) {
                String contentPage = def.getContentPage();
                // hasAttr tells the view whether the content page URL already contains a query
                // string, for example true for "page.jsp?id=1" and false for "page.jsp".
                if (StringUtils.isNotEmpty(contentPage)) {
                    //内容页面
                    request.setAttribute("contentPage", contentPage);
                    //判断是否需要添加参数
                    request.setAttribute("hasAttr", contentPage.indexOf('?') > -1);
                }
            }
        }

        return "/platform/freeflow/batchtransition";
    }

    /**
     * 跳转到显示流程相关附件界面
     * @param lcbh 流程编号
     * @param bzbh 步骤编号
     * @return 显示流程相关附件界面
     */
    @RequestMapping("/attachmentspage/{lcbh}/{bzbh}")
    public String attachmentsPage(@PathVariable String lcbh, @PathVariable String bzbh) {
        // Builds three lookups for the attachment view: the flow's attachments, the definitions
        // the user may handle, and which of those definitions already count as handled.
        HttpServletRequest request = this.getRequest();
        String freeflowId = lcbh;
        //加载流程实例
        IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, false);
        // The flow is loaded without a null check, so an unknown flow id fails on the first use of
        // freeflow below.
        request.setAttribute("freeflow", freeflow);
        String stepId = bzbh;
        // The step is optional; an empty bzbh leaves the current attribute unset.
        if (StringUtils.isNotEmpty(stepId)) {
            //加载步骤
            IFreeflowStep current = freeflow.loadStep(null, stepId);
            request.setAttribute("current", current);
        }
        String loginUserId = getCurrUser().getYhid();
        // loadAttachments must run before getAttachments, which reads what this call loaded.
        freeflow.loadAttachments(null);
        List<WorkflowAttachment> attachments = freeflow.getAttachments();
        // These are only the definitions available to the logged-in user, as opposed to
        // allAttachmentDefs below, which holds every definition of the flow.
        List<FreeflowAttachmentDefinition> attachmentDefs = FreeflowFactory.getCache().getAttachmentDefs(freeflow.getFreeflowDef(), loginUserId);
        // Maps each attachment's bh to its definition, matched against all of the flow's
        // definitions, so the view can label attachments the user cannot handle too.
        Map<String, FreeflowAttachmentDefinition> map = new HashMap<String, FreeflowAttachmentDefinition>();
        // Holds definition ids that count as handled for this user; only true is ever stored, so
        // an absent id means false.
        Map<String,Boolean> attchementDefIds = new HashMap<String, Boolean>();
        List<FreeflowAttachmentDefinition> allAttachmentDefs = freeflow.getFreeflowDef().getAttachments();
        // Nested scan: each attachment is compared with each definition by id; an attachment whose
        // definition id matches none is left out of the map.
        if(!BeanUtils.emptyCollection(attachments) && !BeanUtils.emptyCollection(allAttachmentDefs)){
            for(WorkflowAttachment attachment : attachments){
                for(FreeflowAttachmentDefinition def : allAttachmentDefs){
                    if(def.getId().equals(attachment.getAttachmentDefineId())){
                        map.put(attachment.getBh(),def);
                    }
                }
            }
        }
        // Uses the user-specific definitions, so the flags cover only definitions this user may
        // handle.
        if(!BeanUtils.emptyCollection(attachments) && !BeanUtils.emptyCollection(attachmentDefs)){
            for(WorkflowAttachment attachment : attachments){
                for(FreeflowAttachmentDefinition def : attachmentDefs){
                    if(def.getId().equals(attachment.getAttachmentDefineId())){
                        // A definition that is not per-user is flagged as soon as anyone has
                        // uploaded to it; a per-user one is flagged only by the user's own upload.
                        // For example, with a per-user definition D and uploads by users A and B,
                        // user A gets D true while user C gets no entry.
                        if(!def.isAllUserProcess()){attchementDefIds.put(def.getId(),true);}
                        else {
                            // The upload user id is compared by exact string equality with the
                            // login id.
                            if(loginUserId.equals(attachment.getUploadUserId())){
                                attchementDefIds.put(def.getId(),true);
                            }
                        }
                    }
                }
            }
        }
        request.setAttribute("attachments", attachments);
        request.setAttribute("attachmentDefs", attachmentDefs);
        request.setAttribute("attchementDefIds", attchementDefIds);
        request.setAttribute("map", map);
        request.setAttribute("userId", loginUserId);
        return "/platform/freeflow/attachments";
    }

    /**
     * 跳转到显示自由流程信息界面
     * @param bzbh
     *            步骤编号
     * @param bwbh
     *            流程编号，为空或"0"时按步骤编号查询
     * @return 显示自由流程信息界面
     */
    @RequestMapping("/freeflowinfo/{bzbh}/{bwbh}")
    public String freeflowInfo(@PathVariable String bzbh, @PathVariable String bwbh) {
        // Decides whether the logged-in user views the flow or can act on it, and chooses the
        // action definitions to match.
        HttpServletRequest request = this.getRequest();
        String stepId = bzbh;
        String freeflowId = null;
        // A bwbh of "0" or an empty value means the flow id is unknown, so it is resolved from the
        // step id instead.
        if (StringUtils.isNotEmpty(bwbh) && !"0".equals(bwbh)) {
            freeflowId = bwbh;
        } else {
            freeflowId = FreeflowFactory.getManager().queryFreeflowId(null, stepId);
        }
        // 加载流程实例
        IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, true);
        // The flow is used without a null check below, so a failed load surfaces as an exception
        // from this handler.
        request.setAttribute("freeflow", freeflow);
        List<FreeflowActionDefinition> actionDefs = null;
        // Stays null unless a current step belongs to the logged-in user; FreeflowEnvironment is
        // then built with a null step.
        IFreeflowStep currentStep = null;// 获取自由流程当前步骤
        List<IFreeflowStep> stepList = freeflow.getCurrentSteps();
        // Starts as view mode; only an actionable non-reader step owned by the user clears it.
        boolean isView = true;
        if (CollectionUtils.isNotEmpty(stepList)) {
            for (IFreeflowStep step : stepList) {
                String currentUserId = getCurrUser().getYhid();
                // The first current step whose processor exactly equals the login id wins, and the
                // loop breaks there, so any later matching steps are ignored. Entrustments are not
                // consulted here.
                if (step.getProcessor().equals(currentUserId)) {
                    currentStep = step;
                    request.setAttribute("step", step);
                    // 自由流程抄送接收
                    if (step.getProcessType() == ProcessType.READER) {
                        // A reader (copy-to) step leaves isView true, so the user gets the
                        // read-only actions and the V flag below.
                        request.setAttribute("isReader", true);
                    } else {
                        //查询下一处理人
                        List<IUser> users = FreeflowFactory.getCache().getNextProcessors(freeflow, currentUserId);
                        // Next processors are computed for the logged-in user, as in
                        // transitionPage's role-based lookup.
                        request.setAttribute("stepUsers", users);
                        //查询退回步骤的处理人
                        List<IFreeflowStep> parents = step.getParents();
                        // Send-back candidates are built the same way as in sendbackPage: one user
                        // per parent step, processor trimmed before lookup.
                        List<IUser> sendbackUsers = new ArrayList<IUser>();
                        for (IFreeflowStep parentStep : parents) {
                            String clr = StringUtils.trim(parentStep.getProcessor());
                            IUser user = JDBCUsersCache.getInstance().getUser(clr);
                            sendbackUsers.add(user);
                        }
                        request.setAttribute("sendbackUsers", sendbackUsers);
                        // Action definitions for an actionable step depend on both the flow
                        // definition and the current user.
                        actionDefs = FreeflowFactory.getCache().getActionDefs(freeflow.getFreeflowDef(), currentUserId);
                        isView = false;
                    }
                    break;
                }
            }
        }
        // Reached when no current step belongs to the user or when the step is a reader step; both
        // cases get ACTION_OPERATE "V" and the definition's read-only actions.
        if (isView) {
            request.setAttribute("ACTION_OPERATE", "V");
            actionDefs = freeflow.getFreeflowDef().findReadonlyActions();
        }
        // 自由流程动作定义
        request.setAttribute("actionDefs", actionDefs);
        // The environment carries the flow, its business object and the chosen step, or null, for
        // the info view.
        FreeflowEnvironment fenv = new FreeflowEnvironment(freeflow, freeflow.getBusiness(), currentStep);
        request.setAttribute("fenv", fenv);
        return "/platform/freeflow/freeflowinfo";
    }

    /**
     * 获取自由流程相关信息
     * @param params   JSON 数据
     */
    @RequestMapping(value = "/getfreeflowinfo", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getFreeflowInfo(@RequestBody Map<String, Object> params) throws FreeflowException {
        // The service receives the step number, the effective user and the web context path as its
        // only inputs.
        Map<String, String> info = new HashMap<String, String>();
        info.put(STR_BZBH, MapUtils.getString(params,STR_BZBH));

        String wtyhid = MapUtils.getString(params,"WTYHID");
        // Same delegation rule as batchTransitionPage: WTYHID is used only when non-blank and
        // canOperate accepts it, otherwise the session user is used without an error.
        String userId = StringUtils.hasText(wtyhid) && canOperate(wtyhid) ? wtyhid : getCurrUser().getYhid();
        info.put("loginUser", userId);
        // Context path of the request, passed on so the service can build links relative to the
        // web root.
        info.put("webRoot", this.getRequest().getContextPath());
        return freeflowService.getFreeflowInfo(info);
    }

    /**
     * 处理自由流程流转
     */
    @RequestMapping(value = "/transition", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> transition(@RequestBody Map<String, Object> params) throws FreeflowException, ParseException {
        // Copies nine body keys verbatim as strings; all parsing, such as of the time limits, and
        // all validation happen in freeflowService.transition.
        Map<String, String> info = new HashMap<String, String>();
        info.put(STR_STEPIDS, MapUtils.getString(params,STR_STEPIDS));
        info.put(STR_FREEFLOWID, MapUtils.getString(params,STR_FREEFLOWID));
        info.put("stepTimeLimit", MapUtils.getString(params,"stepTimeLimit"));
        info.put("freeflowTimeLimit", MapUtils.getString(params,"freeflowTimeLimit"));
        info.put(STR_SIGNARURE,MapUtils.getString(params,STR_SIGNARURE));
        info.put("processWay", MapUtils.getString(params,"processWay"));
        info.put("opinionType", MapUtils.getString(params,"opinionType"));
        info.put(STR_OPINION, MapUtils.getString(params,STR_OPINION));
        info.put(STR_NEXTPROCESSORS, MapUtils.getString(params,STR_NEXTPROCESSORS));

        return freeflowService.transition(info);
    }

    /**
     * 处理自由流程退回
     */
    @RequestMapping(value = "/sendback", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> sendback(@RequestBody Map<String, Object> params) throws FreeflowException {
        // Only the step id and the chosen processors are forwarded; the service decides how the
        // step is sent back.
        Map<String, String> info = new HashMap<String, String>();
        info.put(STR_STEPID, MapUtils.getString(params,STR_STEPID));
        info.put(STR_NEXTPROCESSORS, MapUtils.getString(params,STR_NEXTPROCESSORS));
        return freeflowService.sendback(info);
    }

    /**
     * 办结
     * @param params   JSON 数据，含步骤编号、意见、签章
     */
    @RequestMapping(value = "/finish", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> finish(@RequestBody Map<String, Object> params) throws FreeflowException {
        // The user recorded for finishing comes from the session and not from the body.
        Map<String, String> info = new HashMap<String, String>();
        info.put(STR_STEPID, MapUtils.getString(params,STR_STEPID));
        info.put(STR_OPINION, MapUtils.getString(params,STR_OPINION));
        info.put(STR_SIGNARURE, MapUtils.getString(params,STR_SIGNARURE));
        // loginUser overrides nothing in params, because the body is never read for this key.
        info.put("loginUser", getCurrUser().getYhid());
        return freeflowService.finish(info);
    }

    /**
     * 处理自由流程抄送
     * @param params   JSON 数据
     */
    @RequestMapping(value = "/copyreader", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> copyReader(@RequestBody Map<String, Object> params) throws FreeflowException {
        // Forwards the step id and the selected readers to freeflowService.copyReader.
        Map<String, String> info = new HashMap<String, String>();
        info.put(STR_STEPID, MapUtils.getString(params,STR_STEPID));
        info.put(STR_NEXTPROCESSORS, MapUtils.getString(params,STR_NEXTPROCESSORS));
        return freeflowService.copyReader(info);
    }

    /**
     * 计算步骤时限
     * @param params   JSON 数据
     */
    @RequestMapping(value = "/calulatesteptimelimit", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> calulateStepTimeLimit(@RequestBody Map<String, Object> params) throws FreeflowException {
        // The step time limit depends only on the flow definition id and the chosen next
        // processors.
        Map<String, String> info = new HashMap<String, String>();
        info.put(STR_FREEFLOWDEFID, MapUtils.getString(params,STR_FREEFLOWDEFID));
        info.put(STR_NEXTPROCESSORS, MapUtils.getString(params,STR_NEXTPROCESSORS));
        return freeflowService.calulateStepTimeLimit(info);
    }

    /**
     * 自由流程相关资料上传
     * @param request    HttpServletRequest
     */
    @RequestMapping(value = "/uploadattachments", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> uploadAttchments(HttpServletRequest request) throws FreeflowException {
        // This is a regular request rather than a JSON body; the raw request is also passed to the
        // service alongside the map.
        Map<String, String> info = new HashMap<String, String>();
        // Each of the three parameters is replaced by "" when absent, so the service never gets
        // null for these keys.
        info.put(STR_BZBH, request.getParameter(STR_BZBH) == null ? "" : request.getParameter(STR_BZBH));
        info.put("attachmentDefId", request.getParameter("attachmentDefId") == null ? "": request.getParameter("attachmentDefId"));
        info.put("attachmentId", request.getParameter("attachmentId") == null ? "" : request.getParameter("attachmentId"));
        info.put("loginUserId", getCurrUser().getYhid());
        return freeflowService.uploadAttachments(info, request);
    }

    /**
     * 自由流程自动匹配
     * @param params   JSON 数据
     */
    @RequestMapping(value = "/autocomplete", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> autoComplete(@RequestBody Map<String, Object> params) throws FreeflowException {
        // Forwards the query text, key, flow type, already selected ids and current processor to
        // the service's auto-complete lookup.
        Map<String, String> info = new HashMap<String, String>();
        info.put("q", MapUtils.getString(params,"q"));
        info.put("KEY", MapUtils.getString(params,"KEY"));
        info.put("LCLXBH", MapUtils.getString(params,"LCLXBH"));
        info.put("selectbhs", MapUtils.getString(params,"selectbhs"));
        info.put(STR_CURRENTSTR, MapUtils.getString(params,STR_CURRENTSTR));
        return freeflowService.autoComplete(info);
    }

    /**
     * 自由流程分支动作选择完毕检查
     * @param params   JSON 数据
     */
    @RequestMapping(value = "/isactionfinish", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> isActionFinish(@RequestBody Map<String, Object> params) throws FreeflowException {
        // Asks the service whether all branch actions of the given flow and definition have been
        // chosen.
        Map<String, String> info = new HashMap<String, String>();
        info.put(STR_FREEFLOWID, MapUtils.getString(params,STR_FREEFLOWID));
        info.put(STR_FREEFLOWDEFID, MapUtils.getString(params,STR_FREEFLOWDEFID));
        return freeflowService.isActionsFinished(info);
    }

    /**
     * 自由流程步骤签章
     * @param params   JSON 数据
     */
    @RequestMapping(value = "/stepsign", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> stepSign(@RequestBody Map<String, Object> params) throws FreeflowException {
        // Forwards the step, flow and definition ids; signing is carried out entirely by the
        // service.
        Map<String, String> info = new HashMap<String, String>();
        info.put(STR_STEPID, MapUtils.getString(params,STR_STEPID));
        info.put(STR_FREEFLOWID, MapUtils.getString(params,STR_FREEFLOWID));
        info.put(STR_FREEFLOWDEFID, MapUtils.getString(params,STR_FREEFLOWDEFID));
        return freeflowService.stepSign(info);
    }

    /**
     * 自由流程删除
     * @param params   JSON 数据
     */
    @RequestMapping(value = "/deletefreeflowlcsl", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> deleteFreeflowLcsl(@RequestBody Map<String, Object> params) throws FreeflowException, SQLException {
        // BHS and isDelBusiness are passed as strings; the service decides how to split the ids
        // and whether business data is deleted too.
        Map<String, String> info = new HashMap<String, String>();
        info.put("BHS", MapUtils.getString(params,"BHS"));
        info.put("isDelBusiness", MapUtils.getString(params,"isDelBusiness"));
        return freeflowService.deleteFreeflowLcsl(info);
    }

    /**
     * 判断当前登录人（或其有效委托人）是否为步骤处理人
     */
    private boolean canOperate(String stepProcesser){
        // Example: login user u2 was entrusted by u1, so the list becomes [u1, u2]; a step
        // processed by u1 or u2 gives true and one processed by u3 gives false.
        String loginUser = getCurrUser().getYhid();
        Map<String,Object> param = new HashMap<String, Object>();
        // The login user is queried as the entrusted party (BWTYHID), so each row names a user
        // (WTYHID) who entrusted them.
        param.put("BWTYHID",loginUser);
        // The value is passed as a char '1', not a string; how it is compared is left to
        // findUserEntrustment.
        param.put("SFYX", '1');
        // Today's date, produced by the common DateUtils.truncate, is passed so the service query
        // can limit entrustments by date.
        param.put("TODAY", com.fenrito.platform.common.utils.DateUtils.truncate(new Date(), 5));
        List<Map<String,Object>> entrustments = userService.findUserEntrustment(param);
        // One entruster id per returned row; duplicates are harmless for the contains check below.
        List<String> list = entrustments.stream().map(entrustment -> MapUtils.getString(entrustment,"WTYHID")).collect(Collectors.toList());
        // The user's own id is always allowed, even with no entrustments at all.
        list.add(loginUser);
        // Matching is exact string equality, so a processor id with surrounding spaces would not
        // match.
        return list.contains(stepProcesser);
    }

}
