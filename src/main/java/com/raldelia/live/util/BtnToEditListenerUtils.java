/*
 * Keeps a button disabled until every registered text field is non-empty and, if a checkbox was
 * added, that checkbox is ticked. Callers chain setBtn, addEditView and addCheckbox, then call
 * buildBtn. buildBtn attaches a text watcher to each field and a change listener to the checkbox.
 * Every event recomputes the condition and applies one of six enabled or disabled looks chosen by
 * the state number. clearBtn drops the held references.
 */
package com.raldelia.live.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.raldelia.live.R;

import java.util.ArrayList;
import java.util.List;

public class BtnToEditListenerUtils {
    /**
     * Fields whose text is checked on every event; only those present when buildBtn runs receive a
     * watcher of their own.
     */
    private List<EditText> editTextList = new ArrayList<>();
    private List<String> stringList = new ArrayList<>();
    private CheckBox checkBox = null;
    private Button btn = null;

    /**
     * btn must be non-null, since it is disabled at once. It stays disabled, with its current
     * background, until the first text or checkbox event.
     */
    public BtnToEditListenerUtils setBtn(Button btn){
        this.btn = btn;
        this.btn.setEnabled(false);
        return this;
    }

    public BtnToEditListenerUtils addEditView(EditText content){
        this.editTextList.add(content);
        return this;
    }


    /**
     * Only one checkbox is kept: a second call replaces the first, and only the one held when
     * buildBtn runs gets a listener.
     */
    public BtnToEditListenerUtils addCheckbox(CheckBox checkBox){
        this.checkBox = checkBox;
        return this;
    }
    /**
     * Each call attaches a fresh set of listeners, so calling it twice on the same views makes
     * every event apply the style twice.
     */
    public void buildBtn(int state){
        checkButtonIsDisplayed(state);
    }

