package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.fenrito.platform.config.ConfigAjaxTestSupport;
import com.fenrito.platform.util.dao.MongoDAO;
import com.fenrito.platform.util.dao.MongoDAO.QueryCondition;
import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.event.BaseEvent;
import com.fenrito.platform.util.event.IEventListener;
import com.fenrito.platform.util.event.PlatformEventManager;
import com.fenrito.platform.util.event.publish.EventCache;
import com.fenrito.platform.util.event.publish.EventHelper;
import com.fenrito.platform.util.exception.EventInvokeException;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.log.LogClientType;
import com.fenrito.platform.util.log.LogOperaType;
import com.fenrito.platform.util.log.LoggerHelper;
import com.fenrito.platform.util.log.SystemLogger;
import com.fenrito.platform.util.log.domain.Logger;
import com.fenrito.platform.util.record.InsertRecordDetail;
import com.fenrito.platform.util.record.OperateRecord;

/**
 * 001 util jobs of logs, operation records and events: the Struts login and the /ajax services of
 * web.xml, log tables T_XTGL_XTRZ_* on MariaDB, MongoDB (stubs/mongo) and event scripts through javax.script.
 */
public class LogEventJobsTest extends ConfigAjaxTestSupport {

	private static final String LOGS = "com.fenrito.platform.util.log.load.LogAjaxService";
	private static final String EVENTS = "com.fenrito.platform.util.event.service.EventService";

	/** Waits up to 20 s (the log queue is flushed every few seconds by its own thread pool) for the value. */
	static <T> T eventually(Callable<T> probe, T expected) throws Exception {
		T last = null;
		for (int i = 0; i < 100; i++) {
			last = probe.call();
			if (expected.equals(last)) {
				return last;
			}
			Thread.sleep(200);
		}
		fail("expected " + expected + " but was " + last);
		return null;
	}

	private static int count(String sql, Object... args) {
		return Integer.parseInt(String.valueOf(row("SELECT COUNT(*) AS N FROM " + sql, args).get("N")));
	}

	private static int mongo(String collection, String field, String value) {
		List<Entity> rows = MongoDAO.newInstance().query(collection, java.util.Collections.singletonList(new QueryCondition(field, value)));
		return rows.size();
	}

	/** The Struts login's login log reaches T_XTGL_XTRZ_DLJLB, a system error T_PD_XTRZXX; a business log MongoDB. */
	@Test
	public void utl20_loginLogToTableAndBusinessLogToMongo() throws Exception {
		WebXml.start();
		String since = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		UtilJobsTest.login(new org.springframework.mock.web.MockHttpSession(WebXml.context), "guest", "guest");
		String sessionId = WebXml.lastSession.getId();
		eventually(() -> count("T_XTGL_XTRZ_DLJLB WHERE SESSIONID = ? AND YHBH = 'guest' AND DLSJ >= ?", sessionId, since), 1);

		String error = unique("sys");
		SystemLogger.getInstance().info(error, com.fenrito.platform.util.log.LogLevel.ERROR, "utl20", true);
		assertEquals(1, count("T_PD_XTRZXX WHERE RZXX = ? AND MK = 'utl20'", error));

		String content = unique("log");
		Logger.getInstance("utl20", "test").setContent(content).save();
		eventually(() -> mongo("T_COMN_YWRZ", "RZNR", content), 1);
		try {
			Logger.getInstance("utl20", "test").save();
			fail("a log without content is refused");
		} catch (PlatformException expected) {
			assertTrue(expected.getMessage().contains("日志内容"));
		}
	}

	/** A menu click is recorded through /ajax; getLogs reads the new menu and business logs live. */
	@Test
	public void utl21_menuLogSavedAndLogsReadLive() throws Exception {
		String loader = unique("L"), now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
		StringBuilder read = new StringBuilder(ajax(LOGS, "getLogs", "loaderId", loader, "configType", "MENU#BUSINESS", "startTime", now));
		String title = unique("menu");
		ajax(LOGS, "saveMenuLog", "fmdid", "M0201", "title", title, "url", "http://localhost:8080/fenrito/pages/platform/demo/wryForm.jsp?x=1",
				"agent", "Windows NT");
		String message = unique("deleted ");
		LoggerHelper.log(LoggerHelper.message(message, "utl21", LogOperaType.DELETE, LogClientType.WINDOW, getClass()));
		eventually(() -> count("T_XTGL_XTRZ_CDFWB WHERE YMBT = ? AND XDLJ = '/pages/platform/demo/wryForm.jsp' AND CDBH = 'M0201'", title), 1);
		String menu = (String) row("SELECT XH FROM T_XTGL_XTRZ_CDFWB WHERE YMBT = ?", title).get("XH");
		eventually(() -> read.append(ajax(LOGS, "getLogs", "loaderId", loader)).indexOf(message) >= 0 && read.indexOf("{\"id\":\"" + menu + "\",\"content\":\"\"") >= 0, true);
	}

	/** A menu click on a page served over https is recorded under the page's path in the application. */
	@Test
	public void utl21_menuLogOfHttpsPage() throws Exception {
		String title = unique("menu");
		ajax(LOGS, "saveMenuLog", "fmdid", "M0201", "title", title, "url", "https://localhost:8443/fenrito/pages/platform/demo/wryForm.jsp?x=1",
				"agent", "Windows NT");
		eventually(() -> count("T_XTGL_XTRZ_CDFWB WHERE YMBT = ? AND XDLJ = '/pages/platform/demo/wryForm.jsp'", title), 1);
	}

