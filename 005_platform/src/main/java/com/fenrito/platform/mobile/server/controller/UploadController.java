/*
 * Receives file uploads from the mobile client, writes each non-empty file to disk and records or
 * updates its row in T_PLATFORM_WJ_WJXX, then returns a result map. doUpload drives the flow: for
 * each file it calls createWjInfo to build a FileInfo from request parameters, or from the stored
 * row when WDBH is sent. It then derives the suffix and size, picks a storage root, confirms the
 * target stays inside it, copies the bytes and inserts or updates the row on one shared
 * connection. mappingField and normSetMethodName turn client parameter names into FileInfo setter
 * names, checkFileItem filters out non-file parameters, and translateFileInfo maps the record back
 * to client keys. A failure on any file stops the loop, rolls back the connection and returns
 * "fail".
 */
package com.fenrito.platform.mobile.server.controller;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.server.domain.FileInfo;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 手机端文件上传控制器
 */
@ApiIgnore
@Controller
public class UploadController extends BaseController {

	/**
	 * Assigned from the session's ActionHelper at the start of each doUpload call when one is
	 * present; otherwise they keep whatever an earlier call stored.
	 */
	private String userId = null;
	private String userName = null;

	/**
	 * 手机端上传附件
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@RequestMapping("/webapp/uploadFile")
	@ResponseBody
	public Map<String, Object> doUpload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        Map<String, Object> result = new HashMap<String, Object>();
        // Must run before any parameter is read, because the servlet container fixes the decoding
        // of parameters on first access.
        request.setCharacterEncoding("UTF-8");
        ActionHelper helper = (ActionHelper) request.getSession().getAttribute("helper");
        if (helper != null) {
            userId = helper.getId();
            userName = helper.getName();
        }
        //是否保存到项目路径（true保存到项目路径）
        String isSaveProject = request.getParameter("isSaveProject");
        // One connection is shared by every insert and update in this request, so the rollback in
        // the catch block and the close in finally act on all rows written.
        JdbcDAO dao = new JdbcDAO();
        Connection connection = dao.getConnection();
        JSONArray array = new JSONArray();
        try 
        {
            CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());
            // A non-multipart request skips the loop and still reports success with an empty
            // array, serialized as "[]".
            if (multipartResolver.isMultipart(request)) 
            {
                // The cast assumes the request already arrives wrapped as a multipart request;
                // otherwise the ClassCastException reaches the outer catch and the call returns
                // "fail".
                MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
                //获取上传文件
                Iterator<String> fileNames = multiRequest.getFileNames();
                while (fileNames.hasNext())
                {
                    MultipartFile file = multiRequest.getFile(fileNames.next());
                    if (file == null) {
                        continue;
                    }
                    String myFileName = file.getOriginalFilename();
                    // Entries with an empty original name, such as an empty file input, are
                    // skipped without error.
                    if (StringUtils.hasText(myFileName)) {
                        try 
                        {
                            FileInfo fileInfo = createWjInfo(file, multiRequest);
                            String fullName = myFileName;//文件全名，如：机动车登记证.docx
                            String fileName = myFileName;//文件全名
                            String suffix = "";//文件后缀，如：docx
                            // split drops trailing empty parts, so "a.b.docx" gives suffix "docx",
                            // "README" and "name." give "", and ".hidden" gives "hidden".
                            if (fullName.split("\\.").length > 1) {
                                suffix = fullName.substring(fullName.lastIndexOf('.') + 1);
                            }
                            fileInfo.setWjmc(fileName);//文件名
                            fileInfo.setWjlx(suffix == null ? null : suffix.toLowerCase());
                            // Size is stored as a kilobyte string, e.g. 2048 bytes becomes "2.0";
                            // translateFileInfo multiplies it back to 2048.0.
                            fileInfo.setWjdx(String.valueOf(file.getSize() / 1024.0F));
                            //服务器配置
                            String realPath = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.file.storeLocation",request.getSession().getServletContext().getRealPath(""));
                            String uploadDir = "/platform/WEBAPP/";
                            //是否保存到项目路径（true保存到项目路径）
                            if ("true".equals(isSaveProject)) {
                                realPath = request.getSession().getServletContext().getRealPath("");
                                uploadDir = "/UPLOAD_FILE/WEBAPP/";
                            }
                            // Example: YWSJID "A1" and name "x.docx" give
                            // "/platform/WEBAPP/A1/x.docx"; a null YWSJID becomes the text "null"
                            // in the path.
                            String filePath = uploadDir + fileInfo.getYwsjid() + "/" + fullName;
                            String fileSavePath = realPath + filePath;
                            File baseDir = new File(realPath + uploadDir);
                            // Looked up by WJID, so a record loaded through WDBH in createWjInfo
                            // is found, while a freshly generated id normally is not.
                            boolean isExist = isExistByWdbh(fileInfo.getWjid());
                            //如果已经存在,则不需要重新生成路径
                            if (isExist) {
                                // Existing records reuse their stored MLSY path, so the
                                // containment check below widens to the whole storage root.
                                fileSavePath = realPath + "/" + fileInfo.getMlsy();
                                baseDir = new File(realPath + "/");
                            } else {
                                fileInfo.setMlsy(filePath);
                            }
                            SysLog.info(this.getClass(), "WJID:" + fileInfo.getWjid() + "==YWSJID:" + fileInfo.getYwsjid() + "==上传路径：" + fileSavePath);
                            File newfile = new File(fileSavePath);
                            // Canonical paths resolve "..", so an original name like "../../x"
                            // that escapes the base directory is rejected.
                            if (!isInsideFolder(baseDir, newfile)) {
                                throw new IOException("Invalid upload path: " + fileSavePath);
                            }
                            //项目路径由容器对外提供，其中不保存容器会执行的页面文件（jsp等）
                            if (newfile.getName().toLowerCase().matches(".*\\.(jspx?|jspf|xsp)") && isInsideFolder(new File(request.getSession().getServletContext().getRealPath("")), newfile)) {
                                throw new IOException("Invalid upload file type: " + fileSavePath);
                            }
                            //建立上传文件的存放文件夹
                            newfile.getParentFile().mkdirs();
                            newfile.createNewFile();
                            InputStream ins = file.getInputStream();
                            OutputStream ous = null;
                            try 
                            {
                                ous = new FileOutputStream(newfile);
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                while ((len = ins.read(buffer)) > -1) {
                                    ous.write(buffer, 0, len);
                                }
                            } finally {
                                // The nested finally closes the input stream even when closing the
                                // output stream throws.
                                try {
                                    if (ous != null) {
                                        ous.close();
                                    }
                                } finally {
                                    ins.close();
                                }
                            }
                            //转换返回的数据格式
                            array.add(translateFileInfo(fileInfo));
                            //如果待插入的文件已经存在
                            if (isExist) {
                                updateIntoDatabase(dao, connection, fileInfo);
                            } else {
                                insertIntoDatabase(dao, connection, fileInfo);
                            }
                        } catch (Exception e) {
                        	SysLog.error(this.getClass(), e.getMessage());
                            // Rethrowing sends control to the outer catch, so remaining files are
                            // not processed.
                            throw new MobileServiceException(e);
                        }
                    }
                }
            }
            result.put("result", "success");
            // wd_data holds the JSON array as a string, not as a nested structure.
            result.put("wd_data", array.toString());
        } catch (Exception e) {
        	SysLog.error(this.getClass(), e.getMessage());
            result.put("result", "fail");
            result.put("errorMsg", e.getMessage());
            // Rollback covers database writes only; files already copied to disk stay there.
            JdbcDAO.rollback(connection);
        } finally {
            CloseUtils.close(connection);
        }
        return result;
    }

	/**
	 * 创建文件信息对象
	 * 
	 * @param file
	 * @param multiRequest
	 * @return
	 */
	public FileInfo createWjInfo(MultipartFile file, MultipartHttpServletRequest multiRequest) {
		boolean isUpdate = false;
		FileInfo wjInfo = new FileInfo();
		try {
			// Parameters are processed in the request's enumeration order; on reaching WDBH the
			// loop breaks, so fields set earlier are replaced by the stored row and later
			// parameters are ignored.
			Enumeration<String> paramNames = multiRequest.getParameterNames();
			while (paramNames.hasMoreElements()) {
				String paramName = paramNames.nextElement();
				// 当文档编号存在时，从数据库读取文件信息并停止处理后续参数
				if ("WDBH".equals(paramName)) {
					FormBeanDAO dao = new FormBeanDAO();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("WJID", multiRequest.getParameter(paramName));
					DynaBean bean = dao.select(null, "T_PLATFORM_WJ_WJXX", map);
					if (bean == null) {
						// A WDBH with no matching row fails here and is rewrapped by the catch
						// block at the end of this method.
						throw new IllegalStateException("File record not found: " + multiRequest.getParameter(paramName));
					}
					wjInfo = BeanUtils.convertDybeanToModel(bean, FileInfo.class);
					isUpdate = true;
					break;
				}
				if (this.checkFileItem(paramName)) {
					// Example: "APPBH" maps to "YWSJID", normalizes to "Ywsjid" and calls
					// setYwsjid(String); any name without a one-argument String setter is logged
					// and skipped.
					Class<?> wjClass = Class.forName("com.fenrito.platform.mobile.server.domain.FileInfo");
					String val = multiRequest.getParameter(paramName);
					try {
						paramName = normSetMethodName(mappingField(paramName));
						Method method = wjClass.getMethod("set" + paramName, String.class);
						method.invoke(wjInfo, val);
					} catch (Exception e) {
						SysLog.error(this.getClass(), e.getMessage());
					}
				}
			}
			// Empty LXDM and ZLXDM fall back to fixed default codes.
			if (StringUtils.isEmpty(wjInfo.getLxdm())) {
				wjInfo.setLxdm("ZDFJ");
			}
			if (StringUtils.isEmpty(wjInfo.getZlxdm())) {
				wjInfo.setZlxdm("ZDFJLB");
			}
			// New records always get a generated WJID, the current time and the session user,
			// overriding any CJSJ or CJR the client sent.
			if (!isUpdate) {
				ActionHelper helper = (ActionHelper) multiRequest.getSession().getAttribute("helper");
				wjInfo.setWjid("WEBAPP" + Toolkit.getID());
				wjInfo.setScsj(new Date());
				wjInfo.setScrid(helper != null ? helper.getId() : null);
				wjInfo.setScr(helper != null ? helper.getName() : null);
			}
            // Also covers a loaded row whose WJID is empty.
            if (StringUtils.isEmpty(wjInfo.getWjid())) {
                wjInfo.setWjid("WEBAPP" + Toolkit.getID());
            }
		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
			// Any failure is rethrown unchecked and caught by the per-file catch in doUpload.
			throw new IllegalStateException(e);
		}
		return wjInfo;
	}

