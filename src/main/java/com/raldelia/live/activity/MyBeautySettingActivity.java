/*
 * Runs a screen that previews the camera feed and lets the user tune face-beauty levels and a
 * colour filter on it. onCreate builds the preview renderer. It then loads 22 saved levels, plus a
 * filter name and filter level, through SpUtil. Those values are pushed into the FaceBeautyModule
 * and copied into BeautyParameterModel's static fields. Three tabs each swap in a new
 * LiveroomBeautyOptionListAdapter; picking an item sets currentViewId to 1000, 2000 or 3000 plus
 * position plus one, and SeekBar moves then store progress/100 for that id in BeautyParameterModel
 * before onChangeFaceBeautyLevel forwards it to the module. Accelerometer readings are turned into
 * an orientation angle for the FURenderer.
 */
package com.raldelia.live.activity;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.adapter.LiveroomBeautyOptionListAdapter;
import com.raldelia.live.bean.LiveroomBeautyOptionBean;
import com.raldelia.live.custom.bsetCameraRenderer;
import com.raldelia.live.util.BeautyParameterModel;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.SpUtil;
import com.faceunity.nama.FURenderer;
import com.faceunity.nama.module.FaceBeautyModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back, flip, mirror and tab views, and as the accelerometer
 * listener, so onClick and onSensorChanged are the entry points for user and sensor input.
 */
public class MyBeautySettingActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {

    /**
     * Owns the preview drawn into ivVideo and supplies the FURenderer; flip, mirror, onResume and
     * onPause are forwarded to it.
     */
    private bsetCameraRenderer bsetCameraRenderer;
    /**
     * Holds whichever tab adapter was built last; the item listeners read this field rather than a
     * captured local, and onClick hands it to the handler to be attached.
     */
    private LiveroomBeautyOptionListAdapter adapter;
    private ImageView ivBack, ivVideo, ivSkinBeautyLine, ivFaceShapeLine, ivFilterLine;
    private LinearLayout layFlip, layMirror;
    private TextView tvSkinBeauty, tvFaceShape, tvFilter, tvSeekBarNum;
    private RecyclerView recyclerView;
    private SeekBar seekBar;

    /**
     * Taken from bsetCameraRenderer in initFuRenderer and used by onSensorChanged to report device
     * orientation.
     */
    private FURenderer fuRenderer;
    /**
     * Stays null when fuRenderer was null in initFuRenderer, and then no sensor listener is ever
     * registered, here or in onResume.
     */
    private SensorManager mSensorManager;
    /**
     * Target of every beauty and filter setter in this class; onChangeFaceBeautyLevel returns
     * early while it is null.
     */
    private FaceBeautyModule mFaceBeautyModule;
    /**
     * Id of the selected option as tab base plus position plus one, for example 2005 for the fifth
     * face-shape entry; -1 means nothing chosen yet, and onChangeFaceBeautyLevel ignores it.
     */
    private int currentViewId = -1;

