// Stands in for the obfuscated OkHttp 3 request (package a, class y) and its
// builder y.a_2; wraps a real okhttp3.Request.
package a;

import okhttp3.Request;

public class y {

    final Request request;

    y(Request request) {
        this.request = request;
    }

    public static class a_2 {

        private final Request.Builder builder = new Request.Builder();

        // url
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        // header: sets it, replacing any value already there
        public a_2 a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        // addHeader
        public a_2 b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        // post
        public a_2 a(p body) {
            builder.post(body.body);
            return this;
        }

        // put
        public a_2 c(p body) {
            builder.put(body.body);
            return this;
        }

        // delete, with no body
        public a_2 a() {
            builder.delete();
            return this;
        }

        // build
        public y b() {
            return new y(builder.build());
        }
    }
}
