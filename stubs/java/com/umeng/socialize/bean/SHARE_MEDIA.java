// Stand-in for the UMeng share and sign-in library (com.umeng.socialize): the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, SMS, EMAIL
}
