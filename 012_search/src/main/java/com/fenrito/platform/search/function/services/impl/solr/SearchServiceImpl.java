/*
 * Runs a paged keyword search against a Solr core and returns one page of highlighted documents
 * plus per-module hit counts. query fixes the paging and an optional relative time window, then
 * builds two query strings with buildQuery: one filtered by the requested module types for the
 * result list, and one filtered by a separate module value for the counts. getQueryResponse
 * fetches the page with highlighting and a mklx facet, and getQueryResponseByMklx fetches only
 * facet counts with zero rows. getPageResponse merges both responses into a Page.
 */
package com.fenrito.platform.search.function.services.impl.solr;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.search.function.entity.Page;
import com.fenrito.platform.search.function.services.ISearchService;
import com.fenrito.platform.search.function.utils.SearchServer;
import com.fenrito.platform.search.function.utils.SearchTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

/**
 * 
 * @类功能说明 Solr查询处理类
 */
public class SearchServiceImpl extends BaseService implements ISearchService {
	/**
	 * Rows per page, used when a caller passes a page size of exactly 0.
	 */
	private static int PAGE_SIZE = 10;

	/**
	 * 查询根据时间类型转换开始时间，结束时间
	 * 
	 * @param condition
	 * @param conditionType
	 * @param dateType
	 * @param eDate
	 * @param mklx
	 * @param dataRange
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	@Override
	public Page<Map<String, Object>> query(String condition,
			String conditionType, String dateType, String sDate, String eDate,
			String mklx, String dataRange, int pageIndex, int pageSize,
			String sort, String sortWay, String coreName, String shards) {
		
		// Passes an empty mkfl, so the count query built in the other overload has no module
		// filter: the counts cover every module while the result list stays limited to mklx.
		return query(condition, conditionType, dateType, sDate, eDate, "",
				mklx, dataRange, pageIndex, pageSize, sort, sortWay, coreName, shards);
	}

	/**
	 * solr搜索查询
	 * 
	 * @param condition
	 *            查询条件
	 * @param conditionType
	 *            查询条件类型
	 * @param dateType
	 *            查询时间类型
	 * @param eDate
	 *            结束时间
	 * @param mklx
	 *            模块类型
	 * @param dataRange
	 *            数据权限
	 * @param pageIndex
	 *            第几页
	 * @param pageSize
	 *            页数据大小
	 * @param sort
	 *            排序类型
	 * @param sortWay
	 * @return
	 */
	@Override
	public Page<Map<String, Object>> query(String condition,
			String conditionType, String dateType, String sDate, String eDate,
			String mkfl, String mklx, String dataRange, int pageIndex,
			int pageSize, String sort, String sortWay, String coreName, String shards) {
		// Only zero is replaced here. A pageIndex below 1 is clamped to 1, so page 0 and page -3
		// both return the first page.
		if (pageSize == 0) {
			pageSize = PAGE_SIZE;
		}
		pageIndex = pageIndex > 0 ? pageIndex : 1;
		// 多字段高亮
		String[] highlightField = { "title", "summary" };
		// Any non-empty dateType overwrites eDate with the current time and discards the caller's
		// value. "1" goes back one day, "2" seven days, "3" one calendar month and "4" one year;
		// any other value keeps the caller's sDate but still ends the range now.
		if (StringUtils.isNotEmpty(dateType)) {
			SimpleDateFormat da = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			eDate = da.format(calendar.getTime());
			if ("1".equals(dateType)) {
				calendar.add(Calendar.DATE, -1);
				sDate = da.format(calendar.getTime());
			} else if ("2".equals(dateType)) {
				calendar.add(Calendar.DATE, -7);
				sDate = da.format(calendar.getTime());
			} else if ("3".equals(dateType)) {
				calendar.add(Calendar.MONTH, -1);
				sDate = da.format(calendar.getTime());
			} else if ("4".equals(dateType)) {
				calendar.add(Calendar.YEAR, -1);
				sDate = da.format(calendar.getTime());
			}
		}
		condition = SearchTool.transformSolrMetacharactor(condition);
		// Both query strings get the same condition and dates and differ only in the module
		// filter: mklx for the listed hits and mkfl for the counts.
		String sjCondition = buildQuery(condition, conditionType, sDate, eDate,
				mklx, dataRange, "");
		String mkCondition = buildQuery(condition, conditionType, sDate, eDate,
				mkfl, dataRange, "");
		QueryResponse response = getQueryResponse(sjCondition, highlightField,
				pageIndex, pageSize, sort, sortWay, coreName, shards);
		// A failed count query comes back as null instead of throwing, and getPageResponse then
		// leaves the type counts unset.
		QueryResponse responseMklx = getQueryResponseByMklx(mkCondition,coreName, shards);
		return getPageResponse(response, responseMklx, pageSize, pageIndex,
				highlightField);
	}

