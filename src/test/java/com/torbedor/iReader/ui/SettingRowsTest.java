/*
 * Checks the reusable setting rows: the switch and the stepping slider inside the brightness pop,
 * a value row that takes its title from an XML attribute, and a status row with a button. Every
 * listener appends to the one events list. Each assertion therefore reads a position that depends
 * on all the earlier events in the same test.
 */
package com.torbedor.iReader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.extension.pop.PopBright;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;
import com.torbedor.iReader.ui.extension.view.GroupSlipRelativeLayout;
import com.torbedor.iReader.ui.extension.view.GroupStatusRelativeLayout_EX;
import com.torbedor.iReader.ui.extension.view.GroupTextByNext;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {
    private ActivityBase activity;
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
    }

    @Test
    public void theBrightnessPopsSwitchAndSliderShowTheirTitleAndReportChanges() {
        PopBright pop = (PopBright) LayoutInflater.from(activity).inflate(R.layout.pop_adjust_bright, null);
        // Setting the brightness config before the listeners are attached reports nothing, which
        // is why the first click lands at index 0.
        pop.setBrightnessConfig(50);
        pop.setActivity(activity);
        pop.setSwitchListener(new CompoundButton_EX.OnSwitchListener() {
            @Override
            public void onSwitchedListener(boolean on, View row) {
                events.add(on);
                events.add(row);
            }
        });
        pop.setSeekListener(new GroupSeekBarLayout.ListenerGroupSeekBar() {
            @Override
            public void delayDo(int value, GroupSeekBarLayout layout) {
                events.add(value);
            }
        });

        GroupSlipRelativeLayout row = (GroupSlipRelativeLayout) pop.findViewById(R.id.read_bright_adjust_switch_id);
        assertEquals("跟随系统亮度", ((TextView) row.findViewById(R.id.setting_group_content_id)).getText().toString());
        // Clicking the slip turns the switch on and passes the whole row as the second argument.
        row.findViewById(R.id.setting_slip_id).performClick();
        assertEquals(Boolean.TRUE, events.get(0));
        assertSame(row, events.get(1));
        // Clicking the row itself turns the switch back off and adds entries 2 and 3, so the
        // slider's report lands at index 4.
        row.performClick();
        assertEquals(Boolean.FALSE, events.get(2));

        GroupSeekBarLayout seek = (GroupSeekBarLayout) pop.findViewById(R.id.read_bright_adjust_group_id);
        int before = seek.getValue();
        // The left button lowers the value by exactly 1 and reports the new value through delayDo.
        seek.findViewById(R.id.seek_btn_l).performClick();
        assertEquals(before - seek.getValue(), 1);
        assertEquals(seek.getValue(), events.get(4));
    }

    @Test
    public void aValueRowShowsItsTitleAttributeAndReportsTapsAndAStatusRowItsButton() {
        // The title attribute points at a string resource, which the row resolves into the text
        // checked below.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.itemTitle, "@string/dialog_menu_setting").build();
        GroupTextByNext next = new GroupTextByNext(activity, attrs);
        // The default value fills the row's current-value field.
        next.setDefaultValue("5");
        next.setOnPopListener(new GroupTextByNext.OnPopListener() {
            @Override
            public void onPop(GroupTextByNext item) {
                events.add(item);
            }
        });
        assertEquals("设置", ((TextView) next.findViewById(R.id.setting_soft_title_id)).getText().toString());
        assertEquals("5", ((TextView) next.findViewById(R.id.setting_soft_curr_id)).getText().toString());
        // A tap on the row passes the row itself to onPop.
        next.performClick();
        assertSame(next, events.get(0));

        // The status row is built in code with no attributes; its listener serves only the button,
        // which is reached through getStatusButton.
        GroupStatusRelativeLayout_EX status = new GroupStatusRelativeLayout_EX(activity);
        status.setText("PDF");
        status.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add("status");
            }
        });
        status.getStatusButton().performClick();
        assertTrue(events.contains("status"));
    }
}
