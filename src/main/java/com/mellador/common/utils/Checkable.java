/*
 * Checked-state contract plus a View click handler; StyledClickableSpan implements it.
 */
package com.mellador.common.utils;

import android.view.View;

public interface Checkable {
    public void setChecked(boolean isChecked);
    public boolean isChecked();
    public void onClick (View widget);
}
