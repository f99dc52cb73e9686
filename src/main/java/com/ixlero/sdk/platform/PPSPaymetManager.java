/*
 * Starts in-app payments for a game role and server, and loads and caches the payment channel
 * configuration. Each payment call checks that the SDK is initialised, sends guest users to the
 * user screen, validates money, role and server ids, and stores them in PPSUserManager's static
 * fields. On the UI thread it then either hands the purchase to Google billing or opens the
 * purchases screen, and it reports validation failures as integer codes. The config loaders fetch
 * remotely, keep the result in one shared static model, notify an optional Handler, and write the
 * model to a private file, which they read back when the fetch fails.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ixlero.sdk.PPSPurchasesActivity;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.PaymentMoneyException;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.payment.google.billing.PPSGameGoogleBilling;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPayment;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * @category  ppsgame sdk paymet's model Manager
 */
public class PPSPaymetManager {
	/**
	 * Shared by both config loaders and the cache reader, so whichever finishes last wins; stays
	 * null until one of them succeeds.
	 */
	private static PPSPayment paymentModel;
	public static final int PAYMENT_STATUS_INIT = 0;
	public static final int PAYMENT_STATUS_OPEN = 1;
	public static final int PAYMENT_STATUS_CLOSE = 2;
	public static final int PAYMENT_STATUS_WATTING = 3;
	/**
	 * Starts at PAYMENT_STATUS_INIT and is not changed within this class.
	 */
	public static int PAYMENT_STATUS = PAYMENT_STATUS_INIT;
	public static int PAYMENT_MIN_MONEY = 5;
	public static int PAYMENT_MAX_MONEY = 99999;
	public static int PAYMENT_DEFAULT_MONEY = 0;
	/**
	 * Message codes the loaders send to the optional Handler: PAYMENT_CONFIG on success,
	 * PAYMENT_ERROR on failure.
	 */
	public static final int PAYMENT_CONFIG = 50;
	public static final int PAYMENT_ERROR = 51;
	public static boolean isHiddenPruchase = false;
	public static boolean isGoogleBilling = false;
	public static final String JKCARDWAP = "JKCARDWAP";
	public static final String MYCARD = "MYCARDMB";
	public static final String MO9 = "MO9";
	public static final String BYPAY = "BYPAY";
	public static final String UPMP = "UPMP";
	public static final String LTCZKHT = "LTCZKHT";
	public static final String YDCZKHT = "YDCZKHT";
	public static final String TENPAYWAP = "TENPAYWAP";
	public static final String ALIPAYWAP = "ALIPAYWAP";
	public static final String ALIPAYSECURE = "ALIPAYSECURE";
	public static final String WECHATAPP = "WECHATAPP";
	public static final String SDOCARD = "SDOCARD";

	public static PPSPayment getPaymentModel() {
		return paymentModel;
	}

