/*
 * Shows a list of FAQ entries fetched over HTTP, and tapping an entry expands or collapses its
 * answer. onCreateView installs the list's click handler, sends the request and sets up the title
 * bar. The shared JSON handler fills a new adapter list and listItemState with the same row maps.
 * The click handler later flips each row's "isShow" flag in those maps and passes them back to the
 * adapter. The spinner, list and network-error view are switched according to the request outcome,
 * and tapping the error view sends the request again.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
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
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.PPSGameCommonProblemsAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PPSGameCommonProblemsFragment extends Fragment {

	private ListView lv;
	private PPSGameCommonProblemsAdapter CommonProblemsAdapter = null;
	private List<Map<String, String>> listItemState = null;
	/**
	 * False while an expand or collapse animation runs; the click handler ignores taps until
	 * onAnimationEnd sets it back to true.
	 */
	private Boolean bAnimationState;
	/**
	 * Result of the latest tap: true when the tapped row was just expanded. It is copied into that
	 * row's "isShow" flag.
	 */
	private Boolean bItemShow;
	/**
	 * One animation object serves every row; each click points it at the tapped row's footer.
	 */
	private ViewExpandAnimation expandAnimation;
	/**
	 * Arrow image of the row tapped most recently, read and replaced by SetItemImage.
	 */
	private ImageView ListItemImageview;

	private View viewNetError;
	private ImageView progressBar;
	/**
	 * Both FAQ endpoints reply to this handler.
	 */
	private JsonHttpResponseHandler CommonProblemsCallBack = new JsonHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error) {
			// The fragment may be detached by the time the response arrives, so the UI is not
			// touched when getActivity() is null.
			if (getActivity() == null) { return; }
			Toast.makeText(getActivity(),
					PPSResourcesUtil.getStringId(getActivity(), "network_not_available"),
					Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			viewNetError.setVisibility(View.VISIBLE);
			Utils.saveFailInfoToDB(getActivity(), "http://gamecenter.example/api/ginterface/getFaqInfo");
		}

		@Override
		public void onSuccess(JSONObject jsonObj) {
			progressBar.setVisibility(View.GONE);
			viewNetError.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			try {
				// Rows are built only when status is something other than "0". A status of "0"
				// leaves the list visible with its previous adapter.
				if (!jsonObj.getString("status").equals("0")) {
					List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
					JSONArray CommonProblemsArray = jsonObj
							.getJSONArray("data");
					// Each element needs "title" and "content". If a key is missing or an element
					// is not an object, the exception lands in the catch below and the error view
					// is shown.
					for (int i = 0; i < CommonProblemsArray.length(); i++) {
						JSONObject CommonProblemsObj = (JSONObject) CommonProblemsArray
								.opt(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("title",
								CommonProblemsObj.getString("title"));
						map.put("data",
								CommonProblemsObj.getString("content"));
						// Every row starts collapsed.
						map.put("isShow", "No");
						listItem.add(map);
						// The same map object goes into both lists, so a flag set through
						// listItemState also changes the adapter's row.
						listItemState.add(map);
					}

					// Each successful response replaces the previous adapter.
					CommonProblemsAdapter = new PPSGameCommonProblemsAdapter(getActivity(),
							listItem);

					lv.setAdapter(CommonProblemsAdapter);
				}
			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				viewNetError.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Starts the loading animation, then sends a GET with no parameters. The endpoint depends on
	 * whether JianToFan reports a Traditional Chinese locale.
	 */
	private void HttpRequestData(){
			showLoading();
			AsyncHttpClient client = new AsyncHttpClient();
			// Traditional Chinese locales get their own FAQ list
			if (JianToFan.isFanTi(getActivity())) {
				client.get("http://gamecenter.example/api/ginterface/getTwFaqInfo", null,
						CommonProblemsCallBack);
			}else{
				client.get("http://gamecenter.example/api/ginterface/getFaqInfo", null,
						CommonProblemsCallBack);
			}

	}

	private int getViewId(String xml) {
		return PPSResourcesUtil.getViewID(getActivity(), xml);
	}

	private void SetItemImage(String strXml) {
		ListItemImageview.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(),
				strXml));
	}
	
	/**
	 * Needs lv to be assigned first; onCreateView calls it after the list is found.
	 */
	private void SetListListenerAndAnimationView() {
		expandAnimation = new ViewExpandAnimation();
		bAnimationState = true;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (bAnimationState) {
					PPSGameCommonProblemsAdapter.ViewHolder holder = (PPSGameCommonProblemsAdapter.ViewHolder) view
							.getTag();

					TextView animationView = (TextView) view
							.findViewById(getViewId("slidebar_common_problems_extend"));

					ListItemImageview = (ImageView) view
							.findViewById(getViewId("item_image"));

					if (expandAnimation != null) {
						// setAnimationView recomputes start and end from the footer's current
						// bottom margin, so this single animation expands a hidden footer or
						// collapses a shown one.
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
					// The arrow drawable tells whether the item is currently expanded
					if (ListItemImageview
							.getDrawable()
							.getConstantState()
							.equals(getResources()
									.getDrawable(
											PPSResourcesUtil.getDrawableId(getActivity(),
													"slidebar_common_problems_arrows_down"))
									.getConstantState())) {
						SetItemImage("slidebar_common_problems_arrows_right");
						animationView.setVisibility(View.GONE);
						bItemShow = false;
					} else {
						SetItemImage("slidebar_common_problems_arrows_down");
						animationView.setVisibility(View.VISIBLE);
						bItemShow = true;
					}
					// The adapter stays null until the first successful response, so taps made
					// before that only toggle the arrow and the text.
					if (CommonProblemsAdapter != null) {
						TextView TitleTextView = (TextView) view
								.findViewById(getViewId("item_title"));
						for (int i = 0; i < listItemState.size(); i++) {
							Map<String, String> ItemMap = listItemState
									.get(i);
							// Rows are matched by title text, so every row sharing a title gets
							// the same flag.
							if (ItemMap.get("title").equals(
									TitleTextView.getText().toString())) {
								if (bItemShow) {
									ItemMap.put("isShow", "Yes");
								} else {
									ItemMap.put("isShow", "No");
								}
							}
						}

						// Passes the whole state list, not just the tapped row, back to the
						// adapter.
						CommonProblemsAdapter.updateData(listItemState);
					}
				}
			}
		});
	}

	private void showLoading()
	{
		lv.setVisibility(View.GONE);
		// The spinner's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable progressAnimation = (AnimationDrawable) progressBar
				.getBackground();
		progressAnimation.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
				"sliderbar_ppsgame_fragment_common_problems"), null);
		lv = (ListView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ListCommonProblems"));
		
		viewNetError = view.findViewById(getViewId("sliderbar_net_fail"));
		viewNetError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpRequestData();
			}
		});
		// The error view starts hidden and is shown only by a failure or a parse error.
		viewNetError.setVisibility(View.GONE);
		
		progressBar = (ImageView) view.findViewById(getViewId("silder_load_more_anim"));

		
		// The click handler is installed before the request goes out, so the list is ready to
		// react once rows arrive.
		SetListListenerAndAnimationView();

		HttpRequestData();

		listItemState = new ArrayList<Map<String, String>>();
		bItemShow = false;
		initTile(view);
		return view;
	}

	/**
	 * Slides a view in or out by animating the bottom margin of its LinearLayout.LayoutParams.
	 */
	public class ViewExpandAnimation extends Animation {

		private View mAnimationView = null;
		private LinearLayout.LayoutParams mViewLayoutParams = null;
		private int mStart = 0, mEnd = 0;

		public ViewExpandAnimation() {
		}

		public ViewExpandAnimation(View v) {
			animationSettings(v, 300);

		}

		public ViewExpandAnimation(View v, int duration) {
			animationSettings(v, duration);

		}

		private void animationSettings(View v, int duration) {

			setDuration(duration);

			mAnimationView = v;

			// The view must sit in a LinearLayout, or this cast throws.
			mViewLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
			
			// Collapse when fully shown, expand when hidden
			mStart = mViewLayoutParams.bottomMargin;
			// For example, a footer 120 px tall with margin 0 collapses from 0 to -120. With
			// margin -120 it expands from -120 back to 0.
			mEnd = (mStart == 0) ? (0 - v.getHeight()) : 0;

			// Made visible before the animation starts, so an expanding footer shows from the
			// first frame.
			v.setVisibility(View.VISIBLE);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// For example, with start 0 and end -120 at time 0.5, the margin is 0 + (int)(-120 *
			// 0.5) = -60.
			if (interpolatedTime < 1f) {
				mViewLayoutParams.bottomMargin = mStart
						+ (int) ((mEnd - mStart) * interpolatedTime);
				mAnimationView.requestLayout();
			} else {
				mViewLayoutParams.bottomMargin = mEnd;
				mAnimationView.requestLayout();
				
				// Only a collapse, which ends below zero, hides the view at the end.
				if (mEnd != 0) {
					mAnimationView.setVisibility(View.GONE);

				}
			}
		}

		public void setAnimationView(View v) {

			animationSettings(v, 300);
		}
	}
	
	
	/**
	 * Sets the title text. The back icon finishes the host activity, and the game button calls
	 * finishAll, so the host must be a PPSGameSlidebarCommonActivity.
	 */
	private void initTile(View v) {
		ImageView titleBack = (ImageView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button gameReturn = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView titleName = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));
		
		Resources rs = getActivity().getResources();
		int titleID = PPSResourcesUtil.getStringId(getActivity(), "slidebar_common_problems_title");
		titleName.setText(rs.getString(titleID));
		
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		gameReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity) getActivity()).finishAll();
			}
		});
	}

}
