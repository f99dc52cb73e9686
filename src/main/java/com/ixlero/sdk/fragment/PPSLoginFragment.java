/*
 * Android support Fragment for the account login screen, offering password login, registration,
 * password recovery, guest login and third-party login buttons that depend on the configured
 * country. Clicks go through onClick to PPSGameLoginApi or PPSGameRegisterApi calls; their
 * callbacks hide the listener's dialog and either finish the host activity on success or show a
 * toast on failure. Moves to other screens go through fragmentListener.switchFragment. In China
 * mode with a SIM present, onResume registers an SMBroadcast receiver that posts to the handler,
 * which then queries the phone registration result or falls back to the register form. Saved
 * accounts are read in onCreate into allUsers, which feeds the username dropdown and the password
 * autofill watcher.
 */
package com.ixlero.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.broadcast.SMBroadcast;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

import java.util.List;
import java.util.Set;

public class PPSLoginFragment extends Fragment implements View.OnClickListener {

	private Button guestLoginBtn;  //游客登录

	/**
	 * Comes from the constructor or, failing that, from the host activity in onAttach; every
	 * dialog and navigation call below uses it without a null check except redirectRegister.
	 */
	private PPSFragmentListener fragmentListener;

	private Button loginBtn; // PPS登陆

	private TextView sdkVserionText; // SDK版本号

	private Button registerBtn; // 快速注册
	
	private Button findPwdBtn;  //找回密码
	
	private ViewStub chinaView;  //中文视图
	
	private ViewStub taiwanView;  //繁体视图
	
	private AutoCompleteTextView userNameText;
	
	private EditText userPwdText;
	
	private CheckBox autoCheckBox;

	/**
	 * Set in onCreate and never null afterwards: a zero-length array when no account is stored. It
	 * backs the dropdown adapter and the name lookup in the text watcher.
	 */
	private String[] allUsers;  // 历史登陆帐号
	
	private ArrayAdapter<String> adapter; 
	
	private ImageView allUsersBtn;//显示历史登录帐号
	
	private ImageView weiboImage;
	
	private ImageView qqImage;
	
	private ImageView baiduImage;
	
	private ImageView zhifubaoImage;
	
	private ImageView renrenImage;
	
	private ImageView kaixinImage;
	
	private ImageView fbImage;
	
