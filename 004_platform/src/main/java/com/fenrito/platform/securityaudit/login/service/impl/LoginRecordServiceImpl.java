/*
 * Serves the login-record audit page and its Excel export from one DAO query. queryRecords and
 * getExcelData both prepare the caller's map in place: a sort string from "order", like matching
 * on YHMC, and BEGINDATE and ENDDATE turned from day strings into Dates spanning whole days. Both
 * then call loginRecordDAO.queryRecords. The paged path sets DataHelper paging before that call
 * and wraps the rows in a PlatformPageInfo, while the export path sets paging only to carry a
 * sort. getExcelTemplete pairs each export heading with a row key.
 */
package com.fenrito.platform.securityaudit.login.service.impl;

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
import com.fenrito.platform.securityaudit.login.dao.LoginRecordDAO;
import com.fenrito.platform.securityaudit.login.exception.LoginRecordException;
import com.fenrito.platform.securityaudit.login.service.ILoginRecordService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 登录日志服务接口实现
 */
@Service("LoginRecordServiceImpl")
public class LoginRecordServiceImpl extends BaseService implements ILoginRecordService,IExcelService,IExcelTempleteService {  
	
    @Autowired
    private LoginRecordDAO loginRecordDAO;    
                    
    /**
     * 分页查询
     * @param pageNum 页号
     * @param pageSize 每页数
     * @param modelInfo 模型数据
     * @throws LoginRecordException
     */
	@Override
	public PlatformPageInfo<Map<String, Object>> queryRecords(int pageNum, int pageSize, Map<String, Object> modelInfo)
			throws LoginRecordException {
        try {
            // 分页支持
            DataHelper.startPage(pageNum, pageSize);
            
             // "order" must be null or a List of maps; any other value throws ClassCastException
             // here, which the catch below turns into a LoginRecordException.
             String orderByStr = SQLUtils.orderBy((List<Map<String,Object> >) modelInfo.get("order"));
             
            String[] likeFields = {"YHMC"};
            SQLUtils.fillLike(modelInfo, likeFields);
             // 分页支持
             DataHelper.startPage(pageNum, pageSize, orderByStr);
             
             
            // 页面时间类型的格式化
            Date beginDate = null;
            // BEGINDATE must be a String or absent; a Date left in the same map by an earlier call
            // would fail this cast. A day string D becomes D 00:00:00, the start of that day.
            String beginStr = (String) modelInfo.get("BEGINDATE");
            if(StringUtils.isNotEmpty(beginStr)){
            	beginDate = DateUtils.parseDateStrictly(beginStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            }         
            // An empty or missing value is written back as null, so the DAO sees either a Date or
            // null, never a string.
            modelInfo.put("BEGINDATE", beginDate);
           
            Date endDate = null;
            String endStr = (String) modelInfo.get("ENDDATE");
            if(StringUtils.isNotEmpty(endStr)){
            	// The end day is padded to 23:59:59 so records from the whole last day are
            	// included; a value the pattern cannot parse throws and is wrapped below.
            	endDate = DateUtils.parseDateStrictly(endStr + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
            }         
            modelInfo.put("ENDDATE", endDate);
            List<Map<String, Object>> results = loginRecordDAO.queryRecords(modelInfo);
            return new PlatformPageInfo<Map<String, Object>>(results,"yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            // Every exception, including parse and cast errors, is logged and rethrown as
            // LoginRecordException with the cause kept.
            LoggerUtil.error(getClass(), "查询登录日志异常", e);
            throw new LoginRecordException("查询登录日志异常", e);
        }
	}

	@Override
	public List<ExcelTempleteVO> getExcelTemplete(Map<String, Object> params) throws Exception {
		// Entries pair a sheet heading with the row-map key that fills it, in the order added;
		// params is not read.
		List<ExcelTempleteVO> templete = new ArrayList<ExcelTempleteVO>();
		ExcelTempleteVO fild1 = new ExcelTempleteVO();
		fild1.setTitle("用户");
		fild1.setFildName("YHMC");
		templete.add(fild1);
		ExcelTempleteVO fild2 = new ExcelTempleteVO();
		fild2.setTitle("所属部门");
		fild2.setFildName("ZZJC");
		templete.add(fild2);
		ExcelTempleteVO fild3 = new ExcelTempleteVO();
		fild3.setTitle("登录时间");
		fild3.setFildName("DLSJ");
		templete.add(fild3);
		ExcelTempleteVO fild4 = new ExcelTempleteVO();
		fild4.setTitle("IP地址");
		fild4.setFildName("YHIP");
		templete.add(fild4);
		ExcelTempleteVO fild5 = new ExcelTempleteVO();
		fild5.setTitle("设备类型");
		fild5.setFildName("YHSB");
		templete.add(fild5);
		ExcelTempleteVO fild6 = new ExcelTempleteVO();
		fild6.setTitle("操作系统");
		fild6.setFildName("CZXT");
		templete.add(fild6);

		return templete;
	}

	/**
	 * Export applies the same YHMC, date and sort handling as queryRecords but sets no page
	 * limit, so every matching row is returned.
	 */
	@Override
	public List<Map<String, Object>> getExcelData(Map<String, Object> modelInfo) throws Exception {

         String orderByStr = SQLUtils.orderBy((List<Map<String,Object> >) modelInfo.get("order"));
         // With no sort requested DataHelper is not called at all; with one, page 1 of
         // Integer.MAX_VALUE rows applies the sort without limiting the rows.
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
       // Unlike queryRecords, failures here are not logged or wrapped and reach the caller as
       // thrown.
       return loginRecordDAO.queryRecords(modelInfo);
	}
}
