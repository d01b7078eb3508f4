/*
 * Writes and removes search documents in Elasticsearch and rebuilds them from configured data
 * sources. A rebuild reads search configuration rows for an index type and pulls records either
 * through configured SQL or through a Spring bean named by class. Each record becomes a map with
 * lowercased keys, and the summary field may be replaced by attachment text. The maps are sent in
 * bulk batches of 500, with both the index name and the mapping type set to the lowercased type.
 * Deletes go by id, id list, query string or whole index, through the high-level client or the
 * low-level REST client.
 */
package com.fenrito.platform.search.function.services.impl.elastic;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.service.IFileInfoService;
import com.fenrito.platform.search.function.dao.SearchDAO;
import com.fenrito.platform.search.function.entity.IndexFiled;
import com.fenrito.platform.search.function.entity.SearchType;
import com.fenrito.platform.search.function.services.ISearchEngineService;
import com.fenrito.platform.search.function.services.ISearchIndexService;
import com.fenrito.platform.search.function.utils.ESClientFactory;
import com.fenrito.platform.search.function.utils.SearchTool;
import com.fenrito.platform.search.tpowersearcherconfig.service.ITPowerSearcherConfigService;
import com.fenrito.platform.search.utils.CommonSearchTools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.client.Response;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.rest.RestStatus;
import org.springframework.beans.factory.annotation.Autowired;

public class ElasticServiceImpl implements ISearchEngineService {
	@Autowired
	private SearchDAO tpowersolrDAO;
	@Autowired
	private ITPowerSearcherConfigService tpowersearcherconfigService;
	@Autowired
	private IFileInfoService fileInfoService;
	private static Logger log = Logger.getLogger(ElasticServiceImpl.class);
	/**
	 * Read once when the class loads; an empty value lets isCreateIndexByFilePath accept any
	 * existing file whatever its suffix.
	 */
	private static final String INDEX_FILETYPE = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.search.index_filetype", "");
	
	/**
	 * Static, so every instance shares this one serializer for document sources.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	public ElasticServiceImpl() {
		// Sets the shared mapper's date format, so Date values in document maps are written as
		// text in this pattern rather than as epoch numbers; every new instance sets it again.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		mapper.setDateFormat(sdf);
	}
	@Override
	public void addIndexFiled(IndexFiled filed, String coreName) {
		// Lowercases the caller's object in place, so the stored JSON also carries the lowercased
		// type; coreName is not used.
		filed.setType(filed.getType().toLowerCase());
		IndexRequest indexRequest = new IndexRequest(filed.getType(), filed.getType(), filed.getId());	
		try {
			indexRequest.source(mapper.writeValueAsString(filed), XContentType.JSON);
			// Indexing under an existing id replaces that document, which gives OK; a new id gives
			// CREATED; any other status is only logged.
			IndexResponse indexResponse = ESClientFactory.getClient().index(indexRequest, new Header[0]);
			if(indexResponse.status() != RestStatus.OK && indexResponse.status() != RestStatus.CREATED) 
				log.info("创建文档失败，状态为：" + indexResponse.status());			
		} catch (Exception e) {
			log.info("创建文档异常：", e);
			// Unlike addDocument, failures here reach the caller wrapped in BaseException.
			throw new BaseException("创建文档异常：", e);
		}
	}
	/**
	 * map中必须包含id(不包含则自动生成id)，type(不包含则使用参数type)
	 */
	@Override
	public void addDocument(Map<String, Object> doc, String type) {
		// The generated default is computed even when the map has an id; a non-string id such as 7
		// becomes "7". The map itself is not changed, so a generated id is not in the JSON source.
		String id = getMap(doc, "id", Toolkit.getID());
		// Precondition: the map's "type" or the parameter must be non-null, since the lowercasing
		// runs outside the try.
		type = getMap(doc, "type", type).toLowerCase();
		IndexRequest indexRequest = new IndexRequest(type, type, id);	
		try {
			indexRequest.source(mapper.writeValueAsString(doc), XContentType.JSON);
			IndexResponse indexResponse = ESClientFactory.getClient().index(indexRequest, new Header[0]);
			if(indexResponse.status() != RestStatus.OK && indexResponse.status() != RestStatus.CREATED) 
				log.info("创建文档失败，状态为：" + indexResponse.status());			
		} catch (Exception e) {
			// Errors are logged and swallowed, so the caller is not told.
			log.info("创建文档异常：", e);
		}	
	}
	
