/*
 * Runs the create, read, update, delete and save steps for a Dynaform by building SQL from its
 * field list and table metadata, then executing it through JdbcDAO with named #id# parameters.
 * centerProcessor reads the request's method parameter and dispatches to one processor. After
 * insert, update and save it also calls selectedProcessor, so the returned bean holds the stored
 * row. Each processor is wrapped by the IDynaFormListener hooks, which here allow every step and
 * do nothing after it, so subclasses override them to veto or post-process. Insert, update and
 * delete pass through a static TokenProcessor check and run in one manual-commit transaction on a
 * connection from the table's JNDI name.
 */
package com.fenrito.platform.dynaform.entity;

import com.fenrito.platform.dynaform.component.ComponentFactory;
import com.fenrito.platform.dynaform.component.IDynaformComponent;
import com.fenrito.platform.dynaform.util.DbUtils;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.util.DynaQueryUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.struts.TokenProcessor;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;

/**
 * Default listener whose before-hooks all return true and whose after-hooks are empty; a subclass
 * overrides only the hooks it needs and inherits all the SQL building below.
 */
public class DefaultDynaFormProcessor implements IDynaFormListener {

	/**
	 * Policy values compared with form.getPkGeneratePolicy() in generatePk; ASSIGN returns the
	 * configured parameter unchanged.
	 */
	protected static final String ASSIGN = "assign";

	/**
	 * GENERATE uses IDGenerator, either plain or with the configured parameter and a connection.
	 */
	protected static final String GENERATE = "generate";

	/**
	 * DEFINED passes the configured parameter through DynaQueryUtils.parseString.
	 */
	protected static final String DEFINED = "defined";
	
	/**
	 * One TokenProcessor shared by every instance; each token helper at the end of the class
	 * delegates to it.
	 */
	protected static TokenProcessor token = TokenProcessor.getInstance();

	@Override
	public boolean beforeInit(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
		return true;
	}

	@Override
	public void afterInit(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
	}

	@Override
	public boolean beforeSelect(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
		return true;
	}

	@Override
	public void afterSelect(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
	}

	@Override
	public boolean beforeInsert(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
		return true;
	}

	@Override
	public void afterInsert(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
	}

	@Override
	public boolean beforeUpdate(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
		return true;
	}

	@Override
	public void afterUpdate(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
	}

	@Override
	public boolean beforeDelete(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
		return true;
	}

	@Override
	public void afterDelete(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean) {
	}

	@Override
	public boolean beforeSave(Dynaform form, HttpServletRequest request,
			DynaBean bean) {
		return true;
	}

	@Override
	public void afterSave(Dynaform form, HttpServletRequest request,
			DynaBean bean) {
	}

	@Override
	public String getDescription() {
		return "默认的监听程序实现!";
	}

	/**
	 * Consulted by fireBeforeEvent and fireAfterEvent with the MonitorMethod name; returning false
	 * makes a failing hook be ignored. The init hooks are called directly and never reach this
	 * check.
	 */
	@Override
	public boolean throwException(String event) {
		return true;
	}

	/**
	 * Maps a before-type MonitorMethod to its hook. If the hook throws and throwException says to
	 * swallow it, valid keeps its initial true, so the operation proceeds as if the hook had
	 * approved. The save hook is called without a connection.
	 */
	private boolean fireBeforeEvent(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean, MonitorMethod method)
			throws Exception {
		boolean valid = true;
		try {
			if (MonitorMethod.beforeInsert == method) {
				valid = beforeInsert(conn, form, request, bean);
			} else if (MonitorMethod.beforeUpdate == method) {
				valid = beforeUpdate(conn, form, request, bean);
			} else if (MonitorMethod.beforeSelect == method) {
				valid = beforeSelect(conn, form, request, bean);
			} else if (MonitorMethod.beforeDelete == method) {
				valid = beforeDelete(conn, form, request, bean);
			} else if (MonitorMethod.beforeSave == method) {
				valid = beforeSave(form, request, bean);
			}
		} catch (Exception e) {
			if (this.throwException(method.toString())) {
				throw e;
			}
		}
		return valid;
	}

