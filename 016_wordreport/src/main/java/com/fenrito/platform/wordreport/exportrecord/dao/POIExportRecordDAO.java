/*
 * Stores and reads report export records through a ConnectionDB given at construction. Saving a
 * record also raises the export count of its template version. The two statements and their
 * parameter arrays are built in matching order and handed over together in one executeUpdate call.
 * Reading builds a SELECT whose WHERE clause holds only the filters supplied, then turns each row
 * into a POIExportRecord.
 */
package com.fenrito.platform.wordreport.exportrecord.dao;

import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.platform.wordreport.common.bean.BaseDAO;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.exportrecord.exception.ExportRecordException;
import com.fenrito.platform.wordreport.exportrecord.model.POIExportRecord;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 导出记录相关DAO
 */
public class POIExportRecordDAO extends BaseDAO
{

    private final ConnectionDB db;

    public POIExportRecordDAO(ConnectionDB db)
    {
        this.db = db;
    }

    /**
     * 保存导出记录，并累加模板版本的导出次数
     * 
     * @param record
     * @return
     */
    public int addExportRecord(final POIExportRecord record)
    {
        if (null == record)
        {
            return 0;
        }

        // Both IDs are required: the template ID fills MBXH and the version ID keys the count
        // update.
        if (StringUtils.isEmpty(record.getReportTemplateId()) || StringUtils.isEmpty(record.getReportVersionId()))
        {
            throw new ExportRecordException("创建导出记录时模板ID或版本XH为空，记录信息异常");
        }

        List<String> sqls = new ArrayList<String>();
        List<Object[]> params = new ArrayList<Object[]>();

        // The eleven entries fill the placeholders in column order. Missing strings become "" and
        // missing timing counts become 0.
        Object[] addParam = new Object[11];
        addParam[0] = record.getXh();
        addParam[1] = (null == record.getReportTemplateId() ? "" : record.getReportTemplateId());
        addParam[2] = (null == record.getReportVersionId() ? "" : record.getReportVersionId());
        addParam[3] = (null == record.getExportFilePath() ? "" : record.getExportFilePath());
        addParam[4] = (null == record.getExportTimes() ? 0 : record.getExportTimes());
        addParam[5] = (null == record.getExtractDatasTimes() ? 0 : record.getExtractDatasTimes());
        addParam[6] = (null == record.getParseTemplateTimes() ? 0 : record.getParseTemplateTimes());
        addParam[7] = (null == record.getDealDataTimes() ? 0 : record.getDealDataTimes());
        addParam[8] = (null == record.getExportor() ? "" : record.getExportor());
        // One timestamp is shared, so CJSJ and XGSJ are equal when both are absent from the
        // record. Given values go through the inherited convertDate.
        Date now = new Date(System.currentTimeMillis());
        addParam[9] = (null == record.getCjsj() ? now : this.convertDate(record.getCjsj()));
        addParam[10] = (null == record.getXgsj() ? now : this.convertDate(record.getXgsj()));

        params.add(addParam);
        String addSql = "INSERT INTO T_PLATFORM_BGDC_POIDCJL" + "(XH, MBXH, BBXH, SCWJWZ, SCHS, SJHQHS, MBJXHS, SJCLHS,"
                + " CJR, CJSJ, XGSJ) VALUES " + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        sqls.add(addSql);

        // sqls and params are paired by index, so each statement must be added right after its
        // parameter array. The update adds one to DCCS on the T_PLATFORM_BGDC_MBBB row whose XH is
        // the version ID.
        Object[] updateParam = new Object[1];
        updateParam[0] = record.getReportVersionId();
        params.add(updateParam);
        String updateSql = "UPDATE T_PLATFORM_BGDC_MBBB SET DCCS = DCCS + 1 WHERE XH = ?";
        sqls.add(updateSql);

        // The int from executeUpdate is returned as is. A null record returns 0 without touching
        // the database.
        return db.executeUpdate(sqls, params);
    }

