/*
 * Checks UrlBuilder: appendPath adds a segment, addParam skips null and empty values and
 * form-encodes the rest, and an existing query or trailing slash is kept without doubling the
 * separator.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlBuilderTest {
    @Test
    public void buildsPathAndEncodedParams() {
        String url = new UrlBuilder("/restful/v3/weather")
                .appendPath("D026")
                .addParam("lang", "EN")
                .addParam("skipped", null)
                .addParam("empty", "")
                .addParam("q", "a b&c")
                .build();
        // The space becomes + and & becomes %26. The null and empty params leave no trace.
        assertEquals("/restful/v3/weather/D026?lang=EN&q=a+b%26c", url);
    }

    @Test
    public void keepsAnExistingQueryAndSlash() {
        // The existing ?a=1 makes the next param join with &, and the int 2 is written as text.
        assertEquals("/x?a=1&b=2", new UrlBuilder("/x?a=1").addParam("b", 2).build());
        assertEquals("/x/y", new UrlBuilder("/x/").appendPath("y").build());
        assertEquals("/x", new UrlBuilder("/x").build());
    }
}
