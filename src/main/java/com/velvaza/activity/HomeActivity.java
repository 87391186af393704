/*
 * Lists every stored account through OtpsAdapter and rebinds the list once a second so the shown
 * codes stay current. onCreate builds the adapter from DatabaseHandler and wires the add button to
 * QR registration and the pull button to PullActivity. It also asks MyApplication for associated
 * users and reloads the list when that call reports success. onResume starts the one-second tick
 * and registers the network receiver; onPause undoes both, so the tick runs only while the screen
 * is in front.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.adapter.OtpsAdapter;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.iPcallBack;

/**
 * Lists the stored accounts with their codes, re-bound every second.
 */
public class HomeActivity extends AppCompatActivity {

    private static final long TICK_MS = 1000;

    RecyclerView recyclerView;
    OtpsAdapter adapter;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself after each run, making a repeating timer on the main looper;
     * notifyDataSetChanged rebinds every row without reading the database again.
     */
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        recyclerView = findViewById(R.id.recyclerview_otps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadAccounts();
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().intentTransaction(HomeActivity.this, RegisterActivityUsingQR.class, null);
            }
        });
        findViewById(R.id.btn_pull).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().intentTransaction(HomeActivity.this, PullActivity.class, null);
            }
        });
        MyApplication.getInstance().getAssociatedUsers(this, new iPcallBack() {
            @Override
            public void myIpCallBack(String result) {
                // The reply is compared with the success string ignoring case; only then is the
                // list rebuilt from the database.
                if (result.equalsIgnoreCase(getString(R.string.success)))
                    loadAccounts();
            }
        });
    }

    private void loadAccounts() {
        // A new adapter each time; the tick reads the adapter field on every run, so it always
        // refreshes the latest one.
        adapter = new OtpsAdapter(this, DatabaseHandler.getInstance(this).getAllCred());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(MyApplication.getInstance().getNetworkBroadCastReceiver(), MyApplication.getInstance().getIntentFilter());
        // Posting here and removing in onPause keeps exactly one pending tick; without the
        // removeCallbacks, each resume would start another loop.
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(tick);
        unregisterReceiver(MyApplication.getInstance().getNetworkBroadCastReceiver());
        super.onPause();
    }
}
