/*
 * Handles a mobile countersign "endorse" (加签) request. It reads the step for the posted stepId and
 * builds a WorkflowCommand from it, then asks WorkflowConsole to prepare an endorse transition. It
 * then fills the command with attributes, one new transition entry for the same step definition
 * and the countersign settings, and calls transition on the prepared WorkflowTransition. Helper
 * methods turn '#'-separated user id strings into WorkflowProcesser lists and turn a JSON array
 * string into an attribute map. When sendMsg is "true", one short-message row is written per
 * selected user after the transition, and every outcome comes back as a map with status_code "0"
 * or "-1".
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**   
 * 会签加签
 */
@Api(value = "流程/固定流：会签>加签", tags = "流程/固定流：会签>加签")
@Controller("WORKFLOW_ENDORSE_ACTION")
public class WorkflowEndorseActionController extends BaseController implements IServerController {

    /**
	 * 会签加签
	 */
	@Override
	@ApiOperation(value = "会签加签", httpMethod = "POST", produces = "application/json")
	@RequestMapping("/mobile/flow/fix/endorse")
	@ResponseBody
	public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'步骤ID','opinion':'会签意见','opinionType':'意见类型', "
	        + "'selectSteps':'步骤ID', 'selectUsers':'会签人员', 'status':'流转后步骤状态', 'activePoint':'汇总形式', 'sendMsg':'', "
	        + "'signature':'', 'attributes':''}") @RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Any exception below, including a WorkflowException from the checks or an
		// IllegalArgumentException from attribute parsing, lands in the catch and becomes a
		// status_code "-1" map instead of an HTTP error.
		try {
			String stepId = MapUtils.getString(params, "stepId");
			// The opinion defaults to an empty string, so the buffer is never built from null.
			StringBuffer opinion = new StringBuffer(MapUtils.getString(params, "opinion", ""));
			String opinionType = MapUtils.getString(params, "opinionType");

			String selectUsers = MapUtils.getString(params, "selectUsers");
			String selectReaders = MapUtils.getString(params, "selectReaders");

			String status = MapUtils.getString(params, "status");
			String activePoint = MapUtils.getString(params, "activePoint");
			String sendMsg = MapUtils.getString(params, "sendMsg");

			String signature = MapUtils.getString(params, "signature");

			String attributes = MapUtils.getString(params, "attributes");

			// 拼接意见
			if (!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(opinion.toString())) {
				// The two inserts at index 0 put the type in front of the separator: opinionType
				// "A" and opinion "text" give "A#####text". Nothing is prefixed when either value
				// is empty.
				opinion.insert(0, "#####").insert(0, opinionType);
			}

			/**
			 * 获取步骤参数
			 */
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String definitionId = stepInfo.getWorkflowDefId();
			String stepDefId = stepInfo.getStepDefId();
			String workflowId = stepInfo.getWorkflowId();
			String processer = stepInfo.getProcesser();// 当前处理人
			ProcessType processType = stepInfo.getProcessType();

			/**
			 * 预处理
			 */
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(definitionId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefId);
			command.setProcesser(processer);
			command.setProcessType(processType);

			/**
			 * 预处理结束后 判断是预处理是否完成、当前的流程id是要提交的流程id、当前的步骤id是要提交的步骤id
			 */
			WorkflowTransition transition = console.prepareEndorse(command);
			// prepareEndorse returning null means no matching transition was found, and this is
			// reported as a WorkflowException.
			if (transition == null) {
				throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
			}
			// The command was filled from stepInfo just above, so a mismatch means preparation
			// left a different workflow or step id on it, and the request is refused rather than
			// moving that other task.
			if (!workflowId.equals(command.getWorkflowId()) || !stepId.equals(command.getStepId())) {
				throw new WorkflowException("当前提交的流程信息与存储的流程预处理信息不符，请确认只打开了一个任务列表！");
			}

			// 获取并处理属性
			if (StringUtils.isNotEmpty(attributes)) {
				Map<String, String> attrs = parseAttributes(attributes);
				// putAll merges into whatever attributes preparation already set: names absent
				// from the request are kept, and names present in both take the request's value.
				if (attrs != null && attrs.size() > 0) {// 保留之前设置的属性
					command.getAttributes().putAll(attrs);
				}
			}

			/**
			 * 设定流转信息
			 */
			List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
			// 新建环节，设定ID
			String tstepId = stepInfo.getStepDefId();
			// 新建环节，设定处理类型
			String sprocessType = com.fenrito.platform.workflow.definition.ProcessType.MULTI_MASTER.toString();
			// 新建环节，设定主持人、协办人、抄送人
			String sprocessers = selectUsers;
			String shelpers = null;
			String sreaders = selectReaders;
			// The new entry reuses the current step definition id with type MULTI_MASTER, with
			// selectUsers as masters, no helpers and selectReaders as readers. If no usable user
			// ids remain the method returns null and trans stays empty.
			WorkflowTransitionInfo transInfo = buildTransitionInfo(tstepId, sprocessType, sprocessers, shelpers, sreaders);
			if (transInfo != null) {
				trans.add(transInfo);
			}

			/**
			 * 设置命令参数
			 */
			if (stepInfo.isSerialCountersign()) {
				// For serial countersign the client's status and activePoint are ignored and fixed
				// to FINISH and ALL. Otherwise both are passed through as sent, possibly null, and
				// OPINION_PROCESSOR is the current processer in both branches.
				command.setAttribute("STATUS", "FINISH");
				command.setAttribute("ACTIVE_POINT", "ALL");
				command.setAttribute("OPINION_PROCESSOR", processer);
			} else {
				command.setAttribute("STATUS", status);
				command.setAttribute("ACTIVE_POINT", activePoint);
				command.setAttribute("OPINION_PROCESSOR", processer);
			}
			// COUNTERSIGN_COMMAND, the transition list, the TRANSITION type, the opinion and the
			// signature are set only after preparation has run.
			command.setAttribute("COUNTERSIGN_COMMAND", "ENDORSE");
			command.setTransitionInfo(trans);
			command.setCommandType(WorkflowCommandType.TRANSITION);
			command.setOpinion(opinion.toString());
			command.setSignature(signature);

			/**
			 * 执行流转
			 */
			WorkflowConsole.getInstance().transition(transition);
			// Messages are written only after transition returns without throwing, and only when
			// sendMsg is exactly the string "true".
			if ("true".equals(sendMsg)) {
				// 保存短信信息
				saveMsg(stepInfo, sprocessers);
			}
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			resultMap.put("data_json", "流转成功！");
			return resultMap;
		} catch (Exception e) {
			// The exception message is both logged and returned to the client as error_msg.
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
			return map;
		}
	}

    /**
     * 构建流转环节信息
     */
    private WorkflowTransitionInfo buildTransitionInfo(String tstepId, String sprocessType, String sprocessers, String shelpers,
            String sreaders) {
        // Returns null before anything is built when the step definition, the type or the
        // processer string is blank, and the caller then adds nothing.
        if (StringUtils.isBlank(tstepId) || StringUtils.isBlank(sprocessType) || StringUtils.isBlank(sprocessers)) {
            return null;
        }
        WorkflowTransitionInfo transInfo = new WorkflowTransitionInfo();
        // stepDefineId
        transInfo.setStepDefId(tstepId);
        // 设置主持人
        ProcessType processType = ProcessType.valueOf(sprocessType);
        List<String> sprocs = this.buildProcessersList(sprocessers);
        if (BeanUtils.emptyCollection(sprocs)) {
            return null;
        }
        List<WorkflowProcesser> procList = new ArrayList<WorkflowProcesser>();
        for (String s : sprocs) {
            // Masters get MULTI_MASTER only when that type was passed in, and any other type
            // yields SINGLE_MASTER.
            WorkflowProcesser proces = new WorkflowProcesser(s, processType == ProcessType.MULTI_MASTER ? ProcessType.MULTI_MASTER
                    : ProcessType.SINGLE_MASTER);
            procList.add(proces);
        }
        // Helpers and readers are appended to this same list after the masters, so masters "u1#u2"
        // with readers "r1" give u1 and u2 as MULTI_MASTER followed by r1 as READER.
        transInfo.setProcessers(procList);

        // 设置协办人
        List<String> helperList = this.buildProcessersList(shelpers);
        if (!BeanUtils.emptyCollection(helperList)) {
            for (String s : helperList) {
                WorkflowProcesser proces = new WorkflowProcesser(s, ProcessType.HELPER);
                transInfo.getProcessers().add(proces);
            }
        }

        // 设置抄送人
        List<String> readerList = this.buildProcessersList(sreaders);
        if (!BeanUtils.emptyCollection(readerList)) {
            for (String s : readerList) {
                WorkflowProcesser proces = new WorkflowProcesser(s, ProcessType.READER);
                transInfo.getProcessers().add(proces);
            }
        }
        return transInfo;
    }

    /**
     * 构建处理人集合，以“#”分隔
     */
    private List<String> buildProcessersList(String strList) {
        List<String> processers = new ArrayList<String>();
        // A blank input returns null, not an empty list, and callers test the result with
        // BeanUtils.emptyCollection before using it.
        if (StringUtils.isBlank(strList)) {
            return null;
        }
        String[] ps = strList.split("#");
        if (ps != null && ps.length > 0) {
            for (String str : ps) {
                // Blank pieces between separators are dropped, so "a##b# " yields [a, b].
                if (!StringUtils.isBlank(str))
                    processers.add(str);
            }
        }
        return processers;
    }

    /**
     * Expects a JSON array of objects with name and value: for example [{name:'zbr',value:'1'}]
     * gives zbr=1. A later entry with the same name overwrites an earlier one.
     */
    private Map<String, String> parseAttributes(String attributes) {
        if (StringUtils.isEmpty(attributes)) {
            StringBuffer sb = new StringBuffer();
            sb.append("attributes=[{name:'zbr',value:''}]");
            attributes = sb.toString();
        }
        Map<String, String> attrs = new HashMap<String, String>();
        try {
            JSONArray array = JSONArray.fromObject(attributes);
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    String name = json.getString("name");
                    String value = json.getString("value");
                    attrs.put(name, value);
                }
            }
        } catch (Exception e) {
            SysLog.error(this.getClass(), e.getMessage());
            // Any parse or lookup error is logged and rethrown as an IllegalArgumentException
            // carrying the same message.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return attrs;
    }

	/**
	 * Writes one row per '#'-separated user id straight into T_SHORTMESSAGE_TEMP. The text
	 * combines the business's getDwmc value with the flow description, the sender is the current
	 * share name, and the receiver's mobile and name come from JDBCUsersCache.
	 */
	private void saveMsg(WorkflowStepInfo stepInfo, String users) {
		String ywlx = stepInfo.getBusinessType();
		String bt = stepInfo.getWorkflow().getBusiness().getDwmc();
		String ywmc = stepInfo.getWorkflow().getWorkflowDefinition().getFlowDesc();
		if (StringUtils.isNotEmpty(users)) {
			String[] ps = users.split("#");
			for (String userId : ps) {
				IUser user = JDBCUsersCache.getInstance().getUser(userId);
				Map<String, String> map = new HashMap<String, String>();
				map.put("DESTADDR", user.getMobile());
				map.put("CONTENT", "您有一个【" + bt + "】的" + ywmc + "流程任务，请及时处理！");
				map.put("FSR", ActionHelper.getShareName());
				map.put("JSR", user.getUserName());
				map.put("YWLX", ywlx);
				// XH is a random UUID with the dashes removed and upper-cased, giving 32 hex
				// characters per row.
				map.put("XH", UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
				new FormBeanDAO().insert(null, "T_SHORTMESSAGE_TEMP", map); // 直接插入发送表
			}
		}

	}

	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
