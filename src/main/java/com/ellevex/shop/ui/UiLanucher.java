/*
 * Launch screen that tags the push registration with "android" and the app version, then either
 * opens the first-run guide or shows a splash for two seconds before opening UiRegLogin. The
 * delayed step is posted on a Handler, and onDestroy removes it, so login opens only if the splash
 * is still alive.
 */
package com.ellevex.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.app.demos.util.AppUtil;
import com.app.demos.util.SPUtils;
import com.ellevex.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Lanucher 界面
 */
public class UiLanucher extends AppCompatActivity {

    /**
     * Built as a field, so it is bound to the looper of the thread that creates the activity, and
     * the delayed runnable runs there.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        String appVer = AppUtil.getVersion(this);
        Set<String> tags = new HashSet<String>();
        tags.add("android");
        tags.add(appVer);
        // Tags are the platform name and the current version string; the result callback is
        // ignored.
        JPushInterface.setTags(this, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });

        //首次打开标记被强制置为false，引导页不再显示
        SPUtils.put(this,"first_open",false);
        Boolean isFirstOpen = (Boolean) SPUtils.get(this, "first_open", true);
        if(isFirstOpen){
            Intent intent = new Intent(this,UiFirstGuide.class);
            startActivity(intent);
            finish();
        }else{
            setContentView(R.layout.ui_lanucher);
            // Waits 2000 ms before leaving the splash.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterHomeActivity();
                }
            }, 2000);
        }

    }

    @Override
    protected void onDestroy() {
        // Left before the delay is over: the login screen is not opened.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void doUpdate() {
        AppUtil.updateAlertDialog(getBaseContext());
    }

    private void enterHomeActivity() {
        // Finishing here removes the splash from the back stack, so back from login does not
        // return to it.
        Intent intent = new Intent(this, UiRegLogin.class);
        startActivity(intent);
        finish();
    }
}
