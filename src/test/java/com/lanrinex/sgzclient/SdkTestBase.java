package com.lanrinex.sgzclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.game.sdk.ui.ChargeActivity;
import com.lanrinex.sgzclient.sp.core.ServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import paysdk.SdkServer;

/**
 * Starts the SDK server stand-in, points the SDK at it through the proxy settings and launches
 * MainActivity; the game's side is a listener that keeps each game message as "id:data".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected SdkServer server;
    protected ActivityController<MainActivity> main;
    protected ServiceProvider provider;
    protected final List<String> messages = new ArrayList<>();

    @Before
    public void launch() throws IOException {
        server = new SdkServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        provider = main.get().getServiceProvider();
        provider.gameMessageListener = (msgId, data) -> messages.add(msgId + ":" + data);
    }

    @After
    public void finish() {
        main.pause().stop().destroy();
        server.stop();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Calls login(), fills the SDK dialog and presses its OK button. */
    protected AlertDialog login(String account, String password) {
        provider.login();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(account);
        ((EditText) form.getChildAt(1)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Logs in as li and enters the game as role r9. */
    protected void enterGame() throws InterruptedException {
        login("li", "p1");
        waitFor(() -> messages.size() == 2);
        provider.userEnterGame(1, "s3", "r9", 10);
    }

    /** Recharges 60 and opens the pay screen that it starts. */
    protected ChargeActivity recharge() {
        provider.recharge(3, 60, 600, "p1", "A/B", "s3", "u1", "r9");
        return Robolectric.buildActivity(ChargeActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    /** Presses the pay button, the last view of the pay screen, and waits until the screen closes. */
    protected static void pay(ChargeActivity charge) throws InterruptedException {
        ViewGroup screen = (ViewGroup) ((ViewGroup) charge.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(2).performClick();
        waitFor(charge::isFinishing);
    }
}
