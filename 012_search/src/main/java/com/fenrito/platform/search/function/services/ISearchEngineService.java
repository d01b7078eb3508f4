package com.fenrito.platform.search.function.services;

import com.fenrito.platform.search.function.entity.IndexFiled;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Description:搜索引擎底层接口（全文检索）
 * </pre>
 */
public interface ISearchEngineService {
	
	/**
	 * 添加文档索引
	 * @param indexFiled 数据对象
	 */
	void addIndexFiled(IndexFiled indexFiled, String coreName);

	/**
	 * 根据id删除文档
	 * @param id 数据id或项目id
	 */
	void deleteById(String id, String coreName);
	
	/**
	 * 批量删除文档
	 * @param ids 数据id或项目id
	 */
	void deleteById(List<String> ids, String coreName);
	
	/**
	 * 根据查询语句删除文档
	 * @param query 查询语句
	 */
	void deleteByQuery(String query, String coreName);

	/**
	 * 重建索引
	 */
	void reBuildIndex(String databaseName, String coreName);
	/**
	 * 批量添加文档
	 * @param items 组织好的文档数据map集合数据
	 */
	void addDocumentList(List<Map<String, Object>> items, String coreName);
	
	/**
	 * 添加文档
	 * @param coreName 
	 * @param item 组织好的文档数据map数据
	 */
	void addDocument(Map<String, Object> item,String coreName);
	
	/**
	 * 删除所有索引信息
	 */
	void deleteAll(String string);
	
	/**
	 * 根据建立的标识来重建和更新索引
	 * 
	 * @param id
	 */
	void modifyDocument(String id,String rangeCode, String operatetype);
}
