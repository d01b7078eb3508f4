/*
 * Records field-level change history in T_COMN_BGLS and applies recorded batches back to the real
 * tables. Plain insert, update, select and delete methods keep single history rows keyed by XH.
 * SaveChanger and SaveChange compare new data with the stored or previous state column by column,
 * and write one history row per changed column with the table name, key names, key values, column,
 * and before and after values. updateChangeDataToReal later writes the latest recorded values of a
 * PCBH batch into the real tables and deletes rows marked DELETE, ordering tables by foreign keys
 * read from the database catalog. The two static name sets keep audit columns out of the history.
 */
package com.fenrito.platform.v3.util.bgls;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.dao.DataTable.DataTableColumn;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.util.struts.FormConfig;
import com.fenrito.platform.util.struts.StrutsDynaForm;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.DynaActionForm;

/**
 * <p>Description: [表t_comn_bgls的处理类]</p>
 */
public class TComnBglsService extends BaseMaintService 
{
	/**
	 * 日志对象
	 */
	private static Logger LOG = Logger.getLogger(TComnBglsService.class);
	
	/**
	 * Lower-case audit field names that SaveChange never records; it lower-cases request parameter
	 * names before checking this set.
	 */
	private static Set<String> set = new HashSet<String>();
	
	/**
	 * Upper-case form of the same audit columns, checked by BGProcess against table column names,
	 * where key columns are skipped as well.
	 */
	private static Set<String> upperSet = new HashSet<String>();

