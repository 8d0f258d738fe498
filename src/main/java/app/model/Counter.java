/*
 * Mutable holder for a count, an index and a start time; resetIndex sets only the index to 0 and
 * leaves count and startTime unchanged.
 */
package app.model;

public final class Counter {
   public int count;
   public int index;
   public long startTime;

   public final int getIndex() {
      return this.index;
   }

   public final void resetIndex() {
      this.index = 0;
   }

   public final void setCount(int count) {
      this.count = count;
   }
}
