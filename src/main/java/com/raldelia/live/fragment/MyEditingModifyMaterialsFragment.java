/*
 * Lets the user edit one profile field at a time: nickname, signature, city or anchor type, as
 * picked by key. onCreateView binds the views, then initData fetches the anchor classes, turns
 * them into radio buttons, switches on the section for key and loads the nickname rule text.
 * initClick then wires the buttons. A successful submit through RequestConnectionUtil toasts and
 * asks MyEditingActivity for fragment 2. For key "city", editCity builds a letter-indexed city
 * list from a JSON file, with a floating letter overlay, a search filter and a GPS-located city
 * row; it shares key, the city lists and locationCity with the handlers.
 */
package com.raldelia.live.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyEditingActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.CityPicker.binding.CityEntity;
import com.raldelia.live.util.CityPicker.binding.JsonReadUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.GPSUtils;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.view.LetterListView;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll listener so the full city list can show the letter of its first visible
 * row while the user drags or flings it.
 */
public class MyEditingModifyMaterialsFragment extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Expected values are "nickname", "describetxt", "city" and "liveclassid". Any other key
     * leaves every optional section as the layout defines it. It is also kept in the arguments, so
     * a fragment the system recreates through the no-argument constructor edits the same field.
     */
    private String key;
    private ImageView back;
    private TextView tvTitle,tvSave,tvNicknameRule,verify_msg,tvCityNo,tvDescribetxtNum,tvNicknameNum;
    private LinearLayout layNickname,areaLay,liveclassLay;
    private EditText etNewNickname,etDescribetxt,area;
    private RelativeLayout rlayDescribetxt;
    private Button btnNicknameSubmit,btnDescribetxtSubmit,btnAnchorTypeSubmit;
    private ListView lvCity;
    private LetterListView lettersLv;
    private RadioGroup editrg;

    private ListView searchCityLv;
    private TextView noSearchDataTv;
    /**
     * Filled by the CityListAdapter constructor with each group label and the position of that
     * group's first row; LetterListViewListener reads it to jump to a group.
     */
    private HashMap<String, Integer> alphaIndexer;//城市列表的字母表
    private OverlayThread overlayThread; // 隐藏首字母对话框
    private TextView overlay; // 首字母对话框
    private Handler handler;
    /**
     * Set true only in initOverlay, so onScroll never touches overlay before it has been created.
     */
    private boolean mReady = false;
    /**
     * True only during a touch scroll or fling; LetterListViewListener clears it so the scroll
     * caused by its own setSelection does not replace the letter it shows.
     */
    private boolean isScroll = false;
    private String locationCity;//定位的城市
    /**
     * Raw list of anchor classes from the server; index i matches the i-th radio button, as the
     * buttons are added in list order.
     */
    private List liveClassList;
    /**
     * Index into liveClassList of the checked radio button. It stays 0 until a button is checked,
     * so a submit with no change uses the first class.
     */
    private int liveclassstates;
    private String value = "";
    private View rootView;
    /**
     * Taken from the constructor, or from getActivity() in onCreateView when the system recreated
     * the fragment.
     */
    private Context context;
    //昵称输入监听
    TextWatcher NicknameWatcher = new TextWatcher() {
        private CharSequence temp1;// 输入后的文本
        private int editStart1;// 光标开始位置
        private int editEnd1;// 光标结束位置
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp1 = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Read after the edit, so on a normal keystroke the cursor sits just after the typed
            // character.
            editStart1 = etNewNickname.getSelectionStart();
            editEnd1 = etNewNickname.getSelectionEnd();
            // The counter shows the current length over the limit, e.g. "7/10" for seven
            // characters, and can briefly show 11/10 before the cut below.
            String str=temp1.length()+"/10";
            tvNicknameNum.setText(str);
            // Removes the character just before the cursor, i.e. the one just typed. For a paste
            // of several characters, only one character is removed on each pass. A prefilled
            // nickname leaves the cursor at the start; then everything past the 10th is cut.
            if (temp1.length() > 10) {
                // Worked case: a prefilled 12-character nickname leaves the cursor at 0, so the
                // range becomes 11..12 and delete(10, 12) keeps the first 10 characters.
                if (editStart1 == 0) {
                    editStart1 = 11;
                    editEnd1 = s.length();
                }
                s.delete(editStart1 - 1, editEnd1);
                // The delete re-enters this watcher, which reads the cursor again: it now stands
                // where the removed character was, and it returns there.
                int tempSelection = editStart1;
                // Setting the same text again re-enters this watcher; with the length now at 10
                // that pass only refreshes the counter.
                etNewNickname.setText(s);
                etNewNickname.setSelection(tempSelection);//恢复光标位置
                DialogUtil.showToastTop(context, "请输入10个字符以内昵称");
            }
        }
    };
    //个人签名输入监听
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;// 输入后的文本
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etDescribetxt.getSelectionStart();
            editEnd = etDescribetxt.getSelectionEnd();
            // Same counter scheme as the nickname watcher, with a limit of 30.
            String str=temp.length()+"/30";
            tvDescribetxtNum.setText(str);
            // The delete and the setText below trigger this watcher again. Those passes see length
            // <= 30 and only refresh the counter; the first reads the cursor again, which then
            // stands where the removed character was.
            if (temp.length() > 30) {
                // Worked case: typing a 31st character at the end puts the cursor at 31, so
                // delete(30, 31) removes it and the cursor comes back to 30, the end.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                etDescribetxt.setText(s);
                etDescribetxt.setSelection(tempSelection);//恢复光标位置
            }
        }
    };

    /**
     * Leaves context and key null; onCreateView fills both from the activity and the arguments.
     */
    public MyEditingModifyMaterialsFragment() {

    }

    /**
     * A fragment recreated by the system goes through the empty constructor; it then takes the
     * activity as context and the key from its arguments.
     */
    public MyEditingModifyMaterialsFragment(Context context, String key) {
        this.context = context;
        this.key = key;
        // The key goes into the arguments here, before the fragment is added, because setArguments
        // is refused once the fragment's state has been saved.
        Bundle args = new Bundle();
        args.putString("key", key);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        // The arguments win over the constructor field, so a recreated fragment gets the same key.
        if (getArguments() != null) key = getArguments().getString("key");
        rootView = inflater.inflate(R.layout.fragment_my_editing_modify_materials, container, false);
        // Order matters: initData and initClick both use the views found by initView, and
        // initClick reads the key checked in initData.
        initView();
        initData();
        initClick();
        return rootView;
    }

    /**
     * Only looks up views; every later step depends on these fields being set.
     */
    private void initView() {
        back = rootView.findViewById(R.id.iv_modify_materials_back);
        tvTitle = rootView.findViewById(R.id.tv_editing_title);
        tvSave = rootView.findViewById(R.id.tv_editing_save);

        layNickname = rootView.findViewById(R.id.layout_editing_nickname);
        etNewNickname = rootView.findViewById(R.id.et_new_nickname);
        tvNicknameRule = rootView.findViewById(R.id.tv_editing_nicknamerule);
        btnNicknameSubmit = rootView.findViewById(R.id.btn_editing_nickname_submit);

        rlayDescribetxt = rootView.findViewById(R.id.layout_editing_describetxt);
        etDescribetxt = rootView.findViewById(R.id.et_new_describetxt);
        btnDescribetxtSubmit = rootView.findViewById(R.id.btn_editing_describetxt_submit);

        areaLay = rootView.findViewById(R.id.layout_editing_area);
        area = rootView.findViewById(R.id.search_locate_content_et);

        liveclassLay = rootView.findViewById(R.id.layout_editing_anchortype);
        editrg = rootView.findViewById(R.id.editing_radio_group);
        verify_msg = rootView.findViewById(R.id.tv_anchor_verify_msg);
        btnAnchorTypeSubmit = rootView.findViewById(R.id.btn_editing_anchortype_submit);

        lvCity =  rootView.findViewById(R.id.total_city_lv);
        lettersLv = rootView.findViewById(R.id.total_city_letters_lv);
        searchCityLv = rootView.findViewById(R.id.search_city_lv);
        noSearchDataTv = rootView.findViewById(R.id.no_search_result_tv);
        tvCityNo = rootView.findViewById(R.id.tv_city_no);

        tvDescribetxtNum = rootView.findViewById(R.id.tv_describetxt_num);
        tvNicknameNum = rootView.findViewById(R.id.tv_nickname_num);
    }

    private void initData() {
        BtnToEditListenerUtils btnWatch1 = new BtnToEditListenerUtils();
        btnWatch1.addEditView(etNewNickname).setBtn(btnNicknameSubmit).buildBtn(4);

        BtnToEditListenerUtils btnWatch2 = new BtnToEditListenerUtils();
        btnWatch2.addEditView(etDescribetxt).setBtn(btnDescribetxtSubmit).buildBtn(4);

        // The watchers are attached before the nickname is prefilled, so the stored nickname
        // passes through NicknameWatcher, which sets its counter and trims it to 10 characters.
        etDescribetxt.addTextChangedListener(mTextWatcher);
        etNewNickname.addTextChangedListener(NicknameWatcher);

        etNewNickname.setText(UserInfo.nickname);

        Map<String, Object> map = new HashMap<>();
        map.put("nickname",etNewNickname);
        map.put("describetxt",etDescribetxt);
        map.put("area",area);
        map.put("liveclassstates",liveclassstates);

        // Called synchronously, and the result is read at once. On failure initData returns here,
        // so no key section is shown, the title is not set and the rule text is not loaded.
        ResultMsg resultMsg = RequestConnectionUtil.liveClass();
        if(!resultMsg.success){
            DialogUtil.showToastTop(context, resultMsg.msg);
            return;
        }
        liveClassList = DTH.getList(resultMsg.getContent());

        if(liveClassList != null){
            RadioButton radioButton;
            // One radio button per class, styled in code, with 14dp padding on every side.
            for(int i=0;i<liveClassList.size();i++){
                Map<String,Object> liveClass = DTH.getMap(liveClassList.get(i));
                String sname = DTH.getStr(liveClass.get("sname"));
                int sid = DTH.getInt(liveClass.get("sid"));

                radioButton = new RadioButton(context);
                radioButton.setText(sname);
                radioButton.setTextColor(context.getResources().getColor(R.color.colorBlack363636));
                radioButton.setTextAppearance(context, R.style.textSize14_styleNormal);
                radioButton.setGravity(Gravity.CENTER_VERTICAL);
                radioButton.setButtonDrawable(R.drawable.checkbox_bg_main);//设置左侧选择图样式
                radioButton.setBackground(getResources().getDrawable(R.drawable.bg_underline));//设置底部线条样式
                radioButton.setPadding(ScaleUtils.dip2px(context,14), ScaleUtils.dip2px(context,14), ScaleUtils.dip2px(context,14), ScaleUtils.dip2px(context,14));
                // The button id is the class sid, so a sid from the server can later find its
                // button with findViewById; sids therefore have to differ from one another.
                radioButton.setId(sid);
                editrg.addView(radioButton,RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT);
            }

            editrg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked id is a sid; the button's place in the group is its
                    // liveClassList index, as the buttons are added in list order.
                    liveclassstates = group.indexOfChild(group.findViewById(checkedId));
                }
            });
        }
        {
            String title = "";
            // key must be non-null here. Each known key shows its own section and hides the
            // anchor-type section, which the other keys leave hidden.
            if(key.equals("nickname")){
                title = title + "修改昵称";
                layNickname.setVisibility(View.VISIBLE);
                liveclassLay.setVisibility(View.GONE);
                tvTitle.setText(title);
            }
            if(key.equals("describetxt")){
                title = title + "个人签名";
                rlayDescribetxt.setVisibility(View.VISIBLE);
                liveclassLay.setVisibility(View.GONE);
                tvTitle.setText(title);
            }
            if(key.equals("city")){
                title = title + "地区";
                areaLay.setVisibility(View.VISIBLE);
                // Save is hidden for the city because choosing a list row sends the request
                // straight away.
                tvSave.setVisibility(View.INVISIBLE);
                liveclassLay.setVisibility(View.GONE);
                editCity();
                tvTitle.setText(title);
            }
            if(key.equals("liveclassid")){
                title = title + "主播类型";
                liveclassLay.setVisibility(View.VISIBLE);
                // Asks for the user's current anchor class and its status, again synchronously.
                ResultMsg resultMsg3 = RequestConnectionUtil.liveClassUser();
                if(resultMsg3.success){
                    Map resultMsg3Map = DTH.getMap(resultMsg3.getContent());
                    int new_classid = DTH.getInt(resultMsg3Map.get("new_classid"));
                    int status = DTH.getInt(resultMsg3Map.get("status"));
                    String new_sname = DTH.getStr(resultMsg3Map.get("new_sname"));
                    String audit_msg = DTH.getStr(resultMsg3Map.get("audit_msg"));
                    // new_classid 0 is treated as no class. Otherwise its button is checked, which
                    // fires onCheckedChanged and sets liveclassstates to that button's index.
                    if(new_classid != 0){
                        RadioButton rb = (RadioButton)editrg.findViewById(new_classid);
                        rb.setChecked(true);
                    }
                    if(status == 0 && !new_sname.equals("")){
                        DialogUtil.showToastTop(context, "当前主播类型设置为" + new_sname);
                    }
                    // With status 1 every button is disabled and save is hidden; the server
                    // message is shown, or a default text when the message is empty.
                    if(status == 1){
                        disableRadioGroup(editrg);
                        tvSave.setVisibility(View.INVISIBLE);
                        verify_msg.setText(audit_msg);
                        if(audit_msg.equals("")) verify_msg.setText("审核中");
                        verify_msg.setVisibility(View.VISIBLE);
                    }
                    // With status 2 the message is shown but the buttons stay usable.
                    if(status == 2){
                        verify_msg.setText(audit_msg);
                        verify_msg.setVisibility(View.VISIBLE);
                    }
                }
                tvTitle.setText(title);
            }
        }

        // Fetches a text entry with the fixed id 28. Only when its stype is 0 does it fill the
        // nickname rule; the string join keeps just the text of the parsed HTML body, without
        // styling.
        ResultMsg resultMsg2 = RequestConnectionUtil.scripGet(UserInfo.token,28);
        if(resultMsg2.success){
            Map resultMsg2Map = DTH.getMap(resultMsg2.getContent());
            String stitle = DTH.getStr(resultMsg2Map.get("stitle"));
            String sbody = DTH.getStr(resultMsg2Map.get("sbody"));
            int stype = DTH.getInt(resultMsg2Map.get("stype"));
            if(stype == 0){
                tvNicknameRule.setText(stitle+":\n"+ Html.fromHtml(sbody));
            }
        }
    }

    private void initClick() {
        // The host has to be MyEditingActivity, or this cast throws.
        MyEditingActivity myEditingActivity = (MyEditingActivity) getActivity();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back sends nothing and only returns to fragment 2.
                myEditingActivity.setFragment(2,null);
            }
        });
        tvCityNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a fixed text as the value for the current key; on failure nothing is
                // shown.
                ResultMsg resultMsg = RequestConnectionUtil.editUserInfo(key,"在火星");
                if(resultMsg.success){
                    DialogUtil.showToastTop(context, resultMsg.msg);
                    myEditingActivity.setFragment(2,null);
                }
            }
        });
        btnNicknameSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each submit button acts only for its own key, although all of them are wired for
                // every key.
                if(key.equals("nickname")){
                    if(etNewNickname.getText() != null){
                        value = etNewNickname.getText().toString();
                        ininXiuGai(key,value);
                    }
                }
            }
        });
        btnDescribetxtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(key.equals("describetxt")){
                    if(etDescribetxt.getText() != null){
                        value = etDescribetxt.getText().toString();
                        ininXiuGai(key,value);
                    }
                }
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(key.equals("city")){
                    if(area.getText() != null){
                        value += area.getText().toString();//不用保存，由searchCityLv点击监听处理发送请求
                    }
                }
            }
        });
        btnAnchorTypeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(key.equals("liveclassid")){
                    // Takes the class at the checked index and sends its sid. A null entry or a
                    // sid of 0 or below stops silently. The server message is toasted whether or
                    // not the request succeeds.
                    final Map liveClassNew = DTH.getMap(liveClassList.get(liveclassstates));
                    if(liveClassNew == null) return;
                    final int sid = DTH.getInt(liveClassNew.get("sid"));
                    if(sid <= 0) return;
                    ResultMsg resultMsg = RequestConnectionUtil.liveClassSet(sid);
                    DialogUtil.showToastTop(context,resultMsg.msg);
                    if(resultMsg.success){
                        myEditingActivity.setFragment(2,null);
                    }
                }
            }
        });
    }

    /**
     * Shared by the nickname and signature submits. On success it toasts the server message and
     * returns to fragment 2; on failure nothing is shown and the user stays on the form.
     */
    public void ininXiuGai(String key,String value){
        MyEditingActivity myEditingActivity = (MyEditingActivity) getActivity();
        ResultMsg resultMsg = RequestConnectionUtil.editUserInfo(key,value);
        if(resultMsg.success){
            DialogUtil.showToastTop(context, resultMsg.msg);
            myEditingActivity.setFragment(2,null);
        }
    }

    //**************************************编辑城市*******************************************************************//
    protected List<CityEntity> totalCityList = new ArrayList<>();// 总城市列表
    protected List<CityEntity> curCityList = new ArrayList<>();// 当前城市列表

    protected SearchCityListAdapter searchCityListAdapter;
    protected List<CityEntity> searchCityList = new ArrayList<>();//搜索的城市列表
    protected CityListAdapter cityListAdapter;

    private String curSelCity;//当前选中的城市按钮名称
    private static final String CityFileName = "allcity.json";

    /**
     * Runs only for key "city". initDataCity builds the list, overlay and location first;
     * initViewCity creates the handler, search adapter and curSelCity; initListener wires the
     * search box.
     */
    protected void editCity() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initDataCity();
        initViewCity();
        initListener();
    }

