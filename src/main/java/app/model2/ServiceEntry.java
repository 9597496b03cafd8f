/*
 * Pairs a service name and port with optional type-specific settings.
 */
package app.model2;

import app.model.service.ServiceSettings;

import java.io.Serializable;

public class ServiceEntry implements Serializable {
    public String selectedServiceName;
    public String port;
    public ServiceSettings settings;
}
