/*
 * Builds and maintains Solr indexes from configured data sources. reBuildIndex loads the
 * configurations for an index type and calls createDocuments for each one. That method reads rows
 * through either a configured SQL statement or a Spring service named by class, and turns each row
 * into a field map with lower-case keys, optional attachment text and user permissions. It sends
 * the maps to addDocumentList in batches of 500. modifyDocument routes single-record changes:
 * deletes go to deleteById with the same index id that createDocuments builds, while adds and
 * updates rerun reBuildIndex. Add failures are rethrown as RuntimeException, but delete failures
 * are only printed.
 */
package com.fenrito.platform.search.function.services.impl.solr;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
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
import com.fenrito.platform.search.function.utils.SearchServer;
import com.fenrito.platform.search.function.utils.SearchTool;
import com.fenrito.platform.search.tpowersearcherconfig.service.ITPowerSearcherConfigService;
import com.fenrito.platform.search.utils.CommonSearchTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 
 * @类功能说明 Solr服务处理类
 */
public class SolrServiceImpl implements ISearchEngineService {
    // 要建索引的文件类型
    private static final String INDEX_FILETYPE = Toolkit
        .getConfigValue(
            "bd.sys.platform.config.systemConfig.search.index_filetype", "");

    /**
     * Runs the configured index SQL and returns its rows as maps.
     */
    @Autowired
    private SearchDAO tpowersolrDAO;

    /**
     * Supplies index configuration rows looked up by SYLX, with the core name in SYHM.
     */
    @Autowired
    private ITPowerSearcherConfigService tpowersearcherconfigService;

    @Autowired
    private IFileInfoService fileInfoService;

    private static Logger log = Logger.getLogger(SolrServiceImpl.class);

