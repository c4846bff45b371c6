/*
 * Robolectric tests of the in-app store dialog and its billing flows, driven through the engine
 * delegate and the store's rows and buttons. Each test starts from Launch.host(), and purchases
 * approved on Launch.billing before the activity opens are already owned when the store queries
 * billing. The results are read from the engine calls named receivedPurchaseSkin and
 * receivedPurchaseAcorns and from the tracking requests kept by SWaves. showStore reads activity,
 * so activity must be set before it runs, and row and assertRow need the list that showStore sets.
 */
package com.drasano.turbonutz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavik.aee.AECommon;
import com.drasano.SWaves;
import com.drasano.turbonutz.util.IabResult;
import com.drasano.turbonutz.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	/**
	 * Prefix of every product SKU, as in IAP + ".skin4".
	 */
	private static final String IAP = Launch.IAP;
	/**
	 * Null until openStore, showStore's caller or the test itself sets it.
	 */
	private turbonutzActivity activity;
	private Dialog store;
	private ListView list;

	@Before
	public void host()
	{
		Launch.host();
	}

	private void openStore()
	{
		activity = Launch.open().get();
		showStore();
	}

	// Opens the store as the engine does
	private void showStore()
	{
		((TNDelegate) AECommon.delegate).openIAPStore();
		// Null when the store was not shown, which withoutBillingThereIsNoStore relies on.
		store = shadowOf(activity).getDialogById(AECommon.showStoreDialogID);
		list = store.findViewById(R.id.iapstore_listView);
	}

	private View row(int position)
	{
		// Builds a fresh view from the adapter with nothing to recycle, so a row can be checked
		// without laying out the ListView.
		return list.getAdapter().getView(position, null, list);
	}

	private static Intent paid(String purchaseData)
	{
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData);
	}

	@Test
	public void storeListsTheProductsSortedWithoutBoughtSkinsAndCancelHidesIt()
	{
		activity = Launch.open().get();
		// Set before the store is built, so skin2 is left out of the list.
		AECommon.delegate.setBooleanPreference("SkinsBought2", true);
		showStore();
		assertTrue(store.isShowing());
		List<String> skus = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			skus.add(activity.iapAdapter.getItem(i).getSku());
		}
		// The packs come first, then the skins in number order, with skin2 absent.
		assertEquals(List.of(IAP + ".acorns1", IAP + ".acorns2", IAP + ".acorns3", IAP + ".skin1", IAP + ".skin3", IAP + ".skin4", IAP + ".skin5", IAP + ".skin6"), skus);
		assertRow(1, "3,000,000 Acorns", "$1.99", R.drawable.tn_icon_48);
		assertRow(4, "Skin 3", "$0.99", R.drawable.tn_iap_store_icon3_2x);
		assertRow(7, "Skin 6", "$0.99", R.drawable.tn_iap_store_icon6_2x);

		store.findViewById(R.id.iapstore_cancel_button).performClick();
		assertFalse(store.isShowing());
	}

	private void assertRow(int position, String title, String price, int icon)
	{
		View row = row(position);
		assertEquals(title, ((TextView) row.findViewById(R.id.iapstore_row_title)).getText().toString());
		assertEquals(price, ((TextView) row.findViewById(R.id.iapstore_row_button_textview)).getText().toString());
		// Compares the resource the row's drawable was created from.
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.iapstore_row_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void restoreAwardsOwnedSkinsAndConsumesOnePack() throws JSONException
	{
		// The packs are approved in this order: acorns2, skin3, acorns1.
		Launch.billing.approvePurchase(IAP + ".acorns2");
		Launch.billing.approvePurchase(IAP + ".skin3");
		Launch.billing.approvePurchase(IAP + ".acorns1");
		openStore();
		store.findViewById(R.id.iapstore_restore_button).performClick();
		assertFalse(store.isShowing());
		// The skin award arrives at once, while the pack award comes only after an asynchronous
		// consume, hence the settle.
		assertEquals(List.of("receivedPurchaseSkin(3)"), Launch.calls("receivedPurchaseSkin"));
		Launch.settle(() -> !Launch.calls("receivedPurchaseAcorns").isEmpty());
		// One pack is consumed: 3000000 matches the 3,000,000 Acorns title of acorns2, the first
		// pack approved.
		assertEquals(List.of("receivedPurchaseAcorns(3000000)"), Launch.calls("receivedPurchaseAcorns"));
	}

	@Test
	public void aRefusedOrCancelledPurchaseEndsUnsuccessfully() throws JSONException
	{
		openStore();
		// Nothing is bought yet, so there are 3 packs and 6 skins.
		assertEquals(9, list.getAdapter().getCount());
		String refused = Launch.printed(() -> row(3).findViewById(R.id.iapstore_row_button).performClick());
		assertTrue(refused.contains("purchase finished unsuccessfully"));
		assertNull(shadowOf(activity).getLastIntentSenderRequest());

		Launch.billing.approvePurchase(IAP + ".skin5");
		((TNDelegate) AECommon.delegate).buySkin(5);
		// A skin bought through the delegate uses request code 100 plus its number, so skin5 gives
		// 105 and skin4 gives 104.
		assertEquals(105, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// A cancelled result with no data ends unsuccessfully, and no skin is awarded even though
		// skin5 is owned.
		String cancelled = Launch.printed(() -> activity.onActivityResult(105, Activity.RESULT_CANCELED, null));
		assertTrue(cancelled.contains("purchase finished unsuccessfully"));
		assertTrue(Launch.calls("receivedPurchaseSkin").isEmpty());
	}

	@Test
	public void aPaidSkinIsAwardedAndItsPriceTracked() throws JSONException
	{
		String purchase = Launch.billing.approvePurchase(IAP + ".skin4");
		openStore();
		((TNDelegate) AECommon.delegate).buySkin(4);
		assertEquals(104, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// A result whose request code is not the pending one (1 here, 104 pending) is not handled.
		assertFalse(activity.iabHelper.handleActivityResult(1, Activity.RESULT_OK, paid(purchase)));

		activity.onActivityResult(104, Activity.RESULT_OK, paid(purchase));
		assertEquals(List.of("receivedPurchaseSkin(4)"), Launch.calls("receivedPurchaseSkin"));
		// The "$0.99" price is tracked as the number 0.99.
		assertTrue(SWaves.sharedAPI().requests.contains("trackShopPurchase " + IAP + ".skin4 0.99"));
	}

	@Test
	public void aPaidPackFromAStoreRowIsConsumedForItsAcorns() throws JSONException
	{
		String purchase = Launch.billing.approvePurchase(IAP + ".acorns3");
		openStore();
		row(2).findViewById(R.id.iapstore_row_button).performClick();
		// A purchase started from a store row uses request code 1.
		assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onActivityResult(1, Activity.RESULT_OK, paid(purchase));
		Launch.settle(() -> !Launch.calls("receivedPurchaseAcorns").isEmpty());
		assertEquals(List.of("receivedPurchaseAcorns(5000000)"), Launch.calls("receivedPurchaseAcorns"));
		assertTrue(SWaves.sharedAPI().requests.contains("trackShopPurchase " + IAP + ".acorns3 2.99"));
	}

	@Test
	public void withoutBillingThereIsNoStore()
	{
		// Binding to the billing service fails, so helper setup fails.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		// The activity is built directly rather than through Launch.open, so the setup output can
		// be captured.
		String printed = Launch.printed(() -> activity = Robolectric.buildActivity(turbonutzActivity.class).setup().get());
		assertTrue(printed.contains("iabHelper setup unsuccessfully"));
		((TNDelegate) AECommon.delegate).openIAPStore();
		assertNull(shadowOf(activity).getDialogById(AECommon.showStoreDialogID));
	}

	@Test
	public void oneBillingOperationRunsAtATimeAndAFailedConsumeSaysSo() throws JSONException
	{
		Launch.billing.approvePurchase(IAP + ".acorns1");
		activity = Launch.open().get();
		// Only one purchase is owned: the approved pack.
		Purchase pack = activity.iabInventory.getAllPurchases().get(0);
		List<IabResult> results = new ArrayList<IabResult>();
		activity.iabHelper.consumeAsync(pack, (purchase, result) -> results.add(result));
		activity.iabHelper.consumeAsync(pack, (purchase, result) -> results.add(result));
		// The second consumeAsync is rejected while the first is still running, and it reports its
		// failure at once.
		assertEquals(1, results.size());
		assertFalse(results.get(0).isSuccess());
		Launch.settle(() -> results.size() == 2);
		assertTrue(results.get(1).isSuccess());

		activity.iabHelper.consumeAsync(pack, (purchase, result) -> results.add(result));
		Launch.settle(() -> results.size() == 3);
		assertFalse(results.get(2).isSuccess());
	}
}
