/*
 * Records snapshots of table rows as audit history, and compares stored snapshots field by field.
 * Every add method starts from getBaseMap (timestamps, session, table, module, operation code,
 * user) and gives each record an XH id. Non-delete operations read the current row through the DAO
 * and store it as JSON in SJNR. On the read side, history comes from the DAO and column metadata
 * from dynamicQueryService; getBackData and dataDiff then compare the SJNR contents.
 * getDataRecordDAO picks the DAO bean by data source name, falling back to jdbc/default.
 */
package com.fenrito.platform.common.component.datarecord.service.impl;

import cn.hutool.core.date.DateUtil;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datarecord.dao.DataRecordDAO;
import com.fenrito.platform.common.component.datarecord.model.DataRecordVO;
import com.fenrito.platform.common.component.datarecord.model.OperationType;
import com.fenrito.platform.common.component.datarecord.service.IDataRecordService;
import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQueryService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.testng.util.Strings;

/**
 * 数据记录管理服务接口实现
 */
@Service
public class DataRecordServiceImpl extends BaseService implements IDataRecordService {

    /**
     * Supplies column metadata for a table and data source; getCompare and dataDiff read its maps
     * by the keys zd (column), zdm (column label) and zdlx (column type).
     */
    @Autowired
    private IDynamicQueryService dynamicQueryService;

    /**
     * Single-key record: ZJM holds the key column name and ZJZ its value. Delete records get no
     * SJNR entry at all, while the batch methods put an empty string. Any exception is logged and
     * turned into a return value of 0.
     */
    @Override
    public <T> int addDataRecord(String tableName, String module, OperationType operationType, String idName, T idValue) {
        try {
            Map<String, Object> param = getBaseMap(tableName, module, operationType);
            param.put("XH", Toolkit.getID());
            param.put("ZJZ", idValue);
            param.put("ZJM", idName);

            if (!OperationType.DELETE.equals(operationType)) {
                // This must come after ZJM and ZJZ are put, because the DAO reads the key to look
                // up from this same map.
                param.put("SJNR", JsonHelper.parseObject(getDataRecordDAO(null).getDataByOneKey(param)));
            }
            return getDataRecordDAO(null).addDataRecord(param);
        } catch (Exception e) {
            LoggerUtil.error(DataRecordServiceImpl.class, "添加数据记录(适用单一主键)异常，参数 ：tableName ：{}，operationType：{}，idName：{}，idValue:{}，异常信息：{}",
                    new Object[]{tableName, operationType, idName, idValue, e});
            return 0;
        }
    }

    /**
     * Composite-key record: the DAO uses ZJMap to find the current row, and ZJM and ZJZ are stored
     * as comma-joined strings. A null or empty idMap ends in the catch and yields 0.
     */
    @Override
    public int addDataRecord(String tableName, String module, OperationType operationType, Map<String, Object> idMap) {
        try {
            Map<String, Object> param = getBaseMap(tableName, module, operationType);
            param.put("XH", Toolkit.getID());
            // For a delete, ZJMap is never set and no snapshot is taken; ZJM and ZJZ are still
            // built from idMap below.
            if (!OperationType.DELETE.equals(operationType)) {
                param.put("ZJMap", idMap);
                param.put("SJNR", JsonHelper.parseObject(getDataRecordDAO(null).getDataByMultipleKey(param)));
            }
            // 获取主键名和主键值,适用于DAO增加ZJM，ZJZ字段
            String idName = "";
            String idValue = "";
            // Names and values follow the same iteration order of idMap, so the i-th name matches
            // the i-th value; for example {A=1, B=2} gives "A,B" and "1,2".
            for (String key : idMap.keySet()) {
                idName += key + ",";
                idValue += idMap.get(key) + ",";
            }
            // Drops the trailing comma. An empty idMap gives length 0, and substring(0, -1)
            // throws.
            param.put("ZJM", idName.substring(0, idName.length() - 1));
            param.put("ZJZ", idValue.substring(0, idValue.length() - 1));
            return getDataRecordDAO(null).addDataRecord(param);
        } catch (Exception e) {
            LoggerUtil.error(DataRecordServiceImpl.class, "添加数据记录(适用复合主键)异常，参数 ：tableName ：{}，operationType：{}，idMap：{}，异常信息：{}",
                    new Object[]{tableName, operationType, idMap, e});
            return 0;
        }
    }