	/**
	 * Same dispatch for after-type hooks. Callers run it even when the before-hook returned false,
	 * so an after-hook may see a bean that was neither written nor loaded.
	 */
	private void fireAfterEvent(Connection conn, Dynaform form,
			HttpServletRequest request, DynaBean bean, MonitorMethod method)
			throws Exception {
		try {
			if (MonitorMethod.afterInsert == method) {
				afterInsert(conn, form, request, bean);
			} else if (MonitorMethod.afterUpdate == method) {
				afterUpdate(conn, form, request, bean);
			} else if (MonitorMethod.afterSelect == method) {
				afterSelect(conn, form, request, bean);
			} else if (MonitorMethod.afterDelete == method) {
				afterDelete(conn, form, request, bean);
			} else if (MonitorMethod.afterSave == method) {
				afterSave(form, request, bean);
			}
		} catch (Exception e) {
			if (this.throwException(method.toString())) {
				throw e;
			}
		}
	}

	/**
	 * Entry point. A missing or empty method parameter means selected; an unknown value runs
	 * nothing and returns the empty bean. For insert, update and save, the follow-up select
	 * reloads the row and can find a freshly generated key, because insertProcessor stores it as a
	 * request attribute under the field id. Delete returns the empty bean.
	 */
	public DynaBean centerProcessor(Dynaform form, HttpServletRequest request) {
		String method = request.getParameter("method");
		if (StringUtils.isEmpty(method)) {
			method = "selected";
		}
		DynaBean bean = new LazyDynaBean();
		if ("init".equals(method)) {
			this.initProcessor(form, request, bean);
		} else if ("selected".equals(method)) {
			this.selectedProcessor(form, request, bean);
		} else if ("insert".equals(method)) {
			this.insertProcessor(form, request, bean);
			this.selectedProcessor(form, request, bean);
		} else if ("update".equals(method)) {
			this.updateProcessor(form, request, bean);
			this.selectedProcessor(form, request, bean);
		} else if ("view".equals(method)) {
			this.selectedProcessor(form, request, bean);
		} else if ("delete".equals(method)) {
			this.deleteProcessor(form, request, bean);
		} else if ("save".equals(method)) {
			this.saveProcessor(form, request, bean);
			this.selectedProcessor(form, request, bean);
		}
		return bean;
	}

	/**
	 * Runs beforeInit, then init only if it approved, then afterInit regardless, then saves a new
	 * token. Both hooks receive a null connection. A bean created in the null branch is local and
	 * never reaches the caller.
	 */
	private void initProcessor(Dynaform form, HttpServletRequest request,
			DynaBean bean) {
		try {
			if (bean == null) {
				bean = new LazyDynaBean();
			}
			boolean valid = this.beforeInit(null, form, request, bean);
			if (valid) {
				this.init(form, request, bean);
			}
			this.afterInit(null, form, request, bean);
			this.saveToken(request);
		} catch (Exception e) {
			throw new PlatformException("执行init操作出错:" + e.getMessage(), e);
		}
	}

	/**
	 * Prefills the bean from the request. Every field is read through the TEXT component rather
	 * than its own component, and only non-empty values are set, so absent fields stay unset on
	 * the LazyDynaBean.
	 */
	private void init(Dynaform form, HttpServletRequest request, DynaBean bean) {
		List<DynaformField> fields = form.getFields();
		if (fields != null && fields.size() > 0) {
			IDynaformComponent component = ComponentFactory.getInstance()
					.getComponentByParameter("TEXT");
			for (DynaformField field : fields) {
				String column = field.getField();
				String value = component.getStrValue(field, request);
				if (!StringUtils.isEmpty(value)) {
					bean.set(column, value);
				}
			}
		}
	
	}

