/*
 * Handles freeflow web requests by reading request parameters, calling the manager from
 * FreeflowFactory, and writing a small JSON reply. Methods that change data (transition, sendback,
 * finish, copyReader, deleteFreeflowLcsl) use one JDBC connection with auto-commit off: they
 * commit on success, or roll back and reply with result false, and they close the connection in
 * finally. Processor lists pass through parseProcessors, which turns "JS_" role entries into the
 * user ids of that role from the freeflow cache. autoComplete builds at most 10 user and role
 * suggestions. The read-only queries pass a null connection to the manager or DAO.
 */
package com.fenrito.platform.freeflow.service;

import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.dao.FreeflowDAO;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;
import com.fenrito.platform.freeflow.manager.IFreeflowManager;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.event.WorkflowAttachmentHandler;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 自由流的处理服务。
 */
public class FreeflowService {
    /**
     * 步骤流转到下一个步骤。
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    public void transition(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // stepIds is a comma-separated list, so several steps move to the same next users in one
        // transaction.
        String stepIds = request.getParameter("stepIds");
        String freeflowId = request.getParameter("freeflowId");
        String stepTimeLimit = request.getParameter("stepTimeLimit");
        String freeflowTimeLimit = request.getParameter("freeflowTimeLimit");
        String signature = request.getParameter("signature");
        String opinionType = request.getParameter("opinionType");
        String opinion = request.getParameter("opinion");
        
        // The type is joined to the opinion only when both are present, e.g. type "A" and opinion
        // "ok" become "A#####ok"; a type with no opinion is dropped.
        if( !StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(opinion) ){
            opinion = opinionType + "#####" + opinion;
        }

        Date stepDate = null;
        // An empty limit leaves stepDate null, and that later selects the transition overload that
        // takes no date.
        if (!StringUtils.isEmpty(stepTimeLimit)) {
            stepDate = DateUtils.parseDate(stepTimeLimit);
        }
        Date freeflowDate = null;
        if (!StringUtils.isEmpty(freeflowTimeLimit)) {
            freeflowDate = DateUtils.parseDate(freeflowTimeLimit);
        }

        // These checks and the date parsing run before the try block, so their exceptions reach
        // the caller instead of being written as a result false reply.
        if (StringUtils.isEmpty(stepIds)) {
            throw new PlatformException("没有获取到需要流转的步骤编号!");
        }

        // 获取下一个处理人
        String nextProcessors = request.getParameter("nextProcessors");
        if (StringUtils.isEmpty(nextProcessors)) {
            throw new PlatformException("没有获取到下一步处理人!");
        }
        // Arrays.asList returns a fixed-size list over the split array, and parseProcessors only
        // reads it.
        List<String> nextProcessorsList = Arrays.asList(nextProcessors.split(","));
        
        // Role entries are expanded and duplicates are merged, so each user appears once in
        // nextUsers.
        List<String> nextUsers = parseProcessors(nextProcessorsList);
        
        String[] currentStepIdArr = stepIds.split(",");

        Connection connection = null;
        try {
            // Every step transition and the time-limit update share this connection, so they
            // commit or roll back together.
            connection = new JdbcDAO().getConnection();
            connection.setAutoCommit(false);

            IFreeflowManager manager = FreeflowFactory.getManager();
            
            // If any step fails, the catch rolls back the steps already transitioned in this loop.
            for(String currentStepId : currentStepIdArr){
                if (stepDate == null) {
                    manager.transition(connection, currentStepId, nextUsers, signature, opinion);
                } else {
                    manager.transition(connection, currentStepId, nextUsers, stepDate, signature, opinion);
                }
            }

            // 更新流程的期限
            if (!StringUtils.isEmpty(freeflowId) && freeflowDate != null) {
                manager.updateFreeflowTimeLimit(connection, freeflowId, freeflowDate);
            }

            connection.commit();
            response.getWriter().write("{\"result\":\"true\"}");
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            e.printStackTrace();
            JSONObject errorJson = new JSONObject();
            errorJson.put("result", "false");
            errorJson.put("message", " " + e.getMessage() + " ");
            response.getWriter().write(errorJson.toString());
        } finally {
            // Runs after both commit and rollback, so the connection is released on every path
            // that reached the try.
            CloseUtils.close(connection);
        }
    }
    
    /**
     * 对参数进行解析，需要对可能是个角色编号的情况进行处理，转换成角色对应的人员编号。
     * @param nextProcessorsList
     * @return
     */
    private List<String> parseProcessors( List<String> nextProcessorsList ){
        // The HashSet merges duplicates, so a user named directly and also through a role is kept
        // once. The returned list follows set iteration order, not input order.
        Set<String> nextUsers = new HashSet<String>(); //用户编号
        if( !BeanUtils.emptyCollection(nextProcessorsList) ){
            for( String processor : nextProcessorsList ){
                // The "JS_" prefix marks a role id, and substring(3) strips exactly that prefix,
                // e.g. "JS_12" becomes role id "12".
                if( processor.startsWith("JS_") ){//角色
                    String roleId = processor.substring(3);
                    FreeflowRole role = FreeflowFactory.getCache().getFreeflowRole(roleId);
                    // An unknown role, or one with no users, adds nothing and raises no error.
                    if( role != null ){
                        List<IUser> users = role.getUsers();
                        if( !BeanUtils.emptyCollection(users) ){
                            for( IUser user : users ){
                                nextUsers.add( user.getUserId() );
                            }
                        }
                    }
                }else{
                    nextUsers.add( processor );
                }
            }
        }
        // When the input is empty, an empty list is returned.
        return new ArrayList<String>(nextUsers);
    }

