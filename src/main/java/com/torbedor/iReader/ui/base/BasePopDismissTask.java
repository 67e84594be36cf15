/*
 * Removes a shown BasePop from its window's view tree, resets the pop's state and then notifies
 * its callback. As a Runnable it can be posted to run later.
 */
package com.torbedor.iReader.ui.base;

import android.view.ViewGroup;

final class BasePopDismissTask
  implements Runnable
{
  final BasePop pop;

  BasePopDismissTask(BasePop pop)
  {
    this.pop = pop;
  }

  @Override
  public final void run()
  {
    ViewGroup popView = (ViewGroup)this.pop.activity.getWindow().findViewById(this.pop.getId());
    if (popView != null)
      ((ViewGroup)popView.getParent()).removeView(this.pop);
    // The pop is marked detached even when no view with its id was found.
    this.pop.background = null;
    this.pop.added = false;
    if (this.pop.popCallback != null)
      this.pop.popCallback.onDismiss();
  }
}
