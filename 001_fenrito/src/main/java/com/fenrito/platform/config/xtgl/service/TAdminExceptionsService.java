/*
 * Inserts, updates, looks up and deletes T_ADMIN_EXCEPTIONS rows for the BaseMaintService
 * framework. Each operation takes a TAdminExceptions in obj[0] and runs one parameterised
 * statement through a new JdbcDAO. Rows are keyed by BH, which insert fills with a random UUID
 * when it is empty. getTAdminExceptionByECBH instead finds a row by ECBH and expands #name# tokens
 * in CLFS from SystemParamConfigCache before returning it. Some audit columns are filled from
 * ActionHelper.getShareName() and the current time rather than from the passed object.
 */
package com.fenrito.platform.config.xtgl.service;

import com.fenrito.platform.config.xtgl.bean.TAdminExceptions;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.SystemParamConfigCache;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 管理异常信息 Service
 * 
 */

public class TAdminExceptionsService extends BaseMaintService {
	/**
	 * 新增管理异常信息
	 * 
	 * @param obj[0]
	 *            :管理异常信息对象
	 * @throws PlatformException
	 *             访问数据库的异常
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		TAdminExceptions tmpTAdminExceptions = (TAdminExceptions) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A caller-supplied BH is kept; only an empty one gets a random UUID. The generated value
		// is set on the object, so the caller can read it after the insert.
		if(StringUtils.isEmpty(tmpTAdminExceptions.getBh())) {
			tmpTAdminExceptions.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_ADMIN_EXCEPTIONS(BH,ECBH,ECMC,XXMS,CLFS,ZXFS,JR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Parameters bind in the column order of the INSERT list. JR takes the current share name,
		// CJSJ and XGSJ both take the current time, and XGR comes from the object.
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getBh());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getEcbh());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getEcmc());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getXxms());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getClfs());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getZxfs());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getXgr());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(null, query);
	}

	/**
	 * 更新管理异常信息
	 * 
	 * @param obj[0]
	 *            :管理异常信息对象
	 * @throws PlatformException
	 *             访问数据库的异常
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TAdminExceptions tmpTAdminExceptions = (TAdminExceptions) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_ADMIN_EXCEPTIONS SET ECBH=?,ECMC=?,XXMS=?,CLFS=?,ZXFS=?,JR=?,XGR=?,XGSJ=? ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Binding follows the SET list and then the WHERE key. Here JR comes from the object and
		// XGR from the share name, the reverse of insert. CJSJ is not in the SET list, so the
		// creation time survives updates.
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getEcbh());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getEcmc());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getXxms());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getClfs());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getZxfs());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getJr());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getBh());
		dao.executeSQL(null, query);
	}

	/**
	 * 根据主键，查询管理异常信息
	 * 
	 * @param obj[0]
	 *            :管理异常信息对象
	 * @return 查询到的管理异常信息对象
	 * @throws PlatformException
	 *             访问数据库的异常
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TAdminExceptions tmpTAdminExceptions = (TAdminExceptions) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT  BH,ECBH,ECMC,XXMS,CLFS,ZXFS,JR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_ADMIN_EXCEPTIONS ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getBh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// When no row has this BH, the passed object is returned unchanged. Otherwise a new object
		// built from the row is returned.
		if (bean != null) {
			tmpTAdminExceptions = BeanUtils
					.convertDybeanToModel(bean, TAdminExceptions.class);
		}
		return tmpTAdminExceptions;
	}
	
	/**
	 * @Description : 根据异常代码查询管理异常，并将处理方式中的#参数#替换为系统参数值
	 * @param ecbh
	 * @return TAdminExceptions
	 * @throws PlatformException
	 */
	public TAdminExceptions getTAdminExceptionByECBH(String ecbh) throws PlatformException {
		// Stays null when no row has this ECBH, so an unknown code yields null.
		TAdminExceptions tmpTAdminExceptions = null;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT  BH,ECBH,ECMC,XXMS,CLFS,ZXFS,JR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_ADMIN_EXCEPTIONS ");
		sql.append("WHERE ECBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, ecbh);
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpTAdminExceptions = BeanUtils
					.convertDybeanToModel(bean, TAdminExceptions.class);
			
			if(tmpTAdminExceptions!=null){
				String clfs = tmpTAdminExceptions.getClfs();
				if(StringUtils.isNotEmpty(clfs)){
					// A token is a pair of # around letters, digits and dots. For example, "call
					// #sys.tel#" looks up key sys.tel and replaces every #sys.tel# in the text
					// with its value.
					Pattern pattern = Pattern.compile("#[A-Za-z0-9.]+#");
					Matcher matcher = pattern.matcher(clfs);
			        // The matcher scans the original text, so replacing into clfs inside the loop
			        // does not disturb the search. A repeated token is looked up again, but its
			        // replace changes nothing the second time.
			        while (matcher.find()) {  
			        	String param = matcher.group();
			            String value = SystemParamConfigCache.getSystemParamer(param.replace("#", ""));
			            clfs = clfs.replace(param, value);	 
			        }  	
			        tmpTAdminExceptions.setClfs(clfs);
				}
			}
		}
		return tmpTAdminExceptions;
	}	

	/**
	 * 删除管理异常信息
	 * 
	 * @param obj[0]
	 *            :管理异常信息对象
	 * @throws PlatformException
	 *             访问数据库的异常
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TAdminExceptions tmpTAdminExceptions = (TAdminExceptions) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_ADMIN_EXCEPTIONS WHERE BH = ?");
		// Only BH decides which row is deleted; the object's other fields are ignored.
		query.addParameter(Types.VARCHAR, tmpTAdminExceptions.getBh());
		dao.executeSQL(null, query);
	}
}
