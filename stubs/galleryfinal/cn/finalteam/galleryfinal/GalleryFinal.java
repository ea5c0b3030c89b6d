// Stand-in for the gallery picker's entry point (cn.finalteam.galleryfinal.GalleryFinal), under
// the library's own names. The device's gallery and camera screens are not here:
// openGalleryMuti(requestCode, maxSize, callback) hands back up to maxSize images that exist on
// the device, newest first, from MediaStore through the context given to init(config);
// openCamera(requestCode, callback) hands back the newest one. Results go to the callback on the
// main thread; when there is none, the callback gets an error text instead.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {

    public static final String ERROR_NO_PHOTO = "没有可选的图片";
    public static final String ERROR_CAMERA = "拍照失败";

    private static CoreConfig config;

    public interface OnHanlderResultCallback {

        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static synchronized void init(CoreConfig coreConfig) {
        config = coreConfig;
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        deliver(requestCode, maxSize, callback, ERROR_NO_PHOTO);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        deliver(requestCode, 1, callback, ERROR_CAMERA);
    }

    private static void deliver(final int requestCode, final int max, final OnHanlderResultCallback callback, final String error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PhotoInfo> photos = newestImages(max);
                if (photos.isEmpty()) {
                    callback.onHanlderFailure(requestCode, error);
                } else {
                    callback.onHanlderSuccess(requestCode, photos);
                }
            }
        });
    }

    private static List<PhotoInfo> newestImages(int max) {
        List<PhotoInfo> photos = new ArrayList<>();
        Context context;
        synchronized (GalleryFinal.class) {
            context = config == null ? null : config.getContext();
        }
        if (context == null || max <= 0) {
            return photos;
        }
        String[] columns = {MediaStore.Images.Media.DATA};
        String order = MediaStore.Images.Media.DATE_ADDED + " DESC";
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, order)) {
            while (cursor != null && photos.size() < max && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    photos.add(new PhotoInfo(path));
                }
            }
        } catch (RuntimeException e) {
            // no readable media store: nothing to hand back
        }
        return photos;
    }
}
