/*
 * Runs a keyword place search on every edit, on the keyboard's search key and on the button. Each
 * search refills one list that both the adapter and the row click read. A tapped place is handed
 * to other screens as an event, and then the screen finishes. The city is read from preferences on
 * every search, so a city saved elsewhere takes effect on the next search.
 */
package com.ellevex.amap;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.poisearch.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.app.demos.base.BaseUi;
import com.app.demos.util.SPUtils;
import com.ellevex.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the shop's address: the places matching the typed keyword (searched as it is typed, or
 * with the search button) in the saved city. Tapping one posts a Marker on the default EventBus
 * (title = the place's name, snippet = its address, position = its LatLng), which the add-shop
 * and shop-details screens take as the address, and closes.
 */
public class PoiKeywordSearchActivity extends BaseUi {

    private EditText keywordEt;
    private TextView emptyTv;
    /**
     * Backing data for PlaceAdapter and for the item click; only search replaces its contents.
     */
    private final List<PoiItem> places = new ArrayList<>();
    private PlaceAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_poi_keyword_search);
        View titletop = findViewById(R.id.id_title_bar);
        titletop.findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keywordEt = (EditText) findViewById(R.id.poi_keyword);
        emptyTv = (TextView) findViewById(R.id.poi_empty);
        ListView listView = (ListView) findViewById(R.id.poi_list);
        // The list shows emptyTv instead of rows whenever places is empty, including before the
        // first search.
        listView.setEmptyView(emptyTv);
        adapter = new PlaceAdapter();
        listView.setAdapter(adapter);

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, clearing the field included, runs a new search, so typing "ab"
                // searches for "a" and then for "ab".
                search();
            }
        });
        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Returning true consumes the search action; other editor actions fall through
                    // to the default handling.
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.poi_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the click position indexes places directly.
                PoiItem place = places.get(position);
                Marker marker = new Marker(place.getTitle(), place.getSnippet(),
                        new LatLng(place.getLatitude(), place.getLongitude()));
                EventBus.getDefault().post(marker);
                finish();
            }
        });
    }

    private void search() {
        String keyword = keywordEt.getText().toString().trim();
        // Reads the key "city" saved through SPUtils and uses the empty default when it was never
        // saved. The cast expects a String stored under that key.
        String city = (String) SPUtils.get(getContext(), "city", "");
        // The list is cleared before the new results go in, so old places never mix with new ones.
        places.clear();
        places.addAll(new PoiSearch(new PoiSearch.Query(keyword, city)).searchPOI());
        // Sets the empty text: a prompt when the keyword is blank, otherwise a no-results note. It
        // only shows while places is empty.
        emptyTv.setText(keyword.length() == 0 ? "输入关键字搜索地点" : "没有找到相关地点");
        // notifyDataSetChanged must follow every change to places, or the ListView may work from a
        // count that no longer matches.
        adapter.notifyDataSetChanged();
    }

    private class PlaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Object getItem(int position) {
            return places.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is given; text1 gets the place's
                // name and text2 its address.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(places.get(position).getTitle());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(places.get(position).getSnippet());
            return convertView;
        }
    }
}
