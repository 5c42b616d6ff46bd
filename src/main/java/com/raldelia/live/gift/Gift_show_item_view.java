/*
 * One gift banner row showing the sender's avatar and nickname, the gift icon and name, a running
 * count, and an optional winning effect with a multiplier. show merges consecutive gifts with the
 * same uid and gift id into one count, mLianCount, and replays a scale pop. A new gift instead
 * slides the background in with mAnimator; its end posts message 1 to mHandler, which snaps the
 * background back and reveals the count. A positive wlevel starts the winning frame animation and
 * gif, which evenPointRunnable hides once winningTime runs out, and hide returns the row to idle.
 */
package com.raldelia.live.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.bean.LiveReceiveGiftBean;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.TimeUtil;

import java.io.IOException;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

//单个礼物view
public class Gift_show_item_view extends FrameLayout {

    private byte[] ImgData_winning;
    private Context context;
    public int mHeight = 0;
    public int mWidth = 0;

    private View mRoot;
    private View mBg;
    private View mStar;
    private ImageView ivUface;
    private TextView tvNickname;
    private TextView mContent;
    private ImageView mGiftIcon;
    private TextView mGiftCount;
    private TextView mMulSign;
    private int mDp214;
    private ObjectAnimator mAnimator;
    private Animation mAnimation;
    private boolean mShowed;
    /**
     * Key of the last shown bean; isSameGift compares against it and hide clears it.
     */
    private String mLastGiftKey;
    /**
     * Running total of gifts in the current streak, shown in mGiftCount.
     */
    private long mLianCount;
    private boolean mIdle;
    /**
     * The bean passed to the previous show, used to detect the same sender or gift; hide does not
     * clear it.
     */
    LiveReceiveGiftBean preBean;

    private ImageView ivWintest;
    private TextView tvMultiple;
    boolean isLoadWinningGifToView = false;
    private AnimationDrawable anim;//帧动画
    private GifDrawable gifDrawable = null;//中奖gif
    private byte[] gifDrawableData = null;//gifDrawable解码所用的数据
    private Animation operatingAnim; //旋转动画,未使用

    private int winningTime = 0;  //中奖动画剩余显示时间(毫秒)

    /**
     * One static handler serves every row; each row posts and removes only its own runnable, so
     * rows do not cancel each other's countdowns.
     */
    private static Handler winnningTimeHandler = new Handler();
    private Runnable evenPointRunnable = new Runnable() {
        public void run() {
            // Each tick subtracts one second. With a winning time of 3000, the ticks at 1, 2 and 3
            // seconds leave 2000, 1000 and 0, and the third tick hides the multiplier views
            // without posting again.
            winningTime -= 1000;
            if (winningTime < 1) {
                winnningTimeHandler.removeCallbacks(evenPointRunnable);
                ivWintest.setVisibility(INVISIBLE);
                tvMultiple.setVisibility(INVISIBLE);
            } else {
                winnningTimeHandler.postDelayed(this, 1000);
            }
        }
    };

    public Date StartTime;