	/**
	 * Return codes: 9 if the SDK is not initialised, 19 for a guest, 6, 5 or 4 for invalid money,
	 * role or server id, otherwise 10. A logged-out user also gets 10, with only a toast shown.
	 */
	public static int googlePlay(Activity activity, String productId,
			int money, String roleId, String serverId, String customParameter,
			PPSPlatformListener listener) {

		int ectCode;

		if (PPSConfigManager.isInitSDK()) {

			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "ppsPayment money");

			PPSConfigManager.setListener(listener);

			// The guest check runs before any validation, so a guest gets 19 even when every
			// argument is invalid.
			if (PPSGameLoginApi.GUESTISLOGIN) {
				final Activity code = activity;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						GeneraryUsing.showToast(code, PPSResourcesUtil
								.getStringFormResouse(code,
										"ppsgame_payment_guest"));

						Intent intent = new Intent(code, PPSUserActivity.class);
						intent.putExtra("type", 3);
						code.startActivity(intent);
					}
				});

				ectCode = 19;

				return ectCode;
			}

			try {

				// Unlike ppsPayment, the amount is always verified here, zero included. The checks
				// run in the order money, role, server, so a bad server id still leaves ROLE_ID
				// updated.
				DataVerification.verifyPayment(money);

				DataVerification.verifyRoleId(roleId);

				PPSUserManager.ROLE_ID = roleId;

				// Only one of SERVER_ID and DEV_SERVER_ID holds the verified id; the other is
				// cleared to an empty string so no stale value from an earlier call remains.
				if (PPSConfigManager.verifyServerIdIsDev(activity)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification
							.verifyServerId(serverId);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification
							.verifyServerId(serverId);
				}

				// Login is checked on the calling thread here, whereas ppsPayment checks it later
				// inside the UI-thread task.
				if (PPSGameLoginApi.isLogin()) {

					final Activity code = activity;
					final PPSUser user = PPSGameLoginApi.getUser();

					final int money1 = money;
					final String customParameter1 = customParameter;

					// The Thread is used only as a Runnable: runOnUiThread calls its run() on the
					// UI thread and no separate thread is started.
					activity.runOnUiThread(new Thread() {
						public void run() {
							super.run();

							// add google billing purchases
							PPSGameGoogleBilling.getIntence().googlePlay(code,
									user.uid, productId, String.valueOf(money1),
									customParameter1);

						}

					});

				} else {
					GeneraryUsing
							.showToast(
									activity,
									PPSResourcesUtil.getStringFormResouse(activity,
											"ppsgame_payment_notlogin"));
				}

				// The purchase is only scheduled at this point, so 10 means the request was
				// accepted, not that payment succeeded.
				ectCode = 10;

			} catch (PaymentMoneyException e1) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						activity, "ppsgame_payment_money_invalid"));
				ectCode = 6;
				GeneraryUsing.showToast(
						activity,
						"payment:"
								+ PPSResourcesUtil.getStringFormResouse(
										activity,
										"ppsgame_payment_money_invalid"));
			} catch (RoleIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						activity, "ppsgame_payment_roleid_invalid"));
				ectCode = 5;
				GeneraryUsing.showToast(
						activity,
						"payment:"
								+ PPSResourcesUtil.getStringFormResouse(
										activity,
										"ppsgame_payment_roleid_invalid"));
			} catch (ServerIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						activity, "ppsgame_payment_serverid_invalid"));
				ectCode = 4;
				GeneraryUsing.showToast(
						activity,
						"payment:"
								+ PPSResourcesUtil.getStringFormResouse(
										activity,
										"ppsgame_payment_serverid_invalid"));
			}
		} else {
			ectCode = 9;
		}

		return ectCode;
	}

	/**
	 * Passes the activity-result arguments unchanged to the billing singleton.
	 */
	public static void handleGoogleBillingResult(int requestCode, int resultCode, Intent data) {
		
		PPSGameGoogleBilling.getIntence().handleGoogleBillingResult(requestCode, resultCode, data);
		
	}

	/**
	 * Asynchronous: the method returns at once and the listener later sets paymentModel or falls
	 * back to the cached file. A null Handler is allowed and skips notification.
	 */
	public static void loadingPaymentType(final Context context,
			final Handler hand) {
		PPSGamePaymentApi.getPaymentType(context,
				new PPSGameApiListener<PPSPayment>() {

					@Override
					public void loadFailed(String errorMsg) {
						Log.e(PPSPlatform.TAG, errorMsg);
						// On failure the message is sent before the cache is read, so the model
						// may not yet reflect the cached copy when the message is posted.
						if (hand != null)
							hand.sendEmptyMessage(PAYMENT_ERROR);
						
						readCachePaymentType(context,"ppsgame_payment_config.data");
					}

					@Override
					public void loadFinish(PPSPayment model) {
						paymentModel = model;
						if (hand != null)
							hand.sendEmptyMessage(PAYMENT_CONFIG);
						// The model is assigned and announced before it is written, so a failed
						// save still leaves it usable in memory.
						savePaymentType(context,model,"ppsgame_payment_config.data");
					}
				});

	}

	/**
	 * Same flow as loadingPaymentType but with the TW endpoint and its own cache file, so the two
	 * cached configs never overwrite each other, though both share paymentModel. This variant does
	 * not log the error message.
	 */
	public static void loadingTwPaymentType(final Context context,
			final Handler hand) {
		PPSGamePaymentApi.getTWPaymentType(context,
				new PPSGameApiListener<PPSPayment>() {

					@Override
					public void loadFailed(String errorMsg) {
						if (hand != null)
							hand.sendEmptyMessage(PAYMENT_ERROR);
						
						readCachePaymentType(context,"ppsgame_payment_tw_config.data");
						
					}

					@Override
					public void loadFinish(PPSPayment model) {
						paymentModel = model;
						if (hand != null)
							hand.sendEmptyMessage(PAYMENT_CONFIG);
						savePaymentType(context,model,"ppsgame_payment_tw_config.data");
					}
				});

	}

	/**
	 * Passes an empty customParameter.
	 */
	public static int ppsPayment(Activity activity, String roleId,
			String serverId, PPSPlatformListener listener) {

		return ppsPayment(activity, roleId, serverId, "", listener);
	}

	/**
	 * Passes money 0, which skips the amount check and leaves the "money" extra off the intent.
	 */
	public static int ppsPayment(Activity activity, String roleId,
			String serverId, String customParameter, PPSPlatformListener listener) {

		return ppsPayment(activity, 0, roleId, serverId, customParameter,
				listener);
	}

	public static int ppsPayment(Activity activity, int money, String roleId,
			String serverId, String customParameter, PPSPlatformListener listener) {

		int ectCode;

		if (PPSConfigManager.isInitSDK()) {

			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "ppsPayment money");

			PPSConfigManager.setListener(listener);

			if (PPSGameLoginApi.GUESTISLOGIN) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						GeneraryUsing.showToast(activity, PPSResourcesUtil
								.getStringFormResouse(activity,
										"ppsgame_payment_guest"));

						Intent intent = new Intent(activity, PPSUserActivity.class);
						intent.putExtra("type", 3);
						activity.startActivity(intent);
					}
				});

				ectCode = 19;

				return ectCode;
			}

			try {

				// Any amount of 0 or less skips verification, so the purchases screen opens
				// without a preset amount. For example, money 0 gives an intent with only type,
				// isLeavePlatform and customParameter.
				if (money > 0)
					DataVerification.verifyPayment(money);

				DataVerification.verifyRoleId(roleId);

				PPSUserManager.ROLE_ID = roleId;

				if (PPSConfigManager.verifyServerIdIsDev(activity)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification
							.verifyServerId(serverId);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification
							.verifyServerId(serverId);
				}

				// Everything below runs later on the UI thread, after 10 has already been chosen
				// as the return code, so a logged-out user still yields 10.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (PPSGameLoginApi.isLogin()) {

							/**
							 * calling payment activity page
							 */

							if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
								
								Intent intent = new Intent(activity,
										PPSPurchasesActivity.class);
								intent.putExtra("type", PPSPurchasesActivity.CHINA);
								intent.putExtra("isLeavePlatform", true);
								if (money > 0)
									intent.putExtra("money", money);
								intent.putExtra("customParameter",customParameter);
								activity.startActivity(intent);
							} else {
								/**
								 * calling bag purchases page
								 */
								Intent intent = new Intent(activity,
										PPSPurchasesActivity.class);
								intent.putExtra("type", PPSPurchasesActivity.TW);
								intent.putExtra("isLeavePlatform", true);
								if (money > 0)
									intent.putExtra("money", money);
								intent.putExtra("customParameter",customParameter);
								activity.startActivity(intent);
							}							

						} else {
							GeneraryUsing
									.showToast(
											activity,
											PPSResourcesUtil
													.getStringFormResouse(activity,
															"ppsgame_payment_notlogin"));
						}
					}

				});

				ectCode = 10;

			} catch (PaymentMoneyException e1) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						activity, "ppsgame_payment_money_invalid"));
				ectCode = 6;
				GeneraryUsing.showToast(
						activity,
						"payment:"
								+ PPSResourcesUtil.getStringFormResouse(
										activity,
										"ppsgame_payment_money_invalid"));
			} catch (RoleIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						activity, "ppsgame_payment_roleid_invalid"));
				ectCode = 5;
				GeneraryUsing.showToast(
						activity,
						"payment:"
								+ PPSResourcesUtil.getStringFormResouse(
										activity,
										"ppsgame_payment_roleid_invalid"));
			} catch (ServerIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						activity, "ppsgame_payment_serverid_invalid"));
				ectCode = 4;
				GeneraryUsing.showToast(
						activity,
						"payment:"
								+ PPSResourcesUtil.getStringFormResouse(
										activity,
										"ppsgame_payment_serverid_invalid"));
			}
		} else {
			ectCode = 9;
		}		

		return ectCode;
	}

	

	/**
	 * Loads the cached payment config from the given private file.
	 */
	private static void readCachePaymentType(final Context context, final String path){
		
		// Stays null if opening the file or reading its stream header fails, so the finally block
		// closes only a stream that was fully constructed.
		ObjectInputStream in = null;
		try {
			// The inner try lets finally close the stream before the outer catches run, so read
			// errors and close errors are handled the same way.
			try {
				FileInputStream fin = context.openFileInput(path);
				
				in = new ObjectInputStream(fin);
				
				// On any caught failure this assignment never happens and paymentModel keeps its
				// previous value, possibly null.
				paymentModel = (PPSPayment) in.readObject();
				
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file is expected on first run before any successful fetch, and is only
			// printed.
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private static void savePaymentType(final Context context, final PPSPayment model, final String path){
		
		ObjectOutputStream oos = null;
		
		try {
				// MODE_PRIVATE replaces any existing file, so each successful fetch overwrites the
				// earlier cache.
				FileOutputStream fos = context.openFileOutput(path, Context.MODE_PRIVATE);
				
				oos = new ObjectOutputStream(fos);
				
				oos.writeObject(model);
				
				// Flushes the serialised bytes before close so the file holds the complete object.
				oos.flush();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}  catch (IOException e) {
				e.printStackTrace();
			}finally {
				// oos is null when opening the file or creating the stream failed, so there is
				// nothing to close.
				if(oos != null){
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}
}
