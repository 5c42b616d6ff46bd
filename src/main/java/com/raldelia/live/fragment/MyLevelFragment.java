/*
 * Shows the signed-in user's riches and charm levels: a title and body text for each kind, a
 * progress bar, the points still needed, a points fraction, and tier-specific colours and images.
 * onCreateView inflates the layout and then runs initView, initData and initClick in that order,
 * because the later two use the view fields that initView fills. initData makes three blocking
 * server requests in turn: two for the description texts and one for the user's level values. It
 * then hands each level number to a style method, which picks the tier resources. The back button
 * finishes the host activity.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyLevelActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;

import java.util.Map;

public class MyLevelFragment extends Fragment {


    private View rootView;
    /**
     * Assigned by the one-argument constructor, or from the activity when the view is built.
     * changeRicheStyle and changeCharmStyle call context.getDrawable.
     */
    private Context context;

    private ImageView ivBack,ivCharm,ivRiches;
    private TextView tvRichesLevel,tvRichesUpgrade,tvCharmLevel,tvCharmUpgrade,tvRichesNum,tvCharmNum;
    private TextView tvCharmTitle,tvRichesTitle,tvCharmBody,tvRichesBody;
    private ProgressBar pbRiches,pbCharm;

    private RelativeLayout rlCharmBackground,rlRicheBackground;

    /**
     * Leaves context unset until the view is built, which then takes the activity as the Context
     * that the style methods use.
     */
    public MyLevelFragment() {
    }

    public MyLevelFragment(Context context) {
        super();
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my_level, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }


    public void initView() {
        ivBack = rootView.findViewById(R.id.iv_level_back);
        tvRichesLevel = rootView.findViewById(R.id.tv_level_riches_level);
        pbRiches = rootView.findViewById(R.id.pb_level_riches);
        tvRichesUpgrade = rootView.findViewById(R.id.tv_level_riches_upgrade);
        tvCharmLevel = rootView.findViewById(R.id.tv_level_charm_level);
        pbCharm = rootView.findViewById(R.id.pb_level_charm);
        tvCharmUpgrade = rootView.findViewById(R.id.tv_level_charm_upgrade);
        tvRichesNum = rootView.findViewById(R.id.tv_level_riches_numvalue);
        tvCharmNum = rootView.findViewById(R.id.tv_level_charm_numvalue);
        rlCharmBackground = rootView.findViewById(R.id.rl_level_charm_background);
        rlRicheBackground = rootView.findViewById(R.id.rl_level_riche_background);
        ivCharm = rootView.findViewById(R.id.iv_level_charm);
        ivRiches = rootView.findViewById(R.id.iv_level_riches);
        tvRichesTitle = rootView.findViewById(R.id.tv_riches_description_title);
        tvRichesBody = rootView.findViewById(R.id.tv_riches_description_body);
        tvCharmTitle = rootView.findViewById(R.id.tv_charm_description_title);
        tvCharmBody = rootView.findViewById(R.id.tv_charm_description_body);
    }

    /**
     *   26:等级说明-财富 keys（stitle，sbody）
     *
     *    27:等级说明-魅力 keys（stitle，sbody）
     */
    // 获取初始化数据
    public void initData() {
        // If a request fails, its title and body TextViews keep whatever text the layout gives
        // them; nothing is cleared or replaced.
        ResultMsg resultMsg1 = RequestConnectionUtil.scripGet(UserInfo.token, 26);
        if (resultMsg1.success){
            Map map1 = DTH.getMap(resultMsg1.getContent());
            String stitle = DTH.getStr(map1.get("stitle"));
            String sbody = DTH.getStr(map1.get("sbody"));
            tvRichesTitle.setText(stitle);
            tvRichesBody.setText(sbody);
        }
        ResultMsg resultMsg2 = RequestConnectionUtil.scripGet(UserInfo.token, 27);
        if (resultMsg2.success){
            Map map2 = DTH.getMap(resultMsg2.getContent());
            String stitle = DTH.getStr(map2.get("stitle"));
            String sbody = DTH.getStr(map2.get("sbody"));
            tvCharmTitle.setText(stitle);
            tvCharmBody.setText(sbody);
        }
        // Fetches the current user's record by UserInfo.uid. Its content map holds two nested
        // maps, "riches" and "charm", each with svalue, slevel, slevel_name, smaxvalue and
        // sminvalue.
        ResultMsg resultMsg = RequestConnectionUtil.viewUserInfo(UserInfo.uid);
        if (resultMsg.success){
            Map map = DTH.getMap(resultMsg.getContent());
            // A null content map returns before any level view, progress bar or style is touched,
            // so those views stay in their layout state.
            if (map == null){
                return;
            }
            Map map1 = DTH.getMap(map.get("riches"));
            long svalue1 = DTH.getLong(map1.get("svalue")); // 财富值
            int slevel1 = DTH.getInt(map1.get("slevel"));   // 财富等级
            String slevelName1 = DTH.getStr(map1.get("slevel_name")); // 财富等级名字
            long smaxvalue1 = DTH.getLong(map1.get("smaxvalue")); // 财富最大值
            long sminvalue1 = DTH.getLong(map1.get("sminvalue"));//   财富最小值
            DTH.getInt(map.get("vip_level"));
            Map map2 = DTH.getMap(map.get("charm"));
            long svalue2 = DTH.getLong(map2.get("svalue")); // 魅力值
            int slevel2 = DTH.getInt(map2.get("slevel")); //   魅力等级
            String slevelName2 = DTH.getStr(map2.get("slevel_name")); // 魅力等级名字
            long smaxvalue2 = DTH.getLong(map2.get("smaxvalue")); // 魅力最大值
            long sminvalue2 = DTH.getLong(map2.get("sminvalue")); // 魅力最小值

            // 等级，填充信息
            // 财富等级
            tvRichesLevel.setText(slevelName1);
            // 设置财富等级样式
            changeRicheStyle(slevel1);
            // 设置魅力等级样式
            changeCharmStyle(slevel2);
            // 获取进度条参数
            long richesProgress_all = smaxvalue1 - sminvalue1; // 该等级总值
            // The bar measures progress inside the current level: the level spans
            // sminvalue..smaxvalue, and branch is how far svalue has moved past the lower bound.
            long richesProgress_branch = svalue1 - sminvalue1; // 当前等级分值
            // 计算当前进度，更新视图
            int richesProgress = (int) (richesProgress_branch * 100 / richesProgress_all);
            // The percentage is computed in long arithmetic and then cast to int. For example, min
            // 100, max 300 and value 150 give all 200 and branch 50, so 50*100/200 = 25. The
            // upgrade line then reads "还需150经验达到LV" followed by slevel+1.
            pbRiches.setProgress(richesProgress);

            // 经验显示
            tvRichesUpgrade.setText("还需"+(smaxvalue1 - svalue1)+"经验达到LV"+(slevel1+1));

            // 魅力等级
            tvCharmLevel.setText(slevelName2);
            // 获取进度条参数
            long charmProgress_all = smaxvalue2 - sminvalue2; // 该等级总值
            // The same span arithmetic as riches, applied to the charm map's values.
            long charmProgress_branch = svalue2 - sminvalue2; // 当前等级分值
            // 计算当前进度，更新视图
            int charmProgress = (int) (charmProgress_branch * 100 / charmProgress_all);
            // Charm percentage, computed as branch*100/all. For example, min 0, max 40 and value
            // 10 give 25.
            pbCharm.setProgress(charmProgress);

            // 经验显示
            tvCharmUpgrade.setText("还需"+(smaxvalue2 - svalue2)+"经验达到LV"+(slevel2+1));


            // Both labels show raw points within the level over the level's span, such as "50/200"
            // for the riches example above, not the total svalue.
            tvRichesNum.setText(richesProgress_branch+"/"+richesProgress_all);
            tvCharmNum.setText(charmProgress_branch+"/"+charmProgress_all);

        }
    }

    /**
     * Casts the host activity to MyLevelActivity, so the fragment must be placed in that activity
     * or the cast throws ClassCastException.
     */
    public void initClick() {

        MyLevelActivity myLevelActivity = (MyLevelActivity) getActivity();
        // 返回按钮
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole host activity rather than popping this fragment.
                myLevelActivity.finish();
            }
        });
    }

    /**
     * Sets the riches number colour, mark image and card background for one of ten tiers. Each
     * matching if-block overwrites the one before it, so the last matching range wins. For
     * example, level 9 matches both the first and second blocks and ends with the second tier's
     * resources.
     */
    private void changeRicheStyle(int level){
        // A negative level matches no block, so the layout's default colour, image and background
        // remain.
        if (level>=0 && level < 10){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground1));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark1));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_1));
        }
        if (level>=9 && level < 20){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground2));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark2));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_2));
        }
        if (level>=19 && level < 30){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground3));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark3));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_3));
        }
        if (level>=29 && level < 40){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground4));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark4));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_4));
        }
        if (level>=39 && level < 50){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground5));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark5));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_5));
        }
        if (level>=49 && level < 60){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground6));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark6));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_6));
        }
        if (level>=59 && level < 70){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground7));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark7));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_7));
        }
        if (level>=69 && level < 80){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground8));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark8));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_8));
        }
        if (level>=79 && level < 90){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground10));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark9));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_9));
        }
        // Open-ended top tier: every level from 89 upward gets the tenth mark and background.
        if (level>=89){
            tvRichesNum.setTextColor(getResources().getColor(R.color.richeBackground12));
            ivRiches.setImageDrawable(context.getDrawable(R.drawable.riche_mark10));
            rlRicheBackground.setBackground(context.getDrawable(R.drawable.layout_riche_12dp_10));
        }
    }

    /**
     * The charm counterpart, with five tiers. Its bounds overlap by one in the same way as the
     * riches tiers, so the later block decides a shared level, for example 19 ends in tier three.
     */
    private void changeCharmStyle(int level){
        if (level>=0 && level < 10){
            tvCharmNum.setTextColor(getResources().getColor(R.color.charmBackground1));
            ivCharm.setImageDrawable(context.getDrawable(R.drawable.charm_mark1));
            rlCharmBackground.setBackground(context.getDrawable(R.drawable.layout_charm_12dp_1));
        }
        if (level>=9 && level < 20){
            tvCharmNum.setTextColor(getResources().getColor(R.color.charmBackground2));
            ivCharm.setImageDrawable(context.getDrawable(R.drawable.charm_mark2));
            rlCharmBackground.setBackground(context.getDrawable(R.drawable.layout_charm_12dp_2));
        }
        if (level>=19 && level < 30){
            tvCharmNum.setTextColor(getResources().getColor(R.color.charmBackground3));
            ivCharm.setImageDrawable(context.getDrawable(R.drawable.charm_mark3));
            rlCharmBackground.setBackground(context.getDrawable(R.drawable.layout_charm_12dp_3));
        }
        if (level>=29 && level < 40){
            tvCharmNum.setTextColor(getResources().getColor(R.color.charmBackground4));
            ivCharm.setImageDrawable(context.getDrawable(R.drawable.charm_mark4));
            rlCharmBackground.setBackground(context.getDrawable(R.drawable.layout_charm_12dp_4));
        }
        // Every charm level from 39 upward falls into this last tier.
        if (level>=39){
            tvCharmNum.setTextColor(getResources().getColor(R.color.charmBackground5));
            ivCharm.setImageDrawable(context.getDrawable(R.drawable.charm_mark5));
            rlCharmBackground.setBackground(context.getDrawable(R.drawable.layout_charm_12dp_5));
        }

    }

}
