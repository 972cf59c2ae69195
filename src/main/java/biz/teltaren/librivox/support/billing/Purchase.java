package biz.teltaren.librivox.support.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the store reports as bought, read from the purchase data (JSON) it returns.
 */
public class Purchase {
    final String sku;

    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
