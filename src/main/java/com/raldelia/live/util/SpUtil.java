/*
 * Stores simple values in one private SharedPreferences file shared by the whole app. Every method
 * opens that file on first use when initSp has not run yet and picks the typed getter or setter
 * from the runtime type of the value or default. Writes use commit, so the change is on disk
 * before the method returns, and any exception goes to MyMsgShow instead of being thrown.
 */
package com.raldelia.live.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.bean.ResultMsg;

/********************************************************************
 *desc:SharedPreferences 存储
 ********************************************************************/
public class SpUtil {

	private static SharedPreferences sharedPreferences;
	
	/**
	 * Also used as the name of the preferences file.
	 */
	private  static String tag = "SpUtil";
	public static void initSp(Context context){
		sharedPreferences =  context.getSharedPreferences(tag, context.MODE_PRIVATE);
	} 
	
	/***
	 * 保存Type
	 */
	public static ResultMsg put(Context context,String key,Object object){
		try{
			if(sharedPreferences==null)
			{
				initSp(context);
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Types other than String, Integer, Boolean, Float and Long are stored as their
			// toString text and come back from get as a String. A null object reaches the else
			// branch, whose toString throws, and the catch turns that into a failed ResultMsg.
			if (object instanceof String) {
				editor.putString(key,DTH.getStr(object));
			} else if (object instanceof Integer) {
				editor.putInt(key, (Integer) object);
			} else if (object instanceof Boolean) {
				editor.putBoolean(key,DTH.getBool(object) );
			} else if (object instanceof Float) {
				editor.putFloat(key, (Float) object);
			} else if (object instanceof Long) {
				editor.putLong(key, (Long) object);
			} else {
				MyLog.d("SpUtil","SP---else分支"+object.toString());
				editor.putString(key, object.toString());
			}
			editor.commit();
		}catch(  Exception e){
			MyMsgShow.showMsg(e,"SpUtil.put",context);
			return new ResultMsg(false,0,e.getMessage(),null);
		}
		return new ResultMsg(true);
	}
	
	/***
	 * 获取Sp存储内容 支持存储类型
	 */
	public static Object get(Context context,String key,Object defaultObj){
		 
		try{
			// Unlike the other methods, a null context skips opening the file; if it was never
			// opened, the lookup below throws and the default is returned.
			if(sharedPreferences==null && context!=null){
				initSp(context);
			} 
			// The default's type chooses the getter, so it must match the type stored under the
			// key; on a mismatch SharedPreferences throws ClassCastException and the default is
			// returned.
			if (defaultObj instanceof String) {
				return sharedPreferences.getString(key, (String) defaultObj);
			} else if (defaultObj instanceof Integer) {
				return sharedPreferences.getInt(key, (Integer) defaultObj);
			} else if (defaultObj instanceof Boolean) {
				return sharedPreferences.getBoolean(key, (Boolean)defaultObj);
			} else if (defaultObj instanceof Float) {
				return sharedPreferences.getFloat(key, (Float) defaultObj);
			} else if (defaultObj instanceof Long) {
				return sharedPreferences.getLong(key, (Long) defaultObj);
			} else {
				// A null or non-primitive default reads the key as a string, falling back to the
				// default when the key is absent.
				String value = sharedPreferences.getString(key, null);
				return value != null ? value : defaultObj;
			}
		}catch (Exception e) {
			MyMsgShow.showMsg(e,"SpUtil.get",context);
		}
		return defaultObj;
	}
	

	/**
	 * 移除存储
	 */
	public static void remove(Context context,String key){
		try{
			if(sharedPreferences==null)
			{
				initSp(context);
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(key);
			editor.commit();
		}catch(Exception e){ 
			MyMsgShow.showMsg(e,"SpUtil.remove",context);
		}
	}
	
	/**
	 * 清除存储信息
	 */
	public static void clear(Context context){
		try{
			if(sharedPreferences==null)
			{
				initSp(context);
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Removes every key in this file, not only the ones written through put.
			editor.clear();
			editor.commit();
		}catch(Exception e){ 
			MyMsgShow.showMsg(e,"SpUtil.remove",context);
		}
	}
}
