/*
 * Manages template versions in T_PLATFORM_BGDC_MBBB; each version is keyed by XH and linked to its
 * template by MBXH. Adding a version also sets the template's DQBB in T_PLATFORM_BGDC_MB to the
 * new version's XH, which makes the most recently added version the current one. Every query skips
 * rows whose SFYX is not 1, and deletion only sets SFYX to 0. The per-template queries reject an
 * empty mbxh with ReportTempleteException before building SQL. The paged list and the count share
 * one filter, so their results agree.
 */
package com.fenrito.platform.wordreport.templete.dao;

import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.platform.wordreport.common.bean.BaseDAO;
import com.fenrito.platform.wordreport.templete.exception.ReportTempleteException;
import com.fenrito.platform.wordreport.templete.model.ReportVersionVO;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 模板版本DAO
 */
public class ReportVersionDAO extends BaseDAO {

  private final ConnectionDB db;

  public ReportVersionDAO(ConnectionDB db) {
    this.db = db;
  }

  /**
   * 根据模板序号，查询版本号
   * @param mbxh 模板序号
   * @param bbh 版本号
   * @param page 当前页
   * @param pageSize 每页数量
   * @return 版本列表
   */
  public List<Map<String, Object>> queryData4Page(String mbxh, String bbh, int page, int pageSize) throws ServiceManagerException {
    // isEmpty rejects only null or ""; a whitespace-only mbxh gets through.
    if (StringUtils.isEmpty(mbxh)) {
      throw new ReportTempleteException("查询模板版本列表时必须传入模板序号");
    }

    String sql = "SELECT XH,MBXH,SFYX,MBWJ,BBH,DCCS,CJSJ,CJR,XGSJ,XGR,ORGID FROM T_PLATFORM_BGDC_MBBB WHERE SFYX = 1 AND MBXH = ? ";

    Object[] params = null;

    // With a version filter the params are [mbxh, "%bbh%"], otherwise just [mbxh], matching the
    // number of placeholders.
    if (StringUtils.isNotBlank(bbh)) {
      sql += " AND BBH LIKE ?";
      params = new Object[2];
      params[0] = mbxh;
      params[1] = '%' + bbh + '%';
    } else {
      params = new Object[1];
      params[0] = mbxh;
    }
    // Newest first by XH, applied before paging.
    sql += " ORDER BY XH DESC";

    List<Map<String, Object>> result = db.excuteQuery(db.getPageSql(sql, page, pageSize), params);

    // 转换日期格式
    convertUtilDate(result);

    return result;
  }

