/*
 * Stand-in for the travel server, which can't be had: its data (read from travel-data.json on the
 * class path) and the state it keeps in memory (users, contacts, favorites, orders, comments,
 * feedback, uploaded avatars). Tests reach it through TravelServer.state().
 */
package travelserver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class Store {

	public static final String DATA_FILE = "travel-data.json";

	/** Departures are offered from today + aheadtime up to this many days ahead. */
	public static final int DEPARTURE_DAYS = 210;

	/** Order status codes, as TourOrderDetailActivity names them. */
	public static final int UNCONFIRMED = 0, CONFIRMED = 1, CANCELED = 2, INVALID = 3, REFUNDING = 4, REFUNDED = 5;

	/** Favorite kinds, as the callers' itemtype values. */
	public static final int FAV_TOUR = 1, FAV_GUIDE = 3, FAV_CORP = 4;

	/** Order kinds, as OrderListActivity's type and TourCommentAddActivity's goodstype. */
	public static final int GOODS_TOUR = 0, GOODS_GUIDE = 2;

	// ---------------------------------------------------------------- rows of the data file

	public static class Version {
		public int code;
		public String name;
		public boolean forced;
		public String notes;
	}

	public static class Splash {
		public int rec_id;
		public String image;
		public int is_show;
	}

	public static class City {
		public String code;
		public String name;
		/** Index name the city pickers group by (a letter, or a country for abroad places). */
		public String index;
		/** Destinations only: the sights their tours visit, in itinerary order. */
		public List<String> spots;
	}

	public static class Agency {
		public int corpid;
		public String corpname;
		public String address;
		public int licensescope;
		public String licensenumber;
		public String licensecode;
		public String username;
		public String tel;
		public String qq;
		public String licenseimage;
		public String isrecommend;
		public int verifystatus;
	}

	public static class Itinerary {
		public int day;
		public String title;
		public String content;
	}

	public static class Tour {
		public int id;
		public String title;
		/** 0 domestic, 1 abroad. */
		public int type;
		public String start;
		public String dest;
		public int days;
		public int adultprice;
		/** 0: children pay the adult price. */
		public int childprice;
		public int originalprice;
		public int sales;
		public int corp;
		/** The agency's tel when the data file gives none. */
		public String phone;
		/** 0 group tour, 1 free tour. */
		public int triptype;
		public int aheadtime;
		/** A departure every this many days. */
		public int every;
		/** tour<id>_1..3 when the data file gives none. */
		public List<String> gallery;
		/** Made by fill() when the data file gives none, as are cost, notice and itinerary. */
		public String feature;
		public String cost;
		public String notice;
		public List<Itinerary> itinerary;
	}

	public static class Topic {
		public int id;
		public String title;
		public String brief;
		public String image;
		public List<Integer> tours;
	}

	public static class Carousel {
		public int itemid;
		/** 4 a guide, others a tour. */
		public int itemtype;
		public String itemname;
		public String image;
	}

	public static class Guide {
		public int guideid;
		public String guidename;
		/** 1 female, 0 male (NativeActivity's reading). */
		public int gender;
		public String city;
		public List<String> tags;
		/** Below 0: price by negotiation. */
		public int price;
		public String avatar;
		public String mobile;
		public String tel;
		public String qq;
		public String desc;
		public String licensenumber;
		public int workexp;
		public String servicetime;
		public String servicedesc;
	}

	/** An order the data file gives a user; placed through the same code as the app's orders. */
	public static class OrderSeed {
		public String kind;
		public int item;
		public int startOffset;
		public int endOffset;
		public int adultnum;
		public int childnum;
		public int usernum;
		public int status;
		public int daysAgo;
	}

	public static class Data {
		public Version version;
		public Splash splash;
		public List<City> startCities;
		public List<String> abroadStartCities;
		public List<City> destinations;
		public List<Agency> agencies;
		public List<Tour> tours;
		public List<Topic> topics;
		public List<Carousel> carousels;
		public List<Guide> guides;
		public List<Comment> comments;
		public List<User> users;
	}

	// ---------------------------------------------------------------- rows of the state

	public static class User {
		public int user_id;
		public String user_name;
		public String mobile;
		public String email;
		public String password;
		/** 0 male, 1 female (ProfileActivity's reading). */
		public int gender;
		public String brithday;
		public String avatar;
		/** 0 own account, 1 QQ, 2 Weibo. */
		public int user_type;
		/** 5: an outside account without a password here (ProfileActivity hides the password change). */
		public int api_id;
		public String api_name;
		public String open_id;
		public boolean logged_before;
		public boolean online;
		/** Data file only: the user's contacts and orders. */
		public List<Staff> staff;
		public List<OrderSeed> orders;
	}

	public static class Staff {
		public int id;
		public int user;
		public String name;
		public String contactnumber;
		public int identitytype;
		public String identityid;
	}

	public static class Comment {
		public int id;
		public int tour;
		public int user;
		public int order;
		public String username;
		public String content;
		/** Transient: not read from the data file (daysAgo is). */
		public transient LocalDateTime time;
		/** Data file only: how long ago the comment was written. */
		public int daysAgo;
	}

	public static class Favorite {
		public int user;
		public int itemtype;
		public int itemid;
		public long seq;
	}

	public static class Order {
		public int id;
		public String sn;
		public int user;
		/** GOODS_TOUR or GOODS_GUIDE. */
		public int goodstype;
		public int item;
		public String title;
		public int corp;
		public LocalDate startdate;
		public LocalDate enddate;
		public int days;
		public int adultnum;
		public int childnum;
		public int adultprice;
		/** The price a child paid (the adult price when the day has no child price). */
		public int childprice;
		public int amount;
		public int status;
		public boolean commented;
		public String ownername;
		public String ownermobile;
		public String emcontact;
		public String emmobile;
		public List<Staff> tourists = new ArrayList<Staff>();
		public LocalDateTime time;
	}

	public static class Feedback {
		public int user;
		public String appversion;
		public String osversion;
		public String content;
		public LocalDateTime time;
	}

	public static class Avatar {
		public String name;
		public String contentType;
		public byte[] bytes;
	}

	// ---------------------------------------------------------------- the store

	public Data data;
	public final List<User> users = new ArrayList<User>();
	public final List<Staff> staff = new ArrayList<Staff>();
	public final List<Favorite> favorites = new ArrayList<Favorite>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();
	public final Map<String, Avatar> avatars = new LinkedHashMap<String, Avatar>();

	private int nextUserId, nextStaffId, nextOrderId, nextCommentId;
	private long nextFavSeq;

	public Store() {
		reset();
	}

	/** Forgets all state and reloads the data file. */
	public synchronized void reset() {
		data = load();
		users.clear();
		staff.clear();
		favorites.clear();
		orders.clear();
		comments.clear();
		feedbacks.clear();
		avatars.clear();
		nextUserId = 1;
		nextStaffId = 1;
		nextOrderId = 1001;
		nextCommentId = 1;
		nextFavSeq = 1;
		for (Tour t : data.tours) {
			fill(t);
		}
		LocalDateTime now = LocalDateTime.now();
		for (Comment c : data.comments) {
			c.id = nextCommentId++;
			c.time = now.minusDays(c.daysAgo);
			comments.add(c);
		}
		Collections.sort(comments, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return b.time.compareTo(a.time);
			}
		});
		for (User u : data.users) {
			nextUserId = Math.max(nextUserId, u.user_id + 1);
			users.add(u);
		}
		for (User u : data.users) {
			if (u.staff != null) {
				for (Staff s : u.staff) {
					addStaff(u.user_id, s.name, s.contactnumber, s.identitytype, s.identityid);
				}
			}
			if (u.orders != null) {
				for (OrderSeed seed : u.orders) {
					placeSeed(u, seed, now);
				}
			}
			u.staff = null;
			u.orders = null;
		}
	}

	private static Data load() {
		InputStream in = Store.class.getClassLoader().getResourceAsStream(DATA_FILE);
		if (in == null) {
			throw new IllegalStateException(DATA_FILE + " is not on the class path");
		}
		try {
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			try {
				return new Gson().fromJson(reader, Data.class);
			} finally {
				reader.close();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives a tour what the data file leaves out: phone, gallery, and texts made from its title, days,
	 * aheadtime and its destination's spots (day 1 there, then one spot a day in turn, the last day back).
	 */
	private void fill(Tour t) {
		String from = cityName(t.start), to = cityName(t.dest);
		List<String> spots = city(t.dest).spots;
		if (t.phone == null) {
			t.phone = agency(t.corp).tel;
		}
		if (t.gallery == null) {
			t.gallery = Arrays.asList("tour" + t.id + "_1", "tour" + t.id + "_2", "tour" + t.id + "_3");
		}
		if (t.feature == null) {
			t.feature = "<p>" + t.title + "</p><ul><li>精选" + spots.get(0) + "、" + spots.get(1) + "</li><li>全程"
					+ t.title.substring(t.title.indexOf('日') + 1, t.title.indexOf('·')) + "，" + t.days
					+ "天深度体验</li></ul>";
		}
		if (t.cost == null) {
			t.cost = "<p>费用包含：往返交通、" + (t.days - 1) + "晚住宿、行程内景点首道门票、导游服务。</p><p>费用不含：个人消费、单房差。</p>";
		}
		if (t.notice == null) {
			t.notice = "<p>请至少提前" + t.aheadtime + "天预订；出发前请携带有效证件。</p><p>儿童指2-12岁、身高1.2米以下，不占床。</p>";
		}
		if (t.itinerary == null) {
			t.itinerary = new ArrayList<Itinerary>();
			for (int day = 1; day <= t.days; day++) {
				Itinerary i = new Itinerary();
				i.day = day;
				if (day == 1) {
					i.title = from + "—" + to;
					i.content = from + "集合出发，抵达" + to + "后入住酒店，自由活动。";
				} else if (day == t.days) {
					i.title = to + "—" + from;
					i.content = "早餐后整理行装，返回" + from + "，结束愉快旅程。";
				} else {
					String spot = spots.get((t.id + day - 1) % spots.size());
					i.title = spot + "一日游";
					i.content = "早餐后游览" + spot + "，午餐品尝当地特色美食，傍晚返回酒店休息。";
				}
				t.itinerary.add(i);
			}
		}
	}

	private void placeSeed(User u, OrderSeed seed, LocalDateTime now) {
		Order o;
		if ("guide".equals(seed.kind)) {
			LocalDate today = LocalDate.now();
			o = newGuideOrder(u, guide(seed.item), today.plusDays(seed.startOffset),
					today.plusDays(seed.endOffset), seed.usernum, u.user_name, u.mobile);
		} else {
			Tour t = tour(seed.item);
			LocalDate day = null;
			for (LocalDate d : departures(t)) {
				if (!d.isBefore(LocalDate.now().plusDays(seed.startOffset))) {
					day = d;
					break;
				}
			}
			List<Staff> tourists = new ArrayList<Staff>();
			for (Staff s : staff) {
				if (s.user == u.user_id && tourists.size() < seed.adultnum + seed.childnum) {
					tourists.add(copy(s));
				}
			}
			o = newTourOrder(u, t, day, seed.adultnum, seed.childnum, tourists, u.user_name, u.mobile,
					u.user_name, u.mobile);
		}
		o.time = now.minusDays(seed.daysAgo);
		o.sn = serial(o);
		o.status = seed.status;
	}

	// ---------------------------------------------------------------- look-ups

	public Tour tour(int id) {
		for (Tour t : data.tours) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	public Guide guide(int id) {
		for (Guide g : data.guides) {
			if (g.guideid == id) {
				return g;
			}
		}
		return null;
	}

	public Agency agency(int id) {
		for (Agency a : data.agencies) {
			if (a.corpid == id) {
				return a;
			}
		}
		return null;
	}

	public Topic topic(int id) {
		for (Topic t : data.topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** A start city or a destination by code. */
	public City city(String code) {
		for (City c : data.startCities) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		for (City c : data.destinations) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}

	public String cityName(String code) {
		City c = city(code);
		return c == null ? "" : c.name;
	}

	public synchronized User user(int id) {
		for (User u : users) {
			if (u.user_id == id) {
				return u;
			}
		}
		return null;
	}

	/** The user whose name, mobile or email is this login name. */
	public synchronized User userByLogin(String name) {
		for (User u : users) {
			if (name.equals(u.user_name) || name.equals(u.mobile) || name.equals(u.email)) {
				return u;
			}
		}
		return null;
	}

	public synchronized Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	public synchronized Staff staffById(int id) {
		for (Staff s : staff) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	public synchronized List<Staff> staffOf(int user) {
		List<Staff> list = new ArrayList<Staff>();
		for (Staff s : staff) {
			if (s.user == user) {
				list.add(s);
			}
		}
		return list;
	}

	/** The user's orders of one kind, newest first. */
	public synchronized List<Order> ordersOf(int user, int goodstype) {
		List<Order> list = new ArrayList<Order>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.user == user && o.goodstype == goodstype) {
				list.add(o);
			}
		}
		return list;
	}

	/** The tour's comments, newest first. */
	public synchronized List<Comment> commentsOf(int tour) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.tour == tour) {
				list.add(c);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- prices

	/** The tour's departure days, from today + aheadtime on, every `every` days. */
	public List<LocalDate> departures(Tour t) {
		List<LocalDate> days = new ArrayList<LocalDate>();
		LocalDate today = LocalDate.now();
		for (int offset = Math.max(1, t.aheadtime); offset <= DEPARTURE_DAYS; offset += Math.max(1, t.every)) {
			days.add(today.plusDays(offset));
		}
		return days;
	}

	/** Adult price on a departure day: weekends cost a tenth more. */
	public int adultPrice(Tour t, LocalDate day) {
		return weekend(day) ? surcharge(t.adultprice) : t.adultprice;
	}

	/** Child price on a departure day, 0 when children pay the adult price. */
	public int childPrice(Tour t, LocalDate day) {
		if (t.childprice == 0) {
			return 0;
		}
		return weekend(day) ? surcharge(t.childprice) : t.childprice;
	}

	private static boolean weekend(LocalDate day) {
		int dow = day.getDayOfWeek().getValue();
		return dow == 6 || dow == 7;
	}

	private static int surcharge(int price) {
		return (price * 11 / 10 + 5) / 10 * 10;
	}

	// ---------------------------------------------------------------- changes

	public synchronized User addUser(String name, String mobile, String email, String password) {
		User u = new User();
		u.user_id = nextUserId++;
		u.user_name = name;
		u.mobile = mobile;
		u.email = email;
		u.password = password;
		u.brithday = "";
		u.avatar = "";
		users.add(u);
		return u;
	}

	public synchronized Staff addStaff(int user, String name, String contactnumber, int identitytype, String identityid) {
		Staff s = new Staff();
		s.id = nextStaffId++;
		s.user = user;
		s.name = name;
		s.contactnumber = contactnumber;
		s.identitytype = identitytype;
		s.identityid = identityid;
		staff.add(s);
		return s;
	}

	public static Staff copy(Staff s) {
		Staff c = new Staff();
		c.id = s.id;
		c.user = s.user;
		c.name = s.name;
		c.contactnumber = s.contactnumber;
		c.identitytype = s.identitytype;
		c.identityid = s.identityid;
		return c;
	}

	public synchronized boolean isFavorite(int user, int itemtype, int itemid) {
		return findFavorite(user, itemtype, itemid) != null;
	}

	private Favorite findFavorite(int user, int itemtype, int itemid) {
		for (Favorite f : favorites) {
			if (f.user == user && f.itemtype == itemtype && f.itemid == itemid) {
				return f;
			}
		}
		return null;
	}

	public synchronized void setFavorite(int user, int itemtype, int itemid, boolean on) {
		Favorite f = findFavorite(user, itemtype, itemid);
		if (on && f == null) {
			f = new Favorite();
			f.user = user;
			f.itemtype = itemtype;
			f.itemid = itemid;
			f.seq = nextFavSeq++;
			favorites.add(f);
		} else if (!on && f != null) {
			favorites.remove(f);
		}
	}

	/** Ids of the user's favorites of one kind, the latest first. */
	public synchronized List<Integer> favoriteIds(int user, int itemtype) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = favorites.size() - 1; i >= 0; i--) {
			Favorite f = favorites.get(i);
			if (f.user == user && f.itemtype == itemtype) {
				ids.add(f.itemid);
			}
		}
		return ids;
	}

	/** A tour order for a departure day; the amount comes from that day's prices. */
	public synchronized Order newTourOrder(User u, Tour t, LocalDate day, int adults, int children,
			List<Staff> tourists, String ownername, String ownermobile, String emcontact, String emmobile) {
		Order o = new Order();
		o.id = nextOrderId++;
		o.user = u.user_id;
		o.goodstype = GOODS_TOUR;
		o.item = t.id;
		o.title = t.title;
		o.corp = t.corp;
		o.startdate = day;
		o.enddate = day.plusDays(t.days - 1);
		o.days = t.days;
		o.adultnum = adults;
		o.childnum = children;
		o.adultprice = adultPrice(t, day);
		o.childprice = childPrice(t, day) == 0 ? o.adultprice : childPrice(t, day);
		o.amount = adults * o.adultprice + children * o.childprice;
		o.status = UNCONFIRMED;
		o.ownername = ownername;
		o.ownermobile = ownermobile;
		o.emcontact = emcontact;
		o.emmobile = emmobile;
		o.tourists.addAll(tourists);
		o.time = LocalDateTime.now();
		o.sn = serial(o);
		orders.add(o);
		return o;
	}

	/** A guide order: price x persons x days (inclusive of both dates); 0 when the price is negotiated. */
	public synchronized Order newGuideOrder(User u, Guide g, LocalDate start, LocalDate end, int persons,
			String ownername, String ownermobile) {
		Order o = new Order();
		o.id = nextOrderId++;
		o.user = u.user_id;
		o.goodstype = GOODS_GUIDE;
		o.item = g.guideid;
		o.title = g.guidename;
		o.startdate = start;
		o.enddate = end;
		o.days = (int) (end.toEpochDay() - start.toEpochDay()) + 1;
		o.adultnum = persons;
		o.adultprice = Math.max(0, g.price);
		o.amount = o.adultprice * persons * o.days;
		o.status = UNCONFIRMED;
		o.ownername = ownername;
		o.ownermobile = ownermobile;
		o.time = LocalDateTime.now();
		o.sn = serial(o);
		orders.add(o);
		return o;
	}

	private static String serial(Order o) {
		return (o.goodstype == GOODS_TOUR ? "T" : "G") + o.time.format(DateTimeFormatter.BASIC_ISO_DATE)
				+ String.format("%05d", o.id);
	}

	/** Test hook: sets an order's status (e.g. CONFIRMED, as the agency would). */
	public synchronized void setOrderStatus(int orderid, int status) {
		Order o = order(orderid);
		if (o == null) {
			throw new IllegalArgumentException("no order " + orderid);
		}
		o.status = status;
	}

	public synchronized Comment addComment(Order o, User u, String content) {
		Comment c = new Comment();
		c.id = nextCommentId++;
		c.tour = o.item;
		c.user = u.user_id;
		c.order = o.id;
		c.username = u.user_name;
		c.content = content;
		c.time = LocalDateTime.now();
		comments.add(0, c);
		o.commented = true;
		return c;
	}

	public synchronized String addAvatar(int user, String ext, String contentType, byte[] bytes) {
		Avatar a = new Avatar();
		a.name = "u" + user + "_" + (avatars.size() + 1) + "." + ext;
		a.contentType = contentType;
		a.bytes = bytes;
		avatars.put(a.name, a);
		return a.name;
	}

	public synchronized Avatar avatar(String name) {
		return avatars.get(name);
	}
}
