package d.c.a.loop;

public interface OnItemSelectedListener {
    void onItemSelected(int i);
}
