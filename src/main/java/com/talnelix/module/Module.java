/*
 * Gives each scene one hook, create, that subclasses must implement.
 */
package com.talnelix.module;

/**
 * A scene the SceneGraph fragment shows; create builds it in the native scene graph.
 */
public abstract class Module
{
        public abstract void create();
}
