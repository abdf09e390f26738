/*
 * Builds a greenDAO session over one SQLite database that exposes a single DAO, for BasketProduct
 * entities. The constructor takes the shared BasketProduct config from the map, gives a copy an
 * identity scope of the requested type, builds the DAO on that copy and registers it under the
 * entity class. clear() empties that scope's cached entities.
 */
package PnG;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO (DB high-level abstraction)..
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig basketProductDaoConfig;

    private final BasketProductDao basketProductDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is its own and not shared through
        // the map.
        basketProductDaoConfig = daoConfigMap.get(BasketProductDao.class).clone();
        basketProductDaoConfig.initIdentityScope(type);

        basketProductDao = new BasketProductDao(basketProductDaoConfig, this);

        registerDao(BasketProduct.class, basketProductDao);
    }
    
    public void clear() {
        basketProductDaoConfig.getIdentityScope().clear();
    }

    public BasketProductDao getBasketProductDao() {
        return basketProductDao;
    }

}
