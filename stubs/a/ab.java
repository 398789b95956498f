// Stands in for the obfuscated OkHttp 3 response body (package a, class ab);
// wraps a real okhttp3.ResponseBody.
package a;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ab {

    private final ResponseBody body;

    ab(ResponseBody body) {
        this.body = body;
    }

    // string: reads the whole body as text (once) and closes it
    public String e() throws IOException {
        return body.string();
    }

    // close: releases the connection without reading the body
    public void close() {
        body.close();
    }
}
