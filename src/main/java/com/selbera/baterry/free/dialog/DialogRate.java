/*
 * Asks the user once to rate the app, remembering a yes in private SharedPreferences. The
 * constructor checks that flag and either calls the callback at once or shows the dialog. Either
 * button calls the callback and cancels the dialog, so the caller resumes the same way on both
 * paths; only the sure button stores the flag and opens the store page.
 */
package com.selbera.baterry.free.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selbera.baterry.free.R;

public class DialogRate extends Dialog implements View.OnClickListener {
    private SharedPreferences preferences;
    private DialogCallBack dialogCallBack;

    /**
     * Showing from the constructor means creating the object is what triggers the prompt; once
     * rated, callBack runs before the constructor returns.
     */
    public DialogRate(Context context, DialogCallBack dialogCallBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialogCallBack = dialogCallBack;
        preferences = getContext().getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
        if (checkRated()) {
            dialogCallBack.callBack();
        } else {
            show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);

        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.tv_later).setOnClickListener(this);
    }

    /**
     * Any registered view ends up here; only tv_sure rates, and then both buttons run the callback
     * before cancelling.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sure) {
            rateMyApplication(getContext());
        }
        dialogCallBack.callBack();
        cancel();
    }

    /**
     * The rated flag is written before the store is opened, so it is kept even if no app can
     * handle the market link, which is caught and logged.
     */
    private void rateMyApplication(Context mContext) {
        preferences.edit().putBoolean("rate", true).apply();
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the flag, which defaults to false when never set.
     */
    public boolean checkRated() {
        return preferences.getBoolean("rate", false);
    }

    /**
     * Lets the caller continue once the dialog is skipped, rated or put off.
     */
    public interface DialogCallBack {
        void callBack();
    }
}