	/**
	 * Created in onResume only in China mode with a SIM installed, and unregistered in onPause
	 * under the same country check.
	 */
	private SMBroadcast mSMSReceiver;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SMBroadcast.SENT_SMS_SUCCESS) {
				Log.d(PPSPlatform.TAG, " handleMessage Send Message to success!");
				String mobileToken = (String) msg.obj;
				getPhoneUpRegisterResult(mobileToken);
				// Drops any still-queued messages with the same code, so repeated broadcasts for
				// one send are not handled twice.
				removeMessages(msg.what);
			} else if(msg.what == SMBroadcast.SENT_SMS_FAILE){
				Log.d(PPSPlatform.TAG, " handleMessage Send Message to fail!");
				fragmentListener.hiddenDialog();
				removeMessages(msg.what);
				// A failed SMS send falls back to the ordinary register form after the dialog is
				// hidden.
				redirectRegister();
			}
		}
	};
	

	public PPSLoginFragment(PPSFragmentListener listener) {
		this.fragmentListener = listener;
	}

	/** 界面重建时由系统创建，监听者取自所在的Activity */
	public PPSLoginFragment() {
	}

	/**
	 * A listener passed to the constructor is kept; otherwise the host activity is cast, which
	 * throws ClassCastException if it does not implement PPSFragmentListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (fragmentListener == null) {
			fragmentListener = (PPSFragmentListener) activity;
		}
	}
	
	
	private void readCacheUserInfo() {
		// The set's iteration order decides the dropdown order. For example, two stored names give
		// a two-element array; null or an empty set gives a zero-length array, so later length
		// checks and loops need no null test.
		Set<String> userNames = GeneraryUsing.getAllLoginUser(getActivity());
		if (userNames != null && userNames.size() > 0) {
			allUsers = new String[userNames.size()];
			int i = 0;
			for (String item : userNames) {
				allUsers[i] = item;
				i++;
			}
		}else {
			allUsers = new String[0];
		}
	}
	

	/**
	 * 注册跳转
	 */
	private synchronized void redirectRegister() {
		Log.d(PPSPlatform.TAG, " redirectRegister");
		// Reached from the handler and from the register callback, so it checks the listener
		// before building the register fragment.
		if (null != fragmentListener) {
			PPSRegisterFragment fragment = new PPSRegisterFragment(fragmentListener);

			fragmentListener.switchFragment(PPSLoginFragment.this, fragment);
		}
	}

	/**
	 * 第三方登陆跳转
	 */
	private void redirectThirdLogin( int loginType){
		PPSThirdLoginFragment fragment = new PPSThirdLoginFragment(fragmentListener);

		Bundle bundle = new Bundle();
		// The "loginType" argument tells the third-party login fragment which provider constant
		// was chosen.
		bundle.putInt("loginType", loginType);

		fragment.setArguments(bundle);
		fragmentListener.switchFragment(PPSLoginFragment.this, fragment);
	}

	/**
	 * 手机号码上行注册结果
	 */
	public void getPhoneUpRegisterResult(String mobileToken) {

		// The dialog stays up until the server replies for this token under the PHONEREGISTE type;
		// success closes the host activity, while failure leaves the login screen showing the
		// error.
		fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(),
				"ppsgame_login_loading"));

		PPSGameRegisterApi.getPhoneUpRegisterResult(getActivity(), PPSGameApiConfig.PHONEREGISTE, mobileToken, new PPSGameApiListener<Object>() {
			@Override
			public void loadFailed(String msg)
			{
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(getActivity(), msg);
			}

			@Override
			public void loadFinish(Object retVaule) {
				fragmentListener.hiddenDialog();
				getActivity().finish();
			}
		});

	}
	
	/**
	 * 帐号登录
	 */
	public void loginAction() {
		// Without a network only a toast is shown and no input is read.
		if (!GeneraryUsing.isNetworkAvailable(getActivity())) {
			PPSStringUtil.showToast(getActivity(), PPSResourcesUtil.getStringFormResouse(getActivity(),
					"ppsgame_net_invalid"));
		}else {
			
			String userName = userNameText.getEditableText().toString();
			String passWord = userPwdText.getEditableText().toString();
			
			// Nothing further happens in this method when verificationUserInfo returns false.
			if(PPSStringUtil.verificationUserInfo(getActivity(), userName, passWord)){
				
				// The keyboard is hidden using the login button's window token before the loading
				// dialog appears.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(loginBtn.getApplicationWindowToken(), 0);
				}
				
				fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(),
						"ppsgame_login_loading"));
				int loginType = PPSGameApiConfig.PPSLOGIN;
				boolean isFastLogin = false;
				// Fast login is chosen only when the typed name equals the cached LastLoginName
				// and the cached game id list exists but lacks the current GAME_ID. For example,
				// name "a" matching, ids ["g1"] and GAME_ID "g2" give FASTLOGIN; ids containing
				// "g2" or a null list keep PPSLOGIN.
				if(userName.equals(GeneraryUsing.getCacheDataByKey(getActivity(), "LastLoginName"))){
					List<String> ids = GeneraryUsing.getFastLoginGameId(getActivity());
					if(ids != null && !ids.contains(PPSUserManager.GAME_ID)){
						isFastLogin = true;
					}
				}
				if(isFastLogin){
					loginType = PPSGameApiConfig.FASTLOGIN;
				}
				PPSGameLoginApi.userLogin(getActivity(), userName, passWord, loginType, new PPSGameApiListener<Object>() {
					@Override
					public void loadFailed(String msg) {
						fragmentListener.hiddenDialog();
						GeneraryUsing.showToast(getActivity(), msg);
					}

					@Override
					public void loadFinish(Object retVaule) {
						fragmentListener.hiddenDialog();
						getActivity().finish();
					}
				});
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The register and login checks are separate ifs, so those clicks also fall through the
		// chain below, where no other id matches.
		if (v.getId() == registerBtn.getId()) {
			registerAction();
		}
		if (loginBtn.getId() == v.getId()) {// 输入密码登录
			loginAction();
		}
		if(findPwdBtn.getId() == v.getId()){  //找回密码
			PPSWebFragment webFragment = new PPSWebFragment(fragmentListener);
			 
			Bundle bundle = new Bundle();
			bundle.putInt("type", 4);
			webFragment.setArguments(bundle);
			fragmentListener.switchFragment(this, webFragment);
		}else if(allUsersBtn.getId() == v.getId()){
			userNameText.showDropDown();
		}else{
			// Only the image fields for the current country were looked up in onCreateView; the
			// others are null, so this check must match the one there.
			if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
				if(weiboImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.SINALOGIN);
					return;
				}
				if(qqImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.TENGXUNLOGIN);
					return;
				}
				if(renrenImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.RENRENLOGIN);
					return;
				}
				if(baiduImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.BAIDULOGIN);
					return;
				}
			
				if(kaixinImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.KAIXINLOGIN);
					return;
				}
				if(zhifubaoImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.ZHIFUBAOLOGIN);
					return;
				}
			}else{
				if(fbImage.getId() == v.getId()){
					redirectThirdLogin(PPSGameApiConfig.FACEBOOKLOGIN);
					return;
				}
			}
			// The guest button acts only while PPSUserManager.getOPENGUEST() is true and the
			// network is available.
			if(PPSUserManager.getOPENGUEST()){
			if(guestLoginBtn.getId() == v.getId()){  //游客登录
				if(!GeneraryUsing.isNetworkAvailable(getActivity())){
					GeneraryUsing.showToast(getActivity(),PPSResourcesUtil.getStringFormResouse(getActivity(),
							"ppsgame_net_invalid"));
				}else {
					fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(),
							"ppsgame_guest_login"));
					PPSGameLoginApi.guestLogin(getActivity(), new PPSGameApiListener<Object>() {
						
						@Override
						public void loadFinish(Object t) {
							fragmentListener.hiddenDialog();
							getActivity().finish();
						}
						
						@Override
						public void loadFailed(String errorMsg) {
							fragmentListener.hiddenDialog();
							GeneraryUsing.showToast(getActivity(),errorMsg);
						}
					});
				}
			}
			}
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		readCacheUserInfo();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and view ids are resolved by name at runtime through PPSResourcesUtil rather than
		// through R constants.
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),"pps_activity_login_guest"), container, false);
		guestLoginBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_guest_login"));
		guestLoginBtn.setOnClickListener(this);
		
		sdkVserionText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"pps_sdk_version"));
		sdkVserionText.setText(PPSPlatform.getSDKVersion());

		loginBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"login_login"));
		loginBtn.setOnClickListener(this);
		registerBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"login_register"));
		registerBtn.setOnClickListener(this);
		findPwdBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), 
				"login_findPwd"));
		findPwdBtn.setOnClickListener(this);
		allUsersBtn = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), 
				"login_down_arrow"));
		allUsersBtn.setOnClickListener(this);
		userNameText = (AutoCompleteTextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"login_username"));
		userPwdText = (EditText) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"login_password"));
		
		// Prefills the last used name and the password stored for it.
		String lastLoginUserName = GeneraryUsing.getCacheDataByKey(getActivity(), "LastLoginName");
        String password = GeneraryUsing.getPasswordByUsername(getActivity(), lastLoginUserName);
        userNameText.setText(lastLoginUserName);
        userPwdText.setText(password);
        
        // Depends on onCreate having filled allUsers first; an empty array gives an empty
        // dropdown.
        adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line, allUsers);
        userNameText.setAdapter(adapter);
        
        autoCheckBox = (CheckBox) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"login_autologin"));
        boolean isAutoLogin = GeneraryUsing.getIsAutoLogin(getActivity());
        autoCheckBox.setChecked(isAutoLogin);
        // The auto-login choice is saved as soon as the box changes, not when login succeeds.
        autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GeneraryUsing.setIsAutoLogin(getActivity(), isChecked);
			}
		});
        chinaView = (ViewStub) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), 
        		"ppsgame_china"));
        taiwanView = (ViewStub) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        		"ppsgame_taiwan"));
        // Only one stub is inflated; the other stays uninflated for the fragment's lifetime.
        if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
        	chinaView.inflate();
        	weiboImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        			"login_weibo"));
        	weiboImage.setOnClickListener(this);
        	qqImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        			"login_qq"));
        	qqImage.setOnClickListener(this);
        	renrenImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        			"login_renren"));
        	renrenImage.setOnClickListener(this);
        	baiduImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        			"login_baidu"));
        	baiduImage.setOnClickListener(this);
        	
        	kaixinImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),"login_kaixin"));
        	kaixinImage.setOnClickListener(this);
        	// These two providers keep click handling but are hidden, so users cannot reach them.
        	kaixinImage.setVisibility(View.GONE);

        	zhifubaoImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),"login_zhifubao"));
        	zhifubaoImage.setOnClickListener(this);
        	zhifubaoImage.setVisibility(View.GONE);
        }else{
        	taiwanView.inflate();
        	fbImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
        			"login_fb"));
        	fbImage.setOnClickListener(this);
        }
		return view;
	}
	
	

	@Override
	public void onPause() {
		super.onPause();

		// Matches the conditions under which onResume may have registered the receiver.
		if (mSMSReceiver != null && PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
			getActivity().unregisterReceiver(mSMSReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This class only ever hides the guest button here; it never sets it back to visible.
		boolean isFirstBoot = GeneraryUsing.isFirstBoot(getActivity());
		if(!isFirstBoot){
			guestLoginBtn.setVisibility(View.GONE);
		}
		if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
			chinaView.setVisibility(View.VISIBLE);
			taiwanView.setVisibility(View.GONE);
			
			// With a SIM, the register button is relabelled for phone registration and a new
			// receiver is registered for the sent and delivery SMS actions on each resume.
			if (DeviceInfo.isInstallSim(getActivity())) {// 如果安装了SIM卡
				registerBtn.setText(PPSResourcesUtil.getStringId(getActivity(), "pps_register_phone"));
				mSMSReceiver = new SMBroadcast(handler);
				IntentFilter filter = new IntentFilter();
				filter.addAction(SMBroadcast.SENT_SMS_ACTION);
				filter.addAction(SMBroadcast.SENT_SMS_DELIVERY);
				getActivity().registerReceiver(mSMSReceiver, filter);
			}
		}
		// The dropdown arrow appears only when at least one account is stored.
		if (allUsers.length > 0) { // 存在历史用户才出现列表
			allUsersBtn.setVisibility(View.VISIBLE);
		}else {
			allUsersBtn.setVisibility(View.GONE);
		}
		userNameText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A name typed to exactly match a stored account fills in its saved password.
				// Clearing the field clears the password, and an unknown name leaves the password
				// as it was.
				if(s.length()!= 0){
					String userName = s.toString();
					boolean isExistLocal = false;
					for (String item : allUsers) {
						if(item.equals(userName)){
							isExistLocal = true;
							break;
						}
					}
					if(isExistLocal){
						String password = GeneraryUsing.getPasswordByUsername(getActivity(), userName);
						userPwdText.setText(password);
					}
				}else{
					userPwdText.setText("");
				}
			}
		});
	}

	/**
	 * 注册
	 */
	public void registerAction() {
		
		// With a SIM, the server is asked for the uplink registration number. loadFinish leaves
		// the dialog showing; it is hidden later either by the handler's failure branch or by the
		// callbacks in getPhoneUpRegisterResult.
		if (DeviceInfo.isInstallSim(getActivity())) {// 如果安装了SIM卡
			
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(),"ppsgame_dialog_loading"));
			
			PPSGameRegisterApi.getCellphoneUpRegisterNumber(getActivity(), new PPSGameApiListener<Object>() {
				
				@Override
				public void loadFinish(Object t) {
					
				}
				
				@Override
				public void loadFailed(String errorMsg) {
					// If the number cannot be fetched, the error is shown and the user is sent to
					// the ordinary register form.
					fragmentListener.hiddenDialog();
					
					GeneraryUsing.showToast(getActivity(),errorMsg);
					redirectRegister();
				}
			});

		} else {
			// With no SIM, phone registration is skipped and the register form opens directly.
			redirectRegister();
		}
	}

}
