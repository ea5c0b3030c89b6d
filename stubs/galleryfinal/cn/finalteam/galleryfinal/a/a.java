// Stand-in for the gallery picker's pause-on-scroll setting, under the obfuscated name the app
// uses (cn.finalteam.galleryfinal.a.a). No picker list scrolls here, so its two flags are only
// accepted.
package cn.finalteam.galleryfinal.a;

public class a {

    public a(boolean pauseOnScroll, boolean pauseOnFling) {
    }
}
