/*
 * Maintains T_WORKFLOW_BZYFBZGX rows, each linking a step BZBH to a parent step FBZBH with an
 * order number PXH, through JdbcDAO and positional QueryHelper parameters. The single-row insert,
 * update, select and delete all key on BH. insertList writes one shared step number onto each bean
 * and then calls insert, which fills a random UUID into an empty BH. getWorkStepGxbyBzbh finds one
 * step's children or parents and adds the other step's name and flag from T_WORKFLOW_LCBZDY, while
 * the delete-by-step and by-process methods act on whole sets of links. Queries use the inherited
 * transactionManager connection; writes go straight through executeSQL.
 */
package com.fenrito.platform.workflow.config.service;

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
 * 工作流步骤与父步骤关系表-->表： T_WORKFLOW_BZYFBZGX
 */ 
public class TWorkflowBzyfbzgxService extends BaseMaintService {
	
	/**
	 * 新增
	 * @param obj obj[0]：TWorkflowBzyfbzgx bean
	 * @throws PlatformException
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// BH is generated only when the caller left it empty, so a key the caller supplies is
		// kept; the generated key is written back into the bean.
		if(StringUtils.isEmpty(tmpTWorkflowBzyfbzgx.getBh())) {
			tmpTWorkflowBzyfbzgx.setBh(UUID.randomUUID().toString()); // 关系编号
		}
		
		sql.append("INSERT INTO T_WORKFLOW_BZYFBZGX(BH,BZBH,FBZBH,PXH) ");
		sql.append("VALUES(?,?,?,?) ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBh()); // 关系编号
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBzbh()); // 步骤编号
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getFbzbh()); // 父步骤编号
		query.addParameter(Types.INTEGER, tmpTWorkflowBzyfbzgx.getPxh()); // 排序号
		
		dao.executeSQL(query);
	}

	/**
	 * 修改
	 * @param obj obj[0]：TWorkflowBzyfbzgx bean
	 * @throws PlatformException
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// Every column except the key BH is overwritten from the bean, so the bean must carry all
		// current values, not just the changed ones.
		sql.append("UPDATE T_WORKFLOW_BZYFBZGX SET BZBH=?,FBZBH=?,PXH=? ");
		sql.append("WHERE BH = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBzbh()); // 步骤编号
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getFbzbh()); // 父步骤编号
		query.addParameter(Types.INTEGER, tmpTWorkflowBzyfbzgx.getPxh()); // 排序号
		// BH is bound last because its placeholder sits in the WHERE clause after the three SET
		// placeholders.
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBh()); // 关系编号
		
		dao.executeSQL(query);
	}

	/**
	 * 查询
	 * @param obj obj[0]：TWorkflowBzyfbzgx bean
	 * @return TWorkflowBzyfbzgx bean
	 * @throws PlatformException
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT  BH,BZBH,FBZBH,PXH ");
		sql.append("FROM T_WORKFLOW_BZYFBZGX ");
		sql.append("WHERE BH = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBh()); // 关系编号
		
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(transactionManager.getConnection(), query);
		
		// When no row matches, the caller's own bean comes back unchanged rather than null, so a
		// miss cannot be detected with a null check.
		if(bean != null) {
			tmpTWorkflowBzyfbzgx = BeanUtils.convertDybeanToModel(bean, TWorkflowBzyfbzgx.class);
		}
		
		return tmpTWorkflowBzyfbzgx;
	}

	/**
	 * 查询父子步骤关系信息
	 * @param bzbh 步骤编号
	 * @param isSon 是否为子步骤
	 * @return List<TWorkflowBzyfbzgx> 父子步骤关系List
	 * @throws PlatformException
	 */
	public List<TWorkflowBzyfbzgx> getWorkStepGxbyBzbh(String bzbh, boolean isSon) throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		List<TWorkflowBzyfbzgx> listBzgx = new ArrayList<TWorkflowBzyfbzgx>();
		// isSon=true means bzbh is the parent: rows are matched on FBZBH and the joined step M is
		// each row's BZBH, the child. For example, bzbh "S1" with isSon=true gives WHERE A.FBZBH =
		// ? and names from the child steps; isSon=false swaps the roles so M names the parents.
		String findfiled = isSon ? "FBZBH" : "BZBH"; // 查询的关联字段
		String otherfiled = !isSon ? "FBZBH" : "BZBH"; // 关系另一端的步骤字段
		
