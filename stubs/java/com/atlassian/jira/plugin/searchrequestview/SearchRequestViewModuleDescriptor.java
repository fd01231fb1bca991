// Stand-in for Jira's SearchRequestViewModuleDescriptor: renders a module's velocity resources from the classpath.
package com.atlassian.jira.plugin.searchrequestview;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class SearchRequestViewModuleDescriptor {
    private static final VelocityEngine velocity = new VelocityEngine();

    static {
        velocity.setProperty("resource.loader", "class");
        velocity.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocity.setProperty("runtime.log.logsystem.class", NullLogChute.class.getName());
        velocity.init();
    }

    private final Map<String, String> resourceLocations;

    public SearchRequestViewModuleDescriptor(Map<String, String> resourceLocations) {
        this.resourceLocations = resourceLocations;
    }

    public String getHtml(String resourceName, Map<String, ?> params) {
        return render(resourceLocations.get(resourceName), params);
    }

    /**
     * This is static here so the host can render a web panel's view with the same engine; Jira's
     * descriptor has no such static method.
     */
    public static String render(String location, Map<String, ?> params) {
        StringWriter out = new StringWriter();
        velocity.mergeTemplate(location, "UTF-8", new VelocityContext(new HashMap<String, Object>(params)), out);
        return out.toString();
    }
}
