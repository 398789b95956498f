// Stands in for the obfuscated OkHttp 3 form body (package a, class p) and its
// builder p.a_2; wraps a real okhttp3.FormBody.
package a;

import okhttp3.FormBody;

public class p {

    final FormBody body;

    p(FormBody body) {
        this.body = body;
    }

    public static class a_2 {

        private final FormBody.Builder builder = new FormBody.Builder();

        // add a field
        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        // build
        public p a() {
            return new p(builder.build());
        }
    }
}
