/*
 * Declares what a data loader must provide: writing data into a Lucene IndexWriter, converting
 * between DataInstance and Document in both directions, adding, updating and deleting entries by
 * string key, and merging a keyword into an existing Query.
 */
package com.fenrito.platform.searcher.loader;

import com.fenrito.platform.searcher.search.QueryResult;
import com.fenrito.platform.util.helper.LabelValueBean;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.Query;

/**
 * 描述：DataLoader为一个数据加载类,用于加载数据源的数据,然后填充数据实例.
 */
public interface IDataLoader {

	String getDataType();

	int load(IndexWriter writer);

	DataInstance load(String key);

	/**
	 * This method and fetchData are the two directions of one mapping, from DataInstance to
	 * Document and back.
	 */
	Document fillDocument(DataInstance dataInstance);

	String getCatalog();

	int delete();

	int delete(String key);

	int update();

	int update(String key);

	int index();

	int add(String key);

	List<LabelValueBean> getFields();

	DataInstance fetchData(Document document);

	DataInstance render(DataInstance dataInstance, String keyword, String field);

	void getHistorySearch(QueryResult result, String keyword);

	/**
	 * 组建多字段的查询
	 */
	Query generateMultiFeildQuey(Query q, String keyword);

}
