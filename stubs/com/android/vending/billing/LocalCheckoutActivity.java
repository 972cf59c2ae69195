// Stand-in for the store's buy screen (see LocalBillingService). No payment can be made here: it
// returns at once as a buyer who left without paying (RESULT_CANCELED, response 1 =
// user canceled), so no purchase data is ever sent.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LocalCheckoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        finish();
    }
}
