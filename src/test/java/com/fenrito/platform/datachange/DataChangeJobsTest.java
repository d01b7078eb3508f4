/*
 * Tests that drive DataChangeService and the definition cache against the database. They write a
 * table definition and its field rows into T_COMN_SJJH_DEFINE and T_COMN_SJJH_PROPERTIES with SQL,
 * then reload TableDefineManager so the service can see them. The tests then send XML ITEMS
 * documents to change and delete and read the target table back with plain queries. Rows written
 * to T_TEST_SJJH stay there across the tests of one run, because only the class setup empties the
 * table.
 */
package com.fenrito.platform.datachange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Types;

import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.datachange.bean.TComnSjjhDefine;
import com.fenrito.platform.datachange.comn.icacheimpl.TableDefineManager;
import com.fenrito.platform.datachange.service.TComnSjjhDefineService;
import com.fenrito.platform.datachange.webservice.DataChangeService;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;

/**
 * 001 data exchange jobs: the SOAP operations change and delete on a configured table, and the
 * definition maintenance with its cache reload, on MariaDB.
 */
public class DataChangeJobsTest extends AppContextTestSupport {

	/**
	 * Binds every argument as Types.VARCHAR in the order of the ? placeholders, numbers included.
	 * With no arguments the statement runs as written, which the CREATE and plain DELETE calls
	 * rely on.
	 */
	static void exec(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		new JdbcDAO().executeSQL(q);
	}

	/**
	 * Returns getSingleRow's result for the query. The tests treat a null result as "no matching
	 * row", for example when checking that a refused record left nothing behind.
	 */
	static DynaBean row(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		return new JdbcDAO().getSingleRow(null, q);
	}

	@BeforeClass
	public static void definition() {
		// IF NOT EXISTS keeps the table from an earlier run, and the DELETE below empties it. This
		// is why the first change of R1 in the tests can expect an insert.
		exec("CREATE TABLE IF NOT EXISTS T_TEST_SJJH (ID VARCHAR(64) PRIMARY KEY, MC VARCHAR(100), RQ DATETIME, SL DECIMAL(10,2), SFYX CHAR(1) DEFAULT '1')");
		exec("DELETE FROM T_TEST_SJJH");
		// Removes the definition and field rows of an earlier run first, so the inserts below do
		// not meet rows with the same XH.
		exec("DELETE FROM T_COMN_SJJH_DEFINE WHERE XH = ?", "TEST-DEF");
		exec("DELETE FROM T_COMN_SJJH_PROPERTIES WHERE TXH = ?", "TEST-DEF");
		// The definition links key TESTKEY, which is the KEY attribute that item() writes, to
		// table T_TEST_SJJH with ZJ set to ID.
		exec("INSERT INTO T_COMN_SJJH_DEFINE (XH, TKEY, ZJ, TNAME, SFYX) VALUES (?, 'TESTKEY', 'ID', 'T_TEST_SJJH', '1')", "TEST-DEF");
		// FTYPE holds java.sql.Types codes: 12 is VARCHAR here, 91 DATE and 3 DECIMAL below. MC is
		// limited by FLENGTH 20 and has SFBT '1'. Only the ID row has SFSYWTJ '1', which the
		// second table's test contrasts with.
		exec("INSERT INTO T_COMN_SJJH_PROPERTIES (XH, TXH, TNAME, FNAME, FTYPE, FLENGTH, SFBT, SFSYWTJ, SFYX) VALUES ('TEST-P1', 'TEST-DEF', 'T_TEST_SJJH', 'ID', 12, 64, '1', '1', '1')");
		exec("INSERT INTO T_COMN_SJJH_PROPERTIES (XH, TXH, TNAME, FNAME, FTYPE, FLENGTH, SFBT, SFSYWTJ, SFYX) VALUES ('TEST-P2', 'TEST-DEF', 'T_TEST_SJJH', 'MC', 12, 20, '1', '0', '1')");
		exec("INSERT INTO T_COMN_SJJH_PROPERTIES (XH, TXH, TNAME, FNAME, FTYPE, SFBT, SFSYWTJ, SFYX) VALUES ('TEST-P3', 'TEST-DEF', 'T_TEST_SJJH', 'RQ', 91, '0', '0', '1')");
		exec("INSERT INTO T_COMN_SJJH_PROPERTIES (XH, TXH, TNAME, FNAME, FTYPE, FJD, SFBT, SFSYWTJ, SFYX) VALUES ('TEST-P4', 'TEST-DEF', 'T_TEST_SJJH', 'SL', 3, 2, '0', '0', '1')");
		// The definitions were inserted by SQL behind the manager's back. Reloading here lets the
		// service find TESTKEY before any test runs.
		TableDefineManager.getInstance().reload();
	}

