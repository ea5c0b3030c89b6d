/*
 * Builds the Intent that launches an image-cropping Activity and reads its results back. A caller
 * creates a request with of(input, output), may chain withAspectRatio, useSourceAspectRatio,
 * withMaxResultSize, withOptions and setActivityClass, and then calls a start method. Every option
 * goes into one Bundle, and getIntent copies that Bundle onto a single reused Intent aimed at the
 * stored Activity class, so setActivityClass has to come before any start call. The static getters
 * unpack the output Uri, the aspect ratio and the error from a result Intent with the same key
 * constants.
 */
package com.calrezo.module.merchant.promotemanage.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Description: 图片裁剪
 */

public class ImageCropper {
  /**
   * 结果码，必须要返回的结果码
   */
  public static final int RESULT_ERROR = 96;
  /**
   * 请求码
   */
  public static final int REQUEST_CROP = 69;
  /**
   * Every Bundle key here and in CropOptions is this prefix plus a suffix, so the receiving
   * Activity has to read them with these same constants.
   */
  private static final String PACKAGE_PREFIX = "com.calrezo.main";
  /**
   * 输入URL(Bundle)
   */
  public static final String INPUT_URI = PACKAGE_PREFIX + ".InputUri";
  /**
   * 输出URL(Bundle)
   */
  public static final String OUTPUT_URI = PACKAGE_PREFIX + ".OutputUri";
  /**
   * 比例(Bundle)
   */
  public static final String CROP_ASPECT_RATIO = PACKAGE_PREFIX + ".CropAspectRatio";
  /**
   * 错误信息(Bundle)
   */
  public static final String ERROR = PACKAGE_PREFIX + ".Error";

  /**********裁剪选项*******************/
  public static final String ASPECT_RATIO_SET = PACKAGE_PREFIX + ".AspectRatioSet";
  public static final String ASPECT_RATIO_X = PACKAGE_PREFIX + ".AspectRatioX";
  public static final String ASPECT_RATIO_Y = PACKAGE_PREFIX + ".AspectRatioY";
  public static final String MAX_SIZE_SET = PACKAGE_PREFIX + ".MaxSizeSet";
  public static final String MAX_SIZE_X = PACKAGE_PREFIX + ".MaxSizeX";
  public static final String MAX_SIZE_Y = PACKAGE_PREFIX + ".MaxSizeY";

  public static final int ASPECT_RATIO_INDEX_0 = 0;
  public static final int ASPECT_RATIO_INDEX_1 = 1;
  public static final int ASPECT_RATIO_INDEX_2 = 2;
  public static final int ASPECT_RATIO_INDEX_3 = 3;

  /**
   * Target class that getIntent uses; it stays null until setActivityClass stores one.
   */
  private Class<?> activityClass;
  /**
   * 裁剪图片是的额外选项
   */
  private Bundle cropOptions;
  /**
   * 裁剪图片当前的Intent
   */
  private Intent cropIntent;

  /**
   * 创建裁剪请求
   */
  public static ImageCropper of(@NonNull Uri inputUri, @NonNull Uri outputUri) {
    return new ImageCropper(inputUri, outputUri);
  }

  //ImageCropper的构造器
  private ImageCropper(@NonNull Uri inputUri, @NonNull Uri outputUri) {
    // One Intent and one Bundle serve the whole request, so repeated getIntent or start calls send
    // the same accumulated options.
    cropIntent = new Intent();
    cropOptions = new Bundle();
    cropOptions.putParcelable(INPUT_URI, inputUri);
    cropOptions.putParcelable(OUTPUT_URI, outputUri);
  }

  //根据需求设置宽高比
  public ImageCropper withAspectRatio(float x, float y) {
    // The set flag goes in with the values; a later call to useSourceAspectRatio or to this method
    // overwrites both keys, and the last call wins.
    cropOptions.putBoolean(ASPECT_RATIO_SET, true);
    cropOptions.putFloat(ASPECT_RATIO_X, x);
    cropOptions.putFloat(ASPECT_RATIO_Y, y);
    return this;
  }

  //源纵横比
  public ImageCropper useSourceAspectRatio() {
    // Writes 0 and 0 as ints under the same keys that withAspectRatio fills with floats, and keeps
    // the set flag true.
    cropOptions.putBoolean(ASPECT_RATIO_SET, true);
    cropOptions.putInt(ASPECT_RATIO_X, 0);
    cropOptions.putInt(ASPECT_RATIO_Y, 0);
    return this;
  }


