package com.dallatia.rxcam.host;

import com.dallatia.rxcam.CpuFeatureDetect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stands in for the native library cpuFeatureDetect behind CpuFeatureDetect.cpuSupportNeon: reads
 * this machine's CPU features from /proc/cpuinfo. 1 when an Arm CPU lists NEON ("neon", or
 * "asimd" on 64-bit Arm); -1 otherwise (an x86 CPU has no NEON), which makes AppUtil pick the
 * non-NEON ffmpeg build.
 */
@Implements(CpuFeatureDetect.class)
public class ShadowCpuFeatureDetect {

	@Implementation
	public int cpuSupportNeon() {
		try (BufferedReader in = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("Features") || line.startsWith("flags")) {
					for (String feature : line.substring(line.indexOf(':') + 1).trim().split("\\s+")) {
						if (feature.equals("neon") || feature.equals("asimd")) {
							return 1;
						}
					}
				}
			}
		} catch (IOException e) {
			System.err.println("ShadowCpuFeatureDetect: " + e);
		}
		return -1;
	}
}
