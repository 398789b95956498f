// Stands in for the obfuscated OkHttp 3 response (package a, class aa);
// wraps a real okhttp3.Response.
package a;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class aa {

    private final Response response;

    aa(Response response) {
        this.response = response;
    }

    // isSuccessful
    public boolean c() {
        return response.isSuccessful();
    }

    // body
    public ab f() {
        ResponseBody body = response.body();
        return body == null ? null : new ab(body);
    }
}
