/*
 * Keeps an in-memory copy of seals and their grants loaded through SealService, and answers which
 * seals a user may use. The lazily created singleton loads everything in its constructor through
 * reload. reloadSeals builds the seal list and attaches to each seal the grant rows whose JGYZXH
 * equals its id, while reloadAllSealAuth keeps a flat list of all grants. Both lists are swapped
 * by assigning a freshly built list to a volatile field, so readers iterate either the old list or
 * the new one.
 */
package com.fenrito.platform.util.pageoffice;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.pageoffice.service.SealService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

public class SealFactory {
	private static SealFactory jgyzFactory = null;
	private static volatile List<SealGrant> sealList = new ArrayList<SealGrant>();
	private static volatile List<SealGrant> sealAuthList = new ArrayList<SealGrant>();
	
	private SealFactory() {
		this.reload();
	}

	/**
	 * Synchronized so that concurrent first calls create and load only one instance.
	 */
	public static synchronized SealFactory getInstance(){
		if(jgyzFactory == null){
			jgyzFactory = new SealFactory();
		}
		return jgyzFactory;
	}
	/**
	 * 重新加载所有盖章印章相关数据
	 */
	public void reload(){
		reloadSeals();
		reloadAllSealAuth();
	}
	/**
	 * 重新加载所有印章数据
	 */
	public void reloadSeals(){
		//查询所有印章数据
		SealService service = new SealService();
		List<DynaBean> beanList = service.queryAllJgyzInfos();
		// A null result from the service leaves the previous seal list in place.
		if(null != beanList){
			//封装印章数据
			List<SealGrant> newSealList = new ArrayList<SealGrant>();
			for(DynaBean bean : beanList){
				SealGrant yzBean = this.addJgyzInfo(bean);
				newSealList.add(yzBean);
			}
			//查询印章授权数据
			List<DynaBean> grantList = service.queryAllJgyzGrantInfos();
			//封装印章授权数据
			List<SealGrant> authList = null;
			// When the grant query returns null, each seal keeps the empty grant list that
			// SealGrant starts with.
			if(null != grantList){
				int index = 0;
				// Each seal scans every grant row, so the cost grows with seals times grants.
				// index follows the loop position, so each list lands on the seal being scanned.
				for(SealGrant yzBean : newSealList){
					authList = new ArrayList<SealGrant>();
					for(DynaBean grantBean : grantList){
						String yzxh = BeanUtils.getProperty(grantBean, "JGYZXH");
						if(StringUtils.isNotEmpty(yzxh) && yzxh.equals(yzBean.getId())){
							SealGrant temp = this.addAuthInfo(grantBean);
							authList.add(temp);
						}
					}
					newSealList.get(index).setSealAuthList(authList);
					index ++;
				}
			}
			sealList = newSealList;
		}
	}
	
	/**
	 * 重新加载所有盖章授权数据
	 */
	public void reloadAllSealAuth(){
		//查询印章授权数据
		SealService service = new SealService();
		List<DynaBean> beanList = service.queryAllJgyzGrantInfos();
		//封装印章授权数据
		if(null != beanList){
			List<SealGrant> newAuthList = new ArrayList<SealGrant>();
			for(DynaBean bean : beanList){
				SealGrant grantBean = this.addAuthInfo(bean);
				newAuthList.add(grantBean);
			}
			sealAuthList = newAuthList;
		}
	}
	
	/**
	 * 根据印章ID重新加载某个印章数据
	 * @param id
	 */
	public void reloadSeal(String id){
	}
	
	/**
	 * 根据印章ID重新加载某个印章授权数据
	 * @param id
	 */
	public void reloadSealAuth(String id){
	}
	
	/**
	 * 获取用户拥有权限的印章列表
	 * @return
	 */
	public List<SealGrant> getUserAuthSeals(String userId){
		// Returns a new list on each call. A seal is included when hasSealAuth finds a matching
		// grant on it.
		List<SealGrant> list = new ArrayList<SealGrant>();
		if(null != sealList){
			for(SealGrant seal : sealList){
				boolean flag = seal.hasSealAuth(userId);
				if(flag){
					list.add(seal);
				}
			}
		}
		return list;
	}
	
	public SealGrant addJgyzInfo(DynaBean bean){
		SealGrant jgyzBean = new SealGrant();
		jgyzBean.setId(BeanUtils.getProperty(bean, "XH"));
		jgyzBean.setYzName(BeanUtils.getProperty(bean, "YZMC"));
		jgyzBean.setYzqyDate(BeanUtils.getDateValue(bean, "QYRQ"));
		// SFYX counts as enabled only when it equals the string "1".
		jgyzBean.setEnabled("1".equals(BeanUtils.getProperty(bean, "SFYX")) ? true : false);
		return jgyzBean;
	}
	
	public SealGrant addAuthInfo(DynaBean bean){
		SealGrant grantBean = new SealGrant();
		grantBean.setId(BeanUtils.getProperty(bean, "JGYZXH"));
		grantBean.setGrantId(BeanUtils.getProperty(bean, "XH"));
		grantBean.setGrantType(BeanUtils.getProperty(bean, "SQLX"));
		grantBean.setUserId(BeanUtils.getProperty(bean, "SQSYR"));
		grantBean.setDeptId(BeanUtils.getProperty(bean, "BMBH"));
		grantBean.setDeptRole(BeanUtils.getProperty(bean, "BMJS"));
		grantBean.setLabRole(BeanUtils.getProperty(bean, "SYSJS"));
		// Likewise, SFSQ must equal "1" for hasAuthority to be true.
		grantBean.setHasAuthority("1".equals(BeanUtils.getProperty(bean, "SFSQ")) ? true : false);
		return grantBean;
	}
	
	public SealGrant getSealBeanById(String id){
		SealGrant sealBean = null;
		if(null != sealList){
			for(SealGrant bean : sealList){
				// The loop does not stop at the first match, so with duplicate ids the last one is
				// returned. No match gives null.
				if(id.equals(bean.getId())){
					sealBean = bean;
				}
			}
		}
		return sealBean;
	}
}
