// Stand-in for the spring-scanner annotation Scanned.
package com.atlassian.plugin.spring.scanner.annotation.component;

public @interface Scanned {
}
