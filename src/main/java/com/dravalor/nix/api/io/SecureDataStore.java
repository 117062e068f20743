/*
 * Holds one opaque blob, which each save replaces whole.
 */
package com.dravalor.nix.api.io;

/**
 * Where the client keeps its (already encrypted) session data between runs.
 */
public interface SecureDataStore {
    void saveData(byte[] data);

    /** Empty when nothing is stored. */
    byte[] loadData();
}
