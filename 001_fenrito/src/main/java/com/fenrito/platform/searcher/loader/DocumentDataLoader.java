/*
 * Feeds the search index from the document centre file table and records each search in the search
 * history. load(IndexWriter) reads every row of T_XTGL_WDZX_WJ, turns it into a DataInstance
 * through render, and adds one index document per row through fillDocument. render builds the file
 * entity, copies its metadata and extracts the body text with the parser registered for the file
 * suffix. Searches match the keyword against the title and content index fields. getHistorySearch
 * inserts a history row first and then reads all history of the same user, so the list it attaches
 * already contains the current search.
 */
package com.fenrito.platform.searcher.loader;

import com.fenrito.platform.document.DocumentFactory;
import com.fenrito.platform.document.FileEntity;
import com.fenrito.platform.searcher.IndexManager;
import com.fenrito.platform.searcher.parser.IFileParser;
import com.fenrito.platform.searcher.search.QueryResult;
import com.fenrito.platform.searcher.search.TSjzxSslsjl;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dyna.MetaDynadao;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.search.Query;

/**
 * 文档中心的数据加载器（配置在 platform.search.dataLoader）：文档中心的文件（T_XTGL_WDZX_WJ）连同文件解析器取出的正文进入索引，
 * 数据主键为文件序号。每次搜索记入搜索历史（T_SJZX_SSLSJL），当前用户的搜索历史放入搜索结果。
 */
public class DocumentDataLoader extends AbstractDataLoader {

	private static final Logger LOG = Logger.getLogger(DocumentDataLoader.class);

	/**
	 * Shared by both load methods; the single-file lookup appends a WHERE XH clause to it.
	 */
	private static final String SQL = "SELECT * FROM T_XTGL_WDZX_WJ";

	public DocumentDataLoader() {
		// Passes null to the base class constructor; data type and catalog come from the base
		// class getters.
		super(null);
	}

	@Override
	public int load(IndexWriter writer) {
		// Counts only documents that were actually added; on any exception the count is discarded
		// and the failure is rethrown wrapped, with the original as its cause.
		int count = 0;
		try {
			for (DynaBean bean : new JdbcDAO().getListValue(null, new QueryHelper(SQL))) {
				writer.addDocument(fillDocument(render(bean)));
				count++;
			}
		} catch (Exception e) {
			throw new RuntimeException("索引文档中心的文件时发生异常：" + e.getMessage(), e);
		}
		return count;
	}

	@Override
	public DataInstance load(String key) {
		// Looks up one file by its XH, the same value render puts into the key.
		QueryHelper query = new QueryHelper(SQL + " WHERE XH = ?");
		query.addParameter(Types.VARCHAR, key);
		return render(new JdbcDAO().getSingleRow(null, query));
	}

	/**
	 * 一个文件的检索数据，正文由该后缀的文件解析器取出（没有解析器或文件读不出时为空）
	 */
	private DataInstance render(DynaBean bean) {
		// The file entity supplies id, name, path, suffix, size and absolute path; the other
		// columns (SCR, SCSJ, BZ) are read from the row directly.
		FileEntity file = DocumentFactory.getInstance().renderFile(bean);
		String suffix = StringUtils.defaultString(file.getSuffix());
		DataInstance data = new DataInstance();
		data.setUuid(getDataType() + file.getId());
		data.setKey(file.getId());
		data.setDataType(getDataType());
		data.setCatalog(getCatalog());
		data.setTitle(StringUtils.defaultString(file.getName()));
		data.setFileName(StringUtils.defaultString(file.getName()));
		data.setPath(StringUtils.defaultString(file.getPath()));
		data.setAuthor(StringUtils.defaultString(BeanUtils.getString(bean, "SCR")));
		Date uploadDate = BeanUtils.getDateValue(bean, "SCSJ");
		// Missing upload time gives an empty string rather than null, keeping the empty-string
		// default.
		data.setXgsj(uploadDate == null ? "" : DateUtils.simpleDateFormat(uploadDate, "yyyy-MM-dd HH:mm:ss"));
		data.setDesc(StringUtils.defaultString(BeanUtils.getString(bean, "BZ")));
		// Removes every dot, so ".pdf" gives "pdf" and ".tar.gz" gives "targz".
		data.setStuffix(suffix.replace(".", ""));
		data.setTblName("T_XTGL_WDZX_WJ");
		data.setColName("XH");
		data.setWjdx(String.valueOf(file.getSize()));
		// Parsers are found by the dotless suffix; with none registered, content stays empty.
		IFileParser parser = IndexManager.getFileParser(data.getStuffix());
		if (parser != null) {
			try {
				// A parse failure is only logged as a warning, so one unreadable file does not
				// stop indexing and its content stays empty.
				data.setContent(StringUtils.defaultString(parser.parse(new File(file.getAbslotePath()))));
			} catch (Exception e) {
				LOG.warn("无法解析文件[" + file.getAbslotePath() + "]：" + e.getMessage());
			}
		}
		return data;
	}

	@Override
	public Query generateMultiFeildQuey(Query q, String keyword) {
		try {
			// Searches the keyword in the title and content fields with the index analyzer; a
			// keyword the parser rejects becomes a RuntimeException naming that keyword.
			return new MultiFieldQueryParser(new String[] { "title", "content" }, IndexManager.getAnalyzer()).parse(keyword);
		} catch (Exception e) {
			throw new RuntimeException("无法解析搜索关键字[" + keyword + "]：" + e.getMessage(), e);
		}
	}

	@Override
	public void getHistorySearch(QueryResult result, String keyword) {
		TSjzxSslsjl history = new TSjzxSslsjl();
		history.setId(UniqueIDGenerator.getInstance().generate());
		history.setGjz(keyword);
		history.setSsr(ActionHelper.getShareId());
		// With no current request the IP is left null.
		history.setSsip(ActionHelperAuditor.getInstance().getRequest() == null ? null : ActionHelperAuditor.getInstance().getRequest().getRemoteAddr());
		history.setSsfl(getDataType());
		// Stores the number of hits from the result being returned.
		history.setMzjls(result.getResultCount());
		history.setOrgid(ActionHelper.getShareOrgId());
		history.setCjr(ActionHelper.getShareName());
		history.setCjsj(new Date());
		MetaDynadao dao = new MetaDynadao();
		// Inserted before the query below, so the user's list includes this search.
		dao.insert(null, history);
		TSjzxSslsjl mine = new TSjzxSslsjl();
		mine.setSsr(history.getSsr());
		List<TSjzxSslsjl> list = new ArrayList<TSjzxSslsjl>();
		// Selects every history row whose ssr equals the current user's, with no filter on
		// category.
		for (Object o : dao.selectListByField(null, mine, "ssr")) {
			list.add((TSjzxSslsjl) o);
		}
		result.setLsjl(list);
	}
}
