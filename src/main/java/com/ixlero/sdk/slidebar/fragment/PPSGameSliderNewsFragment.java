/*
 * Shows one game's message list. onCreateView finds the views, installs the item click listener,
 * calls getData and sets up the title bar. getData reads the game and message ids from the host
 * activity's intent, loads that game's messages from SlidebarDB, flags the message named in the
 * intent as needing to open, and binds the list to SliderbarNewsAdapter. If the list is empty or
 * null, getData shows an error page instead. Tapping a row slides its footer open or shut with
 * ViewExpandAnimation and switches the arrow icon; each expand marks that message read in memory
 * and in the database. bAnimationState gates taps so a new tap is ignored while an animation runs.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.SliderbarNewsAdapter;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * PPS游戏助手--消息中心模块主界面
 */
public class PPSGameSliderNewsFragment extends Fragment {
    private ListView lv;
    private TextView networkNotGoodTxt;
    private ImageView loadFail;
    private View viewNetError;
    private SliderbarNewsAdapter newsAdapter;

    /**
     * Looks up a view id by resource name through the host activity, so it only works while the
     * fragment is attached.
     */
    private int getViewId(String sResString) {
        return PPSResourcesUtil.getViewID(getActivity(), sResString);
    }

    private ImageView progressBar;  //进度条

    private ViewExpandAnimation expandAnimation;
    /**
     * Both flags are boxed; bAnimationState is set to true before the click listener is installed,
     * and bItemShow stays null until the first tap.
     */
    private Boolean bAnimationState, bItemShow;
    private ImageView ListItemImageview;
    private ImageView readIcon;

    /**
     * getData replaces this reference with whatever the database returns, and that result may be
     * null.
     */
    List<SlidebarGamePushSingleM> singleMList = new ArrayList<SlidebarGamePushSingleM>();

    private SlidebarDB db;

