/*
 * Shows a borderless dialog listing DataManager.CurrentData.categories.categories through a
 * CategoryAdapter, which also receives this fragment. No click listener is set on the list here,
 * so any reaction to a pick rests with the adapter.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.calvaren.data.CategoryAdapter;
import com.calvaren.data.DataManager;

public class PickerCategory extends DialogFragment {
	Boolean isEditPhoto;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog pickerCategory=new Dialog(getActivity(),R.style.Dialog_No_Border);
		
		LayoutInflater inflater=getActivity().getLayoutInflater();
		
		// Read from the arguments bundle, which must be set; a missing key gives false.
		isEditPhoto=getArguments().getBoolean("isEditPhoto", false);
		
		View aView=inflater.inflate(R.layout.picker_category, null);
		
		pickerCategory.setContentView(aView);
		
		final ListView listView=(ListView) aView.findViewById(R.id.listViewOpinions);
		CategoryAdapter adapter=new CategoryAdapter(getActivity(),DataManager.CurrentData.categories.categories,this);
		listView.setAdapter(adapter);
		
		return pickerCategory;
	}
}
