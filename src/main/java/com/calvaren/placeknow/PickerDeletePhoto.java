/*
 * Confirmation dialog for deleting a photo: OK asks the hosting MyPhotoDetailsActivity to delete
 * through deletePhotoMethod and then closes, while Cancel only closes.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class PickerDeletePhoto extends DialogFragment {
	String text;
	Boolean isEditAccount;
	int bitBudget,action;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog pickerDeletePhoto=new Dialog(getActivity(),R.style.Dialog_No_Border);
		
		LayoutInflater inflater=getActivity().getLayoutInflater();
		View aView=inflater.inflate(R.layout.picker_delete_photo, null);
		
		pickerDeletePhoto.setContentView(aView);
		
		Button cancel=(Button)aView.findViewById(R.id.tvCancel);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getDialog().dismiss();
			}
		});
		
		Button ok=(Button)aView.findViewById(R.id.tvOk);
		
		ok.setOnClickListener(new View.OnClickListener() {

			// The host must be a MyPhotoDetailsActivity or the cast throws. deletePhotoMethod runs
			// on the UI thread before dismiss, so the dialog closes only after it returns.
			@Override
			public void onClick(View v) {
				
				((MyPhotoDetailsActivity) getActivity()).deletePhotoMethod();getDialog().dismiss();
				
			}
		});
		
		return pickerDeletePhoto;
	}
}
