package com.dravalor.nix.api.transport;

/**
 * The store as the host app implements it (LibLiteActivity); the client takes it as the
 * io store it extends.
 */
public interface SecureDataStore extends com.dravalor.nix.api.io.SecureDataStore {
}
