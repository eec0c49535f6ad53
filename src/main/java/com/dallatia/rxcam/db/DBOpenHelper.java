/*
 * Opens the device database at a path fixed when the class loads and migrates its schema up to
 * version 9. onUpgrade chooses its steps from the stored version. Most steps add columns with
 * ALTER TABLE, and for version 5 only, dvr_usr is rebuilt through a temporary table. onCreate only
 * logs and creates no tables.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
   private static final String TAG = "DBOpenHelper";
   /**
    * Evaluated once at class load from ApplicationAttr.getEyehomedbdir(); if that is still null,
    * the name becomes "nullequipment.db".
    */
   public static String DATABASE_NAME = ApplicationAttr.getEyehomedbdir() + "equipment.db";
   private static final int dbVersion = 9;

   public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
   }

   public DBOpenHelper(Context context) {
      // Uses the fixed name and version 9, so opening a file with a lower stored version calls
      // onUpgrade.
      super(context, DATABASE_NAME, null, dbVersion);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      Log.i(TAG, "SQLiteOpenHelper create");

   }

   @Override
   public void onOpen(SQLiteDatabase db) {
      super.onOpen(db);
      Log.i(TAG, "SQLiteOpenHelper onOpen");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Cursor cursor = null;
      Log.e(TAG, "onUpgrade: ===============oldVersion=" + oldVersion);
      Log.e(TAG, "onUpgrade: ===============newVersion=" + newVersion);
      // The first two branches exclude each other, while the later ifs accumulate. From version 3
      // it runs this branch and then the 6, 7 and 8 steps; from 4 it runs only those three; from 8
      // it runs only the last.
      if (oldVersion < 4) { // 如果旧版本的数据库小于4
         String sql = "alter table dvr_usr add column ddnsid int;";
         String sql2 = "alter table dvr_usr add column useddnsid int default 0;";
         db.execSQL(sql);
         db.execSQL(sql2);
      } else if (oldVersion == 5) {
         // The rebuild goes rename, recreate, copy, drop. The new table fixes the column set and
         // defaults, including a port default taken from PORT_DEF_VALUE.
         String sql = " alter table dvr_usr rename to temp ;";
         String sql2 = "create  table " + "dvr_usr(id integer PRIMARY KEY AUTOINCREMENT,"
               + "devicename TEXT ," + "deviceip varchar(100)," + "deviceport int DEFAULT "
               + ApplicationAttr.PORT_DEF_VALUE + "," + "usrname varchar(20) DEFAULT 'admin',"
               + "usrpwd varchar(20) DEFAULT ''," + "chnum int DEFAULT 4 ," + "ddnsid int ,"
               + "useddnsid int DEFAULT 0 );";
         db.execSQL(sql);
         db.execSQL(sql2);

         cursor = db.rawQuery("select * from temp ", null);
         if (cursor != null && cursor.getCount() >= 1) {// 如果游标不为空
            while (cursor.moveToNext()) {
               // Copies temp columns 1 to 8 by position and passes null for id, so AUTOINCREMENT
               // assigns new ids; temp must keep the same column order.
               sql = "insert into dvr_usr values(null,?,?,?,?,?,?,?,?); ";
               db.execSQL(sql, new Object[] { cursor.getString(1), cursor.getString(2),
                     cursor.getInt(3), cursor.getString(4), cursor.getString(5),
                     cursor.getInt(6), cursor.getString(7), cursor.getInt(8) });
            }
         }
         if (cursor != null) {
            cursor.close();
         }
         sql = "drop table temp ;";
         db.execSQL(sql);
      }

      if (oldVersion <= 6) {
         String sql = "alter table dvr_usr add column pushid varchar(20) DEFAULT '';";
         String sql2 = "alter table dvr_usr add column usedpush int default 0;";
         db.execSQL(sql);
         db.execSQL(sql2);
      }

      if (oldVersion <= 7) {
         String sql = "alter table channelinfo add column favorite int default 0;";
         String sql2 = "alter table videos add column imagename varchar(100) DEFAULT '';";
         db.execSQL(sql);
         db.execSQL(sql2);
      }

      // Brings a version 8 database to 9 by adding the push platform, push type and MAC address
      // columns.
      if (oldVersion <= 8) {
         String sql = "alter table dvr_usr add column pushplatform int default 0;";
         String sql2 = "alter table dvr_usr add column pushtype int default -1;";
         db.execSQL(sql);
         db.execSQL(sql2);
         db.execSQL("alter table dvr_usr add column macaddr varchar(20) default '';");
      }

   }
}
