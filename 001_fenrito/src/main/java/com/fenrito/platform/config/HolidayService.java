/*
 * Answers a paged holiday query by filling the #WHERESTRING# placeholder of the queryHolidays SQL
 * from request parameters.
 */
package com.fenrito.platform.config;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.LogicSymbol;

import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HolidayService{
	public void queryHolidays(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper=new ServiceHelper(request,response,this.getClass(),"queryHolidays");
		StringBuilder sqlBuilder=new StringBuilder();
		sqlBuilder.append(serviceHelper.bindWhere("SFXX", Types.VARCHAR, 
				LogicSymbol.Equals));
		// KSSJ and JSSJ both bind to the date column RQ as inclusive bounds, so together they keep
		// the days from KSSJ through JSSJ. SFXX is matched exactly.
		sqlBuilder.append(serviceHelper.bindWhere("KSSJ", "RQ", Types.DATE, 
				LogicSymbol.GreaterOrEquals));
		sqlBuilder.append(serviceHelper.bindWhere("JSSJ", "RQ", Types.DATE, 
				LogicSymbol.LesserOrEquals));
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result=serviceHelper.executePagedSQL(null, "RQ");
		serviceHelper.write(result);
	}
}
