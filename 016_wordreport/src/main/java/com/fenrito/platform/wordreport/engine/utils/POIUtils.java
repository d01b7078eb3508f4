/*
 * Apache POI helpers for Word documents: fetch or create the property elements of runs, table rows
 * and cells, split a list of DynaBeans into fixed-size pages, number beans in order, and drop a
 * buffer's last character. getPageSize is what decides how many pages pageData builds.
 */
package com.fenrito.platform.wordreport.engine.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;

public class POIUtils {

	/**
	 * If the run has an underlying CTR, returns its run properties and adds them when missing.
	 * Otherwise it adds a new run to the paragraph's XML and returns that run's properties, which
	 * then belong to the new run and not to pRun.
	 */
	public static CTRPr getRunCTRPr(XWPFParagraph p, XWPFRun pRun) {
		CTRPr pRpr = null;
		if(pRun.getCTR() != null){
			pRpr = pRun.getCTR().getRPr();
			if(pRpr == null){
				pRpr = pRun.getCTR().addNewRPr();
			}
		}else{
			pRpr = p.getCTP().addNewR().addNewRPr();
		}
		return pRpr;
	}

	/**
	 * Get-or-create, so callers can set row properties without a null check; the first call on a
	 * bare row adds an empty trPr element.
	 */
	public static CTTrPr getRowCTTrPr(XWPFTableRow row) {
		CTRow ctRow = row.getCtRow();
		return ctRow.isSetTrPr() ? ctRow.getTrPr() : ctRow.addNewTrPr();
	}

	/**
	 * Same get-or-create pattern for a cell's tcPr element.
	 */
	public static CTTcPr getCellCTTcPr(XWPFTableCell cell) {
		CTTc cttc = cell.getCTTc();
		return cttc.isSetTcPr() ? cttc.getTcPr() : cttc.addNewTcPr();
	}
	/**
	 * 按照行数分页
	 * @param data 所有数据
	 * @param limit 一页多少行
	 * @return 结果集Map key是 数字从0开始 value是按照行数分页的结果集
	 */
	public static Map<String/* pageflag */, List<DynaBean>> pageData(List<DynaBean> data, int limit) {
		// LinkedHashMap keeps pages in insertion order, so keys come out as "0", "1", "2" in
		// sequence.
		Map<String, List<DynaBean>> map = new LinkedHashMap<String, List<DynaBean>>();//有序
		if(CollectionUtils.isEmpty(data)){
			return map;
		}
		// For example 25 rows with limit 10 give 3 pages holding rows 0-9, 10-19 and 20-24. Null
		// beans are skipped, so a page can hold fewer than limit entries.
		int count = getPageSize(data.size(), limit);
		for (int i = 0; i < count; i++) {
			List<DynaBean> list = new ArrayList<DynaBean>();
			int size = (i +1) * limit;
			if(size >= data.size()){
				size = data.size();
			}
			for (int j = (i * limit); j < size; j++) {
				DynaBean bean = data.get(j);
				if(bean != null){
					list.add(bean);
				}
			}
			map.put(i+"",list);
		}
		return map;
	}
	/**
	 * 减去最后一个字符
	 * @param buffer
	 * @return
	 */
	public static  StringBuffer removeLastChar(StringBuffer buffer) {
		int len = buffer.length();
		if (len > 0) {
			return buffer.deleteCharAt(len - 1);
		}
		return buffer;
	}

	/**
	 * If total is below limit, the result is 1, so 0 items still count as one page. Otherwise it
	 * rounds up: 20 with limit 10 gives 2, and 21 gives 3.
	 */
	public static int getPageSize(int total, int limit) {
		int size = 1;
		if (total < limit) {
			size = 1;
		} else {
			int count = total % limit;
			int div = total / limit;
			size = count == 0 ? div : div + 1;
		}
		return size;
	}

	/**
	 * 按顺序给每条数据设置从1开始的序号
	 * @param beans
	 * @param key 要设置key 名称
	 */
	public static List<DynaBean> setNum(List<DynaBean> beans, String key) {
		if (CollectionUtils.isNotEmpty(beans)) {
			for (int i = 0; i < beans.size(); i++) {
				DynaBean bean = beans.get(i);
				bean.set(key, i+1);
			}
		}
		return beans;
	}
}
