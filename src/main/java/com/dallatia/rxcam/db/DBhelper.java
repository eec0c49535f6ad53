/*
 * Wraps one writable SQLite database that stores device records (dvr_usr), favorite channels
 * (channelinfo), saved pictures and videos (images, videos) and alarm notifications
 * (alarminfolist). Callers reach it through getInstance, which opens the database once; destroy
 * closes it and drops the shared instance, so the next getInstance opens it again. Device rows are
 * read mostly by column position into EyeHomeDevice objects. Media rows are grouped by device and
 * by the date parts of their file names into GroupInfo/ChildInfo trees. Channel lists merge names
 * fetched from SCDevice with the favorite flags kept in channelinfo.
 */
package com.dallatia.rxcam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.AlarmInfo;
import com.dallatia.rxcam.viewdata.ChannelName;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class DBhelper {
    private static final String TAG = "DBhelper";
    /**
     * Kept for opening the helper, reading string resources, looking up devices and logging them
     * in; destroy sets it to null.
     */
    private Context context;
    /**
     * Stays null if opening failed in the constructor, and is set back to null by destroy.
     */
    private SQLiteDatabase db = null;
    private SQLiteOpenHelper dbOpenHelper = null;

    /**
     * Sets the database directory through AppUtil first when ApplicationAttr has none, so the
     * helper opens the file in the expected place. On SQLiteException it only shows a toast,
     * leaving db null for every later call.
     */
    private DBhelper(Context context) {
        this.context = context;
        try {
            if (ApplicationAttr.getEyehomedbdir() == null)
                AppUtil.initDBPath(context);

            this.dbOpenHelper = new DBOpenHelper(this.context);
            this.db = this.dbOpenHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            Toast.makeText(context, "open database failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The one shared instance; it keeps the Context of whichever caller created it first.
     */
    private static DBhelper dbHelper = null;

    /**
     * Synchronized so two threads calling this first cannot build two instances; after the first
     * call the context argument is ignored.
     */
    public static synchronized DBhelper getInstance(Context context) {
        if (dbHelper == null)
            dbHelper = new DBhelper(context);
        return dbHelper;
    }

    public SQLiteDatabase getSqlDB() {
        return db;
    }

    /**
     * Closes the database before its helper, then clears the shared instance so a later
     * getInstance builds a fresh one; code still holding this object sees a null db afterwards.
     */
    public void destroy() {
        if (db != null) {
            db.close();
            db = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }

        if (dbHelper != null)
            dbHelper = null;

        if (context != null)
            context = null;
    }

    /**
     * Returns null both for an empty table and for a failed query, where getDeviceList returns an
     * empty list; the array is sized from the row count, so each row fills exactly one slot.
     */
    public EyeHomeDevice[] getAllDevices() {
        if (db == null) {
            System.err.println("DB invalid status");
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from dvr_usr ", null);
        } catch (Exception e) {
            return null;
        }
        if (cursor == null)
            return null;
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        EyeHomeDevice mDevices[];
        mDevices = new EyeHomeDevice[cursor.getCount()];
        int index = 0;

        // Only the name and channel-count columns are found by name; the rest are read by
        // position, so dvr_usr must keep id at 0, IP at 2, port at 3, user at 4, password at 5,
        // DDNS id at 7, DDNS flag at 8, push id at 9, push flag at 10 and push type at 12.
        int deviceNameIndex = cursor.getColumnIndex("devicename");
        int channelNumIndex = cursor.getColumnIndex("chnum");

        while (cursor.moveToNext()) {
            EyeHomeDevice device = new EyeHomeDevice();
            device.setDvrId(cursor.getInt(0));
            device.setDeviceName(cursor.getString(deviceNameIndex));
            device.setDeviceIP(cursor.getString(2));
            device.setDevicePort(cursor.getInt(3));
            device.setUsrName(cursor.getString(4));
            device.setUsrPassword(cursor.getString(5));
            device.setChannelNum(cursor.getInt(channelNumIndex));
            device.setDdnsid(cursor.getString(7));
            int ddns_flag = cursor.getInt(8);
            device.setPushId(cursor.getString(9));
            // The P2P type is derived from the value read into the push id, by passing it to
            // AppUtil.checkDDNSIDType.
            int ddnsType = AppUtil.checkDDNSIDType(device.getPushId());
            device.setP2pType(ddnsType);

            // Flags are stored as integers and only an exact 1 counts as true, so 0 or any other
            // value reads as false.
            if (cursor.getInt(10) == 1)
                device.setUsedPush(true);
            else
                device.setUsedPush(false);

            if (ddns_flag == 1)
                device.setUseDDNSid(true);
            else
                device.setUseDDNSid(false);

            device.setPushType(cursor.getInt(12));

            mDevices[index] = device;
            index++;
        }
        cursor.close();
        return mDevices;
    }

    /**
     * Same row-to-device mapping as getAllDevices, but every failure or empty result yields an
     * empty list rather than null.
     */
    public List<EyeHomeDevice> getDeviceList() {
        List<EyeHomeDevice> data = new ArrayList<EyeHomeDevice>();

        if (db == null) {
            System.err.println("DB invalid status");
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from dvr_usr ", null);
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
        if (cursor == null)
            return data;
        if (cursor.getCount() == 0) {
            cursor.close();
            return data;
        }

        int deviceNameIndex = cursor.getColumnIndex("devicename");
        int channelNumIndex = cursor.getColumnIndex("chnum");

        while (cursor.moveToNext()) {
            EyeHomeDevice device = new EyeHomeDevice();
            device.setDvrId(cursor.getInt(0));
            device.setDeviceName(cursor.getString(deviceNameIndex));
            device.setDeviceIP(cursor.getString(2));
            device.setDevicePort(cursor.getInt(3));
            device.setUsrName(cursor.getString(4));
            device.setUsrPassword(cursor.getString(5));
            device.setChannelNum(cursor.getInt(channelNumIndex));
            device.setDdnsid(cursor.getString(7));
            int ddns_flag = cursor.getInt(8);
            device.setPushId(cursor.getString(9));
            int ddnsType = AppUtil.checkDDNSIDType(device.getPushId());
            device.setP2pType(ddnsType);

            if (cursor.getInt(10) == 1)
                device.setUsedPush(true);
            else
                device.setUsedPush(false);

            if (ddns_flag == 1)
                device.setUseDDNSid(true);
            else
                device.setUseDDNSid(false);

            device.setPushType(cursor.getInt(12));

            data.add(device);
        }
        cursor.close();
        return data;
    }

    /**
     * Returns -1 when the query throws or no row matches; if several rows share the name, the loop
     * leaves the id of the last row read, e.g. ids 3 and 7 give 7.
     */
    public int getDBid(String devName) {
        // Escaped because the name is placed inside single quotes in the SQL text.
        devName = AppUtil.sqliteEscape(devName);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from dvr_usr where devicename='" + devName + "'", null);
        } catch (Exception e) {
            return -1;
        }

        if (cursor == null)
            return -1;

        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        }

        int id = 0;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();

        return id;
    }

    /**
     * A count(*) query always returns one row, so the answer comes from its value: 0 gives false,
     * 1 or more gives true.
     */
    public boolean isDeviceNameDuplicate(String devName) {
        String sql = "select count(*) from dvr_usr where devicename='" + AppUtil.sqliteEscape(devName) + "'";
        Cursor cursor = null;
        cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            if (cursor.getInt(0) >= 1) {
                cursor.close();
                return true;
            }
        }

        if (cursor != null)
            cursor.close();
        return false;
    }

    /**
     * The password is a bound argument while the id goes into the text as a quoted literal;
     * String.valueOf turns a null password into the text "null".
     */
    public void updataPasswd(String passwd, int id) {
        String sql = "update dvr_usr set usrpwd=? where id='" + id + "'";
        db.execSQL(sql, new Object[]{String.valueOf(passwd)});
    }

    /**
     * Channels are stored one-based, so ch 0 is saved as '1'; the two names are bound into the
     * last two columns of the positional insert, after an auto id and the escaped device name.
     */
    public void saveRecord(String dev, int ch, String name, String filename) {
        String sql = "insert into videos values(null, '" + AppUtil.sqliteEscape(dev) + "', '" + (ch + 1) + "', ?, ?)";
        db.execSQL(sql, new Object[]{String.valueOf(name), String.valueOf(filename)});
    }

    /**
     * Rewrites every videos row of the old device name, keeping saved videos attached to a renamed
     * device.
     */
    public void updataVideoName(String newName, String oldName) {
        String sql = "update videos set devicename=? where devicename=?";
        db.execSQL(sql, new Object[]{String.valueOf(newName), String.valueOf(oldName)});
    }

    /**
     * Removes only the row whose device name and video file name both match.
     */
    public void deleteRecord(String name, String videoFileName) {
        String sql = "delete from videos where devicename='" + AppUtil.sqliteEscape(name) + "' and videoname=?";
        db.execSQL(sql, new Object[]{String.valueOf(videoFileName)});
    }

    /**
     * Removes the device row and all its channelinfo rows, favorites included; rows in images and
     * videos are left as they are.
     */
    public void delDevice(String devicename) {
        devicename = AppUtil.sqliteEscape(devicename);
        db.execSQL("delete from dvr_usr where devicename='" + devicename + "'");
        db.execSQL("delete from channelinfo where devicename='" + devicename + "'");
    }

    /**
     * A negative ch stores an empty channel string, otherwise the one-based number, so ch 2 stores
     * '3'; the picture name is placed into the SQL text as a quoted literal.
     */
    public void savePicture(String dev, int ch, String name) {
        String channelNumStr = "";
        if (ch >= 0)
            channelNumStr += (ch + 1);

        String sql = "insert into images values(null, '" + AppUtil.sqliteEscape(dev) + "', '" + channelNumStr + "', '" + name
                + "')";
        db.execSQL(sql);
    }

    /**
     * Same renaming as updataVideoName, applied to the images table.
     */
    public void updataPictureName(String newName, String oldName) {
        String sql = "update images set devicename=? where devicename=?";
        db.execSQL(sql, new Object[]{String.valueOf(newName), String.valueOf(oldName)});
    }

    public void deletePicture(String name, String pictureFileName) {
        String sql = "delete from images where devicename='" + AppUtil.sqliteEscape(name) + "' and imagename=?";
        db.execSQL(sql, new Object[]{String.valueOf(pictureFileName)});
    }

    /**
     * Returns null when no device array is given; otherwise one entry per channelinfo row whose
     * favorite flag is 1, with devices lacking such rows skipped.
     */
    public List<ChildInfo> loadFavoriteChannels(EyeHomeDevice[] mDevices) {
        List<ChildInfo> list = new ArrayList<ChildInfo>();

        if (mDevices == null)
            return null;

        for (EyeHomeDevice device : mDevices) {
            String devName = device.getDeviceName();
            String sql = "select chnum, favorite from channelinfo where devicename='" + AppUtil.sqliteEscape(devName) + "'";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor == null)
                continue;

            if (cursor.getCount() == 0) {
                cursor.close();
                continue;
            }

            while (cursor.moveToNext()) {
                // 将查询到的数据填充到界面
                ChildInfo info;
                int channelID = cursor.getInt(0);
                int favoriteFlag = cursor.getInt(1);
                String channelName = null;
                if (favoriteFlag == 1) {
                    // Channel ids are zero-based and shown one-based with two digits, so id 8
                    // becomes "09" and id 9 becomes "10".
                    if (channelID < 9) {
                        channelName = devName + "-" + context.getString(R.string.channel) + " 0" + (channelID + 1);
                    } else {
                        channelName = devName + "-" + context.getString(R.string.channel) + " " + (channelID + 1);
                    }

                    info = new ChildInfo(devName, channelName, channelID, null);
                    list.add(info);
                }
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Adds one group per device even when it has no channels, then copies each stored favorite
     * flag onto the child with the same device name and channel id; children with no stored row
     * keep their default flag.
     */
    public List<GroupInfo> loadAllChannelInFavorite(EyeHomeDevice[] mDevices) {
        List<GroupInfo> list = new ArrayList<GroupInfo>();

        if (mDevices == null)
            return null;

        for (EyeHomeDevice device : mDevices) {
            String devName = device.getDeviceName();
            int channelNum = device.getChannelNum();

            GroupInfo info = new GroupInfo(devName);
            // loadChannelInfo always returns a list, possibly empty, so the loop over listChild
            // below can run without a null check.
            List<ChildInfo> listChild = loadChannelInfo(devName, channelNum);
            if (listChild != null && listChild.size() > 0)
                info.getListChilds().addAll(listChild);
            list.add(info);

            String sql = "select devicename, chnum, favorite from channelinfo where devicename='" + AppUtil.sqliteEscape(devName)
                    + "'";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor == null)
                continue;

            if (cursor.getCount() == 0) {
                cursor.close();
                continue;
            }

            while (cursor.moveToNext()) {
                String device_name_Favorite = cursor.getString(0);
                int channelID = cursor.getInt(1);
                int favoriteFlag = cursor.getInt(2);
                for (ChildInfo childInfo : listChild) {
                    if (childInfo.getDeviceName().equals(device_name_Favorite)
                            && childInfo.getChannel() == channelID) {
                        childInfo.setFavoriteFlag(favoriteFlag);
                    }
                }
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Builds one child per channel, from 0 to channelNum - 1, labelled with the name the device
     * reports or a numbered default. It returns an empty list when the device is not logged in or
     * no name list was obtained.
     */
    public List<ChildInfo> loadChannelInfo(String devName, int channelNum) {
        List<ChildInfo> list = new ArrayList<ChildInfo>();

        // The device must be known to DevicesManager under this name; the next line dereferences
        // it.
        EyeHomeDevice device = DevicesManager.getInstance(context).getEyeHomeDeviceByDevName(devName);
        int deviceID = device.getDvrId();
        ArrayList<ChannelName> tmpChName = new ArrayList<ChannelName>();
        // DVR-style names are fetched only when a login response exists and AppUtil reports device
        // type 0; every other case uses getNewChName.
        if (device.getLoginRsp() != null) {
            int deviceType = AppUtil.getDeviceType(device);
            if (deviceType == 0) {
                tmpChName = SCDevice.getInstance().getDVRChName(deviceID);
            } else {
                tmpChName = SCDevice.getInstance().getNewChName(deviceID);
            }
        } else {
            tmpChName = SCDevice.getInstance().getNewChName(deviceID);
        }

        // The names are fetched before this check, but a device that is not logged in still gets
        // an empty list.
        if (!device.isLogined())
            return list;

        if (tmpChName == null)
            return list;
        // tmpChName must hold at least channelNum entries, or get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < channelNum; i++) {

            String sub = String.valueOf(i + 1);
            String channelName = null;
            // Same two-digit rule as loadFavoriteChannels, applied to the one-based number: i 8
            // gives "09", i 9 gives "10".
            if (i + 1 < 10) {
                channelName = context.getString(R.string.channel) + " 0" + sub;

            } else {
                channelName = context.getString(R.string.channel) + " " + sub;
            }

            ChildInfo info = null;
            byte[] temp = tmpChName.get(i).getChannelName();
            // A name that decodes to the empty string falls back to the numbered default label.
            if (!AppUtil.byteToUTF8Str(temp).equals("")) {
                info = new ChildInfo(device.getDeviceName(), AppUtil.byteToUTF8Str(temp), i, null);
            } else {
                info = new ChildInfo(device.getDeviceName(), channelName, i, null);
            }

            list.add(info);
        }

        return list;
    }

    /**
     * True only when a row for this device and channel has favorite=1; any exception gives false,
     * and the finally block closes the cursor on every return path.
     */
    public boolean isFavorite(String devName, int ch) {
        boolean flag = false;

        Cursor cursor = null;

        try {
            String sql = "select * from channelinfo where devicename='" + AppUtil.sqliteEscape(devName) + "' and favorite=1 and chnum=" + ch;
            cursor = db.rawQuery(sql, null);
            if (cursor == null)
                return false;

            if (cursor.getCount() > 0) {
                flag = true;
                return flag;
            } else {
                return flag;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Positional insert: auto id, escaped name, the channel into two columns, six empty strings,
     * then favorite '1'. No existing row is checked, so repeated calls add repeated rows.
     */
    public void saveFavorite(String devName, int channel) {
        devName = AppUtil.sqliteEscape(devName);
        String sql = "insert into channelinfo values(null,'" + devName + "', '" + channel + "', '" + channel + "', '','','','','','','1');";
        db.execSQL(sql);
    }

    /**
     * Renames every channelinfo row of the old device so its favorites follow the rename.
     */
    public void updateFavorite(String newDevName, String oldDevName) {
        String sql = "update channelinfo set devicename='" + AppUtil.sqliteEscape(newDevName) + "' where devicename='" + AppUtil.sqliteEscape(oldDevName) + "'";
        db.execSQL(sql);
    }

    public void deleteAllFavorites(String devName) {
        devName = AppUtil.sqliteEscape(devName);
        db.execSQL("delete from channelinfo where devicename='" + devName + "'");
    }

    /**
     * Removes the rows for one channel of one device, whatever their favorite flag.
     */
    public void deleteFavorite(String devName, int channel) {
        devName = AppUtil.sqliteEscape(devName);
        db.execSQL("delete from channelinfo where devicename='" + devName + "' and chnum=" + channel);
    }

    /**
     * Grouping by device and image name collapses repeated rows. Returns null for an empty table
     * or on any exception, including a file name getMeidaName cannot split; otherwise the rows are
     * folded into the device/date tree.
     */
    public List<GroupInfo> loadPictureData() {
        Cursor cursor = null;
        List<MediaInfo> dataList = new ArrayList<MediaInfo>();
        try {
            String sql = "select devicename,imagename,channel from images group by devicename,imagename";
            cursor = db.rawQuery(sql, null);
            if (cursor == null)
                return null;

            if (cursor.getCount() == 0)
                return null;

            while (cursor.moveToNext()) {
                String devname = cursor.getString(0);
                String name = cursor.getString(1);
                int channel = cursor.getInt(2);

                // The display name comes from the file name itself, e.g. A_B_C_D_E_F.jpg becomes
                // "A-B-C  D:E:F".
                String showName = getMeidaName(name);
                MediaInfo info = new MediaInfo(devname, channel, showName, name, "");
                dataList.add(info);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return progressMediaInfoData(dataList);
    }

    /**
     * Like loadPictureData, but each row also carries its video file name, and the display name is
     * taken from the image name stored with it.
     */
    public List<GroupInfo> loadLocalVideoData() {
        Cursor cursor = null;
        List<MediaInfo> dataList = new ArrayList<MediaInfo>();
        try {
            String sql = "select devicename,videoname,imagename,channel from videos group by devicename,videoname";
            cursor = db.rawQuery(sql, null);
            if (cursor == null)
                return null;

            if (cursor.getCount() == 0)
                return null;

            while (cursor.moveToNext()) {
                String devname = cursor.getString(0);
                String videoName = cursor.getString(1);
                String imageName = cursor.getString(2);
                int channel = cursor.getInt(3);

                String showName = getMeidaName(imageName);

                MediaInfo info = new MediaInfo(devname, channel, showName, imageName, videoName);
                dataList.add(info);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return progressMediaInfoData(dataList);
    }

    /**
     * Requires a dot and at least six underscore-separated parts before it; otherwise substring or
     * the array index throws, which the calling loader catches and turns into a null result.
     */
    private String getMeidaName(String name) {
        int index = name.indexOf(".");
        String dateStr = name.substring(0, index);
        String[] dateArray = dateStr.split("_");
        String displayName = dateArray[0] + "-" + dateArray[1] + "-" + dateArray[2] + "  " + dateArray[3] + ":"
                + dateArray[4] + ":" + dateArray[5];
        return displayName;
    }

    /**
     * Groups entries by device, then by the first three underscore parts of the file name. It
     * extends the most recently created group and child, not a looked-up one, so entries of one
     * device must arrive together, and within a device, entries with the same date part must too.
     * E.g. dev1 A_B_C, dev1 A_B_C, dev1 A_B_X, dev2 A_B_C yields dev1 with children "A-B-C" (2
     * items) and "A-B-X" (1 item), then dev2 with one child.
     */
    private List<GroupInfo> progressMediaInfoData(List<MediaInfo> lists) {
        List<GroupInfo> listData = new ArrayList<GroupInfo>();
        GroupInfo gInfo = null;
        ChildInfo cInfo = null;
        for (MediaInfo imageInfo : lists) {
            if (!checkListGroupExist(listData, imageInfo.getDeviceName())) {
                gInfo = new GroupInfo(imageInfo.getDeviceName());
                String name = getListChildName(getDateStr(imageInfo.getImageName()));
                cInfo = new ChildInfo(imageInfo.getDeviceName(), name, imageInfo.getChannel(), imageInfo.getImageName());
                cInfo.getMediaInfoList().add(imageInfo);
                listData.add(gInfo);
                gInfo.getListChilds().add(cInfo);
            } else {
                String name = getListChildName(getDateStr(imageInfo.getImageName()));
                // A child created here starts empty; the add below puts the current entry into it.
                if (!checkListChildExist(gInfo.getListChilds(), name)) {
                    cInfo = new ChildInfo(imageInfo.getDeviceName(), name, imageInfo.getChannel(), imageInfo.getImageName());
                    gInfo.getListChilds().add(cInfo);
                }
                cInfo.getMediaInfoList().add(imageInfo);
            }
        }

        return listData;
    }

    /**
     * Children are matched by their display name only.
     */
    private boolean checkListChildExist(List<ChildInfo> childs, String name) {
        boolean flag = false;
        for (ChildInfo child : childs) {
            if (name.equals(child.getName())) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * A name without a dot makes substring throw, which is swallowed, so the result is the empty
     * string.
     */
    private String getDateStr(String name) {
        int index = name.indexOf(".");
        String dateStr = "";
        try {
            dateStr = name.substring(0, index);
        } catch (Exception e) {
        }
        return dateStr;
    }

    /**
     * Needs at least three underscore-separated parts; "A_B_C_D" gives "A-B-C".
     */
    private String getListChildName(String dateStr) {
        String[] dateArray = dateStr.split("_");
        String displayName = dateArray[0] + "-" + dateArray[1] + "-" + dateArray[2];
        return displayName;
    }

    private boolean checkListGroupExist(List<GroupInfo> groupLists, String deviceName) {
        boolean flag = false;
        for (GroupInfo group : groupLists) {
            if (deviceName.equals(group.getDeviceName())) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Name, user and password are escaped into the SQL text, while IP, DDNS id and push id are
     * bound in that order to the three placeholders; useddnsid is written as a bare number.
     */
    public void updateEyeHomeDevice(String devName, String devIP, int devPort, String ddnsid,
                                    String user, String pwd, int channels, int useddnsid, String pushid, int id) {
        devName = AppUtil.sqliteEscape(devName);
        pwd = AppUtil.sqliteEscape(pwd);
        String sqlStr = "update dvr_usr set devicename='" + devName + "',deviceip=?,deviceport='" + devPort + "',"
                + "ddnsid=?,usrname='" + AppUtil.sqliteEscape(user) + "',usrpwd='" + pwd + "',chnum=" + channels + "," +
                "useddnsid=" + useddnsid + ",pushid=? where id='" + id + "'";
        db.execSQL(sqlStr, new Object[]{String.valueOf(devIP), String.valueOf(ddnsid), String.valueOf(pushid)});
    }

    /**
     * Positional insert into dvr_usr: auto id, name, IP, port, user, password, channel count, DDNS
     * id, DDNS flag, push id, then '0' for the push flag and the following column, defen_id in the
     * push-type column, and an empty last column.
     */
    public void insertEyeHomeDevice(String devName, String devIP, int devPort, String ddnsid, String user, String pwd, int channels,
                                    int useddnsid, String pushid, int defen_id) {
        devName = AppUtil.sqliteEscape(devName);
        pwd = AppUtil.sqliteEscape(pwd);
        String sqlStr = "insert into dvr_usr values(null,'" + devName + "',?,'" + devPort
                + "','" + AppUtil.sqliteEscape(user) + "','" + pwd + "','" + channels + "',?,'" + useddnsid + "',?," +
                "'0','0','" + defen_id +
                "',''); ";
        Object[] bindArgs = new Object[]{String.valueOf(devIP), String.valueOf(ddnsid), String.valueOf(pushid)};
        try {
            db.execSQL(sqlStr, bindArgs);
        } catch (Exception e) {
            // restore the database file and retry once
            AppUtil.copyDatabase(context, true);
            db.execSQL(sqlStr, bindArgs);
        }
    }

    /**
     * For each device, inserts a row only when none matches its name, port, user, password, DDNS
     * flag and either DDNS id or IP, depending on that flag. It then reads back the row id into
     * the device, and logs in only devices that were newly inserted.
     */
    public void insertEyeHomeDevices(List<EyeHomeDevice> eyeHomeDevices) {
        if (eyeHomeDevices == null || eyeHomeDevices.size() == 0)
            return;

        int length = eyeHomeDevices.size();
        for (int i = 0; i < length; i++) {
            EyeHomeDevice temp = eyeHomeDevices.get(i);
            Cursor cursor = null;
            boolean isRecordExist = false;
            String useddnsid = "0";
            if (temp.isUseDDNSid()) {
                useddnsid = "1";
            }
            String useUC = "0";
            if (temp.isUsedPush())
                useUC = "1";

            // Order must match the placeholders built below; the sixth value is the DDNS id or the
            // IP, matching the clause the flag chooses.
            String[] param = new String[6];
            param[0] = temp.getDeviceName();
            param[1] = String.valueOf(temp.getDevicePort());
            param[2] = temp.getUsrName();
            param[3] = temp.getUsrPassword();
            param[4] = useddnsid;
            if (temp.isUseDDNSid()) {
                param[5] = temp.getDdnsid();
            } else {
                param[5] = temp.getDeviceIP();
            }
            StringBuffer sb = new StringBuffer();
            sb.append("select * from dvr_usr where devicename= ? ");
            sb.append("and deviceport= ? and usrname = ? and usrpwd = ? and useddnsid= ? ");
            if (temp.isUseDDNSid()) {
                sb.append("and ddnsid = ? ");
            } else {
                sb.append("and deviceip = ? ");
            }

            // 判断是否需要插入
            cursor = db.rawQuery(sb.toString(), param);
            // A null cursor falls to the else branch and counts as existing, so nothing is
            // inserted or logged in for that device.
            if (cursor != null && cursor.getCount() == 0) {
                // Unlike insertEyeHomeDevice, this keeps the device's own push flag and push type
                // and binds all text fields.
                String sqlStr = "insert into dvr_usr values(null,?,?,'"
                        + temp.getDevicePort() + "',?,?,'" + temp.getChannelNum() +
                        "',"
                        + "?,'" + useddnsid + "',?,'" + useUC + "'," + "'0','" + temp.getPushType() +
                        "',''); ";
                db.execSQL(sqlStr, new Object[]{String.valueOf(temp.getDeviceName()), String.valueOf(temp.getDeviceIP()),
                        String.valueOf(temp.getUsrName()), String.valueOf(temp.getUsrPassword()),
                        String.valueOf(temp.getDdnsid()), String.valueOf(temp.getPushId())});
                isRecordExist = false;
            } else {
                isRecordExist = true;
            }

            if (cursor != null) {
                cursor.close();
            }

            // Runs the same lookup again to find the id the new or existing row has; the id is set
            // only when exactly one row matches.
            cursor = db.rawQuery(sb.toString(), param);
            // 插入后获取id值
            if (cursor != null && 1 == cursor.getCount()) {
                while (cursor.moveToNext()) {
                    temp.setDvrId(cursor.getInt(0));
                }
            }

            // 如果插入新数据，开始同步登陆
            if (!isRecordExist) {
                // Runs after the id was read back, so the login uses the device with its database
                // id filled in.
                AppUtil.loginDevices(temp, context);
            }

            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * The push id is bound; the row id goes in as a quoted literal.
     */
    public void updataDevPushID(String pushID, int id) {
        String sql = "update dvr_usr set pushid=? where id='" + id + "'";
        db.execSQL(sql, new Object[]{String.valueOf(pushID)});
    }

    /**
     * Relies on rawQuery throwing when dvr_usr is missing; any exception, including one from a
     * null db, gives false.
     */
    public boolean checkDBTableExist() {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from dvr_usr ", null);
        } catch (Exception e) {
            return false;
        }
        if (cursor != null)
            cursor.close();
        return true;
    }

    /**
     * The push type is written as a quoted literal into the column getPushType reads at position
     * 12.
     */
    public void updataPushType(int push_type, int id) {
        String sql = "update dvr_usr set pushtype='" + push_type + "'where id='" + id + "'";
        db.execSQL(sql);
    }

    /**
     * Returns -1 when the query throws or no row has this id; otherwise the value at column 12 of
     * the last matching row.
     */
    public int getPushType(int id) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from dvr_usr where id='" + id + "'", null);
        } catch (Exception e) {
            return -1;
        }
        if (cursor == null)
            return -1;
        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        }

        int pushType = 0;
        while (cursor.moveToNext()) {
            pushType = cursor.getInt(12);
        }
        cursor.close();
        return pushType;
    }

    /**
     * Columns are given by name, so the order of puts does not matter; play and now times are
     * stored as text, which is why the loader parses them back with Long.parseLong.
     */
    public void saveAlarmInfoList(AlarmInfo ai) {

        if (db == null) {
            System.err.println("DB invalid status");
            return;
        }
        ContentValues values = new ContentValues();

        values.put("devicename", ai.getDeviceName());
        values.put("alarmtypemsg", ai.getAlarmTypeMsg());
        values.put("channel", ai.getChannel());
        values.put("msg", ai.getMsg());
        // ContentValues stores Boolean values as integers, which the loader compares with 1.
        values.put("ispush", ai.isPush());
        values.put("playtime", String.valueOf(ai.getPlayTime()));
        values.put("alarmtype", ai.getAlarmType());
        values.put("isselect", ai.isSelect());
        values.put("pushtype", ai.getPushType());
        values.put("hhddns", ai.getHDDSN());
        values.put("hddmodel", ai.getHDDModel());
        values.put("pushid", ai.getPushId());
        values.put("nowtime", String.valueOf(ai.getNowTime()));
        values.put("event_time", ai.getEvent_time());
        db.insert("alarminfolist", null, values);
    }

    /**
     * Reads every row by position, so these indexes must follow the table's column order; columns
     * 6 and 12 are parsed with Long.parseLong, which throws on null or non-numeric text.
     */
    public List<AlarmInfo> loadLocalALarmInfoList() {
        List<AlarmInfo> lists = new ArrayList<AlarmInfo>();
        AlarmInfo info = null;
        if (db == null) {
            System.err.println("DB invalid status");
            return lists;
        }

        // All-null arguments select every column of every row, in no particular order.
        Cursor cursor = db.query("alarminfolist", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            info = new AlarmInfo(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5) == 1,
                    Long.parseLong(cursor.getString(6)),
                    cursor.getInt(7), cursor.getInt(9), cursor.getString(10), cursor.getString(11));
            info.setSelect(cursor.getInt(8) == 1 ? true : false);
            info.setNowTime(Long.parseLong(cursor.getString(12)));
            info.setPushId(cursor.getString(13));
            info.setEvent_time(cursor.getString(14));
            lists.add(info);
        }

        if (cursor != null)
            cursor.close();

        return lists;
    }

    public void deleteAlarmInfoList(AlarmInfo item) {
        if (db == null) {
            System.err.println("DB invalid status");
            return;
        }
        if (item == null)
            return;

        // An alarm is identified by push id plus play time; every row matching both is deleted.
        db.delete("alarminfolist", "pushid=? and playtime=?", new String[]{item.getPushId(), String.valueOf(item.getPlayTime())});
    }

    public void updateAlarmInfoListSelected(AlarmInfo item) {
        if (db == null) {
            System.err.println("DB invalid status");
            return;
        }
        if (item == null)
            return;

        ContentValues values = new ContentValues();
        values.put("isselect", item.isSelect());
        // Only the selection flag changes; rows are matched the same way as in
        // deleteAlarmInfoList.
        db.update("alarminfolist", values, "pushid = ? and playtime = ? ",
                new String[]{item.getPushId(), String.valueOf(item.getPlayTime())});
    }

    /**
     * Removes every stored alarm carrying this push id; a null id does nothing.
     */
    public void deleteAlarmInfoListByPushId(String pushId) {
        if (db == null) {
            System.err.println("DB invalid status");
            return;
        }
        if (pushId == null)
            return;

        db.delete("alarminfolist", "pushid=?", new String[]{pushId});
    }

    public void deleteAlarmInfoListAll() {
        if (db == null) {
            System.err.println("DB invalid status");
            return;
        }

        db.delete("alarminfolist", null, null);
    }

    /**
     * The MAC address is bound; the row id goes into the SQL text as a quoted literal.
     */
    public void updataDevMacAddr(String macAddr, int id){
        if (db == null) {
            System.err.println("DB invalid status");
            return;
        }
        String sql = "update dvr_usr set macaddr=? where id='" + id + "'";
        db.execSQL(sql, new Object[]{String.valueOf(macAddr)});
    }
}
