/*
 * Reading-settings screen with a switch for enableShowSysBar and two choice rows backed by
 * customLightUpTime and restMindTime. onResume reapplies the theme and shows the saved values in
 * the three controls. Tapping a choice row opens a dialog that lists the options with the current
 * value passed in, and its listener gets that dialog and the tapped group. The switch writes
 * through readSettings.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.settings.FontConfig;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.extension.view.GroupSlipRelativeLayout;
import com.torbedor.iReader.ui.extension.view.GroupTextByNext;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;
import com.torbedor.iReader.util.DisplayUtil;

public class ActivitySettingCHM extends ActivityBase implements CompoundButton_EX.OnSwitchListener, GroupTextByNext.OnPopListener
{
    private GroupSlipRelativeLayout showStateGroup;
    GroupTextByNext sleepGroup;
    GroupTextByNext lightGroup;
    FontConfig readSettings;
    private ThemeRelativeLayout rootLayout;
    private TitleTextView titleView;
    private ImageView_EX_TH backButton;
    
    public ActivitySettingCHM()
    {
         super();
    }

    /**
     * For each choice row, finds the index whose value string parses to the saved int and shows
     * the display name at the same index. The value and name arrays must share length and order,
     * and every value must parse as an int. If the value array were {"0","30"} and the saved time
     * 30, the name at index 1 would be shown. With no match, the row keeps its previous text.
     */
    final void applyCurrentValues()
    {
        SettingManager sm = SettingManager.getInstance();
        boolean value = sm.getReadConfig().enableShowSysBar;
        showStateGroup.setDefaultValue(value);

        String[] values = AppContext.getResources().getStringArray(R.array.light_value);
        String[] valuesName = AppContext.getResources().getStringArray(R.array.light);
        int count = values.length;
        for (int i = 0; i < count; ++i)
        {
            if ((Integer.parseInt(values[i])) ==(SettingManager.getInstance().getReadConfig().customLightUpTime))
            {
            	lightGroup.setDefaultValue(valuesName[i]);
                break;
            }
        }

        values = AppContext.getResources().getStringArray(R.array.sleep_value);
        valuesName = AppContext.getResources().getStringArray(R.array.sleep);
        count = values.length;
        for (int i = 0; i < count; ++i)
        {
            if ((Integer.parseInt(values[i])) ==(SettingManager.getInstance().getReadConfig().restMindTime))
            {
                sleepGroup.setDefaultValue(valuesName[i]);
                break;
            }
        }
    }

    /**
     * nameId is the display-name array and valueId the value array. number is the current value as
     * text, passed to the dialog with the values. ChmOptionListener receives the dialog and the
     * group that opened it.
     */
    private void showOptionDialog(GroupTextByNext group, int nameId, int valueId, String number, int titleId)
    {
        ButtonGroupDialog bdg = new ButtonGroupDialog(this);
        String[] values = AppContext.getResources().getStringArray(valueId);
        bdg.showItemsWithSelection(nameId, values, AppContext.getString(titleId), number);
        bdg.setItemListener(new ChmOptionListener(this, bdg, group));
    }

    /**
     * Adds nothing to the base handling; this screen posts no messages of its own.
     */
    @Override
    protected final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
    }
    
    @Override
    public void finish()
    {
        super.finish();
        DisplayUtil.overrideTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
         super.onCreate(savedInstanceState);

         setContentView(R.layout.setting_chm);
         // Used only by onSwitchedListener to write the system-bar setting.
         readSettings = new FontConfig();

         rootLayout = (ThemeRelativeLayout)findViewById(R.id.setting_default_top_id);
         titleView = (TitleTextView)findViewById(R.id.public_top_text_Id);
         titleView.setGravity(Gravity.CENTER_HORIZONTAL);
         titleView.setText(R.string.setting);
         backButton = (ImageView_EX_TH)findViewById(R.id.public_top_btn_l);

         View rightView = findViewById(R.id.public_top_right);
         rightView.setVisibility(View.INVISIBLE);

         showStateGroup = ((GroupSlipRelativeLayout)this.findViewById(R.id.setting_read_show_state_id));
         showStateGroup.setOnSwitchListener(this);
         sleepGroup = ((GroupTextByNext)this.findViewById(R.id.setting_sleep_id));
         lightGroup = ((GroupTextByNext)this.findViewById(R.id.setting_light_id));
         sleepGroup.setOnPopListener(this);
         lightGroup.setOnPopListener(this);
         sleepGroup.enableIconRight(R.drawable.arrowdown_openwindow);
         lightGroup.enableIconRight(R.drawable.arrowdown_openwindow);
         sleepGroup.setIcon(R.drawable.remind);
         lightGroup.setIcon(R.drawable.display_switch);
         showStateGroup.setIcon(R.drawable.taskbar);

         backButton.setOnClickListener(new SettingClickListener(this));
    }

    @Override
    public void onPop(GroupTextByNext group)
    {
        String value;
        // Groups are compared by identity with the two fields; any other group opens nothing.
        if (group == lightGroup)
        {
            // The saved int is turned into text so it can be passed to the dialog along with the
            // value strings from light_value.
            value = String.valueOf(SettingManager.getInstance().getReadConfig().customLightUpTime);
            showOptionDialog(group, R.array.light, R.array.light_value, value, R.string.setting_title_group_screenClose);
        }
        else if (group == sleepGroup)
        {
            value = String.valueOf(SettingManager.getInstance().getReadConfig().restMindTime);
            showOptionDialog(group, R.array.sleep, R.array.sleep_value, value, R.string.setting_title_group_sleep);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The theme and values are reapplied on every resume, not only in onCreate, so the screen
        // shows the saved state each time it comes back.
        rootLayout.setTheme();
        titleView.setTheme();
        applyCurrentValues();
    }

    @Override
    public void onSwitchedListener(boolean isSwitched, View view)
    {
        // Only the system-bar switch is handled; any other view id is ignored.
        switch (view.getId())
        {
        case R.id.setting_read_show_state_id:
            readSettings.setShowState(isSwitched);
            break;
        default:
            break;
        }
    }
    
}
