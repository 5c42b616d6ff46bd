/*
 * Shows a user's avatar in a rounded card with an optional VIP frame over it, inflated from
 * face_vip. setUserFace records the scaled width and starts the avatar load. setHeadFrame then
 * picks or hides the frame and sizes the card from that recorded width, so the calls must come in
 * that order.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.util.ImageCacheHelper;

public class FaceVipView extends RelativeLayout {

    private Context context;
    private CardView cvUface;
    private ImageView ivUface;
    private ImageView ivHeadframe;

    /**
     * Pixel width saved by setUserFace; it stays zero until then, which would collapse the card in
     * setHeadFrame.
     */
    private int thisWidth;

    public FaceVipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.face_vip, this);

        cvUface = findViewById(R.id.cv_facevip_uface);
        ivUface = findViewById(R.id.iv_facevip_uface);
        ivHeadframe = findViewById(R.id.iv_facevip_headframe);
    }

    public void setUserFace(int uid, String uface, float width) {
        thisWidth = (int) (width * Constants.scalePxDP);
        ImageCacheHelper.showImageByThread(ivUface, ImageCacheHelper.getUserFaceKey(uid), uface, 2, Constants.DefaultUserFace);
    }

    public void setHeadFrame(int headframeId /* vip */) {
        // An id of 0 hides the frame, and INVISIBLE keeps its layout space; any other value makes
        // it visible.
        if (headframeId == 0) {
            ivHeadframe.setVisibility(View.INVISIBLE);
        } else {
            ivHeadframe.setVisibility(View.VISIBLE);
        }
        // Only ids 1 to 5 set a drawable, so another nonzero id shows whatever image the frame
        // already held.
        if (headframeId == 1) {
            ivHeadframe.setImageDrawable(context.getDrawable(R.drawable.vip_face1));
        }
        if (headframeId == 2) {
            ivHeadframe.setImageDrawable(context.getDrawable(R.drawable.vip_face2));
        }
        if (headframeId == 3) {
            ivHeadframe.setImageDrawable(context.getDrawable(R.drawable.vip_face3));
        }
        if (headframeId == 4) {
            ivHeadframe.setImageDrawable(context.getDrawable(R.drawable.vip_face4));
        }
        if (headframeId == 5) {
            ivHeadframe.setImageDrawable(context.getDrawable(R.drawable.vip_face5));
        }

        // 重置大小
        int size = thisWidth * 2 / 3;
        // The card side is two thirds of thisWidth in integer math, and the radius is half of that
        // for a circle; e.g. 100 gives size 66 and radius 33.
        int radius = size / 2;
        // This cast only succeeds if the card's parent in the layout is a RelativeLayout.
        LayoutParams params = (LayoutParams) cvUface.getLayoutParams();
        params.height = size;
        params.width = size;
        cvUface.setLayoutParams(params);
        cvUface.setRadius(radius);
    }

}
