/*
 * Holds the four animation resource ids of a fragment transition: enter and exit for a start,
 * popEnter and popExit for a pop. The constructor sets them once and the getters read them back.
 */
package com.renvafen.fragmentation.anim;

import android.support.annotation.AnimRes;

/**
 * The four transition animations of start (enter, exit) and pop (popEnter, popExit).
 */
public class FragmentAnimator {
    @AnimRes
    protected int enter;
    @AnimRes
    protected int exit;
    @AnimRes
    protected int popEnter;
    @AnimRes
    protected int popExit;

    /**
     * The order is start enter, start exit, pop enter, pop exit. Subclasses pass their ids here,
     * and the fields are protected so subclasses can change them.
     */
    public FragmentAnimator(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
