/*
 * Shows a grid of store photos that the user picks from the gallery or camera, previews full size,
 * deletes, and uploads one at a time through a caller-supplied listener. One of the setup methods
 * must run first: it binds the Activity, the maximum count and the display flags, and attaches
 * PhotoGridAdapter over photoList, which every other path then changes. Picked photos are decoded
 * on a five-thread pool and passed back through handler, which inserts them into photoList and
 * hides the loading dialog once the whole batch is counted. Uploading walks photoList in order and
 * asks the listener to upload the first photo not yet uploaded; each UploadResultHandler result
 * records its url in urlMap and starts the next upload, until all are done and onSubmit fires. The
 * flags busy, replaceFirst and cameraMode carry state between the pick dialog, the picker
 * callback, the worker tasks and the handler.
 */
package com.calrezo.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.example.hjtoolslibrary.R;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.BitmapTools;
import com.calrezo.module.information.utils.ToastManager;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.HJSaveShuiYinImage;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.tools.model.HJUploadFileModel;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择和显示门店照片的GridView
 */
public class HJStorePhotoGridView extends HJGridView {
    /**
     * Tag given to Logger when the upload chain logs the path of a photo that is already uploaded.
     */
    private final static String logTag = "HJPhotosGridView";

    /**
     * Kept from the constructor and used to build dialogs, inflate cells, decode bitmaps and read
     * the package name for permission prompts.
     */
    private Context context;
    // 上下文
    private Activity activity;
    // 回调
    private PhotoUploadListener listener;
    // 对话框
    private Dialog photoDialog;
    /**
     * Created on the first showLoadingProgress call and reused afterwards; it covers both picker
     * batches and loadPhotosFromPaths.
     */
    private HJTProgressDialog loadingProgressDialog;
    /**
     * Kept apart from the loading dialog so a preview can show and hide its own progress without
     * dismissing a batch load that is still running.
     */
    private HJTProgressDialog previewProgressDialog;

    // 最大图片数
    private int maxCount;
    // 图片列表
    private List<HJUploadFileModel> photoList = new ArrayList<>();
    // 适配器
    private PhotoGridAdapter photoAdapter;
    // 图片处理
    private ExecutorService executor;
    // 水印工具
    private HJSaveShuiYinImage watermarkSaver;

    private final int requestGallery = 1000;
    private final int requestCamera = 1001;

    // 显示放大图片对话框的message
    private final int msgShowZoom = 500;

