package com.renvafen.litedao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvafen.litedao.crud.DataSupport;
import com.renvafen.litedao.parser.LiteDaoModule;
import com.zalnevex.app.model.UserInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

// Later: LiteDaoConfig with UserSession.setUserId and UserManager.saveUser/getUser, once they are in the build.
@RunWith(RobolectricTestRunner.class)
public class LiteDaoTest {
    private static String userId = "7";

    @Test
    public void userIsKeptInItsOwnDatabase() {
        LiteDao.initialize(RuntimeEnvironment.getApplication(), new LiteDaoModule() {
            public int getVersion() { return 2; }
            public List<Class<?>> getClassList() { return Collections.<Class<?>>singletonList(UserInfoEntity.class); }
            public String getDbName() { return userId + "_user.db"; }
        });
        new UserInfoEntity(null, "old", "13800000000", "0", "t7", "7").saveOrUpdate("userid = ?", "7");
        new UserInfoEntity(null, "li", "13800000000", "1", "t7", "7").saveOrUpdate("userid = ?", "7");
        LiteDao.refreshLiteDao();
        UserInfoEntity found = DataSupport.findLast(UserInfoEntity.class);
        assertEquals("li", found.getUsername());
        assertEquals("t7", found.getUserToken());
        assertEquals(1, LiteDao.getDatabase().rawQuery("SELECT id FROM userinfoentity", null).getCount());

        userId = "8";
        LiteDao.refreshLiteDao();
        assertNull(DataSupport.findLast(UserInfoEntity.class));
    }
}
