/*
 * HTTP endpoints for maintaining events: switching a handler's asynchronous flag, reordering
 * handlers, deleting a handler, and paging through the event execution log. Each endpoint writes a
 * small JSON string to the response, either {"result":"true"} or a fail object with a message. Any
 * exception is caught and printed, so the client gets JSON for ordinary failures. The three write
 * endpoints change the database through EventUtils and then call EventCache.reloadByEventId so
 * memory matches storage. That reload runs only when the database call returned without throwing.
 */
package com.fenrito.platform.util.event.service;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.event.publish.EventCache;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * <p>Title:EventService</p>
 *
 */
public class EventService {

    /**
     * 
     * 方法功能描述：修改事件是否异步执行<br>
     * @param request
     * @param response
     * @throws IOException
     */
    public void updateEventAsync(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String result = "{\"result\":\"true\"}";
        try{
            String id = request.getParameter("XH");
            String asyna = request.getParameter("SFYBZX");
            // The XH value is passed both to this update and to the cache reload below. Null is
            // passed where the handler-order update passes a shared connection.
            EventUtils.updateEventAsync(null, id, asyna);
            //将最新设置的值加载到内存
            EventCache.getInstance().reloadByEventId(id);
        }catch(Exception e){
            e.printStackTrace();
            result = "{\"result\":\"fail\", \"message\":\"修改失败，请联系系统管理员!\"}";
        }
    	response.getWriter().write(result);
    }
   
    
    /**
     * 
     * 方法功能描述：修改处理器顺序<br>
     * @param request
     * @param response
     * @throws IOException
     */
    public void updateEventHandlerOrder(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String result = "{\"result\":\"true\"}";
        String eventId = request.getParameter("eventId");
        String orderInfo = request.getParameter("orderInfo");
        // Declared outside the try so the catch can roll it back and finally can close it.
        Connection connection = null;
        try{
                connection = new JdbcDAO().getConnection();
                // Auto-commit is off so every order change in this request commits together; a
                // failure on any pair rolls back the earlier ones.
                connection.setAutoCommit(false);
                // orderInfo holds comma-separated "handlerId#order" pairs; "h1#1,h2#2" sets h1 to
                // 1 and h2 to 2. A null orderInfo, a pair without "#", or a non-numeric order
                // throws into the rollback path.
                String[] orderArr = orderInfo.split(",");
                for(String order : orderArr){
                    String[] arr = order.split("#");
                    String id = arr[0];
                    int i = Integer.parseInt(arr[1]);
                    EventUtils.updateEventHandlerOrder(connection, id, i);
                }
                // Committed before the cache reload so the reload runs after the new order is
                // stored.
                connection.commit();
                //将最新设置的值加载到内存
                EventCache.getInstance().reloadByEventId(eventId);
        }catch(Exception e){
            JdbcDAO.rollback(connection);
            e.printStackTrace();
            result = "{\"result\":\"fail\", \"message\":\"修改失败，请联系系统管理员!\"}";
        }finally{
            CloseUtils.close(connection);
        }
    	response.getWriter().write(result);
    }
    
    
    /**
     * 
     * 方法功能描述：查询事件执行日志<br>
     * @param request
     * @param response
     * @throws IOException
     */
    public void queryEventLog(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Stays empty unless the paged query or the error branch replaces it.
        String result = "";
        try{
            // ZXJG picks an outcome filter. "1" keeps runs whose handler count exceeds successes
            // plus failures. "0" keeps runs with at least one failure. Any other value adds no
            // filter.
            String zxjg = request.getParameter("ZXJG");
            String startDate = request.getParameter("startDate");
            String endDate = request.getParameter("endDate");
            ServiceHelper serviceHelper = new ServiceHelper(request, response, this.getClass(), "queryEventLog");
            StringBuffer whereSql = new StringBuffer();
            whereSql.append(serviceHelper.bindWhere("SJXH", Types.VARCHAR, LogicSymbol.Equals));
            whereSql.append(serviceHelper.bindWhere("DYZID", "SJDYR", Types.VARCHAR, LogicSymbol.Equals));
            if(StringUtils.isNotEmpty(zxjg)){
                if("1".equals(zxjg)){
                    whereSql.append(" AND SJCLCXZS > (CGS + SBS) ");
                }else if("0".equals(zxjg)){
                    whereSql.append(serviceHelper.bindWhereValue("SBS", Integer.valueOf(0), LogicSymbol.Greater));//失败总数不为0
                }
            }
            if(StringUtils.isNotEmpty(startDate)){//起始时间
                whereSql.append(serviceHelper.bindWhere("startDate", "SJDYSJ", Types.DATE, LogicSymbol.GreaterOrEquals));
            }
            if(StringUtils.isNotEmpty(endDate)){//结束时间
                whereSql.append(serviceHelper.bindWhere("endDate", "SJDYSJ", Types.DATE, LogicSymbol.LesserOrEquals));
            }
            // The assembled conditions replace the #WHERESTRING# placeholder in the helper's SQL
            // before it is run as a paged query.
            serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
            result = serviceHelper.executePagedSQL(null, "XH");
        }catch(Exception e){
            e.printStackTrace();
            result = "{\"result\":\"fail\",\"message\":\"查询失败，请联系系统管理员!\"}";
        }
        response.getWriter().write(result);
    }
    
    /**
     * 
     * 方法功能描述：删除事件执行器<br>
     * @param request
     * @param response
     * @throws IOException
     */
    public void deleteEventHandler(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String result = "{\"result\":\"true\"}";
        try{
            String eventId = request.getParameter("eventId");
            String handlerId = request.getParameter("handlerId");
            // Both parameters are needed: the delete uses handlerId, while the cache reload uses
            // eventId.
            EventUtils.deleteEventHandler(null, handlerId);
            //将最新设置的值加载到内存
            EventCache.getInstance().reloadByEventId(eventId);
        }catch(Exception e){
            e.printStackTrace();
            result = "{\"result\":\"fail\", \"message\":\"修改失败，请联系系统管理员!\"}";
        }
        response.getWriter().write(result);
    }
    
}