	static {
		set.add("cjr");
		set.add("cjsj");
		set.add("xgr");
		set.add("xgsj");
		set.add("orgid");
		
		upperSet.add("CJR");
		upperSet.add("CJSJ");
		upperSet.add("XGR");
		upperSet.add("XGSJ");
		upperSet.add("ORGID");
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.struts.BaseMaintService#insert(java.lang.Object[])
	 */
	@Override
	public void insert(Object... obj) throws PlatformException 
	{
		TComnBgls tmpTXtglBgls = (TComnBgls)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// When XH is empty it gets a random UUID, set back on the passed object, so the caller can
		// read the new key after the call.
		if(StringUtils.isEmpty(tmpTXtglBgls.getXh())){
			tmpTXtglBgls.setXh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_COMN_BGLS(XH,BM,ZJ,ZJZ,ZD,BGQ,BGH,BGSJ,BGR,BZ,CJR,CJSJ,XGR,XGSJ,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getXh());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBm());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getZj());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getZjz());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getZd());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBgq());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBgh());
		query.addParameter(Types.DATE, tmpTXtglBgls.getBgsj());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBgr());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBz());
		// CJR and XGR both bind the current action helper's name, CJSJ and XGSJ the current time,
		// and ORGID the helper's org id, so the model's own audit fields are not used here; the
		// fifteen bindings must stay in the order of the column list.
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		dao.executeSQL(null, query);		
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.struts.BaseMaintService#update(java.lang.Object[])
	 */
	@Override
	public void update(Object... obj) throws PlatformException 
	{
		TComnBgls tmpTXtglBgls = (TComnBgls)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// Rewrites every data column plus XGR and XGSJ of the row with this XH; CJR, CJSJ and
		// ORGID keep their stored values. XH is bound last because its placeholder follows the
		// eleven SET placeholders.
		sql.append("UPDATE T_COMN_BGLS SET BM=?,ZJ=?,ZJZ=?,ZD=?,BGQ=?,BGH=?,BGSJ=?,BGR=?,BZ=?,XGR=?,XGSJ=? ");
		sql.append("WHERE XH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBm());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getZj());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getZjz());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getZd());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBgq());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBgh());
		query.addParameter(Types.DATE, tmpTXtglBgls.getBgsj());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBgr());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getBz());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());		
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getXh());
		dao.executeSQL(null, query);			
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.struts.BaseMaintService#selected(java.lang.Object[])
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException 
	{
		TComnBgls tmpTXtglBgls = (TComnBgls)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  XH,BM,ZJ,ZJZ,ZD,BGQ,BGH,BGSJ,BGR,BZ,CJR,CJSJ,XGR,XGSJ,ORGID ");
		sql.append("FROM T_COMN_BGLS ");
		sql.append("WHERE XH=? ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getXh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// On a miss the argument is returned as given; on a hit a new TComnBgls filled from the
		// row's columns is returned.
		if (bean != null) {
			tmpTXtglBgls = BeanUtils.convertDybeanToModel(bean,
					TComnBgls.class);
		}
		return tmpTXtglBgls;		
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.struts.BaseMaintService#delete(java.lang.Object[])
	 */
	@Override
	public void delete(Object... obj) throws PlatformException 
	{
		TComnBgls tmpTXtglBgls = (TComnBgls)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_COMN_BGLS WHERE XH=? ");
		query.addParameter(Types.VARCHAR, tmpTXtglBgls.getXh());
		dao.executeSQL(null, query);			
	}
	
	/**
	 * Turns a submitted form into a StrutsDynaForm with upper-case keys plus a FormConfig, and
	 * hands both to BGProcess. A StrutsDynaForm is used as it is, with its own config; a
	 * DynaActionForm must hold a LazyDynaBean under "bean" carrying databaseTablePk,
	 * databaseTableName and databaseJndi. Any other form, or a "bean" that is not a LazyDynaBean,
	 * leaves the config null, and BGProcess then records nothing.
	 */
	public void SaveChanger(ActionForm form, Connection connection){
		StrutsDynaForm afterDb = null;
		FormConfig formConfig = null;
		if(form instanceof StrutsDynaForm){//如果是StrutsDynafom
			afterDb =  (StrutsDynaForm) form;
			formConfig = afterDb.getConfig();
		}else if(form instanceof DynaActionForm){
			DynaActionForm dynaForm = (DynaActionForm)form;
			DynaBean beanObject = (DynaBean)dynaForm.get("bean");
			if(beanObject instanceof LazyDynaBean){
				LazyDynaBean lazyDynabean = (LazyDynaBean)beanObject;
				//获取表主键，多个以“,”裂开
				List<DataTableColumn> keyList = new ArrayList<DataTableColumn>();
				
				String databaseTablePk = (String)lazyDynabean.get("databaseTablePk");
				if(StringUtils.isNotEmpty(databaseTablePk)){
					// A list such as "ID,CODE" yields two key columns, each typed String with size
					// 0; an empty value leaves no key columns at all.
					String keyArr[] = databaseTablePk.split(",");
					for(String tempKey:keyArr){
						DataTableColumn dataTabelColumn = new DataTableColumn(tempKey,DataType.String,0);
						keyList.add(dataTabelColumn);
					}
				}
				
				formConfig = new FormConfig();
				//设置主键
				formConfig.setKeys(keyList);
				//表
				String tableName = (String)lazyDynabean.get("databaseTableName");
				formConfig.setTable(tableName);
				String jndi = (String)lazyDynabean.get("databaseJndi");
				formConfig.setDataSource(jndi);
				formConfig.init();
				
				Map<String,Object> map = lazyDynabean.getMap();
				Entity resultMap = new Entity();
				Set<String> mapKeySet = map.keySet();
				for(Iterator<String> keyIterator = mapKeySet.iterator();keyIterator.hasNext();){
					String key = keyIterator.next();
					Object value = lazyDynabean.get(key);
					// Keys are upper-cased because BGProcess reads values by column name and by
					// fixed upper-case names such as PCBH, BGZT, SJZT, XTXH and WRYBH. If two
					// property names differ only in case, the one iterated last overwrites the
					// other.
					resultMap.put(key.toUpperCase(), value);
				}
				afterDb =  new StrutsDynaForm(resultMap);
				afterDb.setConfig(formConfig);

			}
		}
		//处理变更履历操作
		BGProcess(connection, afterDb, formConfig);
	}
	
	/**
	 * Variant for a row held in any DynaBean, used by recodeBglsDeldata. Keys come from the table
	 * metadata that DataTable.findDataTable reads through the given connection, and every
	 * DynaClass property is copied under an upper-case name. The instanceof test passes for any
	 * non-null form; a null form leaves the config null, so nothing is recorded. Unlike the
	 * DynaActionForm path, no data source is set on this config.
	 */
	public void SaveChanger(DynaBean form,Connection connection,String table){
		StrutsDynaForm afterDb = null;
		FormConfig formConfig = null;
		if(form instanceof DynaBean){
			DynaBean lazyDynabean = form;
			DataTable dataTable = DataTable.findDataTable(connection, table);
			formConfig = new FormConfig();
			//设置主键
			formConfig.setKeys(dataTable.getKeys());
			//表
			String tableName = table;
			formConfig.setTable(tableName);
			formConfig.init();
			
			DynaProperty[] properties = lazyDynabean.getDynaClass().getDynaProperties();
			Entity resultMap = new Entity();
			for(int i=0;i<properties.length;i++){
				String key = properties[i].getName();
				Object value = lazyDynabean.get(key);
				resultMap.put(key.toUpperCase(), value);
			}
			
			afterDb =  new StrutsDynaForm(resultMap);
			afterDb.setConfig(formConfig);
            }
		//处理变更履历操作
		BGProcess(connection, afterDb, formConfig);
	}


	/**
	 * Writes one T_COMN_BGLS row for each changed column of the table in formConfig. It reloads
	 * the stored row by the key values found in afterDb, then compares each non-key, non-audit
	 * column's stored value with the submitted one. When BGZT is ZB it compares instead with the
	 * latest BGH already recorded for the same PCBH, table, column and key values. Only columns
	 * whose upper-case name appears in afterDb's map are written, and nothing happens when
	 * formConfig is null.
	 */
	private void BGProcess(Connection connection, StrutsDynaForm afterDb,
            FormConfig formConfig) {
		if(formConfig!=null){
			//根据ID 或者主键查询出修改前的记录
			FormBeanDAO dao = new FormBeanDAO(formConfig.getDataSource());
			try {
				List<DataTableColumn> tableKeyColumnList = formConfig.getKeys();
				Map<String,Object> selectAfterMap = new HashMap<String, Object>();
				for(DataTableColumn columnTemp:tableKeyColumnList){
					String tableKeyName = columnTemp.getName();
					// String.valueOf turns a missing key value into the text "null", which is then
					// used as the lookup value.
					String tableKeyValue = String.valueOf(afterDb.getMap().get(tableKeyName));
					selectAfterMap.put(tableKeyName, tableKeyValue);
				}
				DynaBean berformDb  = dao.getRowByColumns(null, formConfig.getTable(), selectAfterMap);
				Map map = afterDb.getMap();
				
			     //主键名称
		
					List<String> keyList = new ArrayList<String>();
					List<String> keyValueList = new ArrayList<String>();
					for(DataTableColumn tempTableColumn:tableKeyColumnList){
						keyList.add(tempTableColumn.getName());
						keyValueList.add(String.valueOf(map.get(tempTableColumn.getName())));
					}
					String keyNameStr = "";
					if(keyList!=null){
						// List.toString gives "[ID, CODE]"; stripping the brackets leaves "ID,
						// CODE", the ZJ text stored with each row. The key value text is built the
						// same way and is bound against ZJZ in the ZB lookup below, so it must
						// match character for character.
						keyNameStr = keyList.toString().replaceAll("\\[", "").replaceAll("\\]", "");
					}
					//主键值
					String keyValueStr = "";
					if(keyValueList!=null){
						keyValueStr = keyValueList.toString().replaceAll("\\[", "").replaceAll("\\]", "");
					}
							
					//表名
					String tableNameString = formConfig.getTable();
					DataTable dataTable = formConfig.getDataTable();
					List<DataTableColumn> columnsList = dataTable.getColumns();
					
					// Sorts the table's columns by name in place, so the history rows of one save
					// are written in column-name order.
					Collections.sort(columnsList,new Comparator<DataTableColumn>() {

						@Override
                        public int compare(DataTableColumn o1, DataTableColumn o2) {
							String columnNameOne = o1.getName();
							String columnNameTwo = o2.getName();
							if(StringUtils.isNotEmpty(columnNameOne)){
								return columnNameOne.compareTo(columnNameTwo);
							}
							if(StringUtils.isNotEmpty(columnNameTwo)){
								return columnNameTwo.compareTo(columnNameOne);
							}
							return 0;
                        }
					});
					
					List<String> fieldList = new ArrayList<String>();
					if(afterDb != null){
						Map mapFeld = afterDb.getMap();
						Set<String> keySet = mapFeld.keySet();
						// Field names are upper-cased into a set, so the later contains check on
						// the column name ignores the case of the submitted keys.
						Set<String> tempSet = new HashSet<String>();// 不为大小写敏感检索建立临时set集合
						if (keySet != null) {
							Iterator<String> iteratorStr = keySet.iterator();
							while (iteratorStr.hasNext()) {
								String tempFieldStr = iteratorStr.next();
								tempFieldStr = tempFieldStr.toUpperCase();
								tempSet.add(tempFieldStr);
							}
							fieldList = Arrays.asList(tempSet.toArray(new String[]{}));
						}
					}
					
		
				//获取当前人员信息
				String userId = ActionHelper.getShareId();
				String userName = ActionHelper.getShareName();
				// A missing PCBH or BGZT becomes the text "null", and SJZT defaults to UPDATE. WJZ
				// takes XTXH when present, else WRYBH, else an empty string.
				String pcbh = String.valueOf(map.get("PCBH"));	
				String bgzt = String.valueOf(map.get("BGZT"));
				String sjzt =map.get("SJZT")==null?"UPDATE":String.valueOf(map.get("SJZT"));
				String wjz = map.get("XTXH")==null?(map.get("WRYBH")==null?"":String.valueOf(map.get("WRYBH"))):String.valueOf(map.get("XTXH"));
				for(DataTableColumn columnTemp:columnsList){
					// sjzt is reset for every column because the ZB branch below can switch it to
					// UPDATE for one column only.
					sjzt =map.get("SJZT")==null?"UPDATE":String.valueOf(map.get("SJZT"));
					String columnDataType = columnTemp.getType().toString();
					String columnName = columnTemp.getName();
					log.info("变更历史的字段为:"+columnName);
					// Key columns and the upper-case audit columns never get history rows.
					if(keyList!=null && (!keyList.contains(columnName) && !upperSet.contains(columnName)) ){
					    //获取修改前的值
						String berforValue = "";
						if(berformDb!=null){
							berforValue = BeanUtils.getString(berformDb, columnName);
							// For timestamp columns, a stored value whose text after the first 11
							// characters is "00:00:00.0" is cut to its first 10 characters, so it
							// can equal a submitted value that has no time part.
							if(DataType.Timestamp.toString().equals(columnDataType)&&StringUtils.isNotEmpty(berforValue)){
								if(berforValue.length()>=11){
									String subDataValue = berforValue.substring(11);
									if("00:00:00.0".equalsIgnoreCase(subDataValue)){
										berforValue = berforValue.substring(0,10);
									}
								}						
							}
						}
						//获取修改后的值
						String afterValue = String.valueOf(map.get(columnName));
						boolean match = false;
						String bgq = "";
						try {
							// The two blocks check both directions: a change counts when the
							// values differ and at least one of them is non-empty and not "null".
							// Numeric columns compare as BigDecimal, so "1.50" against "1.5" gives
							// compareTo 0 here and an equal floatValue in the second block, and no
							// row is written. Non-numeric text makes new BigDecimal throw, and the
							// catch below rethrows that as PlatformException.
							if(StringUtils.isNotEmpty(berforValue)&&!"null".equals(berforValue)){
								if(DataType.BigDecimal.toString().equals(columnDataType)){
									BigDecimal bef = new BigDecimal(berforValue);
									if(StringUtils.isNotEmpty(afterValue)&&!"null".equals(afterValue)){
										BigDecimal aft = new BigDecimal(afterValue);
										if(bef.compareTo(aft)!=0){
											match = true;
										}
									}else{
										match = true;
									}
								}else if(!berforValue.equals(afterValue)){
									if("".equalsIgnoreCase(afterValue)){
										if(berforValue!=""&&berforValue!=null){
											match = true;
										}
									}else{
										match = true;
									}
								}
							}
							if(StringUtils.isNotEmpty(afterValue)&&!"null".equals(afterValue)){
								if(DataType.BigDecimal.toString().equals(columnDataType)){
									BigDecimal aft = new BigDecimal(afterValue);
									if(StringUtils.isNotEmpty(berforValue)&&!"null".equals(afterValue)){
										BigDecimal bef = new BigDecimal(berforValue);
										if(bef.floatValue()!=aft.floatValue()){
											match = true;
										}
									}else{
										match = true;
									}
								}else if(!afterValue.equals(berforValue)){
									if("".equalsIgnoreCase(afterValue)){
										if(berforValue!=""&&berforValue!=null){
											match = true;
										}
									}else{
										match = true;
									}
								}
							}
							//判断变更状态
							//针对一条数据的多次有效卷来判断变更历史
							if(StringUtils.isNotEmpty(bgzt)&&"ZB".equals(bgzt)){
								match = false;
								String bglSql = "SELECT BGH FROM T_COMN_BGLS WHERE BM=#BM# AND PCBH=#PCBH#  AND ZD=#ZD# AND ZJZ=#ZJZ# ORDER BY BGSJ DESC";
								NamedQueryHelper queryHelper = new NamedQueryHelper(bglSql);
								queryHelper.bindParameter("BM", Types.VARCHAR, formConfig.getTable());
								queryHelper.bindParameter("PCBH", Types.VARCHAR, pcbh);
								queryHelper.bindParameter("ZD", Types.VARCHAR, columnName);
								queryHelper.bindParameter("ZJZ", Types.VARCHAR, keyValueStr);
								JdbcDAO jdbcDAO = new JdbcDAO();
								List<DynaBean> bgLists = jdbcDAO.getListValue(null, queryHelper);
								if(null!=bgLists && bgLists.size()>0){
									DynaBean bean = bgLists.get(0);
									String bgh = BeanUtils.getString(bean, "BGH");
									if(DataType.BigDecimal.toString().equals(columnDataType)){
										if(StringUtils.isNotEmpty(afterValue)&&!"null".equals(afterValue)){
											BigDecimal aft = new BigDecimal(afterValue);
											if(StringUtils.isNotEmpty(bgh)&&!"null".equals(bgh)){
												BigDecimal bghb = new BigDecimal(bgh);
												if(bghb.compareTo(aft)!=0){
													match = true;
													//获取变更前的值
													bgq = bgh;
													sjzt="UPDATE";
												}
											}else{
												// An empty or "null" earlier BGH still counts as a
												// change, but bgq stays empty, so the stored value
												// becomes BGQ.
												match = true;
											}											
										}
									}else {
										if(StringUtils.isNotEmpty(afterValue)&&!"null".equals(afterValue)){
											if(!afterValue.equals(bgh)){
												if("".equalsIgnoreCase(bgh)){
													if(bgh!=""&&bgh!=null){
														match = true;
														bgq = bgh;
														sjzt="UPDATE";
													}
												}else{
													match = true;
													//获取变更前的值
													bgq = bgh;
													sjzt="UPDATE";
												}
											}
										}
									}
								}else{
									if(StringUtils.isNotEmpty(afterValue)&&!"null".equals(afterValue)){
										if(DataType.BigDecimal.toString().equals(columnDataType)){
											BigDecimal aft = new BigDecimal(afterValue);
											if(StringUtils.isNotEmpty(berforValue)&&!"null".equals(berforValue)){
												BigDecimal bef = new BigDecimal(berforValue);
												if(bef.compareTo(aft)!=0){
													match = true;
												}
											}else{
												match = true;
											}
										}else if(!afterValue.equals(berforValue)){
											if("".equalsIgnoreCase(afterValue)){
												if(berforValue!=""&&berforValue!=null){
													match = true;
												}
											}else{
												match = true;
											}
										}
									}
								}
							}
						} catch (Exception e) {
							throw new PlatformException("数据转发出错误！"+e.getMessage());
						}
						//处理删除状态
						if(StringUtils.isNotEmpty(sjzt)&&"DELETE".equalsIgnoreCase(sjzt)){
							match = true;
						}
						
						// Only columns present in the submitted data are written. BGR gets the
						// user name from ActionHelper, and CJR and XGR get the user id.
						if(match&&fieldList!=null&&fieldList.contains(columnName)){
		
							Map insertMap = new HashMap();
							insertMap.put("XH", UUID.randomUUID().toString());
							insertMap.put("BM", tableNameString);
							insertMap.put("ZJ", keyNameStr);
							insertMap.put("ZJZ", keyValueStr);
							insertMap.put("ZD", columnName);
							// A BGQ found by the ZB lookup takes precedence over the value read
							// from the stored row.
							if(StringUtils.isNotEmpty(bgq)){
								insertMap.put("BGQ", bgq);
							}else{
								insertMap.put("BGQ", berforValue);
							}
							
							insertMap.put("BGH", afterValue);
							insertMap.put("BGSJ", new Date());	
							insertMap.put("BGR", userName);	
							insertMap.put("CJR", userId);	
							insertMap.put("CJSJ", new Date());	
							insertMap.put("XGR", userId);	
							insertMap.put("XGSJ", new Date());	
							insertMap.put("PCBH", pcbh);
							insertMap.put("SJZT", sjzt);
							insertMap.put("WJZ", wjz);
							// The insert goes through the connection passed in by the caller.
							dao.insert(connection, "T_COMN_BGLS", insertMap);							
						}
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException("保存变更历史出错："+e.getMessage(),e);
			}
		}
    }
	
	/**
	 * Returns a Map view of the bean: the bean itself when it already is a Map, the backing map of
	 * a StrutsDynaForm or LazyDynaBean, or otherwise a DynaBeanMapDecorator wrapper.
	 */
	private Map convert(DynaBean bean){
		Map map = null;
		if(bean instanceof Map){
			map = (Map) bean;
		}else if(bean instanceof StrutsDynaForm){
			map = ((StrutsDynaForm) bean).getMap();
		}else if(bean instanceof LazyDynaBean){
			map = ((LazyDynaBean)bean).getMap();
		}else{
			map = new DynaBeanMapDecorator (bean);
		}
		return map;
	}
	
	/**
	 * Compares two objects of the same class field by field, and inserts a TComnBgls row through
	 * insert for each changed field named in the current request. objects[0] is the state before
	 * and objects[1] the state after. The table name and comma-separated key names come from
	 * TableAnnotation on the before object's class, and the key values are read from the before
	 * object. A class without that annotation fails with a NullPointerException, which the catch
	 * turns into PlatformException.
	 */
	public void SaveChange(Object... objects){
		try {
			Object beforeObject = objects[0];
			Object afterObject = objects[1];
			TableAnnotation tableAnnotation = beforeObject.getClass().getAnnotation(TableAnnotation.class);
			String tableName = tableAnnotation.tableName();
			String keyName = tableAnnotation.key();
			if(StringUtils.isNotEmpty(keyName)){
				// Key names are lower-cased before the exact-name field lookup, so they only match
				// fields declared in lower case.
				keyName = keyName.toLowerCase();
			}
			String []keyNameArr = keyName.split(",");
			Object[] keyValueArr = new Object[keyNameArr.length];
			int i=0;
			for(String keyNameTemp:keyNameArr){
				Field keyField = getField(beforeObject, keyNameTemp);
				Object valueObj = getValue(beforeObject, keyField);
				keyValueArr[i++] = valueObj;
			}
			String keyValue = "";
			// Key values 1001 and "A" give "[1001, A]", stored as "1001, A"; a key field that
			// cannot be found contributes the text null.
			keyValue = Arrays.toString(keyValueArr);
			if(StringUtils.isNotEmpty(keyValue)){
				keyValue = keyValue.replaceAll("\\[", "").replaceAll("\\]", "");
			}
			//获取当前人员信息
			ActionHelperAuditor.getInstance().getActionHelper();
			String user = ActionHelper.getShareId();
			// Only fields named by a parameter of the current request are compared.
			Enumeration<String> parameterEnum = getRequest().getParameterNames();
			//获取当前系统时间
			Date now = new Date();
			while(parameterEnum.hasMoreElements()){
				String fieldName = parameterEnum.nextElement();
				// A parameter such as "bean.Name" becomes "name" before the declared-field lookup;
				// names with no matching field are skipped.
				fieldName = fieldName.replaceAll("bean.", "").toLowerCase();
				Field filed = getField(beforeObject,fieldName);
				if(filed!=null){
					// Fields marked with ChangeAnnotation are left out of the history.
					ChangeAnnotation changerAnnotation = filed.getAnnotation(ChangeAnnotation.class);
					if(changerAnnotation!=null)
						continue;
					//修改前的对象值
					Object berforObj = getValue(beforeObject, filed);
					//修改后的对象值
					Object afterObj = getValue(afterObject, filed);
					//修改前的值
					String bgqStr = String.valueOf(berforObj);
					//修改后的值
					String bghStr = String.valueOf(afterObj);
					// Dates are compared as yyyy-MM-dd text, so a change only in the time of day
					// is not recorded.
					if(berforObj!=null&&berforObj instanceof Date){
						bgqStr = DateUtils.simpleDateFormat((Date)berforObj, "yyyy-MM-dd");
					}
					if(afterObj!=null&&afterObj instanceof Date){
						bghStr = DateUtils.simpleDateFormat((Date)afterObj, "yyyy-MM-dd");
					}
					boolean match = false;
					// A null value becomes the text "null", so null against an empty string counts
					// as a change, while null against null does not.
					if(StringUtils.isNotEmpty(bgqStr)&&!bgqStr.equals(bghStr)){
						match = true;
					}
					if(StringUtils.isNotEmpty(bghStr)&&!bghStr.equals(bgqStr)){
						match = true;
					}
					// insert generates the XH for each row written here.
					if(match&&!set.contains(fieldName)){ 
						TComnBgls bgls = new TComnBgls();
						bgls.setBm(tableName);
						bgls.setZj(keyName);
						bgls.setZjz(keyValue);
						bgls.setZd(fieldName);
						bgls.setBgq(bgqStr);
						bgls.setBgh(bghStr);
						bgls.setBgsj(now);
						bgls.setBgr(user);
						bgls.setCjr(user);
						bgls.setCjsj(now);
						bgls.setXgr(user);
						bgls.setXgsj(now);
						insert(bgls);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("保存变更历史出错："+e.getMessage(),e);
		}
	}
	/**
	 * Looks only at fields declared by the object's own class, not inherited ones; a missing field
	 * prints the stack trace and yields null.
	 */
	public static Field getField(Object obj,String fieldName){
		try {
			return obj.getClass().getDeclaredField(fieldName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}
	
	/**
	 * setAccessible lets private fields be read. A null field is logged and gives null, and any
	 * reflection failure also gives null.
	 */
	public static Object getValue(Object obj,Field field){
		if(field==null){
			LOG.error("字段不能为空！");
			return null;
		}
		try {
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * <p>Description: [将变更表的数据写入到真实表中]</p>
	 * @param pcbh
	 * @param conn
	 */
	public static void updateChangeDataToReal(String pcbh,Connection conn){
		try {
			// For each group of PCBH, BM, ZD, ZJ and ZJZ, the correlated subquery picks the BGH
			// whose BGSJ equals the group's latest BGSJ.
			String sql =" SELECT BM,ZD,ZJ,ZJZ, (SELECT BGH FROM T_COMN_BGLS WHERE PCBH=A.PCBH AND BM=A.BM AND ZD=A.ZD AND ZJZ=A.ZJZ AND BGSJ=MAX(A.BGSJ))  BGH FROM T_COMN_BGLS A WHERE PCBH=#PCBH# AND SJZT<>'DELETE' " +
					" GROUP BY PCBH,BM,ZD,ZJ,ZJZ";
			NamedQueryHelper helper = new NamedQueryHelper(sql);
			helper.bindParameter("PCBH", Types.VARCHAR, pcbh);
			JdbcDAO jdbcDao = new JdbcDAO();
			List<DynaBean> bgs = jdbcDao.getListValue(conn, helper);
			Map<String,Map<String,Map<String,String>>> bgmap = new HashMap<String, Map<String,Map<String,String>>>(); 
			if(null != bgs && bgs.size()>0){
				for(DynaBean bean : bgs){
					String bm = BeanUtils.getString(bean, "BM");
					String zd = BeanUtils.getString(bean, "ZD");
					String bgh = BeanUtils.getString(bean, "BGH");
					String zj = BeanUtils.getString(bean, "ZJ");
					String zjz = BeanUtils.getString(bean, "ZJZ");
					// Builds table name to ZJZ to a column map. Each column map holds the column's
					// latest BGH, plus the ZJ text mapped to the ZJZ text, so every row map
					// carries its own key. Rows (T, NAME, ID, 7, x) and (T, AGE, ID, 7, 30) give
					// {T={7={NAME=x, AGE=30, ID=7}}}.
					Map<String,Map<String,String>> bgdata =  bgmap.get(bm);
					if(null == bgdata){
						bgdata = new HashMap<String, Map<String,String>>();
					}
					Map<String,String> data = bgdata.get(zjz);
					if(null != data){
						data.put(zd, bgh);
						data.put(zj, zjz);
					}else{
						data = new HashMap<String,String>();
						data.put(zd, bgh);
						data.put(zj, zjz);
					}
					bgdata.put(zjz, data);
					bgmap.put(bm, bgdata);
				}
				if(null != bgmap && bgmap.size()>0){
					addBglsToRealTable(bgmap);
				}
			}
			// Deletion needs only each row's key, so this map holds just ZJ mapped to ZJZ for each
			// table and key value.
			String deleteSql = " SELECT BM,ZJ,ZJZ FROM T_COMN_BGLS A WHERE PCBH=#PCBH# AND SJZT='DELETE'  GROUP BY PCBH,BM,ZD,ZJ,ZJZ";
			NamedQueryHelper delHelper = new NamedQueryHelper(deleteSql);
			delHelper.bindParameter("PCBH", Types.VARCHAR, pcbh);
			List<DynaBean> delDynbeans = jdbcDao.getListValue(conn, delHelper);
			Map<String,Map<String,Map<String,String>>> delmap = new HashMap<String, Map<String,Map<String,String>>>();
			if(null != delDynbeans && delDynbeans.size()>0){
				for(DynaBean bean : delDynbeans){
					String bm = BeanUtils.getString(bean, "BM");
					String zj = BeanUtils.getString(bean, "ZJ");
					String zjz = BeanUtils.getString(bean, "ZJZ");
					Map<String,Map<String,String>> bgdata =  delmap.get(bm);
					if(null == bgdata){
						bgdata = new HashMap<String, Map<String,String>>();
					}
					Map<String,String> data = bgdata.get(zjz);
					if(null != data){
						data.put(zj, zjz);
					}else{
						data = new HashMap<String,String>();
						data.put(zj, zjz);
					}
					bgdata.put(zjz, data);
					delmap.put(bm, bgdata);
				}
				if(null != delmap && delmap.size()>0){
					delBglsToRealTable(delmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("将变更表数据写入到真实表中出错："+e.getMessage(),e);
		}
		
	}
	
	/**
	 * <p>Description: [将变更表的数据写入到真实表中]</p>
	 * @param bgmap
	 */
	public static void addBglsToRealTable(Map<String,Map<String,Map<String,String>>> bgmap){
		FormBeanDAO formDao = new FormBeanDAO();
		Connection connection = formDao.getConnection();
		try {
			connection.setAutoCommit(false);
			for(String bm : bgmap.keySet()){
				//数据
				Map<String,Map<String,String>> bgdata = bgmap.get(bm);
				if(null != bgdata && bgdata.size()>0){
					for(String zjz : bgdata.keySet()){
						Map<String,String> data = bgdata.get(zjz);
						if(null != data && data.size()>0){
							LinkedList<String> tablenames = new LinkedList<String>();
							serachUpTable(bm, tablenames);
							tablenames.add(bm);
							for(int i=0;i<tablenames.size();i++){
								String newbm = tablenames.get(i);
								Map<String,Map<String,String>> newbgdata = bgmap.get(newbm);
								if(null != newbgdata && newbgdata.size()>0){
									for(String xh : newbgdata.keySet()){
										Map<String,String> newdata = newbgdata.get(xh);
										if(null != newdata && newdata.size()>0){
											formDao.save(connection, newbm, newdata);
										}
									}
								}
							}
						}
					}
				}
			}
			connection.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			throw new PlatformException("将变更表数据写入到真实表中出错："+e.getMessage(),e);
		}finally{
			CloseUtils.close(connection);
		}
		
	}
	
	/**
	 * <p>Description: [删除真实表数据]</p>
	 * @param delmap
	 */
	public static void delBglsToRealTable(Map<String,Map<String,Map<String,String>>> delmap){
		FormBeanDAO formDao = new FormBeanDAO();
		Connection connection = formDao.getConnection();
		try {
			connection.setAutoCommit(false);
			for(String bm : delmap.keySet()){
				//数据
				Map<String,Map<String,String>> bgdata = delmap.get(bm);
				if(null != bgdata && bgdata.size()>0){
					for(String zjz : bgdata.keySet()){
						Map<String,String> data = bgdata.get(zjz);
						if(null != data && data.size()>0){
							LinkedList<String> tablenames = new LinkedList<String>();
							serachDownTable(bm, tablenames);
							tablenames.add(bm);
							for(int i=0;i<tablenames.size();i++){
								String newbm = tablenames.get(i);
								Map<String,Map<String,String>> newbgdata = delmap.get(newbm);
								if(null != newbgdata && newbgdata.size()>0){
									for(String xh : newbgdata.keySet()){
										Map<String,String> newdata = newbgdata.get(xh);
										if(null != newdata && newdata.size()>0){
											formDao.delete(connection, newbm, newdata);

										}												
									}
								}
							}
						}
					}
				}
			}
			connection.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			throw new PlatformException("删除真实表数据出错："+e.getMessage(),e);
		}finally{
			CloseUtils.close(connection);
		}
		
		
	}
	
	/**
	 * Appends the tables that zbm references through foreign keys, read from the sysforeignkeys,
	 * sysobjects and syscolumns catalog tables, with the deepest ancestor first. Each parent is
	 * searched recursively before it is appended, and a table with no foreign keys appends itself.
	 * With C referencing B and B referencing A, serachUpTable(C) yields [A, A, B], so a table can
	 * appear more than once. Self-references are skipped.
	 */
	public static void serachUpTable(String zbm,LinkedList<String> parentList) {
		String sql="SELECT  fk.name FKNAME ,  \n" +
				"       ftable.name CHILDTABLE, \n" +
				"\t\tcn.name FKCOL ,\n" +
				"\t\trtable.name PARENTTABLE \n" +
				"FROM    sysforeignkeys \n" +
				"JOIN sysobjects fk ON sysforeignkeys.constid = fk.id \n" +
				"JOIN sysobjects ftable ON sysforeignkeys.fkeyid = ftable.id \n" +
				"JOIN sysobjects rtable ON sysforeignkeys.rkeyid = rtable.id \n" +
				"JOIN syscolumns cn ON sysforeignkeys.fkeyid = cn.id AND sysforeignkeys.fkey = cn.colid \n" +
				"WHERE   ftable.name = #TABLE#";
		JdbcDAO jdbcDAO = new JdbcDAO();
		NamedQueryHelper queryHelper = new NamedQueryHelper(sql);
		queryHelper.bindParameter("TABLE", Types.VARCHAR, zbm);
		List<DynaBean> zbinfos = jdbcDAO.getListValue(null, queryHelper);
		if(null!=zbinfos&&zbinfos.size()>0){
			for(DynaBean bean:zbinfos){
				String bm = BeanUtils.getString(bean, "PARENTTABLE");
				if(zbm.equalsIgnoreCase(bm)){
					continue;
				}
				serachUpTable(bm, parentList);
				parentList.add(bm);
			}
		}else{
			parentList.add(zbm);
		}
		
	}
	/**
	 * Mirrors serachUpTable on the referencing side: it appends the tables whose foreign keys
	 * point at zbm, each after its own descendants, and a table that nothing references appends
	 * itself. With B referencing A and C referencing B, serachDownTable(A) yields [C, C, B].
	 */
	public static void serachDownTable(String zbm,LinkedList<String> childrenList) {
		String sql="SELECT  fk.name FKNAME ,  \n" +
				"       ftable.name CHILDTABLE, \n" +
				"\t\tcn.name FKCOL ,\n" +
				"\t\trtable.name PARENTTABLE \n" +
				"FROM    sysforeignkeys \n" +
				"JOIN sysobjects fk ON sysforeignkeys.constid = fk.id \n" +
				"JOIN sysobjects ftable ON sysforeignkeys.fkeyid = ftable.id \n" +
				"JOIN sysobjects rtable ON sysforeignkeys.rkeyid = rtable.id \n" +
				"JOIN syscolumns cn ON sysforeignkeys.fkeyid = cn.id AND sysforeignkeys.fkey = cn.colid \n" +
				"WHERE   rtable.name = #TABLE#";
		JdbcDAO jdbcDAO = new JdbcDAO();
		NamedQueryHelper queryHelper = new NamedQueryHelper(sql);
		queryHelper.bindParameter("TABLE", Types.VARCHAR, zbm);
		List<DynaBean> zbinfos = jdbcDAO.getListValue(null, queryHelper);
		if(null!=zbinfos&&zbinfos.size()>0){
			for(DynaBean bean:zbinfos){
				String bm = BeanUtils.getString(bean, "CHILDTABLE");
				if(zbm.equalsIgnoreCase(bm)){
					continue;
				}
				serachDownTable(bm, childrenList);
				childrenList.add(bm);
			}
		}else{
			childrenList.add(zbm);
		}
		
	}
	
	/**
	 * <p>Description: [删除工具]</p>
	 * @param table
	 * @param zj
	 * @param zjz
	 */
	public static void delRecodUtils(String table, String zj, String zjz){
		if(StringUtils.isEmpty(table) || StringUtils.isEmpty(zj) || StringUtils.isEmpty(zjz)){
			return;
		}
		//查询子表信息
		String sql="SELECT  fk.name FKNAME ,  \n" +
				"       ftable.name CHILDTABLE, \n" +
				"\t\tcn.name FKCOL ,\n" +
				"\t\trtable.name PARENTTABLE \n" +
				"FROM    sysforeignkeys \n" +
				"JOIN sysobjects fk ON sysforeignkeys.constid = fk.id \n" +
				"JOIN sysobjects ftable ON sysforeignkeys.fkeyid = ftable.id \n" +
				"JOIN sysobjects rtable ON sysforeignkeys.rkeyid = rtable.id \n" +
				"JOIN syscolumns cn ON sysforeignkeys.fkeyid = cn.id AND sysforeignkeys.fkey = cn.colid \n" +
				"WHERE   rtable.name = #TABLE#";
		NamedQueryHelper helper = new NamedQueryHelper(sql);
		helper.bindParameter("TABLE", Types.VARCHAR, table);
		JdbcDAO dao = new JdbcDAO();
		FormBeanDAO formDao = new FormBeanDAO();
		List<DynaBean> beans = dao.getListValue(null, helper);
		if(null != beans && beans.size()>0){
			boolean flag = true;
			for(DynaBean nbean :beans){
				Map<String,String> map = new HashMap<String, String>();
				String tableName = BeanUtils.getString(nbean, "CHILDTABLE");
				String fkcol = BeanUtils.getString(nbean, "FKCOL");
				map.put(fkcol, zjz);
				// Checks each child table for any row pointing at zjz; one hit is enough to switch
				// to the recursive branch.
				List<DynaBean> zidata = formDao.getListValue(null, tableName, map);
				if(null != zidata && zidata.size()>0){
					flag = false;
					break;
				}
			}
			if(flag){
				Map<String,String> map = new HashMap<String, String>();
				map.put(zj, zjz);
				System.out.println("删除表："+table+",主键："+zj+",主键值："+zjz);
				return;
			}
			
			for(DynaBean bean : beans){
				Map<String,String> map = new HashMap<String, String>();
				String tableName = BeanUtils.getString(bean, "CHILDTABLE");
				String fkcol = BeanUtils.getString(bean, "FKCOL");
				map.put(fkcol, zjz);
				List<DynaBean> zidata = formDao.getListValue(null, tableName, map);
				DataTable dataTable = DataTable.findDataTable(formDao.getDsJndi(), tableName);
				// Only the first key column of the child table is used, so each recursive call
				// carries a single key name and value.
				String tableZj = dataTable.getKeys().get(0).getName();
				if(null != zidata && zidata.size()>0){
					for(DynaBean zbean : zidata){
						String tableZjz = BeanUtils.getString(zbean, tableZj);
						delRecodUtils(tableName, tableZj, tableZjz);
					}
				}
			}
		}else{
			Map<String,String> map = new HashMap<String, String>();
			map.put(zj, zjz);
			System.out.println("删除表："+table+",主键："+zj+",主键值："+zjz);
			return;
		}
	}
	
	/**
	 * <p>Description: [记录变更履历]</p>
	 * @param connection
	 * @param table
	 * @param where
	 * @param pcbh
	 * @param bgzt
	 */
	public static void recodeBglsDeldata(Connection connection,String table,String where,String pcbh,String bgzt){
		if(StringUtils.isNotEmpty(table) && StringUtils.isNotEmpty(where)){
			String sql = "SELECT *,'DELETE' SJZT, ? PCBH, ? BGZT FROM "+table+" WHERE 1=1 AND "+where;
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, pcbh);
			query.addParameter(Types.VARCHAR, bgzt);
			List<DynaBean> beans = dao.getListValue(connection, query);
			if(null != beans && beans.size()>0){
				for(DynaBean bean : beans){
					new TComnBglsService().SaveChanger(bean, connection, table);
				}
			}
		}
	}
	
	/**
	 * Prints "[a, b]" and "[aaa, bbb]", the bracketed format that the key-name and key-value
	 * strings above strip.
	 */
	public static void main(String[] arg){
		String[] strArr = {"a","b"};
		System.out.println(Arrays.toString(strArr));
		List<String> list = new ArrayList<String>();
		list.add("aaa");
		list.add("bbb");
		System.out.println(list);
	}
}