	/**
	 * Chooses insert or update by asking isExistsByKey whether a row with the request's key values
	 * exists. Each branch opens its own connection and transaction and does its own token check,
	 * so the save hooks run outside any transaction.
	 */
	private void saveProcessor(Dynaform form, HttpServletRequest request,
			DynaBean bean) {
		try {
			if (bean == null) {
				bean = new LazyDynaBean();
			}
			boolean valid = this.fireBeforeEvent(null, form, request, bean,
					MonitorMethod.beforeSave);
			if (valid) {
				boolean exists = this.isExistsByKey(form, request);
				if (!exists) {
					this.insertProcessor(form, request, bean);
				} else {
					this.updateProcessor(form, request, bean);
				}
			}
			// The after-save hook runs even when beforeSave refused.
			this.fireAfterEvent(null, form, request, bean, MonitorMethod.afterSave);
		} catch (Exception e) {
			throw new PlatformException("执行save操作出错:" + e.getMessage(), e);
		}
	}

	/**
	 * Inserts one row from the request. A failed token check resets and re-saves the token, sets
	 * the ACTION_ERROR attribute and returns without touching the database or firing any hook.
	 */
	private void insertProcessor(Dynaform form, HttpServletRequest request,
			DynaBean bean) {
		if (!this.isTokenValid(request, true)) {
			this.resetToken(request);
			this.saveToken(request);
			request.setAttribute("ACTION_ERROR", "重复更新");
			return;
		}
		Connection conn = null;
		try {
			String jndi = form.getTable().getJndi();
			JdbcDAO dao = new JdbcDAO(jndi);
			conn = dao.getConnection();
			// Manual commit keeps the before-hook, the INSERT and the after-hook in one
			// transaction; any exception rolls all of it back before being rethrown as
			// PlatformException.
			conn.setAutoCommit(false);
			
			boolean valid = this.fireBeforeEvent(conn, form, request, bean, MonitorMethod.beforeInsert);
			if (valid) {
				String tableName = form.getTable().getTable();
				List<String> pkList = form.getTable().getPkList();
				List<DynaformField> fields = form.getFields();
				StringBuilder insertColumns = new StringBuilder();
				StringBuilder paramters = new StringBuilder();
				NamedQueryHelper query = new NamedQueryHelper();
				boolean containsCreateUser = false;
				boolean containsCreateDate = false;
				boolean containsModifyUser = false;
				boolean containsModifyDate = false;
				boolean containsOrgid = false;

				// Every field becomes a column and a #fieldId# placeholder. For example, fields ID
				// (id f1) and NAME (id f2) on table T give INSERT INTO T(ID,NAME) VALUES(
				// #f1#,#f2#).
				for (DynaformField field : fields) {
					String columnName = field.getField();
					DataType type = field.getDataType();
					insertColumns.append(columnName).append(",");
					paramters.append("#").append(field.getId()).append("#").append(",");
					String value = this.getParameterValue(field, request);
					// A key column left empty gets a value from generatePk on the same connection.
					// Storing it as a request attribute lets the later selectedProcessor find the
					// new row.
					if (pkList.contains(columnName)
							&& StringUtils.isEmpty(value)) {
						value = this.generatePk(conn, form);
						request.setAttribute(field.getId(), value);
					}
					DbUtils.bindNamedQuery(query, field.getId(), type, value);
					// Column names are matched case-insensitively, so a field that already maps
					// one of these columns stops the flag blocks below from adding that column a
					// second time.
					if (columnName.equalsIgnoreCase("CJR")) {
						containsCreateUser = true;
					}
					if (columnName.equalsIgnoreCase("CJSJ")) {
						containsCreateDate = true;
					}
					if (columnName.equalsIgnoreCase("XGR")) {
						containsModifyUser = true;
					}
					if (columnName.equalsIgnoreCase("XGSJ")) {
						containsModifyDate = true;
					}
					if (columnName.equalsIgnoreCase("ORGID")) {
						containsOrgid = true;
					}
				}
				// Each enabled flag adds its column with a placeholder named after the column
				// itself. CJR and XGR are bound to the current ActionHelper's name, CJSJ and XGSJ
				// to the current time, and ORGID to its org id.
				if (form.isUpdateCreateUser() && !containsCreateUser) {
					insertColumns.append("CJR").append(",");
					paramters.append("#").append("CJR").append("#").append(",");
					String value = ActionHelperAuditor.getInstance().getActionHelper().getName();
					query.bindParameter("CJR", Types.VARCHAR, value);
				}
				if (form.isUpdateCreateDate() && !containsCreateDate) {
					insertColumns.append("CJSJ").append(",");
					paramters.append("#").append("CJSJ").append("#").append(",");
					Date value = new Date();
					query.bindParameter("CJSJ", Types.DATE, value);
				}
				if (form.isUpdateModifyUser() && !containsModifyUser) {
					insertColumns.append("XGR").append(",");
					paramters.append("#").append("XGR").append("#").append(",");
					String value = ActionHelperAuditor.getInstance().getActionHelper().getName();
					query.bindParameter("XGR", Types.VARCHAR, value);
				}
				if (form.isUpdateModifyDate() && !containsModifyDate) {
					insertColumns.append("XGSJ").append(",");
					paramters.append("#").append("XGSJ").append("#").append(",");
					Date value = new Date();
					query.bindParameter("XGSJ", Types.DATE, value);
				}
				if (form.isUpdateOrgid() && !containsOrgid) {
					insertColumns.append("ORGID").append(",");
					paramters.append("#").append("ORGID").append("#").append(",");
					String value = ActionHelperAuditor.getInstance().getActionHelper().getOrgId();
					query.bindParameter("ORGID", Types.VARCHAR, value);
				}
				// Only empty when the form has no fields and no flag is set.
				if (insertColumns.length() == 0) {
					throw new PlatformException("执行insert操作时,没有获取到字段!");
				}
				// Drops the trailing comma from both the column list and the placeholder list.
				insertColumns = insertColumns.deleteCharAt(insertColumns.lastIndexOf(","));
				paramters = paramters.deleteCharAt(paramters.lastIndexOf(","));
				
				String usql = "INSERT INTO " + tableName + "(" + insertColumns + ") "
									+ "VALUES( " + paramters + ")";
				
				query.setUsql(usql);
				// The statement runs on the transaction's connection; the commit comes only after
				// the after-insert hook has returned.
				dao.executeSQL(conn, query);
			}
			this.fireAfterEvent(conn, form, request, bean, MonitorMethod.afterInsert);
			conn.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("执行insert操作出错:" + e.getMessage(), e);
		} finally {
			// Closing the connection and saving a fresh token happen on success and failure alike.
			CloseUtils.close(conn);
			this.saveToken(request);
		}
	}

