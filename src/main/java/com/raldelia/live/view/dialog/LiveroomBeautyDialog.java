/*
 * Lets the user tune skin, face-shape and colour-filter effects in a live room and pushes each
 * value to an IFaceBeautyModule. Three tabs each swap a horizontal RecyclerView to a fresh adapter
 * over one of three fixed option lists. Picking an item sets currentViewId to the tab base (1000,
 * 2000 or 3000) plus the item index plus one. The SeekBar shows that id's stored level from
 * BeautyParameterModel as 0–100 and writes changes back as a 0–1 fraction. onChangeFaceBeautyLevel
 * then maps the id to one module setter. Adapter swaps and some slider updates are posted through
 * a Handler, so they run on a later message-loop pass.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.live.R;
import com.raldelia.live.adapter.LiveroomBeautyOptionListAdapter;
import com.raldelia.live.bean.LiveroomBeautyOptionBean;
import com.raldelia.live.util.BeautyParameterModel;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.faceunity.nama.module.IFaceBeautyModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间美颜
 */
public class LiveroomBeautyDialog extends Dialog implements View.OnClickListener {
    private TextView tvSkinBeauty;//皮肤美颜
    private TextView tvFaceShape;//脸型卡通

    private TextView tvFilter;//滤镜
    /**
     * Floats above the slider thumb; onProgressChanged moves its X position so the number stays
     * centred over the thumb.
     */
    private TextView tvSeekBarNum;//seekbar的值
    private ImageView ivSkinBeautyLine;//皮肤美颜下面的线
    private ImageView ivFaceShapeLine;//脸型卡通下面的线
    private ImageView ivFilterLine;//滤镜下面的线
    private SeekBar seekBar;
    private RecyclerView recyclerView;
    private LiveroomBeautyOptionListAdapter adapter;//适配器

    /**
     * Used for resources, text styles and new adapters, and handed to BeautyParameterModel in
     * onCreate.
     */
    private Context context;

    /**
     * Null until setModuleManager is called. While it is null, onChangeFaceBeautyLevel returns
     * early, so slider moves are still stored in BeautyParameterModel but are not applied to any
     * module.
     */
    private IFaceBeautyModule mFaceBeautyManager;

    /**
     * Encoded id of the selected option: tab base 1000, 2000 or 3000, plus list index plus one.
     * For example, face-shape index 4 gives 2005. It stays -1 until an item is picked, and
     * onChangeFaceBeautyLevel ignores -1.
     */
    private int currentViewId = -1;

