/*
 * Applies index changes on a separate thread. When SearchTool reports Solr enabled, excute starts
 * a new thread that puts the VO's extend params into a static ThreadLocal and then calls
 * modifyDocument, so code inside that call can read them through getThreadLocalParam. excute
 * returns at once and never sees the outcome.
 */
package com.fenrito.platform.search.function.professer;

import com.fenrito.platform.search.function.model.ExcuteSearchVO;
import com.fenrito.platform.search.function.services.ISearchEngineService;
import com.fenrito.platform.search.function.utils.SearchTool;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Description: 全文检索异步执行 变更 删除检索索引文档
 * </pre>
 */
@Component("ExcuteSearch")
public class ExcuteSearch {
	/**
	 * 当前执行线程的扩展参数
	 */
	private static ThreadLocal<Object> threadLocalParam = new ThreadLocal<Object>();
	
	/**
	 * The cast is unchecked: targetClass only fixes T, so a wrong type fails at the caller's
	 * assignment. Threads not started by excute get null.
	 */
	public static <T> T getThreadLocalParam(Class<T> targetClass){
		return (T) ExcuteSearch.threadLocalParam.get();
	}
	/**
	 * 记录操作抛出的错误日志
	 */
	private static Logger log = Logger.getLogger(ExcuteSearch.class);

	/**
	 * 搜索引擎服务
	 */
	@Resource(name = "engineService")
	private ISearchEngineService searchEngineService;

	/**
	 * 执行变更/删除索引
	 * 
	 * @param vo solr 实体对象
	 */
	public void excute(ExcuteSearchVO vo) {
		if (SearchTool.isEnableSolr()) {
			//使用一个新的线程执行，并将扩展参数放入该线程的ThreadLocal中
			new Thread(() -> {
				//初始化当前线程的ThreadLocal对象
				threadLocalParam.set(vo.getExtendParams());
				//更新/删除索引
				searchEngineService.modifyDocument(vo.getId(), vo.getIndexType(), vo.getOptionType());
			}).start();
		} else {
			log.info("全文检索没有启用，无法更新和删除索引！");
		}
	}
}
