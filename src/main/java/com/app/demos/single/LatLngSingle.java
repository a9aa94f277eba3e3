package com.app.demos.single;

import com.app.demos.base.BaseUi;
import com.app.demos.util.SPUtils;

/**
 * @类说明：LatLngSingle（用户位置）
 */
public class LatLngSingle {

	/**
	 * Zero is taken to mean the value has not yet been read from SPUtils. The saved values are
	 * text, as the shop screens read them; with nothing saved the constants below are used.
	 */
	private static double latitude,longitude;
	
	public static double getLatitude(BaseUi ui) {
		if (latitude==0) {
			latitude=Double.parseDouble(String.valueOf(SPUtils.get(ui, "latitude", "39.54")));
			return latitude;
		}
		return latitude;
	}

	public static double getLongitude(BaseUi ui) {
		if (longitude==0) {
			longitude=Double.parseDouble(String.valueOf(SPUtils.get(ui, "longitude", "116.23")));
			return longitude;
		}
		return longitude;
	}

}