	private String getMap(Map<String, Object> map, String key, String defaultValue) {
		// A missing key and a null value both give the default; other values become text by
		// concatenation.
		if (null != map.get(key))
			return map.get(key) + "";
		return defaultValue;
	}
	/**
	 * 每个map中必须包含id(不包含则自动生成id)，type
	 */
	@Override
	public void addDocumentList(List<Map<String, Object>> docs, String type) {
		if(CollectionUtils.isEmpty(docs)){
			return;
		}
		try {		
			BulkRequest bulkRequest = new BulkRequest();
			for(Map<String,Object> doc : docs){
				String id = getMap(doc, "id", Toolkit.getID());
				// The parameter is overwritten in the loop, so a map without "type" takes the
				// previous map's type. For example, with parameter "a", a first map of type "B"
				// and a second with none, both go to "b".
				type = getMap(doc, "type", type).toLowerCase();		
				IndexRequest indexRequest = new IndexRequest(type, type, id);
				indexRequest.source(mapper.writeValueAsString(doc), XContentType.JSON);
				bulkRequest.add(indexRequest);
			}
			BulkResponse response = ESClientFactory.getClient().bulk(bulkRequest, new Header[0]);
			// A bulk call can return OK while single items fail, so hasFailures is checked as
			// well; both cases are only logged.
			if (response.status() != RestStatus.OK || response.hasFailures())
				log.info("批量创建文档失败，状态为：" + response.status() + ";" + response.buildFailureMessage());
		} catch (Exception e) {
			log.info("批量创建文档异常：", e);
			// Unlike addDocument, this rethrows. A failed batch in createDocuments therefore stops
			// all later batches.
			throw new BaseException("批量创建文档异常：", e);
		}
	}
	/**
	 * 根据索引类型和id重建索引
	 */
	@Override
	public void reBuildIndex(String indexType, String id) {
		// 建立索引
		Map<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> bList = new ArrayList<Map<String, Object>>();
		// 搜索类型
		map.put("SYLX", indexType);
		// Configuration rows are filtered by SYLX with page arguments 1 and 0; a null PageInfo
		// leaves the list empty, and nothing is indexed.
		PageInfo<Map<String, Object>> pageInfo = tpowersearcherconfigService.queryTPowerSearcherConfigs(1, 0, map);
		if (pageInfo != null) {
			bList = pageInfo.getList();
		}

		long before = System.currentTimeMillis();
		if (bList != null && bList.size() > 0) {
			for (Map<String, Object> mapInfo : bList) {
				// Every matching configuration row is indexed in turn, each restricted by the same
				// id.
				createDocuments(mapInfo, id);
			}
		}
		long after = System.currentTimeMillis();
		// Integer division logs whole seconds, so 1999 ms is logged as 1.
		log.info("创建索引所用时间：" + (after - before) / 1000);
	}
	/**
	 * Turns the records behind one configuration row into documents and indexes them. Records come
	 * from SQL or from a service bean; any other SJLY value indexes nothing.
	 */
	private void createDocuments(Map<String, Object> bean, String id) {
		List<Map<String, Object>> iList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String sylx = MapUtils.getString(bean, "SYLX"); // 索引类型
		String mklx = MapUtils.getString(bean, "MKLX");	// 模块类型
		String sffj = MapUtils.getString(bean, "SFFJ");
		// 搜索核名
		String coreName = MapUtils.getString(bean, "SYHM");
		// 数据来源
		String SJLY = MapUtils.getString(bean, "SJLY");
		// 判断数据来源
		if ("SYSQL".equals(SJLY)) {
			String sysql = MapUtils.getString(bean, "SYSQL");
			if (!StringUtils.isNotEmpty(sysql)) {
				log.warn("索引sql为空!");
				return;
			}
			// Turns the HTML entities stored in the configured SQL back into quote and comparison
			// characters before variables are substituted.
			sysql = sysql.replaceAll("&#39;", "\'").replaceAll("&gt;", ">").replaceAll("&lt;", "<");
			sysql = SearchTool.replaceSysqlVariable(sysql);
			Map<String, Object> searchInfo = new HashMap<String, Object>();
			searchInfo.put("SYSQL", sysql);
			// The id goes to the DAO together with the SQL under the key ID.
			searchInfo.put("ID", id);
			list = tpowersolrDAO.queryTPowerSolrInfos(searchInfo);
		} else if ("SERVICE".equals(SJLY)) {
			String serviceName = MapUtils.getString(bean, "SERVICENAME");
			if (StringUtils.isNotEmpty(serviceName)) {
				Map<String, Object> searchInfo = new HashMap<String, Object>();
				searchInfo.put("ID", id);
				// Returns null when the bean cannot be obtained or fails, and then nothing is
				// indexed.
				list = getConfigData(serviceName, searchInfo);
			}
		}

		if (list != null && list.size() > 0) {
			for (Map<String, Object> map : list) {
				// Row columns are copied after these three entries, so a column named TYPE, MKLX
				// or SFFJ in any case replaces them once lowercased.
				Map<String, Object> document = new HashMap<String, Object>(12);
				document.put("type", sylx);
				document.put("mklx", mklx);
				document.put("sffj", sffj);
				for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					Object value = map.get(key);
					try {
						if ("SUMMARY".equalsIgnoreCase(key)) {
							// If the conversion throws, the original SUMMARY value is kept.
							value = CommonSearchTools.mClob(map.get("SUMMARY"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 字段名统一转换成小写
					key = key.toLowerCase();
					// Applies only when the configuration marks attachments with "1"; the row's
					// summary is then replaced by the text of the attached file.
					if ("1".equals(sffj) && "SUMMARY".equalsIgnoreCase(key)) {					
						// 如果支持附件则查找附件并读取内容
						Map<String, Object> searchInfo = new HashMap<String, Object>();
						searchInfo.clear();
						// The attachment is found by the row's uppercase ID column, and its path
						// is read from MLSY.
						searchInfo.put("WJID", map.get("ID"));
						Map<String, Object> fileInfo = fileInfoService.getFileInfo(searchInfo);
						String relativePath = fileInfo == null ? null : MapUtils.getString(fileInfo, "MLSY");
						
						if (!isCreateIndexByFilePath(relativePath))
							continue;
						value = SearchTool.fileToString(relativePath);
					}
					document.put(key, value);
				}
				// 离线数据权限过滤
				String SERVICENAME = MapUtils.getString(map, "SERVICENAME");
				if (StringUtils.isNotEmpty(SERVICENAME)) {
					String permission = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.search.permission", "false");
					String type = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.search.permissiontype");
					if ("true".equals(permission) && "user".equals(type)) {
						// 根据用户过滤
						List<String> userIdList = getConfigData(SERVICENAME);
						String viewUsers = "allUser";
						// A null or empty list gives "allUser"; otherwise the ids are joined, so
						// [u1, u2] becomes "u1,u2".
						if (CollectionUtils.isNotEmpty(userIdList)) {
							viewUsers = org.apache.commons.lang3.StringUtils.join(userIdList.toArray(), ",");
						}
						document.put("viewUser_s", viewUsers);
					}
				}
				
				// Replaces any lowercased id column copied above with the converted index id; the
				// row's ID must be a String or null for this cast.
				document.put("id", SearchTool.convertIndexId(sylx, (String)map.get("ID")));
				iList.add(document);
				// 500条记录建一次索引
				if (iList.size() % 500 == 0) {
					addDocumentList(iList, coreName);
					iList.clear();
				}
			}
			// 这里可能还有剩余的
			if (iList != null && iList.size() > 0) {
				addDocumentList(iList, coreName);
			}
		}
	}
	@Override
	public void deleteById(String id, String coreName) {
		if (StringUtils.isNotEmpty(id)) {
			// Index and type are both the lowercased coreName; a null coreName throws here.
			DeleteRequest deleteRequest = new DeleteRequest(coreName.toLowerCase(), coreName.toLowerCase(),id);
			try {
				DeleteResponse response = ESClientFactory.getClient().delete(deleteRequest, new Header[0]);
				// Any non-OK status, such as NOT_FOUND for an absent id, is only logged.
				if (response.status() != RestStatus.OK)
					log.info("删除文档异常id=" + id + ";status=" + response.status());
			} catch (IOException e) {
				log.info("删除文档异常id=" + id, e);
			}
		}
	}
	@Override
	public void deleteById(List<String> ids, String coreName) {
		if (ids != null && ids.size() > 0) {
			// All ids are deleted in one bulk request, and only the overall status is checked.
			BulkRequest bulkRequest = new BulkRequest();
			for (String id : ids) {
				DeleteRequest deleteRequest = new DeleteRequest(coreName.toLowerCase(), coreName.toLowerCase(), id);
				bulkRequest.add(deleteRequest);
			}
			try {
				BulkResponse response = ESClientFactory.getClient().bulk(bulkRequest, new Header[0]);
				if (response.status() != RestStatus.OK)
					log.info("删除文档异常ids=" + ids.toString() + ";status=" + response.status());
			} catch (IOException e) {
				log.info("删除文档异常ids=" + ids.toString(), e);
			}
		}
	}
	/**
	 * 支持query为索引名、type:索引名(删除整个索引)或 字段:值(在coreName中按条件删除)
	 */
	@Override
	public void deleteByQuery(String query, String coreName) {
		// POST /type/type/_delete_by_query
		if (StringUtils.isNotEmpty(query)) {
			// "news" splits to one part and gives DELETE /news; "type:news" also drops /news;
			// "title:abc" posts a match on title=abc to /core/core/_delete_by_query. A query with
			// three or more parts, such as "a:b:c", matches no branch, and nothing is sent.
			String[] keyValues = query.split((":"));
			String endPoint = "/${type}/${type}/_delete_by_query";
			if (keyValues.length == 1) {
				endPoint = "/${type}";
				endPoint = endPoint.replace("${type}", query);
			} else if (keyValues.length == 2 && "type".equals(keyValues[0])) {
				endPoint = "/${type}";
				endPoint = endPoint.replace("${type}", keyValues[1]);
			} else if (keyValues.length == 2) {
				endPoint = "/${type}/${type}/_delete_by_query";
				// coreName is used here without lowercasing, unlike in deleteById.
				endPoint = endPoint.replace("${type}", coreName);
			}
			try {
				if(keyValues.length == 1 || (keyValues.length == 2 && "type".equals(keyValues[0]))){
					Response response = ESClientFactory.getRestClient().performRequest("DELETE", endPoint, new Header[0]);
					if( HttpStatus.SC_OK != response.getStatusLine().getStatusCode()){
						log.info("删除文档异常query=" + query + ";status=" + response.getStatusLine().getStatusCode());
					}
				}else if(keyValues.length == 2){
					// Key and value are pasted into the JSON text unescaped, so they must not
					// contain double quotes.
					String jsonStr = "{\n \""+keyValues[0]+"\" : \""+keyValues[1]+"\"\n }";
					String jsonRoot = "{\n\t\"query\" : {\n \"match\" : ${match}}}";
					HttpEntity entity = new NStringEntity(jsonRoot.replace("${match}", jsonStr), ContentType.APPLICATION_JSON);
					Response response = ESClientFactory.getRestClient().performRequest("POST", endPoint, 
							Collections.<String, String> emptyMap(), entity, new Header[0]);
					if( HttpStatus.SC_OK != response.getStatusLine().getStatusCode()){
						log.info("删除文档异常query=" + query + ";status=" + response.getStatusLine().getStatusCode());
						// This throw lands in the catch below, which only logs, so callers never
						// see a failure.
						throw new Exception("删除文档异常query=" + query + ";status=" + response.getStatusLine().getStatusCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.info("删除文档异常query=" + query, e);
			}
		}
	}
	@Override
	public void deleteAll(String coreName) {
		// DELETE /indexName
		String endPoint = "/" + coreName;
		try {
			Response response = ESClientFactory.getRestClient().performRequest("DELETE", endPoint, new Header[0]);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				log.info("删除文档异常coreName=" + coreName + ";status=" + response.getStatusLine().getStatusCode());
			}
		} catch (IOException e) {
			log.info("删除文档异常coreName=" + coreName, e);
		}
	}
	/**
	 * 根据javabean id，重建索引和删除索引
	 */
	@Override
	public void modifyDocument(String id, String indexType, String operateType) {
		// 1.根据操作类型来删除或重新索引该记录开始
		if (SearchType.OP_DELETE.getValue().equals(operateType)) {
			// 这里主要是根据实体类ID来删除索引
			// 获得索引核
			String coreName = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("SYLX", indexType);
			List<Map<String, Object>> bList = this.tpowersearcherconfigService.queryTPowerSearcherConfigs(1, 0, map).getList();
			if (CollectionUtils.isNotEmpty(bList)) {
				// The first configuration row's SYHM names the index; with no rows coreName stays
				// empty.
				coreName = (String) bList.get(0).get("SYHM");
			}
			// The id is converted the same way as when it was indexed, so the ids match.
			this.deleteById(SearchTool.convertIndexId(indexType, id), coreName);
		} else {
			this.reBuildIndex(indexType, id);
		}
	}
	
	private Boolean isCreateIndexByFilePath(String filePath){
		File file = filePath == null ? null : new File(filePath);
		if(file == null || !file.exists() || !file.isFile()){
			log.info("文件不存在："+filePath);
			return false;
		}
		if(StringUtils.isEmpty(INDEX_FILETYPE)){
			return true;
		}
		// Takes the text after the last dot and uppercases it; a name without a dot, such as
		// README, is compared whole.
		String fileSuffix = file.getName().substring(file.getName().lastIndexOf('.') + 1).toUpperCase();
		// Each configured suffix must be upper case; entries are comma-separated and matched
		// whole. With "PDF,DOC," or "PDF,DOC" the file "b.doc" matches.
		for (String suffix : INDEX_FILETYPE.split(",")) {
			if (fileSuffix.equals(suffix.trim())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 查询离线表数据 用户列表id 数组，当前未实现，始终返回null
	 * @param serviceName 服务类名
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<String> getConfigData(String serviceName) {
		return null;
	}
	/**
	 * 查询离线表数据 
	 * @param ServiceName 服务类名
	 * @param params 查询参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getConfigData(String ServiceName, Map<String, Object> params) {
		try {
			List<Map<String, Object>> result = null;
			// The class is loaded by name, and its Spring bean is looked up by type and cast to
			// ISearchIndexService. An unknown class, a missing bean or a failed cast is logged,
			// and null is returned.
			Class<?> objClass = Class.forName(ServiceName);
			ISearchIndexService service = (ISearchIndexService) Toolkit.getSpringBean(objClass);
			if (null != service) {
				result = service.getDataList(params);
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取台帐service配置数据通用方法出错data:" + params.toString(), e);
		}
		return null;
	}
}
