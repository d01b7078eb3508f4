/*
 * Turns an uploaded Excel workbook into lists of row maps using a JSON template, checks them, and
 * either hands them to a subclass or reports which rows failed. The flow runs in a fixed order:
 * process reads the template with parseJsonFile, opens the workbook with parseExcel, and reads
 * rows with getExcelData. It then calls the afterAddExcelFile hook, stores the caller's params,
 * and runs validateData. validateData combines configValidate with the subclass validate or
 * validate4Sheets. Template entry i always describes sheet i, and each row map carries "_index",
 * its zero-based sheet row, which is how error rows are matched back to data rows. The param field
 * is shared state that process sets before validation and handling.
 */
package com.fenrito.platform.common.component.excel.service;

import cn.hutool.core.util.NumberUtil;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.excel.exception.ExcelException;
import com.fenrito.platform.common.component.excel.utils.ExcelUtils;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateFormatUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.io.FileUtils;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Subclasses supply the custom validation and the persistence step, in single-sheet and
 * multi-sheet forms. The base class owns parsing, rule checks and the shape of the response map.
 */
public abstract class ABaseImportExcelService extends BaseService {
		
	/**
	 * Set by process before validation, so validate, validate4Sheets and the handleData methods
	 * can read the import's extra parameters through getParam.
	 */
	private Map<String, Object> param;

	/**
	 * Returns one config map per sheet. A JSON object becomes a one-element list and a JSON array
	 * is used as it is. Any other JSON value leaves the list empty. A file under the deployment
	 * folder wins over the classpath copy of the same name.
	 */
	@SuppressWarnings("all")
	private List<Map<String, Object>> parseJsonFile(String jsonFileName) throws Exception {
		if (StringUtils.isEmpty(jsonFileName)) {
			throw new ExcelException("缺失参数jsonFilePath");
		}
		// The name is checked before it is joined to the folder path, so a relative name that
		// climbs out with ".." is rejected without touching the file system.
		if (!isWithinTemplateFolder(jsonFileName)) {
			LoggerUtil.error(ABaseImportExcelService.class, "JSON文件路径不正确");
			throw new ExcelException("JSON文件路径不正确");
		}
		
		// 获取项目部署路径
		String webRootPath = Toolkit.getWebRootPath();
		// 获取JSON文件路径
		String jsonFilePath = webRootPath + "WEB-INF/views/templete/excel/" + jsonFileName;
		
		// Stays empty, and is returned that way, when the parsed JSON is neither a map nor a list.
		List<Map<String, Object>> jsonList = new ArrayList<>();
		try {
			// 优先读取部署目录下的文件，不存在时从jar包中读取
			File file=new File(jsonFilePath);
			InputStream is=null;
			// The classpath lookup is tried only when the deployed file is missing. A null stream
			// from it is reported like a bad path.
			if(file.exists()){
				is= new FileInputStream(file);
			}else{
				is=Toolkit.getFileStreamFromJar("/META-INF/resources/WEB-INF/views/templete/excel/" +jsonFileName);
				if(is==null){
					LoggerUtil.error(ABaseImportExcelService.class, "JSON文件路径不正确");
					throw new ExcelException("JSON文件路径不正确");
				}
			}
			
			// UTF-8 is named explicitly, so the template decodes the same way whatever the
			// platform default is. An UnsupportedEncodingException is mapped to its own message in
			// the outer catch.
			Reader reader = new InputStreamReader(is, "UTF-8");
			
			try {
				String json = FileUtils.copyToString(reader);
				try {
					Object object = JsonHelper.jsonString2Object(json, Object.class);
					// 如果返回结果是Map<String, Object>
					// 添加到集合中
					if (object instanceof Map) {
						// A single JSON object is treated as the config for sheet 0 only.
						jsonList.add((Map) object);
					} else if (object instanceof List) {
						// 如果返回结果是List<Map<String, Object>>，直接赋值
						jsonList = (List) object;
					}
				} catch (Exception e) {
					LoggerUtil.error(ABaseImportExcelService.class, "JSON字符串转换成JSON对象异常", e);
					throw new ExcelException("JSON字符串转换成JSON对象异常", e);
				}
			} catch (IOException e) {
				LoggerUtil.error(ABaseImportExcelService.class, "JSON字符串转换成JSON对象异常", e);
				throw new ExcelException("JSON字符串转换成JSON对象异常", e);
			}
			
		} catch (FileNotFoundException e) {
			LoggerUtil.error(ABaseImportExcelService.class, "JSON文件路径不正确", e);
			throw new ExcelException("JSON文件路径不正确", e);
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.error(ABaseImportExcelService.class, "字节流转换成字符流时编码异常", e);
			throw new ExcelException("字节流转换成字符流时编码异常", e);
		}
		
		return jsonList;
	}
	
