// Stands in for the app's backend server: the in-memory state and the work of every JSON call.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

class Api {
	static class User {
		int id, jifen, seenGuide;
		String phone, email, pwd, pay, alias, avatar = "", sex, school, profession, imei = "", checkin = "";
		double yue;
		List<Integer> apps = new ArrayList<>();
		List<JSONObject> vouchers = new ArrayList<>(), contacts = new ArrayList<>();
		List<int[]> cart = new ArrayList<>(); // {line id, aid, quantity}
		Set<String> gifts = new HashSet<>();
	}

	static class Order {
		String id, post = "", method = "", timeCode = "", subTime, postCode, state = "unpaid", payTime = "";
		User u;
		List<JSONObject> lines = new ArrayList<>(), vouchers = new ArrayList<>();
		double total, paid;
		int jifen, tuangou, real;
		long postTime;
		JSONObject contact;

		double due() {
			return round(total - paid);
		}
	}

	final JSONObject seed, set;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, User> tokens = new HashMap<>(), binds = new HashMap<>();
	final Map<Integer, JSONObject> goods = new LinkedHashMap<>(), shops = new LinkedHashMap<>(), apps = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, JSONObject> charges = new HashMap<>(), pending = new HashMap<>(), cards = new HashMap<>(), gifts = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>(); // "kind:phone" -> {code, "sent"|"ok"}
	final Map<String, String> wxTokens = new HashMap<>();
	final Map<String, byte[]> avatars = new HashMap<>();
	final List<JSONObject> reviews = new ArrayList<>(), feedback = new ArrayList<>(), payLog = new ArrayList<>();
	final long started = System.currentTimeMillis();
	final SecureRandom rnd = new SecureRandom();
	int seq = 100;

	Api(String json) throws Exception {
		seed = new JSONObject(json);
		set = seed.getJSONObject("settings");
		for (JSONObject j : list(seed.getJSONArray("users"))) {
			User u = new User();
			u.id = j.getInt("id");
			u.phone = j.getString("phone");
			u.email = j.getString("email");
			u.pwd = md5(j.getString("password"));
			u.pay = j.getString("pay_password").isEmpty() ? "" : md5(j.getString("pay_password"));
			u.alias = j.getString("alias");
			u.yue = j.getDouble("yue");
			u.jifen = j.getInt("jifen");
			u.sex = j.getString("sex");
			u.school = j.getString("school");
			u.profession = j.getString("profession");
			for (int i = 0; i < j.getJSONArray("apps").length(); i++) u.apps.add(j.getJSONArray("apps").getInt(i));
			u.vouchers = list(j.getJSONArray("vouchers"));
			u.contacts = list(j.getJSONArray("contacts"));
			for (JSONObject b : list(j.getJSONArray("bind"))) binds.put(b.getString("from") + "|" + b.getString("openid"), u);
			users.put(u.id, u);
		}
		for (JSONObject g : list(seed.getJSONArray("goods"))) goods.put(g.getInt("aid"), g);
		for (JSONObject s : list(seed.getJSONArray("shops"))) shops.put(s.getInt("shop_id"), s);
		for (JSONObject a : list(seed.getJSONArray("apps"))) apps.put(a.getInt("id"), a);
		for (JSONObject c : list(seed.getJSONArray("cards"))) cards.put(c.getString("kahao"), c.put("password", md5(c.getString("password"))));
		for (JSONObject g : list(seed.getJSONArray("gifts"))) gifts.put(g.getString("code"), g.put("used", 0));
		reviews.addAll(list(seed.getJSONArray("reviews")));
	}

	// ---------------------------------------------------------------- helpers

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	static JSONObject o(Object... kv) throws Exception {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject ok(String info) throws Exception {
		return o("status", 1, "info", info);
	}

	static JSONObject fail(String info) throws Exception {
		return o("status", 0, "info", info);
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
		return b.toString();
	}

	static boolean same(String hash, String sent) {
		return !hash.isEmpty() && hash.equalsIgnoreCase(sent);
	}

	static double round(double d) {
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	static String money(double d) {
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String img(Req r, String name) {
		return name.isEmpty() || name.contains("://") ? name : r.base + "/img/" + name + ".png";
	}

	String avatar(User u, Req r) throws Exception {
		return u.avatar.isEmpty() ? img(r, set.getString("avatar")) : u.avatar.contains("://") ? u.avatar : r.base + "/avatar/" + u.avatar;
	}

	User find(String name) {
		for (User u : users.values()) if (!name.isEmpty() && (name.equals(u.phone) || name.equalsIgnoreCase(u.email))) return u;
		return null;
	}

	User newUser(String phone, String email, String pwd, String alias) throws Exception {
		User u = new User();
		u.id = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
		u.phone = phone;
		u.email = email;
		u.pwd = pwd;
		u.pay = u.sex = u.school = u.profession = "";
		u.alias = !alias.isEmpty() ? alias : !phone.isEmpty() ? "用户" + phone.substring(phone.length() - 4) : email.split("@")[0];
		JSONArray d = seed.getJSONArray("default_apps");
		for (int i = 0; i < d.length(); i++) u.apps.add(d.getInt(i));
		users.put(u.id, u);
		return u;
	}

	JSONObject session(User u, Req r, String info) throws Exception {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u);
		return o("status", 1, "info", info, "token", t, "alias", u.alias, "avatar", avatar(u, r));
	}

	void sms(String kind, String phone) {
		String c = String.format("%06d", rnd.nextInt(1000000));
		codes.put(kind + ":" + phone, new String[] {c, "sent"});
		System.out.println("[SMS] " + phone + " " + c);
	}

	boolean codeOk(String kind, String phone, String code) {
		String[] c = codes.get(kind + ":" + phone);
		return c != null && c[0].equals(code);
	}

	Order own(User u, String id) {
		Order od = orders.get(id);
		return od != null && od.u == u ? od : null;
	}

	/** Deep copy of seed JSON with pictures made absolute, goods/shop shorthands filled and countdowns computed. */
	Object fill(Object v, Req r, User u) throws Exception {
		if (v instanceof JSONArray) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < ((JSONArray) v).length(); i++) a.put(fill(((JSONArray) v).get(i), r, u));
			return a;
		}
		if (!(v instanceof JSONObject)) return v;
		JSONObject s = (JSONObject) v, j = new JSONObject();
		if (s.has("aid")) {
			JSONObject g = goods.get(s.getInt("aid"));
			j.put("picurl", g.getString("pic")).put("title", g.getString("subject")).put("description", price(g))
					.put("old_price", old(g))
					.put("link_type", 3).put("link_value", "" + g.getInt("aid"));
		}
		if (s.has("shop")) {
			JSONObject sh = shops.get(s.getInt("shop"));
			j.put("picurl", sh.getString("logo")).put("title", sh.getString("name")).put("description", sh.getString("address"))
					.put("link_type", 5).put("link_value", "" + sh.getInt("shop_id"));
		}
		for (String k : keys(s)) {
			Object x = s.get(k);
			if (k.equals("countdown_h")) j.put("countdown", Math.max(0, (started + s.getLong(k) * 3600000 - System.currentTimeMillis()) / 1000));
			else if (k.equals("content") && "apps".equals(x)) j.put(k, myApps(u, r));
			else if ("@school".equals(x)) j.put(k, school(r, u));
			else if (Arrays.asList("picurl", "logo", "icon_url", "title_logo").contains(k)) j.put(k, img(r, (String) x));
			else if (!k.equals("aid") && !k.equals("shop")) j.put(k, fill(x, r, u));
		}
		if (j.has("picurl")) j.put("picurl", img(r, j.getString("picurl")));
		return j;
	}

