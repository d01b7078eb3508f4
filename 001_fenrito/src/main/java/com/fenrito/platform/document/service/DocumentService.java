/*
 * Serves the document module's HTTP endpoints. Most methods read request parameters, build a WHERE
 * fragment with ServiceHelper.bindWhereValue or bindWhere, substitute it into a named SQL
 * statement through replaceSql, run it, and write the result to the response. The listing and tree
 * methods ask the DocumentAuthorityFactory singleton whether the user may see each entry.
 * getDocumentTree builds its tree by recursing through getTreeJson over getAuthFolders.
 * sortDocumentTree and saveDocumentInitData write on one connection with autocommit off, commit at
 * the end or roll back on failure, and then reload a factory in finally. The class has no fields,
 * so each call depends only on its request and the shared factories.
 */
package com.fenrito.platform.document.service;

import com.fenrito.platform.config.businessconfig.bean.BusinessConfigurationBean;
import com.fenrito.platform.config.businessconfig.service.BusinessConfigurationService;
import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.document.DocumentAuthorityFactory;
import com.fenrito.platform.document.DocumentFactory;
import com.fenrito.platform.document.FileEntity;
import com.fenrito.platform.document.Folder;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.BracketType;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * <p>
 * Description: 文档管理对外服务类
 * </p>
 */
public class DocumentService {

