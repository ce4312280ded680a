/*
 * Maps one row of the content-provider-backed "packages" table to an object holding an app's id,
 * package name, name, download uri, install or update state and download timings. The static query
 * methods run a ContentResolver query and turn the first row, or every row, into instances through
 * the private cursor reader. Setters change the in-memory Bundle and record the same column in
 * mChangedValues, and commitChange then writes only those columns to the row's item uri, so
 * nothing reaches the database until it is called. setState drives the state machine used by
 * toNextState and toFailedState, stamping timing columns and calling the static listener registry,
 * which createNew also notifies.
 */
package com.galvirix.qmzsmarket.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galvirix.qmzsmarket.Utils.ApkUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.Utils.SQLUtil;
import com.galvirix.qmzsmarket.Utils.StringUtil;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.FileHelper;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class enables easy access to the package information table in
 * the database. It enables you to get the download information of package and
 * to populate the fields of an object that can be written into the database,
 * and read the parameters of the download package information using getter
 * method.
 * 
 */

public class PackageInfos implements BaseColumns {

	/**
	 * MIME type strings for the whole table (dir) and for a single row (item), in the Android
	 * cursor MIME format.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.galvirix.qmzsmarket.packages";
	
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.galvirix.qmzsmarket.packages";
	
	/**
	 * Values stored in COLUMN_DOWNLOAD_TYPE and read back by getDownloadType.
	 */
	public static final int TYPE_DOWNLOAD_NORMAL = 0;
	public static final int TYPE_DOWNLOAD_PATCH = 1;

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(
			PackageInfoProvider.CONTENT_URI, PackageInfos.CONTENT_NAME);

	/**
	 * The table name offered by this provider
	 */
	static final String DB_TABLE = "packages";

	/**
	 * Path segment appended to the provider uri to form CONTENT_URI; being a compile-time constant
	 * it is inlined, so CONTENT_URI sees it even though it is declared later.
	 */
	static final String CONTENT_NAME = "packages";

	// content field and format
	public static final String COLUMN_DATA = "_data";
	
	/**
	 * Declared UNIQUE and NOT NULL in createTable, and used as the key of the listener registry
	 * and by getPackageInfoById.
	 */
	public static final String COLUMN_APP_ID = "app_id";

	public static final String COLUMN_PACKAGE_NAME = "package_name";
	
	public static final String COLUMN_APP_NAME = "app_name";

	public static final String COLUMN_VERSION_CODE = "version_code";

	public static final String COLUMN_DOWNLOAD_URI = "download_uri";

	/**
	 * Holds the PackageState name as text; readers turn it back with PackageState.valueOf, which
	 * throws on any text that is not an enum name.
	 */
	public static final String COLUMN_STATE = "state";
	
	/**
	 * Millisecond timestamp from System.currentTimeMillis, set when a download run starts.
	 */
	public static final String COLUMN_DOWNLOAD_START_TIME = "download_start_time";
	
	/**
	 * Accumulated download duration in milliseconds, summed by calculateDownloadTime over every
	 * run.
	 */
	public static final String COLUMN_DOWNLOAD_TIME = "download_time";
	
	/**
	 * Millisecond timestamp set when the package enters a wait state.
	 */
	public static final String COLUMN_DOWNLOAD_PENDING_TIME = "download_pending_time";
	
	public static final String COLUMN_DOWNLOAD_TYPE = "download_type";
	
	/**
	 * Selection strings that each filter on one column and are paired with a one-element argument
	 * array.
	 */
	static private final String WHERE_APP_ID = SQLUtil.getSelection(COLUMN_APP_ID);
	
	static private final String WHERE_PACKAGE_NAME = SQLUtil.getSelection(COLUMN_PACKAGE_NAME);
	
	static private final String WHERE_DOWNLOAD_URI = SQLUtil.getSelection(COLUMN_DOWNLOAD_URI);
	
	/**
	 * Keys accepted by getString and setString; any other key throws
	 * UnsupportedOperationException. The state and download uri belong to no key set, so only
	 * their own setters change them.
	 */
	private static final HashSet<String> sStringKeys = new HashSet<String>();
	static {
		sStringKeys.add(COLUMN_APP_ID);
		sStringKeys.add(COLUMN_PACKAGE_NAME);
		sStringKeys.add(COLUMN_APP_NAME);
	}
	
