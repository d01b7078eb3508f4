/*
 * Handles Ajax requests that insert, update or delete sub-table rows, using one transaction per
 * request. Each handler reads the "formItems" parameter and un-escapes it with convertStr. It
 * parses the result as JSON holding a "tableInfo" object and a "data" array, maps the table name
 * through TableFactory, and writes the rows on one connection with auto-commit off. An optional
 * listener, named by a session attribute keyed with the tableInfo id, gets the same connection
 * before and after the writes, so its work commits or rolls back with the rows. Insert also fills
 * missing primary keys through getPrimaryKey and echoes them back per rowIndex. On any failure the
 * connection is rolled back and a PlatformException is thrown, and the reply is written only after
 * the connection is closed.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.generator.GeneratorBeanUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.IDGenerator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * Ajax提交子表数据
 */
public class SublistService {
    Logger logger = Logger.getLogger(SublistService.class);
    /**
     * Keys read from the tableInfo object: the logical table name, a comma-separated primary key
     * column list, and a matching comma-separated list of key sequence names.
     */
    private final static String TABLE_NAME = "tableName";
    private final static String TABLE_PK = "tablePk";
    private final static String TABLE_PK_SEQ = "tablePkSeq";
    /**
     * parameters is an &-separated name=value string added to every row by setAttr, and data is
     * the array of row objects.
     */
    private final static String PARAMETERS="parameters";
    private final static String DATA = "data";
    /**
     * Prefix of the session attribute that holds a listener class name; the tableInfo id is
     * appended, so each sub-table can have its own listener.
     */
    static final String SUBLIST_LISTENER_KEY = "sublistServiceListener";

    /**
     * Ajax子表插入
     * 
     * @param request
     * @param response
     */
    public void ajaxInsert(HttpServletRequest request, HttpServletResponse response) {
        // Reply built by hand: an unquoted result key, then one entry per row, e.g.
        // {result:true,"data":[{"rowIndex":"0","bh":{"ID":"..."}}]}.
        StringBuilder stringBuilder = new StringBuilder("{result:true,\"" + DATA + "\":[");
        String message = "";
        response.setCharacterEncoding("UTF-8");
        Connection conn = null;
        try {
            FormBeanDAO dao = new FormBeanDAO();
            conn = dao.getConnection();
            // With auto-commit off, all rows and listener work commit together at the end or are
            // rolled back together in the catch block.
            conn.setAutoCommit(false);// 开启事务

            String formItems = request.getParameter("formItems");
            formItems = convertStr(formItems);
            JSONObject jsonObject = JSONObject.fromObject(formItems);
            JSONObject tableInfo = (JSONObject) jsonObject.get("tableInfo");
            JSONArray jsonArray = jsonObject.getJSONArray(DATA);
            
			String id = tableInfo.getString("id");
            // The before-hooks get the raw JSON array, before any keys are generated or parameters
            // merged.
            ISublistListener listener = getListener(request, id);
			if (listener != null) {
				listener.onBeforeInsert(conn, jsonArray);
				listener.onBeforeSave(conn, jsonArray);
			}
            String tableName = (String) tableInfo.get(TABLE_NAME);
            // Maps the logical name sent by the page to the table name that the DAO writes to.
            tableName = TableFactory.getInstance().getTable(tableName);
            String key = (String) tableInfo.get(TABLE_PK);
            String pkSeqs = (String) tableInfo.get(TABLE_PK_SEQ);
            List<Map<String, Object>> savedData = new ArrayList<Map<String, Object>>();

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Each row becomes a Map, and getPrimaryKey writes any generated key into this
                // same map before the insert, so the stored row and the reply carry the same key.
                Map<String, Object> map = (Map<String, Object>) JSONObject.toBean(object, java.util.Map.class);

                // 添加“rowIndex”、key的json串
                stringBuilder.append("{\"rowIndex\":\"").append(map.get("rowIndex"))
                        .append("\",\"bh\":{").append(getPrimaryKey(conn, key, pkSeqs, map))
                        .append("}},");

                // Runs after key generation, so a parameter whose name matches a key column would
                // overwrite the generated key in the insert but not in the reply.
                setAttr(map, tableInfo.getString(PARAMETERS));// 设置其它属性值
                dao.insert(conn, tableName, map);
                // savedData keeps the maps after keys and parameters were merged, so the
                // after-hooks see exactly what was inserted.
                savedData.add(map);
            }

			if (listener != null) {
				// After-hooks run before commit, so an exception in them rolls back the inserted
				// rows too.
				listener.onAfterInsert(conn, savedData);
				listener.onAfterSave(conn, savedData);
			}
	
			conn.commit();

            // Drops the trailing comma after the last row entry; with zero rows there is none,
            // which gives {result:true,"data":[]}.
            message = jsonArray.size() == 0 ? stringBuilder.toString() : stringBuilder.substring(0, stringBuilder.length() - 1);
            message = message + "]}";
            response.setContentType("application/json");
        } catch (Exception e) {
            JdbcDAO.rollback(conn);
            logger.error("ajax插入记录出错:" + e.getMessage());
            throw new PlatformException("ajax插入记录出错:" + e.getMessage(), e);
        } finally {
            // The connection is closed whether or not the commit succeeded; the message is written
            // to the response only afterwards.
            CloseUtils.close(conn);
        }

