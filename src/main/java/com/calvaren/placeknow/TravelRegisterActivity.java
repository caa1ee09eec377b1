/*
 * Collects a reservation for an offer: the booker's contact data, one FormularzActionView per
 * participant, two required check boxes and remarks. It posts the result as JSON to
 * "detail/sendReservation". onCreate builds personFromDb participant views and keeps them in
 * formularze in display order. The send button checks the fields group by group, stops at the
 * first failing group with a message, and otherwise builds a SearchUserSendData from the fields
 * and DataManager.CurrentData. WyslijFormularz sends it behind a waiting indicator, stores the
 * reply in CurrentData.formularzResponse and closes the screen on success.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.SharedConnection;
import com.calvaren.data.DataManager;
import com.calvaren.data.Participants;
import com.calvaren.data.SearchUserSendData;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.FormularzActionView;
import com.calvaren.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class TravelRegisterActivity extends BaseActivityWithRestart {

    EditText etName;
    EditText etMail;
    EditText etTelefon;
    EditText etUlicaNumer;
    EditText etKodMiasto;
    EditText etUwagi;
    CheckBox check1;
    CheckBox check2;
    /**
     * Both come from intent extras and default to false. They choose where the offer date, price
     * and transport are read from; when both are false those fields stay unset, and when both are
     * true the trip values win because they are assigned second.
     */
    Boolean trip;
    Boolean bestTrip;
    /**
     * Reset on every click and set when any participant fails the length check.
     */
    Boolean notGood;

    /**
     * Participant views in the order they were added; each was given its loop index through
     * setAction.
     */
    List<FormularzActionView> formularze;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_travel_register);

        // After a restart nothing is built, so formularze and the field references stay null in
        // that instance.
        if(!isRestarting){

            formularze = new ArrayList<FormularzActionView>();

            View viewActionBar = findViewById(R.id.action_bar);
            Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(onActionBarBtnLeftClick);
            TextView textT = (TextView) viewActionBar.findViewById(R.id.textT);
            textT.setText("Formularz rezerwacji");

            etName = (EditText) findViewById(R.id.register_name);
            etMail = (EditText) findViewById(R.id.register_email);
            etTelefon = (EditText) findViewById(R.id.register_telefon_kontaktowy);
            etUlicaNumer = (EditText) findViewById(R.id.register_ulica_numer);
            etKodMiasto = (EditText) findViewById(R.id.register_kod_miasto);
            etUwagi = (EditText) findViewById(R.id.register_uwagi);
            check1 = (CheckBox) findViewById(R.id.checkBox1);
            check2 = (CheckBox) findViewById(R.id.checkBox2);

            Intent i = getIntent();
            bestTrip = i.getBooleanExtra("BestTrip",false);
            trip = i.getBooleanExtra("Trip",false);

            LinearLayout uczestnicyPodrozy = (LinearLayout)findViewById(R.id.lay_osoby);

            // One view per person stored in CurrentData.personFromDb; with 0 no view is added and
            // the participant check later passes trivially.
            for(int liczba=0;liczba < DataManager.CurrentData.personFromDb;liczba++){
                final FormularzActionView c = new FormularzActionView(getApplicationContext());
                c.setAction(liczba);
                uczestnicyPodrozy.addView(c);
                formularze.add(c);
            }

            Button WyslijZgloszenie = (Button)findViewById(R.id.btnWyslijFormularz);
            WyslijZgloszenie.setOnClickListener(onWyslijZgloszenieClick);

        }
    }

    private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener onWyslijZgloszenieClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            notGood = false;

            // The checks run in a fixed order: both check boxes, then email, then contact fields,
            // then participants. The first failure shows its message and nothing is sent.
            if(check1.isChecked()&&check2.isChecked()){

                if(etMail.getText().toString().contains("@")&&etMail.getText().toString().length()>5){

                    // Phone, name, street and code-city each need at least 2 characters; a single
                    // character fails.
                    if(etTelefon.getText().toString().length()>1&&
                            etName.getText().toString().length()>1&&
                            etUlicaNumer.getText().toString().length()>1&&
                            etKodMiasto.getText().toString().length()>1){



                        SearchUserSendData params = new SearchUserSendData();

                        params.userName = etName.getText().toString();
                        params.userEmail = etMail.getText().toString();
                        params.userPhone = etTelefon.getText().toString();
                        params.userAddress = etUlicaNumer.getText().toString();
                        params.userCodeNCity = etKodMiasto.getText().toString();


                        List<Participants> currentParticipants = new ArrayList<Participants>();
                        for(FormularzActionView item:formularze){
                            currentParticipants.add(item.getData());
                        }

                        params.participants = currentParticipants;

                        // The loop does not stop early; any participant whose name or birth is
                        // shorter than 2 characters flags the whole form.
                        for(Participants t:currentParticipants){
                            if(t.name.length()<2){
                                notGood = true;
                            }
                            if(t.birth.length()<2){
                                notGood = true;
                            }
                        }

                        if(notGood){
                            Utils.ShowMessage("Uzupełnij dane w punkcie II", Gravity.CENTER);
                            return;
                        }

                        params.content = etUwagi.getText().toString();
                        // All three agreement flags are set to 1 without further checks; this line
                        // is only reached once both check boxes are ticked.
                        params.agreement1 = 1;
                        params.agreement2 = 1;
                        params.agreement3 = 1;

                        // Code and title come from shared state set before this screen was opened,
                        // not from the intent.
                        params.offerCode = DataManager.CurrentData.kodWycieczkiDoFormularza;
                        params.offerTitle = DataManager.CurrentData.tytulWycieczkiDoFormularza;
                        if(bestTrip){
                            params.offerDateFrom = DataManager.CurrentData.bestTripDoFormularza.o_b_datefr;
                            params.offerPrice = DataManager.CurrentData.bestTripDoFormularza.o_b_price;
                            params.offerTransport = DataManager.CurrentData.bestTripDoFormularza.o_b_trans;
                        }
                        if(trip){
                            params.offerDateFrom = DataManager.CurrentData.tripDoFormularza.t_datefrom;
                            params.offerPrice = DataManager.CurrentData.tripDoFormularza.t_bprice;
                            params.offerTransport = DataManager.CurrentData.tripDoFormularza.t_transport;
                        }

                        // SearchUserSendData is passed as the varargs array, of which the task
                        // sends only the first element.
                        new WyslijFormularz(TravelRegisterActivity.this).execute(params);

                    }else{
                        Utils.ShowMessage("Uzupełnij dane w punkcie I",Gravity.CENTER);
                    }

                }else{

                    Utils.ShowMessage("Wpisz poprawny adres email",Gravity.CENTER);
                }

            }else{

                Utils.ShowMessage("Musisz wyrazić zgodę w punkcie IV",Gravity.CENTER);
            }
        }
    };

    class WyslijFormularz extends AsyncTaskWithWaiterAndException<SearchUserSendData,Void,Void> {

        public WyslijFormularz(FragmentActivity parent){
            super(parent);
        }

        @Override
        public Void DoBackgroundWork(SearchUserSendData... params) throws Exception {

            // The reply body is read as a String and kept in shared state; an exception here
            // routes to HandleException instead of closing the screen.
            DataManager.CurrentData.formularzResponse =  SharedConnection.Connection.PostDataWithJson("detail/sendReservation", String.class, params[0]);

            return null;
        }

        @Override
        public void HandleException(Exception ex) {
            Utils.ShowMessage(R.string.nodata, Gravity.CENTER);

        }
        @Override
        public void HandleCorrectResult(Void result) {

            Utils.ShowMessage("Dziękujemy, formularz został przesłany");
            // finish runs only on success, so after a failed send the form and its entries remain
            // for another try.
            finish();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same analytics start/stop pairing as in the other activities: the context is set first,
        // then the start or stop is recorded.
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getInstance().activityStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getInstance().activityStop(this);

    }
}
