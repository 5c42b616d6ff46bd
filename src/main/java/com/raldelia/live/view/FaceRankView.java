/*
 * Shows a user's avatar in a rounded card with a rank frame over it, inflated from face_rank.
 * setUserFaceRank stores the scaled width and starts the avatar load, and setHeadFrameRank sizes
 * the card from that stored width, so it must be called second.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.util.ImageCacheHelper;

public class FaceRankView extends RelativeLayout {

    private Context context;
    private CardView cvUfaceRank;
    private ImageView ivUfaceRank;
    private ImageView ivHeadframeRank;

    /**
     * Pixel width saved by setUserFaceRank; it stays zero until then, which would shrink the card
     * to zero size.
     */
    private int thisWidth;

    public FaceRankView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.face_rank, this);

        cvUfaceRank = findViewById(R.id.cv_facerank_uface);
        ivUfaceRank = findViewById(R.id.iv_facerank_uface);
        ivHeadframeRank = findViewById(R.id.iv_facerank_headframe);
    }

    public void setUserFaceRank(int uid, String uface, float width) {
        thisWidth = (int) (width * Constants.scalePxDP);
        ImageCacheHelper.showImageByThread(ivUfaceRank, ImageCacheHelper.getUserFaceKey(uid), uface, 2, Constants.DefaultUserFace);
    }

    /**
     * rank:1/2/3
     */
    public void setHeadFrameRank(int rank) {
        // Ranks other than 1 to 3 keep the current frame image but still resize the card below.
        if (rank == 1) {
            ivHeadframeRank.setImageDrawable(context.getDrawable(R.drawable.rank1));
        } else if (rank == 2) {
            ivHeadframeRank.setImageDrawable(context.getDrawable(R.drawable.rank2));
        } else if (rank == 3) {
            ivHeadframeRank.setImageDrawable(context.getDrawable(R.drawable.rank3));
        }

        // 重置大小
        int size = (int) (thisWidth * 0.75);
        // The card side is 75% of thisWidth and its radius is half of that, which makes it a
        // circle; e.g. thisWidth 120 gives size 90 and radius 45.
        int radius = size / 2;
        // This cast only succeeds if the card's parent in the layout is a RelativeLayout.
        LayoutParams params = (LayoutParams) cvUfaceRank.getLayoutParams();
        params.height = size;
        params.width = size;
        cvUfaceRank.setLayoutParams(params);
        cvUfaceRank.setRadius(radius);
    }

}
