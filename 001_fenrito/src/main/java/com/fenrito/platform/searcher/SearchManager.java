/*
 * Runs Lucene searches over the index whose directory and version come from IndexManager, through
 * one lazily created instance. initIndexSerarcher reopens the searcher whenever IndexManager's
 * version differs from the static version the searcher was last opened with. The search paths
 * first overwrite that version with a random UUID, so they always reopen. A query joins a prefix
 * match on the catalog field with an optional keyword query, either parsed on one field with
 * IndexManager's analyzer or built across fields by the data type's IDataLoader. That loader's
 * fetchData and render turn the hits into DataInstance objects, either all of them or one page
 * chosen by getExtent.
 */
package com.fenrito.platform.searcher;

import com.fenrito.platform.searcher.loader.DataInstance;
import com.fenrito.platform.searcher.loader.IDataLoader;
import com.fenrito.platform.searcher.search.QueryResult;
import com.fenrito.platform.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * 索引搜索管理
 * 
 */
public class SearchManager {

	protected static final Logger log = Logger.getLogger(IndexManager.class);

	/**
	 * Index version the current searcher was opened with, shared by all callers. It is null before
	 * the first open, so the first initIndexSerarcher call always opens the index.
	 */
	private static String version = null;

	private static SearchManager searchManager = null;

	/**
	 * Replaced, with the old searcher closed, each time the version changes.
	 */
	private IndexSearcher indexSearcher = null;

	private Directory directory = null;

	/**
	 * 单例模式，得到SearchManager
	 * 
	 * @return SearchManager实例
	 */
	public static SearchManager getInstance() {
		synchronized (SearchManager.class) {
			// If the constructor throws, searchManager stays null, so the next call tries again.
			if (searchManager == null) {
				searchManager = new SearchManager();
			}
			return searchManager;
		}
	}

	/**
	 * 私有化构造函数，初始化IndexSearcher
	 */
	private SearchManager() {
		try {
			// Opening here makes a missing or unreadable index fail at getInstance, wrapped in a
			// RuntimeException.
			this.initIndexSerarcher();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException("初始化搜索引擎失败！", e);
		}
	}

	/**
	 * 切换数据源时一定要调用，不然无法加载最新索引
	 * 
	 * 初始化IndexSearcher，需在使用索引之前调用，或者在IndexManager发生了索引更新操作之后再调用方可取到索引的最新版本
	 * ，否则搜索结果将是没有更新之前的。
	 */
	public synchronized void initIndexSerarcher() {
		try {
			// The open searcher is kept while the two versions match. If IndexManager returns
			// null, the call on it throws and ends in the catch below.
			if (!IndexManager.getVersion().equals(version)) {// IndexManager.getVersion()得到最新索引版本
				if (indexSearcher != null) {
					// The previous searcher is closed before it is replaced. On the first open it
					// is null, so this step is skipped.
					indexSearcher.close();
				}

				directory = FSDirectory.getDirectory(new File(IndexManager.getIndexDirectory()));
				indexSearcher = new IndexSearcher(directory);
				directory.close();
				// The version is recorded only after the new searcher opened. A failure leaves the
				// old version, so the next call tries again.
				version = IndexManager.getVersion();
			}
		} catch (Exception e) {
			log.error("初始化搜索引擎时发生异常：" + e.getMessage(), e);
			throw new RuntimeException("初始化搜索引擎时发生异常：" + e.getMessage(), e);
		}
	}
	
	/**
	 * Both terms must match exactly, since TermQuery does no analysis. Only the first hit is
	 * returned, or null when there is none. Unlike the search methods, this reuses the current
	 * searcher unless IndexManager's version changed.
	 */
	public Document findByKey(String dataType, String key) {
		Document document = null;
		try {
			initIndexSerarcher();
			Query query = new TermQuery(new Term("dataType", dataType));
			Query query2 = new TermQuery(new Term("key", key));
			
			BooleanQuery bQuery = new BooleanQuery();
			bQuery.add(query, BooleanClause.Occur.MUST);
			bQuery.add(query2, BooleanClause.Occur.MUST);
			System.out.println("==============findByKey===========================");
			System.out.println(bQuery.toString());
			System.out.println("==============findByKey===========================");
			Hits hits = indexSearcher.search(bQuery);
			if(hits.length() > 0) {
				document = hits.doc(0);
			}
		} catch(Exception e) {
			log.error("根据数据来源和数据Key查询时发生异常："+e.getMessage(),e);
			throw new RuntimeException("根据数据来源和数据Key查询时发生异常："+e.getMessage(),e);
		}
		return document;
	}
	
