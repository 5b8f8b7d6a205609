/*
 * Static helpers used across the app: logging and toasts, date, duration and price formatting,
 * phone number cleanup and completion, contact and store intents, a flip animation between two
 * views, and a call log query. The date and number formats and the animation interpolators are
 * created lazily on first use and kept in static fields, so later callers share the same
 * instances. RecentCalls holds the column positions matching the projection built by
 * getRecentCalls.
 */
package com.belderen.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.belderen.R;
import com.belderen.models.Opzioni;
import com.belderen.models.Profile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Tools {

	private static DateFormat defaultDF;
	private static DateFormat todayDF;
	private static NumberFormat euroNF;
	private static Interpolator accelerator;
	private static Interpolator decelerator;

	public static void trace (Object append) {
		Log.d("talvevan", String.valueOf(append));
	}

	public static void traceUI (final Context ctx, final Object ui) {
		// Shown from the main thread, as background tasks call this too.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, String.valueOf(ui), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Joins elements with ", " inside brackets using each element's toString; an empty list gives
	 * "[]".
	 */
	public static String toStringFromList (List<? extends Object> list) {
		StringBuilder sb = new StringBuilder();

		sb.append("[");

		for (int i = 0; i < list.size(); i++) {
			if (i > 0)  sb.append(", ");
			sb.append (list.get(i).toString());
		}

		sb.append("]");

		return sb.toString();
	}


	public static String getMarketUrl (Context ctx) {

		return String.format("https://play.google.com/store/apps/details?id=%s", ctx.getPackageName());
	}


	/**
	 * Logs the Base64 SHA digest of each signing certificate of a fixed package name; a missing
	 * package or digest algorithm is only logged.
	 */
	public static void printHashKeyForFacebook(Context ctx) {
		// Print out the key hash
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					"com.talvevan.talvevan", 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(" $$ KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("KeyHash:", "Error " + e);
		} catch (NoSuchAlgorithmException ee) {
			Log.d("KeyHash:", "Error " + ee);
		}
	}



	/**
	 * Ritorna una stringa corretta per indicare un momento nel tempo
	 */

	public static String getWhenFormatted(Date currDate) {

		// Today's dates show only the time as HH.mm, any other day the dd/MM/yy date.
		boolean isToday = DateUtils.isToday(currDate.getTime());

		DateFormat used = isToday ? Tools.getTodayDateFormat() : Tools.getDefaultDateFormat();
		
		return used.format(currDate);
	}

	
	public static String getDurationFormatted(Context ctx, float ms) {
		String rv = null;

		// The float milliseconds are truncated to whole seconds: 59999 gives 59 s and the seconds
		// string; 125000 gives 2 min 5 s and the minutes-and-seconds string; 120000 gives 2 min
		// with 0 s left, so the minutes-only string.
		long durationInSeconds = (long)(ms / 1000);

		if (durationInSeconds < 60) {
			rv = ctx.getString(R.string.recentcall_sec, durationInSeconds);
		}

		else {
			long minuti = durationInSeconds / 60;
			long secondi = durationInSeconds % 60;

			if (secondi == 0) {
				rv = ctx.getString(R.string.recentcall_min, minuti);
			}

			else {
				rv = ctx.getString(R.string.recentcall_min_sec, minuti, secondi);
			}
		}

		return rv;
	}


	public static String getWhenWithTodayFormatted(Context ctx, Date currDate) {

		boolean isToday = DateUtils.isToday(currDate.getTime());

		// For today, the localized "today" string replaces the date entirely.
		return isToday ? ctx.getString(R.string.oggi) : Tools.getDefaultDateFormat().format(currDate);
	}




	/**
	 * Ritorna il formato corretto per la data.
	 */
	public static DateFormat getDefaultDateFormat() {

		// Built once with the default locale at first use and reused; parseDefaultDateFormat fills
		// the same field.
		if (defaultDF == null) {
			defaultDF = new SimpleDateFormat ("dd/MM/yy", Locale.getDefault());
		}

		return defaultDF;
	}


	public static Calendar parseDefaultDateFormat (String date) {
		Calendar output = null;

		if (defaultDF == null) {
			defaultDF = new SimpleDateFormat ("dd/MM/yy", Locale.getDefault());
		}

		// Any failure, including a null or malformed string, yields null rather than an exception.
		try {
			output = Calendar.getInstance();
			output.setTime(defaultDF.parse(date));
		} catch (Exception e) {
			System.out.println("Date parser error!");
			output = null;
		}

		return output;
	}


	public static NumberFormat getEuroNumberFormat() {

		if (euroNF == null) {
			// At least two and at most three decimals, with separators from the default locale:
			// 3.5 gives "€ 3.50" and 2.125 gives "€ 2.125".
			euroNF = new DecimalFormat("€ 0.00#", DecimalFormatSymbols.getInstance(Locale.getDefault()));
		}

		return euroNF;
	}


	/**
	 * Ritorna il formato corretto per l'ora.
	 */
	public static DateFormat getTodayDateFormat() {

		if (todayDF == null) {
			todayDF = new SimpleDateFormat ("HH.mm", Locale.getDefault());
		}

		return todayDF;
	}



	public static void createNewContact (Context ctx, String phone) {
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
		addContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

		// Without a phone the insert screen opens empty; with one, it is prefilled as a mobile
		// number.
		if (phone != null) {
			addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone)
			.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		}

		ctx.startActivity(addContactIntent);
	}

	
	public static void updateLocale (Resources res, Locale loc) {
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Sets the locale on the configuration returned by these resources and applies it, so
		// later lookups through res resolve against loc.
		conf.locale = loc;
		res.updateConfiguration(conf, dm);
		
		System.out.println("UPDATE LOCALE to '" + loc + "'");
	}
	
	
	public static String normalizePhoneNumber (String number) {
		
		if (number == null) {
			return null;
		}
		
		if (number.length() == 0) {
			return number;
		}
		
		StringBuilder sb = new StringBuilder();
		char p;
		
		// Keeps only '+' and digits: "+39 (02) 123-45" becomes "+390212345".
		for (int i = 0; i < number.length(); i++) {
			p = number.charAt(i);
			
			//'p' is a digit or is a '+' sign
			if ('+' == p || Character.isDigit(p)) {
				sb.append(p);
			}
		}
		
		return sb.toString();
	}
	
	
	
	public static String completeNumber (Context ctx, String number) {
		String completedNumber = null;
		
		Opzioni opt = Opzioni.getInstance(ctx);
		
		completedNumber = PhoneNumberUtils.stripSeparators (number);
		
		// An empty result after stripping separators returns null.
		if (completedNumber == null || completedNumber.length() == 0) {
			completedNumber = null;
		}
		
		else {
			// A leading "+" or "00" counts as an international prefix; otherwise, with the
			// automatic country code option on, the profile prefix is put in front, so "333 1234"
			// becomes the prefix followed by "3331234".
			boolean isPrefixSet = (completedNumber.startsWith("+") || completedNumber.startsWith("00"));
			
			if (opt.isCodiceNazioneAutomatico() && !isPrefixSet) {
				completedNumber = Profile.getInstance(ctx).getPrefix() + completedNumber;
			}
		}
		
		return completedNumber;
	}
	
	public static boolean isAtLeastHoneyComb () {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	}

	
	public static boolean isSameDay (Calendar d1, Calendar d2) {
		if (d1 == null || d2 == null) return false;
		
		// Day, month and year are read in each calendar's own time zone; a null argument gives
		// false.
		return (d1.get(Calendar.DAY_OF_MONTH) == d2.get(Calendar.DAY_OF_MONTH) 
				&& d1.get(Calendar.MONTH) == d2.get(Calendar.MONTH)
				&& d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR));
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void flipView (final View in, final View out) {
		if (Tools.isAtLeastHoneyComb()) {
			System.out.println ("Start animation");

			// The interpolators are created once and shared by every flip.
			if (accelerator == null)  accelerator = new AccelerateInterpolator();
			if (decelerator == null)  decelerator = new DecelerateInterpolator();

			// The outgoing view turns edge-on from 0 to 90 degrees while speeding up, then the
			// incoming one turns from -90 back to 0 while slowing down, each over
			// TIMELINE_FLIP_ANIMATION_DURATION.
			final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(out, "rotationY", 0f, 90f);
			visToInvis.setDuration(Vars.TIMELINE_FLIP_ANIMATION_DURATION);
			visToInvis.setInterpolator(accelerator);
			final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(in, "rotationY", -90f, 0f);
			invisToVis.setDuration(Vars.TIMELINE_FLIP_ANIMATION_DURATION);
			invisToVis.setInterpolator(decelerator);
			visToInvis.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator anim) {
					// Hiding out and starting the second half only when the first ends keeps both
					// views from showing at once; the whole flip takes twice the duration.
					out.setVisibility(View.GONE);
					invisToVis.start();
					in.setVisibility(View.VISIBLE);
				}
			});

			visToInvis.start();
		}
		
		else {
			// Before Honeycomb there are no property animators, so the views are swapped at once.
			out.setVisibility(View.GONE);
			in.setVisibility(View.VISIBLE);
		}
	}
	
	
	public static void setImageUriIntoImageView (Uri uri, ImageView iv) {
		if (uri != null) {
			iv.setImageURI(uri);
		}
		
		else {
			// A null uri shows the contact placeholder image.
			iv.setImageResource(R.drawable.contact_image_placeholder);
		}
	}
	
	
	public static void openAppOnPlayStore (Activity activity) {
		String pname = activity.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + pname);
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    // The market: link opens the store app; if no activity handles it, the store web page is
	    // opened instead.
	    try {
	        activity.startActivity(goToMarket);
	    }
	    catch (ActivityNotFoundException e) {
	    	activity.startActivity(new Intent(Intent.ACTION_VIEW,
	                Uri.parse("http://play.google.com/store/apps/details?id=" + pname)));
	    }
	}
	
	
	public static Locale findLocale (String price) {
		Locale[] locales = Locale.getAvailableLocales();
		Currency cur;
		
		// Returns the first available locale whose currency symbol ends the price, so when several
		// locales share a symbol, the order of getAvailableLocales decides. Locales without a
		// currency make Currency.getInstance throw and are skipped; no match gives null.
		for (Locale ll : locales) {
			try {
				cur = Currency.getInstance(ll);
				
				if (price.endsWith(cur.getSymbol())) {
					return ll;
				}
				
			} catch (Exception e) {
				// nothing to do
			}
		}
		
		return null;
	}
	
	
	public static Cursor getRecentCalls(Context context) {

		// RecentCalls reads this cursor by index, so these positions and its constants must stay
		// in step.
		String[] columns = new String[] { CallLog.Calls._ID, CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE };

		String where = CallLog.Calls.TYPE + "= ?";

		// Only outgoing calls are returned, newest first; the type constant is passed as a string
		// argument.
		return context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, columns, where, new String[] { "" + CallLog.Calls.OUTGOING_TYPE }, CallLog.Calls.DATE + " DESC");
	}


	/**
	 * Indexes into the getRecentCalls cursor; CONTACT_ID at 0 reads the call log row's _ID.
	 */
	public static class RecentCalls {
		public static int CONTACT_ID;
		public static int NUMBER;
		public static int CACHED_NAME;
		public static int DATE;
		
		static {
			NUMBER = 2;
			CACHED_NAME = 3;
			DATE = 4;
			
			CONTACT_ID = 0;
		}
	}

}
