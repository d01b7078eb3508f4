/*
 * Integration tests that drive the platform's util services through their real entry points
 * against the shared database, then check the rows or mail those services leave behind. Each test
 * names what it seeds with unique(), calls the service, asserts through the JdbcTemplate rebuilt
 * before every test, and deletes its own rows at the end. The mail test reads the sent message
 * back over POP3, and the import tests write a small workbook to a temp file and hand its path to
 * the importer. Only the same-name import test deletes inside a finally block, so its rows go even
 * when an assertion fails.
 */
package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.sql.DataSource;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.ImportUserInfo;
import com.fenrito.platform.util.mail.MailMessage;
import com.fenrito.platform.util.mail.MailSenderHelper;
import com.fenrito.platform.util.shortmessage.IShortMessageSender;
import com.fenrito.platform.util.shortmessage.ShortMessageSenderFactory;
import com.fenrito.platform.util.timer.ITaskDescriptor;
import com.fenrito.platform.util.timer.ITaskTimer;
import com.fenrito.platform.util.timer.TaskDescriptorCache;
import com.fenrito.platform.util.timer.TaskStep;

/** 001 util services other parts call: SMS outbox, mail over SMTP (GreenMail), task deadlines, Excel user import. */
public class UtilServiceJobsTest extends AppContextTestSupport {

	/**
	 * Rebuilt before each test from the injected data source and used for seeding, checking and
	 * deleting rows.
	 */
	private JdbcTemplate jdbc;

	/**
	 * Injected by resource name, so the test context must register a data source under
	 * jdbc/default.
	 */
	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Before
	public void jdbc() {
		// Runs under @Before, so jdbc is set before any test body reads it.
		jdbc = new JdbcTemplate(dataSource);
	}

