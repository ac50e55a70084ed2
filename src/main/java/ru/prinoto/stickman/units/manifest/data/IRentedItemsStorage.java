/*
 * Keeps the set of rented items, changed by full name through rent and return records.
 */
package ru.prinoto.stickman.units.manifest.data;

import java.util.Set;

import ru.prinoto.stickman.units.manifest.Item;

public interface IRentedItemsStorage {

  Set<Item> rentedItems();

  void recordRent(String fullName);

  void recordReturn(String fullName);
}