    /**
     * Batch version for a single key. param holds the fields shared by all records plus ZJM, and
     * each entry in dataRecords carries its own XH, ZJZ and SJNR.
     */
    @Override
    public <T> int addDataRecordBatch(String tableName, String module, OperationType operationType, String idName, List<T> idValues) {
        try {
            Map<String, Object> param = getBaseMap(tableName, module, operationType);
            param.put("ZJM", idName);
            List<Map<String, Object>> dataRecords = new ArrayList<Map<String, Object>>();
            if (OperationType.DELETE.equals(operationType)) {
                for (Object idValue : idValues) {
                    Map<String, Object> dataRecord = new HashMap<String, Object>();
                    dataRecord.put("XH", Toolkit.getID());
                    dataRecord.put("ZJZ", idValue);
                    // 操作类型为删除，无需获取源数据内容
                    dataRecord.put("SJNR", "");
                    dataRecords.add(dataRecord);
                }
            } else {
                // Non-delete: one record is made per row that the DAO returns for the ZJZS values,
                // so an id with no matching row gets no record.
                param.put("ZJZS", idValues);
                List<Map<String, Object>> contentList = getDataRecordDAO(null).getDatasByOneKey(param);
                for (Map<String, Object> content : contentList) {
                    Map<String, Object> dataRecord = new HashMap<String, Object>();
                    dataRecord.put("XH", Toolkit.getID());
                    // The key value is read back from the row under idName, so idName must match
                    // the column key the DAO puts in each row map.
                    dataRecord.put("ZJZ", content.get(idName));
                    dataRecord.put("SJNR", JsonHelper.parseObject(content));
                    dataRecords.add(dataRecord);
                }
            }
            param.put("dataRecords", dataRecords);
            return getDataRecordDAO(null).addDataRecordBatch(param);
        } catch (Exception e) {
            LoggerUtil.error(DataRecordServiceImpl.class, "批量添加添加数据记录(适用单一主键)异常，参数 ：tableName ：{}，operationType：{}，idName：{}，idValues:{}，异常信息：{}",
                    new Object[]{tableName, operationType, idName, idValues, e});
            return 0;
        }
    }

    /**
     * Batch version for composite keys. The key column order comes from the first map only and is
     * reused for every entry. An empty idMaps makes get(0) throw, which is caught and returns 0.
     */
    @Override
    public int addDataRecordBatch(String tableName, String module, OperationType operationType, List<Map<String, Object>> idMaps) {
        try {
            Map<String, Object> param = getBaseMap(tableName, module, operationType);

            Map<String, Object> id = idMaps.get(0);
            String idName = "";
            List<String> idNames = new ArrayList<String>();
            for (String key : id.keySet()) {
                idName += key + ",";
                idNames.add(key);
            }

            List<Map<String, Object>> dataRecords = new ArrayList<Map<String, Object>>();
            if (OperationType.DELETE.equals(operationType)) {
                for (Map<String, Object> idMap : idMaps) {
                    Map<String, Object> dataRecord = new HashMap<String, Object>();
                    dataRecord.put("XH", Toolkit.getID());
                    String idValue = "";
                    // Values are joined in the idNames order taken from the first map, so every
                    // ZJZ lines up with the single ZJM string set below.
                    for (String item : idNames) {
                        idValue += idMap.get(item) + ",";
                    }
                    dataRecord.put("ZJZ", idValue.substring(0, idValue.length() - 1));
                    // 操作类型为删除，无需获取源数据内容
                    dataRecord.put("SJNR", "");
                    dataRecords.add(dataRecord);
                }
            } else {
                // The DAO looks up all rows matching the list of key maps under ZJS; rows not
                // found produce no record.
                param.put("ZJS", idMaps);
                List<Map<String, Object>> contentList = getDataRecordDAO(null).getDatasByMultipleKey(param);

                for (Map<String, Object> content : contentList) {
                    Map<String, Object> dataRecord = new HashMap<String, Object>();
                    dataRecord.put("XH", Toolkit.getID());
                    String idValue = "";
                    for (String item : idNames) {
                        idValue += content.get(item) + ",";
                    }
                    dataRecord.put("ZJZ", idValue.substring(0, idValue.length() - 1));
                    dataRecord.put("SJNR", JsonHelper.parseObject(content));
                    dataRecords.add(dataRecord);
                }
            }
            // ZJM is set once for the whole batch, in the same column order used for each ZJZ.
            param.put("ZJM", idName.substring(0, idName.length() - 1));
            param.put("dataRecords", dataRecords);
            return getDataRecordDAO(null).addDataRecordBatch(param);
        } catch (Exception e) {
            LoggerUtil.error(DataRecordServiceImpl.class, "批量添加添加数据记录(适用复合主键)异常，参数 ：tableName ：{}，operationType：{}，idMaps：{}，异常信息：{}",
                    new Object[]{tableName, operationType, idMaps, e});
            return 0;
        }
    }

