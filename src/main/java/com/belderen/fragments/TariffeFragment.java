/*
 * Shows call and SMS rates for one country. On view creation, the user's phone prefix is looked up
 * in the cached country list, and that country's name, prefix and flag are shown while its rates
 * are requested. The three rate boxes start as "--" and are rewritten only when a request
 * succeeds. Tapping the country box opens a search dialog, created once and reused, whose action
 * repeats the same update for the picked country.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.custom_ui.dialog.PrefixCountrySearchDialog;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Profile;
import com.belderen.models.ws.Country;
import com.belderen.models.ws.CountryList;
import com.belderen.models.ws.CountryRate;
import com.belderen.ws.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TariffeFragment extends AbstractFragment {

	protected View countryBox;
	protected TextView countryTv;

	protected TextView landlineTxt;
	protected TextView mobileTxt;
	protected TextView smsTxt;

	/**
	 * These three span objects are created in onAttach and reused by every box. They must exist
	 * before any setXxxBox call.
	 */
	protected TextAppearanceSpan labelSpan;
	protected TextAppearanceSpan priceSpan;
	protected TextAppearanceSpan aboutSpan;

	protected ImageLoader imageLoader;
	protected Profile profile;
	protected CountryList countryList;

	private PrefixCountrySearchDialog dialog;

	@Override
	protected boolean enableSpiceManager() {
		return true;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.landlineBtn) {
				onLandlineClicked();
			} else if (id == R.id.mobileBtn) {
				onMobileClicked();
			} else if (id == R.id.smsBtn) {
				onSmsClicked();
			} else if (id == R.id.countryBox) {
				onCountryClicked();

			} else {
				// Any click on an unrecognised view is only logged.
				System.out.println("View clicked not recognized!");
			}

		}
	};

	private void updateCountry(Country c) {

		// Shows the country name followed by its prefix in parentheses, with the flag image as the
		// left compound drawable.
		this.countryTv.setText(c.getCountryName() + " (" + c.getPrefix() + ")");

		// loadImageSync blocks the calling thread until the flag bitmap is loaded.
		Drawable drawable = new BitmapDrawable(getResources(), this.imageLoader.loadImageSync(c.getImage()));
		this.countryTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		DataManager.getInstance().getCountryRate(this.spiceManager, c.getCountryId(),
				this.profile.getUserTicket(), new ResourceCallback() {

					@Override
					public void callback(boolean success, Object result) {

						// On failure nothing is updated, so the boxes keep their previous values,
						// either the placeholders or an earlier country's rates.
						CountryRate countryRate = (CountryRate) result;

						if (success) {
							setLandlineBox(countryRate.getFullLandLineCost());
							setMobileBox(countryRate.getFullMobileCost());
							setSmsBox(countryRate.getFullSmsCost());
						}
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__tariffe_layout, null);
		setMatchParentParamsToViewGroup(v);

		this.imageLoader = ImageLoader.getInstance();

		this.profile = Profile.getInstance(ctx);

		this.countryTv = (TextView) v.findViewById(R.id.country);
		this.countryBox = v.findViewById(R.id.countryBox);
		this.countryBox.setOnClickListener(clickListener);
		String myPrefix = Profile.getInstance(ctx).getPrefix();
		this.countryList = InstanceInfo.getInstance().getCountryList();

		// The starting country is found from the prefix stored in the profile.
		updateCountry(this.countryList.findCountryFromPrefix(myPrefix));

		this.landlineTxt = (TextView) v.findViewById(R.id.landlineTxt);
		this.mobileTxt = (TextView) v.findViewById(R.id.mobileTxt);
		this.smsTxt = (TextView) v.findViewById(R.id.smsTxt);

		// Placeholders shown until the rate request succeeds.
		setLandlineBox("--");
		setMobileBox("--");
		setSmsBox("--");

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// All three styles come from ctx and resource styles, and each is built once per attach.
		this.labelSpan = new TextAppearanceSpan(ctx, R.style.tariffe__typeLbl);
		this.priceSpan = new TextAppearanceSpan(ctx, R.style.tariffe__priceLbl);
		this.aboutSpan = new TextAppearanceSpan(ctx, R.style.tariffe__rateLbl);

	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__tariffeFragment);
	}

	private void setLandlineBox(String cost) {
		String _landline = getString(R.string.tariffe__landline);
		String _ratePerMinute = getString(R.string.tariffe__rateMinute);

		// The two offsets mark where the cost line and the rate line begin. For example, a
		// 5-character label gives firstSpan = 5; appending "\n0.10" gives secondSpan = 10. The +1
		// skips each newline, so the label covers [0,5), the price [6,10) and the rate text
		// [11,end).
		StringBuilder landlineString = new StringBuilder();
		landlineString.append(_landline);
		int firstSpan = landlineString.length();
		landlineString.append("\n" + cost);
		int secondSpan = landlineString.length();
		landlineString.append("\n" + _ratePerMinute);

		SpannableString landline = new SpannableString(landlineString);
		landline.setSpan(this.labelSpan, 0, firstSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		landline.setSpan(this.priceSpan, firstSpan + 1, secondSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		landline.setSpan(this.aboutSpan, secondSpan + 1, landlineString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.landlineTxt.setText(landline);
	}

	private void setMobileBox(String cost) {
		String _mobile = getString(R.string.tariffe__mobile);
		String _ratePerMinute = getString(R.string.tariffe__rateMinute);

		StringBuilder mobileString = new StringBuilder();
		mobileString.append(_mobile);
		int firstSpan = mobileString.length();
		mobileString.append("\n" + cost);
		int secondSpan = mobileString.length();
		mobileString.append("\n" + _ratePerMinute);

		// Same three-line layout and offsets as the landline box, with the mobile label.
		SpannableString mobile = new SpannableString(mobileString);
		mobile.setSpan(this.labelSpan, 0, firstSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mobile.setSpan(this.priceSpan, firstSpan + 1, secondSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mobile.setSpan(this.aboutSpan, secondSpan + 1, mobile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		this.mobileTxt.setText(mobile);
	}

	/**
	 * The SMS box holds only the cost, styled entirely with the price span.
	 */
	private void setSmsBox(String cost) {

		StringBuilder smsString = new StringBuilder();
		smsString.append(cost);

		SpannableString sms = new SpannableString(smsString);
		sms.setSpan(this.priceSpan, 0, sms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		this.smsTxt.setText(sms);

	}

	private void onLandlineClicked() {
		// TODO

	}

	private void onMobileClicked() {
		// TODO

	}

	private void onSmsClicked() {
		// TODO

	}

	/**
	 * apertura dialog per la ricerca del paese
	 */
	private void onCountryClicked() {
		// The dialog is created on first tap only. Its action reads the country chosen in the
		// dialog and runs the full update, including a new rate request.
		if (this.dialog == null) {
			this.dialog = new PrefixCountrySearchDialog(getActivity(), new CustomAction() {

				@Override
				public void performAction() {
					updateCountry(TariffeFragment.this.dialog.getCountry());
				}
				
			},true);
		}
		this.dialog.show();
	}

}
