/* Stand-in for UMeng social SDK (com.umeng.socialize, not served): the platforms this app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA }
