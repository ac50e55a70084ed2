/*
 * Finds manifest items whose system or human name starts with the search text, ignoring case and
 * skipping hidden and read-only items.
 */
package ru.prinoto.stickman.units.manifest;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter.Goods;

class SearchTask implements Callable<Collection<Item>> {

  private final Manifest mManifest;
  private final String mSearchString;

  SearchTask(Manifest manifest, String searchStr) {
    mManifest = manifest;
    mSearchString = searchStr;
  }

  @Override
  public Collection<Item> call() {
    return doSearch(mSearchString);
  }

  private List<Item> doSearch(final String searchString) {
    // Blank or all-space text yields an empty list; a null string is not accepted.
    if (TextUtils.isEmpty(searchString.trim())) {
      return Collections.emptyList();
    }

    Predicate<Item> filterPredicate = item -> {
      // Quoting makes the trimmed text literal, and ".*" with matches() turns it into a prefix
      // test: "Ha" matches "hat" and "Hammer" but not "chat".
      Pattern pattern = Pattern.compile(Pattern.quote(searchString.toLowerCase().trim()) + ".*");
      return (pattern.matcher(item.mSystemName.toLowerCase()).matches()
              || pattern.matcher(item.mHumanName.toLowerCase()).matches());
    };

    return FluentIterable.from(mManifest.allItems())
            .filter(it -> !Goods.isHidden(it))
            .filter(it -> !it.mReadOnly)
            .filter(filterPredicate)
            .toList();
  }
}
