// Stand-in for the host: Android's part, under Robolectric, and the calls of the game's native side. Starts the
// game-server stand-in and AppActivity, then reads standard input a line a call: a public static method of
// AppActivity and its arguments. While the dialog with a text field shows, a line is typed into it and OK pressed.
package com.selvavel.aixiaochu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeSide {
	private Toast toast;
	private Dialog dialog;
	private int logged;

	@Test
	public void run() throws Exception {
		GameServer server = new GameServer();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		settle(before);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!controller.get().isFinishing() && (line = in.readLine()) != null) {
			before = Thread.getAllStackTraces().keySet();
			EditText field = textField();
			if (field != null) {
				field.setText(line);
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			} else if (!line.isBlank()) {
				call(line.trim().split("\\s+"));
			}
			settle(before);
		}
		if (controller.get().isFinishing()) {
			System.out.println("the activity finished");
		}
		controller.pause().stop().destroy();
		settle(before);
		server.stop();
	}

	private static void call(String[] words) {
		for (Method method : AppActivity.class.getMethods()) {
			if (method.getName().equals(words[0]) && Modifier.isStatic(method.getModifiers())
					&& method.getParameterCount() == words.length - 1) {
				Object[] args = new Object[words.length - 1];
				for (int i = 0; i < args.length; i++) {
					args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
				}
				try {
					method.invoke(null, args);
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
				return;
			}
		}
		System.out.println("no such call: " + String.join(" ", words));
	}

	private EditText textField() {
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		View view = shadowOf((AlertDialog) dialog).getView();
		return view instanceof EditText ? (EditText) view : null;
	}

	/** Runs the main looper, waits (bounded) for the threads that the call started, and prints a new toast or dialog. */
	private void settle(Set<Thread> before) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Thread.getAllStackTraces().keySet().stream().allMatch(t -> t.isDaemon() || before.contains(t))) {
				break;
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<LogItem> analytics = ShadowLog.getLogsForTag("MobileAgent");
		for (; logged < analytics.size(); logged++) {
			System.out.println("MobileAgent." + analytics.get(logged).msg);
		}
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
			dialog = ShadowDialog.getLatestDialog();
			System.out.println("dialog: " + (textField() != null ? "(a text field: type the next line into it)"
					: shadowOf((AlertDialog) dialog).getMessage()));
		}
	}
}
