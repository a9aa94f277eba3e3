/*
 * Filters model lists in place and builds a flat JSON object from a map. The remove methods walk
 * each list with an Iterator and delete through iterator.remove. That drops elements mid-loop
 * without a ConcurrentModificationException.
 */
package com.app.demos.util;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.HomeBean;
import com.ellevex.shop.model.ShopBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NullUtil {

    /**
     * Every key and value is quoted as a string through JsonUtil.quote, so {n=1} gives {"n":"1"}
     * and an empty map gives {}.
     */
    public static String hashMapToJson(HashMap hashMap){
        String json ="{";

        Set set = hashMap.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            json = json + JsonUtil.quote(entry.getKey()) + ":";
            json = json + JsonUtil.quote(entry.getValue()) + ",";
        }

        // 去掉最后一个逗号，空map时没有逗号
        int lastComma = json.lastIndexOf(",");
        if (lastComma >= 0) {
            json = json.substring(0, lastComma);
        }
        return json+"}";

    }

    /**
     * True only for a non-null list with at least one element.
     */
    public static boolean isHaveChild(List list){
        if(list!=null&&list.size()>0){
            return  true;
        }
        return  false;
    }

    /**
     * Drops each shop whose promotions list is null or empty; get_items() must be non-null.
     */
    public static void removeNullShopBean(HomeBean homeBean){

        Iterator<ShopBean> iterator = homeBean.get_items().iterator();

        while (iterator.hasNext()) {
            ShopBean shopBean = iterator.next();
            boolean haschild =isHaveChild(shopBean.getPromotions());
            if (!haschild) {
                iterator.remove();
            }

        }

    }


    /**
     * Removes only null entries; every element must be a CommodtyBean, or the assignment throws
     * ClassCastException.
     */
    public static void removeNullComBean(List list){
        Iterator<CommodtyBean> iterator = list.iterator();

        while (iterator.hasNext()) {
            CommodtyBean commodtyBean = iterator.next();
            boolean haschild =commodtyBean==null?false:true;
            if (!haschild) {
                iterator.remove();
            }

        }

    }

    /**
     * 移除离自己很远的商城
     * @param list
     * @param lat
     * @param lon
     */
    public static void removeFarShop(List list, String lat, String lon){
        // lat and lon must parse as doubles; they are parsed again for each shop.
        Iterator<ShopBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ShopBean shopBean = iterator.next();
            //除1000 是求km，round在乘以10 ， /10是为了取一位小数
            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            // Coordinates are read as [longitude, latitude], so index 1 goes in as the latitude.
            LatLng targetlatLng = new LatLng(shopBean.getAddress().getLocation().getCoordinates().get(1), shopBean.getAddress().getLocation().getCoordinates().get(0));
            // Example: 10040 m gives 10.04 km, and 100.4 rounds to 100, giving 10.0 km; 10060 m
            // gives 10.1 km.
            float distance = Math.round(AMapUtils.calculateLineDistance(targetlatLng, latLng) / 1000f * 10f) / 10f;
            // Shops beyond 10 km are removed, and exactly 10.0 km after rounding stays, so 10060 m
            // is dropped and 10040 m is kept.
            boolean dataRight = distance > 10 ? false : true;
            if (!dataRight) {
                iterator.remove();
            }

        }
    }
}
