/*
 * Builds a vertical list of CompoundButton_EX choices inside an inflated container, labelled from
 * a string-array resource and wired to the base class click listener. Each show overload fills the
 * container and styles every row by its position. setTitle and setBtnTextSize only store values
 * that the next show call reads. The icon overloads wrap each button in its own LinearLayout row
 * and set useGroupLayout, which switches selectChild to match against those rows, and
 * invalidateChild relabels rows from nameValues. setDefaultByIndex focuses a row and records its
 * index in the inherited selectedIndex.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.ui.base.BaseGroupButton;

public class GroupButtonCompound_V extends BaseGroupButton
{
    /**
     * Text size in the default unit of setTextSize; 0, the initial value, means the button keeps
     * the size from its layout.
     */
    private int       textSize;
    private LayoutInflater inflater;
    private TextView  titleView;
    private String    title;
    
    /**
     * True only after an icon show overload, meaning the container holds wrapper rows rather than
     * bare buttons; selectChild branches on it.
     */
    private boolean useGroupLayout = false;

    /**
     * Field initializers run after the super constructor, so this copies whatever clickListener
     * the base class holds at that moment; a later change to clickListener is not picked up here.
     */
    protected OnClickListener itemClickListener = clickListener;

    public GroupButtonCompound_V(Context context)
    {
        super(context);
        initView(context);
    }

    public GroupButtonCompound_V(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) 
    {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout directly to this view, so the container and title view
        // below are found among its own descendants.
        inflater.inflate(R.layout.default_group_compound_btn_v, this, true);
        container = (LinearLayout) findViewById(R.id.setting_compound_layout);
        titleView = (TextView)findViewById(R.id.alert_show_title_id);
        container.removeAllViews();// 清除所有子控件
        // With a null title, updateTitle leaves the title area untouched on the next show.
        this.title = null;
    }

    /**
     * Runs inside every show overload, so setTitle must be called before show; a null title leaves
     * the title's parent exactly as the layout set it.
     */
    private void updateTitle()
    {
        if (title != null) {
            titleView.setText(title);
            // Visibility and background go on the title's parent so the whole header area appears,
            // not just the text.
            ViewGroup vg = (ViewGroup)titleView.getParent();
            vg.setVisibility(View.VISIBLE);
            vg.setBackgroundResource(R.drawable.list_alert_title);
        }
    }
 
    // 获得被选择的子控件
    @Override
    protected final int selectChild(View view) 
    {
        // Without wrapper rows the lookup is left to the base class; with them, clicks arrive on
        // the row, because the icon overloads set the listener on the row, so the scan compares
        // against rows.
        if(!useGroupLayout)
        {
            return super.selectChild(view);
        }
        else
        {
            int index = -1;
            for (int i = 0; i < container.getChildCount(); i++) 
            {
                LinearLayout bx = (LinearLayout) container.getChildAt(i);
                if (view == bx) 
                {
                    index = i;
                }
            }
            // Stays -1 when the view is not one of the container's rows.
            return index;            
        }
    }

    @Override
    public void invalidateChild()
    {
        // Expects each child to be a LinearLayout whose first child is the button, as the icon
        // overloads build them, and expects nameValues to hold at least as many entries as there
        // are rows.
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) 
        {
            LinearLayout ll = (LinearLayout) container.getChildAt(i);
            CompoundButton_EX ex = (CompoundButton_EX) ll.getChildAt(0);
            ex.setText(nameValues[i]);
            ex.invalidate();
        }           
    }

    public void setBtnTextSize(int textSize) 
    {
        this.textSize = textSize;
    }

    /**
     * 设置默认选项
     */
    @Override
    public void setDefaultByIndex(int index) 
    {
        String message = " setDefaultByIndex index " + index;
        // Starts at -1 so an index outside 0 to childCount-1 focuses nothing and leaves no
        // selection; for example index 5 with three rows ends with selectedIndex -1.
        selectedIndex = -1;
        for (int i = 0; i < container.getChildCount(); i++) 
        {
            View v = container.getChildAt(i);
            if (i == index) 
            {
                v.requestFocus();
                selectedIndex = i;
            }
        }
    }
    /**
     * 设置列表标题
     */

    public void setTitle(String title) 
    {
        // Only stored; it appears on screen when the next show call runs updateTitle.
        this.title = title;
    }

    
    /**
     * 标题选择框，无图标
     * 
     * @param nameValueID
     *            名字值
     * @param itemValues
     *            弹出项的值
     */

    public void show(int nameValueID, Object[] itemValues) 
    {
        // Plain list, so the container gets bare buttons. The container is not cleared here, so a
        // second show call appends after the rows already present.
        useGroupLayout = false;
        Context context = getContext();
        this.itemValues = itemValues;
        // The name array fixes the number of rows; itemValues is stored alongside and is read by
        // the same index.
        this.nameValues = context.getResources().getStringArray(nameValueID);
        if (nameValues == null || nameValues.length == 0) 
        {
            // An empty array returns before the title is updated or any row is added.
            return;
        }
        // 获取弹出项目数量
        int count = nameValues.length;
        updateTitle();
        // 设置布局属性
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Each row fills the width and shares any spare height equally with the others.
        llParams.weight = 1;
        // 获取默认复合按钮
        for (int i = 0; i < count; ++i) 
        {
            CompoundButton_EX baseCompoundButton = (CompoundButton_EX) inflater.inflate(R.layout.default_compound_btn, null);
            // Background by position: with three names rows 0 and 1 get the middle selector and
            // row 2 the bottom one; a lone name gets the standalone selector and also puts the
            // pop-up background on the container.
            if (nameValues.length == 1) // 一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.common_buttons_selector);
                container.setBackgroundResource(R.drawable.pop_up_bg);
            } 
            else if ((nameValues.length - 1) == i) // 最后一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_down_selector);
            } 
            else // 其他情况
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_mid_selector);
            }
            
            baseCompoundButton.setText(nameValues[i]);
            // Only a size set through setBtnTextSize before this call overrides the layout's size.
            if (textSize != 0) 
            {
                baseCompoundButton.setTextSize(textSize);
            }
            baseCompoundButton.setOnClickListener(itemClickListener);
            
            container.addView(baseCompoundButton, llParams);
        }
    }

    public void show(int nameValueID, Object[] itemValues, int gravity)
    {
        // Same as the plain list, except every button also gets the given text gravity.
        useGroupLayout = false;
        Context context = getContext();
        this.itemValues = itemValues;
        this.nameValues = context.getResources().getStringArray(nameValueID);
        if (nameValues == null || nameValues.length == 0) 
        {
            return;
        }
        // 获取弹出项目数量
        int count = nameValues.length;
        updateTitle();
        // 设置布局属性
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llParams.weight = 1;
        // 获取默认复合按钮
        for (int i = 0; i < count; ++i) 
        {
            CompoundButton_EX baseCompoundButton = (CompoundButton_EX) inflater.inflate(R.layout.default_compound_btn, null);
            if (nameValues.length == 1) // 一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.common_buttons_selector);
                container.setBackgroundResource(R.drawable.pop_up_bg);
            } 
            else if ((nameValues.length - 1) == i) // 最后一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_down_selector);
            } 
            else // 其他情况
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_mid_selector);
            }
            
            baseCompoundButton.setText(nameValues[i]);
            if (textSize != 0) 
            {
                baseCompoundButton.setTextSize(textSize);
            }
            baseCompoundButton.setOnClickListener(itemClickListener);
            baseCompoundButton.setGravity(gravity);
            container.addView(baseCompoundButton, llParams);
        }
    }
    
    public void show(int nameValueID, Object[] itemValues, int id,int resDrawId)
    {
        // Same as the plain list, plus a marker drawable on the right of the row at position id.
        useGroupLayout = false;
        Context context = getContext();
        this.itemValues = itemValues;
        this.nameValues = context.getResources().getStringArray(nameValueID);
        if (nameValues == null || nameValues.length == 0) 
        {
            return;
        }
        // 获取弹出项目数量
        int count = nameValues.length;
        updateTitle();
        // 设置布局属性
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llParams.weight = 1;
        // 获取默认复合按钮
        for (int i = 0; i < count; ++i) 
        {
            CompoundButton_EX baseCompoundButton = (CompoundButton_EX) inflater.inflate(R.layout.default_compound_btn, null);
            if (nameValues.length == 1) // 一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.common_buttons_selector);
                container.setBackgroundResource(R.drawable.pop_up_bg);
            } 
            else if ((nameValues.length - 1) == i) // 最后一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_down_selector);
            } 
            else // 其他情况
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_mid_selector);
            }
            
            baseCompoundButton.setText(nameValues[i]);
            // Only the row whose index equals id is marked; an id outside 0 to count-1 marks none.
            if(id == i)
                baseCompoundButton.setGravityDrawable(Gravity.RIGHT, resDrawId);
            if (textSize != 0) 
            {
                baseCompoundButton.setTextSize(textSize);
            }
            baseCompoundButton.setOnClickListener(itemClickListener);
            container.addView(baseCompoundButton, llParams);
        }
    }
    /**
     * 标题选择框，无图标
     * 
     * @param nameValueID
     *            名字值
     * @param itemValues
     *            弹出项的值,注意balue需要用equals()来判断相等
     * @param value
     *            选中的值
     */
    public void show(int nameValueID, Object[] itemValues, Object value, int resDrawId) 
    {
        // Marks every row whose item value equals value; rows are left aligned with 15 dp side
        // padding.
        useGroupLayout = false;
        Context context = getContext();
        this.itemValues = itemValues;
        this.nameValues = context.getResources().getStringArray(nameValueID);
        if (nameValues == null || nameValues.length == 0) 
        {
            return;
        }
        // 获取弹出项目数量
        int count = nameValues.length;
        updateTitle();
        // 设置布局属性
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llParams.weight = 1;
        llParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // 获取默认复合按钮
        for (int i = 0; i < count; ++i) 
        {
            CompoundButton_EX baseCompoundButton = (CompoundButton_EX) inflater.inflate(R.layout.default_compound_btn, null);
            if (nameValues.length == 1) // 一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.common_buttons_selector);
                container.setBackgroundResource(R.drawable.pop_up_bg);
            } 
            else if ((nameValues.length - 1) == i) // 最后一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_down_selector);
            } 
            else // 其他情况
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_mid_selector);
            }
            
            baseCompoundButton.setText(nameValues[i]);
            // Compares with equals against itemValues[i], so itemValues must have at least as many
            // entries as nameValues; a null value marks nothing and equal duplicates are all
            // marked.
            if (value != null && value.equals(itemValues[i])) 
            {
                baseCompoundButton.setGravityDrawable(Gravity.RIGHT, resDrawId);
            }   
            // The 15 dp inset is converted to pixels so it scales with screen density.
            int p = DisplayUtil.dipToPixel(getContext(), 15);
            baseCompoundButton.setPadding(p, 0, p, 0);
            baseCompoundButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (textSize != 0) 
            {
                baseCompoundButton.setTextSize(textSize);
            }
            baseCompoundButton.setOnClickListener(itemClickListener);
            container.addView(baseCompoundButton, llParams);
        }
    }

    /**
     * 图标选择框
     * 
     * @param nameValueID
     *            名字值
     * @param iconValue
     *            图标值
     * @param itemValues
     *            弹出项的值
     */
    public void show(int nameValueID, Object[] itemValues, int[] iconValue, int gravity) 
    {
        // Rows here are wrappers inflated from default_group_comp_v, so useGroupLayout is set
        // first and selectChild then matches rows.
        useGroupLayout = true;
        Context context = getContext();
        this.itemValues = itemValues;
        this.nameValues = context.getResources().getStringArray(nameValueID);
        if (nameValues == null || nameValues.length == 0) 
        {
            return;
        }
        // 获取弹出项目数量
        int count = nameValues.length;
        updateTitle();
        // 设置布局属性
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llParams.weight = 1;
        // 获取默认复合按钮
        for (int i = 0; i < count; ++i) 
        {
            LinearLayout baseCompoundLayout = (LinearLayout) inflater.inflate(R.layout.default_group_comp_v, null);
            CompoundButton_EX baseCompoundButton = (CompoundButton_EX) baseCompoundLayout.findViewById(R.id.defualt_compoundButton_v_id);
            if (nameValues.length == 1) // 一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.common_buttons_selector);
                container.setBackgroundResource(R.drawable.pop_up_bg);
            } 
            else if ((nameValues.length - 1) == i) // 最后一个
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_down_selector);
            } 
            else // 其他情况
            {
                baseCompoundButton.setBackgroundResourceId(R.drawable.list_alert_mid_selector);
            }
            // When icons are given, iconValue[i] is read for each name, so the icon array needs at
            // least as many entries as nameValues; textSize is not applied in this overload.
            if (iconValue != null && iconValue.length > 0) 
            {
                baseCompoundButton.setGravityDrawable(gravity, iconValue[i]);
            }
            baseCompoundButton.setText(nameValues[i]);
            // The listener and focus go on the wrapper row, which is why selectChild compares
            // against rows in this mode.
            baseCompoundLayout.setOnClickListener(itemClickListener);
            baseCompoundLayout.setFocusable(true);
            container.addView(baseCompoundLayout, llParams);
        }
    }

    public void show(int[] iconValues, Object[] itemValues, int gravity)
    {
        // Icon-only rows: no names are read, so nameValues keeps whatever an earlier show call
        // set.
        useGroupLayout = true;
        this.itemValues = itemValues;
        // A null array returns early; an empty one still runs updateTitle but adds no rows.
        if(iconValues == null)
            return;
        // 获取弹出项目数量
        int count = iconValues.length;
        updateTitle();
        // 设置布局属性
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llParams.weight = 1;
        // 获取默认复合按钮
        for (int i = 0; i < count; ++i) 
        {
            LinearLayout baseCompoundLayout = (LinearLayout) inflater.inflate(R.layout.default_group_comp_v, null);
            CompoundButton_EX baseCompoundButton = (CompoundButton_EX) baseCompoundLayout.findViewById(R.id.defualt_compoundButton_v_id);
            // Backgrounds go on the wrapper row here instead of the button; with one icon the
            // condition fails and that row gets the middle selector, and with three icons rows 0
            // and 1 get the middle one and row 2 the bottom one.
            if (iconValues.length != 1 && (iconValues.length - 1) == i) // 最后一个
            {
                baseCompoundLayout.setBackgroundResource(R.drawable.list_alert_down_selector);
            } 
            else // 其他情况
            {
                baseCompoundLayout.setBackgroundResource(R.drawable.list_alert_mid_selector);
            }

            baseCompoundButton.setGravityDrawable(gravity, iconValues[i]);
            baseCompoundLayout.setOnClickListener(itemClickListener);
            baseCompoundLayout.setFocusable(true);
            container.addView(baseCompoundLayout, llParams);
        }
    }
}
