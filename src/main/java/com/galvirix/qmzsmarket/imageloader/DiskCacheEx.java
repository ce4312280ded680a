/*
 * Maps an image key plus a requested width and height to a file under a hidden .cache directory,
 * and reads bitmaps back from those files. Init must run first to set the root. Until then every
 * path lookup returns null, so loads miss and existence checks report false. The key, width and
 * height are hashed together with MD5, so the same image requested at two sizes is stored in two
 * separate files. instance() lazily creates one instance for the whole process.
 */
package com.galvirix.qmzsmarket.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class DiskCacheEx {
	private static DiskCacheEx m_instance;
	private String m_szRootDir;
	
	private DiskCacheEx() {
		
	}
	//==============================
	public static DiskCacheEx instance() {
		if (m_instance == null) {
			m_instance = new DiskCacheEx();
		}
		return m_instance;
	}
	//==============================
	public boolean Init(String szCacheRootDir) {
		// The root is created with a single-level mkdir before root/.cache is prepared, because
		// CheckAndPrepairDir also creates only the last path level. The method returns whether
		// .cache ended up as a directory. An empty or null root returns false and leaves any
		// earlier root in place.
		if (ImageLoaderCore.IsEmptyString(szCacheRootDir)) {
			return false;
		}
		File file = new File(szCacheRootDir);
		if (!file.exists()) {
			file.mkdir();
		}
		m_szRootDir = szCacheRootDir + "/.cache";
		return ImageLoaderCore.CheckAndPrepairDir(m_szRootDir);
	}
	//==============================
	public static String toMD5(String strText){
		String hash = null; 
		 try { 
			 MessageDigest md = MessageDigest.getInstance("MD5"); 
			 // getBytes uses the platform default charset, so a key with non-ASCII characters
			 // hashes according to that charset.
			 md.update(strText.getBytes()); 
			 byte[] bytes = md.digest();  
			 StringBuffer sb = new StringBuffer(); 
			 for (byte b: bytes) // 将每个字节当做一个整数并转换成适当的十六进制表示形式  
			 { 
				 // Masking with 0xff turns a negative byte such as -1 into 255, which formats as
				 // "ff"; the 16 digest bytes give a 32-character hex name.
				 int val = b & 0xff; 
				 sb.append(String.format("%02x", val)); 
			 }  
			 hash = sb.toString(); 
		 } catch (Exception e) { 
			 e.printStackTrace(); 
			 // Any failure, such as a null text, returns null instead of a hash.
			 hash =null; 
		 }
		 return hash;
	}
	//==============================
	public static boolean IsEmptyString(String str) {
		return ImageLoaderCore.IsEmptyString(str);
	}
	//==============================
	public String GetCacheFilePath(String strCacheKey, int maxWidth, int maxHeight) {
		if (IsEmptyString(strCacheKey) || m_szRootDir == null) {
			return null;
		}
		// For key "a" at 100 by 200 the hashed string is "a_100_200", and the file is stored as
		// root/.cache/<32 hex digits>.0.
		String szKey = String.format("%s_%d_%d", strCacheKey, maxWidth, maxHeight);
		String md5 = toMD5(szKey);
		String szFile = m_szRootDir;
		szFile += "/";
		szFile += md5;
		szFile += ".0";
		return szFile;
	}
	//==============================
	public static Bitmap LoadFromFile(File file) {
		if (file == null)
			return null;
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream fis = new FileInputStream(file);
			// Decodes the whole file without sampling. An IOException or OutOfMemoryError returns
			// null, as does a file the decoder cannot read.
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();		
			return bitmap;
		} catch (IOException e) {
		} catch(OutOfMemoryError oom) {
			Log.e("DiskCacheEx", "LoadFromFile------------------------------------->OutOfMemoryError");
		}
		return null;
	}
	//==============================
	public static Bitmap LoadFromFile(String filename) {
		if (IsEmptyString(filename)) {
			return null;
		}
		return LoadFromFile(new File(filename));
	}
	//==============================
	public Bitmap LoadCachedBitmapFromUri(String szCacheKey, int maxWidth, int maxHeight) {
		if (IsEmptyString(szCacheKey)) {
			return null;
		}
		// Width and height only choose which cache file is read; the bitmap comes back at whatever
		// size was stored.
		String szCacheFile = GetCacheFilePath(szCacheKey, maxWidth, maxHeight);
		if (IsEmptyString(szCacheFile)) {
			return null;
		}
		return LoadFromFile(szCacheFile);
	}
	//==============================
	public File GetCacheFile(String strCacheKey, int maxWidth, int maxHeight) {
		if (IsEmptyString(strCacheKey)) {
			return null;
		}
		String szCacheFile = GetCacheFilePath(strCacheKey, maxWidth, maxHeight);
		if (IsEmptyString(szCacheFile)) {
			return null;
		}
		// Returns the File only when it already exists, so callers get null both for a miss and
		// for an uninitialised cache.
		File file = new File(szCacheFile);
		if (file != null && file.exists()) {
			return file;
		}
		return null;
	}
	//==============================
	public boolean HasCacheData(String strCacheKey, int maxWidth, int maxHeight) {
		if (IsEmptyString(strCacheKey)) {
			return false;
		}
		String szCacheFile = GetCacheFilePath(strCacheKey, maxWidth, maxHeight);
		if (IsEmptyString(szCacheFile)) {
			return false;
		}
		File file = new File(szCacheFile);
		return file.exists();
	}
	//==============================
	public boolean Save(String Uri, Bitmap bitmap) {
		return true;
	}
}