    // 权限检查
    private PermissionHelper permissionHelper = PermissionHelper.getInstance();
    // 摄像的权限
    private String[] cameraPermissions = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    // 存储的权限
    private String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };


    // 对话框
    private ToastManager dialogHelper = ToastManager.getInstance();

    // 上传的图片地址
    private List<String> uploadedUrls = new ArrayList<>();
    // 上传的路径
    private String uploadPath;
    // 已上传图片的索引与地址
    private Map<Integer, String> urlMap = new HashMap<>();
    // 已加载的网络图片数量
    private int uploadedCount;

    // 图片压缩
    private boolean compress;
    // 压缩质量
    private int quality;
    // 发送原图
    private boolean sendOriginal;

    // 是否可以添加
    private boolean allowAdd = true;
    // 允许添加图片
    private boolean showAddButton = true;

    // 替代第一张图片
    private boolean replaceFirst = false;

    // 是否正在处理图片
    private boolean busy = false;

    // 已经加载的数量
    private int loadedCount = 0;

    // 是否改变
    private boolean isChange = false;


    /**
     * Read in getView only when nameMode is true, where it decides whether the name label is
     * visible.
     */
    private boolean showName = true;
    /**
     * When true, the star icon is hidden in every cell and showName controls the label. When
     * false, the star shows on the first two cells only if showAddButton is false.
     */
    private boolean nameMode = false;
    /**
     * Set by the pick dialog: true after the camera opens and false after the gallery opens.
     * processPickedPhoto reads it on a worker thread to decide whether to apply the watermark.
     */
    private boolean cameraMode = false;

    /**
     * Written on a worker thread by loadPreviewBitmap and read on the handler's thread once
     * msgShowZoom arrives.
     */
    private Bitmap zoomBitmap;

    /**
     * Optional. When it is set, onPhotoClick runs it first and previews only after it calls
     * onDone.
     */
    private LoaderCallback loader;

    /**
     * 保存处理图片信息
     */
    class PhotoMessage {
        // 路径
        String path;

        // 总数
        int total;

        // 索引
        int index;

        // 图片
        HJUploadFileModel photo;
    }

    // 处理图片
    Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that built this view. Any
        // message other than msgShowZoom carries a PhotoMessage from processPickedPhoto.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != msgShowZoom) {
                // 将图片加入列表
                PhotoMessage photoMessage = (PhotoMessage) msg.obj;
                // A null photo means createUploadModel returned nothing for that path. It is
                // reported with a failure toast about image size and still counts toward the
                // batch.
                if (photoMessage != null && photoMessage.photo != null) {
                    // Fills the slot left after the first photo was deleted. Here index is the
                    // picker request code, which is the grid position. Example: deleting the first
                    // photo leaves [null, B]; picking from cell 0 sends index 0, so set(0) gives
                    // [A, B] and clears replaceFirst.
                    if (photoList.size() != 0 && photoList.get(0) == null && photoMessage.index == 0) {
                        photoList.set(0, photoMessage.photo);
                        replaceFirst = false;
                    } else {
                        // 添加占位
                        if (photoMessage.index != 0 && photoList.size() == 0) {
                            photoList.add(null);
                        }
                        photoList.add(photoMessage.photo);
                    }
                } else {
                    dialogHelper.show(context, R.drawable.img_dialog_one_fail, "图片大小不能大于8M，请重新选择图片", null, R.layout.layout_img_toast);
                }
                photoAdapter.notifyDataSetChanged();

                // Counts every result, null ones included, so the dialog closes even when some
                // images fail. The counter was reset to 0 when the batch started.
                loadedCount++;
                if (loadedCount == photoMessage.total) {
                    busy = false;
                    hideLoadingProgress();
                }
            } else {// 显示放大图片
                // Branch for the message from loadPreviewBitmap. It shows zoomBitmap and clears
                // the busy flag that was set before the worker started.
                HJZoomViewDialog dialog = new HJZoomViewDialog(context, R.style.Dialog_Fullscreen);
                dialog.showImage(zoomBitmap, activity);
                dialog.show();

                busy = false;
                hidePreviewProgress();
            }
        }
    };

    // 照片选择事件
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {

        // GalleryFinal calls this with the request code the picker was opened with, which is the
        // grid position.
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                // Set before any capacity check, so a returned selection marks the list changed
                // even when every item is skipped.
                isChange = true;
                for (int i = 0; i < resultList.size(); i++) {
                    // The loop runs on the handler's thread, and photos are added only later when
                    // their messages arrive, so every item in one batch sees the same size.
                    // Example: with maxCount 4 and 4 photos, 4 <= 4 still lets the batch through.
                    if (photoList.size() <= maxCount) {
                        // The first item resets the counter and shows the loading dialog. busy
                        // blocks previews until the handler has counted totalCount results.
                        if (i == 0) {
                            loadedCount = 0;
                            busy = true;
                            showLoadingProgress();
                        }
                        processPickedPhoto(resultList.get(i), resultList.size(), requestCode);
                    } else {
                        // When the list is full, only a pending replaceFirst lets an item through.
                        // Clearing the flag at once admits only the first returned item.
                        if (replaceFirst) {
                            if (i == 0) {
                                loadedCount = 0;
                                busy = true;
                                showLoadingProgress();
                            }
                            replaceFirst = false;
                            processPickedPhoto(resultList.get(i), resultList.size(), requestCode);
                        }
                    }
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Any failure text is shown as a toast except one specific message, which is skipped
            // silently.
            if (errorMsg != null && !errorMsg.equals("拍照失败")) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    //****************************************************************************************************************//
    //***************************************** 构造方法 *****************************************//
    //****************************************************************************************************************//

    public HJStorePhotoGridView(Context context) {
        super(context);
        this.context = context;
        // Every constructor creates the watermark helper, because camera picks use it no matter
        // which setup variant ran.
        watermarkSaver = new HJSaveShuiYinImage(context);

    }

    public HJStorePhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        watermarkSaver = new HJSaveShuiYinImage(context);
    }

    public HJStorePhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        watermarkSaver = new HJSaveShuiYinImage(context);
    }

    //****************************************************************************************************************//
    //***************************************** 方法 *****************************************//
    //****************************************************************************************************************//

    // 显示添加照片按钮
    public void setup(Activity activity, int maxCount, boolean showAddButton) {
        // A setup variant must run before the grid is used. It sets activity, which the dialogs
        // and permission checks need, and creates the adapter that every later
        // notifyDataSetChanged call uses.
        this.activity = activity;
        this.maxCount = maxCount;
        this.showAddButton = showAddButton;
        photoAdapter = new PhotoGridAdapter(photoList);
        this.setAdapter(photoAdapter);
    }

    // 显示添加照片按钮,且可自定义点击事件
    public void setupWithLoader(Activity activity, int maxCount, boolean showAddButton, LoaderCallback loader) {
        this.activity = activity;
        this.maxCount = maxCount;
        this.showAddButton = showAddButton;
        // Once stored, the loader runs before every preview or pick dialog; see onPhotoClick.
        this.loader = loader;
        photoAdapter = new PhotoGridAdapter(photoList);
        this.setAdapter(photoAdapter);
    }

    // 设置标志,修改名称显示
    public void setupWithFlags(Activity activity, int maxCount, boolean showAddButton, boolean nameMode, boolean showName) {
        this.activity = activity;
        this.maxCount = maxCount;
        this.nameMode = nameMode;
        this.showName = showName;
        this.showAddButton = showAddButton;
        photoAdapter = new PhotoGridAdapter(photoList);
        this.setAdapter(photoAdapter);
    }

    // 简单初始化
    public void setupSimple(Activity activity, boolean allowAdd, int maxCount) {
        this.activity = activity;
        this.allowAdd = allowAdd;
        this.maxCount = maxCount;
        photoAdapter = new PhotoGridAdapter(photoList);
        this.setAdapter(photoAdapter);
    }


    // 显示图片
    public void setupWithPhotos(Activity activity, boolean allowAdd, int maxCount, List<HJUploadFileModel> photos) {
        this.activity = activity;
        this.allowAdd = allowAdd;
        this.maxCount = maxCount;
        // Takes the caller's list object itself, so later picks, deletions and uploads change that
        // same list and the caller sees them.
        this.photoList = photos;
        photoAdapter = new PhotoGridAdapter(photoList);
        this.setAdapter(photoAdapter);
    }

    // 获取图片数据
    public List<HJUploadFileModel> getPhotoList() {
        return photoList;
    }

    // 照片列表是否已改变
    public boolean getIsChange() {
        return isChange;
    }

    // 设置列表改变状态
    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }

    // 清除图片
    public void clearPhotos() {
        // Acts only after a setup has created the adapter. It clears the list in place, which
        // keeps the adapter and photoList pointing at one list, and drops the recorded upload
        // urls.
        if (photoAdapter != null) {
            if (photoList != null) {
                photoList.clear();
            }
            if (urlMap != null) {
                urlMap.clear();
            }
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    // 初始化照片显示
    public void loadPhotosFromPaths(BitmapUtils bitmapUtils, String paths) {
        if (paths == null || paths.equals("")) {
            return;
        }

        uploadedCount = 0;
        BitmapTools bitmapTools = new BitmapTools(context);
        // The input holds image paths or urls separated by semicolons. Example: "a.jpg;b.jpg"
        // gives two slots. A string made only of separators splits to an empty array, which the
        // count check below handles.
        String[] pathArray = paths.split(";");
        final int count = pathArray.length;
        if (count == 0) {
            return;
        }

        showLoadingProgress();
        // 填充位置
        for (int i = 0; i < count; i++) {
            HJUploadFileModel photo = new HJUploadFileModel();
            photoList.add(photo);
        }


        for (int i = 0; i < count; i++) {
            bitmapTools.showImage(pathArray[i], i, 135, 90, new BitmapTools.BitmapLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap, String imageUrl, int index) {
                    HJUploadFileModel photo = new HJUploadFileModel();
                    photo.setThumbnail(bitmap);
                    // Marked as uploaded, with the loaded path as its url, so uploadPhotos passes
                    // it on without uploading it again.
                    photo.setUploaded(true);
                    photo.setPath(imageUrl);
                    photoList.set(index, photo);
                    photoAdapter.notifyDataSetChanged();
                    uploadedCount++;
                    if (uploadedCount == count) {
                        hideLoadingProgress();
                    }
                }

                // A failed load still fills its slot, with no thumbnail, and counts toward count
                // so the loading dialog closes.
                @Override
                public void onFailed(String imageUrl, int index) {
                    HJUploadFileModel photo = new HJUploadFileModel();
                    photo.setThumbnail((Bitmap) null);
                    photo.setUploaded(true);
                    photo.setPath(imageUrl);
                    photoList.set(index, photo);
                    photoAdapter.notifyDataSetChanged();
                    uploadedCount++;
                    if (uploadedCount == count) {
                        hideLoadingProgress();
                    }
                }
            });
        }
    }

    // 上传图片
    public void uploadPhotos(String uploadPath, boolean compress, int quality, boolean sendOriginal, PhotoUploadListener listener) {
        // The settings are kept in fields because UploadResultHandler reads them for every later
        // upload in the chain.
        this.uploadPath = uploadPath;
        this.compress = compress;
        this.quality = quality;
        this.sendOriginal = sendOriginal;
        this.listener = listener;

        if (photoList.size() != 0) {
            if (this.listener != null) {
                this.listener.onPhotosChanged(photoList);
            }

            // The walk stops at the first photo not yet uploaded and hands only that photo to
            // onUpload; the rest are chained from UploadResultHandler. Null slots record a null
            // url so urlMap keeps their index. Example: [A with url u1, B new, C new] gives urlMap
            // {0:u1}, then onUpload for index 1, then break.
            boolean allUploaded = true;
            for (int i = 0; i < photoList.size(); i++) {
                HJUploadFileModel uploadFileModel = photoList.get(i);
                if (uploadFileModel == null) {
                    urlMap.put(i, null);
                    continue;
                }
                if (!uploadFileModel.isUploaded()) {
                    allUploaded = false;
                    if (this.listener != null) {
                        // quality is passed in the parameter after compressed. The index lets the
                        // result handler find the photo again.
                        this.listener.onUpload(this.uploadPath, "15", "PNG", photoList.get(i).getData(), this.compress, this.quality, i, this.sendOriginal, new UploadResultHandler());
                    }
                    break;
                } else {
                    if (uploadFileModel.getPath() != null && !uploadFileModel.getPath().equals("")) {
                        urlMap.put(i, uploadFileModel.getPath());
                    }
                }
            }

            // When nothing needs uploading, urls are read from urlMap by key from 0 up to
            // urlMap.size() minus 1, skipping null and empty ones, and go to onUrlsReady rather
            // than onSubmit. Example: {0:null, 1:u2} gives [u2].
            if (this.listener != null && allUploaded) {
                uploadedUrls.clear();
                for (int i = 0; i < urlMap.size(); i++) {
                    if (urlMap.get(i) != null && !urlMap.get(i).equals("")) {
                        uploadedUrls.add(urlMap.get(i));
                    }
                }
                this.listener.onUrlsReady(uploadedUrls);
            }
        } else {
            if (this.listener != null) {
                // An empty list is reported through onPhotosCleared instead.
                this.listener.onPhotosCleared();
            }
        }
    }

    /**
     * 图片上传回调
     */
    public interface PhotoUploadListener {
        /**
         * The implementation must upload the data and then call callback.onResult with the same
         * photoIndex and the resulting url; that call is what continues the upload chain.
         */
        void onUpload(String url, String type, String viewType, byte[] originalPhotoData, boolean compressed, int fakeBuyCount, int photoIndex, boolean sendOriginalPhoto, UploadCallback callback);

        /**
         * 图片全部上传完成
         *
         * @param photoUrls 图片的url列表
         */
        void onSubmit(List<String> photoUrls, boolean sendOriginalPhoto, boolean compressed, int fakeBuyCount, String jsonParams);

        /**
         * 开始上传前回调当前图片列表
         *
         * @param photoList 当前的图片列表
         */
        void onPhotosChanged(List<HJUploadFileModel> photoList);

        /**
         * 图片url列表准备好
         *
         * @param photoUrls 图片的url列表
         */
        void onUrlsReady(List<String> photoUrls);


        /**
         * 没有可上传的图片
         */
        void onPhotosCleared();
    }

    /**
     * 点击图片时先执行的回调
     */
    public interface LoaderCallback {
        /**
         * The implementation must eventually call callback.onDone, or the tapped cell never opens.
         */
        void runWithCallback(DoneCallback callback);
    }

    /**
     * LoaderCallback完成回调
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * 图片上传回调
     */
    public interface UploadCallback {
        void onResult(int photoIndex, String url);
    }

    /**
     * 图片上传回调处理
     */
    class UploadResultHandler implements UploadCallback {
        @Override
        public void onResult(int photoIndex, String url) {
            // Marks the photo uploaded and records its url. The whole list is then rescanned,
            // skipping null slots, to decide whether to finish or continue.
            photoList.get(photoIndex).setUploaded(true);
            photoList.get(photoIndex).setPath(url);
            urlMap.put(photoIndex, url);
            boolean allUploaded = true;
            for (int i = 0; i < photoList.size(); i++) {
                if (photoList.get(i) != null && !photoList.get(i).isUploaded()) {
                    allUploaded = false;
                    break;
                }
            }

            // On completion the url list is rebuilt from urlMap in key order and passed to
            // onSubmit, with uploadPath as the last argument.
            if (allUploaded) {
                if (listener != null) {
                    uploadedUrls.clear();
                    for (int i = 0; i < urlMap.size(); i++) {
                        if (urlMap.get(i) != null && !urlMap.get(i).equals("")) {
                            uploadedUrls.add(urlMap.get(i));
                        }
                    }
                    listener.onSubmit(uploadedUrls, sendOriginal, compress, quality, uploadPath);
                }
            } else {
                // 找到下一个没有上传的图片
                int nextIndex = photoIndex + 1;
                if (nextIndex < photoList.size()) {
                    for (int i = nextIndex; i < photoList.size(); i++) {
                        if (!photoList.get(i).isUploaded()) {
                            nextIndex = i;
                            if (listener != null) {
                                listener.onUpload(uploadPath, "15", "PNG", photoList.get(nextIndex).getData(), compress, quality, nextIndex, sendOriginal, new UploadResultHandler());
                            }
                            break;
                        } else {
                            Logger.log(logTag, "uploadFileModel.getUrl() == " + photoList.get(i).getPath());
                            if (photoList.get(i).getPath() != null && !photoList.get(i).getPath().equals("")) {
                                urlMap.put(i, photoList.get(i).getPath());
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 点击图片等处理
     */
    private void onPhotoClick(final int position) {
        // With a loader, the preview waits for its onDone. position is final so the deferred call
        // still targets the tapped cell.
        if (loader != null) {
            loader.runWithCallback(new DoneCallback() {
                @Override
                public void onDone() {
                    previewPhoto(position);
                }
            });
        } else {
            previewPhoto(position);
        }
    }

    /**
     * 预览或选择相机
     *
     * @param position 位置
     */
    private void previewPhoto(final int position) {
        // Taps are ignored while a picker batch or a zoom decode is running.
        if (busy) {
            return;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        requestFocusFromTouch();
        // A position past the end of the list, or a null slot, is an empty cell, so the pick
        // dialog opens for that position.
        if (photoList == null || position >= photoList.size() || photoList.get(position) == null) {
            showPickDialog(position);
        } else {
            // name holds a locally saved file. When it is present, the file is decoded directly at
            // preview size on the calling thread.
            if (photoList.get(position).getName() != null) {
                HJZoomViewDialog dialog = new HJZoomViewDialog(context, R.style.Dialog_Fullscreen);
                dialog.showImage(AppUtils.decodeBitmap(context, photoList.get(position).getName(), 390, 526), activity);
                dialog.show();
            } else {
                if (photoList.get(position).getPath() != null) {
                    showPreviewProgress();
                    BitmapTools bitmapTools = new BitmapTools(context);
                    // Otherwise the path is loaded. On success the bitmap is saved and its file
                    // name is stored in name, so the next preview of this cell skips the load.
                    bitmapTools.showImage(photoList.get(position).getPath(), 0, 390, 526,
                            new BitmapTools.BitmapLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap, String imageUrl, int index) {
                                    String fileName = AppUtils.saveBitmap(context, imageUrl, bitmap);
                                    if (fileName != null) {
                                        photoList.get(position).setName(fileName);
                                    }
                                    HJZoomViewDialog dialog = new HJZoomViewDialog(context, R.style.Dialog_Fullscreen);
                                    dialog.showImage(bitmap, activity);
                                    dialog.show();

                                    hidePreviewProgress();
                                }

                                @Override
                                public void onFailed(String imageUrl, int index) {
                                    hidePreviewProgress();
                                    ToastUtil.showToast(activity, "网络开小差，预览失败");
                                }
                            });
                }
            }

        }
    }


    /**
     * 加载预览用的大图
     *
     * @param imgUrl 图片url或路径
     */

    private void loadPreviewBitmap(final String imgUrl) {
        // busy stays set until the handler receives msgShowZoom. The decode runs on the pool, and
        // the bitmap is passed back through the zoomBitmap field.
        busy = true;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                zoomBitmap = AppUtils.decodeBitmap(context, imgUrl, 390, 526);
                handler.sendEmptyMessage(msgShowZoom);
            }
        });
    }


    /**
     * 点击图片按钮时弹出
     */
    private void showPickDialog(final int position) {
        // 创建对话框
        photoDialog = createDialog(1, R.layout.activity_mine_photo_dialog);

        Button alumBtn = ((Button) photoDialog.findViewById(R.id.btn_picture));
        alumBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storage permission check must pass before the gallery opens. The dialog is
                // dismissed either way.
                if (permissionHelper.checkPermissions((Activity) activity, storagePermissions, "请打开相册/存储权限", true, context.getPackageName())) {
                    // Cell 0 picks a single photo. Other cells may fill the free slots, and the
                    // request code carries the position back to the callback. Example: with
                    // maxCount 5 and an empty list, 5-0-1 leaves 4, because the handler will add a
                    // null placeholder for slot 0; with 2 photos the limit is 3.
                    if (position == 0) {
                        // 选择一个图片
                        GalleryFinal.openGalleryMuti(0, 1, galleryCallback);
                    } else {
                        if (photoList.size() == 0) {
                            // 选择多个图片
                            GalleryFinal.openGalleryMuti(position, maxCount - photoList.size() - 1, galleryCallback);
                        } else {
                            GalleryFinal.openGalleryMuti(position, maxCount - photoList.size(), galleryCallback);
                        }
                    }
                    // Gallery picks leave cameraMode false, so they skip the watermark.
                    cameraMode = false;
                }
                photoDialog.dismiss();
            }
        });

        Button camBtn = ((Button) photoDialog.findViewById(R.id.btn_camera));
        camBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionHelper.checkPermissions((Activity) activity, cameraPermissions, "请打开相机权限和访问SD卡权限", true, context.getPackageName())) {
                    // Camera results come back through the same callback, and cameraMode makes
                    // processPickedPhoto watermark them.
                    GalleryFinal.openCamera(position, galleryCallback);
                    cameraMode = true;
                }
                photoDialog.dismiss();
            }
        });

        Button quitBtn = ((Button) photoDialog.findViewById(R.id.quit));
        quitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });

        // 显示对话框
        if (activity != null && !activity.isFinishing() && photoDialog != null && !photoDialog.isShowing()) {
            // The dialog is shown only while the activity is alive and the dialog is not already
            // visible.
            photoDialog.show();
        }
    }

    /**
     * 创建对话框
     */
    public final Dialog createDialog(int dialogType, int view) {
        Dialog dialog = null;

        // Type 1 builds an HJBaseDialog in MyDialogStyle; its window is then placed at the bottom
        // at full width.
        if (dialogType == 1) {
            dialog = new HJBaseDialog(context, R.style.MyDialogStyle);
        }
        // Android requires requestWindowFeature to be called before setContentView, hence this
        // order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM; // 此处可以设置dialog显示的位置
        lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
        dialogWindow.setAttributes(lp);

        return dialog;
    }

    /**
     * 图片适配器
     */
    class PhotoGridAdapter extends BaseAdapter {

        private List<HJUploadFileModel> photos;

        /**
         * This is the same list object as photoList at setup time, so changes made through either
         * reference appear after notifyDataSetChanged.
         */
        PhotoGridAdapter(List<HJUploadFileModel> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            int count;
            // Below maxCount, one extra cell serves as the add slot when showAddButton and
            // allowAdd are both set. Without the add button, at least two cells are shown. Example
            // with maxCount 4: 2 photos with the add button gives 3, 0 photos without it gives 2,
            // and 4 photos gives 4.
            if (photos.size() < maxCount) {
                if (showAddButton) {
                    count = allowAdd ? photos.size() + 1 : photos.size();
                } else {
                    if (photos.size() >= 2) {
                        count = photos.size() + 1;
                    } else {
                        count = 2;
                    }
                }

            } else {
                count = photos.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Cells past the end of the list, such as the add cell, return no item.
            return position < photos.size() ? photos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.layout_grid_store, null);
                holder.imageView = (ImageView) view.findViewById(R.id.img_store_grid_item);
                holder.addView = (ImageView) view.findViewById(R.id.img_store_grid_add_item);
                holder.delView = (ImageView) view.findViewById(R.id.img_store_grid_del_item);
                holder.nameView = (TextView) view.findViewById(R.id.tx_store_grid_name);
                holder.starView = (ImageView) view.findViewById(R.id.img_store_grid_star);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            //第一条显示上传近景，其余显示上传远景
            if (position == 0) {
                holder.nameView.setText("上传门面近景");
            } else {
                holder.nameView.setText("上传门面远景");
            }

            //设置show Name 和position
            if (nameMode) {
                holder.starView.setVisibility(View.GONE);
                if (showName) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.textColor_nine));
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }
            } else {
                // Outside nameMode, the star marks the first two cells only when the add button is
                // hidden.
                if (position == 0 || position == 1) {
                    if (showAddButton) {
                        holder.starView.setVisibility(View.GONE);
                    } else {
                        holder.starView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.starView.setVisibility(View.GONE);
                }
            }

            if (allowAdd) {
                // A filled slot shows its thumbnail and the delete icon. A null slot, left by
                // deleting the first photo, or the trailing add cell shows the add icon instead.
                if (position < photos.size() && photos.get(position) != null) {
                    holder.imageView.setImageBitmap(photos.get(position).getThumbnail());
                    holder.addView.setVisibility(View.INVISIBLE);
                    holder.delView.setVisibility(View.VISIBLE);

                } else {
                    holder.imageView.setImageBitmap(null);
                    holder.addView.setVisibility(View.VISIBLE);
                    holder.delView.setVisibility(View.INVISIBLE);

                }

            } else {
                // Read-only mode shows only thumbnails, hides every control, and sets no click
                // listeners.
                holder.imageView.setImageBitmap(photos.get(position).getThumbnail());
                holder.addView.setVisibility(View.GONE);
                holder.delView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
                holder.starView.setVisibility(View.GONE);
            }

            // Listeners are set again on every call because a recycled view would otherwise keep
            // the listener for its previous position.
            if (allowAdd) {
                holder.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoClick(position);
                    }
                });

                holder.addView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoClick(position);
                    }
                });


                holder.delView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Deleting cell 0 leaves null there and sets replaceFirst, so slot 0 stays
                        // reserved and the next pick can fill it. Any other deletion removes the
                        // item and shifts higher urlMap keys down. Example: deleting position 1
                        // from [A, B, C] gives [A, C], and {0:u0, 2:u2} becomes {0:u0, 1:u2}.
                        if (photos != null && photos.size() > position) {
                            isChange = true;
                            if (position == 0) {
                                replaceFirst = true;
                                photos.set(0, null);
                            } else {
                                photos.remove(position);
                                removeUrlAt(position);
                            }

                        }

                        // For cell 0, the stored url is set to null so the deleted photo's url is
                        // not collected.
                        if (urlMap != null && position == 0) {
                            urlMap.put(position, null);

                        }
                        if (photoAdapter != null) {
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            return view;
        }

        class ViewHolder {
            // 内容
            ImageView imageView;

            // 添加图片按钮
            ImageView addView;

            // 删除图片按钮
            ImageView delView;

            TextView nameView;

            ImageView starView;
        }
    }

    private void removeUrlAt(int position) {
        // The result is built in a copy because the keys change during the shift. The entry at
        // position is dropped, lower keys are kept, and higher keys move down by one.
        Map<Integer, String> shifted = new HashMap<>();
        for (Map.Entry<Integer, String> entry : urlMap.entrySet()) {
            int key = entry.getKey();
            if (key < position) {
                shifted.put(key, entry.getValue());
            } else if (key > position) {
                shifted.put(key - 1, entry.getValue());
            }
        }
        urlMap.clear();
        urlMap.putAll(shifted);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pool is shut down when the view leaves the window; tasks already queued still
        // finish. getExecutor creates a new pool if one is needed later.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * 获取线程池执行器
     *
     * @return 线程池执行器
     */
    private ExecutorService getExecutor() {
        // Creates a five-thread pool on first use, with double-checked locking on the
        // ExecutorService class object.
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
     * 处理图片
     *
     * @param photo      原图
     * @param totalCount 图片总数
     * @param index      索引
     */
    private void processPickedPhoto(final PhotoInfo photo, final int totalCount, final int index) {
        // The index parameter receives the picker request code, which is the grid position; the
        // handler uses it to decide whether the result fills slot 0. With five threads, results
        // can reach the handler in any order.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // cameraMode is read when the task runs, not when it was queued.
                if (cameraMode) {
                    // The watermark step runs before createUploadModel reads the same path.
                    watermarkSaver.loadWithWatermark(photo.getPhotoPath(), false);
                }

                HJUploadFileModel photoData = AppUtils.createUploadModel(photo.getPhotoPath(), activity);
                PhotoMessage photoMessage = new PhotoMessage();
                photoMessage.index = index;
                photoMessage.total = totalCount;
                photoMessage.photo = photoData;
                photoMessage.path = photo.getPhotoPath();
                Message message = new Message();
                message.obj = photoMessage;
                // The result is posted to the handler, so photoList and the adapter change only on
                // the handler's thread.
                handler.sendMessage(message);

            }
        });
    }

    /**
     * 显示预览进度框
     */
    private void showPreviewProgress() {
        // Created once and reused. It is not shown when the activity is missing or finishing, or
        // when it is already visible, so repeated calls do not stack dialogs.
        if (previewProgressDialog == null) {
            previewProgressDialog = new HJTProgressDialog(context);
            previewProgressDialog.setMessage("预览图片");
        }

        if (activity != null && !activity.isFinishing() && previewProgressDialog != null && !previewProgressDialog.isShowing()) {
            previewProgressDialog.show();
        }
    }

    /**
     * 隐藏预览进度框
     */
    private void hidePreviewProgress() {
        // Dismisses only a visible dialog. If the activity is missing or finishing, the dialog is
        // left as it is.
        if (activity != null && !activity.isFinishing() && previewProgressDialog != null && previewProgressDialog.isShowing()) {
            previewProgressDialog.dismiss();
        }
    }

    /**
     * 显示加载进度框
     */
    private void showLoadingProgress() {
        // Same lazy creation and guards as the preview dialog, but with its own instance, so batch
        // loads and previews are tracked separately.
        if (loadingProgressDialog == null) {
            loadingProgressDialog = new HJTProgressDialog(context);
            loadingProgressDialog.setMessage("正在加载图片");
        }

        if (activity != null && !activity.isFinishing() && loadingProgressDialog != null && !loadingProgressDialog.isShowing()) {
            loadingProgressDialog.show();
        }
    }

    /**
     * 隐藏加载进度框
     */
    private void hideLoadingProgress() {
        // Called when a batch count or a path-load count completes. It does nothing when the
        // dialog is not showing.
        if (activity != null && !activity.isFinishing() && loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
    }

}
