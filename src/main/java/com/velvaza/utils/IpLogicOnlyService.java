/*
 * Runs IPlogic with a callback that cancels SampleAlarmReceiver's retry alarm when a report
 * succeeds or the IP hasn't changed.
 */
package com.velvaza.utils;

import android.content.Context;

import com.velvaza.interfaces.iPcallBack;
import com.velvaza.receivers.SampleAlarmReceiver;

/**
 * IPlogic for the background service: no UI, and the retry alarm is cancelled once the server
 * has the IP.
 */
public class IpLogicOnlyService {

    Context context;

    public IpLogicOnlyService(Context context) {
        this.context = context;
    }

    public void ipMethod() {
        new IPlogic(context).ipMethod(new iPcallBack() {
            @Override
            public void myIpCallBack(String result) {
                // Results are handled in the order they arrive. A later "starting_alarm" from
                // another account means IPlogic sets the alarm again after an earlier cancel, and
                // other results leave the alarm as it is.
                if (result.startsWith("success_") || result.equals("no_ipchange"))
                    SampleAlarmReceiver.getInstance().cancelAlarm(context);
            }
        });
    }
}
