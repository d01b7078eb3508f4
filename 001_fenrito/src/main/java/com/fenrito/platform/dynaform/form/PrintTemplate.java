/*
 * Describes a print template file and loads every template in one unfiltered query. fetchTemplate
 * maps a row's XH, MC, DX, LJ and HZM columns. The bookmarks list starts empty and queryAll does
 * not fill it; bookmarks come from PrintTemplateBookmark.queryAll, whose lists are keyed by
 * template id and can be attached with setBookmarks.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * @ClassName: PrintTemplate
 * @Description: 表单打印模板
 */
public class PrintTemplate {

    private String id;
    private String name;
    /**
     * Declared as long but loaded from an Integer, so stored values stay within the int range.
     */
    private long size;
    private String path; // 路径
    private String suffix; // 后缀名
    /**
     * Starts as an empty list rather than null, so getBookmarks can be iterated even on a template
     * that has no bookmarks.
     */
    private List<PrintTemplateBookmark> bookmarks = new ArrayList<PrintTemplateBookmark>();
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
    
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    
    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public List<PrintTemplateBookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<PrintTemplateBookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }
    
    /**
     * 查询所有打印模板
     */
    public static List<PrintTemplate> queryAll() {
        JdbcDAO dao = new JdbcDAO();
        // No WHERE clause and no ORDER BY: every template comes back, in whatever order the
        // database returns.
        String sql = "SELECT * FROM T_XTGL_DTBD_DYMBB";
        QueryHelper query = new QueryHelper(sql);
        List<DynaBean> list = dao.getListValue(null, query);
        List<PrintTemplate> templates = new ArrayList<PrintTemplate>();
        // An empty or null result gives an empty list, never null.
        if (list != null && list.size() > 0) {
            for (DynaBean bean : list) {
                PrintTemplate template = fetchTemplate(bean);
                templates.add(template);
            }
        }
        return templates;
    }
    
    /**
     * 组装成一个PrintTemplate对象
     */
    private static PrintTemplate fetchTemplate(DynaBean bean) {
        PrintTemplate template = new PrintTemplate();
        template.setId(BeanUtils.getString(bean, "XH"));
        template.setName(BeanUtils.getString(bean, "MC"));
        // DX is read as an Integer and widened to long through intValue.
        template.setSize(BeanUtils.getInteger(bean, "DX").intValue());
        template.setPath(BeanUtils.getString(bean, "LJ"));
        template.setSuffix(BeanUtils.getString(bean, "HZM"));
        return template;
    }
    
    
}
