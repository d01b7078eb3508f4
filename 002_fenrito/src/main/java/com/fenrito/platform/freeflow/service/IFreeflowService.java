/*
 * Declares the freeflow runtime operations. Each takes a map of string parameters, returns a map
 * of result values and reports failure through FreeflowException.
 */
package com.fenrito.platform.freeflow.service;

import com.fenrito.platform.freeflow.exception.FreeflowException;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IFreeflowService {
	 
	/**
	 * Alone among these methods, transition can also raise ParseException, so callers must catch
	 * or declare that failure as well.
	 */
	public Map<String,Object> transition(Map<String,String> params) throws FreeflowException,ParseException;

	public Map<String,Object> sendback(Map<String,String> params) throws FreeflowException;
	
	public Map<String,Object> finish(Map<String, String> params) throws FreeflowException;
	
	public Map<String,Object> copyReader(Map<String, String> params) throws FreeflowException;
	
	/**
	 * Only this method receives the servlet request alongside the parameter map.
	 */
	public Map<String,Object> uploadAttachments(Map<String, String> params,HttpServletRequest request) throws FreeflowException;
	
	public Map<String,Object> calulateStepTimeLimit(Map<String, String> params) throws FreeflowException;
	
	public Map<String,Object> autoComplete(Map<String, String> params) throws FreeflowException;
	
	public Map<String,Object> isActionsFinished(Map<String, String> params) throws FreeflowException;

	public Map<String, Object> stepSign(Map<String, String> params) throws FreeflowException;
	
	public Map<String, Object> getFreeflowInfo(Map<String, String> params) throws FreeflowException;
	
	/**
	 * Also declares SQLException, so database errors can reach the caller unwrapped.
	 */
	public Map<String,Object> deleteFreeflowLcsl(Map<String, String> params) throws FreeflowException, SQLException;
}
