/*
 * Serves spreadsheet export, template download and a two-step import over HTTP, using Apache POI
 * to fill workbooks. Export reads a JSON "para" value and loads the named Spring bean twice: once
 * as a column-template source and once as a data source. It then either writes a header and data
 * rows into a size-matched .xls base file, or fills a caller-named template whose marker cells say
 * which fields go where. The marker scan in initConfig stores the start row, start column and
 * field list in instance fields that exportData reads right afterwards, which is why exportData is
 * synchronized. Import hands the uploaded stream to a named import service, and
 * validateInCorrectList lets the client resubmit rows that failed validation.
 */
package com.fenrito.platform.common.component.excel.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.excel.mode.ExcelTempleteVO;
import com.fenrito.platform.common.component.excel.service.ABaseImportExcelService;
import com.fenrito.platform.common.component.excel.service.IExcelService;
import com.fenrito.platform.common.component.excel.service.IExcelTempleteService;
import com.fenrito.platform.common.component.excel.utils.ExcelUtils;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.io.FileUtils;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.UserAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
@RequestMapping("/platform/common/component/excel/commonexcelcontroller")
public class CommonExcelController extends BaseController {
	/**
	 * Prefix that marks a template cell as a data slot. Its four characters are what initConfig
	 * strips with substring(4), so "$$$_amount" yields the field "amount".
	 */
	private static final String ROWDATA = "$$$_";
	/**
	 * Zero-based row and column of the first marker cell found by initConfig, where export writing
	 * starts. initConfig sets them only when it finds a marker, so they otherwise keep the values
	 * from an earlier call.
	 */
	private int initrow;
	private int initcol;
	/**
	 * Field names in marker scan order, top to bottom and left to right. initConfig replaces the
	 * list on each call, and exportData writes the names into consecutive columns starting at
	 * initcol.
	 */
	private List<String> fieldNames = new ArrayList<String>();
	
    /**
     * Keys of the map returned by exportData: MSG holds the download name on success or an error
     * text, and RESULT holds a boolean.
     */
    private static final String MSG = "message";
    private static final String RESULT = "result";
    /**
     * Charset names used by the filename and path re-encoding round trips below.
     */
    private static final String ISO_8859_1 = "iso-8859-1";
    private static final String UTF_8 = "utf-8";
    