	/**
	 * Backslashes are turned into slashes first, so Windows-style names get the same checks. After
	 * normalizing, the path must have no root, must not be absolute, and must not start with "..".
	 * For example, "a/../b.json" normalizes to "b.json" and passes, but "a/../../b.json" becomes
	 * "../b.json" and fails.
	 */
	private boolean isWithinTemplateFolder(String fileName) {
		String normalized = fileName.replace('\\', '/');
		if (normalized.startsWith("/")) {
			return false;
		}
		try {
			// An InvalidPathException from Paths.get is caught below and counts as outside the
			// folder.
			Path path = Paths.get(normalized).normalize();
			return path.getRoot() == null && !path.isAbsolute()
					&& !"..".equals(path.getName(0).toString());
		} catch (InvalidPathException e) {
			return false;
		}
	}
	
	/**
	 * Rejects a null stream and any name not ending in .xls or .xlsx before reading. The extension
	 * check looks only at excelName. WorkbookFactory.create picks the format from the stream
	 * content.
	 */
	private Workbook parseExcel(InputStream excelInputStream, String excelName) throws Exception {		
		if (excelInputStream == null) {
			Exception e = new ExcelException("缺失Excel导入文件");
			LoggerUtil.error(ABaseImportExcelService.class, "缺失Excel导入文件", e);
			throw e;
		}
		
        Workbook workbook = null;
		// 判断Excel格式
		if (!excelName.endsWith(".xls") && !excelName.endsWith(".xlsx")) {
			Exception e = new ExcelException("只支持以xls或xlsx为后缀的Excel文件");
			LoggerUtil.error(ABaseImportExcelService.class, "只支持以xls或xlsx为后缀的Excel文件", e);
			throw e;
		}
		
		// Both catch branches log first and then rethrow an ExcelException whose message appears
		// in the whitelist in process, so the user sees that message.
		try {
			workbook = WorkbookFactory.create(excelInputStream);
		} catch (OfficeXmlFileException e) {
			LoggerUtil.error(ABaseImportExcelService.class, "只支持Excel2003版本", e);
			throw new ExcelException("只支持Excel2003版本", e);
		} catch (IOException e) {
			LoggerUtil.error(ABaseImportExcelService.class, "创建HSSFWorkbook对象异常", e);
			throw new ExcelException("创建HSSFWorkbook对象异常", e);
		}
		return workbook;
	}
	
	/**
	 * Only runs on the error path of process. It returns the names of the first N sheets, where N
	 * is the number of template entries, so the names line up with inCorrectLists and correctLists
	 * by position.
	 */
	private List<String> getSheetNameList(Workbook workbook, List<Map<String, Object>> jsonList) {
		List<String> sheetNameList = new ArrayList<>();
		for (int i = 0; i < jsonList.size(); i ++) {
			sheetNameList.add(workbook.getSheetAt(i).getSheetName());
		}
		return sheetNameList;
	}
	
