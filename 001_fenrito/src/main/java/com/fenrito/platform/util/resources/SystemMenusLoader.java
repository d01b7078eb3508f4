/*
 * Publishes a fixed set of HTML button snippets as servlet-context attributes when the web
 * application starts. onSystemStart asks fillAllMenu for a map from keys such as MENU_QUERY to
 * markup, then copies every entry into the ServletContext so pages can look a button up by key.
 * Most buttons call a page-side operate(action,'','') function with their own action name; the
 * back and close buttons run their own script instead.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.listener.ISystemResourceLoader;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * WEB系统加载模块默认的按钮脚本资源
 *
 */

public class SystemMenusLoader implements ISystemResourceLoader {

    @Override
    public void onSystemStart(ServletContextEvent event) {
        // Attributes set on the ServletContext are shared by the whole web application, so every
        // page reads the same thirteen snippets.
        ServletContext application = event.getServletContext();
        Map<String, String> menus = this.fillAllMenu(null);
        // Each key becomes one context attribute; an attribute already stored under the same name
        // is replaced.
        for (String key : menus.keySet()) {
            application.setAttribute(key, menus.get(key));
        }
    }

    /**
     * Builds thirteen entries, one per button, keyed MENU_QUERY through MENU_PDF; since keys are
     * distinct, none is overwritten within the map.
     */
    private Map<String, String> fillAllMenu(String path) {
        Map<String, String> menus = new HashMap<String, String>();
        // 300 is only the starting capacity of the builder; longer markup still fits because
        // StringBuilder grows as needed.
        StringBuilder buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnQuery\"   type=\"button\" accesskey=\"Q\" id=\"btn_btn_1\" value=\"查询\"  title=\"查询数据\" onclick=\"operate('query','','');\" class=\"btnClass\"");
        menus.put("MENU_QUERY", buffer.toString());
        // A fresh builder for each button keeps the previous button's markup out of the next
        // string; reusing one would make MENU_NEWS start with the query button's text.
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnNews\"   type=\"button\"  accesskey=\"n\" id=\"btn_btn_1\" value=\"增加\"  title=\"增加\" onclick=\"operate('news','','');\" class=\"btnClass\"");
        menus.put("MENU_NEWS", buffer.toString());
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnDelete\"   type=\"button\"  accesskey=\"D\" id=\"btn_btn_1\" value=\"删除\"  title=\"删除\" onclick=\"operate('delete','','');\" class=\"btnClass\"");
        menus.put("MENU_DELETE", buffer.toString());
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnEdit\"   type=\"button\"  accesskey=\"M\" id=\"btn_btn_1\" value=\"修改\"  title=\"修改\" onclick=\"operate('edit','','');\" class=\"btnClass\"");
        menus.put("MENU_EDIT", buffer.toString());
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnAdd\"   type=\"button\"  id=\"btn_btn_1\" accesskey=\"Y\" value=\"确定\"  title=\"确定\" onclick=\"operate('add','','');\" class=\"btnClass\"");
        menus.put("MENU_ADD", buffer.toString());
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnCancel\"   type=\"button\"  id=\"btn_btn_1\" accesskey=\"C\" value=\"取消\"  title=\"取消\" onclick=\"operate('cancel','','');\" class=\"btnClass\"");
        menus.put("MENU_CANCEL", buffer.toString());
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnPrint\"   type=\"button\"  id=\"btn_btn_1\" accesskey=\"P\" value=\"打印\"  title=\"打印\" onclick=\"operate('print','','');\" class=\"btnClass\"");
        menus.put("MENU_PRINT", buffer.toString());
        buffer = new StringBuilder(300);
        // The back button uses goBackFromMenu when the page defines it on window, and falls back
        // to history.back() otherwise, so pages can override going back without a different
        // snippet.
        buffer.append("<input name=\"btnBack\"   type=\"button\"  id=\"btn_btn_1\" accesskey=\"B\" value=\"返回\"  title=\"返回\" onclick=\"if(window.goBackFromMenu == null){history.back();}else{goBackFromMenu();}\" class=\"btnClass\"");
        menus.put("MENU_BACK", buffer.toString());
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnSave\"   type=\"button\" accesskey=\"S\" id=\"btn_btn_1\" value=\"保存\"  title=\"保存\" onclick=\"operate('save','','');\" class=\"btnClass\"");
        menus.put("MENU_SAVE", buffer.toString());
        buffer = new StringBuilder(300);
        // The close button closes the browser window directly rather than routing through operate.
        buffer.append("<input name=\"btnClose\"   type=\"button\" accesskey=\"E\" id=\"btn_btn_1\" value=\"关闭\"  title=\"关闭\" onclick=\"window.close();\" class=\"btnClass\"");
        menus.put("MENU_CLOSE", buffer.toString());
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnExcel\"   type=\"button\" accesskey=\"X\" id=\"btn_btn_1\" value=\"导出Excel\"  title=\"导出Excel\" onclick=\"operate('exportExcel','','');\" class=\"btnClass\"");
        menus.put("MENU_EXCEL", buffer.toString());
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnWord\"   type=\"button\"  id=\"btn_btn_1\" accesskey=\"W\" value=\"导出Word\"  title=\"导出Word\" onclick=\"operate('generateWord','','');\" class=\"btnClass\"");
        menus.put("MENU_WORD", buffer.toString());
        buffer = new StringBuilder(300);
        buffer.append("<input name=\"btnPdf\"   type=\"button\" accesskey=\"D\" id=\"btn_btn_1\" value=\"导出PDF\"  title=\"导出PDF\" onclick=\"operate('exportPdf','','');\" class=\"btnClass\"");
        menus.put("MENU_PDF", buffer.toString());
        return menus;
    }

    /**
     * Nothing is undone on shutdown; the attributes stay on the context until it is discarded.
     */
    @Override
    public void onSystemStop(ServletContextEvent event) {

    }

    @Override
    public boolean throwException() {
        // Always reports true to the loader interface.
        return true;
    }

}
