/*
 * Handles every interaction with an activity chooser view. The default-activity button launches
 * the default choice, while the expand button and a long press open the popup, the long press in a
 * mode that picks a new default. List clicks launch an activity or set the default, and popup
 * dismissal is forwarded to the view's listeners. The view's isSelectingDefault flag, set by the
 * buttons, decides what a list click means.
 */
package com.mivorio.dev510348.app502658;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserViewListener
  implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
  final ActivityChooserView view;
  
  private ChooserViewListener(ActivityChooserView paramActivityChooserView)
  {
    this.view = paramActivityChooserView;
  }
  
  /**
   * The byte argument is unused; this constructor only delegates to the private one.
   */
  ChooserViewListener(ActivityChooserView paramActivityChooserView, byte paramByte)
  {
    this(paramActivityChooserView);
  }
  
  @Override
  public final void onClick(View v)
  {
    if (v == this.view.defaultActivityButton)
    {
      this.view.dismissPopup();
      ResolveInfo defaultActivity = this.view.adapter.getDefaultActivity();
      // The default activity is mapped back to its index because chooseActivity takes an index.
      int index = this.view.adapter.getDataModel().getActivityIndex(defaultActivity);
      Intent launchIntent = this.view.adapter.getDataModel().chooseActivity(index);
      // chooseActivity may return null, and then nothing is launched.
      if (launchIntent != null) {
        this.view.context.startActivity(launchIntent);
      }
    }
    else
    {
      // Any view other than the two chooser buttons throws.
      if (v != this.view.expandActivityButton) {
        throw new IllegalArgumentException();
      }
      this.view.isSelectingDefault = false;
      ActivityChooserView.showPopupUnchecked(this.view, this.view.defaultActivityCount);
    }
  }
  
  @Override
  public final void onDismiss()
  {
    if (this.view.dismissListener != null) {
      this.view.dismissListener.onDismiss();
    }
    if (this.view.subUiListener != null) {
      this.view.subUiListener.subUiVisibilityChanged(false);
    }
  }
  
  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // View type 0 is an activity row and type 1 expands the list; any other type throws.
    switch (((ActivityChooserAdapter)parent.getAdapter()).getItemViewType(position))
    {
    case 0: 
      this.view.dismissPopup();
      if (this.view.isSelectingDefault)
      {
        // Picking position 0 as the default changes nothing.
        if (position > 0) {
          this.view.adapter.getDataModel().setDefaultActivity(position);
        }
        break;
      }
      // When the default is hidden from the list, rows shift by one: position 0 launches index 1,
      // and position 2 launches index 3.
      int index = !this.view.adapter.getShowDefaultActivity() ? position + 1 : position;
      Intent launchIntent = this.view.adapter.getDataModel().chooseActivity(index);
      if (launchIntent != null) {
        this.view.context.startActivity(launchIntent);
      }
      break;
    case 1: 
      // Integer.MAX_VALUE as the count reopens the popup with every activity listed.
      ActivityChooserView.showPopupUnchecked(this.view, Integer.MAX_VALUE);
      break;
    default: 
      throw new IllegalArgumentException();
    }
  }
  
  @Override
  public final boolean onLongClick(View v)
  {
    if (v != this.view.defaultActivityButton) {
      throw new IllegalArgumentException();
    }
    // With an empty adapter the popup is not opened, but returning true still consumes the long
    // click.
    if (this.view.adapter.getCount() > 0)
    {
      this.view.isSelectingDefault = true;
      ActivityChooserView.showPopupUnchecked(this.view, this.view.defaultActivityCount);
    }
    return true;
  }
}
