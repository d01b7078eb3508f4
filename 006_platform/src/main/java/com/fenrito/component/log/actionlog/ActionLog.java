/*
 * Static entry points that pass login and menu-access records to LogRecordWriter under the types
 * actionlog.login and actionlog.accessmenu, after stamping a missing time.
 */
package com.fenrito.component.log.actionlog;

import java.util.Date;

import com.fenrito.component.log.actionlog.model.AccessMenuLogVO;
import com.fenrito.component.log.actionlog.model.LoginLogVO;
import com.fenrito.component.log.cmommon.utils.LogRecordWriter;

/**
 * <p>
 * 类说明：用户行为日志（登录、访问菜单），记录经 LogRecordWriter 落地
 * </p>
 */
public final class ActionLog {

	private ActionLog() {
	}

	/**
	 * 记录一次登录，未填登录时间时取当前时间
	 */
	public static void login(LoginLogVO vo) {
		// A null record is ignored and nothing is written.
		if (vo == null) {
			return;
		}
		// Stamping the time changes the caller's VO, so the caller can read the recorded time
		// after the call.
		if (vo.getDlsj() == null) {
			vo.setDlsj(new Date());
		}
		LogRecordWriter.write("actionlog.login", vo);
	}

	/**
	 * 记录一次菜单访问，未填访问时间时取当前时间
	 */
	public static void accessMenu(AccessMenuLogVO vo) {
		if (vo == null) {
			return;
		}
		if (vo.getFwsj() == null) {
			vo.setFwsj(new Date());
		}
		LogRecordWriter.write("actionlog.accessmenu", vo);
	}
}
