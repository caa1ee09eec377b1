/*
 * Fills list rows with each attraction's name and image, and reuses inflated rows through a holder
 * kept as the view tag. Tapping a row reads the id and type from that holder and builds request
 * parameters with a fixed width and the app language. It then runs DownloadDetailAttractions,
 * which calls DataManager in the background and starts DetailAttractions when the call succeeds.
 */
package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.DetailAttractions;
import com.calvaren.placeknow.R;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AttractionsAdapter extends BaseAdapter {

	private FragmentActivity ctx;
	private List<Attractions> attractions;
	public ImageLoader imageLoader;

	public AttractionsAdapter(FragmentActivity ctx, List<Attractions> a) {
		this.ctx = ctx;
		this.attractions = a;
		imageLoader = new ImageLoader(ctx.getApplicationContext());
	}

	@Override
	public int getCount() {
		return attractions.size();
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
		Attractions attractionsItem = attractions.get(position);

		// A row is inflated only when no recycled view is given. The same holder is stored as the
		// tag of the row and of its clickable layout.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.row_attractions, parent, false);

			holder = new ListViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.photo = (ScalableImageView) convertView
					.findViewById(R.id.restauratnsPhoto);

			RelativeLayout rp = (RelativeLayout) convertView
					.findViewById(R.id.photoStars);
			// The photo area is one third of the screen height: a 1920-pixel screen gives 640
			// pixels. It is set only when the row is inflated, and a recycled row keeps that
			// height.
			rp.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;

			LinearLayout rowAttractions = (LinearLayout) convertView
					.findViewById(R.id.row_attractions_layout);
			// The click listener finds its item through the holder tag, not through a list
			// position.
			rowAttractions.setOnClickListener(onAttractionsClick);
			rowAttractions.setTag(holder);

			convertView.setTag(holder);
		} else
			holder = (ListViewHolder) convertView.getTag();

		// id and type are overwritten on every bind, so a recycled row's click refers to the item
		// it now shows.
		holder.name.setText(attractionsItem.attr_name);
		holder.id = attractionsItem.attr_id;
		holder.type = attractionsItem.type;

		// Uses the attraction's own url when Utils.NotEmpty accepts it, and DataManager's
		// placeholder url otherwise.
		if (Utils.NotEmpty(attractionsItem.url)) {
			imageLoader.DisplayImage(attractionsItem.url, holder.photo);
		} else {
			imageLoader.DisplayImage(
					DataManager.CurrentData.urlNo,
					holder.photo);
		}

		return convertView;
	}

	static class ListViewHolder {
		TextView name;
		ScalableImageView photo;
		String id;
		String type;
	}

	/**
	 * Replaces the contents of frameRSLayout with the fragment, tagged with its simple class name.
	 * The change goes on the back stack, so Back restores the previous fragment.
	 */
	public void switchFragmentTo(Fragment fragment) {
		String tag = fragment.getClass().getSimpleName();
		ctx.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameRSLayout, fragment, tag).addToBackStack(tag)
				.commit();
	}

	public View.OnClickListener onAttractionsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String idToSend = ((ListViewHolder) v.getTag()).id;
			String type = ((ListViewHolder) v.getTag()).type;
			
			final RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("id", idToSend));
			// The width is always 300, sent as the string "300".
			nameValuePairs.add(new BasicNameValuePair("width", String.valueOf(300)));
			if(MethodManager.CurrentData.isPolishLanguageOfApp()) {
				nameValuePairs.add(new BasicNameValuePair("language", "pl"));
			}
			else {
				nameValuePairs.add(new BasicNameValuePair("language", "en"));
			}
			nameValuePairs.add(new BasicNameValuePair("type", type));
			
			// A new task is created on every click, because each AsyncTask instance can run only
			// once.
			new DownloadDetailAttractions(ctx).execute(nameValuePairs);
		}
	};

	/**
	 * Runs the detail download off the UI thread. Its result is always null, so
	 * HandleCorrectResult ignores it and only opens DetailAttractions.
	 */
	class DownloadDetailAttractions extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		/**
		 * Holds the same activity as the adapter's ctx field and hides that field inside this
		 * class.
		 */
		FragmentActivity ctx;

		public DownloadDetailAttractions(FragmentActivity ctx) {
			super(ctx);

			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.DownloadDetailAttractions(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// A ServerException shows the server's message text here, because its getMessage
			// returns that text.
			Utils.ShowMessage(e.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent intent = new Intent(ctx, DetailAttractions.class);
			ctx.startActivity(intent);
		}

	}
}
