/*
 * Reads data regions from a submitted Word document through PageOffice's WordDocument and checks
 * them against the bookmark definitions of a named template. buildResultMap takes the form fields
 * source_name and value_key and loads that template's bookmarks from the PageOffice setup folder.
 * It reads and validates each bookmark's value and stores the accepted values under value_key in
 * PageOfficeResourcesHandler. Validation messages build up as <li> items and are stored with the
 * values.
 */
package com.fenrito.platform.v3.util.pageoffice;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.zhuozhengsoft.pageoffice.wordreader.WordDocument;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * <p>Title:word文档处理类</p>
 * <p>Description: WORD文档处理类，扩展</p>
 *
 */
@SuppressWarnings("all")
public class WordDocumentHandler  extends WordDocument{
	private Logger log =  Logger.getLogger(WordDocumentHandler.class);
	/**
	 * Grows across calls on the same instance and is never cleared.
	 */
	private StringBuffer errorMesasge = new StringBuffer("");
	private String errorFattmatter="<li>%1$s</li>";
	
	public WordDocumentHandler(HttpServletRequest request,HttpServletResponse response){
		super(request, response);
	}
	
	/**
	 * 生成替换列表信息
	 */
	public void buildResultMap()throws PlatformException {
		Map<String, String> mapValue = new HashMap<String, String>();
		String template = this.getFormField("source_name");
		String  key = this.getFormField("value_key");
		// With no template, the stored map holds only the error entry.
		if(StringUtils.isNotEmpty(template)){
			String poSetupSource = PageOfficeResourcesHandler.getInstance().getPageOfficeSetupSourceFoldar();
			DocBookMarkHandler bookMarkHandler = new DocBookMarkHandler();
			List<DocBookMark> listBookMark = bookMarkHandler.getBookMarksByFileName(template, poSetupSource);
				
			if(!BeanUtils.emptyCollection(listBookMark)){
				String fieldName = null;
				try {
					for(DocBookMark docBookMark:listBookMark){
						fieldName = docBookMark.getName();
						try {
							String value=this.getWordMarkParamter(fieldName);
							boolean isVilad = this.validate(docBookMark, value);
							if(isVilad){
								// A value that fails validation is left out of the map. Only its
								// message is recorded.
								mapValue.put(fieldName, value);
							}
						} catch (Exception e) {
							// getWordMarkParamter catches its own lookup errors, so this logs
							// failures from validate or the bookmark itself.
							log.error("未找到["+fieldName + "]字段信息:" + e.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Always written, as an empty string when there were no errors. Readers must use this key
		// as spelled.
		mapValue.put("EORROR_MESSAGE", errorMesasge.toString());
		PageOfficeResourcesHandler.getInstance().put(key, mapValue);
	}


	/**
	 * 取得输入的值
	 * @param wordMarkName
	 * @return
	 * @throws PlatformException
	 */
	public String getWordMarkParamter(String wordMarkName) throws PlatformException {
		String value=null;
		try {
			// A missing region yields null, which validate treats as empty.
			value=this.openDataRegion(wordMarkName).getValue();
		} catch (Exception e) {
			log.debug(String.format("没有找到[%1$s]请求书签内容",wordMarkName));
		}
		return value;
	}
	
	/**
	 * 是否有有效错误
	 * @return
	 */
	public boolean isValidate(){
		// True means at least one validation message was recorded.
		return !StringUtils.isEmpty(errorMesasge.toString());
	}
	
	/**
	 * 验证BOOKMARK内容
	 * @param bookMark
	 * @param value
	 */
	public boolean validate(DocBookMark bookMark,String value ){
		// A required bookmark with a null or empty value is rejected. Optional empty values pass
		// without a type check.
		if(bookMark.isMust()
			&& StringUtils.isEmpty(value)){
			this.errorMesasge.append(String.format(errorFattmatter, bookMark.getDesc()+ " 不能为空！"));
			return false;
		}
		if(!StringUtils.isEmpty(value))
		{
			// Case-insensitive type match. "-5" passes, while "12a" and "3000000000" fail because
			// Integer.valueOf rejects values outside the int range.
			if("INTEGER".equalsIgnoreCase(bookMark.getType()))
			{
				try {
					Integer.valueOf(value);
				} catch (Exception e) {
					this.errorMesasge.append(String.format(errorFattmatter, bookMark.getDesc()+ " 必须为整形数字！"));
					return false;
				}
			}
		}
		return true;
	}

}
