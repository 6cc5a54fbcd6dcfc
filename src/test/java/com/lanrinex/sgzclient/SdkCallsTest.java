/*
 * Tests of SdkHelper and SdkHttpClient calls. They cover reading gold and recording a signed
 * payment for an order, and parsing server replies into callbacks. They also cover reading the
 * channel from the package file and the package check, toast and user agent helpers.
 */
package com.lanrinex.sgzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.game.sdk.YTAppService;
import com.game.sdk.callback.PayCallback;
import com.game.sdk.domain.PaymentResponse;
import com.game.sdk.util.Md5Util;
import com.game.sdk.util.SdkHelper;
import com.game.sdk.util.SdkHttpClient;
import com.game.sdk.util.SessionManager;
import com.game.sdk.util.SignUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SdkCallsTest extends SdkTestBase {

    @Test
    public void goldAndSignedPaymentRecordOfAnOrder() throws Exception {
        enterGame();
        pay(recharge());
        JSONObject order = server.orders.values().iterator().next();
        SdkHttpClient client = SdkHttpClient.getInstance(main.get());
        // The gold for the order's c field is expected to equal the 60 paid.
        assertEquals(60, client.getGameGold(order.getString("c")).gold);

        // Records a payment against the order's a field; a JSON reply with code 1 means it was
        // accepted.
        String answer = client.recordPayment(order.getString("a"), "60", "tx1", 60, "");
        assertEquals(1, new JSONObject(answer).getInt("code"));
        JSONObject record = server.records.get(0);
        assertEquals("li/" + YTAppService.user.id + "/3003", record.getString("userName") + "/"
                + record.getString("userId") + "/" + record.getString("clientId"));
        // Rebuilds the signed text the way PayRecord.signContent does: every field but sign,
        // sorted by name, joined as name=value pairs with ampersands.
        TreeMap<String, String> fields = new TreeMap<>();
        for (String name : (Iterable<String>) record::keys) {
            fields.put(name, record.getString(name));
        }
        String sign = fields.remove("sign");
        StringBuilder content = new StringBuilder();
        fields.forEach((name, value) -> content.append(content.length() == 0 ? "" : "&").append(name).append('=').append(value));
        // The server's copy of the sign must equal the md5 of that text with the client key
        // appended.
        assertEquals(SignUtil.sign(content.toString(), YTAppService.clientKey), sign);

        // An order id the server does not know yields a reply with code 0.
        String unknown = client.recordPayment("none", "60", "tx2", 60, "");
        // Code 1 calls onSuccess, code 0 calls onFailure with the response, and an empty or
        // non-JSON reply calls onFailure with null.
        assertEquals("1:success 0:failure :failure null :failure null",
                parse(answer) + " " + parse(unknown) + " " + parse("") + " " + parse("<html>"));
        // No session id is expected to remain after these calls.
        assertFalse(SessionManager.isActive());
        // makeSign appends float to its input, hashes that, then hashes the result with the client
        // key appended.
        assertEquals(Md5Util.md5(Md5Util.md5("xfloat") + YTAppService.clientKey), SdkHelper.makeSign("x"));
    }

    @Test
    public void channelInTheApkReplacesTheAgent() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Builds a minimal package file holding only the channel entry, padded with a space
            // and a newline.
            zip.putNextEntry(new ZipEntry("META-INF/gamechannel"));
            zip.write(" c42\n".getBytes(StandardCharsets.UTF_8));
        }
        main.get().getApplicationInfo().sourceDir = apk.getPath();
        SdkHelper.loadMetaData(main.get());
        // The trimmed entry text is expected to replace the agent id from the metadata.
        assertEquals("c42", YTAppService.agentId);
    }

    @Test
    public void weChatCheckToastAndUserAgent() {
        // isWeChatInstalled is false until a package with the checked name is installed in the
        // shadow package manager.
        assertFalse(SdkHelper.isWeChatInstalled(main.get()));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(main.get().getPackageManager()).installPackage(weChat);
        assertTrue(SdkHelper.isWeChatInstalled(main.get()));

        // A fresh response has no message, so the fallback text is expected to be shown.
        SdkHelper.showToast(main.get(), "fallback", new PaymentResponse());
        assertEquals("fallback", ShadowToast.getTextOfLatestToast());
        assertNotNull(SdkHelper.getUserAgent(main.get()));
    }

    /** parseResponse(1, result): which callback it calls, and the code it passes. */
    private static String parse(String result) {
        final List<String> calls = new ArrayList<>();
        SdkHelper.parseResponse(1, result, new PayCallback() {
            @Override
            public void onSuccess(PaymentResponse response) {
                calls.add(response.code + ":success");
            }

            @Override
            public void onFailure(PaymentResponse response) {
                calls.add(response == null ? ":failure null" : response.code + ":failure");
            }
        });
        // Joins the recorded calls; an empty string means neither callback ran.
        return String.join(",", calls);
    }
}
