/*
 * Runs an in-app purchase through a billing helper and a payment server. googlePlayInit fetches
 * the public key from the server when none is cached, then billingInit sets up the helper and
 * queries inventory so held purchases get verified. googlePlay queries inventory for the requested
 * sku: an owned item is verified at once, otherwise createOrder gets an order id from the server
 * and launches the purchase flow with a uid_orderId_money payload. The purchase listener passes
 * the result to verificationOrder, which consumes the purchase on server codes 1 or 2. The
 * singleton's helper and dialog are shared by all these callbacks, so googlePlayInit must complete
 * setup before googlePlay can proceed.
 */
package com.ixlero.sdk.payment.google.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.network.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;
import com.ixlero.sdk.widget.PPSProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameGoogleBilling {

	/**
	 * Billing helper created by billingInit and null until then; most callbacks check it for null
	 * before using it.
	 */
	private PPSGameLabHelper mHelper;
	/**
	 * One progress dialog, created by googlePlay on the first activity it receives and reused
	 * afterward; verificationOrder only shows it if it already exists.
	 */
	private PPSProgressDialog dialog;
	private static PPSGameGoogleBilling googleBilling;
	/**
	 * Billing key kept for the life of the process; empty until the server fetch succeeds, and
	 * once set googlePlayInit skips the fetch.
	 */
	private static String GOOGLE_PLAY_KEY = "";
	private static final String TAG = "BILLING";
	private static final boolean DEBUG = false;
	/**
	 * Appended to the MD5 sign input of the key, order and verification requests.
	 */
	private static final String ORDER_KEY = "ORDER_KEY_PLACEHOLDER";
	/**
	 * Order, verification and log URLs are chosen by PPSConfigManager.isDebug, while the key URLs
	 * are chosen by the local DEBUG flag.
	 */
	private static final String CREATE_ORDER = "http://pay.example/pay_api/pay/createAppOrder";
	private static final String CREATE_ORDER_DEBUG = "http://test.pay.example/pay_api/pay/createAppOrder";
	
	private static final String VERIFICATION_ORDER = "http://pay.example/pay_api/pay/submitAppOrder";
	private static final String VERIFICATION_ORDER_DEBUG = "http://test.pay.example/pay_api/pay/submitAppOrder";
	
	private static final String LOG = "http://pay.example/pay_api/pay/addAppLog";
	private static final String LOG_DEBUG = "http://test.pay.example/pay_api/pay/addAppLog";
	private static final String GET_GOOGLE_PLAY_KEY = "https://pay.example/interface/googleplay";
	private static final String GET_GOOGLE_PLAY_KEY_DEBUG = "https://pay.example/interface/googleplay";

	private PPSGameGoogleBilling() {

	}

	/**
	 * Returns the shared instance, creating it on the first call; the check is not synchronized.
	 */
	public static PPSGameGoogleBilling getIntence() {
		if (googleBilling == null) {
			googleBilling = new PPSGameGoogleBilling();
		}
		return googleBilling;
	}

	/**
	 * With a cached key it goes straight to billingInit; otherwise setup only starts if the server
	 * replies with status 3. Any other status, a JSON error or a Base64 error shows a toast and
	 * leaves the helper unset, so googlePlay will refuse to run.
	 */
	public void googlePlayInit(final Context context) {

		printLog("googlePlayInit.");
		if (TextUtils.isEmpty(GOOGLE_PLAY_KEY)) {
			getGooglePlayKey(context, new PPSGameApiListener<JSONObject>() {
				@Override
				public void loadFinish(JSONObject result) {
					try {
						int status = result.getInt("status");
						String msg = result.getString("msg");

						// Only status 3 is taken as success, with msg holding the Base64-encoded
						// key; for any other status msg is shown as a toast.
						if ( status == 3) {
							String encodedKey = new String(Base64.decode(msg));
							// the key is padded with 8 characters on each side
							GOOGLE_PLAY_KEY = encodedKey.substring(8,encodedKey.length() - 8);
							billingInit(context);
						} else {
							GeneraryUsing.showToast(context, msg);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						GeneraryUsing.showToast(
								context,
								PPSResourcesUtil.getStringFormResouse(context,
										"ppsgame_googlebilling_key_jsonexception"));
					} catch (Base64DecoderException e) {
						e.printStackTrace();
						GeneraryUsing.showToast(
								context,
								PPSResourcesUtil.getStringFormResouse(context,
										"ppsgame_googlebilling_key_base64exception"));
					}

				}

				@Override
				public void loadFailed(String errorMsg) {
					GeneraryUsing.showToast(context, errorMsg);
				}
			});
		} else {
			billingInit(context);
		}
	}
	
	/**
	 * Builds a new helper from the key and starts its asynchronous setup; once setup succeeds, an
	 * inventory query with the context-only listener verifies every purchase the inventory
	 * reports.
	 */
	private void billingInit(final Context context) {
		printLog("billingInit.");
		mHelper = new PPSGameLabHelper(context, GOOGLE_PLAY_KEY);
		mHelper.startSetup(new PPSGameLabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(PPSGameLabResult result) {
				printLog("onIabSetupFinished.");
				if (!result.isSuccess()) {
					GeneraryUsing.showToast(
							context,
							PPSResourcesUtil
									.getStringFormResouse(context,
											"ppsgame_googlebilling_init_exception"));
				} else if (mHelper != null) {
					mHelper.queryInventoryAsync(new PPSQueryInventoryFinishListener(context));
				}
			}

		});
	}

	/**
	 * Requires a helper that has finished setup, then shows the order dialog and queries inventory
	 * first, so an owned item for this sku is verified instead of bought again; uid, money and
	 * userData travel in the listener to createOrder.
	 */
	public void googlePlay(final Activity activity, String uid,
			final String sku, String money, final String userData) {
		
		printLog("googlePlay");

		if (mHelper == null || !mHelper.isLabHelperSetUp()) {
			GeneraryUsing.showToast(activity,
					PPSResourcesUtil.getStringFormResouse(activity,
							"ppsgame_googlebilling_init_exception"));
			return;
		}
		
		// The dialog is bound to the first activity passed in; later calls reuse it.
		if (dialog == null) {
			dialog = PPSProgressDialog.createDialog(activity, "pps_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		
		dialog.setMessage(PPSResourcesUtil.getStringFormResouse(activity,
				"ppsgame_payment_order_creat"));
		dialog.show();

		mHelper.queryInventoryAsync(new PPSQueryInventoryFinishListener(activity, uid, sku, money, userData));
		
	}

	/**
	 * Posts an order and, on success, launches the purchase flow for sku with the returned
	 * order_id. The sign is MD5 of uid + GAME_ID + ORDER_KEY, the same formula verificationOrder
	 * rebuilds from the payload.
	 */
	private void createOrder(final Activity activity, final String uid,
			final String sku, final String money, final String userData) {
		
		printLog("createOrder");

		String androidId = PPSUUID.getLocalUUID(activity).trim();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission.
		String imei =  tm.getDeviceId();
		
		String key = uid + PPSUserManager.GAME_ID + ORDER_KEY;
		final String sign = SimpleCrypto.toMd5(key);

		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", uid);
		param.put("game_id", PPSUserManager.GAME_ID);
		param.put("qudao_id", "");
		// Dev builds send dev_server_id and others send server_id, never both.
		if (PPSConfigManager.isDev()) {
			param.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		} else {
			param.put("server_id", PPSUserManager.SERVER_ID);
		}
		param.put("role_id", PPSUserManager.ROLE_ID);

		param.put("money", money);
		param.put("device", "android");
		param.put("sdk_version", PPSPlatform.getSDKVersion());
		param.put("return_dev_info", userData);
		param.put("pay_ad_source", PPSMobileStatus.SOURCE);
		param.put("device_id", androidId);
		param.put("imei", imei);

		param.put("pay_type", "GOOGLEPAY");
		param.put("sign", sign);
		
		String request_url = PPSConfigManager.isDebug ? CREATE_ORDER_DEBUG : CREATE_ORDER;

		NormalJsonRequest request = new NormalJsonRequest(Request.Method.POST,
				request_url, param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						// Dismissed before parsing so the dialog closes on every response path,
						// including the exception branches below.
						dialog.dismiss();
						
						try {
							// Setup state is rechecked because it can change during the network
							// round trip.
							if (mHelper != null && mHelper.isLabHelperSetUp()) {
								// A response without order_id raises JSONException and shows the
								// order-info toast.
								String orderId = json.getString("order_id");
								// payload format: uid_orderId_money
								String payload = uid + "_" + orderId + "_" + money;
								// GAME_ID is parsed as an int for the third argument; a
								// non-numeric GAME_ID throws NumberFormatException, caught below
								// with only a stack trace and no toast.
								mHelper.launchPurchaseFlow( activity,
										sku,
										Integer.valueOf(PPSUserManager.GAME_ID),
										new PPSPurchaseFinishedListener( activity, orderId),
										payload);
							} else {
								GeneraryUsing.showToast(activity,
										PPSResourcesUtil.getStringFormResouse(
												activity,
												"ppsgame_googlebilling_init_exception"));
							}
							
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
							GeneraryUsing.showToast(
									activity,
									PPSResourcesUtil
											.getStringFormResouse(activity,
													"ppsgame_payment_order_info_wrong"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();

						GeneraryUsing.showToast(
								activity,
								PPSResourcesUtil
										.getStringFormResouse(activity,
												"ppsgame_payment_order_creat_wrong"));
					}
				});
		request.setTag("createOrder");
		PPSGameApiConfig.getRequestQueue(activity).add(request);
	}

	/**
	 * Sends a purchase's data and signature to the server, recovering user, order and amount from
	 * the payload createOrder wrote. Example: payload 42_9001_6.99 gives user_id 42, order_id
	 * 9001, money 6.99; a uid containing an underscore yields four parts, and any payload without
	 * exactly three parts is skipped with no request or message.
	 */
	private void verificationOrder(final Context context, final PPSGamePurchase purchase) {
		
		printLog("verificationOrder");
		printLog("Signature => " + purchase.getSignature());
		printLog("purchase => " + purchase.getOriginalJson());

		String[] payload = purchase.getDeveloperPayload().split("_");
		if ( payload.length == 3) {
			final String user_id = payload[0];
			final String order_id = payload[1];
			final String money = payload[2];
			
			String original_json = purchase.getOriginalJson();
			String signature = purchase.getSignature();
			
			String key = user_id + PPSUserManager.GAME_ID + ORDER_KEY;
			final String sign = SimpleCrypto.toMd5(key);

			Map<String, String> param = new HashMap<String, String>();
			param.put("user_id", user_id);
			param.put("order_id", order_id);
			param.put("game_id", PPSUserManager.GAME_ID);
			param.put("money", money);
			param.put("pay_type", "GOOGLEPAY");
			param.put("subParam_billing_data", original_json);
			param.put("subParam_billing_signature", signature);
			param.put("sign", sign);
			
			if (dialog != null) {
				dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context,
						"ppsgame_googlebilling_payment_verification"));
				dialog.show();
			}
			
			String request_url = PPSConfigManager.isDebug ? VERIFICATION_ORDER_DEBUG : VERIFICATION_ORDER;

			NormalJsonRequest request = new NormalJsonRequest(Request.Method.POST,
					request_url, param, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							if (dialog != null) {
								dialog.dismiss();
							}
							
							printLog("verificationOrder json => " + json.toString());
							try {
								// Code 1: consume, toast, report paymentResult 2 and leave. Code
								// 2: consume only, with no toast or callback. Any other code:
								// toast, report 3 and leave. Every parsed code is then logged to
								// the server.
								int code = json.getInt("code");
								String msg = json.getString("msg");

								if (code == 1) {
									mHelper.consumeAsync(purchase, new PPSConsumeFinishedListener(context));
									
									GeneraryUsing.showToast(context, msg);
									PPSPlatform.getInstance().getListener().paymentResult(2);
									PPSPlatform.getInstance().getListener().leavePlatform();
								} else if (code == 2) {
									mHelper.consumeAsync(purchase, new PPSConsumeFinishedListener(context));
								} else {
									GeneraryUsing.showToast(context, msg);
									PPSPlatform.getInstance().getListener().paymentResult(3);
									PPSPlatform.getInstance().getListener().leavePlatform();
								}
								
								sendLog(context, order_id, code + "", msg);
							} catch (JSONException e) {
								e.printStackTrace();
								sendLog(context, order_id, "json exception", "To verify the order JSON is invalid");
							}
								
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog != null) {
								dialog.dismiss();
							}
							// Nothing is consumed on a failed request, so the purchase stays
							// unconsumed.
							sendLog(context, order_id, "http exception", "To verify the order request failed");
						}
			});
			request.setTag("verificationOrder");
			PPSGameApiConfig.getRequestQueue(context).add(request);
		}
		
	}

	/**
	 * Requests the key with sign MD5(GAME_ID + ORDER_KEY) and forwards the raw JSON or a localized
	 * failure message to the listener; a null listener drops the result.
	 */
	private static void getGooglePlayKey(final Context context, final PPSGameApiListener<JSONObject> apiListener) {
		
		String key = PPSUserManager.GAME_ID + ORDER_KEY;
		String sign = SimpleCrypto.toMd5(key);

		Map<String, String> param = new HashMap<String, String>();
		param.put("game_id", PPSUserManager.GAME_ID);
		param.put("sign", sign);
		
		String request_url = DEBUG ? GET_GOOGLE_PLAY_KEY_DEBUG : GET_GOOGLE_PLAY_KEY;

		NormalJsonRequest request = new NormalJsonRequest(Request.Method.GET,
				request_url, param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						if (apiListener != null) {
							apiListener.loadFinish(json);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (apiListener != null) {
							apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
									"ppsgame_googlebilling_key_fail"));
						}
					}
				});
		request.setTag("getGooglePlayKey");
		PPSGameApiConfig.getRequestQueue(context).add(request);
	}

	/**
	 * Does nothing while DEBUG is false, as it is declared.
	 */
	private static void printLog(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}
	
	/**
	 * Forwards activity results to the helper so the purchase flow can complete; before
	 * billingInit it does nothing.
	 */
	public void handleGoogleBillingResult(int requestCode, int resultCode, Intent data) {
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Fire-and-forget GET to the log endpoint: both listeners are null, so the response and any
	 * error are ignored.
	 */
	private static void sendLog(Context context, String order_id, String sl_message, String sl_mark) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("order_id", order_id);
		param.put("sl_message", sl_message);
		param.put("sl_mark", sl_mark);
		
		String url = PPSConfigManager.isDebug ? LOG_DEBUG : LOG;
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.GET,
				url, param, null, null);
		
		request.setTag("sendLog");
		PPSGameApiConfig.getRequestQueue(context).add(request);
	}
	
	/**
	 * Turns the purchase-flow outcome into a toast, a server log and a platform callback, carrying
	 * the order_id from createOrder for logging.
	 */
	public class PPSPurchaseFinishedListener implements
			PPSGameLabHelper.OnIabPurchaseFinishedListener {

		private Context context;
		private String order_id;

		public PPSPurchaseFinishedListener(Context context, String order_id) {
			this.context = context;
			this.order_id = order_id;
		}

		public void onIabPurchaseFinished(PPSGameLabResult result,
				PPSGamePurchase purchase) {
			printLog("Purchase finished: " + result + ", purchase: " + purchase);
			if (mHelper == null) {
				return;
			}

			String tip = "";

			// Every failure ends in paymentResult 3 and leavePlatform after logging the response
			// code.
			if (result.isFailure()) {

				switch (result.mResponse) {
				case -1005:
				case 1:
					tip = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_cancel");
					GeneraryUsing.showToast(context, tip);
					break;
				case 3:
					tip = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_init_exception");
					GeneraryUsing.showToast(context, tip);
					break;
				case 4:
					tip = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_unvailable");
					GeneraryUsing.showToast(context, tip);
					break;
				case 5:
					tip = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_developer_error");
					GeneraryUsing.showToast(context, tip);
					break;
				case 6:
					tip = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_fail");
					GeneraryUsing.showToast(context, tip);
					break;
				// Code 7 shows no toast; with a purchase present it starts verification, yet the
				// failure path below still reports result 3.
				case 7:
					tip = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_owned");
					if (purchase != null) {
						verificationOrder(context, purchase);
					}
					break;
				case 8:
					tip = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_not_owned");
					GeneraryUsing.showToast(context, tip);
					break;
				// Unlisted codes leave tip empty, so the log carries only the code.
				default:
					break;
				}
				
				sendLog(context, order_id, result.mResponse + "", tip);
				PPSPlatform.getInstance().getListener().paymentResult(3);
				PPSPlatform.getInstance().getListener().leavePlatform();
				
			} else {
				printLog("onIabPurchaseFinished Purchase successful.");
				
				// Success reports nothing to the platform here; the reply to verificationOrder
				// decides the result.
				if (purchase != null) {
					verificationOrder(context, purchase);
				} else {
					printLog("onIabPurchaseFinished Purchase is null ");
					PPSPlatform.getInstance().getListener().paymentResult(3);
					PPSPlatform.getInstance().getListener().leavePlatform();
				}
				

			}

		}
	}

	/**
	 * The context-only constructor verifies every purchase held; the other sets isCreateOrder and
	 * either verifies an owned sku or creates a new order.
	 */
	public class PPSQueryInventoryFinishListener implements
			PPSGameLabHelper.QueryInventoryFinishedListener {

		private String uid;
		private String money;
		private Activity activity;
		private String sku;
		private String userData;
		private Context context;
		
		/**
		 * Chooses the branch in onQueryInventoryFinished and is set only by the constructor used.
		 */
		boolean isCreateOrder = false;

		public PPSQueryInventoryFinishListener(Activity activity, String uid,
				String sku, String money,
				String userData) {
			this.activity = activity;
			this.uid = uid;
			this.sku = sku;
			this.money = money;
			this.userData = userData;
			this.isCreateOrder = true;
		}

		public PPSQueryInventoryFinishListener(Context context) {
			this.context = context;
			this.isCreateOrder = false;
		}
		
		public void onQueryInventoryFinished(PPSGameLabResult result,
				PPSGameInventory inventory) {

			// A failed query returns with no toast, log or platform callback.
			if (mHelper == null || result.isFailure()) {
				return;
			}

			printLog("Query inventory was successful.");

			if (!isCreateOrder) {
				
				for (PPSGamePurchase p : inventory.getAllPurchases()) {
					if (p != null) {
						printLog(p.toString());
						verificationOrder(context, p);
					} else {
						printLog("purchase is null ");
					}
				}

			} else {

				// An unconsumed purchase of the same sku is verified rather than bought again.
				PPSGamePurchase p = inventory.getPurchase(sku);
				if (p != null) {
					printLog(p.toString());
					verificationOrder(activity, p);
				}else {
					createOrder(activity, uid, sku, money, userData);
				}
				
			}

		}
	}
	
	/**
	 * After a consume attempt, recovers order_id from the uid_orderId_money payload and logs
	 * success or failure to the server; payloads without three parts are not logged.
	 */
	public class PPSConsumeFinishedListener implements PPSGameLabHelper.OnConsumeFinishedListener {
		private Context context;
		public PPSConsumeFinishedListener(Context context) {
			this.context = context;
		}
		
		public void onConsumeFinished(PPSGamePurchase purchase,
				PPSGameLabResult result) {
			printLog("Consumption finished. Purchase: " + purchase + ", result: "
	                    + result);
	                
	            if (mHelper == null)
	                return;
	            
	            if (result.isSuccess()) {
	            	if (purchase != null) {
	            		String[] p = purchase.getDeveloperPayload().split("_");
						if (p.length == 3) {
		            		final String order_id = p[1];
		            		sendLog(context, order_id, "Consumption successful", "Consumption successful. Provisioning");
	            		}
	            	}
	            } else {
	            	if (purchase != null) {
						String[] p = purchase.getDeveloperPayload().split("_");
						if (p.length == 3) {
		            		final String order_id = p[1];
		            		sendLog(context, order_id, "Consumption fail", "Error while consuming: " + result);
	            		}
	            	}
	            }
		}
	}
	
}
