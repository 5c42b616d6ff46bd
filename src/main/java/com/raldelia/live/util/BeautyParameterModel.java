/*
 * Holds the beauty and filter settings as process-wide static floats, addressed by integer keys so
 * callers can read and write any setting through one pair of methods. getValue maps a key to its
 * field. setValue writes the field and, for most keys, also hands the new value to SpUtil.put
 * under the field's name, using the context stored by setContext. isOpen reports whether a setting
 * counts as switched on, with a rule that varies by key. All state is static and shared by every
 * caller, and the class is abstract, so it is never instantiated.
 */
package com.raldelia.live.util;

import android.content.Context;

import java.util.Arrays;

public abstract class BeautyParameterModel {
    public static final String TAG = "BeautyParameterModel";
    //美颜相关参数
    public static float[] sHairLevel = new float[14];
    /**
     * Treated as an on/off switch: isOpen checks it for exactly 1, while the other skin values
     * count as on when above zero.
     */
    public static float sSkinDetect = 1.f;                 // 肤色检测开关
    public static float sHeavyBlur = 0.0f;                 // 高清磨皮
    public static float sBlurLevel = 0.5f;                 // 磨皮程度
    public static float sColorLevel = 0.6f;                // 美白程度
    public static float sRedLevel = 0.3f;                  // 红润程度
    public static float sEyeBright = 0.0f;                 // 亮眼
    public static float sToothWhiten = 0.0f;               // 美牙
    public static float sCheekThinning = 0.5f;              // 瘦脸程度
    public static float sCheekV = 0.5f;                    // V脸程度
    public static float sCheekNarrow = 0.0f;                // 窄脸程度
    public static float sCheekSmall = 0.0f;                 // 小脸程度
    public static float sEyeEnlarging = 0.65f;                // 大眼程度
    public static float sIntensityChin = 0.3f;             // 下巴
    public static float sIntensityForehead = 0.3f;         // 额头
    public static float sIntensityNose = 0.5f;               // 鼻子大小
    public static float sIntensityMouth = 0.4f;            // 嘴型
    public static float sRemovePouchStrength = 0.0f;       // 去泪袋
    public static float sRemoveNasolabialFoldsStrength = 0.0f;   // 去法令纹
    public static float sIntensityPhiltrum = 0.5f;         // 缩人中
    public static float sIntensityLongNose = 0.5f;         // 长鼻
    public static float sIntensityEyeSpace = 0.5f;           // 眼间距
    public static float sIntensityEyeRotate = 0.5f;          // 眼睛角度
    public static float sIntensitySmile = 0.0f;            // 微笑嘴角
    public static float sIntensityCanthus = 0.0f;          // 开眼角
    // 滤镜
    public static float sFilterOrigin = 1.f;        // 原图
    public static float sFilterFenNen = 1.f;       // 粉嫩1
    public static float sFilterXiaoQingXin = 1.f;  // 小清新
    public static float sFilterBaiLiang = 1.f;     // 白亮
    public static float sFilterLengSeDiao = 1.f;   // 冷色调
    public static float sFilterNuanSeDiao = 1.f;   // 暖色调
    public static float sFilterHeiBai = 1.f;       // 黑白
    public static float sFilterGeXing = 1.f;       // 个性1
    public static float sFilterZiRan = 1.f;        // 自然1
    public static float sFilterZhiGanHui = 1.f;    // 质感灰
    public static float sFilterMimTao = 1.f;       // 蜜桃1

    /**
     * Stored once through setContext and passed to every SpUtil.put call in setValue; it stays
     * null until setContext runs.
     */
    private static Context context;

    /**
     * Must be called before setValue for any key that reaches SpUtil, since each of those cases
     * passes this context straight to SpUtil.put.
     */
    public static void setContext(Context context) {
        BeautyParameterModel.context = context;
    }

    static {
        // Runs once when the class loads, so every element of sHairLevel starts at 0.6 instead of
        // Java's default 0.
        Arrays.fill(sHairLevel, 0.6f);
    }

