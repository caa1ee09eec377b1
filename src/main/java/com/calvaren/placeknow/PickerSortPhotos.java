/*
 * Shows a borderless dialog where two checkboxes act as a single choice of photo sort order 1 or
 * 2, preset from the sortOption argument by checkSort. OK finds the fragment tagged
 * ImageGridActivity in the host's support fragment manager, closes the dialog and calls sortList
 * on that fragment. That fragment must therefore be an ImageGridFragment. Cancel only closes.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

public class PickerSortPhotos extends DialogFragment {
	int sortOption;
	CheckBox checkbox;
	CheckBox checkbox2;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog pickerSortPhotos = new Dialog(getActivity(),
				R.style.Dialog_No_Border);

		// A missing argument gives 99, which falls to the default case in checkSort: no box is
		// checked, a message is printed, and 99 is kept unless the user chooses.
		sortOption = getArguments().getInt("sortOption", 99);

		View aView = getActivity().getLayoutInflater().inflate(
				R.layout.picker_sort_photos, null);
		pickerSortPhotos.setContentView(aView);

		checkbox = (CheckBox) aView.findViewById(R.id.option1);
		checkbox2 = (CheckBox) aView.findViewById(R.id.option2);
		// Checking either box stores its number and unchecks the other. The other box's listener
		// ignores the resulting false, so no loop occurs.
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sortOption = 1;
					checkbox2.setChecked(false);
				}
			}
		});
		checkbox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					sortOption = 2;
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
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("ImageGridActivity");
				getDialog().dismiss();
				((ImageGridFragment) fragment).sortList(sortOption);
			}
		});
		// This must come after both checkbox fields and listeners are set, because setChecked
		// would otherwise reach null fields. For example, with sortOption 2, box 2 is checked, the
		// listener stores 2 again and unchecks box 1.
		checkSort();
		return pickerSortPhotos;
	}

	public void checkSort() {
		switch (sortOption) {
		case 1:
			checkbox.setChecked(true);
			break;
		case 2:
			checkbox2.setChecked(true);
			break;
		default:
			System.out.println("nieprzewidziana sytuacja");
		}
	}
}
