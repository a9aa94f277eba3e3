/*
 * Sends Rong IM reservation messages and uploads images to the shop API with OkHttpUtils, feeding
 * each returned image uri back to the caller. Uploads post a multipart file with a Bearer token
 * and parse the reply as ImageResp through JsonUtil. Avatar uploads hand the uri on as an EventBus
 * map. Commodity and banner uploads append it to the caller's list, refresh the adapter and
 * RollViewPager, and hide the add-picture prompts. Banner changes are then written to the store by
 * a PATCH with If-Match set to the cached ETag; a parsed reply updates that ETag and posts a
 * refresh event.
 */
package com.app.demos.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.demos.single.UserSingle;
import com.ellevex.shop.customview.RollViewPager;
import com.ellevex.shop.fragment.ShopPromotionFragment;
import com.ellevex.shop.list.ShopBannersAdapter;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ImageResp;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.ui.UiAddCommidity;
import com.ellevex.shop.web.NotNullUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no state; every method works on the lists, views and hosts that callers pass in, and the
 * asynchronous callbacks change them when the reply arrives.
 */
public class AuthUtil {

    /**
     * 发送富文本消息
     *
     * @param commodtyBean
     */
    private static void sendDiscRichM(CommodtyBean commodtyBean, final String discussionId, String shopid) {
        // With no commodity, a plain greeting carrying only the store id is sent instead of the
        // reservation card.
        if (commodtyBean != null) {
            String content = commodtyBean.getName() + "\n" + "请及时联系我确认尺码和颜色哦!";
            // Uses the first picture with a size query appended, e.g. p becomes p?size=200x200, so
            // the bean must hold at least one picture.
            String picture = commodtyBean.getPictures().get(0) + "?size=200x200";
            RichContentMessage richContentMessage = RichContentMessage.obtain("我很喜欢,请帮我预留哦~", content, picture);
            // store_id, item_id and item_name travel in the message extra, beside the visible
            // title, text and picture.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("store_id", commodtyBean.getStore_id());
            hashMap.put("item_id", commodtyBean.get_id());
            hashMap.put("item_name", commodtyBean.getName());
            richContentMessage.setExtra(NotNullUtil.hashMapToJson(hashMap));
            // The two strings after the message are the push content and push data; both send
            // callbacks are empty, so the outcome is not reported.
            RongIM.getInstance().sendMessage(Conversation.ConversationType.DISCUSSION, discussionId, richContentMessage, "你收到新的消息了", "预留商品", new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                }

                @Override
                public void onSuccess(Integer integer) {
                }
            });

        } else {
            TextMessage textMessage = TextMessage.obtain("你好");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("store_id", shopid);
            textMessage.setExtra(NotNullUtil.hashMapToJson(hashMap));
            // Same send as the card branch, to the same DISCUSSION conversation, but with the text
            // message.
            RongIM.getInstance().sendMessage(Conversation.ConversationType.DISCUSSION, discussionId, textMessage, "你收到新的消息了", "预留商品", new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                }

                @Override
                public void onSuccess(Integer integer) {
                }
            });
        }

    }

    /**
     * 发送单聊富文本消息
     * @param commodtyBean
     */
    private static void sendSingleRichM(CommodtyBean commodtyBean, final String tarId) {
        // Same reservation card as sendDiscRichM, but sent to a PRIVATE conversation with tarId; a
        // null bean sends nothing at all.
        if (commodtyBean != null) {
            String content = commodtyBean.getName() + "\n" + "请及时联系我确认尺码和颜色哦!";
            String picture = commodtyBean.getPictures().get(0) + "?size=200x200";
            RichContentMessage richContentMessage = RichContentMessage.obtain("我很喜欢,请帮我预留哦~", content, picture);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("store_id", commodtyBean.getStore_id());
            hashMap.put("item_id", commodtyBean.get_id());
            hashMap.put("item_name", commodtyBean.getName());
            richContentMessage.setExtra(NotNullUtil.hashMapToJson(hashMap));
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, tarId, richContentMessage, "你收到新的消息了", "预留商品", new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                }

                @Override
                public void onSuccess(Integer integer) {
                }
            });

        }

    }
    /**
     * 上传头像图片
     *
     * @param filepath
     */
    public static void postImage(final ImageView imagev, final Context mContext, final String filepath) {
        File file = new File(filepath);
        // Sent asynchronously; the file goes up as a multipart part with the fixed filename
        // image_android.jpg, whatever its local name, and the Bearer token comes from UserSingle.
        OkHttpUtils.post()
                .url("https://api.shop.example/api/v1/images")
                .addFile("image/jpg", "image_android.jpg", file)
                .addHeader("Content-type", " multipart/form-data")
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(mContext))
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // JsonUtil.fromJson returns null for a body that fails to parse, which skips the
                // post below.
                ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                if (imageResp != null) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // The view is not set here; the new uri reaches subscribers only through this
                    // map, under the key shoplogo.
                    hashMap.put("shoplogo", imageResp.getUri());
                    EventBus.getDefault().post(hashMap);

                }
            }
        });
    }

    /**
     * 上传商品图片
     */
    public static void postImageComm(final List<String> pList, final Context mContext, String filepath, final RollViewPager rol, final RecyclerView.Adapter commidityAdapter) {
        File file = new File(filepath);
        // Same upload request as postImage; here the reply drives the commodity gallery instead of
        // an event.
        OkHttpUtils.post()
                .url("https://api.shop.example/api/v1/images")
                .addFile("image/jpg", "image_android.jpg", file)
                .addHeader("Content-type", " multipart/form-data")
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(mContext))
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {

                //顺便刷新一下商品的图片列表
                ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                // mContext must be a UiAddCommidity, or the casts below throw ClassCastException.
                if (imageResp != null) {
                    // The list grows before the adapter and the roll are refreshed, so both see
                    // the new count; e.g. two pictures become three before initImageUrlsSize runs.
                    pList.add(imageResp.getUri());
                    commidityAdapter.notifyDataSetChanged();
                    rol.initImageUrlsSize(pList);
                    // Commodity images roll with the 600x600 size suffix; banners use 700x300.
                    rol.startRoll("?size=600x600");
                    ((UiAddCommidity) mContext).getAddPicTV().setVisibility(View.INVISIBLE);
                    ((UiAddCommidity) mContext).getAddPicTV2().setVisibility(View.INVISIBLE);
                    ((UiAddCommidity) mContext).getIconWhiteIv().setVisibility(View.INVISIBLE);

                }

            }
        });

    }


    /**
     * 上传商品图片
     */
    public static void postImagesList(final Context mContext, String filepath, final List<String> pList, final RollViewPager rol, final RecyclerView.Adapter commidityAdapter) {
        // Uses the blocking execute(), so this must not run on the main thread. Each local path in
        // pList is uploaded and replaced by the uri of the uploaded image. An IOException ends the
        // loop and skips the remaining uploads.
        try {
            // An index loop lets each entry be replaced in place with set, so the list keeps its
            // size and order.
            for (int i = 0; i < pList.size(); i++) {
                File file = new File(pList.get(i));
                // try-with-resources closes each Response before the next upload starts.
                try (Response response = OkHttpUtils.post()
                        .url("https://api.shop.example/api/v1/images")
                        .addFile("image/jpg", "image_android.jpg", file)
                        .addHeader("Content-type", " multipart/form-data")
                        .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(mContext))
                        .buildRequest().build().execute()) {
                    // string() reads the whole body; a body that fails to parse yields null here.
                    ImageResp imageResp = JsonUtil.fromJson(response.body().string(), ImageResp.class);
                    // An entry keeps its local path when the reply has no uri; e.g. [a, b] with b
                    // failing ends as [uri of a, b].
                    if (imageResp != null && imageResp.getUri() != null) {
                        pList.set(i, imageResp.getUri());
                    }
                }

            }
        } catch (IOException e) {
            // Entries replaced before the exception keep their uris; the rest stay local paths.
            e.printStackTrace();
        }


    }

    /**
     * 上传banner图片
     */
    public static void postImageBanner(final List<String> pList, final Fragment fragment, String filepath, final RollViewPager rol, final RecyclerView.Adapter promoAdapter) {
        // Same upload as postImage, except that the token is read through the fragment's context.
        File file = new File(filepath);
        OkHttpUtils.post()
                .url("https://api.shop.example/api/v1/images")
                .addFile("image/jpg", "image_android.jpg", file)
                .addHeader("Content-type", " multipart/form-data")
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(fragment.getContext()))
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {

                //顺便刷新一下banner的图片列表
                ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                // fragment must be a ShopPromotionFragment, or the casts below throw
                // ClassCastException.
                if (imageResp != null) {
                    // As in postImageComm, the list grows before the adapter and roll refresh, so
                    // pList now holds the new banner as well.
                    pList.add(imageResp.getUri());
                    promoAdapter.notifyDataSetChanged();
                    rol.initImageUrlsSize(pList);
                    rol.startRoll("?size=700x300");
                    ((ShopPromotionFragment) fragment).getAdd_shoppic_tv().setVisibility(View.INVISIBLE);
                    ((ShopPromotionFragment) fragment).getIconWhiteIv().setVisibility(View.INVISIBLE);
                    ((ShopPromotionFragment) fragment).getAdd_shop_pic_tv2().setVisibility(View.INVISIBLE);


                    // ETag and store id come from the fragment's cached ShopBean, the same bean
                    // whose ETag the reply below refreshes.
                    String ETag = "";
                    if (((ShopPromotionFragment) fragment).getShopBean() != null) {
                        ETag = ((ShopPromotionFragment) fragment).getShopBean().get_etag();
                    }
                    String storeiD = "";
                    if (((ShopPromotionFragment) fragment).getShopBean() != null) {
                        storeiD = ((ShopPromotionFragment) fragment).getShopBean().get_id();
                    }

                    // A fresh ShopBean carries only the full banner list; Gson skips null fields
                    // by default, so unset object fields are not sent.
                    ShopBean shopBean = new ShopBean();
                    shopBean.setBanners(pList);
                    String jsonBody = JsonUtil.toJson(shopBean);

                    // This PATCH reads its token with SPUtils under the key token, unlike the
                    // upload, which used UserSingle. If-Match sends the cached ETag, so the store
                    // applies the change only against the version this client last saw.
                    OkHttpUtils.patch()
                            .url("https://api.shop.example/api/v1/stores/" + storeiD)
                            .addHeader("Authorization", "Bearer " + SPUtils.get(fragment.getContext(), "token", ""))
                            .addHeader("If-Match", ETag)
                            .addHeader("Content-type", "application/json")
                            .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody))
                            .buildRequest().build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            ShopBean updated = JsonUtil.fromJson(response, ShopBean.class);
                            // The returned ETag is stored in the fragment's shop, when it holds
                            // one, so the next If-Match sends it. Then a refreshMe event is posted.
                            if (updated != null) {
                                if (((ShopPromotionFragment) fragment).getShopBean() != null) {
                                    ((ShopPromotionFragment) fragment).getShopBean().set_etag(updated.get_etag());
                                }
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("refreshMe", "refreshShop");
                                EventBus.getDefault().post(map);

                            }
                        }
                    });


                }

            }
        });

    }


    /**
     * 用新的图片列表更新店铺的banner
     */
    public static void deleteImageBanner(List<String> plist, final ShopBannersAdapter.BannerHost fragment) {

        // Replaces the store's banners with plist, using the cached ETag and store id. On success
        // the ETag is updated and the refresh event posted, so the home reloads the shop only once
        // the store has changed. The fragment's shop's banners follow plist at once, or the next
        // upload would send the deleted one back.
        String ETag = "";
        // Without a cached shop, the ETag and the store id keep their initial values and the local
        // banners are left alone.
        if (fragment.getShopBean() != null) {
            ETag = fragment.getShopBean().get_etag();
            // retainAll drops cached banners missing from plist, e.g. [a, b, c] with plist [a, c]
            // becomes [a, c]; entries found only in plist are not added.
            fragment.getShopBean().getBanners().retainAll(plist);
        }
        String storeiD = "";
        if (fragment.getShopBean() != null) {
            storeiD = fragment.getShopBean().get_id();
        }

        // As in postImageBanner, the body holds only the banner list, so the whole remaining list
        // is sent, not just the removed entry.
        ShopBean shopBean = new ShopBean();
        shopBean.setBanners(plist);
        String jsonBody = JsonUtil.toJson(shopBean);

        // The token comes from UserSingle via the host's context; If-Match carries the ETag read
        // above.
        OkHttpUtils.patch()
                .url("https://api.shop.example/api/v1/stores/" + storeiD)
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(fragment.getContext()))
                .addHeader("If-Match", ETag)
                .addHeader("Content-type", "application/json")
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody))
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // A reply that parses refreshes the cached ETag and posts refreshMe; an unparsable
                // reply leaves the cached ETag unchanged and posts nothing.
                ShopBean updated = JsonUtil.fromJson(response, ShopBean.class);
                if (updated != null) {
                    if (fragment.getShopBean() != null) {
                        fragment.getShopBean().set_etag(updated.get_etag());
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("refreshMe", "refreshShop");
                    EventBus.getDefault().post(map);
                }
            }
        });


    }
}
