/*
 * Keeps rows of T_WORKFLOW_BZYFBZGX, each linking one step number (BZBH) to another (FBZBH) with
 * an order number PXH. Single-row insert, update, select and delete are keyed by BH. insertList
 * stamps one side of each link with a given step number and hands every link to insert. The read
 * methods either follow one side of a step, joining T_WORKFLOW_LCBZDY for the other step's BZMC
 * and SFKYHBBX, or gather all links of a LCBH. Reads run on transactionManager's connection, while
 * writes call JdbcDAO.executeSQL with the query alone.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowBzyfbzgx;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 步骤之间的关系维护
 *
 */
public class TWorkflowBzyfbzgxService extends BaseMaintService {

	public void insert(Object... obj) throws PlatformException {
		TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx) obj[0];
		StringBuffer sql = new StringBuffer();
		// A missing BH is filled with a random UUID and written back onto the passed bean, so
		// after the call the caller can read the generated key from it.
		if (StringUtils.isEmpty(tmpTWorkflowBzyfbzgx.getBh())) {
			tmpTWorkflowBzyfbzgx.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_BZYFBZGX(BH,BZBH,FBZBH,PXH) VALUES(?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getFbzbh());
		// PXH is bound as INTEGER, unlike the three VARCHAR key columns.
		query.addParameter(Types.INTEGER, tmpTWorkflowBzyfbzgx.getPxh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	public void update(Object... obj) throws PlatformException {
		TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx) obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_WORKFLOW_BZYFBZGX SET BZBH=?,FBZBH=?,PXH=? WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getFbzbh());
		query.addParameter(Types.INTEGER, tmpTWorkflowBzyfbzgx.getPxh());
		// BH is bound last because its placeholder is the WHERE clause's, after the three SET
		// columns.
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	@Override
    public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,BZBH,FBZBH,PXH FROM T_WORKFLOW_BZYFBZGX WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx)obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(transactionManager.getConnection(), query);
		// When no row matches, the method returns the very object it was given rather than null,
		// so a miss cannot be told apart by a null check.
		if(bean!=null){
			tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx)BeanUtils.convertDybeanToModel(bean, TWorkflowBzyfbzgx.class);
		}
		return tmpTWorkflowBzyfbzgx;
	}
	
	/**
	 * 通过步骤编号获取指定相依赖相关联步骤性
	 * @param bzbh
	 * @param isSon 是否为子获取父步骤
	 * @return
	 * @throws PlatformException
	 */
	public List<TWorkflowBzyfbzgx> getWorkStepGxbyBzbh(String bzbh,boolean isSon) throws PlatformException{
		StringBuffer sql = new StringBuffer();
		List<TWorkflowBzyfbzgx> listBzgx = new ArrayList<TWorkflowBzyfbzgx>();
		// The flag swaps which column filters and which names the other step: with isSon true,
		// rows with FBZBH = bzbh are kept and M joins on BZBH; with isSon false, rows with BZBH =
		// bzbh are kept and M joins on FBZBH.
		String findfiled = isSon?"FBZBH":"BZBH";
		String otherfiled = !isSon?"FBZBH":"BZBH";
		// The CASE turns a null SFKYHBBX into '0', so the toString on SFHB below always has a
		// value to work on.
		sql.append("SELECT M.BZMC,(CASE WHEN M.SFKYHBBX IS NULL THEN '0' ELSE M.SFKYHBBX END)AS SFHB,A.BH,A.BZBH,A.FBZBH,A.PXH FROM T_WORKFLOW_BZYFBZGX A ");
		// Only one of the two fixed column names is formatted into the SQL; bzbh itself is bound
		// as a parameter. Being inner joins, links whose step on either side has no
		// T_WORKFLOW_LCBZDY row are dropped.
		sql.append(String.format("INNER JOIN T_WORKFLOW_LCBZDY S ON A.%1$s = S.BZBH ", findfiled));
		sql.append(String.format("INNER JOIN T_WORKFLOW_LCBZDY M ON A.%1$s = M.BZBH ", otherfiled));
		sql.append(String.format("WHERE A.%1$s = ? ", findfiled));
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, bzbh);
		JdbcDAO dao = new JdbcDAO();
		List<DynaBean> beans = dao.getListValue(transactionManager.getConnection(), query);
		// An empty result yields an empty list, never null.
		if(CollectionUtils.isNotEmpty(beans)){
			for(DynaBean bean:beans){
				TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx)BeanUtils.convertDybeanToModel(bean, TWorkflowBzyfbzgx.class);
				// BZMC and SFHB are not table columns of the bean, so they are copied from the row
				// by hand after the generic conversion.
				tmpTWorkflowBzyfbzgx.setBzmc(bean.get("BZMC").toString());
				tmpTWorkflowBzyfbzgx.setSfkyhbbx(bean.get("SFHB").toString());
				listBzgx.add(tmpTWorkflowBzyfbzgx);
			}
		}
		return listBzgx;
	}
	
	public void delete(Object... obj) throws PlatformException {
		TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZYFBZGX WHERE BH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBh());
		dao.executeSQL(query);
	}
	
	/**
	 * 插入步骤与步骤的关系
	 * @param obj
	 * @throws PlatformException
	 */
	public void insertList(Object...obj)throws PlatformException{
		try{
			List<TWorkflowBzyfbzgx> listBzybzGx = (List<TWorkflowBzyfbzgx>)obj[0];
			if(CollectionUtils.isNotEmpty(listBzybzGx)){
				// obj[1] is the step number to stamp onto each link. obj[2] is read through its
				// string form, so only "true" in any letter case makes isSon true.
				String bzbh = obj[1].toString();//步骤编号
				boolean isSon = Boolean.valueOf(obj[2].toString());
				for(TWorkflowBzyfbzgx bzyfbzgx:listBzybzGx){
					if(isSon){//如果isSon为true 说明当前步骤是父步骤集合里面的都为子步骤
						bzyfbzgx.setFbzbh(bzbh);//设置传入的步骤编号为props.fbzbh的值
					}else{
						bzyfbzgx.setBzbh(bzbh);//设置传入的步骤为bzbh
					}
					// Each link goes through insert one at a time, so a link without BH gets its
					// own UUID.
					this.insert(bzyfbzgx);
				}
			}
		}catch(Exception e){
			// Any exception here, including a wrong type in obj or a missing array element, is
			// logged by message and rethrown wrapped in a PlatformException.
			LoggerUtil.error(getClass(), e.getMessage());
			throw new PlatformException("插入步骤与步骤关系出错！", e);
		}
	}
	
	/**
	 * 删除指定步骤相关联的父步骤与子步骤关系
	 * @param bzbh
	 * @throws PlatformException
	 */
	public void deleteWorkStepsByBzbh(String bzbh)throws PlatformException{
		JdbcDAO dao = new JdbcDAO();
		// The same step number is bound twice, once per placeholder, so links where the step sits
		// on either side are removed.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZYFBZGX WHERE BZBH = ? OR FBZBH = ?");
		query.addParameter(Types.VARCHAR, bzbh);
		query.addParameter(Types.VARCHAR, bzbh);
		dao.executeSQL(query);
	}
	
	/**
	 * 通过流程返回步骤联系
	 * @param lcbh
	 * @return
	 * @throws PlatformException
	 */
	public List<TWorkflowBzyfbzgx> getWorkStepGxbyLcbh(String lcbh)throws PlatformException{
		StringBuffer sql = new StringBuffer();
		// Only the BZBH side is matched against the steps of the LCBH, and all columns come back
		// through the generic list conversion.
		sql.append("SELECT A.* FROM T_WORKFLOW_BZYFBZGX A WHERE A.BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH =? ) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		JdbcDAO dao = new JdbcDAO();
		List<DynaBean> beans = dao.getListValue(transactionManager.getConnection(), query);
		return BeanUtils.convertDybeanToList(beans, TWorkflowBzyfbzgx.class);
	}
}
