/*
 * Demo Ajax handlers, each building a ServiceHelper for this class and a named query. Most of them
 * replace the #WHERESTRING# placeholder with condition fragments from bindWhere or bindWhereValue,
 * run the query paged or unpaged, and write the result to the response. refreshCommonCode only
 * reloads the common-code cache and writes nothing back.
 */
package com.fenrito.platform.mvc.demo;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.resources.CacheUtils;

import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AjaxService {
	
	//查询行政区划
	public void queryXzqh(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper=new ServiceHelper(request, response, 
				getClass(),"QUERY_XZQH");
		// Fragments are bound in one order but joined in another, so the conditions appear as
		// XZQHDM, XZQH, FDM, XZH.
		String XZH = serviceHelper.bindWhere("XZH", Types.VARCHAR, LogicSymbol.Equals);
		String XZQHDM = serviceHelper.bindWhere("XZQHDM", Types.VARCHAR, LogicSymbol.Equals);
		String XZQH = serviceHelper.bindWhere("XZQH", Types.VARCHAR, LogicSymbol.Equals);
		String FDM = serviceHelper.bindWhere("FDM", Types.VARCHAR, LogicSymbol.Equals);
		serviceHelper.replaceSql("#WHERESTRING#", 
				XZQHDM+XZQH+FDM+XZH);
		String result = serviceHelper.executePagedSQL(null, "XZQHDM");
		serviceHelper.write(result);
		
	}
	
	//查询系统
	public void querySystem(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper=new ServiceHelper(request, response, 
				getClass(),"QUERY_SYSTEM");
		String isAll = request.getParameter("isAll");
		StringBuilder sqlBuilder = new StringBuilder();
		// Only an isAll of "0" adds the fixed SFYX = "1" condition; any other value, or none,
		// leaves it out.
		if ("0".equals(isAll)) {
			sqlBuilder.append(serviceHelper.bindWhereValue("SFYX", "1", 
					LogicSymbol.Equals));
		}
		sqlBuilder.append(serviceHelper.bindWhere("XTMC", Types.VARCHAR, LogicSymbol.Like));
		sqlBuilder.append(serviceHelper.bindWhere("XTDZ", Types.VARCHAR, LogicSymbol.Like));
		serviceHelper.replaceSql("#WHERESTRING#",sqlBuilder.toString());
		String result = serviceHelper.executePagedSQL(null,"XH");
		serviceHelper.write(result);
	}
	
	//查询系统对应的模型
	public void queryModel(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper=new ServiceHelper(request, response, 
				getClass(),"QUERY_MODEL");
		StringBuilder sqlBuilder = new StringBuilder();
		
		// This form of bindWhere pairs the lowercase names xtmc and xtbh with the qualified
		// columns XT.XTMC and XT.XH.
		sqlBuilder.append(serviceHelper.bindWhere("xtmc", "XT.XTMC", 
				Types.VARCHAR, LogicSymbol.Like));
		sqlBuilder.append(serviceHelper.bindWhere("xtbh", "XT.XH", 
				Types.VARCHAR, LogicSymbol.Equals));
		
		serviceHelper.replaceSql("#WHERESTRING#",sqlBuilder.toString());
		String result = serviceHelper.executePagedSQL(null,"XH");
		serviceHelper.write(result);
	}
	
	public void queryJklx(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper=new ServiceHelper(request, response, 
				getClass(),"QUERY_JKLX");
		
		// No placeholder is replaced and no paging is used; the QUERY_JKLX statement runs
		// unchanged.
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	
	/**
	 * 刷新系统代码的缓存
	 * @param request
	 * @param response
	 */
	public void refreshCommonCode(HttpServletRequest request,
			HttpServletResponse response){
		// No response body is written, so the caller gets an empty reply.
		CacheUtils.reloadCommonCodes();
	}
	
}
