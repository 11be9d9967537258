/*
 * Registry mapping int keys to Android Handlers, reached through the static instance so senders
 * can look up a receiver by key. Saving a second Handler under the same key replaces the first,
 * and a lookup of a missing key returns null.
 */
package com.beldetec.main.model;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler的统一管理类
 *
 */
@SuppressLint("UseSparseArrays")
public class Handlerhelp {
   public static Handlerhelp instance = new Handlerhelp(); 
   public Map<Integer, Handler> hm;
   
   public void saveHandler(int key,Handler handler){
       hm.put(key, handler);
   }
   public Handler getHandler(int key){
     Handler handler = null;
     if(hm.containsKey(key)){
    	 handler = hm.get(key);
     }
	return handler;  
    }
   public void removeHandler(int key){
	   if(hm.containsKey(key)){
		   hm.remove(key);
	   }
   }
   public void removeAll(){
	   hm.clear();
   }
   public Handlerhelp(){
	   hm = new HashMap<Integer, Handler>();
   }
}