    /**
     * 进行退回操作。
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    public void sendback(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Unlike transition, only one step id is handled here.
        String stepId = request.getParameter("stepId");
        if (StringUtils.isEmpty(stepId)) {
            throw new PlatformException("没有获取到需要退回的步骤编号!");
        }

        // 获取下一个处理人
        String nextProcessors = request.getParameter("nextProcessors");
        if (StringUtils.isEmpty(nextProcessors)) {
            throw new PlatformException("没有获取到退回人!");
        }
        List<String> nextProcessorsList = Arrays.asList(nextProcessors.split(","));
        
        List<String> nextUsers = parseProcessors(nextProcessorsList);        

        Connection connection = null;
        try {
            connection = new JdbcDAO().getConnection();
            connection.setAutoCommit(false);

            // Runs in the same transaction pattern as transition; the fourth argument is passed as
            // null.
            FreeflowFactory.getManager().sendback(connection, stepId, nextUsers, null);

            connection.commit();
            response.getWriter().write("{\"result\":\"true\"}");
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            e.printStackTrace();
            // The reply text is built by concatenation, with the message placed between the quotes
            // as it is.
            response.getWriter().write("{\"result\":\"false\",\"message\":\" " + e.getMessage() + " \"}");
        } finally {
            CloseUtils.close(connection);
        }
    }

    /**
     * 结束步骤。
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    public void finish(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // No next processors are needed; the step is finished for the current user id from
        // ActionHelper.getShareId(), with the signature and the opinion as given.
        String stepId = request.getParameter("stepId");
        String opinion = request.getParameter("opinion");
        String signature = request.getParameter("signature");
        if (StringUtils.isEmpty(stepId)) {
            throw new PlatformException("没有获取到需要结束的步骤编号!");
        }

        Connection connection = null;
        try {
            connection = new JdbcDAO().getConnection();
            connection.setAutoCommit(false);

            // The opinion is passed unchanged here; no opinion type is joined to it as in
            // transition.
            FreeflowFactory.getManager().finish(connection, stepId, ActionHelper.getShareId(), signature, opinion);

            connection.commit();
            response.getWriter().write("{\"result\":\"true\"}");
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            e.printStackTrace();
            response.getWriter().write("{\"result\":\"false\",\"message\":\" " + e.getMessage() + " \"}");
        } finally {
            CloseUtils.close(connection);
        }
    }

    /**
     * 进行加签的人员和角色查找。
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    public void autoComplete(HttpServletRequest request, HttpServletResponse response) throws IOException {
       
        // Each entry holds id, value and flag ("0" for a user, "1" for a role, and role ids carry
        // the "JS_" prefix). An empty q yields an empty array.
        List<Map<String, String>> result = new LinkedList<Map<String, String>>();
        String q = request.getParameter("q");
        if(StringUtils.isNotEmpty(q)) {
            
            // KEY holds earlier input; after joining, only the text after the last comma is kept.
            // For example, KEY "a,b" with q "c" gives "a,b,c" and then "c".
            String key = request.getParameter("KEY");
            if( StringUtils.isNotEmpty(key) ) {
                key = key + "," + q;
            } else {
                key = q;
            }
            
            // If q ends with a comma, key becomes empty here, and the later LIKE clause and KEY
            // binding are then skipped.
            if( StringUtils.indexOf(key, ",") > -1 ) {
                key = key.substring( StringUtils.lastIndexOf(key, ",") + 1, key.length() );
            }
            
            String lclxbh = request.getParameter("LCLXBH");
            // The current user id filters history rows through the CJR parameter.
            String userId = ActionHelper.getShareId();
            
            // 已选中的项，不再出现在结果中
            String selectbhs = request.getParameter("selectbhs");
            
            // keyBeans holds history rows, bhs collects ids already placed in the result to
            // prevent repeats, and selects holds ids the client has already chosen.
            List<DynaBean> keyBeans = new ArrayList<DynaBean>();
            List<String> bhs = new ArrayList<String>();
            List<String> selects = StringUtils.isEmpty(selectbhs) ? new ArrayList<String>() : Arrays.asList( selectbhs.split(",") );
            
            // Without LCLXBH the history query is skipped, keyBeans stays empty, and the sort
            // below does not run.
            if(StringUtils.isNotEmpty(lclxbh))  {
               
                // ================查询最近使用人员==============
                JdbcDAO dao = new JdbcDAO();
                String sql = ""; 
                // For SQL Server the inner query is limited with TOP 100. The other branch limits
                // rows with ROWNUM < 100 on the outer query, so at most 99 rows. Both order the
                // inner rows by CJSJ descending.
                if( dao.getDatabaseType().isMssql() ) {
                    sql  = "SELECT DISTINCT * FROM ( SELECT TOP 100 YH.YHID,YH.YHMC FROM T_WORKFLOW_GZLCSL LCSL  INNER JOIN T_WORKFLOW_LSBZ LSBZ ON LCSL.BH=LSBZ.LCSLBH "
                        + " INNER JOIN T_ADMIN_RMS_YH YH ON YH.YHID=LSBZ.CLR  WHERE LCLXBH=#LCLXBH# AND  LSBZ.CJR=#CJR# ";
                    
                    if(StringUtils.isNotEmpty(key))  {   
                        sql += " AND YH.YHMC LIKE #KEY#";
                    }
                    
                    sql += " ORDER BY LSBZ.CJSJ DESC ) A  ";
                }else {
                    sql  = "SELECT DISTINCT * FROM ( SELECT YH.YHID,YH.YHMC FROM T_WORKFLOW_GZLCSL LCSL  INNER JOIN T_WORKFLOW_LSBZ LSBZ ON LCSL.BH=LSBZ.LCSLBH "
                        + " INNER JOIN T_ADMIN_RMS_YH YH ON YH.YHID=LSBZ.CLR  WHERE LCLXBH=#LCLXBH# AND  LSBZ.CJR=#CJR# ";
                    
                    if(StringUtils.isNotEmpty(key))  {   
                        sql += " AND YH.YHMC LIKE #KEY#";
                    }
                    
                    // rownum条件放在外层查询
                    sql += " ORDER BY LSBZ.CJSJ DESC ) A  WHERE ROWNUM <100";
                    
                }
                // Parameters are bound by name. KEY is bound only when the LIKE fragment was
                // added, and it is wrapped for a substring match, e.g. "li" becomes "%li%".
                NamedQueryHelper helper = new NamedQueryHelper(sql);
                helper.bindParameter("LCLXBH", Types.VARCHAR, lclxbh);
                helper.bindParameter("CJR", Types.VARCHAR, userId);
                if(StringUtils.isNotEmpty(key))  {   
                    helper.bindParameter("KEY", Types.VARCHAR, "%" + key + "%");
                }
               
                keyBeans = dao.getListValue(null,helper);
                  
            }
           
            // loadRole is called on every request before the definition and the next processors
            // are read from the cache.
            FreeflowCache.getInstance().loadRole();
            
            FreeflowDefinition freeflowdef = FreeflowCache.getInstance().getFreeflowDef(lclxbh);
            
            
            // Candidates come from the definition and the currentStr parameter. They are kept when
            // the name contains key and the id is not already selected. bhs is still empty at this
            // point.
            List<IUser> process = FreeflowCache.getInstance().getNextProcessors(freeflowdef, request.getParameter("currentStr")); 
            List<IUser> processTemp = new ArrayList<IUser>();
            if(null != process && process.size() > 0) {
                for(IUser iUser : process) {
                    
                    // 过滤掉已选中的项
                    if( StringUtils.indexOf(iUser.getUserName(), key) > -1 
                            && !bhs.contains(iUser.getUserId()) && !selects.contains(iUser.getUserId()) ) {
                        processTemp.add(iUser);
                    }
                }
            }
            
            IUser[] processNeed = new IUser[processTemp.size()];
            processTemp.toArray(processNeed);
            
            // Maps each history user id to its row position, where 0 is the first row. A repeated
            // id keeps its last position.
            Map<String,Integer> lsbeanmap = new HashMap<String,Integer>();
            int i = 0;
            for(DynaBean dynaBean : keyBeans){
                lsbeanmap.put(BeanUtils.getString(dynaBean, "YHID"), i++);
            }
            //按最近使用的顺序排序
            if( lsbeanmap.size() > 0 ){
                final Map<String,Integer> lsbeanmap_final = lsbeanmap;
                // Users found in history sort by position, users found in history go before users
                // not found, and users not found compare equal. For example, A at 2, B at 0 and C
                // absent sort as B, A, C. Arrays.sort on objects is stable, so users not found
                // keep their filtered order.
                Arrays.sort(processNeed, new Comparator<IUser>() {
                    @Override
                    public int compare(IUser o1, IUser o2) {
                        Integer idx1 = lsbeanmap_final.get(o1.getUserId());
                        Integer idx2 = lsbeanmap_final.get(o2.getUserId());
                        if( null == idx1 || null == idx2 ){
                            return idx1 == null ? (idx2 == null ? 0 : 1) : -1;
                        }
                        return idx1 - idx2;
                    }
                });
            }
            
            // Next-processor candidates fill the result first, up to 10, and each id is recorded
            // in bhs.
            for(IUser iUser : processNeed) {
                if(result.size() >= 10) {
                    break;
                }
                
                Map<String, String> data = new HashMap<String, String>();
                data.put("id", iUser.getUserId());
                data.put("value", iUser.getUserName());
                data.put("flag", "0");
                result.add(data);
                bhs.add(iUser.getUserId());
            }
            
            // Then history users not already listed or selected are added until the result holds
            // 10.
            for(DynaBean dynaBean : keyBeans) {
                
                if(result.size() >= 10) {
                    break;
                }
                
                String yhid = BeanUtils.getString(dynaBean, "YHID");
               if( !bhs.contains(yhid) && !selects.contains(yhid)) {
                   Map<String,String> data = new HashMap<String, String>();
                   
                   data.put("id", yhid);
                   data.put("value", BeanUtils.getString(dynaBean, "YHMC"));
                   data.put("flag", "0");
                   result.add(data);
                   bhs.add(BeanUtils.getString(dynaBean, "YHID"));
               }
            }
      
            // All users, then all roles, are scanned only when fewer than 10 entries exist.
            // Matching users come first, so roles appear only if room is left.
            if(result.size() < 10)    {
                
                // 获取所有的角色
                List<FreeflowRole> roles = FreeflowFactory.getCache().getAllRoles();
                // 获取所有的用户
                List<IUser> users = JDBCUsersCache.getInstance().getAllUsers();
                for(IUser user : users)    {
                        
                    if( StringUtils.indexOf(user.getUserName(), key) > -1 && !bhs.contains(user.getUserId()) 
                             && !selects.contains(user.getUserId())) {
                        
                        // The size check comes after the match test, so the loop ends at the first
                        // match that would exceed 10.
                        if(result.size() >= 10){
                            break;
                        }
                        
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("id", user.getUserId());
                        data.put("value", user.getUserName());
                        data.put("flag", "0");
                        result.add(data);
                        bhs.add(user.getUserId());
                    }
                }
                
                for(FreeflowRole role : roles)    {
                          
                    // A role is skipped if its plain id or its "JS_" form was selected. bhs stores
                    // the role id without the prefix, so a role whose id equals a user id already
                    // listed is also skipped.
                    if( StringUtils.indexOf(role.getName(), key) > -1 && !bhs.contains(role.getId()) && !selects.contains(role.getId()) && !selects.contains("JS_" + role.getId())) {
                        
                        if(result.size() >= 10) {
                            break;
                        }
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("id", "JS_" + role.getId());
                        data.put("value", role.getName());
                        data.put("flag", "1");
                        result.add(data);
                        bhs.add(role.getId());
                    }
                }
                
            }
        }
        
        // Always writes a JSON array, even when it is empty.
        response.getWriter().write(JSONArray.fromObject(result).toString());
    }
    

    
    /**
     * 流程包中附件上传。
     * @param request
     * @param response
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public void uploadAttachments(HttpServletRequest request, HttpServletResponse response) throws IOException{
        // BZBH is the step id. An empty attachmentId creates new attachment records; otherwise the
        // existing records are updated.
        String stepId = request.getParameter("BZBH");
        String attachmentDefId = request.getParameter("attachmentDefId");       
        String attachmentId = request.getParameter("attachmentId");
        
        DiskFileItemFactory fac = new DiskFileItemFactory();  
        ServletFileUpload upload = new ServletFileUpload(fac);
        // The header encoding is set so that non-ASCII file names in the multipart headers decode
        // as UTF-8.
        upload.setHeaderEncoding("utf-8");  
        try {
            List<FileItem> fileList = upload.parseRequest(request);
            Iterator<FileItem> item = fileList.iterator();  
            // Form fields are removed through the iterator so that only file parts reach
            // saveAttachments.
            while(item.hasNext()){  
                FileItem it = item.next();  
                if(it.isFormField()){
                    item.remove();
                }
            }
            // The flow id is looked up from the step id, and then the flow and the step are
            // loaded, each with a null connection.
            String freeflowId = FreeflowFactory.getManager().queryFreeflowId(null, stepId);
            IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, false);
            IFreeflowStep current = freeflow.loadStep(null, stepId);
            // If the step is not found in the flow, the attachments go to the flow's first step.
            if( current == null ){
                current = freeflow.getFirstStep();
            }
            List<WorkflowAttachment> attachments = FreeflowFactory.getManager().saveAttachments( fileList.toArray(new FileItem[fileList.size()]), attachmentId, freeflow, current);
            
            WorkflowAttachmentHandler handler = new WorkflowAttachmentHandler();
            // The attachment definition id is set only on new records; updates keep what the
            // records already hold.
            if( StringUtils.isEmpty(attachmentId) ){
                if( !BeanUtils.emptyCollection(attachments) ){
                    for( WorkflowAttachment attachment : attachments ){
                        attachment.setAttachmentDefineId(attachmentDefId);
                    }
                }
                handler.saveWorkflowAttachmentRecord(null, attachments);
            }else{
                handler.updateWorkflowAttachments(null, attachments);
            }
            // The reply holds the records selected by the first saved attachment's bh.
            WorkflowAttachment attachment = attachments.get(0);
            response.getWriter().print(JSONObject.fromObject(handler.selectWorkflowAttachments(attachment.getBh())));
            return;            
        }catch(Exception e){
            e.printStackTrace();            
            throw new PlatformException("上传附件失败！" + e.getMessage(), e);
        }
    }
    
    /**
     * The result starts at the current time and is replaced by any later deadline from the
     * manager, so it is never earlier than now. For example, deadlines of one hour ago and two
     * hours ahead give the latter. No processors gives now.
     */
    public void calulateStepTimeLimit(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            String freeflowDefId = request.getParameter("freeflowDefId");
            String nextProcessors = request.getParameter("nextProcessors");
            Date d = new Date();
            
            if (!StringUtils.isEmpty(nextProcessors)) {
                String[] nextProcessorsArr = nextProcessors.split(",");
                List<String> list = parseProcessors(Arrays.asList(nextProcessorsArr));
                IFreeflowManager manager = FreeflowFactory.getManager();
                for(String next : list){
                    Date date = manager.calulateStepTimeLimit(freeflowDefId, ActionHelper.getShareId(), next);
                    if( date.after(d) ){
                        d = date;
                    }
                }
            }
            // The format pattern yields year-month-day hour:minute:second with zero-padded fields.
            response.getWriter().write("{\"result\":\"true\",\"date\":\"" + DateUtils.stringFormat(d, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS") + "\"}");
        } catch (Exception e) {
            e.printStackTrace();
            response.getWriter().write("{\"result\":\"false\",\"message\":\" " + e.getMessage() + " \"}");
        }
    }
    
    
    /**
     * 查找自由流的步骤。
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    public void queryFinishedSteps(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // All steps loaded for the flow id are returned, serialized as beans by JSONArray.
        String freeflowId = request.getParameter("freeflowId");
        //查出流程的所有步骤
        List<IFreeflowStep> steps = FreeflowFactory.getManager().loadFreeflowSteps(null, freeflowId);               
        String str = JSONArray.fromObject(steps).toString();
        response.getWriter().write(str);
    }
    
    /**
     * 查运行中的流程所有步骤对应的结束环节是否满足
     */
    public void isActionsFinished(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String freeflowId = request.getParameter("freeflowId");
        String freeflowDefId = request.getParameter("freeflowDefId");
        // The map is written as a JSON object keyed by its entries; a null or empty map gives
        // result false.
        Map<String,Boolean> map = FreeflowFactory.getManager().queryFinishedActionsMap(null, freeflowDefId, freeflowId);
        if( map != null && map.size() > 0 ){
            response.getWriter().write(JSONObject.fromObject(map).toString());
        }else{
            response.getWriter().write("{\"result\":\"false\"}");
        }
    }
    
