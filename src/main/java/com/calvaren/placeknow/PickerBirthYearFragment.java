/*
 * Shows a borderless dialog listing the years 1940 to 2010 and closes it on any tap; only when the
 * "isEditAccount" argument is true is the tapped year handed to the hosting AccountActivity first.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class PickerBirthYearFragment extends DialogFragment {
	String text;
	Boolean isEditAccount;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog pickerBirthYear=new Dialog(getActivity(),R.style.Dialog_No_Border);
		
		// getArguments() must return a bundle, so the caller has to set arguments before showing
		// the dialog; a missing key means false.
		isEditAccount=getArguments().getBoolean("isEditAccount", false);
		
		LayoutInflater inflater=getActivity().getLayoutInflater();
		View aView=inflater.inflate(R.layout.picker_birthyear, null);
		
		pickerBirthYear.setContentView(aView);
		
		ArrayList<String> birthYearList=new ArrayList<String>();
		// The upper bound is exclusive, giving 71 entries from "1940" to "2010", all as strings.
		for(int i=1940;i<2011;i++)
			{birthYearList.add(String.valueOf(i));}
		
		final ListView listView=(ListView)aView.findViewById(R.id.listViewOpinions);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,birthYearList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	          final String item = (String) parent.getItemAtPosition(position);
	          
	          // Both branches dismiss; only editing mode passes the year on, and then the host
	          // must be an AccountActivity or the cast throws.
	          if(!isEditAccount) getDialog().dismiss();
	          else if(isEditAccount)
	        	  {
	        	  	((AccountActivity) getActivity()).fillBirthYear(item);
	        	  	getDialog().dismiss();
	        	  }
	          
	        }
	      });
		
		return pickerBirthYear;
	}
}
