/*
 * Builds a horizontal row of CompoundButton_EX buttons, one per non-null ModuleEvent, added
 * directly as children that share the width by equal weight. Clicks are reported to a
 * ModuleListener. initModulesButton must run before the per-type methods, which cast every child
 * to CompoundButton_EX and read its ModuleEvent tag. Each tag is the same object as in the modules
 * list, so getModule sees state changed by checkedModule or updateModuleButton_TH. Enabling also
 * toggles focusability, and onKeyDownForClickCall lets key handling fire the same callback as a
 * click.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.extension.pop.gallery.ModuleWatcher;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

import java.util.List;

public class AliquotLinearLayout_EX extends ThemeLinearLayout implements ModuleWatcher
{
    private List        modules = null;
    /**
     * Pixel label size; 0 means unset, and initModulesButton then loads the default dimension
     * once.
     */
    private float       textSize;
    /**
     * Notified with the tapped button's ModuleEvent; it is read at click time, so it can be set
     * after initModulesButton.
     */
    ModuleListener      listener;

    public AliquotLinearLayout_EX(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AliquotLinearLayout_EX(Context context)
    {
        super(context);
    }

    /**
     * Radio-style selection: buttons whose module type equals type are checked and all others are
     * unchecked. Both the view and the shared ModuleEvent flag are updated; a type with no match
     * unchecks every button.
     */
    public void checkedModule(int type)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            CompoundButton_EX checkBox = (CompoundButton_EX) this.getChildAt(i);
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
     * Applies the background first, then the checked state, tag and text. Null or empty text keeps
     * the current label. A drawable is used only when both gravity and resource are non-zero:
     * Gravity.CENTER makes it the button drawable, and other gravities place it beside the label.
     */
    private static void bindModule(ModuleEvent module, final CompoundButton_EX checkBox)
    {
        if (module.backgroundRes != 0)
            checkBox.setBackgroundResourceId(module.backgroundRes);
        checkBox.setChecked(module.checked);
        checkBox.setTag(module);

        if (module.text != null && !module.text.equals(""))
        {
            checkBox.setText(module.text);
        }

        if (module.drawableGravity != 0 && module.drawableRes != 0)
        {
            if (module.drawableGravity == Gravity.CENTER)
            {

                checkBox.setButtonDrawable(module.drawableRes);

            } else
                checkBox.setGravityDrawable(module.drawableGravity, module.drawableRes);
        }
    }

    /**
     * Hides the first matching button; with GONE it takes no space, so the remaining weighted
     * buttons share its width.
     */
    public void goneButton(int type)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            CompoundButton_EX checkBox = (CompoundButton_EX) this.getChildAt(i);
            ModuleEvent module = (ModuleEvent) checkBox.getTag();
            if (module.type == type)
            {
                checkBox.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * Also drops focusability so key navigation skips the disabled button. Only the first match is
     * changed.
     */
    public void disableButton(int type)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            CompoundButton_EX checkBox = (CompoundButton_EX) this.getChildAt(i);
            ModuleEvent module = (ModuleEvent) checkBox.getTag();
            if (module.type == type)
            {
                if (checkBox.isEnabled())
                {
                    checkBox.setEnabled(false);
                    checkBox.setFocusable(false);
                }
                return;
            }
        }
    }

    /**
     * Restores both the enabled and focusable states for the first matching button only.
     */
    public void enabledButton(int type)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            CompoundButton_EX checkBox = (CompoundButton_EX) this.getChildAt(i);
            ModuleEvent module = (ModuleEvent) checkBox.getTag();
            if (module.type == type)
            {
                if (!checkBox.isEnabled())
                {
                    checkBox.setEnabled(true);
                    checkBox.setFocusable(true);
                }
                return;
            }
        }
    }

    /**
     * Copies type, text and background into the stored module of the first matching button and
     * rebinds it. A non-zero backgroundRes therefore replaces the selector set at init; checked
     * and drawable fields are kept.
     */
    public void updateModuleButton_TH(ModuleEvent module)
    {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++)
        {
            CompoundButton_EX checkBox = (CompoundButton_EX) this.getChildAt(i);
            ModuleEvent temp = (ModuleEvent) checkBox.getTag();
            if (temp.type == module.type)
            {
                temp.type = module.type;
                temp.text = module.text;
                temp.backgroundRes = module.backgroundRes;
                bindModule(temp, checkBox);
                return;
            }
        }
    }

    /**
     * Appends buttons without removing existing children and skips null modules. A bgRid of 0
     * keeps the current background.
     */
    public void initModulesButton(List modules, int bgRid, boolean addSpace)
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
                android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.weight = 1;
                // The vertical margin doubles as the side margin when addSpace is true; a 6px
                // dimension gives 6px on all four sides.
                linearParams.topMargin = (int) this.getResources().getDimension(R.dimen.paddingGroupTop);
                linearParams.bottomMargin = linearParams.topMargin;
                if (addSpace)
                {
                    linearParams.leftMargin = linearParams.topMargin;
                    linearParams.rightMargin = linearParams.topMargin;
                }
                linearParams.gravity = Gravity.CENTER;

                Context context = this.getContext();
                CompoundButton_EX checkBox;
                for (int i = 0; i < len; i++)
                {
                    module = (ModuleEvent) modules.get(i);

                    if (module != null)
                    {
                        checkBox = new CompoundButton_EX(context);
                        checkBox.setGravity(Gravity.CENTER);
                        if (module.text != null && !module.text.equals(""))
                        {
                            if (this.textSize == 0)
                            {
                                textSize = this.getResources().getDimension(R.dimen.public_buttom_font_size);
                            }
                            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            checkBox.setTextColor(AppContext.skinBase.getColor(R.color.menu__color__content));
                            checkBox.setSingleLine();
                        }

                        // The listener reads the tag only at click time, so attaching it before
                        // bindModule sets the tag is fine.
                        checkBox.setOnClickListener(clickListener);
                        bindModule(module, checkBox);

                        checkBox.setFocusable(true);
                        // Set after bindModule, so at creation this selector replaces any module
                        // background. Only updateModuleButton_TH applies module.backgroundRes
                        // afterwards.
                        checkBox.setBackgroundResourceId(R.drawable.zeng_bookshelf_bookitem_selector);
                        addView(checkBox, linearParams);
                    }
                }
            }
        }
    }

    /**
     * Looks up the stored list, not the children, and returns the first non-null module of that
     * type, or null.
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
        // para must be an Integer, or the cast fails. A count of 0 or less disables notifiable
        // buttons and a positive count enables them; focusability is not changed here.
        if (para != null)
        {
            int count = (Integer) para;
            int len = this.getChildCount();
            boolean empty = count <= 0 ? true : false;
            for (int i = 0; i < len; i++)
            {
                CompoundButton_EX checkBox = (CompoundButton_EX) this.getChildAt(i);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the view's ModuleEvent tag to the listener as if it were clicked. Returns true whether
     * or not a listener is set, and the view must carry a ModuleEvent tag.
     */
    public boolean onKeyDownForClickCall(View view)
    {
        if (listener != null)
        {
            listener.onModuleClick((ModuleEvent) view.getTag());
        }
        return true;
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
