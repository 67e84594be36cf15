package com.torbedor.iReader.ui.base;

import android.view.MotionEvent;
import android.view.View;

final class BasePopTouchListener
  implements View.OnTouchListener
{
  final BasePop pop;

  BasePopTouchListener(BasePop paramBasePop)
  {
    this.pop = paramBasePop;
  }

  /**
   * Every touch goes to the pop's touch helper and is consumed, so views below the pop never
   * receive it.
   */
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    this.pop.touchHelper.onTouchEvent(paramMotionEvent);
    return true;
  }
}
