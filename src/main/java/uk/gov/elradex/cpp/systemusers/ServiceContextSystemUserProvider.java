/*
 * Resolves the system user UUID for the service context this application runs in. When the bean is
 * constructed, setup builds a map from each of a fixed set of short context names to a UUID. Each
 * UUID is read from JNDI under java:/app/<name>/users/system-user-id, or taken from a built-in
 * constant when the lookup fails or returns a blank value. Setup then takes the service context
 * name up to its first hyphen as the current context, and getContextSystemUserId returns that
 * context's map entry. A naming context passed to setInitialContext before setup is used in place
 * of a new one.
 */
package uk.gov.elradex.cpp.systemusers;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Priority;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Alternative;
import javax.inject.Inject;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;

import uk.gov.justice.services.common.configuration.ServiceContextNameProvider;
import uk.gov.justice.services.core.dispatcher.SystemUserProvider;

@ApplicationScoped
@Alternative
@Priority(2)
public class ServiceContextSystemUserProvider implements SystemUserProvider {

    /**
     * Built-in defaults, used only when JNDI has no non-blank value; each must be a valid UUID
     * string, or UUID.fromString throws during setup.
     */
    private static final String ASSIGNMENT_CONTEXT_ID = "667d342c-0666-4d62-be1d-1515d6be38b6";
    private static final String AUTHORISATION_SERVICE_CONTEXT_ID = "97c00714-5d76-4fdd-9d7a-aeff70766dfe";
    private static final String AUDIT_CONTEXT_ID = "63823165-9955-4990-8a5c-830b28115085";
    private static final String CHARGING_CONTEXT_ID = "39b008ef-56fa-49c7-9dd7-e9cc5113840e";
    private static final String HEARING_CONTEXT_ID = "46986cb7-eefa-48b3-b7e2-34431c3265e5";
    private static final String IDPC_SERVICE_ID = "7ef2323b-2dc2-4be2-be66-c7ab4c0e0089";
    private static final String LIFECYCLE_CONTEXT_ID = "05eec151-8045-4a97-a092-bfb50d159520";
    private static final String LIFECYCLE_REDACTION_CONTEXT_ID = "992b31f5-85ca-45c7-82e8-83ef4cc5d10e";
    private static final String LISTING_CONTEXT_ID = "abce7b02-7872-4c0d-8ffc-a475fafd2819";
    private static final String MI_CONTEXT_ID = "fd22cba9-52ec-46b0-af73-ff7010b10c6b";
    private static final String MI_REPORTDATA_CONTEXT_ID = "8fccd3ff-03d8-4e8f-88a8-27e2fa6453a5";
    private static final String MI_SYSTEMDATA_CONTEXT_ID = "5495319a-3949-4099-b324-5f34a4a3b3fc";
    private static final String MATERIAL_CONTEXT_ID = "2ae15db9-a820-422a-b2f3-976361b568ba";
    private static final String NOTIFICATION_CONTEXT_ID = "e1bd1f51-d38f-4315-be32-8f3d0b1dff38";
    private static final String PEOPLE_CONTEXT_ID = "15e8fcd7-04b9-4223-a32e-6d9831c60e1b";
    private static final String PROGRESSION_CONTEXT_ID = "d3a86b5d-bd46-4712-aa6e-b9dddcf2f928";
    private static final String REFERENCE_DATA_CONTEXT_ID = "5f405a06-c4b2-4554-8bae-f64e086b74df";
    private static final String RESULTING_CONTEXT_ID = "4f26a76d-a3de-4540-b6b2-755fd1f65929";
    private static final String RESULTING_HMPS_SERVICE_ID = "f41f55bb-c1b2-4760-88f8-20322ff4a9d1";
    private static final String SCHEDULING_CONTEXT_ID = "58e5a491-0419-46ca-ba46-33b26d12896e";
    private static final String STAGING_CONTEXT_ID = "414c1ebe-357b-47cf-81a8-2afd5de5a973";
    private static final String STAGINGDARTS_SERVICE_ID = "7d7b1de7-81c7-43e7-933c-12e4182a60cd";
    private static final String STAGINGENFORCEMENT_CONTEXT_ID = "f0933101-db3b-49bc-91d7-83301fc6426f";
    private static final String STAGINGTFL_CONTEXT_ID = "514c1ebe-357b-47cf-81a8-2afd5de5a974";
    private static final String STAGINGIDAM_CONTEXT_ID = "91d2ae86-7848-49a2-8f15-efc216f14f15";
    private static final String STRUCTURE_CONTEXT_ID = "38e4b0c2-b4d4-4078-a857-7a5570e7ae73";
    private static final String SYSTEM_ID_MAPPER_CONTEXT_ID = "c2c9b689-2ce6-43b3-9143-1c0c02235aa1";
    private static final String USERS_GROUPS_CONTEXT_ID = "7aee5dea-b0de-4604-b49b-86c7788cfc4b";
    private static final String SYSTEM_SCHEDULING_CONTEXT_ID = "da5d0a6f-c6b8-4df6-b11a-74fc299b8c65";

    @Inject
    private ServiceContextNameProvider serviceContextNameProvider;

    /**
     * Keyed by short context name such as "stagingenforcement"; filled once in setup and only read
     * afterwards.
     */
    private Map<String, UUID> systemUsers = new HashMap<>();

