// Stand-in for the Harb News servers (news CMS, user/web API, shops, file service, weather.com.cn) and for
// Tencent Weibo's sign-in page and post API (open.t.qq.com):
// one small HTTP/1.1 proxy endpoint that answers by path whatever the host; https arrives as CONNECT and is
// answered with TLS from server.jks. Data is seeded from data.json and kept in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request is handled under this class's lock; start() resets db and the maps, and a run
 * reads CODES, SEEN and data() to see what the server got.
 */
public class NewsServer {
	/**
	 * Shared Gson with HTML escaping off, so characters such as <, > and = stay literal in JSON
	 * responses.
	 */
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * Folder holding data.json and server.jks; the harb.server.dir system property overrides it,
	 * and a relative path resolves against the working directory.
	 */
	static final String DIR = System.getProperty("harb.server.dir", "stubs/server");
	/**
	 * Password for both the keystore and its key in tls().
	 */
	static final char[] PASS = "harbnews".toCharArray();
	/** codes the server "sent": "r:"+phone (registration SMS), "f:"+user ID (forgotten password), "t:"+user ID (change ticket) */
	public static final Map<String, String> CODES = new HashMap<String, String>();
	/**
	 * Finished uploads, keyed by their lowercased URL path so page() matches them without regard
	 * to case.
	 */
	static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
	/**
	 * Open uploads by FileId: {file name, declared Long size, received bytes, Integer index of the
	 * next expected block}.
	 */
	static final Map<String, Object[]> UPLOADS = new HashMap<String, Object[]>();
	/** each request's scheme and path, "https /api/..." or "http /api/...", in the order they came */
	public static final List<String> SEEN = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The whole data set, reloaded from data.json by start(); handlers change it in place while
	 * holding the class lock.
	 */
	public static JsonObject db;
	/**
	 * Current listener; stop() closes it, which ends its accept loop.
	 */
	static ServerSocket sServer;
	/**
	 * TLS factory built once by tls() and kept across restarts.
	 */
	static SSLSocketFactory sTls;

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("[harb-server] listening on 127.0.0.1:" + port + " (http/https proxy; trust " + DIR + "/server.jks)");
		// Joining the current thread never returns, so the process stays up while the daemon
		// threads serve.
		Thread.currentThread().join();
	}

	/** Starts on the port (0: any free one) with fresh seed data; returns the port. */
	public static synchronized int start(int port) throws IOException {
		// Closing any earlier listener first lets start() be called again, each time with fresh
		// data and with codes, files, uploads and the request log cleared.
		stop();
		try (Reader r = new InputStreamReader(new FileInputStream(new File(DIR, "data.json")), UTF_8)) {
			db = JsonParser.parseReader(r).getAsJsonObject();
		}
		CODES.clear();
		FILES.clear();
		UPLOADS.clear();
		SEEN.clear();
		// Binds to the loopback interface only, backlog 50; with port 0 the system picks one,
		// which getLocalPort() reports below.
		final ServerSocket ss = sServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// When stop() closes the socket, accept() throws, the catch ends that pass, and the
			// closed check ends the loop.
			while (!ss.isClosed()) {
				try {
					final Socket s = ss.accept();
					// One daemon thread per connection, and each connection carries one request.
					Thread w = new Thread(() -> serve(s));
					w.setDaemon(true);
					w.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "harb-server");
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	/** The server's data of a key (e.g. "ads"), for a run to add to. */
	public static synchronized JsonArray data(String key) {
		// Creates the array when the key is missing, so the caller always gets the live array; the
		// class lock keeps it from changing under a request in progress.
		return arr(key);
	}

	public static synchronized void stop() {
		try {
			if (sServer != null) sServer.close();
		} catch (IOException e) {
			// ignore
		}
		sServer = null;
	}

	// ---------------------------------------------------------------- HTTP

	static void serve(Socket c) {
		// Closing the plain socket at the end also ends any TLS layer opened on it.
		try (Socket s = c) {
			// A read that waits longer than 30 seconds throws and ends the connection silently.
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			// Null when the client closed before a complete head; nothing is answered then.
			List<String> head = head(in);
			if (head == null) return;
			// A proxy client asks for https with CONNECT: the tunnel is acknowledged in plain
			// text, the same socket is wrapped in TLS as the server side, and the real request
			// head is read inside it.
			boolean tls = head.get(0).startsWith("CONNECT ");
			if (tls) {
				out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(ISO_8859_1));
				out.flush();
				// autoClose true, so closing the TLS socket closes the underlying one as well.
				SSLSocket t = (SSLSocket) tls().createSocket(s, "localhost", s.getPort(), true);
				t.setUseClientMode(false);
				in = new BufferedInputStream(t.getInputStream());
				out = t.getOutputStream();
				if ((head = head(in)) == null) return;
			}
			String[] line = head.get(0).split(" ");
			Map<String, String> hd = new HashMap<String, String>();
			// Header names are lowercased so the lookups below ignore case; lines without a colon,
			// or starting with one, are skipped.
			for (String h : head.subList(1, head.size())) {
				int i = h.indexOf(':');
				if (i > 0) hd.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
			}
			byte[] body = new byte[0];
			// The body is read only by Content-Length; without that header it stays empty.
			if (hd.containsKey("content-length")) body = in.readNBytes(Integer.parseInt(hd.get("content-length")));
			String target = line.length > 1 ? line[1] : "/";
			int i = target.startsWith("/") ? -1 : target.indexOf("://");
			if (i >= 0) target = target.indexOf('/', i + 3) < 0 ? "/" : target.substring(target.indexOf('/', i + 3));
			// Logged before handling and without the query, so requests that fail are recorded
			// too.
			SEEN.add((tls ? "https " : "http ") + target.split("\\?")[0]);
			Object[] r;
			try {
				// All handlers run under the class lock, so requests touch db and the maps one at
				// a time and never alongside start(), stop() or data().
				synchronized (NewsServer.class) {
					r = handle(target, hd.getOrDefault("content-type", ""), body);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any handler exception becomes a 500 whose body is the exception's text.
				r = new Object[] {500, "text/plain", String.valueOf(e).getBytes(UTF_8)};
			}
			// r is {status, content type, body bytes}, plus a Location value as an optional fourth
			// element.
			byte[] b = (byte[]) r[2];
			// Only 200 gets the reason OK and every other status says Error; Connection: close
			// matches the one request served per connection.
			out.write(("HTTP/1.1 " + r[0] + (r[0].equals(200) ? " OK" : " Error") + (r.length > 3 ? "\r\nLocation: " + r[3] : "") + "\r\nContent-Type: " + r[1]
					+ "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
			out.write(b);
			out.flush();
		} catch (Exception e) {
			// client went away
		}
	}

	/**
	 * Reads byte by byte up to the blank line that ends the head and returns its lines; null if
	 * the stream ends first.
	 */
	static List<String> head(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c, n = 0; n < 4; ) {
			if ((c = in.read()) < 0) return null;
			b.write(c);
			// n counts how much of CR LF CR LF has been seen; a wrong byte resets it to 0, or to 1
			// if that byte is CR, so CR CR LF CR LF still ends the head.
			n = (c == (n % 2 == 0 ? '\r' : '\n')) ? n + 1 : (c == '\r' ? 1 : 0);
		}
		// Decoded as UTF-8 and trimmed, so the closing blank line adds no empty element; the first
		// element is the request line.
		return new ArrayList<String>(Arrays.asList(b.toString(UTF_8).trim().split("\r\n")));
	}

	/**
	 * Builds the server-side TLS factory from server.jks once; synchronized so simultaneous
	 * CONNECTs share one factory.
	 */
	static synchronized SSLSocketFactory tls() throws Exception {
		if (sTls == null) {
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(new File(DIR, "server.jks"))) {
				ks.load(in, PASS);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, PASS);
			// The JDK's own provider is asked for by name, so the context never comes from
			// Conscrypt.
			SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
			ctx.init(kmf.getKeyManagers(), null, null);
			// the JDK's TLS sets up its EC groups once, which fails under a first provider Conscrypt (Robolectric's)
			java.security.Provider c = java.security.Security.getProvider("Conscrypt");
			if (c != null) java.security.Security.removeProvider(c.getName());
			try {
				// Loading this JDK class while Conscrypt is out of the list runs that one-time
				// setup; finally puts Conscrypt back in first place even when loading fails.
				Class.forName("sun.security.ssl.SSLSessionImpl");
			} finally {
				if (c != null) java.security.Security.insertProviderAt(c, 1);
			}
			sTls = ctx.getSocketFactory();
		}
		return sTls;
	}

	// request parameters: query, then the body (form, JSON, XML leaf elements or multipart text parts), any case
	static Map<String, String> params(String query, String type, byte[] body, Map<String, byte[]> files) throws Exception {
		// Keys ignore case, so Uid, uid and UID are one parameter; body values put later replace
		// query values of the same name.
		Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		form(query, p);
		String t = type.toLowerCase(Locale.ROOT);
		// Without a body only the query counts, whatever the content type.
		if (body.length == 0) return p;
		if (t.contains("json")) {
			JsonElement e = JsonParser.parseString(new String(body, UTF_8));
			// Only a top-level JSON object is read; JSON nulls are skipped, strings and numbers
			// give their text, nested objects and arrays their JSON text.
			if (e.isJsonObject()) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				if (!f.getValue().isJsonNull()) p.put(f.getKey(), str(f.getValue()));
			}
		} else if (t.contains("xml")) {
			NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body)).getElementsByTagName("*");
			for (int i = 0; i < l.getLength(); i++) {
				Element e = (Element) l.item(i);
				// Every element without child elements becomes a parameter, however deep; a double
				// underscore in its tag becomes one, so <Access__token> gives Access_token, and a
				// later leaf of the same name replaces an earlier one.
				if (e.getElementsByTagName("*").getLength() == 0) p.put(e.getTagName().replace("__", "_"), e.getTextContent());
			}
		} else if (t.contains("multipart")) {
			// ISO-8859-1 maps each byte to one char, so binary file parts come through the string
			// split unchanged.
			String all = new String(body, ISO_8859_1);
			// The boundary is cut from the Content-Type whether quoted or not, and each part
			// splits at its blank line into headers and content.
			for (String part : all.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
				int i = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
				// Skips the preamble, the closing marker and any part whose name attribute is not
				// among its headers.
				if (i < 0 || !m.find() || m.start() > i) continue;
				// Drops the CRLF that comes before the next boundary.
				String v = part.substring(i + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				// Parts with a filename go to files as raw bytes; text parts are decoded again as
				// UTF-8, undoing the byte-per-char reading.
				if (part.substring(0, i).contains("filename=")) files.put(m.group(1), v.getBytes(ISO_8859_1));
				else p.put(m.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
			}
		} else {
			// Any other content type is read as URL-encoded form data.
			form(new String(body, UTF_8), p);
		}
		return p;
	}

	/**
	 * Splits on &; pairs without = or with an empty name are skipped, and a repeated name keeps
	 * its last value.
	 */
	static void form(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	/**
	 * Decodes %XX and + as UTF-8; text the decoder rejects, such as a lone %, comes back
	 * unchanged.
	 */
	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- routing

	static Object[] handle(String target, String type, byte[] body) throws Exception {
		// Parameters come from the query and the body; api() answers API routes, and its null
		// hands the request to page() for static content.
		int q = target.indexOf('?');
		String path = dec(q < 0 ? target : target.substring(0, q));
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> p = params(q < 0 ? "" : target.substring(q + 1), type, body, files);
		String lc = path.toLowerCase(Locale.ROOT);
		// Splits a trailing numeric segment off as id: /api/merchant/postcoupon/12 gives route
		// /api/merchant/postcoupon and id 12, /api/x/ gives /api/x with an empty id, and
		// /html/5.html stays whole; the pattern fits every string, so matches() only fills the
		// groups.
		Matcher m = Pattern.compile("^(.*?)(?:/(\\d*))?$").matcher(lc);
		m.matches();
		String route = m.group(1), id = m.group(2) == null ? "" : m.group(2);
		Object r = api(route, id, p, files);
		// An Object[] is already a full response (XML or redirect); any other JsonElement,
		// JsonNull included, goes out as JSON with status 200.
		if (r instanceof Object[]) return (Object[]) r;
		if (r != null) return new Object[] {200, "application/json; charset=utf-8", G.toJson((JsonElement) r).getBytes(UTF_8)};
		return page(path, lc);
	}

	// JSON and XML APIs; null: not an API path
	static Object api(String route, String id, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		JsonObject u;
		switch (route) {
		case "/action":
			// Stores every parameter and always succeeds.
			arr("actions").add(G.toJsonTree(p));
			return st(true, "");
		case "/api/device/post":
			if (p(p, "DeviceToken").isEmpty()) return st(false, "设备号为空");
			// Drops the first earlier entry with this DeviceToken, so registering again replaces
			// it.
			remove("devices", "DeviceToken", p(p, "DeviceToken"));
			arr("devices").add(G.toJsonTree(p));
			return st(true, "设备登记成功");
		case "/api/feedback":
			if (p(p, "Detail").trim().isEmpty()) return st(false, "反馈内容不能为空");
			arr("feedbacks").add(G.toJsonTree(p));
			return st(true, "感谢您的反馈");

		// ---- users
		case "/api/user/registerstep1": {
			String ph = p(p, "Phone");
			// The phone must be exactly 11 digits and not yet an account; a new request overwrites
			// any earlier code for it.
			if (!ph.matches("\\d{11}")) return st(false, "手机号码格式不正确");
			if (account(ph) != null) return st(false, "此帐号已存在");
			CODES.put("r:" + ph, send(ph));
			return st(true, "验证码已发送，请查收短信");
		}
		case "/api/user/registerstep2":
			// Checks the code without using it up, since register checks it again.
			return codeOk("r:" + p(p, "Phone"), p(p, "Code")) ? st(true, "验证成功") : st(false, "验证码错误");
		case "/api/user/register": {
			// The account name is the phone, or the e-mail when no phone is given.
			String ph = p(p, "Phone"), em = p(p, "Email"), name = ph.isEmpty() ? em : ph;
			if (p(p, "Password").isEmpty()) return st(false, "密码不能为空");
			if (!ph.isEmpty() && !codeOk("r:" + ph, p(p, "Code"))) return st(false, "验证码错误");
			if (ph.isEmpty() && !em.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return st(false, "邮箱格式不正确");
			if (account(name) != null) return st(false, "此帐号已存在");
			// The code is spent only after every check has passed.
			CODES.remove("r:" + ph);
			// ID is one above the highest existing ID; the LoginToken made here is returned as
			// Token.
			u = o("ID", nextId("users", "ID"), "User_Name", name, "User_Password", p(p, "Password"), "MobilePhone", ph,
					"User_Email", em, "User_RealName", "", "Sex", "", "User_Addr", "", "LoginToken", token(), "EnrollDate", now(),
					"LoginTime", now(), "User_State", "1", "NewsPaperGroupIdx", p(p, "NewsPaperGroupIdx"));
			arr("users").add(u);
			return o("State", "true", "Message", "注册成功", "Token", str(u, "LoginToken"));
		}
		case "/api/auth/post":
			// Uid may be the user name, phone or e-mail; the password compare ignores letter case.
			u = account(p(p, "Uid"));
			if (u == null || !str(u, "User_Password").equalsIgnoreCase(p(p, "Pwd"))) return st(false, "用户名或密码错误");
			// A fresh token on each login; auth() finds users by token, so the previous token
			// stops working.
			u.addProperty("LoginToken", token());
			u.addProperty("LoginTime", now());
			return o("State", "true", "Message", "登录成功", "Token", str(u, "LoginToken"), "model", u);
		case "/api/user/getuserinfo":
			u = auth(p(p, "Uid"), p(p, "Token"));
			// Without a valid token the body is the JSON literal null.
			return u == null ? JsonNull.INSTANCE : u;
		case "/api/user/forgetpassword": {
			// uid wins over contactway; the code is kept under the user's ID, so name, phone or
			// e-mail all work in the later steps.
			String to = p(p, "uid").isEmpty() ? p(p, "contactway") : p(p, "uid");
			if ((u = account(to)) == null) return st(false, "帐号信息不符合");
			CODES.put("f:" + str(u, "ID"), send(to));
			return st(true, to.contains("@") ? "找回密码邮件已发送到" + to : "验证码已发送，请查收短信");
		}
		case "/api/user/getchangepasswordcode":
			u = account(p(p, "uid"));
			if (u == null || !codeOk("f:" + str(u, "ID"), p(p, "Code"))) return st(false, "验证码错误");
			// Trades a valid forgotten-password code for a change ticket; the code itself stays
			// valid as well.
			CODES.put("t:" + str(u, "ID"), token());
			return o("State", "true", "Message", "验证成功", "Token", CODES.get("t:" + str(u, "ID")));
		case "/api/user/changepassword": {
			u = account(p(p, "uid"));
			String k = u == null ? "" : str(u, "ID");
			// Either the ticket or the original code is accepted, and both are removed once the
			// password is set.
			if (u == null || p(p, "NewPwd").isEmpty() || !(codeOk("t:" + k, p(p, "CheckCode")) || codeOk("f:" + k, p(p, "CheckCode"))))
				return st(false, "验证码无效");
			CODES.remove("t:" + k);
			CODES.remove("f:" + k);
			u.addProperty("User_Password", p(p, "NewPwd"));
			return st(true, "密码修改成功");
		}
		case "/api/user/updatepassword":
			if ((u = auth(p(p, "Uid"), p(p, "Token"))) == null) return st(false, "登录已失效，请重新登录");
			// The old password is compared ignoring case, as at login.
			if (!str(u, "User_Password").equalsIgnoreCase(p(p, "OldPwd"))) return st(false, "原密码错误");
			if (p(p, "NewPwd").isEmpty()) return st(false, "新密码不能为空");
			u.addProperty("User_Password", p(p, "NewPwd"));
			return st(true, "密码修改成功");
		case "/api/user/update":
			// Here the user is named by User_Name and the token by token; the parameter map
			// ignores case.
			if ((u = auth(p(p, "User_Name"), p(p, "token"))) == null) return st(false, "登录已失效，请重新登录");
			// User_RealName is always overwritten, blank included; Sex becomes "true" only for
			// "1"; a blank address or phone keeps the old value.
			u.addProperty("User_RealName", p(p, "User_RealName"));
			u.addProperty("Sex", "1".equals(p(p, "Sex")) ? "true" : "false");
			if (!p(p, "User_Addr").isEmpty()) u.addProperty("User_Addr", p(p, "User_Addr"));
			if (!p(p, "Phone").isEmpty()) u.addProperty("MobilePhone", p(p, "Phone"));
			return st(true, "修改成功");
		case "/api/bindaccount":
			// Replies are XML through the app's result class; State 2 means the login has lapsed,
			// 0 success.
			if ((u = auth(p(p, "UserId"), p(p, "Sid"))) == null)
				return xml("net.data.BindAccountResult", o("Info", o("State", 2, "Description", "登录已失效，请重新登录")));
			u.addProperty("QQ_Account", p(p, "Account"));
			return xml("net.data.BindAccountResult", o("Info", o("State", 0, "Description", "绑定成功"),
					"Data", o("tokenid", p(p, "Access_token")), "userid", u.get("ID")));

		// ---- Tencent Weibo: the sign-in page issues a token to the redirect address; a post needs a token it issued
		case "/cgi-bin/oauth2/authorize": {
			// Each call issues a fresh token set, kept in weiboTokens, and appends it to whatever
			// redirect_uri was given.
			JsonObject t = o("access_token", token(), "expires_in", "604800", "openid", token(), "openkey", token());
			arr("weiboTokens").add(t);
			String back = p(p, "redirect_uri") + "#access_token=" + str(t, "access_token") + "&expires_in=" + str(t, "expires_in")
					+ "&openid=" + str(t, "openid") + "&openkey=" + str(t, "openkey");
			// A four-element result makes serve() add a Location header; the tokens travel in the
			// fragment after #access_token=.
			return new Object[] {302, "text/plain", new byte[0], back};
		}
		case "/api/t/add":
		case "/api/t/add_pic_url": {
			JsonObject t = find("weiboTokens", "access_token", p(p, "access_token"));
			// The token must be one issued above and its openid must match; ret 3 for a bad token,
			// ret 1 for empty content.
			if (t == null || !str(t, "openid").equals(p(p, "openid"))) return o("ret", 3, "errcode", 1, "msg", "access_token is invalid");
			if (p(p, "content").trim().isEmpty()) return o("ret", 1, "errcode", 4, "msg", "content is empty");
			// The post id is one above the highest, as a string; time is in Unix seconds.
			JsonObject post = o("id", String.valueOf(nextId("weiboPosts", "id")), "openid", p(p, "openid"), "content", p(p, "content"),
					"pic_url", p(p, "pic_url"), "time", System.currentTimeMillis() / 1000);
			arr("weiboPosts").add(post);
			return o("ret", 0, "errcode", 0, "msg", "ok", "data", o("id", str(post, "id"), "time", post.get("time")));
		}

		// ---- news
		case "/api/article/classify": {
			JsonArray a = new JsonArray();
			for (JsonObject c : list("classifies")) {
				// Matches TypeId against Type; for TypeId 7 the Pidx must also equal the _pidx
				// field.
				if (str(c, "Type").equals(p(p, "TypeId")) && (!"7".equals(p(p, "TypeId")) || str(c, "_pidx").equals(p(p, "Pidx"))))
					a.add(c);
			}
			return a;
		}
		case "/api/classify/getclassify": {
			JsonArray a = new JsonArray();
			// Square classifies are chosen by their _menu field.
			for (JsonObject c : list("squareClassifies")) if (str(c, "_menu").equals(p(p, "MenuTypeInClassify"))) a.add(c);
			return o("Data", a);
		}
		case "/api/article/list": {
			// ClassifyIdx defaults to -1 and filters only when above 0; Type filters only when
			// non-zero; PageSize is at least 1.
			long cid = num(p(p, "ClassifyIdx"), -1), type = num(p(p, "Type"), 0);
			int size = (int) Math.max(1, num(p(p, "PageSize"), 20));
			// the service list counts its pages from 0, the other lists (which give a type) from 1
			long pg = num(p(p, "PageIndex"), 1) + (type == 0 && num(p(p, "ClassifyType"), 0) == 0 ? 1 : 0);
			JsonArray top = new JsonArray();
			List<JsonElement> all = new ArrayList<JsonElement>();
			for (JsonObject a : list("articles")) {
				if ((type != 0 && num(str(a, "Type"), 0) != type) || (cid > 0 && num(str(a, "ClassifyId"), 0) != cid)) continue;
				// _top articles are kept out of the paging and returned as TopArticle on page 1
				// (or lower) only.
				if (a.has("_top")) {
					if (pg <= 1) top.add(a);
				} else all.add(a);
			}
			return o("ArticleList", slice(all, pg, size), "TopArticle", top);
		}
		case "/api/article/touchnews": {
			// The article named by the touchNews id in the data, or null.
			JsonObject a = find("articles", "Id", str(db, "touchNews"));
			return a == null ? JsonNull.INSTANCE : a;
		}
		case "/api/article/getarticleforimages": {
			JsonObject a = find("articles", "Id", p(p, "id")), c = find("contents", "Id", p(p, "id"));
			// When only native contents match, their ListMobilePhoto is returned; an article
			// without _images gives an empty array, no match null.
			if (a == null && c != null) return c.get("ListMobilePhoto");
			return a == null ? JsonNull.INSTANCE : a.has("_images") ? a.get("_images") : new JsonArray();
		}
		case "/api/servicelinkapi/getservice": {
			JsonArray a = new JsonArray();
			// Top service articles in serviceTop order; an id with no article becomes null in the
			// array.
			for (JsonElement e : db.getAsJsonArray("serviceTop")) a.add(find("articles", "Id", str(e)));
			return o("Article", a, "ServiceLink", db.get("services"));
		}
		case "/api/article/applyarticle": {
			// Rejected with a null body only when both Subject and Detail are blank.
			if (p(p, "Subject").trim().isEmpty() && p(p, "Detail").trim().isEmpty()) return JsonNull.INSTANCE;
			JsonObject t = G.toJsonTree(p).getAsJsonObject();
			JsonArray photos = new JsonArray();
			if (files.containsKey("ZipFile")) {
				try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(files.get("ZipFile")))) {
					// Only each zip entry's name and byte count are recorded, as name:size;
					// directories are skipped and the photo bytes are not kept.
					for (ZipEntry e; (e = z.getNextEntry()) != null; ) if (!e.isDirectory()) photos.add(e.getName() + ":" + z.readAllBytes().length);
				}
			}
			t.add("Photos", photos);
			t.addProperty("PostDate", now());
			arr("tips").add(t);
			System.out.println("[harb-server] news tip-off: " + t);
			return o("State", "true", "Message", "提交成功");
		}

		// ---- comments (TypeValue 1: shop reviews, 4: news, 7: service articles)
		case "/api/article/comment": {
			// Comments need a logged-in user and an existing article or native content; TypeValue
			// defaults to 4.
			if ((u = auth(p(p, "U_Id"), p(p, "Token"))) == null) return o("Result", "false", "Message", "请先登录");
			String target = p(p, "ArticleId");
			if (find("articles", "Id", target) == null && find("contents", "Id", target) == null)
				return o("Result", "false", "Message", "文章不存在");
			if (p(p, "Detail").trim().isEmpty()) return o("Result", "false", "Message", "评论内容不能为空");
			// FlowIdx above 0 makes this a reply to the comment with that Idx.
			long flow = num(p(p, "FlowIdx"), 0);
			JsonObject parent = flow > 0 ? find("comments", "Idx", String.valueOf(flow)) : null;
			if (flow > 0 && parent == null) return o("Result", "false", "Message", "回复的评论不存在");
			JsonObject c = comment(u, p, target, num(p(p, "TypeValue"), 4));
			c.addProperty("ArticleTitle", p(p, "Title"));
			if (parent != null) {
				// The reply carries the parent's floors plus a copy of the parent without its own
				// floors, and FlowIdx keeps the thread's first comment: replying to 5 (FlowIdx 0)
				// gives FlowIdx 5, FloorIdx 5, floors [5]; replying to that reply, 9, gives
				// FlowIdx 5, FloorIdx 9, floors [5, 9].
				JsonArray floors = parent.has("FloorData") ? parent.getAsJsonArray("FloorData").deepCopy() : new JsonArray();
				JsonObject f = parent.deepCopy();
				f.remove("FloorData");
				floors.add(f);
				c.add("FloorData", floors);
				c.addProperty("FlowIdx", num(str(parent, "FlowIdx"), 0) > 0 ? num(str(parent, "FlowIdx"), 0) : flow);
				c.addProperty("FloorIdx", flow);
				// _reply names the comment answered; getotherformycomment reads it.
				c.addProperty("_reply", flow);
			}
			arr("comments").add(c);
			return o("Result", "true", "Message", "评论成功");
		}
		case "/api/commentapi/getcomments": {
			// The article id comes from the path's numeric tail, else from the Id parameter;
			// TypeValue is compared as text, and the newest comment comes first.
			String target = id.isEmpty() ? p(p, "Id") : id;
			List<JsonElement> l = new ArrayList<JsonElement>();
			for (JsonObject c : comments()) if (str(c, "_target").equals(target) && str(c, "TypeValue").equals(p(p, "TypeValue"))) l.add(show(c));
			return paged(l, p);
		}
		case "/api/commentapi/getcommentscount": {
			int n = 0;
			// Counts by the path id only.
			for (JsonObject c : comments()) if (str(c, "_target").equals(id) && str(c, "TypeValue").equals(p(p, "TypeValue"))) n++;
			return new JsonPrimitive(n);
		}
		case "/api/commentapi/getcommentscountbyuser": {
			// Counts all of the user's comments, of every type.
			if ((u = auth(p(p, "U_id"), p(p, "Token"))) == null) return JsonNull.INSTANCE;
			int n = 0;
			for (JsonObject c : comments()) if (str(c, "UserIdx").equals(str(u, "ID"))) n++;
			return new JsonPrimitive(n);
		}
		case "/api/commentapi/getmycomment":
		case "/api/commentapi/getotherformycomment": {
			// getmycomment lists the user's own comments of CommentType; getotherformycomment
			// lists other users' comments whose _reply is one of the user's, so only direct
			// replies count.
			if ((u = auth(p(p, "Uid"), p(p, "Token"))) == null) return o("RecordsetCount", 0, "AllPage", 0, "Message", "登录已失效", "Data", new JsonArray());
			Set<String> mine = new HashSet<String>();
			for (JsonObject c : comments()) if (str(c, "UserIdx").equals(str(u, "ID"))) mine.add(str(c, "Idx"));
			List<JsonElement> l = new ArrayList<JsonElement>();
			for (JsonObject c : comments()) {
				boolean my = mine.contains(str(c, "Idx"));
				if (str(c, "TypeValue").equals(p(p, "CommentType")) && (route.contains("getmy") ? my : !my && mine.contains(str(c, "_reply"))))
					l.add(show(c));
			}
			return paged(l, p);
		}

		// ---- square: merchants, coupons, classified ads, regions
		case "/api/merchant/getmerchants":
		case "/api/merchant/getnearmerchantss": {
			// The near variant ends in ss; it ignores CityId, applies Range in metres and sorts by
			// distance.
			boolean near = route.endsWith("ss");
			// A missing GPS_X or GPS_Y falls back to 1e9, which makes every Distance 0.
			double x = num(p(p, "GPS_X"), 1e9), y = num(p(p, "GPS_Y"), 1e9), range = num(p(p, "Range"), 0);
			String key = p(p, "Key").trim();
			List<JsonElement> l = new ArrayList<JsonElement>();
			for (JsonObject mc : list("merchants")) {
				// Distance is set on a copy, so the stored merchants stay unchanged.
				JsonObject s = mc.deepCopy();
				s.addProperty("Distance", x > 1e8 || y > 1e8 ? 0 : Math.round(distance(x, y, num(str(mc, "GPS_X"), 0.0), num(str(mc, "GPS_Y"), 0.0))));
				// An empty Key matches every merchant, since every string contains it.
				if ((num(p(p, "ClassifyID"), 0) > 0 && !str(mc, "_classify").equals(p(p, "ClassifyID")))
						|| (!near && num(p(p, "CityId"), 0) > 0 && !str(mc, "_city").equals(p(p, "CityId")))
						|| !(str(mc, "Name") + str(mc, "Address")).contains(key)
						|| (near && range > 0 && num(str(s, "Distance"), 0) > range)) continue;
				l.add(s);
			}
			// The sort is stable, so equal distances keep their data order.
			if (near) l.sort(Comparator.comparingDouble(e -> num(str(e.getAsJsonObject(), "Distance"), 0)));
			return paged(l, p);
		}
		case "/api/merchant/get": {
			JsonObject mc = find("merchants", "Idx", p(p, "Id"));
			if (mc == null) return JsonNull.INSTANCE;
			u = auth(p(p, "Uid"), p(p, "Token"));
			// The newest review is shown; without reviews a blank placeholder comment is sent.
			List<JsonObject> reviews = reviews(str(mc, "Idx"));
			JsonObject c = reviews.isEmpty() ? o("Uid", "", "Detail", "", "Value", 0, "Expense", 0, "PostDate", now(), "FlowIdx", 0)
					: reviews.get(0).deepCopy();
			c.addProperty("TypeValue", 1);
			c.addProperty("TableIndex", num(str(mc, "Idx"), 0));
			JsonObject cp = null;
			// The first coupon of this merchant with State 1 supplies the sale fields.
			for (JsonObject k : list("coupons")) if (cp == null && str(k, "Merchants_Idx").equals(str(mc, "Idx")) && str(k, "State").equals("1")) cp = k;
			// IsExsits is true only when a logged-in user has saved this merchant; Uid and Token
			// are optional here.
			return o("Merchants", mc, "Comment", c, "CommentsCount", reviews.size(), "MerchantsImage", str(mc, "MerchantsImage"),
					"Sales_Title", cp == null ? "" : str(cp, "Title"), "Sales_Now", cp == null ? "0" : str(cp, "PresentPrice"),
					"Sales_Old", cp == null ? "0" : str(cp, "OriginalPrice"), "IsExsits", u != null && enshrine(u, str(mc, "Idx")) != null);
		}
		case "/api/merchant/postenshrine":
		case "/api/merchant/canecelenshrine": {
			// The merchant comes from the path's numeric tail; saving twice keeps one entry and
			// answers that it is already saved.
			if ((u = auth(p(p, "Uid"), p(p, "Token"))) == null) return st(false, "登录已失效，请重新登录");
			if (find("merchants", "Idx", id) == null) return o("State", "error", "Message", "商户不存在");
			JsonObject e = enshrine(u, id);
			if (route.contains("post")) {
				if (e == null) arr("enshrines").add(o("user", u.get("ID"), "shop", num(id, 0)));
				return st(true, e == null ? "收藏成功" : "已收藏");
			}
			if (e == null) return o("State", "error", "Message", "未收藏该商户");
			// Removes that exact saved entry.
			db.getAsJsonArray("enshrines").remove(e);
			return st(true, "已取消收藏");
		}
		case "/api/merchant/getenshrinebymerchants": {
			if ((u = auth(p(p, "Uid"), p(p, "Token"))) == null) return JsonNull.INSTANCE;
			List<JsonElement> l = new ArrayList<JsonElement>();
			// A saved merchant missing from merchants becomes null in the list.
			for (JsonObject e : list("enshrines")) if (str(e, "user").equals(str(u, "ID"))) l.add(find("merchants", "Idx", str(e, "shop")));
			// An empty map gives paged() its defaults, so this always returns the first 20.
			return paged(l, new HashMap<String, String>());
		}
		case "/api/merchant/getenshrinecount":
		case "/api/merchant/getenshrinecountbysalespromotion": {
			// No token at all counts as logged out and still succeeds with 0; a wrong token fails.
			if (p(p, "Token").isEmpty()) return o("State", "true", "Count", "0", "Message", "未登录");
			if ((u = auth(p(p, "Uid"), p(p, "Token"))) == null) return o("State", "false", "Count", "0", "Message", "登录已失效");
			int n = 0;
			// getenshrinecount counts saved merchants; the salespromotion route counts the user's
			// coupons neither used nor expired.
			if (route.endsWith("count")) {
				for (JsonObject e : list("enshrines")) if (str(e, "user").equals(str(u, "ID"))) n++;
			} else {
				for (JsonObject k : list("userCoupons")) if (str(k, "user").equals(str(u, "ID")) && status(k) == 0) n++;
			}
			return o("State", "true", "Count", String.valueOf(n), "Message", "");
		}
		case "/api/merchant/getcoupon": {
			List<JsonElement> l = new ArrayList<JsonElement>();
			if ((u = auth(p(p, "Uid"), p(p, "Token"))) != null) for (JsonObject k : list("userCoupons")) {
				// Status is matched against the computed status(), so an unused coupon past its
				// EndDate is listed under 2, not 0.
				if (!str(k, "user").equals(str(u, "ID")) || !String.valueOf(status(k)).equals(p(p, "Status"))) continue;
				JsonObject cp = find("coupons", "Idx", str(k, "coupon"));
				JsonObject d = o("Idx", k.get("Idx"), "SalesPromotion_Idx", cp.get("Idx"), "SerialNumber", str(k, "SerialNumber"), "Status", str(k, "Status"),
						"MerchantsTitle", str(find("merchants", "Idx", str(cp, "Merchants_Idx")), "Name"));
				// The coupon's own fields are copied onto the user's entry.
				for (String f : new String[] {"Merchants_Idx", "OriginalPrice", "PresentPrice", "Discount", "Title", "PostDate", "EndDate", "ValidityDate"})
					d.add(f, cp.get(f));
				l.add(d);
			}
			return paged(l, p);
		}
		case "/api/merchant/canecelcoupon": {
			if ((u = auth(p(p, "Uid"), p(p, "Token"))) == null) return st(false, "登录已失效，请重新登录");
			JsonObject k = find("userCoupons", "Idx", id);
			// Only the owner may delete an entry; its Idx comes from the path.
			if (k == null || !str(k, "user").equals(str(u, "ID"))) return o("State", "error", "Message", "优惠券不存在");
			db.getAsJsonArray("userCoupons").remove(k);
			return st(true, "已删除");
		}
		case "/api/merchant/getusersalespromotion": {
			u = auth(p(p, "Uid"), p(p, "Token"));
			// MerchantsEnshrineId is looked up as a userCoupons Idx, and that entry must belong to
			// the user.
			JsonObject k = find("userCoupons", "Idx", p(p, "MerchantsEnshrineId"));
			if (u == null || k == null || !str(k, "user").equals(str(u, "ID"))) return o("Idx", 0, "ValidityDate", "0001-01-01T00:00:00"); // an empty model, as .NET sends it
			JsonObject r = find("coupons", "Idx", str(k, "coupon")).deepCopy(), mc = find("merchants", "Idx", str(r, "Merchants_Idx"));
			int n = 0;
			// GetCount counts every user's copies of this coupon, used ones included.
			for (JsonObject e : list("userCoupons")) if (str(e, "coupon").equals(str(k, "coupon"))) n++;
			for (String f : new String[] {"GPS_X", "GPS_Y", "Address", "Tel"}) r.add(f, mc.get(f));
			r.addProperty("MerchantsTitle", str(mc, "Name"));
			r.addProperty("SerialNumber", str(k, "SerialNumber"));
			r.addProperty("IsExists", true);
			r.addProperty("GetCount", n);
			return r;
		}
		case "/api/merchant/getsalespromotion": { // a merchant's coupon (ShopCouponActivity); IsExists: the user holds it unused
			JsonObject r = null;
			// The merchant's first coupon with State 1; {"Idx": 0} when there is none.
			for (JsonObject k : list("coupons")) if (r == null && str(k, "Merchants_Idx").equals(p(p, "Id")) && str(k, "State").equals("1")) r = k.deepCopy();
			if (r == null) return o("Idx", 0);
			u = auth(p(p, "Uid"), p(p, "Token"));
			int n = 0;
			boolean mine = false;
			for (JsonObject k : list("userCoupons")) if (str(k, "coupon").equals(str(r, "Idx"))) {
				n++;
				mine |= u != null && str(k, "user").equals(str(u, "ID")) && status(k) == 0;
			}
			r.addProperty("IsExists", mine);
			r.addProperty("GetCount", n);
			return r;
		}
		case "/api/merchant/getmerchantsimage": { // a merchant's photos (ShopPhotoWallActivity, GetShopPhotoListResult)
			List<JsonElement> l = new ArrayList<JsonElement>();
			// Photos whose Merchants_Idx equals the path id.
			for (JsonObject i : list("merchantImages")) if (str(i, "Merchants_Idx").equals(id)) l.add(i);
			return paged(l, p);
		}
		case "/api/merchant/postcoupon": {
			if ((u = auth(p(p, "Uid"), p(p, "Token"))) == null) return st(false, "登录已失效，请重新登录");
			JsonObject cp = find("coupons", "Idx", id);
			// The coupon named by the path id must be active, and the posted JsonKeyForValueString
			// must equal its PostKeyString.
			if (cp == null || !str(cp, "State").equals("1")) return o("State", "error", "Message", "优惠券不存在");
			if (!str(cp, "PostKeyString").equals(p(p, "JsonKeyForValueString"))) return o("State", "error", "Message", "优惠券校验失败");
			// A user may hold one unused copy; once a copy is used or expired the coupon can be
			// taken again.
			for (JsonObject k : list("userCoupons"))
				if (str(k, "user").equals(str(u, "ID")) && str(k, "coupon").equals(id) && status(k) == 0) return o("State", "error", "Message", "您已领取过该优惠券");
			// HB followed by seven random digits, zero-padded.
			String sn = String.format("HB%07d", new Random().nextInt(10000000));
			// The new entry starts with Status 0, unused.
			arr("userCoupons").add(o("Idx", nextId("userCoupons", "Idx"), "user", u.get("ID"), "coupon", num(id, 0), "SerialNumber", sn, "Status", "0"));
			return st(true, "领取成功，序列号" + sn);
		}
		case "/api/merchant/postcomment": {
			if ((u = auth(p(p, "Uid"), p(p, "Token"))) == null) return st(false, "登录已失效，请重新登录");
			JsonObject mc = find("merchants", "Idx", id);
			if (mc == null) return o("State", "error", "Message", "商户不存在");
			if (p(p, "Detail").trim().isEmpty()) return o("State", "error", "Message", "评论不能为空");
			JsonObject c = comment(u, p, id, 1);
			c.addProperty("Value", num(p(p, "Value"), 0));
			c.addProperty("Expense", num(p(p, "Expense"), 0.0));
			arr("comments").add(c);
			double sum = 0;
			List<JsonObject> reviews = reviews(id);
			// The list includes the review just added, so it is never empty; Grade is the rounded
			// mean, so values 4 and 5 give 4.5, rounded to 5.
			for (JsonObject r : reviews) sum += num(str(r, "Value"), 0);
			mc.addProperty("Grade", Math.round(sum / reviews.size()));
			return st(true, "点评成功");
		}
		case "/api/classifiedads/getpage": {
			List<JsonElement> l = new ArrayList<JsonElement>();
			for (JsonObject a : list("ads")) {
				// ClassifyID and CityId filter only when above 0.
				if ((num(p(p, "ClassifyID"), 0) <= 0 || str(a, "_classify").equals(p(p, "ClassifyID")))
						&& (num(p(p, "CityId"), 0) <= 0 || str(a, "_city").equals(p(p, "CityId")))) l.add(a);
			}
			return paged(l, p);
		}
		case "/api/classifiedads/get": {
			JsonObject a = find("ads", "Idx", p(p, "Id"));
			return a == null ? JsonNull.INSTANCE : o("ClassifiedAds", a);
		}
		case "/api/region/getall":
			return o("Data", db.get("regions"));
		case "/api/region/get": {
			String a = p(p, "address").trim();
			// The first region whose name contains the address or lies inside it; a blank address
			// gives null.
			for (JsonObject r : list("regions")) if (!a.isEmpty() && (a.contains(str(r, "RegionName")) || str(r, "RegionName").contains(a))) return r;
			return JsonNull.INSTANCE;
		}

		// ---- XML: versions, column update time, file service
		case "/api/newspaper/get": {
			// A copy, so adding Info leaves the stored version unchanged.
			JsonObject v = db.getAsJsonObject("version").deepCopy();
			v.add("Info", o("State", 0, "Description", ""));
			return xml("net.data.GetProVerResult", v);
		}
		case "/api/column":
			// Only RentCode 1267 is known; other values answer State 1.
			return xml("net.data.GetLastUpdateTimeResult", "1267".equals(p(p, "RentCode"))
					? o("Info", o("State", 0, "Description", ""), "Data", str(db, "columnsUpdated"))
					: o("Info", o("State", 1, "Description", "站点不存在")));
		case "/api/fileservice/fileupload":
			return xml("net.data.FileServiceStatusResult", upload(p));
		}
		return null;
	}

	// FileUploadParam: OperationType 1 opens (FileName, FileSize), 3 stores a block (FileId, BlockIndex, Data base64), 4 finishes
	static JsonObject upload(Map<String, String> p) {
		// OperationType other than 1, 3 and 4 ends up answered as incomplete.
		int op = (int) num(p(p, "OperationType"), 0);
		String fid = p(p, "FileId");
		Object[] up = UPLOADS.get(fid);
		if (op == 1) {
			long size = num(p(p, "FileSize"), 0);
			if (size <= 0 || p(p, "FileName").isEmpty()) return o("Info", o("State", 1, "Description", "文件信息不完整"));
			// A new FileId is issued; any FileId sent with step 1 is ignored.
			fid = token();
			int bs = 64 * 1024;
			UPLOADS.put(fid, new Object[] {p(p, "FileName"), size, new ByteArrayOutputStream(), 0});
			// BlockCount rounds up: 150000 bytes in 65536-byte blocks gives (150000 + 65535) /
			// 65536 = 3.
			return o("Info", o("State", 0, "Description", ""), "Data", o("FileId", fid, "BlockCount", (size + bs - 1) / bs, "BlockIndex", 0, "BlockSize", bs));
		}
		// Blocks and the finish need an open FileId.
		if (up == null) return o("Info", o("State", 1, "Description", "文件不存在"));
		ByteArrayOutputStream b = (ByteArrayOutputStream) up[2];
		if (op == 3) {
			// Blocks must arrive in order from 0; a wrong BlockIndex is refused and the expected
			// index does not advance.
			if (num(p(p, "BlockIndex"), -1) != (Integer) up[3]) return o("Info", o("State", 1, "Description", "文件块序号错误"));
			// The MIME decoder accepts line breaks inside the base64 text.
			b.writeBytes(Base64.getMimeDecoder().decode(p(p, "Data")));
			up[3] = (Integer) up[3] + 1;
			// Answers with the next expected BlockIndex.
			return o("Info", o("State", 0, "Description", ""), "Data", o("FileId", fid, "BlockIndex", up[3]));
		}
		long size = (Long) up[1];
		// Finishing needs at least the declared size; extra bytes are cut off when the file is
		// stored.
		if (op != 4 || b.size() < size) return o("Info", o("State", 1, "Description", "文件不完整"));
		String path = "/UserData/1267/Upload/" + fid + "/" + up[0];
		// Stored under the lowercased path that page() serves; the entry is then dropped, so the
		// same FileId cannot be finished twice.
		FILES.put(path.toLowerCase(Locale.ROOT), Arrays.copyOf(b.toByteArray(), (int) size));
		UPLOADS.remove(fid);
		return o("Info", o("State", 0, "Description", ""), "Data", o("FileId", fid, "FileUrl", "http://files.newsapp.example:9008" + path));
	}

	// static files: XML columns, site and article contents, weather, pages, images and uploads
	static Object[] page(String path, String lc) throws Exception {
		Matcher m;
		// Rules are tried in order: column and site XML, native content XML, weather, images,
		// packages, uploads, then generated HTML pages, all on the lowercased path.
		if (lc.equals("/userdata/1267/column.xml")) return xml("data.NewsColumn", db.get("columns"));
		if (lc.equals("/userdata/1267/site.xml")) return xml("data.NewsSite", db.get("site"));
		// news/<id>.xml and service/<id>.xml share the contents list and differ only in the app
		// class and in the folder of related links.
		if ((m = Pattern.compile("/userdata/1267/(news|service)/(\\w+)\\.xml").matcher(lc)).matches()) {
			JsonObject c = find("contents", "Id", m.group(2));
			if (c != null) {
				// Works on a copy so RelativeNews is not stored.
				c = c.deepCopy();
				JsonArray rel = new JsonArray();
				for (JsonElement e : c.has("_relative") ? c.getAsJsonArray("_relative") : new JsonArray()) {
					// Each _relative id is summarized from contents; its title image URL
					// /img/t<id>.jpg is answered by the image rule below.
					JsonObject r = find("contents", "Id", str(e));
					rel.add(o("Id", str(r, "Id"), "Title", str(r, "Title"), "Description", str(r, "Description"), "NewsType", r.get("NewsType"),
							"IssueDateTime", str(r, "PublishDateTime"), "LastUpdateTime", str(r, "LastUpdateTime"),
							"HtmlContentUrl", "/UserData/1267/" + (m.group(1).equals("news") ? "News/" : "Service/") + str(r, "Id") + ".xml", "TitleImageUrl", "/img/t" + str(r, "Id") + ".jpg"));
				}
				c.add("RelativeNews", rel);
				return xml(m.group(1).equals("news") ? "data.NewsContent" : "data.ServiceNewsContent", c);
			}
		}
		// Weather only for city codes present in the data; other codes fall through to the later
		// rules.
		if ((m = Pattern.compile("/data/cityinfo/(\\w+)\\.html").matcher(lc)).matches() && db.getAsJsonObject("weather").has(m.group(1)))
			return new Object[] {200, "application/json; charset=utf-8", G.toJson(o("weatherinfo", db.getAsJsonObject("weather").get(m.group(1)))).getBytes(UTF_8)};
		if (lc.matches(".*\\.(jpg|jpeg|png|gif)")) {
			// Any image path gets an 8 by 8 PNG, even for .jpg, in one colour from the path's
			// hash, so a path always gets the same colour; OR-ing 0x404040 keeps red, green and
			// blue each at 64 or more.
			BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, lc.hashCode() | 0x404040);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			return new Object[] {200, "image/png", b.toByteArray()};
		}
		// A text body under the package MIME type, not a real package.
		if (lc.endsWith(".apk")) return new Object[] {200, "application/vnd.android.package-archive", ("unsigned package " + path).getBytes(UTF_8)};
		if (FILES.containsKey(lc)) return new Object[] {200, "application/octet-stream", FILES.get(lc)};
		String title = null, text = "", images = "[]";
		// a list article's page, or the page of a native article (the same contents as its .xml)
		JsonObject a = (m = Pattern.compile("/html/(\\d+)\\.html").matcher(lc)).matches() ? find("articles", "Id", m.group(1))
				: (m = Pattern.compile("/userdata/\\d+/news/(\\w+)\\.html").matcher(lc)).matches() ? find("contents", "Id", m.group(1)) : null;
		// Page text is Content, else Description; photos come from ListMobilePhoto for contents or
		// _images for articles and are listed as JSON in the hidden ImageJson div.
		if (a != null) {
			title = str(a, "Title");
			text = str(a, a.has("Content") ? "Content" : "Description");
			JsonArray im = new JsonArray();
			String photos = a.has("ListMobilePhoto") ? "ListMobilePhoto" : "_images";
			for (JsonObject i : a.has(photos) ? list(a.getAsJsonArray(photos)) : new ArrayList<JsonObject>())
				im.add(o("ImageSrc", str(i, "ImageSrc"), "ImageAltOrTitle", str(i, "Description")));
			images = im.toString();
		} else if (lc.startsWith("/html/")) {
			// A /html/ page without an article takes the Detail of the service whose Url ends with
			// the path; the last match wins, and no match gives 404.
			for (JsonObject sv : list("services")) if (str(sv, "Url").toLowerCase(Locale.ROOT).endsWith(lc)) title = str(sv, "Detail");
		} else if ((m = Pattern.compile("/shop-view-(\\d+)\\.htm").matcher(lc)).matches() && find("merchants", "Idx", m.group(1)) != null) {
			title = str(find("merchants", "Idx", m.group(1)), "Name");
			text = str(find("merchants", "Idx", m.group(1)), "Detail");
		} else if ((m = Pattern.compile("/classifiedads-view-(\\d+)\\.htm").matcher(lc)).matches() && find("ads", "Idx", m.group(1)) != null) {
			title = str(find("ads", "Idx", m.group(1)), "Title");
			text = str(find("ads", "Idx", m.group(1)), "Detail");
		} else if (lc.equals("/") || lc.equals("/down/download/app.html")) {
			// The root and the download page show the site's AppName and AboutInfo.
			title = str(db.getAsJsonObject("site"), "AppName");
			text = str(db.getAsJsonObject("site"), "AboutInfo");
		}
		// Paths no rule claims get 404 with the path in the body.
		if (title == null) return new Object[] {404, "text/plain", ("not found: " + path).getBytes(UTF_8)};
		return new Object[] {200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + text + "</p><div id=\"ImageJson\" style=\"display:none\">" + images + "</div></body></html>").getBytes(UTF_8)};
	}

	// XML through the app's own class, so its XStream aliases are used
	static Object[] xml(String cls, JsonElement data) throws Exception {
		// The class must be on the classpath; otherwise the ClassNotFoundException reaches serve()
		// as a 500.
		Class<?> c = Class.forName("com.raltetix.news.harb." + cls);
		XStream x = new XStream(new DomDriver());
		x.processAnnotations(c);
		// JSON becomes the app object through Gson, then XML through XStream with that class's
		// annotations; JSON fields the class lacks are dropped.
		return new Object[] {200, "text/xml; charset=utf-8", x.toXML(G.fromJson(data, c)).getBytes(UTF_8)};
	}

	// ---------------------------------------------------------------- data helpers

	static String p(Map<String, String> p, String k) {
		String v = p.get(k);
		// Missing values and the literal text null both count as empty, so callers never get null.
		return v == null || v.equals("null") ? "" : v;
	}

	static String str(JsonElement e) {
		// Primitives give their text, JSON null or a missing value an empty string, objects and
		// arrays their JSON text.
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static String str(JsonObject o, String k) {
		// A null object gives an empty string, so lookups on records that were not found do not
		// throw.
		return o == null ? "" : str(o.get(k));
	}

	static long num(String s, long d) {
		// Parsed as a double and cut toward zero: "12.9" gives 12.
		return (long) num(s, (double) d);
	}

	static double num(String s, double d) {
		try {
			// Surrounding spaces are allowed; blank or non-numeric text gives the default.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return d;
		}
	}

	static JsonObject o(Object... kv) {
		JsonObject r = new JsonObject();
		// Takes alternating keys and values; values that are not JsonElements go through Gson, so
		// a long stays a number and null becomes JSON null.
		for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
		return r;
	}

	static JsonObject st(boolean ok, String msg) {
		// State is the string "true" or "false", not a JSON boolean.
		return o("State", ok ? "true" : "false", "Message", msg);
	}

	static JsonArray arr(String k) {
		// Adds an empty array for a missing key, so lookups never meet null, though db gains the
		// key.
		if (!db.has(k)) db.add(k, new JsonArray());
		return db.getAsJsonArray(k);
	}

	static List<JsonObject> list(String k) {
		return list(arr(k));
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		// Every element must be an object; anything else throws.
		for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}

	static JsonObject find(String k, String f, String v) {
		// First match by the field's text form, so a stored number 3 matches "3".
		for (JsonObject o : list(k)) if (str(o, f).equals(v)) return o;
		return null;
	}

	static void remove(String k, String f, String v) {
		JsonObject o = find(k, f, v);
		// Removes the first match only.
		if (o != null) arr(k).remove(o);
	}

	static long nextId(String k, String f) {
		long n = 0;
		// One above the highest numeric value; non-numeric values count as 0, and an empty list
		// gives 1.
		for (JsonObject o : list(k)) n = Math.max(n, num(str(o, f), 0));
		return n + 1;
	}

	static String now() {
		// Local time without zone or milliseconds; status() relies on the date coming first.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	static String token() {
		// 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	// the "SMS" / e-mail: a fresh 6-digit code, printed instead of sent
	static String send(String to) {
		// %06d keeps leading zeros, so a code always has six digits.
		String code = String.format("%06d", new Random().nextInt(1000000));
		System.out.println("[harb-server] code for " + to + ": " + code);
		return code;
	}

	static boolean codeOk(String key, String code) {
		// An empty code never matches, and checking does not use the code up.
		return !code.isEmpty() && code.equals(CODES.get(key));
	}

	static JsonObject account(String a) {
		// A blank name never matches; name and phone must match exactly, e-mail ignoring case, and
		// the first matching user wins.
		if (a.isEmpty()) return null;
		for (JsonObject u : list("users")) {
			if (a.equals(str(u, "User_Name")) || a.equals(str(u, "MobilePhone")) || a.equalsIgnoreCase(str(u, "User_Email"))) return u;
		}
		return null;
	}

	// the user the token belongs to, when uid (name, phone, e-mail or ID; blank or -1 when the app has none) fits too
	static JsonObject auth(String uid, String token) {
		JsonObject u = token.isEmpty() ? null : find("users", "LoginToken", token);
		// Without a usable uid the token alone decides; "0" counts as none as well.
		if (u == null || uid.isEmpty() || uid.equals("-1") || uid.equals("0")) return u;
		// Otherwise uid must be the user's ID or name the same user that account() finds.
		return uid.equals(str(u, "ID")) || u == account(uid) ? u : null;
	}

	static JsonObject comment(JsonObject u, Map<String, String> p, String target, long type) {
		String real = str(u, "User_RealName");
		// UserName falls back to User_Name when no real name is set; FlowIdx and FloorIdx 0 mark a
		// top-level comment.
		return o("Idx", nextId("comments", "Idx"), "UserIdx", u.get("ID"), "Uid", str(u, "User_Name"), "UserName", real.isEmpty() ? str(u, "User_Name") : real,
				"TypeValue", type, "_target", target, "Detail", p(p, "Detail"), "PostDate", now(), "FlowIdx", 0, "FloorIdx", 0);
	}

	// newest first
	static List<JsonObject> comments() {
		// list() builds a new list, so reversing it leaves db in insertion order.
		List<JsonObject> l = list("comments");
		Collections.reverse(l);
		return l;
	}

	static List<JsonObject> reviews(String shop) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		// Shop reviews are comments of TypeValue 1 on that merchant's Idx, newest first.
		for (JsonObject c : comments()) if (str(c, "TypeValue").equals("1") && str(c, "_target").equals(shop)) l.add(c);
		return l;
	}

	// a comment as the lists show it, with the article (or shop) it belongs to
	static JsonObject show(JsonObject c) {
		// Shop reviews get a stub article holding the merchant name; other comments use the list
		// article, else a summary of the native content with Type 1, and a missing target leaves
		// blank fields and Id 0.
		JsonObject r = c.deepCopy(), a = find("articles", "Id", str(c, "_target"));
		if (str(c, "TypeValue").equals("1")) a = o("Id", num(str(c, "_target"), 0), "Title", str(find("merchants", "Idx", str(c, "_target")), "Name"));
		else if (a == null) {
			JsonObject n = find("contents", "Id", str(c, "_target"));
			a = o("Id", num(str(n, "Id"), 0), "Title", str(n, "Title"), "Description", str(n, "Description"), "Type", 1,
					"Url", "http://cmsapi.news.example/UserData/1267/News/" + str(n, "Id") + ".xml");
		}
		r.add("Article", a);
		// Shop stubs have no Type, so their ArticleType is 0.
		r.addProperty("ArticleType", num(str(a, "Type"), 0));
		// A title stored when the comment was posted wins over the article's.
		if (!r.has("ArticleTitle")) r.addProperty("ArticleTitle", str(a, "Title"));
		return r;
	}

	static JsonObject enshrine(JsonObject u, String shop) {
		for (JsonObject e : list("enshrines")) if (str(e, "user").equals(str(u, "ID")) && str(e, "shop").equals(shop)) return e;
		return null;
	}

	// user coupon status: 0 not used yet, 1 used, 2 expired
	static int status(JsonObject k) {
		// A stored Status 1 means used; otherwise the coupon's EndDate is compared as text with
		// today's yyyy-MM-dd, which orders like the dates, and a missing coupon or EndDate
		// compares as empty and counts as expired.
		if (str(k, "Status").equals("1")) return 1;
		String end = str(find("coupons", "Idx", str(k, "coupon")), "EndDate");
		return end.compareTo(now().substring(0, 10)) < 0 ? 2 : 0;
	}

	static JsonArray slice(List<JsonElement> all, long page, int size) {
		JsonArray d = new JsonArray();
		// Pages count from 1: page 2 of size 20 holds indices 20 to 39; page 0 or below, or past
		// the end, gives an empty array.
		for (long i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) d.add(all.get((int) i));
		return d;
	}

	static JsonObject paged(List<JsonElement> all, Map<String, String> p) {
		int size = (int) Math.max(1, num(p(p, "PageSize"), 20));
		// Page wins over PageIndex, defaulting to 1; AllPage rounds up, so 45 records at 20 per
		// page give 3.
		long page = num(p(p, "Page"), num(p(p, "PageIndex"), 1));
		return o("RecordsetCount", all.size(), "AllPage", (all.size() + size - 1) / size, "Message", "", "Data", slice(all, page, size));
	}

	// metres between two (longitude, latitude) points
	static double distance(double x1, double y1, double x2, double y2) {
		// Haversine formula on a sphere of radius 6371000 m, with x as longitude and y as
		// latitude.
		double a = Math.pow(Math.sin(Math.toRadians(y2 - y1) / 2), 2)
				+ Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