	@SuppressWarnings("unused")
	@RequestMapping("/exportData")
	@ResponseBody
	public synchronized Map<String,Object> exportData(HttpServletRequest request, HttpServletResponse response){
		Map<String,Object> resultInfo=new HashMap<String,Object>();
		String para=request.getParameter("para");
		if(null==para){
			para=(String) request.getAttribute("para");
		}
		// The parameter is read from the request parameter first, then from the request attribute
		// of the same name.
		if(null==para || "".equals(para.trim())){
			resultInfo.put(MSG, "参数不正确！");
			resultInfo.put(RESULT, false);
			return resultInfo;
		}
		Map<String,Object> param=JsonHelper.jsonString2Map(para);
		// The bean class must be named and must start with the application's package prefix, and a
		// download name is required. Every one of these failures returns the same message.
		if(null==MapUtils.getString(param,"clazz") || "".equals(MapUtils.getString(param,"clazz")) || !MapUtils.getString(param,"clazz").startsWith("com.fenrito.") || null==MapUtils.getString(param,"downloadFileName") || "".equals(MapUtils.getString(param,"downloadFileName"))){
			resultInfo.put(MSG, "参数不正确！");
			resultInfo.put(RESULT, false);
			return resultInfo;
		}
		String clazz=(String) param.get("clazz");
		// 0 means the caller supplied templetePath, 1 means columns come from the template
		// service, and 2 means those columns are filtered by exportFilds. Types 1 and 2 are
		// written the same way further down.
		int templeteType=0;
		List<ExcelTempleteVO> titlelist=new ArrayList<ExcelTempleteVO>(); // 标题list
		if(null==MapUtils.getString(param,"templetePath") || "".equals(MapUtils.getString(param,"templetePath"))){
			templeteType=1;
			try {
				// The class is loaded without static initialisation and looked up as a Spring
				// bean. Here it must implement IExcelTempleteService, and later the same class
				// must also implement IExcelService.
				IExcelTempleteService templeteService=(IExcelTempleteService) Toolkit.getSpringBean(Class.forName(clazz, false, CommonExcelController.class.getClassLoader()));
				titlelist=templeteService.getExcelTemplete(param);
				if(CollectionUtils.isEmpty(titlelist)){
					resultInfo.put(MSG, "模版服务获取异常！");
					resultInfo.put(RESULT, false);
					return resultInfo;
				}
				// Filtering keeps the service's column order, not the request's. For example,
				// columns a,b,c with exportFilds "c,a" give [a,c], and names that match no column
				// are dropped.
				if(null!=MapUtils.getString(param,"exportFilds") && !"".equals(MapUtils.getString(param,"exportFilds"))){
					templeteType=2;
					List<ExcelTempleteVO> newTitleList=new ArrayList<ExcelTempleteVO>();
					String [] exportFilds=MapUtils.getString(param, "exportFilds").trim().split(",");
					for (int i = 0; i < titlelist.size(); i++) {
						for (String fild : exportFilds) {
							if(titlelist.get(i).getFildName().equals(fild)){
								newTitleList.add(titlelist.get(i));
								break;
							}
						}
					}
					titlelist=newTitleList;
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultInfo.put(MSG, "模版服务获取异常！");
				resultInfo.put(RESULT, false);
				return resultInfo;
			}
		}else{
			templeteType=0;
		}
		try {
			IExcelService excelService=(IExcelService) Toolkit.getSpringBean(Class.forName(clazz, false, CommonExcelController.class.getClassLoader()));
			List<Map<String, Object>> dataList=excelService.getExcelData(param);
			String downloadFileName=(String)param.get("downloadFileName");
			// The extension follows the template: .xls or .xlsx is appended if missing, and a
			// template with any other ending leaves the name untouched. Generated exports always
			// get .xls.
			if(StringUtils.isNotEmpty(MapUtils.getString(param, "templetePath"))){
				if(MapUtils.getString(param, "templetePath").endsWith(".xls")){
					if(!downloadFileName.endsWith(".xls")){
						downloadFileName=downloadFileName+".xls";
					}
				}else if(MapUtils.getString(param, "templetePath").endsWith(".xlsx")){
					if(!downloadFileName.endsWith(".xlsx")){
						downloadFileName=downloadFileName+".xlsx";
					}
				}
			}else{
				if(!downloadFileName.endsWith(".xls")){
					downloadFileName=downloadFileName+".xls";
				}
			}
			// IE and Edge get a URL-encoded UTF-8 name. For other browsers, a name with characters
			// outside ISO-8859-1 is re-expressed as its UTF-8 bytes, one Latin-1 char per byte, so
			// the raw UTF-8 bytes reach the header. A Latin-1-only name passes unchanged.
			if (Browser.IE == UserAgent.parseUserAgentString(request.getHeader("User-Agent")).getBrowser().getGroup() || 
					Browser.EDGE == UserAgent.parseUserAgentString(request.getHeader("User-Agent")).getBrowser().getGroup()) {
				downloadFileName = URLEncoder.encode(downloadFileName,UTF_8);
	        } else { 
	        	if(!downloadFileName.equals(new String(downloadFileName.getBytes(ISO_8859_1), ISO_8859_1))){
	        		downloadFileName = new String(downloadFileName.getBytes(UTF_8), ISO_8859_1);
	        	}
	        }
			// Headers must be set before the workbook is streamed, because once the body is
			// written they can no longer change.
			response.setContentType("application/octet-stream;charset=UTF-8");  
			response.setHeader("Content-Disposition","attachment; filename=\""+downloadFileName+"\"");
			if(1 ==templeteType || 2==templeteType){
				// Picks the smallest base file whose band holds the row count. For example, 30
				// rows use commonExport-50.xls, 750 rows use commonExport-1000.xls, and more than
				// 10000 rows fall back to commonExport.xls.
				String filepath="commonExport.xls";
				if(dataList.size()<=50){
					filepath="commonExport-50.xls";
				}else if(dataList.size()<=100){
					filepath="commonExport-100.xls";
				}else if(dataList.size()<=1000){
					filepath="commonExport-1000.xls";
				}else if(dataList.size()<=10000){
					filepath="commonExport-10000.xls";
				}
				// If the path survives an ISO-8859-1 round trip, its bytes are reread as UTF-8,
				// turning a UTF-8 name that was decoded as Latin-1 back into its real characters.
				// Plain ASCII names such as these stay the same.
				if(filepath.equals(new String(filepath.getBytes(ISO_8859_1), ISO_8859_1))){
					filepath = new String(filepath.getBytes(ISO_8859_1),UTF_8);
				}
				HSSFWorkbook workbook = new HSSFWorkbook(getInputStream(filepath));
				//获取单元格格式
				CellStyle textStyle = getTextStyle(workbook);
				HSSFSheet sheet = workbook.getSheetAt(0);

				// The header is row 0 of the base file, and its first cell must exist for
				// setAsActiveCell. Titles fill columns 0 to n-1, reusing existing cells so the
				// base file's formatting stays.
				Row titlerow = sheet.getRow(0);
			    titlerow.getCell(0).setAsActiveCell();
				Cell cell = null;
				for (int i = 0; i < titlelist.size(); i++) {
					if(null==titlerow){
						titlerow=sheet.createRow(0);
					}
					cell=titlerow.getCell(i);
					if(null==cell){
						cell=titlerow.createCell(i);
					}
					cell.setCellValue(titlelist.get(i).getTitle());
				}
				// Record i goes to sheet row i+1 under the header, and column j reads the field
				// named by template entry j. CLOB values go through MapUtils.getClob and others
				// through MapUtils.getString; a null leaves the cell as it was in the base file.
				if (CollectionUtils.isNotEmpty(dataList)) {
					for (int i = 0; i < dataList.size(); i++) {
						Row datarow=sheet.getRow(i+1);
						if(null==datarow){
							datarow=sheet.createRow(i+1);
						}
						for (int j = 0; j < titlelist.size(); j++) {
							cell=datarow.getCell(j);
							if(null==cell){
								cell=datarow.createCell(j);
							}
							cell.setCellStyle(textStyle);
							String value = "";
							if(dataList.get(i).get(titlelist.get(j).getFildName()) instanceof Clob){
								value = MapUtils.getClob(dataList.get(i),titlelist.get(j).getFildName());
							}else{
								value = MapUtils.getString(dataList.get(i),titlelist.get(j).getFildName());
							}
							if(value!=null) {
								cell.setCellValue(value.toString());
							}
						}
					}
				}
				// The workbook goes out as the response body, and the returned map then reports
				// the download name.
				OutputStream ouputStream=response.getOutputStream();
				workbook.write(ouputStream);
				ouputStream.flush();
				ouputStream.close();
				resultInfo.put(MSG, downloadFileName);
				resultInfo.put(RESULT, true);
				return resultInfo;
			}else{
				// For a caller-named template, only .xls and .xlsx are accepted, read with HSSF
				// and XSSF respectively.
				String filepath=(String)param.get("templetePath");
				if(filepath.endsWith(".xls") || filepath.endsWith(".xlsx")){
					if(filepath.equals(new String(filepath.getBytes(ISO_8859_1), ISO_8859_1))){
						filepath = new String(filepath.getBytes(ISO_8859_1),UTF_8);
					}
					if(filepath.endsWith(".xls")){
						HSSFWorkbook workbook = new HSSFWorkbook(getInputStream(filepath));
						// Fills initrow, initcol and fieldNames from this workbook's marker cells,
						// and the writes below depend on it running first.
						initConfig(workbook);
						HSSFSheet sheet = workbook.getSheetAt(0);
						HSSFRow row=null;
						HSSFCell cell=null;
						// Records start on the marker row itself, overwriting the markers, and
						// each record takes the next row down. For example, markers at row index
						// 3, column index 1 put record 0 on row 3 and record 1 on row 4, with
						// fields in columns 1, 2, and so on in marker order.
						int i=0;
						i=initrow;
						if (CollectionUtils.isNotEmpty(dataList)) {
							for (Map<String, Object> e : dataList) {
								row=sheet.getRow(i);
								if(null==row){
									row = sheet.createRow(i);
								}
								i++;
								int j=initcol;
								for(String fieldName: fieldNames){
									cell = row.getCell(j);
									if(null==cell){
										cell = row.createCell(j);
									}
									Object value = e.get(fieldName);
									String cellValue = "";
									if (value != null){
										cellValue = value.toString();
									}
									if(NumberUtils.isParsable(cellValue)) {
										cell.setCellValue(NumberUtils.toDouble(cellValue));
									}else {
										cell.setCellValue(cellValue);
									}
									j++;
								}
							}
						}else{
							row=sheet.getRow(i);
							for(int j=initcol;j<initcol+fieldNames.size();j++){
								cell = row.getCell(j);
								if(null==cell){
									cell = row.createCell(j);
								}
								cell.setCellValue("");
							}
						}
						OutputStream ouputStream=response.getOutputStream();
						workbook.write(ouputStream);
						ouputStream.flush();
						ouputStream.close();
						resultInfo.put(MSG, downloadFileName);
						resultInfo.put(RESULT, true);
						return resultInfo;
					}else if(filepath.endsWith(".xlsx")){
						// Mirrors the .xls branch with XSSF types, opening the template stream as
						// an OPC package first.
						XSSFWorkbook workbook = new XSSFWorkbook(OPCPackage.open(getInputStream(filepath)));
						initConfig(workbook);
						XSSFSheet sheet = workbook.getSheetAt(0);
						XSSFRow row=null;
						XSSFCell cell=null;
						int i=0;
						i=initrow;
						if (CollectionUtils.isNotEmpty(dataList)) {
							for (Map<String, Object> e : dataList) {
								row=sheet.getRow(i);
								if(null==row){
									row = sheet.createRow(i);
								}
								i++;
								int j=initcol;
								for(String fieldName: fieldNames){
									cell = row.getCell(j);
									if(null==cell){
										cell = row.createCell(j);
									}
									Object value = e.get(fieldName);
									String cellValue = "";
									if (value != null){
										cellValue = value.toString();
									}
									if(NumberUtils.isParsable(cellValue)) {
										cell.setCellValue(NumberUtils.toDouble(cellValue));
									}else {
										cell.setCellValue(cellValue);
									}
									j++;
								}
							}
						}else{
							row=sheet.getRow(i);
							for(int j=initcol;j<initcol+fieldNames.size();j++){
								cell = row.getCell(j);
								if(null==cell){
									cell = row.createCell(j);
								}
								cell.setCellValue("");
							}
						}
						OutputStream ouputStream=response.getOutputStream();
						workbook.write(ouputStream);
						ouputStream.flush();
						ouputStream.close();
						resultInfo.put(MSG, downloadFileName);
						resultInfo.put(RESULT, true);
					}
					return resultInfo;
				}else{
					resultInfo.put(MSG, "请选择正确的模板文件，模板文件只能是以.xls或.xlsx结尾的excel文件！");
					resultInfo.put(RESULT, false);
					return resultInfo;
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(CommonExcelController.class,"EXCEL导出异常"+param,e);
			resultInfo.put(MSG, e.getMessage());
			resultInfo.put(RESULT, false);
			return resultInfo;
		}
	}
	
	/**
	 * Resolves a template by name, trying the folder WEB-INF/views/templete/excel under the web
	 * root first and then the same path under /META-INF/resources inside a jar. The name is
	 * checked against the folder first, and an IOException is thrown if it resolves outside.
	 */
	private InputStream getInputStream(String filepath) throws IOException{
		//先从工程中获取
		String webRootPath=Toolkit.getWebRootPath();
		StringBuilder sbPath=new StringBuilder(100);
		sbPath.append(webRootPath).append(File.separator).append("WEB-INF").append(File.separator).append("views")
			  .append(File.separator).append("templete")
			  .append(File.separator).append("excel");
		if(!isInFolder(new File(sbPath.toString()), filepath)){
			throw new IOException("模板文件路径不正确！");
		}
		sbPath.append(File.separator).append(filepath);
		File file=new File(sbPath.toString());
		InputStream is=null;
		if(file.exists()){
			is=new FileInputStream(file);
		}else{
			is=Toolkit.getFileStreamFromJar("/META-INF/resources/WEB-INF/views/templete/excel"+"/"+filepath);
		}
		return is;
	}
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first, and the
	 * appended separator stops a sibling such as excel2 from matching excel. For example, base
	 * /app/excel with name ../a.xls resolves to /app/a.xls, which lacks the /app/excel/ prefix, so
	 * the result is false.
	 */
	private static boolean isInFolder(File baseDir, String name) throws IOException{
		String basePath=baseDir.getCanonicalPath();
		String path=new File(baseDir, name).getCanonicalPath();
		return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
	@SuppressWarnings("resource")
	private void initConfig(HSSFWorkbook workbook){
		fieldNames = new ArrayList<String>();
		HSSFSheet sheet = workbook.getSheetAt(0);
		Iterator<?> rowit = sheet.rowIterator();
		int init=0;
		while (rowit.hasNext()) {
			HSSFRow row = (HSSFRow)rowit.next();
			if(row == null){
				continue;
			}
			int cellLength = row.getLastCellNum();
			for (int i = 0; i < cellLength; i++) {
				HSSFCell cell = row.getCell(i);
				if (cell != null) {
					String config= cell.getStringCellValue();
					if(config.startsWith(ROWDATA)) {
						// 记录起始位置
						if(init==0){
							initrow=row.getRowNum();
							initcol=cell.getColumnIndex();
							init++;
						}
						String fileName=config.substring(4);
						fieldNames.add(fileName);
					}
				}
			}
		}
	}
	@SuppressWarnings("resource")
	private void initConfig(XSSFWorkbook workbook){
		fieldNames = new ArrayList<String>();
		XSSFSheet sheet = workbook.getSheetAt(0);
		Iterator<?> rowit = sheet.rowIterator();
		int init=0;
		while (rowit.hasNext()) { 
			XSSFRow row = (XSSFRow)rowit.next();
			if(row == null){
				continue;
			}
			int cellLength = row.getLastCellNum();
			for (int i = 0; i < cellLength; i++) {
				XSSFCell cell = row.getCell(i);
				if (cell != null) {
					String config= cell.getStringCellValue();
					if(config.startsWith(ROWDATA)) {
						// 记录起始位置
						if(init==0){
							initrow=row.getRowNum();
							initcol=cell.getColumnIndex();
							init++;
						}
						String fileName=config.substring(4);
						fieldNames.add(fileName);
					}
				}
			}
		}
	}
	@RequestMapping("/downloadtemplate")
	@ResponseBody
	public void downloadTemplate(HttpServletRequest request) throws Exception {
		String templatePath = request.getParameter("templatePath");
		String downloadFileName = request.getParameter("downloadFileName");
		// Keeps the path as received, before the ISO-8859-1/UTF-8 re-decoding below changes
		// templatePath.
		String fileName=templatePath;
		if(templatePath.equals(new String(templatePath.getBytes(ISO_8859_1), ISO_8859_1))){
			templatePath = new String(templatePath.getBytes(ISO_8859_1),UTF_8);
		}
		if (Browser.IE == UserAgent.parseUserAgentString(request.getHeader("User-Agent")).getBrowser().getGroup() || 
				Browser.EDGE == UserAgent.parseUserAgentString(request.getHeader("User-Agent")).getBrowser().getGroup()) {
			downloadFileName = URLEncoder.encode(downloadFileName,UTF_8);
        } else { 
        	if(!downloadFileName.equals(new String(downloadFileName.getBytes(ISO_8859_1), ISO_8859_1))){
        		downloadFileName = new String(downloadFileName.getBytes(UTF_8), ISO_8859_1);
        	}
        }
		// The extension comes from the last dot of the template path, so "fee/list.xlsx" gives
		// ".xlsx".
		downloadFileName=downloadFileName+templatePath.substring(templatePath.lastIndexOf("."));
		getResponse().setContentType("application/octet-stream;charset=UTF-8");  
		getResponse().setHeader("Content-Disposition","attachment; filename=\""+downloadFileName+"\"");
		String webRootPath=Toolkit.getWebRootPath();
		// The parts are joined without a separator, so the web root path is expected to end with
		// one; getInputStream inserts File.separator instead.
		File baseDir=new File(webRootPath+"WEB-INF/views/templete/excel");
		if(!isInFolder(baseDir, templatePath) || !isInFolder(baseDir, fileName)){
			throw new IOException("模板文件路径不正确！");
		}
		templatePath=webRootPath+"WEB-INF/views/templete/excel/"+templatePath;
		File file = new File(templatePath);
		InputStream is=null;
		if(file.exists()){
			is=new FileInputStream(file);
		}else{
			is=Toolkit.getFileStreamFromJar("/META-INF/resources/WEB-INF/views/templete/excel"+"/"+fileName);
		}
		OutputStream os = getResponse().getOutputStream();  
		FileUtils.copy(is,os);	
		is.close();
		os.close();
	}
	@SuppressWarnings({ "unchecked", "deprecation" })
	@RequestMapping("/importdata")
	@ResponseBody
	public Map<String,Object> importData(HttpServletRequest request) {
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(getSession().getServletContext());
		Map<String,Object> mapFileInfo = new HashMap<String,Object>();
		if (multipartResolver.isMultipart(request)) {
			MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
			Iterator<String> fileNames = multiRequest.getFileNames();
			for (; fileNames.hasNext();) {
				MultipartFile file=multiRequest.getFile(fileNames.next());
				if (file == null) {
					continue;
				}
				String myFileName = file.getOriginalFilename();
				if (StringUtils.hasText(myFileName)) {
					InputStream is = null;
					try {
						String jsonFilePath = request.getParameter("jsonFilePath");
						is = file.getInputStream();
						Map<String,Object> param =  JsonHelper.jsonString2Map(request.getParameter("param"));
						String serviceName = request.getParameter("importExcelService");
						
						// asSubclass makes a class outside ABaseImportExcelService fail with
						// ClassCastException, which is not among the caught exceptions, so it
						// propagates out of the method.
						ABaseImportExcelService importExcelService = (ABaseImportExcelService) Toolkit.getSpringBean(Class.forName(serviceName, false, CommonExcelController.class.getClassLoader()).asSubclass(ABaseImportExcelService.class));
						Map<String,Object> processResult = importExcelService.process(is,jsonFilePath,myFileName,param);
						processResult.put("importExcelService", serviceName);
						return processResult;
					} catch (IOException e) {
						LoggerUtil.error(CommonExcelController.class,"获取Excel文件输入流异常",e);
						return this.getResponseMap("获取Excel文件输入流异常");
					} catch (ClassNotFoundException e) {
						LoggerUtil.error(CommonExcelController.class,"加载导入实现类异常",e);
						return this.getResponseMap("加载导入实现类异常");
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								LoggerUtil.error(CommonExcelController.class,"关闭Excel文件输入流异常",e);
							}
						}
					}
				}
			}
		}
		return mapFileInfo;
	}
	
	@RequestMapping("/changeimportitem")
	public String changeImportItem() throws Exception {
		setToken();
		return "/platform/common/component/excelimport/changeimportitem";
	}
	
	@SuppressWarnings("unchecked")
	@RequestMapping("/validateincorrectlist")
	@ResponseBody
	public Map<String,Object> validateInCorrectList(@RequestBody Map<String,Object> param) throws Exception {
		List<List<Map<String,Object>>> columnLists = (List<List<Map<String,Object>>>)param.get("columnLists");
		List<List<Map<String,Object>>> correctLists = (List<List<Map<String,Object>>>)param.get("correctLists");
		List<List<Map<String,Object>>> inCorrectLists = (List<List<Map<String,Object>>>)param.get("inCorrectLists");
		ABaseImportExcelService importExcelService = (ABaseImportExcelService)Toolkit.getSpringBean(Class.forName((String)param.get("importExcelService"), false, CommonExcelController.class.getClassLoader()).asSubclass(ABaseImportExcelService.class));
		List<List<Map<String,Object>>> validateLists = importExcelService.validateData(inCorrectLists, columnLists);
		Map<String,Object> result = new HashMap<String,Object>();
		if(ExcelUtils.isEmpty(validateLists)){
			// 合并后按原始行号排序
			for (int i = 0; i < correctLists.size(); i++) {
			     correctLists.get(i).addAll(inCorrectLists.get(i));
			}
			for (List<Map<String, Object>> correctList : correctLists) {
			     Collections.sort(correctList,new Comparator<Map<String,Object>>() {
					@Override
					public int compare(Map<String, Object> map1,Map<String, Object> map2) {
					      // The ordering comes from subtraction: rows with _index 5 and 2 compare
					      // as 3, so row 2 sorts first.
					      return MapUtils.getInt(map1, "_index")-MapUtils.getInt(map2, "_index");
					}
			     });
			}
			importExcelService.handleData(correctLists, columnLists);
			result.put("resp_msg", "导入成功");
		}else{
			result.put("inCorrectLists", validateLists);	
			// 校验通过的数据移入正确列表
			for (int i = 0; i < inCorrectLists.size(); i++) {
				List<Map<String, Object>> inCorrectList = inCorrectLists.get(i);
				List<Map<String, Object>> validateList = validateLists.get(i);
				List<Map<String, Object>> correctList = correctLists.get(i);
				for (Map<String, Object> inCorrectMap : inCorrectList) {
					Integer inCorrectIndex = (Integer)inCorrectMap.get("_index");
					boolean flag = true;
					for (Map<String, Object> validateMap : validateList) {
						Integer validateIndex = (Integer)validateMap.get("_index");
						if(validateIndex!=null && validateIndex.equals(inCorrectIndex)){
							flag = false;
							break;
						}
					}
					if(flag){
						correctList.add(inCorrectMap);
					}
				}
			}
			result.put("correctLists", correctLists);	
			result.put("resp_msg", "导入失败");
		}
		return result;
	}
	
	
	/**
	 * Builds a left-aligned, vertically centred body style with a 12-point black font and thin
	 * borders on all four sides. The later setWrapText(true) overrides the earlier false, so text
	 * wraps.
	 */
	private CellStyle getDefaultStyle(Workbook workbook){
		CellStyle style = workbook.createCellStyle();
		style.setAlignment(HorizontalAlignment.LEFT);
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		
		Font headerFont = workbook.createFont();
		headerFont.setFontHeightInPoints((short) 12);
		headerFont.setColor(HSSFColor.BLACK.index);
		headerFont.setFontName("宋体");
		style.setFont(headerFont);
		style.setWrapText(false);

		// border all the cells
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		style.setBorderTop(BorderStyle.THIN);
		style.setWrapText(true);
		return style;
	}
	/**
	 * Header version of the same style: centred, bold, wrapping, with thin borders.
	 */
	private CellStyle getDefaultHeaderStyle(Workbook workbook){
		CellStyle style = workbook.createCellStyle();
		style.setAlignment(HorizontalAlignment.CENTER);
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		Font headerFont = workbook.createFont();
		headerFont.setFontHeightInPoints((short) 12);
		headerFont.setColor(HSSFColor.BLACK.index);
		headerFont.setBold(true);// 字体加粗
		headerFont.setFontName("宋体");
		style.setFont(headerFont);
		style.setWrapText(true);

		// border all the cells
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		style.setBorderTop(BorderStyle.THIN);
		style.setWrapText(true);
		return style;
	}
	/**
	 * Creates a style whose data format is "@", the text format. The cast requires an HSSF
	 * workbook, and each call adds a new style to the workbook.
	 */
	private CellStyle getTextStyle(Workbook workbook) {
		CellStyle style = workbook.createCellStyle();
		HSSFDataFormat format= (HSSFDataFormat) workbook.createDataFormat();
		style.setDataFormat(format.getFormat("@"));
		return style;
	}
}
