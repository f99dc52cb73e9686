/*
 * Shows an entry screen with one button that opens the common slidebar activity on its fan-page
 * fragment, passing along the "form_url_tw" extra taken from the hosting activity's intent.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

/**
 * Facebook 粉丝团入口界面
 *
 */
public class SlidebarGoFacebookFansIndexFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "slidebar_ppsgame_facebookfans_index"), null);
        v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_go_facebook_index")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // URL:form_url_tw
                String intentFromUrl = getActivity().getIntent().getStringExtra("form_url_tw");

                // If the host intent lacks form_url_tw, getStringExtra returns null and null is
                // forwarded as the extra.
                Intent intent = new Intent(getActivity(), PPSGameSlidebarCommonActivity.class);
                intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameFacebookFans_mark);
                intent.putExtra("form_url_tw", intentFromUrl);
                startActivity(intent);
                // Called right after startActivity so the new screen uses the SDK's open and close
                // animations instead of the default transition.
                getActivity().overridePendingTransition(PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_open_enter"), PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_close_exit"));
            }
        });
        return v;
    }
}
