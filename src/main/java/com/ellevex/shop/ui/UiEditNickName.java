/*
 * Edits the signed-in user's nickname. The field is filled from the User passed under "user". Save
 * sends a PATCH to users/{id}, where the id comes from UserSingle rather than from the passed
 * User. On success the new nickname is posted as a User event and the screen closes through
 * doFinish.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.ellevex.R;
import com.ellevex.shop.model.User;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class UiEditNickName extends BaseUi implements View.OnClickListener {
    private TextView cancelTv, savenameTv;
    private EditText editNameEt;
    private ImageView leftBackImg;
    /**
     * Must arrive through the intent, because initView calls getNickname on it without a null
     * check.
     */
    private User user;

    private void initTitleBar() {
        View titletop = findViewById(R.id.id_title_bar);
        TextView titletext = (TextView) titletop.findViewById(R.id.title_text);
        leftBackImg = (ImageView) titletop.findViewById(R.id.left_back);
        titletext.setText("编辑昵称");
    }

    /**
     * Runs after initTitleBar, because it registers a listener on leftBackImg, which is bound
     * there.
     */
    private void initView() {
        cancelTv = (TextView) findViewById(R.id.cancel);
        savenameTv = (TextView) findViewById(R.id.save_name);
        editNameEt = (EditText) findViewById(R.id.nick_name_et);
        editNameEt.setText(user.getNickname());
        // A single anonymous listener serves cancel, the back arrow and save, and registering it
        // replaces any listener set earlier on those views.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        finish();
                        break;
                    case R.id.left_back:
                        finish();
                        break;
                    case R.id.save_name:
                        netEditNickName();
                        break;
                }
            }
        };
        cancelTv.setOnClickListener(mOnClickListener);

        savenameTv.setOnClickListener(mOnClickListener);
        leftBackImg.setOnClickListener(mOnClickListener);
    }

    /**
     * Covers left_back and save_name with the same actions as the listener in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;

            case R.id.save_name:
                netEditNickName();
                break;

        }
    }

    private void netEditNickName() {
        String idstr = UserSingle.getUserNoUi(this).get_id();
        String token = UserSingle.getTokenNoUi(this);
        // Final so the callback can post it. Only the nickname is set, so the JSON body carries
        // that change alone.
        final User userTemp = new User();
        userTemp.setNickname(editNameEt.getText().toString());
        String content = JsonUtil.toJson(userTemp);
        OkHttpUtils.patch().url("https://api.shop.example/api/v1/users/" + idstr)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content)).buildRequest().build().execute(new StringCallback()

        {
            @Override
            public void onError(Call call, Exception e) {
                AppUtil.toast("编辑昵称错误", getContext());
            }

            @Override
            public void onResponse(String response) {
                AppUtil.toast("编辑昵称成功", getContext());
                // Subscribers to User events get an object holding just the new nickname.
                EventBus.getDefault().post(userTemp);
                doFinish();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_edit_name);
        user = (User) getIntent().getSerializableExtra("user");
        initTitleBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the first back press doFinish runs, and the key still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
