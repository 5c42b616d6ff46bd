/*
 * Renders each live-room chat message as one styled line of text, switching badge views on or off
 * for each message. onBindViewHolder reads a map from the list and first resets the holder's
 * badges and background to their inflated state. It then branches on the integer "type": some
 * types show badges, attach a tap handler, change the background or recolour the whole text. Each
 * visible badge adds tab or space padding, and that padding is placed ahead of the
 * nickname-plus-body text before the text is set.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.CustomTypefaceSpan;
import com.raldelia.live.view.LevelRichesView;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;

import java.util.List;
import java.util.Map;

public class LiveRoomMessageAdapter extends RecyclerView.Adapter<LiveRoomMessageAdapter.LiveroomAnchorViewHolder> {
    private Context context;
    /**
     * Shared by the tap handlers of every row and passed to LiveUserInfoDialog. It starts at 0,
     * the tap handler sets it to 3 when UserInfo.superman is 1, and nothing in this class sets it
     * back.
     */
    private int permissions=0;
    /**
     * Raw list of message records. Each element becomes a map through DTH.getMap and is read by
     * key: type, nickname, body, and for some types uid, liveid, viplevel, richeslevel and
     * beautyNumlevel.
     */
    private List list;

    public LiveRoomMessageAdapter(Context context, List list) {
        this.context=context;
        this.list=list;
    }

    @Override
    public LiveroomAnchorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every position inflates the same item layout.
        return new LiveroomAnchorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_liveroom_message, parent, false));
    }

    @Override
    public void onBindViewHolder(LiveroomAnchorViewHolder holder, final int position) {

        // getItemViewType returns the position, but a holder can still be rebound to a different
        // message at that position, so the badges and background start from the inflated state.
        Map<String, Object>maps= DTH.getMap(list.get(position));
        // Types 0 to 5 have branches below. Any other value skips all of them and shows white
        // nickname-plus-body text with no padding.
        int type=DTH.getInt(maps.get("type"));
        holder.ivViplevel.setVisibility(holder.vipDefaultVisibility);
        holder.lrvRiches.setVisibility(holder.richesDefaultVisibility);
        holder.tvLiang.setVisibility(holder.liangDefaultVisibility);
        holder.ivGonggao.setVisibility(holder.gonggaoDefaultVisibility);
        holder.rlLayout.setBackground(holder.layoutDefaultBackground);

        // Type 0 stops right after the reset, so no text is set and no tap handler is attached
        // during this bind.
        if(type==0){
            return;
        }
        String nickName=DTH.getStr(maps.get("nickname"));
        final String recordBody=DTH.getStr(maps.get("body"));

        // sb collects only the badge padding. sbNickName is appended to it at the end, so the
        // padding always comes first.
        SpannableStringBuilder sb=new SpannableStringBuilder("");
        SpannableStringBuilder sbNickName=new SpannableStringBuilder(nickName+recordBody);
        // The first span covers the nickname plus one extra character, so the body's first
        // character gets this span too. The boundary is kept within the text length so an empty
        // body still binds.
        int nickEnd=Math.min(nickName.length()+1, sbNickName.length());
        // Both halves start white. Types 2 and 5 later lay another colour span across the whole
        // text.
        sbNickName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)),0,nickEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbNickName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)),nickEnd,sbNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Typeface mtypeface= Typeface.defaultFromStyle(Typeface.NORMAL);
        if(type==1) {//用户消息

            final int uid = DTH.getInt(maps.get("uid"));
            final int liveid = DTH.getInt(maps.get("liveid"));
            int ulevel = DTH.getInt(maps.get("viplevel"));
            int richesLevel = DTH.getInt(maps.get("richeslevel"));
            int beautyNumLevel = DTH.getInt(maps.get("beautyNumlevel"));

            // At most one of these five checks matches. Levels 1 to 5 each add seven tabs and show
            // the drawable from ImageUtil, and level 0 hides the badge. Any other value matches
            // none, so the badge keeps its inflated visibility and no padding is added.
            if (ulevel == 0) {
                sb.append("");
                holder.ivViplevel.setVisibility(View.GONE);
            }
            if (ulevel == 1) {
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            if (ulevel == 2) {
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            if (ulevel == 3) {
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            if (ulevel == 4) {
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            if (ulevel == 5) {
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            sbNickName.setSpan(new CustomTypefaceSpan(holder.tvMessage.getText().toString(), mtypeface), nickEnd, sbNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Padding adds up for each visible badge: with viplevel 2, richeslevel 10 and
            // beautyNumlevel 0, sb holds 7 + 8 = 15 tabs before the nickname.
            if (richesLevel > 0) {
                sb.append("\t\t\t\t\t\t\t\t");
                holder.lrvRiches.setVisibility(View.VISIBLE);
                holder.lrvRiches.setLevelRicheNum(richesLevel, 16);
            }
            if (beautyNumLevel > 0) {
                sb.append("\t\t\t");
                holder.tvLiang.setVisibility(View.VISIBLE);
            }
            // Only type 1 attaches a tap handler. uid and liveid are finals captured from this
            // bind.
            holder.rlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A uid of 0 makes the tap do nothing.
                    if (uid == 0) {
                        return;
                    }
                    // The dialog opens only when NoDoubleClickUtils does not report a repeat for
                    // the "userinfo" command id. The contribution list's row tap uses that same
                    // id.
                    if (!NoDoubleClickUtils.isDoubleClickByCmdId("userinfo")) {
                        if(UserInfo.superman==1){//超管权限快速查看用户资料（第3种权限）
                            permissions=3;
                        }
                        new LiveUserInfoDialog(context,uid,permissions,liveid, R.style.gift_dialog_style).show();
                    }
                }
            });
        }
        if(type==2) {//系统消息
            // Adds a colour span over the whole text, on top of the two white spans set earlier.
            sbNickName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlueSystemTips)),0,sbNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(type==3) {//公告消息
            // Uses the same body-only typeface span as type 1 but no badges or tap handler. It
            // shows the gonggao image, prepends seven spaces and swaps in the rounded background,
            // which the reset restores on the next bind.
            sbNickName.setSpan(new CustomTypefaceSpan(holder.tvMessage.getText().toString(), mtypeface), nickEnd, sbNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.ivGonggao.setVisibility(View.VISIBLE);
            sb.append("       ");
            holder.rlLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_circle_corner_msg_bg_4dp_radius));
        }
        // Same badge and padding rules as type 1, reading the same keys, but with no tap handler
        // and no uid or liveid.
        if(type==4) {//升级消息
            int ulevel=DTH.getInt(maps.get("viplevel"));
            int richesLevel=DTH.getInt(maps.get("richeslevel"));
            int beautyNumLevel=DTH.getInt(maps.get("beautyNumlevel"));
            if(ulevel==0){
                sb.append("");
                holder.ivViplevel.setVisibility(View.GONE);
            }
            if(ulevel==1){
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            if(ulevel==2){
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            if(ulevel==3){
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            if(ulevel==4){
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            if(ulevel==5){
                sb.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, ulevel));
            }
            sbNickName.setSpan(new CustomTypefaceSpan(holder.tvMessage.getText().toString(), mtypeface), nickEnd, sbNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(richesLevel>0){
                sb.append("\t\t\t\t\t\t\t\t");
                holder.lrvRiches.setVisibility(View.VISIBLE);
                holder.lrvRiches.setLevelRicheNum(richesLevel,16);
            }
            if(beautyNumLevel>0){
                sb.append("\t\t\t");
                holder.tvLiang.setVisibility(View.VISIBLE);
            }
        }
        if(type==5) {//中奖消息
            // Unlike types 1, 3 and 4, both spans start at 0, so the nickname also gets the colour
            // and the typeface.
            sbNickName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorGiftWins)),0,sbNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sbNickName.setSpan(new CustomTypefaceSpan(holder.tvMessage.getText().toString(), mtypeface), 0, sbNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Nickname and body are joined with no separator. For example, type 3 with nickname "Ann"
        // and body "hi" shows seven spaces followed by "Annhi".
        sb.append(sbNickName);
        holder.tvMessage.setText(sb);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return  null != list ?  list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position forms its own view type, so RecyclerView reuses a holder only for that
        // position, and onCreateViewHolder receives the position as viewType.
        return position;
    }
    //定义的ViewHolder
    public  class LiveroomAnchorViewHolder extends RecyclerView.ViewHolder  {
        private RelativeLayout rlLayout;
        private TextView tvMessage;
        private TextView tvLiang;
        private ImageView ivViplevel;
        private LevelRichesView lrvRiches;
        private ImageView ivGonggao;
        /**
         * Visibility and background values as inflated, captured once in the constructor before
         * any bind. onBindViewHolder restores them first, so a badge shown for one message does
         * not carry over to the next.
         */
        private int vipDefaultVisibility;
        private int richesDefaultVisibility;
        private int liangDefaultVisibility;
        private int gonggaoDefaultVisibility;
        private Drawable layoutDefaultBackground;

        public LiveroomAnchorViewHolder(View view) {
            super(view);
            rlLayout= (RelativeLayout) view.findViewById(R.id.rl_message_layout);
            tvMessage = (TextView) view.findViewById(R.id.tv_liveroom_message);
            tvLiang = (TextView) view.findViewById(R.id.tv_message_liang);
            ivViplevel = (ImageView) view.findViewById(R.id.iv_message_viplevel);
            lrvRiches = (LevelRichesView) view.findViewById(R.id.lrv_message_riches);
            ivGonggao = (ImageView) view.findViewById(R.id.iv_message_gonggao);
            vipDefaultVisibility = ivViplevel.getVisibility();
            richesDefaultVisibility = lrvRiches.getVisibility();
            liangDefaultVisibility = tvLiang.getVisibility();
            gonggaoDefaultVisibility = ivGonggao.getVisibility();
            layoutDefaultBackground = rlLayout.getBackground();
        }
    }
}
