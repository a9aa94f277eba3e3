/*
 * Lets the user pick colours and sizes from two grids. onCreate registers with EventBus, reads the
 * "sizeList" extra, wraps the Contents colour arrays as lists, and then sets up the title bar and
 * the grid adapters. The adapters report the current checked entries as ColorList and SizeList
 * events, and the two subscriber methods join each list with ListUtil into its label above the
 * grid. onDestroy unregisters from the bus. The done button and the back key call doFinish, and
 * the title-bar arrow calls finish.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.util.ListUtil;
import com.ellevex.R;
import com.ellevex.shop.fragment.Contents;
import com.ellevex.shop.list.ColorGridAdapter;
import com.ellevex.shop.list.SizeGridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UiAddCommoColor extends BaseUi implements View.OnClickListener {

    ArrayList<String> sizes;
    private TextView addCateTv;
    private ImageView leftBackImg;
    private ColorGridAdapter colorAdapter;
    private SizeGridAdapter chimaAdapter;
    private GridView colorGrid, chimaGrid;
    private List<String> colorList;
    private List<String> colorstrList;
    private TextView color_ett, chima_ett;
    private boolean multi;

    private void initTitleBar() {
        View titletop;
        TextView titletext;
        titletop = findViewById(R.id.id_title_bar);
        titletext = (TextView) titletop.findViewById(R.id.title_text);
        addCateTv = (TextView) titletop.findViewById(R.id.add_member);
        leftBackImg = (ImageView) titletop.findViewById(R.id.left_back);
            // The title and the done button are always set here, with no single-selection mode.
            titletext.setText("选择尺码颜色");
            addCateTv.setText("完成");
            addCateTv.setVisibility(View.VISIBLE);
    }

    private void initView() {
        color_ett = (TextView) findViewById(R.id.color_ett);
        chima_ett = (TextView) findViewById(R.id.chima_ett);
        colorGrid = (GridView) findViewById(R.id.color_grid);
        chimaGrid = (GridView) findViewById(R.id.chima_grid);
        // The display strings and colour values are passed as two parallel lists whose positions
        // follow Contents.mColorStr and Contents.mColor; onCreate fills both lists before calling
        // initView.
        colorAdapter = new ColorGridAdapter(UiAddCommoColor.this, colorstrList, colorList);
        chimaAdapter = new SizeGridAdapter(UiAddCommoColor.this, sizes);

        colorGrid.setAdapter(colorAdapter);
        chimaGrid.setAdapter(chimaAdapter);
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
        // Paired with unregister in onDestroy, so the bus stops delivering events once the
        // activity is destroyed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.ui_add_color);
        // The unchecked cast trusts the sender; without a sizeList extra, sizes is null when
        // handed to SizeGridAdapter.
        sizes = (ArrayList<String>) getIntent().getSerializableExtra("sizeList");
        // Arrays.asList returns fixed-size lists backed by the Contents arrays, so setting an
        // element writes through to those shared arrays and adding or removing one throws.
        colorList = Arrays.asList(Contents.mColor);
        colorstrList = Arrays.asList(Contents.mColorStr);
        initTitleBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ColorGridAdapter.ColorList colorList) {
        // Each event replaces the whole label, so it shows only the selection carried by the
        // latest event.
        color_ett.setText(ListUtil.listToString(colorList.checkList));
    }

    /**
     * Mirrors the colour handler for the size grid, writing the joined size list into chima_ett.
     */
    @Subscribe
    public void onEventMainThread(SizeGridAdapter.SizeList sizeList) {
        chima_ett.setText(ListUtil.listToString(sizeList.checkList));
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As in UiAddCommoCate, the back key goes through doFinish while the title-bar arrow calls
        // plain finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
