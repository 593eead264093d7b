package com.android.vending.billing;

import android.content.Context;

import com.talmezo.common.KaniBillingInterface;

/**
 * Stand-in for the app store's billing service (stubs/, see README). It prices the items the
 * game asks for, owns nothing, and answers every purchase unpaid (canceled); only a test's own
 * call to answerNextPurchasePaid makes one purchase answer paid.
 */
public class BillingStore {
	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;

	private static boolean nextPurchasePaid = false;

	private final Context context;
	private final KaniBillingInterface client;

	public BillingStore(Context context, KaniBillingInterface client) {
		this.context = context;
		this.client = client;
		for (String id : client.getBillingIDsNATIVE())
			client.setPriceAsStringNATIVE(id, "0.99");
		client.setCurrentOwnedPurchasesNATIVE(new Object[0]);
	}

	// For tests only.
	public static void answerNextPurchasePaid() {
		nextPurchasePaid = true;
	}

	public void purchase(String id) {
		boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		client.onPurchaseStateChangeNATIVE(paid ? PURCHASED : CANCELED, "", paid ? 0 : 1, System.currentTimeMillis(),
				context.getPackageName(), id);
	}
}
