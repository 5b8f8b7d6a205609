/*
 * A dialer header view that shows the number being typed, a delete button, a registration status
 * icon and a subtext line. The subtext is either an add-to-contact link or a running call timer,
 * chosen by the showCallDuration XML attribute. While the view is attached, a content observer on
 * the account status URI re-runs updateRegistration(), which picks an account from the active SIP
 * profiles and sets the online/offline icon. The typed number lives only in currNumber; every
 * mutator writes it and then calls updateNumberUI() so the TextView mirrors it.
 */
package com.belderen.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normetix.api.SipProfile;
import com.normetix.utils.AccountListUtils;
import com.normetix.utils.Log;
import com.belderen.R;
import com.belderen.utils.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialerDisplay extends RelativeLayout
{
	private static final String TAG = DialerDisplay.class.getSimpleName();

	/**
	 * Columns read from the account provider; each row is turned into a SipProfile, so the list
	 * must cover what that constructor reads.
	 */
	private static final String[] ACC_PROJECTION = new String[] { "id", "acc_id", "reg_uri",
			"proxy", "default_uri_scheme", "display_name", "wizard" };

	private ImageView status;
	private View deleteBtn;
	private TextView phoneNumber;
	private TextView subtext;

	/**
	 * Set only by updateRegistration(): true when an account was selected and its status reports
	 * it available for calls.
	 */
	private boolean isOnline = false;

	private String currNumber = "";

	/**
	 * Non-null only between onAttachedToWindow() and onDetachedFromWindow(), so the provider
	 * notifies this view only while it is on screen.
	 */
	private AccountStatusContentObserver statusObserver = null;
	/**
	 * When true, the account is re-chosen from targetAccountId on each refresh; when false, the
	 * current account is kept if it is still available.
	 */
	private boolean canChangeIfValid = true;
	private final Handler mHandler = new Handler();
	private SipProfile account = null;
	private Long targetAccountId = null;
	private boolean showExternals = true;
	
	/**
	 * Holds the last timer task; an AsyncTask runs only once, so startTimer() replaces it once it
	 * is finished or cancelled.
	 */
	private TimerAsyncTask task = null;
	private boolean showCallDuration = false;
	

	public DialerDisplay(Context context)
	{
		super(context);
		initialize();
	}

	
	public DialerDisplay(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Lettura usage
		TypedArray styles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DialerDisplay, 0, 0);
		try
		{
			// It must be read before
			// initialize(), which checks it to choose between timer mode and the add-to-contact
			// link.
			showCallDuration = styles.getBoolean(R.styleable.DialerDisplay_showCallDuration, false);
		}
		finally 
		{
			styles.recycle();
		}
		
		initialize();
	}

	
	/**
	 * Inflates the layout into this view and wires the buttons. In timer mode the subtext gets no
	 * text or click listener here, because TimerAsyncTask writes the duration into it.
	 */
	private void initialize()
	{
		RelativeLayout root = (RelativeLayout) inflate(getContext(), R.layout.component__dialer_display, this);
		deleteBtn = root.findViewById(R.id.delete);
		phoneNumber = (TextView) root.findViewById(R.id.phone);
		subtext = (TextView) root.findViewById(R.id.addToContact);
		status = (ImageView) root.findViewById(R.id.status);
		
		deleteBtn.setOnClickListener(clickListener);
		// A long press clears the whole number, while a plain click removes only the last
		// character.
		deleteBtn.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				currNumber = "";
				updateNumberUI();
				return true;
			}
		});
		
		if (!showCallDuration)
		{
			subtext.setText(R.string.component__dialer_display_addToContact);

			subtext.setOnClickListener(clickListener);
		}
	}


	/**
	 * One listener serves both the delete button and the subtext, dispatching on the clicked view
	 * id.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.delete)
			{
				onDeleteClicked();
			}
			else if (v.getId() == R.id.addToContact)
			{
				onAddToContactClicked();
			}
		}
	};

	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// The guard stops a second registration if the view is attached again without a detach in
		// between.
		if (statusObserver == null)
		{
			statusObserver = new AccountStatusContentObserver(mHandler);
			getContext().getContentResolver().registerContentObserver(SipProfile.ACCOUNT_STATUS_URI, true, statusObserver);
		}

		// Refresh the status on attach as well; a second update does no harm
		if (!isInEditMode())
			updateRegistration();
	}

	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		if (statusObserver != null)
		{
			getContext().getContentResolver().unregisterContentObserver(statusObserver);
			statusObserver = null;
		}
	}

	
	/**
	 * Queries active accounts and walks them in cursor order, recording the first one available
	 * for calls. Example with canChangeIfValid true and targetAccountId 7: rows 3 (available) and
	 * 7 (available) give account 7. If 7 were missing or unavailable, the loop ends without a
	 * match and the fallback picks 3.
	 */
	private void updateRegistration()
	{
		Cursor c = getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, ACC_PROJECTION, "active=?", new String[] { Integer.toString(1) }, null);
		SipProfile toSelectAcc = null;
		SipProfile firstAvail = null;
		
		if (c != null)
		{
			try
			{
				// An empty cursor skips the loop, so account becomes null and the icon shows
				// offline.
				if (c.getCount() > 0 && c.moveToFirst())
				{
					do
					{
						SipProfile acc = new SipProfile(c);

						// If account is valid and allowed to make/receive calls
						AccountListUtils.AccountStatusDisplay accountStatusDisplay = AccountListUtils.getAccountDisplay(getContext(), acc.id);
						if (accountStatusDisplay.availableForCalls)
						{
							if (firstAvail == null)
								firstAvail = acc;
							
							// Check id
							if (canChangeIfValid)
							{
								// With no target id, the first available account is taken and the
								// loop stops at once.
								if (targetAccountId == null)
								{
									toSelectAcc = acc;
									break;
								}
								else if (targetAccountId.longValue() == acc.id)
								{
									toSelectAcc = acc;
									break;
								}
								// Nothing to do, just go next
							}
							else
							{
								// If this is the current account selected
								if ((account != null) && (account.id == acc.id))
								{
									// Break for not change account
									toSelectAcc = acc;
									break;
								}
							}
						}
					}
					while (c.moveToNext());
				}
			}
			catch (Exception e)
			{
				// On an error the loop stops; any candidates found so far are still used, and the
				// cursor is closed in finally.
				Log.e(TAG, "Error on looping over sip profiles", e);
			}
			finally
			{
				c.close();
			}
		}

		if (toSelectAcc == null)
		{
			toSelectAcc = firstAvail;
		}
		account = toSelectAcc;
		
		if (account == null)
		{
			isOnline = false;
		}
		else
		{
			// The status is fetched again for the chosen account rather than reusing the value
			// read inside the loop.
			AccountListUtils.AccountStatusDisplay accountStatusDisplay = AccountListUtils.getAccountDisplay(getContext(), account.id);
			isOnline = accountStatusDisplay.availableForCalls;
		}
		updateStatusUI();
	}
	
	
	public boolean isOnline()
	{
		return isOnline;
	}


	class AccountStatusContentObserver extends ContentObserver
	{
		public AccountStatusContentObserver(Handler h)
		{
			super(h);
		}

		@Override
		public void onChange(boolean selfChange)
		{
			// Runs on mHandler's looper, which is the thread that built the view, so the UI calls
			// in updateRegistration() happen there.
			Log.d(TAG, "Accounts status.onChange( " + selfChange + ")");
			// TODO : should we get only one?
			updateRegistration();
		}
	}


	public void setPhoneNumber(String number)
	{
		currNumber = number;
		
		updateNumberUI();
	}


	public String getPhoneNumber()
	{
		return currNumber;
	}


	public void addValueToCurrNumber(String value)
	{
		currNumber = currNumber + value;
		
		updateNumberUI();
	}


	/**
	 * Swaps the last character for newValue, for example "12*" with "+" gives "12+". currNumber
	 * must be non-empty, because substring(0, -1) would throw.
	 */
	public void replaceValueToCurrNumber(String newValue)
	{		
		currNumber = currNumber.substring(0, currNumber.length() - 1) + newValue;
		
		updateNumberUI();
	}


	/**
	 * During a call, INVISIBLE hides the delete button but keeps its space, so the layout does not
	 * shift. The subtext stops acting as a link.
	 */
	public void updateCallStatus(boolean isCalling)
	{
		if (isCalling)
		{
			deleteBtn.setVisibility(View.INVISIBLE);

			subtext.setOnClickListener(null);
		}
		else
		{
			deleteBtn.setVisibility(View.VISIBLE);

			// In timer mode the subtext is the call duration, not the add-to-contact link.
			if (!showCallDuration)
				subtext.setOnClickListener(clickListener);
		}
	}


	public void startTimer()
	{
		if (showCallDuration)
		{
			// A new task is created only when none exists, or the previous one is cancelled or
			// finished, so two timers never tick at once.
			if ((task == null) || task.isCancelled() || (task.getStatus() == AsyncTask.Status.FINISHED))
			{
				task = new TimerAsyncTask();
				task.execute();
			}
			else
				System.out.println("WARNING: Task is running, do nothing");
		}
	}
	
	
	public void stopTimer()
	{
		if (showCallDuration && (task != null) && !task.isCancelled() && (task.getStatus() != AsyncTask.Status.FINISHED))
		{
			// cancel(true) interrupts the sleeping worker; the empty catch swallows the
			// interruption and the loop then exits on isCancelled().
			task.cancel(true);
		}
	}
	


	// ========= Eventi
	
	
	private void onDeleteClicked()
	{
		// Removes one trailing character; an empty number is left untouched.
		if (!currNumber.isEmpty())
		{
			currNumber = currNumber.substring(0, currNumber.length() - 1);
			
			updateNumberUI();
		}
	}


	private void onAddToContactClicked()
	{
		if (!currNumber.isEmpty())
		{
			Tools.createNewContact(getContext(), currNumber);
		}
	}

	
	private void updateNumberUI()
	{
		phoneNumber.setText(currNumber);
	}


	private void updateStatusUI()
	{
		if (isOnline())
		{
			status.setImageDrawable(getResources().getDrawable(R.drawable.dialer__online));
		}
		else
		{
			status.setImageDrawable(getResources().getDrawable(R.drawable.dialer__offline));
		}
	}

	
	/**
	 * AsyncTask per la gestione del timer
	 */
	class TimerAsyncTask extends AsyncTask<Void, Calendar, Void> 
	{
		/**
		 * The short pattern is used under an hour and the full one from the first hour on.
		 */
		final DateFormat df = new SimpleDateFormat("mm.ss", Locale.getDefault());
		final DateFormat dfFull = new SimpleDateFormat("hh.mm.ss", Locale.getDefault());
		
		
		@Override
	    protected Void doInBackground(Void... params)
	    {
			// The duration is kept as a time of day starting at 00:00:00 on today's calendar,
			// advanced one second per tick.
			Calendar currDuration = Calendar.getInstance();
			currDuration.set(Calendar.HOUR_OF_DAY, 0);
			currDuration.set(Calendar.MINUTE, 0);
			currDuration.set(Calendar.SECOND, 0);
			while (!isCancelled()) 
			{
				publishProgress(currDuration);
	            try {Thread.sleep(1000);} catch (Exception e){}
	            
	            currDuration.add(Calendar.SECOND, 1);
			}
	      
			return null;
	    }


	    @Override
	    protected void onProgressUpdate(Calendar... values)
	    {
	    	// Aggiorno la label
	    	DateFormat format = (values[0].get(Calendar.HOUR_OF_DAY) == 0) ? df : dfFull;
	    	
	    	// Runs on the UI thread. Example: after 75 ticks the hour is 0, so df shows "01.15".
	    	subtext.setText(format.format(values[0].getTime()));
	    }

	}
}
