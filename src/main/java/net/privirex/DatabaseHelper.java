/*
 * Opens the app's SQLite database and defines its schema: fourteen tables for courses, chapters,
 * articles, questions, test papers, resources, serial numbers, corrections, notes and cached
 * key-value data. onCreate builds every table on a fresh install. onUpgrade drops a fixed set of
 * content tables, tries to extend t_notes in place, then reuses the same creation step. Each
 * CREATE uses IF NOT EXISTS, so createTables only adds missing tables and leaves surviving tables
 * and their rows as they are.
 */
package net.privirex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The file name and schema version 63 go to SQLiteOpenHelper, and a null factory selects
        // the default cursor factory. Raising this number is what makes the framework call
        // onUpgrade on existing installs.
        super(context, "main.db", null, 63);
    }
    
    /**
     * Shared by onCreate and onUpgrade, so it must stay safe to rerun: IF NOT EXISTS lets it run
     * against a database where some tables survived the upgrade.
     */
    private void createTables(SQLiteDatabase db) {
        // 下载的列表
        db.execSQL("CREATE TABLE IF NOT EXISTS t_datalogs (" + 
                "kind TEXT PRIMARY KEY" +
                ", parent TEXT" +
                ", modified TEXT" +
                ", lastModified TEXT" +
                ", data TEXT" +
                ")");
        // 缓存server的数据
        db.execSQL("CREATE TABLE IF NOT EXISTS t_dicts (" + 
                "dkey TEXT PRIMARY KEY" +
                ", dvalue TEXT" +
                ")"); 

        // courseId is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid, so
        // inserting an id that already exists fails unless the statement gives a conflict clause.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_courses (" + 
                "courseId INTEGER PRIMARY KEY" + 
                ", name TEXT" + 
                ", hasChapter INTEGER" + 
                ", hasTestPaper INTEGER" + 
                ", productNo TEXT" + 
                ")");
        // Chapters point to a course only through the courseId value. No foreign key is declared,
        // so removing a course row does not remove its chapters.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_chapters (" +
                "chapterId INTEGER PRIMARY KEY" +
                ", courseId INTEGER" +
                ", name TEXT" +
                ", hasQstn INTEGER" + 
                ", seqNo INTEGER" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_chapter_articles (" + 
                "articleId INTEGEr PRIMARY KEY" +
                ", chapterId INTEGER" +
                ", title TEXT" +
                ", content TEXT" +
                ", modified TEXT" + 
                ", lastModified TEXT" +
                ", images TEXT" +
                ", seqNo INTEGER" + 
                ")");
        // Questions carry both courseId and chapterId. options, answers and itemData are plain
        // TEXT, so any structure inside them is set by the code that writes and reads these
        // columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_questions (" + 
                "questionId INTEGER PRIMARY KEY" + 
                ", courseId INTEGER" + 
                ", chapterId INTEGER" + 
                ", type INTEGER" + 
                ", content TEXT" + 
                ", options TEXT" + 
                ", answers TEXT" + 
                ", explain TEXT" + 
                ", itemData TEXT" +
                ", year INTEGER" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_testpapers (" + 
                "paperId INTEGER PRIMARY KEY" + 
                ", courseId INTEGER" + 
                ", title TEXT" + 
                ", year INTEGER" +
                ", testMinutes INTEGER" + 
                ", modified TEXT" + 
                ", lastModified TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_testpaper_sections (" +
                "sectionId INTEGER PRIMARY KEY" +
                ", paperId INTEGER" +
                ", title TEXT" +
                ", sectionNo TEXT" +
                ")");
        // Links sections to questions: each row ties a questionId to a sectionId with its own
        // number and score. Nothing here makes the pair unique, so one question can appear in
        // several sections.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_testpaper_questions (" +
                "id INTEGER PRIMARY KEY" +
                ", sectionId INTEGER" +
                ", questionId INTEGER" +
                ", questionNo INTEGER" +
                ", score FLOAT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_resources (" +
                "resId INTEGER PRIMARY KEY" +
                ", title TEXT" +
                ", courseId INTEGER" +
                ", isChild INTEGER" +
                ", providerId INTEGER" +
                ", beans INTEGER" +
                ", monthly INTEGER" +
                ", year INTEGER" +
                ", kind INTEGER" +
                ", cover TEXT" +
                ", viewNum INTEGER" +
                ", likeNum INTEGER" +
                ", commentNum INTEGER" +
                ", recommend INTEGER" +
                ", entityData TEXT" +
                ", providerName TEXT" +
                ", bought INTEGER" +
                ", topForGlobal INTEGER" +
                ", topForExam INTEGER" +
                ", parentId INTEGER" +
                ", shareUrl TEXT" +
                ", lastModified TEXT" +
                ", modified TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_resdata (" + 
                "resKey TEXT PRIMARY KEY" +
                ", data TEXT" +
                ")");
        // number is the primary key, so each serial number string is stored at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_serialnumbers (" + 
                "number TEXT PRIMARY KEY" +
                ", productNo TEXT" +
                ", checknum TEXT" +
                ")");
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, unlike the plain
        // INTEGER PRIMARY KEY columns above.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_correctinfos (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", questionId INTEGER" +
                ", itemNo TEXT" +
                ", answer TEXT" +
                ", explain TEXT" +
                ")");
        // This is the one table onUpgrade tries to keep. chapterId is the column that ALTER TABLE
        // adds when an older database lacks it.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_notes (" + 
                "noteId INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", courseId INTEGER" +
                ", chapterId INTEGER" +
                ", dbId INTEGER" +
                ", content TEXT" +
                ", entityId INTEGER" +
                ", entityName TEXT" +
                ", noteType INTEGER" +
                ")");
        }
 
    /**
     * Runs only when main.db does not exist yet, so every table is created from scratch.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is below 63, so this
        // branch runs on every upgrade, for example from 62 to 63. newVersion is not consulted.
        if (oldVersion < 63) {
            // force to update database.
            db.execSQL("DROP TABLE IF EXISTS t_testpaper_sections");
            db.execSQL("DROP TABLE IF EXISTS t_testpaper_questions");
            db.execSQL("DROP TABLE IF EXISTS t_testpapers");
            db.execSQL("DROP TABLE IF EXISTS t_questions");
            db.execSQL("DROP TABLE IF EXISTS t_serialnumbers");
            db.execSQL("DROP TABLE IF EXISTS t_courses");
            db.execSQL("DROP TABLE IF EXISTS t_resdata");
            db.execSQL("DROP TABLE IF EXISTS t_resources");
            db.execSQL("DROP TABLE IF EXISTS t_datalogs");
            try {
                // ADD COLUMN throws when chapterId already exists or t_notes is absent, and the
                // catch below handles both cases.
                db.execSQL("ALTER TABLE t_notes ADD COLUMN chapterId INTEGER");
            } catch (Exception ex) {
                ex.printStackTrace();
                // In that case any existing notes are discarded so that createTables can rebuild
                // t_notes with the full column set.
                db.execSQL("DROP TABLE IF EXISTS t_notes");
            }
            
            // Recreates the dropped tables, and t_notes if it was dropped, from their current
            // definitions.
            createTables(db);
            
        }
    }
    

}