	/**
	 * Updates the row identified by the key fields, with the same token gate, transaction and hook
	 * order as insertProcessor. Key columns go to the WHERE clause and the rest to SET. Every
	 * field, key or not, is bound from the request through getParameterValue. Only the XGR and
	 * XGSJ flags apply here.
	 */
	public void updateProcessor(Dynaform form, HttpServletRequest request,
			DynaBean bean) {
		if (!this.isTokenValid(request, true)) {
			this.resetToken(request);
			this.saveToken(request);
			request.setAttribute("ACTION_ERROR", "重复更新");
			return;
		}
		Connection conn = null;
		try {
			String jndi = form.getTable().getJndi();
			JdbcDAO dao = new JdbcDAO(jndi);
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			
			boolean valid = this.fireBeforeEvent(conn, form, request, bean,
					MonitorMethod.beforeUpdate);
			if (valid) {
				String tableName = form.getTable().getTable();
				List<String> pkList = form.getTable().getPkList();
				List<DynaformField> fields = form.getFields();
				StringBuilder updateColumns = new StringBuilder();
				StringBuilder whereString = new StringBuilder();
				NamedQueryHelper query = new NamedQueryHelper();
				boolean containsModifyUser = false;
				boolean containsModifyDate = false;
				for (DynaformField field : fields) {
					String columnName = field.getField();
					if (pkList.contains(columnName)) {
						whereString.append(columnName).append(" = ")
								.append("#").append(field.getId()).append("#").append(" AND ");
					} else {
						updateColumns.append(columnName).append(" = ")
								.append("#").append(field.getId()).append("#").append(",");
					}
					DataType type = field.getDataType();
					String value = this.getParameterValue(field, request);
					DbUtils.bindNamedQuery(query, field.getId(), type, value);
					if (columnName.equalsIgnoreCase("XGR")) {
						containsModifyUser = true;
					}
					if (columnName.equalsIgnoreCase("XGSJ")) {
						containsModifyDate = true;
					}
				}
				if (form.isUpdateModifyUser() && !containsModifyUser) {
					updateColumns.append("XGR").append(" = ").append("#").append("XGR").append("#").append(",");
					String value = ActionHelperAuditor.getInstance().getActionHelper().getName();
					query.bindParameter("XGR", Types.VARCHAR, value);
				}
				if (form.isUpdateModifyDate() && !containsModifyDate) {
					updateColumns.append("XGSJ").append(" = ").append("#").append("XGSJ").append("#").append(",");
					Date value = new Date();
					query.bindParameter("XGSJ", Types.DATE, value);
				}
				// Fails when no field is a key column, or when neither fields nor flags leave
				// anything to set.
				if (whereString.length() == 0) {
					throw new PlatformException("执行update操作时,没有获取到主键信息!");
				}
				if (updateColumns.length() == 0) {
					throw new PlatformException("执行update操作时,没有获取到字段信息!");
				}
				// Removes the last AND but keeps the final character. For example, "ID = #f1# AND
				// " becomes ID = #f1# followed by two spaces, giving UPDATE T SET NAME = #f2#
				// WHERE ID = #f1#.
				whereString = whereString.delete(whereString.lastIndexOf("AND"), whereString.length() - 1);
				updateColumns = updateColumns.deleteCharAt(updateColumns.lastIndexOf(","));
				String usql = "UPDATE " + tableName + " SET " + updateColumns + " WHERE " + whereString;
				query.setUsql(usql);
				dao.executeSQL(conn, query);
			}
			this.fireAfterEvent(conn, form, request, bean, MonitorMethod.afterUpdate);
			conn.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("执行update操作出错:" + e.getMessage(), e);
		} finally {
			CloseUtils.close(conn);
			this.saveToken(request);
		}
	}

