/*
 * Confirms deletion of a saved place whose id arrives in the "idToSend" argument. OK sends that id
 * as parameter "id" to DataManager.CurrentData.DeletePlace on a DeletePlace background task, and
 * the dialog stays open meanwhile. On success, refreshAfterDelete drops the matching entries from
 * the in-memory saved list, tells the hosting SavedPlacesList through isOK and closes the dialog.
 * On failure a message is shown and the dialog stays open.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.SavedItem;
import com.calvaren.tools.Utils;

import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;

public class PickerDeletePlace extends DialogFragment {
	Context c;
	String idToSend;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog pickerDeletePlace=new Dialog(getActivity(),R.style.Dialog_No_Border);
		
		idToSend=getArguments().getString("idToSend");
		
		LayoutInflater inflater=getActivity().getLayoutInflater();
		View aView=inflater.inflate(R.layout.picker_delete_place, null);
		
		pickerDeletePlace.setContentView(aView);
		
		Button cancel=(Button)aView.findViewById(R.id.tvCancel);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getDialog().dismiss();
			}
		});
		
		Button ok=(Button)aView.findViewById(R.id.tvOk);
		
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				RestInputParams nameValuePairs=new RestInputParams();
				
				nameValuePairs.add(new BasicNameValuePair("id",idToSend));
				
				new DeletePlace(getActivity()).execute(nameValuePairs);
			}
		});
		
		return pickerDeletePlace;
	}
	
	/**
	 * Walks the list with an explicit Iterator because it.remove() deletes during iteration
	 * without a ConcurrentModificationException.
	 */
	public void refreshAfterDelete(String id)
	{
		Iterator<SavedItem> it = DataManager.CurrentData.savedItemList.list.iterator();
	    while (it.hasNext()) {
	    	SavedItem item=it.next();
	      
	      // Null-safe match: a null id matches only items whose id is null. Every match calls isOK
	      // and dismiss again, and the host must be a SavedPlacesList or the cast throws.
	      if(id!=null ? id.equals(item.id) : item.id==null)
	    	  {
	    	  	it.remove();
	    	  	((SavedPlacesList)getActivity()).isOK();
	    	  	getDialog().dismiss();
	    	  }
	    }
	}
	
	class DeletePlace extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DeletePlace(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.DeletePlace(params);
			// Returns null, so HandleCorrectResult gets no response and relies on the idToSend
			// field instead.
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// The dialog is left open after a failure.
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			refreshAfterDelete(idToSend);
			Utils.ShowMessage(R.string.deleted, Gravity.CENTER);
			
		}

	}
}
