// Stand-in for the share SDK's video media, under the obfuscated name the app uses
// (com.umeng.socialize.media.n): made from the video URL, d(thumb) sets the thumbnail URL.
package com.umeng.socialize.media;

public class n {

    private final String url;
    private String thumb;

    public n(String url) {
        this.url = url;
    }

    public void d(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }
}
