/*
 * Handles file upload, download, deletion and the grouped listing of files for a business record.
 * Storage goes to IFileService, and metadata to the classify, file-info and paper-info services.
 * Each uploaded file is checked against the file-type setting of its small classify, turned into a
 * metadata map by parseFileInfo, and then stored. The listing endpoint runs four paged queries
 * over one shared criteria map, and reconstruction nests small classifies under big classifies and
 * files and paper records under small classifies. Downloads and image streams copy the stored
 * bytes straight to the servlet response through outPutFileStream.
 */
package com.fenrito.platform.file.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.exception.FileException;
import com.fenrito.platform.file.service.IBigClassifyService;
import com.fenrito.platform.file.service.IFileInfoService;
import com.fenrito.platform.file.service.IFileService;
import com.fenrito.platform.file.service.IPaperInfoService;
import com.fenrito.platform.file.service.ISmallClassifyService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 
 * 功能说明：公共文件管理控制器
 */
@Controller
@RequestMapping("/platform/file/filemanagecontroller")
public class FileManageController extends BaseController {
	/**
	 * 文件操作接口
	 */
	@Autowired
	private IFileService fileService;
	/**
	 * 文件服务接口
	 */
	@Autowired
	private IFileInfoService fileinfoService;
	/**
	 * 纸质文档服务
	 */
	@Autowired
	private IPaperInfoService paperInfoService;
	/**
	 * 子栏目服务
	 */
	@Autowired
	private ISmallClassifyService smallClassifyService;
	/**
	 * 栏目服务接口
	 */
	@Autowired
	private IBigClassifyService bigClassifyService;
	/**
	 * 文件管理
	 * @param model
	 * @param isBack
	 * @return
	 * @throws FileException
	 */
	@RequestMapping("/filetest")
	public String fileTest(ModelMap model,boolean isBack) throws FileException {
		setToken();
		model.put("isBack", isBack);
		// Fixed criteria with page size 1, so at most the first record by PXH is read and only its
		// WJID reaches the page.
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("LXDM", "RYJL");
		query.put("ZLXDM", "da");
		query.put("YWSJID", "1");
		query.put("ORDERS", "PXH ASC");
		int pageNum = 1;
		int pageSize = 1;
		PageInfo<Map<String, Object>> filePage = fileinfoService.queryFileInfos(pageNum, pageSize, query);
		if(CollectionUtils.isNotEmpty(filePage.getList())){
			Map<String, Object> file = filePage.getList().get(0);
			model.put("WJID", file.get("WJID"));
		}
		return "/platform/demo/filetest";
	}
	/**
	 * 文件管理
	 * @param model
	 * @return
	 * @throws FileException
	 */
	@RequestMapping("/filetestdemo")
	public String fileTestDemo(ModelMap model) throws FileException {
		setToken();
		return "/platform/demo/filetestdemo";
	}
	
