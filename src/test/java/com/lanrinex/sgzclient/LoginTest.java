/*
 * Robolectric tests of the login flow through the provider. A successful login fills
 * YTAppService.user and sends game messages, and a repeated login reuses the dialog. After logout
 * a new dialog is shown, and refused logins produce logged errors but no game messages.
 */
package com.lanrinex.sgzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.game.sdk.YTAppService;
import com.game.sdk.util.SdkHttpClient;
import com.game.sdk.util.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginSendsUserIdAndLogoutAsksAgain() throws InterruptedException {
        AlertDialog dialog = login("li", "p1");
        waitFor(() -> messages.size() == 2);
        String id = YTAppService.user.id;
        assertEquals("li", YTAppService.user.name);
        assertEquals("1001:" + id, messages.get(0));
        assertTrue(messages.get(1).startsWith("1003:"));

        // While logged in, login shows no new dialog and sends the user id again as the third
        // message.
        provider.login();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1001:" + id, messages.get(2));

        provider.logout();
        // The fifth message is expected to be the logout message, carrying null.
        assertEquals("1002:null", messages.get(4));
        provider.login();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedLoginEndsInLoginError() throws InterruptedException {
        login("li", "p1");
        waitFor(() -> messages.size() == 2);
        provider.logout();
        messages.clear();
        SessionManager.close();

        // With no cookie there is no session id to pick up from the first refusal; the second
        // reply carries s1, which the test expects as sessionId afterwards even though that login
        // is also refused.
        server.cookie = null;
        login("li", "wrong");
        waitFor(() -> loggedError("code:0, msg:密码错误"));
        server.cookie = "HUOSHUID=s1";
        login("li", "");
        waitFor(() -> loggedError("code:0, msg:账号或密码为空"));
        assertEquals("s1", SdkHttpClient.sessionId);
        assertTrue(messages.isEmpty());
    }

    /**
     * Matches an exact message among Robolectric's captured log entries for the provider's tag.
     */
    private static boolean loggedError(String text) {
        return ShadowLog.getLogsForTag("MWXServiceProvider").stream().anyMatch(log -> log.msg.equals(text));
    }
}
