/*
 * Exercises HttpClient's calls against the stub market server that setUp starts and that
 * StubServer reaches through the JVM proxy properties. Most tests call execute() and block until
 * it returns. They check a list page, an app detail, an unknown id, a Chinese keyword search, and
 * the download-event fields the server records. The paging test instead enqueues its calls and
 * uses Loopers.idleUntil to run the main looper until each callback has arrived.
 */
package com.evralio.market.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evralio.framework.app.AppContext;
import com.evralio.framework.http.Call;
import com.evralio.framework.http.Callback;
import com.evralio.framework.http.PageCall;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.bean.AbsPageListResponse;
import com.evralio.framework.http.bean.PageListResponse;
import com.evralio.framework.http.bean.Response;
import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.manger.updae.UpgradeInfo;
import com.evralio.market.mode.App;
import com.evralio.market.mode.DetailApp;
import com.evralio.market.search.model.SearchListEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import marketstub.MarketStubServer;

@RunWith(RobolectricTestRunner.class)
public class MarketServiceTest {
    /**
     * Kept so a test can clear the download events the server has recorded and then read them.
     */
    private MarketStubServer server;

    @Before
    public void setUp() throws Exception {
        // Starts the server only once for the JVM, but sets the proxy host and port again on every
        // call.
        server = StubServer.start();
    }

    @Test
    public void listAndDetailCallsReturnTheCatalog() throws Exception {
        PageListResponse<?> list = (PageListResponse<?>) HttpClient.get().getTuiJianList("list_top").execute();
        assertTrue(ServiceProxy.isSuccess(list));
        // The first execute asks for page 1, and the stub returns pages of 10 entries.
        assertEquals(1, list.getData().getPage().getNowPage());
        assertEquals(10, list.getData().getList().size());

        Response<DetailApp> detail = HttpClient.get().getDetailById(1).execute();
        assertTrue(ServiceProxy.isSuccess(detail));
        assertEquals(1, detail.getData().softId);
        assertFalse(detail.getData().getBigImg().isEmpty());
    }

    @Test
    public void reusedPagedCallAsksForTheNextPage() throws Exception {
        // The same PageCall is used for both requests, so its page counter advances and the second
        // enqueueNextPage asks for page 2 rather than page 1 again.
        PageCall<App> call = HttpClient.get().getTuiJianList("list_top");
        final List<PageListResponse<App>> pages = new ArrayList<>();
        Callback<PageListResponse<App>> callback = new Callback<PageListResponse<App>>() {
            @Override
            public void onSuccess(Call<PageListResponse<App>> call, PageListResponse<App> response) {
                pages.add(response);
            }

            @Override
            public void onFailure(Call<PageListResponse<App>> call, Throwable throwable) {
                // Throws so that a failed request fails the test at once, instead of leaving
                // idleUntil to wait out its 60 s limit.
                throw new AssertionError(throwable);
            }
        };
        call.enqueueNextPage(callback);
        // The test waits here before the second enqueue so that the second request goes out only
        // after the first page has come back.
        Loopers.idleUntil(() -> pages.size() == 1);
        call.enqueueNextPage(callback);
        Loopers.idleUntil(() -> pages.size() == 2);
        assertEquals(2, pages.get(1).getData().getPage().getNowPage());
        // After two requests the call's signed parameters hold the last requested page as the
        // string "2".
        assertEquals("2", call.getSignedParams().get("page"));
        // Different first softIds show that page 2 brought other apps, not page 1 again.
        assertFalse(pages.get(0).getData().getList().get(0).softId == pages.get(1).getData().getList().get(0).softId);
    }

    @Test
    public void chineseKeywordArrivesIntact() throws Exception {
        // executeNextPage on a new call fetches page 1. A non-empty result shows the server
        // received and matched the Chinese keyword.
        AbsPageListResponse<SearchListEntity> result = HttpClient.get().getResult("单机").executeNextPage();
        assertEquals(1, result.getData().getPage().getNowPage());
        assertFalse(result.getData().getList().isEmpty());
    }

    @Test
    public void versionAndChannelAreSentAndValuesArriveWhole() throws Exception {
        // Cleared first so that entry 0 of the log is the event this test sends.
        server.clearDownLogs();
        // The value "a b&c=d" holds a space, an ampersand and an equals sign, any of which would
        // split or cut the value if it were not encoded. The server must still record it whole
        // under mac.
        HttpClient.get().downloadEvent("1", "1", "0", "3", "a b&c=d", null, null, "a1").execute();
        Map<String, String> sent = server.downLogs().get(0);
        assertEquals(String.valueOf(AppContext.versionCode), sent.get("vercode"));
        assertEquals("market", sent.get("channel"));
        assertEquals("a b&c=d", sent.get("mac"));

        Response<UpgradeInfo> upgrade = HttpClient.get().checkSelfUpdate().execute();
        assertEquals(1, upgrade.getData().getCode());
        assertEquals("com.yyp.market", upgrade.getData().getInfo().getPackageName());
    }

    @Test
    public void unknownAppIsAnError() throws Exception {
        // Id 999 is not in the catalog. The call still returns a response, and isSuccess reports
        // it as failed rather than the call throwing.
        Response<DetailApp> detail = HttpClient.get().getDetailById(999).execute();
        assertFalse(ServiceProxy.isSuccess(detail));
    }
}