private void initViewCity() {
    handler = new Handler();
    overlayThread = new OverlayThread();

    searchCityListAdapter = new SearchCityListAdapter(context, searchCityList);
    searchCityLv.setAdapter(searchCityListAdapter);

    // Empty when no location was found yet. curSelCity copies this value, and the location row
    // compares a newly found city against it.
    if (locationCity == null) {
        locationCity = "";
    }
    curSelCity = locationCity;
}

private void initDataCity() {
    initTotalCityList();

    cityListAdapter = new CityListAdapter(getActivity(), totalCityList);
    lvCity.setAdapter(cityListAdapter);
    lvCity.setOnScrollListener(this);
    lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The first two rows are special: row 0 handles its own clicks, and rows 0 and 1 do
            // nothing here. Any later row saves its city.
            if (position > 1) {
                CityEntity cityEntity = totalCityList.get(position);
                showSetCityDialog(cityEntity.getName(), cityEntity.getCityCode());
            }
        }
    });
    lettersLv.setOnTouchingLetterChangedListener(new LetterListViewListener());
    initOverlay();
    getLocation();
}

private void initListener() {
    searchCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CityEntity cityEntity = searchCityList.get(position);
            showSetCityDialog(cityEntity.getName(), cityEntity.getCityCode());
        }
    });
    // Every edit of the search box reruns the filter, and an empty box brings back the full list.
    area.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The keyword is trimmed and lowercased, so it matches the lowercase pinyin fields;
            // name matching uses the same lowercased text.
            String keyword = area.getText().toString().trim().toLowerCase();
            setSearchCityList(keyword);
        }
    });
    area.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput(area.getWindowToken());
                String keyword = area.getText().toString().trim().toLowerCase();
                setSearchCityList(keyword);
                return true;
            }
            return false;
        }
    });
}