	/**
	 * Keys accepted by getLong and setLong.
	 */
	private static final HashSet<String> sLongKeys = new HashSet<String>();
	static {
		sLongKeys.add(_ID);
		sLongKeys.add(COLUMN_DOWNLOAD_START_TIME);
		sLongKeys.add(COLUMN_DOWNLOAD_TIME);
		sLongKeys.add(COLUMN_DOWNLOAD_PENDING_TIME);
	}
	
	/**
	 * Keys accepted by getInt and setInt.
	 */
	private static final HashSet<String> sIntKeys = new HashSet<String>();
	static {
		sIntKeys.add(COLUMN_VERSION_CODE);
		sIntKeys.add(COLUMN_DOWNLOAD_TYPE);
	}
	
	/**
	 * Projection used against the download uri, not against this table.
	 */
	private static final String[] DOWNLOAD_PROJECTION = new String[] {
		COLUMN_DATA,
	};
	
	private static final String[] PACKAGE_STATE_PROJECTION = new String[] { 
		COLUMN_STATE,
	};
	
	private static final String[] APP_NAME_PROJECTION = new String[] { 
		COLUMN_APP_NAME,
	};
	
	/**
	 * create the table for package information
	 *
	 * @param db
	 */
	static void createTable(SQLiteDatabase db) {
		// Builds the column list passed to SQLUtil.createTable.
		StringBuilder sb = new StringBuilder();
		sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// UNIQUE means a second insert with the same app id fails, which is why createNew has a
		// fallback lookup.
		sb.append(COLUMN_APP_ID).append(" TEXT NOT NULL UNIQUE, ");
		sb.append(COLUMN_PACKAGE_NAME).append(" TEXT NOT NULL, ");
		sb.append(COLUMN_APP_NAME).append(" TEXT NOT NULL, ");
		sb.append(COLUMN_VERSION_CODE).append(" INTEGER, ");
		sb.append(COLUMN_DOWNLOAD_URI).append(" TEXT, ");
		// NOT NULL, so createNew always supplies a state and inserts UNKNOW.
		sb.append(COLUMN_STATE).append(" TEXT NOT NULL, ");
		sb.append(COLUMN_DOWNLOAD_START_TIME).append(" LONG, ");
		sb.append(COLUMN_DOWNLOAD_TIME).append(" LONG, ");
		sb.append(COLUMN_DOWNLOAD_PENDING_TIME).append(" LONG, ");
		sb.append(COLUMN_DOWNLOAD_TYPE).append(" INTEGER");
		SQLUtil.createTable(db, DB_TABLE, sb.toString());
	}
	
	/**
	 * In-memory copy of the row: the download uri is kept as a Parcelable and the state as the
	 * enum, whereas the database stores both as text.
	 */
	protected Bundle mValues;

	/**
	 * Pending column writes in database form (state and uri as strings), filled by the setters and
	 * emptied by commitChange.
	 */
	protected ContentValues mChangedValues = new ContentValues();
	
	/**
	 * Static and shared by every instance; one listener per app id, and registering again for the
	 * same id replaces the previous one.
	 */
	private static HashMap<String, PackageListener> listenerMap = new HashMap<String, PackageListener>();
	
	/**
	 * After creating the object of download package information, you need to populate
	 * all the fields, and then commit, database insertion or update operations can be
	 * triggered
	 *
	 * @param id
	 * @param packageName
	 * @param uri
	 * @param state
	 */
	protected PackageInfos(long id, String appId, String packageName,String appName,
			int versionCode, Uri uri,
			PackageState state, long downlStartTime,
			 long pengingTime ,long tTime,
			int downlType) {
		// Fills every column into the Bundle so the getters never hit a missing key.
		mValues = new Bundle();
		mValues.putLong(_ID, id);
		mValues.putString(COLUMN_APP_ID, appId);
		mValues.putString(COLUMN_PACKAGE_NAME, packageName);
		mValues.putString(COLUMN_APP_NAME, appName);
		mValues.putInt(COLUMN_VERSION_CODE, versionCode);
		mValues.putParcelable(COLUMN_DOWNLOAD_URI, uri);
		mValues.putSerializable(COLUMN_STATE, state);
		
		mValues.putLong(COLUMN_DOWNLOAD_START_TIME, downlStartTime);
		mValues.putLong(COLUMN_DOWNLOAD_PENDING_TIME, pengingTime);
		mValues.putLong(COLUMN_DOWNLOAD_TIME, tTime);
		mValues.putInt(COLUMN_DOWNLOAD_TYPE,  downlType) ;
	}
	
	
	
