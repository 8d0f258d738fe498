/*
 * Mutable list entry with an icon, a key, display texts and a selected flag; equality compares
 * only the keys, ignoring case.
 */
package app.model;

import android.graphics.drawable.Drawable;

public final class CityEntry {
   public Drawable icon;
   public String key = "";
   public String label = "";
   public boolean selected;
   public String summary = "";
   public String title = "";

   // Entries are equal when their keys match, ignoring case
   @Override
   public final boolean equals(Object other) {
      boolean notEqual = false;
      boolean result = notEqual;
      if(other != null) {
         result = notEqual;
         // null or an object of another class gives false. Keys "Paris" and "PARIS" compare equal.
         // A null own key would throw NullPointerException here.
         if(other instanceof CityEntry) {
            String ownKey = this.key;
            CityEntry entry = (CityEntry)other;
            result = ownKey.equalsIgnoreCase(entry.key);
         }
      }

      return result;
   }
}
