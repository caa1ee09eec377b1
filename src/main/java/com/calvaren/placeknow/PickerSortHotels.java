/*
 * Shows a borderless dialog where three checkboxes act as a single choice of hotel sort order 1, 2
 * or 3, kept in sortOption. checkSort presets the choice from the sortOption argument, and it must
 * run after the checkbox fields and listeners are set. OK hands sortOption to the host activity,
 * which must be a ListHotels, and then closes. Cancel only closes.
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

public class PickerSortHotels extends DialogFragment {
	int sortOption;
	CheckBox checkbox;
	CheckBox checkbox2;
	CheckBox checkbox3;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog pickerSortHotels = new Dialog(getActivity(),
				R.style.Dialog_No_Border);

		// 99 marks a missing argument. It matches no case in checkSort, so no box starts checked,
		// and OK passes 99 on unless the user picks one.
		sortOption = getArguments().getInt("sortOption", 99);

		View aView = getActivity().getLayoutInflater().inflate(
				R.layout.picker_sort_hotels, null);
		pickerSortHotels.setContentView(aView);

		checkbox = (CheckBox) aView.findViewById(R.id.option1);
		checkbox2 = (CheckBox) aView.findViewById(R.id.option2);
		checkbox3 = (CheckBox) aView.findViewById(R.id.option3);

		// Checking a box stores its number and unchecks the other two. Those uncheck events reach
		// listeners that ignore false, so nothing recurses. Unchecking the current box leaves
		// sortOption as it was.
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sortOption = 1;
					checkbox2.setChecked(false);
					checkbox3.setChecked(false);
				}
			}
		});
		checkbox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					sortOption = 2;
					checkbox.setChecked(false);
					checkbox3.setChecked(false);
				}
			}
		});
		checkbox3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					sortOption = 3;
					checkbox2.setChecked(false);
					checkbox.setChecked(false);
				}
			}
		});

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
					((ListHotels) getActivity()).sortList(sortOption);
					getDialog().dismiss();
			}
		});
		checkSort();
		return pickerSortHotels;
	}

	/**
	 * This calls setChecked with the listeners already attached, so the listener stores the same
	 * value again and clears the other boxes.
	 */
	public void checkSort() {
		switch (sortOption) {
		case 1:
			checkbox.setChecked(true);
			break;
		case 2:
			checkbox2.setChecked(true);
			break;
		case 3:
			checkbox3.setChecked(true);
			break;
		default:
			System.out.println("nieprzewidziana sytuacja");
		}
	}
}
