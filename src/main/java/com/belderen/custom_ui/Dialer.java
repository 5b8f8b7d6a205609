/*
 * Shows a twelve-key phone keypad with call, close and hide buttons, playing a DTMF tone while a
 * key is held and sending key values to a DialerDisplay. Each key's view id, tone and long-press
 * flag sit in keyboard, with its label in keyboardLabel at the same index. A press appends the
 * label's first character to the display; a long press on a flagged key replaces the display's
 * current value with the text after the label's newline. The display can be given by id in XML and
 * is then looked up when the view is attached. Button taps are forwarded to a DialerDelegate, and
 * the calling flag picks which buttons are visible.
 */
package com.belderen.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.components.DialerGestureDetector;
import com.belderen.interfaces.DialerDelegate;

public class Dialer extends RelativeLayout{
	/**
	 * Row of the "*" key in keyboard and keyboardLabel, which gets the special number style.
	 */
	public static final int STAR_KEY_INDEX = 9;
	
	private static final int ID_INDEX = 0;
	private static final int TONE_INDEX = 1;
	private static final int LONG_CLICK_ENABLED = 2;
	
	/**
	 * Columns are view id, tone type passed to startTone, and long-press flag; the tone values
	 * match ToneGenerator's DTMF constants, 0 to 9 for digits, 10 for star and 11 for pound.
	 */
	private final int[][] keyboard = {{R.id.item1, 1, 0},
									  {R.id.item2, 2, 0},
									  {R.id.item3, 3, 0},
									  {R.id.item4, 4, 0},
									  {R.id.item5, 5, 0},
									  {R.id.item6, 6, 0},
									  {R.id.item7, 7, 0},
									  {R.id.item8, 8, 0},
									  {R.id.item9, 9, 0},
									  {R.id.itemAst, 10, 0},
									  {R.id.item0, 0, 1},
									  {R.id.itemCanc, 11, 0}};
	/**
	 * Parallel to keyboard by index; the first character is what a press sends, and the text after
	 * the newline is what a long press sends.
	 */
	private final String[] keyboardLabel = {"1", "2\nABC", "3\nDEF", "4\nGHI", "5\nJKL", "6\nMNO", "7\nPQRS", "8\nTUV", "9\nWXYZ", "*", "0\n+", "#"};
	private ToneGenerator tg;
	
	private boolean isCalling = false;
	private int _displayID;
	private DialerDisplay display;
	private DialerDelegate delegate;
	
	private View keyboardBox;
	private View chiamaBtn;
	private View chiudiBtn;
	private View nascondiBtn;
	
	private DialerGestureDetector gestureDetector;
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int index =  getBtnIndex(v.getId());
			// Views that are not keypad keys are left unhandled.
			if(index < 0) return false;
			
