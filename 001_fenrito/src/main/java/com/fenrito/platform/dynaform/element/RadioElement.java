/*
 * Radio-button form element. fetchElement builds a configured instance from a metadata bean.
 * render writes the label cell and an input cell holding one radio per option; the options come
 * from a cache, an SQL query or assigned children, chosen by dataSource. renderDesign writes a
 * placeholder for the form designer. processInitValue picks the starting value, and renderPrint
 * marks the stored option for printing. render and renderPrint load options the same way, and both
 * apply saveAs "DMNR" to compare against labels instead of codes, so they agree on which option is
 * selected.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

/**
 * @ClassName: RadioElement
 * @Description: 单选框元素
 */
public class RadioElement extends AbstractElement {
	/**是否必填*/
	private boolean must;
	/**每行显示个数
	 * 指当超出此个数时折行
	 * */
	private Integer rowNumber;
	/**数据来源*/
	private String dataSource;
	/**数据源标识*/
	private String jndi;
	/**数据字典标识*/
	private String subject;
	/**SQL语句*/
	private String sql;
	/**代码显示格式
	 * <p>DMNR/DM_DMNR/DMNR_DM,可以直接显示，也可以显示代码与内容</p>
	 * */
	private String format;
	/**保存为
	 * <p>
	 * DMNR，保存代码内容，代码编号作为saveid
	 * </p>
	 * */
	private String saveAs;
	/**如果保存为代码内容，则代码编号的保存字段
	 * <p>此选项为一个字段名，表示当保存为代码内容时，同时维护本字段的值</p>
	 * */
	private String codeSaveColumn;
	/**子项列表*/
	private List<ElementChild> childsList;
	
	@Override
	public boolean isMust() {
		return must;
	}

	@Override
	public void setMust(boolean must) {
		this.must = must;
	}

