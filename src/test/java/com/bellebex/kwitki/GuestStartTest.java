package com.bellebex.kwitki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.bellebex.kwitki.asyncTasks.RegisterTempUserAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The welcome screen's walkthrough and the guest start. */
@RunWith(ServerTestRunner.class)
public class GuestStartTest {

	@Test
	public void walkthroughPagesBySwipeAndClosesPastTheLastPage() {
		KwitkiWelcomeActivity welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.howItWorkButton).performClick();
		KwitkiHIWActivityFragment walkthrough = Robolectric
				.buildActivity(KwitkiHIWActivityFragment.class, shadowOf(welcome).getNextStartedActivity()).setup().visible().get();
		ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.viewPager);
		assertEquals(6, pager.getAdapter().getCount());
		for (int page = 1; page < 6; page++) {
			swipeLeft(pager);
			assertEquals(page, pager.getCurrentItem());
		}
		assertFalse(walkthrough.isFinishing());
		swipeLeft(pager);
		assertTrue(walkthrough.isFinishing());
	}

	@Test
	public void guestStartRegistersATemporaryUserAndShowsTheAddDialog() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		KwitkiWelcomeActivity welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.addNewReceiptButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.buttonZrobZdjecie) != null);
		User user = User.getCurrentUserFromSharedPreferences(welcome);
		assertEquals(0, user.getIs_registered());
		assertTrue(user.getId_user() > 0);
		assertTrue(MySQLiteHelper.getInstance(welcome).checkIfUserExists(user.getId_user()));
		assertEquals(10, ServerCalls.code(ServerCalls.post("/api/document", user.getToken(), "mode", "doc-list")));

		// the task tells its listener of the registration
		final boolean[] told = { false };
		new RegisterTempUserAssyncTask(welcome, MySQLiteHelper.getInstance(welcome), () -> told[0] = true).executeOnThreadPool();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(told[0]);
	}

	@Test
	public void guestStartOfflineShowsTheNoConnectionAlert() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String alert = context.getString(R.string.no_internet_connection_edit_not_allowed);

		ActivityController<KwitkiWelcomeActivity> welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup();
		welcome.get().findViewById(R.id.addNewReceiptButton).performClick();
		assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		welcome.get().findViewById(R.id.howItWorkButton).performClick();
		KwitkiHIWActivityFragment walkthrough = Robolectric
				.buildActivity(KwitkiHIWActivityFragment.class, shadowOf(welcome.get()).getNextStartedActivity()).setup().get();
		ShadowAlertDialog.reset();
		walkthrough.findViewById(R.id.backButton).performClick();
		assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, User.getCurrentUserToken(context));
	}

	/** A finger drawn from right to left across the pager. */
	private static void swipeLeft(ViewPager pager) {
		long down = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f, from = pager.getWidth() - 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int step = 1; step <= 10; step++)
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, from - step * (from - 10) / 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}
}
