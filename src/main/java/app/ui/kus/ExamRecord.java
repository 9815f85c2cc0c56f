/*
 * Serializable holder for one examination record. The constructor sets every string field to empty
 * text and both times to the moment of construction, so no field starts out null.
 */
package app.ui.kus;

import java.io.Serializable;
import java.util.Date;

/**
 * 检查记录
 */
public class ExamRecord implements Serializable {

    public String name;
    public String code;
    public String type;
    public Date startTime;
    public Date endTime;
    public int count;
    public String remark;
    public String note;
    public String memo;
    public String extra;
    public ExamRecord() {
        Date day = new Date();
        this.name = new String("");
        this.code = new String("");
        this.type = new String("");
        this.startTime = new Date();
        this.endTime = new Date();
        this.count = 0;
        this.remark = "";
        this.note = "";
        this.memo = "";
        this.extra = "";
    }
}
