/*
 * Builds a paged SQL query step by step and either hands it to a tag page or runs it itself.
 * Callers add SQL text with appendSql and bind named values with bindParameter. Paging and
 * connection settings (jndi, key, pageSize, orderBy, orderWay) are kept as request attributes, not
 * fields. execute() only stores the finished NamedQueryHelper under the request attribute "query".
 * getListData() runs a count query and then the paged query, and executeQuery() wraps those rows
 * and the count into a JSON-shaped map.
 */
package com.fenrito.platform.mobile.util.dao;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.util.RequestUtils;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.PagedHelper;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;
import com.fenrito.platform.util.taglib.TagDataSupport;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * 基于Dao数据查询的工具类.
 * <p>可以用于类似collection-list接口业务中分页查询
 * <div>使用例子：</div>
 * <hr><blockquote><pre>
 * DaoQueryListManager daoBaseQueryManager=new DaoQueryListManager(request);
 * daoBaseQueryManager.appendSql("select * from t_demo_zzjgxxb temp where 1 = 1");
 * daoBaseQueryManager.appendSql("	#ORDERSTRING#");
 * daoBaseQueryManager.setPageSize("20");
 * daoBaseQueryManager.setOrder("JGMC", "ASC");
 * daoBaseQueryManager.execute();
 * </pre></blockquote><hr>
 * 之后转向动态标签的页面
 * <hr><blockquote><pre>
 * &lt;v:tag method="DaoQueryListExecutor" suffix="ftl" rsId="0000PRM_CZYB-daoBaseQuery"&gt;&lt;/v:tag&gt;
 * </pre></blockquote><hr>
 *
 */
public class DaoQueryListManager {

	/** 分页search辅助类 */
	private NamedQueryHelper nameQueryHelper=new NamedQueryHelper();
	
	/** HttpServletRequest对象 */
	private HttpServletRequest request;

	/**request作用域map，可用于systemRequestScope的补充*/
	private Map<String, Object> params;
	
	/** sql语句buffer */
	private StringBuffer sqlBuf=new StringBuffer();
	
	/** getListData 查得的总纪录数 */
	private int count;
	
	/**
	 * 构造方法
	 * @param request
	 */
	public DaoQueryListManager(HttpServletRequest request){
		this.request=request;
	}
	
	/**
	 * 构造方法
	 * @param request
	 * @param params
	 */
	public DaoQueryListManager(HttpServletRequest request, Map<String, Object> params){
		this(request);
		this.params =params;
	}
	
	/**
	 * 在DateSource类中配置对应的别名
     * &lt;bean id="ocrDS" class="..."&gt;
           ...
     * &lt;/bean&gt;
     * @param ds  支持别名ocrDS
     */
    public void setJndi(String ds){
        // The name is looked up as a Spring bean and cast to DataSource in getListData; when
        // unset, "jdbc/default" is used.
        request.setAttribute("jndi", ds);
    }

	/**
	 * sqlBuf追加sql语句
	 * @param sql
	 */
	public void appendSql(String sql){
		// Each fragment gets a leading space and a trailing newline, so fragments never run
		// together: appendSql("a") then appendSql("b") gives " a \n b \n".
		sqlBuf.append(' ').append(sql).append(" \n");
	}
	
	/**
	 * 设置唯一键
	 * @param key
	 */
	public void setKey(String key){
		// Passed to TagDataSupport.findCount in getListData; "XH" is used when it is not set.
		request.setAttribute("key", key);
	}
	
	/**
	 * 设置分页size
	 * @param pageSize
	 */
	public void setPageSize(String pageSize){
		// Stored as a string but read back with RequestUtils.getIntAttribute, with 15 as the
		// default.
		request.setAttribute("pageSize", pageSize);
	}
	
	/**
	 * These request attributes are used only when the PagedHelper built in getListData has no
	 * order column or direction of its own; otherwise the defaults are CJSJ and DESC.
	 */
	public void setOrder(String orderBy, String orderWay){
		request.setAttribute("orderBy", orderBy);
		request.setAttribute("orderWay", orderWay);
	}
	
	/**
	 * 判断请求参数非空,
	 */
	public boolean paramNotNull(String paramName){
	    boolean result = false;
	    String paramValue = this.getParam(paramName);
	    if(!StringUtils.isEmpty(paramValue)){
	        result = true;
	    }
	    return result;
	}
	
	/**
	 * The request parameter takes priority, and the params map is consulted only when it is empty.
	 * Either way the value goes through StringUtils.checkSQL before it is returned.
	 */
	public String getParam(String key) {
		String sqlStr = request.getParameter(key);
		if(StringUtils.isEmpty(sqlStr)){
			if(CollectionUtils.isNotEmpty(params)){
				sqlStr= MapUtils.getString(params, key);
			}
		}
		
		return StringUtils.checkSQL(sqlStr);
	}
	
