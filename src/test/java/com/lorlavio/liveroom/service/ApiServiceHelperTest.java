/*
 * Checks the hosts obtained from a production and a test room URL by cutting the domain out of the
 * URL and substituting it into host templates. It also checks what setup leaves behind: the data
 * host written into the process-wide Const, and the time URL derived from the API host. Because
 * Const outlives a single test, its data host is captured when the test instance is created and
 * put back after each test.
 */
package com.lorlavio.liveroom.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorlavio.android.datatrack.config.Const;
import com.lorlavio.liveroom.config.ClassManageEndpoint;
import com.lorlavio.liveroom.http.DomainUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hosts LaLiveroomPlugin.enterClassRoom derives from a room URL: it takes the domain with
 * ApiServiceHelper.extractDomainSuffix, puts it into its host templates with
 * DomainUtils.replaceDomainInUrl, and hands the data host to ApiServiceHelper.setup.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceHelperTest {

    /**
     * JUnit creates a new instance for every test method, so this initialiser reads the data host
     * before that test's setup call changes it.
     */
    private final String savedDataHost = Const.INSTANCE.getDATA_HOST();

    @After
    public void restoreDataHost() {
        Const.setDataHost(savedDataHost);
    }

    @Test
    public void prodRoomUrlGivesTheThreeHostsOnItsDomain() {
        String roomUrl = "https://classroom.school.test/a/b/c/pw";
        // In both cases here the host's first label is dropped and the rest becomes the domain put
        // into the templates.
        String domain = ApiServiceHelper.extractDomainSuffix(roomUrl);

        // the plugin's prod templates (apiHosts[2], dataHosts[2], gatewayHosts[2])
        String apiHost = DomainUtils.replaceDomainInUrl("https://classroom.edu-platform.example", domain);
        String dataHost = DomainUtils.replaceDomainInUrl("https://datatransfer.edu-platform.example", domain);
        String gatewayHost = DomainUtils.replaceDomainInUrl("https://classroom-gateway.edu-platform.example", domain);
        // setup is given a real, fully started activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiServiceHelper.setup(activity, dataHost, domain);

        assertEquals("school.test", domain);
        assertEquals("https://classroom.school.test", apiHost);
        assertEquals("https://datatransfer.school.test", dataHost);
        assertEquals("https://classroom-gateway.school.test", gatewayHost);
        // Reading the global back shows that setup stored the data host it was given.
        assertEquals("https://datatransfer.school.test", Const.INSTANCE.getDATA_HOST());
        // serverTimeUrl keeps the API host's domain but swaps the classroom label for student,
        // then appends TIME_PATH.
        assertEquals("https://student.school.test" + ClassManageEndpoint.TIME_PATH,
                ClassManageEndpoint.serverTimeUrl(apiHost));
    }

    @Test
    public void testbRoomUrlWithPortKeepsTheTestLabelsAndThePort() {
        String roomUrl = "https://testb-classroom.school.test:8443/a/b/c/pw";
        // The templates carry no port, so the port in the results below must travel inside the
        // extracted domain; the testb prefix comes from the templates, whose first label is kept.
        String domain = ApiServiceHelper.extractDomainSuffix(roomUrl);

        // the plugin's testb templates (apiHosts[0], gatewayHosts[0])
        assertEquals("https://testb-classroom.school.test:8443",
                DomainUtils.replaceDomainInUrl("https://testb-classroom.edu-platform.example", domain));
        assertEquals("https://testb-classroom-gateway.school.test:8443",
                DomainUtils.replaceDomainInUrl("https://testb-classroom-gateway.edu-platform.example", domain));
    }
}
