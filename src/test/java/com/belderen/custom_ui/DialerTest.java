/*
 * Drives the Dialer on a Robolectric activity by sending raw touch events straight to its key
 * views, and checks what reaches a DialerDisplay and the tone generator. show() gives the display
 * to the dialer and puts both views in the content view; every test that touches keys calls it
 * first. tones() uses reflection to swap the dialer's private tg field for a Tones stub, so a test
 * can count stop calls and see a failure if a released generator is used again.
 */
package com.belderen.custom_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.belderen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.stream.Collectors;

/** The dialer's keys, their tones and the display they type on. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own activity, dialer,
	 * display and root.
	 */
	private final Activity screen = Robolectric.setupActivity(Activity.class);
	private final Dialer dialer = new Dialer(screen);
	private final DialerDisplay display = new DialerDisplay(screen);
	private final LinearLayout root = new LinearLayout(screen);

	/** A device's tone generator: it counts its stops and fails once released. */
	private static class Tones extends ToneGenerator {
		/**
		 * Counts stopTone calls made before release.
		 */
		int stops;
		/**
		 * Set by release(); after that both startTone and stopTone throw.
		 */
		boolean released;

		Tones() {
			super(AudioManager.STREAM_DTMF, 100);
		}

		@Override
		public boolean startTone(int tone, int ms) {
			if (released) throw new RuntimeException("Method called after release()");
			return true;
		}

		@Override
		public void stopTone() {
			if (released) throw new RuntimeException("Method called after release()");
			stops++;
		}

		@Override
		public void release() {
			released = true;
		}
	}

	/**
	 * The display is set in code before either view is attached, the case the first test names.
	 */
	private void show() {
		dialer.setDialerDisplay(display);
		root.addView(display);
		root.addView(dialer);
		screen.setContentView(root);
	}

	private void touch(int key, int action) {
		// The event has down time, event time and coordinates all 0 and goes to the key view
		// itself, not through the dialer.
		dialer.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private void press(int key) {
		touch(key, MotionEvent.ACTION_DOWN);
		touch(key, MotionEvent.ACTION_UP);
	}

	private Tones tones() throws Exception {
		Tones tones = new Tones();
		// getDeclaredField throws NoSuchFieldException if Dialer has no field named tg.
		Field tg = Dialer.class.getDeclaredField("tg");
		tg.setAccessible(true);
		tg.set(dialer, tones);
		return tones;
	}

	@Test
	public void aDisplaySetInCodeGetsTheKeysAndStarAndPoundPlayTheirTones() {
		// Clears the tones that earlier tests left in the shadow's static record, so only the
		// three presses below are compared.
		ShadowToneGenerator.reset();
		show();
		press(R.id.item1);
		press(R.id.itemAst);
		// The display must show # for itemCanc and the played tone must be TONE_DTMF_P.
		press(R.id.itemCanc);
		assertEquals("1*#", display.getPhoneNumber());
		// Tones are compared by type only and in the order they were played.
		assertEquals(Arrays.asList(ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P),
				ShadowToneGenerator.getPlayedTones().stream().map(ShadowToneGenerator.Tone::type).collect(Collectors.toList()));
	}

	@Test
	public void theToneLastsWhileTheFingerMovesOnTheKey() throws Exception {
		show();
		Tones tones = tones();
		touch(R.id.item5, MotionEvent.ACTION_DOWN);
		touch(R.id.item5, MotionEvent.ACTION_MOVE);
		// One stop is expected once the finger has moved on the key, and the assert after
		// ACTION_UP expects exactly one more, so the up must end the tone again.
		assertEquals(1, tones.stops);
		touch(R.id.item5, MotionEvent.ACTION_UP);
		assertEquals(2, tones.stops);
	}

	@Test
	public void keysStillWorkWhenTheDialerIsShownAgain() throws Exception {
		show();
		tones();
		// Removing and re-adding the dialer runs its detach and attach callbacks; if a released
		// generator were used afterwards, the Tones stub would throw on the press.
		root.removeView(dialer);
		root.addView(dialer);
		press(R.id.item2);
		assertEquals("2", display.getPhoneNumber());
	}

	@Test
	public void theTimerOfAnEndedCallDoesNotAddAContact() {
		// The attribute set turns on showCallDuration, so this display runs a call timer.
		DialerDisplay timer = new DialerDisplay(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.showCallDuration, "true").build());
		screen.setContentView(timer);
		timer.setPhoneNumber("3471200002");
		// A call starts and then ends, so the timer belongs to a finished call.
		timer.updateCallStatus(true);
		timer.updateCallStatus(false);
		timer.findViewById(R.id.addToContact).performClick();
		// getNextStartedActivity returns null when no activity was started, so clicking
		// add-to-contact must start none.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
