/*
 * Carries an event id between activities through an EventHolder, reading the "event_id" extra on
 * create and copying it onto outgoing intents.
 */
package com.allavo.ui;

import android.content.Intent;

import com.allavo.interfaces.EventHolder;

public class AMDEventTakeCarer {
	private EventHolder holder;
	
	public AMDEventTakeCarer (EventHolder holder) {
		this.holder = holder;
	}

	public EventHolder getHolder() {
		return holder;
	}

	public void setHolder(EventHolder holder) {
		this.holder = holder;
	}
	
	public void takeCareOnCreate (Intent intent) {
		// A null intent leaves the holder's current id untouched.
		if (intent != null) {
			holder.setEventId(intent.getStringExtra("event_id"));
		}
	}
	
	public void onTakeCareStartComponent (Intent intent) {
		// put extras for the intent we are going to start
		if (holder.getEventId() != null) {
			intent.putExtra("event_id", holder.getEventId());
		}
	}
}
