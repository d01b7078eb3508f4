/*
 * Turns a ModelTable description into generated JSP code and delivers it either into the local
 * project or as a zip download. Each parse method loads the JSP template text into the table's
 * configuration, asks a GeneratorCode implementation for the page bytes, and stores them in
 * codesMap keyed by the target path or file name. For a local target the folder is created and the
 * map is handed to GeneratorHandler.appendProject; for a remote target the map is streamed as a
 * zip through the response. codesMap belongs to the instance and is never cleared, so repeated
 * calls on one manager also carry earlier entries.
 */
package com.fenrito.platform.v3.devtools;

import com.fenrito.platform.v3.devtools.bean.ModelTable;
import com.fenrito.platform.v3.devtools.core.GeneratorCode;
import com.fenrito.platform.v3.devtools.core.GeneratorJsp;
import com.fenrito.platform.v3.devtools.core.GeneratorSubClassJsp;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * Description:代码生成(GeneratorCodeManager)管理类
 */
public class GeneratorCodeManager {
    //日志记录
    private Logger log = Logger.getLogger(GeneratorCodeManager.class);
    /**
     * 生成代码集合
     */
    private Map<String, byte[]> codesMap = new HashMap<String, byte[]>();

    /**
     * 解析配置、获取到生成代码流
     * @param modelTable
     * @param response 
     * @throws PlatformException 
     */
    public void parseConfig(ModelTable modelTable, HttpServletResponse response) throws PlatformException {

        // Loading comes first so the config already holds the template text when getCode is
        // called. A load failure is rethrown with a message saying the JSP template could not be
        // obtained.
        try {
            //获取jsp模版上下文
            modelTable.getConfig().setJspModelContext(GeneratorUtils.getFileContext(modelTable.getConfig().getJspModelPath()));
        } catch (PlatformException e) {
            throw new PlatformException("无法获取jsp模版", e);
        }

        //获取到生成的jspCode
        GeneratorCode jspCode = new GeneratorJsp();
        byte[] jsp = jspCode.getCode(modelTable);
        //jsp模版名称
        String jspPath = modelTable.getConfig().getJspName() + ".jsp";
        
        if (modelTable.isLocal()) {
            //代码生成本项目下
            //当前项目所在路径
            String webPath = modelTable.getProject().getProjectWeb();

            // Paths are joined with backslashes. For example, web path W, folder P and JSP name
            // list give W\P\list.jsp.
            String newjspPath = webPath + "\\" + GeneratorUtils.getCurrenFilePath(modelTable.getConfig().getJspPath());
            //创建文件夹
            GeneratorUtils.creatFileDistory(newjspPath);
            jspPath = newjspPath + "\\" + jspPath;
            // 添加到生成列表中
            codesMap.put(jspPath, jsp);
            GeneratorHandler.appendProject(codesMap);
        } else {
            //不在本项目下  将生成代码从客户端下载  
            codesMap.put(jspPath, jsp);
            // In remote mode the map key is just the file name, not a project path.
            downloadCode(modelTable, response);

        }
    }

    /**
     * 处理子类的列表页面
     * @param tableMode 
     * @param response 
     * @throws PlatformException 
     */
    public void parseSubClassConfig(ModelTable tableMode, HttpServletResponse response) throws PlatformException {
    	//获取jsp模版上下文
        tableMode.getConfigQuery().setJspTemplateContext(GeneratorUtils.getFileContext(tableMode.getConfigQuery().getJspTemplatePath()));
        // Here a template load failure propagates as GeneratorUtils throws it, without the
        // wrapping that parseConfig adds.
        String newjspPath = tableMode.getConfigQuery().getJspName() + ".jsp";
        //获取viewcode
        GeneratorCode viewJspCode = new GeneratorSubClassJsp();
        byte[] subClassJsp = viewJspCode.getCode(tableMode);
        if (tableMode.isLocal()) {
    	   String jspPath = tableMode.getProject().getProjectWeb() + "\\" + GeneratorUtils.getCurrenFilePath(tableMode.getConfigQuery().getJspPath());
    	   newjspPath = jspPath + "\\" + newjspPath;
           //创建文件夹
           GeneratorUtils.creatFileDistory(jspPath);
           codesMap.put(newjspPath, subClassJsp);
           //将生成代码写入项目中
           GeneratorHandler.appendProject(codesMap);
        } else {
            codesMap.put(newjspPath, subClassJsp);
            // The zip is named from getConfigQuery().getJspName(), the page generated here.
            downloadCode(tableMode.getConfigQuery().getJspName(), response);
        }
    }

    /**
     * 代码下载
     * @param modelTable
     * @param response 
     * @throws PlatformException
     */
    private void downloadCode(ModelTable modelTable, HttpServletResponse response) throws PlatformException {
        downloadCode(modelTable.getConfig().getJspName(), response);
    }

    /**
     * 代码下载
     * @param zipName
     * @param response
     * @throws PlatformException
     */
    private void downloadCode(String zipName, HttpServletResponse response) throws PlatformException {
        try {
            // The content type and Content-Disposition are set before the output stream is
            // written, because headers cannot change once the body has started.
            response.setContentType("text/zip");
            response.setHeader("Content-Disposition", "attachment;filename=" + "\"" + zipName + ".zip" + "\"");
            GeneratorHandler.zipCodeDownland(codesMap, response.getOutputStream());
        } catch (Exception e) {
            // Any failure, including an I/O error on the stream, is logged, printed and rethrown
            // as a PlatformException.
            log.error(e);
            e.printStackTrace();
            throw new PlatformException(e);
        }
    }
}
