// Stands in for the app's backend server (QUrl paths under /app): HTTP plumbing, start/stop, images.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** A small in-process HTTP server holding the app's backend state, seeded from stubs/server/seed.json. */
public class StubServer {
	public static final String SEED = "stubs/server/seed.json";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	final Api api;

	/** Starts on 127.0.0.1 at the given port (0 = a free port) with the seed file read from the working directory. */
	public static StubServer start(int port) throws Exception {
		return start(port, Paths.get(SEED));
	}

	public static StubServer start(int port, Path seed) throws Exception {
		return new StubServer(port, new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
	}

	private StubServer(int port, String seed) throws Exception {
		api = new Api(seed);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/app/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for the "user" prefs app_ip / res_ip. */
	public String base() {
		return "http://127.0.0.1:" + port() + "/app";
	}

	/** The SMS code waiting to be typed for a phone (the server prints codes instead of sending them), or null. */
	public String smsCode(String phone) {
		synchronized (api) {
			for (String k : new String[] {"reg:", "find:", "bind:"}) if (api.codes.containsKey(k + phone)) return api.codes.get(k + phone)[0];
		}
		return null;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				Paths.get(args.length > 1 ? args[1] : SEED));
		System.out.println("server at " + s.base());
	}

	/** One request: path below /app/, merged query + form/multipart fields, headers, uploaded file. */
	static class Req {
		String method, path, base, token;
		Map<String, String> p = new HashMap<>();
		HttpExchange ex;
		byte[] file;
		String setCookie;

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		String header(String k) {
			String v = ex.getRequestHeaders().getFirst(k);
			return v == null ? "" : v;
		}
	}

	/** A reply: status, content type and body. */
	static class Res {
		int code;
		String type;
		byte[] body;

		Res(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Res text(int code, String type, String s) {
			return new Res(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) {
		try {
			Req r = new Req();
			r.ex = ex;
			r.method = ex.getRequestMethod();
			String raw = ex.getRequestURI().getRawPath();
			r.path = URLDecoder.decode(raw.substring("/app/".length()), "UTF-8");
			String host = ex.getRequestHeaders().getFirst("Host");
			r.base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/app";
			form(r.p, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = r.header("Content-Type");
			if (ct.startsWith("multipart/form-data")) multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9));
			else if (!r.method.equals("GET")) form(r.p, new String(body, StandardCharsets.UTF_8));
			// the token header wins (it is "" when the app is logged out); pages fall back on their cookie
			String cookie = r.header("Cookie");
			Matcher m = Pattern.compile("(?:^|; *)token=([^;]*)").matcher(cookie);
			boolean hasHeader = ex.getRequestHeaders().containsKey("token");
			r.token = hasHeader ? r.header("token") : m.find() ? m.group(1) : "";
			Res res;
			synchronized (api) {
				res = route(r);
			}
			if (hasHeader && res.type.startsWith("text/html"))
				ex.getResponseHeaders().add("Set-Cookie", "token=" + r.token + "; Path=/app");
			ex.getResponseHeaders().add("Content-Type", res.type);
			ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(res.body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private Res route(Req r) throws Exception {
		String p = r.path;
		if (p.startsWith("img/")) return new Res(200, "image/png", png(p.substring(4).replaceAll("\\.png$", "")));
		if (p.startsWith("avatar/")) {
			byte[] b = api.avatars.get(p.substring(7));
			return b == null ? new Res(404, "text/plain", new byte[0])
					: new Res(200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
		}
		// the update package (version_url's url): stand-in bytes, there is no real build to serve
		if (p.startsWith("download/")) return new Res(200, "application/vnd.android.package-archive", ("stand-in " + p + "\n").repeat(800).getBytes());
		if (p.startsWith("mobile_url/")) return Res.text(200, "text/plain", api.mobile(p.substring(11), r));
		String html = Pages.page(api, p, r);
		if (html != null) return Res.text(200, "text/html", html);
		Object o = api.call(p, r);
		if (o == null) return Res.text(404, "text/plain", "no such call: " + p);
		if (o instanceof Res) return (Res) o;
		return Res.text(200, o instanceof String ? "text/plain" : "application/json", o.toString());
	}

	/** Form fields: split on & and the first =, decoded; fields with an empty name are ignored. */
	static void form(Map<String, String> to, String s) throws Exception {
		if (s == null) return;
		for (String f : s.split("&")) {
			int i = f.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? f : f.substring(0, i), "UTF-8");
			if (!k.isEmpty()) to.put(k, i < 0 ? "" : URLDecoder.decode(f.substring(i + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts become fields, a part with a filename becomes the upload. */
	static void multipart(Req r, byte[] b, String boundary) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(b, d, 0);
		while (at >= 0) {
			int start = at + d.length + 2, next = indexOf(b, d, start);
			if (next < 0) break;
			int split = indexOf(b, "\r\n\r\n".getBytes(), start);
			String head = new String(b, start, split - start, StandardCharsets.UTF_8);
			byte[] val = java.util.Arrays.copyOfRange(b, split + 4, next - 2);
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) r.file = val;
			else if (n.find()) r.p.put(n.group(1), new String(val, StandardCharsets.UTF_8));
			at = next;
		}
	}

	static int indexOf(byte[] b, byte[] d, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A plain PNG in a colour taken from the name; "name_WxH" sets the size (default 120x120). */
	static byte[] png(String name) throws Exception {
		Matcher m = Pattern.compile("_(\\d+)x(\\d+)$").matcher(name);
		int w = 120, h = 120;
		if (m.find()) {
			w = Math.min(Integer.parseInt(m.group(1)), 1280);
			h = Math.min(Integer.parseInt(m.group(2)), 1280);
		}
		int c = name.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(96 + ((c >> 16) & 127));
				raw.write(96 + ((c >> 8) & 127));
				raw.write(96 + (c & 127));
			}
		}
		Deflater z = new Deflater();
		z.setInput(raw.toByteArray());
		z.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!z.finished()) idat.write(buf, 0, z.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		int n = data.length;
		out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
	}
}
