/*
 * Holds the device identity fields and an attributes map, from which FrameBuilder reads "b_data",
 * "color_data" and "power_data".
 */
package app.payload;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RequestContext {
    public String serialNumber;
    public String firmware; 
    public String region;
    public String modelName;
    public Date timestamp;
    public Map<String, Object> attributes = new HashMap<>();
}
