/*
 * Builds and owns one greenDAO data-access object for MsgBean and one for BookBean over a single
 * SQLiteDatabase. The constructor clones each entry from the shared config map before giving it an
 * identity scope of the requested type, so caches belong to this session alone; clear empties both
 * caches.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final MsgBeanDao msgBeanDao;
    private final BookBeanDao bookBeanDao;

    private final DaoConfig msgBeanDaoConfig;
    private final DaoConfig bookBeanDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope off the map's shared DaoConfig; the map must
        // hold an entry for each DAO class or the clone call fails on null.
        msgBeanDaoConfig = daoConfigMap.get(MsgBeanDao.class).clone();
        msgBeanDaoConfig.initIdentityScope(type);

        bookBeanDaoConfig = daoConfigMap.get(BookBeanDao.class).clone();
        bookBeanDaoConfig.initIdentityScope(type);

        msgBeanDao = new MsgBeanDao(msgBeanDaoConfig, this);
        bookBeanDao = new BookBeanDao(bookBeanDaoConfig, this);

        // Registering ties each entity class to its DAO so the base session's generic entity
        // operations can find the right one.
        registerDao(MsgBean.class, msgBeanDao);
        registerDao(BookBean.class, bookBeanDao);
    }
    
    /**
     * Drops cached entity instances from both identity scopes; rows already in the database stay
     * as they are.
     */
    public void clear() {
        msgBeanDaoConfig.getIdentityScope().clear();
        bookBeanDaoConfig.getIdentityScope().clear();
    }

    public MsgBeanDao getMsgBeanDao() {
        return msgBeanDao;
    }

    public BookBeanDao getBookBeanDao() {
        return bookBeanDao;
    }

}
