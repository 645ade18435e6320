/*
 * A small working stand-in for the app's server, for the tests and the start (own code on the JDK's
 * com.sun.net.httpserver). It answers every call the app makes, in the wire format of XMLUtils:
 * <response> holding one element per record (a child element per field) or <error><code>N</code></error>.
 * State lives in memory, seeded from stubs/server/seed.txt (paths relative to the project root);
 * the login's and password change's `data` is decrypted with stubs/server/private_key.pem.
 * The SMS gateway and mail are log lines on System.out; lastSmsCode() gives the last code "sent".
 * Mobile check rules: a pending login (216) may get at most MAX_SMS codes (first send included, then
 * 218); a resend sooner than smsGapMillis after the last send answers 222; a good code logs in.
 */
package net.lanrerio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;

public class OnecardServer implements HttpHandler {

	private static final String DIR = "stubs/server/";
	private static final String COOKIE = "JSESSIONID";
	private static final int MAX_SMS = 3;
	private static final double RADIUS_KM = 50;
	private static final String[] STATUS = {"", "New", "Opened", "In progress", "Pending for customer feedback", "Resolved",
			"Closed", "Closed by manager"};

	/** A resend sooner than this after the last code answers 222; tests may lower it. */
	public volatile long smsGapMillis = 30000;

	private final HttpServer http;
	private final PrivateKey key;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final Map<String, Customer> customers = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, List<Map<String, String>>> histories = new HashMap<>();
	private final List<Map<String, String>> bankRequests = new ArrayList<>();
	private String lastSmsCode;
	private int sequence = 100000;

	private static class Customer {
		String username, password, fullName, mobile, flags;
		BigDecimal balance;
		int stars, account;
		Set<String> devices = new LinkedHashSet<>();
		List<String[]> transactions = new ArrayList<>(); // description, amount, balance after, time millis
	}

