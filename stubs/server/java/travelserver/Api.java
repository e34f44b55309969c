/*
 * Stand-in for the travel server, which can't be had: one method per endpoint the app calls
 * (URLStore's constants under BASE_URL). Each takes the request's parameters and gives the body of
 * the answer, which TravelServer wraps in the envelope the app reads (BaseJsonObj: status, actionname,
 * bodyMap with success, erro, msg). Answers are computed from Store's data and state.
 */
package travelserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Api {

	/** NetCode's codes. */
	public static final int FINE = 200, EMPTY = 203, MISSING = 415, UNKNOWN = 420, REPEATED = 425, INVALID = 430;

	public static final String AVATAR_UPLOAD = "photo/uploadphoto.do";

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
	private static final Pattern ID_OTHER = Pattern.compile("^[A-Za-z0-9]{5,20}$");
	private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("y-M-d");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final TravelServer server;
	private final Store store;

	/** An answer with status 0: a NetCode code and a message. */
	static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A file part of a multipart request. */
	public static class Part {
		public String filename;
		public String contentType;
		public byte[] bytes;
	}

	public Api(TravelServer server, Store store) {
		this.server = server;
		this.store = store;
	}

	/**
	 * The whole answer (JSON) to an endpoint, null when there is no such endpoint. The avatar upload
	 * answers an AvatarResponse as it is; every other endpoint the envelope.
	 */
	public String call(String action, Map<String, String> p, Map<String, Part> files) {
		synchronized (store) {
			try {
				Object success = dispatch(action, p, files);
				if (success == null) {
					return null;
				}
				if (AVATAR_UPLOAD.equals(action)) {
					return gson.toJson(success);
				}
				return envelope(action, 1, success, FINE, "");
			} catch (Refusal r) {
				if (AVATAR_UPLOAD.equals(action)) {
					return gson.toJson(map("error", r.code));
				}
				return envelope(action, 0, null, r.code, r.getMessage());
			}
		}
	}

	private String envelope(String action, int status, Object success, int erro, String msg) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		if (success != null) {
			body.put("success", success);
		}
		body.put("erro", erro);
		body.put("msg", msg);
		return gson.toJson(map("status", status, "actionname", action.replace(".do", ""), "bodyMap", body));
	}

	private Object dispatch(String action, Map<String, String> p, Map<String, Part> files) throws Refusal {
		switch (action) {
		case "systems/app_startpic.do":
			return splash(p);
		case "systems/app_version.do":
			return version(p);
		case "user/registerbymobileoremail.do":
			return register(p);
		case "user/login.do":
			return login(p);
		case "user/otherlogin.do":
			return otherLogin(p);
		case "user/offline.do":
			return offline(p);
		case "user/modifyuserpasswordbyuserid.do":
			return changePassword(p);
		case AVATAR_UPLOAD:
			return uploadAvatar(p, files);
		case "user/userdetail.do":
			return userDetail(p);
		case "user/alteruserdetail.do":
			return changeProfile(p);
		case "user/start.do":
			return homeCarousels();
		case "user/feedback.do":
			return feedback(p);
		case "tour/gettourliststartcity.do":
			return tourList(p);
		case "tour/tourdetail.do":
			return tourDetail(p);
		case "tour/tourdescribe.do":
			return tourDescribe(p);
		case "tour/tourcommentlist.do":
			return tourComments(p);
		case "tour/tourdateprice.do":
			return tourPrices(p);
		case "region/gettourstartregion.do":
			return map("regionlist", regions(store.data.startCities));
		case "region/getdestinationcitybystartcity.do":
			return destinations(p);
		case "topic/getalltopic.do":
			return topics();
		case "topic/gettopicitemlist.do":
			return topicTours(p);
		case "aboard/toprecommend.do":
			return abroadRecommend();
		case "region/getaboardstart.do":
			return abroadStartCities();
		case "nativeguide/getguidelist.do":
			return guideList(p);
		case "nativeguide/getguidedetail.do":
			return guideDetail(p);
		case "region/getguidecitylist.do":
			return guideCities();
		case "order/nativeguideorder.do":
			return guideOrder(p);
		case "user/adduserstaff.do":
			return addStaff(p);
		case "user/modifyuserstaff.do":
			return modifyStaff(p);
		case "user/deleteuserstaff.do":
			return deleteStaff(p);
		case "user/getuserstaffs.do":
			return staffList(p);
		case "user/getfavoritetours.do":
			return favoriteTours(p);
		case "user/getfavoriteguides.do":
			return favoriteGuides(p);
		case "user/getfavoritecorps.do":
			return favoriteCorps(p);
		case "user/addfavorite.do":
			return favorite(p, true);
		case "user/deletefavorite.do":
			return favorite(p, false);
		case "order/getorderlist.do":
			return orderList(p);
		case "order/getorderstaff.do":
			return orderStaff(p);
		case "order/gettourorderdetail.do":
			return map("orderdetail", tourOrderJson(order(p, Store.GOODS_TOUR)));
		case "order/tourorder.do":
			return tourOrder(p);
		case "order/getnativeguideorderdetail.do":
			return map("orderdetail", guideOrderJson(order(p, Store.GOODS_GUIDE)));
		case "order/deleteorder.do":
			return cancelOrder(p);
		case "order/commentorder.do":
			return commentOrder(p);
		case "corp/corpdetail.do":
			return corpDetail(p);
		case "corp/tourbycorp.do":
			return corpTours(p);
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- system

	private Object splash(Map<String, String> p) {
		Store.Splash s = store.data.splash;
		return map("rec_id", s.rec_id, "start_img_url", image(s.image), "is_show", s.is_show);
	}

	private Object version(Map<String, String> p) throws Refusal {
		int code = num(p, "code", 0);
		Store.Version v = server.version();
		if (v.code <= code) {
			throw new Refusal(EMPTY, "已是最新版本");
		}
		return map("version_name", v.name, "version_code", String.valueOf(v.code), "force_update", v.forced ? 1 : 0,
				"version_notes", v.notes, "platform", "android", "version_file", server.getSite() + "/download/app.apk");
	}

	// ---------------------------------------------------------------- account

	private Object register(Map<String, String> p) throws Refusal {
		String password = need(p, "userpassword", "密码不能为空");
		Store.User u;
		if ("2".equals(p.get("registertype"))) {
			String email = need(p, "useremail", "邮箱不能为空");
			if (!EMAIL.matcher(email).matches()) {
				throw new Refusal(INVALID, "邮箱格式不正确");
			}
			if (store.userByLogin(email) != null) {
				throw new Refusal(REPEATED, "该邮箱已注册");
			}
			u = store.addUser(email, "", email, password);
		} else {
			String mobile = need(p, "userphone", "手机号不能为空");
			if (!MOBILE.matcher(mobile).matches()) {
				throw new Refusal(INVALID, "手机号不正确");
			}
			if (store.userByLogin(mobile) != null) {
				throw new Refusal(REPEATED, "该手机号已注册");
			}
			u = store.addUser(mobile, mobile, "", password);
		}
		u.online = true;
		return userJson(u, 1);
	}

	private Object login(Map<String, String> p) throws Refusal {
		String name = need(p, "username", "用户名不能为空");
		String password = need(p, "userpassword", "密码不能为空");
		Store.User u = store.userByLogin(name);
		if (u == null) {
			throw new Refusal(INVALID, "用户不存在");
		}
		if (u.password == null || !u.password.equals(password)) {
			throw new Refusal(INVALID, "密码错误");
		}
		return signedIn(u);
	}

	private Object signedIn(Store.User u) {
		int first = u.logged_before ? 0 : 1;
		u.logged_before = true;
		u.online = true;
		return userJson(u, first);
	}

	/** QQ (api_name qq) or Weibo (api_name sina) sign-in: finds the user of that account or makes one. */
	private Object otherLogin(Map<String, String> p) throws Refusal {
		String api = need(p, "api_name", "缺少账号类型");
		String openId = need(p, "open_id", "缺少账号标识");
		if (!api.equals("qq") && !api.equals("sina")) {
			throw new Refusal(INVALID, "不支持的账号类型");
		}
		for (Store.User u : store.users) {
			if (api.equals(u.api_name) && openId.equals(u.open_id)) {
				return signedIn(u);
			}
		}
		JsonObject info = new JsonObject();
		if (has(p, "info")) {
			try {
				info = JsonParser.parseString(p.get("info")).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new Refusal(INVALID, "账号信息格式不正确");
			}
		}
		String nickname = text(info, api.equals("qq") ? "nickname" : "screen_name");
		Store.User u = store.addUser(nickname.isEmpty() ? (api.equals("qq") ? "QQ用户" : "微博用户") : nickname,
				"", "", null);
		u.api_name = api;
		u.open_id = openId;
		u.user_type = api.equals("qq") ? 1 : 2;
		u.api_id = 5;
		u.avatar = text(info, api.equals("qq") ? "figureurl_qq_2" : "profile_image_url");
		String gender = text(info, "gender");
		u.gender = gender.equals("女") || gender.equals("f") ? 1 : 0;
		return signedIn(u);
	}

	private Map<String, Object> userJson(Store.User u, int firstLogin) {
		return map("user_id", u.user_id, "user_name", u.user_name, "user_mobile", u.mobile, "user_email", u.email,
				"user_avatar", u.avatar, "user_gender", u.gender, "user_brithday", u.brithday, "user_type", u.user_type,
				"api_id", u.api_id, "is_first_login", firstLogin);
	}

	private Object offline(Map<String, String> p) throws Refusal {
		user(p).online = false;
		return 1;
	}

	private Object changePassword(Map<String, String> p) throws Refusal {
		Store.User u = user(p);
		String old = need(p, "oldpassword", "旧密码不能为空");
		String password = need(p, "userpassword", "新密码不能为空");
		if (u.password == null || !u.password.equals(old)) {
			throw new Refusal(INVALID, "旧密码不正确");
		}
		u.password = password;
		return 1;
	}

	private Object uploadAvatar(Map<String, String> p, Map<String, Part> files) throws Refusal {
		Store.User u = user(p);
		Part pic = files.get("pic");
		if (pic == null || pic.bytes.length == 0) {
			throw new Refusal(MISSING, "缺少图片");
		}
		String ext = "png";
		String type = "image/png";
		String fname = pic.filename == null ? "" : pic.filename.toLowerCase();
		if (fname.endsWith(".jpg") || fname.endsWith(".jpeg")
				|| (pic.contentType != null && pic.contentType.contains("jpeg"))) {
			ext = "jpg";
			type = "image/jpeg";
		}
		String name = store.addAvatar(u.user_id, ext, type, pic.bytes);
		String url = server.getSite() + "/avatar/" + name;
		u.avatar = url;
		return map("error", 0, "url", url, "yu_url", url);
	}

	private Object userDetail(Map<String, String> p) throws Refusal {
		Store.User u = user(p);
		return map("username", u.user_name, "mobile", u.mobile, "avatar", u.avatar, "gender", u.gender,
				"brithday", u.brithday, "email", u.email, "api_id", u.api_id);
	}

	private Object changeProfile(Map<String, String> p) throws Refusal {
		Store.User u = user(p);
		String name = need(p, "username", "姓名不能为空");
		String mobile = need(p, "mobile", "电话号码不能为空");
		if (!MOBILE.matcher(mobile).matches()) {
			throw new Refusal(INVALID, "手机号码格式不正确");
		}
		String email = str(p, "email");
		if (!email.isEmpty() && !EMAIL.matcher(email).matches()) {
			throw new Refusal(INVALID, "电子邮件格式不正确");
		}
		for (Store.User other : store.users) {
			if (other != u && mobile.equals(other.mobile)) {
				throw new Refusal(REPEATED, "该手机号已被其他用户使用");
			}
			if (other != u && !email.isEmpty() && email.equals(other.email)) {
				throw new Refusal(REPEATED, "该邮箱已被其他用户使用");
			}
		}
		String brithday = str(p, "brithday");
		if (!brithday.isEmpty()) {
			day(brithday, "生日格式不正确");
		}
		u.user_name = name;
		u.mobile = mobile;
		u.email = email;
		u.gender = num(p, "gender", u.gender) == 1 ? 1 : 0;
		u.brithday = brithday;
		return 1;
	}

	private Object feedback(Map<String, String> p) throws Refusal {
		Store.Feedback f = new Store.Feedback();
		f.content = need(p, "content", "意见不能为空");
		f.user = num(p, "userid", 0);
		f.appversion = str(p, "appversion");
		f.osversion = str(p, "osversion");
		f.time = LocalDateTime.now();
		store.feedbacks.add(f);
		return new LinkedHashMap<String, Object>();
	}

	// ---------------------------------------------------------------- home, regions, topics

	private Object homeCarousels() {
		List<Object> list = new ArrayList<Object>();
		for (Store.Carousel c : store.data.carousels) {
			String region = "";
			if (c.itemtype != 4 && store.tour(c.itemid) != null) {
				region = store.cityName(store.tour(c.itemid).start);
			}
			list.add(map("itemid", c.itemid, "itemtype", c.itemtype, "itemname", c.itemname, "itemimage",
					image(c.image), "region_name", region));
		}
		return list;
	}

	private Map<String, Object> cityJson(Store.City c) {
		return map("code", c.code, "name", c.name, "indexName", c.index);
	}

	/** Cities grouped by index name ({name, SS}), the groups in index order. */
	private List<Object> regions(List<Store.City> cities) {
		TreeMap<String, List<Object>> groups = new TreeMap<String, List<Object>>();
		for (Store.City c : cities) {
			if (!groups.containsKey(c.index)) {
				groups.put(c.index, new ArrayList<Object>());
			}
			groups.get(c.index).add(cityJson(c));
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
			list.add(map("name", e.getKey(), "SS", e.getValue()));
		}
		return list;
	}

	/** Destinations of the tours of one kind (tourtype) leaving a start city. */
	private Object destinations(Map<String, String> p) throws Refusal {
		String start = need(p, "startcity", "缺少出发城市");
		int type = num(p, "tourtype", 0);
		List<Store.City> cities = new ArrayList<Store.City>();
		for (Store.City c : store.data.destinations) {
			for (Store.Tour t : store.data.tours) {
				if (t.type == type && t.start.equals(start) && t.dest.equals(c.code)) {
					cities.add(c);
					break;
				}
			}
		}
		return map("locateregionlist", regions(cities));
	}

	private Object abroadStartCities() {
		List<Object> list = new ArrayList<Object>();
		for (String code : store.data.abroadStartCities) {
			list.add(cityJson(store.city(code)));
		}
		return list;
	}

	private Object topics() {
		List<Object> list = new ArrayList<Object>();
		for (Store.Topic t : store.data.topics) {
			list.add(map("id", t.id, "title", t.title, "brief", t.brief, "imageurl", image(t.image)));
		}
		return list;
	}

	private Object topicTours(Map<String, String> p) throws Refusal {
		Store.Topic topic = store.topic(num(p, "topicid", 0));
		if (topic == null) {
			throw new Refusal(INVALID, "专题不存在");
		}
		List<Store.Tour> tours = new ArrayList<Store.Tour>();
		for (Integer id : topic.tours) {
			tours.add(store.tour(id));
		}
		return map("itemlist", tourRows(page(tours, p)));
	}

	// ---------------------------------------------------------------- tours

	private Map<String, Object> tourRow(Store.Tour t) {
		return map("id", t.id, "tourid", t.id, "tourtitle", t.title, "tourgallery", image(t.gallery.get(0)),
				"tourtype", t.type, "tourprice", t.adultprice, "startregion", store.cityName(t.start));
	}

	private List<Object> tourRows(List<Store.Tour> tours) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Tour t : tours) {
			list.add(tourRow(t));
		}
		return list;
	}

	/**
	 * Tours of a kind (tourtype 0 domestic, 1 abroad) from a start city, to a destination unless
	 * endregionid is empty, 0 or 1 (DomesticActivity's "none picked"); sorted by type (1 price,
	 * 2 days, 3 sales; 0 data order) in ordertype's direction (2 descending, else ascending), ties
	 * by id; then paged.
	 */
	private Object tourList(Map<String, String> p) throws Refusal {
		String start = need(p, "startregionid", "缺少出发城市");
		String end = str(p, "endregionid");
		boolean anyEnd = end.isEmpty() || end.equals("0") || end.equals("1");
		int tourtype = num(p, "tourtype", 0);
		List<Store.Tour> tours = new ArrayList<Store.Tour>();
		for (Store.Tour t : store.data.tours) {
			if (t.type == tourtype && t.start.equals(start) && (anyEnd || t.dest.equals(end))) {
				tours.add(t);
			}
		}
		final int type = num(p, "type", 0);
		final boolean desc = num(p, "ordertype", 0) == 2;
		Collections.sort(tours, new Comparator<Store.Tour>() {
			@Override
			public int compare(Store.Tour a, Store.Tour b) {
				int c = 0;
				if (type == 1) {
					c = Integer.compare(a.adultprice, b.adultprice);
				} else if (type == 2) {
					c = Integer.compare(a.days, b.days);
				} else if (type == 3) {
					c = Integer.compare(a.sales, b.sales);
				}
				if (desc) {
					c = -c;
				}
				return c != 0 ? c : Integer.compare(a.id, b.id);
			}
		});
		return map("tourlist", tourRows(page(tours, p)));
	}

	private Store.Tour tour(Map<String, String> p, String key) throws Refusal {
		Store.Tour t = store.tour(num(p, key, 0));
		if (t == null) {
			throw new Refusal(INVALID, "线路不存在");
		}
		return t;
	}

	private Object tourDetail(Map<String, String> p) throws Refusal {
		Store.Tour t = tour(p, "tourid");
		Store.Agency a = store.agency(t.corp);
		List<String> gallery = new ArrayList<String>();
		for (String g : t.gallery) {
			gallery.add(image(g));
		}
		Map<String, Object> d = map("id", t.id, "tourtitle", t.title, "tourdays", t.days, "tourprice", t.adultprice,
				"tour_price", t.originalprice, "tourfeature", t.feature, "startregion", store.cityName(t.start),
				"endregion", store.cityName(t.dest), "triptype", t.triptype, "corpid", t.corp, "corpname", a.corpname,
				"aheadtime", t.aheadtime, "tourgallery", gallery, "contacts", map("tel", t.phone, "qq", a.qq),
				"costnotice", t.cost, "booknotice", t.notice);
		boolean fav = store.isFavorite(num(p, "userid", 0), Store.FAV_TOUR, t.id);
		return map("tourdetail", d, "isalreadyuserfavorite", fav ? 1 : 0, "share", gallery.get(0));
	}

	private Object tourDescribe(Map<String, String> p) throws Refusal {
		Store.Tour t = tour(p, "tourid");
		List<Object> days = new ArrayList<Object>();
		for (Store.Itinerary i : t.itinerary) {
			days.add(map("day", i.day, "title", i.title, "content", i.content));
		}
		return map("tourid", t.id, "tourfeature", t.feature, "costnotice", t.cost, "booknotice", t.notice,
				"touritinerylist", days);
	}

	private Object tourComments(Map<String, String> p) throws Refusal {
		Store.Tour t = tour(p, "tourid");
		List<Store.Comment> all = store.commentsOf(t.id);
		List<Object> rows = new ArrayList<Object>();
		for (Store.Comment c : page(all, p)) {
			rows.add(map("username", c.username, "content", c.content, "addtime", seconds(c.time)));
		}
		return map("recordcount", all.size(), "tourcomment", rows);
	}

	private Object tourPrices(Map<String, String> p) throws Refusal {
		Store.Tour t = tour(p, "tourid");
		List<Object> list = new ArrayList<Object>();
		for (LocalDate d : store.departures(t)) {
			list.add(map("data", d.toString(), "adultprice", store.adultPrice(t, d), "childprice",
					store.childPrice(t, d)));
		}
		return map("dateprice", list);
	}

	private Object abroadRecommend() {
		List<Store.Tour> tours = new ArrayList<Store.Tour>();
		for (Store.Tour t : store.data.tours) {
			if (t.type == 1) {
				tours.add(t);
			}
		}
		Collections.sort(tours, new Comparator<Store.Tour>() {
			@Override
			public int compare(Store.Tour a, Store.Tour b) {
				return Integer.compare(b.sales, a.sales);
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Store.Tour t : tours.subList(0, Math.min(5, tours.size()))) {
			list.add(map("itemid", t.id, "itemtype", 1, "itemname", t.title, "itemimage", image(t.gallery.get(0)),
					"region_name", store.cityName(t.start)));
		}
		return list;
	}

	// ---------------------------------------------------------------- agencies

	private Map<String, Object> corpJson(Store.Agency a) {
		return map("corpid", a.corpid, "corpname", a.corpname, "address", a.address, "licensescope", a.licensescope,
				"licensenumber", a.licensenumber, "licensecode", a.licensecode, "username", a.username, "contacts",
				map("tel", a.tel, "qq", a.qq), "licenseimage", image(a.licenseimage), "isrecommend", a.isrecommend,
				"verifystatus", a.verifystatus);
	}

	private Store.Agency agency(Map<String, String> p) throws Refusal {
		Store.Agency a = store.agency(num(p, "corpid", 0));
		if (a == null) {
			throw new Refusal(INVALID, "旅行社不存在");
		}
		return a;
	}

	private Object corpDetail(Map<String, String> p) throws Refusal {
		Store.Agency a = agency(p);
		boolean fav = store.isFavorite(num(p, "userid", 0), Store.FAV_CORP, a.corpid);
		return map("corp", corpJson(a), "isalreadyuserfavorite", fav ? 1 : 0);
	}

	private Object corpTours(Map<String, String> p) throws Refusal {
		Store.Agency a = agency(p);
		List<Store.Tour> tours = new ArrayList<Store.Tour>();
		for (Store.Tour t : store.data.tours) {
			if (t.corp == a.corpid) {
				tours.add(t);
			}
		}
		return map("tourbycorp", tourRows(page(tours, p)), "itemcount", tours.size());
	}

	// ---------------------------------------------------------------- guides

	private Map<String, Object> guideRow(Store.Guide g) {
		return map("guideid", g.guideid, "guidename", g.guidename, "region_name", store.cityName(g.city),
				"guidedesc", g.desc, "price", g.price, "tags", g.tags, "gender", g.gender, "avatar", image(g.avatar));
	}

	/** Guides in a city (regionid, 0 all) of a gender (gendertype 0 or 1, else all), paged. */
	private Object guideList(Map<String, String> p) throws Refusal {
		String region = str(p, "regionid");
		int gender = num(p, "gendertype", 2);
		List<Store.Guide> guides = new ArrayList<Store.Guide>();
		for (Store.Guide g : store.data.guides) {
			if ((region.isEmpty() || region.equals("0") || g.city.equals(region))
					&& (gender != 0 && gender != 1 || g.gender == gender)) {
				guides.add(g);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Store.Guide g : page(guides, p)) {
			rows.add(guideRow(g));
		}
		return map("guidelist", rows, "recordcount", guides.size());
	}

	private Store.Guide guide(Map<String, String> p, String key) throws Refusal {
		Store.Guide g = store.guide(num(p, key, 0));
		if (g == null) {
			throw new Refusal(INVALID, "导游不存在");
		}
		return g;
	}

	private Object guideDetail(Map<String, String> p) throws Refusal {
		Store.Guide g = guide(p, "guideid");
		Map<String, Object> d = map("guideid", g.guideid, "guidename", g.guidename, "mobile", g.mobile, "avatar",
				image(g.avatar), "gender", g.gender, "price", g.price, "region", store.cityName(g.city), "guidedesc",
				g.desc, "licensenumber", g.licensenumber, "workexp", g.workexp, "contacts",
				map("tel", g.tel, "qq", g.qq), "servicetime", g.servicetime, "servicedesc", g.servicedesc, "tags",
				g.tags);
		boolean fav = store.isFavorite(num(p, "userid", 0), Store.FAV_GUIDE, g.guideid);
		return map("guidedetail", d, "isalreadyuserfavorite", fav ? 1 : 0);
	}

	private Object guideCities() {
		List<Store.City> cities = new ArrayList<Store.City>();
		for (Store.City c : store.data.destinations) {
			for (Store.Guide g : store.data.guides) {
				if (g.city.equals(c.code)) {
					cities.add(c);
					break;
				}
			}
		}
		return map("regionlist", regions(cities));
	}

	// ---------------------------------------------------------------- contacts

	private Map<String, Object> staffJson(Store.Staff s) {
		return map("id", s.id, "name", s.name, "contactnumber", s.contactnumber, "identitytype", s.identitytype,
				"identityid", s.identityid);
	}

	/** Checks a contact's fields and puts them in s. */
	private void fillStaff(Store.Staff s, Map<String, String> p) throws Refusal {
		String name = need(p, "name", "姓名不能为空");
		String number = need(p, "contactnumber", "联系方式不能为空");
		if (!MOBILE.matcher(number).matches()) {
			throw new Refusal(INVALID, "联系方式格式不正确");
		}
		int type = num(p, "identitytype", 0);
		if (type < 1 || type > 4) {
			throw new Refusal(INVALID, "证件类型不正确");
		}
		String id = need(p, "identityid", "证件号码不能为空");
		if (!(type == 1 ? ID_CARD : ID_OTHER).matcher(id).matches()) {
			throw new Refusal(INVALID, "证件号码不正确");
		}
		s.name = name;
		s.contactnumber = number;
		s.identitytype = type;
		s.identityid = id;
	}

	private Object addStaff(Map<String, String> p) throws Refusal {
		Store.User u = user(p);
		Store.Staff s = new Store.Staff();
		fillStaff(s, p);
		return staffJson(store.addStaff(u.user_id, s.name, s.contactnumber, s.identitytype, s.identityid));
	}

	private Store.Staff staff(Map<String, String> p) throws Refusal {
		Store.Staff s = store.staffById(num(p, "staffid", 0));
		if (s == null) {
			throw new Refusal(INVALID, "联系人不存在");
		}
		return s;
	}

	private Object modifyStaff(Map<String, String> p) throws Refusal {
		Store.Staff s = staff(p);
		fillStaff(s, p);
		return staffJson(s);
	}

	private Object deleteStaff(Map<String, String> p) throws Refusal {
		store.staff.remove(staff(p));
		return 1;
	}

	private Object staffList(Map<String, String> p) throws Refusal {
		List<Store.Staff> all = store.staffOf(user(p).user_id);
		List<Object> rows = new ArrayList<Object>();
		for (Store.Staff s : page(all, p)) {
			rows.add(staffJson(s));
		}
		return map("stafflist", rows, "recordcount", all.size());
	}

	// ---------------------------------------------------------------- favorites

	/** itemtype 1 tour, 3 guide, 4 agency; answers 1 when the favorite is on (add) or off (delete). */
	private Object favorite(Map<String, String> p, boolean on) throws Refusal {
		Store.User u = user(p);
		int type = num(p, "itemtype", 0);
		int id = num(p, "itemid", 0);
		boolean exists;
		if (type == Store.FAV_TOUR) {
			exists = store.tour(id) != null;
		} else if (type == Store.FAV_GUIDE) {
			exists = store.guide(id) != null;
		} else if (type == Store.FAV_CORP) {
			exists = store.agency(id) != null;
		} else {
			throw new Refusal(INVALID, "收藏类型不正确");
		}
		if (!exists) {
			throw new Refusal(INVALID, "收藏的内容不存在");
		}
		store.setFavorite(u.user_id, type, id, on);
		return 1;
	}

	private Object favoriteTours(Map<String, String> p) throws Refusal {
		List<Store.Tour> tours = new ArrayList<Store.Tour>();
		for (Integer id : store.favoriteIds(user(p).user_id, Store.FAV_TOUR)) {
			tours.add(store.tour(id));
		}
		return map("favoritetourlist", tourRows(page(tours, p)));
	}

	private Object favoriteGuides(Map<String, String> p) throws Refusal {
		List<Store.Guide> guides = new ArrayList<Store.Guide>();
		for (Integer id : store.favoriteIds(user(p).user_id, Store.FAV_GUIDE)) {
			guides.add(store.guide(id));
		}
		List<Object> rows = new ArrayList<Object>();
		for (Store.Guide g : page(guides, p)) {
			rows.add(guideRow(g));
		}
		return map("favoriteguidelist", rows, "recordcount", guides.size());
	}

	private Object favoriteCorps(Map<String, String> p) throws Refusal {
		List<Store.Agency> corps = new ArrayList<Store.Agency>();
		for (Integer id : store.favoriteIds(user(p).user_id, Store.FAV_CORP)) {
			corps.add(store.agency(id));
		}
		List<Object> rows = new ArrayList<Object>();
		for (Store.Agency a : page(corps, p)) {
			rows.add(corpJson(a));
		}
		return map("favoritecorplist", rows);
	}

	// ---------------------------------------------------------------- orders

	/** The user's orders: type 0 tour orders, any other guide orders; newest first, paged. */
	private Object orderList(Map<String, String> p) throws Refusal {
		Store.User u = user(p);
		int kind = num(p, "type", 0) == 0 ? Store.GOODS_TOUR : Store.GOODS_GUIDE;
		List<Object> rows = new ArrayList<Object>();
		for (Store.Order o : page(store.ordersOf(u.user_id, kind), p)) {
			rows.add(map("orderid", o.id, "ordersn", o.sn, "goodsid", o.item, "goodstitle", o.title, "goodstype",
					o.goodstype, "orderamount", o.amount, "orderstatus", o.status, "paystatus", 0, "iscommented",
					o.commented ? 1 : 0, "addtime", seconds(o.time)));
		}
		return map("orderlist", rows);
	}

	private Store.Order order(Map<String, String> p, int goodstype) throws Refusal {
		Store.Order o = store.order(num(p, "orderid", 0));
		if (o == null || o.goodstype != goodstype) {
			throw new Refusal(INVALID, "订单不存在");
		}
		return o;
	}

	private Object orderStaff(Map<String, String> p) throws Refusal {
		Store.Order o = store.order(num(p, "orderid", 0));
		if (o == null) {
			throw new Refusal(INVALID, "订单不存在");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Store.Staff s : page(o.tourists, p)) {
			rows.add(staffJson(s));
		}
		return map("itemlist", rows, "recordcount", o.tourists.size());
	}

	private Map<String, Object> tourOrderJson(Store.Order o) {
		Store.Tour t = store.tour(o.item);
		Store.Agency a = store.agency(o.corp);
		return map("orderid", o.id, "ordersn", o.sn, "goodsid", o.item, "goodstype", o.goodstype, "goodstitle",
				o.title, "corpname", a.corpname, "clientid", a.corpid, "startregion", store.cityName(t.start),
				"orderstartdate", o.startdate.toString(), "orderenddate", o.enddate.toString(), "enddate",
				o.enddate.toString(), "tourdays", o.days, "bookdays", o.days, "triptype", t.triptype, "aheadtime",
				t.aheadtime, "adultnum", o.adultnum, "childnum", o.childnum, "goodsprice",
				map("adultprice", o.adultprice, "childprice", o.childprice), "orderamount", o.amount, "addtime",
				seconds(o.time), "orderstatus", o.status, "iscancomment",
				o.status == Store.CONFIRMED && !o.commented ? 1 : 0, "userid", o.user, "ordercontacts",
				map("ownername", o.ownername, "ownermobile", o.ownermobile), "contacts",
				map("tel", a.tel, "qq", a.qq));
	}

	private Map<String, Object> guideOrderJson(Store.Order o) {
		Store.Guide g = store.guide(o.item);
		return map("orderid", o.id, "ordersn", o.sn, "goodsid", o.item, "goodstype", o.goodstype, "goodstitle",
				o.title, "orderstartdate", o.startdate.toString(), "orderenddate", o.enddate.toString(), "enddate",
				o.enddate.toString(), "bookdays", o.days, "adultnum", o.adultnum, "goodsprice",
				map("adultprice", o.adultprice), "orderamount", o.amount, "addtime", seconds(o.time), "orderstatus",
				o.status, "iscancomment", 0, "userid", o.user, "ordercontacts",
				map("ownername", o.ownername, "ownermobile", o.ownermobile), "contacts",
				map("tel", g.tel, "qq", g.qq));
	}

	/** Books a tour: detail is the JSON of OrderRequest {ordercontent, owner, staff}. */
	private Object tourOrder(Map<String, String> p) throws Refusal {
		Store.User u = user(p);
		Store.Tour t = tour(p, "itemid");
		JsonObject detail = detail(p);
		JsonObject content = object(detail, "ordercontent");
		String date = text(content, "startdate");
		if (date.isEmpty()) {
			throw new Refusal(MISSING, "请选择出游日期");
		}
		LocalDate day = day(date, "出游日期格式不正确");
		if (!store.departures(t).contains(day)) {
			throw new Refusal(INVALID, "所择日期不发团");
		}
		int adults = integer(content, "adultnum");
		int children = integer(content, "childnum");
		if (adults < 1 || children < 0) {
			throw new Refusal(INVALID, "出游人数不正确");
		}
		JsonObject owner = object(detail, "owner");
		String ownername = person(owner, "ownername", "联系人");
		String ownermobile = mobile(owner, "ownermobile", "联系人电话");
		String emcontact = person(owner, "emcontact", "紧急联系人");
		String emmobile = mobile(owner, "emmobile", "紧急联系人电话");
		JsonArray staff = detail.has("staff") && detail.get("staff").isJsonArray() ? detail.getAsJsonArray("staff")
				: new JsonArray();
		if (staff.size() != adults + children) {
			throw new Refusal(INVALID, "游客人数与出游人数不符");
		}
		List<Store.Staff> tourists = new ArrayList<Store.Staff>();
		for (JsonElement e : staff) {
			JsonObject s = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			Store.Staff tourist = new Store.Staff();
			tourist.id = integer(s, "id");
			tourist.user = u.user_id;
			tourist.name = person(s, "name", "游客姓名");
			tourist.contactnumber = mobile(s, "contactnumber", "游客手机号码");
			tourist.identitytype = integer(s, "identitytype");
			tourist.identityid = text(s, "identityid");
			tourists.add(tourist);
		}
		Store.Order o = store.newTourOrder(u, t, day, adults, children, tourists, ownername, ownermobile,
				emcontact, emmobile);
		return map("orderdetail", tourOrderJson(o));
	}

	/** Books a guide: detail is the JSON of NativeOrderRequest {ordercontent, owner}. */
	private Object guideOrder(Map<String, String> p) throws Refusal {
		Store.User u = user(p);
		Store.Guide g = guide(p, "itemid");
		JsonObject detail = detail(p);
		JsonObject content = object(detail, "ordercontent");
		String startText = text(content, "startdate");
		String endText = text(content, "enddate");
		if (startText.isEmpty()) {
			throw new Refusal(MISSING, "请选择出游日期");
		}
		if (endText.isEmpty()) {
			throw new Refusal(MISSING, "请选择结束日期");
		}
		LocalDate start = day(startText, "出游日期格式不正确");
		LocalDate end = day(endText, "结束日期格式不正确");
		if (start.isBefore(LocalDate.now())) {
			throw new Refusal(INVALID, "出游日期已过");
		}
		if (!end.isAfter(start)) {
			throw new Refusal(INVALID, "结束日期必须大于出游日期");
		}
		int persons = integer(content, "usernum");
		if (persons < 1) {
			throw new Refusal(INVALID, "出游人数不正确");
		}
		JsonObject owner = object(detail, "owner");
		String ownername = person(owner, "ownername", "联系人");
		String ownermobile = mobile(owner, "ownermobile", "联系人电话");
		Store.Order o = store.newGuideOrder(u, g, start, end, persons, ownername, ownermobile);
		return map("orderdetail", guideOrderJson(o));
	}

	private Object cancelOrder(Map<String, String> p) throws Refusal {
		Store.User u = user(p);
		Store.Order o = store.order(num(p, "orderid", 0));
		if (o == null || o.user != u.user_id) {
			throw new Refusal(INVALID, "订单不存在");
		}
		if (o.status != Store.UNCONFIRMED) {
			throw new Refusal(INVALID, "订单当前状态不能取消");
		}
		o.status = Store.CANCELED;
		return 1;
	}

	/** A comment on a confirmed tour order, not yet commented; it joins the tour's comments. */
	private Object commentOrder(Map<String, String> p) throws Refusal {
		Store.User u = user(p);
		Store.Order o = store.order(num(p, "orderid", 0));
		if (o == null || o.user != u.user_id || o.goodstype != Store.GOODS_TOUR
				|| num(p, "goodstype", Store.GOODS_TOUR) != Store.GOODS_TOUR
				|| (has(p, "goodsid") && num(p, "goodsid", 0) != o.item)) {
			throw new Refusal(INVALID, "订单不存在");
		}
		if (o.status != Store.CONFIRMED) {
			throw new Refusal(INVALID, "订单未确认，不能评价");
		}
		if (o.commented) {
			throw new Refusal(REPEATED, "该订单已评价");
		}
		store.addComment(o, u, need(p, "content", "评价内容不能为空"));
		return 1;
	}

	// ---------------------------------------------------------------- helpers

	/** A map from alternating keys and values, in that order; null values are left out. */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				m.put((String) kv[i], kv[i + 1]);
			}
		}
		return m;
	}

	private String image(String name) {
		return name == null || name.isEmpty() ? "" : server.getSite() + "/img/" + name + ".png";
	}

	/** Seconds since the epoch, as text (Utils.timeFormat reads it). */
	private static String seconds(LocalDateTime time) {
		return String.valueOf(time.atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	/** The page startpage (1-based) of pagesize rows (10 when absent). */
	private <T> List<T> page(List<T> all, Map<String, String> p) throws Refusal {
		int startpage = Math.max(1, num(p, "startpage", 1));
		int pagesize = num(p, "pagesize", 10);
		if (pagesize < 1) {
			pagesize = 10;
		}
		long from = (long) (startpage - 1) * pagesize;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + pagesize)));
	}

	private Store.User user(Map<String, String> p) throws Refusal {
		Store.User u = store.user(num(p, "userid", 0));
		if (u == null) {
			throw new Refusal(INVALID, "用户不存在，请重新登录");
		}
		return u;
	}

	private static boolean has(Map<String, String> p, String key) {
		return p.get(key) != null && !p.get(key).trim().isEmpty();
	}

	private static String str(Map<String, String> p, String key) {
		return has(p, key) ? p.get(key).trim() : "";
	}

	private static String need(Map<String, String> p, String key, String msg) throws Refusal {
		if (!has(p, key)) {
			throw new Refusal(MISSING, msg);
		}
		return p.get(key).trim();
	}

	private static int num(Map<String, String> p, String key, int def) throws Refusal {
		if (!has(p, key)) {
			return def;
		}
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (NumberFormatException e) {
			throw new Refusal(INVALID, "参数不正确: " + key);
		}
	}

	private static LocalDate day(String text, String msg) throws Refusal {
		try {
			return LocalDate.parse(text.trim(), DAY_IN);
		} catch (DateTimeParseException e) {
			throw new Refusal(INVALID, msg);
		}
	}

	private static JsonObject detail(Map<String, String> p) throws Refusal {
		String text = need(p, "detail", "缺少订单内容");
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Refusal(INVALID, "订单内容格式不正确");
		}
	}

	private static JsonObject object(JsonObject o, String key) throws Refusal {
		if (!o.has(key) || !o.get(key).isJsonObject()) {
			throw new Refusal(MISSING, "订单内容缺少" + key);
		}
		return o.getAsJsonObject(key);
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
	}

	private static int integer(JsonObject o, String key) throws Refusal {
		String t = text(o, key);
		if (t.isEmpty()) {
			return 0;
		}
		try {
			return (int) Double.parseDouble(t);
		} catch (NumberFormatException e) {
			throw new Refusal(INVALID, "订单内容不正确: " + key);
		}
	}

	private static String person(JsonObject o, String key, String label) throws Refusal {
		String t = text(o, key);
		if (t.isEmpty()) {
			throw new Refusal(MISSING, label + "不能为空");
		}
		return t;
	}

	private static String mobile(JsonObject o, String key, String label) throws Refusal {
		String t = person(o, key, label);
		if (!MOBILE.matcher(t).matches()) {
			throw new Refusal(INVALID, label + "格式不正确");
		}
		return t;
	}
}
