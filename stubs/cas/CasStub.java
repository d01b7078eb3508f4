/*
 * Stand-in for the CAS server, the central sign-in service that the platform's CAS single sign-on talks to
 * (004 CasSsoInterceptor redirects to casServerLoginUrl of /conf/cassso/cas-config.properties; the jasig CAS
 * client's ticket validation filter checks the returned ticket at casServerUrlPrefix). It issues and validates
 * its own tickets, CAS protocol 1.0/2.0/3.0 subset:
 *   GET  /cas/login?service=URL   sign-in form; with a valid sign-in cookie (TGC) it redirects at once to
 *                                 URL?ticket=ST-... ; renew=true always asks again, gateway=true never asks
 *   POST /cas/login               username, password, service: checks the account and redirects with a ticket
 *                                 (or shows the form again with an error)
 *   GET  /cas/validate            CAS 1.0: "yes\n<user>\n" / "no\n\n"
 *   GET  /cas/serviceValidate, /cas/proxyValidate, /cas/p3/serviceValidate, /cas/p3/proxyValidate
 *                                 CAS 2.0/3.0 XML: cas:authenticationSuccess with cas:user, or
 *                                 cas:authenticationFailure (INVALID_REQUEST, INVALID_TICKET, INVALID_SERVICE)
 *   GET  /cas/logout[?service=URL] ends the sign-in session (drops the TGC) and redirects to URL if given
 * Service tickets are single use, bound to the service URL they were issued for, and expire after 5 minutes.
 * Accounts come from a properties file (account=password; default: admin=Admin@123, the seeded platform
 * administrator). No proxy tickets, no attributes, no https.
 *
 * Run: java stubs/cas/CasStub.java [port] [accounts.properties]     (JDK 11+, no libraries; default port 9300)
 * Platform side: casServerLoginUrl=http://localhost:9300/cas/login, casServerUrlPrefix=http://localhost:9300/cas
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class CasStub {

  private static final long TICKET_LIFE_MS = 5 * 60 * 1000L;
  private static final String TGC = "CASTGC";

  private final Properties accounts = new Properties();
  /** ticket-granting tickets (sign-in sessions): TGT id -> account */
  private final Map<String, String> grantingTickets = new ConcurrentHashMap<>();
  /** service tickets: ST id -> issued ticket */
  private final Map<String, ServiceTicket> serviceTickets = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();

  private static final class ServiceTicket {
    final String account;
    final String service;
    final long issued = System.currentTimeMillis();

    ServiceTicket(String account, String service) {
      this.account = account;
      this.service = service;
    }
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9300;
    CasStub stub = new CasStub();
    if (args.length > 1) {
      try (Reader in = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
        stub.accounts.load(in);
      }
    } else {
      stub.accounts.setProperty("admin", "Admin@123");
    }
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/cas/", stub::handle);
    server.start();
    System.out.println("CAS stand-in on http://localhost:" + port + "/cas (" + stub.accounts.size() + " accounts)");
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      Map<String, String> params = query(ex.getRequestURI().getRawQuery());
      if ("POST".equals(ex.getRequestMethod())) {
        params.putAll(query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
      }
      switch (path) {
        case "/cas/login":
          login(ex, params);
          break;
        case "/cas/logout":
          logout(ex, params);
          break;
        case "/cas/validate":
          validate1(ex, params);
          break;
        case "/cas/serviceValidate":
        case "/cas/proxyValidate":
        case "/cas/p3/serviceValidate":
        case "/cas/p3/proxyValidate":
          validate2(ex, params);
          break;
        default:
          send(ex, 404, "text/plain", "not found");
      }
    } catch (RuntimeException e) {
      send(ex, 500, "text/plain", String.valueOf(e));
    }
  }

  private void login(HttpExchange ex, Map<String, String> p) throws IOException {
    String service = p.get("service");
    String tgt = cookie(ex, TGC);
    String signedIn = tgt == null ? null : grantingTickets.get(tgt);
    if ("POST".equals(ex.getRequestMethod())) {
      String account = p.getOrDefault("username", "");
      String password = p.getOrDefault("password", "");
      if (account.isEmpty() || !password.equals(accounts.getProperty(account))) {
        form(ex, service, "用户名或密码错误");
        return;
      }
      tgt = "TGT-" + id();
      grantingTickets.put(tgt, account);
      ex.getResponseHeaders().add("Set-Cookie", TGC + "=" + tgt + "; Path=/cas; HttpOnly");
      signedIn = account;
    } else if (signedIn == null || "true".equals(p.get("renew"))) {
      if ("true".equals(p.get("gateway")) && service != null) {
        redirect(ex, service);
      } else {
        form(ex, service, null);
      }
      return;
    }
    if (service == null || service.isEmpty()) {
      send(ex, 200, "text/html; charset=UTF-8", page("已登录", "<p>已登录：" + esc(signedIn) + "</p>"));
      return;
    }
    String st = "ST-" + id();
    serviceTickets.put(st, new ServiceTicket(signedIn, service));
    redirect(ex, service + (service.contains("?") ? "&" : "?") + "ticket=" + URLEncoder.encode(st, "UTF-8"));
  }

  private void logout(HttpExchange ex, Map<String, String> p) throws IOException {
    String tgt = cookie(ex, TGC);
    if (tgt != null) {
      grantingTickets.remove(tgt);
    }
    ex.getResponseHeaders().add("Set-Cookie", TGC + "=; Path=/cas; Max-Age=0");
    String service = p.get("service");
    if (service != null && !service.isEmpty()) {
      redirect(ex, service);
    } else {
      send(ex, 200, "text/html; charset=UTF-8", page("已退出", "<p>已退出登录。</p>"));
    }
  }

  /** Takes the ticket out (single use) and returns its account when it fits the service, else an error code. */
  private String[] check(Map<String, String> p) {
    String ticket = p.get("ticket");
    String service = p.get("service");
    if (ticket == null || service == null || ticket.isEmpty() || service.isEmpty()) {
      return new String[] {null, "INVALID_REQUEST", "ticket and service are required"};
    }
    ServiceTicket st = serviceTickets.remove(ticket);
    if (st == null || System.currentTimeMillis() - st.issued > TICKET_LIFE_MS) {
      return new String[] {null, "INVALID_TICKET", "ticket " + ticket + " not recognized"};
    }
    if (!st.service.equals(service)) {
      return new String[] {null, "INVALID_SERVICE", "ticket was issued for another service"};
    }
    return new String[] {st.account, null, null};
  }

  private void validate1(HttpExchange ex, Map<String, String> p) throws IOException {
    String[] r = check(p);
    send(ex, 200, "text/plain; charset=UTF-8", r[0] != null ? "yes\n" + r[0] + "\n" : "no\n\n");
  }

  private void validate2(HttpExchange ex, Map<String, String> p) throws IOException {
    String[] r = check(p);
    StringBuilder xml = new StringBuilder("<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>\n");
    if (r[0] != null) {
      xml.append("  <cas:authenticationSuccess>\n    <cas:user>").append(esc(r[0]))
          .append("</cas:user>\n  </cas:authenticationSuccess>\n");
    } else {
      xml.append("  <cas:authenticationFailure code='").append(r[1]).append("'>").append(esc(r[2]))
          .append("</cas:authenticationFailure>\n");
    }
    xml.append("</cas:serviceResponse>\n");
    send(ex, 200, "application/xml; charset=UTF-8", xml.toString());
  }

  private void form(HttpExchange ex, String service, String error) throws IOException {
    String body = (error == null ? "" : "<p style='color:red'>" + esc(error) + "</p>")
        + "<form method='post' action='/cas/login'>"
        + "<input type='hidden' name='service' value='" + esc(service == null ? "" : service) + "'>"
        + "<p>用户名 <input name='username'></p><p>密码 <input name='password' type='password'></p>"
        + "<p><button>登录</button></p></form>";
    send(ex, error == null ? 200 : 401, "text/html; charset=UTF-8", page("统一认证登录", body));
  }

  private static String page(String title, String body) {
    return "<!DOCTYPE html><html><head><meta charset='UTF-8'><title>" + title + "</title></head><body><h1>"
        + title + "</h1>" + body + "</body></html>";
  }

  private String id() {
    byte[] b = new byte[16];
    random.nextBytes(b);
    StringBuilder s = new StringBuilder();
    for (byte x : b) {
      s.append(String.format("%02x", x));
    }
    return s.toString();
  }

  private static String cookie(HttpExchange ex, String name) {
    for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
      for (String part : header.split(";")) {
        String[] kv = part.trim().split("=", 2);
        if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) {
          return kv[1];
        }
      }
    }
    return null;
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> m = new HashMap<>();
    if (raw == null || raw.isEmpty()) {
      return m;
    }
    for (String part : raw.split("&")) {
      String[] kv = part.split("=", 2);
      m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return m;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
  }

  private static void redirect(HttpExchange ex, String location) throws IOException {
    ex.getResponseHeaders().set("Location", location);
    ex.sendResponseHeaders(302, -1);
    ex.close();
  }

  private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