    private void SetItemImage(String sImageName) {
        ListItemImageview
                .setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), sImageName));
    }

    /**
     * @功能 设置item动画并且设置item点击的监听事件
     */
    private void SetListListenerAndAnimationView() {
        // One animation instance is shared by every row; setAnimationView points it at the tapped
        // row's footer before each start.
        expandAnimation = new ViewExpandAnimation();
        bAnimationState = true;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The listener sets this to false when an animation starts and back to true when
                // it ends, so taps during the slide do nothing.
                if (bAnimationState) {
                    // 获得选中项的HolderView
                    SliderbarNewsAdapter.NewsViewHolder holder = (SliderbarNewsAdapter.NewsViewHolder) view.getTag();
                    TextView Content = (TextView) view
                            .findViewById(getViewId("slidebar_common_news_extend"));

                    ListItemImageview = (ImageView) view
                            .findViewById(getViewId("news_item_image"));
                    //消息已读图标
                    readIcon = (ImageView) view.findViewById(getViewId("slidebar_item_news_read_icon"));
                    // 开始动画
                    if (expandAnimation != null) {
                        // Reads the footer's current bottom margin to pick a direction: a margin
                        // of 0 means the footer is open, so it collapses; any other margin means
                        // it expands.
                        expandAnimation.setAnimationView(holder.footer);
                        expandAnimation
                                .setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationStart(
                                            Animation animation) {
                                        bAnimationState = false;
                                    }

                                    public void onAnimationRepeat(
                                            Animation animation) {
                                    }

                                    public void onAnimationEnd(
                                            Animation animation) {
                                        bAnimationState = true;
                                    }
                                });
                        holder.footer.startAnimation(expandAnimation);
                    }
                    // 显示和隐藏 切换图片
                    if (ListItemImageview

                            .getDrawable()
                            .getConstantState()
                            .equals(getResources()
                                    .getDrawable(
                                            PPSResourcesUtil
                                                    .getDrawableId(
                                                            getActivity(),
                                                            "slidebar_common_problems_arrows_down"))
                                    .getConstantState())) {
                        // The row shows the down arrow, so it was open: switch to the right arrow,
                        // hide the detail text and record the row as collapsed.
                        SetItemImage("slidebar_common_problems_arrows_right");
                        Content.setVisibility(View.GONE);
                        bItemShow = false;
                    } else {
                        // Expanding: the row's read icon changes to the read image before the
                        // arrow and text are switched.
                        holder.readIcon.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), "sliderbar_read"));
                        SetItemImage("slidebar_common_problems_arrows_down");
                        Content.setVisibility(View.VISIBLE);
                        bItemShow = true;
                    }
                    if (newsAdapter != null) {
                        for (int i = 0; i < singleMList.size(); i++) {
                            SlidebarGamePushSingleM m = singleMList.get(i);
                            // Only the item tapped (the list's position), and only when
                            // expanding, is marked read.
                            if (i == position && bItemShow) {
                                m.setIsRead(1);
                                // The read flag is stored under both message id and game id, so
                                // the next getData reload still shows the message as read.
                                db.setMessageIsRead(m.getMESSAGE_ID(), m.getGAME_ID());
                            }
                        }
                        // Gives the changed list back to the adapter so the rows redraw with the
                        // new read state.
                        newsAdapter.updateData(singleMList);
                    }
                }
            }
        });
    }
    /**
     * 需要展开的item位置
     */
    int position = -1;
    /**
     * 消息ID
     */
    String messgeId = "";
    /**
     * 游戏ID
     */
    String gameId = "";

    /**
     * Finds the first message whose id equals the intent's message id. For example, with messgeId
     * "m2" and ids [m1, m2, m3], position becomes 1 and that item is flagged to open.
     */
    private void getNewsItemIsNeedOpen() {
        if (!StringUtil.isEmpty(messgeId)) {
            for (int i = 0; i < singleMList.size(); i++) {
                if (singleMList.get(i).getMESSAGE_ID().equals(messgeId)) {
                    position = i;
                    break;
                }
            }
            // With no match, position keeps its earlier value (-1 at first), and nothing is
            // flagged.
            if (position >= 0) {
                singleMList.get(position).setNeedOpen(true);
            }
        }
    }

    /**
     * 展开/收起动画
     */
    public class ViewExpandAnimation extends Animation {
        private View mAnimationView = null;
        private LinearLayout.LayoutParams mViewLayoutParams = null;
        /**
         * Bottom margins in pixels at the start and end of the slide; a negative margin pulls the
         * footer up out of view.
         */
        private int mStart = 0;
        private int mEnd = 0;


        /**
         * Uses a 300 ms default duration.
         */
        public ViewExpandAnimation(View v) {
            int duration = 300;
            animationSettings(v, duration);
        }

        public ViewExpandAnimation(View v, int duration) {
            animationSettings(v, duration);
        }

        /**
         * Leaves the view unset, so setAnimationView must run before the animation starts, as the
         * click listener does.
         */
        public ViewExpandAnimation() {

        }

        private void animationSettings(View v, int duration) {
            setDuration(duration);
            mAnimationView = v;
            // The cast requires the view's parent to give it LinearLayout.LayoutParams; any other
            // layout type throws ClassCastException.
            mViewLayoutParams = (LinearLayout.LayoutParams) v
                    .getLayoutParams();
            // Decide to show or hide the view
            mStart = mViewLayoutParams.bottomMargin;
            // For example, a footer 120 px high with margin 0 gets mEnd -120 and collapses; with
            // margin -120 it gets mEnd 0 and expands.
            mEnd = (mStart == 0) ? (0 - v.getHeight()) : 0;
            // Made visible first so an expanding footer can be seen as its margin grows; a
            // collapse hides it again on the last frame.
            v.setVisibility(View.VISIBLE);
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The margin moves linearly with time; with start 0, end -120 and time 0.5, the margin
            // becomes -60.
            if (interpolatedTime < 1.0f) {
                int newBottomMargin = mStart
                        + (int) ((mEnd - mStart) * interpolatedTime);
                mViewLayoutParams.bottomMargin = newBottomMargin;
                mAnimationView.requestLayout();
            } else {
                // The last frame sets the exact end value, so no int truncation is left over, then
                // hides the view if it ended collapsed.
                mViewLayoutParams.bottomMargin = mEnd;
                mAnimationView.requestLayout();
                if (mEnd != 0) {
                    mAnimationView.setVisibility(View.GONE);
                }
            }
        }

        public void setAnimationView(View newAnimationView) {
            animationSettings(newAnimationView, 300);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so any layout params on the root element are not applied.
        View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_fragment_common_problems"), null);
        lv = (ListView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ListCommonProblems"));
        networkNotGoodTxt = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_network_not_good_txt"));
        loadFail = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_problems_load_fail"));
        viewNetError = view.findViewById(getViewId("sliderbar_net_fail"));
        // Tapping the error page retries the load.
        viewNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        viewNetError.setVisibility(View.GONE);
        progressBar = (ImageView) view.findViewById(getViewId("silder_load_more_anim"));
        // getData uses lv, progressBar, viewNetError and loadFail, so those views must be found
        // before it runs.
        SetListListenerAndAnimationView();
        getData();
        initTile(view);
        return view;
    }

    private void showLoading() {
        lv.setVisibility(View.GONE);
        // Requires progressBar's background to be a frame animation; any other drawable throws
        // ClassCastException.
        AnimationDrawable frameAnim = (AnimationDrawable) progressBar.getBackground();
        frameAnim.start();
    }

    /**
     * 获取数据
     */
    private void getData() {
        //开启加载界面
        showLoading();
        // The intent is read before the query because gameId selects which messages load.
        getMyIntent();

        // Keeps the database handle for the click listener's setMessageIsRead calls and for the
        // adapter.
        db = SlidebarDB.getInstance(getActivity());
        SlidebarDB.openDb();
        singleMList = SlidebarDB.getInstance(getActivity()).getMessageList(gameId);
        if (singleMList != null) {
            // A non-empty list shows the list; an empty list reuses the error page with the
            // no-messages image and text.
            if (singleMList.size() > 0) {
                showErrorPage(false);
                getNewsItemIsNeedOpen();
                newsAdapter = new SliderbarNewsAdapter(getActivity(), singleMList, db);
                lv.setAdapter(newsAdapter);
            } else if (singleMList.size() == 0) {
                showErrorPage(true);
                loadFail.setImageResource(PPSResourcesUtil.getDrawableId(
                        getActivity(), "slidebar_gift_nogift"));
                networkNotGoodTxt.setText(PPSResourcesUtil
                        .getStringId(getActivity(),
                                "slidebar_common_news_no_more_news"));
            } else {
                showErrorPage(true);
            }
        } else {
            // A null result shows the error page with whatever image and text it already has.
            showErrorPage(true);
        }
    }

    private void getMyIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Missing extras give null, and that null overwrites the field's earlier value.
            messgeId = intent.getStringExtra("message_id");
            gameId = intent.getStringExtra("game_id");
        }
    }

    /**
     * 加载异常，显示相应提示界面
     */
    private void showErrorPage(boolean bShow) {
        // Hides the loading image on both outcomes before choosing between the list and the error
        // page.
        progressBar.setVisibility(View.GONE);
        if (bShow) {
            lv.setVisibility(View.GONE);
            viewNetError.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
            viewNetError.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title text and the two exit actions: the back image closes only the host activity,
     * and the game button calls finishAll.
     */
    private void initTile(View rootView) {
        ImageView backImageview = (ImageView) rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
        Button backgameBtn = (Button) rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
        TextView title = (TextView) rootView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));

        title.setText(getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "slidebar_account_recharge_function_news")));
        backImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The cast requires the host to be a PPSGameSlidebarCommonActivity; any other activity
        // throws ClassCastException on tap.
        backgameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PPSGameSlidebarCommonActivity) getActivity()).finishAll();
            }
        });
    }
}
