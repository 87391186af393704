/*
 * On each broadcast, logs a network-change line, builds an IPlogic for the receiving context and
 * runs its ipMethod with a null argument.
 */
package com.velvaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvaza.utils.IPlogic;

public class InternetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("chnage in network", "yes");
        IPlogic ipLogic = new IPlogic(context);
        ipLogic.ipMethod(null);

    }
}
