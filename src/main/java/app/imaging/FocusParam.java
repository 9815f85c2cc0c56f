/*
 * Holds a focus index in two copies, plus a lookup table addressed by row. fixedFocus is what
 * setFocus writes, and activeFocus is what getFocus returns while useAlt is set. Merges and owner
 * notification are gated by writable and useAlt in the same way as setFocus.
 */
package app.imaging;

/**
 * 焦点参数：管理多焦点配置和焦点查找表。
 */
public class FocusParam extends ConfigNode {
  // 焦点查找表
  public float[][] focusTable;
  // 最小焦点索引
  public int focusMin;
  // 最大焦点索引
  public int focusMax;
  // 固定焦点
  public int fixedFocus;
  // 激活焦点
  public int activeFocus;

  @Override
  public void mergeFrom(final Visitor that) {
    if ((that == null) || (that == this)) {return;}

    final FocusParam latest = (FocusParam) that;
    if (this.writable && latest.writable) {
      this.fixedFocus = latest.fixedFocus;
    }

    if (this.useAlt && latest.useAlt) {
      this.activeFocus = latest.activeFocus;
    }

    this.changed = true;
  }

  public FocusParam(final float[][] focusTable, final int focusMin,
                    final int focusMax, final boolean writable, final boolean useAlt, final int fixedFocus) {
    this.key = "pw_focus";
    this.focusTable = focusTable;
    this.focusMin = focusMin;
    this.focusMax = focusMax;
    this.writable = writable;
    this.useAlt = useAlt;
    this.fixedFocus = fixedFocus;
    // Both copies start equal, so getFocus returns the constructor value whichever flag is set.
    this.activeFocus = fixedFocus;
    if (writable) {
      this.changed = true;
    }
  }

  public int getFocus() {
    return this.useAlt ? this.activeFocus : this.fixedFocus;
  }

  public float[] getFocusRow(final int index) {
    // Returns null instead of throwing for an index outside the table, e.g. -1 or
    // focusTable.length; a null table itself still throws NullPointerException.
    return (index >= 0 && index < this.focusTable.length) ? this.focusTable[index] : null;
  }

  public void setFocus(int focus) {
    if (this.writable) {
      this.fixedFocus = focus;
      this.changed = true;
    }
    if (this.writable && !this.useAlt && this.owner != null) {
      ((StateController) this.owner).notifyChanged(this);
    }
  }
}
