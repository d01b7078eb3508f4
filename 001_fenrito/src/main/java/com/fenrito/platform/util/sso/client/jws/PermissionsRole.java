package com.fenrito.platform.util.sso.client.jws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for permissionsRole complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="permissionsRole">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="functions" type="permissionsFunction" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="menus" type="permissionsMenu" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="roleId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="roleName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="systemId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "permissionsRole", propOrder = { "functions", "menus",
		"roleId", "roleName", "systemId" })
public class PermissionsRole {

	@XmlElement(nillable = true)
	protected List<PermissionsFunction> functions;

	@XmlElement(nillable = true)
	protected List<PermissionsMenu> menus;

	protected String roleId;

	protected String roleName;

	protected String systemId;

	/**
	 * Gets the value of the functions property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the functions property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getFunctions().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PermissionsFunction }
	 * 
	 * 
	 */
	public List<PermissionsFunction> getFunctions() {
		if (functions == null) {
			functions = new ArrayList<PermissionsFunction>();
		}
		return this.functions;
	}

	/**
	 * Gets the value of the menus property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the menus property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getMenus().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PermissionsMenu }
	 * 
	 * 
	 */
	public List<PermissionsMenu> getMenus() {
		if (menus == null) {
			menus = new ArrayList<PermissionsMenu>();
		}
		return this.menus;
	}

	/**
	 * Gets the value of the roleId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRoleId() {
		return roleId;
	}

	/**
	 * Sets the value of the roleId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRoleId(String value) {
		this.roleId = value;
	}

	/**
	 * Gets the value of the roleName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRoleName() {
		return roleName;
	}

	/**
	 * Sets the value of the roleName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRoleName(String value) {
		this.roleName = value;
	}

	/**
	 * Gets the value of the systemId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSystemId() {
		return systemId;
	}

	/**
	 * Sets the value of the systemId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSystemId(String value) {
		this.systemId = value;
	}

}