    public Gift_show_item_view(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_gift_show_item_view, this);
        init();
    }

    public void init() {
        mRoot = findViewById(R.id.root);
        mBg = findViewById(R.id.bg);
        mStar = findViewById(R.id.star);
        ivUface = (ImageView) findViewById(R.id.riv_face);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        mContent = (TextView) findViewById(R.id.content);
        mGiftIcon = (ImageView) findViewById(R.id.gift_icon);
        mGiftCount = (TextView) findViewById(R.id.gift_count);

        ivWintest = findViewById(R.id.iv_wintest);
        tvMultiple = findViewById(R.id.tv_multiple);
        mMulSign = findViewById(R.id.mul_sign);
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/zhankuqingkehuangyouti.ttf");
        mMulSign.setTypeface(mTypeface);
        mGiftCount.setTypeface(mTypeface);
        tvMultiple.setTypeface(mTypeface);

        // 214 dp in pixels; the background rests this far left of its place and slides in to
        // translation 0.
        mDp214 = ScaleUtils.dip2px(context, 214);
        AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
        // Given a single value, the animator runs from the background's current translation to 0
        // over 300 ms.
        mAnimator = ObjectAnimator.ofFloat(mBg, "translationX", 0).setDuration(300);
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mStar != null) {
                    if (mStar.getVisibility() != VISIBLE) {
                        mStar.setVisibility(VISIBLE);
                    }
                }
                if (mHandler != null) {
                    // Message 1 is handled 200 ms after the slide ends, and it resets the
                    // background and reveals the count.
                    mHandler.sendEmptyMessageDelayed(1, 200);
                }
            }
        });
        // Shrinks from 1.5 to 0.7 times its size around the bottom left corner in 200 ms; with no
        // fill after, the view returns to normal size when it ends.
        mAnimation = new ScaleAnimation(1.5f, 0.7f, 1.5f, 0.7f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        mAnimation.setDuration(200);
        mAnimation.setInterpolator(mInterpolator);
        mIdle = true;
    }

    public void show(LiveReceiveGiftBean bean, byte[] Img) {
        boolean isSameUser = false;
        ImgData_winning = Img; //中奖gif图片数据
        StartTime = TimeUtil.getNowTime(); //显示开始时间

        GiftGroupBean.GiftsBean gift = Gifts.getGiftItem(bean.getGiftId());
        mIdle = false;
        if (!mShowed) {
            mShowed = true;
            if (mRoot != null && mRoot.getVisibility() != VISIBLE) {
                mRoot.setVisibility(VISIBLE);
            }
        }
        // Only the uid decides a sender match; the first show has no previous bean and takes the
        // else branch.
        if (preBean != null && preBean.getUid() == bean.getUid()) {
            isSameUser = true; //连送同一个人
        } else {
            //换人家直接更新头像呢称
            ImgLoader.displayAvatar(context, bean.getUface(), ivUface);
            tvNickname.setText(bean.getNickname());
            isSameUser = false;//完全新人
        }
        // A different gift id resets the streak even for the same sender, and the count stays
        // hidden until message 1 reveals it after the slide.
        if (preBean == null || preBean.getGiftId() != bean.getGiftId()) { //礼物切换，就更新图片名称
            ImageCacheHelper.showImageByThread(mGiftIcon, ImageCacheHelper.getGiftKey(gift.getId()), gift.getImg(), 1, null);
            mContent.setText(LiveTextRender.renderGiftInfo2(gift.getSname()));//礼物名称
            if (mGiftCount != null) {
                if (mGiftCount.getVisibility() == VISIBLE) {
                    mGiftCount.setVisibility(INVISIBLE); //换了名称，但是数量要等待动画完成显示
                }
            }

            if (mAnimator != null) {
                mAnimator.start(); //动画触发显示数量
            }
            isSameUser = false; //换了礼物，数量重新计算
        }

        //倍数中奖时候出现
        if (bean.getWlevel() > 0) {
            // Cancelling first makes a new win restart the countdown from the full time, instead
            // of stacking a second chain of ticks.
            winnningTimeHandler.removeCallbacks(evenPointRunnable);
            ivWintest.setVisibility(VISIBLE);
            if (mAnimation != null) {
                ivWintest.startAnimation(mAnimation); //创建动画触发
                ivWintest.setBackgroundResource(R.drawable.png_list_award);
                anim = (AnimationDrawable) ivWintest.getBackground();
                anim.setOneShot(false);  //循环播放
                anim.start();
            }

            tvMultiple.setVisibility(VISIBLE);
            winningTime = Constants.GIFT_WINNING_TIME;  //毫秒
            showWinningGif();  //显示gif

            winnningTimeHandler.postDelayed(evenPointRunnable, 1000);
            tvMultiple.setText(bean.getMultiple() + "倍");
        }

        //礼物数量连送
        if (isSameUser) {
            // For example, gifts of 1 and then 5 from the same sender and gift give 6, while a
            // switch to another gift starts over at that gift's own count.
            mLianCount += bean.getGiftCount();
        } else {  //不同人不同礼物
            mLianCount = bean.getGiftCount();
        }

        if (mGiftCount != null) { //数量更新
            mGiftCount.setText(LiveTextRender.renderGiftCount(context, mLianCount));
        }
        mLastGiftKey = bean.getKey(); //礼物key

        // Only a continued streak pops the count here; for a new gift the pop comes from mHandler
        // after the slide.
        if (isSameUser) {
            if (mGiftCount != null && mAnimation != null) {
                mGiftCount.startAnimation(mAnimation);
            }
        }

        preBean = bean;
    }

    public void hide() {
        if (mBg != null) {
            // Parks the background at its start position so the next slide in begins from there.
            mBg.setTranslationX(-mDp214);
        }
        if (mRoot != null && mRoot.getVisibility() == VISIBLE) {
            mRoot.setVisibility(INVISIBLE);
        }

        if (ivWintest != null || ivWintest.getVisibility() == VISIBLE) {
            ivWintest.setVisibility(INVISIBLE);
            tvMultiple.setVisibility(INVISIBLE);

            winnningTimeHandler.removeCallbacks(evenPointRunnable);
        }
        // preBean is kept, so a later show with the same uid and gift id skips the avatar and icon
        // reload and the slide; with mLianCount at 0, the count restarts from that bean's count.
        mIdle = true;
        mShowed = false;
        mLianCount = 0;
        mLastGiftKey = null;
    }

    /**
     * Created along with the row, so it is bound to the looper of the thread that builds the view.
     */
    private Handler mHandler = new Handler() {//用来平滑显示礼物数量
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mBg != null) {
                    mBg.setTranslationX(-mDp214);
                }
                if (mStar != null) {
                    if (mStar.getVisibility() == VISIBLE) {
                        mStar.setVisibility(INVISIBLE);
                    }
                }
                if (mGiftCount != null) {
                    if (mGiftCount.getVisibility() != VISIBLE) {
                        mGiftCount.setVisibility(VISIBLE);
                        // The text is set again so the shown count includes gifts added while it
                        // was hidden.
                        mGiftCount.setText(LiveTextRender.renderGiftCount(context, mLianCount));
                    }
                }
                if (mGiftCount != null) {
                    mGiftCount.clearAnimation();
                    if (mAnimation != null) {
                        mGiftCount.startAnimation(mAnimation);
                    }
                }
            }
        }
    };

    //动态图
    public void showWinningGif() {
        try {
            if (null == ImgData_winning) {
                return;
            }
            // The gif is decoded again only when the data changes; otherwise it is restarted with
            // reset().
            if (null == gifDrawable || gifDrawableData != ImgData_winning) {
                gifDrawableData = ImgData_winning;
                // A fresh decode has to be placed into the view again, and this flag makes that
                // happen once.
                isLoadWinningGifToView = false;
                gifDrawable = new GifDrawable(ImgData_winning);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!isLoadWinningGifToView && gifDrawable != null) { //首次加载标记
            isLoadWinningGifToView = true;
            ivWintest.setImageDrawable(gifDrawable);
        }

        if (gifDrawable != null) {
            gifDrawable.reset(); //重新播放gif
        }
    }

    public boolean isIdle() {
        return mIdle;
    }

    /**
     * 是否同一个礼物
     */
    public boolean isSameGift(LiveReceiveGiftBean bean) {
        // False when no gift has been shown since creation or the last hide, because the key is
        // then empty.
        return !TextUtils.isEmpty(mLastGiftKey) && mLastGiftKey.equals(bean.getKey());
    }

    /**
     * 是否同一个用户
     */
    public boolean isSameUser(LiveReceiveGiftBean bean) {
        return bean.getUid() == preBean.getUid();
    }

    //按宽度缩放文字大小
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        int mw = ScaleUtils.dip2px(context, 400);
        // Integer division truncates the ratio to tenths before it becomes a float. A width of
        // 1000 px against 1200 px for 400 dp gives 8, so the rate is 0.8 and the nickname is 9.6
        // dp.
        float scale = mWidth * 10 / mw;
        float rate = scale / 10;
        tvNickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * rate);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * rate);
        mMulSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 * rate);
        tvMultiple.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * rate);

    }
}
