// Stand-in for the gallery picker's function settings, under the obfuscated names the app uses
// (cn.finalteam.galleryfinal.c, builder c.a, build method c.a.a()). The app sets no option.
package cn.finalteam.galleryfinal;

public class c {

    private c() {
    }

    public static class a {

        public c a() {
            return new c();
        }
    }
}
