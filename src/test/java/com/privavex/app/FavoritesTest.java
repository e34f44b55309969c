/*
 * Tests the favorites hub and its three lists for tours, agencies and guides. The first test seeds
 * two favorites of each type for user 1, opens each list from the hub, removes the favorite shown
 * in the detail opened from the top row, and expects the list to drop it after pause and resume.
 * The second seeds twelve favorites so a first page holds ten, then uses TourListsTest's
 * failLoadMore to make the next page fail and checks the list still reaches twelve. The agency
 * list is opened once per FAILURES answer and must stop loading each time.
 */
package com.privavex.app;

import static com.privavex.app.TourListsTest.FAILURES;
import static com.privavex.app.TourListsTest.failLoadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import travelserver.Store;

public class FavoritesTest extends AppTestCase {

	/** J30: each list of the hub; a favorite removed in the detail opened from its row is gone on return. */
	@Test
	public void removedInDetailLeavesList() throws Exception {
		int[] entries = { R.id.tourTv, R.id.agencyTv, R.id.nativeTv };
		int[] types = { Store.FAV_TOUR, Store.FAV_CORP, Store.FAV_GUIDE };
		final int[] buttons = { R.id.favBtn, R.id.agencyFavBtn, R.id.nativeFavBtn };
		for (int type : types) {
			server.state().setFavorite(1, type, 1, true);
			server.state().setFavorite(1, type, 2, true);
		}
		signIn();
		FavActivity hub = open(FavActivity.class);
		ActivityController<? extends Activity> list = null;
		for (int i = 0; i < entries.length; i++) {
			click(hub, entries[i]);
			Intent intent = nextStarted(hub);
			list = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			waitForRows(list.get(), 2);
			// Each row's tag is expected to be the item's id: id 2 tops the list before removal,
			// and id 1 remains alone afterwards.
			assertEquals(2, row(list.get(), 0).getTag());
			row(list.get(), 0).performClick();
			final Activity detail = follow(list.get());
			final int button = buttons[i];
			// The detail learns its favorite state asynchronously; waiting for the selected icon
			// makes the click below remove the favorite instead of adding it.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return picture(detail.getWindow().getDecorView().findViewById(button))
							== R.drawable.fav_menu_selected;
				}
			});
			click(detail, button);
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "取消收藏成功".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			assertFalse(server.state().isFavorite(1, types[i], 2));
			// Cleared so the next pass waits for its own toast instead of matching this one.
			ShadowToast.reset();

			// Pause then resume makes the list reload from the server, where the favorite is now
			// gone.
			list.pause().resume();
			waitForRows(list.get(), 1);
			assertEquals(1, row(list.get(), 0).getTag());
		}
		// guide 1 is a woman: her row shows the female icon, as the guide list and detail do
		assertEquals(R.drawable.icon_female, picture(row(list.get(), 0).findViewById(R.id.genderIv)));
	}

	/** J30: a failed load stops the list's spinner, and a failed load-more asks for its page again. */
	@Test
	public void failedLoadsEnd() throws Exception {
		for (int id = 1; id <= 12; id++) {
			server.state().setFavorite(1, Store.FAV_TOUR, id, true);
			server.state().setFavorite(1, Store.FAV_GUIDE, id, true);
		}
		signIn();
		Activity[] lists = { open(FavTourActivity.class), open(FavNativeActivity.class) };
		String[] paths = { "user/getfavoritetours.do", "user/getfavoriteguides.do" };
		for (int i = 0; i < lists.length; i++) {
			waitForRows(lists[i], 10);
			failLoadMore(lists[i], paths[i], FAILURES);
			loadMore(lists[i]);
			waitForRows(lists[i], 12);
		}
		for (String answer : FAILURES) {
			server.answer("user/getfavoritecorps.do", answer);
			// Each FAILURES answer in turn replaces the agency list's response; the freshly opened
			// list must leave its loading state for every one.
			waitForListIdle(open(FavAgencyActivity.class));
		}
	}
}
