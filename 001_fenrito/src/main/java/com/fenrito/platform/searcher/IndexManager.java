/*
 * Keeps a process-wide registry of file parsers and data loaders and drives a Lucene index stored
 * under a configurable directory. Full or per-source rebuilds open an IndexWriter, hand it to the
 * registered IDataLoader objects to fill, then optimize. Single-record updates load one record,
 * delete the stored copy by its uuid term and append the rebuilt Document. Every write path here
 * locks IndexManager.class, so index runs, deletions and additions in this class never hold
 * writers or readers on the directory at the same time. setIndexDirectory must run before any
 * indexing, and setApplication before getAbsolutePath.
 */
package com.fenrito.platform.searcher;

import com.fenrito.platform.searcher.loader.DataInstance;
import com.fenrito.platform.searcher.loader.IDataLoader;
import com.fenrito.platform.searcher.parser.EXCELFileParser;
import com.fenrito.platform.searcher.parser.HTMLFileAllParser;
import com.fenrito.platform.searcher.parser.IFileParser;
import com.fenrito.platform.searcher.parser.PDFFileParser;
import com.fenrito.platform.searcher.parser.TXTFileParser;
import com.fenrito.platform.searcher.parser.WORDFileParser;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * 系统关于索引方面的操作类。主要用来创建索引、更新索引、添加索引对象、删除索引对象等。
 */
public class IndexManager {
	/**
	 * Servlet context read by getAbsolutePath to map web paths such as VISUAL_INDEX_DIR to disk
	 * paths; it stays null until setApplication is called.
	 */
	public static ServletContext application = null;

	/**
	 * 文件解析器
	 */
	private static final Map<String, IFileParser> FILE_PARSERS = new HashMap<String, IFileParser>();

	/**
	 * 数据加载器
	 */
	private static final Map<String, IDataLoader> DATA_LOADERS = new HashMap<String, IDataLoader>();

	public static final Set<String> fileTypeSet = new HashSet<String>();
	public static final Set<String> noFileDirSet = new HashSet<String>();

	/**
	 * 索引文件目录的虚拟路径
	 */
	public static final String VISUAL_INDEX_DIR = "/WEB-INF/config/index-dir";

	/**
	 * 索引文件存放的目录
	 */
	private static String INDEX_DIRECTORY = null;

	/**
	 * 分词器
	 */
	private static Analyzer ANALYZER = null;

	/**
	 * 默认的分词器
	 */
	private static final String DEFAULT_ANALYZER = "net.paoding.analysis.analyzer.PaodingAnalyzer";

	/**
	 * 分词器参数名
	 */
	private static final String ANALYZER_PARAM = "platform.search.analyzer";

	/**
	 * 日志记录对象
	 */
	protected static final Logger log = Logger.getLogger(IndexManager.class);

	/**
	 * merge因子，控制索引文件merge的频率
	 */
	public static final int MERGE_FACTOR = 100;

	/**
	 * Random token replaced by changeVersion after index, add and delete passes; if two getVersion
	 * calls return the same value, no pass reached its changeVersion call in between.
	 */
	private static String VERSION = UUID.randomUUID().toString();

