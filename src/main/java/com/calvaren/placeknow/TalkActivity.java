/*
 * Shows a conversation with the partner whose id is in DataManager.CurrentData.partnerToTalk and
 * lets the user send it messages. onCreate wires the views once, binds the shared talk.messages
 * list unless the screen was opened with isFromCommunity, and starts MarkAsRead when
 * isNewMessenger is set. A send runs SendTalkMessage in the background. On success the plain path
 * appends the sent message to the shared list, while the community path chains
 * DownloadMessageTalkFromCommunity, which reloads the talk and builds a fresh adapter. Every task
 * reads and writes the static DataManager.CurrentData instead of passing results back.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithExceptionHandler;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.TalkAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class TalkActivity  extends BaseActivityWithRestart {

    /**
     * Read once from the intent extra, defaulting to false; it decides whether a successful send
     * appends locally or downloads the whole talk again.
     */
    Boolean isFromCommunity;

    ListView listViewTalk;
    TalkAdapter adapterTalk;
    EditText inputMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws; the
        // layout brings its own action bar view instead.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_talk);

        // When BaseActivityWithRestart reports a restart, all setup is skipped, so in that
        // instance no listener is attached and the view fields keep their defaults.
        if(!isRestarting) {
            isFromCommunity = getIntent().getBooleanExtra("isFromCommunity",false);

            View viewActionBar = findViewById(R.id.action_bar);
            Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(onActionBarBtnLeftClick);
            TextView textT = (TextView) viewActionBar.findViewById(R.id.textT);
            textT.setText(R.string.talk);

            listViewTalk = (ListView) findViewById(R.id.listViewTalk);

            // In the community case the list is left without an adapter until
            // DownloadMessageTalkFromCommunity succeeds.
            if(!isFromCommunity){
                adapterTalk = new TalkAdapter(this, DataManager.CurrentData.talk.messages);
                listViewTalk.setAdapter(adapterTalk);
                // Jumps to the newest message; with 3 messages the selection is index 2.
                listViewTalk.setSelection(adapterTalk.getCount()-1);
            }

            Button btnSendMessage = (Button) findViewById(R.id.btnSendMessage);
            btnSendMessage.setOnClickListener(onSendMessageClick);

            inputMsg = (EditText) findViewById(R.id.inputMsg);

            // Fire-and-forget: the success handler does nothing and a failure only shows the
            // nodata message.
            if(DataManager.CurrentData.isNewMessenger){
                RestInputParams nameValuePairs = new RestInputParams();
                nameValuePairs.add(new BasicNameValuePair("partnerId", String.valueOf(DataManager.CurrentData.partnerToTalk)));
                new MarkAsRead().execute(nameValuePairs);
            }
        }
    }

    @Override
    public void onDestroy(){
        // The adapter is detached only when CurrentData and its talk exist and the message list is
        // not empty.
        if(DataManager.CurrentData!=null && DataManager.CurrentData.talk!=null && Utils.NotEmpty(DataManager.CurrentData.talk.messages)){
            listViewTalk.setAdapter(null);

        }
        super.onDestroy();
    }

    /**
     * Marks the conversation identified by the partnerId parameter as read through DataManager;
     * unlike the other tasks it shows no waiting indicator.
     */
    class MarkAsRead  extends AsyncTaskWithExceptionHandler<RestInputParams, Void, BaseResponse> {

        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... nameValuePairs) throws Exception {
            DataManager.CurrentData.MarkMessageAsRead(nameValuePairs);
            return null;
        }

        @Override
        public void HandleException(Exception ex) {
            Utils.ShowMessage(R.string.nodata, Gravity.CENTER);

        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {
        }
    }

    private OnClickListener onSendMessageClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String msgToSend = inputMsg.getText().toString();
            // Only an empty input is rejected here; any non-empty text goes to the server.
            if(msgToSend.length()>0 ){
                RestInputParams nameValuePairs = new RestInputParams();
                nameValuePairs.add(new BasicNameValuePair("messageContent", msgToSend));
                // The receiver id is the same partnerToTalk used for marking as read and for
                // downloading the talk.
                nameValuePairs.add(new BasicNameValuePair("modUsersUserIdReceiver", String.valueOf(DataManager.CurrentData.partnerToTalk)));

                new SendTalkMessage(TalkActivity.this).execute(nameValuePairs);


            }else{
                Utils.ShowMessage(R.string.message_must_contain_at_least_1_char_and_maximum_100_chars,Gravity.CENTER);
            }
        }
    };

    /**
     * Sends one message behind a waiting indicator tied to the parent; ctx is kept so the success
     * path can hide the keyboard or start the follow-up download.
     */
    class SendTalkMessage extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

        FragmentActivity ctx;
        public SendTalkMessage(FragmentActivity parent){
            super(parent);
            ctx = parent;
        }

        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... nameValuePairs) throws Exception {

            DataManager.CurrentData.SendTalkMessage(nameValuePairs);

            return null;
        }

        @Override
        public void HandleException(Exception ex) {
            Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {

            if(isFromCommunity){
                RestInputParams nameValuePairs = new RestInputParams();
                nameValuePairs.add(new BasicNameValuePair("partnerId", String.valueOf(DataManager.CurrentData.partnerToTalk)));
                new DownloadMessageTalkFromCommunity(ctx).execute(nameValuePairs);
            }else{
                // Takes the message from CurrentData.sendMessage, so that field must hold the sent
                // message once the background call returns.
                DataManager.CurrentData.talk.messages.add(DataManager.CurrentData.sendMessage.message);
                adapterTalk.notifyDataSetChanged();
                listViewTalk.setSelection(adapterTalk.getCount()-1);
                Utils.HideKeyboard(ctx);
                inputMsg.setText("");
            }
        }

    }

    /**
     * Downloads the whole talk for partnerId into CurrentData.talk, then rebinds the list to it.
     */
    class DownloadMessageTalkFromCommunity extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{


        FragmentActivity ctx;

        public DownloadMessageTalkFromCommunity(FragmentActivity parent){
            super(parent);
            ctx = parent;
        }

        //stuff to do in non UI thread
        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... nameValuePairs) throws Exception {

            DataManager.CurrentData.DownloadTalk(nameValuePairs);

            return null;
        }

        //stuff to do when there is exception
        @Override
        public void HandleException(Exception ex) {
            Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
        }

        //stuff to do when everything is ok
        @Override
        public void HandleCorrectResult(BaseResponse result) {
            // A new adapter is built every time, because on the community path none was set in
            // onCreate.
            adapterTalk = new TalkAdapter(ctx, DataManager.CurrentData.talk.messages);
            listViewTalk.setAdapter(adapterTalk);
            adapterTalk.notifyDataSetChanged();
            listViewTalk.setSelection(adapterTalk.getCount()-1);
            Utils.HideKeyboard(ctx);
            // Clearing the input only after success keeps the text available for a retry when the
            // request fails.
            inputMsg.setText("");
        }

    }

    private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The context is set before recording the start, and onStop repeats the same pair so
        // analytics sees matching start and stop events.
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
