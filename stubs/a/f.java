// Stands in for the obfuscated OkHttp 3 callback interface (package a, class f).
package a;

import java.io.IOException;

public interface f {

    // onFailure
    void a(e call, IOException e);

    // onResponse
    void a(e call, aa response) throws IOException;
}
