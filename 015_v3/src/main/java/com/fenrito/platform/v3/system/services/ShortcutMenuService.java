/*
 * Serves a shortcut-menu editor over HTTP and writes each JSON result straight into the response.
 * The menu tree comes from ActionHelper, starting at the root id held in the system parameter
 * "system.menu.root". A user's saved shortcuts are rows of T_ADMIN_RMS_CDKJJ keyed by YHID, taken
 * from ActionHelper.getShareId(), and saving replaces all of that user's rows. Icons are uploaded
 * into /MenuIcon/upload under the web root. They are listed from that folder and from
 * /MenuIcon/default, filtered by the ICON_TYPES suffixes.
 */
package com.fenrito.platform.v3.system.services;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;
import com.fenrito.platform.v3.util.io.FileUtils;
import com.fenrito.platform.v3.util.permissions.PermissionsMenu;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.resources.SystemParamConfigCache;

import java.io.File;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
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

public class ShortcutMenuService {
		/**
		 * Relative to the web application root; it is resolved with ServletContext.getRealPath
		 * before any disk access and also serves as the prefix of icon paths returned to clients.
		 */
		private static final String ICON_UPLOAD_PATH = "/MenuIcon/upload"; //图标上传路径
		private static final String ICON_DEFAULT_PATH = "/MenuIcon/default"; //默认图标路径
		/**
		 * Matched as filename suffixes by isTypeList; uploaded names are lowercased before the
		 * check but listed names are not, so "A.PNG" is accepted on upload yet not listed by
		 * getFileList.
		 */
		private static final String[] ICON_TYPES = {".png",".bmp",".jpg"}; //图标文件类型
	
		/**
		 * Writes one object with two keys: letfTree holds the root menu's children that have
		 * children of their own, and rightTree holds the current user's shortcut rows.
		 */
		public void queryCdByUser(HttpServletRequest request,HttpServletResponse response)throws IOException{
			String rootMenuId = (String)SystemParamConfigCache.getInstance().getSystemParamMap().get("system.menu.root");
			// A missing parameter becomes the empty string, which is then passed to getMenu as the
			// root id.
			rootMenuId = rootMenuId == null ? "" : rootMenuId;
			ActionHelper hepler = ActionHelperAuditor.getInstance().getActionHelper();
			PermissionsMenu rootMenu = hepler.getMenu(rootMenuId);
			//json解析
			String[] excludeAttribute = {"parentId","parent","childLoadParam","remark","tpwz","cdxh","childLoadWay","savePower","updatePower","deletePower","printPower","exportPower","uploadPower","otherPower","ljxt","functions"};
			JsonConfig jsonConfig = new JsonConfig();
			// The excluded properties keep parent links and permission flags out of the JSON;
			// LENIENT cycle detection makes json-lib emit an empty value for a repeated reference
			// instead of throwing.
			jsonConfig.setExcludes(excludeAttribute);
			jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
			//左边，系统树
			List<PermissionsMenu> leftMenu = removeEmptyMenu(rootMenu == null ? null : rootMenu.getChildrens());
			// An empty or null list is replaced by the literal "[]", giving an empty array either
			// way.
			JSONArray jsonArrLeft = JSONArray.fromObject((leftMenu == null || leftMenu.isEmpty())?"[]":leftMenu,jsonConfig);
			//右边树，自定义快捷键树
			JSONArray jsonArrRight = getYhCdkjj(ActionHelper.getShareId());
			//转为json格式
			JSONObject jsonObj = JSONObject.fromObject("{}");
			jsonObj.put("letfTree", jsonArrLeft);
			jsonObj.put("rightTree", jsonArrRight);

			response.getWriter().write(jsonObj.toString());
		}
		
		/**
		 * Returns only the current user's shortcut rows, under the key yhCdkjj.
		 */
		public void queryCdkjjByUserId(HttpServletRequest request,HttpServletResponse response)throws IOException{
			JSONArray jsonArrRight = getYhCdkjj(ActionHelper.getShareId());
			JSONObject jsonObj = JSONObject.fromObject("{}");
			jsonObj.put("yhCdkjj", jsonArrRight);
			response.getWriter().write(jsonObj.toString());
		}
		
