/*
 * Edits an existing shop. onCreateView builds the form as the header of a ListView, wires click
 * handlers, service tags and a time picker, then fills the form from the shop held in
 * ShopBeanSingle. Map picks and logo uploads arrive as EventBus events, which are registered in
 * onCreate and unregistered in onDestroy. A map pick puts coordinates on the address view's tag,
 * and a logo upload puts its URL in a field. Confirm validates the required fields, builds a new
 * ShopBean from the form and sends it as a JSON PATCH carrying the shop's etag; on a parsed reply
 * the singleton takes the new etag and the edited fields, and a refresh event is posted.
 */
package com.ellevex.shop.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.app.demos.base.BaseFragment;
import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.single.UserSingle;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.SPUtils;
import com.app.demos.util.UIUtil;
import com.bigkoo.pickerview.TimePickerView;
import com.ellevex.R;
import com.ellevex.amap.PoiKeywordSearchActivity;
import com.ellevex.shop.list.AddShopAdapter;
import com.ellevex.shop.list.ShopCateAdapter;
import com.ellevex.shop.model.Address;
import com.ellevex.shop.model.Brand;
import com.ellevex.shop.model.ImageResp;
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
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 修改店铺的页面
 */
@SuppressLint("ValidFragment")
public class ShopModifyFragment extends BaseFragment {
    /**
     * The confirm button; it is disabled while the PATCH is in flight and re-enabled in both the
     * error and the response callback.
     */
    private TextView confirmCreateTv;
    /**
     * Host activity used as the context for adapters and to open the map search screen; set by
     * createInstance or, when the view is recreated from saved state, taken from getActivity in
     * onCreateView.
     */
    private BaseUi baseUi;
    private RelativeLayout rl_lock;

    /**
     * Tag layout for the shop's services; it is found in the header by initHead and filled by
     * initService.
     */
    private FlowTagLayout mColorFlowTagLayout;
    private TagAdapter<String> mColorTagAdapter;


    private ListView xlistview;

    /**
     * wholeView is the root inflated from edit_shop_frag; headView holds the form and is inflated
     * separately so it can be added as the ListView header.
     */
    private View headView, wholeView;//HeadView里面的控件
    private EditText shopnameET, brandNameET, shopdescriptionET, phoneET, positionET;
    private TextView startTimeTV, endTimeTV, addressTv;
    private ImageView shopLogoImage;
    private GridView shopCateGrid;
    private ShopCateAdapter gridAdapter;//网格布局的
    private TimePickerView pvTime;
    /**
     * startend holds "start" or "end", set just before the picker is shown so onTimeSelect knows
     * which TextView to fill; shoplogourl is the logo URL from the model or from an upload event,
     * and checkEditText requires it.
     */
    private String startend, shoplogourl;

    //传递数据过来的TAG
    private String mTitle;

    /**
     * Fields are assigned directly on the new instance rather than through an arguments bundle, so
     * they only exist for this instance; onCreateView restores baseUi from the activity when there
     * is saved state.
     */
    public static ShopModifyFragment createInstance(String title, BaseUi baseUi) {
        ShopModifyFragment sf = new ShopModifyFragment();
        sf.mTitle = title;
        sf.baseUi = baseUi;
        return sf;
    }

    /**
     * Sets the same fields as the two-argument overload; the form is always filled from
     * ShopBeanSingle in onCreateView, not from the shopbean parameter.
     */
    public static ShopModifyFragment createInstance(String title, BaseUi baseUi, ShopBean shopbean) {
        ShopModifyFragment sf = new ShopModifyFragment();
        sf.mTitle = title;
        sf.baseUi = baseUi;
        return sf;
    }


    private LinearLayout openMap;

    /**
     * Maps each selected service name to true; setStoreFromModel seeds it, the tag listener
     * rebuilds it, and setModelFromUI submits it.
     */
    private HashMap<String, Boolean> servicelist;//提交的对象

