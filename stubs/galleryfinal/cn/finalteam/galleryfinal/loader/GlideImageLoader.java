// Stand-in for the gallery picker's image loader (cn.finalteam.galleryfinal.loader.GlideImageLoader).
// The picker screen is not rebuilt, so there are no thumbnails to load: it only has to exist
// for the setup call.
package cn.finalteam.galleryfinal.loader;

public class GlideImageLoader {
}
