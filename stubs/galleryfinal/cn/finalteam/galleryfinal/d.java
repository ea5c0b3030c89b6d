// Stand-in for the gallery picker's entry point, under the obfuscated names the app uses
// (cn.finalteam.galleryfinal.d, callback d.a). The device's gallery and camera screens are not
// here: a(requestCode, maxSize, callback) hands back up to maxSize images that exist on the
// device, newest first, from MediaStore through the context given to a(config);
// b(requestCode, callback) hands back the newest one. Results go to the callback on the main
// thread; when there is none, the callback gets an error text instead.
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

public class d {

    public static final String ERROR_NO_PHOTO = "没有可选的图片";
    public static final String ERROR_CAMERA = "拍照失败";

    private static b config;

    public interface a {

        void a(int requestCode, List<PhotoInfo> resultList);

        void a(int requestCode, String errorMsg);
    }

    public static synchronized void a(b coreConfig) {
        config = coreConfig;
    }

    public static void a(int requestCode, int maxSize, a callback) {
        deliver(requestCode, maxSize, callback, ERROR_NO_PHOTO);
    }

    public static void b(int requestCode, a callback) {
        deliver(requestCode, 1, callback, ERROR_CAMERA);
    }

    private static void deliver(final int requestCode, final int max, final a callback, final String error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PhotoInfo> photos = newestImages(max);
                if (photos.isEmpty()) {
                    callback.a(requestCode, error);
                } else {
                    callback.a(requestCode, photos);
                }
            }
        });
    }

    private static List<PhotoInfo> newestImages(int max) {
        List<PhotoInfo> photos = new ArrayList<>();
        Context context;
        synchronized (d.class) {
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