	/**
	 * 构建solr查询
	 * 
	 * @param condition
	 *            查询条件
	 * @param conditionType
	 *            查询条件类型
	 * @param sDate
	 *            开始时间
	 * @param eDate
	 *            结束时间
	 * @param mklx
	 *            模块类型
	 * @param dataRange
	 *            数据权限
	 * @param keyWord
	 *            模块关键字前缀
	 * @return
	 */
	public String buildQuery(String condition, String conditionType,
			String sDate, String eDate, String mklx, String dataRange,
			String keyWord) {
		// Each clause is appended with a leading " AND ", and the first five characters are cut
		// off at the end so the query never starts with AND. Example with permission off:
		// condition "a  b", type "title" and mklx "x,y" give "title:(a b ) AND ( mklx:x OR
		// mklx:y) ". With no clause at all, the match-all query *:* is returned.
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		String queryStr = "";// 用指定的字段查询，比如title,filecontent等
		try {
			if (StringUtils.isNotEmpty(condition)) {
				// Splitting on single spaces and dropping empty pieces collapses runs of spaces.
				// The terms are rejoined, each followed by one space.
				String[] strs = condition.split(" ");
				for (String str : strs) {
					if (StringUtils.isNotEmpty(str)) {
						queryStr = queryStr + "" + str + " ";
					}
				}
				if ("title".equals(conditionType)) {
					sb.append(" AND title:(").append(queryStr).append(")");
				} else if ("summary".equals(conditionType)) {
					sb.append(" AND summary:(").append(queryStr).append(")");
				} else {
					// Any conditionType other than title or summary, including null, searches the
					// text field.
					sb.append(" AND text:(").append(queryStr).append(")");
				}
			}
			// The range is added only when sDate is set, and eDate, when set, must then parse in
			// the same format.
			if (StringUtils.isNotEmpty(sDate)) {
				Date sdt = sdf.parse(sDate);
				Calendar rightNow = Calendar.getInstance();
				rightNow.setTime(sdt);
				// Both bounds are moved back eight hours and then reformatted with a literal Z
				// suffix, so an input of 10:00:00 appears as 02:00:00 in the range.
				rightNow.add(Calendar.HOUR, -8);
				sDate = sdf1.format(rightNow.getTime());
				if (StringUtils.isNotEmpty(eDate)) {
					Date edt = sdf.parse(eDate);
					rightNow.setTime(edt);
					rightNow.add(Calendar.HOUR, -8);
					eDate = sdf1.format(rightNow.getTime());
					sb.append(" AND createdate:[").append(sDate)
							.append(" TO ").append(eDate).append("]");
				} else {
					// With no eDate, the range is open-ended upward.
					sb.append(" AND createdate:[").append(sDate)
							.append(" TO *]");
				}
			}
			if (StringUtils.isNotEmpty(mklx)) {
				// Comma-separated types become an OR group, with each type trimmed and escaped; a
				// single value adds one mklx clause.
				if (mklx.contains(",")) {
					String[] mklxs = mklx.split(",");
					sb.append(" AND (");
					for (int index = 0; index < mklxs.length; index++) {
						String mklxStr = mklxs[index];
						if (index != 0) {
							sb.append(" OR ");
						}
						sb.append(" mklx:").append(
								ClientUtils.escapeQueryChars(mklxStr.trim()));
					}
					sb.append(") ");
				} else {
					sb.append(" AND mklx:").append(
							ClientUtils.escapeQueryChars(mklx.trim()));
				}
			}
			String permission = Toolkit.getConfigValue(
					"bd.sys.platform.config.systemConfig.search.permission",
					"false");
			String type = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.search.permissiontype");
			// Permission filtering is read from configuration on every call and is off unless the
			// value is exactly "true". User mode matches either the current user's id, wrapped in
			// single quotes and asterisks, inside viewUser_s, or the allUser marker that
			// SolrServiceImpl writes. Dept mode prefix-matches datarange against the user's
			// department value. Any other type adds nothing.
			if ("true".equals(permission)) {
				// 基于用户处理权限
				if ("user".equals(type)) {
					sb.append(" AND viewUser_s:(").append(
							"*'" + super.getCurrUser().getId() + "'* OR allUser )");
				}
				// 基于机构处理权限
				else if ("dept".equals(type)) {
					String Sjqx = UserHelper.getUserDept(
							super.getCurrUser().getYhid()).getSjqx();
					sb.append(" AND datarange:").append(Sjqx).append("*");
				}
			}
			if (!StringUtils.isEmpty(sb.toString())) {
				// Drops the " AND " that leads the first clause.
				return sb.substring(5);
			}
			sb.append("*:*");
		} catch (ParseException e) {
			// A date that is not in yyyy-MM-dd HH:mm:ss reaches the caller as an
			// IllegalArgumentException.
			throw new IllegalArgumentException("Invalid date format", e);
		}
		return sb.toString();
	}

