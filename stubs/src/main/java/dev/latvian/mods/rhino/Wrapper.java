// Stand-in for Rhino's Wrapper: a script value around a Java object.
package dev.latvian.mods.rhino;

public interface Wrapper {
    Object unwrap();
}
