/*
 * Stores portal layout rows in T_PORTAL_PZJBXX with hand-written JDBC statements, and reads an
 * owner's rows joined to the link catalogue T_PORTAL_LJJBXX. getRmsPortal decides which link
 * numbers a user may see from admin role, role codes, department grants and leader assignments,
 * and returns a JSONObject that getConfigBySsbh uses to narrow its query. filterPower then drops
 * rows flagged as needing rights that PortalPowerService denies. saveUserLayout replaces one
 * user's layout for a template by deleting and re-inserting inside a single TransactionManager
 * transaction. The service holds no fields, and each statement method builds its own JdbcDAO and
 * QueryHelper.
 */
package com.fenrito.platform.system.portal.service;

import com.fenrito.platform.system.portal.bean.PortalConfig;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

@SuppressWarnings("all")
public class PortalConfigService extends BaseMaintService {

    /**
     * obj[0] must be a PortalConfig. Creator and modifier are both taken from the current action
     * helper's name and both times are now, so a fresh row looks never edited. ORGID comes from
     * the helper, not the bean. The seventeen placeholders are bound strictly in column order.
     */
    @Override
    public void insert(Object... obj) throws PlatformException {
        PortalConfig tmpPortalConfig = (PortalConfig) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // The generated PBH is written back into the caller's object, so after the call the caller
        // (for example bathInsert's loop) holds the new key.
        if (StringUtils.isEmpty(tmpPortalConfig.getPbh())) {
            tmpPortalConfig.setPbh(IDGenerator.getInstance().generate());
        }
        sql.append("INSERT INTO T_PORTAL_PZJBXX(PBH,SSBH,SSLX,LJMC,LJBH,PXH,SZL,SZH,SFYX,CJR,CJSJ,XGR,XGSJ,ORGID,SSXT,SSMB,LJZDYDZ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getPbh());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getSsbh());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getSslx());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getLjmc());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getLjbh());
        query.addParameter(Types.INTEGER, tmpPortalConfig.getPxh());
        query.addParameter(Types.INTEGER, tmpPortalConfig.getSzl());
        query.addParameter(Types.INTEGER, tmpPortalConfig.getSzh());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getSfyx());
        query.addParameter(Types.VARCHAR, getActionHelper().getName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, getActionHelper().getName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getSsxt());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getSsmb());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getLjzdydz());
        dao.executeSQL(query);
    }

    /**
     * Rows are matched by PBH, and the eleven SET values are bound before PBH, in placeholder
     * order. CJR, CJSJ, ORGID, SSMB and LJZDYDZ are not in the SET clause, so they keep their
     * stored values. LJZDYDZ is changed only through updateRssUrl.
     */
    @Override
    public void update(Object... obj) throws PlatformException {
        PortalConfig tmpPortalConfig = (PortalConfig) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE T_PORTAL_PZJBXX SET SSBH=?,SSLX=?,LJMC=?,LJBH=?,PXH=?,SZL=?,SZH=?,SFYX=?,XGR=?,XGSJ=?,SSXT=? ");
        sql.append("WHERE PBH=?  ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getSsbh());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getSslx());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getLjmc());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getLjbh());
        query.addParameter(Types.INTEGER, tmpPortalConfig.getPxh());
        query.addParameter(Types.INTEGER, tmpPortalConfig.getSzl());
        query.addParameter(Types.INTEGER, tmpPortalConfig.getSzh());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getSfyx());
        query.addParameter(Types.VARCHAR, getActionHelper().getName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getSsxt());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getPbh());
        dao.executeSQL(query);

    }

    /**
     * When a row matches, a new PortalConfig is built from it with BeanUtils. When none matches,
     * the very object passed in comes back unchanged, so callers cannot detect a miss by checking
     * for null.
     */
    @Override
    public Object selected(Object... obj) throws PlatformException {
        PortalConfig tmpPortalConfig = (PortalConfig) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  *  ");
        sql.append("FROM T_PORTAL_PZJBXX ");
        sql.append("WHERE PBH=? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getPbh());
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        if (bean != null) {
            tmpPortalConfig = BeanUtils.convertDybeanToModel(bean, PortalConfig.class, false);
        }
        return tmpPortalConfig;
    }

    @Override
    public void delete(Object... obj) throws PlatformException {
        PortalConfig tmpPortalConfig = (PortalConfig) obj[0];
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_PORTAL_PZJBXX WHERE PBH=? ");
        query.addParameter(Types.VARCHAR, tmpPortalConfig.getPbh());
        dao.executeSQL(query);
    }

    /**
     * Clears every row for one owner and type, across all templates and systems.
     */
    public void delete(String glbh, String sslx) throws PlatformException {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_PORTAL_PZJBXX WHERE SSBH=? AND SSLX=? ");
        query.addParameter(Types.VARCHAR, glbh);
        query.addParameter(Types.VARCHAR, sslx);
        dao.executeSQL(query);
    }

    /**
     * Removes the link from every owner's layout at once.
     */
    public void deleteByLjbh(String ljbh) throws PlatformException {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_PORTAL_PZJBXX WHERE LJBH = ? ");
        query.addParameter(Types.VARCHAR, ljbh);
        dao.executeSQL(query);
    }

    /**
     * 功能描述：根据业务模板编号删除PORTAL中T_PORTAL_PZJBXX的信息
     *
     * @param bmbh
     * @throws PlatformException
     */
    public void deleteBySSBM(String bmbh) throws PlatformException {
        // Unlike the three-argument delete, this ignores owner and type and clears the template
        // for everyone.
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_PORTAL_PZJBXX WHERE SSMB = ? ");
        query.addParameter(Types.VARCHAR, bmbh);
        dao.executeSQL(query);
    }

    /**
     * saveUserLayout calls this with the shared id and type "U" to clear just one user's layout in
     * one template.
     */
    public void delete(String glbh, String sslx, String ssmb) throws PlatformException {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_PORTAL_PZJBXX WHERE SSBH=? AND SSLX=? AND SSMB=? ");
        query.addParameter(Types.VARCHAR, glbh);
        query.addParameter(Types.VARCHAR, sslx);
        query.addParameter(Types.VARCHAR, ssmb);
        dao.executeSQL(query);

    }

    /**
     * Each configured row is joined to its catalogue entry, and only entries with SFYX '1' are
     * kept. LJDZ is the row's own LJZDYDZ when set, else the catalogue address. The catalogue's
     * SSLX is aliased QXLX so it does not clash with JB.SSLX. Binding order glbh, sslx, xtbh
     * follows the SSBH, SSLX, SSXT placeholders.
     */
    public List<PortalConfig> getConfigBySsbh(String xtbh, String glbh, String sslx, String ssbm, JSONObject jsonObject)
            throws PlatformException {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT JB.*,CK.LJLX,(CASE WHEN JB.LJZDYDZ IS NOT NULL THEN JB.LJZDYDZ ELSE CK.LJDZ END) AS LJDZ,CK.SFDSSX,CK.DSSXPL,CK.PPXX,CK.KD,CK.GD,CK.SSLX QXLX ");
        sql.append("FROM T_PORTAL_PZJBXX JB ");
        sql.append("INNER JOIN T_PORTAL_LJJBXX CK ON JB.LJBH = CK.LJBH ");
        sql.append("WHERE JB.SSBH= ? AND JB.SSLX = ? AND JB.SSXT = ? AND CK.SFYX = '1' ");
        // Without a jsonObject (the template layout, loaded with null) no link filter applies.
        // Otherwise isAdmin is read as a string, so the key must be present. When it is not "true",
        // ljbhs must also be present: it is pasted into the SQL as a ready-made quoted,
        // comma-separated list, as built by getRmsPortal.
        if(jsonObject != null && !Boolean.parseBoolean(jsonObject.get("isAdmin").toString())){
            sql.append(" AND CK.LJBH IN (" + jsonObject.get("ljbhs") + ") ");
        }
        // Ordering by row then column gives reading order: cell (row 1, col 2) comes before (row
        // 2, col 1).
        sql.append("ORDER BY JB.SZH,JB.SZL ");

        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, glbh);
        query.addParameter(Types.VARCHAR, sslx);
        query.addParameter(Types.VARCHAR, xtbh);
        List<DynaBean> beans = dao.getListValue(null, query);
        return BeanUtils.convertDybeanToList(beans, PortalConfig.class, false);
    }

    /**
     * Returns the LJBH grants for one role code within one department key; callers pass "ORG" as
     * the department for ORG_ role codes.
     */
    private List<DynaBean> getGrantPortal(String bmbh,String bmjsdm) {
        String sql = "SELECT LJBH FROM T_ADMIN_RMS_PORTAL WHERE BMBH=? AND BMJSDM =?";
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, bmbh);
        helper.addParameter(Types.VARCHAR, bmjsdm);
        return dao.getListValue(null,helper);
    }

    /**
     * Holding the role whose JSXH is 'administrator' gives {"isAdmin":"true"} with no ljbhs key,
     * so getConfigBySsbh adds no link filter. Any other user gets isAdmin "false" plus a quoted
     * list collected from several grant sources.
     */
    public JSONObject getRmsPortal(String userId) throws PlatformException{
        JdbcDAO dao = new JdbcDAO();
        String isAdminSql ="SELECT YHJSGX.* FROM  T_ADMIN_RMS_YHYJSGXB YHJSGX INNER JOIN T_ADMIN_RMS_JS JS ON YHJSGX.JSBH = JS.XH INNER JOIN T_ADMIN_RMS_YH YH ON YH.YHID = YHJSGX.YHID WHERE JS.JSXH = 'administrator' and YH.YHID = #USERID# ";
        NamedQueryHelper helper = new NamedQueryHelper(isAdminSql);
        helper.bindParameter("USERID",Types.VARCHAR,userId);
        List<DynaBean> beans = dao.getListValue(null, helper);
        JSONObject jsonObject = new JSONObject();
        if(beans.size()<=0){
            List<DynaBean> portalList = new ArrayList<DynaBean>();
            String sql = "SELECT SFLD,BMBH FROM T_ADMIN_RMS_YH WHERE YHID = ?";
            QueryHelper userQuery = new QueryHelper(sql);
            userQuery.addParameter(Types.VARCHAR, userId);
            // SFLD holds the user's role codes separated by '#', and BMBH the user's department.
            // An empty SFLD skips the role grants entirely.
            DynaBean db = dao.getSingleRow(null, userQuery);
            String sfld = BeanUtils.getString(db, "SFLD");
            String bmbh = BeanUtils.getString(db, "BMBH");

            if (StringUtils.isNotEmpty(sfld)) {
                String[] sflds = sfld.split("#");
                // If any code contains "ORG_", codes are looked up one by one. For example
                // "ORG_A#LEAD" queries ("ORG","ORG_A") and then (bmbh,"LEAD").
                if(sfld.contains("ORG_")){
                    for (String ldstr : sflds) {
                        if(ldstr.indexOf("ORG_")!=-1){
                            List<DynaBean> tmpList = getGrantPortal("ORG",ldstr);
                            if(tmpList!=null&&tmpList.size()>0)
                                portalList.addAll(tmpList);
                        }else{
                            List<DynaBean> tmpList = getGrantPortal(bmbh,ldstr);
                            if(tmpList!=null&&tmpList.size()>0)
                                portalList.addAll(tmpList);

                        }
                    }
                }else {
                    // Otherwise one query uses an IN list with one placeholder per code; "A#B#C"
                    // gives "(?,?,?)". Both branches size the list from sflds, the same array the
                    // binding loop walks, so counts agree even for inputs like "A#" that split to
                    // one element.
                    StringBuffer sfldBuffer = new StringBuffer("(");
                    if (sfld != null && sfld.indexOf("#") != -1) {
                        for (int i = 0; i < sflds.length; i++) {
                            if (i != 0) {
                                sfldBuffer.append(",");
                            }
                            sfldBuffer.append("?");
                        }
                    } else {
                        sfldBuffer.append("?");
                    }
                    sfldBuffer.append(")");
                    String portalSql = "SELECT LJBH FROM T_ADMIN_RMS_PORTAL WHERE BMBH=? AND BMJSDM IN " + sfldBuffer.toString()+" ";
                    QueryHelper portalQuery = new QueryHelper(portalSql);
                    portalQuery.addParameter(Types.VARCHAR, bmbh);
                    // without '#', the split array holds sfld itself
                    for (String sfldValue : sflds) {
                        portalQuery.addParameter(Types.VARCHAR, sfldValue);
                    }
                    List<DynaBean> dbList = dao.getListValue(null, portalQuery);
                    if(dbList!=null&&dbList.size()>0)
                        portalList.addAll(dbList);
                }
            }
            //普通用户添加WORKER角色权限
            if(StringUtils.isEmpty(sfld)||!sfld.contains("WORKER")){
                List<DynaBean> tmpList = getGrantPortal(ActionHelperAuditor.getInstance().getActionHelper().getDepartment(),"WORKER");
                if(!BeanUtils.emptyCollection(tmpList))
                    portalList.addAll(tmpList);
            }

            //添加分管领导权限
            String zzjgSql = "SELECT ZZBH FROM T_ADMIN_RMS_ZZJG WHERE FGBMLD=?";
            QueryHelper zzjgQuery = new QueryHelper(zzjgSql);
            zzjgQuery.addParameter(Types.VARCHAR, ActionHelper.getShareId());
            List<DynaBean> fgList = dao.getListValue(null, zzjgQuery);
            if(!BeanUtils.emptyCollection(fgList)){
                for(DynaBean fgBean : fgList){
                    String zzbh = BeanUtils.getString(fgBean, "ZZBH");
                    List<DynaBean> tmpList = getGrantPortal(zzbh,"ORG_DEPT_LEADER");
                    if(!BeanUtils.emptyCollection(tmpList)){
                        portalList.addAll(tmpList);
                    }
                }
            }

            // Joins all collected numbers into a quoted, comma-separated list, doubling embedded
            // quotes. LJBHs A and O'K become 'A','O''K'. Numbers granted by several sources appear
            // more than once, which the IN clause tolerates. A null LJBH becomes the text 'null'
            // through String.valueOf.
            String ljbhs = "";
            if(!BeanUtils.emptyCollection(portalList)) {
                for (int i = 0; i < portalList.size(); i++) {
                    if(i > 0) {
                        ljbhs += ",";
                    }
                    ljbhs += "'";
                    String ljbh = (String)portalList.get(i).get("LJBH");
                    ljbhs += String.valueOf(ljbh).replace("'", "''") + "'";
                }
            }
            // With no grants at all the value is '' rather than empty, so the appended clause
            // reads IN ('') instead of the malformed IN ().
            ljbhs = StringUtils.isEmpty(ljbhs) ? "''" : ljbhs;
            jsonObject.put("ljbhs", ljbhs);
            jsonObject.put("isAdmin","false");
        }else{
            jsonObject.put("isAdmin","true");
        }
        return jsonObject;
    }

    /**
     * The userid is passed both as the unused ssbm argument and as the user checked by
     * filterPower.
     */
    public List<PortalConfig> getConfigBySsbhs(String xtbh, String glbh, String sslx, String userid, JSONObject jsonObject) throws PlatformException {
        List<PortalConfig> configs = getConfigBySsbh(xtbh, glbh, sslx, userid, jsonObject);
        return filterPower(configs, userid);
    }

    /**
     * The rights check uses glbh, the owner number, as the user id.
     */
    public List<PortalConfig> getUserConfig(String xtbh, String glbh, String sslx, String ssbm, JSONObject jsonObject) {
        List<PortalConfig> configs = getConfigBySsbh(xtbh, glbh, sslx, ssbm, jsonObject);
        return filterPower(configs, glbh);
    }

    /**
     * A null or empty list is returned as given. Otherwise a new list keeps the input order. Rows
     * not flagged isNeeRight are always kept, and flagged rows are kept only if hasRight(ljbh,
     * userId) is true.
     */
    public List<PortalConfig> filterPower(List<PortalConfig> configs, String userId) throws PlatformException {
        if (!BeanUtils.emptyCollection(configs)) {
            List<PortalConfig> config = new ArrayList<PortalConfig>();
            PortalPowerService powerService = new PortalPowerService();
            for (PortalConfig tempConfig : configs) {
                if (tempConfig.isNeeRight()) {
                    //判断当前用户是否包含访问该链接的权限
                    if (powerService.hasRight(tempConfig.getLjbh(), userId)) {
                        config.add(tempConfig);
                    }
                } else {
                    config.add(tempConfig);
                }
            }
            configs = config;
        }
        return configs;
    }

    /**
     * Inserts each config separately and opens no transaction of its own; saveUserLayout calls it
     * after opening one. Each config gets a PBH if blank.
     */
    public void bathInsert(List<PortalConfig> configs) throws PlatformException {
        if (!BeanUtils.emptyCollection(configs)) {
            for (PortalConfig config : configs) {
                insert(config);
            }
        }

    }

    /**
     * Only the current user's row is touched (SSBH is the shared id, SSLX "U") for that link and
     * template. Zero updated rows, for example when the link is not in that user's layout for
     * ssbm, raises a PlatformException.
     */
    public void updateRssUrl(String ljbh, String ssbm, String rssUrl) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE T_PORTAL_PZJBXX SET LJZDYDZ=? ");
        sql.append("WHERE LJBH=? AND SSMB =? AND SSBH=? AND SSLX =? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, rssUrl);
        query.addParameter(Types.VARCHAR, ljbh);
        query.addParameter(Types.VARCHAR, ssbm);
        query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
        query.addParameter(Types.VARCHAR, "U");
        int i = dao.executeSQL(query);
        if (i < 1) {
            throw new PlatformException("更新用户自定义URL失败!");
        }
    }

    /**
     * The delete must run before the inserts so the old layout is replaced rather than duplicated.
     * Any exception rolls both back and is rethrown wrapped, and the transaction is closed in
     * every case. The configs are inserted as given, and this method does not set their owner,
     * type or template. They join the cleared layout only if the caller set those fields to the
     * shared id, "U" and mbbh.
     */
    public void saveUserLayout(String mbbh, List<PortalConfig> configs) {
        TransactionManager transactionManager = TransactionManager.getInstance();
        try {
            transactionManager.open();
            delete(ActionHelper.getShareId(), "U", mbbh);
            this.bathInsert(configs);
            transactionManager.commit();
        } catch (Exception e) {
            transactionManager.rollBack();
            throw new PlatformException("保存系统PORTAL窗口出错！", e);
        } finally {
            transactionManager.close();
        }
    }

}
