/*
 * Runs the lookup end to end: each test sets service.context.name, which
 * ServiceContextNameProvider reads, then SystemUserExample boots a CDI container and asks its
 * SystemUserProvider for the id.
 */
package uk.gov.elradex.cpp.systemusers;

import static org.junit.Assert.assertEquals;

import java.util.Optional;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

public class ServiceContextSystemUserProviderTest {

    @After
    public void clearServiceContextName() {
        // The property is JVM-wide, so clearing it keeps one test's service name from reaching the
        // next.
        System.clearProperty("service.context.name");
    }

    @Test
    public void knownServiceGetsItsBuiltInSystemUserId() {
        System.setProperty("service.context.name", "stagingenforcement-service");

        assertEquals(Optional.of(UUID.fromString("f0933101-db3b-49bc-91d7-83301fc6426f")), SystemUserExample.contextSystemUserId());
    }

    @Test
    public void unknownServiceGetsEmptyResult() {
        System.setProperty("service.context.name", "unknown-service");

        // An unrecognised service name gives an empty result rather than an exception.
        assertEquals(Optional.empty(), SystemUserExample.contextSystemUserId());
    }

    @Test
    public void boundContextGetsItsBoundSystemUserId() {
        System.setProperty("service.context.name", "people-service");

        assertEquals(Optional.of(UUID.fromString("3c5e2a71-9f04-4b8e-a6d2-7e1f0c9b4d58")), SystemUserExample.contextSystemUserId());
    }
}
