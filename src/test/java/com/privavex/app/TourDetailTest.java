/*
 * Tests of the tour detail screen, its favorite, share and book actions, its comment list and the
 * agency screen, all run against the in-process test server. The server's state() is the reference
 * for every expected value. detail() opens a tour and returns once its name field is shown, while
 * comments() returns without waiting. Share tests read the lastShared fields of the share SDK
 * classes to see what each target was handed. FAILURES and failLoadMore come from TourListsTest,
 * so paging failures behave the same on every list.
 */
package com.privavex.app;

import static com.privavex.app.TourListsTest.FAILURES;
import static com.privavex.app.TourListsTest.failLoadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privavex.bean.Tour;
import com.privavex.data.Constant;
import com.privavex.data.URLStore;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import travelserver.Store;

public class TourDetailTest extends AppTestCase {

	@Test
	public void tourDetailShowsFieldsGalleryFoldingSectionsAndLinks() throws Exception {
		final TourDetailActivity detail = detail(1);
		Store.Tour tour = server.state().tour(1);
		assertEquals(tour.title, text(detail, R.id.tourNameTv));
		assertTrue(text(detail, R.id.priceTv).contains(String.valueOf(tour.adultprice)));
		assertTrue(text(detail, R.id.originalPriceTv).contains(String.valueOf(tour.originalprice)));
		assertTrue(text(detail, R.id.daysTv).contains(String.valueOf(tour.days)));
		assertEquals(tour.phone, text(detail, R.id.phoneTv));
		assertEquals(server.state().agency(tour.corp).corpname, text(detail, R.id.corpName));
		// The gallery pager has 3 pages for tour 1 in the test data.
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
		// The reference list fills after the name field appears, so the test waits for tour 1's 8
		// rows before it reads one.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) detail.findViewById(R.id.referenceList)).getChildCount() == 8;
			}
		});
		// Rows follow the itinerary's order, so row 1 shows the title of itinerary item 1.
		assertEquals(tour.itinerary.get(1).title,
				text(((ViewGroup) detail.findViewById(R.id.referenceList)).getChildAt(1), R.id.nameTv));
		// Each web view must have been loaded with the server's raw HTML field, unchanged.
		assertEquals(tour.feature, shadowOf((WebView) detail.findViewById(R.id.featureWv)).getLastLoadData().data);
		assertEquals(tour.cost, shadowOf((WebView) detail.findViewById(R.id.costIv)).getLastLoadData().data);
		assertEquals(tour.notice, shadowOf((WebView) detail.findViewById(R.id.bookNoticeIv)).getLastLoadData().data);
		// Each entry is {section layout, label, foldable wrap}. The layout is always shown, the
		// wrap starts hidden, and each tap on the label toggles it.
		int[][] sections = { { R.id.featureLayout, R.id.featureLabel, R.id.featureWrap },
				{ R.id.referenceLayout, R.id.referenceLabel, R.id.referenceWrap },
				{ R.id.costDetailLayout, R.id.costLabel, R.id.costWrap },
				{ R.id.bookNoticeLayout, R.id.bookNoticeLabel, R.id.bookNoticeWrap } };
		for (int[] s : sections) {
			assertEquals(View.VISIBLE, detail.findViewById(s[0]).getVisibility());
			assertEquals(View.GONE, detail.findViewById(s[2]).getVisibility());
			click(detail, s[1]);
			assertEquals(View.VISIBLE, detail.findViewById(s[2]).getVisibility());
			click(detail, s[1]);
			assertEquals(View.GONE, detail.findViewById(s[2]).getVisibility());
		}

		click(detail, R.id.commentLayout);
		// The comment screen is asked for the same tour id, 1.
		assertEquals(1, nextStarted(detail).getIntExtra(TourCommentActivity.TOUR_ID, 0));
		click(detail, R.id.corpWarp);
		assertEquals(tour.corp, nextStarted(detail).getIntExtra(AgencyActivity.AGENCY_ID, 0));
	}

	@Test
	public void favoriteAsksSignInFirstThenFollowsTheServersState() throws Exception {
		TourDetailActivity detail = detail(2);
		click(detail, R.id.favBtn);
		Intent signIn = nextStarted(detail);
		assertEquals(SignInOrUpActivity.class.getName(), signIn.getComponent().getClassName());
		signIn();
		shadowOf(detail).receiveResult(signIn, 20000, null);
		waitForToast("收藏成功");
		assertTrue(server.state().isFavorite(1, Store.FAV_TOUR, 2));

		// opened again, the tour shows as a favorite, and a tap takes it off
		detail = detail(2);
		// A new detail screen reads the favorite state back from the server and shows the selected
		// icon.
		assertEquals(R.drawable.fav_menu_selected, picture(detail.findViewById(R.id.favBtn)));
		click(detail, R.id.favBtn);
		waitForToast("取消收藏成功");
		assertFalse(server.state().isFavorite(1, Store.FAV_TOUR, 2));
	}

	@Test
	public void bookAndShareWaitForTheDetail() throws Exception {
		// A null answer makes the detail request fail, so the tour never loads.
		server.answer("tour/tourdetail.do", null);
		TourDetailActivity detail = open(TourDetailActivity.class,
				new Intent(app(), TourDetailActivity.class).putExtra(TourDetailActivity.TOUR_ID, 1));
		// Share shows no sheet while the detail is missing.
		click(detail, R.id.shareBtn);
		assertNull(ShadowDialog.getLatestDialog());
		click(detail, R.id.bookBtn);
		Intent signIn = nextStarted(detail);
		signIn();
		// After sign-in returns, neither the sign-in result nor a second tap starts the booking,
		// because there is still no detail.
		shadowOf(detail).receiveResult(signIn, 20000, null);
		click(detail, R.id.bookBtn);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void commentsArePagedOrShowTheEmptyText() throws Exception {
		Activity comments = comments(1);
		// The first page holds 10 comments. Tour 1 has 12 in all, so the next successful page adds
		// 2.
		waitForRows(comments, 10);
		// a malformed answer counts as an empty last page
		failLoadMore(comments, "tour/tourcommentlist.do", FAILURES[0], FAILURES[2]);
		assertEquals(server.state().commentsOf(1).get(0).content,
				text(rows(comments).getView(0, null, null), R.id.commentTv));
		loadMore(comments);
		waitForRows(comments, 12);

		// Tour 3 has no comments, so the empty text is shown after loading.
		final Activity none = comments(3);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return none.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("暂无游客评价~", text(none, R.id.emptyTv));
	}

	@Test
	public void shareHandsTheToursLinkToEachOfSixTargets() throws Exception {
		TourDetailActivity detail = detail(1);
		// The shared link is WeiXin_URL followed by the tour id and "?". Each target appends its
		// own sharingSource parameter.
		String link = URLStore.WeiXin_URL + 1 + "?";
		// sources is indexed by the position in the share sheet. scenes covers only the first
		// three positions.
		String[] sources = { "wx", "wx_group", "fav_wx", "qzone", "qq", "sinawb" };
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline,
				SendMessageToWX.Req.WXSceneFavorite };
		for (int which = 0; which < 6; which++) {
			click(detail, R.id.shareBtn);
			Dialog sheet = ShadowDialog.getLatestDialog();
			ViewGroup targets = (ViewGroup) sheet.findViewById(R.id.w_mmalert_list);
			// The sheet lists 7 entries; only the first six are tapped here, and each tap
			// dismisses the sheet.
			assertEquals(7, targets.getChildCount());
			targets.getChildAt(which).performClick();
			assertFalse(sheet.isShowing());
			String sent;
			if (which < 3) {
				assertEquals(scenes[which], WXAPIFactory.lastShared.scene);
				sent = WXAPIFactory.lastShared.message.mediaObject.webpageUrl;
			} else if (which < 5) {
				// The two QQ targets report the link through the stub's "targetUrl" and then show
				// their error toast.
				sent = Tencent.lastShared.getString("targetUrl");
				waitForToast(which == 3 ? "分享到QQ空间发生错误，请重试" : "分享到QQ好友发生错误，请重试");
			} else {
				// Weibo gets the link inside its text.
				sent = WeiboShareSDK.lastShared.message.mediaObject.text;
			}
			// The "&" after the source proves that more parameters follow it.
			assertTrue(sent, sent.contains(link) && sent.contains("sharingSource=" + sources[which] + "&"));
		}
	}

	@Test
	public void agencyShowsDetailsToursAndFavoriteOnAndOff() throws Exception {
		Intent intent = new Intent(app(), AgencyActivity.class).putExtra(AgencyActivity.AGENCY_ID, 2);
		final Activity agency = open(AgencyActivity.class, intent);
		final Store.Agency corp = server.state().agency(2);
		// Waits for the agency name, and then every other field is checked against the same server
		// record.
		waitForText(agency, R.id.corpName, corp.corpname);
		assertEquals(corp.tel, text(agency, R.id.phoneTv));
		assertEquals(corp.address, text(agency, R.id.addressTv));
		assertEquals(corp.licensenumber, text(agency, R.id.licenseTv));
		// The licence scope code is shown through the BUSINESS_SCOPE lookup.
		assertEquals(Constant.BUSINESS_SCOPE.get(corp.licensescope), text(agency, R.id.businessScopeTv));
		waitForRows(agency, 10);
		// The tenth row's tour belongs to agency 2, so the list is filtered by agency.
		assertEquals(2, server.state().tour(((Tour) rows(agency).getItem(9)).getTourid()).corp);
		// After every failure answer the list still pages normally: 10 rows, then 14 after the
		// short last page.
		failLoadMore(agency, "corp/tourbycorp.do", FAILURES);
		loadMore(agency);
		waitForRows(agency, 14);

		// Follows the same sign-in-then-favorite path as a tour, but records FAV_CORP for agency
		// 2.
		click(agency, R.id.agencyFavBtn);
		Intent signIn = nextStarted(agency);
		signIn();
		shadowOf(agency).receiveResult(signIn, 20000, null);
		waitForToast("收藏成功");
		assertTrue(server.state().isFavorite(1, Store.FAV_CORP, 2));
		click(agency, R.id.agencyFavBtn);
		waitForToast("取消收藏成功");
		assertFalse(server.state().isFavorite(1, Store.FAV_CORP, 2));
	}

	// ---------------------------------------------------------------- helpers

	/** Opens a tour's detail and waits for its fields. */
	private static TourDetailActivity detail(int tour) throws Exception {
		Intent intent = new Intent(app(), TourDetailActivity.class).putExtra(TourDetailActivity.TOUR_ID, tour);
		return shown(open(TourDetailActivity.class, intent), R.id.tourNameTv);
	}

	private static Activity comments(int tour) {
		Intent intent = new Intent(app(), TourCommentActivity.class).putExtra(TourCommentActivity.TOUR_ID, tour);
		return open(TourCommentActivity.class, intent);
	}
}
