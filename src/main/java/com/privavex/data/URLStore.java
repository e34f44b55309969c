/*
 * Builds every server endpoint as a static string when the class initializes. SITE comes from the
 * travel.site system property or its built-in default, BASE_URL adds a slash, and each relative
 * endpoint appends its path to BASE_URL. The forgot-password, share preview and about pages are
 * absolute, so they ignore SITE; the Weibo user info endpoint is absolute too, read from the
 * weibo.userinfo property with its own default. Since everything is computed once, both properties
 * must be set before URLStore is first used; changing them afterwards has no effect.
 */
package com.privavex.data;

/**
 * 仓库存储URL
 * 
 * 
 */
public class URLStore {
	/**
	 * System.getProperty is called once during class initialization and falls back to the default
	 * only when travel.site is not set. The value should not end in a slash, because BASE_URL
	 * appends one and every endpoint would then contain a double slash before its path.
	 */
	public static final String SITE = System.getProperty("travel.site", "http://travel.example:8080/travel");

	/**
	 * All relative endpoints are concatenated from this prefix: with the default SITE,
	 * USER_SIGN_IN is the default site, a slash, then user/login.do. TOUR_ORDER and ORDER are
	 * built from the same path and so hold equal strings.
	 */
	public final static String BASE_URL = SITE + "/";

	/** Splash screen **/
	public static final String SPLASH_URL = BASE_URL + "systems/app_startpic.do";
	/** Version check **/
	public static final String UPDATE_VERSION = BASE_URL + "systems/app_version.do";

	/** User register **/
	public static final String USER_REGISTER = BASE_URL + "user/registerbymobileoremail.do";
	/** User sign in **/
	public static final String USER_SIGN_IN = BASE_URL + "user/login.do";
	/** User other login **/
	public static final String Other_USER_SIGN_IN = BASE_URL + "user/otherlogin.do";
	/** User sign out **/
	public static final String USER_OFFLINE = BASE_URL + "user/offline.do";
	/** User change password **/
	public static final String USER_CHANGE_PWD = BASE_URL + "user/modifyuserpasswordbyuserid.do";
	/** Upload user avatar **/
	public static final String USER_AVATAR_UPLOAD = BASE_URL + "photo/uploadphoto.do";
	/** 忘记密码 url **/
	public static final String FORGOT_PASSWD = "http://m.travel.example/user/login/find_pwd?requireFrom=android";
	/** 用户资料详情 **/
	public static final String USER_DETAIL = BASE_URL + "user/userdetail.do";
	/** 修改用户资料 **/
	public static final String USER_PROFILE_CHANGE = BASE_URL + "user/alteruserdetail.do";
	/** 获取首页轮播图 **/
	public static final String HOME_CAROUSEL = BASE_URL + "user/start.do";
	
	
	/** user feedback **/
	public static final String USER_FEEDBACK = BASE_URL + "user/feedback.do";
	
	/** All the tours **/
	public static final String TOUR_LIST = BASE_URL + "tour/gettourliststartcity.do";
	/** Tour detail **/
	public static final String TOUR_DETAIL = BASE_URL + "tour/tourdetail.do";
	/** Tour description **/
	public static final String TOUR_DESC = BASE_URL + "tour/tourdescribe.do";
	/** Tour comment **/
	public static final String TOUR_COMMENT_LIST = BASE_URL + "tour/tourcommentlist.do";
	/** Tour price **/
	public static final String TOUR_PRICE = BASE_URL + "tour/tourdateprice.do";
	
	/** Start City **/
	public static final String START_CITY = BASE_URL + "region/gettourstartregion.do";
	/**End City**/
	public static final String END_CITY = BASE_URL + "region/getdestinationcitybystartcity.do";

	/** Topic - get all the tour topic **/
	public static final String TOPIC_GET_ALL = BASE_URL + "topic/getalltopic.do";
	/** Topic - get all the items in specified topic **/
	public static final String TOPIC_GET_TOUR = BASE_URL + "topic/gettopicitemlist.do";