	static List<String> keys(JSONObject j) {
		List<String> l = new ArrayList<>();
		j.keys().forEachRemaining(l::add);
		return l;
	}

	/** Prices go out bare: the app puts "￥" in front. */
	static String price(JSONObject g) throws Exception {
		return money(g.getDouble("price"));
	}

	static String old(JSONObject g) throws Exception {
		return g.getDouble("old_price") > 0 ? money(g.getDouble("old_price")) : "";
	}

	String school(Req r, User u) throws Exception {
		String h = java.net.URLDecoder.decode(r.header("city_name"), "UTF-8");
		return !h.isEmpty() ? h : u != null ? u.school : "";
	}

	JSONArray myApps(User u, Req r) throws Exception {
		JSONArray a = new JSONArray();
		List<Integer> ids = new ArrayList<>();
		if (u != null) ids = u.apps;
		else for (int i = 0; i < seed.getJSONArray("default_apps").length(); i++) ids.add(seed.getJSONArray("default_apps").getInt(i));
		for (int id : ids) {
			JSONObject x = apps.get(id);
			a.put(o("app_name", x.getString("name"), "link_type", x.getInt("link_type"), "link_value", x.getString("link_value"),
					"icon_url", img(r, x.getString("icon"))));
		}
		return a;
	}

	int unreviewed(User u) throws Exception {
		return notReviewed(u, null).length();
	}

	JSONArray notReviewed(User u, Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (Order od : orders.values()) {
			if (od.u != u || !(od.state.equals("paid") || od.state.equals("cod"))) continue;
			for (JSONObject l : od.lines) {
				boolean done = false;
				for (JSONObject rv : reviews) done |= rv.getInt("user") == u.id && rv.getString("order_id").equals(od.id) && rv.getInt("aid") == l.getInt("aid");
				if (!done) a.put(o("title", l.getString("subject"), "count", "" + l.getInt("count"), "picurl", r == null ? "" : img(r, l.getString("pic")),
						"price", l.getDouble("price"), "order_id", od.id, "id", "" + l.getInt("aid")));
			}
		}
		return a;
	}

	// ---------------------------------------------------------------- dispatch

	static final Set<String> OPEN = new HashSet<>(Arrays.asList("Login_url", "register", "registerForEmail", "findpassword",
			"getShouquanInfo", "weixin_access_token", "zhucelast", "zhanghaoshengji", "sendcode", "NEW_INDEX_URL", "MALL_PAGE",
			"CHUANG_KE_PAGE", "NEW_APP_PAGE", "mallad_url", "version_url", "citylist_url", "getCitylist", "searchlist_url",
			"childcategory_url", "shopdetail_url", "productdetail_url", "notify_url2", "notify_charge", "notify_wxpay",
			"module_url", "usergift", "weiboshare", "settings"));

