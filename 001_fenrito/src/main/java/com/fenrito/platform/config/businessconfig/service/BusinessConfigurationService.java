/*
 * Serves the cached business configuration over HTTP and passes configuration writes through to
 * the factory singleton. queryConfiguration reads the MKLX request parameter and fetches that
 * module's cached list. It copies each entry into a LazyDynaBean and prints the result as a JSON
 * array. reloadConfiguration refreshes the cache for the given MKLX. Insert and update run on the
 * caller's connection and leave the cache as it was until a later reload.
 */
package com.fenrito.platform.config.businessconfig.service;

import com.fenrito.platform.config.businessconfig.bean.BusinessConfigurationBean;
import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.util.BeanUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;

/**
 * 
 * <p>Title: BusinessConfigurationService</p>
 * <p>Description: 业务配置web访问类</p>
 */
public class BusinessConfigurationService {
	
	public void queryConfiguration(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String mklx = request.getParameter("MKLX");
		// HashMap.get gives null for an MKLX that has no cached rows, so the conversion below
		// receives null in that case.
		List<BusinessConfigurationBean> list = BusinessConfigurationFactory.getInstance().getConfig(mklx);
		response.getWriter().print(JSONArray.fromObject(paresBusinessConfigurationToDynaBean(list)).toString());
	}
	
	public void reloadConfiguration(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String mklx = request.getParameter("MKLX");
		// A missing MKLX parameter arrives as null, and the factory's isEmpty check then chooses a
		// full reload instead of a single-module one.
		BusinessConfigurationFactory.getInstance().reload(mklx);
	}
	
	/**
	 * Each row becomes a LazyDynaBean keyed by the same column names the factory reads from
	 * T_COMN_YWPZ, so the JSON keys match the table columns.
	 */
	private List<DynaBean> paresBusinessConfigurationToDynaBean(List<BusinessConfigurationBean> list) {
		List<DynaBean> resultList = new ArrayList<DynaBean>();
		if (!BeanUtils.emptyCollection(list)) {
			DynaBean bean = null;
			for (BusinessConfigurationBean configBean : list) {
				// A new bean is made for each entry so the list elements don't share properties.
				bean = new LazyDynaBean();
				bean.set("XH", configBean.getXh());
				bean.set("MKLX", configBean.getMklx());
				bean.set("PZLX", configBean.getPzlx());
				bean.set("BZ", configBean.getBz());
				bean.set("Y1", configBean.getY1());
				bean.set("Y2", configBean.getY2());
				bean.set("Y3", configBean.getY3());
				bean.set("Y4", configBean.getY4());
				bean.set("Y5", configBean.getY5());
				bean.set("Y6", configBean.getY6());
				resultList.add(bean);
			}
		}
		return resultList;
	}
	
	/**
	 * The returned row count is discarded, and configMap is not updated, so getConfig won't see
	 * the new row until a reload.
	 */
	public void insertBusinessConfiguration(Connection connection, BusinessConfigurationBean configBean) {
		BusinessConfigurationFactory.getInstance().insertBusinessConfiguration(connection, configBean);
	}
	
	/**
	 * Like insert, this writes only to the database; the cached copy stays stale until reload is
	 * called for its MKLX.
	 */
	public void updateBusinessConfiguration(Connection connection, BusinessConfigurationBean configBean) {
		BusinessConfigurationFactory.getInstance().updateBusinessConfiguration(connection, configBean);
	}
}
