/*
 * Shows a borderless dialog with eleven check boxes for picking a place sort order, and reports
 * the pick to the host activity. The starting choice comes from the "sortOption" argument. Each
 * box's listener clears every box, records that box's index in sortOption and then calls checkSort
 * to re-check the matching box, so only one box stays checked. Pressing OK hands sortOption to
 * ListPlaces.sortList, while Cancel only closes the dialog.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class PickerSortPlaces extends DialogFragment {
	
	/**
	 * Index of the chosen sort, 0 to 10 for the eleven boxes; it starts as the "sortOption"
	 * argument, or 99 when that key is absent, and 99 matches no box.
	 */
	int sortOption;
	/**
	 * Label of the box the user last checked, set in each listener.
	 */
	String text;
	
	/**
	 * Boxes option0 to option10 of the layout; the number in each field name equals the sortOption
	 * value that box stands for.
	 */
	CheckBox checkbox0;
	CheckBox checkbox1;
	CheckBox checkbox2;
	CheckBox checkbox3;
	CheckBox checkbox4;
	CheckBox checkbox5;
	CheckBox checkbox6;
	CheckBox checkbox7;
	CheckBox checkbox8;
	CheckBox checkbox9;
	CheckBox checkbox10;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
		// getArguments() must be non-null here, so callers must set arguments before showing the
		// dialog; a missing key gives 99 and leaves every box unchecked at start.
		sortOption = getArguments().getInt("sortOption", 99);
		
		// Inflated with a null parent because the dialog has no view yet; setContentView then
		// attaches it.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.picker_sort_places, null);
		dialog.setContentView(view);
		
		
		checkbox0 = (CheckBox) view.findViewById(R.id.option0);
		checkbox1 = (CheckBox) view.findViewById(R.id.option1);
		checkbox2 = (CheckBox) view.findViewById(R.id.option2);
		checkbox3 = (CheckBox) view.findViewById(R.id.option3);
		checkbox4 = (CheckBox) view.findViewById(R.id.option4);
		checkbox5 = (CheckBox) view.findViewById(R.id.option5);
		checkbox6 = (CheckBox) view.findViewById(R.id.option6);
		checkbox7 = (CheckBox) view.findViewById(R.id.option7);
		checkbox8 = (CheckBox) view.findViewById(R.id.option8);
		checkbox9 = (CheckBox) view.findViewById(R.id.option9);
		checkbox10 = (CheckBox) view.findViewById(R.id.option10);
		
		
		// All eleven listeners follow the same steps with their own index: clear every box, then,
		// only if this box was just checked, store its index and call checkSort to check it again,
		// since uncheckedAll cleared it too. Example: with box 2 checked, tapping box 5 clears
		// all, sets sortOption to 5 and re-checks box 5. Tapping a checked box to uncheck it only
		// clears all boxes and keeps the old sortOption, which OK would still apply.
		checkbox0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Boxes whose state changes here fire their own listeners with isChecked false;
            	// those only clear again and never change sortOption.
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 0;
                		checkSort();
            		
            		
            		// The cast requires the box label to be a String.
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 1;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 2;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 3;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 4;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 5;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 6;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 7;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 8;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 9;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		checkbox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	uncheckedAll();
            	if (isChecked) {
            		
            			sortOption = 10;
                		checkSort();
            		
            		
            		text = (String) buttonView.getText();
            		
			}
            }
        });
		
		
		// Cancel closes without calling back to the activity.
		Button negative = (Button)view.findViewById(R.id.tvCancel);
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		Button positive = (Button)view.findViewById(R.id.tvOk);
		// The host activity must be a ListPlaces or the cast throws ClassCastException; if no box
		// was ever checked, the starting value, possibly 99, is what gets passed.
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((com.calvaren.placeknow.ListPlaces)getActivity()).sortList(sortOption);	
				getDialog().dismiss();
			}
		});
		// Runs after the listeners are attached, so checking the starting box also fires its
		// listener, which clears all boxes, sets the same index again and re-checks it.
		checkSort();
		return dialog;
	}
	/**
	 * Checks the one box whose number equals sortOption and never unchecks the others, so callers
	 * clear first when needed. Values outside 0 to 10, such as the default 99, only print a
	 * message and leave the boxes as they are.
	 */
	public void checkSort () {
		switch (sortOption) {

		case 0:
			checkbox0.setChecked(true);
			break;
		case 1:
			checkbox1.setChecked(true);
			break;
		case 2:
			checkbox2.setChecked(true);
			break;
		case 3:
			checkbox3.setChecked(true);
			break;
		case 4:
			checkbox4.setChecked(true);
			break;
		case 5:
			checkbox5.setChecked(true);
			break;
		case 6:
			checkbox6.setChecked(true);
			break;
		case 7:
			checkbox7.setChecked(true);
			break;
		case 8:
			checkbox8.setChecked(true);
			break;
		case 9:
			checkbox9.setChecked(true);
			break;
		case 10:
			checkbox10.setChecked(true);
			break;
		default:
			System.out.println("nieprzewidziana sytuacja");
			break;

		}
	}
	
	/**
	 * Clears all eleven boxes; each box that changes state fires its own listener with isChecked
	 * false.
	 */
	public void uncheckedAll() {
		checkbox0.setChecked(false);
		checkbox1.setChecked(false);
		checkbox2.setChecked(false);
		checkbox3.setChecked(false);
		checkbox4.setChecked(false);
		checkbox5.setChecked(false);
		checkbox6.setChecked(false);
		checkbox7.setChecked(false);
		checkbox8.setChecked(false);
		checkbox9.setChecked(false);
		checkbox10.setChecked(false);
	}
}
