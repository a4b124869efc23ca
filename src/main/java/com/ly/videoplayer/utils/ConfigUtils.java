/*
 * Wraps the app's default SharedPreferences in static getters and setters for each value type, so
 * callers pass only a Context and a key. Each write goes through an editor and apply(), which
 * updates the in-memory values at once and saves to disk in the background, so a read right after
 * a set sees the new value. Getters without a default return 0, false or an empty string for
 * missing keys. The string-list pair stores lists as string sets.
 */
package com.ly.videoplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ConfigUtils {

	public static void clearAll(Context context){
		// Removes every key in the default preferences file, including keys written by other code
		// that shares the same file.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
	}

	public static void remove(Context context,String key){
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
	}
	
	//BEGIN======================int===============================
	
	public static int getInt(Context context, String key){
		// Returns 0 when the key is absent. Reading a key stored as a different type makes
		// SharedPreferences throw ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key,0);
	}

    public static int getInt(Context context, String key,int defValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key,defValue);
    }
	
	public static void setInt(Context context,String key, int value){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}
	
	//END=========================int==============================
	
	//BEGIN======================boolean===============================
	
    public static boolean getBoolean(Context context, String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,false);
    }
    
    public static boolean getBoolean(Context context, String key,boolean defValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,defValue);
    }
	
	public static void setBoolean(Context context,String key, boolean value){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}
	
	//END=========================boolean==============================
	
	//BEGIN======================String===============================
	
	public static String getString(Context context, String key){
		// A missing key yields "" rather than null. Use the three-argument overload to tell a
		// missing key apart from a stored empty value.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key,"");
	}
    
    public static String getString(Context context, String key,String defValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key,defValue);
    }
	
	public static void setString(Context context,String key, String value){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}
	
	//END=========================String==============================
	
	//BEGIN======================float===============================
	
	public static float getFloat(Context context, String key){
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key,0);
	}
    
    public static float getFloat(Context context, String key,float defValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key,defValue);
    }
	
	public static void setFloat(Context context,String key, float value){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
	}
	
	//END=========================float==============================
	
	
	//BEGIN======================Long===============================
	
	public static long getLong(Context context, String key){
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key,0);
	}
    
    public static long getLong(Context context, String key,long defValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key,defValue);
    }
	
	public static void setLong(Context context,String key, long value){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
	}
	
	//END=========================Long==============================

	
    public static ArrayList<String> getStringList(Context context, String key){
		// The null default lets a missing key be detected. The set's items are copied into a new
		// list, in the set's iteration order, not the order the list was saved in.
		Set<String> set=PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, null);
		if (set!=null) {
			ArrayList<String> arrayList=new ArrayList<String>();
			for(String s : set){
				arrayList.add(s);
			}
			return arrayList;
		}
		// A missing key gives an empty list, never null.
		return new ArrayList<String>();
	}
	
	
    public static void setStringList(Context context, String key, ArrayList<String> values){
		// A null list is ignored and leaves any stored value unchanged. An empty list stores an
		// empty set.
		if (values!=null) {
			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
			// Converting to a HashSet drops duplicates and order: saving ["b","a","b"] reads back
			// as two items, "a" and "b", in set order.
			Set<String> set=new HashSet<String>();
			for(String s : values){
				set.add(s);
			}
			// Stores a new set built from the list, so later changes to values do not reach the
			// preferences.
			sp.edit().putStringSet(key, set).apply();
		}
		
	}
}
