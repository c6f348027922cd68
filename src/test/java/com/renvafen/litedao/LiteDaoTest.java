/*
 * Checks that the user record is stored per user id: saving twice under one id leaves one row
 * holding the later values, and switching to another id finds no user.
 */
package com.renvafen.litedao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnevex.app.UserManager;
import com.zalnevex.app.UserSession;
import com.zalnevex.app.model.UserInfoEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiteDaoTest {
    /**
     * Order matters: the session id is set first, then the cached user is cleared, then LiteDao is
     * refreshed, so later reads go to that id's database.
     */
    private static void switchTo(String userId) {
        UserSession.Companion.getInstance().setUserId(userId);
        UserManager.INSTANCE.clearUser();
        LiteDao.refreshLiteDao();
    }

    @Test
    public void userIsKeptInItsOwnDatabase() {
        switchTo("7");
        UserManager.INSTANCE.saveUser(new UserInfoEntity(null, "old", "13800000000", "0", "t7", "7"));
        UserManager.INSTANCE.saveUser(new UserInfoEntity(null, "li", "13800000000", "1", "t7", "7"));
        // Switching to the same id again makes the checks below read the stored record after a
        // clear and refresh.
        switchTo("7");
        assertEquals("li", UserManager.INSTANCE.getUser().getUsername());
        assertEquals("t7", UserManager.INSTANCE.getUser().getUserToken());
        // Counts rows directly in the table, so a second insert would show as 2.
        assertEquals(1, LiteDao.getDatabase().rawQuery("SELECT id FROM userinfoentity", null).getCount());

        switchTo("8");
        assertNull(UserManager.INSTANCE.getUser().getUserId());
        // The user from another id's database is not seen here.
        assertTrue(UserManager.INSTANCE.isEmpty());
    }
}
