package com.normetix.wizards;

import android.content.Intent;

import com.normetix.api.SipProfile;
import com.normetix.models.Filter;
import com.normetix.utils.PreferencesWrapper;

import java.util.List;

public interface WizardIface {


    /**
     * Method called when the wizard is loaded
     */
    public void onStart();

    /**
     * Method called when the wizard is unloaded
     */
    public void onStop();

    /**
     * Method call when user asks for settings of wizard
     * 
     * @param account
     */
    public void fillLayout(final SipProfile account);

    /**
     * This method is to override in order to return a modified account.
     * 
     * @param account
     */
    public SipProfile buildAccount(SipProfile account);

    /**
     * Set default params for this account whatever it already exist or not. The
     * wizard can force voicemail number, tcp transport ...
     * 
     * @param prefs
     */
    public void setDefaultParams(final PreferencesWrapper prefs);

    public String getDefaultFieldSummary(String fieldName);

    /**
     * Updates the field descriptions of the wizard
     */
    public void updateDescriptions();

    /**
     * Can save this wizard view
     */
    public boolean canSave();

    /**
     * Indicates if we should reboot sip stack
     * @return true if sip stack should be restarted, false otherwise
     */
    public boolean needRestart();

    /**
     * Indicates activity result for the wizard. Use this for extended capabilities of
     * the wizards such as video calls etc
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

	public List<Filter> getDefaultFilters(SipProfile acc);

    
}
