/*
 * Returns every active user, with department name and pinyin initials, to the mobile client.
 * Before querying, process calls initPyjx. initPyjx finds active users whose PYJX is null and
 * writes the initials built by getPinYinHeadChar, so the main query reads filled-in values for
 * them. The main query then lists active users joined to their organisation. An exception from
 * either step gives status -1 with its message.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 查询所有用户数据
 *
 */
@Api(value = "基础：查询所有用户数据", tags = "基础：查询所有用户数据")
@Controller("SEARCH_YHXX")
public class SearchYhxxController extends BaseController implements IServerController {

    @Override
    @ApiOperation(value = "查询所有用户数据", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
    @RequestMapping("/mobile/base/searchYhxx")
    @ResponseBody
    public Map<String, Object> process(@RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try{
            // Runs before the read so PYJX is filled in for active users that lacked it. Each
            // request scans for null values again.
            initPyjx();
            NamedQueryHelper queryHelper = new NamedQueryHelper();
            // XB '0' comes back as 男, '1' as 女, and any other value as stored. The department
            // short name ZZJC comes back as BMMC. The LEFT JOIN keeps users whose BMBH matches no
            // organisation, with BMMC null. Rows sort by organisation PXH, then by user PXH.
            String sql = new StringBuffer()
                    .append(" SELECT XTZH, YHID,YHMC,YHZW,YHCW,YHSJ,BGDH,YH.PYJX,BMBH,JG.ZZJC BMMC,CASE WHEN XB='0' THEN '男' WHEN XB='1' THEN '女' ELSE XB END XB,SFZG  \n")
                    .append(" FROM T_ADMIN_RMS_YH YH LEFT JOIN T_ADMIN_RMS_ZZJG JG ON JG.ZZBH=YH.BMBH WHERE YH.SFYX='1' ")
                    .append(" ORDER BY JG.PXH ASC,YH.PXH ASC ")
                    .toString();
            queryHelper.setUsql(sql);
            JdbcDAO dao = new JdbcDAO();
            JSONArray yhArray = new JSONArray();
            yhArray = JSONArray.fromObject(dao.getListValue(null, queryHelper));
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status_code", "0");
            resultMap.put("data_array", yhArray);
            return resultMap;
        }catch (Exception e){
            String  message = e.getMessage();
            SysLog.error(getClass(), message);
            Map<String, Object> map = new HashMap<>();
            map.put("status_code", "-1");
            map.put("error_msg", message);
            return map;
        }
    }

    /**
     * Writes one UPDATE per active user whose PYJX is null, each through its own executeSQL call.
     * When BeanUtils.emptyCollection reports the list empty, nothing is written.
     */
    public void initPyjx(){
        JdbcDAO dao = new JdbcDAO();
        NamedQueryHelper queryHelper = new NamedQueryHelper("SELECT YHID,YHMC FROM T_ADMIN_RMS_YH WHERE PYJX IS NULL AND SFYX='1' ");
        List<DynaBean> list = dao.getListValue(null, queryHelper);
        if(!BeanUtils.emptyCollection(list)){
            for(DynaBean bean:list){
                // The same helper serves every update, so the previous bindings are cleared before
                // the next SQL and values are set.
                queryHelper.clearParameters();
                queryHelper.setUsql("UPDATE T_ADMIN_RMS_YH SET PYJX=#PYJX# WHERE YHID=#YHID#");
                // A null YHMC makes getPinYinHeadChar throw at text.length(). That ends the loop,
                // and through process's catch the request returns status -1.
                queryHelper.bindParameter("PYJX",  Types.VARCHAR, getPinYinHeadChar(BeanUtils.getString(bean, "YHMC")));
                queryHelper.bindParameter("YHID",  Types.VARCHAR, BeanUtils.getString(bean, "YHID"));
                dao.executeSQL(queryHelper);
            }
        }
    }

    /**
     * Maps each character to the first letter of its first pinyin reading, keeps every other
     * character as it is, then uppercases the result. For 张三 the readings are zhang1 and san1,
     * which gives zs and then ZS. For "Li 3" every character is kept, which gives LI 3.
     */
    public String getPinYinHeadChar(String text) {
        String convert = "";
        for (int j = 0; j < text.length(); j++) {
            char word = text.charAt(j);
            // 提取汉字的首字母
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            // pinyin4j returns null for characters that are not Chinese. When a character has
            // several readings, only the first is used.
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert.toUpperCase();
    }

    /**
     * Fixed IServerController answers: text/json and version 1.
     */
    @Override
    public String getMimeType() {
        return "text/json";
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