	/** An operation record and its detail are written to MongoDB T_COMN_CZJL / T_COMN_CZJLZB. */
	@Test
	public void utl22_operationRecordToMongo() throws Exception {
		InsertRecordDetail detail = new InsertRecordDetail();
		String key = unique("K");
		detail.setTable("T_UTL22");
		detail.setPk("XH");
		detail.setPkValue(key);
		OperateRecord record = new OperateRecord("INSERT").addDetail(detail).save();
		eventually(() -> mongo("T_COMN_CZJL", "XH", record.getId()), 1);
		eventually(() -> mongo("T_COMN_CZJLZB", "ZJZ", key), 1);
	}

	/** An event with handler scripts, published by name, in the cache. */
	private static String event(String name, String... scripts) {
		String id = unique("EV");
		exec("INSERT INTO T_XTGL_SJFB_SJDY (XH, SJMC, MKMC, SFYBZX) VALUES (?, ?, 'before', '0')", id, name);
		for (int i = 0; i < scripts.length; i++) {
			exec("INSERT INTO T_XTGL_SJFB_SJCLCX (XH, SJXH, CLCXMC, CLCXNR, SFTGYC, PXH, SFYX) VALUES (?, ?, ?, ?, '0', ?, '1')",
					id + "H" + i, id, "h" + i, scripts[i], String.valueOf(i));
		}
		EventCache.getInstance().reloadByEventId(id);
		return id;
	}

	private static final String SET_MODULE = "var ps = connection.prepareStatement('UPDATE T_XTGL_SJFB_SJDY SET MKMC = ? WHERE XH = ?');"
			+ "ps.setString(1, module); ps.setString(2, eventId); ps.executeUpdate(); ps.close();";

	/** The handler scripts run in one transaction and are logged; a failing script rolls all back. */
	@Test
	public void utl23_eventScriptsRunInOneTransaction() throws Exception {
		String name = unique("evt");
		String id = event(name, SET_MODULE, "result.setMessage('done ' + module);");
		EventHelper helper = new EventHelper(name);
		helper.addParameter("module", "after");
		helper.addParameter("eventId", id);
		helper.publish();
		assertEquals("after", row("SELECT MKMC FROM T_XTGL_SJFB_SJDY WHERE XH = ?", id).get("MKMC"));
		assertEquals(1, count("T_XTGL_SJFB_SJZXRZ WHERE SJXH = ? AND CGS = 2 AND SBS = 0", id));

		String bad = unique("evt");
		String badId = event(bad, SET_MODULE, "no.such.thing();");
		EventHelper failing = new EventHelper(bad);
		failing.addParameter("module", "after");
		failing.addParameter("eventId", badId);
		try {
			failing.publish();
			fail("a failing handler fails the event");
		} catch (PlatformException expected) {
			assertEquals("before", row("SELECT MKMC FROM T_XTGL_SJFB_SJDY WHERE XH = ?", badId).get("MKMC"));
		}
	}

	/** A synchronous event without handlers is complete once published. */
	@Test
	public void utl23_eventWithoutHandlersCompletes() {
		String name = unique("evt");
		event(name);
		EventHelper helper = new EventHelper(name);
		helper.publish();
		assertTrue(helper.isComplete(null));
	}

	/** In-process listener interface of the test (the workflow engine declares its own the same way). */
	public interface TestListener extends IEventListener {
		void done(BaseEvent event);
	}

	/** A fired listener event reaches each registered listener; a listener's failure reaches the caller. */
	@Test
	public void utl23_listenerEventsFired() {
		java.util.List<BaseEvent> seen = new java.util.ArrayList<>();
		PlatformEventManager.getInstance().registeListener(TestListener.class, new TestListener() {
			public void done(BaseEvent event) {
				seen.add(event);
				if (seen.size() > 1) {
					throw new IllegalStateException("refused");
				}
			}
			public String getDescription() {
				return "test";
			}
			public boolean throwException(String methodName) {
				return true;
			}
		});
		BaseEvent event = new BaseEvent();
		PlatformEventManager.getInstance().fireEvent(TestListener.class, event, "done");
		assertEquals(java.util.Arrays.asList(event), seen);
		try {
			PlatformEventManager.getInstance().fireEvent(TestListener.class, event, "done");
			fail("the listener's failure is thrown");
		} catch (EventInvokeException expected) {
			assertEquals("refused", expected.getMessage());
		}
	}

	/** Handlers are switched to async, their log queried and a handler deleted through /ajax. */
	@Test
	public void utl24_eventAdministration() throws Exception {
		String name = unique("evt");
		String id = event(name, "result.setMessage('x');", "result.setMessage('y');");
		new EventHelper(name).publish();
		assertTrue(ajax(EVENTS, "queryEventLog", "SJXH", id).contains(name));

		assertTrue(ajax(EVENTS, "updateEventAsync", "XH", id, "SFYBZX", "1").contains("true"));
		assertTrue(EventCache.getInstance().getEvent(name).isAsync());
		assertTrue(ajax(EVENTS, "updateEventHandlerOrder", "eventId", id, "orderInfo", id + "H0#5," + id + "H1#1").contains("true"));
		assertEquals("h1", EventCache.getInstance().getEvent(name).getHandlers().get(0).getName());
		assertTrue(ajax(EVENTS, "deleteEventHandler", "eventId", id, "handlerId", id + "H1").contains("true"));
		assertEquals(1, EventCache.getInstance().getEvent(name).getHandlers().size());
		assertTrue(ajax(EVENTS, "updateEventHandlerOrder", "eventId", id, "orderInfo", "x#notanumber").contains("fail"));
	}
}
