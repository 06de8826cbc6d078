package org.solvonex.recognizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Read the maximum frequency of the first CPU core and cache the value; read the total memory.
 */
public class HardwareInfo {
	/**
	 * cpufreq writes this value in kHz, so a 1.8 GHz core reads 1800000.
	 */
	private static String maxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	/**
	 * This is a Float rather than a float so that null can mean "not read yet".
	 */
	private static Float cachedMaxFreq;

	/**
	 * Return the maximum CPU frequency, or -1 if it cannot be read.
	 */
	public static synchronized float getMaxCpuFreq() {
		// Synchronized so concurrent callers read the file at most once after a success.
		if (HardwareInfo.cachedMaxFreq != null) {
			return HardwareInfo.cachedMaxFreq;
		}

		BufferedReader maxFreqReader = null;
		try {
			maxFreqReader = new BufferedReader(new InputStreamReader(new FileInputStream(maxFreqPath)));

			HardwareInfo.cachedMaxFreq = Float.parseFloat(maxFreqReader.readLine());
			return HardwareInfo.cachedMaxFreq;
		} catch (IOException ex) {
			// A failed read returns -1 without caching it, so the next call tries the file again.
			return -1.0f;
		} finally {
			try {
				if (maxFreqReader != null) {
					maxFreqReader.close();
				}
			} catch (IOException ex) {

			}
		}
	}

	/**
	 * Return the total memory in kB (MemTotal of /proc/meminfo), or -1 if it cannot be read.
	 */
	public static long getTotalMemory() {
		BufferedReader meminfoReader = null;
		try {
			// Unlike getMaxCpuFreq this is neither cached nor synchronized, so every call rereads
			// /proc/meminfo.
			meminfoReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
			String line;
			while ((line = meminfoReader.readLine()) != null) {
				// For example "MemTotal:        3867124 kB".
				if (line.startsWith("MemTotal:")) {
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
				}
			}
			return -1;
		} catch (IOException ex) {
			return -1;
		} finally {
			try {
				if (meminfoReader != null) {
					meminfoReader.close();
				}
			} catch (IOException ex) {

			}
		}
	}
}
