/*
 * Shows a menu screen whose seven buttons open other activities or share dialogs. onCreateView
 * inflates the layout and attaches one shared click listener to every button. The listener
 * dispatches on the view id to a private handler. Four handlers start activities directly. The
 * profile handler starts its activity through the host activity for a result. The invite and share
 * handlers open lazily built dialogs whose two options call further handlers: message, email,
 * twitter or facebook. Each dialog field is created on first use and then reused, so its callbacks
 * are bound once per fragment instance.
 */
package com.belderen.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belderen.R;
import com.belderen.activities.CompraCreditoActivity;
import com.belderen.activities.DetailMessageActivity;
import com.belderen.activities.OpzioniActivity;
import com.belderen.activities.ProfiloActivity;
import com.belderen.activities.SendEmailActivity;
import com.belderen.activities.SupportoActivity;
import com.belderen.activities.TabbarActivity;
import com.belderen.activities.TariffeActivity;
import com.belderen.custom_ui.dialog.ShareAlertDialog;
import com.belderen.custom_ui.dialog.ShareOnFacebookAlertDialog;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.InstanceInfo;
import com.belderen.utils.Tools;

import java.util.List;

public class OtherFragment extends AbstractSocialFragment {

	/**
	 * Built on the first facebook click and then kept. Its confirm callback reads the text back
	 * from this same field.
	 */
	protected ShareOnFacebookAlertDialog facebookDialog;
	/**
	 * Created on the first invite click and reused. Its first action opens DetailMessageActivity
	 * and its second opens SendEmailActivity.
	 */
	private ShareAlertDialog invitaDialog;
	/**
	 * Created on the first share click and reused. Its first action goes to twitter and its second
	 * to facebook.
	 */
	private ShareAlertDialog shareDialog;


	@Override
	protected boolean enableSpiceManager() {
		return false;
	}


	@Override
	protected String getViewLabel() {
		return getString(R.string.path__otherFragment);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the root gets no LayoutParams from its XML
		// attributes; the inherited helper is applied to the root right after.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__other_layout, null);
		setMatchParentParamsToViewGroup(v);

		View tariffaBtn = v.findViewById(R.id.tariffaBtn);
		View creditoBtn = v.findViewById(R.id.creditoBtn);
		View opzioniBtn = v.findViewById(R.id.opzioniBtn);
		View supportBtn = v.findViewById(R.id.supportoBtn);
		View invitaAmico = v.findViewById(R.id.invitaAmicoBtn);
		View condividiBtn = v.findViewById(R.id.condividiBtn);
		View profiloBtn = v.findViewById(R.id.profiloBtn);

		tariffaBtn.setOnClickListener(clickListener);
		creditoBtn.setOnClickListener(clickListener);
		opzioniBtn.setOnClickListener(clickListener);
		supportBtn.setOnClickListener(clickListener);
		invitaAmico.setOnClickListener(clickListener);
		condividiBtn.setOnClickListener(clickListener);
		profiloBtn.setOnClickListener(clickListener);

		return v;
	}

	/**
	 * Shared by all seven buttons. As a field initializer it already exists when onCreateView
	 * attaches it. An id outside the list only prints a line to standard output.
	 */
	private View.OnClickListener	clickListener	= new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															final int viewId = v.getId();

