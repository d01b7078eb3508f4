/*
 * Stand-in for the mail server (SMTP) that util.mail.MailSender / MailSenderHelper of 001 send
 * through: GreenMail (com.icegreen:greenmail, Maven Central) on localhost.
 *  - SMTP over SSL on 465, the port MailSender connects to (mail.smtp.socketFactory.port);
 *  - plain SMTP on 3025, POP3 on 3110 and IMAP on 3143, to read the mail that arrived
 *    (a recipient's mailbox: login and password are its address unless configured).
 * Accounts: -Dgreenmail.users=email:login:password[,...], default fenrito@localhost:fenrito:fenrito.
 * The SSL ports present a self-signed certificate for localhost made with the JDK's keytool
 * (-Dgreenmail.keystore, default greenmail-server.p12 beside the trust store; the certificate
 * bundled in GreenMail has expired). It writes the trust store named by -Dgreenmail.truststore
 * (the JDK's CA certificates plus that certificate, PKCS12, password changeit), which the program's
 * JVM names in javax.net.ssl.trustStore so that MailSender's default SSL socket factory accepts
 * the SSL port.
 *
 * Run: mvn -q -f stubs/greenmail/pom.xml compile exec:java
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailStub {

	public static void main(String[] args) throws Exception {
		String host = "127.0.0.1";
		String trustStore = System.getProperty("greenmail.truststore");
		File keyStore = new File(System.getProperty("greenmail.keystore",
				trustStore != null ? new File(new File(trustStore).getAbsoluteFile().getParentFile(), "greenmail-server.p12").getPath() : "greenmail-server.p12"));
		if (!keyStore.isFile()) {
			createKeyStore(keyStore);
		}
		System.setProperty(DummySSLServerSocketFactory.GREENMAIL_KEYSTORE_FILE_PROPERTY, keyStore.getAbsolutePath());
		System.setProperty(DummySSLServerSocketFactory.GREENMAIL_KEYSTORE_PASSWORD_PROPERTY, "changeit");
		System.setProperty(DummySSLServerSocketFactory.GREENMAIL_KEY_PASSWORD_PROPERTY, "changeit");
		GreenMail greenMail = new GreenMail(new ServerSetup[] {
				new ServerSetup(465, host, ServerSetup.PROTOCOL_SMTPS),
				new ServerSetup(3025, host, ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(3110, host, ServerSetup.PROTOCOL_POP3),
				new ServerSetup(3143, host, ServerSetup.PROTOCOL_IMAP) });
		for (String account : System.getProperty("greenmail.users", "fenrito@localhost:fenrito:fenrito").split(",")) {
			String[] parts = account.trim().split(":");
			if (parts.length == 3) {
				greenMail.setUser(parts[0], parts[1], parts[2]);
			}
		}
		greenMail.start();
		if (trustStore != null) {
			writeTrustStore(new File(trustStore));
		}
		System.out.println("Mail stand-in (GreenMail) on localhost: SMTPS 465, SMTP 3025, POP3 3110, IMAP 3143"
				+ (trustStore != null ? "; trust store " + trustStore : ""));
		Runtime.getRuntime().addShutdownHook(new Thread(greenMail::stop));
		Thread.currentThread().join();
	}

	/** A key pair with a self-signed certificate for localhost, valid ten years, made by keytool. */
	private static void createKeyStore(File file) throws Exception {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "greenmail", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=localhost, OU=GreenMail, O=fenrito stand-in", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", file.getAbsolutePath(), "-storepass", "changeit", "-keypass", "changeit")
				.inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("keytool could not create " + file);
		}
	}

	/** The JDK's CA certificates plus the certificate GreenMail's SSL ports present. */
	private static void writeTrustStore(File file) throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
		if (cacerts.isFile()) {
			InputStream in = new FileInputStream(cacerts);
			try {
				trust.load(in, "changeit".toCharArray());
			} finally {
				in.close();
			}
		} else {
			trust.load(null, null);
		}
		KeyStore server = new DummySSLServerSocketFactory().getKeyStore();
		for (Enumeration<String> aliases = server.aliases(); aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			Certificate certificate = server.getCertificate(alias);
			if (certificate != null) {
				trust.setCertificateEntry("greenmail-" + alias, certificate);
			}
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			trust.store(out, "changeit".toCharArray());
		} finally {
			out.close();
		}
	}
}