	/**
	 * Loads the row whose key fields match the request and selects every field. Each key value is
	 * the first non-empty of these: the parameter named by the field id, the request attribute
	 * named by the field id, the parameter named by the lowercase column name, and the parameter
	 * named by the uppercase column name. getSingleRow is given a null connection.
	 */
	public void selectedProcessor(Dynaform form, HttpServletRequest request,
			DynaBean bean) {
		try {
			if (bean == null) {
				bean = new LazyDynaBean();
			}
			boolean valid = this.fireBeforeEvent(null, form, request, bean,
					MonitorMethod.beforeSelect);
			if (valid) {
				String tableName = form.getTable().getTable();
				List<DynaformField> fields = form.getFields();
				StringBuilder selectedColumns = new StringBuilder();
				StringBuilder whereString = new StringBuilder();
				NamedQueryHelper query = new NamedQueryHelper();
				List<String> pkList = form.getTable().getPkList();
				for (DynaformField field : fields) {
					String columnName = field.getField();
					selectedColumns.append(columnName).append(",");
					if (pkList.contains(columnName)) {
						whereString.append(columnName).append(" = ").append("#").append(field.getId()).append("#")
								.append(" AND ");
						DataType type = field.getDataType();
						String value = request.getParameter(field.getId());
						if (StringUtils.isEmpty(value)) {
							value = (String) request.getAttribute(field.getId());
						}
						if (StringUtils.isEmpty(value)) {
							value = request.getParameter(columnName.toLowerCase());
						}
						if (StringUtils.isEmpty(value)) {
							value = request.getParameter(columnName.toUpperCase());
						}
						DbUtils.bindNamedQuery(query, field.getId(), type, value);
					}
				}
				if (whereString.length() == 0) {
					throw new PlatformException("执行selected操作时,没有获取到主键信息!");
				}
				if (selectedColumns.length() == 0) {
					throw new PlatformException("执行selected操作时,没有获取到字段!");
				}
				whereString = whereString.delete(whereString.lastIndexOf("AND"), whereString.length() - 1);
				selectedColumns = selectedColumns.deleteCharAt(selectedColumns.lastIndexOf(","));
				
				String usql = "SELECT " + selectedColumns + " FROM " + tableName + " WHERE " + whereString;
				
				query.setUsql(usql);
				String jndi = form.getTable().getJndi();
				JdbcDAO dao = new JdbcDAO(jndi);
				// If no row matches the key, the q_ parameters are tried through
				// getDynaBeanByColumns. If that also finds nothing, initProcessor fills the bean
				// from the request and in doing so fires the init hooks and saves a token.
				DynaBean bean2 = dao.getSingleRow(null, query);
				if (bean2 == null) {
					bean2 = this.getDynaBeanByColumns(form, request);
				}
				if (bean2 == null) {
					this.initProcessor(form, request, bean);
				} else {
					// Copies the row's properties onto the caller's bean, so the instance returned
					// by centerProcessor is the one filled.
					BeanUtils.copyProperties(bean, bean2);
				}
			}
			// 对查询出来的值进行处理
			this.fireAfterEvent(null, form, request, bean, MonitorMethod.afterSelect);
			this.saveToken(request);
		} catch (Exception e) {
			throw new PlatformException("执行selected操作出错:" + e.getMessage(), e);
		}
	}

