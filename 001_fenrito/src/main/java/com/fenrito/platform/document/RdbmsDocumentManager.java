/*
 * Stores and queries document-center data in relational tables: folders, files, links from
 * business records to files, a recycle area, per-user, department and role permissions, and
 * history records. The class keeps no state. Each method creates a fresh JdbcDAO or FormBeanDAO
 * for the call. It either binds parameters in order into a hand-written SQL statement through
 * QueryHelper, or passes a column-name map for a single-table insert, update, select or delete.
 * Folder and file rows carry path strings (WJJLJ/GXXWJJLJ and WJLJ/GXXWJLJ), and the bulk delete,
 * recycle and path-rewrite methods pick rows by a substring LIKE match on those strings. The
 * recycle flow ties rows together through one id: the T_XTGL_WDZX_HSZ row's XH is the value the
 * _HSZ copy tables carry in HSXH and the recover methods select on.
 */
package com.fenrito.platform.document;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 基于关系型数据库的文档管理
 */
public class RdbmsDocumentManager implements IDocumentManager {

    /**
     * Returns every folder row with no filter. PXH is the first sort key and SCSJ breaks ties; ASC
     * is written only after SCSJ, but SQL defaults to ascending, so both keys sort ascending.
     */
    @Override
    public List<DynaBean> loadAllFolder(Connection conn) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_WDZX_WJJ ORDER BY PXH,SCSJ ASC";
        QueryHelper helper = new QueryHelper(sql);
        return dao.getListValue(conn, helper);
    }

    /**
     * Returns the direct child folders and direct files of one folder as one list. Each half of
     * the UNION selects the same 25 columns in the same order, and fills the other table's columns
     * with '' literals so the positions line up. LX tags the origin as 'folder' or 'file', and
     * folders get the WJHZM '.folder'. The result takes its column names from the first SELECT.
     * UNION also drops rows that are exact duplicates. A new column must be added at the same
     * position in both halves.
     */
    @Override
    public List<DynaBean> loadAllByFolder(Connection conn, String folderId) {
        JdbcDAO dao = new JdbcDAO();
        /*************************** 按照目录ID查找所有子目录和文件 *******************************/
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT * FROM ( ");
        buffer.append("   SELECT XH,'' AS WJMC,'' AS WJDX,'.folder' AS WJHZM,'' AS WJJXH,SFSK,'' AS WJLJ,PXH,BZ,SCR,SCSJ,SFFRHSZ,WJJMC,SJWJJXH,WJJLJ,QXJB,CJR,CJSJ,XGR,XGSJ,ORGID,'folder' as LX,'' AS SKBH,GXXWJJLJ,'' AS GXXWJLJ ");
        buffer.append("        FROM T_XTGL_WDZX_WJJ WHERE  SJWJJXH=? ");
        buffer.append("   UNION ");
        buffer.append("   SELECT XH,WJMC,WJDX,WJHZM,WJJXH,SFSK,WJLJ,PXH,BZ,SCR,SCSJ,SFFRHSZ,'' AS WJJMC,'' AS SJWJJXH,'' AS WJJLJ,'' AS QXJB,CJR,CJSJ,XGR,XGSJ,ORGID,'file' as LX,SKBH,'' AS GXXWJJLJ,GXXWJLJ ");
        buffer.append("        FROM T_XTGL_WDZX_WJ WHERE WJJXH=? ");
        // The outer ORDER BY mixes folders and files together by creation time, newest first,
        // rather than listing folders before files.
        buffer.append(" ) T ORDER BY CJSJ DESC ");
        QueryHelper helper = new QueryHelper(buffer.toString());
        // The folderId is bound twice because each half has its own placeholder. In order, they
        // are the folder half's SJWJJXH and the file half's WJJXH.
        helper.addParameter(Types.VARCHAR, folderId);
        helper.addParameter(Types.VARCHAR, folderId);
        return dao.getListValue(conn, helper);
    }

    /**
     * Only files whose WJJXH equals folderId are returned, so files inside subfolders are not
     * included. Newest CJSJ comes first.
     */
    @Override
    public List<DynaBean> loadFileByFolder(Connection conn, String folderId) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_WDZX_WJ WHERE WJJXH = ? ORDER BY CJSJ DESC";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, folderId);
        return dao.getListValue(conn, helper);
    }

    /**
     * Only folders whose SJWJJXH equals folderId are returned, which gives one level of children,
     * newest first.
     */
    @Override
    public List<DynaBean> loadFolderByParentFolder(Connection conn, String folderId) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_WDZX_WJJ WHERE SJWJJXH = ? ORDER BY CJSJ DESC";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, folderId);
        return dao.getListValue(conn, helper);
    }

    /**
     * Single folder row by XH. saveFile, updateFilePathById and saveHistoryOperation in this class
     * check the result for null before they read columns from it.
     */
    @Override
    public DynaBean loadFolder(Connection conn, String folderId) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_WDZX_WJJ WHERE XH = ?";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, folderId);
        return dao.getSingleRow(conn, helper);
    }

    /**
     * Inserts one file row from the entity. XH comes from the entity and is not generated here,
     * and SFSK is stored as "1" or "0" from isControlled(). SCR and SCSJ are stamped from
     * ActionHelper.getShareId() and the current time. A missing storage or related path is filled
     * in from the parent folder, as shown below.
     */
    @Override
    public void saveFile(Connection conn, FileEntity fileEntity) {
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("XH", fileEntity.getId());
        map.put("WJMC", fileEntity.getName());
        map.put("WJDX", fileEntity.getSize());
        map.put("WJHZM", fileEntity.getSuffix());
        map.put("WJJXH", fileEntity.getFolderId());
        map.put("SFSK", fileEntity.isControlled()?"1":"0");
        map.put("SCR", ActionHelper.getShareId());
        map.put("SCSJ", new Date());
        String path = fileEntity.getPath();
        String relationPath = fileEntity.getRelationPath();
        if ((StringUtils.isEmpty(path) || StringUtils.isEmpty(relationPath)) //如果没有传入存储路径或者工作相关路径
                && !StringUtils.isEmpty(fileEntity.getFolderId())             //并且传入了父目录ID，则先到数据库中查找父目录信息
                ) {
            // One folder lookup serves both fallbacks, and only the empty value is replaced. For
            // example, with path "x" and an empty relationPath, path stays "x" and only
            // relationPath takes the folder's GXXWJJLJ. If the folder row is missing, both values
            // stay as passed.
            DynaBean bean = this.loadFolder(conn, fileEntity.getFolderId());
            if (bean != null) {
                if(StringUtils.isEmpty(path)){
                    path = BeanUtils.getProperty(bean, "WJJLJ"); //存储路径取父目录路径
                }
                if(StringUtils.isEmpty(relationPath)){
                    relationPath = BeanUtils.getProperty(bean, "GXXWJJLJ"); //工作相关路径取父目录路径
                }
            }
        }
        map.put("WJLJ", path); //存储路径
        map.put("GXXWJLJ", relationPath); //工作相关路径
        dao.insert(conn, "T_XTGL_WDZX_WJ", map);
    }

    /**
     * Adds one row linking a file to a business record. Note the mapping: id goes to YWXH, type to
     * ZYWLX, fileId to WDXH, and parentType to YWLX. XH is freshly generated, so calling twice
     * with the same arguments creates two link rows.
     */
    @Override
    public void saveDocumentInfo(Connection conn, String id, String type, String fileId, String parentType) {
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("XH", UniqueIDGenerator.getInstance().generate());
        map.put("YWXH", id);
        map.put("ZYWLX", type);
        map.put("WDXH", fileId);
        map.put("YWLX", parentType);
        dao.insert(conn, "T_XTGL_WDZX_WDXX", map);
    }

    /**
     * FormBeanDAO.select gets a map whose only entry is XH=fileId. saveHistoryOperation treats a
     * null result as a file that does not exist.
     */
    @Override
    public DynaBean selectFile(Connection conn, String fileId) {
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("XH", fileId);
        return dao.select(conn, "T_XTGL_WDZX_WJ", map);
    }

    /**
     * Creates the recycle record and returns its generated XH. When lx is "1", the name and path
     * come from the folder columns WJJMC and GXXWJJLJ, and HZM is left unset. Any other lx,
     * including null ("1".equals is null-safe), reads the file columns WJMC, WJHZM and GXXWJLJ, so
     * the folder argument may hold a file row.
     */
    @Override
    public String insertTXtglWdzxHsz(Connection conn, String lx, DynaBean folder) {
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        // queryRecoverDocByRecoverId and deleteRecoverDocByRecoverId match this XH, and the _HSZ
        // copy tables are read and cleared by the same value in their HSXH column.
        String id = UniqueIDGenerator.getInstance().generate();
        map.put("XH", id);
        map.put("SCR", ActionHelper.getShareName());
        map.put("SCSJ", new Date());
        map.put("LX", lx);
        if ("1".equals(lx)) { //文件目录
            map.put("MC", BeanUtils.getString(folder, "WJJMC"));
            map.put("LJ", BeanUtils.getString(folder, "GXXWJJLJ"));
        } else { //文件
            map.put("MC", BeanUtils.getString(folder, "WJMC"));
            map.put("HZM", BeanUtils.getString(folder, "WJHZM"));
            map.put("LJ", BeanUtils.getString(folder, "GXXWJLJ"));
        }
        dao.insert(conn, "T_XTGL_WDZX_HSZ", map);
        return id;
    }

    /**
     * Copies file rows into T_XTGL_WDZX_WJ_HSZ with INSERT ... SELECT and appends hsxh as the last
     * column, HSXH. When lx is "1", path is a substring pattern, and every file whose GXXWJLJ
     * contains it is copied. Otherwise path is used as a file XH and at most that one row is
     * copied. The INSERT and SELECT column lists must stay in the same order.
     */
    @Override
    public void insertTXtglWdzxWjHsz(Connection conn, String lx, String hsxh, String path) {
        JdbcDAO jdbcDAO = new JdbcDAO();
        QueryHelper query = new QueryHelper();
        StringBuffer sql = new StringBuffer();
        if ("1".equals(lx)) {
            sql.append("INSERT INTO T_XTGL_WDZX_WJ_HSZ(XH,WJMC,WJDX,WJHZM,WJJXH,SFSK,WJLJ,CJSJ,XGSJ,CJR,XGR,WJTQNR,WJFCJG,PXH,BZ,ORGID,SCR,SCSJ,SKBH,GXXWJLJ,HSXH)");
            sql.append("SELECT XH,WJMC,WJDX,WJHZM,WJJXH,SFSK,WJLJ,CJSJ,XGSJ,CJR,XGR,WJTQNR,WJFCJG,PXH,BZ,ORGID,SCR,SCSJ,SKBH,GXXWJLJ,? FROM T_XTGL_WDZX_WJ WHERE GXXWJLJ LIKE ?");
        } else {
            sql.append("INSERT INTO T_XTGL_WDZX_WJ_HSZ(XH,WJMC,WJDX,WJHZM,WJJXH,SFSK,WJLJ,CJSJ,XGSJ,CJR,XGR,WJTQNR,WJFCJG,PXH,BZ,ORGID,SCR,SCSJ,SKBH,GXXWJLJ,HSXH)");
            sql.append("SELECT XH,WJMC,WJDX,WJHZM,WJJXH,SFSK,WJLJ,CJSJ,XGSJ,CJR,XGR,WJTQNR,WJFCJG,PXH,BZ,ORGID,SCR,SCSJ,SKBH,GXXWJLJ,? FROM T_XTGL_WDZX_WJ WHERE XH = ?");
        }
        query.setHql(sql.toString());
        // hsxh is bound first because its placeholder sits in the SELECT list, before the WHERE
        // placeholder.
        query.addParameter(Types.VARCHAR, hsxh);
        // This check must agree with the one above: the first choice picked the WHERE clause, and
        // this one binds the matching value. For example, lx "1" with path "p1" binds "%p1%". A
        // null path here becomes the pattern "%null%".
        if ("1".equals(lx)) { //目录
            query.addParameter(Types.VARCHAR, "%" + path + "%");
        } else { //文件
            query.addParameter(Types.VARCHAR, path);
        }
        jdbcDAO.executeSQL(conn, query);

    }
    /**
     * Copies every folder row whose GXXWJJLJ contains path into T_XTGL_WDZX_WJJ_HSZ, tagged with
     * hsxh in HSXH. There is no single-row variant. The binding order follows the same placeholder
     * order as the file version.
     */
    @Override
    public void insertTXtglWdzxWjjHsz(Connection conn, String hsxh, String path) {
        JdbcDAO jdbcDAO = new JdbcDAO();
        QueryHelper query = new QueryHelper();
        StringBuffer sql = new StringBuffer();
        //目录的话，针对所有子目录和文件，都要移入回收站，哪怕是空目录。
        sql.append("INSERT INTO T_XTGL_WDZX_WJJ_HSZ(XH,WJJMC,SJWJJXH,SFSK,WJJLJ,PXH,BZ,CJR,CJSJ,XGR,XGSJ,ORGID,SCR,SCSJ,GXXWJJLJ,HSXH)");
        sql.append("SELECT XH,WJJMC,SJWJJXH,SFSK,WJJLJ,PXH,BZ,CJR,CJSJ,XGR,XGSJ,ORGID,SCR,SCSJ,GXXWJJLJ,? FROM T_XTGL_WDZX_WJJ WHERE GXXWJJLJ LIKE ?");
        query.setHql(sql.toString());
        query.addParameter(Types.VARCHAR, hsxh);
        query.addParameter(Types.VARCHAR, "%" + path + "%");
        jdbcDAO.executeSQL(conn, query);
    }

    /**
     * Removes exactly the file row whose XH matches, and leaves link and permission rows
     * untouched.
     */
    @Override
    public void deleteFileByFileId(Connection connection, String fileId) {
        JdbcDAO jdbcDAO = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_XTGL_WDZX_WJ WHERE XH = ?");
        query.addParameter(Types.VARCHAR, fileId);
        jdbcDAO.executeSQL(connection, query);
    }

    /**
     * Despite the parameter name, this does not match WJJXH. It removes every file row whose
     * GXXWJLJ contains the value anywhere in the string, so a file several levels down goes too if
     * its path string includes the id.
     */
    @Override
    public void deleteFileByFolderId(Connection conn, String WJJXH) {
        JdbcDAO jdbcDAO = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_XTGL_WDZX_WJ WHERE GXXWJLJ LIKE ?");
        query.addParameter(Types.VARCHAR, "%" + WJJXH + "%");
        jdbcDAO.executeSQL(conn, query);
    }

    /**
     * Removes every folder row whose GXXWJJLJ contains folderId as a substring. The folder's own
     * row goes only if its own GXXWJJLJ contains the id.
     */
    @Override
    public void deleteFolderByFolderId(Connection conn, String folderId) {
        JdbcDAO jdbcDAO = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_XTGL_WDZX_WJJ WHERE GXXWJJLJ LIKE ?");
        query.addParameter(Types.VARCHAR, "%" + folderId + "%");
        jdbcDAO.executeSQL(conn, query);
    }

    /**
     * Returns only the WDXH column of one link row, found by the link's own XH.
     */
    @Override
    public DynaBean selectTXtglWdzxWdxx(Connection connection, String xh) {
        JdbcDAO jdbcDAO = new JdbcDAO();
        QueryHelper query = new QueryHelper("SELECT WDXH FROM T_XTGL_WDZX_WDXX WHERE XH = ?");
        query.addParameter(Types.VARCHAR, xh);
        return jdbcDAO.getSingleRow(connection, query);
    }

    /**
     * Deletes one link row by its own XH. deleteWdxxByFileId removes every link that points at a
     * file instead.
     */
    @Override
    public void deleteTXtglWdzxWdxx(Connection connection, String xh) {
        JdbcDAO jdbcDAO = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_XTGL_WDZX_WDXX WHERE XH = ?");
        query.addParameter(Types.VARCHAR, xh);
        jdbcDAO.executeSQL(connection, query);
    }

    /**
     * Records a reference from a business record to a document under a new XH. YMLJ keeps loadURL
     * verbatim, and queryReferFilesByUrl matches it with plain equality.
     */
    @Override
    public void insertTXtglWdzxYywd(Connection connection, String ywxh, String ywlx, String xh, String wdlx, String loadURL) {
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("XH", UniqueIDGenerator.getInstance().generate());
        map.put("YWXH", ywxh); //业务序号
        map.put("YWLX", ywlx); //业务类型
        map.put("WDXH", xh); //文档序号
        map.put("WDLX", wdlx); //引用文档类型
        map.put("YMLJ", loadURL); //页面界面

        dao.insert(connection, "T_XTGL_WDZX_YYWD", map);
    }

    /**
     * Deletes the reference row whose XH is given, via a single-entry column map.
     */
    @Override
    public void deleteTXtglWdzxYywd(Connection connection, String xh) {
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("XH", xh);
        dao.delete(connection, "T_XTGL_WDZX_YYWD", map);
    }

    /**
     * The LEFT JOIN keeps link rows whose WDXH has no file row, and their WJ.* columns come back
     * null. The aliased WDXX columns (WDXXXH and the rest) keep the link's XH apart from WJ.XH,
     * which WJ.* also returns. Rows are ordered by the link's creation time, newest first.
     */
    @Override
    public List<DynaBean> queryDocument(Connection connection, String ywxh, String ywlx) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT WDXX.XH AS WDXXXH,WDXX.YWXH AS YWXH,WDXX.YWLX AS YWLX,WDXX.ZYWLX AS ZYWLX,WJ.* FROM T_XTGL_WDZX_WDXX WDXX ");
        buffer.append(" LEFT JOIN T_XTGL_WDZX_WJ WJ ON WDXX.WDXH = WJ.XH ");
        buffer.append(" WHERE WDXX.YWXH = ? AND WDXX.YWLX = ? ORDER BY WDXX.CJSJ DESC");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, ywxh);
        helper.addParameter(Types.VARCHAR, ywlx);
        return dao.getListValue(connection, helper);
    }


    /**
     * Same as queryDocument, plus a filter on WJ.SCR. Because that filter sits in WHERE, link rows
     * with no matching file have a null SCR and drop out, so in effect this is an inner join.
     * saveFile fills SCR from ActionHelper.getShareId().
     */
    @Override
    public List<DynaBean> queryDocuments(Connection connection, String ywxh, String ywlx,String userId) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT WDXX.XH AS WDXXXH,WDXX.YWXH AS YWXH,WDXX.YWLX AS YWLX,WDXX.ZYWLX AS ZYWLX,WJ.* FROM T_XTGL_WDZX_WDXX WDXX ");
        buffer.append(" LEFT JOIN T_XTGL_WDZX_WJ WJ ON WDXX.WDXH = WJ.XH ");
        buffer.append(" WHERE WDXX.YWXH = ? AND WDXX.YWLX = ? AND WJ.SCR = ? ORDER BY WDXX.CJSJ DESC");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, ywxh);
        helper.addParameter(Types.VARCHAR, ywlx);
        helper.addParameter(Types.VARCHAR, userId);
        return dao.getListValue(connection, helper);
    }

    /**
     * Adds a ZYWLX filter. The three values are bound in the order the placeholders appear: YWXH,
     * YWLX, ZYWLX.
     */
    @Override
    public List<DynaBean> queryDocument(Connection connection, String ywxh, String ywlx, String zywlx) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT WDXX.XH AS WDXXXH,WDXX.YWXH AS YWXH,WDXX.YWLX AS YWLX,WDXX.ZYWLX AS ZYWLX,WJ.* FROM T_XTGL_WDZX_WDXX WDXX ");
        buffer.append(" LEFT JOIN T_XTGL_WDZX_WJ WJ ON WDXX.WDXH = WJ.XH ");
        buffer.append(" WHERE WDXX.YWXH = ? AND WDXX.YWLX = ? AND WDXX.ZYWLX = ? ORDER BY WDXX.CJSJ DESC");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, ywxh);
        helper.addParameter(Types.VARCHAR, ywlx);
        helper.addParameter(Types.VARCHAR, zywlx);
        return dao.getListValue(connection, helper);
    }

    /**
     * Combines the ZYWLX and SCR filters, and binds four values in the order the placeholders
     * appear. As in queryDocuments, links without a file row are dropped.
     */
    @Override
    public List<DynaBean> queryDocument(Connection connection, String ywxh, String ywlx, String zywlx,String userId) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT WDXX.XH AS WDXXXH,WDXX.YWXH AS YWXH,WDXX.YWLX AS YWLX,WDXX.ZYWLX AS ZYWLX,WJ.* FROM T_XTGL_WDZX_WDXX WDXX ");
        buffer.append(" LEFT JOIN T_XTGL_WDZX_WJ WJ ON WDXX.WDXH = WJ.XH ");
        buffer.append(" WHERE WDXX.YWXH = ? AND WDXX.YWLX = ? AND WDXX.ZYWLX = ? AND WJ.SCR = ? ORDER BY WDXX.CJSJ DESC");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, ywxh);
        helper.addParameter(Types.VARCHAR, ywlx);
        helper.addParameter(Types.VARCHAR, zywlx);
        helper.addParameter(Types.VARCHAR,userId);
        return dao.getListValue(connection, helper);
    }

    /**
     * Only WJMC changes. The path columns keep their stored values.
     */
    @Override
    public void updateFileName(Connection conn, String fileName, String wjxh) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "UPDATE T_XTGL_WDZX_WJ SET WJMC = ? WHERE XH = ?";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, fileName);
        helper.addParameter(Types.VARCHAR, wjxh);
        dao.executeSQL(conn, helper);
    }

    /**
     * Only WJJMC changes. GXXWJJLJ is not rewritten here, so path strings that contain the old
     * folder name stay as they were unless updateFolderPath is called.
     */
    @Override
    public void updateFolderName(Connection conn, String folderName, String wjjxh) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "UPDATE T_XTGL_WDZX_WJJ SET WJJMC = ? WHERE XH = ?";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, folderName);
        helper.addParameter(Types.VARCHAR, wjjxh);
        dao.executeSQL(conn, helper);
    }

    /**
     * Re-parents one folder by changing SJWJJXH alone. The folder's and its contents' path strings
     * are rewritten separately by updateFolderPath and updateFilePath.
     */
    @Override
    public void updateFolderParentId(Connection conn, String parentFolderId, String currentFolderId) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "UPDATE T_XTGL_WDZX_WJJ SET SJWJJXH=? WHERE XH=? ";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, parentFolderId);
        helper.addParameter(Types.VARCHAR, currentFolderId);
        dao.executeSQL(conn, helper);
    }

    /**
     * Rewrites GXXWJJLJ in every folder row that contains folderId. REPLACE swaps each occurrence
     * of oldPath for path, so "/a/b/d" with oldPath "/a/b" and path "/c/b" becomes "/c/b/d".
     * Matched rows that do not contain oldPath keep their value. Bind order: oldPath, path, then
     * the pattern.
     */
    @Override
    public void updateFolderPath(Connection conn, String oldPath, String path, String folderId) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "UPDATE T_XTGL_WDZX_WJJ SET GXXWJJLJ=REPLACE(GXXWJJLJ,?,?) WHERE GXXWJJLJ LIKE ? ";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, oldPath);
        helper.addParameter(Types.VARCHAR, path);
        helper.addParameter(Types.VARCHAR, "%" + folderId + "%");
        dao.executeSQL(conn, helper);
    }

    /**
     * Same rewrite as updateFolderPath, applied to GXXWJLJ in file rows whose related path
     * contains folderId.
     */
    @Override
    public void updateFilePath(Connection conn, String oldPath, String path, String folderId) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "UPDATE T_XTGL_WDZX_WJ SET GXXWJLJ=REPLACE(GXXWJLJ,?,?) WHERE GXXWJLJ LIKE ? ";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, oldPath);
        helper.addParameter(Types.VARCHAR, path);
        helper.addParameter(Types.VARCHAR, "%" + folderId + "%");
        dao.executeSQL(conn, helper);
    }

    /**
     * Moves one file. WJJXH is set to parentWjjxh, and WJLJ and GXXWJLJ are copied from the target
     * folder's WJJLJ and GXXWJJLJ.
     */
    @Override
    public void updateFilePathById(Connection conn, String parentWjjxh, String fileId) {
        /** 文件的父目录不为空时，父目录的路径为空情况没有处理 **/
        DynaBean bean = this.loadFolder(conn, parentWjjxh);
        // These empty defaults are what the UPDATE writes when no folder row exists for
        // parentWjjxh.
        String wjjlj = "";
        String gxxwjjlj = "";
        if (bean != null) {
            wjjlj = BeanUtils.getProperty(bean, "WJJLJ");
            gxxwjjlj = BeanUtils.getProperty(bean, "GXXWJJLJ");
        }

        JdbcDAO dao = new JdbcDAO();
        String sql = "UPDATE T_XTGL_WDZX_WJ SET WJJXH=? , WJLJ=?, GXXWJLJ = ? WHERE XH=?";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, parentWjjxh);
        helper.addParameter(Types.VARCHAR, wjjlj);
        helper.addParameter(Types.VARCHAR, gxxwjjlj);
        helper.addParameter(Types.VARCHAR, fileId);
        dao.executeSQL(conn, helper);
    }

    /**
     * Returns the whole T_XTGL_WDZX_WDTB table, unsorted.
     */
    @Override
    public List<DynaBean> queryAllIcons(Connection conn) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_WDZX_WDTB";
        QueryHelper helper = new QueryHelper(sql);
        return dao.getListValue(conn, helper);
    }

    /**
     * Every business-type row, ordered by PXH.
     */
    @Override
    public List<DynaBean> queryAllBusinessType(Connection conn) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_WDZX_YWLX ORDER BY PXH";
        QueryHelper helper = new QueryHelper(sql);
        return dao.getListValue(conn, helper);
    }

    /**
     * One business-type row whose LXBH equals ywlx.
     */
    @Override
    public DynaBean queryBusinessTypeByType(Connection conn, String ywlx) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_WDZX_YWLX WHERE LXBH = ?";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, ywlx);
        return dao.getSingleRow(conn, helper);
    }

    /**
     * Child business types whose FLXBH equals parentYwlx, ordered by PXH.
     */
    @Override
    public List<DynaBean> querySubBusinessTypeByParentType(Connection conn, String parentYwlx) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_WDZX_YWLX WHERE FLXBH = ? ORDER BY PXH";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, parentYwlx);
        return dao.getListValue(conn, helper);
    }

    /**
     * Deletes every link row whose WDXH is the given file, across all business records.
     */
    @Override
    public void deleteWdxxByFileId(Connection conn, String wjxh) {
        JdbcDAO jdbcDAO = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_XTGL_WDZX_WDXX WHERE WDXH = ?");
        query.addParameter(Types.VARCHAR, wjxh);
        jdbcDAO.executeSQL(conn, query);
    }

    /**
     * The generated XH is written into the caller's map, replacing any XH already there, so the
     * map is changed by this call. The same XH is returned. insertBmqx and insertXtjsqx below
     * follow the same pattern for their tables.
     */
    @Override
    public String insertYhqx(Connection conn, Map<String, Object> map) {
        FormBeanDAO dao = new FormBeanDAO();
        String xh = UniqueIDGenerator.getInstance().generate();
        if(null != map){
            map.put("XH", xh);
        }
        dao.insert(conn, "T_XTGL_WDZX_YHQX", map);
        return xh;
    }

    /**
     * A null map skips the update. Otherwise the map goes to FormBeanDAO.update unchanged.
     */
    @Override
    public void updateYhqx(Connection conn, Map<String, Object> map) {
        FormBeanDAO dao = new FormBeanDAO();
        if(null != map){
            dao.update(conn, "T_XTGL_WDZX_YHQX", map);
        }
    }

    @Override
    public String insertBmqx(Connection conn, Map<String, Object> map) {
        FormBeanDAO dao = new FormBeanDAO();
        String xh = UniqueIDGenerator.getInstance().generate();
        if(null != map){
            map.put("XH", xh);
        }
        dao.insert(conn, "T_XTGL_WDZX_BMQX", map);
        return xh;
    }

    @Override
    public void updateBmqx(Connection conn, Map<String, Object> map) {
        FormBeanDAO dao = new FormBeanDAO();
        if(null != map){
            dao.update(conn, "T_XTGL_WDZX_BMQX", map);
        }
    }

    /**
     * The signature takes bmbh first, but the values are bound as wjxh then bmbh to match the
     * WHERE placeholder order.
     */
    @Override
    public void deleteBmqx(Connection conn,String bmbh, String wjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper("DELETE FROM T_XTGL_WDZX_BMQX WHERE WJXH=? AND BMBH=?");
        helper.addParameter(Types.VARCHAR, wjxh);
        helper.addParameter(Types.VARCHAR, bmbh);
        dao.executeSQL(conn, helper);
    }

    @Override
    public String insertXtjsqx(Connection conn, Map<String, Object> map) {
        FormBeanDAO dao = new FormBeanDAO();
        String xh = UniqueIDGenerator.getInstance().generate();
        if(null != map){
            map.put("XH", xh);
        }
        dao.insert(conn, "T_XTGL_WDZX_XTJSQX", map);
        return xh;
    }

    @Override
    public void updateXtjsqx(Connection conn, Map<String, Object> map) {
        FormBeanDAO dao = new FormBeanDAO();
        if(null != map){
            dao.update(conn, "T_XTGL_WDZX_XTJSQX", map);
        }
    }

    /**
     * Returns the department permission row for the file, department and department role, if one
     * exists. ZZQC comes from T_ADMIN_RMS_ZZJG. The LEFT JOIN keeps the row even without an
     * organization match, in which case ZZQC is null. BMJSMC is a label from the CASE, and a
     * BMJSBH outside the six listed codes yields null because the CASE has no ELSE. WHERE 1=1 has
     * no effect.
     */
    @Override
    public DynaBean queryBmqxIsExist(Connection conn, String wjxh, String bmbh, String bmjsbh) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT BMQX.*,ZZJG.ZZQC,");
        buffer.append("(CASE WHEN BMQX.BMJSBH = 'ORG_LEADER' THEN '组织主要领导' "); //组织主要领导
        buffer.append("WHEN BMQX.BMJSBH = 'ORG_LEADERS' THEN '组织一般领导' "); //组织一般领导
        buffer.append("WHEN BMQX.BMJSBH = 'DEPT_LEADER' THEN '部门主要领导' "); //部门主要领导
        buffer.append("WHEN BMQX.BMJSBH = 'DEPT_LEADERS' THEN '部门一般领导' "); //部门一般领导
        buffer.append("WHEN BMQX.BMJSBH = 'DEPT_SPEAKER' THEN '部门对外接口人' "); //部门对外接口人
        buffer.append("WHEN BMQX.BMJSBH = 'WORKER' THEN '部门工作人员' "); //部门工作人员
        buffer.append(" end) AS BMJSMC ");
        buffer.append(" FROM T_XTGL_WDZX_BMQX BMQX  ");
        buffer.append(" LEFT JOIN T_ADMIN_RMS_ZZJG ZZJG ON ZZJG.ZZBH = BMQX.BMBH  ");
        buffer.append(" WHERE 1=1 AND BMQX.WJXH=? AND BMQX.BMBH=? AND BMQX.BMJSBH=?  ");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, wjxh);
        helper.addParameter(Types.VARCHAR, bmbh);
        helper.addParameter(Types.VARCHAR, bmjsbh);
        return dao.getSingleRow(conn, helper);
    }

    /**
     * Returns one role permission row for the file and role, with JSMC from T_ADMIN_RMS_JS. The
     * LEFT JOIN leaves JSMC null when no role row matches.
     */
    @Override
    public DynaBean queryXtjsqxIsExist(Connection conn, String wjxh, String jsxh) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append("  SELECT XTJSQX.*,JS.JSMC FROM T_XTGL_WDZX_XTJSQX XTJSQX ");
        buffer.append(" LEFT JOIN T_ADMIN_RMS_JS JS ON XTJSQX.JSXH = JS.XH ");
        buffer.append(" WHERE 1=1 AND XTJSQX.WJXH=? AND XTJSQX.JSXH=?");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, wjxh);
        helper.addParameter(Types.VARCHAR, jsxh);
        return dao.getSingleRow(conn, helper);
    }

    /**
     * Returns one user permission row for the file and user, with YHMC from T_ADMIN_RMS_YH, or
     * null YHMC if no user row matches.
     */
    @Override
    public DynaBean queryYhqxIsExist(Connection conn, String wjxh, String yhid) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(" SELECT YHQX.*,YH.YHMC FROM T_XTGL_WDZX_YHQX YHQX " +
                "LEFT JOIN T_ADMIN_RMS_YH YH ON YHQX.YHID = YH.YHID " +
                "WHERE 1=1 AND YHQX.WJXH=? AND YHQX.YHID=? ");
        helper.addParameter(Types.VARCHAR, wjxh);
        helper.addParameter(Types.VARCHAR, yhid);
        return dao.getSingleRow(conn, helper);
    }

    /**
     * Folder permission row for a folder, fetched with getSingleRow.
     */
    @Override
    public DynaBean queryFolderAuthorityByFolderId(Connection conn, String folderId) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_WJJQX WHERE WJJXH = ? ");
        helper.addParameter(Types.VARCHAR, folderId);
        return dao.getSingleRow(conn, helper);
    }

    /**
     * This and the next three methods read whole permission tables with no filter and no ordering.
     */
    @Override
    public List<DynaBean> queryAllFolderAuthority(Connection conn) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_WJJQX ");
        return dao.getListValue(conn, helper);
    }

    @Override
    public List<DynaBean> queryAllUserAuthority(Connection conn) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_YHQX ");
        return dao.getListValue(conn, helper);
    }

    @Override
    public List<DynaBean> queryAllDepartmentAuthority(Connection conn) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_BMQX ");
        return dao.getListValue(conn, helper);
    }

    @Override
    public List<DynaBean> queryAllRoleAuthority(Connection conn) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_XTJSQX ");
        return dao.getListValue(conn, helper);
    }

    /**
     * This and the next two methods fetch one permission row by the permission table's own XH.
     */
    @Override
    public DynaBean queryUserAuthorityById(Connection conn, String yhqxxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_YHQX WHERE XH = ? ");
        helper.addParameter(Types.VARCHAR, yhqxxh);
        return dao.getSingleRow(conn, helper);
    }

    @Override
    public DynaBean queryRoleAuthorityById(Connection conn, String jsqxxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_XTJSQX WHERE XH = ? ");
        helper.addParameter(Types.VARCHAR, jsqxxh);
        return dao.getSingleRow(conn, helper);
    }

    @Override
    public DynaBean queryDeptAuthorityById(Connection conn, String bmqxxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_BMQX WHERE XH = ? ");
        helper.addParameter(Types.VARCHAR, bmqxxh);
        return dao.getSingleRow(conn, helper);
    }

    /**
     * This and the next three methods delete permission rows by file (WJXH) or by folder (WJJXH).
     * Each removes every row for that id in its table.
     */
    @Override
    public void deleteUserAuthorityByDocId(Connection conn, String wjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper( " DELETE FROM T_XTGL_WDZX_YHQX WHERE WJXH = ? " );
        helper.addParameter(Types.VARCHAR, wjxh);
        dao.executeSQL(conn, helper);
    }

    @Override
    public void deleteDeptAuthorityByDocId(Connection conn, String wjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper( " DELETE FROM T_XTGL_WDZX_BMQX WHERE WJXH = ? " );
        helper.addParameter(Types.VARCHAR, wjxh);
        dao.executeSQL(conn, helper);
    }

    @Override
    public void deleteRoleAuthorityByDocId(Connection conn, String wjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper( " DELETE FROM T_XTGL_WDZX_XTJSQX WHERE WJXH = ? " );
        helper.addParameter(Types.VARCHAR, wjxh);
        dao.executeSQL(conn, helper);
    }

    @Override
    public void deleteFolderAuthorityByFolderId(Connection conn, String wjjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper( " DELETE FROM T_XTGL_WDZX_WJJQX WHERE WJJXH = ? " );
        helper.addParameter(Types.VARCHAR, wjjxh);
        dao.executeSQL(conn, helper);
    }

    /**
     * This and the next two methods list all permission rows for one file in a single table.
     */
    @Override
    public List<DynaBean> queryDeptAuthorityByDocId(Connection conn, String wjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper( " SELECT * FROM T_XTGL_WDZX_BMQX WHERE WJXH = ? " );
        helper.addParameter(Types.VARCHAR, wjxh);
        return dao.getListValue(conn, helper);
    }

    @Override
    public List<DynaBean> queryUserAuthorityByDocId(Connection conn, String wjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper( " SELECT * FROM T_XTGL_WDZX_YHQX WHERE WJXH = ? " );
        helper.addParameter(Types.VARCHAR, wjxh);
        return dao.getListValue(conn, helper);
    }

    @Override
    public List<DynaBean> queryRoleAuthorityByDocId(Connection conn, String wjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper( " SELECT * FROM T_XTGL_WDZX_XTJSQX WHERE WJXH = ? " );
        helper.addParameter(Types.VARCHAR, wjxh);
        return dao.getListValue(conn, helper);
    }

    /**
     * The value is bound as given, with no % added, so the match on WJJLJ is exactly the LIKE
     * pattern the caller passes.
     */
    @Override
    public List<DynaBean> queryFoldersByParentId(Connection conn, String wjjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper( " SELECT * FROM T_XTGL_WDZX_WJJ WHERE WJJLJ LIKE ? " );
        helper.addParameter(Types.VARCHAR, wjjxh);
        return dao.getListValue(conn, helper);
    }

    /**
     * Lists the roles of one user through the T_ADMIN_RMS_YHYJSGXB link table, where JSBH matches
     * JS.XH. The inner joins drop roles with no link row, and YH.YHID is added to each role row.
     */
    @Override
    public List<DynaBean> queryRolesByYhid(Connection connection, String yhid) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT JS.*,YH.YHID FROM T_ADMIN_RMS_JS JS ");
        buffer.append("    INNER JOIN T_ADMIN_RMS_YHYJSGXB  GX  ON GX.JSBH = JS.XH ");
        buffer.append("    INNER JOIN T_ADMIN_RMS_YH YH ON YH.YHID = GX.YHID");
        buffer.append(" WHERE YH.YHID = ? ");
        QueryHelper helper = new QueryHelper( buffer.toString() );
        helper.addParameter(Types.VARCHAR, yhid);
        return dao.getListValue(connection, helper);
    }

    /**
     * Unlike queryBmqxIsExist, this returns every department permission row for the file and
     * department, across all BMJSBH values.
     */
    @Override
    public List<DynaBean> queryDeptAuthByDeptIdAndfolderId(Connection conn, String bmbh, String wjxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper( " SELECT * FROM T_XTGL_WDZX_BMQX WHERE WJXH = ? AND BMBH = ? " );
        helper.addParameter(Types.VARCHAR, wjxh);
        helper.addParameter(Types.VARCHAR, bmbh);
        return dao.getListValue(conn, helper);
    }

    /**
     * Returns the references for a business record, each joined to its file and to the
     * T_XTGL_WDZX_WDTB row whose WDHZM equals the file's WJHZM. If several WDTB rows share a
     * suffix, a reference repeats once per row. yymwid matches YWXH and ywspyjid matches YWLX.
     */
    @Override
    public List<DynaBean> queryReferFiles(Connection conn, String yymwid, String ywspyjid) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT YYWD.XH AS YYWDXH,YYWD.YWXH,YYWD.YWLX,YYWD.WDLX,WDTB.XH AS WDTBXH,WDTB.XTBLJ,WJ.* FROM T_XTGL_WDZX_YYWD  YYWD ");
        buffer.append("     LEFT JOIN T_XTGL_WDZX_WJ WJ ON YYWD.WDXH = WJ.XH ");
        buffer.append("     LEFT JOIN T_XTGL_WDZX_WDTB WDTB ON WDTB.WDHZM = WJ.WJHZM ");
        buffer.append(" WHERE YYWD.YWXH = ? AND YYWD.YWLX = ? ORDER BY YYWD.CJSJ DESC ");
        QueryHelper helper = new QueryHelper( buffer.toString() );
        helper.addParameter(Types.VARCHAR, yymwid);
        helper.addParameter(Types.VARCHAR, ywspyjid);
        return dao.getListValue(conn, helper);
    }

    /**
     * Every user-role link with the full user row and selected role columns. GXXH keeps the link's
     * XH apart from JS.XH.
     */
    @Override
    public List<DynaBean> queryUserRolesInfo(Connection connection) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append( " SELECT GX.XH AS GXXH,YH.*,JS.XH,JS.JSMC,JS.JSXH FROM T_ADMIN_RMS_YHYJSGXB GX ");
        buffer.append("     INNER JOIN T_ADMIN_RMS_YH YH ON YH.YHID = GX.YHID");
        buffer.append("     INNER JOIN T_ADMIN_RMS_JS JS ON JS.XH = GX.JSBH");
        QueryHelper helper = new QueryHelper( buffer.toString() );
        return dao.getListValue(connection, helper);
    }

    /**
     * Same joins as queryReferFiles, but references are selected by an exact YMLJ match instead of
     * YWXH.
     */
    @Override
    public List<DynaBean> queryReferFilesByUrl(Connection conn, String ymlj, String ywspyjid) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT YYWD.XH AS YYWDXH,YYWD.YWXH,YYWD.YWLX,YYWD.WDLX,WDTB.XH AS WDTBXH,WDTB.XTBLJ,WJ.* FROM T_XTGL_WDZX_YYWD  YYWD ");
        buffer.append("     LEFT JOIN T_XTGL_WDZX_WJ WJ ON YYWD.WDXH = WJ.XH ");
        buffer.append("     LEFT JOIN T_XTGL_WDZX_WDTB WDTB ON WDTB.WDHZM = WJ.WJHZM ");
        buffer.append(" WHERE YYWD.YMLJ = ? AND YYWD.YWLX = ? ORDER BY YYWD.CJSJ DESC ");
        QueryHelper helper = new QueryHelper( buffer.toString() );
        helper.addParameter(Types.VARCHAR, ymlj);
        helper.addParameter(Types.VARCHAR, ywspyjid);
        return dao.getListValue(conn, helper);
    }

    /**
     * Reads one T_XTGL_WDZX_HSZ row by its XH, the id that insertTXtglWdzxHsz returns.
     */
    @Override
    public DynaBean queryRecoverDocByRecoverId(Connection conn, String hsxh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_HSZ WHERE XH = ?");
        query.addParameter(Types.VARCHAR, hsxh);
        return dao.getSingleRow(conn, query);
    }

    /**
     * path is a comma-separated list of folder XH values, optionally single-quoted. One
     * placeholder is built per entry. For example, "'a', 'b'" gives "IN (?,?)" bound to a and b.
     * NOT IN skips folders already present, so a repeated call adds nothing new. A null path
     * becomes the single id "null", and an empty string binds one empty id.
     */
    @Override
    public void recoverFolderByPath(Connection conn, String path) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer(" INSERT INTO T_XTGL_WDZX_WJJ(XH,WJJMC,SJWJJXH,SFSK,WJJLJ,PXH,BZ,CJR,CJSJ,XGR,XGSJ,ORGID,SCR,SCSJ,GXXWJJLJ)");
        String[] ids = String.valueOf(path).split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        sql.append(" SELECT XH,WJJMC,SJWJJXH,SFSK,WJJLJ,PXH,BZ,CJR,CJSJ,XGR,XGSJ,ORGID,SCR,SCSJ,GXXWJJLJ FROM T_XTGL_WDZX_WJJ_HSZ WHERE XH IN (" + placeholders + ") AND XH NOT IN (SELECT XH FROM T_XTGL_WDZX_WJJ)");
        QueryHelper query = new QueryHelper(sql.toString());
        for (String id : ids) {
            query.addParameter(Types.VARCHAR, unquoteId(id));
        }
        dao.executeSQL(conn, query);
    }

    /**
     * Trims the value and strips one surrounding pair of single quotes, then collapses doubled
     * quotes, so " 'x''y' " becomes x'y. A lone "'" or an unquoted value is only trimmed.
     */
    private static String unquoteId(String value) {
        String id = value.trim();
        if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
            id = id.substring(1, id.length() - 1).replace("''", "'");
        }
        return id;
    }

    /**
     * Copies back every folder tagged with hsxh that is not already live, and leaves the recycle
     * copies in place. deleteRecoverFolderByRecoverId must run after this step: run first, it
     * would leave nothing to copy.
     */
    @Override
    public void recoverFolderByRecoverId(Connection conn, String hsxh) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer(" INSERT INTO T_XTGL_WDZX_WJJ(XH,WJJMC,SJWJJXH,SFSK,WJJLJ,PXH,BZ,CJR,CJSJ,XGR,XGSJ,ORGID,SCR,SCSJ,GXXWJJLJ)");
        sql.append(" SELECT XH,WJJMC,SJWJJXH,SFSK,WJJLJ,PXH,BZ,CJR,CJSJ,XGR,XGSJ,ORGID,SCR,SCSJ,GXXWJJLJ FROM T_XTGL_WDZX_WJJ_HSZ WHERE HSXH = ? AND XH NOT IN (SELECT XH FROM T_XTGL_WDZX_WJJ)");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, hsxh);
        dao.executeSQL(conn, query);
    }

    /**
     * Copies every file row tagged with hsxh back into T_XTGL_WDZX_WJ, with the same column order
     * on both sides. The recycle copies stay until deleteRecoverFileByRecoverId runs.
     */
    @Override
    public void recoverFileByRecoverId(Connection conn, String hsxh) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer(" INSERT INTO T_XTGL_WDZX_WJ(XH,WJMC,WJDX,WJHZM,WJJXH,SFSK,WJLJ,CJSJ,XGSJ,CJR,XGR,WJTQNR,WJFCJG,PXH,BZ,ORGID,SCR,SCSJ,SKBH,GXXWJLJ)");
        sql.append(" SELECT XH,WJMC,WJDX,WJHZM,WJJXH,SFSK,WJLJ,CJSJ,XGSJ,CJR,XGR,WJTQNR,WJFCJG,PXH,BZ,ORGID,SCR,SCSJ,SKBH,GXXWJLJ FROM T_XTGL_WDZX_WJ_HSZ WHERE HSXH = ?");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, hsxh);
        dao.executeSQL(conn, query);
    }

    /**
     * Clears every recycled file row tagged with hsxh.
     */
    @Override
    public void deleteRecoverFileByRecoverId(Connection conn, String hsxh) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer("DELETE FROM T_XTGL_WDZX_WJ_HSZ WHERE HSXH = ?");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, hsxh);
        dao.executeSQL(conn, query);
    }

    /**
     * Clears every recycled folder row tagged with hsxh.
     */
    @Override
    public void deleteRecoverFolderByRecoverId(Connection conn, String hsxh) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer("DELETE FROM T_XTGL_WDZX_WJJ_HSZ WHERE HSXH = ?");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, hsxh);
        dao.executeSQL(conn, query);
    }

    /**
     * Removes the recycle record itself, matched by its own XH, not by HSXH.
     */
    @Override
    public void deleteRecoverDocByRecoverId(Connection conn, String xh) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer("DELETE FROM T_XTGL_WDZX_HSZ WHERE XH = ?");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, xh);
        dao.executeSQL(conn, query);
    }

    /**
     * Selects recycled files by HSXH. When insertTXtglWdzxWjHsz ran with lx "1", several rows can
     * share that value, and the one returned is whichever getSingleRow yields.
     */
    @Override
    public DynaBean queryRecoverFileByRecoverId(Connection conn, String xh) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper(" SELECT * FROM T_XTGL_WDZX_WJ_HSZ WHERE HSXH = ?");
        query.addParameter(Types.VARCHAR, xh);
        return dao.getSingleRow(conn, query);
    }

    /**
     * Adds one link row under a new XH that joins a business record (GLXH and GLLX) and RWBH to a
     * file.
     */
    @Override
    public void insertTXtglWdzxSkwdylcgxb(Connection connection, String glxh, String gllx, String rwbh, String wjxh) {
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("XH", UniqueIDGenerator.getInstance().generate());
        map.put("GLXH", glxh);
        map.put("GLLX", gllx);
        map.put("RWBH", rwbh);
        map.put("WJXH", wjxh);
        dao.insert(connection, "T_XTGL_WDZX_SKWDYLCGXB", map);
    }

    /**
     * Deletes every SKWDYLCGXB link for the file, matched on WJXH.
     */
    @Override
    public void deleteControledFlieByFileID(Connection connection, String fileId) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper helper = new QueryHelper("DELETE FROM T_XTGL_WDZX_SKWDYLCGXB WHERE WJXH = ?");
        helper.addParameter(Types.VARCHAR, fileId);
        dao.executeSQL(connection,helper);
    }

    /**
     * Updates the file row whose XH is fileId. The map carries XH next to the changed columns,
     * sets SKBH to the new value and forces SFSK to "1".
     */
    @Override
    public void updateControledFileSeq(Connection connection, String fileId, String nextSFSKSeq) {
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("XH",fileId);
        map.put("SKBH",nextSFSKSeq);
        map.put("SFSK","1");
        dao.update(connection,"T_XTGL_WDZX_WJ",map);
    }

    /**
     * Every SKWDYLCGXB link row for a business id, with no join to the file table.
     */
    @Override
    public List<DynaBean> queryControledFilesByBusinessId(Connection connection, String businessId) {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("SELECT * FROM T_XTGL_WDZX_SKWDYLCGXB WHERE GLXH = ?");
        query.addParameter(Types.VARCHAR,businessId);
        return dao.getListValue(connection,query);
    }

    /**
     * The LEFT JOIN keeps links whose file row is gone, with null WJ.* columns. GXBXH keeps the
     * link's XH apart from WJ.XH.
     */
    @Override
    public List<DynaBean> queryControledFiles(Connection connection, String ywxh, String ywlx) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT GXB.XH AS  GXBXH,GXB.GLXH,GXB.GLLX,GXB.RWBH, WJ.* FROM T_XTGL_WDZX_SKWDYLCGXB GXB ");
        buffer.append(" 	LEFT JOIN T_XTGL_WDZX_WJ WJ ON GXB.WJXH = WJ.XH ");
        buffer.append(" WHERE GXB.GLXH = ? AND GXB.GLLX = ?");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, ywxh);
        helper.addParameter(Types.VARCHAR,ywlx);
        return dao.getListValue(connection, helper);
    }

    /**
     * Other files that share the SKBH, excluding oldFileId itself.
     */
    @Override
    public List<DynaBean> queryOtherControledFilesBySeq(Connection connection, String oldFileId, String skbh) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT * FROM T_XTGL_WDZX_WJ WHERE SKBH = ? AND XH != ? ");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, skbh);
        helper.addParameter(Types.VARCHAR, oldFileId);

        return dao.getListValue(connection, helper);
    }

    /**
     * Repoints user permissions from oldFileId to fileId. The new id is bound first to match SET
     * before WHERE. The next two methods do the same for department and role permissions, and the
     * folder permission table is not touched.
     */
    @Override
    public void updateUserAuthByFileId(Connection connection, String fileId, String oldFileId) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append("  UPDATE T_XTGL_WDZX_YHQX SET WJXH = ? WHERE WJXH = ? ");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, fileId);
        helper.addParameter(Types.VARCHAR, oldFileId);
        dao.executeSQL(connection,helper);
    }

    @Override
    public void updateDeptAuthByFileId(Connection connection, String fileId, String oldFileId) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append("  UPDATE T_XTGL_WDZX_BMQX SET WJXH = ? WHERE WJXH = ? ");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, fileId);
        helper.addParameter(Types.VARCHAR, oldFileId);
        dao.executeSQL(connection,helper);
    }

    @Override
    public void updateRoleAuthByFileId(Connection connection, String fileId, String oldFileId) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append("  UPDATE T_XTGL_WDZX_XTJSQX SET WJXH = ? WHERE WJXH = ? ");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, fileId);
        helper.addParameter(Types.VARCHAR, oldFileId);
        dao.executeSQL(connection,helper);
    }


    /**
     * Same column mapping as saveDocumentInfo (type to ZYWLX, parentType to YWLX), written to
     * T_XTGL_WDZX_WDXX_HISTORY instead.
     */
    @Override
    public void saveHistoryDocumentInfo(Connection conn, String id, String type, String fileId, String parentType){
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<>();
        map.put("XH", UniqueIDGenerator.getInstance().generate());
        map.put("YWXH", id);
        map.put("ZYWLX", type);
        map.put("WDXH", fileId);
        map.put("YWLX", parentType);
        dao.insert(conn, "T_XTGL_WDZX_WDXX_HISTORY", map);
    }


    /**
     * Reads links from the history table but joins files from the live T_XTGL_WDZX_WJ table, so
     * files that no longer exist come back with null WJ.* columns.
     */
    @Override
    public List<DynaBean> queryHistoryDocument(Connection connection, String ywxh, String ywlx){
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT WDXX.XH AS WDXXXH,WDXX.YWXH AS YWXH,WDXX.YWLX AS YWLX,WDXX.ZYWLX AS ZYWLX,WJ.* FROM T_XTGL_WDZX_WDXX_HISTORY WDXX ");
        buffer.append(" LEFT JOIN T_XTGL_WDZX_WJ WJ ON WDXX.WDXH = WJ.XH ");
        buffer.append(" WHERE WDXX.YWXH = ? AND WDXX.YWLX = ? ORDER BY WDXX.CJSJ DESC");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, ywxh);
        helper.addParameter(Types.VARCHAR, ywlx);
        return dao.getListValue(connection, helper);
    }

    /**
     * Each time bound is optional and inclusive. The SQL condition and its parameter are added
     * under the same isNotEmpty check, so placeholders and bindings stay aligned. With only
     * endTime set, the bound values are ywxh, ywlx, endTime. Time strings are passed as VARCHAR
     * with the mask 'YYYY-MM-DD HH24:MI:SS'.
     */
    @Override
    public List<DynaBean> queryHistoryDocumentByDate(Connection connection, String ywxh, String ywlx, String startTime, String endTime) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT WDXX.XH AS WDXXXH,WDXX.YWXH AS YWXH,WDXX.YWLX AS YWLX,WDXX.ZYWLX AS ZYWLX,WJ.* FROM T_XTGL_WDZX_WDXX_HISTORY WDXX ");
        buffer.append(" LEFT JOIN T_XTGL_WDZX_WJ WJ ON WDXX.WDXH = WJ.XH ");
        buffer.append(" WHERE WDXX.YWXH = ? AND WDXX.YWLX = ? ");
        if (StringUtils.isNotEmpty(startTime)) {
            buffer.append(" AND WDXX.CJSJ >= U_POWER.P_TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ");
        }
        if (StringUtils.isNotEmpty(endTime)) {
            buffer.append(" AND WDXX.CJSJ <= U_POWER.P_TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ");
        }
        buffer.append(" ORDER BY WDXX.CJSJ DESC ");
        QueryHelper helper = new QueryHelper(buffer.toString());
        helper.addParameter(Types.VARCHAR, ywxh);
        helper.addParameter(Types.VARCHAR, ywlx);
        if (StringUtils.isNotEmpty(startTime)) {
            helper.addParameter(Types.VARCHAR, startTime);
        }
        if (StringUtils.isNotEmpty(endTime)) {
            helper.addParameter(Types.VARCHAR, endTime);
        }
        return dao.getListValue(connection, helper);
    }

    /**
     * 保存历史活动记录
     * @param conn
     * @param lx 类型（1文件夹，0文件）
     * @param wdxh 文档序号
     * @param wdmc 文档名称
     * @param czlx 操作类型
     * @param czqnr 操作前内容
     * @param czhnr 操作后内容
     * @return 返回新增加的序号
     */
    @Override
    public String saveHistoryOperation(Connection conn, String lx, String wdxh, String wdmc, String czlx,
                                       String czqnr, String czhnr) {
        // When no name is passed, it is looked up: lx "1" reads the folder's WJJMC, and any other
        // lx reads the file's WJMC. If that row is missing, wdmc stays as passed.
        Map<String, Object> map = new HashMap<String, Object>();
        if(StringUtils.isEmpty(wdmc)){
            if ("1".equals(lx)) {
                DynaBean dynaBean = this.loadFolder(conn, wdxh);
                if (dynaBean != null) {
                    wdmc = BeanUtils.getProperty(dynaBean, "WJJMC");
                }
            } else {
                DynaBean dynaBean = this.selectFile(conn, wdxh);
                if (dynaBean != null) {
                    wdmc = BeanUtils.getProperty(dynaBean, "WJMC");
                }
            }
        }
        // The generated XH is both stored and returned, and CZRXM and JLSJ are stamped from
        // ActionHelper.getShareName() and the current time.
        String xh = UniqueIDGenerator.getInstance().generate();
        map.put("XH", xh);
        map.put("LX", lx);
        map.put("WDXH", wdxh);
        map.put("WDMC", wdmc);
        map.put("CZLX", czlx);
        map.put("CZQNR", czqnr);
        map.put("CZHNR", czhnr);
        map.put("CZRXM",  ActionHelper.getShareName());
        map.put("JLSJ",  new Date());
        FormBeanDAO dao = new FormBeanDAO();
        dao.insert(null, "T_XTGL_WDZX_LSJL", map);
        return xh;
    }


}
