/*
 * Builds and maintains a floating slide-bar menu over a host Activity's window. initSlideBar fills
 * the shared User record and draws the menu from cached or bundled menu JSON, or straight from the
 * network when JianToFan.isFanTi is true. Once the menu view is first attached, it fetches the
 * server menu and redraws only if the JSON text changed. A gift-list request and broadcasts whose
 * actions carry the game id toggle a marker on the gift item. Most state is static (activity, menu
 * view, menu JSON, gift flags), so initSlideBar must run before the other methods.
 */
package com.ixlero.sdk.slidebar.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.GiftDetail;
import com.ixlero.sdk.slidebar.module.SlideBarItem;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.service.PollingAlarmManager;
import com.ixlero.sdk.slidebar.service.PollingService;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.HttpUtils;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.PrefUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Upgrade;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.util.VersionFunctionManager;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenu;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameappManager {

    /**
     * Host activity saved by initSlideBar; later view setup, receiver registration and activity
     * launches use it, so it is null until initSlideBar runs.
     */
    private static Activity mcontext;

    private void PPSGameappManager() {

    }

    static PPSGameappManager mPPSGameappManager;
    /**
     * Created anew by each initSlideBar call but not registered there; registerGiftReciver and
     * unRegisterGiftReciver act on whichever instance this holds.
     */
    static GiftReciver mGiftReciver;

    public static PPSGameappManager getInstance() {
        if (mPPSGameappManager == null)
            mPPSGameappManager = new PPSGameappManager();
        return mPPSGameappManager;
    }

    /**
     * Last known gift state, set by the gift-list response or a gift broadcast and re-applied by
     * refreshMark.
     */
    public static boolean isShowGiftIcon = false;

    /**
     * Stores the user fields and the activity, runs the crash-file and failed-request helpers,
     * draws the menu, and finally starts polling.
     */
    protected void initSlideBar(Activity mcontext, String gameId, String authCookie, String uid, String name, String phone,
                                boolean isGustLogin, String email, String face) {
        mGiftReciver = new GiftReciver();
        User user = User.getInstance();
        user.gameId = gameId;
        user.authCookie = StringUtil.isEmpty(authCookie) ? "" : authCookie;
        user.uid = uid;
        user.name = name;
        // Phone text equal to "null" in any letter case, e.g. "NULL", is stored as "" like an
        // empty value.
        user.phone = StringUtil.isEmpty(phone) || "null".equalsIgnoreCase(phone) ? "" : phone;
        user.isGuestLogin = isGustLogin;
        user.email = email;
        user.face = face;

        PPSGameappManager.mcontext = mcontext;

        HttpUtils.checkWhetherNeedUploadCrashFile(mcontext);

        Utils.sendFailInfoRequest(mcontext);
        
        PrefUtil prefutil = new PrefUtil(mcontext);
        String slidebarJsonString = prefutil.getString("SliderBarUrl", "");
        
        // initSlideBarData writes this flag: true after a parse that kept at least one item, false
        // after one that kept none.
        boolean isSlidebarJsonExistInLocal = prefutil.getBoolean("IsSlidebarTitleExistInLocal", false);
        
        // Cache path: the saved SliderBarUrl JSON is drawn at once, and because isRequstNewDate is
        // true, initSlideBarView then requests the server menu.
        if(isSlidebarJsonExistInLocal && !StringUtil.isEmpty(slidebarJsonString)){
            JSONObject  json;
            try {
                json = new JSONObject(slidebarJsonString);
                initSlideBarData(mcontext, mcontext.getWindow(), json, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Recorded even if parsing failed, so a server response with the same text is treated
            // as unchanged and not redrawn.
            initMenuJson = slidebarJsonString;
            
        }else {
            // Without a usable cache, the bundled slidebar_default_json resource is used unless
            // JianToFan.isFanTi is true.
            if( !JianToFan.isFanTi(mcontext)){
                String menulist = PPSResourcesUtil.getStringByName(mcontext, "slidebar_default_json");
                if(!StringUtil.isEmpty(menulist)){
                    JSONObject json;
                    try {
                        json = new JSONObject(menulist);
                        initSlideBarData(mcontext, mcontext.getWindow(), json, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                initMenuJson = menulist;
            }else{
                // Goes straight to the network; the menu appears only when the request succeeds,
                // since onFailure does nothing.
                initSlideBar(mcontext, mcontext.getWindow(), true);
            }
        }
        // Runs on every initSlideBar call after the menu setup, whichever source supplied the
        // menu.
        PollingAlarmManager.getInstance(mcontext).startPollingService();

    }

    /**
     * Fetches the menu JSON asynchronously with the game id, the last slidebar version code and
     * the version name; the location parameter is 1 when JianToFan.isFanTi is true and 0
     * otherwise.
     */
    private static void initSlideBar(Activity context, final Window window, final boolean isRequstNewDate) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("game_id", User.getInstance().gameId);
        params.put("version", "" + Utils.getLastSlidebarVersionCode(mcontext));
        params.put("versioname", PPSResourcesUtil.getStringByName(context, "slidebar_versionname"));
        String sliderBarUrl = JianToFan.isFanTi(mcontext) ? "https://mobile.game.example/api_sidebar/menu?location=1"
                : "https://mobile.game.example/api_sidebar/menu?location=0";
        client.get(sliderBarUrl, params, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject json) {

                // Compares trimmed texts, so an unchanged menu is neither rebuilt nor re-saved. A
                // changed one is saved under SliderBarUrl and drawn with isRequstNewDate false, so
                // no further fetch follows.
                if (!initMenuJson.trim().equals(json.toString().trim())) { // 从服务端获取数据
                    initMenuJson = json.toString();
                    initSlideBarData(context, window, json, false);
                    // 存储slidebarurljson
                    new PrefUtil(context).saveString("SliderBarUrl", "" + json);
                }
                // Runs on every successful response, even when the menu was unchanged. It hands
                // the APK URL and MD5 to PollingService only if IS_UPGRADE is true and the URL is
                // non-empty.
                if(VersionFunctionManager.version_2_0){
                    Upgrade upgrade = Upgrade.getUpgradeFromJson(json + "");
                    if (upgrade != null && !StringUtil.isEmpty(upgrade.getURL()) && upgrade.getIS_UPGRADE() == true) {
                        Intent upgradeIntent = new Intent();
                        upgradeIntent.setClass(mcontext, PollingService.class);
                        upgradeIntent.putExtra("apkUrl", upgrade.getURL());
                        upgradeIntent.putExtra("apkmd5", upgrade.getMD5());
                        upgradeIntent.putExtra(PollingService.INTENT_TAG, PollingService.ACTION_SLIDEBAR_APK);
                        mcontext.startService(upgradeIntent);
                    }
                }
            }

            // 获取数据失败
            public void onFailure(Throwable err) {

            }
        });

    }

    /**
     * Turns the "list" array into SlideBarItem objects and passes them to initSlideBarView. A
     * missing key or wrong type stops the loop, and the catch draws whatever items were read
     * before it.
     */
    private static void initSlideBarData(Activity context, Window window, JSONObject json, boolean isRequstNewDate) {
        List<SlideBarItem> listSBI = new ArrayList<SlideBarItem>();

        JSONArray jsonArray;
        try {
            jsonArray = json.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);

                SlideBarItem sbi = new SlideBarItem(jo.getString("ID"), jo.getString("ICON_NAME"),
                        jo.getString("ICON_URL"), jo.getString("JUMP_URL"), jo.getString("APK_NAME"),
                        jo.getInt("USAGE"), jo.getString("ACT_NAME"));
                // When JianToFan.isFanTi is true, items with usage 5 are dropped here, before any
                // view is built.
                if (!(JianToFan.isFanTi(context) && sbi.getBtnUsage() == 5))
                    listSBI.add(sbi);
            }
            PrefUtil util = new PrefUtil(context);
            // Only a non-empty list sets the cache flag true and is drawn through runOnUiThread;
            // an empty list sets it false and is drawn on the calling thread.
            if (listSBI != null && listSBI.size() > 0) {
                util.saveBoolean("IsSlidebarTitleExistInLocal", true);
                
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initSlideBarView(context, window, listSBI, isRequstNewDate);
                    }
                });
            }else{
                util.saveBoolean("IsSlidebarTitleExistInLocal", false);
                initSlideBarView(context, window, listSBI, isRequstNewDate);
            }
        } catch (Exception e) {
            // A parse error draws the items gathered so far and leaves the cache flag unchanged,
            // since the flag is written after the loop.
            initSlideBarView(context, window, listSBI, isRequstNewDate);
        }
    }

    /**
     * Menu view shared across calls; kept while it is still the window's MENU_VIEW_ID view,
     * replaced otherwise.
     */
    private static PPSGameLineMenu lineMenu;

    /**
     * Text of the menu JSON last drawn; compared with server responses and passed to the slider
     * activity as initMenuJson.
     */
    private static String initMenuJson = "";

    /**
     * Builds one item view per recognised usage and tags each with its position among the shown
     * items. The first time, it attaches the menu to the window and starts the gift request and
     * the server refresh.
     */
    private static void initSlideBarView(final Context context, final Window window, final List<SlideBarItem> listSBI,
                                         boolean isRequstNewDate) {
        int i = 0;
        PPSGameLineMenuItem.mLeftHolderWidth = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        View tempView;
        final List<View> index = new ArrayList<View>();
        int itemCount = 0;
        
        for (final SlideBarItem item : listSBI) {

            tempView = inflater.inflate(PPSResourcesUtil.getLayoutId(context,
                    "sliderbar_ppsgame_menu_item"), null);
            tempView.setTag(item.getBtnID());
            ImageView img = (ImageView) tempView.findViewById(PPSResourcesUtil.getViewID(context,
                    "ppsgame_item_icon"));
            ImageView image = (ImageView) tempView.findViewById(PPSResourcesUtil.getViewID(context,
                    "ppsgame_item_img"));
            TextView text = (TextView) tempView.findViewById(PPSResourcesUtil.getViewID(context,
                    "ppsgame_item_name"));
            boolean isAdd = false;
            // The marker is tagged by usage, e.g. "3redicon" for the gift item, which is the tag
            // showIcon looks up.
            img.setTag(item.getBtnUsage() + "redicon");
            if (2 == item.getBtnUsage()) {
                image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_ppsgame_menu_form"));
                text.setText(PPSResourcesUtil.getStringByName(mcontext, "forum"));
                isAdd = true;
                // The forum item's jump URL is kept here for launchActivity to pass on as
                // form_url_tw.
                form_url_tw = item.getJumpUrl();
            }
            if (3 == item.getBtnUsage()) {
                image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_ppsgame_menu_gift"));
                // Marks that the menu has a gift item; showIcon shows the marker only when this is
                // set.
                isHasGift = true;
                text.setText(PPSResourcesUtil.getStringByName(mcontext, "gift"));
                isAdd = true;
            }

            if (6 == item.getBtnUsage()) {
                image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_ppsgame_menu_account"));
                text.setText(PPSResourcesUtil.getStringByName(mcontext, "account"));
                isAdd = true;
            }
            // VersionFunctionManager.version_3_0 chooses between usage 7 and usage 5. Usages other
            // than 2, 3, 6 and the chosen one get no view.
            if (VersionFunctionManager.version_3_0) {
                if (7 == item.getBtnUsage()) {
                    image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_ppsgame_menu_function"));
                    text.setText(PPSResourcesUtil.getStringByName(mcontext, "functionlist"));
                    isAdd = true;
                }
            } else {
                if (5 == item.getBtnUsage()) {
                    image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_ppsgame_menu_cs"));
                    text.setText(PPSResourcesUtil.getStringByName(mcontext, "custom"));
                    isAdd = true;
                }
            }
            if (isAdd) {
                // Replaces the button-id tag with the count of items added so far. With usages 2,
                // 4, 3, the forum view gets 0 and the gift view 1, because usage 4 is skipped.
                tempView.setTag(itemCount);
                index.add(tempView);
                tempView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the display position, which launchActivity sends as the index
                        // extra.
                        int index = (Integer) v.getTag();
                        PPSGameappManager.getInstance().ppsGameapp(mcontext, item, index);
                    }
                });
                itemCount++;
            }
        }

        // A new menu is made when none exists or the window's MENU_VIEW_ID view is another object,
        // e.g. after initSlideBar ran for a different activity.
        if(lineMenu==null || window.findViewById(MENU_VIEW_ID)==null || lineMenu!=window.findViewById(MENU_VIEW_ID)){
            lineMenu = new PPSGameLineMenu(context);
            lineMenu.setId(MENU_VIEW_ID);
        }

        User user = User.getInstance();
        // Lists every usage in listSBI, shown or not; usages 2, 4, 3 give "2,4,3,". An empty list
        // leaves the previous value.
        if (listSBI.size() > 0)
            user.sliderBarTitleStr = "";
        for (; i < listSBI.size(); i++) {
            user.sliderBarTitleStr += listSBI.get(i).getBtnUsage() + ",";
        }

        lineMenu.addItemView(index);

        // Runs only when the menu is not yet in the window; redrawing an attached menu just
        // replaces its items.
        if( window.findViewById(MENU_VIEW_ID)==null 
                || lineMenu != window.findViewById(MENU_VIEW_ID)){
            window.addContentView(lineMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            lineMenu.firstUpdateLocation();
            sendGiftRequest(context);
            
            // Any ACTION_DOWN on the decor view collapses the menu; returning false leaves the
            // touch to other handlers.
            window.getDecorView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        try {
                            lineMenu.hideMenu();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Only a draw that asked for new data triggers the server fetch, and that fetch's own
            // draw passes false.
            if (isRequstNewDate) {
                // 第二次获取数据
                initSlideBar((Activity)context, window, true);
            }
            // Reports position 14 once per attachment of the menu.
            PostDataUtil.post(context, "position", "14");
        }
    }

    /**
     * Fixed id used to find the menu view within the window.
     */
    private static final int MENU_VIEW_ID = 100010;
    private static final int LuckKey = 100010;

    static final String URL_CONFIG = "http://mobile.game.example/sidebar.php?"; // sliderbar
    /**
     * Taken from the last usage-2 item drawn; empty until one appears.
     */
    static private String form_url_tw = "";
    private static boolean isHasGift = false;
    /**
     * Opens the slider screen at the given item index. The implicit action is used only when
     * Utils.ifCanGotoNewSlidebar and version_2_0 both hold. The extras carry the user bundle, the
     * current menu JSON and the forum URL.
     */
    static private void launchActivity(Context context, int position) {

        Intent intent = new Intent();
        intent.putExtra("index", position);
        if(Utils.ifCanGotoNewSlidebar(mcontext) && 
                VersionFunctionManager.version_2_0)
            intent.setAction("com.ixlero.slidebar.mainactivity_slidebar");
        else
            intent.setClass(context, PPSGameSliderActivity.class);
        intent.putExtra("bundle", DataUtils.getUserBundle());
        intent.putExtra("initMenuJson", initMenuJson);
        intent.putExtra("form_url_tw", form_url_tw);

        try {
            context.startActivity(intent);
            mcontext.overridePendingTransition(
                    PPSResourcesUtil.getAnimId(mcontext,
                            "sliderbar_ppsgame_activity_open_enter"),
                    PPSResourcesUtil.getAnimId(mcontext,
                            "sliderbar_ppsgame_activity_close_exit"));

        } catch (Exception e) {
            // If the start fails, e.g. when no activity answers the action, it retries with the
            // explicit PPSGameSliderActivity class.
            e.printStackTrace();
            intent.setClass(context, PPSGameSliderActivity.class);
            context.startActivity(intent);
            mcontext.overridePendingTransition(
                    PPSResourcesUtil.getAnimId(mcontext,
                            "sliderbar_ppsgame_activity_open_enter"),
                    PPSResourcesUtil.getAnimId(mcontext,
                            "sliderbar_ppsgame_activity_close_exit"));
             
        }
        if (lineMenu.menuItemView != null) {
            lineMenu.menuItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Failures such as the receiver never having been registered are ignored.
     */
    public void unRegisterGiftReciver() {
        try {
            if (mGiftReciver != null)
                mcontext.unregisterReceiver(mGiftReciver);
        } catch (Exception e) {
        }
    }

    /**
     * Listens for the gift and user-update actions, each suffixed with the game id, and only from
     * senders holding the package's SLIDEBAR permission. It needs the receiver and activity from
     * initSlideBar; if called earlier, the failure is swallowed and nothing is registered.
     */
    public static void registerGiftReciver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("om.pps.sdk.slidebar.data.GiftReciver" + User.getInstance().gameId);
            filter.addAction("om.pps.sdk.slidebar.data.updateUser" + User.getInstance().gameId);
            mcontext.registerReceiver(mGiftReciver, filter, permission(mcontext), null);
        } catch (Exception e) {
        }
    }

    /**
     * Broadcasts the gift state on the game's gift action, which GiftReciver turns into
     * showIcon(3, isHasGift).
     */
    public void noticeIfHasGift(Context context, boolean isHasGift) {
        try {
            Intent intent = new Intent();
            intent.putExtra("isHas", isHasGift);
            intent.setAction("om.pps.sdk.slidebar.data.GiftReciver" + User.getInstance().gameId);
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }

    }

    /**
     * newPassword is attached only when non-empty; otherwise the receiver reads null and skips the
     * listener. It is sent with the SLIDEBAR permission, so only holders receive it.
     */
    public void noticeUpdateUser(Context context, String phone, String authcookie, String newPassword) {
        try {
            Intent intent = new Intent();
            if (!StringUtil.isEmpty(newPassword))
                intent.putExtra("newPassword", newPassword);
            intent.putExtra("phone", phone);
            intent.putExtra("authcookie", authcookie);
            intent.setAction("om.pps.sdk.slidebar.data.updateUser" + User.getInstance().gameId);
            context.sendBroadcast(intent, permission(context));
        } catch (Exception e) {
        }
    }

    /** The signature permission (declared in the manifest) that senders and receivers of these broadcasts hold. */
    private static String permission(Context context) {
        return context.getPackageName() + ".permission.SLIDEBAR";
    }

    /**
     * Handles both game-specific actions registered in registerGiftReciver; a null action or any
     * other failure is swallowed.
     */
    private class GiftReciver extends BroadcastReceiver {
        public GiftReciver() {
        }

        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("om.pps.sdk.slidebar.data.GiftReciver" + User.getInstance().gameId)) {
                    // A gift broadcast without the isHas extra counts as having a gift.
                    isShowGiftIcon = intent.getBooleanExtra("isHas", true);
                    showIcon(3, isShowGiftIcon);
                } else if (action.equals("om.pps.sdk.slidebar.data.updateUser" + User.getInstance().gameId)) {
                    String phone = intent.getStringExtra("phone");
                    String authcookie = intent.getStringExtra("authcookie");
                    String newPassword = intent.getStringExtra("newPassword");
                    updateUser(phone, authcookie, newPassword);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Overwrites phone and auth cookie with whatever values arrive, null included. It then calls
     * PPSGameSlidebar's listener with the user's name, but only for a non-empty password and a set
     * listener.
     */
    public void updateUser(String phone, String authcookie, String newPassword) {
        User user = User.getInstance();
        if (user != null) {
            user.phone = phone;
            user.authCookie = authcookie;
        }
        if (!StringUtil.isEmpty(newPassword)
                && PPSGameSlidebar.getInstance().mUpdateUserInfo != null)
            PPSGameSlidebar.getInstance().mUpdateUserInfo.update(User.getInstance().name, newPassword);
    };

    /***
     * 这块内容主要是为了根据条件，有礼物的情况下，显示图标。
     */
    private static void showIcon(int type, boolean isShow) {
        // Showing needs type 3 and a gift item in the menu, and also swaps the collapsed menu icon
        // to sliderbar_menu_icon_new. Hiding sets the tagged marker to GONE if it is found.
        // Errors, e.g. lineMenu still null, are printed and ignored.
        try {
            if (isShow) {
                if (3 == type && isHasGift) {
                    lineMenu.findViewWithTag(type + "redicon").setVisibility(View.VISIBLE);
                    if (!lineMenu.getIsExpended()) {
                        lineMenu.GetMenuIcon().setBackgroundResource(
                                PPSResourcesUtil.getDrawableId(mcontext, "sliderbar_menu_icon_new"));
                    }
                }
            } else {
                if (lineMenu.findViewWithTag(type + "redicon") != null)
                    lineMenu.findViewWithTag(type + "redicon").setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user's gift card list and shows the marker when any card qualifies; nothing is
     * hidden here.
     */
    private static void sendGiftRequest(Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("game_id", User.getInstance().gameId);
        params.put("uid", User.getInstance().uid);
        params.put("authcookie", User.getInstance().authCookie);
        params.put("versioname", PPSResourcesUtil.getStringByName(context, "slidebar_versionname"));
        client.get("https://mobile.game.example/api_sidebar/gamepackslist", params, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject json) {
                JSONObject jo;
                try {
                    if (json != null) {
                        jo = new JSONObject(json.toString());
                        GiftDetail giftDetail = new Gson().fromJson(jo.toString(), GiftDetail.class);
                        // An empty or missing card list changes nothing; null cards are skipped.
                        if (giftDetail != null && giftDetail.getCARD_LIST() != null && giftDetail.getCARD_LIST().size() > 0) {
                            for (int i = 0, length = giftDetail.getCARD_LIST().size(); i < length; i++) {
                                Card currentCard = giftDetail.getCARD_LIST().get(i);
                                if (currentCard == null)
                                    continue;

                                // FLAG defaults to 1 and REMAIN_NUM to 0 when empty or not
                                // numeric. FLAG "0" with REMAIN_NUM "5" shows the marker; a blank
                                // FLAG or REMAIN_NUM "0" does not.
                                int flag = 1;
                                if (!StringUtil.isEmpty(currentCard.getFLAG())) {
                                    try {
                                        flag = Integer.parseInt(currentCard.getFLAG());
                                    } catch (Exception e) {
                                        flag = 1;
                                    }
                                }
                                int num = 0;
                                if (!StringUtil.isEmpty(currentCard.getREMAIN_NUM())) {
                                    try {
                                        num = Integer.parseInt(currentCard.getREMAIN_NUM());
                                    } catch (Exception e) {
                                        num = 0;
                                    }
                                }
                                if (flag == 0 && num > 0) {
                                    isShowGiftIcon = true;
                                    showIcon(3, isShowGiftIcon);
                                }
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // A failed request is ignored, leaving the marker as it was.
            public void onFailure(Throwable e) {
            }
        });

    }

    /**
     * Re-applies the last known gift state to the current menu view.
     */
    public void refreshMark() {
        try {
            showIcon(3, isShowGiftIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the slider screen for the clicked item, then posts a position code by usage: 6
     * sends 1, 3 sends 2, 2 sends 3, 5 sends 4, 7 sends 21. Other usages do nothing.
     */
    public void ppsGameapp(Context context, final SlideBarItem item, int position) {
    
            int usage = item.getBtnUsage();
            if (2 == usage) {
                launchActivity(context, position);
                PostDataUtil.post(context, "position", "3");
            } else if (3 == usage) {
                launchActivity(context, position);
                PostDataUtil.post(context, "position", "2");
            } else if (6 == usage) {
                launchActivity(context, position);
                PostDataUtil.post(context, "position", "1");
            } else if (5 == usage) {
                launchActivity(context, position);
                PostDataUtil.post(context, "position", "4");
            } else if (7 == usage) {
                launchActivity(context, position);
                PostDataUtil.post(context, "position", "21");
            }
    }

}
