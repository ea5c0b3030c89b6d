// Stand-in for the gallery picker's theme (cn.finalteam.galleryfinal.ThemeConfig), under the
// obfuscated field name the app uses. This stand-in shows no picker screen, so a theme only
// has to exist.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig a_3 = new ThemeConfig();

    private ThemeConfig() {
    }
}
