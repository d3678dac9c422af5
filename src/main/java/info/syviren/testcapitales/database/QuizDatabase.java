/*
 * Serves the quiz screens through static methods over one lazily opened database: question lists,
 * country coordinates, cached Wikipedia text and per-category high scores. Every public method
 * first calls openDatabase, so the first call from anywhere creates or upgrades the file through
 * DatabaseHelper. Category numbers index the continents array, and its last index stands for all
 * categories, so that array must be loaded before questions are fetched or counted. saveRecord
 * keeps at most ten scores per category by combining countRecords, getWorstRecord, insertRecord
 * and deleteRecord.
 */
package info.syviren.testcapitales.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.model.Country;
import info.syviren.testcapitales.model.Country2;
import info.syviren.testcapitales.model.Record;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class QuizDatabase {

    /**
     * Category names indexed by category number; the last index selects every category in
     * getQuestions and countQuestions.
     */
    private static String[] continents;
    /**
     * Single handle shared by all methods, created on first use by openDatabase and never closed
     * here.
     */
    private static SQLiteDatabase database;

    //Records

    public static int saveRecord(Record record, Context context) {
        // Returns the new record's id, or -1 when the record is not stored.
        openDatabase(context);
        int ldate = record.getTime().length();
        int r = -1;
        // Times longer than five characters are not ranked
        if(ldate > 5) return r;
        // Fewer than ten scores in the category means the record is stored unconditionally.
        if (countRecords(record.getCategory(), context) < 10) {//If records table is not full, add
            r = insertRecord(record, context);
        } else {
            // With at least ten rows, getWorstRecord cannot return null here.
            Record worst = getWorstRecord(record.getCategory(), context);
            // A record wins on more hits, or on equal hits and a time that sorts earlier as a
            // string. For example, a worst record of 7 hits at "03:10" is beaten by 7 hits at
            // "02:59": the new one is inserted and the worst is deleted, so the count stays at
            // ten.
            if (record.getHits() > worst.getHits() || (record.getHits() == worst.getHits() && record.getTime().compareTo(worst.getTime()) < 0)) {
                r = insertRecord(record,context);
                deleteRecord(worst.getId(),context);
            }
        }
        return r;
    }

    /**
     * Returns the category's questions in random order, or null when there are none.
     */
    public static ArrayList<Country2> getQuestions(int category, Context context) {
        openDatabase(context);
        Cursor cursor;
        // The last continents index means no category filter.
        if(category == continents.length - 1){
            cursor = database.rawQuery("select _id, country_code, pregunta, respuesta_correcta, respuesta_erronea_1, respuesta_erronea_2, respuesta_erronea_3, categoria from preguntas order by _id;", null);
        }else{
            cursor = database.rawQuery("select _id, country_code, pregunta, respuesta_correcta, respuesta_erronea_1, respuesta_erronea_2, respuesta_erronea_3, categoria from preguntas where categoria = " + category + " order by _id;", null);
        }
        ArrayList<Country2> list = null;
        if(cursor.moveToFirst()){
            // countQuestions applies the same filter, so the list is sized to the number of rows.
            list = new ArrayList<>(countQuestions(category, context));
            do {
                Country2 country = new Country2();
                country.setIndex(cursor.getInt(0));
                country.setCode(cursor.getString(1));
                country.setCategory(cursor.getInt(7));
                country.setName(cursor.getString(2));
                country.setCapital(cursor.getString(3));
                country.setWrongAnswer1(cursor.getString(4));
                country.setWrongAnswer2(cursor.getString(5));
                country.setWrongAnswer3(cursor.getString(6));
                list.add(country);
            } while ( cursor.moveToNext());

            Collections.shuffle(list);

        }
        cursor.close();
        return list;
    }

    /**
     * Replaces every stored question with the file for the given language, using the same line
     * format and fallback as DatabaseHelper.
     */
    public static void loadQuestions(String lang, Context context) {
        openDatabase(context);
        database.execSQL("delete from preguntas");
        // Clearing the cached Wikipedia text makes getWikipedia return null until setWikipedia
        // stores it again.
        database.execSQL("update coordinates set wikipedia = null");
        BufferedReader in = null;
        try {
            if(lang.equals("es") || lang.equals("en") || lang.equals("it") || lang.equals("pt") || lang.equals("fr")){ //Establecemos el fichero de capitales según el idioma
                in = new BufferedReader(new InputStreamReader(context.getAssets().open("preguntas_" + lang + ".txt")));
            }else{
                in = new BufferedReader(new InputStreamReader(context.getAssets().open("preguntas_en.txt")));
            }
            String s = null;
            while((s = in.readLine()) != null){
                if((s.length()!=0) && !(s.substring(0,2).equals("//"))) {
                    String[] temp = s.split("#");
                    String qu = "'" + temp[0] + "', '" + temp[1]+ "','" + temp[2]+ "','" + temp[3]+ "','" + temp[4]+ "','" + temp[5]+ "'," + temp[6] + ")";
                    database.execSQL("insert into preguntas (country_code, pregunta, respuesta_correcta, respuesta_erronea_1, respuesta_erronea_2, respuesta_erronea_3, categoria) values (" + qu);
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
     * Doubling single quotes keeps the text inside the SQL literal; for example, it's becomes
     * 'it''s'.
     */
    public static void setWikipedia(String wk, String code, Context context) {
        openDatabase(context);
        String temp = wk.replaceAll("'","''");
        // The code is upper-cased here and in every other lookup, so only rows stored with
        // upper-case codes match.
        String s = "update coordinates set wikipedia = '" + temp + "' where country_code = '" + code.toUpperCase() + "'";
        database.execSQL(s);
    }

    //getters and setters
    public static void setContinents(String[] continents) {
        QuizDatabase.continents = continents;
    }

    public static String[] getContinents(Context context) {
        // Loaded from resources only when not already set, so a prior setContinents call takes
        // precedence.
        if(continents == null) continents = context.getResources().getStringArray(R.array.continentes);
        return continents;
    }

    public static int countQuestions(int category, Context context) {
        // Counts the total of questions. If $category is selected, counts this $category
        openDatabase(context);
        Cursor cursor;
        // The last continents index counts all rows; any other index counts that category only.
        if(category == continents.length-1){
            cursor = database.rawQuery("select count(_id) from preguntas", null);
        }else{
            cursor = database.rawQuery("select count(_id) from preguntas where categoria = " + category, null);
        }
        int count = 0;
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    private static int insertRecord(Record record, Context context) {
        openDatabase(context);
        String qu = "insert into records (categoria, aciertos, fallos, tiempo, fecha) values (" + record.getCategory() + "," + record.getHits() + "," + record.getFailures() + ",'" + record.getTime() + "','" + record.getDate() + "')";
        database.execSQL(qu);
        // AUTOINCREMENT ids only grow, so the largest id in the category is the row just inserted.
        qu = "select max(_id) from records where categoria = " + record.getCategory();
        Cursor cursor = database.rawQuery(qu, null);
        int id = -1;
        if(cursor.moveToFirst()){
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns null when no row has the given code.
     */
    public static LatLng getLatLng(String code, Context context) {
        openDatabase(context);
        String qu = "select latitude, longitude from coordinates where country_code = '" + code.toUpperCase() + "'";
        Cursor cursor = database.rawQuery(qu, null);
        LatLng latLng = null;
        if(cursor.moveToFirst()){
            latLng = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
        }
        cursor.close();
        return latLng;
    }

    public static ArrayList<Country> getAllSortedQuestions(Context context) {
        openDatabase(context);
        // Android's UNICODE collation orders the questions alphabetically instead of by raw code
        // points; returns null when the table is empty.
        Cursor cursor = database.rawQuery("select pregunta, respuesta_correcta, country_code, categoria from preguntas order by pregunta COLLATE UNICODE", null);
        ArrayList<Country> list = null;
        if(cursor.moveToFirst()){
            list = new ArrayList<>();
            do{
                list.add(new Country(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public static ArrayList<Record> getRecords(int category, Context context) {
        openDatabase(context);
        // Ordered best first: most hits, then the time that sorts lowest as a string; returns null
        // when the category has no scores.
        String qu = "select _id, categoria, aciertos, fallos, tiempo, fecha from records where categoria = " + category + " order by aciertos desc, tiempo asc";
        Cursor cursor = database.rawQuery(qu, null);
        ArrayList<Record> array = null;
        if(cursor.moveToFirst()){
            array = new ArrayList<>();
            do{
                array.add(new Record(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return array;
    }

    private static void openDatabase(Context context){
        // The version passed here decides whether DatabaseHelper.onUpgrade runs on open.
        if(database == null) database = new DatabaseHelper(context, "dbPreguntas.db", null, 11).getReadableDatabase();
    }

    public static int[] getPopulationAndArea(String code, Context context) {
        openDatabase(context);
        String qu = "select population, area from coordinates where country_code = '" + code.toUpperCase() + "'";
        Cursor cursor = database.rawQuery(qu, null);
        // Stays {0, 0} when the code has no row.
        int[] temp = new int[2];
        if(cursor.moveToFirst()){
            temp[0] = cursor.getInt(0);
            temp[1] = cursor.getInt(1);
        }
        cursor.close();
        return temp;
    }

    /**
     * Returns a Record with default fields when the category has no scores, so the result is never
     * null.
     */
    public static Record getBestRecord(int category, Context context) {
        openDatabase(context);
        Record record = new Record();
        String qu = "select _id, categoria, aciertos, fallos, tiempo, fecha from records where categoria = " + category + " order by aciertos desc, tiempo asc limit 1";
        Cursor cursor = database.rawQuery(qu, null);
        if(cursor.moveToFirst()){
            record.setId(cursor.getInt(0));
            record.setCategory(cursor.getInt(1));
            record.setHits(cursor.getInt(2));
            record.setFailures(cursor.getInt(3));
            record.setTime(cursor.getString(4));
            record.setDate(cursor.getString(5));
        }
        cursor.close();
        return record;
    }

    public static String getWikipedia(String code, Context context) {
        openDatabase(context);
        String qu = "select wikipedia from coordinates where country_code = '" + code.toUpperCase() + "'";
        Cursor cursor = database.rawQuery(qu, null);
        String string = "";
        // On a fresh cursor moveToNext moves to the first row, just as moveToFirst does.
        if(cursor.moveToNext()){
            string = cursor.getString(0);
        }
        cursor.close();
        // Empty and null text are both reported as null, meaning nothing cached.
        if(string == null || string.length() == 0){
            return null;
        }else{
            return string;
        }
    }

    public static ArrayList<Country> getSortedQuestionsByCategory(int category, Context context) {
        openDatabase(context);
        Cursor cursor = database.rawQuery("select pregunta, respuesta_correcta, country_code, categoria from preguntas where categoria = " + category + " order by pregunta COLLATE UNICODE", null);
        ArrayList<Country> list = null;
        if(cursor.moveToFirst()){
            list = new ArrayList<>();
            do{
                list.add(new Country(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Uses the reverse of getRecords' order: fewest hits, then the latest-sorting time. Only id,
     * category, hits and time are filled, which is all saveRecord compares and deletes by.
     */
    private static Record getWorstRecord(int category, Context context) {
        openDatabase(context);
        Record rc;
        String qu = "select _id, categoria, aciertos, fallos, tiempo, fecha from records where categoria = " + category + " order by aciertos asc, tiempo desc limit 1";
        Cursor cursor = database.rawQuery(qu, null);
        if(cursor.moveToFirst()){
            rc = new Record();
            rc.setId(cursor.getInt(0));
            rc.setCategory(cursor.getInt(1));
            rc.setHits(cursor.getInt(2));
            rc.setTime(cursor.getString(4));
        }else{
            rc = null;
        }
        cursor.close();
        return rc;
    }

    /**
     * Returns 0 when the query yields no row.
     */
    private static int countRecords(int category, Context context) {
        openDatabase(context);
        String qu = "select count(_id) from records where categoria = " + category;
        Cursor cursor = database.rawQuery(qu, null);
        int count = 0;
        if(cursor.moveToFirst()) count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Removes one score row by its _id; saveRecord calls it after inserting the new record.
     */
    private static void deleteRecord(int id, Context context) {
        openDatabase(context);
        database.execSQL("delete from records where _id = " + id);
    }

}