	/**
	 * Counts rows matching the request's key values with SELECT COUNT(1) CNT. It returns true only
	 * when CNT is above zero and false when no row comes back. Unlike selectedProcessor it does
	 * not read request attributes, so a key generated earlier in the same request is not seen.
	 * Throws PlatformException when the form has no key field.
	 */
	public boolean isExistsByKey(Dynaform form, HttpServletRequest request) {
		try {
			String tableName = form.getTable().getTable();
			List<DynaformField> fields = form.getFields();
			StringBuilder whereString = new StringBuilder();
			NamedQueryHelper query = new NamedQueryHelper();
			List<String> pkList = form.getTable().getPkList();
			for (DynaformField field : fields) {
				String columnName = field.getField();
				if (pkList.contains(columnName)) {
					whereString.append(columnName).append(" = ").append("#").append(field.getId()).append("#")
							.append(" AND ");
					DataType type = field.getDataType();
					String value = request.getParameter(field.getId());
					if (StringUtils.isEmpty(value)) {
						value = request.getParameter(columnName.toLowerCase());
					}
					if (StringUtils.isEmpty(value)) {
						value = request.getParameter(columnName.toUpperCase());
					}
					DbUtils.bindNamedQuery(query, field.getId(), type, value);
				}
			}
			if (whereString.length() == 0) {
				throw new PlatformException("执行isExistsByKey操作时,没有获取到主键信息!");
			}
			whereString = whereString.delete(whereString.lastIndexOf("AND"), whereString.length() - 1);
			
			String usql = "SELECT COUNT(1) CNT FROM " + tableName + " WHERE " + whereString;
			
			query.setUsql(usql);
			String jndi = form.getTable().getJndi();
			JdbcDAO dao = new JdbcDAO(jndi);
			DynaBean bean = dao.getSingleRow(null, query);
			if (bean == null) {
				return false;
			}
			return com.fenrito.platform.util.BeanUtils.getIntValue(bean, "CNT") > 0;
		} catch (Exception e) {
			throw new PlatformException("执行isExistsByKey操作出错:" + e.getMessage(), e);
		}
	}

