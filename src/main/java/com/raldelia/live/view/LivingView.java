/*
 * Shows a live indicator: a container made visible, holding an image loaded through Glide, with a
 * background picked from a status code. The constructor inflates the layout and caches the
 * container and image, which setLivingNum then updates.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldelia.live.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class LivingView extends RelativeLayout {

    private LinearLayout layLiveing;
    private ImageView ivLiving;
    private Context context;

    public LivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_living_view, this);
        layLiveing = findViewById(R.id.ll_liveonoff);
        ivLiving = findViewById(R.id.iv_living);
    }

    /**
     * Each call makes the container visible and loads living_main into the image again, caching
     * the decoded resource on disk. Status 0 clears the background and 1 to 4 each pick a
     * drawable. Any other value keeps the container's previous background.
     */
    public void setLivingNum(int status) {
        layLiveing.setVisibility(View.VISIBLE);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(R.mipmap.living_main).apply(options).into(ivLiving);
        if(status == 0){
            layLiveing.setBackground(null);
        }
        if(status == 1){
            layLiveing.setBackground(context.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_white_nostroke));
        }
        if(status == 2){
            layLiveing.setBackground(context.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_gray_nostroke));
        }
        if(status == 3){
            layLiveing.setBackground(context.getResources().getDrawable(R.drawable.layout_circle_corner_light_purple_bg));
        }
        if(status == 4){
            layLiveing.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_15_bg_zhuyepink_no_stroke));
        }

    }
}