/**
 * Cleared first because searchCityListAdapter holds this same list object. An empty keyword shows
 * the full list and letter bar again and hides both search views.
 */
private void setSearchCityList(String keyword) {
    searchCityList.clear();
    if (TextUtils.isEmpty(keyword)) {
        lvCity.setVisibility(View.VISIBLE);
        lettersLv.setVisibility(View.VISIBLE);
        searchCityLv.setVisibility(View.GONE);
        noSearchDataTv.setVisibility(View.GONE);
        return;
    } else {
        lvCity.setVisibility(View.GONE);
        lettersLv.setVisibility(View.GONE);
    }
    // Searches curCityList only, so the special rows never appear in results. Example: "bei"
    // matches every city whose full pinyin contains "bei".
    for (int i = 0; i < curCityList.size(); i++) {
        CityEntity cityEntity = curCityList.get(i);
        if (cityEntity.getName().contains(keyword)
                || cityEntity.getPinyin().contains(keyword)
                || cityEntity.getFirst().contains(keyword)) {
            searchCityList.add(cityEntity);
        }
    }
    noSearchDataTv.setVisibility(View.GONE);
    searchCityLv.setVisibility(View.VISIBLE);
    // With zero matches the no-result text replaces the search list.
    if (searchCityList.size() == 0) {
        noSearchDataTv.setVisibility(View.VISIBLE);
        searchCityLv.setVisibility(View.GONE);
    }
    // Notifying is enough, because the adapter reads the list that was just refilled.
    searchCityListAdapter.notifyDataSetChanged();
}

