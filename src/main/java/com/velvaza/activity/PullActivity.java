/*
 * Lets the user pick one of the stored accounts and see its pending requests fetched from its
 * server. The upper list shows every account from DatabaseHandler; a tap makes that account
 * current in MyApplication, rebinds the list and calls loadRequests again. loadRequests first
 * empties the request list. If the current account has an app IP, it sends
 * "requestSession_getPullNotifications.action" and shows the decrypted JSON array through
 * PullAdapter. tv_noItem is visible whenever the shown list is empty.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.adapter.PullAdapter;
import com.velvaza.adapter.SimpleTextViewAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.OnItemClickListener;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.ServerRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The accounts with an app IP (a tap makes one current) and the current account's unanswered
 * requests.
 */
public class PullActivity extends AppCompatActivity {

    RecyclerView rvRequests;
    View tvNoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull);
        rvRequests = findViewById(R.id.rv_logs);
        rvRequests.setLayoutManager(new LinearLayoutManager(this));
        tvNoItem = findViewById(R.id.tv_noItem);
        final ArrayList<Credentials> accounts = DatabaseHandler.getInstance(this).getAllCred();
        final RecyclerView rvAccounts = findViewById(R.id.recyclerview);
        rvAccounts.setLayoutManager(new LinearLayoutManager(this));
        rvAccounts.setAdapter(new SimpleTextViewAdapter(this, accounts, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MyApplication.getInstance().setCurrentCredentials(PullActivity.this, accounts.get(position));
                // Rebinds every account row once the current account has changed.
                rvAccounts.getAdapter().notifyDataSetChanged();
                loadRequests();
            }
        }));
        loadRequests();
    }

    void loadRequests() {
        // Clearing first means the previous account's requests never stay on screen while a new
        // fetch is pending, or when the new account has no server.
        showRequests(new ArrayList<NotificationModel>());
        Credentials credentials = MyApplication.getInstance().getCurrentCredentials(this);
        // Without an app IP there is no server to ask, so the list stays empty and tv_noItem
        // shows.
        if (credentials.getAppIp() == null || credentials.getAppIp().isEmpty())
            return;
        try {
            final ServerRequest request = new ServerRequest();
            request.send(this, credentials, "requestSession_getPullNotifications.action", ServerRequest.payload(this, credentials), true,
                    new iPcallBack() {
                        @Override
                        public void myIpCallBack(String result) {
                            try {
                                // The TypeToken keeps the element type so Gson builds
                                // NotificationModel objects and not maps; a reply that fails to
                                // decrypt or parse goes to validationCheck.
                                ArrayList<NotificationModel> list = new Gson().fromJson(request.decrypt(result),
                                        new TypeToken<ArrayList<NotificationModel>>() {
                                        }.getType());
                                showRequests(list);
                            } catch (Exception e) {
                                MyApplication.getInstance().validationCheck(PullActivity.this, result);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRequests(ArrayList<NotificationModel> list) {
        rvRequests.setAdapter(new PullAdapter(this, list));
        // Example: an empty reply array makes list.isEmpty() true, so the no-item view shows over
        // an empty RecyclerView.
        tvNoItem.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
