/*
 * Describes one entry in the beauty-option list: an image resource position, a selection marker, a
 * label, a flag for switching between two values, and a slider maximum. It is a plain mutable
 * holder with no parceling and no checks, so any int is stored exactly as given, including a
 * negative or zero max.
 */
package com.raldelia.live.bean;

/**
 * 美颜功能管理列表
 */
public class LiveroomBeautyOptionBean {

    private int imgPos;//资源ID

    private int     checkImg;//是否被选中标识
    private String  name;//说明
    /**
     * Stays false when the no-argument constructor is used; only the full constructor or the
     * setter changes it.
     */
    private boolean hasTwoValues = false;      //切换数值功能标识
    private int     max; //拖动条，表示数值

    public LiveroomBeautyOptionBean() {
    }

    public LiveroomBeautyOptionBean(int imgPos, int checkImg, String name, boolean hasTwoValues, int max) {
        this.imgPos = imgPos;
        this.checkImg = checkImg;
        this.name = name;
        this.hasTwoValues = hasTwoValues;
        this.max = max;
    }

    public int getImgPos() {
        return imgPos;
    }

    public void setImgPos(int imgPos) {
        this.imgPos = imgPos;
    }

    public int getCheckImg() {
        return checkImg;
    }

    public void setCheckImg(int checkImg) {
        this.checkImg = checkImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasTwoValues() {
        return hasTwoValues;
    }

    public void setHasTwoValues(boolean hasTwoValues) {
        this.hasTwoValues = hasTwoValues;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
