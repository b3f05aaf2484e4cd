// Stand-in for Fabric Kit: base of the kits Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