    /**
     * CJSJ and XGSJ share one Date, so creation and modification times are identical. SESSIONID is
     * only added when a request and session are available. If the user lookup fails or returns
     * null, CJR and XGR fall back to the placeholder text.
     */
    private Map<String, Object> getBaseMap(String tableName, String module, OperationType operationType) {
        Map<String, Object> data = new HashMap<String, Object>();
        Date currDate = new Date();
        data.put("CJSJ", currDate);
        data.put("XGSJ", currDate);
        if (null != Toolkit.getRequest() && null != Toolkit.getRequest().getSession()) {
            data.put("SESSIONID", Toolkit.getRequest().getSession().getId());
        }
        data.put("SJKB", tableName);
        data.put("SSMK", module);
        // A null operationType throws here; every caller is inside a try, so it ends up as a 0
        // return.
        data.put("CZLX", operationType.getValue());

        UserVO user = null;
        try {
            user = getCurrUser();
        } catch (Exception ex) {
            LoggerUtil.error(getClass(), "无法获取到当前用户信息");
        }
        if (null == user) {
            data.put("CJR", "无登录用户");
            data.put("XGR", "无登录用户");
        } else {
            data.put("CJR", user.getYhid());
            data.put("XGR", user.getYhid());
        }
        return data;
    }

    /**
     * Returns the raw history for one key, with no change details filled in, or null on failure.
     */
    @Override
    public List<DataRecordVO> getDataRecord(String module, String zjm, String zjz) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("SSMK", module);
            map.put("ZJM", zjm);
            map.put("ZJZ", zjz);
            return getDataRecordDAO(null).getDataRecord(map);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "获取数据历史记录失败，参数 ：模块名 ：{}，主键名：{}，idMaps：{}，主键值：{}",
                    new Object[]{module, zjm, zjz, e});
            return null;
        }
    }


    /**
     * Loads history, then fills in each record's change list. The column metadata comes from the
     * first record's table and data source, so all records are treated as belonging to one table.
     * An empty result skips the column lookup and is returned unchanged. A null result from the
     * DAO fails inside getBackData, and null is returned.
     */
    @Override
    public List<DataRecordVO> getDataRecord(Map<String, Object> map) {
        try {
            //获取历史数据
            List<DataRecordVO> reclist = new ArrayList<>();
            reclist = getDataRecordDAO(null).getDataRecord(map);

            //获取字段列表中表中字段信息
            List<Map<String, Object>> colList = new ArrayList<>();
            if (null != reclist && reclist.size() > 0) {
                colList = getColumnInfo(reclist.get(0));
            }

            return getBackData(colList, reclist);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "获取数据历史记录失败，参数 ", new Object[]{map.toString()});
            return null;
        }
    }

    /**
     * rows is a JSON array of selected history records carrying sjkb, dataSource and sjnr; the
     * table and data source come from the first one. The result has one row per table column, in
     * the order of the column list.
     */
    @Override
    public List<List<Object>> dataDiff(Map<String, Object> map) {
        //表名
        String tableName;
        String jsonStr = MapUtils.getString(map, "rows");
        List<List<Object>> list = new ArrayList<>();
        try {
            //根据表名获取字段列表
            List<Map<String, Object>> reclist = JsonHelper.jsonArrayString2List(jsonStr);
            tableName = reclist.get(0).get("sjkb").toString();
            DataRecordVO dataRecordVO = new DataRecordVO();
            dataRecordVO.setSjkb(tableName);
            dataRecordVO.setDataSource(MapUtils.getString(reclist.get(0), "dataSource"));
            List<Map<String, Object>> colList = getColumnInfo(dataRecordVO);

            //遍历表字段列表,与选择的历史数据比较
            for (int i = 0; i < colList.size(); i++) {
                list.add(getAutoCompare(
                                MapUtils.getString(colList.get(i), "zd"),
                                MapUtils.getString(colList.get(i), "zdm"),
                                MapUtils.getString(colList.get(i), "zdlx"),
                                reclist
                        )
                );
            }

            return list;
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "比较数据记录失败 ", new Object[]{map.toString()});
            return null;
        }
    }

    /**
     * 比较字段内容
     *
     * @param zd      字段
     * @param comment 字段名
     * @param zdlx    字段类型
     * @return
     */
    private List<Object> getAutoCompare(String zd, String comment, String zdlx, List<Map<String, Object>> recList) {
        List<Object> list = new ArrayList<>();
        String sjnr = "";
        Map<String, Object> map = new HashMap<>();
        try {
            //解析字段内容
            for (Map<String, Object> recMap : recList) {
                sjnr = MapUtils.getString(recMap, "sjnr");
                map = JsonHelper.jsonString2Map(sjnr);

                //转换日期类型
                if (zdlx.equals("date")) {
                    list.add(dateTransform((Long) map.get(zd)));
                } else {
                    list.add(map.get(zd));
                }
            }

            //增加字段名与字段，用于前端显示,[0]=字段名，[1]=字段，[2]为true则表明字段内容存在差异
            list.add(0, comment + "(" + zd + ")");
            list.add(1, zd);
            // judgeRepeat runs while the list holds the two header entries plus the values; only
            // afterwards is the flag inserted at index 2.
            list.add(2, judgeRepeat(list));
            return list;
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "比较数据内容失败 ");
            return null;
        }
    }

    /**
     * 判断字段内容是否存在差异
     *
     * @param list
     * @return true表示内容存在差异，false表示内容相同
     */
    private boolean judgeRepeat(List<Object> list) {
        // Counts distinct entries: the label and column name make two, so a total of 3 means every
        // value is equal. Example: ["名称(NAME)", "NAME", "a", "a"] gives 3, so false; with "a","b"
        // it gives 4, so true. A single record also gives 3, so false.
        Set<Object> set = new HashSet<>();
        set.addAll(list);
        if (3 != set.size()) {
            return true;
        }
        return false;
    }

    /**
     * 获取列表中字段信息
     *
     * @param dataRecordVO DataRecordVO
     * @return 返回字段信息
     */
    private List<Map<String, Object>> getColumnInfo(DataRecordVO dataRecordVO) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("tablename", dataRecordVO.getSjkb());
        data.put("dataSource", dataRecordVO.getDataSource());
        return dynamicQueryService.getCloumnInfo(data);
    }

    /**
     * Each record's bgnr is set by comparing the next record's content (sjnr1) with its own
     * (sjnr2). The last record has no successor and keeps bgnr unset.
     */
    private List<DataRecordVO> getBackData(List<Map<String, Object>> colList, List<DataRecordVO> reclist) {
        String sjnr1 = "";
        String sjnr2 = "";
        for (int i = 0; i < reclist.size(); i++) {
            if (i != reclist.size() - 1) {
                sjnr1 = reclist.get(i + 1).getSjnr();
                sjnr2 = reclist.get(i).getSjnr();
                reclist.get(i).setBgnr(getCompare(colList, sjnr1, sjnr2));
            } else {
                break;
            }
        }

        return reclist;
    }

    /**
     * 比较两个数据内容
     *
     * @param colList 字段信息
     * @param sjnr1   数据内容
     * @param sjnr2   数据内容
     * @return
     */
    private List<Object> getCompare(List<Map<String, Object>> colList, String sjnr1, String sjnr2) {
        Map<String, Object> nrMap1 = new HashMap<>();
        Map<String, Object> nrMap2 = new HashMap<>();
        List<Object> list = new ArrayList<>();
        List<Object> tempList = new ArrayList<>();
        try {
            //解析成Map
            if (!Strings.isNullOrEmpty(sjnr1)) {
                nrMap1 = JsonHelper.jsonString2Map(sjnr1);
            }
            if (!Strings.isNullOrEmpty(sjnr2)) {
                nrMap2 = JsonHelper.jsonString2Map(sjnr2);
            }

            //数据字段
            Object zdz1 = "";
            Object zdz2 = "";

            //字段类型
            String zdlx = "";
            String zd = "";
            //比较相邻版本数据
            for (Map<String, Object> map : colList) {
                zd = MapUtils.getString(map, "zd");
                zdlx = MapUtils.getString(map, "zdlx");
                zdz1 = nrMap1.get(zd);
                zdz2 = nrMap2.get(zd);
                // Only fields with a non-null value in sjnr1 are compared, so a field that is null
                // there but set in sjnr2 is not reported.
                if (null != zdz1 && !zdz1.equals(zdz2)) {
                    //转换日期类型
                    if (zdlx.equals("date")) {
                        zdz1 = dateTransform((Long) zdz1);
                        zdz2 = dateTransform((Long) zdz2);
                    }
                    tempList.add(MapUtils.getString(map, "zdm"));
                    tempList.add(zdz1);
                    tempList.add(zdz2);
                    list.add(tempList);
                    // A new list is needed here because the one just added is still referenced
                    // from list.
                    tempList = new ArrayList<>();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.error(getClass(), "比较数据内容失败 ");
            return null;
        }
        return list;
    }

    /**
     * 格式化时间
     *
     * @param date
     * @return
     */
    public String dateTransform(Long date) {
        if (null != date) {
            return DateUtil.date(date).toString();
        }
        return null;
    }

    /**
     * Map-driven composite-key variant. The snapshot lookup uses the DAO for params' dataSource,
     * while the insert goes through the default DAO, and param also carries dataSource.
     */
    @Override
    public int addDataRecord(Map<String, Object> params) {
        Map<String, Object> idMap = null;
        String tableName = MapUtils.getString(params, "tableName");
        String module = MapUtils.getString(params, "module");
        String dataSource = MapUtils.getString(params, "dataSource");

        // This cast is outside the try, so a value that is not an OperationType throws to the
        // caller instead of returning 0.
        OperationType operationType = (OperationType) params.get("operationType");

        try {
            idMap = (Map<String, Object>) params.get("idMap");

            Map<String, Object> param = getBaseMap(tableName, module, operationType);
            param.put("dataSource", dataSource);
            param.put("XH", Toolkit.getID());
            if (!OperationType.DELETE.equals(operationType)) {
                param.put("ZJMap", idMap);
                param.put("SJNR", JsonHelper.parseObject(getDataRecordDAO(params).getDataByMultipleKey(param)));
            }
            // 获取主键名和主键值,适用于DAO增加ZJM，ZJZ字段
            String idName = "";
            String idValue = "";
            for (String key : idMap.keySet()) {
                idName += key + ",";
                idValue += idMap.get(key) + ",";
            }
            param.put("ZJM", idName.substring(0, idName.length() - 1));
            param.put("ZJZ", idValue.substring(0, idValue.length() - 1));
            return getDataRecordDAO(null).addDataRecord(param);
        } catch (Exception e) {
            LoggerUtil.error(DataRecordServiceImpl.class, "添加数据记录(适用复合主键)异常，参数 ：tableName ：{}，operationType：{}，idMap：{}，异常信息：{}",
                    new Object[]{tableName, operationType, idMap, e});
            return 0;
        }
    }

    /**
     * The bean name is the DAO interface path plus the data source name, for example
     * ".../DataRecordDAO/jdbc/default". A null param, an empty dataSource, or a lookup that yields
     * null falls back to jdbc/default.
     */
    private DataRecordDAO getDataRecordDAO(Map<String, Object> param) {
        // 默认直接从jdbc中拿
        String basePackage = "com.fenrito.platform.common.component.datarecord.dao.DataRecordDAO/";
        DataRecordDAO dataRecordDAO = null;

        if (param != null) {
            String realDattaSourceName = MapUtils.getString(param, "dataSource");
            if (StringUtils.isNotEmpty(realDattaSourceName)) {
                dataRecordDAO = (DataRecordDAO) Toolkit.getSpringBean(basePackage + realDattaSourceName);
            }
        }

        if (dataRecordDAO == null) {
            dataRecordDAO = (DataRecordDAO) Toolkit.getSpringBean(basePackage + "jdbc/default");
        }

        return dataRecordDAO;
    }
}
