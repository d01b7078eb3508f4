/*
 * Struts dispatch methods that insert, update or delete one row, where the table and data source
 * come from the request: each reads a DynaBean stored under "bean" in the DynaActionForm, takes
 * the table name and JNDI name from its fields, and passes the bean to FormBeanDAO. Each writes a
 * small JSON-like reply, result true or false with an escaped error text, to the response in UTF-8
 * and returns null, so no forward is followed. Only the insert manages its own connection: it
 * turns off auto-commit, fills in missing primary keys through getPrimaryKey, inserts, commits,
 * and rolls back on any failure.
 */
package com.fenrito.platform.devtools.action;

import com.fenrito.platform.generator.GeneratorBeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.IDGenerator;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

/**
 * 代码生成器使用的公共新增、修改、删除Action，以json返回结果
 */
public class GeneratorAction extends DispatchAction{
	
	/**
	 * form绑定的bean
	 */
	private static final String ACTION_FORM_BEAN = "bean";
	/**
	 * 插入的表名
	 */
	private static final String DATABASE_TABLE_NAME = "databaseTableName";
	/**
	 * 实体的主键，多个主键用逗号分隔
	 */
	private static final String DATABASE_TABLE_PK = "databaseTablePk";
	/**
	 * 实体主键的获取方式，与主键前缀对应
	 */
	private static final String DATABASE_TABLE_PK_SEQ = "databaseTablePkSeq";