    //根据标签初始化商店的服务
    private void initService() {
        // The adapter is created with the shop's existing service names first, and the standard
        // list from Contents.mShopService is then handed to onlyAddAll.
        ArrayList<String> serlist = new ArrayList<>();
        if (ShopBeanSingle.getShopBean().getServices() != null) {
            for (String key : ShopBeanSingle.getShopBean().getServices().keySet()) {
                serlist.add(key);
            }
        }


        // 初始化数据
        mColorTagAdapter = new TagAdapter<>(baseUi, serlist);//创建的时候，根据已存在的Services添加
        mColorFlowTagLayout.setTagCheckedMode(2);//多选模式
        mColorFlowTagLayout.setAdapter(mColorTagAdapter);

        mColorTagAdapter.onlyAddAll(Arrays.asList(Contents.mShopService));
        mColorFlowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    // Each selection change rebuilds the map from scratch, e.g. selected positions
                    // [0, 2] give two entries keyed by those tags' text; an empty or null
                    // selection clears it, so the first tap replaces the values seeded by
                    // setStoreFromModel.
                    servicelist.clear();
                    for (int i : selectedList) {
                        servicelist.put((String) parent.getAdapter().getItem(i), true);
                    }
                } else {
                    servicelist.clear();
                }
            }
        });

    }

    //初始化布局文件里面的控件
    private void initHead() {
        // Must run before the other init methods: every view they use, and servicelist, is
        // assigned here.
        xlistview = (ListView) wholeView.findViewById(R.id.add_shop_list);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.add_shop_header, null);

        shopnameET = (EditText) headView.findViewById(R.id.shop_name);
        openMap = (LinearLayout) headView.findViewById(R.id.open_location_map);
        brandNameET = (EditText) headView.findViewById(R.id.band_name);
        positionET = (EditText) headView.findViewById(R.id.positionET);
        addressTv = (TextView) headView.findViewById(R.id.detail_address);
        phoneET = (EditText) headView.findViewById(R.id.shop_phone);
        startTimeTV = (TextView) headView.findViewById(R.id.startw_time);
        endTimeTV = (TextView) headView.findViewById(R.id.endw_time);
        shopdescriptionET = (EditText) headView.findViewById(R.id.shop_desc);
        shopLogoImage = (ImageView) headView.findViewById(R.id.choose_logo_shop);
        shopCateGrid = (GridView) headView.findViewById(R.id.shop_cate_grid);
        confirmCreateTv = (TextView) headView.findViewById(R.id.confirm_create);
        mColorFlowTagLayout = (FlowTagLayout) headView.findViewById(R.id.color_flow_layout);//一定要初始化
        rl_lock = (RelativeLayout) headView.findViewById(R.id.rl_lock);
        // Created here so that both the tag listener and setStoreFromModel have a map to write
        // into.
        servicelist = new HashMap<>();
        // The header is added before setAdapter, which older Android versions require.
        xlistview.addHeaderView(headView);
        xlistview.setAdapter(new AddShopAdapter(baseUi));
    }

    //初始化数据
    private void initData() {
        // Created here because setStoreFromModel fills its category list and checkEditText reads
        // it.
        gridAdapter = new ShopCateAdapter(baseUi);
        confirmCreateTv.setText("确认修改店铺");
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.choose_logo_shop:
                        UIUtil.openImageSelector(false, getContext(), shopLogoImage);
                        break;
                    case R.id.open_location_map:
                        // The address text is first reset from the SharedPreferences key "address"
                        // (empty by default); the chosen place later comes back as a Marker event.
                        addressTv.setText((String) SPUtils.get(getContext(), "address", ""));
                        baseUi.overlay(PoiKeywordSearchActivity.class);
                        break;
                    // The lock row opens the same map search as the location row.
                    case R.id.rl_lock:
                        addressTv.setText((String) SPUtils.get(getContext(), "address", ""));
                        baseUi.overlay(PoiKeywordSearchActivity.class);
                        break;
                    case R.id.startw_time:
                        // The picker is only shown from these two clicks, so startend is always
                        // set before onTimeSelect runs.
                        startend = "start";
                        pvTime.show();
                        break;
                    case R.id.endw_time:
                        startend = "end";
                        pvTime.show();
                        break;
                    case R.id.confirm_create:
                        // Validation decides whether the PATCH is sent.
                        checkEditText();
                        break;
                }
            }
        };
        confirmCreateTv.setOnClickListener(mOnClickListener);
        startTimeTV.setOnClickListener(mOnClickListener);
        endTimeTV.setOnClickListener(mOnClickListener);
        shopLogoImage.setOnClickListener(mOnClickListener);
        openMap.setOnClickListener(mOnClickListener);
        rl_lock.setOnClickListener(mOnClickListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events posted after destruction no longer
        // reach this fragment's views.
        EventBus.getDefault().unregister(this);
    }

    //接收地图上选择的位置
    @Subscribe
    public void onEventMainThread(Marker marker) {
        // The snippet fills both the address and position fields. The position is kept as the
        // view's tag, and setModelFromUI submits it as the coordinates.
        addressTv.setText(marker.getSnippet());
        positionET.setText(marker.getSnippet());
        addressTv.setTag(marker.getPosition());

    }

    //接收选为店铺标识的图片
    @Subscribe
    public void onEventMainThread(HashMap<String, String> hashMap) {
        // Other HashMap events, including the "refreshMe" one this fragment posts itself, are
        // ignored because only the "shoplogo" key is handled.
        if (hashMap.containsKey("shoplogo")) {
            shoplogourl = hashMap.get("shoplogo");
            // The stored URL stays bare; the size query is added only for display.
            new AppImageLoad().showImageAsyn0(shopLogoImage, shoplogourl + "?size=300x300", R.drawable.face, getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    //初始化选择的时间
    private void initTimePick() {
        // Only hours and minutes are picked. The parsed value just seeds the initial hour and
        // minute, and a parse failure is ignored, leaving the picker's own default.
        pvTime = new TimePickerView(getContext(), TimePickerView.Type.HOURS_MINS);
        //设置初始时间
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            pvTime.setTime(df.parse("2010-09-13 10:00:00"));
        } catch (Exception e) {
        }
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The text from NotNullUtil.getHHmmTime gets ":00" appended before it is shown in
                // the chosen field.
                if (startend.equals("start")) {
                    startTimeTV.setText(NotNullUtil.getHHmmTime(date) + ":00");
                } else {
                    endTimeTV.setText(NotNullUtil.getHHmmTime(date) + ":00");
                }
            }
        });
    }

    //检测上传的信息的有效性
    private void checkEditText() {
        // Fields are checked in a fixed order. The first one that fails shows its toast and stops,
        // and only a form that passes every check reaches ModifyStoreRequest. Description and
        // trading hours are not checked.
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
        } else if (gridAdapter.getCatelist().size() < 1) {
            AppUtil.toast("请选择店铺分类", getContext());
        } else if (shoplogourl == null || shoplogourl.length() < 1) {
            AppUtil.toast("请上传品牌标识图片", getContext());
        } else {
            ModifyStoreRequest();
        }
    }

    //使用model填充界面上面的数据
    private void setStoreFromModel(ShopBean shopBean) {
        //设置标签
        if (shopBean.getServices() != null) {
            // Seeding the map means that submitting without touching any tag keeps the shop's
            // existing services.
            for (String key : shopBean.getServices().keySet()) {
                servicelist.put(key, true);
            }
        }
        shopnameET.setText(shopBean.getName());
        phoneET.setText(shopBean.getPhone());
        positionET.setText(shopBean.getPosition());
        addressTv.setText(shopBean.getAddress().getText());//设置其他属性
        //设置具体的address
        LatLng latLng = new LatLng(shopBean.getAddress().getLocation().getCoordinates().get(1), shopBean.getAddress().getLocation().getCoordinates().get(0));
        // With the tag set, an unchanged address resubmits the stored coordinates instead of the
        // SharedPreferences defaults.
        addressTv.setTag(latLng);

        brandNameET.setText(shopBean.getBrand().getText());
        startTimeTV.setText(shopBean.getTrading_hours().getFrom());
        endTimeTV.setText(shopBean.getTrading_hours().getTo());
        shopdescriptionET.setText(shopBean.getDescription());
        // Taking the existing logo URL lets validation pass without a new upload.
        this.shoplogourl = shopBean.getBrand().getLogo();
        new AppImageLoad().showImageAsyn10(shopLogoImage, shopBean.getBrand().getLogo() + "?size=200x200", R.drawable.face, baseUi);

        //设置分类
        gridAdapter.setCatelist(shopBean.getCategories());
        shopCateGrid.setAdapter(gridAdapter);
    }

    //准备要提交的model,后面还要提交给网络的
    private ShopBean setModelFromUI() {
        // A fresh bean holding only form values; the id and etag used by the request stay in
        // ShopBeanSingle.
        ShopBean shopBean = new ShopBean();//填充需要提交的信息
        //设置提交对象的属性，准备提交
        shopBean.setName(shopnameET.getText().toString());
        shopBean.setPhone(phoneET.getText().toString());
        shopBean.setPosition(positionET.getEditableText().toString());
        shopBean.setDescription(shopdescriptionET.getText().toString());
        //营业时间
        TradingHours tradingHours = new TradingHours(startTimeTV.getText().toString(), endTimeTV.getText().toString());
        shopBean.setTrading_hours(tradingHours);
        // The live map is passed; the success callback copies it into a new HashMap before storing
        // it in the singleton, so later tag changes don't alter the stored shop.
        shopBean.setServices(servicelist);//设置需要提交的列表
        shopBean.setCategories(gridAdapter.getCatelist());//分类列表也可以提交
        //设置brand属性
        if (shoplogourl != null) {
            Brand brand = new Brand(shoplogourl, brandNameET.getText().toString());
            shopBean.setBrand(brand);
        }

        //新建经纬度提交,默认的,无论如何都会有一个LAtLNG的,所以可以直接取到默认值
        ArrayList<Double> latlnglist = new ArrayList<>();
        // Fallback coordinates are read as strings from SharedPreferences and parsed as doubles,
        // then added longitude first to keep the [longitude, latitude] order.
        String latitude = (String) SPUtils.get(getContext(), "latitude", "31.3");
        String longitude = (String) SPUtils.get(getContext(), "longitude", "121.3");
        latlnglist.add(Double.parseDouble(longitude));
        latlnglist.add(Double.parseDouble(latitude));
        // A tag set by setStoreFromModel or by a Marker event takes precedence over the fallback
        // pair.
        if (addressTv.getTag() != null) {//表示选择了,更换了坐标
            latlnglist.clear();//清理默认坐标,使用选择的坐标
            LatLng latLng = (LatLng) addressTv.getTag();
            latlnglist.add(latLng.longitude);
            latlnglist.add(latLng.latitude);
        }
        //设置address属性
        Address address = new Address(new Location(latlnglist, "Point"), addressTv.getText().toString());
        shopBean.setAddress(address);

        return shopBean;


    }


    //上传信息,修改店铺
    private void ModifyStoreRequest() {
        // Disabling the button blocks a second submit while this request is pending.
        confirmCreateTv.setEnabled(false);
        //准备要提交的参数
        final ShopBean shopBean = setModelFromUI();
        String shopjson = JsonUtil.toJson(shopBean);
        // PATCH to the current shop's id. Under HTTP semantics, If-Match makes the update
        // conditional on the stored etag still matching the server's copy.
        OkHttpUtils.patch().url("https://shop-api.example/api/v1/stores/" + ShopBeanSingle.getShopBean().get_id())
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(baseUi))
                .addHeader("If-Match", ShopBeanSingle.getShopBean().get_etag())//表示修改需要带的参数
                .addHeader("Content-type", "application/json")
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), shopjson))
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                AppUtil.toast("网络请求失败,快到有网的地方试试吧",getContext());
                confirmCreateTv.setEnabled(true);//恢复按钮可点击
            }

            @Override
            public void onResponse(String response) {

                // The reply is parsed only to read the new etag. If parsing yields null there is
                // no toast, the singleton is left unchanged, and the button is still re-enabled.
                ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                if (imageResp != null) {
                    //根据答复保存,重新设置数据
                    AppUtil.toast("修改店铺资料成功",getContext());
                    // Storing the new etag lets the next modify send a matching If-Match value.
                    ShopBeanSingle.getShopBean().set_etag(imageResp.get_etag());
                    //修改的内容：名字，服务，标识，地址，铺位，电话，描述，营业时间
                    ShopBeanSingle.getShopBean().setName(shopBean.getName());
                    ShopBeanSingle.getShopBean().setServices(new HashMap<String, Boolean>(shopBean.getServices()));
                    ShopBeanSingle.getShopBean().setBrand(shopBean.getBrand());
                    ShopBeanSingle.getShopBean().setAddress(shopBean.getAddress());
                    ShopBeanSingle.getShopBean().setPosition(shopBean.getPosition());
                    ShopBeanSingle.getShopBean().setPhone(shopBean.getPhone());
                    ShopBeanSingle.getShopBean().setDescription(shopBean.getDescription());
                    ShopBeanSingle.getShopBean().setTrading_hours(shopBean.getTrading_hours());
                    // The "refreshMe" event tells other subscribers to reload the shop; this
                    // fragment's own HashMap handler ignores it.
                    HashMap<String, String> event = new HashMap<String, String>();
                    event.put("refreshMe", "refreshShop");
                    EventBus.getDefault().post(event);

                }
                confirmCreateTv.setEnabled(true);//恢复按钮可点击
            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On recreation, the shop is reloaded through the activity overload and put back into the
        // singleton before the views are filled from it; the host is taken from the activity.
        if (savedInstanceState != null) {
            // When the view is recreated, the shop is reloaded through the activity overload and
            // put back into the singleton before the form reads it.
            baseUi = (BaseUi) getActivity();
            ShopBean shopBean = ShopBeanSingle.getShopBean(getActivity());
            ShopBeanSingle.setShopBean(shopBean);//赋值一下
            Log.e("onCreateView", "shopbean");
            Log.e("onCreateView", shopBean.toString());
        }
        // The order matters: initHead assigns the views and map, initData creates gridAdapter and
        // the click handlers, initService and initTimePick need those views, and setStoreFromModel
        // then fills them all.
        wholeView = inflater.inflate(R.layout.edit_shop_frag, null);
        initHead();
        initData();
        initService();
        initTimePick();//对话框创建
        setStoreFromModel(ShopBeanSingle.getShopBean());
        return wholeView;
    }


}
