/*
 * Gives a mobile client what it needs before acting on a free-flow step. It resolves the free-flow
 * id from the step id, loads the instance, and fills four JSON containers with flow ids and
 * settings. For TRANSITION or FINISH it adds signature settings and opinion types for the user.
 * For SENDBACK it adds the users who handled the parent steps. These containers are wrapped,
 * together with a FlowUtils entry keyed by the flow definition, under fixed keys in data_json. Any
 * exception gives status_code "-1" with its message.
 */
package com.fenrito.platform.mobile.server.controller.flow.free;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.domain.FreeflowOpinionTypeDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowSignatureDefinition;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.flow.FlowUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "流程/自由流：流转前信息", tags = "流程/自由流：流转前信息")
@Controller("LOAD_FREEFLOW_PROCESS_BEFORE_INFO")
public class LoadFreeflowProcessBeforeInfoController extends BaseController implements IServerController {

    @Override
    @ApiOperation(value = "流转前信息", httpMethod = "POST", produces = "application/json")
    @RequestMapping(value = "/mobile/flow/free/loadfreeflowprocessbeforeinfo")
    @ResponseBody
    public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'步骤编号','opType':'操作类型，按操作类型分别加载不同的信息 (TRANSITION:流转；SENDBACK：退回,FINISH：结束)','userId':'用户ID'}") @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            // Trimmed, so surrounding spaces in the step id or opType do not break the matches
            // below.
            String stepId = StringUtils.trim(MapUtils.getString(params, "stepId"));
            String opType = StringUtils.trim(MapUtils.getString(params, "opType"));
            // A userId without text falls back to the current shared id; this user decides which
            // signature and opinion-type settings apply.
            String userId = StringUtils.hasText(MapUtils.getString(params, "userId")) ? MapUtils.getString(params,
                    "userId") : ActionHelper.getShareId();
            // All four containers go into the result for every opType; the ones a branch does not
            // fill stay empty.
            JSONObject lcObject = new JSONObject(); // 流程信息
            JSONObject qzObject = new JSONObject(); // 签章
            JSONArray yjlxArray = new JSONArray(); // 意见类型
            JSONArray pclrArray = new JSONArray(); // 上一步处理人员
            // 获取流程实例对象
            String freeflowId = FreeflowFactory.getManager().queryFreeflowId(null, stepId);
            IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, false);
            lcObject.put("stepId", stepId); // 步骤编号
            lcObject.put("businessId", freeflow.getBusinessId()); // 业务ID
            lcObject.put("freeflowId", freeflowId); // 自由流实例ID
            lcObject.put("freeflowDefId", freeflow.getFreeflowDefId()); // 自由流定义ID
            lcObject.put("userSelectMode", freeflow.getFreeflowDef().getUserSelectMode()); // 处理人选择方式
            // The match is case-sensitive. Any other opType, for example "transition", fills only
            // the flow info and the FlowUtils entry.
            if ("TRANSITION".equals(opType)
                    || "FINISH".equals(opType)) {
                // 获取签名信息
                FreeflowSignatureDefinition signatureDef = FreeflowFactory.getCache().getFreeflowSignatureDef(
                        freeflow.getFreeflowDef(), userId);
                // canSign needs both a signature definition for this user and isShowSignature to
                // be true. With a definition but no signature display, canSign is false while the
                // description keys are still sent.
                qzObject.put("canSign", signatureDef != null && freeflow.isShowSignature(null));
                if (signatureDef != null) {
                    qzObject.put("signDesc", signatureDef.getSignatureDesc());
                    qzObject.put("agreeDesc", signatureDef.getAgreeDesc());
                    qzObject.put("noAgreeDesc", signatureDef.getNoAgreeDesc());
                }
                // 获取意见类型
                List<FreeflowOpinionTypeDefinition> types = FreeflowFactory.getCache()
                        .findUserOpinionTypes(freeflow.getFreeflowDef(), userId);
                if (!BeanUtils.emptyCollection(types)) {
                    for (FreeflowOpinionTypeDefinition type : types) {
                        // Opinion types that are not valid are left out of the list.
                        if (type.isValid()) {
                            JSONObject yjlx = new JSONObject();
                            yjlx.put("typeCode", type.getOpinionTypeCode());
                            yjlx.put("typeName", type.getOpinionTypeName());
                            yjlxArray.add(yjlx);
                        }
                    }
                }
            } else if ("SENDBACK".equals(opType)) {
                // 组装上一步处理人员
                freeflow.loadStepInfo(null);
                // Only the current steps are searched. A stepId that is not current yields an
                // empty parent-user list.
                List<IFreeflowStep> stepList = freeflow.getCurrentSteps();
                for (IFreeflowStep step : stepList) {
                    // Matches the requested step; the break below stops after the first match.
                    if (stepId.equals(step.getStepId())) {
                        List<IFreeflowStep> pstepList = step.getParents();
                        for (IFreeflowStep pstep : pstepList) {
                            JSONObject userObject = new JSONObject();
                            // Each parent step's processor id is resolved through the user cache.
                            // Unknown or invalid users are skipped.
                            IUser user = JDBCUsersCache.getInstance().getUser(pstep.getProcessor());
                            if (user != null && user.isValid()) {
                                userObject.put("userId", user.getUserId());
                                userObject.put("userName", user.getUserName());
                                userObject.put("userSex", user.getUserSex());
                                // Keeps one user who handled several parent steps from being
                                // listed twice.
                                if (!pclrArray.contains(userObject)) {
                                    pclrArray.add(userObject);
                                }
                            }
                        }
                        break;
                    }
                }
            }
            JSONObject result = new JSONObject();
            // Fixed response keys: LCXX holds the flow info, QZXX the signature, YJLX the opinion
            // types and FBZCLR the parent-step users.
            result.put("LCXX", lcObject);
            result.put("QZXX", qzObject);
            result.put("YJLX", yjlxArray);
            // Computed for every opType from the free-flow definition id.
            result.put("KJYJ", FlowUtils.getflowKjyj(freeflow.getFreeflowDefId()));
            result.put("FBZCLR", pclrArray);
            resultMap.put("status_code", "0");
            resultMap.put("data_json", result);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            SysLog.error(getClass(), errorMsg);
            resultMap.put("status_code", "-1");
            resultMap.put("error_msg", errorMsg);
        }
        return resultMap;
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
