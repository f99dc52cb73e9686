/*
 * Registration screen that takes an account (mobile number or email), a password and, for phones,
 * an SMS code. The country setting decides which stub of third-party login icons is inflated and
 * whether phone registration and code requests are offered. onClick dispatches every button.
 * execRegister validates the input and picks phone or email registration, and each path wraps the
 * API call in the listener's loading dialog. Success finishes the hosting activity. The agreement
 * link and the login icons instead switch to other fragments through the same listener.
 */
package com.ixlero.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

/** 
 * 用户注册界面
 */
public class PPSRegisterFragment extends Fragment implements android.view.View.OnClickListener {
	
	private EditText username,password,codeText;
	private View codeView;
	private CheckBox agreeCheckBox;
	private TextView agreementBtn;
	private Button registerBtn,backBtn,codeButton;
	private ViewStub chinaView,taiwanView;
	
	//国内登录方式
	private ImageView weiboImage,qqImage,renrenImage,baiduImage,kaixinImage,zhifubaoImage;
	//海外登录方式
	private ImageView fbImage;
	
	/**
	 * This may be null between construction by the no-argument constructor and onAttach.
	 */
	private PPSFragmentListener fragmentListener;
	
	public PPSRegisterFragment(PPSFragmentListener f) {
		this.fragmentListener = f;
	}

