// Stand-in for Fabric (not the real SDK): a kit that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
