// Stand-in for the share SDK's WeChat callback screen
// (com.umeng.socialize.weixin.view.WXCallbackActivity): a plain Activity the app subclasses.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
