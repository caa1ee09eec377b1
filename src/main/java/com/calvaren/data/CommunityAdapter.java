/*
 * Binds a list of Community members to list rows and handles taps on them. getView inflates each
 * row once and caches its child views in a ListViewHolder. That holder is stored as the tag of the
 * row and of its clickable children, so the two click listeners always read the member the row
 * currently shows. Tapping the avatar or nick opens the member's link in BrowserActivity. Tapping
 * the message button records the partner in DataManager.CurrentData; a logged-in user then gets a
 * background talk download that ends on TalkActivity, and anyone else goes to the login screen.
 */
package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.BrowserActivity;
import com.calvaren.placeknow.MustLoginActivity;
import com.calvaren.placeknow.R;
import com.calvaren.placeknow.TalkActivity;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CommunityAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; getCount and getView read the list directly on each call.
	 */
	private FragmentActivity ctx;
	private List<Community> community;

	public ImageLoader imageLoader;

	public OnClickListener onOpenProfileClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			{
				// The tag is the row's holder, whose fields are rewritten on every bind, so a
				// recycled row gives the member it shows now.
				ListViewHolder choosedListViewHolder = (ListViewHolder) v.getTag();
				String profileURL = choosedListViewHolder.userLink;
				// An empty or missing link shows the no-data message instead of opening the
				// browser.
				if (Utils.NotEmpty(profileURL)) {
					Intent i = new Intent(ctx, BrowserActivity.class);
					i.putExtra("url", profileURL);
					ctx.startActivity(i);
				} else
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);

			}
		}
	};

	public OnClickListener onSendMessageLayout = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ListViewHolder choosedTag = (ListViewHolder) v.getTag();
			// Stored before the login check, so it stays set even when the user is sent to log in
			// first.
			DataManager.CurrentData.partnerToTalk = choosedTag.partnerId;
			if (DataManager.CurrentData.isLogged) {
				RestInputParams nameValuePairs = new RestInputParams();
				nameValuePairs.add(new BasicNameValuePair("partnerId", String.valueOf(DataManager.CurrentData.partnerToTalk)));
				// partnerId is the only parameter sent; the task opens TalkActivity whether the
				// download succeeds or fails.
				new DownloadMessageTalkFromCommunity(ctx).execute(nameValuePairs);

			} else {
				// The login screen gets the talk title for its action bar.
				Intent intentMustLogin = new Intent(ctx.getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", ctx.getString(R.string.talk));
				ctx.startActivity(intentMustLogin);

			}
		}

	};

	public CommunityAdapter(FragmentActivity ctx, List<Community> community) {
		super();
		this.ctx = ctx;
		this.community = community;
		imageLoader = new ImageLoader(ctx.getApplicationContext());
	}

	@Override
	public int getCount() {
		return community.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read the list directly in getView, so every position returns null here and
		// getItemId returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Cached child views of one row, plus the data the click listeners need; there is one holder
	 * per inflated row.
	 */
	static class ListViewHolder {
		TextView name, city, lastLogged, onePlus, twoPlus, threePlus, age;
		ScalableImageView avatar, flag;
		ImageView sex;
		int partnerId;
		int friendly;
		String userLink;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		Community communityItem = community.get(position);
		// Only a new row is inflated and wired to listeners; a recycled row keeps its holder and
		// listeners and only gets the data set below.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_community, parent, false);
			holder = new ListViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.city = (TextView) convertView.findViewById(R.id.hurryUp);
			holder.lastLogged = (TextView) convertView.findViewById(R.id.msgMe);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.onePlus = (TextView) convertView.findViewById(R.id.onePlus);
			holder.twoPlus = (TextView) convertView.findViewById(R.id.twoPlus);
			holder.threePlus = (TextView) convertView.findViewById(R.id.threePlus);
			holder.avatar = (ScalableImageView) convertView.findViewById(R.id.avatar);
			holder.flag = (ScalableImageView) convertView.findViewById(R.id.community_flag);
			holder.sex = (ImageView) convertView.findViewById(R.id.gender);

			Button sendMessage = (Button) convertView.findViewById(R.id.btnSendMessage);
			sendMessage.setOnClickListener(onSendMessageLayout);
			sendMessage.setTag(holder);

			// These are the same views as holder.avatar and holder.name, since the ids match, so
			// tapping either one opens the profile.
			ScalableImageView avatarClick = (ScalableImageView) convertView.findViewById(R.id.avatar);
			TextView nameClick = (TextView) convertView.findViewById(R.id.name);

			avatarClick.setOnClickListener(onOpenProfileClick);
			nameClick.setOnClickListener(onOpenProfileClick);

			nameClick.setTag(holder);
			avatarClick.setTag(holder);

			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		holder.name.setText(communityItem.userNick);
		holder.city.setText(communityItem.name);
		holder.lastLogged.setText(communityItem.userLastLogin);
		holder.age.setText(communityItem.userAge);

		// A null address clears the view, so a recycled row drops the earlier member's images.
		if (Utils.NotEmpty(communityItem.userAvatar))
			imageLoader.DisplayImage(communityItem.userAvatar, holder.avatar);
		else
			imageLoader.DisplayImage(null, holder.avatar);

		if (Utils.NotEmpty(communityItem.countryCode))
			imageLoader.DisplayImage(communityItem.countryCode, holder.flag);
		else
			imageLoader.DisplayImage(null, holder.flag);

		// userGender must be non-null; any value other than "f", including an empty string, shows
		// the male icon.
		if (communityItem.userGender.equals("f"))
			holder.sex.setImageResource(R.drawable.sex_female);
		else
			holder.sex.setImageResource(R.drawable.sex_man);

		// Copied into the holder so the shared listeners know which member the row shows.
		holder.partnerId = communityItem.userId;
		holder.friendly = communityItem.friendly;
		holder.userLink = communityItem.userLink;
		checkFriendly(holder.friendly, holder.onePlus, holder.twoPlus, holder.threePlus);
		return convertView;
	}

	// Each bit of the friendly level shows one of the three "plus" markers
	public void checkFriendly(int friendly, TextView firstP, TextView secondP, TextView thirdP) {
		// Example: friendly 5 (binary 101) shows the first and third markers and hides the second.
		// A value of 0 hides all three, and bits above 4 are ignored.
		if ((friendly & 1) > 0)
			firstP.setVisibility(View.VISIBLE);
		else
			firstP.setVisibility(View.GONE);

		if ((friendly & 2) > 0)
			secondP.setVisibility(View.VISIBLE);
		else
			secondP.setVisibility(View.GONE);

		if ((friendly & 4) > 0)
			thirdP.setVisibility(View.VISIBLE);
		else
			thirdP.setVisibility(View.GONE);
	}

	/**
	 * Downloads the talk with the chosen partner in the background; both outcomes end on
	 * TalkActivity.
	 */
	class DownloadMessageTalkFromCommunity extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMessageTalkFromCommunity(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			// Nothing is returned, so HandleCorrectResult gets null and uses no result.
			DataManager.CurrentData.DownloadTalk(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			// A failed download still opens the talk, with isFromCommunity set to true; the
			// success path sends no such extra.
			Intent intent = new Intent(ctx, TalkActivity.class);
			intent.putExtra("isFromCommunity", true);
			ctx.startActivity(intent);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent intent = new Intent(ctx, TalkActivity.class);
			ctx.startActivity(intent);
		}
	}

}
