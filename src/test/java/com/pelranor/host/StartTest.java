/*
 * Starts a HostConsole and checks that the charge_back_scheme query returns the app's scheme_agent
 * string resource, both when called directly and when the same call is piped to the console's run
 * loop as one line of text.
 */
package com.pelranor.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelranor.common.AndroidThirdApi;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void lobbyStartsAndAnswersAPipedCall() throws Exception {
        HostConsole console = new HostConsole();
        console.start();
        String scheme = RuntimeEnvironment.getApplication().getString(com.ixlanor.dominogl.R.string.scheme_agent);
        assertEquals(scheme, AndroidThirdApi.sdkThirdGetCommInfo("charge_back_scheme", ""));

        // The real stream is kept so the finally block can put it back even if run throws, since
        // later tests print through it too.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            console.run(new BufferedReader(new StringReader("AndroidThirdApi.sdkThirdGetCommInfo charge_back_scheme \"\"\n")));
        } finally {
            System.setOut(out);
        }
        // The whole captured output is the failure message, so a failing run shows what the
        // console printed.
        assertTrue(printed.toString(), printed.toString().contains("= " + scheme));
    }
}
