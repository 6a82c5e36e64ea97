/*
 * Keeps the process's one list of registrations (event, listener, group), reached through
 * INSTANCE. register and unregister change the list under the instance's lock. notifyDataChanged
 * picks out the listeners that match both the event and the group under that lock, then calls them
 * on the sender's thread after releasing it.
 */
package com.xiuba.lib.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Carries events between the app's parts: listeners register for an event (in a group of
 * listeners, the default one unless given) and are told each time it is sent.
 */
public final class DataCenter {
	private static final DataCenter INSTANCE = new DataCenter();

	/**
	 * All three fields are matched by identity (==), not by equals.
	 */
	private static final class Registration {
		final DataEvent event;
		final DataChangeListener listener;
		final DataKeys key;

		Registration(DataEvent event, DataChangeListener listener, DataKeys key) {
			this.event = event;
			this.listener = listener;
			this.key = key;
		}
	}

	private final List<Registration> mRegistrations = new ArrayList<Registration>();

	private DataCenter() {
	}

	public static DataCenter getInstance() {
		return INSTANCE;
	}

	public void register(DataEvent event, DataChangeListener listener) {
		register(event, listener, DataKeys.getDefault());
	}

	public synchronized void register(DataEvent event, DataChangeListener listener, DataKeys key) {
		// A triple that is already present is skipped, so registering twice still gives one call
		// per send.
		for (Registration registration : mRegistrations) {
			if (registration.event == event && registration.listener == listener && registration.key == key) {
				return;
			}
		}
		mRegistrations.add(new Registration(event, listener, key));
	}

	/** Removes the listener from every event. */
	public synchronized void unregister(DataChangeListener listener) {
		// Removing through the iterator avoids a ConcurrentModificationException, and it drops the
		// listener from every group.
		for (Iterator<Registration> it = mRegistrations.iterator(); it.hasNext();) {
			if (it.next().listener == listener) {
				it.remove();
			}
		}
	}

	public void notifyDataChanged(DataEvent event) {
		notifyDataChanged(event, null);
	}

	public void notifyDataChanged(DataEvent event, Object data) {
		notifyDataChanged(event, data, DataKeys.getDefault());
	}

	public void notifyDataChanged(DataEvent event, Object data, DataKeys key) {
		// Calling the listeners outside the lock lets one register or unregister inside
		// onDataChanged without breaking this loop. When nothing matches, no listener is called.
		List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();
		synchronized (this) {
			for (Registration registration : mRegistrations) {
				if (registration.event == event && registration.key == key) {
					listeners.add(registration.listener);
				}
			}
		}
		for (DataChangeListener listener : listeners) {
			listener.onDataChanged(event, data);
		}
	}
}
