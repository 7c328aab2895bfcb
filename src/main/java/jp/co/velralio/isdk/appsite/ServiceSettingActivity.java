/*
 * An activity with no screen of its own that sends the user to region settings. When it starts, it
 * opens an appsite URI naming the region settings fragment and then finishes itself. Every
 * lifecycle callback logs its own name under one shared tag.
 */
package jp.co.velralio.isdk.appsite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class ServiceSettingActivity extends FragmentActivity {

    private final String TAG = "AppSite";

    /**
     * Only delegates to the superclass, so results from launched activities are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, ServiceSettingActivity.class.getSimpleName() + ":onCreate");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, ServiceSettingActivity.class.getSimpleName() + ":onDestory");

    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, ServiceSettingActivity.class.getSimpleName() + ":onPause");

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, ServiceSettingActivity.class.getSimpleName() + ":onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, ServiceSettingActivity.class.getSimpleName() + ":onStart");

        // This runs on every start, so the redirect happens each time the activity becomes
        // visible, not only on first creation.
        startMainActivity();

        // Finishing after the launch replaces this activity with the target screen.
        ServiceSettingActivity.this.finish();

    }

    private void startMainActivity() {

        // The target is found by intent resolution on the appsite scheme, not by class.
        Uri uri = Uri.parse("appsite://launch?fragment=RegionSettingFragment");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, ServiceSettingActivity.class.getSimpleName() + ":onStop");

    }

    @Override
    public void finish() {
        super.finish();

        Log.d(TAG, ServiceSettingActivity.class.getSimpleName() + ":finish");

    }

}