    /**
     * 实现抄送操作。
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    public void copyReader(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Follows the same validation, role expansion and single-transaction pattern as sendback,
        // calling copyReader instead.
        String stepId = request.getParameter("stepId");
        if (StringUtils.isEmpty(stepId)) {
            throw new PlatformException("没有获取到需要抄送的步骤编号!");
        }

        // 获取下一个处理人
        String nextProcessors = request.getParameter("nextProcessors");
        if (StringUtils.isEmpty(nextProcessors)) {
            throw new PlatformException("没有获取到下一步处理人!");
        }
        List<String> nextProcessorsList = Arrays.asList(nextProcessors.split(","));
        
        List<String> nextUsers = parseProcessors(nextProcessorsList);

        Connection connection = null;
        try {
            connection = new JdbcDAO().getConnection();
            connection.setAutoCommit(false);

            IFreeflowManager manager = FreeflowFactory.getManager();
            manager.copyReader(connection, stepId, nextUsers);

            connection.commit();
            response.getWriter().write("{\"result\":\"true\"}");
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            e.printStackTrace();
            response.getWriter().write("{\"result\":\"false\",\"message\":\" " + e.getMessage() + " \"}");
        } finally {
            CloseUtils.close(connection);
        }
    }
    
    /**
     * 查询签收记录是否存在
     */
    public void isSign(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String freeflowId = request.getParameter("freeflowId"); 
        String stepId = request.getParameter("stepId");
 
        JdbcDAO dao = new JdbcDAO(); 
        
        // Returns result true when at least one sign record matches both the flow id and the step
        // id; the values are bound as parameters.
        QueryHelper query = new QueryHelper("SELECT BH FROM T_WORKFLOW_ZYLC_QSJL WHERE LCSLBH = ? AND BZBH = ?"); 
        query.addParameter(Types.VARCHAR,freeflowId);
        query.addParameter(Types.VARCHAR,stepId);
        DynaBean bean = dao.getSingleRow(null, query);
        if( bean != null ){
            response.getWriter().write("{\"result\":\"true\"}");
        }else{
            response.getWriter().write("{\"result\":\"false\"}");
        }
    }    
    
