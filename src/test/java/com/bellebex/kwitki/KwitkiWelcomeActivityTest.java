package com.bellebex.kwitki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ServerTestRunner.class)
public class KwitkiWelcomeActivityTest {

	@Test
	public void opensWithItsButtons() {
		KwitkiWelcomeActivity activity = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.howItWorkButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.addNewReceiptButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginRegistrationViewButton).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void storedUserWithAReceiptGoesOnToTheList() {
		MySQLiteHelper database = MySQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(Constants.RESPONSE_SUCCESS, ConnectionManager.postTempRegistryNew(RuntimeEnvironment.getApplication(), database));
		Receipt receipt = new Receipt();
		receipt.setId(1);
		receipt.setId_user(User.getCurrentUserId(RuntimeEnvironment.getApplication()));
		receipt.setIs_done(1);
		database.insertOrUpdateReceipt(receipt);

		KwitkiWelcomeActivity activity = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(KwitkiListViewActivity.class.getName(), next.getComponent().getClassName());
		KwitkiListViewActivity list = Robolectric.buildActivity(KwitkiListViewActivity.class, next).setup().get();
		assertFalse(list.isFinishing());
	}
}
