// Stand-in for the gallery picker's result item (cn.finalteam.galleryfinal.model.PhotoInfo):
// getPhotoPath() is the photo's file path.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private final String path;

    public PhotoInfo(String path) {
        this.path = path;
    }

    public String getPhotoPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
