/*
 * Each implementation supplies one value: the base URL of the platform it stands for.
 */
package com.dravalor.liblite.config;

/**
 * The Nix platform a LibLite flow talks to.
 */
public interface Environment {
    String getBaseUrl();
}
