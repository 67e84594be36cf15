/*
 * Forwards every touch on a BasePop to its touchHelper and consumes the event, so views beneath
 * the pop never receive it.
 */
package com.torbedor.iReader.ui.base;

import android.view.MotionEvent;
import android.view.View;

final class BasePopTouchListener
  implements View.OnTouchListener
{
  final BasePop pop;

  BasePopTouchListener(BasePop pop)
  {
    this.pop = pop;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    this.pop.touchHelper.onTouchEvent(event);
    return true;
  }
}
