// Stands in for the GrimAC plugin: the check that flagged.
package ac.grim.grimac.api;

public final class Check {
    private final String name;

    public Check(String name) { this.name = name; }

    public String getCheckName() { return name; }
}
