/*
 * Shows a borderless one-button message dialog. Its title and text are chosen from string
 * resources by the integer action argument, and OK only dismisses it.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PickerInfo extends DialogFragment {
	int action;
	Context c;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog pickerInfo = new Dialog(getActivity(),
				R.style.Dialog_No_Border);

		// This is read without a default, so a missing key gives 0, which matches no branch below.
		action = getArguments().getInt("action");
		View aView = getActivity().getLayoutInflater().inflate(
				R.layout.picker_info, null);
		pickerInfo.setContentView(aView);
		TextView tvInfo = (TextView) aView.findViewById(R.id.tvInfo);
		TextView tvTitle = (TextView) aView.findViewById(R.id.tvTitle);

		// Action 3 shows the action_4 strings. Any value other than 1, 2 or 3 keeps the title and
		// text that the picker_info layout defines.
		if (this.action == 1) {
			tvTitle.setText(R.string.action_1_t);
			tvInfo.setText(R.string.action_1);
		} else if (this.action == 2) {
			tvTitle.setText(R.string.action_2_t);
			tvInfo.setText(R.string.action_2);
		} else if (this.action == 3) {
			tvTitle.setText(R.string.action_4_t);
			tvInfo.setText(R.string.action_4);
		}

		Button positive = (Button) aView.findViewById(R.id.tvOk);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		return pickerInfo;
	}
}
