package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.content.Intent;

/** ActionBarSherlock's share provider under the short member names the screens call. */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
	public ShareActionProvider(Context context) {
		super(context);
	}

	public void a(String shareHistoryFileName) {
		setShareHistoryFileName(shareHistoryFileName);
	}

	public void a(Intent shareIntent) {
		setShareIntent(shareIntent);
	}
}