/**
 * Reads the JSON file through JsonReadUtil and expects an object with a "City" array, each entry
 * having name, key, full, first and code. A missing field throws JSONException, which ends parsing
 * and keeps the entries already added.
 */
public void initTotalCityList(){
    totalCityList.clear();
    curCityList.clear();
    String totalCity = JsonReadUtil.getJsonStr(context, CityFileName);
    try {

        JSONArray totalCityArr = new JSONObject(totalCity).getJSONArray("City");
        for (int i = 0; i < totalCityArr.length(); i++) {
            JSONObject cityObj = totalCityArr.getJSONObject(i);
            String cityName = cityObj.getString("name");
            String cityKey = cityObj.getString("key");
            String cityPinyinFull = cityObj.getString("full");
            String cityPinyinFirst = cityObj.getString("first");
            String cityCode = cityObj.getString("code");
            CityEntity cityEntity = new CityEntity();
            cityEntity.setName(cityName);
            cityEntity.setKey(cityKey);
            cityEntity.setPinyin(cityPinyinFull);
            cityEntity.setFirst(cityPinyinFirst);
            cityEntity.setCityCode(cityCode);
            // Entries keyed "0" or "1" go only into the full list.
            if (!cityEntity.getKey().equals("0") && !cityEntity.getKey().equals("1")) {
                curCityList.add(cityEntity);
            }
            totalCityList.add(cityEntity);
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
}

/**
 * Key "0" gets a fixed label instead of a letter, both as the row header and as the alphaIndexer
 * key; any other key is its own label.
 */
private String getAlpha(String key) {
    if (key.equals("0")) {
        return "定位";
    } else {
        return key;
    }
}

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
    // 滚动中时显示首字母
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
        isScroll = true;
    }else {
        isScroll = false;
    }
}