    /**
     * The index of each entry fixes its id, so the order of these lists must match the cases in
     * onChangeFaceBeautyLevel and the ids used with BeautyParameterModel.
     */
    private List<LiveroomBeautyOptionBean> skinBeautyOptionList = new ArrayList<>();
    private List<LiveroomBeautyOptionBean> faceShapeOptionList = new ArrayList<>();
    private List<LiveroomBeautyOptionBean> filterOptionList = new ArrayList<>();
    /**
     * Message codes for handler: 1 attaches the adapter in msg.obj, 2 moves the SeekBar to the
     * progress in msg.obj.
     */
    private static final int HANDLER_MSG_ADAPTER_REFRESH = 1;
    private static final int HANDLER_MSG_SEEKBAR_REFRESH = 2;
    /**
     * Created during construction on the main thread, so it is bound to the main looper; posted
     * work runs after the callback that sent it has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG_ADAPTER_REFRESH:
                    // This local shadows the field and is the adapter that was current when
                    // onClick sent the message.
                    LiveroomBeautyOptionListAdapter adapter = (LiveroomBeautyOptionListAdapter) msg.obj;
                    recyclerView.setAdapter(adapter);
                    break;

                case HANDLER_MSG_SEEKBAR_REFRESH:
                    // msg.obj is the boxed progress int sent from the skin item listener; the
                    // label is set here as well as the bar.
                    int value = DTH.getInt(msg.obj);
                    seekBar.setProgress(value);
                    tvSeekBarNum.setText(value + "");
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window regains focus, the "MyFragment" key is passed to
        // NoDoubleClickUtils.removeCmdId.
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("MyFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFullTransparent();
        // initView needs no renderer, and it builds the skin adapter before initData fills the
        // lists; the same list objects are filled in place afterwards.
        initView();
        initData();
        // Must come before initFaceParameter, which calls setters on the mFaceBeautyModule
        // assigned here.
        initFuRenderer();
        BeautyParameterModel.setContext(this);
        initFaceParameter();
        initEvent();
    }

    /**
     * Restores saved settings: each level is read with a default, passed through DTH, applied to
     * the module and then mirrored into BeautyParameterModel.
     */
    private void initFaceParameter(){
        // The third argument of each SpUtil.get call is the fallback level, on the same 0 to 1
        // scale that the SeekBar produces as progress/100.
        float sBlurLevel = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sBlurLevel", 0.5f));
        float sColorLevel = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sColorLevel", 0.6f));
        float sRedLevel = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sRedLevel", 0.3f));
        float sEyeBright = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sEyeBright", 0.0f));
        float sToothWhiten = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sToothWhiten", 0.0f));
        float sEyeEnlarging = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sEyeEnlarging", 0.65f));
        float sCheekThinning = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sCheekThinning", 0.5f));
        float sCheekV = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sCheekV", 0.5f));
        float sCheekNarrow = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sCheekNarrow", 0.0f));
        float sCheekSmall = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sCheekSmall", 0.0f));
        float sIntensityChin = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensityChin", 0.3f));
        float sIntensityForehead = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensityForehead", 0.3f));
        float sIntensityNose = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensityNose", 0.5f));
        float sIntensityMouth = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensityMouth", 0.4f));
        float sRemovePouchStrength = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sRemovePouchStrength", 0.0f));
        float sRemoveNasolabialFoldsStrength = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sRemoveNasolabialFoldsStrength", 0.0f));
        float sIntensitySmile = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensitySmile", 0.0f));
        float sIntensityCanthus = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensityCanthus", 0.0f));
        float sIntensityPhiltrum = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensityPhiltrum", 0.5f));
        float sIntensityLongNose = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensityLongNose", 0.5f));
        float sIntensityEyeSpace = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensityEyeSpace", 0.5f));
        float sIntensityEyeRotate = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "sIntensityEyeRotate", 0.5f));

        // The filter name defaults to "fennen2", the same name that id 3002 selects in
        // onChangeFaceBeautyLevel.
        String FilterName = DTH.getStr(SpUtil.get(MyBeautySettingActivity.this, "FilterName", "fennen2"));
        float FilterLevel = DTH.getFloat(SpUtil.get(MyBeautySettingActivity.this, "FilterLevel", 0.5f));

        // Applies all 22 levels, then the filter, straight to the module so the preview starts
        // with the saved look.
        mFaceBeautyModule.setBlurLevel(sBlurLevel);
        mFaceBeautyModule.setColorLevel(sColorLevel);
        mFaceBeautyModule.setRedLevel(sRedLevel);
        mFaceBeautyModule.setEyeBright(sEyeBright);
        mFaceBeautyModule.setToothWhiten(sToothWhiten);
        mFaceBeautyModule.setEyeEnlarging(sEyeEnlarging);
        mFaceBeautyModule.setCheekThinning(sCheekThinning);
        mFaceBeautyModule.setCheekV(sCheekV);
        mFaceBeautyModule.setCheekNarrow(sCheekNarrow);
        mFaceBeautyModule.setCheekSmall(sCheekSmall);
        mFaceBeautyModule.setIntensityChin(sIntensityChin);
        mFaceBeautyModule.setIntensityForehead(sIntensityForehead);
        mFaceBeautyModule.setIntensityNose(sIntensityNose);
        mFaceBeautyModule.setIntensityMouth(sIntensityMouth);
        mFaceBeautyModule.setRemovePouchStrength(sRemovePouchStrength);
        mFaceBeautyModule.setRemoveNasolabialFoldsStrength(sRemoveNasolabialFoldsStrength);
        mFaceBeautyModule.setIntensitySmile(sIntensitySmile);
        mFaceBeautyModule.setIntensityCanthus(sIntensityCanthus);
        mFaceBeautyModule.setIntensityPhiltrum(sIntensityPhiltrum);
        mFaceBeautyModule.setIntensityLongNose(sIntensityLongNose);
        mFaceBeautyModule.setIntensityEyeSpace(sIntensityEyeSpace);
        mFaceBeautyModule.setIntensityEyeRotate(sIntensityEyeRotate);
        mFaceBeautyModule.setFilterName(FilterName);
        mFaceBeautyModule.setFilterLevel(FilterLevel);

        // Copies the same 22 values into BeautyParameterModel's static fields so the model and the
        // module start out in agreement.
        BeautyParameterModel.sBlurLevel = sBlurLevel;
        BeautyParameterModel.sColorLevel = sColorLevel;
        BeautyParameterModel.sRedLevel = sRedLevel;
        BeautyParameterModel.sEyeBright = sEyeBright;
        BeautyParameterModel.sToothWhiten = sToothWhiten;
        BeautyParameterModel.sCheekThinning = sCheekThinning;
        BeautyParameterModel.sCheekV = sCheekV;
        BeautyParameterModel.sCheekNarrow = sCheekNarrow;
        BeautyParameterModel.sCheekSmall = sCheekSmall;
        BeautyParameterModel.sEyeEnlarging = sEyeEnlarging;
        BeautyParameterModel.sIntensityChin = sIntensityChin;
        BeautyParameterModel.sIntensityForehead = sIntensityForehead;
        BeautyParameterModel.sIntensityNose = sIntensityNose;
        BeautyParameterModel.sIntensityMouth = sIntensityMouth;
        BeautyParameterModel.sRemovePouchStrength = sRemovePouchStrength;
        BeautyParameterModel.sRemoveNasolabialFoldsStrength = sRemoveNasolabialFoldsStrength;
        BeautyParameterModel.sIntensitySmile = sIntensitySmile;
        BeautyParameterModel.sIntensityCanthus = sIntensityCanthus;
        BeautyParameterModel.sIntensityPhiltrum = sIntensityPhiltrum;
        BeautyParameterModel.sIntensityLongNose = sIntensityLongNose;
        BeautyParameterModel.sIntensityEyeSpace = sIntensityEyeSpace;
        BeautyParameterModel.sIntensityEyeRotate = sIntensityEyeRotate;

        // Only the static field for the saved filter receives FilterLevel; for example "heibai1"
        // with 0.5 sets sFilterHeiBai to 0.5 and leaves the other filter fields as they were. A
        // name that matches no case writes no static field, though the module was still given that
        // name above.
        switch (FilterName){
            case "origin":
                BeautyParameterModel.sFilterOrigin=FilterLevel;
                break;
            case "fennen2":
                BeautyParameterModel.sFilterFenNen=FilterLevel;
                break;
            case "xiaoqingxin1":
                BeautyParameterModel.sFilterXiaoQingXin=FilterLevel;
                break;
            case "bailiang1":
                BeautyParameterModel.sFilterBaiLiang=FilterLevel;
                break;
            case "lengsediao1":
                BeautyParameterModel.sFilterLengSeDiao=FilterLevel;
                break;
            case "nuansediao1":
                BeautyParameterModel.sFilterNuanSeDiao=FilterLevel;
                break;
            case "heibai1":
                BeautyParameterModel.sFilterHeiBai=FilterLevel;
                break;
            case "gexing1":
                BeautyParameterModel.sFilterGeXing=FilterLevel;
                break;
            case "ziran1":
                BeautyParameterModel.sFilterZiRan=FilterLevel;
                break;
            case "zhiganhui1":
                BeautyParameterModel.sFilterZhiGanHui=FilterLevel;
                break;
            case "mitao1":
                BeautyParameterModel.sFilterMimTao=FilterLevel;
                break;
        }
    }
    /**
     * Fills the three option lists whose order defines the option ids.
     */
    private void initData() {
        initSkinBeautyList();
        initFaceShapeList();
        initFileterList();
    }

    /**
     * Nine skin entries become ids 1001 to 1009. The first two are built with true and 1, the rest
     * with false and 100, and the item listener in initDataBeauty branches on isHasTwoValues.
     */
    private void initSkinBeautyList() {
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_skin_all_blur,
                R.drawable.beauty_skin_all_blur_pink,
                "精准美肤",
                true, 1));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_skin_type,
                R.drawable.beauty_skin_type_pink,
                "朦胧磨皮",
                true,1));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_skin_blur,
                R.drawable.beauty_skin_blur_pink,
                "精细磨皮",
                false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_skin_color,
                R.drawable.beauty_skin_color_pink,
                "美白",
                false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_skin_red,
                R.drawable.beauty_skin_red_pink,
                "红润",
                false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_skin_bright_eyes,
                R.drawable.beauty_skin_bright_eyes_pink,
                "亮眼",
                false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_skin_teeth,
                R.drawable.beauty_skin_teeth_pink,
                "美牙",
                false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_skin_dark_eyes,
                R.drawable.beauty_skin_dark_eyes_pink,
                "去黑眼圈",
                false,100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_skin_wrinkle,
                R.drawable.beauty_skin_wrinkle_pink,
                "去法令纹",
                false, 100));
    }

    /**
     * Fifteen face-shape entries become ids 2001 to 2015; for example, position 4 gives 2000 + 4 +
     * 1 = 2005, which onChangeFaceBeautyLevel sends to setEyeEnlarging.
     */
    private void initFaceShapeList() {
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_cheekthin,
                R.drawable.beauty_shape_cheekthin_pink,
                "瘦脸",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_v,
                R.drawable.beauty_shape_v_pink,
                "V脸",
                false,100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_narrow_face,
                R.drawable.beauty_shape_narrow_face_pink,
                "窄脸",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_little_face,
                R.drawable.beauty_shape_little_face_pink,
                "小脸",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_enlarge_eye,
                R.drawable.beauty_shape_enlarge_eye_pink,
                "大眼",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_chin,
                R.drawable.beauty_shape_chin_pink,
                "下巴",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_forehead,
                R.drawable.beauty_shape_forehead_pink,
                "额头",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_thin_nose,
                R.drawable.beauty_shape_thin_nose_pink,
                "瘦鼻",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_mouth,
                R.drawable.beauty_shape_mouth_pink,
                "嘴形",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_open_eyes,
                R.drawable.beauty_shape_open_eyes_pink,
                "开眼角",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_eye_distance,
                R.drawable.beauty_shape_eye_distance_pink,
                "眼距",
                false,100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_eye_angle,
                R.drawable.beauty_shape_eye_angle_pink,
                "眼睛角度",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_proboscis,
                R.drawable.beauty_shape_proboscis_pink,
                "鼻长",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_shrinking,
                R.drawable.beauty_shape_shrinking_pink,
                "缩人中",
                false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_shape_smile_mouth,
                R.drawable.beauty_shape_smile_mouth_pink,
                "微笑唇",
                false, 100));
    }

    /**
     * Eleven filter entries become ids 3001 to 3011, each mapped to one filter name in
     * onChangeFaceBeautyLevel; these entries pass the same drawable for both image arguments.
     */
    private void initFileterList() {
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.beauty_fileter_cancel,
                R.drawable.beauty_fileter_cancel_pink,
                "原图",
                false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.fennen,
                R.drawable.fennen,
                "粉嫩",
                false,100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.qingxin,
                R.drawable.qingxin,
                "清新",
                false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.bailiang,
                R.drawable.bailiang,
                "白亮",
                false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.lengsediao,
                R.drawable.lengsediao,
                "冷色调",
                false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.nuansediao,
                R.drawable.nuansediao,
                "暖色调",
                false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.heibai,
                R.drawable.heibai,
                "黑白",
                false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.gexing,
                R.drawable.gexing,
                "个性",
                false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.ziran,
                R.drawable.ziran,
                "自然",
                false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.zhiganhui,
                R.drawable.zhiganhui,
                "质感灰",
                false,100));
        filterOptionList.add(new LiveroomBeautyOptionBean(
                R.drawable.mitao,
                R.drawable.mitao,
                "蜜桃",
                false, 100));
    }

    /**
     * Inflates the layout and looks up every view that the other methods touch; it must run before
     * initDataBeauty, initBeautyView or initEvent.
     */
    public void initView() {
        setContentView(R.layout.fragment_my_beauty_settings);

        ivBack = findViewById(R.id.iv_bset_back);
        ivVideo = findViewById(R.id.iv_bset_video);
        layFlip = findViewById(R.id.ll_bset_flip);
        layMirror = findViewById(R.id.ll_bset_mirror);
        tvSkinBeauty = findViewById(R.id.tv_skin_beauty);
        tvFaceShape = findViewById(R.id.tv_face_shape);
        tvFilter = findViewById(R.id.tv_liveroom_filter);
        ivSkinBeautyLine = findViewById(R.id.iv_skin_beauty);
        ivFaceShapeLine = findViewById(R.id.iv_face_shape);
        ivFilterLine = findViewById(R.id.iv_liveroom_filter);
        tvSeekBarNum = findViewById(R.id.tv_seekbar_num);
        seekBar = findViewById(R.id.seekbar);
        recyclerView = findViewById(R.id.recycle_view);

        // The horizontal layout shows the option icons as one scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // initDataBeauty selects the skin tab and assigns the adapter field, which is attached
        // directly here because no handler message is sent on this path.
        initDataBeauty();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the renderer bound to ivVideo, takes the FURenderer and its FaceBeautyModule, and
     * starts listening to the accelerometer.
     */
    public void initFuRenderer() {
        bsetCameraRenderer = new bsetCameraRenderer(this, ivVideo);
        fuRenderer = bsetCameraRenderer.getFURenderer();
        mFaceBeautyModule = fuRenderer.getFaceBeautyModule();

        // The sensor manager is only fetched when a FURenderer exists, since onSensorChanged
        // reports orientation to it.
        if (fuRenderer != null) {
            mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        }
        if (mSensorManager != null) {
            Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Uses the normal delay rate, which is enough to track coarse device rotation.
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        layFlip.setOnClickListener(this);
        layMirror.setOnClickListener(this);
        tvSkinBeauty.setOnClickListener(this);
        tvFaceShape.setOnClickListener(this);
        tvFilter.setOnClickListener(this);

        // The SeekBar is the one control that writes levels: every change is stored for
        // currentViewId and then applied to the module.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvSeekBarNum.setText(progress + "");
                // Centres the number label over the thumb. For example, bar x 0, padding 20 on
                // each side, width 540, progress 50 and label width 40 give 0 + 20 + 50 * 500 /
                // 100 - 20 = 250.
                float x = seekBar.getX() + seekBar.getPaddingLeft()
                        + ((float) progress * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 100.0f)
                        - (tvSeekBarNum.getWidth() / 2.0f);
                tvSeekBarNum.setX(x);

                // Progress is scaled to the 0 to 1 level, for example 37 becomes 0.37. This
                // callback also fires on programmatic setProgress, so an item click that moves the
                // bar also stores and applies that value.
                float value = seekBar.getProgress() * 1.0f / 100.0f;
                BeautyParameterModel.setValue(currentViewId, value);
                //设置美颜参数
                onChangeFaceBeautyLevel(currentViewId);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Repeats the store and apply with the final progress once the finger lifts.
                float value = seekBar.getProgress() * 1.0f / 100.0f;
                BeautyParameterModel.setValue(currentViewId, value);
                //设置美颜参数
                onChangeFaceBeautyLevel(currentViewId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One message is built for all branches, and the adapter refresh below is sent whichever
        // view was clicked.
        Message message = new Message();
        switch (v.getId()) {
            case R.id.iv_bset_back:
                finish();
                break;

            case R.id.ll_bset_flip:
                onSwitchCameraClick();
                break;

            case R.id.ll_bset_mirror:
                onMirrorClick();
                break;

            case R.id.tv_skin_beauty:
                // Rebuilds the skin adapter and highlights the skin tab, the same state that
                // initView sets up.
                initDataBeauty();
                break;

            case R.id.tv_face_shape:
                // Resets all tabs to unselected and hides the bar, then highlights this tab; the
                // bar stays hidden until an item is picked.
                initBeautyView();
                tvFaceShape.setTextColor(getResources().getColor(R.color.colorBottomMain));
                tvFaceShape.setTextAppearance(this, R.style.textSize14_fontFamilyMedium);
                ivFaceShapeLine.setVisibility(View.VISIBLE);
                // A new adapter is built on every tab click, so the highlighted item is reset each
                // time.
                adapter = new LiveroomBeautyOptionListAdapter(this, faceShapeOptionList);
                adapter.setOnItemClickListener(new LiveroomBeautyOptionListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        adapter.setThisPosition(position);
                        adapter.notifyDataSetChanged();
                        seekBar.setVisibility(View.VISIBLE);
                        tvSeekBarNum.setVisibility(View.VISIBLE);

                        // For example, position 0 gives 2001, which maps to setCheekThinning.
                        currentViewId = 2000 + position + 1;
                        float value = BeautyParameterModel.getValue(currentViewId);
                        int progerss = (int) (value * 100);
                        // currentViewId is already updated, so if the progress changes,
                        // onProgressChanged writes the same value back under the new id and
                        // applies it; if it is unchanged, nothing is reapplied.
                        seekBar.setProgress(progerss);
                        tvSeekBarNum.setText(progerss + "");
                    }
                });
                break;

            case R.id.tv_liveroom_filter:
                initBeautyView();
                tvFilter.setTextColor(getResources().getColor(R.color.colorBottomMain));
                tvFilter.setTextAppearance(this, R.style.textSize14_fontFamilyMedium);
                ivFilterLine.setVisibility(View.VISIBLE);
                adapter = new LiveroomBeautyOptionListAdapter(this, filterOptionList);
                adapter.setOnItemClickListener(new LiveroomBeautyOptionListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        adapter.setThisPosition(position);
                        adapter.notifyDataSetChanged();
                        seekBar.setVisibility(View.VISIBLE);
                        tvSeekBarNum.setVisibility(View.VISIBLE);

                        currentViewId = 3000 + position + 1;
                        // Called before the bar moves, so choosing a filter switches the module's
                        // filter name even when the new progress equals the old one.
                        onChangeFaceBeautyLevel(currentViewId);
                        float value = BeautyParameterModel.getValue(currentViewId);
                        int progerss = (int) (value * 100);
                        seekBar.setProgress(progerss);
                        tvSeekBarNum.setText(progerss + "");
                    }
                });
                break;
        }

        // For back, flip and mirror this re-sends the adapter that is already shown; for the tab
        // branches it attaches the adapter just built.
        message.what = HANDLER_MSG_ADAPTER_REFRESH;
        message.obj = adapter;
        handler.sendMessage(message);
        // Makes the option row visible in case the layout starts with it hidden.
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards to the renderer, which switches between the front and back camera.
     */
    public void onSwitchCameraClick() {
        bsetCameraRenderer.switchCamera();
    }

    /**
     * Forwards to the renderer to toggle mirroring of the preview.
     */
    public void onMirrorClick() {
        bsetCameraRenderer.changeMirror();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the preview first, then restores the accelerometer listener that onPause
        // removed.
        bsetCameraRenderer.onResume();
        if (mSensorManager != null) {
            Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Stops sensor callbacks while paused, so orientation is not updated in the
            // background.
            mSensorManager.unregisterListener(this);
        }
        if (bsetCameraRenderer != null) {
            bsetCameraRenderer.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; no settings are written here.
        finish();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            // Readings with both axes at 3 or below, such as a phone lying flat, are ignored, so
            // the last reported angle stays in effect.
            if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                // The axis with the stronger reading wins; for example x = 1 and y = 9.8 picks the
                // vertical branch and reports 90.
                if (Math.abs(x) > Math.abs(y)) {
                    // 横屏事件
                    if (x > 0) {
                        fuRenderer.onDeviceOrientationChanged(0);
                    } else {
                        fuRenderer.onDeviceOrientationChanged(180);
                    }
                } else {
                    // 竖屏事件
                    if (y > 0) {
                        fuRenderer.onDeviceOrientationChanged(90);
                    } else {
                        fuRenderer.onDeviceOrientationChanged(270);
                    }
                }
            }
        }
    }

    /**
     * Applies the stored BeautyParameterModel value for one option id to the matching module
     * setter. Ids with no case, such as 1002, are ignored.
     */
    private void onChangeFaceBeautyLevel(int currentViewId) {
        // -1 is the starting value before any item is picked, so there is nothing to apply yet.
        if(currentViewId==-1)
            return;
        if (mFaceBeautyModule == null) {
            return;
        }
        // Read once for every case; id 1001 ignores it and applies sSkinDetect, the flag toggled
        // by the first skin item.
        float value= BeautyParameterModel.getValue(currentViewId);
        switch (currentViewId) {
            case 1001:
                mFaceBeautyModule.setSkinDetect(BeautyParameterModel.sSkinDetect);
                break;
            case 1003: // 精细磨皮
                mFaceBeautyModule.setBlurLevel(value);
                break;
            case 1004:// 美白
                mFaceBeautyModule.setColorLevel(value);
                break;
            case 1005:// 红润
                mFaceBeautyModule.setRedLevel(value);
                break;
            case 1006:// 亮眼
                mFaceBeautyModule.setEyeBright(value);
                break;
            case 1007:// 美牙
                mFaceBeautyModule.setToothWhiten(value);
                break;
            case 1008:// 去黑眼圈
                mFaceBeautyModule.setRemovePouchStrength(value);
                break;
            case 1009:// 去法令纹
                mFaceBeautyModule.setRemoveNasolabialFoldsStrength(value);
                break;
            case 2001:// 瘦脸
                mFaceBeautyModule.setCheekThinning(value);
                break;
            case 2002:// V脸
                mFaceBeautyModule.setCheekV(value);
                break;
            case 2003:// 窄脸
                mFaceBeautyModule.setCheekNarrow(value);
                break;
            case 2004:// 小脸
                mFaceBeautyModule.setCheekSmall(value);
                break;
            case 2005:// 大眼
                mFaceBeautyModule.setEyeEnlarging(value);
                break;
            case 2006:// 下巴
                mFaceBeautyModule.setIntensityChin(value);
                break;
            case 2007:// 额头
                mFaceBeautyModule.setIntensityForehead(value);
                break;
            case 2008:// 瘦鼻
                mFaceBeautyModule.setIntensityNose(value);
                break;
            case 2009:// 嘴形
                mFaceBeautyModule.setIntensityMouth(value);
                break;
            case 2010:// 开眼角
                mFaceBeautyModule.setIntensityCanthus(value);
                break;
            case 2011:// 眼距
                mFaceBeautyModule.setIntensityEyeSpace(value);
                break;
            case 2012:// 眼角度
                mFaceBeautyModule.setIntensityEyeRotate(value);
                break;
            case 2013:// 鼻长
                mFaceBeautyModule.setIntensityLongNose(value);
                break;
            case 2014:// 缩人中
                mFaceBeautyModule.setIntensityPhiltrum(value);
                break;
            case 2015:// 微笑唇
                mFaceBeautyModule.setIntensitySmile(value);
                break;
            // Each filter case sets the name first and then the level read for that id; for
            // example 3007 selects "heibai1".
            case 3001: // 原图
                mFaceBeautyModule.setFilterName("origin");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3002: // 粉嫩
                mFaceBeautyModule.setFilterName("fennen2");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3003: // 清新
                mFaceBeautyModule.setFilterName("xiaoqingxin1");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3004: // 白亮
                mFaceBeautyModule.setFilterName("bailiang1");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3005: // 冷色调
                mFaceBeautyModule.setFilterName("lengsediao1");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3006: // 暖色调
                mFaceBeautyModule.setFilterName("nuansediao1");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3007: // 黑白
                mFaceBeautyModule.setFilterName("heibai1");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3008: // 个性
                mFaceBeautyModule.setFilterName("gexing1");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3009: // 自然
                mFaceBeautyModule.setFilterName("ziran1");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3010: // 质感灰
                mFaceBeautyModule.setFilterName("zhiganhui1");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            case 3011: // 蜜桃
                mFaceBeautyModule.setFilterName("mitao1");
                mFaceBeautyModule.setFilterLevel(value);
                break;
            default:
                break;
        }
    }

    /**
     * Selects the skin tab. Its item listener either toggles the two-value option or moves the bar
     * to the level stored for the chosen id.
     */
    public void initDataBeauty() {
        initBeautyView();
        tvSkinBeauty.setTextColor(getResources().getColor(R.color.colorBottomMain));
        tvSkinBeauty.setTextAppearance(this, R.style.textSize14_fontFamilyMedium);
        ivSkinBeautyLine.setVisibility(View.VISIBLE);
        adapter = new LiveroomBeautyOptionListAdapter(this, skinBeautyOptionList);
        adapter.setOnItemClickListener(new LiveroomBeautyOptionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                // For two-value entries the bar is hidden because there is no level to drag.
                if (skinBeautyOptionList.get(position).isHasTwoValues()) {
                    seekBar.setVisibility(View.INVISIBLE);
                    tvSeekBarNum.setVisibility(View.INVISIBLE);
                    // Only position 0 changes anything, flipping sSkinDetect between 0 and 1, for
                    // example 0 to 1, and applying it as id 1001. Position 1 changes nothing and
                    // leaves currentViewId at its previous value.
                    if (position == 0) {
                        boolean isChange = BeautyParameterModel.sSkinDetect == 0.0f;
                        BeautyParameterModel.sSkinDetect = isChange ? 1.0f : 0.0f;
                        currentViewId = 1000 + position + 1;
                        onChangeFaceBeautyLevel(currentViewId);
                    }
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                    tvSeekBarNum.setVisibility(View.VISIBLE);

                    // For example, position 2 gives 1003; a stored 0.5 becomes progress 50, and
                    // the cast truncates any fraction.
                    currentViewId = 1000 + position + 1;
                    float value = BeautyParameterModel.getValue(currentViewId);
                    int progerss = (int) (value * 100);
                    Message message = new Message();
                    message.what = HANDLER_MSG_SEEKBAR_REFRESH;
                    message.obj = progerss;
                    // The bar is moved through the handler, so the update runs after this callback
                    // returns; currentViewId is already set, so onProgressChanged stores and
                    // applies the value for the new id.
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Puts all three tabs into the unselected state and hides the bar and label; callers then
     * highlight one tab.
     */
    public void initBeautyView() {
        seekBar.setVisibility(View.INVISIBLE);
        tvSeekBarNum.setVisibility(View.INVISIBLE);
        ivSkinBeautyLine.setVisibility(View.INVISIBLE);
        ivFaceShapeLine.setVisibility(View.INVISIBLE);
        ivFilterLine.setVisibility(View.INVISIBLE);
        tvSkinBeauty.setTextColor(getResources().getColor(R.color.colorQianjinGray50));
        tvFaceShape.setTextColor(getResources().getColor(R.color.colorQianjinGray50));
        tvFilter.setTextColor(getResources().getColor(R.color.colorQianjinGray50));
        tvSkinBeauty.setTextAppearance(this, R.style.textSize14_styleNormal);
        tvFaceShape.setTextAppearance(this, R.style.textSize14_styleNormal);
        tvFilter.setTextAppearance(this, R.style.textSize14_styleNormal);
    }

    /**
     * Makes the status bar transparent so the preview can draw under it.
     */
    public void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // Lays the content out under the status bar while keeping the layout stable when
            // system bars show or hide.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