	public Integer getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(Integer rowNumber) {
		this.rowNumber = rowNumber;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String getDataSource() {
		return dataSource;
	}

	@Override
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	@Override
	public String getSql() {
		return sql;
	}

	@Override
	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getSaveAs() {
		return saveAs;
	}

	public void setSaveAs(String saveAs) {
		this.saveAs = saveAs;
	}

	public String getCodeSaveColumn() {
		return codeSaveColumn;
	}

	public void setCodeSaveColumn(String codeSaveColumn) {
		this.codeSaveColumn = codeSaveColumn;
	}

	@Override
	public String getJndi() {
		return jndi;
	}

	@Override
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	@Override
	public String render(FormDataItem dataItem, boolean view, WorkflowFormInfo formInfo) {
		// Builds two table cells: a label cell with a red asterisk when required, then a cell of
		// radio inputs followed by an optional mapping script.
		StringBuffer buffer = new StringBuffer();
		//添加TD标签
		buffer.append("<td class='datagrid-lable'>");
		//判断是否必填
		if (must) {
			buffer.append("<font style='color:red'>*</font>");
		}
		buffer.append(getName() + "：");
		buffer.append("</td>\r\n");
		buffer.append("<td class='datagrid-text'>");
		//判断是否有选中数据
		String value = null;
		// value stays null when there is no data item or no bound column, so no radio is checked.
		if(dataItem!=null && getColumn()!=null){
			value = dataItem.getEntity().getString(getColumn().getName());
		}
		//获取数据源
		List<CommonCode> codeList = null;
		// Any other dataSource, including null, leaves codeList null; the cell then holds no
		// radios, only the script if one applies.
		if ("cache".equals(dataSource)) {
			codeList = FormFactory.getInstance().getCodesByCache(jndi, subject);
		} else if ("sql".equals(dataSource)) {
			codeList = FormFactory.getInstance().getCodesBySql(jndi, sql);
		} else if ("assign".equals(dataSource)) {
			codeList = FormFactory.getInstance().getCodesByAssign(childsList);
		}

		int i = 0;
		if ((codeList != null) && (codeList.size() > 0))
		{
			Iterator<CommonCode> iterator = codeList.iterator();
	
			while (iterator.hasNext())
			{
				CommonCode code = iterator.next();
				String saveValue = code.getValue();
				buffer.append("<label><input type='radio' name='").append(getId()).append("'");
				//如果保存为代码内容，则数值为DMNR，代码编号作为saveid
				if("DMNR".equals(saveAs)){
					buffer.append(" saveid='").append(saveValue).append("' ");
					saveValue=code.getLable();
				}
				buffer.append(" value='").append(saveValue).append("'");
				buffer.append(renderFieldAttribute(dataItem));
				//如果存在保存值，则比较是否相等，如果相等，则选中
				if (!StringUtils.isEmpty(value) && value.equals(saveValue)) {
					buffer.append(" checked='checked'");
				} 
				buffer.append(renderScript());
				buffer.append("/>");
				// For any format other than these three, nothing is shown beside the radio.
				if ("DMNR".equals(format))
					buffer.append(code.getLable());
				else if ("DM_DMNR".equals(format))
					buffer.append(code.getValue()).append("-").append(code.getLable());
				else if ("DMNR_DM".equals(format))
					buffer.append(code.getLable()).append("-").append(code.getValue());
				i++;
				buffer.append("</label>");
				// i counts options already written. With rowNumber 3, a line break follows the 3rd
				// and 6th options and the others are separated by spaces; rowNumber 0 never breaks
				// a line.
				if (rowNumber!=0 && i%rowNumber==0) {
					buffer.append("<br/>");
				} else {
					buffer.append("&nbsp;&nbsp;&nbsp;");
				}
			}
		}
		//添加影射表单字段的JS方法
		if ("DMNR".equals(getSaveAs()) && StringUtils.isNotEmpty(getCodeSaveColumn())){
			StringBuffer setValueBuffer = new StringBuffer("dynaform.setValue(");
			setValueBuffer.append(" ").append("dynaform.getField('");
			// The field name is prefixed with the form alias when there is one, e.g. alias "f" and
			// column "CODE" give getField('f.CODE').
			if(dataItem!=null && StringUtils.isNotEmpty(dataItem.getForm().getFormInfo().getAlias())){
				setValueBuffer.append(dataItem.getForm().getFormInfo().getAlias()).append(".");
			}
			setValueBuffer.append(getCodeSaveColumn()).append("'),$('input[name="+getId()+"]:checked').attr('saveid')); ");
			buffer.append("<script type='text/javascript'>");
			buffer.append("$(function(){").append(setValueBuffer);
			buffer.append("$('input[name="+getId()+"]').bind('click',function(){").append(setValueBuffer).append("});");
			buffer.append("});");
			buffer.append("</script>");
		}
		buffer.append("</td>");
		return buffer.toString();
	}

	@Override
	public IElement fetchElement(DynaBean ysBean) {
		// Creates a fresh element from a metadata row rather than changing this one; each setter
		// reads one named column of the bean.
		RadioElement element = new RadioElement();
		element.setId(BeanUtils.getString(ysBean, "YSBH"));
		element.setName(BeanUtils.getString(ysBean, "YSMC"));
		element.setColumnId(BeanUtils.getString(ysBean, "ZDXH"));
		element.setDescription(BeanUtils.getString(ysBean, "MS"));
		// Any SFBT value other than "0", including a missing one, makes the element required.
		element.setMust("0".equals(BeanUtils.getString(ysBean, "SFBT")) ? false : true);
		element.setRowNumber(BeanUtils.getInteger(ysBean, "PFGS"));
		element.setDataSource(BeanUtils.getString(ysBean, "SJLY"));// 数据来源
		element.setJndi(BeanUtils.getString(ysBean, "JNDI"));// 数据源标识
		element.setSubject(BeanUtils.getString(ysBean, "DMJBH"));// 数据字典标识
		element.setSql(BeanUtils.getString(ysBean, "SQLYJ"));// SQL语句
		element.setSaveAs(BeanUtils.getString(ysBean, "BCW"));// 保存为
		element.setCodeSaveColumn(BeanUtils.getString(ysBean, "DMBCZD"));// 保存字段
		element.setFormat(BeanUtils.getString(ysBean, "GS"));// 单选按钮的代码呈现内容：DMNR、DM_DMNR、DMNR_DM
		element.setDefaultValue(BeanUtils.getString(ysBean, "MRZ"));// 默认值
		element.setScript(BeanUtils.getString(ysBean, "JSSJ"));// 脚本内容
		element.setElementType(ElementType.RADIO_ELEMENT);
		return element;
	}

	@Override
	public List<ElementChild> getChildsList() {
		return childsList;
	}

	@Override
	public void setChildsList(List<ElementChild> childsList) {
		this.childsList = childsList;
	}

	@Override
	public String renderDesign() {
		StringBuffer resultBuffer = new StringBuffer();
		// Designer markup carries the element id, type, column id and required flag as attributes,
		// and shows one inert radio in place of the real options.
		resultBuffer.append("<span style='float: left; width: 100%;' class='assigned' ")
		.append("ysbh='"+getId()+"' yslx='"+getElementType()+"' zdxh='"+getColumnId()+"' must='"+isMust()+"'>")
		.append("<span class='label' title='"+getName()+"' style='overflow: hidden;white-space: nowrap;text-overflow: ellipsis;'>");
		resultBuffer.append(getName()+"："+"</span>")
		.append("<span class='field' >")
		.append("<input type='radio' />")
		.append("</span></span>");
		return resultBuffer.toString();
	}

	@Override
	public TextType getTextType() {
		// Radio elements have no text type, so null is returned.
		return null;
	}

	/**
	 * 取初始值：优先使用默认值，否则取标记为默认的子项值
	 */
	@Override
	public String processInitValue(HttpServletRequest request) {
		// A non-empty default from the superclass wins. Otherwise the first child flagged as
		// default supplies the value, and null is returned when no child is flagged.
		String defaultValue = super.processInitValue(request);
		if(!StringUtils.isEmpty(defaultValue))
			return defaultValue;
		else{
			if(childsList!=null && childsList.size()>0){
				for (ElementChild child : childsList){
					if(child.isDefaultValue())
						return child.getElementValue();
				}
			}
		}
		return null;
	}

	/**
	 * 打印输出：选中项以 CHECKBOX_字段名_序号 为键标记为1
	 */
	@Override
	public Map<String,String> renderPrint(FormDataItem dataItem) {
		List<CommonCode> codeList = null;
		//获取数据源
		if ("cache".equals(dataSource))
			codeList = FormFactory.getInstance().getCodesByCache(jndi, subject);
		else if ("sql".equals(dataSource))
			codeList = FormFactory.getInstance().getCodesBySql(jndi, sql);
		else if ("assign".equals(dataSource))
			codeList = FormFactory.getInstance().getCodesByAssign(childsList);
		Map<String,String> map = new HashMap<String,String>();
		// The map stays empty when there are no options, no column name or no data item, or when
		// the entity has no value for the column.
		if (codeList != null && !StringUtils.isEmpty(getColumnName()) && dataItem!=null && dataItem.getEntity().get(getColumnName())!=null){
			String value = dataItem.getEntity().getString(getColumnName());
			int i = 0;
			for(CommonCode code:codeList){
				// i is the option's 1-based position in codeList: if the third option matches in
				// column SEX, the key is CHECKBOX_SEX_3 with "1". The loop then breaks, so at most
				// one entry is added.
				i++;
				String saveValue = code.getValue();
				//如果保存为代码内容，则数值为DMNR
				if("DMNR".equals(saveAs))
					saveValue=code.getLable();
				if (!StringUtils.isEmpty(value) && value.equals(saveValue)){
					map.put("CHECKBOX_"+getColumnName()+"_"+i,"1");
					break;
				}
			}
		}
		return map;
	}
	
}
