/*
 * Shows conversation summaries as rows with the partner's name, city, last message text, relative
 * age, avatar, country flag and a new-message marker. Tapping a row writes the partner id and new
 * flag into DataManager.CurrentData, requests the conversation through
 * DataManager.CurrentData.DownloadTalk in a DownloadMessageTalk task, and on success opens
 * TalkActivity with no Intent extras. Rows are recycled through a ListViewHolder that is the tag
 * of both the row view and its clickable inner layout. getView refreshes the holder's partner id
 * and new flag on every bind, so a click always refers to the message currently shown.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.R;
import com.calvaren.placeknow.TalkActivity;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MessagesAdapter extends BaseAdapter {

	private FragmentActivity ctx;
	private List<Messages> messagesList;
	
	/**
	 * Keeps the list by reference, and getCount reads its current size on every call.
	 */
	public MessagesAdapter(FragmentActivity ctx, List<Messages> messagesList) {
		this.ctx =ctx;
		this.messagesList =messagesList;
	
	}

	@Override
	public int getCount() {
		return messagesList.size();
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
		final Messages messagesItem = messagesList.get(position);
		ListViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.row_messages, parent, false);
			holder = new ListViewHolder();
			
			holder.messengerName =  (TextView) convertView.findViewById(R.id.messenger_name);
			holder.messengerCity =  (TextView) convertView.findViewById(R.id.messenger_city);
			holder.messengerMessage = (TextView) convertView.findViewById(R.id.messenger_message);
			holder.messengerDate = (TextView) convertView.findViewById(R.id.messenger_date);
			holder.messengerAvatar = (ImageView) convertView.findViewById(R.id.messenger_avatar);
			holder.messengerFlag = (ImageView) convertView.findViewById(R.id.messenger_flag);
			holder.messengerIsNew = (ImageView) convertView.findViewById(R.id.messenger_isNew);
			// The listener and tag are attached once per inflated row, and the tag is the same
			// holder that binding updates.
			RelativeLayout rowMessenger = (RelativeLayout)convertView.findViewById(R.id.row_messenger);
			rowMessenger.setOnClickListener(onMessengerClick);
			rowMessenger.setTag(holder);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}
		
		// messageNew is a Boolean compared with a primitive, so it is unboxed and a null value
		// throws NullPointerException. The marker is set both ways on each bind because rows are
		// recycled.
		if (messagesItem.messageNew == false)
			holder.messengerIsNew.setVisibility(View.GONE);
		else
			holder.messengerIsNew.setVisibility(View.VISIBLE);
		
		holder.messengerName.setText(messagesItem.partnerName);
		holder.messengerCity.setText(messagesItem.partnerCity);
		holder.messengerMessage.setText(messagesItem.messageContent);
		holder.messengerDate.setText(messagesItem.howLongAgo);
		// These two fields feed the click listener and must be updated on every bind.
		holder.partnerId = messagesItem.partnerId;
		holder.isNew = messagesItem.messageNew;
		// Each image is fetched as a bitmap through DataManager.CurrentData.GetBitmap during
		// binding, and only when its string is non-empty.
		if (Utils.NotEmpty(messagesItem.partnerAvatar))
			holder.messengerAvatar.setImageBitmap(DataManager.CurrentData.GetBitmap(messagesItem.partnerAvatar));
		
		if (Utils.NotEmpty(messagesItem.partnerCountryFlag))
			holder.messengerFlag.setImageBitmap(DataManager.CurrentData.GetBitmap(messagesItem.partnerCountryFlag));
		
		
		return convertView;
	}

	
	/**
	 * Stores the partner id and new flag in DataManager.CurrentData before the download starts. It
	 * then sends the id as the text parameter "partnerId", so 42 becomes "42".
	 */
	public OnClickListener onMessengerClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DataManager.CurrentData.partnerToTalk = ((ListViewHolder) v.getTag()).partnerId;
			DataManager.CurrentData.isNewMessenger = ((ListViewHolder) v.getTag()).isNew;
			RestInputParams nameValuePair = new RestInputParams();
			nameValuePair.add(new BasicNameValuePair("partnerId",
					String.valueOf(DataManager.CurrentData.partnerToTalk)));
			new DownloadMessageTalk(ctx).execute(nameValuePair);
		}
	};
	
	/**
	 * Task that runs DataManager.CurrentData.DownloadTalk with the partner parameter and opens
	 * TalkActivity when it succeeds.
	 */
	class DownloadMessageTalk extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMessageTalk(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.DownloadTalk(params);
			// The result is always null, and HandleCorrectResult ignores it.
			return null;
		}
		@Override
		public void HandleException(Exception e) {
			// Every failure shows the same centered nodata string, whatever the exception was.
			Utils.ShowMessage(R.string.nodata,Gravity.CENTER);
		}
		@Override
		public void HandleCorrectResult(BaseResponse result) {
			
			Intent i = new Intent(ctx, TalkActivity.class);
			ctx.startActivity(i);
			
			
		}
		
		
	}


	/**
	 * Per-row cache of the row's views, plus the partner id and new flag that the click listener
	 * reads.
	 */
	static class ListViewHolder {
		TextView messengerName;
		TextView messengerCity;
		TextView messengerMessage;
		TextView messengerDate;
		ImageView messengerAvatar;
		ImageView messengerFlag;
		ImageView messengerIsNew;
		int partnerId;
		Boolean isNew;
		
	}
}
