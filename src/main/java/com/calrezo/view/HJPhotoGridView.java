/*
 * Shows a grid of picked photos with a trailing add cell, lets the user add photos from the
 * gallery or camera, preview or delete them, and uploads them one at a time through a
 * caller-supplied listener. Picking goes through a bottom dialog and GalleryFinal. Each returned
 * photo is turned into an upload model on a pooled worker thread and handed back to the handler,
 * which appends it to the photos and photoPaths lists that the adapter shares. Uploading is a
 * chain: uploadPhotos starts the first photo not yet uploaded, and each UploadCallbackImpl starts
 * the next one until all are marked uploaded. setup or setupWithListener must run first, since
 * they store the activity and create the adapter.
 */
package com.calrezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.example.hjtoolslibrary.R;
import com.calrezo.tools.AppUtils;
import com.calrezo.module.information.utils.ToastManager;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.HJSaveShuiYinImage;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.tools.model.HJUploadFileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HJPhotoGridView extends HJGridView {

    public interface UploadCallback {
        void onUploaded(int position, String result);
    }

    public interface UploadListener {

        void uploadImage(String url, String groupId, String colorPattern, byte[] data, int position, UploadCallback callback);

        void onPhotosSelected(List<HJUploadFileModel> photos);

        void onEmpty();

        void onUploadSucceeded(List<String> photos);

        void onAllUploaded();
    }

    private static final String TAG = "HJPhotosGridView";
    /**
     * The adapter holds this same list object, so appends and deletes show up after
     * notifyDataSetChanged. Index i here matches index i in photoPaths and key i in uploadedPaths.
     */
    private List<HJUploadFileModel> photos = new ArrayList<>();
    private int maxCount;
    private UploadListener uploadListener;
    private Dialog pickDialog;
    private Activity activity;
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;
    private final int MSG_PREVIEW_READY = 501;
    private PhotoGridAdapter adapter;
    private String uploadUrl;
    private PermissionHelper permissionHelper = PermissionHelper.getInstance();
    private String[] cameraPermissions;
    private String[] galleryPermissions;
    private ToastManager toastHelper = ToastManager.getInstance();
    /**
     * File paths in the same order as photos. A tap on a position below its size opens a preview
     * instead of the pick dialog.
     */
    private List<String> photoPaths;
    private List<String> resultPaths;
    /**
     * Upload results keyed by grid position. Readers walk keys 0 to size-1, so the delete handler
     * keeps the keys contiguous.
     */
    private Map<Integer, String> uploadedPaths;
    /**
     * Created lazily by getExecutor, then shut down and cleared when the view leaves the window,
     * so it is rebuilt on the next use.
     */
    private ExecutorService executor = null;
    /**
     * -1 selects the built-in cell layout; any other layout must contain the same three image view
     * ids that getView looks up.
     */
    private int itemLayoutRes = -1;
    private Context context;
    private HJTProgressDialog previewDialog;
    private HJTProgressDialog loadingDialog;
    private HJSaveShuiYinImage watermarkSaver;
    /**
     * True while a preview is decoding or a picked batch is still being processed; handleItemTap
     * ignores taps during that time.
     */
    private boolean busy = false;
    private Bitmap previewBitmap = null;
    /**
     * Counts the processed picks of the current batch; it is reset when the batch starts and
     * compared with the batch total in the handler.
     */
    private int uploadedCount = 0;
    private HJStorePhotoGridView.LoaderCallback storeCallback;


    public HJPhotoGridView(Context context) {
        super(context);

        // All three constructors set up the same permission lists, containers and watermark
        // helper; the adapter is made later in setup.
        cameraPermissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        //从相册选取照片,先检查权限
        galleryPermissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        photoPaths = new ArrayList<>();

        resultPaths = new ArrayList<>();

        uploadedPaths = new HashMap<>();

        this.context = context;

        watermarkSaver = new HJSaveShuiYinImage(context);
    }

    public HJPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        cameraPermissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        //从相册选取照片,先检查权限
        galleryPermissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        photoPaths = new ArrayList<>();

        resultPaths = new ArrayList<>();

        uploadedPaths = new HashMap<>();

        this.context = context;

        watermarkSaver = new HJSaveShuiYinImage(context);
    }


    public HJPhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        cameraPermissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        //从相册选取照片,先检查权限
        galleryPermissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        photoPaths = new ArrayList<>();

        resultPaths = new ArrayList<>();

        uploadedPaths = new HashMap<>();

        this.context = context;

        watermarkSaver = new HJSaveShuiYinImage(context);
    }


    public List<HJUploadFileModel> getPhotoList() {
        return this.photos;
    }

    public void setItemLayoutRes(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
    }

    /**
     * Must be called before the grid is used: it stores the activity needed for permissions and
     * dialogs, and builds the adapter that the handler notifies. maxCount caps the photos and
     * decides whether the add cell shows.
     */
    public void setup(Activity activity, int maxCount) {

        this.activity = activity;
        this.maxCount = maxCount;
        adapter = new PhotoGridAdapter(photos);
        setAdapter(adapter);
    }


    /**
     * @param storeCallback 点击图片时先交由其回调处理
     */
    public void setupWithListener(Activity activity, int maxCount, HJStorePhotoGridView.LoaderCallback storeCallback) {

        // Same as setup, except that every tap first goes through storeCallback (see onItemClick).
        this.activity = activity;
        this.maxCount = maxCount;
        this.storeCallback = storeCallback;

        adapter = new PhotoGridAdapter(photos);
        setAdapter(adapter);
    }


    /**
     * Starts at most one upload here: the first photo not yet marked uploaded, with a fresh
     * UploadCallbackImpl that carries on with the later ones. Only when every photo is already
     * uploaded does it rebuild resultPaths and call onAllUploaded; an empty grid gets onEmpty
     * instead. onPhotosSelected is called on every non-empty run, before any upload starts.
     */
    public void uploadPhotos(String url, UploadListener uploadListener) {
        this.uploadUrl = url;
        this.uploadListener = uploadListener;

        if (!(photos.size() == 0)) {
            if (this.uploadListener != null)
                this.uploadListener.onPhotosSelected(photos);

            boolean isOver = true;

            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).isUploaded()) {
                    continue;
                } else {
                    isOver = false;

                    if (this.uploadListener != null) {
                        Logger.log(TAG, "上传图片 == " + i);
                        //进行上传操作
                        this.uploadListener.uploadImage(this.uploadUrl, "15", "PNG", photos.get(i).getData(), i, new UploadCallbackImpl());
                    }
                    // Stopping here keeps uploads sequential; the next one is started from
                    // onUploaded.
                    break;
                }
            }

            if (this.uploadListener != null && isOver) {
                resultPaths.clear();
                // Collects results in position order and skips null or empty entries.
                for (int j = 0; j < uploadedPaths.size(); j++) {
                    if (uploadedPaths.get(j) != null && !uploadedPaths.get(j).equals("")) {
                        resultPaths.add(uploadedPaths.get(j));
                    }
                }
                this.uploadListener.onAllUploaded();
            }

        } else {
            if (this.uploadListener != null) {
                this.uploadListener.onEmpty();
            }
        }
    }


    /**
     * With a storeCallback, the tap is handled only once that callback reports back through
     * onDone; without one, it is handled at once.
     */
    private void onItemClick(final int position) {

        if (storeCallback != null) {

            storeCallback.runWithCallback(new HJStorePhotoGridView.DoneCallback() {
                @Override
                public void onDone() {

                    handleItemTap(position);
                }
            });

        } else {

            handleItemTap(position);
        }
    }


    /**
     * Positions that hold a photo open a preview, and the add cell opens the pick dialog. Example:
     * with 2 photos, positions 0 and 1 preview and position 2 picks.
     */
    private void handleItemTap(int position) {

        if (busy) {
            return;
        }
        if (position < photoPaths.size() && photoPaths != null && photoPaths.get(position) != null) {

            showPreviewProgress();

            loadPreview(photoPaths.get(position));

        } else {
            showPickDialog();
        }
    }

    /**
     * Decodes the file off the UI thread into previewBitmap; the MSG_PREVIEW_READY message then
     * makes the handler show it and clear busy.
     */
    private void loadPreview(final String path) {
        busy = true;

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                previewBitmap = AppUtils.decodeBitmap(context, path, 390, 526);

                handler.sendEmptyMessage(MSG_PREVIEW_READY);
            }
        });
    }


    /**
     * Builds the dialog and its three button listeners once and reuses them on later taps. Each
     * button dismisses the dialog whether or not the permissions were granted.
     */
    private void showPickDialog() {

        if (pickDialog == null) {

            pickDialog = createDialog(1, R.layout.activity_mine_photo_dialog);

            //从相册选取
            Button btn_picture = (Button) pickDialog.findViewById(R.id.btn_picture);
            //直接拍照
            Button btn_camera = (Button) pickDialog.findViewById(R.id.btn_camera);
            //取消拍照
            Button dialog_cancel = (Button) pickDialog.findViewById(R.id.quit);


            btn_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //检查访问内存权限
                    if (permissionHelper.checkPermissions((Activity) activity,
                            galleryPermissions, "请打开相册/存储权限", true, context.getPackageName())) {
                        // Gallery selection is limited to the free slots: with maxCount 9 and 4
                        // photos, up to 5 can be picked.
                        GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, maxCount - photos.size(), galleryCallback);
                    }
                    pickDialog.dismiss();
                }
            });

            btn_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //检查拍照权限
                    if (permissionHelper.checkPermissions((Activity) activity,
                            cameraPermissions, "请打开相机权限和访问SD卡权限", true, context.getPackageName())) {
                        // Camera and gallery share galleryCallback; the request code tells
                        // processPhoto whether the shot goes through the watermark step.
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, galleryCallback);
                    }
                    pickDialog.dismiss();
                }
            });

            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDialog.dismiss();
                }
            });
        }

        pickDialog.show();

    }


    /**
     * Only style 1 builds a dialog, and both calls here pass 1. The window attributes are edited
     * and then written back with setAttributes, so the gravity and full width take effect.
     */
    public final Dialog createDialog(int style, int layoutRes) {

        Dialog dialog = null;
        if (style == 1) {
            dialog = new HJBaseDialog(context, R.style.MyDialogStyle);
        }

        dialog.requestWindowFeature(1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layoutRes);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = 80;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        w.setAttributes(lp);

        return dialog;
    }


    /**
     * Shows one cell per photo, plus an add cell while the count is under maxCount.
     */
    class PhotoGridAdapter extends BaseAdapter {

        private List<HJUploadFileModel> photos;


        PhotoGridAdapter(List<HJUploadFileModel> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // Example: maxCount 3 with 2 photos gives 3 cells, the last being the add cell; at 3
            // photos there are 3 cells and no add cell.
            return photos.size() < maxCount ? photos.size() + 1 : photos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the add cell.
            return position < photos.size() ? photos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Views are looked up once per inflated cell and kept in the holder, so a recycled
            // cell skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();

                if (itemLayoutRes == -1) {

                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_grid_claim, null);

                } else {

                    convertView = LayoutInflater.from(context).inflate(itemLayoutRes, null);
                }

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_claim_grid_item);

                holder.addButton = (ImageView) convertView.findViewById(R.id.img_claim_grid_add_item);

                holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_claim_grid_del_item);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A photo cell shows its thumbnail and the delete button; the add cell clears any
            // recycled thumbnail and shows the add button.
            if (position < photos.size() && photos.get(position) != null) {
                holder.thumbnail.setImageBitmap(photos.get(position).getThumbnail());
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.thumbnail.setImageBitmap(null);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }


            // Listeners are set on every bind, because a recycled cell must report its new
            // position.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onItemClick(position);
                }
            });

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onItemClick(position);
                }
            });


            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // photoPaths and photos lose the same index to stay aligned. The uploadedPaths
                    // entry is removed and later entries move down one key to match.
                    if (photos != null && photos.get(position) != null) {

                        photoPaths.remove(position);
                        photos.remove(position);
                        uploadedPaths.remove(position);
                        // Example: with photos 0, 1 and 2 and position 0 deleted, photos shrinks
                        // to 2, and keys 1 and 2 move to 0 and 1.
                        for (int k = position + 1; k <= photos.size(); k++) {
                            if (uploadedPaths.containsKey(k))
                                uploadedPaths.put(k - 1, uploadedPaths.remove(k));
                        }
                        // The refresh also brings the add cell back once the count drops below
                        // maxCount.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }


        class ViewHolder {

            ImageView thumbnail;
            ImageView addButton;
            ImageView deleteButton;
        }

    }


    /**
     * Runs when GalleryFinal returns. Each returned photo is queued on a worker through
     * processPhoto, with the batch size as its total. The first photo of the batch sets busy,
     * resets uploadedCount and shows the loading dialog; the handler clears them when the count
     * reaches the total.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null) {

                Logger.log(TAG, "resultList == " + resultList.size());

                for (int i = 0; i < resultList.size(); i++) {

                    if (photos.size() > maxCount) {
                        continue;
                    }

                    if (i == 0) {
                        busy = true;
                        uploadedCount = 0;
                        showLoadingProgress();
                    }

                    processPhoto(requestCode, resultList.get(i), resultList.size());
                }
            }
        }

        // Shows the error as a toast, except the camera-failure message, which is dropped without
        // a toast.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // 异常处理逻辑
            if (errorMsg != null && !errorMsg.equals("拍照失败")) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Double-checked lazy creation of a pool of 5 threads. The lock is the ExecutorService class
     * object, so every instance of this view shares it.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(5);
                }
            }
        }
        return executor;
    }

    /**
     * shutdown lets queued work finish but accepts no new tasks. Clearing the field lets
     * getExecutor build a new pool if the view is used again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (ExecutorService.class) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }


    /**
     * Worker-thread step for one picked photo: camera shots are first passed to
     * watermarkSaver.loadWithWatermark, then AppUtils.createUploadModel builds the model, and the
     * result is posted to the handler, so the shared lists change only on the handler's thread.
     */
    private void processPhoto(final int requestCode, final PhotoInfo photo, final int total) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                if (requestCode == REQUEST_CODE_CAMERA) {
                    watermarkSaver.loadWithWatermark(photo.getPhotoPath(), false);
                }

                HJUploadFileModel bean = AppUtils.createUploadModel(photo.getPhotoPath(), activity);

                UploadResult result = new UploadResult();

                result.total = total;

                result.model = bean;
                result.path = photo.getPhotoPath();

                // A new Message has what 0, which is not MSG_PREVIEW_READY, so the handler treats
                // it as a processed pick.
                Message msg = new Message();

                msg.obj = result;

                handler.sendMessage(msg);
            }
        });
    }


    /**
     * Carries one processed pick from the worker to the handler; total is the batch size used to
     * tell when the batch is done.
     */
    class UploadResult {
        int total;
        HJUploadFileModel model;
        String path;
    }


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view, which is where photos, photoPaths and the adapter are changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what != MSG_PREVIEW_READY) {

                UploadResult result = (UploadResult) msg.obj;

                // A null model adds nothing and gets the size-limit toast, but it still counts
                // toward the batch total, so the loading dialog can close.
                if (result != null && result.model != null) {

                    photoPaths.add(result.path);

                    photos.add(result.model);

                } else {

                    toastHelper.show(context, R.drawable.img_dialog_one_fail, "图片大小不能大于8M，请重新选择图片", null, R.layout.layout_img_toast);
                }

                adapter.notifyDataSetChanged();

                uploadedCount++;

                // Example: 3 picks give a total of 3, and the third message closes the loading
                // dialog whether or not each pick was added.
                if (uploadedCount == result.total) {
                    // 全部处理完成，关闭Loading Dialog
                    busy = false;
                    hideLoadingProgress();
                }

            } else {

                // Preview branch: shows the previewBitmap from loadPreview full screen, then
                // clears busy so taps work again.
                HJZoomViewDialog dialog = new HJZoomViewDialog(context, R.style.Dialog_Fullscreen);

                dialog.showImage(previewBitmap, activity);

                dialog.show();

                busy = false;

                hidePreviewProgress();
            }
        }
    };


    /**
     * One instance per upload. On each success it marks the photo, stores the result under its
     * position, and then either reports all results or starts the next photo after this position
     * that is not yet uploaded. Example: with 3 new photos the chain runs 0, 1, 2, and after 2
     * resultPaths holds the three results in position order.
     */
    class UploadCallbackImpl implements HJPhotoGridView.UploadCallback {

        @Override
        public void onUploaded(int position, String result) {
            Logger.log(TAG, "成功回调 == " + position);
            photos.get(position).setUploaded(true);

            //将有值的图片地址保存
            uploadedPaths.put(position, result);

            boolean isOver = true;

            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).isUploaded())
                    continue;
                else {
                    isOver = false;
                    break;
                }
            }

            Log.i("HJImplementService", "isOver = " + isOver);

            if (isOver) {

                if (uploadListener != null) {

                    resultPaths.clear();

                    // Walks keys 0 to size-1, so results come out in grid order; null or empty
                    // results are left out.
                    for (int j = 0; j < uploadedPaths.size(); j++) {

                        if (uploadedPaths.get(j) != null && !uploadedPaths.get(j).equals("")) {
                            resultPaths.add(uploadedPaths.get(j));
                        }
                    }

                    uploadListener.onUploadSucceeded(resultPaths);
                }

            } else {

                // Only positions after the finished one are scanned; photos before it are not
                // retried here.
                int nextPos = position + 1;

                if (nextPos < photos.size()) {
                    for (int i = nextPos; i < photos.size(); i++) {
                        Log.i("HJImplementService", "nextPos = " + i);

                        if (photos.get(i).isUploaded())
                            continue;
                        else {
                            if (uploadListener != null)
                                uploadListener.uploadImage(uploadUrl, "15", "PNG", photos.get(i).getData(), i, new UploadCallbackImpl());

                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Created once and reused. Showing and dismissing are skipped when there is no activity or it
     * is finishing, so no dialog is attached to a window that is going away.
     */
    private void showPreviewProgress() {
        if (previewDialog == null) {
            previewDialog = new HJTProgressDialog(context);

            previewDialog.setMessage("预览图片");
        }

        if (activity != null && !activity.isFinishing()) {

            if (previewDialog != null && !previewDialog.isShowing()) {

                previewDialog.show();
            }
        }
    }

    private void hidePreviewProgress() {
        if (activity != null && !activity.isFinishing()) {

            if (previewDialog != null && previewDialog.isShowing()) {

                previewDialog.dismiss();
            }
        }
    }


    /**
     * Same pattern as the preview dialog, for the message shown while a picked batch is loading.
     */
    private void showLoadingProgress() {
        if (loadingDialog == null) {
            loadingDialog = new HJTProgressDialog(context);

            loadingDialog.setMessage("正在加载图片");
        }

        if (activity != null && !activity.isFinishing()) {

            if (loadingDialog != null && !loadingDialog.isShowing()) {

                loadingDialog.show();
            }
        }
    }

    private void hideLoadingProgress() {
        if (activity != null && !activity.isFinishing()) {

            if (loadingDialog != null && loadingDialog.isShowing()) {

                loadingDialog.dismiss();
            }
        }
    }
}
