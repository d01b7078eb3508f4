/*
 * Applies one incoming record, a DynaBean of column name to value, to the table described by a
 * TComnSjjhDefine. excuteModify looks the row up with selected and then calls update or insert;
 * excuteDelete looks it up and runs the define's delete SQL. Both return a TComnSjjhRzzb entry
 * with Rzlx "1": Czjg "1" on success, or "0" with the exception text on failure, so callers get
 * failures as data instead of exceptions. SQL parameters are bound in property-list order and
 * converted by type code in changeData, so that order must match the placeholders in the define's
 * SQL.
 */
package com.fenrito.platform.datachange.comn;

import com.fenrito.platform.datachange.bean.TComnSjjhDefine;
import com.fenrito.platform.datachange.bean.TComnSjjhProperties;
import com.fenrito.platform.datachange.bean.TComnSjjhRzzb;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;

/**
 * 表名称扩展类（实现了更新、删除、插入操作）
 */
public class DynaDao {
	
	 /**
	  * SimpleDateFormat keeps mutable parse state, so changeData locks on this shared instance
	  * while parsing; any other use of this public field should hold the same lock.
	  */
	 public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 
	 /**
	  * 执行更新或插入数据
	  * @param tableDefine
	  * @param xBean
	  * @return
	  */
	 public TComnSjjhRzzb excuteModify(TComnSjjhDefine tableDefine, DynaBean xBean) {
		    TComnSjjhRzzb log = new TComnSjjhRzzb(tableDefine.getTname());
				log.setRzlx("1");
				DynaBean bean = null;
         try {
			   // The lookup alone decides between update and insert; any exception from selected,
			   // update or insert lands in the catch below and is recorded, not rethrown.
			   bean = this.selected(tableDefine, xBean);
 			   if(null!=bean){//存在更新
 				   // New column values come from xBean, while the key values for the WHERE part
 				   // come from the row that was found.
 				   this.update(tableDefine,xBean,bean);
 				   log.setMsxx(formatXbean(xBean)+"执行更新成功；");
 			   }else{//不存在插入
 				   // insert may write a generated UUID into xBean's key field, so the message
 				   // built next already shows that key.
 				   this.insert(tableDefine, xBean);
 				   log.setMsxx(formatXbean(xBean)+"执行插入成功；");
 			   }
 			  // Reached only when the lookup and the write both returned without an exception.
 			  log.setCzjg("1");
          }catch (Exception e) {
         	 log.setCzjg("0");
         	 // The message is the formatted record followed by the wrapped text, for example
         	 // "[A:1]执行插入失败:..." from insert's PlatformException.
         	 log.setMsxx(formatXbean(xBean)+e.getMessage());
          }
		 return log;
	 }
	 
	
	 
	 /**
	  * 执行逻辑删除
	  * @param tableDefine
	  * @param xBean
	  * @return
	  */
	 public TComnSjjhRzzb excuteDelete(TComnSjjhDefine tableDefine, DynaBean xBean) {
		    TComnSjjhRzzb log = new TComnSjjhRzzb(tableDefine.getTname());
            log.setRzlx("1");
            DynaBean bean = null;
           try {
			   bean = this.selected(tableDefine, xBean);
			   if(null != bean){//存在删除
				   // Key values are taken from the found row, not from the incoming record.
				   this.delete(tableDefine,bean);
				   log.setMsxx(formatXbean(xBean)+"执行逻辑删除成功；");
			   }else{//不存在不作任何操作
				   // A missing row still counts as success (Czjg "1"); only the message says
				   // nothing was deleted.
				   log.setMsxx(formatXbean(xBean)+"未检索找到对应项，未执行逻辑删除；");
			   }
			   log.setCzjg("1");
           }catch (Exception e) {
         	  log.setMsxx(formatXbean(xBean)+e.getMessage());
         	  log.setCzjg("0");
           }
		   return log;
	 }
	 
	 /**
	  * 根据对应项进行查询
	  * @param tableDefine
	  * @param xbean
	  * @return
	  */
	 private DynaBean selected(TComnSjjhDefine tableDefine,DynaBean xbean)throws PlatformException  {
	       JdbcDAO dao;
		try {
			dao = new JdbcDAO();
			QueryHelper queryHelper = new QueryHelper(tableDefine.getSelect());
			boolean flagged = false;
			// Every property flagged Sfsywtj "1" becomes a query parameter, in property-list
			// order.
			for (TComnSjjhProperties p : tableDefine.getProperties()) {
				if (null!=p&&"1".equals(p.getSfsywtj())) {
					// Null and empty values both reach the query as null, because changeData
					// returns null for either.
					String val = (null == xbean.get(p.getFname())) ? null: xbean.get(p.getFname()).toString();
					queryHelper.addParameter(p.getFtype(), changeData(p.getFtype(),val));
					flagged = true;
				}

			}
			if (!flagged) {//无查询条件字段时按主键查询，顺序同getSelect
				// Zj is a comma-separated key list; the outer loop follows Zj order, so parameters
				// line up with the key order and not with the property list, and a key name that
				// matches no property adds no parameter.
				for (String k : tableDefine.getZj().split(",")) {
					for (TComnSjjhProperties p : tableDefine.getProperties()) {
						if (null!=p&&k.equals(p.getFname())) {
							String val = (null == xbean.get(k)) ? null: xbean.get(k).toString();
							queryHelper.addParameter(p.getFtype(), changeData(p.getFtype(),val));
						}
					}
				}
			}
			// Callers treat a null result as "no matching row".
			return dao.getSingleRow(null, queryHelper);
		} catch (Exception e) {
			throw new PlatformException("执行查询失败:"+e.getMessage());
		}
	 }
	 
	 
	 /**
	  * 执行更新数据
	  * @param tableDefine
	  * @param xBean
	  * @param bean
	  */
	 private void update(TComnSjjhDefine tableDefine,DynaBean xBean,DynaBean bean)throws PlatformException{
		 JdbcDAO dao;
		try {
			dao = new JdbcDAO();
			QueryHelper queryHelper = new QueryHelper(tableDefine.getUpdate());
			for (TComnSjjhProperties p : tableDefine.getProperties()) {
				// Only a property whose name equals the whole Zj string is skipped, so with a key
				// "ID" that column is left out of the SET values, while with "A,B" every column is
				// bound here.
				if (!tableDefine.getZj().equals(p.getFname())&&null!=p) {
					String val = (null == xBean.get(p.getFname())) ? null : xBean.get(p.getFname()).toString();
					queryHelper.addParameter(p.getFtype(), changeData(p.getFtype(),val));
				}
			}
			// Key parameters follow in property-list order and are bound with the raw values from
			// the found row, without changeData.
			for (TComnSjjhProperties p : tableDefine.getProperties()) {
				String[] keys = tableDefine.getZj().split(",");
				for(String k : keys){
					if (null!=k&&k.equals(p.getFname())) {//主键
						queryHelper.addParameter(p.getFtype(), bean.get(p.getFname()));
					}
				}
			}
			dao.executeSQL(queryHelper);
		} catch (Exception e) {
			throw new PlatformException("执行更新失败:"+e.getMessage());
		}
		 
	 }
	 
	 


