/*
 * Robolectric tests that drive AppActivity through its static entry points and its mListener
 * billing listener, with stubs in place of the SDKs, the native library and the game server. Each
 * test gets a freshly set-up activity and an empty ShadowJniHelper.calls. It then checks the
 * recorded jniHelper calls, the MobileAgent log lines and the latest toast or dialog. Posted work
 * runs only when the main looper is idled, and server answers come later, so tests idle after each
 * step or poll with waitFor.
 */
package com.selvavel.aixiaochu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * The message the redeem error dialog is expected to show for bad codes, malformed answers and
	 * failed requests alike.
	 */
	private static final String ERROR = "兑换码错误或没有网络连接。";
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void launch() {
		// calls is static and outlives each test, so clearing it first keeps counts such as size()
		// == 2 local to one test.
		ShadowJniHelper.calls.clear();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		// Messages posted to the main looper during setup run only once it is idled.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 seconds), idling the looper each round so
	 * posted results land, then fails unless done holds.
	 */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private boolean called(String call) {
		return ShadowJniHelper.calls.contains("jniHelper." + call);
	}

	private boolean analytics(String msg) {
		return ShadowLog.getLogsForTag("MobileAgent").stream().anyMatch(l -> l.msg.equals(msg));
	}

	/**
	 * Gives null when the latest dialog is closed, so a wait cannot match a dialog that was
	 * already dismissed; the dialog is assumed to be an AlertDialog.
	 */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.isShowing() ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
	}

	@Test
	public void launchShowsGlViewInitToastAndTellsAnalytics() {
		assertTrue(shadowOf(activity).getContentView() instanceof Cocos2dxGLSurfaceView);
		assertEquals("billing ready", ShadowToast.getTextOfLatestToast());
		assertTrue(analytics("onEvent app_onResume"));
	}

	@Test
	public void createFileSendsAnExistingFolder() {
		AppActivity.CreateFile();
		idle();
		String path = activity.getExternalFilesDir(null).getAbsolutePath();
		assertTrue(called("SendVersionResource(" + path + ")"));
		assertTrue(new File(path).isDirectory());
	}

	@Test
	public void purchaseSendsPaycodeOnlyWhenPaid() {
		// The billing stub answers every order with 401 and no info, which must send nothing to
		// the native side.
		AppActivity.Purchase("30000883960101");
		idle();
		assertTrue(ShadowJniHelper.calls.isEmpty());

		IAPListener listener = ReflectionHelpers.getField(activity, "mListener");
		HashMap<String, String> info = new HashMap<>();
		for (int code : new int[] { 102, 1001 }) {
			info.put("Paycode", "code" + code);
			listener.onBillingFinish(code, info);
			assertTrue(called("SendInfoPur(code" + code + ")"));
		}
		// A blank paycode and a null info map must both send nothing, leaving only the two earlier
		// calls.
		info.put("Paycode", " ");
		listener.onBillingFinish(102, info);
		listener.onBillingFinish(104, null);
		assertEquals(2, ShadowJniHelper.calls.size());
	}

	@Test
	public void gameOutPausesAnalyticsAndFinishes() {
		AppActivity.GameOut();
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(analytics("onPause"));
	}

	@Test
	public void pauseAndDestroyTellAnalytics() {
		controller.pause().stop().destroy();
		assertTrue(analytics("onEvent app_onPause"));
		assertTrue(analytics("onEvent app_Destroy"));
	}

	@Test
	public void getAppVersionNameReadsTheManifest() {
		activity.getAppVersionName(activity);
		assertEquals("1.0", AppActivity.versionName);
		assertEquals(1, AppActivity.versioncode);
	}

	@Test
	public void serverTimeOrErrorWithoutNetwork() throws Exception {
		GameServer server = new GameServer();
		try {
			AppActivity.getTimeFromService();
			idle();
			// The server formats the current time as yyyy-MM-dd HH:mm:ss, and it must reach
			// SendNet unchanged.
			waitFor(() -> ShadowJniHelper.calls.stream()
					.anyMatch(c -> c.matches("jniHelper\\.SendNet\\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\)")));

			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Removing the active network makes the next call take the no-network path.
			shadowOf(cm).setActiveNetworkInfo(null);
			AppActivity.getTimeFromService();
			idle();
			waitFor(() -> called("SendNet(error)"));
		} finally {
			server.stop();
		}
	}

	/**
	 * Opens the code dialog, types code into its EditText and presses OK; it does not wait for the
	 * server's reply.
	 */
	private void redeem(String code) {
		AppActivity.duihuanmaservice();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void giftCodeGivesCoinsOnce() throws Exception {
		GameServer server = new GameServer();
		try {
			redeem("GIFT100");
			waitFor(() -> "100".equals(dialogMessage()));
			assertTrue(called("BuyResultCode(100)"));
			// The server removes a code once it is redeemed, so a second try answers 0 coins and
			// must show the error.
			redeem("GIFT100");
			waitFor(() -> ERROR.equals(dialogMessage()));
			redeem("");
			waitFor(() -> ERROR.equals(dialogMessage()));
			assertEquals(1, ShadowJniHelper.calls.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void malformedRedeemAnswersShowTheError() {
		// An empty answer, one without brackets, and zero or negative coins must each show the
		// error and credit nothing.
		for (String answer : new String[] { "", "param1", "[param1,0]", "[param1,-5]" }) {
			activity.ParseHttpString(answer);
			idle();
			assertEquals(ERROR, dialogMessage());
			// Dismissing means the next round's check sees a new dialog, not this one still
			// showing.
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertTrue(ShadowJniHelper.calls.isEmpty());
	}

	@Test
	public void removeDialogAndBillingResultsDismissTheProgressDialog() throws Exception {
		// Listens on the server's port but never accepts, so each DuihuanMa request stalls and its
		// progress dialog stays up until a dismisser closes it.
		ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		IAPListener listener = ReflectionHelpers.getField(activity, "mListener");
		HashMap<String, String> info = new HashMap<>();
		info.put("LeftDay", "3");
		Runnable[] dismissers = { AppActivity::removeDialog, () -> listener.onQueryFinish(101, info),
				() -> listener.onUnsubscribeFinish(401) };
		try {
			for (Runnable dismiss : dismissers) {
				activity.DuihuanMa("HELD");
				idle();
				Dialog progress = ShadowDialog.getLatestDialog();
				assertTrue(progress.isShowing());
				dismiss.run();
				idle();
				assertFalse(progress.isShowing());
			}
		} finally {
			// Closing the socket ends the held connections, so each request is expected to fail
			// into its own error dialog.
			silent.close();
		}
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.filter(d -> ERROR.equals(shadowOf((AlertDialog) d).getMessage())).count() == dismissers.length);
	}
}
