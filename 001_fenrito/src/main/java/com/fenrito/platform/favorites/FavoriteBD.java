/*
 * Reads and writes a user's favorites folders and their entries, in tables whose names every
 * public method takes as an argument. It maps result rows (DynaBeans) onto TFavoritesYhscj folders
 * and FavoriteContent entries. A folder tree is filled in two steps: getFavoriteDirs loads the
 * user's folders into a root, then getFavorites walks those folders and attaches each folder's
 * entries. Writes go through buildHelper, which builds an INSERT listing only the filled-in
 * fields, and deleteContent, which removes one entry by XH. All SQL runs through the instance's
 * JdbcDAO with values bound as parameters; only the table name is placed into the SQL text.
 */
package com.fenrito.platform.favorites;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

public class FavoriteBD {

    /**
     * Shared by every query in this class; each call passes null as its first argument.
     */
    JdbcDAO dao = new JdbcDAO();

    /**
     * 新增收藏夹条目
     * 
     * @param content 收藏夹条目对象
     * @return 成功 - true,失败 - false
     */
    public boolean saveFavoriteContent(String tabName, FavoriteContent content) {
        // Reports success when the INSERT affected at least one row; a count of zero gives false.
        boolean flag = false;

        QueryHelper helper = buildHelper(tabName, content);
        int count = dao.executeSQL(null, helper);
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 查询获取收藏夹父对象
     * 
     * @param root
     * @return
     */
    public TFavoritesYhscj getFavoriteDirs(String tabName, TFavoritesYhscj root) {
        // Loads every folder row of root's user, sorted by PXH, and appends each mapped folder to
        // root's own folder list. Root must carry YHXH. Folders already in that list are kept, so
        // a second call on the same root adds the folders again.
        String sql = "SELECT * FROM " + tabName + " WHERE YHXH = ? ORDER BY PXH";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, root.getYhxh());
        List<DynaBean> list = dao.getListValue(null, helper);
        for ( int i = 0; i < list.size(); i++ ) {
            root.getFavoriteDirs().add(getDir(list.get(i)));
        }
        return root;
    }

