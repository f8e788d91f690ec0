/*
 * Keeps a static registry of the selectable languages: menu item number to code, code to flag
 * drawable, and code to display title. createMenuItems adds one popup-menu entry per registered
 * language, with its title and flag. The menu item ids are the registry keys, so the id of a
 * selected item can be passed to getCode to get the language code.
 */
package com.norvivo.freshap;

import android.util.Log;

import androidx.appcompat.widget.PopupMenu;

import java.util.HashMap;
import java.util.Map;

public class MyLanguage {

    /**
     * The maps must be declared above the static block, because their initialisers have to run
     * before add uses them.
     */
    static HashMap<Integer,String> itemCode = new HashMap<Integer,String>();
    static HashMap<String,Integer> codeFlag = new HashMap<String,Integer>();
    static HashMap<String,String> codeTitle = new HashMap<String,String>();

    // Runs before item and TAG are initialised below
    static {
        // Because item still has its default value 0 here, the four languages get keys 0 ("mn"), 1
        // ("sr"), 2 ("en") and 3 ("hr").
        MyLanguage.add(R.drawable.flag_me, "mn", "Crnogorski");
        MyLanguage.add(R.drawable.flag_sr, "sr", "Srpski");
        MyLanguage.add(R.drawable.flag_gb, "en", "English");
        MyLanguage.add(R.drawable.flag_hr, "hr", "Hrvatski");
    }

    /**
     * After class initialisation item is 1, so a later add would reuse key 1 and replace the "sr"
     * entry in itemCode.
     */
    static int item = 1;
    static String TAG = "### MyLanguage ### ";
    
    static void add(int flag, String code, String title){
        Log.e(TAG, "add: flag: "+flag+" item: "+ item+ " code: "+code+ " title: " + title);
        itemCode.put(new Integer(item), code);
        codeFlag.put(code, new Integer(flag));
        codeTitle.put(code, title);
        item++;
    }
    
    /**
     * Returns null for an item number that was never registered.
     */
    static String getCode(int item){
        String code = itemCode.get(new Integer(item));
        Log.e(TAG, "getCode: item: "+item+ " => code: "+code);
        return itemCode.get(new Integer(item));
    }
    
    /**
     * For an unknown code, get returns null, and unboxing it to int throws NullPointerException.
     */
    static int getFlag(String code){
        int flag = codeFlag.get(code);
        Log.e(TAG, "getFlag: code: "+code+ " => flag: "+flag);
        return codeFlag.get(code);
    }

    static String getTitle(String code){
        return codeTitle.get(code);
    }

    static void createMenuItems(PopupMenu pm){

        // HashMap iteration order is not guaranteed, but each entry's menu order is its key, so
        // the menu still lists languages by key.
        for (Map.Entry<Integer, String> entry : itemCode.entrySet()) {

            Log.e(TAG, " ### key: "+entry.getKey()+ " value: "+ entry.getValue());

            Integer key = entry.getKey();
            String code = entry.getValue();
            String title = getTitle(code);
            int flag = getFlag(code);

            pm.getMenu().add(1, key.intValue(), key.intValue(), title).setIcon(flag);
        }
    }
}
