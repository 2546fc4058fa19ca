/*
 * Serves joke and category data from a prebuilt SQLite file shipped in the app's assets. A single
 * shared instance copies that file into the app's databases folder when it is missing or when the
 * version stored in preferences differs from DATABASE_VERSION. It then keeps one read-write handle
 * that the query methods use. Each Piada carries its full Categoria, and favorites are a 0/1
 * column that setPiadaFavorito rewrites in place.
 */
package br.com.dalvelio.piadasbrasil;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * Absolute folder used by checkDatabase, copyDatabase and openDatabase alike: the app's own
	 * databases folder, set from the context the helper is given.
	 */
	private static String DB_PATH;
	private static String DB_NAME = "piadas.db";
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_VERSION_PREF = "br.com.sampledev.piadasbrasil.databaseversion";
	private SQLiteDatabase database;
	private final Context context;
	
	private static DataBaseHelper instance = null;

	/**
	 * The first call creates, copies and opens the database; later calls return the same object
	 * whatever context is passed. Storing the application context keeps the singleton from holding
	 * the caller's activity. A failed copy surfaces as an Error with a localized message.
	 */
	public static DataBaseHelper getInstance(Context context) {
		if (null == instance) {
			instance = new DataBaseHelper(context.getApplicationContext());
			try {
				instance.createDatabase();
			}catch (IOException e) {
				String error = context.getResources().getString(R.string.error_criar_banco);
				throw new Error(error);
			}
			try {
				instance.openDatabase();
			}catch(SQLException sqle){
				throw sqle;
			}
		}
		return instance;
	}

	public DataBaseHelper(Context context) {
		// The helper's own version stays 1 and onCreate/onUpgrade do nothing. Data updates are
		// driven by DATABASE_VERSION and the preference instead.
		super(context, DB_NAME, null, 1);
		this.context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nothing to do
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing to do
	}
	
	/**
	 * Reports whether the file opens read-write. A missing or unopenable file raises
	 * SQLiteException, which yields false, and the handle is closed at once since only existence
	 * matters.
	 */
	private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB =SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

        }catch(SQLiteException e){
            // Nothing to do
        }
        if(checkDB != null)
            checkDB.close();
        return checkDB != null;
    }

    private void copyDatabase() throws IOException {
        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
    
        int length;
        // Copies in 1024-byte chunks until read returns -1 at end of stream, overwriting any file
        // at the target path.
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
	
    
    public void createDatabase() throws IOException {
        boolean dbExist = checkDatabase();
        // This preferences file, named after the package, is the same one Interstitials uses for
        // its counter.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int nowVersion = prefs.getInt(DATABASE_VERSION_PREF, 0);
        
        // Example: a fresh install has no file and stored version 0, so it copies. An install that
        // stored 1 gets its file replaced by version 2, which also resets every favorito flag to
        // the asset's values.
        if(dbExist && DATABASE_VERSION == nowVersion) {
            //Nothing to do
        } else {
            // Opening through the helper first creates the databases folder and file, so the
            // FileOutputStream has a directory to write into; that handle is closed before the copy
            // overwrites the file.
            this.getReadableDatabase().close();
            try {
                copyDatabase();
                
                // The version is recorded only after the copy finishes, so a failed copy is tried
                // again on the next start.
                prefs.edit().putInt(DATABASE_VERSION_PREF, DATABASE_VERSION).commit();
            } catch (IOException e) {
            	String error = context.getResources().getString(R.string.error_copiar_banco);
    			throw new Error(error);
            }
        }
    }

    public void openDatabase() throws SQLException {
        String path = DB_PATH + DB_NAME;
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
    @Override
	public synchronized void close() {
    	if(database != null) {
    		database.close();	
    	}
        super.close();
	}
    
	public Categoria getCategoria(int id) {
    	// The id is bound as its decimal string. A matching row must exist, because the first row
    	// is read directly; two more queries add the category's joke count and lowest joke id.
    	Cursor cursor = database.rawQuery("SELECT _id, nome FROM categorias WHERE _id = ?", new String [] {"" + id}); 		
		
		Categoria categoria = new Categoria();
    	cursor.moveToFirst();
    	categoria.setId(cursor.getInt(cursor.getColumnIndex("_id")));
    	categoria.setNome(cursor.getString(cursor.getColumnIndex("nome")));
    	
    	categoria.setQtdPiadas(getQtdPiadasCategoria(cursor.getInt(cursor.getColumnIndex("_id"))));
    	categoria.setMinPiadaId(getMinPiadaIdCategoria(cursor.getInt(cursor.getColumnIndex("_id"))));    	
    	cursor.close();
    	
    	return categoria;
    } 
	
	public Piada getPiada(int id) {
    	Cursor cursor = database.rawQuery("SELECT _id, categoria, piada, favorito FROM piadas WHERE _id = ?", new String [] {"" + id});

		Piada piada = new Piada();
    	cursor.moveToFirst();
    	piada.setId(cursor.getInt(cursor.getColumnIndex("_id")));
    	// Loading one joke costs four queries: this one plus the three made through getCategoria.
    	piada.setCategoria(getCategoria(cursor.getInt(cursor.getColumnIndex("categoria"))));
    	piada.setPiada(cursor.getString(cursor.getColumnIndex("piada")));
    	piada.setFavorito(cursor.getInt(cursor.getColumnIndex("favorito")) == 1);
    	cursor.close();
    	return piada;
    }
    
    public int getQtdPiadas() {
    	Cursor cursor = database.rawQuery("SELECT COUNT(*) AS qtd FROM piadas", null);	
    	cursor.moveToFirst();
    	int qtd = cursor.getInt(cursor.getColumnIndex("qtd"));
    	cursor.close();
    	return qtd;
    }

    public int getQtdPiadasCategoria(int id) {
    	Cursor cursor = database.rawQuery("SELECT COUNT(*) AS qtd FROM piadas WHERE categoria = ?", new String [] {"" + id});
    	cursor.moveToFirst();
    	int qtd = cursor.getInt(cursor.getColumnIndex("qtd"));
    	cursor.close();
    	return qtd;
    }  
    
    public int getMinPiadaIdCategoria(int id) {
    	// For a category with no jokes, MIN yields a single NULL value.
    	Cursor cursor = database.rawQuery("SELECT MIN(_id) AS id FROM piadas WHERE categoria = ?", new String [] {"" + id});
    	cursor.moveToFirst();
    	int idMinimo = cursor.getInt(cursor.getColumnIndex("id"));
    	cursor.close();
    	return idMinimo;
    }  
    
    public List<String> getListaCategorias() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = database.rawQuery("SELECT nome FROM categorias ORDER BY _id", null);
       
        // An empty table gives an empty list; names come back in _id order.
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
    
    /**
     * A null favorita throws NullPointerException when unboxed.
     */
    public void setPiadaFavorito(int idPiada, Boolean favorita) {
    	int f;
    	
    	if (favorita)
    		f = 1;
    	else 
    		f = 0;
    	
    	database.execSQL("UPDATE piadas SET favorito = ? WHERE _id = ?", new String [] {"" + f, "" + idPiada});
    }   
    
    public int getQtdPiadasFavorito() {
    	Cursor cursor = database.rawQuery("SELECT COUNT(*) AS qtd FROM piadas WHERE favorito = 1", null);	
    	cursor.moveToFirst();
    	int qtd = cursor.getInt(cursor.getColumnIndex("qtd"));
    	cursor.close();
    	return qtd;
    }
    
	public Piada getPiadaFavorito(int id) {
    	// Here id is a 1-based position among favorites ordered by _id, not a joke _id. The cursor
    	// starts before the first row and move(id) is relative, so id 1 reads the first favorite
    	// and id 3 the third. Valid values run from 1 to getQtdPiadasFavorito().
    	Cursor cursor = database.rawQuery("SELECT _id, categoria, piada, favorito FROM piadas WHERE favorito = 1 ORDER BY _id", null);
		
		Piada piada = new Piada();
		cursor.move(id);
    	piada.setId(cursor.getInt(cursor.getColumnIndex("_id")));
    	piada.setCategoria(getCategoria(cursor.getInt(cursor.getColumnIndex("categoria"))));
    	piada.setPiada(cursor.getString(cursor.getColumnIndex("piada")));
    	piada.setFavorito(cursor.getInt(cursor.getColumnIndex("favorito")) == 1);
    	cursor.close();
    	return piada;
    }
}
