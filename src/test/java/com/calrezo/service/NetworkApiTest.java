/*
 * Checks how NetworkApi hands replies to its ResultCallback when talking to a local CityServer. A
 * good reply is parsed into the TypeReference type and goes to onSuccess2. A server error code or
 * a dead connection goes to onFailure2. Each test records what the callback got in outcome and
 * waits for it, since replies arrive off the test thread.
 */
package com.calrezo.service;

import com.calrezo.AppTestSupport;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindHomePageResponse;
import com.calrezo.service.networkservice.httpmodel.GetPersonalInfoResponse;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkApiTest {

    private CityServer server;
    private final NetworkApi api = NetworkApi.getInstance();

    /** What a callback was given: [0] the reply, [1] the failure message, [2] "failed" once failed. */
    private final Object[] outcome = new Object[3];

    /**
     * Each call returns a new callback, but all of them write into the outcome array of this test
     * instance; JUnit builds a new instance for each test, so outcomes from different tests don't
     * mix.
     */
    private <T> NetworkApi.ResultCallback<T> record() {
        return new NetworkApi.ResultCallback<T>() {
            @Override
            public void onSuccess2(String method, T response) {
                outcome[0] = response;
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                outcome[1] = msg;
                outcome[2] = "failed";
            }
        };
    }

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void successfulReplyIsParsedIntoTheRequestedType() throws Exception {
        api.findHomePage(new TypeReference<FindHomePageResponse>() {
        }, this.<FindHomePageResponse>record());

        assertTrue(AppTestSupport.waitFor(() -> outcome[0] != null, 5000));
        // The parsed body's image link starts with the local server's base URL.
        assertTrue(((FindHomePageResponse) outcome[0]).getBody().getImage().startsWith(server.baseUrl()));
    }

    @Test
    public void serverErrorCodeGoesToOnFailureAsTheMessage() throws Exception {
        api.getPersonalInfo("1", "no-such-token", new TypeReference<GetPersonalInfoResponse>() {
        }, this.<GetPersonalInfoResponse>record());

        assertTrue(AppTestSupport.waitFor(() -> outcome[2] != null, 5000));
        // An unknown token makes the server answer with code 1001, which the callback gets as its
        // message, with no reply.
        assertEquals("1001", outcome[1]);
        assertNull(outcome[0]);
    }

    @Test
    public void failedConnectionIsAFailure() throws Exception {
        // Stopping the server first makes the request fail to connect; the longer wait allows for
        // connection timeouts.
        server.stop();
        api.findHomePage(new TypeReference<FindHomePageResponse>() {
        }, this.<FindHomePageResponse>record());

        assertTrue(AppTestSupport.waitFor(() -> outcome[2] != null, 20000));
        assertNull(outcome[0]);
    }
}
