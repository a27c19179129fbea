/*
 * Stand-in for the broker and its back-end server, which can't be had here.
 * The app's tests talk to it over TCP with the same line protocol. It does the
 * work for real from its accounts file: passwords, sessions, one-time codes,
 * orders, cash and holdings. One-time codes are "delivered" by writing them to
 * an outbox (see lastCode) and to standard output, standing in for e-mail,
 * SMS and the token app.
 */
package server;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TradingServer {

	private static final class Account {
		String loginId, password, second, type, tokenStatus, contact, method, firstLogin, positions;
		String code, session, language = "en";
		BigDecimal cash;
		Map<String, String> holdings = new LinkedHashMap<>();
		List<Order> orders = new ArrayList<>();
		int failures;
		boolean verified, firstShown;
	}

	private static final class Order {
		String ref, stock, side, price, quantity, filled = "0", status = "NEW", remark = "";
		long time = System.currentTimeMillis();
	}

	/** State of one connection: what its last 499 request set up. */
	private static final class Conn {
		String challenge, key, loginId, newPassword;
	}

	private static final class Fail extends Exception {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final String OK = reply("Response", "0", "");

	private final int port;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private final Map<String, String> outbox = new ConcurrentHashMap<>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();
	private long nextRef = 1000001;
	private ServerSocket server;

	public TradingServer(int port, File accountsFile) throws IOException {
		this.port = port;
		for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\s+");
			for (int i = 0; i < f.length; i++) {
				if (f[i].equals("-")) f[i] = "";
			}
			Account a = new Account();
			a.loginId = f[0];
			a.password = f[1];
			a.second = f[2];
			a.type = f[3];
			a.tokenStatus = f[4];
			a.contact = f[5];
			a.method = f[6];
			a.firstLogin = f[7];
			a.positions = f[8];
			a.cash = new BigDecimal(f[9]);
			for (String h : f[10].split(",")) {
				if (h.contains(":")) a.holdings.put(h.split(":")[0], h.split(":")[1]);
			}
			accounts.put(a.loginId, a);
		}
	}

	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					clients.add(s);
					daemon(() -> serve(s));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	public void stop() {
		close(server);
		clients.forEach(TradingServer::close);
		clients.clear();
	}

	public String lastCode(String loginId) {
		return outbox.get(loginId);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "trading-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private static void close(Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException ignored) {
		}
	}

	private void serve(Socket s) {
		Conn conn = new Conn();
		try (s; Reader r = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			 BufferedReader in = new BufferedReader(r);
			 Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String line; (line = in.readLine()) != null; ) {
				if (line.isBlank()) continue;
				out.write(handle(line, conn));
				out.flush();
			}
		} catch (IOException ignored) {
		} finally {
			clients.remove(s);
		}
	}

	private synchronized String handle(String line, Conn conn) {
		String[] parts = line.split("&");
		String type = parts[0].trim();
		String kind = switch (type) {
			case "100", "101", "104", "524", "13", "14", "15", "16" -> "LoginResponse";
			case "200" -> "OrderResponse";
			case "201", "202" -> "OrderAck";
			case "203" -> "OrderStatusList";
			case "204" -> "PositionInfo";
			case "205" -> "ClientInfo";
			case "206" -> "OrderDetails";
			case "499" -> "ChallengeResponse";
			default -> "Response";
		};
		try {
			Map<String, String> p = new HashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq < 1) continue;
				p.put(parts[i].substring(0, eq), URLDecoder.decode(parts[i].substring(eq + 1), StandardCharsets.UTF_8));
			}
			return dispatch(type, p, conn);
		} catch (Fail f) {
			return reply(kind, f.code, f.getMessage());
		} catch (Exception e) {
			return reply(kind, "78", "Bad request.");
		}
	}

	private String dispatch(String type, Map<String, String> p, Conn conn) throws Exception {
		boolean needsSession = type.matches("10[1-7]|20[0-6]|30[01]");
		Account a = needsSession ? need(sessions.get(get(p, "54")), "74", "Unknown session.") : null;
		switch (type) {
			case "100" -> {
				a = need(accounts.get(get(p, "1")), "70", "Unknown login id.");
				checkPassword(a, a.password.equals(get(p, "2")));
				String sid = newSession(a);
				boolean active = !List.of("0", "-1", "-2").contains(a.tokenStatus);
				if (a.type.equals("2") || a.type.equals("3") || (a.type.equals("5") && active)) newCode(a);
				return login100(a, sid, a.type);
			}
			case "101" -> {
				checkCode(a, get(p, "3"));
				return login100(a, newSession(a), "0");
			}
			case "102" -> newCode(a);
			case "103" -> {
				a.tokenStatus = "1";
				newCode(a);
			}
			case "104" -> {
				return login100(a, p.get("54"), a.type);
			}
			case "105" -> {
				sessions.remove(p.get("54"));
				if (p.get("54").equals(a.session)) a.session = null;
				a.verified = false;
			}
			case "106" -> { }
			case "107" -> a.language = get(p, "5");
			case "200" -> {
				Order o = new Order();
				o.ref = String.valueOf(nextRef++);
				o.stock = get(p, "6");
				o.side = get(p, "7");
				o.price = get(p, "8");
				o.quantity = get(p, "9");
				a.orders.add(o);
				return reply("OrderResponse", "0", "", "orderRefNo", o.ref);
			}
			case "201", "202" -> {
				Order o = order(a, get(p, "10"), true);
				if (type.equals("201")) {
					o.status = "CANCELLED";
				} else {
					o.price = get(p, "8");
					o.quantity = get(p, "9");
				}
				return reply("OrderAck", "0", "", "orderRefNo", o.ref, "status", o.status);
			}
			case "203" -> {
				List<String> kv = new ArrayList<>(List.of("count", String.valueOf(a.orders.size())));
				for (int i = 0; i < a.orders.size(); i++) {
					Order o = a.orders.get(i);
					kv.addAll(List.of("status." + i, o.status, "orderId." + i, o.ref, "stockCode." + i, o.stock,
							"price." + i, o.price, "quantity." + i, o.quantity, "filledQuantity." + i, o.filled,
							"side." + i, o.side, "remark." + i, o.remark, "orderTime." + i, String.valueOf(o.time)));
				}
				return reply("OrderStatusList", "0", "", kv.toArray(new String[0]));
			}
			case "204" -> {
				String stock = get(p, "6"), qty = a.holdings.get(stock);
				if (qty == null) {
					return reply("PositionInfo", "130", "No position", "stockCode", stock, "quantity", "0");
				}
				return reply("PositionInfo", "0", "", "stockCode", stock, "quantity", qty);
			}
			case "205" -> {
				String cash = a.cash.toPlainString();
				return line("ClientInfo", "0", "", "name", a.loginId, "accountNo", a.loginId + "-01",
						"language", a.language)
						+ line("CashInfo", "0", "", "cash", cash)
						+ reply("CurrencyCashInfo", "0", "", "currency", "HKD", "cash", cash);
			}
			case "206" -> {
				Order o = order(a, get(p, "10"), false);
				return reply("OrderDetails", "0", "", "orderRefNo", o.ref, "stockCode", o.stock, "side", o.side,
						"price", o.price, "quantity", o.quantity, "filledQuantity", o.filled, "status", o.status);
			}
			case "300", "301" -> {
				BigDecimal amount = new BigDecimal(get(p, "12"));
				if (type.equals("301") && amount.compareTo(a.cash) > 0) throw new Fail("76", "Not enough cash.");
				a.cash = type.equals("300") ? a.cash.add(amount) : a.cash.subtract(amount);
			}
			case "499" -> {
				a = need(accounts.get(get(p, "1")), "70", "Unknown login id.");
				conn.challenge = hex();
				conn.key = hex();
				conn.loginId = a.loginId;
				conn.newPassword = p.get("11");
				return reply("ChallengeResponse", "0", "", "challenge", conn.challenge, "key", conn.key);
			}
			case "500", "524" -> {
				String challenge = need(conn.challenge, "78", "No challenge on this connection.");
				conn.challenge = null;
				a = accounts.get(conn.loginId);
				String secret = a.password;
				if (type.equals("524")) {
					StringBuilder chars = new StringBuilder();
					for (char c : a.positions.toCharArray()) {
						int i = c - '1';
						if (i >= 0 && i < a.second.length()) chars.append(a.second.charAt(i));
					}
					secret = chars.toString();
				}
				checkPassword(a, encrypt(secret, conn.key, challenge).equals(get(p, "55")));
				if (type.equals("524")) return login100(a, newSession(a), a.type);
				if (conn.newPassword != null) a.password = conn.newPassword;
			}
			case "13", "15", "16" -> {
				a = need(accounts.get(get(p, "loginId")), "70", "Unknown login id.");
				String password = new String(Base64.getDecoder().decode(get(p, "password")), StandardCharsets.UTF_8);
				checkPassword(a, a.password.equals(password));
				if (type.equals("15") || (type.equals("13") && !a.method.isEmpty() && !a.verified)) newCode(a);
				if (type.equals("16") && a.type.equals("-1")) {
					a.type = "2";
					a.method = "E";
				}
				return login13(a, type.equals("13") && (a.verified || a.method.isEmpty()) ? "Y" : "N");
			}
			case "14" -> {
				a = need(accounts.get(get(p, "loginId")), "70", "Unknown login id.");
				checkCode(a, get(p, "code"));
				a.verified = true;
				boolean show = a.firstLogin.equals("Y") && !a.firstShown;
				if (show) a.firstShown = true;
				return login13(a, show ? "1" : "0");
			}
			default -> throw new Fail("78", "Unknown request type.");
		}
		return OK;
	}

	private static String get(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static <T> T need(T value, String code, String message) throws Fail {
		if (value == null) throw new Fail(code, message);
		return value;
	}

	private static Order order(Account a, String ref, boolean mustBeNew) throws Fail {
		for (Order o : a.orders) {
			if (o.ref.equals(ref) && (!mustBeNew || o.status.equals("NEW"))) return o;
		}
		throw new Fail("75", "No such order.");
	}

	/** Three wrong passwords in a row lock the login; a right one while not locked resets the count. */
	private static void checkPassword(Account a, boolean right) throws Fail {
		if (a.failures >= 3) throw new Fail("72", "Login is locked.");
		if (!right) {
			a.failures++;
			throw new Fail("71", "Wrong password.");
		}
		a.failures = 0;
	}

	private static void checkCode(Account a, String code) throws Fail {
		if (a.code == null || !a.code.equals(code)) throw new Fail("73", "Wrong one-time code.");
	}

	private String newSession(Account a) {
		a.session = hex();
		sessions.put(a.session, a);
		return a.session;
	}

	private void newCode(Account a) {
		a.code = String.format("%06d", random.nextInt(1_000_000));
		outbox.put(a.loginId, a.code);
		System.out.println("[stand-in] one-time code for " + a.loginId + ": " + a.code);
	}

	/** 16 random hex characters. */
	private String hex() {
		byte[] b = new byte[8];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	/** Lowercase hex of HmacSHA256, keyed with the key, over challenge + text. */
	private static String encrypt(String text, String key, String challenge) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return HexFormat.of().formatHex(mac.doFinal((challenge + text).getBytes(StandardCharsets.UTF_8)));
	}

	private static String login100(Account a, String sid, String typeId) {
		return reply("LoginResponse", "0", "", "sessionId", sid, "accountIds", a.loginId + "-01", "userId", a.loginId,
				"userName", a.loginId, "typeId", typeId, "message", a.contact, "status", a.tokenStatus);
	}

	private static String login13(Account a, String firstLoginFlag) {
		return reply("LoginResponse", "0", "", "sessionId", a.session == null ? "" : a.session, "loginId", a.loginId,
				"password", a.password, "accountNo", a.loginId + "-01", "passwordCharPositions", a.positions,
				"firstLoginFlag", firstLoginFlag, "otpMethod", a.method, "status", "0");
	}

	/** The last (or only) line of a reply, then the empty line that ends it. */
	private static String reply(String kind, String code, String message, String... kv) {
		return line(kind, code, message, kv) + "\n";
	}

	private static String line(String kind, String code, String message, String... kv) {
		StringBuilder sb = new StringBuilder(kind).append("&errorCode=").append(code);
		sb.append("&errorMessage=").append(enc(message));
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append('&').append(kv[i]).append('=').append(enc(kv[i + 1]));
		}
		return sb.append('\n').toString();
	}

	private static String enc(String v) {
		return URLEncoder.encode(v == null ? "" : v, StandardCharsets.UTF_8);
	}
}
