/*
 * Gives read-only access to a prebuilt SQLite dictionary of Thai and Chinese entries that ships in
 * the app's assets. On first use, getDb builds one shared instance. It copies the asset file into
 * the database directory unless a file already opens at that path, then opens the file read-only
 * into myDataBase, which every query method uses. The search methods build LIKE queries whose
 * groups join related values with ",,," and turn each row into a SearchObject. The detail methods
 * return whole rows as column-to-value maps. Query failures are caught, so callers get an empty or
 * partial list, or null, instead of an exception.
 */
package com.ixtadex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtadex.object.SearchObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class DictionnaryDB extends SQLiteOpenHelper {

	// The Android's default system path of your application database; the constructors take it
	// from the Context, which gives this same file on a device.
	private static String DB_PATH = "/data/data/com.ixtadex.freedict/databases/database.db";
	/**
	 * Name of the asset file copied in and of the file name appended to DB_PATH. The
	 * two-argument-free constructor also passes it to the helper as the helper's own database
	 * name.
	 */
	private static String DB_NAME = "dictionary.sqlite";

	/**
	 * Read-only handle set by openDataBase and null until then; a search run before that throws
	 * inside its try block and returns an empty result.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;
	/**
	 * Shared instance created by getDb and kept for the life of the process; it holds the first
	 * Context passed in.
	 */
	private static DictionnaryDB dictionnaryDB;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DictionnaryDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.myContext = context;
		// DB_PATH is static, so each new instance overwrites it for all others; the file used is
		// DB_PATH with DB_NAME appended directly, with no separator.
		DB_PATH = context.getDatabasePath("database.db").getPath();
	}
	public DictionnaryDB(Context context) {
		// Fixes the helper's database name to DB_NAME and its version to 1.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath("database.db").getPath();
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {
		// Existence is tested by actually opening the file, so a file that cannot be opened counts
		// as missing and is copied over.
		boolean dbExist = checkDataBase();
		if (dbExist) {
			// do nothing - database already exist
		} else {
			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are going to be able to overwrite that
			// database with our database.
			this.getReadableDatabase();
			try {
				// Runs after getReadableDatabase, which has the helper create its own database
				// under the app's database directory, so that directory exists when the copy opens
				// its output file.
				copyDataBase();
			} catch (IOException e) {
				// A failed copy surfaces as an Error rather than the declared IOException. The partial
				// copy is deleted, or checkDataBase would take it for the database on the next start.
				new File(DB_PATH + DB_NAME).delete();
				throw new Error("Database could not be copied");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			// Same path string that copyDataBase writes and openDataBase opens.
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}
		// The handle only proves the file opens; it is closed at once so the check leaves nothing
		// open.
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes to the output File
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, and each pass writes just the bytes read. A 2500-byte
		// asset is written as 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException {
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// Every query method reads through this handle, so this must run before any search; a
		// missing or unreadable file throws SQLException here.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
	}
	@Override
	public synchronized void close() {
		// myDataBase is a separate handle from the helper's own, so both are closed.
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}
	/**
	 * Left empty: the tables come from the copied asset file, not from SQL run by the helper.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * Order matters: create first, so the copy is in place before the read-only open. A failed
	 * create becomes an Error, and a failed open rethrows the SQLException. Later calls return the
	 * cached instance and ignore their Context.
	 */
	public static  DictionnaryDB getDb(Context con) {
		if (dictionnaryDB == null) {
			dictionnaryDB = new DictionnaryDB(con);
			try {
				dictionnaryDB.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
			try {
				dictionnaryDB.openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
		}
		return dictionnaryDB;
	}
	public LinkedList<SearchObject> searchThaiByString(String type, String wording, boolean startWith,int limit) {
		// With startWith the pattern is "w%", a prefix match. Otherwise it is "%w%" plus the "not
		// like w%" clause below, so only entries that contain the word but don't start with it are
		// returned. For "ab", "abc" matches only with startWith and "cab" only without.
		String preString = "%";
		 if (startWith) {
			 preString = "";
		 }
		// Rows are grouped by thai, and GROUP_CONCAT joins the Chinese, pinyin and jyutping values
		// of each group with ",,,"; rowid comes from one row of the group.
		String sql = "SELECT rowid,thai, GROUP_CONCAT( chinese_simplified  , \",,,\") as chinese_simplified_new , GROUP_CONCAT(chinese_traditional , \",,,\") as chinese_traditional_new , GROUP_CONCAT( pinyin  , \",,,\") as pinyin_new , GROUP_CONCAT( jyutping  , \",,,\") as  jyutping_new  FROM dictionary WHERE thai like ?";
		ArrayList<String> args = new ArrayList<String>();
		args.add(preString + wording + "%");
		if(!startWith) {
			sql += " and thai not like ?";
			args.add(wording + "%");
		}
		// limit is an int appended straight into the SQL text, while the search text is bound
		// through args.
		sql += " group by thai order by thai limit "+limit+";";
		LinkedList<SearchObject> listObj = new LinkedList<SearchObject>();
		try {
			Cursor c = myDataBase.rawQuery(sql, args.toArray(new String[0]));
			int id = c.getColumnIndex("rowid");
			int thai = c.getColumnIndex("thai");
			int chinese_simplifiedColumn = c
					.getColumnIndex("chinese_simplified_new");
			int chinese_traditionalColumn = c
					.getColumnIndex("chinese_traditional_new");
			int pinyinColumn = c.getColumnIndex("pinyin_new");
			int jyutpingColumn = c.getColumnIndex("jyutping_new");
			// Each row becomes a SearchObject whose last three fields are empty strings; any
			// exception leaves the list empty or partly filled.
			if (c.moveToFirst()) {
				do {
					SearchObject Obj = new SearchObject(
							c.getInt(id) + "",
							c.getString(chinese_simplifiedColumn),
							c.getString(chinese_traditionalColumn),
							c.getString(thai),
							c.getString(pinyinColumn), 
									c.getString(jyutpingColumn),"" ,"","");
					listObj.add(Obj);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ce) {
		}
		return listObj;
	}
	public LinkedList<SearchObject> searchChineseByString(String type,
			String wording, boolean startWith,int limit, boolean pinyin) {
		LinkedList<SearchObject> listObj = new LinkedList<SearchObject>();
		// Null or empty wording skips the query and returns an empty list.
		if (wording != null
				&& wording.length() > 0) {
			String preString = "%";
			 if (startWith) {
				 preString = "";
			 }
			ArrayList<String> args = new ArrayList<String>();
			StringBuilder sql = new StringBuilder();
			// Three OR'ed groups test simplified, traditional and one romanization column, each
			// with the same prefix or contains-but-not-prefix rule as searchThaiByString. Each
			// group adds one or two args in step with its placeholders, so the args count always
			// matches the count of ? marks.
			sql.append("SELECT rowid , chinese_simplified, chinese_traditional,pinyin,jyutping, GROUP_CONCAT(thai , \",,,\") as thai_new FROM dictionary WHERE (chinese_simplified like ?");
			args.add(preString + wording + "%");
			if(!startWith) {
				sql.append(" and chinese_simplified not like ?");
				args.add(wording + "%");
			}
			sql.append(") or (chinese_traditional like ?");
			args.add(preString + wording + "%");
			if(!startWith) {
				sql.append(" and chinese_traditional not like ?");
				args.add(wording + "%");
			}
			// The pinyin flag picks the pinyin_search column; otherwise jyutping is searched.
			if (pinyin) {
				sql.append(") or (pinyin_search like ?");
				args.add(preString + wording + "%");
				if(!startWith) {
					sql.append(" and pinyin_search not like ?");
					args.add(wording + "%");
				}
			} else {
				sql.append(") or (jyutping like ?");
				args.add(preString + wording + "%");
				if(!startWith) {
					sql.append(" and jyutping not like ?");
					args.add(wording + "%");
				}
			}
			
			// One group per simplified/traditional pair, with its Thai translations joined by
			// ",,," into thai_new.
			sql.append(") group by chinese_simplified , chinese_traditional order by ");
			// Latin input is sorted by romanization, anything else by the characters
			if(wording.charAt(0)<128) {
				// For "ni" (first char 110) results sort by pinyin_search or jyutping. A Chinese
				// character's code point is far above 128, so such input sorts by the characters.
				if(pinyin) {
					sql.append("pinyin_search limit "+ limit + ";");
				} else {
					sql.append("jyutping limit "+ limit + ";");
				}
			} else {
				sql.append("chinese_simplified, chinese_traditional limit "+ limit +";");
			}
			
			try {
				Cursor c = myDataBase.rawQuery(sql.toString(), args.toArray(new String[0]));
				int id = c.getColumnIndex("rowid");
				int chinese_simplifiedColumn = c
						.getColumnIndex("chinese_simplified");
				int chinese_traditionalColumn = c
						.getColumnIndex("chinese_traditional");
				int pinyinColumn = c.getColumnIndex("pinyin");
				int jyutpingColumn = c.getColumnIndex("jyutping");
				int thai_newColumn = c.getColumnIndex("thai_new");
				if (c.moveToFirst()) {
					do {
						// thai_new holds the joined Thai string, which is passed whole as the
						// SearchObject's Thai field.
						String thaiDetail = c.getString(thai_newColumn);
						thaiDetail.split(",,,");
						SearchObject Obj = new SearchObject(
								c.getInt(id) + "",
								c.getString(chinese_simplifiedColumn),
								c.getString(chinese_traditionalColumn),
								thaiDetail,
								c.getString(pinyinColumn), 
										c.getString(jyutpingColumn),"" ,"","");
						listObj.add(Obj);
					} while (c.moveToNext());
				}
				c.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listObj;
	}
	/**
	 * Returns every row whose thai equals word exactly, each as a map of column name to string
	 * value, in cursor order.
	 */
	public ArrayList<HashMap<String, String>> getDetailThai(String word) {
		String sql = "select * from dictionary where thai = ?";
		ArrayList<HashMap<String, String>> returnResult = new ArrayList<HashMap<String, String>>();
		try {
			// String.valueOf turns a null word into the text "null", so a null argument searches
			// for that literal.
			Cursor c = myDataBase.rawQuery(sql, new String[] { String.valueOf(word) });
			if (c.moveToFirst()) {
				do {
					String[] columnName = c.getColumnNames();
					HashMap<String, String> obj = new HashMap<String, String>();
					for (int i = 0; i < columnName.length; i++) {
						int detailColumn = c.getColumnIndex(columnName[i]);
						// Values are read with getString, so numeric columns come back in text
						// form.
						String value = c.getString(detailColumn);
						obj.put(columnName[i], value);
					}
					returnResult.add(obj);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ce) {

		}
		return returnResult;
	}
	public ArrayList<HashMap<String, String>> getDetailChinese(String type,
			String word) {
		// type is placed into the SQL text as a column name, so it must name a column of
		// dictionary; only word is bound.
		String sql = "select * from dictionary where " + type + " = ?";
		ArrayList<HashMap<String, String>> returnResult = new ArrayList<HashMap<String, String>>();
		try {
			Cursor c = myDataBase.rawQuery(sql, new String[] { String.valueOf(word) });
			if (c.moveToFirst()) {
				do {
					String[] columnName = c.getColumnNames();
					HashMap<String, String> obj = new HashMap<String, String>();
					for (int i = 0; i < columnName.length; i++) {
						int detailColumn = c.getColumnIndex(columnName[i]);
						String value = c.getString(detailColumn);
						obj.put(columnName[i], value);
					}
					returnResult.add(obj);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ce) {

		}
		return returnResult;
	}
	/**
	 * Exact-match form of searchThaiByString with the same grouping and joined columns. Only the
	 * first group is read, and null is returned for empty input, no match or any error.
	 */
	public SearchObject getThaiHistorySearchObject(String word) {
		SearchObject object = null;
		if (word != null && word.length() > 0) {
			String sql = "SELECT rowid,thai, GROUP_CONCAT( chinese_simplified  , \",,,\") as chinese_simplified_new , GROUP_CONCAT(chinese_traditional , \",,,\") as chinese_traditional_new , GROUP_CONCAT( pinyin  , \",,,\") as pinyin_new , GROUP_CONCAT( jyutping  , \",,,\") as  jyutping_new  FROM dictionary WHERE thai = ?";
			sql += " group by thai order by thai;";
			try {
				Cursor c = myDataBase.rawQuery(sql, new String[] { word });
				int id = c.getColumnIndex("rowid");
				int thai = c.getColumnIndex("thai");
				int chinese_simplifiedColumn = c
						.getColumnIndex("chinese_simplified_new");
				int chinese_traditionalColumn = c
						.getColumnIndex("chinese_traditional_new");
				int pinyinColumn = c.getColumnIndex("pinyin_new");
				int jyutpingColumn = c.getColumnIndex("jyutping_new");
				if (c.moveToFirst()) {
					object = new SearchObject(
							c.getInt(id) + "",
							c.getString(chinese_simplifiedColumn),
							c.getString(chinese_traditionalColumn),
							c.getString(thai),
							c.getString(pinyinColumn), 
									c.getString(jyutpingColumn),"" ,"","");
				}
				c.close();
			} catch (Exception e) {
			}
		}
		return object;
	}
	/**
	 * Looks up the entry whose simplified or traditional form equals wording exactly, binding
	 * wording to both placeholders. It returns the first group, or null when input is empty,
	 * nothing matches or the query fails.
	 */
	public SearchObject getChineseHistorySearchObject(
			String wording) {
		SearchObject object = null;
		if (wording != null && wording.length() > 0) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT rowid , chinese_simplified, chinese_traditional,pinyin,jyutping, GROUP_CONCAT(thai , \",,,\") as thai_new FROM dictionary WHERE (chinese_simplified = ?");
			sql.append(") or (chinese_traditional = ");
			sql.append("?");
			sql.append(") group by chinese_simplified , chinese_traditional");
			try {
				Cursor c = myDataBase.rawQuery(sql.toString(), new String[] { wording, wording });
				int id = c.getColumnIndex("rowid");
				int chinese_simplifiedColumn = c
						.getColumnIndex("chinese_simplified");
				int chinese_traditionalColumn = c
						.getColumnIndex("chinese_traditional");
				int pinyinColumn = c.getColumnIndex("pinyin");
				int jyutpingColumn = c.getColumnIndex("jyutping");
				int thai_newColumn = c.getColumnIndex("thai_new");
				if (c.moveToFirst()) {
					String thaiDetail = c.getString(thai_newColumn);
					thaiDetail.split(",,,");
					object = new SearchObject(
							c.getInt(id) + "",
							c.getString(chinese_simplifiedColumn),
							c.getString(chinese_traditionalColumn),
							thaiDetail,
							c.getString(pinyinColumn), 
									c.getString(jyutpingColumn),"" ,"","");

				}
				c.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}
}