	public Uri getUri() {
		// Item uri of this row, e.g. id 7 gives CONTENT_URI with "/7" appended; commitChange
		// updates through it.
		return ContentUris.withAppendedId(CONTENT_URI, mValues.getLong(_ID));
	}

	/**
	 * A null listener unregisters the app id instead of being stored.
	 */
	public static void setPackageistener(String appId,PackageListener listener){
		if(listener==null){
			removePackageListener(appId);
		}else{
			listenerMap.put(appId, listener);
		}
	}
	public static void removePackageListener(String appId){
		if(listenerMap.containsKey(appId)){
			listenerMap.remove(appId);
		}
	}
	
	public static PackageInfos createNew(ContentResolver resolver,
			String appId, String packageName, String appName) {
		
		// Only the four required columns are inserted; the uri, version and timing columns stay
		// NULL and come back as a null uri when read.
		ContentValues values = new ContentValues();
		values.put(COLUMN_APP_ID, appId);
		values.put(COLUMN_PACKAGE_NAME, packageName);
		values.put(COLUMN_APP_NAME, appName);
		values.put(COLUMN_STATE, PackageState.UNKNOW.toString());
		Uri inserted = resolver.insert(CONTENT_URI, values);
		
		// Listeners are notified before the insert result is checked, so they run even when the
		// insert returned null.
		if(!listenerMap.isEmpty()){
			Collection<PackageListener> c = listenerMap.values();
			Iterator<PackageListener> it = c.iterator();
			while(it.hasNext()){
				PackageListener li = it.next();
				li.onCreateNew(appId);
			}
		}
		// Reads the new row back by its uri. When the insert fails (app_id is UNIQUE), the row is
		// read by package name, and with several rows the first the cursor yields is returned.
		return inserted != null ? getPackageInfo(resolver, inserted) : getPackageInfo(resolver, packageName);
	}

	public void deletePackageInfo(ContentResolver resolver, boolean delFile) {

		if (delFile) {
			// The apk name comes from the package name, e.g. package a.b gives "a.b.apk" in the
			// default download directory; the result of delete is ignored.
			File tempFile = new File(FileHelper.getFileDefaultPath()
					+ File.separator + getPackageName()
					+ ".apk");
			// 删除默认路径下载的apk
			if (tempFile != null) {
				tempFile.delete();
			}
		}
		
		String[] selectionArgs = new String[] { getPackageName() };
		// Matches by package name, so every row with this package name is removed, not only this
		// object's id.
		resolver.delete(CONTENT_URI, WHERE_PACKAGE_NAME, selectionArgs);
	}
	
	/**
	 * Returns the raw stored state of the first matching row, without the installed and file
	 * checks getState applies, or null when no row matches.
	 */
	public static PackageState getPackageState(Context context, String packageName) {
		
		String selection = WHERE_PACKAGE_NAME;
		String[] selectionArgs = new String[] {packageName};
		
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(PackageInfos.CONTENT_URI, 
				PACKAGE_STATE_PROJECTION, selection, selectionArgs, null);
		
		PackageState state = null;
		if (c != null && c.moveToFirst()) {
			state = PackageState.valueOf(c.getString(0));
		}
		
		if (c != null) {
			c.close();
		}
		
		return state;
	}
	
	/**
	 * Reads only the app name of the first row matching the package name; null when none matches.
	 */
	public static String getPackageAppName(Context context, String packageName) {
		String selection = WHERE_PACKAGE_NAME;
		String[] selectionArgs = new String[] {packageName};
		
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(PackageInfos.CONTENT_URI, 
				APP_NAME_PROJECTION, selection, selectionArgs, null);
		
		String appName = null;
		if (c != null && c.moveToFirst()) {
			appName = String.valueOf(c.getString(0));
		}
		
		if (c != null) {
			c.close();
		}
		return appName;
	}

