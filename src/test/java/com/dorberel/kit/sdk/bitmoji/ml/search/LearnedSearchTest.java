/*
 * Runs the learned sticker search end to end under Robolectric: a StubServer on the port of the
 * configured API URL serves a small tag model, and the engine is built from a component whose
 * metrics manager, context, Gson and client factory are supplied inline. The test waits for the
 * model to load and be cached, runs the same query with and without autocomplete, then checks the
 * pushed metrics for an init timing and for no failure counts.
 */
package com.dorberel.kit.sdk.bitmoji.ml.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.dorberel.kit.sdk.bitmoji.BitmojiComponent;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager_Factory;
import com.dorberel.kit.sdk.bitmoji.models.Sticker;
import com.dorberel.kit.sdk.bitmoji.search.SearchEngine;
import com.dorberel.kit.sdk.bitmoji.search.SearchResultType;
import com.dorberel.kit.sdk.bitmoji.search.StickerTagIndex;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;
import com.dorberel.kit.sdk.core.networking.ClientFactory;
import com.dorvira.murge.R;
import com.dorvira.stubserver.State;
import com.dorvira.stubserver.StubServer;
import com.google.gson.Gson;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The learned sticker search, built on a BitmojiComponent, loads its model from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LearnedSearchTest {

  @Test
  public void searchesStickersWithTheServedModel() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    String kitApiUrl = context.getString(R.string.kit_api_url);
    // URI.getPort gives -1 when the URL has no explicit port, so the configured URL must carry one
    // for the server to listen where the client connects.
    StubServer server = StubServer.start(URI.create(kitApiUrl).getPort());
    try {
      State.Model model = new State.Model();
      model.name = "LearnedSearch";
      model.version = 3;
      // Each data line is a tag, a tab, then comicId:score pairs; the first line describes that
      // layout.
      model.data = ("# tag<TAB>comic id:score ...\n"
          + "good morning\t101:0.9 102:0.6\n"
          + "good night\t103:0.9\n"
          + "morning\t104:0.7 101:0.5\n").getBytes(StandardCharsets.UTF_8);
      // The server's threads read this state, so the model is added under its lock.
      synchronized (server.state) {
        server.state.models.put(model.name, model);
      }

      // A copy-on-write list lets metrics pushed from background threads be added while the test
      // iterates over it.
      List<OpMetric> pushed = new CopyOnWriteArrayList<>();
      MetricQueue<OpMetric> opMetrics = new MetricQueue<OpMetric>() {
        @Override public void push(OpMetric metric) { pushed.add(metric); }
      };
      BitmojiOpMetricsManager metricsManager =
          BitmojiOpMetricsManager_Factory.newBitmojiOpMetricsManager(opMetrics, new Random());
      Gson gson = new Gson();
      ClientFactory clientFactory = new ClientFactory(gson, kitApiUrl);
      BitmojiComponent bitmojiComponent = new BitmojiComponent() {
        @Override public BitmojiOpMetricsManager bitmojiOpMetricsManager() { return metricsManager; }
        @Override public Context context() { return context; }
        @Override public Gson gson() { return gson; }
        @Override public ClientFactory apiFactory() { return clientFactory; }
      };

      SearchEngine engine = LearnedSearchComponentImpl.builder()
          .setBitmojiComponent(bitmojiComponent)
          .build()
          .searchEngine();
      // Only 102 is a FRIEND sticker; the rest are SOLO, the type both searches ask for.
      engine.setStickerTagIndex(new StickerTagIndex(Arrays.asList(
          new Sticker("101", SearchResultType.SOLO),
          new Sticker("102", SearchResultType.FRIEND),
          new Sticker("103", SearchResultType.SOLO),
          new Sticker("104", SearchResultType.SOLO))));
      // Loading is asynchronous, so the cached file, named from the model name and version 3, is
      // checked only once the engine reports it is ready.
      waitFor(engine::isInitialized);
      assertTrue(new File(context.getFilesDir(),
          "bitmoji-cache/scsdk-bitmoji-LearnedSearch-3.model").exists());

      AtomicReference<List<String>> stickerIds = new AtomicReference<>();
      AtomicReference<List<String>> tags = new AtomicReference<>();
      engine.search("Good", Arrays.asList(SearchResultType.SOLO), true, (stickers, found, query) -> {
        List<String> ids = new ArrayList<>();
        for (Sticker sticker : stickers) {
          ids.add(sticker.getComicId());
        }
        tags.set(found);
        stickerIds.set(ids);
      });
      waitFor(() -> stickerIds.get() != null);
      // Of the two tags beginning with "good", 102 is dropped as a FRIEND sticker and 104 appears
      // only under "morning", leaving 101 and 103.
      assertEquals(Arrays.asList("101", "103"), stickerIds.get());
      // With autocomplete the matching tags come back too, followed by the query itself as the
      // last entry.
      assertEquals(Arrays.asList("good morning", "good night", "\u200eGood..."), tags.get());
      // Without autocomplete the same stickers come back with no tags.
      stickerIds.set(null);
      // stickerIds was cleared just above so that waitFor waits for this callback instead of
      // seeing the first one's result.
      engine.search("Good", Arrays.asList(SearchResultType.SOLO), false, (stickers, found, query) -> {
        tags.set(found);
        // Records only the result count, as a string, which is why the assertion below expects
        // "2".
        stickerIds.set(Arrays.asList(String.valueOf(stickers.size())));
      });
      waitFor(() -> stickerIds.get() != null);
      assertEquals(Arrays.asList("2"), stickerIds.get());
      assertTrue(tags.get().isEmpty());

      boolean initTimed = false;
      for (OpMetric metric : pushed) {
        // The init timing is found by its full metric name among everything pushed so far.
        initTimed |= metric.metric_name.equals("1_2_0:bitmoji:search:learned:init");
      }
      assertTrue(initTimed);
      // Called before the loop so that any counts it pushes are among the metrics checked for a
      // ":failure" suffix.
      metricsManager.publishCounts();
      for (OpMetric metric : pushed) {
        assertFalse(metric.metric_name, metric.metric_name.endsWith(":failure"));
      }
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop();
    }
  }

  /** Runs the main looper until the condition holds; the model load and the search run on AsyncTask threads. */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Ten seconds, polled about every 20 ms, gives at most about 500 rounds.
    long deadline = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      // Idling the main looper runs the callbacks that background work has posted to it.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // Checking once more after the loop turns a timeout into an assertion failure rather than a
    // silent return.
    assertTrue("timed out", condition.getAsBoolean());
  }
}