	/**
	 * 更据搜索条件返回搜索结果
	 * 
	 * @param condition
	 *            搜索条件
	 * @param highlightField
	 *            高亮字段
	 * @param pageIndex
	 *            第几页
	 * @param pageSize
	 *            页数据大小
	 * @param sort
	 *            排序类型
	 * @param sortWay
	 * @return
	 */
	public QueryResponse getQueryResponse(String condition,
			String[] highlightField, int pageIndex, int pageSize, String sort,
			String sortWay, String coreName, String shards) {
		// The start offset is (pageIndex - 1) * pageSize, so page 3 with size 10 starts at row 20.
		SolrQuery sQuery = new SolrQuery(condition);
		HttpSolrServer solrServer = SearchServer.getServer(coreName);
		// 设置查询起始位置
		sQuery.setStart((pageIndex - 1) * pageSize);
		// 设置查询结果数
		sQuery.setRows(pageSize);
		// 设置排序条件
		if (StringUtils.isNotEmpty(sort)) {
			// Any sortWay other than DESC in any letter case, including null, sorts ascending.
			// Without a sort field, no sort is added.
			if ("DESC".equalsIgnoreCase(sortWay)) {
				sQuery.addSort(sort, SolrQuery.ORDER.desc);
			} else {
				sQuery.addSort(sort, SolrQuery.ORDER.asc);
			}
		}
		// 设置高亮
		sQuery.setHighlight(true);
		// 设置开启摘要功能
		for (String str : highlightField) {
			sQuery.addHighlightField(str);
		}
		// 高亮字体样式
		sQuery.setHighlightSimplePre("<font color='#db0000'>");
		sQuery.setHighlightSimplePost("</font>");
		// 高亮摘要文本数
		sQuery.setHighlightSnippets(2);
		// 摘要文本显示字数
		sQuery.setHighlightFragsize(200);
		// 分组查询
		sQuery.setFacet(true).setFacetMinCount(1).addFacetField(new String[] {
			"mklx" });
		// A SolrServerException from the query is rethrown as an unchecked exception.
		QueryResponse response = null;
		try {
			// The mklx facet is requested here as well, but getPageResponse reads counts only from
			// the separate count response.
			response = solrServer.query(sQuery);
		} catch (SolrServerException e) {
			throw new IllegalStateException("Solr query failed", e);
		}
		return response;
	}