        // Runs after commit and close, so a failure while writing the reply cannot undo the saved
        // rows.
        try {
            // 向前台返回消息
            response.getWriter().print(message);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("ajax插入记录返回json信息出错：", e);
        }
    }

    /**
     * Ajax子表更新
     * 
     * @param request
     * @param response
     */
    public void ajaxUpdate(HttpServletRequest request, HttpServletResponse response) {
        String message = "";
        response.setCharacterEncoding("UTF-8");
        Connection conn = null;
        try {
            FormBeanDAO dao = new FormBeanDAO();
            conn = dao.getConnection();
            conn.setAutoCommit(false);// 开启事务

            String formItems = request.getParameter("formItems");
            formItems = convertStr(formItems);
            JSONObject jsonObject = JSONObject.fromObject(formItems);
            JSONObject tableInfo = (JSONObject) jsonObject.get("tableInfo");
            JSONArray jsonArray = jsonObject.getJSONArray(DATA);
            
			String id = tableInfo.getString("id");
            ISublistListener listener = getListener(request, id);
			if (listener != null) {
				listener.onBeforeUpdate(conn, jsonArray);
				// onBeforeSave is called on both insert and update, after the operation-specific
				// hook.
				listener.onBeforeSave(conn, jsonArray);
			}

            List<Map<String, Object>> savedData = new ArrayList<Map<String, Object>>();
            String tableName = (String) tableInfo.get(TABLE_NAME);
            tableName = TableFactory.getInstance().getTable(tableName);

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, Object> map = (Map<String, Object>) JSONObject.toBean(object, java.util.Map.class);

                setAttr(map, tableInfo.getString(PARAMETERS));// 设置其它属性值
                // Unlike insert, no primary keys are generated here: each row goes to dao.update
                // as received, plus the merged parameters.
                dao.update(conn, tableName, map);

                savedData.add(map);
            }
			
			if (listener != null) {
				listener.onAfterUpdate(conn, savedData);
				listener.onAfterSave(conn, savedData);
			}

			conn.commit();

            // The update reply carries no row data, only the success flag.
            message = "{result:true}";
            response.setContentType("application/json");
        } catch (Exception e) {
            JdbcDAO.rollback(conn);
            logger.error("ajax更新记录出错:" + e.getMessage());
            throw new PlatformException("ajax更新记录出错:" + e.getMessage(), e);
        } finally {
            CloseUtils.close(conn);
        }

        try {
            // 向前台返回消息
            response.getWriter().print(message);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("ajax更新记录返回json信息出错：", e);
        }
    }

    /**
     * 根据ID获取子表监听器
     * 
     * @param request
     * @param id
     * @return
     */
    private ISublistListener getListener(HttpServletRequest request, String id) {
        // The session attribute holds a class name. The class is looked up in ClassFactory and
        // registered there on first use, and an instance is obtained from BeanUtils.loadInstance
        // on every call. Returns null when no attribute is set or when the instance is not an
        // ISublistListener.
        ISublistListener listener = null;
        Object listenerObj = request.getSession().getAttribute(SUBLIST_LISTENER_KEY + id);
        if (listenerObj != null) {
            String className = listenerObj.toString();
            Class clazz = ClassFactory.getInstance().getClass(className);
            if (clazz == null) {
                ClassFactory.getInstance().addClass(className);
                clazz = ClassFactory.getInstance().getClass(className);
            }
            Object processor = BeanUtils.loadInstance(clazz);
            if (processor instanceof ISublistListener) {
                listener = (ISublistListener) processor;
            }
        }
        return listener;
    }

    /**
     * Ajax子表删除
     * 
     * @param request
     * @param response
     */
    public void ajaxDelete(HttpServletRequest request, HttpServletResponse response) {
        response.setCharacterEncoding("UTF-8");
        String message = "";
        Connection conn = null;

        try {
            FormBeanDAO dao = new FormBeanDAO();
            conn = dao.getConnection();
            conn.setAutoCommit(false);// 开启事务

            String formItems = request.getParameter("formItems");
            formItems = convertStr(formItems);
            JSONObject jsonObject = JSONObject.fromObject(formItems);
            JSONObject tableInfo = (JSONObject) jsonObject.get("tableInfo");
            String tableName = (String) tableInfo.get(TABLE_NAME);
            tableName = TableFactory.getInstance().getTable(tableName);
            JSONArray jsonArray = jsonObject.getJSONArray(DATA);
            
			String id = tableInfo.getString("id");
            ISublistListener listener = getListener(request, id);
			if (listener != null) {
				// Delete has only the before- and after-delete hooks; onBeforeSave and onAfterSave
				// are not called.
				listener.onBeforeDelete(conn, jsonArray);
			}

            DynaBean dynaBean;
            // json-lib turns each JSON row object into a DynaBean; the same list goes to
            // dao.delete row by row and then to the after-hook.
            List<DynaBean> list = (List<DynaBean>) JSONArray.toCollection(jsonArray);
            for (DynaBean bean : list) {
                dynaBean = bean;
                dao.delete(conn, tableName, dynaBean);
            }

            if (listener != null) {
                listener.onAfterDelete(conn, list);
            }

			conn.commit();

            message = "{result:true}";
            response.setContentType("application/json");
        } catch (Exception e) {
            JdbcDAO.rollback(conn);
            logger.error("ajax删除记录出错:" + e.getMessage());
            throw new PlatformException("ajax删除记录出错:" + e.getMessage(), e);
        } finally {
            CloseUtils.close(conn);
        }

        try {
            // 向前台返回消息
            response.getWriter().print(message);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("ajax删除记录返回json信息出错：", e);
        }
    }

    /**
     * Undoes four encodings: %22 becomes a double quote, &#39; an apostrophe, and &gt; and &lt;
     * become angle brackets. For example, {%22a%22:1} becomes {"a":1}. A null or empty input
     * returns "".
     */
    private String convertStr(String str) {
        return StringUtils.isNotEmpty(str) ?          
            str.replaceAll("%22", "\"").replaceAll("&#39;", "'").replaceAll("&gt;", ">").replaceAll("&lt;", "<") : "";
    }

    /**
     * 从map参数中获取主键，如果map中没有传入主键则新增一个主键值到map中
     * 
     * @param conn
     * @param key
     * @param map
     * 
     */
    protected String getPrimaryKey(Connection conn, String key, String pkSeqs, Map<String, Object> map) {
        // The organization id is passed to the sequence-based generator only.
        String orgid = ActionHelperAuditor.getInstance().getActionHelper().getOrgId();
        String bh = "";
        
        // key and pkSeqs are parallel lists: key "ID,BH" with pkSeqs "generate,SEQ_BH" fills ID
        // from IDGenerator.generate() and BH from generate(conn, orgid, "SEQ_BH", true).
        String[] keys = key.split(",");
        for (int i = 0; i < keys.length; i++) {
            String ky = keys[i];
            String pkSeq = "";
            // When pkSeqs is null or has fewer entries than key, the exception is swallowed and
            // pkSeq stays empty, which selects the plain generator.
            try {
            pkSeq = pkSeqs.split(",")[i];
            }catch(Exception e){
            	
            }
            
            boolean  b = false;
            String value = null;
            // Columns match case-insensitively. A non-empty existing value is kept; an empty or
            // null one is replaced in the map under the map's own spelling of the column name.
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                if(name.equalsIgnoreCase(ky)){
                	b = true;
                	if (StringUtils.isEmpty(map.get(name) == null ? null : map.get(name).toString())) {
                		if(StringUtils.isEmpty(pkSeq)||"generate".equals(pkSeq)){
                			value = IDGenerator.getInstance().generate();
                		}else{
                			value = IDGenerator.getInstance().generate(conn, orgid, pkSeq,true);
                		}
                		map.put(name, value);
                	}else{
                		value = map.get(name).toString();
                	}
                	break;
                }
            }
            // When no column matched, a value is generated and added under the key's own spelling.
            if (!b && StringUtils.isEmpty((String) map.get(ky))) {
            	if(StringUtils.isEmpty(pkSeq)||"generate".equals(pkSeq)){
        			value = IDGenerator.getInstance().generate();
        		}else{
        			value = IDGenerator.getInstance().generate(conn, orgid, pkSeq,true);
        		}
        		map.put(ky, value);
        	}
            // Builds the bh fragment as comma-separated "col":"value" pairs, e.g.
            // "ID":"a1","BH":"b2", with each value passed through
            // GeneratorBeanUtils.parseKeyValue.
            if (!StringUtils.isEmpty(bh)) {
                bh += ",";
            }
            bh += "\"" + ky + "\"" + ":\"" + GeneratorBeanUtils.parseKeyValue(value) + "\"";
        }
        return bh;
    }

    /**
     * 向表单提交的参数对象map增加除表单以外的其它属性值
     * 
     * @param map
     * @param parameters
     */
    public void setAttr(Map map, String parameters) {
        // A null map or empty parameters leaves the row unchanged.
        if (map == null || StringUtils.isEmpty(parameters))
            return;
        // Example: "a=1&b=2" puts a=1 and b=2 into the map. Only the first "=" splits a pair, so
        // "a=b=c" gives a the value "b=c". "=1", "a=" and "a" each throw, and pairs before the bad
        // one are already in the map.
        String[] paramArr = parameters.split("&");
        for (String param : paramArr) {
            int i = param.indexOf("=");
            if (i >= 1 && i < param.length() - 1) {
                String name = param.substring(0, i);
                String value= param.substring(i + 1);
                map.put(name, value);
            } else {
                throw new PlatformException("参数设置错误!");
            }
        }
    }

}
