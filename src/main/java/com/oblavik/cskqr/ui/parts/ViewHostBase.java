package com.oblavik.cskqr.ui.parts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the activity and the view a part is bound to; subclasses look their views up in
 * onViewChanged.
 */
public abstract class ViewHostBase implements ViewAttacher {

    private Activity activity;
    private boolean active = true;

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void attachView(View view) {
        onViewChanged(view);
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void attachViewGroup(ViewGroup view) {
        onViewChanged(view);
    }

    @Override
    public void detach() {
        activity = null;
        onViewChanged(null);
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract void onViewChanged(View view);
}
