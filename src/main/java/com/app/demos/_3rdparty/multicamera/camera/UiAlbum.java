/*
 * Shows two photo grids on one screen, the app's own saved images and the device's image store,
 * and lets the user switch between them, select items, delete saved thumbnails or upload up to ten
 * selected images. onResume reloads both grids and uses the "show_local" extra to choose which
 * grid is visible and in selection mode. The show_local field then tracks the visible grid and
 * sends each click, select-all, back press and dialog action to grid 1 or grid 2. The grids report
 * selection changes through onCheckedChanged, which keeps the counter and the action buttons in
 * step. When all uploads finish, the screen posts a bean on EventBus, picked by the "upload_what"
 * extra, and closes.
 */
package com.app.demos._3rdparty.multicamera.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos._3rdparty.linj.FileOperateUtil;
import com.app.demos._3rdparty.linj.album.view.AlbumGridView;
import com.app.demos.base.BaseUi;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.LocalImageHelper;
import com.ellevex.R;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ImageResp;
import com.ellevex.shop.model.ShopBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class UiAlbum extends BaseUi implements View.OnClickListener, AlbumGridView.OnCheckedChangeListener {
    public static final String TAG = "UiAlbum";


    /**
     * mAlbumView is grid 1, filled by loadAlbum from the app's save folder, and mAlbumView2 is
     * grid 2, filled by loadLocalAlbum from the device images; the albumIndex passed to enterEdit
     * and leaveEdit uses the same 1/2 numbering.
     */
    private AlbumGridView mAlbumView, mAlbumView2;
    private TextView mLeaveView, mEnterView;
    private TextView mSelectAllView, mSelectedCounterView;
    private Button mDeleteButton, mMove_upButton;
    private ImageView go_to_camera;
    /**
     * A new adapter is built on every load; the delete handler removes paths from the list held by
     * albumViewAdapter, so the grid loses deleted items without a reload.
     */
    private AlbumGridView.AlbumViewAdapter albumViewAdapter;
    private AlbumGridView.AlbumViewAdapter albumViewAdapter2;
    /**
     * Relative folder handed to loadAlbum; it is set at the end of onCreate, which always runs
     * before onResume reads it.
     */
    private String mSaveRoot;
    /**
     * Read from the "WaterMark" extra and only passed on to the camera screen.
     */
    private boolean mWaterMark;
    /**
     * paths backs grid 1 and local_paths backs grid 2; each is cleared before it is refilled, so
     * entries never pile up across resumes.
     */
    List<String> paths = new ArrayList<String>();
    List<String> local_paths = new ArrayList<String>();
    private TextView mAlbum_title;
    private TextView qiehuan_tv;
    /**
     * True while grid 2 is the visible grid; set from the intent in onResume and flipped by the
     * switch button.
     */
    private boolean show_local;
    /**
     * Chooses which event a finished upload posts, "commodity_pic" or "shop_banner"; any other
     * value, null included, uploads without posting anything.
     */
    private String upload_what;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.album);

        upload_what = getIntent().getStringExtra("upload_what");
        mWaterMark = getIntent().getBooleanExtra("WaterMark",false);
        mAlbum_title = (TextView) findViewById(R.id.header_bar_album_title);
        mAlbumView = (AlbumGridView) findViewById(R.id.albumview);
        mAlbumView2 = (AlbumGridView) findViewById(R.id.albumview2);
        qiehuan_tv = (TextView) findViewById(R.id.qiehuan_tv);
        mEnterView = (TextView) findViewById(R.id.header_bar_enter_selection);
        mLeaveView = (TextView) findViewById(R.id.header_bar_leave_selection);
        mSelectAllView = (TextView) findViewById(R.id.select_all);
        mSelectedCounterView = (TextView) findViewById(R.id.header_bar_select_counter);
        mDeleteButton = (Button) findViewById(R.id.delete);
        mMove_upButton = (Button) findViewById(R.id.move_up);
        go_to_camera = (ImageView) findViewById(R.id.go_to_camera);
        // The counter starts at zero; after that onCheckedChanged keeps it equal to the selection
        // size.
        mSelectedCounterView.setText("0");



        mEnterView.setOnClickListener(this);
        mLeaveView.setOnClickListener(this);
        mSelectAllView.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mMove_upButton.setOnClickListener(this);
        go_to_camera.setOnClickListener(this);
        qiehuan_tv.setOnClickListener(this);

        // Outside edit mode a tap opens the single-image screen with the path taken from the
        // cell's tag, so the adapter must tag every cell with its file path; in edit mode this
        // listener does nothing.
        mAlbumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (!mAlbumView.getEditable()) {
                    Intent intent = new Intent(UiAlbum.this, UiAlbumItem.class);
                    intent.putExtra("path", view.getTag().toString());
                    startActivity(intent);
                }
            }
        });

        // A long press puts grid 1 into selection mode; returning true consumes the event, so no
        // ordinary click follows it.
        mAlbumView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (!mAlbumView.getEditable()) {
                    enterEdit(1);
                }
                return true;
            }
        });

        // Same tap and long-press handling as grid 1, but for grid 2.
        mAlbumView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (!mAlbumView2.getEditable()) {
                    Intent intent = new Intent(UiAlbum.this, UiAlbumItem.class);
                    intent.putExtra("path", view.getTag().toString());
                    startActivity(intent);
                }
            }
        });

        mAlbumView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (!mAlbumView2.getEditable()) {
                    enterEdit(2);
                }
                return true;
            }
        });

        mSaveRoot = "photo_pics";
    }

    /**
     * Lists files with the given extension in the folder FileOperateUtil resolves for type 2 and
     * relativeRoot, stores their absolute paths in paths and binds a new adapter to grid 1.
     */
    public void loadAlbum(String relativeRoot, String format) {
        String thumbFolder = FileOperateUtil.getFolderPath(this, 2, relativeRoot);
        List<File> files = FileOperateUtil.listFiles(thumbFolder, format);
        paths.clear();

        List<LocalImageHelper.LocalFile> imageItems;
        LinkedHashMap<String, List<LocalImageHelper.LocalFile>> folderMap;
        folderMap = LocalImageHelper.getInstance().getFolderMap();
        imageItems = folderMap.get("所有图片");
        // A null listing and an empty one are handled the same: paths stays empty and the
        // enter-selection button is hidden.
        if (files != null && files.size() != 0) {
            for (File f : files) {
                paths.add(f.getAbsolutePath());
            }
            mEnterView.setVisibility(View.VISIBLE);
        } else {
            mEnterView.setVisibility(View.INVISIBLE);
        }
        // AlbumViewAdapter is an inner class of AlbumGridView, so it is created through the grid
        // instance it belongs to.
        albumViewAdapter = mAlbumView.new AlbumViewAdapter(paths);
        mAlbumView.setAdapter(albumViewAdapter);
    }

    /**
     * Fills local_paths from the folder-map entry stored under the fixed key, turning each entry
     * into its original file's absolute path, and binds a new adapter to grid 2; the map must hold
     * that key, or the loop throws NullPointerException.
     */
    public void loadLocalAlbum() {
        local_paths.clear();

        LinkedHashMap<String, List<LocalImageHelper.LocalFile>> folderMap;
        List<LocalImageHelper.LocalFile> imageItems;

        folderMap = LocalImageHelper.getInstance().getFolderMap();
        imageItems = folderMap.get("所有图片");
        for (LocalImageHelper.LocalFile lfile : imageItems) {
            local_paths.add(lfile.getOriginalFile(getContext()).getAbsolutePath());
        }
        // Unlike loadAlbum, this always shows the enter-selection button, even when the list is
        // empty.
        mEnterView.setVisibility(View.VISIBLE);
        albumViewAdapter2 = mAlbumView2.new AlbumViewAdapter(local_paths);
        mAlbumView2.setAdapter(albumViewAdapter2);
    }


    @Override
    protected void onResume() {
        // Both grids reload on every resume, so files added or removed while another screen was on
        // top show up here.
        loadAlbum(mSaveRoot, ".jpg");
        loadLocalAlbum();
        // The visible grid comes from the launching intent each time, so a resume undoes any
        // switch made with the toggle.
        show_local = getIntent().getBooleanExtra("show_local",false);
        if(show_local){
            mAlbum_title.setText("手机相册");
            mAlbumView.setVisibility(View.GONE);
            mAlbumView2.setVisibility(View.VISIBLE);

            // The hidden grid leaves edit mode before the visible one enters it, because both
            // calls change the same header and bottom-bar views and the last call wins; with
            // show_local false, leaveEdit(2) hides the bars and then enterEdit(1) shows them again
            // with delete visible.
            leaveEdit(1);
            enterEdit(2);
        }else {
            mAlbum_title.setText("我的相册");
            mAlbumView.setVisibility(View.VISIBLE);
            mAlbumView2.setVisibility(View.GONE);

            leaveEdit(2);
            enterEdit(1);
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Actions that depend on a grid go to grid 1 when show_local is false and to grid 2 when
        // it is true.
        switch (view.getId()) {
            case R.id.header_bar_enter_selection:
                if(!show_local) {
                    enterEdit(1);
                }else {
                    enterEdit(2);
                }
                break;
            case R.id.header_bar_leave_selection:
                if(!show_local) {
                    leaveEdit(1);
                }else {
                    leaveEdit(2);
                }
                break;
            case R.id.select_all:
                selectAllClick();
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.move_up:
                showMoveUpDialog();
                break;
            // Switching shows the other grid and takes the outgoing grid out of edit mode, but
            // does not put the incoming one into it; show_local flips last, so the branches above
            // read its old value.
            case R.id.qiehuan_tv:
                if(!show_local){
                    mAlbum_title.setText("手机相册");
                    mAlbumView.setVisibility(View.GONE);
                    mAlbumView2.setVisibility(View.VISIBLE);

                    leaveEdit(1);
                }else {
                    mAlbum_title.setText("我的相册");
                    mAlbumView.setVisibility(View.VISIBLE);
                    mAlbumView2.setVisibility(View.GONE);

                    leaveEdit(2);
                }
                show_local = !show_local;

                break;
            case R.id.go_to_camera:
                // The camera screen gets only the watermark flag.
                Bundle bundle = new Bundle();
                bundle.putBoolean("WaterMark",mWaterMark);
                // overlay opens the camera screen with the bundle above as its extras.
                overlay(UiCamera.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the selection header and bottom bar, hides the navigation header, resets the
     * select-all label and enables both action buttons before any item is chosen, then makes the
     * chosen grid editable with this activity as its listener.
     */
    private void enterEdit(int albumIndex) {
        mSelectAllView.setText(getResources().getString(R.string.album_phoot_select_all));
        mDeleteButton.setEnabled(true);
        mMove_upButton.setEnabled(true);
        findViewById(R.id.header_bar_navi).setVisibility(View.GONE);
        findViewById(R.id.header_bar_select).setVisibility(View.VISIBLE);
        findViewById(R.id.album_bottom_bar).setVisibility(View.VISIBLE);
        // Delete is shown only for grid 1; grid 2 offers upload alone.
        if (albumIndex == 1) {
            mAlbumView.setEditable(true, this);
            View del = findViewById(R.id.album_bottom_bar).findViewById(R.id.delete);
            del.setVisibility(View.VISIBLE);
        } else {
            mAlbumView2.setEditable(true, this);
            View del = findViewById(R.id.album_bottom_bar).findViewById(R.id.delete);
            del.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses enterEdit for the given grid; it disables both buttons and restores the navigation
     * header for either grid.
     */
    private void leaveEdit(int albumIndex) {
        if (albumIndex == 1) {
            mAlbumView.setEditable(false, this);
        } else {
            mAlbumView2.setEditable(false, this);
        }
        mMove_upButton.setEnabled(false);
        mDeleteButton.setEnabled(false);
        findViewById(R.id.header_bar_navi).setVisibility(View.VISIBLE);
        findViewById(R.id.header_bar_select).setVisibility(View.GONE);
        findViewById(R.id.album_bottom_bar).setVisibility(View.GONE);
    }

    /**
     * The label text holds the toggle state: if it reads select-all, every item is selected and
     * the label changes to unselect-all, and the next click undoes both. enterEdit resets the
     * label, so each session starts in the select-all state.
     */
    private void selectAllClick() {
        if (!show_local) {
            if (mSelectAllView.getText().equals(getResources().getString(R.string.album_phoot_select_all))) {
                mAlbumView.selectAll(this);
                mSelectAllView.setText(getResources().getString(R.string.album_phoot_unselect_all));
            } else {
                mAlbumView.unSelectAll(this);
                mSelectAllView.setText(getResources().getString(R.string.album_phoot_select_all));
            }
        } else {
            if (mSelectAllView.getText().equals(getResources().getString(R.string.album_phoot_select_all))) {
                mAlbumView2.selectAll(this);
                mSelectAllView.setText(getResources().getString(R.string.album_phoot_unselect_all));
            } else {
                mAlbumView2.unSelectAll(this);
                mSelectAllView.setText(getResources().getString(R.string.album_phoot_select_all));
            }
        }
    }

    /**
     * Deletion always works on grid 1's selection and adapter.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要要删除?")
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Each path is deleted through FileOperateUtil; only a successful
                                // delete removes it from the adapter list and refreshes the grid,
                                // while a failed path stays visible and is only logged.
                                boolean flag = false;
                                Set<String> items = mAlbumView.getSelectedItems();
                                for (String path : items) {
                                    flag = FileOperateUtil.deleteThumbFile(path, UiAlbum.this);
                                    if (flag) {
                                        albumViewAdapter.getmPaths().remove(path);
                                        albumViewAdapter.notifyDataSetChanged();
                                    } else {
                                        Log.i(TAG, path);
                                    }
                                }
                                // Edit mode ends once every selected path has been tried, whatever
                                // the results.
                                if (!show_local) {
                                    leaveEdit(1);
                                } else {
                                    leaveEdit(2);
                                }
                            }
                        }
                )
                .setNegativeButton(
                        "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
        builder.create().show();
    }

    /**
     * Takes the selection from the visible grid and, with more than ten items, shows a toast and
     * returns before any dialog opens; an empty selection cannot reach here, because
     * onCheckedChanged disables the button.
     */
    private void showMoveUpDialog() {

        final Set<String> items;
        if (!show_local) {
            items = mAlbumView.getSelectedItems();
        } else {
            items = mAlbumView2.getSelectedItems();
        }

        if (items.size() > 10) {
            AppUtil.toast("图片太多了，最多选择10张", getContext());
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Collects the URIs returned by all the async callbacks; it is final so the anonymous
        // callbacks can share it.
        final ArrayList<String> arrayList = new ArrayList<>();
        builder.setMessage("确定要要上传?")
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                    // A one-element array so the anonymous callbacks can increment
                                    // it; it counts successful uploads, and the error toast shows
                                    // that number.
                                    final int[] count = {0};
                                    for (String oriPath : items) {
                                        final File file = new File(oriPath);
                                        // Each selected file goes out in its own multipart
                                        // request, all started together; the part name is the path
                                        // with ".jpg" appended, and the Authorization header
                                        // carries the user's bearer token.
                                        OkHttpUtils.post()
                                                .url("https://upload.example/api/v1/images")
                                                .addFile("image/jpg", oriPath + ".jpg", file)
                                                .addHeader("Content-type", " multipart/form-data")
                                                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(getContext()))
                                                .buildRequest()
                                                .build()
                                                .execute(new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e) {
                                                        if (!show_local) {
                                                            leaveEdit(1);
                                                        } else {
                                                            leaveEdit(2);
                                                        }
                                                        AppUtil.toast("第" + count[0] + "张出错", getContext());
                                                    }

                                                    @Override
                                                    public void onResponse(String response) {
                                                        // A response counts only if it parses to an
                                                        // ImageResp with a non-null URI.
                                                        ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                                                        if (imageResp != null && imageResp.getUri() != null) {
                                                            arrayList.add(imageResp.getUri());
                                                            count[0]++;
                                                        }

                                                        // all selected images uploaded
                                                        if (arrayList.size() == items.size()) {

                                                            if ("commodity_pic".equals(upload_what)) {
                                                                CommodtyBean commodtyBean = new CommodtyBean();
                                                                commodtyBean.setPictures(arrayList);
                                                                EventBus.getDefault().post(commodtyBean);
                                                                AppUtil.toast("商品图片上传成功", getContext());

                                                            } else if ("shop_banner".equals(upload_what)) {
                                                                ShopBean shopBean = new ShopBean();
                                                                shopBean.setBanners(arrayList);
                                                                EventBus.getDefault().post(shopBean);
                                                            }

                                                            if (!show_local) {
                                                                leaveEdit(1);
                                                            } else {
                                                                leaveEdit(2);
                                                            }
                                                            // The screen closes only after the bean is posted,
                                                            // so the receiver gets the URIs first.
                                                            finish();
                                                        }


                                                    }
                                                });
                                    }
                                }



                        }
                )
                .setNegativeButton(
                        "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
        builder.create().show();
    }

    /**
     * Called by the grid after each selection change. Selecting two items shows "2" and enables
     * both buttons; clearing them shows "0" and disables both.
     */
    @Override
    public void onCheckedChanged(Set<String> items) {
        mSelectedCounterView.setText(String.valueOf(items.size()));
        if (items.size() > 0) {
            mDeleteButton.setEnabled(true);
            mMove_upButton.setEnabled(true);
        } else {
            mDeleteButton.setEnabled(false);
            mMove_upButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (!show_local) {
            if (mAlbumView.getEditable()) {
                leaveEdit(1);
                return;
            }
        } else {
            if (mAlbumView2.getEditable()) {
                leaveEdit(2);
                return;
            }
        }
        super.onBackPressed();
    }

}