    /**
     * 为某一系统激活创建索引
     * 
     * @param filed
     *            索引实体
     * @param coreName
     *            系统标识，用来获取当前server
     */
    @Override
    public void addIndexFiled(IndexFiled filed, String coreName) {
        try {
            // The bean is added and then committed with waitFlush and waitSearcher both false, so
            // the call does not wait for a new searcher to open.
            SearchServer.getServer(coreName).addBean(filed);
            UpdateResponse updateResponse = SearchServer
                .getServer(coreName).commit(false, false);
            // A non-zero status is only logged. Exceptions are printed and rethrown, as in
            // addDocumentList, so callers see a failed write.
            int status = updateResponse.getStatus();
            if (status != 0) {
                log.info("创建索引失败，状态为：" + status);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (SolrServerException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 为某一系统创建索引
     * 
     * @param docs
     *            索引集合
     * @param coreName
     *            系统标识，用来获取当前server
     */
    @Override
    public void addDocumentList(List<Map<String, Object>> docs,
            String coreName) {
        try {
            List<SolrInputDocument> fileds = new ArrayList<SolrInputDocument>();
            // Each map becomes one SolrInputDocument, with every entry added as a field under its
            // key.
            for (Map<String, Object> map : docs) {
                SolrInputDocument document = new SolrInputDocument();
                for (Map.Entry<String, Object> item : map.entrySet()) {
                    document.addField(item.getKey(), item.getValue());
                }
                fileds.add(document);
            }
            // All documents go in one add request followed by a single commit. A non-zero status
            // is logged, not thrown.
            SearchServer.getServer(coreName).add(fileds);
            UpdateResponse updateResponse = SearchServer
                .getServer(coreName).commit(false, false);
            int status = updateResponse.getStatus();
            if (status != 0) {
                log.info("创建索引失败，状态为：" + status);
            }
        } catch (SolrServerException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 为某一系统重建索引或增量更新
     */
    @Override
    public void reBuildIndex(String indexType, String id) {
        // Uses every configuration row for the index type. A null page or an empty list means
        // nothing is indexed.
        Map<String, Object> map = new HashMap<String, Object>();
        List<Map<String, Object>> bList = new ArrayList<Map<String, Object>>();
        map.put("SYLX", indexType);
        PageInfo<Map<String, Object>> pageInfo = tpowersearcherconfigService
            .queryTPowerSearcherConfigs(1, 0, map);
        if (pageInfo != null) {
            bList = pageInfo.getList();
        }
        long before = System.currentTimeMillis();
        if (bList != null && bList.size() > 0) {
            for (Map<String, Object> mapInfo : bList) {
                createDocuments(mapInfo, id);
            }
        }
        long after = System.currentTimeMillis();
        // Elapsed time is logged in whole seconds through integer division, so 2500 ms logs 2.
        log.info("创建索引所用时间：" + (after - before) / 1000);
    }

    /**
     * 根据索引配置信息生成索引数据
     * 
     * @param bean
     *            索引实体
     */
    private void createDocuments(Map<String, Object> bean, String id) {
        Map<String, Object> map = null;
        List<Map<String, Object>> iList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // SYHM names the target core, SJLY picks the row source, and SFFJ equal to "1" turns on
        // attachment text for the summary.
        String sylx = MapUtils.getString(bean, "SYLX");
        String mklx = MapUtils.getString(bean, "MKLX");
        String sffj = MapUtils.getString(bean, "SFFJ");
        String coreName = MapUtils.getString(bean, "SYHM");
        String SJLY = MapUtils.getString(bean, "SJLY");
        // Only the SYSQL and SERVICE sources produce rows. Any other SJLY leaves the list empty
        // and the method indexes nothing.
        if ("SYSQL".equals(SJLY)) {// 索引配置数据来自sql模式取值
            String sysql = MapUtils.getString(bean, "SYSQL");
            if (!StringUtils.isNotEmpty(sysql)) {
                log.warn("索引sql为空!");
                return;
            }
            // HTML entities for the apostrophe and the angle brackets are turned back into
            // characters before the SQL runs.
            sysql = sysql.replaceAll("&#39;", "'").replaceAll("&gt;", ">")
                .replaceAll("&lt;", "<");
            // 判断SQL语句中是否含有系统变量
            sysql = SearchTool.replaceSysqlVariable(sysql);
            Map<String, Object> searchInfo = new HashMap<String, Object>();
            searchInfo.put("SYSQL", sysql);
            list = tpowersolrDAO.queryTPowerSolrInfos(searchInfo);
        }
        else if ("SERVICE".equals(SJLY)) {// 索引配置数据来自自定义service取值
            String serviceName = MapUtils.getString(bean, "SERVICENAME");
            if (StringUtils.isNotEmpty(serviceName)) {
                Map<String, Object> searchInfo = new HashMap<String, Object>();
                // The id reaches only service sources, so an SQL source always reindexes its full
                // result set, even when modifyDocument passes one record.
                searchInfo.put("ID", id);
                list = getConfigData(serviceName, searchInfo);
            }
        }
        if (list != null && list.size() > 0) {
            for (Map<String, Object> map1 : list) {
                // Every document carries type, mklx and sffj from the configuration, followed by
                // the row's columns under lower-case keys. A column with one of those three names
                // overwrites the configured value.
                map = new HashMap<String, Object>(12);
                map.put("type", sylx);
                map.put("mklx", mklx);
                map.put("sffj", sffj);
                Iterator<String> it = map1.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = map1.get(key);
                    try {
                        // SUMMARY is converted with CommonSearchTools.mClob. If that throws, the
                        // raw value is kept and the error is printed.
                        if ("SUMMARY".equalsIgnoreCase(key)) {
                            value = CommonSearchTools.mClob(map1
                                .get("SUMMARY"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    key = key.toLowerCase();
                    // With attachments on, the summary becomes the text of the file at the MLSY
                    // path found through the row's ID. With no file record, no path, a missing
                    // file or a suffix outside INDEX_FILETYPE, the summary key is skipped and the
                    // row is indexed without it.
                    if ("1".equals(sffj) && "SUMMARY".equalsIgnoreCase(key)) {
                        Map<String, Object> searchInfo = new HashMap<String, Object>();
                        searchInfo.clear();
                        searchInfo.put("WJID", map1.get("ID"));
                        Map<String, Object> fileInfo = fileInfoService
                            .getFileInfo(searchInfo);
                        String relativePath = fileInfo == null ? null
                            : MapUtils.getString(fileInfo, "MLSY");
                        // 读取附件文件内容
                        if (relativePath == null
                            || !isCreateIndexByFilePath(relativePath)) {
                            continue;
                        }
                        value = SearchTool.fileToString(relativePath);
                    }
                    map.put(key, value);
                }

                // SERVICENAME is read from the data row, not from the configuration. Permission
                // fields are written only when search permission is "true" and its type is "user",
                // which matches the viewUser_s filter that SearchServiceImpl adds at query time.
                String SERVICENAME = MapUtils.getString(map1, "SERVICENAME");
                if (StringUtils.isNotEmpty(SERVICENAME)) {
                    String permission = Toolkit
                        .getConfigValue(
                            "bd.sys.platform.config.systemConfig.search"
                                + ".permission",
                            "false");
                    String type = Toolkit
                        .getConfigValue("bd.sys.platform.config.systemConfig.search"
                            + ".permissiontype");
                    if ("true".equals(permission) && "user".equals(type)) {
                        List<String> userIdList = getConfigData(SERVICENAME);
                        // 有权用户的值为用逗号分隔的用户主键
                        String viewUsers = "allUser";
                        if (CollectionUtils.isNotEmpty(userIdList)) {
                            viewUsers = org.apache.commons.lang3.StringUtils.join(userIdList.toArray(),
                                ",");
                        }
                        map.put("viewUser_s", viewUsers);
                    }
                }
                // The id is derived from the index type and the row's ID, which must be a String.
                // modifyDocument uses the same conversion to delete the document.
                map.put("id", SearchTool.convertIndexId(sylx, (String) map1
                    .get("ID")));
                iList.add(map);
                // Flushes after every 500 maps, so at most 500 are held at once. For example, 1203
                // rows give batches of 500 and 500, then 203 after the loop.
                if (iList.size() % 500 == 0) {
                    addDocumentList(iList, coreName);
                    iList.clear();
                }
            }
            if (iList != null && iList.size() > 0) {
                addDocumentList(iList, coreName);
            }
        }
    }

    /**
     * 指定更新document
     * 
     * @param doc
     *            实体
     * @param type
     *            索引类型
     */
    @Override
    public void addDocument(Map<String, Object> doc, String type) {

    }

    /**
     * 根据ID删除索引数据
     * 
     * @param coreName
     *            系统标识，用来获取当前server
     */
    @Override
    public void deleteById(String id, String coreName) {
        // An empty id does nothing. Errors are printed and not rethrown, so the caller cannot tell
        // that a delete failed.
        if (StringUtils.isNotEmpty(id)) {
            try {
                SearchServer.getServer(coreName).deleteById(id);
                SearchServer.getServer(coreName).commit(false, false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SolrServerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deleteById(List<String> ids, String coreName) {
        // A null or empty list does nothing. As with the single-id delete, errors are only
        // printed.
        if (ids != null && ids.size() > 0) {
            try {
                SearchServer.getServer(coreName).deleteById(ids);
                SearchServer.getServer(coreName).commit(false, false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SolrServerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deleteByQuery(String query, String coreName) {
        // The query string goes to Solr's delete-by-query unchanged and is committed at once.
        if (StringUtils.isNotEmpty(query)) {
            try {
                SearchServer.getServer(coreName).deleteByQuery(query);
                SearchServer.getServer(coreName).commit(false, false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SolrServerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除某一系统创建的全部索引，慎用
     * 
     * @param coreName
     *            系统标识，用来获取当前server
     */
    @Override
    public void deleteAll(String coreName) {
        try {
            // Removes every document in the core and commits immediately.
            SearchServer.getServer(coreName).deleteByQuery("*:*");
            SearchServer.getServer(coreName).commit(false, false);
        } catch (SolrServerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新某一条数据索引
     */
    @Override
    public void modifyDocument(String id, String indexType, String operateType) {
        // For a delete, the core comes from the first configuration row for the index type. With
        // no row, an empty core name is passed on.
        if (SearchType.OP_DELETE.getValue().equals(operateType)) {// 执行删除操作
            String coreName = "";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("SYLX", indexType);
            List<Map<String, Object>> bList = tpowersearcherconfigService
                .queryTPowerSearcherConfigs(1, 0, map).getList();
            if (CollectionUtils.isNotEmpty(bList)) {
                coreName = (String) bList.get(0).get("SYHM");
            }
            deleteById(SearchTool.convertIndexId(indexType, id), coreName);
        }
        else {// 执行新增或修改操作
            // Any operateType other than the delete value is treated as an add or an update.
            reBuildIndex(indexType, id);
        }
    }

    /**
     * 根据文件路径判断指定文件是否需要建索引
     * 
     * @param filePath
     *            文件路径
     */
    private Boolean isCreateIndexByFilePath(String filePath) {
        File file = new File(filePath);
        if (file != null) {
            // With no configured file types, every existing regular file qualifies. Directories
            // and missing paths never do.
            if (file.exists() && file.isFile()) {
                if (StringUtils.isEmpty(INDEX_FILETYPE)) {
                    return true;
                } else {
                    // The suffix is the text after the last dot, upper-cased. A name without a dot
                    // uses the whole name, so "README" matches only a README entry.
                    String fileSuffix = file.getName().substring(
                        file.getName().lastIndexOf('.') + 1).toUpperCase();
                    // INDEX_FILETYPE lists upper-case suffixes separated by commas, matched
                    // whole: "PDF,DOC," and "PDF,DOC" both allow "b.doc".
                    for (String suffix : INDEX_FILETYPE.split(",")) {
                        if (fileSuffix.equals(suffix.trim())) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {// 文件不存在
                log.info("文件不存在：" + filePath);
                return false;
            }
        }
        return false;
    }

    // 获取配置表中配置的数据（例如允许查看用户ID）
    private List<String> getConfigData(String serviceName) {
        return null;
    }

    /**
     * Finds the service by loading the class named in the configuration and asking Spring for that
     * bean, which must implement ISearchIndexService. Any failure, including a bad class name or a
     * failing getDataList, is logged and yields null, which createDocuments treats as no rows.
     */
    private List<Map<String, Object>> getConfigData(String ServiceName,
        Map<String, Object> params) {
        try {
            List<Map<String, Object>> result = null;
            Class<?> objClass = Class.forName(ServiceName);
            ISearchIndexService service = (ISearchIndexService) Toolkit
                .getSpringBean(objClass);
            if (null != service) {
                result = service.getDataList(params);
            }
            return result;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "获取台帐service配置数据通用方法出错data:"
                + params.toString(), e);
            return null;
        }
    }
}
