/*
 * Keeps a list of ad formats with weights, filled by setItems from a proto whose formats and
 * weights are paired by index, and draws from it with pick. Each pick chooses an item with
 * probability proportional to its weight and removes it, so repeated calls draw without
 * replacement until null is returned.
 */
package com.appbrain.mediated;

import com.appbrain.proto.MediationProto;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks from a list of weighted items.
 */
public class WeightedPicker {
  private static final String TAG = "j";

  private final List items = new ArrayList();

  /** Randomly choose one of the items, removing it from the list. */
  public MediationProto.AdFormat pick() {
    if (items.isEmpty()) {
      return null;
    }
    float sum = 0;
    for (WeightedItem item : (List<WeightedItem>) items) {
      sum += item.weight;
    }
    // Weights 1 and 3 give sum 4; r = 2.5 becomes 1.5 after the first item and -1.5 after the
    // second, so the second is picked with probability 3/4.
    float r = (float) (Math.random() * sum);
    for (WeightedItem i : (List<WeightedItem>) items) {
      r -= i.weight;
      if (r < 0) {
        items.remove(i);
        return i.adFormat;
      }
    }
    // Should only get here because of rounding errors.
    return ((WeightedItem) items.remove(items.size() - 1)).adFormat;
  }

  public void setItems(MediationProto.WeightedAdFormats set) {
    // Earlier items are discarded, so a null set leaves the picker empty.
    items.clear();
    if (set != null) {
      for (int i = 0; i < set.getAdFormatCount(); i++) {
        items.add(new WeightedItem(set.getAdFormat(i), set.getWeight(i)));
      }
    }
    items.size();
  }

  public static final class WeightedItem {
    private final MediationProto.AdFormat adFormat;
    private final float weight;

    private WeightedItem(MediationProto.AdFormat adFormat, float weight) {
      this.adFormat = adFormat;
      this.weight = weight;
    }
  }
}