	public static PackageInfos getPackageInfoById(ContentResolver resolver, String appId) {
		// Null or empty ids return null without querying.
		if (StringUtil.isEmpty(appId)) {
			return null;
		}
		return getPackageInfo(resolver, CONTENT_URI, WHERE_APP_ID,
				new String[] { appId });
	}
	
	public static PackageInfos getPackageInfo(ContentResolver resolver, String packageName) {
		if (StringUtil.isEmpty(packageName)) {
			return null;
		}
		return getPackageInfo(resolver, CONTENT_URI, WHERE_PACKAGE_NAME,
				new String[] { packageName });
	}
	
	/**
	 * Shared reader: converts only the first row, returns null when the cursor is null or empty,
	 * and always closes the cursor.
	 */
	private static PackageInfos getPackageInfo(ContentResolver resolver, Uri uri, String selection,
			String[] selectionArgs) {
		
		Cursor c= resolver.query(uri, null, selection, selectionArgs, null);
		PackageInfos infos = null;
		if (c != null && c.moveToFirst()) {
			infos = getPackageInfo(c);
		}
		if (c != null) {
			c.close();
		}
		
		return infos;
	}

	public static PackageInfos getPackageInfo(ContentResolver resolver, Uri uri) {
		// Only single-row item uris are accepted, and the id in the uri selects the row, so no
		// selection is passed.
		if (uri != null && PackageInfoProvider.sUriMatcher.match(uri) == PackageInfoProvider.PACKAGE_ITEM) {
			return getPackageInfo(resolver, uri, null,
					null);
		}
		throw new InvalidParameterException("The Uri must be a package id uri");
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column, so
	 * callers must query every column (null projection).
	 */
	private static PackageInfos getPackageInfo(Cursor cursor) {
		long id = cursor.getLong(cursor
				.getColumnIndexOrThrow(PackageInfos._ID));
		
		String appId = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_APP_ID));
		