	/** Abroad - get all the abroad tours **/
	public static final String TOUR_ABROAD = BASE_URL + "aboard/toprecommend.do";
	/** Abroad - get all the abroad start cities **/
	public static final String ABROAD_START_CITY = BASE_URL + "region/getaboardstart.do";
	
	/** native tourguide **/
	public static final String NATIVE_LIST = BASE_URL + "nativeguide/getguidelist.do";

	/** native tourguide detail **/
	public static final String NATIVE_DETAIL = BASE_URL + "nativeguide/getguidedetail.do";
	
	/**
	 * Region endpoint built, like START_CITY, END_CITY and ABROAD_START_CITY, from a region/ path
	 * under BASE_URL, so it follows any change to SITE.
	 */
	public static final String NATIVE_CITY = BASE_URL + "region/getguidecitylist.do";
	/**
	 * Order endpoint sharing the order/ prefix with ORDER_LIST, TOUR_ORDER, ORDER_CANCEL and the
	 * other order paths, so all of them move together when SITE changes.
	 */
	public static final String NATIVE_ORDER = BASE_URL + "order/nativeguideorder.do";
	
	/** 分享微信预览 **/
	public static final String WeiXin_URL = "http://m.travel.example/tour/detail/";
	/** 关于我们 **/
	public static final String ABOUT_US = "http://m.travel.example/main/release/";
	
	/** 微博用户信息 **/
	public static final String WEIBO_USERINFO_URL = System.getProperty("weibo.userinfo", "https://api.weibo.com/2/users/show.json");
	
	/** 保存工作人员 **/
	public static final String USER_STAFF_ADD = BASE_URL + "user/adduserstaff.do";
	/** 修改工作人员 **/
	public static final String USER_STAFF_EDIT = BASE_URL + "user/modifyuserstaff.do";
	/** 删除工作人员 **/
	public static final String USER_STAFF_DELETE = BASE_URL + "user/deleteuserstaff.do";
	/** 工作人员列表 **/
	public static final String USER_GETUSERSTAFFS = BASE_URL + "user/getuserstaffs.do";
	
	
	/** 获取我的收藏的旅游团列表 **/
	public static final String FAV_TOUR = BASE_URL + "user/getfavoritetours.do";
	/** 获取我的收藏的原地人列表 **/
	public static final String FAV_NATIVE = BASE_URL + "user/getfavoriteguides.do";
	/** 获取我的收藏的旅行社列表 **/
	public static final String FAV_AGENCY = BASE_URL + "user/getfavoritecorps.do";
	/** 添加收藏 **/
	public static final String FAV = BASE_URL + "user/addfavorite.do";
	/** 删除收藏 **/
	public static final String FAV_DEL = BASE_URL + "user/deletefavorite.do";
	
	
	/** 获取我的订单列表 **/
	public static final String ORDER_LIST = BASE_URL + "order/getorderlist.do";
	/** 订单联系人 **/
	public static final String ORDER_CONTACTS = BASE_URL + "order/getorderstaff.do";
	/** 获取旅游订单详情 **/
	public static final String TOUR_ORDER_DETAIL = BASE_URL + "order/gettourorderdetail.do";
	/** 提交旅游订单 **/
	public static final String TOUR_ORDER = BASE_URL + "order/tourorder.do";
	/** 提交订单 **/
	public static final String ORDER = BASE_URL + "order/tourorder.do";
	/** 获取原地人订单详情 **/
	public static final String NATIVE_ORDER_DETAIL = BASE_URL + "order/getnativeguideorderdetail.do";
	/** 取消订单  **/
	public static final String ORDER_CANCEL = BASE_URL + "order/deleteorder.do";
	/** 评价订单  **/
	public static final String ORDER_COMMENT = BASE_URL + "order/commentorder.do";
	
	
	/** 获取旅行社信息之旅行社详情 **/
	public static final String AGENCY_DETAIL = BASE_URL + "corp/corpdetail.do";
	/** 获取旅行社底下旅游团列表 **/
	public static final String AGENCY_TOURS = BASE_URL + "corp/tourbycorp.do";
}