	public static void changeVersion() {
		VERSION = UUID.randomUUID().toString();
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * 判断：系统是否已经存在索引文件
	 * 
	 * @return 是否已经生成索引文件
	 */
	public static boolean isIndexed() {
		// An index counts as present when the directory lists at least one entry; a missing
		// directory or a non-directory path makes listFiles return null and the result false. If
		// the directory was never set, new File(null) throws NullPointerException, which is
		// rethrown wrapped in a RuntimeException.
		try {
			File f = new File(getIndexDirectory());
			File[] files = f.listFiles();
			return !(files == null || files.length < 1);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("无法判断系统中是否已经生成索引文件：" + e.getMessage(), e);
		}
	}

	/**
	 * 向系统中注册新的文件解析器
	 * @param fileType 文件类型
	 * @param parser 文件解析器
	 */
	public final static void registerFileParser(String fileType,
			IFileParser parser) {
		if (fileType == null || parser == null) {
			throw new NullPointerException("不能注册空的文件解析器!");
		} else {
			// Keys are trimmed and upper-cased, so " doc " and "DOC" share one slot, and a later
			// registration replaces the earlier parser.
			fileType = StringUtils.trim(fileType).toUpperCase();
			log.debug("注册文件解析器【" + fileType + "】【" + parser.getClass().getName()
					+ "】");
			FILE_PARSERS.put(fileType, parser);
		}
	}

	/**
	 * 根据文件类型取得文件解析器。会将文件类型统一转换为大写字母
	 * @param fileType 文件类型，例如：txt、doc、htm等等
	 * @return 文件解析器
	 */
	public final static IFileParser getFileParser(String fileType) {
		// Lookup applies the same normalization as registration, so "pdf" finds the parser
		// registered as "PDF"; an unknown type yields null.
		fileType = StringUtils.trim(fileType).toUpperCase();
		return FILE_PARSERS.get(fileType);
	}

	/**
	 * 注册数据加载器
	 * 
	 * @param dataType 数据来源类型
	 * @param loader 数据加载器
	 */
	public final static void registerDataLoader(String dataType,
			IDataLoader loader) {
		if (dataType == null || loader == null) {
			throw new NullPointerException("不能注册空的数据加载器!");
		} else {
			log.debug("注册数据来源和数据加载器【" + dataType + "】【"
					+ loader.getClass().getName() + "】");
			// Data types are stored exactly as given, without trimming or case folding, so "news"
			// and "NEWS" are two different loaders; registering an existing type replaces its
			// loader.
			DATA_LOADERS.put(dataType, loader);
		}
	}

	/**
	 * 根据数据来源类型取得数据加载器
	 * 
	 * @param dataType 数据类型
	 * @return 对应数据类型的数据加载器
	 */
	public final static IDataLoader getDataLoader(String dataType) {
		return DATA_LOADERS.get(dataType);
	}

	/**
	 * 设置索引文件存放的目录
	 * 
	 * @param indexDirectory
	 *            文件路径
	 */
	public static void setIndexDirectory(String indexDirectory) {
		// Only the blank check is done here; whether the path exists or is a directory is checked
		// later, when indexing creates or validates it.
		if (indexDirectory == null || "".equals(indexDirectory.trim())) {
			throw new IllegalArgumentException("请设置正确的索引文件路径。");
		} else {
			log.debug("设置索引文件目录为【" + indexDirectory + "】");
			INDEX_DIRECTORY = indexDirectory;
		}
	}

	/**
	 * 取得索引文件存放的目录
	 * 
	 * @return 索引文件路径
	 */
	public static String getIndexDirectory() {
		return INDEX_DIRECTORY;
	}

	/**
	 * 设置使用的分词器。
	 * 
	 * @param analyzer
	 *            分词器
	 */
	public final static void setAnalyzer(Analyzer analyzer) {
		if (analyzer == null) {
			throw new IllegalArgumentException("无效的文本分析器");
		} else {
			log.debug("设置文本解析器为【" + analyzer.getClass().getName() + "】");
			ANALYZER = analyzer;
		}
	}

	/**
	 * 取得分词器。如果还没有分词器，则根据配置参数创建分词器，未配置时使用默认的
	 * net.paoding.analysis.analyzer.PaodingAnalyzer；创建不成功时抛出异常。
	 * @return 分析器
	 */
	public final static Analyzer getAnalyzer() {
		// Lazy creation runs under the class lock so concurrent first calls build one analyzer;
		// the index methods call this while already holding that lock, which works because Java
		// monitors are re-entrant.
		synchronized (IndexManager.class) {
			if (ANALYZER == null) {
				String strClass = Configuration.getProperty(ANALYZER_PARAM,
						DEFAULT_ANALYZER);
				// Three separate failures are reported: the class cannot be loaded, cannot be
				// instantiated, or is not an Analyzer; in each case ANALYZER stays null, so the
				// next call tries again.
				Class cls = BeanUtils.loadClass(strClass);
				if (cls == null) {
					throw new IllegalArgumentException("无法加载分词器["
							+ strClass + "],请指定正确的分词器！");
				}
				Object obj = BeanUtils.loadInstance(cls);
				if (obj == null) {
					throw new IllegalArgumentException("指定的分词器[" + strClass
							+ "]无法实例化,请指定正确的分词器！");
				}
				if (!(obj instanceof Analyzer)) {
					throw new IllegalArgumentException("指定的分词器[" + strClass
							+ "]没有实现接口Analyzer,请指定正确的分词器！");
				}
				ANALYZER = (Analyzer) obj;
			}
		}

		return ANALYZER;
	}

	/**
	 * 生成索引文件。
	 * 
	 * @param isCreate
	 *            是否创建索引文件。如果为true，则在建立索引时删除原有索引文件;否则在索引文件后添加新的索引
	 * @return 确定被索引Document的总条数
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static int index(boolean isCreate) throws IllegalStateException,
			IOException {
		int cnt = 0;
		// Precondition: setIndexDirectory must have run, otherwise nothing is opened and
		// IllegalStateException is thrown.
		if (INDEX_DIRECTORY == null || "".equals(INDEX_DIRECTORY.trim())) {
			throw new IllegalStateException("没有设置索引管理器的参数【索引文件目录】,请根据虚拟路径(IndexManager.VISUAL_INDEX_DIR)设置实际文件路径。");
		}

		File fIndexDir = new File(INDEX_DIRECTORY);
		if (!fIndexDir.exists()) {
			log.info("创建索引文件目录【" + INDEX_DIRECTORY + "】");
			fIndexDir.mkdirs();
		} else if (!fIndexDir.isDirectory()) {
			throw new IllegalStateException("指定的索引文件目录【" + INDEX_DIRECTORY
					+ "】不是一个目录");
		}
		// With no registered loaders the method returns 0 before opening a writer, and the version
		// is left unchanged.
		if (DATA_LOADERS.size() < 1) {
			log.warn("没有注册数据源和数据加载器类型");
			return cnt;
		}

		synchronized (IndexManager.class) {
			IndexWriter indexWriter = null;
			try {
				log.info("====开始索引文件，索引文件目录为【" + INDEX_DIRECTORY
						+ "】,是否重新创建索引【" + isCreate + "】,MERGE_FACOR【"
						+ MERGE_FACTOR + "】====");
				// When isCreate is true the writer starts an empty index, discarding the existing
				// one; when false it appends to what is already there.
				indexWriter = new IndexWriter(fIndexDir, getAnalyzer(),
						isCreate);
				// Segments are kept as separate files instead of compound files, and up to
				// MERGE_FACTOR segments of similar size accumulate before merging, trading open
				// files for fewer merges during bulk loading.
				indexWriter.setUseCompoundFile(false);
				indexWriter.setMergeFactor(MERGE_FACTOR);

				long start = System.currentTimeMillis();

				// Loaders run in HashMap iteration order, which is unspecified; a failure in one
				// loader is printed and the loop moves on, so the result may cover only some
				// sources.
				for (String dataType : DATA_LOADERS.keySet()) {
					// 单个数据来源类型失败时，继续索引其他类型
					try {
						log.info("×开始索引来源类型为【" + dataType + "】的数据");

						IDataLoader loader = DATA_LOADERS.get(dataType);
						long start1 = System.currentTimeMillis();
						// Each loader adds its own Documents through the shared writer and reports
						// how many it added; that figure is only logged.
						long docCount = loader.load(indexWriter);
						long stop1 = System.currentTimeMillis();

						log.info("共索引Document【" + docCount + "】条，耗时【"
								+ (stop1 - start1) + "】");
					} catch (Exception ffff) {
						ffff.printStackTrace();
					}
				}

				// The returned count is the writer's total, not the sum of loader counts:
				// appending 15 documents to an index of 40 gives 55.
				cnt = indexWriter.docCount();
				// Optimizing merges all segments into one before the writer is closed in the
				// finally block.
				indexWriter.optimize();

				long stop = System.currentTimeMillis();

				log.info("====索引结束，共索引Document【" + cnt + "】条，耗时【" + (stop - start)
						+ "】====");
			} catch (Exception fff) {
				fff.printStackTrace();
				// IOException is passed through unchanged; any other exception is wrapped in
				// IllegalStateException, and in both cases changeVersion is skipped.
				if (fff instanceof IOException) {
					throw (IOException) fff;
				}
				throw new IllegalStateException("索引文件时发生异常：" + fff.getMessage(), fff);
			} finally {
				if (indexWriter != null) {
					indexWriter.close();
				}
			}
		}

		changeVersion();
		return cnt;
	}

	/**
	 * 生成索引文件。
	 * 
	 * @param isCreate
	 *            是否创建索引文件。如果为true，则在建立索引时删除原有索引文件;否则在索引文件后添加新的索引
	 * @param loader
	 *            数据加载器
	 * @return 确定被索引Document的总条数
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static int index(boolean isCreate, IDataLoader loader)
			throws IllegalStateException, IOException {
		int cnt = 0;
		if (INDEX_DIRECTORY == null || "".equals(INDEX_DIRECTORY.trim())) {
			throw new IllegalStateException("没有设置索引管理器的参数【索引文件目录】,请根据虚拟路径(IndexManager.VISUAL_INDEX_DIR)设置实际文件路径。");
		}

		File fIndexDir = new File(INDEX_DIRECTORY);
		if (!fIndexDir.exists()) {
			log.info("创建索引文件目录【" + INDEX_DIRECTORY + "】");
			fIndexDir.mkdirs();
		} else if (!fIndexDir.isDirectory()) {
			throw new IllegalStateException("指定的索引文件目录【" + INDEX_DIRECTORY
					+ "】不是一个目录");
		}
		// The supplied loader need not be registered, yet an empty registry still makes this
		// return 0 without indexing.
		if (DATA_LOADERS.size() < 1) {
			log.warn("没有注册数据源和数据加载器类型");
			return cnt;
		}

		synchronized (IndexManager.class) {

			log.info("====开始索引文件，索引文件目录为【" + INDEX_DIRECTORY
					+ "】,是否重新创建索引【" + isCreate + "】,MERGE_FACOR【"
					+ MERGE_FACTOR + "】====");
			// The writer is opened outside the try, so a constructor failure propagates directly;
			// once it is open, any exception from load or optimize propagates after the finally
			// closes the writer, unwrapped and without a version change.
			IndexWriter indexWriter = new IndexWriter(fIndexDir, getAnalyzer(),
					isCreate);
			try {
				indexWriter.setUseCompoundFile(false);
				indexWriter.setMergeFactor(MERGE_FACTOR);

				long start = System.currentTimeMillis();
				// getDataType is used only for logging; the loader is not added to the registry.
				String dateType = loader.getDataType();
				log.info("×开始索引来源类型为【" + dateType + "】的数据");

				long start1 = System.currentTimeMillis();
				long docCount = loader.load(indexWriter);
				long stop1 = System.currentTimeMillis();

				log.info("共索引Document【" + docCount + "】条，耗时【" + (stop1 - start1) + "】");

				// As in index(boolean), this is the writer's total; in append mode it includes
				// documents from other sources.
				cnt = indexWriter.docCount();
				indexWriter.optimize();
				long stop = System.currentTimeMillis();
				log.info("====索引结束，共索引Document【" + cnt + "】条，耗时【" + (stop - start)
						+ "】====");
			} finally {
				indexWriter.close();
			}
		}

		changeVersion();
		return cnt;
	}

	/**
	 * 载入指定来源类型的数据,并进行索引。
	 * 
	 * @param dataType
	 *            需要进行索引的数据来源类型
	 * @return 确定被索引Document的总条数
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	public static int index(String dataType) throws IllegalStateException,
			IOException {
		int cnt = 0;
		if (INDEX_DIRECTORY == null || "".equals(INDEX_DIRECTORY.trim())) {
			throw new IllegalStateException("没有设置索引管理器的参数【索引文件目录】,请根据虚拟路径(IndexManager.VISUAL_INDEX_DIR)设置实际文件路径。");
		}

		File fIndexDir = new File(INDEX_DIRECTORY);
		if (!fIndexDir.exists()) {
			log.info("创建索引文件目录【" + INDEX_DIRECTORY + "】");
			fIndexDir.mkdirs();
		} else if (!fIndexDir.isDirectory()) {
			throw new IllegalStateException("指定的索引文件目录【" + INDEX_DIRECTORY
					+ "】不是一个目录");
		}
		if (DATA_LOADERS.size() < 1) {
			log.warn("没有注册数据源和数据加载器类型");
			return cnt;
		}

		synchronized (IndexManager.class) {
			IndexWriter indexWriter = null;
			try {
				log.info("====开始索引文件，索引文件目录为【" + INDEX_DIRECTORY
						+ "】,重新对数据来源【" + dataType + "】进行索引,MERGE_FACOR【"
						+ MERGE_FACTOR + "】====");
				// Always appends, so documents of other sources remain; update(String) deletes
				// this source's documents first so they are not indexed twice.
				indexWriter = new IndexWriter(fIndexDir, getAnalyzer(), false);
				indexWriter.setUseCompoundFile(false);
				indexWriter.setMergeFactor(MERGE_FACTOR);

				long start = System.currentTimeMillis();
				log.info("×开始索引来源类型为【" + dataType + "】的数据");

				// The loader comes from the registry by exact key; an unregistered type gives
				// null, the load call then fails inside the try, and the method returns 0.
				IDataLoader loader = DATA_LOADERS.get(dataType);

				long start1 = System.currentTimeMillis();
				long docCount = loader.load(indexWriter);
				long stop1 = System.currentTimeMillis();

				log.info("共索引Document【" + docCount + "】条，耗时【" + (stop1 - start1)
						+ "】");

				cnt = indexWriter.docCount();
				indexWriter.optimize();
				long stop = System.currentTimeMillis();
				log.info("====索引结束，共索引Document【" + cnt + "】条，耗时【" + (stop - start)
						+ "】====");
			} catch (Exception fff) {
				// Exceptions here are printed, not thrown, so callers see either 0 or the count
				// reached before the failure.
				fff.printStackTrace();
			} finally {
				try {
					indexWriter.close();
				} catch (Exception ff) {
					ff.printStackTrace();
				}
			}
		}

		// Unlike the other index methods, this one changes the version even when indexing failed.
		changeVersion();
		return cnt;
	}

	/**
	 * 根据dataType和key来更新索引,而更新也就是先删除再添加
	 * 
	 * @param dataType 数据来源类型
	 * @param key 数据标识符
	 * @return 更新的条目数
	 */
	public static int update(String dataType, String key) {
		if (dataType == null || key == null) {
			throw new IllegalArgumentException("无效的参数数据来源【" + dataType
					+ "】标识符【" + key + "】");
		} else if (!DATA_LOADERS.containsKey(dataType)) {
			log.warn("在已经注册的数据来源类型中不存在【" + dataType + "】");
			return 0;
		} else {
			// 先删除再添加
			log.info("==更新Document条目,数据来源【" + dataType + "】标识符【" + key + "】==");
			IDataLoader loader = DATA_LOADERS.get(dataType);
			// The replacement Document is built before anything is deleted, so a failing load or
			// fill leaves the stored entry in place.
			DataInstance dataInstance = loader.load(key);
			Document document = loader.fillDocument(dataInstance);

			// The old entry is found by source type and key and removed by its uuid field; if none
			// is stored, nothing is deleted and the new Document is simply added.
			deleteDocument(dataType, key);
			addDocument(document);

			// 1 is returned whenever the steps above finish without exception, whether or not an
			// old entry existed.
			return 1;
		}
	}

	/**
	 * 根据dataType更新索引,而更新也就是先删除再添加
	 * 
	 * @param dataType 数据来源类型
	 * @return 重新索引后的Document总条数
	 */
	public static int update(String dataType) {
		int cnt = 0;
		if (dataType == null) {
			throw new IllegalArgumentException("无效的参数数据来源【" + dataType + "】");
		} else if (!DATA_LOADERS.containsKey(dataType)) {
			log.warn("在已经注册的数据来源类型中不存在【" + dataType + "】");
			return cnt;
		} else {
			// 先删除再添加
			log.info("==更新Document条目,数据来源【" + dataType + "】==");

			// All documents of this source are removed first because index(String) only appends;
			// the deletion count is not used.
			int deleteCnt = deleteByDataType(dataType);
			log.info("==更新Document条目,数据来源【" + dataType + "】==");

			try {
				// The result is the writer's total document count after reindexing, which includes
				// documents of every other source.
				cnt = IndexManager.index(dataType);
			} catch (Exception e) {
				log.error("索引dataType【" + dataType + "】数据时发生异常："
						+ e.getMessage(), e);
				throw new RuntimeException("索引dataType【" + dataType
						+ "】数据时发生异常：" + e.getMessage(), e);
			}
		}

		return cnt;
	}

	/**
	 * 删除document对象
	 * 
	 * @param dataType
	 *            数据来源
	 * @param key
	 *            数据ID
	 * @return 删除的document条目数
	 */
	public static int deleteDocument(String dataType, String key) {
		if (!DATA_LOADERS.containsKey(dataType)) {
			log.warn("在已经注册的数据来源类型中不存在【" + dataType + "】");
			return 0;
		}

		// The stored Document is located through SearchManager outside the class lock, and only
		// its uuid field is used for the deletion.
		Document document = SearchManager.getInstance().findByKey(dataType,
				key);
		if (document != null) {
			return deleteDocument(document.get("uuid"));
		} else {
			return 0;
		}
	}

	/**
	 * 根据datatType，删除索引中的数据
	 * 
	 * @param dataType
	 *            数据来源的标识
	 * @return 删除的Document数量
	 */
	public static int deleteByDataType(String dataType) {
		if (!DATA_LOADERS.containsKey(dataType)) {
			log.warn("在已经注册的数据来源类型中不存在【" + dataType + "】");
			return 0;
		}

		Directory directory = null;
		IndexReader reader = null;
		int cnt = 0;
		try {
			synchronized (IndexManager.class) {
				log.debug("*根据dataType【" + dataType + "】删除document对象");

				long start = System.currentTimeMillis();
				directory = FSDirectory.getDirectory(getIndexDirectory());
				reader = IndexReader.open(directory);
				// Marks every document whose dataType field holds this exact term as deleted and
				// returns how many matched; deletions made through an IndexReader are written when
				// it closes.
				cnt = reader.deleteDocuments(new Term("dataType", dataType));

				long stop = System.currentTimeMillis();
				log.info("*根据dataType【" + dataType + "】删除document条目成功，共删除document对象【"
						+ cnt + "】个，耗时：" + (stop - start));

				// Closing inside the lock writes the deletions before another writer can open the
				// directory; the finally block repeats the closes and ignores any error they
				// raise.
				reader.close();
				directory.close();
				directory = null;

				changeVersion();
			}
		} catch (Exception e) {
			log.error("根据dataType【" + dataType + "】删除document条目时发生异常："
					+ e.getMessage(), e);
			throw new RuntimeException("根据dataType【" + dataType
					+ "】删除document条目时发生异常：" + e.getMessage(), e);
		} finally {
			try {
				reader.close();
			} catch (Exception f) {
			}
			try {
				directory.close();
			} catch (Exception f) {
			}
		}
		return cnt;
	}

	/**
	 * 增加document条目到索引库
	 * 
	 * @param document
	 *            需要增加的document对象
	 */
	public static void addDocument(Document document) {
		if (document == null) {
			log.warn("不能将空的document对象加入索引库!");
			return;
		}

		Directory directory = null;
		IndexWriter reader = null;
		try {
			// The directory is created if missing; an existing non-directory path is rejected and
			// surfaces from the outer catch as RuntimeException.
			File fIndexDir = new File(INDEX_DIRECTORY);
			if (!fIndexDir.exists()) {
				log.info("创建索引文件目录【" + INDEX_DIRECTORY + "】");
				fIndexDir.mkdirs();
			} else if (!fIndexDir.isDirectory()) {
				throw new IllegalStateException("指定的索引文件目录【" + INDEX_DIRECTORY
						+ "】不是一个目录");
			}
			synchronized (IndexManager.class) {
				IndexWriter indexWriter = null;
				try {
					log.debug("*添加document条目到索引库！");

					long start = System.currentTimeMillis();
					// Opens in append mode, so existing documents are kept; a writer is opened and
					// closed for every single addition.
					indexWriter = new IndexWriter(fIndexDir, getAnalyzer(),
							false);
					indexWriter.addDocument(document);
					// Optimizing after each addition merges the whole index into one segment, so
					// adding many documents one by one costs far more than one bulk index pass.
					indexWriter.optimize();

					long stop = System.currentTimeMillis();
					log.info("*根据document条目成功，耗时：" + (stop - start));

					changeVersion();
				} catch (Exception ff) {
					throw ff;
				} finally {
					try {
						indexWriter.close();
					} catch (Exception ffff) {
					}
				}
			}
		} catch (Exception e) {
			// Every failure, including one rethrown from the inner block, is logged and rethrown
			// as RuntimeException, and the version is not changed.
			log.error("添加document条目时发生异常：" + e.getMessage(), e);
			throw new RuntimeException("添加document条目时发生异常：" + e.getMessage(),
					e);
		} finally {
			try {
				reader.close();
			} catch (Exception f) {
			}
			try {
				directory.close();
			} catch (Exception f) {
			}
		}
	}

	/**
	 * 删除document对象
	 * 
	 * @param uuid
	 *            uuid
	 * @return 删除的document条目数
	 */
	public static int deleteDocument(String uuid) {
		// A null, empty or whitespace-only uuid returns 0 without opening the index.
		if (uuid == null || "".equals(uuid.trim())) {
			log.warn("无法根据空的UUID进行删除，请设置正确的UUID");
			return 0;
		}

		Directory directory = null;
		IndexReader reader = null;
		int cnt = 0;
		try {
			synchronized (IndexManager.class) {
				log.debug("*根据UUID【" + uuid + "】删除document对象");

				long start = System.currentTimeMillis();
				directory = FSDirectory.getDirectory(getIndexDirectory());
				reader = IndexReader.open(directory);
				// Deletes every document whose uuid term equals this value and returns how many
				// matched, 0 when none do.
				cnt = reader.deleteDocuments(new Term("uuid", uuid));

				long stop = System.currentTimeMillis();
				log.info("*根据UUID【" + uuid + "】成功，共删除document对象【" + cnt
						+ "】个，耗时：" + (stop - start));

				reader.close();
				directory.close();
				directory = null;

				changeVersion();
			}
		} catch (Exception e) {
			log.error("根据UUID【" + uuid + "】删除document时发生异常：" + e.getMessage(), e);
			throw new RuntimeException("根据UUID【" + uuid + "】删除document时发生异常："
					+ e.getMessage(), e);
		} finally {
			try {
				reader.close();
			} catch (Exception f) {
			}
			try {
				directory.close();
			} catch (Exception f) {
			}
		}
		return cnt;
	}

	/**
	 * 根据相对路径的文件路径取得绝对地址
	 * 
	 * @param wjlj
	 *            相对路径地址
	 * @return 绝对路径地址
	 */
	public static String getAbsolutePath(String wjlj) {
		// setApplication must run first; getRealPath then maps a web path such as VISUAL_INDEX_DIR
		// to a file system path, or returns null when the container cannot translate it.
		if (application == null) {
			throw new IllegalStateException("请先设置ServletContext对象");
		}
		return application.getRealPath(wjlj);
	}

	public static ServletContext getApplication() {
		return application;
	}

	public static void setApplication(ServletContext application) {
		IndexManager.application = application;
	}

	/**
	 * Registers TXTFileParser for TXT, JAVA, JS, JSP and RTF, the Word, Excel and PDF parsers for
	 * DOC, XLS and PDF, and HTMLFileAllParser for four HTML extensions. Each call creates new
	 * parser instances and replaces any parser already registered for these types.
	 */
	public static void loadDefaultInformation() {
		// 注册默认的文件解析器
		registerFileParser("TXT", new TXTFileParser());
		registerFileParser("JAVA", new TXTFileParser());
		registerFileParser("JS", new TXTFileParser());
		registerFileParser("JSP", new TXTFileParser());
		registerFileParser("RTF", new TXTFileParser());

		registerFileParser("DOC", new WORDFileParser());
		registerFileParser("XLS", new EXCELFileParser());

		registerFileParser("PDF", new PDFFileParser());

		registerFileParser("HTML", new HTMLFileAllParser());
		registerFileParser("HTM", new HTMLFileAllParser());
		registerFileParser("SHTM", new HTMLFileAllParser());
		registerFileParser("SHTML", new HTMLFileAllParser());
	}

}
