package com.fenrito.platform.common.component.excel.service;

import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.List;
import java.util.Map;

/**
 * 
 * <p>Title: 顶层接口, 提供默认的验证功能，其实可以认为验证实现类必须实现该接口</p>
 * <p>Description: Excel导入接口，所有Excel导入实现该接口</p>
 *
 */
public abstract class AImportExcelService extends ABaseImportExcelService {

	/**
	 * 
	 * <p>Title: validate4Sheets</p>
	 * <p>Description: 多个sheet时，请重写该方法，并将validate方法删除</p>
	 * @param dataLists 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<List<Map<String, Object>>> validate4Sheets(List<List<Map<String, Object>>> dataLists) throws Exception {
		// This class serves single-sheet imports, so this returns null. Subclasses override
		// validate and handleData instead.
		return null;
	}
	
	/**
	 * 
	 * <p>Title: handleData4Sheets</p>
	 * <p>Description: * 多个sheet时，请重写该方法，并将handleData方法删除</p>
	 * @param dataLists
	 * @param userVO
	 * @throws Exception
	 */
	@Override
	public void handleData4Sheets(List<List<Map<String, Object>>> dataLists, UserVO userVO) throws Exception {
	}
}
