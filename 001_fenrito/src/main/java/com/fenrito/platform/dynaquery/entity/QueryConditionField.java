/*
 * Describes one condition on a query page: the dynamic query it belongs to, the field, operator,
 * logic and brackets, and a data type that is set directly rather than taken from a database
 * column. Because that type is stored here, getSupportComponents can ask ComponentFactory for
 * matching input components without any column. Setting a column or form throws PlatformException,
 * while the inherited getters are left unchanged. The static updateOrder writes a new sort number
 * straight to the table.
 */
package com.fenrito.platform.dynaquery.entity;

import com.fenrito.platform.dynaform.component.ComponentFactory;
import com.fenrito.platform.dynaform.component.IDynaformComponent;
import com.fenrito.platform.dynaform.entity.Dynaform;
import com.fenrito.platform.dynaform.entity.DynaformColumn;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.List;

/**
 * 页面查询条件
 * 
 */
public class QueryConditionField extends DynaformField {
	private String dynaQueryId;// 动态查询ID
	private DynaQuery dynaQuery;// 动态查询
	private String logic;// 查询逻辑
	private DataType dataType;// 数据类型
	private String field;//字段ID
	private String leftBracket;//左括号
	private String rightBracket;//右括号
	private String operate;//操作符

	/**
     * @return the leftBracket
     */
    public String getLeftBracket() {
        return leftBracket;
    }

    /**
     * @param leftBracket the leftBracket to set
     */
    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    /**
     * @return the rightBracket
     */
    public String getRightBracket() {
        return rightBracket;
    }

    /**
     * @param rightBracket the rightBracket to set
     */
    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    /**
     * @return the operate
     */
    public String getOperate() {
        return operate;
    }

    /**
     * @param operate the operate to set
     */
    public void setOperate(String operate) {
        this.operate = operate;
    }

    @Override
	public DataType getDataType() {
		// Returns the stored type, not one derived from a column, since setColumn is refused here.
		return dataType;
	}

	@Override
	public void setColumn(DynaformColumn column) {
		throw new PlatformException("作为查询条件字段，不支持访问数据库列信息!");
	}

	@Override
	public void setForm(Dynaform form) {
		throw new PlatformException("作为查询条件字段，不支持访问数据库列信息!");
	}

	public String getLogic() {
		return logic;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}

	public String getDynaQueryId() {
		return dynaQueryId;
	}

	public void setDynaQueryId(String dynaQueryId) {
		this.dynaQueryId = dynaQueryId;
	}

	public DynaQuery getDynaQuery() {
		return dynaQuery;
	}

	public void setDynaQuery(DynaQuery dynaQuery) {
		this.dynaQuery = dynaQuery;
	}

	@Override
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}	
	
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public List<IDynaformComponent> getSupportComponents() {
		// The list follows whatever data type was set through setDataType.
		return ComponentFactory.getInstance().getSupportComponents(
				this.getDataType());
	}
		
	/**
	 * 更新查询条件的排序号
	 * 
	 * @param templateId
	 * @param vfieldId
	 * @param order
	 */
	public static void updateOrder(String templateId, String vfieldId, int order) {
		// Each call creates a new JdbcDAO and runs one UPDATE, where templateId matches DYXH and
		// vfieldId matches ZDXH.
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("UPDATE T_ADMIN_XTGL_CXTJ SET PXH = ? WHERE DYXH = ? AND ZDXH = ? ");
		// Parameters bind in placeholder order, PXH then DYXH then ZDXH, so reordering these calls
		// would bind values to the wrong columns; for example, order 3, templateId T1 and vfieldId
		// F1 set PXH to 3 where DYXH is T1 and ZDXH is F1.
		query.addParameter(Types.INTEGER, order);
		query.addParameter(Types.VARCHAR, templateId);
		query.addParameter(Types.VARCHAR, vfieldId);
		dao.executeSQL(query);
		
	}
}
