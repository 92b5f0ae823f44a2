/*
 * Listens for connectivity broadcasts and sets the session manager's networkLost flag when the
 * reported network is unavailable; it only ever sets that flag to true. wasOffline and wasOnline
 * track the last reported state and flip once for each change.
 */
package com.alnorel.wordfindlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStateChanged extends BroadcastReceiver {

    SessionManager controller;
    GameApiClient apiClient;
    boolean wasOffline = false;
    boolean wasOnline = false;

    public NetworkStateChanged(SessionManager controller,
                               GameApiClient apiClient)
    {
        this.controller = controller;
        this.apiClient = apiClient;
    }

    @Override
    public void onReceive(final Context context,final Intent intent)
    {
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if(info.isAvailable()== false)
            {
                controller.networkLost = true;

                // The two flags are exclusive; each branch flips them only on a change, so
                // repeated broadcasts of the same state do nothing more.
                if(!wasOffline)
                {
                     wasOffline = true;
                     wasOnline = false;
                }
            }
            else
            {
                if(!wasOnline)
                {
                     wasOnline = true;
                     wasOffline = false;
                }
             }
        }
	}
}
