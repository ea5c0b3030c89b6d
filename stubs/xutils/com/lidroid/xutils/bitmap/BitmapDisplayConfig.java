// Stand-in for xUtils 2: passed to BitmapLoadCallBack.onLoadCompleted. The app reads nothing
// from it, so it carries no settings here.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
