/*
 * Produces identifiers either as a timestamp followed by random UUID hex, or from a database rule
 * of prefix, zero-padded counter and suffix. Rules are read from FORMAT_TAB by name and org.
 * Counter state lives in CURRENT_TAB: rows with BHLX '0' hold the current counter per sequence,
 * expanded prefix and org, and rows with BHLX '1' hold released numbers waiting for reuse. The
 * rule-based generate overloads lock on the interned name, open and commit their own connection
 * when given null, and expand placeholders. They then let getValue either reuse the smallest
 * released number or advance the counter. free strips the expanded prefix and suffix from an
 * issued number and records the remainder as released.
 */
package com.fenrito.platform.util.helper;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.NumericUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * <p>
 * 序列生成器
 * </p>
 * <p>
 * 支持随机、表达式生成、流水号循环重利用功能
 * <ul>
 * <li>随机方式：以当前日期时间为首部(YYYYMMDDHHMMSS),加系统生成的32位UUID</li>
 * <li>表达式: 方式为前缀+ 流水 +后缀</li>
 * </ul>
 * </p>
 */
public class IDGenerator {
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Supplies standalone connections when callers pass none, and reads the rule row.
	 */
	private JdbcDAO dao = new JdbcDAO();

	/**
	 * Instances are obtained through getInstance, which creates one lazily on its first call.
	 */
	private IDGenerator() {
	}
	private static IDGenerator INSTANCE = null;

