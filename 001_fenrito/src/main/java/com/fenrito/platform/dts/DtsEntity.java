/*
 * Serializable node of a data-transfer tree: it names a target table, carries the row data as an
 * Entity and holds child nodes, so one export can carry a row with its dependent rows. DtsHelper's
 * import writes the outcome back into each node through the result flag and processType. The
 * message field is a slot for failure text.
 */
package com.fenrito.platform.dts;

import com.fenrito.platform.util.dao.DataTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;

/**
 * 
 * 数据传输中组装的数据处理封装类。 <p class="detail">
 *功能：数据对象；<br>
 *</p>
 * @ClassName: DtsEntity 
 */
public class DtsEntity implements Serializable {

	private static final long serialVersionUID = 4825811507724127927L;
	/**
	 * 操作标识——插入
	 */
	public static final String INSERT = "INSERT";
	/**
	 * 操作标识——更新
	 */
	public static final String UPDATE = "UPDATE";
	
	/**
	 * 数据表。
	 */
	private String table = null;

	/**
	 * 实体数据，包括具体信息。
	 */
	private Entity entity = null;
	
	/**
	 * 包含的子数据集。
	 */
	private final List<DtsEntity> sublist = new ArrayList<DtsEntity>();

	public DtsEntity() {

	}

	public DtsEntity(String table) {
		this.table = table;
	}

	public DtsEntity(String table, Entity entity) {
		this.table = table;
		this.entity = entity;
	}

	public DtsEntity(String table, DynaBean dynaBean) {
		this.table = table;
		// Wraps the bean as an Entity, which DtsHelper uses as the row's column map for key
		// checks, inserts and updates.
		this.entity = new Entity(dynaBean);
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public List<DtsEntity> getSublist() {
		return sublist;
	}

	public LazyDynaBean setValues(LazyDynaBean db, DynaBean fbb) {
		try {
			// Copies the properties of fbb into db; any copy failure is swallowed and db is
			// returned as filled so far.
			BeanUtils.copyProperties(db, fbb);
		} catch (Exception e) {
		}
		return db;
	}

	public Entity getEntity() {
		return entity;
	}
	/**
	 * 增加子对象。
	 * @param entity 子对象
	 */
	public void addSubEntity(DtsEntity entity) {
		sublist.add(entity);
	}

	/**
	 * @param entity the entity to set
	 */
	public void setEntity(Entity entity) {
		this.entity = entity;
	}
	
	/**
	 * 处理的结果，成功还是失败
	 */
	private boolean result = true;
	
	/**
	 * 结果对象。
	 * @return result 处理的结果，成功还是失败
	 */
	public boolean isResult() {
		// Defaults to true, so a node that the import skips still reports success.
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * 如果处理失败，则封装失败的信息。
	 */
	private String message;

	/**
	 * @return message 如果处理失败，则封装失败的信息
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message 如果处理失败，则封装失败的信息
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * 列出所有的子实体列表（包括本实体）。
	 * @return list 子实体。
	 */
	public List<DtsEntity> listAll(){
		List<DtsEntity> list = new ArrayList<DtsEntity>();
		// Depth-first with each parent before its children: A with children B (which holds C) and
		// D gives [A, B, C, D].
		list.add(this);
		if(this.sublist.size() > 0){
			for(DtsEntity en : sublist){
				list.addAll(en.listAll());
			}
		}
		return list;
	}
	/**
	 * 获取当前实体中键值类型。<br>
	 * 
	 * @return String 键值字符串。
	 */
	public String getKeyValuesString() {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			// Key columns come from the table metadata, so keys ID and ORG with values 7 and 3
			// yield "[ID=7,ORG=3]". An unknown table yields an empty string. Any exception, such
			// as a null entity, is swallowed and the text built so far is returned.
			DataTable t = DataTable.findDataTable(null,null, this.table);
			if (t != null) {
				boolean firstItem = true;
				stringBuilder.append("[");
				for (DataTable.DataTableColumn c : t.getKeys()) {
					if (!firstItem) {
						stringBuilder.append(",");
					}
					String name = c.getName();
					stringBuilder.append(name).append("=").append(entity.get(name));
					firstItem = false;
				}
				stringBuilder.append("]");
			}
		} catch (Exception e) {
		}
		return stringBuilder.toString();
	}
	
	/**
	 * 处理类型（添加/更新）。
	 */
	private String processType = UPDATE;
	
	/**
	 * @return the processType
	 */
	public String getProcessType() {
		// Starts as UPDATE until the import sets INSERT or UPDATE from its existence check.
		return processType;
	}

	/**
	 * @param processType the processType to set
	 */
	public void setProcessType(String processType) {
		this.processType = processType;
	}
	
	
}
