// Stand-in for the share SDK's Weibo callback screen
// (com.umeng.socialize.media.WBShareCallBackActivity): a plain Activity the app subclasses.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
