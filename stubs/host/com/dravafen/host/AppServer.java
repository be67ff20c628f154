/*
 * Stand-in for the app's servers: a small in-memory server on the JDK's HttpServer at 127.0.0.1
 * (free port), for runs and tests. start() returns its base URL, which goes into the app's server
 * setting (system property "dravafen.server"). It keeps accounts (verification codes are logged and
 * readable through code()), tokens, profiles, avatars, baby profiles, device bindings, the synced
 * records per user (from which it computes day summaries, multi-day charts, events and run
 * locations), goals, health-kit goals with ranks and likes, circles, ads, push templates, messages
 * and air-conditioner state. Versions come from files placed in its folder, named
 * "<app|device type>-<version>.<ext>"; weather (the PM2.5 call and the AMap stand-in's
 * GET /weather) from what weather() is given per city; plain pages answer every other path. Ads,
 * push templates and messages are given through ad(), template() and message(), or come from
 * likes on health-kit goals. Record conventions:
 * times "yyyy-MM-dd HH:mm:ss", durations in seconds, sleep_type 1 deep / 2 light / else awake,
 * posture_type 1 a good posture and any other a poor one (as the app's sit page counts them).
 * Records come stamped in the phone's zone (the profile's time_zone), run locations in GMT+8, and
 * the days asked for are the phone's; events are answered in GMT+8, the zone the app reads them in.
 */
