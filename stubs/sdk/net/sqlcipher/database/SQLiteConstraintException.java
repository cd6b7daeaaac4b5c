// Stand-in for SQLCipher's SQLiteConstraintException: thrown by the stand-in SQLiteDatabase.insertOrThrow when a row breaks a constraint.
package net.sqlcipher.database;

public class SQLiteConstraintException extends android.database.sqlite.SQLiteConstraintException {

	public SQLiteConstraintException(String error) {
		super(error);
	}
}
