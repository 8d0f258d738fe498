/*
 * Read-only list over a fixed array of enum constants, which is expected to hold one enum's
 * constants in ordinal order. contains and indexOf use the element's ordinal as a direct array
 * index and require the entry found there to be that same object, so each lookup takes constant
 * time. lastIndexOf gives the same result as indexOf.
 */
package enums;

import lists.ReadOnlyList;

import java.io.Serializable;

public final class EnumEntries extends ReadOnlyList implements Serializable {
   public final Enum[] entries;

   public EnumEntries(Enum[] entries) {
      this.entries = entries;
   }

   @Override
   public final int getSize() {
      return this.entries.length;
   }

   @Override
   public final boolean contains(Object element) {
      boolean isEnum = element instanceof Enum;
      boolean notFound = false;
      boolean result = notFound;
      if(isEnum) {
         Enum entry = (Enum)element;
         int ordinal = entry.ordinal();
         Enum[] values = this.entries;
         Enum found;
         // An out-of-range ordinal gives null instead of throwing; for example, ordinal 5 in a
         // 3-entry array yields found == null and so false.
         if(ordinal >= 0 && ordinal <= values.length - 1) {
            found = values[ordinal];
         } else {
            found = null;
         }

         result = notFound;
         // This is an identity check: a constant of a different enum type with the same ordinal
         // lands on this index but is a different object, so it is not counted as contained.
         if(found == entry) {
            result = true;
         }
      }

      return result;
   }

   @Override
   public final Object get(int index) {
      int size = this.entries.length;
      if(index >= 0 && index < size) {
         return this.entries[index];
      } else {
         // The message reads, for example, "index: 3, size: 3" for the first index past the end.
         throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
      }
   }

   @Override
   public final int indexOf(Object element) {
      boolean isEnum = element instanceof Enum;
      int notFound = -1;
      int result = notFound;
      if(isEnum) {
         Enum entry = (Enum)element;
         int ordinal = entry.ordinal();
         Enum[] values = this.entries;
         Enum found;
         if(ordinal >= 0 && ordinal <= values.length - 1) {
            found = values[ordinal];
         } else {
            found = null;
         }

         result = notFound;
         if(found == entry) {
            result = ordinal;
         }
      }

      return result;
   }

   @Override
   public final int lastIndexOf(Object element) {
      // Non-enum elements, including null, give -1.
      if(!(element instanceof Enum)) {
         return -1;
      } else {
         Enum entry = (Enum)element;
         return this.indexOf(entry);
      }
   }
}
