/*
 * Holds the fields of one purchase change as strings and packs them into a single JSON text inside
 * an FREObject for the extension's caller. Setters fill the fields one by one; getFREObject reads
 * them in whatever state they are, and a field never set goes out as an empty string rather than
 * being left out.
 */
package jp.co.brisarex.android.billing.air;

import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest purchase change, handed to the AIR side as one JSON text.
 */
public class PurchaseStateChange {
	private String purchaseState = "";
	private String itemId = "";
	private String quantity = "";
	private String purchaseTime = "";
	private String signedData = "";
	private String signature = "";

	public void setPurchaseState(String purchaseState) {
		this.purchaseState = purchaseState;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}
	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Every value is put as a string, so quantity and purchaseTime reach the caller as text such
	 * as "2", not numbers; JSON and thread errors from building the object pass to the caller.
	 */
	public FREObject getFREObject() throws JSONException, FREWrongThreadException {
		JSONObject json = new JSONObject();
		json.put("purchaseState", purchaseState);
		json.put("itemId", itemId);
		json.put("quantity", quantity);
		json.put("purchaseTime", purchaseTime);
		json.put("signedData", signedData);
		json.put("signature", signature);
		return FREObject.newObject(json.toString());
	}
}
