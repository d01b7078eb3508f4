package com.fenrito.platform.common.component.excel.service;

import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Title: 顶层接口
 * </p>
 * <p>
 * Description: Excel导入接口，所有Excel导入实现该接口
 * </p>
 * 
 */
public abstract class AImportExcelService4Sheets extends ABaseImportExcelService {

	/**
	 * 
	 * <p>
	 * Title: validate
	 * </p>
	 * <p>
	 * Description:单个sheet时，请重写该方法，并将validate4Sheets方法删除
	 * </p>
	 * 
	 * @param dataList
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Map<String, Object>> validate(List<Map<String, Object>> dataList) throws Exception {
		// This class serves multi-sheet imports, so this returns null. Subclasses override
		// validate4Sheets and handleData4Sheets instead.
		return null;
	}

	/**
	 * 
	 * <p>
	 * Title: handleData
	 * </p>
	 * <p>
	 * Description: * 单个sheet时，请重写该方法，并将handleData4Sheets方法删除
	 * </p>
	 * 
	 * @param dataList
	 * @param userVO
	 * @throws Exception
	 */
	@Override
	public void handleData(List<Map<String, Object>> dataList, UserVO userVO) throws Exception {
	}
}