    /**
     * 查询导出记录信息
     * 
     * @param reportId
     *            模板ID
     * @param reportVersionId
     *            模板版本编号
     * @param otherInfo
     *            额外条件：CJR-创建者
     * @return
     */
    public List<POIExportRecord> getRecord(String reportId, String reportVersionId, Map<String, Object> otherInfo)
    {
        StringBuffer sqlBuffer = new StringBuffer(128);
        sqlBuffer.append("SELECT XH, MBXH, BBXH, SCWJWZ, SCHS, SJHQHS, MBJXHS, SJCLHS, CJR, CJSJ, ")
                .append("XGR, XGSJ, ORGID ").append("FROM T_PLATFORM_BGDC_POIDCJL ");
        List<Object> paramList = new ArrayList<Object>();
        // paramList and sqlWhere always grow together, so index i of one matches index i of the
        // other. Each fragment ends with a space so the joined SQL stays valid.
        List<String> sqlWhere = new ArrayList<String>();

        if (StringUtils.isNotEmpty(reportId))
        {
            paramList.add(reportId);
            sqlWhere.add("MBXH = ? ");
        }

        if (StringUtils.isNotEmpty(reportVersionId))
        {
            paramList.add(reportVersionId);
            sqlWhere.add("BBXH = ? ");
        }

        if (null != otherInfo && StringUtils.isNotEmpty(MapUtils.getString(otherInfo, "CJR")))
        {
            paramList.add(MapUtils.getString(otherInfo, "CJR"));
            sqlWhere.add("CJR = ? ");
        }

        Object[] params = new Object[paramList.size()];
        // The first condition is prefixed with WHERE and the rest with AND. For example, no
        // template ID, version "v1" and CJR "u" give "WHERE BBXH = ? AND CJR = ? " with parameters
        // [v1, u]. With no filters, every row is selected.
        for (int i = 0, dynamicSize = paramList.size(); i < dynamicSize; i++)
        {
            params[i] = paramList.get(i);
            if (i == 0)
            {
                sqlBuffer.append("WHERE ");
            }
            else
            {
                sqlBuffer.append("AND ");
            }
            sqlBuffer.append(sqlWhere.get(i));
        }

        List<Map<String, Object>> mapList = this.db.excuteQuery(sqlBuffer.toString(), params);

        // No matching rows gives null, not an empty list.
        if (CollectionUtils.isEmpty(mapList))
        {
            return null;
        }

        // Runs before mapping, which reads CJSJ and XGSJ through MapUtils.getUtilDate.
        this.convertUtilDate(mapList);

        List<POIExportRecord> records = new ArrayList<POIExportRecord>(mapList.size());
        for (Map<String, Object> record : mapList)
        {
            records.add(this.mapToPOIExportRecord(record));
        }

        return records;
    }

    /**
     * Copies each selected column into the matching record field. XGR and ORGID are read here,
     * although addExportRecord never writes them.
     */
    private POIExportRecord mapToPOIExportRecord(Map<String, Object> data)
    {
        POIExportRecord record = new POIExportRecord();
        record.setXh(MapUtils.getString(data, "XH"));
        record.setReportTemplateId(MapUtils.getString(data, "MBXH"));
        record.setReportVersionId(MapUtils.getString(data, "BBXH"));
        record.setExportFilePath(MapUtils.getString(data, "SCWJWZ"));
        record.setExportTimes(MapUtils.getInt(data, "SCHS"));
        record.setExtractDatasTimes(MapUtils.getInt(data, "SJHQHS"));
        record.setParseTemplateTimes(MapUtils.getInt(data, "MBJXHS"));
        record.setDealDataTimes(MapUtils.getInt(data, "SJCLHS"));
        record.setExportor(MapUtils.getString(data, "CJR"));
        record.setCjsj(MapUtils.getUtilDate(data, "CJSJ"));
        record.setXgr(MapUtils.getString(data, "XGR"));
        record.setXgsj(MapUtils.getUtilDate(data, "XGSJ"));
        record.setOrgId(MapUtils.getString(data, "ORGID"));

        return record;
    }

}
