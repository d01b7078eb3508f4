/*
 * Struts action that prepares a list page: it puts a starting BH read from ScoutBD into the form's
 * startBh field and forwards to "list".
 */
package com.fenrito.platform.config.xtgl.action;

import com.fenrito.platform.config.xtgl.service.ScoutBD;
import com.fenrito.platform.util.struts.BaseAction;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ScoutAction extends BaseAction {
	
	/**
	 * One ScoutBD per action instance, reused by every request that instance serves.
	 */
	ScoutBD bd = new ScoutBD();

    protected ActionForward unspecified(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A request that names no dispatch method is served as list.
        return list(mapping, actionForm, request, response);
    }
	public ActionForward list(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
            DynaActionForm dyform = (DynaActionForm) actionForm;
            // The preset "0" means the page still gets a start value if getLastBh throws
            // SQLException; the exception is only printed.
            dyform.set("startBh","0");
            try{
                String bh = bd.getLastBh(null);
                // Whatever getLastBh returns, null included, replaces the "0".
                dyform.set("startBh", bh);
            }catch(SQLException ex){
                ex.printStackTrace();
            }
            return mapping.findForward("list");
	}

}