	/** Each call is the method of this class named like the QUrl path; null when there is none. */
	Object call(String n, Req r) throws Exception {
		java.lang.reflect.Method m;
		try {
			m = getClass().getDeclaredMethod(n, Req.class, User.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
		User u = tokens.get(r.token);
		if (u == null && !OPEN.contains(n)) return fail("请先登录");
		try {
			return m.invoke(this, r, u);
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getCause() instanceof NumberFormatException) return fail("参数错误");
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	// ---------------------------------------------------------------- accounts

	Object Login_url(Req r, User u) throws Exception {
		u = find(r.get("username"));
		if (u == null || !same(u.pwd, r.get("password"))) return fail("用户名或密码错误");
		u.imei = r.get("imei");
		return session(u, r, "登录成功");
	}

	Object logout(Req r, User u) throws Exception {
		tokens.remove(r.token);
		return ok("已注销");
	}

	Object register(Req r, User u) throws Exception {
		String ph = r.get("phone_num");
		switch (r.get("step")) {
		case "1":
			if (!ph.matches("1\\d{10}")) return fail("请输入正确的手机号");
			if (find(ph) != null) return fail("该手机号已注册");
			sms("reg", ph);
			return ok("验证码已发送");
		case "2":
			if (!codeOk("reg", ph, r.get("code"))) return fail("验证码错误");
			codes.get("reg:" + ph)[1] = "ok";
			return ok("验证成功");
		case "3":
			String[] c = codes.get("reg:" + ph);
			if (c == null || !c[1].equals("ok")) return fail("请先验证手机号");
			if (find(ph) != null) return fail("该手机号已注册");
			if (r.get("password").isEmpty()) return fail("请输入密码");
			User inviter = find(r.get("yaoqingma"));
			if (!r.get("yaoqingma").isEmpty() && inviter == null) return fail("邀请码无效");
			newUser(ph, "", r.get("password"), "");
			if (inviter != null) inviter.jifen += set.getInt("invite_jifen");
			codes.remove("reg:" + ph);
			return ok("注册成功");
		}
		return fail("参数错误");
	}

	Object registerForEmail(Req r, User u) throws Exception {
		String e = r.get("email");
		if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("请输入正确的邮箱");
		if (find(e) != null) return fail("该邮箱已注册");
		if (r.get("password").isEmpty()) return fail("请输入密码");
		User inviter = find(r.get("yaoqingma"));
		if (!r.get("yaoqingma").isEmpty() && inviter == null) return fail("邀请码无效");
		newUser("", e, r.get("password"), "");
		if (inviter != null) inviter.jifen += set.getInt("invite_jifen");
		return ok("注册成功");
	}

	Object findpassword(Req r, User u) throws Exception {
		String ph = r.get("phone_num");
		u = find(ph);
		if (u == null) return fail("该账号未注册");
		switch (r.get("step")) {
		case "1":
			sms("find", ph);
			return ok("验证码已发送");
		case "2":
			if (!codeOk("find", ph, r.get("code"))) return fail("验证码错误");
			codes.get("find:" + ph)[1] = "ok";
			return ok("验证成功");
		case "3":
			String[] c = codes.get("find:" + ph);
			if (c == null || !c[1].equals("ok")) return fail("请先验证手机号");
			if (r.get("password").isEmpty()) return fail("请输入新密码");
			u.pwd = r.get("password");
			codes.remove("find:" + ph);
			return ok("密码已重置");
		}
		return fail("参数错误");
	}

	Object sendcode(Req r, User u) throws Exception {
		if (!r.get("phone").matches("1\\d{10}")) return fail("请输入正确的手机号");
		sms("bind", r.get("phone"));
		return ok("验证码已发送");
	}

	Object editpassword(Req r, User u) throws Exception {
		if (!same(u.pwd, r.get("old_password"))) return fail("原密码错误");
		if (r.get("password").isEmpty()) return fail("请输入新密码");
		u.pwd = r.get("password");
		return ok("修改成功");
	}

	Object edituserinfo_url(Req r, User u) throws Exception {
		String v = r.get("value").trim();
		if (v.isEmpty()) return fail("修改失败");
		switch (r.get("type")) {
		case "alias":
			u.alias = v;
			break;
		case "sex":
			u.sex = v;
			break;
		case "school":
			u.school = v;
			break;
		case "profession":
			u.profession = v;
			break;
		default:
			return fail("修改失败");
		}
		return ok("修改成功");
	}

	Object edituserinfo_header(Req r, User u) throws Exception {
		if (r.file == null || r.file.length == 0 || !r.get("type").equals("avatar")) return fail("请选择头像图片");
		u.avatar = u.id + "_" + (++seq) + (r.file[0] == (byte) 0x89 ? ".png" : ".jpg");
		avatars.put(u.avatar, r.file);
		return ok("头像上传成功");
	}

	Object getShouquanInfo(Req r, User u) throws Exception {
		String type = r.get("type"), openid = r.get("openid"), at = r.get("access_token");
		if (openid.isEmpty() || at.isEmpty() || type.equals("2") && !at.equals(wxTokens.get(openid))) return fail("授权失败，请重试");
		u = binds.get(type + "|" + openid);
		if (u != null) {
			u.imei = r.get("imei");
			return session(u, r, "登录成功").put("is_first_login", "0");
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		pending.put(key, o("openid", openid, "from", type, "nick_name", (type.equals("2") ? "微信用户" : "QQ用户") + openid.substring(Math.max(0, openid.length() - 4)),
				"avatar", img(r, set.getString("avatar"))));
		return o("status", 1, "info", "请完善账号信息", "is_first_login", "1", "shouquan_url", "shouquan?key=" + key);
	}

	/** Stands in for WeChat's code exchange: each code gives an openid and an access token the server remembers. */
	Object weixin_access_token(Req r, User u) throws Exception {
		if (r.get("code").isEmpty()) return o("errcode", 40029, "errmsg", "invalid code");
		// Any non-empty code is accepted as often as it is sent, and the same code always yields
		// the same openid (built from its MD5). WeChat's own code exchange accepts each code only
		// once. Its reply also holds refresh_token and scope, which this reply lacks.
		String openid = "wx-" + md5(r.get("code")).substring(0, 12), t = UUID.randomUUID().toString().replace("-", "");
		wxTokens.put(openid, t);
		return o("openid", openid, "access_token", t, "expires_in", 7200);
	}

	Object zhucelast(Req r, User u) throws Exception {
		String ph = r.get("mobilePhone");
		if (!codeOk("bind", ph, r.get("mobileVerifCode"))) return fail("验证码错误");
		if (find(ph) != null) return fail("该手机号已注册，请绑定已有账号");
		if (r.get("openid").isEmpty() || r.get("pwd").isEmpty()) return fail("请填写完整信息");
		u = newUser(ph, "", md5(r.get("pwd")), r.get("nick_name"));
		u.avatar = r.get("avatar");
		return bind(r, u, "注册成功");
	}

	Object zhanghaoshengji(Req r, User u) throws Exception {
		u = find(r.get("loginname"));
		if (u == null || !same(u.pwd, md5(r.get("loginpwd")))) return fail("账号或密码错误");
		if (!codeOk("bind", r.get("mobilePhone"), r.get("mobileVerifCode"))) return fail("验证码错误");
		if (r.get("openid").isEmpty()) return fail("授权信息已失效");
		if (u.phone.isEmpty() && find(r.get("mobilePhone")) == null) u.phone = r.get("mobilePhone");
		return bind(r, u, "绑定成功");
	}

	Object bind(Req r, User u, String info) throws Exception {
		binds.put(r.get("from") + "|" + r.get("openid"), u);
		codes.remove("bind:" + r.get("mobilePhone"));
		pending.values().removeIf(p -> p.optString("openid").equals(r.get("openid")));
		return session(u, r, info);
	}

	Object getalluserinfo(Req r, User u) throws Exception {
		JSONArray menu = new JSONArray();
		int unpaid = 0;
		for (Order od : orders.values()) if (od.u == u && od.state.equals("unpaid")) unpaid++;
		for (JSONObject m : list(seed.getJSONArray("menu"))) {
			boolean dot = m.getInt("type") == 4 ? unreviewed(u) > 0 : m.optString("link_value").equals("orders") && unpaid > 0;
			menu.put(o("title", m.getString("title"), "hongdian", dot ? 1 : 0, "logo", img(r, m.getString("logo")), "type", m.getInt("type"),
					"link_value", m.optString("link_value")));
		}
		return o("alias", u.alias, "yue", money(u.yue), "jifen", "" + u.jifen, "avatar", avatar(u, r),
				"myhead", fill(seed.getJSONObject("myhead"), r, u), "menu", menu);
	}

	Object xintexing(Req r, User u) throws Exception {
		JSONObject x = seed.getJSONObject("xintexing");
		boolean show = u.seenGuide < x.getInt("xuhao");
		u.seenGuide = x.getInt("xuhao");
		JSONArray pics = new JSONArray();
		for (int i = 0; i < x.getJSONArray("pics").length(); i++) pics.put(img(r, x.getJSONArray("pics").getString(i)));
		return o("xintexing", o("is_show", show ? 1 : 0, "picurl", pics));
	}

	Object checkschool_url(Req r, User u) throws Exception {
		return o("status", 1, "content", o("flag", u.school.isEmpty() ? 0 : 1));
	}

	Object feedback_url(Req r, User u) throws Exception {
		if (r.get("feedback_content").trim().isEmpty()) return fail("请输入反馈内容");
		feedback.add(o("user", u.id, "contact", r.get("feedback_address"), "content", r.get("feedback_content"), "time", now()));
		return ok("感谢您的反馈！");
	}

	// ---------------------------------------------------------------- content

	Object NEW_INDEX_URL(Req r, User u) throws Exception {
		JSONObject h = seed.getJSONObject("home"), share = (JSONObject) fill(h.getJSONObject("share"), r, u);
		share.put("link", r.base + "/" + share.getString("link"));
		return o("posters", fill(h.getJSONObject("posters"), r, u), "share", share, "content", fill(h.getJSONArray("content"), r, u));
	}

	Object page(String id, Req r, User u) throws Exception {
		JSONObject p = seed.getJSONObject("pages").optJSONObject(id);
		return p == null ? o("title", "页面不存在", "content", new JSONArray()) : fill(p, r, u);
	}

	Object MALL_PAGE(Req r, User u) throws Exception {
		return page("mall", r, u);
	}

	Object CHUANG_KE_PAGE(Req r, User u) throws Exception {
		return page("chuangke", r, u);
	}

	Object NEW_APP_PAGE(Req r, User u) throws Exception {
		return page(r.get("pageid"), r, u);
	}

	Object mallad_url(Req r, User u) throws Exception {
		JSONArray a = new JSONArray();
		JSONObject ad = seed.getJSONObject("start_ad");
		if (!r.get("type").equals("start_ad")) return o("index_ad", a, "is_show_button", 0);
		for (int i = 0; i < ad.getJSONArray("pics").length(); i++) a.put(o("picurl", img(r, ad.getJSONArray("pics").getString(i))));
		return o("index_ad", a, "is_show_button", ad.getInt("is_show_button"));
	}

	Object version_url(Req r, User u) throws Exception {
		String latest = set.getString("latest_version");
		String[] have = r.header("version").split("\\."), want = latest.split("\\.");
		int cmp = 0;
		for (int i = 0; cmp == 0 && i < Math.max(have.length, want.length); i++)
			cmp = Integer.compare(i < want.length ? (int) num(want[i]) : 0, i < have.length ? (int) num(have[i]) : 0);
		if (cmp <= 0 || r.header("version").isEmpty()) return o("version", "");
		return o("version", latest, "url", set.getString("apk"), "is_qiangzhi_update", set.getString("force_update"));
	}

	/** Admin call (not the app's): changes settings, e.g. latest_version=1.1.0&force_update=1. */
	Object settings(Req r, User u) throws Exception {
		for (String k : r.p.keySet()) set.put(k, r.get(k));
		return ok("");
	}

	Object citylist_url(Req r, User u) throws Exception {
		JSONArray groups = new JSONArray();
		for (JSONObject c : list(seed.getJSONArray("schools"))) {
			if (r.get("type").equals("city")) {
				if (!c.getString("id").equals(r.get("id"))) continue;
				JSONArray s = new JSONArray();
				for (JSONObject x : list(c.getJSONArray("schools"))) s.put(o("name", x.getString("name"), "id", x.getString("id")));
				return o("is_request", 0, "type", "school", "content", new JSONArray().put(o("zimu", c.getString("name"), "cities", s)));
			}
			JSONObject g = groups.length() > 0 && groups.getJSONObject(groups.length() - 1).getString("zimu").equals(c.getString("zimu"))
					? groups.getJSONObject(groups.length() - 1) : null;
			if (g == null) groups.put(g = o("zimu", c.getString("zimu"), "cities", new JSONArray()));
			g.getJSONArray("cities").put(o("name", c.getString("name"), "id", c.getString("id")));
		}
		return o("is_request", 1, "type", "city", "content", groups);
	}

	Object getCitylist(Req r, User u) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject p : list(seed.getJSONArray("provinces"))) {
			if (r.get("provinceId").isEmpty()) a.put(o("cid", p.getString("cid"), "cat_name", p.getString("cat_name")));
			else if (p.getString("cid").equals(r.get("provinceId"))) for (JSONObject c : list(p.getJSONArray("cities"))) a.put(c);
		}
		return o("type", r.get("provinceId").isEmpty() ? "province" : "city", "content", a);
	}

	Object childcategory_url(Req r, User u) throws Exception {
		for (JSONObject c : list(seed.getJSONArray("categories"))) {
			if (c.getString("cid").equals(r.get("cid"))) return o("cat", new JSONArray().put(c));
			for (JSONObject ch : list(c.getJSONArray("child")))
				if (ch.getString("cid").equals(r.get("cid"))) return o("cat", new JSONArray().put(o("cat_name", ch.getString("cat_name"), "cid", ch.getInt("cid"), "child", new JSONArray().put(ch))));
		}
		return o("cat", new JSONArray().put(o("cat_name", "", "cid", 0, "child", new JSONArray())));
	}

	/** Category ids inside cid (itself and its children); empty for 0 = all. */
	Set<Integer> cats(int cid) throws Exception {
		Set<Integer> s = new HashSet<>();
		if (cid == 0) return s;
		s.add(cid);
		for (JSONObject c : list(seed.getJSONArray("categories")))
			if (c.getInt("cid") == cid) for (JSONObject ch : list(c.getJSONArray("child"))) s.add(ch.getInt("cid"));
		return s;
	}

	String catName(int cid) throws Exception {
		for (JSONObject c : list(seed.getJSONArray("categories"))) {
			if (c.getInt("cid") == cid) return c.getString("cat_name");
			for (JSONObject ch : list(c.getJSONArray("child"))) if (ch.getInt("cid") == cid) return ch.getString("cat_name");
		}
		return "全部分类";
	}

	Object searchlist_url(Req r, User u) throws Exception {
		int cid = (int) num(r.get("cat_id")), area = (int) num(r.get("hot")), min = (int) num(r.get("min")), max = (int) num(r.get("max"));
		String kw = r.get("keyword").trim(), sort = r.get("price");
		Set<Integer> cs = cats(cid);
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject g : goods.values()) {
			JSONObject sh = shops.get(g.getInt("shop_id"));
			if ((cs.isEmpty() || cs.contains(g.getInt("cid"))) && (area == 0 || sh.getInt("area_id") == area)
					&& (g.getString("subject").contains(kw) || g.getString("description").contains(kw) || sh.getString("name").contains(kw))) hits.add(g);
		}
		if (sort.equals("销量最高")) hits.sort((a, b) -> b.optInt("buyer_num") - a.optInt("buyer_num"));
		if (sort.equals("价格最低")) hits.sort((a, b) -> Double.compare(a.optDouble("price"), b.optDouble("price")));
		if (sort.equals("价格最高")) hits.sort((a, b) -> Double.compare(b.optDouble("price"), a.optDouble("price")));
		JSONArray rows = new JSONArray();
		int total;
		if (r.get("pro_type").equals("2")) {
			Map<Integer, List<JSONObject>> byShop = new LinkedHashMap<>();
			for (JSONObject g : hits) byShop.computeIfAbsent(g.getInt("shop_id"), k -> new ArrayList<>()).add(g);
			List<Integer> ids = new ArrayList<>(byShop.keySet());
			total = ids.size();
			for (int id : ids.subList(Math.min(min, total), Math.min(Math.max(max, min), total))) {
				JSONArray ps = new JSONArray();
				for (JSONObject g : byShop.get(id).subList(0, Math.min(5, byShop.get(id).size())))
					ps.put(o("picurl", img(r, g.getString("pic")), "aid", "" + g.getInt("aid")));
				JSONObject sh = shops.get(id);
				rows.put(o("shop_name", sh.getString("name"), "picurl", img(r, sh.getString("logo")), "shop_id", id, "products", ps));
			}
		} else {
			total = hits.size();
			for (JSONObject g : hits.subList(Math.min(min, total), Math.min(Math.max(max, min), total)))
				rows.put(o("subject", g.getString("subject"), "description", g.getString("description"), "price", price(g),
						"old_price", old(g), "buyer_num", "" + g.getInt("buyer_num"),
						"picurl", img(r, g.getString("pic")), "product_type", g.getInt("product_type"), "aid", g.getInt("aid")));
		}
		JSONArray tree = new JSONArray().put(o("cat_name", "全部分类", "child", new JSONArray().put(o("cat_name", "全部", "cid", 0))));
		for (JSONObject c : list(seed.getJSONArray("categories")))
			tree.put(o("cat_name", c.getString("cat_name"), "child", new JSONArray().put(o("cat_name", "全部" + c.getString("cat_name"), "cid", c.getInt("cid")))));
		for (int i = 1; i < tree.length(); i++)
			for (JSONObject ch : list(seed.getJSONArray("categories").getJSONObject(i - 1).getJSONArray("child"))) tree.getJSONObject(i).getJSONArray("child").put(ch);
		JSONArray areas = new JSONArray().put(o("area_name", "全部区域", "id", 0));
		String areaName = "全部区域";
		for (JSONObject a : list(seed.getJSONArray("areas"))) {
			areas.put(a);
			if (a.getInt("id") == area) areaName = a.getString("area_name");
		}
		return o("list", rows, "num", total, "category", o("name", catName(cid), "content", tree), "area", o("name", areaName, "content", areas),
				"hot", o("name", sort.isEmpty() ? seed.getJSONArray("hot").getString(0) : sort, "content", seed.getJSONArray("hot")));
	}

	Object shopdetail_url(Req r, User u) throws Exception {
		JSONObject sh = shops.get((int) num(r.get("shop_id")));
		if (sh == null) return fail("店铺不存在");
		String cat = r.get("link_value").isEmpty() ? "0" : r.get("link_value");
		int size = set.getInt("page_size"), p = Math.max(1, (int) num(r.get("p")));
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject g : goods.values())
			if (g.getInt("shop_id") == sh.getInt("shop_id") && (cat.equals("0") || g.getString("shop_cat").equals(cat))) hits.add(g);
		JSONArray pro = new JSONArray(), menu = new JSONArray();
		for (JSONObject g : hits.subList(Math.min((p - 1) * size, hits.size()), Math.min(p * size, hits.size())))
			pro.put(o("link_value", "" + g.getInt("aid"), "pro_picurl", img(r, g.getString("pic")), "pro_price", price(g),
					"pro_price_old", old(g), "pro_subject", g.getString("subject"), "link_type", "3"));
		for (JSONObject c : list(sh.getJSONArray("cats"))) menu.put(o("link_value", c.getString("id"), "pro_subject", c.getString("name")));
		int count = 0;
		for (JSONObject g : goods.values()) if (g.getInt("shop_id") == sh.getInt("shop_id")) count++;
		return o("background_image", img(r, sh.getString("background")), "total_page", Math.max(1, (hits.size() + size - 1) / size),
				"picurl", img(r, sh.getString("logo")), "current_shop_cat_id", cat, "subject", sh.getString("name"), "address", sh.getString("address"),
				"stars", sh.getLong("stars"), "pro_num", "" + count, "prolist", pro, "shop_category_arr", menu, "shop_yangshi_type", sh.getInt("style"));
	}

