/*
 * Reads and writes report templates in T_PLATFORM_BGDC_MB and their JS scripts in
 * T_PLATFORM_BGDC_MBSCRIPT through the injected ConnectionDB, always with bound ? parameters. Rows
 * are soft-deleted: the delete methods set SFYX to '0', and every query filters on SFYX = 1, so
 * removed rows drop out of lists and counts but stay in the tables. queryData4Page and queryCount
 * build the same WHERE clause, so a caller paging a search should pass both the same mbmc. Query
 * results go through the inherited convertUtilDate before they are returned.
 */
package com.fenrito.platform.wordreport.templete.dao;

import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.platform.wordreport.common.bean.BaseDAO;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.templete.model.ReportTempleteVO;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 模板管理DAO
 */
public class ReportTempleteDAO extends BaseDAO {
  /**
   * Shared by every method. Each call hands it SQL plus a parameter array whose order must match
   * the order of the ? placeholders.
   */
  private final ConnectionDB db;

  public ReportTempleteDAO(ConnectionDB db) {
    this.db = db;
  }

  /**
   * 根据查询条件分页查询列表数据
   * 查询的名称模糊匹配模板名称和分类
   * @param mbmc 模板名称或分类名称
   * @param page 当前页码
   * @param pageSize 每页数量
   * @return 数据列表
   */
  public List<Map<String, Object>> queryData4Page(String mbmc, int page, int pageSize) throws ServiceManagerException {
    // Stays null when no search text is given, so the query runs with no bound values.
    Object[] params = null;
    String sql = "SELECT ID,MBMC,MBFL,PXH,MBSM,MBWJ,SFYX,CJR,CJSJ,XGR,XGSJ,DQBB FROM T_PLATFORM_BGDC_MB WHERE SFYX = '1' ";

    if (StringUtils.isNotBlank(mbmc)) {
      params = new Object[2];
      // Adding a char to a String concatenates, so mbmc "abc" becomes "%abc%". The same pattern is
      // bound to both LIKE placeholders, so a row matches on either name or category.
      params[0] = '%' + mbmc + '%';
      params[1] = '%' + mbmc + '%';
      sql += "  AND ( MBMC LIKE ?";
      sql += " OR MBFL LIKE ? )";
    }
    // Ordering is applied before paging, so each page is a slice of the PXH order.
    sql += " ORDER BY PXH";

    // getPageSql wraps the full filtered and ordered statement; page and pageSize are passed
    // through without checks here.
    List<Map<String, Object>> result = db.excuteQuery(db.getPageSql(sql, page, pageSize), params);

    // 转换日期格式
    convertUtilDate(result);

    return result;
  }

  /**
   * 查询所有数据
   * @return 数据列表
   */
  public List<Map<String, Object>> queryData() {
    Object[] params = null;

    String sql = "SELECT ID,MBMC,MBFL,PXH,MBSM,MBWJ,SFYX,CJR,CJSJ,XGR,XGSJ,DQBB FROM T_PLATFORM_BGDC_MB WHERE SFYX = '1' ORDER BY PXH ";

    List<Map<String, Object>> result = db.excuteQuery(sql, params);

    // 转换日期格式
    convertUtilDate(result);

    return result;
  }

  /**
   * 修改模板信息
   * 根据模板的id修改模板信息
   * @param reportTempleteVO 模板信息
   * @return 影响行数
   */
  public int updateReportTempleteInfo(ReportTempleteVO reportTempleteVO) {
    // Array order follows the SET placeholders, with ID last for the WHERE clause.
    Object[] params = new Object[9];
    // Null fields are written as defaults rather than NULL: empty string for text, 0 for PXH, 1
    // for SFYX and the current date for XGSJ. CJR, CJSJ and XGR are not touched.
    params[0] = null == reportTempleteVO.getMbmc() ? "" : reportTempleteVO.getMbmc();
    params[1] = null == reportTempleteVO.getMbfl() ? "" : reportTempleteVO.getMbfl();
    params[2] = null == reportTempleteVO.getPxh() ? 0 : reportTempleteVO.getPxh();
    params[3] = null == reportTempleteVO.getMbsm() ? "" : reportTempleteVO.getMbsm();
    params[4] = null == reportTempleteVO.getMbwj() ? "" : reportTempleteVO.getMbwj();
    params[5] = null == reportTempleteVO.getSfyx() ? 1 : reportTempleteVO.getSfyx();
    Date now = new Date(System.currentTimeMillis());
    // A supplied XGSJ is converted by the inherited convertDate; otherwise today's java.sql.Date
    // is stored.
    params[6] = null == reportTempleteVO.getXgsj() ? now : convertDate(reportTempleteVO.getXgsj());
    params[7] = null == reportTempleteVO.getDqbb() ? "" : reportTempleteVO.getDqbb();
    // ID is bound as is; if no row has it, zero rows are updated.
    params[8] = reportTempleteVO.getId();

    String sql = "UPDATE T_PLATFORM_BGDC_MB SET MBMC = ?, MBFL = ?, PXH = ?, MBSM = ?, MBWJ = ?, SFYX = ?, XGSJ = ?, DQBB = ? WHERE ID = ?";

    return db.executeUpdate(sql, params);
  }

