package com.fenrito.platform.tools.service;

import com.fenrito.platform.tools.exception.ToolException;

import java.util.Map;

public interface IToolService {

	/**
	 * 获取中文的拼音
	 *
	 * @param name
	 *            中文名称
	 * @param isSimple
	 *            简拼还是全拼 ( true - 简拼 / false - 全拼 )
	 */
	public Map<String, Object> getNamePinyin(String name, boolean isSimple) throws ToolException;

	/**
	 * 根据指定列检查该值在表中是否唯一
	 *
	 * @param tableInfo
	 *            TABLENAME : 表名 COLUMNNAME : 列名 VALUE : 列值
	 */
	public Map<String, Object> checkIsUnique(Map<String, Object> tableInfo) throws ToolException;

}
