/*
 * Serves POST /initTree: the body's classpath entry names a class that must implement ITree, and
 * the Spring bean of that class, got through Toolkit.getSpringBean, builds the tree nodes from the
 * whole body map. Any failure, such as a missing class or one outside ITree, is logged together
 * with the body and answered with null.
 */
package com.fenrito.platform.common.component.tree.controller;

import org.springframework.stereotype.Controller;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 树组件通用控制器
 */
@Controller
public class CommonTreeController extends BaseController
{
	private ITree tree = null;
	
	/**
	 * 树组件初始化通用方法
	 * @param data 参数Map, classpath为需要执行的实现方法类路径，其它参数不定，按实现类方法需要的参数填写
	 * @return 树节点集合，出错时为null
	 */
	@RequestMapping(value = "/initTree", method = RequestMethod.POST)
	@ResponseBody
	public List initTree(@RequestBody Map<String, Object> data)
	{
		try
		{
			// Loading with initialize set to false keeps a rejected class's static initializer
			// from running before the ITree check.
			Class<?> treeClass = Class.forName((String) data.get("classpath"), false,
					this.getClass().getClassLoader());
			if (!ITree.class.isAssignableFrom(treeClass))
			{
				throw new IllegalArgumentException("classpath不是树组件实现类：" + treeClass.getName());
			}
			// Kept in a local variable, so concurrent calls on the same controller do not share it.
			ITree tree = (ITree) Toolkit.getSpringBean(treeClass);
			return tree.getTreeData(data);
		}
		catch (Exception e)
		{
			LoggerUtil.error(this.getClass(), "树组件初始化通用方法出错data:" + data.toString(), e);
		}
		return null;
		
	}
}