	/**
	 * For each template entry i it reads sheet i from startRowIndex through getLastRowNum
	 * inclusive. For example, startRowIndex 2 with last row 4 gives rows 2, 3 and 4. Rows that POI
	 * returns as null are skipped, so the result can have gaps in "_index". A row that exists but
	 * is empty still yields a map, with "" for each missing cell.
	 */
	private List<List<Map<String, Object>>> getExcelData(Workbook workbook, List<Map<String, Object>> jsonList) throws Exception {
		List<List<Map<String, Object>>> result = new ArrayList<>();
		
		
		for (int i = 0; i < jsonList.size(); i ++) {
			Map<String, Object> jsonMap = jsonList.get(i);
			Sheet sheet = workbook.getSheetAt(i);
			List<Map<String, Object>> resultList = new ArrayList<>();
			
			// Unboxing cast: a missing startRowIndex key throws NullPointerException, and the JSON
			// value must come back as an Integer.
			int startRow = (int) jsonMap.get("startRowIndex");
			List<Map<String, Object>> columns = (List<Map<String, Object>>) jsonMap.get("columns");
			for (int j = startRow; j <= sheet.getLastRowNum(); j ++) {
				Row row = sheet.getRow(j);
				if (row != null) {
					Map<String, Object> resultMap = new HashMap<>();
					for (Map<String, Object> columnInfo : columns) {
						int columnIndex = (int) columnInfo.get("columnIndex");
						String name = (String) columnInfo.get("name");
						
						Cell cell = row.getCell(columnIndex);
						
						Object obj = getCellValue(sheet, cell, columnInfo);
						// With a comboBox map, the cell value is used as a key and replaced by the
						// mapped value. A value that is not a key becomes null, which a "required"
						// rule then reports.
						if (columnInfo.containsKey("comboBox")) {
							Map<String, Object> comboBoxMap = (Map<String, Object>) columnInfo.get("comboBox");
							obj = comboBoxMap.get(obj);
						}
						resultMap.put(name, obj);
					}
					// Put after the columns, so the row number is always present for matching
					// validation results and building correctLists.
					resultMap.put("_index", j);
					resultList.add(resultMap);
				}
			}
			result.add(resultList);
		}
		
		return result;
	}

