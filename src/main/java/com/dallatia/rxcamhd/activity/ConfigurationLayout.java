/*
 * Shows a menu of seven configuration entries and turns a tap on an entry into a Handler message
 * for the owning screen. The constructor inflates the menu layout into this view, then initView
 * attaches ConfMenuAdapter, which fills listText with localized titles, and a click listener.
 * onResume stores the current device name. Each later click copies that name into the message
 * Bundle under "devicename", so until onResume is called the value sent is null.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.owlhd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制页面操作条
 */

public class ConfigurationLayout extends LinearLayout {
    private static final String TAG = "ConfigurationLayout";
    private Context mContext;
    private Handler mHandler;
    /**
     * Titles shown by ConfMenuAdapter. Their order must match the position switch in the click
     * listener, because a row's position alone picks the message code.
     */
    private List<String> listText = new ArrayList<>();
    /**
     * Set only by onResume and sent as-is with every click message, so it is null until onResume
     * has run.
     */
    private String mCurrDeviceName = null;


    /**
     * Inflation must come before initView, because initView looks up the list view inside the
     * inflated menu layout.
     */
    public ConfigurationLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.menu, this, true);
        this.mContext = context;
        this.mHandler = handler;
        initView();
    }

    public ConfigurationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void onResume(String devicename){
        mCurrDeviceName = devicename;
    }

    private void initView() {
        ListView listview = (ListView)findViewById(R.id.mainmenulistview);
        ConfMenuAdapter adapter = new ConfMenuAdapter(mContext);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no handler there is nowhere to deliver the message, so the click is dropped
                // before a Message is obtained.
                if(null == mHandler) {
                    return;
                }
                // obtainMessage sets mHandler as the target, so the plain sendMessage calls below
                // deliver to it.
                Message msg = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("devicename",mCurrDeviceName);
                msg.setData(bundle);
                // Position 0 sends 909 and position 1 sends 910. Positions 2 to 6 send 913 to 917,
                // so 911 and 912 are not produced here. For example, tapping the fourth row
                // (position 3) sends what=914 with the stored device name. Any other position
                // sends nothing.
                switch (position){
                    case 0:
                        msg.what=909;
                        mHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what=910;
                        mHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 913;
                        mHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 914;
                        mHandler.sendMessage(msg);
                        break;
                    case 4:
                        msg.what = 915;
                        mHandler.sendMessage(msg);
                        break;
                    case 5:
                        msg.what = 916;
                        mHandler.sendMessage(msg);
                        break;
                    case 6:
                        msg.what = 917;
                        mHandler.sendMessage(msg);
                        break;
                }
            }
        });
    }

    /**
     * Supplies one text-only row per entry in the outer listText. It reads mContext from the
     * enclosing layout, so it must be built after the constructor has set that field.
     */
    class ConfMenuAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ConfMenuAdapter(Context context){
            // Clearing first keeps the list at exactly seven titles even if the adapter is created
            // again.
            listText.clear();
            this.mInflater = LayoutInflater.from(context);

            // The order of these adds defines the row positions the click switch relies on.
            listText.add(mContext.getString(R.string.conf_menu_info));
            listText.add(mContext.getString(R.string.conf_menu_live));
            listText.add(mContext.getString(R.string.conf_menu_substream));
            listText.add(mContext.getString(R.string.conf_menu_mainstream));
            listText.add(mContext.getString(R.string.conf_menu_schedule));
            listText.add(mContext.getString(R.string.conf_menu_network));
            listText.add(mContext.getString(R.string.conf_menu_user));

        }

        @Override
        public int getCount() {
            return listText.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the title, so callers that need the text must read
            // listText.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            // Rows are recycled. A new row is inflated and its child views are cached in a
            // ViewHolder tag, while a reused row just reads that tag back.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menulist, null);
                holder = new ViewHolder();
                holder.menuIcon = (ImageView)convertView.findViewById(R.id.icon);
                holder.menuText = (TextView)convertView.findViewById(R.id.text);

                // The icon is hidden once, when the row is created. Nothing here shows it again,
                // so recycled rows stay text-only.
                holder.menuIcon.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }


            holder.menuText.setText(listText.get(position));

            return convertView;
        }

        class ViewHolder {
            ImageView menuIcon;
            TextView menuText;
        }

    }

}
