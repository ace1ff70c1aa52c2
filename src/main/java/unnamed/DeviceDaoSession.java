/*
 * Gives each session its own MyDeviceDao, built from a clone of the master's config, so the
 * session's identity scope leaves the shared config untouched. getMyDeviceDao returns that same
 * DAO on every call.
 */
package unnamed;

import com.xx.blelibrary.gen.MyDeviceDao;
import com.xx.blelibrary.model.MyDevice;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceDaoSession extends AbstractDaoSession {

    private final DaoConfig myDeviceDaoConfig;

    private final MyDeviceDao myDeviceDao;

    public DeviceDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps each session's entity cache separate; without the
        // clone, all sessions would share one scope.
        myDeviceDaoConfig = daoConfigMap.get(MyDeviceDao.class).clone();
        myDeviceDaoConfig.initIdentityScope(type);

        myDeviceDao = new MyDeviceDao(myDeviceDaoConfig, this);

        // Registering by entity class lets session-level calls such as insert(entity) find this
        // DAO.
        registerDao(MyDevice.class, myDeviceDao);
    }
    
    public MyDeviceDao getMyDeviceDao() {
        return myDeviceDao;
    }

}
