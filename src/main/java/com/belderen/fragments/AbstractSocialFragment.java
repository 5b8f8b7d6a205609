/*
 * Handles Facebook login and posting to the user's feed through the Facebook SDK's Session API. A
 * UiLifecycleHelper built in onCreate receives every lifecycle call and activity result and
 * reports session changes to onSessionStateChange through the shared callback. publishStory moves
 * step by step: if the active session is not open or lacks the email read permission it opens a
 * new session for read, if it lacks publish_actions it asks for that permission, and once both are
 * granted it posts the bundle from setPublishBundle to me/feed. Two flags record which step is
 * waiting, so onSessionStateChange calls publishStory again when the session reaches OPENED or
 * OPENED_TOKEN_UPDATED.
 */
package com.belderen.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.belderen.R;
import com.belderen.utils.Tools;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe astratto per poter gestire la logica di Autenticazione e di Publish su Facebook
 */
public abstract class AbstractSocialFragment extends AbstractFragment {

    // -----------------------------------------------------------------------------------------------
    // COSTANTI
    // -----------------------------------------------------------------------------------------------

    private final String TAG = "_AbstractSocialFragment_";

    /**
     * Parameter names for the me/feed post, for callers that fill the bundle passed to
     * setPublishBundle.
     */
    public static String MESSAGE_PUBLISHKEY = "message";
    public static String LINK_PUBLISHKEY = "link";

    protected final String EMAIL_PERMISSION = "email";
    protected final String PUBLISH_ACTIONS = "publish_actions";
    /**
     * publishStory checks the granted permissions against these lists with containsAll, so every
     * entry must be granted.
     */
    protected final List<String> WRITE_PERMISSIONS = Arrays.asList(PUBLISH_ACTIONS);
    protected final List<String> READ_PERMISSIONS = Arrays.asList(EMAIL_PERMISSION);

    // -----------------------------------------------------------------------------------------------
    // VARIABILI
    // -----------------------------------------------------------------------------------------------

    protected UiLifecycleHelper uiHelper;
    /**
     * Set when publishStory asks for publish permissions; only an OPENED_TOKEN_UPDATED state
     * clears it and retries the post.
     */
    private boolean pendingPublishReauthorization = false;
    /**
     * Starts as an empty bundle, so a post is sent even if setPublishBundle was never called;
     * passing null makes publishStory throw once both permissions are granted.
     */
    private Bundle publishBundle = new Bundle();

    /**
     * Shared by the UiLifecycleHelper and by the open request in initializeSession, so every
     * session change goes through onSessionStateChange.
     */
    protected Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    // -----------------------------------------------------------------------------------------------
    // LIFECYCLE
    // -----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creo il SessionManager
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        // Uses ctx, which AbstractFragment set in onAttach before this runs.
        Tools.printHashKeyForFacebook(ctx);
    }

    @Override
    public void onResume() {
        super.onResume();

        // For scenarios where the main activity is launched and user
        // session is not null, the session state change notification
        // may not be triggered. Trigger it if it's open/closed.
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    // -----------------------------------------------------------------------------------------------
    // FACEBOOK CALLBACKS
    // -----------------------------------------------------------------------------------------------

    protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Only two opened transitions lead to a publish: plain OPENED after initializeSession, and
        // OPENED_TOKEN_UPDATED after a publish-permission request; other states are only logged.
        if (state.isOpened()) {
            Log.i(TAG, "Logged in...");
            if (requestInizializeSession && state.equals(SessionState.OPENED)) {
                publishStory();
                requestInizializeSession = false;
            } else if (pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                // Cleared before the retry so that publishStory can set it again if
                // publish_actions is still missing, and a later token update without a pending
                // request does not post twice.
                pendingPublishReauthorization = false;
                publishStory();
            }
        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out... [Caused by: " + state.name() + "]");
        }
    }

    // -----------------------------------------------------------------------------------------------
    // METODI DI PUBBLICAZIONE
    // -----------------------------------------------------------------------------------------------

    public void setPublishBundle(Bundle b) {
        this.publishBundle = b;
    }

    public void publishStory() {
        Session session = Session.getActiveSession();

        // With no active session at all the method does nothing and neither result method is
        // called.
        if (session != null) {
            // Check for publish permissions
            if (session.isOpened()) {

                List<String> permissions = session.getPermissions();
                if (!permissions.containsAll(READ_PERMISSIONS)) {
                    // The email read permission is missing, so a new session is opened; the
                    // publish resumes from onSessionStateChange once that session reaches OPENED.
                    initializeSession(false);
                } else {
                    if (!permissions.containsAll(WRITE_PERMISSIONS)) {
                        // Set before the request so the OPENED_TOKEN_UPDATED notification that
                        // follows the grant knows to retry the post.
                        pendingPublishReauthorization = true;
                        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,
                                WRITE_PERMISSIONS);
                        session.requestNewPublishPermissions(newPermissionsRequest);
                    } else {
                        if (publishBundle != null) {
                            Request.Callback callback = new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {
                                    // The post id comes from the "id" field of the returned
                                    // object; a missing object or field leaves it null, and
                                    // onPublishCompleted still receives that null when there is no
                                    // error.
                                    GraphObject obj = response.getGraphObject();
                                    String postId = null;
                                    if (obj != null) {
                                        JSONObject innerJSONObject = obj.getInnerJSONObject();
                                        try {
                                            postId = innerJSONObject.getString("id");
                                        } catch (JSONException e) {
                                            Log.i(TAG, "JSON error " + e.getMessage());
                                        }
                                    }
                                    FacebookRequestError error = response.getError();
                                    // An error in the response takes precedence over any parsed
                                    // id.
                                    if (error != null)
                                        onPublishError(error);
                                    else
                                        onPublishCompleted(postId);
                                }
                            };
                            Request request = new Request(session, "me/feed", publishBundle, HttpMethod.POST,
                                    callback);
                            RequestAsyncTask task = new RequestAsyncTask(request);
                            // The request runs asynchronously, so publishStory returns before
                            // onPublishError or onPublishCompleted is called.
                            task.execute();
                        } else {
                            throw new RuntimeException(
                                    "Bundle not setted, please call \"setPublishBundle(Bundle b)\" before this method...");
                        }

                    }
                }
            } else {
                // A session that is not open is replaced through initializeSession in both
                // branches.
                if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
                    initializeSession(false);
                } else {
                    initializeSession(true);
                }
            }
        }
    }

    /**
     * Set by initializeSession; the first plain OPENED state afterwards calls publishStory and
     * clears it.
     */
    private boolean requestInizializeSession = false;

    private void initializeSession(boolean cachedToken) {
        // A fresh Session built from the application context is made active, so later
        // Session.getActiveSession calls see it; the open request asks only for the email read
        // permission and reports to the shared callback.
        Session s = new Session(ctx);
        Session.setActiveSession(s);
        Session.OpenRequest request = new Session.OpenRequest(this);
        request.setPermissions(EMAIL_PERMISSION);
        request.setCallback(callback);
        s.openForRead(request);
        requestInizializeSession = true;
    }

    // -----------------------------------------------------------------------------------------------
    // DA OVERRIDARE
    // -----------------------------------------------------------------------------------------------

    protected void onPublishError(FacebookRequestError error) {
        // publishStory only calls this with a non-null error; the generic string covers direct
        // calls with null.
        String s = error != null ? error.getErrorMessage() : ctx.getString(R.string.error_generic_onfacebookshare);
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }

    protected void onPublishCompleted(String postId) {
        // The default shows the post id, which can be null when the response had no readable id.
        Toast.makeText(ctx, postId, Toast.LENGTH_LONG).show();
    }

}
