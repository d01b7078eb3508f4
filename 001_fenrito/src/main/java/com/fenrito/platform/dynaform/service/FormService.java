/*
 * Writes a paged list of other stored versions of one form record, looked up in the form's table
 * and filtered by its history columns.
 */
package com.fenrito.platform.dynaform.service;

import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.dynaform.form.IForm;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;

import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormService {
	/**
	 * 查询一条记录的历史版本记录列表
	 */
	public void queryHistoryList(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request,response,getClass(),"");
        String formVersionId = request.getParameter("formVersionId");
        String pkValue = request.getParameter("pkValue");
        IForm form = FormFactory.getInstance().getForm(formVersionId); 
        String table = form.getTable().getName();
        String pk = form.getTable().getPkList().get(0);
        // Table and key names from the form definition are concatenated into the SQL. WHERE 1 = 1
        // gives the conditions built below a clause to follow.
        String sql = "SELECT "+pk+", XGR, U_POWER.P_TO_CHAR(XGSJ,'yyyy-MM-dd HH:mm') XGSJ FROM "+table+" WHERE 1 = 1 ";
        StringBuilder sqlBuilder = new StringBuilder();
        Map<String,String> columns = form.getFormInfo().getFetchHistoryColumns();
        // Only the map's keys are used, each bound by ServiceHelper as a VARCHAR LIKE condition.
        if (columns != null && columns.size() > 0) {
            Iterator<String> iter = columns.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                sqlBuilder.append(serviceHelper.bindWhere(key, Types.VARCHAR, LogicSymbol.Like));
            }
        }
        // A pkValue leaves the record itself out by requiring a different key; without one, no key
        // filter is added.
        if(!StringUtils.isEmpty(pkValue)){
        	sqlBuilder.append(serviceHelper.bindWhereValue(pk, pkValue, LogicSymbol.NotEquals));
        }
        sql = sql + sqlBuilder.toString();
        serviceHelper.setSql(sql);
        String result = serviceHelper.executePagedSQL(null,form.getTable().getPkList().get(0));
        serviceHelper.write(result);
	}
}