	public Document findByKey(String uuid) {
		Document document = null;
		try {
			initIndexSerarcher();
			// The same single-hit lookup on the uuid field alone.
			Query query = new TermQuery(new Term("uuid", uuid));
			Hits hits = indexSearcher.search(query);
			if(hits.length() > 0) {
				document = hits.doc(0);
			}
		} catch(Exception e) {
			log.error("根据数据来源和数据Key查询时发生异常："+e.getMessage(),e);
			throw new RuntimeException("根据数据来源和数据Key查询时发生异常："+e.getMessage(),e);
		}
		return document;
	}

	/**
	 * 根据dataType获取catalog，根据catalog和字符串搜索关键字，查询该分类下的数据
	 * 
	 * @param dataType
	 * @param field
	 * @param keyword
	 * @return
	 */
	public Hits searchHits(String dataType, String field, String keyword) {
		Hits hits = null;
		// An unknown data type is logged and gives null. Otherwise the loader's catalog is passed
		// on, and the four-argument overload looks the loader up again.
		IDataLoader dataLoader = IndexManager.getDataLoader(dataType);
		if (dataLoader == null) {
			log.info(String.format("Invalid DataType: [%1$s]", dataType));
		} else {
			String catalog = dataLoader.getCatalog();
			hits = searchHits(dataType, field, keyword, catalog);
		}
		return hits;
	}

