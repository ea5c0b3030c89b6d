// Stand-in for the gallery picker's function settings (cn.finalteam.galleryfinal.FunctionConfig
// and its Builder). The app sets no option.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private FunctionConfig() {
    }

    public static class Builder {

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
