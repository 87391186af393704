/*
 * Dialog with no window title and the dailog_layout_three content; it exposes its title, message,
 * OK and Cancel text views so callers set the texts and click handlers themselves.
 */
package com.velvaza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.velvaza.innodata.R;

/**
 * A dialog with a title, a message, OK and Cancel; type 2 is the only layout the app uses.
 */
public class CustomDialog extends Dialog {

    private final TextView mTvTitle, mTvMsg, mIvOk, mIvCancel;

    public CustomDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dailog_layout_three);
        // The views are looked up after setContentView, which has to come first for findViewById
        // to find them.
        mTvTitle = findViewById(R.id.txt_head);
        mTvMsg = findViewById(R.id.txt_sub_head);
        mIvOk = findViewById(R.id.ok_txt);
        mIvCancel = findViewById(R.id.btn_cancel);
    }

    public TextView getmTvTitle() {
        return mTvTitle;
    }

    public TextView getmTvMsg() {
        return mTvMsg;
    }

    public TextView getmIvOk() {
        return mIvOk;
    }

    public TextView getmIvCancel() {
        return mIvCancel;
    }
}
