/*
 * Looks up the flow instance whose YWXTBH equals the given businessId and returns its identifiers
 * and status, plus step state and available actions when a stepId is also given. One SQL row
 * supplies the instance columns together with LSBZS, the number of T_WORKFLOW_LSBZ rows for that
 * instance. The SFZYLC column selects between two branches: free flows take their data from the
 * FlowUtils freeflow helpers, while other flows go through WorkflowFactory's step info and step
 * option definition to compute unfinished actions, opinion info and a flowBtn object of boolean
 * flags. No matching row gives status 0 with an empty data_json; any exception gives status -1
 * with its message.
 */
package com.fenrito.platform.mobile.server.controller.flow.common;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.flow.FlowUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepOptDefinition;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 根据业务系统编号加载流程相关信息
 */
@Api(value = "流程/公共：根据业务序号加载流程相关信息及状态", tags = "流程/公共：根据业务序号加载流程相关信息及状态")
@Controller(value="LOAD_FLOW_INFO")
public class LoadFlowInfoController extends BaseController implements IServerController{
	@SuppressWarnings("deprecation")
	@Override
	@ApiOperation(value = "根据业务序号加载流程相关信息及状态", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/flow/common/loadFlowInfo")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数："
	+ "{'businessId':'','stepId':''}") @RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response)
					throws ServletException, IOException {
		try{
			String businessId = MapUtils.getString(params, "businessId");
			String stepId = MapUtils.getString(params, "stepId");
			JSONObject result = new JSONObject();
			// The correlated subquery counts history rows whose LCSLBH equals this instance's BH,
			// and that count is returned as LSBZS for the first-step checks below.
			String sql ="SELECT SL.*,(SELECT COUNT(0) FROM T_WORKFLOW_LSBZ WHERE LCSLBH=SL.BH) LSBZS  FROM T_WORKFLOW_GZLCSL SL WHERE YWXTBH=?";
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, businessId);
			JdbcDAO dao = new JdbcDAO();
			// Null when no instance has this businessId; the whole block is then skipped and an
			// empty JSON object is returned as success.
			DynaBean bean =dao.getSingleRow(null, query);
			if(bean != null){
				String lcslbh = BeanUtils.getString(bean, "BH");
				result.put("LCSLBH",lcslbh);
				/** 流程类型编号 **/
				String lclxbh = BeanUtils.getString(bean, "LCLXBH");
				result.put("LCLXBH", lclxbh);
				/** 流程发起人 **/
				result.put("LCFQR",BeanUtils.getString(bean, "SLR"));
				/** 流程办结人 **/
				result.put("LCBJR",BeanUtils.getString(bean, "BJR"));
				/** 业务状态 **/
				result.put("YWZT",BeanUtils.getString(bean, "YWZT"));
				/** 当前用户是否关注 **/
				boolean sfgz =(ActionHelper.getShareId() + ",").equals(BeanUtils.getString(bean, "GZYH"));
				// True only when GZYH is exactly the current share id followed by a comma; for
				// user u9, "u9," gives true but "u1,u9," gives false.
				result.put("SFGZ", sfgz);
				/** 是否是自由流程 **/
				boolean isFreeflow ="1".equals(BeanUtils.getString(bean, "SFZYLC"));
				// Only the string "1" marks a free flow; null or any other SFZYLC value takes the
				// regular workflow branch.
				result.put("isFreeflow", isFreeflow);
				// The revocable step is looked up with the helper matching the flow kind, and the
				// key is left out of the result when nothing is found.
				String canRevokeStepId = isFreeflow? FlowUtils.getFreeFlowCanRevokeStepId(lcslbh):
					FlowUtils.getWorkFlowCanRevokeStepId(lcslbh);
				if(StringUtils.isNotEmpty(canRevokeStepId)){
					result.put("canRevokeStepId", canRevokeStepId);
				}
				// Without a stepId the response carries only the instance-level fields set above.
				if(StringUtils.isNotEmpty(stepId)){
					/** 是否是第一步 **/
					if(isFreeflow){
						// A free flow counts as being on its first step only when it has no
						// history rows at all.
						result.put("isFirstStep", BeanUtils.getInteger(bean,"LSBZS").intValue()==0);
						result.put("isExistUnfinishedAction", FlowUtils.isExistUnfinishedActionForFreeflow(lclxbh,lcslbh,stepId));
						result.put("Actions", FlowUtils.getFreeflowMobileActions(lclxbh,stepId));
						result.put("opinionInfo", FlowUtils.getFreeflowOpinionInfo(stepId));
					}else{
						// Regular flows use a looser threshold: an LSBZS of 0 or 1 both count as
						// the first step, whereas 1 would be false in the free-flow branch.
						result.put("isFirstStep", BeanUtils.getInteger(bean,"LSBZS").intValue()<=1);
						// Both stepInfo and its stepOpt are read unguarded below, so a failed
						// lookup ends in the catch block with status -1.
						WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
						WorkflowStepOptDefinition stepOpt = stepInfo.getStepOpt();
						/** 是否存在未处理完 的事项 **/
						IWorkflow workflow = stepInfo.getWorkflow();
						boolean isExistUnfinishedAction = false;
						// The unfinished-action check runs only when the flow definition exists
						// and enables action checking, and it is skipped for reader-type steps; in
						// every other case the flag stays false.
						if(workflow.getWorkflowDefinition() != null && 
								workflow.getWorkflowDefinition().isCheckActionProcess()){
							if(!ProcessType.READER.equals(stepInfo.getProcessType())){
								List<String> actions = WorkflowFactory.getWorkflowManager()
								/** userId传null **/
								.getUnfinishedActions(null,stepId, stepInfo.getStepDefId());
								// Any non-empty list of unfinished actions is enough to set the
								// flag; the actions themselves are not returned.
								if(CollectionUtils.isNotEmpty(actions)){
									isExistUnfinishedAction = true;
								}
							}
						}
						result.put("isExistUnfinishedAction",isExistUnfinishedAction);
						/** 可执行的事项 **/
						result.put("Actions", FlowUtils.getWorkflowMobileActions(stepInfo.getStepDefId()));
						result.put("opinionInfo", FlowUtils.getWorkflowOpinionInfo(stepInfo));
						/** 流程按钮 **/
						JSONObject btnObj = new JSONObject();
						/** 是否可以流转 **/
						btnObj.put("canTransition", stepInfo.isCanTransition() && stepOpt.isShowSglz());
						/** 是否可以转办 **/
						btnObj.put("canTurnDeal", stepInfo.canTurnDeal());
						/** 是否可以阅读 **/
						btnObj.put("canReaded", stepInfo.isProcessReader());
						// Each button flag combines a capability from stepInfo with a display
						// switch from stepOpt where one exists, and send-back is additionally
						// hidden when the current processing is a read-only reader step.
						btnObj.put("canSendback", stepInfo.isCanSendback()
								&& stepOpt.isShowTh() && !stepInfo.isProcessReader());
						/** 是否可以分发给抄送人 **/
						btnObj.put("canCopyReader", stepOpt.isShowCs());
						/** 是否可以协办办理完毕           **/
						btnObj.put("canProcessHelper", stepInfo.isProcessHelper()
								&& stepOpt.isShowXbblwb());
						/** 是否可以办理完毕           **/
						btnObj.put("canSingleFinish", stepInfo.isCanFinishUserDef() && stepOpt.isShowBlwb());
						/** 是否可以结束流程           **/
						btnObj.put("canFinish", stepInfo.isCanFinish() && stepOpt.isShowJslc());
						/** 是否可以加签    **/
						btnObj.put("canCountersign", stepInfo.isCanCountersign());
						/** 是否可以会签反馈  **/
						btnObj.put("canFeedback", stepInfo.isCanFeedback());
						/** 是否可以批注    **/
						btnObj.put("canEndorse", stepInfo.isCanEndorse());
						/** 是否可以完成会签**/
						btnObj.put("canCountersignFinish", stepInfo.isCanCountersignFinish());
						/** 是否可以会办  **/
						btnObj.put("canJointProcess", stepInfo.isCanJointProcess());
						/** 是否可以会办反馈**/
						btnObj.put("canJointProcessFeedback", stepInfo.isCanJointProcessFeedback());
						/** 是否可以会办反馈并流转**/
						btnObj.put("canJointProcessTransition", stepInfo.isCanJointProcessTransition());
						/** 是否可以完成会办**/
						btnObj.put("canJointProcessFinish", stepInfo.isCanJointProcessFinish());
						// Only regular flows get the flowBtn object; a free-flow response has no
						// flowBtn key at all.
						result.put("flowBtn", btnObj);
					}
				}
			}
			// Built inside the try so a failure anywhere above skips it and the catch returns a
			// separate error map.
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			resultMap.put("data_json", result);
			return resultMap;
		}catch (Exception e) {
			// getMessage may be null, in which case both the log entry and error_msg carry null.
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			Map<String, Object> map =new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg",message );
			return map;
		}
	}

	/**
	 * Required by IServerController together with getVersion, which reports version 1.
	 */
	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
