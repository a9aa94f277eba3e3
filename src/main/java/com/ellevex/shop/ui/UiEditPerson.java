/*
 * Shows the signed-in user's nickname and avatar, and sends taps to avatar picking, nickname
 * editing or address management. onCreate reads the user from UserSingle, fills the views and
 * registers with EventBus. onResume attaches the click listeners, and onDestroy unregisters.
 * Changes come back as events: a User event carries a new nickname, and a HashMap event carries an
 * image address under "shoplogo", which is PATCHed to the user resource. Both handlers update the
 * cached user in UserSingle and rewrite the "userjson" preference so the stored session matches
 * it.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.app.demos.base.BaseUi;
import com.app.demos.single.UserSingle;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.ui.ImagePickerListener;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.PermissionUtil;
import com.app.demos.util.SPUtils;
import com.ellevex.R;
import com.ellevex.shop.model.User;
import com.ellevex.shop.model.UserBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UiEditPerson extends BaseUi implements View.OnClickListener {
    private RelativeLayout set_name;
    private RelativeLayout touxiang;
    private RelativeLayout product_location;
    private TextView titletext;
    private ImageView leftBackImg;
    private TextView nicknameTv;
    private ImageView avatarIv;

    /**
     * Loaded once in onCreate. It is handed to the nickname screen, and its id forms the PATCH
     * path for avatar changes.
     */
    private User user;

    /**
     * The title view is only a local here. The back button is kept in leftBackImg because onResume
     * attaches a listener to it, so this must run before onResume.
     */
    private void initTitleBar() {
        View titletop = findViewById(R.id.id_title_bar);
        TextView titletext = (TextView) titletop.findViewById(R.id.title_text);
        leftBackImg = (ImageView) titletop.findViewById(R.id.left_back);
        titletext.setText("个人信息");
    }

    /**
     * These lookups must come before setNetModel2Person and onResume, which both dereference the
     * fields.
     */
    private void initView() {
        set_name = (RelativeLayout) findViewById(R.id.set_name);
        touxiang = (RelativeLayout) findViewById(R.id.touxiang);
        product_location = (RelativeLayout) findViewById(R.id.product_location);

        nicknameTv = (TextView) findViewById(R.id.final_name);
        avatarIv = (ImageView) findViewById(R.id.touxiang_shezhi);
    }

    /**
     * Only the views registered in onResume reach this switch; any other id falls to the empty
     * default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.touxiang:
                doEditTouXiang();
                break;
            case R.id.left_back:
                finish();
                break;
            case R.id.set_name:
                doEditNickName();
                break;
            case R.id.product_location:
                doEditShouHuoDiZhi();
                break;
            default:
                break;
        }
    }


    /**
     * Asks for camera permission, then opens a single-image picker with request code 0. The picked
     * image is handled by ImagePickerListener, which is given avatarIv.
     */
    private void doEditTouXiang() {
        PermissionUtil.cameraPermission(this);
        GalleryFinal.openGallerySingle(0, new ImagePickerListener(getContext(), avatarIv));
    }

    /**
     * Tags the bundle with this screen's name under "lastUi" before opening address management.
     */
    private void doEditShouHuoDiZhi() {
        Bundle bundle=new Bundle();
        bundle.putString("lastUi","UiEditPerson");
        overlay(UiManageAddress.class, bundle);
    }

    /**
     * Passes the whole cached user as a Serializable extra to the nickname editor.
     */
    private void doEditNickName() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        overlay(UiEditNickName.class,bundle);
    }

    /**
     * Appends a size query to the avatar address, so a 74x74 image is requested, with a
     * transparent placeholder while it loads.
     */
    private void setNetModel2Person() {
        nicknameTv.setText(user.getNickname());
        new AppImageLoad().showImageAsyn10(avatarIv, user.getAvatar_uri() + "?size=74x74", R.color.transparent,
                getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_edit_personal);
        // Registration here is paired with the unregister in onDestroy, so both event handlers are
        // live for the whole life of the activity.
        EventBus.getDefault().register(this);

        // Must be set before setNetModel2Person, which reads the nickname and avatar from it.
        user = UserSingle.getUser(this);

        initTitleBar();
        initView();
        setNetModel2Person();
    }

    @Override
    protected void onResume() {
        super.onResume();
        set_name.setOnClickListener(this);
        product_location.setOnClickListener(this);
        touxiang.setOnClickListener(this);
        leftBackImg.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(User user) {
        nicknameTv.setText(user.getNickname());
        UserSingle.getUser(this).setNickname(user.getNickname());


        UserBean userBean=new UserBean();
        userBean.setUser(UserSingle.getUserNoUi(this));
        userBean.setToken(UserSingle.getTokenNoUi(this));
        SPUtils.put(getContext(), "userjson", JsonUtil.toJson(userBean));
    }

    @Subscribe
    public void onEventMainThread(HashMap<String, String> data) {
        final User user = new User();
        String shoplogo = data.get("shoplogo");
        if (shoplogo != null && shoplogo.contains("http"))
            user.setAvatar_uri(shoplogo);
        String content = JsonUtil.toJson(user);
        String token = UserSingle.getTokenNoUi(this);
        // The path uses the id of the field user, not the local one. The request is authorised
        // with the cached bearer token.
        OkHttpUtils.patch().url("https://api.store.example/api/v1/users/" + this.user.get_id()).addHeader("Authorization", "Bearer " + token).addHeader("Content-Type", "application/json").
                requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content)).buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                AppUtil.toast("编辑头像失败,再试一次吧", getContext());
            }

            @Override
            public void onResponse(String response) {
                AppUtil.toast("编辑头像成功", getContext());
                new AppImageLoad().showImageAsyn10(avatarIv, user.getAvatar_uri() + "?size=200x200",
                        R.color.transparent, getContext());
                UserSingle.getUserNoUi(UiEditPerson.this).setAvatar_uri(user.getAvatar_uri());


                UserBean userBean=new UserBean();
                userBean.setUser(UserSingle.getUserNoUi(UiEditPerson.this));
                userBean.setToken(UserSingle.getTokenNoUi(UiEditPerson.this));
                SPUtils.put(getContext(), "userjson", JsonUtil.toJson(userBean));

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
