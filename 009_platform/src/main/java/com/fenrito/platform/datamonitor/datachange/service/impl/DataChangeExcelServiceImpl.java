/*
 * Builds the export of the monitored-object list for the shared Excel component. getExcelData
 * fetches every matching row through the data-change service and rewrites the ZT and JKSC values
 * as display text. getExcelTemplete names which map keys become columns and gives each a title.
 * Any error in either method is logged and rethrown as a DataChangeException whose message
 * includes the request parameters.
 */
package com.fenrito.platform.datamonitor.datachange.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.excel.mode.ExcelTempleteVO;
import com.fenrito.platform.common.component.excel.service.IExcelService;
import com.fenrito.platform.common.component.excel.service.IExcelTempleteService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.datamonitor.datachange.exception.DataChangeException;
import com.fenrito.platform.datamonitor.datachange.service.IDataChangeService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据监控对象清单导出
 */
@Service
public class DataChangeExcelServiceImpl extends BaseService implements IExcelTempleteService, IExcelService{

	@Autowired
	private IDataChangeService dataChangeService;
	
	@Override
	public List<Map<String, Object>> getExcelData(Map<String, Object> param) throws Exception{
		try {
			// Page 1 with a page size of Integer.MAX_VALUE returns all matching rows in one page,
			// so the export is not cut to a page.
			List<Map<String, Object>> result = dataChangeService.queryDataChanges(1, Integer.MAX_VALUE, param).getList();
			
			if (CollectionUtils.isNotEmpty(result)) {
				for (Map<String, Object> item : result) {
					String zt = MapUtils.getString(item, "ZT");
					// Only the string 1 shows as running; any other value, null included, shows as
					// stopped.
					item.put("ZT", "1".equals(zt) ? "运行中" : "已停止");
					// The unit is added by string concatenation, so a missing JKSC becomes the
					// text null followed by 天.
					item.put("JKSC", item.get("JKSC") + "天");
				}
			}
			return result;
		} catch (Exception e) {
			SysLog.error(getClass(), "生成数据监控对象清单导出数据异常, {} {}", param, e);
			throw new DataChangeException("生成数据监控对象清单导出数据异常" + param, e);
		}
	}

	@Override
	public List<ExcelTempleteVO> getExcelTemplete(Map<String, Object> param) throws Exception{
		try {
			 ExcelTempleteVO templeteVO1 = new ExcelTempleteVO();
			 templeteVO1.setFildName("XTMC"); templeteVO1.setTitle("系统");
			 ExcelTempleteVO templeteVO2 = new ExcelTempleteVO();
			 templeteVO2.setFildName("DXMC"); templeteVO2.setTitle("标识");
			 ExcelTempleteVO templeteVO3 = new ExcelTempleteVO();
			 templeteVO3.setFildName("DXBM"); templeteVO3.setTitle("名称");
			 ExcelTempleteVO templeteVO4 = new ExcelTempleteVO();
			 templeteVO4.setFildName("PXH");  templeteVO4.setTitle("排序号");
			 ExcelTempleteVO templeteVO5 = new ExcelTempleteVO();
			 templeteVO5.setFildName("DQSL"); templeteVO5.setTitle("当前数量");
			 ExcelTempleteVO templeteVO6 = new ExcelTempleteVO();
			 templeteVO6.setFildName("ZT"); templeteVO6.setTitle("监控状态");
			 ExcelTempleteVO templeteVO7 = new ExcelTempleteVO();
			 templeteVO7.setFildName("JKSC"); templeteVO7.setTitle("监控时长");
			 // Each field name must match a key in the maps from getExcelData; ZT and JKSC appear
			 // here in the display form set there.
			 return Arrays.asList(templeteVO1, templeteVO2, templeteVO3, templeteVO4, templeteVO5, templeteVO6, templeteVO7);
		} catch (Exception e) {
			SysLog.error(getClass(), "生成数据监控对象清单导出模板异常, {} {}", param, e);
			throw new DataChangeException("生成数据监控对象清单导出模板异常" + param, e);
		}
	}

}