    /**
     * The part of the service context name before its first hyphen; null until setup has run.
     */
    private String currentContext;

    /**
     * Either supplied through setInitialContext before setup or created by setup itself.
     */
    private InitialContext initialContext;

    /**
     * Gather service specific system users
     */
    @PostConstruct
    void setup() {
        try {
            // The null check keeps a context injected through setInitialContext instead of
            // replacing it.
            if (initialContext == null) {
                initialContext = new InitialContext();
            }
        } catch (NamingException e) {
            // A failure here aborts bean construction, so no map or current context is ever set
            // up.
            throw new RuntimeException("Error instantiating InitialContext.", e);
        }

        // Every known context name is looked up, not just the current one, so the map holds an
        // entry for each of them.
        fillSystemUsers();
        currentContext = getCurrentContext();
    }

    /**
     * Get context-specific system user
     * @return Optional system user
     */
    public Optional<UUID> getContextSystemUserId() {
        // A current context missing from the map, for example "foo" from "foo-service", gives null
        // here and so an empty result.
        final UUID systemUserId = systemUsers.get(currentContext);
        if (systemUserId == null) {
            return Optional.empty();
        }
        return Optional.of(systemUserId);
    }

    private String getCurrentContext() {
        final String contextFullName = serviceContextNameProvider.getServiceContextName(); // ex: stagingenforcement-service
        // For "stagingenforcement-service", indexOf gives 18 and substring(0, 18) yields
        // "stagingenforcement". A name with no hyphen gives -1, and substring then throws
        // StringIndexOutOfBoundsException, failing setup.
        return contextFullName.substring(0, contextFullName.indexOf('-'));
    }

    /**
     * These names must match the pre-hyphen part of service context names for
     * getContextSystemUserId to find them.
     */
    private void fillSystemUsers() {
        setContextUser("assignment", ASSIGNMENT_CONTEXT_ID);
        setContextUser("authorisation", AUTHORISATION_SERVICE_CONTEXT_ID);
        setContextUser("audit", AUDIT_CONTEXT_ID);
        setContextUser("charging", CHARGING_CONTEXT_ID);
        setContextUser("hearing", HEARING_CONTEXT_ID);
        setContextUser("idpc", IDPC_SERVICE_ID);
        setContextUser("lifecycle", LIFECYCLE_CONTEXT_ID);
        setContextUser("lifecycleredaction", LIFECYCLE_REDACTION_CONTEXT_ID);
        setContextUser("listing", LISTING_CONTEXT_ID);
        setContextUser("mi", MI_CONTEXT_ID);
        setContextUser("mireportdata", MI_REPORTDATA_CONTEXT_ID);
        setContextUser("misystemdata", MI_SYSTEMDATA_CONTEXT_ID);
        setContextUser("material", MATERIAL_CONTEXT_ID);
        setContextUser("notification", NOTIFICATION_CONTEXT_ID);
        setContextUser("people", PEOPLE_CONTEXT_ID);
        setContextUser("progression", PROGRESSION_CONTEXT_ID);
        setContextUser("referencedata", REFERENCE_DATA_CONTEXT_ID);
        setContextUser("resulting", RESULTING_CONTEXT_ID);
        setContextUser("resultinghmps", RESULTING_HMPS_SERVICE_ID);
        setContextUser("scheduling", SCHEDULING_CONTEXT_ID);
        setContextUser("staging", STAGING_CONTEXT_ID);
        setContextUser("stagingdarts", STAGINGDARTS_SERVICE_ID);
        setContextUser("stagingenforcement", STAGINGENFORCEMENT_CONTEXT_ID);
        setContextUser("stagingtfl", STAGINGTFL_CONTEXT_ID);
        setContextUser("stagingidam", STAGINGIDAM_CONTEXT_ID);
        setContextUser("structure", STRUCTURE_CONTEXT_ID);
        setContextUser("system", SYSTEM_ID_MAPPER_CONTEXT_ID);
        setContextUser("usersgroups", USERS_GROUPS_CONTEXT_ID);
        setContextUser("systemscheduling", SYSTEM_SCHEDULING_CONTEXT_ID);
    }

    private void setContextUser(final String contextName, final String defaultSystemUsedId) {
        String contextSystemUserId;
        try {
            // For "hearing" the name looked up is "java:/app/hearing/users/system-user-id". A
            // bound value that is not a String throws ClassCastException, which is not caught
            // here.
            contextSystemUserId = (String) initialContext.lookup("java:/app/" + contextName + "/users/system-user-id");
        } catch (NamingException e) {
            // Any NamingException, such as an unbound name, is treated the same as a missing
            // value.
            contextSystemUserId = null;
        }

        // isBlank is true for null, empty and whitespace-only strings, so each of these falls back
        // to the default.
        if (StringUtils.isBlank(contextSystemUserId)) {
            contextSystemUserId = defaultSystemUsedId;
        }

        // A configured value that is not a valid UUID makes UUID.fromString throw
        // IllegalArgumentException, which propagates out of setup.
        systemUsers.put(contextName, UUID.fromString(contextSystemUserId));
    }

    /**
     * Only affects lookups if called before setup, because setup reads this field once.
     */
    public void setInitialContext(final InitialContext initialContext) {
        this.initialContext = initialContext;
    }
}
