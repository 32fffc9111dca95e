package com.mivorio.dev510348.app502658;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

    /**
     * Reads versionName for this package from the package manager; if the lookup throws
     * NameNotFoundException, the empty string set beforehand is returned.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }

    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The same themed context inflates the view and later builds the dialog, so both pick up
        // the AboutDialog style.
        Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.app_version);
        if (tv != null)
            tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        tv = (TextView) view.findViewById(R.id.app_developer);
        if (tv != null) {
            // LinkMovementMethod makes the anchor in the HTML text answer taps; without it the
            // link is drawn but does nothing.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b><a href=\"http://www.profiles.example/profiles/sample_dev\">sample_dev</a></b>")));
            tv.setVisibility(View.VISIBLE);
        }
        tv = (TextView) view.findViewById(R.id.build_version);
        if (tv != null)
            tv.setText(context.getString(R.string.about_dialog_build_version, "4.6.0/332"));
        tv = (TextView) view.findViewById(R.id.copyright);
        if (tv != null)
            tv.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        // One listener instance serves both the logo and the banner below.
        final AdClickListener developerLinkListener = new AdClickListener(context);
        View sep = view.findViewById(R.id.about_separator);
        if (sep != null)
            sep.setVisibility(View.GONE);
        tv = (TextView) view.findViewById(R.id.about_mivorio);
        if (tv != null) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb, "<b><a href=\"http://www.profiles.example/profiles/sample_dev\">Mivorio</a></b>")));
        }
        View b = view.findViewById(R.id.mivorio_logo);
        if (b != null)
            b.setOnClickListener(developerLinkListener);
        b = view.findViewById(R.id.mivorio_banner);
        if (b != null)
            b.setOnClickListener(developerLinkListener);
        tv = (TextView) view.findViewById(R.id.custom_text);
        if (tv != null)
            tv.setVisibility(View.GONE);
        AnalyticsTracker.isEnabled();
        b = view.findViewById(R.id.analytics_notice);
        if (b != null) {
            b.setVisibility(View.GONE);
        }
        // With a null listener, tapping OK only dismisses the dialog.
        return new AlertDialog.Builder(themedContext).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }
}
