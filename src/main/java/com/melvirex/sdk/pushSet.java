/*
 * Registers this phone, and turns alarm pushes on or off per device, with a remote push server
 * over HTTP. initPush must run first: it stores the Context and listener in static fields and
 * loads or creates the persisted phone id. Each request joins fields with '|', passes them through
 * RC4Test.RC4 with rc4Key and Base64-encodes the result into a query parameter, then posts an
 * empty form. The reply body goes through Base64.decode and RC4Test.RC4 again and is scanned for
 * result digits. mobileRegister and alsrmSet work on a new thread and report through
 * PushSetCallBack, while removeLastPush blocks the caller.
 */
package com.melvirex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class pushSet implements PushService.ServiceCallBack {
		static Context mContext;
		static SharedPreferences settings;
		static String shareFile = "sharefile";
		/**
		 * Sent as a text field in the registration and open-alarm messages, together with
		 * pushType.
		 */
		static String languageType = "1";
		static String pushType = "3";
		/**
		 * Stays empty until initPush fills it, so any message built before that carries an empty
		 * id after the prefix.
		 */
		static String phoneId = "";
		static String rc4Key = "RC4_KEY";
		/**
		 * Last status parsed by alarmSetting and read by the alsrmSet thread. A request that fails
		 * before a reply is parsed leaves the earlier value, which starts at -1.
		 */
		static int result = -1;	
    	static public String push_IDPrefix = "LTPS";
    	static PushSetCallBack mListener;
    	
    public static interface PushSetCallBack {
        public void OnPhoneResCallBack(boolean result);
        
        public void OnPushSetCallBack(String serialNumber,int result);
    }
    
    /**
     * SharedPreferences are opened in mode 0, which is private to the app. commit writes
     * synchronously even when nothing was changed.
     */
    public static void initPush(Context context,PushSetCallBack Listener){
    	mContext = context;
    	mListener = Listener;
    	settings = mContext.getSharedPreferences(shareFile, 0);
    	SharedPreferences.Editor setPerfs = settings.edit();
    	phoneId =  settings.getString(EditorKey.PREF_DEVICE_ID,"");

    	// On first run the stored value is "", so the platform's ANDROID_ID is fetched and saved.
    	// Later runs reuse the saved id.
    	if(phoneId.equals("")){
    		phoneId = Settings.Secure.getString(
					mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    		setPerfs.putString(EditorKey.PREF_DEVICE_ID,phoneId);
    	}
    	setPerfs.commit();
    }
    
    /**
     * Returns at once; the listener is called on the background thread, and only when a reply body
     * arrives. Errors and non-200 replies produce no callback.
     */
    public static void mobileRegister(){
		new Thread() {
			public void run() {
				phoneInfoRes();
			};
		}.start();
	}
    
    private static boolean phoneInfoRes(){
		// With phoneId "abc" the plain message is "LTPS/abc|3|1": the prefix and id, then
		// pushType, then languageType.
		String usrInfo = push_IDPrefix+"/"+phoneId+"|"+pushType+"|"+languageType;
		String usrEncode = String.format("http://push.example/pi.php?c=%s", new String(Base64.encode(RC4Test.RC4(usrInfo.getBytes(), rc4Key))));
		Log.e("", "phoneInfoRes info:"+usrEncode);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(usrEncode);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				int resCode = httpResponse.getStatusLine().getStatusCode();
				System.out.println("res1-----resCode1:" + resCode);
				if (resCode == 200) {
					// After a 200 status the same request is executed a second time, and the body
					// is read from this second response.
					HttpResponse response = httpClient
							.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						String PushInfo = EntityUtils.toString(entity);
						System.out.println("返回关联信息-----------" + PushInfo);

						String PushInfo1 = new String(PushInfo.getBytes());
						String PushInfo2 = new String(RC4Test.RC4(Base64.decode(PushInfo1.getBytes()), rc4Key));
						// "-1" must be tested before "1", because any reply containing "-1" also
						// contains "1" and would otherwise count as success.
						if(PushInfo2.indexOf("-1") != -1){//失败
							mListener.OnPhoneResCallBack(false);
						}else if(PushInfo2.indexOf("1") != -1){
							mListener.OnPhoneResCallBack(true); 								
						}else if(PushInfo2.indexOf("2") != -1){
							mListener.OnPhoneResCallBack(true); 
						}else if(PushInfo2.indexOf("3") != -1){
							mListener.OnPhoneResCallBack(false);
						}else{
							mListener.OnPhoneResCallBack(false);
						}
						return true;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		return false;
	}
    
    /**
     * The listener is called after every alarmSetting call, including failed ones, with whatever
     * value result holds at that point.
     */
    public static void alsrmSet(final int setMode,final String deviceName,final String serialNumber,final String companyName){
    	new Thread() {
			public void run() {
				alarmSetting(setMode, deviceName, serialNumber, companyName);
				mListener.OnPushSetCallBack(serialNumber, result);
			};
		}.start();
    }
    
    
    /**
     * Mode 1 closes the alarm with four fields ending in 0; mode 2 opens it with seven fields
     * ending in 1. For example, company "C", serial "S" and phone id "p" close as "C|S|LTPS/p|0".
     */
    private static boolean alarmSetting(int  Mode,String deviceName,String serialNumber,String companyName){
		phoneId =  settings.getString(EditorKey.PREF_DEVICE_ID,null);
		
		String push = "";
		String lwsaddr = null;
		if(Mode == 1){//关闭警报
			lwsaddr = companyName+"|"+serialNumber+"|"+push_IDPrefix+"/"+phoneId+"|"+0;
			push = String.format("http://push.example/pd.php?c=%s",new String(Base64.encode(RC4Test.RC4(lwsaddr.getBytes(), rc4Key))));
			Log.e("InfoActivity", "close alarm url"+push);
		}else if(Mode == 2){
			lwsaddr = companyName+"|"+serialNumber+"|"+deviceName+"|"+push_IDPrefix+"/"+phoneId+"|"+pushType+"|"+languageType+"|"+1;
			push = String.format("http://push.example/pd.php?c=%s",new String(Base64.encode(RC4Test.RC4(lwsaddr.getBytes(), rc4Key))));
			Log.e("InfoActivity", "open alarm url"+push);
		}
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(push);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest); 
			int resCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println("res1-----resCode1:" + resCode);
			if (resCode == 200) {
				HttpResponse response = httpClient
						.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String PushInfo = EntityUtils.toString(entity);

					String PushInfo1 = new String(PushInfo.getBytes());
					String PushInfo2 = new String(RC4Test.RC4(Base64.decode(PushInfo1.getBytes()), rc4Key));
					// Digits are tried in the order -1, 1, 2, 3, 4, 5, and the first one found
					// decides the result. Codes 1, 2 and 4 return true; -1, 3, 5 and any other
					// reply return false.
					if(PushInfo2.indexOf("-1") != -1){
						result = -1;
						return false;
					}else if(PushInfo2.indexOf("1") != -1){
						result = 1;
						return true;
					}else if(PushInfo2.indexOf("2") != -1){
						result = 2;
						return true;
					}else if(PushInfo2.indexOf("3") != -1){
						result = 3;
						return false;
					}else if(PushInfo2.indexOf("4") != -1){
						result = 4;
						return true;
					}else if(PushInfo2.indexOf("5") != -1){	
						result = 5;
						return false;
					}else{
						result = -1;
						return false;
					}	
				}
			}	
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}
    
	@Override
	public void alarmInfoCallBack(String[] infoArray) {
		
	}
	
	/**
	 * Runs on the calling thread and catches any Exception, returning false. True means a reply
	 * body was received; the decoded text is only printed, not checked.
	 */
	public static boolean removeLastPush(){
		// The plain message is the prefixed id followed by a fixed field 1, for example
		// "LTPS/abc|1".
		String usrInfo = push_IDPrefix+"/"+phoneId+"|"+1;
		String usrEncode = String.format("http://push.example/pa.php?c=%s", new String(Base64.encode(RC4Test.RC4(usrInfo.getBytes(), rc4Key))));
		Log.e("", "删除警报url:"+usrEncode);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(usrEncode);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int resCode = httpResponse.getStatusLine().getStatusCode();
			if (resCode == 200) {
				HttpResponse response = httpClient
						.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String PushInfo = EntityUtils.toString(entity);
	
					String PushInfo1 = new String(PushInfo.getBytes());
					String PushInfo2 = new String(RC4Test.RC4(Base64.decode(PushInfo1.getBytes()), rc4Key));
					System.out.println("删除警报信息-----------" + PushInfo2);
					return true;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}
	
	/**
	 * Mode 1 registers the callback and then starts the service, and mode 2 stops it; any other
	 * mode does nothing. Both modes use the Context stored by initPush.
	 */
	public static void setPushService(int mode,PushService.ServiceCallBack callBack){
		if (mode == 1){
			PushService.init(callBack);
			PushService.actionStart(mContext);			
		}else if(mode == 2){
			PushService.actionStop(mContext);
		}
	}
}
