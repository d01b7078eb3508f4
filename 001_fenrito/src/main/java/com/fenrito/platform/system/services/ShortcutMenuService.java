/*
 * Handles requests for a per-user shortcut menu. It sends the user's menu tree and saved shortcuts
 * as JSON, and replaces the user's saved shortcut rows in T_ADMIN_RMS_CDKJJ with a posted JSON
 * array. It also saves uploaded icon images in the web app's upload folder and lists icon files
 * from the default and upload folders. Every read and write of shortcut rows is keyed by
 * ActionHelper.getShareId(), and getYhCdkjj feeds both query endpoints. Each public method writes
 * its result straight to the response writer as JSON text.
 */
package com.fenrito.platform.system.services;

import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.permissions.PermissionsMenu;
import com.fenrito.platform.util.resources.Configuration;

import java.io.File;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * <p>
 * Title: 快捷访问菜单服务接口
 * </p>
 */
public class ShortcutMenuService {

	/**
	 * Paths are relative to the web application root. getRealPath turns them into disk folders,
	 * and the upload path is also the prefix of the icon paths returned to clients.
	 */
	private static final String ICON_UPLOAD_PATH = "/menuIcon/upload";
	private static final String ICON_DEFAULT_PATH = "/menuIcon/default";

	@SuppressWarnings("unchecked")
	public void queryCdByUser(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The root is the first menu with no parent. Only its direct children, after
		// removeEmptyMenu, go into the left tree.
		ActionHelper helper = ActionHelperAuditor.getInstance()
				.getActionHelper();
		List<PermissionsMenu> menus = helper.getMenus();
		PermissionsMenu rootMenu = null;
		if (null != menus && !menus.isEmpty()) {
			for (PermissionsMenu menu : menus) {
				if (null == menu.getParent()) {
					rootMenu = menu;
					break;
				}
			}
		}
		// These properties are left out of each serialized menu.
		String[] excludeAttribute = { "parentId", "parent", "childLoadParam",
				"remark", "tpwz", "cdxh", "childLoadWay", "savePower",
				"updatePower", "deletePower", "printPower", "exportPower",
				"uploadPower", "otherPower", "ljxt", "functions" };
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setExcludes(excludeAttribute);
		// LENIENT makes json-lib emit an empty value where the menu graph loops back on itself,
		// instead of throwing.
		jsonConfig
				.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		List<PermissionsMenu> leftMenu = removeEmptyMenu(rootMenu
				.getChildrens());
		// An empty list is swapped for the string "[]", which parses to an empty JSON array.
		JSONArray jsonArrLeft = JSONArray.fromObject(
				leftMenu == null || leftMenu.isEmpty()?"[]":leftMenu, jsonConfig);

		JSONArray jsonArrRight = getYhCdkjj(ActionHelper.getShareId());
		JSONObject jsonObj = JSONObject.fromObject("{}");
		jsonObj.put("letfTree", jsonArrLeft);
		jsonObj.put("rightTree", jsonArrRight);
		response.getWriter().write(jsonObj.toString());
	}

	// 根据当前用户id查找到cdkjj
	public void queryCdkjjByUserId(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONArray jsonArrRight = getYhCdkjj(ActionHelper.getShareId());
		JSONObject jsonObj = JSONObject.fromObject("{}");
		jsonObj.put("yhCdkjj", jsonArrRight);
		response.getWriter().write(jsonObj.toString());
	}

