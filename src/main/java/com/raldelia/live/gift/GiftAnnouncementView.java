/*
 * Compound view announcing a gift that was sent, with a nickname, a line holding the gift's name,
 * a multiplier or coin count, and the gift image. Gift name and image come from the Gifts table by
 * id. changeAll also swings the image with a rotate animation. changeAll2 takes the image url and
 * count directly, with no table lookup.
 */
package com.raldelia.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.view.CustomRotateAnim;

public class GiftAnnouncementView extends RelativeLayout {
    private Context context;

    private ImageView ivGiftImg;
    private TextView tvNickname;
    private TextView tvGiftName;
    private TextView tvGiftCount;

	public GiftAnnouncementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Inflating with this as root attaches the layout's views to this view, so the lookups
		// below find them inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.view_gift_announcement, this);

		ivGiftImg = (ImageView) view.findViewById(R.id.iv_announcement_giftimg);

		tvNickname = (TextView) view.findViewById(R.id.tv_announcement_nickname);
		tvGiftName = (TextView) view.findViewById(R.id.tv_announcement_giftname);
		tvGiftCount = (TextView) view.findViewById(R.id.tv_announcement_giftcount);
	}

	// 更换名字
	public void changeName(String name) {
		tvNickname.setText(name);
	}

	// 更换礼物倍数
	public void changeGiftCount(int count) {
		// Shows the count as a multiplier, so 3 becomes "3倍"; the view's visibility is left as it
		// was.
		tvGiftCount.setText(count + "倍");
	}

	// 更换礼物名称与图片
	public void changeGiftNameAndImg(int giftId) {
		// getGiftItem returns null for an unknown id; this method and changeAll both check for that.
		GiftGroupBean.GiftsBean gift = Gifts.getGiftItem(giftId);
		if (gift == null) {
			return;//礼物不存在
		}
		String name = gift.getSname();
		String url = gift.getImg();
		// The name is framed as "送出<name>获得", and the count text is left untouched.
		tvGiftName.setText("送出" + name + "获得");
		ImageCacheHelper.showImageByThread(ivGiftImg, ImageCacheHelper.getGiftKey(giftId), url, 1, null);
	}

	// 更换全部
	public boolean changeAll(String name, int count, int giftId) {
		GiftGroupBean.GiftsBean gift = Gifts.getGiftItem(giftId);

		if (gift == null) {
            return false;//礼物不存在
        }
        String gname = gift.getSname();
        String url = gift.getImg();

        // A count of 0 hides the count text; a nonzero count sets it and makes it visible again.
        if (count == 0) {
            tvNickname.setText(name);
            tvGiftName.setText("送出" + gname);
            tvGiftCount.setVisibility(GONE);
        }


        if (count != 0) {
            tvNickname.setText(name);
            tvGiftName.setText("送出" + gname + "中的");
            tvGiftCount.setText(count + "倍");
            tvGiftCount.setVisibility(VISIBLE);
        }

        ImageCacheHelper.showImageByThread(ivGiftImg, ImageCacheHelper.getGiftKey(giftId), url, 1, null);

        // The swing plays on every successful update, whatever the count.
        YaoBai();

        return true;
    }


    //礼物图标摇摆动画
    private void YaoBai(){
        CustomRotateAnim customRotateAnim = CustomRotateAnim.getCustomRotateAnim();
        customRotateAnim.setDuration(1000); //让控件旋转起来的时间
        customRotateAnim.setRepeatCount(1);
        customRotateAnim.setInterpolator(new AnticipateOvershootInterpolator());
        ivGiftImg.startAnimation(customRotateAnim);
    }

    /**
     * Sets the image, a "直播期间获得" caption and a coin total, and shows the count; the nickname and
     * the rotate animation are left alone.
     */
    public void changeAll2(int giftId, String url, int count) {
        ImageCacheHelper.showImageByThread(ivGiftImg, ImageCacheHelper.getGiftKey(giftId), url, 1, null);
        tvGiftName.setText("直播期间获得");
        tvGiftCount.setText(count + "金币");
        tvGiftCount.setVisibility(VISIBLE);
    }
}