  /**
   * 添加模板信息
   * @param reportTempleteVO 模板信息模板信息
   * @return 影响行数
   */
  public int addReportTempleteInfo(ReportTempleteVO reportTempleteVO) {
    // ID comes from the caller and is not generated here. DQBB is not inserted;
    // ReportVersionDAO.addReportVersion sets it when a version is added.
    Object[] params = new Object[9];
    params[0] = reportTempleteVO.getId();
    params[1] = null == reportTempleteVO.getMbmc() ? "" : reportTempleteVO.getMbmc();
    params[2] = null == reportTempleteVO.getMbfl() ? "" : reportTempleteVO.getMbfl();
    params[3] = null == reportTempleteVO.getPxh() ? 0 : reportTempleteVO.getPxh();
    params[4] = null == reportTempleteVO.getMbsm() ? "" : reportTempleteVO.getMbsm();
    params[5] = null == reportTempleteVO.getMbwj() ? "" : reportTempleteVO.getMbwj();
    params[6] = null == reportTempleteVO.getSfyx() ? 1 : reportTempleteVO.getSfyx();
    Date now = new Date(System.currentTimeMillis());
    // CJSJ and XGSJ default to the same now value, so both timestamps match on a new row.
    params[7] = null == reportTempleteVO.getCjsj() ? now : convertDate(reportTempleteVO.getCjsj());
    params[8] = null == reportTempleteVO.getXgsj() ? now : convertDate(reportTempleteVO.getXgsj());

    String sql = "INSERT INTO  T_PLATFORM_BGDC_MB (ID, MBMC, MBFL, PXH, MBSM, MBWJ, SFYX, CJSJ, XGSJ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

    return db.executeUpdate(sql, params);
  }

  /**
   * 查询数据总量
   * @param mbmc 模板名称
   * @return 数据总量
   */
  public Long queryCount(String mbmc) {
    Object[] params = null;

    // Same filter as queryData4Page, so the count matches the paged list.
    String sql = "SELECT COUNT(1) COU FROM T_PLATFORM_BGDC_MB WHERE SFYX = '1' ";

    if (StringUtils.isNotBlank(mbmc)) {
      params = new Object[2];
      params[0] = '%' + mbmc + '%';
      params[1] = '%' + mbmc + '%';
      sql += "  AND ( MBMC LIKE ?";
      sql += " OR MBFL LIKE ? )";
    }

    Object num = db.executeQuerySingle(sql, params);

    // Drivers return COUNT as different numeric types, so each common type is widened to Long. A
    // null result passes through the final cast as null.
    if(num instanceof Long) {
      return (Long) num;
    } else if(num instanceof BigDecimal) {
      return ((BigDecimal) num).longValue();
    } else if(num instanceof Integer) {
      return ((Integer) num).longValue();
    }

    return (Long) num;
  }