	/**
	 * Deletes by key with the same token gate, transaction and hook order as insertProcessor. Only
	 * key fields are read, looked up by field id, then by lowercase column name, then by uppercase
	 * column name.
	 */
	public void deleteProcessor(Dynaform form, HttpServletRequest request,
			DynaBean bean) {
		if (!this.isTokenValid(request, true)) {
			this.resetToken(request);
			this.saveToken(request);
			request.setAttribute("ACTION_ERROR", "重复更新");
			return;
		}
		Connection conn = null;
		try {
			String jndi = form.getTable().getJndi();
			JdbcDAO dao = new JdbcDAO(jndi);
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			boolean valid = this.fireBeforeEvent(conn, form, request, bean,
					MonitorMethod.beforeDelete);
			if (valid) {
				String tableName = form.getTable().getTable();
				List<DynaformField> fields = form.getFields();
				NamedQueryHelper query = new NamedQueryHelper();
				StringBuilder whereString = new StringBuilder();
				List<String> pkList = form.getTable().getPkList();
				for (DynaformField field : fields) {
					String columnName = field.getField();
					if (pkList.contains(columnName)) {
						whereString.append(columnName).append(" = ").append("#").append(field.getId()).append("#")
								.append(" AND ");
						DataType type = field.getDataType();
						String value = request.getParameter(field.getId());
						if (StringUtils.isEmpty(value)) {
							value = request.getParameter(columnName.toLowerCase());
						}
						if (StringUtils.isEmpty(value)) {
							value = request.getParameter(columnName.toUpperCase());
						}
						DbUtils.bindNamedQuery(query, field.getId(), type, value);
					}
				}
				if (whereString.length() == 0) {
					throw new PlatformException("执行delete操作时,没有获取到主键信息!");
				}
				whereString = whereString.delete(whereString.lastIndexOf("AND"), whereString.length() - 1);
				String usql = "DELETE FROM " + tableName + " WHERE " + whereString;
				query.setUsql(usql);
				dao.executeSQL(conn, query);
			}
			this.fireAfterEvent(conn, form, request, bean, MonitorMethod.afterDelete);
			conn.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("执行delete操作出错:" + e.getMessage(), e);
		} finally {
			CloseUtils.close(conn);
			this.saveToken(request);
		}
	}

	/**
	 * Reads a field's submitted value. Single-value components return getParameter(id), which may
	 * be null. Other components join every value of the parameter with the separator taken from
	 * the field's JSON parameter, default comma. For example, values a and b with separator ; give
	 * a;b; and then a;b after cutting at the last separator. If no values are submitted, the
	 * result is an empty string.
	 */
	public String getParameterValue(DynaformField field, HttpServletRequest request) {
		IDynaformComponent component = field.getComponent();
		String id = field.getId();
		String value = "";
		if (component.isSingleValue()) {
			value = request.getParameter(id);
		} else {
			String separator = ",";
			String parameter = field.getParameter();
			JSONObject jObject = null;
			try {
				// A null or non-JSON parameter, or JSON without "separator", leaves the separator
				// as ",". The "&#39;" entity is turned back into a quote before parsing.
				jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
			} catch (Exception e) {
				
			}
			if (jObject != null) {
				try {
					separator = jObject.getString("separator");
				} catch (Exception e) {
				}
			}
			String[] arrValue = request.getParameterValues(id);
			if (arrValue != null && arrValue.length > 0) {
				for (String str : arrValue) {
					value = value + str + separator;
				}
			}
			if (!StringUtils.isEmpty(value)) {
				value = value.substring(0, value.lastIndexOf(separator));
			}
		}
		return value;
	}
	
