/*
 * Holds one field definition of a dynamic query data object, filled by DynaQueryView.load from one
 * T_ADMIN_XTGL_CXDXZD row. Type, alignment and renderer each appear twice, once as the raw stored
 * text or id and once as the resolved value, so a row whose text matches no enum constant keeps
 * its text while the resolved value stays null. Apart from the two constructors, every method is a
 * plain getter or setter with no checks.
 */
package com.fenrito.platform.dynaquery.entity;

import com.fenrito.platform.dynaquery.render.IDynaQueryRender;
import java.util.Date;

/**
 * 动态查询数据对象的字段（T_ADMIN_XTGL_CXDXZD）：字段名、标题、数据类型、对齐方式、显示渲染器等。
 * 也是查询自定义字段（QueryField）与表格字段（TableField）的父类。
 */
public class DynaQueryField {

	/**
	 * Key under which DynaQueryView.load puts this field into fieldsMap; load fills it from ZDXH
	 * through the one-argument constructor.
	 */
	private String id;// 字段编号
	private String viewId;// 数据对象编号
	private String field;// 字段名
	private String title;// 标题
	private String description;// 描述
	/**
	 * Raw SJLX text, kept by load even when it names no DataType constant.
	 */
	private String strType;// 数据类型（文本）
	/**
	 * Null when strType is null or matches no DataType constant exactly, because load swallows the
	 * exception thrown by DataType.valueOf.
	 */
	private DataType type;// 数据类型
	/**
	 * Raw DQFS text, kept even when it names no AlignType constant.
	 */
	private String strAlign;// 对齐方式（文本）
	/**
	 * Null when strAlign matches no AlignType constant, for the same reason as type.
	 */
	private AlignType align;// 对齐方式
	private int length;// 长度
	private int precision;// 精度
	private int scale;// 小数位
	/**
	 * load reads the rows ORDER BY PXH, so a view's fieldsList is ascending by this value.
	 */
	private int order;// 排序号
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int snapshotLimit;// 快照长度
	private String style;// 样式
	/**
	 * Resolved once by load through DynaQueryRenderFactory.find(renderId); a later setRenderId
	 * does not update it.
	 */
	private IDynaQueryRender render;// 渲染器
	private String renderId;// 渲染器编号
	private String renderParameter;// 渲染器参数
	private ShowType showType;// 显示类型
	private String cjr;// 创建人
	private Date cjsj;// 创建时间
	private String xgr;// 修改人
	private Date xgsj;// 修改时间

	/**
	 * Leaves every reference field null and every int field 0.
	 */
	public DynaQueryField() {
	}

	/**
	 * Used by load so the field id is set before the other columns are copied.
	 */
	public DynaQueryField(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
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

	public String getStrType() {
		return strType;
	}

	public void setStrType(String strType) {
		this.strType = strType;
	}

	public DataType getType() {
		return type;
	}

	public void setType(DataType type) {
		this.type = type;
	}

	public String getStrAlign() {
		return strAlign;
	}

	public void setStrAlign(String strAlign) {
		this.strAlign = strAlign;
	}

	public AlignType getAlign() {
		return align;
	}

	public void setAlign(AlignType align) {
		this.align = align;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getSnapshotLimit() {
		return snapshotLimit;
	}

	public void setSnapshotLimit(int snapshotLimit) {
		this.snapshotLimit = snapshotLimit;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public IDynaQueryRender getRender() {
		return render;
	}

	public void setRender(IDynaQueryRender render) {
		this.render = render;
	}

	public String getRenderId() {
		return renderId;
	}

	public void setRenderId(String renderId) {
		this.renderId = renderId;
	}

	public String getRenderParameter() {
		return renderParameter;
	}

	public void setRenderParameter(String renderParameter) {
		this.renderParameter = renderParameter;
	}

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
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

}