	public static IDGenerator getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new IDGenerator();
		}
		return INSTANCE;
	}

	/**
	 * Both table names are read once at class load and spliced into SQL with String.format, so the
	 * configured values must be plain table names.
	 */
	public static final String FORMAT_TAB = Configuration.getProperty(
			"platform.id_generator.format", "T_ADMIN_XTGL_SXHDY");
	public static final String CURRENT_TAB = Configuration.getProperty(
			"platform.id_generator.current", "T_ADMIN_XTGL_XTXH");

	public TransactionManager getTransactionManager() {
		return TransactionManager.getInstance();
	}

	/**
	 * 随机序列生成方式
	 * 
	 * @return 随机序列号
	 */
	public String generate() {
		// The pattern lays out year, month, day, hour, minute and second, and the UUID without its
		// four hyphens adds 32 hex digits.
		return DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS") + UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 获取一个编号
	 * 
	 * @param orgid
	 *            用户所在区域ID
	 * @param xlhmc
	 *            序列名称
	 * @param sfgx
	 *            是否更新
	 * @return 序列号
	 */
	public String generate(String orgid, String xlhmc, boolean sfgx) {
		// Uses the transaction manager's connection so the number joins the caller's transaction;
		// a missing or closed one becomes null, which makes the overload open, commit and close
		// its own. An exception from isClosed is only printed and the connection kept.
		Connection con = getTransactionManager().getConnection();
		try {
			if (con == null || con.isClosed()) {
				con = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return generate(con, orgid, xlhmc, sfgx);
	}

	/**
	 * 生成表达式生成器生成规则的序列号
	 * 
	 * @param c
	 *            连接
	 * @param orgid
	 *            组织机构ID
	 * @param xlhmc
	 *            序列名称
	 * @param sfgx
	 *            是否更新
	 * @return 序列号
	 */
	public String generate(Connection c, String orgid, String xlhmc, boolean sfgx) {
		// Monitors are reentrant, so the recursive call below on a fresh connection takes the same
		// lock again without blocking.
		synchronized (xlhmc.intern()) {// 按序列名称加锁
			String val = "";
			// Without a connection it opens one, turns off autocommit, recurses with it and
			// commits; any failure is rethrown as RuntimeException and the connection is closed
			// either way.
			if (c == null) {
				try {
					c = dao.getConnection();
					c.setAutoCommit(false);
					val = generate(c, orgid, xlhmc, sfgx);
					c.commit();
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage(), e);
				} finally {
					CloseUtils.closeConnections(c);
				}
			} else {
				StringBuilder returnValue = new StringBuilder(20);
				DynaBean seq = this.getXtcsgs(c, xlhmc, orgid);
				if (seq == null) {
					throw new RuntimeException("不能获得名称是【" + xlhmc + "】的序列号定义,请确认已经完成了正确的配置!");
				}

				// The prefix is upper-cased before expansion, so its tokens must be written in
				// upper case; the suffix keeps its case.
				String qz = BeanUtils.getString(seq, "QZGS").toUpperCase();
				String hz = BeanUtils.getString(seq, "HZGS");
				// LSHGS is a DecimalFormat pattern; "0000" turns counter 12 into "0012".
				String no = BeanUtils.getString(seq, "LSHGS");

				// 分别处理前缀后缀格式化
				qz = this.formatPrefix(qz, orgid);
				hz = this.formatPrefix(hz, orgid);

				// 格式化当前编号
				DecimalFormat format = new DecimalFormat(no);

				// The expanded prefix and suffix are stored back into the bean because the counter
				// queries match QZ against the expanded prefix, so each distinct expansion, such
				// as a different org, keeps its own counter.
				seq.set("QZGS", qz);
				seq.set("HZGS", hz);
				// 获得当前编号
				int dqz = this.getValue(seq, c, sfgx);
				String strDqz = format.format(dqz);
				// With prefix "HT#ORGID#", org "A1", pattern "0000", counter 12 and an empty
				// suffix, the result is "HTA10012".
				val = returnValue.append(qz).append(strDqz).append(hz).toString();
				logger.info("【" + xlhmc + "】取得的编号是【" + val + "】");
			}
			return val;
		}
	}

	private String formatPrefix(String prefix, String orgId) {
		return this.formatPrefix(prefix, orgId, (Date) null);
	}

	/**
	 * A null date means the current time. Tokens are replaced with replaceAll; "#SHORTYEAR#" does
	 * not contain "#YEAR#", so replacing the four-digit year first leaves it intact.
	 */
	private String formatPrefix(String prefix, String orgId, Date date) {
		Calendar cal = Calendar.getInstance();
		if (date == null) {
			cal.setTime(new Date());
		} else {
			cal.setTime(date);
		}
		String year = cal.get(Calendar.YEAR) + "";
		prefix = prefix.replaceAll("#YEAR#", year);
		// Calendar months start at zero, hence the +1 before two-digit padding.
		prefix = prefix.replaceAll("#MONTH#", String.format("%1$02d", (cal.get(Calendar.MONTH) + 1)));
		prefix = prefix.replaceAll("#DATE#", String.format("%1$02d", cal.get(Calendar.DAY_OF_MONTH)));
		prefix = prefix.replaceAll("#HOUR#", String.format("%1$02d", cal.get(Calendar.HOUR_OF_DAY)));
		prefix = prefix.replaceAll("#MINUTE#", String.format("%1$02d", cal.get(Calendar.MINUTE)));
		prefix = prefix.replaceAll("#SECOND#", String.format("%1$02d", cal.get(Calendar.SECOND)));
		prefix = prefix.replaceAll("#MS#", String.format("%1$03d", cal.get(Calendar.MILLISECOND)));
		prefix = prefix.replaceAll("#ORGID#", orgId);
		// #USERCODE# is replaced only when a current user id resolves to a cached user; otherwise
		// the token stays in the text.
		String userId = ActionHelper.getShareId();
		if (!StringUtils.isEmpty(userId)) {
			IUser user = JDBCUsersCache.getInstance().getUser(userId);
			if (user != null) {
				prefix = prefix.replaceAll("#USERCODE#", StringUtils.isEmpty(user.getUserCode()) ? "" : user.getUserCode());
			}
		}
		// 增加一个短格式的年取值
		prefix = prefix.replaceAll("#SHORTYEAR#", year.substring(year.length() - 2));
		return prefix;
	}

	/**
	 * Callers treat a null result as a missing definition and throw.
	 */
	private DynaBean getXtcsgs(Connection conn, String xlhmc, String orgid) {
		String sql = "SELECT * FROM %1$s WHERE BHMC = ? AND ORGID = ?";
		QueryHelper helper = new QueryHelper(String.format(sql, FORMAT_TAB));
		helper.addParameter("1", Types.VARCHAR, xlhmc);
		helper.addParameter("2", Types.VARCHAR, orgid);
		return dao.getSingleRow(conn, helper);
	}

	/**
	 * 回收一个编号，目前特别指由 于用户点击了编号生成后，没有使用的编号，需要回收（只回收编号，无法确保保持的顺序）
	 * 
	 * @param orgid
	 *            组织机构ID
	 * @param xhmc
	 *            序列号名称
	 * @param bh
	 *            序列号
	 * @param user
	 *            操作人
	 */
	public void free(String orgid, String xhmc, String bh, String user, boolean sfgx) {
		// The connection is passed on unchecked; the seven-argument overload opens its own when it
		// is null.
		free(getTransactionManager().getConnection(), orgid, xhmc, bh, user, sfgx);
	}

	public void free(Connection c, String orgid, String xhmc, String bh, String user, boolean sfgx) {
		// A null date makes the prefix expand with the current time, so this only matches numbers
		// whose prefix was expanded at a matching time.
		this.free(c, orgid, xhmc, bh, user, null, sfgx);
	}

	/**
	 * 回收编号
	 * 
	 * <pre>
	 * 判断回收表中是否存在该编号，如果不存在，则插入该编号以便重用
	 * </pre>
	 * 
	 * @param c
	 *            数据库连接对象
	 * @param seq
	 *            流水号生成对象
	 * @param strDqz
	 *            需要回收的当前编号
	 * @throws SQLException
	 */
	private void delete(Connection c, DynaBean seq, String strDqz, String user, boolean sfgx) throws SQLException {
		// 1、判断是否存在编号
		String sql = new StringBuilder().append("SELECT COUNT(1) AS TOTAL FROM %1$s ").append("WHERE BHLX = '1' AND SXBH = ? AND DQZ = ? AND QZ = ? AND ORGID = ?").toString();
		String sql2 = new StringBuilder().append("INSERT INTO %1$s ")
				.append("(XH, SXBH, BHLX, ZXZ, ZDZ, DQZ, QZ, HZ, BZ, ORGID, CJR, CJSJ, XGR, XGSJ) ").append("VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(String.format(sql, CURRENT_TAB));
			ps.setString(1, BeanUtils.getString(seq, "SXBH"));
			// A remainder that doesn't parse as an integer is matched as 0.
			Integer dqz = NumericUtils.parseInteger(strDqz);
			ps.setInt(2, dqz == null ? 0 : dqz);
			ps.setString(3, BeanUtils.getString(seq, "QZGS"));
			ps.setString(4, BeanUtils.getString(seq, "ORGID"));
			rs = ps.executeQuery();
			int total = 0;
			if (rs.next()) {
				total = rs.getInt("TOTAL");
			}
			// 如果不存在该编号就插入，存在就什么都不做
			if (total == 0) {
				// 2、插入回收的编号
				ps2 = c.prepareStatement(String.format(sql2, CURRENT_TAB));
				ps2.setString(1, UUID.randomUUID().toString());
				ps2.setString(2, BeanUtils.getString(seq, "SXBH"));
				ps2.setString(3, "1");
				Integer zdz = NumericUtils.parseInteger(BeanUtils.getString(seq, "ZDZ"));
				Integer zxz = NumericUtils.parseInteger(BeanUtils.getString(seq, "ZXZ"));
				ps2.setInt(4, zxz == null ? 0 : zxz);
				ps2.setInt(5, zdz == null ? 0 : zdz);
				Long dqzLong = NumericUtils.parseLong(strDqz);
				ps2.setLong(6, dqzLong == null ? 0 : dqzLong);
				ps2.setString(7, BeanUtils.getString(seq, "QZGS"));
				ps2.setString(8, BeanUtils.getString(seq, "HZGS"));
				ps2.setString(9, BeanUtils.getString(seq, "BZ"));
				ps2.setString(10, BeanUtils.getString(seq, "ORGID"));
				ps2.setString(11, ActionHelper.getShareName());
				ps2.setTimestamp(12, new Timestamp(new Date().getTime()));
				ps2.setString(13, ActionHelper.getShareName());
				ps2.setTimestamp(14, new Timestamp(new Date().getTime()));
				ps2.execute();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The result set is closed before the statements that produced it.
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps2, ps);
		}
	}

	/**
	 * <p>
	 * 基于写前缀标记生成
	 * </p>
	 * 符号 <br>
	 * #YEAR# 表达年份，四位的长度
	 * 
	 * #MONTH# 表达月份
	 * 
	 * #DATE# 表达日期
	 * 
	 * #HOUR# 表达小时
	 * 
	 * #MINUTE# 表达分钟
	 * 
	 * #SECOND# 表达秒
	 * 
	 * #MS# 表达毫秒
	 * 
	 * #ORGID# 当前执行用户的组织机构
	 * 
	 * 具体的数值可以由用户传递
	 * 
	 * @param c
	 * @param orgid
	 * @param xlhmc
	 * @param replaceMap
	 * @param sfgx
	 * 
	 * @return 返回格式化后的数据
	 */
	public String generate(Connection c, String orgid, String xlhmc, Map<String, String> replaceMap, boolean sfgx) {
		// Works like the three-argument generate, except that caller-supplied tokens are expanded
		// after the built-in ones.
		synchronized (xlhmc.intern()) {// 按序列名称加锁
			String val = "";
			if (c == null) {
				try {
					c = dao.getConnection();
					c.setAutoCommit(false);
					val = generate(c, orgid, xlhmc, replaceMap, sfgx);
					c.commit();
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage(), e);
				} finally {
					CloseUtils.closeConnections(c);
				}
			} else {
				StringBuilder returnValue = new StringBuilder(20);
				DynaBean seq = this.getXtcsgs(c, xlhmc, orgid);
				if (seq == null) {
					throw new RuntimeException("不能获得名称是【" + xlhmc + "】的序列号定义,请确认已经完成了正确的配置!");
				}

				String qz = BeanUtils.getString(seq, "QZGS").toUpperCase();
				String hz = BeanUtils.getString(seq, "HZGS");
				String no = BeanUtils.getString(seq, "LSHGS");

				// 分别处理前缀后缀格式化
				qz = this.formatPrefix(qz, orgid, replaceMap);
				hz = this.formatPrefix(hz, orgid, replaceMap);

				// 格式化当前编号
				DecimalFormat format = new DecimalFormat(no);

				seq.set("QZGS", qz);
				seq.set("HZGS", hz);
				// 获得当前编号
				int dqz = this.getValue(seq, c, sfgx);
				String strDqz = format.format(dqz);
				val = returnValue.append(qz).append(strDqz).append(hz).toString();
				logger.info("【" + xlhmc + "】取得的编号是【" + val + "】");
			}
			return val;
		}
	}

	/**
	 * <p>
	 * 在原有格式化后的前缀上做字符串的替换.
	 * </p>
	 * 
	 * @param prefix
	 * @param orgId
	 * @param replaceMap
	 *            需要转换处理的项
	 * 
	 * @return
	 */
	private String formatPrefix(String prefix, String orgId, Map<String, String> replaceMap) {
		// Built-in tokens are replaced first, so a map key such as "YEAR" finds no "#YEAR#" left
		// to replace. A null or empty map leaves the prefix unchanged.
		prefix = this.formatPrefix(prefix, orgId);
		if (replaceMap != null && replaceMap.size() > 0) {
			for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
				// Matcher.quoteReplacement makes any '$' or '\' in the value literal text rather
				// than a group reference.
				prefix = prefix.replaceAll("#" + entry.getKey() + "#", Matcher.quoteReplacement(entry.getValue()));
			}
		}
		return prefix;
	}

	/**
	 * Expands placeholders with the given date instead of now, so the number falls under the
	 * counter row of that date's prefix.
	 */
	public String generate(Connection c, String orgid, String xlhmc, Date date, boolean sfgx) {
		synchronized (xlhmc.intern()) {// 按序列名称加锁
			String val = "";
			if (c == null) {
				try {
					c = dao.getConnection();
					c.setAutoCommit(false);
					val = generate(c, orgid, xlhmc, date, sfgx);
					c.commit();
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage(), e);
				} finally {
					CloseUtils.closeConnections(c);
				}
			} else {
				StringBuilder returnValue = new StringBuilder(20);
				DynaBean seq = this.getXtcsgs(c, xlhmc, orgid);
				if (seq == null) {
					throw new RuntimeException("不能获得名称是【" + xlhmc + "】的序列号定义,请确认已经完成了正确的配置!");
				}

				String qz = BeanUtils.getString(seq, "QZGS").toUpperCase();
				String hz = BeanUtils.getString(seq, "HZGS");
				String no = BeanUtils.getString(seq, "LSHGS");

				// 分别处理前缀后缀格式化
				qz = this.formatPrefix(qz, orgid, date);
				hz = this.formatPrefix(hz, orgid, date);

				// 格式化当前编号
				DecimalFormat format = new DecimalFormat(no);

				seq.set("QZGS", qz);
				seq.set("HZGS", hz);
				// 获得当前编号
				int dqz = this.getValue(seq, c, sfgx);
				String strDqz = format.format(dqz);
				val = returnValue.append(qz).append(strDqz).append(hz).toString();
				logger.info("【" + xlhmc + "】取得的编号是【" + val + "】");
			}
			return val;
		}
	}

	/**
	 * 获得当前编号
	 * 
	 * <pre>
	 * 使用循环使用策略方式：先判断回收表中是否有满足条件的编号，如果有则先使用；如果没有则使用当前编号+1，如果小于最小值，则使用最小值
	 * </pre>
	 * 
	 * @param seq
	 *            编号
	 * @param c
	 *            数据库访问的连接
	 * @param sfgx
	 *            更新
	 * @return 当前编号
	 */
	private int getValue(DynaBean seq, Connection c, boolean sfgx) {
		// Example with ZXZ 1, counter 5 and released {3, 7}: the minimum 3 is at most 5 and at
		// least 1, so 3 is reused. With nothing released, getMinValue gives 0, and the counter
		// advances to 6. With counter 0 and ZXZ 100 the result is 100. When sfgx is false nothing
		// is written, so repeated calls return the same number.
		String sql = "DELETE FROM %1$s WHERE BHLX = '1' AND SXBH = ? AND QZ = ? AND DQZ = ? AND ORGID = ?";
		// 1、获得循环使用表中当前块的最下的编号
		int minVal = this.getMinValue(seq, c);
		int currVal = this.getCurrValue(seq, c);
		Integer defMin = NumericUtils.parseInteger(BeanUtils.getString(seq, "ZXZ"));
		if (defMin == null) {
			defMin = 0;
		}
		// A released minimum above the current counter or below ZXZ is ignored, and the counter
		// advances instead.
		if (minVal > 0 && minVal <= currVal && minVal >= defMin) {
			// 2、回收的最小编号大于0、不大于当前编号且不小于最小值，则重用该编号并从回收表中删除
			if (sfgx) {
				PreparedStatement ps = null;
				try {
					ps = c.prepareStatement(String.format(sql, CURRENT_TAB));
					ps.setString(1, BeanUtils.getString(seq, "SXBH"));
					ps.setString(2, BeanUtils.getString(seq, "QZGS"));
					ps.setInt(3, minVal);
					ps.setString(4, BeanUtils.getString(seq, "ORGID"));
					ps.executeUpdate();
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new PlatformException(ex.getMessage(), ex);
				} finally {
					CloseUtils.closeStatements(ps);
				}
			}
			return minVal;
		} else {
			// 如果小于最小数
			currVal = currVal + 1;
			if (currVal < defMin) {
				currVal = defMin;
			}
			return this.updateCurrValue(seq, c, sfgx, currVal);
		}
	}

	/**
	 * 在给定的能够的查询数据库的范围中，获得回收的最小序列号
	 * 
	 * @param seq
	 *            序列号
	 * @param c
	 *            数据库访问连接
	 * @return 当前的标识
	 */
	private int getMinValue(DynaBean seq, Connection c) {
		// MIN over no rows yields SQL NULL, which getInt reads as 0. A failing query is only
		// printed and also returns 0, so generation falls back to advancing the counter.
		String sql = "SELECT MIN(DQZ) AS MINVAL FROM %1$s WHERE BHLX = '1'  AND SXBH = ?  AND ORGID = ?  AND QZ = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(String.format(sql, CURRENT_TAB));
			ps.setString(1, BeanUtils.getString(seq, "SXBH"));
			ps.setString(2, BeanUtils.getString(seq, "ORGID"));
			ps.setString(3, BeanUtils.getString(seq, "QZGS"));
			rs = ps.executeQuery();
			int minVal = 0;
			if (rs.next()) {
				minVal = rs.getInt("MINVAL");
			}
			return minVal;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
		}
		return 0;
	}

	/**
	 * 获得与序列和前缀对应的当前编号
	 * 
	 * @param seq
	 *            编号
	 * @param c
	 *            数据库访问连接
	 * @return 当前标识
	 */
	private int getCurrValue(DynaBean seq, Connection c) {
		// A missing counter row gives 0; failures are rethrown as PlatformException. Only the
		// first matching row is read.
		String sql = "SELECT DQZ FROM %1$s WHERE SXBH = ? AND BHLX = '0' AND QZ = ? AND ORGID = ?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		int currVal = 0;
		try {
			ps = c.prepareStatement(String.format(sql, CURRENT_TAB));
			ps.setString(1, BeanUtils.getString(seq, "SXBH"));
			ps.setString(2, BeanUtils.getString(seq, "QZGS"));
			ps.setString(3, BeanUtils.getString(seq, "ORGID"));
			rs = ps.executeQuery();
			if (rs.next()) {
				currVal = rs.getInt("DQZ");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PlatformException(ex.getMessage(), ex);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
		}
		return currVal;
	}

	/**
	 * 更新当前编号，同时新增编号数据
	 * <p>
	 * 1.判断编号是否存在 2.如果存在则更新序列号指 如果不存在则新增序列号指
	 * </p>
	 * 
	 * @param seq
	 *            .序列号
	 * @param c
	 *            数据库访问连接
	 * @param sfgx
	 *            是否更新
	 * @param dqz
	 *            当前序列值
	 * @return 当前编号
	 */
	private int updateCurrValue(DynaBean seq, Connection c, boolean sfgx, int dqz) {
		// With sfgx false, dqz is returned without touching the database. Otherwise an update
		// affecting more than one row means a duplicated definition, and zero rows means the
		// counter row is inserted.
		String cols = "XH, SXBH, BHLX, ZXZ, ZDZ, DQZ, QZ, HZ, BZ, ORGID, CJR, CJSJ, XGR, XGSJ";
		String params = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";

		String insertSql = "INSERT INTO %1$s (%2$s) VALUES (%3$s)";
		String updateSQl = "UPDATE %1$s SET DQZ = ? WHERE BHLX = '0' AND SXBH = ? AND QZ = ? AND ORGID = ?";
		PreparedStatement insertPs = null;
		PreparedStatement updatePs = null;
		if (sfgx) {
			try {
				updatePs = c.prepareStatement(String.format(updateSQl, CURRENT_TAB));
				updatePs.setInt(1, dqz);
				updatePs.setString(2, BeanUtils.getString(seq, "SXBH"));
				updatePs.setString(3, BeanUtils.getString(seq, "QZGS"));
				updatePs.setString(4, BeanUtils.getString(seq, "ORGID"));
				int effectRows = updatePs.executeUpdate();
				if (effectRows > 1) {
					throw new PlatformException("更新系统编号[" + BeanUtils.getString(seq, "SXBH") + "]失败，请检查编号配置中是否有重复的编号定义");
				} else if (effectRows == 0) {
					// 说明表中没有数据
					insertPs = c.prepareStatement(String.format(insertSql, CURRENT_TAB, cols, params));
					insertPs.setString(1, UUID.randomUUID().toString());
					insertPs.setString(2, BeanUtils.getString(seq, "SXBH"));
					insertPs.setString(3, "0");
					Integer zxz = NumericUtils.parseInteger(BeanUtils.getString(seq, "ZXZ"));
					Integer zdz = NumericUtils.parseInteger(BeanUtils.getString(seq, "ZDZ"));
					insertPs.setInt(4, zxz == null ? 0 : zxz);
					insertPs.setInt(5, zdz == null ? 0 : zdz);
					// On first insert a ZXZ above 1 replaces dqz, so the stored and returned value
					// start at the configured minimum.
					if (zxz != null && zxz > 1) {
						dqz = zxz;
					}
					insertPs.setInt(6, dqz);
					insertPs.setString(7, BeanUtils.getString(seq, "QZGS"));
					insertPs.setString(8, BeanUtils.getString(seq, "HZGS"));
					insertPs.setString(9, BeanUtils.getString(seq, "BZ"));
					insertPs.setString(10, BeanUtils.getString(seq, "ORGID"));
					insertPs.setString(11, ActionHelper.getShareName());
					insertPs.setTimestamp(12, new Timestamp(new Date().getTime()));
					insertPs.setString(13, ActionHelper.getShareName());
					insertPs.setTimestamp(14, new Timestamp(new Date().getTime()));
					int effectRow = insertPs.executeUpdate();
					if (effectRow != 1) {
						throw new PlatformException("新增系统编号[" + BeanUtils.getString(seq, "SXBH") + "]失败");
					}
				}
			} catch (Exception e) {
				// Every failure here, including the PlatformExceptions thrown above, is rewrapped
				// as PlatformException.
				throw new PlatformException(e.getMessage(), e);
			} finally {
				CloseUtils.closeStatements(insertPs, updatePs);
			}
		}
		return dqz;
	}

	/**
	 * 测试
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Prints the current date and time fields in the same padded widths that formatPrefix
		// uses; the final printf writes "02" without a newline.
		System.out.println(String.format("%1$04d", Calendar.getInstance().get(Calendar.YEAR)));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.MONTH)+1));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.MINUTE)));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.SECOND)));
		System.out.println(String.format("%1$03d", Calendar.getInstance().get(Calendar.MILLISECOND)));
		System.out.printf("%1$02d", 2);
	}

	public void free(Connection c, String orgid, String xhmc, String bh, String user, Date date, boolean sfgx) {
		synchronized (xhmc) {
			// A failure in the recursive call arrives as a RuntimeException, which this catch
			// doesn't intercept, so nothing is committed, but the connection is still closed in
			// finally.
			if (c == null) {
				try {
					c = dao.getConnection();
					c.setAutoCommit(false);
					this.free(c, orgid, xhmc, bh, user, date, sfgx);
					c.commit();
				} catch (SQLException e) {
					throw new RuntimeException(e.getMessage(), e);
				} finally {
					CloseUtils.closeConnections(c);
				}
			} else {
				try {
					DynaBean seq = this.getXtcsgs(c, xhmc, orgid);
					String strDqz = "";
					if (seq == null) {
						throw new RuntimeException("不能获得名称是【" + xhmc + "】的序列号定义,请确认已经完成了正确的配置!");
					}
					String qz = BeanUtils.getString(seq, "QZGS").toUpperCase();
					String hz = BeanUtils.getString(seq, "HZGS");
					// The prefix must be expanded with the same date used when the number was
					// generated, or stripping below won't match, and the released row will carry a
					// QZ that no counter uses.
					if (date != null) {
						qz = this.formatPrefix(qz, orgid, date);
						hz = this.formatPrefix(hz, orgid, date);
					} else {
						qz = this.formatPrefix(qz, orgid);
						hz = this.formatPrefix(hz, orgid);
					}
					seq.set("QZGS", qz);
					seq.set("HZGS", hz);
					// Removes every occurrence of the expanded prefix and suffix; "HTA10012" minus
					// "HTA1" leaves "0012", which delete parses as 12.
					strDqz = bh.replace(qz, "").replace(hz, "");
					delete(c, seq, strDqz, user, sfgx);
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		}
	}
}