	/**
	 * 文件上传
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value="/upload",method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> upload(HttpServletRequest request) throws Exception { 
		// The resolver is used only to test whether the request is multipart. The request is then
		// cast directly, so an upstream resolver must already have wrapped it.
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());  
		Map<String,Object> fileMode = new HashMap<String, Object>();
		
		if(multipartResolver.isMultipart(request)){  
	        MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest)request;
	        
        	// 先查询 该子栏目码允许的文件上传类型
        	// 如果不为空，则只允许 该栏目子项码允许的文件类型进行上传
        	// 如果为空，则禁止上传公共禁止列表中的文件类型
	        List<String> fjlxList = new ArrayList<String>();
	        String LXDM = multiRequest.getParameter("LXDM");
	        String ZLXDM = multiRequest.getParameter("ZLXDM");
	        Map<String, Object> param = new HashMap<String, Object>();
	        param.put("LXDM", LXDM);
	        param.put("ZLXDM", ZLXDM);
			Map<String, Object> fileType = smallClassifyService.getSmallClassify(param);
	        // Three cases: FJLX set gives an allow-list of upper-cased extensions, FJLX empty
	        // gives the fixed block-list, and no small classify found leaves the list empty so no
	        // type check runs.
	        if(CollectionUtils.isNotEmpty(fileType)){
	        	String fjlx = MapUtils.getString(fileType, "FJLX");
	        	if(StringUtils.isNotEmpty(fjlx)){
	        		for (String s : fjlx.split(";")) {
	        			if(s.indexOf(".")>-1){
	        				// Keeps the text after the first dot, so ".pdf;.doc" yields PDF and
	        				// DOC. Entries without a dot are skipped.
	        				fjlxList.add(s.substring(s.indexOf(".")+1).toUpperCase());
	        			}
					}
	        		
	        	} else {
	        		//不允许上传的文件类型
		        	String filetypes = "EXE,MSI,VBS,JS,CMD,BAT,SCR,REG";
		        	fjlxList = Arrays.asList(filetypes.split(","));
	        	}
	        }
	        
	        Iterator<String> fileNames = multiRequest.getFileNames();
	        while(fileNames.hasNext()){  
                MultipartFile file = multiRequest.getFile(fileNames.next());
                String name = file.getOriginalFilename();

                // flag records whether the name ends with a listed extension. Its meaning flips
                // with the mode: for example, "a.exe" matches the block-list and is rejected only
                // when FJLX is empty.
                if(CollectionUtils.isNotEmpty(fjlxList)){
                	boolean flag = false;
			        for (String s : fjlxList) {
			        	if(name.toUpperCase().endsWith(s)){
			        		flag = true;
			        		break;
			        	}
			        }
			        
			        // 配置表中配置了允许上传的类型，但文件不在其中，则抛错
			        if(!flag && StringUtils.isNotEmpty(MapUtils.getString(fileType, "FJLX"))){
			        	throw new FileException("文件类型不正确");
			        }
			        // 配置表中未配置允许上传的类型，且文件属于禁止上传的类型，则抛错
			        if(flag && StringUtils.isEmpty(MapUtils.getString(fileType, "FJLX"))){
			        	throw new FileException("文件类型不正确");
			        }
		        }
		        
	            // fileMode is replaced for each file, so the response describes only the last
	            // stored file. Throwing on a later file leaves earlier files in the same request
	            // already passed to addFile.
	            if(file != null){
	            	fileMode = new HashMap<String, Object>();
	            	// parseFileInfo returns null on success and an error text otherwise; storage
	            	// only runs when no text comes back.
	            	String errorMsg = parseFileInfo(multiRequest, file,fileMode);
	            	if(StringUtils.isEmpty(errorMsg)){
	            		fileService.addFile(file.getInputStream(),fileMode);
		            	fileMode.put("resp_msg", "success");
	            	} else {
	            		throw new FileException(errorMsg);
	            	}
	            }   
	        }
	     }
		// An empty map is returned when the request is not multipart or carries no files.
		return fileMode;
	}
	
	/**
	 * 删除文件
	 * @param fileId
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/deletefile/{id}")
	@ResponseBody
	public Map<String,Object> deleteFile(@PathVariable("id") String fileId) throws Exception {   
        Map<String,Object> rtn = new HashMap<String, Object>();  
        int count = fileService.deleteFileById(fileId);
        rtn.put("count", count);
		return rtn;
	}

	/**
	 * 根据分类和业务数据ID删除文件
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/deletefilebydmywsjid")
	@ResponseBody
	public Map<String,Object> deleteFileByDmYwsjId(@RequestBody Map<String, Object> params) throws Exception {   
        int count = 0; 
        Map<String,Object> rtn = new HashMap<String, Object>(); 
		// Both keys must be present; otherwise nothing is deleted and count stays 0.
		if (null != params.get("ZLXDM") && null != params.get("YWSJID")) {
			String zlxdm =MapUtils.getString(params, "ZLXDM");
			String ywsjId =MapUtils.getString(params, "YWSJID");
			count = fileService.deleteFileByDmYwsjId(zlxdm,ywsjId);
		}
        rtn.put("count", count);
		return rtn;
	}

	/**
	 * 根据文件ID下载文件
	 * @param fileId
	 * @throws Exception
	 */
	@RequestMapping("/downloadfilebyid/{id}")
	@ResponseBody
	public void downloadFile(@PathVariable("id") String fileId) throws Exception {   
        Map<String, Object> fileInfo = fileService.getFileInfo(fileId);
        String fileName = MapUtils.getString(fileInfo, "WJMC");
        // The name is encoded as GBK bytes and those bytes are re-read as ISO-8859-1. This makes
        // the header carry the raw GBK bytes for clients that decode filenames as GBK.
        fileName = new String(fileName.getBytes("gbk"),"ISO-8859-1");
        getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\""); 
        outPutFileStream(fileId);
	}

	/**
	 * 根据文件ID显示文件流
	 * @param fileId
	 * @throws Exception
	 */
	@RequestMapping("/getfilestream/{id}")
	@ResponseBody
	public void getFileStreamById(@PathVariable("id") String fileId) throws Exception {   
        // The content type is always image/jpeg, whatever the stored file actually is.
        getResponse().setContentType("image/jpeg");
        outPutFileStream(fileId);
	}
	
	/**
	 * 更新历史文件
	 * @param params
	 * @return
	 * @throws FileException
	 */
	@RequestMapping(value = "/updatefileinfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> updateFileInfo(@RequestBody Map<String, Object> params) 
			throws FileException {
		// Expects "models" to be a list of field maps, each updated by the file-info service in
		// one batch call.
		List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) params.get("models");
		int count = fileinfoService.batchUpdateFileInfo(modelInfos);
		return getResultMap(count);
	}
	
	/**
	 * 输出文件流
	 * @param id
	 * @throws Exception
	 */
	private void outPutFileStream(String id) throws Exception {
		// Copies the stored stream to the response in 4096-byte chunks until read returns -1. The
		// input is closed in the finally block even if writing fails.
		InputStream input = fileService.getFileInputStream(id);
        BufferedInputStream bis = new BufferedInputStream(input);
        try {
	        BufferedOutputStream bos = new BufferedOutputStream(getResponse().getOutputStream());
	        int c = 0;
	        byte[] b = new byte[4096];
	        while ((c = bis.read(b)) != -1) {
	        	bos.write(b, 0, c);
	        }
	        bos.flush();
	        bos.close();
        } finally {
        	bis.close();
        }
	}
	
	/**
	 * 解析文件信息
	 * @param request
	 * @param file
	 * @param fileMode
	 * @return
	 */
	private String parseFileInfo(HttpServletRequest request,
			MultipartFile file,Map<String, Object> fileMode) {
		String fileName = file.getOriginalFilename();
		//栏目类型代码
		String lxdm = request.getParameter("LXDM");
		//子栏目类型代码
		String zlxdm = request.getParameter("ZLXDM");
		//业务数据id
		String ywsjid = request.getParameter("YWSJID");
		// Checks run in order (name, ZLXDM, YWSJID), and only the first missing field is reported.
		if(StringUtils.isEmpty(fileName)){
			return "必填项文件名称(WJMC)、子类型代码(ZLXDM)、业务数据id(YWSJID)缺少文件名称(WJMC)";
		}
		if(StringUtils.isEmpty(zlxdm)){
			return "必填项文件名称(WJMC)、子类型代码(ZLXDM)、业务数据id(YWSJID)缺少子类型代码(ZLXDM)";
		}
		if(StringUtils.isEmpty(ywsjid)){
			return "必填项文件名称(WJMC)、子类型代码(ZLXDM)、业务数据id(YWSJID)缺少业务数据id(YWSJID)";
		}
		//查询子栏目以确定栏目类型代码
		fileMode.put("ZLXDM", zlxdm);
		fileMode.put("LXDM",lxdm);
		Map<String, Object> smallClassify = smallClassifyService.getSmallClassify(fileMode);
		// LXDM from the request is only used to find the small classify. The stored LXDM is
		// replaced by the one recorded on that small classify.
		fileMode.put("LXDM",smallClassify.get("LXDM"));
		//文件类型
		String wjlx = request.getParameter("WJLX");
		fileMode.put("WJLX", wjlx);
		//业务数据ID
		fileMode.put("YWSJID", ywsjid);
		//文件大小
		fileMode.put("WJDX", request.getParameter("WJDX"));
		//排序号
		fileMode.put("PXH", request.getParameter("PXH"));
		//文件名称
		fileMode.put("WJMC", fileName);
		// New records start with XZCS 0, SFSC 0 and SCSJ set to the server time.
		fileMode.put("XZCS", 0);
		//是否删除
		fileMode.put("SFSC", 0);
		fileMode.put("SCSJ", new Date());
		// The uploader fields are filled from the logged-in user only when the request sends no
		// SCRID. They stay unset if there is no current user.
		if(null == request.getParameter("SCRID") && null != this.getCurrUser()){
			fileMode.put("SCRID", this.getCurrUser().getYhid());
			fileMode.put("SCR", this.getCurrUser().getYhmc());
		}
		return null;
	}
	
	/**
	 * 文件合法性验证
	 * @param params
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/validatefile", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> validateFile(@RequestBody Map<String, Object> params) 
			throws Exception {
		return fileinfoService.statisNoUploadFile(params);
	}
	
	/**
	 * 将逗号分隔的参数值拆分为数组放入查询条件
	 * @param query
	 * @param params
	 * @param field
	 */
	private void addQuery(Map<String, Object> query, 
			Map<String, Object> params,String field){
		// Replaces the comma list with an array under the same key, for example "A,B" becomes
		// ["A","B"].
		String lxdms = MapUtils.getString(params, field);
		String[] lxdmArray = lxdms.split(",");
		query.put(field, lxdmArray);
	}
	
	/**
	 * 查询 多个大类型
	 * @param params
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/queryfileinfos", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> queryFileInfos(@RequestBody Map<String, Object> params) 
			throws Exception {
		//文件分类多个逗号分隔
    	if (StringUtils.isNotEmpty(MapUtils.getString(params, "LXDMS")) && null != params.get("YWSJID")) {
    		// Reached only when LXDMS is non-empty and YWSJID is present; any other input returns
    		// an empty list.
    		Map<String, Object> query = new HashMap<String, Object>();
    		addQuery(query, params, "LXDMS");
    		if(StringUtils.isNotEmpty(MapUtils.getString(params, "ZLXDMS"))){
    			addQuery(query, params, "ZLXDMS");
    		}
    		query.put("YWSJID", params.get("YWSJID"));
    		query.put("SFYX", 1);
    		query.put("ORDERS", "PXH ASC");
    		int pageNum = getPageNum(params);
    		int pageSize = getPageSize(params);
    		// 获取大类型  和 小类型
    		
    		PageInfo<Map<String, Object>> bigClassifyPage = bigClassifyService.queryBigClassifys(pageNum, pageSize, query);
    		PageInfo<Map<String, Object>> smallClassifyPage = smallClassifyService.querySmallClassifys(pageNum, pageSize, query);
    		// ORDERS is changed on the shared map before the file query. The later paper query
    		// therefore also sorts by "PXH ASC, WJID ASC".
    		query.put("ORDERS", "PXH ASC, WJID ASC");
    		PageInfo<Map<String, Object>> filePage = fileinfoService.queryFileInfos(pageNum, pageSize, query);
    		
    		// 查询对应的纸质文档
    		PageInfo<Map<String, Object>> paperPage = paperInfoService.queryPaperInfos(pageNum, pageSize, query);
    		
    		List<Map<String, Object>> lstBigClassify = bigClassifyPage.getList(); 
    		List<Map<String, Object>> lstSmallClassify = smallClassifyPage.getList(); 
    		List<Map<String, Object>> lstFile = filePage.getList();
    		List<Map<String, Object>> lstPaper = paperPage.getList();
    		
    		// reconstruction mutates the big-classify maps in place, so the returned list already
    		// holds the nested small classifies, files and papers.
    		reconstruction(lstBigClassify, lstSmallClassify, lstFile,lstPaper);
    		return lstBigClassify;
		}
		
		return new ArrayList<Map<String,Object>>();
	}
	
	/**
	 * 交叉归类
	 * @param lstBigClassify
	 * @param lstSmallClassify
	 * @param lstFile
	 * @param lstPaper
	 */
	private void reconstruction(List<Map<String, Object>> lstBigClassify,
			List<Map<String, Object>> lstSmallClassify,
			List<Map<String, Object>> lstFile,
			List<Map<String, Object>> lstPaper) {
		//大类型 
		Map<Object,List<Map<String, Object>>> lxMap = new HashMap<Object,List<Map<String,Object>>>();
		List<Map<String, Object>> curZlxList = null;
		for(Iterator<Map<String, Object>> bigIterator = lstBigClassify.iterator();bigIterator.hasNext();){
			Map<String, Object> bigMap = bigIterator.next();
			curZlxList = new ArrayList<Map<String,Object>>();
			bigMap.put("zlxList", curZlxList);
			// Each big classify gets an empty zlxList indexed by its LXDM. If an LXDM is repeated,
			// only the last map with that code receives children.
			lxMap.put(bigMap.get("LXDM"), curZlxList);
		}
		//子类型
		Map<Object,List<Map<String, Object>>> zlxMap = new HashMap<Object,List<Map<String,Object>>>();
		List<Map<String, Object>> curFileList = null;
		List<Map<String, Object>> curPaperList = null;
		for(Iterator<Map<String, Object>> smallIterator = lstSmallClassify.iterator();smallIterator.hasNext();){
			Map<String, Object> smallMap = smallIterator.next();
			String fjdx = MapUtils.getString(smallMap, "FJDX");
			//小类文件大小
			if(StringUtils.isNotEmpty(fjdx)){
				CommonsMultipartResolver multipartResolver = (CommonsMultipartResolver) Toolkit.getSpringBean("multipartResolver");
				if (multipartResolver != null) { 
					// FJDX becomes the smaller of its configured value and the resolver size limit
					// in whole megabytes. For example, a limit of 104857600 bytes gives 100, and
					// FJDX "20" stays 20. A limit of -1 divides to 0, and any result of 0 or less
					// falls back to 50.
					long fjdxLong = Long.valueOf(fjdx);
					long fileSizeMax = multipartResolver.getFileUpload().getSizeMax();
					fileSizeMax = fileSizeMax/1024/1024;
					long fileMax = fileSizeMax > fjdxLong ? fjdxLong : fileSizeMax;
					fileMax = (fileMax > 0 ? fileMax : 50);
					smallMap.put("FJDX", fileMax);
				}
			}
			
			// Small classifies whose LXDM matches no listed big classify are left out of the tree.
			curZlxList = lxMap.get(smallMap.get("LXDM"));
			if(null != curZlxList){
				curZlxList.add(smallMap);
				curFileList = new ArrayList<Map<String,Object>>();
				zlxMap.put(smallMap.get("ZLXDM"), curFileList);
				smallMap.put("fileList", curFileList);
				curPaperList = new ArrayList<Map<String,Object>>();
				// Paper lists share the map with file lists under the key ZLXDM + "/paper", so the
				// two kinds never collide on the same ZLXDM.
				zlxMap.put(smallMap.get("ZLXDM")+"/paper", curPaperList);
				smallMap.put("paperList", curPaperList);
			}
		}
		//关联文件和子类型
		for(Iterator<Map<String, Object>> fileIterator = lstFile.iterator();fileIterator.hasNext();){
			Map<String, Object> map = fileIterator.next();
			// Files and paper records whose ZLXDM has no matching small classify are dropped
			// silently.
			curFileList = zlxMap.get(map.get("ZLXDM"));
			if(null != curFileList){
				curFileList.add(map);
			}
		}
		//关联纸质文档和子类型
		for(Iterator<Map<String, Object>> paperIterator = lstPaper.iterator();paperIterator.hasNext();){
			Map<String, Object> map = paperIterator.next();
			curPaperList = zlxMap.get(map.get("ZLXDM")+"/paper");
			if(null != curPaperList){
				curPaperList.add(map);
			}
		}
	}
	
	/**
	 * 一键下载
	 */
	@RequestMapping(value = "/downloadAllFile", method = RequestMethod.POST)
	public void downloadAllFile(HttpServletResponse response,HttpServletRequest request){
		// "data" is expected to be a JSON array of big-classify maps in the shape produced by
		// queryFileInfos.
		List<Map<String,Object>> list = JSONArray.fromObject(request.getParameter("data"));
		if(CollectionUtils.isNotEmpty(list)){
			// Fields are copied from the first big classify, and the zlxList entries of every
			// element are then merged into one list before the bulk download is built.
			Map<String,Object> all = new HashMap<String, Object>(list.get(0));
			List<Object> zlxList = new ArrayList<Object>();
			for(Map<String,Object> map: list){
				zlxList.addAll((List<Object>) map.get("zlxList"));
			}
			all.put("zlxList", zlxList);
			fileinfoService.downloadAllFile(response,all);
		}
	}
	
}
