/*
 * Provides a base fragment that, when a subclass opts in through enableSpiceManager, creates a
 * RoboSpice SpiceManager in onCreate, starts it against the host activity in onStart and asks it
 * to stop in onStop. On attach it keeps the application context and sends a Google Analytics
 * screen view named by the subclass's getViewLabel, using the tracker held by the application.
 * Subclasses also get helpers to stretch a root view to fill its parent and to reach the host
 * activity's DialogManager.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belderen.MSCApplication;
import com.belderen.activities.AbstractActivity;
import com.belderen.components.DialogManager;
import com.belderen.utils.TrackerName;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

/**
 * Fragment astratto con i metodi comuni.
 */
public abstract class AbstractFragment extends Fragment {

    // Variabili comuni
    protected Context ctx;
    /**
     * Stays null when enableSpiceManager returns false, which is why onStart and onStop check it;
     * subclasses that pass it to requests must enable it.
     */
    protected SpiceManager spiceManager;
    protected Tracker t;

    // -----------------------------------------------------------------------------------------------
    // LIFECYCLE
    // -----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called during onCreate, so an override must not depend on views or state that are built
        // later.
        if (enableSpiceManager()) {
            spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate in the fragment lifecycle, so ctx is already set when a
        // subclass's onCreate uses it; the application context is kept, not the activity.
        ctx = activity.getApplicationContext();

        // Obtain the shared Tracker instance.
        MSCApplication application = (MSCApplication) activity.getApplication();
        // The cast requires the host activity's application to be an MSCApplication; any other
        // throws ClassCastException here.
        t = application.getTracker(TrackerName.APP_TRACKER);
        // getViewLabel runs from onAttach, before onCreate, so implementations can rely only on
        // resources, not on views or fields set up later.
        t.setScreenName(getViewLabel());
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart() {
        if (spiceManager != null) {
            // Started before super.onStart and stopped before super.onStop, so requests are bound
            // to the host activity while the fragment is visible.
            spiceManager.start(getActivity());
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (spiceManager != null) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    // -----------------------------------------------------------------------------------------------
    // METODI ASTRATTI
    // -----------------------------------------------------------------------------------------------

    /**
     * Indica se la classe che estende AbstractFragment avra' bisogno dello Spice Manager. Verranno
     * richiamati, di conseguenza, i metodi onStart() e onStop()
     */
    protected abstract boolean enableSpiceManager();

    protected abstract String getViewLabel();

    // -----------------------------------------------------------------------------------------------
    // METODI PROTECTED
    // -----------------------------------------------------------------------------------------------

    protected void setMatchParentParamsToViewGroup(ViewGroup v) {
        // Views inflated with a null root have no layout params, so this gives them plain
        // MATCH_PARENT params in both directions.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected DialogManager getDialogManager() {
        // Returns null when the host is not an AbstractActivity, so callers must check the result.
        return getActivity() instanceof AbstractActivity ? ((AbstractActivity) getActivity()).getDialogManager() : null;
    }

}
