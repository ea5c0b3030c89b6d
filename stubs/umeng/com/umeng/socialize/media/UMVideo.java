// Stand-in for the share SDK's video media (com.umeng.socialize.media.UMVideo): made from the
// video URL, setThumb(thumb) sets the thumbnail URL.
package com.umeng.socialize.media;

public class UMVideo {

    private final String url;
    private String thumb;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }
}
