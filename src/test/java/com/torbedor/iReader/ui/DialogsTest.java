/*
 * Exercises the app's own dialog classes on an ActivityBase under Robolectric: a confirm dialog,
 * AppContext.showDialog, a choice list, the delete-source dialog and the feedback form. Most tests
 * hand the shared recorder listener to a dialog, click a view found by id, and then read the name,
 * index and value the listener received. buttons() reaches into a dialog's button group for the
 * row of buttons.
 */
package com.torbedor.iReader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.alert.DeleteSourceDialog;
import com.torbedor.iReader.ui.extension.alert.DialogCallback;
import com.torbedor.iReader.ui.extension.alert.FeedbackDialog;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ActivityBase activity;
    /**
     * Each entry is {name, index, value} from one listener call, kept in call order.
     */
    private final List<Object[]> choices = new ArrayList<Object[]>();
    private final CompoundChangeListener recorder = new CompoundChangeListener() {
        @Override
        public void onCompoundChanged(View view, CharSequence name, int index, Object value) {
            choices.add(new Object[] {name, index, value});
        }
    };

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
    }

    /** The buttons of a dialog's group, in order. */
    private static ViewGroup buttons(View group) {
        // The buttons sit one level down: the group's child 0 is the row, and that row's children
        // are the buttons in order.
        return (ViewGroup) ((ViewGroup) group).getChildAt(0);
    }

    @Test
    public void aConfirmDialogShowsItsTextAndHandsTheChosenButtonsValueToItsListener() {
        AlertDialog2 dialog = new AlertDialog2(activity);
        // The text is shown first, and the buttons, title and listener are then set on the dialog
        // while it is already showing.
        dialog.showCentered("Leave the shelf?");
        // Labels come from R.array.alert_btn_d and values from the Boolean array by position:
        // button 0 carries true and button 1 carries false.
        dialog.setupButtons(R.array.alert_btn_d, new Boolean[] {true, false});
        dialog.setTitle("Ask");
        dialog.setCompoundListener(recorder);

        assertTrue(dialog.isShowing());
        assertEquals("Leave the shelf?", ((TextView) dialog.findViewById(R.id.alert_simple_confirm_tip)).getText().toString());
        assertEquals("Ask", ((TextView) dialog.findViewById(R.id.alert_show_title_id)).getText().toString());
        ViewGroup row = buttons(dialog.findViewById(R.id.alert_group_btn_id));
        assertEquals(2, row.getChildCount());
        assertEquals("取消", ((TextView) row.getChildAt(1)).getText().toString());

        // Clicking button 1, whose label is the array's second entry, gives exactly one listener
        // call, with value FALSE.
        row.getChildAt(1).performClick();
        assertEquals(1, choices.size());
        assertEquals(Boolean.FALSE, choices.get(0)[2]);
    }

    @Test
    public void appContextShowDialogAsksAndHandsTheAnswerAndTagToTheCallback() {
        final List<Object> answers = new ArrayList<Object>();
        AppContext.showDialog("Backup", "Overwrite the backup?", new DialogCallback() {
            @Override
            public void onResult(boolean ok, Object tag) {
                answers.add(ok);
                answers.add(tag);
            }
        }, "bak");
        // showDialog posts its work to the main looper, so the dialog exists only after the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog2 dialog = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertEquals("Overwrite the backup?", ((TextView) dialog.findViewById(R.id.alert_simple_confirm_tip)).getText().toString());
        // Button 0 answers true, the callback also receives the "bak" tag passed to showDialog,
        // and the dialog then closes itself.
        buttons(dialog.findViewById(R.id.alert_group_btn_id)).getChildAt(0).performClick();
        assertEquals(Boolean.TRUE, answers.get(0));
        assertEquals("bak", answers.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aChoiceDialogReportsTheChosenItemsValue() {
        ButtonGroupDialog dialog = new ButtonGroupDialog(activity);
        // The same labels are paired with the values in MenuFactory.shortSeqA; item 1 reports
        // value 2 and its own label as the name.
        dialog.showItemsWithSelection(R.array.alert_btn_d, MenuFactory.shortSeqA, "Sort", Integer.valueOf(1));
        dialog.setItemListener(recorder);

        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.setting_compound_layout);
        assertEquals(2, items.getChildCount());
        items.getChildAt(1).performClick();
        assertEquals(Integer.valueOf(2), choices.get(0)[2]);
        assertEquals("取消", choices.get(0)[0].toString());
    }

    @Test
    public void theDeleteDialogReportsTheButtonAndWhetherTheSourceIsToBeDeleted() {
        DeleteSourceDialog dialog = new DeleteSourceDialog(activity);
        // The delete layout is added before showing, since the checkbox looked up below is found
        // in the dialog only after this.
        dialog.addContentView(LayoutInflater.from(activity).inflate(R.layout.alert_delete_base, null));
        dialog.showWithTip(R.string.public_remove, R.string.public_remove);
        dialog.setCompoundListener(recorder);
        // The checkbox starts unchecked, and its state is read from the dialog rather than from
        // the listener, which gets only the button value, 0 here.
        assertFalse(dialog.isDeleteSourceChecked());

        ((CheckBox) dialog.findViewById(R.id.delete_source_checkbox)).performClick();
        buttons(dialog.findViewById(R.id.alert_group_btn_id)).getChildAt(0).performClick();
        assertEquals(Integer.valueOf(0), choices.get(0)[2]);
        assertTrue(dialog.isDeleteSourceChecked());
    }

    @Test
    public void theFeedbackDialogRefusesAnEmptyTextAndHandsOnAWrittenOne() {
        final FeedbackDialog dialog = new FeedbackDialog(activity);
        dialog.setTitleAndHint("Feedback", "Your message");
        dialog.show();
        // showButtons is called after show, with one button value; this form's button row lives
        // under buttom_unselected, not alert_group_btn_id.
        dialog.showButtons(new Integer[] {Integer.valueOf(1)});
        final List<String> sent = new ArrayList<String>();
        dialog.setButtonListener(new CompoundChangeListener() {
            @Override
            public void onCompoundChanged(View view, CharSequence name, int index, Object value) {
                // The listener builds the parameters at click time, so each click records whatever
                // the fields hold at that moment.
                sent.add(dialog.buildFeedbackParams());
            }
        });
        View submit = buttons(dialog.findViewById(R.id.buttom_unselected)).getChildAt(0);

        submit.performClick();
        // With the fields still empty, buildFeedbackParams returns null.
        assertNull(sent.get(0));

        ((EditText) dialog.findViewById(R.id.phonenumbox)).setText("12345");
        ((EditText) dialog.findViewById(R.id.messagebox)).setText(" Nice app ");
        submit.performClick();
        // The message is trimmed, the phone number goes under telphone, and an empty qq field is
        // still appended.
        assertEquals("telphone=12345&message=Nice app&qq=", sent.get(1));
    }
}
