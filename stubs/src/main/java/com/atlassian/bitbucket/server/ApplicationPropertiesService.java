// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.server;

/** The host's settings; the listener takes it but reads none of them. */
public class ApplicationPropertiesService {
}
