/*
 * Handles a mobile request that may add or remove a custom user group, then returns the current
 * custom groups with their members. process reads groupName, userIds, groupId and opType from the
 * JSON body. INSERT writes a row through insert, DELETE removes one through delete, and any other
 * opType skips straight to the listing. The listing from CustomUserGroupService.getCustomUserGroup
 * is turned into a JSON array of groups, each with a users array. Any exception is caught and
 * returned as status_code -1 with its message in error_msg.
 */
package com.fenrito.platform.mobile.server.controller.flow.common;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.usergroup.CustomUserGroup;
import com.fenrito.platform.common.usergroup.CustomUserGroupService;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Types;
import java.util.Date;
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

/**
 * @Description: 自定义用户组管理
 */
@Api(value = "流程/公共：自定义用户组管理", tags = "流程/公共：自定义用户组管理")
@Controller("USER_GROUP_MANAGE")
public class UserGroupManageController extends BaseController implements IServerController {

    @Override
    @ApiOperation(value = "自定义用户组管理", httpMethod = "POST", produces = "application/json")
    @RequestMapping("/mobile/flow/common/usergroupmanage")
    @ResponseBody
    public Object process(@ApiParam(required = true, value = "请求参数：{'userIds':'用户IDS','groupName':'用户组名称','opType':'操作类型 INSERT/DELETE'}")@RequestBody Map<String, Object> params, HttpServletRequest request,
                          HttpServletResponse response) throws ServletException, IOException {
        // Created before the try so that the success path and the catch both fill and return the
        // same map.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            String groupName = MapUtils.getString(params, "groupName");
            String userIds = MapUtils.getString(params, "userIds");
            String groupId = MapUtils.getString(params, "groupId");
            String opType = MapUtils.getString(params, "opType");
            // The match is exact and case-sensitive, so a null opType or a value such as "insert"
            // or "UPDATE" writes nothing and only returns the list.
            if ("INSERT".equals(opType)) {
                // Only userIds is checked here; groupName is passed on without a check.
                if (StringUtils.isEmpty(userIds)) {
                    throw new Exception("用户不能为空！");
                }
                //添加自定义用户组
                insert(groupName, userIds);
            } else if ("DELETE".equals(opType)) {
                //删除自定义用户组
                delete(groupId);
            }
            //获取自定义用户组，返回结果
            JSONArray customUsersArray = new JSONArray();
            // Fetched only after the optional write step, so the listing is read once the insert
            // or delete has been issued.
            List<CustomUserGroup> userGroupList = CustomUserGroupService.getCustomUserGroup();
            // When no groups come back, data_json is still present as an empty JSON array.
            if (!BeanUtils.emptyCollection(userGroupList)) {
                for (CustomUserGroup userGroup : userGroupList) {
                    JSONObject groupObj = new JSONObject();
                    groupObj.put("groupId", userGroup.getGroupId());
                    groupObj.put("groupName", userGroup.getGroupName());
                    JSONArray userArray = new JSONArray();
                    List<IUser> userList = userGroup.getGroupUsers();
                    // Each member becomes {userId, userName}, so a group with two members gets a
                    // users array of length two.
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
            resultMap.put("status_code", "0");
            resultMap.put("data_json", customUsersArray);
        } catch (Exception e) {
            // getMessage can be null for an exception without a message, in which case error_msg
            // is null.
            String message = e.getMessage();
            SysLog.error(getClass(), message);
            resultMap.put("status_code", "-1");
            resultMap.put("error_msg", message);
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
     * 添加自定义用户组，返回新记录的序号
     */
    private String insert(String groupName, String userIds) {
        // The generated id is the row key XH and is what insert returns.
        String xh = Toolkit.getID();
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // The nine columns must stay in the same order as the nine addParameter calls below.
        sql.append("INSERT INTO T_PLATFORM_ZDYYHZ(XH,SSR,YHZMC,YHZRY,ORGID,CJR,CJSJ,XGR,XGSJ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, xh);
        // SSR holds the current user's id, the same value delete requires to match a row.
        query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
        query.addParameter(Types.VARCHAR, groupName);
        query.addParameter(Types.VARCHAR, userIds);
        query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
        // CJR and XGR both get the current user's name, and CJSJ and XGSJ each get a new Date.
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        dao.executeSQL(query);
        return xh;
    }

    /**
     * 删除自定义用户组
     */
    private void delete(String xh) {
        JdbcDAO dao = new JdbcDAO();
        // With the SSR condition, a groupId that belongs to another user's group matches no row
        // and deletes nothing.
        QueryHelper query = new QueryHelper("DELETE FROM T_PLATFORM_ZDYYHZ WHERE XH=? AND SSR=? ");
        query.addParameter(Types.VARCHAR, xh);
        query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
        dao.executeSQL(query);
    }

}
