// Stand-in for the share SDK's global settings (com.umeng.socialize.Config).
// Two plain static settings the app writes; this stand-in shows no toasts either way.
package com.umeng.socialize;

public class Config {

    public static boolean IsToastTip = true;
    public static String REDIRECT_URL;
}
