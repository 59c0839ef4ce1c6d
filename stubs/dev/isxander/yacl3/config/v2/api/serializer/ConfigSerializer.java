// Stand-in for YACL's ConfigSerializer: writes and reads a handler's config instance.
package dev.isxander.yacl3.config.v2.api.serializer;

public interface ConfigSerializer<T> {
    void save();

    /** Returns true if a file was read into the instance. */
    boolean load();
}
