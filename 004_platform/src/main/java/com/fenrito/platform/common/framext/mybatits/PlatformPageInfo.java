/*
 * Wraps a page of query results in PageHelper's PageInfo, showing 8 navigation page numbers. When
 * the rows are maps, it formats date values and converts code values in place before storing the
 * list. Each constructor sets datePattern or a code format first, because formatList reads those
 * fields. getList returns the list that was passed in, whose maps have by then been edited.
 */
package com.fenrito.platform.common.framext.mybatits;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.system.commoncode.model.CommonCodeFormat;
import com.fenrito.platform.system.commoncode.model.NewCommonCodeFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于控制层返回分页数据
 */
public class PlatformPageInfo<T> extends PageInfo<T> {

    /**
     * This shadows the parent's list, and the getList override returns it.
     */
    private List<T> list;
    /**
     * This flag makes formatting run at most once per instance.
     */
    private boolean isFirstExecute = true;
    /**
     * 日期格式化格式
     */
    private String datePattern;
    private CommonCodeFormat commonCodeFormat;
    private NewCommonCodeFormat newCommonCodeFormat;
    private static final long serialVersionUID = -2750110895404257263L;
    public PlatformPageInfo(List<T> list) {
        // The second argument is PageHelper's navigatePages, here 8 page links.
        super(list, 8);
        formatList(list);
        this.list = list;
    }

    public PlatformPageInfo(List<T> list, String datePattern) {
        super(list, 8);
        this.datePattern = datePattern;
        formatList(list);
        this.list = list;
    }

    /**
     * 格式化时间和码表值
     * @param dataList
     */
    private void formatList(List<T> dataList){
        // A null or empty list is stored untouched. Only the first element is checked for being a
        // Map, so any non-map element after it causes a ClassCastException in dataFormat.
        if(isFirstExecute && null!=dataList && dataList.size()>0){
            isFirstExecute = false;
            Object objData = dataList.get(0);
            if(objData instanceof Map){
                // Takes the list's element references, so the maps are edited in place.
                Object[] datas = dataList.toArray();
                //格式化时间
                dataFormat(datas);
                //码表值转换
                commonCodeFormat(datas);
                List<T> lstData = Arrays.asList((T[])datas);
                dataList = new ArrayList<T>();
                dataList.addAll(lstData);
                cleanNullObject(dataList);
            }
        }
    }

    public PlatformPageInfo(List<T> list,CommonCodeFormat commonCodeFormat) {
        super(list, 8);
        this.commonCodeFormat = commonCodeFormat;
        formatList(list);
        this.list = list;
    }
	public PlatformPageInfo(List<T> list, String datePattern, CommonCodeFormat commonCodeFormat) {
        super(list, 8);
        this.datePattern = datePattern;
        this.commonCodeFormat = commonCodeFormat;
        formatList(list);
    	this.list = list;
    }
 
    public PlatformPageInfo(List<T> list,NewCommonCodeFormat newCommonCodeFormat) {
        super(list, 8);
        this.newCommonCodeFormat = newCommonCodeFormat;
        formatList(list);
        this.list = list;
    } 
	 public PlatformPageInfo(List<T> list, String datePattern, NewCommonCodeFormat newCommonCodeFormat) {
	        super(list, 8);
	        this.datePattern = datePattern;
	        this.newCommonCodeFormat = newCommonCodeFormat;
	        formatList(list);
	    	this.list = list;
	    }
	@Override
	public List<T> getList() {
		return list;
	}
	
	/**
     * 清除列表中的空数据
     * @param dataList
     */
    private void cleanNullObject(List<T> dataList){
        Iterator<T> iterator = dataList.iterator();
        while (iterator.hasNext()){
            if(null == iterator.next()){iterator.remove();}
        }
    }

    private void dataFormat(Object[] datas){
        // The default pattern is stored back in the field, so it stays set after the first call.
        if(null == datePattern){
            datePattern = "yyyy-MM-dd";
        }
        for (int i = 0; i < datas.length; i++) {
            @SuppressWarnings("unchecked")
            Map<String,Object> mapData = (Map<String, Object>) datas[i];
            // Null rows are skipped here and keep no date formatting.
            if(null != mapData) {
                MapUtils.dataFormat(mapData, datePattern);
            }
        }
    }

    private void commonCodeFormat(Object[] datas){
        // The older format takes precedence. The newer one applies only when the older is null or
        // has no columns, and neither applies when both are empty.
        if(commonCodeFormat != null && CollectionUtils.isNotEmpty(commonCodeFormat.getColumns())){
            for (int i = 0; i < datas.length; i++) {
                @SuppressWarnings("unchecked")
                Map<String,Object> mapData = (Map<String, Object>) datas[i];
                MapUtils.commonCodeFormat(mapData, commonCodeFormat);
            }
        }else if(newCommonCodeFormat != null && CollectionUtils.isNotEmpty(newCommonCodeFormat.getRelation())){
            for (int i = 0; i < datas.length; i++) {
                @SuppressWarnings("unchecked")
                Map<String,Object> mapData = (Map<String, Object>) datas[i];
                MapUtils.commonCodeFormat(mapData, newCommonCodeFormat);
            }
        }

    }
}