	/**
	 * Returns "" for a missing cell. Numeric cells come back as strings: dates use the column's
	 * datePattern or "yyyy-MM-dd HH:mm:ss". Formula cells return their cached result in its own
	 * type (Double, String, Boolean or an error code), not as text.
	 */
	private Object getCellValue(Sheet sheet, Cell cell, Map<String, Object> columnInfo) throws Exception {
		Object result = null;
		if (cell != null) {
			int sheetMergeCount = sheet.getNumMergedRegions(); // 获得合并单元格的个数
			// A cell inside a merged region is swapped for the region's top-left cell. Every cell
			// of a merged block therefore reads the block's single value, for example a name
			// merged over rows 3 to 5 appears in all three row maps.
			for (int x = 0; x < sheetMergeCount; x++) {
				CellRangeAddress range = sheet.getMergedRegion(x); // 获得合并单元格的起始行、列，结束行，列

				int firstColumn = range.getFirstColumn();
				int lastColumn = range.getLastColumn();
				int firstRow = range.getFirstRow();
				int lastRow = range.getLastRow();

				// 如果cell为合并单元格，返回合并的左上单元格
				int currentRow = cell.getRowIndex();
				int currentColumn = cell.getColumnIndex();
				if (currentRow >= firstRow && currentRow <= lastRow) {
					if (currentColumn >= firstColumn && currentColumn <= lastColumn) {
						cell = sheet.getRow(firstRow).getCell(firstColumn);
						break;
					}
				}
			}
			CellType cellType = cell.getCellTypeEnum();
			switch (cellType) {
			case NUMERIC:
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					String datePattern = (String) columnInfo.get("datePattern");
					String pattern = StringUtils.hasText(datePattern) ? datePattern : "yyyy-MM-dd HH:mm:ss";
					result = DateFormatUtils.format(cell.getDateCellValue(), pattern);
				} else {
					result = NumberUtils.parseNumberStrToString(NumberUtil.toStr(cell.getNumericCellValue()));
				}
				break;
			case STRING:
				result = cell.getStringCellValue();
				break;
			case FORMULA:
				CellType type = cell.getCachedFormulaResultTypeEnum();
				if (type == CellType.NUMERIC) {
					result = cell.getNumericCellValue();
				} else if (type == CellType.STRING) {
					result = cell.getStringCellValue();
				} else if (type == CellType.BOOLEAN) {
					result = cell.getBooleanCellValue();
				} else {
					result = cell.getErrorCellValue();
				}
				break;
			case BLANK:
				// POI returns "" for a blank cell's string value, so blank cells yield "" like
				// missing ones.
				result = cell.getStringCellValue();
				break;
			case BOOLEAN:
				result = cell.getBooleanCellValue();
				break;
			default:
				result = cell.getErrorCellValue();
				break;
			}
		} else {
			result = "";
		}
		return result;
	}
	
	/**
	 * An import service is a singleton that keeps param (and, like the user import, its batch state)
	 * in fields from validate to handleData, so it runs one import at a time.
	 */
	public final synchronized Map<String, Object> process(InputStream excelInputStream, String jsonFileName, String excelName, Map<String, Object> params) {
		// 返回结果
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Declared outside the try so the catch can tell that the exception came from the hook and
		// show its text as is.
		String customExceptionMsg = null;
		try {
			// JSON配置
			List<Map<String, Object>> jsonList = parseJsonFile(jsonFileName);
			
			// 解析Excel文件
			Workbook workbook = parseExcel(excelInputStream, excelName);

			// 获取Excel文件数据
			List<List<Map<String, Object>>> datas = getExcelData(workbook, jsonList);
			// 判断Excel数据是否为空
			if (ExcelUtils.isEmpty(datas)) {
				// Returns with only resp_msg and skips the hook, validation and handleData when
				// ExcelUtils.isEmpty reports no data.
				result.put("resp_msg", "Excel文件缺失内容");
				return result;
			}
			
			// 添加Excel文件之后
			customExceptionMsg = afterAddExcelFile(jsonList, datas);
			// Any text from the hook aborts the import. Throwing it sends control to the catch,
			// which reports that text.
			if (StringUtils.hasText(customExceptionMsg)) {
				throw new ExcelException(customExceptionMsg);
			}
			
			// 设置导入时携带的参数
			setParam(params);
			
			// 数据校验
			// 复制obj，参数用
			List<List<Map<String, Object>>> paramData = ExcelUtils.copyList(datas);
			// One column list per template entry, in sheet order. The same lists go to
			// validateData and handleData and, on failure, to the response.
			List<List<Map<String, Object>>> columnLists = new ArrayList<>();
			for (Map<String, Object> jsonMap : jsonList) {
				List<Map<String, Object>> columns = (List<Map<String, Object>>) jsonMap.get("columns");
				columnLists.add(columns);
			}
			// Validation receives the copy from ExcelUtils.copyList, not datas. datas is what
			// handleData gets on success and what correctLists is built from on failure.
			List<List<Map<String, Object>>> validateResults = validateData(paramData, columnLists);
			
			// 判断是否包含错误数据，试情况返回数据给前端
			if (ExcelUtils.isEmpty(validateResults)) {
				// 处理数据
				handleData(datas, columnLists);
				
				// 返回正确的结果
				result.put("resp_msg", "导入成功");
			} else {
				// On failure the response carries the column definitions, the error rows per sheet
				// and the sheet names, all indexed by sheet position.
				result.put("columnLists", columnLists);
				result.put("inCorrectLists", validateResults);
				result.put("sheetNameList", getSheetNameList(workbook, jsonList));
				
				// For each sheet, rows of datas whose "_index" appears in that sheet's error list
				// are removed, and the rest become correctLists. For example, rows 2, 3 and 4 with
				// an error on row 3 leave rows 2 and 4. This needs validateResults to hold one
				// list per sheet.
				List<List<Map<String, Object>>> correctLists = new ArrayList<List<Map<String,Object>>>();
				for (int i = 0; i < datas.size(); i ++) {
					List<Map<String, Object>> data = datas.get(i);
					List<Map<String, Object>> validateResult = validateResults.get(i);
					
					ListIterator<Map<String, Object>> dataLit = data.listIterator();
					
					while (dataLit.hasNext()) {
						Map<String, Object> dataMap = dataLit.next();
						Integer dataMapIndex = (Integer) dataMap.get("_index");
						
						for (Map<String, Object> map : validateResult) {
							Integer mapIndex = (Integer) map.get("_index");
							// A row or error entry without "_index" never matches, so such a row
							// stays in correctLists.
							if (mapIndex != null && dataMapIndex != null && mapIndex.equals(dataMapIndex)) {
								dataLit.remove();
								break;
							}
						}
					}
					
					correctLists.add(data);
				}
				result.put("correctLists", correctLists);
				result.put("resp_msg", "导入失败");
			}
		} catch (Exception e) {
			// 真实导入异常
			String realExceptionMsg = e.getMessage();
			// 返回给前端的导入异常
			String exceptionMsg = "导入异常, 请联系管理员!";
			// The message to show is chosen in order: the hook's message, then the exception's
			// message if it is one of the known texts below, then the generic text. The full
			// exception is always logged.
			if (StringUtils.hasText(customExceptionMsg)) {
				exceptionMsg = customExceptionMsg;
			} else {
				List<String> exceptionMsgs = Arrays.asList("缺失参数jsonFilePath", "JSON文件路径不正确", 
						"读取JSON文件异常", "JSON字符串转换成JSON对象异常", 
						"字节流转换成字符流时编码异常", "缺失Excel导入文件", 
						"只支持以xls或xlsx为后缀的Excel文件", "只支持Excel2003版本", 
						"创建HSSFWorkbook对象异常", "Excel文件缺失内容", 
						"获取Excel文件输入流异常", "加载导入实现类异常", 
						"导入异常, 请联系管理员!");
				if (exceptionMsgs.contains(realExceptionMsg)) {
					exceptionMsg = realExceptionMsg;
				}
			}
			
			LoggerUtil.error(ABaseImportExcelService.class, realExceptionMsg, e);
			result.put("resp_msg", exceptionMsg);
		}
		return result;
	}
	
	/**
	 * Runs configValidate, then the subclass check on a further copy: validate4Sheets when there
	 * is more than one sheet, otherwise validate on sheet 0. If either overall result is empty,
	 * the other is returned. Otherwise the two are merged per sheet. The loop indexes
	 * validateLists by configValidateLists' size, so the subclass must return one list per sheet.
	 */
	public List<List<Map<String, Object>>> validateData(List<List<Map<String, Object>>> excelLists, List<List<Map<String, Object>>> columnLists) throws Exception {
		// 基本校验
		List<List<Map<String, Object>>> configValidateLists = configValidate(excelLists, columnLists);
		
		// 个性化校验
		List<List<Map<String, Object>>> validateLists = new ArrayList<>();
		List<List<Map<String, Object>>> copyExcelLists = ExcelUtils.copyList(excelLists);
		if (columnLists.size() > 1) {
			validateLists = validate4Sheets(copyExcelLists);
		} else {
			validateLists.add(validate(copyExcelLists.get(0)));
		}
		
		// 合并方法
		if (ExcelUtils.isEmpty(configValidateLists)) {
			return validateLists;
		} 
		if (ExcelUtils.isEmpty(validateLists)) {
			return configValidateLists;
		}
		
		// Excel合并结果集
		List<List<Map<String, Object>>> result = new ArrayList<>();
		for (int i = 0; i < configValidateLists.size(); i ++) {
			List<Map<String, Object>> configValidateList = configValidateLists.get(i);
			List<Map<String, Object>> validateList = validateLists.get(i);
			
			if (CollectionUtils.isEmpty(configValidateList)) {
				result.add(validateList);
			} else if (CollectionUtils.isEmpty(validateList)) {
				result.add(configValidateList);
			} else {
				for(Map<String, Object> configValidateMap : configValidateList) {
					Map<String, Object> configValidateError = (Map<String, Object>) configValidateMap.get("_error");
					// Every error entry, from either source, must hold "_index" as an Integer and
					// "_error" as a map; a missing "_index" fails the unboxing cast.
					int configValidateIndex = (int) configValidateMap.get("_index");
					
					for(Map<String, Object> validateMap : validateList) {
						int validateIndex = (int) validateMap.get("_index");
						
						if (configValidateIndex ==  validateIndex) {
							Map<String, Object> validateError = (Map<String, Object>) validateMap.get("_error");
							
							// Errors for the same row and field are joined with "; ". For example,
							// "Name必填" from a rule plus "Name已存在" from the subclass becomes
							// "Name必填; Name已存在". Fields only the subclass reported are added to
							// the rule's error map.
							for (String key : validateError.keySet()) {
								if (configValidateError.containsKey(key)) {
									configValidateError.put(key, configValidateError.get(key) + "; " + validateError.get(key));
								} else {
									configValidateError.put(key, validateError.get(key));
								}
							}
							break;
						}
					}
				}
				
				// Rows the subclass flagged but the rules did not are appended, so the merged list
				// covers both sources.
				for(Map<String, Object> validateMap : validateList) {
					boolean existFlag = false;
					int validateIndex = (int) validateMap.get("_index");
					
					for(Map<String, Object> configValidateMap : configValidateList) {
						int configValidateIndex = (int) configValidateMap.get("_index");
						if (validateIndex == configValidateIndex) {
							existFlag = true;
							break;
						}
					}
					
					if (!existFlag) {
						configValidateList.add(validateMap);
					}
				}
				
				// Appended rows are out of order, so the merged list is sorted ascending by
				// "_index" to keep it in sheet row order.
				Collections.sort(configValidateList, new Comparator<Map<String, Object>>() {

					@Override
					public int compare(Map<String, Object> map1, Map<String, Object> map2) {
						return MapUtils.getInt(map1, "_index") - MapUtils.getInt(map2, "_index");
					}
					
				});
				result.add(configValidateList);
			}
		}
		
		return result;
	}
	
	/**
	 * For each sheet, only columns with a non-empty "rule" map are checked. Rule keys match
	 * case-insensitively, and unknown keys are ignored. Each failing row in the copy gets an
	 * "_error" map of field name to message and is returned; rows with no errors are left out.
	 */
	@SuppressWarnings("all")
	private List<List<Map<String, Object>>> configValidate(List<List<Map<String, Object>>> excelLists, List<List<Map<String, Object>>> columnLists) throws Exception {
		List<List<Map<String, Object>>> configValidateLists = new ArrayList<>();
		List<List<Map<String, Object>>> copyExcelLists = ExcelUtils.copyList(excelLists);
		for (int i = 0; i < columnLists.size(); i ++) {
			List<Map<String, Object>> copyExcelList = copyExcelLists.get(i);
			List<Map<String, Object>> columnList = columnLists.get(i);
			
			List<Map<String, Object>> ruleList = new ArrayList<>();
			for (Map<String, Object> column : columnList) {
				Map<String, Object> rule = (Map<String, Object>) column.get("rule");
				if (!CollectionUtils.isEmpty(rule)) {
					ruleList.add(column);
				}
			}
			
			List<Map<String, Object>> result = new ArrayList<>();
			for (Map<String, Object> map : copyExcelList) {
				Map<String, Object> errorMap = new HashMap<>();
				
				for (Map<String, Object> rule : ruleList) {
					String name = (String) rule.get("name");
					String columnName = (String) rule.get("columnName");
					Map<String, Object> ruleMap = (Map<String, Object>) rule.get("rule");
					
					// Values are compared as text, so a numeric or boolean cell is checked by its
					// String.valueOf form. A null value stays null, which "required" reports and
					// the length checks skip.
					String mapValue = map.get(name) == null ? null : String.valueOf(map.get(name));
					for (String key : ruleMap.keySet()) {
						Object ruleValue = ruleMap.get(key);
						if ("required".equalsIgnoreCase(key)) { // required
							// "required" is on only for Boolean true or the string "true". Any
							// other value turns the rule off.
							if ((ruleValue instanceof Boolean && (boolean) ruleValue) || (ruleValue instanceof String && ("true".equalsIgnoreCase((String) ruleValue)))) {
								if (!StringUtils.hasText(mapValue)) {
									putErrorMap(name, columnName + "必填", errorMap);
								}
							}
						} else if ("minLength".equalsIgnoreCase(key)) { // minLength
							// minLength is skipped for empty values, so an empty optional field
							// passes. A limit of 3 fails "ab" but passes "abc".
							if (StringUtils.hasText(mapValue)) {
								int minLength = 0;
								if (ruleValue instanceof Integer) {
									minLength = (int) ruleValue;
								} else if (ruleValue instanceof String) {
									minLength = Integer.parseInt((String) ruleValue);
								}
								if (mapValue.length() < minLength) {
									putErrorMap(name, columnName + "长度不能少于" + minLength + "个字符", errorMap);
								}
							}
							
						} else if ("maxLength".equalsIgnoreCase(key)) { // maxLength
							// maxLength accepts an Integer or a numeric String, like minLength.
							// Unlike minLength, it also runs on empty but non-null values.
							int maxLength = 0;
							if (ruleValue instanceof Integer) {
								maxLength = (int) ruleValue;
							} else if (ruleValue instanceof String) {
								maxLength = Integer.parseInt((String) ruleValue);
							}
							if (mapValue != null && mapValue.length() > maxLength) {
								putErrorMap(name, columnName + "长度不能超过" + maxLength + "个字符", errorMap);
							}
						} else if ("type".equalsIgnoreCase(key)) { // type
							if ("number".equalsIgnoreCase((String) ruleValue)) {
								if (StringUtils.hasText(mapValue) && !NumberUtils.isNumber(mapValue)) {
									putErrorMap(name, columnName + "必须是数字", errorMap);
								}
							}
						} else if ("regular".equalsIgnoreCase(key)) { // regular
							// ruleValue为正则表达式
							if (StringUtils.hasText(mapValue)) {
								// String.matches needs the whole value to match. The pattern
								// "\\d{3}" accepts "123" but rejects "1234".
								if (!mapValue.matches((String) ruleValue)) {
									putErrorMap(name, columnName + "格式不正确", errorMap);
								}
							}
						} else if ("unique".equalsIgnoreCase(key)) { // unique
							if ((ruleValue instanceof Boolean && (boolean) ruleValue) || (ruleValue instanceof String && ("true".equalsIgnoreCase((String) ruleValue)))) {
								if (StringUtils.hasText(mapValue)) {
									// Counts rows in the same sheet with an equal value; once the
									// count passes 1, the current row is flagged. With values "A",
									// "A", "B", both "A" rows get the error and "B" does not.
									int count = 0;
									for (Map<String, Object> data : copyExcelList) {
										if (mapValue.equals(data.get(name))) {
											count ++;
											if (count > 1) {
												putErrorMap(name, columnName + "在导入数据中不唯一", errorMap);
												break;
											}
										}
									}
								}
							}
						} else if ("configRegular".equalsIgnoreCase(key)) { // configRegular
							// ruleValue为配置的key
							if (StringUtils.hasText(mapValue)) {
								// The rule value is a config key. Its config value must be JSON
								// with a "rule" regex and a "tip" message, and the tip is used as
								// the error text.
								String configKey = (String) ruleValue;
								String configValue = Toolkit.getConfigValue(configKey);
								Map<String, Object> configMap = JsonHelper.jsonString2Map(configValue);
								if (!mapValue.matches((String) configMap.get("rule"))) {
									putErrorMap(name, (String) configMap.get("tip"), errorMap);
								}
							}
						}
					}
				}
				
				if (!CollectionUtils.isEmpty(errorMap)) {
					map.put("_error", errorMap);
					result.add(map);
				}
			}
			// 返回有错误的数据，交给前端展示
			configValidateLists.add(result);
		}
		
		return configValidateLists;
	}
	
	/**
	 * 添加Excel文件之后
	 * excel文件解析成excelList之后,校验数据之前
	 */
	public String afterAddExcelFile(List<Map<String, Object>> jsonList, List<List<Map<String, Object>>> datas) {
		// Returning null or empty text lets the import go on to validation. Overrides return a
		// message to abort it, and process shows that message to the user.
		return null;
	}
	
	/**
	 * Sends all sheets to handleData4Sheets when the template has more than one entry, otherwise
	 * only sheet 0 to the single-list handleData. Both get the current user from getCurrUser.
	 */
	public void handleData(List<List<Map<String, Object>>> datas, List<List<Map<String, Object>>> columnLists) throws Exception {
		if (columnLists.size() > 1) {
			handleData4Sheets(datas, this.getCurrUser());
		} else {
			handleData(datas.get(0), this.getCurrUser());
		}
	}

	/**
	 * 处理导入好的数据
	 */
	public abstract void handleData(List<Map<String, Object>> dataList, UserVO user) throws Exception;

	/**
	 * 将错误信息追加到对应字段，多条错误以"; "分隔
	 */
	private void putErrorMap(String key, String value, Map<String, Object> errorMap) {
		if (errorMap.containsKey(key)) {
			errorMap.put(key, errorMap.get(key) + "; " + value);
		} else {
			errorMap.put(key, value);
		}
	}

	/**
	 * Excel数据不涉及Sheet的个性化校验
	 *
	 * @param dataList Excel文件数据
	 * @return 校验结果
	 * @throws Exception
	 */
	public abstract List<Map<String, Object>> validate(List<Map<String, Object>> dataList) throws Exception;

	/**
	 * Excel数据涉及Sheet的个性化校验
	 *
	 * @param excelLists Excel文件数据
	 * @return 校验结果
	 * @throws Exception
	 */
	public abstract List<List<Map<String, Object>>> validate4Sheets(List<List<Map<String, Object>>> excelLists) throws Exception;
	
	/**
	 * 处理多Sheet导入好的数据
	 *
	 * @param datas Excel文件数据
	 * @param user  当前用户
	 */
	public abstract void handleData4Sheets(List<List<Map<String, Object>>> datas, UserVO user) throws Exception;

	/**
	 * Called by process after the hook succeeds and before validation, so each import that reaches
	 * validation replaces the previous value.
	 */
	public void setParam(Map<String, Object> param) {
		this.param = param;
	}

	/**
	 * Returns the params of the import in progress, or of the last one that reached validation.
	 */
	public Map<String, Object> getParam() {
		return param;
	}

}
