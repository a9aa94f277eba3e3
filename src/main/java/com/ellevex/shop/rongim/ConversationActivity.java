/*
 * Shows a RongIM conversation screen with a custom title bar. onCreate loads the layout, hands
 * RongIM a behavior listener and then runs initView, which wires the back arrow and takes the
 * title from the Intent's data URI. When a rich image-and-text message is clicked, the listener
 * parses the message's JSON extra into a MsgModel and opens WebActivity on a commodity page built
 * from its store and item ids. The real-time location callbacks are empty. Both the title-bar
 * arrow and the hardware back key finish the activity.
 */
package com.ellevex.shop.rongim;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.util.JsonUtil;
import com.ellevex.R;
import com.ellevex.shop.model.MsgModel;
import com.ellevex.shop.web.WebActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;

public class ConversationActivity extends BaseUi implements RongIMClient.RealTimeLocationListener {


    private String TAG = ConversationActivity.class.getSimpleName();


    private boolean isDiscussion = false;
    private RealTimeLocationConstant.RealTimeLocationStatus currentLocationStatus;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private String mTargetIds;
    private RelativeLayout mRealTimeBar;
    private View titletop;
    private TextView titletext;
    private ImageView left_back;
    private String title;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        // Set through a static RongIM call rather than on this instance; the inner listener keeps
        // a reference to this activity so it can call overlay.
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
        initView();
    }

    private void initView() {
        titletop = findViewById(R.id.id_title_bar);
        titletext = (TextView) titletop.findViewById(R.id.title_text);
        left_back = (ImageView) titletop.findViewById(R.id.left_back);
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_back:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        left_back.setOnClickListener(mOnClickListener);

        // the title is the last query parameter of the conversation uri
        String query = getIntent().getData().getQuery();
        // For a query ending in "title=Shop", indexOf finds the "le=" at the end of "title" and +3
        // skips it, giving "Shop"; if "le=" is absent, indexOf returns -1 and substring(2) drops
        // only the first two characters.
        titletext.setText(query.substring(query.indexOf("le=") + 3));
    }

    /**
     * These five RealTimeLocationListener callbacks are empty, so status changes, location
     * updates, participant joins and quits, and errors are all ignored here.
     */
    @Override
    public void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus realTimeLocationStatus) {

    }

    @Override
    public void onReceiveLocation(double v, double v1, String s) {

    }

    @Override
    public void onParticipantsJoin(String s) {

    }

    @Override
    public void onParticipantsQuit(String s) {

    }

    @Override
    public void onError(RealTimeLocationConstant.RealTimeLocationErrorCode realTimeLocationErrorCode) {

    }

    /**
     * The boolean each callback returns reports whether the click was consumed here; only
     * onMessageClick ever returns true.
     */
    private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {


        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            return false;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {

            // Only this object name leads to the RichContentMessage cast on the next line; every
            // other message type falls through to return false.
            if (message.getObjectName().equals("RC:ImgTextMsg")) {
                RichContentMessage richContentMessage = (RichContentMessage) message.getContent();

                // When fromJson yields null, no page opens but true is still returned, so the
                // click still counts as handled.
                MsgModel msg = JsonUtil.fromJson(richContentMessage.getExtra(), MsgModel.class);
                if (msg != null) {
                    Bundle bundle = new Bundle();
                    // A message with store_id 42 and item_id 7 yields a URL ending in
                    // /stores/42/commodities/7, passed to WebActivity under the key downurl.
                    bundle.putString("downurl", "https://m.shopapp.example/stores/" + msg.getStore_id() + "/commodities/" + msg.getItem_id());
                    overlay(WebActivity.class, bundle);
                }

                return true;
            }

            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s) {
            return false;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Acts on the first press only, ignoring auto-repeats; super.onKeyDown still runs
        // afterwards, so the base class sees the event too.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
