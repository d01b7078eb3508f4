/*
 * Serves the menu-access audit page and its Excel export through one DAO query. queryRecords and
 * getExcelData both rewrite the caller's map in place: a sort string from "order", like matching
 * on YHMC, and BEGINDATE and ENDDATE converted from day strings into Dates covering whole days.
 * Both then call menuAccessRecordDAO.queryRecords. The paged path sets DataHelper paging first and
 * returns a PlatformPageInfo, while the export path uses paging only to carry a sort.
 * getExcelTemplete pairs each export heading with a row key.
 */
package com.fenrito.platform.securityaudit.menu.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.excel.mode.ExcelTempleteVO;
import com.fenrito.platform.common.component.excel.service.IExcelService;
import com.fenrito.platform.common.component.excel.service.IExcelTempleteService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.securityaudit.menu.dao.MenuAccessRecordDAO;
import com.fenrito.platform.securityaudit.menu.exception.MenuAccessRecordException;
import com.fenrito.platform.securityaudit.menu.service.IMenuAccessRecordService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 菜单访问日志服务接口实现
 */
@Service("MenuAccessRecordServiceImpl")
public class MenuAccessRecordServiceImpl extends BaseService implements IMenuAccessRecordService,IExcelService,IExcelTempleteService {
	
    @Autowired
    private MenuAccessRecordDAO menuAccessRecordDAO;  
                    
    /**
     * 分页查询
     * @param pageNum 页号
     * @param pageSize 每页数
     * @param modelInfo 模型数据
     * @throws MenuAccessRecordException
     */
	@Override
	public PlatformPageInfo<Map<String, Object>> queryRecords(int pageNum, int pageSize, Map<String, Object> modelInfo)
			throws MenuAccessRecordException {
        try {
        	// 分页支持
            DataHelper.startPage(pageNum, pageSize);
            
             // "order" must be null or a List of maps; another type throws ClassCastException,
             // which the catch below wraps as MenuAccessRecordException.
             String orderByStr = SQLUtils.orderBy((List<Map<String,Object> >) modelInfo.get("order"));
             
             String[] likeFields = {"YHMC"};
             SQLUtils.fillLike(modelInfo, likeFields);
             // 分页支持
             DataHelper.startPage(pageNum, pageSize, orderByStr);
             
             
            // 页面时间类型的格式化
            Date beginDate = null;
            // BEGINDATE must be a String or absent, so passing a map already prepared by an
            // earlier call fails this cast. Day D is padded to D 00:00:00 so the range starts at
            // midnight.
            String beginStr = (String) modelInfo.get("BEGINDATE");
            if(StringUtils.isNotEmpty(beginStr)){
            	beginDate = DateUtils.parseDateStrictly(beginStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            }         
            // Empty or missing input is stored back as null, leaving the DAO a Date or null rather
            // than an empty string.
            modelInfo.put("BEGINDATE", beginDate);
           
            Date endDate = null;
            String endStr = (String) modelInfo.get("ENDDATE");
            if(StringUtils.isNotEmpty(endStr)){
            	// Padding to 23:59:59 keeps every access on the end day inside the range; input
            	// the pattern cannot parse throws and is wrapped below.
            	endDate = DateUtils.parseDateStrictly(endStr + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
            }         
            modelInfo.put("ENDDATE", endDate);
            List<Map<String, Object>> results = menuAccessRecordDAO.queryRecords(modelInfo);
            return new PlatformPageInfo<Map<String, Object>>(results,"yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            // Any exception, parse and cast errors included, is logged and rethrown as
            // MenuAccessRecordException keeping the cause.
            LoggerUtil.error(getClass(), "查询菜单访问日志异常", e);
            throw new MenuAccessRecordException("查询菜单访问日志异常", e);
        }
	}

	@Override
	public List<ExcelTempleteVO> getExcelTemplete(Map<String, Object> params) throws Exception {
		// Each entry ties a sheet heading to the row-map key that fills it, kept in the order
		// added; params is not read.
		List<ExcelTempleteVO> templete = new ArrayList<ExcelTempleteVO>();
		ExcelTempleteVO fild1 = new ExcelTempleteVO();
		fild1.setTitle("用户");
		fild1.setFildName("YHMC");
		templete.add(fild1);
		ExcelTempleteVO fild2 = new ExcelTempleteVO();
		fild2.setTitle("所属部门");
		fild2.setFildName("BMMC");
		templete.add(fild2);
		ExcelTempleteVO fild3 = new ExcelTempleteVO();
		fild3.setTitle("访问时间");
		fild3.setFildName("FWSJ");
		templete.add(fild3);
		ExcelTempleteVO fild4 = new ExcelTempleteVO();
		fild4.setTitle("菜单名称");
		fild4.setFildName("CDMC");
		templete.add(fild4);
		ExcelTempleteVO fild5 = new ExcelTempleteVO();
		fild5.setTitle("域名");
		fild5.setFildName("YM");
		templete.add(fild5);
		ExcelTempleteVO fild6 = new ExcelTempleteVO();
		fild6.setTitle("终端类型");
		fild6.setFildName("KHDLX");
		templete.add(fild6);

		return templete;
	}

	/**
	 * Same YHMC, date and sort preparation as queryRecords, but with no page limit, so the export
	 * holds every matching row.
	 */
	@Override
	public List<Map<String, Object>> getExcelData(Map<String, Object> modelInfo) throws Exception {
         String orderByStr = SQLUtils.orderBy((List<Map<String,Object> >) modelInfo.get("order"));
         // DataHelper is called only when a sort is requested; page 1 of Integer.MAX_VALUE rows
         // then carries the sort without cutting the result.
         if (orderByStr.length() > 0) {
         	DataHelper.startPage(1, Integer.MAX_VALUE, orderByStr);
         }
         
         String[] likeFields = {"YHMC"};
         SQLUtils.fillLike(modelInfo, likeFields);
        
         Date beginDate = null;
         String beginStr = (String) modelInfo.get("BEGINDATE");
         if(StringUtils.isNotEmpty(beginStr)){
        	 beginDate = DateUtils.parseDateStrictly(beginStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
         }         
         modelInfo.put("BEGINDATE", beginDate);
        
         Date endDate = null;
         String endStr = (String) modelInfo.get("ENDDATE");
         if(StringUtils.isNotEmpty(endStr)){
        	 endDate = DateUtils.parseDateStrictly(endStr + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
         }         
         modelInfo.put("ENDDATE", endDate);
       // Failures here are neither logged nor wrapped, unlike queryRecords, and reach the caller
       // as thrown.
       return menuAccessRecordDAO.queryRecords(modelInfo);
	}
}
