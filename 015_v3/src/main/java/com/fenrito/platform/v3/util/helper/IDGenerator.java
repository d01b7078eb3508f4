/*
 * Produces string identifiers in two ways: a timestamp followed by a random UUID, or a configured
 * sequence number built from prefix, serial and suffix. For a sequence, the definition row is read
 * from FORMAT_TAB by name and organisation, and placeholders in its prefix and suffix are
 * expanded. The serial comes from CURRENT_TAB: the smallest released number (BHLX '1') is reused
 * when allowed, otherwise the counter row (BHLX '0') is advanced. It is then formatted with the
 * definition's DecimalFormat pattern. The free methods write released numbers back, so later
 * generate calls can reuse them. Any method given a null connection opens its own, turns
 * auto-commit off, calls itself again and commits.
 */
package com.fenrito.platform.v3.util.helper;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.cache.UserCache;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.NumericUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.dao.TransactionManager;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 主键生成器,默认采用时间戳加uuid生成,如果采用系统编号则通过xlhmc获取编号配置.
 */
public class IDGenerator {
	/**
	 * Used only to log each generated sequence number at info level.
	 */
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Shared by all calls: it opens connections for the null-connection branches and runs the
	 * definition lookup in getXtcsgs.
	 */
	private JdbcDAO dao = new JdbcDAO();
	
	/**
	 * Created on the first getInstance call and returned on each later call.
	 */
	private static IDGenerator INSTANCE = null;
	
	/**系统序号格式化表名**/
	public static final String FORMAT_TAB  = Configuration.getProperty("platform.id_generator.format", "T_ADMIN_XTGL_SXHDY");
	
	/**系统序号当前表名**/
	public static final String CURRENT_TAB = Configuration.getProperty("platform.id_generator.current", "T_ADMIN_XTGL_XTXH");
	
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private IDGenerator() {
	}
	