	Object productdetail_url(Req r, User u) throws Exception {
		JSONObject g = goods.get((int) num(r.get("aid")));
		if (g == null) return fail("商品不存在");
		JSONArray rv = new JSONArray();
		for (JSONObject x : reviews) {
			if (x.getInt("aid") != g.getInt("aid")) continue;
			JSONArray s = x.getJSONArray("stars");
			rv.put(o("name", users.get(x.getInt("user")).alias, "time", x.getString("time"), "review", x.getString("content"),
					"score", Math.round((s.getDouble(0) + s.getDouble(1) + s.getDouble(2)) / 3)));
		}
		JSONObject sh = shops.get(g.getInt("shop_id"));
		String pic = img(r, g.getString("pic"));
		return o("status", 1, "aid", g.getInt("aid"), "subject", g.getString("subject"), "description", g.getString("description"),
				"price", price(g), "old_price", old(g), "buyer_num", "" + g.getInt("buyer_num"), "picurl", pic,
				"pics", new JSONArray().put(pic).put(img(r, g.getString("pic") + "b_480x480")), "shop_id", sh.getInt("shop_id"),
				"shop_name", sh.getString("name"), "product_type", g.getInt("product_type"), "reviews", rv);
	}

	/** type=applist lists the apps (is_add = on the user's home grid); addapp/delapp change the grid, where HTTP 200 alone means success. */
	Object module_url(Req r, User u) throws Exception {
		if (r.get("type").equals("applist")) {
			List<Integer> mine = u != null ? u.apps : new ArrayList<>();
			if (u == null) for (int i = 0; i < seed.getJSONArray("default_apps").length(); i++) mine.add(seed.getJSONArray("default_apps").getInt(i));
			JSONArray a = new JSONArray();
			for (JSONObject x : apps.values())
				a.put(o("id", x.getInt("id"), "app_name", x.getString("name"), "icon_url", img(r, x.getString("icon")),
						"description", x.getString("description"), "is_add", mine.contains(x.getInt("id")) ? 1 : 0));
			return o("status", 1, "content", a);
		}
		Integer id = (int) num(r.get("app_id"));
		if (u == null) return Res.text(401, "text/plain", "login");
		if (!apps.containsKey(id)) return Res.text(404, "text/plain", "no app");
		if (r.get("type").equals("addapp") && !u.apps.contains(id)) u.apps.add(id);
		else if (r.get("type").equals("delapp")) u.apps.remove(id);
		return ok("");
	}

