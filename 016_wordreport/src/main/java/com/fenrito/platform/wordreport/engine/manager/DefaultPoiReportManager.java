/*
 * Drives report export and pre-export data checks for Word templates. Export looks the template up
 * in ReportTempleteCache and hands it, with the output path, parameters and optional result
 * callback, to an IGenerator, wrapping any failure in EngineException. The check opens the current
 * version's template file, parses the config cell of every table with DefaultReportParser, fetches
 * the datasets once, and collects the messages that each content type's processor returns.
 */
package com.fenrito.platform.wordreport.engine.manager;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.wordreport.common.service.InfoHolder;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.domain.exception.EngineException;
import com.fenrito.platform.wordreport.engine.domain.poi.ContentTemplate;
import com.fenrito.platform.wordreport.engine.generator.IGenerator;
import com.fenrito.platform.wordreport.engine.generator.poi.PoiReportGenerator;
import com.fenrito.platform.wordreport.engine.generator.poi.parser.DefaultReportParser;
import com.fenrito.platform.wordreport.engine.generator.poi.parser.IParser;
import com.fenrito.platform.wordreport.engine.processor.IContentProcessor;
import com.fenrito.platform.wordreport.engine.utils.FileUtils;
import com.fenrito.platform.wordreport.engine.utils.PoiTableUtils;
import com.fenrito.platform.wordreport.engine.utils.ReportDataUtils;
import com.fenrito.platform.wordreport.exportrecord.model.BaseExportRecord;
import com.fenrito.platform.wordreport.processor.service.ProcessorManagerService;
import com.fenrito.platform.wordreport.templete.cache.ReportTempleteCache;
import com.fenrito.platform.wordreport.templete.cache.ReportVersionCache;
import com.fenrito.platform.wordreport.templete.model.ReportTempleteVO;
import com.fenrito.platform.wordreport.templete.model.ReportVersionVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * 默认导出管理器
 */
public class DefaultPoiReportManager implements IReportManager {

	/**
	 *  报表生成器
	 */
	private IGenerator generator;
	
	/**
	 * 使用指定生成器的构造器
	 */
	public DefaultPoiReportManager(IGenerator generator) {
		// The generator is used as given; no default is substituted for null.
		this.generator = generator;
	}
	
	/**
	 * 无参构造器
	 */
	public DefaultPoiReportManager() {
		// Without an argument, the manager renders with PoiReportGenerator.
		this.init();
	}
	
	/**
	 * @description	管理器初始化
	 */
	private void init() {
		this.generator = new PoiReportGenerator();
	}
	
