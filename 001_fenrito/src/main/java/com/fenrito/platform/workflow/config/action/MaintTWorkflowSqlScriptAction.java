/*
 * Struts action for stored SQL scripts. The standard handlers defer to BaseEidtAction, and
 * ajaxSplitSqlContext pulls out the column names bound to ? placeholders in a submitted SQL text.
 * It finds name = ? pairs with a regular expression, writes the names as a single-quoted array and
 * returns null so Struts does not forward. main runs the same pattern on a fixed UPDATE statement
 * and prints each match.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.service.TWorkflowSqlScriptService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @ClassName: MaintTWorkflowSqlScriptAction
 * @Description: 系统sql脚本Action
 */
public class MaintTWorkflowSqlScriptAction extends BaseEidtAction {

	protected TWorkflowSqlScriptService getService() {
		return (TWorkflowSqlScriptService) this.service;
	}

	@Override
	public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.init(mapping, form, request, response);
	}

	@Override
	public ActionForward insert(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.insert(mapping, form, request, response);
	}

	@Override
	public ActionForward selected(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.selected(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.update(mapping, form, request, response);
	}
	
	/**
	 * 解析SQL语句取参数
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxSplitSqlContext(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String sql=request.getParameter("sql");
		String json="";
		if(StringUtils.isEmpty(sql)==false){
			// Matches a run of word characters, optional whitespace, =, optional whitespace and ?.
			// A literal comparison such as BH ='x' does not match, so only placeholder bindings
			// are reported.
			Pattern pattern = Pattern.compile("[\\w]+[\\p{Space}]*=[\\p{Space}]*\\?");
			Matcher mather = pattern.matcher(sql);
			while (mather.find()) {
				if(StringUtils.isEmpty(json)==false){
					json+=",";
				}
				// Splitting on = keeps any spaces before it. "CSMC = ?" becomes 'CSMC ', "CSMRZ
				// =?" becomes 'CSMRZ ' and "Cs=?" becomes 'Cs'.
				json+="'"+mather.group().split("=")[0]+"'";
			}
			
			// A non-empty sql with no placeholders still yields []. An empty or missing sql skips
			// this block, leaves json empty and produces an empty body.
			json="["+json+"]";
			System.out.print("sql表达示:\n"+sql);
			System.out.print("json表达示:\n"+json);
		}
		try {
			// A failed write is only logged; the method still returns null.
			response.getWriter().print(json);
		} catch (Exception e) {
			log.error("解析sql信息出错："+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Prints each placeholder match in the fixed UPDATE text: seven matches from CSMC to XGSJ,
	 * while the quoted BH comparison is skipped.
	 */
	public static void main(String[] args) {
		String sdf="update t_sys_param_config set CSMC = ? ,CSMRZ =?,CSZ  =?,Cs=?,CSDM=?,CSMS=?,XGSJ=? where BH ='2124e7fa-8525-4a27-9e3e-20dfea08820b'";
		Pattern pattern = Pattern.compile("[\\w]+[\\p{Space}]*=[\\p{Space}]*\\?");
		Matcher mather = pattern.matcher(sdf);
		while (mather.find()) {
			System.out.println(mather.group());
		}
	}

}
