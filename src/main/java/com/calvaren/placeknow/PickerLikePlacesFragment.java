/*
 * Shows a borderless dialog of seven checkboxes for choosing liked places. It is preset from the
 * bitPlaces argument, where the bit of value 1, 2, 4 and so on up to 64 maps to checkbox 1 through
 * 7. Each checkbox listener copies its state into the matching Boolean field option1 to option7,
 * and OK reports those fields. OK acts only when the isEditAccount argument is true: it passes all
 * seven flags in order to the host AccountActivity's fillPlace and closes the dialog. Cancel
 * closes without reporting.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

public class PickerLikePlacesFragment extends DialogFragment {
	/**
	 * Each optionN field mirrors checkbox N. The fields start false in onCreateDialog and change
	 * only through the checkbox listeners.
	 */
	Boolean option1;
	Boolean option2;
	Boolean option3;
	Boolean option4;
	Boolean option5;
	Boolean option6;
	Boolean option7;
	Boolean isEditAccount;
	/**
	 * Seven-bit mask from the arguments. A missing key reads as 0, so no box is checked by this
	 * code.
	 */
	int bitPlaces;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog pickerLikePlaces = new Dialog(getActivity(),
				R.style.Dialog_No_Border);
		LayoutInflater inflater = getActivity().getLayoutInflater();

		bitPlaces = getArguments().getInt("bitPlaces", 0);

		View aView = inflater.inflate(R.layout.picker_place, null);
		pickerLikePlaces.setContentView(aView);

		// These must be set before the mask is applied. A box that is never checked never fires
		// its listener, so its field would otherwise stay null and be passed on as null by the OK
		// handler.
		this.option1 = false;
		this.option2 = false;
		this.option3 = false;
		this.option4 = false;
		this.option5 = false;
		this.option6 = false;
		this.option7 = false;
		this.isEditAccount = getArguments().getBoolean("isEditAccount", false);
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
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					option3 = true;
				} else {
					option3 = false;
				}
			}
		});
		CheckBox checkbox4 = (CheckBox) aView.findViewById(R.id.option4);
		checkbox4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					option4 = true;
				} else {
					option4 = false;
				}
			}
		});
		CheckBox checkbox5 = (CheckBox) aView.findViewById(R.id.option5);
		checkbox5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					option5 = true;
				} else {
					option5 = false;
				}
			}
		});
		CheckBox checkbox6 = (CheckBox) aView.findViewById(R.id.option6);
		checkbox6.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					option6 = true;
				} else {
					option6 = false;
				}
			}
		});
		CheckBox checkbox7 = (CheckBox) aView.findViewById(R.id.option7);
		checkbox7.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					option7 = true;
				} else {
					option7 = false;
				}
			}
		});
		// This only ever checks boxes, and it runs after all listeners are attached, so each
		// setChecked(true) also updates the matching field. For example, bitPlaces 40 (32 + 8)
		// checks boxes 4 and 6 and sets option4 and option6 true, while the others keep false.
		if ((bitPlaces & 1) > 0) {
			checkbox.setChecked(true);
		}
		if ((bitPlaces & 2) > 0) {
			checkbox2.setChecked(true);
		}
		if ((bitPlaces & 4) > 0) {
			checkbox3.setChecked(true);
		}
		if ((bitPlaces & 8) > 0) {
			checkbox4.setChecked(true);
		}
		if ((bitPlaces & 16) > 0) {
			checkbox5.setChecked(true);
		}
		if ((bitPlaces & 32) > 0) {
			checkbox6.setChecked(true);
		}
		if ((bitPlaces & 64) > 0) {
			checkbox7.setChecked(true);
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
				// With isEditAccount false, the click does nothing and the dialog stays open.
				if (isEditAccount == true) {
					((AccountActivity) getActivity()).fillPlace(option1,
							option2, option3, option4, option5, option6,
							option7);
					getDialog().dismiss();
				}
			}
		});
		return pickerLikePlaces;
	}
}
