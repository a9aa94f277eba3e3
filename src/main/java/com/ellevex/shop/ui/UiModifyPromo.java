/*
 * Edits an existing shop promotion held in ShopBeanSingle. onCreate fills a header (dates,
 * description, horizontal commodity strip) and a commodity list from that promotion, and one click
 * listener routes every tap by view id. Saving validates the fields, then sends a PATCH with the
 * promotion's etag. On success it writes the new etag, text and dates back into the shared
 * promotion and posts it on the EventBus. Commodity changes arrive as id-less Promotion events
 * that replace both the local lists and the shared promotion's commodities, while a background
 * thread preloads up to nine pictures so the share button can compose priced images with QR codes.
 */
package com.ellevex.shop.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.demos._3rdparty.kuaidi100.ZXing.QRCodeUtil;
import com.app.demos.base.BaseUi;
import com.app.demos.base.CommonBaseAdapter;
import com.app.demos.base.ViewHolder;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.ImageUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.SDUtil;
import com.app.demos.util.ShareUtil;
import com.bigkoo.pickerview.TimePickerView;
import com.ellevex.R;
import com.ellevex.shop.fragment.Contents;
import com.ellevex.shop.list.AddPromoionCommoAdapter;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.Duration;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.web.NotNullUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UiModifyPromo extends BaseUi {
    private LinearLayoutManager mLinearLayoutManager;
    private TextView wancheng, confirmCreateTv;
    /**
     * Filled by the background thread started in initPicShareFile; entry i belongs to commodity i
     * of the shared promotion, and sharing is allowed only once it holds share_size entries.
     */
    private ArrayList<Bitmap> picbitlist = new ArrayList<>();
    /**
     * Composed share images saved to storage; once it holds share_size files, later share taps
     * reuse them instead of composing again.
     */
    private ArrayList<File> pricedfileslist = new ArrayList<>();

    private ListView xlistview;
    private TimePickerView pvTime;
    private CommonBaseAdapter<CommodtyBean> adapter;
    private View.OnClickListener mOnClickListener;
    private EditText promoDescriptionET;
    /**
     * Commodities shown by both the row adapter and the strip adapter, with commIdList holding
     * their ids in the same order; at least two ids are needed to save.
     */
    private List<CommodtyBean> commodtyBeanList;
    private List<String> commIdList;

    private TextView startTimeTV, endTimeTV;
    private RecyclerView commRecyclerView;
    private AddPromoionCommoAdapter addPromoionCommoAdapter;
    private View headView;//listview的headview
    /**
     * Set to "start" or "end" by the tapped date field so the picker callback knows which field to
     * fill.
     */
    private String startend;
    private TextView addPicTV2;
    private View search_bar_rl;
    private ListView procate_listview;
    private Dialog cateDialog;//分类弹出框
    private CommonBaseAdapter<String> proListAdapter;
    private List<String> procateList;
    private View cateDialogView;
    private TextView pics_shareTv;
    private ImageView left_back;
    /**
     * The promotion's commodity count capped at nine, the number of pictures loaded and shared.
     */
    private int share_size;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for Promotion events before any data is loaded; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_modify_promo);
        // Without a shop the screen closes at once; every init call below reads the shop or the
        // shared promotion.
        if (ShopBeanSingle.getShopBean() == null) {
            finish();
        } else {
            // The flag is reset to null in onDestroy.
            ShopBeanSingle.getShopBean().modpro = "1";//标记修改数据
            initPicShareFile();
            // Order matters: initHead finds the views and creates the lists and adapters that
            // initData and setUIFromModel use, and initTitleBar finds the done button that
            // initData wires.
            initHead();
            initTitleBar();
            initData();
            initTimePick();
            setUIFromModel(ShopBeanSingle.getPromotion());
        }
    }
    //--------------------------------生成分享朋友圈的图片--------------

    private void PicShareClick() {
        // Pictures load on a background thread, so a tap before all share_size have arrived only
        // shows a wait message.
        if (picbitlist.size() < share_size) {
            AppUtil.toast("请等待图片加载完毕后点击分享", getContext());
        } else {
            pics_shareTv.setText("正在合成商品图片，请稍等...");
            // A full set of composed files from an earlier tap is shared again without redrawing.
            if (pricedfileslist.size() == share_size) {
                ShareUtil.picsShare(this, pricedfileslist, ShopBeanSingle.getPromotion().getText());
            } else {
                for (int i = 0; i < share_size; i++) {
                    CommodtyBean commodtyBean = ShopBeanSingle.getPromotion().getCommodities().get(i);
                    // The stores_id placeholder in the template is replaced with the shop id; the
                    // link is stored only when the commodity has no share link yet.
                    String link = "https://m.shop.example/stores/stores_id/commodities/" + commodtyBean.get_id();
                    link = link.replace("stores_id", ShopBeanSingle.getShopBean().get_id());
                    if (commodtyBean.getShare_link() == null || commodtyBean.getShare_link().length() < 1) {
                        commodtyBean.setShare_link(link);
                    }
                    // Fen shown in yuan, e.g. 1999 fen shows as ¥19.99.
                    String newprice = "现价: ¥" + String.valueOf(commodtyBean.getRetail_price_fen() / 100.0);
                    String oldprice = "原价: ¥" + String.valueOf(commodtyBean.getLabeled_price_fen() / 100.0) + " |  ";
                    // Each picture gets a 100x100 QR code of the share link plus the name, both
                    // prices and the shop name drawn on it, and is saved under the commodity name
                    // before being added to the share list.
                    Bitmap qrbitmap = QRCodeUtil.create2DCoderBitmap(commodtyBean.getShare_link(), 100, 100);
                    Bitmap picBitmap = picbitlist.get(i);
                    Bitmap priced = ImageUtil.addBitmap(picBitmap, qrbitmap, commodtyBean.getName()
                            , oldprice + newprice, ShopBeanSingle.getShopBean().getName());
                    String bitfile = SDUtil.saveImage(priced, commodtyBean.getName() + ".jpg");
                    File file = new File(bitfile);
                    pricedfileslist.add(file);
                }
                // Shares all composed files with the promotion text as caption.
                ShareUtil.picsShare(this, pricedfileslist, ShopBeanSingle.getPromotion().getText());
            }
            // The button text is restored once sharing has been started.
            pics_shareTv.setText("一键图文分享朋友圈");
        }
    }

    //-------------------------------------------------------------生成分享朋友圈的图片
    private void initPicShareFile() {
        ArrayList<String> arr = new ArrayList<>();
        // A promotion with 12 commodities shares only the first nine; one with 3 shares all three.
        share_size = ShopBeanSingle.getPromotion().getCommodities().size();
        if (share_size >= 9) {
            share_size = 9;
        }
        for (int i = 0; i < share_size; i++) {
            // Only the first picture of each commodity is used.
            arr.add(ShopBeanSingle.getPromotion().getCommodities().get(i).getPictures().get(0));
        }
        new Thread() {
            @Override
            public void run() {
                // Loads the 600x600 versions into picbitlist off the main thread; PicShareClick
                // checks its size before composing.
                ShareUtil.list2Bitmap(getContext(), arr, "?size=600x600", picbitlist);
            }
        }.start();
    }

    /**
     * Builds and shows a centred dialog listing the categories from Contents.mProCate, each row
     * tagged with its position and wired, like the confirm button, to the shared click listener.
     */
    private void initProCate() {
        procateList = new ArrayList<>();
        procateList.addAll(Arrays.asList(Contents.mProCate));
        cateDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        cateDialogView = LayoutInflater.from(this).inflate(
                R.layout.pro_cate_dialog, null);
        procate_listview = (ListView) cateDialogView.findViewById(R.id.procate_listview);
        cateDialogView.findViewById(R.id.bt_confirm).setOnClickListener(mOnClickListener);
        proListAdapter = new CommonBaseAdapter<String>(this, procateList, R.layout.pro_cate_item) {
            @Override
            public void convert(ViewHolder holder, final int position) {
                holder.setText(R.id.tv_name, procateList.get(position));
                holder.setOnclickListener(R.id.procate_rl, mOnClickListener)
                        .setTag(R.id.procate_rl, position);
            }
        };
        procate_listview.setAdapter(proListAdapter);
        cateDialog.setContentView(cateDialogView);
        Window dialogWindow = cateDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Shifts the dialog 20 pixels vertically from its centred position.
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        cateDialog.show();
    }

    private void initHead() {
        commodtyBeanList = new ArrayList<>();
        commIdList = new ArrayList<>();
        xlistview = (ListView) findViewById(R.id.modify_promo_list);
        confirmCreateTv = (TextView) findViewById(R.id.save_promo_share_tv);
        pics_shareTv = (TextView) findViewById(R.id.pics_share);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.modify_promo_header, null);
        search_bar_rl = headView.findViewById(R.id.search_bar_rl);
        addPicTV2 = (TextView) headView.findViewById(R.id.add_commo_tv2);
        startTimeTV = (TextView) headView.findViewById(R.id.start_promo_time_et);
        endTimeTV = (TextView) headView.findViewById(R.id.end_promo_time_et);
        promoDescriptionET = (EditText) headView.findViewById(R.id.promo_introduce_et);
        commRecyclerView = (RecyclerView) headView.findViewById(R.id.comm_pic_recyclerView);
        // The header with dates, description and commodity strip scrolls as the first row of the
        // list.
        xlistview.addHeaderView(headView);
        adapter = new CommonBaseAdapter<CommodtyBean>(this, commodtyBeanList, R.layout.item_pro_commo) {
            @Override
            public void convert(ViewHolder holder, final int position) {
                // Prices are in fen and divided as integers, so fractions of a yuan are dropped:
                // 19990 fen shows as 199.
                int oldp = commodtyBeanList.get(position).getLabeled_price_fen() / 100;
                int newp = commodtyBeanList.get(position).getRetail_price_fen() / 100;
                // Discount in tenths rounded to one decimal: old 199 and new 99 give 99/199*10 =
                // 4.97, times 10 rounds to 50, so 5.0 followed by 折; a result of 8 or more shows
                // 特价 instead.
                float discount = Math.round(((float) newp / oldp * 10) * 10) / 10f;
                String s = "特价";
                if (discount >= 8) {
                    s = "特价";
                } else {
                    s = String.valueOf(discount) + "折";
                }
                holder.setText(R.id.commo_name_tv, commodtyBeanList.get(position).getName());
                holder.setText(R.id.huohao_tv, "货号: " + commodtyBeanList.get(position).getVendor_id());
                holder.setText(R.id.xianjia_tv, "￥" + String.valueOf(newp));
                holder.setText(R.id.yuanjia_tv, "￥" + String.valueOf(oldp));
                holder.setText(R.id.zhekou_tv, s);
                TextView textView = holder.getViewById(R.id.yuanjia_tv);
                // Strikes through the original price.
                textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // Loads the first picture at 200x200, with a fallback drawable.
                holder.setImageResource8(commodtyBeanList.get(position).getPictures().get(0) + "?size=200x200",
                        R.id.comm_pic_iv, R.drawable.face);
                // Both share views carry the row position as their tag, which the click listener
                // reads back to find the commodity.
                holder.setOnclickListener(R.id.fenxiang_l, mOnClickListener)
                        .setTag(R.id.fenxiang_l, position)
                        .setOnclickListener(R.id.fenxiang_iv, mOnClickListener)
                        .setTag(R.id.fenxiang_iv, position);
            }
        };
        xlistview.setAdapter(adapter);
        initRecyclerViewData();
    }

    private void initRecyclerViewData() {
        // The strip adapter gets the same list objects as the row adapter, so both show what
        // setUIFromModel and onEventMainThread put in them.
        addPromoionCommoAdapter = new AddPromoionCommoAdapter(this, commodtyBeanList, commIdList, ShopBeanSingle.getShopBean());
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        commRecyclerView.setLayoutManager(mLinearLayoutManager);
        commRecyclerView.setItemAnimator(new DefaultItemAnimator());
        commRecyclerView.setAdapter(addPromoionCommoAdapter);
    }

    private void initData() {
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves the header, title bar, list rows and bottom buttons,
                // dispatched by view id. A second tap on the same view within 800 ms is dropped.
                if (FastClickUtils.isFastClick(v)) {
                    return;
                }
                Bundle bundle = new Bundle();
                switch (v.getId()) {
                    // The bottom save button and the title bar done button (add_member) both
                    // validate and then save.
                    case R.id.save_promo_share_tv:
                        checkEditText();
                        break;
                    case R.id.pics_share:
                        PicShareClick();
                        break;

                    case R.id.start_promo_time_et:
                        startend = "start";
                        pvTime.show();
                        break;
                    case R.id.end_promo_time_et:
                        startend = "end";
                        pvTime.show();
                        break;

                    case R.id.fenxiang_l:
                        // Shares one commodity: its share link, its first picture at 300x300, and
                        // its name as both title and text.
                        int po = (int) v.getTag();
                        CommodtyBean commodtyBean = commodtyBeanList.get(po);
                        ShareUtil.doShare(UiModifyPromo.this, commodtyBean.getShare_link(),
                                commodtyBean.getPictures().get(0) + "?size=300x300",
                                commodtyBean.getName(), commodtyBean.getName());
                        break;
                    case R.id.fenxiang_iv:
                        int pos = (int) v.getTag();
                        CommodtyBean commodtyBean1 = commodtyBeanList.get(pos);
                        ShareUtil.doShare(UiModifyPromo.this, commodtyBean1.getShare_link(),
                                commodtyBean1.getPictures().get(0) + "?size=300x300",
                                commodtyBean1.getName(), commodtyBean1.getName());
                        break;
                    case R.id.add_member:
                        checkEditText();
                        break;
                    case R.id.search_bar_rl:
                        // Opens the commodity editor with a new empty promotion; onEventMainThread
                        // takes only promotions without an id, the shape passed here.
                        Promotion promotion = new Promotion();
                        promotion.setCommodities(new ArrayList<CommodtyBean>());
                        bundle.putSerializable("promotion", promotion);
                        overlay(UiQuickEditCommidiy.class, bundle);
                        break;
                    default:
                        break;
                }
            }
        };
        confirmCreateTv.setOnClickListener(mOnClickListener);
        startTimeTV.setOnClickListener(mOnClickListener);
        endTimeTV.setOnClickListener(mOnClickListener);
        search_bar_rl.setOnClickListener(mOnClickListener);
        // wancheng is found in initTitleBar, which therefore has to run before this method.
        wancheng.setOnClickListener(mOnClickListener);
        pics_shareTv.setVisibility(View.VISIBLE);
        pics_shareTv.setOnClickListener(mOnClickListener);
    }

    private void initTimePick() {
        // 时间选择器
        pvTime = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH_DAY);
        // Starts on today and does not scroll cyclically; a tap outside dismisses it.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // startend is set before every show, since only the two date fields open the
                // picker.
                if (startend.equals("start")) {
                    startTimeTV.setText(NotNullUtil.getyyyyMMddTime(date));
                } else {
                    endTimeTV.setText(NotNullUtil.getyyyyMMddTime(date));
                }
            }
        });
    }

    private void initTitleBar() {
        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText("修改分享活动");
        left_back = (ImageView) findViewById(R.id.left_back);
        // This done button uses the add_member id handled in the shared click listener.
        wancheng = (TextView) findViewById(R.id.add_member);
        wancheng.setText("完成");
        wancheng.setVisibility(View.VISIBLE);
        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the edit flag set in onCreate only if a shop is still present.
        EventBus.getDefault().unregister(this);
        if (ShopBeanSingle.getShopBean() != null) {
            ShopBeanSingle.getShopBean().modpro = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(Promotion promotion) {
        // Only promotions without an id replace the selection; those with an id are passed over.
        if (promotion.get_id() == null) {
            commIdList.clear();
            commodtyBeanList.clear();
            // The shared promotion's commodities are replaced too, so initPicShareFile and a later
            // save see the new selection.
            ShopBeanSingle.getPromotion().getCommodities().clear();
            commodtyBeanList.addAll(promotion.getCommodities());
            ShopBeanSingle.getPromotion().getCommodities().addAll(promotion.getCommodities());
            for (CommodtyBean co : commodtyBeanList) {
                commIdList.add(co.get_id());
            }
            addPromoionCommoAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
            // The share pictures follow the new commodities (fresh lists: a running load keeps
            // filling the old one).
            picbitlist = new ArrayList<>();
            pricedfileslist = new ArrayList<>();
            initPicShareFile();
        }
    }

    private void checkEditText() {
        // Checks run in order and only the first failure shows its toast: description, start date,
        // end date, then at least two commodities; the request is sent only when all pass.
        if (promoDescriptionET.getEditableText().toString().length() < 1) {
            AppUtil.toast("请输入活动内容", getContext());
        } else if (startTimeTV.getText().length() < 1) {
            AppUtil.toast("请输入开始时间", getContext());
        } else if (endTimeTV.getText().toString().length() < 1) {
            AppUtil.toast("请输入结束时间", getContext());
        } else if (commIdList.size() < 2) {
            AppUtil.toast("发布活动最少选择2个商品,您已经选择" + commIdList.size() + "个商品", getContext());
        } else {
            ModifyPromoRequest();
        }
    }

    private void setUIFromModel(Promotion promotion) {
        // Keeps the first ten characters of each timestamp, the date part; setUI2Model appends
        // T00:00:00Z to rebuild a full timestamp.
        startTimeTV.setText(promotion.getDuration().getFrom().substring(0, 10));
        endTimeTV.setText(promotion.getDuration().getTo().substring(0, 10));
        promoDescriptionET.setText(promotion.getText());
        for (int i = 0; i < promotion.getCommodities().size(); i++) {
            commodtyBeanList.add(promotion.getCommodities().get(i));
            commIdList.add(promotion.getCommodities().get(i).get_id());
        }
        addPromoionCommoAdapter.notifyDataSetChanged();
        addPicTV2.setVisibility(View.GONE);
    }

    private Promotion setUI2Model() {
        // Holds only the fields sent: text, duration, commodity ids and store id.
        Promotion promotionTemp = new Promotion();
        promotionTemp.setText(promoDescriptionET.getText().toString());
        // Both dates become midnight UTC timestamps by appending T00:00:00Z to the field text.
        Duration duration = new Duration(startTimeTV.getText().toString() + "T00:00:00Z", endTimeTV.getText().toString() + "T00:00:00Z");
        promotionTemp.setDuration(duration);
        // Ids go under commoditiestr, which ModifyPromoRequest renames to commodities in the JSON.
        promotionTemp.setCommoditiestr(commIdList);
        promotionTemp.setStore_id(ShopBeanSingle.getPromotion().getStore_id());
        return promotionTemp;
    }

    private void ModifyPromoRequest() {

        // The shared promotion takes the edited commodity list before sending, whether or not the
        // request later succeeds.
        ShopBeanSingle.getPromotion().getCommodities().clear();
        ShopBeanSingle.getPromotion().getCommodities().addAll(commodtyBeanList);
        final Promotion sent = setUI2Model();
        // The rename puts the id list under the commodities key of the request body.
        String json = JsonUtil.toJson(sent).replace("commoditiestr", "commodities");
        OkHttpUtils
                .patch().url("https://standby.shop.example/api/v1/promotions/" + ShopBeanSingle.getPromotion().get_id())
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(this))
                .addHeader("If-Match", ShopBeanSingle.getPromotion().get_etag())
                .addHeader("Content-type", "application/json")
                .requestBody(
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                                json))
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
            }

            @Override
            public void onResponse(String response) {
                // Success is toasted before parsing; a response that does not parse to a promotion
                // leaves the etag, text and dates unchanged.
                AppUtil.toast("发布店铺活动成功", getContext());
                Promotion pro = JsonUtil.fromJson(response, Promotion.class);
                if (pro != null) {
                    // Keeping the returned etag lets the next save send a matching If-Match.
                    ShopBeanSingle.getPromotion().set_etag(pro.get_etag());
                    // The edited text and dates go into the posted promotion, which the lists show.
                    ShopBeanSingle.getPromotion().setText(sent.getText());
                    ShopBeanSingle.getPromotion().setDuration(sent.getDuration());
                    // Notifies other subscribers; this screen's own handler skips it when it
                    // carries an id.
                    EventBus.getDefault().post(ShopBeanSingle.getPromotion());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press, not a key repeat, doFinish runs, and the event still goes on to
        // the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
