/*
 * Generates a list-page JSP by taking the template text from the model's query config and swapping
 * four placeholders for generated fragments: a sql:query tag, hidden inputs naming the table and
 * its keys, the header row, and a c:forEach body that renders each result row. printCodeContext
 * drives the other methods and passes the finished text to the inherited print. The header and
 * data fragments walk the same display-field map, so their columns come out in the same key order.
 * The row loop reads the var that printQuery declares.
 */
package com.fenrito.platform.devtools.core;

import com.fenrito.platform.devtools.GeneratorUtils;
import com.fenrito.platform.devtools.bean.ModelListConfig;
import com.fenrito.platform.devtools.bean.ModelProperty;
import com.fenrito.platform.devtools.bean.ModelTable;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps no fields of its own, so each call works only from the ModelTable passed in.
 */
public class GeneratorSubClassJsp extends GeneratorCode {
	
	
	/**
	 * 输出Jsp页面代码内容
	 */
	@Override
	public void printCodeContext(ModelTable model)  throws PlatformException {
		ModelListConfig config = model.getConfigQuery();
		String templateContext = config.getJspTemplateContext();
		// An empty or missing template means nothing is printed: no placeholder is replaced and
		// print is not called.
		if (!StringUtils.isEmpty(templateContext)) {
			//查询所有字段
			List<ModelProperty> properyModel = model.getTableFields();
			
			//以Query为标记的列表
			List<ModelProperty> querylPorperty = GeneratorUtils.getQueryTableFields(properyModel);
			// printHead and printDataTable both iterate this one Integer-keyed map, so header
			// cells and data cells get the same column order.
			Map<Integer,ModelProperty>  map = GeneratorUtils.getShowTableFields(properyModel);
			//替换查询条件
			templateContext = templateContext.replace("#QUERYTAG#", printQuery(model));
			//替换表名和表主键
			templateContext = templateContext.replace("#DATABASETABLEINFO#", printTableInfo(model));
			//replace table head 
			templateContext = templateContext.replace("#DATATABLEHEADER#", 
					printHead(model, map, querylPorperty,config.getActionPath(),model.getKeyFields()));
			//replace table data
			templateContext = templateContext.replace("#DATATABLE#", printDataTable(map,config.getViewType(),model.getKeyFields()));
			// String.replace swaps every occurrence of each tag above, so a placeholder repeated
			// in the template is filled each time.
			print(templateContext);
		}
	}
	
	/**
	 * 
	 * 输出数据库查询表格属性
	 * @param table 表格模型
	 * 
	 */
	private String printTableInfo(ModelTable table) {
		// Joins key column names with commas and no spaces: keys id and code give pkStr "id,code".
		// No keys leave it empty, so the databaseTablePk value is blank.
		List<ModelProperty> keyporperty = table.getKeyFields();
		StringBuilder buffer = new StringBuilder(100);
		String pkStr = "";
		for (int i = 0;i<keyporperty.size();i++) {
			ModelProperty property = keyporperty.get(i);
			String pk = property.getName();
			if(i!=0){
				pk = ","+pk;
			}
			pkStr += pk;
		}
		buffer.append("<input type=\"hidden\" id=\"databaseTableName\" value=\""+table.getFullTableName()+"\">");
		buffer.append("\n\t<input type=\"hidden\" id=\"databaseTablePk\" value=\""+pkStr+"\">");
		// The sequence input is written only when a PK sequence is configured; otherwise it is
		// absent from the page.
		if(!StringUtils.isEmpty(table.getConfigQuery().getPkSeq())){
			buffer.append("\n\t<input type=\"hidden\" id=\"databaseTablePkSeq\" value=\""+table.getConfigQuery().getPkSeq()+"\">");
		}
		return buffer.toString();
	}
	
	protected String printQuery(ModelTable model) {
		StringBuilder buffer = new StringBuilder(100);
		// The var name "datainfo" must match the "${datainfo.rows}" loop built in printDataTable.
		// The data source is the JNDI name the model was read from, by default the program's own.
		String jndi = StringUtils.isEmpty(model.getJndi()) ? JdbcDAO.getDefaultDataSource() : model.getJndi();
		buffer.append("\n<sql:query var=\"datainfo\" dataSource=\"" + jndi + "\">");
		// The configured SQL text goes verbatim into the tag body on its own indented line.
		buffer.append("\n\t"+model.getConfigQuery().getSqlQuery());
		buffer.append("\n</sql:query>");
		return buffer.toString();
	}
	
