/*
 * Shows category names as plain text rows inside a dialog. Tapping a row passes the row's name and
 * id to the hosting activity and dismisses the dialog. The activity must be an
 * AddPhotoDetailsActivity, or the cast throws a ClassCastException on the first tap.
 */
package com.calvaren.data;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvaren.placeknow.AddPhotoDetailsActivity;

import java.util.List;

public class CategoryAdapter  extends BaseAdapter {

	private FragmentActivity ctx;
	private List<Category> categories;
	private DialogFragment d;

	public CategoryAdapter(FragmentActivity ctx, List<Category> categories, DialogFragment d) {
		this.ctx = ctx;
		this.categories = categories;
		this.d = d;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		Category item = categories.get(position);

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(android.R.layout.simple_list_item_1, parent, false);

			holder = new ListViewHolder();
			holder.name = (TextView) convertView.findViewById(android.R.id.text1);
			
			// row is the same TextView as holder.name. The listener and tag go on it so a tap can
			// find the holder.
			TextView row = (TextView) convertView.findViewById(android.R.id.text1);
			row.setOnClickListener(onRowClick);
			row.setTag(holder);

			convertView.setTag(holder);
		} else
			holder = (ListViewHolder) convertView.getTag();

		holder.name.setText(item.categoryName);
		// The id is rebound every time, so a recycled row reports the category it now shows.
		holder.id = item.categoryId;

		return convertView;
	}

	static class ListViewHolder {
		TextView name;
		int id;
	}

	public View.OnClickListener onRowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int p = ((ListViewHolder) v.getTag()).id;
			// The name is read back from the row text, which equals the categoryName set during
			// binding.
			String name = ((ListViewHolder) v.getTag()).name.getText().toString();
			((AddPhotoDetailsActivity) ctx).chooseCategory(name, p);
			d.dismiss();
		}
	};
}