	/**
	 * Builds the service with two dynamic proxies set into its private wsContext field by
	 * reflection. getMessageContext returns the MessageContext proxy. That proxy answers
	 * get(MessageContext.SERVLET_REQUEST) with a mock request from 127.0.0.2. Every other call on
	 * either proxy returns null.
	 */
	private static DataChangeService service() throws Exception {
		DataChangeService service = new DataChangeService();
		final MockHttpServletRequest request = new MockHttpServletRequest();
		request.setRemoteAddr("127.0.0.2");
		// The && checks the method name first, so args[0] is read only for get, which takes one
		// argument.
		final MessageContext messageContext = (MessageContext) Proxy.newProxyInstance(MessageContext.class.getClassLoader(),
				new Class<?>[] { MessageContext.class },
				(proxy, method, args) -> "get".equals(method.getName()) && MessageContext.SERVLET_REQUEST.equals(args[0]) ? request : null);
		Object context = Proxy.newProxyInstance(WebServiceContext.class.getClassLoader(), new Class<?>[] { WebServiceContext.class },
				(proxy, method, args) -> "getMessageContext".equals(method.getName()) ? messageContext : null);
		// getDeclaredField finds only a field declared on DataChangeService itself; if the field
		// is renamed, this throws NoSuchFieldException.
		Field field = DataChangeService.class.getDeclaredField("wsContext");
		field.setAccessible(true);
		field.set(service, context);
		return service;
	}

	/**
	 * Builds one ITEM whose ID attribute and ID column carry the same id. The values are
	 * concatenated without XML escaping, so test values must not contain markup characters. For
	 * example, item("R1", "甲", "2020-01-01 12:30:00", "3.50") fills all four INFO columns.
	 */
	private static String item(String id, String mc, String rq, String sl) {
		return "<ITEMS><ITEM KEY=\"TESTKEY\" ID=\"" + id + "\"><INFO COLUMN=\"ID\">" + id + "</INFO><INFO COLUMN=\"MC\">" + mc
				+ "</INFO><INFO COLUMN=\"RQ\">" + rq + "</INFO><INFO COLUMN=\"SL\">" + sl + "</INFO></ITEM></ITEMS>";
	}

	/** Change inserts then updates a row (24-hour time kept), delete marks it invalid; a record failing the checks is reported by id. */
	@Test
	public void changeAndDeleteOverTheService() throws Exception {
		DataChangeService service = service();
		// The first change of R1 inserts the row, and the reply carries RESULT 0.
		assertTrue(service.change(item("R1", "排污单位", "2020-01-01 12:30:00", "3.50")).contains("<RESULT><![CDATA[0]]>"));
		// The same id sent again with a new MC updates the row. Its reply is not checked; the
		// query below shows the update.
		service.change(item("R1", "排污单位甲", "2020-01-01 12:30:00", "3.50"));
		DynaBean row = row("SELECT MC, RQ, SFYX FROM T_TEST_SJJH WHERE ID = ?", "R1");
		assertEquals("排污单位甲", row.get("MC"));
		// RQ comes back as a timestamp whose text ends in ".0". Reading 12:30 rather than 00:30
		// shows the hour was kept in 24-hour form.
		assertEquals("2020-01-01 12:30:00.0", row.get("RQ").toString());
		// R2 has an empty MC, which has SFBT '1', and an RQ of "x". The reply lists it in ERROID
		// as "R2#".
		String refused = service.change(item("R2", "", "x", "1"));
		assertTrue(refused.contains("<ERROID><![CDATA[R2#]]>"));
		assertNull(row("SELECT ID FROM T_TEST_SJJH WHERE ID = ?", "R2"));
		// Delete uses the id; the other column values are only filler.
		service.delete(item("R1", "x", "", ""));
		// The row is kept, and SFYX goes from its default '1' to '0'.
		assertEquals("0", row("SELECT SFYX FROM T_TEST_SJJH WHERE ID = ?", "R1").get("SFYX"));
	}

