// Stand-in for the WeChat SDK's share message (title, description, thumb and a web page).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;
	public Bitmap thumbImage;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject object) {
		this.mediaObject = object;
	}

	public void setThumbImage(Bitmap thumb) {
		this.thumbImage = thumb;
	}
}