    //state 选择按钮样式：1-4 radius背景，5-6 circle背景（6 不可用时隐藏）
    private void checkButtonIsDisplayed(final int state) {
        // A one-element array lets the anonymous listeners share and update the checked flag,
        // because a captured local must be effectively final. It starts true so that, with no
        // checkbox, only the fields decide.
        final boolean[] ischeck = {true};
        if(this.checkBox != null){
            // With a checkbox present, the button requires a tick from the listener, whatever the
            // box's checked state is at this moment.
            ischeck[0] = false;
            this.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ischeck[0] = isChecked;
                    // flag ends true only if the loop finishes without finding an empty field. An
                    // empty list leaves it false, so the button stays disabled.
                    boolean flag = false;
                    for (int j = 0; j < editTextList.size(); j++) {
                        if (editTextList.get(j).getText().length() == 0) {
                            flag = false;
                            break;
                        }
                        flag = true;
                    }
                    //没有输入 显示灰色 全部输入内容 显示可用颜色
                    if (flag&&ischeck[0]) {
                        // States 1 and 3 apply the same pink long style. A state outside 1 to 6
                        // matches no branch and leaves the button unchanged.
                        if (state == 1) {
                            setBtnAvailableRadiusLong();
                        } else if (state == 2) {
                            setBtnAvailableRadiusLongGreen();
                        }else if(state == 3){
                            setBtnAvailableRadiusLong();
                        } else if(state == 4){
                            setBtnAvailableRadiusShort();
                        }else if(state == 5){
                            setBtnAvailableShort();
                        }else if(state == 6){
                            setBtnAvailableShortVisible();
                        }
                    } else {
                        if (state == 1) {
                            setBtnUnAvailableRadiusLong();
                        } else if (state == 2) {
                            setBtnUnAvailableRadiusLongGreen();
                        }else if(state == 3){
                            setBtnUnAvailableRadiusLong();
                        } else if(state == 4){
                            setBtnUnAvailableRadiusShort();
                        }else if(state == 5){
                            setBtnUnAvailableShort();
                        }else if(state == 6){
                            setBtnUnAvailableShortGone();
                        }
                    }
                }
            });
        }
        for (int i = 0; i < this.editTextList.size(); i++) {
            this.editTextList.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied field alone is enough to disable the button, so the full scan is
                    // skipped.
                    if (s.length() == 0) {
                        if (state == 1) {
                            setBtnUnAvailableRadiusLong();
                        } else if (state == 2) {
                            setBtnUnAvailableRadiusLongGreen();
                        }else if(state == 3){
                            setBtnUnAvailableRadiusLong();
                        } else if(state == 4){
                            setBtnUnAvailableRadiusShort();
                        }else if(state == 5){
                            setBtnUnAvailableShort();
                        }else if(state == 6){
                            setBtnUnAvailableShortGone();
                        }
                    } else {
                        // Checks all fields, not just this one, because another may still be
                        // empty. Example: with two fields, typing into the first while the second
                        // is blank gives flag false and keeps the button disabled.
                        boolean flag = false;
                        for (int j = 0; j < editTextList.size(); j++) {
                            if (editTextList.get(j).getText().length() == 0) {
                                flag = false;
                                break;
                            }
                            flag = true;
                        }
                        // Uses the last checkbox state seen by the listener, so typing cannot
                        // enable the button while the box is unticked.
                        if (flag&&ischeck[0]) {
                            if (state == 1) {
                                setBtnAvailableRadiusLong();
                            } else if (state == 2) {
                                setBtnAvailableRadiusLongGreen();
                            }else if(state == 3){
                                setBtnAvailableRadiusLong();
                            } else if(state == 4){
                                setBtnAvailableRadiusShort();
                            }else if(state == 5){
                                setBtnAvailableShort();
                            }else if(state == 6){
                                setBtnAvailableShortVisible();
                            }
                        } else {
                            if (state == 1) {
                                setBtnUnAvailableRadiusLong();
                            } else if (state == 2) {
                                setBtnUnAvailableRadiusLongGreen();
                            }else if(state == 3){
                                setBtnUnAvailableRadiusLong();
                            } else if(state == 4){
                                setBtnUnAvailableRadiusShort();
                            }else if(state == 5){
                                setBtnUnAvailableShort();
                            }else if(state == 6){
                                setBtnUnAvailableShortGone();
                            }
                        }
                    }
                }
            });
        }
    }

    //粉色长radius
    private void setBtnAvailableRadiusLong() {
        this.btn.setBackgroundResource(R.drawable.btn_radius_pinkmain_long);
        this.btn.setEnabled(true);
    }

    private void setBtnUnAvailableRadiusLong() {
        this.btn.setBackgroundResource(R.drawable.btn_radius_graymain_long);
        this.btn.setEnabled(false);
    }

    //绿色长radius
    private void setBtnAvailableRadiusLongGreen() {
        this.btn.setBackgroundResource(R.drawable.btn_radius_green_long);
        this.btn.setEnabled(true);
    }

    private void setBtnUnAvailableRadiusLongGreen() {
        this.btn.setBackgroundResource(R.drawable.btn_radius_graymain_long);
        this.btn.setEnabled(false);
    }

    //粉色短radius
    private void setBtnAvailableRadiusShort() {
        this.btn.setBackgroundResource(R.drawable.btn_radius_pinkmain_short);
        this.btn.setEnabled(true);
    }

    private void setBtnUnAvailableRadiusShort() {
        this.btn.setBackgroundResource(R.drawable.btn_radius_graymain_short);
        this.btn.setEnabled(false);
    }

    //粉色短circle
    private void setBtnAvailableShort() {
        this.btn.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_mainpink_no_stroke);
        this.btn.setEnabled(true);
    }


    private void setBtnUnAvailableShort() {
        this.btn.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_gray40_no_stroke);
        this.btn.setEnabled(false);
    }

    /**
     * Paired with the hiding variant for state 6, so the button is made visible again here before
     * it becomes usable.
     */
    private void setBtnAvailableShortVisible() {
        this.btn.setVisibility(View.VISIBLE);
        this.btn.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_mainpink_no_stroke);
        this.btn.setEnabled(true);
    }

    /**
     * INVISIBLE keeps the button's layout space while hiding it, and background 0 removes the
     * drawable.
     */
    private void setBtnUnAvailableShortGone() {
        this.btn.setVisibility(View.INVISIBLE);
        this.btn.setBackgroundResource(0);
        this.btn.setEnabled(false);
    }

    /**
     * Listeners already attached to the views are not detached here, and they still read this
     * object's fields.
     */
    public void clearBtn(){
        this.editTextList.clear();
        this.editTextList = new ArrayList<>();
        this.checkBox = null;
        this.btn = null;
    }

}
