/*
 * Collects the details of a new store in a form, checks that the required fields are filled, and
 * posts the store as JSON to the stores endpoint. The form is inflated as the header of a list
 * view. Two EventBus subscriptions feed it from other screens: a map Marker supplies the address
 * text and coordinates, and a HashMap event with a "shoplogo" key supplies the logo URL. A shared
 * click listener opens the time picker, the image selector and the place search. The `startend`
 * field tells the picker's callback which time field to fill. On submit, `checkEditText` gates
 * `CreateStoreRequest`, which builds the body through `setModelStore`.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.app.demos._3rdparty.flowtag.FlowTagLayout;
import com.app.demos._3rdparty.flowtag.OnTagSelectListener;
import com.app.demos._3rdparty.flowtag.TagAdapter;
import com.app.demos.base.BaseUi;
import com.app.demos.single.UserSingle;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.SPUtils;
import com.app.demos.util.UIUtil;
import com.bigkoo.pickerview.TimePickerView;
import com.ellevex.R;
import com.ellevex.amap.PoiKeywordSearchActivity;
import com.ellevex.shop.fragment.Contents;
import com.ellevex.shop.list.AddShopAdapter;
import com.ellevex.shop.list.ShopCateAdapter;
import com.ellevex.shop.model.Address;
import com.ellevex.shop.model.Brand;
import com.ellevex.shop.model.Location;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.model.TradingHours;
import com.ellevex.shop.web.NotNullUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity registers itself with EventBus for its whole lifetime, so the field values can
 * change at any time between `onCreate` and `onDestroy`.
 */
public class UiAddShop extends BaseUi {
    private ShopCateAdapter gridAdapter;
    private List<String> catelist;
    private GridView shopCateGrid;
    private EditText phoneET;
    private TextView addressTv;
    private TextView startTimeTV;
    private TextView endTimeTV;
    private EditText shopdescriptionET;
    private EditText positionET;
    private EditText shopnameET;
    private EditText brandNameET;
    private TextView add_commo;

    /**
     * Set only by the HashMap event that carries a "shoplogo" key. `checkEditText` refuses to
     * submit while it is null or empty.
     */
    private String shoplogourl;
    private Button confirmCreateTv;
    private ImageView shopLogo;
    private ListView xlistview;
    private RelativeLayout rl_lock;
    private boolean modifyOrNot;

    private View topView;
    private LinearLayout openMap;
    private TimePickerView pvTime;
    private ImageView left_back;
    /**
     * Holds "start" or "end". A click sets it just before `pvTime.show()`, and the time-select
     * callback reads it to choose which text view gets the chosen time.
     */
    private String startend;
    private FlowTagLayout mColorFlowTagLayout;
    private TagAdapter<String> mColorTagAdapter;
    private TagAdapter<String> mCateTagAdapter;
    private FlowTagLayout mCateFlowTagLayout;
    /**
     * Maps each selected service tag name to true. It is rebuilt from the full selection on every
     * change and sent as the store's services.
     */
    private HashMap<String, Boolean> servicelist;

