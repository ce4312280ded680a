/*
 * Turns an image uri into a local file or a bitmap, choosing the route by the type UrlParser
 * reports. Http and https uris are streamed into a temp file, which is then renamed to the target
 * path. File paths are decoded as a sampled thumbnail and saved again as JPEG. Package-icon uris
 * load an installed application's icon. Init must run before any network download, because the
 * temp files are created in the .tempdir directory it prepares.
 */
package com.galvirix.qmzsmarket.imageloader;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.galvirix.qmzsmarket.model.PluginHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloaderEx{
    /**
     * Each read from the network stream fills at most this many bytes (4096).
     */
    static final int READ_FILE_BLOCK_SIZE = 1024*4;
	private static String m_szTempDir;
    
	private ImageDownloaderEx() {
		
	}
	//----------------------
	public static boolean Init(String szCacheRootDir) {
		if (ImageLoaderCore.IsEmptyString(szCacheRootDir)) {
			return false;
		}
		File file = new File(szCacheRootDir);
		if (!file.exists()) {
			file.mkdir();
		}
		// As in DiskCacheEx.Init, the root is created first because CheckAndPrepairDir makes only
		// the last path level; an empty root returns false.
		m_szTempDir = szCacheRootDir + "/.tempdir";
		return ImageLoaderCore.CheckAndPrepairDir(m_szTempDir);
	}
	//----------------------
	public static Bitmap SmartDownloadAndLoad(String file_url, String localfile, int maxWidth, int maxHeight) {		
		Bitmap bitmap = null;
		UrlParser.UriType nType = UrlParser.GetUriType(file_url);
		if (nType == UrlParser.UriType.Http || nType == UrlParser.UriType.Https) {
			if (DownloadFromNetwork(file_url, localfile, maxWidth, maxHeight)) {
				// Network images are decoded from the renamed file at full size; width and height
				// are not applied on this path.
				bitmap = ImageHelperEx.LoadImage(localfile);
			}
		} else if (nType == UrlParser.UriType.File) {
			// File sources come back as the sampled, upright thumbnail, which is also written to
			// localfile.
			bitmap = CopyImageToCache(file_url, localfile, maxWidth, maxHeight);
		}
		 else if (nType == UrlParser.UriType.Packgeicon){
				 // For this type the uri string itself is used as the package name; an unknown
				 // package leaves bitmap null.
				 PackageManager pm = PluginHelper.getContext().getPackageManager();
				 ApplicationInfo info = null;
				 
				try {
					info =  pm.getApplicationInfo(file_url, 0);

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (info != null) {
					Drawable defbg_drawable = info.loadIcon(pm);
					bitmap = ImageHelperEx.DrawableToBitmap(defbg_drawable);
				}
		 }
		return bitmap;
	}
	//----------------------
	private static boolean DownloadFromNetwork(String file_url, String localfile, int maxWidth, int maxHeight) {
		try {
			// The transfer goes into a temp file first, so localfile is replaced only after a
			// complete download. If m_szTempDir was never set, new File(null) throws and the
			// method returns false.
			File file = File.createTempFile("temp", ".tmp", new File(m_szTempDir));
			if (InternalDownload(file_url, file, maxWidth, maxHeight)) {
				File local = new File(localfile);
				// An existing target is deleted first because File.renameTo onto an existing file
				// does not succeed on every platform.
				if (local.exists()) {
					local.delete();
				}
				if (file.renameTo(local)) {
					return true;
				}
			}
			// A failed transfer or rename leaves no temp file behind.
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return false;
	}
	//----------------------------------
	private static Bitmap CopyImageToCache(String file_raw, String file_cache, int maxWidth, int maxHeight) {
		if (file_raw == null || file_cache == null) {
			return null;
		}
		
		Bitmap bitmap = ImageHelperEx.LoadThumbnail(file_raw, maxWidth, maxHeight);
		if (bitmap == null) {
			return null;
		}
		
		// The file is saved at JPEG quality 65. A failed save is ignored and the bitmap is still
		// returned.
		ImageHelperEx.SaveAsJpeg(bitmap, file_cache, 65);
		return bitmap;
	}
	//----------------------
	public static boolean SmartDownload(String file_url, String localfile, int maxWidth, int maxHeight) {
		// Uses the same dispatch as SmartDownloadAndLoad but reports only success. A network fetch
		// is not decoded. A file source still is, because the thumbnail is what gets saved.
		// Package-icon and other uris return false.
		boolean result = false;
		UrlParser.UriType nType = UrlParser.GetUriType(file_url);
		if (nType == UrlParser.UriType.Http || nType == UrlParser.UriType.Https) {
			result = DownloadFromNetwork(file_url, localfile, maxWidth, maxHeight);
		} else if (nType == UrlParser.UriType.File) {
			Bitmap bitmap = CopyImageToCache(file_url, localfile, maxWidth, maxHeight);
			if (bitmap != null) {
				result = true;
			}
		}
		return result;
	}
	//----------------------
	private static boolean InternalDownload(String file_url, File localfile, int maxWidth, int maxHeight) {		
		if (file_url == null || localfile == null) {
			return false;
		}
		FileOutputStream output = null;
		InputStream istream = null;
		HttpURLConnection urlConnection = null;
		try {
			output = new FileOutputStream(localfile);
			if (output != null) {
				URL url = new URL(file_url);
				urlConnection = (HttpURLConnection) url.openConnection();
				// HttpURLConnection.getInputStream throws for an HTTP error status, which lands in
				// the catch and returns false.
				istream = urlConnection.getInputStream();
		        byte[] buffer = new byte[READ_FILE_BLOCK_SIZE];
		        int nBlockSize = READ_FILE_BLOCK_SIZE;
		        while (true) {
		        	// read returns -1 only at the end of the stream, so every byte received is
		        	// copied before the loop ends.
		        	int nReadSize = istream.read(buffer, 0, nBlockSize);
	    			if (nReadSize < 0) {
	    				break;
	    			}
	    			output.write(buffer, 0, nReadSize);
		        }
		        output.flush();
	            output.close();
				istream.close();
			}
		} catch (Exception e) {
			// The streams and the connection are closed on the failure path too.
			try {
				if (output != null) output.close();
				if (istream != null) istream.close();
			} catch (Exception ignored) {
			}
			if (urlConnection != null) urlConnection.disconnect();
			return false;
		}
		return true;
	}
	//--------------------------------
	private static File GenerateLocalFile(String dir, String name, String ext) {
		if (name == null || dir == null) {
			return null;
		}
		String filename = dir + name;
		if (ext != null) {
			filename += ext;
		}
		File file = new File(filename);
		int i=1;
		while (file.isFile()) {
			filename = dir + name + "(" + i + ")";
			if (ext != null) {
				filename += ext;
			}
			file = new File(filename);
			i++;
		}
		return file;
	}
}
