/*
 * Reads and writes data set rows in T_PLATFORM_SJJ, their linked data item rows in
 * T_PLATFORM_DTCXFW_SJX and template-to-data-set links in T_PLATFORM_BGDC_MBYSJJGX, all through
 * the injected ConnectionDB. The multi-table add, update and delete methods look for optional
 * entries in a caller map, build one statement with positional parameters per entry found, and
 * pass the SQL and parameter lists to executeUpdate in a single call. Query methods join each data
 * set to its item via DTFUBS = SJX.XH and pass rows through convertUtilDate. The count methods
 * normalise the driver's count type to Long.
 */
package com.fenrito.platform.wordreport.dataset.dao;

import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.dynamicservice.utils.TransformUtil;
import com.fenrito.platform.wordreport.common.bean.BaseDAO;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.dataset.model.DataSetVO;
import com.fenrito.platform.wordreport.mapping.model.MappingVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * @className : DataSetDAO
 * @description : 数据集
 */
public class DataSetDAO extends BaseDAO {

    /**
     * Supplied by the caller; every statement in this class runs on it.
     */
    private final ConnectionDB db;

    /**
     * Whitelist of item columns that putUpdate may set. Map keys outside it are skipped and never
     * become part of the SQL text.
     */
    private static final Set<String> SJX_COLUMNS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "FWXH", "DM", "MC", "SFYX", "SJLX", "SJZY", "CS", "SJYMC", "SFFY", "CJR", "CJSJ", "XGR", "XGSJ")));

    public DataSetDAO(ConnectionDB db) {
        this.db = db;
    }

    /**
     * A blank xh lists all data sets; otherwise the list is filtered on XH. Paging comes from
     * getPageSql wrapping the base SQL, and params stays null when there is no filter.
     */
    public List<Map<String, Object>> queryData4Page(String xh, int page, int pageSize) throws ServiceManagerException {
        Object[] params = null;
        String sql = "SELECT XH,BS,SJJJJ,CCLX,DTFUBS,SFYX,CJR,CJSJ,XGR,XGSJ FROM T_PLATFORM_SJJ";
        if (StringUtils.isNotBlank(xh)) {
            params = new Object[1];
            params[0] = xh;
            sql += " WHERE XH = ?";
        }
        List<Map<String, Object>> result = db.excuteQuery(db.getPageSql(sql, page, pageSize), params);
        convertUtilDate(result);
        return result;
    }

    /**
     * Each of the three map keys is optional. Statements are queued as item, then data set, then
     * mapping. With no key present, empty lists go to executeUpdate.
     */
    public int addData(Map<String, Object> addMap) {
        List<String> sqlLst = new ArrayList<>();
        List<Object[]> paramsLst = new ArrayList<>();
        // A single timestamp is taken per call, so every CJSJ and XGSJ value inserted here carries
        // the same time.
        java.sql.Date sqlTime = new java.sql.Date(System.currentTimeMillis());

        if (addMap.containsKey("dynamicserviceData")) {
            Map<String, Object> dynamicserviceData = (Map<String, Object>)addMap.get("dynamicserviceData");
            Object[] params = new Object[14];
            params[0] = MapUtils.getString(dynamicserviceData, "XH");
            params[1] = MapUtils.getString(dynamicserviceData, "FWXH");
            params[2] = MapUtils.getString(dynamicserviceData, "DM");
            params[3] = MapUtils.getString(dynamicserviceData, "MC");
            params[4] = MapUtils.getString(dynamicserviceData, "SFYX");
            params[5] = MapUtils.getString(dynamicserviceData, "SJLX");
            params[6] = MapUtils.getString(dynamicserviceData, "SJZY");
            params[7] = MapUtils.getString(dynamicserviceData, "CS");
            params[8] = MapUtils.getString(dynamicserviceData, "SJYMC");
            params[9] = MapUtils.getString(dynamicserviceData, "SFFY");
            params[10] = MapUtils.getString(dynamicserviceData, "CJR");
            // Creation and modification times come from the server clock; any CJSJ or XGSJ in the
            // map is ignored.
            params[11] = sqlTime;
            params[12] = MapUtils.getString(dynamicserviceData, "XGR");
            params[13] = sqlTime;
            String sql = "insert into T_PLATFORM_DTCXFW_SJX (XH,FWXH,DM,MC,SFYX,SJLX,SJZY,CS,SJYMC,SFFY,CJR,CJSJ,XGR,XGSJ)values "
                    + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            sqlLst.add(sql);
            paramsLst.add(params);
        }

        if (addMap.containsKey("dataSetVO")) {
            DataSetVO dataSetVO = (DataSetVO)addMap.get("dataSetVO");
            Object[] params = new Object[9];
            params[0] = dataSetVO.getXh();
            params[1] = dataSetVO.getBs();
            // FL and SJJJJ default to an empty string when null. SFYX defaults to 1, so a new data
            // set is valid unless the caller sets it otherwise.
            params[2] = null == dataSetVO.getFl() ? "" : dataSetVO.getFl();
            params[3] = null == dataSetVO.getSjjjj() ? "" : dataSetVO.getSjjjj();
            params[4] = dataSetVO.getCclx();
            params[5] = dataSetVO.getDtfubs();
            params[6] = null == dataSetVO.getSfyx() ? 1 : dataSetVO.getSfyx();
            params[7] = sqlTime;
            params[8] = sqlTime;
            String sql = "INSERT INTO  T_PLATFORM_SJJ (XH, BS, FL, SJJJJ, CCLX, DTFUBS, SFYX, CJSJ, XGSJ) VALUES "
                    + "(?, ?, ?, ?, ?, ?, ?, ?, ?)";
            sqlLst.add(sql);
            paramsLst.add(params);
        }

        if (addMap.containsKey("mappingVO")) {
            MappingVO mappingVO = (MappingVO)addMap.get("mappingVO");
            Object[] params = new Object[8];
            params[0] = mappingVO.getId();
            params[1] = mappingVO.getMbbh();
            // Only the first element of sjjxhList is linked. An empty list throws here, before any
            // statement is executed.
            params[2] = mappingVO.getSjjxhList().get(0);
            params[3] = mappingVO.getCjr();
            params[4] = sqlTime;
            params[5] = mappingVO.getXgr();
            params[6] = sqlTime;
            params[7] = mappingVO.getOrgid();
            String sql = "INSERT INTO  T_PLATFORM_BGDC_MBYSJJGX (ID, MBBH, SJJXH, CJR, CJSJ, XGR, XGSJ, ORGID) VALUES "
                    + "(?, ?, ?, ?, ?, ?, ?, ?)";
            sqlLst.add(sql);
            paramsLst.add(params);
        }
        // The int returned is whatever executeUpdate reports for the whole batch.
        return db.executeUpdate(sqlLst, paramsLst);
    }

    public int updateData(Map<String, Object> updateMap) {
        List<String> sqlLst = new ArrayList<>();
        List<Object[]> paramsLst = new ArrayList<>();
        java.sql.Date sqlTime = new java.sql.Date(System.currentTimeMillis());

        // The item row is matched by XH. These nine columns are written from the map, while FWXH
        // and the creation columns keep their stored values.
        if (updateMap.containsKey("dynamicserviceData")) {
            Map<String, Object> dynamicserviceData = (Map<String, Object>)updateMap.get("dynamicserviceData");
            Object[] params = new Object[10];
            params[0] = MapUtils.getString(dynamicserviceData, "DM");
            params[1] = MapUtils.getString(dynamicserviceData, "MC");
            params[2] = MapUtils.getString(dynamicserviceData, "SFYX");
            params[3] = MapUtils.getString(dynamicserviceData, "SJLX");
            params[4] = MapUtils.getString(dynamicserviceData, "SJZY");
            params[5] = MapUtils.getString(dynamicserviceData, "CS");
            params[6] = MapUtils.getString(dynamicserviceData, "SJYMC");
            params[7] = MapUtils.getString(dynamicserviceData, "SFFY");
            params[8] = MapUtils.getString(dynamicserviceData, "XGR");
            params[9] = MapUtils.getString(dynamicserviceData, "XH");
            String sql = "UPDATE T_PLATFORM_DTCXFW_SJX SET  DM = ?, MC = ?, SFYX = ?, SJLX = ?, SJZY = ?, CS = ?, SJYMC = ?, SFFY = ?, XGR = ? "
                    + "WHERE XH = ?";
            sqlLst.add(sql);
            paramsLst.add(params);
        }

        if (updateMap.containsKey("dataSetVO")) {
            DataSetVO dataSetVO = (DataSetVO)updateMap.get("dataSetVO");
            // Overwrites the data set row by XH. FL and SJJJJ are bound as given, without the
            // empty-string defaults used on insert, and XGSJ is set to now.
            Object[] params = new Object[8];
            params[0] = dataSetVO.getBs();
            params[1] = dataSetVO.getFl();
            params[2] = dataSetVO.getSjjjj();
            params[3] = dataSetVO.getCclx();
            params[4] = dataSetVO.getDtfubs();
            params[5] = dataSetVO.getSfyx();
            params[6] = sqlTime;
            params[7] = dataSetVO.getXh();
            String sql = "UPDATE T_PLATFORM_SJJ SET BS = ?, FL = ?, SJJJJ = ?, CCLX = ?, DTFUBS = ?, SFYX = ?, XGSJ = ? "
                    + "WHERE XH = ?";
            sqlLst.add(sql);
            paramsLst.add(params);
        }
        // Re-points template links from OLDSJJXH to SJJXH. With a non-blank MBBH only that
        // template's links move, for example MBBH "T1" appends "AND MBBH = ?" and a fourth
        // parameter. Otherwise every link to the old data set is moved.
        if (updateMap.containsKey("mappingMap")) {
            Map<String, Object> mappingMap = (Map<String, Object>)updateMap.get("mappingMap");
            Object[] params = new Object[4];
            String sql = "UPDATE T_PLATFORM_BGDC_MBYSJJGX SET SJJXH = ?, XGSJ = ? WHERE SJJXH = ? ";
            if (mappingMap.containsKey("MBBH") && StringUtils.isNotBlank(MapUtils.getString(mappingMap, "MBBH"))) {
                params = new Object[4];
                params[0] = MapUtils.getString(mappingMap, "SJJXH");
                params[1] = sqlTime;
                params[2] = MapUtils.getString(mappingMap, "OLDSJJXH");
                params[3] = MapUtils.getString(mappingMap, "MBBH");
                sql += "AND MBBH = ? ";
            } else {
                params = new Object[3];
                params[0] = MapUtils.getString(mappingMap, "SJJXH");
                params[1] = sqlTime;
                params[2] = MapUtils.getString(mappingMap, "OLDSJJXH");
            }
            sqlLst.add(sql);
            paramsLst.add(params);
        }
        return db.executeUpdate(sqlLst, paramsLst);
    }

    public int deleteData(Map<String, Object> deleteMap) {
        List<String> sqlLst = new ArrayList<>();
        List<Object[]> paramsLst = new ArrayList<>();

        // Builds the IN list with one ", ?" per key and then collapses the leading "IN(,". For
        // example, two keys give "XH IN( ?, ?)". A null or empty array returns 0 at once and runs
        // nothing.
        if (deleteMap.containsKey("dtfuBSs")) {
            String[] xhs = (String[])deleteMap.get("dtfuBSs");
            if (null == xhs || xhs.length == 0) {
                return 0;
            }
            // The String[] is bound directly as the parameter array, one element per placeholder.
            Object[] params = xhs;
            StringBuilder sb = new StringBuilder(248);
            sb.append("DELETE FROM T_PLATFORM_DTCXFW_SJX WHERE XH IN(");
            for (int i = 0; i < xhs.length; i++) {
                sb.append(", ?");
            }
            sqlLst.add(sb.toString().replace("IN(,", "IN(") + ")");
            paramsLst.add(params);
        }

        // Same IN-list build as above. An empty array here also returns 0 and drops any item
        // delete already queued.
        if (deleteMap.containsKey("dataSetXHs")) {
            String[] xhs = (String[])deleteMap.get("dataSetXHs");
            if (null == xhs || xhs.length == 0) {
                return 0;
            }
            Object[] params = xhs;
            StringBuilder sb = new StringBuilder(248);
            sb.append("DELETE FROM T_PLATFORM_SJJ WHERE XH IN(");
            for (int i = 0; i < xhs.length; i++) {
                sb.append(", ?");
            }
            sqlLst.add(sb.toString().replace("IN(,", "IN(") + ")");
            paramsLst.add(params);
        }

        if (deleteMap.containsKey("mappingMap")) {
            Map<String, Object> mappingMap = (Map<String, Object>)deleteMap.get("mappingMap");
            List<Object> lstParam = new ArrayList<>();
            // The link delete is always filtered by MBBH. A non-blank SJJXH narrows it to one
            // link; otherwise every link of the template is removed.
            String sql = "DELETE FROM T_PLATFORM_BGDC_MBYSJJGX WHERE MBBH = ? ";
            lstParam.add(MapUtils.getString(mappingMap, "MBBH"));
            if (StringUtils.isNotBlank(MapUtils.getString(mappingMap, "SJJXH"))) {
                sql += " AND SJJXH = ? ";
                lstParam.add(MapUtils.getString(mappingMap, "SJJXH"));
            }
            sqlLst.add(sql);
            paramsLst.add(lstParam.toArray());
        }
        return db.executeUpdate(sqlLst, paramsLst);
    }

    /**
     * Runs the same statement as the dataSetVO branch of updateData, as a single statement rather
     * than a batch.
     */
    public int updateDataSet(DataSetVO dataSetVO) {
        Object[] params = new Object[8];
        params[0] = dataSetVO.getBs();
        params[1] = dataSetVO.getFl();
        params[2] = dataSetVO.getSjjjj();
        params[3] = dataSetVO.getCclx();
        params[4] = dataSetVO.getDtfubs();
        params[5] = dataSetVO.getSfyx();
        params[6] = new java.sql.Date(System.currentTimeMillis());
        params[7] = dataSetVO.getXh();
        String sql = "UPDATE T_PLATFORM_SJJ SET BS = ?, FL = ?, SJJJJ = ?, CCLX = ?, DTFUBS = ?, SFYX = ?, XGSJ = ? WHERE XH = ?";
        return db.executeUpdate(sql, params);
    }

    /**
     * Counts data sets with the same BS. When xh is set, that row is excluded so an edited record
     * does not clash with itself. Example: bs "A" and xh "5" count rows with BS 'A' and XH other
     * than 5.
     */
    public Long queryBsCount(DataSetVO dataSetVO) {
        Object[] params = null;
        StringBuilder sql = new StringBuilder("SELECT COUNT(1) COUNT FROM T_PLATFORM_SJJ WHERE BS = ? ");
        if (StringUtils.isNotBlank(dataSetVO.getXh())) {
            sql.append(" AND XH <> ?");
            params = new Object[2];
            params[0] = dataSetVO.getBs();
            params[1] = dataSetVO.getXh();
        } else {
            params = new Object[1];
            params[0] = dataSetVO.getBs();
        }
        Object num = db.executeQuerySingle(sql.toString(), params);
        // 不同数据库返回的计数类型不同
        if (num instanceof Long) {
            return (Long)num;
        }
        if (num instanceof BigDecimal) {
            return ((BigDecimal)num).longValue();
        }
        if (num instanceof Integer) {
            return ((Integer)num).longValue();
        }
        // A null result or any other type reaches this cast: null returns null, and another type
        // throws ClassCastException.
        return (Long)num;
    }

    public List<Map<String, Object>> queryByMbbh(String mbbh) {
        Object[] params = new Object[1];
        // The left join keeps data sets with no matching item, leaving the SJX columns null. The
        // subquery picks data sets linked to the template. Rows are ordered by CCLX, then by XH
        // descending.
        String sql = "SELECT SJJ.XH, SJJ.BS, SJJ.SJJJJ, SJJ.CCLX, SJJ.DTFUBS, SJJ.SFYX, SJX.FWXH, SJX.DM, SJX.MC, SJX.SJLX, SJX.SJZY, "
                + "SJX.CS, SJX.SFFY, SJX.SJYMC  FROM T_PLATFORM_SJJ SJJ LEFT JOIN T_PLATFORM_DTCXFW_SJX SJX ON SJJ.DTFUBS = SJX.XH "
                + "WHERE SJJ.XH IN (SELECT GX.SJJXH FROM T_PLATFORM_BGDC_MBYSJJGX GX WHERE  GX.MBBH = ?) ORDER BY SJJ.CCLX, SJJ.XH DESC";
        params[0] = mbbh;
        List<Map<String, Object>> result = db.excuteQuery(sql, params);
        convertUtilDate(result);
        return result;
    }

    public List<Map<String, Object>> queryByMbbhAndBS(String mbbh, String bs) {
        Object[] params = new Object[2];
        // The BS condition sits inside the subquery but refers to the outer SJJ alias, so it still
        // restricts the outer rows.
        String sql = "SELECT SJJ.XH, SJJ.BS, SJJ.SJJJJ, SJJ.CCLX, SJJ.DTFUBS, SJJ.SFYX, SJX.FWXH, SJX.DM, SJX.MC, SJX.SJLX, SJX.SJZY, "
                + "SJX.CS, SJX.SFFY, SJX.SJYMC  FROM T_PLATFORM_SJJ SJJ LEFT JOIN T_PLATFORM_DTCXFW_SJX SJX ON SJJ.DTFUBS = SJX.XH "
                + "WHERE SJJ.XH IN (SELECT GX.SJJXH FROM T_PLATFORM_BGDC_MBYSJJGX GX WHERE  GX.MBBH = ? AND SJJ.BS = ?) ORDER BY SJJ.CCLX, SJJ.XH DESC";
        params[0] = mbbh;
        params[1] = bs;
        List<Map<String, Object>> result = db.excuteQuery(sql, params);
        convertUtilDate(result);
        return result;
    }

    public List<Map<String, Object>> queryData() {
        Object[] params = null;
        // Returns every data set with its item, without filter or paging.
        String sql = "SELECT SJJ.XH, SJJ.BS, SJJ.SJJJJ, SJJ.CCLX, SJJ.DTFUBS, SJJ.SFYX, SJX.FWXH, SJX.DM, SJX.MC, SJX.SJLX, SJX.SJZY, "
                + "SJX.CS, SJX.SFFY, SJX.SJYMC  FROM T_PLATFORM_SJJ SJJ LEFT JOIN T_PLATFORM_DTCXFW_SJX SJX ON SJJ.DTFUBS = SJX.XH "
                + "ORDER BY SJJ.XH DESC";
        List<Map<String, Object>> result = db.excuteQuery(sql, params);
        convertUtilDate(result);
        return result;
    }

    /**
     * Lists only data sets with SFYX '1' and CCLX '1'. A non-blank condition is wrapped in % and
     * matched against BS or FL, so "abc" becomes "%abc%". ORDER BY is added before getPageSql, so
     * pages follow XH descending.
     */
    public List<Map<String, Object>> queryPublic4Page(String condition, int pageNumber, int pageSize) {
        Object[] params = null;
        String sql = "SELECT SJJ.XH, SJJ.BS, SJJ.FL, SJJ.SJJJJ, SJJ.CCLX, SJJ.DTFUBS, SJJ.SFYX, SJX.FWXH, SJX.DM, SJX.MC, "
                + "SJX.SJLX, SJX.SJZY, SJX.CS, SJX.SFFY, SJX.SJYMC  FROM T_PLATFORM_SJJ SJJ LEFT JOIN "
                + "T_PLATFORM_DTCXFW_SJX SJX ON SJJ.DTFUBS = SJX.XH WHERE SJJ.SFYX = '1' AND CCLX = '1' ";
        if (StringUtils.isNotBlank(condition)) {
            params = new Object[2];
            params[0] = '%' + condition + '%';
            params[1] = '%' + condition + '%';
            sql += " AND (BS LIKE ? OR FL LIKE ?)";
        }
        sql += " ORDER BY SJJ.XH DESC";

        List<Map<String, Object>> result = db.excuteQuery(db.getPageSql(sql, pageNumber, pageSize), params);
        convertUtilDate(result);
        return result;
    }

    /**
     * Uses the same filter as queryPublic4Page without ordering or paging, so the total matches
     * that listing.
     */
    public Long queryPublic4PageCount(String condition) {
        Object[] params = null;
        String sql = "SELECT COUNT(1) COU FROM T_PLATFORM_SJJ SJJ LEFT JOIN T_PLATFORM_DTCXFW_SJX SJX ON SJJ.DTFUBS = SJX.XH "
                + "WHERE SJJ.SFYX = '1' AND CCLX = '1' ";
        if (StringUtils.isNotBlank(condition)) {
            params = new Object[2];
            params[0] = '%' + condition + '%';
            params[1] = '%' + condition + '%';
            sql += " AND (BS LIKE ? OR FL LIKE ?)";
        }

        Object num = db.executeQuerySingle(sql, params);
        // 不同数据库返回的计数类型不同
        if (num instanceof Long) {
            return (Long)num;
        }
        if (num instanceof BigDecimal) {
            return ((BigDecimal)num).longValue();
        }
        if (num instanceof Integer) {
            return ((Integer)num).longValue();
        }
        return (Long)num;
    }

    /**
     * 删除公用数据集:按传入的数据项更新数据项，并逻辑删除数据集
     */
    public int delete4Public(Map<String, Object> deleteMap) {
        // Item updates are queued first, one per map in sjxList. The data sets are then
        // soft-deleted by setting SFYX to '0', so no row is removed. An empty dataSetXHs array
        // returns 0 and also drops the queued item updates.
        List<String> sqlLst = new ArrayList<>();
        List<Object[]> paramsLst = new ArrayList<>();

        // 更新数据项
        if (deleteMap.containsKey("sjxList")) {
            List<Map<String, Object>> sjxList = (List<Map<String, Object>>)deleteMap.get("sjxList");
            for (Map<String, Object> service : sjxList) {
                putUpdate(service, sqlLst, paramsLst);
            }
        }

        // 逻辑删除数据集
        if (deleteMap.containsKey("dataSetXHs")) {
            String[] xhs = (String[])deleteMap.get("dataSetXHs");
            if (null == xhs || xhs.length == 0) {
                return 0;
            }
            Object[] params = xhs;
            StringBuilder sb = new StringBuilder(248);
            sb.append("UPDATE T_PLATFORM_SJJ SET SFYX = '0' WHERE XH IN(");
            for (int i = 0; i < xhs.length; i++) {
                sb.append(", ?");
            }
            sqlLst.add(sb.toString().replace("IN(,", "IN(") + ")");
            paramsLst.add(params);
        }

        return db.executeUpdate(sqlLst, paramsLst);
    }

    /**
     * Builds a partial UPDATE for one item row and appends it to the caller's lists. XGSJ is
     * always set to now, and each whitelisted, non-blank entry adds a column. Example: {XH:"9",
     * mc:"Name", foo:"x"} gives "SET  XGSJ = ? ,MC = ?  WHERE XH = ?" with the parameters now,
     * "Name" and "9"; foo is dropped.
     */
    public void putUpdate(Map<String, Object> sjx, List<String> sqlLst, List<Object[]> paramsLst) {

        Object XH = sjx.get("XH");

        List<Object> lstParam = new ArrayList<>();
        java.sql.Date sqlTime = new java.sql.Date(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder(128);
        sb.append("UPDATE T_PLATFORM_DTCXFW_SJX SET  XGSJ = ? ");
        lstParam.add(sqlTime);

        // 非空字段作为更新列
        for (String key : sjx.keySet()) {

            // A lowercase "xh" key is skipped too, because XH is not in the whitelist.
            if ("XH".equals(key) || null == key) {
                continue;
            }
            // Locale.ROOT keeps the uppercasing independent of the default locale, so the
            // whitelist check behaves the same on every JVM.
            String column = key.toUpperCase(Locale.ROOT);
            if (!SJX_COLUMNS.contains(column)) {
                continue;
            }
            String value = TransformUtil.toString(sjx.get(key));
            if (StringUtils.isBlank(value)) {
                continue;
            }

            // The column and its parameter are appended in the same iteration, so placeholders and
            // values stay aligned whatever order the map's keys come in.
            sb.append(",").append(column).append(" = ? ");

            // The raw map value is bound, while the blank check above uses its string form.
            lstParam.add(sjx.get(key));
        }

        sb.append(" WHERE XH = ?");
        lstParam.add(XH);
        paramsLst.add(lstParam.toArray());
        sqlLst.add(sb.toString());
    }

    /**
     * Counts template links whose SJJXH equals the given value, and normalises the count type the
     * same way as queryBsCount.
     */
    public Long queryUsedTimes(String bs) {
        Object[] params = new Object[1];
        String sql = "SELECT COUNT(1) COUNT FROM T_PLATFORM_BGDC_MBYSJJGX WHERE SJJXH = ? ";
        params[0] = bs;
        Object num = db.executeQuerySingle(sql, params);
        // 不同数据库返回的计数类型不同
        if (num instanceof Long) {
            return (Long)num;
        }
        if (num instanceof BigDecimal) {
            return ((BigDecimal)num).longValue();
        }
        if (num instanceof Integer) {
            return ((Integer)num).longValue();
        }
        return (Long)num;
    }
}
