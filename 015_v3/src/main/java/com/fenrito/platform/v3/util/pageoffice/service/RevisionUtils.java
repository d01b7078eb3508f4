/*
 * Static helpers that write and read document revision records. They keep one history row per
 * revision in WJXDHJ and content rows in WJXDNR, linked by XDXH to the history row's XH. Each
 * method runs on the caller's Connection, so the caller owns commits and closing. The insert
 * methods generate an id when none is given, and only the latest-history lookup chooses its SQL by
 * database type.
 */
package com.fenrito.platform.v3.util.pageoffice.service;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.pageoffice.RevisionContent;
import com.fenrito.platform.v3.util.pageoffice.RevisionHistory;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class RevisionUtils {
//	添加修订记录
	public static void insertRevisionHistory(Connection connection,RevisionHistory rBean){
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object>map = new HashMap<String, Object>();
		String xh = rBean.getId();
		// A generated id is not written back to rBean. A caller that will link content rows to
		// this history must set the id before calling.
		if(StringUtils.isEmpty(xh)){
			xh = IDGenerator.getInstance().generate();
		}
		map.put("XH",xh);
		map.put("YWXH",rBean.getBusinessId());//业务ID,如公文ID
		map.put("WJMC", rBean.getFileName());//文件名称
		map.put("WJHZM", rBean.getFileSuffix());//文件后缀名
		map.put("WJLJ",rBean.getFilePath());//文件路径
		map.put("XDRBH",rBean.getRevisedUserId());//修订人编号
		map.put("XDRMC",rBean.getRevisedUserName());//修订人名称
		map.put("XDSJ", rBean.getRevisedTime());//修订时间
		// The deleted flag is stored as "1" or "0".
		map.put("SFYSC", rBean.isDeleted()?"1":"0");
		map.put("BZ", rBean.getRemark());
		dao.insert(connection, "T_PLATFORM_WDZX_ZXBJ_WJXDHJ", map);
	}
	
//	添加修订内容
	public static void insertRevisionContent(Connection connection,RevisionContent cBean){
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object>map = new HashMap<String, Object>();
		String xh = cBean.getId();
		// As with history rows, a generated id stays inside this method.
		if(StringUtils.isEmpty(xh)){
			xh = IDGenerator.getInstance().generate();
		}
		map.put("XH",xh);
		map.put("XDXH",cBean.getRevisionId());//修订记录ID
		map.put("XDNR", cBean.getContent());//修订内容
		map.put("XDSJ",cBean.getRevisedTime());//修订时间
		map.put("BZ", cBean.getRemark());
		dao.insert(connection, "T_PLATFORM_WDZX_ZXBJ_WJXDNR", map);
	}
	
	
//	获取某份公文最新的修订记录
	public static DynaBean getLastRevisionHistory(Connection connection,String id){
		JdbcDAO dao = new JdbcDAO();
		// The default form sorts in a subquery and then takes ROWNUM = 1, which gives the history
		// row with the latest XDSJ for this YWXH.
		String sql = "SELECT HJ.*　FROM (SELECT * FROM T_PLATFORM_WDZX_ZXBJ_WJXDHJ  WHERE YWXH = ? ORDER BY XDSJ DESC ) HJ WHERE ROWNUM = 1 ";
		// SQL Server uses TOP 1 instead. Every other database type gets the ROWNUM form.
		if(dao.getDatabaseType().isMssql()){
			sql = "SELECT TOP 1 * FROM T_PLATFORM_WDZX_ZXBJ_WJXDHJ  WHERE YWXH = ? ORDER BY XDSJ DESC";
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, id);
		// If several rows share the latest XDSJ, which one comes back is not fixed.
		DynaBean bean = dao.getSingleRow(connection,helper);
		return bean;
	}
	
	
//	根据修订记录查询所有的修订内容
	public static List<DynaBean> queryRevisionContentByrevisionId(Connection connection,String xdxh){
		JdbcDAO dao = new JdbcDAO();
		String sql = "SELECT *　FROM T_PLATFORM_WDZX_ZXBJ_WJXDNR WHERE XDXH = ? ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, xdxh);
		// Returns every content row of one history id, in no set order.
		List<DynaBean> list = dao.getListValue(connection,helper);
		return list;
	}


//	根据业务ID查询所有的修订内容
	public static List<DynaBean> queryRevisionContentByBusinessId(Connection connection,String id){
		JdbcDAO dao = new JdbcDAO();
		StringBuffer buffer = new StringBuffer();
		buffer.append(" SELECT NR.*,HJ.YWXH　FROM T_PLATFORM_WDZX_ZXBJ_WJXDNR NR ");
		// The WHERE on HJ.YWXH drops content rows that have no matching history, so this acts as
		// an inner join. Each row also carries YWXH.
		buffer.append("    LEFT JOIN T_PLATFORM_WDZX_ZXBJ_WJXDHJ HJ ON NR.XDXH = HJ.XH ");
		buffer.append(" WHERE HJ.YWXH = ? ");
		QueryHelper helper = new QueryHelper(buffer.toString());
		helper.addParameter(Types.VARCHAR, id);
		List<DynaBean> list = dao.getListValue(connection,helper);
		return list;
	}
}
