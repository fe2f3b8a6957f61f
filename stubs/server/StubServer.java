// Stand-in for the app's backend at http://203.0.113.10 (not served here): answers the app's /app/... paths from the records in data.json, and carries the chat stand-in's messages (/im/...).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.zip.*;

import javax.crypto.Cipher;

/**
 * Run alone: java -cp <classes> server.StubServer <port> [dataFile]; in-process: StubServer.start(0) returns the port.
 * Times in data.json are relative to the day it is loaded: "D HH:mm" is D days from today, "~N" is N minutes ago (not before today).
 */
public class StubServer {
	// The app's public key (utils/RSAUtils): values the app sends RSA-encoded are compared with our own encoding.
	static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRlw1809ZrYQ3lLNJzT5Y8QzsOGMKkHcotkhtS9mjo2KA87srCWuwbZl+sml9DaUhqLv7SY0yLCQG1duUA/xDzN+kUpjsuKS/8KQHsODSsH8UNqJAthHgshfNmtBXC5eBZkwK2/cpw4MBGYrq50y8cf0Hg1Tcj1p9wGDg/KgBgmwIDAQAB";
	static final int CHAT = 0, RESER = 1, RESCUE = 2;
	// Minutes within which a chat message must be answered, a booking or a rescue handled, to count as in time.
	static final int[] LIMIT = {30, 120, 30};
	static final String[] KIND = {"", "保养", "保修", "保险", "生日"};
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), DOTS = DateTimeFormatter.ofPattern("yyyy.MM.dd");
	static final Object LOCK = new Object();
	static final Random RANDOM = new Random();

	static class User { String id, username, realName, mobile, avatar, pwd; int type, gender; }
	static class Member { String id, adviser, username, realName, letter, plate, series, mobile, avatar; LocalDate online; }
	static class Reminder { String id, member; int kind, status; LocalDate expire; } // status 0 not reminded, 1 reminded, 2 handled
	static class Item { String id, member, service; long created, booked; Long handled; } // a booking or a rescue
	static class Chat { String id, adviser, member, type, text, url, thumb, address; boolean in; long time, size; int length; Double lat, lng; }
	static class Apply { String id, member, from, to, reason, jjReason = ""; int status; long created; }
	static class Activity { String id, title, picture, content; int type; LocalDate start, end; }
	static class Notice { String id, to, title, content; int type; long created; Set<String> readBy = new HashSet<>(); }
	record Ev(String adviser, LocalDate day, boolean late, boolean open) {}

	static HttpServer http;
	static Path dataDir;
	static Map<String, Object> business, version;
	static Map<String, User> users = new LinkedHashMap<>();
	static Map<String, Member> members = new LinkedHashMap<>();
	static List<Reminder> reminders = new ArrayList<>();
	static List<Item> reservations = new ArrayList<>(), rescues = new ArrayList<>();
	static List<Chat> chats = new ArrayList<>();
	static List<Apply> applies = new ArrayList<>();
	static List<Activity> activities = new ArrayList<>();
	static List<Notice> notices = new ArrayList<>();
	static final Map<String, String> captchas = new HashMap<>(), encoded = new HashMap<>();
	static final Map<String, List<Map<String, Object>>> queues = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	/** The usage statistics posted to /app/act/stat/..., each as its path and form, for tests to read. */
	public static final List<String> stats = Collections.synchronizedList(new ArrayList<>());

	public static void main(String[] args) throws Exception {
		int port = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("server stand-in: http://127.0.0.1:" + port);
	}

	public static int start(int port) throws IOException {
		return start(port, "stubs/server/data.json");
	}

	public static synchronized int start(int port, String dataFile) throws IOException {
		stop();
		synchronized (LOCK) {
			load(Paths.get(dataFile));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", StubServer::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** The SMS code last sent to a mobile number (what the console prints), for tests to read. */
	public static String smsCode(String mobile) {
		synchronized (LOCK) {
			return captchas.get(mobile);
		}
	}

	// ---- data ----

	@SuppressWarnings("unchecked")
	static void load(Path file) throws IOException {
		dataDir = file.toAbsolutePath().getParent();
		Map<String, Object> d = (Map<String, Object>) new Json(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).value();
		business = (Map<String, Object>) d.get("business");
		version = (Map<String, Object>) d.get("version");
		users.clear(); members.clear(); reminders.clear(); reservations.clear(); rescues.clear(); chats.clear();
		applies.clear(); activities.clear(); notices.clear(); captchas.clear(); queues.clear(); files.clear(); stats.clear();
		for (Map<String, Object> o : (List<Map<String, Object>>) d.get("users")) {
			User u = new User();
			u.id = s(o, "id"); u.type = i(o, "type"); u.username = s(o, "username"); u.realName = s(o, "realName");
			u.gender = i(o, "gender"); u.mobile = s(o, "mobile"); u.avatar = s(o, "avatar"); u.pwd = enc(s(o, "password"));
			users.put(u.id, u);
		}
		for (Map<String, Object> o : (List<Map<String, Object>>) d.get("members")) {
			Member m = new Member();
			m.id = s(o, "memberID"); m.adviser = s(o, "adviser"); m.username = s(o, "username"); m.realName = s(o, "realName");
			m.letter = s(o, "firstLetter"); m.plate = s(o, "plateNumber"); m.series = s(o, "seriesName"); m.mobile = s(o, "mobile");
			m.avatar = s(o, "avatar"); m.online = LocalDate.now().plusDays(i(o, "online"));
			members.put(m.id, m);
		}
		for (List<Object> a : (List<List<Object>>) d.get("reminders")) {
			Reminder r = new Reminder();
			r.id = a.get(0).toString(); r.member = a.get(1).toString(); r.kind = ((Number) a.get(2)).intValue();
			r.expire = LocalDate.now().plusDays(((Number) a.get(3)).intValue()); r.status = ((Number) a.get(4)).intValue();
			reminders.add(r);
		}
		items((List<List<Object>>) d.get("reservations"), reservations, true);
		items((List<List<Object>>) d.get("rescues"), rescues, false);
		for (Map<String, Object> o : (List<Map<String, Object>>) d.get("chats")) {
			for (Object line : (List<Object>) o.get("lines")) {
				String[] p = line.toString().split(" ", 3);
				Chat c = new Chat();
				c.adviser = s(o, "adviser"); c.member = s(o, "member"); c.in = p[1].equals("m");
				c.time = at(p[0].startsWith("~") ? p[0] : o.get("day") + " " + p[0]);
				if (p[2].startsWith("[img]")) {
					c.type = "img"; c.url = p[2].substring(5);
				} else if (p[2].startsWith("[loc]")) {
					String[] l = p[2].substring(5).split(",", 3);
					c.type = "loc"; c.lat = Double.valueOf(l[0]); c.lng = Double.valueOf(l[1]); c.address = l[2];
				} else {
					c.type = "txt"; c.text = p[2];
				}
				c.id = "c" + (chats.size() + 1);
				chats.add(c);
			}
		}
		sortChats();
		for (Map<String, Object> o : (List<Map<String, Object>>) d.get("applies")) {
			Apply a = new Apply();
			a.id = s(o, "applyID"); a.member = s(o, "memberID"); a.from = s(o, "from"); a.to = s(o, "to"); a.reason = s(o, "reason");
			a.status = i(o, "status"); a.created = at(s(o, "createTime"));
			if (o.get("jjReason") != null) a.jjReason = s(o, "jjReason");
			applies.add(a);
		}
		for (Map<String, Object> o : (List<Map<String, Object>>) d.get("activities")) {
			Activity a = new Activity();
			a.id = s(o, "activityID"); a.type = i(o, "type"); a.title = s(o, "title"); a.picture = s(o, "picture"); a.content = s(o, "content");
			a.start = LocalDate.now().plusDays(i(o, "start")); a.end = LocalDate.now().plusDays(i(o, "end"));
			activities.add(a);
		}
		for (Map<String, Object> o : (List<Map<String, Object>>) d.get("notices")) {
			Notice n = new Notice();
			n.id = s(o, "msgID"); n.to = s(o, "to"); n.type = i(o, "type"); n.title = s(o, "title"); n.content = s(o, "content");
			n.created = at(s(o, "createTime"));
			if (o.get("readBy") != null) for (Object r : (List<Object>) o.get("readBy")) n.readBy.add(r.toString());
			notices.add(n);
		}
		notices.sort(Comparator.comparingLong((Notice n) -> n.created).reversed());
	}

	// Rows [ID, memberID, created, (booked,) handled or null, (service)]; kept newest first.
	static void items(List<List<Object>> rows, List<Item> into, boolean booking) {
		for (List<Object> a : rows) {
			Item r = new Item();
			r.id = a.get(0).toString(); r.member = a.get(1).toString(); r.created = at(a.get(2).toString());
			Object h = a.get(booking ? 4 : 3);
			r.handled = h == null ? null : at(h.toString());
			if (booking) {
				r.booked = at(a.get(3).toString()); r.service = a.get(5).toString();
			}
			into.add(r);
		}
		into.sort(Comparator.comparingLong((Item r) -> r.created).reversed());
	}

	// Oldest first, each time distinct so that msgdetail's "created" cursor never skips a message.
	static void sortChats() {
		chats.sort(Comparator.comparingLong(c -> c.time));
		for (int k = 1; k < chats.size(); k++) if (chats.get(k).time <= chats.get(k - 1).time) chats.get(k).time = chats.get(k - 1).time + 1;
	}

	static long at(String spec) {
		LocalDateTime now = LocalDateTime.now();
		if (spec.startsWith("~")) {
			LocalDateTime t = now.minusMinutes(Long.parseLong(spec.substring(1))), midnight = now.toLocalDate().atStartOfDay();
			return ms(t.isBefore(midnight) ? midnight : t);
		}
		String[] p = spec.split(" ");
		return ms(now.toLocalDate().plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1])));
	}

	static long ms(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static LocalDate day(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	static String minute(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(MINUTE);
	}

	static String s(Map<String, Object> o, String k) {
		return String.valueOf(o.get(k));
	}

	static int i(Map<String, Object> o, String k) {
		return ((Number) o.get(k)).intValue();
	}

	// ---- RSA, as the app encodes: RSA/ECB/NoPadding with the public key, Base64 ----

	static String enc(String plain) {
		return encoded.computeIfAbsent(plain, p -> {
			try {
				var key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
				Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
				c.init(Cipher.ENCRYPT_MODE, key);
				return Base64.getEncoder().encodeToString(c.doFinal(p.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static String strip(String s) {
		return s == null ? "" : s.replaceAll("\\s", "");
	}

	static User auth(String token) {
		String t = strip(token);
		for (User u : users.values()) if (enc(u.id).equals(t)) return u;
		return null;
	}

	// ---- HTTP ----

	static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> f = form(ex);
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			synchronized (LOCK) {
				if (path.startsWith("/upload/")) {
					type = "image/png";
					// Every /upload/ path gets a made-up one-colour picture chosen from the path's
					// hash, whether or not anything was ever uploaded under that name.
					body = png(path);
				} else if (path.startsWith("/im/file/") && files.containsKey(path.substring(9))) {
					type = Optional.ofNullable(java.net.URLConnection.guessContentTypeFromName(path)).orElse("application/octet-stream");
					body = files.get(path.substring(9));
				} else if (path.equals("/app/activity/detail")) {
					type = "text/html;charset=UTF-8";
					body = detail(f.get("activityID")).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/download/app.apk") && Files.exists(dataDir.resolve("app.apk"))) {
					type = "application/vnd.android.package-archive";
					body = Files.readAllBytes(dataDir.resolve("app.apk"));
				} else {
					Object reply;
					try {
						reply = api(path, f, host);
					} catch (RuntimeException e) {
						System.out.println(path + ": " + e);
						reply = fail(10001, "参数错误");
					}
					if (reply == null) {
						status = 404;
						reply = fail(10001, "接口不存在");
					}
					body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = Json.write(fail(10001, "服务器错误")).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery(), b = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((q == null ? "" : q) + "&" + b).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) f.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	static Map<String, Object> ok(List<?> data) {
		return m("result", m("code", 10000, "msg", "成功"), "data", data);
	}

	static Map<String, Object> ok() {
		return ok(List.of());
	}

	static Map<String, Object> one(Object row) {
		return ok(List.of(row));
	}

	static Map<String, Object> fail(int code, String msg) {
		return m("result", m("code", code, "msg", msg), "data", List.of());
	}

	static <T> List<T> page(List<T> l, Map<String, String> f) {
		int size = Integer.parseInt(f.getOrDefault("pageSize", "20")), from = Math.min(l.size(), (Integer.parseInt(f.getOrDefault("pageNo", "1")) - 1) * size);
		return l.subList(from, Math.min(l.size(), from + size));
	}

	static LocalDate date(String s) {
		return LocalDate.parse(s.substring(0, 10));
	}

	// ---- the paths ----

	@SuppressWarnings("unchecked")
	static Object api(String p, Map<String, String> f, String host) {
		if (p.startsWith("/app/act/stat/")) {
			stats.add(p + " " + new TreeMap<>(f));
			return ok();
		}
		if (p.startsWith("/im/")) return im(p, f);
		switch (p) {
			case "/app/login":
				for (User u : users.values())
					if ((u.username.equals(f.get("username")) || u.mobile.equals(f.get("username"))) && u.pwd.equals(strip(f.get("password"))))
						return one(m("token", u.id, "avatar", u.avatar, "userType", u.type));
				return fail(10001, "用户名或密码错误");
			case "/app/sms/lbsend":
				for (User u : users.values())
					if (enc(u.mobile).equals(strip(f.get("mobile")))) {
						String code = String.format("%06d", RANDOM.nextInt(1000000));
						captchas.put(u.mobile, code);
						// Nothing is sent to the phone here: the code is only printed to the
						// console and kept in captchas, for smsCode and resetpwd to read.
						System.out.println("[短信] " + u.mobile + " 验证码：" + code);
						return ok();
					}
				return fail(10001, "该手机号未注册");
			case "/app/appVersion": {
				Map<String, Object> v = new LinkedHashMap<>(version);
				v.put("downloadURL", host + "/download/app.apk");
				Map<String, Object> r = one(v);
				if (v.get("version").equals(f.get("versionCode"))) ((Map<String, Object>) r.get("result")).put("msg", "已是最新版本");
				return r;
			}
		}
		User u = auth(f.get("token"));
		if (u == null) return fail(10004, "账号异常，请重新登录");
		LocalDate today = LocalDate.now();
		if (p.startsWith("/app/manage/stat/reser") || p.startsWith("/app/manage/stat/rescue")) return stat(p.split("/"), f);
		switch (p) {
			// ---- own account ----
			case "/app/advman/freezeCheck":
				return ok();
			case "/app/advman/resetpwd": {
				String mobile = f.get("mobile"), code = captchas.get(mobile);
				for (User x : users.values())
					if (x.mobile.equals(mobile) && code != null && code.equals(f.get("captcha"))) {
						x.pwd = strip(f.get("newPwd"));
						captchas.remove(mobile);
						return ok();
					}
				return fail(10001, "验证码错误");
			}
			case "/app/advman/getMaintainInfo":
				return one(m("advMobile", u.mobile, "advRealName", u.realName, "advGender", u.gender, "busName", business.get("name"),
						"busAddress", business.get("address"), "busTelephone", business.get("telephone"), "busPicture", business.get("picture"),
						"advAvatar", u.avatar, "unReadMess", notices(u, null).stream().filter(n -> !n.readBy.contains(u.id)).count()));
			case "/app/advman/updateInfo":
				if (f.get("realName") != null) u.realName = f.get("realName");
				if (f.get("gender") != null) u.gender = Integer.parseInt(f.get("gender"));
				return ok();
			case "/app/advman/notice/list":
				return ok(notices(u, f.get("type")).stream().map(n -> m("msgID", n.id, "title", n.title, "content", n.content,
						"createTime", minute(n.created), "status", n.readBy.contains(u.id) ? 1 : 0)).toList());
			case "/app/advman/notice/read":
				for (Notice n : notices) if (n.id.equals(f.get("msgID"))) n.readBy.add(u.id);
				return ok();
			// ---- adviser ----
			case "/app/adviser/advCount": {
				List<Member> ms = membersOf(u.id);
				return one(m("todayReceive", chats.stream().filter(c -> c.adviser.equals(u.id) && day(c.time).equals(today)).map(c -> c.member).distinct().count(),
						"todayOnline", ms.stream().filter(x -> x.online.equals(today)).count(),
						"todayReservation", bookingsOf(u.id).stream().filter(r -> day(r.created).equals(today)).count(),
						"userTotal", ms.size(), "vrCount", ms.stream().mapToInt(x -> open(x.id).size()).sum()));
			}
			case "/app/adviser/advCount/listReservation": {
				LocalDate d = date(f.get("date"));
				return ok(page(bookingsOf(u.id).stream().filter(r -> day(r.created).equals(d)).map(StubServer::booking).toList(), f));
			}
			case "/app/adviser/reser/list": {
				List<Item> all = bookingsOf(u.id);
				long untreated = all.stream().filter(r -> r.handled == null).count();
				boolean wantOpen = "1".equals(f.get("status"));
				return one(m("untreatedCount", untreated, "treatedCount", all.size() - untreated,
						"list", page(all.stream().filter(r -> (r.handled == null) == wantOpen).map(StubServer::booking).toList(), f)));
			}
			case "/app/adviser/reser/mark":
				for (Item r : bookingsOf(u.id))
					if (r.id.equals(f.get("reservationID"))) {
						if ("2".equals(f.get("type")) && r.handled == null) r.handled = System.currentTimeMillis();
						return ok();
					}
				return fail(10001, "预约不存在");
			case "/app/adviser/advCount/remindCount": {
				int[] c = new int[8];
				for (Member x : membersOf(u.id)) for (Reminder r : open(x.id)) c[(r.kind - 1) * 2 + r.status]++;
				Map<String, Object> out = new LinkedHashMap<>();
				String[] pre = {"by", "bx", "bi", "sr"};
				for (int k = 0; k < 4; k++) {
					out.put(pre[k] + "dqs", c[k * 2] + c[k * 2 + 1]);
					out.put(pre[k] + "dqsytx", c[k * 2 + 1]);
					out.put(pre[k] + "dqswtx", c[k * 2]);
				}
				return one(out);
			}
			case "/app/adviser/advCount/needRemindMemList":
				return ok(needRemind(u.id));
			case "/app/manage/adv/needRemindMemList":
				return ok(needRemind(f.get("advID")));
			case "/app/adviser/advCount/remindMemList":
			case "/app/manage/adv/remindMemList":
				return ok(open(f.get("memberID")).stream().map(StubServer::reminder).toList());
			case "/app/adviser/advCount/markReminStatus":
				for (Reminder r : reminders)
					if (r.id.equals(f.get("ID"))) {
						r.status = Math.max(r.status, Integer.parseInt(f.get("type")));
						return ok();
					}
				return fail(10001, "提醒不存在");
			case "/app/adviser/advCount/listAdvMember": {
				String q = f.getOrDefault("userName", "");
				return ok(page(membersOf(u.id).stream().filter(x -> x.realName.contains(q) || x.username.contains(q) || x.plate.contains(q))
						.sorted(Comparator.comparing((Member x) -> x.letter).thenComparing(x -> x.realName)).map(StubServer::member).toList(), f));
			}
			case "/app/adviser/getMember":
				return ok(membersOf(u.id).stream().map(StubServer::member).toList());
			case "/app/adviser/checkMemVehCount":
				return ok(List.of(membersOf(u.id).stream().filter(x -> !open(x.id).isEmpty()).count()));
			case "/app/manage/checkAdvMemVehCount":
				return ok(List.of(membersOf(f.get("advID")).stream().filter(x -> !open(x.id).isEmpty()).count()));
			case "/app/adviser/checkMemByAdvID":
				return ok(List.of(open(f.get("memberID")).size()));
			case "/app/adviser/memberDetail":
				return one(member(members.get(f.get("memberID"))));
			// ---- activities ----
			case "/app/manAdv/activity/list":
				return ok(page(activities.stream().filter(a -> String.valueOf(a.type).equals(f.get("type")))
						.sorted(Comparator.comparing((Activity a) -> a.start).reversed())
						.map(a -> m("activityID", a.id, "picture", a.picture, "title", a.title,
								"status", today.isBefore(a.start) ? "未开始" : today.isAfter(a.end) ? "已结束" : "进行中",
								"startTime", a.start.format(DOTS), "endTime", a.end.format(DOTS))).toList(), f));
			// ---- supervisor: chats ----
			case "/app/manager/messages":
				return ok(advisers().stream().map(a -> m("userID", a.id, "username", a.realName, "avatar", a.avatar,
						"count", chats.stream().filter(c -> !c.in && c.adviser.equals(a.id) && day(c.time).equals(today)).count())).toList());
			case "/app/manager/singlemsg": {
				Map<String, Chat> last = new LinkedHashMap<>();
				for (Chat c : chats) if (c.adviser.equals(f.get("managerId"))) { last.remove(c.member); last.put(c.member, c); }
				List<Map<String, Object>> rows = new ArrayList<>();
				for (Chat c : last.values()) {
					Member x = members.get(c.member);
					rows.add(0, m("userID", x.id, "username", x.username, "avatar", x.avatar, "msg", summary(c), "time", minute(c.time)));
				}
				return ok(rows);
			}
			case "/app/manager/msgdetail": {
				long before = Long.parseLong(f.getOrDefault("created", "0"));
				List<Chat> l = chats.stream().filter(c -> c.adviser.equals(f.get("managerId")) && c.member.equals(f.get("userID")) && (before == 0 || c.time < before)).toList();
				return ok(l.subList(Math.max(0, l.size() - 20), l.size()).stream().map(c -> message(c, host)).toList());
			}
			case "/app/manager/statistic/list": {
				LocalDate[] per = summary(f.get("type"), date(f.get("date")));
				return ok(adviserRows(CHAT, per));
			}
			case "/app/manager/statistic/groupbetween":
				return one(m("list", adviserRows(CHAT, new LocalDate[]{date(f.get("startTime")), date(f.get("endTime"))})));
			case "/app/manager/statistic": {
				String adv = f.get("adviserId"), t = f.get("type");
				List<Map<String, Object>> rows = new ArrayList<>();
				for (LocalDate[] unit : series(t, date(f.get("date")), "after".equals(f.get("beforeOrAfter")), false, 10)) {
					int[] c = count(CHAT, adv, unit[0], unit[1]);
					Map<String, Object> r = m("amount", c[0], "overdueUntreated", c[1]);
					if (t.equals("week")) { r.put("firstday", unit[0].toString()); r.put("endday", unit[1].toString()); }
					else r.put("date", t.equals("month") ? unit[0].toString().substring(0, 7) : unit[0].toString());
					rows.add(r);
				}
				if (rows.isEmpty()) return ok();
				User a = users.get(adv);
				return one(m("avatar", a.avatar, "realName", a.realName, "avg", rate(count(CHAT, adv, null, null)), "list", rows));
			}
			case "/app/manager/statistic/between": {
				String adv = f.get("adviserId");
				int[] c = count(CHAT, adv, date(f.get("start")), date(f.get("end")));
				User a = users.get(adv);
				return one(m("amount", c[0], "overdueUntreated", c[1], "avatar", a.avatar, "realName", a.realName, "avg", rate(count(CHAT, adv, null, null))));
			}
			// ---- supervisor: change of adviser ----
			case "/app/manage/commMan/countChangeApply":
				return ok(List.of(applies.stream().filter(a -> a.status == 0).count()));
			case "/app/manage/adviser/applyChangeList":
				return ok(applies.stream().filter(a -> (a.status == 0) == "1".equals(f.get("type"))).sorted(Comparator.comparingLong((Apply a) -> a.created).reversed())
						.map(a -> m("applyID", a.id, "adviserName", users.get(a.from).realName, "memberAvatar", members.get(a.member).avatar, "status", a.status,
								"createTime", a.created, "username", members.get(a.member).username, "reason", a.reason, "jjReason", a.jjReason)).toList());
			case "/app/manage/adviser/applyAudit":
				for (Apply a : applies)
					if (a.id.equals(f.get("applyID"))) {
						if (a.status != 0) return fail(10001, "该申请已处理");
						a.status = Integer.parseInt(f.get("type"));
						if (a.status == 1) members.get(a.member).adviser = a.to;
						else a.jjReason = f.getOrDefault("reason", "");
						return ok();
					}
				return fail(10001, "申请不存在");
			// ---- supervisor: bookings, customers, statistics ----
			case "/app/manage/reser/list": {
				List<Map<String, Object>> rows = new ArrayList<>();
				for (User a : advisers()) {
					int[] c = new int[3];
					for (Item r : bookingsOf(a.id)) c[r.handled != null ? 2 : late(r, RESER) ? 1 : 0]++;
					rows.add(m("userID", a.id, "realName", a.realName, "avatar", a.avatar, "untreatedCount", c[0], "timeOutUntreatedCount", c[1],
							"treatedCount", c[2], "gender", a.gender, "mobile", a.mobile));
				}
				return one(m("list", rows));
			}
			case "/app/manage/reser/detail":
				return one(m("list", page(bookingsOf(f.get("adviserID")).stream().map(StubServer::booking).toList(), f)));
			case "/app/manage/stat/index": {
				int[] rescue = count(RESCUE, null, null, null), resers = count(RESER, null, null, null), chat = count(CHAT, null, null, null);
				return one(m("rescue", m("total", rescue[0], "untreatedCount", rescue[2], "timeRate", rate(rescue)),
						"resers", m("total", resers[0], "untreatedCount", resers[2], "timeRate", rate(resers)),
						"chat", m("total", chat[0], "timeOutUntreatedCount", chat[1], "timeRate", rate(chat)),
						"user", m("total", members.size(), "todayOnline", members.values().stream().filter(x -> x.online.equals(today)).count())));
			}
			case "/app/manage/stat/getAdvList":
				return ok(advisers().stream().map(a -> m("userID", a.id, "advName", a.realName, "total", membersOf(a.id).size(), "avatar", a.avatar)).toList());
			case "/app/manage/stat/listAdvMember": {
				List<Member> ms = membersOf(f.get("advID"));
				return one(m("total", ms.size(), "data", page(ms.stream().map(StubServer::member).toList(), f)));
			}
		}
		return null;
	}

	// /app/manage/stat/{reser|rescue}[/detail/{day|week|month|timeBucket}|/avg]
	static Object stat(String[] s, Map<String, String> f) {
		int kind = s[4].equals("reser") ? RESER : RESCUE;
		if (s.length == 5) {
			LocalDate[] per = "5".equals(f.get("type")) ? new LocalDate[]{date(f.get("startTime")), date(f.get("endTime"))}
					: summary(new String[]{"", "day", "week", "month", "day"}[Integer.parseInt(f.get("type"))], date(f.get("time")));
			return one(m("list", adviserRows(kind, per)));
		}
		String adv = f.get("adviserID");
		if (s[5].equals("avg")) return one(m("timeRate", rate(count(kind, adv, null, null))));
		if (s[6].equals("timeBucket")) {
			int[] c = count(kind, adv, date(f.get("startTime")), date(f.get("endTime")));
			return one(m("total", c[0], "timeOutUntreatedCount", c[1]));
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (LocalDate[] unit : series(s[6], date(f.get("time")), "3".equals(f.get("way")), true, Integer.parseInt(f.getOrDefault("pageSize", "20")))) {
			int[] c = count(kind, adv, unit[0], unit[1]);
			Map<String, Object> r = m("total", c[0], "timeOutUntreatedCount", c[1]);
			if (s[6].equals("day")) r.put("time", unit[0].toString());
			else if (s[6].equals("week")) { r.put("startTime", unit[0].toString()); r.put("endTime", unit[1].toString()); }
			else r.put("month", unit[0].toString().substring(0, 7));
			rows.add(r);
		}
		return ok(rows);
	}

	// ---- chat carrier for the chat stand-in ----

	static Object im(String p, Map<String, String> f) {
		if (p.equals("/im/fetch")) {
			List<Map<String, Object>> q = queues.remove(f.get("user"));
			return ok(q == null ? List.of() : q);
		}
		if (!p.equals("/im/send")) return null;
		String id = f.getOrDefault("msgId", "im" + System.nanoTime()), from = f.get("from"), to = f.get("to"), type = f.get("type");
		Map<String, Object> msg = m("msgId", id, "from", from, "to", to, "type", type, "time", Long.parseLong(f.getOrDefault("time", "" + System.currentTimeMillis())));
		for (String k : new String[]{"text", "lat", "lng", "address"}) if (f.get(k) != null) msg.put(k, f.get(k));
		if (f.get("length") != null) msg.put("length", Integer.parseInt(f.get("length")));
		Map<String, Object> answer = m("msgId", id);
		String safe = id.replaceAll("[^A-Za-z0-9_-]", "_"), name = f.getOrDefault("fileName", "");
		byte[] bytes = null;
		if (f.get("file") != null) {
			bytes = Base64.getMimeDecoder().decode(f.get("file"));
			name = safe + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "");
			files.put(name, bytes);
			msg.put("url", "/im/file/" + name);
			answer.put("url", "/im/file/" + name);
		}
		if (f.get("thumb") != null) {
			files.put(safe + "_thumb.jpg", Base64.getMimeDecoder().decode(f.get("thumb")));
			msg.put("thumbUrl", "/im/file/" + safe + "_thumb.jpg");
			answer.put("thumbUrl", "/im/file/" + safe + "_thumb.jpg");
		}
		queues.computeIfAbsent(to, k -> new ArrayList<>()).add(msg);
		// A message between an adviser and a customer also goes into the chat records the supervisor reads.
		boolean in = users.containsKey(to) && members.containsKey(from);
		if (in || users.containsKey(from) && members.containsKey(to)) {
			Chat c = new Chat();
			c.id = id; c.in = in; c.adviser = in ? to : from; c.member = in ? from : to; c.time = (Long) msg.get("time");
			c.type = Map.of("txt", "txt", "image", "img", "location", "loc", "voice", "audio", "video", "video").getOrDefault(type, "txt");
			c.text = f.getOrDefault("text", ""); c.address = f.get("address"); c.url = (String) msg.get("url"); c.thumb = (String) msg.get("thumbUrl");
			if (f.get("lat") != null) { c.lat = Double.valueOf(f.get("lat")); c.lng = Double.valueOf(f.get("lng")); }
			if (f.get("length") != null) c.length = Integer.parseInt(f.get("length"));
			c.size = bytes == null ? 0 : bytes.length;
			chats.add(c);
			sortChats();
		}
		return one(answer);
	}

	// ---- record views and computations ----

	static List<User> advisers() {
		return users.values().stream().filter(x -> x.type == 2).toList();
	}

	static List<Member> membersOf(String adviser) {
		return members.values().stream().filter(x -> x.adviser.equals(adviser)).toList();
	}

	static List<Item> bookingsOf(String adviser) {
		return reservations.stream().filter(r -> members.get(r.member).adviser.equals(adviser)).toList();
	}

	static List<Reminder> open(String member) {
		return reminders.stream().filter(r -> r.member.equals(member) && r.status != 2).toList();
	}

	static List<Notice> notices(User u, String type) {
		return notices.stream().filter(n -> (n.to.equals("*") || n.to.equals(u.id)) && (type == null || String.valueOf(n.type).equals(type))).toList();
	}

	static List<Map<String, Object>> needRemind(String adviser) {
		return membersOf(adviser).stream().filter(x -> !open(x.id).isEmpty()).map(StubServer::member).toList();
	}

	static Map<String, Object> member(Member x) {
		return m("memberID", x.id, "username", x.username, "realName", x.realName, "avatar", x.avatar, "plateNumber", x.plate,
				"seriesName", x.series, "mobile", x.mobile, "firstLetter", x.letter);
	}

	static Map<String, Object> booking(Item r) {
		Member x = members.get(r.member);
		return m("ID", r.id, "reservationID", r.id, "createTime", r.created, "status", r.handled == null ? 1 : 2, "reservationTime", r.booked,
				"serviceContent", r.service, "plateNumber", x.plate, "seriesName", x.series, "name", x.realName, "mobile", x.mobile);
	}

	static Map<String, Object> reminder(Reminder r) {
		Member x = members.get(r.member);
		String due = r.expire.toString();
		return m("ID", r.id, "msgType", r.kind, "description", KIND[r.kind] + (r.kind == 4 ? "：" : "到期：") + due,
				"imMess", r.kind == 4 ? "尊敬的" + x.realName + "，祝您生日快乐！感谢您一直以来的支持。"
						: "尊敬的" + x.realName + "，您的爱车" + x.plate + "的" + KIND[r.kind] + "将于" + due + "到期，欢迎回店办理，需要预约请直接回复我。",
				"plateNumber", x.plate, "seriesName", x.series, "avatar", x.avatar, "memberID", x.id, "expirationTime", due,
				"username", x.username, "realName", x.realName, "mobile", x.mobile);
	}

	static String summary(Chat c) {
		return switch (c.type) {
			case "img" -> "[图片]";
			case "loc" -> "[位置]";
			case "audio" -> "[语音]";
			case "video" -> "[视频]";
			default -> c.text;
		};
	}

	static Map<String, Object> message(Chat c, String host) {
		Map<String, Object> r = m("msgId", c.id, "created", c.time, "sendUserID", c.in ? c.member : c.adviser,
				"avatar", c.in ? members.get(c.member).avatar : users.get(c.adviser).avatar, "msgtype", c.type);
		switch (c.type) {
			case "img" -> r.put("msg", m("url", c.url));
			case "loc" -> r.put("msg", m("lat", c.lat, "lng", c.lng, "address", c.address));
			case "audio" -> r.put("msg", m("url", c.url, "voiceLength", c.length));
			case "video" -> r.put("msg", m("url", host + c.url, "thumb", c.thumb == null ? "" : host + c.thumb, "thumbSecret", "", "secret", "", "fileLength", c.size));
			default -> r.put("msg", c.text);
		}
		return r;
	}

	static boolean late(Item r, int kind) {
		long limit = r.created + LIMIT[kind] * 60000L;
		return r.handled == null ? System.currentTimeMillis() > limit : r.handled > limit;
	}

	// Items that ask to be handled: customers' chat messages (handled by the adviser's next reply), bookings, rescues.
	static List<Ev> events(int kind) {
		List<Ev> out = new ArrayList<>();
		if (kind == CHAT) {
			for (int k = 0; k < chats.size(); k++) {
				Chat c = chats.get(k);
				if (!c.in) continue;
				Long reply = null;
				for (int j = k + 1; j < chats.size() && reply == null; j++) {
					Chat d = chats.get(j);
					if (!d.in && d.adviser.equals(c.adviser) && d.member.equals(c.member)) reply = d.time;
				}
				long limit = c.time + LIMIT[CHAT] * 60000L;
				out.add(new Ev(c.adviser, day(c.time), reply == null ? System.currentTimeMillis() > limit : reply > limit, reply == null));
			}
		} else {
			for (Item r : kind == RESER ? reservations : rescues)
				out.add(new Ev(members.get(r.member).adviser, day(r.created), late(r, kind), r.handled == null));
		}
		return out;
	}

	// {total, late, still open} of one adviser (null: all) between two days (null: unbounded), inclusive.
	static int[] count(int kind, String adviser, LocalDate from, LocalDate to) {
		int[] c = new int[3];
		for (Ev e : events(kind))
			if ((adviser == null || adviser.equals(e.adviser())) && (from == null || !e.day().isBefore(from)) && (to == null || !e.day().isAfter(to))) {
				c[0]++;
				if (e.late()) c[1]++;
				if (e.open()) c[2]++;
			}
		return c;
	}

	static String rate(int[] c) {
		return String.format("%.2f%%", c[0] == 0 ? 0.0 : (c[0] - c[1]) * 100.0 / c[0]);
	}

	static List<Map<String, Object>> adviserRows(int kind, LocalDate[] per) {
		return advisers().stream().map(a -> {
			int[] c = count(kind, a.id, per[0], per[1]);
			return m("userID", a.id, "realName", a.realName, "avatar", a.avatar, "total", c[0], "timeOutUntreatedCount", c[1]);
		}).toList();
	}

	// The summary periods: a day; the last full Monday-Sunday week ending by the date; the month up to the date.
	static LocalDate[] summary(String type, LocalDate d) {
		if (type.equals("week")) {
			LocalDate end = d.getDayOfWeek() == DayOfWeek.SUNDAY ? d : d.with(TemporalAdjusters.previous(DayOfWeek.SUNDAY));
			return new LocalDate[]{end.minusDays(6), end};
		}
		return new LocalDate[]{type.equals("month") ? d.withDayOfMonth(1) : d, d};
	}

	// The day, Monday-Sunday week or month holding a date.
	static LocalDate[] unit(String type, LocalDate d) {
		if (type.equals("week")) return new LocalDate[]{d.with(DayOfWeek.MONDAY), d.with(DayOfWeek.SUNDAY)};
		if (type.equals("month")) return new LocalDate[]{d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth())};
		return new LocalDate[]{d, d};
	}

	// Up to size units newest first: the one holding d and earlier ones back to the first record; or later ones up to today,
	// from d's unit (inclusive) or from the unit after it, the size closest to d.
	static List<LocalDate[]> series(String type, LocalDate d, boolean later, boolean inclusive, int size) {
		List<LocalDate[]> out = new ArrayList<>();
		if (later) {
			for (LocalDate[] u = unit(type, inclusive ? d : unit(type, d)[1].plusDays(1)); out.size() < size && !u[0].isAfter(LocalDate.now()); u = unit(type, u[1].plusDays(1))) out.add(0, u);
			return out;
		}
		LocalDate first = LocalDate.now();
		for (int k = 0; k < 3; k++) for (Ev e : events(k)) if (e.day().isBefore(first)) first = e.day();
		for (LocalDate[] u = unit(type, d); out.size() < size && !u[1].isBefore(first); u = unit(type, u[0].minusDays(1))) out.add(u);
		return out;
	}

	// ---- pages and images ----

	static String detail(String id) {
		for (Activity a : activities)
			if (a.id.equals(id))
				return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + a.title
						+ "</title></head><body><h3>" + a.title + "</h3><p>活动时间：" + a.start.format(DOTS) + " - " + a.end.format(DOTS)
						+ "</p><img src=\"" + a.picture + "\" style=\"width:100%\"><p>" + a.content + "</p></body></html>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>活动不存在</p></body></html>";
	}

	// A plain 96x96 PNG of one colour picked from the path.
	static byte[] png(String key) throws IOException {
		int n = 96, h = key.hashCode();
		byte[] raw = new byte[n * (1 + 3 * n)];
		for (int y = 0; y < n; y++)
			for (int x = 0; x < n; x++) {
				int o = y * (1 + 3 * n) + 1 + 3 * x;
				raw[o] = (byte) (64 + (h & 0x7f)); raw[o + 1] = (byte) (64 + (h >> 8 & 0x7f)); raw[o + 2] = (byte) (64 + (h >> 16 & 0x7f));
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) n, 0, 0, 0, (byte) n, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	// ---- minimal JSON, so that it needs nothing beyond the JDK ----

	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') { i++; return m; }
				do {
					ws();
					String k = (String) value();
					ws();
					i++;
					m.put(k, value());
					ws();
				} while (s.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') { i++; return l; }
				do {
					l.add(value());
					ws();
				} while (s.charAt(i++) == ',');
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
						else if (c == 'n') c = '\n';
						else if (c == 't') c = '\t';
						else if (c == 'r') c = '\r';
					}
					b.append(c);
				}
				return b.toString();
			}
			for (String w : new String[]{"true", "false", "null"})
				if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
			int j = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String num = s.substring(j, i);
			return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : Double.valueOf(num);
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(b, o);
			return b.toString();
		}

		static void write(StringBuilder b, Object o) {
			if (o == null || o instanceof Number || o instanceof Boolean) {
				b.append(o);
			} else if (o instanceof Map<?, ?> m) {
				String sep = "{";
				for (Map.Entry<?, ?> e : m.entrySet()) {
					b.append(sep);
					write(b, e.getKey().toString());
					b.append(':');
					write(b, e.getValue());
					sep = ",";
				}
				b.append(m.isEmpty() ? "{}" : "}");
			} else if (o instanceof Collection<?> l) {
				String sep = "[";
				for (Object e : l) {
					b.append(sep);
					write(b, e);
					sep = ",";
				}
				b.append(l.isEmpty() ? "[]" : "]");
			} else {
				b.append('"');
				for (char c : o.toString().toCharArray()) {
					if (c == '"' || c == '\\') b.append('\\').append(c);
					else if (c == '\n') b.append("\\n");
					else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				}
				b.append('"');
			}
		}
	}
}