	/**
	 * 更据搜索条件分组返回数据条数
	 * 
	 * @param condition
	 *            查询条件
	 * @param coreName
	 *            系统标识，用来获取当前server
	 * @return
	 */
	public QueryResponse getQueryResponseByMklx(String condition,String coreName, String shards) {
		// Rows are zero, so only numFound and the mklx facet counts come back. Facet min count 1
		// drops modules that have no hits.
		SolrQuery sQuery = new SolrQuery(condition);
		HttpSolrServer solrServer = SearchServer.getServer(coreName);
		sQuery.setStart(0);
		sQuery.setRows(0);
		sQuery.setFacet(true).setFacetMinCount(1).addFacetField(new String[] {
			"mklx" });
		QueryResponse response = null;
		try {
			response = solrServer.query(sQuery);
		} catch (SolrServerException e) {
			// The exception is printed and null is returned.
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 分页显示返回的数据
	 * 
	 * @param response
	 *            查询结果
	 * @param responseMklx
	 *            分组查询结果
	 * @param pageSize
	 *            页数据大小
	 * @param pageIndex
	 *            第几页
	 * @param highlightField
	 *            高亮字段
	 * @return
	 */
	public Page<Map<String, Object>> getPageResponse(QueryResponse response,
			QueryResponse responseMklx, int pageSize, int pageIndex,
			String[] highlightField) {
		// The result list and paging fields are set only when the page holds at least one
		// document, so an empty or out-of-range page keeps Page's defaults.
		Page<Map<String, Object>> page = new Page<Map<String, Object>>();
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		Map<String, Long> facetMap = new HashMap<String, Long>();
		Map<String, Object> dataMap = null;
		SolrDocumentList list = response.getResults();
		if (list != null && list.size() > 0) {
			// numFound is a long and is cast to int here.
			page.setTotalRecord((int) list.getNumFound());
			page.setPageSize(pageSize);
			page.setPageIndex(pageIndex);
			// Ceiling division: 23 records at size 10 give 3 pages, and 20 records give 2.
			page.setTotalPage(page.getTotalRecord() % pageSize == 0 ? page
					.getTotalRecord() / pageSize : page.getTotalRecord()
					/ pageSize + 1);
			Map<String, Map<String, List<String>>> highlightMap = response
					.getHighlighting();
			for (SolrDocument doc : list) {
				dataMap = new HashMap<String, Object>();
				Collection<String> result = doc.getFieldNames();
				// Each document becomes a map of every returned field before
				// SearchTool.highlightMap merges in the snippets for the highlight fields.
				for (String r : result) {
					dataMap.put(r, doc.getFieldValue(r));
				}
				dataMap = SearchTool.highlightMap(dataMap, doc, highlightMap,
						highlightField);
				dataList.add(dataMap);
			}
			page.setDatas(dataList);
		}
		// 分组查询结果
		if (responseMklx != null
				&& responseMklx.getFacetFields() != null
				&& responseMklx.getFacetFields().size() > 0) {
			List<FacetField> facetFields = responseMklx.getFacetFields();
			if (!facetFields.isEmpty()) {
				for (FacetField ff : facetFields) {
					if (ff.getValueCount() > 0) {
						for (FacetField.Count c : ff.getValues()) {
							String key = c.getName();
							long l = c.getCount();
							facetMap.put(key, l);
						}
					}
				}
			}
			// ALL_CNT is the total hit count of the count query, stored beside the per-module
			// counts. It is added only when the count response has facet fields.
			facetMap.put("ALL_CNT", responseMklx.getResults().getNumFound());
			page.setTypeCount(facetMap);
		}
		return page;
	}

	/**
	 * 向量查询
	 * 
	 * @param type
	 * @param root
	 * @param highlightField
	 * @param topNumber
	 * @return
	 */
	@Override
	public List<Map<String, Object>> getQuery(String type,
			Map<String, Object> root, String[] highlightField, int topNumber) {
		return null;
	}

}
