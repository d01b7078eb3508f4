package com.fenrito.platform.common.component.industrytype.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable value object for one industry-type row, plus the fields a tree view needs. The
 * audit fields come in pairs: creator and creation time, modifier and modification time.
 */
public class HylxVO implements Serializable {

	/**
	 * Fixed at 1, so serialized forms stay compatible only while the field set is kept compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	* 行业类型代码
	*/
	private String hylxdm;
	/**
	* 行业类型
	*/
	private String hylx;
	/**
	* 排序码
	*/
	private int pxm;
	/**
	* 行业门类
	*/
	private String hyml;
	/**
	* 行业级别
	*/
	private String hyjb;
	/**
	* 代码选中
	*/
	private String dmxz;
	/**
	* 行业代码选择
	*/
	private String hydmxz;
	/**
	* 行业描述
	*/
	private String hyms;
	/**
	* 重点行业分类
	*/
	private String zdhyfl;
	/**
	* 重点行业名称
	*/
	private String zdhymc;
	/**
	* 所属行政区域
	*/
	private String orgid;
	/**
	* 创建人序号
	*/
	private String cjrxh;
	/**
	* 创建时间
	*/
	private Date cjsj;
	/**
	* 修改人序号
	*/
	private String xgrxh;
	/**
	* 修改时间
	*/
	private Date xgsj;
	/**
	 * 用于树状结构展示的属性
	 */
	private String id;
	/**
	 * Parent id of the node in the tree. getTreeData gives its synthetic root the parent "0".
	 */
	private String pId;
	private String name;
	/**
	 * Kept as a String, not a boolean, so the tree receives whatever text value is set here.
	 */
	private String isParent;
	/**
	 * A primitive that defaults to false, so nodes start collapsed. Only the synthetic root built
	 * in getTreeData sets it to true.
	 */
	private boolean open;
	
  /**
    * 获取 按字段：HYLXDM的说明：行业类型代码
    * @return String
    */
    public String getHylxdm() {
        return hylxdm;
    }

    /**
     * 设置 按字段：HYLXDM的说明：行业类型代码
     * @param  hylxdm   对象，字段的值
     */
    public void setHylxdm(String hylxdm) {
        this.hylxdm = hylxdm;
    }
    /**
    * 获取 按字段：HYLX的说明：行业类型
    * @return String
    */
    public String getHylx() {
        return hylx;
    }

    /**
     * 设置 按字段：HYLX的说明：行业类型
     * @param  hylx   对象，字段的值
     */
    public void setHylx(String hylx) {
        this.hylx = hylx;
    }
    /**
    * 获取 按字段：PXM的说明：排序码
    * @return int
    */
    public int getPxm() {
        return pxm;
    }

    /**
     * 设置 按字段：PXM的说明：排序码
     * @param  pxm   对象，字段的值
     */
    public void setPxm(int pxm) {
        this.pxm = pxm;
    }
    /**
    * 获取 按字段：HYML的说明：行业门类
    * @return String
    */
    public String getHyml() {
        return hyml;
    }

    /**
     * 设置 按字段：HYML的说明：行业门类
     * @param  hyml   对象，字段的值
     */
    public void setHyml(String hyml) {
        this.hyml = hyml;
    }
    /**
    * 获取 按字段：HYJB的说明：行业级别
    * @return String
    */
    public String getHyjb() {
        return hyjb;
    }

    /**
     * 设置 按字段：HYJB的说明：行业级别
     * @param  hyjb   对象，字段的值
     */
    public void setHyjb(String hyjb) {
        this.hyjb = hyjb;
    }
    /**
    * 获取 按字段：DMXZ的说明：代码选中
    * @return String
    */
    public String getDmxz() {
        return dmxz;
    }

    /**
     * 设置 按字段：DMXZ的说明：代码选中
     * @param  dmxz   对象，字段的值
     */
    public void setDmxz(String dmxz) {
        this.dmxz = dmxz;
    }
    /**
    * 获取 按字段：HYDMXZ的说明：行业代码选择
    * @return String
    */
    public String getHydmxz() {
        return hydmxz;
    }

    /**
     * 设置 按字段：HYDMXZ的说明：行业代码选择
     * @param  hydmxz   对象，字段的值
     */
    public void setHydmxz(String hydmxz) {
        this.hydmxz = hydmxz;
    }
    /**
    * 获取 按字段：HYMS的说明：行业描述
    * @return String
    */
    public String getHyms() {
        return hyms;
    }

    /**
     * 设置 按字段：HYMS的说明：行业描述
     * @param  hyms   对象，字段的值
     */
    public void setHyms(String hyms) {
        this.hyms = hyms;
    }
    /**
    * 获取 按字段：ZDHYFL的说明：重点行业分类
    * @return String
    */
    public String getZdhyfl() {
        return zdhyfl;
    }

    /**
     * 设置 按字段：ZDHYFL的说明：重点行业分类
     * @param  zdhyfl   对象，字段的值
     */
    public void setZdhyfl(String zdhyfl) {
        this.zdhyfl = zdhyfl;
    }
    /**
    * 获取 按字段：ZDHYMC的说明：重点行业名称
    * @return String
    */
    public String getZdhymc() {
        return zdhymc;
    }

    /**
     * 设置 按字段：ZDHYMC的说明：重点行业名称
     * @param  zdhymc   对象，字段的值
     */
    public void setZdhymc(String zdhymc) {
        this.zdhymc = zdhymc;
    }
    /**
    * 获取 按字段：ORGID的说明：所属行政区域
    * @return String
    */
    public String getOrgid() {
        return orgid;
    }

    /**
     * 设置 按字段：ORGID的说明：所属行政区域
     * @param  orgid   对象，字段的值
     */
    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }
    /**
    * 获取 按字段：CJRXH的说明：创建人序号
    * @return String
    */
    public String getCjrxh() {
        return cjrxh;
    }

    /**
     * 设置 按字段：CJRXH的说明：创建人序号
     * @param  cjrxh   对象，字段的值
     */
    public void setCjrxh(String cjrxh) {
        this.cjrxh = cjrxh;
    }
    /**
    * 获取 按字段：CJSJ的说明：创建时间
    * @return Date
    */
    public Date getCjsj() {
        return cjsj;
    }

    /**
     * 设置 按字段：CJSJ的说明：创建时间
     * @param  cjsj   对象，字段的值
     */
    public void setCjsj(Date cjsj) {
        // Stores the caller's Date reference as is. Changing that Date later also changes this
        // object.
        this.cjsj = cjsj;
    }
    /**
    * 获取 按字段：XGRXH的说明：修改人序号
    * @return String
    */
    public String getXgrxh() {
        return xgrxh;
    }

    /**
     * 设置 按字段：XGRXH的说明：修改人序号
     * @param  xgrxh   对象，字段的值
     */
    public void setXgrxh(String xgrxh) {
        this.xgrxh = xgrxh;
    }
    /**
    * 获取 按字段：XGSJ的说明：修改时间
    * @return Date
    */
    public Date getXgsj() {
        return xgsj;
    }

    /**
     * 设置 按字段：XGSJ的说明：修改时间
     * @param  xgsj   对象，字段的值
     */
    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The lowercase "p" after "get" is deliberate. JavaBeans introspection maps getpId/setpId to
	 * the property "pId", while getPId would map to "PId", and the tree expects "pId".
	 */
	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsParent() {
		return isParent;
	}

	public void setIsParent(String isParent) {
		this.isParent = isParent;
	}
	
	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