	// ---------------------------------------------------------------- cart and orders

	Object mallcart_url(Req r, User u) throws Exception {
		List<int[]> add = new ArrayList<>();
		for (String s : r.get("cart").split(",")) {
			if (s.trim().isEmpty()) continue;
			String[] p = s.trim().split("\\|\\|");
			int aid = (int) num(p[0]), q = p.length > 1 ? (int) num(p[1]) : 1;
			if (!goods.containsKey(aid)) return fail("商品不存在");
			if (q < 1) return fail("数量有误");
			add.add(new int[] {aid, q});
		}
		if (add.isEmpty()) return fail("请选择商品");
		for (int[] a : add) {
			int[] line = null;
			for (int[] l : u.cart) if (l[1] == a[0]) line = l;
			if (line != null) line[2] += a[1];
			else u.cart.add(new int[] {++seq, a[0], a[1]});
		}
		return ok("已加入购物车");
	}

	/** orderString: comma-separated cart line ids, or "aid||qty" items for buying at once. */
	List<int[]> pick(User u, String ids) {
		List<int[]> out = new ArrayList<>();
		for (String s : ids.split(",")) {
			s = s.trim();
			if (s.contains("||")) {
				String[] p = s.split("\\|\\|");
				out.add(new int[] {0, Integer.parseInt(p[0]), p.length > 1 ? Integer.parseInt(p[1]) : 1});
			} else if (!s.isEmpty()) for (int[] l : u.cart) if (l[0] == Integer.parseInt(s)) out.add(l.clone());
		}
		return out;
	}

