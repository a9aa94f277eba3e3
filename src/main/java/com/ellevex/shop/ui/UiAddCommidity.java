/*
 * Runs the screen for creating a commodity or, when a CommodtyBean arrives in the "comm" intent
 * extra, editing it. onCreate builds the form as a ListView header, sets the title and buttons by
 * mode, wires one shared click handler, and loads category, size, tag and colour data from plist
 * assets. Category, tag, colour and size pickers are opened with overlay, and their choices return
 * as EventBus events that the onEventMainThread overloads write into the text fields. On submit,
 * checkEditText validates the form, setCommodty2Model builds a bean from the views, and the JSON
 * is POSTed or PATCHed before a refresh event is posted and the screen finishes.
 */
package com.ellevex.shop.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.demos._3rdparty.kuaidi100.ZXing.QRCodeUtil;
import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.ListUtil;
import com.app.demos.util.SDUtil;
import com.app.demos.util.ShareUtil;
import com.ellevex.R;
import com.ellevex.shop.customview.RollViewPager;
import com.ellevex.shop.list.AddShopAdapter;
import com.ellevex.shop.list.ColorGridAdapter;
import com.ellevex.shop.list.CommodityAdapter;
import com.ellevex.shop.list.SizeGridAdapter;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ShopBean;
import com.velbeno.android.xml.plist.PListXMLHandler;
import com.velbeno.android.xml.plist.PListXMLParser;
import com.velbeno.android.xml.plist.domain.Array;
import com.velbeno.android.xml.plist.domain.Dict;
import com.velbeno.android.xml.plist.domain.PList;
import com.velbeno.android.xml.plist.domain.PListObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UiAddCommidity extends BaseUi {

    /**
     * Category names, copied from the keys of the sizes_tags.plist root dictionary by initPlist
     * and handed to the category picker as "cateList".
     */
    ArrayList<String> cateA = new ArrayList<>();
    /**
     * Reused buffer for the tag or size options sent to a picker. It is cleared before each fill,
     * so options from an earlier category do not pile up.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    /**
     * Maps each category name to a Dict whose config map holds "sizes" and "tags" arrays. It stays
     * null if initPlist throws before assigning it.
     */
    private Map<String, PListObject> cate_sizetag;
    /**
     * Root array of colors.plist, set by initPlist.
     */
    private Array color_colors;

    private ListView xlistview;
    private View topView;//商品信息 添加到listview第一行
    private LinearLayout yinchang;
    private TextView add_member;
    private TextView addPicTV;
    private TextView addPicTV2;
    private ImageView left_back;
    private Button confirmCreateTv;
    private Button sendFriendTv;
    /**
     * Null in create mode, otherwise the bean being edited; its null-ness picks create or edit
     * throughout. After a successful PATCH its _id and _etag are refreshed from the response.
     */
    private CommodtyBean commodtyBean;
    /**
     * Taken from ShopBeanSingle in onCreate; its id becomes the store_id of the submitted model.
     */
    private ShopBean shopBean;
    /***
     * 商品轮播图片数据
     */
    private List<String> rollPicList;
    private EditText commNameET;
    private EditText commSerNumberET;
    private EditText oldPriceET;
    private EditText newPriceET;
    private EditText commdescriptionET;


    private TextView color_ett;
    private TextView chima_ett;
    private TextView biaoqian_et;


    /***
     * 商品轮播图ViewPager
     */
    private RollViewPager commRollViewPager;

    private TextView fenlei_ett;

    /**
     * These getters expose header views to other classes; each returns null until initHead has run
     * in onCreate.
     */
    public TextView getAddPicTV2() {
        return addPicTV2;
    }

    public TextView getAddPicTV() {
        return addPicTV;
    }

    public ImageView getIconWhiteIv() {
        return iconWhiteIv;
    }

    private ImageView iconWhiteIv;

    public RollViewPager getCommRollViewPager() {
        return commRollViewPager;
    }


    /**
     * 商品展示图片列表ReyclerView
     */
    private RecyclerView commRecyclerView;


    /***
     * 商品展示图片列表 Adapter
     */
    private CommodityAdapter commodityAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView save_promo_share_tv;  //图文分享按钮，生成二维码，存图片，合成图片，分享大图
    private boolean addedQR;  //添加二维码到分享 picfileslist
    /**
     * Local image files for the picture share. In edit mode ShareUtil.list2Files fills it, and the
     * QR image is appended once on the first share click.
     */
    private ArrayList<File> picfileslist = new ArrayList<>();

    /***
     * 创建商品，编辑商品 公用布局
     */
    private void initHead() {
        // Must exist before initCommRecyclerViewData, which hands this same list instance to the
        // adapter.
        rollPicList = new ArrayList<>();
        xlistview = (ListView) findViewById(R.id.add_comm_list);
        save_promo_share_tv = (TextView) findViewById(R.id.save_promo_share_tv);

        // Inflated with no parent and attached as the list header below, so every form field
        // scrolls with the ListView.
        topView = LayoutInflater.from(this).inflate(R.layout.add_comm_header, null);
        commNameET = (EditText) topView.findViewById(R.id.comm_name);
        commSerNumberET = (EditText) topView.findViewById(R.id.comm_ser_number);
        oldPriceET = (EditText) topView.findViewById(R.id.comm_price_old);
        newPriceET = (EditText) topView.findViewById(R.id.comm_price_new);
        commdescriptionET = (EditText) topView.findViewById(R.id.comm_desc_et);

        yinchang = (LinearLayout) topView.findViewById(R.id.yinchang);
        addPicTV = (TextView) topView.findViewById(R.id.add_shoppic_tv);
        addPicTV2 = (TextView) topView.findViewById(R.id.add_commo_tv2);
        commRollViewPager = (RollViewPager) topView.findViewById(R.id.comm_roller);
        commRecyclerView = (RecyclerView) topView.findViewById(R.id.comm_pic_recyclerView);
        iconWhiteIv = (ImageView) topView.findViewById(R.id.comm_whiteicon_iv);

        confirmCreateTv = (Button) topView.findViewById(R.id.confirm_reate_tv);
        sendFriendTv = (Button) topView.findViewById(R.id.send_friend_tv);

        color_ett = (TextView) topView.findViewById(R.id.color_ett);
        chima_ett = (TextView) topView.findViewById(R.id.chima_ett);
        biaoqian_et = (TextView) topView.findViewById(R.id.biaoqian_et);
        fenlei_ett = (TextView) topView.findViewById(R.id.fenlei_ett);

        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView after an adapter is set.
        xlistview.addHeaderView(topView);
        xlistview.setAdapter(new AddShopAdapter(this));

        initCommRecyclerViewData();
    }

    private void initCommRecyclerViewData() {
        // rollPicList goes in twice along with the roll pager, so adding to that list and calling
        // notifyDataSetChanged refreshes the thumbnails.
        commodityAdapter = new CommodityAdapter(this, rollPicList, null, rollPicList, commRollViewPager);
        mLinearLayoutManager = new LinearLayoutManager(this);
        commRecyclerView.setLayoutManager(mLinearLayoutManager);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        commRecyclerView.setItemAnimator(new DefaultItemAnimator());

        commRecyclerView.setAdapter(commodityAdapter);
    }


    /**
     * 编辑商品界面初始化
     */
    private void initData() {


        // Runs in both modes, and rollPicList is still empty at this point. Pictures arrive later
        // through setUiFromNetModel or the CommodtyBean event.
        commRollViewPager.initImageUrlsSize(rollPicList);
        commRollViewPager.startRoll("?size=600x600");

        //  longClickListener 长按清除内容按钮
        View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((TextView) v).setText("");
                AppUtil.toast("长按清除成功", getContext());
                return true;
            }
        };

        //   mOnClickListener  点击事件
        mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                switch (v.getId()) {

                    case R.id.save_promo_share_tv:   //分享带二维码的图文 save_promotional_material_tv

                        // Fills the placeholder path segment with the shop id. The result is used
                        // only when the bean has no share link yet. This needs commodtyBean, and
                        // the button is visible only in edit mode.
                        String link = ("https://m.shop.example/stores/stores_id/commodities/" + commodtyBean.get_id()).replace("stores_id", ShopBeanSingle.getShopBean().get_id());
                        if (commodtyBean.getShare_link() == null || commodtyBean.getShare_link().length() < 1) {
                            commodtyBean.setShare_link(link);
                        }

                        // Picture files download in the background, so fewer files than pictures
                        // means some are still loading. Only the toast depends on this, and
                        // sharing goes ahead either way. Example: 3 pictures and 2 files with no
                        // QR yet gives 2 < 3, so the wait toast shows.
                        if (picfileslist.size() < commodtyBean.getPictures().size()) {
                            AppUtil.toast("请等待图片全部加载完毕后分享", getContext());
                        } else {
                            AppUtil.toast("请稍后，微信即将启动分享界面", getContext());
                        }

                        save_promo_share_tv.setText("正在合成商品图片，请稍等...");

                        //二维码图片只生成一次
                        if (!addedQR) {

                            Bitmap bitmap = QRCodeUtil.create2DCoderBitmap(commodtyBean.getShare_link(), 500, 500);
                            String bitfile = SDUtil.saveImage(bitmap, commodtyBean.getName() + ".jpg");
                            picfileslist.add(new File(bitfile));
                            addedQR = true;
                        }

                        // Prices are kept in fen (1/100 yuan), so dividing by 100.0 gives the yuan
                        // shown in the share text, e.g. 1250 fen → "12.5".
                        String oldp = String.valueOf(commodtyBean.getLabeled_price_fen() / 100.0);
                        String newp = String.valueOf(commodtyBean.getRetail_price_fen() / 100.0);
                        ShareUtil.picsShare(getContext(), picfileslist, (commodtyBean.getName() + "\n原价：￥" + oldp + " | 现价：￥" + newp + "\n" + commodtyBean.getShare_link()));

                        // The label is restored once picsShare returns.
                        save_promo_share_tv.setText("一键图文分享朋友圈");

                        break;

                    case R.id.fenlei_ett:  //商品类别
                        // The chosen category comes back as a HashMap event with key "cate".
                        bundle.putSerializable("cateList", cateA);
                        overlay(UiAddCommoCate.class, bundle);

                        break;

                    case R.id.biaoqian_et:  //商品标签
                        // Tags depend on the category and are looked up by the exact category text
                        // in cate_sizetag.
                        if (fenlei_ett.getText().length() < 1) {
                            AppUtil.toast("请先选择商品分类", getContext());
                        } else {
                            options1Items.clear();
                            Dict cateDict = (Dict) cate_sizetag.get(fenlei_ett.getText().toString());
                            Array tags = (Array) cateDict.getConfigMap().get("tags");

                            // A category with no tags opens no picker and shows nothing.
                            if (tags.size() > 0) {
                                for (int i = 0; i < tags.size(); i++) {
                                    com.velbeno.android.xml.plist.domain.String st = (com.velbeno.android.xml.plist.domain.String) tags.get(i);
                                    options1Items.add(st.getValue());
                                }
                                bundle.clear();
                                // The selected tags come back as a List<String> event.
                                bundle.putSerializable("tagList", options1Items);
                                overlay(UiAddCommoCate.class, bundle);
                            }

                        }
                        break;

                    // Colour and size both open the same screen; the results return as ColorList
                    // or SizeList events.
                    case R.id.color_ett://商品颜色标签
                        goToAddColorSize();

                        break;
                    case R.id.chima_ett: //商品尺码标签

                        goToAddColorSize();

                        break;

                    case R.id.confirm_reate_tv://确认创建商品
                        // Acts only in create mode; in edit mode this button is hidden by
                        // initTitleBar.
                        if (commodtyBean == null) {
                            checkEditText();
                        }
                        break;

                    case R.id.send_friend_tv://分享朋友圈

                        String link2 = ("https://m.shop.example/stores/stores_id/commodities/" + commodtyBean.get_id()).replace("stores_id", ShopBeanSingle.getShopBean().get_id());
                        if (commodtyBean.getShare_link() == null || commodtyBean.getShare_link().length() < 1) {
                            commodtyBean.setShare_link(link2);
                        }

                        // Uses the first picture at 300x300 as the thumbnail, so at least one
                        // picture must be present.
                        ShareUtil.doShare((BaseUi) getContext(), commodtyBean.getShare_link(), commodtyBean.getPictures().get(0) + "?size=300x300", commodtyBean.getName(), commodtyBean.getName());
                        break;

                    // The title-bar "完成" button submits in both modes; checkEditText then picks
                    // create or modify.
                    case R.id.add_member:
                        checkEditText();
                        break;
                }
            }
        };

        confirmCreateTv.setOnClickListener(mOnClickListener);
        sendFriendTv.setOnClickListener(mOnClickListener);

        chima_ett.setOnClickListener(mOnClickListener);
        color_ett.setOnClickListener(mOnClickListener);
        fenlei_ett.setOnClickListener(mOnClickListener);
        biaoqian_et.setOnClickListener(mOnClickListener);
        // add_member is assigned in initTitleBar, which onCreate calls before initData. Swapping
        // those calls would leave it null here.
        add_member.setOnClickListener(mOnClickListener);
        save_promo_share_tv.setOnClickListener(mOnClickListener);

        chima_ett.setOnLongClickListener(mOnLongClickListener);
        color_ett.setOnLongClickListener(mOnLongClickListener);
        fenlei_ett.setOnLongClickListener(mOnLongClickListener);
        biaoqian_et.setOnLongClickListener(mOnLongClickListener);


    }


    //跳转到颜色 尺码添加界面
    private void goToAddColorSize() {
        // Reads only the category's "sizes" array and sends it as "sizeList".
        if (fenlei_ett.getText().length() < 1) {
            AppUtil.toast("请先选择商品分类", getContext());

        } else {
            options1Items.clear();
            Dict cateDict = (Dict) cate_sizetag.get(fenlei_ett.getText().toString());
            Array sizes = (Array) cateDict.getConfigMap().get("sizes");
            for (int i = 0; i < sizes.size(); i++) {
                com.velbeno.android.xml.plist.domain.String st = (com.velbeno.android.xml.plist.domain.String) sizes.get(i);
                options1Items.add(st.getValue());
            }
            Bundle bundle = new Bundle();
            bundle.clear();
            bundle.putSerializable("sizeList", options1Items);
            overlay(UiAddCommoColor.class, bundle);
        }
    }


    private View.OnClickListener mOnClickListener;

    @Override
    public void onResume() {
        super.onResume();
        // Turns the confirm button back on whenever the screen returns to the foreground, for
        // example after a picker closes.
        confirmCreateTv.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole lifetime up to onDestroy, so picker results reach this activity
        // while it sits in the back stack. With no threadMode given, handlers run on the posting
        // thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_add_comm);
        shopBean = ShopBeanSingle.getShopBean();

        // A missing extra means create mode.
        commodtyBean = (CommodtyBean) getIntent().getSerializableExtra("comm");
        // Order matters: initHead creates the views, initTitleBar assigns add_member for initData,
        // and initPlist fills cate_sizetag. setUiFromNetModel needs the adapter and header.
        initHead();
        initTitleBar();
        initData();
        initPlist();

        if (commodtyBean != null) {//编辑商品
            setUiFromNetModel(commodtyBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 商品编辑详情请求返回数据
     *
     * @param commodtyBean
     */
    @Subscribe
    public void onEventMainThread(CommodtyBean commodtyBean) {
        // The parameter shadows the field, which this handler leaves alone. Only the first entry
        // is checked for "jpg"; if it passes, every entry is appended. Example: ["a.jpg","b.png"]
        // appends both, while ["x.png"] is ignored.
        List<String> picstrList = commodtyBean.getPictures();

        if (picstrList != null && picstrList.size() >= 1 && (picstrList.get(0).contains("jpg"))) {

            rollPicList.addAll(picstrList);
            commRollViewPager.startRoll("?size=600x600");
            commodityAdapter.notifyDataSetChanged();
            // Hides the add-picture placeholders once pictures exist.
            yinchang.setVisibility(View.GONE);
            addPicTV.setVisibility(View.GONE);
            addPicTV2.setVisibility(View.GONE);
        }
    }

    /**
     * 商品类别选择返回
     *
     * @param map
     */
    @Subscribe
    public void onEventMainThread(HashMap<String, String> map) {
        // Every HashMap<String, String> posted on the default bus arrives here, and the field
        // takes its "cate" value.
        fenlei_ett.setText(map.get("cate"));
    }

    /**
     * 商品tag标签选择返回
     *
     * @param tagList
     */
    @Subscribe
    public void onEventMainThread(List<String> tagList) {
        // setCommodty2Model later splits this text on commas, so the join format must match that
        // split.
        biaoqian_et.setText(ListUtil.listToString(tagList));
    }

    /**
     * 颜色标签选择返回
     *
     * @param colorList
     */
    @Subscribe
    public void onEventMainThread(ColorGridAdapter.ColorList colorList) {
        color_ett.setText(ListUtil.listToString(colorList.checkList));
    }

    /**
     * 尺码标签选择返回
     *
     * @param sizeList
     */
    @Subscribe
    public void onEventMainThread(SizeGridAdapter.SizeList sizeList) {
        chima_ett.setText(ListUtil.listToString(sizeList.checkList));
    }


    /**
     * 提交修改和创建商品之前 检查必要信息
     */
    private void checkEditText() {
        // Checks run in order, and the first empty field shows its toast and stops. Only emptiness
        // is tested, and description, category, tags, colours and sizes are optional.
        if (commNameET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入商品名称", getContext());
        } else if (oldPriceET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入吊牌价格", getContext());
        } else if (newPriceET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入折后价格", getContext());
        } else if (commSerNumberET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入商品货号", getContext());
        } else if (rollPicList.size() < 1) {
            AppUtil.toast("请上传1张以上的商品照片", getContext());
        } else if (commodtyBean != null) {//编辑内容
            ModifyCommodtyRequest();
        } else {
            CreateCommodtyRequest();
        }

    }

    /**
     * 以服务器数据初始化本地Ui
     *
     * @param commodtyBean
     */
    private void setUiFromNetModel(CommodtyBean commodtyBean) {


        // Prices are shown in yuan, e.g. 1250 fen becomes "12.5", matching what setCommodty2Model
        // parses back.
        fenlei_ett.setText(commodtyBean.getCategory());
        chima_ett.setText(ListUtil.listToString(commodtyBean.getSizes()));
        color_ett.setText(ListUtil.listToString(commodtyBean.getColors()));
        biaoqian_et.setText(ListUtil.listToString(commodtyBean.getTags()));


        commNameET.setText(commodtyBean.getName());
        oldPriceET.setText(String.valueOf(commodtyBean.getLabeled_price_fen() / 100.0));
        newPriceET.setText(String.valueOf(commodtyBean.getRetail_price_fen() / 100.0));
        commSerNumberET.setText(commodtyBean.getVendor_id());
        commdescriptionET.setText(commodtyBean.getDescription());

        if (commodtyBean.getPictures() != null && commodtyBean.getPictures().size() > 0) {
            // Hides the same placeholders as the CommodtyBean event, found by id in the header.
            topView.findViewById(R.id.comm_whiteicon_iv).setVisibility(View.GONE);
            topView.findViewById(R.id.add_shoppic_tv).setVisibility(View.GONE);
            topView.findViewById(R.id.add_commo_tv2).setVisibility(View.GONE);
            rollPicList.addAll(commodtyBean.getPictures());
            commodityAdapter.notifyDataSetChanged();


            commRollViewPager.startRoll("?size=600x600");
            // Turns the picture URLs at 600x600 into local files appended to picfileslist for the
            // picture share.
            ShareUtil.list2Files(getContext(),commodtyBean.getPictures(),"?size=600x600",picfileslist);
        }
    }


    /**
     * 从UI视图中生成 新的Model对象
     */
    private CommodtyBean setCommodty2Model() {


        // A new bean, so no id or etag is set on it; the PATCH carries those in its URL and
        // If-Match header.
        CommodtyBean model = new CommodtyBean();
        model.setName(commNameET.getText().toString());
        // Only emptiness was checked before this point. Float.parseFloat throws on text that is
        // not a number. Rounded to the nearest fen, e.g. "12.5" → 1250, "9.90" → 990.
        model.setLabeled_price_fen(Math.round(Float.parseFloat(oldPriceET.getText().toString()) * 100));
        model.setRetail_price_fen(Math.round(Float.parseFloat(newPriceET.getText().toString()) * 100));
        model.setDescription(commdescriptionET.getText().toString());
        model.setVendor_id(commSerNumberET.getText().toString());
        String storeid = shopBean.get_id();
        model.setStore_id(storeid);
        model.setCategory(fenlei_ett.getText().toString());
        // Splits on commas, e.g. "red,blue" gives ["red","blue"], while an empty field gives a
        // one-element list holding "". Arrays.asList returns a fixed-size list.
        model.setTags(Arrays.asList(biaoqian_et.getText().toString().split(",")));
        model.setColors(Arrays.asList(color_ett.getText().toString().split(",")));
        model.setSizes(Arrays.asList(chima_ett.getText().toString().split(",")));
        // The model holds the live rollPicList instance rather than a copy.
        model.setPictures(rollPicList);
        return model;
    }


    /**
     * 修改商品请求
     */

    private void ModifyCommodtyRequest() {
        // The buttons are disabled while the request is in flight to block a second submit. Both
        // callbacks enable them again.
        confirmCreateTv.setEnabled(false);
        add_member.setEnabled(false);
        String commjson = JsonUtil.toJson(setCommodty2Model());
        // The If-Match header carries the stored etag, which makes the update conditional on the
        // server's current version; the new etag is copied back after success.
        OkHttpUtils.patch()
                .url("https://standby.shop.example/api/v1/commodities_v2/" + commodtyBean.get_id())
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(this))
                .addHeader("Content-type", "application/json")
                .addHeader("If-Match", commodtyBean.get_etag())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), commjson))
                .buildRequest()
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        confirmCreateTv.setEnabled(true);
                        add_member.setEnabled(true);
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
                    }

                    @Override
                    public void onResponse(String response) {
                        confirmCreateTv.setEnabled(true);
                        add_member.setEnabled(true);
                        AppUtil.toast("修改商品成功", getContext());
                        // Only a response that parses into a bean triggers the refresh event and
                        // finish; otherwise the screen stays open after the success toast.
                        CommodtyBean commodtyTemp = JsonUtil.fromJson(response, CommodtyBean.class);
                        if (commodtyTemp != null) {
                            /**
                             * 修改商品成功后 只将_id 和 _etag 提取到本地对象
                             */
                            commodtyBean.set_id(commodtyTemp.get_id());
                            commodtyBean.set_etag(commodtyTemp.get_etag());

                            //    刷新商品列表界面
                            HashMap<String, String> event = new HashMap<>();
                            // The "refreshMe" key tells listeners to reload the commodity list;
                            // this activity's own HashMap handler also receives it.
                            event.put("refreshMe", "refreshCommodity");
                            EventBus.getDefault().post(event);
                            finish();
                        }
                    }
                });
    }

    /**
     * 创建商品请求
     */
    private void CreateCommodtyRequest() {
        // The buttons are disabled while the request is in flight. Both callbacks enable them again.
        confirmCreateTv.setEnabled(false);
        add_member.setEnabled(false);
        String commjson = JsonUtil.toJson(setCommodty2Model());
        // The create request sends no If-Match, and on any response it posts the refresh event and
        // finishes without reading the body.
        OkHttpUtils.postString()
                .url("https://standby.shop.example/api/v1/commodities_v2")
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(this))
                .addHeader("Content-type", "application/json")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(commjson)
                .buildRequest()
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        confirmCreateTv.setEnabled(true);
                        add_member.setEnabled(true);
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
                    }

                    @Override
                    public void onResponse(String response) {
                        confirmCreateTv.setEnabled(true);
                        add_member.setEnabled(true);
                        AppUtil.toast("添加商品成功", getContext());
                        //    刷新商品列表界面
                        HashMap<String, String> event = new HashMap<>();
                        event.put("refreshMe", "refreshCommodity");
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
    }

    /**
     * 创建的标题
     */
    private void initTitleBar() {

        TextView titletext = (TextView) findViewById(R.id.title_text);
        // In edit mode the confirm button is hidden and the picture-share button is shown; the
        // send-to-friend button is hidden in both modes.
        if (commodtyBean != null) {
            titletext.setText("修改商品");
            confirmCreateTv.setText("一键图文分享朋友圈");
            sendFriendTv.setVisibility(View.GONE);
            confirmCreateTv.setVisibility(View.GONE);
            save_promo_share_tv.setVisibility(View.VISIBLE);
        } else {
            titletext.setText("添加商品");
            confirmCreateTv.setText("确认添加商品");
            sendFriendTv.setVisibility(View.GONE);
            save_promo_share_tv.setVisibility(View.GONE);
        }

        left_back = (ImageView) findViewById(R.id.left_back);
        // Assigned here rather than in initHead; initData relies on this having run first.
        add_member = (TextView) findViewById(R.id.add_member);
        add_member.setText("完成");
        add_member.setVisibility(View.VISIBLE);


        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


    }


    private void initPlist() {
        PListXMLParser parser = new PListXMLParser();
        PListXMLHandler handler = new PListXMLHandler();

        parser.setHandler(handler);
        try {

            // One parser is reused for both files, and its handler's plist is read right after
            // each parse. Any exception is only printed, which can leave cate_sizetag or
            // color_colors null and cateA partly filled.
            parser.parse(getAssets().open("sizes_tags.plist"));
            PList sizesTagsPList = parser.getHandler().getPlist();
            Dict rootElement = (Dict) sizesTagsPList.getRootElement();
            cate_sizetag = rootElement.getConfigMap();

            // Keys are copied in the map's iteration order, which becomes the picker order.
            for (String key : cate_sizetag.keySet()) {
                cateA.add(key);
            }

            parser.parse(getAssets().open("colors.plist"));
            PList colorsPList = parser.getHandler().getPlist();
            color_colors = (Array) colorsPList.getRootElement();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    //按下back键时先执行 doFinish
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Only the first back press, with repeat count 0, calls doFinish, and super.onKeyDown
        // still runs afterwards for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            doFinish();
        }
        return super.onKeyDown(keyCode, event);

    }


}
