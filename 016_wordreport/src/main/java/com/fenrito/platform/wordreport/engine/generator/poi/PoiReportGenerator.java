/*
 * Builds a Word report file from a report template in two passes and returns a timed export
 * record. It resolves the template file for the report's current version and loads the dataset. It
 * copies the template to a per-thread parse file and lets table processors that ask for it prepare
 * their tables, then writes the result to a per-thread temp template. It reopens that temp
 * template, fills the configured tables and then the plain fields, runs the report's cached script
 * against the document, writes the output file and persists the record. Tables are matched to
 * content configurations by parsing the first cell of each table's last row.
 */
package com.fenrito.platform.wordreport.engine.generator.poi;

import cn.hutool.core.collection.CollectionUtil;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.platform.wordreport.common.service.InfoHolder;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.IDGenerator;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.domain.exception.EngineException;
import com.fenrito.platform.wordreport.engine.domain.poi.ContentElementRelation;
import com.fenrito.platform.wordreport.engine.domain.poi.ContentTemplate;
import com.fenrito.platform.wordreport.engine.domain.poi.CustomXWPFDocument;
import com.fenrito.platform.wordreport.engine.generator.IGenerator;
import com.fenrito.platform.wordreport.engine.generator.poi.parser.DefaultReportParser;
import com.fenrito.platform.wordreport.engine.generator.poi.parser.IParser;
import com.fenrito.platform.wordreport.engine.generator.script.ScriptEngineBuilder;
import com.fenrito.platform.wordreport.engine.manager.IScriptResutProcessor;
import com.fenrito.platform.wordreport.engine.processor.IContentProcessor;
import com.fenrito.platform.wordreport.engine.processor.table.ATableProcessor;
import com.fenrito.platform.wordreport.engine.utils.FileUtils;
import com.fenrito.platform.wordreport.engine.utils.PoiTableUtils;
import com.fenrito.platform.wordreport.engine.utils.ReportDataUtils;
import com.fenrito.platform.wordreport.exportrecord.dao.POIExportRecordDAO;
import com.fenrito.platform.wordreport.exportrecord.model.BaseExportRecord;
import com.fenrito.platform.wordreport.exportrecord.model.POIExportRecord;
import com.fenrito.platform.wordreport.processor.service.ProcessorManagerService;
import com.fenrito.platform.wordreport.templete.cache.ReportVersionCache;
import com.fenrito.platform.wordreport.templete.cache.TemplateScriptCache;
import com.fenrito.platform.wordreport.templete.model.ReportTempleteVO;
import com.fenrito.platform.wordreport.templete.model.ReportVersionVO;
import com.fenrito.platform.wordreport.templete.model.TemplateScriptVO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
* 模块名称：基于POI实现的数据生成器.</br>
* 功能描述：根据word表格数据获取机制生成数据文件.</br>
*/
public class PoiReportGenerator implements IGenerator {

	/**
	 * Passed to every POIExportRecordDAO that persistRecord creates, so all records written by
	 * this generator instance go through the same connection object.
	 */
	private final ConnectionDB db = new ConnectionDB(null);
	
