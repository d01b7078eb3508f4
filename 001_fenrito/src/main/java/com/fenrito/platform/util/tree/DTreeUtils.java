/*
 * Turns a list of TreeNode objects into JavaScript source for the dTree menu script: one
 * constructor statement followed by one add call per node, returned as a single string for a page
 * to embed.
 */
package com.fenrito.platform.util.tree;

import java.util.List;

/**
 *  树 工具类
 */
public class DTreeUtils {

	/**
	 * 创建树的JS逻辑 建议采用 new dTree('treeName') 样式
	 * @param tn
	 * @param dtree
	 * @return
	 * 如
	 * dTree d = new dTree('d');		//d是树的遍历名称
		d.add('1','-1','Index','index.html','微信助手');
		d.add('2','1','下级','peraddress.html','目录02');
		d.add('3','-1','Mydocs','','目录03');
		d.add('4','1','下级','emailexample.html','目录04');
		d.add('5','2','下级','emailexample.html','目录05');
		d.add('6','3','下级','emailexample.html','目录06');
		d.add('7','4','下级','emailexample.html','目录07');
		d.add('8','5','下级','emailexample.html','目录08');
		d.add('9','6','下级','emailexample.html','目录09');
		d.add('10','7','下级','emailexample.html','目录10');
		d.add('11','8','下级','emailexample.html','目录11');
		
		document.write(d);  //样式为<div id=\"menu\">写入该语句,如果为<div id=\"menu1\">，则d.write("menu1");上述javascript写在式</script>前面，不能等待页面加载完进入
		
	 */
	public static String createJsTree(List<TreeNode> tn,String dtree)
	{
		// A null or empty list only prints a message to standard output and then falls through to
		// return an empty string, so callers get no script and no exception.
		if (tn == null || tn.size() == 0)
			System.out.println("TreeNode is empty");
		else {
			StringBuffer contents = new StringBuffer(100);
			// The dtree argument serves both as the constructor argument here and as the object
			// name before each add call, e.g. "d" gives new dTree('d'); followed by lines starting
			// d.add('.
			contents.append("new dTree('"+dtree+"');");
			// Each node yields one line with ten quoted arguments in the order id, pid, name, url,
			// title, target, icon, iconOpen, open, hc, matching the argument order dTree.add
			// expects.
			for ( int i = 0; i < tn.size(); i++ ) {
				contents.append("\n");
				contents.append(dtree+".add('");
				contents.append(tn.get(i).getId());
				contents.append("','");
				contents.append(tn.get(i).getPid());				
				contents.append("','");
				contents.append(tn.get(i).getName());
				contents.append("','");
				contents.append(tn.get(i).getUrl());
				contents.append("','");
				contents.append(tn.get(i).getTitle());				
				contents.append("','");
				contents.append(tn.get(i).getTarget());
				contents.append("','");
				contents.append(tn.get(i).getIcon());				
				contents.append("','");
				contents.append(tn.get(i).getIconOpen());
				contents.append("','");
				contents.append(tn.get(i).getOpen());
				contents.append("','");
				contents.append(tn.get(i).getHc());
				contents.append("');");
			}
			contents.append("\n");
			return contents.toString();
		}
		return "";
	}
	
	
	
}