		String packageName = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME));
		
		String appName = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_APP_NAME));

		int versionCode = cursor.getInt(cursor
				.getColumnIndexOrThrow(COLUMN_VERSION_CODE));

		String uriString = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_URI));
		Uri uri = null;
		// A NULL or empty stored uri becomes a null Uri rather than an empty one.
		if (!TextUtils.isEmpty(uriString)) {
			uri = Uri.parse(uriString);
		}

		PackageState state = PackageState.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STATE)));
		
		long downlStartTime = cursor.getLong(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_START_TIME));
		long pengingTime = cursor.getLong(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_PENDING_TIME));
		long tTime = cursor.getLong(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_TIME));
		int downlType = cursor.getInt(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_TYPE));
		
		return new PackageInfos(id, appId, packageName,
				appName,versionCode, uri, state, downlStartTime, pengingTime,tTime,
				downlType);
	}
	
	public static PackageInfos getPackageInfoByDownload(ContentResolver resolver, Uri downloadUri) {
		// A null uri throws; otherwise the row is matched on the uri's string form.
		if(downloadUri==null){
			throw new InvalidParameterException("The download Uri // be not null");
		}
		String[] selectionArgs = new String[] {String.valueOf(downloadUri)};
		return getPackageInfo(resolver, CONTENT_URI, WHERE_DOWNLOAD_URI, selectionArgs);
	}
	
	public static PackageInfos[] getPackageInfoWithStates(ContentResolver resolver, PackageState[] states) {
		String where = null;
		String[] whereVals = null;
		// Builds one state condition per entry, e.g. {INSTALL_WAIT, UPDATE_WAIT} gives columns
		// [state, state] and args ["INSTALL_WAIT", "UPDATE_WAIT"] for SQLUtil.getSelectionOr; a
		// null or empty array leaves the query unfiltered.
		if (states != null && states.length > 0) {
			int length = states.length;
			String[] columns = new String[length];
			whereVals = new String[length];
			for (int i = 0; i < length; i++) {
				columns[i] = COLUMN_STATE;
				whereVals[i] = states[i].toString();
			}
			
			where = SQLUtil.getSelectionOr(columns);
		}
		return getPackageInfos(resolver, where, whereVals);
	}
	
	public static PackageInfos[] getPackageInfos(ContentResolver resolver, String selection,
			String[] selectionArgs) {
		// Returns null, not an empty array, when no row matches.
		PackageInfos[] infoArray = null;
		Cursor c = resolver.query(CONTENT_URI, null, selection, selectionArgs, null);
		if (c != null && c.moveToFirst()) {
			int count = c.getCount();
			infoArray = new PackageInfos[count];
			for (int i = 0; i < count; i ++) {
				// Each position is converted in turn, so element i is the cursor's row i.
				c.moveToPosition(i);
				infoArray[i] = getPackageInfo(c);
			}
		}
		
		if (c != null) {
			c.close();
		}
		return infoArray;
	}

	/**
	 * Maps an active or waiting state to its failure state; any other state is left alone. It
	 * works on getState, so an installed package is left alone, and the change stays in memory
	 * until commitChange.
	 */
	public void toFailedState() {
		PackageState state = getState();
		switch (state) {
		case INSTALL_DOWNLOADING:
			setState(PackageState.INSTALL_DOWNLOAD_FAILED);
			break;
		case INSTALL_WAIT:
		case INSTALLING:
			setState(PackageState.INSTALL_FAILED);
			break;
		case UPDATE_DOWNLOADING:
			setState(PackageState.UPDATE_DOWNLOAD_FAILED);
			break;
		case UPDATE_WAIT:
		case UPDATING:
			setState(PackageState.UPDATE_FAILED);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Advances one step along download, wait, install or update, wait, update. For other states
	 * nextState stays null, setState ignores null, and null is returned.
	 */
	public PackageState toNextState() {
		PackageState state = getState();
		PackageState nextState = null;
		switch (state) {
		case INSTALL_DOWNLOADING:
			nextState = PackageState.INSTALL_WAIT;
			// Adds the finished run to the download time before setState moves to the wait state,
			// which then stamps the pending time.
			calculateDownloadTime();
			break;
		case INSTALL_WAIT:
			nextState = PackageState.INSTALLING;
			break;
		case INSTALLING:
			nextState = PackageState.INSTALLED;
			break;
		case UPDATE_DOWNLOADING:
			nextState = PackageState.UPDATE_WAIT;
			calculateDownloadTime();
			break;
		case UPDATE_WAIT:
			nextState = PackageState.UPDATING;
			break;
		case UPDATING:
			nextState = PackageState.UPDATED;
			break;

		default:
			break;
		}
		setState(nextState);
		
		return nextState;
	}
	
	/**
	 * get the file which has just been dowmloaded
	 * @return
	 */
	public File getDownloadedFile(ContentResolver resolver) {
		// Looks up the file path stored in the download row; returns null when there is no uri, no
		// row, an empty path or a query error, which is logged.
		File file = null;
		Uri uri = getDownloadUri();
		if (uri != null) {
			Cursor c = resolver.query(uri,
					DOWNLOAD_PROJECTION, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						String path = c.getString(0);
						if (!TextUtils.isEmpty(path)) {
							file = new File(path);
						}
					}
				} catch (Exception e) {
					LogUtil.logE(e.toString(), e);
				} finally {
					c.close();
				}
			}

		}

		return file;
	}
	
	/**
	 * The getter method of file package download
	 *
	 * @return
	 */
	public Uri getDownloadUri() {
		return mValues.getParcelable(COLUMN_DOWNLOAD_URI);
	}

	/**
	 * The getter method of download package current status
	 *
	 * @return
	 */
	public PackageState getState() {
		// Effective state: an app reported as installed always reads INSTALLED, and INSTALL_WAIT
		// without the apk at the default path reads UNKNOW. The substitution is not written to
		// mValues or the database.
		PackageState s = (PackageState) mValues.getSerializable(COLUMN_STATE);
		
		// 判断本地是否存在
		if (ApkUtil.isAppInstalled(PluginHelper.getContext(), getPackageName())) {
			s=PackageState.INSTALLED;
		}
		
		// 此处作特殊处理， 如果等待安装的包下载文件不存在，则修改其状态为UNKNOW
		if (s == PackageState.INSTALL_WAIT) {
			File localFile = new File(FileHelper.getFileDefaultPath()
					+ File.separator + getPackageName()
					+ ".apk");
			if (!localFile.exists()) {
				s = PackageState.UNKNOW;
			}
		}
		
		return s;
	}
	
	/**
	 * get the value of application's AppId
	 *
	 * @return
	 */
	public String getAppId() {
		return mValues.getString(COLUMN_APP_ID);
	}

	/**
	 * get the value of application's package name
	 *
	 * @return
	 */
	public String getPackageName() {
		return mValues.getString(COLUMN_PACKAGE_NAME);
	}
	
	/**
	 * get the value of application's app name
	 *
	 * @return
	 */
	public String getAppName() {
		return mValues.getString(COLUMN_APP_NAME);
	}

	public long getDownloadStartTime() {
		// Defaults to 0 when the key is absent.
		return mValues.getLong(COLUMN_DOWNLOAD_START_TIME, 0);
	}

	public long getDownloadtime() {
		return mValues.getLong(COLUMN_DOWNLOAD_TIME, 0);
	}

	public long getDownloadPendingTime() {
		return mValues.getLong(COLUMN_DOWNLOAD_PENDING_TIME, 0);
	}
	
	public int getDownloadType() {
		// Returns 0 when the key is absent.
		return mValues.getInt(COLUMN_DOWNLOAD_TYPE);
	}

	public void setDownloadType(int downloadType) {
		// Recorded for commitChange even when unchanged, unlike the generic setters.
		mValues.putInt(COLUMN_DOWNLOAD_TYPE,  downloadType);
		mChangedValues.put(COLUMN_DOWNLOAD_TYPE,  downloadType);
	}

	/**
	 * change the state of this download package information to the new state
	 *
	 * @param state
	 */
	public void setState(PackageState state) {
		// A null state is ignored. The comparison is against the stored state, not getState, so
		// repeating a state stamps no time and fires no callback again.
		if (state != null) {
			PackageState oldState = (PackageState) mValues
					.getSerializable(COLUMN_STATE);
			//只有在状态不相同的情况下才去更改状态
			if (!state.equals(oldState)) {
				mValues.putSerializable(COLUMN_STATE, state);
				mChangedValues.put(COLUMN_STATE, state.toString());
				// 判断是否要去更新相应的时间值
				switch (state) {
				case INSTALL_DOWNLOADING:
				case UPDATE_DOWNLOADING:
					// Marks the start of a download run; resuming from pause sets it again, so
					// calculateDownloadTime counts only the time since the last start.
					setLong(COLUMN_DOWNLOAD_START_TIME, System.currentTimeMillis());
					break;
				case INSTALL_WAIT:
				case UPDATE_WAIT:
					setLong(COLUMN_DOWNLOAD_PENDING_TIME, System.currentTimeMillis());
					break;
				// Notifies every registered listener, with this object's app id, that installation
				// finished.
				case INSTALLED:		//安装成功后回调安装监听
					if(!listenerMap.isEmpty()){
						Collection<PackageListener> c = listenerMap.values();
						Iterator<PackageListener> it = c.iterator();
						while(it.hasNext()){
							PackageListener li = it.next();
							li.onInstall(getAppId());
						}
					}
					break;
				case INSTALL_DOWNLOADING_PAUSED:
				case UPDATE_DOWNLOADING_PAUSED:
					// 计算下载时间
					calculateDownloadTime();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 计算下载时间
	 */
	private void calculateDownloadTime() {
		// Adds the time since the last start to the stored total, e.g. total 5000, start 100000,
		// now 103000 gives 8000; a negative result, as from a clock set back, is clamped to 0.
		long tTime = getDownloadtime() + (System.currentTimeMillis()
				- getDownloadStartTime());
		if (tTime < 0) {
			tTime = 0;
		}
		setLong(PackageInfos.COLUMN_DOWNLOAD_TIME, tTime);
	}

	/**
	 * The setter method to set the package download address, when the address
	 * is empty, it can be used to reset
	 *
	 * @param uri
	 */
	public void setDownloadUri(Uri uri) {
		Uri oldUri = mValues.getParcelable(COLUMN_DOWNLOAD_URI);
		// A null uri is always recorded as a change, so clearing it always writes NULL even if it
		// was already null.
		if (uri == null || !uri.equals(oldUri)) {
			mValues.putParcelable(COLUMN_DOWNLOAD_URI, uri);
			mChangedValues.put(COLUMN_DOWNLOAD_URI, (uri == null ? null:uri.toString()));
		}
	}

	/**
	 * get a long type value of a field
	 *
	 * @param key
	 */
	public long getLong(String key) {
		// Only whitelisted long keys are read; others throw.
		if (sLongKeys.contains(key)) {
			return mValues.getLong(key);
		}
		
		throw new UnsupportedOperationException("Key not supported: " + key);
	}
	
	/**
	 * set a long type value of a field
	 *
	 * @param key
	 */
	public void setLong(String key, long val) {
		if (sLongKeys.contains(key)) {
			// Records a change only when the value differs, so commitChange writes nothing for
			// unchanged fields.
			long oldVal = mValues.getLong(key);
			if (oldVal != val) {
				mValues.putLong(key, val);
				mChangedValues.put(key, val);
			}
			return;
		}
		
		throw new UnsupportedOperationException("Key not supported: " + key);
	}

	/**
	 * get a String type value of a field
	 *
	 * @param key
	 */
	public String getString(String key) {
		if (sStringKeys.contains(key)) {
			return mValues.getString(key);
		}
		
		throw new UnsupportedOperationException("Key not supported: " + key);
	}
	
	/**
	 * set a String type value of a field
	 *
	 * @param key
	 */
	public void setString(String key, String val) {
		if (sStringKeys.contains(key)) {
			String oldVal = mValues.getString(key);
			// TextUtils.equals treats two nulls as equal, so setting null over null records no
			// change.
			if (!TextUtils.equals(oldVal, val)) {
				mValues.putString(key, val);
				mChangedValues.put(key, val);
			}
			return;
		}
		
		throw new UnsupportedOperationException("Key not supported: " + key);
	}

	/**
	 * get a int type value of a field
	 *
	 * @param key
	 */
	public int getInt(String key) {
		if (sIntKeys.contains(key)) {
			return mValues.getInt(key);
		}
		
		throw new UnsupportedOperationException("Key not supported: " + key);
	}
	
	/**
	 * set a int type value of a field
	 *
	 * @param key
	 */
	public void setInt(String key, int val) {
		if (sIntKeys.contains(key)) {
			// Same change-only rule as setLong, for int keys.
			int oldVal = mValues.getInt(key);
			if (oldVal != val) {
				mValues.putInt(key, val);
				mChangedValues.put(key, val);
			}
			return;
		}
		
		throw new UnsupportedOperationException("Key not supported: " + key);
	}

	/**
	 * put the modified field into the database
	 *
	 * @param resolver
	 */
	public void commitChange(ContentResolver resolver) {
		// Skips the update when nothing changed; otherwise writes only the changed columns to this
		// row and clears them, whatever the update returned.
		if (mChangedValues.size() > 0) {
			resolver.update(PackageInfos.this.getUri(), mChangedValues, null,
					null);
			mChangedValues.clear();
		}
	}
	
	/**
	 * True only for the two active download states.
	 */
	public static boolean isStatusDownloading(PackageState state) {
		return state == PackageState.INSTALL_DOWNLOADING
				|| state == PackageState.UPDATE_DOWNLOADING;
	}
	
	/**
	 * True only for the two paused download states.
	 */
	public static boolean isStatusDownloadPaused(PackageState state) {
		return state == PackageState.INSTALL_DOWNLOADING_PAUSED
				|| state ==PackageState.UPDATE_DOWNLOADING_PAUSED;
				
	}
	
	/**
	 * False only for active downloads and wait states; every other state, null included, allows a
	 * new download.
	 */
	public static boolean isStatusCanDownload(PackageState state) {
		return state != PackageState.INSTALL_DOWNLOADING
				&& state != PackageState.INSTALL_WAIT
				&& state != PackageState.UPDATE_DOWNLOADING
				&& state != PackageState.UPDATE_WAIT;
	}
	
	/**
	 * True only for the two wait states; null gives false.
	 */
	public static boolean isStatusCanInstall(PackageState state) {
		return (state != null) && (state == PackageState.INSTALL_WAIT || state == PackageState.UPDATE_WAIT);
	}

	/**
	 * Same lookup as getPackageInfo by package name, taking the resolver from the context.
	 */
	public static PackageInfos getPackageInfos(Context context, String packageName) {
		return PackageInfos.getPackageInfo(context.getContentResolver(), packageName);
	}
}
