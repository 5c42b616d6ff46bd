package com.raldelia.live.bean;

import java.util.List;

//[{"sname":tab title,"showtype":1,"gifts":[{"id":..,"sname":..,"img":..,"required_points":..,"tips":..,"classid":..,"oindex":..,"animation_type":..,"animation_url":..}]}]
/**
 * One gift tab of the get_gifts catalogue. Only groups with showtype 1 are shown as tabs.
 */
public class GiftGroupBean {
    private String sname;
    private int showtype;
    private List<GiftsBean> gifts;

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public List<GiftsBean> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftsBean> gifts) {
        this.gifts = gifts;
    }

    /**
     * One gift: classid below 4 lets the sender pick a count, oindex 1 preselects it, and
     * animation_type 2 plays animation_url (SVGA) full screen.
     */
    public static class GiftsBean {
        private int id;
        private String sname;
        private String img;
        private String required_points;
        private String tips;
        private int classid;
        private int oindex;
        private int animation_type;
        private String animation_url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getRequired_points() {
            return required_points;
        }

        public void setRequired_points(String required_points) {
            this.required_points = required_points;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public int getClassid() {
            return classid;
        }

        public void setClassid(int classid) {
            this.classid = classid;
        }

        public int getOindex() {
            return oindex;
        }

        public void setOindex(int oindex) {
            this.oindex = oindex;
        }

        public int getAnimation_type() {
            return animation_type;
        }

        public void setAnimation_type(int animation_type) {
            this.animation_type = animation_type;
        }

        public String getAnimation_url() {
            return animation_url;
        }

        public void setAnimation_url(String animation_url) {
            this.animation_url = animation_url;
        }
    }
}
