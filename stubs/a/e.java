// Stands in for the obfuscated OkHttp 3 call (package a, class e);
// wraps a real okhttp3.Call.
package a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class e {

    private final Call call;

    e(Call call) {
        this.call = call;
    }

    // enqueue: runs the call on OkHttp's dispatcher and reports to the callback
    public void a(final f callback) {
        final e self = this;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException ex) {
                callback.a(self, ex);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.a(self, new aa(response));
            }
        });
    }
}
