/*
 * Keeps a user profile and that user's education, picture and job entries in four local SQLite
 * tables. The class is a process-wide singleton built through getInstance. Reads come two ways:
 * Flowables from the SqlBrite wrapper, which run again whenever their table is written through the
 * same wrapper, and synchronous methods taking a Context, which open a separate helper and parse
 * the cursor by hand. Writes go through the wrapper so that subscribed queries see them. The user
 * row is always written with _id 1; saveUser inserts or replaces it and completeUser updates that
 * same key.
 */
package com.vellatra.eschool.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.test.espresso.core.internal.deps.guava.base.Optional;
import android.support.test.internal.util.Checks;
import android.util.Log;

import com.squareup.sqlbrite2.BriteDatabase;
import com.squareup.sqlbrite2.SqlBrite;
import com.vellatra.eschool.data.DataSource;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.UserJob;
import com.vellatra.eschool.data.UserPic;
import com.vellatra.eschool.utils.schedulers.BaseSchedulerProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation of a data source as a db.
 */
public class UsersLocalDataSource implements DataSource {

    /**
     * Set by the first getInstance call and cleared only by destroyInstance. Arguments passed to
     * later getInstance calls are ignored while it is non-null.
     */
    @Nullable
    private static UsersLocalDataSource INSTANCE;

    /**
     * Reactive wrapper around UsersDbHelper. Each write made through it notifies queries created
     * with createQuery on the same table, and those queries run on the io() scheduler given at
     * construction.
     */
    @NonNull
    private final BriteDatabase mDatabaseHelper;

    /**
     * Row-to-object mappers are stored as Function objects so they can be handed straight to
     * SqlBrite's mapToOneOrDefault and mapToList. Each one reads the row the cursor currently
     * points at.
     */
    @NonNull
    private Function<Cursor, User> mUserMapperFunction;
    private Function<Cursor,Education> mEducationMapperFunction;
    private Function<Cursor,UserPic> mPicMapperFunction;
    private Function<Cursor,UserJob> mJobMapperFunction;


    /**
     * Table names double as SqlBrite trigger keys. A query created for "user" re-emits only after
     * writes to "user" through mDatabaseHelper.
     */
    private static final String TABLE_USER = "user";
    private static final String TABLE_EDUCATION = "education";  //教育经历表
    private static final String TABLE_PIC = "pic";
    private static final String TABLE_JOB = "job";



    // Prevent direct instantiation.
    private UsersLocalDataSource(@NonNull Context context,
                              @NonNull BaseSchedulerProvider schedulerProvider) {
        // Both checks run before the helper is built, so a null argument fails here rather than
        // inside SqlBrite.
        Checks.checkNotNull(context, "context cannot be null");
        Checks.checkNotNull(schedulerProvider, "scheduleProvider cannot be null");
        UsersDbHelper dbHelper = new UsersDbHelper(context);
        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        // Wrapping binds query execution to the io scheduler. Subscribers therefore receive
        // results on that scheduler unless they observe on another one.
        mDatabaseHelper = sqlBrite.wrapDatabaseHelper(dbHelper, schedulerProvider.io());

        // Method references to the private single-row readers below. These are built once and
        // shared by every query this instance creates.
        mUserMapperFunction = this::getUser;
        mEducationMapperFunction = this::getEducation;
        mPicMapperFunction = this::getPic;
        mJobMapperFunction = this::getJob;


    }

    @NonNull
    private User getUser(@NonNull Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the query result lacks the
        // column. Every query handed this mapper therefore has to select all m_ columns, which
        // "SELECT *" does.
        String id = c.getString(c.getColumnIndexOrThrow("m_id"));

        String name = c.getString(c.getColumnIndexOrThrow("m_name"));
        String mobile = c.getString(c.getColumnIndexOrThrow("m_mobile"));
        String pic = c.getString(c.getColumnIndexOrThrow("m_pic"));
        String gender = c.getString(c.getColumnIndexOrThrow("m_gender"));
        String profession = c.getString(c.getColumnIndexOrThrow("m_profession"));
        String birthday = c.getString(c.getColumnIndexOrThrow("m_birthday"));
        String email = c.getString(c.getColumnIndexOrThrow("m_email"));
        String ncontent = c.getString(c.getColumnIndexOrThrow("m_content"));
        String label = c.getString(c.getColumnIndexOrThrow("m_label"));
        String skill = c.getString(c.getColumnIndexOrThrow("m_skill"));

        User user = new User(id, name, mobile,pic,gender,profession,birthday,email,ncontent,label,skill);
        Log.d("数据库", "getUser: " + user.toString());
        return  user;
    }

