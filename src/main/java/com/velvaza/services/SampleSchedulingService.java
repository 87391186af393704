/*
 * Handles each intent on a worker thread, including the wakeful start sent by the alarm receiver,
 * by running one IpLogicOnlyService.ipMethod pass with the application context.
 */
package com.velvaza.services;

import android.app.IntentService;
import android.content.Intent;

import com.velvaza.utils.IpLogicOnlyService;

public class SampleSchedulingService extends IntentService {

    public SampleSchedulingService() {
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        IpLogicOnlyService ipLogic = new IpLogicOnlyService(getApplicationContext());
        ipLogic.ipMethod();
    }

}