	/** On a table none of whose fields is flagged as condition, a second change of an id updates its row by the key. */
	@Test
	public void changeByKeyWhenNoFieldIsFlagged() throws Exception {
		// A separate table and definition, TEST-DEF3, in which ID has SFSYWTJ '0', so the
		// T_TEST_SJJH setup used by the other tests is left as it is.
		exec("CREATE TABLE IF NOT EXISTS T_TEST_SJJH2 (ID VARCHAR(64) PRIMARY KEY, MC VARCHAR(100), SFYX CHAR(1) DEFAULT '1')");
		exec("DELETE FROM T_TEST_SJJH2");
		exec("DELETE FROM T_COMN_SJJH_DEFINE WHERE XH = ?", "TEST-DEF3");
		exec("DELETE FROM T_COMN_SJJH_PROPERTIES WHERE TXH = ?", "TEST-DEF3");
		exec("INSERT INTO T_COMN_SJJH_DEFINE (XH, TKEY, ZJ, TNAME, SFYX) VALUES (?, 'TESTKEY3', 'ID', 'T_TEST_SJJH2', '1')", "TEST-DEF3");
		exec("INSERT INTO T_COMN_SJJH_PROPERTIES (XH, TXH, TNAME, FNAME, FTYPE, FLENGTH, SFBT, SFSYWTJ, SFYX) VALUES ('TEST-P31', 'TEST-DEF3', 'T_TEST_SJJH2', 'ID', 12, 64, '1', '0', '1')");
		exec("INSERT INTO T_COMN_SJJH_PROPERTIES (XH, TXH, TNAME, FNAME, FTYPE, FLENGTH, SFBT, SFSYWTJ, SFYX) VALUES ('TEST-P32', 'TEST-DEF3', 'T_TEST_SJJH2', 'MC', 12, 20, '1', '0', '1')");
		// Reloads only key TESTKEY3, the definition this test just inserted.
		TableDefineManager.getInstance().reload("TESTKEY3");
		// %1$s receives the MC value, so both calls send the same id K1 with different names.
		String item = "<ITEMS><ITEM KEY=\"TESTKEY3\" ID=\"K1\"><INFO COLUMN=\"ID\">K1</INFO><INFO COLUMN=\"MC\">%1$s</INFO></ITEM></ITEMS>";
		DataChangeService service = service();
		assertTrue(service.change(String.format(item, "甲")).contains("<RESULT><![CDATA[0]]>"));
		assertTrue(service.change(String.format(item, "乙")).contains("<RESULT><![CDATA[0]]>"));
		assertEquals("乙", row("SELECT MC FROM T_TEST_SJJH2 WHERE ID = ?", "K1").get("MC"));
	}

	/** A record with a date that does not exist (month 13) is refused, not stored as a rolled-over date. */
	@Test
	public void changeRefusesImpossibleDate() throws Exception {
		// A month of 13 and a day of 45 must be refused rather than parsed leniently.
		String refused = service().change(item("R3", "甲", "2020-13-45 12:00:00", "3.50"));
		assertTrue(refused, refused.contains("<ERROID><![CDATA[R3#]]>"));
		assertNull(row("SELECT ID FROM T_TEST_SJJH WHERE ID = ?", "R3"));
	}

	/** The class publishes as the JAX-WS service dataservice with the operations change and delete. */
	@Test
	public void publishesAsSoapService() throws Exception {
		int port;
		// Binding port 0 asks the system for a free port, and the socket is closed again before
		// the endpoint publishes on that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Endpoint.publish starts an HTTP server at this address; the ?wsdl query below reads the
		// generated service description.
		Endpoint endpoint = Endpoint.publish("http://localhost:" + port + "/services/dataservice", new DataChangeService());
		try (InputStream in = new URL("http://localhost:" + port + "/services/dataservice?wsdl").openStream()) {
			String wsdl = IOUtils.toString(in, "UTF-8");
			assertTrue(wsdl.contains("name=\"dataservice\""));
			assertTrue(wsdl.contains("name=\"change\"") && wsdl.contains("name=\"delete\""));
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			endpoint.stop();
		}
	}

	/** A definition saved through its service is found after the cache reload. */
	@Test
	public void definitionMaintenanceAndReload() {
		// Removes a TESTKEY2 definition left by an earlier run, so the lookup below meets only
		// this run's insert.
		exec("DELETE FROM T_COMN_SJJH_DEFINE WHERE TKEY = ?", "TESTKEY2");
		TComnSjjhDefine define = new TComnSjjhDefine();
		define.setXh("TEST-DEF2");
		define.setTkey("TESTKEY2");
		define.setZj("ID");
		define.setTname("T_TEST_SJJH");
		define.setSfyx("1");
		// Admin's permissions are given to ActionHelperAuditor before the service insert.
		ActionHelper helper = new ActionHelper();
		helper.setUserPermissions(new NewRmsPermissionsLoader().load("admin", "fenrito"));
		ActionHelperAuditor.getInstance().setAuditorInfo(helper);
		new TComnSjjhDefineService().insert(define);
		// Reloads only TESTKEY2, after which get returns the saved definition with its TNAME.
		TableDefineManager.getInstance().reload("TESTKEY2");
		assertNotNull(TableDefineManager.getInstance().get("TESTKEY2"));
		assertEquals("T_TEST_SJJH", TableDefineManager.getInstance().get("TESTKEY2").getTname());
	}
}
