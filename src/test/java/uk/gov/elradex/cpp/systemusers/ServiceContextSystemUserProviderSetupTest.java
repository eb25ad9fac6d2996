/*
 * Checks how the provider's setup treats the value it looks up by name. The service name comes
 * from a mock, and every lookup in the injected InitialContext returns one chosen string; that
 * context is installed before setup runs.
 */
package uk.gov.elradex.cpp.systemusers;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.UUID;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;

import uk.gov.justice.services.common.configuration.ServiceContextNameProvider;

@RunWith(MockitoJUnitRunner.class)
public class ServiceContextSystemUserProviderSetupTest {

    @Mock
    private ServiceContextNameProvider serviceContextNameProvider;

    @InjectMocks
    private ServiceContextSystemUserProvider serviceContextSystemUserProvider;

    @Test
    public void blankBoundValueFallsBackToBuiltInId() throws NamingException {
        when(serviceContextNameProvider.getServiceContextName()).thenReturn("people-service");
        // A blank bound value must count as absent, so the id comes from the built-in entry for
        // people-service.
        serviceContextSystemUserProvider.setInitialContext(bindingEveryNameTo(" "));

        serviceContextSystemUserProvider.setup();

        assertEquals(Optional.of(UUID.fromString("15e8fcd7-04b9-4223-a32e-6d9831c60e1b")), serviceContextSystemUserProvider.getContextSystemUserId());
    }

    @Test(expected = IllegalArgumentException.class)
    public void boundValueThatIsNotUuidFailsSetup() throws NamingException {
        // No service name is stubbed here; the expected exception comes from setup rejecting a
        // bound value that is not a UUID.
        serviceContextSystemUserProvider.setInitialContext(bindingEveryNameTo("not-a-uuid"));

        serviceContextSystemUserProvider.setup();
    }

    private static InitialContext bindingEveryNameTo(final String value) throws NamingException {
        // The lazy constructor skips building a JNDI environment, so no naming provider is needed
        // for these lookups.
        return new InitialContext(true) {
            @Override
            public Object lookup(final String name) {
                return value;
            }
        };
    }
}
