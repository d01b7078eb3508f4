/*
 * Sends a free-flow step back to one or more users given as a comma-separated list. It validates
 * stepId and nextProcessors, splits the list, and calls the manager's sendback on a JDBC
 * connection it opens, with autocommit off. The sendback either commits as a whole or is rolled
 * back. Both checks sit before the try block. So a missing step id or user list throws
 * PlatformException out of the method instead of producing a status map.
 */
package com.fenrito.platform.mobile.server.controller.flow.free;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "流程/自由流：退回", tags = "流程/自由流：退回")
@Controller("FREEFLOW_SENDBACK_ACTION")
public class FreeflowSendbackActionController extends BaseController implements IServerController {

    @Override
    @ApiOperation(value = "退回", httpMethod = "POST", produces = "application/json")
    @RequestMapping(value = "/mobile/flow/free/freeflowsendbackaction")
    @ResponseBody
    public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'步骤编号','opinion':'退回意见','nextProcessors':'处理人员'}") @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Validated before any connection is opened, so a bad request costs no database work.
        String stepId = MapUtils.getString(params, "stepId");
        if (StringUtils.isEmpty(stepId)) {
            throw new PlatformException("没有获取到需要退回的步骤编号!");
        }

        // 获取退回人员
        String nextProcessors = MapUtils.getString(params, "nextProcessors");
        if (StringUtils.isEmpty(nextProcessors)) {
            throw new PlatformException("没有获取到退回人!");
        }
        // Plain comma split with no trimming. "u1,u2" gives [u1, u2], "u1, u2" keeps the space in
        // " u2", and a trailing comma is dropped by String.split.
        List<String> nextUsers = Arrays.asList(nextProcessors.split(","));
        
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // Starts as null so the catch and finally blocks can handle a failure in getConnection
        // itself.
        Connection connection = null;
        try {
            connection = new JdbcDAO().getConnection();
            // Autocommit is off so every write made by sendback lands in one transaction,
            // committed below or rolled back in the catch.
            connection.setAutoCommit(false);
            // 执行本步骤的退回处理
            FreeflowFactory.getManager().sendback(connection, stepId, nextUsers, null);
            // Commit is reached only when sendback returned without throwing.
            connection.commit();
            resultMap.put("status_code", "0");
            resultMap.put("data_json", "流程退回成功！");
        } catch (Exception e) {
            // Undoes any partial sendback writes before the error is reported.
            JdbcDAO.rollback(connection);
            SysLog.error(getClass(), e.getMessage());
            resultMap.put("status_code", "-1");
            resultMap.put("error_msg", e.getMessage());
            // The finally block still runs after this return and closes the connection.
            return resultMap;
        } finally {
            // Runs on both the success and the failure path, so the connection is released once
            // per request.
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

}
