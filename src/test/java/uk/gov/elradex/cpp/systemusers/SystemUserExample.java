package uk.gov.elradex.cpp.systemusers;

import java.util.Optional;
import java.util.UUID;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

import uk.gov.justice.services.core.dispatcher.SystemUserProvider;

/**
 * Does the dispatcher's part: boots the CDI container and asks it for the SystemUserProvider of the
 * service named by the system property service.context.name.
 */
public class SystemUserExample {

    public static void main(final String[] args) {
        System.out.println(contextSystemUserId());
    }

    static Optional<UUID> contextSystemUserId() {
        // Closing the container after each call means every call boots afresh and reads
        // service.context.name at that moment.
        try (WeldContainer container = new Weld().initialize()) {
            // CDI requires exactly one matching bean here; otherwise get throws.
            return container.select(SystemUserProvider.class).get().getContextSystemUserId();
        }
    }
}
