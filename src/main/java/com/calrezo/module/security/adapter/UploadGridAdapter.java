/*
 * Drives a grid of upload thumbnails that ends in an add cell while fewer than five files are
 * held. Each cell shows either a file's thumbnail or the add button. Both views report the cell's
 * position to the listener, which can recognise the add cell by a position equal to the file
 * count.
 */
package com.calrezo.module.security.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrezo.main.R;
import com.calrezo.tools.model.HJUploadFileModel;

import java.util.List;

public class UploadGridAdapter extends BaseAdapter {
	private Context context;
	private List<HJUploadFileModel> uploadFiles;
	private OnGridItemClickListener listener;
	
	public UploadGridAdapter(Context context,List<HJUploadFileModel> uploadFiles,OnGridItemClickListener listener) {
		this.context = context;
		this.uploadFiles = uploadFiles;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// Fewer than five files add one extra cell for adding: 3 files give 4 cells, the last
		// being the add cell, while 5 or more give exactly one cell per file.
		return uploadFiles.size() < 5 ? uploadFiles.size() + 1 : uploadFiles.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no model, so it yields null.
		return  position < uploadFiles.size() ? uploadFiles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UploadGridViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new UploadGridViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_grid_claim, null); 
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_claim_grid_item);
			viewHolder.addButton = (ImageView) convertView.findViewById(R.id.img_claim_grid_add_item);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (UploadGridViewHolder) convertView.getTag();
		}
		
		// A null entry in the list is drawn as an add cell too.
		if (position < uploadFiles.size() && null != uploadFiles.get(position)) {
			//图片预览
			viewHolder.imageView.setImageBitmap(uploadFiles.get(position).getThumbnail());
			//隐藏添加button
			viewHolder.addButton.setVisibility(View.INVISIBLE);
		}else {//添加图片
			viewHolder.imageView.setImageBitmap(null);
			viewHolder.addButton.setVisibility(View.VISIBLE);
		}
		
		// Listeners are replaced on every bind so a recycled cell reports its current position.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onItemClick(position);
				}
			}
		});
		
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onItemClick(position);
				}
			}
		});
		
		return convertView;
	}
	
	public interface OnGridItemClickListener {
		public void onItemClick(int index);
	}
	
	class UploadGridViewHolder {
		ImageView imageView;
		ImageView addButton;
	}
}
