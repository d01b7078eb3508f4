/*
 * Mutable bean gathering one table's names, owner, comment and query string, its edit and list
 * config objects, field lists, project and flags. config, configQuery, keyFields and project are
 * created by field initializers, so their getters return non-null objects until a setter replaces
 * them. tableFields and tables start null. Getters return the held objects themselves, so a caller
 * that changes a returned list, array or config changes this table's state.
 */
package com.fenrito.platform.devtools.bean;

import java.util.ArrayList;
import java.util.List;

public class ModelTable {
	private String fullTableName;
	/**
	 * Set to null explicitly, which matches the default for an object field.
	 */
	private String jndi = null;
	private String owner;
	private String tableName;
	private String tableComment;
	private String querySql;
	private ModelEditConfig config = new ModelEditConfig();
	private ModelListConfig configQuery = new ModelListConfig();
	/**
	 * Starts null, unlike keyFields, so callers must call setTableFields before iterating it.
	 */
	private List<ModelProperty> tableFields;
	/**
	 * Nothing in this class fills keyFields from tableFields or reads ModelProperty.isKey, so
	 * callers alone keep the two lists in step.
	 */
	private List<ModelProperty> keyFields = new ArrayList<ModelProperty>();
	// 是否本地工程
	private boolean local = true;
	private ModelProject project = new ModelProject();
	// 列映射
	private boolean columnMapping = false;
	/**
	 * The array is stored and returned as the same reference, so later writes through either side
	 * show up in both.
	 */
	private String[] tables;
	private boolean create = false;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getQuerySql() {
		return querySql;
	}

	public void setQuerySql(String querySql) {
		this.querySql = querySql;
	}

	public List<ModelProperty> getTableFields() {
		return tableFields;
	}

	public void setTableFields(List<ModelProperty> tableFields) {
		this.tableFields = tableFields;
	}

	public ModelEditConfig getConfig() {
		return config;
	}

	public void setConfig(ModelEditConfig config) {
		this.config = config;
	}

	public String getFullTableName() {
		return fullTableName;
	}

	public void setFullTableName(String fullTableName) {
		this.fullTableName = fullTableName;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public ModelProject getProject() {
		return project;
	}

	public void setProject(ModelProject project) {
		this.project = project;
	}

	public boolean isColumnMapping() {
		return columnMapping;
	}

	public void setColumnMapping(boolean columnMapping) {
		this.columnMapping = columnMapping;
	}

	public String[] getTables() {
		return tables;
	}

	public void setTables(String[] tables) {
		this.tables = tables;
	}

	public List<ModelProperty> getKeyFields() {
		return keyFields;
	}

	public void setKeyFields(List<ModelProperty> keyFields) {
		this.keyFields = keyFields;
	}

	public boolean isCreate() {
		return create;
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	public String getTableComment() {
		return tableComment;
	}

	public void setTableComment(String tableComment) {
		this.tableComment = tableComment;
	}

	public ModelListConfig getConfigQuery() {
		return configQuery;
	}

	public void setConfigQuery(ModelListConfig configQuery) {
		this.configQuery = configQuery;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

}
