/*
 * Opens the app's SQLite database through ORMLite and keeps its schema in step with the version
 * constant. On first open, onCreate builds the tables from the annotated data classes. When the
 * stored version is lower than the code's version, onUpgrade drops the tables and builds them
 * again, so every cached row is lost on upgrade. Both paths end in createTables, which uses
 * create-if-not-exists, so it can run against tables that already exist.
 */
package com.raltetix.news.harb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.data.ClassifyRelation;
import com.raltetix.news.harb.data.DisposeNewsContent;
import com.raltetix.news.harb.data.FavoriteInfo;
import com.raltetix.news.harb.data.FavoriteNews;
import com.raltetix.news.harb.data.FavoriteService;
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.data.NewsColumn;
import com.raltetix.news.harb.data.NewsColumnRelation;
import com.raltetix.news.harb.data.NewsContent;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.NewsPhotoRelation;
import com.raltetix.news.harb.data.NewsRead;
import com.raltetix.news.harb.data.NewsRelation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库操作(创建、升级)
 *
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name of the database; changing it makes the app open a new, empty database file instead
     * of the existing one.
     */
    private final static String name = "AheadNews280.db";
    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade,
     * which wipes and rebuilds all tables.
     */
    private final static int version = 7;

    public DatabaseHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        createTables(sqLiteDatabase, connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The wipe runs only when the version rises, for example a stored 6 against the current 7.
        if (newVersion > oldVersion) {
            delTable(sqLiteDatabase, connectionSource);
        }
    }

    /**
     * Drops each table by name, using IF EXISTS so that a table absent from the current schema
     * does not stop the sequence, then calls createTables to rebuild. It is public, so calling it
     * outside an upgrade also empties every table.
     */
    public void delTable(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS News");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NewsPhoto");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NewsPhotoRelation");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NewsRead");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NewsRelation");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NewsColumnRelation");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FavoriteNews");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Article");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Classify");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ClassifyRelation");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NewsColumn");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NewsDetail");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DisposeNews");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FavoriteService");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FavoriteInfo");
        createTables(sqLiteDatabase, connectionSource);
    }

    /**
     * Creates one table per data class. A SQLException skips the creations left in the block and
     * is only printed, so the caller is not told and the tables after the failing one are not
     * created.
     */
    private void createTables(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, News.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsPhoto.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsPhotoRelation.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsRead.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsRelation.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsColumnRelation.class);
            TableUtils.createTableIfNotExists(connectionSource, FavoriteNews.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsColumn.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsContent.class);
            TableUtils.createTableIfNotExists(connectionSource, DisposeNewsContent.class);
            TableUtils.createTableIfNotExists(connectionSource, FavoriteService.class);
            TableUtils.createTableIfNotExists(connectionSource, FavoriteInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Article.class);
            TableUtils.createTableIfNotExists(connectionSource, ClassifyInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ClassifyRelation.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
