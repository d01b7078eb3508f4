/*
 * Deletes an attachment on one connection with auto-commit off. It looks up the record by WDBH in
 * T_PLATFORM_WJ_WJXX, deletes the file at its resolved MLSY path, and then deletes the record. The
 * commit comes only after both steps finish. Any exception rolls back the DELETE and returns
 * status_code -1 with the message in result. A file that has already been removed is not restored
 * by that rollback. The connection is closed in finally.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.io.CloseUtils;
import com.fenrito.platform.common.utils.io.FileUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Connection;
import java.sql.JDBCType;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api( value = "基础：删除附件", tags = { "基础：删除附件" } )
@Controller("DELETE_FILE")
public class DeleteFileController extends BaseController implements IServerController {

	@ApiOperation( value = "删除附件", httpMethod = "POST", produces = "application/json" )
	@RequestMapping("/mobile/base/deletefile")
	@ResponseBody
	@Override
	public Object process(@ApiParam( required = true, value = "请求参数：{'WDBH':'文档编号'}") @RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String wdbh = MapUtils.getString(params, "WDBH");
		// The flag is compared with the exact string "true" below; any other value, or none,
		// selects the configured store location.
		String isSaveProject = MapUtils.getString(params, "isSaveProject");
		QueryHelper queryHelper = new QueryHelper("SELECT * FROM T_PLATFORM_WJ_WJXX WHERE WJID = ? ");
		queryHelper.addParameter(JDBCType.VARCHAR.getVendorTypeNumber(), wdbh);
		JdbcDAO dao = new JdbcDAO();
		// This call is made outside the try, so an exception from getConnection is thrown out of
		// process and is not turned into a status_code -1 map.
		Connection conn = dao.getConnection();
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// With auto-commit off, the DELETE can still be rolled back if anything throws before
			// commit.
			conn.setAutoCommit(false);
			// 删文档
			DynaBean row = dao.getSingleRow(conn, queryHelper);
			// When no record matches, no file is touched, but the DELETE still runs and the call
			// reports success.
			if (row != null) {
				StringBuffer wdlj = new StringBuffer(BeanUtils.getString(row, "MLSY"));
				// A path without ':' is treated as relative and gets a root prefixed; a path with
				// ':', such as "D:/files/a.pdf", is used as stored. Example: MLSY "upload/a.pdf"
				// with isSaveProject "true" becomes the web app real path followed by
				// "upload/a.pdf".
				if (wdlj.toString().indexOf(':') == -1) {
					if ("true".equals(isSaveProject)) {
						wdlj.insert(0, request.getSession().getServletContext().getRealPath("/"));
					} else {
						// The storeLocation config value is read here, and the web app real path
						// is passed as the second argument.
						String realPath = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.file.storeLocation", request.getSession().getServletContext().getRealPath("/"));
						wdlj.insert(0, realPath);
					}
				}
				FileUtils.deleteFile(wdlj.toString());
				SysLog.info(this.getClass(), "成功删除文件>>>{}", wdlj);
			}
			// 删除附件信息
			QueryHelper deleteHelper = new QueryHelper("DELETE FROM T_PLATFORM_WJ_WJXX WHERE WJID = ?");
			deleteHelper.addParameter(JDBCType.VARCHAR.getVendorTypeNumber(), wdbh);
			dao.executeSQL(conn, deleteHelper);
			conn.commit();
			resultMap.put("status_code", "0");
			resultMap.put("result", "success");
		} catch (Exception e) {
			// This runs on any failure, including a failure in FileUtils.deleteFile, and returns
			// the connection to its pre-DELETE state before it is closed.
			JdbcDAO.rollback(conn);
			String message = e.getMessage();
			SysLog.error(this.getClass(), "删除附件发生错误:" + message);
			resultMap.put("status_code", "-1");
			resultMap.put("result", message);
		} finally {
			if (null != conn) {
				CloseUtils.close(conn);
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
