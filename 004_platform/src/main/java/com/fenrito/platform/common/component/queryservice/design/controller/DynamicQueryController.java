/*
 * Serves the pages and JSON endpoints of the dynamic query designer. Page handlers set a token and
 * return a view path, and some copy request parameters such as xh into the model. JSON handlers
 * pass the request body to IDynamicQueryService, and update and delete results are wrapped with
 * getResultMap. exports writes the selected configurations as a gzip-compressed, Java-serialized
 * list. imports reads such files back through a class filter and saves each entry, and
 * getDataSources lists the data sources offered to the designer.
 */
package com.fenrito.platform.common.component.queryservice.design.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.queryservice.design.exception.DynamicQueryException;
import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQuery4OffStaffService;
import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQueryService;
import com.fenrito.platform.common.component.queryservice.model.ConfigVO;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
@RequestMapping(value = "/common/component/queryservice/design/controller/dynamicquerycontroller")
public class DynamicQueryController extends BaseController {

    @Autowired
    private IDynamicQueryService dynamicQueryService;

    /**
     * 打开动态查询主页面
     *
     * @return String
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/dynamicquerypage")
    public String dynamicQueryPage() throws DynamicQueryException {
        // Each page handler calls setToken from BaseController before it returns its view path.
        setToken();
        return "/platform/common/component/queryservice/design/dynamicqueryview";
    }

    @RequestMapping(value = "/designlistpage")
    public String designListPage() throws DynamicQueryException {
        setToken();
        return "/platform/common/component/queryservice/design/dynamicquery/designlist";
    }

    /**
     * 打开动态查询按钮配置页面
     *
     * @param model
     * @return String
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/designbtnpage")
    public String designBtnPage(Model model) throws DynamicQueryException {
        setToken();
        // xh and lx from the request reach the view as XH and LX.
        model.addAttribute("XH", getRequest().getParameter("xh"));
        model.addAttribute("LX", getRequest().getParameter("lx"));
        return "/platform/common/component/queryservice/design/dynamicquery/designbtn";
    }

    /**
     * 打开动态查询按钮脚本页面,group级别
     *
     * @param model
     * @return String
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/designscriptpage")
    public String designScriptPage(Model model) throws DynamicQueryException {
        setToken();
        model.addAttribute("XH", getRequest().getParameter("xh"));
        return "/platform/common/component/queryservice/design/dynamicquery/designscript";
    }

    /**
     * 动态查询配置页面，CSS页面,group级别
     *
     * @param model
     * @return String
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/designstylepage")
    public String designStylePage(Model model) throws DynamicQueryException {
        setToken();
        model.addAttribute("XH", getRequest().getParameter("xh"));
        return "/platform/common/component/queryservice/design/dynamicquery/designstyle";
    }


    /**
     * 打开动态查询主界面头部配置页面    
     *
     * @param model
     * @return String
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/designheaderpage")
    public String designHeaderPage(Model model) throws DynamicQueryException {
        setToken();
        model.addAttribute("XH", getRequest().getParameter("xh"));
        return "/platform/common/component/queryservice/design/dynamicquery/designheader";
    }


    /**
     * 打开动态查询主界面底部配置页面
     *
     * @param model
     * @return String
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/designfooterpage")
    public String designFooterPage(Model model) throws DynamicQueryException {
        setToken();
        model.addAttribute("XH", getRequest().getParameter("xh"));
        return "/platform/common/component/queryservice/design/dynamicquery/designfooter";
    }


    /**
     * 打开动态查询使用说明界面
     *
     * @param model
     * @return String
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/designinstruction/{anchor}")
    public String designInstruction(Model model, @PathVariable String anchor) throws DynamicQueryException {
        setToken();
        // The anchor path segment is handed to the instruction view, e.g. /designinstruction/btn
        // passes anchor btn.
        model.addAttribute("anchor", anchor);
        return "/platform/common/component/queryservice/design/dynamicquery/instruction";
    }


    /**
     * 打开动态查询的按钮列表界面
     *
     * @param model
     * @return String
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/designlistviewpage")
    public String designListViewPage(Model model) throws DynamicQueryException {
        setToken();
        String xh = getRequest().getParameter("xh");
        String from = getRequest().getParameter("from");
        // LX and MC come from the stored configuration rather than from the request, so xh must
        // name an existing configuration.
        ConfigVO configVO = dynamicQueryService.findQueryConfigByXh(xh);
        model.addAttribute("XH", xh);
        model.addAttribute("LX", configVO.getType());
        model.addAttribute("MC", configVO.getName());
        // FROM is set only when the caller passed from; otherwise it is absent from the model.
        if (null != from) {
            model.addAttribute("FROM", from);
        }
        return "/platform/common/component/queryservice/design/dynamicquery/dynamicqueryview";
    }

    /**
     * 动态查询，先查询出动态查询的配置，然后根据配置转换成SQL，然后查询
     *
     * @param param
     * @return List<Map>
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/dynamicqueryforsql")
    @ResponseBody
    public List<Map<String, Object>> dynamicQueryForSql(@RequestBody Map<String, Object> param) throws DynamicQueryException {
        return dynamicQueryService.dynamicQueryForSql(param);
    }

    /**
     * 保存查询表单(保存动态查询的配置)
     *
     * @param param 动态查询配置参数
     * @return Map
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/saveformconfig")
    @ResponseBody
    public Map<String, Object> saveFormConfig(@RequestBody Map<String, Object> param) throws DynamicQueryException {
        return dynamicQueryService.saveFormConfig(param);
    }

    /**
     * 更新查询表单(更新动态查询的配置)
     *
     * @param param 动态查询配置参数
     * @return Map
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/updateformconfig")
    @ResponseBody
    public Map<String, Object> updateFormConfig(@RequestBody Map<String, Object> param) throws DynamicQueryException {
        // The service result is wrapped by getResultMap from BaseController, unlike
        // saveFormConfig, which returns the service's map as it is.
        return getResultMap(dynamicQueryService.updateFormConfig(param));
    }

    /**
     * 获得查询表单(获取动态查询的配置)
     *
     * @param param 动态查询配置参数
     * @return PageInfo
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/getformconfig")
    @ResponseBody
    public PageInfo<Map<String, Object>> getFormConfig(@RequestBody Map<String, Object> param) throws DynamicQueryException {
        return dynamicQueryService.getFormConfig(param);
    }

    /**
     * 获得动态查询的表字段信息
     *
     * @param param 动态查询配置参数
     * @return List
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/getcloumninfo")
    @ResponseBody
    public List<Map<String, Object>> getCloumnInfo(@RequestBody Map<String, Object> param) throws DynamicQueryException {
        return dynamicQueryService.getCloumnInfo(param);
    }

    /**
     * 删除动态查询信息(删除动态查询的配置信息)
     *
     * @param param 动态查询配置参数
     * @return Map 返回map
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/deldynamicqueryinfo")
    @ResponseBody
    public Map<String, Object> delDynamicQueryInfo(@RequestBody Map<String, Object> param) throws DynamicQueryException {
        return getResultMap(dynamicQueryService.delDynamicQueryInfo(param));
    }

    /**
     * 获得SQL语句，动态查询配置生成的SQL语句，用于转岗人员
     *
     * @param param 动态查询生成的配置参数
     * @return Map
     * @throws DynamicQueryException
     */
    @RequestMapping(value = "/getsql")
    @ResponseBody
    public Map<String, Object> getSql(@RequestBody Map<String, Object> param) throws DynamicQueryException {
        // The off-staff SQL service is looked up by bean name at call time; if the lookup yields
        // null, the endpoint returns null instead of a map.
        IDynamicQuery4OffStaffService dtbd = Toolkit.getBean("DynamicQuery4OffStaffServiceImpl", IDynamicQuery4OffStaffService.class);
        if (null != dtbd) {
            return dtbd.getSql(param);
        }
        return null;
    }

