/*
 * Reads rows of T_PD_XTRZXX with JB=8 as a cursor over log messages. getScoutList decodes a
 * command string into a BH. getLastBh finds the newest BH at or before an optional time. reList
 * then fetches the single next row after that BH's CZSJ and turns it into a ScoutMessage. Each
 * query is built for the database type reported by the DAO, so the Oracle, SQL Server and MySQL
 * branches must be kept in step.
 */
package com.fenrito.platform.config.xtgl.service;

import com.fenrito.platform.config.xtgl.bean.ScoutMessage;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

public class ScoutBD {
	/**
	 * Shared DAO used by reList; getLastBh creates and uses its own local one instead.
	 */
	JdbcDAO dao = new JdbcDAO();

	/*
	 * 获取当前最后的BH标识
	 * 参数是BH标识时间
	 */
	public String getLastBh(String time) throws SQLException {
		System.out.println(time);
		// Default result when no row matches or the found BH is empty, so callers get "0" rather
		// than null.
		String CWNR = "0";
		StringBuffer sql = new StringBuffer();
		JdbcDAO dao = new JdbcDAO();
		String datatype = dao.getDatabaseType().toString();
		/**
		 * 根据时间查询不晚于该时间的最后一条记录的BH
		 */
		if ("ORACLE".equals(datatype)) {
			sql = 	sql.append("SELECT BH FROM(SELECT * FROM T_PD_XTRZXX WHERE JB=8");
					// The optional CZSJ filter goes before ORDER BY. With a blank time, the newest
					// JB=8 row overall is taken.
					if(!isBlankTime(time)) {
						sql.append(" AND CZSJ <= U_POWER.P_TO_DATE(?,'yyyy-mm-dd hh24:mi:ss')");
					}
					sql.append(" ORDER BY CZSJ DESC) A WHERE ROWNUM<2");
		}else if ("MSSQL".equals(datatype) || "MSSQL2005".equals(datatype)
				|| "MSSQL2008".equals(datatype)) {
			sql = sql.append("SELECT TOP 1  BH FROM T_PD_XTRZXX WHERE JB=8");
			/**
			 * 判断time是否有效
			 */
			if(!isBlankTime(time)) {
				sql.append(" AND CZSJ <= U_POWER.P_TO_DATE(?,'yyyy-mm-dd hh24:mi:ss')");
			}
			   sql.append(" ORDER BY CZSJ DESC ");
		}else if ("MYSQL".equals(datatype)) {
			sql.append("SELECT BH FROM T_PD_XTRZXX WHERE JB=8");
			if(!isBlankTime(time)) {
				sql.append(" AND CZSJ <= STR_TO_DATE(?,'%Y-%m-%d %H:%i:%s')");
			}
			sql.append(" ORDER BY CZSJ DESC LIMIT 1");
		}
		QueryHelper helper = new QueryHelper(sql.toString());
		// The parameter is bound only when the CZSJ filter was appended above. Both checks must
		// match, or the placeholder count will differ.
		if(!isBlankTime(time)){
			helper.addParameter(Types.VARCHAR, time);
		}
		DynaBean bean = dao
				.getSingleRow(null, helper);
		if(bean!=null) {
			CWNR=(String)bean.get("BH");
		}
		//判断返回值
		CWNR=StringUtils.isEmpty(CWNR)?"0":CWNR;
		return CWNR;
		
	}

	/*
	 * 获取当前List
	 * 参数首字符为命令：'#' 取最后的BH，'@' 按其后的时间取BH，其余直接使用其后的BH
	 */
	public List<ScoutMessage> getScoutList(String cwnr) throws SQLException {
		// The first character is a command and the rest is its argument. For example, "#" yields
		// the latest BH, and "xABC" uses "ABC" as the BH. An empty string makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		char temp = cwnr.charAt(0);
		cwnr = cwnr.substring(1);
		switch(temp) {
		case '#':
			cwnr = getLastBh(null);
			break;
		case '@':
			cwnr = getLastBh(cwnr);
			break;
		// Any other leading character is dropped, and the remainder is used as the BH as it is.
		default:
			break;
		}
		return reList(cwnr);
	}

	/**
	 * Returns at most one message. Each branch sorts ascending by CZSJ and keeps one row: the
	 * earliest JB=8 row with non-null RZXX that is strictly later than the row whose BH is cwnr.
	 */
	private List<ScoutMessage> reList(String cwnr) throws SQLException {
		
		System.out.println("reList > cwnr:" + cwnr);
		String dataType = dao.getDatabaseType().toString();
		ArrayList list = new ArrayList();
		String sql = "";
		if ("ORACLE".equals(dataType)) {
			sql = "SELECT BH,CWNR,RZXX,CZSJ FROM (";
			sql += "   SELECT * FROM T_PD_XTRZXX WHERE JB=8 AND CZSJ > (SELECT CZSJ FROM T_PD_XTRZXX WHERE BH = ?) ";
			sql += "   AND RZXX IS NOT NULL ORDER BY CZSJ ) WHERE ROWNUM < 2";

		} else if ("MSSQL2005".equals(dataType)
				|| "MSSQL2008".equals(dataType) || "MSSQL".equals(dataType)) {
			sql = "   SELECT TOP 1 BH,CWNR,RZXX,CZSJ FROM T_PD_XTRZXX WHERE JB=8 AND CZSJ > (SELECT CZSJ FROM T_PD_XTRZXX WHERE BH = ?) ";
			sql += "   AND RZXX IS NOT NULL ORDER BY CZSJ";
		} else if ("MYSQL".equals(dataType)) {
			sql = "SELECT BH,CWNR,RZXX,CZSJ FROM T_PD_XTRZXX WHERE JB=8 AND CZSJ > (SELECT CZSJ FROM T_PD_XTRZXX WHERE BH = ?) ";
			sql += " AND RZXX IS NOT NULL ORDER BY CZSJ LIMIT 1";
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, cwnr);

		
		List<DynaBean> rst = this.dao.getListValue(null, helper);
		for (DynaBean bean : rst) {
			ScoutMessage message = new ScoutMessage();
			// The message's cwnr holds this row's BH. Passing it back, after a leading command
			// character, steps through the log one row per call.
			message.setCwnr((String) bean.get("BH"));
			message.setMessage((String) bean.get("RZXX"));
			// 输出时间部分文本，从中分隔出时间
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = fmt.format((Timestamp)bean.get("CZSJ"));
			//时间分隔，取出时：分：秒的格式部分
			time = time.split(" ")[1].split("\\.")[0];
			message.setTime(time);

			
			list.add(message);
		}

		
		return list;

	}
	/**
	 * 时间为null或空白时返回true
	 */
	private static boolean isBlankTime(String time) {
		boolean flag = false;
		// Trimming first means a time made only of spaces also counts as blank.
		time = StringUtils.trim(time);
		flag = StringUtils.isEmpty(time);
		return flag;
	}
}