    /**
	* FunctionName: createReportFile 
     * 方法名称：createReportFile <br/>
	* 功能：生成报表数据文件<br/>
	* @param report 		: 报表模板对象
	* @param outputPath 	: 导出的文件路径
	* @param params 		: 导出的数据相关
	*/
	@Override
	public BaseExportRecord createReportFile(ReportTempleteVO report,
			String outputPath, Map<String, Object> params, IScriptResutProcessor defineRecall) throws Exception {
		
		// An empty output path is rejected before any file is copied or opened, so no temp files
		// exist yet to clean up.
		if (StringUtils.isEmpty(outputPath)) {
			SysLog.error(this.getClass(), "数据集保存失败");
			throw new EngineException("报表输出目录为空，无法在指定目录位置生成");
		}

		// 检测文件存放路径是否存在，如不存在则创建
		FileUtils.checkFilePath(outputPath);
		
        /**以下步骤逻辑1
         * 1、读取模板文件
         * 2、根据模板数据获取机制配置获取数据集
         */
        String path = getReportTemplatePath(report);
        
        // 临时解析文件与临时模板文件的路径
        String tempParsePath = buildTempParseFilePath(path);
        // Both temp paths come from the template path plus a suffix and the thread id. For
        // example, /t/a.docx in thread 12 gives /t/a_parse12.docx and /t/a_temp12.docx.
        String tempTeplate = buildTempFilePath(path);
        // Streams and packages are declared outside the try block so the finally block can close
        // or revert whichever of them is still open.
        FileOutputStream tempOut = null;
        
        // 输出文件
        FileOutputStream out = null;
        OPCPackage opcPack = null;
        OPCPackage parseOpcPack = null;

        // 指定DOM解析器工厂的实现类
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory",  
		          "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");  
        // The DOM factory property set just above is process-wide and is in place before any
        // package is opened.
        try {
        	//初始化日志记录对象
        	POIExportRecord record = initRecord(report, outputPath, params);
        	// The timings are extract (start to extractDataEnd), parse (to parseFileEnd), deal (to
        	// end) and total export (start to end). Each is a millisecond difference cast to int.
        	Long start = System.currentTimeMillis();
        	//获取数据集
            Map<String, List<Map<String, Object>>> dataset = ReportDataUtils.getDataSetByReportTemplate(report, params);
            Long extractDataEnd = System.currentTimeMillis();
            record.setExtractDatasTimes((int)(extractDataEnd - start));
            
            
            // POI opens and writes only this copy, so the stored template file itself is never
            // modified.
            FileUtils.copyFile(path, tempParsePath);
            opcPack = POIXMLDocument.openPackage(tempParsePath);
            
            XWPFDocument doc = new CustomXWPFDocument(opcPack);
            // Relations must be built before preprocess, which works through them to prepare the
            // linked tables.
            List<ContentElementRelation> relations = preParseDoc(doc);
            
            // 处理word表格元素提前处理
            preprocess(doc, relations, dataset);
            
            // The preprocessed document is saved to disk and reopened in step 2, so filling starts
            // from the prepared structure rather than from the template.
            tempOut = new FileOutputStream(new File(tempTeplate));
            doc.write(tempOut);
            doc.close();
            // The reference is cleared after a successful close so that finally does not revert a
            // package already closed.
            opcPack = null;
            
            // 删除解析文件
            FileUtils.deleteFile(tempParsePath);
            Long parseFileEnd = System.currentTimeMillis();
            // This records the parse phase: the time to copy, preprocess and rewrite the template.
            record.setParseTemplateTimes((int)(parseFileEnd - extractDataEnd));
            
        	// 解析模板，获取模板中的配置信息，并根据配置信息，从模板中填充数据
            /** 以下步骤逻辑2
             * 1、从模板中解析出数据填充方式
             * 2、根据数据填充方式、数据集合填充内容
             * 3、导出文件
             */
            parseOpcPack = POIXMLDocument.openPackage(tempTeplate);
            // This is a second, independent package over the temp template; it is the document
            // that is filled and exported.
            XWPFDocument parseDoc = new CustomXWPFDocument(parseOpcPack);
            processContent(parseDoc, dataset);
            
            // 报表自定义信息回调
            Map<String, Object> putObjs = new HashMap<String, Object>();
            putObjs.put("report", report);
            putObjs.put("doc", parseDoc);
            putObjs.put("dataset", dataset);
            // The script runs after all filling and before the write, so any changes it makes to
            // doc appear in the output file.
            recallReportDefineInfo(putObjs, defineRecall);
            
            // The output file is created only after filling and the script have succeeded.
            out = new FileOutputStream(new File(outputPath));
            parseDoc.write(out);
            
            parseDoc.close();
            // The reference is cleared for the same reason as opcPack above, so finally only
            // reverts packages left open by an exception.
            parseOpcPack = null;
            // 删除临时文件
            FileUtils.deleteFile(tempTeplate);
            
            //更新日志记录信息
            Long end = System.currentTimeMillis();
            // Deal time covers filling, the script callback, the output write and the temp-file
            // deletion.
            record.setDealDataTimes((int)(end - parseFileEnd));
            record.setExportTimes((int)(end - start));
            
          //持久化导出记录
            persistRecord(record);
            // The record returned already carries the xh assigned in persistRecord.
            return record;
        } catch (Exception e) {
            // Any failure, including ones thrown by persistRecord, is wrapped, and no record is
            // returned.
            throw new EngineException("导出报表内容出错", e);
        } finally {
        	if (null != opcPack) {
        		// Reverting closes the package without saving the changes made to it.
        		opcPack.revert();
        	}
        	if (null != parseOpcPack) {
        		parseOpcPack.revert();
        	}
        	// Flush and close run on every path; they can themselves throw IOException out of
        	// finally.
        	if (null != tempOut) {
        		tempOut.flush();
        		tempOut.close();
        	}
        	if (null != out) {
        		out.flush();
        		out.close();
        	}
        	
        	// 删除临时文件/主要防止异常导致的临时文件不已删除
        	FileUtils.deleteFile(tempParsePath);
        	// The second deletion covers exception paths; after a normal run both files have
        	// already been deleted.
        	FileUtils.deleteFile(tempTeplate);
        }
			
	}

	/**
	* 方法名称：persistRecord <br/>
	* 功能：将导出记录持久化.<br/>
	* @param record
	*/
	private void persistRecord(POIExportRecord record) {
		// A null record is ignored and nothing is written.
		if (null == record) {
			return;
		}
		// The sequence number is assigned only at persist time, so a record has no xh before it is
		// saved.
		String xh = IDGenerator.getID();
		record.setXh(xh);
		POIExportRecordDAO dao = new POIExportRecordDAO(db);
		dao.addExportRecord(record);
	}
	
	/**
	* 方法名称：initRecord <br/>
	* 功能：初始化导出记录基础信息.<br/>
	* @param report
	* @param outputPath
	* @param params
	*/
	private POIExportRecord initRecord(ReportTempleteVO report, String outputPath, Map<String, Object> params) {
		// Both the report and the output path are required, because the record stores the template
		// id and the export file path.
		if (null == report || StringUtils.isEmpty(outputPath)) {
			throw new EngineException("缺陷初始化导出记录的基础数据");
		}
		
		// This is the same cache lookup by report.getDqbb() that getReportTemplatePath makes; the
		// version's xh identifies which template version produced the file.
		ReportVersionVO version = new ReportVersionCache().getCache(report.getDqbb());
		if (null == version) {
			throw new EngineException("报表模板当前版本信息为空，初始化导出记录失败");
		}

		POIExportRecord record = new POIExportRecord();
		// The exporter is read from the caller's params under the key INNER_USERID.
		record.setExportor(MapUtils.getString(params, "INNER_USERID"));
		record.setReportTemplateId(report.getId());
		record.setReportVersionId(version.getXh());
		record.setExportFilePath(outputPath);
		
		return record;
	}
	
	
	/**
	* 方法名称：getReportTemplatePath <br/>
	* 功能：获取报表模板文件路径.<br/>
	* @param report
	* @return
	*/
	private String getReportTemplatePath(ReportTempleteVO report) {
        // This runs before any timing or record creation, so a missing report fails early.
        if (null == report) {
            throw new EngineException("报表模板对象为空，无法进行导出");
        }
        // 获取当前使用的版本
        ReportVersionVO version = new ReportVersionCache().getCache(report.getDqbb());
        if (null == version) {
            throw new EngineException("报表模板当前版本信息为空，无法进行导出");
        }
        
        // 基础信息获取模板路径
        if (null == InfoHolder.getInstance().getBaseInfo()) {
        	throw new EngineException("无法获取组件中基础信息的设置");
        }
        // The template path joins the storage root and the version's mbwj. For example, root /data
        // and mbwj r/a.docx give /data/r/a.docx.
        String basePath = InfoHolder.getInstance().getBaseInfo().getFileStoragePath();
        String path = basePath + File.separator + version.getMbwj();
        // The file must already exist, because it is copied to the parse path next.
        if (StringUtils.isEmpty(path) || !FileUtils.checkFileExist(path)) {
            throw new EngineException("报表模板文件不存在，无法进行导出");
        }
        return path;
	}
	
	/**
	* 方法名称：preParseDoc <br/>
	* 功能：解析文档，返回可以定位范围的表格对象.</br>
	* @param doc
	* @return
	*/
	private List<ContentElementRelation> preParseDoc(XWPFDocument doc) {
	    // A fresh parser is created on each call; idx is passed into each parsed ContentTemplate.
	    IParser parser = new DefaultReportParser();
        // 获取所有表格
        List<XWPFTable> tables = doc.getTables();
        List<ContentElementRelation> relations = new ArrayList<ContentElementRelation>();
        
        int idx = 0;
        for (XWPFTable table : tables) {
            // The configuration text is expected in the first cell of each table's last row.
            int lastIndex = table.getNumberOfRows() - 1;
            XWPFTableRow row = table.getRow(lastIndex);
            XWPFTableCell cell = row.getCell(0);
            // 获取表格内容(获取最后一行对应单元格的内容)
            ContentTemplate content = parser.parseContentConfig(PoiTableUtils.getTableCellContent(cell), idx);
            if (null == content) {
                continue;
            }
            // Each relation pairs a parsed config with its live table, so preprocess can change
            // that table directly.
            relations.add(new ContentElementRelation(content, table));
            idx++;
        }
        
        return relations;
	}
	
	
	/**
	* 方法名称：processContent <br/>
	* 功能：处理文档的上下文，并进行报表的填充.</br>
	* @param parseDoc 文档对象
	*/
	private void processContent(XWPFDocument parseDoc, Map<String, List<Map<String, Object>>> dataset) {
	    // Configs are parsed again from the reopened document, because the tables are new objects
	    // after the write and reopen.
	    List<ContentTemplate> contents = new ArrayList<ContentTemplate>();
	    int idx = 0;
	    IParser parser = new DefaultReportParser();
    	List<XWPFTable> parseTables = parseDoc.getTables();
    	for (XWPFTable table : parseTables) {
    	    int lastIndex = table.getNumberOfRows() - 1;
            XWPFTableRow row = table.getRow(lastIndex);
            XWPFTableCell cell = row.getCell(0);
            // 获取表格内容(获取最后一行对应单元格的内容)
            ContentTemplate content = parser.parseContentConfig(PoiTableUtils.getTableCellContent(cell), idx);
            if (null == content) {
                continue;
            }
            contents.add(content);
            idx++;
        }
        
        // 内容逐个处理，填充报表内容
        IContentProcessor processor = null;
        for (int i = 0; i < contents.size(); i++) {
            ContentTemplate content = contents.get(i);
            // 由于在数据填充的时候可能导出表格的的索引也会发生变化，所以需要及时修正
            refreshContentIndex(parseDoc, content);
            
            // The processor is chosen by content type; a type with no registered processor is
            // skipped.
            processor = ProcessorManagerService.getInstances().getProcessor(content.getContentType());
            
            if (null != processor) {
            	processor.fillContent(parseDoc, content, dataset);
            }
        }
        
        //获取默认处理类(非表格元素)
        processor = ProcessorManagerService.getInstances().getProcessor("defaultField");
        //传入文档和数据集
        processor.fillContent(parseDoc, null, dataset);
        
	}
	
	/**
	 * 方法名称：recallReportDefineInfo<br/>
	 * 功能描述：抽取具体的自定义内容进行调用(回调相应的参数被外部使用) <br/>
	 */
	private void recallReportDefineInfo(Map<String, Object> putObjs, IScriptResutProcessor defineRecall) {
	    // The keys match those put into putObjs in createReportFile.
	    ReportTempleteVO report = (ReportTempleteVO)putObjs.get("report");
	    XWPFDocument doc = (XWPFDocument)putObjs.get("doc");
	    Map<String, List<Map<String, Object>>> dataset = (Map<String, List<Map<String, Object>>>)putObjs.get("dataset");
	    
        // Inside the script the dataset is bound as "datasets", while the report and document keep
        // their names.
        ScriptEngine scriptEngine = ScriptEngineBuilder.getInstance().getScriptEngine();
        scriptEngine.put("report", report);
        scriptEngine.put("doc", doc);
        scriptEngine.put("datasets", dataset);
        
        TemplateScriptCache scriptCache = new TemplateScriptCache();
        // The script is looked up by report id. If it is absent or its jbnr is empty, nothing is
        // evaluated and defineRecall is never called.
        TemplateScriptVO script = scriptCache.getCache(report.getId());
        
        try {
            if (null != script && StringUtils.isNotEmpty(script.getJbnr())) {
                    Object result = scriptEngine.eval(script.getJbnr());
                    if (null != defineRecall) {
                        // The value returned by eval is handed to the caller's processor only when
                        // one was supplied.
                        defineRecall.processResult(result);
                    }
            }
        } catch (ScriptException e) {
            // Script errors are wrapped here and then wrapped again by the catch in
            // createReportFile.
            throw new EngineException("回调自定义信息时异常[" + e.getMessage() + "]", e);
        }
	}
	
	
	/** 
	* 方法名称：preprocess <br/>
	* 功能：提前加载文档中的元素,主要作用在于如果某种类型的元素填充关联其他元素的内容，其可在本方法体内进行准备工作。</br>
	* @param doc 文档对象
	*/
	private void preprocess(XWPFDocument doc, List<ContentElementRelation> relations, Map<String, List<Map<String, Object>>> dataset) {
	    // A document with no config tables needs no preparation.
	    if (CollectionUtil.isEmpty(relations)) {
	        return ;
	    }
	    for (int i = 0; i < relations.size(); i++) {
	        ContentElementRelation relation = relations.get(i);
	        // 查检关联元素是否有效
	        if (null != relation && relation.checkMyself()) {
	            String processorType = relation.getContent().getContentType();
	            IContentProcessor processor = ProcessorManagerService.getInstances().getProcessor(processorType);
	            // Only processors reporting needPrepareProcess are prepared, and each of them is
	            // handled as an ATableProcessor.
	            if (null != processor && processor.needPrepareProcess()) {
	            	((ATableProcessor)processor).prepare(doc, relation, dataset);
	            }
	        }
	    }
	}
	
	
	/** 
	* 方法名称：refreshContentIndex <br/>
	* 功能：查找并修正是否有需要更新索引值的表格.</br>
	* @param doc			: 文档对象
	* @param content 		: 模板配置
	*/
	private void refreshContentIndex(XWPFDocument doc, ContentTemplate content) {
	    // With null input the content keeps its existing index.
	    if (null == doc ||  null == content) {
	        return;
	    }
        List<XWPFTable> tables = doc.getTables();
        if (CollectionUtils.isEmpty(tables)) {
            return;
        }
        
        XWPFTable table = null;
        XWPFTableRow row = null;
        XWPFTableCell cell = null;
        ContentTemplate temp = null;
        IParser parser = new DefaultReportParser();
        for (int i = 0; i < tables.size(); i++) {
            table = tables.get(i);
            row = table.getRow(table.getNumberOfRows() - 1);
            if (null == row) {
                continue;
            }
            cell = row.getCell(0);
            if (null == cell) {
                continue;
            }
            // The index argument is -1 because only the parsed config string is compared here.
            temp = parser.parseContentConfig(PoiTableUtils.getTableCellContent(cell), -1);
            // The first table whose config string equals the content's wins, so duplicate configs
            // resolve to the earliest table. For example, if an earlier fill inserted a table, a
            // config that was at position 2 is found at 3.
            if (null != temp && StringUtils.isNotEmpty(content.getContentConfig()) && content.getContentConfig().equals(temp.getContentConfig())) {
                // From here on, the index is the table's position in doc.getTables(), not the
                // parse-order idx.
                content.setContentIndex(i);
                break;
            }
        }
	}
	
	
	/**
	* 方法名称：buildTempParseFilePath <br/>
	* 功能：当前线程执行报表内容填充过程中的临时解析需要的文件名称.<br/>
	* @param filePath
	* @return
	*/
	private String buildTempParseFilePath(String filePath) {
		// This path holds the template copy that preprocess modifies.
		return buildFilePath(filePath, "_parse");
	}
	
	/**
	* 方法名称：buildTempFilePath <br/>
	* 功能：当前线程执行报表内容填充过程中的临时填充文件名称.<br/>
	* @param filePath
	* @return
	*/
	private String buildTempFilePath(String filePath) {
		// This path holds the preprocessed document that step 2 reopens and fills.
		return buildFilePath(filePath, "_temp");
	}
	
	/**
	* 方法名称：buildFilePath <br/>
	* 功能：当前线程执行报表内容填充过程中的临时文件名称.<br/>
	* 文件最好拼接上当前的线程id号，以防止多个使用相同模板的报表同时导出时产生覆盖
	* @param filePath
	* @return
	*/
	private String buildFilePath(String filePath, String appendStr) {
		// An empty path, or a path with no dot, yields null instead of a file name.
		if (StringUtils.isEmpty(filePath)) {
			return null;
		}
        int dotIndex = filePath.lastIndexOf('.');
        if (dotIndex < 0) {
        	return null;
        }
        appendStr = null == appendStr ? "" : appendStr;
        // The thread id keeps concurrent exports of the same template on different threads from
        // sharing temp files.
        appendStr += Thread.currentThread().getId();
        StringBuilder sb = new StringBuilder(32);
        // The suffix goes before the last dot. For example, /t/r.v1.docx with "_temp" on thread 7
        // becomes /t/r.v1_temp7.docx.
        sb.append(filePath.substring(0, dotIndex)).append(appendStr).append(filePath.substring(dotIndex));

        return sb.toString();
	}
	

}
