/*
 * Gives an image pager one page per image URL. RecyclingPagerAdapter asks getView for each page,
 * and getView reuses a removed page's ImageView when it gets one, then has FinalBitmap load the
 * URL into it. With the infinite loop set, the page count becomes huge and positions wrap around
 * onto the list.
 */
package com.privavex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * A gallery of image URLs, one page per image, each shown through FinalBitmap.
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<String> imageUrls;
	private FinalBitmap finalBitmap;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<String> imageUrls, FinalBitmap finalBitmap) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.finalBitmap = finalBitmap;
	}

	private int size() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public int getCount() {
		// With the loop on and at least one image, the count is Integer.MAX_VALUE, so swiping
		// never reaches an end. An empty or null list stays at 0, so getView is never asked for a
		// page and its modulo never divides by zero.
		return isInfiniteLoop && size() > 0 ? Integer.MAX_VALUE : size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The position wraps onto the list: with 3 URLs, page 7 shows index 7 % 3 = 1.
		finalBitmap.display(imageView, imageUrls.get(position % size()));
		return imageView;
	}

	/**
	 * With the loop on, the pages repeat the images without end.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