    /**
     * Answers whether the setting for key is in effect. Most keys are on when the value is above
     * zero, and sToothWhiten is on when nonzero. Chin, forehead and mouth are on when they differ
     * from 0.5, so 0.5 acts as their neutral value. Keys not listed, including 1008, 1009, 2010 to
     * 2015 and all filter keys, fall through to true.
     */
    public static boolean isOpen(int key) {
        switch (key) {
            case 1001:
                // Exact float comparison: 1.0 is on, while 0.9 or any other value reads as off.
                return sSkinDetect == 1;
            case 1002:
                return sHeavyBlur > 0;
            case 1003:
                return sBlurLevel > 0;
            case 1004:
                return sColorLevel > 0;
            case 1005:
                return sRedLevel > 0;
            case 1006:
                return sEyeBright > 0;
            case 1007:
                return sToothWhiten != 0;
            case 2001:
                return sCheekThinning > 0;
            case 2002:
                return sCheekV > 0;
            case 2003:
                return sCheekNarrow > 0;
            case 2004:
                return sCheekSmall > 0;
            case 2005:
                return sEyeEnlarging > 0;
            case 2006:
                // Example: with the default sIntensityChin of 0.3 this returns true; only an exact
                // 0.5 returns false. The float is widened to double, and 0.5 is exactly
                // representable, so a stored 0.5f matches.
                return sIntensityChin != 0.5;
            case 2007:
                return sIntensityForehead != 0.5;
            case 2008:
                return sIntensityNose > 0;
            case 2009:
                return sIntensityMouth != 0.5;
        }
        // Unknown keys are reported as on rather than off, so a caller cannot use this to detect
        // an unsupported key.
        return true;
    }

    /**
     * Returns the current in-memory value for key. As the cases show, keys 1001 to 1009 map to
     * skin fields, 2001 to 2015 to face-shape fields and 3001 to 3011 to filter levels.
     */
    public static float getValue(int key) {
        switch (key) {
            case 1001:
                return sSkinDetect;
            case 1002:
                return sHeavyBlur;
            case 1003:
                return sBlurLevel;
            case 1004:
                return sColorLevel;
            case 1005:
                return sRedLevel;
            case 1006:
                return sEyeBright;
            case 1007:
                return sToothWhiten;
            case 1008:
                return sRemovePouchStrength;
            case 1009:
                return sRemoveNasolabialFoldsStrength;
            case 2001:
                return sCheekThinning;
            case 2002:
                return sCheekV;
            case 2003:
                return sCheekNarrow;
            case 2004:
                return sCheekSmall;
            case 2005:
                return sEyeEnlarging;
            case 2006:
                return sIntensityChin;
            case 2007:
                return sIntensityForehead;
            case 2008:
                return sIntensityNose;
            case 2009:
                return sIntensityMouth;
            case 2010:
                return sIntensityCanthus;
            case 2011:
                return sIntensityEyeSpace;
            case 2012:
                return sIntensityEyeRotate;
            case 2013:
                return sIntensityLongNose;
            case 2014:
                return sIntensityPhiltrum;
            case 2015:
                return sIntensitySmile;
            case 3001:
                return sFilterOrigin;
            case 3002:
                return sFilterFenNen;
            case 3003:
                return sFilterXiaoQingXin;
            case 3004:
                return sFilterBaiLiang;
            case 3005:
                return sFilterLengSeDiao;
            case 3006:
                return sFilterNuanSeDiao;
            case 3007:
                return sFilterHeiBai;
            case 3008:
                return sFilterGeXing;
            case 3009:
                return sFilterZiRan;
            case 3010:
                return sFilterZhiGanHui;
            case 3011:
                return sFilterMimTao;
            // An unknown key yields 0, which cannot be told apart from a setting that is actually
            // zero.
            default:
                return 0.0f;
        }
    }

