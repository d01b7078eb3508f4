/*
 * Reads the bookmark values of a Word document sent by the client, checks each one against its
 * bookmark definition, and caches the results. buildResultMap drives the flow: it loads the
 * bookmark definitions for the named template, fetches each value through getWordMarkParamter,
 * filters it through validate, and stores the resulting map in PageOfficeResourcesHandler under
 * the submitted key. Validation messages build up in one buffer shared by validate, isValidate and
 * buildResultMap. Nothing clears that buffer, so the messages last as long as the handler does.
 */
package com.fenrito.platform.util.pageoffice;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.soaoffice.bean.DocBookMark;
import com.zhuozhengsoft.pageoffice.wordreader.WordDocument;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 读取客户端提交的word文档书签内容，校验后放入PageOffice资源缓存
 */

public class WordDocumentHandler extends WordDocument {

	private Logger log= Logger.getLogger(WordDocumentHandler.class);
	/**
	 * 错误消息
	 */
	private StringBuffer errorMesasge=new StringBuffer("");
	
	/**
	 * 错误信息格式化
	 */
	private String errorFattmatter="<li>%1$s</li>";
	
	public WordDocumentHandler(HttpServletRequest req,HttpServletResponse res){
		super(req, res);
	}

	/**
	 * 获取word文档参数
	 */
	public void buildResultMap() throws PlatformException{
		Map<String,String> mapValue=new HashMap<String,String>();
		//获取客户端读入的word文件路径
		String template=getFormField("source_name");
		// value_key names the cache entry, and source_name selects the template whose bookmark
		// definitions drive the loop below.
		String key=getFormField("value_key");
		// Without a template name no bookmarks are read, but a map holding only the error entry is
		// still cached under the key.
		if(StringUtils.isNotEmpty(template)){
			String poSetupSource=PageOfficeResourcesHandler.getInstance().getPageOfficeSetupSourceFoldar();
			com.fenrito.platform.util.soaoffice.DocBookMarkHandler bookMarkHandler=new com.fenrito.platform.util.soaoffice.DocBookMarkHandler();
			List<DocBookMark> listBookMark=bookMarkHandler.getBookMarksByFileName(template, poSetupSource);
			if(!BeanUtils.emptyCollection(listBookMark)){
				String fieldName=null;
				try {
					//循环读取word文件的书签中的信息放入到map中
					for(DocBookMark docBookMark : listBookMark){
						fieldName=docBookMark.getName();
						try{
							// A missing bookmark yields null rather than an exception, because
							// getWordMarkParamter swallows the lookup failure.
							String value=getWordMarkParamter(fieldName);
							boolean isVilad=validate(docBookMark,value);
							//信息验证通过将参数放入map中
							if(isVilad){
								// A bookmark that is not required passes validation even when its
								// value is null or empty, so it is still stored, possibly as null.
								mapValue.put(fieldName, value);
							}
						}catch(Exception e){
							log.error("未找到["+fieldName+"]字段信息:"+e.getMessage());	
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The error entry is always written, as an empty string when every check passed, so the
		// cached map carries both the values and the messages.
		mapValue.put("EORROR_MESSAGE", errorMesasge.toString());
		PageOfficeResourcesHandler.getInstance().put(key, mapValue);
		
	}
	
	/**
	 * 获取word文档中信息
	 */
	public String getWordMarkParamter(String wordMarkName) throws PlatformException{
		String value=null;
		try{
			value = this.openDataRegion(wordMarkName).getValue();
		}catch(Exception e){
			log.debug(String.format("没有找到[%1$s]请求书签内容",wordMarkName));
		}
		return value;
	}

	/**
	 * 判断是否有错误消息
	 */
	public boolean isValidate(){
		// True when at least one validation message has been recorded.
		return !StringUtils.isEmpty(errorMesasge.toString());
	}
	
	/**
	 * 验证规则
	 * @param bookMark
	 * @param value
	 */
	public boolean validate(DocBookMark bookMark,String value){
			// Example: a required bookmark described as 金额 with an empty value appends <li>金额
			// 不能为空！</li>. A non-empty value such as 12a on a bookmark typed INTEGER (compared
			// case-insensitively) fails Integer.valueOf and appends the integer message instead.
			if(bookMark.isMust() && StringUtils.isEmpty(value)){
				errorMesasge.append(String.format(errorFattmatter, bookMark.getDesc()+" 不能为空！"));
				return false;
			}else{
				if(!StringUtils.isEmpty(value) && "INTEGER".equalsIgnoreCase(bookMark.getType())){
					try{
						Integer.valueOf(value);
					}catch(Exception e){
						errorMesasge.append(String.format(errorFattmatter, bookMark.getDesc()+" 必须为整形数字！"));
						return false;
					}
				}
		}
		return true;
	}

}
