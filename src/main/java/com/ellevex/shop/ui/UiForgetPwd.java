/*
 * Resets a password using an SMS code. The user enters a mobile number and requests a code, which
 * POSTs to the verifications endpoint and starts a 90-second countdown on the button. They then
 * submit the new password twice with the code; the form is checked locally and sent as JSON. On
 * success, a Self event carrying the mobile, password and code is posted through EventBus, and the
 * screen closes. A remember checkbox saves or clears the mobile and password in this activity's
 * private preferences.
 */
package com.ellevex.shop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.receive.PasswordHelp;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.RegexUtil;
import com.ellevex.R;
import com.ellevex.shop.customview.TimeCountUtil;
import com.ellevex.shop.model.Self;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

public class UiForgetPwd extends BaseUi {

    private EditText mEditMobile;
    private EditText mEditPass;
    private EditText mEditPass2;
    private EditText mEditCode;
    private ImageView leftBackImage;
    private TextView regloginBtn;

    private TextView getCodeBtn;

    private UMShareAPI mShareAPI;
    private CheckBox mCheckBox;
    private SharedPreferences settings;

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action,
                            Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };


    /**
     * Forwards every activity result to UMShareAPI, fetching the instance again each time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mShareAPI = UMShareAPI.get(this);
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 0 of the saved data is used as the mobile to prefill. It is overwritten below when
        // "remember" is set.
        String[] datas = PasswordHelp.readPassword(getContext());
        String mobile=datas[0];
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.ui_forgetpwd);

        // getPreferences returns a file private to this activity, so the remember data is separate
        // from other screens' preferences.
        settings = getPreferences(MODE_PRIVATE);
        mEditMobile = (EditText) findViewById(R.id.app_reglogin_edit_mobile);
        mEditPass = (EditText) findViewById(R.id.app_reglogin_edit_pass);
        mEditPass2 = (EditText) findViewById(R.id.app_reglogin_edit_pass2);
        mEditCode = (EditText) findViewById(R.id.app_reglogin_edit_smscode);
        mCheckBox = (CheckBox)findViewById(R.id.app_reglogin_check_remember);

        leftBackImage=(ImageView)findViewById(R.id.left_back);
        getCodeBtn = (TextView) findViewById(R.id.app_get_code_btn);
        regloginBtn = (TextView) findViewById(R.id.app_reglogin_btn_submit);

        mEditMobile.setText(mobile);

        // With remember on, both the mobile and password fields are refilled from the saved
        // values.
        if (settings.getBoolean("remember", false)){
            mCheckBox.setChecked(true);
            mEditMobile.setText(settings.getString("mobile", ""));
            mEditPass.setText(settings.getString("password", ""));
        }

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            //这个是checkBox控件的点击事件回调方法. isChecked是否是选中状态
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every toggle. Checking the box saves whatever the fields hold at that
                // moment, so later edits are not stored until it is toggled again. Unchecking
                // clears both values. commit writes synchronously.
                SharedPreferences.Editor editor = settings.edit();
                if (mCheckBox.isChecked()) {
                    editor.putBoolean("remember", true);
                    editor.putString("mobile", mEditMobile.getText().toString());
                    editor.putString("password", mEditPass.getText().toString());
                } else {
                    editor.putBoolean("remember", false);
                    editor.putString("mobile", "");
                    editor.putString("password", "");
                }
                editor.commit();
            }
        });


        // One listener serves all three buttons and dispatches on the view id.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_back:
                        doFinish();
                        break;
                    case R.id.app_get_code_btn:
                        doGetCode();
                        break;
                    case R.id.app_reglogin_btn_submit:
                        doTaskResetPwd(v);
                        break;
                }
            }
        };



        //按钮点击事件
        getCodeBtn.setOnClickListener(mOnClickListener);
        leftBackImage.setOnClickListener(mOnClickListener);
        regloginBtn.setOnClickListener(mOnClickListener);

    }

    private void doGetCode() {
        //获取verify code
        //表单验证
        String mobile = mEditMobile.getText().toString();
        // The code is requested only for a number accepted by RegexUtil.isMobile; anything else
        // just shows a toast.
        Boolean isMobile = RegexUtil.isMobile(mobile);
        if (isMobile) {
            //进行获取code的网络操作
            OkHttpUtils.post().url("https://api.store.example/api/v1/verifications").
                    addParams("mobile", mEditMobile.getText().toString()).
                    buildRequest().build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    toast("验证码发送失败,快到有网的地方试试吧");
                }

                @Override
                public void onResponse(String response) {
                    toast("验证码发送成功");
                }
            });
            // The request is asynchronous, so this toast and the countdown start at once, whatever
            // the request's outcome.
            toast("正在发送验证码...");
            // 90000 ms in total with 1000 ms ticks gives 90 one-second steps shown on getCodeBtn.
            TimeCountUtil timeCountUtil = new TimeCountUtil(this, 90000, 1000, getCodeBtn);
            timeCountUtil.start();
        } else {
            toast("请输入正确的手机号");
        }


    }

    private void doTaskResetPwd(final View submitBtn) {
        //重置密码操作
        submitBtn.setEnabled(false);
        //表单验证
        String mobile = mEditMobile.getText().toString();
        // All must hold: a valid mobile, a password of at least 6 characters, a code of exactly 6
        // characters, and two matching passwords. For example, "abc123" with code "123456" passes,
        // while "abc12" fails.
        Boolean isValid = RegexUtil.isMobile(mobile) && mEditPass.getText().length() >= 6 && mEditCode.getText().length() == 6
                && mEditPass.getText().toString().equals(mEditPass2.getText().toString());
        if (isValid) {
            //进行重置密码的网络操作

            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("mobile", mEditMobile.getText().toString());
            urlParams.put("new_password", mEditPass.getText().toString());
            urlParams.put("sms_code", mEditCode.getText().toString());
            // The body is a JSON object with the keys mobile, new_password and sms_code.
            String json = JsonUtil.hashMapToJson(urlParams);

            OkHttpUtils.postString().url("https://api.store.example/api/v1/credentials/reset").addHeader("Content-type", "application/json").
                    mediaType(MediaType.parse("application/json; charset=utf-8")).
                    content(json).
                    buildRequest().build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
                    submitBtn.setEnabled(true);
                }

                @Override
                public void onResponse(final String response) {
                    submitBtn.setEnabled(true);
                    // Any response body containing the text "401" is reported as a wrong code;
                    // every other body counts as success.
                    if (response.contains("401")) {
                        AppUtil.toast("登录失败，验证码錯誤", getContext());
                    } else {
                        AppUtil.toast("重置密码成功", getContext());
                        // The new credentials are posted as a Self event, so any registered
                        // subscriber receives them before this screen finishes.
                        Self self=new Self();
                        self.pwd = mEditPass.getText().toString();
                        self.sms_code = mEditCode.getText().toString();
                        self.mobile = mEditMobile.getText().toString();
                        EventBus.getDefault().post(self);
                        finish();
                    }

                }
            });
        } else {
            submitBtn.setEnabled(true);
            toast("请输入6位以上的密码和正确的验证码!");
        }




    }


    @Override
    public void doFinish() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            doFinish();

        }
        return super.onKeyDown(keyCode, event);
    }

}
