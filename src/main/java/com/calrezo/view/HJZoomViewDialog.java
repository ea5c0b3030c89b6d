/*
 * Dialog that shows a Bitmap in an HJZoomView, full width at the bottom of the screen. A single
 * tap recycles the bitmap and cancels the dialog. A long press opens a bottom sheet whose first
 * button inserts the bitmap into the MediaStore image collection, looks up the file path, and
 * broadcasts a media scan for it. showImage sets the layout, listener and image but does not call
 * show, so the caller shows the dialog afterwards.
 */
package com.calrezo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.example.hjtoolslibrary.R;
import com.calrezo.tools.HJBaseDialog;

import java.io.File;

public class HJZoomViewDialog extends Dialog {

    private HJZoomView zoomView;
    /**
     * Recycled by this dialog on a single tap, after which it is unusable to whoever passed it in.
     */
    private Bitmap bitmap;
    private Dialog actionDialog = null;

    public HJZoomViewDialog(Context context) {
        super(context);
    }

    public HJZoomViewDialog(Context context, int theme) {
        super(context, theme);
    }

    protected HJZoomViewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void showImage(Bitmap bitmap, final Context context) {
        this.bitmap = null;
        this.bitmap = bitmap;
        // Window gravity and width are set before the content view is inflated into it.
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        setContentView(R.layout.dialog_zoomimageview_tools);
        zoomView = (HJZoomView) findViewById(R.id.hjzoom);
        zoomView.setListener(new HJZoomView.ZoomListener() {
            @Override
            public void onSingleTap() {
                // Recycles before cancelling. The null check and isRecycled guard stop a second
                // recycle if the tap repeats.
                if (HJZoomViewDialog.this.bitmap != null && !HJZoomViewDialog.this.bitmap.isRecycled()) {
                    HJZoomViewDialog.this.bitmap.recycle();
                    HJZoomViewDialog.this.bitmap = null;
                }
                cancel();
            }

            @Override
            public void onLongPress2() {
                // A long press after the bitmap is recycled does nothing.
                if (HJZoomViewDialog.this.bitmap != null && !HJZoomViewDialog.this.bitmap.isRecycled()) {
                    showSaveDialog(context, HJZoomViewDialog.this.bitmap);
                }
            }
        });
        // A recycled bitmap is not set, so HJZoomView then has no drawable to fit.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            zoomView.setImageBitmap(this.bitmap);
        }
    }

    private void showSaveDialog(final Context context, final Bitmap bitmap) {
        if (null != bitmap) {
            actionDialog = createDialog(1, R.layout.layout_dialog_zoom_dialog, context);

            Button recordCamera = (Button) actionDialog.findViewById(R.id.btn_photo);
            recordCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImage(context, bitmap);
                    actionDialog.dismiss();
                }
            });

            Button chosePic = (Button) actionDialog.findViewById(R.id.quit);
            chosePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionDialog.dismiss();
                }
            });

            actionDialog.show();
        }
    }

    /**
     * Only type 1 creates a dialog, an HJBaseDialog with the MyDialogStyle theme. It is sized full
     * width at the bottom like the zoom dialog itself.
     */
    public final Dialog createDialog(int type, int layoutResID, final Context context) {
        Dialog mDialog = null;
        if (type == 1) {
            mDialog = new HJBaseDialog(context, R.style.MyDialogStyle);
        }
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(layoutResID);

        Window window = mDialog.getWindow();

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        return mDialog;

    }

    /**
     * insertImage returns a content URI string, or null on failure, in which case nothing else
     * happens. The title and description passed are empty.
     */
    private void saveImage(final Context context, final Bitmap bitmap) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "", "");
        if (url == null) {
            return;
        }
        String path = getImagePath(Uri.parse(url), context);
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    @SuppressWarnings("deprecation")
    private String getImagePath(Uri uri, Context context) {
        String path = null;
        if (null != uri) {
            // A null cursor throws, and the exception travels up through saveImage into the
            // button's click handler.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                throw new IllegalArgumentException("Query on " + uri + " returns null result.");
            }

            try {
                // A path is read only when the query returns exactly one row; otherwise null is
                // returned and no scan is sent.
                if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                }
            } finally {
                // Closing in finally releases the cursor even if the DATA column is missing and
                // getColumnIndexOrThrow throws.
                cursor.close();
            }
        }
        return path;
    }
}
