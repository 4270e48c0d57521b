/*
 * Contract for giving a component a view, activity or view group, toggling it active, and
 * detaching.
 */
package com.oblavik.cskqr.ui.parts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface ViewAttacher {
    void setActive(boolean active);

    void attachView(View view);

    void attachActivity(Activity activity);

    void attachViewGroup(ViewGroup view);

    void detach();
}
