/*
 * Answers whether the current logged-in user holds an operation right on a menu, found either by
 * menu id or by the uri of a page that may map to several menus. Every lookup reads the user's
 * permissions from the ActionHelperAuditor singleton, and only NewRmsUserPermissions are checked.
 * For any other kind, authenticate returns true and getRight by menu id returns null. The uri and
 * menuId overloads lead into the PermissionsMenu overload. That overload either reads one power
 * flag or, when parse is set and the type is not a plain keyword, evaluates the type as a boolean
 * script expression over all the flags.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.resources.Configuration;

import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * 菜单权限判断工具类
 *
 */
public class PermissionsUtils
{
	//保存权限
	public static final String SAVE = "save";
	
	//修改权限
	public static final String UPDATE = "update";
	
	//删除权限
	public static final String DELETE = "delete";
	
	//打印权限
	public static final String PRINT = "print";
	
	//导出权限
	public static final String EXPORT = "export";
	
	//上传权限
	public static final String UPLOAD = "upload";
	
	//其它权限
	public static final String OTHER ="other";
	
	//脚本专用删除权限
	public static final String DELETE_REP ="delete_rep";
	
	//脚本专用导出权限
	public static final String EXPORT_REP ="export_rep";
	
	//脚本专用打印权限
	public static final String PRINT_REP ="print_rep";
	
	
	/**
	 * 判断是否对指定的uri或menuId地址有打权限
	 * @param type 类型
	 * @param menuId  菜单对应的menuId
	 * @param uri uri地址
	 * @param parse 是否解析权限字符串，根据权限脚本来判断
	 * @return 返回true有权限，false无权限
	 */
	public static boolean authenticate(String type,String menuId,String uri,boolean parse){
		//如果menuId不为空，直接通过menuId来查找权限
		if(!StringUtils.isEmpty(menuId))
			return authenticate(type, menuId, parse);
		//否则通过uri取出对应的menu中取出权限字符串
		IUserPermissions up = ActionHelperAuditor.getInstance().getActionHelper().getUserPermissions();
		// A uri can belong to several menus, so the check is an OR: the first menu that grants the
		// right ends the loop.
		if(up instanceof NewRmsUserPermissions)
		{
			Map<String,List<PermissionsMenu>> uriMenus = ((NewRmsUserPermissions)up).getUriMenus();
			// A uri missing from the map is an error, not a denial.
			if(!uriMenus.containsKey(uri))
				throw new RuntimeException("通过uri没有检测到用户在该页面上的操作权限!");
			List<PermissionsMenu> menus = uriMenus.get(uri);
			// Stays false when the mapped list is null or empty, so such a uri denies every right.
			boolean auth = false;
			if(menus!=null && menus.size()>0){
				for (PermissionsMenu menu : menus)
				{
					auth = authenticate(type, menu, parse);
					if(auth) break;//只要一个成功就返回成功
				}
			}
			return auth;
			
		}
		else
			return true;
	}
	
	
	/**
	 * 判断当前登录用户权限
	 * @param type 权限类型，如：save,update,delte,export,print,upload等({@value SAVE,UPDATE,DELETE,EXPORT,PRINT,UPLOAD})
	 * @param menuId 需要判断的menuID
	 * @param parse 是否解析权限字符串，根据权限字符串来判断
	 * @return 返回true有权限，false无权限
	 */
	public static boolean authenticate(String type,String menuId,boolean parse)
	{
		IUserPermissions up = ActionHelperAuditor.getInstance().getActionHelper().getUserPermissions();
		// Unlike the uri overload, an unknown menuId throws PlatformException instead of returning
		// false.
		if(up instanceof NewRmsUserPermissions)
		{
			PermissionsMenu menu = ((NewRmsUserPermissions)up).getMenus().get(menuId);
			if(menu==null)
				throw new PlatformException("用户不具有该菜单->["+menuId+"]的权限!");
			return authenticate(type, menu, parse);
			
		}
		else
			return true;
	}
	
	 
	/**
	 * 判断当前登录用户权限
	 * @param type 权限类型，如：save,update,delte,export,print,upload等({@value SAVE,UPDATE,DELETE,EXPORT,PRINT,UPLOAD})
	 * @param menu 需要判断的菜单
	 * @param parse 是否解析权限字符串，根据权限字符串来判断
	 * @return 返回true有权限，false无权限
	 */
	public static boolean authenticate(String type,PermissionsMenu menu,boolean parse)
	{
		// The plain branch is taken when parse is false or the type is one of the seven keywords,
		// so a keyword never reaches the script engine; with parse false, any other string falls
		// through to the final throw.
		if(!parse || SAVE.equals(type) || UPDATE.equals(type) || DELETE.equals(type) || PRINT.equals(type) 
				|| EXPORT.equals(type)|| UPLOAD.equals(type) || OTHER.equals(type)){
			if(SAVE.equals(type))
				return menu.isSavePower();
			else if(UPDATE.equals(type))
				return menu.isUpdatePower();
			else if(DELETE.equals(type))
				return menu.isDeletePower();
			else if(PRINT.equals(type))
				return menu.isPrintPower();
			else if(EXPORT.equals(type))
				return menu.isExportPower();
			else if(UPLOAD.equals(type))
				return menu.isUploadPower();
			else if(OTHER.equals(type))
				return menu.isOtherPower();
			else throw new RuntimeException("不支持的类型->["+type+"]!");
		}
		else{//权限为表达式字符串时，交给脚本引擎计算
			//组织一个绑定javascript变量作用域，直接运行
			String engineName = Configuration.getProperty("platform.script.engine.name", "javascript");
			// A new manager and engine are built on each call, so bindings from one evaluation
			// cannot reach the next; the engine name comes from platform.script.engine.name and
			// defaults to javascript.
			ScriptEngineManager factory = new ScriptEngineManager();
	        ScriptEngine engine = factory.getEngineByName(engineName);
	        //将用的权限都绑定到脚本的作用域变量上
	        engine.put(SAVE,menu.isSavePower());
	        engine.put(UPDATE,menu.isUpdatePower());
	        engine.put(DELETE_REP,menu.isDeletePower());
	        engine.put(PRINT_REP,menu.isPrintPower());
	        engine.put(EXPORT_REP,menu.isExportPower());
	        engine.put(UPLOAD,menu.isUploadPower());
	        engine.put(OTHER,menu.isOtherPower());
	        // The expression's delete, export and print words are renamed to their _rep variables
	        // before evaluation; e.g. "save && delete" becomes "save && delete_rep", and for a
	        // menu with save true and delete false it evaluates to false.
	        try
			{
	        	//对非save,update等一些关健字进行转换，避免冲掉作用域的关健字
	        	type=type.replaceAll(DELETE, DELETE_REP)
	        			.replaceAll(EXPORT, EXPORT_REP)
	        			.replaceAll(PRINT, PRINT_REP);
				// Boolean.valueOf gives true only for the text true, ignoring case, so any other
				// script result counts as a denial.
				return Boolean.valueOf(engine.eval(type).toString()); 
			} catch (ScriptException e)
			{
				// Syntax or evaluation errors are rethrown with the engine message and are not
				// treated as a denial.
				throw new PlatformException("解析权限字符串出错!"+e.getMessage(),e);
			}
		}
		
	}
	
