/*
 * Opens the owning BraneLio's config URL with an ACTION_VIEW intent when the install prompt's
 * confirm button is pressed; BillingHandler sets that config before showing the prompt.
 */
package com.branelio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class InstallClickListener implements DialogInterface.OnClickListener {

    final BillingHandler owner;

    InstallClickListener(BillingHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse(owner.owner.config.url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        owner.owner.activity.startActivity(intent);
    }
}
