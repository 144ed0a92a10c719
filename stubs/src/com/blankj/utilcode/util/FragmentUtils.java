/* Stand-in for AndroidUtilCode (com.blankj.utilcode), not served: members this app calls. */
package com.blankj.utilcode.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public final class FragmentUtils {
    /** Adds all fragments to the container; only the one at showIndex stays visible. */
    public static void addFragments(FragmentManager fm, List<Fragment> fragments, int containerId, int showIndex) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            ft.add(containerId, f, f.getClass().getName());
            if (i != showIndex) ft.hide(f);
        }
        ft.commitAllowingStateLoss();
    }

    public static void showFragment(Fragment fragment) {
        fragment.getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    public static void hideFragment(Fragment fragment) {
        fragment.getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
}
