/*
 * Shows a list of Deals as rows and opens a deal's detail screen on tap. getView caches each row's
 * views in a ListViewHolder tagged on the row layout. The click listener takes the deal id from
 * that holder and sends it as the id parameter to a background download; on success it starts
 * DetailDeals. Deals without a title show their content instead, cut to one line.
 */
package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.DetailDeals;
import com.calvaren.placeknow.R;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DealsAdapter extends BaseAdapter {
	private FragmentActivity ctx;
	private List<Deals> deals;

	public ImageLoader imageLoader;

	public OnClickListener onDealsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// The holder gets the current deal's id on every bind, so a recycled row sends the
			// right id.
			String idToSend = ((ListViewHolder) v.getTag()).id;
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("id", idToSend));
			new DownloadDetailDeal(ctx).execute(nameValuePairs);
		}
	};

	public DealsAdapter(FragmentActivity ctx, List<Deals> deals) {
		super();
		this.ctx = ctx;
		this.deals = deals;
		imageLoader = new ImageLoader(ctx.getApplicationContext());
	}

	@Override
	public int getCount() {
		return deals.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read the list directly; no item or id is handed out for any position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ListViewHolder {
		TextView name, place, time;
		String id;
		ScalableImageView photo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		Deals dealsItem = deals.get(position);
		// Inflation and listener wiring happen only for a new row; recycled rows keep theirs.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_deals, parent, false);
			holder = new ListViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.place = (TextView) convertView.findViewById(R.id.place);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.photo = (ScalableImageView) convertView.findViewById(R.id.restauratnsPhoto);

			// The whole row layout is the tap target, and its tag is the same holder as the row's.
			LinearLayout rowDeals = (LinearLayout) convertView.findViewById(R.id.row_deals_layout);
			rowDeals.setOnClickListener(onDealsClick);
			rowDeals.setTag(holder);

			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		holder.name.setText(dealsItem.entryPostTitle);
		if (Utils.NotEmpty(dealsItem.entryPostTitle)) {
			holder.name.setText(dealsItem.entryPostTitle);
			// A recycled row may carry the one-line setting of an untitled deal.
			holder.name.setSingleLine(false);
			holder.name.setEllipsize(null);
		} else {
			// Untitled deals fall back to their content, shown on one line ending in an ellipsis.
			holder.name.setText(dealsItem.entryContent);
			holder.name.setEllipsize(TextUtils.TruncateAt.END);
			holder.name.setSingleLine();
		}

		holder.place.setText(dealsItem.place);
		holder.time.setText(dealsItem.time);
		
		holder.id = dealsItem.entryId;

		// A null address clears the view, so a recycled row drops the earlier deal's photo.
		if (Utils.NotEmpty(dealsItem.entryPhotos))
			imageLoader.DisplayImage(dealsItem.entryPhotos, holder.photo);
		else
			imageLoader.DisplayImage(null, holder.photo);

		return convertView;
	}

	/**
	 * Replaces the content of frameRSLayout with the given fragment and pushes the change onto the
	 * back stack. The fragment's simple class name serves as both tag and back-stack name. The
	 * commit is scheduled rather than run at once.
	 */
	public void switchFragmentTo(Fragment fragment) {
		String backStateName = fragment.getClass().getSimpleName();
		FragmentManager manager = ctx.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.frameRSLayout, fragment, backStateName);
		transaction.addToBackStack(backStateName);
		transaction.commit();
	}

	/**
	 * Downloads one deal's details in the background; success opens DetailDeals and failure shows
	 * the exception message.
	 */
	class DownloadDetailDeal extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadDetailDeal(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			// HandleCorrectResult ignores its argument, so nothing is returned.
			DataManager.CurrentData.DownloadDetailDeal(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
		Utils.ShowMessage(ex.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {		
			Intent intent = new Intent(ctx, DetailDeals.class);
			ctx.startActivity(intent);
		}
	}

}
