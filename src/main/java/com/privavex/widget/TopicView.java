/*
 * Shows one topic on its home tile. setTopic hands the image URL to the given FinalBitmap to load
 * into topicImageIv, and sets the title and brief. The children are looked up by id on each call,
 * so the view must already hold the topic_item children.
 */
package com.privavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavex.app.R;
import com.privavex.bean.Topic;

import net.tsz.afinal.FinalBitmap;

/**
 * A topic's tile on the home page (the root of R.layout.topic_item): its picture, title and brief.
 */
public class TopicView extends LinearLayout {

	public TopicView(Context context) {
		super(context);
	}

	public TopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTopic(Topic topic, FinalBitmap finalBitmap) {
		finalBitmap.display((ImageView) findViewById(R.id.topicImageIv), topic.getImageurl());
		((TextView) findViewById(R.id.nameTv)).setText(topic.getTitle());
		((TextView) findViewById(R.id.descTv)).setText(topic.getBrief());
	}
}