package com.dravafen.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer {

	private static final String JSON = "application/json; charset=utf-8";
	private static final String[] TIME_KEYS = { "start_time", "status_time", "posture_time", "shock_time",
			"record_time", "power_time", "action_time", "time" };
	private static final Set<Integer> SPORT_EVENTS = new HashSet<>(
			Arrays.asList(3, 4, 7, 11, 12, 13, 16, 17, 18, 19, 20, 21));
	private static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+08:00");
	private static final String[] AC_MODES = { "cool", "heat", "fan", "dry", "auto" };
	// Health-kit categories: id, name, description, text colour
	private static final String[][] CATES = {
			{ "1", "Posture", "Sit upright through the day", "-16776961" },
			{ "2", "Sleep", "Rest enough every night", "-7829368" },
			{ "3", "Walking", "Move more every day", "-16744448" } };
	// Health-kit goals: id, category, name, title, description, value, unit, type, measure
	private static final String[][] GOALS = {
			{ "1", "3", "steps", "Walk 8000 steps", "Walk at least 8000 steps a day.", "8000", "steps", "int", "steps" },
			{ "2", "3", "time", "Walk 30 minutes", "Be on your feet for\\n30 minutes a day.", "1800", "", "date", "duration" },
			{ "9", "3", "calorie", "Burn 300 kcal", "Burn 300 kcal a day.", "300", "kcal", "double", "calorie" },
			{ "11", "3", "distance", "Cover 5 km", "Walk or run 5000 m a day.", "5000", "m", "double", "distance" },
			{ "3", "1", "posture", "Sit upright", "Keep a good posture\\n80% of the time.", "0.8", "", "percent", "posture" },
			{ "4", "2", "sleep", "Sleep 7 hours", "Sleep at least 7 hours a night.", "25200", "", "date", "sleep" } };

	private static AppServer current;

	private final HttpServer http;
	private final String base;
	private final File folder;
	private final String startedAt = format(new Date());
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final Map<String, Set<String>> likes = new HashMap<>();
	private final Map<String, String> devices = new HashMap<>();
	private final List<JSONObject> ads = new ArrayList<>();
	private final List<JSONObject> templates = new ArrayList<>();
	private final Map<String, JSONObject> weather = new LinkedHashMap<>();
	private int nextId = 1;

	private static final class User {
		final String uid, identifier, password;
		JSONObject profile, baby;
		final JSONArray goals = new JSONArray();
		final List<JSONObject> records = new ArrayList<>(), babyRecords = new ArrayList<>();
		final Set<Integer> healthGoals = new TreeSet<>();
		final List<JSONObject> messages = new ArrayList<>();
		final Set<String> hiddenAds = new HashSet<>();
		final int[] ac = { 0, 26, 0, 1 }; // power, temperature, mode, wind

		User(String uid, String identifier, String password) {
			this.uid = uid;
			this.identifier = identifier;
			this.password = password;
		}
	}

	private AppServer(File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on a free port, its folder from "dravafen.server.dir"; returns the base URL. */
	public static String start() throws IOException {
		return start(new File(System.getProperty("dravafen.server.dir", "target/server")));
	}

	public static synchronized String start(File folder) throws IOException {
		current = new AppServer(folder);
		System.out.println("AppServer: " + current.base + " serving " + folder.getAbsolutePath());
		return current.base;
	}

	/** The records synced for the identifier's account (biz/sync), each with its tag. */
	public static List<JSONObject> records(String identifier) {
		synchronized (current) {
			User user = current.users.get(identifier);
			return user == null ? new ArrayList<>() : new ArrayList<>(user.records);
		}
	}

	/** The folder that version files are placed in. */
	public static File folder() {
		synchronized (current) {
			return current.folder;
		}
	}

	/** The verification code last sent to the identifier, as its owner would read it. */
	public static String code(String identifier) {
		synchronized (current) {
			return current.codes.get(identifier);
		}
	}

	public static void message(String identifier, String content) throws JSONException {
		synchronized (current) {
			current.post(current.users.get(identifier), content);
		}
	}

	public static void ad(String title, String des, String url) throws JSONException {
		synchronized (current) {
			current.ads.add(obj("id", String.valueOf(current.nextId++), "title", title, "des", des, "url", url));
		}
	}

	public static void template(String version, String contentCn, String contentEn) throws JSONException {
		synchronized (current) {
			current.templates.add(obj("id", String.valueOf(current.nextId++), "type", "1", "version", version,
					"create_time", format(new Date()), "content_cn", contentCn, "content_en", contentEn));
		}
	}

	/**
	 * Weather for a city: a JSON object of strings "pm25" (the PM2.5 call), "weather", "windDir",
	 * "windPower", "humidity" and "temperature" (the AMap live weather stand-in, GET /weather).
	 */
	public static void weather(String city, String json) throws JSONException {
		synchronized (current) {
			current.weather.put(city, new JSONObject(json));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = read(ex.getRequestBody());
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), p);
			}
			synchronized (this) {
				route(ex, ex.getRequestURI().getPath(), p, body, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> p, byte[] body, String type) throws Exception {
		switch (path) {
		case "/api/site/sign-up":
			json(ex, signUp(p.get("identifier")));
			return;
		case "/api/site/sign-up-validate":
			json(ex, signUpValidate(p));
			return;
		case "/api/site/sign-in":
			User user = users.get(p.get("identifier"));
			json(ex, user == null || !user.password.equals(p.get("password")) ? obj("result", 0)
					: account(user).put("access_token", token(user)));
			return;
		case "/api/site/is-valid-token":
			json(ex, obj("result", tokens.containsKey(p.get("access_token")) ? 1 : 0));
			return;
		case "/api/site/sign-out":
			json(ex, obj("result", tokens.remove(p.get("access_token")) == null ? 0 : 1));
			return;
		case "/api/version/app-check":
			json(ex, version("app", p.get("app_ver")));
			return;
		case "/api/template/sync":
			json(ex, template(p.get("ver")));
			return;
		case "/open/pm2.5.json":
			JSONObject pm25 = weather(p.get("city"));
			json(ex, pm25 == null ? new JSONArray() : pm25);
			return;
		case "/weather":
			json(ex, weather(p.get("city")));
			return;
		}
		if (path.startsWith("/files/") || path.startsWith("/avatar/")) {
			String name = path.substring(path.indexOf('/', 1) + 1);
			if (path.startsWith("/files/")) {
				file(ex, new File(folder, name));
			} else if (avatars.containsKey(name)) {
				send(ex, 200, "image/jpeg", avatars.get(name));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
			return;
		}
		if (!path.startsWith("/api/")) {
			String title = path.substring(path.lastIndexOf('/') + 1).replace('-', ' ');
			String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
			send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
					+ title + "</h1><p>" + query.replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		User u = auth == null ? null : tokens.get(auth.substring(auth.indexOf(' ') + 1));
		if (u == null) {
			send(ex, 401, JSON, "{\"result\":0}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		json(ex, api(u, path, p, body, type));
	}

	private Object api(User u, String path, Map<String, String> p, byte[] body, String type) throws Exception {
		String day = p.containsKey("ymd") ? p.get("ymd") : format(new Date()).substring(0, 10);
		switch (path) {
		case "/api/user/get-profile":
			return account(u);
		case "/api/user/update-profile":
			if (u.profile == null) {
				// A new profile's posture alert: the first window set, the other two off
				// ("00:00"), the middle vibration level.
				u.profile = obj("sleep_from", "22:00", "sleep_to", "07:00", "is_on_posture_alert", 1, "sensitivity", "20",
						"bad_posture_alert_start_time", "09:00",
						"bad_posture_alert_end_time", "18:00", "bad_posture_alert_start_time_1", "00:00",
						"bad_posture_alert_end_time_1", "00:00", "bad_posture_alert_start_time_2", "00:00",
						"bad_posture_alert_end_time_2", "00:00", "bad_posture_alert_level", 2);
			}
			merge(u.profile, p);
			return account(u);
		case "/api/user/update-avatar":
		case "/api/baby/update-avatar":
			return avatar(u, path.startsWith("/api/baby/"), body, type);
		case "/api/baby/get-profile":
			return u.baby == null ? new JSONArray() : u.baby;
		case "/api/baby/update-profile":
			if (u.baby == null) {
				u.baby = obj("uid", u.uid);
			}
			merge(u.baby, p);
			return u.baby;
		case "/api/user/bind-device":
			String owner = devices.get(p.get("device_sn"));
			if (owner != null && !owner.equals(u.uid)) {
				return obj("result", 0);
			}
			devices.put(p.get("device_sn"), u.uid);
			return obj("result", 1);
		case "/api/sport/add-goal":
			u.goals.put(obj("id", nextId++, "goal_name", p.get("goal_name"), "goal_value", p.get("goal_value"),
					"goal_freq", p.get("goal_rate"), "sport_item", obj("item_id", Integer.parseInt(p.get("sport_item_id")))));
			return obj("result", 1);
		case "/api/sport/update-goal":
			for (int i = 0; i < u.goals.length(); i++) {
				JSONObject goal = u.goals.getJSONObject(i);
				if (goal.getString("id").equals(p.get("user_exercise_goal_id"))) {
					goal.put("goal_name", p.get("goal_name")).put("goal_value", p.get("goal_value"))
							.put("goal_freq", p.get("goal_freq"));
					return obj("result", 1);
				}
			}
			return obj("result", 0);
		case "/api/sport/get-goals":
			return u.goals;
		case "/api/biz/sync":
			return sync(u.records, p.get("biz_data"));
		case "/api/baby/sync":
			return sync(u.babyRecords, p.get("biz_data"));
		case "/api/biz/get-comm-stat":
			return comm(u.records, day, null);
		case "/api/biz/get-sleep-stat":
			return sleepStat(u.records, day);
		case "/api/biz/get-posture-stat":
			return posture(u.records, day);
		case "/api/biz/get-comm-stat-with-more":
			JSONArray details = new JSONArray();
			for (JSONObject r : of(u.records, "sport", day)) {
				details.put(obj("step", (long) num(r, "steps", "step"), "start_time", when(r), "duration",
						(long) num(r, "duration"), "type", r.optInt("sport_item_id"), "calorie", num(r, "calorie")));
			}
			return details;
		case "/api/biz/get-sleep-stat-with-more":
			return sleepDetail(u.records, day, "uid", u.uid);
		case "/api/baby/get-sleep-stat-with-more":
			return sleepDetail(u.babyRecords, day, "baby_id", u.uid);
		case "/api/biz/get-events":
			return page(events(u.records, false, zone(u)), p.get("status_time"), zone(u));
		case "/api/baby/get-events":
			return page(events(u.babyRecords, true, zone(u)), p.get("status_time"), zone(u));
		case "/api/biz/get-locations":
			JSONArray points = new JSONArray();
			for (JSONObject r : of(u.records, "location", null)) {
				if (when(r).compareTo(p.get("from")) >= 0 && when(r).compareTo(p.get("to")) <= 0) {
					points.put(r);
				}
			}
			return points;
		case "/api/baby/get-comm-stat":
			if (of(u.babyRecords, null, day).isEmpty()) {
				return new JSONArray();
			}
			JSONObject sleep = sleepSum(of(u.babyRecords, "sleep", day));
			long[] postures = postures(of(u.babyRecords, "sleep", day));
			int max = 0;
			for (int i = 1; i < postures.length; i++) {
				max = postures[i] > postures[max] ? i : max;
			}
			return obj("active_time", (long) sum(of(u.babyRecords, "posture", day), "duration"), "sleep_time",
					sleep.getLong("deep") + sleep.getLong("light"), "max_posture", max);
		case "/api/biz/get-multi-day-comm-stat":
		case "/api/biz/get-multi-day-sleep-stat":
		case "/api/biz/get-multi-day-posture-stat":
		case "/api/baby/get-multi-day-sleep-stat":
			return multiDay(u, path, p.get("from"), p.get("to"));
		case "/api/version/device-check":
			return version(p.get("device_type"), p.get("device_ver"));
		case "/api/biz/get-ad":
			JSONArray visible = new JSONArray();
			for (JSONObject ad : ads) {
				if (!u.hiddenAds.contains(ad.getString("id"))) {
					visible.put(ad);
				}
			}
			return visible.length() == 0 ? visible : obj("ad", visible);
		case "/api/biz/del-ad":
			return obj("result", u.hiddenAds.add(p.get("ad_id")) ? "1" : "0");
		case "/api/message/get-messages":
			JSONArray messages = new JSONArray();
			long since = Long.parseLong(p.containsKey("since") ? p.get("since") : "0");
			for (JSONObject m : u.messages) {
				if (m.getLong("createtime") > since) {
					messages.put(m);
				}
			}
			return messages;
		case "/api/midea/send-cmd":
			return airConditioner(u, Integer.parseInt(p.get("cmd")));
		case "/api/circle/get-all-circles":
			JSONArray circles = new JSONArray();
			for (String[] c : CATES) {
				int hots = 0;
				for (Map.Entry<String, Set<String>> like : likes.entrySet()) {
					hots += c[0].equals(GOALS[goalIndex(like.getKey().split("/")[0])][1]) ? like.getValue().size() : 0;
				}
				circles.put(obj("id", c[0], "circle_name", c[1], "circle_des", c[2], "user_count", members(c[0]),
						"hots", hots, "create_time", startedAt));
			}
			return circles;
		}
		if (path.startsWith("/api/h-goal/")) {
			return healthKit(u, path.substring(12), p);
		}
		return null;
	}

	// Accounts

	private JSONObject signUp(String identifier) throws JSONException {
		if (users.containsKey(identifier)) {
			return obj("result", 0, "code", 1003);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(identifier, code);
		System.out.println("AppServer: verification code for " + identifier + ": " + code);
		return obj("result", 1);
	}

	private JSONObject signUpValidate(Map<String, String> p) throws JSONException {
		String identifier = p.get("identifier");
		if (users.containsKey(identifier)) {
			return obj("code", 1003);
		}
		if (p.get("verification_code") == null || !p.get("verification_code").equals(codes.get(identifier))) {
			return obj("code", 1001);
		}
		codes.remove(identifier);
		// 16 digits: the app hands the last 16 characters of the uid to a device it binds
		User user = new User(String.format("%016d", 10000 + users.size() + 1), identifier, p.get("password"));
		users.put(identifier, user);
		return obj("uid", user.uid, "access_token", token(user));
	}

	private String token(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	/** The zone the user's phone stamps its records in: the time_zone it told last (GMT+8 if none). */
	private static TimeZone zone(User u) {
		for (JSONObject profile : new JSONObject[] { u.profile, u.baby }) {
			if (profile != null && profile.has("time_zone")) {
				return TimeZone.getTimeZone(profile.optString("time_zone"));
			}
		}
		return GMT8;
	}

	private static JSONObject account(User u) throws JSONException {
		boolean mail = u.identifier.contains("@");
		JSONObject account = obj("uid", u.uid, "email", mail ? u.identifier : "", "mobile", mail ? "" : u.identifier);
		return u.profile == null ? account : account.put("user_profile", u.profile);
	}

	private JSONObject avatar(User u, boolean baby, byte[] body, String type) throws JSONException {
		byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
		int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0) + 4;
		int end = indexOf(body, boundary, start);
		String name = u.uid + (baby ? "-baby-" : "-") + nextId++ + ".jpg";
		avatars.put(name, Arrays.copyOfRange(body, start, end));
		String url = base + "/avatar/" + name;
		JSONObject profile = baby ? u.baby : u.profile;
		if (profile != null) {
			profile.put("avatar_url", url);
		}
		return obj("avatar_url", url);
	}

	private void post(User to, String content) throws JSONException {
		long now = System.currentTimeMillis();
		to.messages.add(obj("id", nextId++, "content", content, "create_time", format(new Date(now)), "createtime", now));
	}

	private static JSONObject airConditioner(User u, int cmd) throws JSONException {
		int[] ac = u.ac;
		boolean ok = cmd >= 1 && cmd <= 7 && (cmd <= 2 || ac[0] == 1);
		if (ok) {
			switch (cmd) {
			case 1: ac[0] = 1; break;
			case 2: ac[0] = 0; break;
			case 3: ac[1] = Math.min(30, ac[1] + 1); break;
			case 4: ac[1] = Math.max(17, ac[1] - 1); break;
			case 5: ac[2] = (ac[2] + 1) % AC_MODES.length; break;
			case 6: ac[3] = Math.min(3, ac[3] + 1); break;
			default: ac[3] = Math.max(1, ac[3] - 1); break;
			}
		}
		String state = ac[0] == 1 ? "on, " + ac[1] + " C, " + AC_MODES[ac[2]] + ", wind " + ac[3] : "off";
		return obj("result", ok ? 1 : 0, "message", state);
	}

	// Records and what is computed from them

	private JSONObject sync(List<JSONObject> into, String bizData) throws JSONException {
		List<JSONObject> received = new ArrayList<>();
		try {
			JSONObject biz = new JSONObject(bizData);
			for (Iterator<String> tags = biz.keys(); tags.hasNext();) {
				String tag = tags.next();
				JSONArray list = biz.getJSONArray(tag);
				for (int i = 0; i < list.length(); i++) {
					received.add(list.getJSONObject(i).put("tag", tag));
				}
			}
		} catch (JSONException | NullPointerException e) {
			return obj("result", 0);
		}
		for (JSONObject r : received) {
			if (!holds(into, r)) { // a record the app sends again while it waits for the answer is taken once
				into.add(r.put("id", String.valueOf(nextId++)).put("create_time", format(new Date())));
			}
		}
		return obj("result", 1);
	}

	/** Whether a stored record has the same fields and values as r, leaving out the id and create_time added here. */
	private static boolean holds(List<JSONObject> records, JSONObject r) {
		for (JSONObject stored : records) {
			boolean same = stored.length() == r.length() + 2; // every stored record has both
			for (Iterator<String> it = r.keys(); same && it.hasNext();) {
				String key = it.next();
				same = stored.has(key) && stored.opt(key).toString().equals(r.opt(key).toString());
			}
			if (same) {
				return true;
			}
		}
		return false;
	}

	private static String when(JSONObject r) {
		for (String key : TIME_KEYS) {
			if (r.has(key)) {
				return r.optString(key);
			}
		}
		for (Iterator<String> keys = r.keys(); keys.hasNext();) {
			String value = r.optString(keys.next());
			if (value.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
				return value;
			}
		}
		return "";
	}

	private static long start(JSONObject r) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(when(r)).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static long end(JSONObject r) {
		if (r.has("end_time")) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.optString("end_time")).getTime();
			} catch (ParseException e) {
				// falls back to the duration
			}
		}
		return start(r) + (long) (num(r, "duration") * 1000);
	}

	private static double num(JSONObject r, String... keys) {
		for (String key : keys) {
			if (r.has(key)) {
				double value = r.optDouble(key);
				return Double.isNaN(value) ? 0 : value;
			}
		}
		return 0;
	}

	private static double sum(List<JSONObject> records, String key) {
		double total = 0;
		for (JSONObject r : records) {
			total += num(r, key);
		}
		return total;
	}

	/** The records with the tag (any when null) on the day (any when null), oldest first. */
	private static List<JSONObject> of(List<JSONObject> records, String tag, String day) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : records) {
			if ((tag == null || tag.equals(r.optString("tag"))) && (day == null || when(r).startsWith(day))) {
				found.add(r);
			}
		}
		found.sort((a, b) -> when(a).compareTo(when(b)));
		return found;
	}

	private static double distance(JSONObject r) {
		if (r.has("distance")) {
			return num(r, "distance");
		}
		if (r.has("up_distance") || r.has("down_distance")) {
			return num(r, "up_distance") + num(r, "down_distance");
		}
		return num(r, "speed") * num(r, "duration");
	}

	private static void add(JSONObject into, String key, double value) throws JSONException {
		into.put(key, into.optDouble(key, 0) + value);
	}

	/** The day's sport totals; with byItem, one total per sport item. */
	private static JSONObject comm(List<JSONObject> records, String day, JSONObject byItem) throws JSONException {
		JSONObject total = obj("distance", 0, "calorie", 0, "duration", 0, "steps", 0, "walk_steps", 0, "run_steps", 0);
		for (JSONObject r : of(records, "sport", day)) {
			int item = r.optInt("sport_item_id");
			double steps = num(r, "steps", "step");
			for (JSONObject into : byItem == null ? new JSONObject[] { total }
					: new JSONObject[] { total, item(byItem, String.valueOf(item)) }) {
				add(into, "distance", distance(r));
				add(into, "calorie", num(r, "calorie"));
				add(into, "duration", num(r, "duration"));
				add(into, "steps", steps);
				add(into, "cnt", num(r, "cnt"));
			}
			if (item == 3 || item == 4) {
				add(total, item == 3 ? "walk_steps" : "run_steps", steps);
			}
		}
		for (String key : new String[] { "duration", "steps", "walk_steps", "run_steps" }) {
			total.put(key, (long) total.getDouble(key));
		}
		return total;
	}

	private static JSONObject item(JSONObject byItem, String item) throws JSONException {
		if (!byItem.has(item)) {
			byItem.put(item, new JSONObject());
		}
		return byItem.getJSONObject(item);
	}

	/** Records that follow each other within the gap (seconds) make one session. */
	private static List<List<JSONObject>> sessions(List<JSONObject> records, long gap) {
		List<List<JSONObject>> sessions = new ArrayList<>();
		long lastEnd = Long.MIN_VALUE;
		for (JSONObject r : records) {
			if (sessions.isEmpty() || start(r) - lastEnd > gap * 1000) {
				sessions.add(new ArrayList<JSONObject>());
			}
			sessions.get(sessions.size() - 1).add(r);
			lastEnd = Math.max(lastEnd, end(r));
		}
		return sessions;
	}

	private static JSONObject span(List<JSONObject> session) throws JSONException {
		long end = 0;
		for (JSONObject r : session) {
			end = Math.max(end, end(r));
		}
		return obj("from", when(session.get(0)), "to", format(new Date(end)));
	}

	private static JSONObject sleepSum(List<JSONObject> sleep) throws JSONException {
		long deep = 0, light = 0, awake = 0;
		for (JSONObject r : sleep) {
			long duration = (long) num(r, "duration");
			int type = r.optInt("sleep_type");
			deep += type == 1 ? duration : 0;
			light += type == 2 ? duration : 0;
			awake += type == 1 || type == 2 ? 0 : duration;
		}
		return obj("deep", deep, "light", light, "awake", awake);
	}

	private static long[] postures(List<JSONObject> sleep) {
		long[] stat = new long[4];
		for (JSONObject r : sleep) {
			int posture = r.optInt("posture_type", -1);
			if (posture >= 0 && posture < 4) {
				stat[posture] += (long) num(r, "duration");
			}
		}
		return stat;
	}

	/** The nights (sleep sessions) that end on the day. */
	private static List<JSONObject> nights(List<JSONObject> records, String day) throws JSONException {
		List<JSONObject> nights = new ArrayList<>();
		for (List<JSONObject> session : sessions(of(records, "sleep", null), 3600)) {
			JSONObject night = span(session);
			if (day == null || night.getString("to").startsWith(day)) {
				JSONObject sum = sleepSum(session);
				nights.add(night.put("deep", sum.get("deep")).put("light", sum.get("light")).put("awake", sum.get("awake")));
			}
		}
		return nights;
	}

	private static JSONArray sleepStat(List<JSONObject> records, String day) throws JSONException {
		return new JSONArray(nights(records, day));
	}

	private static JSONObject posture(List<JSONObject> records, String day) throws JSONException {
		long total = 0, ng = 0;
		for (JSONObject r : of(records, "posture", day)) {
			long duration = (long) num(r, "duration");
			total += duration;
			ng += r.optInt("posture_type") == 1 ? 0 : duration;
		}
		return obj("total", total, "ok", total - ng, "ng", ng);
	}

	private static JSONObject sleepDetail(List<JSONObject> records, String day, String idKey, String uid) throws JSONException {
		List<JSONObject> nights = nights(records, day);
		String from = nights.isEmpty() ? day + " 00:00:00" : nights.get(0).getString("from");
		String to = nights.isEmpty() ? day + " 23:59:59" : nights.get(nights.size() - 1).getString("to");
		JSONArray th = new JSONArray(), sleep = new JSONArray();
		List<JSONObject> sleepRecords = new ArrayList<>();
		for (JSONObject r : of(records, null, null)) {
			if (when(r).compareTo(from) < 0 || when(r).compareTo(to) > 0) {
				continue;
			}
			if ("th".equals(r.optString("tag"))) {
				th.put(obj("id", r.get("id"), idKey, uid, "temperature", num(r, "temperature"), "humidity",
						num(r, "humidity"), "record_time", when(r), "create_time", r.get("create_time")));
			} else if ("sleep".equals(r.optString("tag"))) {
				sleepRecords.add(r);
				sleep.put(obj("id", r.get("id"), idKey, uid, "duration", (long) num(r, "duration"), "create_time",
						r.get("create_time"), "sleep_type", r.optInt("sleep_type"), "start_time", when(r),
						"posture_type", r.optInt("posture_type")));
			}
		}
		JSONArray stat = new JSONArray();
		for (long value : postures(sleepRecords)) {
			stat.put(value);
		}
		return obj("from", from, "to", to, "th", th, "sleep", sleep, "posture_stat", stat);
	}

	private static List<JSONObject> events(List<JSONObject> records, boolean baby, TimeZone zone) throws JSONException {
		List<JSONObject> events = new ArrayList<>();
		for (JSONObject night : nights(records, null)) {
			events.add(night.put("status_type", 8).put("status_time", night.getString("from")));
		}
		if (baby) {
			for (JSONObject r : of(records, "posture", null)) {
				double minutes = Math.max(1, num(r, "duration") / 60);
				events.add(obj("status_type", 6, "from", when(r), "to", format(new Date(end(r))), "duration",
						(long) num(r, "duration"), "motion_freq", String.format(Locale.ROOT, "%.1f", num(r, "motion_times") / minutes)));
			}
			return events;
		}
		List<JSONObject> locations = of(records, "location", null);
		for (JSONObject r : of(records, "sport", null)) {
			int item = r.optInt("sport_item_id");
			if (!SPORT_EVENTS.contains(item)) {
				continue;
			}
			int located = 0;
			for (JSONObject point : locations) {
				String at = shift(when(point), GMT8, zone); // the app stamps run locations in GMT+8
				located |= at.compareTo(when(r)) >= 0 && at.compareTo(format(new Date(end(r)))) <= 0 ? 1 : 0;
			}
			long steps = (long) num(r, "steps", "step");
			events.add(obj("status_type", item, "from", when(r), "to", format(new Date(end(r))), "step", steps,
					"steps", steps, "cnt", (long) num(r, "cnt"), "duration", (long) num(r, "duration"), "calorie",
					num(r, "calorie"), "distance", distance(r), "up_floor", (long) num(r, "up_floors"), "down_floor",
					(long) num(r, "down_floors"), "has_location", located));
		}
		for (List<JSONObject> session : sessions(of(records, "posture", null), 300)) {
			JSONObject sit = posture(session, null);
			events.add(span(session).put("status_type", 6).put("total", sit.get("total")).put("ok", sit.get("ok"))
					.put("ng", sit.get("ng")));
		}
		return events;
	}

	/**
	 * Ten events that start before the time, newest first, their times in GMT+8. The time of asking
	 * comes in the phone's zone; paging on, the app sends the start of the last event it was given.
	 */
	private static JSONArray page(List<JSONObject> events, String before, TimeZone zone) throws JSONException {
		boolean given = false;
		for (JSONObject event : events) {
			for (String key : new String[] { "from", "to", "status_time" }) {
				if (event.has(key)) {
					event.put(key, shift(event.getString(key), zone, GMT8));
				}
			}
			given |= event.getString("from").equals(before);
		}
		before = before == null || given ? before : shift(before, zone, GMT8);
		events.sort((a, b) -> b.optString("from").compareTo(a.optString("from")));
		JSONArray page = new JSONArray();
		for (JSONObject event : events) {
			if (page.length() < 10 && (before == null || event.getString("from").compareTo(before) < 0)) {
				page.put(event);
			}
		}
		return page;
	}

	private static JSONObject multiDay(User u, String path, String from, String to) throws JSONException {
		LocalDate first = LocalDate.parse(from), last = LocalDate.parse(to);
		if (first.isAfter(last)) {
			LocalDate swap = first;
			first = last;
			last = swap;
		}
		JSONObject days = new JSONObject();
		for (LocalDate date = first; !date.isAfter(last); date = date.plusDays(1)) {
			String day = date.toString();
			if (path.endsWith("comm-stat")) {
				JSONObject byItem = new JSONObject();
				comm(u.records, day, byItem);
				if (byItem.length() > 0) {
					days.put(day, byItem);
				}
			} else if (path.endsWith("posture-stat")) {
				if (!of(u.records, "posture", day).isEmpty()) {
					days.put(day, posture(u.records, day));
				}
			} else if (path.startsWith("/api/baby/")) {
				List<JSONObject> nights = nights(u.babyRecords, day);
				if (!nights.isEmpty()) {
					JSONObject night = obj("deep", 0, "light", 0, "awake", 0, "from", nights.get(0).get("from"), "to",
							nights.get(nights.size() - 1).get("to"), "active_time",
							(long) sum(of(u.babyRecords, "posture", day), "duration"));
					for (JSONObject n : nights) {
						for (String key : new String[] { "deep", "light", "awake" }) {
							night.put(key, night.getLong(key) + n.getLong(key));
						}
					}
					days.put(day, night);
				}
			} else if (!nights(u.records, day).isEmpty()) {
				days.put(day, sleepStat(u.records, day));
			}
		}
		return days;
	}

	// Health kit: goals measured on today's records

	private static int goalIndex(String id) {
		for (int i = 0; i < GOALS.length; i++) {
			if (GOALS[i][0].equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static double measure(User u, String[] goal) throws JSONException {
		String day = format(new Date()).substring(0, 10);
		switch (goal[8]) {
		case "posture":
			JSONObject sit = posture(u.records, day);
			return sit.getLong("total") == 0 ? 0 : (double) sit.getLong("ok") / sit.getLong("total");
		case "sleep":
			long slept = 0;
			for (JSONObject night : nights(u.records, day)) {
				slept += night.getLong("deep") + night.getLong("light");
			}
			return slept;
		default:
			return comm(u.records, day, null).getDouble(goal[8]);
		}
	}

	private static String shown(String[] goal, double value) {
		return goal[7].equals("int") || goal[7].equals("date") ? String.valueOf((long) value)
				: String.valueOf(Math.round(value * 100) / 100.0);
	}

	private int members(String cate) {
		Set<User> members = new HashSet<>();
		for (User user : users.values()) {
			for (int goal : user.healthGoals) {
				if (GOALS[goalIndex(String.valueOf(goal))][1].equals(cate)) {
					members.add(user);
				}
			}
		}
		return members.size();
	}

	private JSONObject goal(User u, String[] g) throws JSONException {
		double real = measure(u, g);
		boolean done = real >= Double.parseDouble(g[5]);
		int count = 0, completed = 0;
		for (User user : users.values()) {
			if (user.healthGoals.contains(Integer.valueOf(g[0]))) {
				count++;
				completed += measure(user, g) >= Double.parseDouble(g[5]) ? 1 : 0;
			}
		}
		return obj("id", Integer.parseInt(g[0]), "cate_id", Integer.parseInt(g[1]), "cate_name",
				CATES[Integer.parseInt(g[1]) - 1][1], "goal_name", g[2], "goal_title", g[3], "goal_des", g[4],
				"goal_value", g[5], "goal_unit", g[6], "type", g[7], "goal_noti", "", "checked",
				u.healthGoals.contains(Integer.valueOf(g[0])) ? 1 : 0, "complete", String.valueOf(done), "create_time",
				startedAt, "user_count", count, "goal_user_count", completed, "real_value_1", shown(g, real),
				"real_value_2", "", "standard", done ? 1 : 0);
	}

	private Object healthKit(User u, String call, Map<String, String> p) throws JSONException {
		int index = goalIndex(p.get("goal_id"));
		Integer id = index < 0 ? null : Integer.valueOf(GOALS[index][0]);
		String liked = p.get("goal_id") + "/" + p.get("uid");
		switch (call) {
		case "get-cates":
			JSONArray cates = new JSONArray();
			for (String[] c : CATES) {
				cates.put(obj("h_id", Integer.parseInt(c[0]), "h_name", c[1], "h_dis", c[2], "h_img", "",
						"h_user_count", members(c[0]), "h_text_color", Integer.parseInt(c[3])));
			}
			return cates;
		case "get-cate-goals":
		case "get-user-goals":
			JSONArray goals = new JSONArray();
			for (String[] g : GOALS) {
				if (call.equals("get-cate-goals") ? g[1].equals(p.get("cate_id"))
						: u.healthGoals.contains(Integer.valueOf(g[0]))) {
					goals.put(goal(u, g));
				}
			}
			return goals;
		case "add-health-goal":
			return obj("result", id != null && u.healthGoals.add(id) ? 1 : 0);
		case "remove-health-goal":
			return obj("result", id != null && u.healthGoals.remove(id) ? 1 : 0);
		case "add-health-goal-good":
			User owner = null;
			if (id == null) {
				return obj("result", 0);
			}
			for (User user : users.values()) {
				owner = user.uid.equals(p.get("uid")) && user.healthGoals.contains(id) ? user : owner;
			}
			if (owner == null) {
				return obj("result", 0);
			}
			if (!likes.containsKey(liked)) {
				likes.put(liked, new HashSet<String>());
			}
			if (likes.get(liked).add(u.uid)) {
				String nick = u.profile == null ? u.identifier : u.profile.optString("nick", u.identifier);
				post(owner, nick + " liked your progress: " + GOALS[index][3]);
			}
			return obj("result", 1);
		case "remove-health-goal-good":
			return obj("result", likes.containsKey(liked) && likes.get(liked).remove(u.uid) ? 1 : 0);
		case "get-goal-rank":
			if (id == null) {
				return null;
			}
			String[] g = GOALS[index];
			List<User> ranked = new ArrayList<>();
			Map<User, Double> values = new HashMap<>();
			for (User user : users.values()) {
				if (user.healthGoals.contains(id)) {
					ranked.add(user);
					values.put(user, measure(user, g));
				}
			}
			ranked.sort((a, b) -> Double.compare(values.get(b), values.get(a)));
			JSONArray ranks = new JSONArray();
			for (int i = 0; i < ranked.size(); i++) {
				User user = ranked.get(i);
				Set<String> likers = likes.get(g[0] + "/" + user.uid);
				JSONObject who = obj("uid", user.uid);
				if (user.profile != null) {
					who.put("user_profile", user.profile);
				}
				double value = values.get(user) * (g[7].equals("percent") ? 100 : 1);
				ranks.put(obj("rank", String.valueOf(i + 1), "real_value", (long) value, "goal_good",
						likers == null ? 0 : likers.size(), "has_good",
						String.valueOf(likers != null && likers.contains(u.uid)), "user", who));
			}
			return obj("rank", String.valueOf(ranked.indexOf(u) + 1), "real_value", shown(g, measure(u, g)), "ranks", ranks);
		}
		return null;
	}

	// Versions, templates, weather

	private JSONObject version(String kind, String current) throws Exception {
		Pattern name = Pattern.compile(Pattern.quote(String.valueOf(kind)) + "-([0-9][0-9.]*[0-9]|[0-9])\\.[^.]+");
		File newest = null;
		String newestVersion = current == null ? "0" : current;
		File[] files = folder.listFiles();
		for (File f : files == null ? new File[0] : files) {
			Matcher m = name.matcher(f.getName());
			if (m.matches() && compare(m.group(1), newestVersion) > 0) {
				newest = f;
				newestVersion = m.group(1);
			}
		}
		if (newest == null) {
			return obj("result", 1);
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(read(new FileInputStream(newest)))) {
			md5.append(String.format("%02x", b));
		}
		return obj("result", 0, "available_ver", newestVersion, "upgrade_url", base + "/files/" + newest.getName(),
				"md5", md5.toString());
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = (i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0)
					- (i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private JSONObject template(String version) throws JSONException {
		JSONObject newest = null;
		for (JSONObject t : templates) {
			if (compare(t.getString("version"), newest == null ? String.valueOf(version) : newest.getString("version")) > 0) {
				newest = t;
			}
		}
		return newest == null ? obj("result", "0") : newest;
	}

	/** The weather given for the city or a name it starts (any city when none is named). */
	private JSONObject weather(String city) throws JSONException {
		for (Map.Entry<String, JSONObject> entry : weather.entrySet()) {
			if (city == null || entry.getKey().startsWith(city)) {
				return new JSONObject(entry.getValue().toString()).put("city", entry.getKey());
			}
		}
		return null;
	}

	// HTTP and JSON helpers

	private void file(HttpExchange ex, File f) throws IOException {
		if (!f.isFile() || !f.getParentFile().equals(folder)) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = read(new FileInputStream(f));
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, "application/octet-stream", data);
			return;
		}
		String[] bounds = range.substring(6).split("-", -1);
		int from = Integer.parseInt(bounds[0]);
		int to = bounds[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(bounds[1]));
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1));
	}

	private static void json(HttpExchange ex, Object body) throws IOException {
		if (body == null) {
			send(ex, 404, JSON, "{\"result\":0}".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void merge(JSONObject into, Map<String, String> fields) throws JSONException {
		for (Map.Entry<String, String> field : fields.entrySet()) {
			into.put(field.getKey(), field.getValue());
		}
	}

	private static JSONObject obj(Object... pairs) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** A time stamped in one zone, told in another. */
	private static String shift(String time, TimeZone from, TimeZone to) {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		in.setTimeZone(from);
		out.setTimeZone(to);
		try {
			return out.format(in.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return data.length;
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