    /**
     * 导出选中的动态查询配置(导出为GZIP)
     *
     * @throws Exception
     */
    @RequestMapping(value = "/exports")
    @ResponseBody
    public void exports() throws Exception {
        // datas is a comma-separated list of xh values, e.g. "a,b" becomes the two maps {XH=a} and
        // {XH=b} passed to the service.
        String dataStr = getRequest().getParameter("datas");
        String[] datas = dataStr.split(",");
        List<Map<String, Object>> params = new ArrayList<>();
        for (String xh : datas) {
            Map<String, Object> map = new HashMap<>();
            map.put("XH", xh);
            params.add(map);
        }
        List<Map<String, Object>> results = dynamicQueryService.exports(params);
        // The attachment name is a newly generated ID with .rar appended, so each export gets its
        // own name.
        String fileName = Toolkit.getID();
        getResponse().setHeader("Content-Disposition", "attachment;filename=" + fileName + ".rar");
        OutputStream os = getResponse().getOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(os);
        // The object stream serializes into the gzip stream, which writes to the response; imports
        // reverses this with a gzip input and an object input.
        ObjectOutputStream dos = new ObjectOutputStream(zos);
        try {
            // The whole result list is written as one serialized object, which is the form imports
            // reads back.
            dos.writeObject(results);
            dos.flush();
            zos.flush();
            // finish writes the gzip trailer before the response is flushed, so the client
            // receives a complete gzip stream.
            zos.finish();
            os.flush();
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "导出异常：" + e.getMessage(), e);
            // Write failures are logged and rethrown as DynamicQueryException, and the streams are
            // closed in finally either way.
            throw new DynamicQueryException(e);
        } finally {
            os.close();
            dos.close();
            zos.close();
        }
    }

    /**
     * 导入动态查询配置信息（GZIP）
     *
     * @param request
     * @return Map
     * @throws Exception
     */
    @RequestMapping(value = "/imports")
    @ResponseBody
    public Map<String, Object> imports(HttpServletRequest request) throws Exception {
        // A request that is not multipart skips all processing and gets back the empty fileMode
        // map.
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());
        Map<String, Object> fileMode = new HashMap<>();
        if (multipartResolver.isMultipart(request)) {
            MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
            Iterator<String> fileNames = multiRequest.getFileNames();
            // Every uploaded file field is handled in turn, and each file's configurations are
            // saved before the next file is read.
            while (fileNames.hasNext()) {
                MultipartFile file = multiRequest.getFile(fileNames.next());
                if (file != null) {
                    GZIPInputStream gis = null;
                    ObjectInputStream ois = null;
                    InputStream is = file.getInputStream();
                    try {
                        gis = new GZIPInputStream(is);
                        // resolveClass is overridden so that each class named in the stream is
                        // checked by isImportableClass before it is loaded. Any other class ends
                        // the read with InvalidClassException, which the catch below turns into a
                        // DynamicQueryException.
                        ois = new ObjectInputStream(gis) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if (!isImportableClass(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "不支持导入的数据类型");
                                }
                                return super.resolveClass(desc);
                            }
                        };
                        Object Objects = ois.readObject();
                        if (Objects == null) {
                            // A file holding a serialized null makes the whole request return
                            // null, and files after it are not read.
                            return null;
                        }
                        // The object is expected to be the list written by exports. Each map is
                        // saved as a configuration through saveFormConfig, and an empty list saves
                        // nothing.
                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) Objects;
                        if (CollectionUtils.isNotEmpty(dataList)) {
                            for (Map<String, Object> map : dataList) {
                                dynamicQueryService.saveFormConfig(map);
                            }
                        }
                    } catch (Exception e) {
                        LoggerUtil.error(this.getClass(), "导入异常：" + e.getMessage(), e);
                        throw new DynamicQueryException(e);
                    } finally {
                        // Closing runs in finally whether or not reading succeeded; the wrapping
                        // streams are null-checked because building them may have thrown.
                        is.close();
                        if (ois != null) {
                            ois.close();
                        }
                        if (gis != null) {
                            gis.close();
                        }
                    }
                }
            }
        }
        // Unless a file held a serialized null, the returned map is empty; success is shown by
        // returning without an exception.
        return fileMode;
    }

    /**
     * 判断导入文件中的类型是否属于导出数据所使用的JDK基础类型
     *
     * @param className 类名
     * @return boolean
     */
    private static boolean isImportableClass(String className) {
        // Array class names are unwrapped to their element type first: "[Ljava.lang.String;" loses
        // the bracket, then the L and the semicolon, and is checked as java.lang.String.
        String name = className;
        boolean isArray = false;
        while (name.startsWith("[")) {
            name = name.substring(1);
            isArray = true;
        }
        if (isArray) {
            // A single letter after the brackets is a primitive element type, as in "[I" or "[[B",
            // and is accepted.
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            } else {
                return false;
            }
        }
        // A name with no dot is in the default package and is refused.
        int index = name.lastIndexOf('.');
        if (index < 0) {
            return false;
        }
        String packageName = name.substring(0, index);
        // Only exact package matches count, so java.util.HashMap passes while
        // java.util.concurrent.ConcurrentHashMap, whose package is java.util.concurrent, is
        // refused.
        return "java.lang".equals(packageName) || "java.util".equals(packageName)
                || "java.math".equals(packageName) || "java.sql".equals(packageName);
    }

    /**
     * 获得动态查询相关表所在的数据来源
     *
     * @return List<Map>
     */
    @RequestMapping(value = "/getdatasources")
    @ResponseBody
    public List<Map<String, Object>> getDataSources() {
        List<String> dataSources = Toolkit.getDataSources();
        List<Map<String, Object>> results = new ArrayList<>();
        for (String dataSource : dataSources) {
            // The jdbc/default source is left out; every other name fills DMMC, DM and XH alike,
            // e.g. jdbc/report yields all three set to jdbc/report.
            if (!dataSource.equals("jdbc/default")) {
                Map<String, Object> data = new HashMap<>();
                data.put("DMMC", dataSource);
                data.put("DM", dataSource);
                data.put("XH", dataSource);
                results.add(data);
            }
        }
        return results;
    }
}
