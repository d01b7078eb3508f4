/*
 * Works out how a client's menu list differs from the server's user-menu rows for one user and
 * subsystem, and can also overwrite those rows with the client's list. syncMobileMenusData first
 * resolves systemId to ssxtXh through NewRmsPermissionsLoader. It then reads the stored
 * T_ADMIN_RMS_YHCDLSGXB rows and the T_ADMIN_RMS_CD menus changed since syncDate. From these it
 * builds rows to add and rows to delete, and returns all three as JSON text. syncServerMenuData
 * runs a delete followed by inserts on one connection with autocommit off, so the replacement
 * commits or rolls back as a whole.
 */
package com.fenrito.platform.mobile.server.datasync;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.permissions.NewRmsPermissionsLoader;
import com.fenrito.platform.v3.util.permissions.PermissionsMenu;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public class SyncMenusDataProcess {
    /**
     * 同步系统菜单数据
     * @param menus  客户端同步来的数据
     * @param userId 用户ID
     * @param syncDate 同步更新时间戳
     * @param systemId 子系统编号
     * @return
     * @throws PlatformException
     */
    public String syncMobileMenusData(List<PermissionsMenu> menus , String userId,Date syncDate,String systemId)throws PlatformException {
        JSONArray allMenus = null;
        JSONArray syncYhcds = null;
        JSONArray delYhcds = null;
        List<DynaBean> yhcds = null;
        // ssxtXh, not the raw systemId, is the value bound to every SSXT filter below.
        String ssxtXh = new NewRmsPermissionsLoader().getSystemId(systemId);
        yhcds = this.getOldYhcd(userId,ssxtXh);//从服务端获取用户菜单对应关系最新数据
        allMenus = this.getAllMenus(syncDate,ssxtXh);
        // Neither diff touches the database; both match a client menu id against a stored CDBH.
        syncYhcds = this.getSyncYhcds(menus, yhcds,userId);//构造用户菜单对应关系同步数据
        delYhcds = this.getDelYhcds(menus, yhcds);//构造服务端删除的用户菜单数据
        // The result is three JSON members with no enclosing braces, e.g.
        // "allMenus":[...],"syncYhcds":[...],"delYhcds":[...].
        StringBuffer json = new StringBuffer();
        json.append("\"allMenus\":").append(allMenus.toString());//所有菜单;
        json.append(",\"syncYhcds\":").append(syncYhcds.toString());
        json.append(",\"delYhcds\":").append(delYhcds.toString());
        return json.toString();
    }
    
    /**
     * 构造需要同步的数据
     * @param menus  客户端同步来的数据
     * @param yhcds  从服务端获取用户菜单对应关系最新数据
     * @param userId 用户ID
     * @return
     */
    public JSONArray getSyncYhcds(List<PermissionsMenu> menus , List<DynaBean> yhcds,String userId){

        // Nested linear search, so the cost grows with menus times stored rows. Example: client
        // menus A, B, C and stored rows B, D give new entries for A and C only.
        JSONArray arr = new JSONArray();
        if(CollectionUtils.isNotEmpty(menus)){
            for(PermissionsMenu menu : menus){
                boolean flag = false;
                String newCdbh = menu.getMenuId();//菜单编号
                if(CollectionUtils.isNotEmpty(yhcds)){
                    for(DynaBean yhcd : yhcds){
                        String oldCdbh = (String) yhcd.get("CDBH");//数据库返回菜单编号
                        // Menu ids must be non-null because equals is called on them.
                        if(!newCdbh.equals(oldCdbh)){
                            continue;
                        }else{
                            flag = true;
                            break;
                        }
                    }
                }
                // A menu listed twice by the client and not stored produces two entries, each with
                // its own key.
                if(!flag){
                    JSONObject syncObj = new JSONObject();
                    // A fresh key is generated on every call, so repeating a sync yields different
                    // XH values for the same menu.
                    syncObj.put("XH", IDGenerator.getInstance().generate());//主键
                    syncObj.put("YHID", userId);//用户id
                    syncObj.put("CDBH", menu.getMenuId());//菜单编号
                    syncObj.put("CJR", userId);//创建人
                    syncObj.put("CJSJ", DateUtils.simpleDateFormat(new Date(),"yyyy-MM-dd HH:mm:ss"));//创建时间
                    syncObj.put("XGR", userId);//修改人
                    // CJSJ and XGSJ come from two separate new Date() calls, so they can differ if
                    // a second boundary falls between them.
                    syncObj.put("XGSJ", DateUtils.simpleDateFormat(new Date(),"yyyy-MM-dd HH:mm:ss"));//修改时间
                    // Without the config key, ORGID is the empty string.
                    syncObj.put("ORGID", Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", ""));//单位编号
                    // SSXT takes the menu's own system id as the client sent it, not the resolved
                    // ssxtXh used in the queries.
                    syncObj.put("SSXT", menu.getSystemId());//所属系统
                    arr.add(syncObj);
                }
            }
        }
        return arr;
    }
    /**
     * 获取服务端需要删除的数据
     * @param menus
     * @param yhcds
     * @return
     */
    public JSONArray getDelYhcds(List<PermissionsMenu> menus , List<DynaBean> yhcds){
        // This mirrors getSyncYhcds in the other direction. With client menus A, B, C and stored
        // rows B, D, only D is returned.
        JSONArray arr = new JSONArray();
        if(CollectionUtils.isNotEmpty(yhcds)){
            for(DynaBean delYhcd : yhcds){
                boolean flag = false;
                String delCdbh = (String) delYhcd.get("CDBH");
                if(CollectionUtils.isNotEmpty(menus)){
                    for(PermissionsMenu menu : menus){
                        // Stored CDBH values must be non-null, since equals is called on them.
                        if(!delCdbh.equals(menu.getMenuId())){
                            continue;
                        }else{
                            flag = true;
                            break;
                        }
                    }
                }
                if(!flag){
                    JSONObject delObj = new JSONObject();
                    // Only YHID and CDBH are copied, which is enough to identify the row to
                    // remove.
                    delObj.put("YHID", (String) delYhcd.get("YHID"));//用户id
                    delObj.put("CDBH", (String) delYhcd.get("CDBH"));//菜单编号
                    arr.add(delObj);
                }
            }
        }   
        return arr;
    }
    
    /**
     * 同步服务端用户菜单数据
     * @param menus 客户端同步来的数据
     * @param userId 用户ID
     * @param systemId 子系统编号
     * @throws PlatformException
     */
    public void syncServerMenuData(List<PermissionsMenu> menus,String userId,String systemId)throws PlatformException{
        String ssxtXh = new NewRmsPermissionsLoader().getSystemId(systemId);
        JdbcDAO dao = new JdbcDAO();
        Connection conn = dao.getConnection();
        try{
            // With autocommit off, the delete and every insert become visible together at commit,
            // or not at all.
            conn.setAutoCommit(false);
            //无需备份删除数据
            this.deleteOldYhcd(userId,ssxtXh,conn);
            //插入新的用户菜单对应关系
            this.insertNewYhcd(menus, userId,ssxtXh, conn);
            // Delete-then-insert fully replaces the user's rows. An empty menu list leaves none,
            // and a null list fails inside insertNewYhcd and is rolled back.
            conn.commit();
        }catch(SQLException e){
            try{
                // A failed rollback is only logged, so the original SQLException still reaches the
                // caller wrapped in PlatformException.
                conn.rollback();
            }catch(SQLException e1){
                SysLog.error(this.getClass(),e1.getMessage());
            }
            SysLog.error(this.getClass(),e.getMessage());
            throw new PlatformException("同步服务端用户菜单关系数据出错：",e); 
        }catch(RuntimeException e){
            try{
                conn.rollback();
            }catch(SQLException e1){
                SysLog.error(this.getClass(),e1.getMessage());
            }
            throw e;
        }finally{
            // Runs on every path, so the connection is released even after a rethrow.
            CloseUtils.closeConnections(new Connection[]{conn});
        }
    }
    /**
     * 获取所有菜单
     * @param syncDate 同步日期
     * @param ssxtXh 子系统编号
     * @return
     */
    public JSONArray getAllMenus(Date syncDate,String ssxtXh){
        JSONArray arr = null;
        String sql = " SELECT XH ,SSXT ,CDXH ,CDMC ,FCDXH ,SFYX ,PXH ,TPWZ ,LJDZ ,BZ ,CJR ,U_POWER.P_TO_CHAR(CJSJ,'YYYY-MM-DD HH24:MI:SS') "
                +" CJSJ ,XGR ,U_POWER.P_TO_CHAR(XGSJ,'YYYY-MM-DD HH24:MI:SS') XGSJ  FROM T_ADMIN_RMS_CD "
                +" WHERE XGSJ > ? AND SSXT = ? " ;
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.DATE, syncDate);
        helper.addParameter(Types.VARCHAR, ssxtXh);
        List<DynaBean> list = dao.getListValue(null,helper);
        // When the query finds no rows, the result is an empty array rather than null, so the
        // caller's toString needs no null check.
        arr = new JSONArray();
        if(CollectionUtils.isNotEmpty(list)){
            arr = JSONArray.fromObject(list);
        }
        return arr;
    }
    /**
     * 获取服务端菜单关系数据
     * @param yhid 用户ID
     * @param ssxtXh 子系统编号
     * @return
     */
    public List<DynaBean> getOldYhcd(String yhid,String ssxtXh){
        // All columns are returned; the callers in this class read CDBH and YHID.
        String sql = " SELECT * FROM T_ADMIN_RMS_YHCDLSGXB WHERE YHID = ? AND SSXT = ?";
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, yhid);
        helper.addParameter(Types.VARCHAR, ssxtXh);
        List<DynaBean> list = dao.getListValue(null,helper);
        return list;
    }
    /**
     * 清除旧的用户菜单对应关系 
     * @param yhid 用户ID
     * @param ssxtXh 子系统编号
     * @param conn 数据库连接
     */
    public void deleteOldYhcd(String yhid,String ssxtXh,Connection conn){
        String sql = "DELETE FROM T_ADMIN_RMS_YHCDLSGXB WHERE YHID = ? AND SSXT = ?";
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, yhid);
        helper.addParameter(Types.VARCHAR, ssxtXh);
        // The statement runs on the caller's connection, so it belongs to the caller's transaction
        // and is not committed here.
        dao.executeSQL(conn,helper);
    }
    /**
     * 插入新的用户菜单对应关系
     * @param menus
     * @param yhid
     * @param ssxtXh
     * @param conn
     */
    public void insertNewYhcd(List<PermissionsMenu> menus,String yhid,String ssxtXh,Connection conn){
        // One INSERT is executed per menu on the shared connection. Any failure stops the loop and
        // leaves the earlier inserts uncommitted.
        for(PermissionsMenu menu : menus){
            String sql = "INSERT INTO T_ADMIN_RMS_YHCDLSGXB(XH,YHID,CDBH,SSXT,CJR,CJSJ,XGR,XGSJ,ORGID) VALUES(?,?,?,?,? ,"
                    +"?,?,?,?)";
            JdbcDAO dao = new JdbcDAO();
            QueryHelper helper = new QueryHelper(sql);
            helper.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
            helper.addParameter(Types.VARCHAR, yhid);
            helper.addParameter(Types.VARCHAR, menu.getMenuId());
            helper.addParameter(Types.VARCHAR, ssxtXh);
            // Both CJR and XGR are set to the user id, and both timestamps are bound as
            // Types.DATE.
            helper.addParameter(Types.VARCHAR, yhid);
            helper.addParameter(Types.DATE,new Date());
            helper.addParameter(Types.VARCHAR, yhid);
            helper.addParameter(Types.DATE,new Date());
            helper.addParameter(Types.VARCHAR, Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", ""));
            dao.executeSQL(conn, helper);
        }
    }
}
