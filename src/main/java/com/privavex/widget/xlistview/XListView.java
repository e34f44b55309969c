/*
 * A ListView with a pull-down refresh header and a load-more footer. The header content's layout
 * height is the pull state. onTouchEvent grows it while the list is at the top, and on release
 * either starts a refresh when it passed headerHeight or collapses it. The footer is added with
 * the first adapter and fires on a tap or when scrolling reaches the end. The refreshing and
 * loading flags block repeat requests until the caller calls stopRefresh or stopLoadMore.
 */
package com.privavex.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privavex.app.R;

/**
 * A ListView with a header that refreshes when pulled down past its height, and a footer that
 * loads more when tapped or scrolled into view. Both call the {@link IXListViewListener}, and
 * stay busy until {@link #stopRefresh()} or {@link #stopLoadMore()}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Receives the refresh and load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The finger moves this much for each pixel the header grows. */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;

	private View headerContent;
	private TextView headerText;
	private TextView headerTime;
	private int headerHeight;
	private boolean pullRefreshEnable = true;
	private boolean refreshing;

	private View footerView;
	private TextView footerText;
	private boolean footerAdded;
	private boolean pullLoadEnable;
	private boolean loading;

	/**
	 * -1 means no gesture is being tracked; onTouchEvent takes the first event's position so a
	 * move without a down does not jump.
	 */
	private float lastY = -1;
	private boolean userScrolling;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.w_xlistview_header, this, false);
		headerContent = header.findViewById(R.id.w_xlistview_header_content);
		headerText = (TextView) header.findViewById(R.id.w_xlistview_header_text);
		headerTime = (TextView) header.findViewById(R.id.w_xlistview_header_time);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.w_xlistview_header_height);
		// The header starts collapsed and is added as not selectable, but it still occupies list
		// position 0.
		setHeaderVisibleHeight(0);
		addHeaderView(header, null, false);

		footerView = inflater.inflate(R.layout.w_xlistview_footer, this, false);
		footerText = (TextView) footerView.findViewById(R.id.w_xlistview_footer_text);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
		// The list watches its own scrolling to find the end. setOnScrollListener is not
		// overridden here, so a caller's listener would replace this one.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag keeps the footer from being added again when a later adapter is set.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** Adds a view of the caller's under the refresh header. */
	public void addCustomHeadView(View view) {
		addHeaderView(view);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/** Shows or hides the footer that loads more. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(R.string.w_xlistview_footer_normal);
		} else {
			footerText.setVisibility(View.GONE);
			// Disabling also clears a pending load, so a later enable accepts a new request.
			loading = false;
		}
	}

	/** Shows the header in its busy state, as for a first load, without calling the listener. */
	public void showLoadingProgress() {
		if (pullRefreshEnable) {
			headerText.setText(R.string.w_xlistview_header_loading);
			setHeaderVisibleHeight(headerHeight);
		}
	}

	/** Ends a refresh (or the first load) and hides the header. */
	public void stopRefresh() {
		refreshing = false;
		headerText.setText(R.string.w_xlistview_header_normal);
		setHeaderVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		if (pullLoadEnable) {
			footerText.setText(R.string.w_xlistview_footer_normal);
		}
	}

	/** Sets the text telling when the list was refreshed last. */
	public void setRefreshTime(String time) {
		headerTime.setText(getResources().getString(R.string.w_xlistview_header_time, time));
	}

	private void startRefresh() {
		refreshing = true;
		headerText.setText(R.string.w_xlistview_header_loading);
		setHeaderVisibleHeight(headerHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignored while disabled or while a load is pending, so many scroll events at the end
		// produce one onLoadMore.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerText.setText(R.string.w_xlistview_footer_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams params = headerContent.getLayoutParams();
		// Negative heights clamp to 0, as when the finger pushes back up past the collapsed
		// header.
		params.height = Math.max(0, height);
		headerContent.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Acts only at the top of the list, when the header already shows or the finger moves
			// down. A 90 px move down grows the header by 50 px.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / PULL_RATIO));
				headerText.setText(getHeaderVisibleHeight() > headerHeight ? R.string.w_xlistview_header_ready
						: R.string.w_xlistview_header_normal);
				// Keeps the list on its first row while the header grows.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getHeaderVisibleHeight() > 0) {
				// With headerHeight 60, releasing at 70 starts a refresh and holds the header at
				// 60, while releasing at 40 collapses it.
				if (getHeaderVisibleHeight() > headerHeight) {
					startRefresh();
				} else {
					stopRefresh();
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		userScrolling = scrollState != SCROLL_STATE_IDLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Requires a scroll in progress, so a list that already fits on screen does not load on
		// its own.
		if (userScrolling && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
