/*
 * Base for Android services that track network connectivity in two static flags shared by every
 * subclass instance. Creation seeds the interrupted flag from the current connection state, then
 * starts the connectivity listener and registers for its callbacks. Destruction undoes both.
 * Subclasses poll the flags through the static accessors.
 */
package com.dorvira.model.io;

import android.app.Service;

import com.dorvira.android.io.NetworkConnectivityListener;

public abstract class DorviRaService extends Service implements NetworkConnectivityListener.NetworkListener {

	private static volatile boolean mInterrupted, mWasInterrupted;
	protected Object mConnectionSyncObject = new Object();
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInterrupted = !NetworkConnectivityListener.connectivityListener().hasConnection();
		NetworkConnectivityListener.connectivityListener().startListening();		  			    			    		
    	NetworkConnectivityListener.connectivityListener().registerListener(this);
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();		
    	NetworkConnectivityListener.connectivityListener().unregisterListener(this);
    	NetworkConnectivityListener.connectivityListener().stopListening();
    }

	@Override
	public void onConnected() {
		synchronized (mConnectionSyncObject) {
			if (mInterrupted) {
				mInterrupted = false;
			}
			// Set on every connect callback, even without a prior disconnect, and cleared again by
			// onDisconnected.
			mWasInterrupted = true;
		}

	}

	@Override
	public void onDisconnected() {
		synchronized (mConnectionSyncObject) {
			if (!mInterrupted)
				mInterrupted = true;
			mWasInterrupted = false;
		}

	}
	
	protected static boolean interrupted() {
		return mInterrupted;
	}

	protected static boolean wasInterrupted() {
		return mWasInterrupted;
	}

}