	/**
	 * 输出Jsp表格头格式
	 * @param table 表格模型
	 * @param map 显示字段集合
	 * @param querylPorperty 查询字段集合
	 * @param actionPath 操作类
	 * @param keyporperty 主键key
	 */
	protected String printHead(ModelTable table,
			Map<Integer, ModelProperty> map,
			List<ModelProperty> querylPorperty,String actionPath, List<ModelProperty> keyporperty) throws PlatformException {
		StringBuilder buffer = new StringBuilder(100);
		//正常表头 %1$s name %2$s type %3$s length %4$s must
		String headerFormat = "id=\"{name:'%1$s',type:'%2$s',maxlength:'%3$s',must:%4$s}\"";
		//查询表头
		String headQFormat = "id=\"{name:'%1$s',isEdit:false,value:'${param.%2$s}'}\"";
		//操作表头 %1$s key %2$s actionPath
		String operateFormat = "id=\"{key:'%1$s',actionURL:'%2$s'}\"" ;
		// hiddenFormat has no id= wrapper because its entries are joined into one array below. The
		// other formats each fill one cell's id attribute with an object literal; for example,
		// headerFormat with bean.x, Date, 10, true gives
		// id="{name:'bean.x',type:'Date',maxlength:'10',must:true}".
		String hiddenFormat =   "{name:'%1$s',value:'${param.%2$s}'}";
		//获取表字段
		Iterator<Integer> it = map.keySet().iterator();
		
		// Collects one hidden-parameter object per query field, each taking its value from the
		// request parameter named by the raw column name.
		StringBuffer query = new StringBuffer();
		String xhID = "";
		if(!BeanUtils.emptyCollection(querylPorperty))
			for (Iterator<ModelProperty> queryIt = querylPorperty.iterator();queryIt.hasNext();) {
				ModelProperty model = queryIt.next();
				String name = "bean." + GeneratorUtils.getFieldName(model.getName());
				query.append(String.format(hiddenFormat,name,model.getName()));
				// The hasNext check puts commas only between entries, never after the last.
				if(queryIt.hasNext()){
					query.append(",");
				}
			}
		// With no query fields xhID stays empty and the serial-number cell gets no id. Fields a
		// and b give id="[{name:'bean.'+getFieldName(a),value:'${param.a}'},{…b…}]".
		if(!StringUtils.isEmpty(query.toString())){
			xhID = "id=\"[" + query.toString() + "]\"" ;
		}
		buffer.append("<td align=\"center\" nowrap "+xhID+">序号</td>");
		//普通表字段
		while (it.hasNext()) {
			Integer one = it.next();
			ModelProperty pmodel = map.get(one);
			String name = "bean." + GeneratorUtils.getFieldName(pmodel.getName());
			String field = "";
			// Query fields get isEdit:false and a value from the same-named request parameter.
			// Other fields carry type, max length and the required flag instead.
			if (pmodel.getQuery()) {
				field = String.format(headQFormat, name,pmodel.getName());
			}else{
				field = String.format(headerFormat, name, 
					pmodel.getFormat(),pmodel.getLimitLength(),pmodel.isMust());
			}
			buffer.append("\n\t\t\t\t<td align=\"center\" nowrap "+field+">"+pmodel.getDesc()+"</td>");
		}
		//主键字段
		String beankey = "";
		// Key properties join as bean.-prefixed field names separated by commas. This becomes the
		// key part of the operate cell, in the same order as the row id that printDataTable builds
		// from the same key list.
		if(!BeanUtils.emptyCollection(keyporperty))
			for (ModelProperty mproperty : keyporperty) {
				if(StringUtils.isEmpty(beankey)){
					beankey +="bean."+GeneratorUtils.getFieldName(mproperty.getName());
				}else{
					beankey += ",bean."+GeneratorUtils.getFieldName(mproperty.getName());
				}
			}
		
		//操作表字段
		if (StringUtils.isEmpty(actionPath)) {
			// An empty action path falls back to the generator's own path before getCurrenFilePath
			// turns it into the .do URL under ${ctx}.
			actionPath = "platform/devtools/generator";
		}
		String action = "${ctx}/" + GeneratorUtils.getCurrenFilePath(actionPath) + ".do";
		String operate = String.format(operateFormat, beankey,action) ;
		buffer.append("\n\t\t\t\t<td align=\"center\" nowrap " + operate + ">操作</td>");
		return buffer.toString();
	}
	
