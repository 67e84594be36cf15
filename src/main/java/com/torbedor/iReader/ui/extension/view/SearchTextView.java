/*
 * Wraps the text in a SpannableString and lays an orange ForegroundColorSpan over every match of
 * the keyword; the search is case-sensitive.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/** A search hit's text with each occurrence of the searched word coloured. */
public class SearchTextView extends TextView {
    public SearchTextView(Context context) {
        super(context);
    }

    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchKeyWords(String text, String keyword) {
        SpannableString span = new SpannableString(text);
        // An empty keyword is skipped, because indexOf would keep returning the same position and
        // the loop would never end.
        if (keyword != null && keyword.length() > 0) {
            // Each search resumes after the previous match, so matches never overlap. The keyword
            // "aa" in "aaaa" colours 0–2 and 2–4, but in "aaa" only 0–2.
            for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
                span.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x88, 0x00)), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(span);
    }
}
