/*
 * Mutable bean for one T_WORKFLOW_YWLCDY row keyed by LCBH, which matches the lcbh field. It holds
 * thirty-three fields, mostly Strings plus the Integer lcqx and two Date timestamps, and only
 * ssbmmc carries @NonMappingField. sffw, sfyxzdylz and sfyzdzwcqk start at "0" while sfyx starts
 * null, and all accessors store or return values without checks.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

  /**
   * 业务流程定义类
   * */
  @TableAnnotation(tableName = "T_WORKFLOW_YWLCDY", key = "LCBH")
  public class TWorkflowYwlcdy {
  	// 流程编号
      private String lcbh;
      // 流程名称
      private String lcmc;
      // 业务类型
      private String ywlx;
      
      //简称
      private String pyjx;
      //流程期限
      private Integer lcqx;
      //期限单位
      private String qxdw;
      //启动jyw_id jsp_id jyw_lj
      private String qdym;
      //启动页面路径 随机生成，用作登记jsp页面
      private String xrymlj;
      //业务录入jywid jspid jsplj
      private String ywlrym;
      //业务信息实体名称
      private String ywxxstmc;

      /**
       * sffw defaults to "0" on a new instance; setSffw takes any string, including null, without
       * checking it against "0" or "1".
       */
      private String sffw = "0";     // 是否范围 1是  0否
      // 流程实现类
      private String lcsxl;
      
      /**
       * orgid and the cjr, cjsj, xgr and xgsj fields below are set only through their setters. The
       * Date accessors pass the same Date object in and out, so mutating it changes this bean.
       */
      private String bz;

      private String orgid;    // 模块id

      private String cjr;

      private Date cjsj;

      private String xgr;

      private Date xgsj;
      
      //所属部门
      private String ssbm;
      @NonMappingField
      private String ssbmmc;
      // 事件业务内容页面
      private String sjywnrym;
      //事件接口实现类
      private String sjjksxl;	
      //是否有效
      private String sfyx;
      // 是否有效的自定义逻辑
      private String sfyxzdylz = "0";
      // 是否已自定义完成情况
      private String sfyzdzwcqk = "0";
      // 提前提醒方式
      private String tqtxfs;
      // 超时提醒方式
  	  private String cstxfs;
  	  // 系统图片路径
  	  private String xstplj;
  	  
  	/**
  	 * qdymlx, ywnrymlx, xrymlx, ssxt and lcmk are plain Strings with no defaults; their accessors
  	 * sit at the end of the class with the other later fields.
  	 */
  	private String qdymlx;
	private String ywnrymlx;
	private String xrymlx;
	private String ssxt;//所属系统
	private String lcmk;//流程模块
	  
    public void setLcbh(String lcbh) {
      this.lcbh = lcbh;
    }

    public String getLcbh() {
      return lcbh;
    }

    public void setLcmc(String lcmc) {
      this.lcmc = lcmc;
    }

    public String getLcmc() {
      return lcmc;
    }

    public void setYwlx(String ywlx) {
      this.ywlx = ywlx;
    }

    public String getYwlx() {
      return ywlx;
    }

    public void setPyjx(String pyjx) {
      this.pyjx = pyjx;
    }

    public String getPyjx() {
      return pyjx;
    }

    /**
     * lcqx is a boxed Integer, so it stays null until set, and any number, zero or negative, is
     * stored as given. qxdw is a separate String, and no link between the two is checked.
     */
    public void setLcqx(Integer lcqx) {
      this.lcqx = lcqx;
    }

    public Integer getLcqx() {
      return lcqx;
    }

    public void setQxdw(String qxdw) {
      this.qxdw = qxdw;
    }

    public String getQxdw() {
      return qxdw;
    }

    
    public void setXrymlj(String xrymlj) {
      this.xrymlj = xrymlj;
    }

    public String getXrymlj() {
      return xrymlj;
    }

    public void setYwlrym(String ywlrym) {
      this.ywlrym = ywlrym;
    }

    public String getYwlrym() {
      return ywlrym;
    }

    public void setYwxxstmc(String ywxxstmc) {
      this.ywxxstmc = ywxxstmc;
    }

    public String getYwxxstmc() {
      return ywxxstmc;
    }

    
    public void setLcsxl(String lcsxl) {
      this.lcsxl = lcsxl;
    }

    public String getLcsxl() {
      return lcsxl;
    }

    public void setBz(String bz) {
      this.bz = bz;
    }

    public String getBz() {
      return bz;
    }

    public void setOrgid(String orgid) {
      this.orgid = orgid;
    }

    public String getOrgid() {
      return orgid;
    }

    public void setCjr(String cjr) {
      this.cjr = cjr;
    }

    public String getCjr() {
      return cjr;
    }

    public void setCjsj(Date cjsj) {
      this.cjsj = cjsj;
    }

    public Date getCjsj() {
      return cjsj;
    }

    public void setXgr(String xgr) {
      this.xgr = xgr;
    }

    public String getXgr() {
      return xgr;
    }

    public void setXgsj(Date xgsj) {
      this.xgsj = xgsj;
    }

    public Date getXgsj() {
      return xgsj;
    }

	public String getQdym() {
		return qdym;
	}

	public void setQdym(String qdym) {
		this.qdym = qdym;
	}

	public String getSffw() {
		return sffw;
	}

	public void setSffw(String sffw) {
		this.sffw = sffw;
	}

	public String getSsbm() {
		return ssbm;
	}

	public void setSsbm(String ssbm) {
		this.ssbm = ssbm;
	}

	public String getSsbmmc() {
		return ssbmmc;
	}

	public void setSsbmmc(String ssbmmc) {
		this.ssbmmc = ssbmmc;
	}

	public String getSjywnrym() {
		return sjywnrym;
	}

	public void setSjywnrym(String sjywnrym) {
		this.sjywnrym = sjywnrym;
	}

	/**
	 * Unlike sfyxzdylz and sfyzdzwcqk, which start at "0", sfyx has no default, so getSfyx returns
	 * null on a bean that was never given a value.
	 */
	public String getSfyx() {
		return sfyx;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getSjjksxl() {
		return sjjksxl;
	}

	public void setSjjksxl(String sjjksxl) {
		this.sjjksxl = sjjksxl;
	}

	public String getSfyxzdylz() {
		return sfyxzdylz;
	}

	public void setSfyxzdylz(String sfyxzdylz) {
		this.sfyxzdylz = sfyxzdylz;
	}

	public String getSfyzdzwcqk() {
		return sfyzdzwcqk;
	}

	public void setSfyzdzwcqk(String sfyzdzwcqk) {
		this.sfyzdzwcqk = sfyzdzwcqk;
	}

	public String getTqtxfs() {
		return tqtxfs;
	}

	public void setTqtxfs(String tqtxfs) {
		this.tqtxfs = tqtxfs;
	}

	public String getCstxfs() {
		return cstxfs;
	}

	public void setCstxfs(String cstxfs) {
		this.cstxfs = cstxfs;
	}

	public String getXstplj() {
		return xstplj;
	}

	public void setXstplj(String xstplj) {
		this.xstplj = xstplj;
	}

	public String getQdymlx() {
		return qdymlx;
	}

	public void setQdymlx(String qdymlx) {
		this.qdymlx = qdymlx;
	}

	public String getYwnrymlx() {
		return ywnrymlx;
	}

	public void setYwnrymlx(String ywnrymlx) {
		this.ywnrymlx = ywnrymlx;
	}

	public String getXrymlx() {
		return xrymlx;
	}

	public void setXrymlx(String xrymlx) {
		this.xrymlx = xrymlx;
	}

	public String getSsxt() {
		return ssxt;
	}

	public void setSsxt(String ssxt) {
		this.ssxt = ssxt;
	}

	public String getLcmk() {
		return lcmk;
	}

	/**
	 * Like every other accessor here, this setter assigns the argument directly, so a null or
	 * empty string replaces the previous value.
	 */
	public void setLcmk(String lcmk) {
		this.lcmk = lcmk;
	}
	  
  }
