/*
 * Routes clicks from the recommendation dialog. Cancel and both confirm controls set
 * RecommendClicked so shouldShow stops offering the recommendation, and confirm also opens the
 * books. Tapping either content container only closes the dialog and leaves the flag unset.
 */
package com.torbedor.iReader.Recommend;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.database.PreferenceStore;

final class RecommendClickListener implements View.OnClickListener {
	final RecommendDialog dialog;

	RecommendClickListener(RecommendDialog dialog2) {
		this.dialog = dialog2;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.recommend_cancel) {
			PreferenceStore.getInstance().putBoolean("RecommendClicked", true);
			this.dialog.dismiss();
			this.dialog.manager.clearCache();
		} else if ((view.getId() == R.id.recommend_click)|| (view.getId() == R.id.button)) {
			PreferenceStore.getInstance().putBoolean("RecommendClicked", true);
			// Opening must come before clearCache, because actionType 1 copies book and image
			// files out of the recommend directory that clearCache empties.
			this.dialog.manager.openRecommendedBooks();
			this.dialog.dismiss();
			this.dialog.manager.clearCache();
		} else if ((view.getId() == R.id.recommend_image_view)
				|| (view.getId() == R.id.recommend_image_text_view)) {
			this.dialog.dismiss();
		}
	}
}