			// Any running tone stops first so tones never overlap. This also ends the tone on
			// release or cancel; a move while the key is held keeps it.
			if(event.getAction() != MotionEvent.ACTION_MOVE)
				tg.stopTone();
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				tg.startTone(keyboard[index][TONE_INDEX]);
				performClick(index);
			}
			// Records which key is under the finger so the long-press callback can read it back
			// with getCurrIndex.
			gestureDetector.setCurrIndex(index);
			return gestureDetector.onTouchEvent(event);
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.chiudiBtn){
				onChiudiClicked();
			}else if(v.getId() == R.id.chiamaBtn){
				onChiamaClicked();
			}else if(v.getId() == R.id.nascondiBtn){
				onNascondiClicked();
			}
		}
	};
	
	public Dialer(Context context) {
		super(context);
		initialize();
	}
	public Dialer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Dialer, 0, 0);
		try {
			isCalling = a.getBoolean(R.styleable.Dialer_calling, false);
			int displayID = a.getResourceId(R.styleable.Dialer_display, 0);
			// A missing attribute yields 0, which leaves the display unset.
			if(displayID != 0)
				this._displayID = displayID;
		} finally {
		    a.recycle();
		}
		initialize();
	}
    
    private void initialize(){
    	tg = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
    	LayoutInflater.from(getContext()).inflate(R.layout.component__dialer_keyboard, this, true);
    	setBackgroundResource(R.color.tab__fragmentBackgrounds);
    	
    	keyboardBox = findViewById(R.id.keyboard);
    	TextAppearanceSpan numberSpan = new TextAppearanceSpan(getContext(), R.style.component__dialerNumber);
    	TextAppearanceSpan specialNumberSpan = new TextAppearanceSpan(getContext(), R.style.component__dialerSpecialNumber);
    	TextAppearanceSpan charsSpan = new TextAppearanceSpan(getContext(), R.style.component__dialerNumberText);
    	
    	for (int i = 0; i < keyboard.length; i++) {
    		TextView number = (TextView)keyboardBox.findViewById(keyboard[i][ID_INDEX]);
    		SpannableString lbl = new SpannableString(keyboardLabel[i]);
    		// The "*" and "#" keys use the special number style; every other key styles its first
    		// character with the normal number style.
    		lbl.setSpan((i == STAR_KEY_INDEX || i==11) ? specialNumberSpan : numberSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		if(lbl.length() > 1){
    			// Styles everything after the digit, including the newline, e.g. "2\nABC" gets
    			// numberSpan on 0..1 and charsSpan on 1..5; "*" and "#" are single characters and
    			// get no second span.
    			lbl.setSpan(charsSpan, 1, lbl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		number.setText(lbl);
    		number.setOnTouchListener(touchListener);
		}
    	
    	chiamaBtn = findViewById(R.id.chiamaBtn);
    	chiudiBtn = findViewById(R.id.chiudiBtn);
    	nascondiBtn = findViewById(R.id.nascondiBtn);
    	
    	chiamaBtn.setOnClickListener(clickListener);
    	chiudiBtn.setOnClickListener(clickListener);
    	nascondiBtn.setOnClickListener(clickListener);
    	
    	
    	gestureDetector = new DialerGestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
    		@Override
    		public void onLongPress(MotionEvent e) {
    			System.out.println("Per me è long press");
    			// Stops the tone started on the down event before the long-press value is sent.
    			tg.stopTone();
    			performLongClick(gestureDetector.getCurrIndex());
    		}
    		@Override
    		public boolean onDown(MotionEvent e) {
    			return true;
    		}
		});
    	
    	// Sets the button bar to match the calling flag, which the XML constructor may already
    	// have read.
    	updateButtonBarUI();
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	//The display is looked up in the whole view tree, when one was given by id
    	if(_displayID != 0)
    		display = (DialerDisplay)getRootView().findViewById(_displayID);
    	// A detach released the generator, so a reattach needs a new one.
    	if(tg == null)
    		tg = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
    }
    @Override
    protected void onDetachedFromWindow() {
    	// Releases the tone generator's native resources; onAttachedToWindow creates a new one if
    	// the view is attached again.
    	tg.release();
    	tg = null;
    	super.onDetachedFromWindow();
    	System.out.println("Exit");
    }
    
    public boolean isCalling() {
		return isCalling;
	}
    public void setCalling(boolean isCalling) {
    	// Updates the buttons and display only when the flag actually changes.
    	if(this.isCalling != isCalling){
    		this.isCalling = isCalling;
    		updateButtonBarUI();
    		if(display != null){
    			display.updateCallStatus(isCalling);
    		}
    	}
	}
    
    public DialerDisplay getDialerDisplay() {
		return display;
	}
    public void setDialerDisplay(DialerDisplay display) {
		this.display = display;
	}
    
    public DialerDelegate getDelegate() {
		return delegate;
	}
    public void setDelegate(DialerDelegate delegate) {
		this.delegate = delegate;
	}
    
    private int getBtnIndex(int viewId){
    	for(int i=0; i<keyboard.length; i++){
    		// Linear search over the 12 keys; -1 means the id belongs to no key.
    		if(keyboard[i][ID_INDEX] == viewId) return i;
    	}
    	return -1;
    }
    
    private void updateButtonBarUI(){
		// While calling, close and hide are shown and call is hidden; otherwise the reverse.
		if(isCalling){
    		chiamaBtn.setVisibility(View.GONE);
    		chiudiBtn.setVisibility(View.VISIBLE);
    		nascondiBtn.setVisibility(View.VISIBLE);
    	}else{
    		chiudiBtn.setVisibility(View.GONE);
    		nascondiBtn.setVisibility(View.GONE);
    		chiamaBtn.setVisibility(View.VISIBLE);
    	}
    }
    
    private void performClick(int index) {
		if(display != null){
			// Sends only the label's first character, e.g. "2\nABC" sends "2".
			display.addValueToCurrNumber(String.valueOf(keyboardLabel[index].charAt(0)));
		}
	}
    
    private void performLongClick(int index){
    	// Only the "0" row has a nonzero flag, so only that key reacts; its label "0\n+" has the
    	// newline at 1, so "+" is sent.
    	if(display != null && keyboard[index][LONG_CLICK_ENABLED] != 0){
    		int pos = keyboardLabel[index].indexOf('\n');
    		if(pos >= 0 && pos < keyboardLabel[index].length()){
    			display.replaceValueToCurrNumber(keyboardLabel[index].substring(pos+1));
    		}
    	}
    }
    private void onChiamaClicked(){
    	if(delegate != null){
    		delegate.onChiamaClicked();
    	}
    }
    private void onChiudiClicked(){
    	if(delegate != null){
    		delegate.onChiudiClicked();
    	}
    }
    private void onNascondiClicked(){
    	if(delegate != null){
    		delegate.onNascondiClicked();
    	}
    }
}
