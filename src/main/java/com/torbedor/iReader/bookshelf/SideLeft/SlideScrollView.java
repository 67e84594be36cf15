/*
 * Scrollable body of the slide bar. setData builds a vertical container and, for each group in the
 * ordered map, adds a SlideRectItemLayout when the group has more than one item or a
 * SlideSingleItemLayout when it has exactly one; empty groups are skipped. Key events are handled
 * only while keyEnabled is true, and a released D-pad center key is forwarded to the row that
 * holds the focused item. singleItemCount makes every single-item row after the first take the
 * intro color.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * 用于显示左侧滑动栏中内容的子view
*/
public class SlideScrollView extends ScrollView {
	/**
	 * Counts single-item rows only; reset to 0 by each setData call.
	 */
	private int singleItemCount;
	@SuppressWarnings("rawtypes")
	private LinkedHashMap groups;
	private LinearLayout container;
	private LinearLayout.LayoutParams childParams;
	/**
	 * False by default, so dispatchKeyEvent returns false and passes nothing on until
	 * setKeyEnabled(true) is called.
	 */
	private boolean keyEnabled;

	/**
	 * Constructor of <code>SlideScrollView</code>.
	 * 
	 * @param context
	 */
	public SlideScrollView(Context context) {
		super(context);
	}

	/**
	 * Constructor of <code>SlideScrollView</code>.
	 * 
	 * @param context
	 * @param attrs
	 */
	public SlideScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor of <code>SlideScrollView</code>.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SlideScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Construct.
	 */
	private void addGroups(SlideActionListener al) {
		// A null or empty map leaves the container empty.
		if (groups == null || groups.isEmpty())
			return;

		Set<?> set = groups.entrySet();
		if (set != null && !set.isEmpty()) {
			for (@SuppressWarnings("rawtypes")
			Map.Entry entry : (Set<Map.Entry>) set) {
				@SuppressWarnings("rawtypes")
				LinkedList items = (LinkedList) entry.getValue();
				int size = items.size();
				if (size > 1) {
					@SuppressWarnings("rawtypes")
					SlideRectItemLayout itemGroup = new SlideRectItemLayout(getContext());
					container.addView(itemGroup, childParams);
					// Adding the row before or after setItems both work, since setItems needs only
					// the row's context.
					itemGroup.setItems(items);
					itemGroup.setActionListener(al);
					itemGroup.setFocusable(true);
				} else if (size == 1) {
					@SuppressWarnings("rawtypes")
					SlideSingleItemLayout itemGroup = new SlideSingleItemLayout(getContext());
					itemGroup.setItems(items);
					container.addView(itemGroup, childParams);
					//第一个SlideSingleItemLayout除了第一个以外，参考介绍颜色要区分
					if(singleItemCount > 0){
						// Must come after setItems, since introView is only assigned while
						// populateItems runs.
						itemGroup.applyIntroColor();
					}
					itemGroup.setActionListener(al);
					singleItemCount++;
					itemGroup.setFocusable(true);
				}
			}
		}
	}

	/**
	 * @param data
	 * @param al
	 *            Action listener.
	 */
	@SuppressWarnings("rawtypes")
    public final void setData(LinkedHashMap data, SlideActionListener al) {
		// A ScrollView accepts one direct child, so repeated calls depend on the caller removing
		// the previous container first, as SlideMenu_EX does.
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		childParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		addView(container, childParams);
		singleItemCount = 0;
		groups = data;
		addGroups(al);
	}

	public final void setKeyEnabled(boolean b) {
		keyEnabled = b;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		String strKeyCode = "SlideScrollView dispatchKeyEvent keyCode :" + event.getKeyCode();

		boolean bRet = false;

		// When keys are disabled, neither scrolling nor the children see the event.
		if (keyEnabled) {
			if (container.getChildCount() > 0) {
				for (int i = 0; i < container.getChildCount(); i++) {
					container.getChildAt(i);
					if (container.getChildAt(i).isFocusable()) {
						String strFocusable = "SlideScrollView child " + i + "is focuse";
					}
					if (container.getChildAt(i).isFocused()) {
						String strFocused = "SlideScrollView child " + i + "is Focused";
					}
				}
			}

			String strChild = "SlideScrollView child 0000 :" + event.getAction();

			// Only the release of the center key is redirected; its press goes through the normal
			// dispatch below.
			if (KeyEvent.ACTION_UP == event.getAction()) {

				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (container.getChildCount() > 0) {
						for (int i = 0; i < container.getChildCount(); i++) {

							// The cast holds because addGroups only ever adds row layouts to the
							// container.
							ViewGroup vGroup = (ViewGroup) container.getChildAt(i);

							String strTmpFous = "SlideScrollView vGroup1 isFoused :" + vGroup.isFocused();

							if (vGroup != null && vGroup.getChildCount() > 0) {
								for (int j = 0; j < vGroup.getChildCount(); j++) {
									String strTmp1 = "SlideScrollView vGroup1 isFoused :"
											+ vGroup.isFocused();
									if (vGroup.getChildAt(j).isFocused()) {

										// The up event is passed to the row's onKeyDown, which
										// checks only the key code, so the focused item is
										// selected and the normal dispatch is skipped.
										return vGroup.onKeyDown(event.getKeyCode(), event);
									}
								}
							}
						}
					}
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
					if (container.getChildCount() > 0) {
						for (int i = 0; i < container.getChildCount(); i++) {
							ViewGroup vGroup = (ViewGroup) container.getChildAt(i);
							String strTmpFous = "SlideScrollView vGroup1 isFoused :" + vGroup.isFocused();
						}
					}
				}
			}
			// Every other key, including D-pad movement, gets the normal ScrollView handling.
			bRet = super.dispatchKeyEvent(event);
		}
		return bRet;

	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		String strFouse = "SlideScrollView onFocusChanged " + gainFocus;

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		String strDownOne = "SlideScrollView onkeydown keyCode :" + keyCode;
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i).isFocusable()) {
					String strFocusable = "SlideScrollView child " + i + "is focuse";
				}
				if (getChildAt(i).isFocused()) {
					String strFocused = "SlideScrollView child " + i + "is Focused";

				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
