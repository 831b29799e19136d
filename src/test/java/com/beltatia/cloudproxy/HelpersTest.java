/*
 * Checks the app's helper classes, some through real round trips to the API server (usage events,
 * request signs, encrypted replies) and some directly (AES, HMAC signing, time formatting, random
 * ids, preferences, delay measurement). Each test inherits the agreed launch state from
 * AppTestBase.
 */
package com.beltatia.cloudproxy;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.beltatia.cloudproxy.net.bean.UserConfigBean;
import com.beltatia.cloudproxy.net.bean.VPNLoadInfoBean;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.IPDelayTest;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.RandomStringGenerator;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.util.TimeUtils;
import com.beltatia.cloudproxy.util.UserBehaviorManager;
import com.beltatia.cloudproxy.util.WechatSignUtil;

import org.junit.Test;

import java.util.TimeZone;

/** Usage events, and the helpers as the API calls use them. */
public class HelpersTest extends AppTestBase {

    @Test
    public void usageEventsReachTheServer() {
        // The event is tracked before any token exists, and the test still expects it to reach the
        // server.
        UserBehaviorManager.getInstance().trackEvent("beforeLogin");
        login();
        MainActivity main = start(MainActivity.class);
        // Tapping wode_iv should produce the indexMore event that the wait below looks for.
        click(main, R.id.wode_iv);
        waitFor("events", () -> server.eventNames().contains("beforeLogin") && server.eventNames().contains("indexMore"));
    }

    @Test
    public void signsAreCheckedByTheServer() {
        // The sign is the MD5 of version followed by the second argument: "1.1.1" + "1" gives
        // "1.1.11", which is accepted with code 1. Hashing "1.1.12" mismatches, and the server
        // answers code 0.
        assertEquals(1, reply(api().getConfig("1.1.1", "1", MD5Util.calculateMD5("1.1.11")), UserConfigBean.class).getCode());
        assertEquals(0, reply(api().getConfig("1.1.1", "1", MD5Util.calculateMD5("1.1.12")), UserConfigBean.class).getCode());
        assertEquals(32, MD5Util.calculateMD5("").length());
    }

    @Test
    public void aesRepliesContentAndRoundTrip() throws Exception {
        VPNLoadInfoBean lines = reply(api().getVPNLoadInfo("1.1.1"), VPNLoadInfoBean.class);
        // Node contents are encrypted with a separate content key; decrypting them with the reply
        // key returns null instead of throwing.
        String secret = lines.getData().get(0).getNode_content_scret();
        assertTrue(Aes256EcbDecryptor.decryptContent(secret).contains("\"vnext\""));
        assertNull("content key differs from reply key", Aes256EcbDecryptor.decrypt(secret));
        // The round trip covers non-ASCII characters and a space.
        assertEquals("张三 X", Aes256EcbDecryptor.decrypt(Aes256EcbDecryptor.encrypt("张三 X")));
        assertNull(Aes256EcbDecryptor.decrypt("not base64 ciphertext"));
        // In the source the backslashes are doubled, so the input holds literal backslash-u
        // escapes, which are turned into characters while the trailing a passes through unchanged.
        assertEquals("你好a", Aes256EcbDecryptor.convertUnicodeToUtf8("\\u4f60\\u597da"));
        // Keys both shorter and longer than 32 characters come out as 32 bytes, the AES-256 key
        // size.
        assertEquals(32, Aes256EcbDecryptor.processKey("k").length);
        assertEquals(32, Aes256EcbDecryptor.processKey("0123456789012345678901234567890123456789").length);
    }

    @Test
    public void otherHelpers() throws Exception {
        // RFC 4231 test case 2
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=", WechatSignUtil.sign("what do ya want for nothing?", "Jefe"));

        // getTimeStr formats in the default zone, so the test pins UTC and restores the old zone
        // in finally so that later tests are not affected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The input is read as seconds: 86400 s is one day after the epoch, hence 1970-01-02,
            // whereas 86400 ms would still be 1970-01-01.
            assertEquals("1970-01-02", TimeUtils.getTimeStr("86400"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Unparseable input yields an empty string rather than an exception.
        assertEquals("", TimeUtils.getTimeStr("soon"));

        String random = RandomStringGenerator.generateRandomString(40);
        assertTrue(random.matches("[A-Za-z0-9]{40}"));
        // The id is 64 lowercase hex characters, and getUniqueDeviceId returns the same value.
        assertTrue(RandomStringGenerator.getAndroidId(app()).matches("[0-9a-f]{64}"));
        assertEquals(RandomStringGenerator.getAndroidId(app()), RandomStringGenerator.getUniqueDeviceId(app()));

        // put stores by value type; the StringBuilder comes back as its string "sb".
        SpUtil.put(app(), "i", 7);
        SpUtil.put(app(), "l", 8L);
        SpUtil.put(app(), "f", 1.5f);
        SpUtil.put(app(), "o", new StringBuilder("sb"));
        assertEquals(7, SpUtil.get(app(), "i", 0));
        assertEquals(8L, SpUtil.get(app(), "l", 0L));
        assertEquals(1.5f, SpUtil.get(app(), "f", 0f));
        assertEquals("sb", SpUtil.get(app(), "o", ""));
        // get returns a value matching the type of the default, so an Object default for an int
        // key yields null.
        assertNull(SpUtil.get(app(), "i", new Object()));
        SpUtil.remove(app(), "i");
        assertFalse(SpUtil.contains(app(), "i"));
        SpUtil.clear(app());
        assertTrue(SpUtil.getAll(app()).isEmpty());

        MainActivity main = start(MainActivity.class);
        TextView tv = main.findViewById(R.id.server_delay);
        // The delay is measured in the background and written as digits plus ms into the TextView,
        // hence the polling.
        IPDelayTest.getIpDelay("127.0.0.1", tv, main);
        waitFor("ip delay", () -> tv.getText().toString().matches("\\d+ms"));
    }
}
