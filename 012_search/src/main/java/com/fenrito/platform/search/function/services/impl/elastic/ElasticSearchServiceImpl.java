/*
 * Runs paged keyword searches against Elasticsearch through its REST client, building each query
 * body as nested maps that Jackson turns into JSON. The main query path builds two bodies from the
 * same keyword, date and permission rules: one filtered by mklx fetches a page of highlighted
 * hits, the other filtered by mkfl is sent with a terms aggregation to count documents per mklx
 * value. Both responses are parsed with Gson into one Page holding hits, paging totals and
 * per-type counts. getQuery instead posts to a single index and returns only the hit list. I/O and
 * parsing failures are logged and come back as null or an empty Page rather than thrown.
 */
package com.fenrito.platform.search.function.services.impl.elastic;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.search.function.entity.Page;
import com.fenrito.platform.search.function.services.ISearchService;
import com.fenrito.platform.search.function.utils.ESClientFactory;
import com.fenrito.platform.search.function.utils.SearchTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.elasticsearch.client.Response;

/**
 * ES方式查询索引的实现类
 */
public class ElasticSearchServiceImpl extends BaseService implements ISearchService {
	
	/**
	 * Shared by every request to serialise the map-built query bodies to JSON.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Fallback page size, used only when the caller passes a pageSize of 0.
	 */
	private static int PAGE_SIZE = 10;

	
	/**
	 * Passes an empty mkfl, so the counting query gets no mklx term filter and its counts span
	 * every mklx value that passes the other filters.
	 */
	@Override
	public Page<Map<String, Object>> query(String condition, String conditionType, String dateType,
			String sDate, String eDate, String mklx, String dataRange, int pageIndex,
			int pageSize, String sort, String sortWay, String coreName, String shards) {
		return query(condition, conditionType, dateType, sDate, eDate, "", mklx, dataRange, pageIndex, pageSize, sort, sortWay, coreName, shards);
	}
	
