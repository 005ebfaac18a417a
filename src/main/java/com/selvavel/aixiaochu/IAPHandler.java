/*
 * Handler bound to the looper of the thread that constructs it; it shows a message's obj as a long
 * toast only when what is INIT_FINISH.
 */
package com.selvavel.aixiaochu;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;

	private Activity context;

	public IAPHandler(Activity context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case INIT_FINISH:
			// Concatenating with "" turns a null obj into the text null instead of failing.
			Toast.makeText(context, "" + msg.obj, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