	/** 界面重建时由系统创建，监听者取自所在的Activity */
	public PPSRegisterFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A listener passed to the constructor is kept. The activity is cast only when the system
		// recreated the fragment, and an activity that does not implement PPSFragmentListener
		// throws ClassCastException here.
		if (fragmentListener == null) {
			fragmentListener = (PPSFragmentListener) activity;
		}
	}
	
	private void emailRegister(String email,String password) {
		// The password is checked before the dialog is shown, so invalid input never shows a
		// loading state.
		if (!PPSStringUtil.isValidPassword(password)) {
			GeneraryUsing.showToast(this.getActivity(), PPSResourcesUtil.getStringFormResouse(this.getActivity(), "ppsgame_register_password_wrong"));
			return;
		}
		
		fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_loading"));
		PPSGameRegisterApi.userRegister(this.getActivity(), email, password, PPSGameApiConfig.FASTREGISTER, new PPSGameApiListener<Object>() {
			
			@Override
			public void loadFinish(Object result) {
				fragmentListener.hiddenDialog();
				// On success the whole activity closes rather than returning to an earlier
				// fragment.
				getActivity().finish();
			}
			
			@Override
			public void loadFailed(String message) {
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(PPSRegisterFragment.this.getActivity(), message);
			}
		});
		
	}
	private void execRegister() {
		Context context =  this.getActivity();

		// The checks run in order: network, then agreement checkbox, then account format. The
		// first failure shows its toast and stops.
		if (!GeneraryUsing.isNetworkAvailable(context)) {
			GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_net_invalid"));
			return;
		}
		
		if (!agreeCheckBox.isChecked()) {
			GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_register_user_delegete"));
			return;
		}
		String mobile = username.getEditableText().toString();
		String password = this.password.getEditableText().toString();
		
		// In China a mobile number goes to phone registration. Anything that is an email goes to
		// email registration in any country. Any other value, including a mobile number outside
		// China, gets the email-format toast.
		if (PPSPlatformConstans.Country.China == PPSPlatformConstans.defaultCountry && PPSStringUtil.isMobileNumber(mobile)) {
				phoneRegister(mobile,password);
		} else if (PPSStringUtil.isEmail(mobile)) {
				emailRegister(mobile, password);
		} else {
			GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_register_email_wrong"));
		}
	}
	//获取手机注册验证码
	private void getPhoneCode() {
		fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_code_loading"));
		//获取手机注册验证码
		String mobile = username.getEditableText().toString();
		// The number is sent as typed. Success only hides the dialog, and the code the user then
		// enters is read later by phoneRegister.
		PPSGameRegisterApi.getRegisterCode(this.getActivity(), mobile, new PPSGameApiListener<Object>() {
			
			@Override
			public void loadFinish(Object result) {
				fragmentListener.hiddenDialog();
			}
			
			@Override
			public void loadFailed(String message) {
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(PPSRegisterFragment.this.getActivity(), message);
			}
		});
	}
	private void phoneRegister(String mobile,String password) {
		if (!PPSStringUtil.isValidPassword(password)) {
			GeneraryUsing.showToast(this.getActivity(), PPSResourcesUtil.getStringFormResouse(this.getActivity(), "ppsgame_register_password_wrong"));
			return;
		}
		fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_register_loading"));
		String code = codeText.getEditableText().toString();
		// The dialog was already shown above, so the empty-code case hides it before the toast to
		// avoid leaving it up.
		if (TextUtils.isEmpty(code)) {
			fragmentListener.hiddenDialog();
			GeneraryUsing.showToast(this.getActivity(), PPSResourcesUtil.getStringFormResouse(this.getActivity(), "ppsgame_register_code_null"));
			return;
		}
		PPSGameRegisterApi.userRegisterWithPhone(this.getActivity(), mobile, password, code, PPSGameApiConfig.FASTREGISTER, new PPSGameApiListener<Object>() {
			
			@Override
			public void loadFinish(Object result) {
				fragmentListener.hiddenDialog();
				getActivity().finish();
			}
			
			@Override
			public void loadFailed(String message) {
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(PPSRegisterFragment.this.getActivity(), message);
			}
		});
		
	}
	
	//第三方登录
	private void redirectThirdLogin(int type) {
		// loginType tells the third-party login fragment which provider to use. The constant comes
		// from PPSGameApiConfig.
		PPSThirdLoginFragment fragment = new PPSThirdLoginFragment(fragmentListener);
		Bundle b = new Bundle();
		b.putInt("loginType", type);
		fragment.setArguments(b);
		fragmentListener.switchFragment(this, fragment);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			// No return follows removerFragment, so the comparisons below still run for the back
			// button's id.
			if (fragmentListener == null) {
				return;
			} else {
				fragmentListener.removerFragment();
	        }
		}
		if (agreementBtn.getId() == v.getId()) {
			PPSWebFragment fragment = new PPSWebFragment(fragmentListener);
			Bundle b = new Bundle();
			// The value 3 is passed as the type argument to PPSWebFragment for the agreement page.
			b.putInt("type", 3);
			fragment.setArguments(b);
			fragmentListener.switchFragment(this, fragment);
		} else if (registerBtn.getId() == v.getId()) {
			execRegister();
		} 
		else {
			// 第三方登录
			if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
				
				if (weiboImage.getId() == v.getId()) {
					redirectThirdLogin(PPSGameApiConfig.SINALOGIN);
					return;
				}  else if (qqImage.getId() == v.getId()) {
					redirectThirdLogin(PPSGameApiConfig.TENGXUNLOGIN);
					return;
				}  else if (renrenImage.getId() == v.getId()) {
					redirectThirdLogin(PPSGameApiConfig.RENRENLOGIN);
					return;
				} else if (baiduImage.getId() == v.getId()) {
					redirectThirdLogin(PPSGameApiConfig.BAIDULOGIN);
					return;
				} else if (kaixinImage.getId() == v.getId()) {
					redirectThirdLogin(PPSGameApiConfig.KAIXINLOGIN);
					return;
				}else if (zhifubaoImage.getId() == v.getId()) {
					redirectThirdLogin(PPSGameApiConfig.ZHIFUBAOLOGIN);
					return;
				}
			} else {
				if (fbImage.getId() == v.getId()) {
					redirectThirdLogin(PPSGameApiConfig.FACEBOOKLOGIN);
					return;
				}
			}
			
			// This is reached only when no icon matched, and a code is requested only under the
			// China setting.
			if (codeButton.getId() == v.getId()) {
				if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
					getPhoneCode();
				}
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_register"), container, false);
		
		agreementBtn = (TextView) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "register_agreement"));
		agreementBtn.setOnClickListener(this);
		backBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "register_back"));
		backBtn.setOnClickListener(this);
		
		registerBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "pps_register_register"));
		registerBtn.setOnClickListener(this);
		
		username = (EditText) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "register_username"));
		// Under the China setting the code row is shown while the text is a mobile number and
		// hidden on every other edit. Elsewhere its visibility stays as the layout sets it.
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
			username.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
				        int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				    String number = s.toString();
					if (PPSStringUtil.isMobileNumber(number)) {
						codeView.setVisibility(View.VISIBLE);
					} else {
						codeView.setVisibility(View.GONE);
					}
				}
			});
		}
		
		password = (EditText) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "register_password"));
		
		agreeCheckBox = (CheckBox) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "register_agree"));
		
		codeView = view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "register_code_view"));
		
		codeText = (EditText) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "register_code_text"));
		codeButton = (Button) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "register_code_btn"));
		codeButton.setOnClickListener(this);
		
		//不同的国家，填充不同的界面
		chinaView = (ViewStub) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_china"));
		taiwanView =  (ViewStub) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_taiwan"));
		// Only one stub is inflated. Its icons are then found from the root view, since the
		// inflated layout takes the stub's place in that hierarchy.
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
			chinaView.inflate();
			
			weiboImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "login_weibo"));
			weiboImage.setOnClickListener(this);
			qqImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "login_qq"));
			qqImage.setOnClickListener(this);
			renrenImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "login_renren"));
			renrenImage.setOnClickListener(this);
			baiduImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "login_baidu"));
			baiduImage.setOnClickListener(this);
			kaixinImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "login_kaixin"));
			kaixinImage.setOnClickListener(this);
			// Kaixin and zhifubao still get click listeners but are hidden, so they cannot be
			// tapped.
			kaixinImage.setVisibility(View.GONE);
			
			zhifubaoImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "login_zhifubao"));
			zhifubaoImage.setOnClickListener(this);
			zhifubaoImage.setVisibility(View.GONE);
		} else {
			taiwanView.inflate();
			
			fbImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "login_fb"));
			fbImage.setOnClickListener(this);
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