	/**
	 * 
	 * @Description: 查询文档列表（主表）
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void queryDocumentList(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Delegates to getDocumentList and writes the returned text straight to the response
		// writer. An IOException from the writer reaches the caller, since the method declares
		// throws Exception.
		String result = this.getDocumentList(request, response);
		response.getWriter().write(result);
	}
	
	/**
	 * 
	 * @Description: 查询文档列表（主表）
	 * @param request
	 * @param response
	 */
	public String getDocumentList(HttpServletRequest request, HttpServletResponse response){
		// The key QUERY_DOCUMENT_LIST names the statement whose #WHERESTRING# and #ORDERSTRING#
		// placeholders are replaced below. queryDocumentThumbnailList and queryReferDocument use
		// the same key.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_DOCUMENT_LIST");
		StringBuffer where = new StringBuffer();
		// All three filters are optional. A null or empty parameter adds no fragment, so with none
		// of them set the WHERE fragment stays empty and the statement's unfiltered rows are
		// listed.
		String folderId = request.getParameter("folderId");
		String fileName = request.getParameter("fileName");
		String wjlx = request.getParameter("wjlx");
		//是否是移动端请求，true是，从request属性里取
		String isMobile = (String) request.getAttribute("isMobile");
		// The user id is used only on the mobile branch, where it drives the per-row canLook
		// filter.
		String userid = ActionHelper.getShareId();
		
		//增加查询条件(文件集合号，条件传参)
		if (!StringUtils.isEmpty(folderId)) {
			where.append(serviceHelper.bindWhereValue("T.WJJXH", folderId,
					LogicSymbol.Equals));
		}
		//增加查询条件(文件名称，编号，操作人，条件传参)搜索关键字
		if (!StringUtils.isEmpty(fileName)) {
			where.append(serviceHelper.bindWhereValue("T.MC", fileName,
					LogicSymbol.Like, ConnectSymbol.And,
					BracketType.SMALL_LEFT));
			where.append(serviceHelper.bindWhereValue("T.SKBH", fileName,
					LogicSymbol.Like, ConnectSymbol.Or));
			
			where.append(serviceHelper.bindWhereValue("T.CJR", fileName,
					LogicSymbol.Like, ConnectSymbol.Or,
					BracketType.SMALL_RIGHT));
		}
		//增加查询条件(文件名类型，条件传参)
		if (!StringUtils.isEmpty(wjlx)) {
			// wjlx maps to a fixed set of WJHZM values, each compared with Equals. Types with
			// several extensions put SMALL_LEFT on the first fragment and SMALL_RIGHT on the last,
			// so the Or-joined tests form one group joined to the rest by And. For example, "word"
			// yields a bracketed test for ".doc" or ".docx". An unrecognised value, or one
			// differing only in case such as "Word", adds nothing and acts like no type filter.
			if ("word".equals(wjlx)) {
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".doc",
						LogicSymbol.Equals, ConnectSymbol.And, BracketType.SMALL_LEFT));
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".docx",
						LogicSymbol.Equals, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
			} else if ("excel".equals(wjlx)) {
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".xls",
						LogicSymbol.Equals, ConnectSymbol.And, BracketType.SMALL_LEFT));
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".xlsx",
						LogicSymbol.Equals, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
			} else if ("ppt".equals(wjlx)) {
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".ppt",
						LogicSymbol.Equals, ConnectSymbol.And,BracketType.SMALL_LEFT));
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".pptx",
						LogicSymbol.Equals, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
			} else if ("txt".equals(wjlx)) {
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".txt",
						LogicSymbol.Equals));
			} else if ("pdf".equals(wjlx)) {
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".pdf",
						LogicSymbol.Equals));
			} else if ("picture".equals(wjlx)) {
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".jpg",
						LogicSymbol.Equals, ConnectSymbol.And, BracketType.SMALL_LEFT));
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".jpeg",
						LogicSymbol.Equals, ConnectSymbol.Or));
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".png",
						LogicSymbol.Equals, ConnectSymbol.Or));
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".gif",
						LogicSymbol.Equals, ConnectSymbol.Or));
				where.append(serviceHelper.bindWhereValue("T.WJHZM", ".bmp",
						LogicSymbol.Equals, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
			}
		}
		
		// The accumulated fragment, which may be empty, replaces #WHERESTRING#. This must happen
		// before either branch runs its query.
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());
		String result = "";
		// The mobile branch returns every matching row, unpaged and filtered in memory by canLook,
		// as a JSON array. The other branch returns executePagedSQL's output and applies no
		// per-row permission check in this method.
		if ("true".equals(isMobile)) {
			// Only the mobile branch blanks #ORDERSTRING# here; the paged branch does not replace
			// that placeholder in this method.
			serviceHelper.replaceSql("#ORDERSTRING#", "");
			List<DynaBean> list = new ArrayList<DynaBean>();
			// getListValue supplies all matching rows. The empty list created just above is
			// replaced by this result.
			list = serviceHelper.getListValue(null);
			List<DynaBean> resultList = this.getAccessBeanList(list, userid);//按查看权限过滤
			// Serialises only the rows that passed getAccessBeanList, keeping their query order.
			result = JSONArray.fromObject(resultList).toString();
		}else{
			result = serviceHelper.executePagedSQL(null, "XH");
		}
		
		return result;
	}
	
	/**
	 * @desc:按查看权限过滤数据
	 * @param lists
	 * @param userid 
	 * @return
	 */
	public List<DynaBean> getAccessBeanList(List<DynaBean> lists, String userid){
		// Builds a new list holding each input row whose LX and XH pass canLook for userid, in
		// input order, and leaves the input list unchanged. Both branches below make the same
		// canLook call, so rows of type "file" and rows of any other type are checked the same
		// way. A null list throws NullPointerException at the loop.
		DocumentAuthorityFactory docUtil = DocumentAuthorityFactory.getInstance();
		List<DynaBean> resultList = new ArrayList<DynaBean>();
		for (DynaBean bean : lists) {
			String lx = BeanUtils.getProperty(bean, "LX");
			if ("file".equals(lx)) {
				if (docUtil.canLook(userid, lx, BeanUtils.getProperty(bean, "XH"))) {
					resultList.add(bean);
				}
			}else{
				if (docUtil.canLook(userid,lx, BeanUtils.getProperty(bean, "XH"))) {
					resultList.add(bean);
				}
			}
		}
		
		return resultList;
	}

	/**
	 * 
	 * @Description: 查询类型主表
	 * @param request
	 * @param response
	 */
	public void queryTypes(HttpServletRequest request, HttpServletResponse response) {
		// Uses the one-argument replaceSql form. bindWhere gets only a column name, a type
		// argument and an operator, so the LXBH and LXMC values are not supplied by this method's
		// code. The paged result is written through serviceHelper rather than the raw writer.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_TYPE_LIST");
		
		StringBuffer where = new StringBuffer();
		where.append(serviceHelper.bindWhere("LXBH", 12, LogicSymbol.Like));
		where.append(serviceHelper.bindWhere("LXMC", 12, LogicSymbol.Like));
		
		serviceHelper.replaceSql(where.toString());
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}

	
	/**
	 * 
	 * @Description: 查询类型从表
	 * @param request
	 * @param response
	 */
	public void querySubTypes(HttpServletRequest request, HttpServletResponse response) {
		// FLXBH is bound on every call, unlike the optional filters in getDocumentList, so a
		// request without it still passes null to bindWhereValue. The LXBH and LXMC filters are
		// built the same way as in queryTypes.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_TYPE_SUBLIST");
		
		StringBuffer where = new StringBuffer();
		
		String flxbh = request.getParameter("FLXBH");
		where.append(serviceHelper.bindWhereValue("FLXBH", flxbh, LogicSymbol.Equals));
		where.append(serviceHelper.bindWhere("LXBH", 12, LogicSymbol.Like));
		where.append(serviceHelper.bindWhere("LXMC", 12, LogicSymbol.Like));
		
		serviceHelper.replaceSql(where.toString());
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 查询图标列表
	 * @param request
	 * @param response
	 */
	public void queryIcons(HttpServletRequest request, HttpServletResponse response) {
		// Filters only on WDHZM with Like, then runs the paged statement with XH as its column
		// argument.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_ICON_LIST");
		
		StringBuffer where = new StringBuffer();
		where.append(serviceHelper.bindWhere("WDHZM", 12, LogicSymbol.Like));
		
		serviceHelper.replaceSql(where.toString());
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	
	

	/**
	 * 
	 * @Description: 查询文档树
	 * @param request
	 * @param response
	 */
	public void queryDocumentTree(HttpServletRequest request, HttpServletResponse response) {
        // The user comes from ActionHelper.getShareId, not from a request parameter, so the tree
        // always reflects the current session's user.
        String userId =ActionHelper.getShareId();
        String folderType = request.getParameter("folderType");
        
        List<Map<String,Object>> list2 = this.getDocumentTree(userId, folderType);
        
        // The list always holds exactly one root node, so the client receives a one-element JSON
        // array.
        String result = JSONArray.fromObject(list2).toString();
        try {
			response.getWriter().write(result);
		} catch (IOException e) {
			e.printStackTrace();
			throw new PlatformException("输出数据出错了!");
		}
	}
	
	/**
	 * @desc:组合tree数据
	 * @param userid
	 * @param folderType
	 * @return list
	 */
	public List<Map<String,Object>> getDocumentTree(String userid, String folderType){
		// Top-level folders are those getAuthFolders returns for the parent id "ROOT", the same id
		// given to the synthetic root node below. A null or empty result still yields the root
		// node, with an empty children list.
		List<Folder> folders = DocumentAuthorityFactory.getInstance().getAuthFolders(userid, "ROOT");
	    List<Map<String,Object>> list = new ArrayList();
	    
	    if(folders!=null && folders.size()>0){
	    	Iterator<Folder> it = folders.iterator();
	        while(it.hasNext()){
	        	Folder folder = it.next();
	        	//生成受控目录
	        	if("SKWD".equals(folderType)){
	        		if(folder.isControlled()){
	        			Map<String,Object> map = this.getTreeJson(folder, userid);
	        			list.add(map);
	        		}
	        	}else{
	        		Map<String,Object> map = this.getTreeJson(folder, userid);
	        		list.add(map);
	        	}
	        }
	    }
		   
		// Wraps the folders in one fixed root node whose children key is always present. For
		// example, authorised top folders A and B give [{id:"ROOT", text:..., children:[nodeA,
		// nodeB]}].
		List<Map<String,Object>> list2=new ArrayList();
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("id", "ROOT");
		map.put("text","文档中心");
		map.put("children", list);
		list2.add(map);
		
		return list2;
	}
	
	/**
	 * @desc:生成树形菜单
	 * @param folder
	 * @return map
	 */
	private Map<String,Object> getTreeJson(Folder folder){
		// One-argument overload that takes the user from ActionHelper.getShareId and delegates to
		// the two-argument form.
		return this.getTreeJson(folder, ActionHelper.getShareId());
	}
	
	/**
	 * Builds one node, then recurses depth-first into getAuthFolders(userId, folder id), so the
	 * nesting depth of the result equals the folder nesting. LinkedHashMap keeps the keys in
	 * insertion order in the JSON: id, text, state, children. For example, folder F with a single
	 * leaf G gives {id:F, text:..., state:"closed", children:[{id:G, text:...}]}.
	 */
	private Map<String,Object> getTreeJson(Folder folder, String userId){
		Map<String,Object> map = new LinkedHashMap();
		map.put("id", folder.getId());
        map.put("text", folder.getName());
        List<Folder> folders = DocumentAuthorityFactory.getInstance().getAuthFolders(userId, folder.getId());
        if(folders!=null && folders.size()>0){
        	List<Map<String,Object>> list = new ArrayList();
        	// The enclosing check already requires a non-empty list, so b is always true after the
        	// loop. The result is that every node with children is marked closed, and leaf nodes
        	// carry neither state nor children.
        	boolean b = false;
            Iterator<Folder> it = folders.iterator();
            while(it.hasNext()){
            	b = true;
            	Folder folder1 = it.next();
            	Map<String,Object> map1 = this.getTreeJson(folder1, userId);
            	list.add(map1);
            }
            if(b){
            	map.put("state", "closed");
            }
            
            map.put("children", list); 
        }
        
        return map;
	}
	
	/**
	 * 
	 * @Description: 查询图片列表(主表)
	 * @param request
	 * @param response
	 */
	public void queryDocumentThumbnailList(HttpServletRequest request, HttpServletResponse response) {
		// The filters match getDocumentList, but here rows are always ordered by PXH,SCSJ and
		// every row is checked with canLook. The list is stored in the request attribute datainfo
		// instead of being written, so the caller must render it. Any exception is printed and
		// rethrown wrapped in PlatformException.
		try {			
			ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_DOCUMENT_LIST");
			StringBuffer where = new StringBuffer();
			String folderId = request.getParameter("folderId");
			String fileName = request.getParameter("fileName");
			String wjlx = request.getParameter("wjlx");
			
			//增加查询条件(文件集合号，条件传参)
			if (!StringUtils.isEmpty(folderId)) {
				where.append(serviceHelper.bindWhereValue("T.WJJXH", folderId,
						LogicSymbol.Equals));
			}
			
			//增加查询条件(文件名称，编号，操作人，条件传参)搜索关键字
			if (!StringUtils.isEmpty(fileName)) {
				where.append(serviceHelper.bindWhereValue("T.MC", fileName,
						LogicSymbol.Like, ConnectSymbol.And,
						BracketType.SMALL_LEFT));
				where.append(serviceHelper.bindWhereValue("T.SKBH", fileName,
						LogicSymbol.Like, ConnectSymbol.Or));
				
				where.append(serviceHelper.bindWhereValue("T.CJR", fileName,
						LogicSymbol.Like, ConnectSymbol.Or,
						BracketType.SMALL_RIGHT));
			}
			//增加查询条件(文件名类型，条件传参)
			if (!StringUtils.isEmpty(wjlx)) {
				// Uses the same wjlx-to-WJHZM mapping as getDocumentList. A new file type has to
				// be added to both to behave the same in both lists.
				if ("word".equals(wjlx)) {
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".doc",
							LogicSymbol.Equals, ConnectSymbol.And, BracketType.SMALL_LEFT));
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".docx",
							LogicSymbol.Equals, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
				} else if ("excel".equals(wjlx)) {
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".xls",
							LogicSymbol.Equals, ConnectSymbol.And, BracketType.SMALL_LEFT));
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".xlsx",
							LogicSymbol.Equals, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
				} else if ("ppt".equals(wjlx)) {
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".ppt",
							LogicSymbol.Equals, ConnectSymbol.And,BracketType.SMALL_LEFT));
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".pptx",
							LogicSymbol.Equals, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
				} else if ("txt".equals(wjlx)) {
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".txt",
							LogicSymbol.Equals));
				} else if ("pdf".equals(wjlx)) {
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".pdf",
							LogicSymbol.Equals));
				} else if ("picture".equals(wjlx)) {
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".jpg",
							LogicSymbol.Equals, ConnectSymbol.And, BracketType.SMALL_LEFT));
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".jpeg",
							LogicSymbol.Equals, ConnectSymbol.Or));
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".png",
							LogicSymbol.Equals, ConnectSymbol.Or));
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".gif",
							LogicSymbol.Equals, ConnectSymbol.Or));
					where.append(serviceHelper.bindWhereValue("T.WJHZM", ".bmp",
							LogicSymbol.Equals, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
				}
			}

			// Both placeholders are replaced before getListValue runs. Here the order clause is
			// fixed rather than left blank as on the mobile path.
			serviceHelper.replaceSql("#WHERESTRING#", where.toString());
			serviceHelper.replaceSql("#ORDERSTRING#", " ORDER BY PXH,SCSJ ASC ");
			List<DynaBean> result = serviceHelper.getListValue(null);
			List<DynaBean> list=new ArrayList<DynaBean>();
			// The flag is reassigned for every row, so one row's result never carries over to the
			// next.
			boolean canLook = false;
			
			if(result!=null&&result.size()>0){
				for (int i = 0; i < result.size(); i++) {
					DynaBean bean=result.get(i);
					String wjlj = BeanUtils.getProperty(bean, "LJ") ;
					String wjxh = BeanUtils.getProperty(bean, "XH");
					String wjhzm = BeanUtils.getProperty(bean, "WJHZM");
					String lx = BeanUtils.getProperty(bean, "LX");
					
					//权限验证
					canLook = DocumentAuthorityFactory.getInstance().canLook(ActionHelper.getShareId(), lx, wjxh);
					if(canLook){
						// WJHZM is appended directly to XH because the stored extension includes
						// its dot, as the filter values above do. For example, base "/data/docs",
						// LJ "a/b", XH "123" and WJHZM ".png" give "/data/docs/a/b/123.png" on a
						// system whose separator is "/".
						String path=DocumentFactory.getInstance().getDefaultDocumentPath() + File.separator + wjlj + File.separator + wjxh + wjhzm;
						//图片缩略图
						if(".jpg".equals(wjhzm)||".jpeg".equals(wjhzm)||".png".equals(wjhzm)||".gif".equals(wjhzm)||".bmp".equals(wjhzm)){
							File file=new File(path);
							// If the file is absent on disk, no thumbnail is requested and the row
							// is added without size properties.
							if(file.exists()){
								// createThumbnail runs before getThumbnailSize so that the size is
								// read from the thumbnail for the same XH and the same two string
								// arguments.
								DocumentFactory.getInstance().createThumbnail(wjxh, "90", "60");
								String size=DocumentFactory.getInstance().getThumbnailSize(wjxh, "90", "60");
								// The size text is split on "###": for example, "90###54" sets
								// WIDTH to "90" and HEIGHT to "54". A result without the separator
								// makes index 1 throw, which the outer catch wraps.
								bean.set("WIDTH", size.split("###")[0]);
								bean.set("HEIGHT", size.split("###")[1]);
							}		
						}
						// Every permitted row is kept, whether or not it is an image.
						list.add(bean);
					}	
				}
			}
			request.setAttribute("datainfo", list);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}

	/**
	 * 
	 * @Description: 查询回收站列表
	 * @param request
	 * @param response
	 */
	public void queryDocumentRecycleList(HttpServletRequest request, HttpServletResponse response) {
		// Name and type filters come from bindWhere. The optional date range is bound as parsed
		// dates, not as strings.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_RECYCLE_LIST");
		
		// startDate is given the suffix 00:00:00 and endDate the suffix 23:59:59 before parsing,
		// so both end days are included whole. A range from day D to day D covers D from midnight
		// to its last second.
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		
		StringBuffer where = new StringBuffer();
		
		//增加查询条件(名称、类型，条件传参)
		where.append(serviceHelper.bindWhere("MC", 12,
				LogicSymbol.Like));
		where.append(serviceHelper.bindWhere("LX", 12,
				LogicSymbol.Equals));
		
		//增加查询条件(开始时间，条件传参)
		if (StringUtils.isNotEmpty(startDate)) {
			where.append(serviceHelper.bindWhereValue("SCSJ", DateUtils.parseDate(startDate+" 00:00:00"), LogicSymbol.GreaterOrEquals));
		}
		//增加查询条件(结束时间，条件传参)
		if (StringUtils.isNotEmpty(endDate)) {
			where.append(serviceHelper.bindWhereValue("SCSJ", DateUtils.parseDate(endDate+" 23:59:59"), LogicSymbol.LesserOrEquals));
		}
		// The fragment goes in through the one-argument replaceSql form, and the result is paged
		// with XH as the column argument.
		serviceHelper.replaceSql(where.toString());
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	
	
	/**
	 * 
	 * @Description: 查询附件（子表）
	 * @param request
	 * @param response
	 */
	public void queryFiles(HttpServletRequest request, HttpServletResponse response) {
		// When both id and type are present, isRefer is checked first, then isControled, then the
		// plain case, so a request with both flags is treated as a reference query. Without id or
		// type, only wjxh is used, and the whole folder containing that file is listed.
		String wjxh = request.getParameter("wjxh");
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String isRefer = request.getParameter("isRefer");//是否为参考文档
		String isControled = request.getParameter("isControled");//受控文档
		ServiceHelper serviceHelper = null;
		StringBuffer where = new StringBuffer();
		String result = "";
		if((StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(type))){
			if(!StringUtils.isEmpty(isRefer)){//根据ID和TYPE条件传值，查询所有参考文档
				serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_REFER_FILES_BY_ID_TYPE");
				
				where.append(serviceHelper.bindWhereValue("YWXH", id,LogicSymbol.Equals));
				where.append(serviceHelper.bindWhereValue("YWLX", type,LogicSymbol.Equals));
				serviceHelper.replaceSql("#WHERESTRING#", where.toString());
				
				result = serviceHelper.executeQuerySQL(null);
			} else if(!StringUtils.isEmpty(isControled)) {//根据ID和TYPE条件传值，查询所有受控文档
				// Type XDSKWD selects a different statement, which also has a #WHERESTRING1#
				// placeholder. That placeholder is filled below with XDLC.XH bound to the same id.
				if("XDSKWD".equals(type)) {
					serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_CONTROLED_FILE_BY_ID_TYPE_WJXH");
				}else {
					serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_CONTROLED_FILE_BY_ID_TYPE");
				}
				
				where.append(serviceHelper.bindWhereValue("GLXH", id,LogicSymbol.Equals));
				where.append(serviceHelper.bindWhereValue("GLLX", type,LogicSymbol.Equals));
				serviceHelper.replaceSql("#WHERESTRING#", where.toString());
				if("XDSKWD".equals(type)) {
					serviceHelper.replaceSql("#WHERESTRING1#", serviceHelper.bindWhereValue("XDLC.XH", id, LogicSymbol.Equals));
				}
				result = serviceHelper.executeQuerySQL(null);
			}else{ //根据ID和TYPE条件传值，查询所有非受控、非参考的文档
				// The plain case binds type and id into two separate placeholders, LX.LXBH and
				// WDXX.YWXH, not into one combined fragment.
				serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_FILES_BY_ID_TYPE");
				
				serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("LX.LXBH", type,LogicSymbol.Equals));
				serviceHelper.replaceSql("#WHERESTRING1#", serviceHelper.bindWhereValue("WDXX.YWXH", id,LogicSymbol.Equals));
				
				result = serviceHelper.executeQuerySQL(null);
			}

		}else{
			// Only wjxh is read on this path. The file's folder id, not the file itself, becomes
			// the WJJXH filter, so sibling files are returned too.
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_FILES_BY_WJXH");
			//根据wjxh查询其集合号，在通过query该集合所有文件
			FileEntity file = DocumentFactory.getInstance().getFile(wjxh);
			
			serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("WJJXH", file.getFolderId(),LogicSymbol.Equals));
		
			result = serviceHelper.executeQuerySQL(null);
		}
		
		// All four paths run an unpaged query and write its result the same way.
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 保存目录排序
	 * @param request
	 * @param response
	 * @throws IOException 
	 */
	public void sortDocumentTree(HttpServletRequest request, HttpServletResponse response) throws IOException  {
		// datas is a JSON object of key/value pairs. Each pair becomes one UPDATE, and all of them
		// share a single transaction.
		String datas = request.getParameter("datas");
		JSONObject jsonObject = JSONObject.fromObject(datas);
		
		// The first placeholder takes each pair's key and the second its value, in the order they
		// are added below. For example, datas {"A":"1","B":"2"} runs two updates, binding "A","1"
		// and then "B","2".
		String sql = "UPDATE T_XTGL_WDZX_WJJ SET PXH = ? WHERE XH = ?";
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper(sql);
		if (jsonObject != null) {
			Connection connection = null;
			try {
				connection = dao.getConnection();
				// Autocommit is off so that all updates commit together or none are kept.
				connection.setAutoCommit(false);
				 
				Iterator<String> sets = jsonObject.keySet().iterator();
				while (sets.hasNext()) {
					String key = sets.next();
					 // The QueryHelper is reused for every pair, so clearing it keeps each UPDATE
					 // at exactly this pair's two parameters.
					 helper.clearParameters();
					helper.addParameter(Types.VARCHAR, key);
					helper.addParameter(Types.VARCHAR, jsonObject.get(key));
					
					dao.executeSQL(connection, helper);
				}
				// The success flag is written only after the commit returns.
				connection.commit();
				response.getWriter().print("{\"result\":\"true\"}");
			} catch (Exception e) {
				// On any failure the transaction is rolled back and the result false is written.
				// The exception is not rethrown, so the caller sees a normal response.
				JdbcDAO.rollback(connection);
				e.printStackTrace();
				response.getWriter().print("{\"result\":\"false\"}");
			} finally {
				// Runs after success and after failure, so the factory's folder data is refreshed
				// from the database either way, before the connection is closed.
				DocumentAuthorityFactory.getInstance().reloadFolders();
				CloseUtils.close(connection);
			}
		}
	}
	
	/**
	 * 
	 * @Description: 查询folder下的所有人员权限
	 * @param request
	 * @param response
	 */
	public void queryYhqxByFoldId(HttpServletRequest request, HttpServletResponse response) {
		// Binds the wjxh request parameter to the WJXH column and writes the unpaged result.
		String wjxh = request.getParameter("wjxh");
		ServiceHelper serviceHelper = new ServiceHelper(request,
				response, this.getClass(), "QUERY_YHQX_BY_WJJXH");
		
		serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("WJXH", wjxh,LogicSymbol.Equals));
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 查询folder下的所有部门权限
	 * @param request
	 * @param response
	 */
	public void querBmqxByFoldId(HttpServletRequest request, HttpServletResponse response) {
		// Same pattern as queryYhqxByFoldId, run against the QUERY_BMQX_BY_WJJXH statement.
		String wjxh = request.getParameter("wjxh");
		ServiceHelper serviceHelper = new ServiceHelper(request,
				response, this.getClass(), "QUERY_BMQX_BY_WJJXH");
		
		serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("WJXH", wjxh,LogicSymbol.Equals));
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}

	/**
	 * 
	 * @Description: 查询folder下部门角色的权限-关于文件树权限
	 * @param request
	 * @param response
	 */
	public void queryBmjsqx(HttpServletRequest request, HttpServletResponse response) {
		// wjxh and bmbh are both bound with Equals, without empty checks, into one #WHERESTRING#
		// fragment.
		String wjxh = request.getParameter("wjxh");
		String bmbh = request.getParameter("bmbh");
		ServiceHelper serviceHelper = new ServiceHelper(request,
				response, this.getClass(), "QUERY_BMJSQX_BY_WJJXH");
		
		StringBuffer where = new StringBuffer();
		where.append(serviceHelper.bindWhereValue("WJXH", wjxh,LogicSymbol.Equals));
		where.append(serviceHelper.bindWhereValue("BMBH", bmbh,LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());
		
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 查询系统角色
	 * @param request
	 * @param response
	 */
	public void queryXtjs(HttpServletRequest request, HttpServletResponse response) {
		// The jsmc parameter is read into a variable named bmbh and matched against JSMC with
		// Like. The result is paged with XH as the column argument.
		String bmbh = request.getParameter("jsmc");
		ServiceHelper serviceHelper = new ServiceHelper(request,
				response, this.getClass(), "QUERY_XTJS");
		
		StringBuffer where = new StringBuffer();
		where.append(serviceHelper.bindWhereValue("JSMC", bmbh,LogicSymbol.Like));
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 查询系统角色权限
	 * @param request
	 * @param response
	 */
	public void queryXtjsqxByFoldId(HttpServletRequest request, HttpServletResponse response) {
		// Same single-filter, unpaged pattern as the other permission lookups, using
		// QUERY_XTJSQX_BY_WJJXH.
		String wjxh = request.getParameter("wjxh");
		ServiceHelper serviceHelper = new ServiceHelper(request,
				response, this.getClass(), "QUERY_XTJSQX_BY_WJJXH");
		
		serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("WJXH", wjxh,LogicSymbol.Equals));
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 根据部门查询相关联的文档
	 * @param request
	 * @param response
	 */
	public void queryDocumentByDepartment(HttpServletRequest request, HttpServletResponse response) {
		// The department statement is chosen only when both bmbh and bmjsbh are non-empty. If
		// either is missing, QUERY_DOCUMENT_PERMISSION runs without the BMQX filters, and
		// #WHERESTRING1# is never replaced.
		String folderId = request.getParameter("folderId");
		String fileName = request.getParameter("fileName");
		String bmbh = request.getParameter("bmbh");
		String bmjsbh = request.getParameter("bmjsbh");
		ServiceHelper serviceHelper = null;	
		StringBuffer where = new StringBuffer();
		StringBuffer where1 = new StringBuffer();
		// The BMQX fragment goes into #WHERESTRING1#, while the folder and keyword filters go into
		// #WHERESTRING# below, so the two sets are kept apart in the statement.
		if(!StringUtils.isEmpty(bmbh) && !StringUtils.isEmpty(bmjsbh)){//按部门和部门角色过滤
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_DOCUMENT_BY_DEPARTMENT");
			
			where1.append(serviceHelper.bindWhereValue("BMQX.BMBH", bmbh,LogicSymbol.Equals));
			where1.append(serviceHelper.bindWhereValue("BMQX.BMJSBH", bmjsbh,LogicSymbol.Equals));
			serviceHelper.replaceSql("#WHERESTRING1#", where1.toString());
		}else{
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_DOCUMENT_PERMISSION");
		}
		
		where.append(serviceHelper.bindWhereValue("WJJXH", folderId,LogicSymbol.Equals));
		
		// The keyword filter brackets three Like tests on MC, SKBH and CJR, joined by Or, and
		// joins that group to the WJJXH test with And.
		if (!StringUtils.isEmpty(fileName)) {
			where.append(serviceHelper.bindWhereValue("T.MC", fileName,
					LogicSymbol.Like, ConnectSymbol.And,
					BracketType.SMALL_LEFT));
			where.append(serviceHelper.bindWhereValue("T.SKBH", fileName,
					LogicSymbol.Like, ConnectSymbol.Or));
			where.append(serviceHelper.bindWhereValue("T.CJR", fileName,
					LogicSymbol.Like, ConnectSymbol.Or,
					BracketType.SMALL_RIGHT));
		}
		
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());								
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 根据系统角色查询相关联的文档
	 * @param request
	 * @param response
	 */
	public void queryDocumentBySystemRoles(HttpServletRequest request, HttpServletResponse response) {
		// Same structure as queryDocumentByDepartment. Here a single non-empty jsbh selects the
		// system-role statement and is bound to XTJSQX.JSXH in #WHERESTRING1#.
		String folderId = request.getParameter("folderId");
		String fileName = request.getParameter("fileName");
		String jsbh = request.getParameter("jsbh");
		ServiceHelper serviceHelper = null;
		
		StringBuffer where = new StringBuffer();
		StringBuffer where1 = new StringBuffer();
		if(!StringUtils.isEmpty(jsbh)){//按系统角色过滤
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_DOCUMENT_BY_SYSTEMROLES");
			
			where1.append(serviceHelper.bindWhereValue("XTJSQX.JSXH", jsbh,LogicSymbol.Equals));
			serviceHelper.replaceSql("#WHERESTRING1#", where1.toString());
		}else{
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_DOCUMENT_PERMISSION");
		}
		
		where.append(serviceHelper.bindWhereValue("WJJXH", folderId,LogicSymbol.Equals));
		
		if (!StringUtils.isEmpty(fileName)) {
			where.append(serviceHelper.bindWhereValue("T.MC", fileName,
					LogicSymbol.Like, ConnectSymbol.And,
					BracketType.SMALL_LEFT));
			where.append(serviceHelper.bindWhereValue("T.SKBH", fileName,
					LogicSymbol.Like, ConnectSymbol.Or));
			where.append(serviceHelper.bindWhereValue("T.CJR", fileName,
					LogicSymbol.Like, ConnectSymbol.Or,
					BracketType.SMALL_RIGHT));
		}
		
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());								
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 根据用户查询相关联的文档
	 * @param request
	 * @param response
	 */
	public void queryDocumentByUsers(HttpServletRequest request, HttpServletResponse response) {
		// Same structure again. A non-empty yhid selects the user statement and is bound to
		// YHQX.YHID; otherwise QUERY_DOCUMENT_PERMISSION is used.
		String folderId = request.getParameter("folderId");
		String fileName = request.getParameter("fileName");
		String yhid = request.getParameter("yhid");
		ServiceHelper serviceHelper = null;
		
		StringBuffer where = new StringBuffer();
		StringBuffer where1 = new StringBuffer();
		if(!StringUtils.isEmpty(yhid)){//按用户过滤
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_DOCUMENT_BY_USERS");
			
			where1.append(serviceHelper.bindWhereValue("YHQX.YHID", yhid,LogicSymbol.Equals));
			serviceHelper.replaceSql("#WHERESTRING1#", where1.toString());
		}else{
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_DOCUMENT_PERMISSION");
		}
		
		where.append(serviceHelper.bindWhereValue("WJJXH", folderId,LogicSymbol.Equals));
		
		if (!StringUtils.isEmpty(fileName)) {
			where.append(serviceHelper.bindWhereValue("T.MC", fileName,
					LogicSymbol.Like, ConnectSymbol.And,
					BracketType.SMALL_LEFT));
			where.append(serviceHelper.bindWhereValue("T.SKBH", fileName,
					LogicSymbol.Like, ConnectSymbol.Or));
			where.append(serviceHelper.bindWhereValue("T.CJR", fileName,
					LogicSymbol.Like, ConnectSymbol.Or,
					BracketType.SMALL_RIGHT));
		}
		
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());								
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 获取某一个目录或是文档的相应权限
	 * @param request
	 * @param response
	 */
	public void getDocumentAuthority(HttpServletRequest request, HttpServletResponse response) {
		// Unlike the tree methods, the user here is taken from the userId request parameter. Each
		// of the eight checks is asked of DocumentAuthorityFactory, and each answer is turned into
		// text by concatenation and quoted. Any exception is printed and rethrown wrapped in
		// PlatformException.
		try {			
			String userId = request.getParameter("userId");
			String docType = request.getParameter("docType");
			String docId = request.getParameter("docId");
			String parFolderId = request.getParameter("parFolderId");//父目录
			
			String docAuthority = "";
			// Each entry ends with a comma. Only canLook, canDownload, canEdit, canDelete and
			// canMove receive docType, and only the last three also receive parFolderId.
			docAuthority += "\"" + "canCreate" + "\":\"" +  DocumentAuthorityFactory.getInstance().canCreate(userId, docId) + "\"" + ",";
			docAuthority += "\"" + "canUpload" + "\":\"" +  DocumentAuthorityFactory.getInstance().canUpload(userId, docId) + "\"" + ",";
			docAuthority += "\"" + "canLook" + "\":\"" + DocumentAuthorityFactory.getInstance().canLook(userId, docType, docId) + "\"" + ",";
			docAuthority += "\"" + "canDownload" + "\":\"" + DocumentAuthorityFactory.getInstance().canDownload(userId, docType, docId) + "\"" + ",";
			docAuthority += "\"" + "canEdit" + "\":\"" + DocumentAuthorityFactory.getInstance().canEdit(userId, docType, docId, parFolderId) + "\"" + ",";
			docAuthority += "\"" + "canDelete" + "\":\"" + DocumentAuthorityFactory.getInstance().canDelete(userId, docType, docId, parFolderId) + "\"" + ",";
			docAuthority += "\"" + "canMove" + "\":\"" + DocumentAuthorityFactory.getInstance().canMove(userId, docType, docId, parFolderId) + "\"" + ",";
			docAuthority += "\"" + "canReAuthorize" + "\":\"" + DocumentAuthorityFactory.getInstance().canReAuthorize(userId, docId) + "\"" + ",";
			
			// Drops the trailing comma and adds braces. For example, a single entry
			// "canCreate":"true", becomes {"canCreate":"true"}.
			docAuthority = "{" + docAuthority.substring(0, docAuthority.length() - 1) + "}";
			response.getWriter().write(docAuthority);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
	
	/**
	 * 
	 * @Description: 查询相关联的参考文档
	 * @param request
	 * @param response
	 */
	public void queryReferDocument(HttpServletRequest request, HttpServletResponse response) {
		// Uses the main document statement with a WJJXH Equals filter that is always bound, plus
		// the same optional keyword group. The result is paged, and no permission filter is
		// applied in this method.
		String folderId = request.getParameter("folderId");
		String fileName = request.getParameter("fileName");
		ServiceHelper serviceHelper = null;	
		StringBuffer where = new StringBuffer();
		serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_DOCUMENT_LIST");
		
		where.append(serviceHelper.bindWhereValue("WJJXH", folderId,LogicSymbol.Equals));
		
		if (!StringUtils.isEmpty(fileName)) {
			where.append(serviceHelper.bindWhereValue("T.MC", fileName,
					LogicSymbol.Like, ConnectSymbol.And,
					BracketType.SMALL_LEFT));
			where.append(serviceHelper.bindWhereValue("T.SKBH", fileName,
					LogicSymbol.Like, ConnectSymbol.Or));
			
			where.append(serviceHelper.bindWhereValue("T.CJR", fileName,
					LogicSymbol.Like, ConnectSymbol.Or,
					BracketType.SMALL_RIGHT));
		}
		
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());								
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 用户权限查询
	 * @param request
	 * @param response
	 */
	public void queryUsersDocumentPermission(HttpServletRequest request, HttpServletResponse response) {
		// Same folder and keyword filters as queryReferDocument, but run against
		// QUERY_DOCUMENT_PERMISSION.
		String folderId = request.getParameter("folderId");
		String fileName = request.getParameter("fileName");
		String folderType = request.getParameter("folderType");
		ServiceHelper serviceHelper = null;	
		StringBuffer where = new StringBuffer();
		serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_DOCUMENT_PERMISSION");
		
		where.append(serviceHelper.bindWhereValue("WJJXH", folderId,LogicSymbol.Equals));
		
		if (!StringUtils.isEmpty(fileName)) {
			where.append(serviceHelper.bindWhereValue("T.MC", fileName,
					LogicSymbol.Like, ConnectSymbol.And,
					BracketType.SMALL_LEFT));
			where.append(serviceHelper.bindWhereValue("T.SKBH", fileName,
					LogicSymbol.Like, ConnectSymbol.Or));
			
			where.append(serviceHelper.bindWhereValue("T.CJR", fileName,
					LogicSymbol.Like, ConnectSymbol.Or,
					BracketType.SMALL_RIGHT));
		}
		
		// Only folderType "SKWD" adds the SFSK = "1" condition; any other value, or none, lists
		// documents without it. The isNotEmpty check does not change the outcome, since equals on
		// a null argument already returns false.
		if(StringUtils.isNotEmpty(folderType)&&"SKWD".equals(folderType)){//受控目录不显示非生成受控编号的文档
			where.append(serviceHelper.bindWhereValue("SFSK", "1",LogicSymbol.Equals));
		}
		
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());								
		
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	 
	/**
	 * 
	 * @Description: 查询所有人员信息
	 * @param request
	 * @param response
	 */
	public void queryAllUsersInfo(HttpServletRequest request, HttpServletResponse response) {
		// A non-empty userName is matched with Like against both YH.YHMC and ZZJG.ZZQC, in one
		// bracketed Or group. The result is paged with YHID, not XH, as the column argument.
		String userName = request.getParameter("userName");
		ServiceHelper serviceHelper = null;	
		StringBuffer where = new StringBuffer();
		serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_ALL_USERS_INFO");
		
		if (!StringUtils.isEmpty(userName)) {
			where.append(serviceHelper.bindWhereValue("YH.YHMC", userName,
					LogicSymbol.Like, ConnectSymbol.And,
					BracketType.SMALL_LEFT));
			where.append(serviceHelper.bindWhereValue("ZZJG.ZZQC", userName,
					LogicSymbol.Like, ConnectSymbol.Or,
					BracketType.SMALL_RIGHT));
		}
		
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());								
		
		String result = serviceHelper.executePagedSQL(null,"YHID");
		serviceHelper.write(result);
	}
	
	/**
	 * Binds glxh to GLXH with Equals and writes the unpaged result of QUERY_CONTROLED_FILE.
	 */
	public void queryControledFile(HttpServletRequest request, HttpServletResponse response) {
		String glxh = request.getParameter("glxh");
		ServiceHelper serviceHelper = null;	
		StringBuffer where = new StringBuffer();
		serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_CONTROLED_FILE");
		
		where.append(serviceHelper.bindWhereValue("GLXH", glxh,LogicSymbol.Equals));
		
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());	
		
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 查询指定受控编号是否已存在该其他文档中
	 * @param request
	 * @param response
	 */
	public void queryControledSeqIsExisted(HttpServletRequest request, HttpServletResponse response) {
		// result is true when getDocumentManager finds other files carrying seq, passing fileId
		// along with it. In that case oldSeq holds the given file's current controlled sequence.
		// For example, a clash returns {"result":"true","oldSeq":<current seq>}, and no clash
		// returns {"result":"false","oldSeq":""}.
		String seq = request.getParameter("seq");
		String fileId = request.getParameter("fileId");
		List<DynaBean>  list = DocumentFactory.getInstance().getDocumentManager().queryOtherControledFilesBySeq(null, fileId, seq);
		
		boolean result = false;
		String oldSeq = "";
		if(list != null && list.size()>0){//已存在其他文档中
			oldSeq = DocumentFactory.getInstance().getFile(fileId).getControledSeq();
			result = true;
		}
		try {
			response.getWriter().write("{\"result\":\""+result+"\",\"oldSeq\":\""+oldSeq+"\"}");
		} catch (IOException e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
	
	/**
	 * 
	 * @Description:查询扫描文档
	 * @param request
	 * @param response
	 */
	public void queryScanDocument(HttpServletRequest request, HttpServletResponse response) {
		// With both id and type present, files are looked up by business record and type.
		// Otherwise they are looked up by folderId. The keyword group here tests WJ.WJMC and
		// WJ.CJR rather than the MC, SKBH and CJR columns used elsewhere.
		String folderId = request.getParameter("folderId");
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String fileName = request.getParameter("fileName");
		StringBuffer where = new StringBuffer();
		ServiceHelper serviceHelper = null;
		String result = "";
		if((StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(type))){//附件登记
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_FILES_BY_ID_TYPE");
			
			where.append(serviceHelper.bindWhereValue("WDXX.YWXH", id,LogicSymbol.Equals));
			//增加查询条件(文件名称，条件传参)搜索关键字
			if (!StringUtils.isEmpty(fileName)) {
				where.append(serviceHelper.bindWhereValue("WJ.WJMC", fileName,
						LogicSymbol.Like, ConnectSymbol.And,
						BracketType.SMALL_LEFT));
				where.append(serviceHelper.bindWhereValue("WJ.CJR", fileName,
						LogicSymbol.Like, ConnectSymbol.Or,
						BracketType.SMALL_RIGHT));
			}
			// A type containing a comma is bound with In, otherwise with Equals. For example,
			// "A,B" produces an In test and "A" an equality test. How the comma list is split is
			// left to bindWhereValue.
			if(type.contains(",")){
				serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("LX.LXBH", type,LogicSymbol.In));
			}else{
				serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("LX.LXBH", type,LogicSymbol.Equals));
			}
			// In this branch #WHERESTRING# carries only the type test, and #WHERESTRING1# carries
			// the id and keyword filters.
			serviceHelper.replaceSql("#WHERESTRING1#", where.toString());
		}else{
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_FILES_BY_WJXH");
			
			where.append(serviceHelper.bindWhereValue("WJJXH", folderId,LogicSymbol.Equals));
			//增加查询条件(文件名称，条件传参)搜索关键字
			if (!StringUtils.isEmpty(fileName)) {
				where.append(serviceHelper.bindWhereValue("WJ.WJMC", fileName,
						LogicSymbol.Like, ConnectSymbol.And,
						BracketType.SMALL_LEFT));
				where.append(serviceHelper.bindWhereValue("WJ.CJR", fileName,
						LogicSymbol.Like, ConnectSymbol.Or,
						BracketType.SMALL_RIGHT));
			}
			serviceHelper.replaceSql("#WHERESTRING#", where.toString());
		}
		result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description:查询扫描文档
	 * @param request
	 * @param response
	 */
	public List<DynaBean> getScanDocument(HttpServletRequest request, HttpServletResponse response) {
		// Same filters as queryScanDocument, but the rows are returned as a list instead of being
		// written. type is always bound with Equals here, so "A,B" is compared as one literal
		// value.
		String folderId = request.getParameter("folderId");
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String fileName = request.getParameter("fileName");
		StringBuffer where = new StringBuffer();
		ServiceHelper serviceHelper = null;
		List<DynaBean> list = new ArrayList<DynaBean>();
		
		if((StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(type))){//附件登记
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_FILES_BY_ID_TYPE");
			
			where.append(serviceHelper.bindWhereValue("WDXX.YWXH", id,LogicSymbol.Equals));
			//增加查询条件(文件名称，条件传参)搜索关键字
			if (!StringUtils.isEmpty(fileName)) {
				where.append(serviceHelper.bindWhereValue("WJ.WJMC", fileName,
						LogicSymbol.Like, ConnectSymbol.And,
						BracketType.SMALL_LEFT));
				where.append(serviceHelper.bindWhereValue("WJ.CJR", fileName,
						LogicSymbol.Like, ConnectSymbol.Or,
						BracketType.SMALL_RIGHT));
			}
			serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("LX.LXBH", type,LogicSymbol.Equals));
			serviceHelper.replaceSql("#WHERESTRING1#", where.toString());
		}else{
			serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_FILES_BY_WJXH");
			
			where.append(serviceHelper.bindWhereValue("WJJXH", folderId,LogicSymbol.Equals));
			//增加查询条件(文件名称，条件传参)搜索关键字
			if (!StringUtils.isEmpty(fileName)) {
				where.append(serviceHelper.bindWhereValue("WJ.WJMC", fileName,
						LogicSymbol.Like, ConnectSymbol.And,
						BracketType.SMALL_LEFT));
				where.append(serviceHelper.bindWhereValue("WJ.CJR", fileName,
						LogicSymbol.Like, ConnectSymbol.Or,
						BracketType.SMALL_RIGHT));
			}
			serviceHelper.replaceSql("#WHERESTRING#", where.toString());
		}
		list = serviceHelper.getListValue(null);
		return list;
	}
	
	/**
	 * 
	 * @Description: 保存文档管理模块初始化值信息
	 * @param request
	 * @param response
	 */
	public void saveDocumentInitData(HttpServletRequest request, HttpServletResponse response) {
		// Each of the five parameters is stored as Y1 of a WDZX configuration entry: FUP, FCP,
		// CDW, DM and DRP respectively. An existing entry is updated; a missing one is created and
		// inserted. All five writes share one transaction.
		String allUserAuth = request.getParameter("allUserAuth");
		String creatorAuth = request.getParameter("creatorAuth");
		String isControlworkflow = request.getParameter("isControlworkflow");
		String docManagers = request.getParameter("docManagers");
		String docRootPath = request.getParameter("docRootPath");
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);
			BusinessConfigurationService service = new BusinessConfigurationService();
			BusinessConfigurationBean allUserAuthBean = BusinessConfigurationFactory.getInstance().getConfig("WDZX", "FUP");
			BusinessConfigurationBean creatorAuthBean = BusinessConfigurationFactory.getInstance().getConfig("WDZX", "FCP");
			BusinessConfigurationBean isControlworkflowBean = BusinessConfigurationFactory.getInstance().getConfig("WDZX", "CDW");
			BusinessConfigurationBean docManagersBean = BusinessConfigurationFactory.getInstance().getConfig("WDZX", "DM");
			BusinessConfigurationBean docRootPathBean = BusinessConfigurationFactory.getInstance().getConfig("WDZX", "DRP");
			//1.所有人都有创建目录的权限
			if(allUserAuthBean != null){
				allUserAuthBean.setY1(allUserAuth);
				service.updateBusinessConfiguration(connection, allUserAuthBean);
			}else{
				allUserAuthBean = new BusinessConfigurationBean();
				allUserAuthBean.setMklx("WDZX");
				allUserAuthBean.setPzlx("FUP");
				allUserAuthBean.setY1(allUserAuth);
				service.insertBusinessConfiguration(connection, allUserAuthBean);				
			}
			//2.创建人员拥有目录所有权限
			if(creatorAuthBean != null){
				creatorAuthBean.setY1(creatorAuth);
				service.updateBusinessConfiguration(connection, creatorAuthBean);
			}else{
				creatorAuthBean = new BusinessConfigurationBean();
				creatorAuthBean.setMklx("WDZX");
				creatorAuthBean.setPzlx("FCP");
				creatorAuthBean.setY1(creatorAuth);
				service.insertBusinessConfiguration(connection, creatorAuthBean);				
			}
			//3.是否集成（流程）
			if(isControlworkflowBean != null){
				isControlworkflowBean.setY1(isControlworkflow);
				service.updateBusinessConfiguration(connection, isControlworkflowBean);
			}else{
				isControlworkflowBean = new BusinessConfigurationBean();
				isControlworkflowBean.setMklx("WDZX");
				isControlworkflowBean.setPzlx("CDW");
				isControlworkflowBean.setY1(isControlworkflow);
				service.insertBusinessConfiguration(connection, isControlworkflowBean);				
			}
			//4.文件夹管理人员
			if(docManagersBean != null){
				docManagersBean.setY1(docManagers);
				service.updateBusinessConfiguration(connection, docManagersBean);
			}else{
				docManagersBean = new BusinessConfigurationBean();
				docManagersBean.setMklx("WDZX");
				docManagersBean.setPzlx("DM");
				docManagersBean.setY1(docManagers);
				service.insertBusinessConfiguration(connection, docManagersBean);				
			}
			//5.文档根目录
			if(docRootPathBean != null){
				docRootPathBean.setY1(docRootPath);
				service.updateBusinessConfiguration(connection, docRootPathBean);
			}else{
				docRootPathBean = new BusinessConfigurationBean();
				docRootPathBean.setMklx("WDZX");
				docRootPathBean.setPzlx("DRP");
				docRootPathBean.setY1(docRootPath);
				service.insertBusinessConfiguration(connection, docRootPathBean);				
			}
			
			// The commit happens only after all five writes succeed, so a failure in any one keeps
			// none of them.
			connection.commit();
		} catch (Exception e) {
			// Rolls back and rethrows as PlatformException, so unlike sortDocumentTree the caller
			// sees the error.
			JdbcDAO.rollback(connection);
			e.printStackTrace();
			throw new PlatformException(e);
		} finally {
			// Runs after commit or rollback, so the WDZX configuration held by the factory is
			// reloaded from the database either way.
			BusinessConfigurationFactory.getInstance().reload("WDZX");
			CloseUtils.close(connection);
		}
		
	}
	
	/**
	 * 
	 * @Description: 查询历史版本信息
	 * @param request
	 * @param response
	 */
	public void queryHistoryRevisionFiles(HttpServletRequest request, HttpServletResponse response) {
		// Binds ywxh to YWXH and fixes the order to WJXDHJ.CJSJ descending. The result is returned
		// unpaged.
		String ywxh = request.getParameter("ywxh");//业务序号
		ServiceHelper serviceHelper = null;
		StringBuffer where = new StringBuffer();
		serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_HISTORY_REVISION_FILES");
		
		where.append(serviceHelper.bindWhereValue("YWXH", ywxh,LogicSymbol.Equals));
		
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());
		serviceHelper.replaceSql("#ORDERSTRING#", " ORDER BY WJXDHJ.CJSJ DESC "); 
		
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * Passes six request parameters to the document manager with a null first argument. Nothing is
	 * written to the response.
	 */
	public void saveHistoryOperation(HttpServletRequest request, HttpServletResponse response) {
		String lx =request.getParameter("lx");
		String wdxh=request.getParameter("wdxh");
		String wdmc=request.getParameter("wdmc");
		String czlx=request.getParameter("czlx");
		String czqnr=request.getParameter("czqnr");
		String czhnr=request.getParameter("czhnr");
		DocumentFactory.getInstance().getDocumentManager().saveHistoryOperation(null, lx, wdxh, wdmc, czlx, czqnr,czhnr);
	}
	
	/**
	 * 
	 * @Description: 验证类型编号是否存在
	 * @param request
	 * @param response
	 */
	public void queryTypeIsExist(HttpServletRequest request, HttpServletResponse response) {
		// Writes result true when no row with this LXBH exists, otherwise false. A non-empty xh
		// adds XH NotEquals, so the record being edited does not count against itself. For
		// example, editing record 5 with its own LXBH still returns true.
		String xh=request.getParameter("xh");
		String lxbh=request.getParameter("lxbh");	
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "QUERY_TYPE_IS_EXIST");	
		StringBuffer where = new StringBuffer();
		where.append(serviceHelper.bindWhereValue("LXBH",lxbh,LogicSymbol.Equals));
		if(StringUtils.isNotEmpty(xh)){
			where.append(serviceHelper.bindWhereValue("XH",xh,LogicSymbol.NotEquals));
		}
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());
		DynaBean bean=serviceHelper.getSingleRow(null);
		String result = "{\"result\":\"true\"}";
		if(bean!=null){
			result = "{\"result\":\"false\"}";
		}
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 查询文档操作记录
	 * @param request
	 * @param response
	 */
	public void queryDocumentHistory(HttpServletRequest request, HttpServletResponse response) {
		// Each filter is optional. Unlike queryDocumentRecycleList, startDate and endDate are
		// parsed exactly as given, with no time suffix added.
		String wdlx=request.getParameter("wdlx");
		String czlx = request.getParameter("czlx");
		String mc=request.getParameter("mc");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		ServiceHelper serviceHelper = new ServiceHelper(request,response, this.getClass(), "QUERY_DOCUMENT_HISTORY");	
		StringBuffer where = new StringBuffer();
		
		if(StringUtils.isNotEmpty(wdlx)){
			where.append(serviceHelper.bindWhereValue("LX", wdlx,LogicSymbol.Equals));
		}
		if(StringUtils.isNotEmpty(czlx)){
			where.append(serviceHelper.bindWhereValue("CZLX", czlx,LogicSymbol.Equals));
		}
		if (StringUtils.isNotEmpty(mc)) {
			where.append(serviceHelper.bindWhereValue("WDMC", mc,
					LogicSymbol.Like, ConnectSymbol.And,
					BracketType.SMALL_LEFT));
			where.append(serviceHelper.bindWhereValue("CZRXM", mc,
					LogicSymbol.Like, ConnectSymbol.Or,
					BracketType.SMALL_RIGHT));
		}
		//增加查询条件(开始时间，条件传参)
		if (StringUtils.isNotEmpty(startDate)) {
			where.append(serviceHelper.bindWhereValue("JLSJ", DateUtils.parseDate(startDate), LogicSymbol.GreaterOrEquals));
		}
		//增加查询条件(结束时间，条件传参)
		if (StringUtils.isNotEmpty(endDate)) {
			where.append(serviceHelper.bindWhereValue("JLSJ", DateUtils.parseDate(endDate), LogicSymbol.LesserOrEquals));
		}
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());
		String result = serviceHelper.executePagedSQL(null, "XH");
		serviceHelper.write(result);
	}
	
	/**
	 * 
	 * @Description: 获取本地磁盘及其一级目录
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void getDiskPath(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Lists every filesystem root with its first-level directories as two levels of tree
		// nodes; each node's id and text are both its absolute path.
		File[] files = File.listRoots();
		JSONArray jsonArray = new JSONArray();
		for(int i=0;i<files.length;i++){
			if(files[i].isDirectory()){//盘符
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("id", files[i].getAbsolutePath());
				jsonObj.put("parent", "");
				jsonObj.put("text", files[i].getAbsolutePath());
				jsonObj.put("state", "closed");
				File[] filesChild = files[i].listFiles();
				JSONArray arrayChild = new JSONArray();
				
				// The null check matters because listFiles returns null for a root that cannot be
				// read, which then gets an empty children array.
				for(int j=0;filesChild!=null && j<filesChild.length;j++){
					// Only directories are kept, and any path containing "$recycle.bin" is
					// skipped. The test is on the lowercased path, so it matches regardless of
					// case.
					if(filesChild[j].isDirectory() && !(filesChild[j].getAbsolutePath().toLowerCase().contains("$recycle.bin"))){//文件夹
						JSONObject jsonCild = new JSONObject();
						jsonCild.put("id", filesChild[j].getAbsolutePath());//路径
						jsonCild.put("parent", files[i].getAbsolutePath());
						jsonCild.put("text", filesChild[j].getAbsolutePath());
						// This sets the parent root's state, which is already closed; child nodes
						// get no state key.
						jsonObj.put("state", "closed");
						arrayChild.add(jsonCild);
					}
				}
				jsonObj.put("children", arrayChild);
				jsonArray.add(jsonObj);
			} 
		}
		response.getWriter().print(jsonArray.toString());
	}
}
