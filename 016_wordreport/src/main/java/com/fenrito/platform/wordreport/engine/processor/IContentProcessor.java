package com.fenrito.platform.wordreport.engine.processor;

import com.fenrito.platform.wordreport.engine.domain.poi.ContentTemplate;

import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 内容表格处理接口
 */
public interface IContentProcessor {
    
	/**
	 * @description 通过配置信息和现有数据向doc中填充内容
	 * @param doc
	 * @param content
	 * @param dataset
	 * @return void
	 */
    void fillContent(XWPFDocument doc,ContentTemplate content,Map<String,List<Map<String,Object>>> dataset);
    
    /**
     * @description 检查生成报告时的数据依赖关系与模板当中的依赖关系
     * @param content
     * @param dataset
     * @return List<String>
     */
    List<String> checkData(ContentTemplate content,Map<String,List<Map<String,Object>>> dataset);
    
    /**
     * @description 获取对应内容表格处理器别名
     * @return String
     */
    String getAlias();
    
    /**
     * @description 获取对应内容表格处理器名称
     * @return String
     */
    String getName();
    
    /**
     * @description 获取对应内容表格处理器类名称
     * @return String
     */
    String getClassName();
    
    /**
     * @description 获取对应内容表格处理器说明地址
     * @return String
     */
    String getExplainUrl();
    
    /**
     * @description 是否需要在实际处理前进行预处理以填充或更新内容配置中的config信息
     * @return boolean
     */
    boolean needPrepareProcess();
}
