/*
 * Keeps a process-wide list of weak references to list buttons and, when a package name is
 * reported, schedules a UI refresh for each still-live button whose package name that name ends
 * with. Buttons register through addItem. Cleared references stay in the list and are simply
 * skipped.
 */
package com.galvirix.qmzsmarket.model;

import com.galvirix.qmzsmarket.business.ListButtonBusiness;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GloadInstallBtnManger {

    public static GloadInstallBtnManger sInstance = null;

    public static GloadInstallBtnManger getInstance() {
        if (sInstance == null) {
            sInstance = new GloadInstallBtnManger();
        }
        return sInstance;
    }

    private GloadInstallBtnManger() {
    }

    private static ArrayList<WeakReference<ListButtonBusiness>> sWeakButtonReferences = new ArrayList<>();

    public void addItem(ListButtonBusiness listButtonBusiness) {
        sWeakButtonReferences.add(new WeakReference<>(listButtonBusiness));
    }

    public void refrushData(String strPkgname) {
        for (int i = 0; i < sWeakButtonReferences.size(); i++) {
            final ListButtonBusiness listButton = sWeakButtonReferences.get(i).get();
            // A suffix match, so a report of "com.a.game" refreshes buttons holding "com.a.game"
            // or "a.game".
            if (listButton != null && strPkgname.endsWith(listButton.strPakgeName)) {
                // Posting makes updateUI run on sMainHandler's thread, so callers may report from
                // any thread; PluginHelper.initPluginHelper must have run or sMainHandler is null.
                PluginHelper.sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listButton.updateUI();
                    }
                });
            }
        }
    }
}