		/**
		 * Replaces the current user's shortcuts: all existing rows with this YHID are deleted,
		 * then each object in the JSON array parameter cdkjj becomes one inserted row.
		 */
		public void addCdkjj(HttpServletRequest request,HttpServletResponse response)throws IOException{
			Map<String,String[]> params = request.getParameterMap();
			//先清空以前定义的
			JdbcDAO jDao = new JdbcDAO();
			NamedQueryHelper helper = new NamedQueryHelper("DELETE FROM T_ADMIN_RMS_CDKJJ WHERE YHID=#YHID#");
			helper.bindParameter("YHID", Types.VARCHAR, ActionHelper.getShareId());
			// The delete runs before cdkjj is parsed, so a value that fails to parse still leaves
			// the user with no shortcuts.
			jDao.executeSQL(helper);
			
			FormBeanDAO dao = new FormBeanDAO();
			// count records the outcome: -1 means nothing was attempted, 0 means parsing began,
			// and each insert adds its returned value.
			int count = -1;
			System.out.println(params.get("cdkjj"));
			// A missing parameter defaults to "[]", so the empty-string test below fails only when
			// cdkjj is sent as an empty string, which leaves count at -1 and reports failure.
			String cdkjjsStr = (params.get("cdkjj") == null || params.get("cdkjj")[0] == null) ? "[]" : params.get("cdkjj")[0];
			if(cdkjjsStr != null && !"".equals(cdkjjsStr)){
				count++;
				JSONArray jsonArr = JSONArray.fromObject(cdkjjsStr);
				for (int i = 0; i < jsonArr.size(); i++) {
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					if(jsonObj != null){
						//设置默认值：用户IDYHID、生成的序号ID、所属系统
						Map<String,String> paramMap = new HashMap<String,String>();
						paramMap.put("YHID", ActionHelper.getShareId());
						paramMap.put("XH", Toolkit.getID());
						// YHID, XH and SSXT are put in first, so a JSON key with the same name
						// overwrites them.
						paramMap.put("SSXT", Configuration.getProperty("system.id",""));
						//动态获取json的key
						for(@SuppressWarnings("rawtypes")
						Iterator it = jsonObj.keys();it.hasNext();){
							Object obj = it.next();
							// Every key is copied as a column name with its value's string form;
							// for example {"A":1} adds A = "1".
							paramMap.put(obj.toString(), jsonObj.get(obj).toString());
						}
						//插入数据库
						count += dao.insert(null, "T_ADMIN_RMS_CDKJJ",paramMap);
					}
				}
			}
			JSONObject jsonObj = JSONObject.fromObject("{}");
			// Example: two objects whose inserts each return 1 give count 0+1+1 = 2 and "success";
			// an empty array "[]" leaves count at 0 and "no data save".
			if(count > 0){
				jsonObj.put("result", "success"); 
			}else if(count == 0){
				jsonObj.put("result", "no data save"); 
			}else{
				jsonObj.put("result", "failure"); 
			}
			response.getWriter().write(jsonObj.toString());
		}
		
		
		
		/**
		 * Responds with {"iconPath": ...} holding the comma-separated saved paths, or an empty
		 * string when nothing was stored.
		 */
		public void uploadIcon(HttpServletRequest request,HttpServletResponse response)throws IOException{
			
			String iconPath = saveCdkjjIcon(request);
			response.getWriter().write("{\"iconPath\":\""+iconPath+"\"}");
		}
		
		@SuppressWarnings("unchecked")
		public void getIconList(HttpServletRequest request,HttpServletResponse response)throws IOException{
			StringBuilder jsonStr = new StringBuilder(1000);
			// The default folder is scanned before the upload folder, so default icons come first
			// in the array.
			String[] paths = {ICON_DEFAULT_PATH, ICON_UPLOAD_PATH};
			jsonStr.append("[");
			//获取默认路径和上传路径下的文件
			String temp = "";
			for(String path : paths){
				temp = getFileList(request.getSession().getServletContext().getRealPath(path));
				jsonStr.append(temp);
				if(temp != null && !"".equals(temp)){
					jsonStr.append(",");
				}
			}
			// A length above 1 means at least one fragment was added, so the trailing comma is
			// swapped for "]"; otherwise the lone "[" just gets "]".
			if(jsonStr.length() > 1){
				jsonStr.replace(jsonStr.length() - 1, jsonStr.length(), "]");
			}else{
				jsonStr.append("]");
			}
			System.out.println(jsonStr.toString());
			// Parsing the built text checks that it forms a JSON array before it is written.
			JSONArray jsonArr = JSONArray.fromObject(jsonStr.toString());
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(jsonArr.toString());
		}
		
		
		
		
		private String saveCdkjjIcon(HttpServletRequest request){
			//保存上传的图标文件，返回以逗号分隔的图标路径
			StringBuilder cdkjjIconPath = new StringBuilder();
			String path = request.getSession().getServletContext().getRealPath(ICON_UPLOAD_PATH);//读取上传路径
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setHeaderEncoding("utf-8");
			try {
				// Parsing consumes the multipart body; plain form fields are then removed so that
				// only file parts remain.
				List<FileItem> files = (List<FileItem>)upload.parseRequest(request);
				Iterator<FileItem> items = files.iterator();
				while(items.hasNext()){
					  FileItem item = items.next();
					  if(item.isFormField()){
						  items.remove();
					  }
				}
				FileItem[] fileItems = files.toArray(new FileItem[files.size()]);
				if(fileItems != null && fileItems.length > 0){
					//确保上传目录存在
					FileUtils.createNoExists(path);
					for(FileItem fileItem : fileItems){
						try{
							String fileName = FileUtils.parseFileName(fileItem.getName());
							//只保存图标类型的文件
							if(!isTypeList(fileName.toLowerCase(Locale.ROOT), ICON_TYPES)){
								continue;
							}
								
							//文件名后追加ID，避免重名
							int index = fileName.lastIndexOf(".");
							// The generated ID goes before the extension, so "home.png" becomes
							// "home" + ID + ".png" and repeated uploads of one name do not
							// collide; a dot always exists because the suffix check passed.
							fileName = fileName.substring(0,index) + Toolkit.getID() + fileName.substring(index);
							cdkjjIconPath.append(ICON_UPLOAD_PATH+"/" + fileName + ",");
							//保存文件到磁盘
							FileUtils.createFile(fileItem.getInputStream(), path + "/" + fileName);
						}catch(Exception e){
							// A failure on one file is printed, and the loop goes on with the next
							// file.
							e.printStackTrace();
						}
					}
				}
			} catch (FileUploadException e) {
				e.printStackTrace();
			}
			// Drops the trailing comma; when no file was saved, the result is the empty string.
			return cdkjjIconPath.length() == 0 ? "" : cdkjjIconPath.toString().substring(0, cdkjjIconPath.length() - 1);
		}
		
