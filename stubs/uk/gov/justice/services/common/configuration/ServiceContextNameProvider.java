// Stand-in for the service framework's ServiceContextNameProvider: gives the deployed service's
// name from the system property service.context.name.
package uk.gov.justice.services.common.configuration;

public class ServiceContextNameProvider {

    public String getServiceContextName() {
        return System.getProperty("service.context.name");
    }
}