															if (viewId == R.id.tariffaBtn) {
																onTariffaBtnClicked();
															} else if (viewId == R.id.creditoBtn) {
																onCreditoBtnClicked();
															} else if (viewId == R.id.opzioniBtn) {
																onOpzioniBtnClicked();
															} else if (viewId == R.id.supportoBtn) {
																onSupportoBtnClicked();
															} else if (viewId == R.id.invitaAmicoBtn) {
																onInvitaAmicoBtnClicked();
															} else if (viewId == R.id.condividiBtn) {
																onCondividiBtnClicked();
															} else if (viewId == R.id.profiloBtn) {
																onProfiloBtnClicked();
															} else {
																System.out.println(" ** Unknow View!");
															}
														}
													};

	private void onTariffaBtnClicked() {
		Intent i = new Intent(ctx, TariffeActivity.class);
		startActivity(i);
	}


	private void onCreditoBtnClicked() {
		Intent i = new Intent(ctx, CompraCreditoActivity.class);
		startActivity(i);
	}


	private void onOpzioniBtnClicked() {
		Intent i = new Intent(ctx, OpzioniActivity.class);
		startActivity(i);
	}


	private void onSupportoBtnClicked() {
		Intent i = new Intent(ctx, SupportoActivity.class);
		startActivity(i);
	}


	private void onInvitaAmicoBtnClicked() {
		// The dialog is built once with the message and email labels and icons. Later clicks only
		// show it again.
		if (invitaDialog == null) {
			invitaDialog = new ShareAlertDialog(getActivity(), R.string.dialog__invita__title, R.string.dialog__invita__description, R.string.dialog__invita__messaggio,
					R.drawable.dialog__share_message, R.string.dialog__invita__email, R.drawable.dialog__share_email, new CustomAction() {

						@Override
						public void performAction() {
							onMessageClicked();
						}
					}, new CustomAction() {

						@Override
						public void performAction() {
							onEmailClicked();
						}
					});
		}

		invitaDialog.show();
	}


	private void onCondividiBtnClicked() {
		if (shareDialog == null) {
			// Built once with the twitter and facebook labels and icons, in that order, matching
			// the two actions below.
			shareDialog = new ShareAlertDialog(getActivity(), R.string.dialog__share__title, R.string.dialog__share__description, R.string.dialog__share__twitter,
					R.drawable.dialog__share_twitter, R.string.dialog__share__facebook, R.drawable.dialog__share_facebook, new CustomAction() {

						@Override
						public void performAction() {
							onTwitterClicked();
						}
					}, new CustomAction() {

						@Override
						public void performAction() {
							onFacebookClicked();
						}
					});
		}

		shareDialog.show();
	}


	private void onProfiloBtnClicked() {
		Intent i = new Intent(ctx, ProfiloActivity.class);
		// Started through the host activity, not the fragment, so the result with request code
		// TabbarActivity.PROFILO_REQUEST reaches the activity's onActivityResult.
		getActivity().startActivityForResult(i, TabbarActivity.PROFILO_REQUEST);
	}


	private void onMessageClicked() {
		Intent i = new Intent(ctx, DetailMessageActivity.class);
		i.putExtra("_TYPE_", DetailMessageActivity.TYPE_SHARE);
		startActivity(i);
	}


	private void onEmailClicked() {
		Intent i = new Intent(ctx, SendEmailActivity.class);
		startActivity(i);
	}


	private void onFacebookClicked() {
		Tools.traceUI(ctx, "Facebook Clicked");

		if (facebookDialog == null) {
			// The callback runs when the dialog is confirmed. It packs the edited text and the
			// store link from Tools.getMarketUrl into a bundle, stores it with setPublishBundle,
			// and only then calls publishStory.
			facebookDialog = new ShareOnFacebookAlertDialog(getActivity(), new CustomAction() {

				@Override
				public void performAction() {
					Bundle bundle = new Bundle();
					bundle.putString(MESSAGE_PUBLISHKEY, facebookDialog.getValue());
					bundle.putString(LINK_PUBLISHKEY, Tools.getMarketUrl(ctx));

					setPublishBundle(bundle);
					publishStory();
				}
			});
		}

		// Each show passes the facebook message held by InstanceInfo as the starting text.
		facebookDialog.show(InstanceInfo.getInstance().getMessageFacebook());
	}


	private void onTwitterClicked() {
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.putExtra(Intent.EXTRA_TEXT, InstanceInfo.getInstance().getMessageTwitter());
		tweetIntent.setType("text/plain");

		// Only activities that accept this text/plain ACTION_SEND as a default handler are listed.
		// An empty list leads straight to the toast.
		List<ResolveInfo> resolvedInfoList = ctx.getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		boolean resolved = false;
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			// The first match whose package starts with com.twitter.android is used. Setting its
			// class name makes the intent explicit, so no chooser appears.
			if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
				tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				resolved = true;
				break;
			}
		}

		// Without a match the intent is never started, and no other sharing app is offered.
		if (resolved) {
			startActivity(tweetIntent);
		} else {
			Toast.makeText(ctx, getString(R.string.error_twitterapp_notfound), Toast.LENGTH_LONG).show();
		}
	}
}
