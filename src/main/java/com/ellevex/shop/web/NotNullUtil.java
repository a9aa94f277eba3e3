/*
 * Static helpers that filter shop and commodity lists in place and convert between UTC and
 * device-local time strings. They also build day/hour/minute countdowns and turn a map into JSON
 * text. Expired2TimeCount chains the time helpers: UTC2Local rewrites the UTC time in local time,
 * Date2LongTime reads it back as epoch milliseconds, and Long2DaoJiShi formats the span left until
 * that instant. No state is shared, since every call builds its own formatters.
 */
package com.ellevex.shop.web;

import android.text.format.DateUtils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.app.demos.util.JsonUtil;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.HomeBean;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NotNullUtil {

	/**
	 * True only for a non-null list with at least one element.
	 */
	public static boolean isHaveChild(List lis){
		if(lis!=null&&lis.size()>0){
			return true;
		}
		return false;
	}

	/**
	 * Drops, through the iterator, every shop whose promotion list is null or empty, so the list
	 * from get_items must support remove.
	 */
	public static void removeNullShopBean(HomeBean hb) {
		for(Iterator<ShopBean> iter=hb.get_items().iterator();iter.hasNext();){
			ShopBean s=iter.next();
			boolean bol=isHaveChild(s.getPromotions());
			if(!bol){
				iter.remove();
			}
		}
	}

	/**
	 * Removes null entries in place and keeps every non-null entry.
	 */
	public static void removeNullComBean(List lis) {
		for(Iterator<CommodtyBean> iter=lis.iterator();iter.hasNext();){
			CommodtyBean commodtyBean=iter.next();
			boolean b=commodtyBean==null?false:true;
			if(!b){
				iter.remove();
			}
		}
	}

	//remove离当前位置距离大于10km的 商家
	public static void removeFarShop(List lis, String latitude, String longitude) {
		// The device position is parsed again on each pass, and a latitude or longitude that is
		// not a number throws NumberFormatException.
		for(Iterator<ShopBean> iter=lis.iterator();iter.hasNext();){
			ShopBean s=iter.next();
			LatLng myLatLng=new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
			// The shop coordinates list holds longitude at index 0 and latitude at index 1.
			LatLng shopLatLng=new LatLng(s.getAddress().getLocation().getCoordinates().get(1),s.getAddress().getLocation().getCoordinates().get(0));
			// Metres become kilometres rounded to one decimal: 10049 m gives 100.49, which rounds
			// to 100, so 10.0 km; 10050 m gives 100.5, which rounds to 101, so 10.1 km.
			float distance=Math.round(AMapUtils.calculateLineDistance(shopLatLng,myLatLng) / 1000.f * 10.f)/10.0f;
			// Exactly 10.0 km is kept, and only values above it are removed.
			boolean b=distance>10?false:true;
			if(!b){
				iter.remove();
			}
		}
	}



	public static Long Date2LongTime(String utcTime,String utcTimePatten){
		java.text.SimpleDateFormat utcFormater = new java.text.SimpleDateFormat(utcTimePatten);
		utcFormater.setTimeZone(TimeZone.getDefault());
		Date gpsUTCDate = null;
		try {
			gpsUTCDate = utcFormater.parse(utcTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A time in another form can't be read and counts as 0 (1970), that is, long past.
		return gpsUTCDate == null ? 0L : gpsUTCDate.getTime();
	}
	
	// Formats a millisecond span as a days/hours/minutes countdown
	public static String Long2DaoJiShi(String dateFormat,Long millSec){
		// The divisions are integer divisions, so 90,061,000 ms gives 1 day, then 1 hour from the
		// 3,661,000 remainder, then 1 minute, that is "1天1时1分". A negative span such as -61,000
		// gives "0天0时-1分".
		int day= (int) Math.floor(millSec/DateUtils.DAY_IN_MILLIS);
		int hour= (int) Math.floor((millSec%DateUtils.DAY_IN_MILLIS)/DateUtils.HOUR_IN_MILLIS);
		int minute= (int) Math.floor(((millSec%DateUtils.DAY_IN_MILLIS)%DateUtils.HOUR_IN_MILLIS)/DateUtils.MINUTE_IN_MILLIS);
		return String.format("%d天%d时%d分",day,hour,minute);
	}

	public static String getHHmmTime(Date date){
		// The time is formatted in the device default zone.
		java.text.SimpleDateFormat format=new java.text.SimpleDateFormat("HH:mm");
		return format.format(date);
	}
	
	public static String getyyyyMMddTime(Date date){
		java.text.SimpleDateFormat format=new java.text.SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
	
	/**
	 * The text is parsed as UTC and formatted in the device zone, so 16:00 UTC shows as 00:00 of
	 * the next day on a UTC+8 device.
	 */
	public static String UTC2Local(String utcTime,String utcTimePatten,String localTimePatten) {
		java.text.SimpleDateFormat utcFormater = new java.text.SimpleDateFormat(utcTimePatten);
		utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date gpsUTCDate = null;
		try {
			gpsUTCDate = utcFormater.parse(utcTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A time in another form can't be read and is given back as it came.
		if (gpsUTCDate == null) {
			return utcTime;
		}
		SimpleDateFormat localFormater = new java.text.SimpleDateFormat(localTimePatten);
		localFormater.setTimeZone(TimeZone.getDefault());
		return localFormater.format(gpsUTCDate.getTime());
	}

	public static String Promotion2Duration(Promotion promotion){
		String from= UTC2Local(promotion.getDuration().getFrom(),"yyyy-MM-dd'T'HH:mm:ss'Z'","yyyy.MM.dd");
		String to= UTC2Local(promotion.getDuration().getTo(),"yyyy-MM-dd'T'HH:mm:ss'Z'","yyyy.MM.dd");
		return from+"-"+to;
	}

	public static String Expired2TimeCount(String exptime){
		// The literal 'Z' survives, but the time is now local, and Date2LongTime reads it back in
		// the device zone, which restores the true UTC instant. A time already past gives negative
		// counts.
		String from= UTC2Local(exptime,"yyyy-MM-dd'T'HH:mm:ss'Z'","yyyy-MM-dd'T'HH:mm:ss'Z'");
		long currentTime=System.currentTimeMillis();
		long expTime=Date2LongTime(from,"yyyy-MM-dd'T'HH:mm:ss'Z'");
		return Long2DaoJiShi("dd天HH时mm分ss秒",expTime-currentTime);
	}

	public static String hashMapToJson(HashMap map){
		String string = "{";
		// Keys follow HashMap iteration order, not insertion order.
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			string += JsonUtil.quote(e.getKey()) + ":";
			string += JsonUtil.quote(e.getValue()) + ",";
		}
		// Drops the trailing comma. An empty map has none and yields "{}". Every key and value is
		// quoted as an escaped JSON string.
		int last = string.lastIndexOf(",");
		if (last >= 0) {
			string = string.substring(0, last);
		}
		string += "}";
		return string;
	}

}
