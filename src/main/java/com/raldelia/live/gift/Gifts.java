/*
 * Static, lazily filled caches of gift data fetched through RequestConnectionUtil: the gift
 * groups, a table from gift id to gift built from them, and the gift count list. Each getter
 * fetches only while its cache is still null or empty. A failed request is therefore retried on
 * the next call, and the getters do not fetch a filled cache again.
 */
package com.raldelia.live.gift;

import com.alibaba.fastjson.JSONArray;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.MyMsgShow;

import java.util.HashMap;
import java.util.List;

public class Gifts {
    static private List<GiftGroupBean> listGroup;
    static private HashMap GiftList = new HashMap();
    private static List giftCountlist;

    public static List<GiftGroupBean> GetgiftGroupLists() {
        if (listGroup == null) {
            LoadData();
        }
        return listGroup;
    }

    /**
     * On failure listGroup keeps its old value, which is null before any success.
     */
    public static void LoadData() {
        ResultMsg msg = RequestConnectionUtil.getGift();
        if (msg.success) {
            listGroup = ((JSONArray) msg.getContent()).toJavaList(GiftGroupBean.class);
        }
    }

    /**
     * 获取礼物列表
     */
    public static HashMap giftslist() {
        // Filled once from listGroup and keyed by gift id; if loading failed, listGroup is null
        // and the empty table is returned.
        if (GiftList.size() == 0 || GiftList == null) {
            if (listGroup == null) {
                LoadData();
                if (listGroup == null) {
                    return GiftList;
                }
            }
            // If the same id appears in more than one group, the last gift put under it is kept.
            for (int i = 0; i < listGroup.size(); i++) {
                List<GiftGroupBean.GiftsBean> gifts = listGroup.get(i).getGifts();
                for (int j = 0; j < gifts.size(); j++) {
                    GiftGroupBean.GiftsBean gift = gifts.get(j);
                    GiftList.put(gift.getId(), gift);
                }
            }
        }
        return GiftList;
    }

    public static GiftGroupBean.GiftsBean getGiftItem(int id) {
        HashMap mapgiftlist = Gifts.giftslist();
        GiftGroupBean.GiftsBean gift = (GiftGroupBean.GiftsBean) (mapgiftlist.get(id));
        return gift;
    }

    public static List getGiftCountlist() {
        if (giftCountlist == null) {
            ResultMsg msg = RequestConnectionUtil.giftCountlist();
            // A failure shows a message and returns null while nothing has been cached yet.
            if (!msg.success) {
                MyLog.e("gifts.getGiftCountlist", "请求礼物发送失败" + msg.getMsg());
                MyMsgShow.showMsg("请求礼物发送失败");
                return giftCountlist;
            }
            //只请求一次
            giftCountlist = DTH.getList(msg.getContent());
        }
        return giftCountlist;
    }
}
