/*
 * Queries EGL twice, first for how many configs match ATTRIBS and then for the configs themselves,
 * and returns the first one with exactly 8 bits each of red, green, blue and alpha. GLSurfaceView
 * calls it once when it sets up its EGL context.
 */
package com.talnelix;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGBA 8888 config with a depth buffer, so the surface can be translucent over the camera
 * preview; falls back to the first config offered.
 */
class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final int[] ATTRIBS = {
        EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE
    };

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num = new int[1];
        egl.eglChooseConfig(display, ATTRIBS, null, 0, num);
        // With no match the second query would have nothing to fill, so setup stops here with an
        // exception.
        if (num[0] <= 0) {
            throw new IllegalArgumentException("No RGBA 8888 EGL config");
        }
        EGLConfig[] configs = new EGLConfig[num[0]];
        egl.eglChooseConfig(display, ATTRIBS, configs, num[0], num);
        // eglChooseConfig gives sizes of at least those asked; prefer exactly 8 bits a channel.
        for (EGLConfig config : configs) {
            if (size(egl, display, config, EGL10.EGL_RED_SIZE) == 8 && size(egl, display, config, EGL10.EGL_GREEN_SIZE) == 8
                    && size(egl, display, config, EGL10.EGL_BLUE_SIZE) == 8 && size(egl, display, config, EGL10.EGL_ALPHA_SIZE) == 8) {
                return config;
            }
        }
        // Reached when every config has some channel wider than 8 bits; depth is held only to the
        // 16-bit minimum asked for, never tested exactly.
        return configs[0];
    }

    private static int size(EGL10 egl, EGLDisplay display, EGLConfig config, int attrib) {
        int[] value = new int[1];
        // A failed query counts as size 0, which no 8-bit test passes, so such a config is
        // skipped.
        return egl.eglGetConfigAttrib(display, config, attrib, value) ? value[0] : 0;
    }
}
