/*
 * Checks a server for a newer build of the app, asks the user whether to update, downloads the
 * package to external storage and hands it to the system installer. Control runs from
 * updateAppVersion into updateAppVersionCheck, which fetches JSON into a PPSNewAppVersionInfo. A
 * wrapper listener then passes it to downloadAndInstall, which checks the version, storage and
 * user choice and calls download. That runs an AsyncTask and ends in installApk, which checks
 * signatures, starts the installer and posts a notification. One shared instance holds the
 * context, both listeners and the open dialogs, so a public entry point must set the context
 * before any private step runs. Most outcomes reach the install listener as integer codes under
 * method code 18.
 */
package com.ixlero.sdk.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.network.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新服务类
 * 
 */
public class UpdateAppService {

    /**
     * The update prompt built in downloadAndInstall, kept so it can be shown with cancelling
     * disabled.
     */
    private Dialog dialog;

    /**
     * Shared between download and its AsyncTask callbacks. It is created and shown before the task
     * starts, updated in onProgressUpdate and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * Receives the integer result codes under method 18. downloadAndInstall does nothing at all
     * while this is null.
     */
    private UpdateAppCallBackListener<Integer> installUpdateCallBackListener;

    /**
     * Replaced on every updateAppVersionCheck call. updateAppVersion stores its own routing
     * wrapper here.
     */
    private UpdateAppCallBackListener<PPSNewAppVersionInfo> checkUpdateCallBackListener;

    private static UpdateAppService instance = null;

    private final String UPDATEURL = "http://appupdate.example/gameguide/appupgrade/";

    private final int UPDATE = 0;

    /**
     * Set by both public entry points and used by every private step for resources, dialogs,
     * storage and package queries.
     */
    private Context context;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UpdateAppService() {

    }

