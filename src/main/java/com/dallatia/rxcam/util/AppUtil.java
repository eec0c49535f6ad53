/*
 * Static helpers for a camera and DVR client app: they validate text, query network, screen and
 * task state, and name files and channels from device data. Startup runs through startInit, which
 * reads program.properties from the assets into ApplicationAttr paths, creates the data
 * directories, copies the bundled database when it is missing or has no tables, and may swap in a
 * non-NEON ffmpeg library. Device helpers move EyeHomeDevice records between the database,
 * DevicesManager and JSON files, and log devices in on background threads. The shared state is the
 * static mAlertDialog, the isTable flag and the paths kept in ApplicationAttr. The database
 * directory must be set before checkDatabase or copyDatabase build their paths.
 */
package com.dallatia.rxcam.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;

import com.dallatia.rxcam.CpuFeatureDetect;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.service.PushServiceCallBack;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtil {

	/**
	 * Holds at most one alarm dialog. showAlarmDialog closes the previous one through
	 * hidemAlertDialog before storing the new one, so only the latest alarm is on screen.
	 */
	public static AlertDialog mAlertDialog;

	/**
	 * Stays false until initTable runs, then holds whether the screen size class is large or
	 * bigger.
	 */
	public static boolean isTable = false; // 平板 true
	
	public static final boolean IPisCorrect(String ip) {
		String regex = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
		Pattern patt = Pattern.compile(regex);
		Matcher matcher = patt.matcher(ip);
		return matcher.matches();
	}
	/*
	 * 检测网络状态
	 */
	public static final boolean checkNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns isAvailable of the active network only, which is not the same as being
		// connected. When there is no active network it returns false.
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	public static final boolean checkAllNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			// Checks every network the manager reports and returns true at the first one in the
			// CONNECTED state. It returns false when the manager is null or nothing is connected.
			NetworkInfo[] info = manager.getAllNetworkInfo();
			for (int i = 0; i < info.length; i++) {
				NetworkInfo.State state = info[i].getState();
				if (NetworkInfo.State.CONNECTED == state) {
					return true;
				}
			}
		}
		return false;
	}

	public static final String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		// Produces "language-country", for example "zh-CN". When the default locale has no country
		// the result ends with a bare hyphen, such as "en-".
		return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
	}

	public static boolean isLunarSetting() {
		String lanCode = getLocaleLanguage();
		// The null check never fires, because String.format always returns a string. Only the
		// simplified and traditional Chinese locales "zh-CN" and "zh-TW" give true.
		if (lanCode != null
				&& (lanCode.trim().equals("zh-CN") || lanCode.trim().equals(
						"zh-TW")))
			return true;
		else
			return false;
	}

	public static String getMediaFileName(String mediaType, String prefix) {
		// Uses the current local time. Calendar.MONTH is zero-based, hence the +1 on the month.
		Calendar calendar = Calendar.getInstance();
		int year, month, day, hour, minute, second;
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		String formatMonth = String.valueOf(month), formatDay = String
				.valueOf(day), formatHour = String.valueOf(hour), formatMinute = String
				.valueOf(minute), formatSecond = String.valueOf(second);

		// Pads each field to two digits. For example hour 9, minute 5 and second 7 give "09_05_07"
		// at the end of the year_MM_dd_HH_mm_ss stem.
		if (month < 10)
			formatMonth = "0" + month;
		if (day < 10)
			formatDay = "0" + day;
		if (hour < 10)
			formatHour = "0" + hour;
		if (minute < 10)
			formatMinute = "0" + minute;
		if (second < 10)
			formatSecond = "0" + second;

		String name = year + "_" + formatMonth + "_" + formatDay + "_"
				+ formatHour + "_" + formatMinute + "_" + formatSecond;
		// The trimmed prefix goes between the timestamp and the extension. Any other type returns
		// an empty string instead of a name. prefix must not be null for the three known types,
		// because it is trimmed.
		if (mediaType.equals("VIDEO")) {
			name += prefix.trim() + ".avi";
		} else if (mediaType.equals("IMAGE")) {
			name += prefix.trim() + ".png";
		} else if (mediaType.equals("TXT")) {
			name += prefix.trim() + ".txt";
		} else {
			name = "";
		}
		return name;

	}

	public static void initDBPath(Context context) {
		// If the asset is missing or unreadable, the properties stay empty and the database
		// directory is set to null.
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets()
					.open("program.properties");
			properties.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
		ApplicationAttr.setEyehomedbdir(properties.getProperty("dbpath"));
		properties.clear();

	}
	
	public static String sqliteEscape(String keyWord){      
		// Doubles each single quote so the text can sit inside a quoted SQL literal, for example
		// "it's" becomes "it''s".
		keyWord = keyWord.replace("'", "''");     
	    return keyWord;    
	    }
    
    public static boolean checkStrIsNumChar(String str){
		if(str == null){
			return false;
		}
		
		// The + quantifier rejects the empty string. Only ASCII letters and digits pass.
		return str.matches("[0-9a-zA-Z]+");
		}
    
    public static boolean checkStrIsNum(String str){
		if(str == null){
			return false;
		}
		
		// Accepts only ASCII digits, so signs, spaces and decimal points are rejected.
		return str.matches("[0-9]+");
		}
    
    public static void BubbleSort(int []r)
    
    {  int i,j;
    
    
       // Sorts in place in ascending order. Each outer pass moves the smallest remaining value
       // down to index i. For [3,1,2]: in pass 0, 1 and 2 stay as they are, then 3 and 1 swap to
       // give [1,3,2]; in pass 1, 3 and 2 swap to give [1,2,3]. An empty array makes no passes.
       for(i=0;i< r.length;i++)          //作r.length趟起泡算法
          
          {for( j= r.length-1;j>i;j--)   //从后往前依次两两比较
          
          {
          
          if(r[j-1]> r[j])
          
          { 
          
          int s=r[j-1];
          
          r[j-1]=r[j];
          
          r[j]=s;
          
          }
          
          }
          
          }
       
       
       return;
       
       }
       
    /**
     * Classifies an id by its prefix: "ai" gives 2, "sn" gives 0, "CHA" gives 4, and any other
     * prefix, including "CH" alone, gives 3. Null or empty gives -1. A one-character id makes
     * substring(0,2) throw, which the catch turns into -1.
     */
    public static int checkDDNSIDType(String ddnsid){
    	if(ddnsid == null || ddnsid.equals("")){
    		return -1;
    	}
    	try{
    		String temp = ddnsid.substring(0,2);
        	if(temp.equals("ai")){
        		return 2;
        	}else if(temp.equals("sn")){
        		return 0;
        	}else if(temp.equals("CH")){
        		// Without this length check, "CH" would make substring(0,3) throw. It returns 3
        		// instead, the same as "CHT123".
        		if(ddnsid.length() > 2){ //CHA1234567890 or CHT1234567890  CH1234567890
        			temp = ddnsid.substring(0,3);
        			if(temp.equals("CHA")){
        				return 4;
        			}else{
        				return 3;
        			}
        		}else{
        			return 3;
        		}
        	}else{
        		return 3;
        	}
    	}catch(Exception e){
    		return -1;
    	}
    	
    }

    
    // 将设备推送状态保存    
    public static void saveDevicePushServiceStatus(Context context, int pushType, int deviceId){
	  	DBhelper mDBhelper = DBhelper.getInstance(context);  	
		String sql;
		// Both values are ints, so they go straight into the statement as quoted literals. The row
		// of dvr_usr whose id matches gets the pushType stored in its usedpush column.
		sql = "update dvr_usr set " +
		  		  "usedpush='"+pushType+"'" +
		  		  "  where id='"+deviceId+"'";
	    mDBhelper.getSqlDB().execSQL(sql);
    }
    
    public static void showAlarmDialog(final Context context, final String deviceName, final int channel, String content, final int index, String title){
    	// Closes any earlier alarm first, so a new alarm replaces the old one rather than stacking
    	// on top of it.
    	hidemAlertDialog();
    	mAlertDialog = new AlertDialog.Builder(context).setTitle(title)
    			.setMessage(content)
    			.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
		
					public void onClick(DialogInterface dialog, int which) {
						// Confirm opens LiveActivity with push=true plus the device name, channel
						// and alarm index. With SINGLE_TOP, an instance already on top gets the
						// intent instead of a new copy being made. Cancel only closes the dialog.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("push", true);
						bundle.putString("devicename", deviceName);
					    bundle.putInt("channel", channel);
					    bundle.putInt("alarmindex", index);
					    intent.putExtras(bundle);
					    intent.setClass(context, LiveActivity.class);
					    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    context.startActivity(intent);
					}
			}).setNegativeButton(R.string.cancel, null).show();
    }
    
    /**
     * Can be called when no dialog exists. It always leaves the field null, including for a dialog
     * the user already closed.
     */
    public static void hidemAlertDialog(){
    	if(mAlertDialog != null){
	    	if(mAlertDialog.isShowing()){
	    		mAlertDialog.dismiss();
	    	}
    	}
    	mAlertDialog = null;
    }
    
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single most recent task. An empty list counts as not in background,
        // and a top activity from another package counts as in background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void init(Context context) {
        // The data updater is attached before init, and init runs before the two initP2P calls.
        SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
        SCDevice.getInstance().init();
        SCDevice.getInstance().initP2P("", 4);
        SCDevice.getInstance().initP2P("", 3);
    }

    public static PushServiceCallBack mPushServiceCallBack;

    public static void loadAllDevicesFromDB(final Context context) {

        // DBhelper and DevicesManager are only reached after the database directory is known. Here
        // it is loaded from program.properties when it has not been set yet.
        if (ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase(""))
        {
            //初始化program.properties中指定的db的本地路径
            AppUtil.initDBPath(context);
        }
        DBhelper mDBhelper = DBhelper.getInstance(context);
        final DevicesManager devManager = DevicesManager.getInstance(context);
        EyeHomeDevice[] devices = devManager.getAllDevices();

        // Devices already held by the manager are used first, and the database is read only when
        // the manager is empty. A null result from the database ends the load. An empty array
        // continues, and its loop simply starts no threads.
        if (devices == null || devices.length == 0) {
            if ((devices = mDBhelper.getAllDevices()) == null) {
                return;
            }
        }
        // Inserts the devices into the manager even when they came from the manager itself.
        devManager.insertDevices(devices);

        final int size = devices.length;
        // Copied into final locals so the anonymous threads can capture them.
        final EyeHomeDevice[] mtemptmpdevs = devices;
        // 每台设备各开一个登录线程，线程之间间隔一秒启动
        new Thread() {
            @Override
            public void run() {
                // Starts one worker per device, spaced one second apart by the sleep at the end of
                // the loop. Three devices are therefore launched over about three seconds.
                for (int i = 0; i < size; i++) {
                    final EyeHomeDevice[] devices = mtemptmpdevs;
                    final int index = i;
                    new Thread() {
                        @Override
                        public void run() {
                        	
                        	
                        	EyeHomeDevice mdev = mtemptmpdevs[index];
                        	// Before logging in, a device with push turned on asks
                        	// PushRegisterIntentService to enable push for it, passing its push
                        	// id, name and push type.
                        	if(mdev.isUsedPush())
                        	{
                        		Intent intent = new Intent(
                						context, 
                						PushRegisterIntentService.class);
						        Bundle bundle = new Bundle();
						        bundle.putString("pushid", mdev.getPushId());
						        bundle.putString("devicename", mdev.getDeviceName());
						        bundle.putInt("pushtype", mdev.getPushType());
						        intent.putExtras(bundle);
						        intent.setAction("com.dallatia.intent.action.ENABLE_DEVICE_PUSH");
						        context.startService(intent);	
                        	}
                        	
                            EyeHomeDevice mdevice = devices[index];
                            // Waits for any earlier login thread of this device to stop. It raises
                            // the stop flag and checks again each second, then clears the flag so
                            // the new login is not stopped at once. A result of -1 from
                            // deviceLogin marks the device as not logged in.
                            while (mdevice.isLoginThreadRunning()) {
                                mdevice.setLoginThreadStop(true);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                            mdevice.setLoginThreadStop(false);
                            if (devManager.deviceLogin(mdevice) == -1) {
                                mdevice.setLogined(false);
                            }
                        }
                    }.start();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
    }

    public static void copyP2PAssets(Context context) {
        // Treats the presence of a "configuration" entry in the app's private directory as the
        // sign that the "install" asset tree was already copied. While it is missing, the whole
        // tree is copied with overwrite on.
        File dir = context.getDir("", Context.MODE_PRIVATE);
        File file = null;
        try {
            file = new File(dir.getAbsolutePath() + File.separator + "configuration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file == null || !file.exists()) {
            copyDirContentsToLocation(context.getAssets(), "install", dir, true);
        }
    }

    private static void copyDirContentsToLocation(AssetManager aManager, String assetDir, File location, boolean overwrite) {
        try {
            // AssetManager.list returns an empty array for a file, so such an entry is copied as a
            // file, while directories recurse with matching destination paths. An IOException is
            // rethrown unchecked as IllegalArgumentException.
            String[] files = aManager.list(assetDir);
            if (files.length == 0) {
                copyFromAssets(aManager, assetDir, location, overwrite);
            } else {
                for (String file : files) {
                    copyDirContentsToLocation(aManager, assetDir + "/" + file,
                            new File(location + "/" + file), overwrite);
                }
            }
        } catch (IOException ex) {
            throw new IllegalArgumentException("Could not get assets from directory " + assetDir, ex);
        }
    }

    private static void copyFromAssets(AssetManager aManager, String asset, File destination, boolean overwrite) {
        //don't overwrite existing files unless explicitly told to
        if (destination.exists() && !overwrite) return;

        //make any needed parent directories
        destination.getParentFile().mkdirs();

        //copy assets
        try {
            BufferedInputStream input = new BufferedInputStream(aManager.open(asset, AssetManager.ACCESS_STREAMING));
            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(destination));

            byte[] buffer = new byte[10240];
            int bytesRead = input.read(buffer);
            while (bytesRead >= 0) {
                output.write(buffer, 0, bytesRead);
                bytesRead = input.read(buffer);
            }
            output.close();
            input.close();
        } catch (IOException ex) {
            throw new IllegalArgumentException("Could not write file to " + destination, ex);
        }
    }

    public static String byteToUTF8Str(byte[] data) {
        if (data == null || data.length == 0) return "";
        try {
            // trim removes every character at or below a space, so NUL padding at the end of a
            // fixed-size byte buffer is also dropped.
            return new String(data, "UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String byteToIPStr(byte[] data) {
        if (data == null || data.length == 0) return "";
        try {
            return InetAddress.getByAddress(data).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] IPStrToByte(String ipAddr) {
        if (ipAddr == null || ipAddr.equals("")) return null;
        try {
            // A numeric address is parsed directly, while a host name goes through a name lookup.
            // Empty or unresolvable input gives null.
            return InetAddress.getByName(ipAddr).getAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] int2Bytes(int value) {
        //把整数转成32位二进制字符串的字节数组，不足32位时前面补'0'
        String binStr= Integer.toBinaryString(value);
        int len=binStr.length();

        byte[] bytes = new byte[4*8];
        if (len < 4*8) {
            int i=0;
            for (i = 0; i < 4*8- len; i++)
                bytes[i] =  (byte) '0';
            byte[] b = binStr.getBytes();
            for (int j = 0; j < len; j++) {
                bytes[i] = b[j];
                i++;
            }
        }
        else {
            bytes = binStr.getBytes();
        }

        return bytes;
    }

    public static Integer bytes2Int(byte[] data) {
        // Reverses int2Bytes. The text is parsed as a long and then cut down to int, so a
        // 32-character string starting with '1' wraps to a negative value: "1" followed by 31
        // zeros becomes Integer.MIN_VALUE. Any character other than 0 or 1 throws
        // NumberFormatException.
        return (int) java.lang.Long.parseLong(new String(data),2);
    }

    public static List<EyeHomeDevice> importData(String savePath) {
        if (savePath == null) return null;
        try {
            FileInputStream fin = new FileInputStream(savePath);
            // For a regular file, available() gives the remaining size, so the whole file is read
            // in one buffer.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);

            String res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
            if (res == null || res.equals("")) return null;

            JSONObject jsonObject = new JSONObject(res);
            // getJSONArray throws when "devices" is absent, so that case and any missing field end
            // in the catch. One bad entry therefore makes the whole import return null, not a
            // partial list.
            JSONArray jsonArray = jsonObject.getJSONArray("devices");
            if (jsonArray == null || jsonArray.length() <= 0) return null;

            List<EyeHomeDevice> devList = new ArrayList<EyeHomeDevice>();
            EyeHomeDevice device;
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject tmpObj = jsonArray.getJSONObject(i);
                device = new EyeHomeDevice();
                device.setDeviceName(tmpObj.getString("deviceName"));
                device.setDeviceIP(tmpObj.getString("deviceIP"));
                device.setDevicePort(tmpObj.getInt("devicePort"));
                device.setUsrName(tmpObj.getString("usrName"));
                device.setUsrPassword(tmpObj.getString("usrPassword"));
                device.setChannelNum(tmpObj.getInt("channelNum"));
                device.setDdnsid(tmpObj.getString("ddnsid"));
                device.setUseDDNSid(tmpObj.getBoolean("isUseDDNSid"));
                device.setPushId(tmpObj.getString("pushId"));
                // The p2p type is not in the file and is worked out again here from the push id by
                // checkDDNSIDType.
                device.setP2pType(checkDDNSIDType(device.getPushId()));
                device.setUsedPush(tmpObj.getBoolean("isUsedPush"));
                devList.add(device);
            }
            return devList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds a single device to the manager and logs it in on one background thread. It uses the
     * same stop-wait-login steps as loadAllDevicesFromDB, but sends no push registration.
     */
    public static void loginDevices(final EyeHomeDevice eyeHomeDevice, Context context) {
        final DevicesManager devManager = DevicesManager.getInstance(context);
        devManager.insertDevice(eyeHomeDevice);

        new Thread() {
            @Override
            public void run() {
                while (eyeHomeDevice.isLoginThreadRunning()) {
                    eyeHomeDevice.setLoginThreadStop(true);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }

                eyeHomeDevice.setLoginThreadStop(false);
                if (devManager.deviceLogin(eyeHomeDevice) == -1) {
                    eyeHomeDevice.setLogined(false);
                }
            }
        }.start();
    }

    public static int exportData(List<EyeHomeDevice> devList, String saveDir) {
        //0：导出失败  1：导出成功 2：没有数据导出或其他错误
        if (devList == null || devList.size() <= 0) return 2;
        try {
            EyeHomeDevice eyeHomeDevice;
            int size = devList.size();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < size; i++) {
                eyeHomeDevice = devList.get(i);
                JSONObject tmpJsonObj = new JSONObject();
                // Writes the same keys that importData reads back, so an exported file can be
                // imported again.
                tmpJsonObj.put("deviceName", eyeHomeDevice.getDeviceName());
                tmpJsonObj.put("deviceIP", eyeHomeDevice.getDeviceIP());
                tmpJsonObj.put("devicePort", eyeHomeDevice.getDevicePort());
                tmpJsonObj.put("usrName", eyeHomeDevice.getUsrName());
                tmpJsonObj.put("usrPassword", eyeHomeDevice
                        .getUsrPassword());
                tmpJsonObj.put("channelNum", eyeHomeDevice.getChannelNum());
                tmpJsonObj.put("ddnsid", eyeHomeDevice.getDdnsid());
                tmpJsonObj.put("isUseDDNSid", eyeHomeDevice.isUseDDNSid());
                tmpJsonObj.put("pushId", eyeHomeDevice.getPushId());
                tmpJsonObj.put("isUsedPush", eyeHomeDevice.isUsedPush());
                jsonArray.put(tmpJsonObj);
            }
            jsonObject.put("devices", jsonArray);

            // The file name is the current timestamp with ".txt", placed in saveDir. Two exports
            // within the same second would give the same name.
            String filename = AppUtil.getMediaFileName("TXT", "");
            String exportFilePath = saveDir + "/" + filename;

            File saveFile = new File(exportFilePath);
            String jsodate = jsonObject.toString();
            StringReader sr = new StringReader(jsodate);
            BufferedReader br = new BufferedReader(sr);
            BufferedWriter bw = new BufferedWriter(new FileWriter(saveFile));

            int ch = 0;
            char buff[] = new char[1024];
            while ((ch = br.read(buff)) != -1) {
                bw.write(buff, 0, ch);
            }
            bw.flush();
            bw.close();
            br.close();
            return 1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    public static void startInit(Context context) {
        // The static flag is set before any work starts, so startInit runs at most once per
        // process even if a later step fails.
        if (Intents.isStartInit) return;
        Intents.isStartInit = true;

        //得到C P U  是否支持NEON
        getCpuFeature(context);

        //初始化应用程序的逻辑配置(配置文件的本地路径)
        initProgramName(context);

        //拷贝数据库
        //第一步 检测数据库文件是否存在
        if(!checkDatabase()){
            // checkDatabase depends on the directory that initProgramName has just set. A missing
            // file is filled from the bundled copy.
            copyDatabase(context, false);
        }
        //第二步 查看数据库是否存在Table
        if(!DBhelper.getInstance(context).checkDBTableExist()){
            copyDatabase(context, false);
        }

        // Starts NotificationService for push registration, then turns on crash reporting.
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.dallatia.intent.action.REGISTER_GCM");
        context.startService(intent);

        CrashReport.initCrashReport(context);
    }


    public static void getCpuFeature(Context context) {
		CpuFeatureDetect cpuFeatureDetect = new CpuFeatureDetect();
        // When the native detection library did not load, the method returns and leaves
        // CPU_ENABLED_NEON unchanged.
        if (!CpuFeatureDetect.isLoadLib) {
            return;
        }
		//当前设备cpu是否支持Neon
		int neon = cpuFeatureDetect.cpuSupportNeon();
		// A negative result marks NEON as unsupported and installs the non-NEON ffmpeg library.
		if(neon <0){
			ApplicationAttr.CPU_ENABLED_NEON = false;
			//拷贝去除neon的ffmpeg库；
			copyFFmpegDisabledNeonLib(context);
		}
	}
    
    public static void copyFFmpegDisabledNeonLib(Context context){
    	String path = Environment.getDataDirectory().getAbsolutePath()+
				"/data/"+
				context.getPackageName()+
				"/libffmpeg.so";
    	
    	// Stores the same path that is built above, data dir + "/data/" + package +
    	// "/libffmpeg.so", for later loading.
    	ApplicationAttr.DisabledNeonLibraryPath = Environment.getDataDirectory().getAbsolutePath()+
				"/data/"+
				context.getPackageName()+
				"/libffmpeg.so";
		
		File ffmpegDisabledNeonFile = new File(path);
		// Copies from the raw resource only when the file is absent, so an existing file is kept
		// as it is.
		if (!ffmpegDisabledNeonFile.exists()){
			try {
				ffmpegDisabledNeonFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(ffmpegDisabledNeonFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			InputStream inputStream = context.getResources().openRawResource(R.raw.libffmpeg);
			byte[] buffer = new byte[8192];
			int count = 0;
			try {
				while ((count = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				inputStream.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
		} 
    }
    
    public static boolean checkDatabase(){
    	// The directory and the file name are joined with no separator, so dbpath must end with
    	// one.
    	String dir = ApplicationAttr.getEyehomedbdir()+dbName;
		File dbFile = new File(dir);
		return dbFile.exists();
    }
    
    public static boolean checkLorexP2PExist(Context context){
    	// Checks the same "configuration" marker that copyP2PAssets uses.
    	String dir = context.getDir("", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "configuration";
		File dbFile = new File(dir);
		return dbFile.exists();
    }
	
	public static void initProgramName(Context context) {
		Properties properties = new Properties();
		InputStream in = null;
		try{
			in = context.getAssets().open("program.properties");
			properties.load(in);  
		}catch (FileNotFoundException e) {  
			e.printStackTrace();  
		}catch (IOException e) {   
			e.printStackTrace();  
		}finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
		// Reads the same file as initDBPath, and also passes datapath on to makeDirOfVideoData.
		String temp = properties.getProperty("datapath");
		ApplicationAttr.setEyehomedbdir(properties.getProperty("dbpath"));
		makeDirOfVideoData(temp);
		properties.clear();
	}

	public static void makeDirOfVideoData(String temp){
		String root = null;
		File mFile = null;
		// When external storage is not mounted, none of the three directories is set or created.
		if (!existSDCard()) {
			return;
		}
		// The same base path goes to all three setters. The values are then read back through the
		// getters, and each directory that is missing is created with its parents.
		ApplicationAttr.setRecordVideoDir(temp);
		ApplicationAttr.setSnapshotImageDir(temp);
		ApplicationAttr.setCrashLogSaveDir(temp);
		
		root = ApplicationAttr.getRecordVideoDir();
		temp = ApplicationAttr.getSnapshotImageDir();
		String temp2 = ApplicationAttr.getCrashLogSaveDir();
		mFile = new File(root);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		mFile = new File(temp);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		mFile = new File(temp2);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
	}
    
    private final static String dbName = "equipment.db";
    public static void copyDatabase(Context context, boolean del){
	  String databaseFileName = ApplicationAttr.getEyehomedbdir()+dbName;
	  String dirName = ApplicationAttr.getEyehomedbdir();
	  File dir = new File(dirName);
	  File dbFile = new File(databaseFileName);
	  // With del set, the whole database directory is removed first. mkdir creates only the last
	  // level, so its parent must already exist.
	  if(del && dir.exists()){
		  //删除操作
		  deleteDir(dir);
	  }
	  //首先查看数据库文件是否存在，如果不存在，立即创建；如果存在，直接操作
	  if(!dir.exists()){
		  dir.mkdir();
	  }
	  
	    if(!dbFile.exists()){
			try {
				dbFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			  
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates the file, so the bundled database always replaces the
			// current contents. If the file cannot be opened, nothing is copied.
			fos = new FileOutputStream(dbFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		InputStream inputStream = context.getResources().openRawResource(R.raw.equipment);
		byte[] buffer = new byte[8192];
		int count = 0;
		try {
			while ((count = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
				fos.flush();
			}
			inputStream.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		inputStream = null;
	} 

	public static boolean existSDCard(){
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())){
			return true;
		}			
		else
			return false;
	}
	
	public static void deleteFile(String filename){
		File file = new File(filename);
	    if (file.exists()){
	    	// The result of delete is ignored.
	    	file.delete();
	    }	
	}
	
	 private static boolean deleteDir(File dir) { 
	        // Deletes depth-first. At the first child that fails it returns false and leaves the
	        // remaining entries in place. A plain file is deleted directly.
	        if (dir.isDirectory()) { 
	            String[] children = dir.list(); 
	            //递归删除目录中的子目录下
	            for (int i=0; i<children.length; i++) { 
	              boolean success = deleteDir(new File(dir, children[i])); 
	              if (!success) { 
	                  return false; 
	              } 
	            } 
	        } 
	        // 目录此时为空，可以删除
	        return dir.delete(); 
	 }
    
    public static boolean isScreenOn(Context context){
    	PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    	if(powerManager.isScreenOn()){
    		return true;
    	}else{
    		return false;
    	}
    }
	
	/**
	 * 平板设备 true 手机 false
	 */
	public static void initTable(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		// Masks out the size class. LARGE and XLARGE give true, while undefined, small and normal
		// give false.
		boolean bLarge = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		isTable = bLarge;
	}

	/**
	 * 验证邮箱格式
	 */
	public static boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static int getDeviceType(EyeHomeDevice eyeHomeDevice) {
		int dvrType = -1;
		// Returns -1 when there is no device or no login response, and 6 when the hybrid flag is
		// 1.
		if (eyeHomeDevice == null || eyeHomeDevice.getLoginRsp() == null) return dvrType;
		
		if(eyeHomeDevice.getLoginRsp().getHybirdDVRFlag() == 1){//混合 dvr
			return 6;
		}
		int value = 0;
		long model = eyeHomeDevice.getLoginRsp().getDevType();
		// 00 00 03 00 00 00 00 00
		value = (int) ((model >> 40) & 0x0f);
		if (value == 0)
			return 0;
		else if (value == 3) 
			dvrType = 1; // dvr
		else if (value == 4) { // ipc
			// Compares the upper 32 bits against two fixed values, giving 3 or 4. Any other value
			// gives 2.
			long ipcModel = model >> 32;
			if (ipcModel == 1381172230L)
				dvrType = 3;
			else if(ipcModel == 1381172229L)
				dvrType = 4;
			else
				dvrType = 2;
		}
		return dvrType;
	}

	public static String getChannelName(Context context, int channel,
			int inputChannelNum) {
		String str;
		// Channels are zero-based. Those below inputChannelNum, or all of them when it is 0, get
		// the analog label. For example, with 4 inputs, channel 2 becomes "<channel> 03".
		if (inputChannelNum == 0 || channel < inputChannelNum) {
			channel = channel + 1;
			str = String.valueOf(channel);
			if (channel < 10)
				str = "0" + str;
			str = context.getResources().getString(R.string.channel) + " "
					+ str;
		} else {

			// Channels from inputChannelNum on are numbered again from 1 under the IP label. For
			// example, with 4 inputs, channel 5 gives 5+1-4=2, shown as "<ip_channel> 02".
			channel = channel + 1 - inputChannelNum;
			str = String.valueOf(channel);
			if (channel < 10)
				str = "0" + str;
			str = context.getResources().getString(R.string.ip_channel) + " "
					+ str;
		}
		return str;
	}

	public static String getChannelName(Context context, int channel,
			EyeHomeDevice eyeHomeDevice, int digitalChannels) {
		StringBuffer name = new StringBuffer();
		// Without a login response no label is added, and the name is only the padded number.
		if (eyeHomeDevice.getLoginRsp() != null) {
			if (digitalChannels > 0) {
				if (channel >= digitalChannels) {
					name.append(context.getString(R.string.ip_channel));
					channel = channel - digitalChannels;
				} else {
					name.append(context.getString(R.string.channel));
				}
			} else {
				name.append(context.getString(R.string.channel));
			}
		}
		// Pads only when the shown number, channel+1, is below 10. For example, with 8 digital
		// channels, channel 9 becomes IP channel 1, shown as " 02".
		if (channel < 9) {
			name.append(" 0");
		} else
			name.append(" ");
		name.append(channel + 1);//从零开始  改为从1开始
		return name.toString();
	}

	public static boolean checkHasSubStreamType(EyeHomeDevice eyeHomeDevice) {
		if(eyeHomeDevice == null){
			return false;
		}
		if (eyeHomeDevice.getLoginRsp() != null) {
			// Bit 11 of the page control field marks support for a sub-stream.
			int value = (eyeHomeDevice.getLoginRsp().getPageControl() >> 11) & 0x01;
			if (value == 1)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	// 判断程序是否有任务在运行
	public static boolean isAppRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager
				.getRunningTasks(100);
		String packageName = context.getPackageName();
		for (ActivityManager.RunningTaskInfo appProcess : appProcesses) {
			if (appProcess.topActivity.getPackageName().equals(packageName)
					|| appProcess.baseActivity.getPackageName().equals(
							packageName)) {
				return true;
			}
		}
		return false;
	}

	public static String[] String2StringsArr(String content, String flag) {
		// Each character of flag acts as a separate delimiter, and repeated delimiters yield no
		// empty tokens. For example "a,,b" split on "," gives ["a","b"].
		StringTokenizer st = new StringTokenizer(content, flag);
		String[] s = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++) {
			s[i] = new String();
			s[i] = st.nextToken();
		}
		return s;
	}

	public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
		// The first array's bytes come first, then the second's. Both arguments must be non-null.
		byte[] byte_3 = new byte[byte_1.length + byte_2.length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
		return byte_3;
	}

	public static boolean checkChannelRight(long channalRight, final int channel) {
		// Allows bit indexes 0 to 32, all of which fit in the long. For example, rights 5 (binary
		// 101) grant channel 2 but not channel 1.
		if (channel < 0 || channel > 32)
			return false;
		int value = 0;
		value = (int) ((channalRight >> channel) & 1);
		if (value == 1)
			return true;
		else
			return false;
	}

	public static int getShowViews(int snum) {
		int showView = 0;
		// 根据选择的风格,显示不同的画面(显示个数).
		if (snum >= 0 && snum < 5) {
			showView = 4;
		} else if (4 < snum && snum < 7) {
			showView = 6;
		} else if (6 < snum && snum <= 8) {
			showView = 8;
		} else if (8 < snum && snum <= 9) {
			showView = 9;
		} else if (snum > 9) {
			showView = 16;
		}
		return showView;
	}

	public static boolean hasDay(int dayRight, int day) {
		// -1 has every bit set, but it is treated as no days at all.
		if (dayRight == -1)
			return false;
		// Day d maps to bit d-1, and only days 1 to 31 can match. For example, a mask of 4 (bit 2)
		// gives true for day 3.
		for (int i = 0; i < 31; i++) {
			if (((dayRight >> i) & 1) != 0 && (i + 1) == day) {
				return true;
			}
		}
		return false;
	}
}
