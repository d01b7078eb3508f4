/*
 * Produces a SQL script that recreates the configuration of chosen workflows elsewhere. For each
 * workflow number, export appends DELETE statements that remove that workflow's running instances
 * and configuration rows, then INSERT statements rebuilt from the rows currently in the database.
 * buildDeleteSQL only builds text, apart from one read of the step definitions through a service.
 * buildCreateSQL opens the shared TransactionManager, then calls parseQuery once per table;
 * parseQuery must run while that transaction is open because it takes its connection from the
 * manager. parseQuery runs a SELECT and hands each row to parseDynaBean, which renders one insert
 * statement with literal values. Import is not implemented and always throws.
 */
package com.fenrito.platform.workflow.config.impl;

import com.fenrito.platform.generator.core.SystemDbLoader;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.workflow.config.IWorkflowConfigProcesser;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbzdy;
import com.fenrito.platform.workflow.config.bean.TWorkflowYwlcdy;
import com.fenrito.platform.workflow.config.service.TWorkflowLcbzdyService;
import com.fenrito.platform.workflow.config.service.TWorkflowYwlcdyService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields: each call builds its own buffers and services, so no state is shared between
 * exports.
 */
public class SQLWorkflowConfigProcesser implements IWorkflowConfigProcesser {

	@Override
	public void export(List<String> workflowIds, OutputStream stream){
		// The whole script stays in memory and is written in one call, so a failure on any
		// workflow leaves the stream untouched.
		StringBuffer buffer = new StringBuffer();
		try {
			// When BeanUtils.emptyCollection reports the list empty, the loop is skipped and an
			// empty script is still written.
			if(!BeanUtils.emptyCollection(workflowIds)){
				for(String lcbh : workflowIds){
					// Each workflow gets its delete block right before its create block, so
					// running the script replaces existing rows; ids [A,B] give delete A, create
					// A, delete B, create B.
					buildDeleteSQL(lcbh,buffer);
					buildCreateSQL(lcbh,buffer);
				}
			}
			// String.getBytes() with no argument encodes with the JVM's default charset, including
			// the Chinese comment text.
			stream.write(buffer.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			// Only the write's IOException is wrapped here; RuntimeExceptions thrown by the
			// builders pass through unchanged.
			throw new RuntimeException("导出工作流配置数据出错！",e);
		}
	}
	
	@Override
	public void imports(InputStream inputs){
		throw new RuntimeException("暂时不实现SQL工作流导入功能，请将导出的SQL直接在数据库查询工具中执行!");
	}
	
	/**
	 * Statements delete child rows before the rows their subqueries read; for example, the
	 * user-group deletes select through T_WORKFLOW_QDQX and T_WORKFLOW_LCBZDY, which are removed
	 * further down, so moving those later deletes up would make the subqueries match nothing.
	 */
	protected void buildDeleteSQL(String lcbh,StringBuffer buffer){
		buffer.append("\n--开始导出编号【"+lcbh+"】的工作流配置SQL");
		buffer.append("\n--删除流程产生的动作完成情况 ");
		// Instance step rows are found through V_WORKFLOW_BZXX by instance number, so these
		// statements must stay ahead of the T_WORKFLOW_GZLCSL delete.
		buffer.append("\n DELETE FROM T_WORKFLOW_DZWCQK WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ) );   ");
		buffer.append("\n--删除流程产生的步骤关系 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_LCLSBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ) );  ");
		buffer.append("\n DELETE FROM T_WORKFLOW_DQBZGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ) );    ");
		buffer.append("\n DELETE FROM T_WORKFLOW_LSBZYDQGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ) ); ");
		buffer.append("\n DELETE FROM T_WORKFLOW_ZBJDGX WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ) );    ");
		buffer.append("\n--删除流程产生的历史步骤 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_LSBZ WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ) );      ");
		buffer.append("\n--删除流程产生的当前步骤 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_DQBZ WHERE BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ) );      ");
		buffer.append("\n--删除流程产生的流程变量值 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_LCBLB WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ); ");
		buffer.append("\n--删除流程产生的附件信息 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_BZFJ WHERE LCSLBH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ); ");
		buffer.append("\n--删除流程产生的实例 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_GZLCSL WHERE BH IN (SELECT BH FROM T_WORKFLOW_GZLCSL WHERE LCLXBH = '"+lcbh+"' ); ");
		buffer.append("\n--删除流程配置的用户组 ");
		// Membership rows go before the groups themselves, and both use the same UNION of
		// start-permission groups and step-handler groups.
		buffer.append("\n DELETE FROM T_WORKFLOW_YHHYHZ WHERE ZBH IN "
				+ "( SELECT YHZBH FROM T_WORKFLOW_QDQX  WHERE LCBH = '"+lcbh+"' UNION "
				+ "SELECT YHZBH FROM T_WORKFLOW_LCBZCLRY WHERE DYBH IN (SELECT CLRDYBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = '"+lcbh+"' )); ");
		buffer.append("\n DELETE FROM T_WORKFLOW_YHZ WHERE BH IN "
				+ "( SELECT YHZBH FROM T_WORKFLOW_QDQX  WHERE LCBH = '"+lcbh+"' UNION SELECT YHZBH FROM T_WORKFLOW_LCBZCLRY WHERE DYBH IN (SELECT CLRDYBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = '"+lcbh+"' )); ");
		buffer.append("\n--删除流程的变量定义 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_LCBLDY WHERE LCDYBH = '"+lcbh+"'; ");
		buffer.append("\n--删除流程的监听程 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_YWLCJTCXDY WHERE LCXH = '"+lcbh+"';  ");
		buffer.append("\n--删除流程的删除权限定义 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_SCQXDY WHERE LCBH = '"+lcbh+"'; ");
		buffer.append("\n--删除流程的启动权限定义 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_QDQX WHERE LCBH = '"+lcbh+"';  ");
		buffer.append("\n--删除流程的附件定义 ");
		buffer.append("\n DELETE FROM T_WORKFLOW_FJDY WHERE LCBH = '"+lcbh+"'; ");
		buffer.append("\n--删除流程的步骤与动作的关系");
		// Step-action links are found through the action definitions, so this must precede the
		// T_WORKFLOW_LCDYDZ delete.
		buffer.append("\n DELETE FROM T_WORKFLOW_BZDYDZ WHERE DZBH IN (SELECT DZBH FROM T_WORKFLOW_LCDYDZ WHERE LCBH = '"+lcbh+"' ) ; ");
		buffer.append("\n--删除流程的动作定义");
		buffer.append("\n DELETE FROM T_WORKFLOW_LCDYDZ WHERE LCBH = '"+lcbh+"'  ; ");
		
		buffer.append("\n--删除流程步骤与步骤的关系定义");
		// These three step-child deletes select step numbers from T_WORKFLOW_LCBZDY, which is
		// deleted just after them.
		buffer.append("\n DELETE FROM  T_WORKFLOW_BZYFBZGX WHERE BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = '"+lcbh+"' ); ");
		buffer.append("\n--删除流程步骤配置的SQL定义");
		buffer.append("\n DELETE FROM T_WORKFLOW_SQL_SCRIPT WHERE BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = '"+lcbh+"' ); ");
		buffer.append("\n--删除流程步骤坐标信息");
		buffer.append("\n DELETE FROM T_WORKFLOW_LCSTZB WHERE BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = '"+lcbh+"' ); ");
		
		buffer.append("\n--删除流程的步骤定义");
		buffer.append("\n DELETE FROM T_WORKFLOW_LCBZDY WHERE LCBH = '"+lcbh+"'  ; ");
		
		// The steps are read at export time, so the handler and notification keys below become
		// fixed literals in the script, unlike the subquery-based deletes above.
		TWorkflowLcbzdyService stepServices = new TWorkflowLcbzdyService();
		
		List<TWorkflowLcbzdy> steps = stepServices.getWorkflowStepsByLcbh(lcbh);
		if(!BeanUtils.emptyCollection(steps)){
			for(TWorkflowLcbzdy temp : steps){
				buffer.append("\n--删除步骤处理人定义");
				// A step without a CLRDYBH value produces only the comment line for this section.
				if(!StringUtils.isEmpty(temp.getClrdybh())){
					buffer.append("\n DELETE FROM T_WORKFLOW_LCBZCLRY WHERE DYBH = '"+temp.getClrdybh()+"' ; ");
					buffer.append("\n DELETE FROM T_WORKFLOW_CLRDY WHERE DYBH = '"+temp.getClrdybh()+"' ; ");
				}
				buffer.append("\n--删除步骤提醒定义");
				if(!StringUtils.isEmpty(temp.getTqtxfs())){
					buffer.append("\n DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = '"+temp.getTqtxfs()+"'; ");
				}
				buffer.append("\n DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = '"+temp.getXrwtzfs()+"'; ");
				buffer.append("\n DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = '"+temp.getCstzfs()+"'; ");
				buffer.append("\n DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = '"+temp.getThtzfs()+"'; ");
			}
		}
		
		buffer.append("\n--删除流程提醒的定义");
		// Both statements read keys from T_WORKFLOW_YWLCDY, which the next statement deletes, so
		// they must come first.
		buffer.append("\n DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = (SELECT TQTXFS FROM T_WORKFLOW_YWLCDY WHERE LCBH = '"+lcbh+"' ); ");
		buffer.append("\n DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = (SELECT CSTXFS FROM T_WORKFLOW_YWLCDY WHERE LCBH = '"+lcbh+"' ); ");
		buffer.append("\n--删除流程的定义");
		buffer.append("\n DELETE FROM T_WORKFLOW_YWLCDY WHERE LCBH = '"+lcbh+"' ;  ");
		
	}
	
	/**
	 * Inserts run parent-first: workflow definition, notifications, user groups, workflow-level
	 * definitions, handlers, steps, then rows keyed by step number. The transaction exists only to
	 * give parseQuery a connection; it is rolled back and the error rethrown on any failure, and
	 * closed in every case.
	 */
	protected void buildCreateSQL(String lcbh,StringBuffer buffer){
		TransactionManager transactionManager = TransactionManager.getInstance();
		TWorkflowYwlcdyService workflowService = new TWorkflowYwlcdyService();
		
		TWorkflowYwlcdy ywlcdy = new TWorkflowYwlcdy();
		ywlcdy.setLcbh(lcbh);
		
		try{
			// Must run before any parseQuery call, since parseQuery asks the same manager for its
			// connection.
			transactionManager.open();
			
			buffer.append("\n\n\n\n--创建流程的定义");
			//通过流程编号查看流程的定义
			buffer.append(this.parseQuery("T_WORKFLOW_YWLCDY","LCBH=?",lcbh));
			ywlcdy = (TWorkflowYwlcdy)workflowService.selected(ywlcdy);
			
			buffer.append("\n--创建流程提醒的定义");
			buffer.append(this.parseQuery("T_WORKFLOW_TZCL","DYBH = (SELECT TQTXFS FROM T_WORKFLOW_YWLCDY WHERE LCBH = ? )",lcbh));
			buffer.append(this.parseQuery("T_WORKFLOW_TZCL","DYBH = (SELECT CSTXFS FROM T_WORKFLOW_YWLCDY WHERE LCBH = ? )",lcbh));
			
			buffer.append("\n--创建步骤提醒定义");
			buffer.append(this.parseQuery("T_WORKFLOW_TZCL","DYBH IN (SELECT TQTXFS FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? )",lcbh));
			buffer.append(this.parseQuery("T_WORKFLOW_TZCL","DYBH IN (SELECT XRWTZFS FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? )",lcbh));
			buffer.append(this.parseQuery("T_WORKFLOW_TZCL","DYBH IN (SELECT CSTZFS FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? )",lcbh));
			buffer.append(this.parseQuery("T_WORKFLOW_TZCL","DYBH IN (SELECT THTZFS FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? )",lcbh));
			
			buffer.append("\n--创建流程配置的用户组");
			// The condition has two placeholders, so lcbh is passed twice and bound to positions 1
			// and 2 in order.
			buffer.append(this.parseQuery("T_WORKFLOW_YHZ","BH IN ( SELECT YHZBH FROM T_WORKFLOW_QDQX  WHERE LCBH = ? UNION SELECT YHZBH FROM T_WORKFLOW_LCBZCLRY WHERE DYBH IN (SELECT CLRDYBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? ))",lcbh,lcbh));
			buffer.append(this.parseQuery("T_WORKFLOW_YHHYHZ","ZBH IN ( SELECT YHZBH FROM T_WORKFLOW_QDQX  WHERE LCBH = ? UNION SELECT YHZBH FROM T_WORKFLOW_LCBZCLRY WHERE DYBH IN (SELECT CLRDYBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? ))",lcbh,lcbh));
			
			buffer.append("\n--创建流程的变量定义");
			buffer.append(this.parseQuery("T_WORKFLOW_LCBLDY","LCDYBH = ?",lcbh));
			
			buffer.append("\n--创建流程的监听程");
			buffer.append(this.parseQuery("T_WORKFLOW_YWLCJTCXDY","LCXH = ?",lcbh));
			
			buffer.append("\n--创建流程的删除权限定义");
			buffer.append(this.parseQuery("T_WORKFLOW_SCQXDY","LCBH = ?",lcbh));
			
			buffer.append("\n--创建流程的启动权限定义");
			buffer.append(this.parseQuery("T_WORKFLOW_QDQX","LCBH = ?",lcbh));
			
			buffer.append("\n--创建流程的附件定义");
			buffer.append(this.parseQuery("T_WORKFLOW_FJDY","LCBH = ?",lcbh));
			
			buffer.append("\n--创建流程的动作定义");
			buffer.append(this.parseQuery("T_WORKFLOW_LCDYDZ","LCBH = ?",lcbh));
			
			buffer.append("\n--创建步骤处理人定义");
			buffer.append(this.parseQuery("T_WORKFLOW_CLRDY","DYBH IN (SELECT CLRDYBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? )",lcbh));
			buffer.append(this.parseQuery("T_WORKFLOW_LCBZCLRY","DYBH IN (SELECT CLRDYBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ?) ",lcbh));
			
			buffer.append("\n--创建流程的步骤定义");
			buffer.append(this.parseQuery("T_WORKFLOW_LCBZDY","LCBH = ?",lcbh));
			
			buffer.append("\n--创建流程的坐标信息");
			buffer.append(this.parseQuery("T_WORKFLOW_LCSTZB","BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? )",lcbh));
			
			
			buffer.append("\n--创建流程的SQL定义");
			buffer.append(this.parseQuery("T_WORKFLOW_SQL_SCRIPT","BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? )",lcbh));
			
			buffer.append("\n--创建步骤与步骤的关系定义");
			buffer.append(this.parseQuery("T_WORKFLOW_BZYFBZGX","BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? )",lcbh));
			
			buffer.append("\n--创建步骤与动作的关系");
			buffer.append(this.parseQuery("T_WORKFLOW_BZDYDZ","BZBH IN (SELECT BZBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? )",lcbh));
			
			buffer.append("\n--结束导出编号【"+lcbh+"】的工作流配置SQL\n\n\n");
			
			// Only SELECTs have run, so the commit ends the transaction without writing data.
			transactionManager.commit();
			
		}catch (Exception e) {
			e.printStackTrace();
			transactionManager.rollBack();
			throw new RuntimeException("导出工作流配置数据出错！",e);
		}finally{
			transactionManager.close();
		}
	}
	
	/**
	 * 解析查询语句，转化为插入语句
	 */
	protected String parseQuery(String table,String sqlwhere){
		// Binds no parameters, so the condition must contain no placeholders; the caller must
		// already have opened the TransactionManager.
		return parseQuery(table, sqlwhere, new String[0]);
	}
	
	/**
	 * 解析带参数的查询语句，转化为插入语句
	 */
	private String parseQuery(String table,String sqlwhere,String... params){
		StringBuffer buffer = new StringBuffer();
		
		// Table name and condition are concatenated into the text; only the params go through
		// placeholders.
		String sql = "SELECT * FROM " + table +" WHERE "+ sqlwhere;
		// The connection belongs to the TransactionManager and is not closed here; only the
		// statement and result set are.
		Connection connection = TransactionManager.getInstance().getConnection();
		PreparedStatement prepared = null;
		ResultSet set = null;
		List<String> columnName = new ArrayList<String>();
		List<Map<String,Object>> beans = new ArrayList<Map<String,Object>>();
		try {
			prepared = connection.prepareStatement(sql);
			for (int p = 0; p < params.length; p++) {
				// JDBC parameter indexes start at 1, hence p + 1.
				prepared.setString(p + 1, params[p]);
			}
			set = prepared.executeQuery();
			//获取字段名称名
			 int columnCounts = set.getMetaData().getColumnCount();
	         ResultSetMetaData metaData = set.getMetaData();
	         for (int i = 1; i <= columnCounts; i++) {
	            columnName.add(metaData.getColumnName(i));
	         }
	         
	         //解析结果，放入list中
	         while(set.next()){
	        	Map<String,Object> rowValues = new HashMap<String,Object>();
	        	for(int i=0;i<columnCounts;i++){
	        		Object value = set.getObject(i+1);
	        		if(value instanceof Clob){
	        			// A Clob is read in full into a String so parseDynaBean can quote it; its
	        			// length is cast to int for getSubString.
	        			value = ((Clob)value).getSubString(1, (int)((Clob)value).length());
	        		}
	        		rowValues.put(columnName.get(i), value);
	        	}
	        	beans.add(rowValues);
	         }
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("查询表【"+table+"】数据出错！",e);
		}finally{
			try {
				if(set!=null){
					set.close();
				}
				prepared.close();
			} catch (Exception e) {}
		}
         
         // Inserts are built after the result set is closed; an empty result returns an empty
         // string.
         if(!BeanUtils.emptyCollection(beans)){
        	 for(Map<String,Object> bean : beans){
        		 buffer.append(parseDynaBean(bean, columnName,table));
        	 }
         }
		
		return  buffer.toString();
	}
	
	/**
	 * 将一行查询结果解析为插入SQL
	 */
	protected String parseDynaBean(Map<String,Object> bean,List<String> keys,String table){
		StringBuffer buffer = new StringBuffer();
		List<String> fields = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		
		for(String key : keys){
			// fields and values gain exactly one entry per key, keeping them the same length and
			// in matching order.
			fields.add(key);
			
			Object obj = bean.get(key);
			if(obj != null){
				if(obj instanceof Number){
					values.add(obj.toString());
				}else if(obj instanceof String){
					String value = obj.toString();
					
					if(value.indexOf("'")>=0){
						if(SystemDbLoader.getDbtype().intValue() == 1){
							// A quote inside the value is rewritten as a concatenation with a
							// quoted quote literal, using || here and + in the other branch.
							value = value.replace("'", "'||''''||'");
						}else{
							value = value.replace("'", "'+''''+'");
						}
						
					}
					
					values.add("'"+ value+"'");
				}else if(obj instanceof Date){
					
					// With getDbtype() 1 the date is wrapped in to_date with a day-month-year
					// pattern; otherwise it becomes a quoted year-month-day string.
					if(SystemDbLoader.getDbtype().intValue() == 1){
						Date data = (Date)obj;
						String dataStr = DateUtils.simpleDateFormat(data,"dd-MM-yyyy HH:mm:ss");
						values.add("to_date('"+ dataStr +"', 'dd-mm-yyyy hh24:mi:ss')");
					}else{
						Date data = (Date)obj;
						String dataStr = DateUtils.simpleDateFormat(data,"yyyy-MM-dd HH:mm:ss");
						values.add("'"+dataStr+"'");
					}
					
				}else{
					// Any value that is not a Number, String or Date (a Clob has already become a
					// String) throws, failing the whole export.
					throw new RuntimeException("不支持导出字段【"+table+"."+key+"】的数据类型："+obj.getClass().getName());
				}
			}else{
				// A database null is written as the unquoted keyword null.
				values.add("null");
			}
		}
		
		buffer.append("\ninsert into " + table );
		buffer.append("("+ StringUtils.join(fields.iterator(), ",")+") \nvalues ");
		buffer.append("("+StringUtils.join(values.iterator(), ",")+");");
		
		return buffer.toString();
	}

}