	private static String unique(String prefix) {
		// Appends nanoTime mod 100000000 in base 36, e.g. a remainder of 12345678 gives
		// "v3sms7clzi", so rows from different runs do not clash and can be found and deleted by
		// that value.
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	/** The configured sender writes one outbox row per recipient; a message without content is refused. */
	@Test
	public void utl31_smsGoesToOutboxTable() {
		String text = unique("v3sms");
		IShortMessageSender sender = ShortMessageSenderFactory.getSender();
		// The two numbers are joined by a full-width comma, not an ASCII one; the two-row check
		// that follows holds only if the sender splits on that character.
		assertTrue(sender.sendMessage(text, "13800000001，13800000002", "10086"));
		// ORDER BY DESTADDR fixes the list order so it can be compared to a fixed list.
		assertEquals(Arrays.asList("13800000001", "13800000002"), jdbc.queryForList(
				"SELECT DESTADDR FROM T_SHORTMESSAGE_TEMP WHERE CONTENT = ? ORDER BY DESTADDR", String.class, text));
		// An empty message returns false; whether it writes any row is not checked here.
		assertFalse(sender.sendMessage("", "13800000003", "10086"));
		// The content is unique per run, so this removes only this test's rows.
		jdbc.update("DELETE FROM T_SHORTMESSAGE_TEMP WHERE CONTENT = ?", text);
	}

	/** A mail with an attachment goes through SMTP over SSL (465) and arrives in the recipient's box. */
	@Test
	public void utl32_mailArrivesOverSmtp() throws Exception {
		// A fresh address gives a mailbox holding only this message, which is why exactly one
		// message is expected below.
		String to = unique("v3mail") + "@localhost";
		MailMessage mail = new MailMessage();
		mail.setTo(new ArrayList<String>(Arrays.asList(to)));
		mail.setSubject("v3 subject");
		mail.setText("v3 body");
		// The map key becomes the attachment's file name; with the text body this makes two parts
		// in the received multipart.
		mail.getDataSourceMap().put("a.txt", new javax.mail.util.ByteArrayDataSource("attached", "text/plain"));
		MailSenderHelper.getInstance().sendMail(null, mail);

		Store store = Session.getInstance(new Properties()).getStore("pop3");
		// Logs in with the address as both user name and password.
		store.connect("localhost", 3110, to, to);
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		Message[] messages = inbox.getMessages();
		assertEquals(1, messages.length);
		assertEquals("v3 subject", messages[0].getSubject());
		// The sender is not set on the MailMessage, so it comes from the mail configuration.
		assertTrue(messages[0].getFrom()[0].toString().contains("fenrito@localhost"));
		assertEquals(2, ((javax.mail.Multipart) messages[0].getContent()).getCount());
		// false means nothing is expunged on close, which fits a folder opened read-only.
		inbox.close(false);
		store.close();
	}

	/**
	 * A task type's deadline definition is loaded from T_WORKFLOW_ZDYB/BZDYB, an instance and a step are
	 * timed (rows in T_WORKFLOW_JSSLB and u_admin.T_WORKFLOW_BZB), a running natural-day step counts a day, the task
	 * finishes; working days skip the weekend.
	 */
	@Test
	public void utl33_taskTimerAndWorkingDays() throws Exception {
		String type = unique("v3rw"), rwbh = unique("v3task"), bzbh = unique("v3bz");
		// The task definition gets deadline 5 and the step definition S1 deadline 2; the type is
		// unique, so the cache cannot already hold a descriptor for it and must read these rows.
		jdbc.update("INSERT INTO T_WORKFLOW_ZDYB (RWLX, ORGID, MC, QX, QXLX) VALUES (?, '1001', 'v3', 5, '2')", type);
		jdbc.update("INSERT INTO T_WORKFLOW_BZDYB (BZBH, BZMC, RWLX, QX, QXLX, ORGID) VALUES ('S1', 'step', ?, 2, '1', '1001')", type);
		ITaskDescriptor descriptor = TaskDescriptorCache.getInstance().getDescriptor(null, type, "1001");
		assertEquals(5, descriptor.getQx());
		assertEquals(1, descriptor.getTaskSteps().size());

		ITaskTimer timer = descriptor.getTaskTimer();
		timer.createTaskInstance(null, rwbh, "admin", new Date());
		TaskStep step = new TaskStep();
		step.setBzbh(bzbh);
		step.setRwbh(rwbh);
		step.setBzdybh("S1");
		step.setKssj(new Date());
		step.setQx(2);
		step.setClhs(0);
		step.setZt("Underway");
		step.setCzz("admin");
		timer.addSteps(null, Arrays.asList(step));
		assertEquals("Underway", jdbc.queryForObject("SELECT ZT FROM u_admin.T_WORKFLOW_BZB WHERE BZBH = ?", String.class, bzbh));
		// The step was saved with clhs 0, so the 1 comes from calcTimeOut counting the day the
		// step is running in.
		assertEquals(1, (int) timer.calcTimeOut(step).getClhs());
		// finish has to close both the instance and its steps, as the two following checks show.
		timer.finish(null, rwbh, "admin");
		assertEquals("Finished", jdbc.queryForObject("SELECT ZT FROM T_WORKFLOW_JSSLB WHERE RWBH = ?", String.class, rwbh));
		assertEquals("Finished", jdbc.queryForObject("SELECT ZT FROM u_admin.T_WORKFLOW_BZB WHERE BZBH = ?", String.class, bzbh));

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Date friday = day.parse("2021-01-08");
		// 2021-01-08 is a Friday: one working day skips Saturday the 9th and Sunday the 10th and
		// lands on Monday the 11th, while one natural day gives Saturday the 9th.
		assertEquals("2021-01-11", day.format(DateUtils.calcuteTaskDue(friday, 1, "WorkingDay")));
		assertEquals("2021-01-09", day.format(DateUtils.calcuteTaskDue(friday, 1, "Day")));

		// Rows go in reverse of creation: step rows, then the instance, then the step and task
		// definitions.
		jdbc.update("DELETE FROM u_admin.T_WORKFLOW_BZB WHERE RWBH = ?", rwbh);
		jdbc.update("DELETE FROM T_WORKFLOW_BZZB WHERE BZBH = ?", bzbh);
		jdbc.update("DELETE FROM T_WORKFLOW_JSSLB WHERE RWBH = ?", rwbh);
		jdbc.update("DELETE FROM T_WORKFLOW_BZDYB WHERE RWLX = ?", type);
		jdbc.update("DELETE FROM T_WORKFLOW_ZDYB WHERE RWLX = ?", type);
	}

	/** A timed step saved again as finished with its end time set keeps that end time, not its start time. */
	@Test
	public void utl33_stepSavedAsFinishedKeepsItsEndTime() throws Exception {
		String type = unique("v3rw"), rwbh = unique("v3task"), bzbh = unique("v3bz");
		jdbc.update("INSERT INTO T_WORKFLOW_ZDYB (RWLX, ORGID, MC, QX, QXLX) VALUES (?, '1001', 'v3', 5, '2')", type);
		jdbc.update("INSERT INTO T_WORKFLOW_BZDYB (BZBH, BZMC, RWLX, QX, QXLX, ORGID) VALUES ('S1', 'step', ?, 2, '1', '1001')", type);
		// No task instance is created here; the step is saved on its own.
		ITaskTimer timer = TaskDescriptorCache.getInstance().getDescriptor(null, type, "1001").getTaskTimer();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		TaskStep step = new TaskStep();
		step.setBzbh(bzbh);
		step.setRwbh(rwbh);
		step.setBzdybh("S1");
		step.setKssj(day.parse("2021-01-04"));
		step.setQx(2);
		step.setClhs(0);
		step.setZt("Underway");
		step.setCzz("admin");
		timer.addSteps(null, Arrays.asList(step));
		step.setZt("Finished");
		step.setJssj(day.parse("2021-01-06"));
		// The same step with the same BZBH is saved a second time, so this call has to update the
		// row from the first save; queryForObject below throws if two rows match.
		timer.addSteps(null, Arrays.asList(step));
		assertEquals("2021-01-06", day.format(jdbc.queryForObject("SELECT JSSJ FROM u_admin.T_WORKFLOW_BZB WHERE BZBH = ?", Date.class, bzbh)));

		jdbc.update("DELETE FROM u_admin.T_WORKFLOW_BZB WHERE RWBH = ?", rwbh);
		jdbc.update("DELETE FROM T_WORKFLOW_BZZB WHERE BZBH = ?", bzbh);
		jdbc.update("DELETE FROM T_WORKFLOW_BZDYB WHERE RWLX = ?", type);
		jdbc.update("DELETE FROM T_WORKFLOW_ZDYB WHERE RWLX = ?", type);
	}

	/** An Excel sheet (department, post, name, sex, mobile, phone) adds the department, the user and the default role link. */
	@Test
	public void utl34_excelImportsUsers() throws Exception {
		String dept = unique("v3dept"), name = unique("v3imp");
		File xlsx = File.createTempFile("v3users", ".xlsx");
		// try-with-resources closes both the workbook and the stream, so the file is complete
		// before the importer reads it.
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
			Sheet sheet = book.createSheet();
			// Row 0 is the header and row 1 the one person to import, with the columns in the
			// fixed order the importer expects.
			List<String[]> rows = Arrays.asList(new String[] { "部门", "职务", "姓名", "性别", "手机", "电话" },
					new String[] { dept, "科员", name, "男", "13900000000", "010-1" });
			for (int i = 0; i < rows.size(); i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < 6; j++) {
					row.createCell(j).setCellValue(rows.get(i)[j]);
				}
			}
			book.write(out);
		}
		new ImportUserInfo().insertExcel(xlsx.getPath());
		String zzbh = jdbc.queryForObject("SELECT ZZBH FROM T_ADMIN_RMS_ZZJG WHERE ZZJC = ?", String.class, dept);
		// The sex cell 男 must be stored as XB '1', and the user must sit in the department the
		// import created.
		String yhid = jdbc.queryForObject("SELECT YHID FROM T_ADMIN_RMS_YH WHERE YHMC = ? AND BMBH = ? AND XB = '1'", String.class,
				name, zzbh);
		assertEquals("R_DEFAULT", jdbc.queryForObject("SELECT JSBH FROM T_ADMIN_RMS_YHYJSGXB WHERE YHID = ?", String.class, yhid));

