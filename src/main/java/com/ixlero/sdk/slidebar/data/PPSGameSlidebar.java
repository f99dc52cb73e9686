/*
 * Entry point for the host game: a lazily created singleton that forwards setup and teardown to
 * PPSGameappManager. It also holds the listener that the manager calls when a user-update
 * broadcast carries a new password.
 */
package com.ixlero.sdk.slidebar.data;

import android.app.Activity;

public class PPSGameSlidebar {

    private static PPSGameSlidebar mPPSGameSlidebar;

    private PPSGameSlidebar(){
        
    }

    public static PPSGameSlidebar getInstance() {
        if (mPPSGameSlidebar == null)
            mPPSGameSlidebar = new PPSGameSlidebar();
        return mPPSGameSlidebar;
    }

    /**
     * Synchronized only on this singleton; PPSGameappManager fills User, stores the activity and
     * builds the menu.
     */
    public synchronized void initSlideBar(Activity mContext, String gameId, 
                                 String authCookie,  String userId, String userName, 
                                 String phone, boolean isGustLogin, String userEmail, String userFace) {
        PPSGameappManager.getInstance().initSlideBar(mContext, gameId, authCookie, userId, userName, phone, isGustLogin, userEmail, userFace);
    }
    
    public void cancellationSlidebar() {
        PPSGameappManager.getInstance().unRegisterGiftReciver();
    }
    
    
    /**
     * Read by PPSGameappManager.updateUser, which passes the user's name and the new password;
     * while null, updates are only stored in User.
     */
    public OnUpdateUserInfoListener mUpdateUserInfo;
    
    public interface OnUpdateUserInfoListener {
        void update(String userName, String newPassword);
    }
    
    public void setOnupdateUserInfoListener(OnUpdateUserInfoListener listener) {
        mUpdateUserInfo = listener;
    }
}