    /**
     * The "done" text view is hidden here but still gets the shared click listener in `initData`.
     * If it is shown, it submits the same way as the confirm button.
     */
    private void initTitleBar() {
        ((TextView) findViewById(R.id.title_text)).setText("添加店铺");
        left_back = (ImageView) findViewById(R.id.left_back);
        add_commo = (TextView) findViewById(R.id.add_member);
        add_commo.setText("完成");
        add_commo.setVisibility(View.GONE);
        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Views are looked up on the inflated header, not the activity, because the form fields live
     * only in `add_shop_header`. Everything in `initData` and `initService` needs these
     * references, so this must run first.
     */
    private void initHead() {
        xlistview = (ListView) findViewById(R.id.add_shop_list);
        topView = LayoutInflater.from(this).inflate(R.layout.add_shop_header, null);
        openMap = (LinearLayout) topView.findViewById(R.id.open_location_map);

        shopnameET = (EditText) topView.findViewById(R.id.shop_name);
        brandNameET = (EditText) topView.findViewById(R.id.band_name);
        positionET = (EditText) topView.findViewById(R.id.positionET);
        addressTv = (TextView) topView.findViewById(R.id.detail_address);
        phoneET = (EditText) topView.findViewById(R.id.shop_phone);
        startTimeTV = (TextView) topView.findViewById(R.id.startw_time);
        endTimeTV = (TextView) topView.findViewById(R.id.endw_time);
        shopdescriptionET = (EditText) topView.findViewById(R.id.shop_desc);
        shopLogo = (ImageView) topView.findViewById(R.id.choose_logo_shop);
        shopCateGrid = (GridView) topView.findViewById(R.id.shop_cate_grid);
        confirmCreateTv = (Button) topView.findViewById(R.id.confirm_create);

        mColorFlowTagLayout = (FlowTagLayout) topView.findViewById(R.id.color_flow_layout);
        mCateFlowTagLayout = (FlowTagLayout) topView.findViewById(R.id.cate_flow_layout);
        rl_lock = (RelativeLayout) topView.findViewById(R.id.rl_lock);
        // Created here rather than in `initService`, so the service tag listener depends on
        // `initHead` having run.
        servicelist = new HashMap<>();
        // The header is added before `setAdapter`, which older ListView versions require. Without
        // it the form would not scroll along with the list rows.
        xlistview.addHeaderView(topView);

        xlistview.setAdapter(new AddShopAdapter(this));
    }


    /**
     * One listener serves every clickable view and dispatches on the view id. Both start and end
     * time clicks share the single `pvTime` instance.
     */
    private void initData() {
        gridAdapter = new ShopCateAdapter(this);
        shopCateGrid.setAdapter(gridAdapter);

        confirmCreateTv.setText("确认添加店铺");
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.startw_time:
                        startend = "start";
                        pvTime.show();
                        break;
                    case R.id.endw_time:
                        startend = "end";
                        pvTime.show();
                        break;
                    case R.id.confirm_create:
                        checkEditText();
                        break;
                    case R.id.add_member:
                        checkEditText();
                        break;
                    case R.id.choose_logo_shop:
                        UIUtil.openImageSelector(false, getContext(), shopLogo);
                        break;
                    case R.id.open_location_map:
                        // Fills the address with the last saved "address" preference (empty string
                        // if none) before opening place search. The place picked there comes back
                        // through `onEventMainThread(Marker)` and overwrites this text.
                        addressTv.setText((String) SPUtils.get(getContext(), "address", ""));
                        overlay(PoiKeywordSearchActivity.class);
                        break;
                    // The lock row behaves exactly like the open-map row.
                    case R.id.rl_lock:
                        addressTv.setText((String) SPUtils.get(getContext(), "address", ""));
                        overlay(PoiKeywordSearchActivity.class);
                        break;
                }
            }
        };

        confirmCreateTv.setOnClickListener(mOnClickListener);
        startTimeTV.setOnClickListener(mOnClickListener);
        endTimeTV.setOnClickListener(mOnClickListener);
        shopLogo.setOnClickListener(mOnClickListener);
        add_commo.setOnClickListener(mOnClickListener);
        openMap.setOnClickListener(mOnClickListener);
        rl_lock.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the views exist is harmless, because events only touch views once
        // they are delivered after `onCreate` finishes. The matching unregister is in `onDestroy`.
        EventBus.getDefault().register(this);
        this.setContentView(R.layout.activity_add_shop);
        initTitleBar();
        initHead();
        initData();
        // `initTimePick` runs after `initData`. This is fine because `pvTime` is only used when a
        // time field is clicked.
        initTimePick();
        initService();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Keeps the marker's snippet as the visible address and its LatLng position in the view tag.
     * `setModelStore` takes the coordinates from that tag.
     */
    @Subscribe
    public void onEventMainThread(Marker clickMarker) {
        addressTv.setText(clickMarker.getSnippet());
        addressTv.setTag(clickMarker.getPosition());
    }

    /**
     * Only events with a "shoplogo" key are handled. The "refreshMe" map this activity posts after
     * creating a store also reaches here but is ignored, because it lacks that key.
     */
    @Subscribe
    public void onEventMainThread(HashMap<String, String> reFresh) {
        if (reFresh.containsKey("shoplogo")) {
            shoplogourl = reFresh.get("shoplogo");
            // The "?size=300x300" suffix is added only for the preview load. The stored URL sent
            // in the brand stays unsuffixed.
            new AppImageLoad().showImageAsyn0(shopLogo, shoplogourl + "?size=300x300", R.drawable.face, getContext());
        }
    }

    //店铺服务标签
    private void initService() {
        ArrayList<String> serlist = new ArrayList<String>();
        mColorTagAdapter = new TagAdapter<String>(this, serlist);
        mColorFlowTagLayout.setTagCheckedMode(2);
        mColorFlowTagLayout.setAdapter(mColorTagAdapter);
        // The service tags come from the `Contents.mShopService` array, and tag positions index
        // into that list.
        mColorTagAdapter.onlyAddAll(Arrays.asList(Contents.mShopService));
        mColorFlowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // The listener receives the whole current selection, not a delta, so clearing and
                // refilling keeps the map equal to the selection. A null or empty selection leaves
                // it empty.
                if (selectedList != null && selectedList.size() > 0) {
                    servicelist.clear();
                    for (int index : selectedList) {
                        servicelist.put((String) parent.getAdapter().getItem(index), true);
                    }
                } else {
                    servicelist.clear();
                }
            }
        });
    }

    //店铺分类标签
    private void initCate() {
        ArrayList<String> arrayList = new ArrayList<String>();
        // The category tags come from `Contents.mTitle`. The listener below rebuilds its list from
        // the full selection, the same way the service tags do.
        mCateTagAdapter = new TagAdapter<String>(this, arrayList);
        mCateFlowTagLayout.setTagCheckedMode(2);
        mCateFlowTagLayout.setAdapter(mCateTagAdapter);
        mCateTagAdapter.onlyAddAll(Arrays.asList(Contents.mTitle));
        mCateFlowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    catelist.clear();
                    for (int index : selectedList) {
                        catelist.add((String) parent.getAdapter().getItem(index));
                    }
                } else {
                    servicelist.clear();
                }
            }
        });
    }

    private void initTimePick() {
        // The picker shows hours and minutes only. The fixed date used to seed it only sets the
        // initial time of 10:00; its date part never reaches the form.
        pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            pvTime.setTime(format.parse("2010-09-13 10:00:00"));
        } catch (Exception e) {
        }
        // If parsing fails, the exception is swallowed and the picker keeps its own default time.
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                if (startend.equals("start")) {
                    // Appends ":00" as seconds to the value from `NotNullUtil.getHHmmTime`, so the
                    // trading hours text carries a seconds part.
                    startTimeTV.setText(NotNullUtil.getHHmmTime(date) + ":00");
                } else {
                    endTimeTV.setText(NotNullUtil.getHHmmTime(date) + ":00");
                }

            }
        });

    }

    //提交检查
    private void checkEditText() {
        if (shopnameET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入商店名称", getContext());
        } else if (brandNameET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入品牌名称", getContext());
        } else if (addressTv.getText().toString().length() < 1) {
            AppUtil.toast("请输入详细地址", getContext());
        } else if (positionET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入商场/铺位", getContext());
        } else if (phoneET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入电话", getContext());
        } else if (shopdescriptionET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入店铺描述", getContext());
        } else if (gridAdapter.getCatelist().size() < 1) {
            AppUtil.toast("请选择店铺分类", getContext());
        } else if (shoplogourl == null || shoplogourl.length() < 1) {
            AppUtil.toast("请上传品牌标识图片", getContext());
        } else {
            // Reached only when every check above passes.
            CreateStoreRequest();
        }
    }

    /**
     * Reads the current form state into a new `ShopBean` each time it is called. Nothing is cached
     * between submits.
     */
    private ShopBean setModelStore() {
        ShopBean shopBean = new ShopBean();
        shopBean.setName(shopnameET.getText().toString());

        shopBean.setPhone(phoneET.getText().toString());
        shopBean.setPosition(positionET.getEditableText().toString());
        shopBean.setDescription(shopdescriptionET.getText().toString());

        TradingHours tradingHours = new TradingHours(startTimeTV.getText().toString(), endTimeTV.getText().toString());
        shopBean.setTrading_hours(tradingHours);

        shopBean.setCategories(gridAdapter.getCatelist());
        shopBean.setServices(servicelist);
        Brand brand = new Brand(shoplogourl, brandNameET.getText().toString());
        shopBean.setBrand(brand);
        // Coordinates go in longitude-then-latitude order, the GeoJSON order for a "Point". With
        // no saved preferences the defaults give [121.3, 31.3].
        ArrayList<Double> latlnglist = new ArrayList<>();
        // The preference values are cast to String and parsed as doubles, so they must have been
        // saved as numeric strings.
        String latitude = (String) SPUtils.get(getContext(), "latitude", "31.3");
        String longitude = (String) SPUtils.get(getContext(), "longitude", "121.3");
        latlnglist.add(Double.parseDouble(longitude));
        latlnglist.add(Double.parseDouble(latitude));

        // A place picked on the map overrides the saved preference coordinates. The list is
        // cleared first so it still holds exactly two values.
        if (addressTv.getTag()!=null) {
            latlnglist.clear();
            LatLng latLng=(LatLng)addressTv.getTag();
            latlnglist.add(latLng.longitude);
            latlnglist.add(latLng.latitude);
        }
        Address address = new Address(new Location(latlnglist, "Point"), addressTv.getText().toString());
        shopBean.setAddress(address);
        return shopBean;
    }

    private void CreateStoreRequest() {

        // Disabling the button blocks repeat taps while the request is in flight. Both callbacks
        // turn it back on before finishing.
        confirmCreateTv.setEnabled(false);
        String shopjson = JsonUtil.toJson(setModelStore());
        // Sends the bean as a JSON string body. The Authorization header carries the user's token
        // with a "Bearer " prefix.
        OkHttpUtils
                .postString()
                .url("https://backend.example/api/v1/stores")
                .addHeader("Authorization", "Bearer "+UserSingle.getTokenNoUi(this))
                .addHeader("Content-type", "application/json")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(shopjson)
                .buildRequest()
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
                        confirmCreateTv.setEnabled(true);
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        AppUtil.toast("创建店铺成功", getContext());
                        HashMap<String, String> event = new HashMap<String, String>();
                        event.put("refreshMe", "refreshShop");
                        EventBus.getDefault().post(event);
                        confirmCreateTv.setEnabled(true);
                        finish();
                    }
                });
    }

    /**
     * On the first back press (repeat count 0) it calls `BaseUi.doFinish`, then always passes the
     * key on to the superclass handler.
     */
    @Override
    public boolean onKeyDown(final int keyCode,
            final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