  /**
   * 删除模板管理
   * @param ids 模板ID数组
   * @return 影响行数
   */
  public int deleteReportTemplete(String[] ids) {
    // Null or empty input returns 0 without touching the database, because IN() with no values is
    // not valid SQL.
    if(null == ids || ids.length == 0) {
      return 0;
    }

    // The id strings are bound directly, one per placeholder.
    Object[] params = ids;

    StringBuilder sb = new StringBuilder(248);
    sb.append("UPDATE T_PLATFORM_BGDC_MB SET SFYX = '0' WHERE ID IN(");
    // in
    for (int i = 0; i < ids.length; i++) {
      // Each id adds ", ?"; the leading comma after IN( is stripped afterwards.
      sb.append(", ?");
    }

    // For two ids the builder holds "...IN(, ?, ?". The replace turns it into "...IN( ?, ?", and
    // then the closing parenthesis is appended.
    return db.executeUpdate(sb.toString().replace("IN(,", "IN(") + ")", params);
  }

  /**
   * 添加模板JS脚本
   * @param param 模板信息
   * @return 影响行数
   */
  public int addScript(Map<String, Object> param) {
    // XH and MBXH are keys supplied by the caller, and SFYX is read from the map as an int. CJSJ
    // and XGSJ both get the same current date.
    Object[] params = new Object[6];
    params[0] = MapUtils.getString(param, "XH");
    params[1] = MapUtils.getString(param, "MBXH");
    params[2] = MapUtils.getString(param, "JBNR");
    params[3] = MapUtils.getInt(param, "SFYX");
    Date now = new Date(System.currentTimeMillis());
    params[4] = now;
    params[5] = now;

    String sql = "INSERT INTO  T_PLATFORM_BGDC_MBSCRIPT (XH, MBXH, JBNR, SFYX, CJSJ, XGSJ) VALUES (?, ?, ?, ?, ?, ?)";

    return db.executeUpdate(sql, params);
  }

  /**
   * 更新模板JS脚本内容和更新时间
   * @param param 模板信息
   * @return 影响行数
   */
  public int updateScript(Map<String, Object> param) {
    Object[] params = new Object[3];
    params[0] = MapUtils.getString(param, "JBNR");
    Date now = new Date(System.currentTimeMillis());
    params[1] = now;
    // Only JBNR and XGSJ change; the row is matched by the script key XH.
    params[2] = MapUtils.getString(param, "XH");

    String sql = "UPDATE T_PLATFORM_BGDC_MBSCRIPT SET JBNR = ?, XGSJ = ? WHERE XH = ?";

    return db.executeUpdate(sql, params);
  }

  /**
   * 删除模板脚本
   * @param mbbhs 模板编号
   * @return 影响行数
   */
  public int deleteScript(String[] mbbhs) {
    if(null == mbbhs || mbbhs.length == 0) {
      return 0;
    }

    Object[] params = mbbhs;

    StringBuilder sb = new StringBuilder(248);
    // Matches on the template key MBXH, so every script of the given templates is soft-deleted.
    // The IN list is built the same way as in deleteReportTemplete.
    sb.append("UPDATE T_PLATFORM_BGDC_MBSCRIPT SET SFYX = '0' WHERE MBXH IN(");
    // in
    for (int i = 0; i < mbbhs.length; i++) {
      sb.append(", ?");
    }

    return db.executeUpdate(sb.toString().replace("IN(,", "IN(") + ")", params);
  }

  /**
   * 根据模板序号查询脚本内容
   * @param mbxh 模板序号
   * @return 查询结果
   */
  public List<Map<String, Object>> queryScript(String mbxh) {
    // Returns the active scripts of one template, matched on MBXH.
    String sql = "SELECT XH, MBXH, JBNR, CJR, CJSJ, XGR, XGSJ FROM T_PLATFORM_BGDC_MBSCRIPT WHERE MBXH = ? AND SFYX = 1";

    Object[] params = new Object[] {mbxh};

    List<Map<String, Object>> result = db.excuteQuery(sql, params);

    // 转换日期格式
    convertUtilDate(result);

    return result;
  }

  /**
   * 查询所有脚本内容
   * @return 脚本内容;
   */
  public List<Map<String, Object>> queryAllScript() {
    String sql = "SELECT XH, MBXH, JBNR, CJR, CJSJ, XGR, XGSJ FROM T_PLATFORM_BGDC_MBSCRIPT WHERE SFYX = 1";

    // There are no placeholders, so an empty array is passed.
    List<Map<String, Object>> result = db.excuteQuery(sql, new Object[0]);

    // 转换日期格式
    convertUtilDate(result);

    return result;
  }
}
