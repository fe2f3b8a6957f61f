package com.elvitor.MazdaClubForSale.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，用于完全退出程序。The last entry of getActivitis is the screen in front.
 */
public class SysApplication {

	private static SysApplication instance;
	private List<Activity> activitis = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activitis.add(activity);
	}

	/**
	 * The live list, without the screens already closed.
	 */
	public List<Activity> getActivitis() {
		Iterator<Activity> it = activitis.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		return activitis;
	}

	/** 关闭所有Activity，退出程序 */
	public void exit() {
		for (Activity activity : activitis) {
			activity.finish();
		}
	}
}
