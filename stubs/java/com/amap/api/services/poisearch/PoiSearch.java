// Stands in for the map SDK's place search (AMap services, keyword search): answers from a small
// list of places kept on the class path as /amap/places.json instead of asking the map service.
package com.amap.api.services.poisearch;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

    /** What to look for: a keyword, and a city to keep to (empty or null for any city). */
    public static class Query {
        private final String keyword;
        private final String city;

        public Query(String keyword, String city) {
            this.keyword = keyword;
            this.city = city;
        }
    }

    private static List<PoiItem> places;

    private final Query query;

    public PoiSearch(Query query) {
        this.query = query;
    }

    /**
     * The places whose name or address contains the keyword, ignoring case, in list order. A city
     * given keeps the places of that city ("上海" and "上海市" name the same one). A blank keyword
     * finds nothing.
     */
    public List<PoiItem> searchPOI() {
        List<PoiItem> found = new ArrayList<>();
        String key = query.keyword == null ? "" : query.keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return found;
        }
        String city = query.city == null ? "" : query.city.trim();
        for (PoiItem p : places()) {
            if (!city.isEmpty() && !city.contains(p.getCityName()) && !p.getCityName().contains(city)) {
                continue;
            }
            if (p.getTitle().toLowerCase(Locale.ROOT).contains(key)
                    || p.getSnippet().toLowerCase(Locale.ROOT).contains(key)) {
                found.add(p);
            }
        }
        return found;
    }

    private static synchronized List<PoiItem> places() {
        if (places == null) {
            InputStream in = PoiSearch.class.getResourceAsStream("/amap/places.json");
            if (in == null) {
                throw new IllegalStateException("place list /amap/places.json is not on the class path");
            }
            places = new Gson().fromJson(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    JsonObject.class).get("places"), new TypeToken<List<PoiItem>>() {}.getType());
        }
        return places;
    }
}
