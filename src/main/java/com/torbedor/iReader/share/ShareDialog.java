/*
 * Full-screen editor for text to post to the platform chosen by shareType. It wires its views to
 * the close, share, key and character-count listeners, which read and write its package-visible
 * fields.
 */
package com.torbedor.iReader.share;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BaseFullScreenDialog;

/**
 * 分享编辑框
 */
public final class ShareDialog extends BaseFullScreenDialog {
	/**
	 * Text longer than this is refused by ShareClickListener, and CharCountWatcher shows it as a
	 * negative count in red.
	 */
	protected final int maxLength = 140;
	protected TextView charsLeft;
	EditText contentEdit;
	SharePlatform platform;
	protected int shareType;
	private Context context;
	private String text;
	private ScrollView scrollView;

	public ShareDialog(final Context context, final int shareType,
			final String text) {
		super(context);
		this.context = context;
		this.shareType = shareType;
		this.text = text;
	}

	@Override
	public final void initViews() {
		this.contentEdit = (EditText) this.findViewById(R.id.etShareText);
		this.charsLeft = (TextView) this.findViewById(R.id.tvCharsLeft);
		final View shareButton = this.findViewById(R.id.btnShare);
		shareButton.setFocusable(true);
		this.scrollView = (ScrollView) this.findViewById(R.id.etShareText_scroll);
		this.scrollView.setOnKeyListener(new ShareKeyListener(this));
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View closeButton = findViewById(R.id.leftButton);
		closeButton.setOnClickListener(new CloseClickListener(this));
		// contentEdit must already be set by initViews at this point, or this line throws. The
		// watcher is added before setText so that the initial text also updates the counter.
		this.contentEdit.addTextChangedListener(new CharCountWatcher(this));
		final View shareButton = findViewById(R.id.btnShare);
		shareButton.setOnClickListener(new ShareClickListener(this));
	    contentEdit.setText(this.text);
	    // Places the cursor after the given text; text must not be null.
	    contentEdit.setSelection(this.text.length()); 
	}

}
