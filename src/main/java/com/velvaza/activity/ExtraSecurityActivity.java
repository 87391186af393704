/*
 * Shows and answers a login request exactly as RequestActivity does, only with its own layout.
 */
package com.velvaza.activity;

import com.velvaza.innodata.R;

/**
 * A login request raised from an unknown Wi-Fi network, answered as RequestActivity answers.
 */
public class ExtraSecurityActivity extends RequestActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_extra_security;
    }
}
