/*
 * Shows an exit guide dialog with an exit button, an action button, a close icon and a picture,
 * all filled from a PPSExitInfo and reporting clicks through PPSGameLogoutApi. setActivity must
 * run before the dialog is shown, since the show listener and click handler read exitInfo and
 * activity; the constructor's context is used only for resource lookups in onCreate. The close
 * icon hands control back through the platform listener without logging out, while any other click
 * or a back-key cancel logs the user out and dismisses.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSExitInfo;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.util.AsyncImageLoader;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.StartApp;

public class PPSExitDialog extends Dialog implements View.OnClickListener {

    private Button exitBtn;
    private Button actionBtn;
    private ImageView closeBtn;
    private ImageView picImage;

    private Context context;
    /**
     * Together with exitInfo, set only by setActivity and null until then.
     */
    private Activity activity;
    private PPSExitInfo exitInfo;

    public PPSExitDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PPSExitDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Returns the host app's label with spaces turned into underscores, so My Game becomes
     * My_Game; trim then strips any leading or trailing control characters. The result is sent as
     * the source extra when the game center is opened.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = activity.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        applicationName = applicationName.replace(" ", "_").trim();
        return applicationName;
    }

    @Override
    public void onClick(View v) {
        // The close icon is checked first and handled alone: it calls leavePlatform and dismisses
        // with no userLogout and no click report.
        if (closeBtn.getId() == v.getId()) {
            PPSPlatform.getInstance().getListener().leavePlatform();
            dismiss();
        } else {
            // The exit button only reports Button2; logout and dismissal happen below for every
            // non-close click.
            if (exitBtn.getId() == v.getId()) {// 离开平台
                PPSGameLogoutApi.postExitGuideClick(activity, "Button2");
            }

            if (actionBtn.getId() == v.getId() && activity != null) {// 下述连接
                // Only http or https URLs are opened with ACTION_VIEW; anything else shows the
                // URL-error toast, and Button1 is reported either way.
                if (URLUtil.isNetworkUrl(exitInfo.getBtnUrl())) {
                    Uri uri = Uri.parse(exitInfo.getBtnUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } else {
                    GeneraryUsing.showToast(
                            activity,
                            PPSResourcesUtil.getStringFormResouse(activity,
                                    "ppsgame_exit_url_error"));
                }
                PPSGameLogoutApi.postExitGuideClick(activity, "Button1");
            }

            if (picImage.getId() == v.getId() && activity != null) {// 点击图片
                // In the China configuration the picture first tries a game center app, and picUrl
                // is opened only when checkAppclinet finds none. The empty gameId makes
                // accessGameCenter send page type 1 with no game id.
                if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
                    StartApp startApp = new StartApp(activity);
                    int result = startApp.checkAppclinet();
                    if (result != StartApp.NONE_APP) {
                        startApp.accessGameCenter(result, "", getApplicationName(), PPSUserManager.GAME_ID);
                    } else {
                        if (URLUtil.isNetworkUrl(exitInfo.getPicUrl())) {
                            Uri uri = Uri.parse(exitInfo.getPicUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        } else {
                            GeneraryUsing.showToast(
                                    activity,
                                    PPSResourcesUtil.getStringFormResouse(activity,
                                            "ppsgame_exit_url_error"));
                        }
                    }
                } else {
                    // Other countries skip the app check and go straight to picUrl.
                    if (URLUtil.isNetworkUrl(exitInfo.getPicUrl())) {
                        Uri uri = Uri.parse(exitInfo.getPicUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } else {
                        GeneraryUsing.showToast(
                                activity,
                                PPSResourcesUtil.getStringFormResouse(activity,
                                        "ppsgame_exit_url_error"));
                    }
                }
                PPSGameLogoutApi.postExitGuideClick(activity, "Photo");
            }
            // Reached after the exit, action or picture branch, so each of those clicks calls
            // userLogout before the dialog closes.
            PPSGameLogoutApi.userLogout(activity, null);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PPSResourcesUtil.getLayoutId(context, "pps_exit_dialog"));
        exitBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_exit"));
        exitBtn.setOnClickListener(this);
        actionBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_exit_action"));
        actionBtn.setOnClickListener(this);
        closeBtn = (ImageView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_exit_close"));
        closeBtn.setOnClickListener(this);
        picImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_exit_pic"));
        picImage.setOnClickListener(this);

        // Touching outside does nothing, which leaves the buttons and the back key as the ways to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // A back-key cancel logs out like the exit button but posts no click report.
                PPSGameLogoutApi.userLogout(activity, null);
                dismiss();
            }
        });

        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Content is bound on each show rather than in onCreate, so it uses whatever
                // exitInfo setActivity last supplied; the picture is loaded from getPic(), while
                // clicks open getPicUrl().
                actionBtn.setText(exitInfo.getBtnTxt());
                AsyncImageLoader.setImageViewFromUrl(exitInfo.getPic(), picImage);
                PPSGameLogoutApi.postExitGuideClick(activity, "GuideShow");
            }
        });
    }

    public void setActivity(Activity activity, PPSExitInfo exitInfo) {
        this.activity = activity;
        this.exitInfo = exitInfo;
    }

    public void startApp(String packageName) {
        PackageManager manager = activity.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, in which case nothing starts.
        Intent  intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public void startApp(String packageName, String className) {
        ComponentName cn = new ComponentName(packageName, className);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        activity.startActivity(intent);
    }
}
