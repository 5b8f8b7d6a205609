/*
 * Each increase* method runs one step of a counter or date rule and shows its dialog when the rule
 * fires. It returns true if the dialog was shown. Each dialog's button actions write back to the
 * same counters and dates. This way "no thanks" disables a prompt with -1, and "remind me later"
 * sets a date two days ahead. Every increase* or need* call needs getInstance or renewReference to
 * have set the owning activity first, because dialogs are built on owner.get().
 */
package com.belderen.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belderen.R;
import com.belderen.activities.CompraCreditoActivity;
import com.belderen.activities.ProfiloActivity;
import com.belderen.activities.TabbarActivity;
import com.belderen.custom_ui.dialog.NotificheDialog;
import com.belderen.custom_ui.dialog.RateCallDialog;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.Opzioni;
import com.belderen.models.Profile;
import com.belderen.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Process-wide singleton that decides when to show the welcome, profile, app-rate, call-rate and
 * buy-credit prompts. Counters and dates persist in the "__ALERTDIALOG_SP__" preferences. A
 * counter of -1 turns its prompt off. A date of -1 never matches the "date reached" checks.
 */
public class DialogManager {
    /**
     * Request code for addOnQueueForNextActivity; renewReference turns it into one
     * increaseCallRateCounter call.
     */
    public static final int CALL_RATE_REQUEST = 0;

    private static DialogManager instance;
    /**
     * Weak, so the long-lived singleton does not keep a finished activity alive; show* methods
     * read it with owner.get().
     */
    private WeakReference<Activity> owner;
    /**
     * Deferred request codes, consumed one per renewReference call.
     */
    private List<Integer> queue;

    protected Context ctx;
    private Opzioni opzioni;
    private Profile profile;

    /**
     * Counters wrap modulo these values in their setters, so a prompt fires on every fifth call,
     * fifth call or tenth call respectively.
     */
    private final int CALLRATE_INTERVALL = 5;
    private final int PROFILE_INTERVALL = 5;
    private final int APPRATE_INTERVALL = 10;
    private final int REMEMBER_INTERVALL = 2;
    /**
     * Compared against only the first character of the credit string in needBuyCreditDialog.
     */
    private final float CREDIT_LIMIT = 1;

    private int welcomeCounter;
    private int profiloCounter;
    private int callCounter;
    private int ratingCounter;

    private long welcomeNextDate;
    private long profiloNextDate;
    private long rateNextDate;
    private long buyCreditNextDate;


    /**
     * Each call rebinds owner to the given activity, even when the instance already exists.
     */
    public static DialogManager getInstance(Activity activity) {
        if(instance == null) {
            // Built from the application context so the stored context outlives any single
            // activity.
            instance = new DialogManager(activity.getApplicationContext());
        }
        instance.owner = new WeakReference<>(activity);

        return instance;
    }

    private DialogManager(Context ctx) {
        queue = new ArrayList<>();
        this.ctx = ctx;
        opzioni = Opzioni.getInstance(ctx);
        profile = Profile.getInstance(ctx);

        SharedPreferences sp = ctx.getSharedPreferences("__ALERTDIALOG_SP__", Context.MODE_PRIVATE);

        welcomeCounter = sp.getInt("WELCOME_COUNTER",0);
        profiloCounter = sp.getInt("PROFILE_COUNTER",0);
        callCounter = sp.getInt("CALL_COUNTER",0);
        ratingCounter = sp.getInt("RATING_COUNTER",0);
        welcomeNextDate = sp.getLong("WELCOME_NEXTDATE", -1);
        profiloNextDate = sp.getLong("PROFILE_NEXTDATE", -1);
        rateNextDate = sp.getLong("RATE_NEXTDATE", -1);
        // Unlike the other dates, this one defaults to 0, long past, so the buy-credit date
        // check passes until the user answers that prompt.
        buyCreditNextDate = sp.getLong("BUYCREDIT_NEXTDATE", 0);
    }

    /** A reminder date is reached once it is set (not -1) and no longer ahead. */
    private static boolean isReached(long date) {
        return date != -1 && date <= new Date().getTime();
    }

    /**
     * Every setter commits synchronously right after changing its field, so memory and preferences
     * stay in step.
     */
    private SharedPreferences.Editor getEditor() {
        return ctx.getSharedPreferences("__ALERTDIALOG_SP__", Context.MODE_PRIVATE).edit();
    }

    public int getProfiloCounter() {
        return profiloCounter;
    }

