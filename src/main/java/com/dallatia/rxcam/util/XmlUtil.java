package com.dallatia.rxcam.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dallatia.rxcam.viewdata.AlarmType;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the alarm types shipped in assets/alarm_type.xml.
 */
public class XmlUtil {

	private static final String TAG = "XmlUtil";

	/**
	 * The list is in file order, so an event type code indexes it. A read error leaves the types
	 * read so far (possibly none).
	 */
	public static ArrayList<AlarmType> readAlarmTypeXML(Context context) {
		ArrayList<AlarmType> list = new ArrayList<AlarmType>();
		try {
			InputStream in = context.getAssets().open("alarm_type.xml");
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "alarmtype".equals(parser.getName())) {
						list.add(new AlarmType(parser.getAttributeValue(null, "zh"),
								parser.getAttributeValue(null, "en")));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "readAlarmTypeXML: " + e.getMessage());
		}
		return list;
	}
}