    /**
     * Lazy singleton. If destroyInstance is called, the next call builds a new instance with a new
     * helper and wrapper.
     */
    public static UsersLocalDataSource getInstance(
        @NonNull Context context,
        @NonNull BaseSchedulerProvider schedulerProvider) {

        if (INSTANCE == null) {
            INSTANCE = new UsersLocalDataSource(context, schedulerProvider);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }


    /**
     * Synchronous check on the calling thread. count(*) always yields exactly one row, so
     * moveToFirst succeeds and the result is true only when the table has at least one row. The
     * cursor is closed before returning.
     */
    public boolean hasData(){
        String query = "select count(*) from user";
        Cursor c = mDatabaseHelper.query(query);
        boolean has = false;
        if (c.moveToFirst()) {
            int count = c.getInt(0);
            if(count > 0){
                has = true;
            }
        }
        c.close();
        return has;
    }
    /**
     * Same pattern as hasData, applied to the education table.
     */
    public boolean hasEducationData(){
        String query = "select count(*) from education";
        Cursor c = mDatabaseHelper.query(query);
        boolean has = false;
        if (c.moveToFirst()) {
            int count = c.getInt(0);
            if(count > 0){
                has = true;
            }
        }
        c.close();
        return has;
    }

    @Override
    public Flowable<Optional<User>> getUsers() {
        // Builds "SELECT * FROM user".
        String sql = String.format("SELECT %s FROM %s", "*", TABLE_USER);
        // mapToOneOrDefault emits the mapped row when the query returns one row and
        // Optional.absent() when it returns none. With more than one row SqlBrite reports an
        // error. BUFFER keeps every emission queued for a slow subscriber instead of dropping any.
        return mDatabaseHelper.createQuery(TABLE_USER, sql).mapToOneOrDefault(cursor -> Optional.of(mUserMapperFunction.apply(cursor)), Optional.<User>absent()).toFlowable(BackpressureStrategy.BUFFER);
    }


    /**
     * Reads synchronously on the calling thread through a new helper, closed after the read,
     * bypassing the reactive wrapper, so callers must stay off the main thread.
     */
    public User getUser(Context context){
        SQLiteDatabase db = new UsersDbHelper(context).getReadableDatabase();
        String selectAll = "select * from user";
        Cursor c = db.rawQuery(selectAll, null);
        // The opened database is closed after parsing; the cursor is closed inside
        // parseUserCursor.
        User user = parseUserCursor(c);
        db.close();
        return user;

    }
    /**
     * Starts from an empty User, so an empty table returns that blank object, never null. Each row
     * overwrites the previous one, so with two rows the second row's values are returned.
     */
    private User parseUserCursor(Cursor c) {
        User user = new User();
        while (c.moveToNext()) {

            String id = c.getString(c.getColumnIndexOrThrow("m_id"));

            String name = c.getString(c.getColumnIndexOrThrow("m_name"));
            String mobile = c.getString(c.getColumnIndexOrThrow("m_mobile"));
            String pic = c.getString(c.getColumnIndexOrThrow("m_pic"));
            String gender = c.getString(c.getColumnIndexOrThrow("m_gender"));
            String profession = c.getString(c.getColumnIndexOrThrow("m_profession"));
            String birthday = c.getString(c.getColumnIndexOrThrow("m_birthday"));
            String email = c.getString(c.getColumnIndexOrThrow("m_email"));
            String ncontent = c.getString(c.getColumnIndexOrThrow("m_content"));
            String label = c.getString(c.getColumnIndexOrThrow("m_label"));
            String skill = c.getString(c.getColumnIndexOrThrow("m_skill"));

            user = new User(id, name, mobile,pic,gender,profession,birthday,email,ncontent,label,skill);

        }
        c.close();
        return user;
    }

    @Override
    public Flowable<Optional<User>> getUser(@NonNull String userId) {
        // m_id is matched with LIKE, not =. Any % or _ in userId acts as a wildcard; for example,
        // "a_1" also matches "ab1". ASCII letters compare case-insensitively under SQLite's
        // default LIKE.
        String sql = String.format("SELECT %s FROM %s WHERE %s LIKE ?",
            "*", TABLE_USER, "m_id");
        // userId is bound to the single "?" and is not formatted into the SQL text. The stream
        // re-emits after any write to the user table.
        return mDatabaseHelper.createQuery(TABLE_USER, sql, userId)
            .mapToOneOrDefault(cursor -> Optional.of(mUserMapperFunction.apply(cursor)), Optional.<User>absent()).toFlowable(BackpressureStrategy.BUFFER);

    }



    /**
     * Mapper used by getEducations(). It reads five e_ columns from the current row into a new
     * Education.
     */
    private Education getEducation(Cursor c){
        Education education = new Education();
        education.setId(c.getString(c.getColumnIndexOrThrow("e_id")));
        education.setSchool(c.getString(c.getColumnIndexOrThrow("e_school")));
        education.setEducation(c.getString(c.getColumnIndexOrThrow("e_education")));
        education.setStarttime(c.getString(c.getColumnIndexOrThrow("e_starttime")));
        education.setSubject(c.getString(c.getColumnIndexOrThrow("e_subject")));

        return education;
    }

    public Flowable<List<Education>> getEducations() {
        String sql = String.format("SELECT %s FROM %s",
            "*", TABLE_EDUCATION);

        // mapToList maps every row and emits the whole list, which is empty when the table is. A
        // fresh list is emitted after each write to the education table.
        return mDatabaseHelper.createQuery(TABLE_EDUCATION, sql)
            .mapToList(mEducationMapperFunction)
            .toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * Synchronous counterpart of getEducations() that bypasses the wrapper, so it triggers no
     * notifications and runs on the caller's thread.
     */
    public ArrayList<Education> getEducations (Context context){
        SQLiteDatabase db = new UsersDbHelper(context).getReadableDatabase();
        String selectAll = "select * from education";
        Cursor c = db.rawQuery(selectAll, null);
        ArrayList<Education> educations = parseEducationCursor(c);
        db.close();
        return educations;
    }
    /**
     * Visits rows from first to last, so the returned list keeps the query's row order. The cursor
     * is closed here, and the caller closes the database.
     */
    private ArrayList<Education> parseEducationCursor(Cursor c) {
        ArrayList<Education> educations = new ArrayList<>();
        while (c.moveToNext()) {
            Education education = new Education();
            education.setId(c.getString(c.getColumnIndexOrThrow("e_id")));
            education.setSchool(c.getString(c.getColumnIndexOrThrow("e_school")));
            education.setEducation(c.getString(c.getColumnIndexOrThrow("e_education")));
            education.setStarttime(c.getString(c.getColumnIndexOrThrow("e_starttime")));
            education.setSubject(c.getString(c.getColumnIndexOrThrow("e_subject")));

            educations.add(education);
        }
        c.close();
        return educations;
    }


    /**
     * Only p_pic is read. p_id is not mapped onto UserPic by this class.
     */
    private UserPic getPic(Cursor c){
        UserPic userPic = new UserPic();

        userPic.setPic(c.getString(c.getColumnIndexOrThrow("p_pic")));

        return userPic;
    }

    public Flowable<List<UserPic>> getPics() {
        String sql = String.format("SELECT %s FROM %s",
            "*", TABLE_PIC);

        // Emits the full list of pictures after each write to the pic table.
        return mDatabaseHelper.createQuery(TABLE_PIC, sql)
            .mapToList(mPicMapperFunction)
            .toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * Synchronous read of all pictures on the calling thread, using its own helper.
     */
    public ArrayList<UserPic> getPics (Context context){
        SQLiteDatabase db = new UsersDbHelper(context).getReadableDatabase();
        String selectAll = "select * from pic";
        Cursor c = db.rawQuery(selectAll, null);
        ArrayList<UserPic> pics = parsePicCursor(c);
        db.close();

        return pics;
    }
    private ArrayList<UserPic> parsePicCursor(Cursor c) {
        ArrayList<UserPic> pics = new ArrayList<>();
        while (c.moveToNext()) {
            UserPic userPic = new UserPic();
            userPic.setPic(c.getString(c.getColumnIndexOrThrow("p_pic")));


            pics.add(userPic);
        }
        c.close();
        return pics;
    }

    /**
     * Reads six j_ columns from the current row. The order of the setter calls has no effect on
     * the result.
     */
    private UserJob getJob(Cursor c){
        UserJob userJob = new UserJob();
        userJob.setId(c.getString(c.getColumnIndexOrThrow("j_id")));
        userJob.setCompany(c.getString(c.getColumnIndexOrThrow("j_company")));
        userJob.setEndtime(c.getString(c.getColumnIndexOrThrow("j_endtime")));
        userJob.setJobdes(c.getString(c.getColumnIndexOrThrow("j_jobdes")));
        userJob.setStarttime(c.getString(c.getColumnIndexOrThrow("j_starttime")));
        userJob.setJobname(c.getString(c.getColumnIndexOrThrow("j_jobname")));

        return userJob;
    }

    public Flowable<List<UserJob>> getJobs() {
        String sql = String.format("SELECT %s FROM %s",
            "*", TABLE_JOB);

        // Emits the full job list after each write to the job table, and an empty list when the
        // table has no rows.
        return mDatabaseHelper.createQuery(TABLE_JOB, sql)
            .mapToList(mJobMapperFunction)
            .toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * Synchronous read of all job rows through a separate helper, closed once the rows are parsed.
     */
    public ArrayList<UserJob> getJobs (Context context){
        SQLiteDatabase db = new UsersDbHelper(context).getReadableDatabase();
        String selectAll = "select * from job";
        Cursor c = db.rawQuery(selectAll, null);
        ArrayList<UserJob> jobs = parseJobCursor(c);
        db.close();

        return jobs;
    }
    /**
     * One UserJob per row, in cursor order. The cursor is closed before returning.
     */
    private ArrayList<UserJob> parseJobCursor(Cursor c) {
        ArrayList<UserJob> jobs = new ArrayList<>();
        while (c.moveToNext()) {
            UserJob userJob = new UserJob();
            userJob.setId(c.getString(c.getColumnIndexOrThrow("j_id")));
            userJob.setCompany(c.getString(c.getColumnIndexOrThrow("j_company")));
            userJob.setEndtime(c.getString(c.getColumnIndexOrThrow("j_endtime")));
            userJob.setJobdes(c.getString(c.getColumnIndexOrThrow("j_jobdes")));
            userJob.setStarttime(c.getString(c.getColumnIndexOrThrow("j_starttime")));
            userJob.setJobname(c.getString(c.getColumnIndexOrThrow("j_jobname")));

            jobs.add(userJob);
        }
        c.close();
        return jobs;
    }




    @Override
    public void saveUser(@NonNull User user) {
        // Rejects a null user before any ContentValues are built.
        Checks.checkNotNull(user);
        ContentValues values = new ContentValues();
        // A fixed _id of 1 is the key completeUser uses in its update. With CONFLICT_REPLACE, a
        // save that collides with an existing row replaces that row instead of failing.
        values.put("_id",1);

        values.put("m_id", user.getId());
        values.put("m_name", user.getName());
        values.put("m_mobile", user.getMobile());
        values.put("m_pic", user.getPic());
        values.put("m_gender", user.getGender());
        values.put("m_profession", user.getProfession());
        values.put("m_birthday", user.getBirthday());
        values.put("m_email", user.getEmail());
        values.put("m_content", user.getNcontent());
        values.put("m_label", user.getLabel());
        values.put("m_skill", user.getSkill());
        // The insert notifies subscribers of getUsers() and getUser(String).
        mDatabaseHelper.insert(TABLE_USER, values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * The user's education list must be non-null; an empty list writes nothing. Each item is a
     * separate insert, so subscribers of getEducations() may get one emission per item.
     */
    public void saveEducation(User user){
        for (Education education :user.getEduinfolist()) {
            ContentValues values = new ContentValues();
            values.put("e_id", education.getId());
            values.put("e_school", education.getSchool());
            values.put("e_education", education.getEducation());
            values.put("e_subject", education.getSubject());
            values.put("e_starttime", education.getStarttime());
            mDatabaseHelper.insert(TABLE_EDUCATION, values, SQLiteDatabase.CONFLICT_REPLACE);

        }
    }

    /**
     * Only the picture value is written, one insert per list entry. Entries therefore differ only
     * by whatever key the table assigns.
     */
    public void savePic(User user){
        for (UserPic userpic :user.getUserpicList()) {
            ContentValues values = new ContentValues();
            values.put("p_pic",userpic.getPic());
            mDatabaseHelper.insert(TABLE_PIC, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

    }



    /**
     * One insert per job in the user's list, with collisions resolved by CONFLICT_REPLACE. Each
     * insert notifies job-table subscribers.
     */
    public void saveJob(User user){
        for (UserJob userjob :user.getUserjob()) {
            ContentValues values = new ContentValues();
            values.put("j_id", userjob.getId());
            values.put("j_company", userjob.getCompany());
            values.put("j_jobdes", userjob.getJobdes());
            values.put("j_jobname", userjob.getJobname());
            values.put("j_endtime", userjob.getEndtime());
            values.put("j_starttime", userjob.getStarttime());

            mDatabaseHelper.insert(TABLE_JOB, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    /**
     * Updates only the row whose _id is 1. If saveUser has never written that row, the update
     * matches zero rows and nothing is stored. Unlike saveUser, there is no null check on user.
     */
    @Override
    public void completeUser(@NonNull User user) {
        ContentValues values = new ContentValues();
        values.put("_id",1);

        values.put("m_id", user.getId());
        values.put("m_name", user.getName());
        values.put("m_mobile", user.getMobile());
        values.put("m_pic", user.getPic());
        values.put("m_gender", user.getGender());
        values.put("m_profession", user.getProfession());
        values.put("m_birthday", user.getBirthday());
        values.put("m_email", user.getEmail());
        values.put("m_content", user.getNcontent());
        values.put("m_label", user.getLabel());
        values.put("m_skill", user.getSkill());
        mDatabaseHelper.update(TABLE_USER, values,"_id = ?", new String[] { String.valueOf(1) });
    }

    /**
     * e_id is written too, so passing an Education whose id differs from educationId changes that
     * row's key.
     */
    public void updateEducation(Education education, String... educationId) {
        ContentValues values = new ContentValues();

        values.put("e_id", education.getId());
        values.put("e_school", education.getSchool());
        values.put("e_education", education.getEducation());
        values.put("e_subject", education.getSubject());
        values.put("e_starttime", education.getStarttime());

        // The varargs values fill the single "?" and are compared with e_id, so exactly one
        // education id must be passed.
        mDatabaseHelper.update(TABLE_EDUCATION, values,"e_id = ?",  educationId );
    }

    public void updatePic(UserPic userPic,String... picId){
        ContentValues values = new ContentValues();

        values.put("p_pic",userPic.getPic());

        // The row is matched on p_id, a column this class never writes.
        mDatabaseHelper.update(TABLE_PIC, values,"p_id = ?", picId);
    }

    public void updateJob(UserJob userJob,String... jobId){
        ContentValues values = new ContentValues();

        values.put("j_id", userJob.getId());
        values.put("j_company", userJob.getCompany());
        values.put("j_jobdes", userJob.getJobdes());
        values.put("j_jobname", userJob.getJobname());
        values.put("j_endtime", userJob.getEndtime());
        values.put("j_starttime", userJob.getStarttime());

        // The target row is matched by the old j_id, but the values include the job's current id.
        // The matched row therefore ends up keyed by userJob.getId().
        mDatabaseHelper.update(TABLE_JOB, values,"j_id = ?", jobId);
    }

    @Override
    public void completeUser(@NonNull String userId) {
    }

    @Override
    public void activateUser(@NonNull User user) {
        // Forwards to the String overload, which has an empty body, so this call changes nothing.
        activateUser(user.getId());
    }

    @Override
    public void activateUser(@NonNull String userId) {
    }

    @Override
    public void clearCompletedUsers() {
    }

    @Override
    public void refreshUsers() {

    }

    @Override
    public void deleteAllUsers() {

        // A null where clause deletes every row in the user table. Subscribers are notified, and
        // getUsers() then emits Optional.absent().
        mDatabaseHelper.delete(TABLE_USER, null);
    }

    public void deleteAllEducation(){

        // Removes all education rows; getEducations() subscribers then receive an empty list.
        mDatabaseHelper.delete(TABLE_EDUCATION, null);
    }
    public void deleteEducation(String id) {
        // The id is bound to the single placeholder, so the match on e_id is exact.
        mDatabaseHelper.delete(TABLE_EDUCATION,"e_id = ?", id);
    }


    public void deleteAllPic(){

        mDatabaseHelper.delete(TABLE_PIC, null);
    }
    public void deletePic(String id) {
        // Deletes by p_id.
        mDatabaseHelper.delete(TABLE_PIC,"p_id = ?", id);
    }



    public void deleteAllJob(){

        mDatabaseHelper.delete(TABLE_JOB, null);
    }
    public void deleteJob(String id) {
        // Exact match on j_id. Subscribers of the job table are notified after the delete.
        mDatabaseHelper.delete(TABLE_JOB,"j_id = ?", id);
    }





    @Override
    public void deleteUser(@NonNull String userId) {

        // LIKE gives the same wildcard matching as getUser(String). A userId containing % or _ can
        // therefore delete more than one row.
        String selection = "m_id LIKE ?";
        String[] selectionArgs = { userId };
        mDatabaseHelper.delete(TABLE_USER, selection, selectionArgs);

    }


}