  /**
   * The minimum of 100 exists only in the annotation; the values are stored as given.
   */
  public ImageCropper withMaxResultSize(@IntRange(from = 100) int maxWidth, @IntRange(from = 100) int maxHeight) {
    cropOptions.putBoolean(MAX_SIZE_SET, true);
    cropOptions.putInt(MAX_SIZE_X, maxWidth);
    cropOptions.putInt(MAX_SIZE_Y, maxHeight);
    return this;
  }

  public ImageCropper withOptions(@NonNull CropOptions options) {
    // putAll copies the option entries over any keys with the same name already in the request,
    // and later edits to the options Bundle do not reach the request.
    cropOptions.putAll(options.getOptionBundle());
    return this;
  }

  public void start(@NonNull Activity activity) {
    // Uses REQUEST_CROP (69) as the request code, which the caller matches in onActivityResult.
    startForResult(activity, REQUEST_CROP);
  }

  public void startForResult(@NonNull Activity activity, int requestCode) {
    activity.startActivityForResult(getIntent(activity), requestCode);
  }

  public void start(@NonNull Context context, @NonNull Fragment fragment) {
    startForResult(context, fragment, REQUEST_CROP);
  }

  public void start(@NonNull Context context, @NonNull android.support.v4.app.Fragment fragment) {
    startForResult(context, fragment, REQUEST_CROP);
  }

  /**
   * Platform Fragment variant; TargetApi only tells lint that this method is meant for
   * Honeycomb-level APIs.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void startForResult(@NonNull Context context, @NonNull Fragment fragment, int requestCode) {
    fragment.startActivityForResult(getIntent(context), requestCode);
  }

  public void startForResult(@NonNull Context context, @NonNull android.support.v4.app.Fragment fragment, int requestCode) {
    fragment.startActivityForResult(getIntent(context), requestCode);
  }

  //根据上下文环境获取Intent
  public Intent getIntent(@NonNull Context context) {
    // setClass and putExtras both change the stored Intent, and the same object is returned each
    // time rather than a copy.
    cropIntent.setClass(context, activityClass);
    cropIntent.putExtras(cropOptions);
    return cropIntent;
  }

  //设置裁剪图片的Activity类
  public ImageCropper setActivityClass(Class activityClass) {
    this.activityClass = activityClass;
    return this;
  }

  /**
   * Source-retention marker with no members, so nothing of it remains in compiled classes.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface CropAnnotation {
  }

  @Nullable
  public static Uri getOutput(@NonNull Intent intent) {
    // Null when the result Intent carries no output Uri.
    return intent.getParcelableExtra(OUTPUT_URI);
  }

  public static float getCropAspectRatio(@NonNull Intent intent) {
    // Unboxes a serialized Float; if the extra is absent the unboxing throws NullPointerException,
    // so call this only on a result that holds the ratio.
    return (Float) intent.getSerializableExtra(CROP_ASPECT_RATIO);
  }

  @Nullable
  public static Throwable getError(@NonNull Intent intent) {
    // Null when no error was put into the result.
    return (Throwable) intent.getSerializableExtra(ERROR);
  }

  /**
   * Holds extra display and output settings in its own Bundle, which withOptions merges into the
   * request. Each setter overwrites its key, so the last value set for a key wins.
   */
  public static class CropOptions {
    public static final String COMPRESSION_FORMAT_NAME = PACKAGE_PREFIX + ".CompressionFormatName";
    public static final String COMPRESSION_QUALITY = PACKAGE_PREFIX + ".CompressionQuality";
    public static final String ALLOWED_GESTURES = PACKAGE_PREFIX + ".AllowedGestures";
    public static final String MAX_BITMAP_SIZE = PACKAGE_PREFIX + ".MaxBitmapSize";
    public static final String MAX_SCALE_MULTIPLIER = PACKAGE_PREFIX + ".MaxScaleMultiplier";
    public static final String IMAGE_TO_CROP_BOUNDS_ANIM_DURATION = PACKAGE_PREFIX + ".ImageToCropBoundsAnimDuration";
    public static final String DIMMED_LAYER_COLOR = PACKAGE_PREFIX + ".DimmedLayerColor";
    public static final String OVAL_DIMMED_LAYER = PACKAGE_PREFIX + ".OvalDimmedLayer";
    public static final String SHOW_CROP_FRAME = PACKAGE_PREFIX + ".ShowCropFrame";
    public static final String CROP_FRAME_COLOR = PACKAGE_PREFIX + ".CropFrameColor";
    public static final String CROP_FRAME_STROKE_WIDTH = PACKAGE_PREFIX + ".CropFrameStrokeWidth";
    public static final String SHOW_CROP_GRID = PACKAGE_PREFIX + ".ShowCropGrid";
    public static final String CROP_GRID_ROW_COUNT = PACKAGE_PREFIX + ".CropGridRowCount";
    public static final String CROP_GRID_COLUMN_COUNT = PACKAGE_PREFIX + ".CropGridColumnCount";
    public static final String CROP_GRID_COLOR = PACKAGE_PREFIX + ".CropGridColor";
    public static final String CROP_GRID_STROKE_WIDTH = PACKAGE_PREFIX + ".CropGridStrokeWidth";