		// The CASE maps a null SFKYHBBX to '0', so the toString() on SFHB below never meets null.
		sql.append("SELECT M.BZMC,(CASE WHEN M.SFKYHBBX IS NULL THEN '0' ELSE M.SFKYHBBX END)AS SFHB,A.BH,A.BZBH,A.FBZBH,A.PXH ");
		sql.append("FROM T_WORKFLOW_BZYFBZGX A ");
		// Both joins are inner, so a relation is returned only when both of its step numbers exist
		// in T_WORKFLOW_LCBZDY. The column names spliced in come only from the two literals above,
		// and bzbh itself is bound as a parameter.
		sql.append(String.format("INNER JOIN T_WORKFLOW_LCBZDY S ON A.%1$s = S.BZBH ", findfiled));
		sql.append(String.format("INNER JOIN T_WORKFLOW_LCBZDY M ON A.%1$s = M.BZBH ", otherfiled));
		sql.append(String.format("WHERE A.%1$s = ? ", findfiled));
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, bzbh); // 步骤编号
		
		List<DynaBean> beans = dao.getListValue(transactionManager.getConnection(), query);
		
		if(beans!=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				// Fields are copied by matching column names; the step name and flag come from the
				// join, not the relation table, so they are set by hand.
				TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = BeanUtils.convertDybeanToModel(bean, TWorkflowBzyfbzgx.class);
				tmpTWorkflowBzyfbzgx.setBzmc(bean.get("BZMC").toString());
				tmpTWorkflowBzyfbzgx.setSfkyhbbx(bean.get("SFHB").toString());
				listBzgx.add(tmpTWorkflowBzyfbzgx);
			}
		}
		
		// Returns an empty list, never null, when nothing matches.
		return listBzgx;
	}
	
	/**
	 * 删除
	 * @param obj obj[0]：TWorkflowBzyfbzgx bean
	 * @throws PlatformException
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TWorkflowBzyfbzgx tmpTWorkflowBzyfbzgx = (TWorkflowBzyfbzgx)obj[0];
		JdbcDAO dao = new JdbcDAO();
		
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZYFBZGX WHERE BH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzyfbzgx.getBh()); // 关系编号
		
		dao.executeSQL(query);
	}

	/**
	 * 新增List
	 * @param obj obj[0]：List<TWorkflowBzyfbzgx> 步骤父子关系list
	 * 			  obj[1]：str 父步骤或子步骤编号
	 * 			  obj[2]：isSon bool 是否为子步骤
	 * 			  obj[3]：传给insert的附加参数
	 * @throws PlatformException
	 */
	@SuppressWarnings("unchecked")
	public void insertList(Object... obj) throws PlatformException {
		try{
			List<TWorkflowBzyfbzgx> listBzybzGx = (List<TWorkflowBzyfbzgx>)obj[0];
			if(listBzybzGx != null && listBzybzGx.size()>0) {
				String bzbh = obj[1].toString();
				// Boolean.valueOf yields true only for the text "true" in any letter case, so for
				// example "1" counts as false.
				boolean isSon = Boolean.valueOf(obj[2].toString());
				for(TWorkflowBzyfbzgx bzyfbzgx : listBzybzGx) {
					// With isSon the list holds children of bzbh, so bzbh is written as their
					// parent; otherwise they are parents and bzbh becomes the child.
					if(isSon) {
						bzyfbzgx.setFbzbh(bzbh); // 父步骤编号
					} else {
						bzyfbzgx.setBzbh(bzbh); // 子步骤编号
					}
					insert(bzyfbzgx, obj[3]);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new PlatformException("插入步骤与步骤关系出错！", e);
		}
	}
	
	/**
	 * 删除某个步骤的子步骤或父步骤
	 * @param bzbh String 步骤编号
	 * @throws PlatformException
	 */
	public void deleteWorkStepsByBzbh(String bzbh) throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		
		// Matching either column removes every link in which the step is child or parent, which is
		// why the same value is bound twice.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZYFBZGX WHERE BZBH = ? OR FBZBH = ?");
		query.addParameter(Types.VARCHAR, bzbh); // 步骤编号
		query.addParameter(Types.VARCHAR, bzbh); // 父步骤编号
		
		dao.executeSQL(query);
	}
	
	/**
	 * Returns every relation whose child step BZBH belongs to process lcbh; the parent side is not
	 * filtered by process. A.* has no BZMC or SFHB column, so unlike getWorkStepGxbyBzbh these
	 * beans carry no step name or flag.
	 */
	@SuppressWarnings("unchecked")
	public List<TWorkflowBzyfbzgx> getWorkStepGxbyLcbh(String lcbh) throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT A.* FROM T_WORKFLOW_BZYFBZGX A ");
		sql.append("WHERE A.BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH =? ) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh); // 流程编号

		List<DynaBean> beans = dao.getListValue(transactionManager.getConnection(), query);
		
		return BeanUtils.convertDybeanToList(beans, TWorkflowBzyfbzgx.class);
	}
}
