/*
 * Checks that URLContainer builds each API address from the welvavia.server system property, the
 * serialized profile and an r value that is the MD5 of the profile version, a colon and one number
 * that depends on the request.
 */
package org.welvavia.com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.model.SystemProfile;
import org.welvavia.com.utils.SharedPreferencesFactory;
import org.welvavia.com.utils.StringUtils;

/**
 * 接口地址：服务地址取自 welvavia.server，各接口的参数和校验值 r
 */
@RunWith(RobolectricTestRunner.class)
public class URLContainerTest {

    @After
    public void tearDown() {
        // 让下一个界面重新建立完整的 mProfile
        WelvaViaApplication.mProfile = null;
    }

    @Test
    public void urlsCarryTheirParametersToTheConfiguredServer() {
        // The version is set before any address is built, since 1.0 is the first part of every
        // hashed r value below.
        WelvaViaApplication.mProfile = new SystemProfile();
        WelvaViaApplication.mProfile.version = "1.0";
        String server = System.getProperty("welvavia.server");
        String api = server + "/BoBaApi/";
        String profile = WelvaViaApplication.mProfile.toString();

        // getTagsAPI reads the stored category time, so 20240101 appears both as ts and inside the
        // r hash.
        SharedPreferencesFactory.set("KEY_CATEGORY_TIME", 20240101L);
        assertEquals(api + "getTags?" + profile + "&r=" + StringUtils.md5("1.0:20240101") + "&ts=20240101",
                URLContainer.getTagsAPI());
        // With cid 2 and page 3 the hash is taken over 5, the sum of the two.
        assertEquals(api + "getTopList?" + profile + "&cid=2&pn=3&r=" + StringUtils.md5("1.0:5"),
                URLContainer.getTopList(2, 3));

        String detail = URLContainer.getDetail(201, 2, 2);
        // Only the part up to rt= is compared, so whatever rt holds is left open.
        assertTrue(detail.startsWith(api + "getDetail?" + profile + "&aid=201&cid=2&r=" + StringUtils.md5("1.0:201") + "&pn=2&rt="));
        // A tvId of 0 gives the same address as the three-argument form; a nonzero one is appended
        // as tvId.
        assertEquals(detail, URLContainer.getDetail(201, 2, 2, 0));
        assertEquals(detail + "&tvId=20105", URLContainer.getDetail(201, 2, 2, 20105));
        assertTrue(URLContainer.getRes(202, 2, 20201, 1, 7, 0).startsWith(api + "getRes?" + profile
                + "&aid=202&cid=2&tvid=20201&r=" + StringUtils.md5("1.0:20201") + "&set=1&ts=7&type=0&rt="));

        // These two sit directly under /api on the server, outside BoBaApi.
        assertTrue(URLContainer.getInitLogin().startsWith(server + "/api/initLogin?"));
        assertEquals(server + "/api/vvlog.jsp", URLContainer.getStat());
    }
}
