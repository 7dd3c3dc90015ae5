// Share stand-in for the Umeng social SDK's UMImage (not served): the chooser shares text only, so
// the image is not loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	public UMImage(Context context, String url) {
	}
}
