/*
 * Drives the share menu that ShareHelper.share opens for a piece of text and checks where each
 * entry leads, under Robolectric. setUp registers two text/plain ACTION_SEND activities with the
 * shadow package manager. pick opens the menu, clicks one of its four entries and checks that the
 * menu closed. Entries 2 and 3 must end in a chooser started on the activity, and entry 0 must
 * open a ShareDialog whose send button checks the text.
 */
package com.torbedor.iReader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.AppContext;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        // AppContext is set up and loaded with the test application before any share code runs;
        // the dialog test also reads its toast text through AppContext.getString.
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // an SMS app and another sharing app are installed
        for (String pkg : new String[] { "com.android.mms", "com.example.notes" }) {
            // Each fake app gets a component named after its package plus ".Send", so the removal
            // in the second test can rebuild the same ComponentName.
            ActivityInfo info = new ActivityInfo();
            info.packageName = pkg;
            info.name = pkg + ".Send";
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            try {
                filter.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            // The activity is registered before its filter is added, so the filter has a component
            // to attach to.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addActivityIfNotPresent(new ComponentName(pkg, info.name));
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addIntentFilterForActivity(new ComponentName(pkg, info.name), filter);
        }
    }

    /** Shows the share menu for text and picks the entry at index. */
    private void pick(String text, int index) {
        // The menu is read from the latest shown dialog, so each call inspects the dialog it just
        // opened, even when pick runs twice in one test.
        ShareHelper.share(text, activity, null);
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) menu.findViewById(R.id.setting_compound_layout);
        // The menu has four entries in every test here, including after one of the apps is
        // removed.
        assertEquals(4, items.getChildCount());
        items.getChildAt(index).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void smsAndOtherGoToTheChooserWithTheText() {
        // Entry 3 wraps a send intent bound to com.example.notes in an ACTION_CHOOSER, and entry 2
        // does the same for com.android.mms; both carry the text as EXTRA_TEXT.
        pick("a line worth sharing", 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.notes", send.getPackage());
        assertEquals("a line worth sharing", send.getStringExtra(Intent.EXTRA_TEXT));

        pick("a line worth sharing", 2);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.mms", send.getPackage());
    }

    @Test
    public void otherDoesNothingWhenTheSmsAppIsTheOnlyOneThatShares() {
        // With only the SMS app left, entry 3 has no other app to target and starts no activity at
        // all.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName("com.example.notes", "com.example.notes.Send"));
        pick("a line worth sharing", 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWeiboTargetOpensTheShareDialogWithItsCounterAndNeverSignsIn() {
        // Entry 0 opens a ShareDialog, and for "hello" its counter text contains 135.
        pick("hello", 0);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tvCharsLeft)).getText().toString().contains("135"));

        // Text made only of spaces and a newline counts as empty, so pressing send shows the
        // share_input_empty toast.
        dialog.contentEdit.setText(" \n ");
        dialog.findViewById(R.id.btnShare).performClick();
        assertEquals(AppContext.getString(R.string.share_input_empty), ShadowToast.getTextOfLatestToast());

        dialog.contentEdit.setText("hello");
        dialog.findViewById(R.id.btnShare).performClick();
        // After a send with real text, createPlatform(1) still reports no valid session.
        assertFalse(ShareHelper.createPlatform(1).isSessionValid());
    }
}