	/**
	 * 数据库的jndi
	 */
	private static final String DATABASE_JNDI = "databaseJndi";
	/**
	 * 插入数据方法
	 * 
	 * @throws PlatformException
	 */
	public ActionForward ajaxInsert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		Connection conn = null;
		try {
			DynaActionForm dynaForm = (DynaActionForm) form;
			DynaBean bean = (DynaBean) dynaForm.get(ACTION_FORM_BEAN);
			String tableName = (String) bean.get(DATABASE_TABLE_NAME);
			String jndi = (String) bean.get(DATABASE_JNDI);
			FormBeanDAO dao = new FormBeanDAO(jndi);
			conn = dao.getConnection();
			// Auto-commit is off so that keys drawn through this connection and the insert are
			// committed or rolled back together.
			conn.setAutoCommit(false);
			//处理自带的key
			String bh = getPrimaryKey(conn,bean);
			dao.insert(conn, tableName, bean);			
			conn.commit();
			// bh carries the key values returned by getPrimaryKey, comma-joined when the key has
			// several columns.
			message = "{result:true,bh:'"+bh+"'}";
		} catch (Exception e) {
			// Any failure, key generation included, rolls back; the message is escaped with
			// escapeLiteral before it goes inside the quoted error field.
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			log.error("ajax\u63d2\u5165\u8bb0\u5f55\u51fa\u9519:" + e.getMessage());
			message = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
		} finally{
	    	// The connection is closed before the reply is written; a failure while writing
	    	// becomes a PlatformException instead of a reply.
	    	CloseUtils.close(conn);
	    }
		try {
			response.getWriter().print(message);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax\u63d2\u5165\u8bb0\u5f55\u8fd4\u56dejson\u4fe1\u606f\u51fa\u9519\uff1a",e);
		}
		return null;
	}

	/**
	 * Walks the comma list in databaseTablePk; the entry at the same index in databaseTablePkSeq
	 * picks how that key is made. An empty key value is generated and set back into the bean; a
	 * present one is kept. E.g. pk "id,code" with seq "generate,ORD": id gets the no-argument
	 * generate(), code gets generate(conn, orgid, "ORD", true). Returns the values passed through
	 * parseKeyValue, joined by ",".
	 */
	protected String getPrimaryKey(Connection conn, DynaBean bean) {
		String key = (String) bean.get(DATABASE_TABLE_PK);
		String pkSeqs = (String) bean.get(DATABASE_TABLE_PK_SEQ);
		DynaProperty[] properties = bean.getDynaClass().getDynaProperties();
		// The org id comes from the current ActionHelper and is only used for sequence-based
		// generation.
		String orgid = ActionHelperAuditor.getInstance().getActionHelper()
			.getOrgId();
		String bh = "";
		String[] keys = key.split(",");
		for(int i=0;i < keys.length; i++){
			String ky = keys[i];
			String pkSeq = "";
			try{
				// Fewer seq entries than keys, or no seq value at all, throws here and leaves
				// pkSeq empty, which selects the no-argument generator.
				pkSeq = pkSeqs.split(",")[i];
			}catch(Exception e){
				//数组下标越界，这个异常不需要处理
			}
			String value1 = null;
			boolean b = false;
			for (DynaProperty property : properties) {
				String name = property.getName();
				// Bean properties are matched to key names ignoring case, and the bean's own
				// spelling is used for reading and writing.
				if (name.equalsIgnoreCase(ky)) {
					b = true;
					// The value is cast to String, so key properties must hold strings.
					if (StringUtils.isEmpty((String) bean.get(name))) {// 如果没有设置主键值，自动生成一个
						if (!StringUtils.isEmpty(pkSeq) && !"generate".equals(pkSeq)) {
							// 如果有单号设置，按单号设置生成
							value1 = IDGenerator.getInstance().generate(conn, orgid, pkSeq,
								true);
						} else {
							// 否则按uuid生成;
							value1 = IDGenerator.getInstance().generate();
						}
						bean.set(name, value1);
					} else {
						value1 = (String) bean.get(name);
					}
					break;
				}
			}
			// When no property matched, the key is read and written under the exact name given in
			// databaseTablePk, with the same generation rule.
			if (!b && StringUtils.isEmpty((String) bean.get(ky))) {
				if (!StringUtils.isEmpty(pkSeq) && !"generate".equals(pkSeq)) {
					// 如果有单号设置，按单号设置生成
					value1 = IDGenerator.getInstance().generate(conn, orgid, pkSeq, true);
				} else {
					// 否则按uuid生成;
					value1 = IDGenerator.getInstance().generate();
				}
				bean.set(ky, value1);
			} else if (!b) {
				value1 = (String) bean.get(ky);
			}
			// A comma goes before every value once bh is non-empty.
			if(!StringUtils.isEmpty(bh))
				bh+=",";
			bh += GeneratorBeanUtils.parseKeyValue(value1);
		}
		return bh;
	}

	/**
	 * @desp 修改编辑项目
	 */
	public ActionForward ajaxUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		try {
			DynaActionForm dynaForm = (DynaActionForm) form;
			DynaBean bean = (DynaBean) dynaForm.get(ACTION_FORM_BEAN);
			String tableName = (String) bean.get(DATABASE_TABLE_NAME);
			String jndi = (String) bean.get(DATABASE_JNDI);
			FormBeanDAO dao = new FormBeanDAO(jndi);
			// The DAO gets a null connection; this method neither commits nor rolls back, and any
			// failure becomes a false reply.
			dao.update(null, tableName, bean);
			message = "{result:true}";
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ajax\u66f4\u65b0\u8bb0\u5f55\u51fa\u9519:" + e.getMessage());
			message = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
		}
		try {
			response.getWriter().print(message);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax\u66f4\u65b0\u8bb0\u5f55\u8fd4\u56dejson\u4fe1\u606f\u51fa\u9519\uff1a",e);
		}
		return null;
	}

	/**
	 * @desp 删除编辑项目
	 */
	public ActionForward ajaxDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		response.setCharacterEncoding("UTF-8");
		String jsonMessage = "";
		try {
			// The inner try turns DAO failures into a false reply; the outer one only covers
			// writing the reply.
			try {
				DynaActionForm dynaForm = (DynaActionForm) form;
				DynaBean bean = (DynaBean) dynaForm.get(ACTION_FORM_BEAN);
				String tableName = (String) bean.get(DATABASE_TABLE_NAME);
				String jndi = (String) bean.get(DATABASE_JNDI);

				FormBeanDAO dao = new FormBeanDAO(jndi);
				// As in ajaxUpdate, the DAO gets a null connection and nothing is committed or
				// rolled back here.
				dao.delete(null, tableName, bean);
				jsonMessage = "{result:true}";
			} catch (Exception e) {
				e.printStackTrace();
				log.error("ajax\u5220\u9664\u8bb0\u5f55\u51fa\u9519:" + e.getMessage());
				jsonMessage = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
			}
			response.getWriter().print(jsonMessage);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax\u5220\u9664\u8bb0\u5f55\u8fd4\u56dejson\u4fe1\u606f\u51fa\u9519\uff1a",e);
		}
		return null;
	}
}