	/**
	 * 判断目标文件是否位于指定目录之下
	 * 
	 * @param base
	 * @param target
	 * @return
	 * @throws IOException
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		// Canonical paths resolve ".." and symbolic links before comparing.
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps "/data/up" from matching "/data/upload/x"; a target equal
		// to the base itself returns false.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param wdbh
	 * @return
	 */
	public boolean isExistByWdbh(String wdbh) {
		boolean result = false;
		QueryHelper helper = new QueryHelper("SELECT * FROM T_PLATFORM_WJ_WJXX WHERE WJID=?");
		helper.addParameter(Types.VARCHAR, wdbh);
		// Uses its own DAO and passes null instead of the shared connection that doUpload writes
		// through.
		if (new JdbcDAO().getSingleRow(null, helper) != null) {
			result = true;
		}
		return result;
	}

	/**
	 * 向数据库新增记录
	 * 
	 * @param wjInfo
	 * @throws ParseException
	 */
	private void insertIntoDatabase(JdbcDAO dao, Connection connection, FileInfo wjInfo) throws ParseException {
		QueryHelper helper = new QueryHelper();
		helper.setHql(
				"INSERT INTO T_PLATFORM_WJ_WJXX (WJID,ZLXDM,LXDM,WJMC,WJLX,WJDX,PXH,SCRID,SCR,SCSJ,XZCS,SFSC,MLSY,YWSJID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		helper.addParameter(Types.VARCHAR, wjInfo.getWjid());
		helper.addParameter(Types.VARCHAR, wjInfo.getZlxdm());
		helper.addParameter(Types.VARCHAR, wjInfo.getLxdm());
		helper.addParameter(Types.VARCHAR, wjInfo.getWjmc());
		helper.addParameter(Types.VARCHAR, wjInfo.getWjlx());
		helper.addParameter(Types.VARCHAR, wjInfo.getWjdx());
		helper.addParameter(Types.VARCHAR, wjInfo.getPxh());
		helper.addParameter(Types.VARCHAR, wjInfo.getScrid());
		helper.addParameter(Types.VARCHAR, wjInfo.getScr());
		helper.addParameter(Types.DATE, wjInfo.getScsj());
		helper.addParameter(Types.VARCHAR, wjInfo.getXzcs());
		helper.addParameter(Types.VARCHAR, wjInfo.getSfsc());
		helper.addParameter(Types.VARCHAR, wjInfo.getMlsy());
		helper.addParameter(Types.VARCHAR, wjInfo.getYwsjid());
		dao.executeSQL(connection, helper);
		helper.clearParameters();
	}

	/**
	 * 修改更新数据库
	 * 
	 * @param dao
	 * @param connection
	 * @param wjInfo
	 * @throws ParseException
	 */
	private void updateIntoDatabase(JdbcDAO dao, Connection connection, FileInfo wjInfo) throws ParseException {
		// Only the size is refreshed for a re-uploaded file.
		QueryHelper helper = new QueryHelper("UPDATE T_PLATFORM_WJ_WJXX SET WJDX=? WHERE WJID=?");
		helper.addParameter(Types.VARCHAR, wjInfo.getWjdx());
		helper.addParameter(Types.VARCHAR, wjInfo.getWjid());
		dao.executeSQL(connection, helper);
		helper.clearParameters();
	}

	/**
	 * 检查属性值
	 * 
	 * @param paramName
	 * @return
	 */
	private boolean checkFileItem(String paramName) {
		// 过滤空属性
		if (StringUtils.isEmpty(paramName))
			return false;
		// 过滤参数属性
		if ("userid".equals(paramName))
			return false;
		// Names are matched case-sensitively, so "UserId" would pass the filter and reach
		// reflection.
		if ("password".equals(paramName))
			return false;
		if ("imei".equals(paramName))
			return false;
		if ("sim".equals(paramName))
			return false;
		if ("os".equals(paramName))
			return false;
		if ("jwtToken".equals(paramName))
			return false;
		//是否保存到项目路径（true保存到项目路径）
		if ("isSaveProject".equals(paramName))
			return false;
		return true;
	}

	/**
	 * 转换set方法的名称
	 * 
	 * @param filedName
	 * @return
	 */
	private String normSetMethodName(String filedName) {
		if (StringUtils.isEmpty(filedName))
			return filedName;
		StringBuffer sb = new StringBuffer(filedName.length());
		String lower = filedName.toLowerCase();
		// The whole name is lowercased before capitalizing the first letter: "WJMC" and "wjmc"
		// both give "Wjmc".
		sb.append(Character.toUpperCase(lower.charAt(0))).append(lower.substring(1));
		return sb.toString();
	}

	/**
	 * 对手机端传递的WJ表字段进行映射转换
	 * 
	 * @param fieldName
	 * @return
	 */
	private String mappingField(String fieldName) {
		String[] mappings = { "WDBH:WJID", "ZLX:ZLXDM", "WDSX:LXDM", "APPBH:YWSJID", "WDMC:WJMC", "WDDX:WJDX",
				"WDLJ:MLSY", "WDHZ:WJLX", "CJSJ:SCSJ", "CJR:SCRID" };

		for (String key : mappings) {
			// The ":" suffix ensures only whole names match, so "WD" does not hit "WDBH:WJID";
			// unmapped names such as "PXH" are returned unchanged.
			if (key.startsWith(fieldName + ":")) {
				int start = key.indexOf(':') + 1;
				return key.substring(start);
			}
		}
		return fieldName;
	}

	/**
	 * 转换返回的文件信息
	 * 
	 * @param fileInfo
	 * @return
	 */
	private Map<String, Object> translateFileInfo(FileInfo fileInfo) {
		Map<String, Object> info = new HashMap<String, Object>();
		if (null == fileInfo) {
			return info;
		}
		info.put("WDBH", fileInfo.getWjid());
		info.put("APPBH", fileInfo.getYwsjid());
		info.put("WDMC", fileInfo.getWjmc());
		// Reverses the kilobyte conversion from doUpload, e.g. "2.0" becomes 2048.0; WJDX must
		// hold a parsable number.
		info.put("WDDX", Float.parseFloat(fileInfo.getWjdx()) * 1024);
		info.put("WDLJ", fileInfo.getMlsy());
		info.put("WDHZ", fileInfo.getWjlx());
		info.put("CJR", fileInfo.getScrid());
		info.put("CJSJ", fileInfo.getScsj());
		return info;
	}

}
