package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.interfaces.IGenerateData;

import java.util.List;

/**
 * 功能：默认的待办事宜扫描类<br/>
 */
public class DefaultGenerateData implements IGenerateData {

	/**
	 * A no-op generator: accessData returns null, and the other methods do nothing.
	 */
	public DefaultGenerateData() {
	}

	@Override
	public List accessData() {
		return null;
	}

	@Override
	public void preservationOfData(List list) {

	}

	@Override
	public void start() {

	}

}
