/*
 * Copies a bundled raw database resource into a directory on external storage the first time it is
 * needed, then opens it from there with SQLiteDatabase. The paths are built once, when the class
 * loads.
 */
package com.solretia.tma.gtx.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.solretia.tma.gtx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DbManager {
	/** 数据库名称 */
	public static String db_name="place151217.db";
	/** 数据库目录 */
	public static String package_p=  Environment.getExternalStorageDirectory().getAbsolutePath() + "/dicitonary";
	public static String path_name=package_p+"/"+db_name;
	public SQLiteDatabase db;
	public Context context;
	/** 初始化数据库 */
	public static SQLiteDatabase init_db(Context context,boolean islocal){
		File file=new File(package_p+"/"+db_name);	
		// Copies only when the file is missing, so an existing copy is never refreshed; an open
		// database is returned only when islocal is true, otherwise null after any copy.
		if(!file.exists()){
			create_db(context);
		}
			if(islocal){
				return SQLiteDatabase.openOrCreateDatabase(path_name, null);
			}
		return null;
	}

	// 加载数据库文件
	public static void create_db(Context context) {
		try {
			File dir = new File(package_p);
			// 目录不存在则创建
			if (!new File(package_p).exists()) {
				// mkdir creates only the last directory level.
				dir.mkdir();
			}			
			InputStream is = context.getResources().openRawResource(R.raw.db_weather); //欲导入的数据库  
			// Overwrites any file already at path_name.
			FileOutputStream fos = new FileOutputStream(path_name);  
			byte[] buffer = new byte[is.available()];  
			int count = 0;  
			while ((count = is.read(buffer)) > 0) {  
			 fos.write(buffer, 0, count);  
			}  
			is.close();  
			fos.close();  
		
		} catch (Exception e) {
			// Every exception is printed and swallowed, so a failed copy is not reported to
			// init_db.
			e.printStackTrace();
		}
	}
}
