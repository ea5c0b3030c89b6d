/*
 * Binds photo-gallery news items to list rows using two layouts: one with a single thumbnail and
 * one with three thumbnails. getItemViewType picks the layout for each position. getView then
 * creates or reuses a holder for that layout and fills it from the ImageNews at that position,
 * loading thumbnails through the shared BitmapUtils. The adapter keeps the list it is given by
 * reference, so clearPhotos empties the caller's list too. setPhotos only swaps the reference
 * without notifying the view.
 */
package com.calrezo.module.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.ImageNews;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 组图的适配器
 */
public class PhotosAdapter extends BaseAdapter {
    private final static String TAG = "HJPhotosAdapter";
    private Context context;
    private List<ImageNews> photos;
    private BitmapUtils bitmapUtils;

    public PhotosAdapter(Context context, List<ImageNews> photos, BitmapUtils bitmapUtils) {
        this.context = context;
        this.photos = photos;
        this.bitmapUtils = bitmapUtils;

        // Logging the list here requires a non-null list at construction.
        Log.i("-calrezo-", this.photos.toString());
    }

    public void setPhotos(List<ImageNews> photos) {
        this.photos = photos;
    }

    public void clearPhotos() {
        // Empties the list in place rather than replacing it; the view is not notified here.
        if (photos != null)
            this.photos.clear();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, so ListView keeps separate recycle pools
        // for the two layouts.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Items with fewer than three images always use the single layout, type 0. For the rest
        // the layout depends on position: if (position + 1) % 5 is 3 or 0 the row gets type 1. So
        // positions 2, 4, 7, 9, 12 and so on get the three-image layout, and positions 0, 1, 3, 5,
        // 6, 8 stay single. For example, position 7 gives 8 % 5 = 3, which is type 1.
        if (photos.get(position).getImageCount() < 3)
            return 0;
        else {
            int tempPosition = (position + 1) % 5;
            return (tempPosition == 3 || tempPosition == 0) ? 1 : 0;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Sets the placeholder shown while a thumbnail in this row loads; it is applied again on
        // every bind.
        bitmapUtils.configDefaultLoadingImage(R.mipmap.img_83);

        MultiImageHolder multiImageHolder = null;
        SingleImageHolder singleImageHolder = null;

        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case 0:

                // Each layout stores its holder under its own tag key. A recycled view without the
                // matching key, such as one built for the other layout, is not reused, and a new
                // row is inflated instead.
                if (convertView == null || convertView.getTag(R.id.id3) == null) {
                    singleImageHolder = new SingleImageHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_photos_one, null);

                    singleImageHolder.thumbImage = (ImageView) convertView.findViewById(R.id.img_photo_item_title_one);
                    singleImageHolder.countText = (TextView) convertView.findViewById(R.id.tx_photo_item_number_one);
                    singleImageHolder.titleText = (TextView) convertView.findViewById(R.id.tx_photo_item_content_one);
                    singleImageHolder.sourceText = (TextView) convertView.findViewById(R.id.tx_photo_item_from_one);

                    convertView.setTag(R.id.id3, singleImageHolder);
                } else
                    singleImageHolder = (SingleImageHolder) convertView.getTag(R.id.id3);
                break;

            case 1:
                if (convertView == null || convertView.getTag(R.id.id4) == null) {
                    multiImageHolder = new MultiImageHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_photos_two, null);

                    multiImageHolder.leftImage = (ImageView) convertView.findViewById(R.id.img_photo_item_left_two);
                    multiImageHolder.topImage = (ImageView) convertView.findViewById(R.id.img_photo_item_top_two);
                    multiImageHolder.bottomImage = (ImageView) convertView.findViewById(R.id.img_photo_item_bottom_two);
                    multiImageHolder.bottomText = (TextView) convertView.findViewById(R.id.tx_photo_item_bottom_two);
                    multiImageHolder.contentText = (TextView) convertView.findViewById(R.id.tx_photo_item_content_two);
                    multiImageHolder.sourceText = (TextView) convertView.findViewById(R.id.tx_photo_item_from_two);

                    convertView.setTag(R.id.id4, multiImageHolder);
                } else
                    multiImageHolder = (MultiImageHolder) convertView.getTag(R.id.id4);
                break;
        }

        // This second pass binds the data; the first pass has already set the holder that matches
        // itemViewType.
        switch (itemViewType) {
            case 0:
                // If there is no thumbnail URL at all, no image load is started for this row.
                if (photos.get(position).getThumbImgs() != null && photos.get(position).getThumbImgs().size() != 0)
                    bitmapUtils.display(singleImageHolder.thumbImage, photos.get(position).getThumbImgs().get(0));
                // The count label is the image count with a fixed suffix appended.
                singleImageHolder.countText.setText(photos.get(position).getImageCount() + "图");
                singleImageHolder.titleText.setText(photos.get(position).getTitle());
                singleImageHolder.sourceText.setText(photos.get(position).getSource());
                break;

            case 1:
                // This reads thumbnails 0, 1 and 2, so it runs only when the list holds at least
                // three entries.
                if (photos.get(position).getThumbImgs() != null && photos.get(position).getThumbImgs().size() >= 3) {
                    List<String> thumbs = photos.get(position).getThumbImgs();
                    bitmapUtils.display(multiImageHolder.leftImage, thumbs.get(0));
                    bitmapUtils.display(multiImageHolder.topImage, thumbs.get(1));
                    bitmapUtils.display(multiImageHolder.bottomImage, thumbs.get(2));
                }
                multiImageHolder.bottomText.setText(photos.get(position).getImageCount() + "图");
                multiImageHolder.contentText.setText(photos.get(position).getTitle());
                multiImageHolder.sourceText.setText(photos.get(position).getSource());
                break;
        }

        return convertView;
    }

    class SingleImageHolder {
        public ImageView thumbImage;
        public TextView countText;
        public TextView titleText;
        public TextView sourceText;
    }

    /**
     * Holds the three image slots, filled from thumbnails 0, 1 and 2, and the three text fields of
     * the three-image layout.
     */
    class MultiImageHolder {
        public ImageView leftImage;
        public ImageView topImage;
        public ImageView bottomImage;
        public TextView bottomText;
        public TextView contentText;
        public TextView sourceText;
    }
}