	@Override
	public Page<Map<String, Object>> query(String condition,
			String conditionType, String dateType, String sDate, String eDate, String mkfl,
			String mklx, String dataRange, int pageIndex, int pageSize, String sort,
			String sortWay, String coreName, String shards) {
		// Only zero falls back to PAGE_SIZE.
		if(pageSize==0){
			pageSize = PAGE_SIZE;
		}
		// Pages are 1-based; zero or negative indexes become page 1.
		pageIndex = pageIndex > 0 ? pageIndex : 1;
		
		String highlightField[] = {"title","summary"};
		
		// Any non-empty dateType overwrites eDate with the current time, even if the caller gave
		// one; sDate is replaced only for 1 to 4, so another value keeps the caller's sDate with
		// an end of now.
		if(StringUtils.isNotEmpty(dateType)){//时间类型选择了1,2,3,4时
			SimpleDateFormat da = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar c = Calendar.getInstance();
			eDate=da.format(c.getTime());
			if("1".equals(dateType)){//1天
				c.add(Calendar.DATE, -1);
				sDate=da.format(c.getTime());
			}else if("2".equals(dateType)){//7天
				// For dateType 2 the start is the same clock time seven days before now.
				c.add(Calendar.DATE, -7);
				sDate=da.format(c.getTime());
			}else if("3".equals(dateType)){
				// Steps back one calendar month, not a fixed 30 days.
				c.add(Calendar.MONTH, -1);
				sDate=da.format(c.getTime());
			}else if("4".equals(dateType)){
				c.add(Calendar.YEAR, -1);
				sDate=da.format(c.getTime());
			}
		}
		
		//替换特殊字符，去除Solr的影响
		condition = SearchTool.transformSolrMetacharactor(condition);
		
		// Both bodies share the keyword, date and permission filters and differ only in the mklx
		// term, taken from mklx for the hit list and from mkfl for the per-type counts.
		Map<String, Object> root = addQueryFilter(condition, conditionType, sDate, eDate, mklx, dataRange);
		Map<String, Object> rootMklx = addQueryFilter(condition, conditionType, sDate, eDate, mkfl, dataRange);
		
		// Matches in title and summary come back wrapped in highlight tags.
		Response response = getQueryResponse(root, highlightField, pageIndex, pageSize, sort, sortWay);
		Response responseMklx = getQueryResponseByMklx(rootMklx);

		return getPageResponse(response, responseMklx, pageSize, pageIndex);
	}
	
	
	/**
	 * Builds {query:{bool:{must, should?, filter?}}}; must always holds an exists check on mklx,
	 * so documents without mklx never match, and the bool map is never empty, so query is always
	 * set.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> addQueryFilter(String condition, String conditionType, String sDate,
			String eDate, String mklx, String dataRange){
		Map<String, Object> root = new HashMap<String, Object>();
		
		Map<String, Object> query = new HashMap<String, Object>();
		Map<String, Object> bool = new HashMap<String, Object>();
		List<Map<String, Object>> must = new ArrayList<Map<String, Object>>();
		bool.put("must", must);
		
		Map<String, Object> exists = new HashMap<String, Object>();
		must.add(exists);
		Map<String, Object> existsCh = new HashMap<String, Object>();
		exists.put("exists", existsCh);
		existsCh.put("field", "mklx");
		
		if(StringUtils.isNotEmpty(condition)){
			// Splitting on single spaces and dropping empty pieces collapses repeated spaces, e.g.
			// "a  b" becomes "a b " with a trailing space.
			String strs[] = condition.split(" ");
			String queryStr = "";
			for(String str : strs){
				if(StringUtils.isNotEmpty(str)){
					queryStr += ""+str+" ";
				}
			}
			//关键字查询条件
			if(StringUtils.isEmpty(conditionType)){
				// With no conditionType the keyword must match title or summary;
				// minimum_should_match 1 is needed because should clauses beside must would
				// otherwise only affect scoring.
				List<Map<String, Object>> should = new ArrayList<Map<String, Object>>();
				bool.put("should", should);
				bool.put("minimum_should_match", 1);
				Map<String, Object> mustCh = new HashMap<String, Object>();
				should.add(mustCh);
				
				Map<String, Object> matchCh = new HashMap<String, Object>();
				mustCh.put("match", matchCh);
				matchCh.put("title", queryStr);
				
				Map<String, Object> mustCh2 = new HashMap<String, Object>();
				should.add(mustCh2);
				
				Map<String, Object> matchCh2 = new HashMap<String, Object>();
				mustCh2.put("match", matchCh2);
				matchCh2.put("summary", queryStr);
			}else{//全部、标题、摘要分开不同字段查询
				
				// With a conditionType the keyword must match that field name, which goes into the
				// body as given.
				Map<String, Object> mustCh = new HashMap<String, Object>();
				must.add(mustCh);
				
				Map<String, Object> matchCh = new HashMap<String, Object>();
				mustCh.put("match", matchCh);
				matchCh.put(""+conditionType+"", queryStr);
			}
		}
		
		List<Map<String, Object>> filter = new ArrayList<Map<String, Object>>();
		
		// Either bound may appear alone; the format tells Elasticsearch how to parse the
		// yyyy-MM-dd HH:mm:ss strings set above.
		if(StringUtils.isNotEmpty(sDate) || StringUtils.isNotEmpty(eDate)){
			Map<String, Object> range = new HashMap<String, Object>();
			filter.add(range);
			Map<String, Object> rangeCh = new HashMap<String, Object>();
			range.put("range", rangeCh);
			Map<String, Object> rangeField = new HashMap<String, Object>();
			rangeCh.put("createdate", rangeField);
			if(StringUtils.isNotEmpty(sDate)){
				rangeField.put("gte", sDate);
				rangeField.put("format", "yyyy-MM-dd HH:mm:ss");
			}
			if(StringUtils.isNotEmpty(eDate)){
				rangeField.put("lte", eDate);
				rangeField.put("format", "yyyy-MM-dd HH:mm:ss");
			}
		}
		
		if(StringUtils.isNotEmpty(mklx)){
			Map<String, Object> term = new HashMap<String, Object>();
			filter.add(term);
			Map<String, Object> termCh = new HashMap<String, Object>();
			term.put("term", termCh);
			// A term query is an exact, unanalysed match, and the value is lowercased first, so
			// only lowercase indexed mklx values can match.
			termCh.put("mklx", mklx.toLowerCase());
		}
		
		// The permission filter is added only when the flag is "true" and the type is "dept"; the
		// flag defaults to "false".
		String permission = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.search.permission","false");
		String type = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.search.permissiontype");
		if("true".equals(permission)){
			if("dept".equals(type)){
				String Sjqx = UserHelper.getUserDept(this.getCurrUser().getYhid()).getSjqx();
				Map<String, Object> wildcard = new HashMap<String, Object>();
				filter.add(wildcard);
				Map<String, Object> wildcardCh = new HashMap<String, Object>();
				wildcard.put("wildcard", wildcardCh);
				// Trailing zeros collapse to one wildcard for a prefix match, e.g. "3200" becomes
				// "32*"; a value with no trailing zero matches exactly.
				wildcardCh.put("datarange", Sjqx.replaceAll("0{1,}$", "*"));
			}
		}
		
		// An empty filter list is left out of the bool body.
		if(filter.size() > 0){
			bool.put("filter", filter);
		}
		if(bool.size() > 0){
			query.put("bool", bool);
		}
		if(query.size() > 0){
			root.put("query", query);
		}
		return root;
	}
	
	/**
	 * The type is lowercased and used as the index name, and topNumber caps the hit count; a
	 * non-200 status is only logged and the body is still parsed, while an IOException returns
	 * null.
	 */
	@Override
	public List<Map<String, Object>> getQuery(String type, Map<String, Object> root, String[]
			highlightField, int topNumber){
		String endPoint = "/"+type.toLowerCase()+"/_search?size="+topNumber;
		if(null != highlightField && highlightField.length > 0){
			//拼接高亮属性
			addHighlightField(root, highlightField);
		}
		try{
			HttpEntity entity = new NStringEntity(mapper.writeValueAsString(root), ContentType.APPLICATION_JSON);
			Response response = ESClientFactory.getRestClient().performRequest("POST", endPoint, Collections.emptyMap(), entity);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				LoggerUtil.info(this.getClass(), "检索异常endPoint="+endPoint+";status="+response.getStatusLine().getStatusCode());
			}
			
			return parseResponse(response);
		}catch (IOException e) {
			LoggerUtil.error(this.getClass(), "进行数据查询异常\nroot={}\nerrot={}", root, e);
		}
		return null;
	}
	
	/**
	 * One tag map is shared by every listed field, so all highlighted fields use the same red font
	 * tags; the highlight entry in root is replaced on each call.
	 */
	private void addHighlightField(Map<String, Object> root, String[] highlightField) {
		Map<String, Object> highlight = new HashMap<String,Object>();
		Map<String, Object> fields = new HashMap<String,Object>();
		highlight.put("fields", fields);
		Map<String, Object> fieldTemp = new HashMap<String,Object>();
		fieldTemp.put("pre_tags", "<font color='red'>");
		fieldTemp.put("post_tags", "</font>");
		for(int i = 0; i < highlightField.length;i++){
			fields.put(highlightField[i], fieldTemp);
		}
		root.put("highlight", highlight);
	}


	/**
	 * Mutates root by adding sort and highlight before posting to /_search across all indexes;
	 * returns null only on IOException.
	 */
	public Response getQueryResponse(Map<String, Object> root,	String[] highlightField, int pageIndex, 
			int pageSize, String sort, String sortWay){
		// Converts the 1-based index to a record offset, e.g. page 3 of size 10 gives from=20.
		pageIndex -- ;
		// from 为记录偏移量
		String endPoint = "/_search?from="+(pageIndex * pageSize)+"&size="+pageSize;
		
		if(StringUtils.isNotEmpty(sort)){
			List<Map<String, Object>> sortLst = new ArrayList<Map<String, Object>>();
			root.put("sort", sortLst);
			Map<String, Object> sortCh = new HashMap<String,Object>();
			sortLst.add(sortCh);
			Map<String, Object> createdate = new HashMap<String,Object>();
			// Only a single sort field is supported, ordered by sortWay as given.
			sortCh.put(sort, createdate);
			createdate.put("order", sortWay);
			// unmapped_type lets indexes lacking the sort field be searched without error, typed
			// as date for createdate and text otherwise.
			if("createdate".equals(sort)){
				createdate.put("unmapped_type", "date");
			}else{
				createdate.put("unmapped_type", "text");
			}
		}
		
		if(null != highlightField && highlightField.length > 0){
			//拼接高亮属性
			addHighlightField(root, highlightField);
		}
		try{
			HttpEntity entity = new NStringEntity(mapper.writeValueAsString(root), ContentType.APPLICATION_JSON);
			Response response = ESClientFactory.getRestClient().performRequest("POST", endPoint, Collections.emptyMap(), entity);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				LoggerUtil.info(this.getClass(), "检索异常endPoint="+endPoint+";status="+response.getStatusLine().getStatusCode());
			}
			return response;
		}catch (IOException e) {
			LoggerUtil.error(this.getClass(), "进行数据查询异常\nroot={}\nerrot={}", root, e);
		}
		return null;
	}

	
	public Response getQueryResponseByMklx(Map<String, Object> root){
	
		try{
			String endPoint = "/_search";
			// size 0 returns no hits, only the aggregation; no terms size is set, so
			// Elasticsearch's default bucket count applies.
			root.put("size", 0);
			Map<String, Object> aggs = new HashMap<String,Object>();
			root.put("aggs", aggs);
			Map<String, Object> mklxs = new HashMap<String,Object>();
			aggs.put("mklxs", mklxs);
			Map<String, Object> terms = new HashMap<String,Object>();
			mklxs.put("terms", terms);
			terms.put("field", "mklx");
			
			HttpEntity entity = new NStringEntity(mapper.writeValueAsString(root), ContentType.APPLICATION_JSON);
			Response response = ESClientFactory.getRestClient().performRequest("POST", endPoint, Collections.emptyMap(), entity);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				LoggerUtil.info(this.getClass(), "检索异常endPoint="+endPoint+";status="+response.getStatusLine().getStatusCode());
			}
			return response;
		}catch (IOException e) {
			LoggerUtil.error(this.getClass(), "进行模块统计查询异常\nroot={}\nerrot={}", root, e);
		}
		return null;
	
	}

	/**
	 * Reads hits.hits from the body; a null response returns null, as does any exception during
	 * reading or casting.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> parseResponse(Response response){
	
		List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
		Map<String, Object> dataMap = new HashMap<String,Object>();
		
		if(null == response){
			return null;
		}
		try{
			InputStream input = response.getEntity().getContent();
			Reader reader = new InputStreamReader(input, "UTF-8");
			
			dataMap = new Gson().fromJson(reader, HashMap.class);
			dataMap = (Map<String, Object>) dataMap.get("hits");
			
			List<Map<String, Object>> hitsList = (List<Map<String, Object>>) dataMap.get("hits");
			if(CollectionUtils.isNotEmpty(hitsList)){
				for(Map<String, Object> map : hitsList){
					Map<String, Object> source = (Map<String, Object>) map.get("_source");
					Map<String, Object> highlight = (Map<String, Object>) map.get("highlight");
					if(null != highlight){
						for(Map.Entry<String, Object> entry : highlight.entrySet()){
							ArrayList<Object> val = (ArrayList<Object>) entry.getValue();
							// Each highlighted field replaces the source value with its first
							// fragment only.
							source.put(entry.getKey(), val.get(0));
						}
					}
					if(null != source.get("createdate")){
						// The stored createdate string is parsed with the yyyy/MM/dd HH:mm:ss
						// pattern into a Date object.
						source.put("createdate", DateUtils.parseDate(source.get("createdate").toString(), new String[]{"yyyy/MM/dd HH:mm:ss"}));
					}
					dataList.add(source);
				}
			}
			
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "封装搜索查询异常\n\nerrot={}", e);
			return null;
		}
		return dataList;
	}
	
	/**
	 * Either response being null yields an empty Page with no paging data.
	 */
	@SuppressWarnings("unchecked")
	public Page<Map<String, Object>> getPageResponse(Response response, Response responseMklx, int pageSize, int pageIndex){
	
		Page<Map<String, Object>> page = new Page<Map<String, Object>>();
		
		List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
		Map<String, Long> facetMap = new HashMap<String,Long>();
		Map<String, Object> dataMap = new HashMap<String,Object>();
		
		if(null == response || null == responseMklx){
			return page;
		}
		try{
			//第一次查询的结果
			InputStream input = response.getEntity().getContent();
			Reader reader = new InputStreamReader(input, "UTF-8");
			
			dataMap = new Gson().fromJson(reader, HashMap.class);
			dataMap = (Map<String, Object>) dataMap.get("hits");
			// Gson maps JSON numbers to Double, so total must be a plain number here; any other
			// shape fails the cast and ends in the catch.
			int totalRecord = ((Double) dataMap.get("total")).intValue();
			page.setTotalRecord(totalRecord);
			page.setPageSize(pageSize);
			page.setPageIndex(pageIndex);
			// Ceiling division, e.g. 25 records at size 10 give 3 pages and 20 records give 2.
			page.setTotalPage(page.getTotalRecord() % pageSize == 0? page.getTotalRecord() / pageSize : (page.getTotalRecord() / pageSize ) + 1);
			page.setDatas(dataList);
			
			// Hit handling matches parseResponse: first highlight fragment wins and createdate
			// becomes a Date.
			List<Map<String, Object>> hitsList = (List<Map<String, Object>>) dataMap.get("hits");
			if(CollectionUtils.isNotEmpty(hitsList)){
				for(Map<String, Object> map : hitsList){
					Map<String, Object> source = (Map<String, Object>) map.get("_source");
					Map<String, Object> highlight = (Map<String, Object>) map.get("highlight");
					if(null != highlight){
						for(Map.Entry<String, Object> entry : highlight.entrySet()){
							ArrayList<Object> val = (ArrayList<Object>) entry.getValue();
							source.put(entry.getKey(), val.get(0));
						}
					}
					if(null != source.get("createdate")){
						source.put("createdate", DateUtils.parseDate(source.get("createdate").toString(), new String[]{"yyyy/MM/dd HH:mm:ss"}));
					}
					dataList.add(source);
				}
			}
			
			//第二次查询的模块信息
			InputStream inputMklx = responseMklx.getEntity().getContent();
			Reader readerMklx = new InputStreamReader(inputMklx, "UTF-8");
			
			dataMap = new Gson().fromJson(readerMklx, HashMap.class);
			dataMap = (Map<String, Object>) dataMap.get("aggregations");
			dataMap = (Map<String, Object>) dataMap.get("mklxs");
			// Each bucket key maps to its doc_count, and ALL_CNT holds their sum, e.g. buckets of
			// 3 and 5 give ALL_CNT 8; only returned buckets are counted.
			if(CollectionUtils.isNotEmpty(dataMap)){
				List<Map<String, Object>> buckets = (List<Map<String, Object>>) dataMap.get("buckets");
				Long total = 0L;
				for(Map<String, Object> map : buckets){
					Double docCount = ((Double) map.get("doc_count"));
					total += docCount.intValue();
					facetMap.put(map.get("key").toString(), new Long(docCount.intValue()));
				}
				facetMap.put("ALL_CNT", total);
				page.setTypeCount(facetMap);
			}
			
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "封装搜索查询异常\n\nerrot={}", e);
			// A fresh empty Page is returned, dropping any totals or hits already set on the
			// partly filled one.
			return new Page<Map<String, Object>>();
		}
		return page;
	}
}