	/**(non-Javadoc)
	 * @description
	 * @param reportId
	 * @param outputPath
	 * @param params
	 * @return 
	 * @see com.fenrito.platform.wordreport.engine.manager.IReportManager#exportReport(java.lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public BaseExportRecord exportReport(String reportId, String outputPath, Map<String, Object> params) {
		// Delegates with a null callback, so no script result callback is passed.
		return this.exportReport(reportId, outputPath, params, null);
	}

	/**(non-Javadoc)
	 * @description
	 * @param reportId
	 * @param outputPath
	 * @param params
	 * @param defineRecall
	 * @return 
	 * @see com.fenrito.platform.wordreport.engine.manager.IReportManager#exportReport(java.lang.String, java.lang.String, java.util.Map, com.fenrito.platform.wordreport.engine.manager.IScriptResutProcessor)
	 */
	@Override
	public BaseExportRecord exportReport(String reportId, String outputPath, Map<String, Object> params,IScriptResutProcessor defineRecall) {
		try {
			ReportTempleteCache templeteCache = new ReportTempleteCache();
			ReportTempleteVO report = templeteCache.getCache(reportId);
			// A missing template is raised as NullPointerException only to reach the catch below,
			// which logs it and rethrows it, like generator failures, as EngineException.
			if(null == report) {
				throw new NullPointerException("无法从缓存中获取报表模板对象");
			}
			return generator.createReportFile(report,outputPath,params,defineRecall);
		}catch (Exception e) {
			SysLog.error(getClass(), "导出报告异常reportId=%s,outputPath=%s,params=%v\ne=%v",new Object[] {reportId,outputPath,params,e});
			throw new EngineException(e);
		}
	}

	
	/**
	 * Returns the problems found in the data a template would receive; an empty list means no
	 * processor found anything to report. A missing template, version, base info or template file
	 * throws at once, before any file is opened.
	 */
	@Override
	public List<String> checkReportData(String reportId, Map<String, Object> params) {
		 ReportTempleteCache templeteCache = new ReportTempleteCache();
	      ReportTempleteVO report = templeteCache.getCache(reportId);
	      if(null == report)
	      {
	    	  throw new NullPointerException("无法从缓存中获取报表模板对象");
	      }
	      //检查模板是否存在
	      ReportVersionVO version = new ReportVersionCache().getCache(report.getDqbb());
	      if(null == version)
	      {
	    	  throw new EngineException("报表模板当前版本信息为空，无法进行导出");
	      }
	      if(null == InfoHolder.getInstance().getBaseInfo())
	      {
	    	  throw new EngineException("无法获取组件中基础信息的设置");
	      }
	      String basePath = InfoHolder.getInstance().getBaseInfo().getFileStoragePath();
	      // The template file is the version's getMbwj() value, resolved under the configured file
	      // storage path.
	      String filePath = basePath + File.separator + version.getMbwj();
	      if(StringUtils.isEmpty(filePath) || !FileUtils.checkFileExist(filePath))
	      {
	    	  throw new EngineException("报表模板文件不存在，无法进行导出");
	      }
	      //解析模板
	      List<String> result = new ArrayList<String>();
	      OPCPackage opcPack = null;
		try {
			opcPack = POIXMLDocument.openPackage(filePath);
			XWPFDocument doc = new XWPFDocument(opcPack);
			List<XWPFTable> tables = doc.getTables();
			IParser parser = new DefaultReportParser();
			int idx = 0;
			 XWPFTable table;
		      List<ContentTemplate> contents = new ArrayList<ContentTemplate>();
		      XWPFTableRow row;
		      XWPFTableCell cell;
		      ContentTemplate content ;
		      Map<String,List<Map<String,Object>>> dataset;
		      IContentProcessor processor = null;
		      for (Iterator<XWPFTable> iterator = tables.iterator(); iterator.hasNext();) {
					table = iterator.next();
					// Config is read from the first cell of each table's last row.
					int lastIndex = table.getNumberOfRows()-1;
					row = table.getRow(lastIndex);
					cell = row.getCell(0);
					// idx advances only when a config parses, so the stored index counts
					// configured tables: if the first table has no config, the second table gets
					// index 0.
					content = parser.parseContentConfig(PoiTableUtils.getTableCellContent(cell), idx);
					if(null == content) {
						continue;
					}
					contents.add(content);
					idx++;
				}
		      //获取数据集
		      dataset = ReportDataUtils.getDataSetByReportTemplate(report, params);
		      for (int i = 0; i < contents.size(); i++) {
					content = contents.get(i);
					// Content types with no registered processor are skipped without a message.
					processor = ProcessorManagerService.getInstances().getProcessor(content.getContentType());
					if (null != processor)
					{
						result.addAll(processor.checkData(content, dataset));
					}
			}
		      // The revert in the finally block closes the package without writing anything back
		      // to the template file, and it runs even when parsing or checking throws.
		      doc.close();
		} catch (IOException e) {
			// An IOException is only logged; the method then returns whatever messages were
			// collected so far, possibly none.
			SysLog.error(getClass(), "检查报告数据异常reportId=%s,params=%v\ne=%v",new Object[] {reportId,params,e});
		} finally {
			if (null != opcPack) {
				opcPack.revert();
			}
		}
	      return result;
	}

}
