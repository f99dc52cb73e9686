/*
 * Binds a phone number to the current user in two server steps: asking for an SMS verification
 * code, then sending the number with that code. onClick sends the get-code button to requestCode
 * and the OK button to requestBind. Each check their inputs, shows a progress dialog that cannot
 * be cancelled and sends a GET whose handler dismisses the dialog. MyCount is tied to the wait
 * label and the code button on creation and starts counting when the code request succeeds. Its
 * static currentPhoneNum keeps the typed number across onStop and a new view. A successful bind
 * updates User and closes the activity.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.MyCount;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderBindFragment extends Fragment  implements View.OnClickListener
{
	private Button getCodeBtn;
	private Button okBtn;
	private TextView waiteTF;
	private TextView phoneNumTF;
	private TextView codeTF;
	
	/**
	 * Replaced on each request; the handlers dismiss whichever dialog was created last.
	 */
	private PPSProgressDialog prgdialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_fragment_bindphone"), null);
		getCodeBtn = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bine_get_code_btn"));
		okBtn = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bind_ok_btn"));
		waiteTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bine_waite_text"));
		phoneNumTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bind_input1_tf"));
		codeTF = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bind_input2_tf"));
		
		// The code field takes no input until the get-code button is tapped.
		codeTF.setFocusable(false);
		getCodeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		
		MyCount.getInstance().init(waiteTF, getCodeBtn);
		// Restores the number saved in onStop, so the field keeps what the user typed when the
		// view is rebuilt.
		phoneNumTF.setText(MyCount.currentPhoneNum);
		
		initTile(v);
		return v;
	}
	
    @Override
	public void onStop() {
		super.onStop();
		// Adding "" turns the CharSequence into a String for the static field.
		MyCount.currentPhoneNum = phoneNumTF.getText()+"";
	}
    
    /**
     * A "code" of "A00000" means the server accepted the request; any other code shows the
     * server's "msg".
     */
    private JsonHttpResponseHandler callBackGetCode = new JsonHttpResponseHandler() {
		
		@Override
		public void onSuccess(JSONObject response) {
			// Nothing is done if the fragment was detached before the reply came back.
			if (getActivity() == null) { return; }
			prgdialog.dismiss();
			try {
				String code = response.getString("code");
				if(code.equals("A00000")){
					// The countdown starts only after the server accepts, so a rejected request
					// leaves the button ready.
					MyCount.getInstance().mstart();
				}else {
					String msg = response.getString("msg");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// If the "code" or "msg" field is missing, a generic failure toast is shown.
				ClipBoradUtil.showToast(getActivity(), "get_verify_code_fail");
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			if (getActivity() == null) { return; }
			prgdialog.dismiss();
			ClipBoradUtil.showToast(getActivity(), "get_verify_code_fail");
		}
	};
	
	 private JsonHttpResponseHandler callBackBind = new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
				System.out.println("callBackBind="+response);
				if (getActivity() == null) { return; }
				prgdialog.dismiss();
				try {
					String code = response.getString("code");
					if(code.equals("A00000")){
						// Reads the number from the field when the response arrives, not the value
						// that was sent.
						String phoneNum = phoneNumTF.getText().toString();
						//绑定手机后把当前用户信息更新下
						User.getInstance().phone = phoneNum;
						ClipBoradUtil.showToast(getActivity(), "slidebar_request_bind_tip4");
						// Marks the bind as successful in DataUtils and posts position "12"
						// through PostDataUtil.
						DataUtils.BooleanBindSuccessful = true;
						PostDataUtil.post(getActivity(), "position", "12");
						// The manager is told about the new number only when the field is not
						// empty.
						if (!StringUtil.isEmpty(phoneNum)) {
							PPSGameappManager.getInstance().noticeUpdateUser(getActivity(), phoneNum, User.getInstance().authCookie, null);
						}
						// Success closes the activity, so the user sees the toast over the
						// previous screen.
						getActivity().finish();
					}else {
						String msg = response.getString("msg");
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply without "code" or "msg" shows the same message as a failed code
					// request.
					ClipBoradUtil.showToast(getActivity(), "get_verify_code_fail");
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (getActivity() == null) { return; }
				prgdialog.dismiss();
				// Network failure gets its own bind-failed message, separate from the JSON-error
				// case above.
				ClipBoradUtil.showToast(getActivity(), "bind_phone_fail");
			}
		};
    
     /**
      * Checks the number with StringUtil.isMobileNO before any dialog or request; an invalid
      * number only shows tip1.
      */
     private void requestCode(){
    	 String phone = phoneNumTF.getText().toString();
    	 if(phone != null && StringUtil.isMobileNO(phone)){
    		 prgdialog = PPSProgressDialog.createDialog(getActivity(), "sliderbar_ppsgame_progress_dialog");
    		 prgdialog.setCancelable(false);
    		 prgdialog.setCanceledOnTouchOutside(false);
    		 int resourse = PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip2");
    		 prgdialog.setMessage(getResources().getString(resourse));
    		 prgdialog.show();
    		 
    		 AsyncHttpClient client = new AsyncHttpClient();
    		 RequestParams params = new RequestParams();
    		 // Fixed request parameters: requestType "3" and serviceId "1" go with the number.
    		 params.put("requestType", "3");
    		 params.put("cellphoneNumber", phone);
    		 params.put("serviceId", "1");
    		 client.get("https://account.example/apis/phone/send_cellphone_authcode.action", params, callBackGetCode);
    		 
    	 }else {
    		int resourse = PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip1");
			Toast.makeText(getActivity(), resourse, Toast.LENGTH_SHORT).show();
		}
     }
     /**
      * Does no checking of its own; onClick has already confirmed the number and a non-empty code.
      */
     private void requestBind(String phone,String code){
    	 prgdialog = PPSProgressDialog.createDialog(getActivity(), "sliderbar_ppsgame_progress_dialog");
    	 prgdialog.setCancelable(false);
    	 prgdialog.setCanceledOnTouchOutside(false);
    	 int resourse = PPSResourcesUtil.getStringId(getActivity(), "asking");
    	 prgdialog.setMessage(getResources().getString(resourse));
    	 prgdialog.show();

    	 AsyncHttpClient client = new AsyncHttpClient();
    	 RequestParams params = new RequestParams();
    	 params.put("cellphoneNumber", phone);
    	 params.put("serviceId", "1");
    	 params.put("authCode", code);
    	 // The bind is sent for the uid held in the User singleton.
    	 params.put("uid", User.getInstance().uid);
    	 client.get("https://account.example/apis/phone/bind_phone.action", params, callBackBind);
     }

     @Override
 	public void onClick(View v) {
 		// Clicks are routed by comparing the view with each button.
 		if(v == getCodeBtn){
 			// The code field becomes editable even when the number then fails validation.
 			codeTF.setFocusable(true);
 			codeTF.setFocusableInTouchMode(true);
 			requestCode();

 		}
 		if(v == okBtn){
 			String phone = phoneNumTF.getText().toString();
 			String code = codeTF.getText().toString();
 			// The number is checked first, so an invalid number shows tip1 even when the code is
 			// empty.
 			if (StringUtil.isMobileNO(phone)) {
 				if (!StringUtil.isEmpty(code)) {
 					requestBind(phone,code);
 				}else {
 					int resourse = PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip3");
 					Toast.makeText(getActivity(), resourse, Toast.LENGTH_SHORT).show();
 				}
 			}else {
 				int resourse = PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip1");
 				Toast.makeText(getActivity(), resourse, Toast.LENGTH_SHORT).show();
 			}
 		}
 	
 	}

    /**
     * Sets the bind title. The back icon finishes the activity, and the game button calls
     * finishAll on the host, which must be a PPSGameSlidebarCommonActivity.
     */
    private void initTile(View v) {
		ImageView titleBack = (ImageView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button gameReturn = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView titleName = (TextView) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));
		int titleId = PPSResourcesUtil.getStringId(getActivity(), "sliderbar_bind_ac_title");
		Resources resources = getActivity().getResources();
		titleName.setText(resources.getString(titleId));
		   		
		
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
