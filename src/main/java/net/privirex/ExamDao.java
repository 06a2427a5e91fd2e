/*
 * Keeps an exam app's offline cache in SQLite through one writable database that is opened when
 * the object is built. The cache covers courses, chapters, chapter articles, questions, test
 * papers with their sections and question slots, notes, resources, a key/value dict, resource data
 * blobs, serial numbers and sync logs. Read methods turn query rows into model objects, and the
 * list methods page by a fixed page size. Most write methods upsert: they look up the key first,
 * then either update or insert. Every method that writes holds one static lock; reads take no
 * lock. Several tables carry both modified and lastModified: list saves refresh lastModified, a
 * later detail save copies it into modified, and the two values differ until that copy runs.
 */
package net.privirex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.privirex.model.Chapter;
import net.privirex.model.ChapterArticle;
import net.privirex.model.CorrectInfo;
import net.privirex.model.Course;
import net.privirex.model.DataLog;
import net.privirex.model.Note;
import net.privirex.model.Question;
import net.privirex.model.Resource;
import net.privirex.model.SerialNumber;
import net.privirex.model.TestPaper;
import net.privirex.model.TestPaperQuestion;
import net.privirex.model.TestPaperSection;

/**
 * One instance owns a DatabaseHelper and the writable database handle it opened. Both are released
 * together by close, and every method of this instance goes through that single handle.
 */
public class ExamDao {

    private DatabaseHelper dbHelper;

    /**
     * Opened once in the constructor and shared by every read and write of this instance. No
     * method reopens it, so after close any further query runs against a closed handle.
     */
    private SQLiteDatabase database;

    /**
     * Static, so it serialises writes across every ExamDao in the process, not just within one
     * instance. Read methods never take it, so a read can run while a write on another thread is
     * in progress.
     */
    private static final Object lock = new Object();

    /**
     * Rows per page for all paged queries. Page n binds LIMIT 20 OFFSET (n-1)*20, so page 1 starts
     * at row 0 and page 3 at row 40. Holding it as an Integer lets it be bound as a string through
     * toString().
     */
    private final Integer pageSize = 20;

    /**
     * Opens the writable database at construction, so any failure to open it surfaces here rather
     * than at the first query.
     */
    public ExamDao(AppConfig appConfig){
        this.dbHelper = new DatabaseHelper(appConfig.getContext());
        this.database = dbHelper.getWritableDatabase();
    }

    /**
     * Table names spliced into the SQL text. t_datalogs, t_resdata, t_courses and t_serialnumbers
     * are always written out inline. Some statements on t_dicts, t_resources and
     * t_chapter_articles also spell the name inline instead of using these constants.
     */
    private static final String tNote = "t_notes";
    private static final String tQuestion = "t_questions";
    private static final String tTestPaper = "t_testpapers";
    private static final String tTestPaperSection = "t_testpaper_sections";
    private static final String tTestPaperQuestion = "t_testpaper_questions";
    private static final String tResource = "t_resources";
    private static final String tChapter = "t_chapters";
    private static final String tChapterArticle = "t_chapter_articles";
    private static final String tDict = "t_dicts";
    private static final String tCorrectInfo = "t_correctinfos";

    /**
     * Turns a comma-separated value list into one ? per non-blank item and appends the trimmed
     * items to args in the same order. The caller must call it exactly where those placeholders
     * fall in the SQL, so the argument order stays aligned with the placeholders. Example: " 2019,
     * ,2020" returns "?, ?" and adds "2019" then "2020" to args.
     */
    private static String inPlaceholders(String values, List<String> args){
        StringBuilder sb = new StringBuilder();
        for(String v : values.split(",")){
            String item = v.trim();
            // Blank items from doubled, leading or trailing commas are skipped, so they add
            // neither a placeholder nor an argument.
            if(item.length() == 0) continue;
            if(sb.length() > 0) sb.append(", ");
            sb.append("?");
            args.add(item);
        }
        return sb.toString();
    }

    /**
     * Maps the row the cursor currently points at onto a Question, so the caller must already have
     * moved the cursor onto a row. The column questionId becomes the Question's id. getQuestion
     * and both question list methods share this method, so each of them fills the same ten fields.
     */
    private Question readQuestion(Cursor cursor){
        Question question = new Question();
        question.setId(cursor.getInt(cursor.getColumnIndex("questionId")));
        question.setCourseId(cursor.getInt(cursor.getColumnIndex("courseId")));
        question.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterId")));
        question.setType(cursor.getInt(cursor.getColumnIndex("type")));
        question.setContent(cursor.getString(cursor.getColumnIndex("content")));
        question.setOptions(cursor.getString(cursor.getColumnIndex("options")));
        question.setAnswers(cursor.getString(cursor.getColumnIndex("answers")));
        question.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
        question.setItemData(cursor.getString(cursor.getColumnIndex("itemData")));
        question.setYear(cursor.getInt(cursor.getColumnIndex("year")));
        return question;
    }

    /**
     * Returns one page of a chapter's articles in seqNo order. Only the list fields are read;
     * content and images stay unset and come later from getChapterArticle or
     * loadChapterArticleContent.
     */
    public List<ChapterArticle> listChapterArticles(int chapterId, int page){
        List<ChapterArticle> list = new ArrayList<>();

        // For chapterId 7 and page 2 the bound arguments are "7", "20" and "20", which reads rows
        // 20 to 39 of that chapter.
        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + tChapterArticle + " WHERE chapterId=? ORDER BY seqNo LIMIT ? OFFSET ?",
                new String[]{Integer.valueOf(chapterId).toString(),
                        pageSize.toString(),
                        Integer.valueOf((page - 1) * pageSize).toString()});

        while(cursor.moveToNext()){
            ChapterArticle article = new ChapterArticle();
            article.setId(cursor.getInt(cursor.getColumnIndex("articleId")));
            article.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterId")));
            article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            article.setModified(cursor.getString(cursor.getColumnIndex("modified")));
            article.setLastModified(cursor.getString(cursor.getColumnIndex("lastModified")));
            article.setSeqNo(cursor.getInt(cursor.getColumnIndex("seqNo")));
            list.add(article);
        }
        cursor.close();