	String checkLines(List<int[]> lines) throws Exception {
		if (lines.isEmpty()) return "请选择要购买的商品";
		int jf = 0;
		for (int[] l : lines) {
			if (!goods.containsKey(l[1]) || l[2] < 1) return "商品信息有误";
			jf += goods.get(l[1]).optInt("jifen");
		}
		return jf != 0 && jf != lines.size() ? "积分商品请单独下单" : null;
	}

	JSONObject contactOf(User u) throws Exception {
		for (JSONObject c : u.contacts) if (c.optInt("is_default") == 1) return c;
		return u.contacts.isEmpty() ? o("contact_id", "", "contact_name", "", "city_id", "", "area_name", "", "area_id", "", "address", "", "phone_num", "")
				: u.contacts.get(0);
	}

	Object verifycart(Req r, User u) throws Exception {
		List<int[]> lines = pick(u, r.get("id"));
		String err = checkLines(lines);
		if (err != null) return fail(err);
		double sum = 0;
		int jf = 0, tg = 0, real = 0;
		JSONArray prod = new JSONArray();
		for (int[] l : lines) {
			JSONObject g = goods.get(l[1]);
			sum += g.getDouble("price") * l[2];
			jf |= g.optInt("jifen");
			tg |= g.getInt("product_type") == 1 ? 1 : 0;
			real |= g.getInt("real");
			prod.put(o("subject", g.getString("subject"), "price", money(g.getDouble("price")), "count", l[2]));
		}
		JSONArray vs = new JSONArray();
		for (JSONObject v : u.vouchers) if (!v.optBoolean("used")) vs.put(o("name", v.getString("name"), "id", v.getString("id"), "value", v.getInt("value")));
		JSONObject order = o("all_price", round(sum), "post_method_list", seed.getJSONArray("post_methods"), "post_time", 0, "fare", 0,
				"product", prod, "post_method", "", "is_jifen_order", jf, "is_tuangou_order", tg, "is_real_order", real,
				"my_contact", contactOf(u), "has_dijiaquan", jf == 0 && vs.length() > 0 ? 1 : 0);
		if (jf == 0 && vs.length() > 0)
			order.put("dijiaquan_value_max", (int) (sum / 2)).put("dijiaquan_count_max", set.getInt("voucher_count_max")).put("dijiaquan", vs);
		return o("status", 1, "order", order);
	}

	Object addorder(Req r, User u) throws Exception {
		List<int[]> lines = pick(u, r.get("id"));
		String err = checkLines(lines);
		if (err != null) return fail(err);
		Order od = new Order();
		double sum = 0, fare = 0, off = 0;
		for (int[] l : lines) {
			JSONObject g = goods.get(l[1]);
			sum += g.getDouble("price") * l[2];
			od.jifen |= g.optInt("jifen");
			od.tuangou |= g.getInt("product_type") == 1 ? 1 : 0;
			od.real |= g.getInt("real");
			od.lines.add(o("aid", l[1], "subject", g.getString("subject"), "price", g.getDouble("price"), "count", l[2], "pic", g.getString("pic")));
		}
		od.post = r.get("post_method");
		if (od.real == 1) {
			JSONObject m = null;
			for (JSONObject x : list(seed.getJSONArray("post_methods"))) if (x.getString("value").equals(od.post)) m = x;
			if (m == null) return fail("请选择收货方式");
			fare = m.getDouble("fare");
			od.postTime = (long) num(r.get("post_time"));
			if (od.postTime > 0 && od.postTime < System.currentTimeMillis() / 1000 - 60) return fail("送货时间不能早于当前时间");
			if (od.post.equals("2") && (r.get("contact_name").isEmpty() || r.get("phone_num").isEmpty() || r.get("address").isEmpty()))
				return fail("请填写收货地址");
		}
		if (Math.abs(num(r.get("all_price")) - (sum + fare)) > 0.01) return fail("商品价格有变动，请重新下单");
		List<String> vids = new ArrayList<>();
		for (String v : r.get("dijiaquan_id").split(",")) if (!v.trim().isEmpty()) vids.add(v.trim());
		for (JSONObject v : u.vouchers) if (vids.contains(v.getString("id")) && !v.optBoolean("used")) od.vouchers.add(v);
		for (JSONObject v : od.vouchers) off += v.getInt("value");
		if (od.vouchers.size() != vids.size() || vids.size() > 0 && od.jifen == 1) return fail("抵价券不可用");
		if (vids.size() > set.getInt("voucher_count_max") || off > (int) (sum / 2)) return fail("抵价券超出使用上限");
		for (JSONObject v : od.vouchers) v.put("used", true);
		od.id = new SimpleDateFormat("'E'yyyyMMdd").format(new Date()) + (++seq);
		od.u = u;
		od.total = round(sum + fare - off);
		od.subTime = now();
		od.postCode = String.format("%06d", rnd.nextInt(1000000));
		od.contact = o("contact_name", r.get("contact_name"), "phone_num", r.get("phone_num"), "area_name", r.get("area_name"), "address", r.get("address"),
				"area_id", r.get("area_id"), "city_id", r.get("city_id"));
		for (int[] l : lines) u.cart.removeIf(c -> c[0] == l[0]);
		orders.put(od.id, od);
		return o("status", 1, "info", "订单提交成功", "order_id", od.id);
	}

	JSONArray payMethods(Order od) throws Exception {
		if (od.jifen == 1) return new JSONArray().put(o("name", "积分支付", "value", "4"));
		JSONArray a = new JSONArray();
		for (JSONObject m : list(seed.getJSONArray("pay_methods"))) if (od.real == 1 || !m.getString("value").equals("2")) a.put(m);
		return a;
	}

	Object getorder(Req r, User u) throws Exception {
		Order od = own(u, r.get("order_id"));
		if (od == null) return fail("订单不存在");
		double balance = od.jifen == 1 || !od.state.equals("unpaid") ? 0 : Math.min(u.yue, od.due());
		JSONArray prod = new JSONArray();
		int n = 0;
		for (JSONObject l : od.lines) {
			n += l.getInt("count");
			prod.put(o("subject", l.getString("subject"), "count", "" + l.getInt("count"), "price", money(l.getDouble("price"))));
		}
		JSONObject c = od.contact;
		return o("status", 1, "order", o("order_id", od.id, "post_method", od.real == 1 ? od.post : "1", "sub_time", od.subTime, "all_num", "" + n,
				"all_price", od.total, "my_account", round(u.yue), "need_account", round(balance), "post_code", od.postCode,
				"need_money", od.state.equals("unpaid") ? round(od.due() - balance) : 0, "is_jifen_order", od.jifen,
				"my_contact", o("area_name", c.getString("area_name"), "address", c.getString("address"), "contact_name", c.getString("contact_name"),
						"phone_num", c.getString("phone_num")), "pay_method_list", payMethods(od), "product", prod));
	}

