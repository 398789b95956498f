// Stands in for the obfuscated OkHttp 3 client (package a, class v);
// every call is handed on to the real okhttp3.OkHttpClient.
package a;

import okhttp3.OkHttpClient;

public class v {

    private final OkHttpClient client;

    public v() {
        this.client = new OkHttpClient();
    }

    // newCall: gives the call for a request
    public e a(y request) {
        return new e(client.newCall(request.request));
    }
}
