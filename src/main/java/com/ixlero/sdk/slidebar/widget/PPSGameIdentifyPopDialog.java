/*
 * Modal captcha dialog that inflates its layout by resource name, starts the refresh spinner and
 * fetches the captcha image on a background thread. The fetched Drawable goes to a main-thread
 * Handler, which swaps the spinner for the image. The fetch also stores the session id from the
 * response cookie in SlidebarGlobleData.imageSession. Tapping the image or spinner fetches again,
 * and tapping OK either shows an error for empty input or passes the code to the listener with
 * result code 3. setErrorMsg shows a message, clears the input, can refetch the image, and, like
 * onCreate, brings up the keyboard 300 ms later.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.util.GeneraryUsing;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PPSGameIdentifyPopDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private ImageView codeImg;
    private EditText codeTF;
    private TextView errorTxt;
    private ImageView refreshImg;
    private LinearLayout refreshLayout;
    private View okBtn;
    private PPSGamePopResListener listener;

    public PPSGameIdentifyPopDialog(Context context,
                                    PPSGamePopResListener listener) {
        super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
        this.context = context;
        this.listener = listener;

    }

    /**
     * Views must already be bound by onCreate. The Handler binds to the calling thread's Looper,
     * so this must run on the main thread. If the fetch fails, obj is null and the spinner stays
     * visible.
     */
    public void loadImage(){
        refreshLayout.setVisibility(View.VISIBLE);
        codeImg.setVisibility(View.GONE);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.obj != null) {
                    refreshLayout.setVisibility(View.GONE);
                    codeImg.setVisibility(View.VISIBLE);
                    codeImg.setImageDrawable((Drawable) message.obj);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl("https://passport.game.example/apis/mobile_captcha.php");
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();

    }
    /**
     * Loads the captcha image and stores the session from its cookie.
     *
     * @param url
     *            image address
     * @return Drawable
     */
    public Drawable loadImageFromUrl(String url) {
        // Returns null on any failure, so the caller's Handler never replaces the spinner.
        InputStream i = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            i = connection.getInputStream();
            // Only the first Set-Cookie header is read. The session id is the text between the
            // first '=' and the first ';' (or the end). For example, "sid=ab12; path=/" gives "ab12".
            String cookieval = connection.getHeaderField("Set-Cookie");
            if (cookieval != null) {
                String sessionid = cookieval.indexOf(";") < 0 ? cookieval : cookieval.substring(0, cookieval.indexOf(";"));
                // If the cookie has no '=', indexOf gives -1, so substring(0) keeps the whole
                // value as the session id.
                SlidebarGlobleData.imageSession = sessionid.substring(sessionid.indexOf("=") + 1, sessionid.length());
            }
            // The whole body is buffered in 16 KiB chunks before decoding, because
            // createFromStream needs the complete image bytes.
            BufferedInputStream biStream = new BufferedInputStream(i, 16384);
            ByteArrayOutputStream out = new ByteArrayOutputStream(16384);
            byte[] bytes = new byte[16384];
            int read = biStream.read(bytes);
            while (read != -1) {
                out.write(bytes, 0, read);
                read = biStream.read(bytes);
            }
            biStream.close();
            return Drawable.createFromStream(new ByteArrayInputStream(out.toByteArray()), "src");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (i != null) {
                    i.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // An empty code shows the error without refetching the image. A non-empty code with no
        // listener falls through to dismiss().
        if(okBtn==v){
            String inputCode = codeTF.getText().toString();
            GeneraryUsing.hideSoftInputMethod((Activity)context);
            if(StringUtil.isEmpty(inputCode)){
                setErrorMsg(true, false, PPSResourcesUtil.getStringId(context, "ppsgame_sliderbar_pls_input_code"));
                return ;
            }
            if(listener!=null){
                errorTxt.setVisibility(View.INVISIBLE);
                // The dialog stays open after submitting, so a failed check can be reported back
                // through setErrorMsg.
                listener.pop_res_call_back(3, inputCode);
                return;
            }

        }else if (codeImg==v||refreshImg==v||refreshLayout==v) {
            loadImage();
            return;
        }
        // Reached by any other view, and by OK when listener is null.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_identify"));

        codeTF = (EditText)findViewById(PPSResourcesUtil.getViewID(context, "game_identify_input_tf"));
        codeImg = (ImageView)findViewById(PPSResourcesUtil.getViewID(context, "game_identify_code_img"));
        errorTxt = (TextView)findViewById(PPSResourcesUtil.getViewID(context, "game_identify_error_txt"));
        refreshImg = (ImageView)findViewById(PPSResourcesUtil.getViewID(context, "game_identify_code_refresh_img"));
        refreshLayout = (LinearLayout)findViewById(PPSResourcesUtil.getViewID(context, "game_identify_code_refresh_img_layout"));
        okBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_identify_ok_btn"));

        // The cast requires the layout to give the refresh image an animation-list background, or
        // it throws here.
        AnimationDrawable aDrawable = (AnimationDrawable)refreshImg.getBackground();
        aDrawable.start();

        codeImg.setOnClickListener(this);
        refreshImg.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        // The first fetch starts as soon as the views exist. The keyboard prompt runs 300 ms later
        // on the Timer's own thread.
        loadImage();
        Timer timer = new Timer();  
        timer.schedule(new TimerTask()  
        {  
            @Override  
            public void run()  
            {  
                //打开输入法  
            	
            	GeneraryUsing.autoPromptKeyboard(codeTF);
            }  
              
        }, 300);  
    }

    /**
     * Shows or hides the error message.
     */
    public void setErrorMsg(boolean show, boolean isLoadImg,int errStrId){
        // errStrId is a string resource id. Showing an error always clears the typed code, and the
        // image is reloaded only when isLoadImg is true.
        if(show){
            errorTxt.setVisibility(View.VISIBLE);
            errorTxt.setText(errStrId);
            codeTF.setText("");
            if(isLoadImg){
                loadImage();
            }
            
            Timer timer = new Timer();  
            timer.schedule(new TimerTask()  
            {  
                @Override  
                public void run()  
                {  
                    //打开输入法  
                	
                	GeneraryUsing.autoPromptKeyboard(codeTF);
                }  
                  
            }, 300);
            
        }else{
            errorTxt.setVisibility(View.INVISIBLE);
        }

    }
}