    private final Bundle options;

    public CropOptions() {
      options = new Bundle();
    }

    @NonNull
    public Bundle getOptionBundle() {
      return options;
    }

    public void setCompressionFormat(@NonNull Bitmap.CompressFormat format) {
      // Stores the enum name, for example "JPEG", which Bitmap.CompressFormat.valueOf can turn
      // back into the constant.
      options.putString(COMPRESSION_FORMAT_NAME, format.name());
    }

    public void setCompressionQuality(@IntRange(from = 0L) int compressionQuality) {
      options.putInt(COMPRESSION_QUALITY, compressionQuality);
    }

    public void setAllowedGestures(int tabScale, int tabRotate, int tabAll) {
      // Packed as a three-int array in argument order: scale, rotate, all.
      options.putIntArray(ALLOWED_GESTURES, new int[]{tabScale, tabRotate, tabAll});
    }

    public void setMaxScaleMultiplier(@FloatRange(from = 1, fromInclusive = false) float maxScaleMultiplier) {
      // The annotation requires a value strictly above 1, so 1.5 passes it and 1.0 does not; the
      // value is stored without a check.
      options.putFloat(MAX_SCALE_MULTIPLIER, maxScaleMultiplier);
    }

    public void setImageToCropBoundsAnimDuration(@IntRange(from = 100L) int durationMillis) {
      options.putInt(IMAGE_TO_CROP_BOUNDS_ANIM_DURATION, durationMillis);
    }

    public void setMaxBitmapSize(@IntRange(from = 100L) int maxBitmapSize) {
      options.putInt(MAX_BITMAP_SIZE, maxBitmapSize);
    }

    /**
     * A packed ARGB color int, as the annotation states; the same holds for the other color
     * setters.
     */
    public void setDimmedLayerColor(@ColorInt int color) {
      options.putInt(DIMMED_LAYER_COLOR, color);
    }

    public void setOvalDimmedLayer(boolean isOval) {
      options.putBoolean(OVAL_DIMMED_LAYER, isOval);
    }

    public void setShowCropFrame(boolean isShow) {
      options.putBoolean(SHOW_CROP_FRAME, isShow);
    }

    public void setCropFrameColor(@ColorInt int color) {
      options.putInt(CROP_FRAME_COLOR, color);
    }

    public void setCropFrameStrokeWidth(@IntRange(from = 0L) int width) {
      options.putInt(CROP_FRAME_STROKE_WIDTH, width);
    }

    public void setShowCropGrid(boolean isShow) {
      options.putBoolean(SHOW_CROP_GRID, isShow);
    }

    public void setCropGridRowCount(@IntRange(from = 0L) int rowCount) {
      options.putInt(CROP_GRID_ROW_COUNT, rowCount);
    }

    public void setCropGridColumnCount(@IntRange(from = 0L) int columnCount) {
      options.putInt(CROP_GRID_COLUMN_COUNT, columnCount);
    }

    public void setCropGridColor(@ColorInt int color) {
      options.putInt(CROP_GRID_COLOR, color);
    }

    public void setCropGridStrokeWidth(@IntRange(from = 0L) int width) {
      options.putInt(CROP_GRID_STROKE_WIDTH, width);
    }

  }


}
