package com.dallatia.rxcam;

import android.util.Log;

/**
 * @brief check cpu feature
 */
public class CpuFeatureDetect {

  public static boolean isLoadLib = false;

  static {
    try {
      System.loadLibrary("cpuFeatureDetect");
      isLoadLib = true;
    }catch (Exception | UnsatisfiedLinkError e) {
      Log.i("CpuFeatureDetect", "can't load cpuFeatureDetect library");
      isLoadLib = false;
    }
  }

  /**
   * @brief query arm cpu support neon feature
   */
  public native int cpuSupportNeon();
}
