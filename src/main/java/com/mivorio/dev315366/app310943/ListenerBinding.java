/*
 * Marker interface that adds no members to BindingBase.
 */
package com.mivorio.dev315366.app310943;

public interface ListenerBinding extends BindingBase
{
}