    public int getAppRateCounter() {
        return ratingCounter;
    }

    public int getCallCounter() {
        return callCounter;
    }

    public int getWelcomeCounter() {
        return welcomeCounter;
    }

    public long getWelcomeNextDate() {
        return welcomeNextDate;
    }

    public long getProfiloNextDate() {
        return profiloNextDate;
    }

    public long getRateNextDate() {
        return rateNextDate;
    }

    public long getBuyCreditNextDate() {
        return buyCreditNextDate;
    }

    private void setWelcomeNextDate(long newDate) {
        welcomeNextDate = newDate;

        SharedPreferences.Editor spEditor = getEditor();
        spEditor.putLong("WELCOME_NEXTDATE", newDate);
        spEditor.commit();
    }

    private void setProfiloNextDate(long newDate) {
        profiloNextDate = newDate;

        SharedPreferences.Editor spEditor = getEditor();
        spEditor.putLong("PROFILE_NEXTDATE", newDate);
        spEditor.commit();
    }

    private void setRateNextDate(long newDate) {
        rateNextDate = newDate;

        SharedPreferences.Editor spEditor = getEditor();
        spEditor.putLong("RATE_NEXTDATE", newDate);
        spEditor.commit();
    }

    private void setBuyCreditNextDate(long newDate) {
        buyCreditNextDate = newDate;

        SharedPreferences.Editor spEditor = getEditor();
        spEditor.putLong("BUYCREDIT_NEXTDATE", newDate);
        spEditor.commit();
    }

    private void setWelcomeCounter(int counter) {
        welcomeCounter = counter;

        SharedPreferences.Editor spEditor = getEditor();
        spEditor.putInt("WELCOME_COUNTER", welcomeCounter);
        spEditor.commit();
    }

    private void setProfiloCounter(int counter) {
        // Java's % keeps the sign, so -1 % 5 stays -1 and a disabled counter remains disabled.
        // Likewise, 5 % 5 wraps to 0.
        profiloCounter = counter % PROFILE_INTERVALL;

        SharedPreferences.Editor spEditor = getEditor();
        spEditor.putInt("PROFILE_COUNTER", profiloCounter);
        spEditor.commit();
    }

    private void setCallCounter(int counter) {
        // Example: a stored 4 is incremented to 5, and 5 % 5 gives 0, which is the value
        // increaseCallRateCounter treats as "show now".
        callCounter = counter % CALLRATE_INTERVALL;
        System.out.println("\t -- "+callCounter);

        SharedPreferences.Editor spEditor = getEditor();
        spEditor.putInt("CALL_COUNTER", callCounter);
        spEditor.commit();
    }

    private void setRatingCounter(int counter) {
        ratingCounter = counter % APPRATE_INTERVALL;

        SharedPreferences.Editor spEditor = getEditor();
        spEditor.putInt("RATING_COUNTER", ratingCounter);
        spEditor.commit();
    }

    /*
        Tale metodo viene richiamato quando l'utente preme sul bottone "Ricordamelo più tardi"
     */
    public void rememberLaterWelcome() {
        // Calendar adds two days from the current moment, rolling over month ends correctly.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, REMEMBER_INTERVALL);

        setWelcomeNextDate(c.getTimeInMillis());
    }

