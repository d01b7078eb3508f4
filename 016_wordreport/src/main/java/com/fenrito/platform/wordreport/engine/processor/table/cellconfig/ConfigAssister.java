/*
 * Static helpers that find cell positions and read cell data out of the named data sets. A
 * config's data key has the form dataset.column: getDataSetKey and getDataColKey split it at the
 * first '.', and getCellConfigOriginalData uses the two parts to pull one value per row from that
 * data set. That read keeps a single value for literals and drops duplicates for groups.
 * CellProcessor relies on these helpers to resolve parents, head data and jump counts.
 */
package com.fenrito.platform.wordreport.engine.processor.table.cellconfig;

import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellConfigTemplate;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellDataType;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base.CellPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 单元格配置辅助工具
 */
public class ConfigAssister {

    /**
     * 根据配置在单元格列表中获取单元格
     *
     * @param config
     * @param cellPositions
     * @return
     */
    public static CellPosition extractCellPosition(CellConfigTemplate config, List<CellPosition> cellPositions) {
        if (null == config || CollectionUtils.isEmpty(cellPositions)) {
            return null;
        }
        for (CellPosition cellPosition : cellPositions) {
            if (null == cellPosition || null == cellPosition.getConfig()) {
                continue;
            }
            CellConfigTemplate itorConfig = cellPosition.getConfig();
            // The first position whose config has the same defineName wins; later duplicates are
            // never returned.
            if (StringUtils.isEuqals(config.getDefineName(), itorConfig.getDefineName())) {
                return cellPosition;
            }
        }

        return null;
    }

    /**
     * 根据位置在cell位置列表中获取单元格
     *
     * @param rowIdx
     * @param colIdx
     * @param cellPositions
     * @return
     */
    public static CellPosition extractCellPosition(int rowIdx, int colIdx, List<CellPosition> cellPositions) {
        if (CollectionUtils.isEmpty(cellPositions)) {
            return null;
        }
        for (CellPosition cellPosition : cellPositions) {
            if (null == cellPosition) {
                continue;
            }
            // The first position at exactly (rowIdx, colIdx) wins; null when none sits there.
            if (rowIdx == cellPosition.getRowIdx() &&
                    colIdx == cellPosition.getColIdx()) {
                return cellPosition;
            }
        }

        return null;
    }

    /**
     * 获取单元格配置的数据对象
     *
     * @param cellConfig
     * @param datas
     * @return
     */
    public static List<Object> getCellConfigData(CellConfigTemplate cellConfig, Map<String, List<Map<String, Object>>> datas) {
        return getCellConfigOriginalData(cellConfig, datas, false); // 取原始值，不拼接key
    }

    /**
     * 获取单元格配置的数据对象
     *
     * @param cellConfig
     * @param datas
     * @param needKey
     *            是否返回拼接后的key
     * @return
     */
    public static List<Object> getCellConfigOriginalData(CellConfigTemplate cellConfig, Map<String, List<Map<String, Object>>> datas, boolean needKey) {
        // Returns null, not an empty list, for a null config, no data sets, an empty data key or
        // an empty data set; callers check for that.
        if (null == cellConfig || CollectionUtils.isEmpty(datas)) {
            return null;
        }
        String dataKey = cellConfig.getData(); // 获取数据列key
        // 无数据所以不做处理
        if (StringUtils.isEmpty(dataKey)) {
            System.err.println("单元格[" + cellConfig.getDefineName() + "]数据集列为空");
            return null;
        }
        String dsKey = getDataSetKey(dataKey); // 获取数据集key
        String columnKey = getDataColKey(dataKey); // 获取注册key
        List<Map<String, Object>> dsData = datas.get(dsKey);
        if (CollectionUtils.isEmpty(dsData)) {
            return null;
        }
        List<Object> cellData = new ArrayList<>();
        Set<String> keySet = new HashSet<>();
        // 循环查找匹配的数据，并且去重
        String unionKey = cellConfig.getUnionKey();
        for (Map<String, Object> map : dsData) {
            Object data = map.get(columnKey);
            // The dedup key is the value text ("" for null) plus "#" and the union column's value
            // when a unionKey is set; rows X/N, Y/N, X/S give three keys, while without the union
            // X repeats.
            String itemKey = null == data ? "" : data.toString();
            if (StringUtils.isNotEmpty(unionKey)) { // 联动列也需要参与去重的判断
                itemKey = itemKey + "#" + map.get(unionKey);
            }
            // 是字面量的只取一个值，最多执行一次
            if (CellDataType.LITERALS.equals(cellConfig.getDataType())) {
                if (null == cellConfig.getValue()) {
                    cellData.add(data);
                } else {
                    cellData.add(cellConfig.getValue());
                }
                break;
            }
            // 是分组的就会处理唯一性，否则默认都是明细的列表
            if (CellDataType.GROUP.equals(cellConfig.getDataType())) {
                // Only GROUP drops rows whose key was already seen; other types keep every row in
                // data-set order.
                if (keySet.contains(itemKey))
                    continue;
            }
            // With needKey true the key strings are returned instead of raw values, so callers can
            // match them against the same "value#union" text built from rows.
            keySet.add(itemKey); // 只设置key唯一
            // 需要key时取得拼接后的key
            cellData.add(needKey ? itemKey : data);
        }
        return cellData;
    }

    /**
     * 获取数据集key
     *
     * @param dataKey
     * @return
     */
    public static String getDataSetKey(String dataKey) {
        if (StringUtils.isEmpty(dataKey)) {
            return "";
        }
        // A key without '.' names no data set and yields "".
        if (dataKey.indexOf('.') < 0) {
            return "";
        }
        // " sales .amt" gives "sales"; "a.b.c" splits at the first dot into "a" and "b.c".
        return dataKey.substring(0, dataKey.indexOf('.')).trim();
    }

    /**
     * 获取注册key
     *
     * @param dataKey
     * @return
     */
    public static String getDataColKey(String dataKey) {
        if (StringUtils.isEmpty(dataKey)) {
            return "";
        }
        if (dataKey.indexOf('.') < 0) {
            return "";
        }
        // The column part is trimmed and passed through StringUtils.toLowerCase before rows are
        // looked up with it.
        return StringUtils.toLowerCase(dataKey.substring(dataKey.indexOf('.') + 1)
                .trim());
    }

}
