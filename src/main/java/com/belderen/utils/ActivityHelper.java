/*
 * Static helpers for a support-library action bar: toggling its visibility and giving it an Up
 * button plus a title, taken from a resource or a string, optionally with the icon made
 * transparent.
 */
package com.belderen.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;

public class ActivityHelper {

    /**
     * A null action bar is ignored; showing always happens, but hiding only on Honeycomb or later,
     * so older devices keep the bar visible.
     */
    public static void setActionbarVisibility (ActionBar actionBar, boolean visible) {
        if (actionBar != null) {

            if (visible) {
                actionBar.show();
            }

            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    actionBar.hide();
                }
            }
        }
    }

    public static void noIconSetupActionbar(ActionBar actionbar, Context ctx,  int titleResId) {
        // Show the Up button in the action bar.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(titleResId);
        // The icon is replaced by a transparent color drawable rather than removed.
        actionbar.setIcon(new ColorDrawable(ctx.getResources().getColor(android.R.color.transparent)));
    }

    public static void defaultSetupActionbar(ActionBar actionbar, int titleResId) {
        // Show the Up button in the action bar.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(titleResId);
    }

    public static void defaultSetupActionbar(ActionBar actionbar, String title) {
        // Show the Up button in the action bar.
        actionbar.setDisplayHomeAsUpEnabled(true);
        // A null or empty title leaves the bar's current title as it was.
        if (title != null && !title.isEmpty()) {
            actionbar.setTitle(title);
        }
    }
}
