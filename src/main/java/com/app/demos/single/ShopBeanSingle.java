/*
 * Holds the current shop and its promotion in static fields shared across the app. The shop can
 * also be saved to and reloaded from SPUtils as JSON under the key "shopSingle", while the
 * promotion lives only in memory.
 */
package com.app.demos.single;

import android.content.Context;

import com.app.demos.util.JsonUtil;
import com.app.demos.util.SPUtils;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;

/**
 * @类说明：ShopBeanSingle
 */
public class ShopBeanSingle {

	public static ShopBean shopBean;
	//若是优惠， 优惠信息单独保存
	public static Promotion promotion;
	
	public static ShopBean getShopBean() {
		return shopBean;
	}
	
	//从保存文件中读取此属性
	public static ShopBean getShopBean(Context context) {
		// Reading replaces whatever shop was cached, so a later getShopBean() returns this parsed
		// copy.
		String shopString=(String) SPUtils.get(context, "shopSingle", "");
		shopBean=JsonUtil.fromJson(shopString, ShopBean.class);
		return shopBean;
	}
	
	public static void setShopBean(ShopBean shopBean) {
		ShopBeanSingle.shopBean = shopBean;
	}
	
	public static void setShopBean(ShopBean shopBean,Context context) {
		SPUtils.put(context, "shopSingle", JsonUtil.toJson(shopBean));
		ShopBeanSingle.shopBean = shopBean;
	}

	public static Promotion getPromotion() {
		return promotion;
	}

	public static void setPromotion(Promotion promotion) {
		ShopBeanSingle.promotion = promotion;
	}
	 
}
