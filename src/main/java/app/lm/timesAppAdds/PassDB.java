/*
 * Stores rows of string columns keyed by a name in one SQLite table, and serves them through a
 * content provider, with helper methods that go back through the content resolver to add, change,
 * read and list rows by name. The URI matcher tells the whole table ("names") from the
 * "names/name" pattern, for which query, update and delete add a rowid condition taken from the
 * last path segment. onCreate must run before any helper, since the helpers use the context and
 * database it sets. Each row is a name column followed by numCols columns col1, col2 and so on, so
 * cursor column 0 is the name and column i is coli.
 */
package app.lm.timesAppAdds;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PassDB extends ContentProvider {

	public PassDB() {
	}

	// The same table under another authority and database, with cols values a row; GET answers
	// noRow where the name has no row.
	PassDB(String providerName, String databaseName, int cols, String noRow) {
		// The matcher is static, so these patterns are added to the one matcher that every
		// instance shares, under the same NAMES and NAMEID codes.
		uriMatcher.addURI(providerName, "names", NAMES);
		uriMatcher.addURI(providerName, "names/name", NAMEID);
		contentUri = Uri.parse("content://" + providerName + "/names");
		contentUriName = Uri.parse("content://" + providerName + "/names/name");
		// The database file and its table share one name, which DBHelper reads when onCreate opens
		// the database.
		DATABASE_NAME = TABLE_NAME = databaseName;
		// These names must match the columns DBHelper creates from numCols, or puts in manipulate
		// would name columns the table lacks.
		colNames = new String[cols];
		for (int i = 0; i < cols; i++)
			colNames[i] = "col" + (i + 1);
		numCols = cols;
		this.noRow = noRow;
	}

	/**
	 * Picks the branch that manipulate runs.
	 */
	public enum TYPE { ADD,DELETE,MODIFY,GET };
	public static String PROVIDER_NAME = "app.lm.timesAppAdds.PassDB";
	public static String URL = "content://" + PROVIDER_NAME + "/names";
	public static String NAMEURL = URL + "/name";
	public static Uri CONTENT_URI = Uri.parse(URL);
	public static Uri CONTENT_URI_NAME = Uri.parse(NAMEURL);
	Uri contentUri = CONTENT_URI;
	Uri contentUriName = CONTENT_URI_NAME;
	/**
	 * GET returns this when no row has the name; PasswordManager treats "empty" as "no stored
	 * value".
	 */
	String noRow = "empty";
	public String [] colNames = {"col1"};
	public int numCols = colNames.length;

	public static final int NAMES = 1;
	public static final int NAMEID = 2;

	static final UriMatcher uriMatcher;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, "names", NAMES);
		uriMatcher.addURI(PROVIDER_NAME, "names/name", NAMEID);
	}

	/**
	 * Database specific constant declarations
	 */
	private SQLiteDatabase db;
	String DATABASE_NAME = "passDB";
	String TABLE_NAME =  DATABASE_NAME;
	final int DATABASE_VERSION = 1;

	private HashMap<String, String> dbMap;
	public DBHelper dbHelper;
	public Context context;

	@Override
	public boolean onCreate() {
		context = getContext();
		dbHelper = new DBHelper(context);
		// The first call to getWritableDatabase runs DBHelper.onCreate, which creates the table.
		db = dbHelper.getWritableDatabase();
		return (db != null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		switch(uriMatcher.match(uri)) {
		case NAMES:
			qb.setProjectionMap(dbMap);
			break;
		case NAMEID:
			// For example, selection "name=?" with args {"password"} on a URI ending in 5 becomes
			// "(name=?) AND (rowid = ?)" with args {"password","5"}.
			selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (sortOrder==null || sortOrder=="")
			sortOrder = selection;
		Cursor c = qb.query(db,	projection,	selection,selectionArgs,null,null, 	sortOrder);
		/**
		 * Register to watch a content URI for changes
		 */
		c.setNotificationUri(context.getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		/**
		 * Add a new record to the database
		 */
		long row = db.insert(TABLE_NAME, "", values);
		// The values must carry a "name" key; without it toString throws before the row id is
		// checked.
		String name = values.get("name").toString();
		manipulate(TYPE.GET,name,null,1);

		/**
		 * If record is added successfully
		 */
		if (row > 0) {
			Uri newUri = ContentUris.withAppendedId(contentUri, row);
			context.getContentResolver().notifyChange(newUri, null);
			return newUri;
		}
		throw new SQLException("Fail to add a new record into " + uri);
	}

	@Override
	public int update(
			Uri uri, 
			ContentValues values,
			String selection, 
			String[] selectionArgs) {

		int count = 0;
		switch (uriMatcher.match(uri)){
		case NAMES:
			count = db.update(TABLE_NAME, values, 
					selection, 
					selectionArgs);
			break;
		case NAMEID:
			count = db.update(
					TABLE_NAME, 
					values,
					DatabaseUtils.concatenateWhere(selection, "rowid = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }));
			break;
		default: 
			throw new IllegalArgumentException("Unsupported URI " + uri );
		}

		// Observers of the given URI are notified even when count is 0.
		context.getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)){
		case NAMES:
			// delete all the records of the table
			count = db.delete(TABLE_NAME, selection, selectionArgs);
			break;
		case NAMEID:
			String id = uri.getLastPathSegment();	//gets the id
			count = db.delete(TABLE_NAME, DatabaseUtils.concatenateWhere(selection, "rowid = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id }));
			break;
		default: 
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
		context.getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String ret;
		switch (uriMatcher.match(uri)){
		case NAMES:
			// The "dir" type is for the whole table, the "item" type for one row.
			ret = "vnd.android.cursor.dir/vnd.example.names";
			break;
		case NAMEID:
			ret = "vnd.android.cursor.item/vnd.example.names";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return ret;
	}

	//Database helper class that creates and manages the provider's table
	private class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String cols = "";
			for (int i=0;i<numCols;i++)
				cols+=",col"+(i+1)+" VARCHAR";
			db.execSQL("CREATE TABLE IF NOT EXISTS " + 
					TABLE_NAME +" (name VARCHAR " + cols + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops every stored row before recreating the empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	public void showMessage(String title,String message) {
	}

	// Add, delete, modify, get a specific record
	public String manipulate (TYPE type, String name, String[] vals, int valIndex) {
		Cursor c = null;
		try {
			if (type == TYPE.ADD) {
				ContentValues values = new ContentValues();
				// ADD needs exactly one value per column; a wrong count returns "" and inserts
				// nothing.
				if (vals.length != numCols)
					return "";
				values.put("name",name);
				for (int i=0;i<vals.length;i++)
					values.put(colNames[i],vals[i]);
				context.getContentResolver().insert(contentUriName,values);
				showMessage("Success","Record added");
			}
			if (type == TYPE.DELETE) {
				context.getContentResolver().delete( contentUri , "name=?",	new String[]{name});
			}
			if (type == TYPE.MODIFY) {
				ContentValues values = new ContentValues();
				// valIndex 0 replaces every column from vals; any other valIndex sets a single
				// column.
				if (valIndex==0) {
					if (vals.length != numCols)
						return "";
					for (int i=0;i<numCols;i++)
						values.put(colNames[i],vals[i]);
				}
				else {
					// valIndex 2, for example, sets col2 to vals[0].
					values.put(colNames[valIndex-1],vals[0]);
				}
				context.getContentResolver().update(contentUri, values, "name=?",new String[]{name});
			}
			if (type == TYPE.GET) {
				c = context.getContentResolver().query(	contentUri, null,"name=?",new String[]{name},"");
				// Valid indexes run from 0 to numCols, matching the name column plus the numCols
				// value columns.
				if (valIndex<0 || valIndex > numCols) {
					c.close();
					return "";
				}
				if (c.moveToFirst() == false) {
					showMessage("Error", "Invalid Rollno");
					// Returning noRow lets callers tell a missing row from a row that holds "".
					return noRow;
				}
				String pass =  c.getString(valIndex);
				c.close();
				return pass;
			}
		}catch(Exception e) {
			if(c!=null)
				c.close();
			return "empty";
		}
		finally {
			if(c!=null)
				c.close();			
		}
		return "empty";
	}

	/**
	 * Reports true when the table has no rows, and also when the query throws.
	 */
	public boolean isEmpty() {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(	contentUri, null, null , null,null);
			if (c.getCount() == 0) {
				showMessage("Error", "No records found");
				return true;
			}			
		}catch(Exception e) {
			return true;
		}
		finally {
			if(c!=null)
				c.close();
		}
		return false;
	}

	/**
	 * Returns the names (column 0) of all rows after skipping the first valIndex rows, or null
	 * when the table is empty; for example, valIndex 2 over 5 rows gives 3 names.
	 */
	public List<String> getAll(int valIndex) {
		Cursor c = context.getContentResolver().query(	contentUri, null,null, null,null);
		List<String> names = null;
		if (c.getCount() != 0) {
			names = new ArrayList<String>();
			int i = 0;
			while (c.moveToNext()) {
				if (i>=valIndex)
					names.add(c.getString(0));
				i++;
			}
		}
		else {
			showMessage("Error", "No records found");
		}
		if(c!=null)
			c.close();
		return names;
	}

	public List<String> getAllValues(int valIndex) {
		Cursor c = context.getContentResolver().query(	contentUri, null,null, null,null);
		List<String> names = null;
		// Returns null when the table is empty, when valIndex is below numCols, or when valIndex
		// is 0; otherwise it collects column valIndex of every row.
		if (c.getCount() == 0 || valIndex < numCols || valIndex == 0) {
			showMessage("Error", "No records found");
			if(c!=null)
				c.close();
			return null;		
		}
		names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(valIndex));
		}
		if(c!=null)
			c.close();
		return names;
	}

	public void clean() {
		// The NAMES URI with a null selection deletes every row.
		context.getContentResolver().delete( contentUri , null, null);
	}
}
