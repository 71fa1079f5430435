/*
 * STAND-IN for the iDigi server, a server that commands devices and is not rebuilt here. This
 * plain stand-in keeps accounts with their vendor IDs and device inventories in memory and answers
 * the requests that com.pelviza.workbench.rciutils.iDigiConnection makes. It needs only the JDK:
 *
 *   java stubs/idigi-server/IDigiServer.java PORT USER:PASSWORD:VENDORID [USER:PASSWORD:VENDORID ...]
 *
 * It listens on 127.0.0.1:PORT (PORT 0 takes a free port; the line printed at start names it).
 *   GET  /ws/DeviceVendor     the vendor ID of the account
 *   GET  /ws/DeviceCore/ID    200 when device ID is in the inventory, else 404
 *   POST /ws/DeviceCore       adds the devConnectwareId of the body; 409 when already there
 * Every request needs the HTTP Basic credentials of an account, else 401.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDigiServer {

	private static final Map<String, String> passwords = new HashMap<>();
	private static final Map<String, String> vendorIDs = new HashMap<>();
	private static final Map<String, Set<String>> inventories = new HashMap<>();

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java IDigiServer.java PORT USER:PASSWORD:VENDORID [...]");
			System.exit(2);
		}
		for (int i = 1; i < args.length; i++) {
			String[] account = args[i].split(":", 3);
			passwords.put(account[0], account[1]);
			vendorIDs.put(account[0], account[2]);
			inventories.put(account[0], new HashSet<>());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/ws/", IDigiServer::handle);
		server.start();
		System.out.println("iDigi server stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if (user == null) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"iDigi\"");
			answer(exchange, 401, "Invalid user name or password");
		} else if (method.equals("GET") && path.equals("/ws/DeviceVendor")) {
			answer(exchange, 200, "<result><DeviceVendor><dvVendorId>" + vendorIDs.get(user)
					+ "</dvVendorId></DeviceVendor></result>");
		} else if (method.equals("GET") && path.startsWith("/ws/DeviceCore/")) {
			String id = path.substring("/ws/DeviceCore/".length());
			if (inventories.get(user).contains(id))
				answer(exchange, 200, "<DeviceCore><devConnectwareId>" + id + "</devConnectwareId></DeviceCore>");
			else
				answer(exchange, 404, "Device not found");
		} else if (method.equals("POST") && path.equals("/ws/DeviceCore")) {
			Matcher m = Pattern.compile("<devConnectwareId>\\s*([0-9A-Fa-f-]{35})\\s*</devConnectwareId>").matcher(body);
			if (!m.find())
				answer(exchange, 400, "Invalid device ID");
			else if (!inventories.get(user).add(m.group(1).toUpperCase()))
				answer(exchange, 409, "Device already registered");
			else
				answer(exchange, 201, "<result><location>DeviceCore/" + m.group(1) + "</location></result>");
		} else {
			answer(exchange, 404, "Not found");
		}
	}

	/** Returns the user of valid Basic credentials, else null. */
	private static String authenticate(String header) {
		if (header == null || !header.startsWith("Basic "))
			return null;
		String[] credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
					StandardCharsets.UTF_8).split(":", 2);
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (credentials.length == 2 && credentials[1].equals(passwords.get(credentials[0])))
			return credentials[0];
		return null;
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
