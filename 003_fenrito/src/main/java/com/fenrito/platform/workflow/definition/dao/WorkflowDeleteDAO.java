/*
 * Declares the deletes for a workflow configuration, one operation per method, each returning an
 * int and declaring DefinitionException. Most take a single String id. Four take a List of Strings
 * instead, and queryBzbhs is the only read, returning rows that map String to String.
 */
package com.fenrito.platform.workflow.definition.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;

import java.util.List;
import java.util.Map;

/**
 * 删除流程配置DAO
 */
@AutoLoadDAO
public interface WorkflowDeleteDAO extends BaseDAO {

	int delDzwcqk(String id) throws DefinitionException;

	int delLclsbzgx(String id) throws DefinitionException;

	int delDqbzgx(String id) throws DefinitionException;

	int delLsbzydqgx(String id) throws DefinitionException;

	int delZbjdgx(String id) throws DefinitionException;

	int delLsbz(String id) throws DefinitionException;

	int delDqbz(String id) throws DefinitionException;

	int delLcblb(String id) throws DefinitionException;

	int delBzfj(String id) throws DefinitionException;

	int delGzlcsl(String id) throws DefinitionException;

	int delLcbldy(String id) throws DefinitionException;

	int delYwlcjtcxdy(String id) throws DefinitionException;

	int delScqxdy(String id) throws DefinitionException;

	int delQdqx(String id) throws DefinitionException;

	int delQdrdy(String id) throws DefinitionException;

	int delFjdy(String id) throws DefinitionException;

	int delBzdydz(String id) throws DefinitionException;

	int delLcdydz(String id) throws DefinitionException;

	int delBzyfbzgx(String id) throws DefinitionException;

	/**
	 * Its String-valued rows can supply the List<String> arguments of the four list-based deletes
	 * below. Read them before running any delete that could remove the rows they come from.
	 */
	List<Map<String, String>> queryBzbhs(String id) throws DefinitionException;

	int delLcbzclry(List<String> zbhList) throws DefinitionException;

	int delBzzlcdy(List<String> lscbhList) throws DefinitionException;

	int delBzzdyxx(List<String> bzbhList) throws DefinitionException;

	int delClrdy(List<String> bzbhList) throws DefinitionException;

	/**
	 * Nothing in this interface orders the calls, so the caller decides the sequence in which
	 * these deletes run.
	 */
	int delLcbzdy(String id) throws DefinitionException;

	int delYwlcdy(String id) throws DefinitionException;

	int delBzlsgx(String id) throws DefinitionException;

	int delLcstzb(String id) throws DefinitionException;

	int delLcqdr(String id) throws DefinitionException;
}
