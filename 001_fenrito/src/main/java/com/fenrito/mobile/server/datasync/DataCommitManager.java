/*
 * Dispatches parsed commit items to processors chosen by item type and records the items in the
 * commit queue table. processCommit runs each item through getDataProcess, which loads processor
 * classes named in configuration into a shared static map keyed by upper-cased type. It then
 * builds a per-item result and writes all items to the log table in a single transaction.
 */
package com.fenrito.mobile.server.datasync;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DataCommitManager {
	public static final String EMOP_DATA_COMMIT_PROCESSER="emop.data.commit.processers";
	private static Logger log = Logger.getLogger(DataCommitManager.class);
	/**
	 * Filled lazily by getDataProcess; keys are the processors' own type names in upper case, so
	 * lookups ignore case.
	 */
	private static Map<String,IDataCommitProcesser> PROCESSORS = new HashMap<String,IDataCommitProcesser>();
	private static JdbcDAO dao = new JdbcDAO();
	private DataCommitManager() {

	}


	public static  List<Map<String,Object>> processCommit(CommitRequest request) {
		List<Map<String,Object>>  results= new ArrayList<Map<String,Object>>();
		if (request != null && request.hasCommitItem()) {
			log.info("开始执行客户端数据提交.....");
			for (CommitItem item : request.getItems()) {
				try {
					// An item with empty content fails here, before any processor is looked up.
					if(StringUtils.isEmpty(item.getContent())){
						throw new RuntimeException("提交数据为空或者尚未设置执行的SQL语句");
					}
					//按类别(或者表)区分，分类处理
					IDataCommitProcesser dataCommitProcesser=getDataProcess(item.getType());
					dataCommitProcesser.process(item);
					item.setSucces(true);
				} catch (Exception e) {
					log.info("处理提交数据失败:" + e.getMessage());
					item.setLog(StringUtils.getExcepitonInfo(e));
					item.setSucces(false);
				}
				Map<String,Object>  itemResult= new HashMap<String,Object>();
				itemResult.put("uuid", item.getUuid());
				itemResult.put("result", String.valueOf(item.isSucces()));
				// rows is 1 for a success and 0 for a failure, not a count taken from the
				// processor.
				itemResult.put("rows", item.isSucces()?1:0);
				results.add(itemResult);
			}
			log.info("处理数据提交完成,共处理：" + request.getItems().size());
			//保存日志
			saveCommitDateLog(request.getItems());
		}
		return  results;
	}

	
	public static synchronized IDataCommitProcesser getDataProcess(String type) {
		if (StringUtils.isEmpty(type)) {
			throw new RuntimeException("未知数据提交的处理类型");
		} else {
			// Loading happens only while the map is empty, so if every configured class fails to
			// load the next call tries again; the method is synchronized so concurrent first calls
			// do not fill the map together.
			if (PROCESSORS.size() == 0) {
				List<String> dataProcesser = Configuration.getPropertyList(EMOP_DATA_COMMIT_PROCESSER,null,",");
				if(!BeanUtils.emptyCollection(dataProcesser)){
					for(String prcocessClass:dataProcesser){
						try {
							IDataCommitProcesser process = (IDataCommitProcesser)BeanUtils.loadIntstanceByClass(prcocessClass.trim());
							if(process==null||StringUtils.isEmpty(process.getProcesserType())){
								throw new RuntimeException("无法加载【"+prcocessClass+"】对象或者未指明处理类型");
							}
							// A later class with the same type, in any case, replaces the earlier
							// one.
							PROCESSORS.put(process.getProcesserType().toUpperCase(), process);
						} catch (Exception e) {
							log.error("加载数据处理对象【"+prcocessClass+"】出错："+e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		}
		return PROCESSORS.get(type.toUpperCase());
	}

	protected static   void saveCommitDateLog(List<CommitItem> items){
		TransactionManager transManager =TransactionManager.getInstance();
		try {
			if(!BeanUtils.emptyCollection(items)){
				transManager.open();
				for(CommitItem  item:items){
					saveCommitDateLog(item);
				}
				transManager.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			transManager.rollBack();
		}finally{
			transManager.close();
		}

	}
	/**
	 * XH gets a fresh random UUID, the user value is bound to three columns, and both timestamps
	 * are the current time.
	 */
	protected static   void saveCommitDateLog(CommitItem item){
		QueryHelper  helper= new QueryHelper(	" INSERT INTO T_EMOP_COMMIT_QUEUE(XH,SBUUID,IMEI,YHMC,TJNR,SJBM,SJSCSJ,ZXJG,CJR,CJSJ,XGR,XGSJ,ZXRZ,SJTJLX) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			helper.addParameter(Types.VARCHAR, UUID.randomUUID().toString());
			helper.addParameter(Types.VARCHAR, item.getUuid());
			helper.addParameter(Types.VARCHAR, item.getImei());
			helper.addParameter(Types.VARCHAR, item.getUser());
			helper.addParameter(Types.VARCHAR, item.getContent());
			helper.addParameter(Types.VARCHAR, item.getTable());
			helper.addParameter(Types.DATE, item.getCjsj());
			helper.addParameter(Types.INTEGER, (item.isSucces()?1:0));
			helper.addParameter(Types.VARCHAR, item.getUser());
			helper.addParameter(Types.DATE, new Date());
			helper.addParameter(Types.VARCHAR, item.getUser());
			helper.addParameter(Types.DATE, new Date());
			helper.addParameter(Types.VARCHAR, item.getLog());
			helper.addParameter(Types.VARCHAR, item.getType().toUpperCase());
			dao.executeSQL(helper);
	}

}
