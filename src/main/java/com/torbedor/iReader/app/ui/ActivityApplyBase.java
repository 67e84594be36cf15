package com.torbedor.iReader.app.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.AppContext;

/**
 * Base of the main screen, the bookshelf: it registers as AppContext's main activity.
 */
public class ActivityApplyBase extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setMainActivity(this);
    }
}
