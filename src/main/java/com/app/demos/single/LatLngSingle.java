package com.app.demos.single;

import com.app.demos.base.BaseUi;
import com.app.demos.util.SPUtils;

/**
 * @类说明：LatLngSingle（用户位置）
 */
public class LatLngSingle {

	/**
	 * Zero is taken to mean the value has not yet been read from SPUtils.
	 */
	private static double latitude,longitude;
	
	public static double getLatitude(BaseUi ui) {
		if (latitude==0) {
			latitude=(Double) SPUtils.get(ui, "latitude", "");
			return latitude;
		}
		return (double) 39.54;
	}

	public static double getLongitude(BaseUi ui) {
		if (longitude==0) {
			longitude=(Double) SPUtils.get(ui, "longitude", "");
			return longitude;
		}
		return (double) 116.23;
	}

}
