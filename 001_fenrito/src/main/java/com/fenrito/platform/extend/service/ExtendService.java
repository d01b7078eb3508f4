/*
 * Request handlers for business extension definitions: paged lookups of definitions and of types,
 * logical deletion, checking that a mark is unused, turning a title into initial letters, and
 * reloading the extension cache. The query handlers build a WHERE fragment from request parameters
 * with ServiceHelper, put it into a named SQL statement and write the paged result. The handlers
 * that change data or the cache go through ExtendFactory, and deletion reloads the cached
 * extensions of the affected business unit.
 */
package com.fenrito.platform.extend.service;

import com.fenrito.platform.extend.ExtendFactory;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.ChineseToSpell;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;

import java.io.IOException;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 业务扩展业务逻辑类
 * 
 */
public class ExtendService {

    /**
     * 获取业务单元扩展信息
     * 
     * @param request
     * @param response
     */
    public void queryExtendDefinition(HttpServletRequest request, HttpServletResponse response) {
        // Both filters compare with Equals. The fragments are joined in this order and only then
        // placed into the QUERY_EXTENDDEFINITION_LIST statement, so replaceSql must run before
        // executePagedSQL.
        ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_EXTENDDEFINITION_LIST");
        StringBuffer where = new StringBuffer();
        where.append(serviceHelper.bindWhere("YWLX", Types.VARCHAR, LogicSymbol.Equals));
        where.append(serviceHelper.bindWhere("YWDYXH", Types.VARCHAR, LogicSymbol.Equals));
        serviceHelper.replaceSql(where.toString());
        String result = serviceHelper.executePagedSQL(null, "XH");
        serviceHelper.write(result);
    }

    /**
     * 删除扩展信息(逻辑删除)
     * 
     * @param request
     * @param response
     */
    public void delExtendDefinition(HttpServletRequest request, HttpServletResponse response) {
        String extendDefId = request.getParameter("XH");
        String businessDefId = request.getParameter("YWDYXH");
        // 逻辑删除
        ExtendFactory.getExtendManager().updateExtendIsValid(null, extendDefId, false);

        // The unit's cache is reloaded after the update so it stops serving the deleted
        // definition; this handler writes no response body.
        ExtendFactory.getCache().reloadExtend(businessDefId);

    }

    /**
     * 检查是否唯一标示是否存在
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    public void checkMarkSingle(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String singleMark = request.getParameter("markValue");
        String businessDefId = request.getParameter("YWDYXH");
        // Starts as "true", meaning the mark may be used. An empty mark skips the lookup and keeps
        // "true", and only a mark that already exists in the unit turns the result to "false".
        String result = "{\"result\":\"true\"}";
        if (StringUtils.isNotEmpty(singleMark)) {
            boolean isExist = ExtendFactory.getExtendManager().checkSingleMarkIsExist(null, businessDefId, singleMark); // true为存在
            if (isExist) {
                result = "{\"result\":\"false\"}";
            }
        }
        response.getWriter().print(result);

    }

    /**
     * 汉字转汉字拼音的首字母
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    public void chineseToSpell(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String wryJc = request.getParameter("bt");
        StringBuffer buffer = new StringBuffer();
        // Each character's spelling is upper-cased and only its first letter kept, so spellings
        // "zhong" and "guo" give "ZG". A missing bt parameter throws on length(), and an empty
        // spelling would make substring throw.
        for (int i = 0; i < wryJc.length(); i++) {
            String hz = String.valueOf(wryJc.charAt(i));
            String hzpy = ChineseToSpell.converterToSpell(hz).toUpperCase();
            buffer.append(hzpy.substring(0, 1));
        }
        response.getWriter().write(buffer.toString());
    }

    /**
     * 查寻业务扩展对应的业务类型
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    public void queryAllTypes(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Same flow as queryExtendDefinition, but both filters use Like and the column passed to
        // the paged query is YWDYXH.
        ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_ALL_TYPES");
        StringBuffer where = new StringBuffer();
        where.append(serviceHelper.bindWhere("YWLX", Types.VARCHAR, LogicSymbol.Like));
        where.append(serviceHelper.bindWhere("YWDYXH", Types.VARCHAR, LogicSymbol.Like));
        serviceHelper.replaceSql(where.toString());
        String result = serviceHelper.executePagedSQL(null, "YWDYXH");
        serviceHelper.write(result);
    }

    public void reload(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String messsage = "{\"result\":\"true\"}";
        // Any exception from the full reload becomes a "fail" result instead of propagating.
        try {
            ExtendFactory.getCache().reload();
        } catch (Exception e) {
            messsage = "{\"result\":\"fail\"}";
        }
        response.getWriter().write(messsage);
    }

}