/**
 * Works only during a user scroll and after the overlay exists. Example: first visible row keyed
 * "B" shows "B"; each call cancels the pending hide, so the overlay goes away 700 ms after the
 * last scroll event.
 */
@Override
public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (!isScroll) {
        return;
    }
    if (mReady) {
        // 获得要显示的字母
        String markText = totalCityList.get(firstVisibleItem).getKey();
        markText = getAlpha(markText);
        overlay.setText(markText);
        overlay.setVisibility(View.VISIBLE);
        handler.removeCallbacks(overlayThread);
        // 延迟后让overlay为不可见
        handler.postDelayed(overlayThread, 700);
    }
}

/**
 * Renders totalCityList with three row types: the location row at position 0, and city rows for
 * the rest. Its constructor also writes the fragment's alphaIndexer.
 */
private class CityListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CityEntity> totalCityList;

    final int VIEW_TYPE = 3;

    CityListAdapter(Context context, List<CityEntity> totalCityList) {
        this.context = context;
        this.totalCityList = totalCityList;
        this.inflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<String, Integer>();

        // Records a label at each change of key. Example: keys 0, 1, A, A, B give the key-0 label
        // at 0, "1" at 1, "A" at 2 and "B" at 4. The " " sentinel makes row 0 always count as a
        // change.
        for (int i = 0; i < totalCityList.size(); i++) {
            String cur = totalCityList.get(i).getKey();
            String pre = i - 1 >= 0 ? totalCityList.get(i - 1).getKey() : " ";
            if (!pre.equals(cur)) {
                String name = getAlpha(totalCityList.get(i).getKey());
                alphaIndexer.put(name, i);
            }
        }
    }

    @Override
    public int getCount() {
        return totalCityList == null ? 0 : totalCityList.size();
    }

    @Override
    public Object getItem(int position) {
        return totalCityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The location row is inflated anew every time and never reuses convertView, so its
        // listeners are rebuilt on each bind.
        if (getItemViewType(position) == 0) {
            convertView = inflater.inflate(R.layout.item_select_city_location,null);
            final LinearLayout noLocationLl = convertView.findViewById(R.id.cur_city_no_data_ll);
            TextView reGetLocationTv = convertView.findViewById(R.id.cur_city_re_get_location_tv);
            final TextView curCityNameTv = convertView.findViewById(R.id.cur_city_name_tv);

            // With no located city, the retry link calls getLocation and then shows locationCity
            // as it stands right after that call. It is updated only if the provider is on and
            // permission was already granted; otherwise it may still be empty.
            if(TextUtils.isEmpty(locationCity)) {
                noLocationLl.setVisibility(View.VISIBLE);
                curCityNameTv.setVisibility(View.GONE);

                reGetLocationTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getLocation();
                        noLocationLl.setVisibility(View.GONE);
                        curCityNameTv.setVisibility(View.VISIBLE);
                        curCityNameTv.setText(locationCity);
                        curCityNameTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // curSelCity was set from locationCity by initViewCity, so a city
                                // found by the retry differs from it and is saved; an unchanged
                                // one only gets a toast.
                                if (!locationCity.equals(curSelCity)) {
                                    // The code is looked up by exact name in curCityList and stays
                                    // empty when no entry matches.
                                    String cityCode = "";
                                    for (CityEntity cityEntity : curCityList) {
                                        if (cityEntity.getName().equals(locationCity)) {
                                            cityCode = cityEntity.getCityCode();
                                            break;
                                        }
                                    }
                                    showSetCityDialog(locationCity, cityCode);
                                } else {
                                    DialogUtil.showToastTop(context, "当前定位城市" + curCityNameTv.getText().toString());
                                }
                            }
                        });
                    }
                });
            }else {
                noLocationLl.setVisibility(View.GONE);
                curCityNameTv.setVisibility(View.VISIBLE);
                curCityNameTv.setText(locationCity);
                curCityNameTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String cityCode = "";
                        for (CityEntity cityEntity : curCityList) {
                            if (cityEntity.getName().equals(locationCity)) {
                                cityCode = cityEntity.getCityCode();
                                break;
                            }
                        }
                        showSetCityDialog(locationCity, cityCode);
                    }
                });
            }
        }else {
            // City rows reuse convertView and find their views through the holder tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_city_list_layout, null);
                viewHolder.cityKeyTv = convertView.findViewById(R.id.city_key_tv);
                viewHolder.cityNameTv = convertView.findViewById(R.id.city_name_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CityEntity city = totalCityList.get(position);
            // Visibility is reset on each bind because recycled rows keep their earlier state.
            viewHolder.cityKeyTv.setVisibility(View.VISIBLE);
            viewHolder.cityKeyTv.setText(getAlpha(city.getKey()));
            viewHolder.cityNameTv.setText(city.getName());
            // The header shows only on the first row of each key group. Example: rows 2 and 3 both
            // keyed "A" show "A" on row 2 and hide it on row 3.
            if (position >= 1) {
                CityEntity preCity = totalCityList.get(position - 1);
                if (preCity.getKey().equals(city.getKey())) {
                    viewHolder.cityKeyTv.setVisibility(View.GONE);
                } else {
                    viewHolder.cityKeyTv.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 get types 0 and 1, and every later position gets 2, which keeps the
        // count within VIEW_TYPE's 3.
        if (position >= 2) {
            return 2;
        } else {
            return position;
        }
    }

    /**
     * 相比convertView，holder的作用在于缓存findViewById返回的对象引用所指向的那个View，避免每次都反复的findViewById
     */
    private class ViewHolder {
        TextView cityNameTv;
        TextView cityKeyTv;
    }
}

/**
 * A Runnable posted on handler, not a separate thread; it runs on the handler's thread and hides
 * the overlay.
 */
private class OverlayThread implements Runnable {
    @Override
    public void run() {
        overlay.setVisibility(View.GONE); // 设置不可见
    }
}

private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

    @Override
    public void onTouchingLetterChanged(String s) {
        // 有此key则获取位置并滚动到该位置
        isScroll = false;
        // Labels missing from alphaIndexer are ignored. A hit jumps to the group's first row and
        // shows the label for 700 ms.
        if (alphaIndexer.get(s) != null) {
            int position = alphaIndexer.get(s);
            lvCity.setSelection(position);
            overlay.setText(s);
            overlay.setVisibility(View.VISIBLE);
            handler.removeCallbacks(overlayThread);
            // 延迟后让overlay为不可见
            handler.postDelayed(overlayThread, 700);
        }
    }
}

/**
 * Adds the letter overlay as its own window through the activity's WindowManager. It cannot be
 * touched or focused, so touches reach the list below it. mReady is set first so onScroll may use
 * overlay.
 */
private void initOverlay() {
    mReady = true;
    LayoutInflater inflater = LayoutInflater.from(context);
    overlay = (TextView) inflater.inflate(R.layout.overlay, null);
    overlay.setVisibility(View.INVISIBLE);
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    windowManager.addView(overlay, lp);
}

/**
 * Shows searchCityList, the same list object setSearchCityList refills, with the letter header
 * always hidden.
 */
private class SearchCityListAdapter extends BaseAdapter {
    private List<CityEntity> cityEntities;
    private LayoutInflater inflater;

    SearchCityListAdapter(Context context, List<CityEntity> cityEntities) {
        this.cityEntities = cityEntities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cityEntities == null ? 0 : cityEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return cityEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_city_list_layout, null);
            viewHolder.cityKeyTv = convertView.findViewById(R.id.city_key_tv);
            viewHolder.cityNameTv = convertView.findViewById(R.id.city_name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CityEntity city = cityEntities.get(position);
        viewHolder.cityKeyTv.setVisibility(View.GONE);
        viewHolder.cityNameTv.setText(city.getName());
        return convertView;
    }

    /**
     * 相比convertView，holder的作用在于缓存findViewById返回的对象引用所指向的那个View，避免每次都反复的findViewById
     */
    private class ViewHolder {
        TextView cityNameTv;
        TextView cityKeyTv;
    }
}

/**
 * Hides the keyboard and sends the city name as the value for key right away; no dialog appears in
 * this method. On success it toasts and returns to fragment 2; on failure nothing is shown.
 */
private void showSetCityDialog(String cityName, String code) {
    String politicalsrc = "";
    if (area.getText() != null) {
        politicalsrc += cityName;
    }
    // Throws if the fragment is no longer attached to an activity.
    View view = Objects.requireNonNull(getActivity()).getCurrentFocus();
    if (view != null) {
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    ResultMsg resultMsg = RequestConnectionUtil.editUserInfo(key,politicalsrc);
    if(resultMsg.success){
        MyEditingActivity myEditingActivity = (MyEditingActivity) getActivity();
        DialogUtil.showToastTop(context, "修改成功");
        myEditingActivity.setFragment(2,null);
    }
}

/**
 * A null token is ignored. HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
 * explicitly.
 */
public void hideSoftInput(IBinder token) {
    if (token != null) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}

/**
 * With the location provider off, a dialog offers the system location settings, opened with
 * request 601; onActivityResult checks again on return. With it on, the city is read at once.
 */
public void getLocation(){
    if(!GPSUtils.getInstance(context).isLocationProviderEnabled()){
        DialogUtil.showMsgConfirmCancelDialog(context,"位置服务未开启,是否打开","取消","去开启");
        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener(){
            @Override
            public void onCancelClick(MsgConfirmCancelDialog dialog) {
                dialog.dismiss();
            }
            @Override
            public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent,601);
                dialog.dismiss();
            }
        });
    }else {
        getLocationSendToServer();
    }
}