	Object getpaymethod(Req r, User u) throws Exception {
		Order od = own(u, r.get("order_id"));
		String m = r.get("pay_method");
		if (od == null || !od.state.equals("unpaid")) return fail("订单不存在或已支付");
		boolean known = m.equals("3") && od.jifen == 0;
		for (JSONObject x : list(payMethods(od))) known |= x.getString("value").equals(m);
		if (!known) return fail("请选择支付方式");
		od.method = m;
		od.timeCode = r.get("time_code");
		if (m.equals("2")) paid(od, "cod");
		return ok("");
	}

	void paid(Order od, String state) throws Exception {
		od.state = state;
		od.payTime = now();
		for (JSONObject l : od.lines) {
			JSONObject g = goods.get(l.getInt("aid"));
			g.put("buyer_num", g.getInt("buyer_num") + l.getInt("count"));
		}
	}

	Object checkmypay(Req r, User u) throws Exception {
		return o("status", u.pay.isEmpty() ? 0 : 1, "info", u.pay.isEmpty() ? "请先设置支付密码" : "");
	}

	Object addmypay(Req r, User u) throws Exception {
		if (!u.pay.isEmpty() || r.get("pay_password").isEmpty()) return fail("设置支付密码失败");
		u.pay = r.get("pay_password");
		return ok("设置支付密码成功");
	}

	Object setpaypassword_url(Req r, User u) throws Exception {
		if (r.get("pay_password").isEmpty()) return fail("请输入新支付密码");
		if (!u.pay.isEmpty() && !same(u.pay, r.get("old_password"))) return fail("原支付密码错误");
		u.pay = r.get("pay_password");
		return ok("支付密码修改成功");
	}

	Order payable(User u, Req r) {
		Order od = own(u, r.get("order_id"));
		return od != null && od.state.equals("unpaid") && (od.timeCode.isEmpty() || od.timeCode.equals(r.get("time_code"))) ? od : null;
	}

	Object paybymyaccount(Req r, User u) throws Exception {
		Order od = payable(u, r);
		if (od == null || od.jifen == 1) return fail("订单不存在或已支付");
		if (u.pay.isEmpty()) return fail("请先设置支付密码");
		if (!same(u.pay, r.get("pay_password"))) return fail("支付密码错误");
		double due = od.due(), take = Math.min(round(u.yue), due);
		if (take <= 0) return fail("余额不足");
		u.yue = round(u.yue - take);
		od.paid = round(od.paid + take);
		payLog.add(o("order_id", od.id, "via", "balance", "sum", take, "time", now()));
		if (od.due() > 0) return o("status", 2, "info", "余额不足，还需支付￥" + money(od.due()));
		paid(od, "paid");
		return ok("支付成功");
	}

	Object paybymycount(Req r, User u) throws Exception {
		Order od = payable(u, r);
		if (od == null || od.jifen == 0) return fail("订单不存在或已支付");
		if (u.jifen < od.total) return fail("积分不足");
		u.jifen -= (int) Math.round(od.total);
		od.paid = od.total;
		paid(od, "paid");
		return ok("兑换成功");
	}

	/** Alipay's asynchronous notify for orders: out_trade_no, total_fee (yuan), trade_status. */
	Object notify_url2(Req r, User u) throws Exception {
		// Trade status and fee are taken as sent, with no check of the sign and sign_type
		// parameters that Alipay's asynchronous notify carries and that its receiver is meant to
		// verify. The plain "success" or "fail" text that notify returns does match the reply
		// Alipay looks for.
		return notify(r.get("out_trade_no"), num(r.get("total_fee")), r.get("trade_status").matches("TRADE_SUCCESS|TRADE_FINISHED"), "alipay");
	}

	Object notify_charge(Req r, User u) throws Exception {
		return notify_url2(r, u);
	}

	/** WeChat Pay's notify: total_fee in fen. */
	Object notify_wxpay(Req r, User u) throws Exception {
		// Only form parameters and result_code are read here. WeChat Pay posts its notify as an
		// XML body carrying a sign, and it expects an XML reply with return_code SUCCESS, not the
		// plain "success" or "fail" word that notify returns.
		return notify(r.get("out_trade_no"), num(r.get("total_fee")) / 100, r.get("result_code").equals("SUCCESS"), "wxpay");
	}

	String notify(String id, double fee, boolean success, String via) throws Exception {
		payLog.add(o("order_id", id, "via", via, "sum", fee, "success", success, "time", now()));
		Order od = orders.get(id);
		JSONObject ch = charges.get(id);
		if (!success || od == null && ch == null) return "fail";
		if (od != null && od.state.equals("unpaid")) {
			if (Math.abs(fee - od.due()) > 0.005) return "fail";
			od.paid = od.total;
			paid(od, "paid");
		} else if (ch != null && ch.getString("state").equals("unpaid")) {
			if (Math.abs(fee - ch.getDouble("sum")) > 0.005) return "fail";
			ch.put("state", "paid");
			User cu = users.get(ch.getInt("user"));
			cu.yue = round(cu.yue + fee);
		}
		return "success";
	}

	/** Stands in for the WeChat prepay (unified order) that WXpay asks for: order_id and total_fee in fen. */
	Object weixin_prepay(Req r, User u) throws Exception {
		Order od = own(u, r.get("order_id"));
		JSONObject ch = charges.get(r.get("order_id"));
		if (od != null ? !od.state.equals("unpaid") : ch == null || ch.getInt("user") != u.id || !ch.getString("state").equals("unpaid"))
			return fail("订单不存在或已支付");
		if (Math.round((od != null ? od.due() : ch.getDouble("sum")) * 100) != (long) num(r.get("total_fee"))) return fail("支付金额有误");
		String nonce = UUID.randomUUID().toString().replace("-", ""), ts = "" + System.currentTimeMillis() / 1000, prepay = "wx" + (++seq);
		// The sign is the uppercased MD5 of the prepay id, nonce and timestamp joined together.
		// WeChat Pay instead signs the request's key=value pairs, sorted by key, with the merchant
		// key appended before hashing. So this value is not a signature WeChat would produce.
		return o("status", 1, "prepay_id", prepay, "nonce_str", nonce, "timestamp", ts, "sign", md5(prepay + nonce + ts).toUpperCase());
	}

	Object weiboshare(Req r, User u) throws Exception {
		Order od = orders.get(r.get("orderid"));
		if (od == null) return o("picurl", "", "appAndriod", r.base + "/" + set.getString("app_link"), "content", "", "status", "订单不存在", "info", new JSONArray());
		String way = od.jifen == 1 ? "积分支付" : "";
		for (JSONObject m : list(payMethods(od))) if (m.getString("value").equals(od.method)) way = m.getString("name");
		JSONObject first = od.lines.get(0);
		return o("picurl", img(r, first.getString("pic")), "appAndriod", r.base + "/" + set.getString("app_link"),
				"content", "我在E校区买了" + first.getString("subject") + "，快来看看吧！",
				"status", od.state.equals("paid") ? "支付成功" : od.state.equals("cod") ? "下单成功，货到付款" : "等待支付",
				"info", new JSONArray().put(o("title", "订单号", "value", od.id)).put(o("title", "订单金额", "value", od.jifen == 1 ? money(od.total) + "积分" : "￥" + money(od.total)))
						.put(o("title", "支付方式", "value", way.isEmpty() ? "余额支付" : way)).put(o("title", "下单时间", "value", od.subTime)));
	}

