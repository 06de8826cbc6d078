package org.solvonex.recognizer.backup;

import android.app.backup.BackupAgentHelper;

/**
 * Backs up the favorites and search history database.
 */
public class HistoryBackupAgent extends BackupAgentHelper {
	@Override
	public void onCreate() {
		// Restore matches data to helpers by this key, so it must stay the same.
		addHelper("history", new DatabaseBackupHelper(this, "history.db"));
	}
}
