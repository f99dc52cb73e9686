/*
 * Stand-in for the MyCard mobile payment SDK's entry class (outside SDK, not available here).
 * Used as a plain object by the Taiwan payment views: they hand it the platform's order code as
 * the transaction id, then ask for the transaction. The MyCard app is not installed here: the
 * transaction is only logged (tag "MyCard") and no payment is made.
 */
package tw.com.mycard.mycardsdk;

import android.app.Activity;
import android.util.Log;

public class MyCardActivity {

	private static final String TAG = "MyCard";
	private Activity activity;
	private String txId;

	public MyCardActivity(Activity activity) {
		this.activity = activity;
	}

	public void changeCP_TxID(String txId) {
		this.txId = txId;
	}

	public void callUniqueTransaction(int amount, String itemName) {
		Log.i(TAG, "not installed, no payment: txId=" + txId + " amount=" + amount + " item=" + itemName
				+ " from " + activity.getClass().getName());
	}
}
