/*
 * Shows the sample layout in a title-less window and keeps a fixed address in url. One click
 * listener closes the activity, and the other steps mWebView back one page.
 */
package com.calvaren.placeknow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;

public class SampleActivity extends Activity {

    WebView mWebView;
    
    ProgressDialog progressBar;
    
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sample);
        url = "http://www.tourwrist.com/direct_embed/46664";

    }

    private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SampleActivity.this.finish();
        }
    };

    private OnClickListener onActionBarBtnRightClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
                mWebView.goBack();
        }
    };

}
