/*
 * Drives the order screens under Robolectric and checks what they show against the order records
 * in server.state(), which is also where cancels and comments must end up. orderList and tourOrder
 * build the two screens that most steps reopen. Tests change orders (status, commented flag,
 * clearing the list) before opening a screen, so the screen loads the changed data. In the tour
 * list, row 0 is order 1002 and row 1 is order 1001. The guide list (page type 2) opens order 1003
 * from its first row.
 */
package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import travelserver.Store;

public class OrdersTest extends AppTestCase {

	/**
	 * setup() takes the list through create, start and resume. The controller is returned instead
	 * of the activity so a test can later call pause().resume() and make the list load again. The
	 * tests use page type 0 for tour orders and 2 for guide orders.
	 */
	static ActivityController<OrderListActivity> orderList(int type) throws Exception {
		return Robolectric.buildActivity(OrderListActivity.class, new Intent(app(), OrderListActivity.class)
				.putExtra(OrderListActivity.PAGE_TYPE, type)).setup();
	}

	/**
	 * Returns the tour order detail only after shown(...) has been satisfied for the serial-number
	 * view. The guide detail tests wait on that same view before reading any field.
	 */
	static TourOrderDetailActivity tourOrder(int id) throws Exception {
		return shown(open(TourOrderDetailActivity.class, new Intent(app(), TourOrderDetailActivity.class)
				.putExtra(TourOrderDetailActivity.TOUR_ORDER_ID, id)), R.id.orderSNTv);
	}

	@Test
	public void listsTourAndGuideOrdersFromMe() throws Exception {
		signIn();
		MeActivity me = open(MeActivity.class);
		click(me, R.id.tour_orderTv);
		// follow returns the activity that me started, so each list is reached through Me's own
		// entry rather than opened directly.
		Activity tours = follow(me);
		waitForRows(tours, 2, true);
		assertEquals(2, rows(tours).getCount());
		View first = row(tours, 0);
		// Row 0 is order 1002 and row 1 is order 1001, so the two pictures reflect those orders'
		// current statuses, waiting and confirmed.
		assertEquals(server.state().order(1002).title, text(first, R.id.nameTv));
		assertEquals(R.drawable.order_list_waitting_confirm, picture(first.findViewById(R.id.orderStatusIv)));
		assertEquals(R.drawable.order_list_already_confirmed, picture(row(tours, 1).findViewById(R.id.orderStatusIv)));

		click(me, R.id.native_orderTv);
		Activity guides = follow(me);
		waitForRows(guides, 1, true);
		first = row(guides, 0);
		assertEquals("李娜", text(first, R.id.nameTv));
		// Guide rows keep the price view in the layout but hide it, so INVISIBLE is expected
		// rather than GONE.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.priceTv).getVisibility());

		// With no orders on the server, both page types load an empty answer, and each shows its
		// own empty-state text.
		server.state().orders.clear();
		for (int type : new int[] { 0, 2 }) {
			final OrderListActivity empty = orderList(type).get();
			// The list loads in the background, so the empty text is polled until visible before
			// its content is compared.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return empty.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(type == 0 ? "暂无线路订单" : "暂无本地人导游订单~", text(empty, R.id.emptyTv));
		}
	}