		jdbc.update("DELETE FROM T_ADMIN_RMS_YHYJSGXB WHERE YHID = ?", yhid);
		jdbc.update("DELETE FROM T_ADMIN_RMS_YH WHERE YHID = ?", yhid);
		jdbc.update("DELETE FROM T_ADMIN_RMS_ZZJG WHERE ZZJC = ?", dept);
		xlsx.delete();
	}

	/** A person whose name an existing user already has is added as a new user, and the default role goes to that new user. */
	@Test
	public void utl34_sameNamedPersonGetsTheDefaultRole() throws Exception {
		// older is the same string as name, so the existing user's ID equals the imported person's
		// name.
		String dept = unique("v3dept"), name = unique("v3imp"), older = name;
		jdbc.update("INSERT INTO T_ADMIN_RMS_YH (YHID, XTZH, YHMC) VALUES (?, ?, ?)", older, older, name); // the older user has the ID the name gives
		File xlsx = File.createTempFile("v3users", ".xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
			Sheet sheet = book.createSheet();
			List<String[]> rows = Arrays.asList(new String[] { "部门", "职务", "姓名", "性别", "手机", "电话" },
					new String[] { dept, "科员", name, "女", "13900000001", "010-2" });
			for (int i = 0; i < rows.size(); i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < 6; j++) {
					row.createCell(j).setCellValue(rows.get(i)[j]);
				}
			}
			book.write(out);
		}
		try {
			new ImportUserInfo().insertExcel(xlsx.getPath());
			// The imported person is the one row with this name but another ID; queryForObject
			// needs exactly one such row.
			String yhid = jdbc.queryForObject("SELECT YHID FROM T_ADMIN_RMS_YH WHERE YHMC = ? AND YHID <> ?", String.class, name, older);
			assertEquals(Arrays.asList("R_DEFAULT"), jdbc.queryForList("SELECT JSBH FROM T_ADMIN_RMS_YHYJSGXB WHERE YHID = ?", String.class, yhid));
			// The pre-existing user must not receive the role meant for the new one.
			assertTrue(jdbc.queryForList("SELECT JSBH FROM T_ADMIN_RMS_YHYJSGXB WHERE YHID = ?", String.class, older).isEmpty());
		} finally {
			// Removes the role links and users of both same-named rows, then the department and
			// the file.
			jdbc.update("DELETE FROM T_ADMIN_RMS_YHYJSGXB WHERE YHID IN (SELECT YHID FROM T_ADMIN_RMS_YH WHERE YHMC = ?)", name);
			jdbc.update("DELETE FROM T_ADMIN_RMS_YH WHERE YHMC = ?", name);
			jdbc.update("DELETE FROM T_ADMIN_RMS_ZZJG WHERE ZZJC = ?", dept);
			xlsx.delete();
		}
	}
}
