package SOAPDFX;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for SOAPDFX.SOAPDFCtrl, the server side of the SOAPDF browser control that shows PDF
 * documents (part of a commercial Windows client library that no registry serves). Written from
 * its caller util.taglib.soaoffice.PowerSoaPdfTag: the server fields and webOpen, which writes the
 * settings into the response as the script object {@code SOAPDFCtrlSettings} (server, server URL
 * and the document to open) for the control to read; no ActiveX control runs here.
 */
public class SOAPDFCtrl {

	/** SOAOffice服务器IP */
	public String Server;
	/** SOAOffice服务器端口 */
	public String ServerPort;
	/** SOAOffice服务器URL */
	public String ServerURL;

	private final HttpServletResponse response;

	public SOAPDFCtrl(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * 打开PDF文档
	 * @param url 文档地址
	 */
	public void webOpen(String url) throws IOException {
		response.getWriter().write("<script type=\"text/javascript\">\nvar SOAPDFCtrlSettings = {\"Server\":"
				+ quote(Server) + ",\"ServerPort\":" + quote(ServerPort) + ",\"ServerURL\":" + quote(ServerURL)
				+ ",\"WebOpen\":{\"url\":" + quote(url) + "}};\n</script>\n");
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '<' || c == '>' || c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