    /**
     * Message codes for handler. Code 1 carries an adapter in obj to install on the list; code 2
     * carries a boxed int progress for the slider and its label.
     */
    private static final int HANDLER_MSG_ADAPTER_REFRESH = 1;
    private static final int HANDLER_MSG_SEEKBAR_REFRESH = 2;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog. The view changes it makes run on a later loop pass, not inside the
     * call that sent the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG_ADAPTER_REFRESH:
                    // Takes the adapter from the message, not from the field. It is therefore the
                    // instance captured when the message was sent, even if the field has been
                    // replaced since.
                    LiveroomBeautyOptionListAdapter adapter = (LiveroomBeautyOptionListAdapter) msg.obj;
                    recyclerView.setAdapter(adapter);
                    break;
                case HANDLER_MSG_SEEKBAR_REFRESH: {
                    // Unboxes the Integer placed in obj. setProgress fires onProgressChanged when
                    // the value actually changes, and that callback stores and applies the level
                    // again.
                    int value = (int) msg.obj;
                    LiveroomBeautyDialog.this.seekBar.setProgress(value);
                    LiveroomBeautyDialog.this.tvSeekBarNum.setText(value + "");
                    break;
                }
            }
        }
    };

    /**
     * Filled once in initData and reused on every tab switch. Each list's order fixes its items'
     * ids, so reordering entries changes which module setter they drive.
     */
    private List<LiveroomBeautyOptionBean> skinBeautyOptionList = new ArrayList<>();//美肤option，初始化item数据
    private List<LiveroomBeautyOptionBean> faceShapeOptionList = new ArrayList<>();//脸型option
    private List<LiveroomBeautyOptionBean> filterOptionList = new ArrayList<>();//滤镜option

    /**
     * Needed before any level can be applied. The field is read on every change, so calling this
     * after the dialog is shown also takes effect.
     */
    public void setModuleManager(IFaceBeautyModule moduleManager) {
        mFaceBeautyManager = moduleManager;
    }

    public LiveroomBeautyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LiveroomBeautyDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks views up in this layout, so the layout must be set first.
        setContentView(R.layout.dialog_liveroom_beauty);
        setCanceledOnTouchOutside(true);
        // Set before the item and slider handlers are attached, because they read and write levels
        // through BeautyParameterModel.
        BeautyParameterModel.setContext(context);
        // Lists are filled before initView, which builds the first adapter over the skin list.
        // Listeners are attached last, once every view has been found.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        initSkinBeautyList();
        initFaceShapeList();
        initFileterList();
    }

    /**
     * Nine skin items; index i gets id 1001+i. The first two are flagged as two-valued, so picking
     * them hides the slider instead of showing it. Index 0 toggles skin detection.
     */
    private void initSkinBeautyList() {
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_skin_all_blur, R.drawable.beauty_skin_all_blur_pink, "精准美肤", true, 1));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_skin_type, R.drawable.beauty_skin_type_pink, "朦胧磨皮", true, 1));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_skin_blur, R.drawable.beauty_skin_blur_pink, "精细磨皮", false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_skin_color, R.drawable.beauty_skin_color_pink, "美白", false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_skin_red, R.drawable.beauty_skin_red_pink, "红润", false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_skin_bright_eyes, R.drawable.beauty_skin_bright_eyes_pink, "亮眼", false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_skin_teeth, R.drawable.beauty_skin_teeth_pink, "美牙", false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_skin_dark_eyes, R.drawable.beauty_skin_dark_eyes_pink, "去黑眼圈", false, 100));
        skinBeautyOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_skin_wrinkle, R.drawable.beauty_skin_wrinkle_pink, "去法令纹", false, 100));
    }

    /**
     * Fifteen face-shape items; index i gets id 2001+i. They match cases 2001–2015 one to one, so
     * index 0 drives setCheekThinning and index 14 drives setIntensitySmile.
     */
    private void initFaceShapeList() {
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_cheekthin, R.drawable.beauty_shape_cheekthin_pink, "瘦脸", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_v, R.drawable.beauty_shape_v_pink, "V脸", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_narrow_face, R.drawable.beauty_shape_narrow_face_pink, "窄脸", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_little_face, R.drawable.beauty_shape_little_face_pink, "小脸", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_enlarge_eye, R.drawable.beauty_shape_enlarge_eye_pink, "大眼", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_chin, R.drawable.beauty_shape_chin_pink, "下巴", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_forehead, R.drawable.beauty_shape_forehead_pink, "额头", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_thin_nose, R.drawable.beauty_shape_thin_nose_pink, "瘦鼻", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_mouth, R.drawable.beauty_shape_mouth_pink, "嘴形", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_open_eyes, R.drawable.beauty_shape_open_eyes_pink, "开眼角", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_eye_distance, R.drawable.beauty_shape_eye_distance_pink, "眼距", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_eye_angle, R.drawable.beauty_shape_eye_angle_pink, "眼睛角度", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_proboscis, R.drawable.beauty_shape_proboscis_pink, "鼻长", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_shrinking, R.drawable.beauty_shape_shrinking_pink, "缩人中", false, 100));
        faceShapeOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_shape_smile_mouth, R.drawable.beauty_shape_smile_mouth_pink, "微笑唇", false, 100));
    }

    /**
     * Eleven filters in the same order as cases 3001–3011; index 0 maps to the "origin" filter.
     * Every filter after the first uses one drawable for both icon slots.
     */
    private void initFileterList() {
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.beauty_fileter_cancel, R.drawable.beauty_fileter_cancel_pink, "原图", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.fennen, R.drawable.fennen, "粉嫩", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.qingxin, R.drawable.qingxin, "清新", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.bailiang, R.drawable.bailiang, "白亮", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.lengsediao, R.drawable.lengsediao, "冷色调", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.nuansediao, R.drawable.nuansediao, "暖色调", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.heibai, R.drawable.heibai, "黑白", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.gexing, R.drawable.gexing, "个性", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.ziran, R.drawable.ziran, "自然", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.zhiganhui, R.drawable.zhiganhui, "质感灰", false, 100));
        filterOptionList.add(new LiveroomBeautyOptionBean(R.drawable.mitao, R.drawable.mitao, "蜜桃", false, 100));
    }

    private void initView() {
        tvSkinBeauty = (TextView) findViewById(R.id.tv_skin_beauty);
        tvFaceShape = (TextView) findViewById(R.id.tv_face_shape);
        tvFilter = (TextView) findViewById(R.id.tv_liveroom_filter);

        tvSeekBarNum = (TextView) findViewById(R.id.tv_seekbar_num);

        ivSkinBeautyLine = (ImageView) findViewById(R.id.iv_skin_beauty);
        ivFaceShapeLine = (ImageView) findViewById(R.id.iv_face_shape);
        ivFilterLine = (ImageView) findViewById(R.id.iv_liveroom_filter);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        // Horizontal orientation lays the options out in a single row that scrolls sideways.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        // The dialog opens on the skin tab. initDataBeauty highlights that tab and creates the
        // adapter, which the next line installs directly rather than through the handler.
        initDataBeauty();
        recyclerView.setAdapter(adapter);
    }

    private void initEvent() {
        tvSkinBeauty.setOnClickListener(this);
        tvFaceShape.setOnClickListener(this);
        tvFilter.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvSeekBarNum.setText(progress + "");
                // The track begins after the left padding. seekBar.getX() is in the parent's
                // coordinates, which are the same coordinates setX uses for the label.
                float startX = seekBar.getX() + seekBar.getPaddingLeft();
                // Fraction of the track width. For example, with width 300, padding 10 on each
                // side and progress 50: 50*280/100f = 140. With getX 20, startX is 30, and a 40px
                // label gives 30+140-20 = 150.
                float tranX = progress * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 100f;
                tranX = startX + tranX - tvSeekBarNum.getWidth() / 2f;
                tvSeekBarNum.setX(tranX);
                // Progress 0–100 becomes a 0–1 level, e.g. 37 gives 0.37. It is stored under the
                // current id and pushed to the module, so the effect follows the thumb as it
                // moves.
                float level = seekBar.getProgress() * 1.0f / 100;
                BeautyParameterModel.setValue(currentViewId, level);
                onChangeFaceBeautyLevel(currentViewId);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Repeats the store-and-apply step with the final progress when the finger lifts.
                float level = seekBar.getProgress() * 1.0f / 100;
                BeautyParameterModel.setValue(currentViewId, level);
                onChangeFaceBeautyLevel(currentViewId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch leaves a new adapter in the field. The message is sent after the switch, so
        // the RecyclerView swaps adapters on a later loop pass.
        Message mainMsg = new Message();
        switch (v.getId()) {
            case R.id.tv_skin_beauty:
                // Resets the tabs, highlights the skin tab and rebuilds the skin adapter. Its own
                // setAdapter is left to the message below.
                initDataBeauty();
                break;
            case R.id.tv_face_shape://脸型卡通
                // Resets first, so only this tab ends up highlighted and the slider stays hidden
                // until an item is picked.
                initBeautyView();
                tvFaceShape.setTextColor(context.getResources().getColor(R.color.colorBottomMain));
                tvFaceShape.setTextAppearance(context, R.style.textSize14_fontFamilyMedium);
                ivFaceShapeLine.setVisibility(View.VISIBLE);

                // A new adapter is built on every tab click. Its listener refers to the field,
                // which at click time holds this same adapter.
                adapter = new LiveroomBeautyOptionListAdapter(context, faceShapeOptionList);
                adapter.setOnItemClickListener(new LiveroomBeautyOptionListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        adapter.setThisPosition(position);
                        adapter.notifyDataSetChanged();
                        seekBar.setVisibility(View.VISIBLE);
                        tvSeekBarNum.setVisibility(View.VISIBLE);
                        // For example, position 4 gives 2005. The stored 0–1 level is scaled to
                        // 0–100 for the slider. The module is updated only through
                        // onProgressChanged, which setProgress fires when the value changes.
                        currentViewId = 2000 + position + 1;
                        int value = (int) (BeautyParameterModel.getValue(currentViewId) * 100);
                        seekBar.setProgress(value);
                        tvSeekBarNum.setText(value + "");
                    }
                });
                break;
            case R.id.tv_liveroom_filter: //滤镜
                initBeautyView();
                tvFilter.setTextColor(context.getResources().getColor(R.color.colorBottomMain));
                tvFilter.setTextAppearance(context, R.style.textSize14_fontFamilyMedium);
                ivFilterLine.setVisibility(View.VISIBLE);

                adapter = new LiveroomBeautyOptionListAdapter(context, filterOptionList);
                adapter.setOnItemClickListener(new LiveroomBeautyOptionListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        adapter.setThisPosition(position);
                        adapter.notifyDataSetChanged();
                        seekBar.setVisibility(View.VISIBLE);
                        tvSeekBarNum.setVisibility(View.VISIBLE);
                        // For example, position 0 gives 3001, the "origin" filter. The filter is
                        // applied here directly, so its name switches even when the stored level
                        // equals the current slider position.
                        currentViewId = 3000 + position + 1;
                        onChangeFaceBeautyLevel(currentViewId);
                        int value = (int) (BeautyParameterModel.getValue(currentViewId) * 100);
                        seekBar.setProgress(value);
                        tvSeekBarNum.setText(value + "");
                    }
                });
                break;
        }
        // obj holds the adapter chosen by the switch at send time.
        mainMsg.what = HANDLER_MSG_ADAPTER_REFRESH;
        mainMsg.obj = adapter;
        handler.sendMessage(mainMsg);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared reset that hides the slider, its label and all three underlines and greys every tab
     * label. Callers then highlight a single tab.
     */
    public void initBeautyView() {
        seekBar.setVisibility(View.INVISIBLE);
        tvSeekBarNum.setVisibility(View.INVISIBLE);
        ivSkinBeautyLine.setVisibility(View.INVISIBLE);
        ivFaceShapeLine.setVisibility(View.INVISIBLE);
        ivFilterLine.setVisibility(View.INVISIBLE);

        tvSkinBeauty.setTextColor(context.getResources().getColor(R.color.colorQianjinGray50));
        tvFaceShape.setTextColor(context.getResources().getColor(R.color.colorQianjinGray50));
        tvFilter.setTextColor(context.getResources().getColor(R.color.colorQianjinGray50));

        tvSkinBeauty.setTextAppearance(context, R.style.textSize14_styleNormal);
        tvFaceShape.setTextAppearance(context, R.style.textSize14_styleNormal);
        tvFilter.setTextAppearance(context, R.style.textSize14_styleNormal);
    }

    /**
     * Reads the stored 0–1 level for the id and forwards it to exactly one module setter. Ids
     * without a case, such as 1002, fall through the switch and do nothing.
     */
    private void onChangeFaceBeautyLevel(int type) {
        if (type == -1) {
            return;
        }

        if (mFaceBeautyManager == null) {
            return;
        }

        float level = BeautyParameterModel.getValue(type);

        switch (type) {
            case 1001:
                // Passes the toggled sSkinDetect flag instead of the stored level.
                mFaceBeautyManager.setSkinDetect(BeautyParameterModel.sSkinDetect);
                break;
            case 1003:
                mFaceBeautyManager.setBlurLevel(level);
                break;
            case 1004:
                mFaceBeautyManager.setColorLevel(level);
                break;
            case 1005:
                mFaceBeautyManager.setRedLevel(level);
                break;
            case 1006:
                mFaceBeautyManager.setEyeBright(level);
                break;
            case 1007:
                mFaceBeautyManager.setToothWhiten(level);
                break;
            case 1008:
                mFaceBeautyManager.setRemovePouchStrength(level);
                break;
            case 1009:
                mFaceBeautyManager.setRemoveNasolabialFoldsStrength(level);
                break;
            case 2001:
                mFaceBeautyManager.setCheekThinning(level);
                break;
            case 2002:
                mFaceBeautyManager.setCheekV(level);
                break;
            case 2003:
                mFaceBeautyManager.setCheekNarrow(level);
                break;
            case 2004:
                mFaceBeautyManager.setCheekSmall(level);
                break;
            case 2005:
                mFaceBeautyManager.setEyeEnlarging(level);
                break;
            case 2006:
                mFaceBeautyManager.setIntensityChin(level);
                break;
            case 2007:
                mFaceBeautyManager.setIntensityForehead(level);
                break;
            case 2008:
                mFaceBeautyManager.setIntensityNose(level);
                break;
            case 2009:
                mFaceBeautyManager.setIntensityMouth(level);
                break;
            case 2010:
                mFaceBeautyManager.setIntensityCanthus(level);
                break;
            case 2011:
                mFaceBeautyManager.setIntensityEyeSpace(level);
                break;
            case 2012:
                mFaceBeautyManager.setIntensityEyeRotate(level);
                break;
            case 2013:
                mFaceBeautyManager.setIntensityLongNose(level);
                break;
            case 2014:
                mFaceBeautyManager.setIntensityPhiltrum(level);
                break;
            case 2015:
                mFaceBeautyManager.setIntensitySmile(level);
                break;
            // Each filter case sets the filter name and then its level. The 3000 range is the only
            // one that needs two module calls per id.
            case 3001:
                mFaceBeautyManager.setFilterName("origin");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3002:
                mFaceBeautyManager.setFilterName("fennen2");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3003:
                mFaceBeautyManager.setFilterName("xiaoqingxin1");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3004:
                mFaceBeautyManager.setFilterName("bailiang1");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3005:
                mFaceBeautyManager.setFilterName("lengsediao1");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3006:
                mFaceBeautyManager.setFilterName("nuansediao1");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3007:
                mFaceBeautyManager.setFilterName("heibai1");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3008:
                mFaceBeautyManager.setFilterName("gexing1");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3009:
                mFaceBeautyManager.setFilterName("ziran1");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3010:
                mFaceBeautyManager.setFilterName("zhiganhui1");
                mFaceBeautyManager.setFilterLevel(level);
                break;
            case 3011:
                mFaceBeautyManager.setFilterName("mitao1");
                mFaceBeautyManager.setFilterLevel(level);
                break;
        }
    }

    /**
     * Selects the skin tab and rebuilds its adapter. Called from initView at creation and from the
     * skin tab click.
     */
    public void initDataBeauty() {
        initBeautyView();
        tvSkinBeauty.setTextColor(context.getResources().getColor(R.color.colorBottomMain));
        tvSkinBeauty.setTextAppearance(context, R.style.textSize14_fontFamilyMedium);
        ivSkinBeautyLine.setVisibility(View.VISIBLE);

        adapter = new LiveroomBeautyOptionListAdapter(context, skinBeautyOptionList);
        adapter.setOnItemClickListener(new LiveroomBeautyOptionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                // Two-valued items hide the slider and label. Only index 0 does anything further;
                // for index 1, currentViewId is left unchanged.
                if (skinBeautyOptionList.get(position).isHasTwoValues()) {
                    seekBar.setVisibility(View.INVISIBLE);
                    tvSeekBarNum.setVisibility(View.INVISIBLE);
                    if (position == 0) {//精准美肤
                        // Toggle: 0 becomes 1, and any other value becomes 0. Id 1001 then sends
                        // the new flag to the module.
                        BeautyParameterModel.sSkinDetect = BeautyParameterModel.sSkinDetect == 0 ? 1f : 0f;
                        currentViewId = 1000 + position + 1;
                        onChangeFaceBeautyLevel(currentViewId);
                    }
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                    tvSeekBarNum.setVisibility(View.VISIBLE);
                    // For example, index 2 gives 1003, which onChangeFaceBeautyLevel maps to
                    // setBlurLevel, and index 3 gives 1004, which maps to setColorLevel.
                    currentViewId = 1000 + position + 1;
                    int value = (int) (BeautyParameterModel.getValue(currentViewId) * 100);
                    // The progress goes through handler, so setProgress, and any onProgressChanged
                    // apply it triggers, run on a later loop pass after this click returns.
                    Message msg = new Message();
                    msg.what = HANDLER_MSG_SEEKBAR_REFRESH;
                    msg.obj = value;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dialog.cancel and touches outside the dialog also end in dismiss. The NoDoubleClickUtils
        // "dialog" entry is therefore cleared on those paths too, after the window is closed.
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
