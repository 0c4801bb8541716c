/*
 * Stand-in for the Play Store's in-app billing service (Google Play billing cannot be had here).
 * It answers unpaid: billing is reported unavailable, no purchase goes through and nothing is owned.
 * Only test code may switch it to paid (setPaidForTesting), and then a purchase merely yields store data
 * that the entitlement server still has to accept; the stand-in itself grants nothing.
 * Response codes and bundle keys follow the in-app billing API (version 3).
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	private static final InAppBillingService INSTANCE = new InAppBillingService();

	private boolean _paid = false;
	private int _orderCount = 0;
	private final ArrayList<String> _owned = new ArrayList<>();

	private InAppBillingService() {}

	public static InAppBillingService getInstance()
	{
		return INSTANCE;
	}

	/** For tests only: lets purchases go through (true) or restores the unpaid stand-in (false). */
	public synchronized void setPaidForTesting(boolean paid)
	{
		_paid = paid;
		if (!paid)
			_owned.clear();
	}

	public synchronized int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return _paid ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	/** Buys one product; the reply holds the response code and, when bought, the purchase data and signature. */
	public synchronized Bundle purchase(int apiVersion, String packageName, String sku, String type)
	{
		Bundle result = new Bundle();
		if (!_paid)
		{
			result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}
		else if (findOwned(sku) != null)
		{
			result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		}
		else
		{
			_orderCount++;
			String data = "{\"orderId\":\"test-order-" + _orderCount + "\",\"packageName\":\"" + packageName
				+ "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
				+ ",\"purchaseState\":0,\"purchaseToken\":\"test-token-" + _orderCount + "\"}";
			_owned.add(data);
			result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			result.putString(INAPP_PURCHASE_DATA, data);
			result.putString(INAPP_DATA_SIGNATURE, "");
		}
		return result;
	}

	/** The products owned; always empty while unpaid. */
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle result = new Bundle();
		ArrayList<String> signatures = new ArrayList<>();
		for (int i = 0; i < _owned.size(); i++)
			signatures.add("");
		result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		result.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<>(_owned));
		result.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
		return result;
	}

	private String findOwned(String sku)
	{
		for (String data : _owned)
			if (data.contains("\"productId\":\"" + sku + "\""))
				return data;
		return null;
	}
}
