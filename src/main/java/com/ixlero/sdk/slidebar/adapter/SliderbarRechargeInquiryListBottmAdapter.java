/*
 * Switches the recharge list screen between its footer views and its empty-state views. The footer
 * holds a more button, a loading indicator and a no-history text. The loading, no-history and
 * network-failure views take the list's place instead. The constructor starts both loading
 * animations and hides everything except the list. After that, each setState call hides every view
 * and shows only the ones for the given state.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class SliderbarRechargeInquiryListBottmAdapter {
    private View moreBtn;
    private View loadingView;
    private View netFailView;
    private View emptyLoadingView;
    private View emptyNoHisView;
    private View noHistory;
    private View targetList;
    /**
     * State codes for setState; any other value leaves only the list visible, just as
     * state_no_more does.
     */
    public final static int state_loading = 0;
    public final static int state_has_more = 1;
    public final static int state_no_more = 2;
    public final static int state_no_history = 3;
    public final static int state_net_fail_and_list_0 = 4;

    public SliderbarRechargeInquiryListBottmAdapter(Context context, ViewGroup footer, View netFailView,
                                                    View toTargetGone, View emptyLoadingView, View emptyNoHisView) {
        moreBtn = footer.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_bottom_more_btn"));
        loadingView = footer.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_bottom_loading"));
        noHistory = footer.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_bottom_no_history"));

        this.netFailView = netFailView;

        this.emptyLoadingView = emptyLoadingView;
        this.emptyNoHisView = emptyNoHisView;
        this.targetList = toTargetGone;
        targetList.setVisibility(View.VISIBLE);
        netFailView.setVisibility(View.GONE);
        moreBtn.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        noHistory.setVisibility(View.GONE);

        emptyLoadingView.setVisibility(View.GONE);
        emptyNoHisView.setVisibility(View.GONE);

        // Both loading images use the same view id under different parents. Their backgrounds must
        // be AnimationDrawable frames, or these casts throw.
        ImageView imageV = (ImageView) footer.findViewById(PPSResourcesUtil.getViewID(context, "silder_load_more_anim"));
        AnimationDrawable ad = (AnimationDrawable) imageV.getBackground();
        ad.start();

        imageV = (ImageView) emptyLoadingView.findViewById(PPSResourcesUtil.getViewID(context, "silder_load_more_anim"));
        ad = (AnimationDrawable) imageV.getBackground();
        ad.start();
    }

    /**
     * Every view is reset first, so states never combine. listNumIs0 picks between a state's
     * footer form and its full-screen form. For example, loading with an empty list shows
     * emptyLoadingView and hides the list, while loading with rows shows only the footer spinner.
     */
    public void setState(int state, boolean listNumIs0) {
        emptyLoadingView.setVisibility(View.GONE);
        emptyNoHisView.setVisibility(View.GONE);
        moreBtn.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        noHistory.setVisibility(View.GONE);
        netFailView.setVisibility(View.GONE);
        targetList.setVisibility(View.VISIBLE);
        switch (state) {
            case state_loading:
                if (listNumIs0) {
                    this.emptyLoadingView.setVisibility(View.VISIBLE);
                    targetList.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
                break;
            case state_has_more:
                moreBtn.setVisibility(View.VISIBLE);
                break;
            // No further pages: the footer stays empty and the list stays visible.
            case state_no_more:
                break;
            case state_no_history:
                if (listNumIs0) {
                    this.emptyNoHisView.setVisibility(View.VISIBLE);
                    targetList.setVisibility(View.GONE);
                } else {
                    noHistory.setVisibility(View.VISIBLE);
                }
                break;
            // Applied whatever listNumIs0 is; the list is hidden in both cases.
            case state_net_fail_and_list_0:
                netFailView.setVisibility(View.VISIBLE);
                targetList.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
