/*
 * Settings screen for PDF reading with three on/off rows (system bar, volume-key paging,
 * annotations) and two pick-from-list rows (screen light-up time and rest reminder time). onCreate
 * binds the rows and their listeners. onResume re-themes the title bar and calls
 * refreshSettingValues, which reads the current values from SettingManager's read config. Tapping
 * a list row goes through onPop to showOptionDialog, whose SettingOptionListener stores the chosen
 * value through readConfig and refreshes the rows. Switch toggles reach onSwitchedListener, which
 * also writes through readConfig.
 */
package com.torbedor.iReader.PDF.ui;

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
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX.OnSwitchListener;
import com.torbedor.iReader.ui.extension.view.GroupSlipRelativeLayout;
import com.torbedor.iReader.ui.extension.view.GroupTextByNext;
import com.torbedor.iReader.ui.extension.view.GroupTextByNext.OnPopListener;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;
import com.torbedor.iReader.util.DisplayUtil;

public class ActivitySettingPDF extends ActivityBase implements OnSwitchListener, OnPopListener
{
	private ThemeRelativeLayout topLayout;
	private TitleTextView titleText;
	private ImageView_EX_TH backButton;
	
	private GroupSlipRelativeLayout showStateSwitch;
	private GroupSlipRelativeLayout volumeSwitch;
	private GroupSlipRelativeLayout annoSwitch;
	/**
	 * Package-private, like lightGroup and readConfig, so SettingOptionListener can compare its
	 * row against these by identity and write through readConfig.
	 */
	GroupTextByNext sleepGroup;
	GroupTextByNext lightGroup;
	/**
	 * Set in onCreate; finish compares against it to ignore close requests during the first
	 * second.
	 */
	private long startTime;
	
	/**
	 * Created fresh in onCreate, and every change made on this screen is written through this
	 * instance, while refreshSettingValues reads from SettingManager's config.
	 */
	FontConfig readConfig;
	/**
	 * Only updates what the rows display; it writes no settings.
	 */
	final void refreshSettingValues()
	{
		this.showStateSwitch
				.setDefaultValue(SettingManager.getInstance().getReadConfig().enableShowSysBar);
		this.volumeSwitch
				.setDefaultValue(SettingManager.getInstance().getReadConfig().volumeKey);
		this.annoSwitch
		.setDefaultValue(SettingManager.getInstance().getReadConfig().enableAnnotation);
		
		// light_value and light are parallel arrays: the row shows the label at the same index as
		// the first value equal to customLightUpTime. If no value matches, the row keeps its
		// previous text. A value entry that is not an integer makes parseInt throw
		// NumberFormatException.
		String[] lightStates=AppContext.getResources().getStringArray(R.array.light_value);
		int count=lightStates.length;
		for (int i=0;i<count;i++)
		{
			int value=Integer.parseInt(lightStates[i]);
			if (value==SettingManager.getInstance().getReadConfig().customLightUpTime)
			{
				String item=AppContext.getResources().getStringArray(R.array.light)[i];
				lightGroup.setDefaultValue(item);
				break;
			}
		}
		
		// Same lookup for the rest reminder: sleep_value holds the numbers and sleep holds the
		// labels at matching indexes, matched against restMindTime.
		String[] sleeps=AppContext.getResources().getStringArray(R.array.sleep_value);
		int sleepcount=sleeps.length;
		for (int i=0;i<sleepcount;i++)
		{
			int value=Integer.parseInt(sleeps[i]);
			if (value==SettingManager.getInstance().getReadConfig().restMindTime)
			{
				String item=AppContext.getResources().getStringArray(R.array.sleep)[i];
				sleepGroup.setDefaultValue(item);
				break;
			}
		}
	}
	
	/**
	 * keyStr names the label array and valStr the value array; init is the current value in string
	 * form, the same form as the value array entries. The listener is attached after the items are
	 * shown, and it closes the dialog itself once an item is picked.
	 */
	private void showOptionDialog(GroupTextByNext group, int keyStr,
			int valStr, String init, int titleStr)
	{
		ButtonGroupDialog dialog = new ButtonGroupDialog(this);
		dialog.showItemsWithSelection(keyStr, AppContext.getResources()
				.getStringArray(valStr), AppContext.getString(titleStr), init);
		dialog.setItemListener(new SettingOptionListener(this, dialog, group));
	}

