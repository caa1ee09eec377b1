/*
 * Shows a borderless dialog with three checkboxes whose starting state comes from the low three
 * bits of the bitHowTravel argument. Each checkbox listener copies its state into one of the
 * Boolean option fields, so those fields match what the user sees. On OK, and only when the
 * isEditAccount argument is true, the three flags go to the host AccountActivity through
 * fillHowTravel and the dialog closes. Cancel only closes it.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

public class PickerHowTravelFragment extends DialogFragment {
	/**
	 * Bit mask from the arguments: bit 0 drives option1, bit 1 drives option2 and bit 2 drives
	 * option3. A missing key reads as 0, which leaves all three boxes unchecked.
	 */
	int bitHowTravel;
	Boolean option1;
	Boolean option2;
	Boolean option3;
	Boolean isEditAccount;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog pickerHowTravel = new Dialog(getActivity(),
				R.style.Dialog_No_Border);

		isEditAccount = getArguments().getBoolean("isEditAccount", false);
		bitHowTravel = getArguments().getInt("bitHowTravel", 0);
		View aView = getActivity().getLayoutInflater().inflate(
				R.layout.picker_howtravel, null);
		pickerHowTravel.setContentView(aView);

		// These are reset before the mask is applied because setChecked(false) on a box that is
		// already unchecked fires no listener. Without this reset, such a field would stay null.
		this.option1 = false;
		this.option2 = false;
		this.option3 = false;

		CheckBox checkbox = (CheckBox) aView.findViewById(R.id.option1);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					option1 = true;
				} else {
					option1 = false;
				}
			}
		});
		CheckBox checkbox2 = (CheckBox) aView.findViewById(R.id.option2);
		checkbox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					option2 = true;
				} else {
					option2 = false;
				}
			}
		});
		CheckBox checkbox3 = (CheckBox) aView.findViewById(R.id.option3);
		checkbox3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					option3 = true;
				} else {
					option3 = false;
				}
			}
		});
		// This runs after the listeners are attached, so each setChecked(true) also sets the
		// matching option field. For example, bitHowTravel 5 (binary 101) checks boxes 1 and 3 and
		// leaves option2 false.
		if ((bitHowTravel & 1) > 0) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		if ((bitHowTravel & 2) > 0) {
			checkbox2.setChecked(true);
		} else {
			checkbox2.setChecked(false);
		}
		if ((bitHowTravel & 4) > 0) {
			checkbox3.setChecked(true);
		} else {
			checkbox3.setChecked(false);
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
				// When isEditAccount is false, the click neither reports to the activity nor
				// dismisses, so the dialog stays open.
				if (isEditAccount == true) {
					((AccountActivity) getActivity()).fillHowTravel(option1,option2,option3);
					getDialog().dismiss();
				}
			}
		});
		return pickerHowTravel;
	}
}
