/*
 * Drives one gift banner row in the live room. show fills in the sender face, name, gift icon and
 * gift name from a received-gift record, and compares the record with the previous one to decide
 * whether the count is a running combo or starts again. A new gift slides the row in with a
 * translationX animator; when that ends, a delayed handler message reveals the count view. Each
 * show also swings the gift icon. A record with a non-zero win level opens the winning overlay,
 * plays its scale, frame and GIF animations, and starts a one-second countdown runnable that hides
 * the overlay when the time runs out. hide resets the idle, shown and combo state, so isIdle
 * reports the row as free again.
 */
package com.raldelia.live.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.bean.LiveReceiveGiftBean;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.view.CustomRotateAnim;
import com.raldelia.live.view.TickerView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class LiveGiftViewHolder extends AbsViewHolder {
    private View mRoot;
    private ImageView ivUface;//用户头像
    private RelativeLayout rlWinlayout;
    private ConstraintLayout clWinlayout;
    private TextView tvNickname;//用户名字
    private TextView tvMultiple;//倍率
    private TextView tvGiftname;//礼物名称
    private ImageView ivGiftIcon;//礼物图标
    private TickerView tvGiftCount;//送礼数量
    private ImageView ivWintest;//中奖帧动画
    private Animation mAnimation; // 中奖变大动画
    private ObjectAnimator mAnimator;
    /**
     * Last record passed to show; hide does not clear it, so the uid and gift id comparisons still
     * use it after the row is hidden.
     */
    LiveReceiveGiftBean preBean;
    /**
     * False from the first show until hide; init sets it true once the views and animations are
     * ready.
     */
    private boolean mIdle;
    /**
     * Combo count shown in tvGiftCount: summed while the same user keeps sending the same gift,
     * otherwise replaced by the new record's count.
     */
    private int mLianCount;
    /**
     * Ensures mRoot is made visible only once per show/hide cycle.
     */
    private boolean mShowed;
    private Typeface typeFace; // 字体


    private AnimationDrawable anim;                //中将礼物动画
    private Activity activity;
    private Context context;
    /**
     * GIF bytes decoded lazily by showWinningGif; when null, no GIF is put on the win image.
     */
    private byte[] ImgData_winning;                 //中将播放资源数据


    public LiveGiftViewHolder(Activity activity,Context context, ViewGroup parentView, byte[] ImgData_winning) {
        super(context, parentView);
        this.activity=activity;
        this.context=context;
        this.ImgData_winning = ImgData_winning;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_view_live_gift;
    }

    @Override
    public void init() {
        mRoot=findViewById(R.id.root);
        ivUface=(ImageView) findViewById(R.id.iv_face);
        tvNickname=(TextView)findViewById(R.id.tv_nickname);
        tvGiftname=(TextView)findViewById(R.id.tv_giftname);
        ivGiftIcon=(ImageView)findViewById(R.id.iv_gift_icon);
        tvGiftCount=(TickerView)findViewById(R.id.tv_gift_count);
        // 中奖具体布局
        rlWinlayout=(RelativeLayout)findViewById(R.id.rl_winlayout);
        tvMultiple=(TextView)findViewById(R.id.tv_multiple);
        ivWintest=(ImageView)findViewById(R.id.iv_wintest);
        clWinlayout=(ConstraintLayout)findViewById(R.id.cl_winlayout);


        AccelerateDecelerateInterpolator mInterpolatorSet = new AccelerateDecelerateInterpolator();
        // Only an end value is given, so each start animates translationX from the root's current
        // offset to 0 over 300 ms.
        mAnimator = ObjectAnimator.ofFloat(mRoot, "translationX", 0f);
        mAnimator.setDuration(300);
        mAnimator.setInterpolator(mInterpolatorSet);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mHandler != null) {
                    // Message 1 reaches mHandler 200 ms after the slide ends, and that message
                    // makes the count view visible.
                    mHandler.sendEmptyMessageDelayed(1, 200);
                }
            }
        });

        //中奖变大
        mAnimation = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f, Animation.RELATIVE_TO_SELF,0.1f,Animation.RELATIVE_TO_SELF, 0.5f);
        // The scale above shrinks the win layout from triple size to normal, pivoting at 10% of
        // its width and half its height.
        mAnimation.setDuration(210);
        mAnimation.setInterpolator(mInterpolatorSet);

        mIdle = true;
    }

    //中将倒计时
    private int winningTime = 0;
    //中将滚动礼物是否已加载
    private boolean isLoadWinningGifToView = false;
    private GifDrawable gifDrawable = null;

    //中将倒计时  handler
    private Handler winnningTimeHandler = new Handler();
    //中奖礼物效果 消失计时器
    private Runnable evenPointRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts down in 1000 ms steps; for a start value of 3000 the ticks leave 2000, 1000
            // and 0, so the overlay hides on the third tick, about three seconds after the first
            // post.
            winningTime -= 1000;
            if (winningTime < 1) {
                winnningTimeHandler.removeCallbacks(evenPointRunnable);
                //中奖礼物界面隐藏
                rlWinlayout.setVisibility(View.INVISIBLE);
            } else {
                winnningTimeHandler.postDelayed(this, 1000);
            }
        }
    };

    public void show(LiveReceiveGiftBean liveReceiveGiftBean) {
        final GiftGroupBean.GiftsBean giftsBean = Gifts.getGiftItem(liveReceiveGiftBean.getGiftId());
        mIdle = false;
        if (!mShowed) {
            mShowed = true;
            if (mRoot != null && mRoot.getVisibility() != View.VISIBLE) {
                mRoot.setVisibility(View.VISIBLE);
            }
        }

        // 0 means the combo restarts and 1 means it accumulates; only the same uid and the same
        // gift id as preBean leave it at 1.
        int useLianCount = 0;

        // A new or different sender reloads the face and nickname; the same sender keeps them and
        // provisionally continues the combo.
        if (preBean == null || preBean.getUid() != liveReceiveGiftBean.getUid()) {
            ImageCacheHelper.showImageByThread(ivUface,ImageCacheHelper.getUserFaceKey(liveReceiveGiftBean.getUid()),liveReceiveGiftBean.getUface(),1, Constants.DefaultUserFace);
            tvNickname.setText(liveReceiveGiftBean.getNickname());
        } else {
            useLianCount = 1;
        }

        // A different gift overrides the same-sender result, so the same user switching gifts
        // restarts the count and replays the slide-in.
        if (preBean == null || preBean.getGiftId() != liveReceiveGiftBean.getGiftId()) {
            ImageCacheHelper.showImageByThread(ivGiftIcon,ImageCacheHelper.getGiftKey(giftsBean.getId()),giftsBean.getImg(),1,null);
            tvGiftname.setText(LiveTextRender.renderGiftInfo2(giftsBean.getSname()));
            if (mAnimator != null) {
                mAnimator.start();
            }
            useLianCount = 0;
        }
        YaoBai();

        //如果发生了中奖
        if(liveReceiveGiftBean.getWlevel()!=0){
            // Cancels a running countdown, so a new win restarts the full display time instead of
            // ending at the old deadline.
            winnningTimeHandler.removeCallbacks(evenPointRunnable);
            rlWinlayout.setVisibility(View.VISIBLE);

            //帧动画开始
            if (ivWintest!= null) {
                clWinlayout.startAnimation(mAnimation);
                ivWintest.setBackgroundResource(R.drawable.png_list_award);// 动画资源文件
                anim = (AnimationDrawable) ivWintest.getBackground();
                anim.setOneShot(false);//循环播放动画
                anim.start();// 开始动画

            }
            winningTime = Constants.GIFT_WINNING_TIME;
            showWinningGif();
            // The runnable first runs one second from now and subtracts 1000 on each tick.
            winnningTimeHandler.postDelayed(evenPointRunnable, 1000);
            tvMultiple.setText(liveReceiveGiftBean.getMultiple()+" ");
        }


        // Example: previous record uid 7, gift 3, count 10; a new record with the same uid and
        // gift and count 5 shows 15, while a different gift shows 5.
        if (useLianCount > 0) {
            mLianCount += liveReceiveGiftBean.getGiftCount();
        } else {
            mLianCount = liveReceiveGiftBean.getGiftCount();
        }
        // Written here only once the view is visible; before that, the delayed handler message
        // shows it with the current count.
        if (tvGiftCount != null && tvGiftCount.getVisibility() == View.VISIBLE) {
            tvGiftCount.setText("" + mLianCount);
            typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/xiaoweilogo.otf");
            tvGiftCount.setTypeface(typeFace);
        }

        preBean = liveReceiveGiftBean;
    }

    public void hide() {
        if (mRoot != null && mRoot.getVisibility() == View.VISIBLE) {
            mRoot.setVisibility(View.INVISIBLE);
        }
        if (rlWinlayout != null && rlWinlayout.getVisibility() == View.VISIBLE) {
            rlWinlayout.setVisibility(View.INVISIBLE);
            winnningTimeHandler.removeCallbacks(evenPointRunnable);
        }


        // preBean stays as it is, so a later show from the same user and gift adds onto the 0 set
        // here.
        mIdle = true;
        mShowed = false;
        mLianCount = 0;
    }


    public void showWinningGif(){
        if (ImgData_winning==null){
            return;
        }
        try {
            // Decoded once and reused; a decode failure leaves gifDrawable null, so the next call
            // tries again.
            if(gifDrawable==null){
                gifDrawable = new GifDrawable(ImgData_winning);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The drawable is attached once; later calls only rewind it through reset.
        if (!isLoadWinningGifToView) {
           isLoadWinningGifToView = true;
           ivWintest.setImageDrawable(gifDrawable);
        }
        gifDrawable.reset(); // 开始从第一帧开始播放动画
    }

    public boolean isIdle() {

        return mIdle;
    }

    /**
     * Compares uid only; the gift id is not checked.
     */
    public boolean isSameUser(LiveReceiveGiftBean liveReceiveGiftBean) {
        if (preBean == null) {
            return false;
        }
        return liveReceiveGiftBean.getUid() == preBean.getUid();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one sent, posted after the slide-in animator ends.
            if (msg.what == 1) {
                if (tvGiftCount != null && tvGiftCount.getVisibility() != View.VISIBLE) {
                    tvGiftCount.setVisibility(View.VISIBLE);
                    tvGiftCount.setText("" + mLianCount);
                    // 字体
                    typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/xiaoweilogo.otf");
                    tvGiftCount.setTypeface(typeFace);
                }
                if (tvGiftCount != null) {
                    tvGiftCount.clearAnimation();
                }
            }
        }
    };
    // 摇摆动画
    private void YaoBai() {
        CustomRotateAnim mRotAnim = CustomRotateAnim.getCustomRotateAnim();
        mRotAnim.setDuration(1000);
        // A repeat count of 1 plays the swing twice, about 2000 ms in total.
        mRotAnim.setRepeatCount(1);
        mRotAnim.setInterpolator(new AnticipateOvershootInterpolator());
        ivGiftIcon.startAnimation(mRotAnim);
    }
}
