/*
 * Exposes two SOAP operations that apply modify or delete actions to configured tables from an XML
 * payload, both routed through one process routine that differs only by an action flag. For each
 * request it opens a request log tagged with the caller's IP, parses the XML into dynamic beans,
 * resolves each bean's table definition from its $KEY$ value, verifies the bean and runs the DAO
 * action. A failed record does not stop the loop; the failure is gathered into shared message and
 * ID buffers, and the request log is persisted before a result XML is returned.
 */
package com.fenrito.platform.datachange.webservice;

import com.fenrito.platform.datachange.bean.TComnSjjhDefine;
import com.fenrito.platform.datachange.bean.TComnSjjhLog;
import com.fenrito.platform.datachange.bean.TComnSjjhRzzb;
import com.fenrito.platform.datachange.comn.DynaDao;
import com.fenrito.platform.datachange.comn.TableLogPersistence;
import com.fenrito.platform.datachange.comn.Verify;
import com.fenrito.platform.datachange.comn.XmlParseUtil;
import com.fenrito.platform.datachange.comn.icacheimpl.TableDefineManager;

import java.util.List;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 提供给外部系统更新表中记录
 */
@WebService(serviceName = "dataservice", targetNamespace = "http://www.fenrito.com.fenrito.platform.datachange.webservice")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class DataChangeService {

    private Logger log = Logger.getLogger(getClass());

    /**
     * Injected by the JAX-WS runtime; getClientIp reads the current request from it, so it only
     * yields data during a web-method call.
     */
    @Resource
    private WebServiceContext wsContext;


    @WebMethod
    public String change(String xml) {
        log.info("begin DataChangeService:change()");
        return process(xml, "execute_modify_flag");

    }

    @WebMethod
    public String delete(String xml) {
        log.info("begin DataChangeService:delete()");
        return process(xml, "execute_del");
    }

    /**
     * 获取客户端IP地址
     */
    private String getClientIp() {
        /**
         * 获取HttpServletRequest
         */
        MessageContext mc = wsContext.getMessageContext();
        // The cast assumes the service runs over HTTP in a servlet container; otherwise the
        // message context carries no servlet request to read the address from.
        HttpServletRequest request = (HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST);
        return request.getRemoteAddr();
    }

    /**
     * execFlag chooses the DAO call; only the two literals passed by change and delete are
     * matched, and any other value leaves each record with its verification log.
     */
    private String process(String xml, String execFlag) {
        StringBuffer bs = new StringBuffer();
        StringBuffer erroid = new StringBuffer();
        List<DynaBean> beans = null;
        String parseMessage = "";
        boolean result = true;
        TComnSjjhLog tableLog = new TComnSjjhLog(this.getClientIp(), xml, parseMessage);
        tableLog.start();

        // If parsing throws, beans stays null, so the loop is skipped and the request ends as
        // failed with only the parse message recorded.
        try {
            beans = XmlParseUtil.stringToXmlBean(xml);
        } catch (Exception e) {
            parseMessage = String.format("XML解析异常%1$s:", e.getMessage());
            bs.append(parseMessage);
            log.info(parseMessage);
            tableLog.setCzjg("2");
            result = false;
        }
        if (null != beans) {
            for (DynaBean bean : beans) {
                Verify v = new Verify();
                // A record with no $KEY$, or with a key that has no definition, is skipped without
                // a sub-log and without adding its ID to the failed-ID list.
                String tabKey = (null == bean.get("$KEY$") ? null : bean.get("$KEY$").toString());
                /**
                 * 1、验证表名
                 */
                if (null == tabKey) {
                    bs.append("KEY未定义；");
                    result = false;
                    continue;
                }
                TComnSjjhDefine tableDefine = TableDefineManager.getInstance().get(tabKey);
                if (null == tableDefine) {
                    bs.append(String.format("KEY为%1$s的表未定义；", bean.get("$KEY$")));
                    result = false;
                    continue;
                }
                /**
                 * 2、验证定义
                 */
                TComnSjjhRzzb log = v.xmlVerify(bean, tableDefine);
                // Inside the loop this local log shadows the logger field; the logger is
                // referenced again only after the loop. A status of "1" means verification passed
                // and the database action may run.
                if ("1".equals(log.getCzjg())) {//验证通过
                    DynaDao dao = new DynaDao();
                    if ("execute_modify_flag".equals(execFlag)) {
                        log = dao.excuteModify(tableDefine, bean);
                    } else if ("execute_del".equals(execFlag)) {
                        log = dao.excuteDelete(tableDefine, bean);
                    }
                    log.setXh(tableLog.getXh());
                    tableLog.addSubLog(log);
                    // Failed IDs are joined with a trailing '#', so records 5 and 9 failing give
                    // "5#9#" in the response.
                    if ("0".equals(log.getCzjg())) {//执行失败
                        erroid.append(bean.get("$ID$") + "#");
                        bs.append(String.format("ID为%1$s的数据执行数据库操作失败；", bean.get("$ID$")));
                        result = false;
                    }

                } else {//验证失败
                    log.setXh(tableLog.getXh());
                    tableLog.addSubLog(log);
                    bs.append(String.format("ID为%1$s的数据验证失败；", bean.get("$ID$")));
                    erroid.append(bean.get("$ID$") + "#");
                    result = false;
                }
            }
        }
        // The collected messages are stored only on failure, so a successful request returns
        // whatever message the request log already holds.
        if (!result) {
            tableLog.setMsxx(bs.toString());
        }
        // The request log is closed and persisted even after a parse failure, and the response
        // reuses its status and message together with the collected IDs.
        tableLog.end(result);
        TableLogPersistence.getInstance().addTTableLog(tableLog);
        log.info("end DataChangeService");

        return XmlParseUtil.buildResultXml(tableLog.getCzjg(), erroid.toString(), tableLog.getMsxx());
    }

}
