/*
 * Toggles a plugin group row: if the row already contains the LinearLayout with the fixed id, the
 * arrow image is reset and the row's last child is removed; otherwise ActivityPlugin adds the
 * expand buttons for the PluginInfo held in the row's tag.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.extension.view.GroupStatusRelativeLayout_EX;

final class PluginGroupClickListener implements View.OnClickListener {
	final ActivityPlugin plugin;

	PluginGroupClickListener(ActivityPlugin p) {
		plugin = p;
	}

	@Override
	public final void onClick(View v) {
		GroupStatusRelativeLayout_EX rl = (GroupStatusRelativeLayout_EX) v;

		LinearLayout ll = (LinearLayout) rl.findViewById(1000000000);
		if (ll != null) {
			ImageView downArrow = rl.getImageView();
			downArrow.setImageResource(R.drawable.arrowdown_openwindow);
			// Removing the last child assumes that the expanded layout found above was the most
			// recently added view.
			rl.removeViewAt(rl.getChildCount() - 1);
		} else {
			plugin.addExpandButtons(rl, (PluginInfo) v.getTag());
		}

	}
}
