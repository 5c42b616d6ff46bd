/*
 * Binds live-room chat messages to RecyclerView rows, one map per row. Each bind first resets the
 * reused row to its default look, then styles it by the integer "type": 1 adds VIP, riches and
 * tvLiang badges plus a tap that opens a user info dialog, 2 is tinted as a system tip, 3 shows an
 * announcement icon on a rounded background, 4 repeats the badges of type 1 without a tap, and 5
 * is tinted as a gift. The shown text is blank padding for each visible badge, followed by
 * nickname and body carrying colour and typeface spans.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class LiveRoomMessageStartAdapter  extends RecyclerView.Adapter<LiveRoomMessageStartAdapter.LiveroomAnchorViewHolder> {

    private Context context;
    /**
     * Backing rows, untyped; each element is turned into a Map by DTH.getMap at bind time, and a
     * null list counts as zero rows.
     */
    private List list;

    public LiveRoomMessageStartAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Every view type inflates the same row layout; the viewType argument is not read.
     */
    @Override
    public LiveRoomMessageStartAdapter.LiveroomAnchorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LiveRoomMessageStartAdapter.LiveroomAnchorViewHolder holder = new LiveRoomMessageStartAdapter.LiveroomAnchorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_liveroom_message_start, parent, false));
        return holder;
    }

    /**
     * Builds the row text in two parts: builderTop collects padding for the badges that end up
     * visible, and builder holds the styled nickname and body; builder is appended to builderTop
     * at the end.
     */
    @Override
    public void onBindViewHolder(LiveRoomMessageStartAdapter.LiveroomAnchorViewHolder holder, final int position) {
        Map itemInfo = DTH.getMap(list.get(position));
        // Holders are reused, so badge visibility, background and click listener are put back to
        // their defaults before any early return; otherwise a row could keep the badges or tap of
        // the message it showed before.
        holder.ivViplevel.setVisibility(View.GONE);
        holder.lrvRiches.setVisibility(View.VISIBLE);
        holder.tvLiang.setVisibility(View.GONE);
        holder.ivGonggao.setVisibility(View.GONE);
        holder.rlLayout.setBackground(holder.defaultBackground);
        holder.rlLayout.setOnClickListener(null);
        // On a null map or type 0 the method returns before setText, so the text view keeps
        // whatever text it last held.
        if (null == itemInfo) {
            return;
        }
        int type = DTH.getInt(itemInfo.get("type"));
        if (type == 0) {
            return;
        }
        String nickname = DTH.getStr(itemInfo.get("nickname"));
        String body = DTH.getStr(itemInfo.get("body"));
        SpannableStringBuilder builderTop = new SpannableStringBuilder("");
        // Nickname and body are joined with no separator, e.g. "Ann" + "hi" gives "Annhi".
        String builderNickname = nickname + body;
        SpannableStringBuilder builder = new SpannableStringBuilder(builderNickname);
        // The name span ends one past the nickname but is capped at the text length: "Ann" + "hi"
        // gives min(4, 5) = 4, while "Ann" + "" gives min(4, 3) = 3, which keeps setSpan inside
        // the text where an end of 4 would throw IndexOutOfBoundsException.
        int nameEnd = Math.min(nickname.length() + 1, builder.length());
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), 0, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), nameEnd, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        // Type 1 is the only type that reads uid and liveid and makes the row tappable.
        if(type == 1){
            final int uid = DTH.getInt(itemInfo.get("uid"));
            final int liveid = DTH.getInt(itemInfo.get("liveid"));
            int viplevel = DTH.getInt(itemInfo.get("viplevel"));
            int richeslevel = DTH.getInt(itemInfo.get("richeslevel"));
            int beautyNumlevel = DTH.getInt(itemInfo.get("beautyNumlevel"));
            // Only viplevel 1 to 5 show the VIP icon and add seven tabs of padding; any other
            // value, such as 0 or 6, leaves the icon hidden and adds nothing.
            if (viplevel == 0) {
                builderTop.append("");
                holder.ivViplevel.setVisibility(View.GONE);
            }
            if (viplevel == 1) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            if (viplevel == 2) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            if (viplevel == 3) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            if (viplevel == 4) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            if (viplevel == 5) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            // Applies the normal typeface only to the part after nameEnd, leaving the nickname
            // part without it.
            builder.setSpan(new CustomTypefaceSpan(holder.tvMessage.getText().toString(), normalTypeface), nameEnd, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The riches view is already visible from the reset, so a level of 0 leaves it shown
            // with no padding added; a level above 0 adds eight tabs and sets the level number
            // with 16 as the second argument.
            if(richeslevel>0){
                builderTop.append("\t\t\t\t\t\t\t\t");
                holder.lrvRiches.setVisibility(View.VISIBLE);
                holder.lrvRiches.setLevelRicheNum(richeslevel, 16);
            }
            // A positive beautyNumlevel shows tvLiang and adds three tabs for it.
            if(beautyNumlevel>0){
                builderTop.append("\t\t\t");
                holder.tvLiang.setVisibility(View.VISIBLE);
            }

            // The listener captures uid and liveid as finals from this bind; binding the row again
            // replaces it through the reset above.
            holder.rlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A uid of 0 makes the tap do nothing.
                    if (uid == 0) {
                        return;
                    }
                    // Taps the helper reports as a repeat under the "userinfo" id are skipped, so
                    // fast taps open at most one dialog per accepted tap.
                    if (!NoDoubleClickUtils.isDoubleClickByCmdId("userinfo")) {
                        // permissions is an adapter field: once a tap sets it to 3 it stays 3 for
                        // every later tap in this adapter, and it stays 0 until then.
                        if(UserInfo.superman==1){
                            permissions = 3;
                        }
                        LiveUserInfoDialog userInfoDialog = new LiveUserInfoDialog(context, uid,permissions, liveid, R.style.gift_dialog_style);
                        userInfoDialog.show();
                    }
                }
            });
        }
        //系统提示
        if(type==2){
            // Type 2 lays the system-tip colour over the whole text, on top of the two white spans
            // added earlier.
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlueSystemTips)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //公告
        if(type==3){
            // Type 3 adds seven spaces of padding in front for the announcement icon and changes
            // the background, which the reset at the start of the next bind restores.
            builder.setSpan(new CustomTypefaceSpan(holder.tvMessage.getText().toString(), normalTypeface), nameEnd, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.ivGonggao.setVisibility(View.VISIBLE);
            builderTop.append("       ");
            holder.rlLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_circle_corner_msg_bg_4dp_radius));
        }
        if(type==4){
            // Type 4 reads the same badge fields and uses the same rules as type 1, with no uid,
            // liveid or click listener.
            int viplevel = DTH.getInt(itemInfo.get("viplevel"));
            int richeslevel = DTH.getInt(itemInfo.get("richeslevel"));
            int beautyNumlevel = DTH.getInt(itemInfo.get("beautyNumlevel"));
            if (viplevel == 0) {
                builderTop.append("");
                holder.ivViplevel.setVisibility(View.GONE);
            }
            if (viplevel == 1) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            if (viplevel == 2) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            if (viplevel == 3) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            if (viplevel == 4) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            if (viplevel == 5) {
                builderTop.append("\t\t\t\t\t\t\t");
                holder.ivViplevel.setVisibility(View.VISIBLE);
                holder.ivViplevel.setImageDrawable(ImageUtil.getVipLevel(context, viplevel));
            }
            builder.setSpan(new CustomTypefaceSpan(holder.tvMessage.getText().toString(), normalTypeface), nameEnd, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (richeslevel > 0) {
                builderTop.append("\t\t\t\t\t\t\t\t");
                holder.lrvRiches.setVisibility(View.VISIBLE);
                holder.lrvRiches.setLevelRicheNum(richeslevel, 16);
            }
            if (beautyNumlevel > 0) {
                builderTop.append("\t\t\t");
                holder.tvLiang.setVisibility(View.VISIBLE);
            }
        }
        //送礼
        if (type == 5) {
            // Type 5 applies the gift colour and the normal typeface to the whole text, from
            // offset 0 rather than from nameEnd.
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorGiftWins)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new CustomTypefaceSpan(holder.tvMessage.getText().toString(), normalTypeface), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // For example a VIP 2, riches 3 user shows seven tabs, then eight tabs, then "Annhi".
        builderTop.append(builder);
        holder.tvMessage.setText(builderTop);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView only hands a
        // holder back to the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return null == list ? 0 : list.size();
    }



    /**
     * Looks up the views of one row once, when it is inflated, so each bind only changes them.
     */
    public class LiveroomAnchorViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLiang;
        private TextView tvMessage;
        private RelativeLayout rlLayout;
        private ImageView ivViplevel;
        private LevelRichesView lrvRiches;
        private ImageView ivGonggao;
        /**
         * The background the layout had when inflated; bind uses it to undo the rounded background
         * that type 3 sets.
         */
        private Drawable defaultBackground;

        public LiveroomAnchorViewHolder(View itemView) {
            super(itemView);
            rlLayout = (RelativeLayout) itemView.findViewById(R.id.rl_message_layout_start);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_liveroom_message_start);
            tvLiang = (TextView) itemView.findViewById(R.id.tv_message_liang_start);
            ivViplevel = (ImageView) itemView.findViewById(R.id.iv_message_viplevel_start);
            lrvRiches = (LevelRichesView) itemView.findViewById(R.id.lrv_message_riches_start);
            ivGonggao = (ImageView) itemView.findViewById(R.id.iv_message_gonggao_start);
            defaultBackground = rlLayout.getBackground();
        }
    }

    /**
     * Shared by every row's click listener; see the tap handling in onBindViewHolder.
     */
    private int permissions = 0;
}
