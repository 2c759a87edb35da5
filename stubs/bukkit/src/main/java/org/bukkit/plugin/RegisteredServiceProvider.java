// Stands in for the Bukkit server API: one registered service.
package org.bukkit.plugin;

/**
 * Holds only the provider, unlike Bukkit.
 */
public final class RegisteredServiceProvider<T> {
    private final T provider;

    public RegisteredServiceProvider(T provider) { this.provider = provider; }

    public T getProvider() { return provider; }
}
