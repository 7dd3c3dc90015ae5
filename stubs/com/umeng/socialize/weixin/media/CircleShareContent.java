// Share stand-in for the Umeng social SDK's CircleShareContent (not served): WeChat Moments content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
