/*
 * Runs the first step of a password reset. The phone field is filled from User, a remote service
 * is asked to send an SMS code to it, and the typed code is then sent back to be checked. A passed
 * check returns a token. That token goes in an Intent to PPSGameSlidebarCommonActivity with the
 * reset-password fragment mark, and this activity finishes. Both requests share prgdialog: each
 * creates and shows a new dialog, and its handler dismisses it. The countdown on waiteTF and
 * getCodeBtn belongs to the MyCount singleton, which is bound in onCreateView and started only
 * after a send succeeds.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.MyCount;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderResetPwdFragmentStep1 extends Fragment implements View.OnClickListener
{
    private Button getCodeBtn;
    private Button okBtn;
    private TextView waiteTF;
    private TextView phoneNumTF;
    private TextView codeTF;
    private Handler mHandler = new Handler();
    /**
     * Holds the dialog of the latest request. Each request replaces it, so a handler dismisses
     * whichever dialog was created last.
     */
    private PPSProgressDialog prgdialog;
    private int waiteSeconds;

    /**
     * Wires the title bar. The back arrow finishes only this activity, while the back-to-game
     * button calls finishAll, which needs the host activity to be a PPSGameSlidebarCommonActivity.
     */
    private void initTile(View root)
    {
        ImageView back = (ImageView) root.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "ppsgame_slider_back_pre"));
        Button backGame = (Button) root.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "ppsgame_slider_back_game"));
        TextView text = (TextView) root.findViewById(PPSResourcesUtil.getViewID(this.getActivity(), "ppsgame_slider_title"));

        text.setText(getActivity().getResources().getString(PPSResourcesUtil.getStringId(this.getActivity(), "ppsgame_pop_reset_title")));

        back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        backGame.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ((PPSGameSlidebarCommonActivity) getActivity()).finishAll();
            }
        });

    }

    /**
     * Handles the send-code reply. Only the response code "A00000" starts the countdown. Any other
     * code shows the server's msg text. A reply missing code or msg throws JSONException and falls
     * back to the generic failure toast.
     */
    private JsonHttpResponseHandler callBackGetCode = new JsonHttpResponseHandler()
    {
        @Override
        public void onFailure(Throwable error)
        {
            prgdialog.dismiss();
            ClipBoradUtil.showToast(getActivity(), "get_verify_code_fail");
        }

        @Override
        public void onSuccess(JSONObject value)
        {
            prgdialog.dismiss();
            try
            {
                String code = value.getString("code");
                if (code.equals("A00000"))
                {
                    MyCount.getInstance().mstart();
                }
                else
                {
                    String msg = value.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e)
            {
                ClipBoradUtil.showToast(getActivity(), "get_verify_code_fail");
            }
        }
    };

    /**
     * Reads the number from the field rather than from User. A number that fails
     * StringUtil.isMobileNO shows the tip1 toast, and no dialog or request is made.
     */
    private void requestCode()
    {
        String phone = phoneNumTF.getText() + "";

        if (phone != null && StringUtil.isMobileNO(phone))// 手机号码正确
        {
            prgdialog = PPSProgressDialog.createDialog(getActivity(), "sliderbar_ppsgame_progress_dialog");
            // The dialog cannot be cancelled, so the screen stays blocked until one of the
            // callbacks dismisses it.
            prgdialog.setCancelable(false);
            prgdialog.setCanceledOnTouchOutside(false);
            prgdialog.setMessage(getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip2")));
            prgdialog.show();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams requestParams = new RequestParams();
            // verifyPhoneCode sends these same requestType and serviceId values again.
            requestParams.put("requestType", "6");
            requestParams.put("cellphoneNumber", phone);
            requestParams.put("serviceId", "1");
            // The call is asynchronous. The reply arrives in callBackGetCode, which dismisses the
            // dialog shown above.
            httpClient.get("https://passport.example/apis/phone/send_cellphone_authcode.action", requestParams, callBackGetCode);

        }
        else
        // 手机号码不正确
        {
            int msg = PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip1");
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows its own blocking dialog, then sends the typed code with the phone number. It adds
     * agenttype, which the send request lacks, and the reply goes to verifyPhoneCodeHandler.
     */
    private void verifyPhoneCode(String phone, String code)
    {
        prgdialog = PPSProgressDialog.createDialog(getActivity(), "sliderbar_ppsgame_progress_dialog");
        prgdialog.setCancelable(false);
        prgdialog.setCanceledOnTouchOutside(false);
        prgdialog.setMessage(getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "asking")));
        prgdialog.show();

        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("authCode", code);
        requestParams.put("cellphoneNumber", phone);
        requestParams.put("requestType", "6");
        requestParams.put("serviceId", "1");
        requestParams.put("agenttype", "39");
        httpClient.get("https://passport.example/apis/phone/verify_cellphone_authcode.action", requestParams, verifyPhoneCodeHandler);
    }

    /**
     * Handles the check reply. On "A00000" it reads data.token and moves on only when the token is
     * non-empty. An empty token just leaves this screen open with the dialog gone. Any exception
     * while parsing is only printed, so the user sees no message in that case.
     */
    private JsonHttpResponseHandler verifyPhoneCodeHandler = new JsonHttpResponseHandler()
    {
        @Override
        public void onFailure(Throwable error)
        {
            prgdialog.dismiss();
            ClipBoradUtil.showToast(getActivity(), "slidebar_get_verify_code_token_fail");
        }

        @Override
        public void onSuccess(JSONObject value)
        {
            prgdialog.dismiss();
            try
            {
                String code = value.getString("code");
                if (code.equals("A00000"))
                {
                    JSONObject data = value.getJSONObject("data");

                    if (data != null)
                    {
                        String token = data.getString("token");
                        if (!StringUtil.isEmpty(token))// 带着token进入下一步
                        {
                            // The next step opens as a fresh activity carrying the token. This one
                            // then finishes, so going back does not return to step 1.
                            Intent intent = new Intent(getActivity(), PPSGameSlidebarCommonActivity.class);
                            intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderResetPwdFragment_mark);
                            intent.putExtra("token", token);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(
                                PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_open_enter"),
                                PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_close_exit"));

                            getActivity().finish();
                        }
                    }
                }
                else
                {
                    String msg = value.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * One listener serves three views. It tells them apart by reference, so each branch runs only
     * for its own view.
     */
    @Override
    public void onClick(View v)
    {
        if (v == getCodeBtn)
        {
            // The send button checks the phone stored in User, not the field text. If that number
            // is not valid, the user is sent to the bind fragment instead. requestCode then checks
            // the field text on its own.
            if (StringUtil.isMobileNO(User.getInstance().phone))// 手机号码正确
            {

                // Lets the code field take focus, including by touch, once a code is requested.
                codeTF.setFocusable(true);
                codeTF.setFocusableInTouchMode(true);
                requestCode();
            }
            else
            // 手机号码不正确
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PPSGameSlidebarCommonActivity.class);
                intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderBindFragment_mark);
                startActivity(intent);
            }
        }
        if (v == okBtn)
        {
            // Verifying needs both a valid phone in the field and a non-empty code. The code is
            // checked only after the phone passes. So an invalid phone with an empty code shows
            // tip1, not tip3.
            String phone = phoneNumTF.getText().toString();
            String code = codeTF.getText().toString();
            if (StringUtil.isMobileNO(phone))// 手机号码正确
            {
                if (!StringUtil.isEmpty(code))
                {
                    verifyPhoneCode(phone, code);
                }
                else
                {
                    int msg = PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip3");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
            else
            // 手机号码不正确
            {
                int msg = PPSResourcesUtil.getStringId(getActivity(), "slidebar_request_bind_tip1");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }

        // Tapping the phone field only reacts when the field is empty, showing a long
        // unbound-phone toast.
        if (phoneNumTF == v)
        {
            String phone = phoneNumTF.getText() + "";
            if (StringUtil.isEmpty(phone))
            {
                Toast.makeText(getActivity(), PPSResourcesUtil.getStringByName(this.getActivity(), "slidebar_phone_unbound"), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Layout and view IDs are looked up by name at runtime through PPSResourcesUtil. The phone
     * field is pre-filled from User, and the countdown is bound to the wait label and send button
     * here, before any send can start it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(PPSResourcesUtil.getLayoutId(this.getActivity(), "sliderbar_ppsgame_fragment_resetpasswordstep1"), null);

        getCodeBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bine_get_code_btn"));
        okBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bind_ok_btn"));
        waiteTF = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bine_waite_text"));
        phoneNumTF = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bind_input1_tf"));
        codeTF = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "game_bind_input2_tf"));

        phoneNumTF.setText(User.getInstance().phone);
        phoneNumTF.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        MyCount.getInstance().init(waiteTF, getCodeBtn);

        initTile(view);
        return view;
    }

    /**
     * Copies the current field text into the static MyCount.currentPhoneNum when the fragment
     * stops.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        MyCount.currentPhoneNum = "" + phoneNumTF.getText();
    }

}
