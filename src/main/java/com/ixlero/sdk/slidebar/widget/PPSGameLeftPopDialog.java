/*
 * Dialog that shows an image loaded from imgUrl through FinalBitmap, with two action buttons and a
 * close button. btn1 reports result 1 and btn2 reports result 2 to the listener. Every click,
 * including the close button, then dismisses the dialog.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import net.tsz.afinal.FinalBitmap;

public class PPSGameLeftPopDialog extends Dialog implements View.OnClickListener{

    private Context context;		
    private View closeBtn;
    private View btn1;
    private View btn2;
    private ImageView img;
    private PPSGamePopResListener listener;
    private String imgUrl;
    public PPSGameLeftPopDialog(Context context,  PPSGamePopResListener listener,String imgUrl) {
        super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
        this.context = context;
        this.listener = listener;
        this.imgUrl = imgUrl;
    }

    @Override
    public void onClick(View view) {
        // The close button matches neither branch, so it only dismisses without calling the
        // listener.
        if(btn2 == view || btn2.equals(view)){
            if(listener!=null){
                listener.pop_res_call_back(2);
            }

        }else if(btn1 == view || btn1.equals(view)){
            if(listener!=null){
                listener.pop_res_call_back(1);
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_gemeleft"));

        closeBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_left_close_btn"));
        btn1 = findViewById(PPSResourcesUtil.getViewID(context, "game_left_btn1"));
        btn2 = findViewById(PPSResourcesUtil.getViewID(context, "game_left_btn2"));
        img = (ImageView)findViewById(PPSResourcesUtil.getViewID(context, "game_left_img_view"));

        closeBtn.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        
        
        // The image URL is fixed at construction, so a new dialog is needed to show a different
        // image.
        FinalBitmap fb = FinalBitmap.create(context);
        fb.display(img, imgUrl);
    }
}