        return list;
    }

    /**
     * Pages notes for one chapter when chapterId is positive, otherwise for the whole course.
     * There is no ORDER BY, so the row order across pages is whatever SQLite returns.
     */
    public List<Note> listNotes(int courseId, int chapterId, int page){
        List<Note> list = new ArrayList<>();

        Cursor cursor;

        // chapterId wins whenever it is above zero: with courseId 3 and chapterId 9 only chapter
        // 9's notes are returned, and courseId is not bound at all.
        if(chapterId > 0)
            cursor = database.rawQuery("SELECT * FROM " + tNote + " WHERE chapterId=? LIMIT ? OFFSET ?",
                new String[]{Integer.valueOf(chapterId).toString(),
                        pageSize.toString(),
                        Integer.valueOf((page - 1)* pageSize).toString()});
        else cursor = database.rawQuery("SELECT * FROM " + tNote + " WHERE courseId=? LIMIT ? OFFSET ?",
                new String[]{Integer.valueOf(courseId).toString(),
                        pageSize.toString(),
                        Integer.valueOf((page - 1)* pageSize).toString()});

        while(cursor.moveToNext()){
            Note note = new Note();
            // noteId is the key that updateNote and deleteNote match on. dbId is a separate value
            // that is stored and read back exactly as given.
            note.setNoteId(cursor.getInt(cursor.getColumnIndex("noteId")));
            note.setCourseId(cursor.getInt(cursor.getColumnIndex("courseId")));
            note.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterId")));
            note.setDbId(cursor.getInt(cursor.getColumnIndex("dbId")));
            note.setNoteType(cursor.getInt(cursor.getColumnIndex("noteType")));
            note.setContent(cursor.getString(cursor.getColumnIndex("content")));
            note.setEntityId(cursor.getInt(cursor.getColumnIndex("entityId")));
            note.setEntityName(cursor.getString(cursor.getColumnIndex("entityName")));
            list.add(note);
        }
        cursor.close();

        return list;
    }

    /**
     * Picks up to limit questions in random order from one chapter, or from the course when
     * chapterId is not positive. Each call reshuffles, so two calls with the same arguments can
     * return different sets.
     */
    public List<Question> listRandomQuestions(
            int courseId,
            int chapterId,
            int type,
            int level,
            int limit){
        List<Question> list = new ArrayList<>();

        String where;

        // IDs and limit are ints, so they are concatenated into the SQL text rather than bound.
        // This is why rawQuery receives null for its arguments.
        if(chapterId > 0)
            where = "SELECT * FROM " + tQuestion + " WHERE chapterId=" + chapterId;
        else where = "SELECT * FROM " + tQuestion + " WHERE courseId=" + courseId;

        where += " ORDER BY RANDOM() LIMIT " + limit;

        // With chapterId 0, courseId 5 and limit 10 the final text is "SELECT * FROM t_questions
        // WHERE courseId=5 ORDER BY RANDOM() LIMIT 10".
        Cursor cursor = database.rawQuery(where, null);

        while(cursor.moveToNext()){
            Question question = readQuestion(cursor);
            list.add(question);
        }
        cursor.close();

        return list;
    }

    /**
     * Pages questions of a chapter, or of the course when chapterId is not positive. The list can
     * be narrowed by a content keyword, a comma list of years and a comma list of type values;
     * each filter is applied only when its string is non-empty.
     */
    public List<Question> listFilteredQuestions(
            int courseId,
            int chapterId,
            String keyword,
            String year,
            String questionType,
            int page){

        List<Question> list = new ArrayList<>();

        String where;
        List<String> args = new ArrayList<>();

        // The chapter or course id is concatenated into the text. Every later filter is bound
        // through args, so args must grow in the same order as the placeholders appended below.
        if(chapterId > 0)
            where = "SELECT * FROM " + tQuestion + " WHERE chapterId=" + chapterId;
        else where = "SELECT * FROM " + tQuestion + " WHERE courseId=" + courseId;

        // The keyword matches anywhere in content: "tax" is bound as "%tax%". Its argument is
        // added first because its placeholder comes first in the SQL.
        if(keyword != null && keyword.length() > 0){
            where += " AND content LIKE ?";
            args.add("%" + keyword + "%");
        }

        // year may hold several comma-separated years; each becomes its own bound argument inside
        // the IN list.
        if(year != null && year.length() > 0){
            where += " AND year IN (" + inPlaceholders(year, args) + ")";
        }

        // questionType works like year: a comma list matched with IN, and its arguments are added
        // after the years because its placeholders follow theirs.
        if(questionType != null && questionType.length() > 0){
            where += " AND type IN (" + inPlaceholders(questionType, args) + ")";
        }

        where += " LIMIT ? OFFSET ?";
        // Trace: courseId 5, chapterId 0, keyword "tax", year "2019,2020", questionType "1", page
        // 2 gives "... WHERE courseId=5 AND content LIKE ? AND year IN (?, ?) AND type IN (?)
        // LIMIT ? OFFSET ?". The args are "%tax%", "2019", "2020", "1", "20", "20". LIMIT and
        // OFFSET are appended last to match the two trailing placeholders.
        args.add(pageSize.toString());
        args.add(Integer.valueOf((page - 1)* pageSize).toString());

        // The args list becomes the String[] that rawQuery expects; its order matches the
        // placeholders from left to right.
        Cursor cursor = database.rawQuery(where, args.toArray(new String[0]));

        while(cursor.moveToNext()){
            Question question = readQuestion(cursor);
            list.add(question);
        }
        cursor.close();

        return list;
    }

    /**
     * Pages top-level resources, meaning rows with isChild=0, optionally from one provider. Rows
     * pinned globally come first, then rows pinned for the exam, then the highest resId.
     */
    public List<Resource> listResources(
            int courseId, String keyword, int providerId, int page){
        List<Resource> resources = new ArrayList<>();

        String where = "SELECT * FROM " + tResource + " where isChild=0 ";

        // A providerId of 0 or less means every provider. A positive one is concatenated into the
        // text, before the ORDER BY is appended.
        if(providerId > 0)
            where += " AND providerId=" + providerId;

        where += " ORDER BY topForGlobal DESC, topForExam DESC, resId DESC LIMIT ? OFFSET ?";

        // Only LIMIT and OFFSET are bound here. Page 1 binds "20" and "0".
        Cursor cursor = database.rawQuery(
                where,
                new String[]{pageSize.toString(), Integer.valueOf((page - 1)* pageSize).toString()});

        while(cursor.moveToNext()){
            Resource res = new Resource();
            // The resId column becomes the Resource's id. Every column written by saveResources is
            // read back, plus modified, which saveResData maintains.
            res.setId(cursor.getInt(cursor.getColumnIndex("resId")));
            res.setCourseId(cursor.getInt(cursor.getColumnIndex("courseId")));
            res.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            res.setIsChild(cursor.getInt(cursor.getColumnIndex("isChild")));
            res.setProviderId(cursor.getInt(cursor.getColumnIndex("providerId")));
            res.setBeans(cursor.getInt(cursor.getColumnIndex("beans")));
            res.setMonthly(cursor.getInt(cursor.getColumnIndex("monthly")));
            res.setYear(cursor.getInt(cursor.getColumnIndex("year")));
            res.setKind(cursor.getInt(cursor.getColumnIndex("kind")));
            res.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            res.setViewNum(cursor.getInt(cursor.getColumnIndex("viewNum")));
            res.setLikeNum(cursor.getInt(cursor.getColumnIndex("likeNum")));
            res.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
            res.setRecommend(cursor.getInt(cursor.getColumnIndex("recommend")));
            res.setEntityData(cursor.getString(cursor.getColumnIndex("entityData")));
            res.setProviderName(cursor.getString(cursor.getColumnIndex("providerName")));
            res.setBought(cursor.getInt(cursor.getColumnIndex("bought")));
            res.setTopForGlobal(cursor.getInt(cursor.getColumnIndex("topForGlobal")));
            res.setTopForExam(cursor.getInt(cursor.getColumnIndex("topForExam")));
            res.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
            res.setShareUrl(cursor.getString(cursor.getColumnIndex("shareUrl")));
            res.setLastModified(cursor.getString(cursor.getColumnIndex("lastModified")));
            res.setModified(cursor.getString(cursor.getColumnIndex("modified")));
            resources.add(res);
        }
        cursor.close();

        return resources;
    }

    /**
     * Pages a course's test papers with the highest year first, optionally narrowed by a title
     * keyword and a comma list of years. Sections are not loaded here; loadTestPaperSections fills
     * them in.
     */
    public List<TestPaper> listTestPapers(int courseId, String keyword, String year, int page){
        List<TestPaper> list = new ArrayList<>();

        String where = "SELECT * FROM " + tTestPaper + " WHERE courseId=" + courseId;
        List<String> args = new ArrayList<>();

        // The keyword is bound before the years because its placeholder comes first in the SQL.
        if(keyword != null && keyword.length() > 0){
            where += " AND title LIKE ?";
            args.add("%" + keyword + "%");
        }

        if(year != null && year.length() > 0){
            where += " AND year IN (" + inPlaceholders(year, args) + ")";
        }

        where += " ORDER BY year DESC LIMIT ? OFFSET ?";
        // LIMIT and OFFSET go last to match the trailing placeholders. With keyword "mock", year
        // "2021" and page 1 the args are "%mock%", "2021", "20", "0".
        args.add(pageSize.toString());
        args.add(Integer.valueOf((page - 1)* pageSize).toString());

        Cursor cursor = database.rawQuery(
                where,
                args.toArray(new String[0]));

        while(cursor.moveToNext()){
            TestPaper testPaper = new TestPaper();
            // Both modified and lastModified are read, so a caller can compare them to see whether
            // the stored structure has been saved since the last listing.
            testPaper.setId(cursor.getInt(cursor.getColumnIndex("paperId")));
            testPaper.setCourseId(cursor.getInt(cursor.getColumnIndex("courseId")));
            testPaper.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            testPaper.setYear(cursor.getInt(cursor.getColumnIndex("year")));
            testPaper.setTestMinutes(cursor.getInt(cursor.getColumnIndex("testMinutes")));
            testPaper.setModified(cursor.getString(cursor.getColumnIndex("modified")));
            testPaper.setLastModified(cursor.getString(cursor.getColumnIndex("lastModified")));

            list.add(testPaper);
        }
        cursor.close();

        return list;
    }

    /**
     * Loads one article including its content and images, or returns null when no row has that
     * articleId.
     */
    public ChapterArticle getChapterArticle(int articleId){

        ChapterArticle article = null;

        Cursor cursor = database.rawQuery("SELECT * FROM " + tChapterArticle + " WHERE articleId=" + articleId, null);

        // Only the first matching row is read; any later rows with the same articleId are ignored.
        if(cursor.moveToNext()){
            article = new ChapterArticle();
            article.setId(cursor.getInt(cursor.getColumnIndex("articleId")));
            article.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterId")));
            article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            article.setContent(cursor.getString(cursor.getColumnIndex("content")));
            article.setImages(cursor.getString(cursor.getColumnIndex("images")));
            article.setModified(cursor.getString(cursor.getColumnIndex("modified")));
            article.setLastModified(cursor.getString(cursor.getColumnIndex("lastModified")));
            article.setSeqNo(cursor.getInt(cursor.getColumnIndex("seqNo")));
        }
        cursor.close();

        return article;
    }

    /**
     * Finds a correction for a question, narrowed to one item when itemNo is non-empty. Returns
     * null when nothing matches.
     */
    public CorrectInfo getCorrectInfo(int questionId, String itemNo){
        CorrectInfo correctInfo = null;

        Cursor cursor;

        // A null or empty itemNo drops the item filter, so the first row for the question is
        // returned whatever its itemNo. With itemNo "2", only that item's row can match.
        if(itemNo != null && itemNo.length() > 0)
            cursor = database.rawQuery("SELECT * FROM " + tCorrectInfo + " WHERE questionId=? AND itemNo=?",
                    new String[]{Integer.valueOf(questionId).toString(), itemNo});
        else cursor = database.rawQuery("SELECT * FROM " + tCorrectInfo + " WHERE questionId=?",
                new String[]{Integer.valueOf(questionId).toString()});

        if(cursor.moveToNext()){
            correctInfo = new CorrectInfo();
            correctInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            correctInfo.setQuestionId(cursor.getInt(cursor.getColumnIndex("questionId")));
            correctInfo.setItemNo(cursor.getString(cursor.getColumnIndex("itemNo")));
            correctInfo.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
            correctInfo.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
        }
        cursor.close();

        return correctInfo;
    }

    /**
     * Closes the helper and then the database handle this instance opened. Every later call on
     * this instance goes to a closed database.
     */
    public void close(){
        dbHelper.close();
        database.close();
    }

    /**
     * Marks every log of one kind as synced by copying lastModified into modified. saveDataLogs
     * only moves lastModified forward on existing kinds, so the two columns differ until this
     * runs.
     */
    public void markDataLogsSynced(String kind){
        synchronized (lock) {
            String sql = "UPDATE t_datalogs SET modified=lastModified WHERE kind=?";
            database.execSQL(sql, new Object[] {
                    kind
            });
        }
    }

    /**
     * Upsert on dkey: it looks up the key, then either updates dvalue or inserts a new pair.
     * Holding the lock keeps the lookup and the write together with respect to every other write
     * made through ExamDao.
     */
    public void saveDict(String key, String data){
        synchronized (lock) {

            Cursor cursor = database.rawQuery("SELECT dkey FROM t_dicts WHERE dkey=?", new String[]{
                    key
            });

            // The cursor only reports whether the key exists. It stays open during the write and
            // is closed afterwards.
            if (cursor.moveToNext()) {
                String sql = "UPDATE t_dicts SET dvalue=? WHERE dkey=?";
                database.execSQL(sql, new Object[]{
                        data,
                        key
                });
            } else {
                String sql = "INSERT INTO t_dicts (dkey, dvalue) VALUES (?, ?)";
                database.execSQL(sql, new Object[]{
                        key,
                        data
                });
            }
            cursor.close();
        }
    }

    /**
     * Stores a resource's data blob under resKey. When resId is positive, it also marks that
     * resource synced by copying its lastModified into modified. Both run in one transaction, so
     * the blob and the mark are written together or not at all.
     */
    public void saveResData(String key, String data, int resId){
        synchronized (lock) {
            database.beginTransaction();
            try {

                Cursor cursor = database.rawQuery("SELECT resKey FROM t_resdata WHERE resKey=?", new String[]{
                        key
                });

                if (cursor.moveToNext()) {
                    String sql = "UPDATE t_resdata SET data=? WHERE resKey=?";
                    database.execSQL(sql, new Object[]{
                            data,
                            key
                    });
                } else {
                    String sql = "INSERT INTO t_resdata (resKey, data) VALUES (?, ?)";
                    database.execSQL(sql, new Object[]{
                            key,
                            data
                    });
                }
                cursor.close();

                // A resId of 0 or less stores the data without touching t_resources at all.
                if(resId > 0) {
                    String sql = "UPDATE " + tResource + " SET modified=lastModified WHERE resId=?";
                    database.execSQL(sql, new Object[]{
                            resId
                    });
                }

                // Reached only when nothing above threw. Otherwise endTransaction runs without
                // this flag and rolls back the blob write as well.
                database.setTransactionSuccessful();
            } finally {
                // Runs even when an exception is thrown, ending the transaction that
                // beginTransaction opened.
                database.endTransaction();
            }
        }
    }

    /**
     * Records the latest lastModified reported for each kind. For a kind already stored, only
     * lastModified is refreshed: parent, data and modified stay as they were, so modified lags
     * until markDataLogsSynced or saveDataLog writes it. An unknown kind is inserted with all five
     * fields. The list is not wrapped in a transaction, so a failure partway keeps the logs
     * written before it.
     */
    public void saveDataLogs(List<DataLog> dataLogs){
        synchronized (lock){

            for(DataLog d : dataLogs){
                Cursor cursor = database.rawQuery("SELECT * FROM t_datalogs WHERE kind=?", new String[]{
                        d.getKind()
                });

                if(cursor.moveToNext()){
                    String sql = "UPDATE t_datalogs SET lastModified=? WHERE kind=?";
                    database.execSQL(sql, new Object[]{
                            d.getLastModified(),
                            d.getKind()
                    });
                }else{
                    String sql = "INSERT INTO t_datalogs (kind, parent, modified, lastModified, data) VALUES (?, ?, ?, ?, ?)";
                    database.execSQL(sql, new Object[]{
                            d.getKind(),
                            d.getParent(),
                            d.getModified(),
                            d.getLastModified(),
                            d.getData()
                    });
                }
                cursor.close();
            }
        }
    }

    /**
     * Replaces a course's whole chapter list: every chapter of that course is deleted, then each
     * given chapter is inserted. An empty or null list returns before the delete, so the stored
     * chapters are kept.
     */
    public void saveChapters(List<Chapter> list, int courseId){

        if(list == null || list.size() == 0) return;

        synchronized (lock){
            // courseId is an int, so it is concatenated into the text rather than bound.
            String sql = "DELETE FROM " + tChapter + " WHERE courseId=" + courseId;

            database.execSQL(sql);

            for(Chapter c : list){
                // Each row takes its courseId from the Chapter object itself, while the delete
                // above used the courseId argument.
                sql = "INSERT INTO " + tChapter + " (chapterId, courseId, name, hasQstn, seqNo) VALUES (?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{
                        c.getId(),
                        c.getCourseId(),
                        c.getName(),
                        c.getHasQstn(),
                        c.getSeqNo()
                });
            }
        }
    }

    /**
     * When page is 1, the chapter's articles are cleared first and this list becomes the first
     * page. Any other value upserts the list on top of the rows already there. An empty or null
     * list returns before the delete, so existing articles are kept.
     */
    public void saveChapterArticles(List<ChapterArticle> list, int chapterId, int page){

        if(list == null || list.size() == 0) return;

        synchronized (lock){

            if(page == 1) {
                //分页，需要删除先前的文章
                String sql = "DELETE FROM " + tChapterArticle + " WHERE chapterId=" + chapterId;

                database.execSQL(sql);
            }

            // Each article is upserted by articleId alone. An article whose chapterId changed is
            // therefore updated in place instead of being stored twice.
            for(ChapterArticle a : list){
                Cursor cursor = database.rawQuery("SELECT articleId FROM " + tChapterArticle + " WHERE articleId=?", new String[]{
                        Integer.valueOf(a.getId()).toString()
                });

                if(cursor.moveToNext()){
                    // The list update leaves content, images and modified alone. Content fetched
                    // earlier survives, while lastModified can move ahead of modified.
                    String sql = "UPDATE " + tChapterArticle + " SET chapterId=?, title=?, lastModified=?, seqNo=? WHERE articleId=?";
                    database.execSQL(sql, new Object[]{
                            a.getChapterId(),
                            a.getTitle(),
                            a.getLastModified(),
                            a.getSeqNo(),
                            a.getId()
                    });
                }else {
                    // New rows get no content, images or modified. Those arrive later through
                    // saveChapterArticle or updateChapterArticleContent.
                    String sql = "INSERT INTO " + tChapterArticle + " (articleId, chapterId, title, lastModified, seqNo) VALUES (?, ?, ?, ?, ?)";
                    database.execSQL(sql, new Object[]{
                            a.getId(),
                            a.getChapterId(),
                            a.getTitle(),
                            a.getLastModified(),
                            a.getSeqNo()
                    });
                }
                cursor.close();
            }
        }
    }

    /**
     * Upserts a full article, including content and images. Both modified and lastModified are
     * taken from getLastModified, so a fully saved article has equal values in the two columns.
     */
    public void saveChapterArticle(ChapterArticle a){
        synchronized (lock){
            Cursor cursor = database.rawQuery("SELECT articleId FROM " + tChapterArticle + " WHERE articleId=?", new String[]{
                    Integer.valueOf(a.getId()).toString()
            });

            if(cursor.moveToNext()){
                String sql = "UPDATE " + tChapterArticle + " SET chapterId=?, title=?, content=?, images=?, modified=?, lastModified=?, seqNo=? WHERE articleId=?";
                database.execSQL(sql, new Object[]{
                        a.getChapterId(),
                        a.getTitle(),
                        a.getContent(),
                        a.getImages(),
                        a.getLastModified(),
                        a.getLastModified(),
                        a.getSeqNo(),
                        a.getId()
                });
            }else {
                String sql = "INSERT INTO " + tChapterArticle + " (articleId, chapterId, title, content, images, modified, lastModified, seqNo) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{
                        a.getId(),
                        a.getChapterId(),
                        a.getTitle(),
                        a.getContent(),
                        a.getImages(),
                        a.getLastModified(),
                        a.getLastModified(),
                        a.getSeqNo()
                });
            }
            cursor.close();
        }
    }

    /**
     * Inserts without checking for an existing row. Calling it twice for the same question and
     * item stores two rows, and getCorrectInfo then reads only the first one SQLite returns.
     */
    public void insertCorrectInfo(CorrectInfo correctInfo){
        synchronized (lock){
            String sql = "INSERT INTO " + tCorrectInfo + " (questionId, itemNo, answer, explain) VALUES (?, ?, ?, ?)";
            database.execSQL(sql, new Object[]{
                    correctInfo.getQuestionId(),
                    correctInfo.getItemNo(),
                    correctInfo.getAnswer(),
                    correctInfo.getExplain()
            });
        }
    }

    /**
     * Upserts one log by kind. Unlike saveDataLogs, an update here rewrites modified, lastModified
     * and data together; only parent keeps its stored value.
     */
    public void saveDataLog(DataLog dataLog){
        synchronized (lock){
            Cursor cursor = database.rawQuery("SELECT * FROM t_datalogs WHERE kind=?", new String[]{
                    dataLog.getKind()
            });

            if(cursor.moveToNext()){
                String sql = "UPDATE t_datalogs SET modified=?, lastModified=?, data=? WHERE kind=?";
                database.execSQL(sql, new Object[]{
                        dataLog.getModified(),
                        dataLog.getLastModified(),
                        dataLog.getData(),
                        dataLog.getKind()
                });
            }else{
                String sql = "INSERT INTO t_datalogs (kind, parent, modified, lastModified, data) VALUES (?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{
                        dataLog.getKind(),
                        dataLog.getParent(),
                        dataLog.getModified(),
                        dataLog.getLastModified(),
                        dataLog.getData()
                });
            }
            cursor.close();
        }
    }

    /**
     * Inserts a note and writes the rowid SQLite assigned back through setNoteId. The caller's
     * object can then be passed to updateNote or deleteNote.
     */
    public void insertNote(Note note){
        synchronized (lock) {
            String sql = "INSERT INTO " + tNote + " (dbId, courseId, chapterId, noteType, content, entityId, entityName) VALUES (?, ?, ?, ?, ?, ?, ?)";

            database.execSQL(sql, new Object[]{
                    note.getDbId(),
                    note.getCourseId(),
                    note.getChapterId(),
                    note.getNoteType(),
                    note.getContent(),
                    note.getEntityId(),
                    note.getEntityName()
            });

            // last_insert_rowid() reports the latest insert on this connection, and the lock stops
            // another write through ExamDao from coming between the insert and this read.
            // Selecting it FROM the notes table yields one copy per row, and the table holds at
            // least the row just inserted, so moveToFirst finds a value.
            Cursor cursor = database.rawQuery("select last_insert_rowid() from " + tNote, null);
            if(cursor.moveToFirst())
                note.setNoteId(cursor.getInt(0));
            cursor.close();
        }
    }

    /**
     * Upserts one question by questionId and writes all ten columns on either path. A null
     * question returns before the lock is taken.
     */
    public void saveQuestion(Question question){
        if(question == null) return;
        synchronized (lock) {
            Cursor cursor = database.rawQuery("SELECT questionId FROM " + tQuestion + " WHERE questionId=?", new String[]{
                    Integer.valueOf(question.getId()).toString()
            });
            if (cursor.moveToNext()) {
                String sql = "UPDATE " + tQuestion + " SET courseId=?, type=?, chapterId=?, content=?, options=?, answers=?, explain=?, itemData=?, year=? WHERE questionId=?";
                database.execSQL(sql, new Object[]{
                        question.getCourseId(),
                        question.getType(),
                        question.getChapterId(),
                        question.getContent(),
                        question.getOptions(),
                        question.getAnswers(),
                        question.getExplain(),
                        question.getItemData(),
                        question.getYear(),
                        question.getId()
                });
            } else {
                String sql = "INSERT INTO " + tQuestion + " (questionId, courseId, type, chapterId, content, options, answers, explain, itemData, year) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{
                        question.getId(),
                        question.getCourseId(),
                        question.getType(),
                        question.getChapterId(),
                        question.getContent(),
                        question.getOptions(),
                        question.getAnswers(),
                        question.getExplain(),
                        question.getItemData(),
                        question.getYear()
                });
            }
            cursor.close();
        }
    }

    /**
     * Rewrites a paper's structure in one transaction: its sections, each section's question slots
     * and the full questions, then it marks the paper synced. A null paper, or one with a null or
     * empty section list, returns before anything is deleted.
     */
    public void saveTestPaper(TestPaper testPaper){
        if(testPaper == null ||
                testPaper.getSections() == null ||
                testPaper.getSections().size() == 0) return;

        synchronized (lock){
            database.beginTransaction();
            try {
                // Every section of the paper is cleared first, then each section is reinserted
                // with the id it carries.
                String sql = "DELETE FROM " + tTestPaperSection + " WHERE paperId=?";
                database.execSQL(sql, new Object[]{
                        testPaper.getId()
                });

                for (TestPaperSection section : testPaper.getSections()) {
                    sql = "INSERT INTO " + tTestPaperSection + " (sectionId, paperId, title, sectionNo) VALUES (?, ?, ?, ?)";
                    database.execSQL(sql, new Object[]{
                            section.getId(),
                            section.getPaperId(),
                            section.getTitle(),
                            section.getSectionNo()
                    });

                    // Slots are keyed by sectionId, so each section's old slots are cleared just
                    // before its new slots are inserted.
                    sql = "DELETE FROM " + tTestPaperQuestion + " WHERE sectionId=?";
                    database.execSQL(sql, new Object[]{
                            section.getId()
                    });

                    for (TestPaperQuestion testPaperQuestion : section.getQuestions()) {
                        sql = "INSERT INTO " + tTestPaperQuestion + " (id, sectionId, questionId, questionNo, score) VALUES (?, ?, ?, ?, ?)";
                        database.execSQL(sql, new Object[]{
                                testPaperQuestion.getId(),
                                testPaperQuestion.getSectionId(),
                                testPaperQuestion.getQuestionId(),
                                testPaperQuestion.getQuestionNo(),
                                testPaperQuestion.getScore()
                        });

                        // Each slot carries its full Question, which is upserted here so that
                        // loadTestPaperSections can attach it later through getQuestion.
                        Question question = testPaperQuestion.getQuestion();
                        Cursor cursor = database.rawQuery("SELECT questionId FROM " + tQuestion + " WHERE questionId=?", new String[]{
                                Integer.valueOf(question.getId()).toString()
                        });
                        if (cursor.moveToNext()) {
                            // This update leaves courseId as stored; only the insert path below
                            // writes courseId.
                            sql = "UPDATE " + tQuestion + " SET type=?, chapterId=?, content=?, options=?, answers=?, explain=?, itemData=?, year=? WHERE questionId=?";
                            database.execSQL(sql, new Object[]{
                                    question.getType(),
                                    question.getChapterId(),
                                    question.getContent(),
                                    question.getOptions(),
                                    question.getAnswers(),
                                    question.getExplain(),
                                    question.getItemData(),
                                    question.getYear(),
                                    question.getId()
                            });
                        } else {
                            sql = "INSERT INTO " + tQuestion + " (questionId, courseId, chapterId, type, content, options, answers, explain, itemData, year) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                            database.execSQL(sql, new Object[]{
                                    question.getId(),
                                    question.getCourseId(),
                                    question.getChapterId(),
                                    question.getType(),
                                    question.getContent(),
                                    question.getOptions(),
                                    question.getAnswers(),
                                    question.getExplain(),
                                    question.getItemData(),
                                    question.getYear()
                            });
                        }
                        cursor.close();
                    }
                }

                // Copies lastModified into modified only after every structure write above, so
                // getTestPaperModified changes only when a whole save has gone through.
                sql = "UPDATE " + tTestPaper + " SET modified=lastModified WHERE paperId=?";
                database.execSQL(sql, new Object[]{
                        testPaper.getId()
                });

                // If any earlier write threw, this line is skipped and endTransaction rolls back
                // every delete and insert, leaving the previous structure in place.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns every stored log across all kinds, with both timestamps, so callers can find the
     * kinds whose modified lags behind lastModified.
     */
    public List<DataLog> getDataLogs(){
        List<DataLog> list = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM t_datalogs", null);
        while(cursor.moveToNext()){
            DataLog dataLog = new DataLog();
            dataLog.setKind(cursor.getString(cursor.getColumnIndex("kind")));
            dataLog.setParent(cursor.getString(cursor.getColumnIndex("parent")));
            dataLog.setModified(cursor.getString(cursor.getColumnIndex("modified")));
            dataLog.setLastModified(cursor.getString(cursor.getColumnIndex("lastModified")));
            dataLog.setData(cursor.getString(cursor.getColumnIndex("data")));
            list.add(dataLog);
        }
        cursor.close();

        return list;
    }

    /**
     * Returns a course's chapters ordered by seqNo; a course with no stored chapters gives an
     * empty list.
     */
    public List<Chapter> getChapters(int courseId){
        List<Chapter> list = new ArrayList<>();

        String sql = "SELECT * FROM " + tChapter + " WHERE courseId=" + courseId + " ORDER BY seqNo ";

        Cursor cursor = database.rawQuery(sql, null);
        while(cursor.moveToNext()){
            Chapter chapter = new Chapter();
            chapter.setId(cursor.getInt(cursor.getColumnIndex("chapterId")));
            chapter.setCourseId(cursor.getInt(cursor.getColumnIndex("courseId")));
            chapter.setName(cursor.getString(cursor.getColumnIndex("name")));
            chapter.setHasQstn(cursor.getInt(cursor.getColumnIndex("hasQstn")));
            chapter.setSeqNo(cursor.getInt(cursor.getColumnIndex("seqNo")));

            list.add(chapter);
        }
        cursor.close();

        return list;
    }

    /**
     * Deletes every log whose parent column equals the given value; logs with any other parent are
     * left alone.
     */
    public void deleteDataLogsByParent(String parent){
        synchronized (lock){
            String sql = "DELETE FROM t_datalogs where parent=?";

            database.execSQL(sql, new Object[]{
                    parent
            });
        }
    }

    /**
     * Replaces the entire course table, not just one course's rows, with the given list. An empty
     * or null list returns before the delete and keeps the old courses.
     */
    public void saveCourses(List<Course> courses){
        if(courses == null || courses.size() == 0) return;

        synchronized (lock){
            String sql = "DELETE FROM t_courses";

            // No transaction wraps the delete and the inserts, so a failure partway leaves only
            // the courses inserted before it.
            database.execSQL(sql);

            for(Course c : courses){

                sql = "INSERT INTO t_courses (courseId, name, hasChapter, hasTestPaper, productNo) VALUES (?, ?, ?, ?, ?)";

                database.execSQL(sql, new Object[]{
                        c.getId(),
                        c.getName(),
                        c.getHasChapter(),
                        c.getHasTestPaper(),
                        c.getProductNo()
                });
            }
        }
    }

    /**
     * Upserts resources by resId. modified is never written here, so only saveResData moves it.
     * The page argument is not read.
     */
    public void saveResources(List<Resource> list, int page){

        if(list == null || list.size() == 0) return;

        synchronized (lock){

            // Upsert by resId without deleting anything first, so resources absent from the list
            // stay in the table.
            for(Resource r : list){
                Cursor cursor = database.rawQuery("SELECT resId FROM t_resources WHERE resId=?", new String[]{
                        Integer.valueOf(r.getId()).toString()
                });

                if(cursor.moveToNext()){
                    // The bind array follows the SET list column for column and ends with resId
                    // for the WHERE clause. Adding a column means adding it in both places, in the
                    // same position.
                    String sql = "UPDATE t_resources SET courseId=?, title=?, isChild=?, " +
                            "providerId=?, beans=?, monthly=?, year=?, kind=?, cover=?, " +
                            "viewNum=?, likeNum=?, commentNum=?, recommend=?, entityData=?, providerName=?, " +
                            "bought=?, topForGlobal=?, topForExam=?, " +
                            "parentId=?, shareUrl=?, lastModified=? WHERE resId=?";

                    database.execSQL(sql, new Object[]{
                            r.getCourseId(),
                            r.getTitle(),
                            r.getIsChild(),
                            r.getProviderId(),
                            r.getBeans(),
                            r.getMonthly(),
                            r.getYear(),
                            r.getKind(),
                            r.getCover(),
                            r.getViewNum(),
                            r.getLikeNum(),
                            r.getCommentNum(),
                            r.getRecommend(),
                            r.getEntityData(),
                            r.getProviderName(),
                            r.getBought(),
                            r.getTopForGlobal(),
                            r.getTopForExam(),
                            r.getParentId(),
                            r.getShareUrl(),
                            r.getLastModified(),
                            r.getId()
                    });
                }else {
                    // Twenty-two columns are bound in this order; the values array below must keep
                    // exactly the same sequence.
                    String sql = "INSERT INTO t_resources (resId, courseId, title, isChild, " +
                            "providerId, beans, monthly, year, kind, cover, viewNum, likeNum, " +
                            "commentNum, recommend, entityData, providerName, bought, topForGlobal, topForExam, " +
                            "parentId, shareUrl, lastModified) VALUES " +
                            "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    database.execSQL(sql, new Object[]{
                            r.getId(),
                            r.getCourseId(),
                            r.getTitle(),
                            r.getIsChild(),
                            r.getProviderId(),
                            r.getBeans(),
                            r.getMonthly(),
                            r.getYear(),
                            r.getKind(),
                            r.getCover(),
                            r.getViewNum(),
                            r.getLikeNum(),
                            r.getCommentNum(),
                            r.getRecommend(),
                            r.getEntityData(),
                            r.getProviderName(),
                            r.getBought(),
                            r.getTopForGlobal(),
                            r.getTopForExam(),
                            r.getParentId(),
                            r.getShareUrl(),
                            r.getLastModified()
                    });
                }
                cursor.close();
            }
        }
    }

    /**
     * When page is 1, the course's papers are deleted first and this list becomes the first
     * page. Other values upsert on top. The update keeps modified, so a paper whose lastModified
     * moved shows its stored structure is out of date.
     */
    public void saveTestPapers(List<TestPaper> list, int courseId, int page){

        if(list == null || list.size() == 0) return;

        synchronized (lock){

            if(page == 1) {
                //分页，需要删除先前的试卷
                String sql = "DELETE FROM " + tTestPaper + " WHERE courseId=?";

                database.execSQL(sql, new Object[]{
                        courseId
                });
            }

            for(TestPaper t : list){
                Cursor cursor = database.rawQuery(
                        "SELECT paperId FROM " + tTestPaper + " WHERE paperId=?",
                        new String[]{Integer.valueOf(t.getId()).toString()});

                if(cursor.moveToNext()){
                    String sql = "UPDATE " + tTestPaper + " SET courseId=?, title=?, year=?, testMinutes=?, lastModified=? WHERE paperId=?";
                    database.execSQL(sql, new Object[]{
                            t.getCourseId(),
                            t.getTitle(),
                            t.getYear(),
                            t.getTestMinutes(),
                            t.getLastModified(),
                            t.getId()
                    });
                }else {
                    // New papers are inserted without modified, so saveTestPaper is the first
                    // write to set it.
                    String sql = "INSERT INTO " + tTestPaper + " (paperId, courseId, title, year, testMinutes, lastModified)" +
                            " VALUES (?, ?, ?, ?, ?, ?)";
                    database.execSQL(sql, new Object[]{
                            t.getId(),
                            t.getCourseId(),
                            t.getTitle(),
                            t.getYear(),
                            t.getTestMinutes(),
                            t.getLastModified(),
                    });
                }
                cursor.close();
            }
        }
    }

    /**
     * Stores fetched content and images and sets modified from the article's lastModified, which
     * marks the article current. Title, seqNo and lastModified stay as the list save wrote them.
     * An unknown articleId updates no row and adds none.
     */
    public void updateChapterArticleContent(ChapterArticle a){
        synchronized (lock){
            String sql = "UPDATE t_chapter_articles SET content=?, images=?, modified=? WHERE articleId=?";
            database.execSQL(sql, new Object[]{
                    a.getContent(),
                    a.getImages(),
                    a.getLastModified(),
                    a.getId()
            });
        }
    }

    /**
     * Rewrites only dbId and content of the note matched by noteId; an unknown noteId changes
     * nothing.
     */
    public void updateNote(Note note){
        synchronized (lock){
            String sql = "UPDATE " + tNote + " SET dbId=?, content=? WHERE noteId=?";
            database.execSQL(sql, new Object[]{
                    note.getDbId(),
                    note.getContent(),
                    note.getNoteId()
            });
        }
    }

    /**
     * Rebuilds a paper's sections from storage, and for each section its question slots with the
     * full Question attached. It then sets the sections on the given paper, replacing any it held.
     * The sections are gathered into a list and their cursor closed before the slot queries run.
     */
    public void loadTestPaperSections(TestPaper testPaper){
        List<TestPaperSection> sections = new ArrayList<>();
        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + tTestPaperSection + " WHERE paperId=?",
                new String[]{Integer.valueOf(testPaper.getId()).toString()});
        while(cursor.moveToNext()){
            TestPaperSection section = new TestPaperSection();
            section.setId(cursor.getInt(cursor.getColumnIndex("sectionId")));
            section.setPaperId(cursor.getInt(cursor.getColumnIndex("paperId")));
            section.setSectionNo(cursor.getString(cursor.getColumnIndex("sectionNo")));
            section.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            sections.add(section);
        }
        cursor.close();

        for(TestPaperSection s : sections){
            List<TestPaperQuestion> questions = new ArrayList<>();
            cursor = database.rawQuery(
                    "SELECT * FROM " + tTestPaperQuestion + " WHERE sectionId=?",
                    new String[]{Integer.valueOf(s.getId()).toString()});
            while(cursor.moveToNext()){
                TestPaperQuestion question = new TestPaperQuestion();
                question.setId(cursor.getInt(cursor.getColumnIndex("id")));
                question.setSectionId(cursor.getInt(cursor.getColumnIndex("sectionId")));
                question.setQuestionId(cursor.getInt(cursor.getColumnIndex("questionId")));
                question.setQuestionNo(cursor.getInt(cursor.getColumnIndex("questionNo")));
                question.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                questions.add(question);

                // getQuestion returns null when the question row is absent, so a slot can carry a
                // null question.
                question.setQuestion(getQuestion(question.getQuestionId()));
            }
            cursor.close();
            s.setQuestions(questions);
        }

        // A paper with no stored sections ends up with an empty list, not null.
        testPaper.setSections(sections);
    }

    /**
     * Reads the dict value stored under the testpaperdata key and returns an empty string when the
     * key has no row. saveTestPaperData writes this value.
     */
    public String getTestPaperData(){
        String ret = "";

        Cursor cursor = database.rawQuery("SELECT dvalue FROM " + tDict + " WHERE dkey=?", new String[]{
                "testpaperdata"
        });

        if(cursor.moveToNext()){
            ret = cursor.getString(cursor.getColumnIndex("dvalue"));
        }
        cursor.close();

        return ret;
    }

    /**
     * Returns the stored question or null. loadTestPaperSections calls it once for every slot row.
     */
    public Question getQuestion(int questionId){
        Question question = null;
        Cursor cursor = database.rawQuery("SELECT * FROM " + tQuestion + " WHERE questionId=?",
                new String[]{Integer.valueOf(questionId).toString()});
        if(cursor.moveToNext()){
            question = readQuestion(cursor);
        }
        cursor.close();

        return question;
    }

    /**
     * Takes the lock, then saveDict takes it again. Java monitors are reentrant, so the nested
     * synchronized block does not wait on itself.
     */
    public void saveTestPaperData(String data){
        synchronized (lock){
            saveDict("testpaperdata", data);
        }
    }

    /**
     * Replaces all serial numbers. Only a null list returns early: an empty list deletes every
     * stored number and inserts none.
     */
    public void saveSerialNumbers(List<SerialNumber> list){
        if(list == null) return;
        synchronized (lock){
            String sql = "DELETE FROM t_serialnumbers";

            database.execSQL(sql);

            for(SerialNumber s : list){
                sql = "INSERT INTO t_serialnumbers (productNo, number, checknum) VALUES (?, ?, ?)";

                database.execSQL(sql, new Object[]{
                        s.getProductNo(),
                        s.getNumber(),
                        s.getChecknum()
                });
            }
        }
    }

    /**
     * Fills content and images on the given article from its stored row. When no row matches, the
     * article is left unchanged; if several rows matched, the last one's values would win.
     */
    public void loadChapterArticleContent(ChapterArticle article){
        Cursor cursor = database.rawQuery("SELECT * FROM " + tChapterArticle + " WHERE articleId=" + article.getId(), null);
        while(cursor.moveToNext()){
            article.setContent(cursor.getString(cursor.getColumnIndex("content")));
            article.setImages(cursor.getString(cursor.getColumnIndex("images")));
        }
        cursor.close();
    }

    /**
     * Deletes by noteId, so the note must carry the id that insertNote assigned.
     */
    public void deleteNote(Note note){
        synchronized (lock) {
            database.execSQL("DELETE FROM " + tNote + " WHERE noteId=?", new Object[]{
                    note.getNoteId()
            });
        }
    }

    /**
     * Reads the value stored under the config key, written by saveConfig, and returns an empty
     * string when the key has no row.
     */
    public String getConfig(){
        String ret = "";
        Cursor cursor = database.rawQuery("SELECT dvalue FROM " + tDict + " WHERE dkey=?", new String[]{
                "config"
        });

        if(cursor.moveToNext()){
            ret = cursor.getString(cursor.getColumnIndex("dvalue"));
        }
        cursor.close();

        return ret;
    }

    /**
     * Returns the modified value that saveTestPaper copies from lastModified, or null when no
     * paper row exists. Comparing it with the listed lastModified shows whether the stored
     * structure has been saved since that listing.
     */
    public String getTestPaperModified(int paperId){

        String modified = null;
        Cursor cursor = database.rawQuery("SELECT modified FROM " + tTestPaper + " WHERE paperId=?", new String[]{
                Integer.valueOf(paperId).toString()
        });

        if(cursor.moveToNext()){
            modified = cursor.getString(cursor.getColumnIndex("modified"));
        }
        cursor.close();

        return modified;
    }

    /**
     * The same reentrant dict upsert as saveTestPaperData, under the config key.
     */
    public void saveConfig(String data){
        synchronized (lock){
            saveDict("config", data);
        }
    }

    /**
     * The list form of saveQuestion, run under a single hold of the lock and without a
     * transaction. An empty or null list does nothing.
     */
    public void saveQuestions(List<Question> list){
        if(list == null || list.size() == 0) return;

        synchronized (lock){

            for(Question question : list) {
                Cursor cursor = database.rawQuery("SELECT questionId FROM " + tQuestion + " WHERE questionId=?", new String[]{
                        Integer.valueOf(question.getId()).toString()
                });
                if (cursor.moveToNext()) {
                    String sql = "UPDATE " + tQuestion + " SET courseId=?, type=?, chapterId=?, content=?, options=?, answers=?, explain=?, itemData=?, year=? WHERE questionId=?";
                    database.execSQL(sql, new Object[]{
                            question.getCourseId(),
                            question.getType(),
                            question.getChapterId(),
                            question.getContent(),
                            question.getOptions(),
                            question.getAnswers(),
                            question.getExplain(),
                            question.getItemData(),
                            question.getYear(),
                            question.getId()
                    });
                } else {
                    String sql = "INSERT INTO " + tQuestion + " (questionId, courseId, type, chapterId, content, options, answers, explain, itemData, year) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    database.execSQL(sql, new Object[]{
                            question.getId(),
                            question.getCourseId(),
                            question.getType(),
                            question.getChapterId(),
                            question.getContent(),
                            question.getOptions(),
                            question.getAnswers(),
                            question.getExplain(),
                            question.getItemData(),
                            question.getYear()
                    });
                }
                cursor.close();
            }
        }
    }

    /**
     * Looks up any dict key and returns an empty string when the key has no row.
     */
    public String getDict(String key){
        String ret = "";
        Cursor cursor = database.rawQuery("SELECT dvalue FROM " + tDict + " WHERE dkey=?", new String[]{
                key
        });

        if(cursor.moveToNext()){
            ret = cursor.getString(cursor.getColumnIndex("dvalue"));
        }
        cursor.close();

        return ret;
    }

    /**
     * Returns every course, in whatever order SQLite yields, as saveCourses last wrote them.
     */
    public List<Course> getCourses(){
        List<Course> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM t_courses", null);
        while(cursor.moveToNext()){
            Course course = new Course();
            course.setId(cursor.getInt(cursor.getColumnIndex("courseId")));
            course.setName(cursor.getString(cursor.getColumnIndex("name")));
            course.setHasChapter(cursor.getInt(cursor.getColumnIndex("hasChapter")));
            course.setHasTestPaper(cursor.getInt(cursor.getColumnIndex("hasTestPaper")));
            course.setProductNo(cursor.getString(cursor.getColumnIndex("productNo")));

            list.add(course);
        }
        cursor.close();

        return list;
    }

    /**
     * Removes a paper and everything under it inside one transaction. Slots are keyed only by
     * sectionId, so the section ids are read and their slots deleted before the sections
     * themselves. Deleting the sections first would lose the ids and leave the slots behind.
     */
    public void deleteTestPaper(int paperId){

        synchronized (lock){

            database.beginTransaction();
            try{
                Cursor cursor = database.rawQuery(
                        "SELECT sectionId FROM " + tTestPaperSection + " WHERE paperId=?",
                        new String[]{Integer.valueOf(paperId).toString()});

                // Slot rows are deleted while the section cursor is still being iterated. The
                // section rows it reads are not touched until after the loop.
                while(cursor.moveToNext()){
                    int sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
                    database.execSQL("DELETE FROM " + tTestPaperQuestion + " WHERE sectionId=?", new Object[]{
                            sectionId
                    });
                }
                cursor.close();

                database.execSQL("DELETE FROM " + tTestPaperSection + " WHERE paperId=?", new Object[]{
                        paperId
                });

                database.execSQL("DELETE FROM " + tTestPaper + " WHERE paperId=?", new Object[]{
                        paperId
                });

                // Reached only when all three deletes succeed. Otherwise endTransaction rolls
                // back, and the paper, its sections and its slots all stay.
                database.setTransactionSuccessful();
            }finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns the blob saved by saveResData, or null when the key is absent, whereas getDict
     * returns an empty string in that case.
     */
    public String getResData(String resKey){

        String data = null;

        Cursor cursor = database.rawQuery("SELECT data FROM t_resdata WHERE resKey=?", new String[]{
                resKey
        });

        if(cursor.moveToNext()){
            data = cursor.getString(0);
        }
        cursor.close();

        return data;
    }

    /**
     * Returns all serial numbers exactly as saveSerialNumbers last replaced them.
     */
    public List<SerialNumber> getSerialNumbers(){
        List<SerialNumber> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM t_serialnumbers", null);
        while(cursor.moveToNext()){
            SerialNumber number = new SerialNumber();
            number.setProductNo(cursor.getString(cursor.getColumnIndex("productNo")));
            number.setNumber(cursor.getString(cursor.getColumnIndex("number")));
            number.setChecknum(cursor.getString(cursor.getColumnIndex("checknum")));
            list.add(number);
        }
        cursor.close();

        return list;
    }

    /**
     * Loads one resource by resId with every column that listResources reads, or returns null when
     * no row matches. Its modified value is the one saveResData last copied from lastModified.
     */
    public Resource getResource(int resId){
        Resource res = null;

        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + tResource + " where resId=? ",
                new String[]{Integer.valueOf(resId).toString()});

        if(cursor.moveToNext()){
            res = new Resource();
            res.setId(cursor.getInt(cursor.getColumnIndex("resId")));
            res.setCourseId(cursor.getInt(cursor.getColumnIndex("courseId")));
            res.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            res.setIsChild(cursor.getInt(cursor.getColumnIndex("isChild")));
            res.setProviderId(cursor.getInt(cursor.getColumnIndex("providerId")));
            res.setBeans(cursor.getInt(cursor.getColumnIndex("beans")));
            res.setMonthly(cursor.getInt(cursor.getColumnIndex("monthly")));
            res.setYear(cursor.getInt(cursor.getColumnIndex("year")));
            res.setKind(cursor.getInt(cursor.getColumnIndex("kind")));
            res.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            res.setViewNum(cursor.getInt(cursor.getColumnIndex("viewNum")));
            res.setLikeNum(cursor.getInt(cursor.getColumnIndex("likeNum")));
            res.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
            res.setRecommend(cursor.getInt(cursor.getColumnIndex("recommend")));
            res.setEntityData(cursor.getString(cursor.getColumnIndex("entityData")));
            res.setProviderName(cursor.getString(cursor.getColumnIndex("providerName")));
            res.setBought(cursor.getInt(cursor.getColumnIndex("bought")));
            res.setTopForGlobal(cursor.getInt(cursor.getColumnIndex("topForGlobal")));
            res.setTopForExam(cursor.getInt(cursor.getColumnIndex("topForExam")));
            res.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
            res.setShareUrl(cursor.getString(cursor.getColumnIndex("shareUrl")));
            res.setLastModified(cursor.getString(cursor.getColumnIndex("lastModified")));
            res.setModified(cursor.getString(cursor.getColumnIndex("modified")));
        }
        cursor.close();

        return res;
    }
}
