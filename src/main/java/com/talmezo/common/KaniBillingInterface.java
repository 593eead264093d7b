/*
 * Declares the billing callbacks an implementer provides: storing owned purchases, checking an
 * id's ownership and permanence, recording prices, listing billing ids and reporting
 * purchase-state changes.
 */
package com.talmezo.common;

public interface KaniBillingInterface {
	public void setCurrentOwnedPurchasesNATIVE(Object[] purchases);
	public boolean isPurchaseOwnedNATIVE(String id);
	public boolean isPermanentItemNATIVE(String id);
	public void setPriceAsStringNATIVE(String id, String price);
	public String[] getBillingIDsNATIVE();
    public void onPurchaseStateChangeNATIVE(int purchaseState, String developerPayload, int errorCode, long startTime, String package_name, String packageName_SKU);
}
