/*
 * Describes one menu entry as a JAXB-bound node in a tree. The childrens list holds its sub-menus,
 * parent points back to the enclosing entry, parentId carries that entry's id as text, and
 * functions lists the business functions reachable from it. The two list getters create their list
 * on first use and return it live, so the tree is built by adding to those lists, while the
 * remaining fields are plain get and set pairs with no checks.
 */
package com.fenrito.platform.util.sso.client.jws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "permissionsMenu", propOrder = {
		"childrens", 
		"functions", 
		"level", 
		"menuId", 
		"menuName", 
		"parent", 
		"parentId", 
		"serialno", 
		"systemId", 
		"url", 
		"valid"
})
public class PermissionsMenu {
    // No setter exists for childrens or functions; under field access JAXB writes these fields
    // directly, and nillable keeps null entries as nil elements.
    @XmlElement(nillable = true)
    protected List<PermissionsMenu> childrens;
    @XmlElement(nillable = true)
    protected List<PermissionsFunction> functions;
    // level and serialno are boxed, so either one stays null when its element is absent.
    protected Integer level;
    protected String menuId;
    protected String menuName;
    // Nothing here keeps parent, parentId and the parent's childrens list in step, so setting one
    // leaves the others unchanged.
    protected PermissionsMenu parent;
    protected String parentId;
    protected Integer serialno;
    protected String systemId;
    protected String url;
    protected String valid;
	
    public List<PermissionsMenu> getChildrens()  {
    	if (this.childrens == null) {
    	      this.childrens = new ArrayList<PermissionsMenu>();
    	}//if-end
		return this.childrens;
    }
    
    public List<PermissionsFunction> getFunctions()  {
    	if (this.functions == null) {
    	      this.functions = new ArrayList<PermissionsFunction>();
    	}//if-end
		return this.functions;
    }
    
    public Integer getLevel(){
    	return this.level;
    }
    
    public void setLevel(Integer value){
    	this.level = value;
    }
    
    public String getMenuId(){
    	return this.menuId;
    }
    
    public void setMenuId(String value){
    	this.menuId = value;
    }
    
    public String getMenuName(){
    	return this.menuName;
    }
    
    public void setMenuName(String value){
    	this.menuName = value;
    }
    
    public PermissionsMenu getParent(){
    	return this.parent;
    }
    
    public void setParent(PermissionsMenu parent){
    	this.parent = parent;
    }
    
    public String getParentId(){
    	return this.parentId;
    }
    
    public void setParentId(String value){
    	this.parentId = value;
    }
    
    public Integer getSerialno(){
    	return this.serialno;
    }
    
    public void setSerialno(Integer value){
    	this.serialno = value;
    }
    
    public String getSystemId(){
    	return this.systemId;
    }
    
    public void setSystemId(String value){
    	this.systemId = value;
    }
    
    public String getUrl(){
    	return this.url;
    }
    
    public void setUrl(String value){
    	this.url = value;
    }
    
    public String getValid(){
    	return this.valid;
    }
    
    public void setValid(String value){
    	this.valid = value;
    }
}
