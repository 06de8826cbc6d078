/*
 * Backs up a named database file by pointing the file helper at the databases directory beside the
 * app's files directory.
 */
package org.solvonex.recognizer.backup;

import android.app.backup.FileBackupHelper;
import android.content.Context;

public class DatabaseBackupHelper extends FileBackupHelper {
	public DatabaseBackupHelper(Context context, String databaseName) {
		super(context, "../databases/" + databaseName);
	}
}
