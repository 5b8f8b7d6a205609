/*
 * Wraps an inflated message box with a counter, a cost label and a send button. Each text change
 * runs updateValuesForSmsLength, which splits the length into 160-character messages and, when the
 * message count changes, calls updateCostoLabel. That method fetches the label text through
 * DataManager with the SpiceManager from setSpiceManager, which must be set for any cost to
 * appear. Results are cached per message count in cacheCost until setDestinationNumber clears
 * them. Pressing send runs the CustomAction and then empties the text and counters.
 */
package com.belderen.custom_ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.Profile;
import com.belderen.models.ws.WSResponse;
import com.belderen.utils.Vars;
import com.belderen.ws.DataManager;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;

public class InputSMS extends FrameLayout {
	/**
	 * Computed as nSms times singleSmsPrice; the label shows the text returned by the server
	 * instead.
	 */
	protected float costo = 0;
	/**
	 * Characters in the last, possibly partial, message: 1 to 160 when there is text, 0 when
	 * empty.
	 */
	protected int nChar = 0;
	/**
	 * Number of 160-character messages the text needs; also the key into cacheCost.
	 */
	protected int nSms = 0;

    protected String destinationNumber;

    /**
     * Label texts from the server, keyed by message count, valid only for the current
     * destinationNumber.
     */
    @SuppressLint("UseSparseArrays")
    protected HashMap<Integer, String> cacheCost = new HashMap<Integer, String>();
    private CustomAction customAction;

    /**
     * Only feeds costo; changing it neither redraws the label nor clears cacheCost.
     */
    private float singleSmsPrice;
	
	protected TextView costoLbl;
	protected TextView contatoreLbl;
	
	protected View sendBtn;
	protected EditText smsTxt;

    protected SpiceManager spiceManager;

