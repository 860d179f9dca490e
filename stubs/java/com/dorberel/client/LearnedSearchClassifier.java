// Stand-in for the outside kit's native learned sticker search classifier (com.dorberel.client).
// It reads a plain text model instead of a native one: one tag per line, a tab, then the comic ids
// that tag scores, each as id:score, separated by spaces ("good morning\t101:0.9 102:0.4").
// Empty lines and lines starting with '#' are skipped. A query scores each comic id by the tags it
// matches: the whole query as a tag counts fully, each word of it as a tag counts by its share of
// the words, and a last word that is only the start of a tag (still being typed) counts half that.
package com.dorberel.client;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class LearnedSearchClassifier {
  private static final int MAX_SUGGESTIONS = 10;

  /** tag -> (comic id -> score), tags in sorted order for prefix lookups. */
  private final TreeMap<String, Map<Integer, Float>> tags = new TreeMap<>();

  private LearnedSearchClassifier() {
  }

  public static LearnedSearchClassifier learnedSearchClassifierWithBuffer(ModelFileBuffer buffer) {
    LearnedSearchClassifier classifier = new LearnedSearchClassifier();
    String text = new String(buffer.getData(), Charset.forName("UTF-8"));
    for (String line : text.split("\r?\n")) {
      int tab = line.indexOf('\t');
      if (line.trim().isEmpty() || line.startsWith("#") || tab < 0) {
        continue;
      }
      String tag = normalise(line.substring(0, tab));
      Map<Integer, Float> scores = new LinkedHashMap<>();
      for (String entry : line.substring(tab + 1).trim().split("\\s+")) {
        int colon = entry.indexOf(':');
        try {
          scores.put(Integer.valueOf(colon < 0 ? entry : entry.substring(0, colon)),
              colon < 0 ? 1f : Float.parseFloat(entry.substring(colon + 1)));
        } catch (NumberFormatException e) {
          // a malformed entry is skipped, the rest of the line still counts
        }
      }
      if (!tag.isEmpty() && !scores.isEmpty()) {
        classifier.tags.put(tag, scores);
      }
    }
    return classifier;
  }

  public boolean modelIsInitialized() {
    return !tags.isEmpty();
  }

  /** Comic ids for the query, best first, at most maxResults of them. */
  public List<Integer> predict(String query, Integer maxResults) {
    String normalised = normalise(query);
    if (normalised.isEmpty()) {
      return new ArrayList<>();
    }
    final Map<Integer, Float> totals = new LinkedHashMap<>();
    add(totals, tags.get(normalised), 1f);
    String[] words = normalised.split(" ");
    if (words.length > 1) {
      for (String word : words) {
        add(totals, tags.get(word), 1f / words.length);
      }
    }
    String last = words[words.length - 1];
    for (Map.Entry<String, Map<Integer, Float>> tag : tags.tailMap(last, false).entrySet()) {
      if (!tag.getKey().startsWith(last)) {
        break;
      }
      add(totals, tag.getValue(), 0.5f / words.length);
    }
    List<Integer> ids = new ArrayList<>(totals.keySet());
    // A stable sort keeps ids of equal score in the order the model lists them.
    Collections.sort(ids, (a, b) -> Float.compare(totals.get(b), totals.get(a)));
    return new ArrayList<>(ids.subList(0, Math.min(ids.size(), Math.max(0, maxResults))));
  }

  /** Tags that start with the query and are longer than it, in alphabetical order. */
  public List<String> getAutocompleteSuggestions(String query) {
    String prefix = normalise(query);
    List<String> suggestions = new ArrayList<>();
    if (prefix.isEmpty()) {
      return suggestions;
    }
    for (String tag : tags.tailMap(prefix, false).keySet()) {
      if (!tag.startsWith(prefix) || suggestions.size() == MAX_SUGGESTIONS) {
        break;
      }
      suggestions.add(tag);
    }
    return suggestions;
  }

  private static void add(Map<Integer, Float> totals, Map<Integer, Float> scores, float weight) {
    if (scores == null) {
      return;
    }
    for (Map.Entry<Integer, Float> score : scores.entrySet()) {
      Float total = totals.get(score.getKey());
      totals.put(score.getKey(), (total == null ? 0f : total) + score.getValue() * weight);
    }
  }

  private static String normalise(String text) {
    return text == null ? "" : text.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
  }
}
