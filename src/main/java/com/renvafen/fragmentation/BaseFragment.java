/*
 * Base for pages run by BaseActivity: inflates the layout, runs a fixed chain of setup hooks, and
 * turns resume, pause, hide/show and pager hint changes into onSupportVisible, onSupportInvisible
 * and a once-per-view onLazyInitView. Navigation adds the next page over this one in the same
 * container and back stack. A result set by that page goes back to its caller when it is popped
 * through BaseActivity.pop, popToRoot or start mode 2. Helpers cover child tabs, a status bar
 * band, the soft keyboard, and camera and album launches whose results arrive with the request
 * codes declared here.
 */
package com.renvafen.fragmentation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.renvafen.fragmentation.anim.FragmentAnimator;
import com.renvafen.images.selector.MultiImageSelectorActivity;
import com.renvafen.res.R;

import java.io.File;
import java.util.List;

/**
 * A page of the BaseActivity stack, or a tab or pager page inside one. Started pages are added
 * over their caller, which is hidden, so visibility follows show/hide, pager hints and resume.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Request codes passed to startActivityForResult by startCamera and startAlbum, so the result
     * handler can tell them apart.
     */
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_IMAGES = 3;
    public static final int REQUEST_VIDEO = 4;

    /**
     * Both fields hold the same host, set in onAttach.
     */
    public BaseActivity mActivity;
    public BaseActivity _mActivity;
    protected Context mContext;
    /**
     * Target of the last startCamera call, to be read when REQUEST_CAMERA comes back.
     */
    protected File cameraFile;

    /**
     * Main-thread handler for the enter callback; onDestroy clears every message on it, including
     * any posted through getHandler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Saved state of the current view, passed later to onEnterAnimationEnd and onLazyInitView.
     */
    private Bundle mSavedState;
    /**
     * Enter animation length from onCreateAnimation; onViewCreated uses whatever it holds as the
     * delay, then resets it.
     */
    private long mEnterDuration;
    private boolean mResumed;
    /**
     * Last visibility sent to the subclass; dispatchVisibility calls the hooks only when it
     * changes.
     */
    private boolean mVisible;
    /**
     * True once onLazyInitView has run for the current view; onDestroyView clears it so a
     * recreated view gets it again.
     */
    private boolean mLazyDone;

    /**
     * Set on the target by startForResult and cleared by deliverResult, so each request delivers
     * at most once.
     */
    private BaseFragment mResultCaller;
    private int mRequestCode;
    private int mResultCode;
    private Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a BaseActivity fails here with ClassCastException.
        mActivity = (BaseActivity) context;
        _mActivity = mActivity;
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();

    /**
     * The view setup hooks run here in order, then onEnterAnimationEnd follows the enter animation,
     * or comes next on the main thread when there is none.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept because the lazy and enter callbacks run later, outside this method.
        mSavedState = savedInstanceState;
        // Both initEvents overloads are called, so a subclass can override either one.
        initView(savedInstanceState);
        initViews(savedInstanceState);
        bindListeners(savedInstanceState);
        setupListeners(savedInstanceState);
        setupPullRefresh(savedInstanceState);
        initFragments(savedInstanceState);
        initEvents(savedInstanceState);
        initEvents();
        subscribeEvents();
        // The getView check drops the callback if the view was destroyed before the delay ran out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    onEnterAnimationEnd(mSavedState);
                }
            }
        }, mEnterDuration);
        // Reset so a later view of the same instance is not delayed by an old length unless a new
        // animation sets it.
        mEnterDuration = 0;
    }

    protected void initView(@Nullable Bundle savedInstanceState) {
    }

    protected void initViews(@Nullable Bundle savedInstanceState) {
    }

    protected void bindListeners(@Nullable Bundle savedInstanceState) {
    }

    protected void setupListeners(@Nullable Bundle savedInstanceState) {
    }

    protected void setupPullRefresh(@Nullable Bundle savedInstanceState) {
    }

    protected void initFragments(@Nullable Bundle savedInstanceState) {
    }

    protected void initEvents(@Nullable Bundle savedInstanceState) {
    }

    protected void initEvents() {
    }

    protected void subscribeEvents() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only enter animations with a resource are measured; exit animations fall to the default.
        if (enter && nextAnim != 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            // E.g. a 50 ms start offset and a 300 ms duration give a 350 ms delay before
            // onEnterAnimationEnd.
            mEnterDuration = animation.getStartOffset() + animation.getDuration();
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Called once per view, the first time the fragment is really visible.
     */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        // Each of these four overrides updates one input and then recomputes visibility.
        dispatchVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        dispatchVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchVisibility();
    }

    public boolean isSupportVisible() {
        return mVisible;
    }

    // Visible while resumed, shown, the current page, with a view, and inside a visible parent.
    private void dispatchVisibility() {
        Fragment parent = getParentFragment();
        // E.g. a tab hidden with showHideFragment is invisible even while resumed; a child inside
        // a parent that is not a BaseFragment falls back to that parent's hidden flag and hint.
        boolean visible = mResumed && isAdded() && !isHidden() && getUserVisibleHint() && getView() != null
                && (parent == null || (parent instanceof BaseFragment ? ((BaseFragment) parent).mVisible
                : !parent.isHidden() && parent.getUserVisibleHint()));
        // Repeated inputs, e.g. setUserVisibleHint(true) on a page already visible, fire nothing.
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        if (visible) {
            // Runs before the first onSupportVisible of each view, so lazy setup is done by the
            // time that hook sees the page.
            if (!mLazyDone) {
                mLazyDone = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        // Children are recomputed after this flag changes, since their check reads the parent's
        // mVisible.
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children != null) {
            for (Fragment child : children) {
                if (child instanceof BaseFragment && child.isAdded()) {
                    ((BaseFragment) child).dispatchVisibility();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next view starts invisible and gets onLazyInitView again; no
        // onSupportInvisible is sent here.
        mVisible = false;
        mLazyDone = false;
    }

    @Override
    public void onDestroy() {
        // Keeps a pending enter callback, and anything posted through getHandler, from running
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean onBackPressedSupport() {
        // Return true to consume Back; BaseActivity asks the deepest child first and pops the
        // stack only when every one returns false.
        return false;
    }

    /**
     * Receives what a page started with startForResult set through setFragmentResult, once that
     * page is popped.
     */
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
    }

    public BaseActivity getHostActivity() {
        return mActivity;
    }

    public BaseActivity getBaseActivity() {
        return mActivity;
    }

    public Context getHostContext() {
        return mContext;
    }

    public Context getAppContext() {
        return mContext;
    }

    public Handler getHandler() {
        return handler;
    }

    public View requireView() {
        View view = getView();
        // Throws IllegalStateException rather than returning null when there is no view yet or any
        // more.
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    public void start(BaseFragment toFragment) {
        start(toFragment, 0);
    }

    /**
     * @param launchMode 0 always pushes; 1 does nothing when the top page is of the same class;
     *                   2 pops everything above an existing page of that class instead of pushing
     */
    public void start(BaseFragment toFragment, int launchMode) {
        // Uses this page's own manager, so the new page joins the caller's back stack.
        FragmentManager fm = getFragmentManager();
        String tag = toFragment.getClass().getName();
        if (launchMode != 0) {
            // Flushes queued transactions so the top-page and back-stack checks below see their
            // effects.
            fm.executePendingTransactions();
        }
        if (launchMode == 1) {
            BaseFragment top = BaseActivity.topFragment(fm);
            // Exact class match; a subclass of toFragment's class does not count.
            if (top != null && top.getClass() == toFragment.getClass()) {
                return;
            }
        } else if (launchMode == 2) {
            // Searches from the top: e.g. with entries A, B, C and toFragment of B's class, C is
            // popped with its result delivered and B becomes top; toFragment itself is never
            // added.
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                    while (fm.getBackStackEntryCount() > i + 1) {
                        BaseFragment top = BaseActivity.topFragment(fm);
                        if (top != null) {
                            top.deliverResult();
                        }
                        fm.popBackStackImmediate();
                    }
                    return;
                }
            }
        }
        FragmentAnimator animator = mActivity.onCreateFragmentAnimator();
        FragmentTransaction ft = fm.beginTransaction();
        if (animator != null) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        // Added to the caller's container, and the caller is hidden rather than removed, so it
        // keeps its view; the class-name tag is both the fragment tag and the entry name that
        // topFragment and mode 2 look up.
        ft.add(getId(), toFragment, tag).hide(this).addToBackStack(tag).commit();
    }

    public void startForResult(BaseFragment toFragment, int requestCode) {
        // Set before start, so the link stays on the target until it is popped.
        toFragment.mResultCaller = this;
        toFragment.mRequestCode = requestCode;
        start(toFragment, 0);
    }

    public void setFragmentResult(int resultCode, @Nullable Bundle bundle) {
        // Only stored here; it reaches the caller when this page is popped and deliverResult runs.
        mResultCode = resultCode;
        mResultData = bundle;
    }

    // Hands the result to the fragment that started this one for a result; 0 and null if none set.
    void deliverResult() {
        BaseFragment caller = mResultCaller;
        if (caller != null) {
            // Cleared first, so a later pop of this page does not deliver a second time.
            mResultCaller = null;
            caller.onFragmentResult(mRequestCode, mResultCode, mResultData);
        }
    }

    public void pop() {
        // Delivers the result of the top page of this manager and then pops it asynchronously;
        // that top may be a page above this one.
        BaseActivity.pop(getFragmentManager());
    }

    /**
     * Adds the pages to the child fragment manager, shows the one at showPosition and hides the
     * rest. They are tagged by class name.
     */
    public void loadMultipleRootFragment(@IdRes int containerId, int showPosition, BaseFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            BaseFragment f = toFragments[i];
            // Null entries are skipped but still use an index, so showPosition counts them.
            if (f != null) {
                ft.add(containerId, f, f.getClass().getName());
                // E.g. three tabs with showPosition 1: all are added and tabs 0 and 2 hidden; a
                // showPosition out of range leaves every page hidden.
                if (i != showPosition) {
                    ft.hide(f);
                }
            }
        }
        ft.commit();
    }

    public void showHideFragment(@Nullable BaseFragment showFragment, @Nullable BaseFragment hideFragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (showFragment != null) {
            ft.show(showFragment);
        }
        // Skipped when both are the same fragment, so passing it twice just shows it.
        if (hideFragment != null && hideFragment != showFragment) {
            ft.hide(hideFragment);
        }
        ft.commit();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseFragment> T findChildFragment(Class<T> fragmentClass) {
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children != null) {
            for (Fragment child : children) {
                // First exact class match in manager order; null when nothing matches or there are
                // no children.
                if (child != null && child.getClass() == fragmentClass) {
                    return (T) child;
                }
            }
        }
        return null;
    }

    /**
     * Puts a status-bar-high band of the colour at the top of this page's root. The title bar
     * colour becomes the status bar colour when dark status bar icons are not available.
     */
    public void setStatusBarColor(@ColorRes int colorRes) {
        // Needs KitKat or newer and a ViewGroup root to insert the band into.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !(getView() instanceof ViewGroup)) {
            return;
        }
        if (!mActivity.mStatusBarLightMode && colorRes == R.color.title_bar_color) {
            colorRes = R.color.status_bar_color;
        }
        // Looks up the platform status bar height; if that dimension is not found, the band is
        // added with height 0.
        int heightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        View band = new View(mContext);
        // Each call inserts another band at index 0, so calling it twice stacks two bands.
        band.setBackgroundColor(ContextCompat.getColor(mContext, colorRes));
        ((ViewGroup) getView()).addView(band, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                heightId > 0 ? getResources().getDimensionPixelSize(heightId) : 0));
    }

    public void setTitleBarColor(@ColorRes int colorRes) {
        setStatusBarColor(colorRes);
    }

    public void changePaddingColor(@ColorRes int colorRes) {
        setStatusBarColor(colorRes);
    }

    public void showSoftInput(View view) {
        // Focus first, since the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        View focus = mActivity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Falls back to the decor view's window token when nothing has focus.
        imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Takes a photo into a new file (cameraFile); the result comes back with request code 2.
     */
    public void startCamera() {
        // Prefers the external cache and falls back to the internal cache when there is no
        // external one.
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        // The timestamp in the name gives each capture a new file.
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Picks images (selectType 0, request code 3) or videos (1, request code 4).
     *
     * @param showCamera  whether the grid offers the camera
     * @param multiSelect true for a submit button, false to return on the first tap
     */
    public void startAlbum(int selectType, int maxCount, boolean showCamera, boolean multiSelect) {
        Intent intent = new Intent(mActivity, MultiImageSelectorActivity.class);
        // Options go as intent extras under these keys; count mode is 1 for multi-select and 0 for
        // single-tap.
        intent.putExtra("select_type", selectType);
        intent.putExtra("max_select_count", maxCount);
        intent.putExtra("select_count_mode", multiSelect ? 1 : 0);
        intent.putExtra("show_camera", showCamera);
        // Any selectType other than 1 uses REQUEST_IMAGES.
        startActivityForResult(intent, selectType == 1 ? REQUEST_VIDEO : REQUEST_IMAGES);
    }

    /**
     * Picks up to maxCount images; a single image returns on the first tap.
     */
    public void startAlbum(int maxCount, boolean showCamera) {
        // E.g. maxCount 1 gives single-tap mode, while 9 gives multi-select with a submit button.
        startAlbum(0, maxCount, showCamera, maxCount > 1);
    }
}
