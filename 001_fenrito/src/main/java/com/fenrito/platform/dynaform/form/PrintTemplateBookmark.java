/*
 * Represents one bookmark in a print template, linking a bookmark name to a form element id, and
 * loads all bookmarks grouped by template. queryAll maps each row with fetchBookmark and appends
 * it to the list stored under its template id, creating that list the first time the id appears. A
 * template's bookmarks can then be fetched with a single map lookup.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * @ClassName: PrintTemplateBookmark
 * @Description: 打印模板书签
 */
public class PrintTemplateBookmark {
    
    private String id;
    private String templateId; // 打印模板Id
    private String bookmark; // 书签名称
    private String column; // 表单元素ID

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getBookmark() {
        return bookmark;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }
    
    /**
     * 查询所有打印模板书签，按打印模板Id分组
     */
    public static Map<String,List<PrintTemplateBookmark>> queryAll() {
        JdbcDAO dao = new JdbcDAO();
        // Unfiltered and unordered, so each list keeps the row order the database returned.
        String sql = "SELECT * FROM T_XTGL_DTBD_DYMBZB";
        QueryHelper query = new QueryHelper(sql);
        List<DynaBean> list = dao.getListValue(null, query);
        Map<String,List<PrintTemplateBookmark>> bookmarksMap = new HashMap<String,List<PrintTemplateBookmark>>();
        // An empty or null result gives an empty map, never null.
        if (list != null && list.size() > 0) {
            for (DynaBean bean : list) {
                PrintTemplateBookmark bookmark = fetchBookmark(bean);
                // Example: rows with template ids A, B, A give {A=[first, third], B=[second]}.
                // HashMap accepts a null key, so bookmarks without a template id are grouped under
                // null.
                if(!bookmarksMap.containsKey(bookmark.getTemplateId())){
                    List<PrintTemplateBookmark> bookmarks = new ArrayList<PrintTemplateBookmark>();
                    bookmarks.add(bookmark);
                    bookmarksMap.put(bookmark.getTemplateId(),bookmarks);
                }
                else{
                    bookmarksMap.get(bookmark.getTemplateId()).add(bookmark);
                }
            }
        }
        return bookmarksMap;
    }
    
    /**
     * 组装成一个PrintTemplateBookmark对象
     */
    private static PrintTemplateBookmark fetchBookmark(DynaBean bean) {
        PrintTemplateBookmark bookmark = new PrintTemplateBookmark();
        bookmark.setId(BeanUtils.getString(bean, "XH"));
        // MBXH becomes the grouping key used by queryAll.
        bookmark.setTemplateId(BeanUtils.getString(bean, "MBXH"));
        bookmark.setBookmark(BeanUtils.getString(bean, "SQMC"));
        bookmark.setColumn(BeanUtils.getString(bean, "BZD"));
        return bookmark;
    }

}
