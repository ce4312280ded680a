/*
 * Opens the app database, creating its app and game tables the first time the file is made.
 */
package com.galvirix.qmzsmarket.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvirix.qmzsmarket.model.PluginHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    static DataBaseHelper m_Instance = null;

    /**
     * Builds the single instance on the first call from PluginHelper's context and returns that
     * same instance afterwards.
     */
    public static DataBaseHelper GetInstance() {
        if (m_Instance == null) {
            m_Instance = new DataBaseHelper(PluginHelper.getContext());
        }
        return m_Instance;
    }

    //TODO:数据库名称、版本号
    private static final String db_name = "app_infos";
    /**
     * onCreate runs only when the database file does not exist yet; raising this number makes
     * SQLiteOpenHelper call onUpgrade, whose body is empty.
     */
    private static final int version = 1;

    /**
     * SQLite does not enforce the varchar(20) length, so longer names are stored whole; neither
     * table has a key or unique constraint.
     */
    private static final String SQL_CREATE_APPS_TABLE = "CREATE TABLE IF NOT EXISTS app_table("
            + "item_packagename varchar(20), "
            + "item_appname varchar(20), "
            + "item_packageversion varchar(20))";
    private static final String SQL_CREATE_GAMES_TABLE = "CREATE TABLE IF NOT EXISTS game_table("
            + "item_packagename varchar(20), "
            + "item_appname varchar(20), "
            + "item_packageversion varchar(20), "
            + "item_may_pcplay INTEGER ,"
            + "item_detials TEXT )";
    public static final String db_table_apps = "app_table";
    public static final String db_apps_item_packagename = "item_packagename";
    public static final String db_apps_item_appname = "item_appname";
    public static final String db_apps_item_packageversion = "item_packageversion";

    public static final String db_table_games = "game_table";
    /**
     * The game column names match the app ones, so DatasOperateHelper's package-name filter, built
     * from the app column constant, also works on the game table.
     */
    public static final String db_games_item_packagename = "item_packagename";
    public static final String db_games_item_appname = "item_appname";
    public static final String db_games_item_packageversion = "item_packageversion";
    public static final String db_games_item_may_pcplay = "item_may_pcplay";
    public static final String db_games_item_detials = "item_detials";


    private DataBaseHelper(Context context) {
        super(context, db_name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_APPS_TABLE);
        db.execSQL(SQL_CREATE_GAMES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
