/*
 * Plain mutable holder for one HTTP request's target, outcome, timing, and response headers.
 */
package http;

import java.util.List;
import java.util.Map;

public final class HttpResult {
    public String host;
    public String url;
    public boolean completed;
    public int responseCode;
    public long elapsedTime;
    public Map<String, List<String>> headers;
}
