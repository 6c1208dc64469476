/*
 * Stand-in for the shop's server at Config.HOST_ADDRESS (the real shop is not here), on 127.0.0.1.
 * GET /?/android/ajax/getversion: the version of the APK file it is given, apkMd5 read from that
 * file at each request ({"state":0} when it has none); GET /statics/uploads/androidapp/Cqm.apk: the
 * file itself; a form POST to /?...: {"fields":{..},"cookies":{..}} of what it received; else 404.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class ShopServer implements HttpHandler {
	private final HttpServer server;
	private final File apk;
	private final int versionCode;
	private final String versionName, updateMsg;

	private ShopServer(File apk, int versionCode, String versionName, String updateMsg) throws IOException {
		this.apk = apk;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.updateMsg = updateMsg;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Serves apk (null: no version published) as versionCode, versionName, updateMsg. */
	public static ShopServer start(File apk, int versionCode, String versionName, String updateMsg) throws IOException {
		return new ShopServer(apk, versionCode, versionName, updateMsg);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			if ("POST".equals(exchange.getRequestMethod()) && "/".equals(path)) {
				JSONObject fields = pairs(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&");
				String cookie = exchange.getRequestHeaders().getFirst("Cookie");
				send(exchange, 200, new JSONObject().put("fields", fields)
						.put("cookies", pairs(cookie == null ? "" : cookie, ";")).toString().getBytes(StandardCharsets.UTF_8));
			} else if ("/".equals(path) && "/android/ajax/getversion".equals(query)) {
				JSONObject answer = new JSONObject().put("state", apk == null ? 0 : 1);
				if (apk != null) {
					String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))).toString(16);
					answer.put("msg", new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
							.put("updateMsg", updateMsg).put("apkMd5", String.format("%32s", md5).replace(' ', '0')));
				} else {
					answer.put("msg", "no version");
				}
				send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if ("/statics/uploads/androidapp/Cqm.apk".equals(path) && apk != null) {
				send(exchange, 200, Files.readAllBytes(apk.toPath()));
			} else {
				send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject pairs(String text, String separator) throws Exception {
		JSONObject result = new JSONObject();
		for (String pair : text.split(separator)) {
			String[] kv = pair.trim().split("=", 2);
			if (kv.length == 2) {
				result.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return result;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
