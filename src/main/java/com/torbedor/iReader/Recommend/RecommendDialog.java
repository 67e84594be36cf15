/*
 * Full-width, top-anchored dialog that shows the manager's shared RecommendInfo in one of two
 * ways: showType 1 is a large image with scrolling message text, and showType 2 is a cover with
 * title, subtitle and synopsis. onCreate builds the views from that data and wires every clickable
 * control to one RecommendClickListener, which reaches back through the manager field. Only the
 * public constructor sets the layout that onCreate looks views up in.
 */
package com.torbedor.iReader.Recommend;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;

public final class RecommendDialog extends Dialog {
	View.OnClickListener clickListener;
	/**
	 * Read directly by RecommendClickListener to open books and clear extracted files.
	 */
	RecommendManager manager = RecommendManager.getInstance();

	private ImageView cancelButton;
	private Button clickButton;
	private ImageView recommendImage;
	private TextView messageView;
	private RecommendImageView_EX bookCover;
	private TextView bookNameView;
	private TextView bookAuthorView;
	private TextView synopsisView;
	private View imageContainer;
	private View textContainer;
	/**
	 * Pixel size read by readImageSize. It stays 0 while no image has been read, and then the
	 * layout's own height is kept.
	 */
	private int imageWidth;
	private int imageHeight;

	/**
	 * The flag argument is not used. This constructor adds the layout and window animation on top
	 * of the private one.
	 */
	public RecommendDialog(Context context, byte flag) {
		this(context);
		setContentView(R.layout.recommended);
		getWindow().setWindowAnimations(R.style.window_recommend_anim);
	}

	private RecommendDialog(Context context) {
		super(context, R.style.alert_dialog);
		clickListener = new RecommendClickListener(this);
	}

	/**
	 * Returns null when the file is missing; otherwise decoding is delegated to BitmapCache with
	 * default options.
	 */
	private static Bitmap decodeBitmap(String path) {
		Bitmap bitmap = null;
		File file = new File(path);
		if (file.exists()) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			bitmap = BitmapCache.getInstance().getBitmap(path, option);
		}
		return bitmap;
	}

	/**
	 * inJustDecodeBounds reads only the size, so no pixels are allocated. A missing file leaves
	 * the earlier values in place.
	 */
	private synchronized void readImageSize(String path) {
		File file;
		BitmapFactory.Options option;
		file = new File(path);
		if(!file.exists()) return;
		option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		imageWidth = option.outWidth;
		imageHeight = option.outHeight;
	}

	@Override
	public final void dismiss() {
		super.dismiss();
	}

	/**
	 * Does nothing when the manager has no data. Any failure while finding or casting views is
	 * printed and leaves the dialog partly set up.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecommendInfo recommendData = RecommendManager.getInstance().getData();
		if (recommendData != null) {
			try {
				// 设置关闭
				cancelButton = (ImageView) findViewById(R.id.recommend_cancel);
				cancelButton.setOnClickListener(clickListener);

				// 设置隐藏另一个块的容器
				imageContainer = findViewById(R.id.recommend_image_view);
				textContainer = findViewById(R.id.recommend_image_text_view);
				if (recommendData.showType == 1) {
					// 1,图片全屏
					textContainer.setVisibility(View.GONE);
					imageContainer.setOnClickListener(clickListener);
					recommendImage = (ImageView) findViewById(R.id.recommend_image);
					LinearLayout.LayoutParams imageViewLayoutParams = (LinearLayout.LayoutParams) recommendImage.getLayoutParams();
					// Example: a 1080 px screen with 2 dp = 4 px at density 2.0 gives width 1076.
					// An 800×400 image then gets height 1076*400/800 = 538, keeping the aspect
					// ratio with integer division.
					imageViewLayoutParams.width = Device.getScreenWidth() - DisplayUtil.dipToPixel(AppContext.getContext(), 2);
					readImageSize(recommendData.imagePath);
					if (this.imageWidth > 0 && this.imageHeight > 0) {
						imageViewLayoutParams.height = (imageViewLayoutParams.width * this.imageHeight / this.imageWidth); 
					}
					recommendImage.setLayoutParams(imageViewLayoutParams);
					Bitmap bitmap = decodeBitmap(recommendData.imagePath);
					recommendImage.setImageBitmap(bitmap);
					ScrollView messageScrollView = (ScrollView) findViewById(R.id.recommend_message_scroll);
					LinearLayout.LayoutParams scrollViewLayoutParams = (LinearLayout.LayoutParams) messageScrollView.getLayoutParams();
					this.messageView = ((TextView) findViewById(R.id.recommend_message));
					this.messageView.setText(recommendData.content);
					// Limits the visible message to three lines; longer text scrolls.
					scrollViewLayoutParams.height = (3 * this.messageView.getLineHeight());
					messageScrollView.setLayoutParams(scrollViewLayoutParams);
				} else if (recommendData.showType == 2) {
					// 2，图文
					this.imageContainer.setVisibility(View.GONE);
					this.textContainer.setOnClickListener(this.clickListener);
					this.bookCover = ((RecommendImageView_EX) findViewById(R.id.bookcover));
					RelativeLayout.LayoutParams bookCoverLayoutParams = (RelativeLayout.LayoutParams) this.bookCover.getLayoutParams();
					// A quarter of the screen width, e.g. 1080 >> 2 = 270 px.
					bookCoverLayoutParams.width =  (Device.getScreenWidth() >> 2);
					this.bookCover.setLayoutParams(bookCoverLayoutParams);
					Bitmap bitmap = decodeBitmap(recommendData.imagePath);
					this.bookCover.setOverlayBitmap(bitmap);
					this.bookNameView = ((TextView) findViewById(R.id.bookname));
					this.bookAuthorView = ((TextView) findViewById(R.id.bookauther));
					this.synopsisView = ((TextView) findViewById(R.id.booksynopsis));
					this.bookNameView.setText(recommendData.title);
					this.bookAuthorView.setText(recommendData.subtitle);
					// The leading spaces indent the first line of the synopsis.
					this.synopsisView.setText("    " + recommendData.content);
				}
				// 设置确定
				clickButton = ((Button) findViewById(R.id.recommend_click));
				clickButton.setOnClickListener(this.clickListener);
				LinearLayout.LayoutParams clickButtonLayoutParams = (LinearLayout.LayoutParams) clickButton.getLayoutParams();
				// Two thirds of the screen, e.g. 2*1080/3 = 720. Multiplying before dividing keeps
				// the integer result exact.
				clickButtonLayoutParams.width = (2 * Device.getScreenWidth() / 3);
				clickButton.setLayoutParams(clickButtonLayoutParams);
				// This second button is treated the same as the confirm button by the listener.
				findViewById(R.id.button).setOnClickListener(clickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any touch the base Dialog doesn't consume closes the dialog.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean flag = super.onTouchEvent(event);
		if (!flag)
			super.dismiss();
		return flag;
	}

	@Override
	public final void show() {
		try {
			if (!isShowing()) {
				// Attributes are applied only when not already showing: full width, content
				// height, top centre, no dimming behind and slight translucency.
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				params.dimAmount = 0.0F;
				params.alpha = 0.95F;
				getWindow().setAttributes(params);
			}
			super.show();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			RecommendManager.getInstance().clearCache();
			super.dismiss();
			return;
		}
	}
}
