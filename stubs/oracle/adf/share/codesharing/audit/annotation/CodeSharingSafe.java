// Stand-in for the application framework's code-sharing audit annotation, which cannot be had:
// a plain marker with no effect.
package oracle.adf.share.codesharing.audit.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CodeSharingSafe {
    String value();
}
