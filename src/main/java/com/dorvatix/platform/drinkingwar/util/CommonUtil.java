package com.dorvatix.platform.drinkingwar.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 공통사용 유틸
 */
public class CommonUtil
{
	/**
	 * 임시 이미지파일 생성 
	 * @param bitmap 저장할 비트맵데이터
	 * @param strFilePath 임시파일 경로
	 * @return 생성된 파일, or null when it could not be written
	 */
	public static File SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) 
    {
      File fileCacheItem = new File(strFilePath);
      OutputStream out = null;

      Log.d("JJO_DEBUG", "filePath : " + strFilePath);

      try 
      {
        // createNewFile returns false for an existing file; FileOutputStream then truncates it, so
        // an older file is overwritten.
        fileCacheItem.createNewFile();
        out = new FileOutputStream(fileCacheItem);
        // JPEG at quality 100, the highest setting. compress reports a failed write by returning false.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , out)) fileCacheItem = null;
        out.close();
      }catch (FileNotFoundException e) 
      {
        e.printStackTrace();
        return null;
      }catch (Exception e) 
      {
        e.printStackTrace();
        return null;
      }
      return fileCacheItem;
    }

	/**
	 * 임시파일 저장을 위한 Uri 리턴함수
	 * @return 임시 Uri
	 */
	public static Uri getDrinkingwarFileUri(){
		
		final String DIRECTORY_DATA = "data";
		final String DIRECTORY_DRINKIGNWAR = "drinkingwar";
		final String DIRECTORY_IMAGE = "image";
		
		// Example: with external storage at /sdcard this gives /sdcard/data/drinkingwar/image.
		String directory_path = Environment.getExternalStorageDirectory()  
        + File.separator + DIRECTORY_DATA + File.separator 
        + DIRECTORY_DRINKIGNWAR  + File.separator + DIRECTORY_IMAGE;

		File file = new File(directory_path);
		if( !file.exists())
			file.mkdirs();
		else
			Log.d("JJO_DEBUG", "디렉토리 존재");
		
		// The file name never changes, so each save through this Uri replaces the previous image.
		Uri fileUri = Uri.fromFile(new File(directory_path , "drinkingwar_image.jpg"));
		
		return fileUri;		
	}

	/* 지정 경로의 파일 삭제 */
	public static void FileDelete(String filepath) 
	{
		File file = new File(filepath);
		// A missing path does nothing, and the delete result is only logged.
		if(file.exists()){
		    if(file.delete ()){
		    	Log.d("JJO_DEBUG", "file delete success");
		    }else{
		    	Log.d("JJO_DEBUG", "file delete failed");
		    }
		}
	}	
	
	/**
	 * 구글 애널리틱스 - 이벤트 트랙커
	 * @param cate 이벤트 카테고리
	 * @param action 이벤트 액션
	 */
    public static void sendEventTracker(Activity activity, String cate, String action)
    {
    	// Throws ClassCastException unless the application is a DrinkingWarApplication.
    	Tracker mTracker = ((DrinkingWarApplication)activity.getApplication()).getDefaultTracker();
    	
        mTracker.send(new HitBuilders.EventBuilder()
    	    .setCategory(cate)
    	    .setAction(action)
    	    .build());
    }

	/**
	 * 구글 애널리틱스 -  트랙커
	 * 현재의 화면에 대한 GA 값을 보냄
	 * @param text 화면 이름
	 */
	public static void sendTracker(Activity activity, String text)
	{
		Tracker mTracker = ((DrinkingWarApplication)activity.getApplication()).getDefaultTracker();
    	// The screen name stays set on the tracker, so later hits sent through it carry this name
    	// too.
    	mTracker.setScreenName(text);
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
