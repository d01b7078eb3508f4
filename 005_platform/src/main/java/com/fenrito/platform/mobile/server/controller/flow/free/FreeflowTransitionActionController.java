/*
 * Moves one or more free-flow steps to their next handlers from a mobile POST. It parses the body,
 * builds the prefixed opinion and turns the optional time limits into due dates. parseProcessors
 * expands "JS_" role entries into user ids. Then, in a single JDBC transaction, it loops over each
 * comma-separated step id: it registers copy-readers, performs the transition, and resets the
 * free-flow deadline. All steps commit together, or a failure rolls back the work of every step. A
 * missing stepId or nextProcessors, or a non-numeric time limit, throws before any connection is
 * opened.
 */
package com.fenrito.platform.mobile.server.controller.flow.free;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.manager.IFreeflowManager;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.IUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "流程/自由流：流转", tags = "流程/自由流：流转")
@Controller("FREEFLOW_TRANSITION_ACTION")
public class FreeflowTransitionActionController extends BaseController implements IServerController {

    @Override
    @ApiOperation(value = "流转", httpMethod = "POST", produces = "application/json")
    @RequestMapping(value = "/mobile/flow/free/freeflowtransitionaction")
    @ResponseBody
    public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'步骤编号','stepTimeLimit':'','freeflowTimeLimit':'','timeLimitType':'','signature':'签名','opinionType':'意见类型','opinion':'处理意见','nextProcessors':'处理人员','copyReaderUsers':'抄送人员'}") @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // May hold several step ids separated by commas; they are split further down and handled
        // in one transaction.
        String stepIds = MapUtils.getString(params, "stepId");
        String stepTimeLimit = MapUtils.getString(params, "stepTimeLimit");
        String freeflowTimeLimit = MapUtils.getString(params, "freeflowTimeLimit");
        String timeLimitType = MapUtils.getString(params, "timeLimitType");
        String signature = MapUtils.getString(params, "signature");
        String opinionType = MapUtils.getString(params, "opinionType");
        StringBuffer opinion = new StringBuffer(MapUtils.getString(params, "opinion"));
        if (!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(opinion.toString())) {
            // Same format as in the finish endpoint: "AGREE" plus "ok" becomes "AGREE#####ok".
            opinion.insert(0, "#####").insert(0, opinionType);
        }
        // 计算步骤时限
        Date stepDate = null;
        // The due date is counted from the current time, using the request's timeLimitType.
        // Integer.parseInt throws NumberFormatException on non-numeric input, and this code is
        // outside the try, so that error propagates.
        if (!StringUtils.isEmpty(stepTimeLimit)) {
            stepDate = DateUtils.calcuteTaskDue(new Date(), Integer.parseInt(stepTimeLimit), timeLimitType);
        }
        // 计算自由流时限
        Date freeflowDate = null;
        // The free-flow deadline reuses the same timeLimitType as the step deadline.
        if (!StringUtils.isEmpty(freeflowTimeLimit)) {
            freeflowDate = DateUtils.calcuteTaskDue(new Date(), Integer.parseInt(freeflowTimeLimit), timeLimitType);
        }
        // This runs after the date parsing, so a bad time limit fails before a missing step id is
        // reported.
        if (StringUtils.isEmpty(stepIds)) {
            throw new PlatformException("没有获取到需要流转的步骤编号!");
        }
        String nextProcessors = MapUtils.getString(params, "nextProcessors");
        if (StringUtils.isEmpty(nextProcessors)) {
            throw new PlatformException("没有获取到下一步处理人!");
        }
        List<String> nextProcessorsList = Arrays.asList(nextProcessors.split(","));
        // Role entries are expanded into users and duplicates are removed before the list is
        // passed to every transition.
        List<String> nextUsers = parseProcessors(nextProcessorsList);
        // Stays null when no copy-readers are given; the loop checks it with
        // BeanUtils.emptyCollection before calling copyReader.
        List<String> copyReaderUsersList = null;
        String copyReaderUsers = MapUtils.getString(params, "copyReaderUsers");
        if (StringUtils.isNotEmpty(copyReaderUsers)) {
            copyReaderUsersList = Arrays.asList(copyReaderUsers.split(","));
        }
        // For example, "s1,s2" gives two iterations. Each one uses the same users, opinion and
        // dates.
        String[] currentStepIdArr = stepIds.split(",");

        Map<String, Object> resultMap = new HashMap<String, Object>();
        Connection connection = null;
        try {
            connection = new JdbcDAO().getConnection();
            // One transaction covers all steps, so a failure on "s2" also undoes the work already
            // done for "s1".
            connection.setAutoCommit(false);
            IFreeflowManager freeflowManager = FreeflowFactory.getManager();
            // The order for each step is copy-read, then transition, then the free-flow deadline
            // update.
            for (String currentStepId : currentStepIdArr) {
                // 如果需要抄阅，执行抄阅处理
                if (!BeanUtils.emptyCollection(copyReaderUsersList)) {
                    // Copy-reader ids go in as given; unlike nextProcessors, they are not expanded
                    // through parseProcessors.
                    freeflowManager.copyReader(connection, currentStepId, copyReaderUsersList);
                }
                // 执行本步骤的流转处理
                if (stepDate == null) {
                    // With no step time limit, the overload that takes no due date is used.
                    freeflowManager.transition(connection, currentStepId, nextUsers, signature, opinion.toString());
                } else {
                    freeflowManager.transition(connection, currentStepId, nextUsers, stepDate, signature, opinion.toString());
                }
                // 重设自由流时限
                if (freeflowDate != null) {
                    // The free-flow id is looked up for each step on the same connection, so steps
                    // from different free-flows each get their own deadline update.
                    String freeflowId = freeflowManager.queryFreeflowId(connection, currentStepId);
                    freeflowManager.updateFreeflowTimeLimit(connection, freeflowId, freeflowDate);
                }
            }
            // Reached only after every step has succeeded.
            connection.commit();
            resultMap.put("status_code", "0");
            resultMap.put("data_json", "流程成功！");
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            SysLog.error(getClass(), errorMsg);
            // Rolls back the whole batch; the error message is then returned as status "-1".
            JdbcDAO.rollback(connection);
            resultMap.put("status_code", "-1");
            resultMap.put("error_msg", errorMsg);
            return resultMap;
        } finally {
            // Closes the connection after both the commit and the rollback paths.
            CloseUtils.close(connection);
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

    /**
     * 处理岗位角色，将以 JS_ 开头的角色展开为角色下的用户
     */
    private List<String> parseProcessors(List<String> nextProcessorsList) {
        // A set removes duplicates. "JS_R1,u1", where role R1 holds u1 and u2, gives {u1, u2}. The
        // order of the returned list is not fixed.
        Set<String> nextUsers = new HashSet<String>();
        if (!BeanUtils.emptyCollection(nextProcessorsList)) {
            for (String processor : nextProcessorsList) {
                // "JS_" is three characters long, so substring(3) turns "JS_R1" into the role id
                // "R1".
                if (processor.startsWith("JS_")) {
                    String roleId = processor.substring(3);
                    FreeflowRole role = FreeflowFactory.getCache().getFreeflowRole(roleId);
                    // An unknown role or a role with no users adds nothing. If every entry is such
                    // a role, the result is an empty list.
                    if(role != null) {
                        List<IUser> users = role.getUsers();
                        if (!BeanUtils.emptyCollection(users)) {
                            for (IUser user : users) {
                                nextUsers.add(user.getUserId());
                            }
                        }
                    }
                } else {
                    nextUsers.add(processor);
                }
            }
        }
        // Copies the set into a list, which is the type the manager's transition methods take.
        return new ArrayList<String>(nextUsers);
    }
}