    /**
     * 签收步骤
     */
    public void stepSign(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The sign record is saved with a null connection, and nothing is written to the response.
        String stepId = request.getParameter("stepId"); 
        String freeflowId = request.getParameter("freeflowId"); 

        FreeflowFactory.getManager().saveSingRecord(null, freeflowId, stepId);
    }
    
    /**
     * 删除流程实例
     */
    public void deleteFreeflowLcsl(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // BHS is a comma-separated list of flow instance ids, and all of them are deleted in one
        // transaction.
        String bhs = request.getParameter("BHS"); 
        
        JdbcDAO dao = new JdbcDAO();
        
        String jsonMessage = "";
        
        if( StringUtils.isNotEmpty(bhs) ) {
                
            Connection conn = null;
            try{
                conn = dao.getConnection();
                conn.setAutoCommit(false);
                
                String[] lcslbhs = bhs.split(",");
                
                // One failed delete rolls back the deletes already done for earlier ids.
                for( String bh : lcslbhs ){
                    new FreeflowDAO().deleteFreeflow(conn, bh);
                }
                conn.commit();
                jsonMessage = "{'result':true}";
            }catch(Exception e) {
                if( conn != null ) {
                    conn.rollback();
                }
                // The message is quoted with JSONUtils.quote; the rest of the reply uses single
                // quotes. Exceptions from rollback or close leave the method, which is declared to
                // throw Exception.
                jsonMessage = "{'result':false,'error':" + JSONUtils.quote(e.getMessage()) + "}";
            } finally {
                if( conn != null ) {
                    conn.close();
                }
            }
            
                
        } else {
            // An empty BHS gives an error reply without opening a connection.
            jsonMessage = "{'result':false,'error':'流程实例编号为空'}";
        }
        
        response.getWriter().write(jsonMessage);
    }
}
