/*
 * Inflates one participant row into itself and keeps its number label, two text fields and two
 * radio buttons. setAction only sets the shown number, and getData reads the fields into a new
 * Participants on each call. Nothing is stored between calls, so the values returned are those in
 * the fields at the moment of the call.
 */
package com.calvaren.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaren.data.Participants;
import com.calvaren.placeknow.R;

/**
 * Form row for one travelling participant: name, date of birth and sex. Call setAction after
 * construction with the participant's index, counted from 0.
 */
public class FormularzActionView extends RelativeLayout {
	TextView numer;
	EditText imieNazwisko, dataUrodzenia;
	RadioButton kobieta, mezczyzna;

	public FormularzActionView(Context context) {
		super(context);
		// Passing this as the root attaches the row's views to this layout, so the lookups below
		// find them.
		View p = LayoutInflater.from(context).inflate(R.layout.row_formularz, this);
		numer = (TextView) p.findViewById(R.id.formularz_numer);
		imieNazwisko = (EditText) p.findViewById(R.id.formularz_imie_nazwisko);
		dataUrodzenia = (EditText) p.findViewById(R.id.formularz_data_urodzenia);
		kobieta = (RadioButton) p.findViewById(R.id.formularz_kobieta);
		mezczyzna = (RadioButton) p.findViewById(R.id.formularz_mezczyzna);
	}

	/**
	 * The row shows its number counted from 1, so index 0 is participant 1.
	 */
	public void setAction(int index) {
		numer.setText(String.valueOf(index + 1));
	}

	/**
	 * Values are never null: empty fields give "". sex is "f" or "m", or "" when neither is
	 * chosen.
	 */
	public Participants getData() {
		Participants participant = new Participants();
		// Copied as typed; no trimming or date check happens here.
		participant.name = imieNazwisko.getText().toString();
		participant.birth = dataUrodzenia.getText().toString();
		if (kobieta.isChecked())
			participant.sex = "f";
		else if (mezczyzna.isChecked())
			participant.sex = "m";
		else
			participant.sex = "";
		return participant;
	}
}