	@Test
	public void tourOrderDetailCancelsCommentsAndOpensTouristsAndAgency() throws Exception {
		signIn();
		ActivityController<OrderListActivity> list = orderList(0);
		waitForRows(list.get(), 2, true);
		row(list.get(), 0).performClick();
		TourOrderDetailActivity detail = shown((TourOrderDetailActivity) follow(list.get()), R.id.orderSNTv);
		Store.Order order = server.state().order(1002);
		assertEquals(order.title, text(detail, R.id.tourNameTv));
		assertEquals(server.state().agency(order.corp).corpname, text(detail, R.id.corpNameTv));
		assertEquals(order.startdate + "~" + order.enddate, text(detail, R.id.tourTimeTv));
		assertEquals("成人1位,儿童0位", text(detail, R.id.touristTotalTv));
		assertEquals("￥" + order.amount, text(detail, R.id.totalPriceTv));
		// The cancel goes to order 1002, which is still waiting for confirmation, the only status
		// that shows the cancel button.
		click(detail, R.id.orderCancelBtn);
		waitForToast("取消成功");
		// The server's order object itself changes, so its status can be read right after the
		// success toast.
		assertEquals(Store.CANCELED, order.status);
		assertEquals(View.GONE, detail.findViewById(R.id.orderCancelBtn).getVisibility());
		// Pausing and resuming makes the list reload, so row 0 now shows the canceled picture for
		// 1002.
		list.pause().resume();
		assertEquals(R.drawable.order_list_cancel, picture(row(list.get(), 0).findViewById(R.id.orderStatusIv)));

		// Order 1001 is used from here on because 1002 is now canceled, while 1001 is at status 1,
		// the only status that offers the comment button.
		detail = tourOrder(1001);
		click(detail, R.id.touristView);
		final Activity tourists = follow(detail);
		waitForRows(tourists, 3, true);
		assertEquals("张三", text(row(tourists, 0), R.id.nameTv));

		click(detail, R.id.corpWarp);
		AgencyActivity agency = (AgencyActivity) follow(detail);
		// The agency screen must get the order's corp id as AGENCY_ID; 0 is only the default read
		// back when the extra is absent.
		assertEquals(server.state().order(1001).corp, agency.getIntent().getIntExtra(AgencyActivity.AGENCY_ID, 0));

		click(detail, R.id.orderCommentBtn);
		Activity comment = follow(detail);
		// The first submit has an empty field and must give the empty-suggestion toast without
		// closing the screen.
		click(comment, R.id.suggestionBtn);
		waitForToast("意见不能为空");
		type(comment, R.id.suggestionEt, "导游很专业");
		click(comment, R.id.suggestionBtn);
		// A successful comment finishes the comment screen, and the wait ensures the server has
		// the comment before tour 1's comments are loaded.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comment.isFinishing();
			}
		});
		final Activity comments = open(TourCommentActivity.class, new Intent(app(), TourCommentActivity.class)
				.putExtra(TourCommentActivity.TOUR_ID, 1));
		waitForRows(comments, 1, true);
		assertEquals("导游很专业", text(row(comments, 0), R.id.commentTv));
	}

	@Test
	public void statusPicturesAndButtonsOfOrderDetails() throws Exception {
		// Both arrays are indexed by order status 0 to 5; detail screens and list rows use
		// separate drawables for the same status.
		int[] pictures = { R.drawable.order_detail_waitting_confirm, R.drawable.order_detail_already_confirmed,
				R.drawable.order_detail_canceled, R.drawable.order_detail_invalid,
				R.drawable.order_detail_pay_backing, R.drawable.order_detail_pay_back };
		int[] listPictures = { R.drawable.order_list_waitting_confirm, R.drawable.order_list_already_confirmed,
				R.drawable.order_list_cancel, R.drawable.order_list_invalid, R.drawable.order_list_pay_backing,
				R.drawable.order_list_pay_back };
		signIn();
		// Each round writes one status into tour order 1001 and guide order 1003 and opens fresh
		// screens, so every screen loads that status. Cancel shows only at status 0, and the tour
		// comment button only at status 1.
		for (int status = 0; status < 6; status++) {
			server.state().setOrderStatus(1001, status);
			server.state().setOrderStatus(1003, status);
			TourOrderDetailActivity tour = tourOrder(1001);
			assertEquals(pictures[status], picture(tour.findViewById(R.id.statusIv)));
			assertEquals(status == 0, tour.findViewById(R.id.orderCancelBtn).getVisibility() == View.VISIBLE);
			assertEquals(status == 1, tour.findViewById(R.id.orderCommentBtn).getVisibility() == View.VISIBLE);

			NativeOrderDetailActivity guide = shown(open(NativeOrderDetailActivity.class, new Intent(app(),
					NativeOrderDetailActivity.class).putExtra(NativeOrderDetailActivity.NATIVE_ORDER_ID, 1003)),
					R.id.orderSNTv);
			assertEquals(pictures[status], picture(guide.findViewById(R.id.statusIv)));
			assertEquals(status == 0, guide.findViewById(R.id.orderCancelBtn).getVisibility() == View.VISIBLE);

			OrderListActivity list = orderList(0).get();
			waitForRows(list, 2, true);
			// Order 1001 is row 1 of the tour list, so its row picture must follow the same
			// status.
			assertEquals(listPictures[status], picture(row(list, 1).findViewById(R.id.orderStatusIv)));
		}
		// The commented flag is set on the server record directly, and a fresh detail is opened so
		// it loads the flag.
		server.state().order(1001).commented = true;
		assertEquals(View.GONE, tourOrder(1001).findViewById(R.id.orderCommentBtn).getVisibility());
	}

	@Test
	public void guideOrderDetailShowsFieldsAndCancels() throws Exception {
		signIn();
		OrderListActivity list = orderList(2).get();
		waitForRows(list, 1, true);
		row(list, 0).performClick();
		NativeOrderDetailActivity detail = shown((NativeOrderDetailActivity) follow(list), R.id.orderSNTv);
		Store.Order order = server.state().order(1003);
		// Label and name share one text view with padding spaces, so the full string is compared.
		assertEquals("本地人:          李娜", text(detail, R.id.nativeNameTv));
		assertEquals(order.startdate + "~" + order.enddate, text(detail, R.id.tourTimeTv));
		assertEquals("3天", text(detail, R.id.daysTv));
		assertEquals(order.ownername, text(detail, R.id.contactNameTv));
		assertEquals(order.ownermobile, text(detail, R.id.phoneTv));
		assertEquals(order.sn, text(detail, R.id.orderSNTv));
		click(detail, R.id.orderCancelBtn);
		waitForToast("取消成功");
		assertEquals(Store.CANCELED, order.status);
		assertEquals(R.drawable.order_detail_canceled, picture(detail.findViewById(R.id.statusIv)));
		// The cancel also updates the static OrderListActivity.orderList. Its first entry's status
		// becomes 2, the same index the canceled pictures use in the status test.
		assertEquals(2, OrderListActivity.orderList.get(0).getOrderstatus());
	}

	/** J15, J16: an order list or an order's tourists that fail to load are told and end their loading. */
	@Test
	public void failedOrderListsEndTheirLoading() throws Exception {
		signIn();
		// A null answer makes the list request fail. The screen must show the fallback toast and
		// no longer report itself busy.
		server.answer("order/getorderlist.do", null);
		OrderListActivity list = orderList(0).get();
		waitForToast(app().getString(R.string.use_last_data));
		assertFalse(listBusy(list));

		// The same failure is set for the tourist endpoint, and the tourist list of order 1001
		// must also come to rest.
		server.answer("order/getorderstaff.do", null);
		waitForListIdle(open(OrderContactListActivity.class, new Intent(app(),
				OrderContactListActivity.class).putExtra(OrderContactListActivity.ORDER_ID, 1001)));
	}
}
