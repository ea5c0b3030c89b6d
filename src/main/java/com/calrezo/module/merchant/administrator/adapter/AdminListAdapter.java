/*
 * Lists a business's administrators by phone number and, in delete mode, lets each row remove its
 * entry after confirmation. The list is held by reference, so a removal changes the caller's list,
 * and `notifyDataSetChanged` redraws the rows. One confirmation dialog is built through
 * `DeleteDialog` on the first delete click and then reused. The clicked row's index is kept in the
 * `position` field until the user submits.
 */
package com.calrezo.module.merchant.administrator.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.util.DeleteDialog;
import com.calrezo.module.merchant.promotemanage.util.HJCenterTextView;
import com.calrezo.service.networkservice.httpmodel.BusinessAdmin;

import java.util.List;

public class AdminListAdapter extends BaseAdapter {
	private static final String TAG = "HJAdminiAdapter";
	private List<BusinessAdmin> admins;
	private final Context context;
	/**
	 * Index of the row whose delete button was clicked last; `onSubmit` removes the entry at this
	 * index.
	 */
	private int position;
	private AlertDialog deleteDialog;
	private boolean deleteMode = false;
	private HJCenterTextView deleteTextView;

	public AdminListAdapter(Context context, List<BusinessAdmin> admins,
			boolean mode) {
		this.context = context;
		this.admins = admins;
		this.deleteMode = mode;
	}

	/**
	 * Takes effect only on later `getView` calls, so the caller has to refresh the list after
	 * changing it.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	/**
	 * Replaces the list reference without notifying the view; the caller triggers the refresh.
	 */
	public void setAdmins(List<BusinessAdmin> admins) {
		this.admins = admins;
	}

	@Override
	public int getCount() {
		return admins.size();
	}

	@Override
	public Object getItem(int position) {
		return admins.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a row is inflated and its views cached in a holder only when
		// `convertView` is null.
		final AdminViewHolder holder;

		if (convertView == null) {
			holder = new AdminViewHolder();

			convertView = View.inflate(context, R.layout.item_admini, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.deleteView = (ImageView) convertView
					.findViewById(R.id.admin_delete);
			convertView.setTag(holder);
		} else {
			holder = (AdminViewHolder) convertView.getTag();
		}

		if (deleteMode) {

			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remember the row whose admin the confirmation dialog removes
					AdminListAdapter.this.position = position;

					// The first click builds the dialog. Later clicks put the new row's phone into
					// the same text view and show the same dialog again, so every submit uses the
					// current `position` field.
					if (deleteDialog == null) {
						DeleteDialog.showDeleteDialog(context, false,
								new DeleteDialog.DeleteDialogCallback() {

									@Override
									public void onContentViewReady(
											HJCenterTextView textView) {
										deleteTextView = textView;
										textView.setText("确定移除管理员\n手机号"
												+ admins.get(position)
														.getPhone() + "吗？");
									}

									@Override
									public void onDialogCreated(
											AlertDialog dialog) {
										deleteDialog = dialog;
									}

									@Override
									public void onSubmit() {
										// Example: with admins A, B and C and C's button clicked,
										// `position` is 2, C is removed, and the list redraws with
										// two rows.
										admins.remove(AdminListAdapter.this.position);
										AdminListAdapter.this
												.notifyDataSetChanged();
										deleteDialog.dismiss();
									}

									@Override
									public void onCheckedChange(
											boolean isChecked) {
									}
								});

					} else {

						deleteTextView.setText("确定移除管理员\n手机号"
								+ admins.get(position).getPhone() + "吗？");
						deleteDialog.show();
					}


				}
			});

		} else {
			// Out of delete mode the button is hidden, so a recycled row that came from delete
			// mode loses it too.
			holder.deleteView.setVisibility(View.GONE);

		}

		holder.nameView.setText(admins.get(position).getPhone());

		return convertView;
	}

	class AdminViewHolder {

		TextView nameView;
		ImageView photoView;
		ImageView deleteView;

	}

}