	// 根据保存的json字符串先删除原来的再附上新的
	public void addCdkjj(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String[]> params = request.getParameterMap();
		JdbcDAO jDao = new JdbcDAO();
		// The user's existing rows are deleted first, so the posted array replaces them wholly
		// rather than adding to them.
		NamedQueryHelper helper = new NamedQueryHelper(
				"DELETE FROM T_ADMIN_RMS_CDKJJ WHERE YHID=#YHID#");
		helper.bindParameter("YHID", Types.VARCHAR, ActionHelper.getShareId());
		jDao.executeSQL(helper);
		FormBeanDAO dao = new FormBeanDAO();
		// count starts at -1, becomes 0 once there is a string to parse, then adds what each
		// insert returns. Example: two inserts returning 1 each give 2 and "success". "[]" gives 0
		// and "no data save". An empty parameter leaves -1, which reports "failure".
		int count = -1;
		System.out.println(params.get("cdkjj"));
		// A missing parameter or a null first value becomes "[]".
		String cdkjjsStr = params.get("cdkjj") == null ? "[]"
				: (params.get("cdkjj")[0] == null ? "[]" : params.get("cdkjj")[0]);
		if (null != cdkjjsStr && !"".equals(cdkjjsStr)) {
			count++;
			JSONArray jsonArr = JSONArray.fromObject(cdkjjsStr);
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				if (jsonObj != null) {
					// YHID, XH and SSXT are set here. The same keys in the posted object are
					// skipped case-insensitively, so they cannot be overridden. Every other key is
					// copied as a column name with its value's string form.
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("YHID", ActionHelper.getShareId());
					paramMap.put("XH", UniqueIDGenerator.getInstance()
							.generate());
					paramMap.put("SSXT",
							Configuration.getProperty("system.id", ""));
					for (@SuppressWarnings("rawtypes")
					Iterator it = jsonObj.keys(); it.hasNext();) {
						Object obj = it.next();
						String key = obj.toString();
						if ("YHID".equalsIgnoreCase(key)
								|| "XH".equalsIgnoreCase(key)
								|| "SSXT".equalsIgnoreCase(key)) {
							continue;
						}
						paramMap.put(key, jsonObj.get(obj)
								.toString());
					}
					count += dao.insert(null, "T_ADMIN_RMS_CDKJJ", paramMap);
				}
			}// for
		}
		JSONObject jsonObj = JSONObject.fromObject("{}");
		if (count > 0) {
			jsonObj.put("result", "success");
		} else if (count == 0) {
			jsonObj.put("result", "no data save");
		} else {
			jsonObj.put("result", "failure");
		}
		response.getWriter().write(jsonObj.toString());
	}

	public void uploadIcon(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String iconPath = saveCdkjjIcon(request);
		// iconPath is "" when nothing was saved, or several paths joined by commas, and is put
		// into the JSON string as is.
		response.getWriter().write("{\"iconPath\":\"" + iconPath + "\"}");
	}

	public void getIconList(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		StringBuilder jsonStr = new StringBuilder(1000);
		// Default icons come first, then uploaded ones.
		String[] paths = new String[] { ICON_DEFAULT_PATH, ICON_UPLOAD_PATH };
		jsonStr.append("[");
		String temp = "";
		for (String path : paths) {
			temp = getFileList(request.getSession().getServletContext()
					.getRealPath(path));
			jsonStr.append(temp);
			// Each non-empty fragment is followed by a comma, and the last character is then
			// turned into the closing bracket. Example: "{a}" from the default folder and nothing
			// from upload gives "[{a}," and then "[{a}]". Both empty leaves "[", which becomes
			// "[]".
			if (null != temp && !"".equals(temp)) {
				jsonStr.append(",");
			}
		}
		if (jsonStr.length() > 1) {
			jsonStr.replace(jsonStr.length() - 1, jsonStr.length(), "]");
		} else {
			jsonStr.append("]");
		}
		System.out.println(jsonStr.toString());
		JSONArray jsonArr = JSONArray.fromObject(jsonStr.toString());
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(jsonArr.toString());
	}

	private String saveCdkjjIcon(HttpServletRequest request) {
		StringBuilder cdkjjIconPath = new StringBuilder();
		String path = request.getSession().getServletContext()
				.getRealPath(ICON_UPLOAD_PATH);
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setHeaderEncoding("utf-8");
		List<FileItem> files;
		try {
			files = upload.parseRequest(request);
			Iterator<FileItem> items = files.iterator();
			while (items.hasNext()) {
				FileItem item = items.next();
				// Form fields are dropped so only uploaded files remain.
				if (item.isFormField()) {
					items.remove();
				}
			}
			FileItem[] fileItems = files.toArray(new FileItem[files.size()]);
			if (null != fileItems && fileItems.length > 0) {
				FileUtils.createNoExists(path);
				for (FileItem fileItem : fileItems) {
					try {
						String fileName = FileUtils.parseFileName(fileItem
								.getName());
						// The unique id goes before the last dot, so "home.png" becomes "home" +
						// id + ".png". A name without a dot makes substring throw, and the
						// per-file catch absorbs it, so that file is skipped while the rest are
						// still saved.
						int index = fileName.lastIndexOf(".");
						fileName = fileName.substring(0, index)
								+ UniqueIDGenerator.getInstance().generate()
								+ fileName.substring(index);
						// Each path is followed by a comma, and the final one is cut off at the
						// return.
						cdkjjIconPath.append(ICON_UPLOAD_PATH + "/" + fileName
								+ ",");
						FileUtils.createFile(fileItem.getInputStream(), path
								+ "/" + fileName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (FileUploadException e) {
			e.printStackTrace();
		}
		// 没有保存任何图标时返回空串
		if (cdkjjIconPath.length() == 0) {
			return "";
		}
		return cdkjjIconPath.toString().substring(0,
				cdkjjIconPath.length() - 1);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private JSONArray getYhCdkjj(String yhId) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, String> map = new HashMap<String, String>();
		map.put("YHID", yhId);
		// Fetches the rows whose YHID is the given user id. Audit columns are excluded from the
		// JSON below.
		List<DynaBean> list = dao.getListValue(null, "T_ADMIN_RMS_CDKJJ", map);
		String[] excludeAttributesRight = { "ORGID", "CJR", "CJSJ", "XGR",
				"XGSJ" };
		JsonConfig jsonConfigRight = new JsonConfig();
		jsonConfigRight.setExcludes(excludeAttributesRight);
		return JSONArray.fromObject(list == null || list.isEmpty() ? "[]" : list,
				jsonConfigRight);
	}

	public String getFileList(String path) {
		String[] iconType = new String[] { ".png", ".bmp", ".jpg" };
		File iconPath = new File(path);
		StringBuilder jsonStr = new StringBuilder(1000);
		if (iconPath.isDirectory()) {
			File[] icons = iconPath.listFiles();
			if (null != icons && icons.length > 0) {
				for (File file : icons) {
					if (isTypeList(file.getName(), iconType)) {
						String fileName = file.getName();
						String filePath = "/menuIcon/upload/" + fileName;
						jsonStr.append("{\"iconName\":\"" + fileName
								+ "\",\"iconPath\":\"" + filePath + "\"},");
					}
				}
			}
		}
		// Returns the objects joined by commas with no brackets, or "" for a missing or empty
		// folder; getIconList adds the brackets.
		return jsonStr.length() == 0 ? "" : jsonStr.substring(0,
				jsonStr.length() - 1);
	}

	private boolean isTypeList(String fileName, String[] fileType) {
		boolean flag = false;
		if (null != fileName && null != fileType && fileType.length > 0) {
			for (String type : fileType) {
				// endsWith is case-sensitive, so "icon.PNG" is not listed.
				if (fileName.endsWith(type)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Keeps only non-null menus with at least one child; grandchildren are not checked. A null or
	 * empty input gives an empty list.
	 */
	private List<PermissionsMenu> removeEmptyMenu(List<PermissionsMenu> menus) {
		List<PermissionsMenu> list = new ArrayList<PermissionsMenu>();
		if(null != menus && !menus.isEmpty()) {
			for(PermissionsMenu menu : menus) {
				if(null != menu && null != menu.getChildrens() && !menu.getChildrens().isEmpty()) {
					list.add(menu);
				}
			}
		}
		return list;
	}
}
