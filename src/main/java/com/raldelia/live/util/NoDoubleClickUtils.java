/*
 * Suppresses repeated taps in two ways: one shared timestamp checked against windows of 0.5 to 2
 * seconds, and per-command timestamps, guarded by a lock, with a one-second window. Each check
 * returns true for a tap to ignore and false for one to handle.
 */
package com.raldelia.live.util;

import com.raldelia.live.Comm.MyLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NoDoubleClickUtils {
	
	/**
	 * Shared by all four isDoubleClick variants, so a tap accepted by one of them also starts the
	 * window the others check.
	 */
	private static long lastClickTime;


	private static List<String> list=new ArrayList<>();
	private static HashMap<String,Date> list2 = new HashMap<>();
	private static Lock lock = new ReentrantLock();


	public static void initLastClickTime(){
		// Resetting to 0 makes the next check of any variant return false.
		lastClickTime = 0;
	}

	public static boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		boolean isClick2;
		// Only an accepted tap moves the timestamp, so taps inside the window do not extend it:
		// after a tap accepted at 0 ms, a tap at 800 ms is rejected and one at 1001 ms is
		// accepted.
		if (currentTime - lastClickTime > 1000) {
			isClick2 = false;
			lastClickTime = currentTime;
		} else {
			isClick2 = true;
		}
		return isClick2;
	}

	public static boolean isDoubleClick500() {
		long currentTime = System.currentTimeMillis();
		boolean isClick2;
		if (currentTime - lastClickTime > 500) {
			isClick2 = false;
			lastClickTime = currentTime;
		} else {
			isClick2 = true;
		}
		return isClick2;
	}

	public static boolean isDoubleClick1500() {
		long currentTime = System.currentTimeMillis();
		boolean isClick2;
		if (currentTime - lastClickTime > 1500) {
			isClick2 = false;
			lastClickTime = currentTime;
		} else {
			isClick2 = true;
		}
		return isClick2;
	}

	public static boolean isDoubleClick2000() {
		long currentTime = System.currentTimeMillis();
		boolean isClick2;
		if (currentTime - lastClickTime > 2000) {
			isClick2 = false;
			lastClickTime = currentTime;
		} else {
			isClick2 = true;
		}
		return isClick2;
	}


	//判断同一命令1秒内重复点击的情况
	public static boolean isDoubleClickByCmdId(String CommandId) {
		try {
			lock.lock();

			// An empty id is mapped to "a".
			if ("".equals(CommandId))
				CommandId = "a";

			Date nowtime = new Date();

			// An entry stays in the map, one per distinct id, until removeCmdId deletes it.
			Object lasttimeo = list2.get(CommandId);

			if (lasttimeo == null) {
				list2.put(CommandId, nowtime);
				MyLog.e(TimeUtil.getNowTime().toString()+"   isDoubleClickByCmdId", CommandId + ":" + "首次");

				lock.unlock();
				return false;
			}
			Date lasttime = (Date) lasttimeo;

			// A repeat within 1000 ms is rejected without moving the stored time, so the window
			// counts from the last accepted tap.
			if (TimeUtil.subTime_mil(nowtime, (Date) lasttime) <= 1000) {//双击
				MyLog.e(TimeUtil.getNowTime().toString()+"   isDoubleClickByCmdId", CommandId + ":连点了！！！！！");

				lock.unlock();
				return true;
			} else {//超过
				list2.put(CommandId, nowtime);
				MyLog.e(TimeUtil.getUtcTime()+"   isDoubleClickByCmdId", CommandId + ":超时放弃");

				lock.unlock();
				return false;
			}

		} catch (Exception ex) {
			lock.unlock();
			MyMsgShow.showMsg("isDoubleClickByCmdId:" + ex.getMessage());
		}

		return false;
	}

	/**
	 * Deletes the command's entry one second later on a new thread, so the next check for that id
	 * counts as the first one.
	 */
	public static void removeCmdId(String CommandId) {
		final String[] cmdId = {CommandId};

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);

					lock.lock();

					if ("".equals(cmdId[0]))
						cmdId[0] = "a";

					list2.remove(cmdId[0]);

					lock.unlock();
				} catch (Exception ex) {
					lock.unlock();
					MyMsgShow.showMsg("removeCmdId:" + ex.getMessage());
				}
			}
		}).start();

	}

}