    public void rememberLaterProfile() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, REMEMBER_INTERVALL);

        setProfiloNextDate(c.getTimeInMillis());
    }

    public void rememberLaterAppRate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, REMEMBER_INTERVALL);

        setRateNextDate(c.getTimeInMillis());
    }

    public void rememberLaterBuyCredit() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, REMEMBER_INTERVALL);

        setBuyCreditNextDate(c.getTimeInMillis());
    }

    /**
     * Mostra il dialog di benvenuto se le notifiche sono attive e la data del promemoria
     * è arrivata, oppure se il dialog non è ancora stato mostrato.
     *
     * Contatori e date sono salvati nelle SharedPreferences dell'app e vengono caricati
     * nel costruttore di questa classe.
     *
     * @return true, se il dialog viene mostrato, falso altrimenti
     */
    public boolean increaseWelcomeCounter() {
        // Only catches an owner that was never set. A collected activity still leaves owner
        // non-null.
        if(owner == null) throw new RuntimeException("Activity is NULL! please check...");
        boolean res = true;
        // Shown once the stored date is reached. With the default -1 this branch is
        // skipped.
        if(opzioni.isRiceviNotifiche() && isReached(welcomeNextDate)) {
            // A reached reminder clears the date back to -1, so the welcome dialog shows again
            // only if the user asks to be reminded again.
            setWelcomeCounter(-1);
            setWelcomeNextDate(-1);
            showWelcomeDialog();
        }
        else
        if(welcomeCounter < 0)
            res = false;
        else {
            // First-run path: a counter still at 0 shows the dialog once and locks it to -1. This
            // path does not check isRiceviNotifiche.
            setWelcomeCounter(-1);
            showWelcomeDialog();
        }
        return res;
    }

    public boolean increaseCallRateCounter() {
        if(owner == null) throw new RuntimeException("Activity is NULL! please check...");
        boolean res = false;

        // A counter of -1, set when the call-rate dialog is dismissed, skips this block for good.
        if(opzioni.isRiceviNotifiche() && callCounter >= 0) {
            // The pre-increment updates the field, and the setter then wraps it, for example 4 to
            // 5 to 0.
            setCallCounter(++callCounter);

            if(callCounter == 0)
                showCallRateDialog();

            if(callCounter == 0)
                res = true;
        }

        return res;
    }

    public boolean increaseProfileCounter() {
        if(owner == null) throw new RuntimeException("Activity is NULL! please check...");
        boolean res = false;

        // A completed profile stops the profile prompt entirely, whatever the counter or date
        // hold.
        if(opzioni.isRiceviNotifiche() && !profile.isProfileCompleted()) {
            // A reminder date once reached shows the dialog and restarts the five-step count from 0.
            if(isReached(profiloNextDate)) {
                setProfiloCounter(0);
                setProfiloNextDate(-1);
                showProfiloDialog();

                res = true;
            }
            else
            if(profiloCounter >= 0) {
                // Counts 1 to 4 silently. The fifth call wraps to 0, shows the dialog, and returns
                // true.
                setProfiloCounter(++profiloCounter);

                if(profiloCounter == 0)
                    showProfiloDialog();

                if(profiloCounter == 0)
                    res = true;
            }
        }

        return res;
    }

    public boolean increaseAppRateCounter() {
        if(owner == null) throw new RuntimeException("Activity is NULL! please check...");
        boolean res = false;

        if(opzioni.isRiceviNotifiche()) {
            // A reached reminder takes priority over the counter and restarts the ten-step count
            // from 0.
            if(isReached(rateNextDate)) {
                setRatingCounter(0);
                setRateNextDate(-1);
                showAppRateDialog();

                res = true;
            }
            else
            if(ratingCounter >= 0 ) {
                // Example: a stored 9 becomes 10, and 10 % 10 gives 0, so the dialog shows and the
                // method returns true.
                setRatingCounter(++ratingCounter);

                if(ratingCounter == 0)
                    showAppRateDialog();

                if(ratingCounter == 0)
                    res = true;
            }
        }

        return res;
    }

    public boolean needBuyCreditDialog() {
        if(owner == null) throw new RuntimeException("Activity is NULL! please check...");
        boolean res = false;

        if(opzioni.isRiceviNotifiche()) {
            try {
                // Only the first character is parsed: "0.50" gives 0.0, which is below the limit,
                // while "12" gives 1.0, which is not. An empty or non-numeric credit throws, and
                // the empty catch leaves the result false.
                float creditValue = Float.parseFloat(profile.getCredit().substring(0, 1));

                // After "no thanks" the date is -1, so isReached fails and this dialog stops.
                // restoreDialog puts the date back to 0 in memory.
                if (isReached(buyCreditNextDate) && creditValue < CREDIT_LIMIT) {
                    showBuyCreditDialog();
                    res = true;
                }
            } catch(Exception e) {}
        }

        return res;
    }

    public void showWelcomeDialog() {
        // Only the remind-later action is supplied; the other two are null.
        NotificheDialog dialog = new NotificheDialog(owner.get(), R.string.dialog__benvenuto_title,
                R.string.dialog__benvenuto_msg,
                R.string.dialog__no_grazieBtn,
                R.string.dialog__ricordamelo_piutardiBtn, R.string.dialog__benvenuto_btn1,
                null,
                new CustomAction() {
                    @Override
                    public void performAction() {
                        rememberLaterWelcome();
                    }
                },
                null
        );

        dialog.show();
    }

    public void showProfiloDialog() {
        NotificheDialog dialog = new NotificheDialog(owner.get(), R.string.dialog__completaiscrizione_title,
            R.string.dialog__completaiscrizione_msg,
                R.string.dialog__no_grazieBtn,
                R.string.dialog__ricordamelo_piutardiBtn, R.string.dialog__completaiscrizione_btn1,
                new CustomAction() {
                    @Override
                    public void performAction() {
                        // Disables the profile prompt: the date -1 is never reached, and a counter
                        // of -1 skips the counting branch.
                        setProfiloNextDate(-1);
                        setProfiloCounter(-1);
                    }
                },
                new CustomAction() {
                    @Override
                    public void performAction() {
                        rememberLaterProfile();
                    }
                },
                new CustomAction() {
                    @Override
                    public void performAction() {
                        Intent i = new Intent(ctx, ProfiloActivity.class);
                        // Launched for a result under TabbarActivity's request code, so the owning
                        // activity can react when the profile screen closes.
                        owner.get().startActivityForResult(i, TabbarActivity.PROFILO_REQUEST);
                    }
                }
        );

        dialog.show();
    }

    public void showAppRateDialog() {
        NotificheDialog dialog = new NotificheDialog(owner.get(), R.string.dialog__valuta_title,
                R.string.dialog__valuta_msg,
                R.string.dialog__no_grazieBtn,
                R.string.dialog__ricordamelo_piutardiBtn, R.string.dialog__valuta_btn1,
                new CustomAction() {
                    @Override
                    public void performAction() {
                        // Disables the app-rate prompt in the same way as the profile "no thanks"
                        // action.
                        setRateNextDate(-1);
                        setRatingCounter(-1);
                    }
                },
                new CustomAction() {
                    @Override
                    public void performAction() {
                        rememberLaterAppRate();
                    }
                },
                new CustomAction() {
                    @Override
                    public void performAction() {
                        // After opening the store listing, the prompt is also disabled, so rating
                        // the app ends the reminders.
                        Tools.openAppOnPlayStore(owner.get());

                        setRateNextDate(-1);
                        setRatingCounter(-1);
                    }
                }
        );

        dialog.show();
    }

    public void showCallRateDialog() {
        // The action passed to the constructor sets the counter to -1, which permanently stops
        // increaseCallRateCounter from counting.
        final RateCallDialog dialog = new RateCallDialog(owner.get(), new CustomAction() {
            @Override
            public void performAction() {
                setCallCounter(-1);
            }
        });

        dialog.setPositiveBtn(R.string.dialog__lascia_un_feedbackBtn, new CustomAction() {
            @Override
            public void performAction() {
                // Reads the chosen rating from the dialog and shows it back to the user.
                int voto = dialog.getValue();
                Tools.traceUI(ctx, "Grazie per il tuo voto: " + voto);
            }
        });

        dialog.show();
    }

    public void showBuyCreditDialog() {
        NotificheDialog dialog = new NotificheDialog(owner.get(), R.string.dialog__acquistacredito_title,
                R.string.dialog__acquistacredito_msg,
                R.string.dialog__no_grazieBtn,
                R.string.dialog__ricordamelo_piutardiBtn, R.string.dialog__ricaricaBtn,
                new CustomAction() {
                    @Override
                    public void performAction() {
                        // Setting -1 makes isReached false, so needBuyCreditDialog no longer
                        // fires.
                        setBuyCreditNextDate(-1);
                    }
                },
                new CustomAction() {
                    @Override
                    public void performAction() {
                        rememberLaterBuyCredit();
                    }
                },
                new CustomAction() {
                    @Override
                    public void performAction() {
                        Intent i = new Intent(ctx, CompraCreditoActivity.class);
                        owner.get().startActivity(i);
                    }
                }
        );

        dialog.show();
    }

    public void restoreDialog() {
        // Resets fields in memory only, without committing to preferences. The stored values are
        // therefore reloaded whenever a new instance is constructed. Welcome state and the other
        // dates are left as they are.
        this.profiloCounter = 0;
        this.callCounter = 0;
        this.ratingCounter = 0;
        this.buyCreditNextDate = 0;
    }

    public void renewReference(Activity activity) {
        // Rebinds the dialogs to the new activity before replaying a queued request, so any dialog
        // it shows attaches to that activity.
        owner = new WeakReference<>(activity);

        if(!queue.isEmpty()) {
            // Only the oldest request is taken per call. A code other than CALL_RATE_REQUEST is
            // removed without any action.
            int request = queue.remove(0);

            if(request == CALL_RATE_REQUEST)
                increaseCallRateCounter();
        }
    }

    public void addOnQueueForNextActivity(int request) {
        // Duplicates are kept, so each one needs its own renewReference call.
        queue.add(request);
    }
}
