/*
 * Validates a CAS service ticket. The setters supply the validation URL, service, ticket and renew
 * flag. validate builds the request URL, reads the server's reply over HTTP, and parses the XML
 * into fields. The getters then report success, the user, the proxies or the error. parse sets
 * only the fields on its own branch and appends to the proxy list, so each result holds the
 * outcome of the validate calls made on that instance.
 */
package com.fenrito.platform.util.sso.client;

import com.fenrito.platform.util.CloseUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 单点登录服务票据（CAS 2.0协议）验证：向认证服务器的验证地址提交service和ticket，
 * 解析返回的XML，得到认证用户、代理列表或错误信息
 */
public class ProxyTicketValidator {

	private static final String CAS_NS = "http://www.yale.edu/tp/cas";

	/** 验证地址 */
	private String casValidateUrl;

	/** 服务标识（已URL编码） */
	private String service;

	/** 服务票据 */
	private String serviceTicket;

	/** 是否要求重新登录 */
	private Boolean renew;

	/** 认证服务器返回的原始内容 */
	private String response;

	private boolean successful;

	private String user;

	private List<String> proxyList = new ArrayList<String>();

	private String errorCode;

	private String errorMessage;

	public void setCasValidateUrl(String casValidateUrl) {
		this.casValidateUrl = casValidateUrl;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setServiceTicket(String serviceTicket) {
		this.serviceTicket = serviceTicket;
	}

	public void setRenew(Boolean renew) {
		this.renew = renew;
	}

	/**
	 * 提交验证请求并解析结果
	 */
	public void validate() throws IOException, SAXException, ParserConfigurationException {
		if (casValidateUrl == null || serviceTicket == null) {
			throw new IllegalStateException("必须设置验证地址和服务票据");
		}
		StringBuilder url = new StringBuilder(casValidateUrl);
		// Uses "&" when the validation URL already has a query string, so
		// ".../serviceValidate?x=1" becomes ".../serviceValidate?x=1&service=...".
		url.append(casValidateUrl.indexOf('?') > -1 ? '&' : '?');
		// The service value is appended as given, with no encoding here, while the ticket is
		// encoded on the next line; a null service sends an empty value.
		url.append("service=").append(service == null ? "" : service);
		url.append("&ticket=").append(URLEncoder.encode(serviceTicket, "UTF-8"));
		// renew is sent only when it is TRUE; null or false leaves the parameter out.
		if (Boolean.TRUE.equals(renew)) {
			url.append("&renew=true");
		}
		this.response = read(url.toString());
		parse(this.response);
	}

	private String read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream is = null;
		try {
			is = connection.getInputStream();
			Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
			StringBuilder buffer = new StringBuilder();
			char[] chars = new char[1024];
			int len;
			// Reads the whole body as UTF-8 in chunks of up to 1024 characters until the end of
			// the stream.
			while ((len = reader.read(chars)) != -1) {
				buffer.append(chars, 0, len);
			}
			return buffer.toString();
		} finally {
			// The stream is closed and the connection released even when reading fails.
			CloseUtils.close(is);
			connection.disconnect();
		}
	}

	private void parse(String xml) throws SAXException, ParserConfigurationException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required for the getElementsByTagNameNS lookups below. DOCTYPE
		// declarations are refused, so a reply that carries one fails with SAXException.
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		NodeList success = doc.getElementsByTagNameNS(CAS_NS, "authenticationSuccess");
		if (success.getLength() > 0) {
			Element element = (Element) success.item(0);
			NodeList users = element.getElementsByTagNameNS(CAS_NS, "user");
			// Only the first user element counts, trimmed; if there is none, user stays null.
			this.user = users.getLength() > 0 ? users.item(0).getTextContent().trim() : null;
			NodeList proxies = element.getElementsByTagNameNS(CAS_NS, "proxy");
			for (int i = 0; i < proxies.getLength(); i++) {
				this.proxyList.add(proxies.item(i).getTextContent().trim());
			}
			// An authenticationSuccess element without a non-empty user is still reported as a
			// failure.
			this.successful = this.user != null && this.user.length() > 0;
			return;
		}
		NodeList failure = doc.getElementsByTagNameNS(CAS_NS, "authenticationFailure");
		if (failure.getLength() > 0) {
			Element element = (Element) failure.item(0);
			this.errorCode = element.getAttribute("code");
			this.errorMessage = element.getTextContent().trim();
		} else {
			// When neither a success nor a failure element is found, errorCode is not set and only
			// this message is stored.
			this.errorMessage = "无法识别认证服务器的返回内容";
		}
		this.successful = false;
	}

	public boolean isAuthenticationSuccesful() {
		return successful;
	}

	public String getUser() {
		return user;
	}

	public List<String> getProxyList() {
		return proxyList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getResponse() {
		return response;
	}
}