	/**
	 * 获取当前用户对某个指定menuId的权限
	 * @param menuId
	 * @return Right
	 */
	public static Right getRight(String menuId)
	{
		IUserPermissions up = ActionHelperAuditor.getInstance().getActionHelper().getUserPermissions();
		
		 
		
		// For any permissions type other than NewRmsUserPermissions, callers receive null instead
		// of a Right.
		if(up instanceof NewRmsUserPermissions)
		{
			PermissionsMenu menu = ((NewRmsUserPermissions)up).getMenus().get(menuId);
			if(menu==null)
				throw new PlatformException("用户不具有该菜单->["+menuId+"]的权限!");
			// Copies the seven flags of the single menu one to one.
			Right right = new Right();
			right.setSave(menu.isSavePower());
			right.setUpdate(menu.isUpdatePower());
			right.setDelete(menu.isDeletePower());
			right.setPrint(menu.isPrintPower());
	        right.setUpload(menu.isUploadPower());
	        right.setExport(menu.isExportPower());
	        right.setOther(menu.isOtherPower());
	        return right;
			
		}
		else
			return null;
	}
	
	/**
	 * 获取当前用户对某个指定url的权限
	 * @param menuId
	 * @param uri uri地址
	 * @return Right
	 */
	public static Right getRight(String menuId,String uri)
	{
		// A non-empty menuId takes precedence and uses the single-menu lookup, including its null
		// result for other permission types.
		if(!StringUtils.isEmpty(menuId)) return getRight(menuId);
		Right right = new Right();
		IUserPermissions up = ActionHelperAuditor.getInstance().getActionHelper().getUserPermissions();
		
		 
		
		// Other permission types skip this block and get the newly created Right unchanged.
		if(up instanceof NewRmsUserPermissions)
		{
			Map<String,List<PermissionsMenu>> uriMenus = ((NewRmsUserPermissions)up).getUriMenus();
			if(!uriMenus.containsKey(uri))
				throw new RuntimeException("通过uri没有检测到用户在该页面上的操作权限!");
			List<PermissionsMenu> menus = uriMenus.get(uri);
			if(menus!=null && menus.size()>0){
				for (PermissionsMenu menu : menus)
				{
					// Each flag is only ever set to true, so the result is the union over all
					// menus of the uri: a right granted by any one menu shows as granted.
					if(menu.isSavePower())
						right.setSave(true);
					if(menu.isUpdatePower())
						right.setUpdate(true);
					if(menu.isDeletePower())
						right.setDelete(true);
					if(menu.isPrintPower())
						right.setPrint(true);
			        if(menu.isUploadPower())
			        	right.setUpload(true);
			        if(menu.isExportPower())
			        	right.setExport(true);
			        if(menu.isOtherPower())
			        	right.setOther(true);
				}
			}
	        
			
		}
		return right;
	}
	
	
}