/**
 * Without fine-location permission it asks with request 602, and onRequestPermissionsResult
 * retries. With permission it stores the locality in locationCity; a null locality leaves
 * locationCity unchanged and shows a toast.
 */
private void getLocationSendToServer() {
    String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(perms,602);
    }else {
        String city = GPSUtils.getInstance(context).getLocality();
        if(city != null){
            this.locationCity = city;
        }else {
            DialogUtil.showToastTop(context, "获取位置失败");
        }
    }
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the settings screen opened by getLocation is handled; other request codes only go to
    // super.
    if(requestCode == 601){
        if(GPSUtils.getInstance(context).isLocationProviderEnabled()){
            getLocationSendToServer();
        }
    }
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if(requestCode == 602){
        // PERMISSION_GRANTED is 0 and a denial is negative, so a value of 0 or more means the
        // single requested permission was granted.
        if(grantResults.length > 0 && grantResults[0] >= 0){
            getLocationSendToServer();
        }
    }
}

/**
 * Re-enables every button in the group, the reverse of disableRadioGroup.
 */
public void enableRadioGroup(RadioGroup rg) {
    for (int i = 0; i < rg.getChildCount(); i++) {
        rg.getChildAt(i).setEnabled(true);
    }
}

/**
 * Disables every child of the group; initData calls it when the anchor-type status is 1.
 */
public void disableRadioGroup(RadioGroup rg) {
    for (int i = 0; i < rg.getChildCount(); i++) {
        rg.getChildAt(i).setEnabled(false);
    }
}
//****************************************编辑城市结束************************************************************/

}
