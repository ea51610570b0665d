/*
 * Loads bitmaps by name and extracts zip archives. GetBitmapByFileName looks in the app's
 * drawables first and falls back to the shared image cache directory. Unzip copies every entry
 * under a target directory and reports failures only through the log.
 */
package com.belrero.gst.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrero.gst.common.GlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具
 */
public class FileHelper {

	/**
	 * 按名称(无扩展名)取图片: 先找同名 drawable, 再找图片缓存目录下的 name.png; 没有时返回 null
	 */
	public static Bitmap GetBitmapByFileName(Context context, String name) {
		// getIdentifier returns 0 when there is no drawable with this name.
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (resId != 0)
			return BitmapFactory.decodeResource(context.getResources(), resId);
		File file = new File(GlobalData.cachePath, name + ".png");
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * 解压 zip 到目录
	 */
	public static void Unzip(String zipFile, String targetDir) {
		try {
			ZipFile zip = new ZipFile(zipFile);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// Entry names are resolved relative to targetDir, so nested paths recreate the
					// archive's folder structure.
					File out = new File(targetDir, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					// The parent folder is created because an archive can list a file without a
					// separate directory entry for it.
					out.getParentFile().mkdirs();
					InputStream is = zip.getInputStream(entry);
					try {
						FileOutputStream fos = new FileOutputStream(out);
						try {
							byte[] buffer = new byte[4096];
							int len;
							while ((len = is.read(buffer)) != -1)
								fos.write(buffer, 0, len);
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}
				}
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
