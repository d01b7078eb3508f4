/*
 * HTTP service that takes an XML commit document from the commitData request parameter and runs
 * each item through a processor registered on this instance under its type. It logs every item to
 * the commit queue table and writes a JSON array of per-item results to the response. Processors
 * are registered with put before requests arrive. Unlike DataCommitManager, lookup uses the type
 * string exactly as sent, with no case folding and no configuration loading. A failure to save the
 * log is logged and does not stop the response.
 */
package com.fenrito.mobile.server.datasync;

import com.fenrito.mobile.server.IEmopService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.helper.QueryHelper;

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

import org.apache.log4j.Logger;

/**
 *
 * @模块名称：数据提交处理服务
 * @功能描述：采用XML格式进行数据提交
 *
 */
public class DataCommitService implements IEmopService {
    private static final Logger log = Logger.getLogger(DataCommitService.class);
    private static final JdbcDAO dao = new JdbcDAO();
    private String serviceType;
    private int version;
    /**
     * Default reported by getMimeType unless setMimeType replaces it; process itself does not set
     * the response content type.
     */
    private String mime = "text/html";
    /**
     * Keyed by the exact type string; instance state, so each service object has its own registry.
     */
    private Map<String, IDataCommitProcesser> processers = new HashMap<String, IDataCommitProcesser>();

    @Override
    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    @Override
    public String getMimeType() {
        return mime;
    }

    public void setMimeType(String mime) {
        this.mime = mime;
    }

    /**
     * A missing commitData parameter fails inside the CommitRequest constructor and is reported as
     * a ServletException, and so is malformed XML. Otherwise the body is a JSON array of
     * {uuid, result, rows}, one entry per item in document order.
     */
    @Override
    public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        CommitRequest cRequest = null;
        try {
            // The parameter is encoded as UTF-8 bytes for the parser.
            cRequest = new CommitRequest(request.getParameter("commitData"), "utf-8");
        } catch (Exception f) {
            throw new ServletException("解析客户端提交的数据时发生异常：" + f.getMessage(), f);
        }
        //返回提交结果
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        //开始处理数据
        if (cRequest != null && cRequest.hasCommitItem()) {
            log.info("开始执行客户端数据提交.....");
            for (CommitItem item : cRequest.getItems()) {
                try {
                    if (StringUtils.isEmpty(item.getContent())) {
                        // Empty content marks the item failed without looking up a processor.
                        throw new RuntimeException("提交数据为空或者尚未设置执行的SQL语句");
                    }
                    //根据类型找到处理对象
                    IDataCommitProcesser processer = getProcessers().get(item.getType());
                    //分类进行处理
                    processer.process(item);
                    item.setSucces(true);
                } catch (Exception e) {
                    log.info("处理提交数据失败:" + e.getMessage());
                    item.setLog(StringUtils.getExcepitonInfo(e));
                    item.setSucces(false);
                }
                Map<String, Object> itemResult = new HashMap<String, Object>();
                itemResult.put("uuid", item.getUuid());
                itemResult.put("result", String.valueOf(item.isSucces()));
                // rows is 1 or 0 by success, not a count from the processor.
                itemResult.put("rows", item.isSucces() ? 1 : 0);
                results.add(itemResult);
            }
            log.info("处理数据提交完成,共处理：" + cRequest.getItems().size());
            //保存日志
            try {
                // Called after all items are processed so each logged row carries the final
                // success flag and error text.
                saveCommitDateLog(cRequest.getItems());
            } catch (RuntimeException e) {
                log.error("保存数据提交日志出错：" + e.getMessage(), e);
            }
        }
        //返回内容
        response.getWriter().print(JSONArray.fromObject(results).toString());
    }


    /**
     * Registers a processor under a type key, replacing any processor already under that key.
     */
    public void put(String table, IDataCommitProcesser service) {
        processers.put(table, service);
    }

    public Map<String, IDataCommitProcesser> getProcessers() {
        return processers;
    }

    /**
     * All rows go in one transaction, so a failure rolls back every row. The rethrown exception
     * carries a fixed message with the original cause attached, and the cause is printed to standard error.
     */
    protected static void saveCommitDateLog(List<CommitItem> items) {
        TransactionManager transManager = TransactionManager.getInstance();
        try {
            if (!BeanUtils.emptyCollection(items)) {
                transManager.open();
                for (CommitItem item : items) {
                    saveCommitDateLog(item);
                }
                transManager.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            transManager.rollBack();
            throw new RuntimeException("保存数据提交日志出错！", e);
        } finally {
            transManager.close();
        }

    }

    /**
     * Binds the 14 columns in order. XH is a fresh random UUID, the user value fills the name,
     * creator and modifier columns, and both timestamps are the current time. ZXJG is 1 or 0 by
     * success, and the type is stored upper-cased.
     */
    protected static void saveCommitDateLog(CommitItem item) {
        QueryHelper helper = new QueryHelper(" INSERT INTO T_EMOP_COMMIT_QUEUE(XH,SBUUID,IMEI,YHMC,TJNR,SJBM,SJSCSJ,ZXJG,CJR,CJSJ,XGR,XGSJ,ZXRZ,SJTJLX) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        helper.addParameter(Types.VARCHAR, UUID.randomUUID().toString());
        helper.addParameter(Types.VARCHAR, item.getUuid());
        helper.addParameter(Types.VARCHAR, item.getImei());
        helper.addParameter(Types.VARCHAR, item.getUser());
        helper.addParameter(Types.VARCHAR, item.getContent());
        helper.addParameter(Types.VARCHAR, item.getTable());
        helper.addParameter(Types.DATE, item.getCjsj());
        helper.addParameter(Types.INTEGER, (item.isSucces() ? 1 : 0));
        helper.addParameter(Types.VARCHAR, item.getUser());
        helper.addParameter(Types.DATE, new Date());
        helper.addParameter(Types.VARCHAR, item.getUser());
        helper.addParameter(Types.DATE, new Date());
        helper.addParameter(Types.VARCHAR, item.getLog());
        helper.addParameter(Types.VARCHAR, item.getType().toUpperCase());
        dao.executeSQL(helper);
    }
}
