// Stand-in for the gallery picker's pause-on-scroll setting
// (cn.finalteam.galleryfinal.listener.GlidePauseOnScrollListener). No picker list scrolls here,
// so its two flags are only accepted.
package cn.finalteam.galleryfinal.listener;

public class GlidePauseOnScrollListener {

    public GlidePauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
    }
}
