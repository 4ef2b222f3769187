package oracle.vb.extmgr;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

import oracle.vb.internal.extmgr.v1.Extensions;
import oracle.vb.internal.extmgr.v1.RuntimeUIManifest;
import oracle.vb.internal.http.error.GenericExceptionMapper;

/**
 * JAX-RS application of the extension manager: the REST resources and the exception mapper.
 */
public class ExtMgrRestApplication extends Application {

    /**
     * JAX-RS registers exactly the classes in this set, so a resource or provider left out of it
     * is not served or applied.
     */
    @Override
    public Set<Class<?>> getClasses() {
        Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(Extensions.class);
        classes.add(RuntimeUIManifest.class);
        classes.add(GenericExceptionMapper.class);
        return classes;
    }
}
