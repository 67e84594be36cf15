/*
 * Builds a horizontal row of equal-weight cells from a list of ModuleEvent entries and forwards
 * cell clicks to a ModuleListener. Each cell is a LinearLayout that wraps one CompoundButton_EX.
 * initModulesButton must run first, because every per-type method walks the children and assumes
 * child i is a LinearLayout whose child 0 is a button tagged with its ModuleEvent. That tag is the
 * same object held in the modules list, so checked and text changes made here are visible through
 * getModule. notifyWatcher enables or disables the notifiable buttons from an item count.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.extension.pop.gallery.ModuleWatcher;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

import java.util.List;

public class AliquotGroupLinearLayout_EX extends ThemeLinearLayout implements ModuleWatcher
{
    private List        modules = null;
    /**
     * Pixel text size for button labels; 0 means unset, and initModulesButton then loads the
     * default dimension once and keeps it.
     */
    private float       textSize;
    /**
     * Receives the ModuleEvent of a clicked cell; it is read at click time, so it may be set
     * before or after initModulesButton.
     */
    ModuleListener      listener;

    public AliquotGroupLinearLayout_EX(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AliquotGroupLinearLayout_EX(Context context)
    {
        super(context);
    }

    /**
     * Makes the buttons act like a radio group: every button whose module type matches is checked
     * and every other is unchecked, with the flag written to the shared ModuleEvent as well as the
     * view. For types 1, 2 and 3 with type=2, only the second ends up checked; a type with no
     * match clears them all.
     */
    public void checkedModule(int type)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout l = (LinearLayout) this.getChildAt(i);
            CompoundButton_EX checkBox = (CompoundButton_EX) l.getChildAt(0);
            ModuleEvent module = (ModuleEvent) checkBox.getTag();
            if (module.type == type)
            {
                module.checked = true;
            } else
            {
                module.checked = false;
            }
            checkBox.setChecked(module.checked);
        }
    }

    /**
     * Copies a module's state onto a button and tags the button with the module. Null or empty
     * text leaves the button's current label. A drawable is applied only when both gravity and
     * resource are non-zero: with Gravity.CENTER it becomes the background, preferring the skin's
     * themed copy, and any other gravity places it beside the label through setGravityDrawable.
     */
    private static void bindModule(ModuleEvent module, final CompoundButton_EX checkBox)
    {
        checkBox.setChecked(module.checked);
        checkBox.setTag(module);

        if (module.text != null && !module.text.equals(""))
        {
            checkBox.setText(module.text);
        }

        if (module.drawableGravity != 0 && module.drawableRes != 0)
        {
            checkBox.setBackgroundResource(module.drawableRes);
            if (module.drawableGravity == Gravity.CENTER)
            {
                // prefer the themed drawable, fall back to the plain resource
                Drawable drawable = AppContext.skinBase.getDrawable(module.drawableRes);
                if (drawable != null)
                    checkBox.setBackgroundDrawable(drawable);
                else
                {
                    checkBox.setBackgroundResource(module.drawableRes);
                }
            } else
                checkBox.setGravityDrawable(module.drawableGravity, module.drawableRes);
        }
    }

    /**
     * Hides only the button of the first cell whose type matches; the wrapping cell stays in the
     * row and keeps its weight and click listener.
     */
    public void goneButton(int type)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout l = (LinearLayout) this.getChildAt(i);
            CompoundButton_EX checkBox = (CompoundButton_EX) l.getChildAt(0);
            ModuleEvent module = (ModuleEvent) checkBox.getTag();
            if (module.type == type)
            {
                checkBox.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * Disables the first matching button and stops; later buttons with the same type are left as
     * they are.
     */
    public void disableButton(int type)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout l = (LinearLayout) this.getChildAt(i);
            CompoundButton_EX checkBox = (CompoundButton_EX) l.getChildAt(0);
            ModuleEvent module = (ModuleEvent) checkBox.getTag();
            if (module.type == type)
            {
                if (checkBox.isEnabled())
                {
                    checkBox.setEnabled(false);
                }
                return;
            }
        }
    }

    /**
     * Counterpart of disableButton: it re-enables only the first matching button.
     */
    public void enabledButton(int type)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout l = (LinearLayout) this.getChildAt(i);
            CompoundButton_EX checkBox = (CompoundButton_EX) l.getChildAt(0);
            ModuleEvent module = (ModuleEvent) checkBox.getTag();
            if (module.type == type)
            {
                if (!checkBox.isEnabled())
                {
                    checkBox.setEnabled(true);
                }
                return;
            }
        }
    }

    /**
     * Copies type, text and background from the given module into the stored module of the first
     * matching cell, then rebinds the button. The stored module keeps its checked state and
     * drawable fields. A zero background leaves the cell's current background.
     */
    public void updateModuleButton_TH(ModuleEvent module)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout l = (LinearLayout) this.getChildAt(i);
            CompoundButton_EX checkBox = (CompoundButton_EX) l.getChildAt(0);
            ModuleEvent temp = (ModuleEvent) checkBox.getTag();
            if (temp.type == module.type)
            {
                temp.type = module.type;
                temp.text = module.text;
                temp.backgroundRes = module.backgroundRes;
                bindModule(temp, checkBox);
                if (temp.backgroundRes != 0)
                    l.setBackgroundResource(temp.backgroundRes);
                return;
            }
        }
    }

    /**
     * Appends one weighted cell per non-null module, and existing children are not removed. Null
     * entries are skipped, so a child's index can differ from its module's list index. A bgRid of
     * 0 keeps the current background.
     */
    public void initModulesButton(List modules, int bgRid)
    {
        if (bgRid != 0)
        {
            this.setBackgroundID(bgRid);
        }
        this.modules = modules;
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        if (this.modules != null)
        {
            int len = this.modules.size();
            ModuleEvent module;
            if (len > 0)
            {
                // Every cell gets weight 1, so the row's width is shared equally; four modules
                // each take a quarter.
                android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.weight = 1;
                linearParams.gravity = Gravity.CENTER;

                Context context = this.getContext();
                LinearLayout lLayout;
                CompoundButton_EX checkBox;
                android.widget.LinearLayout.LayoutParams checkboxParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                checkboxParams.gravity = Gravity.CENTER;
                for (int i = 0; i < len; i++)
                {
                    module = (ModuleEvent) modules.get(i);

                    if (module != null)
                    {
                        lLayout = new LinearLayout(this.getContext());
                        checkBox = new CompoundButton_EX(context);
                        checkBox.setGravity(Gravity.CENTER);
                        if (module.text != null && !module.text.equals(""))
                        {
                            // The default font size is loaded only when a module has text and no
                            // size was set, so setTextSize must be called before this method to
                            // take effect.
                            if (this.textSize == 0)
                            {
                                textSize = this.getResources().getDimension(R.dimen.public_buttom_font_size);
                            }
                            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            checkBox.setTextColor(AppContext.skinBase.getColor(R.color.menu__color__content));
                            checkBox.setSingleLine();
                        }
                        bindModule(module, checkBox);
                        // Clicks are taken on the wrapper, whose tag is the same ModuleEvent as
                        // the button's, so clickListener can read it from the view it is given.
                        lLayout.setOnClickListener(clickListener);
                        if (module.backgroundRes != 0)
                            lLayout.setBackgroundResource(module.backgroundRes);
                        lLayout.setTag(module);
                        lLayout.setGravity(Gravity.CENTER);
                        lLayout.setLayoutParams(checkboxParams);
                        lLayout.addView(checkBox);
                        addView(lLayout, linearParams);
                    }
                }
            }
        }
    }

    /**
     * Searches the stored list rather than the children. Returns the first non-null module with
     * the type, or null when none matches or no list was given.
     */
    public ModuleEvent getModule(int type)
    {
        int len = modules == null ? 0 : modules.size();
        ModuleEvent temp = null;
        for (int i = 0; i < len; i++)
        {
            temp = (ModuleEvent) modules.get(i);
            if (temp != null && type == temp.type)
            {
                return temp;
            }
        }
        return null;
    }

    /**
     * Forwards the clicked view's ModuleEvent tag; clicks are ignored while no listener is set.
     */
    private OnClickListener clickListener = new OnClickListener()
                                          {

                                              @Override
                                              public void onClick(View v)
                                              {
                                                  if (listener != null)
                                                  {
                                                      listener.onModuleClick((ModuleEvent) v.getTag());
                                                  }
                                              }
                                          };

    /**
     * sub interface implement method {@link ModuleWatcher}
     */
    @Override
    public synchronized void notifyWatcher(Object para)
    {
        // para must be an Integer count, or the cast fails. A count of 0 or below disables every
        // button whose module is notifiable, and a positive count enables them, so 0 disables and
        // 3 enables. Non-notifiable buttons are never touched.
        if (para != null)
        {
            int count = (Integer) para;
            int len = this.getChildCount();
            boolean empty = count <= 0 ? true : false;
            for (int i = 0; i < len; i++)
            {
                LinearLayout l = (LinearLayout) this.getChildAt(i);
                CompoundButton_EX checkBox = (CompoundButton_EX) l.getChildAt(0);
                ModuleEvent tempModule = (ModuleEvent) checkBox.getTag();
                if (!tempModule.notifiable)
                    continue;
                if (!empty)
                {
                    checkBox.setEnabled(true);
                } else
                {
                    checkBox.setEnabled(false);
                }
            }

        }
    }

    public void setListener_Module(ModuleListener listener)
    {
        this.listener = listener;
    }

    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }
}
