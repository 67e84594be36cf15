/*
 * A plain holder of button settings with public fields and no checks or behaviour. Every field
 * keeps its Java default (0, null, false) until a caller sets it.
 */
package com.torbedor.iReader.bookshelf.manager;

/**
 * One button of a module bar (AliquotLinearLayout_EX): its type (what a click does), label,
 * background, icon and where the icon sits, whether it starts checked, and whether it follows the
 * selection count (enabled only while something is selected).
 */
public final class ModuleEvent {
    public int type;
    public CharSequence text;
    public int backgroundRes;
    public int drawableRes;
    public int drawableGravity;
    public boolean checked;
    public boolean notifiable;
}
