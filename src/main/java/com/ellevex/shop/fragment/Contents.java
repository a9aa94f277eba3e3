/*
 * Holds fixed label tables, a database name and an app id, all as static fields. mColor and
 * mColorStr are parallel arrays of 17 entries each, where index i pairs a hex color with its name,
 * so both must change together. The two icon arrays each hold three entries, the same count as
 * mTabBar.
 */
package com.ellevex.shop.fragment;

import com.ellevex.R;

public class Contents {
    public static final String DB_NAME = "customer";
    public final static String wxappid = "YOUR_WECHAT_APP_ID";
    public static String[] mTitle = {"女装", "男装", "运动", "鞋包", "休闲", "童装"};
    public static String[] mProCate = {"固定折扣", "满减折扣", "满赠活动", "固定价格", "多件浮动价格", "无折扣"};
    public static String[] mKuaidi = {"收货地址", "联系方式", "商品货号", "尺码", "颜色", "数量"};
    public static String[] mTabBar = {"首页", "消息", "快递"};
    public static int[] mIconUnselectIds = {R.drawable.liaotian1, R.drawable.liaotian1, R.drawable.liaotian1};
    public static int[] mIconSelectIds = {R.drawable.liaotian1, R.drawable.liaotian1, R.drawable.liaotian1};
    public static String[] mShopService = {"七天包退换", "同城包邮", "跨城包邮", "货到付款", "到店体验", "专柜正品"};
    public static String[] promotion={"全部店铺活动","已过期活动"};
    public static String[] mColor={"#000000","#ffffff","#fafafa","#a0a0a0","#ffff33","#ffcdd2","#ff0040","#93011d","#663399","#330033","#ff66ff","#40c4ff","#330099","#2e0f08","#903c29","#fa007c","#43a047"};
    public static String[] mColorStr={"黑色","白色","银灰色","深灰色","黄色","粉红色","红色","酒红色","紫色","深紫色","紫罗兰","天蓝色","深蓝色","咖啡色","棕色","玫瑰色","草绿色"};
    public static String[] editShopTitles={"店铺活动","商品模板","店铺详情"};
    public static String[] quickEdit={"快捷编辑"};

    public static String[] mDeliver = {"选择快递", "快递列表"};
    public static String[] mOrder = {"待确认","待发货","已发货","已完成","已取消"};
}
