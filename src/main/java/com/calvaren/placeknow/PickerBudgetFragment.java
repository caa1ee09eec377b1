/*
 * Offers three budget labels as check boxes that behave as a single choice, preselected from the
 * "bitBudget" argument. The box listeners keep the last checked label in text. In account-editing
 * mode, OK maps that label back to an index 0 to 2 and passes both to the hosting AccountActivity
 * before closing, while Cancel just closes.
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

public class PickerBudgetFragment extends DialogFragment {
	/**
	 * Label of the box most recently checked; unchecking a box does not clear it.
	 */
	String text;
	Boolean isEditAccount;
	int bitBudget;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog pickerBudget=new Dialog(getActivity(),R.style.Dialog_No_Border);
		
		isEditAccount=getArguments().getBoolean("isEditAccount", false);
		// Expected 0, 1 or 2; the default 99, or any other value, leaves all boxes unchecked.
		bitBudget=getArguments().getInt("bitBudget", 99);
		
		LayoutInflater inflater=getActivity().getLayoutInflater();
		View aView=inflater.inflate(R.layout.picker_budget, null);
		
		pickerBudget.setContentView(aView);
		
		final CheckBox checkbox = (CheckBox)aView.findViewById(R.id.option1);
		final CheckBox checkbox2 = (CheckBox)aView.findViewById(R.id.option2);
		final CheckBox checkbox3 = (CheckBox)aView.findViewById(R.id.option3);

		// Checking a box unchecks the other two. Those unchecks call their own listeners with
		// isChecked false, which do nothing, so the calls don't cascade.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (isChecked){text=(String) buttonView.getText();
		    		checkbox2.setChecked(false);
		    		checkbox3.setChecked(false);}
		    }
		});
		
		checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (isChecked){text=(String) buttonView.getText();
		    		checkbox.setChecked(false);
		    		checkbox3.setChecked(false);}
		    }
		});
		
		checkbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (isChecked){text=(String) buttonView.getText();
		    		checkbox2.setChecked(false);
		    		checkbox.setChecked(false);}
		    }
		});
		
		// Runs after the listeners are attached, so the preselected box also sets text. For
		// example, bitBudget 1 checks option2 and text becomes its label, so OK can succeed
		// without a tap.
		if(bitBudget==0)
			checkbox.setChecked(true);
		else if(bitBudget==1)
			checkbox2.setChecked(true);
		else if(bitBudget==2)
			checkbox3.setChecked(true);
		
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
				
				// The label is matched against string resources to recover the index. If no box is
				// checked or the label matches none of them, the dialog stays open.
				if(isEditAccount && text!=null && (checkbox.isChecked() || checkbox2.isChecked() || checkbox3.isChecked()))
				{if(text.equals(getString(R.string.small)))
					{((AccountActivity) getActivity()).fillBudget(text,0);getDialog().dismiss();}
				// These are separate ifs rather than else-if: each resource is compared in turn,
				// and the matching one calls fillBudget with its index.
				if(text.equals(getString(R.string.medium)))
					{((AccountActivity) getActivity()).fillBudget(text,1);getDialog().dismiss();}
				if(text.equals(getString(R.string.high)))
					{((AccountActivity) getActivity()).fillBudget(text,2);getDialog().dismiss();}}
			}
		});
		
		return pickerBudget;
	}
}
