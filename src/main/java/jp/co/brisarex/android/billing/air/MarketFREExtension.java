/*
 * Adobe AIR native extension that exposes in-app billing to the AIR runtime through four named
 * functions. createContext returns one cached FREContext whose function map binds support,
 * request, getPurchaseStateChange and exit to the FREFunctions below. support must run first: it
 * registers a BillingReceiver for the billing broadcasts, creates the BillingService and a
 * PurchaseObserver wired to mBillingEvent, and starts a support check. Results return
 * asynchronously as status events with MarketEvent codes, and purchase details are kept in one
 * shared PurchaseStateChange that getPurchaseStateChange reads.
 */
package jp.co.brisarex.android.billing.air;

import android.app.Activity;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;
import java.util.Map;

import jp.co.brisarex.android.billing.BillingEvent;
import jp.co.brisarex.android.billing.BillingReceiver;
import jp.co.brisarex.android.billing.BillingService;
import jp.co.brisarex.android.billing.Consts;
import jp.co.brisarex.android.billing.PurchaseObserver;
import jp.co.brisarex.android.billing.ResponseHandler;

public class MarketFREExtension implements FREExtension {

	private FREContext freContext;
	private BillingService mBillingService;
	private PurchaseObserver mInAppBillingPurchaseObserver;
	private PurchaseStateChange purchaseStateChange = new PurchaseStateChange();

	/**
	 * Turns billing callbacks into AIR status events; restore-transaction responses produce no
	 * event.
	 */
	BillingEvent mBillingEvent = new BillingEvent() {

		@Override
		public void onBillingSupported(boolean supported) {
			// For example, true is sent as level "1" and false as "0", both under the
			// MARKET_SUPPORT code.
			String level = supported ? MarketEvent.MARKET_SUPPORT_LEVEL_ON
					: MarketEvent.MARKET_SUPPORT_LEVEL_OFF;
			freContext.dispatchStatusEventAsync(MarketEvent.MARKET_SUPPORT_CD,
					level);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload, String orderId, String signedData,
				String signature) {
			// Purchase Data
			purchaseStateChange.setPurchaseState(purchaseState.name());
			// These fields are overwritten on each change, so only the latest purchase can be read
			// back. String.valueOf turns a null signedData or signature into the text "null".
			purchaseStateChange.setItemId(itemId);
			purchaseStateChange.setQuantity(String.valueOf(quantity));
			purchaseStateChange.setPurchaseTime(String.valueOf(purchaseTime));
			purchaseStateChange.setSignedData(String.valueOf(signedData));
			purchaseStateChange.setSignature(String.valueOf(signature));
			// The event level carries only the state name; the full details must be fetched with
			// getPurchaseStateChange.
			freContext.dispatchStatusEventAsync(
					MarketEvent.PURCHASE_STATE_CHANGE_CD, purchaseState.name());
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// The AIR side receives the response code name and the product ID joined into one
			// string.
			String response = responseCode.name() + " itemId = "
					+ request.mProductId;
			freContext.dispatchStatusEventAsync(
					MarketEvent.REQUEST_PURCHASE_RESPONSE_CD, response);
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
		}
	};

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String extensionId) {
		// Every call returns the same context, whatever the extension ID.
		return getContext();
	}

	@Override
	public void dispose() {
	}

	private FREContext getContext() {
		// The context is created lazily on first use and cached in freContext.
		if (freContext != null) {
			return freContext;
		}

		class Extension extends FREContext {
			@Override
			public Map<String, FREFunction> getFunctions() {
				// Each call builds a new map with fresh FREFunction objects.
				return getFuncs();
			}
			@Override
			public void dispose() {}
		}

		freContext = new Extension();
		return freContext;
	}

	private Map<String, FREFunction> getFuncs() {
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		map.put("support", isSupport());
		map.put("request", request());
		map.put("getPurchaseStateChange", getPurchaseStateChange());
		map.put("exit", exit());
		return map;
	}

	private FREFunction isSupport() {
		return new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				// A null result means success. On failure, the exception text is returned as an
				// AIR string instead of being thrown.
				FREObject result = null;
				try {
					FREContext con = getContext();
					Activity act = con.getActivity();
					// BillingReceiver
					BillingReceiver billingReceiver = new BillingReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.android.vending.billing.IN_APP_NOTIFY");
					filter.addAction("com.android.vending.billing.RESPONSE_CODE");
					filter.addAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
					// The receiver is registered at runtime on the AIR activity for the three
					// billing broadcast actions, so those intents reach BillingReceiver.
					act.registerReceiver(billingReceiver, filter);
					// Inapp BillingService
					mBillingService = new BillingService();
					mBillingService.setContext(act);
					mInAppBillingPurchaseObserver = new PurchaseObserver(act,mBillingEvent);
					ResponseHandler.register(mInAppBillingPurchaseObserver);
					// Check
					mBillingService.checkBillingSupported();
				} catch (Exception e) {
					try {
						// If building the string fails with a wrong-thread error, that error is
						// swallowed and null is returned.
						result = FREObject.newObject(e.toString());
					} catch (FREWrongThreadException fe) {
					}
				}
				return result;
			}
		};
	}

	private FREFunction request() {
		return new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				FREObject result = null;
				try {
					// args[0] must hold the product ID. A missing argument, or a call before
					// support while mBillingService is still null, ends in the catch below.
					String code = args[0].getAsString();
					// No developer payload is sent with the purchase request.
					mBillingService.requestPurchase(code, null);
				} catch (Exception e) {
					try {
						result = FREObject.newObject(e.getMessage());
					} catch (FREWrongThreadException fe) {
					}
				}
				return result;
			}
		};
	}

	private FREFunction getPurchaseStateChange() {
		return new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				FREObject result = null;
				try {
					// Returns the details of the last purchase state change stored in the shared
					// object.
					result = purchaseStateChange.getFREObject();
				} catch (Exception e) {
					try {
						result = FREObject.newObject(e.getMessage());
					} catch (FREWrongThreadException fe) {
					}
				}
				return result;
			}
		};
	}

	private FREFunction exit() {
		return new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				FREObject result = null;
				try {
					// Stops callbacks and unbinds the service; the cached context and the
					// registered receiver are left as they are.
					ResponseHandler.unregister(mInAppBillingPurchaseObserver);
					mBillingService.unbind();
				} catch (Exception e) {
					try {
						result = FREObject.newObject(e.getMessage());
					} catch (FREWrongThreadException fe) {
					}
				}
				return result;
			}
		};
	}
}
