/*
 * Holds the current gift selection as process-wide static state: a gift id, a grid count starting
 * at 1, a Boolean flag starting true and three public index fields starting at 0, with setters
 * that overwrite without checks.
 */
package com.raldelia.live.bean;

public class Gift_cur_select_info {

    private static int GiftId;
    private static int GirdGiftCount = 1;
    private static Boolean isLian= true;

    public static int p_all_index = 0;
    public static int p_one_index = 0;
    public static int p_item_index = 0;

    public static void setGiftId(int giftId){
        GiftId = giftId;
    }

    public static int getGiftId(){
        return GiftId;
    }

    public static int getGirdGiftCount() {
        return GirdGiftCount;
    }

    public static void setGirdGiftCount(int girdGiftCount) {
        GirdGiftCount = girdGiftCount;
    }

    public static Boolean getLian() {
        return isLian;
    }

    public static void setLian(Boolean lian) {
        isLian = lian;
    }
}
