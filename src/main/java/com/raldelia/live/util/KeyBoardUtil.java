/*
 * Wraps InputMethodManager and ClipboardManager to show and hide the soft keyboard, copy text with
 * a toast, and test whether a touch lies outside a view so the caller can hide the keyboard. Each
 * method looks up its system service from the given context on every call and keeps no state.
 */
package com.raldelia.live.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘工具
 */
public class KeyBoardUtil {
	/**
	 * 打开软键盘
	 *
	 * @param mEditText
	 *            输入框
	 * @param mContext
	 *            上下文
	 */
	public static void openKeyboard(Context mContext, EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not coming directly from the user.
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 打开软键盘
	 *
	 * @param mEditText
	 *            输入框
	 * @param mContext
	 *            上下文
	 */
	public static void openKeyboard(Context mContext, EditText mEditText,int imeOptions) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The IME options are set before the keyboard is requested, and the input is restarted
		// so that an already open keyboard picks them up.
		mEditText.setImeOptions(imeOptions);
		// Restarting the input makes the input method read the new IME options before the show
		// request.
		imm.restartInput(mEditText);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 关闭软键盘
	 *
	 * @param mEditText
	 *            输入框
	 * @param mContext
	 *            上下文
	 */
	public static void closeKeyboard(Context mContext, EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding goes through the field's window token, so a field that is not attached to a
		// window has no token and nothing is hidden.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * Takes the context and token from the view itself, so any attached view in the window will
	 * do.
	 */
	public static void closeKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void copyContentToClipboard(Context mContext, String content) {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label only describes the clip; the pasted text is content.
		ClipData clip = ClipData.newPlainText("lable", content);
		clipboard.setPrimaryClip(clip);
		DialogUtil.showToastTop(mContext,"复制成功");
	}

	//判断触摸事件是不是在EditText里面
	public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
		// Returns true only for an EditText and a touch outside its bounds; any other view, or
		// null, gives false. The bounds are window coordinates, so the event needs window-relative
		// coordinates, such as those seen in an Activity's dispatchTouchEvent. The comparisons are
		// strict, so a touch exactly on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	//判断触摸事件是不是在该视图里面
	public static boolean isShouldHideKeyboard(ViewGroup v, MotionEvent event) {
		// Same test for any ViewGroup, with no type check; null gives false.
		if (v != null) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击在视图内，忽略它。
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
