package com.renvafen.fragmentation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator;
import com.renvafen.fragmentation.anim.FragmentAnimator;

import java.util.List;

/**
 * Hosts a stack of BaseFragments in its support fragment manager: the root and every started page
 * are back stack entries, and Back goes to the deepest visible fragment first.
 */
public abstract class BaseActivity extends AppCompatActivity {
    // Whether dark status bar icons could be switched on; BaseFragment.setStatusBarColor reads it.
    protected boolean mStatusBarLightMode;
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(@Nullable Bundle savedInstanceState);

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    /**
     * The root is added without animation and counts as the first back stack entry.
     */
    public void loadRootFragment(@IdRes int containerId, BaseFragment root) {
        String tag = root.getClass().getName();
        getSupportFragmentManager().beginTransaction().add(containerId, root, tag).addToBackStack(tag).commit();
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = topFragment(getSupportFragmentManager());
        if (top != null && dispatchBack(top)) {
            return;
        }
        onBackPressedSupport();
    }

    private static boolean dispatchBack(BaseFragment fragment) {
        BaseFragment child = topFragment(fragment.getChildFragmentManager());
        if (child != null && dispatchBack(child)) {
            return true;
        }
        return fragment.onBackPressedSupport();
    }

    /**
     * Called when no fragment consumed Back.
     */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            finish();
        }
    }

    public void pop() {
        pop(getSupportFragmentManager());
    }

    /**
     * Pops every entry above the root at once.
     */
    public void popToRoot() {
        FragmentManager fm = getSupportFragmentManager();
        while (fm.getBackStackEntryCount() > 1) {
            BaseFragment top = topFragment(fm);
            if (top != null) {
                top.deliverResult();
            }
            fm.popBackStackImmediate();
        }
    }

    static void pop(FragmentManager fm) {
        BaseFragment top = topFragment(fm);
        if (top != null) {
            top.deliverResult();
        }
        fm.popBackStack();
    }

    /**
     * The fragment of the top back stack entry; without a back stack, the one that is shown and is
     * the current page. Null if none.
     */
    static BaseFragment topFragment(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            return f instanceof BaseFragment ? (BaseFragment) f : null;
        }
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null) {
            return null;
        }
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof BaseFragment && f.isAdded() && !f.isRemoving() && !f.isHidden() && f.getUserVisibleHint()) {
                return (BaseFragment) f;
            }
        }
        return null;
    }

    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showProgressDialog() {
        showLoading();
    }

    public void dismissProgressDialog() {
        hideLoading();
    }

    public void closeActivity() {
        finish();
    }

    /**
     * The window's content frame, which also covers the area under the translucent status bar.
     */
    public ViewGroup getContentLayout() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    public ViewGroup getRootView() {
        return getContentLayout();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
