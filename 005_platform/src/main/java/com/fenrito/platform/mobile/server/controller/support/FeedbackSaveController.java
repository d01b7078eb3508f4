/*
 * Saves a feedback entry posted from the mobile client and records the submitter's contact
 * details, both on one JDBC connection with auto-commit off. An empty XH inserts a new
 * T_KIT_FEEDBACK row under a fresh UUID, and any other XH updates the row with that key. The same
 * connection then upserts the contact row in T_KIT_FEEDBACK_FKR, keyed by the logged-in user's id.
 * It then commits and returns status_code "0" with the entry's key, or it rolls back and returns
 * "-1" with the exception message.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 框架：保存问题反馈
 */
@Api(value = "框架：保存问题反馈", tags = {"框架：保存问题反馈"})
@Controller("FEEDBACK_SAVE")
public class FeedbackSaveController extends BaseController implements IServerController {

	/**
	 * 框架：保存问题反馈
	 */
	@Override
	@ApiOperation(value = "保存问题反馈", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping("/mobile/support/feedbacksave")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{'XH':'序号','WTMS':'问题描述','EXPECTT':'期望完成时间','FKRNAME':'提交人'," +
			"'PHONE':'联系电话','QQ':'QQ','EMAIL':'EMAIL'}") @RequestBody Map<String, Object> params, final HttpServletRequest request,
									  final HttpServletResponse response) throws ServletException, IOException {

		//参数
		String xh = MapUtils.getString(params, "XH");
		String wtms = MapUtils.getString(params, "WTMS");
		String expectt = MapUtils.getString(params, "EXPECTT");
		String fkrName = MapUtils.getString(params, "FKRNAME");
		String phone = MapUtils.getString(params, "PHONE");
		String qq = MapUtils.getString(params, "QQ");
		String email = MapUtils.getString(params, "EMAIL");
		// The contact row is keyed by this session id, not by FKRNAME from the body, so a user who
		// sends different names keeps overwriting the same row.
		String userid = ActionHelper.getShareId();//反馈人为登录人
		//结果
		Map<String, Object> resultMap = new HashMap<String, Object>();
		//数据存取
		QueryHelper helper = new QueryHelper();
		JdbcDAO dao = new JdbcDAO();
		// The connection is opened before the try, so a failure here leaves the method as an
		// exception instead of a "-1" result; once past this line, the finally block closes it.
		Connection connection = dao.getConnection();
		//变量
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sql = "";
		//开始
		try {
			//不自动提交
			connection.setAutoCommit(false);
			//判断：序号为空则新增，否则修改
			if (StringUtils.isEmpty(xh)) {//新增
				// New keys are UUID strings, and this value is returned as data_key so the client
				// can send it back as XH to edit the entry.
				xh = UUID.randomUUID().toString();
				sql = "INSERT INTO T_KIT_FEEDBACK (XH,QCONTENT,FKRNAME,PHONE,QQ,EMAIL,EXPECTT,ORGID,CJR,CJSJ,XGR,XGSJ,FKLY) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
				helper.addParameter(Types.VARCHAR, xh);//ID
				helper.addParameter(Types.VARCHAR, wtms);//问题描述
				helper.addParameter(Types.VARCHAR, fkrName);//姓名
				helper.addParameter(Types.VARCHAR, phone);//电话
				helper.addParameter(Types.VARCHAR, qq);//qq
				helper.addParameter(Types.VARCHAR, email);
				// EXPECTT must be in yyyy-MM-dd form. An empty value stores null, while text the
				// format rejects makes parse throw, which jumps to the catch and rolls back.
				helper.addParameter(Types.DATE, StringUtils.isEmpty(expectt) ? null : sdf.parse(expectt));//期望完成时间
				helper.addParameter(Types.VARCHAR, Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", ""));//默认单位
				helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());//创建人
				helper.addParameter(Types.DATE, new Date());//创建时间
				helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());//修改人
				helper.addParameter(Types.DATE, new Date());//修改时间
				helper.addParameter(Types.VARCHAR, "1");

			} else {//修改
				// CJR and CJSJ are wrapped in COALESCE, so an existing creator and creation time
				// are kept and are only filled in when null. XH is bound last because it fills the
				// WHERE placeholder.
				sql = "UPDATE T_KIT_FEEDBACK SET QCONTENT=?,FKRNAME=?,PHONE=?,QQ=?,EMAIL=?,EXPECTT=?,ORGID=?,CJR=COALESCE(CJR,?),CJSJ=COALESCE(CJSJ,?),XGR=?,XGSJ=?,FKLY=? WHERE XH=?";
				helper.addParameter(Types.VARCHAR, wtms);//问题描述
				helper.addParameter(Types.VARCHAR, fkrName);//姓名
				helper.addParameter(Types.VARCHAR, phone);//电话
				helper.addParameter(Types.VARCHAR, qq);//qq
				helper.addParameter(Types.VARCHAR, email);
				helper.addParameter(Types.DATE, StringUtils.isEmpty(expectt) ? null : sdf.parse(expectt));//期望完成时间
				helper.addParameter(Types.VARCHAR, Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", ""));//默认单位
				helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());//创建人
				helper.addParameter(Types.DATE, new Date());//创建时间
				helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());//修改人
				helper.addParameter(Types.DATE, new Date());//修改时间
				helper.addParameter(Types.VARCHAR, "1");
				helper.addParameter(Types.VARCHAR, xh);
			}
			helper.setHql(sql);
			// Auto-commit is off, so this write is not committed until the contact row has also
			// been written.
			dao.executeSQL(connection, helper);

