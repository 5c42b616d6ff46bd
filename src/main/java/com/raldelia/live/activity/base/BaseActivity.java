package com.raldelia.live.activity.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Common base of the app's screens. Subclasses use only the FragmentActivity API through it.
 */
public abstract class BaseActivity extends FragmentActivity {
}
