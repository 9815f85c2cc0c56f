/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * A data set: elements in ascending tag order, each a VR and a value. Text values are one String
 * (several values joined by a backslash); US, UL and SL hold int[], FD float[], OB, OW and UN
 * byte[], SQ a Sequence. A null value is an empty element.
 */
public class Attributes {

    private static class Element {
        final VR vr;
        final Object value;

        Element(VR vr, Object value) {
            this.vr = vr;
            this.value = value;
        }
    }

    private final TreeMap<Integer, Element> elements = new TreeMap<>(Integer::compareUnsigned);

    public void setValue(int tag, VR vr, Object value) {
        elements.put(tag, new Element(vr, value));
    }

    public Object getValue(int tag) {
        Element e = elements.get(tag);
        return e == null ? null : e.value;
    }

    /** null when the tag is absent. */
    public VR getVR(int tag) {
        Element e = elements.get(tag);
        return e == null ? null : e.vr;
    }

    public int[] tags() {
        int[] tags = new int[elements.size()];
        int i = 0;
        for (Integer tag : elements.keySet()) {
            tags[i++] = tag;
        }
        return tags;
    }

    public void setString(int tag, VR vr, String value) {
        setValue(tag, vr, value);
    }

    /** An empty element; for SQ an empty sequence that items can be added to. */
    public void setNull(int tag, VR vr) {
        setValue(tag, vr, vr == VR.SQ ? new Sequence() : null);
    }

    public void setInt(int tag, VR vr, int... values) {
        setValue(tag, vr, values);
    }

    public void setFloat(int tag, VR vr, float... values) {
        setValue(tag, vr, values);
    }

    /** DA as yyyyMMdd, TM as HHmmss, DT as yyyyMMddHHmmss. */
    public void setDate(int tag, VR vr, Date... dates) {
        SimpleDateFormat format = new SimpleDateFormat(vr == VR.TM ? "HHmmss" : vr == VR.DA ? "yyyyMMdd" : "yyyyMMddHHmmss");
        StringBuilder value = new StringBuilder();
        for (Date date : dates) {
            if (value.length() > 0) {
                value.append('\\');
            }
            value.append(format.format(date));
        }
        setValue(tag, vr, value.toString());
    }

    public Sequence getSequence(int tag) {
        Object value = getValue(tag);
        return value instanceof Sequence ? (Sequence) value : null;
    }

    /** The first value as text; null when absent or empty. */
    public String getString(int tag) {
        Object value = getValue(tag);
        if (value instanceof String) {
            String s = (String) value;
            int end = s.indexOf('\\');
            s = end < 0 ? s : s.substring(0, end);
            return s.isEmpty() ? null : s;
        }
        if (value instanceof int[] && ((int[]) value).length > 0) {
            return String.valueOf(((int[]) value)[0]);
        }
        if (value instanceof float[] && ((float[]) value).length > 0) {
            return String.valueOf(((float[]) value)[0]);
        }
        return null;
    }

    /** The first value as a number; defVal when absent or empty. */
    public int getInt(int tag, int defVal) {
        Object value = getValue(tag);
        if (value instanceof int[] && ((int[]) value).length > 0) {
            return ((int[]) value)[0];
        }
        String s = value instanceof String ? getString(tag) : null;
        return s == null ? defVal : Integer.parseInt(s.trim());
    }

    public void addAll(Attributes other) {
        for (Map.Entry<Integer, Element> e : other.elements.entrySet()) {
            elements.put(e.getKey(), e.getValue());
        }
    }
}