	/**
	 * Collects parameters named q_something into a map keyed by the part after the prefix, so
	 * q_name=x becomes name -> x. A bare q_ is skipped, and a repeated parameter keeps only its
	 * first value.
	 */
	protected Map<String, String> getQParameterMap(HttpServletRequest request) {
		Map<String, String> map = new HashMap<String, String>();
		@SuppressWarnings("unchecked")
		Enumeration<String> e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			if (key != null && key.startsWith("q_")) {
				if (key.length() > 2) {
					map.put(key.substring(2), request.getParameter(key));
				}
			}
		}
		return map;
	}
	
	/**
	 * 通过非主键的字段名，获取数据
	 * @param form
	 * @param request
	 * @return
	 */
	@SuppressWarnings("unused")
	protected DynaBean getDynaBeanByColumns(Dynaform form, HttpServletRequest request) {
		try {
			String tableName = form.getTable().getTable();
			List<DynaformField> fields = form.getFields();
			StringBuilder selectedColumns = new StringBuilder();
			StringBuilder whereString = new StringBuilder();
			NamedQueryHelper query = new NamedQueryHelper();
			Map<String,String> map  = this.getQParameterMap(request);
			if (map == null || map.size() <= 0) {
				return null;
			}
			for (DynaformField field : fields) {
				String columnName = field.getField();
				selectedColumns.append(columnName).append(",");
				if (map.containsKey(columnName.toLowerCase())) {
					whereString.append(columnName).append(" = ").append("#").append(field.getId()).append("#")
							.append(" AND ");
					DataType type = field.getDataType();
					String value = map.get(columnName.toLowerCase());
					DbUtils.bindNamedQuery(query, field.getId(), type, value);
				} else if (map.containsKey(columnName.toUpperCase())) {
					whereString.append(columnName).append(" = ").append("#").append(field.getId()).append("#")
							.append(" AND ");
					DataType type = field.getDataType();
					String value = map.get(columnName.toUpperCase());
					DbUtils.bindNamedQuery(query, field.getId(), type, value);
				}
			}
			if (whereString.length() == 0) {
				System.out.println("执行getDynaBeanByColumns操作时,没有获取到查询条件!");
			}
			if (selectedColumns.length() == 0) {
				System.out.println("执行getDynaBeanByColumns操作时,没有获取到查询字段!");
			}
			whereString = whereString.delete(whereString.lastIndexOf("AND"), whereString.length() - 1);
			selectedColumns = selectedColumns.deleteCharAt(selectedColumns.lastIndexOf(","));
			
			String usql = "SELECT " + selectedColumns + " FROM " + tableName + " WHERE " + whereString;
			
			query.setUsql(usql);
			String jndi = form.getTable().getJndi();
			JdbcDAO dao = new JdbcDAO(jndi);
			return dao.getSingleRow(null, query);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Produces a key for insertProcessor according to the form's policy. With generate, an empty
	 * parameter or the literal generate calls the no-argument IDGenerator; any other parameter is
	 * passed to the other overload together with the connection and ActionHelper.getShareOrgId().
	 * An unknown or missing policy returns null, which insertProcessor then binds as the key
	 * value.
	 */
	public String generatePk(Connection connection, Dynaform form) {
		String pkGeneratePolicy = form.getPkGeneratePolicy();
		String pkGenerateParameter = form.getPkGenerateParameter();
		if (DefaultDynaFormProcessor.ASSIGN.equals(pkGeneratePolicy)) {
			return pkGenerateParameter;
		} else if (DefaultDynaFormProcessor.DEFINED.equals(pkGeneratePolicy)) {
			return DynaQueryUtils.parseString(pkGenerateParameter, false);
		} else if (DefaultDynaFormProcessor.GENERATE.equals(pkGeneratePolicy)) {
			if ("generate".equals(pkGenerateParameter) || StringUtils.isEmpty(pkGenerateParameter)) {
				return IDGenerator.getInstance().generate();
			} else {
				return IDGenerator.getInstance().generate(connection, ActionHelper.getShareOrgId(), pkGenerateParameter,true);
			}
		}
		return null;
	}
	
	/**
	 * 生成并获取token
	 * 
	 * @param request
	 * @return
	 */
	protected String generateToken(HttpServletRequest request) {
		return token.generateToken(request);
	}

	/**
	 * 验证token并返回验证结果(不重置)
	 * 
	 * @param request
	 * @return
	 */
	protected boolean isTokenValid(HttpServletRequest request) {
		return token.isTokenValid(request, false);
	}

	/**
	 * 验证token并返回验证结果
	 * 
	 * @param request
	 * @param reset是否要重置
	 * @return
	 */
	protected boolean isTokenValid(HttpServletRequest request, boolean reset) {
		// insertProcessor, updateProcessor and deleteProcessor call this with reset true before
		// any database work.
		return token.isTokenValid(request, reset);
	}

	/**
	 * 重置token
	 * 
	 * @param request
	 */
	protected void resetToken(HttpServletRequest request) {
		token.resetToken(request);
	}

	/**
	 * 保存token
	 * 
	 * @param request
	 */
	protected void saveToken(HttpServletRequest request) {
		token.saveToken(request);
	}
}
