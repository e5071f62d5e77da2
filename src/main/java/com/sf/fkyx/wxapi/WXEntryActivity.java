package com.sf.fkyx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sf.flat.social.social.core.SocialHandler;

/**
 * The activity WeChat answers to (its convention: manifest package + .wxapi.WXEntryActivity):
 * hands each answer to SocialHandler and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialHandler.handleWXIntent(this, getIntent());
        // The activity has no screen of its own, so it closes as soon as the answer is handed on.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This keeps getIntent() in step with the answer being handled.
        setIntent(intent);
        SocialHandler.handleWXIntent(this, intent);
        finish();
    }
}