    /**
     * 递归查询获取收藏夹及其子目录中的条目
     * 
     * @return
     */
    public TFavoritesYhscj getFavorites(String tabName, TFavoritesYhscj scj) {
        // Children are filled before this folder's own entries, depth first, so on return every
        // folder reached from scj holds its entries. Only folders already in the folder lists are
        // visited, because the method never queries for subfolders itself.
        if (scj.getFavoriteDirs().size() > 0) {
            for ( int i = 0; i < scj.getFavoriteDirs().size(); i++ ) {
                getFavorites(tabName, scj.getFavoriteDirs().get(i));
            }
        }
        // Entries are matched on both the folder's XH and the user's YHXH, sorted by SCSJ, and
        // appended to the folder's entry list in that order.
        String sql = "SELECT * FROM " + tabName + " WHERE SCJXH = ? AND YHXH = ? ORDER BY SCSJ";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, scj.getXh());
        helper.addParameter(Types.VARCHAR, scj.getYhxh());
        List<DynaBean> list = dao.getListValue(null, helper);
        for ( int i = 0; i < list.size(); i++ ) {
            scj.getFavorites().add(full(list.get(i)));
        }
        return scj;
    }

    /**
     * 根据条目对象，返回最为完整的条目对象信息
     * 
     * @param content 条目对象
     * @return 条目对象
     */
    public FavoriteContent getContent(String tabName, FavoriteContent content) {
        // With no content or no XH there is nothing to look up, so the argument is returned as is.
        if (null == content || null == content.getXh()) {
            return content;
        }
        String sql = "SELECT * FROM " + tabName + " WHERE XH = ?";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, content.getXh());
        DynaBean bean = dao.getSingleRow(null, helper);
        // The input object is replaced, not updated: the result is a new FavoriteContent built
        // from the row, so fields set only on the argument are dropped.
        content = full(bean);
        return content;
    }

    /**
     * 删除条目信息
     * 
     * @param id
     * @return 存在true,不存在 false
     */
    public boolean deleteContent(String tabName, String id) {
        boolean flag = false;
        // Deletes by XH. True means at least one row was removed; false means no row had that XH.
        String sql = "DELETE FROM " + tabName + " WHERE XH = ?";
        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, id);
        int i = dao.executeSQL(null, helper);
        if (i > 0) {
            flag = true;
        }
        return flag;
    }

    // ---------------------------- 实体转换 ---------------------------------------//

    /**
     * 父目录实例化方法
     * 
     * @param bean
     * @return
     */
    private TFavoritesYhscj getDir(DynaBean bean) {
        // Maps one folder row, trimming each text column. A null bean gives null, and a null
        // column leaves that field at its default.
        TFavoritesYhscj scj = null;
        if (null != bean) {
            scj = new TFavoritesYhscj();
            Object obj = bean.get("XH");
            if (null != obj) {
                scj.setXh(StringUtils.trim(obj.toString()));
            }
            obj = bean.get("YHXH");
            if (null != obj) {
                scj.setYhxh(StringUtils.trim(obj.toString()));
            }
            obj = bean.get("SCJMC");
            if (null != obj) {
                scj.setScjmc(StringUtils.trim(obj.toString()));
            }
            obj = bean.get("SCJMS");
            if (null != obj) {
                scj.setScjms(StringUtils.trim(obj.toString()));
            }
            obj = bean.get("PXH");
            if (null != obj) {
                // PXH and GXCS are parsed from their text form, so a value whose text is not a
                // plain integer, such as "3.0", throws NumberFormatException.
                scj.setPxh(Integer.parseInt(obj.toString()));
            }
            obj = bean.get("GXCS");
            if (null != obj) {
                scj.setGxcs(Integer.parseInt(obj.toString()));
            }
            obj = bean.get("ORGID");
            if (null != obj) {
                scj.setOrgId(StringUtils.trim(obj.toString()));
            }
        }
        return scj;
    }

    /**
     * 实例化 收藏夹条目完整属性
     * 
     * @return
     */
    private FavoriteContent full(DynaBean bean) {
        // Maps one entry row without trimming. Unlike getDir, a null bean yields an empty
        // FavoriteContent rather than null.
        FavoriteContent content = new FavoriteContent();
        if (null != bean) {
            Object obj = bean.get("XH");
            if (null != obj) {
                content.setXh(obj.toString());
            }
            obj = bean.get("SCJLXXH");
            if (null != obj) {
                content.setScjlxxh(obj.toString());
            }
            obj = bean.get("SCJXH");
            if (null != obj) {
                content.setScjxh(obj.toString());
            }
            obj = bean.get("SCSJ");
            if (null != obj) {
                // SCSJ is cast directly, so the column value must already be a java.util.Date;
                // java.sql.Timestamp and java.sql.Date both qualify.
                content.setScsj((Date) obj);
            }
            obj = bean.get("YHXH");
            if (null != obj) {
                content.setYhxh(obj.toString());
            }
            obj = bean.get("BT");
            if (null != obj) {
                content.setBt(obj.toString());
            }
            obj = bean.get("MS");
            if (null != obj) {
                content.setMs(obj.toString());
            }
            obj = bean.get("NRLJ");
            if (null != obj) {
                content.setNrlj(obj.toString());
            }
            obj = bean.get("FJXX1");
            if (null != obj) {
                content.setFjxx1(obj.toString());
            }
            obj = bean.get("FJXX2");
            if (null != obj) {
                content.setFjxx2(obj.toString());
            }
            obj = bean.get("FJXX3");
            if (null != obj) {
                content.setFjxx3(obj.toString());
            }
            obj = bean.get("FJXX4");
            if (null != obj) {
                content.setFjxx4(obj.toString());
            }
            obj = bean.get("FJXX5");
            if (null != obj) {
                content.setFjxx5(obj.toString());
            }
            obj = bean.get("FJXX6");
            if (null != obj) {
                content.setFjxx6(obj.toString());
            }
            obj = bean.get("GXCS");
            if (null != obj) {
                content.setGxcs(Integer.parseInt(obj.toString()));
            }
            obj = bean.get("ORGID");
            if (null != obj) {
                content.setOrgId(obj.toString());
            }
            obj = bean.get("LX");
            if (null != obj) {
                content.setLx(obj.toString());
            }
        }
        return content;
    }

    /**
     * Builds a parameterised INSERT that names only fields with a value. Each present field
     * appends its column name, a matching "?" via addComma, and its parameter, all in the same
     * order, so names, placeholders and bound values stay aligned. Fields for which
     * StringUtils.isEmpty is true are left out of the column list, so the table's column defaults
     * apply to them.
     */
    private QueryHelper buildHelper(String tabName, FavoriteContent content) {
        StringBuilder colName = new StringBuilder();
        StringBuilder colDesc = new StringBuilder();
        QueryHelper helper = new QueryHelper();

        String param = content.getXh();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("XH");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getScjlxxh();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("SCJLXXH");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getScjxh();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("SCJXH");
            helper.addParameter(Types.VARCHAR, param);
        }

        Date date = content.getScsj();
        if (null != date) {
            addComma(colName, colDesc);
            colName.append("SCSJ");
            // The timestamp is converted to java.sql.Date and bound as DATE.
            helper.addParameter(Types.DATE, new java.sql.Date(date.getTime()));
        }

        param = content.getYhxh();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("YHXH");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getBt();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("BT");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getMs();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("MS");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getNrlj();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("NRLJ");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getFjxx1();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("FJXX1");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getFjxx2();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("FJXX2");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getFjxx3();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("FJXX3");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getFjxx4();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("FJXX4");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getFjxx5();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("FJXX5");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getFjxx6();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("FJXX6");
            helper.addParameter(Types.VARCHAR, param);
        }

        param = content.getLx();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("LX");
            helper.addParameter(Types.VARCHAR, param);
        }

        // GXCS is read as an int, which has no empty state, so this column is always in the list.
        int number = content.getGxcs();
        addComma(colName, colDesc);
        colName.append("GXCS");
        helper.addParameter(Types.INTEGER, Integer.valueOf(number));

        param = content.getOrgId();
        if (!StringUtils.isEmpty(param)) {// 可能为空
            addComma(colName, colDesc);
            colName.append("ORGID");
            helper.addParameter(Types.VARCHAR, param);
        }

        // Example: with only XH, YHXH and GXCS set, the text is INSERT INTO tab( XH, YHXH, GXCS )
        // VALUES ( ?, ?, ? ), with the parameters bound in that same order. appendHql puts the
        // text into the helper after the parameters were added.
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(tabName).append("(\n");
        sql.append(colName).append("\n) VALUES (\n").append(colDesc);
        sql.append("\n)");
        System.out.println(sql);
        helper.appendHql(sql.toString());
        return helper;
    }

    /**
     * Separates a new column from the previous one. Both builders get ", " only once something has
     * been written, so the first column gets no leading comma; then a "?" placeholder is always
     * added for the column about to be appended. Callers must call it exactly once before each
     * column name.
     */
    private void addComma(StringBuilder colName, StringBuilder colDesc) {
        if (colName.length() > 0 && colDesc.length() > 0) {
            colName.append(", ");
            colDesc.append(", ");
        }
        colDesc.append("?");
    }

}
