/*
 * Tracks network connectivity for the app through one shared instance obtained from
 * connectivityListener(). startListening registers a broadcast receiver for connectivity changes
 * on the engine's context. stopListening unregisters it and clears the cached network details, and
 * the mListening flag makes repeated start or stop calls harmless. On each connectivity broadcast
 * received while listening, the receiver recomputes mState from the active network and calls
 * onConnected or onDisconnected on each registered NetworkListener. hasConnection is a separate
 * on-demand check that queries all networks directly instead of using broadcast state.
 */
package com.dorvira.android.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dorvira.android.DorviRaEngine;

import java.util.ArrayList;
import java.util.List;

public class NetworkConnectivityListener
{
    private static final String TAG = "NetworkListener";

    private static final boolean DBG = false;

    /**
     * Registered callbacks in a plain list: adding the same listener twice makes it notified
     * twice, and one remove drops only one occurrence.
     */
    private List<NetworkListener> mListeners;
    private boolean mListening;
    private String mReason;
    private boolean mIsFailover;
    private NetworkInfo mNetworkInfo;
    private NetworkInfo mOtherNetworkInfo;
    private ConnectivityBroadcastReceiver mReceiver;
    private static NetworkConnectivityListener mInstance;

    public void registerListener(NetworkListener listener)
    {
    	mListeners.add(listener);
    }
    
    public void unregisterListener(NetworkListener listener)
    {
    	mListeners.remove(listener);
    }
    
    /**
     * Private so instances come only from connectivityListener(); mState stays UNKNOWN until the
     * first broadcast after startListening.
     */
    private NetworkConnectivityListener()
    {
    	mListeners = new ArrayList<NetworkConnectivityListener.NetworkListener>();
        mState = State.UNKNOWN;
        mReceiver = new ConnectivityBroadcastReceiver();
    }
    
    /**
     * Creates the instance on first use; synchronized so concurrent first calls still share a
     * single object.
     */
    public static synchronized NetworkConnectivityListener connectivityListener()
    {
    	if ( mInstance == null )
    	{
    		mInstance = new NetworkConnectivityListener();
    	}
    	
    	return mInstance;
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED, and false when none does or when the
     * service or network list is unavailable. When the engine has no context yet it returns true,
     * so callers treat an unknown situation as connected.
     */
    public boolean hasConnection()
    {
    	if (DorviRaEngine.engine().context() != null)
    	{
	    	ConnectivityManager connectivityManager = (ConnectivityManager) DorviRaEngine.engine().context().getSystemService(Context.CONNECTIVITY_SERVICE);
	    	if (connectivityManager != null)
	    	{
		        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		        if (networkInfo != null) 
		        {
		        	for (NetworkInfo info : networkInfo ) 
		        	{
		        		if (info.getState() == NetworkInfo.State.CONNECTED) 
		        		{
		        			return true;
		        		}
		        	}
		        }
	    	}
    	
	        return false;
    	}
    	
    	return true;
    }

    /**
     * The flag prevents registering the same receiver twice; the engine context must be set before
     * this is called.
     */
    public synchronized void startListening() 
    {
        if (!mListening) 
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            DorviRaEngine.engine().context().registerReceiver(mReceiver, filter);
            mListening = true;
        }
    }

    /**
     * Unregisters only when registered, because Android throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public synchronized void stopListening() 
    {
        if (mListening) 
        {
            DorviRaEngine.engine().context().unregisterReceiver(mReceiver);
            // Resets the cached details so no stale values are reported after listening stops.
            mNetworkInfo = null;
            mOtherNetworkInfo = null;
            mIsFailover = false;
            mReason = null;
            mListening = false;
        }
    }

    public NetworkInfo getNetworkInfo() 
    {
        return mNetworkInfo;
    }
    
    public NetworkInfo getOtherNetworkInfo() 
    {
        return mOtherNetworkInfo;
    }

    public boolean isFailover()
    {
        return mIsFailover;
    }

    public String getReason() 
    {
        return mReason;
    }

    /**
     * This enum represents the state of connectivity
     */
    public static enum State {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }

    private State mState;

    /**
     * Return the NetworkConnectivityListener State
     */
    public State getState()
    {
        return mState;
    }

    /**
     * This interface defines what a class must implement if it wants to
     * receive callbacks in the event of a change in network connectivity.
     */
    public interface NetworkListener 
    {
        void onConnected();
        void onDisconnected();
    }

    private class ConnectivityBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            // Drops unexpected actions and any broadcast that arrives after stopListening, logging
            // the current state instead of notifying listeners.
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || 
                mListening == false) 
            { 
                Log.w(TAG, "onReceived() called with " + mState.toString() + " and " + intent);
                return;
            }

            ConnectivityManager manager = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // CONNECTING counts as connected, so listeners can get onConnected before the link can
            // carry traffic.
            boolean connected = info != null && info.isConnectedOrConnecting();

            // Notifiy clients
            mState = connected ? State.CONNECTED : State.NOT_CONNECTED;
            
            // Iterates over a copy so a listener may register or unregister inside its callback
            // without a ConcurrentModificationException.
            for (NetworkListener listener : new ArrayList<NetworkListener>(mListeners))
            {
            	if ( mState == State.CONNECTED )
            	{
            		listener.onConnected();
            	}
            	else if ( mState == State.NOT_CONNECTED )
            	{
            		listener.onDisconnected();
            	}
            }
        }
    }
}
