// Stands in for the app's backend server: the HTML pages that Child_Activity shows, with action links of the form
// app://<Action>?v=<percent-encoded payload> that util.CustomWebViewClient hands to the app.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Api.Order;
import stubserver.Api.User;
import stubserver.StubServer.Req;

class Pages {
	/** The page for a path, or null when the path is not a page. */
	static String page(Api api, String path, Req r) throws Exception {
		User u = api.tokens.get(r.token);
		switch (path) {
		case "tiaokuan":
			return html(api, "tiaokuan", r, u);
		case "page":
			return html(api, r.get("id"), r, u);
		case "cart_url":
			return u == null ? login("购物车") : cart(api, r, u);
		case "orders":
			return u == null ? login("我的订单") : orders(api, r, u);
		case "taskcategorylist_url":
			return u == null ? login("日常任务") : tasks(api, u);
		case "bangbang_url":
			return bangbang(api);
		case "shouquan":
			return shouquan(api, r);
		}
		return null;
	}

	static String esc(Object s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** An action link: app://Name?v=payload, the payload percent-encoded. */
	static String act(String name, String payload) throws Exception {
		return "app://" + name + (payload == null ? "" : "?v=" + URLEncoder.encode(payload, "UTF-8").replace("+", "%20"));
	}

	static String a(String href, String text) {
		return "<a href=\"" + esc(href) + "\">" + text + "</a>";
	}

	static String doc(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:8px;color:#333}a{color:#f60;text-decoration:none;margin-right:8px}"
				+ ".row{display:flex;align-items:center;border-bottom:1px solid #eee;padding:6px 0}.row img{width:56px;height:56px;margin-right:8px}"
				+ ".row div{flex:1}.btn{display:inline-block;background:#f60;color:#fff;padding:6px 14px;border:0;border-radius:4px}"
				+ "input{padding:6px;margin:4px 0;width:90%}.grey{color:#999}</style></head><body>" + body + "</body></html>";
	}

	static String login(String title) throws Exception {
		return doc(title, "<p>请先登录后查看。</p>" + a(act("Login", null), "<span class=\"btn\">登录</span>") + "<script>location.href='app://Login'</script>");
	}

	static String goodsRow(Api api, Req r, JSONObject g, String extra) throws Exception {
		JSONObject sh = api.shops.get(g.getInt("shop_id"));
		return "<div class=\"row\"><img src=\"" + esc(Api.img(r, g.getString("pic"))) + "\"><div>" + a(act("GoDetails", "" + g.getInt("aid")), esc(g.getString("subject")))
				+ "<br><span class=\"grey\">" + (g.optInt("jifen") == 1 ? Api.price(g) + "积分" : "￥" + Api.price(g)) + "</span> " + a(act("GoShop", "" + sh.getInt("shop_id")), esc(sh.getString("name")))
				+ "<br>" + extra + "</div></div>";
	}

	/** A seed page: title, body, optional goods list with cart/buy links, optional login gate. */
	static String html(Api api, String id, Req r, User u) throws Exception {
		JSONObject p = api.seed.getJSONObject("html").optJSONObject(id);
		if (p == null) return doc("页面不存在", "<p>页面不存在。</p>");
		if (p.optInt("login") == 1 && u == null) return login(p.getString("title"));
		StringBuilder b = new StringBuilder(p.getString("body"));
		if (u != null && p.optInt("login") == 1) b.insert(0, "<p>" + esc(u.alias) + "，你好！</p>");
		JSONArray gs = p.optJSONArray("goods");
		for (int i = 0; gs != null && i < gs.length(); i++) {
			int aid = gs.getInt(i);
			b.append(goodsRow(api, r, api.goods.get(aid), a(act("AddToCart", aid + "||1"), "加入购物车") + a(act("NewOrder", aid + "||1"), "立即购买")
					+ a(act("GoCart", null), "去购物车")));
		}
		return doc(p.getString("title"), b.toString());
	}

	static String cart(Api api, Req r, User u) throws Exception {
		StringBuilder b = new StringBuilder();
		double sum = 0;
		for (int[] l : u.cart) {
			JSONObject g = api.goods.get(l[1]);
			sum += g.getDouble("price") * l[2];
			String q = "数量 " + l[2] + " ";
			if (l[2] > 1) q += a(act("GetAlert", "cartqty?line=" + l[0] + "&qty=" + (l[2] - 1) + ":确定减少数量吗？"), "－");
			q += a(act("GetAlert", "cartqty?line=" + l[0] + "&qty=" + (l[2] + 1) + ":确定增加数量吗？"), "＋")
					+ a(act("GetAlert", "cartdel?line=" + l[0] + ":确定删除该商品吗？"), "删除");
			b.append("<label><input type=\"checkbox\" style=\"width:auto\" value=\"").append(l[0]).append("\" checked>")
					.append(goodsRow(api, r, g, q)).append("</label>");
		}
		if (u.cart.isEmpty()) return doc("购物车", "<p>购物车是空的。</p>" + a(act("OpenNew", "page?id=welcome"), "去逛逛"));
		b.append("<p>合计：￥").append(Api.money(sum)).append("</p><button class=\"btn\" onclick=\"buy()\">结算</button>")
				.append("<script>function buy(){var ids=[];document.querySelectorAll('input:checked').forEach(function(c){ids.push(c.value)});")
				.append("if(ids.length)location.href='app://NewOrder?v='+encodeURIComponent(ids.join(','));}</script>");
		return doc("购物车", b.toString());
	}

	static String orders(Api api, Req r, User u) throws Exception {
		StringBuilder b = new StringBuilder();
		List<Order> mine = new ArrayList<>();
		for (Order od : api.orders.values()) if (od.u == u) mine.add(od);
		Collections.reverse(mine);
		for (Order od : mine) {
			StringBuilder items = new StringBuilder();
			for (JSONObject l : od.lines) items.append(esc(l.getString("subject"))).append(" ×").append(l.getInt("count")).append(" ");
			String state = od.state.equals("paid") ? "已支付" : od.state.equals("cod") ? "货到付款" : od.state.equals("cancelled") ? "已取消" : "待支付";
			b.append("<div class=\"row\"><div>").append(od.id).append(" <span class=\"grey\">").append(od.subTime).append("</span><br>").append(items)
					.append("<br>").append(od.jifen == 1 ? Api.money(od.total) + "积分" : "￥" + Api.money(od.total)).append(" ").append(state).append(" ")
					.append(od.state.equals("unpaid") ? a(act("GetAlert", "ordercancel?id=" + od.id + ":确定取消该订单吗？"), "取消订单") : "").append("</div></div>");
		}
		return doc("我的订单", mine.isEmpty() ? "<p>还没有订单。</p>" : b.toString());
	}

	static String tasks(Api api, User u) throws Exception {
		StringBuilder b = new StringBuilder("<p>当前积分：" + u.jifen + "</p>");
		boolean ordered = false;
		for (Order od : api.orders.values()) ordered |= od.u == u && (od.state.equals("paid") || od.state.equals("cod"));
		for (JSONObject t : Api.list(api.seed.getJSONArray("tasks"))) {
			String k = t.getString("kind"), s;
			if (k.equals("checkin")) s = Api.now().startsWith(u.checkin) && !u.checkin.isEmpty() ? "已完成"
					: a(act("GetAlert", "checkin:签到领取" + t.getInt("jifen") + "积分？"), "签到");
			else s = (k.equals("profile") ? !u.school.isEmpty() : ordered) ? "已完成" : "未完成";
			b.append("<div class=\"row\"><div>").append(esc(t.getString("title"))).append("</div>").append(s).append("</div>");
		}
		return doc("日常任务", b.toString());
	}

	static String bangbang(Api api) throws Exception {
		StringBuilder b = new StringBuilder("<div id=\"phonekongjian\" style=\"display:none\">按热度||按时间||sortPosts()</div><div id=\"list\">");
		for (JSONObject p : Api.list(api.seed.getJSONArray("bangbang")))
			b.append("<div class=\"row\" data-hot=\"").append(p.getInt("hot")).append("\"><div>").append(esc(p.getString("title")))
					.append("<br><span class=\"grey\">").append(esc(p.getString("user"))).append(" ").append(p.getString("time")).append("</span></div></div>");
		b.append("</div><script>var byHot=false;function sortPosts(){byHot=!byHot;var l=document.getElementById('list');")
				.append("var rows=[].slice.call(l.children);rows.sort(function(x,y){return byHot?y.dataset.hot-x.dataset.hot:0});")
				.append("if(!byHot)rows.reverse();rows.forEach(function(x){l.appendChild(x)});}</script>");
		return doc("帮帮", b.toString());
	}

	/** First third-party login: collect phone, SMS code and password, then Registration or Binding. */
	static String shouquan(Api api, Req r) throws Exception {
		JSONObject p = api.pending.get(r.get("key"));
		if (p == null) return doc("账号绑定", "<p>授权信息已失效，请重新登录。</p>");
		return doc("账号绑定", "<img src=\"" + esc(p.getString("avatar")) + "\" width=\"48\"> " + esc(p.getString("nick_name"))
				+ "<p>首次使用第三方账号登录，请绑定手机号。</p>"
				+ "<input id=\"phone\" placeholder=\"手机号\"><br><input id=\"code\" placeholder=\"验证码\" style=\"width:50%\">"
				+ "<button onclick=\"send()\">获取验证码</button><br><input id=\"pwd\" type=\"password\" placeholder=\"密码\">"
				+ "<p><button class=\"btn\" onclick=\"go('Registration')\">注册新账号</button></p>"
				+ "<p>已有账号：<input id=\"login\" placeholder=\"已有账号（手机号或邮箱）\"><br>"
				+ "<button class=\"btn\" onclick=\"go('Binding')\">绑定已有账号</button></p><p id=\"msg\" class=\"grey\"></p>"
				+ "<script>var p=" + p + ";function v(i){return document.getElementById(i).value}"
				+ "function send(){var x=new XMLHttpRequest();x.open('GET','sendcode?phone='+encodeURIComponent(v('phone')));"
				+ "x.onload=function(){document.getElementById('msg').innerText=JSON.parse(x.responseText).info};x.send()}"
				+ "function go(a){var j={openid:p.openid,avatar:p.avatar,nick_name:p.nick_name,from:p.from,mobilePhone:v('phone'),"
				+ "mobileVerifCode:v('code'),loginpwd:v('pwd')};if(a=='Binding')j.loginname=v('login');"
				+ "location.href='app://'+a+'?v='+encodeURIComponent(JSON.stringify(j))}</script>");
	}
}
