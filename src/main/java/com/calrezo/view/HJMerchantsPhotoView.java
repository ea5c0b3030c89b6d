/*
 * Shows a merchant's photos in a grid and manages picking, loading and uploading them. The adapter
 * draws one cell per entry in photoList, and empty or null entries become add buttons. Tapping an
 * empty cell opens a chooser that starts GalleryFinal's gallery or camera. Each picked file is
 * turned into an upload model on a worker thread and handed back through mainHandler, which
 * inserts it into photoList. upload() and UploadResultHandler then send the pending photos to the
 * host one at a time and report the merged URL list in slot order. One of the init methods must
 * run first, since they set the activity and create the adapter.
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
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HJMerchantsPhotoView extends HJGridView {
    private Activity activity;                             //依附的Activity
    private Context context;                               //上下文Context
    private Dialog photoChooseDialog;                      //图片和相机选择对话框
    private List<HJUploadFileModel> photoList = new ArrayList<>();            //照片列表
    private PhotoGridAdapter photoAdapter;                 //照片的适配器
    private boolean editable = true;                       //GridView是否可编辑
    /**
     * Set when the first photo is deleted: slot 0 is nulled rather than removed, and the next
     * gallery result may fill it even when the list is already over the limit.
     */
    private boolean replaceFirst;                          //替换第一张照片
    private PermissionHelper permissionHelper = PermissionHelper.getInstance();
    private String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String TAG = "HJPhotosGridView";

    private ToastManager toastHelper = ToastManager.getInstance();

    /**
     * Rebuilt from urlMap in slot order just before each completion callback, skipping null and
     * empty entries.
     */
    private List<String> urlList = new ArrayList<>();  //上传成功后返回的地址列表
    /**
     * Keyed by slot position; upload() seeds one null entry per slot, so keys run 0..size-1 and
     * the map can be walked with an int index up to urlMap.size().
     */
    private Map<Integer, String> urlMap = new HashMap<>();  //提交商家信息时保存的Url集合

    /**
     * Created lazily by getThreadPool() and shut down when the view leaves the window.
     */
    private ExecutorService threadPool = null;         //照片加载的线程池
    private int maxPhotoCount;                         //图片的最大数量
    /**
     * Written on the main thread when the camera is chosen, and read and cleared by the worker in
     * addPhotoTask to decide whether to watermark the file.
     */
    private boolean fromCamera;                        //从相机拍照获取图片
    /**
     * Counts remote loads that have finished, whether they succeeded or failed, so the loading
     * dialog closes only after the last one.
     */
    private int uploadedCount;                         //已经加载的远程图片数量
    private HJTProgressDialog loadingDialog;                     //图片加载对话框
    private HJTProgressDialog previewDialog;                     //图片预览对话框
    private boolean showAddButton = true;              //是否显示添加按钮
    private boolean isChanged = false;                 //图片栏位是否发生变化
    private boolean editFlag;                          //来自修改信息操作
    /**
     * Host callback stored by upload() and reused by UploadResultHandler to keep the upload chain
     * going.
     */
    private PhotoListener uploadListener;              //图片上传监听器
    private int pictureTag;                            //上传图片标记
    private boolean autoJumpFlag;                      //自动跳转标志
    private String merchantId;                               //商家ID
    private HJSaveShuiYinImage watermarkHelper;                //照片水印工具
    /**
     * True from the first picked photo until every photo in that batch has been handled;
     * onPhotoClick ignores taps while it is set.
     */
    private boolean loadingFlag = false;                         //正在加载图片
    /**
     * Counts LoadResults handled in the current batch and is compared against the batch total.
     */
    private int loadedCount = 0;                               //已经加载的图片数量

    private boolean showName = true;                  //是否展示图片位置
    private boolean showNameOnly = false;                   //是否只展示图片整体标注语
    /**
     * Each constructor keeps the context and creates the watermark helper; activity stays null
     * until an init method is called.
     */
    public HJMerchantsPhotoView(Context context) {
        super(context);
        this.context = context;
        watermarkHelper = new HJSaveShuiYinImage(context);
    }

    public HJMerchantsPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        watermarkHelper = new HJSaveShuiYinImage(context);
    }

    public HJMerchantsPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        watermarkHelper = new HJSaveShuiYinImage(context);
    }

    /**
     * 初始化方法
     *
     * @param showAddButton 是否显示添加按钮
     */
    public void init(Activity activity, int maxCount, boolean showAddButton) {
        // Creates the adapter over the current photoList; the adapter keeps that list reference,
        // so later changes to photoList show after notifyDataSetChanged.
        this.activity = activity;
        this.maxPhotoCount = maxCount;
        this.showAddButton = showAddButton;
        photoAdapter = new PhotoGridAdapter(photoList);
        setAdapter(photoAdapter);
    }

    /**
     * 初始化方法
     *
     * @param showName 是否显示图片名
     */
    public void initWithOptions(Activity activity, int maxCount, boolean showAddButton, boolean showNameOnly, boolean showName) {
        // Same as init but also sets the two label flags that getView reads; editable keeps its
        // default of true.
        this.activity = activity;
        this.maxPhotoCount = maxCount;
        this.showNameOnly = showNameOnly;
        this.showName = showName;
        this.showAddButton = showAddButton;
        photoAdapter = new PhotoGridAdapter(photoList);
        setAdapter(photoAdapter);
    }

    /**
     * 初始化方法
     *
     * @param editable 是否可编辑
     */
    public void initWithEditable(Activity activity, boolean editable, int maxPhotoCount) {
        // Leaves showAddButton at its default of true, so an editable grid shows one trailing add
        // cell while under the limit.
        this.activity = activity;
        this.editable = editable;
        this.maxPhotoCount = maxPhotoCount;
        photoAdapter = new PhotoGridAdapter(photoList);
        setAdapter(photoAdapter);
    }

    /**
     * 使用已有照片列表的初始化方法
     *
     * @param editable 是否可编辑
     */
    public void initWithList(Activity activity, boolean editable, int maxPhotoCount, List<HJUploadFileModel> photoList) {
        this.activity = activity;
        this.editable = editable;
        this.maxPhotoCount = maxPhotoCount;
        // The caller's list object is used directly, so additions and deletions made here are
        // visible to the caller and the other way round.
        this.photoList = photoList;
        photoAdapter = new PhotoGridAdapter(this.photoList);
        setAdapter(photoAdapter);
    }

    /**
     * 自定义GridView的Adapter
     */
    class PhotoGridAdapter extends BaseAdapter {
        /**
         * The same list object as the view's photoList, so edits made through either reference are
         * visible to both.
         */
        private List<HJUploadFileModel> photos;

        PhotoGridAdapter(List<HJUploadFileModel> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // Examples: with the add button shown, editable, max 5 and 2 photos, there are 3
            // cells; with the add button hidden, 0 or 1 photo still gives 2 cells and 3 photos
            // give 4; at or above the maximum only the photos themselves are shown.
            if (photos.size() < maxPhotoCount) {
                //显示添加按钮
                if (showAddButton) {
                    return editable ? photos.size() + 1 : photos.size();
                } else {
                    return photos.size() >= 2 ? photos.size() + 1 : 2;
                }
            } else {
                return photos.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Cells past the end of the list are add cells and have no item.
            return position < photos.size() ? photos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            if (convertView == null) {
                holder = new GridViewHolder();
                // A layout is inflated only when there is no recycled view; its child views are
                // cached in a holder stored as the tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_grid_store, null);

                holder.imageView = (ImageView) convertView.findViewById(R.id.img_store_grid_item);
                holder.addButton = (ImageView) convertView.findViewById(R.id.img_store_grid_add_item);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_store_grid_del_item);
                holder.nameText = (TextView) convertView.findViewById(R.id.tx_store_grid_name);
                holder.starButton = (ImageView) convertView.findViewById(R.id.img_store_grid_star);

                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            // The first cell is labelled as the storefront close-up and every other cell as the
            // merchant environment.
            if (position == 0) {
                holder.nameText.setText("上传门面近景");
            } else {
                holder.nameText.setText("上传商家环境");
            }

            // Outside name-only mode, the star appears only on the first two cells, and only when
            // the add button is hidden.
            if (showNameOnly) {
                holder.starButton.setVisibility(View.GONE);
                if (showName){
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.textColor_nine));
                } else {
                    holder.nameText.setVisibility(View.GONE);
                }
            } else {
                if (position == 0 || position == 1) {
                    if (showAddButton) {    //显示添加按钮的时候
                        holder.starButton.setVisibility(View.GONE);
                    } else {    //不显示添加按钮的时候
                        holder.starButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.starButton.setVisibility(View.GONE);
                }
            }

            if (editable) {     // 能编辑
                // A filled slot shows its thumbnail or a placeholder image plus a delete button. A
                // slot past the list, or a null first slot left by a deletion, shows the add
                // button instead.
                if (position < photos.size() && photos.get(position) != null) {
                    if (photos.get(position).getThumbnail() != null) {
                        holder.imageView.setImageBitmap(photos.get(position).getThumbnail());
                    } else if (photos.get(position).getThumbnail() != null) {
                        holder.imageView.setImageBitmap(photos.get(position).getThumbnail());
                    } else {
                        holder.imageView.setImageResource(R.drawable.img_83);
                    }
                    holder.addButton.setVisibility(View.INVISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.imageView.setImageBitmap(null);
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
            } else {    // 不能编辑
                // In read-only mode the position indexes photos directly, so this relies on
                // getCount returning no more than photos.size() here.
                if (photos.get(position).getThumbnail() != null) {
                    holder.imageView.setImageBitmap(photos.get(position).getThumbnail());
                } else if (photos.get(position).getThumbnail() != null) {
                    holder.imageView.setImageBitmap(photos.get(position).getThumbnail());
                } else {
                    holder.imageView.setImageResource(R.drawable.img_83);
                }
                holder.addButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.GONE);
                holder.starButton.setVisibility(View.GONE);
            }

            // Listeners are rebound on every call because each one captures this cell's position
            // and recycled views move between positions.
            if (editable) {
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoClick(position);
                    }
                });

                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoClick(position);
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting slot 0 nulls it so the storefront slot keeps its place.
                        // Deleting any other slot removes it and shifts later photos left by one.
                        if (photos != null && photos.size() > position) {
                            isChanged = true;
                            if (position == 0) {
                                replaceFirst = true;
                                photos.set(0, null);
                            } else {
                                photos.remove(position);
                            }
                        }

                        // Clears the URL recorded for the deleted position so a later merge leaves
                        // it out.
                        if (urlMap != null) {
                            urlMap.put(position, null);
                        }
                        if (photoAdapter != null) {
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the five child views of a cell layout so recycled views skip findViewById.
         */
        class GridViewHolder {
            ImageView imageView;
            ImageView addButton;
            ImageView deleteButton;
            TextView nameText;
            ImageView starButton;
        }
    }

    public List<HJUploadFileModel> getPhotoList() {
        return photoList;
    }

    /**
     * 返回图片列表的信息是否发生变化
     */
    public boolean getIsChange() {
        return isChanged;
    }

    public void setIsChange(boolean isChanged) {
        this.isChanged = isChanged;
    }

    /**
     * 清除所有图片的显示内容
     */
    public void clearPhotos() {
        // Does nothing until an init method has created the adapter.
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

    /**
     * 加载Url地址的图片
     *
     * @param urlString 数据地址列表
     */
    public void loadPhotosFromPaths(String urlString) {
        // Example: "a;b;c" appends three empty models, then loads each path at 135 by 90 with tag
        // 0, 1 and 2. The callbacks write into photoList by tag, so the placeholders line up with
        // the paths when photoList starts empty.
        if (urlString != null && !urlString.equals("")) {
            uploadedCount = 0;
            final BitmapTools bitmapTools = new BitmapTools(context);
            final String[] paths = urlString.split(";");
            final int count = paths.length;
            if (count != 0) {
                showLoadingDialog();
                for (int i = 0; i < count; i++) {
                    //先添加空白的位置
                    HJUploadFileModel uploadModel = new HJUploadFileModel();
                    photoList.add(uploadModel);
                }

                for (int i = 0; i < count; i++) {
                    // Callbacks may arrive in any order; each one replaces its placeholder by tag
                    // and refreshes the grid.
                    bitmapTools.showImage(paths[i], i, 135, 90, new BitmapTools.BitmapLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap, String path, int tag) {
                            HJUploadFileModel uploadModel = new HJUploadFileModel();
                            uploadModel.setThumbnail(bitmap);
                            uploadModel.setUploaded(true);
                            uploadModel.setPath(path);
                            photoList.set(tag, uploadModel);
                            photoAdapter.notifyDataSetChanged();
                            uploadedCount++;
                            if (uploadedCount == count) {
                                dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onFailed(String path, int tag) {
                            HJUploadFileModel uploadModel = new HJUploadFileModel();
                            uploadModel.setThumbnail((Bitmap) null);
                            uploadModel.setUploaded(true);
                            uploadModel.setPath(path);
                            photoList.set(tag, uploadModel);
                            photoAdapter.notifyDataSetChanged();

                            uploadedCount++;
                            if (uploadedCount == count) {
                                dismissLoadingDialog();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 上传图片到远程服务器
     *
     * @param editFlag       是否来自商户修改信息
     * @param pictureTag     上传图片的时候需要加的标签
     * @param autoJumpFlag   是否自动跳转
     * @param activityResult 回调
     */
    public void upload(String merchantId, boolean editFlag, int pictureTag, boolean autoJumpFlag, PhotoListener activityResult) {
        // These values are kept in fields because UploadResultHandler needs them for later uploads
        // in the chain and for the final callback.
        this.merchantId = merchantId;
        this.editFlag = editFlag;
        this.pictureTag = pictureTag;
        this.autoJumpFlag = autoJumpFlag;
        this.uploadListener = activityResult;

        // An empty list skips uploading entirely and only reports onPhotosCleared.
        if (photoList.size() != 0) {
            if (uploadListener != null) {
                uploadListener.onPhotoListChanged(photoList);
            }

            Logger.debug(TAG, "mList.size() == " + photoList.size());
            boolean isAllUpload = true;
            // Resetting the map to one null entry per slot keeps its size equal to the list size,
            // which the index-based merge loops depend on.
            urlMap.clear();
            for (int i = 0; i < photoList.size(); i++) {
                urlMap.put(i, null);
            }
            // Null slots are skipped. Already-uploaded entries add their path, and the first entry
            // not yet uploaded is sent to the host, which ends the scan. Example: [uploaded A, new
            // B, new C] gives {0:A, 1:null, 2:null} and sends B with index 1.
            for (int i = 0; i < photoList.size(); i++) {
                HJUploadFileModel fileModel = photoList.get(i);
                if (fileModel == null) {
                    continue;
                }
                Logger.debug(TAG, i + " == uploadFileModel.isUpload() == " + fileModel.isUploaded());
                if (fileModel.isUploaded()) {
                    Logger.debug(TAG, "uploadFileModel.getUrl() == " + fileModel.getPath());
                    if (fileModel.getPath() != null && !fileModel.getPath().equals("")) {
                        urlMap.put(i, fileModel.getPath());
                    }
                } else {
                    if (uploadListener != null) {
                        uploadListener.uploadPhoto(merchantId, "15", "PNG", photoList.get(i).getData(), editFlag, pictureTag, i, autoJumpFlag, new UploadResultHandler());
                    }
                    isAllUpload = false;
                    break;
                }
            }

            // Reached only when no upload was started: the URLs are merged in slot order and
            // reported through onUploadComplete, not onAllUploaded.
            if (uploadListener != null && isAllUpload) {
                urlList.clear();
                Logger.debug(TAG, "isAllUpload  mUrlMaps.size() == " + urlMap.size());
                for (int j = 0; j < urlMap.size(); j++) {
                    Logger.debug(TAG, j + " == " + urlMap.get(j));
                    if (urlMap.get(j) != null && !urlMap.get(j).equals("")) {
                        urlList.add(urlMap.get(j));
                    }
                }
                //合并地址后回调
                uploadListener.onUploadComplete(urlList, this.autoJumpFlag, merchantId);
            }

        } else {
            if (uploadListener != null) {
                uploadListener.onPhotosCleared();
            }
        }
    }

    /**
     * Continues the upload chain. Each result marks its slot as uploaded, and the handler then
     * either finishes or sends the next pending slot after it. Continuing the example, B's result
     * sends C with index 2, and C's result finishes with [A, urlB, urlC].
     */
    class UploadResultHandler implements UploadCallback {

        @Override
        public void onUploaded(int tag, String result) {
            photoList.get(tag).setUploaded(true);
            photoList.get(tag).setPath(result);
            urlMap.put(tag, result);

            // The chain is over only when every non-null slot is marked uploaded.
            boolean isOver = true;
            for (int i = 0; i < photoList.size(); i++) {
                if (photoList.get(i) != null && !photoList.get(i).isUploaded()) {
                    isOver = false;
                    break;
                }
            }

            if (isOver) {
                if (uploadListener != null) {
                    urlList.clear();
                    Log.i("HJMerchantsActivity==", "isOver   mUrlMaps.size() == " + urlMap.size());
                    for (int i = 0; i < urlMap.size(); i++) {
                        Log.i("HJMerchantsActivity==", i + " == " + urlMap.get(i));
                        if (urlMap.get(i) != null && !urlMap.get(i).equals("")) {
                            urlList.add(urlMap.get(i));
                        }
                    }
                    uploadListener.onAllUploaded(urlList, autoJumpFlag, editFlag, pictureTag, merchantId);
                }
            } else {
                // Scans forward from the slot just finished: already-uploaded slots record their
                // paths, and the first pending one is sent, which ends the scan.
                for (int i = tag + 1; i < photoList.size(); i++) {
                    if (!photoList.get(i).isUploaded()) {
                        if (uploadListener != null) {
                            uploadListener.uploadPhoto(merchantId, "15", "PNG", photoList.get(i).getData(), editFlag, pictureTag, i, autoJumpFlag, new UploadResultHandler());
                        }
                        break;
                    } else {
                        Logger.debug(TAG, "uploadFileModel.getUrl() == " + photoList.get(i).getPath());
                        if (photoList.get(i).getPath() != null && !photoList.get(i).getPath().equals("")) {
                            urlMap.put(i, photoList.get(i).getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * 点击图片的响应事件
     *
     * @param position 用户选定的位置
     */
    private void onPhotoClick(int position) {
        // Focus is moved to the grid before any dialog opens.
        if (!loadingFlag) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
            requestFocusFromTouch();
            //已经选择的图片清单
            if (photoList != null && position < photoList.size() && photoList.get(position) != null) {
                // A stored local file name means the full image is already on disk, so it is
                // decoded at 390 by 526 and shown zoomed without a network load.
                if (photoList.get(position).getName() != null) {
                    //查看本地大图
                    Logger.debug(TAG, "getPath == " + photoList.get(position).getName());
                    HJZoomViewDialog zoomImageDialog = new HJZoomViewDialog(context, R.style.Dialog_Fullscreen);
                    zoomImageDialog.showImage(AppUtils.decodeBitmap
                            (context, photoList.get(position).getName(), 390, 526), activity);
                    zoomImageDialog.show();
                } else if (photoList.get(position).getPath() != null) {
                    Logger.debug(TAG, "getUrl == " + photoList.get(position).getPath());
                    //加载远程图片后预览
                    showPreviewDialog();
                    BitmapTools bitmapTools = new BitmapTools(context);
                    bitmapTools.showImage(photoList.get(position).getPath(), 0, 390, 526, new BitmapTools.BitmapLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap, String path, int tag) {
                            // The remote image is saved locally and its file name stored, so the
                            // next tap on this slot takes the local branch.
                            String fileName = AppUtils.saveBitmap(context, path, bitmap);
                            if (fileName != null) {
                                photoList.get(position).setName(fileName);
                            }
                            Logger.debug(TAG, "path == " + fileName);
                            HJZoomViewDialog zoomImageDialog = new HJZoomViewDialog(context, R.style.Dialog_Fullscreen);
                            zoomImageDialog.showImage(bitmap, activity);
                            zoomImageDialog.show();
                            dismissPreviewDialog();
                        }

                        @Override
                        public void onFailed(String path, int tag) {
                            dismissPreviewDialog();
                            ToastUtil.showToast(activity, "网络开小差，预览失败");
                        }
                    });
                }
            } else {//空的位置，选择新的图片进行添加操作
                // A missing or null slot, including a deleted first slot, opens the chooser for
                // that position.
                showPhotoChooser(position);
            }
        }
    }

    /**
     * The dialog is created once and shown only while the activity exists and is not finishing.
     */
    private void showPreviewDialog() {
        if (previewDialog == null) {
            previewDialog = new HJTProgressDialog(context);
            previewDialog.setMessage("预览图片");
        }

        if (activity != null && !activity.isFinishing() && previewDialog != null && !previewDialog.isShowing()) {
            previewDialog.show();
        }
    }

    private void dismissPreviewDialog() {
        if (activity != null && !activity.isFinishing() && previewDialog != null && previewDialog.isShowing()) {
            previewDialog.dismiss();
        }
    }

    /**
     * 选择拍照或者从图库中选择图片
     *
     * @param position 图片的位置
     */
    private void showPhotoChooser(final int position) {
        // The clicked position is passed to GalleryFinal as the request code and comes back as the
        // index in galleryCallback.
        photoChooseDialog = createDialog(1, R.layout.activity_mine_photo_dialog);
        ((Button) photoChooseDialog.findViewById(R.id.btn_picture)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionHelper.checkPermissions((Activity) activity, storagePermissions, "请打开相册/存储权限", true, context.getPackageName())) {
                    // Slot 0 allows one pick. Other slots allow the remaining capacity. Example:
                    // max 5, an empty list and position 1 allow 4, keeping one place for slot 0;
                    // with 2 photos they allow 3.
                    if (position == 0) {
                        GalleryFinal.openGalleryMuti(0, 1, galleryCallback);
                    } else {
                        if (photoList.size() == 0) {
                            GalleryFinal.openGalleryMuti(position, maxPhotoCount - photoList.size() - 1, galleryCallback);
                        } else {
                            GalleryFinal.openGalleryMuti(position, maxPhotoCount - photoList.size(), galleryCallback);
                        }
                    }
                    fromCamera = false;
                }
                // The chooser closes whether or not the permission check passed.
                photoChooseDialog.dismiss();
            }
        });
        ((Button) photoChooseDialog.findViewById(R.id.btn_camera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionHelper.checkPermissions((Activity) activity, cameraPermissions, "请打开相机权限和访问SD卡权限", true, context.getPackageName())) {
                    GalleryFinal.openCamera(position, galleryCallback);
                    fromCamera = true;
                }
                photoChooseDialog.dismiss();
            }
        });
        ((Button) photoChooseDialog.findViewById(R.id.quit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoChooseDialog.dismiss();
            }
        });

        if (activity != null && !activity.isFinishing() && photoChooseDialog != null && !photoChooseDialog.isShowing()) {
            photoChooseDialog.show();
        }
    }

    /**
     * 创建一个对话框
     *
     * @param style    对话框的样式
     * @param layoutId 对话框的布局
     */
    public final Dialog createDialog(int style, int layoutId) {
        // Only style 1 builds a dialog.
        Dialog dialog = null;
        if (style == 1) {
            dialog = new HJBaseDialog(context, R.style.MyDialogStyle);
        }
        // The no-title feature is requested before setContentView, because Android requires window
        // features before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layoutId);               //导入布局
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Anchors the dialog to the bottom of the screen at full width.
        lp.gravity = Gravity.BOTTOM;               //底部
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;           //宽度充满全屏
        window.setAttributes(lp);
        return dialog;
    }

    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int i, List<PhotoInfo> list) {
            if (list != null) {
                isChanged = true;
                for (int j = 0; j < list.size(); j++) {
                    if (photoList.size() <= maxPhotoCount) {
                        if (j == 0) {
                            loadedCount = 0;
                            loadingFlag = true;
                            showLoadingDialog();
                        }
                        addPhotoTask(list.get(j), list.size(), i);
                    } else if (replaceFirst) {
                        if (j == 0) {
                            loadedCount = 0;
                            loadingFlag = true;
                            showLoadingDialog();
                        }
                        replaceFirst = false;
                        addPhotoTask(list.get(j), list.size(), i);
                    }
                }
            }
        }

        @Override
        public void onHanlderFailure(int i, String erro) {
            // Any error text except the camera-failure message is shown in a toast.
            if (erro != null && !erro.equals("拍照失败")) {
                Toast.makeText(activity, erro, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Up to five photos are processed at once; the check is repeated inside the lock so two
     * callers cannot both create a pool.
     */
    private ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (ExecutorService.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(5);
                }
            }
        }
        return threadPool;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pool is nulled after shutdown so a reattached view builds a new one on first use.
        if (threadPool != null) {
            threadPool.shutdown();
            threadPool = null;
        }
    }

    /**
     * 异步加载图片
     *
     * @param photoInfo 这张图片的信息
     * @param total     本次加载的图片总数
     * @param index     这张图片的位置索引
     */
    private void addPhotoTask(final PhotoInfo photoInfo, final int total, final int index) {
        // Runs on a pool thread: a camera photo is watermarked first, then an upload model is
        // built from the file. Both results are posted to mainHandler so photoList is changed only
        // on the handler's thread.
        getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (fromCamera) {
                    watermarkHelper.loadWithWatermark(photoInfo.getPhotoPath(), false);
                    fromCamera = false;
                }
                HJUploadFileModel uploadModel = AppUtils.createUploadModel(photoInfo.getPhotoPath(), activity);
                LoadResult loadResult = new LoadResult();
                loadResult.index = index;
                loadResult.total = total;
                loadResult.uploadFile = uploadModel;
                loadResult.path = photoInfo.getPhotoPath();
                Message msg = new Message();
                msg.obj = loadResult;
                mainHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 显示图片加载对话框
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new HJTProgressDialog(context);
            loadingDialog.setMessage("正在加载图片");
        }

        if (activity != null && !activity.isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭图片加载对话框
     */
    private void dismissLoadingDialog() {
        if (activity != null && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that built the view. A result for
     * index 0 fills a null first slot. Otherwise the model is appended, and a null placeholder is
     * added first when the list is empty and the index is not 0, so the photo lands at position 1.
     * A null model shows a toast saying the image must not exceed 8M.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadResult loadResult = (LoadResult) msg.obj;
            if (loadResult != null && loadResult.uploadFile != null) {
                if (photoList.size() != 0 && photoList.get(0) == null && loadResult.index == 0) {
                    photoList.set(0, loadResult.uploadFile);
                    replaceFirst = false;
                } else {
                    if (loadResult.index != 0 && photoList.size() == 0) {
                        photoList.add(null);
                    }
                    photoList.add(loadResult.uploadFile);
                }
            } else {
                toastHelper.show(context, R.drawable.img_dialog_one_fail, "图片大小不能大于8M，请重新选择图片", null, R.layout.layout_img_toast);
            }
            photoAdapter.notifyDataSetChanged();

            // Failed photos also count toward the batch total, so the dialog closes and taps work
            // again after the last result either way.
            loadedCount++;
            if (loadedCount == loadResult.total) {
                loadingFlag = false;
                dismissLoadingDialog();
            }
        }
    };

    /**
     * Carries one worker result to mainHandler: the model, the target slot, the batch size and the
     * source path.
     */
    class LoadResult {
        HJUploadFileModel uploadFile;
        int index;
        int total;
        String path;
    }

    /**
     * 照片上传的回调
     */
    public interface PhotoListener {

        /**
         * 所有照片全部都被删除
         */
        void onPhotosCleared();

        /**
         * 上传照片
         *
         * @param fileBytes  图片数据
         * @param flag       是否来自商户修改信息
         * @param index      上传图片的时候需要加的标签
         * @param photoIndex 照片的位置
         * @param isReplace  是否自动跳转
         * @param handler    上传结果回调
         */
        void uploadPhoto(String merchantId, String batchName, String fileName, byte[] fileBytes, boolean flag, int index, int photoIndex, boolean isReplace, UploadCallback handler);

        /**
         * 图片清单发生变化
         */
        void onPhotoListChanged(List<HJUploadFileModel> pathList);

        /**
         * 所有照片全部上传成功之后回调
         */
        void onAllUploaded(List<String> urlList, boolean isReplace, boolean flag, int index, String merchantId);

        /**
         * 全部照片经过检查之后回调
         */
        void onUploadComplete(List<String> urlList, boolean isReplace, String merchantId);
    }

    /**
     * 照片上传结果
     */
    public interface UploadCallback {
        /**
         * The index must be the photoIndex given to uploadPhoto, because the handler uses it to
         * mark that slot and to resume the scan after it.
         */
        void onUploaded(int index, String url);
    }
}
