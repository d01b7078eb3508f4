/*
 * Serves role data to a browser tree as JSON and maintains the links between an application and
 * its roles in T_EMOP_YYYJSGX. getJsData runs a configured query, either QUERY_ALL_JS or
 * QUERY_WEBAPP_JSQX, whose SQL carries the #JSGXWHERESTRING# and #WHERESTRING# markers. It fills
 * those markers with where fragments from the same ServiceHelper and writes each returned role as
 * a tree node. setWebAppJs either deletes links for a list of roles or inserts links for the
 * listed roles that are not yet linked. Every branch of setWebAppJs answers with a JSON object
 * holding a result flag.
 */
package com.fenrito.platform.mobile.server.services.rms;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * 功能说明: 角色标签页js预览服务
 */
public class RolesManagerService{
	
	/**
	 * 拼接ligerui树js css json数据.
	 * @param request
	 * @param response
	 */
	public void getJsData(HttpServletRequest request,
			HttpServletResponse response) {
		// sb collects the main where clause and tj the relation clause; tj stays empty unless the
		// application branch below runs, so #JSGXWHERESTRING# is then replaced with nothing.
		StringBuilder sb = new StringBuilder();
		StringBuilder tj = new StringBuilder();
		ServiceHelper serviceHelper = new ServiceHelper(request,
				response, getClass(), "QUERY_ALL_JS");
		String xh = request.getParameter("XH");
		String yhlx = request.getParameter("TYPE");
		// The helper is swapped for the relation query only when XH is present and TYPE equals
		// WEBAPP. Both fragments are built after this choice, so they come from the helper that
		// runs the query.
		if(StringUtils.isNotEmpty(xh) && "WEBAPP".equals(yhlx)){
			serviceHelper = new ServiceHelper(request,
					response, getClass(), "QUERY_WEBAPP_JSQX");
			tj.append(serviceHelper.bindWhereValue("GX.YYXH", xh, LogicSymbol.Equals));
		}
		sb.append(serviceHelper.bindWhereValue("SFYX", "1", LogicSymbol.Equals));
		serviceHelper.replaceSql("#JSGXWHERESTRING#", tj.toString());
		serviceHelper.replaceSql("#WHERESTRING#", sb.toString());
		List<DynaBean> list = serviceHelper.getListValue(null);
		JSONArray json = new JSONArray();
		for(DynaBean db : list){
			JSONObject r = new JSONObject();
			r.put("id", BeanUtils.getString(db, "XH"));
			r.put("name", BeanUtils.getString(db, "JSMC"));
			r.put("open", true);
			// The same two conditions guard the check mark, so no node is checked in the plain
			// role listing. In application mode a role is checked when its row carries a non-empty
			// YYXH.
			if(StringUtils.isNotEmpty(xh) && "WEBAPP".equals(yhlx) && StringUtils.isNotEmpty(BeanUtils.getString(db, "YYXH"))){
				r.put("checked", true);
			}
			json.add(r);
		}
		serviceHelper.write(json.toString());
	}
	
	/**保存mobile js角色关系.
	 * 
	 * @param request
	 * @param response
	 */
	public void setWebAppJs(HttpServletRequest request,
			HttpServletResponse response) {
		ServiceHelper serviceHelper = new ServiceHelper(request,
				response, getClass(), "QUERY_WEBAPP_JSQX");
		String xh = request.getParameter("XH");
		String jsxh = request.getParameter("JSXH");
		String sfyx = request.getParameter("SFYX");
		JSONObject json = new JSONObject();
		json.put("result", false);
		// If any of XH, JSXH or SFYX is missing, the method answers result false without touching
		// the database.
		if (StringUtils.isEmpty(xh) || StringUtils.isEmpty(jsxh) || StringUtils.isEmpty(sfyx)) {
			serviceHelper.write(json.toString());
		} else if(StringUtils.isNotEmpty(sfyx) && "0".equals(sfyx)){//取消授权关系
			JdbcDAO dao = new JdbcDAO();
			QueryHelper queryHelper = new QueryHelper();
			// 每个角色编号绑定为一个参数
			String[] jsxhs = jsxh.split(",", -1);
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < jsxhs.length; i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			queryHelper.setHql("DELETE FROM T_EMOP_YYYJSGX WHERE YYXH = ? AND JSXH IN ("+placeholders+")");
			queryHelper.addParameter(java.sql.Types.VARCHAR, xh);
			for (String id : jsxhs) {
				queryHelper.addParameter(java.sql.Types.VARCHAR, id);
			}
			dao.executeSQL(null, queryHelper);
			json.put("result", true);
			serviceHelper.write(json.toString());
		}else {
			StringBuilder tj = new StringBuilder();
			StringBuilder sb = new StringBuilder();
			if(StringUtils.isNotEmpty(xh)){
				tj.append(serviceHelper.bindWhereValue("GX.YYXH", xh, LogicSymbol.Equals));
			}
			// Any SFYX other than 0 takes this branch. The query keeps valid roles from the JSXH
			// list whose YYXH comes back null, so roles that already return a link for this
			// application are not saved again.
			sb.append(serviceHelper.bindWhereValue("XH", jsxh, LogicSymbol.In));
			sb.append(serviceHelper.bindWhereValue("SFYX", "1", LogicSymbol.Equals));
			sb.append(serviceHelper.bindWhereValue("YYXH", "", LogicSymbol.IsNull));
			serviceHelper.replaceSql("#JSGXWHERESTRING#", tj.toString());
			serviceHelper.replaceSql("#WHERESTRING#", sb.toString());
			List<DynaBean> list = serviceHelper.getListValue(null);
			FormBeanDAO dao = new FormBeanDAO();
			// One map is reused for every save. YYXH is set once, while XH gets a freshly
			// generated id and JSXH the role id on each row.
			Map<String, Object> data = new HashMap<>();
			data.put("YYXH", xh);
			for(DynaBean db : list){
				data.put("XH", IDGenerator.getInstance().generate());
				data.put("JSXH", BeanUtils.getString(db, "XH"));
				dao.save(null, "T_EMOP_YYYJSGX", data);
			}
			json.put("result", true);
			serviceHelper.write(json.toString());
		}
	}

}
