/*
 * Integer setting bounded by min and max, holding a stored value and an alternate active value
 * selected by useAlt.
 */
package app.imaging;

public class RangeParameter extends ConfigNode {
   public int min;
   public int max;
   public int storedValue;
   public int activeValue;

   public int getValue() {
      return this.useAlt ? this.activeValue : this.storedValue;
   }

   public RangeParameter(int min, int max, boolean writable, boolean useAlt, int value) {
      // Every instance gets this same fixed key regardless of its arguments.
      this.key = "color_power_wf";
      this.min = min;
      this.max = max;
      this.writable = writable;
      this.useAlt = useAlt;
      this.storedValue = value;
      this.activeValue = value;
      if (writable) {
         this.changed = true;
      }
   }

   @Override
   public void mergeFrom(Visitor node) {
      // node must be a RangeParameter. Each value is copied only when both sides enable it and it
      // lies in this node's min..max; for example, 150 is rejected for range 0..100. changed is
      // set even if nothing is copied.
      if (node != null && node != this) {
         RangeParameter other = (RangeParameter) node;
         if (this.writable && other.writable && other.storedValue >= this.min && other.storedValue <= this.max) {
            this.storedValue = other.storedValue;
         }

         if (this.useAlt && other.useAlt && other.activeValue >= this.min && other.activeValue <= this.max) {
            this.activeValue = other.activeValue;
         }

         this.changed = true;
      }
   }

   /**
    * No range check applies here; only writable, non-alt parameters notify their owner.
    */
   public void setValue(int value) {
      if (this.writable) {
         this.storedValue = value;
         this.changed = true;
      }
      if (this.writable && !this.useAlt && this.owner != null) {
         ((StateController) this.owner).notifyChanged(this);
      }
   }
}
