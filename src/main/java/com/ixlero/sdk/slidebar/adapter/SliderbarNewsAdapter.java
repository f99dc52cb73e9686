/*
 * Binds a list of pushed game messages to expandable sidebar rows, reusing recycled rows through a
 * view holder kept in each row's tag. Each row shows the title, content and publish time. Unread
 * messages shown open are marked read in SlidebarDB, and read, closed rows collapse their footer
 * with a negative bottom margin. The footer button depends on the item's status and on whether the
 * game package is installed. Taps open a web page, launch the game or download it, each first
 * posting a "position" value through PostDataUtil.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.util.List;

public class SliderbarNewsAdapter extends BaseAdapter {
    private Context context;
    private List<SlidebarGamePushSingleM> dataSource;
    private SlidebarDB db;
    /**
     * Screen width in pixels and display density, read once in the constructor; getView uses them
     * to build the width spec for measuring a collapsed footer.
     */
    private int mLcdWidth = 0;
    private float mDensity = 0;

    /**
     * Holder of the row being bound; every getView call overwrites it, so it only describes the
     * current row during that call.
     */
    NewsViewHolder holder;

    public static class NewsViewHolder {
        public TextView textTitle;
        public TextView textData;
        public TextView textTime;
        public ImageView image;
        public ImageView readIcon;
        public View footer;
        public Button launchGame;
    }

    public SliderbarNewsAdapter(Context context, List<SlidebarGamePushSingleM> lists, SlidebarDB db) {
        this.context = context;
        this.dataSource = lists;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mLcdWidth = dm.widthPixels;
        mDensity = dm.density;

        this.db = db;
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource == null ? 0 : dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, PPSResourcesUtil.getLayoutId(context, "slidebar_item_news"), null);
            holder = new NewsViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "news_item_title"));
            holder.textData = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "news_item_data"));
            holder.textTime = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "news_item_time"));
            holder.image = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "news_item_image"));
            holder.readIcon = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "slidebar_item_news_read_icon"));
            holder.image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_common_problems_arrows_right"));
            holder.footer = convertView.findViewById(PPSResourcesUtil.getViewID(context, "news_footer"));
            holder.launchGame = (Button) convertView.findViewById(PPSResourcesUtil.getViewID(context, "news_item_launch_game"));
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        // Fetched before the size check below, so a position outside the list throws here. The
        // item is final so the click listeners created below capture this row's message.
        final SlidebarGamePushSingleM item = dataSource.get(position);

        if (dataSource.size() > 0) {
            holder.textTitle.setText(item.getTITLE());
            holder.textData.setText(item.getCONTENT());
            holder.textData.setTag(position);
            holder.textTime.setText(item.getPUBLISH_TIME());

            // An isRead of 0 means unread. Unread and open marks the message read in the database
            // and expands the footer. Unread and closed only shows the unread icon. Read and open
            // expands the footer. Read and closed collapses it.
            boolean needShowReadIcon = item.getIsRead() == 0;
            if (needShowReadIcon) {
                if (item.isNeedOpen()) {
                    holder.readIcon.setImageResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_read"));
                    // The read flag is written while binding, so an open unread message counts as
                    // read as soon as its row is drawn; this code does not change the item's own
                    // isRead value.
                    db.setMessageIsRead(item.getMESSAGE_ID(), item.getGAME_ID());
                    holder.image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_common_problems_arrows_down"));
                    holder.footer.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) holder.footer.getLayoutParams()).bottomMargin = 0; // a recycled row may come collapsed

                } else {
                    holder.readIcon.setImageResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_no_read"));
                }
            } else {
                if (item.isNeedOpen()) {
                    holder.image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_common_problems_arrows_down"));
                    holder.footer.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) holder.footer.getLayoutParams()).bottomMargin = 0; // a recycled row may come collapsed
                } else {
                    // Collapse the footer by shifting it up by its own measured height
                    RelativeLayout footer = (RelativeLayout) convertView.findViewById(PPSResourcesUtil.getViewID(context, "news_footer"));
                    // The width spec is the screen width less 10 dp, exact. A height spec of 0 is
                    // UNSPECIFIED, so the footer reports its full natural height. Example: 1080 px
                    // wide at density 3 gives 1080 - 30 = 1050 px.
                    footer.measure(View.MeasureSpec.makeMeasureSpec((int) (mLcdWidth - 10 * mDensity), View.MeasureSpec.EXACTLY), 0);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footer.getLayoutParams();
                    // With a measured height of 120 px the margin becomes -120, pulling the row's
                    // bottom edge up over the whole footer; the open branches set it back to 0.
                    layoutParams.bottomMargin = -footer.getMeasuredHeight();
                }
                holder.readIcon.setImageResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_read"));
            }

            // A new listener is set on every bind, replacing the one left on a recycled row, so a
            // tap always acts on the item now shown.
            holder.textData.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item == null) return;
                    // A message with no click URL leaves the content text without any action.
                    if (StringUtil.isEmpty(item.getCLICK_URL())) return;
                    PostDataUtil.post(context, "position", "20");
                    Intent intent = new Intent(context, PPSGameSlidebarCommonActivity.class);
                    intent.putExtra("url", item.getCLICK_URL());
                    intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.CommonWebviewFragment_mark);
                    // The next line casts the context to Activity for the transition animation, so
                    // the adapter must be built with an Activity or the tap throws
                    // ClassCastException.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(PPSResourcesUtil.getAnimId(context, "sliderbar_ppsgame_activity_open_enter")
                            , PPSResourcesUtil.getAnimId(context, "sliderbar_ppsgame_activity_close_exit"));
                }
            });
            // Status 1 shows a launch button only when the game's package is installed. A status-1
            // item whose game is absent falls through to the last branch, which hides the button.
            // Visibility is set in every branch because a recycled row may carry either state.
            if (item.getSTATUS().equals("1") && (Utils.isAppInstalled(context, item.getGAME_FLAG()))) {
                holder.launchGame.setVisibility(View.VISIBLE);
                holder.launchGame.setText(PPSResourcesUtil.getStringId(context, "slidebar_news_launch_game"));
                holder.launchGame.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.launchApp(context, item.getGAME_FLAG());
                        PostDataUtil.post(context, "position", "17");
                    }
                });
            } else if (item.getSTATUS().equals("2")) {
                // Status 2 always shows the button. It launches the game when installed and posts
                // 17; otherwise it starts a download from GAME_DOWNLOAD and posts 18.
                holder.launchGame.setVisibility(View.VISIBLE);
                if (Utils.isAppInstalled(context, item.getGAME_FLAG())) {
                    holder.launchGame.setText(PPSResourcesUtil.getStringId(context, "slidebar_news_launch_game"));
                    holder.launchGame.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Utils.launchApp(context, item.getGAME_FLAG());
                            PostDataUtil.post(context, "position", "17");
                        }
                    });
                } else {
                    holder.launchGame.setText(PPSResourcesUtil.getStringId(context, "slidebar_news_download_game"));
                    holder.launchGame.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Utils.startDownload(context, item.getGAME_DOWNLOAD());
                            PostDataUtil.post(context, "position", "18");
                        }
                    });
                }
            } else if (item.getSTATUS().equals("3")) {
                try {
                    // Status 3 turns the button into a see-more link that opens CLICK_URL in the
                    // common web activity, posting 20 just as a tap on the content does.
                    holder.launchGame.setText(PPSResourcesUtil.getStringByName(context, "slidebar_newitem_seemore"));
                    holder.launchGame.setVisibility(View.VISIBLE);
                    holder.launchGame.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PostDataUtil.post(context, "position", "20");
                            Intent intent = new Intent(context, PPSGameSlidebarCommonActivity.class);
                            intent.putExtra("url", item.getCLICK_URL());
                            intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.CommonWebviewFragment_mark);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(PPSResourcesUtil.getAnimId(context, "sliderbar_ppsgame_activity_open_enter")
                                    , PPSResourcesUtil.getAnimId(context, "sliderbar_ppsgame_activity_close_exit"));
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                // Reached for any other status, and for status 1 when the game is not installed.
                holder.launchGame.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Replaces the list only when the new one has entries, so an empty list keeps the current
     * rows. This method does not notify the list view of the change.
     */
    public void updateData(List<SlidebarGamePushSingleM> dataSource) {
        if (dataSource.size() > 0) {
            this.dataSource = dataSource;
        }
    }

}