    /**
     * 下载安装包到SD卡，完成后安装
     */
    private void download(String url) throws Exception {
        if (URLUtil.isHttpUrl(url)) {
            // The dialog is horizontal, determinate and cannot be cancelled, so it stays up until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(PPSResourcesUtil.getStringFormResouse(
                    context, "ppsgame_update_downloading"));// 正在下载
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // params[0] is the download URL and params[1] the target path. The task returns null
            // for a non-200 status or any caught exception.
            AsyncTask<String, Integer, File> task = new AsyncTask<String, Integer, File>() {
                @Override
                protected File doInBackground(String... params) {
                    String url = params[0];
                    String apkPath = params[1];
                    File file = null;
                    HttpGet request = new HttpGet(url);
                    HttpResponse response;
                    try {
                        HttpParams httpParameters = new BasicHttpParams();
                        // Only the connection phase is limited here, to 30 seconds.
                        HttpConnectionParams.setConnectionTimeout(
                                httpParameters, 30000);// 设置请求超时
                        DefaultHttpClient client = new DefaultHttpClient(
                                httpParameters);
                        response = client.execute(request);

                        // Any status other than 200 skips the body, so file stays null and
                        // onPostExecute shows the failure toast.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            HttpEntity entity = response.getEntity();
                            InputStream is = entity.getContent();
                            long contentLength = entity.getContentLength();
                            // The size is in whole megabytes by integer division. A 5,242,880-byte
                            // body gives a maximum of 5. An unknown length of -1 gives 0, so no
                            // maximum is set.
                            int totalSize = (int) (contentLength / 1024 / 1024);
                            // Only this first update carries a maximum. The loop below sends 0 as
                            // the maximum so onProgressUpdate leaves it alone.
                            publishProgress(0, totalSize);
                            File apkFile = new File(apkPath);
                            // Any earlier package at the same path is removed so the new download
                            // starts from an empty file.
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            apkFile.createNewFile();
                            FileOutputStream fos = new FileOutputStream(apkFile);
                            byte[] buffer = new byte[1024];
                            int readLength = -1;
                            int len = 0;
                            while ((readLength = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, readLength);
                                len += readLength;
                                // Progress is also in whole megabytes. After 1,500,000 bytes it
                                // reports 1, so the bar moves in 1 MB steps.
                                publishProgress(len / 1024 / 1024, 0);
                            }
                            is.close();
                            fos.close();
                            // 只有完整下载后才返回文件
                            file = apkFile;
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // This is non-null only when the read loop reached end of stream without an
                    // exception.
                    return file;
                }

                @Override
                protected void onPostExecute(File result) {
                    super.onPostExecute(result);
                    // Runs on the UI thread. The dialog is dismissed before either the failure
                    // toast or the install step.
                    progressDialog.dismiss();
                    if (result == null) {
                        Toast.makeText(
                                context,
                                PPSResourcesUtil.getStringFormResouse(context,
                                        "ppsgame_update_download_failed"), // 下载失败
                                Toast.LENGTH_SHORT).show();
                    } else {
                        installApk(result);
                    }
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    int newProgress = values[0];
                    int maxProgress = values[1];
                    // Skips setMax for the later updates, which carry 0, and for an unknown
                    // content length.
                    if (maxProgress > 0) {
                        progressDialog.setMax(maxProgress);
                    }
                    progressDialog.setProgress(newProgress);
                }
            };

            // The target path is <external storage>/ppsgame/<app label>.apk, and the directory is
            // created on first use.
            File sdcard = Environment.getExternalStorageDirectory();
            File ppsDir = new File(sdcard.getPath() + "/ppsgame");
            if (!ppsDir.exists()) {
                ppsDir.mkdirs();
            }
            // The app label is used as the file name. Every download therefore goes to the same
            // path and replaces the previous file.
            CharSequence name = context.getApplicationInfo().loadLabel(
                    context.getPackageManager());
            String apkPath = ppsDir.getPath() + "/" + name + ".apk";
            // The arguments are passed in the order doInBackground reads them: the URL as
            // params[0] and the path as params[1].
            task.execute(url, apkPath);
        } else {
            throw new Exception(PPSResourcesUtil.getStringFormResouse(context,
                    "ppsgame_update_url_wrong"));// 更新下载地址有问题
        }
    }

    /**
     * 下载并提示安装
     */
    private void downloadAndInstall(final PPSNewAppVersionInfo info) {

        // Without an install listener no prompt appears and no outcome is reported.
        if (installUpdateCallBackListener == null) {
            return;
        }
        // A status other than 1 ends the flow silently, with no callback.
        if (info.status != 1) {
            return;
        }
        // A false result from verifyAppVersion leads to code 12 in the outer else branch.
        if (verifyAppVersion(context, info)) {
            if (verifyUnmountedSDCard()) {
                final String tip_url = info.tip_url;
                final int force_update = info.force_update;
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(info.tip_title);
                dialog.setMessage(info.tip_content);
                // A force_update of 0 adds the "later" button. Any other value leaves only the
                // update button, and because cancelling is disabled below, the user can only start
                // the download.
                if (force_update == 0) {
                    dialog.setNegativeButton(PPSResourcesUtil
                            .getStringFormResouse(context,
                                    "ppsgame_update_later"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    dialog.dismiss();
                                    // 用户取消安装
                                    installUpdateCallBackListener
                                            .asynCallBack(18, 14);
                                }
                            });
                }
                dialog.setPositiveButton(
                        PPSResourcesUtil.getStringFormResouse(context,
                                "ppsgame_update"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                try {
                                    // download only starts the background task, so code 17 or 16
                                    // is sent right after the download begins, not when it
                                    // finishes.
                                    download(tip_url);
                                    if (force_update == 0) {
                                        // 开始下载，非强制更新
                                        installUpdateCallBackListener
                                                .asynCallBack(18, 17);
                                    } else {
                                        // 开始下载，强制更新
                                        installUpdateCallBackListener
                                                .asynCallBack(18, 16);
                                    }
                                } catch (Exception e) {
                                    // Reached when download rejects a URL that is not http.
                                    e.printStackTrace();
                                    Toast.makeText(
                                            context,
                                            PPSResourcesUtil.getStringFormResouse(
                                                    context,
                                                    "ppsgame_update_url_wrong"),
                                            Toast.LENGTH_LONG).show();
                                    // 下载地址错误
                                    installUpdateCallBackListener
                                            .asynCallBack(18, 15);
                                }
                            }
                        });
                // Cancelling by back press or an outside touch is turned off, so the dialog closes
                // only through one of its buttons.
                this.dialog = dialog.create();
                this.dialog.setCancelable(false);
                this.dialog.setCanceledOnTouchOutside(false);
                this.dialog.show();
            } else {
                // 未找到SD卡，无法下载更新
                installUpdateCallBackListener
                        .asynCallBack(18, 13);
            }

        } else {
            // 当前已经是最新版本
            installUpdateCallBackListener
                    .asynCallBack(18, 12);
        }
    }

    /**
     * Created on the first call, then the same object is returned each time. The listeners,
     * context and dialogs are therefore shared by all callers.
     */
    public static UpdateAppService getInstance() {
        if (null == instance) {
            instance = new UpdateAppService();
        }
        return instance;
    }

    /**
     * 启动安装并发出下载完成通知
     */
    private void installApk(File apk) {
        String apkPath = apk.getPath();
        PackageManager pm = context.getPackageManager();
        // The archive is read with its signatures so isSignedLikeCurrentApp can compare them. The
        // result is null when the file cannot be parsed as a package, which leads to the failure
        // toast.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        if (null != info && null != info.applicationInfo
                && isSignedLikeCurrentApp(info)) {
            Intent intent = new Intent();
            // NEW_TASK lets the installer start even when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);

            // The notification reuses the install intent, so tapping it opens the installer again.
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification n = new Notification();
            n.icon = PPSResourcesUtil.getDrawableId(context,
                    "pps_touxiang");
            n.tickerText = PPSResourcesUtil
                    .getStringFormResouse(context,
                            "ppsgame_update_downloaded");// 下载完成
            n.when = System.currentTimeMillis();
            n.defaults = Notification.DEFAULT_SOUND;

            CharSequence name = context.getApplicationInfo().loadLabel(
                    context.getPackageManager());
            n.setLatestEventInfo(context, PPSResourcesUtil
                    .getStringFormResouse(context,
                            "ppsgame_update_downloaded"),// 下载完成
                    name
                            + "-"
                            + PPSResourcesUtil
                                    .getStringFormResouse(context,
                                            "ppsgame_update_downloaded"),// 下载完成
                    contentIntent);

            NotificationManager notificationManger = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 0 means a later notification with this id replaces this one.
            notificationManger.notify(0, n);// 添加通知
            // After handing off to the installer, the calling Activity is closed.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            Toast.makeText(
                    context,
                    PPSResourcesUtil.getStringFormResouse(context,
                            "ppsgame_update_download_failed"), // 下载失败
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 安装包签名是否与当前应用一致
     */
    private boolean isSignedLikeCurrentApp(PackageInfo archiveInfo) {
        // An archive with no signatures never matches, and neither does an app with none.
        Signature[] archived = archiveInfo.signatures;
        if (archived == null || archived.length == 0) {
            return false;
        }
        try {
            Signature[] installed = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (installed == null || installed.length == 0) {
                return false;
            }
            // Both sides are compared as sets, so order and duplicates are ignored, but the
            // distinct signatures must be exactly equal. For example, archive {A} against
            // installed {A, B} gives false.
            return new HashSet<Signature>(Arrays.asList(archived))
                    .equals(new HashSet<Signature>(Arrays.asList(installed)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 是否需要更新版本
     */
    private boolean verifyAppVersion(Context context, PPSNewAppVersionInfo info) {
        SharedPreferences shared = context.getSharedPreferences(
                "ppsgame_update", Context.MODE_PRIVATE);
        // Integer.MAX_VALUE here means no count has been stored yet.
        int version_times = shared.getInt("version_times", Integer.MAX_VALUE);
        try {
            String version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            // An empty installed version name returns true before info is even examined.
            if (TextUtils.isEmpty(version)) {
                return true;
            }
            if (info == null) {
                return false;
            }
            if (info.game_version == null) {
                return false;
            }
            // String.compareTo compares character by character, so "2.1" against "2.0" is greater.
            // Newer and older server versions follow the same rule: prompt if no count is stored
            // or the server count is higher. For example, a stored count of 3 prompts for 4 but
            // not for 3.
            if (info.game_version.compareTo(version) > 0) {
                if (version_times == Integer.MAX_VALUE
                        || info.version_times > version_times) {
                    return true;
                } else {
                    return false;
                }
            } else if (info.game_version.compareTo(version) < 0) {
                if (version_times == Integer.MAX_VALUE
                        || info.version_times > version_times) {
                    return true;
                } else {
                    return false;
                }
            } else if (info.game_version.compareTo(version) == 0) {
                // On an equal version the server's count is stored. If a later response has a
                // different version but the same count, for example 5 against a stored 5, it gives
                // false and no prompt until the count rises.
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("version_times", info.version_times);
                editor.commit();
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws NameNotFoundException.
        return false;
    }

    /**
     * 验证sdcard是否可用
     */
    private boolean verifyUnmountedSDCard() {
        // True only for MEDIA_MOUNTED. Read-only or missing storage gives false, which leads to
        // code 13.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public UpdateAppCallBackListener<PPSNewAppVersionInfo> getCheckUpdateCallBackListener() {
        return checkUpdateCallBackListener;
    }

    public UpdateAppCallBackListener<Integer> getInstallUpdateCallBackListener() {
        return installUpdateCallBackListener;
    }

    /**
     * updateAppVersionCheck overwrites this value on every call.
     */
    public void setCheckUpdateCallBackListener(
            UpdateAppCallBackListener<PPSNewAppVersionInfo> checkUpdateCallBackListener) {
        this.checkUpdateCallBackListener = checkUpdateCallBackListener;
    }

    public void setInstallUpdateCallBackListener(
            UpdateAppCallBackListener<Integer> installUpdateCallBackListener) {
        this.installUpdateCallBackListener = installUpdateCallBackListener;
    }

    /**
     * 检查版本并在需要时提示下载安装
     */
    public void updateAppVersion(Context context,
            UpdateAppCallBackListener<Integer> callBackListener) {
        // Both values are stored before the check starts, because the wrapper and every later step
        // read them from the fields.
        this.installUpdateCallBackListener = callBackListener;
        this.context = context;
        // Routes the check result. Method 18 with info goes on to the prompt flow. A null info or
        // any other method code is reported as 15.
        UpdateAppCallBackListener<PPSNewAppVersionInfo> listener = new UpdateAppCallBackListener<PPSNewAppVersionInfo>() {
            @Override
            public void asynCallBack(int method, PPSNewAppVersionInfo info) {
                if (method == 18) {
                    // A null info means the fetch or the JSON parsing failed in
                    // updateAppVersionCheck.
                    if (info == null) {
                        // 检查更新失败
                        installUpdateCallBackListener
                                .asynCallBack(method, 15);
                    } else {
                        downloadAndInstall(info);
                    }

                } else {
                    if (installUpdateCallBackListener != null) {
                        installUpdateCallBackListener
                                .asynCallBack(method, 15);
                    }
                }
            }
        };
        // The check stores this wrapper as checkUpdateCallBackListener, replacing any listener set
        // earlier.
        updateAppVersionCheck(context, listener);
    }

    /**
     * 从服务器加载最新版本信息
     */
    public void updateAppVersionCheck(final Context context,
            UpdateAppCallBackListener<PPSNewAppVersionInfo> callBackListener) {
        this.checkUpdateCallBackListener = callBackListener;
        this.context = context;
        // This loading dialog is dismissed in both the response path and the error path.
        final PPSProgressDialog checkUpdateDialog = PPSProgressDialog
                .createDialog(context, "pps_payment_progress_dialog");
        checkUpdateDialog.setMessage(PPSResourcesUtil.getStringFormResouse(
                context, "ppsgame_update_loading"));// 版本信息加载中
        checkUpdateDialog.show();

        // The URL is the fixed base plus the game id plus "_PPS_GAME.html". For example, id 1234
        // gives base + "1234_PPS_GAME.html".
        String update_url = UPDATEURL + PPSUserManager.GAME_ID
                + "_PPS_GAME.html";

        Map<String, String> params = new HashMap<String, String>();
        // The current time in milliseconds, so each request carries a different value.
        params.put("time", System.currentTimeMillis() + "");
        NormalJsonRequest jsonObjectRequest = new NormalJsonRequest(Request.Method.GET,
                update_url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (PPSConfigManager.isDebug) {
                            Log.d(PPSPlatform.TAG, "version response => "
                                    + response);
                        }
                        checkUpdateDialog.dismiss();
                        // getString and getInt throw JSONException for a missing key or a value
                        // that cannot be converted. A response lacking any of the seven fields
                        // therefore produces a null callback rather than partly filled info.
                        try {
                            PPSNewAppVersionInfo info = new PPSNewAppVersionInfo();
                            info.tip_title = response.getString("tip_title");
                            info.tip_content = response.getString("tip_content");
                            info.tip_url = response.getString("tip_url");
                            info.force_update = response.getInt("force_update");
                            info.game_version = response
                                    .getString("game_version");
                            info.status = response.getInt("status");
                            info.version_times = response
                                    .getInt("version_times");
                            if (checkUpdateCallBackListener != null) {
                                checkUpdateCallBackListener.asynCallBack(18,
                                        info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (PPSConfigManager.isDebug) {
                                Log.d(PPSPlatform.TAG, "版本信息加载失败");
                            }
                            if (checkUpdateCallBackListener != null) {
                                checkUpdateCallBackListener.asynCallBack(18,
                                        null);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkUpdateDialog.dismiss();
                        if (PPSConfigManager.isDebug) {
                            Log.d(PPSPlatform.TAG, "版本信息json格式不对");
                        }
                        if (checkUpdateCallBackListener != null) {
                            checkUpdateCallBackListener.asynCallBack(18,
                                    null);
                        }
                    }
                });
        // Labels the request in the queue with this method's name.
        jsonObjectRequest.setTag("updateAppVersionCheck");
        PPSGameApiConfig.getRequestQueue(context).add(jsonObjectRequest);
    }
}
