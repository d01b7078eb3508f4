/*
 * Handles a mobile client's batch data commit: the commitData parameter is parsed as UTF-8 XML
 * into a CommitRequest, and each item is run through the IDataCommitProcesser registered via put
 * under the item's type. After the batch, one log row per item is written into T_EMOP_COMMIT_QUEUE
 * in a single transaction, then a JSON array with one result object per item is printed.
 */
package com.fenrito.platform.mobile.server.datasync;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.mobile.server.IEmopService;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.dao.TransactionManager;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * 数据提交服务垫片
 */
public class DataCommitService implements IEmopService{
	
	/**
	 * Static, so every instance shares it; here it only runs the single-row log insert.
	 */
	private final static JdbcDAO DAO = new JdbcDAO();

	private String serviceType ;
	
	private int version;
	
	private String mime = "text/html";
	
	/**
	 * Keyed by the value of each item's type attribute; lookups are case-sensitive.
	 */
	private Map<String, IDataCommitProcesser> processers = new HashMap<String, IDataCommitProcesser>();
	
	/* (non-Javadoc)
	 * @see com.fenrito.platform.mobile.server.IEmopService#getServiceType()
	 */
	@Override
	public String getServiceType() {		
		return this.serviceType;
	}

	/**
	 * @param serviceType the serviceType to set
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.mobile.server.IEmopService#getVersion()
	 */
	@Override
	public int getVersion() {		
		return this.version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.mobile.server.IEmopService#getMimeType()
	 */
	@Override
	public String getMimeType() {
		return mime;
	}

	/**
	 * @param mime the mime to set
	 */
	public void setMimeType(String mime) {
		this.mime = mime;
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.mobile.server.IEmopService#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void process(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		CommitRequest cRequest = null;
		
		try {
			// Only a failure to get the bytes reaches this catch; malformed XML is logged inside
			// CommitRequest and just leaves it with no items, giving [] as the response.
			cRequest = new CommitRequest(request.getParameter("commitData"),"utf-8");
		} catch (Exception f) {
			throw new ServletException("解析客户端提交的数据时发生异常："+f.getMessage(),f);
		}
		List<Map<String,Object>> results = new ArrayList<Map<String,Object>>();
		if(cRequest!=null && cRequest.hasCommitItem()){
			SysLog.info(this.getClass(), "开始执行客户端数据提交.....");
			for(CommitItem item : cRequest.getItems()){
				// Each item is isolated: any exception, including a NullPointerException when no
				// processer is registered for its type, marks only that item failed with its
				// exception info as log, and the loop continues.
				try {
					if(StringUtils.isEmpty(item.getContent())){
						throw new RuntimeException("提交数据为空或者尚未设置执行的SQL语句");
					}
					IDataCommitProcesser processer = this.getProcessers().get(item.getType());					
					processer.process(item);
					item.setSucces(true);
				} catch (Exception e) {
					SysLog.info(this.getClass(), "处理提交数据失败:{}", new Object[]{e.getMessage()});
					item.setLog(StringUtils.getExcepitonInfo(e));
					item.setSucces(false);
				}
				// A successful item gives uuid, result "true" and rows 1; a failed one gives
				// result "false" and rows 0.
				Map<String,Object> itemResult = new HashMap<String, Object>();
				itemResult.put("uuid", item.getUuid());
				itemResult.put("result", String.valueOf(item.isSucces()));
				itemResult.put("rows", item.isSucces()?1:0);				
				results.add(itemResult);
			}		
			// The log save comes after all items have been processed, so if it throws, the
			// RuntimeException leaves process and no JSON is printed even though the processers
			// already ran.
			SysLog.info(this.getClass(), "处理数据提交完成,共处理：{}", new Object[]{Integer.valueOf(cRequest.getItems().size())});
			//保存执行日志
			saveCommitDateLog(cRequest.getItems());
		}
		
		response.getWriter().print(JSONArray.fromObject(results).toString());
	}

	public void put(String table,IDataCommitProcesser service){
		this.processers.put(table, service);
	}
	
	/**
	 * @return the processers
	 */
	public Map<String, IDataCommitProcesser> getProcessers() {
		return processers;
	}
	/**
	 * Opens the transaction only for a non-empty list, inserts one row per item and commits; any
	 * failure rolls back every row and is rethrown as a RuntimeException, and close runs in every
	 * case.
	 */
	protected static void saveCommitDateLog(List<CommitItem> items){
		TransactionManager transManager = TransactionManager.getInstance();
		try {
			if(!BeanUtils.emptyCollection(items)){
				transManager.open();
				for(CommitItem item:items){
					saveCommitDateLog(item);
				}
				transManager.commit();
			}
		} catch (Exception e) {
		    SysLog.error(DataCommitService.class, e.getMessage());
			transManager.rollBack();
			throw new RuntimeException("保存数据提交日志出错！");
		}finally{
			transManager.close();
		}

	}
	
	/**
	 * 保存数据提交的日志
	 * @param item
	 */
	protected static void saveCommitDateLog(CommitItem item){
		// Fourteen placeholders bound in column order: a new random UUID as XH, the client uuid as
		// SBUUID, imei, user as YHMC, CJR and XGR, content as TJNR, table as SJBM, cjsj as SJSCSJ,
		// success flag as ZXJG, current time as CJSJ and XGSJ, log as ZXRZ.
		QueryHelper helper = new QueryHelper(" INSERT INTO T_EMOP_COMMIT_QUEUE(XH,SBUUID,IMEI,YHMC,TJNR,SJBM,SJSCSJ,ZXJG,CJR,CJSJ,XGR,XGSJ,ZXRZ,SJTJLX) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		helper.addParameter(Types.VARCHAR, UUID.randomUUID().toString());
		helper.addParameter(Types.VARCHAR, item.getUuid());
		helper.addParameter(Types.VARCHAR, item.getImei());
		helper.addParameter(Types.VARCHAR, item.getUser()); //yhmc
		helper.addParameter(Types.VARCHAR, item.getContent());
		helper.addParameter(Types.VARCHAR, item.getTable());
		helper.addParameter(Types.DATE, item.getCjsj());
		//1 (成功) 0(失败)
		helper.addParameter(Types.INTEGER, item.isSucces()?1:0);
		helper.addParameter(Types.VARCHAR, item.getUser());
		helper.addParameter(Types.DATE, new Date());
		helper.addParameter(Types.VARCHAR, item.getUser());
		helper.addParameter(Types.DATE, new Date());
		helper.addParameter(Types.VARCHAR, item.getLog());
		// Type must be non-null here; it is stored upper-cased, so "insert" becomes "INSERT".
		helper.addParameter(Types.VARCHAR, item.getType().toUpperCase());		
		
		DAO.executeSQL(helper);
	}
	
}
