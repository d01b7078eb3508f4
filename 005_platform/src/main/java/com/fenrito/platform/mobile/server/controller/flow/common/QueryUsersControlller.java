/*
 * Serves the mobile query for who may handle the next flow step, and returns up to three candidate
 * lists in one JSON reply. A free-flow id that names a free-flow instance yields the roles allowed
 * to process next for the user. A fixed-flow step id plus the next step's definition id yields
 * handlers grouped by department, and also decides whether all users may be shown. When all users
 * may be shown, the reply adds the organisation tree, built by the recursive deptToJsonString, and
 * the custom user groups. Every outcome, including any exception, is wrapped in a map with
 * status_code "0" or "-1".
 */
package com.fenrito.platform.mobile.server.controller.flow.common;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.usergroup.CustomUserGroup;
import com.fenrito.platform.common.usergroup.CustomUserGroupService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.sort.UserFactory;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.service.WorkflowUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程功能：查询流程办理用户
 */
@Api(value = "流程/公共：查询流程办理用户", tags = {"流程/公共：查询流程办理用户"})
@Controller("QUEYR_USERS")
public class QueryUsersControlller extends BaseController implements IServerController {

    /**
     * 流程功能：查询流程办理用户
     *
     * @param params {Map<String,Object>} 参数:
     *                 freeflowId {String}： 流转ID (可空) ； stepId {String}： 流程步骤编号(可空) ； stepDefId {String}： 下一步步骤定义ID (可空) ； isQueryZzjg
     *                 {String} 是否查询机构人员数据（可为空，默认为true） ； 'userId':'用户ID (可空，为空时取当前登录用户)' ；
     */
    @Override
    @ApiOperation(
        value = "查询流程办理用户",
        httpMethod = "POST",
        produces = "application/json")
    @RequestMapping(value = "/mobile/flow/common/queryusers")
    @ResponseBody
    public Object process(
        @RequestBody
        @ApiParam(
            required = true,
            value = "请求参数：{'freeflowId':'自由流流程ID','stepId':'固定流当前步骤编号',"
                + "'stepDefId':'固定流下一步步骤定义ID','userId':'用户ID'}"

        )
        Map<String, Object> params,
        HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {

        // resultMap is created before the try so the catch block can fill the same map with the
        // error status.
        Map<String, Object> resultMap = new HashMap<>();
        try {
            //1、获取传入的参数
            String freeflowId = StringUtils.trim(MapUtils.getString(params, "freeflowId"));
            String stepId = StringUtils.trim(MapUtils.getString(params, "stepId"));
            String stepDefId = StringUtils.trim(MapUtils.getString(params, "stepDefId"));
            // isQueryZzjg defaults to "true" when missing or blank. Any value other than the exact
            // text "true", such as "false" or "TRUE", suppresses the department tree later.
            String isQueryZzjg = StringUtils.trim(MapUtils.getString(params, "isQueryZzjg"));
            if (StringUtils.isEmpty(isQueryZzjg)) {
                isQueryZzjg = "true";
            }
            // userId is only used for the free-flow role lookup. When it is absent or blank, the
            // id from ActionHelper.getShareId() is used instead.
            String userId = StringUtils.hasText(MapUtils.getString(params, "userId"))
                ? MapUtils.getString(params, "userId") : ActionHelper.getShareId();

            // 角色类型响应json数组
            JSONArray roleUsersArray = new JSONArray();
            // 机构类型响应json数组
            JSONArray deptUsersArray = new JSONArray();
            // 自定义用户组类型响应Json数组
            JSONArray customUsersArray = new JSONArray();

            // 是否查询全部人员
            boolean isShowAll = true;

            // 参数合法性验证，验证流程是否是自由流
            //1、用freeflowId参数分析查询
            if (StringUtils.isNotEmpty(freeflowId)
                && FreeflowFactory.getManager().isFreeflowInstance(null, freeflowId)) {

                // Loading happens only after isFreeflowInstance accepts the id, so an id it
                // rejects leaves roleUsersArray empty rather than failing.
                IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null,
                    freeflowId,
                    false);

                // 获取自由流流程定义下的角色类型列表
                List<FreeflowRole> roleUsers = FreeflowFactory.getCache().
                    getNextRoleProcessors(freeflow.getFreeflowDef(), userId);

                // Roles that report isValid false are skipped entirely. Each kept role carries
                // JSBH from its id, JSMC from its name and JSYH with its valid users, the same
                // shape the fixed-flow branch uses for departments.
                if (!BeanUtils.emptyCollection(roleUsers)) {
                    for (FreeflowRole role : roleUsers) {
                        if (role.isValid()) {
                            JSONObject roleObject = new JSONObject();
                            roleObject.put("JSBH", role.getId());
                            roleObject.put("JSMC", role.getName());

                            JSONArray userArray = new JSONArray();
                            // 获取自由流角色下的用户列表
                            List<IUser> userList = role.getUsers();
                            // Invalid users are left out, so a valid role whose users are all
                            // invalid still appears with an empty JSYH array.
                            for (IUser user : userList) {
                                if (user.isValid()) {
                                    JSONObject userObject = new JSONObject();
                                    userObject.put("userId", user.getUserId());
                                    userObject.put("userName", user.getUserName());
                                    userArray.add(userObject);
                                }
                            }

                            roleObject.put("JSYH", userArray);
                            roleUsersArray.add(roleObject);
                        }
                    }
                }
            }

            //2、用stepId 参数分析查询
            if (StringUtils.isNotEmpty(stepId) && StringUtils.isNotEmpty(stepDefId)) {
                // This branch runs only when both stepId and stepDefId are given; with only one of
                // them, it is skipped and isShowAll stays true. Any exception thrown from here on
                // ends in the status_code -1 reply with no data_json.
                WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);

                Map<IDepartment, List<IUser>> workflowUsers = null;

                //会签或联合审批步骤按步骤获取办理人，否则按流转获取
                if (stepInfo.isCountersignStep() || stepInfo.isJointProcessStep()) {
                    // getUsersByDept groups the step's user list by department, giving the map
                    // keyed by IDepartment that is iterated below.
                    workflowUsers = JDBCUsersCache
                        .getInstance()
                        .getUsersByDept(WorkflowUtils.getStepUsers(stepId));
                } else {
                    WorkflowTransition transition = WorkflowUtils.getWorkflowTransition(stepId,
                        stepDefId);
                    workflowUsers = JDBCUsersCache.getInstance()
                        .getUsersByDept(WorkflowUtils.getTransitionUsers(transition, stepDefId));
                }

                //设置固定流角色信息
                if (CollectionUtils.isNotEmpty(workflowUsers)) {
                    // Each department becomes one entry in roleUsersArray, with its id as JSBH and
                    // its short name as JSMC. When a free-flow id was also given, these entries
                    // follow the free-flow roles in the same array.
                    Set<IDepartment> deptSets = workflowUsers.keySet();
                    for (IDepartment dept : deptSets) {
                        JSONObject roleObject = new JSONObject();
                        roleObject.put("JSBH", dept.getDeptId());
                        roleObject.put("JSMC", dept.getDeptShortName());

                        JSONArray userArray = new JSONArray();
                        // 获取固定流机构下的用户列表
                        List<IUser> userList = workflowUsers.get(dept);
                        for (IUser user : userList) {
                            if (user.isValid()) {
                                JSONObject userObject = new JSONObject();
                                userObject.put("userId", user.getUserId());
                                userObject.put("userName", user.getUserName());
                                userArray.add(userObject);
                            }
                        }
                        roleObject.put("JSYH", userArray);
                        roleUsersArray.add(roleObject);
                    }
                }
                // isShowAll is read from the option of the target step definition, after the lists
                // above are built. This is the only place it can become false, and false
                // suppresses both the department tree and the custom groups.
                isShowAll = stepInfo.getWorkflowDef().findStepDefinition(stepDefId).
                    getWorkflowStepOpt().isShowAllUsers();
            }

            // 显示全部用户且需查询组织机构时，返回机构树
            if (isShowAll && "true".equals(isQueryZzjg)) {

                // 获取排序后的机构
                //<key,IDepartment>
                Map<String, IDepartment> depts = UserFactory.getInstance().getSortDepartment();
                // Only departments whose parent id is exactly "ROOT" are serialized here, in the
                // iteration order of the map from getSortDepartment. Their descendants are reached
                // through the recursion in deptToJsonString.
                if (CollectionUtils.isNotEmpty(depts)) {
                    for (String key : depts.keySet()) {
                        IDepartment dept = depts.get(key);
                        // 判断父级为ROOT时，
                        if ("ROOT".equals(dept.getParentId())) {
                            deptUsersArray.add(deptToJsonString(dept));
                        }
                    }
                }
            }
            if (isShowAll) {
                // Custom groups need only isShowAll, not isQueryZzjg, so isQueryZzjg "false" still
                // returns them when all users may be shown.
                List<CustomUserGroup> userGroupList = CustomUserGroupService.getCustomUserGroup();
                if (!BeanUtils.emptyCollection(userGroupList)) {
                    for (CustomUserGroup userGroup : userGroupList) {
                        JSONObject groupObj = new JSONObject();
                        groupObj.put("groupId", userGroup.getGroupId());
                        groupObj.put("groupName", userGroup.getGroupName());

                        JSONArray userArray = new JSONArray();
                        List<IUser> userList = userGroup.getGroupUsers();
                        // Unlike the role and department lists, group members are copied without
                        // an isValid check.
                        for (IUser user : userList) {
                            JSONObject userObject = new JSONObject();
                            userObject.put("userId", user.getUserId());
                            userObject.put("userName", user.getUserName());
                            userArray.add(userObject);
                        }
                        groupObj.put("users", userArray);

                        customUsersArray.add(groupObj);
                    }
                }
            }

            // data_json always carries all four keys; a list whose branch did not run stays an
            // empty array.
            JSONObject result = new JSONObject();
            result.put("isShowAll", isShowAll);
            result.put("roleUsers", roleUsersArray);
            result.put("deptUsers", deptUsersArray);
            result.put("customUsers", customUsersArray);

            resultMap.put("status_code", "0");
            resultMap.put("data_json", result);

        } catch (Exception e) {
            // Any exception is reduced to its message, which may be null, and returned as
            // error_msg with status_code -1.
            String message = e.getMessage();
            SysLog.error(this.getClass(), message);
            resultMap.put("status_code", "-1");
            resultMap.put("error_msg", message);
        }
        return resultMap;
    }

    /**
     * @return mimeType
     */
    @Override
    public String getMimeType() {
        // getMimeType and getVersion return fixed interface values: the text/json MIME type and
        // version 1.
        return "text/json";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * 机构递归遍历
     */
    public static String deptToJsonString(IDepartment department) {
        // 机构转换为JSON对象
        JSONObject deptUsersObj = new JSONObject();
        // Builds one node of the department tree as JSON text with deptId, the short name as
        // deptName, parentId, the valid users, and childrens. childrens holds the text produced by
        // calling this method again for each child.
        deptUsersObj.put("deptId", department.getDeptId());
        deptUsersObj.put("deptName", department.getDeptShortName());
        deptUsersObj.put("parentId", department.getParentId());

        // 包含的用户列表JSON数组
        JSONArray deptUsersJsonArray = new JSONArray();
        // 机构所属用户列表
        List<IUser> users = department.getAllUsers();

        // When emptyCollection reports no users, the users key is still written as an empty array.
        if (!BeanUtils.emptyCollection(users)) {
            for (IUser user : users) {
                if (user.isValid()) {
                    JSONObject userObject = new JSONObject();
                    userObject.put("userId", user.getUserId());
                    userObject.put("userName", user.getUserName());
                    deptUsersJsonArray.add(userObject);
                }
            }
        }
        // 设置用户列表返回体
        deptUsersObj.put("users", deptUsersJsonArray);
        // 子机构JSON数组
        JSONArray childDeptsJsonArray = new JSONArray();
        // 子机构列表
        List<IDepartment> childDepts = department.getChildrens();

        // Recursion goes as deep as the department tree. For example, ROOT→A→B gives A a childrens
        // array holding B's text, and B an empty childrens array.
        if (!BeanUtils.emptyCollection(childDepts)) {
            for (IDepartment subDept : childDepts) {
                // 递归获取子机构对象json
                String deptJson = deptToJsonString(subDept);
                childDeptsJsonArray.add(deptJson);
            }
        }
        deptUsersObj.put("childrens", childDeptsJsonArray);
        // The node is returned as a string, so each parent stores its children as JSON strings
        // inside childrens.
        return deptUsersObj.toString();
    }

}