  /**
   * 根据模板序号查询总数
   * @param mbxh 模板序号
   * @param bbh 版本号
   * @return 总数
   */
  public Long queryCount(String mbxh, String bbh) {
    if (StringUtils.isEmpty(mbxh)) {
      throw new ReportTempleteException("查询模板版本列表时必须传入模板序号");
    }

    Object[] params = null;

    // Same filter as queryData4Page, so the count matches the paged list.
    String sql = "SELECT COUNT(0) FROM T_PLATFORM_BGDC_MBBB WHERE SFYX = 1 AND MBXH = ? ";

    if (StringUtils.isNotBlank(bbh)) {
      sql += " AND BBH LIKE ?";
      params = new Object[2];
      params[0] = mbxh;
      params[1] = '%' + bbh + '%';
    } else {
      params = new Object[1];
      params[0] = mbxh;
    }

    Object num = db.executeQuerySingle(sql, params);

    // Drivers return COUNT as different numeric types, so each common type is widened to Long;
    // null passes through as null.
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
   * Lists every active version of one template, newest XH first, without paging.
   */
  public List<Map<String, Object>> queryData(String mbxh) throws ServiceManagerException {
    if (StringUtils.isEmpty(mbxh)) {
      throw new ReportTempleteException("查询模板版本列表时必须传入模板序号");
    }

    String sql = "SELECT XH,MBXH,SFYX,MBWJ,BBH,DCCS,CJSJ,CJR,XGSJ,XGR,ORGID FROM T_PLATFORM_BGDC_MBBB WHERE SFYX = 1 AND MBXH = ? ";

    Object[] params = new Object[1];
    params[0] = mbxh;

    sql += " ORDER BY XH DESC";

    List<Map<String, Object>> result = db.excuteQuery(sql, params);

    // 转换日期格式
    convertUtilDate(result);

    return result;
  }

  /**
   * Returns the active versions of all templates, with no ORDER BY.
   */
  public List<Map<String, Object>> queryAllData() throws ServiceManagerException {

    String sql = "SELECT XH,MBXH,SFYX,MBWJ,BBH,DCCS,CJSJ,CJR,XGSJ,XGR,ORGID FROM T_PLATFORM_BGDC_MBBB WHERE SFYX = 1 ";

    Object[] params = null;

    List<Map<String, Object>> result = db.excuteQuery(sql, params);

    // 转换日期格式
    convertUtilDate(result);

    return result;
  }

  /**
   * 根据版本序号修改版本信息
   * @param version 版本参数
   * @return 影响行数
   */
  public int updateReportVersion(ReportVersionVO version) {
    // A null version returns 0 without touching the database, while missing XH or MBXH throws.
    if (null == version) {
      return 0;
    }

    if (StringUtils.isEmpty(version.getXh()) || StringUtils.isEmpty(version.getMbxh())) {
      throw new ReportTempleteException("更新模板版本时缺失版本序号和模板序号");
    }

    String sql = "UPDATE T_PLATFORM_BGDC_MBBB SET ";
    StringBuilder sqlAppend = new StringBuilder(32);

    List<Object> paramsList = new ArrayList<>();

    // Only non-null fields are added to SET. Each fragment ends with a comma because XGSJ is
    // always appended after them, so with no fields set only XGSJ changes.
    if (null != version.getMbwj()) {
      paramsList.add(version.getMbwj());
      sqlAppend.append("MBWJ = ?,");
    }

    if (null != version.getDccs()) {
      paramsList.add(version.getDccs());
      sqlAppend.append("DCCS = ?,");
    }

    if (null != version.getBbh()) {
      paramsList.add(version.getBbh());
      sqlAppend.append("BBH = ?,");
    }

    int dynamicParamSize = paramsList.size();

    // 动态字段参数之后依次为修改时间、版本序号、模板序号
    Object[] params = new Object[dynamicParamSize + 3];

    if (dynamicParamSize > 0) {
      for (int i = 0; i < dynamicParamSize; i++) {
        params[i] = paramsList.get(i);
      }
    }

    // With MBWJ and BBH set this gives "SET MBWJ = ?,BBH = ?, XGSJ = ? WHERE XH = ? AND MBXH = ?".
    sql += (sqlAppend.toString() + " XGSJ = ? WHERE XH = ? AND MBXH = ?");

    Object sqlTime = new java.sql.Date(System.currentTimeMillis());
    // The fixed parameters follow the dynamic ones: XGSJ, then XH and MBXH for the WHERE clause.
    params[0 + dynamicParamSize] = sqlTime;
    params[1 + dynamicParamSize] = version.getXh();
    params[2 + dynamicParamSize] = version.getMbxh();

    return db.executeUpdate(sql, params);
  }

  /**
   * 添加模板版本，同时更新模板当前版本
   * @param version 版本参数
   * @return 影响行数
   */
  public int addReportVersion(ReportVersionVO version) {
    // DCCS always starts at 0 for a new version. Other nulls default to "", 1 for SFYX and now for
    // the timestamps.
    Object[] addParam = new Object[8];
    addParam[0] = version.getXh();
    addParam[1] = null == version.getMbxh() ? "" : version.getMbxh();
    addParam[2] = null == version.getSfyx() ? 1 : version.getSfyx();
    addParam[3] = null == version.getMbwj() ? "" : version.getMbwj();
    addParam[4] = null == version.getBbh() ? "" : version.getBbh();
    addParam[5] = 0;
    Date now = new Date(System.currentTimeMillis());
    addParam[6] = null == version.getCjsj() ? now : convertDate(version.getCjsj());
    addParam[7] = null == version.getXgsj() ? now : convertDate(version.getXgsj());

    List<Object[]> params = new ArrayList<Object[]>();
    params.add(addParam);

    String addSql = "INSERT INTO T_PLATFORM_BGDC_MBBB(XH, MBXH, SFYX, MBWJ, BBH, DCCS, CJSJ, XGSJ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    List<String> sqls = new ArrayList<String>();
    sqls.add(addSql);

     // 更新模板的版本号
    Object[] updateParam = new Object[3];
    // The template's DQBB becomes the new version's XH and its XGSJ the same now value; the
    // template ID is matched against MBXH.
    updateParam[0] = version.getXh();
    updateParam[1] = now;
    updateParam[2] = null == version.getMbxh() ? "" : version.getMbxh();
    params.add(updateParam);

    String updateSql = "UPDATE T_PLATFORM_BGDC_MB SET DQBB = ?, XGSJ = ? WHERE ID = ?";
    sqls.add(updateSql);

    // The list form of executeUpdate receives statements and parameter arrays paired by index: the
    // insert first, then the template update.
    return db.executeUpdate(sqls, params);
  }

  /**
   * 删除版本
   * @param xhs 包含所有需要删除的版本序号的数组
   * @return 影响行数
   */
  public int deleteReportVersion(String[] xhs) {
    StringBuilder sb = new StringBuilder(248);
    sb.append("UPDATE T_PLATFORM_BGDC_MBBB SET SFYX = 0 WHERE XH IN(");
    // One slot per key; xhs is dereferenced here, so a null array fails at this line.
    Object[] params = new Object[xhs.length];

    for (int i = 0; i < xhs.length; i++) {
      // Each key adds ", ?". The replace below strips the comma after IN(, giving for example "IN(
      // ?, ?)".
      sb.append(", ?");
      params[i] = xhs[i];
    }
    return db.executeUpdate(sb.toString().replace("IN(,", "IN(") + ")", params);

  }
}
