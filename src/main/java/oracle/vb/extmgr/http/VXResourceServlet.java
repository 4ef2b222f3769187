/*
 * Serves HTTP GET requests by reading a registry namespace once from the servlet's init parameters
 * and passing it, with the request and response, to a new ResourceManager created for each call.
 */
package oracle.vb.extmgr.http;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.vb.internal.VBExtMgrConstants;
import oracle.vb.internal.extmgr.resources.ResourceManager;

/**
 * Main servlet 
 */
public final class VXResourceServlet extends HttpServlet {
    /**
     * Registry namespace
     */
    private String mRegistryNamespace;

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        // super.init must run first because it stores the config that getInitParameter reads, so
        // reading the parameter before it would fail.
        super.init(servletConfig);
        
        // Null when the init parameter is not set; the value is then passed unchanged to every
        // request.
        mRegistryNamespace = getInitParameter(VBExtMgrConstants.VX_REGISTRY_NAMESPACE);
    }

    /**
     * Handle GET requests for an application.
     * @param request
     * @param response
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException, IOException {
        ResourceManager resourceManager = new ResourceManager();
        resourceManager.doGet(request, response, mRegistryNamespace);
    }
}
