/*
 * Replaces the current user's message-type subscriptions with the comma-separated type ids in the
 * selects parameter, then writes "true" or "false" as the response body. It first collects the
 * types the user had but no longer selects. It deletes the user's message links for those types,
 * then deletes all of the user's subscriptions and inserts the new ones. These writes run in one
 * transaction on a connection from the platform.activemq.dataSource data source.
 */
package com.fenrito.platform.activemq.action;

import com.fenrito.platform.activemq.dao.MsgUserDAO;
import com.fenrito.platform.activemq.dao.SubscriptionDAO;
import com.fenrito.platform.activemq.model.TAdminMsgSubscription;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.struts.BaseAction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SubscriptionAction extends BaseAction {

	private SubscriptionDAO dao = new SubscriptionDAO();

	private MsgUserDAO mudao = new MsgUserDAO();
	private JdbcDAO jdao = new JdbcDAO(Configuration.getProperty(
			"platform.activemq.dataSource", ""));

	@Override
	protected ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	public ActionForward saveSubscription(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean done = true;
		String subscriptions = request.getParameter("selects");
		ActionHelper helper = ActionHelperAuditor.getInstance()
				.getActionHelper();
		String yhxh = helper.getId();

		// String.split drops trailing empty strings, so "A,B," gives ["A","B"], while "A,,B" keeps
		// an empty element that the insert loop skips.
		String[] subs = subscriptions.split(",");
		System.out.println(subscriptions + "(" + subs.length + ")");
		List<String> dTypes = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		List<DynaBean> l = dao.getTAdminMsgSubscriptions(yhxh);
		for (DynaBean db : l) {
			String xh = (String) db.get("XXLBXH");
			//对于已经不在订阅列表中的类型，需要删除相应的消息信息
			if (isNotIn(xh, subs)) {
				dTypes.add(xh);
			}
		}
		Connection c = jdao.getConnection();
		try {
			// With auto-commit off, the link deletes, the subscription delete and the inserts
			// commit or roll back together; any exception undoes them all and reports "false".
			c.setAutoCommit(false);
			
			for (String xxlbxh : dTypes) {
				mudao.deleteTAdminMsgUserGxb(c, xxlbxh, yhxh);
			}
			
			dao.deleteTAdminMsgSubscription(c, yhxh);
			//注意排除空
			for (String s : subs) {
				if(!StringUtils.isEmpty(s)){
					dao.saveTAdminMsgSubscription(c, new TAdminMsgSubscription(s,
							yhxh));
				}
			}
			c.commit();
		} catch (Exception e) {
			c.rollback();
			done = false;
			e.printStackTrace();
		} finally {
			CloseUtils.closeConnections(c);
		}
		if (done) {
			response.getWriter().write("true");
		} else {
			response.getWriter().write("false");
		}
		return null;
	}

	private boolean isIn(String s, String[] ss) {
		for (String str : ss) {
			// Exact, case-sensitive comparison against each element.
			if (s.equals(str)) {
				return true;
			}
		}
		return false;
	}

	private boolean isNotIn(String s, String[] ss) {
		return !isIn(s, ss);
	}

}
