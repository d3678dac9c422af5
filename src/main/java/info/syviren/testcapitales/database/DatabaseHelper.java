/*
 * Builds and seeds the app's SQLite database from text assets the first time it is opened, and
 * rebuilds the asset-derived tables when the schema version rises. On creation it makes three
 * tables: coordinates (country data per code), records (scores) and preguntas (quiz questions in
 * one language). The question and coordinate builders read '#'-separated lines from asset files
 * and insert one row per line. Both builders read those assets through a static context captured
 * by the constructor.
 */
package info.syviren.testcapitales.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.syviren.testcapitales.util.AppPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * Kept statically because onCreate and onUpgrade receive only the database, yet the table
     * builders need a context to open asset files.
     */
    private static Context appContext;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        appContext = context;
    }

    /**
     * Creates preguntas and fills it with one row per data line. A data line is non-empty, does
     * not start with "//", and has seven '#'-separated fields: country code, question, correct
     * answer, three wrong answers and category.
     */
    private void createQuestionsTable(SQLiteDatabase db) {
        //creación de la tabla preguntas
        String qu = "CREATE TABLE preguntas (_id INTEGER PRIMARY KEY AUTOINCREMENT,country_code TEXT, pregunta TEXT, respuesta_correcta TEXT,respuesta_erronea_1 TEXT,respuesta_erronea_2 TEXT,respuesta_erronea_3 TEXT,categoria INTEGER)";
        db.execSQL(qu);
        String lang = AppPreferences.getLanguage();
        BufferedReader in = null;
        try {
            // Only these five language codes have their own file; any other language falls back to
            // the English file.
            if(lang.equals("es") || lang.equals("en") || lang.equals("it") || lang.equals("pt") || lang.equals("fr")){ //Establecemos el fichero de capitales según el idioma
                in = new BufferedReader(new InputStreamReader(appContext.getAssets().open("preguntas_" + lang + ".txt")));
            }else{
                in = new BufferedReader(new InputStreamReader(appContext.getAssets().open("preguntas_en.txt")));
            }
            String s = null;
            while((s = in.readLine()) != null){
                if((s.length()!=0) && !(s.substring(0,2).equals("//"))) {
                    String[] temp = s.split("#");
                    // The category field is left unquoted, so it is stored as a number. For
                    // example, the line "AB#Q#C#W1#W2#W3#2" yields values ('AB',
                    // 'Q','C','W1','W2','W3',2).
                    qu = "'" + temp[0] + "', '" + temp[1]+ "','" + temp[2]+ "','" + temp[3]+ "','" + temp[4]+ "','" + temp[5]+ "'," + temp[6] + ")";
                    db.execSQL("insert into preguntas (country_code, pregunta, respuesta_correcta, respuesta_erronea_1, respuesta_erronea_2, respuesta_erronea_3, categoria) values (" + qu);
                }
            }
        } catch (IOException e) {
            //Unhandled expc
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    //Unhandled expc
                }
            }
        }
    }

    /**
     * Creates coordinates from lines of five '#' fields: code, population, area, latitude and
     * longitude. The numbers are parsed before they go into the SQL. The wikipedia column is left
     * null here and is filled later per country.
     */
    private void createCoordinatesTable(SQLiteDatabase db) {
        //creación de la tabla coordenadas
        String qu = "CREATE TABLE coordinates (_id INTEGER PRIMARY KEY AUTOINCREMENT,country_code TEXT, population INTEGER, area INTEGER,wikipedia TEXT,latitude DECIMAL,longitude DECIMAL)";
        db.execSQL(qu);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(appContext.getAssets().open("countries_location.txt")));
            String s = null;
            while((s = in.readLine()) != null){
                if(s.length()!=0) {
                    String[] temp = s.split("#");
                    qu = "insert into coordinates (country_code, population, area, latitude, longitude) values ('" + temp[0]+ "',"
                            + Integer.parseInt(temp[1])
                            + "," + Integer.parseInt(temp[2])
                            + "," + Double.parseDouble(temp[3])
                            + "," + Double.parseDouble(temp[4]) + ")";
                    db.execSQL(qu);
                }
            }
        } catch (IOException e) {
            //Unhandled expc
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    //Unhandled expc
                }
            }
        }
    }

    /**
     * Runs once when the database file does not yet exist; it creates coordinates, then the empty
     * records table, then preguntas.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createCoordinatesTable(db);
        //creación de la tabla récords
        String qu = "CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT,categoria INTEGER, aciertos INTEGER,fallos INTEGER,tiempo TEXT,fecha TEXT)";
        db.execSQL(qu);
        createQuestionsTable(db);
    }

    /**
     * Only the asset-built tables are dropped and rebuilt; records is untouched, so saved scores
     * carry over to the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS coordinates");
        createCoordinatesTable(db);
        db.execSQL("DROP TABLE preguntas");
        createQuestionsTable(db);
    }
}
