/*
 * Inflates a bar into this LinearLayout that shows either a credit label or a "try free" view,
 * switched by showCredit. Taps on the buy view and the tryFree view go through one shared listener
 * to the CreditBarDelegate, if one is set. The credit text is formatted from the component__credit
 * string resource.
 */
package com.belderen.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.interfaces.CreditBarDelegate;
import com.belderen.models.Profile;

public class CreditBar extends LinearLayout{
	protected TextView creditoLbl;
	protected View buyCredits;
	protected View tryFree;
	
	protected String credito;
	protected boolean showCredit = true;
	
	protected CreditBarDelegate delegate;
	
	/**
	 * One listener serves both views and dispatches by view id.
	 */
	protected OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.buy){
				onBuyCreditsClicked();
			}else if(v.getId() == R.id.tryFree){
                onTryFreeClicked();
            }
			
		}
	};
	
	public CreditBar(Context context) {
		super(context);
		attachLayout();
	}
	public CreditBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CreditBar, 0, 0);
		try {
		    credito = a.getString(R.styleable.CreditBar_credit);
		    showCredit = a.getBoolean(R.styleable.CreditBar_showCredit, true);
		} finally {
		    a.recycle();
		}
		attachLayout();
	}
	
	private void attachLayout(){
		// inflate with this as the root attaches the layout and returns this view itself, so
		// lookups run on this bar's own children.
		LinearLayout ll = (LinearLayout)inflate(getContext(), R.layout.component__creditbar, this);
		buyCredits = ll.findViewById(R.id.buy);
		buyCredits.setOnClickListener(listener);
		
		creditoLbl = (TextView)ll.findViewById(R.id.credit);
		tryFree = ll.findViewById(R.id.tryFree);
		// Runs after the views are found, because setShowCredit changes their visibility and text.
		setShowCredit(showCredit);
	}
	
	private void onBuyCreditsClicked(){
		if(delegate != null){
			delegate.onBuyCreditsClicked();
		}
	}
    private void onTryFreeClicked(){
        if(delegate != null){
            delegate.onTryFreeClicked();
        }
    }
	public String getCredit(){
	    return credito;
	}
	public boolean isShowCredit() {
		return showCredit;
	}
	public void setShowCredit(boolean showCredit) {
		this.showCredit = showCredit;
		if(showCredit){
			// The text shown here comes from the Profile's stored credit, not from the credit
			// attribute held in credito.
			String oldCredito = Profile.getInstance(getContext()).getCredit();
            tryFree.setVisibility(View.GONE);
            creditoLbl.setVisibility(View.VISIBLE);
			creditoLbl.setText(getResources().getString(R.string.component__credit, oldCredito));
		}else{
            creditoLbl.setVisibility(View.GONE);
			tryFree.setVisibility(View.VISIBLE);
            // tryFree gets its listener only here, so it reacts to taps only once the bar has been
            // switched to this mode.
            tryFree.setOnClickListener(listener);
		}
	}
	public void setCreditBarDelegate(CreditBarDelegate delegate){
		this.delegate = delegate;
	}
    public void setCredit(String credito){
        this.credito = credito;
        // The label text is updated even while the label is hidden.
        creditoLbl.setText(getResources().getString(R.string.component__credit, credito));
    }
}
