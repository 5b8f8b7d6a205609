package com.belderen.models;

import com.belderen.models.recentCall.RecentCallItemInterface;

/* Una chiamata del registro: ora di inizio (millisecondi) e durata (millisecondi) */
public class CallEntry implements RecentCallItemInterface {

	private long timeCall;
	private float duration;

	public CallEntry(long timeCall, float duration) {
		this.timeCall = timeCall;
		this.duration = duration;
	}

	public long getTimeCall() {
		return timeCall;
	}

	public float getDuration() {
		return duration;
	}
}
