package org.solvonex.recognizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Read the maximum frequency of the first CPU core and cache the value.
 */
public class CharacterEntry {
	private static String maxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	private static Float cachedMaxFreq;

	/**
	 * Return the maximum CPU frequency, or -1 if it cannot be read.
	 */
	public static synchronized float getMaxCpuFreq() {
		// Synchronized so concurrent callers read the file at most once after a success.
		if (CharacterEntry.cachedMaxFreq != null) {
			return CharacterEntry.cachedMaxFreq;
		}

		BufferedReader maxFreqReader = null;
		try {
			maxFreqReader = new BufferedReader(new InputStreamReader(new FileInputStream(maxFreqPath)));

			CharacterEntry.cachedMaxFreq = Float.parseFloat(maxFreqReader.readLine());
			return CharacterEntry.cachedMaxFreq;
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
}
