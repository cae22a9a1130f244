/*
 * Wraps a writable SQLite database opened through CHM_DatabaseHelper and offers insert, update,
 * delete, query and existence checks by table and column name. A caller builds an adapter with a
 * Context, calls open before any other instance method, and calls close when done. Every instance
 * query reads the public database field that open sets. The static helpers read the Backup table
 * through ConstantData.dbAdapter, turn each row into a Backup flagged by whether its file is in
 * the local backup folder, and can serialise the file names as a JSON array.
 */
package com.cyrovo.contacts.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyrovo.contacts.data.Backup;
import com.cyrovo.contacts.data.ConstantData;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHM_DBAdapter {
	private Context context;
	private CHM_DatabaseHelper dbHelper;
	/**
	 * Set by open and null before it, so every instance query method needs open called first.
	 */
	public SQLiteDatabase database;

	public CHM_DBAdapter(final Context ctx) {
		this.context = ctx;
	}

	public CHM_DBAdapter open() throws SQLException {
		// Each call builds a new helper, and the first getWritableDatabase on a device runs
		// onCreate, which creates the three tables.
		dbHelper = new CHM_DatabaseHelper(this.context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Calling this before open throws, because dbHelper is still null.
		dbHelper.close();
	}

	public long insertTableData(final String tableName,
			final ContentValues tableValues) {
		// The transaction is marked successful before it ends, so the insert commits; insert
		// returns -1 when the row cannot be added, and that value is passed back unchanged.
		database.beginTransaction();
		final long id = database.insert(tableName, null, tableValues);
		database.setTransactionSuccessful();
		database.endTransaction();

		return id;
	}

	public long updateTableData(final String tableName,
			final ContentValues tableValues, final String whereClause,
			final String[] whereArgs) {
		database.beginTransaction();
		// Returns the number of rows changed, which is zero when whereClause matches nothing; a
		// null whereClause updates every row.
		final long returnNo = database.update(tableName, tableValues,
				whereClause, whereArgs);
		database.setTransactionSuccessful();
		database.endTransaction();
		return returnNo;
	}

	public int getMaxID(final Context context, final String TableName,
			final String Column) {
		int id = -1;
		// Table and column names are pasted into the SQL text, so they must be valid identifiers.
		String strSql = "SELECT Max(" + Column + ") AS max_id FROM " + TableName;
		final Cursor c = database.rawQuery(strSql, null);
		// MAX is an aggregate, so the query yields one row and the loop reads it once; id stays -1
		// only when the cursor comes back empty.
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				id = c.getInt(c.getColumnIndex("max_id"));
				Log.e("Max ID:- ", id + "");
			}
		}
		c.close();
		return id;
	}

	public void deleteTableData(final String tableName) {

		database.execSQL("BEGIN TRANSACTION;");
		// A null where clause removes every row, and the raw BEGIN and END statements wrap the
		// delete in a single transaction.
		database.delete(tableName, null, null);
		database.execSQL("END TRANSACTION;");
	}

	public boolean createMetaData() {

		return true;

	}

	public synchronized boolean deleteLanguage(final String tableName,
			final String mId) {
		// The where clause "1" is true for every row, so this empties tableName and returns true
		// if it held at least one row.
		final int length = database.delete(tableName, "1", null);
		return length > 0;
	}

	public synchronized Cursor fetchAllData(final String tableName,
			final String orderBy) {
		// Returns an open cursor over every column and row; the caller owns it and must close it.
		return database.query(tableName, null, null, null, null, null, orderBy);
	}

	public synchronized Cursor execQuery(final String query,
			final String[] selectionArgs) {
		return database.rawQuery(query, selectionArgs);
	}

	public synchronized void execSQL(final String sql) {
		database.execSQL(sql);
	}

	public static final String getDataFromColumn(final Cursor cursor,
			final String columnName) {
		// getColumnIndex gives -1 for a column the cursor lacks, and getString then throws, so the
		// name must be in the query's result.
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	public synchronized int delete(final String tableName,
			final String whereClause, final String[] whereArgs) {

		final int deletedRows = database.delete(tableName, whereClause, whereArgs);
		Log.e("No.of rows deleted:", deletedRows + "");
		return deletedRows;
	}

	public boolean is_record_exist(final Context context, String table_name,
			String colum_name, String expression) {

		boolean status = false;
		try {
			// Only the value is bound through the ? placeholder; the table and column names are
			// concatenated and must be real identifiers.
			String strsql = "SELECT * FROM " + table_name + " where "
					+ colum_name + "=?";
			Cursor cursor = database.rawQuery(strsql,
					new String[] { expression });

			// Any matching row sets status to true, while an exception such as an unknown table is
			// logged and leaves it false.
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {

					status = true;

				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("is_record_exist 1", e.toString());
		}
		return status;
	}

	public boolean is_record_exist(final Context context, String table_name,
			String colum_name, String expression, String colum_name1,
			String expression1) {

		boolean status = false;
		try {
			// Both conditions must hold, for example Name=? AND FileName=? with two bound values,
			// and the true-on-any-row rule of the single-column form applies.
			String strsql = "SELECT * FROM " + table_name + " where "
					+ colum_name + "=? AND " + colum_name1
					+ "=?";
			Cursor cursor = database.rawQuery(strsql,
					new String[] { expression, expression1 });

			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {

					status = true;

				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("is_record_exist 2", e.toString());
		}
		return status;
	}
	
	/**
	 * Is_Sync picks the filter: 1 or 0 keeps only rows whose Sync_Id equals it, and any other
	 * value keeps every row. In all cases only rows with is_Deleted=0 are listed, and the newest
	 * Create_TimeStamp comes first.
	 */
	public static ArrayList<Backup> get_backup_data(int Is_Sync, Activity activity) {

		ArrayList<Backup> backup_DataArrayList = new ArrayList<Backup>();
		try {

			String strSQL = "";

			if (Is_Sync == 1) {
				// For Is_Sync 1 this reads SELECT * FROM Backup where Sync_Id=1 And is_Deleted=0
				// ORDER BY Create_TimeStamp DESC.
				strSQL = "SELECT * FROM " + CHM_DatabaseHelper.TABLE_NAME_BACKUP
						+ " where " + CHM_DatabaseHelper.BACKUP_Sync_Id + "="
						+ Is_Sync + " And " + CHM_DatabaseHelper.BACKUP_is_Deleted
						+ "=0" + " ORDER BY "
						+ CHM_DatabaseHelper.BACKUP_Create_TimeStamp + " DESC";
			} else if (Is_Sync == 0) {
				strSQL = "SELECT * FROM " + CHM_DatabaseHelper.TABLE_NAME_BACKUP
						+ " where " + CHM_DatabaseHelper.BACKUP_Sync_Id + "="
						+ Is_Sync + " And " + CHM_DatabaseHelper.BACKUP_is_Deleted
						+ "=0" + " ORDER BY "
						+ CHM_DatabaseHelper.BACKUP_Create_TimeStamp + " DESC";
			} else {
				strSQL = "SELECT * FROM " + CHM_DatabaseHelper.TABLE_NAME_BACKUP
						+ " where " + CHM_DatabaseHelper.BACKUP_is_Deleted
						+ "=0" + " ORDER BY "
						+ CHM_DatabaseHelper.BACKUP_Create_TimeStamp + " DESC";
			}

			try {
				// Refreshes the local backup folder before the loop; a failure is ignored and
				// direct_sd keeps its previous value.
				ConstantData.direct_sd = ConstantData.direct_sd_create_folder(activity);
			} catch (Exception e) {
			}

			Log.e("get_backup_data sql", strSQL);
			// The query runs through the shared ConstantData.dbAdapter, not through an instance of
			// this class, so that adapter must already be open.
			Cursor mCursor = ConstantData.dbAdapter.execQuery(strSQL, null);
			if (mCursor != null) {
				Log.e("cursor.getCount()", mCursor.getCount() + "");
				if (mCursor.getCount() > 0) {

					while (mCursor.moveToNext()) {

						Backup backup_Data = new Backup();

						backup_Data.setId(mCursor.getString(mCursor
								.getColumnIndex(CHM_DatabaseHelper.BACKUP_ID)));
						backup_Data.setStr_Name(mCursor.getString(mCursor
								.getColumnIndex(CHM_DatabaseHelper.BACKUP_NAME)));
						backup_Data.setStr_File_Name(mCursor.getString(mCursor
								.getColumnIndex(CHM_DatabaseHelper.BACKUP_FileName)));
						backup_Data.setSync_Id(mCursor.getString(mCursor
								.getColumnIndex(CHM_DatabaseHelper.BACKUP_Sync_Id)));
						backup_Data.setTime_stamp(mCursor.getLong(mCursor
								.getColumnIndex(CHM_DatabaseHelper.BACKUP_Create_TimeStamp)));
						backup_Data.setIsDeleted(mCursor.getInt(mCursor
								.getColumnIndex(CHM_DatabaseHelper.BACKUP_is_Deleted)));
						backup_Data.setDownload_url(mCursor.getString(mCursor
								.getColumnIndex(CHM_DatabaseHelper.BACKUP_DOWNLOAD_URL)));

						// Defaults to false and becomes true only when a file with the row's
						// FileName sits in direct_sd with non-zero length, since File.length is 0
						// for a missing file.
						backup_Data.setInLocal(false);
						try {
							if (ConstantData.direct_sd.exists()) {

								String strFileName = backup_Data
										.getStr_File_Name();

								File fileVersion = new File(
										ConstantData.direct_sd, strFileName);
								if (fileVersion.length() > 0) {
									backup_Data.setInLocal(true);
								}
							}
						} catch (Exception e) {
						}

						backup_DataArrayList.add(backup_Data);
					}

				}
				mCursor.close();
			}
		} catch (Exception e) {
			// An error while reading rows is logged, and the rows gathered up to that point are
			// still returned.
			Log.e("get_backup_data", "" + e.toString());
		}

		Log.e("backup_DataArrayList.size()", "" + backup_DataArrayList.size());
		return backup_DataArrayList;
	}
	
	public static String create_jspn_for_backuplist(Activity activity) {

		JSONArray filenameArray = new JSONArray();
		String filenameArrayJSON = "";

		try {
			// Passing 2 selects the branch with no Sync_Id filter, so both synced and unsynced
			// backups that are not deleted are listed.
			ArrayList<Backup> backup_DataArrayList = get_backup_data(2,
					activity);

			for (int i = 0; i < backup_DataArrayList.size(); i++) {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put(CHM_DatabaseHelper.BACKUP_FileName,
						backup_DataArrayList.get(i).getStr_File_Name());
				// Two backups with file names a and b give [{"FileName":"a"},{"FileName":"b"}],
				// newest first.
				filenameArray.put(jsonObject);

			}

			// With no backups the method returns the empty string rather than "[]".
			if (filenameArray.length() != 0) {
				filenameArrayJSON = filenameArray.toString();
			}

		} catch (JSONException e) {
		}

		return filenameArrayJSON;

	}

}
