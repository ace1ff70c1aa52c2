/*
 * Sets up a greenDAO schema at version 1 with a single DAO, MyDeviceDao, and hands out sessions
 * built from its DAO config map. The open helpers create the table when the database file is first
 * made. On a version upgrade, DeviceOpenHelper drops every table and rebuilds it, which discards
 * stored rows. The no-argument newSession uses the Session identity scope, which caches loaded
 * entities per session.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.xx.blelibrary.gen.MyDeviceDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DeviceDaoMaster extends AbstractDaoMaster {

    @Override
    public AbstractDaoSession newSession() {
        return createSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

    /**
     * Wraps the raw SQLiteDatabase in greenDAO's StandardDatabase, so both constructors end up in
     * the Database one.
     */
    public DeviceDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DeviceDaoMaster(Database db) {
        // Schema version 1 is the same value the open helper passes. registerDaoClass puts the
        // DAO's config into daoConfigMap, and each session later clones that config.
        super(db, 1);
        registerDaoClass(MyDeviceDao.class);
    }

    public DeviceDaoSession createSession() {
        return new DeviceDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DeviceDaoSession createSession(IdentityScopeType type) {
        return new DeviceDaoSession(db, type, daoConfigMap);
    }

    /**
     * With ifNotExists true, the CREATE statement skips a table that already exists. onCreate
     * passes false because the database file has just been made.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MyDeviceDao.createTable(db, ifNotExists);
    }
    
    /** Drops all tables. */
    public static void dropAllTables(Database db, boolean ifExists) {
        MyDeviceDao.dropTable(db, ifExists);
    }
    
    public static abstract class DeviceOpenHelperBase extends DatabaseOpenHelper {
         public DeviceOpenHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // The open helper compares version 1 with the version stored in the file, and a file
            // at an older version triggers onUpgrade.
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and recreates them. */
    public static class DeviceOpenHelper extends DeviceOpenHelperBase {
        public DeviceOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // With ifExists true, dropping a table that is already gone raises no error before
            // onCreate rebuilds it.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
