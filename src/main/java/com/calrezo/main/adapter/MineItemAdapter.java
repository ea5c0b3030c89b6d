package com.calrezo.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.main.R;

/**
 * Menu adapter over two parallel arrays: row i shows mTitles[i] with icon mIcons[i]. The title
 * array sets the row count, so mIcons needs at least as many entries, or getView throws
 * ArrayIndexOutOfBoundsException.
 */
public class MineItemAdapter extends BaseAdapter {

    private int[] mIcons;
    private String[] mTitles;
    private Context context;

    /**
     * The arrays are kept by reference, not copied. A caller that changes them must call
     * notifyDataSetChanged for the list to redraw.
     */
    public MineItemAdapter(Context context, String[] title,int[] icon){
        this.context=context;
        this.mTitles=title;
        this.mIcons=icon;

    }
    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return mTitles.length;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        // Returns the title string, not the icon.
        return mTitles[position];
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the array order stays the
        // same.
        return position;
    }

    /**
     * Cached child views are kept in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters using the layout
     * parameters defined in the view's XML layout file.
     * <p/>
     * <p/>
     * Here's an example implementation:
     * <p/>
     * <pre class="prettyprint">
     * public View getView(int position, View convertView, ViewGroup parent) {
     *     // Check if an existing view is being reused, otherwise inflate the view
     *     if (convertView == null) {
     *         convertView = getLayoutInflater().inflate(R.layout.list_item, parent, false);
     *     }
     * <p/>
     *     // Lookup view for data population
     *     TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
     *     TextView tv_home = (TextView) convertView.findViewById(R.id.tv_home);
     * <p/>
     *     // Populate the data into the template view using the data object
     *     tv_name.setText(user.name);
     *     tv_home.setText(user.hometown);
     * <p/>
     *     // Return the completed view to render on screen
     *     return convertView;
     * }
     * </pre>
     * <p/>
     * <p>
     * The ViewHolder pattern consists of storing a data structure in
     * the tag of the view returned by getView(). This data structure
     * contains references to the views that should be updated by the
     * recycled view. This is typically done manually in getView(),
     * however you can use helper classes, like the
     * {@link android.support.v7.widget.RecyclerView.ViewHolder} provided in the v7 Recycler View
     * support library.
     * </p>
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     *                    Heterogeneous lists can specify their number of view types, so that this View is
     *                    always of the right type (see {@link #getViewTypeCount()} and
     *                    {@link #getItemViewType(int)}).
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_mine,null);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_mine_item);
            holder.label = (TextView) convertView.findViewById(R.id.tx_mine_item);
            // The tag must be set here, because the else branch casts getTag() to ViewHolder for
            // every recycled row.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are set on every call, including for recycled rows, so no value from an
        // earlier position is left showing.
        holder.icon.setImageResource(mIcons[position]);
        holder.label.setText(mTitles[position]);

        return convertView;
    }
}
