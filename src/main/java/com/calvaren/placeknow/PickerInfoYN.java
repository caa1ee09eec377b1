/*
 * Shows a borderless yes/no dialog. An action argument of 1 fills in the action_3 title and text,
 * and other values keep the layout's own text. Cancel only dismisses. OK closes both the host
 * activity and the dialog, and the host must be an AddPhotoDetailsActivity for the cast to
 * succeed.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PickerInfoYN extends DialogFragment {

	int action;
	Context c;
	
	@Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog pickerInfo = new Dialog(getActivity(),
				R.style.Dialog_No_Border);

		action = getArguments().getInt("action");
		View aView = getActivity().getLayoutInflater().inflate(
				R.layout.picker_info_yn, null);
		pickerInfo.setContentView(aView);
		TextView tvInfo = (TextView) aView.findViewById(R.id.tvInfo);
		TextView tvTitle = (TextView) aView.findViewById(R.id.tvTitle);
		
		if (this.action == 1){
			tvTitle.setText(R.string.action_3_t);
			tvInfo.setText(R.string.action_3);
		}
		
		
		
		Button negative = (Button) aView.findViewById(R.id.tvCancel);
		negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getDialog().dismiss();
			}
		});
		Button positive = (Button) aView.findViewById(R.id.tvOk);
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((AddPhotoDetailsActivity)getActivity()).finish();
				// The host is finished first and the dialog is dismissed after, so confirming also
				// closes the screen underneath.
				getDialog().dismiss();
			}
		});
		return pickerInfo;
	}
}