			//清空重用
			helper.clearParameters();
			//保存反馈人 相应信息
			//判断：是否已有记录
			helper.setHql("SELECT * FROM T_KIT_FEEDBACK_FKR WHERE FKR = ? ");
			helper.addParameter(Types.VARCHAR, userid);
			// A non-empty result means the user already has a contact row, which is then updated
			// in place; otherwise one is inserted, so this method never adds a second row for a
			// user who already has one.
			List<DynaBean> fkrList = dao.getListValue(connection, helper);
			//清空重用
			helper.clearParameters();
			//有记录 修改
			if (CollectionUtils.isNotEmpty(fkrList)) {
				helper.setHql("UPDATE T_KIT_FEEDBACK_FKR SET FKRNAME = ?,PHONE = ?,QQ = ?,EMAIL = ? WHERE FKR = ?");
				helper.addParameter(Types.VARCHAR, fkrName);
				helper.addParameter(Types.VARCHAR, phone);
				helper.addParameter(Types.VARCHAR, qq);
				helper.addParameter(Types.VARCHAR, email);
				helper.addParameter(Types.VARCHAR, userid);
			} else {//未录入 新增
				helper.setHql("INSERT INTO T_KIT_FEEDBACK_FKR (XH,FKR,FKRNAME,PHONE,QQ,EMAIL) VALUES (?,?,?,?,?,?) ");
				// The contact row gets its own UUID key, unrelated to the feedback entry's XH.
				helper.addParameter(Types.VARCHAR, UUID.randomUUID().toString());
				helper.addParameter(Types.VARCHAR, userid);
				helper.addParameter(Types.VARCHAR, fkrName);
				helper.addParameter(Types.VARCHAR, phone);
				helper.addParameter(Types.VARCHAR, qq);
				helper.addParameter(Types.VARCHAR, email);
			}
			dao.executeSQL(connection, helper);
			//清空重用
			helper.clearParameters();
			// Committing once here makes the feedback write and the contact write succeed or fail
			// together.
			connection.commit();
			resultMap.put("status_code", "0");
			resultMap.put("data_key", xh);
		} catch (Exception e) {
			// Rolls back both statements. The return below still runs the finally block, so the
			// connection is closed on this path too.
			JdbcDAO.rollback(connection);
			String message = e.getMessage();
			SysLog.error(getClass(), "发生错误:" + message);
			resultMap.put("status_code", "-1");
			resultMap.put("data_result", message);
			return resultMap;
		} finally {
			if (null != connection) {
				CloseUtils.close(connection);
			}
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
