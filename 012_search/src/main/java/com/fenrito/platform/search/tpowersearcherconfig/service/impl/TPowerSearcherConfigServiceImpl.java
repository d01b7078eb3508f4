/*
 * Service layer for the index configuration table, covering listing, lookup, save, delete, index
 * rebuild and checking of an index SQL statement. Records are plain maps passed through the
 * injected DAO, while delete and rebuild also call the injected search engine service to drop
 * documents whose type matches a record's SYLX value. Save looks the record up first to choose
 * between update and insert. The table methods log failures and rethrow them wrapped, whereas
 * reloadIndex and validationSysql report outcomes in the returned map under count and msg.
 */
package com.fenrito.platform.search.tpowersearcherconfig.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.search.function.services.ISearchEngineService;
import com.fenrito.platform.search.function.services.impl.solr.SolrServiceImpl;
import com.fenrito.platform.search.function.utils.SearchTool;
import com.fenrito.platform.search.tpowersearcherconfig.dao.TPowerSearcherConfigDAO;
import com.fenrito.platform.search.tpowersearcherconfig.exception.TPowerSearcherConfigException;
import com.fenrito.platform.search.tpowersearcherconfig.service.ITPowerSearcherConfigService;
import com.fenrito.platform.search.utils.CommonSearchTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.beanutils.RowSetDynaClass;
import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("TPowerSearcherConfigService")
public class TPowerSearcherConfigServiceImpl extends BaseService implements ITPowerSearcherConfigService {

    @Autowired
    private TPowerSearcherConfigDAO tpowersearcherconfigDAO;
    
    @Resource(name = "engineService")
    private ISearchEngineService solrService;

    /**
     * 查询索引配置表列表
     */
    @Override
    public PlatformPageInfo<Map<String, Object>> queryTPowerSearcherConfigs(int pageNum, int pageSize,
            Map<String, Object> modelInfo) throws TPowerSearcherConfigException {
        try {
        	// Paging is started right before the DAO query, with no other query in between.
        	DataHelper.startPage(pageNum, pageSize);
            // Pairs a row field with a dictionary code; replaceListDic receives these pairs with
            // the DAO rows, and its returned list is what gets wrapped as the page.
            Map<String,String> map = new HashMap<String,String>();
            map.put("MKLX", "DMJ_SSMK");
            map.put("SFFJ", "COMMON_SF");
            List<Map<String, Object>> list = CommonSearchTools.replaceListDic(tpowersearcherconfigDAO.queryTPowerSearcherConfigs(modelInfo), map);
            return new PlatformPageInfo<Map<String, Object>>(list);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询索引配置表列表异常", e);
            throw new TPowerSearcherConfigException("查询索引配置表列表异常", e);
        }
    }

    /**
	 * 根据ID查询索引配置表实体
	 * @param modelInfo
	 * @return Map<String, Object>
	 * @throws TPowerSearcherConfigException
	 */
    @Override
    public Map<String, Object> getTPowerSearcherConfigById(Map<String, Object> modelInfo)
            throws TPowerSearcherConfigException {
        try {
            // The whole input map is the DAO query parameter; a null result means no match, which
            // is what isExist tests.
            return tpowersearcherconfigDAO.getTPowerSearcherConfigById(modelInfo);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询索引配置表异常", e);
            throw new TPowerSearcherConfigException("查询索引配置表异常", e);
        }
    }