	/**
	 * 单例模式获取ID生成器
	 * @return ID生成器
	 */
	public static IDGenerator getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new IDGenerator();
		}
		
		return INSTANCE;
	}
	
	
	/**
	 * The two-argument free takes its connection from here, and this class neither commits nor
	 * closes that connection.
	 */
	public TransactionManager getTransactionManager() {
		return TransactionManager.getInstance();
	}
	
	
	/**
	 * 直接生成时间戳加UUID的主键编号
	 * @return 主键号
	 * 
	 */
	public String generate() {
		// Gives 14 digits of local time (year, month, day, hour, minute, second), then the 32 hex
		// digits of a random UUID with its hyphens removed, for 46 characters in all.
		return DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS") + UUID.randomUUID().toString().replace("-", "");
	}
	
	
	
	
	/**
	 * 生成主键的方法(指定租户)
	 * @param orgid 组织ID
	 * @param xlhmc 序列号名称
	 * @param sfgx 是否更新
	 * @return 根据配置产生的序列号
	 * 
	 */
	public String generate(String orgid, String xlhmc, boolean sfgx) {
		// Each call opens a fresh connection through a new JdbcDAO rather than the shared field.
		Connection con = new JdbcDAO().getConnection();
		try {
			// A null or closed connection becomes null, so the four-argument overload opens its
			// own connection and commits it.
			if ((con == null) || (con.isClosed())) {
				con = null;
			}
			
			// A live connection is used as is, and the overload neither commits nor closes it; the
			// finally block below closes it.
			return generate(con, orgid, xlhmc, sfgx);
		} catch (Exception e) {
			// Every failure is logged and rethrown as PlatformException, including the
			// RuntimeException for a missing definition.
			SysLog.error(getClass(), "无法获取系统编号，异常信息{}", new Object[]{e.getMessage()});
			throw new PlatformException("无法获取系统编号", e);
		} finally {
			CloseUtils.close(con);
		}
	}
	
	
	
	/**
	 * 生成主键的方法(指定租户)
	 * @param c 可以为空，为空的情况下程序会新建连接并提交事务
	 * @param orgid 组织ID
	 * @param xlhmc 序列号名称
	 * @param sfgx 是否更新
	 * @return 根据配置产生的序列号
	 * 
	 */
	public String generate(Connection c, String orgid, String xlhmc, boolean sfgx) {
		// The lock is the interned name, so calls for the same name exclude each other in this
		// JVM.
		synchronized(xlhmc.intern()) {
			String val = "";
			// With no connection given, the work is redone on a new connection with auto-commit
			// off, so the read and the counter update commit together here. The recursive call
			// locks the same interned string again, which Java monitors allow for the thread that
			// already holds the lock.
			if (c == null) {
				try {
					c = dao.getConnection();
					c.setAutoCommit(false);
					val = generate(c, orgid, xlhmc, sfgx);
					c.commit();
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage(),e);
				} finally {
					CloseUtils.closeConnections(c);
				}
			} else {
				// 返回值
				StringBuilder returnValue = new StringBuilder(20);
				
				// 查询定义信息
				DynaBean seq = getXtcsgs(c, xlhmc, orgid);
				
				// 判断并抛出错误异常
				if (seq == null) {
					// No definition row exists for this name and organisation.
					throw new RuntimeException("不能获得名称是【" + xlhmc + "】的序列号定义,请确认已经完成了正确的配置!");
				}
				
				// 参数获取处理
				String qz = BeanUtils.getString(seq, "QZGS").toUpperCase();
				// Only the prefix is upper-cased. The suffix keeps its case, so a placeholder in
				// it matches only if it is already written in upper case, as in #YEAR#.
				String hz = BeanUtils.getString(seq, "HZGS");
				// LSHGS is a DecimalFormat pattern for the serial; for example, "0000" turns 42
				// into "0042".
				String no = BeanUtils.getString(seq, "LSHGS");
				
				//格式化
				qz = formatPrefix(qz, orgid);
				// Each formatPrefix call reads the clock on its own, so the prefix and the suffix
				// use separate time readings.
				hz = formatPrefix(hz, orgid);
				
				// A serial longer than the pattern is not cut: with pattern "000", 1234 prints as
				// "1234".
				DecimalFormat format = new DecimalFormat(no); 
				// The expanded prefix is written back because getValue and its helpers match the
				// QZ column against QZGS. Counters are therefore kept per expanded prefix, so a
				// prefix holding #YEAR# starts a new counter for each year.
				seq.set("QZGS", qz);
				seq.set("HZGS", hz);
				
				// 获取当前值
				int dqz = getValue(seq, c, sfgx);
				
				
				// Given the serial 42 and the pattern "0000", this yields "0042".
				String strDqz = format.format(dqz);
				
				// Example: prefix "AB-", serial "0042" and suffix "-X" give "AB-0042-X".
				val = returnValue.append(qz).append(strDqz).append(hz).toString();
				logger.info("【" + xlhmc + "】取得的编号是【" + val + "】");
			}
			return val;
		}
	}
	
	
	/**
	 * 格式化前缀
	 * @param prefix  描述格式统一使用:#字段名#
	 *                   例如：#YEAR#=当前年份 (YEAR MONTH SHORTYEAR DATE HOUR MINUTE SECOND MS ORGID)
	 *                         #USERCODE#=当前用户的用户代号
	 *                         
	 * @param orgId 组织ID
	 * @return 已经格式化的前缀
	 * 
	 */
	private String formatPrefix(String prefix, String orgId) {
		// A null date makes the three-argument version use the current time.
		return this.formatPrefix(prefix, orgId, (Date)null);
	}
	
	/**
	 * 格式化前缀
	 * @param prefix  描述格式统一使用:#字段名#
	 *                   例如：#YEAR#=当前年份 (YEAR MONTH SHORTYEAR DATE HOUR MINUTE SECOND MS ORGID)
	 *                         #USERCODE#=当前用户的用户代号
	 * @param orgId 组织ID
	 * @param date 用来创建时间使用的，默认为系统时间
	 * @return 已经格式化的前缀
	 */
	private String formatPrefix(String prefix, String orgId, Date date) {
		// 创建时间辅助类
		Calendar cal = Calendar.getInstance();
		// 日期定义
		if (date == null) {
			// With no date given, every time placeholder comes from the moment of this call.
			cal.setTime(new Date());
		} else {
			cal.setTime(date);
		}

		// 年份
		String year = cal.get(Calendar.YEAR)+"";
		
		// 开始替换参数
		prefix = prefix.replaceAll("#YEAR#", year);
		// Calendar months count from 0, so March is 2 and prints as "03".
		prefix = prefix.replaceAll("#MONTH#", String.format("%1$02d", cal.get(Calendar.MONTH) + 1)); //月份：从0开始
		prefix = prefix.replaceAll("#DATE#", String.format("%1$02d", cal.get(Calendar.DAY_OF_MONTH)));
		// Uses the 24-hour clock, so 3 PM prints as "15".
		prefix = prefix.replaceAll("#HOUR#", String.format("%1$02d", cal.get(Calendar.HOUR_OF_DAY)));
		prefix = prefix.replaceAll("#MINUTE#", String.format("%1$02d", cal.get(Calendar.MINUTE)));
		prefix = prefix.replaceAll("#SECOND#", String.format("%1$02d", cal.get(Calendar.SECOND)));
		// Milliseconds are padded to three digits, so 7 prints as "007".
		prefix = prefix.replaceAll("#MS#", String.format("%1$03d", cal.get(Calendar.MILLISECOND)));
		
		// replaceAll reads its second argument as a replacement pattern, so a "$" or "\" in orgId
		// or the user code is interpreted rather than copied.
		prefix = prefix.replaceAll("#ORGID#", orgId);
		
		// #USERCODE# is replaced only when a current user id is present and the cache holds that
		// user. Otherwise the placeholder stays in the result literally.
		String userId = ActionHelper.getShareId();
		if (!StringUtils.isEmpty(userId)) {
			// 从缓存中获取用户信息
			UserCache userCache = (UserCache)Toolkit.getSpringBean("UserCache");
			Map<String, Object> user = userCache.getCache(userId);
			if (user != null) {
				// An empty or missing user code (YHDH) replaces the placeholder with an empty
				// string.
				prefix = prefix.replaceAll("#USERCODE#", StringUtils.isEmpty(MapUtils.getString(user, "YHDH")) ? "" :  MapUtils.getString(user, "YHDH"));
			}
		}
		
		// Uses the last two characters of the year string. This runs after #YEAR#, which cannot
		// match inside #SHORTYEAR# because there is no '#' just before "YEAR" there.
		prefix = prefix.replaceAll("#SHORTYEAR#", year.substring(year.length() - 2));
		return prefix;
	}
	
	
	/**
	 * 获取编号配置
	 * @param conn 连接
	 * @param xlhmc 序列号名称
	 * @param orgid 组织ID
	 * @return 查询结果
	 * 
	 */
	private DynaBean getXtcsgs(Connection conn, String xlhmc, String orgid) {
		// Only the table name is put in with String.format; the name and organisation are bound as
		// parameters.
		String sql = "SELECT * FROM %1$s WHERE BHMC = ? AND ORGID = ?";

		// The table name comes from configuration and falls back to the default given in
		// FORMAT_TAB's declaration.
		QueryHelper helper = new QueryHelper(String.format(sql, FORMAT_TAB));
		helper.addParameter("1", Types.VARCHAR, xlhmc);
		helper.addParameter("2", Types.VARCHAR, orgid);

		// Callers treat a null result as a missing definition and throw.
		return this.dao.getSingleRow(conn, helper);
	}

	/**
	 * 获取序号
	 * @param bean 序列号对象
	 * @return 当前值
	 * 
	 */
	private int getValue(DynaBean bean, Connection c, boolean sfgx) {
		// 释放编号语句
		String sql = "DELETE FROM %1$s WHERE BHLX = '1' AND SXBH = ? AND QZ = ? AND DQZ = ? AND ORGID = ?";
		
		// 获取当前释放编号中的最小值
		int minVal = getMinValue(bean, c);
		
		// 获取当前值
		int currVal = getCurrValue(bean, c);
		
		// 最小值
		Integer defMin = NumericUtils.parseInteger(BeanUtils.getString(bean, "ZXZ"));
		// If ZXZ is empty or not numeric, the floor is 0, so any positive released number counts
		// as valid.
		if(defMin == null){
			defMin = 0;
		}
		// 采用释放编号：(1)释放编号中的最小值大于0 (2)释放编号小于等于当前值 (3)释放编号不小于设定的最小值
		if (minVal > 0 && minVal <= currVal && minVal >= defMin) {
			// 如果是更新编号值的话，则删除等同释放编号记录
			if (sfgx) {
				// Only when sfgx is set is the reused number deleted from the released rows;
				// without it the number is just previewed and stays available. Example: released
				// numbers 3 and 7, current value 9, ZXZ 1 gives 3; with ZXZ 5 instead, 3 is below
				// the floor and the counter path gives 10.
				PreparedStatement ps = null;
				try {
					ps = c.prepareStatement(String.format(sql, CURRENT_TAB));
					ps.setString(1, BeanUtils.getString(bean, "SXBH"));
					ps.setString(2, BeanUtils.getString(bean, "QZGS"));
					ps.setInt(3, minVal);
					ps.setString(4, BeanUtils.getString(bean, "ORGID"));
					ps.executeUpdate();
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new PlatformException(ex.getMessage(), ex);
				} finally {
					CloseUtils.closeStatements(ps);
				}
			}
			// A reused number leaves the counter row unchanged.
			return minVal;
		} else {
			// Example: current value 5 and ZXZ 10 gives 6, which is raised to 10; current value 12
			// and ZXZ 10 gives 13.
			currVal++;
			if (currVal < defMin){
				currVal = defMin;
			}
			// 无可用释放编号时取当前值+1，且不小于设定的最小值
			return this.updateCurrValue(bean, c, sfgx, currVal);
		}
		
	}
	
	
	
	/**
	 * 获取释放编号中的最小值
	 * @param bean
	 * @param c 
	 * 
	 */
	private int getMinValue(DynaBean bean, Connection c){
		// MIN over no matching rows still returns one row holding NULL, and getInt reads NULL as
		// 0. So 0 means no released number, and getValue then uses the counter.
		String sql = "SELECT MIN(DQZ) AS MINVAL FROM %1$s WHERE BHLX = '1'  AND SXBH = ?  AND ORGID = ?  AND QZ = ?";
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps =  c.prepareStatement(String.format(sql, CURRENT_TAB));
			ps.setString(1, BeanUtils.getString(bean, "SXBH"));
			ps.setString(2, BeanUtils.getString(bean, "ORGID"));
			ps.setString(3, BeanUtils.getString(bean, "QZGS"));
			rs = ps.executeQuery();
			
			int minVal = 0;
			if(rs.next()){
				minVal = rs.getInt("MINVAL");
			}
			
			return minVal;  
		} catch (Exception ex) {
			ex.printStackTrace();
			// Query errors are swallowed and reported as 0, so generation falls back to the
			// counter rather than failing.
			return 0;
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
		}
		
	}
	
	
	/**
	 * 获取当前值
	 * @param bean
	 * @param c 
	 * 
	 */
	private int getCurrValue(DynaBean bean, Connection c){
		// 获取当前值 
		String sql = "SELECT DQZ FROM %1$s WHERE SXBH = ? AND BHLX = '0' AND QZ = ? AND ORGID = ?";
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Stays 0 when no counter row exists for this sequence, prefix and organisation.
		int currVal = 0;
		// 获取当前值
		try {
			ps = c.prepareStatement(String.format(sql,CURRENT_TAB));
			ps.setString(1, BeanUtils.getString(bean, "SXBH"));
			ps.setString(2, BeanUtils.getString(bean, "QZGS"));
			ps.setString(3, BeanUtils.getString(bean, "ORGID"));
			
			rs = ps.executeQuery();
			
			if ( rs.next() ) {
				currVal = rs.getInt("DQZ");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Unlike getMinValue, a failure here stops generation.
			throw new PlatformException(ex.getMessage(), ex);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
		}
	  return currVal;
	}
	
	
	/**
	 * 更新当前值
	 */
	private int updateCurrValue(DynaBean bean, Connection c, boolean sfgx, int dqz){
		 
		// These are the same columns that delete uses for released rows; only BHLX tells the two
		// kinds apart.
		String cols = "XH, SXBH, BHLX, ZXZ, ZDZ, DQZ, QZ, HZ, BZ, ORGID, CJR, CJSJ, XGR, XGSJ";
		String params = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
		String insertSql = "INSERT INTO %1$s (%2$s) VALUES (%3$s)";
		
		
		// 更新编号语句
		String updateSQl = "UPDATE %1$s SET DQZ = ? WHERE BHLX = '0' AND SXBH = ? AND QZ = ? AND ORGID = ?";
				
		PreparedStatement insertPs = null;
		PreparedStatement updatePs = null;
		// 如果是更新当前流水值
		if (sfgx) {
			// Without sfgx nothing is written and dqz is returned only as a preview.
			try {
				// 第一次取值，则插入新的当前值记录
				if (getCurrValue(bean, c) == 0) {  
					// The counter row is created when none exists yet, since the UPDATE below
					// inserts nothing.
					insertPs = c.prepareStatement(String.format(insertSql, CURRENT_TAB,cols, params));
					// Each new row gets a random UUID as its XH key.
					insertPs.setString(1, UUID.randomUUID().toString());
					insertPs.setString(2, BeanUtils.getString(bean, "SXBH"));
					insertPs.setString(3, "0");
					Integer zxz = NumericUtils.parseInteger(BeanUtils.getString(bean, "ZXZ"));
					Integer zdz = NumericUtils.parseInteger(BeanUtils.getString(bean, "ZDZ"));
					insertPs.setInt(4, zxz == null ? 0 : zxz);
					insertPs.setInt(5, zdz == null ? 0 : zdz);
					// When a new counter row is created and ZXZ is above 1, ZXZ itself becomes the
					// stored and returned value; for example, ZXZ 100 gives 100.
					if(zxz != null && zxz>1){
						dqz =zxz;
					}
					insertPs.setInt(6, dqz);
					insertPs.setString(7, BeanUtils.getString(bean, "QZGS"));
					insertPs.setString(8, BeanUtils.getString(bean, "HZGS"));
					insertPs.setString(9, BeanUtils.getString(bean, "BZ"));
					insertPs.setString(10, BeanUtils.getString(bean, "ORGID"));
					insertPs.setString(11, ActionHelper.getShareName());
					// Both the creation and modification timestamps are the current time to the
					// millisecond.
					insertPs.setTimestamp(12, new java.sql.Timestamp(new java.sql.Date(new Date().getTime()).getTime()));
					insertPs.setString(13, ActionHelper.getShareName());
					insertPs.setTimestamp(14, new java.sql.Timestamp(new java.sql.Date(new Date().getTime()).getTime()));
					insertPs.executeUpdate();
				}
				
				// The update runs even right after an insert; for a row that already existed, it
				// is what advances DQZ.
				updatePs = c.prepareStatement(String.format(updateSQl, CURRENT_TAB));
				updatePs.setInt(1, dqz);
				updatePs.setString(2, BeanUtils.getString(bean, "SXBH"));
				updatePs.setString(3, BeanUtils.getString(bean, "QZGS"));
				updatePs.setString(4, BeanUtils.getString(bean, "ORGID"));
				updatePs.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException(e.getMessage(), e);
			} finally {
				CloseUtils.closeStatements(insertPs, updatePs);
			}
		} 
		// The same value is returned whether or not it was stored.
		return dqz;
	}
	
	

	/**
	 * 释放编号
	 * @param orgid 组织ID
	 * @param xhmc 序号名称
	 * @param bh 编号
	 * @param user 用户编码
	 * @param sfgx 是否更新
	 * 
	 */
	public void free(String orgid, String xhmc, String bh, String user, boolean sfgx) {
		// Passes the connection on without committing or closing it; a null connection leads the
		// seven-argument free to open its own.
		Connection con = getTransactionManager().getConnection();
		this.free(con, orgid, xhmc, bh, user, sfgx);
	}
	
	
	/**
	 * 释放编号
	 * @param c 数据库链接
	 * @param orgid 组织ID
	 * @param xhmc 序号名称
	 * @param bh 编号
	 * @param user 用户编码
	 * @param sfgx 是否更新
	 * 
	 */
	public void free(Connection c, String orgid, String xhmc, String bh, String user, boolean sfgx){
		// A null date makes the time placeholders use the current time.
		this.free(c, orgid, xhmc, bh, user, null, sfgx);
	}
	


	/**
	 * 记录释放的编号
	 * @param c 数据库链接
	 * @param seq 系统配置参数
	 * @param strDqz 释放编号中的当前值
	 * @param user 用户编码
	 * @param sfgx 是否更新
	 * 
	 */
	private void delete(Connection c, DynaBean seq, String strDqz, String user, boolean sfgx) throws SQLException {	
		// 查询释放编号是否已存在
		StringBuilder sql = new StringBuilder()
			.append("SELECT COUNT(1) AS TOTAL FROM %1$s ")
			.append("WHERE BHLX = '1' AND SXBH = ? AND DQZ = ? AND QZ = ? AND ORGID = ?");
		
		// 插入编号语句
		StringBuilder sql2 = new StringBuilder()
			.append("INSERT INTO %1$s ")
			.append("(XH, SXBH, BHLX, ZXZ, ZDZ, DQZ, QZ, HZ, BZ, ORGID, CJR, CJSJ, XGR, XGSJ) ")
			.append("VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		ResultSet rs = null;
		
		try {
			// Checks for an identical released row first, so freeing the same number twice adds
			// only one row.
			ps = c.prepareStatement(String.format(sql.toString(), CURRENT_TAB));
			ps.setString(1, BeanUtils.getString(seq, "SXBH"));
			
			// A number that does not parse is looked up as 0.
			Integer dqz = NumericUtils.parseInteger(strDqz);
			
			ps.setInt(2, dqz==null ? 0 : dqz);
			ps.setString(3, BeanUtils.getString(seq, "QZGS"));
			ps.setString(4, BeanUtils.getString(seq, "ORGID"));
			
			rs = ps.executeQuery();
			
			int total = 0;
			if (rs.next()) {
				total = rs.getInt("TOTAL");
			}
			// The insert runs only if no matching released row exists.
			if (total == 0) { 
				ps2 = c.prepareStatement(String.format(sql2.toString(), CURRENT_TAB));
				ps2.setString(1, UUID.randomUUID().toString());
				ps2.setString(2, BeanUtils.getString(seq, "SXBH"));
				// "1" marks a released number; the counter row uses "0".
				ps2.setString(3, "1");
		
				Integer zdz = NumericUtils.parseInteger(BeanUtils.getString(seq, "ZDZ"));
				Integer zxz = NumericUtils.parseInteger(BeanUtils.getString(seq, "ZXZ"));
				ps2.setInt(4, zxz == null ? 0 : zxz);
				ps2.setInt(5, zdz == null ? 0 : zdz);
				// DQZ is parsed again as a long for the insert, with 0 when parsing fails.
				Long dqzLong = NumericUtils.parseLong(strDqz);
				ps2.setLong(6, dqzLong == null ? 0 : dqzLong);
				ps2.setString(7, BeanUtils.getString(seq, "QZGS"));
				ps2.setString(8, BeanUtils.getString(seq, "HZGS"));
				ps2.setString(9, BeanUtils.getString(seq, "BZ"));
				ps2.setString(10, BeanUtils.getString(seq, "ORGID"));
				ps2.setString(11, ActionHelper.getShareName());
				ps2.setTimestamp(12, new java.sql.Timestamp(new java.sql.Date(new Date().getTime()).getTime()));
				ps2.setString(13, ActionHelper.getShareName());
				ps2.setTimestamp(14, new java.sql.Timestamp(new java.sql.Date(new Date().getTime()).getTime()));
				
				ps2.execute();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps2, ps);
		}
	}
	
	/**
	 * 生成主键的方法(指定租户)
	 * @param c 可以为空，为空的情况下程序会新建连接并提交事务
	 * @param orgid 组织ID
	 * @param xlhmc 序列号名称
	 * @param replaceMap 需要替换的参数
	 * @param sfgx 是否更新
	 * @return 根据配置产生的序列号
	 * 
	 */
	public String generate(Connection c, String orgid, String xlhmc, Map<String, String> replaceMap, boolean sfgx) {
		// Works like the four-argument generate, except that extra #KEY# placeholders are taken
		// from replaceMap after the built-in ones.
		synchronized(xlhmc.intern()) {
			String val = "";
			if (c == null) {
				try {
					c = dao.getConnection();
					c.setAutoCommit(false);
					// The recursive call locks the same interned name again, which the holding
					// thread is allowed to do.
					val = generate(c, orgid, xlhmc, replaceMap, sfgx);
					c.commit();
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage(),e);
				} finally {
					CloseUtils.closeConnections(c);
				}
			} else {
				// 返回值
				StringBuilder returnValue = new StringBuilder(20);
				
				// 查询定义信息
				DynaBean seq = getXtcsgs(c, xlhmc, orgid);
				
				// 判断并抛出错误异常
				if (seq == null) {
					throw new RuntimeException("不能获得名称是【" + xlhmc + "】的序列号定义,请确认已经完成了正确的配置!");
				}
				
				// 参数获取处理
				String qz = BeanUtils.getString(seq, "QZGS").toUpperCase();
				String hz = BeanUtils.getString(seq, "HZGS");
				String no = BeanUtils.getString(seq, "LSHGS");
				
				//格式化
				qz = formatPrefix(qz, orgid, replaceMap);
				// The suffix goes through the same map replacement. Time placeholders here always
				// use the current time.
				hz = formatPrefix(hz, orgid, replaceMap);
				
				// The remaining steps match the four-argument generate: look up the definition,
				// format the prefix and suffix, get the serial, then join the parts.
				DecimalFormat format = new DecimalFormat(no); 
				seq.set("QZGS", qz);
				seq.set("HZGS", hz);
				
				// 获取当前值
				int dqz = getValue(seq, c, sfgx);
				
				
				String strDqz = format.format(dqz);
				
				val = returnValue.append(qz).append(strDqz).append(hz).toString();
				logger.info("【" + xlhmc + "】取得的编号是【" + val + "】");
			}
			return val;
		}
	} 
	
	/**
	 * 格式化前缀
	 * @param prefix  描述格式统一使用:#字段名#
	 *                   例如：#YEAR#=当前年份 (YEAR MONTH SHORTYEAR DATE HOUR MINUTE SECOND MS ORGID)
	 *                         #USERCODE#=当前用户的用户代号
	 * @param orgId 组织ID
	 * @param replaceMap 需要替换的参数
	 * @return 已经格式化的前缀
	 * 
	 */
	private String formatPrefix(String prefix, String orgId, Map<String, String> replaceMap) {
		// 获取格式化前缀
		prefix = formatPrefix(prefix,orgId);
		// 替换额外参数
		if(replaceMap != null && replaceMap.size() > 0) {
			//遍历map集合，加上# 号 替换掉
			Iterator<Entry<String, String>> it = replaceMap.entrySet().iterator();
			// Entries are applied in the map's iteration order, so a value holding another key's
			// #KEY# text may or may not be replaced next.
			while(it.hasNext()){
				Entry<String, String> entry=it.next();
				// Map entries are applied after the built-in placeholders, so a key such as YEAR
				// has no effect. Keys become part of a regular expression, and the prefix was
				// upper-cased beforehand, so only upper-case keys match in it. Values are
				// inserted literally.
				prefix = prefix.replaceAll("#" + entry.getKey() + "#", Matcher.quoteReplacement(entry.getValue()));
			}
		}
		// A null or empty map leaves only the built-in replacements.
		return prefix;
	}

	/**
	 * 生成主键的方法(指定租户)
	 * @param c 可以为空，为空的情况下程序会新建连接并提交事务
	 * @param orgid 组织ID
	 * @param xlhmc 序列号名称
	 * @param date  时间
	 * @param sfgx 是否更新
	 * @return 根据配置产生的序列号
	 * 
	 */
	public String generate(Connection c, String orgid, String xlhmc, Date date, boolean sfgx) {
		// The given date drives the time placeholders, so numbers can be made for another day.
		// Since counters are kept per expanded prefix, that date also chooses which counter is
		// advanced.
		synchronized(xlhmc.intern()) {
			String val = "";
			if ( c == null ) {
				try {
					c = dao.getConnection();
					c.setAutoCommit(false);
					val = generate(c, orgid, xlhmc, date, sfgx);
					c.commit();
				} catch ( Exception e ) {
					throw new RuntimeException(e.getMessage(),e);
				} finally {
					CloseUtils.closeConnections(c);
				}
			} else {
				// 返回值
				StringBuilder returnValue = new StringBuilder(20);
				
				// 查询定义信息
				DynaBean seq = getXtcsgs(c, xlhmc, orgid);
				
				// 判断并抛出错误异常
				if (seq == null) {
					throw new RuntimeException("不能获得名称是【" + xlhmc + "】的序列号定义,请确认已经完成了正确的配置!");
				}
				
				// 参数获取处理
				String qz = BeanUtils.getString(seq, "QZGS").toUpperCase();
				String hz = BeanUtils.getString(seq, "HZGS");
				String no = BeanUtils.getString(seq, "LSHGS");
				
				//格式化
				qz = formatPrefix(qz, orgid, date);
				// A null date falls back to the current time.
				hz = formatPrefix(hz, orgid, date);
				
				DecimalFormat format = new DecimalFormat(no); 
				seq.set("QZGS", qz);
				seq.set("HZGS", hz);
				
				// 获取当前值
				int dqz = getValue(seq, c, sfgx);
				
				
				String strDqz = format.format(dqz);
				
				val = returnValue.append(qz).append(strDqz).append(hz).toString();
				logger.info("【" + xlhmc + "】取得的编号是【" + val + "】");
			}
			return val;
		}
	}

	/**
	 * Prints the current time fields with the same padding formatPrefix uses; nothing in this
	 * class calls it.
	 */
	public static void main(String[] args) {
		System.out.println(String.format("%1$04d", Calendar.getInstance().get(Calendar.YEAR)));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.MONTH) + 1));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.DATE)));
		
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.MINUTE)));
		System.out.println(String.format("%1$02d", Calendar.getInstance().get(Calendar.SECOND)));
		System.out.println(String.format("%1$03d", Calendar.getInstance().get(Calendar.MILLISECOND)));
		
		// Prints "02" with no line break.
		System.out.printf("%1$02d", 2);
	}

	public void free(Connection c, String orgid, String xhmc, String bh, String user, Date date, boolean sfgx) {
		// With a null connection, a new one is opened with auto-commit off, the release is
		// recorded on it, and it is committed and closed.
		synchronized(xhmc) {
			if (c == null) {
				try {
					c = dao.getConnection();
					c.setAutoCommit(false);
					free(c, orgid, xhmc, bh, user, date, sfgx);
					c.commit();
				} catch ( SQLException e ) {
					// Only SQLException is wrapped here; the inner call already turns every
					// failure into a RuntimeException, which passes straight through.
					throw new RuntimeException(e.getMessage(),e);
				} finally {
					CloseUtils.closeConnections(c);
				}
			} else {
				try {
					// 查询定义信息
					DynaBean seq = getXtcsgs(c, xhmc, orgid);
					
					
					// 判断并抛出错误异常
					if (seq == null) {
						throw new RuntimeException("不能获得名称是【" + xhmc + "】的序列号定义,请确认已经完成了正确的配置!");
					}
					
					// 参数获取处理
					String qz = BeanUtils.getString(seq, "QZGS").toUpperCase();
					String hz = BeanUtils.getString(seq, "HZGS");
					
					// The date, or the current time, must expand to the same prefix used at
					// generation. Otherwise the stored QZ and the stripped serial will not match
					// the generated number.
					if(date != null) {
						qz = formatPrefix(qz, orgid,date);
						hz = formatPrefix(hz, orgid,date);
					} else {
						qz = formatPrefix(qz, orgid);
						hz = formatPrefix(hz, orgid);
					}

					seq.set("QZGS", qz);
					seq.set("HZGS", hz);
					
					// Removes the expanded prefix and suffix as literal text; for example,
					// "AB-0042-X" with "AB-" and "-X" leaves "0042", which delete parses as 42.
					String strDqz = bh.replace(qz, "").replace(hz, "");
					
					// 记录释放编号
					delete(c, seq, strDqz, user, sfgx);
				} catch (Exception e) {
					// Wraps every failure, the missing-definition error included, in a new
					// RuntimeException.
					throw new RuntimeException(e.getMessage(),e);
				}
			}
		}
	}
}