		/**
		 * Loads every T_ADMIN_RMS_CDKJJ row whose YHID equals yhId and converts them to a JSON
		 * array without the columns ORGID, CJR, CJSJ, XGR and XGSJ.
		 */
		private JSONArray getYhCdkjj(String yhId){
			FormBeanDAO dao = new FormBeanDAO();
			Map<String,String> map = new HashMap<String,String>();
			map.put("YHID", yhId);
			List<DynaBean> list = dao.getListValue(null,"T_ADMIN_RMS_CDKJJ", map);
			String[] excludeAttributesRight = {"ORGID","CJR","CJSJ","XGR","XGSJ"};
			JsonConfig jsonConfigRight = new JsonConfig();
			jsonConfigRight.setExcludes(excludeAttributesRight);
			//json数组
			JSONArray jsonArrRight = JSONArray.fromObject((list == null || list.isEmpty()) ? "[]" : list, jsonConfigRight);
			return jsonArrRight;
		}
			
		
		/**
		 * Returns comma-joined JSON object texts without brackets, so callers must wrap them; a
		 * missing path, a path that is not a directory, or no matching file gives the empty
		 * string.
		 */
		public String getFileList(String path){
			String[] iconType = ICON_TYPES;
			File iconPath = new File(path);
			StringBuilder jsonStr = new StringBuilder(1000);
			if(iconPath.isDirectory()){
				File[] icons = iconPath.listFiles();
				if(icons != null && icons.length > 0){
					for(File file : icons){
						if(isTypeList(file.getName(),iconType)){
							String fileName = file.getName();
							String filePath = ICON_UPLOAD_PATH + "/" + fileName;//路径设为相对路径
							jsonStr.append("{\"iconName\":\"" + fileName + "\",\"iconPath\":\"" + filePath + "\"},");
						}
					}
				}
			}
			return  jsonStr.length() == 0 ? "" :jsonStr.substring(0,jsonStr.length() - 1);	
		}
		
		/**
		 * True when fileName ends with any listed suffix, compared case-sensitively; a null name
		 * or a null or empty list gives false.
		 */
		private boolean isTypeList(String fileName,String[] fileType){
			boolean flag = false;
			if(fileName != null && fileType != null && fileType.length > 0){
				for(String type : fileType){
					if(fileName.endsWith(type)){
						flag = true;
						break;
					}
				}
			}
			return flag;
		}
		
		/**
		 * 去除没有子集的空菜单
		 * @param menus 原菜单集合
		 * @return 去除空菜单后的集合
		 */
		private List<PermissionsMenu> removeEmptyMenu(List<PermissionsMenu> menus){
			// Only the first level is filtered, so a kept menu's children are not checked; null or
			// empty input gives a new empty list rather than null.
			List<PermissionsMenu> list = new ArrayList<PermissionsMenu>();
			if(menus != null && !menus.isEmpty()){
				for(PermissionsMenu menu : menus){
					if(menu != null && menu.getChildrens()!= null && !menu.getChildrens().isEmpty()){
						list.add(menu);
					}
				}
			}
			return list;
		}

}