	public InputSMS(Context context) {
		super(context);
		attachLayout();
	}
	public InputSMS(Context context, AttributeSet attrs) {
        super(context,attrs);
        TypedArray arr = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.InputSMS,
                0, 0);
        try {
            // Falls back to Vars.SMS_PRICE when the attribute
            // is absent. The Context-only constructor never sets it, so costo stays 0 until
            // setSingleSmsPrice is called.
            singleSmsPrice = arr.getFloat(R.styleable.InputSMS_singleSmsPrice, Vars.SMS_PRICE);
        } finally {
            arr.recycle();
        }
		 attachLayout();
    }
	
	//Load layout
	private void attachLayout(){
		// Inflating into this view makes f this FrameLayout itself; the four views below must
		// exist in the layout or the casts and calls fail.
		FrameLayout f = (FrameLayout) inflate(getContext(), R.layout.component__input_sms, this);

        costoLbl = (TextView) f.findViewById(R.id.cost);
        contatoreLbl = (TextView) f.findViewById(R.id.chars);
        sendBtn = f.findViewById(R.id.send);
        smsTxt = (EditText) f.findViewById(R.id.msg);

        // Starts at 0/0; setEnabled is not called here, so the send button keeps its layout state
        // until the first edit.
        contatoreLbl.setText(nSms + "/" + nChar);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendBtnClicked();
            }
        });

        smsTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the total length is used, so every edit, typed, pasted or deleted, is
                // recomputed from scratch.
                updateValuesForSmsLength(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



	}
	
	public String getSMSText(){
		return smsTxt.getText().toString();
	}

    public void setCustomAction(CustomAction action){
        this.customAction = action;
    }

    public float getSingleSmsPrice() {
        return singleSmsPrice;
    }

    public void setSingleSmsPrice(float singleSmsPrice) {
        this.singleSmsPrice = singleSmsPrice;
    }

    /**
     * Hiding the label also stops updateCostoLabel from fetching, since it checks VISIBLE; showing
     * it again fetches nothing until the next update.
     */
    public void setSmsAsFree(boolean isFree){
        costoLbl.setVisibility(isFree? View.GONE : View.VISIBLE);
    }
	
	public void setSMSText(String s){
		smsTxt.setText(s);
	}

    private KeyListener currentKeyListener;

    public void setSmsEditable(boolean editable) {
        if(!editable){
            // The listener is kept so editing can be restored; a second false keeps it. Calling
            // with true before any false leaves the listener unchanged.
            if(smsTxt.getKeyListener() != null)
                currentKeyListener  = smsTxt.getKeyListener();
            // With no key listener the field takes no typing, while setSMSText can still change
            // it.
            smsTxt.setKeyListener(null);
        } else {
            if(currentKeyListener != null)
                smsTxt.setKeyListener(currentKeyListener);
        }
    }

    public void setSpiceManager(SpiceManager sm){
        spiceManager = sm;
    }


    /**
     * Cached labels belong to the old number, so they are dropped; a new fetch starts at once only
     * when text exists.
     */
    public void setDestinationNumber(String number){
        destinationNumber = number;
        cacheCost.clear();
        if(nChar > 0)
            updateCostoLabel();
    }

	/**** UI methods ****/
    private void resetStatus(){
        // Setting empty text runs the watcher with length 0, which also disables the send button.
        smsTxt.setText("");
        costoLbl.setText("");
        nChar = 0;
        nSms = 0;
        costo = 0;
        contatoreLbl.setText("" + nChar + "/" + nSms);
        // With nSms at 0 this looks up or requests the label for zero messages.
        updateCostoLabel();
    }

    private void onSendBtnClicked(){
        // The action runs before the reset, so it can still read the text through getSMSText.
        if(customAction != null)
            customAction.performAction();
        resetStatus();
    }

    /**
     * Turns a length into counters. Example: 325 gives 325 / 160 = 2 plus 1 for the remainder, so
     * nSms 3, and nChar 325 % 160 = 5, shown as 5/3; 320 gives nSms 2 and nChar 160.
     */
    private void updateValuesForSmsLength(int length){
        if(length == 0){
            sendBtn.setEnabled(false);
            nChar = 0;
            nSms = 0;
            costo = 0;
            contatoreLbl.setText("" + nChar + "/" + nSms);
            updateCostoLabel();
        } else {
            if(!sendBtn.isEnabled())
                sendBtn.setEnabled(true);

            // Rounds the division up: plus adds a message whenever a partial one is left over.
            int plus = length % 160 == 0?
                    0 : 1;
            int _nSms = (length / 160) + plus;

            //Agisco solo se Ã¨ cambiato il numero di SMS...
            if(_nSms != nSms) {
                // So typing within the same message neither recomputes costo nor refetches the
                // label.
                nSms = _nSms;
                costo = nSms * singleSmsPrice;
                //Calcolo costo
                updateCostoLabel();
            }

            /*
             * nChar: numero di caratteri usati nell'sms corrente...
             * se (length%160)=0, allora l'sms corrente e' pieno e contiene 160 caratteri!
             * Altrimenti, contiene length%160 caratteri...
             */
            if(length == 0)
                nChar = 0;
            else
                if(length % 160 == 0)
                    nChar = 160;
                else
                    nChar = length % 160;
            // Shown as characters in the last message over message count.
            contatoreLbl.setText("" + nChar + "/" + nSms);

        }
    }

    /**
     * Uses the cached label for nSms when present, otherwise requests it for the current number
     * and count. Both are copied into finals so the callback can tell whether they changed while
     * the request ran.
     */
    private void updateCostoLabel(){
        // A hidden label, as set by setSmsAsFree(true), means no lookup and no request.
        if(costoLbl.getVisibility() == VISIBLE) {
            if(spiceManager == null)
                Log.w("talvevan", "/!\\ WARNING /!\\ SpiceManager not setted... updateCostLabel do nothing!");
            else {
                String currCostoLabel = cacheCost.get(nSms);
                // On a cache miss the previous label stays on screen until an answer arrives.
                if(currCostoLabel != null)
                    costoLbl.setText(currCostoLabel);
                else {
                    final int currentSms = nSms;
                    final String currentNumber = destinationNumber;
                    // Nothing marks a request as pending, so repeated calls for the same uncached
                    // count each send one.
                    DataManager.getInstance().getSmsCost(spiceManager, destinationNumber, currentSms,
                            Profile.getInstance(getContext()), new ResourceCallback() {
                        @Override
                        public void callback(boolean success, Object o) {
                            if(success){
                                // On success the payload is cast to WSResponse; its message is
                                // used whole as the label text.
                                WSResponse response = (WSResponse) o;
                                String newCostoLabel = response.getMessage();
                                // A failure or an empty message caches nothing and keeps the old
                                // label, so the next update asks again. An answer for a former
                                // destination is dropped, and one for another count is only cached.
                                if(newCostoLabel != null && !newCostoLabel.isEmpty()
                                        && TextUtils.equals(currentNumber, destinationNumber)) {
                                    cacheCost.put(currentSms, newCostoLabel);
                                    if(currentSms == nSms)
                                        costoLbl.setText(newCostoLabel);
                                }
                            }
                        }
                    });
                }
            }
        }
    }


}
