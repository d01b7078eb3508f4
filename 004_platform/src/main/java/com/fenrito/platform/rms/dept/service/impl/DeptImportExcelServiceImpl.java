/*
 * Imports departments from Excel in two steps. validate looks up each row's ZZDH code through
 * deptService. It returns only the rows whose code already exists, each tagged with an "_error"
 * map keyed by column name. handleData sets SFYX to "1" and upper-cases PYJX on every row, then
 * swaps each row's parent code SJZZDH for that parent's XH. It finishes by inserting all rows in
 * one addDeptList call. In both methods any failure is logged and rethrown as an ExcelException
 * that wraps the cause.
 */
package com.fenrito.platform.rms.dept.service.impl;

import com.fenrito.platform.common.component.excel.exception.ExcelException;
import com.fenrito.platform.common.component.excel.service.AImportExcelService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.rms.dept.exception.DeptException;
import com.fenrito.platform.rms.dept.service.IDeptService;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 部门Excel导入接口
 * </p>
 * 
 */
@Service
public class DeptImportExcelServiceImpl extends AImportExcelService {

    /**
     * Injected by Spring and used for both the code lookups and the batch insert.
     */
    @Autowired
    private IDeptService deptService;

    /**
     * 验证新增的部门的 部门代号是否已经存在
     * @see com.fenrito.platform.common.component.excel.service.AImportExcelService#validate(java.util.List)
     */
    @Override
    public List<Map<String, Object>> validate(List<Map<String, Object>> list) throws DeptException {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            for (Map<String, Object> mapRow : list) {
                // A new map for each row keeps one row's errors from carrying over to the next.
                HashMap<String, Object> errorMap = new HashMap<String, Object>();
                String deptCode = (String) mapRow.get("ZZDH");
                // A blank or missing ZZDH skips the lookup, so such rows are never reported.
                if (StringUtils.hasText(deptCode)) {
                    Map<String, Object> dept = this.deptService.getDeptByCode(deptCode);
                    if (CollectionUtils.isNotEmpty(dept)) {
                        errorMap.put("ZZDH", "该部门代号已存在");
                    }
                }
                // Only rows with at least one error are collected, so a clean or empty input gives
                // an empty list.
                if (!CollectionUtils.isEmpty(errorMap)) {
                    // Writes the error into the caller's own row map as well as adding that row to
                    // the result.
                    mapRow.put("_error", errorMap);
                    result.add(mapRow);
                }
            }
        } catch (Exception ex) {
            // Every exception, including one from the lookup, becomes an ExcelException with the
            // original as its cause.
            LoggerUtil.error(this.getClass(), "验证部门的导入数据异常", ex);
            throw new ExcelException("验证部门的导入数据异常", ex);
        }
        return result;
    }

    /**
     * @see com.fenrito.platform.common.component.excel.service.AImportExcelService#handleData(java.util.List, com.fenrito.platform.rms.user.mode.UserVO)
     */
    @Override
    public void handleData(List<Map<String, Object>> data, UserVO user) throws DeptException {
        try {
            for (Map<String, Object> map : data) {
                // Sets SFYX to "1" on every imported row, whatever the sheet held.
                map.put("SFYX", "1");
                String pinYin = (String) map.get("PYJX");
                if (StringUtils.hasText(pinYin)) {
                    map.put("PYJX", pinYin.toUpperCase());
                }

                // 按上级组织代号查出上级组织序号
                map.put("SJZZXH", this.deptService.getDeptByCode(MapUtils.getString(map, "SJZZDH")).get("XH"));
            }
            // Runs only after every row is prepared, so a failure on any row means this method
            // inserts nothing.
            this.deptService.addDeptList(data);
        } catch (Exception ex) {
            LoggerUtil.error(this.getClass(), "添加部门异常", ex);
            throw new ExcelException("添加部门异常", ex);
        }
    }
}
