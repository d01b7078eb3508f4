/*
 * Produces JSP source from a template and either writes it into the project's web directory or
 * streams it as a zip download. Each public method loads the template into the model's config and
 * then runs a generator to get the bytes. It stores the bytes in a shared path-to-code map and
 * hands that map to GeneratorHandler. Local targets are checked against the web root before
 * directories are created.
 */
package com.fenrito.platform.devtools;

import com.fenrito.platform.devtools.bean.ModelTable;
import com.fenrito.platform.devtools.core.GeneratorCode;
import com.fenrito.platform.devtools.core.GeneratorJsp;
import com.fenrito.platform.devtools.core.GeneratorSubClassJsp;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 生成jsp代码，写入项目web目录或打包下载
 */
public class GeneratorCodeManager {

	private Logger log = Logger.getLogger(GeneratorCodeManager.class);
	
	/**
	 * Both generate methods add to this map and it is never cleared, so each call on the same
	 * instance writes or zips every entry added so far, not only the newest one.
	 */
	private Map<String, byte[]> codesMap = new HashMap<String, byte[]>();

	
	/**
	 * 根据配置文件生成主类jsp文件
	 * @throws PlatformException
	 */
	public void parseConfig(ModelTable model, HttpServletResponse response) throws PlatformException{
		
		//加载jsp模板
		try {
			// The template text must be set on the config before the generator runs; a load
			// failure is rethrown with a template-specific message, whereas the sub-class method
			// lets it propagate unchanged.
			model.getConfig().setJspModelContext(GeneratorUtils.getFileContext(model.getConfig().getJspModelPath()));
		} catch (PlatformException e1) {
			throw new PlatformException("无法获取jsp模版",e1);
		}

		//生成jsp代码
		GeneratorCode jspCode = new GeneratorJsp();
		byte[] jsp = jspCode.getCode(model);
		String jspPath = model.getConfig().getJspName() + ".jsp";//目标文件地址
		if(model.isLocal()){//将生成文件放置到项目的web目录中
			String webPath = model.getProject().getProjectWeb();//项目web路径
			// The target directory is the project web path joined to the configured JSP path with
			// Windows-style backslashes.
			String newjspPath = webPath+"\\"+GeneratorUtils.getCurrenFilePath(model.getConfig().getJspPath());//当前工程web路径
			// Both the directory and the final file path are checked, since the JSP name itself
			// could contain segments that lead outside the web root.
			checkInsideWeb(webPath, newjspPath);
			checkInsideWeb(webPath, newjspPath + "\\" + jspPath);
			GeneratorUtils.creatFileDistory(newjspPath);
			jspPath = newjspPath + "\\"+jspPath;
			codesMap.put(jspPath, jsp);
			GeneratorHandler.appendProject(codesMap);//统一插入项目文件中
		}else{
			codesMap.put(jspPath, jsp);
			downloadCode(model.getConfig().getJspName(),response);//下载
		}

	}
	
	/**
	 * 根据配置生成子类jsp文件
	 * @throws PlatformException 
	 */
	public void parseSubClassConfig(ModelTable tableMode, HttpServletResponse response) throws PlatformException
	{
		//加载jsp模板
		tableMode.getConfigQuery().setJspTemplateContext(GeneratorUtils.getFileContext(tableMode.getConfigQuery().getJspTemplatePath()));
		String newjspPath = tableMode.getConfigQuery().getJspName()+".jsp";//目标文件地址
		GeneratorCode viewJspCode = new GeneratorSubClassJsp();//生成子类jsp代码
		byte[] subClassJsp = viewJspCode.getCode(tableMode);
		if(tableMode.isLocal()){
			String jspPath = tableMode.getProject().getProjectWeb()+"\\"+GeneratorUtils.getCurrenFilePath(tableMode.getConfigQuery().getJspPath());//当前工程web路径
			newjspPath = jspPath +"\\"+ newjspPath;
			checkInsideWeb(tableMode.getProject().getProjectWeb(), jspPath);
			checkInsideWeb(tableMode.getProject().getProjectWeb(), newjspPath);
			GeneratorUtils.creatFileDistory(jspPath);
			codesMap.put(newjspPath, subClassJsp);
			GeneratorHandler.appendProject(codesMap);//统一插入项目文件中
		}else{
			codesMap.put(newjspPath, subClassJsp);
			downloadCode(tableMode.getConfigQuery().getJspName(),response);//下载
		}

		
	}
	

	/**
	 * 确认目标路径位于项目web目录之内
	 */
	private static void checkInsideWeb(String webPath, String targetPath) throws PlatformException {
		try {
			// Canonical forms resolve ".." segments and links before comparing; a null web path
			// becomes the empty path, which resolves to the working directory.
			File base = new File(webPath == null ? "" : webPath).getCanonicalFile();
			File target = new File(targetPath).getCanonicalFile();
			// Path.startsWith compares whole name elements, so C:\proj\web2 is not inside
			// C:\proj\web, and C:\proj\web\..\conf\a.jsp resolves to C:\proj\conf\a.jsp and is
			// rejected.
			if (!target.toPath().startsWith(base.toPath())) {
				throw new PlatformException("目标文件路径不在项目web目录中", new IllegalArgumentException(targetPath));
			}
		} catch (IOException e) {
			throw new PlatformException(e);
		}
	}

	/**
	 * 下载所有文件
	 * @param response
	 * @throws PlatformException
	 */
	private void downloadCode(String jspName,HttpServletResponse response) throws PlatformException{
		try {
			response.setContentType("text/zip");
			// The JSP name becomes the quoted attachment filename with ".zip" appended.
			response.setHeader("Content-Disposition", "attachment;filename=\""+ jspName+".zip\"");
			GeneratorHandler.zipCodeDownland(codesMap,response.getOutputStream());
		} catch (Exception e) {
			// Any failure, including one while writing the zip to the response stream, is logged
			// and rethrown wrapped in PlatformException.
			log.error(e);
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
}
