/*
 * Converts the font size from a fresh loadSettings() to pixels with ConfigUtil.scaleToPx, the
 * value a new reading screen would lay out with.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.settings.ReadSettings;
import com.torbedor.iReader.util.ConfigUtil;

/** The stored reading preferences as the next start reads them. */
final class ReadSettingsAt {
    static int fontSizePx() {
        return ConfigUtil.scaleToPx(AppContext.getContext(), ReadSettings.loadSettings().fontSize);
    }
}
