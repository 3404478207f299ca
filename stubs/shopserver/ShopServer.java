// Stand-in for fmall's shop server and its SMS gateway (at /sms): an in-memory HTTP server on 127.0.0.1; catalogue from catalogue.json.
package shopserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
	private static final double NEAR_KM = 50;
	private static final Predicate<JSONObject> UNPAID = o -> o.optString("pay_status").equals("0");
	private static final Predicate<JSONObject> NOT_RECEIVED = o -> !o.optBoolean("received") && o.optString("pay_status").equals("2");
	private static final Predicate<JSONObject> TO_REVIEW = o -> o.optBoolean("received") && !o.optBoolean("commented");

	private final HttpServer http;
	private final JSONObject data;
	private final Map<String, JSONObject> goods = new LinkedHashMap<>(), shops = new LinkedHashMap<>(), users = new LinkedHashMap<>();
	private final List<JSONObject> addresses = new ArrayList<>(), orders = new ArrayList<>(), reviews = new ArrayList<>();
	private final Set<String> favs = new LinkedHashSet<>();
	private final Map<String, List<String>> sms = new HashMap<>();
	private int nextId = 1;

	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	private ShopServer(int port) throws IOException {
		try (InputStream in = ShopServer.class.getResourceAsStream("catalogue.json")) {
			data = new JSONObject(new String(in.readAllBytes(), UTF_8));
			for (JSONObject g : objects(data.getJSONArray("goods"))) goods.put(g.getString("goods_id"), g);
			for (JSONObject s : objects(data.getJSONArray("shops"))) shops.put(s.getString("user_id"), s);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized List<String> smsSent(String mobile) {
		return new ArrayList<>(sms.getOrDefault(mobile, new ArrayList<>()));
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String type = "application/json;charset=UTF-8";
		byte[] body;
		if (path.endsWith(".png") || path.endsWith(".jpg")) {
			type = "image/png";
			body = png(path);
		} else {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			String reply;
			try {
				reply = dispatch(path, p).toString();
			} catch (Exception e) {
				reply = "{\"code\":\"400\",\"message\":\"请求参数有误\"}";
			}
			if (path.equals("sms")) type = "text/plain;charset=UTF-8";
			body = reply.getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Object dispatch(String path, Map<String, String> p) throws Exception {
		String goodsId = null;
		if (path.startsWith("goods/show/goods_id/")) {
			goodsId = path.substring(20);
			path = "goods/show";
		}
		JSONObject r = new JSONObject().put("code", "200");
		String uid = p.containsKey("uid") ? p.get("uid") : p.get("user_id");
		JSONObject user = users.get(uid);
		if (user != null && !String.valueOf(p.get("token")).equals(user.opt("token"))) user = null;
		boolean open = path.equals("member/login") || path.equals("member/regist") || path.equals("goods/show") || path.equals("goods/goodsdata");
		if (user == null && !open && (path.startsWith("member/") || path.startsWith("goods/")))
			return fail("401", "请先登录").put("result", "请先登录");
		JSONObject g = goods.get(goodsId != null ? goodsId : p.get("goods_id"));
		JSONObject s = shops.get(p.containsKey("dp_id") ? p.get("dp_id") : p.containsKey("shop_id") ? p.get("shop_id") : p.get("user_id"));
		switch (path) {
		case "sms": {
			String m = p.get("mobile"), c = p.get("content");
			if (m == null || m.isEmpty() || c == null || c.isEmpty()) return "提交失败：缺少手机号或短信内容";
			sms.computeIfAbsent(m, k -> new ArrayList<>()).add(c);
			return "提交成功";
		}
		case "ads/index": {
			JSONObject home = data.getJSONObject("home");
			JSONArray all = new JSONArray();
			for (String id : strings(home.getJSONArray("all"))) {
				JSONObject x = goods.get(id);
				all.put(pick(x, "goods_name", "shop_price").put("ad_code", x.getString("goods_thumb")).put("good_id", id));
			}
			return r.put("slides", home.get("slides")).put("today", home.get("today")).put("best", home.get("best")).put("all", all);
		}
		case "category":
			return r.put("category", data.getJSONArray("categories"));
		case "category/goodsort": {
			String cat = p.get("cat_id"), by = p.get("name");
			if (!categoryIds().contains(cat)) return fail("404", "没有该分类");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : goods.values())
				if (x.getString("cat_id").equals(cat)) l.add(goodsRow(x).put("salenum", "" + count(x, "received")).put("comment", "" + count(x, "commented")));
			if (!"default".equals(by)) {
				Comparator<JSONObject> c = Comparator.comparingDouble(o -> o.optDouble("price".equals(by) ? "shop_price" : "salenum"));
				l.sort("-1".equals(p.get("sort")) ? c.reversed() : c);
			}
			return r.put("category", new JSONArray(l));
		}
		case "goods/show": {
			if (g == null) return fail("404", "商品不存在");
			List<String> gallery = new ArrayList<>();
			for (String img : strings(g.getJSONArray("gallery"))) gallery.add(url() + img);
			JSONObject o = new JSONObject(g.toString()).put("gallery", String.join(",", gallery))
					.put("goods_img", String.join(",", strings(g.getJSONArray("goods_img"))));
			return r.put("goods", o);
		}
		case "goods/goodsdata": {
			String color = g == null ? null : color(g, p.get("goods_attr_id"));
			if (s == null || color == null) return fail("404", "商品或门店不存在");
			return r.put("result", goodsRow(g).put("attr_value", color).put("wk_shopname", s.getString("wk_shopname")));
		}
		case "search/query":
		case "search/shopquerygoods": {
			if (path.equals("search/shopquerygoods") && s == null) return fail("404", "门店不存在");
			JSONArray a = new JSONArray();
			for (JSONObject x : goods.values())
				if (matches(x.getString("goods_name"), p.get("goods_name")) && (s == null || sells(s, x))) a.put(goodsRow(x));
			return r.put("result", a);
		}
		case "search/queryshop": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : shops.values()) if (matches(x.getString("wk_shopname"), p.get("shopname"))) l.add(x);
			return r.put("result", shopRows(l));
		}
		case "shop/around": {
			String[] ll = p.get("around").split(",");
			return r.put("result", shopRows(near(shops.values(), ll[0], ll[1])));
		}
		case "shop/cityshop": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : shops.values()) if (x.getString("city").equals(p.get("city"))) l.add(x);
			bySales(l, p.get("salenum"));
			return r.put("result", l.isEmpty() ? JSONObject.NULL : shopRows(l));
		}
		case "shop/lnglat":
		case "shop/cityallshop": {
			if (g == null) return fail("404", "商品不存在");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : shops.values())
				if (sells(x, g) && (path.equals("shop/lnglat") || x.getString("city").equals(p.get("city")))) l.add(x);
			if (path.equals("shop/lnglat")) l = near(l, p.get("lon"), p.get("lat"));
			else bySales(l, p.getOrDefault("salenum", "0"));
			return r.put("result", l.isEmpty() ? JSONObject.NULL : shopRows(l));
		}
		case "shop/okshop": {
			if (s == null) return fail("404", "门店不存在");
			JSONArray all = new JSONArray(), best = new JSONArray(), middle = new JSONArray(), bad = new JSONArray();
			for (JSONObject c : reviews) {
				if (!c.getString("shop_id").equals(s.getString("user_id"))) continue;
				JSONObject v = pick(c, "user_name", "content", "rank", "add_time");
				int rank = c.getInt("rank");
				all.put(v);
				(rank >= 4 ? best : rank == 3 ? middle : bad).put(v);
			}
			return r.put("result", pick(s, "wk_shoplogo", "wk_address", "wk_x_y", "wk_tel", "wk_textarea").put("user_name", s.getString("wk_shopname"))
					.put("xiaoliang", "" + sold(s)).put("all", all).put("best", best).put("middle", middle).put("bad", bad));
		}
		case "shop/detail": {
			if (s == null) return fail("404", "门店不存在");
			String cat = p.containsKey("cat_id") ? p.get("cat_id") : "-1";
			JSONArray list = new JSONArray(), cats = new JSONArray();
			Set<String> catIds = new HashSet<>();
			for (String id : strings(s.getJSONArray("goods"))) {
				JSONObject x = goods.get(id);
				catIds.add(x.getString("cat_id"));
				if (cat.equals("-1") || cat.equals(x.getString("cat_id"))) list.put(goodsRow(x));
			}
			for (JSONObject c : objects(data.getJSONArray("categories"))) if (catIds.contains(c.getString("cat_id"))) cats.put(c);
			return r.put("shop", pick(s, "wk_shoplogo", "wk_address", "wk_tel", "wk_x_y").put("user_name", s.getString("wk_shopname")))
					.put("result", list.length() == 0 ? JSONObject.NULL : list).put("category", cats.length() == 0 ? JSONObject.NULL : cats);
		}
		case "member/regist": {
			String name = p.get("username"), pw = p.get("password");
			if (name == null || name.isEmpty() || pw == null || pw.isEmpty()) return fail("400", "请输入手机号和密码");
			if (findUser(name) != null) return fail("300", "该手机号已注册");
			String id = "" + nextId++;
			users.put(id, new JSONObject().put("user_id", id).put("user_name", name).put("password", pw).put("sex", "0").put("birthday", ""));
			return r.put("message", "注册成功");
		}
		case "member/login": {
			JSONObject u = findUser(p.get("username"));
			if (u == null || !u.getString("password").equals(p.get("password"))) return fail("300", "用户名或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			u.put("token", token);
			return r.put("token", token).put("user_id", u.getString("user_id")).put("message", "登录成功");
		}
		case "member/userinfo":
			return r.put("result", pick(user, "user_name", "user_id", "sex", "birthday"));
		case "member/waitnumber":
			return r.put("num", "" + mine(uid, UNPAID).size()).put("waitreceive", "" + mine(uid, NOT_RECEIVED).size())
					.put("waitcomments", "" + mine(uid, TO_REVIEW).size());
		case "goods/addresslists":
			return r.put("result", rows(mine(uid, null, addresses), "address_id", "consignee", "tel", "address", "active"));
		case "goods/address":
			for (JSONObject a : mine(uid, null, addresses))
				if (a.getString("active").equals("1")) return r.put("result", pick(a, "address_id", "consignee", "tel", "address", "active"));
			return fail("201", "暂无收货地址").put("active", "0");
		case "goods/addaddress":
		case "goods/editaddress": {
			String[] keys = {"consignee", "tel", "address"};
			for (String k : keys) if (p.get(k) == null || p.get(k).trim().isEmpty()) return fail("400", "请填写完整的收货信息");
			boolean add = path.equals("goods/addaddress");
			JSONObject a = add ? new JSONObject().put("address_id", "" + nextId++).put("uid", uid)
					.put("active", mine(uid, null, addresses).isEmpty() ? "1" : "0") : find(mine(uid, null, addresses), "address_id", p);
			if (a == null) return fail("404", "地址不存在");
			for (String k : keys) a.put(k, p.get(k));
			if (add) addresses.add(a);
			return r.put("message", add ? "添加成功" : "修改成功");
		}
		case "goods/setdefault":
		case "goods/deladdress": {
			List<JSONObject> mine = mine(uid, null, addresses);
			JSONObject a = find(mine, "address_id", p);
			if (a == null) return fail("404", "地址不存在");
			if (path.equals("goods/setdefault")) {
				for (JSONObject b : mine) b.put("active", b == a ? "1" : "0");
				return r.put("message", "设置成功");
			}
			addresses.remove(a);
			mine.remove(a);
			if (a.getString("active").equals("1") && !mine.isEmpty()) mine.get(0).put("active", "1");
			return r.put("message", "删除成功");
		}
		case "member/order": {
			JSONObject a = find(mine(uid, null, addresses), "address_id", p);
			String color = g == null ? null : color(g, p.get("goods_attr_id"));
			int n = Integer.parseInt(p.get("goods_num"));
			if (a == null) return fail("404", "请选择收货地址");
			if (s == null || color == null || !sells(s, g)) return fail("404", "该门店没有此商品");
			if (n < 1 || !Arrays.asList("0", "1").contains(p.get("pay_id")) || !Arrays.asList("3", "5", "8").contains(p.get("shipping_id")))
				return fail("400", "订单信息有误");
			String id = "" + nextId++, sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
			orders.add(pick(g, "goods_id", "goods_name", "goods_thumb").put("goods_img", g.getString("goods_thumb")).put("goods_price", g.getString("shop_price"))
					.put("order_id", id).put("order_sn", sn).put("uid", uid).put("user_id", s.getString("user_id")).put("user_name", s.getString("wk_shopname"))
					.put("goods_attr", color).put("goods_attr_id", p.get("goods_attr_id")).put("goods_number", "" + n).put("address_id", a.getString("address_id"))
					.put("shipping_id", p.get("shipping_id")).put("pay_id", p.get("pay_id")).put("postscript", p.containsKey("postscript") ? p.get("postscript") : "")
					.put("add_time", "" + System.currentTimeMillis() / 1000).put("pay_status", p.get("pay_id").equals("1") ? "2" : "0").put("is_commented", "0")
					.put("received", false).put("commented", false));
			return r.put("order_sn", sn).put("message", "下单成功");
		}
		case "member/getpayid": {
			JSONObject o = find(mine(uid, null), "order_sn", p);
			if (o == null) return fail("404", "订单不存在");
			if (!Arrays.asList("3", "10").contains(p.get("pay_id"))) return fail("400", "不支持该支付方式");
			o.put("payment", p.get("pay_id"));
			return r.put("message", "已选择支付方式");
		}
		case "member/allorder":
			return r.put("result", rows(mine(uid, null), "order_id", "order_sn", "user_id", "user_name", "goods_img", "goods_name", "goods_attr",
					"goods_price", "goods_number", "pay_status", "is_commented"));
		case "member/daifu":
			return r.put("result", rows(mine(uid, UNPAID), "order_sn", "user_name", "goods_img", "goods_name", "goods_attr", "goods_price", "goods_number"));
		case "member/cancel_order": {
			JSONObject o = find(mine(uid, UNPAID), "order_sn", p);
			if (o == null) return fail("404", "没有可取消的订单");
			orders.remove(o);
			return r.put("message", "订单已取消");
		}
		case "member/notreceive":
			return r.put("result", rows(mine(uid, NOT_RECEIVED), "order_id", "pay_id", "user_name", "goods_img", "goods_name", "goods_attr", "goods_price", "goods_number"));
		case "member/okgood": {
			JSONObject o = find(mine(uid, NOT_RECEIVED), "order_id", p);
			if (o == null) return fail("404", "没有待收货的订单");
			o.put("received", true).put("pay_status", "2").put("is_commented", "1");
			return r.put("message", "已确认收货");
		}
		case "member/receive":
			return r.put("result", rows(mine(uid, TO_REVIEW), "order_sn", "user_id", "user_name", "goods_img", "goods_name", "goods_attr", "goods_price", "goods_number"));
		case "member/replycomment": {
			JSONObject o = find(mine(uid, TO_REVIEW), "order_sn", p);
			int rank = Integer.parseInt(p.get("rank"));
			if (o == null || !o.getString("user_id").equals(p.get("shop_id"))) return fail("404", "没有待评价的订单");
			if (p.get("content") == null || p.get("content").trim().isEmpty() || rank < 0 || rank > 5) return fail("400", "请填写评价内容和评分");
			reviews.add(0, new JSONObject().put("shop_id", p.get("shop_id")).put("uid", uid).put("user_name", user.getString("user_name"))
					.put("content", p.get("content")).put("rank", "" + rank).put("add_time", "" + System.currentTimeMillis() / 1000));
			o.put("commented", true).put("is_commented", "2");
			return r.put("message", "评价成功");
		}
		case "member/mycomments": {
			JSONArray a = new JSONArray();
			for (JSONObject c : mine(uid, null, reviews))
				a.put(new JSONObject().put("user_name", shops.get(c.getString("shop_id")).getString("wk_shopname"))
						.put("comments", new JSONArray().put(pick(c, "content", "rank", "add_time"))));
			return r.put("result", a);
		}
		case "member/orderlist":
			return r.put("result", rows(mine(uid, o -> !o.optBoolean("received")), "order_sn", "goods_name", "goods_attr", "goods_number", "goods_thumb",
					"goods_price", "add_time"));
		case "goods/favorite":
		case "goods/fav": {
			if (g == null) return fail("404", "商品不存在");
			String k = "g:" + uid + ":" + g.getString("goods_id");
			if (path.equals("goods/fav")) return favs.contains(k) ? r.put("message", "已收藏") : fail("201", "未收藏");
			if (favs.remove(k)) return fail("201", "已取消收藏");
			favs.add(k);
			return r.put("message", "收藏成功");
		}
		case "goods/favshop":
		case "goods/favoriteshop": {
			if (s == null) return fail("404", "门店不存在");
			String k = "s:" + uid + ":" + s.getString("user_id");
			if (path.equals("goods/favshop")) return r.put("active", favs.contains(k) ? "1" : "0");
			boolean on = !favs.remove(k);
			if (on) favs.add(k);
			return r.put("result", on ? "1" : "0");
		}
		case "member/favorite":
		case "member/favoriteshop": {
			boolean ofGoods = path.equals("member/favorite");
			String prefix = (ofGoods ? "g:" : "s:") + uid + ":";
			JSONArray a = new JSONArray();
			for (String k : favs) {
				if (!k.startsWith(prefix)) continue;
				String id = k.substring(prefix.length());
				a.put(ofGoods ? goodsRow(goods.get(id)) : shopRow(shops.get(id)));
			}
			if (a.length() > 0) return r.put("result", a);
			String none = ofGoods ? "您还没有收藏商品" : "您还没有收藏店铺";
			return fail("201", none).put("result", none);
		}
		default:
			return fail("404", "接口不存在");
		}
	}

	private static JSONObject fail(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : keys) r.put(k, o.get(k));
		return r;
	}

	private static JSONArray rows(List<JSONObject> l, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) a.put(pick(o, keys));
		return a;
	}

	private static List<JSONObject> objects(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
		return l;
	}

	private static JSONObject find(List<JSONObject> l, String key, Map<String, String> p) {
		for (JSONObject o : l) if (o.optString(key).equals(p.get(key))) return o;
		return null;
	}

	private static boolean matches(String name, String part) {
		return name.toLowerCase().contains(part.trim().toLowerCase());
	}

	private static String color(JSONObject g, String attrId) throws JSONException {
		for (JSONObject c : objects(g.getJSONArray("colors"))) if (c.getString("goods_attr_id").equals(attrId)) return c.getString("color");
		return null;
	}

	private static boolean sells(JSONObject shop, JSONObject g) throws JSONException {
		return strings(shop.getJSONArray("goods")).contains(g.getString("goods_id"));
	}

	private static JSONObject goodsRow(JSONObject g) throws JSONException {
		return pick(g, "goods_id", "goods_name", "goods_thumb", "shop_price");
	}

	private JSONObject shopRow(JSONObject s) throws JSONException {
		return pick(s, "user_id", "wk_shopname", "wk_tel", "wk_address", "wk_shoplogo", "wk_x_y").put("xiaoliang", "" + sold(s));
	}

	private JSONArray shopRows(List<JSONObject> l) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject s : l) a.put(shopRow(s));
		return a;
	}

	private Set<String> categoryIds() throws JSONException {
		Set<String> ids = new HashSet<>();
		for (JSONObject c : objects(data.getJSONArray("categories"))) ids.add(c.getString("cat_id"));
		return ids;
	}

	private JSONObject findUser(String name) {
		for (JSONObject u : users.values()) if (u.optString("user_name").equals(name)) return u;
		return null;
	}

	/** The user's entries of a list (orders by default) that pass the filter (null = all). */
	private List<JSONObject> mine(String uid, Predicate<JSONObject> f, Collection<JSONObject> from) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : from) if (o.optString("uid").equals(uid) && (f == null || f.test(o))) l.add(o);
		return l;
	}

	private List<JSONObject> mine(String uid, Predicate<JSONObject> f) {
		return mine(uid, f, orders);
	}

	/** Base units sold from the data plus the received orders' units. */
	private int sold(JSONObject shop) {
		int n = shop.optInt("xiaoliang");
		for (JSONObject o : orders) if (o.optBoolean("received") && o.optString("user_id").equals(shop.optString("user_id"))) n += o.optInt("goods_number");
		return n;
	}

	/** Goods: base sales plus received units ("received"), or the number of reviewed orders ("commented"). */
	private int count(JSONObject g, String state) {
		int n = state.equals("received") ? g.optInt("salenum") : 0;
		for (JSONObject o : orders)
			if (o.optBoolean(state) && o.optString("goods_id").equals(g.optString("goods_id"))) n += state.equals("received") ? o.optInt("goods_number") : 1;
		return n;
	}

	/** Orders shops by units sold: salenum 1 ascending, -1 descending, 0 as stored. */
	private void bySales(List<JSONObject> l, String salenum) {
		int sign = Integer.parseInt(salenum);
		if (sign != 0) l.sort(Comparator.comparingInt(x -> sign * sold(x)));
	}

	private static List<JSONObject> near(Collection<JSONObject> shops, String lon, String lat) {
		double x = Double.parseDouble(lon), y = Double.parseDouble(lat);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject s : shops) if (km(s, x, y) <= NEAR_KM) l.add(s);
		l.sort(Comparator.comparingDouble(s -> km(s, x, y)));
		return l;
	}

	private static double km(JSONObject shop, double lon, double lat) {
		String[] ll = shop.optString("wk_x_y").split(",");
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(ll[1]));
		double dLon = Math.toRadians(Double.parseDouble(ll[0]) - lon);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[48 * 48];
		Arrays.fill(px, (path.hashCode() & 0x7F7F7F) + 0x404040);
		img.setRGB(0, 0, 48, 48, px, 0, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
