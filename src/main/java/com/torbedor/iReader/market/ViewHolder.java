/*
 * Caches the child views of one market_item row so that a reused row needs no further lookups. The
 * download, pause, install and open layouts match the row's buttons, and the delete container
 * holds its delete button.
 */
package com.torbedor.iReader.market;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one row of the download-manager list (layout market_item).
 */
final class ViewHolder {
    RelativeLayout appRecommendLayout;
    ImageView iconView;
    TextView nameView;
    TextView sizeView;
    LinearLayout downloadLayout;
    LinearLayout pauseLayout;
    LinearLayout installLayout;
    LinearLayout openLayout;
    TextView pauseText;
    RelativeLayout deleteContainer;
    LinearLayout deleteButton;
    ImageView arrowDownView;
    ImageView arrowUpView;

    ViewHolder(byte flag) {
    }
}
