// Stand-in for libGDX's Android backend configuration (gdx-backend-android): the floor plan uses its defaults only.
package com.badlogic.gdx.backends.android;

/**
 * Empty here, while libGDX's class carries many public settings fields.
 */
public class AndroidApplicationConfiguration {
}
