/*
 * Shows a scrolling list of items taken from a LookMoreBean passed in the starting Intent. Each
 * row has a title, a description and a remote image, and tapping a row's detail area opens
 * AddWebView with that item's uri and title. onCreate must store the bean before initData attaches
 * the adapter, because getCount and getView read lookMoreBean on every call.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.ui.AppImageLoad;
import com.ellevex.R;
import com.ellevex.shop.model.LookMoreBean;

public class UiLookMore extends BaseUi {

        private ListView commdity_list_view;
        private TextView look_more_title_text;
        private ImageView look_more_back;
        private AppImageLoad appImageLoad;
        private MyAdapter adapter;
        private LookMoreBean lookMoreBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_more_commodity);
        // The extra is read as a Serializable under the key "lookmorebean", and it is read ahead
        // of initData because the adapter attached there holds no data of its own.
        lookMoreBean = (LookMoreBean) getIntent().getSerializableExtra("lookmorebean");
        initView();
        initData();
    }

    private void initView() {
        commdity_list_view = (ListView) findViewById(R.id.commdity_list_view);
        look_more_title_text = (TextView)findViewById(R.id.title_text);
        look_more_back = (ImageView)findViewById(R.id.left_back);
        look_more_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        look_more_title_text.setText("商学院");
        // One image loader is shared by all rows and is created before the adapter is attached,
        // since getView uses it as soon as the list lays out.
        appImageLoad = new AppImageLoad();
        adapter = new MyAdapter();
        commdity_list_view.setAdapter(adapter);
    }

    /**
     * Reads rows straight from lookMoreBean by position, so the row count follows
     * get_items().size() and getItem and getItemId carry no data.
     */
    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return lookMoreBean.get_items().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            ViewHolder viewHolder = null;
            // A row is inflated only when the ListView has none to recycle; its child views are
            // looked up once and kept in the tag, and a recycled row gets them back from there.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(UiLookMore.this, R.layout.look_more_item, null);
                viewHolder.textView_title = (TextView) convertView.findViewById(R.id.title_desc);
                viewHolder.textView_content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.image_view = (ImageView) convertView.findViewById(R.id.image_view);
                viewHolder.see_detail = (LinearLayout) convertView.findViewById(R.id.see_detail);
            convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView_title.setText(lookMoreBean.get_items().get(position).getTitle());
            // The URL is the item's first picture with a size query appended, so .../a.jpg becomes
            // .../a.jpg?size=322x120; the face drawable is passed as the placeholder.
            appImageLoad.showImageAsyn0(viewHolder.image_view, lookMoreBean.get_items().get(position).getPictures().get(0) + "?size=322x120", R.drawable.face,UiLookMore.this.getContext());

            viewHolder.textView_content.setText(lookMoreBean.get_items().get(position).getDescription());
            // The listener is set on every bind, not only on inflation, because a recycled row may
            // now show another position; the captured final position picks the uri and title
            // handed to AddWebView.
            viewHolder.see_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    String uri = lookMoreBean.get_items().get(position).getUri();
                    String title = lookMoreBean.get_items().get(position).getTitle();
                    bundle.putString("uri",uri);
                    bundle.putString("title",title);
                    overlay(AddWebView.class,bundle);
                }
            });

            return convertView;
        }

        class ViewHolder{
            TextView textView_title;
            TextView textView_content;
            ImageView image_view;
            LinearLayout see_detail;
        }
    }
}
