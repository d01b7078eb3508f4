/*
 * Stores and reads document revision records in two tables: a history table with one row per
 * revision of a business record, and a content table whose rows point at a history row through
 * XDXH. The insert methods copy bean fields into a column-name map and pass it to FormBeanDAO. The
 * read methods build parameterized SQL and run it through JdbcDAO. Every method works on the
 * caller's Connection. Content rows are found by the business-id query only when their revision id
 * matches an existing history XH.
 */
package com.fenrito.platform.util.pageoffice.service;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.pageoffice.RevisionContent;
import com.fenrito.platform.util.pageoffice.RevisionHistory;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class RevisionUtils {

	public  static void insertRevisionHistory(Connection connection,RevisionHistory rBean ) {
		FormBeanDAO dao =new FormBeanDAO();		
		Map<String	, Object>	map = new HashMap<String	, Object>();		
		String xh =rBean.getId();
		// A null or empty id gets a newly generated key, while a non-empty id is kept as given.
		if(StringUtils.isEmpty(xh)){
			xh = IDGenerator.getInstance().generate();	
		}
		map.put("XH", xh);
		map.put("YWXH", rBean.getBusinessId());
		map.put("WJMC", rBean.getFileName());
		map.put("WJHZM", rBean.getFileSuffix());
		map.put("WJLJ", rBean.getFilePath());
		map.put("XDRBH", rBean.getRevisedUserId());
		map.put("XDRMC", rBean.getRevisedUserName());
		map.put("XDSJ", rBean.getRevisedTime());
		// The deleted flag is written as the string "1" or "0".
		map.put("SFYSC", rBean.isDeleted()?"1":"0");
		map.put("BZ", rBean.getRemark());
		
		dao.insert(connection, "T_XTGL_WDZX_ZXBJ_WJXDHJ", map);
		
	}
	
	public  static void insertRevisionContent(Connection connection,RevisionContent cBean ) {
		FormBeanDAO dao =new FormBeanDAO();		
		Map<String	, Object>	map = new HashMap<String	, Object>();		
		String xh =cBean.getId();
		if(StringUtils.isEmpty(xh)){
			xh = IDGenerator.getInstance().generate();	
		}		
		map.put("XH", xh);
		// XDXH holds the XH of the history row that this content belongs to.
		map.put("XDXH", cBean.getRevisionId());
		map.put("XDNR", cBean.getContent());
		map.put("XDSJ", cBean.getRevisedTime());

		map.put("BZ", cBean.getRemark());
		
		dao.insert(connection, "T_XTGL_WDZX_ZXBJ_WJXDNR", map);
	}
	
	public static DynaBean getLastRevisionHistory(Connection connection,String id) {
		JdbcDAO dao =new JdbcDAO();
		// The inner query sorts newest first, so ROWNUM = 1 on the outer query picks the latest
		// revision; applying ROWNUM in the same query as the ORDER BY would pick a row before
		// sorting.
		String sql ="SELECT HJ.* FROM (SELECT * FROM T_XTGL_WDZX_ZXBJ_WJXDHJ  WHERE YWXH = ? ORDER BY XDSJ DESC ) HJ WHERE ROWNUM = 1 ";
		// SQL Server has no ROWNUM, so it gets TOP 1, and MySQL gets LIMIT 1; other database types
		// keep the ROWNUM form.
		if(dao.getDatabaseType().isMssql()){
			sql ="SELECT TOP 1 * FROM T_XTGL_WDZX_ZXBJ_WJXDHJ  WHERE YWXH = ? ORDER BY XDSJ DESC";
		} else if(dao.getDatabaseType() == DatabaseType.MYSQL){
			sql ="SELECT * FROM T_XTGL_WDZX_ZXBJ_WJXDHJ  WHERE YWXH = ? ORDER BY XDSJ DESC LIMIT 1";
		}
		QueryHelper helper =new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR,id);
		return dao.getSingleRow(connection, helper);
	}
	
	public static List<DynaBean> queryRevisionContentByrevisionId(Connection connection,String xdxh  ) {
		JdbcDAO dao =new JdbcDAO();
		
		// No ORDER BY, so row order is up to the database.
		String sql ="SELECT * FROM T_XTGL_WDZX_ZXBJ_WJXDNR WHERE XDXH = ? ";		
		QueryHelper helper =new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR,xdxh);
	
		return dao.getListValue(connection, helper);
	}
	
	public static List<DynaBean> queryRevisionContentByBusinessId(Connection connection,String id  ) {
		JdbcDAO dao =new JdbcDAO();
		StringBuffer sble =new StringBuffer();
		sble.append(" SELECT NR.*,HJ.YWXH FROM T_XTGL_WDZX_ZXBJ_WJXDNR NR ");
		sble.append("    LEFT JOIN T_XTGL_WDZX_ZXBJ_WJXDHJ HJ ON NR.XDXH = HJ.XH ");
		// Filtering on HJ.YWXH drops content rows with no matching history row, so this LEFT JOIN
		// returns the same rows as an inner join.
		sble.append(" WHERE HJ.YWXH = ? ");
		QueryHelper helper =new QueryHelper(sble.toString());
		helper.addParameter(Types.VARCHAR,id);
		return dao.getListValue(connection, helper);
	}
	
}
