/*
 * Serves a stored file as a download: the "wdbh" request parameter selects a row of
 * T_PLATFORM_WJ_WJXX, whose MLSY column gives a path that is resolved against the configured
 * storage root. The whole file is read into memory by readInputStream and written as an
 * attachment. An empty file gets a JSON error body, a missing file gets a 404, and other failures
 * are only logged.
 */
package com.fenrito.platform.mobile.server.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 文件下载
 * 
 */
@ApiIgnore
@Controller
@RequestMapping("/webapp")
public class DownloadController extends BaseController {

	@RequestMapping("/downloadFile")
	public void doDownload(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A new DAO is built on each request; it is outside the try, so a failure here propagates
		// to the caller.
		JdbcDAO dao = new JdbcDAO();
		try {
			InputStream in = null;
			// Obtained before the inner try so that its catch blocks can close it; a failure here
			// falls to the outer catch.
			ServletOutputStream outputStream = response.getOutputStream();
			try {
				String wdbh = request.getParameter("wdbh");
				QueryHelper helper = new QueryHelper("SELECT * FROM T_PLATFORM_WJ_WJXX WHERE WJID = ? ");
				helper.addParameter(java.sql.Types.VARCHAR, wdbh);
				DynaBean bean = dao.getSingleRow(null, helper);
				// When no row matches, nothing is written and the response keeps its default
				// status and an empty body.
				if (null != bean) {
					String wdlj = (String) bean.get("MLSY"); // 文件路径
					// Takes the part after the last slash, e.g. "docs/a/report.pdf" gives
					// "report.pdf"; with no slash, lastIndexOf returns -1, so the whole path is
					// kept.
					String fileName = wdlj.substring(wdlj.lastIndexOf("/") + 1);
					String realPath = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.file.storeLocation",
							request.getSession().getServletContext().getRealPath(""));
					String fullFilePath = realPath + File.separator + wdlj;
					// Turns backslashes into slashes, then collapses doubled slashes, e.g. root
					// "C:\store" + "\" + "up/a.pdf" becomes "C:/store/up/a.pdf".
					fullFilePath = fullFilePath.replaceAll("\\\\", "/").replaceAll("//", "/");
                    // A stored path containing a colon, such as "D:/files/a.pdf", is used exactly
                    // as stored, without the storage root or the slash normalisation.
                    if (wdlj.indexOf(":") != -1) {
                        fullFilePath = wdlj;
                    }
					in = new FileInputStream(fullFilePath);

					// Buffers the entire file; readInputStream closes the stream once it has read
					// to the end.
					byte[] buffer = readInputStream(in);
					if (null != buffer && buffer.length > 0) {
						// Clears any headers and buffered output set earlier, so only the headers
						// below are sent.
						response.reset();
						response.setContentType(request.getSession().getServletContext().getMimeType(wdlj));// 设置response的Header
						// URLEncoder turns spaces into '+', which is replaced by %20 so that both
						// the plain and the UTF-8 filename decode back to spaces, e.g. "my
						// file.pdf" gives "my%20file.pdf".
						String encodedName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
						response.addHeader("Content-Disposition",
								"attachment;filename=" + encodedName + ";filename*=UTF-8''" + encodedName);
						response.addHeader("Content-Length", "" + buffer.length);
						// Replaces the type taken from the MIME mapping, so the client always
						// receives application/octet-stream.
						response.setContentType("application/octet-stream");
						outputStream.write(buffer);
						outputStream.flush();
						CloseUtils.closeInputStream(in);
						CloseUtils.closeOutputStream(outputStream);
					} else {
						// A zero-length file yields {"status_code":"-1","error_msg":...} with the
						// default status rather than an attachment.
						System.out.println(fullFilePath + "======文件读取长度为0，请检查上传文件大小！");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("status_code", "-1");
						map.put("error_msg", "文件读取长度为：0");
						JSONObject jsonObj = net.sf.json.JSONObject.fromObject(map);
						outputStream.write(jsonObj.toString().getBytes("UTF-8"));
						outputStream.flush();
					}
				}

			} catch (FileNotFoundException fileNotFoundException) {
				System.err.print(fileNotFoundException.getMessage());
				// Thrown by the FileInputStream constructor when the resolved path does not exist;
				// the 404 is sent with no body.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);// 404
				CloseUtils.closeInputStream(in);
				CloseUtils.closeOutputStream(outputStream);
			} catch (Exception ex) {
				ex.printStackTrace();
				CloseUtils.closeInputStream(in);
				CloseUtils.closeOutputStream(outputStream);
			}

		} catch (Exception e) {
			// Reports the error as JSON through the writer, with the exception message as
			// error_msg.
			e.printStackTrace();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", e.getMessage());
			JSONObject jsonObj = net.sf.json.JSONObject.fromObject(map);
			response.getWriter().print(jsonObj.toString());
		}
	}

	/**
	 * 读取输入流中的数据保存至outSteam输出流对象中,输出流对象转化为字节数组。
	 *
	 * @param fis
	 * @return
	 * @throws IOException
	 */
	private byte[] readInputStream(InputStream fis) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies in 1024-byte chunks until read returns -1; an empty stream yields an empty array,
		// which doDownload treats as an error.
		while ((len = fis.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		fis.close();

		return outStream.toByteArray();
	}
}
