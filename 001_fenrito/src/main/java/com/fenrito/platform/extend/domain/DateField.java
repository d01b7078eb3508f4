/*
 * Renders a date or time input whose widget class, width and options depend on the pattern found
 * under the "RQLX" code list for this definition's format. renderShow formats a Date value with
 * that same pattern. For example, "yyyy-MM-dd HH:mm" gives a 150px datetimebox with
 * showSeconds:false. A required field then gets "showSeconds:false,required:true".
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.util.Date;

public class DateField extends ExtendDefinition {

	@Override
	public String renderShow(Object value) {
		if (value != null) {
			String pattern = SystemCodesCache.getInstance().getCodeValue("RQLX", this.getFormat());
			// The value must be a Date here, because it is cast directly.
			return DateUtils.simpleDateFormat((Date) value, pattern);
		}
		return "";
	}

	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer dateHtml = new StringBuffer("");
		String dateClass = " class='easyui-datetimebox' ";
		String pattern = SystemCodesCache.getInstance().getCodeValue("RQLX", this.getFormat());
		// These defaults, a 145px datetimebox, stay in force when the pattern matches none of the
		// four cases below.
		int width = 145;
		String dataOptions = "";
		if ("HH:mm".equals(pattern)) {
			width = 90;
			dateClass = " class='easyui-timespinner Wdate ypInput ypDate' onfocus=\"WdatePicker({dateFmt:'H:mm',minDate:'0:00',maxDate:'23:59'})\" ";
		} else if ("yyyy-MM-dd".equals(pattern)) {
			width = 120;
			dateClass = " class='easyui-datebox' ";
		} else if ("yyyy-MM-dd HH:mm".equals(pattern)) {
			width = 150;
			dateClass = " class='easyui-datetimebox' ";
			dataOptions = "showSeconds:false";
		} else if("yyyy-MM".equals(pattern)){
			width = 120;
			dateClass = " class='easyui-dateboxExt' ";
		}
		dateHtml.append("<input " + dateClass + " type='text' style='width:" + width + "px;height: 28px!important;line-height: 28px!important;border-color: #dedede!important;" + ((this.isOnlyRead() || isDesign) ? "color: #A8A8A8" : "") + "' ");
		if (this.isRequired() && !isDesign) {
			// The required flag is appended with a comma when an option is already set, and on its
			// own otherwise.
			dataOptions = dataOptions.isEmpty() ? "required:true" : dataOptions + ",required:true";
		}
		if (!dataOptions.isEmpty()) {
			dateHtml.append(" data-options='" + dataOptions + "' ");
		}
		if (this.isOnlyRead() || isDesign) {
			dateHtml.append(" readonly='readonly' ");
		}
		// A stored value always wins. Without one, outside design mode, a default of exactly "Y"
		// fills in the current date and time in the field's pattern. Any other default leaves the
		// input empty.
		if (value != null) {
			dateHtml.append(" value='" + DateUtils.simpleDateFormat((Date) value, pattern) + "' ");
		}else if (!isDesign && StringUtils.isNotEmpty(this.getDefaultValue())) {
			if(this.getDefaultValue().equals("Y")){
				dateHtml.append(" value='" + DateUtils.simpleDateFormat(new Date(), pattern) + "' ");
			}
		}
		if(StringUtils.isNotEmpty(getSingleMark())){
			dateHtml.append(" name='E_" + this.getId() + "' ");
			dateHtml.append(" id='E_" + this.getSingleMark() + "' ");
		}
		dateHtml.append("/>");
		return dateHtml.toString();
	}
	
}
