/*
 * Lists desktop themes and records which theme each user has chosen. query returns every theme;
 * install inserts a choice row with a generated BH, user and theme; update sets a new theme on an
 * existing choice row identified by its BH; findByUserId joins the choice row to its theme and
 * returns the choice row's BH as ZMZTBH, the value update needs.
 */
package com.fenrito.platform.webdesktop.service.impl;

import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.webdesktop.service.IThemeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class ThemeServiceImpl implements IThemeService {
	
	@Override
	public List<DynaBean> query() {
		String querySql = "SELECT BH,MC,DZ,YLDZ FROM T_ADMIN_YZM_ZT";
		JdbcDAO jdbcDao = new JdbcDAO() ;
		NamedQueryHelper qHelper = new NamedQueryHelper(querySql) ;
		return jdbcDao.getListValue(null,qHelper) ;
	}

	@Override
	public boolean  install(String yhid, String ztbh) 
	{
		Map<String, String> paramMap = new HashMap<String,String>();
		// The generated BH is not returned; callers find it afterwards as ZMZTBH from
		// findByUserId.
		paramMap.put("BH", IDGenerator.getInstance().generate());
		paramMap.put("ZTBH", ztbh);
		paramMap.put("YHBH", yhid);
		FormBeanDAO formBeanDao = new FormBeanDAO() ;
		// True only when the DAO reports exactly one inserted row.
		return formBeanDao.insert(null, "T_ADMIN_YZM_ZMZT", paramMap) == 1;
	}
	
	@Override
	public boolean update(String bh, String ztbh)
	{
		Map<String, String> paramMap = new HashMap<String,String>();
		paramMap.put("BH", bh);
		paramMap.put("ZTBH", ztbh);
		FormBeanDAO formBeanDao = new FormBeanDAO() ;
		// Only BH and ZTBH are supplied, and success means exactly one row was updated.
		return formBeanDao.update(null, "T_ADMIN_YZM_ZMZT", paramMap) == 1;
	}

	@Override
	public DynaBean findByUserId(String yhid) 
	{
		String querySql = "SELECT A.BH,A.MC,A.DZ,A.YLDZ,B.BH ZMZTBH "
				+ "FROM T_ADMIN_YZM_ZT A,T_ADMIN_YZM_ZMZT B "
				+ "WHERE A.BH=B.ZTBH AND B.YHBH=#YHBH#";
		JdbcDAO jdbcDao = new JdbcDAO();
		NamedQueryHelper qHelper = new NamedQueryHelper(querySql);
		qHelper.bindParameter("YHBH", java.sql.Types.VARCHAR, yhid);
		// Returns one row carrying the theme's number, name and both addresses plus ZMZTBH, the
		// choice row's BH.
		return jdbcDao.getSingleRow(null,qHelper);
	}

}
