/*
 * Runs after a form update. When YXDZSL is set to a nonzero value, it deletes every T_EMOP_YHYYDZB
 * row of each user who has more rows than that limit, then continues with the parent afterUpdate.
 */
package com.fenrito.platform.mobile.settings.apphome.controller;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.DefaultProcesser;

import java.sql.Connection;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AppConfigProcesser extends DefaultProcesser {

	@Override
	public void afterUpdate(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response, Connection connection) {
        DynaBean dbean = (DynaBean)actionForm;
        
        //设置了应用定制数量限制时，删除定制数量超出限制的用户的全部定制记录
        String yxdzsl = BeanUtils.getString(dbean, "YXDZSL");
        // An empty value or "0" means no limit, so nothing is deleted. For example, with YXDZSL=5
        // a user with 6 rows loses all 6, while a user with 5 keeps them.
        if (StringUtils.isNotEmpty(yxdzsl) && !"0".equals(yxdzsl)) {
			// The delete runs through its own JdbcDAO, not the connection passed in.
			JdbcDAO dao = new JdbcDAO();
			String sql1 = "DELETE FROM T_EMOP_YHYYDZB WHERE YHID IN (SELECT YHID FROM T_EMOP_YHYYDZB GROUP BY YHID having count(0)>?)";
			QueryHelper qh = new QueryHelper(sql1);
			// parseInt throws NumberFormatException for non-numeric text, and that exception
			// leaves afterUpdate before super is called.
			qh.addParameter(Integer.valueOf(Types.INTEGER), Integer.valueOf(Integer.parseInt(yxdzsl)));
			dao.executeSQL(qh);
        }
        
        // The parent's post-update processing runs only after the delete.
        super.afterUpdate(actionMapping, actionForm, request, response, connection);
	}
	
	
}
