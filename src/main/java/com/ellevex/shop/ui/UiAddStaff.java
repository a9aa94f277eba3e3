/*
 * Creates a new staff member or edits an existing one, depending on whether the intent carries a
 * serialized StaffOne under "staffOne". onCreate registers with EventBus, reads that extra, then
 * binds the title bar, form and click handling before filling the form from the existing record.
 * The avatar row opens a single-image picker, and a HashMap event with key "shoplogo" sets the
 * avatar URL and preview. Confirm checks the phone number, then sends a PATCH in edit mode or a
 * POST in add mode. On success it posts a "refreshMe" event and closes.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.single.UserSingle;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.ui.ImagePickerListener;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.PermissionUtil;
import com.app.demos.util.RegexUtil;
import com.ellevex.R;
import com.ellevex.shop.model.StaffOne;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 添加新职员界面
 */
public class UiAddStaff extends BaseUi {

    private EditText phoneEt, aliasNameEt;
    private Button confirmBt;

    private TextView titletext;
    private TextView add_commo;
    private ImageView left_back;
    //头像布局
    private RelativeLayout touxiang;
    //头像
    private ImageView avatarIv;
    //头像地址
    private String avatarUrl;
    /**
     * Null means add mode. When set, its _id builds the PATCH URL and its _etag goes into
     * If-Match.
     */
    private StaffOne staffOne;