	@Override
	protected final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
	}

	@Override
	public void finish()
	{
		// Close requests within 1000 ms of onCreate are dropped: a back press 600 ms after the
		// screen opened leaves it open. Later requests finish and pass the push_right animations
		// to DisplayUtil.overrideTransition.
		if (System.currentTimeMillis() - startTime < 1000 )
		{
			return;
		}
		
		super.finish(); 
		DisplayUtil.overrideTransition(this,
				R.anim.push_right_in,
				R.anim.push_right_out); 
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_setting);
		startTime = System.currentTimeMillis();
		readConfig = new FontConfig();
		topLayout = (ThemeRelativeLayout)findViewById(R.id.setting_default_top_id);
		titleText = (TitleTextView)findViewById(R.id.public_top_text_Id);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText.setText(R.string.setting);	
		backButton = (ImageView_EX_TH)findViewById(R.id.public_top_btn_l); 
		// INVISIBLE hides the right-hand title bar button but keeps its space in the layout.
		findViewById(R.id.public_top_right).setVisibility(View.INVISIBLE);
		
		showStateSwitch = (GroupSlipRelativeLayout) this
				.findViewById(R.id.setting_read_show_state_id);	
		annoSwitch=(GroupSlipRelativeLayout) this
		.findViewById(R.id.setting_show_anno);
		
		this.showStateSwitch.setOnSwitchListener(this);
		// The annotation switch has its own listener, so onSwitchedListener never receives its
		// toggles.
		this.annoSwitch.setOnSwitchListener(new AnnoSwitchListener(this));

		sleepGroup = (GroupTextByNext) this
				.findViewById(R.id.setting_sleep_id);
		lightGroup = (GroupTextByNext) this
				.findViewById(R.id.setting_light_id);
		sleepGroup.setOnPopListener(this);
		lightGroup.setOnPopListener(this);
		sleepGroup.enableIconRight(R.drawable.arrowdown_openwindow);
		lightGroup.enableIconRight(R.drawable.arrowdown_openwindow);

		sleepGroup.setIcon(R.drawable.remind);
		lightGroup.setIcon(R.drawable.display_switch);
		showStateSwitch.setIcon(R.drawable.taskbar);
		annoSwitch.setIcon(R.drawable.display_switch);
		
		volumeSwitch=(GroupSlipRelativeLayout)findViewById(R.id.setting_read_enable_volume);
		volumeSwitch.setIcon(R.drawable.trunpage_in_volume_keys);
		// The volume switch shares this activity's listener with the status switch;
		// onSwitchedListener tells them apart by view id.
		volumeSwitch.setOnSwitchListener(this);
		
		backButton.setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onPop(GroupTextByNext view)
	{
		if (view == this.lightGroup)
		{
			// Light row: labels from light, values from light_value, with the current
			// customLightUpTime turned into text by string concatenation as the preselection.
			showOptionDialog(
					view,
					R.array.light,
					R.array.light_value,
					SettingManager.getInstance().getReadConfig().customLightUpTime + "",
					R.string.setting_title_group_screenClose);
		}
		else if (view == this.sleepGroup)
		{
			showOptionDialog(
					view,
					R.array.sleep,
					R.array.sleep_value,
					SettingManager.getInstance().getReadConfig().restMindTime + "",
					R.string.setting_title_group_sleep);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Theme and values are reloaded on every resume, so changes made while the screen was in
		// the background show up.
		topLayout.setTheme();
		titleText.setTheme();
		refreshSettingValues();
	}

	@Override
	public void onSwitchedListener(boolean isChecked, View view)
	{
		// Ids other than the two handled here are ignored.
		int i = view.getId();
		if (i == R.id.setting_read_show_state_id)
		{
			readConfig.setShowState(isChecked);
		}
		else if (i == R.id.setting_read_enable_volume)
		{
			readConfig.setVolumeKeyEnabled(isChecked);
		}
	}

}
