/*
 * Streams a stored attachment into the HTTP response. The record is found by wdbh in
 * T_PLATFORM_WJ_WJXX. Its MLSY path is resolved against a base directory, and the file is copied
 * byte by byte to the response output stream after Content-Type and Content-Disposition are set
 * from that path. The method also returns a status map, but on success the output stream has
 * already been closed by then. A missing file sets HTTP 404. When no record matches, nothing is
 * written and the returned map is empty.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.io.CloseUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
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

@Api( value = "基础：附件下载", tags = { "基础：附件下载" } )
@Controller("FILE_DOWNLOAD")
public class FileDownloadController extends BaseController implements IServerController {

	@ApiOperation( value = "附件下载", httpMethod = "POST", produces = "application/json" )
	@RequestMapping("/mobile/base/filedownload")
	@ResponseBody
	@Override
	public Object process(@ApiParam( required = true, value = "请求参数：{'wdbh':'附件编号'}")@RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		InputStream in = null;
		// The stream is taken before the try so that every catch block can close it.
		OutputStream out = response.getOutputStream();
		try {
			// 取参数
			String wdbh = MapUtils.getString(params, "wdbh");
			QueryHelper queryHelper = new QueryHelper("SELECT * FROM T_PLATFORM_WJ_WJXX WHERE WJID = ? ");
			queryHelper.addParameter(JDBCType.VARCHAR.getVendorTypeNumber(), wdbh);
			JdbcDAO dao = new JdbcDAO();
			DynaBean row = dao.getSingleRow(null, queryHelper);
			if (null != row) {
				// 取文档
				String wdlj = (String) row.get("MLSY");
				// The name is the text after the last '/'. For example, "upload/docs/a b.pdf"
				// gives "a b.pdf". With no '/', lastIndexOf returns -1 and the whole path is kept.
				String fileName = wdlj.substring(wdlj.lastIndexOf("/") + 1);
				response.setContentType(request.getSession().getServletContext().getMimeType(wdlj));
				// URLEncoder turns spaces into '+', and these are replaced with "%20", so "a
				// b.pdf" becomes "a%20b.pdf". The same encoded value is sent both as filename and
				// as the UTF-8'' extended filename* form.
				String encodedName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
				response.setHeader("Content-Disposition", "attachment;filename=" + encodedName + ";filename*=UTF-8''" + encodedName);
				// 上传（/webapp/uploadFile）存放在文件存储目录，isSaveProject 上传的存放在项目路径
				String webRoot = request.getSession().getServletContext().getRealPath("");
				// The base directory comes from the emop.server.webroot property. The
				// storeLocation config value, which itself is given the web root as its second
				// argument, is passed as the fallback.
				String realPath = Configuration.getProperty("emop.server.webroot", Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.file.storeLocation", webRoot));
				String fullFilePath = realPath + File.separator + wdlj;
				// If no file exists under the first base, the web app root is used instead. This
				// second path is not checked, so a miss there shows up as a FileNotFoundException
				// when the file is opened.
				if (!new File(fullFilePath).isFile()) {
					fullFilePath = webRoot + File.separator + wdlj;
				}
				// A path containing ':', such as "D:/files/a.pdf", replaces both candidates and is
				// opened as stored.
				if (wdlj.indexOf(':') != -1) {
					fullFilePath = wdlj;
				}
				in =new FileInputStream(fullFilePath);
				int b;
				// Each read returns one byte or -1 at end of file, so the copy makes one read call
				// and one write call per byte.
				while ((b = in.read()) != -1) {
					out.write(b);
				}
				CloseUtils.closeInputStream(in);
				CloseUtils.closeOutputStream(out);
				resultMap.put("status_code", "0");
			}
		} catch (FileNotFoundException e) {
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			CloseUtils.closeInputStream(in);
			CloseUtils.closeOutputStream(out);
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", message);
		} catch (Exception e) {
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			CloseUtils.closeInputStream(in);
			CloseUtils.closeOutputStream(out);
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
}
