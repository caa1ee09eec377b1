// Stand-in for the Facebook SDK 3 class com.facebook.widget.FacebookDialog: only the result
// callback types that screens hand to UiLifecycleHelper.onActivityResult. No dialog is ever shown.
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
		private PendingCall() {
		}
	}

	private FacebookDialog() {
	}
}