    /**
     * Writes the field for key and hands the value to SpUtil.put under a key spelled like the
     * field name. No range check is made, so any float is accepted, and an unknown key changes
     * nothing.
     */
    public static void setValue(int key, float value) {
        switch (key) {
            // sSkinDetect and sHeavyBlur are only updated in memory; unlike every other case,
            // nothing is passed to SpUtil.
            case 1001:
                sSkinDetect = value;
                break;
            case 1002:
                sHeavyBlur = value;
                break;
            case 1003:
                sBlurLevel = value;
                SpUtil.put(context, "sBlurLevel", value);
                break;
            case 1004:
                sColorLevel = value;
                SpUtil.put(context, "sColorLevel", value);
                break;
            case 1005:
                sRedLevel = value;
                SpUtil.put(context, "sRedLevel", value);
                break;
            case 1006:
                sEyeBright = value;
                SpUtil.put(context, "sEyeBright", value);
                break;
            case 1007:
                sToothWhiten = value;
                SpUtil.put(context, "sToothWhiten", value);
                break;
            case 1008:
                sRemovePouchStrength = value;
                SpUtil.put(context, "sRemovePouchStrength", value);
                break;
            case 1009:
                sRemoveNasolabialFoldsStrength = value;
                SpUtil.put(context, "sRemoveNasolabialFoldsStrength", value);
                break;
            case 2001:
                sCheekThinning = value;
                SpUtil.put(context, "sCheekThinning", value);
                break;
            case 2002:
                sCheekV = value;
                SpUtil.put(context, "sCheekV", value);
                break;
            case 2003:
                sCheekNarrow = value;
                SpUtil.put(context, "sCheekNarrow", value);
                break;
            case 2004:
                sCheekSmall = value;
                SpUtil.put(context, "sCheekSmall", value);
                break;
            case 2005:
                sEyeEnlarging = value;
                SpUtil.put(context, "sEyeEnlarging", value);
                break;
            case 2006:
                sIntensityChin = value;
                SpUtil.put(context, "sIntensityChin", value);
                break;
            case 2007:
                sIntensityForehead = value;
                SpUtil.put(context, "sIntensityForehead", value);
                break;
            case 2008:
                sIntensityNose = value;
                SpUtil.put(context, "sIntensityNose", value);
                break;
            case 2009:
                sIntensityMouth = value;
                SpUtil.put(context, "sIntensityMouth", value);
                break;
            case 2010:
                sIntensityCanthus = value;
                SpUtil.put(context, "sIntensityCanthus", value);
                break;
            case 2011:
                sIntensityEyeSpace = value;
                SpUtil.put(context, "sIntensityEyeSpace", value);
                break;
            case 2012:
                sIntensityEyeRotate = value;
                SpUtil.put(context, "sIntensityEyeRotate", value);
                break;
            case 2013:
                sIntensityLongNose = value;
                SpUtil.put(context, "sIntensityLongNose", value);
                break;
            case 2014:
                sIntensityPhiltrum = value;
                SpUtil.put(context, "sIntensityPhiltrum", value);
                break;
            case 2015:
                sIntensitySmile = value;
                SpUtil.put(context, "sIntensitySmile", value);
                break;
            // Filter cases share two SpUtil keys, FilterName and FilterLevel, so each write
            // replaces the previous filter. Example: setValue(3002, 0.8f) followed by
            // setValue(3007, 0.4f) leaves FilterName as heibai1 and FilterLevel as 0.4, while
            // sFilterFenNen still holds 0.8 in memory.
            case 3001:
                sFilterOrigin = value;
                SpUtil.put(context, "FilterName", "origin");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3002:
                sFilterFenNen = value;
                SpUtil.put(context, "FilterName", "fennen2");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3003:
                sFilterXiaoQingXin = value;
                SpUtil.put(context, "FilterName", "xiaoqingxin1");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3004:
                sFilterBaiLiang = value;
                SpUtil.put(context, "FilterName", "bailiang1");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3005:
                sFilterLengSeDiao = value;
                SpUtil.put(context, "FilterName", "lengsediao1");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3006:
                sFilterNuanSeDiao = value;
                SpUtil.put(context, "FilterName", "nuansediao1");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3007:
                sFilterHeiBai = value;
                SpUtil.put(context, "FilterName", "heibai1");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3008:
                sFilterGeXing = value;
                SpUtil.put(context, "FilterName", "gexing1");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3009:
                sFilterZiRan = value;
                SpUtil.put(context, "FilterName", "ziran1");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3010:
                sFilterZhiGanHui = value;
                SpUtil.put(context, "FilterName", "zhiganhui1");
                SpUtil.put(context, "FilterLevel", value);
                break;
            case 3011:
                sFilterMimTao = value;
                SpUtil.put(context, "FilterName", "mitao1");
                SpUtil.put(context, "FilterLevel", value);
                break;
        }
    }
}
