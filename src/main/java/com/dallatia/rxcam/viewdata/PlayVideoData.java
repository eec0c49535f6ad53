/*
 * Keeps the playback state of one video view. It records the DVR id and channel shown, with
 * earlier values in the old* fields, plus stream type, list position, play status flags, speed
 * index, the chosen playback date, drag state, a long flag and search results. Each accessor reads
 * or writes exactly one field. Nothing here moves a current value into its old* counterpart or
 * keeps the flags consistent with each other. Only isUsed, setUsed, getDvrId, setDvrId and
 * setChannel are synchronized on the object; the remaining accessors take no lock.
 */
package com.dallatia.rxcam.viewdata;

import com.dallatia.rxcam.network.SearchChannelObject;

public class PlayVideoData {

    /**
     * Starts non-null, so getDeviceName returns null only after setDeviceName(null).
     */
    private String deviceName = "";

    /**
     * dvrId, channel, oldDvrId, oldChannel, streamType, oldStreamType and position start at -1
     * rather than 0, so a 0 set later is distinct from the initial state.
     */
    private int dvrId = -1;
    
    private int channel = -1;

    private int oldDvrId = -1;
    
    private int oldChannel = -1;

    private boolean isUsed;

    private boolean isReopen;

    private boolean isLoading = false;

    private boolean isPlayed = false;

    /**
     * isStop starts true while isLoading, isPlayed, isPause and isRecording start false, so a new
     * object reads as stopped.
     */
    private boolean isStop = true;

    private boolean isRecording = false;

    private boolean isPause = false;

    private boolean isSingleFrame = false;

    private int streamType = -1;

    private int oldStreamType = -1;

    private int position = -1;

    /**
     * Starts at 4, not 0; the class only stores this index and never checks it against any range.
     */
    private int playSpeedIndex = 4;

    private boolean isDragingTimeBar = false;

    /**
     * year, month and day, like the old* date fields, stay 0 until set.
     */
    private int year;

    private int month;

    private int day;

    private int oldYear;
    
    private int oldMonth;
    
    private int oldDay;

    private boolean isProgressDrag = false; // 拖动

    private boolean isProgressDragRun = false;

    private int largeTimeCount = 0;

    private int playCount = 0;
    
    private boolean isPlaySuccessful = false;
    
    private boolean isPush = false;
    
    private boolean isNotOnlyShowTime = true;
    
    public PlayVideoData() {

    }
    
    /**
     * Sets only dvrId, channel and flag; every other field keeps its initializer, for example
     * streamType stays -1 and playSpeedIndex stays 4. Field initializers run before this body
     * regardless of where the fields are declared.
     */
    public PlayVideoData(int dvrId, int channel,long flag) {
        this.dvrId = dvrId;
        this.channel = channel;
        this.flag = flag;
    }
    
    /**
     * Has no initializer, so the no-argument constructor leaves it 0.
     */
    private long flag;
    
    /**
     * Stays null until setSearchChannelObjects is called; the getter returns the stored array
     * itself, not a copy.
     */
    private SearchChannelObject[] searchChannelObjects;

    public int getPlaySpeedIndex() {
        return playSpeedIndex;
    }

    public void setPlaySpeedIndex(int playSpeedIndex) {
        this.playSpeedIndex = playSpeedIndex;
    }
    
    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getOldStreamType() {
        return oldStreamType;
    }

    public void setOldStreamType(int oldStreamType) {
        this.oldStreamType = oldStreamType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setPlayed(boolean isPlayed) {
        this.isPlayed = isPlayed;
    }

    /**
     * Synchronized on this object, like setUsed, getDvrId, setDvrId and setChannel, so a thread
     * reading through one of these sees a value written through another.
     */
    public synchronized boolean isUsed() {
        return isUsed;
    }

    public synchronized void setUsed(boolean used) {
        this.isUsed = used;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public synchronized int getDvrId() {
        return dvrId;
    }

    public synchronized void setDvrId(int dvrId) {
        this.dvrId = dvrId;
    }

    public int getChannel() {
        return channel;
    }
    
    /**
     * Writes under the object's lock; getChannel reads without it, so a thread that must see this
     * write has to synchronize on the same object when reading.
     */
    public synchronized void setChannel(int channel) {
        this.channel = channel;
    }
    
    public boolean isReopen() {
        return isReopen;
    }

    public void setReopen(boolean isReopen) {
        this.isReopen = isReopen;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    public boolean isDragingTimeBar() {
        return isDragingTimeBar;
    }

    public void setDragingTimeBar(boolean isDragingTimeBar) {
        this.isDragingTimeBar = isDragingTimeBar;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public SearchChannelObject[] getSearchChannelObjects() {
        return searchChannelObjects;
    }

    public void setSearchChannelObjects(SearchChannelObject[] searchChannelObjects) {
        this.searchChannelObjects = searchChannelObjects;
    }

    public boolean isProgressDrag() {
        return isProgressDrag;
    }

    public void setProgressDrag(boolean isProgressDrag) {
        this.isProgressDrag = isProgressDrag;
    }

    public boolean isProgressDragRun() {
        return isProgressDragRun;
    }

    public void setProgressDragRun(boolean isProgressDragRun) {
        this.isProgressDragRun = isProgressDragRun;
    }

    public int getLargeTimeCount() {
        return largeTimeCount;
    }

    public void setLargeTimeCount(int largeTimeCount) {
        this.largeTimeCount = largeTimeCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public boolean isPlaySuccessful() {
        return isPlaySuccessful;
    }

    public void setPlaySuccessful(boolean isPlaySuccessful) {
        this.isPlaySuccessful = isPlaySuccessful;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setPush(boolean isPush) {
        this.isPush = isPush;
    }

    public boolean isNotOnlyShowTime() {
        return isNotOnlyShowTime;
    }

    public void setNotOnlyShowTime(boolean isNotOnlyShowTime) {
        this.isNotOnlyShowTime = isNotOnlyShowTime;
    }

    /**
     * Nothing in this class copies into the old* fields; to keep an earlier dvrId, store it with
     * setOldDvrId before setDvrId overwrites it.
     */
    public int getOldDvrId() {
        return oldDvrId;
    }
    
    public int getOldChannel() {
        return oldChannel;
    }

    public int getOldYear() {
        return oldYear;
    }

    public int getOldMonth() {
        return oldMonth;
    }

    public int getOldDay() {
        return oldDay;
    }

    public void setOldDvrId(int oldDvrId) {
        this.oldDvrId = oldDvrId;
    }
    
    public void setOldChannel(int oldChannel) {
        this.oldChannel = oldChannel;
    }

    public void setOldYear(int oldYear) {
        this.oldYear = oldYear;
    }

    public void setOldMonth(int oldMonth) {
        this.oldMonth = oldMonth;
    }

    public void setOldDay(int oldDay) {
        this.oldDay = oldDay;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public boolean isSingleFrame() {
        return isSingleFrame;
    }

    public void setSingleFrame(boolean isSingleFrame) {
        this.isSingleFrame = isSingleFrame;
    }

    
}
