/*
 * Flips the owning preference's radio button on each click, so a checked button becomes unchecked.
 */
package com.oblavik.cskqr.ui.parts;

import android.view.View;

class RadioClickListener implements View.OnClickListener{

    final RadioPreference preference;

    RadioClickListener(RadioPreference owner) {
        this.preference = owner;
    }

    @Override
    public void onClick(View view) {
        if(preference.radioButton.isChecked()) {
            preference.radioButton.setChecked(false);
        } else {
            preference.radioButton.setChecked(true);
        }
    }
}
