/*
 * Turns a chooser model's activity list into list rows, with an optional last footer row that
 * shows a "see all" label. getCount, getItem and getView agree on one mapping: rows are the
 * model's activities, minus the default activity when it is hidden and present, capped at
 * maxActivityCount, plus the footer. Each setter changes one display option and calls
 * notifyDataSetChanged only when a value actually differs. setDataModel moves the chooser view's k
 * observer off the model reached through its b field and onto the new model, but only while that
 * view is shown.
 */
package com.mivorio.dev510348.app502658;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter
        extends BaseAdapter {
    final ActivityChooserView chooserView;
    private ChooserModel dataModel;
    /**
     * Caps the number of activity rows in getCount; the footer row is added on top of this cap.
     */
    private int maxActivityCount = 4;
    private boolean showFooterView;
    /**
     * When false and the model has a default activity, that entry is left out of the rows and
     * later positions shift up by one.
     */
    private boolean showDefaultActivity = true;
    /**
     * Marks row 0 as activated in getView, but only if the default activity is shown and
     * ActivityChooserView.t is true.
     */
    private boolean highlightDefaultActivity;

    private ActivityChooserAdapter(ActivityChooserView paramActivityChooserView) {
        this.chooserView = paramActivityChooserView;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ActivityChooserAdapter(ActivityChooserView paramActivityChooserView, byte unused) {
        this(paramActivityChooserView);
    }

    // Width of the widest item, measured with the item limit lifted
    public final int measureContentWidth() {
        // Saves the cap and lifts it to Integer.MAX_VALUE so that getCount covers every activity.
        // For example, with 10 activities and a cap of 4, all 10 rows are measured and the cap
        // then goes back to 4.
        int i = this.maxActivityCount;
        this.maxActivityCount = 2147483647;
        // Mode 0 is UNSPECIFIED, so each row reports its natural width instead of being
        // constrained.
        int j = View.MeasureSpec.makeMeasureSpec(0, 0);
        int k = View.MeasureSpec.makeMeasureSpec(0, 0);
        int m = getCount();
        int n = 0;
        View localView = null;
        for (int i1 = 0; i1 < m; i1++) {
            // Passes the previous row back in as the convert view, so rows of the same kind are
            // rebound rather than inflated again.
            localView = getView(i1, localView, null);
            localView.measure(j, k);
            n = Math.max(n, localView.getMeasuredWidth());
        }
        // The cap is restored without notifyDataSetChanged, so observers never see the temporary
        // count.
        this.maxActivityCount = i;
        return n;
    }

    public final void setMaxActivityCount(int paramInt) {
        if (this.maxActivityCount != paramInt) {
            this.maxActivityCount = paramInt;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ChooserModel paramModel) {
        ChooserModel localModel = this.chooserView.b.dataModel;
        // Unregisters only while the view is shown, which matches when registration happens below.
        // The IllegalStateException that android.database.Observable throws for an unregistered
        // observer is swallowed.
        if ((localModel != null) && (this.chooserView.isShown())) try {
            localModel.unregisterObserver(this.chooserView.k);
        } catch (IllegalStateException localIllegalStateException) {
            // observer was not registered
        }
        this.dataModel = paramModel;
        if ((paramModel != null) && (this.chooserView.isShown())) paramModel.registerObserver(this.chooserView.k);
        notifyDataSetChanged();
    }

    public final void setShowFooterView(boolean paramBoolean) {
        if (this.showFooterView != paramBoolean) {
            this.showFooterView = paramBoolean;
            notifyDataSetChanged();
        }
    }

    public final void setShowDefaultActivity(boolean paramBoolean1, boolean paramBoolean2) {
        // A change to either flag triggers a single notify.
        if ((this.showDefaultActivity != paramBoolean1) || (this.highlightDefaultActivity != paramBoolean2)) {
            this.showDefaultActivity = paramBoolean1;
            this.highlightDefaultActivity = paramBoolean2;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ChooserModel getDataModel() {
        return this.dataModel;
    }

    public final boolean getShowDefaultActivity() {
        return this.showDefaultActivity;
    }

    @Override
    public final int getCount() {
        int i = this.dataModel.getActivityCount();
        // Worked example: 6 activities with the default hidden and present gives 5, the cap of 4
        // gives 4, and the footer makes 5.
        if ((!this.showDefaultActivity) && (this.dataModel.getDefaultActivity() != null)) i--;
        int j = Math.min(i, this.maxActivityCount);
        if (this.showFooterView) j++;
        return j;
    }

    @Override
    public final Object getItem(int paramInt) {
        Object localObject;
        switch (getItemViewType(paramInt)) {
            case 0:
                int j = paramInt;
                // Steps past the hidden default entry, so position 0 reads model index 1.
                if ((!this.showDefaultActivity) && (this.dataModel.getDefaultActivity() != null)) j++;
                localObject = this.dataModel.getActivity(j);
                break;
            case 1:
                // The footer row has no backing item.
                localObject = null;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return localObject;
    }

    @Override
    public final long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public final int getItemViewType(int paramInt) {
        int i;
        // Only the last position can be the footer, and only while showFooterView is set.
        if ((this.showFooterView) && (paramInt == getCount() - 1)) i = 1;
        else
            i = 0;
        return i;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        Object localObject;
        switch (getItemViewType(paramInt)) {
            case 1:
                // The footer view carries id 1, so a recycled activity row is never reused as the
                // footer.
                if ((paramView == null) || (paramView.getId() != 1)) {
                    paramView = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, paramViewGroup, false);
                    paramView.setId(1);
                    ((TextView) paramView.findViewById(R.id.abs__title)).setText(this.chooserView.s.getString(R.string.activity_chooser_view_see_all));
                }
                localObject = paramView;
                break;
            case 0:
                // Any other view, including a footer tagged 1, is discarded and a fresh row is
                // inflated.
                if ((paramView == null) || (paramView.getId() != R.id.abs__list_item)) {
                    paramView = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, paramViewGroup, false);
                }
                PackageManager localPackageManager = this.chooserView.s.getPackageManager();
                ImageView localImageView = (ImageView) paramView.findViewById(R.id.abs__icon);
                ResolveInfo localResolveInfo = (ResolveInfo) getItem(paramInt);
                // Icon and label are reloaded through the PackageManager on every bind.
                localImageView.setImageDrawable(localResolveInfo.loadIcon(localPackageManager));
                ((TextView) paramView.findViewById(R.id.abs__title)).setText(localResolveInfo.loadLabel(localPackageManager));
                if (ActivityChooserView.t) {
                    // Activated state is set explicitly both ways, because a recycled view may
                    // still carry the state from its previous row.
                    if ((this.showDefaultActivity) && (paramInt == 0) && (this.highlightDefaultActivity)) paramView.setActivated(true);
                    else
                        paramView.setActivated(false);
                }
                localObject = paramView;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return (View) localObject;
    }

    @Override
    public final int getViewTypeCount() {
        // Declares three view types, while getItemViewType yields only 0 and 1.
        return 3;
    }
}
