/*
 * Keeps one channel's abilities as boolean flags behind plain getters and setters; every flag
 * starts false, so a channel reports nothing until a setter turns the flag on. DevAbility collects
 * these objects in its per-channel list.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

/**
 * What one channel of a device can do, from its ability bits; status is true while the channel is
 * online.
 */
public class ChannelAbility implements Serializable {

	/**
	 * The fixed id lets stored or sent ChannelAbility objects be read back by other builds as long
	 * as the field names and types still match; renaming or retyping a field breaks reading older
	 * data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts false, so a channel counts as offline until setStatus(true) is called.
	 */
	private boolean status;

	private boolean mainStreamAbility;

	private boolean subStreamAbility;

	private boolean snapStreamAbility;

	private boolean osdAbility;

	private boolean colorAbility;

	private boolean timeAbility;

	private boolean coverAbility;

	private boolean motionSetAbility;

	private boolean motionAreaAbility;

	private boolean ioAbility;

	private boolean ptzAbility;

	private boolean imageAbility;

	private boolean tiipcAbility;

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isMainStreamAbility() {
		return mainStreamAbility;
	}

	public void setMainStreamAbility(boolean mainStreamAbility) {
		this.mainStreamAbility = mainStreamAbility;
	}

	public boolean isSubStreamAbility() {
		return subStreamAbility;
	}

	public void setSubStreamAbility(boolean subStreamAbility) {
		this.subStreamAbility = subStreamAbility;
	}

	public boolean isSnapStreamAbility() {
		return snapStreamAbility;
	}

	public void setSnapStreamAbility(boolean snapStreamAbility) {
		this.snapStreamAbility = snapStreamAbility;
	}

	/**
	 * The accessors spell some names in capitals (isOSDAbility, isIOAbility, isPTZAbility,
	 * isTIIPCAbility) while the fields are lower case; callers must use these exact spellings.
	 */
	public boolean isOSDAbility() {
		return osdAbility;
	}

	public void setOSDAbility(boolean osdAbility) {
		this.osdAbility = osdAbility;
	}

	public boolean isColorAbility() {
		return colorAbility;
	}

	public void setColorAbility(boolean colorAbility) {
		this.colorAbility = colorAbility;
	}

	public boolean isTimeAbility() {
		return timeAbility;
	}

	public void setTimeAbility(boolean timeAbility) {
		this.timeAbility = timeAbility;
	}

	public boolean isCoverAbility() {
		return coverAbility;
	}

	public void setCoverAbility(boolean coverAbility) {
		this.coverAbility = coverAbility;
	}

	public boolean isMotionSetAbility() {
		return motionSetAbility;
	}

	public void setMotionSetAbility(boolean motionSetAbility) {
		this.motionSetAbility = motionSetAbility;
	}

	public boolean isMotionAreaAbility() {
		return motionAreaAbility;
	}

	public void setMotionAreaAbility(boolean motionAreaAbility) {
		this.motionAreaAbility = motionAreaAbility;
	}

	public boolean isIOAbility() {
		return ioAbility;
	}

	public void setIOAbility(boolean ioAbility) {
		this.ioAbility = ioAbility;
	}

	public boolean isPTZAbility() {
		return ptzAbility;
	}

	public void setPTZAbility(boolean ptzAbility) {
		this.ptzAbility = ptzAbility;
	}

	public boolean isImageAbility() {
		return imageAbility;
	}

	public void setImageAbility(boolean imageAbility) {
		this.imageAbility = imageAbility;
	}

	/**
	 * Like every flag here, it is stored exactly as set, with no check against the other flags.
	 */
	public boolean isTIIPCAbility() {
		return tiipcAbility;
	}

	public void setTIIPCAbility(boolean tiipcAbility) {
		this.tiipcAbility = tiipcAbility;
	}
}