    /**
	 * 保存索引配置表
	 * @param model
	 * @return
	 * @throws TPowerSearcherConfigException
	 */
    @Override
    public int saveTPowerSearcherConfig(Map<String, Object> model) throws TPowerSearcherConfigException {
        try {
        	int count = 0;
        	// A failing lookup throws out of isExist and is wrapped again by the catch below.
        	if (isExist(model)) {
        		// Only the update path stamps XGSJ with the current time.
        		model.put("XGSJ", new Date(System.currentTimeMillis()));
        		count = tpowersearcherconfigDAO.updateTPowerSearcherConfig(model);
        	} else {
        		// The insert path runs BaseService.createBaseInfo on the map, then sets a new XH
        		// from Toolkit.getID, replacing any XH already present.
        		createBaseInfo(model);
        		model.put("XH", Toolkit.getID());
        		count = tpowersearcherconfigDAO.addTPowerSearcherConfig(model);
        	}
        	if (StringUtils.isNotEmpty(MapUtils.getString(model, "NEEDINDEX")) && "true".equals(MapUtils.getString(model, "NEEDINDEX"))){
        		String jsmk = MapUtils.getString(model, "JSMK");
        		if(StringUtils.isNotEmpty(jsmk)){
        		}
        	}
            return count;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "保存索引配置表异常", e);
            throw new TPowerSearcherConfigException("保存索引配置表异常", e);
        }
    }

    /**
	 * 删除索引配置表
	 * @param infos
	 * @return
	 * @throws TPowerSearcherConfigException
	 */
    @Override
    public int deleteTPowerSearcherConfig(Map<String, Object> infos) throws TPowerSearcherConfigException {
        try {
            List<String> delXhs = new ArrayList<String>();
            // The models entry must be a list of maps; if it is missing the loop throws and the
            // error is wrapped below.
            List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) infos.get("models");
            for (Map<String, Object> modelInfo : modelInfos) {
                delXhs.add(MapUtils.getString(modelInfo, "XH"));
                
                // Search documents are removed inside the loop, before the table delete: SYLX news
                // with SYHM core1 sends the query type:news with core1 as the second argument. If
                // any removal throws, the table delete never runs.
                ISearchEngineService su = solrService;
                /** 删除已经建立的所有索引 */
                su.deleteByQuery("type:"+MapUtils.getString(modelInfo, "SYLX"), MapUtils.getString(modelInfo, "SYHM"));
            }
            Map<String, Object> info = new HashMap<String, Object>();
            // All collected XH values go to one DAO delete under the key delXHs, and its count is
            // returned.
            info.put("delXHs", delXhs);
            return tpowersearcherconfigDAO.deleteTPowerSearcherConfig(info);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "删除索引配置表异常", e);
            throw new TPowerSearcherConfigException("删除索引配置表异常", e);
        }
    }
    
	/**
	 * 根据ID判断实体对象是否存在
	 * @param model
	 * @return boolean
	 */
	private boolean isExist(Map<String, Object> model) {
		boolean result = true;
		if (null == this.getTPowerSearcherConfigById(model)) {
			result = false;
		}
		return result;
	}

	@Override
	public Map<String, Object> reloadIndex(Map<String, Object> params) throws TPowerSearcherConfigException {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) params.get("models");
		int count = 0;
		String msg = "";
		// Models are handled one at a time; an empty SYLX is skipped and a failure is caught so
		// later types still run.
		for (Map<String, Object> modelInfo : modelInfos) {
			String indexType = (String) modelInfo.get("SYLX");	/** 索引类型 */
			String coreName = (String) modelInfo.get("SYHM");	/** 索引名称 */
			if (StringUtils.isNotEmpty(indexType)) {
				try {
					/** 删除全部索引 */
					solrService.deleteByQuery("type:"+indexType, coreName);
					/** 根据sql重新构建索引 */
					solrService.reBuildIndex(indexType, null);
					// count rises only when both delete and rebuild return normally; with three
					// models where one fails, count is 2 and msg holds two success notes and one
					// failure note.
					count++;
					msg += "索引类型："+indexType+"操作成功！ ";
				} catch (Exception e) {
					e.printStackTrace();
					msg += "索引类型："+indexType+"操作失败！";
				}
			}
		}
		result.put("count", count);
		result.put("msg", msg);
		return result;
	}

	@Override
	public Map<String, Object> validationSysql(Map<String, Object> params)
			throws TPowerSearcherConfigException {
		Map<String, Object> result = new HashMap<String, Object>();
		// With an empty or missing SYSQL nothing is run and an empty map comes back, with neither
		// count nor msg.
		String sysql = (String) params.get("SYSQL");
		if (StringUtils.isNotEmpty(sysql)) {
			SqlSession sqlSession = null;
			PreparedStatement pre = null;
			ResultSet rs = null;
			try {
				// Turns the HTML entities for apostrophe, greater-than and less-than back into
				// characters before variable replacement.
				sysql = sysql.replaceAll("&#39;", "'").replaceAll("&gt;", ">").replaceAll("&lt;", "<");
				sysql = SearchTool.replaceSysqlVariable(sysql);
				Connection con = null;
				// A new session from the sessionFactory4jdbc/default bean supplies the connection;
				// closing it in finally releases that connection.
				sqlSession = ((SqlSessionFactory)Toolkit.getSpringBean("sessionFactory4jdbc/default")).openSession();
				con = sqlSession.getConnection();
				pre = con.prepareStatement(sysql);
		        rs =pre.executeQuery();
		        // Reads all rows (limit -1), keeps column names in the case the driver reports
		        // them and uses column labels, so SQL aliases count as field names.
		        RowSetDynaClass bean = new RowSetDynaClass(rs, false, -1, true);
				if (bean != null) {
					// Required columns are checked in a fixed order and only the first missing one
					// is reported; names match exactly, so a column reported as id does not
					// satisfy ID.
					if (null==bean.getDynaProperty("ID")) {
						result.put("count", 0);
						result.put("msg", "索引sql中没有字段ID");
						return result;
					} else if (null==bean.getDynaProperty("TITLE")) {
						result.put("count", 0);
						result.put("msg", "索引sql中没有字段TITLE");
						return result;
					} else if (null==bean.getDynaProperty("SUMMARY")) {
						result.put("count", 0);
						result.put("msg", "索引sql中没有字段SUMMARY");
						return result;
					} else if (null==bean.getDynaProperty("LINKURL")) {
						result.put("count", 0);
						result.put("msg", "索引sql中没有字段LINKURL");
						return result;
					} else if (null==bean.getDynaProperty("DATARANGE")) {
						result.put("count", 0);
						result.put("msg", "索引sql中没有字段DATARANGE");
						return result;
					} else if (null==bean.getDynaProperty("CREATEDATE")) {
						result.put("count", 0);
						result.put("msg", "索引sql中没有字段CREATEDATE");
						return result;
					}
					// Reached only when all six columns exist; success sets count 1 and no msg.
					result.put("count", 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while preparing, running or reading the statement gives count 0 and
				// the invalid-SQL message.
				result.put("count", 0);
				result.put("msg", "无效索引SQL语句");
			} finally {
				// Closing runs in reverse order of opening: result set, statement, then session;
				// close errors on the first two are ignored.
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception ignore) {
					}
				}
				if (pre != null) {
					try {
						pre.close();
					} catch (Exception ignore) {
					}
				}
				/** 释放会话及其数据库连接 */
				if (sqlSession != null) {
					sqlSession.close();
				}
			}
		}
		return result;
	}

}
