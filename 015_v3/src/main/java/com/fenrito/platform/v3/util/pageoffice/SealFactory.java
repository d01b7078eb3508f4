/*
 * Caches seal records and their grant records loaded through SealService, and answers which seals
 * a user may use or which seal has a given id. The singleton's constructor runs reload, which
 * first rebuilds the seal list, with each seal carrying the grants whose JGYZXH equals its id, and
 * then a flat list of all grants. Each reload builds new lists and only then assigns them to the
 * volatile static fields, so a reader sees either the whole old list or the whole new one.
 * getUserAuthSeals and getSealBeanById read only the seal list.
 */
package com.fenrito.platform.v3.util.pageoffice;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.pageoffice.service.SealService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 
 * <p>Title:机关印章工厂</p>
 * <p>Description: 机关印章工厂</p>
 *
 */
public class SealFactory {

	private static SealFactory jgyzFactory = null;
	/**
	 * Seals in query order, each holding its own grant list; replaced as a whole by reloadSeals.
	 */
	private static volatile List<SealGrant> sealList = new ArrayList<SealGrant>();//印章信息列表
	/**
	 * Flat list of every grant row, replaced as a whole by reloadAllSealAuth.
	 */
	private static volatile List<SealGrant> sealAuthList =  new ArrayList<SealGrant>();

	/**
	 * 单例
	 */
	private SealFactory(){
		reload();
	}

	/**
	 * 返回JgyzFactory实例对象
	 * @return
	 */
	public static synchronized SealFactory getInstance(){
		// The first call creates the instance under the class lock, so both database loads run
		// once before any caller gets it.
		if(jgyzFactory == null){
			jgyzFactory = new SealFactory();
		}
		return jgyzFactory;
	}

	/**
	 * 刷新，从数据库中重新获取信息。
	 */
	public void reload(){
		reloadSeals();
		reloadAllSealAuth();
	}

	/**
	 * 刷新机关印章信息
	 */
	public void reloadSeals(){
		SealService service = new SealService();
		List<DynaBean> beanList = service.queryAllJgyzInfos();
		// A null query result leaves the current cache in place instead of emptying it.
		if(null != beanList){
			List<SealGrant> newSealList = new ArrayList<SealGrant>();
			for(DynaBean bean:beanList){
				SealGrant yzBean = addJgyzInfo(bean);
				newSealList.add(yzBean);
			}

			//获取机关印章授权
			List<DynaBean> grantList = service.queryAllJgyzGrantInfos();
			List<SealGrant> authList = null;
			// If the grant query returns null, each seal keeps the empty list it was created with,
			// so no user matches it.
			if(null != grantList){
				int index = 0;
				// index moves in step with this loop, so newSealList.get(index) is always yzBean.
				for(SealGrant yzBean:newSealList){
					// Every seal gets a new list, possibly empty. All grants are compared against
					// every seal, so 3 seals and 10 grants cost 30 comparisons.
					authList = new ArrayList<SealGrant>();
					for(DynaBean grantBean:grantList){
						String yzxh = BeanUtils.getProperty(grantBean, "JGYZXH");
						if(StringUtils.isNotEmpty(yzxh)
								&&  yzxh.equals(yzBean.getId())){
							SealGrant temp = addAuthInfo(grantBean);
							authList.add(temp);
						}
					}
					newSealList.get(index).setSealAuthList(authList);
					index ++;
				}
			}
			// Assigned only after all grant lists are attached, so readers never see a seal
			// without its grants.
			sealList = newSealList;
		}
	}

	/**
	 * 刷新机关印章授权信息
	 */
	public void reloadAllSealAuth(){
		SealService service = new SealService();

		List<DynaBean> beanList = service.queryAllJgyzGrantInfos();
		if(null != beanList){
			List<SealGrant> newAuthList = new ArrayList<SealGrant>();
			for(DynaBean bean:beanList){
				SealGrant grantBean = addAuthInfo(bean);
				newAuthList.add(grantBean);
			}
			sealAuthList = newAuthList;
		}
	}

	/**
	 * 刷新某个机关印章信息
	 * @param id  机关印章编号
	 */
	public void reloadSeal(String id){

	}

	/**
	 * 刷新某个机关印章授权信息
	 * @param id  机关印章编号
	 */
	public void reloadSealAuth(String id){

	}

	/**
	 * 得到用户有授权的机关印章列表
	 * @param userId
	 * @return
	 */
	public List<SealGrant> getUserAuthSeals(String userId){
		// A new list on each call, so callers may change it without touching the cache. The
		// SealGrant objects in it are the cached ones.
		List<SealGrant> list = new ArrayList<SealGrant>();
		if(null != sealList){
			for(SealGrant seal:sealList){
				boolean flag = seal.hasSealAuth(userId);
				if(flag){
					list.add(seal);
				}
			}
		}
		return list;
	}

	/**
	 *添加机关印章信息到缓存中
	 * @param DynaBean bean 机关印章信息
	 * @return
	 */
	public SealGrant addJgyzInfo(DynaBean bean){
		SealGrant jgyzBean = new SealGrant();

		jgyzBean.setId(BeanUtils.getProperty(bean, "XH"));//印章信息编号
		jgyzBean.setYzName(BeanUtils.getProperty(bean, "YZMC"));//印章名称
		jgyzBean.setYzqyDate(BeanUtils.getDateValue(bean, "QYRQ"));//启用时间
		// Only the string "1" counts as enabled. Null or any other value gives false.
		jgyzBean.setEnabled("1".equals(BeanUtils.getProperty(bean, "SFYX")));//是否有效

		return jgyzBean;
	}

	/**
	 *添加机关印章授权信息到缓存中
	 * @param DynaBean bean 机关印章授权信息
	 * @return
	 */
	public SealGrant addAuthInfo(DynaBean bean){
		SealGrant grantBean = new SealGrant();

		grantBean.setId(BeanUtils.getProperty(bean, "JGYZXH"));//机关印章信息编号
		grantBean.setGrantId(BeanUtils.getProperty(bean, "XH"));//印章授权信息编号
		grantBean.setGrantType(BeanUtils.getProperty(bean, "SQLX"));//授予类型
		grantBean.setUserId(BeanUtils.getProperty(bean, "SQSYR"));//授权使用人
		grantBean.setDeptId(BeanUtils.getProperty(bean, "BMBH"));//部门编号
		grantBean.setDeptRole(BeanUtils.getProperty(bean, "BMJS"));//部门角色
		grantBean.setLabRole(BeanUtils.getProperty(bean, "SYSJS"));//实验室角色
		grantBean.setHasAuthority("1".equals(BeanUtils.getProperty(bean, "SFSQ")));//是否授权

		return grantBean;
	}
	

	/**
	 * 通过印章ID获取印章
	 * @param id
	 * @return
	 */
	public SealGrant getSealBeanById(String id){
		SealGrant sealBean = null;

		if(null != sealList){
			for(SealGrant bean:sealList){
				// id must not be null. The loop keeps going after a match, so if ids repeat the
				// last one wins.
				if(id.equals(bean.getId())){
					sealBean = bean;
				}
			}
		}
		return sealBean;
	}
}