	/**
	 * Binds into the shared nameQueryHelper, so the name must match a #NAME# marker in the
	 * appended SQL.
	 */
	public void bindParameter(String name,int type,Object value){
		nameQueryHelper.bindParameter(name, type, value);
	}
	/**
	 * 清除sql
	 */
	public void clearSql(){
		// Only the SQL text is reset, and parameters already bound on nameQueryHelper stay in
		// place.
		sqlBuf = new StringBuffer();
	}
	
	/**
	 * 执行生成sql语句,并放到request中
	 */
	public void execute(){
		// Adds the #ORDERSTRING# marker only if the caller has not placed it, so the order clause
		// always has a spot.
		if (sqlBuf.indexOf("#ORDERSTRING#") < 0) {
			this.appendSql("#ORDERSTRING#");
		}
		nameQueryHelper.setUsql(sqlBuf.toString());
		SysLog.info(this.getClass(), "执行的sql:["+nameQueryHelper.getUsql()+"]");
		request.setAttribute("query", this.nameQueryHelper);
	}
	
	/**
	 * 启动sql执行获取结果
	 * @return
	 */
	public List<DynaBean> getListData(){
		List<DynaBean> list = null;
		Connection conn = null;
		try {
			//第一次查询总纪录数
			nameQueryHelper.setUsql(sqlBuf.toString());
			// The page size comes from the request attribute set by setPageSize, or 15 when none
			// is set.
			PagedHelper helper = new PagedHelper(request, RequestUtils.getIntAttribute(request, "pageSize", 15));
			if(helper.getOrderBy()==null||"".equals(helper.getOrderBy().trim())){
				helper.setOrderBy(RequestUtils.getStringAttribute(request, "orderBy", "CJSJ"));
			}
			if(helper.getWay()==null||"".equals(helper.getWay().trim())){
				helper.setWay(RequestUtils.getStringAttribute(request, "orderWay", "DESC"));
			}
			conn = ((DataSource)Toolkit.getSpringBean(RequestUtils.getStringAttribute(request, "jndi", "jdbc/default"))).getConnection();
			// The total is saved in the count field so that executeQuery can report it after this
			// method returns.
			count = TagDataSupport.findCount(conn, nameQueryHelper, RequestUtils.getStringAttribute(request, "key", "XH"));
			helper.setCount(count);	
			
			//第二次根据总纪录数转化sql语句
			if (sqlBuf.indexOf("#ORDERSTRING#") < 0) {
				this.appendSql("#ORDERSTRING#");
				nameQueryHelper.setUsql(sqlBuf.toString());
			}
			// Rewrites the query text using the paging and order settings in helper and the count
			// set on it just before.
			nameQueryHelper.setUsql(TagDataSupport.adapting(nameQueryHelper, helper));
			//第三次执行获取list
			conn.close();
			// A second connection is taken from the same DataSource for the page query, because
			// the first one was closed after counting.
			conn = ((DataSource)Toolkit.getSpringBean(RequestUtils.getStringAttribute(request, "jndi", "jdbc/default"))).getConnection();
			list = new JdbcDAO().getListValue(conn, nameQueryHelper);
		} catch (Exception e) {
			// Closes the connection before rethrowing; the finally block then closes it again.
			if (conn != null){
				try {
					conn.close(); 
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
			e.printStackTrace();
			throw new RuntimeException("分页查询时发生异常["+e.getMessage()+"]", e);
		}finally{
			if (conn != null){
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
	
	
	/**
	 * 执行查询，返回json(统一返回json数据带一层data_array,不能转自己把data_array的值取出来即可)
	 * @return
	 * @throws Exception 
	 */
	public Map<String, Object> executeQuery() throws Exception {
		// The count field is only valid after this call, which also resets it.
		List<DynaBean> dynaBeans = this.getListData();
		if(CollectionUtils.isNotEmpty(dynaBeans)){
			Map<String, Object> beanMap = null;
			String clobVlaue =null;
			for(DynaBean bean : dynaBeans){
				beanMap = BeanUtils.convertDynaBeanToMap(bean);
				
				Iterator<String> it = beanMap.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					Object value = beanMap.get(key);
					// Clob values are turned into strings with PowerELFuncUtil.mClob and written
					// back into the same bean, so the JSON conversion below sees text.
					if(value instanceof Clob){
						clobVlaue = PowerELFuncUtil.mClob(value);
						bean.set(key, clobVlaue);
					}
				}
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status_code", "0");
		// total_count is the total from findCount, while data_array holds only the current page.
		map.put("total_count", count);
		map.put("data_array", dynaBeans);
		// The map is serialized with the shared JsonBaseConfig and parsed back into a map, so the
		// result holds only JSON-compatible values.
		JSONObject jsonObj = JSONObject.fromObject(map, JsonBaseConfig.getConfig());
		return JsonHelper.jsonString2Map(jsonObj.toString());
	}
	
}
