/*
 * Lets the user pick from a list of strings, either categories or tags. onCreate reads the
 * "cateList" extra and, when it is missing, falls back to "tagList" and switches to multi-select
 * mode. initTitleBar then sets the title and, in that mode only, shows the done button, and
 * initView builds a TextListAdapter flagged for multi-selection when needed. The done button and
 * the hardware back key call doFinish, while the title-bar arrow calls finish.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.ellevex.R;
import com.ellevex.shop.list.TextListAdapter;

import java.util.ArrayList;

public class UiAddCommoCate extends BaseUi implements View.OnClickListener {

    ArrayList<String> cateA;
    private TextView addCateTv;
    private ListView textListView;
    private TextListAdapter listAdapter;
    private ImageView leftBackImg;
    /**
     * True only when no cateList extra arrived; it picks the title text, whether the done button
     * is shown and the adapter's selection mode.
     */
    private boolean multi;

    private void initTitleBar() {
        View titletop;
        TextView titletext;
        titletop = findViewById(R.id.id_title_bar);
        titletext = (TextView) titletop.findViewById(R.id.title_text);
        addCateTv = (TextView) titletop.findViewById(R.id.add_member);
        leftBackImg = (ImageView) titletop.findViewById(R.id.left_back);
        // In single mode the add_member view's text and visibility are left as the layout defines
        // them.
        if (multi) {
            titletext.setText("选择标签");
            addCateTv.setText("完成");
            addCateTv.setVisibility(View.VISIBLE);
        } else
            titletext.setText("选择分类");
    }

    private void initView() {
        textListView = (ListView) findViewById(R.id.text_list_view);
        listAdapter = new TextListAdapter(UiAddCommoCate.this, cateA);
        // isMulti is set after the adapter is built but before setAdapter, so the ListView sees
        // the right mode from its first layout.
        if (multi)
            listAdapter.isMulti = true;
        textListView.setAdapter(listAdapter);
        addCateTv.setOnClickListener(this);
        leftBackImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.add_member:
                doFinish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_list_layout);
        // The unchecked cast trusts the sender; if neither extra is present, cateA stays null,
        // multi becomes true and the adapter receives null.
        cateA = (ArrayList<String>) getIntent().getSerializableExtra("cateList");
        if (cateA == null) {
            cateA = (ArrayList<String>) getIntent().getSerializableExtra("tagList");
            multi = true;
        }
        // Order matters: initView sets click listeners on addCateTv and leftBackImg, which
        // initTitleBar looks up first.
        initTitleBar();
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through doFinish, whereas the title-bar arrow calls plain finish, so
        // the two exits differ.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
