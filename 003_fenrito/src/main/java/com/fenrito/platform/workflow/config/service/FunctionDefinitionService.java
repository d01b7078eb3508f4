/*
 * Reads and writes rows of T_COMN_ZDYHSXX keyed by HSBH, one FunctionDefinition per call. Each
 * method takes the bean from obj[0], so a call with no arguments fails at once. It then builds a
 * QueryHelper whose addParameter calls must follow the order of the ? placeholders and runs it
 * through a new JdbcDAO. The first addParameter argument is a type code: 4 for PXH, 91 for the
 * audit dates and 12 for every other value. Audit user names come from
 * getActionHelper().getName().
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.FunctionDefinition;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 功能描述:工作流相关Service
 */
public class FunctionDefinitionService extends BaseMaintService {

	/**
	 * 保存对象
	 *
	 * @param obj
	 * @throws PlatformException
	 */
	public void insert(Object... obj) throws PlatformException {
		FunctionDefinition tmpFunctionDefinition = (FunctionDefinition) obj[0];
		StringBuffer sql = new StringBuffer();
		// A missing HSBH is filled with a random UUID and written back onto the passed bean, so
		// the caller can read the new key after insert returns.
		if (StringUtils.isEmpty(tmpFunctionDefinition.getHsbh())) {
			tmpFunctionDefinition.setHsbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_COMN_ZDYHSXX(HSBH,HSZYY,HSMC,ZZ,HSNR,SFYX,PXH,BZ,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(12, tmpFunctionDefinition.getHsbh());
		query.addParameter(12, tmpFunctionDefinition.getHszyy());
		query.addParameter(12, tmpFunctionDefinition.getHsmc());
		query.addParameter(12, tmpFunctionDefinition.getZz());
		query.addParameter(12, tmpFunctionDefinition.getHsnr());
		query.addParameter(12, tmpFunctionDefinition.getSfyx());
		query.addParameter(4, tmpFunctionDefinition.getPxh());
		query.addParameter(12, tmpFunctionDefinition.getBz());
		// Creator and modifier start as the same user; the two new Date() calls are separate, so
		// CJSJ and XGSJ may differ by a few milliseconds.
		query.addParameter(12, getActionHelper().getName());
		query.addParameter(91, new Date());
		query.addParameter(12, getActionHelper().getName());
		query.addParameter(91, new Date());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(null, query);
	}

	/**
	 * 更新对象
	 *
	 * @param obj
	 * @throws PlatformException
	 */
	public void update(Object... obj) throws PlatformException {
		FunctionDefinition tmpFunctionDefinition = (FunctionDefinition) obj[0];
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are left out, so an update keeps the creation audit values; HSBH is bound
		// last because its placeholder sits in the WHERE clause.
		sql.append("UPDATE T_COMN_ZDYHSXX SET HSZYY=?,HSMC=?,ZZ=?,HSNR=?,SFYX=?,PXH=?,BZ=?,XGR=?,XGSJ=? WHERE HSBH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(12, tmpFunctionDefinition.getHszyy());
		query.addParameter(12, tmpFunctionDefinition.getHsmc());
		query.addParameter(12, tmpFunctionDefinition.getZz());
		query.addParameter(12, tmpFunctionDefinition.getHsnr());
		query.addParameter(12, tmpFunctionDefinition.getSfyx());
		query.addParameter(4, tmpFunctionDefinition.getPxh());
		query.addParameter(12, tmpFunctionDefinition.getBz());
		query.addParameter(12, getActionHelper().getName());
		query.addParameter(91, new Date());
		query.addParameter(12, tmpFunctionDefinition.getHsbh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(null, query);
	}

	/**
	 * 获取选中的实体
	 *
	 * @param obj
	 * @return
	 * @throws PlatformException
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  HSBH,HSZYY,HSMC,ZZ,HSNR,SFYX,PXH,BZ,CJR,CJSJ,XGR,XGSJ FROM T_COMN_ZDYHSXX WHERE HSBH=? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		FunctionDefinition tmpFunctionDefinition = (FunctionDefinition) obj[0];
		query.addParameter(12, tmpFunctionDefinition.getHsbh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null, query);
		// If no row matches, the bean passed in is returned unchanged instead of null, so callers
		// cannot detect a miss by testing for null.
		if (bean!=null) {
			tmpFunctionDefinition = (FunctionDefinition) BeanUtils.convertDybeanToModel(bean, FunctionDefinition.class);
		}
		return tmpFunctionDefinition;
	}

	/**
	 * 删除对象
	 *
	 * @param obj
	 * @throws PlatformException
	 */
	public void delete(Object... obj) throws PlatformException {
		FunctionDefinition tmpFunctionDefinition = (FunctionDefinition) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Only HSBH is read from the bean; its other fields play no part in the delete.
		QueryHelper query = new QueryHelper("DELETE FROM T_COMN_ZDYHSXX WHERE HSBH=? ");
		query.addParameter(12, tmpFunctionDefinition.getHsbh());
		dao.executeSQL(null, query);
	}

}
