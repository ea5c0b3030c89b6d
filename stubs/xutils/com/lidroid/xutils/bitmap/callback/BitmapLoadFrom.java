// Stand-in for xUtils 2: where a displayed bitmap came from (the in-memory cache, or a fresh
// load from the URL or file).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, URI
}
