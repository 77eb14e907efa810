/*
 * Robolectric tests that drive the loading activity against a local HTTP server serving files from
 * a folder, with the JVM's HTTP proxy properties pointing at it so the activity's picture request
 * reaches it. Each test builds the activity, waits by polling and idling the main looper, then
 * inspects the picture dialog and the intents the activity starts. The tests expect the "stubs"
 * folder to hold the picture and "src" not to, so there the server answers 404. The server is
 * stopped after every test, so each test must call build first.
 */
package brilevel.Piano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import ads.AdServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class loadingTest {
	/**
	 * The page a tapped picture must open, compared verbatim with the intent's data.
	 */
	static final String AD_PAGE = "http://www.ads.example/cc/1/scapp.htm";
	HttpServer server;

	// The stand-in answers Util's request for http://src.example/img/so.png as its HTTP proxy.
	ActivityController<loading> build(String root) throws Exception {
		// The server binds port 0, so the proxy properties below are read from the address it
		// actually got.
		server = AdServer.start(new File(root));
		// Java's HTTP protocol handler reads these properties, so plain http URLs reach the local
		// server, which serves by URL path alone.
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// Returns the controller unstarted, so a test can run only some lifecycle steps, as the
		// late-picture test does.
		return Robolectric.buildActivity(loading.class);
	}

	loading start(String root) throws Exception {
		return build(root).setup().get();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 seconds, and fails the assertion if the condition
	 * still does not hold.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Robolectric's paused main looper runs posted tasks only when idled, so without this
			// the downloaded picture would never reach the UI.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static ViewGroup popup(Dialog d) {
		// Child 0 of the popup's root is the picture and child 1 the control that closes it, as
		// the tests below rely on.
		return (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	Intent tapPicture() throws Exception {
		loading a = start("stubs");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		popup(d).getChildAt(0).performClick();
		assertFalse(d.isShowing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsAdThenHandsOnToMeun() throws Exception {
		// Makes starting an activity missing from the manifest fail, so the hand-off also checks
		// that meun is declared.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		loading a = start("stubs");
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
		Dialog d = ShadowDialog.getLatestDialog();
		// A touch outside the popup must leave it showing.
		d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(d.isShowing());
		ImageView picture = (ImageView) popup(d).getChildAt(0);
		// Confirms the dialog shows the downloaded bitmap, which must be 16 pixels wide.
		assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		popup(d).getChildAt(1).performClick();
		assertFalse(d.isShowing());

		waitFor(a::isFinishing);
		assertEquals(new ComponentName(a, meun.class), shadowOf(a).getNextStartedActivity().getComponent());
	}

	@Test
	public void pictureArrivingAfterSplashHasFinishedShowsNoDialog() throws Exception {
		// Only create runs before finish, so the picture arrives after the splash has finished.
		build("stubs").create().get().finish();
		// The main looper runs nothing until idled: wait until Util's download has posted its picture.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		// Something must have been posted within the wait, or the check below would prove nothing.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void tapOnPictureOpensAdPageInNewTask() throws Exception {
		Intent it = tapPicture();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(AD_PAGE, it.getDataString());
		// Masks out FLAG_ACTIVITY_NEW_TASK; a nonzero result means the flag is set.
		assertNotEquals(0, it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no handler registered, the intent must stay implicit.
		assertNull(it.getComponent());
	}

	@Test
	public void browserIntentNamesSystemApp() throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = "sys.browser";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		// FLAG_SYSTEM marks the package as a system app, which the test expects the activity to
		// target by name.
		app.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = app.packageName;
		ri.activityInfo.name = "sys.browser.Main";
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(app);
		// Registers the browser as the only handler for viewing exactly AD_PAGE.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AD_PAGE)), ri);
		assertEquals(new ComponentName("sys.browser", "sys.browser.Main"), tapPicture().getComponent());
	}

	@Test
	public void missingPictureShowsNoDialogAndStillHandsOn() throws Exception {
		// "src" lacks the picture's path, so the download gets a 404.
		loading a = start("src");
		waitFor(a::isFinishing);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(new ComponentName(a, meun.class), shadowOf(a).getNextStartedActivity().getComponent());
	}
}
