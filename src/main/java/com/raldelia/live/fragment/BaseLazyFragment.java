/*
 * Gives fragments a one-time lazy data load and a centered progress popup. onCreateView asks the
 * subclass for its root view, stores it in view, lets initView bind widgets and then marks the
 * view ready. onResume calls loadData only once that flag is set, and only on the first resume of
 * the instance.
 */
package com.raldelia.live.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.raldelia.live.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseLazyFragment extends Fragment {

    public View view;
    private boolean isOk = false;
    private boolean isFirst = true;
    /**
     * Static, so every subclass instance shares one worker thread, and background tasks run one at
     * a time in the order they are submitted.
     */
    protected static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    PopupWindow popupWindow = new PopupWindow();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = getMyView(inflater, container, savedInstanceState);
        initView();
        isOk = true;
        return view;
    }

    abstract View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        initLoadData();
    }

    abstract void loadData();
    abstract void initView();

    private void initLoadData() {
        // isFirst turns false after the first call, so later resumes of the same instance skip
        // loadData.
        if (isOk && isFirst) {
            loadData();
            isFirst = false;
        }
    }

    /**
     * Reuses this fragment's one popupWindow, inflating fresh content on each call and centering
     * it over the window that holds the given view.
     */
    public void showProgressBar(View view) {
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.progress_bar_login, null);
        popupWindow.setContentView(content);
        //Set the location of the window on the screen
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void hideProgressBar() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