	/**
	 * 根据catalog和字符串搜索关键字，查询该分类下的数据
	 * 
	 * @param dataType
	 * @param field
	 * @param keyword
	 * @param catalog
	 * @return
	 */
	public Hits searchHits(String dataType, String field, String keyword, String catalog) {
		Hits hits = null;
		IDataLoader dataLoader = IndexManager.getDataLoader(dataType);
		if (dataLoader == null) {
			log.info(String.format("Invalid DataType: [%1$s]", dataType));
		} else {
			String _catalog = catalog;
			// A blank catalog falls back to the loader's own, so null behaves like the
			// three-argument form.
			if (StringUtils.isBlank(_catalog)) {
				_catalog = dataLoader.getCatalog();
			}

			Query query = null;
			BooleanQuery booleanQuery = null;
			// Matches every document whose catalog term begins with _catalog; catalog A also
			// selects entries filed under AB.
			PrefixQuery prefixQuery = new PrefixQuery(new Term("catalog", _catalog));
			Query keywordQuery = null;

			try {
				// With no keyword, the query is the catalog prefix alone, which returns the whole
				// catalog. Otherwise both clauses are MUST, so each hit must satisfy both.
				if (!StringUtils.isEmpty(keyword)) {
					if (StringUtils.isEmpty(field)) {
						// 未指定域时由数据加载程序生成多域查询
						keywordQuery = dataLoader.generateMultiFeildQuey(keywordQuery, keyword);
					} else {
						QueryParser queryParser = new QueryParser(field, IndexManager.getAnalyzer());
						// The keyword is parsed with query syntax and IndexManager's analyzer. A
						// syntax error raises ParseException, which is caught below and leaves
						// hits null.
						keywordQuery = queryParser.parse(keyword);
					}
					booleanQuery = new BooleanQuery();
					booleanQuery.add(prefixQuery, BooleanClause.Occur.MUST);
					booleanQuery.add(keywordQuery, BooleanClause.Occur.MUST);
					query = booleanQuery;
				} else {
					query = prefixQuery;
				}

				System.out.println("#############################QUERY############################");
				System.out.println(query.toString());
				System.out.println("#############################QUERY############################");
				// A fresh UUID forces initIndexSerarcher to reopen the index. The lock on this
				// keeps the reopen and the search together, so another synchronized caller cannot
				// swap the searcher in between.
				synchronized (this) {
					version = UUID.randomUUID().toString();
					initIndexSerarcher();
					hits = indexSearcher.search(query);
				}

			} catch (IOException e) {
				// Errors are printed, not rethrown, so the caller gets null, just as for an
				// unknown data type.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return hits;
	}

	/**
	 * 根据dataType获取catalog，根据catalog和字符串搜索关键字，查询该分类下的数据并分页展示，不需要再做分页处理
	 * 
	 * @param dataType
	 * @param field
	 * @param keyword
	 * @param begin
	 * @param size
	 * @return
	 * @throws IOException
	 * @throws CorruptIndexException
	 */
	public QueryResult search(String dataType, String field, String keyword, int begin, int size)
			throws CorruptIndexException, IOException {
		// Returns null when there are no hits. resultCount is the total hit count, while the list
		// holds only the page from getExtent. expend covers both the search and building the page.
		long time_start = System.currentTimeMillis();

		QueryResult result = null;
		Hits hits = searchHits(dataType, field, keyword);

		if (null != hits) {
			int length = hits.length();
			if (0 < length) {
				result = new QueryResult();
				List<DataInstance> list = new ArrayList<DataInstance>(0);

				IDataLoader dataLoader = IndexManager.getDataLoader(dataType);
				if (null == dataLoader) {
					log.info(String.format("Invalid DataType: [%1$s]", dataType));
				} else {
					// 分页展示
					int[] extent = getExtent(length, begin, size);
					// Documents are loaded only for the page range. With 25 hits, size 10 and
					// begin 13, hits 10 to 19 are read.
					for (int i = extent[0]; i < extent[1]; i++) {
						Document document = hits.doc(i);
						DataInstance dataInstance = dataLoader.fetchData(document);
						dataLoader.render(dataInstance, keyword, field);
						list.add(dataInstance);
					}
					result.setResultCount(length);
					result.setQueryResult(list);
					long time_stop = System.currentTimeMillis();
					result.setExpend(time_stop - time_start);
				}
			}
		}
		return result;
	}

	/**
	 * 根据catalog和字符串搜索关键字，查询该分类下的数据并分页展示，不需要再做分页处理
	 * 
	 * @param dataType
	 * @param field
	 * @param keyword
	 * @param catalog
	 * @param begin
	 * @param size
	 * @return
	 * @throws IOException
	 * @throws CorruptIndexException
	 */
	public QueryResult search(String dataType, String field, String keyword, String catalog, int begin, int size)
			throws CorruptIndexException, IOException {
		// Same flow as the overload above, but searching within the given catalog.
		long time_start = System.currentTimeMillis();

		QueryResult result = null;
		Hits hits = searchHits(dataType, field, keyword, catalog);

		if (null != hits) {
			int length = hits.length();
			if (0 < length) {
				result = new QueryResult();
				List<DataInstance> list = new ArrayList<DataInstance>(0);

				IDataLoader dataLoader = IndexManager.getDataLoader(dataType);
				if (null == dataLoader) {
					log.info(String.format("Invalid DataType: [%1$s]", dataType));
				} else {
					// 分页展示
					int[] extent = getExtent(length, begin, size);
					for (int i = extent[0]; i < extent[1]; i++) {
						Document document = hits.doc(i);
						DataInstance dataInstance = dataLoader.fetchData(document);
						dataLoader.render(dataInstance, keyword, field);
						list.add(dataInstance);
					}
					result.setResultCount(length);
					result.setQueryResult(list);
					long time_stop = System.currentTimeMillis();
					result.setExpend(time_stop - time_start);
				}
			}
		}
		return result;
	}

	/**
	 * 根据数据量和每页展示数量，定位当前需要展示第几页
	 * 
	 * @param total
	 * @param begin
	 * @param size
	 * @return
	 */
	private int[] getExtent(int total, int begin, int size) {
		// Returns {start, end, clamped begin}. start is begin rounded down to a multiple of size
		// and capped at the start of the last page; end is start + size, capped at total. For
		// total 25, size 10 and begin 13: quotient 2, remainder1 5, integer 10 and last_begin 20,
		// giving {10, 20, 13}. Begin 40 gives {20, 25, 24}.
		int[] extent = new int[3];

		// With no hits or a size of zero or less, all entries stay 0, so the caller's loop reads
		// nothing.
		if (0 < total && 0 < size) {
			int quotient = total / size;
			int remainder1 = total % size;
			int remainder2 = begin % size;

			int integer = begin - remainder2;
			// When total divides evenly, the last page starts one page earlier: total 20 and size
			// 10 give 10, not 20.
			int last_begin = 0 < remainder1 ? (size * (quotient)) : (size * (quotient - 1));
			// Java's remainder keeps the sign, so begin -13 gives remainder2 -3 and integer -10,
			// which is clamped to 0.
			int _begin = 0 > integer ? 0 : (last_begin < integer ? last_begin : integer);
			int _end = total < (_begin + size) ? total : (_begin + size);

			extent[0] = _begin;
			extent[1] = _end;
			extent[2] = 0 > begin ? 0 : (total <= begin ? total - 1 : begin);
		}

		return extent;
	}

	/**
	 * Returns every hit, without paging. A missing data type defaults to ROOT, and a type with no
	 * loader throws IllegalStateException before any search. Any failure while building or running
	 * the query is rethrown as a RuntimeException.
	 */
	public synchronized QueryResult search(String dataType, String field, String keyword) throws IOException {
		if (StringUtils.isEmpty(dataType)) {
			dataType = "ROOT";
		}
		IDataLoader dataLoader = IndexManager.getDataLoader(dataType);
		if(dataLoader == null) {
			throw new IllegalStateException("不能查找到与dataType【"+dataType+"】相关的DataLoader,无法执行搜索。。。");
		}
		String catalog = dataLoader.getCatalog();
		Query query = null;
		BooleanQuery booleanQuery = null;
		PrefixQuery prefixQuery = new PrefixQuery(new Term("catalog", catalog));
		Query keywordQuery = null;
		QueryResult queryResult = new QueryResult();
		List<DataInstance> results = new ArrayList<DataInstance>();
		try {
			if (!StringUtils.isEmpty(keyword)) {
				if (StringUtils.isEmpty(field)) {
					// 未指定域时由数据加载程序生成多域查询
					keywordQuery = dataLoader.generateMultiFeildQuey(keywordQuery, keyword);
				} else {
					QueryParser queryParser = new QueryParser(field, IndexManager.getAnalyzer());
					keywordQuery = queryParser.parse(keyword);
				}
				booleanQuery = new BooleanQuery();
				booleanQuery.add(prefixQuery, BooleanClause.Occur.MUST);
				booleanQuery.add(keywordQuery, BooleanClause.Occur.MUST);
				query = booleanQuery;
			} else {
				query = prefixQuery;
			}

			System.out.println("#############################QUERY############################");
			System.out.println(query.toString());
			System.out.println("#############################QUERY############################");
			// Timing starts before the forced reopen and stops right after the search, so expend
			// does not include converting the hits.
			long start = System.currentTimeMillis();
			version = UUID.randomUUID().toString();
			initIndexSerarcher();
			Hits hits = indexSearcher.search(query);
			long stop = System.currentTimeMillis();
			int length = hits.length();
			// Every hit is fetched and rendered, so the cost grows with the full result count.
			for (int i = 0; i < length; i++) {
				Document document = hits.doc(i);
				DataInstance dataInstance = dataLoader.fetchData(document);
				dataLoader.render(dataInstance, keyword, field);
				results.add(dataInstance);
			}
			queryResult.setResultCount(length);

			queryResult.setExpend(stop - start);
			queryResult.setQueryResult(results);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}

		// Called with the filled result only after the search succeeded. It is outside the try
		// block, so an exception from it reaches the caller unwrapped.
		dataLoader.getHistorySearch(queryResult, keyword);
		return queryResult;
	}
}
