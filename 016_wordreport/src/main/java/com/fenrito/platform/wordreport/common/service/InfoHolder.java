package com.fenrito.platform.wordreport.common.service;

public class InfoHolder {

	/**
	 * Set once by the dispatcher servlet during init.
	 */
	private IBaseInfo baseInfo;

	/**
	 * volatile so the double-checked lock in getInstance never hands out a half-built object.
	 */
	private static volatile InfoHolder instance;

	/**
	 * Set from the context's real path at init; getRealPath returns null when the app is not
	 * unpacked on disk.
	 */
	private String appBasePath;

	private String sysCtx;

	/**
	 * 0 means not yet known; the dispatcher fills it from the first request's local port.
	 */
	private int sysPort;

	private InfoHolder() {
	}

	/**
	 * The second null check inside the lock stops two threads from each creating an instance.
	 */
	public static InfoHolder getInstance() {
		if (null == instance) {
			synchronized (InfoHolder.class) {
				if (null == instance) {
					instance = new InfoHolder();
				}
				return instance;
			}
		}
		return instance;
	}

	/**
	 * <p>
	 * Title: 设置基础性信息实现类
	 * </p>
	 * 
	 * @param baseInfo
	 */
	public void setBaseInfo(IBaseInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	/**
	 * <p>
	 * Title: 获取基础性信息实现类
	 * </p>
	 * 
	 * @return baseInfo
	 */
	public IBaseInfo getBaseInfo() {
		return baseInfo;
	}

	/**
	 * <p>
	 * Title: getAppBasePath
	 * </p>
	 * 
	 * @return the value of appBasePath
	 */
	public String getAppBasePath() {
		return appBasePath;
	}

	/**
	 * <p>
	 * Title: setAppBasePath
	 * </p>
	 * 
	 * @param appBasePath
	 *            the value to be set to appBasePath
	 */
	public void setAppBasePath(String appBasePath) {
		this.appBasePath = appBasePath;
	}

	/**
	 * <p>
	 * Title: getSysCtx
	 * </p>
	 * 
	 * @return the value of sysCtx
	 */
	public String getSysCtx() {
		return sysCtx;
	}

	/**
	 * <p>
	 * Title: setSysCtx
	 * </p>
	 * 
	 * @param sysCtx
	 *            the value to be set to sysCtx
	 */
	public void setSysCtx(String sysCtx) {
		this.sysCtx = sysCtx;
	}

	/**
	 * <p>
	 * Title: getSysPort
	 * </p>
	 * 
	 * @return the value of sysPort
	 */
	public int getSysPort() {
		return sysPort;
	}

	/**
	 * <p>
	 * Title: setSysPort
	 * </p>
	 * 
	 * @param sysPort
	 *            the value to be set to sysPort
	 */
	public void setSysPort(int sysPort) {
		this.sysPort = sysPort;
	}

}
