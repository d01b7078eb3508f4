package com.fenrito.platform.wordreport.engine.generator.poi.parser;

import com.fenrito.platform.wordreport.engine.domain.poi.ContentTemplate;

/**
 * 模板解析器 
 */
public interface IParser {
    
     /**
      * @description 解析WORD模板内容表格对应的配置内容
      * @param text 内容表格对应的配置文本内容
      * @param index 当前所有内容表中的索引
      * @return ContentTemplate
      */
    ContentTemplate parseContentConfig(String text,int index);

}
