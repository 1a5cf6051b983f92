// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.event.api;

import java.lang.annotation.*;

/** Marks a method that the host calls with each event of its parameter type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventListener {
}