	Object mycontact(Req r, User u) throws Exception {
		String act = r.get("act"), id = r.get("contact_id");
		if (act.equals("list")) return o("status", 1, "info", "", "content", new JSONArray(u.contacts));
		JSONObject c = null;
		for (JSONObject x : u.contacts) if (x.getString("contact_id").equals(id)) c = x;
		if (act.equals("del")) {
			if (c == null || !u.contacts.remove(c)) return fail("地址不存在");
			if (c.optInt("is_default") == 1 && !u.contacts.isEmpty()) u.contacts.get(0).put("is_default", 1);
			return ok("删除成功");
		}
		if (!act.equals("add") && !act.equals("edit") || act.equals("edit") && c == null) return fail("地址不存在");
		for (String k : new String[] {"contact_name", "phone_num", "area_name", "address"}) if (r.get(k).trim().isEmpty()) return fail("请填写完整的收货信息");
		if (c == null) u.contacts.add(c = o("contact_id", "" + (++seq), "is_default", u.contacts.isEmpty() ? 1 : 0, "city_id", "", "area_id", ""));
		for (String k : new String[] {"contact_name", "phone_num", "area_name", "address", "city_id", "area_id"})
			c.put(k, r.get(k).trim());
		return ok(act.equals("add") ? "添加成功" : "修改成功");
	}

	// ---------------------------------------------------------------- reviews

	Object Pinglun_url(Req r, User u) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (int i = reviews.size() - 1; i >= 0; i--) if (reviews.get(i).getInt("user") == u.id) mine.add(reviews.get(i));
		int min = (int) num(r.get("min")), max = (int) num(r.get("max"));
		JSONArray a = new JSONArray();
		for (JSONObject x : mine.subList(Math.min(min, mine.size()), Math.min(Math.max(max + 1, min), mine.size()))) {
			JSONObject g = goods.get(x.getInt("aid"));
			JSONArray s = x.getJSONArray("stars");
			a.put(o("time", x.getString("time"), "title", g.getString("subject"), "content", x.getString("content"), "picurl", img(r, g.getString("pic")),
					"description_star", s.getLong(0), "quality_star", s.getLong(1), "speed_star", s.getLong(2)));
		}
		return o("content", a, "uncomment_num", unreviewed(u));
	}

	Object uncomment_url(Req r, User u) throws Exception {
		return o("status", 1, "content", notReviewed(u, r));
	}

	Object OrderPinglun_url(Req r, User u) throws Exception {
		boolean due = false;
		JSONArray open = notReviewed(u, r);
		for (int i = 0; i < open.length(); i++)
			due |= open.getJSONObject(i).getString("id").equals(r.get("aid")) && open.getJSONObject(i).getString("order_id").equals(r.get("order_id"));
		if (!due) return fail("该商品无需评价");
		if (r.get("content").trim().isEmpty()) return fail("请输入评价内容");
		JSONArray s = new JSONArray();
		for (String k : new String[] {"description_star", "quality_star", "speed_star"}) s.put(Math.max(1, Math.min(5, Math.round(num(r.get(k))))));
		reviews.add(o("user", u.id, "aid", (int) num(r.get("aid")), "order_id", r.get("order_id"), "content", r.get("content").trim(), "stars", s, "time", now()));
		return ok("评价成功");
	}

	// ---------------------------------------------------------------- top-up

	Object getczpaymethod(Req r, User u) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < seed.getJSONArray("charge_methods").length(); i++) a.put(o("id", seed.getJSONArray("charge_methods").getInt(i)));
		return o("status", 1, "data", a);
	}

	Object verifycharge(Req r, User u) throws Exception {
		double p = round(num(r.get("price")));
		if (p <= 0 || p > 10000) return fail("请输入正确的充值金额");
		String id = new SimpleDateFormat("'C'yyyyMMdd").format(new Date()) + (++seq);
		charges.put(id, o("order_id", id, "user", u.id, "sum", p, "time", now(), "state", "unpaid"));
		return o("status", 1, "order_id", id, "price", money(p), "order_time", now());
	}

	Object addcharge(Req r, User u) throws Exception {
		JSONObject ch = charges.get(r.get("order_id"));
		if (ch == null || ch.getInt("user") != u.id || !ch.getString("state").equals("unpaid")) return fail("充值订单不存在");
		return o("status", 1, "subject", "E校区余额充值", "price", money(ch.getDouble("sum")), "order_id", ch.getString("order_id"));
	}

	Object addchargebycart(Req r, User u) throws Exception {
		JSONObject c = cards.get(r.get("kahao"));
		if (c == null || !same(c.getString("password"), r.get("password"))) return fail("卡号或密码错误");
		if (c.optInt("used_by") != 0) return fail("该充值卡已使用");
		c.put("used_by", u.id);
		u.yue = round(u.yue + c.getDouble("value"));
		return ok("充值成功，余额增加￥" + money(c.getDouble("value")));
	}

	Object usergift(Req r, User u) throws Exception {
		JSONObject g = gifts.get(r.get("usergift").trim());
		if (u == null) return fail("请先登录");
		if (g == null) return fail("兑换码无效");
		if (u.gifts.contains(g.getString("code"))) return fail("您已兑换过该礼包");
		if (g.getInt("used") >= g.getInt("totalnum")) return fail("礼包已领完");
		g.put("used", g.getInt("used") + 1);
		u.gifts.add(g.getString("code"));
		u.yue = round(u.yue + g.getDouble("sum"));
		return o("status", 2, "info", "兑换成功", "sum", money(g.getDouble("sum")), "title", g.getString("title"), "totalnum", "" + g.getInt("totalnum"), "time", now());
	}

	// ---------------------------------------------------------------- mobile_url confirmations (plain text "1")

	String mobile(String name, Req r) throws Exception {
		User u = tokens.get(r.token);
		if (u == null) return "0";
		int line = (int) num(r.get("line"));
		switch (name) {
		case "cartqty":
			int q = (int) num(r.get("qty"));
			for (int[] l : u.cart) if (l[0] == line && q > 0) {
				l[2] = q;
				return "1";
			}
			return "0";
		case "cartdel":
			return u.cart.removeIf(l -> l[0] == line) ? "1" : "0";
		case "ordercancel":
			Order od = own(u, r.get("id"));
			if (od == null || !od.state.equals("unpaid")) return "0";
			od.state = "cancelled";
			for (JSONObject v : od.vouchers) v.put("used", false);
			u.yue = round(u.yue + od.paid);
			return "1";
		case "checkin":
			String today = now().substring(0, 10);
			if (today.equals(u.checkin)) return "今日已签到";
			u.checkin = today;
			for (JSONObject t : list(seed.getJSONArray("tasks"))) if (t.getString("kind").equals("checkin")) u.jifen += t.getInt("jifen");
			return "1";
		}
		return "0";
	}
}
