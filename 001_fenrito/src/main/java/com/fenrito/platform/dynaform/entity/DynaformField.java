/*
 * Describes one field of a dynamic form: how it is shown (title, alignment, style, format, hidden,
 * full line, required) and which input component and display render it uses. The data type and
 * field name are not stored here but read through the linked DynaformColumn, so a field with no
 * column reports null for both. getSupportComponents passes that derived type to the
 * ComponentFactory singleton to list the components able to edit the field.
 */
package com.fenrito.platform.dynaform.entity;

import com.fenrito.platform.dynaform.component.ComponentFactory;
import com.fenrito.platform.dynaform.component.IDynaformComponent;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.render.IDynaQueryRender;
import java.util.Date;
import java.util.List;

/**
 * 旧版动态表单的字段（T_XTGL_DTBD_BDZD）：对应的数据表字段、输入控件、显示渲染器及显示属性。
 * 也是查询条件字段的父类。
 */
public class DynaformField {

	private String id;// 编号
	private String title;// 标题
	private String description;// 描述
	private String align;// 对齐方式
	private String style;// 样式
	private String parameter;// 控件参数
	private String format;// 格式
	/**
	 * Primitive int, so an unset precision reads as 0 rather than null.
	 */
	private int precision;// 数据精度
	private int order;// 排序号
	private String defaultValue;// 默认值
	private boolean hide;// 是否隐藏
	private boolean fullLine;// 是否整行
	private boolean mustEnter;// 是否必填
	private String unit;// 单位
	/**
	 * componentId and component are set independently, and nothing here looks the component up
	 * from its id, so loading code must fill both and keep them consistent; the same holds for
	 * renderId and render.
	 */
	private String componentId;// 控件编号
	private IDynaformComponent component;// 控件
	private String renderId;// 渲染器编号
	private IDynaQueryRender render;// 渲染器
	private String renderParameter;// 渲染器参数
	/**
	 * Source of getDataType and getField; while it is null both of them return null instead of
	 * throwing.
	 */
	private DynaformColumn column;// 数据表字段
	/**
	 * Back-reference to the owning form; no code in this class sets it, so the code that builds
	 * the form must.
	 */
	private Dynaform form;// 所属表单
	private String cjr;// 创建人
	private Date cjsj;// 创建时间
	private String xgr;// 修改人
	private Date xgsj;// 修改时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public boolean isFullLine() {
		return fullLine;
	}

	public void setFullLine(boolean fullLine) {
		this.fullLine = fullLine;
	}

	public boolean isMustEnter() {
		return mustEnter;
	}

	public void setMustEnter(boolean mustEnter) {
		this.mustEnter = mustEnter;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public IDynaformComponent getComponent() {
		return component;
	}

	public void setComponent(IDynaformComponent component) {
		this.component = component;
	}

	public String getRenderId() {
		return renderId;
	}

	public void setRenderId(String renderId) {
		this.renderId = renderId;
	}

	public IDynaQueryRender getRender() {
		return render;
	}

	public void setRender(IDynaQueryRender render) {
		this.render = render;
	}

	public String getRenderParameter() {
		return renderParameter;
	}

	public void setRenderParameter(String renderParameter) {
		this.renderParameter = renderParameter;
	}

	public DynaformColumn getColumn() {
		return column;
	}

	public void setColumn(DynaformColumn column) {
		this.column = column;
	}

	public Dynaform getForm() {
		return form;
	}

	public void setForm(Dynaform form) {
		this.form = form;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	/**
	 * 数据类型，取自对应的数据表字段
	 */
	public DataType getDataType() {
		return column == null ? null : column.getDataType();
	}

	/**
	 * 字段名，取自对应的数据表字段
	 */
	public String getField() {
		return column == null ? null : column.getColumn();
	}

	/**
	 * 支持当前数据类型的控件
	 */
	public List<IDynaformComponent> getSupportComponents() {
		// Runs a new factory lookup on every call with the type from getDataType(), nothing is
		// cached; when no column is linked the factory receives null, and what it returns then is
		// decided by the factory.
		return ComponentFactory.getInstance().getSupportComponents(this.getDataType());
	}
}