	private static class Session {
		Customer customer;
		boolean pending; // logged in from a new device, waiting for the mobile check
		String device, code;
		long sentAt;
		int sent;
	}

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	private OnecardServer() throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get(DIR + "private_key.pem")), UTF_8);
		key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
		Map<String, String[]> names = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(DIR + "seed.txt"), UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f[0].startsWith("@")) {
				names.put(f[0].substring(1), f);
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>();
			String[] n = names.get(f[0]);
			for (int i = 1; i < n.length; i++)
				row.put(n[i], i < f.length ? f[i].trim() : "");
			table(f[0]).add(row);
		}
		for (Map<String, String> c : table("customer")) {
			Customer cu = addCustomer(c.get("username"), c.get("password"), c.get("fullName"), c.get("mobile"));
			cu.balance = new BigDecimal(c.get("balance"));
			cu.stars = Integer.parseInt(c.get("stars"));
			cu.flags = c.get("flags");
			for (String d : c.get("devices").split(","))
				if (!d.isEmpty())
					cu.devices.add(d);
		}
		for (Map<String, String> t : table("ticket"))
			status(t, Integer.parseInt(t.get("statusCode")));
		for (Map<String, String> h : table("history"))
			history(h.get("ticketNumber")).add(h);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
	}

	/** Starts a fresh server, seeded anew, on 127.0.0.1 and a free port. */
	public static OnecardServer start() {
		try {
			OnecardServer server = new OnecardServer();
			server.http.start();
			System.out.println("[server] listening on " + server.url());
			return server;
		}
		catch (Exception e) {
			throw new IllegalStateException("server stand-in did not start", e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// Read accessors for tests

	public synchronized int stock(String productId) {
		return Integer.parseInt(find("product", "id", productId).get("stock"));
	}

	/** The balance as the app shows it, e.g. "95.00"; null for an unknown customer. */
	public synchronized String balance(String username) {
		Customer c = customers.get(username.toLowerCase());
		return c == null ? null : money(c.balance);
	}

	public synchronized boolean passwordIs(String username, String password) {
		Customer c = customers.get(username.toLowerCase());
		return c != null && c.password.equals(password);
	}

	/** The news item with the latest date (fields id, date, header), or null when there is none. */
	public synchronized Map<String, String> newestNews() {
		Map<String, String> newest = null;
		for (Map<String, String> n : table("news"))
			if (newest == null || n.get("date").compareTo(newest.get("date")) > 0)
				newest = n;
		return newest == null ? null : new HashMap<>(newest);
	}

	public synchronized String lastSmsCode() {
		return lastSmsCode;
	}

	// HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
		String body;
		try {
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
			synchronized (this) {
				body = call(path, p, sessions.get(cookie(ex)), ex);
			}
			System.out.println("[server] " + path + " ok");
		}
		catch (Fail f) {
			body = error(f.code);
			System.out.println("[server] " + path + " error " + f.code);
		}
		catch (Exception e) {
			e.printStackTrace();
			body = error(0);
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>" + body + "</response>").getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private String call(String path, Map<String, String> p, Session s, HttpExchange ex) throws Exception {
		StringBuilder out = new StringBuilder();
		switch (path) {
		case "iphone/apiNewsItem.html": {
			Map<String, String> newest = newestNews();
			if (newest == null)
				throw new Fail(600);
			return el("newsItem", newest, "id", "header");
		}
		case "iphone/iphoneUserLogin.html": {
			Map<String, String> d = decrypt(p.get("data"), 204);
			Customer c = customers.get(d.getOrDefault("username", "").toLowerCase());
			if (c == null || !c.password.equals(d.get("password")))
				throw new Fail(204);
			if (c.flags.contains("I"))
				throw new Fail(299);
			String device = d.getOrDefault("deviceId", "");
			if (c.devices.isEmpty())
				c.devices.add(device);
			Session ns = newSession(ex, c);
			if (!c.devices.contains(device)) {
				ns.pending = true;
				ns.device = device;
				throw new Fail(216);
			}
			return userData(c);
		}
		case "logout.html":
			sessions.remove(cookie(ex));
			return "";
		case "iphone/apiForgotPassword.html": {
			Customer c = customers.get(p.getOrDefault("username", "").trim().toLowerCase());
			if (c == null)
				throw new Fail(13);
			System.out.println("[mail] to " + c.username + ": a link to set a new password");
			return "";
		}
		case "iphone/iphoneChangePassword.html": {
			Customer c = me(s);
			Map<String, String> d = decrypt(p.get("data"), 215);
			String old = d.getOrDefault("oldPassword", ""), neu = d.getOrDefault("newPassword", "");
			if (!c.password.equals(old))
				throw new Fail(215);
			if (neu.equals(old))
				throw new Fail(211);
			if (!neu.equals(d.get("confirmPassword")))
				throw new Fail(212);
			c.password = neu;
			return "";
		}
		case "iphone/apiLocationChangeVerificationForm.html": {
			Session ps = pending(s);
			String mobile = p.getOrDefault("mobileNum", "").trim();
			if (mobile.isEmpty())
				throw new Fail(217);
			if (!mobile.equals(ps.customer.mobile))
				throw new Fail(220);
			sendSms(ps, false);
			return "";
		}
		case "iphone/apiResendIPLocationChangeActivationSMS.html": {
			Session ps = pending(s);
			if (ps.code == null)
				throw new Fail(206);
			sendSms(ps, true);
			throw new Fail(1002);
		}
		case "iphone/apiLocationChangeEnterMobileCodeVerification.html": {
			Session ps = pending(s);
			String code = p.getOrDefault("verificationCode", "").trim();
			if (code.isEmpty())
				throw new Fail(207);
			if (ps.code == null)
				throw new Fail(206);
			if (!code.equals(ps.code))
				throw new Fail(208);
			ps.customer.devices.add(ps.device);
			ps.pending = false;
			ps.code = null;
			return userData(ps.customer);
		}
		case "iphone/iphoneCheckBalance.html": {
			Customer c = me(s);
			return el("user", "fullName", c.fullName, "accountNumber", String.valueOf(c.account), "balance", money(c.balance),
					"starsBalance", String.valueOf(c.stars));
		}
		case "iphone/iphoneTransactionsList.html": {
			Customer c = me(s);
			for (int i = c.transactions.size() - 1; i >= 0; i--) {
				String[] t = c.transactions.get(i);
				out.append(el("transaction", "description", t[0], "balance", t[2], "date",
						date(Long.parseLong(t[3]), p.get("timeZone")), "amount", t[1]));
			}
			return out.toString();
		}
		case "iphone/apiLoggedInCustomer.html": {
			Customer c = me(s);
			return el("customer", "fullName", c.fullName, "email", c.username);
		}
		case "iphone/apiCountriesList.html":
			return list("country", null, null, "country", "id", "name", "code");
		case "iphone/apiCitiesList.html":
			return list("city", "countryId", p.get("countryId"), "city", "id", "name");
		case "iphone/apiCurrenciesList.html":
			return list("currency", "countryId", p.get("countryId"), "currency", "id", "nameEn", "nameAr");
		case "iphone/apiCustomerRegister.html":
			return register(p);
		case "iphone/iphoneCategoriesList.html":
			return list("category", null, null, "category", "id", "name");
		case "iphone/iphoneMerchantsList.html":
			if (find("category", "id", p.get("categoryId")) == null)
				throw new Fail(2);
			return list("merchant", "categoryId", p.get("categoryId"), "merchant", "id", "name", "image");
		case "iphone/iphoneProductsList.html": {
			if (find("merchant", "id", p.get("merchantId")) == null)
				throw new Fail(2);
			for (Map<String, String> r : table("product"))
				if (r.get("merchantId").equals(p.get("merchantId")))
					out.append(product(r, false));
			if (out.length() == 0)
				throw new Fail(4);
			return out.toString();
		}
		case "iphone/iphoneProductDetails.html":
			return product(product(p.get("productId")), true);
		case "iphone/iphoneBuyProduct.html":
			return buy(me(s), p);
		case "iphone/iphoneRechargeBalance.html":
			return recharge(me(s), p);
		case "iphone/apiGetNearestDistributors.html":
			return distributors(p);
		case "iphone/apiBankTransferRefrenceData.html": {
			String type = p.getOrDefault("type", ""), country = p.get("countryId");
			if (type.equals("bankCountry"))
				return list("bankCountry", null, null, "bankCountry", "id", "name");
			if (type.equals("country"))
				return list("country", null, null, "country", "id", "name", "priority");
			if (type.equals("bankCountryAccount"))
				return list("bankCountryAccount", "bankCountryId", country, "bankCountryAccount", "id", "name", "currency",
						"accountNumber", "accountName", "branchCode", "bankAddress", "swiftCode", "feesPrecentage", "remarks",
						"conversionRate", "systemCurrency");
			if (type.equals("fromCountry"))
				return list("fromBank", "countryId", country, "fromBank", "id", "name");
			throw new Fail(300);
		}
		case "iphone/apiPlaceBanktransferRequest.html":
			return bankTransfer(me(s), p);
		case "iphone/apiTicketTypesList.html":
			if (table("ticketType").isEmpty())
				throw new Fail(402);
			return list("ticketType", null, null, "ticketType", "id", "name");
		case "iphone/apiSupportTicketOpen.html":
			return openTicket(s != null && !s.pending ? s.customer : null, p);
		case "iphone/apiTicketsList.html": {
			Customer c = me(s);
			List<Map<String, String>> all = table("ticket");
			for (int i = all.size() - 1; i >= 0; i--)
				if (all.get(i).get("username").equalsIgnoreCase(c.username))
					out.append(el("supportTicket", all.get(i), "status", "statusCode", "ticketType", "ticketNumber", "creationDate",
							"ticketBody", "customerEmail"));
			if (out.length() == 0)
				throw new Fail(401);
			return out.toString();
		}
		case "iphone/apiSupportTicketHistory.html":
			return history(ticket(me(s), p));
		case "iphone/apiSupportTicketOperation.html":
			return ticketOperation(me(s), p);
		default:
			System.out.println("[server] unknown path " + path);
			throw new Fail(0);
		}
	}

	// Customers and sessions

	private Customer addCustomer(String username, String password, String fullName, String mobile) {
		Customer c = new Customer();
		c.username = username;
		c.password = password;
		c.fullName = fullName;
		c.mobile = mobile;
		c.balance = BigDecimal.ZERO;
		c.flags = "";
		c.account = 7000001 + customers.size();
		customers.put(username.toLowerCase(), c);
		return c;
	}

	private Session newSession(HttpExchange ex, Customer c) {
		Session s = new Session();
		s.customer = c;
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, s);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
		return s;
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>()))
			for (String c : header.split(";"))
				if (c.trim().startsWith(COOKIE + "="))
					return c.trim().substring(COOKIE.length() + 1);
		return null;
	}

	/** The logged-in customer, or error 200. */
	private static Customer me(Session s) {
		if (s == null || s.pending)
			throw new Fail(200);
		return s.customer;
	}

	/** The session waiting for its mobile check: none 203, already logged in 1000. */
	private static Session pending(Session s) {
		if (s == null)
			throw new Fail(203);
		if (!s.pending)
			throw new Fail(1000);
		return s;
	}

	private void sendSms(Session s, boolean resend) {
		long now = System.currentTimeMillis();
		if (s.sent >= MAX_SMS)
			throw new Fail(218);
		if (resend && now - s.sentAt < smsGapMillis)
			throw new Fail(222);
		s.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		s.sent++;
		s.sentAt = now;
		lastSmsCode = s.code;
		System.out.println("[sms] to " + s.customer.mobile + ": your code is " + s.code);
	}

	private static String userData(Customer c) {
		return el("userData", "isReseller", String.valueOf(c.flags.contains("R")), "fullName", c.fullName, "isTest",
				String.valueOf(c.flags.contains("T")), "isSubReseller", String.valueOf(c.flags.contains("S")));
	}

	private Map<String, String> decrypt(String data, int failCode) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] raw = Base64.getMimeDecoder().decode(URLDecoder.decode(data, UTF_8));
			return form(new String(cipher.doFinal(raw), UTF_8));
		}
		catch (Exception e) {
			throw new Fail(failCode);
		}
	}

	/** Registration's field errors: several <error>, codes 1100-1105 only; none means the customer was made. */
	private String register(Map<String, String> p) {
		String email = p.getOrDefault("email", "").trim(), code = p.getOrDefault("phoneCode", "").trim();
		String number = p.getOrDefault("mobileNumber", "").trim();
		String mobile = code + (number.startsWith("0") ? number.substring(1) : number);
		Map<String, String> country = find("country", "code", code);
		StringBuilder errors = new StringBuilder();
		if (customers.containsKey(email.toLowerCase()))
			errors.append(error(1100));
		if (!number.matches("[0-9]+") || !mobile.matches("00[1-9][0-9]{7,12}"))
			errors.append(error(1105));
		else if (country != null && mobile.length() != code.length() + Integer.parseInt(country.get("mobileLength")))
			errors.append(error(1104));
		else
			for (Customer c : customers.values())
				if (c.mobile.equals(mobile))
					errors.append(error(1101));
		if (errors.length() == 0)
			addCustomer(email, p.get("password"), p.getOrDefault("fullName", "").trim(), mobile);
		return errors.toString();
	}

	// Mall and recharge

	private Map<String, String> product(String id) {
		Map<String, String> r = find("product", "id", id);
		if (r == null)
			throw new Fail(3);
		return r;
	}

	private static String product(Map<String, String> r, boolean details) {
		Map<String, String> m = new HashMap<>(r);
		m.put("available", String.valueOf(Integer.parseInt(r.get("stock")) > 0));
		String[] f = {"id", "name", "price", "available", "productType", "image", "status", "description"};
		return el("product", m, details ? f : java.util.Arrays.copyOf(f, 7));
	}

	/** Takes stock and balance: 3 unknown, 0 count under 1, 21 price changed, 12 short of stock, 9 short of balance. */
	private String buy(Customer c, Map<String, String> p) {
		Map<String, String> r = product(p.get("productId"));
		int count = parseInt(p.get("productCount"));
		if (count < 1)
			throw new Fail(0);
		BigDecimal price = new BigDecimal(r.get("price"));
		if (p.get("productPrice") != null && !p.get("productPrice").isEmpty() && decimal(p.get("productPrice"), 21).compareTo(price) != 0)
			throw new Fail(21);
		int stock = Integer.parseInt(r.get("stock"));
		if (stock < count)
			throw new Fail(12);
		BigDecimal subtotal = price.multiply(BigDecimal.valueOf(count));
		BigDecimal vat = subtotal.multiply(new BigDecimal(r.get("vat"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		BigDecimal total = subtotal.add(vat);
		if (c.balance.compareTo(total) < 0)
			throw new Fail(9);
		r.put("stock", String.valueOf(stock - count));
		c.balance = c.balance.subtract(total);
		int stars = total.intValue();
		c.stars += stars;
		long now = System.currentTimeMillis();
		transaction(c, "Purchase: <span dir='ltr'>" + r.get("name") + "</span> x" + count, total.negate(), now);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count; i++) {
			String name = URLEncoder.encode(r.get("name"), UTF_8);
			out.append(el("product", "name", name, "printedName", name, "price", money(price), "purchaseDate",
					date(now, p.get("timeZone")), "secret", digits(4) + "-" + digits(4) + "-" + digits(4), "serial",
					"SN" + r.get("id") + (sequence++), "username", "", "numberOfStars", String.valueOf(stars), "starBalance",
					String.valueOf(c.stars), "vat", money(vat), "vatIncluded", "false", "applyVat", String.valueOf(vat.signum() > 0),
					"total", money(total)));
		}
		return out.toString();
	}

	/** Adds a card's value once: 100 unknown PIN (or PIN and serial), 102 PIN on several cards and no serial, 101 used. */
	private String recharge(Customer c, Map<String, String> p) {
		String pin = p.getOrDefault("pinCode", "").trim(), serial = p.getOrDefault("serialNumber", "").trim();
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> card : table("card"))
			if (card.get("pin").equals(pin) && (serial.isEmpty() || card.get("serial").equalsIgnoreCase(serial)))
				found.add(card);
		if (found.isEmpty())
			throw new Fail(100);
		if (found.size() > 1)
			throw new Fail(102);
		Map<String, String> card = found.get(0);
		if (card.containsKey("usedBy"))
			throw new Fail(101);
		card.put("usedBy", c.username);
		BigDecimal value = new BigDecimal(card.get("value"));
		c.balance = c.balance.add(value);
		transaction(c, "Prepaid card: <span dir='ltr'>" + card.get("serial") + "</span>", value, System.currentTimeMillis());
		return el("user", "amountRecharged", money(value), "amountAdded", money(value), "balance", money(c.balance),
				"numberOfStars", "0", "starBalance", String.valueOf(c.stars));
	}

	private static void transaction(Customer c, String description, BigDecimal amount, long time) {
		c.transactions.add(new String[] {description, money(amount), money(c.balance), String.valueOf(time)});
	}

	/** Records the request: 205 (sub-)reseller, 300 a field missing or unknown, 313 no amount, 306/307 bounds, 310 future date. */
	private String bankTransfer(Customer c, Map<String, String> p) {
		if (c.flags.contains("R") || c.flags.contains("S"))
			throw new Fail(205);
		for (String f : new String[] {"amount", "bankCountry", "tobankAccount", "transferDate", "country", "fromBankAccountNumber"})
			if (p.getOrDefault(f, "").trim().isEmpty())
				throw new Fail(300);
		Map<String, String> account = find("bankCountryAccount", "id", p.get("tobankAccount"));
		if (account == null || !account.get("bankCountryId").equals(p.get("bankCountry")))
			throw new Fail(300);
		String bank = p.getOrDefault("customerBank", "");
		if (bank.isEmpty() ? p.getOrDefault("fromBank", "").trim().isEmpty() : find("fromBank", "id", bank) == null)
			throw new Fail(300);
		BigDecimal amount = decimal(p.get("amount"), 313);
		if (amount.signum() <= 0)
			throw new Fail(313);
		if (amount.compareTo(new BigDecimal(account.get("min"))) < 0)
			throw new Fail(306);
		if (amount.compareTo(new BigDecimal(account.get("max"))) > 0)
			throw new Fail(307);
		try {
			SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT);
			f.setLenient(false);
			if (f.parse(p.get("transferDate")).getTime() > System.currentTimeMillis())
				throw new Fail(310);
		}
		catch (java.text.ParseException e) {
			throw new Fail(310);
		}
		Map<String, String> request = new LinkedHashMap<>(p);
		request.put("oneCardRefNumber", "BT" + (sequence++));
		request.put("username", c.username);
		bankRequests.add(request);
		System.out.println("[server] bank transfer request " + request);
		return el("bankRequest", request, "oneCardRefNumber");
	}

	private String distributors(Map<String, String> p) {
		double lat = Math.toRadians(decimal(p.get("latitude"), 500).doubleValue());
		double lon = Math.toRadians(decimal(p.get("longitude"), 500).doubleValue());
		List<Map<String, String>> near = new ArrayList<>();
		for (Map<String, String> d : table("distributor")) {
			double dLat = Math.toRadians(Double.parseDouble(d.get("latitude"))), dLon = Math.toRadians(Double.parseDouble(d.get("longitude")));
			double h = Math.pow(Math.sin((dLat - lat) / 2), 2) + Math.cos(lat) * Math.cos(dLat) * Math.pow(Math.sin((dLon - lon) / 2), 2);
			double km = 2 * 6371 * Math.asin(Math.sqrt(h));
			if (km <= RADIUS_KM) {
				Map<String, String> m = new HashMap<>(d);
				m.put("km", String.format(Locale.ROOT, "%012.3f", km));
				near.add(m);
			}
		}
		if (near.isEmpty())
			throw new Fail(500);
		near.sort((a, b) -> a.get("km").compareTo(b.get("km")));
		StringBuilder out = new StringBuilder();
		for (Map<String, String> d : near)
			out.append(el("distributor", "name", URLEncoder.encode(d.get("name"), UTF_8), "address",
					URLEncoder.encode(d.get("address"), UTF_8), "latitude", d.get("latitude"), "longitude", d.get("longitude")));
		return out.toString();
	}

	// Support tickets

	/** Opens a ticket for the logged-in customer, or an anonymous one under the given email: 400 a field missing or unknown type. */
	private String openTicket(Customer c, Map<String, String> p) {
		for (String f : new String[] {"fullName", "email", "mobile", "ticketType", "ticketBody"})
			if (p.getOrDefault(f, "").trim().isEmpty())
				throw new Fail(400);
		if (find("ticketType", "name", p.get("ticketType").trim()) == null)
			throw new Fail(400);
		Map<String, String> t = new LinkedHashMap<>();
		t.put("ticketNumber", String.valueOf(sequence++));
		t.put("username", c == null ? "" : c.username);
		t.put("customerEmail", p.get("email").trim());
		t.put("ticketType", p.get("ticketType").trim());
		t.put("ticketBody", p.get("ticketBody").trim());
		t.put("creationDate", date(System.currentTimeMillis(), null));
		t.put("fullName", p.get("fullName").trim());
		t.put("mobile", p.get("mobile").trim());
		status(t, 1);
		table("ticket").add(t);
		return el("supportTicket", t, "customerEmail", "creationDate", "ticketNumber", "ticketBody", "ticketType", "status",
				"statusCode");
	}

	/** The customer's own ticket named by ticketNumber, else 400. */
	private Map<String, String> ticket(Customer c, Map<String, String> p) {
		Map<String, String> t = find("ticket", "ticketNumber", p.get("ticketNumber"));
		if (t == null || !t.get("username").equalsIgnoreCase(c.username))
			throw new Fail(400);
		return t;
	}

	/** close: open ticket (1-4) to 6; reopen: resolved/closed (5, 6) to 2; comment: open ticket, status kept. Needs a comment; else 400. */
	private String ticketOperation(Customer c, Map<String, String> p) {
		Map<String, String> t = ticket(c, p);
		int status = Integer.parseInt(t.get("statusCode"));
		String op = p.getOrDefault("operation", ""), comment = p.getOrDefault("comment", "").trim();
		boolean open = status <= 4;
		if (comment.isEmpty() || !(op.equals("close") && open || op.equals("comment") && open || op.equals("reopen") && (status == 5 || status == 6)))
			throw new Fail(400);
		status(t, op.equals("close") ? 6 : op.equals("reopen") ? 2 : status);
		Map<String, String> h = new LinkedHashMap<>();
		h.put("date", date(System.currentTimeMillis(), null));
		h.put("comment", comment);
		h.put("createdByCustomer", "true");
		h.put("email", c.username);
		history(t.get("ticketNumber")).add(h);
		return history(t);
	}

	private String history(Map<String, String> t) {
		StringBuilder out = new StringBuilder();
		for (Map<String, String> h : history(t.get("ticketNumber")))
			out.append(el("ticketHistory", h, "date", "comment", "createdByCustomer", "email"));
		return out.toString();
	}

	private List<Map<String, String>> history(String ticketNumber) {
		return histories.computeIfAbsent(ticketNumber, k -> new ArrayList<>());
	}

	private static void status(Map<String, String> t, int code) {
		t.put("statusCode", String.valueOf(code));
		t.put("status", STATUS[code]);
	}

	// Seed tables and small helpers

	private List<Map<String, String>> table(String kind) {
		return tables.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private Map<String, String> find(String kind, String field, String value) {
		for (Map<String, String> r : table(kind))
			if (r.get(field).equals(value))
				return r;
		return null;
	}

	/** Rows of a kind (only those whose `field` equals `value` when a field is given) as elements named `tag`. */
	private String list(String kind, String field, String value, String tag, String... fields) {
		StringBuilder out = new StringBuilder();
		for (Map<String, String> r : table(kind))
			if (field == null || r.get(field).equals(value))
				out.append(el(tag, r, fields));
		return out.toString();
	}

	private static String el(String tag, Map<String, String> row, String... fields) {
		StringBuilder b = new StringBuilder("<").append(tag).append('>');
		for (String f : fields)
			b.append('<').append(f).append('>').append(escape(row.get(f))).append("</").append(f).append('>');
		return b.append("</").append(tag).append(">\n").toString();
	}

	/** An element from name, value pairs. */
	private static String el(String tag, String... pairs) {
		Map<String, String> row = new HashMap<>();
		String[] fields = new String[pairs.length / 2];
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
			fields[i / 2] = pairs[i];
		}
		return el(tag, row, fields);
	}

	private static String error(int code) {
		return "<error><code>" + code + "</code></error>";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty())
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal decimal(String s, int failCode) {
		try {
			return new BigDecimal(s.trim());
		}
		catch (RuntimeException e) {
			throw new Fail(failCode);
		}
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e) {
			return 0;
		}
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	private static String date(long time, String timeZone) {
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT);
		if (timeZone != null)
			f.setTimeZone(TimeZone.getTimeZone(timeZone));
		return f.format(new Date(time));
	}
}
