/*
 * Keeps a single process-wide table of bitmaps keyed by string, held through soft references that
 * the garbage collector may clear when memory runs low. A lookup returns null for an unknown key
 * and also for a cleared entry, and in the second case it drops that key.
 */
package com.belrero.gst.common;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache
{
	private Hashtable<String, SoftReference<Bitmap>> hashRefs;
	private static BitmapCache cache;
	private BitmapCache()
	{
		hashRefs = new Hashtable<String, SoftReference<Bitmap>>();
	}
	public static BitmapCache getInstance(){
		if(cache == null)
			cache = new BitmapCache();
		return cache;
	}

	//添加一个新的Bitmap元素到缓冲区中
	public void addBitmap(Bitmap bmp,String key){
		SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bmp);
		// Adding with an existing key replaces the earlier reference.
		hashRefs.put(key, ref);
	}
	//根据某一key获取缓存中对应的Bitmap对象
	public Bitmap getBitmap(String key){
		Bitmap bmp = null;
		//缓冲区中是否存在该key
		if(hashRefs.containsKey(key)){
			SoftReference<Bitmap> ref = hashRefs.get(key);
			bmp = ref.get();
			//如果该Bitmap对象已经被回收
			if(bmp == null){
				//从缓冲区中移除该key
				hashRefs.remove(key);
			}
		}
		return bmp;
	}
	private void cleanCache()
	{
		hashRefs.clear();
	}
	//清空缓存
	public void clearCache(){
		hashRefs.clear();
		// After the table is cleared, the VM is asked to collect garbage and run finalizers so
		// released bitmaps can be reclaimed sooner.
		System.gc();
		System.runFinalization();
	}

}