    /**
     * Must run before initHead, which sets titletext. initData later replaces this back listener
     * with a shared one that also finishes.
     */
    private void initTitleBar() {
        titletext = (TextView) findViewById(R.id.title_text);
        left_back = (ImageView) findViewById(R.id.left_back);
        add_commo = (TextView) findViewById(R.id.add_member);
        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initHead() {
        aliasNameEt = (EditText) findViewById(R.id.alias_name_et);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        confirmBt = (Button) findViewById(R.id.confirm_addstaff_bt);
        touxiang = (RelativeLayout) findViewById(R.id.touxiang);
        avatarIv = (ImageView) findViewById(R.id.touxiang_shezhi);
        // The mode chosen here also decides, in initData, which request confirm sends.
        if (staffOne == null) {
            titletext.setText("添加新职员");
            confirmBt.setText("确认添加");
        } else {
            titletext.setText("修改职员信息");
            confirmBt.setText("确认修改");
        }
    }


    /**
     * One listener serves the confirm button, back arrow and avatar row, dispatching on view id.
     */
    private void initData() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.touxiang:
                        doEditTouXiang();
                        break;
                    case R.id.confirm_addstaff_bt:
                        // An invalid number shows "enter a correct phone number" and breaks out of
                        // the switch, so no request is sent.
                        if (!RegexUtil.isMobile(phoneEt.getText().toString())) {
                            AppUtil.toast("请输入正确的手机号", getContext());
                            break;
                        }
                        if (staffOne != null) {
                            netModifyStaffRequest();
                        } else {
                            netAddStaffRequest();
                        }
                        break;
                    case R.id.left_back:
                        finish();
                        break;
                }
            }
        };
        confirmBt.setOnClickListener(mOnClickListener);
        left_back.setOnClickListener(mOnClickListener);
        touxiang.setOnClickListener(mOnClickListener);
    }


    /**
     * Requests camera permission, then opens the single-image gallery with request code 0, passing
     * avatarIv to the picker listener.
     */
    private void doEditTouXiang() {
        PermissionUtil.cameraPermission(this);
        GalleryFinal.openGallerySingle(0, new ImagePickerListener(getContext(), avatarIv));
    }

    /**
     * Every HashMap<String, String> posted on the default bus reaches here, including this
     * screen's own "refreshMe" events; only the "shoplogo" key has an effect.
     */
    @Subscribe
    public void onEventMainThread(HashMap<String, String> hashMap) {
        if (hashMap.containsKey("shoplogo")) {
            avatarUrl = hashMap.get("shoplogo");
            // The "?size=100x100" suffix is the same one used in staffOne2UI and after a
            // successful edit.
            new AppImageLoad().showImageAsyn10(avatarIv, avatarUrl + "?size=100x100", R.drawable.face, getContext());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_staff);
        // Registered before any picker can open, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        staffOne = (StaffOne) getIntent().getSerializableExtra("staffOne");
        initTitleBar();
        initHead();
        initData();
        // Runs last because it writes into views bound by initHead.
        staffOne2UI();
    }


    private void staffOne2UI() {
        if (staffOne != null) {
            aliasNameEt.setText(staffOne.getAlias_name());
            phoneEt.setText(staffOne.getMobile());
            // Seeding avatarUrl from the record means an edit without a new pick still sends the
            // current avatar.
            avatarUrl = staffOne.getAvatar_uri();
            new AppImageLoad().showImageAsyn10(avatarIv, avatarUrl + "?size=100x100", R.drawable.face, getContext());

        }

    }


    private void netModifyStaffRequest() {
        // Blocks a second submit until a callback re-enables the button.
        confirmBt.setEnabled(false);
        String url = "https://api.shop.example/api/v1/staffs/" + staffOne.get_id();
        String token = UserSingle.getTokenNoUi(this);
        // A fresh object carries only alias, mobile and, when known, the avatar, rather than the
        // whole received record.
        StaffOne modified = new StaffOne();
        modified.setAlias_name(aliasNameEt.getText().toString());
        modified.setMobile(phoneEt.getText().toString());
        if (avatarUrl != null) {
            modified.setAvatar_uri(avatarUrl);

        }
        String json = JsonUtil.toJson(modified);
        // If-Match with the record's etag makes the PATCH conditional on the server's current
        // version.
        OkHttpUtils.patch().url(url).addHeader("Authorization", "Bearer " + token)
                .addHeader("If-Match", staffOne.get_etag())
                .addHeader("Content-type", "application/json")
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).buildRequest().build().execute(
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AppUtil.toast("修改职员失败,再试一次吧!", getContext());
                        confirmBt.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response) {
                        confirmBt.setEnabled(true);
                        new AppImageLoad().showImageAsyn10(avatarIv, avatarUrl + "?size=100x100",
                                R.drawable.face, getContext());
                        // Key "refreshMe" with value "refreshStaff" is the refresh signal also
                        // sent after an add.
                        HashMap<String, String> event = new HashMap<String, String>();
                        event.put("refreshMe", "refreshStaff");
                        EventBus.getDefault().post(event);
                        AppUtil.toast("修改职员成功", getContext());
                        finish();
                    }
                });
    }


    private void netAddStaffRequest() {
        confirmBt.setEnabled(false);
        String url = "https://api.shop.example/api/v1/staffs";
        String token = UserSingle.getTokenNoUi(this);
        // This local shadows the field, so the field stays null in add mode.
        StaffOne staffOne = new StaffOne();
        staffOne.setAlias_name(aliasNameEt.getText().toString());
        staffOne.setMobile(phoneEt.getText().toString());
        staffOne.setStore_id(ShopBeanSingle.getShopBean().get_id());
        // Unlike the modify path, this is set even when no avatar was picked and avatarUrl is
        // still null.
        staffOne.setAvatar_uri(avatarUrl);
        String json = JsonUtil.toJson(staffOne);
        OkHttpUtils.postString().url(url).addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-type", "application/json")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(json)
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                confirmBt.setEnabled(true);
                AppUtil.toast("添加职员没有成功,再试一次吧!", getContext());
            }

            @Override
            public void onResponse(String response) {
                HashMap<String, String> event = new HashMap<String, String>();
                event.put("refreshMe", "refreshStaff");
                EventBus.getDefault().post(event);
                confirmBt.setEnabled(true);
                AppUtil.toast("添加职员成功", getContext());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * On the first back press (repeat count 0) doFinish runs, and the key still goes on to the
     * default handling. Held-key repeats skip doFinish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
