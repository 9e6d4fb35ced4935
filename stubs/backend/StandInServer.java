/*
 * Stand-in for the app's backend servers, which can't be had here: the `/rest/index.php` API on the `*.example`
 * hosts, their media files and web pages, DianPing's business search and Baidu's web geocoder.
 * It runs as the JVM's HTTP and HTTPS proxy: plain requests come with an absolute URI, https ones as CONNECT,
 * answered with TLS under a certificate made at start with the JDK's keytool.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
	static final Logger LOG = Logger.getLogger("backend");
	static final String STORE_PASS = "standin";

	/** Domains the app names; the certificate carries `*.<domain>` for each, plus the outside hosts. */
	private static final String[] DOMAINS = { "app", "appserver", "app-service", "appservice", "backend", "partyapp",
			"photoapp", "photoshare", "service", "service-host", "shop", "social-app", "vendor", "winegathering",
			"winelabel", "wineshop", "app-vendor", "barcodeapp", "comments", "company", "drinkguide", "essayhost",
			"nearby-app", "party", "party-service", "sample", "sample-app", "sampleapp", "server", "site", "upload",
			"winebar", "winedeal", "winesite", "winesocial", "winestore", "app-host", "app-server", "appsite",
			"download", "host", "media-host", "photos", "scanapp", "wineapp" };
	private static final String[] OTHER_HOSTS = { "api.dianping.com", "api.map.baidu.com", "www.baidu.com",
			"www.fenbenex.com", "www.dianping.com" };

	private final ServerSocket mServer;
	private final SSLSocketFactory mTls;
	private final Path mTrustStore;
	private final Api mApi;
	private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in-backend");
		t.setDaemon(true);
		return t;
	});

	/** The certificate is made once a JVM: servers started later (one a test class) share it. */
	private static Path sCertDir;

	private static synchronized Path certificate() throws IOException {
		if (sCertDir == null) {
			Path dir = Files.createTempDirectory("standin-backend");
			makeCertificate(dir);
			sCertDir = dir;
		}
		return sCertDir;
	}

	private StandInServer(int port) throws IOException {
		Path dir = certificate();
		mTrustStore = dir.resolve("trust.p12");
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
				ks.load(in, STORE_PASS.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, STORE_PASS.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			mTls = ctx.getSocketFactory();
		} catch (Exception e) {
			throw new IOException("TLS set-up failed", e);
		}
		mApi = new Api(new Store(dataDir()));
		mServer = new ServerSocket(port, 100, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "stand-in-backend-accept");
		t.setDaemon(true);
		t.start();
		LOG.info("stand-in backend on 127.0.0.1:" + port() + ", trust store " + mTrustStore);
	}

	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public int port() {
		return mServer.getLocalPort();
	}

	public String trustStore() {
		return mTrustStore.toString();
	}

	public void stop() {
		try {
			mServer.close();
		} catch (IOException e) {
			// already closed
		}
		mPool.shutdownNow();
	}

	/** The SMS code last made for a phone ("<country code>-<number>"), as written to the log; null if none. */
	public String smsCode(String phone) {
		return mApi.smsCode(phone);
	}

	/** Whether the last request of this action ("ac") came over TLS; false if none came. */
	public boolean overTls(String ac) {
		return mApi.overTls(ac);
	}

	/** The settings the app's JVM needs to reach this server. */
	public Map<String, String> jvmSettings() {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("http.proxyHost", "127.0.0.1");
		m.put("http.proxyPort", String.valueOf(port()));
		m.put("https.proxyHost", "127.0.0.1");
		m.put("https.proxyPort", String.valueOf(port()));
		m.put("javax.net.ssl.trustStore", trustStore());
		m.put("javax.net.ssl.trustStorePassword", STORE_PASS);
		m.put("javax.net.ssl.trustStoreType", "PKCS12");
		return m;
	}

	/**
	 * Makes this server the proxy of the current JVM (tests running the app in-process). The trust store is also
	 * put in force for HttpsURLConnection at once, in case the JVM made its default SSL context before.
	 */
	public void useAsProxy() {
		for (Map.Entry<String, String> e : jvmSettings().entrySet()) {
			System.setProperty(e.getKey(), e.getValue());
		}
		try {
			KeyStore trust = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(mTrustStore)) {
				trust.load(in, STORE_PASS.toCharArray());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch (Exception e) {
			LOG.warning("trust store not put in force: " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		StandInServer server = start(port);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : server.jvmSettings().entrySet()) {
			sb.append(" -D").append(e.getKey()).append('=').append(e.getValue());
		}
		System.out.println("Stand-in backend listening on 127.0.0.1:" + server.port());
		System.out.println("JVM settings for the app:" + sb);
		Thread.currentThread().join();
	}

	static File dataDir() {
		return new File(System.getProperty("backend.data", "stubs/backend/data"));
	}

	private static void makeCertificate(Path dir) throws IOException {
		String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
		StringBuilder san = new StringBuilder("SAN=dns:*.example,dns:localhost,ip:127.0.0.1");
		for (String d : DOMAINS) {
			san.append(",dns:*.").append(d).append(".example");
		}
		for (String h : OTHER_HOSTS) {
			san.append(",dns:").append(h);
		}
		String server = dir.resolve("server.p12").toString();
		String cer = dir.resolve("server.cer").toString();
		run(dir, keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stand-in backend", "-ext", san.toString(), "-keystore", server, "-storetype", "PKCS12",
				"-storepass", STORE_PASS, "-keypass", STORE_PASS);
		run(dir, keytool, "-exportcert", "-alias", "standin", "-keystore", server, "-storepass", STORE_PASS, "-file", cer);
		run(dir, keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cer, "-keystore",
				dir.resolve("trust.p12").toString(), "-storetype", "PKCS12", "-storepass", STORE_PASS);
	}

	private static void run(Path dir, String... cmd) throws IOException {
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + out);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private void acceptLoop() {
		while (!mServer.isClosed()) {
			try {
				Socket s = mServer.accept();
				mPool.execute(() -> serve(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(120000);
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			Req req = Req.read(in);
			if (req == null) {
				return;
			}
			if ("CONNECT".equals(req.method)) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				String host = req.target.contains(":") ? req.target.substring(0, req.target.lastIndexOf(':')) : req.target;
				SSLSocket tls = (SSLSocket) mTls.createSocket(sock, host, sock.getPort(), true);
				tls.setUseClientMode(false);
				tls.startHandshake();
				InputStream tin = tls.getInputStream();
				OutputStream tout = tls.getOutputStream();
				Req inner;
				while ((inner = Req.read(tin)) != null) {
					inner.secure = true;
					if (inner.host == null) {
						inner.host = host.toLowerCase(Locale.ROOT);
					}
					if (answer(inner, tout)) {
						break;
					}
				}
				tls.close();
			} else {
				while (req != null) {
					if (answer(req, out)) {
						break;
					}
					req = Req.read(in);
				}
			}
		} catch (SocketException e) {
			// client went away
		} catch (Exception e) {
			LOG.warning("connection failed: " + e);
		}
	}

	/** Answers one request; returns true when the connection is to be closed. */
	private boolean answer(Req req, OutputStream out) throws IOException {
		Resp resp;
		try {
			resp = route(req);
		} catch (Exception e) {
			LOG.warning("request " + req.host + req.path + " failed: " + e);
			e.printStackTrace();
			resp = Resp.text(500, "text/plain", "server error: " + e);
		}
		boolean close = "close".equalsIgnoreCase(req.headers.get("connection"))
				|| "close".equalsIgnoreCase(req.headers.get("proxy-connection"));
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(resp.status).append(resp.status == 200 ? " OK" : " Error").append("\r\n");
		head.append("Content-Type: ").append(resp.type).append("\r\n");
		head.append("Content-Length: ").append(resp.body.length).append("\r\n");
		head.append(close ? "Connection: close\r\n" : "Connection: keep-alive\r\n");
		head.append("\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!"HEAD".equals(req.method)) {
			out.write(resp.body);
		}
		out.flush();
		return close;
	}

	private Resp route(Req req) throws IOException {
		String host = req.host == null ? "" : req.host;
		String path = req.path;
		if (host.equals("api.dianping.com")) {
			return Resp.json(mApi.dianPing(path, req.params()));
		}
		if (host.equals("api.map.baidu.com")) {
			return Resp.text(200, "text/javascript; charset=utf-8", mApi.geocoder(req.params()));
		}
		if (path.endsWith("/rest/index.php")) {
			return Resp.json(mApi.handle(req));
		}
		String file = path.startsWith("/") ? path.substring(1) : path;
		Map<String, String> params = req.params();
		if (!params.containsKey("token") && req.headers.containsKey("token")) {
			params.put("token", req.headers.get("token")); // WebViews send the common parameters as headers
		}
		if (file.endsWith(".php") || file.isEmpty()) {
			return Resp.text(200, "text/html; charset=utf-8", mApi.webPage(host, file, params));
		}
		byte[] media = mApi.media(file);
		if (media != null) {
			return new Resp(200, contentType(file), media);
		}
		if (!file.substring(file.lastIndexOf('/') + 1).contains(".")) {
			// a page link (DianPing shop pages, site roots): a plain page
			return Resp.text(200, "text/html; charset=utf-8", mApi.webPage(host, file, params));
		}
		return Resp.text(404, "text/plain", "not found: " + path);
	}

	static String contentType(String file) {
		String f = file.toLowerCase(Locale.ROOT);
		if (f.endsWith(".jpg") || f.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (f.endsWith(".png")) {
			return "image/png";
		} else if (f.endsWith(".gif")) {
			return "image/gif";
		} else if (f.endsWith(".amr")) {
			return "audio/amr";
		} else if (f.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	static byte[] readFile(File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			return in.readAllBytes();
		}
	}

	static final class Resp {
		final int status;
		final String type;
		final byte[] body;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Resp text(int status, String type, String body) {
			return new Resp(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		static Resp json(String body) {
			return text(200, "application/json; charset=utf-8", body);
		}
	}

	/** One HTTP request as it comes from the client (proxy form, origin form or CONNECT). */
	static final class Req {
		String method;
		String target;
		String host;
		String path;
		String query = "";
		boolean secure;
		final Map<String, String> headers = new LinkedHashMap<>();
		byte[] body = new byte[0];

		static Req read(InputStream in) throws IOException {
			String line = readLine(in);
			while (line != null && line.isEmpty()) {
				line = readLine(in);
			}
			if (line == null) {
				return null;
			}
			Req r = new Req();
			int a = line.indexOf(' ');
			int b = line.lastIndexOf(' ');
			if (a < 0) {
				return null;
			}
			r.method = line.substring(0, a).toUpperCase(Locale.ROOT);
			r.target = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
			String h;
			while ((h = readLine(in)) != null && !h.isEmpty()) {
				int c = h.indexOf(':');
				if (c > 0) {
					r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
				}
			}
			if ("CONNECT".equals(r.method)) {
				return r;
			}
			String t = r.target;
			int scheme = t.indexOf("://");
			if (scheme > 0 && scheme < 6) {
				String rest = t.substring(scheme + 3);
				int slash = rest.indexOf('/');
				int q = rest.indexOf('?');
				int end = slash < 0 ? (q < 0 ? rest.length() : q) : (q < 0 ? slash : Math.min(slash, q));
				r.host = rest.substring(0, end);
				t = rest.substring(end);
				if (!t.startsWith("/")) {
					t = "/" + t;
				}
			} else if (r.headers.containsKey("host")) {
				r.host = r.headers.get("host");
			}
			if (r.host != null) {
				r.host = r.host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			}
			int q = t.indexOf('?');
			r.path = q < 0 ? t : t.substring(0, q);
			r.query = q < 0 ? "" : t.substring(q + 1);
			String te = r.headers.get("transfer-encoding");
			if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				while (true) {
					String size = readLine(in);
					if (size == null) {
						break;
					}
					int semi = size.indexOf(';');
					int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
					if (n == 0) {
						while ((h = readLine(in)) != null && !h.isEmpty()) {
							// trailers
						}
						break;
					}
					bo.write(in.readNBytes(n));
					readLine(in);
				}
				r.body = bo.toByteArray();
			} else if (r.headers.containsKey("content-length")) {
				r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length").trim()));
			}
			return r;
		}

		/** Reads one CRLF line byte by byte, so nothing past the head is consumed. */
		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				if (c == '\n') {
					break;
				}
				if (c != '\r') {
					bo.write(c);
				}
			}
			if (c == -1 && bo.size() == 0) {
				return null;
			}
			return new String(bo.toByteArray(), StandardCharsets.UTF_8);
		}

		/** Query parameters (tolerant decoding) merged over form fields. */
		Map<String, String> params() {
			Map<String, String> m = new LinkedHashMap<>();
			String ct = headers.getOrDefault("content-type", "");
			if (ct.startsWith("application/x-www-form-urlencoded")) {
				parseQuery(new String(body, StandardCharsets.UTF_8), m);
			}
			parseQuery(query, m);
			return m;
		}

		static void parseQuery(String q, Map<String, String> into) {
			if (q == null || q.isEmpty()) {
				return;
			}
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int e = pair.indexOf('=');
				String k = decode(e < 0 ? pair : pair.substring(0, e));
				String v = e < 0 ? "" : decode(pair.substring(e + 1));
				into.put(k, v);
			}
		}

		/** Percent-decoding that lets raw (unencoded) text through unchanged. */
		static String decode(String s) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
					bo.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} else if (c == '+') {
					bo.write(' ');
				} else {
					byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
					if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
						b = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
						i++;
					}
					bo.write(b, 0, b.length);
				}
			}
			return new String(bo.toByteArray(), StandardCharsets.UTF_8);
		}

		private static boolean isHex(char c) {
			return Character.digit(c, 16) >= 0;
		}

		/** Multipart parts: text fields into {@code fields}, files (zips unpacked by entry) into {@code files}. */
		void multipart(Map<String, String> fields, List<Upload> files) throws IOException {
			String ct = headers.getOrDefault("content-type", "");
			int bi = ct.indexOf("boundary=");
			if (!ct.startsWith("multipart/") || bi < 0) {
				return;
			}
			String boundary = ct.substring(bi + 9).replace("\"", "");
			int semi = boundary.indexOf(';');
			if (semi >= 0) {
				boundary = boundary.substring(0, semi);
			}
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int next = indexOf(body, delim, headEnd + 4);
				if (next < 0) {
					break;
				}
				int dataEnd = next - 2; // CRLF before the delimiter
				byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				String name = attr(head, "name");
				String filename = attr(head, "filename");
				if (filename == null) {
					if (name != null) {
						fields.put(name, new String(data, StandardCharsets.UTF_8));
					}
				} else if (data.length > 0) {
					files.addAll(Upload.of(name, filename, data));
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			for (String line : head.split("\r\n")) {
				if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
					continue;
				}
				for (String part : line.split(";")) {
					part = part.trim();
					if (part.startsWith(key + "=")) {
						return part.substring(key.length() + 1).replace("\"", "");
					}
				}
			}
			return null;
		}

		private static int indexOf(byte[] hay, byte[] needle, int from) {
			outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++) {
					if (hay[i + j] != needle[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	/** One uploaded file (a zip part is unpacked into one Upload per entry, named after the entry). */
	static final class Upload {
		final String field;
		final String name;
		final byte[] data;

		Upload(String field, String name, byte[] data) {
			this.field = field;
			this.name = name;
			this.data = data;
		}

		static List<Upload> of(String field, String filename, byte[] data) throws IOException {
			List<Upload> list = new ArrayList<>();
			if (data.length > 3 && data[0] == 'P' && data[1] == 'K') {
				try (java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(
						new java.io.ByteArrayInputStream(data))) {
					java.util.zip.ZipEntry e;
					while ((e = zin.getNextEntry()) != null) {
						if (e.isDirectory()) {
							continue;
						}
						String n = e.getName();
						n = n.substring(n.lastIndexOf('/') + 1);
						list.add(new Upload(field, n, zin.readAllBytes()));
					}
				}
			} else {
				list.add(new Upload(field, filename.substring(filename.lastIndexOf('/') + 1), data));
			}
			return list;
		}
	}
}