	/**
	 * 输出表格内容
	 * @param map 显示字段
	 * @param viewType 视图类型
	 * @param keyporperty 主键key
	 */
	protected String printDataTable(Map<Integer, ModelProperty> map,String viewType,List<ModelProperty> keyporperty) {
		StringBuilder buffer = new StringBuilder(200);
		String beankey = "";
		// Each row id lists its key values as EL: keys id and code give
		// id="${item.id},${item.code}", in keyporperty order.
		if(!BeanUtils.emptyCollection(keyporperty))
			for (ModelProperty mproperty : keyporperty) {
				if(StringUtils.isEmpty(beankey)){
					beankey+="${item."+ mproperty.getName()+"}";
				}else{
					beankey += ",${item."+mproperty.getName()+"}";
				}
			}
		
		// datainfo.rows is the result of the sql:query emitted by printQuery. stat.index is
		// zero-based, hence the +1 in the serial column.
		buffer.append("\n\t\t\t<c:forEach items=\"${datainfo.rows}\" var=\"item\" varStatus=\"stat\">");
		buffer.append("\n\t\t\t<tr id=\""+beankey+"\"> ");
		//第一列记录
		buffer.append("\n\t\t\t\t<td align=\"center\">${stat.index + 1}</td>");
		//获取表字段
		Iterator<Integer> it = map.keySet().iterator();
		while (it.hasNext()) {
			Integer one = it.next();
			ModelProperty pmodel = map.get(one);
			String format ="" ;
			// An explicit view format wins. Otherwise Date columns get yyyy-MM-dd, Integer or
			// Float columns get ##.#, and other types get no format. The format is used only in
			// the bean:write branch below.
			if(!StringUtils.isEmpty(pmodel.getViewFormat())){
				format = " format=\""+pmodel.getViewFormat()+"\" ";
				
			}else{
				if("Date".equals(pmodel.getMatch())){
					format = " format=\"yyyy-MM-dd\"";
						
				}
				if("Integer".equals(pmodel.getMatch())||"Float".equals(pmodel.getMatch())){
					format = " format=\"##.#\"";
				}
			}
			// viewType "EL" writes plain ${item.name} expressions. Any other value, null included,
			// uses the bean:write tag.
			if("EL".equals(viewType)){
				buffer.append(String.format("\n\t\t\t\t<td align=\"%1$s\">&nbsp;${item.%2$s}</td>",
						pmodel.getAlign(),
						pmodel.getName()));
			}else{
				buffer.append("\n\t\t\t\t<td align=\""+pmodel.getAlign()+"\">&nbsp;<bean:write name=\"item\" property=\""+
					pmodel.getName()+"\""+format+"/>"+"</td>");
			}
		}
		// The last cell holds edit and delete links handled by DomUtils.table in page script.
		// Returning false keeps the # href from navigating.
		buffer.append("\n\t\t\t\t<td align=\"center\">&nbsp;");
		buffer.append("\n\t\t\t\t\t<a class=\"icoEdit\" title=\"编辑\" onclick=\"DomUtils.table.edit(this); return false;\" href=\"#\">&nbsp;&nbsp;&nbsp;&nbsp;</a>");
		buffer.append("\n\t\t\t\t\t&nbsp;&nbsp;<a class=\"icoDel\" title=\"删除\" onclick=\"DomUtils.table.del(this);return false;\"  href=\"#\">&nbsp;&nbsp;&nbsp;&nbsp;</a>");
		buffer.append("\n\t\t\t\t</td>");
		buffer.append("\n\t\t\t</tr>");
		buffer.append("\n\t\t\t</c:forEach>");
		return buffer.toString();
	}
}
