package com.braletor.eagle.base.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Switches fragments inside one container by hiding and showing them, so each keeps its state.
 */
public class FragmentUtils {

    /**
     * Shows fragment as the first page of the container (adds it unless already added).
     */
    public static void putDefaultFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        goToFragment(activity, fragment, containerId);
    }

    /**
     * Hides the fragments now shown in the container and shows fragment, adding it to the
     * container on its first visit.
     */
    public static void goToFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        if (activity == null || fragment == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment added : fm.getFragments()) {
            if (added != fragment && added.getId() == containerId && !added.isHidden()) {
                transaction.hide(added);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        transaction.commitAllowingStateLoss();
    }
}
