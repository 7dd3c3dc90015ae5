/*
 * Working replacement for the group-buy site's HTTP API (/appapi/api.php?s=Module/action, the
 * /static images and the html5 pages). A loopback server on the JDK's com.sun.net.httpserver,
 * serving the HttpInterface and OKHttpUtil endpoints that the app requests, from seed.json beside
 * this file (class path /server/seed.json). Tests and the start runner start it in-process on a free port.
 * SMS codes are "sent" by writing them to the log; sentCode(phone) reads the one not yet used.
 * requestLines() lists the requests received, as the log shows them.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String NOT_LOGGED_IN = "请先登录";
	private static final int PAGE_SIZE = 10;

	private final HttpServer http;
	private final ExecutorService executor;
	private final JsonObject seed;
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	/** The code sent to each phone and not yet used. */
	private final Map<String, String> pendingCodes = new HashMap<String, String>();
	/** Password offered by getPhoneVode to a phone without an account, used by its first login. */
	private final Map<String, String> offeredPwds = new HashMap<String, String>();
	/** "METHOD path?query" of every request, as logged. */
	private final List<String> requestLines = new ArrayList<String>();
	private final Random random = new Random();

	private StubServer() throws IOException {
		try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/server/seed.json"),
				StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start() {
		try {
			StubServer server = new StubServer();
			log("listening on " + server.url());
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The code "sent" to this phone and not yet used, or null. */
	public synchronized String sentCode(String phone) {
		return pendingCodes.get(phone);
	}

	/** The request lines received so far, "METHOD path?query" each, as the log shows them. */
	public synchronized List<String> requestLines() {
		return new ArrayList<String>(requestLines);
	}

	private static void log(String line) {
		System.out.println("[stub-server] " + line);
	}

	// ---- request handling

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type;
		byte[] bytes;
		try {
			URI uri = ex.getRequestURI();
			Object reply;
			synchronized (this) {
				reply = route(ex, uri.getPath(), uri.getRawQuery());
			}
			if (reply instanceof JsonElement) {
				type = "application/json; charset=utf-8";
				bytes = GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof String) {
				type = "text/html; charset=utf-8";
				bytes = ((String) reply).getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[]) {
				type = "image/png";
				bytes = (byte[]) reply;
			} else {
				code = 404;
				type = "text/plain";
				bytes = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain";
			bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		String query = ex.getRequestURI().getRawQuery();
		String line = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
		synchronized (this) {
			requestLines.add(line);
		}
		log(line + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private Object route(HttpExchange ex, String path, String query) throws IOException {
		if (path.startsWith("/static/")) {
			return image(path);
		}
		if (path.startsWith(str(seed, "html5"))) {
			return html5Page();
		}
		if (!path.endsWith("/api.php")) {
			return null;
		}
		Map<String, String> p = new HashMap<String, String>();
		parsePairs(query, p);
		readBody(ex, p);
		// s carries Module/action, then ThinkPHP style /key/value pairs
		String[] segments = p.containsKey("s") ? p.remove("s").replaceFirst("^/+", "").split("/") : new String[0];
		if (segments.length < 2) {
			return null;
		}
		for (int i = 2; i + 1 < segments.length; i += 2) {
			p.put(segments[i], segments[i + 1]);
		}
		String sid = session(ex);
		JsonObject user = sessions.get(sid);
		switch (segments[0] + "/" + segments[1]) {
		case "Tuan/typeList":
			return obj("status", "1", "result", seed.get("categories"));
		case "Tuan/cityList":
			return obj("status", "1", "result", seed.get("cities"));
		case "Tuan/goodsList":
			return goodsList(p);
		case "Tuan/goodById":
			JsonObject product = product(p.get("id"));
			return product == null ? obj("status", "0", "error", "团购不存在") : obj("status", "1", "result", product);
		case "Tuan/buy":
			return buy(user, p);
		case "Tuan/appPay":
			return appPay(user, p.get("id"));
		case "Tuan/hotKeys":
			return obj("status", "1", "result", seed.get("hotKeys"));
		case "User/login":
			return login(sid, user, p.get("name"), p.get("pwd"));
		case "User/logout":
			sessions.put(sid, null);
			return obj("status", 1);
		case "User/mobileVerify":
			return mobileVerify(p.get("mobile"));
		case "User/reg":
			return register(sid, p.get("mobile"), p.get("pwd"), p.get("code"));
		case "User/getPhoneVode":
			return getPhoneCode(p.get("phone"));
		case "UserExtS/phoneVerify":
			return phoneLogin(sid, p.get("phone"), p.get("vercode"));
		case "UserExtS/rPassWord":
			return resetPassword(sid, p.get("phone"), p.get("vercode"), p.get("loginPwd"));
		case "User/myOrders":
			return user == null ? obj("status", 0, "error", NOT_LOGGED_IN) : myOrders(user, p);
		case "User/coupon":
			return user == null ? obj("status", 0, "error", NOT_LOGGED_IN) : coupons(user, p);
		case "User/getCollect":
			return user == null ? obj("status", 0, "error", NOT_LOGGED_IN) : favourites(user, p);
		case "User/getRemark":
			return remarks(p);
		case "User/remark":
			return remark(user, p);
		case "User/myRefund":
			return refund(user, p);
		case "User/suggest":
			return suggest(user, p);
		case "User/payWayOrder":
			return seed.get("payTypes");
		case "Index/appStart":
			return obj("status", 1, "data", seed.get("splash"));
		case "Index/appMid":
			return adInfo();
		case "Index/checkUpdate":
			JsonObject version = seed.getAsJsonObject("version").deepCopy();
			version.addProperty("url", url() + str(version, "url"));
			return obj("status", 1, "data", version);
		case "Special/index":
			return obj("status", "1", "result", productsOf(seed.getAsJsonObject("specials"), p.get("id")));
		case "Special/topic":
			return paged(productsOf(seed.getAsJsonObject("topics"), p.get("id")), p);
		case "Special/gotoHtml":
			return obj("gotoHtml", url() + str(seed, "html5"));
		case "Pages/help":
			return page("帮助中心", "<h3>如何购买团购？</h3><p>选择团购，点击“立即购买”，提交订单并付款。</p>"
					+ "<h3>如何使用团购券？</h3><p>到店出示“我的团购券”中的券号或二维码即可。</p>"
					+ "<h3>如何退款？</h3><p>未消费且支持退款的团购券可在券详情中申请退款。</p>");
		default:
			return null;
		}
	}

	/**
	 * Unlike PHP's parsing of a query string or form body, keys are stored exactly as decoded. A
	 * name such as a[] does not become an array, and dots or spaces in a name are not turned into
	 * underscores. A malformed percent escape makes URLDecoder throw, and handle then answers 500;
	 * PHP's decoding would keep such an escape as it stands.
	 */
	private static void parsePairs(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!key.isEmpty()) {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
	}

	/** Form fields of a multipart/form-data or application/x-www-form-urlencoded body. */
	private static void readBody(HttpExchange ex, Map<String, String> into) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (contentType == null || out.size() == 0) {
			return;
		}
		if (contentType.startsWith("application/x-www-form-urlencoded")) {
			parsePairs(new String(out.toByteArray(), StandardCharsets.UTF_8), into);
			return;
		}
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
			return;
		}
		// Unlike PHP, which moves parts that carry a filename into $_FILES, every named part here,
		// file or not, becomes a plain field. Its bytes are split as ISO-8859-1 so they survive
		// unchanged, then read back as UTF-8 text.
		String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			String value = part.substring(split + 4).replaceFirst("\r\n$", "");
			into.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static String sessionId(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String cookie : header.split(";")) {
				if (cookie.trim().startsWith("PHPSESSID=")) {
					return cookie.trim().substring("PHPSESSID=".length());
				}
			}
		}
		return null;
	}

	/**
	 * The request's session id, as PHP keeps sessions: an id the server does not know is an empty
	 * session, and a request without one is given a new empty session by a Set-Cookie.
	 */
	private String session(HttpExchange ex) {
		String sid = sessionId(ex);
		if (sid == null) {
			sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
		}
		return sid;
	}

	// ---- JSON helpers

	private static JsonObject obj(Object... keysAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
		}
		return object;
	}

	private static String str(JsonObject object, String key) {
		return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	private static double num(JsonObject object, String key) {
		try {
			return Double.parseDouble(str(object, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int intParam(Map<String, String> p, String key, int fallback) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement element : array) {
			if (value != null && value.equals(str(element.getAsJsonObject(), key))) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private List<JsonObject> list(String name) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement element : seed.getAsJsonArray(name)) {
			items.add(element.getAsJsonObject());
		}
		return items;
	}

	private JsonObject product(String id) {
		return find(seed.getAsJsonArray("products"), "id", id);
	}

	/** {"status":1,"result":{"exitf":page entity,"data":[one page]}} for page and count. */
	private static JsonObject paged(List<JsonObject> all, Map<String, String> p) {
		int count = Math.max(1, intParam(p, "count", PAGE_SIZE));
		int page = Math.max(1, intParam(p, "page", 1));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
			data.add(all.get(i));
		}
		JsonObject pageEntity = obj("count", all.size(), "current_page", page, "page_count",
				(all.size() + count - 1) / count);
		return obj("status", 1, "result", obj("exitf", pageEntity, "data", data));
	}

	// ---- products

	private JsonObject goodsList(Map<String, String> p) {
		String type = p.containsKey("type") ? p.get("type") : "0";
		String city = p.containsKey("city_id") ? p.get("city_id") : "0";
		String key = p.containsKey("key") ? p.get("key") : "";
		Map<String, String> parents = new HashMap<String, String>();
		for (JsonObject category : list("categories")) {
			if (category.has("subClasss")) {
				for (JsonElement sub : category.getAsJsonArray("subClasss")) {
					parents.put(str(sub.getAsJsonObject(), "id"), str(category, "id"));
				}
			}
		}
		double lat = 0, lng = 0;
		try {
			lat = Double.parseDouble(p.get("lat"));
			lng = Double.parseDouble(p.get("lng"));
		} catch (RuntimeException e) {
			// no location
		}
		boolean located = lat != 0 || lng != 0;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject product : list("products")) {
			String group = str(product, "group_id");
			if (!type.equals("0") && !type.isEmpty() && !type.equals(group) && !type.equals(parents.get(group))) {
				continue;
			}
			if (!city.equals("0") && !city.isEmpty() && !city.equals(str(product, "city_id"))) {
				continue;
			}
			if (!key.isEmpty() && !(str(product, "title") + str(product, "product") + str(product, "summary")).contains(key)) {
				continue;
			}
			JsonObject copy = product.deepCopy();
			if (located) {
				double meters = distance(lat, lng, num(product, "_lat"), num(product, "_lng"));
				copy.addProperty("_range", String.format(Locale.US, "%.2f", meters));
			}
			found.add(copy);
		}
		// orderby: a field name, "-" first for descending; "-range" is the distance, nearest first
		String order = p.containsKey("orderby") ? p.get("orderby") : "";
		String name = order.replaceFirst("^-", "");
		final String field = name.equals("price") ? "team_price" : name.equals("range") ? "_range" : name;
		if (field.equals("_range")) {
			if (located) {
				found.sort(Comparator.comparingDouble(o -> num(o, "_range")));
			}
		} else if (!field.isEmpty() && !field.equals("sort_order")) {
			Comparator<JsonObject> comparator = Comparator.comparingDouble(o -> num(o, field));
			found.sort(order.startsWith("-") ? comparator.reversed() : comparator);
		}
		return paged(found, p);
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private List<JsonObject> productsOf(JsonObject groups, String id) {
		List<JsonObject> products = new ArrayList<JsonObject>();
		if (id != null && groups.has(id)) {
			for (JsonElement teamId : groups.getAsJsonArray(id)) {
				products.add(product(teamId.getAsString()));
			}
		}
		return products;
	}

	private JsonObject adInfo() {
		JsonObject data = seed.getAsJsonObject("ads").deepCopy();
		JsonObject second = seed.getAsJsonObject("second").deepCopy();
		long now = System.currentTimeMillis() / 1000;
		for (JsonElement team : second.getAsJsonArray("team")) {
			team.getAsJsonObject().addProperty("end_remain_time", Math.max(0, (long) num(team.getAsJsonObject(), "end_time") - now));
		}
		data.add("second", second);
		return obj("status", 1, "data", data);
	}

	// ---- accounts

	private static JsonObject userInfo(JsonObject user) {
		return obj("id", str(user, "id"), "username", str(user, "username"), "money", str(user, "money"),
				"mobile", str(user, "mobile"));
	}

	private JsonObject userByMobile(String mobile) {
		return mobile == null || mobile.isEmpty() ? null : find(seed.getAsJsonArray("users"), "mobile", mobile);
	}

	private JsonObject addUser(String mobile, String pwd) {
		JsonObject user = obj("id", String.valueOf(seed.getAsJsonArray("users").size() + 1), "username", mobile,
				"pwd", pwd, "money", "0.00", "mobile", mobile);
		seed.getAsJsonArray("users").add(user);
		log("new user " + mobile);
		return user;
	}

	/** Name and password log in to the session; without them the session's user answers. */
	private JsonObject login(String sid, JsonObject user, String name, String pwd) {
		if (name != null || pwd != null) {
			user = null;
			for (JsonObject candidate : list("users")) {
				boolean named = name != null && !name.isEmpty()
						&& (name.equals(str(candidate, "username")) || name.equals(str(candidate, "mobile")));
				if (named && str(candidate, "pwd").equals(pwd)) {
					user = candidate;
				}
			}
			if (user == null) {
				return obj("errorInfo", obj("text", "用户名或密码错误"));
			}
			sessions.put(sid, user);
		}
		return user == null ? obj("errorInfo", obj("text", NOT_LOGGED_IN)) : obj("userInfo", userInfo(user));
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private String digits(int count) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(random.nextInt(10));
		}
		return builder.toString();
	}

	private String sendCode(String phone) {
		String code = digits(6);
		pendingCodes.put(phone, code);
		log("SMS to " + phone + ": 验证码 " + code);
		return code;
	}

	/** A code is good once: a right one is used up. */
	private boolean useCode(String phone, String code) {
		if (code == null || !code.equals(pendingCodes.get(phone))) {
			return false;
		}
		pendingCodes.remove(phone);
		return true;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Register step 1: the code goes by SMS, the answer holds only MD5("phone@md@code"). */
	private JsonObject mobileVerify(String mobile) {
		if (!isPhone(mobile)) {
			return obj("status", 0, "error", "手机号码格式不正确");
		}
		if (userByMobile(mobile) != null) {
			return obj("status", 0, "error", "该手机号已注册");
		}
		return obj("status", 1, "code", md5(mobile + "@md@" + sendCode(mobile)));
	}

	private JsonObject register(String sid, String mobile, String pwd, String code) {
		if (!isPhone(mobile) || userByMobile(mobile) != null) {
			return obj("status", 0, "error", "该手机号不能注册");
		}
		if (!useCode(mobile, code)) {
			return obj("status", 0, "error", "验证码错误");
		}
		sessions.put(sid, addUser(mobile, pwd));
		return obj("status", 1);
	}

	/**
	 * Sends a code. A phone without an account may log in with it (isVerUser) and is offered a
	 * password; a phone with an account must reset its password instead.
	 */
	private JsonObject getPhoneCode(String phone) {
		if (!isPhone(phone)) {
			return obj("returnValue", false, "errorMsg", "手机号码格式不正确");
		}
		sendCode(phone);
		if (userByMobile(phone) != null) {
			return obj("returnValue", true, "isVerUser", false);
		}
		String pwd = digits(6);
		offeredPwds.put(phone, pwd);
		return obj("returnValue", true, "isVerUser", true, "pwd", pwd);
	}

	private JsonObject phoneLogin(String sid, String phone, String code) {
		if (!useCode(phone, code)) {
			return obj("returnValue", false, "errorMsg", "验证码错误");
		}
		JsonObject user = userByMobile(phone);
		if (user == null) {
			String pwd = offeredPwds.remove(phone);
			user = addUser(phone, pwd != null ? pwd : digits(6));
		}
		sessions.put(sid, user);
		return obj("returnValue", true, "userInfo", obj("userInfo", userInfo(user)));
	}

	private JsonObject resetPassword(String sid, String phone, String code, String pwd) {
		JsonObject user = userByMobile(phone);
		if (user == null) {
			return obj("returnValue", false, "errorMsg", "该手机号未注册");
		}
		if (!useCode(phone, code)) {
			return obj("returnValue", false, "errorMsg", "验证码错误");
		}
		user.addProperty("pwd", pwd);
		sessions.put(sid, user);
		return obj("returnValue", true, "userInfo", obj("userInfo", userInfo(user)));
	}

	// ---- orders, coupons, favourites, remarks

	private List<JsonObject> ordersOf(JsonObject user) {
		List<JsonObject> orders = new ArrayList<JsonObject>();
		for (JsonObject order : list("orders")) {
			if (str(order, "user").equals(str(user, "username"))) {
				orders.add(0, order);
			}
		}
		return orders;
	}

	private JsonObject orderOf(JsonObject user, String id) {
		for (JsonObject order : ordersOf(user)) {
			if (str(order, "orderid").equals(id)) {
				return order;
			}
		}
		return null;
	}

	/** The order as OrderItemData reads it, with the product's title, images and times. */
	private JsonObject orderItem(JsonObject order) {
		JsonObject product = product(str(order, "team_id"));
		JsonObject item = order.deepCopy();
		item.remove("user");
		item.addProperty("title", str(product, "title"));
		item.addProperty("thumb", str(product, "image"));
		item.addProperty("image", str(product, "image"));
		item.addProperty("end_time", (long) num(product, "end_time"));
		item.addProperty("expire_time", (long) num(product, "expire_time"));
		item.addProperty("allowrefund", str(product, "allowrefund"));
		item.addProperty("origin", money(num(product, "team_price") * num(order, "quantity")));
		return item;
	}

	/** Order types: 0 all, 1 unpaid, 2 paid but unused, 3 used, 4 refund. */
	private JsonObject myOrders(JsonObject user, Map<String, String> p) {
		String type = String.valueOf(p.get("type"));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject order : ordersOf(user)) {
			boolean paid = str(order, "state").equals("pay");
			boolean used = str(order, "consume").equals("Y");
			boolean refund = str(order, "refund").equals("Y");
			if (type.equals("1") && paid || type.equals("2") && (!paid || used || refund)
					|| type.equals("3") && !used || type.equals("4") && !refund) {
				continue;
			}
			items.add(orderItem(order));
		}
		return paged(items, p);
	}

	/** Coupons of paid orders. */
	private JsonObject coupons(JsonObject user, Map<String, String> p) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject coupon : list("coupons")) {
			JsonObject order = orderOf(user, str(coupon, "orderid"));
			if (order == null) {
				continue;
			}
			JsonObject product = product(str(order, "team_id"));
			long expire = (long) num(product, "expire_time");
			JsonArray codes = new JsonArray();
			for (JsonElement code : coupon.getAsJsonArray("codes")) {
				codes.add(obj("id", code.getAsString(), "expire_time", expire));
			}
			boolean refundable = str(product, "allowrefund").equals("Y") && !str(order, "refund").equals("Y");
			items.add(obj("couponid", str(coupon, "couponid"), "orderid", str(order, "orderid"),
					"title", str(product, "title"), "num", String.valueOf(codes.size()),
					"price", money(num(product, "team_price") * num(order, "quantity")), "expire_time", expire,
					"allowrefund", refundable ? "Y" : "N", "jf", str(product, "jf_price"),
					"allowjf", str(product, "allowjf"), "list", codes));
		}
		return paged(items, p);
	}

	private JsonObject favourites(JsonObject user, Map<String, String> p) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject favourite : list("favourites")) {
			if (str(favourite, "user").equals(str(user, "username"))) {
				JsonObject product = product(str(favourite, "team_id"));
				items.add(obj("id", str(favourite, "id"), "user_id", str(user, "id"), "team_id", str(product, "id"),
						"title", str(product, "title"), "team_price", num(product, "team_price"),
						"market_price", num(product, "market_price"),
						"image", str(product, "image"), "app_price", str(product, "app_price"),
						"now_number", (int) num(product, "now_number")));
			}
		}
		return paged(items, p);
	}

	private JsonObject remarks(Map<String, String> p) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject remark : list("remarks")) {
			if (str(remark, "team_id").equals(p.get("id"))) {
				JsonObject item = remark.deepCopy();
				item.addProperty("title", str(product(p.get("id")), "title"));
				items.add(0, item);
			}
		}
		return paged(items, p);
	}

	/** Comment on a used order: id (order id), content, score 1-5. */
	private JsonObject remark(JsonObject user, Map<String, String> p) {
		if (user == null) {
			return obj("status", "0", "error", NOT_LOGGED_IN);
		}
		JsonObject order = orderOf(user, p.get("id"));
		String content = p.get("content");
		int score = intParam(p, "score", 5);
		if (order == null || !str(order, "consume").equals("Y") || str(order, "comment").equals("Y")) {
			return obj("status", "0", "error", "该订单不能评价");
		}
		seed.getAsJsonArray("remarks").add(obj("team_id", str(order, "team_id"), "username", str(user, "username"),
				"comment_content", content, "comment_score", String.valueOf(score), "c_score", score,
				"comment_time", System.currentTimeMillis() / 1000, "comment_display", "Y", "state", "1",
				"images", new JsonArray()));
		order.addProperty("comment", "Y");
		return obj("status", "1");
	}

	/** Refund of a paid, unused order whose product allows it: id, type, reason. */
	private JsonObject refund(JsonObject user, Map<String, String> p) {
		if (user == null) {
			return obj("status", 0, "error", NOT_LOGGED_IN);
		}
		JsonObject order = orderOf(user, p.get("id"));
		if (order == null || !str(order, "state").equals("pay") || str(order, "consume").equals("Y")
				|| str(order, "refund").equals("Y") || !str(product(str(order, "team_id")), "allowrefund").equals("Y")) {
			return obj("status", 0, "error", "该订单不能退款");
		}
		if (p.get("reason") == null || p.get("reason").trim().isEmpty()) {
			return obj("status", 0, "error", "请输入退款原因");
		}
		order.addProperty("refund", "Y");
		return obj("status", 1);
	}

	private JsonObject suggest(JsonObject user, Map<String, String> p) {
		if (user == null) {
			return obj("status", "0", "error", NOT_LOGGED_IN);
		}
		if (p.get("content") == null || p.get("content").trim().isEmpty()) {
			return obj("status", "0", "error", "请输入建议");
		}
		log("feedback from " + str(user, "username") + ": " + p.get("content"));
		return obj("status", "1");
	}

	// ---- buying

	private static JsonObject orderInfo(JsonObject order, JsonObject product) {
		return obj("status", "1", "result", obj("orderid", str(order, "orderid"),
				"quantity", (int) num(order, "quantity"), "price", num(product, "team_price"),
				"origin", money(num(product, "team_price") * num(order, "quantity"))));
	}

	private static JsonObject orderError(String text) {
		return obj("status", "0", "error", obj("text", text));
	}

	/** A new unpaid order: id (team id), quantity (default 1). */
	private JsonObject buy(JsonObject user, Map<String, String> p) {
		if (user == null) {
			return orderError(NOT_LOGGED_IN);
		}
		JsonObject product = product(p.get("id"));
		int quantity = intParam(p, "quantity", 1);
		if (product == null || num(product, "end_time") < System.currentTimeMillis() / 1000) {
			return orderError("团购已结束");
		}
		int last = 0;
		for (JsonObject order : list("orders")) {
			last = Math.max(last, Integer.parseInt(str(order, "orderid")));
		}
		JsonObject order = obj("orderid", String.valueOf(last + 1), "user", str(user, "username"),
				"team_id", str(product, "id"), "quantity", quantity, "state", "unpay", "consume", "N",
				"comment", "N", "refund", "N");
		seed.getAsJsonArray("orders").add(order);
		return orderInfo(order, product);
	}

	private JsonObject appPay(JsonObject user, String id) {
		if (user == null) {
			return orderError(NOT_LOGGED_IN);
		}
		JsonObject order = orderOf(user, id);
		if (order == null) {
			return orderError("订单不存在");
		}
		if (!str(order, "state").equals("unpay")) {
			return orderError("订单已支付");
		}
		return orderInfo(order, product(str(order, "team_id")));
	}

	// ---- pages and images

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
	}

	private String html5Page() {
		StringBuilder body = new StringBuilder("<ul>");
		for (JsonObject product : list("products")) {
			body.append("<li>").append(escape(str(product, "title"))).append("</li>");
		}
		return page("鑫誉团手机版", body.append("</ul>").toString());
	}

	/** A small one-colour PNG, its colour taken from the path. */
	private static byte[] image(String path) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, path.hashCode() & 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