    /**
     * 执行插入数据
     * @param tableDefine
     * @param xBean
     */
	private void insert(TComnSjjhDefine tableDefine,DynaBean xBean)throws PlatformException {
		JdbcDAO dao;
		try {
			dao = new JdbcDAO();
			QueryHelper queryHelper = new QueryHelper(tableDefine.getInsert());
			// Zj is used as one property name here; when the record has no value for it, a random
			// UUID string is stored back into xBean.
			Object keyVal = xBean.get(tableDefine.getZj());
			if(null==keyVal){//主键未指定，系统默认生成
				xBean.set(tableDefine.getZj(), UUID.randomUUID().toString());
			}
			// Every property, the key included, is bound in property-list order.
			for (TComnSjjhProperties p : tableDefine.getProperties()) {
				if (null != p) {
					String val = (null == xBean.get(p.getFname())) ? null : xBean.get(p.getFname()).toString();
					queryHelper.addParameter(p.getFtype(), changeData(p.getFtype(),val));
				}
			}
			dao.executeSQL(queryHelper);
		} catch (Exception e) {
			throw new PlatformException("执行插入失败:"+e.getMessage());
		}

	}
	
	/**
	 * 执行逻辑删除
	 * @param tableDefine
	 * @param bean
	 */
	private void delete(TComnSjjhDefine tableDefine,DynaBean bean)throws PlatformException {
		 JdbcDAO dao;
		try {
			dao = new JdbcDAO();
			QueryHelper queryHelper = new QueryHelper(tableDefine.getDel());
			for (TComnSjjhProperties p : tableDefine.getProperties()) {
				String[] keys = tableDefine.getZj().split(",");
				for(String k : keys){
					if (null!=k&&k.equals(p.getFname())) {
						queryHelper.addParameter(p.getFtype(), bean.get(p.getFname()));
					}
				}
			}
			dao.executeSQL(queryHelper);
		} catch (Exception e) {
			throw new PlatformException("执行逻辑删除失败:"+e.getMessage());
		}
	}
	
	 /**
     * 数据类型转换
     * 
     * @param type 表结构字段类型
     * @param value 原始值
     * @return 转换后的值
     */
    private Object changeData(int type,String value)throws PlatformException{
    	// Null and "" both become null; any other value is converted by type code.
    	if(null!=value&&!"".equals(value)){
    		 try {
    	    	   if(91 == type&&StringUtils.isNotEmpty(value)){
    	 	    		 // reBuildDate first turns '/', '.', '\' and '|' into '-' and pads a
    	 	    		 // missing time part, so the value fits the yyyy-MM-dd HH:mm:ss pattern.
    	 	    		 value = Verify.reBuildDate(value);
    	 	    		 synchronized (format) {
    	 	    			 return format.parse(value);
    	 	    		 }
    	           }else if(3 == type&&StringUtils.isNotEmpty(value)){//数字类型
    	        	   // A non-numeric string throws NumberFormatException, which is not caught
    	        	   // here and reaches the caller's catch.
    	        	   return new BigDecimal(value); 
    	           }else{
    	        	   // All other type codes pass the string through unchanged.
    	        	   return value;
    	           }
                } catch (ParseException e) {
       		    throw new PlatformException("数据类型转换异常:",e.getMessage());
                }
    	}
    	return null;
    }
    
    
    /**
     * 格式化输出XBEAN
     * @param xBean
     * @return
     */
    private String formatXbean(DynaBean xBean) {
    	if(null==xBean){
    		return "";
    	}
		StringBuffer info = new StringBuffer();
		// The bean must be a LazyDynaBean; the $KEY$ and $ID$ entries added by XmlParseUtil are
		// left out, so keys A and B with values 1 and x give "[A:1,B:x]".
		Set<String> keys = ((LazyDynaBean)xBean).getMap().keySet();
		int i = 0;
		String split = null;
		for (String key : keys) {
			if(!"$KEY$".equals(key)&&!"$ID$".equals(key)) {
				split = i>0 ? "," : "";
				info.append(split).append(key).append(":").append(xBean.get(key));
				i++;
			}
		}
		return "["+info.toString()+"]";
   }
    

}
