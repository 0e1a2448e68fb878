/*
 * Callback that passes an artists list and an images list in one call.
 */
package com.mivorio.dev315366.app310943;

import java.util.List;

public interface ListsChangeListener
{
    public void onListsChanged(List artists, List images);
}
